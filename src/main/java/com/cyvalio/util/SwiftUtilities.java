package com.cyvalio.util;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.jms.Session;

/**
 * Small helpers for context paths (arrays of path elements) and JMS constants.
 */
public class SwiftUtilities
{
  public static String ackModeToString(int ackMode)
  {
    switch (ackMode)
    {
      case Session.SESSION_TRANSACTED: return "SESSION_TRANSACTED";
      case Session.AUTO_ACKNOWLEDGE: return "AUTO_ACKNOWLEDGE";
      case Session.CLIENT_ACKNOWLEDGE: return "CLIENT_ACKNOWLEDGE";
      case Session.DUPS_OK_ACKNOWLEDGE: return "DUPS_OK_ACKNOWLEDGE";
    }
    // Any other value, for example 99, gives "UNKNOWN (99)".
    return "UNKNOWN (" + ackMode + ")";
  }

  /**
   * @return the elements joined by the separator; "" for null
   */
  public static String concat(String[] s, String separator)
  {
    StringBuffer b = new StringBuffer();
    // For example {"a","b"} with "/" gives "a/b"; a null element is appended as "null".
    for (int i = 0; s != null && i < s.length; i++)
    {
      if (i > 0) b.append(separator);
      b.append(s[i]);
    }
    return b.toString();
  }

  public static String[] tokenize(String s, String delimiters)
  {
    ArrayList list = new ArrayList();
    // Adjacent delimiters give no empty tokens, so "a//b" with "/" gives {"a","b"}, and "" gives
    // an empty array.
    for (StringTokenizer st = new StringTokenizer(s, delimiters); st.hasMoreTokens();)
      list.add(st.nextToken());
    return (String[]) list.toArray(new String[list.size()]);
  }

  /**
   * @return a followed by b; a null array counts as empty
   */
  public static String[] append(String[] a, String[] b)
  {
    // The other array itself is returned, not a copy, and two nulls give null.
    if (a == null) return b;
    if (b == null) return a;
    String[] r = new String[a.length + b.length];
    System.arraycopy(a, 0, r, 0, a.length);
    System.arraycopy(b, 0, r, a.length, b.length);
    return r;
  }

  /**
   * @return s without its last element; null when nothing is left
   */
  public static String[] cutLast(String[] s)
  {
    // A one-element array gives null, not an empty array.
    if (s == null || s.length <= 1) return null;
    String[] r = new String[s.length - 1];
    System.arraycopy(s, 0, r, 0, r.length);
    return r;
  }
}
