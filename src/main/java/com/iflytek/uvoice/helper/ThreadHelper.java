/*
 * Runs tasks on a single shared cached thread pool, which starts threads on demand and reuses idle
 * ones.
 */
package com.iflytek.uvoice.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 页面共用的后台线程池
 */
public class ThreadHelper {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
