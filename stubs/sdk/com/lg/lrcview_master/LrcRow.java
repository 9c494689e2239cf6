package com.lg.lrcview_master;

/**
 * Stand-in for the lyric view library: one lyric line and the time it starts.
 */
public class LrcRow {
    /** start time, ms */
    public final long time;
    public final String content;

    public LrcRow(long time, String content) {
        this.time = time;
        this.content = content;
    }
}
