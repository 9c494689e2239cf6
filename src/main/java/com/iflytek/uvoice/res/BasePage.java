/*
 * Base class for a page delegate that plays audio. It translates host lifecycle calls, player
 * broadcasts, login and VIP changes, and connectivity changes into overridable hooks. Receivers
 * are registered in onViewAttached and removed in onDestroyed; at that point the handler's pending
 * messages are also removed. Player broadcasts are only passed on while the service's current
 * source is the exact playItem object created by playAudio. The login and VIP flags are sampled
 * when the view attaches and compared on each resume, so changes made on other screens fire
 * onLogin, onLogout or onVipStatusChanged once. playAudio, stopPlayback, pausePlayback and seekTo
 * all act only on this page's source.
 */
package com.iflytek.uvoice.res;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.domain.user.UserManager;
import com.iflytek.musicplayer.LocalMusicSource;
import com.iflytek.musicplayer.MediaPlayerWrapper.PlaybackState;
import com.iflytek.musicplayer.MediaSource;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.PlayerHelper;

import java.lang.ref.WeakReference;

/**
 * 带播放的页面基类：把宿主的生命周期、播放器广播（只关心本页播放的playItem）、登录/会员/网络变化转成子类的钩子。
 */
public abstract class BasePage extends ActivityDelegate {
    protected Context context;
    /**
     * Messages arrive at handleMessage through PageHandler. All pending messages and callbacks are
     * dropped in onDestroyed.
     */
    protected final Handler handler = new PageHandler(this);

    /** 本页交给播放服务的音源，以及它所在的段落号/段内序号 */
    protected MediaSource playItem;
    /**
     * These indexes and playItem are only set by playAudio and are used to detect a tap on the
     * item that is already playing.
     */
    protected int playParaIndex;
    protected int playSegIndex;

    /**
     * Snapshots taken in onViewAttached; onResumed updates them whenever a change is reported.
     */
    private boolean loggedIn;
    private boolean vip;

