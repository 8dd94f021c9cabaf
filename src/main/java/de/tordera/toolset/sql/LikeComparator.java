package de.tordera.toolset.sql;

/**
 * Comparator für einen LIKE-Vergleich, wie er in SQL genutzt wird.
 * <P>
 * Standard-Platzhalter ist das '_' für einzelnes Zeichen und '%' für beliebige Folge von Zeichen. Kann aber auch ausgetauscht werden.
 */
public class LikeComparator {

  // Konstanten
  // ----------
  /** Default-Wert für einbeliebiges Zeichen */
  public static final char SINGLE='_';

  /** Default-Wert für beliebige Folge von Zeichen */
  public static final char ANY='%';

  /** Kennzeichen für einen nicht gesetzten Wert */
  private static final char NOT_SET='\377';

  /**
   * Vergleicht zwei Strings. Dabei muss die Zeichenfolge dem Suchmuster (inkl. SQL-Platzhalter) entsprechen.
   * @param value Zu vergleichender Wert
   * @param pattern Suchmuster (inkl. SQL-Platzhalter)
   * @param escape Zeichen, das für Escape genutzt wird
   * @return Stimmt das Muster für diesen Wert?
   */
  public static boolean compare(final String value,final String pattern,final char escape) {
    return compare(value,pattern,escape,LikeComparator.SINGLE,LikeComparator.ANY);
  }

  /**
   * Vergleicht zwei Strings. Dabei muss die Zeichenfolge dem Suchmuster (inkl. SQL-Platzhalter) entsprechen.
   * @param value Zu vergleichender Wert
   * @param pattern Suchmuster (inkl. SQL-Platzhalter)
   * @param escape Zeichen, das für Escape genutzt wird
   * @param single Zeichen für einbeliebiges Zeichen
   * @param any Zeichen für beliebige Folge von Zeichen
   * @return Stimmt das Muster für diesen Wert?
   */
  public static boolean compare(final String value,final String pattern,final char escape,final char single,final char any) {
    // An empty pattern matches only an empty value.
    if (pattern.length()==0 && value.length()>0)
      return false;

    int strIndex=0;
    int patternIndex=0;
    char c;
    boolean escapedChar=false;

    // Running past the end of the pattern or the value throws StringIndexOutOfBoundsException, and
    // that counts as no match. For example, "abc" against "ab" fails when it reads the third
    // pattern character.
    try {
      while (strIndex<value.length()) {
        c=pattern.charAt(patternIndex++);

        // NOT_SET turns escaping off. Otherwise the escape character is dropped and the next
        // pattern character is taken literally, even if it is a wildcard.
        if (escape!=LikeComparator.NOT_SET && c==escape) {
          escapedChar=true;
          continue;
        }

        if (c==single && !escapedChar) {
          // A trailing single-character wildcard matches only when exactly one value character is
          // left. For example, "ab" against "a_" gives 1 == 2-1, so true.
          if (patternIndex==pattern.length())
            return strIndex==(value.length()-1);

          strIndex++;
        } else if (c==any && !escapedChar) {
          // A trailing ANY matches the whole rest of the value.
          if (patternIndex==pattern.length())
            return true;

          // The rest of the pattern is tried against every rest of the value, the empty one
          // included.
          for (int i=strIndex; i<=value.length(); i++)
            if (compare(value.substring(i),pattern.substring(patternIndex),escape,single,any))
              return true;
          return false;
        } else {
          if (c!=value.charAt(strIndex++))
            return false;
        }

        // An escape applies to exactly one pattern character.
        escapedChar=false;
      }
    } catch (Exception e) {
      return false;
    }

    // The value is used up: what is left of the pattern may only be ANY wildcards.
    while (patternIndex<pattern.length() && pattern.charAt(patternIndex)==any)
      patternIndex++;
    return patternIndex==pattern.length();
  }
}
