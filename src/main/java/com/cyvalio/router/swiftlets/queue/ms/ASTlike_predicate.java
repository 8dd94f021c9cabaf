package com.cyvalio.router.swiftlets.queue.ms;

public class ASTlike_predicate extends SimpleNode
{
  boolean negated = false;

  public ASTlike_predicate(int id)
  {
    super(id);
  }

  public ASTlike_predicate(searchcond p, int id)
  {
    super(p, id);
  }

  public static Node jjtCreate(int id)
  {
    return new ASTlike_predicate(id);
  }

  public static Node jjtCreate(searchcond p, int id)
  {
    return new ASTlike_predicate(p, id);
  }

  /**
   * Matches a String operand against the pattern (% any, _ one character) with the toolkit'\''s LikeComparator, honouring the escape character; null (unknown) for a null operand.
   */
  public Object execute() throws Exception
  {
    Object value = ((SimpleNode)children[0]).execute();
    // A non-String operand gives false. NOT LIKE is then false too, since the negation is skipped.
    if (!(value instanceof String))
      return value == null ? null : Boolean.FALSE;
    String pattern = (String)((SimpleNode)children[1]).execute();
    // \377 tells the comparator that no escape character is given
    char escape = children.length == 3 ? ((String)((SimpleNode)children[2]).execute()).charAt(0) : '\377';
    boolean match = de.tordera.toolset.sql.LikeComparator.compare((String)value, pattern, escape);
    return new Boolean(match != negated);
  }
}
