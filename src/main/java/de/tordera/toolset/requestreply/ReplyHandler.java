package de.tordera.toolset.requestreply;

/**
 * Takes the replies to send, such as a connection's writer.
 */
public interface ReplyHandler
{
  /**
   * Called by Reply.send for each reply that carries this handler.
   */
  public void performReply(Reply reply);
}
