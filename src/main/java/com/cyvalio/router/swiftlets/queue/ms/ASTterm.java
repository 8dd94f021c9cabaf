/*
 * Evaluates a chain of multiplications and divisions from left to right, promoting each operand
 * pair to a common numeric type the same way addition does.
 */
package com.cyvalio.router.swiftlets.queue.ms;

public class ASTterm extends SimpleNode
{
  public ASTterm(int id)
  {
    super(id);
  }

  public ASTterm(searchcond p, int id)
  {
    super(p, id);
  }

  public static Node jjtCreate(int id)
  {
    return new ASTterm(id);
  }

  public static Node jjtCreate(searchcond p, int id)
  {
    return new ASTterm(p, id);
  }

  /**
   * Long division truncates toward zero, so 7 / 2 gives 3 and a Long divisor of 0 throws
   * ArithmeticException; Float division by zero gives Infinity or NaN instead. Mismatched types
   * give null.
   */
  private Object compute(Object o1, boolean mult, Object o2)
  {
    Number result = null;
    if (o1 instanceof Long && o2 instanceof Long)
    {
      if (mult)
        result = new Long(((Number)o1).longValue() * ((Number)o2).longValue());
      else
        result = new Long(((Number)o1).longValue() / ((Number)o2).longValue());
    } else if (o1 instanceof Float && o2 instanceof Float)
    {
      if (mult)
        result = new Float(((Number)o1).floatValue() * ((Number)o2).floatValue());
      else
        result = new Float(((Number)o1).floatValue() / ((Number)o2).floatValue());
    }
    return result;
  }

  public Object execute() throws Exception
  {
    if (children.length == 1)
      return ((SimpleNode)children[0]).execute();
    else
    {
      Object result = ((SimpleNode)children[0]).execute();
      for (int i = 1; i < children.length; i += 2)
      {
        String sign = ((SimpleNode)children[i]).getMyToken();
        Object partialRight = ((SimpleNode)children[i + 1]).execute();
        Object partialLeft = convert(partialRight, result);
        // Any sign other than "*" divides; 12 / 5 * 2 runs as (12 / 5) * 2 = 4 in Long arithmetic.
        result = compute(partialLeft, sign.equals("*"), convert(partialLeft, partialRight));
      }
      return result;
    }
  }
}
