/*
 * A self-built crop screen. start passes the source path, output path, request tag and target size
 * from a Poi. onCreate decodes the source and lays out a ClipView with cancel and confirm buttons.
 * ClipView keeps one Matrix that maps the bitmap onto the screen; it is reset to cover the crop
 * frame on each size change and then changed by drag and pinch gestures. Confirming renders the
 * frame's content through that matrix into a bitmap of exactly the target size, writes it as JPEG
 * and returns the tag with RESULT_OK. A cancel, decode failure or write error leaves
 * RESULT_CANCELED.
 */
package com.iflytek.commonbizhelper.cropimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.iflytek.common.util.FileUtil;
import com.iflytek.domain.bean.videocreate.Poi_data;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片裁剪：拖动、双指缩放图片，按素材要求的宽高比裁剪并输出为该尺寸的JPEG
 */
public class TouchClipImgActivity extends Activity {
    /**
     * Echoed back in the result so the caller can tell which request the crop belongs to.
     */
    private static final String EXTRA_TAG = "request_tag";
    private static final String EXTRA_WIDTH = "clip_width";
    private static final String EXTRA_HEIGHT = "clip_height";
    private static final String EXTRA_SRC = "src_path";
    private static final String EXTRA_OUT = "out_path";

    private ClipView clipView;

    public static void start(Activity activity, String requestTag, Poi_data.Poi poi, String srcPath, String outPath, int requestCode) {
        Intent intent = new Intent(activity, TouchClipImgActivity.class);
        intent.putExtra(EXTRA_TAG, requestTag);
        // The target width and height in pixels, which also fix the crop frame's aspect ratio.
        intent.putExtra(EXTRA_WIDTH, poi.width);
        intent.putExtra(EXTRA_HEIGHT, poi.height);
        intent.putExtra(EXTRA_SRC, srcPath);
        intent.putExtra(EXTRA_OUT, outPath);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Decodes the image at full size. An unreadable path gives null, and the activity closes
        // without setting a result, which the caller receives as RESULT_CANCELED.
        Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra(EXTRA_SRC));
        if (bitmap == null) {
            finish();
            return;
        }
        // A missing size extra defaults to 1, so both missing gives a square frame.
        clipView = new ClipView(this, bitmap, getIntent().getIntExtra(EXTRA_WIDTH, 1), getIntent().getIntExtra(EXTRA_HEIGHT, 1));
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        root.addView(clipView);
        LinearLayout bar = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });
        // Width 0 with weight 1 splits the bar evenly between the two buttons; -2 is WRAP_CONTENT.
        bar.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(ok, new LinearLayout.LayoutParams(0, -2, 1));
        // -1 is MATCH_PARENT, and the bar overlays the bottom of the crop view.
        root.addView(bar, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        setContentView(root);
    }

    private void saveAndFinish() {
        String outPath = getIntent().getStringExtra(EXTRA_OUT);
        FileOutputStream out = null;
        try {
            // Creates the output folder first; an existing file at outPath is truncated.
            FileUtil.prepareFile(outPath);
            out = new FileOutputStream(outPath);
            clipView.clip().compress(Bitmap.CompressFormat.JPEG, 95, out);
            // The tag comes back under the same key it was sent with.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_TAG, getIntent().getStringExtra(EXTRA_TAG)));
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        } finally {
            FileUtil.close(out);
        }
        // The activity closes whether saving worked or not.
        finish();
    }

    private static class ClipView extends View {
        private final Bitmap bitmap;
        private final int outWidth;
        private final int outHeight;
        /**
         * Maps bitmap pixels to view coordinates. Drawing, dragging, pinching and clip all use it.
         */
        private final Matrix matrix = new Matrix();
        /**
         * The crop rectangle in view coordinates, set in onSizeChanged.
         */
        private final RectF frame = new RectF();
        private final Paint maskPaint = new Paint();
        private final Paint borderPaint = new Paint();
        private final ScaleGestureDetector scaleDetector;
        /**
         * The last pointer position, used to turn each move event into a translation delta.
         */
        private float lastX;
        private float lastY;

        ClipView(Context context, Bitmap bitmap, int outWidth, int outHeight) {
            super(context);
            this.bitmap = bitmap;
            // Clamped to at least 1, so the aspect-ratio arithmetic never divides by zero.
            this.outWidth = Math.max(outWidth, 1);
            this.outHeight = Math.max(outHeight, 1);
            // Black at alpha 0x99, which dims everything outside the frame.
            maskPaint.setColor(0x99000000);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(2);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float s = detector.getScaleFactor();
                    // Scaling about the focus point keeps the spot between the fingers in place.
                    matrix.postScale(s, s, detector.getFocusX(), detector.getFocusY());
                    invalidate();
                    return true;
                }
            });
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // 裁剪框宽度占90%，高度按输出宽高比，图片缩放到刚好盖住裁剪框
            float fw = w * 0.9f;
            // For example, a 1080 by 1920 view with a 16:9 target gives fw 972 and fh 546.75. That
            // is under the 80% cap of 1536, so no clamp applies.
            float fh = fw * outHeight / outWidth;
            if (fh > h * 0.8f) {
                fh = h * 0.8f;
                fw = fh * outWidth / outHeight;
            }
            frame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
            // The larger ratio makes the image cover the frame in both directions. A 2000 by 1000
            // bitmap gets max(0.486, 0.547) = 0.547, so it fills the height and overflows the
            // width.
            float scale = Math.max(fw / bitmap.getWidth(), fh / bitmap.getHeight());
            matrix.setScale(scale, scale);
            // Centres the scaled image on the frame. This runs on every size change and discards
            // any earlier drag or zoom.
            matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2, frame.centerY() - bitmap.getHeight() * scale / 2);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every event goes to the scale detector first so it can track pinches.
            scaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Dragging is skipped during a pinch or while two fingers are down, so zooming
                    // does not also pan the image.
                    if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                        matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                        invalidate();
                    }
                    // The position is always updated, so the next delta starts from here even
                    // after a skipped move.
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // When one of two fingers lifts, dragging continues from the other finger
                    // instead of jumping to where the lifted one was.
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(remaining);
                    lastY = event.getY(remaining);
                    break;
                default:
                    break;
            }
            // Consuming every event keeps the rest of the gesture coming to this view.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, matrix, null);
            Path mask = new Path();
            mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            // The inner rectangle winds the other way, so under the default nonzero fill rule the
            // frame is a hole and only the outside is dimmed.
            mask.addRect(frame, Path.Direction.CCW);
            canvas.drawPath(mask, maskPaint);
            canvas.drawRect(frame, borderPaint);
        }

        /** 裁剪框内的图像，缩放为输出尺寸 */
        Bitmap clip() {
            Bitmap out = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            // Works on a copy, so the on-screen transform stays unchanged.
            Matrix m = new Matrix(matrix);
            m.postTranslate(-frame.left, -frame.top);
            // Moves the frame's top-left corner to the origin, then scales the frame to the output
            // size. A 972-wide frame with a 1600-pixel output width scales by about 1.65.
            m.postScale(outWidth / frame.width(), outHeight / frame.height());
            // Any part of the frame the image does not cover comes out black.
            canvas.drawColor(Color.BLACK);
            // Bitmap filtering smooths the resampling.
            canvas.drawBitmap(bitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG));
            return out;
        }
    }
}
