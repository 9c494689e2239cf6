/*
 * Names a local audio file by its path and is played by the TypeNORMusic player. Two sources match
 * when their paths are equal, ignoring case.
 */
package com.iflytek.musicplayer;

public class LocalMusicSource extends MediaSource {
    private String path;

    public LocalMusicSource(String path) {
        this.path = path;
    }

    public SourceType getType() {
        return SourceType.Type_NOR;
    }

    public PlayerType getMediaType() {
        return PlayerType.TypeNORMusic;
    }

    @Override
    protected boolean sourceMatches(MediaSource rhs) {
        boolean ret = false;
        // A null rhs fails instanceof and gives false. A null path on this side also gives false,
        // so a source without a path matches nothing, not even itself.
        if (!(rhs instanceof LocalMusicSource))
            ret = false;
        else if (path == null)
            ret = false;
        else {
            ret = (path.equalsIgnoreCase(rhs.getName()));
        }
        return ret;
    }

    public String getName() {
        return this.path;
    }
}
