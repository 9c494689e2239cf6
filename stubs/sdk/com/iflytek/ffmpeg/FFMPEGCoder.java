// Stand-in for the native ffmpeg library the app links (not available here): runs the same
// command line with the machine's ffmpeg program (system property ffmpeg.path, default
// /usr/bin/ffmpeg) and returns its exit code.
package com.iflytek.ffmpeg;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FFMPEGCoder {

    /** argv[0] is the program name, as in a C main; 0 means success. */
    public static int ffmpegcore(int argc, String[] argv) {
        List<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("ffmpeg.path", "/usr/bin/ffmpeg"));
        cmd.add("-nostdin");
        for (int i = 1; i < argc; i++) {
            cmd.add(argv[i]);
        }
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            InputStream in = p.getInputStream();
            byte[] buffer = new byte[4096];
            while (in.read(buffer) > 0) {
                // drain the output so the process never blocks on a full pipe
            }
            return p.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
