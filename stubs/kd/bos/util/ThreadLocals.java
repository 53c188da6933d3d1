// Stand-in for the host platform's thread-local factory (the platform is not available here).
package kd.bos.util;

/**
 * Creates thread-locals.
 */
public class ThreadLocals {

    public static <T> ThreadLocal<T> create() {
        return new ThreadLocal<T>();
    }
}
