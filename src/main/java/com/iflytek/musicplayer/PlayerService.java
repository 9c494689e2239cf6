/*
 * Service that owns one PlayerManager for the main audio and an optional second MediaPlayerWrapper
 * that loops a watermark sound beside it. Callers use play, pause, resume, stop and seek, which
 * forward to PlayerManager; it reports back through the PlayerListener methods, and each of those
 * becomes a local broadcast. The watermark follows the main audio: it is created on onStart,
 * paused and resumed with it, and released on stop, completion, error or a new play.
 */
package com.iflytek.musicplayer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.musicplayer.MediaPlayerWrapper.PlaybackState;
import com.iflytek.uvoice.helper.PlayerHelper;

/**
 * 全应用共用的播放服务：由PlayerManager按媒体类型选择播放器，播放状态以本地广播通知各界面
 * (com.iflytek.somusicbeta.*)。界面通过PlayerHelper.getService()取得本服务。
 */
public class PlayerService extends Service implements MediaPlayerWrapper.PlayerListener {
    public static final String ACTION_PLAYSTATE_CHANGED = "com.iflytek.somusicbeta.playstatechanged";
    public static final String ACTION_PLAYBACK_COMPLETE = "com.iflytek.somusicbeta.playbackcomplete";
    public static final String ACTION_PLAYBACK_ERROR = "com.iflytek.somusicbeta.playbackerror";
    public static final String ACTION_BUFFERING = "com.iflytek.somusicbeta.buffering";
    public static final String ACTION_PLAYBACK_PREPARE = "com.iflytek.somusicbeta.playbackprepare";
    public static final String ACTION_STREAMDATA_END = "com.iflytek.somusicbeta.streamdata_end";
    public static final String ACTION_STREAMDATA_PLAYINGINDEX = "com.iflytek.somusicbeta.streamdata_playingindex";

    private PlayerManager playerManager;
    private MediaSource currentSource;
    /** 与主音频同时循环播放的水印音 */
    private MediaPlayerWrapper watermarkPlayer;
    private String watermarkUrl;
    private float watermarkVolume;