    private final BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            PlayerService service = PlayerHelper.getService();
            // Reference comparison, so a broadcast for any other source, including another page's
            // item with the same URL, is ignored.
            if (service == null || playItem == null || service.getCurrentSource() != playItem) {
                return;
            }
            String action = intent.getAction();
            if ("com.iflytek.somusicbeta.playstatechanged".equals(action)) {
                String name = intent.getStringExtra("playstate");
                PlaybackState state = name == null ? null : PlaybackState.valueOf(name);
                // Unlike the fragment base, there is no resume case: PLAYING always maps to
                // onPlayStarted. OPENING and PREPARE share onBuffering with the buffering
                // broadcast, and a null or unlisted state maps to onPlayStopped.
                if (state == PlaybackState.PLAYING) {
                    onPlayStarted();
                } else if (state == PlaybackState.OPENING || state == PlaybackState.PREPARE) {
                    onBuffering();
                } else if (state == PlaybackState.PAUSED) {
                    onPlayPaused();
                } else {
                    onPlayStopped();
                }
            } else if ("com.iflytek.somusicbeta.buffering".equals(action)) {
                onBuffering();
            } else if ("com.iflytek.somusicbeta.playbackcomplete".equals(action)) {
                onPlayCompleted();
            } else if ("com.iflytek.somusicbeta.playbackerror".equals(action)) {
                onPlayError();
            }
        }
    };

    /**
     * Registered on the activity itself rather than the local broadcast manager, for connectivity
     * changes.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // 注册时收到的粘性广播不是变化
            if (!isInitialStickyBroadcast()) {
                onNetworkChanged();
            }
        }
    };

    public BasePage(AnimationActivity activity) {
        super(activity);
        this.context = activity;
    }

    @Override
    protected void onViewAttached() {
        super.onViewAttached();
        // Sampled before any resume, so the first onResumed normally finds no change.
        loggedIn = UserManager.getInstance().isLoggedIn();
        vip = UserManager.getInstance().isVip();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.iflytek.somusicbeta.playstatechanged");
        filter.addAction("com.iflytek.somusicbeta.buffering");
        filter.addAction("com.iflytek.somusicbeta.playbackcomplete");
        filter.addAction("com.iflytek.somusicbeta.playbackerror");
        LocalBroadcastManager.getInstance(activity).registerReceiver(playReceiver, filter);
        // Must be unregistered against the same activity, which onDestroyed does.
        activity.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDelayedInit() {
        // loadData runs from the delayed init, not from the constructor or attach.
        loadData();
    }

    @Override
    public void onResumed() {
        super.onResumed();
        // 在别的页面登录、退出或开通会员后回到本页
        boolean nowLoggedIn = UserManager.getInstance().isLoggedIn();
        boolean nowVip = UserManager.getInstance().isVip();
        // Example: the user was logged out at attach, then logs in on another screen; the next
        // resume sees true, calls onLogin once, and stores true so later resumes do not repeat it.
        // The VIP check is independent, and both hooks can run before onResume in one pass.
        if (nowLoggedIn != loggedIn) {
            loggedIn = nowLoggedIn;
            if (nowLoggedIn) {
                onLogin();
            } else {
                onLogout();
            }
        }
        if (nowVip != vip) {
            vip = nowVip;
            onVipStatusChanged();
        }
        // Runs after any login or VIP hooks, so onResume already sees the updated state.
        onResume();
    }

    @Override
    public void onPaused() {
        super.onPaused();
        onPause();
    }

    @Override
    public void onStopped() {
        super.onStopped();
        onStop();
    }

    @Override
    public void onDestroyed() {
        super.onDestroyed();
        // A null token removes every pending message and runnable, so nothing reaches a destroyed
        // page.
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(playReceiver);
        try {
            activity.unregisterReceiver(networkReceiver);
        } catch (IllegalArgumentException e) {
            // 视图未创建时没有注册
        }
        // The subclass hook runs after all receivers and messages have been torn down.
        onDestroy();
    }

    @Override
    public void onHostActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    /** 视图创建后加载数据 */
    protected void loadData() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    public void onStop() {
    }

    protected void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void handleMessage(Message msg) {
    }

    protected void onPlayStarted() {
    }

    protected void onBuffering() {
    }

    protected void onPlayPaused() {
    }

    protected void onPlayStopped() {
    }

    protected void onPlayCompleted() {
    }

    protected void onPlayError() {
    }

    protected void onLogin() {
    }

    protected void onLogout() {
    }

    protected void onVipStatusChanged() {
    }

    protected void onNetworkChanged() {
    }

    /**
     * 播放url：本页同一条目（同段落号与序号）正在打开或播放时停止并返回0，开始播放返回1，url为空或没有播放服务返回-1
     */
    protected int playAudio(String url, int paraIndex, int segIndex) {
        PlayerService service = PlayerHelper.getService();
        if (StringUtil.isBlank(url) || service == null) {
            return -1;
        }
        PlaybackState state = service.getPlayState();
        // PAUSED is not in the toggle set, so tapping the same paused item starts a new source
        // from the beginning. Changing either index also starts playback anew.
        if (playItem != null && service.getCurrentSource() == playItem && paraIndex == playParaIndex && segIndex == playSegIndex
                && (state == PlaybackState.OPENING || state == PlaybackState.PREPARE || state == PlaybackState.PLAYING)) {
            service.stop();
            return 0;
        }
        // A new object every time, which makes the reference checks elsewhere follow only the
        // latest item.
        playItem = new LocalMusicSource(url);
        playParaIndex = paraIndex;
        playSegIndex = segIndex;
        service.play(playItem);
        return 1;
    }

    /** 停止本页的播放（其它页面的播放不受影响） */
    protected void stopPlayback() {
        PlayerService service = PlayerHelper.getService();
        if (service != null && playItem != null && service.getCurrentSource() == playItem) {
            // The service is told to stop only in these four states; any other state, or a
            // different current source, leaves the player alone.
            PlaybackState state = service.getPlayState();
            if (state == PlaybackState.OPENING || state == PlaybackState.PREPARE
                    || state == PlaybackState.PLAYING || state == PlaybackState.PAUSED) {
                service.stop();
            }
        }
    }

    /** 暂停本页正在播放的音频 */
    protected void pausePlayback() {
        PlayerService service = PlayerHelper.getService();
        // Only a PLAYING source of this page is paused; buffering or opening states are left
        // running.
        if (service != null && playItem != null && service.getCurrentSource() == playItem
                && service.getPlayState() == PlaybackState.PLAYING) {
            service.pause();
        }
    }

    protected void seekTo(int ms) {
        PlayerService service = PlayerHelper.getService();
        // There is no state check here, only ownership of the current source.
        if (service != null && playItem != null && service.getCurrentSource() == playItem) {
            service.seekTo(ms);
        }
    }

    /**
     * Holds the page only weakly, so queued messages do not keep it alive. A message arriving
     * after the page has been collected is dropped. The handler binds to the looper of the thread
     * that constructs the page.
     */
    private static class PageHandler extends Handler {
        private final WeakReference<BasePage> pageRef;

        PageHandler(BasePage page) {
            pageRef = new WeakReference<BasePage>(page);
        }

        @Override
        public void handleMessage(Message msg) {
            BasePage page = pageRef.get();
            if (page != null) {
                page.handleMessage(msg);
            }
        }
    }
}
