// Stand-in for the host platform's cache-key helper (the platform is not available here).
package kd.bos.entity.cache;

import kd.bos.context.RequestContext;

/**
 * Parts of cache keys taken from the request context.
 */
public class CacheKeyUtil {

    /** The current account id. */
    public static String getAcctId() {
        return RequestContext.get().getAccountId();
    }
}
