package kd.bos.print.core.ctrl.common.util;

/**
 * Null-safe string helpers: two nulls are equal, a null and a non-null are not.
 */
public class StringUtil {

    private StringUtil() {
    }

    /**
     * True for null or "".
     */
    public static boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean equals(String a, String b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        if (a == null) {
            return b == null;
        }
        return a.equalsIgnoreCase(b);
    }
}
