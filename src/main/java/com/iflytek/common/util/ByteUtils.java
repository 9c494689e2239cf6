/*
 * Packs little-endian byte pairs into 16-bit samples; an odd trailing byte is ignored.
 */
package com.iflytek.common.util;

/**
 * 字节与16位PCM采样的转换
 */
public class ByteUtils {

    /**
     * 小端16位PCM字节转为采样，len为有效字节数
     */
    public static short[] toShorts(byte[] buf, int len) {
        short[] samples = new short[len / 2];
        for (int i = 0; i < samples.length; i++) {
            // The low byte is masked so its sign is not extended, while the high byte keeps its
            // sign. So 0x34, 0x12 gives 0x1234, and 0x00, 0xFF gives -256.
            samples[i] = (short) ((buf[2 * i] & 0xff) | (buf[2 * i + 1] << 8));
        }
        return samples;
    }
}
