/*
 * WaveformView whose onTouchEvent always returns false, so it consumes no touch events and the
 * parent class's touch handling never runs.
 */
package com.iflytek.controlview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 只显示波形、不响应拖动的WaveformView
 */
public class NoTouchWaveformView extends WaveformView {

    public NoTouchWaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
