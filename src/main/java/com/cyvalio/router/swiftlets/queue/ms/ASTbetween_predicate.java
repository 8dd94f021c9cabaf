/*
 * Evaluates a BETWEEN predicate over three child expressions, the operand and its lower and upper
 * bounds, and returns a Boolean. Numeric types are aligned first, and the check then runs in Long
 * or Float arithmetic. Any other mix of types, a null operand or a failure yields false rather
 * than an error.
 */
package com.cyvalio.router.swiftlets.queue.ms;

public class ASTbetween_predicate extends SimpleNode
{
  public ASTbetween_predicate(int id)
  {
    super(id);
  }

  public ASTbetween_predicate(searchcond p, int id)
  {
    super(p, id);
  }

  public static Node jjtCreate(int id)
  {
    return new ASTbetween_predicate(id);
  }

  public static Node jjtCreate(searchcond p, int id)
  {
    return new ASTbetween_predicate(p, id);
  }

  public Object execute() throws Exception
  {
    try {
      // All three children are evaluated before the null check, so a failure in either bound also
      // ends in the catch below.
      Object value = ((SimpleNode)children[0]).execute();
      Object lower = ((SimpleNode)children[1]).execute();
      Object upper = ((SimpleNode)children[2]).execute();

      if (value == null)
        return new Boolean(false);
      // A Float operand or bound makes Floats of the others, so 2.5 between 1 and 10 is true. A
      // String operand is parsed to the bounds' type, so "5" between 1 and 10 is true.
      if (value instanceof Float || lower instanceof Float || upper instanceof Float)
      {
        Float f = new Float(0);
        value = convert(f, value);
        lower = convert(f, lower);
        upper = convert(f, upper);
      }
      // Both bounds must share a type; a Long bound with a String bound falls to the final else
      // and gives false.
      if (lower instanceof Long && upper instanceof Long)
      {
        Long l = null;
        if (value instanceof Long)
          l = (Long)value;
        else if (value instanceof String)
          l = new Long((String)value);
        // Both ends are inclusive: 5 between 5 and 10 is true, and 11 is false.
        if (l != null && l.longValue() >= ((Long)lower).longValue() && l.longValue() <= ((Long)upper).longValue())
          return new Boolean(true);
        else
          return new Boolean(false);
      } else if (lower instanceof Float && upper instanceof Float)
      {
        Float f = null;
        if (value instanceof Float)
          f = (Float)value;
        else if (value instanceof String)
          f = new Float((String)value);
        if (f != null && f.floatValue() >= ((Float)lower).floatValue() && f.floatValue() <= ((Float)upper).floatValue())
          return new Boolean(true);
        else
          return new Boolean(false);
      } else
        return new Boolean(false);
    } catch (Exception e)
    {
      // A non-numeric String such as "abc" throws NumberFormatException during parsing, and it is
      // reported as false.
      return new Boolean(false);
    }
  }
}
