/*
 * Callbacks through which a synthesis engine reports start, pause, finish and error.
 */
package com.iflytek.uvoice.helper;

/**
 * 合成引擎的状态回调
 */
public interface SynthListener {
    void onStarted();

    void onPaused();

    void onFinished();

    /** code 20为网络不通，其它为合成失败 */
    void onError(int code);
}
