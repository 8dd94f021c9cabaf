package com.cyvalio.router.swiftlets.queue.ms;

public class ASTnot_between_predicate extends SimpleNode
{
  public ASTnot_between_predicate(int id)
  {
    super(id);
  }

  public ASTnot_between_predicate(searchcond p, int id)
  {
    super(p, id);
  }

  public static Node jjtCreate(int id)
  {
    return new ASTnot_between_predicate(id);
  }

  public static Node jjtCreate(searchcond p, int id)
  {
    return new ASTnot_between_predicate(p, id);
  }

  /**
   * True only when the operand lies strictly outside [lo, hi]. A null operand or any exception
   * give false here as well. So for those inputs NOT BETWEEN and BETWEEN are both false, not
   * complements. A Float operand or bound makes Floats of the others, as in BETWEEN.
   */
  public Object execute() throws Exception
  {
    Boolean result = null;
    try {
      Object obj = ((SimpleNode)children[0]).execute();
      Object obj1 = ((SimpleNode)children[1]).execute();
      Object obj2 = ((SimpleNode)children[2]).execute();

      if (obj == null)
        return new Boolean(false);
      if (obj instanceof Float || obj1 instanceof Float || obj2 instanceof Float)
      {
        Float f = new Float(0);
        obj = convert(f, obj);
        obj1 = convert(f, obj1);
        obj2 = convert(f, obj2);
      }
      if (obj1 instanceof Long && obj2 instanceof Long)
      {
        Long l = null;
        if (obj instanceof Long)
          l = (Long)obj;
        else if (obj instanceof String)
          l = new Long((String)obj);
        if (l != null && (l.longValue() < ((Long)obj1).longValue() || l.longValue() > ((Long)obj2).longValue()))
          return new Boolean(true);
        else
          return new Boolean(false);
      } else if (obj1 instanceof Float && obj2 instanceof Float)
      {
        Float f = null;
        if (obj instanceof Float)
          f = (Float)obj;
        else if (obj instanceof String)
          f = new Float((String)obj);
        if (f != null && (f.floatValue() < ((Float)obj1).floatValue() || f.floatValue() > ((Float)obj2).floatValue()))
          return new Boolean(true);
        else
          return new Boolean(false);
      } else
        return new Boolean(false);
    } catch (Exception e)
    {
      result = new Boolean(false);
    }
    return result;
  }
}
