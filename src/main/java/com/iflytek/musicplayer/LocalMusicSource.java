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

    /**
     * Paths compare case-insensitively. A null rhs fails the instanceof test, and a null own path
     * never matches.
     */
    @Override
    protected boolean sourceMatches(MediaSource rhs) {
        boolean myware = false;
        if (!(rhs instanceof LocalMusicSource))
            myware = false;
        else if (path == null)
            myware = false;
        else {
            String path2 = rhs.getName();
            myware = (path.equalsIgnoreCase(path2));
        }
        return myware;
    }

    public String getName() {
        return this.path;
    }
}
