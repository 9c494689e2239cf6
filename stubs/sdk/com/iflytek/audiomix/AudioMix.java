package com.iflytek.audiomix;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Stand-in for the native mixing library: mixes two raw 16-bit little-endian PCM files of the
 * same format. Positions and lengths are given in bytes. Returns 0 on success, -1 when an input
 * cannot be read.
 */
public class AudioMix {

    /**
     * Mixes fg over a looping bg; the output is as long as fg. The whole output fades in over
     * fadeBegin bytes and out over the last fadeEnd bytes.
     */
    public static int mixAudio(String fgPath, String bgPath, String outPath, float fgRatio, float bgRatio,
                               long fadeBegin, long fadeEnd) throws IOException {
        short[] fg = read(fgPath);
        short[] bg = read(bgPath);
        if (fg == null || bg == null) {
            return -1;
        }
        short[] out = new short[fg.length];
        for (int i = 0; i < out.length; i++) {
            float v = fg[i] * fgRatio + (bg.length > 0 ? bg[i % bg.length] * bgRatio : 0);
            out[i] = clip(v * fade(i, out.length, fadeBegin / 2, fadeEnd / 2));
        }
        write(outPath, out);
        return 0;
    }

    /**
     * Output: beginBlank of background alone, then fg played times times with interval between
     * repeats, then endBlank of background alone. With endBlank below 0 the output instead runs
     * on until the looping background reaches its end. The background starts at bgBegin and
     * loops; under fg it plays at dampedBgRatio, elsewhere at bgRatio. The whole output fades in
     * over fadeBegin and out over fadeEnd.
     */
    public static int mix2AudioSimple(String fgPath, String bgPath, String outPath, int times, long interval,
                                      long bgBegin, float fgRatio, float bgRatio, float dampedBgRatio,
                                      long fadeBegin, long fadeEnd, long beginBlank, long endBlank) throws IOException {
        short[] fg = read(fgPath);
        short[] bg = read(bgPath);
        if (fg == null || bg == null) {
            return -1;
        }
        times = Math.max(times, 1);
        int lead = (int) (Math.max(beginBlank, 0) / 2);
        int gap = (int) (Math.max(interval, 0) / 2);
        int bgStart = bg.length > 0 ? (int) ((bgBegin / 2) % bg.length) : 0;
        int content = lead + times * fg.length + (times - 1) * gap;
        int length;
        if (endBlank >= 0) {
            length = content + (int) (endBlank / 2);
        } else if (bg.length > 0) {
            // 背景音从bgStart起循环，到刚好播完一遍为止
            int played = content + bgStart;
            length = (played + bg.length - 1) / bg.length * bg.length - bgStart;
        } else {
            length = content;
        }
        short[] out = new short[length];
        for (int i = 0; i < length; i++) {
            int f = i - lead;
            float fgValue = 0;
            boolean underFg = false;
            if (f >= 0 && i < content) {
                int period = fg.length + gap;
                int inPeriod = f % period;
                if (inPeriod < fg.length) {
                    fgValue = fg[inPeriod];
                    underFg = true;
                }
            }
            float bgValue = bg.length > 0 ? bg[(bgStart + i) % bg.length] : 0;
            float v = fgValue * fgRatio + bgValue * (underFg ? dampedBgRatio : bgRatio);
            out[i] = clip(v * fade(i, length, fadeBegin / 2, fadeEnd / 2));
        }
        write(outPath, out);
        return 0;
    }

    private static float fade(int i, int length, long in, long out) {
        float g = 1f;
        if (in > 0 && i < in) {
            g = (float) i / in;
        }
        if (out > 0 && length - i <= out) {
            g = Math.min(g, (float) (length - 1 - i) / out);
        }
        return g;
    }

    private static short clip(float v) {
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(v)));
    }

    private static short[] read(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            byte[] data = new byte[(int) in.length()];
            in.readFully(data);
            short[] samples = new short[data.length / 2];
            for (int i = 0; i < samples.length; i++) {
                samples[i] = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
            }
            return samples;
        } finally {
            in.close();
        }
    }

    private static void write(String path, short[] samples) throws IOException {
        OutputStream out = new BufferedOutputStream(new FileOutputStream(path));
        try {
            for (short s : samples) {
                out.write(s);
                out.write(s >> 8);
            }
        } finally {
            out.close();
        }
    }
}
