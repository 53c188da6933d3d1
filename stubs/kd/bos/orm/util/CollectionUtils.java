// Stand-in for the host platform's collection helpers (the platform is not available here).
package kd.bos.orm.util;

import java.util.Collection;

/**
 * Null-safe collection helpers.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> coll) {
        return coll == null || coll.isEmpty();
    }
}
