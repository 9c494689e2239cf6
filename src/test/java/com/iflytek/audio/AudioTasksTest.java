/*
 * Runs an advanced mix of a foreground and a background raw 16-bit mono PCM file synchronously.
 * Through the listener's recorded outcome it checks the output length and the sample values at the
 * lead-in, during speech and in the gap between repeats. The helpers write little-endian files of
 * one constant sample and read back one signed sample by index.
 */
package com.iflytek.audio;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AudioTasksTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * result[0] holds 1 on success or the error code, and result[1] holds the task type; it starts
     * at 0 and -1, so a run that reports nothing fails the asserts.
     */
    private final int[] result = {0, -1};

    private final AudioTask.AudioTaskListener listener = new AudioTask.AudioTaskListener() {
        @Override
        public void onProgress(int progress, int total, int type) {
        }

        @Override
        public void onSuccess(String output, int type) {
            result[0] = 1;
            result[1] = type;
        }

        @Override
        public void onError(int errorCode, int type) {
            result[0] = errorCode;
            result[1] = type;
        }
    };

    @Test
    public void advancedMixLaysOutBlanksRepeatsAndGaps() throws IOException {
        File fg = pcm("fg.pcm", 1000, 1000);   // 2000 bytes
        File bg = pcm("bg.pcm", 800, 100);
        File out = new File(tmp.getRoot(), "mix.pcm");
        // Speech volume 1.0 and background volume 0.5, so a background sample of 100 comes out as
        // 50 where it plays alone.
        AudioMixAdvanceTask task = new AudioMixAdvanceTask(fg.getPath(), bg.getPath(), out.getPath(), 1.0f, 0.5f, listener);
        task.setAudioFormat(16000, 1, 16);
        // 2 repeats, 100 ms apart, 50 ms lead-in and tail; background halved again under speech
        task.setMixParams(2, 100, 0, 50, 50);
        task.setDampingPercent(50);
        task.setBgMusicAlpha(true);
        task.run();

        assertEquals(1, result[0]);
        // The success callback is expected to report type 6 for this task.
        assertEquals(6, result[1]);
        // 1600 lead + 2000 + 3200 gap + 2000 + 1600 tail
        assertEquals(10400, out.length());
        assertEquals(Math.round(100 * 0.5f), sample(out, 0));                 // lead: background alone
        // Sample 800 is the first speech sample after 800 lead samples: background 100 at volume
        // 0.5, damped a further 50 percent, gives 25, and that is added to the speech value of
        // 1000.
        assertEquals(Math.round(1000 + 100 * 0.25f), sample(out, 800));        // speech over damped background
        // Index 1810 lies 10 samples past the first 1000-sample speech block, inside the
        // 1600-sample (100 ms at 16000 Hz) gap.
        assertEquals(Math.round(100 * 0.5f), sample(out, 800 + 1000 + 10));    // gap between repeats
    }

    private File pcm(String name, int samples, int value) throws IOException {
        File f = new File(tmp.getRoot(), name);
        FileOutputStream os = new FileOutputStream(f);
        for (int i = 0; i < samples; i++) {
            // write keeps only the low 8 bits, so writing value and then value >> 8 gives
            // little-endian order: 1000 becomes 0xE8 then 0x03.
            os.write(value);
            os.write(value >> 8);
        }
        os.close();
        return f;
    }

    private static int sample(File f, int index) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(f, "r");
        try {
            raf.seek(index * 2L);
            int lo = raf.read();
            int hi = raf.read();
            // The cast to short restores the sign of the 16-bit sample.
            return (short) (lo | hi << 8);
        } finally {
            raf.close();
        }
    }
}
