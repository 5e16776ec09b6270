package common.lib.util;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Text longer than max keeps its first max characters followed by the suffix.
     */
    public static String ellipsize(String text, String suffix, int max) {
        if (text == null || text.length() <= max) {
            return text;
        }
        // Example: ellipsize("abcdef", "...", 4) gives "abcd...", since the suffix adds to the
        // length.
        return text.substring(0, max) + suffix;
    }

    /**
     * At least 6 characters, with at least one letter and one digit.
     */
    public static boolean isComplexPassword(String pwd) {
        // The whole text must match: "abc123" passes, "abcdef" fails.
        return pwd != null && pwd.matches("(?=.*[A-Za-z])(?=.*[0-9]).{6,}");
    }
}
