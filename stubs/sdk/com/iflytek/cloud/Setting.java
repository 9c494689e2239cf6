// Stand-in for the speech SDK (not available here): global settings.
package com.iflytek.cloud;

public class Setting {
    static boolean showLog;

    /** whether the engine writes its log */
    public static void setShowLog(boolean show) {
        showLog = show;
    }
}
