/*
 * Keeps a process-wide ring of the last 100 timestamped messages, guarded by the instance lock,
 * and also echoes each message to logcat.
 */
package com.iflytek.common.crashlog;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录最近的运行日志，发生崩溃时可随崩溃信息一并查看
 */
public class CrashLogger {
    private static final int MAX_LINES = 100;
    private static CrashLogger instance;
    private final List<String> lines = new ArrayList<String>();

    public static synchronized CrashLogger getInstance() {
        if (instance == null) {
            instance = new CrashLogger();
        }
        return instance;
    }

    public synchronized void log(String msg) {
        Log.d("CrashLogger", msg);
        // Once the list is full, the oldest entry is dropped before the new one is added, so it
        // never holds more than MAX_LINES.
        if (lines.size() >= MAX_LINES) {
            lines.remove(0);
        }
        lines.add(System.currentTimeMillis() + " " + msg);
    }
}
