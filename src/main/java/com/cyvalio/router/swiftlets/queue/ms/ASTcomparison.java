package com.cyvalio.router.swiftlets.queue.ms;

public class ASTcomparison extends SimpleNode
{

  public ASTcomparison(int id)
  {
    super(id);
  }

  public ASTcomparison(searchcond p, int id)
  {
    super(p, id);
  }

  public static Node jjtCreate(int id)
  {
    return new ASTcomparison(id);
  }

  public static Node jjtCreate(searchcond p, int id)
  {
    return new ASTcomparison(p, id);
  }

  /**
   * Compares the operands with the operator token after converting them as num_exp does (String to the other operand'\''s type, Long to Float). A null operand gives null (unknown); operands that can'\''t be compared give false. Strings and Booleans only compare with = and <>.
   */
  public Object execute() throws Exception
  {
    Object left = ((SimpleNode)children[0]).execute();
    Object right = ((SimpleNode)children[1]).execute();
    if (left == null || right == null)
      return null;
    String op = getMyToken();
    int cmp;
    try
    {
      // Left is converted toward right's type first, then right toward the result. Long 3 against
      // Float 2.5 compares 3.0 with 2.5.
      Object l = convert(right, left);
      Object r = convert(l, right);
      if (l instanceof Long && r instanceof Long)
        cmp = ((Long)l).compareTo((Long)r);
      else if (l instanceof Float && r instanceof Float)
        cmp = ((Float)l).compareTo((Float)r);
      else if ((l instanceof String && r instanceof String) || (l instanceof Boolean && r instanceof Boolean))
      {
        if (!op.equals("=") && !op.equals("<>"))
          return Boolean.FALSE;
        // For Strings and Booleans, cmp is only 0 or 1, which is enough for = and <>.
        cmp = l.equals(r) ? 0 : 1;
      } else
        return Boolean.FALSE;
    } catch (NumberFormatException e)
    {
      // A String that won't parse as a number makes the comparison false, not an error.
      return Boolean.FALSE;
    }
    if (op.equals("=")) return new Boolean(cmp == 0);
    if (op.equals("<>")) return new Boolean(cmp != 0);
    if (op.equals("<")) return new Boolean(cmp < 0);
    if (op.equals("<=")) return new Boolean(cmp <= 0);
    if (op.equals(">")) return new Boolean(cmp > 0);
    // Any other operator token is treated as >=.
    return new Boolean(cmp >= 0);
  }
}
