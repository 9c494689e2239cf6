/*
 * Produces a PCM file for one synthesis request and reuses cached files where it can. start
 * derives three paths from the text, speaker and rate: a WAV cache base, a .tmp for raw audio and
 * the .pcm result. A cached .pcm completes at once. Otherwise a cloud preference downloads
 * straight to the .pcm, an existing WAV is only converted, and failing both, SynthPlayer streams
 * audio into the .tmp, which onFinished wraps as the WAV before conversion. SynthCallback receives
 * error 2 for no network or engine code 20, and 1 for anything else.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.addubbing.R;
import com.iflytek.common.audio.WavConverter;
import com.iflytek.common.util.NetworkUtil;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.musicplayer.TtsSegment;
import com.iflytek.uvoice.helper.SynthListener;
import com.iflytek.musicplayer.tts.TtsEngine;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.res.advancedsetup.CreateWorkPresenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * TTS一句话合成和下载整合
 * 
 */
public class TtsSynthHelper implements TtsEngine.DataListener, TtsEngine.ProgressListener, SynthListener {
    private Context context;
    private ArrayList<TtsSegment> items;
    private SynthInfo synthInfo;
    private SynthPlayer synthesizer;
    private TtsSynthesizeHelper downloader;
    /**
     * Open only while local synthesis writes into tmpPath; onAudioData and onFinished treat null
     * as "nothing to write or finish".
     */
    private FileOutputStream outputStream;
    private boolean preferCloud;
    private String cacheBase;
    private String tmpPath;
    private String pcmPath;
    private SynthCallback listener;

    public TtsSynthHelper(Context ctx, SynthInfo info, ArrayList<TtsSegment> segments, boolean preferCloud,
            SynthCallback listener) {
        this.context = ctx;
        this.synthInfo = info;
        this.items = segments;
        this.preferCloud = preferCloud;
        this.listener = listener;
    }

    /**
     * Does nothing when synthInfo is null. The order of checks matters: a .pcm on disk wins even
     * over preferCloud, so repeating a request with the same text, speaker and rate completes
     * without network or synthesis.
     */
    public void start() {
        if (synthInfo != null) {
            cacheBase = CreateWorkPresenter.buildCachePath(synthInfo.speaking_text, synthInfo.speaker_no,
                    synthInfo.speaking_rate);
            tmpPath = cacheBase + ".tmp";
            pcmPath = cacheBase + ".pcm";
            if (FileUtil.exists(pcmPath)) {
                if (listener != null) {
                    // This runs synchronously on the caller's thread, whereas convertAndNotify
                    // reports from a CacheManager task.
                    listener.onComplete(cacheBase, pcmPath);
                }
            } else if (preferCloud) {
                startCloudDownload();
            } else if (FileUtil.exists(cacheBase)) {
                convertAndNotify();
            } else {
                startSynthesis();
            }
        }
    }

