/*
 * Plays one audio URL at a time through the shared PlayerService and turns that service's local
 * broadcasts into hooks that subclasses override. playAudio keeps the exact source object it
 * handed to the service, along with its index and type. The receiver drops every broadcast unless
 * the service's current source is that same object, so another page's playback never reaches these
 * hooks. The receiver is registered in onCreate and removed in onDestroy. lastState tracks the
 * previous state so that playback continuing after a pause can be reported as a resume rather than
 * a fresh start.
 */
package com.iflytek.uvoice.res;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.musicplayer.LocalMusicSource;
import com.iflytek.musicplayer.MediaPlayerWrapper.PlaybackState;
import com.iflytek.musicplayer.MediaSource;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.PlayerHelper;

/**
 * 带试听的业务Fragment：播放列表中的音频，并把播放服务对本页音源的状态变化转成钩子
 */
public class BaseBusinessFragment extends BaseFragment {
    /**
     * Set to the host activity in onAttach, so it is null until the fragment is attached.
     */
    protected Context context;

    /** 本页交给播放服务的音源，及其所在的位置和类别 */
    protected MediaSource playItem;
    /**
     * Only compared while playItem is non-null: a second playAudio call with the same index and
     * type toggles playback off instead of restarting it.
     */
    protected int playIndex;
    protected int playType;

    /**
     * The last play state reported for this page's own source, which lets a PAUSED-to-PLAYING
     * change be told apart from a first start. It is cleared on completion or error so that the
     * next PLAYING counts as a start again.
     */
    private PlaybackState lastState;

    private final BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            PlayerService service = PlayerHelper.getService();
            // Sources are compared by reference, so a new LocalMusicSource for the same URL is
            // treated as a different item.
            if (service == null || playItem == null || service.getCurrentSource() != playItem) {
                return;
            }
            String action = intent.getAction();
            if ("com.iflytek.somusicbeta.playstatechanged".equals(action)) {
                String name = intent.getStringExtra("playstate");
                // A missing extra gives a null state, which falls through to onPlayStop below.
                PlaybackState state = name == null ? null : PlaybackState.valueOf(name);
                // This check must come before the start branch, because PLAYING also matches
                // there; for example PAUSED followed by PLAYING calls onPlayResume, while OPENING
                // followed by PLAYING calls onPlayStart.
                if (state == PlaybackState.PLAYING && lastState == PlaybackState.PAUSED) {
                    onPlayResume();
                } else if (state == PlaybackState.PLAYING || state == PlaybackState.OPENING || state == PlaybackState.PREPARE) {
                    onPlayStart();
                } else if (state == PlaybackState.PAUSED) {
                    onPlayPause();
                } else {
                    onPlayStop();
                }
                // Stored after the hook runs, so the next broadcast can compare against it.
                lastState = state;
            } else if ("com.iflytek.somusicbeta.playbackcomplete".equals(action)) {
                lastState = null;
                onPlayComplete();
            } else if ("com.iflytek.somusicbeta.playbackerror".equals(action)) {
                lastState = null;
                onPlayStop();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.somusicbeta.playstatechanged");
        filter.addAction("com.iflytek.somusicbeta.playbackcomplete");
        filter.addAction("com.iflytek.somusicbeta.playbackerror");
        // Registration is paired with the unregister call in onDestroy; all three actions are
        // filtered again in onReceive.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(playReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(playReceiver);
    }

    /**
     * 试听：同一条目正在打开、准备或播放时停止并返回0；否则从头播放并返回1；url为空或没有播放服务返回-1
     */
    protected int playAudio(String url, int index, int type) {
        PlayerService service = PlayerHelper.getService();
        if (StringUtil.isBlank(url) || service == null) {
            return -1;
        }
        PlaybackState state = service.getPlayState();
        // The toggle needs the same source object, index and type, and an OPENING, PREPARE or
        // PLAYING state. A PAUSED item therefore starts again from the beginning; for example,
        // calling playAudio(u, 3, 1) twice while it plays returns 1 and then 0.
        if (playItem != null && service.getCurrentSource() == playItem && index == playIndex && type == playType
                && (state == PlaybackState.OPENING || state == PlaybackState.PREPARE || state == PlaybackState.PLAYING)) {
            service.stop();
            return 0;
        }
        // A fresh source object is made on every call, so from now on the receiver follows only
        // this item.
        playItem = new LocalMusicSource(url);
        playIndex = index;
        playType = type;
        service.play(playItem);
        return 1;
    }

    /** 停止本页的试听 */
    protected void stopPlay() {
        PlayerService service = PlayerHelper.getService();
        // Stops in any state, but only when the service still holds this page's source.
        if (service != null && playItem != null && service.getCurrentSource() == playItem) {
            service.stop();
        }
    }

    /**
     * Can fire several times for one play, because OPENING, PREPARE and PLAYING all call it.
     */
    protected void onPlayStart() {
    }

    protected void onPlayPause() {
    }

    protected void onPlayResume() {
    }

    /**
     * Also called for a null or unlisted state, and for a playback error.
     */
    protected void onPlayStop() {
    }

    protected void onPlayComplete() {
    }
}
