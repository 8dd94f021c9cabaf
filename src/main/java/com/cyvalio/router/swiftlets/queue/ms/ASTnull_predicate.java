/*
 * Node for the IS NULL and IS NOT NULL tests in a selector.
 */
package com.cyvalio.router.swiftlets.queue.ms;

public class ASTnull_predicate extends SimpleNode
{
  /**
   * When true, the result is inverted, giving IS NOT NULL.
   */
  boolean negated = false;

  public ASTnull_predicate(int id)
  {
    super(id);
  }

  public ASTnull_predicate(searchcond p, int id)
  {
    super(p, id);
  }

  public static Node jjtCreate(int id)
  {
    return new ASTnull_predicate(id);
  }

  public static Node jjtCreate(searchcond p, int id)
  {
    return new ASTnull_predicate(p, id);
  }

  /**
   * IS [NOT] NULL: whether the operand has no value.
   */
  public Object execute() throws Exception
  {
    // Always returns a Boolean, never unknown. A missing property gives true, or false when
    // negated.
    return new Boolean((((SimpleNode)children[0]).execute() == null) != negated);
  }
}
