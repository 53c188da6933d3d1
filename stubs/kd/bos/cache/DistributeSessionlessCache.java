// Stand-in for the host platform's distributed cache (the platform is not available here).
package kd.bos.cache;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

/**
 * One region of a shared string cache, kept in this process's memory; entries expire after
 * their time to live.
 */
public class DistributeSessionlessCache {
    private final ConcurrentMap<String, Object[]> entries = new ConcurrentHashMap<String, Object[]>();

    public void put(String key, String value, int timeout, TimeUnit unit) {
        long expires = System.currentTimeMillis() + unit.toMillis(timeout);
        entries.put(key, new Object[] {value, expires});
    }
}
