/*
 * Bridges a BgMusicBiz list loader and the shared PlayerService for a background-music page. List
 * and scan callbacks from BgMusicBiz pass through this object to the caller's callback until
 * releaseResources sets released. Playback starts through playFile, and a local broadcast receiver
 * registered in the constructor turns player broadcasts into Listener codes only while the
 * service's current source is this page's own playItem. Callers must also call
 * unregisterReceivers, because releaseResources does not remove the receiver.
 */
package com.iflytek.uvoice.create.bgmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.domain.bean.BgMusic;
import com.iflytek.musicplayer.LocalMusicSource;
import com.iflytek.musicplayer.MediaPlayerWrapper.PlaybackState;
import com.iflytek.musicplayer.MediaSource;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.biz.BgMusicBiz;
import com.iflytek.uvoice.helper.PlayerHelper;

import java.util.ArrayList;

/**
 * 本地配乐：第一次启动时读取已扫描的列表，之后启动时重新扫描；播放本地配乐并通过Listener通知播放状态
 */
public class BgMusicManager implements BgMusicBiz.Callback {

    /** 播放状态：0 打开中，1 播放，2 暂停，3 出错，4 停止或播放完 */
    public interface Listener {
        void onProgress(int state);
    }

    private final Context context;
    private final BgMusicBiz.Callback callback;
    private final BgMusicBiz biz;
    private Listener listener;
    /**
     * Source last started by playFile; compared by identity with the service's current source so
     * playback started elsewhere is ignored.
     */
    private MediaSource playItem;
    /**
     * Set on the first start call so later calls rescan instead of reloading the saved list.
     */
    private boolean loaded;
    /**
     * Once true, every BgMusicBiz callback is dropped; nothing resets it.
     */
    private boolean released;

    private final BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            PlayerService service = PlayerHelper.getService();
            // Without a listener or service, or when another source is current, the broadcast is
            // ignored.
            if (listener == null || service == null || playItem == null || service.getCurrentSource() != playItem) {
                return;
            }
            String action = intent.getAction();
            if ("com.iflytek.somusicbeta.playstatechanged".equals(action)) {
                String name = intent.getStringExtra("playstate");
                // Enum valueOf throws IllegalArgumentException for a name that is not a
                // PlaybackState constant.
                PlaybackState state = name == null ? null : PlaybackState.valueOf(name);
                if (state == PlaybackState.OPENING || state == PlaybackState.PREPARE) {
                    listener.onProgress(0);
                } else if (state == PlaybackState.PLAYING) {
                    listener.onProgress(1);
                } else if (state == PlaybackState.PAUSED) {
                    listener.onProgress(2);
                } else {
                    // Any other state, including a missing one, is reported as 4.
                    listener.onProgress(4);
                }
            } else if ("com.iflytek.somusicbeta.playbackerror".equals(action)) {
                listener.onProgress(3);
            } else if ("com.iflytek.somusicbeta.playbackcomplete".equals(action)) {
                listener.onProgress(4);
            }
        }
    };

    public BgMusicManager(Context context, BgMusicBiz.Callback callback) {
        this.context = context;
        this.callback = callback;
        this.biz = new BgMusicBiz(context, this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.somusicbeta.playstatechanged");
        filter.addAction("com.iflytek.somusicbeta.playbackerror");
        filter.addAction("com.iflytek.somusicbeta.playbackcomplete");
        // LocalBroadcastManager delivers only in-process broadcasts, on the main thread.
        LocalBroadcastManager.getInstance(context).registerReceiver(playReceiver, filter);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 第一次读取已扫描的列表，之后重新扫描本地音频
     */
    public void start(Context context) {
        if (!loaded) {
            loaded = true;
            biz.loadMusicList();
        } else {
            biz.startScan(context);
        }
    }

    /** 停止本页的播放 */
    public void stop() {
        PlayerService service = PlayerHelper.getService();
        if (service != null && playItem != null && service.getCurrentSource() == playItem) {
            // Stops only when this page's item is current, so playback from elsewhere is left
            // alone.
            service.stop();
        }
    }

    /** 暂停本页正在播放的配乐 */
    public void pause() {
        PlayerService service = PlayerHelper.getService();
        if (service != null && playItem != null && service.getCurrentSource() == playItem
                && service.getPlayState() == PlaybackState.PLAYING) {
            service.pause();
        }
    }

    /**
     * 播放本地文件；同一文件正在打开或播放时停止
     */
    public void playFile(String path, int startMs, int endMs) {
        PlayerService service = PlayerHelper.getService();
        if (service == null) {
            return;
        }
        PlaybackState state = service.getPlayState();
        // Toggle: if the current source is this page's item whose name equals path and it is
        // opening, preparing or playing, this call stops it; a paused or finished item, or a
        // different path, starts a new LocalMusicSource.
        if (playItem != null && service.getCurrentSource() == playItem && path.equals(playItem.getName())
                && (state == PlaybackState.OPENING || state == PlaybackState.PREPARE || state == PlaybackState.PLAYING)) {
            service.stop();
            return;
        }
        // A new source object is made on each play, so the receiver's identity check follows only
        // the latest one.
        playItem = new LocalMusicSource(path);
        service.play(playItem);
    }

    public void addMusic(BgMusic music) {
        biz.selectMusic(music);
    }

    public void removeMusic(BgMusic music) {
        biz.removeMusic(music);
    }

    /** 停止播放与扫描，之后不再转发扫描结果 */
    public void releaseResources() {
        // Set before stopping so scan callbacks arriving during or after stopScan are not
        // forwarded.
        released = true;
        stop();
        biz.stopScan();
    }

    public void unregisterReceivers() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(playReceiver);
    }

    @Override
    public void onLocalLoaded(ArrayList<BgMusic> musics) {
        if (!released) {
            callback.onLocalLoaded(musics);
        }
    }

    @Override
    public void onLoadStart() {
        if (!released) {
            callback.onLoadStart();
        }
    }

    @Override
    public void onListUpdated(ArrayList<BgMusic> musics) {
        if (!released) {
            callback.onListUpdated(musics);
        }
    }

    @Override
    public void onError(int errorType, String localizedMessage) {
        if (!released) {
            callback.onError(errorType, localizedMessage);
        }
    }

    @Override
    public void onLoadEnd() {
        if (!released) {
            callback.onLoadEnd();
        }
    }

    @Override
    public void onMusicRemoved(BgMusic music) {
        if (!released) {
            callback.onMusicRemoved(music);
        }
    }

    @Override
    public void onMusicMissing(BgMusic music) {
        if (!released) {
            callback.onMusicMissing(music);
        }
    }
}
