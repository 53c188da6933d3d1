// Stand-in for the host platform's cache factory (the platform is not available here).
package kd.bos.cache;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Keeps one local memory cache per account and cache name.
 */
public class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();

    private final ConcurrentMap<String, LocalMemoryCache> caches = new ConcurrentHashMap<String, LocalMemoryCache>();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    /** The cache of the account and name, created with the settings on first use. */
    public LocalMemoryCache $getOrCreateLocalMemoryCache(String acctId, String name, CacheConfigInfo config) {
        String key = acctId + "/" + name;
        LocalMemoryCache cache = caches.get(key);
        if (cache == null) {
            caches.putIfAbsent(key, new LocalMemoryCache(config));
            cache = caches.get(key);
        }
        return cache;
    }
}
