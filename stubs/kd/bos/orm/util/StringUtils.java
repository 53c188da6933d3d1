// Stand-in for the host platform's ORM string helpers (the platform is not available here).
package kd.bos.orm.util;

/**
 * Null-safe string helpers.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
