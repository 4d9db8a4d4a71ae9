package im.yixin.sdk.util;

/**
 * Stand-in for the Yixin SDK's StringUtil, written for this project: blank tests for strings. A
 * string is blank when it is null, empty or only whitespace.
 */
public class StringUtil {

    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