    @Override
    public void onCreate() {
        super.onCreate();
        // MediaPlayerWrapper.init runs before PlayerManager or any watermark player is built.
        MediaPlayerWrapper.init(this);
        playerManager = new PlayerManager(true);
        playerManager.init(this);
        playerManager.setListener(this);
        PlayerHelper.setService(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters first so nobody fetches the service while it is being torn down.
        PlayerHelper.setService(null);
        stopWatermark();
        playerManager.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public int play(MediaSource source) {
        // Stopping first also ends any watermark; watermarkUrl is then cleared so a plain play
        // never restarts the previous watermark.
        stop();
        watermarkUrl = null;
        currentSource = source;
        return playerManager.setSource(source);
    }

    /**
     * 播放source，出声后同时以volume音量循环播放水印音wmUrl
     */
    public int playWithWatermark(MediaSource source, String wmUrl, float volume) {
        int ret = play(source);
        // Set after play, which clears watermarkUrl; the watermark actually starts in onStart,
        // once the main audio makes sound.
        watermarkUrl = wmUrl;
        watermarkVolume = volume;
        return ret;
    }

    public boolean pause() {
        if (watermarkPlayer != null) {
            watermarkPlayer.pause();
        }
        return playerManager.pause();
    }

    public boolean resume() {
        if (watermarkPlayer != null) {
            watermarkPlayer.resume();
        }
        return playerManager.resume();
    }

    public void stop() {
        stopWatermark();
        playerManager.stop();
    }

    /** 停止并释放当前播放器，之后仍可play */
    public void release() {
        stopWatermark();
        playerManager.release();
        currentSource = null;
    }

    public PlaybackState getPlayState() {
        return playerManager.getState();
    }

    public MediaSource getCurrentSource() {
        return currentSource;
    }

    public int getCurrentPosition() {
        return playerManager.getPosition();
    }

    public int getDuration() {
        return playerManager.getDuration();
    }

    /** 播放进度百分比 */
    public int getProgress() {
        int duration = playerManager.getDuration();
        // Multiplies as long so large positions cannot overflow int: 30000 ms of 120000 ms gives
        // 25, and a zero or unknown duration gives 0.
        return duration > 0 ? (int) (playerManager.getPosition() * 100L / duration) : 0;
    }

    public void seekTo(int ms) {
        playerManager.seek(ms);
    }

    public void seekToPercent(int percent) {
        // percent is passed unchanged to PlayerManager.setRate.
        playerManager.setRate(percent);
    }

    /** 重新广播当前播放状态 */
    public void refreshState() {
        // Lets a screen that registered late receive the current state.
        sendState();
    }

    private void startWatermark() {
        // With no URL, or a player already running, nothing happens, so repeated onStart calls
        // never create a second watermark player.
        if (watermarkUrl == null || watermarkPlayer != null) {
            return;
        }
        watermarkPlayer = new MediaPlayerWrapper();
        watermarkPlayer.setListener(new WatermarkListener());
        // Volume is applied before open.
        watermarkPlayer.setVolume(watermarkVolume, watermarkVolume);
        watermarkPlayer.open(watermarkUrl);
    }

    private void stopWatermark() {
        if (watermarkPlayer != null) {
            // The field is cleared before release so WatermarkListener, which checks it, cannot
            // reopen the player being released.
            MediaPlayerWrapper p = watermarkPlayer;
            watermarkPlayer = null;
            p.release();
        }
    }

    private void send(Intent intent) {
        // Local broadcasts reach only receivers inside this app.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendState() {
        Intent intent = new Intent(ACTION_PLAYSTATE_CHANGED);
        // Extra playstate carries the PlaybackState name as text.
        intent.putExtra("playstate", getPlayState().name());
        send(intent);
    }

    @Override
    public void onStart() {
        // Main audio started: start the pending watermark, if any, then broadcast the state.
        startWatermark();
        sendState();
    }

    @Override
    public void onOpening() {
        sendState();
    }

    @Override
    public void onCompletion() {
        stopWatermark();
        send(new Intent(ACTION_PLAYBACK_COMPLETE));
    }

    @Override
    public void onSeek(int index) {
        Intent intent = new Intent(ACTION_STREAMDATA_PLAYINGINDEX);
        // The index from the player goes out as extra playing_index.
        intent.putExtra("playing_index", index);
        send(intent);
    }

    @Override
    public void onPrepared() {
        send(new Intent(ACTION_PLAYBACK_PREPARE));
    }

    @Override
    public void onStop(boolean onlyPlayer) {
        stopWatermark();
        sendState();
    }

    @Override
    public void onPause() {
        sendState();
    }

    @Override
    public void onResume() {
        sendState();
    }

    @Override
    public void onBufferStart() {
        send(new Intent(ACTION_BUFFERING));
    }

    @Override
    public void onBufferEnd() {
        send(new Intent(ACTION_STREAMDATA_END));
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onError(int what) {
        stopWatermark();
        Intent intent = new Intent(ACTION_PLAYBACK_ERROR);
        // The error code goes out as extra error.
        intent.putExtra("error", what);
        send(intent);
    }

    /** 水印音播完时，主音频仍在播放就从头再播 */
    private class WatermarkListener implements MediaPlayerWrapper.PlayerListener {
        @Override
        public void onCompletion() {
            // Restarts only while the main audio plays; when it is paused or stopped the finished
            // watermark stays idle.
            if (watermarkPlayer != null && getPlayState() == PlaybackState.PLAYING) {
                // stop(true) followed by open replays the same URL from the start.
                watermarkPlayer.stop(true);
                watermarkPlayer.open(watermarkUrl);
            }
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onOpening() {
        }

        @Override
        public void onSeek(int percent) {
        }

        @Override
        public void onPrepared() {
        }

        @Override
        public void onStop(boolean onlyPlayer) {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onBufferStart() {
        }

        @Override
        public void onBufferEnd() {
        }

        @Override
        public void onBufferingUpdate(int percent) {
        }

        @Override
        public void onError(int what) {
        }
    }
}
