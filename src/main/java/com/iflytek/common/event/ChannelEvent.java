/*
 * Immutable carrier of one string value, fixed at construction.
 */
package com.iflytek.common.event;

/**
 * 推送渠道注册完成事件，携带渠道信息
 */
public class ChannelEvent {
    private final String data;

    public ChannelEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
