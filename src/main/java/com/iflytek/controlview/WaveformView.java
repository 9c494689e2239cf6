/*
 * Draws an audio waveform as vertical bars built from per-frame gains and lets the user drag it
 * sideways to choose a start time. loadWaveform smooths and normalizes the gains into samples, and
 * onDraw later reduces them to pixel column heights using the view height measured at that point.
 * Touch moves shift scrollOffset and report the shift as milliseconds through DragListener, and on
 * release the shift is kept in dragStartOffset. setWaveProgress scrolls the view to follow
 * playback, and onDraw highlights the columns from the drag start up to the progress position.
 */
package com.iflytek.controlview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.iflytek.controlview.wave.PlayProgress;

public class WaveformView extends View {
    protected Context context;
    protected int selectLineWidth;
    protected int topOffset;
    protected int markerWidth;
    protected int markerGap;
    /**
     * Horizontal pixel shift of the bars; dragging keeps it at zero or below, so the waveform only
     * moves left.
     */
    protected int scrollOffset;
    protected Paint selectedPaint;
    protected Paint unselectedPaint;
    protected Paint selectedBkgndPaint;
    protected Paint selectionBorderPaint;
    protected Paint playbackPaint;
    protected PlayProgress waveData;
    protected int sampleCount;
    protected double[] samples;
    /**
     * One bar half-height per drawn column; null means the columns must be rebuilt on the next
     * draw.
     */
    protected int[] pixelHeights;
    protected int playback;
    protected int start;
    protected int end;
    protected boolean ready;
    private long durationMs;
    private long minDuration;
    protected double timeScale = 1.0;
    protected float frameDuration;
    protected float sampleRate;
    protected float zoomRatio = 1.0f;
    private DragListener dragListener;
    /**
     * -1 means no drag is in progress, which lets setWaveProgress auto-scroll.
     */
    float touchX = -1;
    private int repeatCount = 1;
    /**
     * Shift committed by the last finished drag; the highlight and the reported start time are
     * measured from it.
     */
    protected int dragStartOffset;
    /**
     * Playback position in milliseconds, wrapped into the waveform duration.
     */
    protected int progressPos;

    public interface DragListener {
        void onDragStart();

        void onDragMove(long startMs);

        void onDragEnd(long startMs);
    }

