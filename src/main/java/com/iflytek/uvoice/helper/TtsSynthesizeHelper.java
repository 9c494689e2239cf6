/*
 * Chains speech SDK callbacks. startSynthesis splits the text with LyricParser and creates the
 * synthesizer; once init succeeds, it applies the SynthInfo settings and writes part 0 to a file.
 * Each successful onCompleted starts the next part, and after the last one, merge concatenates the
 * part files in order into cacheFilePath. Part files are deleted after a merge and on failure. The
 * released flag set by release stops the init and completion callbacks from continuing.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.common.util.FileUtil;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.musicplayer.TtsPlayer2;
import com.iflytek.musicplayer.TtsSegment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 用语音引擎(本地或云端)把合成文本逐段合成为PCM文件，全部完成后合并到synthInfo.cacheFilePath
 */
public class TtsSynthesizeHelper {

    public interface TtsListener {
        void onProgress(int percent);

        /** 各段已合并为一个文件 */
        void onMerged();

        void onFailed();

        void onInitFailed();
    }

    private final Context context;
    private final TtsListener listener;
    private SpeechSynthesizer synthesizer;
    private SynthInfo synthInfo;
    private ArrayList<String> parts;
    private boolean released;

    public TtsSynthesizeHelper(Context context, TtsListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void startSynthesis(SynthInfo info) {
        this.synthInfo = info;
        parts = new ArrayList<String>();
        // Only the segment texts are kept. If parsing yields none, the listener gets onFailed
        // before any engine is created.
        ArrayList<TtsSegment> segments = LyricParser.parseLyric(info.speaking_text);
        if (segments != null) {
            for (TtsSegment s : segments) {
                parts.add(s.text);
            }
        }
        if (parts.isEmpty()) {
            listener.onFailed();
            return;
        }
        synthesizer = SpeechSynthesizer.createSynthesizer(context, new InitListener() {
            @Override
            public void onInit(int code) {
                // Init can finish after release; the flag keeps a released helper from starting
                // work.
                if (released) {
                    return;
                }
                if (code != 0) {
                    listener.onInitFailed();
                } else {
                    applyParams();
                    synthesize(0);
                }
            }
        });
    }

    private void applyParams() {
        synthesizer.setParameter("params", null);
        // Any engineType other than 'cloud', including null, selects the local engine.
        synthesizer.setParameter("engine_type", "cloud".equals(synthInfo.engineType) ? "cloud" : "local");
        synthesizer.setParameter("tts_res_path", synthInfo.ttsResPath);
        synthesizer.setParameter("voice_name", synthInfo.speaker_mscname);
        synthesizer.setParameter("speed", synthInfo.speaking_rate);
        // A pitch of 0 is sent as 50, and a null volume defaults to '20' before
        // TtsPlayer2.toVolume converts it.
        synthesizer.setParameter("pitch", String.valueOf(synthInfo.default_pitch == 0 ? 50 : synthInfo.default_pitch));
        synthesizer.setParameter("volume", TtsPlayer2.toVolume(synthInfo.speaking_volumn == null ? "20" : synthInfo.speaking_volumn));
    }

    private String partPath(int index) {
        // For cacheFilePath '/a/w.pcm', part 2 goes to '/a/w.pcm.part2'.
        return synthInfo.cacheFilePath + ".part" + index;
    }

    private void synthesize(final int index) {
        if (released) {
            return;
        }
        // Reaching an index past the last part is the success path that starts the merge.
        if (index >= parts.size()) {
            merge();
            return;
        }
        FileUtil.prepareFile(partPath(index));
        int ret = synthesizer.synthesizeToUri(parts.get(index), partPath(index), new SynthesizerListener() {
            @Override
            public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
                // Spreads each part's progress over its share of the total: with 4 parts, part 2
                // at 50% gives (200 + 50) / 4 = 62.
                listener.onProgress((index * 100 + percent) / parts.size());
            }

            @Override
            public void onCompleted(SpeechError error) {
                if (error == null) {
                    // The next part starts only from this callback, so parts are synthesized one
                    // after another.
                    synthesize(index + 1);
                } else {
                    deleteParts();
                    listener.onFailed();
                }
            }

            @Override
            public void onSpeakBegin() {
            }

            @Override
            public void onSpeakPaused() {
            }

            @Override
            public void onSpeakResumed() {
            }

            @Override
            public void onSpeakProgress(int percent, int beginPos, int endPos) {
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }
        });
        // A non-zero return is treated as failure: the parts are removed and the listener is told
        // at once.
        if (ret != 0) {
            deleteParts();
            listener.onFailed();
        }
    }

    private void merge() {
        try {
            OutputStream out = new FileOutputStream(synthInfo.cacheFilePath);
            try {
                byte[] buffer = new byte[8192];
                // Parts are appended in index order with no header added, so the output is the
                // parts' bytes end to end.
                for (int i = 0; i < parts.size(); i++) {
                    InputStream in = new FileInputStream(partPath(i));
                    try {
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            deleteParts();
            // The partly written output is deleted along with the parts before failure is
            // reported.
            new File(synthInfo.cacheFilePath).delete();
            listener.onFailed();
            return;
        }
        deleteParts();
        listener.onMerged();
    }

    private void deleteParts() {
        for (int i = 0; i < parts.size(); i++) {
            FileUtil.delete(partPath(i));
        }
    }

    public void release() {
        released = true;
        if (synthesizer != null) {
            // Stops any running synthesis before destroying. Setting released first makes pending
            // init and completion callbacks return early.
            synthesizer.stopSpeaking();
            synthesizer.destroy();
            synthesizer = null;
        }
    }
}
