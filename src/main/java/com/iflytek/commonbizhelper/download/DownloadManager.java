/*
 * Process-wide singleton that runs each DownloadTask on a cached thread pool and tracks live tasks
 * in a list, guarded by synchronizing on that list. Tasks remove themselves through onFinished
 * when their run ends, so the list holds only queued and running tasks.
 */
package com.iflytek.commonbizhelper.download;

import android.content.Context;

import com.iflytek.commonbizhelper.download.request.DownloadRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件下载管理：每个请求在后台线程下载，回调在下载线程中进行
 */
public class DownloadManager {
    /**
     * Created lazily by getInstance, which holds the class lock.
     */
    private static DownloadManager instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<DownloadTask> tasks = new ArrayList<DownloadTask>();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * 开始下载
     *
     * @param headers 附加的请求头，可为null
     */
    public DownloadTask start(Context context, DownloadRequest request, DownloadListener listener, Map<String, String> headers) {
        DownloadTask task = new DownloadTask(request, listener, headers);
        // The task is added before execute, so isDownloading is already true on return and the
        // task's own onFinished cannot run before it is listed.
        synchronized (tasks) {
            tasks.add(task);
        }
        executor.execute(task);
        return task;
    }

    public void cancel(DownloadRequest request) {
        synchronized (tasks) {
            for (DownloadTask task : tasks) {
                // Matches by object identity, so the caller must pass the same DownloadRequest
                // instance; every task holding it is cancelled.
                if (task.getRequest() == request) {
                    task.cancel();
                }
            }
        }
    }

    public boolean isDownloading() {
        synchronized (tasks) {
            return !tasks.isEmpty();
        }
    }

    void onFinished(DownloadTask task) {
        synchronized (tasks) {
            tasks.remove(task);
        }
    }
}
