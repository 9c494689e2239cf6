/*
 * A process-wide singleton that asks the player service for the media source now playing.
 */
package com.iflytek.uvoice;

import com.iflytek.musicplayer.MediaSource;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.PlayerHelper;

/**
 * 背景音列表用来判断哪一首在播放：取播放服务当前的媒体源
 */
public class MusicPlayerManager {
    private static final MusicPlayerManager instance = new MusicPlayerManager();

    public static MusicPlayerManager getInstance() {
        return instance;
    }

    /** 播放服务当前的媒体源，服务未启动时为null */
    public MediaSource getPlayer() {
        PlayerService service = PlayerHelper.getService();
        // Returns null while the service is not running, so callers must check for null.
        return service != null ? service.getCurrentSource() : null;
    }
}
