/*
 * Turns a raw mono PCM file into a WAV file. header builds a fixed 44-byte RIFF header, and putInt
 * stores each 32-bit field little-endian. pcmToWav writes that header and then copies the PCM
 * bytes unchanged. Errors are printed and give false, and both streams are closed either way.
 */
package com.iflytek.common.audio;

import com.iflytek.common.util.FileUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 单声道PCM加上WAV文件头
 */
public class WavConverter {

    public static boolean pcmToWav(String pcmPath, String wavPath, int sampleRate, int bitsPerSample) {
        FileInputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(pcmPath);
            out = new FileOutputStream(wavPath);
            // The size must be known before copying, because the header holds it and is written
            // first.
            long dataLen = in.getChannel().size();
            // For example, 16000 Hz at 16 bits gives 16000 * 16 / 8 = 32000 bytes per second for
            // one channel.
            int byteRate = sampleRate * bitsPerSample / 8;
            out.write(header(dataLen, sampleRate, bitsPerSample, byteRate));
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            FileUtil.close(in);
            FileUtil.close(out);
        }
    }

    public static byte[] header(long dataLen, int sampleRate, int bits, int byteRate) {
        byte[] h = new byte[44];
        System.arraycopy("RIFF".getBytes(), 0, h, 0, 4);
        // The RIFF size counts everything after the first 8 bytes: the other 36 header bytes plus
        // the data.
        putInt(h, 4, (int) (dataLen + 36));
        System.arraycopy("WAVEfmt ".getBytes(), 0, h, 8, 8);
        putInt(h, 16, 16);
        h[20] = 1; // PCM
        h[22] = 1; // 单声道
        putInt(h, 24, sampleRate);
        putInt(h, 28, byteRate);
        h[32] = (byte) (bits / 8);
        h[34] = (byte) bits;
        System.arraycopy("data".getBytes(), 0, h, 36, 4);
        putInt(h, 40, (int) dataLen);
        return h;
    }

    private static void putInt(byte[] b, int off, int v) {
        // The least significant byte comes first, so 16 is stored as 10 00 00 00 in hex.
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }
}
