// Stand-in for the host platform's object helpers (the platform is not available here).
package kd.bos.dataentity.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

/**
 * Null-safe object helpers.
 */
public class ObjectUtils {

    /** Equal when both are null, equal, or arrays with equal content. */
    public static boolean nullSafeEquals(Object o1, Object o2) {
        return Objects.deepEquals(o1, o2);
    }

    /** True for null, an empty string, array, collection or map. */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        return false;
    }
}
