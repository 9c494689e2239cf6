/*
 * Reads a whole audio file into memory and reduces it to one loudness value per frame for
 * WaveformView. create uses the WAV parser for ext "wav" and the MP3 parser for anything else.
 * Both parsers set sampleRate and samplesPerFrame and append values through addFrame; create then
 * trims the array to numFrames. Progress callbacks fire on the calling thread whenever the whole
 * percentage changes.
 */
package com.iflytek.controlview.wave;

import com.iflytek.common.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * 音频文件的波形数据：按帧给出音量(0~255)，供WaveformView绘制。
 * mp3取每帧边信息中的global_gain，wav按每1024个采样的峰值计算。
 */
public class PlayProgress {
    /**
     * Layer III bitrates in kbit/s: row 0 is MPEG1, row 1 is MPEG2 and 2.5, and columns follow the
     * header's 4-bit bitrate index; indexes 0 and 15 are rejected before lookup.
     */
    private static final int[][] BITRATES = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    /**
     * Rows are MPEG1, MPEG2 and MPEG2.5, and columns follow the header's 2-bit rate index; index 3
     * is rejected before lookup.
     */
    private static final int[][] SAMPLE_RATES = {
            {44100, 48000, 32000}, {22050, 24000, 16000}, {11025, 12000, 8000}};
    private static final int WAV_FRAME_SAMPLES = 1024;

    private int size;
    private int sampleRate;
    private int samplesPerFrame;
    private int numFrames;
    /**
     * Starts at 64 entries and doubles in addFrame; only the first numFrames entries hold data
     * until create trims the array.
     */
    private int[] frameGains = new int[64];

    /** 解析进度回调 */
    public interface ProgressListener {
        void onProgress(int percent);
    }

    /**
     * @param ext 文件格式，"mp3"或"wav"
     */
    public static PlayProgress create(String path, ProgressListener listener, String ext) throws IOException {
        byte[] data = readAll(path);
        PlayProgress progress = new PlayProgress();
        progress.size = data.length;
        if ("wav".equalsIgnoreCase(ext)) {
            progress.parseWav(data, listener);
        } else {
            progress.parseMp3(data, listener);
        }
        progress.frameGains = Arrays.copyOf(progress.frameGains, progress.numFrames);
        return progress;
    }

    /** 文件字节数 */
    public int getSize() {
        return size;
    }

    /** 每帧的采样数 */
    public float getFrameDuration() {
        return samplesPerFrame;
    }

