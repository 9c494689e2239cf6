// Stand-in for the analytics SDK's collector (com.iflytek.sunflower.FlowerCollector), which can't
// be had here. It sends nothing: it keeps the events, pages, sessions and user it is given in
// memory, where a test can read them back.
package com.iflytek.sunflower;

import android.content.Context;

import com.iflytek.sunflower.entity.UserEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlowerCollector {

    public enum UserState {
        Login, Logout, Register
    }

    /** One thing recorded: kind is event, page_start, page_end, resume, pause or user. */
    public static class Event {
        public final String kind;
        public final String id;
        public final Map<String, String> params;
        public final long durationMs;

        Event(String kind, String id, Map<String, String> params, long durationMs) {
            this.kind = kind;
            this.id = id;
            this.params = params;
            this.durationMs = durationMs;
        }
    }

    private static final List<Event> events = new ArrayList<Event>();
    private static String channel;

    private static void record(String kind, String id, Map<String, String> params, long durationMs) {
        synchronized (events) {
            events.add(new Event(kind, id, params == null ? null : new HashMap<String, String>(params), durationMs));
        }
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params, long durationMs) {
        record("event", eventId, params, durationMs);
    }

    public static void onPageStart(String pageName) {
        record("page_start", pageName, null, 0);
    }

    public static void onPageEnd(String pageName) {
        record("page_end", pageName, null, 0);
    }

    public static void onResume(Context context) {
        record("resume", null, null, 0);
    }

    public static void onPause(Context context) {
        record("pause", null, null, 0);
    }

    public static void bindUser(Context context, UserState state, UserEntity entity) {
        record("user", state.name(), entity == null ? null : entity.toMap(), 0);
    }

    /** Nothing is uploaded: what was recorded stays in memory. */
    public static void flush(Context context) {
    }

    public static void setChannel(String value) {
        channel = value;
    }

    public static void setSessionContinueMillis(long millis) {
    }

    public static void setCaptureUncaughtException(boolean capture) {
    }

    public static void openPageMode(boolean open) {
    }

    /** There is no online config to fetch. */
    public static void updateOnlineConfig(Context context, Object listener) {
    }

    public static void setAutoLocation(boolean auto) {
    }

    public static void setCollectWfEnable(boolean enable) {
    }

    public static List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<Event>(events);
        }
    }
}
