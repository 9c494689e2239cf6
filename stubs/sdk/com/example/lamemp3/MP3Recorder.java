package com.example.lamemp3;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

/**
 * Stand-in for the LAME JNI encoder: hands the PCM on to the jump3r MP3 encoder
 * (a Java port of LAME). One encoder at a time, as with the native library.
 */
public class MP3Recorder {
    private static LameEncoder encoder;
    private static int channels;

    /**
     * @param inSampleRate  input PCM sample rate
     * @param outChannels   channels of the MP3 (1 = mono)
     * @param outSampleRate MP3 sample rate (the input rate is kept)
     * @param outBitrate    kbit/s
     * @param quality       0 (best) .. 9 (fastest)
     */
    public static void init(int inSampleRate, int outChannels, int outSampleRate, int outBitrate, int quality) {
        channels = outChannels;
        AudioFormat format = new AudioFormat(inSampleRate, 16, outChannels, true, false);
        encoder = new LameEncoder(format, outBitrate, outChannels == 1 ? LameEncoder.CHANNEL_MODE_MONO
                : LameEncoder.CHANNEL_MODE_JOINT_STEREO, quality, false);
    }

    /**
     * Encodes samples PCM samples (the right channel is used only for stereo).
     *
     * @return number of MP3 bytes written to mp3buf (at most 1.25 * samples + 7200), or -1 on error
     */
    public static int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        if (encoder == null) {
            return -1;
        }
        byte[] pcm = new byte[samples * 2 * channels];
        int p = 0;
        for (int i = 0; i < samples; i++) {
            p = put(pcm, p, left[i]);
            if (channels == 2) {
                p = put(pcm, p, right[i]);
            }
        }
        try {
            return encoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
        } catch (ArrayIndexOutOfBoundsException e) {
            return -1;
        }
    }

    /** Writes the last frames (mp3buf needs at least 7200 bytes). */
    public static int flush(byte[] mp3buf) {
        return encoder == null ? -1 : encoder.encodeFinish(mp3buf);
    }

    public static void close() {
        if (encoder != null) {
            encoder.close();
            encoder = null;
        }
    }

    private static int put(byte[] b, int p, short s) {
        b[p] = (byte) s;
        b[p + 1] = (byte) (s >> 8);
        return p + 2;
    }
}
