// Stand-in for the host platform's service adapter (the platform is not available here).
package kd.bos.svc.acl;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import kd.bos.cache.DistributeSessionlessCache;

/**
 * Access to platform services; here only the cache service.
 */
public class AclAdapter {
    private static final CacheService CACHE_SERVICE = new CacheService();

    public static CacheService getCacheService() {
        return CACHE_SERVICE;
    }

    /** Gives one distributed cache per region. */
    public static class CacheService {
        private final ConcurrentMap<String, DistributeSessionlessCache> regions =
                new ConcurrentHashMap<String, DistributeSessionlessCache>();

        public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
            return regions.computeIfAbsent(region, key -> new DistributeSessionlessCache());
        }
    }
}
