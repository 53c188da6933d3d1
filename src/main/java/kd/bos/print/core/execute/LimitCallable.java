/*
 * A task whose result is an Object and whose limiter slot identifier is set separately.
 */
package kd.bos.print.core.execute;

import java.util.concurrent.Callable;

/**
 * 线程池任务，携带并发限流的占用标识，任务结束时据此释放
 */
public interface LimitCallable extends Callable<Object> {

    void setConcurrentID(String concurrentID);
}
