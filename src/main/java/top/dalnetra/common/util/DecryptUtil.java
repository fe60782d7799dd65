/*
 * Finds the packed call's arguments with ARGS, unescapes the payload and word list, then replaces
 * each word-like token of the payload by the entry its base-radix value indexes.
 */
package top.dalnetra.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unpacks JavaScript in the packed form "eval(function(p,a,c,k,e,d){...}('code',a,c,'w0|w1|..'
 * .split('|'),0,{}))": every word of the code is a number in base a that indexes the word list.
 */
public class DecryptUtil {

    private static final String DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private static final Pattern ARGS = Pattern.compile(
            "\\}\\s*\\(\\s*'([^'\\\\]*(?:\\\\.[^'\\\\]*)*)'\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*'([^'\\\\]*(?:\\\\.[^'\\\\]*)*)'\\.split\\('\\|'\\)",
            Pattern.DOTALL);

    private static final Pattern WORD = Pattern.compile("\\b\\w+\\b");

    /**
     * The unpacked code, or the text itself when it is not packed.
     */
    public static String decryptPackedJsCode(String code) {
        if (code == null) {
            return null;
        }
        Matcher args = ARGS.matcher(code);
        if (!args.find()) {
            return code;
        }
        String payload = unescape(args.group(1));
        int radix = Integer.parseInt(args.group(2));
        // The -1 limit keeps trailing empty entries, so each entry stays at the index the
        // payload's tokens refer to.
        String[] words = unescape(args.group(4)).split("\\|", -1);
        Matcher matcher = WORD.matcher(payload);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            String word = matcher.group();
            int index = decode(word, radix);
            // An out-of-range index or an empty entry leaves the token as written: with radix 10
            // and list "a||c", token "2" becomes "c" while "1" stays "1".
            String value = index >= 0 && index < words.length && !words[index].isEmpty() ? words[index] : word;
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    private static int decode(String word, int radix) {
        long value = 0;
        for (char c : word.toCharArray()) {
            int digit = DIGITS.indexOf(c);
            // A character's value is its place in DIGITS, so "1a" in radix 36 is 1*36+10 = 46; a
            // character past the radix, like "a" in radix 10, gives -1, as does a value above
            // Integer.MAX_VALUE / radix before a step.
            if (digit < 0 || digit >= radix || value > Integer.MAX_VALUE / radix) {
                return -1;
            }
            value = value * radix + digit;
        }
        return (int) value;
    }

    private static String unescape(String text) {
        return text.replace("\\'", "'").replace("\\\\", "\\");
    }
}
