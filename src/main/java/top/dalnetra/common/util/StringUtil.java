package top.dalnetra.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Null-safe text helpers: removing, replacing, splitting and regex matches.
 */
public class StringUtil {

    /**
     * Removes every occurrence of each given text; null stays null.
     */
    public static String remove(String str, String... texts) {
        if (str == null) {
            return null;
        }
        for (String text : texts) {
            if (text != null && !text.isEmpty()) {
                str = str.replace(text, "");
            }
        }
        return str;
    }

    public static String replace(String str, String target, String replacement) {
        return str == null ? null : str.replace(target, replacement);
    }

    /**
     * Splits by a regular expression; null gives an empty array.
     */
    public static String[] split(String str, String regex) {
        return str == null ? new String[0] : str.split(regex);
    }

    /**
     * The first group of the first match, or null.
     */
    public static String match(String regex, String str) {
        if (str == null) {
            return null;
        }
        Matcher matcher = Pattern.compile(regex, Pattern.DOTALL).matcher(str);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * The first group of the last match, or null.
     */
    public static String matchLast(String regex, String str) {
        if (str == null) {
            return null;
        }
        Matcher matcher = Pattern.compile(regex, Pattern.DOTALL).matcher(str);
        String result = null;
        while (matcher.find()) {
            result = matcher.group(1);
        }
        return result;
    }

    public static boolean find(String regex, String str) {
        return str != null && Pattern.compile(regex).matcher(str).find();
    }
}
