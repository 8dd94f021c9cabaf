package com.cyvalio.mgmt;

import java.io.Serializable;

/**
 * A management client's lease: while it is not expired the router sends the client's queue
 * updates of its configuration. The client renews it before it runs out.
 */
public class Lease implements Serializable
{
  String queueName = null;
  long duration = 0;

  /**
   * @param queueName the queue the updates go to ("queue@router")
   * @param duration milliseconds the lease lasts from the time the router gets it
   */
  public Lease(String queueName, long duration)
  {
    // Nothing is checked: queueName may be null, and duration may be zero or negative.
    this.queueName = queueName;
    this.duration = duration;
  }

  public String getQueueName()
  {
    return queueName;
  }

  public long getDuration()
  {
    return duration;
  }
}
