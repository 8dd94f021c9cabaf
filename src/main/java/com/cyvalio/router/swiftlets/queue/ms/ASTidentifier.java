package com.cyvalio.router.swiftlets.queue.ms;

public class ASTidentifier extends SimpleNode
{

  public ASTidentifier(int id)
  {
    super(id);
  }

  public ASTidentifier(searchcond p, int id)
  {
    super(p, id);
  }

  public static Node jjtCreate(int id)
  {
    return new ASTidentifier(id);
  }

  public static Node jjtCreate(searchcond p, int id)
  {
    return new ASTidentifier(p, id);
  }

  /**
   * The value of the message property or header field of this name, as the nodes compute with it: Long for whole numbers, Float for floating point numbers, String, Boolean; null if it has none. JMSDeliveryMode gives PERSISTENT or NON_PERSISTENT.
   */
  public Object execute() throws Exception
  {
    javax.jms.Message m = getParser().getMessage();
    String name = getMyToken();
    Object v;
    if (name.equals("JMSDeliveryMode"))
      v = m.getJMSDeliveryMode() == javax.jms.DeliveryMode.PERSISTENT ? "PERSISTENT" : "NON_PERSISTENT";
    else if (name.equals("JMSPriority"))
      v = new Long(m.getJMSPriority());
    else if (name.equals("JMSTimestamp"))
      v = new Long(m.getJMSTimestamp());
    else if (name.equals("JMSMessageID"))
      v = m.getJMSMessageID();
    else if (name.equals("JMSCorrelationID"))
      v = m.getJMSCorrelationID();
    else if (name.equals("JMSType"))
      v = m.getJMSType();
    else
      v = m.getObjectProperty(name);
    // Widening means arithmetic and comparison see only Long and Float. A Double loses precision
    // as a Float.
    if (v instanceof Byte || v instanceof Short || v instanceof Integer)
      return new Long(((Number)v).longValue());
    if (v instanceof Double)
      return new Float(((Double)v).floatValue());
    return v;
  }
}
