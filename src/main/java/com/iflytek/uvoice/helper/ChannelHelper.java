/*
 * Tells whether the app runs under the Baidu channel by comparing the configured channel value
 * with a string resource; cancel() only records a flag.
 */
package com.iflytek.uvoice.helper;

import com.iflytek.addubbing.R;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.uvoice.UVoiceApplication;

/**
 * 渠道号相关内容获取
 */
public class ChannelHelper {
    private boolean cancelled;

    public ChannelHelper() {
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * 获取是否为百度渠道号
     */
    public static boolean isBaiduChannel() {
        // Calling equals on the resource string means a null configured channel yields false
        // rather than throwing.
        return UVoiceApplication.getInstance().getString(R.string.channel_baidu).equals(AppConfig.channel);
    }

    public interface ChannelListener {
    }
}
