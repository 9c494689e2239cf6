/*
 * Plays one network video inside an inflated header view and drives its play/pause button, seek
 * bar, remaining-time label, cover image and full-screen mode. createHeaderView must run first,
 * because it binds the views and registers the surface callback. playVideo or playVideoWithDelay
 * then builds an AudioPlayer, and startPlayback prepares it once surfaceCreated has marked the
 * surface ready, deferring through pendingPlay until then. A one-second timer posts to
 * progressHandler, which updates the bar and label. Lifecycle callbacks pause, detach and release
 * the player, wake lock and screen receiver, and subclasses extend it through onPlayerMissing and
 * the empty hooks.
 */
package com.iflytek.uvoice.res;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.addubbing.R;
import com.iflytek.common.util.NetworkUtil;
import com.iflytek.common.util.ScreenUtil;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.MediaPlayerWrapper.PlaybackState;
import com.iflytek.uvoice.audio.AudioPlayer;
import com.iflytek.uvoice.audio.AudioPlayerListener;
import com.iflytek.uvoice.helper.PlayerHelper;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractVideoPlayer extends ActivityDelegate implements
		SurfaceHolder.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		AudioPlayerListener {

	/**
	 * Message codes handled by onMessage: MSG_DELAY_PLAY calls startPlayback, and MSG_HIDE_COVER
	 * hides the cover image.
	 */
	private static final int MSG_DELAY_PLAY = 1503;
	private static final int MSG_HIDE_COVER = 1504;

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private ImageView playButton;
	private View playVideoLayout;
	private ImageView fullScreenButton;
	private TextView timeTextView;
	private SeekBar progressSeekBar;
	private View loadingView;
	private View networkErrorTip;
	private SimpleDraweeView coverImage;
	private View playLayout;
	private View playVideoView;// 点击播放按钮的区域
	private View controlProgressLayout;

	protected String videoUrl;
	/**
	 * Target position in milliseconds, computed by onProgressChanged and applied only when the
	 * user lets go of the seek bar.
	 */
	private int seekPosition;
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	/**
	 * The task and progressTimer are replaced together by playVideo and nulled by releasePlayer. A
	 * cancelled TimerTask or Timer cannot be scheduled again, so a fresh instance is built each
	 * time.
	 */
	private TimerTask progressTask = new ProgressTimerTask();

	/**
	 * videoWidth and videoHeight stay 0 until onPrepared. screenWidth and videoHeightSmall are the
	 * inline player size set in createHeaderView and restored when leaving full screen.
	 */
	private int videoWidth, videoHeight, screenWidth, videoHeightSmall;
	private AudioPlayer player;
	private ScreenStateReceiver screenReceiver;

	private View headerView;

	protected TextView priceView;
	protected TextView originalPriceView;
	private View descLayout;

	private Timer progressTimer = new Timer();
	private boolean fullScreen = false;

	/**
	 * Last duration seen while playing, used by onCompletion to show the total time and by
	 * onStopTrackingTouch to show the remaining time.
	 */
	private int videoDuration;

	/**
	 * pendingPlay remembers a start requested before the surface existed, and surfaceCreated
	 * consumes it; surfaceReady is set only in surfaceCreated.
	 */
	private boolean pendingPlay = false;
	private boolean surfaceReady = false;
	protected TextView useTimesView;

	@SuppressLint("HandlerLeak")
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (player != null && player.isPlaying() && timeTextView != null) {
				int currentPosition = player.getCurrentPosition();
				int duration = player.getDuration();
				// The label shows the remaining time; e.g. duration 120000 and position 30000 give
				// formatTime(90000) = "01:30".
				timeTextView.setText(formatTime(duration - currentPosition));
				if (duration > 0) {
					// Scales the position to the bar's range: with max 100, position 30000 of
					// 120000 gives 25. The duration check avoids dividing by zero before the
					// length is known.
					long pos = progressSeekBar.getMax() * currentPosition
							/ duration;
					progressSeekBar.setProgress((int) pos);
					videoDuration = duration;
				}
			}
		};

	};
	protected View shareView;

	public AbstractVideoPlayer(AnimationActivity activity) {
		super(activity);
	}

	/**
	 * 更新WakeLock状态
	 */
	private void acquireWakeLock() {
		if (activity != null) {
			powerManager = (PowerManager) activity
					.getSystemService(Context.POWER_SERVICE);
			// SCREEN_BRIGHT_WAKE_LOCK keeps the screen lit during playback, and ON_AFTER_RELEASE
			// keeps it lit briefly after release.
			wakeLock = powerManager.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE), "CreateAcitivty");
			// Not reference counted, so a single release call frees this lock whatever number of
			// acquire calls it had.
			wakeLock.setReferenceCounted(false);
			wakeLock.acquire();
		}
	}

	private void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			powerManager = null;
			wakeLock = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Surface surface = holder.getSurface();
		if (surface != null) {
			boolean invalid = !surface.isValid();// API 14 以下不判断surface是否有效
			// Marks the surface ready, hands it to an existing player, cancels the 1002 hide timer
			// and shows the controls, then runs any start that startPlayback had deferred.
			if (!invalid || getSdkVersion() < 14) {
				surfaceReady = true;
				if (player != null) {
					player.setDisplay(holder);
					cancelTimer(1002);
					if (controlProgressLayout != null) {
						controlProgressLayout.setVisibility(View.VISIBLE);
					}
				}
				if (pendingPlay) {
					pendingPlay = false;
					startPlayback();
				}
			}
		}
	}

	/**
	 * Used by surfaceCreated to skip the validity check below API 14; the catch falls back to 0.
	 */
	private int getSdkVersion() {
		int sdkVersion = 0;
		try {
			sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return sdkVersion;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Pauses when the surface is destroyed, shows the play button and cancels the 1001 loading
		// timer.
		if (player != null && player.isPlaying()) {
			player.pause();
			showPlayButton();
			cancelTimer(1001);
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Stores the video size for updateVideoSize and for the full-screen button's orientation
		// choice.
		videoWidth = mp.getVideoWidth();
		videoHeight = mp.getVideoHeight();
		updateVideoSize();
		PlayerService service = PlayerHelper.getService();
		if (service != null) {
			// While the music service is preparing, opening or playing, the video is prepared but
			// not started: loading is hidden and the play button shown, so the user starts it
			// through togglePlayback, which pauses the music first.
			PlaybackState s = service.getPlayState();
			if (s == PlaybackState.PREPARE || s == PlaybackState.OPENING
					|| s == PlaybackState.PLAYING) {
				cancelTimer(1001);
				loadingView.setVisibility(View.GONE);
				showPlayButton();
				return;
			}
		}
		if (player != null) {
			// Music is paused before start so that both do not play at once.
			pauseMusicService();
			player.start();
			playVideoLayout.setVisibility(View.GONE);
			playButton.setImageResource(R.drawable.kuring_detail_video_play_pause);
			loadingView.setVisibility(View.GONE);
			// The cover stays over the surface for 300 ms after start, then onMessage hides it.
			uiHandler.sendEmptyMessageDelayed(MSG_HIDE_COVER, 300);
			cancelTimer(1001);
			cancelTimer(1002);
			// Restarts the 5-second timer whose 1002 action in onDialogAction hides the controls.
			startTimer(1002, 5000);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		progressSeekBar.setSecondaryProgress(percent);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Returns to the start state: play button, visible controls, an empty bar and the full
		// duration in the label.
		showPlayButton();
		controlProgressLayout.setVisibility(View.VISIBLE);
		progressSeekBar.setProgress(0);
		timeTextView.setText(formatTime(videoDuration));
	}

	@Override
	public boolean onPlayerError(MediaPlayer mp, int what, int extra) {
		showPlayButton();
		// With no network the inline error tip is shown; otherwise a toast with a log tag is
		// shown.
		if (!NetworkUtil.isNetworkAvailable(activity)) {
			if (networkErrorTip != null) {
				networkErrorTip.setVisibility(View.VISIBLE);
			}
		} else {
			this.showToastAndLog(R.string.video_play_error,
					"KuRingDetailFragment::2");
		}
		controlProgressLayout.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		cancelTimer(1001);
		return false;
	}

	/**
	 * Screen-on takes no action, so playback stays paused until the user resumes it.
	 */
	private void onScreenOn() {
	}

	/**
	 * Screen-off pauses the same way surfaceDestroyed does, keeping the play button in step with
	 * the paused player.
	 */
	private void onScreenOff() {
		if (player != null && player.isPlaying()) {
			player.pause();
			showPlayButton();
			cancelTimer(1001);
		}
	}

	/**
	 * The null check prevents a second registration, and unregisterScreenReceiver clears the field
	 * so it can register again.
	 */
	private void registerScreenReceiver() {
		if (screenReceiver == null) {
			screenReceiver = new ScreenStateReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			activity.registerReceiver(screenReceiver, filter);
		}
	}

	private void unregisterScreenReceiver() {
		if (screenReceiver != null) {
			activity.unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}
	}

	@Override
	protected void onViewAttached() {
		super.onViewAttached();
		registerScreenReceiver();
	}

	@Override
	public void onResumed() {
		super.onResumed();
		// onPaused detaches the listener, so it is reattached here only while it is still cleared.
		if (player != null && player.getListener() == null) {
			player.setListener(this);
		}
		acquireWakeLock();
	}

	@Override
	public void onPaused() {
		super.onPaused();
		// Pauses the video and detaches the listener; onResumed attaches it again.
		if (player != null) {
			cancelTimer(1001);
			player.pause();
			player.setListener((AudioPlayerListener) null);
		}
		showPlayButton();
		if (loadingView != null) {
			controlProgressLayout.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		}
		// The wake lock is held only between onResumed and onPaused.
		releaseWakeLock();
	}

	@Override
	public void onDestroyed() {
		super.onDestroyed();
		releaseResources();
	}

	/**
	 * Called from both onDestroyed and handleBackKey.
	 */
	private void releaseResources() {
		pauseMusicService();
		unregisterScreenReceiver();
		// Surface.release exists only from API 14, hence the version check.
		if (surfaceView != null && Build.VERSION.SDK_INT >= 14) {
			surfaceView.getHolder().getSurface().release();
		}
		releasePlayer();
	}

	// 彻底释放播放器
	public void releasePlayer() {
		// After this, playVideo with a different URL rebuilds the player, timer and task; until
		// then togglePlayback calls onPlayerMissing.
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * 初始化视频播放组件，传入inflater获取view
	 */
	public View createHeaderView(LayoutInflater inflater) {

		// Every view field is assigned here, so this must run before any method that touches the
		// views.
		headerView = inflater.inflate(R.layout.video_play_header_layout, null);

		playLayout = headerView.findViewById(R.id.play_layout);

		surfaceView = (SurfaceView) headerView.findViewById(R.id.surfaceview);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceView.setOnClickListener(this);
		surfaceView.setBackgroundResource(R.drawable.transparent_background);

		playVideoLayout = headerView.findViewById(R.id.play_video_layout);
		playVideoView = headerView.findViewById(R.id.play_video);
		playVideoView.setOnClickListener(this);
		networkErrorTip = headerView.findViewById(R.id.network_error_tip);
		loadingView = headerView.findViewById(R.id.loading);
		controlProgressLayout = headerView
				.findViewById(R.id.video_control_progress_layout);
		playButton = (ImageView) headerView.findViewById(R.id.play);
		playButton.setOnClickListener(this);
		fullScreenButton = (ImageView) headerView.findViewById(R.id.full_screen);
		fullScreenButton.setOnClickListener(this);
		progressSeekBar = (SeekBar) headerView.findViewById(R.id.progress);
		progressSeekBar.setOnSeekBarChangeListener(this);
		timeTextView = (TextView) headerView.findViewById(R.id.time_tv);
		coverImage = (SimpleDraweeView) headerView.findViewById(R.id.video_pic);

		// 根据9:5的比例来设置播放器尺寸
		screenWidth = ScreenUtil.getScreenWidth(activity);
		// Inline height at a 9:5 ratio, e.g. 1080 px wide gives 600 px high.
		videoHeightSmall = screenWidth * 5 / 9;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playLayout
				.getLayoutParams();
		params.width = screenWidth;
		params.height = videoHeightSmall;
		playLayout.setLayoutParams(params);

		descLayout = headerView.findViewById(R.id.desc_layout);

		priceView = (TextView) headerView.findViewById(R.id.price);
		originalPriceView = (TextView) headerView
				.findViewById(R.id.tv_souce_price);
		// Strike-through marks the original price; anti-alias is also set because setFlags
		// replaces all of the paint's flags.
		originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
				| Paint.ANTI_ALIAS_FLAG);
		shareView = headerView.findViewById(R.id.share);
		useTimesView = (TextView) headerView.findViewById(R.id.usetimes);
		shareView.setOnClickListener(this);
		return headerView;
	}

	/**
	 * Returns false for a blank URL or the URL already loaded, so the same video is not restarted.
	 * Otherwise it swaps in a new player, restarts the progress timer at one-second ticks and
	 * posts MSG_DELAY_PLAY after 500 ms.
	 */
	public boolean playVideo(String url) {
		if (!StringUtil.isBlank(url)
				&& (videoUrl == null || !videoUrl.equals(url))) {
			videoUrl = url;
			if (player != null) {
				player.setListener((AudioPlayerListener) null);
				player.release();
			}
			player = new AudioPlayer();
			player.setListener(this);
			// 重置视频播放进度
			if (progressTimer != null) {
				progressTimer.cancel();
			}
			if (progressTask != null) {
				progressTask.cancel();
			}
			progressTask = new ProgressTimerTask();
			progressTimer = new Timer();
			progressTimer.schedule(progressTask, 0, 1000);
			uiHandler.sendEmptyMessageDelayed(MSG_DELAY_PLAY, 500);
			return true;
		}
		return false;
	}

	/**
	 * Same as playVideo, except that with delayed false no MSG_DELAY_PLAY is posted, so playback
	 * waits for another call such as togglePlayback.
	 */
	public boolean playVideoWithDelay(String url, boolean delayed) {
		if (!StringUtil.isBlank(url)
				&& (videoUrl == null || !videoUrl.equals(url))) {
			videoUrl = url;
			if (player != null) {
				player.setListener((AudioPlayerListener) null);
				player.release();
			}
			player = new AudioPlayer();
			player.setListener(this);
			// 重置视频播放进度
			if (progressTimer != null) {
				progressTimer.cancel();
			}
			if (progressTask != null) {
				progressTask.cancel();
			}
			progressTask = new ProgressTimerTask();
			progressTimer = new Timer();
			progressTimer.schedule(progressTask, 0, 1000);
			if (delayed) {
				uiHandler.sendEmptyMessageDelayed(MSG_DELAY_PLAY, 500);
			}
			return true;
		}
		return false;
	}

	/**
	 * Runs on the Timer's background thread, so it only checks state and posts to progressHandler
	 * instead of touching views.
	 */
	private class ProgressTimerTask extends TimerTask {
		@Override
		public void run() {
			if (player != null && player.isPlaying() && progressSeekBar != null
					&& !progressSeekBar.isPressed()) {// 触摸进度条时不要更新
				progressHandler.sendEmptyMessage(0);
			}
		}
	}

	protected void hideDescLayout() {
		descLayout.setVisibility(View.GONE);
	}

	/**
	 * Blank URLs are ignored, leaving the current cover in place.
	 */
	public void loadCoverImage(String url) {
		if (StringUtil.isNotBlank(url)) {
			ImageLoader.load(coverImage, url);
		}
	}

	public void setCoverBitmap(Bitmap bm) {
		if (bm != null) {
			coverImage.setImageBitmap(bm);
		}
	}

	/**
	 * Rounds to the nearest second: 65400 ms gives "01:05", 59600 ms rounds to 60 s and carries to
	 * "01:00", and 300 ms rounds to zero but is shown as "00:01". Exactly 0 returns "00:00".
	 */
	public static String formatTime(int milliSecond) {
		if (milliSecond == 0)
			return "00:00";
		float second = (float) milliSecond / 1000;
		int min = (int) (second / 60);
		second = second % 60;
		if (second % 1 < 0.5)
			second = (int) second;
		else
			second = ((int) second) + 1;
		if (second == 0 && min == 0) {
			second = 1;
		} else if (second == 60) {
			min++;
			second = 0;
		}
		String minInt = String.valueOf(min);

		if (min < 10) {
			minInt = "0" + min;
		}
		String secondInt = String.valueOf((int) second);

		if (second < 10 && secondInt.length() == 1) {
			secondInt = "0" + (int) second;
		}
		return minInt + ":" + secondInt;
	}

	@Override
	protected void onMessage(Message msg) {
		switch (msg.what) {
		case MSG_DELAY_PLAY:
			startPlayback();
			break;
		case MSG_HIDE_COVER:
			coverImage.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Defers through pendingPlay until surfaceCreated. Otherwise it prepares the URL, shows
	 * loading and starts the 20-second 1001 timer, which onDialogAction treats as a timeout that
	 * stops the player. Any exception becomes a video-error toast.
	 */
	private void startPlayback() {
		try {
			if (!surfaceReady) {
				pendingPlay = true;
			} else if (player != null) {
				player.prepare(videoUrl);
				if (playVideoLayout != null) {
					loadingView.setVisibility(View.VISIBLE);
					playVideoLayout.setVisibility(View.GONE);
				}
				startTimer(1001, 20000);
				player.setDisplay(surfaceHolder);
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.showToastById(R.string.video_play_error);
		}
	}

	@Override
	public void onClick(View v) {
		// 播放/暂停
		if (playButton == v || playVideoView == v) {
			togglePlayback();
		} else if (v == fullScreenButton) {// 全屏播放/退出全屏
			// Both sizes are 0 until onPrepared, so full screen is refused with a loading toast.
			if ((videoWidth == 0) && (videoHeight == 0)) {
				Toast.makeText(activity.getApplicationContext(), "视频加载中...",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Wider videos rotate the activity, and the layout follows when onConfigChanged
			// receives the new orientation. Portrait or square videos are enlarged in place by
			// setFullScreen.
			if (videoWidth > videoHeight) {
				if (fullScreen) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			} else {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playLayout
						.getLayoutParams();
				setFullScreen(!fullScreen);
			}
		} else if (v == surfaceView) {// 点击视频区域
			// Tapping the video toggles the controls; showing them restarts the 5-second hide
			// timer.
			if (controlProgressLayout.getVisibility() == View.VISIBLE) {
				controlProgressLayout.setVisibility(View.GONE);
			} else {
				controlProgressLayout.setVisibility(View.VISIBLE);
				cancelTimer(1002);
				startTimer(1002, 5000);
			}
		}else if(v == shareView){
			onShareClick();
		}
	}

	/**
	 * 需要实现播放器的分享
	 */
	public void onShareClick() {
		
	}

	/**
	 * 切换视频播放状态
	 */
	public void togglePlayback() {
		if (player == null) {
			onPlayerMissing();
			return;
		}
		pauseMusicService();
		// Branches on the player's raw state codes: 8, 1 or 6 prepare again, 4 pauses, 5, 7 or 3
		// start, and 2 only shows loading. Any other code does nothing.
		int state = player.getState();
		if (state == 8 || state == 1 || state == 6) {
			player.prepare(videoUrl);
			if (playVideoLayout != null) {
				loadingView.setVisibility(View.VISIBLE);
				playVideoLayout.setVisibility(View.GONE);
			}
			startTimer(1001, 20000);
			onPlayStarted();
		} else if (state == 4) {
			player.pause();
			showPlayButton();
			onPlayPaused();
		} else if (state == 5 || state == 7 || state == 3) {
			player.start();
			if (playVideoLayout != null) {
				playButton.setImageResource(R.drawable.kuring_detail_video_play_pause);
				playVideoLayout.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
			}
			cancelTimer(1002);
			startTimer(1002, 5000);
			onPlayStarted();
		} else if (state == 2) {
			if (playVideoLayout != null) {
				loadingView.setVisibility(View.VISIBLE);
				playVideoLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns 0 when there is no player, otherwise the player's own state code.
	 */
	protected int getPlayerState() {
		if (player == null) {
			return 0;
		}
		return player.getState();
	}

	/**
	 * Called by togglePlayback when no player exists, such as before playVideo or after
	 * releasePlayer.
	 */
	public abstract void onPlayerMissing();

	public void onPlayStarted() {

	}

	public void onPlayPaused() {

	}

	/**
	 * State code 4 is paused and code 2 has its loading view hidden; both show the play button,
	 * and other codes are left alone.
	 */
	protected void resetLoadingState() {
		if (player != null) {
			int state = player.getState();
			if (state == 4) {
				player.pause();
				this.showPlayButton();
			} else if (state == 2) {
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				this.showPlayButton();
			}
		}
	}

	/**
	 * Also hides the network tip, so each of its callers clears an earlier error.
	 */
	private void showPlayButton() {
		playButton.setImageResource(R.drawable.kuring_detail_video_play_start);
		playVideoLayout.setVisibility(View.VISIBLE);
		networkErrorTip.setVisibility(View.GONE);
	}

	/** 暂停听力播放 */
	protected final void pauseMusicService() {
		PlayerService service = PlayerHelper.getService();
		if (service != null) {
			service.pause();
		}
	}

	@Override
	public void onDialogAction(LoadingDialog dialog, int what) {
		// 1001 matches the loading timer from startPlayback and togglePlayback: the player is
		// stopped and the start view restored with a timeout toast. 1002 matches the control-hide
		// timer.
		if (what == 1001) {
			if (player != null) {
				player.stop();
				if (playVideoLayout != null) {
					controlProgressLayout.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
					playVideoLayout.setVisibility(View.VISIBLE);
					networkErrorTip.setVisibility(View.GONE);
				}
				this.showToastAndLog(R.string.video_play_timeout,
						"KuRingDetailFragment::9");
			}
		} else if (what == 1002) {
			if (controlProgressLayout != null) {
				controlProgressLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (player != null) {
			int state = player.getState();
			// A position is computed only in states 5, 4 or 7: with max 100 and duration 120000,
			// progress 25 gives 30000 ms. The seek itself waits for onStopTrackingTouch.
			if (state == 5 || state == 4 || state == 7) {
				seekPosition = (int) (player.getDuration() * progress / seekBar.getMax());
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (player != null) {
			int state = player.getState();
			if (state == 5 || state == 4 || state == 7) {
				player.seekTo(seekPosition);
				if (timeTextView != null) {
					// Updates the label at once instead of waiting for the next one-second tick.
					timeTextView.setText(formatTime(videoDuration
							- player.getCurrentPosition()));
				}
			}
		}
	}

	/** 屏幕切换后，需要调整播放器的大小及页面元素的显示 */
	public void onConfigChanged(Configuration newConfig) {
		if (surfaceView != null) {
			// Landscape enters full screen; any other orientation leaves it.
			boolean full = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
			setFullScreen(full);
		}
	}

	/**
	 * Resizes playLayout to the whole screen or back to the stored inline size, sets or clears the
	 * window's fullscreen and no-limits flags, then rescales the surface and hides or shows the
	 * host's title views.
	 */
	private void setFullScreen(boolean full) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playLayout.getLayoutParams();
		if (full) {
			params.width = ScreenUtil.getScreenWidth(activity);
			params.height = ScreenUtil.getScreenHeight(activity);
			fullScreen = true;
			if (fullScreenButton != null) {
				fullScreenButton.setImageResource(R.drawable.btn_exit_full_screen);
			}
			android.view.WindowManager.LayoutParams attrs = activity
					.getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			activity.getWindow().setAttributes(attrs);
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			params.width = screenWidth;
			params.height = videoHeightSmall;
			fullScreen = false;
			if (fullScreenButton != null) {
				fullScreenButton.setImageResource(R.drawable.btn_kuring_detail_full_screen);
			}
			android.view.WindowManager.LayoutParams attrs = activity
					.getWindow().getAttributes();
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			activity.getWindow().setAttributes(attrs);
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}

		playLayout.setLayoutParams(params);
		updateVideoSize();
		setActionBarVisible(!fullScreen);
	}

	/**
	 * Looks up the title and create-button views in the window's decor view; the create views are
	 * null-checked before use.
	 */
	private void setActionBarVisible(boolean visible) {
		if (activity instanceof Activity) {
			View decorView = activity.getWindow().getDecorView();
			View titleLayout = decorView.findViewById(R.id.mp_title_layout);
			View createBtnLayout = decorView
					.findViewById(R.id.create_btn_layout);
			View createBtn = decorView.findViewById(R.id.create_btn);
			if (visible) {
				titleLayout.setVisibility(View.VISIBLE);
				if (createBtnLayout != null) {
					createBtnLayout.setVisibility(View.VISIBLE);
				}
				if (createBtn != null) {
					createBtn.setVisibility(View.VISIBLE);
				}
			} else {
				titleLayout.setVisibility(View.GONE);
				if (createBtnLayout != null) {
					createBtnLayout.setVisibility(View.GONE);
				}
				if (createBtn != null) {
					createBtn.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		// In full screen, back leaves it the way it was entered: portrait or square videos shrink
		// in place and wider videos rotate back. The key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fullScreen) {
				if (videoWidth <= videoHeight) {
					setFullScreen(false);
				} else {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				return true;
			}
		}
		return super.handleKeyDown(keyCode, event);
	}

	@Override
	protected boolean handleBackKey() {
		// Releases the player, receiver and surface before the base class handles back.
		releaseResources();
		return super.handleBackKey();
	}

	private class ScreenStateReceiver extends BroadcastReceiver {
		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				onScreenOff();
			}
		}
	}

	/**
	 * Returns 0 when no player exists.
	 */
	public int getDuration() {
		return player == null ? 0 : player.getDuration();
	}

	/**在代码中动态调整播放器尺寸*/
	private void updateVideoSize() {
		// Keeps the aspect ratio by fixing the height and scaling the width: inline 600 px with a
		// 1280x720 video gives 1066 px. Skipped while the height is 0, before onPrepared.
		if (videoHeight > 0) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
			if (fullScreen) {
				params.height = ScreenUtil.getScreenHeight(activity);
				params.width = params.height * videoWidth / videoHeight;
			} else {
				params.height = videoHeightSmall;
				params.width = videoHeightSmall * videoWidth / videoHeight;
			}
			surfaceView.setLayoutParams(params);
		}
	}
}
