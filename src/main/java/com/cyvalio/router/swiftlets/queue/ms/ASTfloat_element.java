/*
 * Node for a floating-point literal in a selector.
 */
package com.cyvalio.router.swiftlets.queue.ms;

public class ASTfloat_element extends SimpleNode
{

  public ASTfloat_element(int id)
  {
    super(id);
  }

  public ASTfloat_element(searchcond p, int id)
  {
    super(p, id);
  }

  public static Node jjtCreate(int id)
  {
    return new ASTfloat_element(id);
  }

  public static Node jjtCreate(searchcond p, int id)
  {
    return new ASTfloat_element(p, id);
  }

  /**
   * The literal as a Float.
   */
  public Object execute() throws Exception
  {
    // For example, "1.5E2" gives 150.0. Malformed text throws NumberFormatException, which
    // MessageSelector.isSelected turns into not selected.
    return new Float(getMyToken());
  }
}
