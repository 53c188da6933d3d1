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

    /** The value, or null when absent or expired. */
    public String get(String key) {
        Object[] entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        if ((Long) entry[1] < System.currentTimeMillis()) {
            entries.remove(key, entry);
            return null;
        }
        return (String) entry[0];
    }
}
