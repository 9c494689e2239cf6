// Stand-in for the app's backend server (not available here): the "speech" of synthesized works.
// The speech engine is a stand-in too: each character becomes a short plain tone (pitch from the
// character, louder for a higher volume, shorter for a higher rate), punctuation a pause, a pause
// mark "[pN]" N ms of silence, the other marks ("[ddN]", "[sdN]") nothing. WAV out, and MP3
// (jump3r) for what the app takes as MP3 (music, works, rings).
package com.iflytek.stub.backend;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFormat;

final class Tone {
    static final int RATE = 16000;
    private static final Pattern MARK = Pattern.compile("\\[([a-z]*)(\\d{1,6})\\]");

    private Tone() {
    }

    /** rate and volume are 0..100 as the app sends them (50 = normal). */
    static byte[] speak(String text, int rate, int volume) {
        int charMs = Math.max(60, 150 - (rate - 50));
        double amp = 3000 + 200 * Math.max(0, Math.min(100, volume));
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        Matcher mark = MARK.matcher(text);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int samples = RATE * charMs / 1000;
            boolean pause = !Character.isLetterOrDigit(c);
            if (c == '[' && mark.region(i, text.length()).lookingAt()) {
                samples = "p".equals(mark.group(1)) ? RATE / 1000 * Integer.parseInt(mark.group(2)) : 0;
                i = mark.end() - 1;
            }
            double freq = 200 + (c % 40) * 15;
            for (int s = 0; s < samples; s++) {
                double fade = Math.min(1.0, Math.min(s, samples - s) / 160.0);
                int v = pause ? 0 : (int) (amp * fade * Math.sin(2 * Math.PI * freq * s / RATE));
                pcm.write(v & 0xff);
                pcm.write((v >> 8) & 0xff);
            }
        }
        return wav(pcm.toByteArray());
    }

    static long durationMs(byte[] wav) {
        return (wav.length - 44) * 1000L / (RATE * 2);
    }

    /** The WAV's sound as a mono MP3. */
    static byte[] mp3(byte[] wav) {
        LameEncoder encoder = new LameEncoder(new AudioFormat(RATE, 16, 1, true, false), 32, LameEncoder.CHANNEL_MODE_MONO, 5, false);
        byte[] buffer = new byte[encoder.getMP3BufferSize()];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 44; i < wav.length; i += encoder.getPCMBufferSize()) {
            out.write(buffer, 0, encoder.encodeBuffer(wav, i, Math.min(encoder.getPCMBufferSize(), wav.length - i), buffer));
        }
        out.write(buffer, 0, encoder.encodeFinish(buffer));
        encoder.close();
        return out.toByteArray();
    }

    static byte[] wav(byte[] pcm) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeText(out, "RIFF");
        writeInt(out, 36 + pcm.length);
        writeText(out, "WAVEfmt ");
        writeInt(out, 16);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, RATE);
        writeInt(out, RATE * 2);
        writeShort(out, 2);
        writeShort(out, 16);
        writeText(out, "data");
        writeInt(out, pcm.length);
        out.write(pcm, 0, pcm.length);
        return out.toByteArray();
    }

    private static void writeText(ByteArrayOutputStream out, String s) {
        for (char c : s.toCharArray()) {
            out.write(c);
        }
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        writeShort(out, v & 0xffff);
        writeShort(out, (v >> 16) & 0xffff);
    }

    private static void writeShort(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }
}