    @SuppressLint("ResourceType")
    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setFocusable(false);
        selectLineWidth = DensityUtils.dpToPx(1, context);
        topOffset = 0;
        markerWidth = DensityUtils.dpToPx(15, context);
        markerGap = DensityUtils.dpToPx(4, context);
        scrollOffset = DensityUtils.dpToPx(0, context);
        selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(getResources().getColor(R.drawable.waveform_selected));
        selectedPaint.setStrokeWidth(selectLineWidth);
        unselectedPaint = new Paint();
        unselectedPaint.setAntiAlias(true);
        unselectedPaint.setColor(getResources().getColor(R.drawable.waveform_unselected));
        unselectedPaint.setStrokeWidth(selectLineWidth);
        selectedBkgndPaint = new Paint();
        selectedBkgndPaint.setAntiAlias(true);
        selectedBkgndPaint
                .setColor(getResources().getColor(R.drawable.waveform_selected_bkgnd_overlay));
        selectionBorderPaint = new Paint();
        selectionBorderPaint.setAntiAlias(true);
        selectionBorderPaint.setColor(getResources().getColor(R.drawable.selection_border));
        selectionBorderPaint.setStrokeWidth(DensityUtils.dpToPx(0.5f, context));
        playbackPaint = new Paint();
        playbackPaint.setAntiAlias(true);
        playbackPaint.setColor(getResources().getColor(R.drawable.playback_indicator));
        playbackPaint.setStrokeWidth(DensityUtils.dpToPx(0.5f, context));
        waveData = null;
        sampleCount = 0;
        samples = null;
        pixelHeights = null;
        playback = -1;
        start = 0;
        end = 0;
        ready = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until the columns exist there is nothing to scroll, so the touch is not consumed.
        if (pixelHeights == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                if (dragListener != null) {
                    dragListener.onDragStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The new shift follows the finger, e.g. scrollOffset -40 with the finger moving
                // from x 200 to 170 gives -40 - 30 = -70.
                int scrollTemp = (int) (scrollOffset - (touchX - event.getX()));
                touchX = event.getX();
                // only leftward offsets are allowed, clamped to the waveform length
                int newOffset = 0;
                if (scrollTemp <= 0) {
                    // A positive result snaps to 0, and a shift past the last column clamps to
                    // minus the column count.
                    newOffset = (-scrollTemp >= pixelHeights.length) ? -pixelHeights.length : scrollTemp;
                }
                // The columns covering minDuration, e.g. 5000 ms of 30000 with 600 columns gives
                // 100, so the shift may not go below -500 and at least minDuration stays after the
                // start.
                int maxOffset = (int) Math.ceil((float) minDuration / (float) durationMs * pixelHeights.length);
                if (newOffset != scrollOffset && maxOffset - newOffset <= pixelHeights.length) {
                    scrollOffset = newOffset;
                    if (dragListener != null) {
                        // Converts the shift to a start time, e.g. -150 of 600 columns over 30000
                        // ms gives 7500 ms.
                        dragListener.onDragMove((long) (-(float) scrollOffset / pixelHeights.length * durationMs));
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragListener != null) {
                    // The drag start is committed, and touchX reset, only when a listener is set.
                    dragListener.onDragEnd((long) ((-(float) scrollOffset / pixelHeights.length) * durationMs));
                    dragStartOffset = scrollOffset;
                    progressPos = 0;
                    touchX = -1;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Clearing pixelHeights makes the next onDraw rebuild the columns for the new data, and all
     * scroll state starts over at zero.
     */
    public void loadWaveform(PlayProgress waveData, long durationMs, long minDuration) {
        this.waveData = waveData;
        frameDuration = this.waveData.getFrameDuration();
        sampleRate = this.waveData.getSampleRate();
        this.durationMs = durationMs;
        this.minDuration = minDuration;
        computeSamples();
        pixelHeights = null;
        scrollOffset = 0;
        progressPos = 0;
        dragStartOffset = 0;
        postInvalidate();
    }

    public void setMinDuration(long minDuration) {
        this.minDuration = minDuration;
    }

    public void setWaveStartTime(int startTimeMs) {
        if (pixelHeights != null) {
            // Converts milliseconds to a shift, e.g. 7500 ms of 30000 with 600 columns gives -150;
            // dragStartOffset is left unchanged, and nothing happens before the columns exist.
            scrollOffset = (int) (-(float) startTimeMs / durationMs * pixelHeights.length);
            postInvalidate();
        }
    }

    public void setWaveProgress(int progressMs) {
        this.progressPos = (int) (progressMs % durationMs);
        // Auto-scrolling only runs when no drag is in progress.
        if (touchX == -1) {
            int width = getWidth();
            int viewWith = width / 2;
            // The progress column, e.g. 15000 ms of 30000 with 600 columns gives 300.
            int scrollablertLineX = (int) (progressPos * pixelHeights.length / durationMs);
            // The on-screen x of the progress line, counted from the committed drag start.
            int marginLeft = scrollablertLineX - dragStartOffset + scrollOffset;
            if (marginLeft > getWidth()) {
                // Past the right edge the view scrolls left by n - 1 half-widths, e.g. width 400
                // and marginLeft 450 give n = 2 and a 200 px shift.
                int n = marginLeft / viewWith;
                scrollOffset = scrollOffset - (n - 1) * viewWith;
            }

            if (marginLeft < 0) {
                // Places the progress line half a view width from the left edge.
                scrollOffset = viewWith + dragStartOffset - scrollablertLineX;
            }
            // Snaps back to the drag start when progress restarts, runs past the columns after the
            // start, or would scroll right of the start.
            if (scrollablertLineX == 0 || scrollablertLineX - dragStartOffset >= pixelHeights.length || scrollOffset > dragStartOffset) {
                scrollOffset = dragStartOffset;
            }

            postInvalidate();
        }
    }

    public int getWaveStartTime() {
        // Uses the committed drag shift, not the live scroll, so it stays constant during a drag.
        return pixelHeights == null ? 0 : (int) (-(float) dragStartOffset / pixelHeights.length * durationMs);
    }

    public int getWaveEnd() {
        // Pixel count from the waveform origin to the right edge of the view at the current shift.
        return getWidth() - scrollOffset;
    }

    public int timeToPixel(int time) {
        return (int) Math.round((timeScale * (time * 1.0 * sampleRate)) / (1000.0 * frameDuration * zoomRatio) + 0.5);
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getSelectLineWidth() {
        return selectLineWidth;
    }

    public void setPlayback(int pos) {
        // A redraw is posted only when the position actually changes.
        if (playback != pos) {
            playback = pos;
            postInvalidate();
        }
    }

    public int getPlayback() {
        return playback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (waveData == null) {
            return;
        }

        if (pixelHeights == null) {
            // Columns depend on the measured height, so they are built here after layout rather
            // than in loadWaveform.
            computeHeights();
        }
        if (pixelHeights != null) {
            int measuredWidth = getMeasuredWidth();
            int measuredHeight = getMeasuredHeight();
            // Vertical centre of the area below topOffset; each bar is drawn symmetrically around
            // it.
            int waveformBorderY = topOffset + ((measuredHeight - topOffset) / 2);
            // The progress column wraps within the column count plus the (non-positive) drag start
            // shift.
            int scrollablertLineX = (int) (progressPos * pixelHeights.length / durationMs) % (pixelHeights.length + dragStartOffset);
            for (int x = 0; x < measuredWidth; x++) {
                Paint paint = selectedPaint;
                // The column shown at screen x; x values left of the waveform origin or past its
                // end draw nothing.
                int index = x - scrollOffset;
                if (index >= 0 && pixelHeights != null) {
                    if (index < pixelHeights.length) {
                        int offset = waveformBorderY - pixelHeights[index];
                        int end = waveformBorderY + 1 + pixelHeights[index];
                        // Columns from the drag start up to the progress column use the highlight
                        // paint.
                        if (index >= -dragStartOffset && index <= -dragStartOffset + scrollablertLineX) {
                            canvas.drawLine(x, offset, x, end, selectedBkgndPaint);
                        } else {
                            canvas.drawLine(x, offset, x, end, paint);
                        }
                    }
                }
            }
        }
    }

    /**
     * A three-frame moving average smooths the gains, with two-frame averages at both ends, e.g.
     * gains 3, 6, 9 become 4.5, 6, 7.5.
     */
    private void computeSamples() {
        int numFrames = waveData.getNumFrames();
        int[] frameGains = waveData.getFrameGains();
        double[] smoothedGains = new double[numFrames];
        if (numFrames == 1) {
            smoothedGains[0] = frameGains[0];
        } else if (numFrames == 2) {
            smoothedGains[0] = frameGains[0];
            smoothedGains[1] = frameGains[1];
        } else if (numFrames > 2) {
            smoothedGains[0] = frameGains[0] / 2.0 + frameGains[1] / 2.0;
            for (int i = 1; i < numFrames - 1; i++) {
                smoothedGains[i] = frameGains[i - 1] / 3.0 + frameGains[i] / 3.0 + frameGains[i + 1] / 3.0;
            }
            smoothedGains[numFrames - 1] = frameGains[numFrames - 2] / 2.0 + frameGains[numFrames - 1] / 2.0;
        }

        // Starting the maximum at 1.0 means gains are scaled down only when some smoothed value
        // exceeds 255.
        double maxGain = 1.0;
        for (int i = 0; i < numFrames; i++) {
            if (smoothedGains[i] > maxGain) {
                maxGain = smoothedGains[i];
            }
        }
        double scaleFactor = 1.0;
        if (maxGain > 255.0) {
            scaleFactor = 255 / maxGain;
        }

        // Histogram of the smoothed gains clamped to 0..255, used to find the normalization
        // limits.
        int[] gainHist = new int[256];
        double highGain = 0;
        for (int i = 0; i < numFrames; i++) {
            int smoothedGain = (int) (smoothedGains[i] * scaleFactor);
            if (smoothedGain < 0) {
                smoothedGain = 0;
            }
            if (smoothedGain > 255) {
                smoothedGain = 255;
            }
            if (smoothedGain > highGain) {
                highGain = smoothedGain;
            }
            gainHist[smoothedGain]++;
        }

        // skip the quietest 5% and the loudest 1% of frames when normalizing
        double lowGain = 0;
        int i = 0;
        // Raises lowGain until at least numFrames / 20 frames are counted, e.g. 50 of 1000; with
        // fewer than 20 frames the bound is 0 and lowGain stays 0.
        while (lowGain < 255 && i < numFrames / 20) {
            i += gainHist[(int) lowGain];
            lowGain++;
        }

        i = 0;
        // Lowers highGain from the maximum until numFrames / 100 frames are counted, stopping at
        // 2.
        while (highGain > 2 && i < numFrames / 100) {
            i += gainHist[(int) highGain];
            highGain--;
        }

        double[] gains = new double[numFrames];
        double range = highGain - lowGain;
        for (i = 0; i < numFrames; i++) {
            // Maps gains between lowGain and highGain to 0..1, then squaring below makes quiet
            // frames drop away faster than loud ones.
            double value = range > 0 ? (smoothedGains[i] * scaleFactor - lowGain) / range : 0.0;
            if (value < 0.0) {
                value = 0.0;
            }
            if (value > 1.0) {
                value = 1.0;
            }
            gains[i] = value * value;
        }

        sampleCount = numFrames;
        samples = new double[sampleCount];
        timeScale = 1.0;
        for (i = 0; i < sampleCount; i++) {
            samples[i] = gains[i];
        }
        float currentMeasuredWidth = getMeasuredWidth();
        // Samples per measured pixel, which timeToPixel divides by.
        zoomRatio = sampleCount / currentMeasuredWidth;

        ready = true;
    }

    private void computeHeights() {
        // Half of the area below topOffset, less one pixel, so a full bar stays inside the view.
        int height = (getMeasuredHeight() - topOffset) / 2 - 1;
        int offsetY = 3;
        // One column per 3 samples times repeatCount, e.g. 300 samples gives 100 columns; each
        // column sums its own 3 samples.
        int pixelsWidth = sampleCount * repeatCount / offsetY;
        pixelHeights = new int[pixelsWidth];
        double value = 0;
        for (int x = 0; x < pixelsWidth; x++) {
            int s = x * offsetY;
            value = samples[s % sampleCount];
            value += ((s + 1) < samples.length) ? samples[(s + 1) % sampleCount] : 0;
            value += ((s + 2) < samples.length) ? samples[(s + 2) % sampleCount] : 0;
            // Up to three samples of at most 1.0 are summed and scaled by 0.3, e.g. all at 1.0
            // with a half-height of 100 give 90 px.
            pixelHeights[x] = (int) (value * height * 0.3);
        }
    }

    /**
     * The new count takes effect only when the columns are next rebuilt, such as after
     * loadWaveform.
     */
    public void setRepeateCount(int repeateCount) {
        this.repeatCount = repeateCount;
    }

    public void setDragListener(DragListener l) {
        dragListener = l;
    }
}
