/*
 * Node for NOT in a selector.
 */
package com.cyvalio.router.swiftlets.queue.ms;

public class ASTnot_exp extends SimpleNode
{

  public ASTnot_exp(int id)
  {
    super(id);
  }

  public ASTnot_exp(searchcond p, int id)
  {
    super(p, id);
  }

  public static Node jjtCreate(int id)
  {
    return new ASTnot_exp(id);
  }

  public static Node jjtCreate(searchcond p, int id)
  {
    return new ASTnot_exp(p, id);
  }

  /**
   * The negated operand; unknown stays unknown.
   */
  public Object execute() throws Exception
  {
    Object o = ((SimpleNode)children[0]).execute();
    // A null (unknown) operand stays null, so NOT over a missing property never selects a message.
    return o instanceof Boolean ? new Boolean(!((Boolean)o).booleanValue()) : null;
  }
}
