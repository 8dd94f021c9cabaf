package com.cyvalio.router.swiftlets.queue.ms;

public class ASTin_predicate extends SimpleNode
{
  boolean negated = false;

  public ASTin_predicate(int id)
  {
    super(id);
  }

  public ASTin_predicate(searchcond p, int id)
  {
    super(p, id);
  }

  public static Node jjtCreate(int id)
  {
    return new ASTin_predicate(id);
  }

  public static Node jjtCreate(searchcond p, int id)
  {
    return new ASTin_predicate(p, id);
  }

  /**
   * True if the String operand is one of the listed strings; null (unknown) for a null operand.
   */
  public Object execute() throws Exception
  {
    Object value = ((SimpleNode)children[0]).execute();
    if (value == null)
      return null;
    boolean found = false;
    // Uses equals without conversion, so Long 5 doesn't match "5". The loop stops at the first
    // match.
    for (int i = 1; i < children.length && !found; i++)
      found = value.equals(((SimpleNode)children[i]).execute());
    return new Boolean(found != negated);
  }
}
