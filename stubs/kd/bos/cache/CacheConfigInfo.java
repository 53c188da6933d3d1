// Stand-in for the host platform's cache settings (the platform is not available here).
package kd.bos.cache;

/**
 * Settings of a local memory cache: entry lifetime in seconds and the most entries kept.
 */
public class CacheConfigInfo {
    private int timeout;
    private int maxMemSize;

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getMaxMemSize() {
        return maxMemSize;
    }

    public void setMaxMemSize(int maxMemSize) {
        this.maxMemSize = maxMemSize;
    }
}
