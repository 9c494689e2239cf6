/*
 * Encodes a raw 16-bit PCM file to MP3 on the calling thread. It opens the native encoder, reads
 * the input in small chunks, encodes each chunk, writes the encoded bytes and reports progress,
 * then flushes the encoder. Cancellation is checked between steps, and a cancelled run fires no
 * callback. The finally block closes the encoder and both streams on every path.
 */
package com.iflytek.audio;

import com.example.lamemp3.MP3Recorder;
import com.iflytek.common.util.ByteUtils;
import com.iflytek.common.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * mp3音频转换线程
 *
 */
public class Mp3EncodeTask extends AudioTask {
    private int sampleRate;
    private int channels;
    private int bitRate;

    /**
     * 构造方法
     *
     * @param inputPath
     *            输入原始音频路径
     * @param outputPath
     *            mp3完整输出路径
     * @param sampleRate
     *            采样率
     * @param channels
     *            声道
     * @param bitRate
     *            输出音频比特率
     * @param listener
     *            音频转换异步处理监听
     */
    public Mp3EncodeTask(String inputPath, String outputPath, int sampleRate,
                         int channels, int bitRate, final AudioTask.AudioTaskListener listener) {
        super(inputPath, outputPath, listener);
        type = 8; // 转码至mp3
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitRate = bitRate;
    }

    @Override
    public void run() {

        byte[] mp3buffer;
        int endCode = 0;
        FileInputStream fin = null;
        FileOutputStream fou = null;
        try {
            // Must come before encode and flush; the close in finally pairs with it even when init
            // or a later step throws.
            MP3Recorder.init(channels, sampleRate, channels, bitRate, 4);
            if (this.cancelled) {
                return;
            }
            fin = new FileInputStream(inputPath);
            // Any earlier output file is removed before a new stream is opened on the same path.
            FileUtils.deleteFile(outputPath);
            fou = new FileOutputStream(outputPath);
            if (this.cancelled) {
                return;
            }
            // With one channel the read buffer is 10 bytes, and the MP3 buffer is 7200 + 10*2*1.25
            // = 7225 bytes.
            byte[] buffer = new byte[channels * 2 * 1 * 5];
            mp3buffer = new byte[(int) (7200 + buffer.length * 2 * 1.25)];
            long totalLen = new File(inputPath).length();
            long currentLen = 0;
            int len = FileUtils.readBytes(fin, buffer);
            // Thread.interrupted also clears the thread's interrupt flag. An empty input reads no
            // bytes, so the loop and its division by totalLen never run.
            while (len > 0 && !this.cancelled && !Thread.interrupted()) {
                currentLen += len;
                short[] finalDate = ByteUtils.toShorts(buffer, len);
                if (this.cancelled) {
                    break;
                }
                // The same samples are passed for both channel arguments; a negative return ends
                // the loop and skips the flush.
                endCode = MP3Recorder.encode(finalDate, finalDate,
                        finalDate.length, mp3buffer);
                if (endCode < 0) {
                    break;
                }
                if (this.cancelled) {
                    break;
                }
                if (this.listener != null) {
                    // Progress is the percent of file bytes read so far, e.g. 2500 of 10000 bytes
                    // gives 25.
                    listener.onProgress((int) (currentLen * 100 / totalLen),
                            100, type);
                }
                FileUtils.writeBytes(fou, mp3buffer, endCode);
                if (this.cancelled) {
                    break;
                }
                len = FileUtils.readBytes(fin, buffer);
            }
            if (endCode >= 0) {
                endCode = MP3Recorder.flush(mp3buffer);
            }
            if (this.cancelled) {
                return;
            }
            FileUtils.writeBytes(fou, mp3buffer, endCode);
            if (fin != null) {
                fin.close();
            }
            if (fou != null) {
                fou.close();
            }

            notifySuccess();
        } catch (IOException e) {
            // Returns -3 only for an IOException with the no-space message; other failures return
            // -1.
            if("No space left on device".equalsIgnoreCase(e.getMessage())){
                notifyError(-3);//存储空间不足
            }else{
                notifyError(-1);
            }
        } catch (Exception e) {
            notifyError(-1);
        } finally {
            MP3Recorder.close();
            FileUtil.close(fin);
            FileUtil.close(fou);
        }
    }

}
