package com.cyvalio.router.swiftlets.queue.ms;

public class ASTand_exp extends SimpleNode
{

  public ASTand_exp(int id)
  {
    super(id);
  }

  public ASTand_exp(searchcond p, int id)
  {
    super(p, id);
  }

  public static Node jjtCreate(int id)
  {
    return new ASTand_exp(id);
  }

  public static Node jjtCreate(searchcond p, int id)
  {
    return new ASTand_exp(p, id);
  }

  /**
   * False if any operand is false; null (unknown) if none is false and one is unknown.
   */
  public Object execute() throws Exception
  {
    Object result = Boolean.TRUE;
    // This stops at the first false, so FALSE AND unknown is false. Any non-Boolean, null
    // included, counts as unknown.
    for (int i = 0; i < children.length; i++)
    {
      Object o = ((SimpleNode)children[i]).execute();
      if (Boolean.FALSE.equals(o))
        return Boolean.FALSE;
      if (!(o instanceof Boolean))
        result = null;
    }
    return result;
  }
}
