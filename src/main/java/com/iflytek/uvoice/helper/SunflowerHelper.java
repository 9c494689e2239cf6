/*
 * Reports statistics through FlowerCollector and records when each event id was last logged, so a
 * later onPageEnd can attach the time since its start event. reportError adds the result-code
 * fields and then goes through logEvent. The receiver turns matching broadcasts into plain events.
 */
package com.iflytek.uvoice.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.iflytek.sunflower.FlowerCollector;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计上报。事件: (context, 事件id[, 参数]); 页面结束: (context, 结束id, 开始id[, 参数]), 带上自开始事件起的时长;
 * 失败结果: (context, 事件id, 码, 码类型, 描述[, 参数])。
 * 也接收其它模块发来的统计广播 (action 为本类名, EVENT_TYPE_KEY 为事件类型)。
 */
public class SunflowerHelper extends BroadcastReceiver {

    public static final String ACTION = "com.iflytek.uvoice.helper.SunflowerHelper";
    public static final String EVENT_TYPE_KEY = "EVENT_TYPE_KEY";

    /**
     * 各事件最近一次上报的时间, 页面结束时据开始事件算出停留时长
     */
    private static final Map<String, Long> eventTimes = new HashMap<String, Long>();

    public static void logEvent(Context context, String eventId) {
        logEvent(context, eventId, null);
    }

    public static void logEvent(Context context, String eventId, Map<String, String> params) {
        synchronized (eventTimes) {
            // Uses elapsedRealtime, so the measured stay is unaffected by clock changes. Logging
            // the same start id again overwrites the earlier time.
            eventTimes.put(eventId, SystemClock.elapsedRealtime());
        }
        FlowerCollector.onEvent(context, eventId, params, 0);
    }

    public static void onPageEnd(Context context, String endEventId, String startEventId) {
        onPageEnd(context, endEventId, startEventId, null);
    }

    public static void onPageEnd(Context context, String endEventId, String startEventId, Map<String, String> params) {
        Long start;
        synchronized (eventTimes) {
            // remove makes each start time usable once, so a second onPageEnd for the same start
            // id reports duration 0.
            start = eventTimes.remove(startEventId);
        }
        // For example, a start logged at 10000ms and an end at 14500ms sends a duration of 4500.
        long duration = start == null ? 0 : SystemClock.elapsedRealtime() - start;
        FlowerCollector.onEvent(context, endEventId, params, duration);
    }

    public static void reportError(Context context, String eventId, String resCode, String resCodeType, String resCodeDesc) {
        reportError(context, eventId, resCode, resCodeType, resCodeDesc, null);
    }

    public static void reportError(Context context, String eventId, String resCode, String resCodeType,
                                   String resCodeDesc, Map<String, String> params) {
        // The caller's map is copied, so adding the res_code fields leaves it unchanged; a null
        // map starts empty.
        HashMap<String, String> map = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
        map.put("res_code", resCode);
        map.put("res_code_type", resCodeType);
        map.put("res_code_desc", resCodeDesc);
        // Routing through logEvent also records the error event's time, as for any other event.
        logEvent(context, eventId, map);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION.equals(intent.getAction())) {
            // The event id is the integer extra turned into a string; a broadcast without the
            // extra logs event '-1'.
            logEvent(context, String.valueOf(intent.getIntExtra(EVENT_TYPE_KEY, -1)));
        }
    }
}
