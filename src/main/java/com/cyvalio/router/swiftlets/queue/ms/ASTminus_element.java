/*
 * Evaluates unary minus on its single child, negating a Long or Float result and rejecting any
 * other type with an exception.
 */
package com.cyvalio.router.swiftlets.queue.ms;

public class ASTminus_element extends SimpleNode
{
  public ASTminus_element(int id)
  {
    super(id);
  }

  public ASTminus_element(searchcond p, int id)
  {
    super(p, id);
  }

  public static Node jjtCreate(int id)
  {
    return new ASTminus_element(id);
  }

  public static Node jjtCreate(searchcond p, int id)
  {
    return new ASTminus_element(p, id);
  }

  public Object execute() throws Exception
  {
    Object obj = ((SimpleNode)children[0]).execute();
    if (obj instanceof String)
    {
      // A String is tried as Long first, then as Float: "3" gives -3 as a Long and "2.5" gives
      // -2.5 as a Float; a non-number throws from the Float parse.
      try {obj = new Long((String)obj);} catch (Exception e) {obj = new Float((String)obj);}
    }
    if (obj instanceof Long)
      return new Long(-(((Long)obj).longValue()));
    else if (obj instanceof Float)
      return new Float(-((Float)obj).floatValue());
    else
      throw new Exception("not Integer nor Float: " + obj);
  }
}