    public float getSampleRate() {
        return sampleRate;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    private void addFrame(int gain) {
        if (numFrames == frameGains.length) {
            frameGains = Arrays.copyOf(frameGains, numFrames * 2);
        }
        frameGains[numFrames++] = gain;
    }

    private void parseMp3(byte[] d, ProgressListener listener) {
        int pos = 0;
        if (d.length > 10 && d[0] == 'I' && d[1] == 'D' && d[2] == '3') {
            // An ID3v2 tag stores its size as four 7-bit bytes after a 10-byte header, e.g. size
            // bytes 00 00 02 01 give 257, so audio starts at 267.
            pos = 10 + ((d[6] & 0x7f) << 21 | (d[7] & 0x7f) << 14 | (d[8] & 0x7f) << 7 | (d[9] & 0x7f));
        }
        int lastPercent = -1;
        while (pos + 4 <= d.length) {
            int b1 = d[pos + 1] & 0xff;
            int version = (b1 >> 3) & 3; // 3: MPEG1, 2: MPEG2, 0: MPEG2.5
            int layer = (b1 >> 1) & 3;   // 1: Layer III
            int bitrateIndex = (d[pos + 2] & 0xff) >> 4;
            int rateIndex = (d[pos + 2] >> 2) & 3;
            // Requires the 11 sync bits and rejects a reserved version, a layer other than III, a
            // free or invalid bitrate, and a reserved rate, advancing one byte to resync.
            if ((d[pos] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || version == 1 || layer != 1
                    || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                pos++;
                continue;
            }
            boolean mpeg1 = version == 3;
            int rate = SAMPLE_RATES[mpeg1 ? 0 : version == 2 ? 1 : 2][rateIndex];
            int bitrate = BITRATES[mpeg1 ? 0 : 1][bitrateIndex];
            int padding = (d[pos + 2] >> 1) & 1;
            // Frame bytes equal 144 (MPEG1) or 72 times the bitrate in bit/s, divided by the
            // sample rate, plus padding. E.g. 128 kbit/s at 44100 Hz gives 417, or 418 with
            // padding.
            int frameLen = (mpeg1 ? 144000 : 72000) * bitrate / rate + padding;
            // A frame cut off by the end of the file stops parsing.
            if (pos + frameLen > d.length) {
                break;
            }
            sampleRate = rate;
            samplesPerFrame = mpeg1 ? 1152 : 576;
            // Channel mode 3 in the top two bits of byte 3 means single channel; a cleared
            // protection bit means a 2-byte CRC precedes the side information.
            boolean mono = ((d[pos + 3] & 0xff) >> 6) == 3;
            boolean crc = (b1 & 1) == 0;
            addFrame(mp3FrameGain(d, pos + 4 + (crc ? 2 : 0), mpeg1, mono));
            pos += frameLen;
            lastPercent = report(listener, pos, d.length, lastPercent);
        }
    }

    /** 边信息中各颗粒各声道global_gain的最大值 */
    private static int mp3FrameGain(byte[] d, int sideInfo, boolean mpeg1, boolean mono) {
        int channels = mono ? 1 : 2;
        // Skips main_data_begin (9 or 8 bits), the private bits and, for MPEG1, 4 scfsi bits per
        // channel; e.g. MPEG1 stereo skips 20 bits.
        int bit = sideInfo * 8 + (mpeg1 ? 9 + (mono ? 5 : 3) + 4 * channels : 8 + (mono ? 1 : 2));
        int granules = mpeg1 ? 2 : 1;
        int granuleBits = mpeg1 ? 59 : 63;
        int gain = 0;
        for (int g = 0; g < granules * channels; g++) {
            // global_gain sits 21 bits into each granule-channel block, after part2_3_length and
            // big_values; blocks are 59 bits in MPEG1 and 63 in MPEG2.
            gain = Math.max(gain, readBits(d, bit + 21, 8));
            bit += granuleBits;
        }
        return gain;
    }

    private static int readBits(byte[] d, int bit, int count) {
        int value = 0;
        for (int i = 0; i < count; i++, bit++) {
            int index = bit >> 3;
            // Reads the most significant bit first; bits past the array end read as 0.
            int b = index < d.length ? d[index] : 0;
            value = (value << 1) | ((b >> (7 - (bit & 7))) & 1);
        }
        return value;
    }

    private void parseWav(byte[] d, ProgressListener listener) throws IOException {
        // A buffer shorter than 12 bytes, or one without 'R' at offset 0 and 'W' at offset 8, is
        // rejected.
        if (d.length < 12 || d[0] != 'R' || d[8] != 'W') {
            throw new IOException("not a wav file");
        }
        int pos = 12;
        int channels = 1;
        int bits = 16;
        while (pos + 8 <= d.length) {
            String id = new String(d, pos, 4, "US-ASCII");
            int len = readLe(d, pos + 4, 4);
            pos += 8;
            if ("fmt ".equals(id)) {
                channels = readLe(d, pos + 2, 2);
                sampleRate = readLe(d, pos + 4, 4);
                bits = readLe(d, pos + 14, 2);
            } else if ("data".equals(id)) {
                int end = Math.min(d.length, pos + len);
                // E.g. stereo 16-bit gives 4096 bytes, so both channels share one peak per frame.
                int frameBytes = WAV_FRAME_SAMPLES * channels * bits / 8;
                samplesPerFrame = WAV_FRAME_SAMPLES;
                int lastPercent = -1;
                for (int start = pos; start < end; start += frameBytes) {
                    int peak = 0;
                    for (int i = start; i + 1 < Math.min(end, start + frameBytes); i += bits / 8) {
                        // 16-bit samples are signed little-endian; other widths are read as 8-bit
                        // unsigned, centred on 128 and shifted to the 16-bit range.
                        int sample = bits == 16 ? (short) readLe(d, i, 2) : (d[i] & 0xff) - 128 << 8;
                        peak = Math.max(peak, Math.abs(sample));
                    }
                    // E.g. a peak of 12800 becomes 100.
                    addFrame(peak >> 7);
                    lastPercent = report(listener, start, end, lastPercent);
                }
                // Parsing stops after the first data chunk; a file without one produces no frames.
                return;
            }
            // RIFF chunks are padded to an even length, so an odd len skips one extra byte.
            pos += len + (len & 1);
        }
    }

    private static int readLe(byte[] d, int pos, int count) {
        int value = 0;
        for (int i = count - 1; i >= 0; i--) {
            // E.g. bytes 44 AC 00 00 read as 44100.
            value = (value << 8) | (d[pos + i] & 0xff);
        }
        return value;
    }

    private static int report(ProgressListener listener, long done, long total, int lastPercent) {
        int percent = (int) (done * 100 / total);
        if (listener != null && percent != lastPercent) {
            listener.onProgress(percent);
        }
        return percent;
    }

    private static byte[] readAll(String path) throws IOException {
        InputStream in = new FileInputStream(new File(path));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            FileUtil.close(in);
        }
    }
}
