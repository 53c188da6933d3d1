// Stand-in for the host platform's string helpers (the platform is not available here).
package kd.bos.util;

import java.util.regex.Pattern;

/**
 * Null-safe string helpers and number tests.
 */
public class StringUtils {
    private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)");
    private static final Pattern DIGITS = Pattern.compile("\\d+");

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isBlank(String str) {
        return org.apache.commons.lang3.StringUtils.isBlank(str);
    }

    /** True for a decimal number such as "12", "-3.5" or ".5". */
    public static boolean isNumeric(String str) {
        return str != null && NUMBER.matcher(str).matches();
    }

    /** True for a string of digits only, such as "120". */
    public static boolean isNumericString(String str) {
        return str != null && DIGITS.matcher(str).matches();
    }
}
