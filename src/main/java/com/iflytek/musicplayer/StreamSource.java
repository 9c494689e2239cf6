/*
 * Abstract media source read as a stream of raw bytes, with reading, seeking, position, format and
 * closing left to subclasses. getAvailable returns 0 unless a subclass overrides it. StreamInfo
 * fields each start at -1 until set.
 */
package com.iflytek.musicplayer;

import java.io.IOException;

/**
 * 流式输入源
 */
public abstract class StreamSource extends MediaSource {
    public static class StreamInfo {
        public int sampleRate = -1;
        public int channels = -1;
        public int bitsPerSample = -1;
    }

    public abstract int read(byte[] buffer) throws IOException;

    public int getAvailable() {
        return 0;
    }

    public abstract void seek(long pos);

    public abstract StreamInfo getInfo();

    @Override
    public abstract void close() throws IOException;

    public abstract int getPosition();
}
