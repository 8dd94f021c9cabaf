/*
 * Evaluates a chain of additions and subtractions from left to right, aligning each pair of
 * operands to a common numeric type before combining them.
 */
package com.cyvalio.router.swiftlets.queue.ms;

public class ASTnum_exp extends SimpleNode
{
  public ASTnum_exp(int id)
  {
    super(id);
  }

  public ASTnum_exp(searchcond p, int id)
  {
    super(p, id);
  }

  public static Node jjtCreate(int id)
  {
    return new ASTnum_exp(id);
  }

  public static Node jjtCreate(searchcond p, int id)
  {
    return new ASTnum_exp(p, id);
  }

  /**
   * Returns null when the operands are not both Long or both Float, for example a Boolean with a
   * Long.
   */
  private Object compute(Object o1, boolean add, Object o2)
  {
    Number result = null;
    if (o1 instanceof Long && o2 instanceof Long)
    {
      if (add)
        result = new Long(((Number)o1).longValue() + ((Number)o2).longValue());
      else
        result = new Long(((Number)o1).longValue() - ((Number)o2).longValue());
    } else if (o1 instanceof Float && o2 instanceof Float)
    {
      if (add)
        result = new Float(((Number)o1).floatValue() + ((Number)o2).floatValue());
      else
        result = new Float(((Number)o1).floatValue() - ((Number)o2).floatValue());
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
      // Children alternate operand, sign, operand, so odd indexes hold the sign tokens; 10 - 3 + 2
      // runs as (10 - 3) + 2 = 9.
      for (int i = 1; i < children.length; i += 2)
      {
        String sign = ((SimpleNode)children[i]).getMyToken();
        Object partialRight = ((SimpleNode)children[i + 1]).execute();
        // The running result takes the right operand's type, then the right takes the left's: 1 +
        // 2.5 becomes 1.0f + 2.5f = 3.5f. Any sign other than "+" subtracts.
        Object partialLeft = convert(partialRight, result);
        result = compute(partialLeft, sign.equals("+"), convert(partialLeft, partialRight));
      }
      return result;
    }
  }
}
