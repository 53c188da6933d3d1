// Stand-in for the host platform's service thread pools (the platform is not available here).
package kd.bos.svc.thread;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One cached pool of daemon threads per task type; tasks run on it and give a Future.
 */
public class SvcThreadPools {
    private static final Map<SvcTaskType, ExecutorService> POOLS = new EnumMap<SvcTaskType, ExecutorService>(SvcTaskType.class);

    public static <T> Future<T> submit(Callable<T> task, SvcTaskType type) {
        return pool(type).submit(task);
    }

    private static synchronized ExecutorService pool(final SvcTaskType type) {
        ExecutorService pool = POOLS.get(type);
        if (pool == null) {
            final AtomicInteger count = new AtomicInteger();
            pool = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, type.name().toLowerCase() + "-" + count.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });
            POOLS.put(type, pool);
        }
        return pool;
    }
}
