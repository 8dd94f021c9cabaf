/*
 * Leaf node that turns an integer literal token into a Long value for the expression tree.
 */
package com.cyvalio.router.swiftlets.queue.ms;

public class ASTint_element extends SimpleNode
{
  public ASTint_element(int id)
  {
    super(id);
  }

  public ASTint_element(searchcond p, int id)
  {
    super(p, id);
  }

  public static Node jjtCreate(int id)
  {
    return new ASTint_element(id);
  }

  public static Node jjtCreate(searchcond p, int id)
  {
    return new ASTint_element(p, id);
  }

  public Object execute() throws Exception
  {
    // Parsed with Long(String); a literal beyond the long range throws NumberFormatException.
    return new Long(getMyToken());
  }
}
