// Stand-in for the host platform's local memory cache (the platform is not available here).
package kd.bos.cache;

import java.util.concurrent.TimeUnit;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

/**
 * In-memory cache whose entries expire after the configured timeout; the oldest entries are
 * dropped beyond the configured size. A setting of 0 or less means no limit.
 */
public class LocalMemoryCache {
    private final Cache<String, Object> cache;

    public LocalMemoryCache(CacheConfigInfo config) {
        CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder();
        if (config != null && config.getTimeout() > 0) {
            builder.expireAfterWrite(config.getTimeout(), TimeUnit.SECONDS);
        }
        if (config != null && config.getMaxMemSize() > 0) {
            builder.maximumSize(config.getMaxMemSize());
        }
        cache = builder.build();
    }

    public boolean contains(String key) {
        return cache.getIfPresent(key) != null;
    }

    public Object get(String key) {
        return cache.getIfPresent(key);
    }

    public void put(String key, Object value) {
        cache.put(key, value);
    }
}
