package de.tordera.toolset.prop;

/**
 * Parameter substitution: puts a value into a template at each "$1".
 */
public class ParSub {

  public static final String PARAMETER = "$1";

  /**
   * @return the template with every "$1" replaced by value
   */
  public static String substitute(String template, String value) {
    StringBuffer result = new StringBuffer();
    int from = 0, pos;
    // The search resumes after the inserted value, so a "$1" inside value is never replaced again.
    // For example, ("a$1b$1", "x") gives "axbx".
    while ((pos = template.indexOf(PARAMETER, from)) != -1) {
      result.append(template.substring(from, pos)).append(value);
      from = pos + PARAMETER.length();
    }
    return result.append(template.substring(from)).toString();
  }
}
