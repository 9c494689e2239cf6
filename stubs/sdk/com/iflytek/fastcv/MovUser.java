// Stand-in for the maker's native frame maker (com.iflytek.fastcv.MovUser, a JNI library that
// can't be had). A plain renderer: each frame shows the template's pictures one after another
// (scaled to fit on black) with its texts one after another along the bottom, and the watermark
// picture in a corner when asked; no effects. VideoFrameMake hands frames to the app's MediaCodec
// encoder as YUV 4:2:0; MakeVideo (the fallback) writes them itself as a Motion-JPEG AVI file.
package com.iflytek.fastcv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class MovUser {
    private static final int FPS = 25;
    private static final Map<Long, Maker> makers = new HashMap<Long, Maker>();
    private static long nextHandle = 1;

    private static class Maker {
        String[] images;
        String[] texts;
        Bitmap[] decoded;
        Bitmap watermark;
        int width;
        int height;
        int frameCount;
    }

    /** @return a handle for the frame calls, 0 when there is nothing to render. */
    public static synchronized long VideoMakeInit(String theme, String[] images, String[] texts, int width, int height,
                                                  int durationMs, String watermarkPath, boolean watermark, float ratio) {
        Maker maker = newMaker(images, texts, width, height, durationMs, watermarkPath, watermark);
        if (maker == null) {
            return 0;
        }
        long handle = nextHandle++;
        makers.put(handle, maker);
        return handle;
    }

    public static synchronized int GetVideoFrameCount(long handle) {
        Maker maker = makers.get(handle);
        return maker == null ? 0 : maker.frameCount;
    }

    /** Frame index as YUV 4:2:0: planar (I420) or, with planar false, semi-planar (NV12). */
    public static byte[] VideoFrameMake(long handle, boolean planar, int index) {
        Maker maker;
        synchronized (MovUser.class) {
            maker = makers.get(handle);
        }
        if (maker == null || index < 0 || index >= maker.frameCount) {
            return null;
        }
        Bitmap frame = render(maker, index);
        byte[] yuv = toYuv420(frame, planar);
        frame.recycle();
        return yuv;
    }

    public static synchronized void VideoMakeUninit(long handle) {
        Maker maker = makers.remove(handle);
        if (maker != null) {
            for (Bitmap b : maker.decoded) {
                if (b != null) {
                    b.recycle();
                }
            }
        }
    }

    /**
     * Renders the whole video into outputDir + videoName as a Motion-JPEG AVI, at the template's
     * size (output_width/output_height of its config file, 1280x720 when absent) times scale.
     * @return 0 on success, -1 on failure.
     */
    public static int MakeVideo(String theme, String[] images, String[] texts, int durationMs, String outputDir,
                                String videoName, String errMsg, String configPath, String watermarkPath,
                                boolean watermark, float scale) {
        int[] size = templateSize(configPath);
        int width = Math.max(2, Math.round(size[0] * scale) & ~1);
        int height = Math.max(2, Math.round(size[1] * scale) & ~1);
        Maker maker = newMaker(images, texts, width, height, durationMs, watermarkPath, watermark);
        if (maker == null) {
            return -1;
        }
        new File(outputDir).mkdirs();
        RandomAccessFile out = null;
        try {
            out = new RandomAccessFile(new File(outputDir, videoName), "rw");
            out.setLength(0);
            writeAvi(out, maker);
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static Maker newMaker(String[] images, String[] texts, int width, int height, int durationMs,
                                  String watermarkPath, boolean watermark) {
        int frameCount = (int) ((long) durationMs * FPS / 1000);
        if (width <= 0 || height <= 0 || frameCount <= 0) {
            return null;
        }
        Maker maker = new Maker();
        maker.images = images != null ? images : new String[0];
        maker.texts = texts != null ? texts : new String[0];
        maker.decoded = new Bitmap[maker.images.length];
        maker.width = width;
        maker.height = height;
        maker.frameCount = frameCount;
        if (watermark && watermarkPath != null) {
            maker.watermark = BitmapFactory.decodeFile(watermarkPath);
        }
        return maker;
    }

    private static int[] templateSize(String configPath) {
        int[] size = {1280, 720};
        if (configPath != null && new File(configPath).isFile()) {
            try {
                FileInputStream in = new FileInputStream(configPath);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                JSONObject config = new JSONObject(bytes.toString("UTF-8"));
                if (config.optInt("output_width") > 0 && config.optInt("output_height") > 0) {
                    size[0] = config.optInt("output_width");
                    size[1] = config.optInt("output_height");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    private static Bitmap render(Maker maker, int index) {
        Bitmap frame = Bitmap.createBitmap(maker.width, maker.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (maker.images.length > 0) {
            int i = index * maker.images.length / maker.frameCount;
            if (maker.decoded[i] == null && maker.images[i] != null) {
                maker.decoded[i] = BitmapFactory.decodeFile(maker.images[i]);
            }
            Bitmap image = maker.decoded[i];
            if (image != null && image.getWidth() > 0 && image.getHeight() > 0) {
                float s = Math.min((float) maker.width / image.getWidth(), (float) maker.height / image.getHeight());
                int w = Math.round(image.getWidth() * s);
                int h = Math.round(image.getHeight() * s);
                int left = (maker.width - w) / 2;
                int top = (maker.height - h) / 2;
                canvas.drawBitmap(image, null, new Rect(left, top, left + w, top + h), paint);
            }
        }
        if (maker.texts.length > 0) {
            String text = maker.texts[index * maker.texts.length / maker.frameCount];
            if (text != null) {
                text = text.replaceFirst("^\\[[^\\]]*\\]", "");
                paint.setColor(Color.WHITE);
                paint.setTextSize(maker.height / 12f);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, maker.width / 2f, maker.height - maker.height / 10f, paint);
            }
        }
        if (maker.watermark != null && maker.watermark.getWidth() > 0) {
            int w = maker.width / 6;
            int h = w * maker.watermark.getHeight() / maker.watermark.getWidth();
            int margin = maker.width / 40;
            canvas.drawBitmap(maker.watermark, null,
                    new Rect(maker.width - margin - w, margin, maker.width - margin, margin + h), paint);
        }
        return frame;
    }

    /** BT.601 studio-range YUV 4:2:0 of an ARGB frame. */
    private static byte[] toYuv420(Bitmap frame, boolean planar) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        int frameSize = width * height;
        int chromaWidth = (width + 1) / 2;
        int chromaSize = chromaWidth * ((height + 1) / 2);
        byte[] yuv = new byte[frameSize + 2 * chromaSize];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int c = argb[j * width + i];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                yuv[j * width + i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((j & 1) == 0 && (i & 1) == 0) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    int k = (j / 2) * chromaWidth + i / 2;
                    if (planar) {
                        yuv[frameSize + k] = (byte) u;
                        yuv[frameSize + chromaSize + k] = (byte) v;
                    } else {
                        yuv[frameSize + 2 * k] = (byte) u;
                        yuv[frameSize + 2 * k + 1] = (byte) v;
                    }
                }
            }
        }
        return yuv;
    }

    private static void writeAvi(RandomAccessFile out, Maker maker) throws IOException {
        int[] sizes = new int[maker.frameCount];
        out.write("RIFF".getBytes());
        writeInt(out, 0); // patched: RIFF size
        out.write("AVI ".getBytes());

        out.write("LIST".getBytes());
        writeInt(out, 4 + 8 + 56 + 8 + 4 + 8 + 56 + 8 + 40);
        out.write("hdrl".getBytes());
        out.write("avih".getBytes());
        writeInt(out, 56);
        writeInt(out, 1000000 / FPS);
        writeInt(out, 0);
        writeInt(out, 0);
        writeInt(out, 0x10); // AVIF_HASINDEX
        writeInt(out, maker.frameCount);
        writeInt(out, 0);
        writeInt(out, 1);
        writeInt(out, maker.width * maker.height * 3);
        writeInt(out, maker.width);
        writeInt(out, maker.height);
        for (int i = 0; i < 4; i++) {
            writeInt(out, 0);
        }
        out.write("LIST".getBytes());
        writeInt(out, 4 + 8 + 56 + 8 + 40);
        out.write("strl".getBytes());
        out.write("strh".getBytes());
        writeInt(out, 56);
        out.write("vids".getBytes());
        out.write("MJPG".getBytes());
        writeInt(out, 0);
        writeInt(out, 0); // priority, language
        writeInt(out, 0);
        writeInt(out, 1); // scale
        writeInt(out, FPS); // rate
        writeInt(out, 0);
        writeInt(out, maker.frameCount);
        writeInt(out, maker.width * maker.height * 3);
        writeInt(out, -1);
        writeInt(out, 0);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, maker.width);
        writeShort(out, maker.height);
        out.write("strf".getBytes());
        writeInt(out, 40);
        writeInt(out, 40);
        writeInt(out, maker.width);
        writeInt(out, maker.height);
        writeShort(out, 1);
        writeShort(out, 24);
        out.write("MJPG".getBytes());
        writeInt(out, maker.width * maker.height * 3);
        for (int i = 0; i < 4; i++) {
            writeInt(out, 0);
        }

        long moviStart = out.getFilePointer();
        out.write("LIST".getBytes());
        writeInt(out, 0); // patched: movi size
        out.write("movi".getBytes());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        for (int i = 0; i < maker.frameCount; i++) {
            Bitmap frame = render(maker, i);
            jpeg.reset();
            frame.compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
            frame.recycle();
            sizes[i] = jpeg.size();
            out.write("00dc".getBytes());
            writeInt(out, sizes[i]);
            out.write(jpeg.toByteArray());
            if ((sizes[i] & 1) == 1) {
                out.write(0);
            }
        }
        long moviEnd = out.getFilePointer();

        out.write("idx1".getBytes());
        writeInt(out, 16 * maker.frameCount);
        int offset = 4;
        for (int i = 0; i < maker.frameCount; i++) {
            out.write("00dc".getBytes());
            writeInt(out, 0x10); // AVIIF_KEYFRAME
            writeInt(out, offset);
            writeInt(out, sizes[i]);
            offset += 8 + sizes[i] + (sizes[i] & 1);
        }
        long end = out.getFilePointer();
        out.seek(4);
        writeInt(out, (int) (end - 8));
        out.seek(moviStart + 4);
        writeInt(out, (int) (moviEnd - moviStart - 8));
    }

    private static void writeInt(RandomAccessFile out, int v) throws IOException {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
        out.write((v >> 16) & 0xff);
        out.write((v >> 24) & 0xff);
    }

    private static void writeShort(RandomAccessFile out, int v) throws IOException {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }
}
