package com.cyvalio.router.swiftlets.queue.ms;

public class ASTor_exp extends SimpleNode
{

  public ASTor_exp(int id)
  {
    super(id);
  }

  public ASTor_exp(searchcond p, int id)
  {
    super(p, id);
  }

  public static Node jjtCreate(int id)
  {
    return new ASTor_exp(id);
  }

  public static Node jjtCreate(searchcond p, int id)
  {
    return new ASTor_exp(p, id);
  }

  /**
   * True if any operand is true; null (unknown) if none is true and one is unknown.
   */
  public Object execute() throws Exception
  {
    Object result = Boolean.FALSE;
    for (int i = 0; i < children.length; i++)
    {
      Object o = ((SimpleNode)children[i]).execute();
      if (Boolean.TRUE.equals(o))
        return Boolean.TRUE;
      if (!(o instanceof Boolean))
        result = null;
    }
    return result;
  }
}
