/*
 * Node for a quoted string literal in a selector.
 */
package com.cyvalio.router.swiftlets.queue.ms;

public class ASTstring_element extends SimpleNode
{

  public ASTstring_element(int id)
  {
    super(id);
  }

  public ASTstring_element(searchcond p, int id)
  {
    super(p, id);
  }

  public static Node jjtCreate(int id)
  {
    return new ASTstring_element(id);
  }

  public static Node jjtCreate(searchcond p, int id)
  {
    return new ASTstring_element(p, id);
  }

  /**
   * The literal without its quotes, a doubled quote standing for one.
   */
  public Object execute() throws Exception
  {
    String s = getMyToken();
    // The token 'it''s' becomes it's: the outer quotes are cut off and each doubled quote becomes
    // one quote.
    return s.substring(1, s.length() - 1).replaceAll("''", "'");
  }
}
