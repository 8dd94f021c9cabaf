package de.tordera.toolset.requestreply;

/**
 * A request of no particular kind; services that don't expect one refuse it.
 */
public class GenericRequest extends Request
{
  public static final int DUMP_ID = 0;

  public GenericRequest()
  {
    // Dispatch id 0 and no reply. createReplyInstance gives null, so createReply returns null.
    super(0, false);
  }

  public int getDumpId()
  {
    return DUMP_ID;
  }

  protected Reply createReplyInstance()
  {
    return null;
  }

  public void accept(RequestVisitor visitor)
  {
    visitor.visitGenericRequest(this);
  }
}
