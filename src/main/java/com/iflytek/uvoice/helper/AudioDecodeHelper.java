/*
 * Decodes an audio file to PCM by delegating to SynthTask.convertToPcm.
 */
package com.iflytek.uvoice.helper;

/**
 * 音频解码
 */
public class AudioDecodeHelper {

    /** 把音频文件解码为16k单声道16bit PCM */
    public static void decodeToPcm(String srcPath, String pcmPath) {
        // The "16k" and 1 arguments request 16 kHz audio with one channel.
        SynthTask.convertToPcm(srcPath, pcmPath, "16k", 1);
    }
}
