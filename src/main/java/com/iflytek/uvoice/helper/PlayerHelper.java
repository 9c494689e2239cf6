/*
 * Holds the current PlayerService in a static slot. It is null until setService is called, and
 * getService returns whatever was passed last.
 */
package com.iflytek.uvoice.helper;

import com.iflytek.musicplayer.PlayerService;

/**
 * 界面取得播放服务的入口，服务未创建时为null
 */
public class PlayerHelper {
    private static PlayerService service;

    public static PlayerService getService() {
        return service;
    }

    /** 由PlayerService在创建和销毁时调用 */
    public static void setService(PlayerService s) {
        service = s;
    }
}
