/*
 * Lazily created singleton holding a Handler on the main looper and a worker Handler whose
 * background HandlerThread is started on first request.
 */
package com.iflytek.uvoice.common.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * 异步任务调度器
 * 在回调中更新UI使用main Handler
 */

public class TaskRunner {
    private Handler  workerHandler;
    private Handler  mainHandler;

    private TaskRunner() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private static class Holder {
        /**
         * Built on the first access to Holder, relying on the JVM's thread-safe class
         * initialization.
         */
        static TaskRunner    instance = new TaskRunner();
    }

    public static synchronized Handler getMainHandler() {
        TaskRunner instance = Holder.instance;
        return instance.mainHandler;
    }

    /**
     * Synchronized so concurrent first calls start only one worker thread; that thread is never
     * quit here.
     */
    public static synchronized Handler getWorkerHandler() {
        TaskRunner instance = Holder.instance;
        Handler worker = instance.workerHandler;
        if (worker == null) {
            HandlerThread thread = new HandlerThread("TaskRunner");
            thread.start();
            worker = new Handler(thread.getLooper());
            instance.workerHandler = worker;
        }
        return worker;
    }

}
