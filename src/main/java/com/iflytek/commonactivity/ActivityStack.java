/*
 * Process-wide singleton that holds activity references in insertion order. add and remove share
 * one lock, and remove drops the first equal entry.
 */
package com.iflytek.commonactivity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录当前存活的Activity，按创建顺序排列
 */
public class ActivityStack {
    private static ActivityStack instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
