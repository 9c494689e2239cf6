/*
 * Base for a streaming synthesizer that declares 16 kHz 16-bit mono PCM fetched per text segment.
 * Callers set the listeners, segment list and autoAdvance flag before prepare. Subclasses read
 * these protected fields and report audio, text boundaries, progress and state through the three
 * listener types.
 */
package com.iflytek.musicplayer.tts;

import com.iflytek.musicplayer.TtsSegment;
import com.iflytek.uvoice.helper.SynthListener;

import java.util.ArrayList;

/**
 * 流式合成引擎：按段向合成服务取PCM数据(16k 16bit 单声道)，数据、进度、状态分别交给各自的监听
 */
public abstract class TtsEngine {

    public interface DataListener {
        /** 一段合成数据 */
        void onAudioData(byte[] data, int size);

        /** 其后的数据属于这段文本 */
        void onText(String text);
    }

    public interface ProgressListener {
        /** 已合成的段落占全部的百分比 */
        void onProgress(int percent);

        /** 已收到的数据字节数 */
        void onPosition(long position);
    }

    protected DataListener dataListener;
    protected ProgressListener progressListener;
    protected SynthListener synthListener;
    protected ArrayList<TtsSegment> segments;
    protected boolean autoAdvance;

    public void setDataListener(DataListener l) {
        this.dataListener = l;
    }

    public void setProgressListener(ProgressListener l) {
        this.progressListener = l;
    }

    public void setSynthListener(SynthListener l) {
        this.synthListener = l;
    }

    public void setSegments(ArrayList<TtsSegment> segs) {
        // Keeps the caller's list itself, not a copy.
        this.segments = segs;
    }

    /** 为true时一段合成完接着合成下一段，否则只合成起始段 */
    public void setAutoAdvance(boolean auto) {
        this.autoAdvance = auto;
    }

    /** 起始段落序号 */
    public abstract int getIndex();

    /**
     * 开始合成
     *
     * @param url        合成服务地址
     * @param bufferSize 每次回调的数据大小
     * @param sync       为true时在调用线程里合成完才返回，否则在后台线程合成
     */
    public abstract void prepare(String url, int bufferSize, boolean sync);

    public abstract void cancel();

    /** 两个引擎合成相同的内容 */
    public abstract boolean matches(TtsEngine other);
}
