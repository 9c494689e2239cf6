// Stand-in for the speech SDK's synthesizer (not available here). A plain engine: the text becomes
// 16 kHz 16-bit mono PCM, one short tone per character (pitch from the character and the "pitch"
// parameter, length from "speed", loudness from "volume"), silence for punctuation and spaces, and
// N ms of silence for a pause mark "[pN]".
// startSpeaking plays it on an AudioTrack; synthesizeToUri writes it to a file. Callbacks come on
// the main thread. The local engine ("engine_type" local) needs "tts_res_path" and "voice_name".
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeechSynthesizer {
    public static final int SAMPLE_RATE = 16000;
    private static final int ERROR_NOT_INIT = 21001;
    private static final int ERROR_INVALID_PARAM = 20012;
    private static final int ERROR_WRITE = 20010;
    private static final Pattern PAUSE = Pattern.compile("\\[p(\\d{1,6})\\]");

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private volatile Run current;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        final SpeechSynthesizer s = new SpeechSynthesizer();
        final int code = SpeechUtility.getUtility() != null ? 0 : ERROR_NOT_INIT;
        if (listener != null) {
            s.main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(code);
                }
            });
        }
        return s;
    }

    /** "params" with a null value clears every parameter */
    public boolean setParameter(String key, String value) {
        synchronized (params) {
            if ("params".equals(key) && value == null) {
                params.clear();
            } else if (value == null) {
                params.remove(key);
            } else {
                params.put(key, value);
            }
        }
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        return begin(text, null, listener);
    }

    public int synthesizeToUri(String text, String uri, SynthesizerListener listener) {
        return begin(text, uri, listener);
    }

    public void pauseSpeaking() {
        Run r = current;
        if (r != null && r.file == null && !r.paused) {
            r.paused = true;
            if (r.track != null) {
                r.track.pause();
            }
            r.post(new Runnable() {
                @Override
                public void run() {
                    current().listener.onSpeakPaused();
                }
            });
        }
    }

    public void resumeSpeaking() {
        Run r = current;
        if (r != null && r.paused) {
            r.paused = false;
            if (r.track != null) {
                r.track.play();
            }
            r.post(new Runnable() {
                @Override
                public void run() {
                    current().listener.onSpeakResumed();
                }
            });
        }
    }

    public void stopSpeaking() {
        Run r = current;
        current = null;
        if (r != null) {
            r.stopped = true;
        }
    }

    public boolean isSpeaking() {
        return current != null;
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }

    private Run current() {
        return current;
    }

    private int begin(String text, String file, SynthesizerListener listener) {
        stopSpeaking();
        if (SpeechUtility.getUtility() == null) {
            return ERROR_NOT_INIT;
        }
        Map<String, String> p;
        synchronized (params) {
            p = new HashMap<String, String>(params);
        }
        final Run r = new Run(text == null ? "" : text, file, listener, p);
        current = r;
        new Thread(r, "tts").start();
        return 0;
    }

    private static int intParam(Map<String, String> p, String key, int def) {
        try {
            return p.containsKey(key) ? Integer.parseInt(p.get(key).trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** One speaking or file-writing run. */
    private class Run implements Runnable {
        final String text;
        final String file;
        final SynthesizerListener listener;
        final Map<String, String> p;
        volatile boolean stopped;
        volatile boolean paused;
        AudioTrack track;

        Run(String text, String file, SynthesizerListener listener, Map<String, String> p) {
            this.text = text;
            this.file = file;
            this.listener = listener;
            this.p = p;
        }

        /** Runs r on the main thread while this run is still the synthesizer's current one. */
        void post(final Runnable r) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (!stopped && current == Run.this && listener != null) {
                        r.run();
                    }
                }
            });
        }

        private void finish(final SpeechError error) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (!stopped && current == Run.this) {
                        current = null;
                        if (listener != null) {
                            listener.onCompleted(error);
                        }
                    }
                }
            });
        }

        @Override
        public void run() {
            // The real SDK's local engine loads its voice data from the files named in
            // "tts_res_path" and speaks with the speaker named in "voice_name". This stub only
            // checks that both values are present and not blank, and never reads them, so every
            // voice gives the same tones.
            if ("local".equals(p.get("engine_type"))
                    && (isBlank(p.get("tts_res_path")) || isBlank(p.get("voice_name")))) {
                finish(new SpeechError(ERROR_INVALID_PARAM, "local engine needs tts_res_path and voice_name"));
                return;
            }
            int speed = intParam(p, "speed", 50);
            int pitch = intParam(p, "pitch", 50);
            int volume = intParam(p, "volume", 50);
            int charSamples = SAMPLE_RATE * Math.max(60, 150 - (speed - 50)) / 1000;
            double amp = 300 + 250 * Math.max(0, Math.min(100, volume));
            int len = text.length();
            ByteArrayOutputStream sound = new ByteArrayOutputStream();
            Matcher pause = PAUSE.matcher(text);
            for (int i = 0; i < len && !stopped; i++) {
                char c = text.charAt(i);
                int samples = charSamples;
                boolean tone = Character.isLetterOrDigit(c);
                if (c == '[' && pause.region(i, len).lookingAt()) {
                    samples = SAMPLE_RATE / 1000 * Integer.parseInt(pause.group(1));
                    tone = false;
                    i = pause.end() - 1;
                }
                double freq = 180 + (c % 40) * 15 + (pitch - 50) * 2;
                for (int s = 0; s < samples; s++) {
                    double fade = Math.min(1.0, Math.min(s, samples - s) / 160.0);
                    int v = tone ? (int) (amp * fade * Math.sin(2 * Math.PI * freq * s / SAMPLE_RATE)) : 0;
                    sound.write(v);
                    sound.write(v >> 8);
                }
                final int percent = (i + 1) * 100 / len;
                final int end = i + 1;
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBufferProgress(percent, 0, end, null);
                    }
                });
            }
            if (stopped) {
                return;
            }
            byte[] pcm = sound.toByteArray();
            if (file != null) {
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        out.write(pcm);
                    } finally {
                        out.close();
                    }
                    finish(null);
                } catch (IOException e) {
                    finish(new SpeechError(ERROR_WRITE, String.valueOf(e)));
                }
                return;
            }
            speak(pcm, charSamples * 2);
        }

        private void speak(byte[] pcm, int chunk) {
            int min = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, chunk), AudioTrack.MODE_STREAM);
            track.play();
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSpeakBegin();
                }
            });
            try {
                for (int at = 0; at < pcm.length && !stopped; at += chunk) {
                    while (paused && !stopped) {
                        Thread.sleep(20);
                    }
                    track.write(pcm, at, Math.min(chunk, pcm.length - at));
                    final int done = Math.min(text.length(), at / chunk + 1);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSpeakProgress(done * 100 / text.length(), 0, done);
                        }
                    });
                }
                if (!stopped) {
                    track.stop();
                }
            } catch (InterruptedException e) {
                Log.w("SpeechSynthesizer", e);
            } finally {
                track.release();
            }
            finish(null);
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
