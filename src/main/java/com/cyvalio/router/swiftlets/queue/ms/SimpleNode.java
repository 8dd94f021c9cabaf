/*
 * Base node of the search-condition expression tree. It holds the parent, a growable child array,
 * the node id and its token, and by default it evaluates to its first child's value. Subclasses
 * override execute and call convert to align operand types before arithmetic or comparison.
 */
package com.cyvalio.router.swiftlets.queue.ms;

public class SimpleNode implements Node
{
  protected Node parent;
  protected Node children[] = null;
  protected int id;
  protected searchcond parser;

  /**
   * getMyToken dereferences this, so it must be set before getMyToken is called; a null token
   * throws NullPointerException.
   */
  Token myToken = null;

  public SimpleNode(int i)
  {
    id = i;
  }

  public SimpleNode(searchcond p, int i)
  {
    this(i);
    parser = p;
  }

  public void jjtOpen()
  {
  }

  public void jjtClose()
  {
  }

  public void jjtSetParent(Node n)
  {
    parent = n;
  }

  public Node jjtGetParent()
  {
    return parent;
  }

  /**
   * The array grows to exactly i + 1 slots. Adding child 3 first leaves slots 0 to 2 null, which
   * jjtGetNumChildren still counts and dump skips.
   */
  public void jjtAddChild(Node n, int i)
  {
    if (children == null)
      children = new Node[i + 1];
    else if (i >= children.length)
    {
      Node c[] = new Node[i + 1];
      System.arraycopy(children, 0, c, 0, children.length);
      children = c;
    }
    children[i] = n;
  }

  public Node jjtGetChild(int i)
  {
    return children[i];
  }

  public int jjtGetNumChildren()
  {
    return (children == null) ? 0 : children.length;
  }

  public String toString()
  {
    // The id indexes the node-name table, so it must be a valid index into it.
    return searchcondTreeConstants.jjtNodeName[id];
  }

  public String toString(String prefix)
  {
    return prefix + toString() + " token = " + myToken;
  }

  public void dump(String prefix)
  {
    System.out.println(toString(prefix));
    if (children != null)
    {
      for (int i = 0; i < children.length; ++i)
      {
        SimpleNode n = (SimpleNode)children[i];
        if (n != null)
        {
          n.dump(prefix + " ");
        }
      }
    }
  }

  public String getMyToken()
  {
    return myToken.toString();
  }

  public searchcond getParser()
  {
    return parser;
  }

  // Converts o2 to the type of o1 where possible
  public Object convert(Object o1, Object o2)
  {
    // A Float o2 is returned unchanged for a Long o1, so a Float never narrows to Long. Boolean
    // text becomes true only for "true", ignoring case.
    if (o1 instanceof Float && o2 instanceof Long)
      return new Float(((Number)o2).floatValue());
    else if (o1 instanceof Float && o2 instanceof String)
      return new Float((String)o2);
    else if (o1 instanceof Long && o2 instanceof String)
      return new Long((String)o2);
    else if (o1 instanceof Boolean && o2 instanceof String)
      return new Boolean((String)o2);
    else
      return o2;
  }

  public Object execute() throws Exception
  {
    return ((SimpleNode)children[0]).execute();
  }
}
