// Stand-in for the host platform's concurrency limiter (the platform is not available here).
package kd.bos.limiter.impl;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.limiter.exception.AcquireFailedException;

/**
 * Counts the slots taken per scene and business key. The number of slots is the system property
 * "limiter.&lt;scene&gt;.&lt;biz&gt;" (default 10). A held slot is freed by close() or by release(id).
 */
public class ConcurrencyLimiter implements AutoCloseable {
    private static final int DEFAULT_SLOTS = 10;
    private static final ConcurrentMap<String, AtomicInteger> USED = new ConcurrentHashMap<String, AtomicInteger>();
    /** Slot id to the key it was taken for. */
    private static final ConcurrentMap<String, String> HELD = new ConcurrentHashMap<String, String>();

    private final String id;

    private ConcurrencyLimiter(String id) {
        this.id = id;
    }

    /** Takes a slot, or throws AcquireFailedException when all are taken. */
    public static ConcurrencyLimiter acquire(String scene, String biz) {
        String key = scene + "." + biz;
        int max = Integer.getInteger("limiter." + key, DEFAULT_SLOTS);
        AtomicInteger used = USED.computeIfAbsent(key, k -> new AtomicInteger());
        int n;
        do {
            n = used.get();
            if (n >= max) {
                throw new AcquireFailedException("no free slot for " + key + " (" + max + " in use)");
            }
        } while (!used.compareAndSet(n, n + 1));
        String id = UUID.randomUUID().toString();
        HELD.put(id, key);
        return new ConcurrencyLimiter(id);
    }

    /** Frees the slot with this id; unknown, already freed or null ids are ignored. */
    public static void release(String id) {
        String key = id == null ? null : HELD.remove(id);
        if (key != null) {
            USED.get(key).decrementAndGet();
        }
    }

    @Override
    public void close() {
        release(id);
    }
}
