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
    // An empty pattern matches only an empty value. An empty value skips the loop and matches only
    // an empty pattern, so "" against "%" gives false.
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

          // The pattern character after ANY anchors the search. Each value position holding that
          // character starts a literal comparison up to the next wildcard.
          char patternChar=pattern.charAt(patternIndex);
          boolean found=false;

          do {
            // Treffer auf erstes nachfolgendes Zeichen?
            if (value.charAt(strIndex)==patternChar) {
              // Prüfen ob der String passt? Kein Escape, und kein % oder _
              // danach
              int currentIndex=strIndex;
              int localPatternIndex=patternIndex;
              boolean isMatch=true;

              while (currentIndex<value.length()
                  && localPatternIndex<pattern.length() && isMatch
                  && pattern.charAt(localPatternIndex)!=any
                  && pattern.charAt(localPatternIndex)!=single) {
                // Inside the literal run an escape is skipped and the following character is
                // compared as is. An escape at the very end stops the run.
                if (escape!=LikeComparator.NOT_SET
                    && pattern.charAt(localPatternIndex)==escape) {
                  localPatternIndex++;
                  if (localPatternIndex==pattern.length())
                    break;
                }
                if (value.charAt(currentIndex)!=pattern.charAt(localPatternIndex)) {
                  isMatch=false;
                  break;
                }
                currentIndex++;
                localPatternIndex++;
              }

              // If the run uses up one string but not the other, the whole comparison returns
              // false. No later start position is tried.
              if ((currentIndex==value.length()
                  && localPatternIndex<pattern.length())
                  || (currentIndex<value.length() && localPatternIndex==pattern.length()))
                return false;

              // After a failed run, the search resumes one position after where the run stopped,
              // because of the increment below.
              strIndex=currentIndex;

              if (isMatch) {
                // On success the pattern continues after the run, at the next wildcard or at its
                // end.
                patternIndex=localPatternIndex;
                found=true;
                break;
              }
            }
            strIndex++;
          } while (strIndex!=value.length());

          if (!found)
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

    // The value is used up, so the result depends on the pattern. Any leftover pattern characters,
    // wildcards included, make the result false.
    return patternIndex==pattern.length();
  }
}
