/*
 * Returns the first capture group of the first match of the regex in the input, or null when
 * nothing matches.
 */
package app.info2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {
    public static String extractGroup(String input, String regex) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }
}
