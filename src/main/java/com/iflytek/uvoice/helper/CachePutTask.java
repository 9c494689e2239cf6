/*
 * Runnable that writes one value to a DiskCache when run, so the write can be done on a background
 * thread.
 */
package com.iflytek.uvoice.helper;

import java.io.Serializable;

/**
 * 在后台线程把对象写入磁盘缓存
 */
public class CachePutTask implements Runnable {
    private final String key;
    private final Serializable value;
    /**
     * Passed through to DiskCache.put, which treats any negative value, not only -1, as never
     * expiring.
     */
    private final int seconds;
    private final DiskCache cache;

    /**
     * @param seconds 有效时间，-1为永久
     */
    public CachePutTask(String key, Serializable value, int seconds, DiskCache cache) {
        this.key = key;
        this.value = value;
        this.seconds = seconds;
        this.cache = cache;
    }

    @Override
    public void run() {
        cache.put(key, value, seconds);
    }
}