    private void startSynthesis() {
        synthesizer = new SynthPlayer(context);
        synthesizer.setSynthInfo(synthInfo);
        // The casts choose which interface each setter expects; this object serves as all three
        // listeners.
        synthesizer.setSynthListener((SynthListener) this);
        synthesizer.setProgressListener((TtsEngine.ProgressListener) this);
        synthesizer.setDataListener((TtsEngine.DataListener) this);
        synthesizer.setSegments(items);
        synthesizer.setAutoAdvance(true);
        try {
            // The tmp file is opened before prepare so the first audio chunk has somewhere to go;
            // if opening fails, synthesis is never prepared and error 1 is reported.
            FileUtil.prepareFile(tmpPath);
            outputStream = new FileOutputStream(tmpPath);
            String url = resolveServerUrl(synthInfo.speaker_no);
            synthesizer.prepare(url, 4096, false);
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(1);
            }
        }
    }

    /**
     * Picks a per-speaker server from the cached synth-server config. If the speaker is blank, the
     * config is missing or empty, or it has no entry, it falls back to the synth.url system
     * property and then to the bundled default URL.
     */
    private String resolveServerUrl(String speakerNo) {
        String tts_url = null;
        if (StringUtil.isNotBlank(speakerNo)) {
            App_cfg_synth_serverResult urind = CacheManager.getAppSynthServer();
            if (urind != null && urind.size() > 0) {
                tts_url = urind.getServer(speakerNo);
            }
        }
        if (StringUtil.isBlank(tts_url)) {
            tts_url = System.getProperty("synth.url", UVoiceApplication.getInstance().getString(R.string.default_synth_serverurl));
        }
        return tts_url;
    }

    private void startCloudDownload() {
        // Only the "cloud" engine type requires a network check; without network it reports error
        // 2 and starts nothing, while other engine types go on to the downloader even offline.
        if ("cloud".equals(synthInfo.engineType) && !NetworkUtil.isNetworkAvailable(context)) {
            if (listener != null) {
                listener.onError(2);
            }
            return;
        }
        // The downloader writes straight to pcmPath, so no WAV conversion follows; onMerged
        // reports the same pair of paths as the other branches.
        synthInfo.cacheFilePath = pcmPath;
        downloader = new TtsSynthesizeHelper(context, new TtsSynthesizeHelper.TtsListener() {
            @Override
            public void onProgress(int percent) {
                if (listener != null) {
                    listener.onProgress(percent);
                }
            }

            @Override
            public void onMerged() {
                if (listener != null) {
                    listener.onComplete(cacheBase, pcmPath);
                }
            }

            @Override
            public void onFailed() {
                if (listener != null) {
                    listener.onError(1);
                }
            }

            @Override
            public void onInitFailed() {
                if (listener != null) {
                    listener.onError(1);
                }
            }
        });
        downloader.startSynthesis(synthInfo);
    }

    @Override
    public void onText(String text) {
    }

    /**
     * Appends each chunk to the tmp file while the stream is open. After a write failure the
     * stream is closed, so later chunks are dropped and onFinished does nothing.
     */
    @Override
    public void onAudioData(byte[] data, int size) {
        if (outputStream != null) {
            try {
                outputStream.write(data, 0, size);
            } catch (IOException e) {
                e.printStackTrace();
                if (this.listener != null) {
                    this.listener.onError(1);
                }
                closeOutput();
            }
        }
    }

    @Override
    public void onPosition(long position) {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onFinished() {
        // Only a finished synthesis becomes cacheBase, its 16 kHz 16-bit mono PCM as a WAV that the
        // conversion reads. A partial result stays in the .tmp file, so an existing cacheBase file
        // can be taken as complete.
        if (outputStream == null) {
            return;
        }
        WavConverter.pcmToWav(tmpPath, cacheBase, 16000, 16);
        convertAndNotify();
        closeOutput();
    }

    /**
     * Conversion runs on a CacheManager task, so onComplete arrives off the calling thread once
     * the PCM file has been written.
     */
    private void convertAndNotify() {
        CacheManager.executeTask(new Runnable() {
            @Override
            public void run() {
                SynthTask.convertToPcm(cacheBase, pcmPath, "16k", 1);
                if (listener != null) {
                    listener.onComplete(cacheBase, pcmPath);
                }
            }
        });

    }

    /**
     * Stops whichever path is active and closes the tmp stream. A conversion task already handed
     * to CacheManager is not stopped and may still call onComplete.
     */
    public void cancel() {
        if (synthesizer != null) {
            synthesizer.cancel();
            synthesizer = null;
        }
        if (downloader != null) {
            downloader.release();
            downloader = null;
        }
        closeOutput();
    }

    /**
     * Engine code 20 becomes 2, the same code as the no-network case in startCloudDownload; every
     * other code becomes 1. Closing the stream stops a later onFinished from building a WAV out of
     * partial audio.
     */
    @Override
    public void onError(int code) {
        if (this.listener != null) {
            this.listener.onError(code == 20 ? 2 : 1);
        }
        closeOutput();
    }

    @Override
    public void onProgress(int percent) {
        if (this.listener != null) {
            this.listener.onProgress(percent);
        }
    }

    /**
     * The field is nulled even when close throws, because that null is what onAudioData and
     * onFinished test.
     */
    private void closeOutput() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = null;
        }
    }

    /**
     * cachePath is the WAV base path, which may not exist after a cloud download; pcmPath is the
     * finished PCM file.
     */
    public interface SynthCallback {
        void onProgress(int percent);

        void onComplete(String cachePath, String pcmPath);

        void onError(int code);
    }
}
