/*
 * Moves one synthesis job through a progress scale of 0 to 100. TtsSynthHelper first synthesizes
 * the parsed text. When the background music has an audio URL, the music file is then downloaded
 * if needed and converted to raw PCM with FFmpeg, and SynthListener.onFinished reports the result
 * id, the token and both paths. Synthesis fills 0 to startProgress, download fills startProgress
 * to 70, and conversion ticks once a second from 70 toward 99 before the final 100. Callbacks come
 * from the synthesizer, DownloadManager and a background runnable, and the volatile cancelled flag
 * stops each later step.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.Md5Util;
import com.iflytek.common.util.StringUtil;
import com.iflytek.common.system.AppPathManager;
import com.iflytek.common.util.NetworkUtil;
import com.iflytek.commonbizhelper.download.DownloadInfo;
import com.iflytek.commonbizhelper.download.DownloadListener;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.DownloadTask;
import com.iflytek.commonbizhelper.download.request.DownloadRequest;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.ffmpeg.FFMPEGCoder;
import com.iflytek.musicplayer.TtsSegment;

import java.io.File;
import java.util.ArrayList;

/**
 * 默认合成+下载+转码
 */
public class SynthTask implements DownloadListener, TtsSynthHelper.SynthCallback {

    /**
     * Static, so every task shares it; startSynthesis sets it to 50 or 100 and copies it into
     * startProgress.
     */
    public static int progressStart = 50;
    private Context context;
    private SynthInfo synthInfo;
    private BgMusic bgMusic;
    private SynthListener listener;
    private int elapsedSeconds;
    private DownloadRequest downloadTask;
    private TtsSynthHelper synthesizer;
    private volatile boolean cancelled;
    private int startProgress = progressStart;
    /**
     * True on the worker thread while FFmpeg runs; the worker clears it, and the tick handler
     * reads it, under the task's lock.
     */
    private volatile boolean converting;
    private String resultId;
    private String resultToken;
    private String sourcePath;
    private String outputPath;
    public static int progressEnd = 70;
    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that constructs the task. Each tick adds a second, reports 70 plus the seconds capped at 99,
     * and reposts itself while a conversion runs.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // The worker clears converting and removes ticks under this same lock, so a tick
                // either sees false or reposts before that removal, and no tick outlives the
                // conversion.
                synchronized (SynthTask.this) {
                    if (!converting) {
                        break;
                    }
                    if (listener != null) {
                        elapsedSeconds++;
                        int progress = progressEnd + elapsedSeconds;
                        // After 29 ticks this reaches 99 and stays there; 70 + 35 is still shown
                        // as 99.
                        listener.onProgress(progress < 99 ? progress : 99); //最高99%
                    }
                    sendEmptyMessageDelayed(0, 1000);
                }
                break;

            }
        }

    };

    public SynthTask(Context context, SynthInfo synthInfo, BgMusic bgMusic, SynthListener listener) {
        this.context = context;
        this.synthInfo = synthInfo;
        this.bgMusic = bgMusic;
        this.listener = listener;
    }

    /**
     * startProgress must be set before the synthesizer calls back, since all later progress is
     * scaled by it. Offline synthesis is used when the engine type is "local" or the caller asks
     * for it.
     */
    public void startSynthesis(boolean startOffline) {
        if (hasNoAudioUrl()) { //不需要下载和转码
            startProgress = progressStart = 100;
        }
        else {
            startProgress = progressStart = 50;
        }
        ArrayList<TtsSegment> ttsSegments = LyricParser.parseLyric(synthInfo.speaking_text);
        synthesizer = new TtsSynthHelper(context, synthInfo, ttsSegments, "local".equals(synthInfo.engineType) || startOffline, this);
        synthesizer.start();
    }

    @Override
    public void onComplete(String resultId, String resultToken) {
        this.resultId = resultId;
        this.resultToken = resultToken;
        if (listener != null) {
            listener.onProgress(startProgress);
        }
        // 开始下载
        prepareAudio();
    }

    @Override
    public void onError(int reason) {
        if (listener != null) {
            // Synthesizer reason 2 is passed on as listener reason 3, and every other reason as 2.
            listener.onError(reason == 2 ? 3 : 2);
        }
    }

    @Override
    public void onProgress(int progress) {
        if (listener != null) {
            // Scales synthesis progress into 0 to startProgress: 60 percent with music gives 50 *
            // 60 / 100 = 30.
            listener.onProgress((startProgress * progress) / 100);
        }
    }

    private void startDownload() {
        if (cancelled) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (listener != null) {
                listener.onError(3);
            }
        }
        else if (bgMusic != null && StringUtil.isNotBlank(bgMusic.audio_url)) {
            // Cancels any earlier request first, so only one download reports to this task.
            cancelDownload();
            downloadTask = new DownloadRequest(bgMusic.music_id, bgMusic.audio_url, bgMusic.getFileName(), bgMusic.getFileDir());
            DownloadManager.getInstance().start(context, downloadTask, this, null);
        }
    }

    private void cancelDownload() {
        if (downloadTask != null) {
            DownloadManager.getInstance().cancel(downloadTask); //取消下载
            downloadTask = null;
        }
    }

    private void prepareAudio() {
        if (cancelled) {
            return;
        }
        if (!hasNoAudioUrl()) { //有背景音乐的情况下才要做下载和转码
            sourcePath = bgMusic.getFilePath();
            outputPath = AppPathManager.getInstance().getBgMusicDir() + Md5Util.md5(sourcePath); // 转码输出路径
            // Skips straight to the finish only when both the downloaded file and its converted
            // output exist; the output is named by the MD5 of the source path.
            if (FileUtil.exists(outputPath) && FileUtil.exists(sourcePath)) { //之前已经转码输出
                if (listener != null) {
                    listener.onProgress(100);
                    listener.onFinished(resultId, resultToken, sourcePath, outputPath);
                }
            }
            else {
                File file = new File(sourcePath);
                // A file of 5120 bytes or less counts as incomplete; it is deleted and downloaded
                // again.
                if (file.exists() && file.length() > 5 * 1024) { //已下载文件
                    convertInBackground();
                }
                else { //未下载文件
                    if (file.exists()) {
                        file.delete();
                    }
                    startDownload();
                }
            }
        }
        else { //不需要转码
            if (listener != null) {
                listener.onProgress(100);
                // sourcePath and outputPath are passed as they stand, null unless set by an
                // earlier call.
                listener.onFinished(resultId, resultToken, sourcePath, outputPath);
            }
        }
    }

    private boolean hasNoAudioUrl() {
        return bgMusic == null || StringUtil.isBlank(bgMusic.audio_url);
    }

    private void convertInBackground() {
        if (cancelled) {
            return;
        }
        if (listener != null) {
            listener.onProgress(progressEnd);
        }
        CacheManager.executeTask(new Runnable() { //转换成pcm格式
            @Override
            public void run() {
                converting = true;
                progressHandler.sendEmptyMessage(0);
                convertToPcm(sourcePath, outputPath, "16k", 1);
                synchronized (SynthTask.this) {
                    converting = false;
                    progressHandler.removeMessages(0);
                }
                // A cancel during conversion suppresses the finish report, even though FFmpeg has
                // already run to the end.
                if (listener != null && !cancelled) {
                    listener.onProgress(100);
                    listener.onFinished(resultId, resultToken, sourcePath, outputPath);
                }
            }
        });
    }

    public static void convertToPcm(String filePath, String toFile, String sampleRate, int channel) {
        // With "16k" and 1, this writes 16 kHz mono raw signed 16-bit little-endian PCM, and -y
        // overwrites the output. Paths must not contain spaces, because the command is split on
        // spaces into arguments.
        String cmd = "ffmpeg -y -i " +  filePath + " -ar " + sampleRate + " -ac " + channel + " -acodec pcm_s16le -f s16le " + toFile;
        String[] cmds = cmd.split(" ");
        FFMPEGCoder.ffmpegcore(cmds.length, cmds);
    }

    @Override
    public void onStart(DownloadTask task, DownloadInfo info) {

    }

    @Override
    public void onProgress(DownloadTask task, long curSize, long totalSize, DownloadInfo info) {
        // Maps download progress into startProgress to progressEnd: 3 MB of 6 MB gives 50, then 50
        // + 50 * (70 - 50) / 100 = 60.
        int progress = (int)((curSize * 1.0f/ totalSize) * 100);
        if (listener != null) {
            listener.onProgress(startProgress + (progress * (progressEnd - startProgress)) / 100);
        }
    }

    @Override
    public void onComplete(DownloadTask task, DownloadInfo info) {
        // The path comes from the stored request, not the task argument; a null request or blank
        // path reports reason 1.
        String path = downloadTask != null ? downloadTask.getFilePath() : null;
        if (!StringUtil.isNotBlank(path)) {
            if (listener != null) {
                listener.onError(1);
            }
        }
        else {
            File file = new File(path);
            if (file.exists() && file.length() > 5 * 1024) { //下载完毕
                convertInBackground();
            }
            else {
                if (listener != null) {
                    listener.onError(1);
                }
            }
        }
    }

    @Override
    public void onError(DownloadTask task, int errorCode, DownloadInfo info) {
        if (listener != null) {
            // Every download error is reported as reason 1, whatever errorCode is.
            listener.onError(1);
        }
    }

    /**
     * The cancelled flag stops later download and conversion steps. A conversion already running
     * is not interrupted, but its progress ticks are removed and its end is not reported.
     */
    public void cancel() { //取消下载和合成
        cancelled = true;
        if (synthesizer != null) {
            synthesizer.cancel();
            synthesizer = null;
        }
        cancelDownload();
        progressHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 合成监听
     */
    public interface SynthListener {

        public void onProgress(int progress);

        /**
         * 失败
         */
        public void onError(int reason);

        public void onFinished(String resultId, String resultToken, String srcFile, String audioFile);
    }

}
