/*
 * Node for a boolean literal in a selector.
 */
package com.cyvalio.router.swiftlets.queue.ms;

public class ASTbool_element extends SimpleNode
{

  public ASTbool_element(int id)
  {
    super(id);
  }

  public ASTbool_element(searchcond p, int id)
  {
    super(p, id);
  }

  public static Node jjtCreate(int id)
  {
    return new ASTbool_element(id);
  }

  public static Node jjtCreate(searchcond p, int id)
  {
    return new ASTbool_element(p, id);
  }

  /**
   * The literal TRUE or FALSE as a Boolean.
   */
  public Object execute() throws Exception
  {
    // Boolean.valueOf ignores case, so "TRUE" gives true; any token other than "true" gives false.
    return Boolean.valueOf(getMyToken());
  }
}
