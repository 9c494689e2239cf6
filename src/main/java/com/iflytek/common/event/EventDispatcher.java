/*
 * Keeps subscriber objects in one list guarded by the instance lock. unregister drops the first
 * equal entry, and detach empties the whole list whatever host is passed.
 */
package com.iflytek.common.event;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件分发：订阅者按事件类型接收onEventMainThread回调
 */
public class EventDispatcher {
    private final List<Object> subscribers = new ArrayList<Object>();

    /** 宿主退出时调用，清空全部订阅 */
    public synchronized void detach(Object host) {
        subscribers.clear();
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }
}
