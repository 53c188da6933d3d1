/*
 * Loads images by key once and shares them across threads through a size-bounded,
 * insertion-ordered cache. getOrGenImage first checks the cache without a per-key lock, then locks
 * on an interned key, checks again, and calls the subclass loader. The loader result is stored
 * even when null. Subclasses supply loadImage, loadCompImage and getSize, and getSize drives both
 * the per-item and total memory limits.
 */
package kd.bos.print.core.execute.render.painter.share;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 加载和缓存 <code>T</code>
 *
 * @param <T> Image类型
 */
public abstract class ImageShare<T> {
    private Log log = LogFactory.getLog(getClass());

    /**
     * 用于缓存图片
     */
    private ImageCache imageCache = new ImageCache();

    /**
     * 弱引用生成的intern，用于synchronized(key)中，
     * 让相同key的线程等待图片生成好。也避免使用syn (key.intern())造成的内存泄漏
     */
    private Interner<String> interner = Interners.newWeakInterner();

    /**
     * 每一个item默认20M
     */
    protected static final long maxItemSize = 20 * 1024 * 1024;

    /**
     * 用于缓存图片（T）且带容量限制（总容量和缓存对象个数）的Map。
     * <p>
     * 单个缓存对象大小超过{@link ImageShare#maxItemSize}（20M）时不进行缓存。
     */
    private class ImageCache extends LinkedHashMap<String, T> {

        /**
         * Total budget is 100 * 1024 * 1024 = 104857600 bytes and at most 300 entries; memSize
         * tracks the summed getSize of stored values.
         */
        private static final long maxMemSize = 100 * 1024 * 1024;
        private static final int maxItems = 300;
        private long memSize = 0;

        /**
         * 如果值过大不进行缓存，返回 {@code null}
         *
         * @param key   key
         * @param value value
         * @return 被替换的旧值，或 {@code null}
         */
        @Override
        public T put(String key, T value) {
            // Locking on the map itself serializes all cache access, because LinkedHashMap is not
            // thread-safe. A null value counts as size 0 and is stored. A value over 20971520
            // bytes is not stored and null is returned, so a later get still misses for that key.
            synchronized (this) {
                long size = 0;
                if (value != null) {
                    size = getSize(value);
                }

                if (size > maxItemSize) {
                    log.debug("打印图片文件太大，不进行缓存");
                    return null;
                } else {
                    memSize += size;
                    return super.put(key, value);
                }
            }
        }

        @Override
        public void clear() {
            synchronized (this) {
                super.clear();
                memSize = 0;
            }
        }

        @Override
        public boolean containsKey(Object key) {
            synchronized (this) {
                return super.containsKey(key);
            }
        }

        @Override
        public T get(Object key) {
            synchronized (this) {
                return super.get(key);
            }
        }

        /**
         * LinkedHashMap calls this after put inserts a new entry, and one true result drops
         * exactly one oldest-inserted entry. For example, with 301 entries it evicts the first one
         * put in and subtracts its size from memSize.
         */
        @Override
        public boolean removeEldestEntry(Map.Entry eldest) {
            if (this.memSize <= maxMemSize && this.size() <= maxItems) {
                return false;
            } else {
                T image = (T) eldest.getValue();
                this.memSize -= getSize(image);
                return true;
            }
        }
    }

    /**
     * 获取或创建图片
     *
     * @param imageKey key
     * @return  Image对象
     */
    public T getOrGenImage(String imageKey) {
        return getOrGenImage(imageKey, -1);
    }

    /**
     * 获取或创建图片，压缩比例大于0时获取的图片经过压缩
     *
     * @param imageKey key
     * @param compScale 压缩比例
     * @return  Image对象
     */
    public T getOrGenImage(String imageKey, float compScale) {
        String oriKey = imageKey;
        if (compScale > 0) {
            // Compressed variants get their own cache entries. For example, compScale 50.0f and
            // key "a.png" become "50.0a.png", while the loader still receives the original key.
            imageKey = compScale + imageKey;
        }
        // 进入加锁步骤之前，判断一次，如果缓存有了，没必要再加锁
        if (imageCache.containsKey(imageKey)) {
            return imageCache.get(imageKey);
        }
        // Equal key strings intern to the same object, so threads asking for one image wait here
        // while threads for other keys proceed. The weak interner lets unused keys be collected.
        synchronized (interner.intern(imageKey)) {
            // 对于同样的key，只有一个进入锁，生成了图片，后面的进入不用生成新的图片
            if (imageCache.containsKey(imageKey)) {
                return imageCache.get(imageKey);
            } else {
                T image;
                try {
                    image = compScale > 0 ? loadCompImage(oriKey, compScale) : loadImage(oriKey);
                    imageCache.put(imageKey, image);
                } catch (Exception e) {
                    log.error("获取图片失败：", e);
                    // A failed load is cached as null, so later requests for this key return null
                    // from the cache without retrying.
                    imageCache.put(imageKey, null);
                    return null;
                }
                // 过大的图片不进入缓存，仍返回加载结果
                return image;
            }
        }
    }

    /**
     * 缓存Image对象
     *
     * @param imageKey 缓存key
     * @param image    image对象
     */
    public void cacheImage(String imageKey, T image) {
        imageCache.put(imageKey, image);
    }

    /**
     * 从缓存中获取Image对象
     *
     * @param imageKey 缓存key
     * @return image对象
     */
    public T getImageFromCache(String imageKey) {
        return imageCache.get(imageKey);
    }

    /**
     * 释放缓存资源
     */
    public void release() {
        imageCache.clear();
        // The cache reference is cleared, so any later call on this instance throws
        // NullPointerException.
        imageCache = null;
    }

    /**
     * 加载Image
     *
     * @param imageKey imageKey
     * @return Image
     * @throws Exception
     */
    protected abstract T loadImage(String imageKey) throws Exception;

    /**
     * 加载Image
     *
     * @param imageKey imageKey
     * @param compScale 压缩比例
     * @return Image
     * @throws Exception
     */
    protected abstract T loadCompImage(String imageKey, float compScale) throws Exception;

    /**
     * 获取Image大小
     *
     * @param image Image
     * @return Image大小
     */
    protected abstract long getSize(T image);
}
