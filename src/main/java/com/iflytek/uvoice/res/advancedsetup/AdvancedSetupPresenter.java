/*
 * Runs an audio setup screen where a synthesized voice track is mixed with optional background
 * music, previewed, and then turned into a paid work. onCreate reads the launch intent, restores
 * mix settings from passed params or a draft's JSON, and starts worker loads of the voice and the
 * music; the workers report back through view.sendEmptyMessage into handleMessage, which clears
 * the loading flags and recomputes the repeat counts. Preview and export share one cached mix file
 * whose name is an MD5 of every mix setting, so a previewed mix can be reused for export.
 * Generation runs as a chain: login, work name, server draft save, synth request, cached-mix check
 * or new mix, MP3 encode, upload, pay order, and finally the pay screen. Player state arrives
 * through a local broadcast receiver, and nested static runnables reach the presenter through soft
 * references.
 */
package com.iflytek.uvoice.res.advancedsetup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSON;
import com.iflytek.addubbing.R;
import com.iflytek.audio.AudioMixAdvanceTask;
import com.iflytek.audio.AudioTask;
import com.iflytek.audio.Mp3EncodeTask;
import com.iflytek.common.audio.WavConverter;
import com.iflytek.common.system.AppPathManager;
import com.iflytek.common.util.AudioDurationCalculator;
import com.iflytek.common.util.DateUtil;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.Md5Util;
import com.iflytek.common.util.StringUtil;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.uvoice.common.log.Logger;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonbizhelper.LyricsParser;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.wave.PlayProgress;
import com.iflytek.domain.bean.AdvancedParams;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.UserDrafts;
import com.iflytek.domain.user.UserManager;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.musicplayer.LocalMusicSource;
import com.iflytek.musicplayer.MediaPlayerWrapper;
import com.iflytek.musicplayer.MediaSource;
import com.iflytek.musicplayer.PcmFileSource;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.create.AdvancedSetupActivity;
import com.iflytek.uvoice.create.MatrixBgMusicSelectActivity;
import com.iflytek.uvoice.create.MatrixCreateWorkActivity;
import com.iflytek.uvoice.create.SynthProgressDialog;
import com.iflytek.uvoice.create.WorkNameDialog;
import com.iflytek.uvoice.create.pay.MatrixPayOrderActivity;
import com.iflytek.uvoice.helper.AudioDecodeHelper;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.ObjectCloneHelper;
import com.iflytek.uvoice.helper.OssUploader;
import com.iflytek.uvoice.helper.PlayerHelper;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.WorkDataHelper;
import com.iflytek.uvoice.http.request.SynthRequest;
import com.iflytek.uvoice.http.recharge.PayOrderGenRequest;
import com.iflytek.uvoice.http.request2.UserDraftsSaveRequest;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;
import com.iflytek.uvoice.http.result.Works_synth_addResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.http.result.user.User_drafts_saveResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.factory.RequestFactory;
import com.iflytek.uvoice.user.MatrixLoginActivity;
import com.iflytek.uvoice.web.H5UrlHelper;
import com.iflytek.widget.RingLimitDialog;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdvancedSetupPresenter implements PlayerContract.Presenter {
	
	/**
	 * Scratch WAV that loadTtsAudio builds from the voice PCM when no MP3 exists; it is deleted
	 * before each rebuild and again in release.
	 */
	private static final String ttsWavTempPath = AppPathManager.getInstance().getBgMusicDir() + "ttswavetemp.wav";
	
	// -------- 常量 --------
	private static final int MSG_BGM_LOAD_ERROR = 10;
	/**
	 * Message codes that worker tasks and delayed replays post through the view and that
	 * handleMessage dispatches.
	 */
	private static final int MSG_BGM_LOAD_DONE = 11;
	private static final int MSG_TTS_LOAD_ERROR = 12;
	private static final int MSG_TTS_LOAD_DONE = 13;
	private static final int MSG_BGM_PCM_PREPARED = 14;
	private static final int MSG_UPDATE_PLAY_WINDOW = 16;
	
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	private static final int REQUEST_PAY_ORDER = 13;
	private static final int REQUEST_SELECT_BGMUSIC = 50;
	private static final int REQUEST_LOGIN = 51;
	
	// 混音用途：1 试听，2 生成作品
	private static final int MIX_MODE_PLAY = 1;
	/**
	 * Stored in mixMode when a mix starts; MixSuccessRunnable and MixErrorRunnable read it to
	 * decide whether to play the result or continue exporting.
	 */
	private static final int MIX_MODE_SYNTH = 2;
	/**
	 * The runnables act only when the task's what value passed through mixListener equals this
	 * type.
	 */
	private static final int TASK_TYPE_MIX = 6;
	
	/**
	 * CacheManager keys for the last pay order, synth result and mix key; payOrderCallback writes
	 * all three together, and onGenerateClick reads them back only when the current mix key
	 * matches the cached one.
	 */
	private static final String LAST_ORDER_RESULT = "cache_order_result";
	private static final String LAST_SYNTH_RESULT = "cache_synth_result";
	private static final String LAST_PARAMS_KEY = "cache_last_params";
	
	// -------- UI界面 --------
	private PlayerContract.View2 view;
	private AnimationActivity activity;
	private ProgressHandler mHandler;
	
	private Tag category;
	private Tag tag;
	private SynthInfo synthInfo;
	private BgMusic bgMusic;
	private Speaker speaker;
	private boolean resetLastParams;
	/**
	 * True when saved settings were restored from the intent or a draft; loadBgMusic then takes
	 * both volumes from advancedParams instead of the music's default.
	 */
	private AdvancedParams advancedParams;
	/**
	 * onCreate works on a deep clone of this object, so edits on the screen leave the passed-in
	 * object unchanged.
	 */
	private AdvancedParams originalAdvancedParams;	// 页面传入的高级参数
	private Speaker_price_listResult priceResult;
	
	private PlayProgress ttsPlayer, bgPlayer;
	private WorkDataHelper draftsDao;
	

	// -------- TTS相关变量 --------
	private String ttsPcmPath, ttsMp3Path, bgPcmPath, bgMp3Path;
	/**
	 * Millisecond durations derived from PCM file sizes; they stay 0 when no PCM file exists,
	 * which makes the repeat and segment counts fall back to 1.
	 */
	private long ttsPcmDuration, bgPcmDuration;	// 音频播放时长 
	private boolean ttsLoading, bgMusicLoading;
	private String durationText;
	
	private RequestFactory requestFactory;
	private UserDraftsSaveRequest saveDraftsTask;
	private PayOrderGenRequest payOrderTask;
	private SynthRequest synthAddTask;

	private UserDrafts drafts;
	private Scene scene;
	private String workName;	// 作品名称
	/**
	 * Incremented by recordAction and reported as prm_mdfy_cnt when returnToCreate closes the
	 * page.
	 */
	private int modifyCount = 0;	// 背景音设置的修改次数 
	/**
	 * Mix key of the last generation; isLastParams reloads it from cache, checkCacheAndSynth
	 * overwrites it, and payOrderCallback caches it.
	 */
	private String lastParamsKey;
	
	// -------- 缓存作品相关 --------
	private AudioMixAdvanceTask mixTask;
	/**
	 * Runs saveDraftsLocal off the UI thread after the server accepts a draft.
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();
	private Runnable saveDraftsRunnable = new Runnable() {
		@Override
		public void run() {
			saveDraftsLocal();
		}
	};

	/**
	 * Number of voice copies placed over the music, taken from calcSegmentCount and used by
	 * buildSynthText and the mix key.
	 */
	private int textRepeatCount = 1;	// 干声在主音轨的循环播放次数

	private boolean isLoggedIn;
	private int bgRepeatCount = 1;	// 背景音的重复次数
	/**
	 * Millisecond offset into the background music where the mix starts; it shortens the usable
	 * music length in every duration check and is part of the mix key.
	 */
	private long seekPosition;		// 选取的seek位置
	
	private int bgPadding;
	
	// -------- 选择器相关 --------
	private int smallMargin = 0;
	private int largeMargin = 0;
	
	private boolean pendingSeek;
	private boolean seekApplied;
	
	// -------- 音轨调节 --------
	private float fgVolume = 1.0F;		// 前景（干声）音量
	private float bgVolume = 0.5F;	// 背景音量

	private int savedFgDelay;
	private int savedBgDelay;
	
	// -------- 播放进度 --------
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			// Runs on the UI thread through updateProgress. In READY state the selection is reset
			// to 0; otherwise the percent is position*100/duration, e.g. 15000 of 60000 ms gives
			// 25, and the indicator only moves while the user is not dragging.
			int progress = getPlayer().getCurrentPosition();
			if (getPlayer().getPlayState() == MediaPlayerWrapper.PlaybackState.READY) {
				view.updateSelection(0, true, 0);
			} else {
				totalDuration = getPlayer().getDuration();
				view.updateSelection(progress, totalDuration != 0 && !seekingTouch, totalDuration != 0 ? progress * 100 / totalDuration : 0);
			}
		}
	};
	/**
	 * Kept so release can unregister the same instance.
	 */
	private PlayStateReceiver playStateReceiver;
	
	// -------- 音频混音参数 --------
	private int playbackPosition;	// 播放位置
	private int totalDuration;
	private int mixMode;
	/**
	 * Seek bar percent (0-100); playFile seeks to it after starting when it is above 0.
	 */
	private int seekProgress;
	/**
	 * Seek percent saved when a volume slider is released, so the replay scheduled by that release
	 * resumes from the same spot; handleMessage moves it back into seekProgress.
	 */
	private int pendingProgress;
	private boolean seekingTouch;
	
	private LocalMusicSource bgPlayItem;
	private MediaSource mixPlayItem;

	/**
	 * Receives mix results and hands them to the UI thread wrapped in runnables that hold the
	 * presenter through a soft reference.
	 */
	private AudioTask.AudioTaskListener mixListener = new AudioTask.AudioTaskListener() {

		@Override
		public void onProgress(int progress, int total, int what) {
		}

		@Override
		public void onSuccess(String outputPath, int what) {
			activity.runOnUiThread(new MixSuccessRunnable(what, outputPath, AdvancedSetupPresenter.this));
		}

		@Override
		public void onError(int errorCode, int what) {
			activity.runOnUiThread(new MixErrorRunnable(what, AdvancedSetupPresenter.this));
		}
	};

	/**
	 * Set by onLoadError; worker loaders check it before posting results, so late results of a
	 * cancelled load are dropped.
	 */
	private boolean loadCancelled;

	/**
	 * Set when no background music was chosen; the page is then hidden and every end of the
	 * generate chain, success or failure, finishes the activity.
	 */
	private boolean finishAfterAction;
	private Pay_order_genResult payOrderResult;
	private Works_synth_addResult synthResult;

	private OssUploader offlineTask;
	private SynthProgressDialog progressDialog;
	private Mp3EncodeTask convertTask;
	/**
	 * Boundaries that split the export progress bar into encode (0 to start), work upload (start
	 * to mid) and music upload (mid to end); prepareExport resets them per case.
	 */
	private int synthProgressStart = 30, synthProgressMid = 70, synthProgressEnd = 100;
	
	
	/**
	 * 构造方法
	 */
	public AdvancedSetupPresenter(PlayerContract.View2 view) {
		// The view's context must be an AnimationActivity, otherwise the cast throws a
		// ClassCastException.
		this.view = view;
		this.activity = (AnimationActivity) view.getContext();
		view.setPresenter(this);
		this.requestFactory = new RequestFactory(activity);
	}
	
	/**
	 * Extra keys written here are the ones onCreate reads back; scene is added only when non-null,
	 * so onCreate then gets null for it.
	 */
	public static Intent buildIntent(Context context, 
			Tag tag, 
			BgMusic bgmusic,
			Tag category,
			SynthInfo synthInfo,
			Speaker speaker,
			Speaker_price_listResult priceresult, 
			AdvancedParams advancedParams,
			Scene scene,
			UserDrafts drafts) {
		Intent intent = new Intent(context, AdvancedSetupActivity.class);
		intent.putExtra("tag", tag);
		intent.putExtra("bgmusic", bgmusic);
		intent.putExtra("priceresult", priceresult);
		intent.putExtra("category", category);
		intent.putExtra("synthinfo", synthInfo);
		intent.putExtra("anchor", speaker);
		intent.putExtra("advanced_setup_params", advancedParams);
		intent.putExtra("draft", drafts);
		if (scene != null) {
			intent.putExtra(Scene.KEY, scene);
		}
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		draftsDao = new WorkDataHelper(activity);
		// Selector margins converted from 6 dp and 16 dp to pixels for the current screen density.
		smallMargin = DensityUtils.dpToPx(6.0F, activity);
		largeMargin = DensityUtils.dpToPx(16.0F, activity);
		Intent intent = activity.getIntent();
		tag = (Tag) intent.getSerializableExtra("tag");
		bgMusic = (BgMusic) intent.getSerializableExtra("bgmusic");
		category = (Tag) intent.getSerializableExtra("category");
		synthInfo = (SynthInfo) intent.getSerializableExtra("synthinfo");
		speaker = (Speaker) intent.getSerializableExtra("anchor");
		synthInfo.speaker_vip = speaker.is_vip;
		priceResult = (Speaker_price_listResult) intent.getSerializableExtra("priceresult");
		originalAdvancedParams = (AdvancedParams) intent.getSerializableExtra("advanced_setup_params");
		scene = (Scene) intent.getSerializableExtra(Scene.KEY);
		drafts = (UserDrafts) intent.getSerializableExtra("draft");
		
		// Settings come from the intent's params first, then from a non-empty draft JSON,
		// otherwise defaults; resetLastParams records whether saved values were found.
		if (originalAdvancedParams != null) {
			advancedParams = (AdvancedParams) ObjectCloneHelper.deepClone(originalAdvancedParams);
			resetLastParams = true;
		} else if (drafts != null && (drafts.advanced_params != null) && !drafts.advanced_params.isEmpty()) {
			// A JSON parse that yields null falls back to default settings and is treated as if
			// nothing was saved.
			advancedParams = JSON.parseObject(drafts.advanced_params, AdvancedParams.class);
			if (advancedParams == null) {
				advancedParams = new AdvancedParams();
				resetLastParams = false;
			} else {
				resetLastParams = true;
			}
		} else {
			advancedParams = new AdvancedParams();
			resetLastParams = false;
		}
		Logger.debug("cyli8", "mResetLastParams = " + resetLastParams);
	
		// 主播当前选择的声音(已合成)
		if (synthInfo != null) {
			// Paths come from the already synthesized voice; each duration is computed only when
			// its PCM file exists.
			ttsMp3Path = synthInfo.mTTSMp3Path;
			ttsPcmPath = synthInfo.mTTSPcmPath;
			if (FileUtil.exists(ttsPcmPath)) {
				ttsPcmDuration = AudioDurationCalculator.calcDurationMs(new File(ttsPcmPath).length());
				Log.d("AdvancedSetupPresenter", "excuteOnCreate mTTSPcmDuration: " + ttsPcmDuration);
			}
			bgMp3Path = synthInfo.mBgMMp3Path;
			bgPcmPath = synthInfo.mBgMPcmPath;
			if (FileUtil.exists(bgPcmPath)) {
				bgPcmDuration = AudioDurationCalculator.calcDurationMs(new File(bgPcmPath).length());
			}
			
			// Both loaders start worker tasks and finish later in handleMessage, so durations and
			// counts are not final when onCreate returns.
			loadTtsAudio();
			loadBgMusic();
		}
		
		registerPlayStateReceiver();
		SunflowerHelper.logEvent(activity, "0204001_06");
		
		// Initial control state comes from the restored or default settings.
		view.setControlsVisible(requestFactory.isAdvanceHelpShown(), 100, advancedParams.isTextLoop, advancedParams.isBgmusicAlpha, advancedParams.isModified);
		// With no background music there is nothing to adjust, so the layout is hidden and
		// generation starts at once.
		if (bgMusic == null) {			
			// 未选择背景音时隐藏界面，直接生成
			activity.findViewById(R.id.root_layout).setVisibility(View.INVISIBLE);					
			finishAfterAction = true;
			loadLoginStatus();
		} else {
			SunflowerHelper.logEvent(activity, "2006001_01");
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// A different music id clears the uploaded music URL so the new music is uploaded
			// again; picking the same id keeps it.
			if (requestCode == REQUEST_SELECT_BGMUSIC && data != null) {
				BgMusic selected = (BgMusic) data.getSerializableExtra("bgmusic");
				category = (Tag) data.getSerializableExtra("category");
				if (selected != null && (bgMusic == null || !selected.music_id.equals(bgMusic.music_id))) {
					synthInfo.bgMusicOutputUrl = null;
				}
				bgMusic = selected;
				applyBgMusicToSynthInfo();
				// Cleared so loadBgMusic applies the new music's default volume and turns text
				// looping off instead of restoring old values.
				resetLastParams = false;
				loadBgMusic();
				if (bgMusic != null) {
					// The draft mirrors the selection; removing the music writes empty strings
					// rather than nulls.
					drafts.bgmusic_name = bgMusic.music_name;
					drafts.bgmusic_no = bgMusic.music_id;
					drafts.bgmusic_url = bgMusic.audio_url;
					drafts.bgmusic_local_location = bgMusic.getFilePath();
				} else {
					drafts.bgmusic_name = "";
					drafts.bgmusic_no = "";
					drafts.bgmusic_url = "";
					drafts.bgmusic_local_location = "";
				}
				stopPlayback();
			} else if (requestCode == REQUEST_PAY_ORDER && data != null) {
				// The pay screen returns the uploaded work and music URLs so a later generation
				// can skip uploading.
				synthInfo.outputUrl = data.getStringExtra("url");
				synthInfo.bgMusicOutputUrl = data.getStringExtra("bgmusic_outputurl");
				if (finishAfterAction) {
					activity.setResult(Activity.RESULT_OK);
				}
			} else if (requestCode == REQUEST_LOGIN) {
				// A successful login resumes the generate flow where it stopped.
				onGenerateClick();
			}
		}
		// Runs for every result code, including a cancelled one, so the hidden no-music page
		// always closes after its pending screen returns.
		if (finishAfterAction) {
			activity.finish();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// Handles messages posted by the loaders and by delayed replays.
		switch (msg.what) {
		case MSG_BGM_LOAD_ERROR:
			dismissLoading();
			bgMusicLoading = false;
			showToast("背景音加载失败");
			break;
		case MSG_BGM_LOAD_DONE:
			// Whichever of the two loads finishes last dismisses the loading dialog.
			if (!ttsLoading) {
				dismissLoading();
			}
			bgMusicLoading = false;
			view.showBgWave(bgPcmDuration, getTtsDuration(), bgPlayer);
			if (bgPlayer != null) {
				// Durations may have changed since the last count, so the voice copy count is
				// recomputed once the waveform exists.
				textRepeatCount = calcSegmentCount();
			}
			// 背景音加载完成后再执行延后的播放
			if (pendingSeek) {
				pendingSeek = false;
				stopPlayback();
				view.sendMessageDelayed(MSG_UPDATE_PLAY_WINDOW, 100L);
			}
			break;
		case MSG_TTS_LOAD_ERROR:
			dismissLoading();
			ttsLoading = false;
			showToast("干声加载失败");
			break;
		case MSG_TTS_LOAD_DONE:
			ttsLoading = false;
			// The voice load dismisses the dialog only when no music is being loaded alongside it.
			if (!hasBgMusic() || !bgMusicLoading) {
				dismissLoading();
			}
			if (ttsPlayer != null) {
				textRepeatCount = calcSegmentCount();
			}
			break;
		case MSG_BGM_PCM_PREPARED:
			// The decoded PCM length gives the music duration; a missing audio_duration is filled
			// in whole seconds, e.g. 95400 ms becomes 95, and the MP3 is then loaded for the
			// waveform.
			bgPcmDuration = AudioDurationCalculator.calcDurationMs(new File(bgPcmPath).length());
			bgRepeatCount = calcRepeatCount();
			if (bgMusic.audio_duration <= 0) {
				bgMusic.audio_duration = (int) (bgPcmDuration / 1000L);
			}
			loadBgMusicFile(bgMp3Path);
			break;
		case MSG_UPDATE_PLAY_WINDOW:
			// Restores the seek percent saved by a volume slider release before replaying.
			if (pendingProgress > 0) {
				seekProgress = pendingProgress;
				pendingProgress = 0;
			}
			play();
			break;
		default:
			break;
		}
	}

	@Override
	public void release() {
		// Deletes the scratch WAV, stops any preview, drops the receiver, cancels the mix, and
		// cancels all three pending requests.
		FileUtil.delete(ttsWavTempPath);
		pausePlayback();
		unregisterPlayStateReceiver();
		stopMixTask();
		stopPlayback();
		cancelSynthAdd();
		cancelPayOrder();
		cancelDraftsSave();
	}

	public void onLoadError(int what) {
		// Only code 10 is handled; it marks loads as cancelled so workers still running discard
		// their results.
		switch (what) {
		case 10:
			loadCancelled = true;
			showToast("加载文件失败");
			break;
		default:
			break;
		}		
	}

	public void onBgLoadDone(int what) {
		switch (what) {
		case 10:
			bgMusicLoading = false;
			break;
		default:
			break;
		}
	}

	/**
	 * Desc: 取消并返回创作页面<br>
	 */
	@Override
	public void onCancelClick() {
		stopPlayback();
		returnToCreate();
	}

	/**
	 * Replaces any running ticker, reads the total duration for the clock text, and starts a
	 * ticker whose first tick comes after one second.
	 */
	private void startProgressTimer() {
		if (mHandler != null) {
			mHandler.stopTicking();
		}
		mHandler = new ProgressHandler(this);
		totalDuration = getPlayer().getDuration();
		durationText = DateUtil.formatSecondsClock(totalDuration);
		mHandler.startTicking(totalDuration);
		// The watermark flag shows only when the speaker has one and it is not globally switched
		// off.
		view.showPlaying(!CreateWorkPresenter.forceNoWatermark && speaker.watermark, totalDuration);
	}

	private void onMixPlayComplete() {
		// A completion that arrives while a replay with a saved position is pending is ignored, so
		// the finished state does not flash during the restart.
		if (pendingProgress <= 0) {
			view.showPlayComplete(seekingTouch, !CreateWorkPresenter.forceNoWatermark && speaker.watermark);
		}
	}

	private void onPlayerError() {
		if (mHandler != null) {
			mHandler.stopTicking();
			mHandler = null;
		}
		view.showPlayError();
	}

	private void onMixPaused() {
		if (mHandler != null) {
			mHandler.stopTicking();
			mHandler = null;
		}
		view.showPaused(!CreateWorkPresenter.forceNoWatermark && speaker.watermark);
	}

	@Override
	public boolean isBgMusicPlaying() {
		boolean playing = false;
		PlayerService service = PlayerHelper.getService();
		if (service != null && bgPlayItem != null && bgPlayItem.isSameSource(service.getCurrentSource())) {
			MediaPlayerWrapper.PlaybackState state = service.getPlayState();
			if (state == MediaPlayerWrapper.PlaybackState.OPENING || state == MediaPlayerWrapper.PlaybackState.PLAYING || state == MediaPlayerWrapper.PlaybackState.PREPARE) {
				playing = true;
			}
		}
		return playing;
	}

	/**
	 * 设置背景音的开始位置
	 */
	@Override
	public synchronized void seekTo(long position) {
		// Stops current playback, stores the new offset, and replays 100 ms later through the
		// message queue; the offset changes the mix key, so the replay mixes anew.
		stopPlayback();
		this.seekPosition = position;
		this.view.sendMessageDelayed(MSG_UPDATE_PLAY_WINDOW, 100L);
	}
	
	/**
	 * 计算背景音的循环次数
	 */
	private int calcRepeatCount() {
		// Counts music passes needed to cover the voice plus a 4000 ms margin. Example: music
		// 60000, voice 70000, offset 0: 60000-0-4000=56000 is not above 70000, so
		// ceil(74000/60000)=2; with 120000 ms of music the remaining 116000 suffices and the count
		// is 1. Any zero duration also gives 1.
		return bgPcmDuration > 0L && ttsPcmDuration > 0L && bgPcmDuration - seekPosition - 4000L <= ttsPcmDuration
				? (int) Math.ceil((double) (ttsPcmDuration + 4000L) / bgPcmDuration) : 1;
	}
	
	/**
	 * 计算文本的重复次数
	 */
	private int calcSegmentCount() {
		// In full-screen loop mode the usable slot is the music after the offset minus 4000 ms,
		// and each voice copy takes its length plus a 3000 ms gap. Example: voice 10000, slot
		// 56000: 56000%13000=4000 is less than 10000, so floor(4.3)=4; with slot 62000 the
		// remainder 10000 fits one more copy without a trailing gap, so ceil(4.8)=5. Outside loop
		// mode, or when the voice is longer than the slot, the count is 1.
		long sum = ttsPcmDuration;
		if (sum > 0 && view.isFullScreen()) {
			long slot = bgPcmDuration - seekPosition - 4000L;
			if (sum <= slot) {
				return (slot % (sum + 3000L) < sum) ? 
						(int) Math.floor(slot / (double)(sum + 3000L)) : 
						(int) Math.ceil(slot / (double)(sum + 3000L));
			}
		}
		return 1;
	}
	
	/**
	 * seek位置之后剩余的背景音是否比干声长
	 */
	@Override
	public boolean hasRemainingBgMusic() {
		// Example: music 60000, offset 10000, voice 40000 ms: 60000-10000-4000=46000 is above
		// 40000, so true.
		return (bgPcmDuration - seekPosition - 4000L > ttsPcmDuration);
	}
	
	private void pausePlayback() {
		// Stops rather than pauses the background preview, including when paused, and clears the
		// view's playing index; other sources are left alone.
		PlayerService service = PlayerHelper.getService();
		if (service != null && bgPlayItem != null && bgPlayItem.isSameSource(service.getCurrentSource())) {	
			MediaPlayerWrapper.PlaybackState state = service.getPlayState();
			if (state == MediaPlayerWrapper.PlaybackState.OPENING || state == MediaPlayerWrapper.PlaybackState.PLAYING
					|| state == MediaPlayerWrapper.PlaybackState.PREPARE || state == MediaPlayerWrapper.PlaybackState.PAUSED) {
				service.stop();
				view.setPlayingIndex(-1);
			}
		}
	}
	
	// 判断参数是否与上一次生成时一致
	private boolean isLastParams(String key) {
		// Also refreshes lastParamsKey from the cache; a missing cached key never equals the given
		// key.
		lastParamsKey = (String) CacheManager.getCache(LAST_PARAMS_KEY);
		return key.equals(lastParamsKey);
	}
	
	private void checkCacheAndSynth() {
		// Needs synthResult from a successful synth request; the output MP3 is named after its
		// temp_works_id and the mix after the current mix key.
		synthInfo.cacheOutPutPath = AppPathManager.getInstance().getWorksCacheDir(activity) 
				+ synthResult.temp_works_id + ".mp3";
		String key = computeMixKey();
		synthInfo.cacheMixPath = AppPathManager.getInstance().getWorksCacheDir(activity) + key;
		// With unchanged settings and either cached file present, the mix and encode are skipped
		// and the pay screen opens directly.
		if (isLastParams(key)) {
			if (!FileUtil.exists(synthInfo.cacheOutPutPath) && !FileUtil.exists(synthInfo.cacheMixPath)) {
				startSynth();
			} else {
				goToPayOrder();
			}
		} else {
			startSynth();
		}
		lastParamsKey = key;
	}	
	
	private void startSynth() {
		// Both cached files are deleted before starting, so an interrupted run never leaves a
		// stale file that a later check would reuse.
		FileUtil.delete(synthInfo.cacheOutPutPath);
		FileUtil.delete(synthInfo.cacheMixPath);
		// With music, the mix result continues in MixSuccessRunnable; without music, an existing
		// order is reused, otherwise the raw voice PCM is exported.
		if (hasBgMusic()) {
			startMix(MIX_MODE_SYNTH);
			view.showLoadingDialog();
		} else if (payOrderResult != null) {
			goToPayOrder();
		} else {
			prepareExport();
		}
	}
	
	private boolean hasBgMusic() {
		 return bgMusic != null;
	}
	
	/**
	 * 将背景音参数复制给synthInfo
	 */
	private void applyBgMusicToSynthInfo() {
		// The PCM path uses the same music-dir-plus-MD5 rule as prepareBgPcm, so both point at one
		// decoded file; with no music every music field is cleared and only the voice volume is
		// kept.
		if (synthInfo != null) {
			if (bgMusic != null) {
				synthInfo.bgmusic_no = bgMusic.getMusicId();
				synthInfo.bgmusic_name = bgMusic.music_name;
				synthInfo.mFgMVolume = fgVolume;
				synthInfo.mBgMHeaderTime = bgMusic.getBgMHeaderTime();
				synthInfo.mBgMEndTime = bgMusic.getBgMEndTime();
				synthInfo.mBgMVolume = bgMusic.getBgMVolume();
				synthInfo.mBgMusicUrl = bgMusic.audio_url;
				synthInfo.mBgMMp3Path = bgMusic.getFilePath();
				synthInfo.mBgMPcmPath = AppPathManager.getInstance().getBgMusicDir() + Md5Util.md5(bgMusic.getFilePath());
			} else {
				synthInfo.bgmusic_no = null;
				synthInfo.bgmusic_name = null;
				synthInfo.mFgMVolume = fgVolume;
				synthInfo.mBgMHeaderTime = 0L;
				synthInfo.mBgMEndTime = 0L;
				synthInfo.mBgMVolume = 0.0F;
				synthInfo.mBgMusicUrl = null;
				synthInfo.mBgMMp3Path = null;
				synthInfo.mBgMPcmPath = null;
			}
		}
	}
	
	private void loadBgMusic() {
		if (bgMusic != null) {
			// A fresh selection takes the music's default volume and turns text looping off;
			// restored settings bring back both saved volumes.
			if (!resetLastParams) {
				this.bgVolume = bgMusic.getBgMVolume();
				setTextLoop(false);
			} else {
				this.bgVolume = advancedParams.bgmusicVolume;
				this.fgVolume = advancedParams.fgmusicVolume;
			}
			// Writing both volumes back keeps drafts, the mix key and the sliders in agreement.
			this.advancedParams.fgmusicVolume = this.fgVolume;
			this.advancedParams.bgmusicVolume = this.bgVolume;
			view.setPanOffset(fgVolume, bgVolume);
			bgMp3Path = bgMusic.getFilePath();
			prepareBgPcm();
		} else {
			// Without music the paths are blanked and the duration zeroed, so calcSegmentCount
			// returns 1.
			bgPcmPath = "";
			bgMp3Path = "";
			bgPcmDuration = 0L;
		}
		updateBgMusicName();
		textRepeatCount = calcSegmentCount();
		// Dropped so the receiver no longer matches an old preview source.
		bgPlayItem = null;
	}
	
	// 准备背景音的pcm文件，不存在时先解码
	private void prepareBgPcm() {
		// Decoded PCM is cached under an MD5 of the MP3 path. When it exists the duration message
		// is posted at once; otherwise the MP3 is decoded on a worker; when neither file exists no
		// message is posted and the duration stays unchanged.
		bgPcmPath = AppPathManager.getInstance().getBgMusicDir() + Md5Util.md5(bgMusic.getFilePath());
		if (FileUtil.exists(bgPcmPath)) {
			view.sendEmptyMessage(MSG_BGM_PCM_PREPARED);
		} else if (FileUtil.exists(bgMusic.getFilePath())) {
			CacheManager.executeTask(new Runnable() {
				@Override
				public void run() {
					AudioDecodeHelper.decodeToPcm(bgMusic.getFilePath(), bgPcmPath);
					if (!loadCancelled) {
						view.sendEmptyMessage(MSG_BGM_PCM_PREPARED);
					}
				}
			});
		}
		// A new selection shows the loading dialog while the decode and waveform load run.
		if (!resetLastParams) {
			setControlsVisibleProxy(30000, false, 10);
		}
	}

	/**
	 * Desc: 返回title重新预览发音人<br>
	 */
	@Override
	public void onPreview() {
		// Recomputes the voice copy count and replays the preview with the current settings.
		refreshSynthText();
		SunflowerHelper.logEvent(activity, "0204009_01");		
		recordAction("4");
	}

	@Override
	public void play() {
		// The background preview is stopped first so only one source plays.
		pausePlayback();
		PlayerService service = PlayerHelper.getService();
		if (service != null) {
			// Play acts as a toggle: a playing mix is paused instead of restarted.
			if (isPlayingMix()) {	// 如果正在播放合成音，则暂停
				pauseMix();
			} else if (hasBgMusic()) {
				// The mix path is recomputed from the current settings each time, so any change
				// since the last mix misses the cache and triggers a new mix whose result
				// MixSuccessRunnable plays.
				synthInfo.cacheMixPath = AppPathManager.getInstance().getWorksCacheDir(activity) 
						+ computeMixKey();
				if (hasMixFile()) {
					if (isMixPaused()) {
						service.resume();
					} else {
						playFile(synthInfo.cacheMixPath);
					}
				} else {
					stopPlayback();
					// 合成音不存在，先混音
					startMix(MIX_MODE_PLAY);
					view.showMixLoading();
				}
			} else if (isMixPaused()) {
				service.resume();
			} else {
				playFile(synthInfo.mTTSPcmPath);
			}
			SunflowerHelper.logEvent(activity, "0204011_01");
		}
	}

	/**
	 * Desc: 返回创作页面<br>
	 */
	@Override
	public void goBackToCreate() {
		stopPlayback();
		returnToCreate();
	}
	
	@Override
	public void onHelpClick() {
		openHelp();
		SunflowerHelper.logEvent(activity, "0204010_01");
	}

	/**
	 * 加载用户登录状态后生成
	 */
	public void loadLoginStatus() {
		// Stores the login state for the pay screen's pre_login extra, then continues into
		// generation.
		isLoggedIn = UserManager.getInstance().isLoggedIn();
		onGenerateClick();
	}

	/**
	 * 选择背景音乐时，首先关闭其它播放器
	 */
	@Override
	public void onSelectBgMusic() {
		// Any preview is stopped before the picker opens, and the picker's result in
		// onActivityResult reloads the music.
		pausePlayback();
		stopPlayback();
		openBgMusicSelect();
		SunflowerHelper.logEvent(activity, "0204003_01");
	}
	
	@Override
	public void toggleBgAlpha() {
		openBgAlpha();
		SunflowerHelper.logEvent(activity, "0204008_01");
		recordAction("5");
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Stores the seek percent and lets the view map it onto the waveform position.
		seekProgress = progress;
		view.mapPosition(seekProgress);
	}
	
	/**
	 * 记录开始拖动seekbar的状态
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		seekingTouch = true;
	}

	/**
	 * 停止拖动seekbar，则直接跳转到相应的位置
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Only the page's own mix source is seeked, and only when playing or paused; otherwise the
		// percent waits for the next playFile.
		PlayerService service = PlayerHelper.getService();
		if (service != null && mixPlayItem != null && mixPlayItem.isSameSource(service.getCurrentSource())) {
			MediaPlayerWrapper.PlaybackState state = service.getPlayState();
			if (state == MediaPlayerWrapper.PlaybackState.PLAYING || state == MediaPlayerWrapper.PlaybackState.PAUSED) {
				service.seekToPercent(seekProgress);
			}
		}
		seekingTouch = false;
	}
	
	@Override
	public void onFgVolumeChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The slider's 0-100 maps to a 0.0-1.0 gain, e.g. 50 becomes 0.5; the new value changes
		// the mix key used by the next play.
		fgVolume = progress / 100.0F;
		advancedParams.fgmusicVolume = fgVolume;
	}

	@Override
	public void onFgVolumeTouchStart(SeekBar seekBar) {
		SunflowerHelper.logEvent(seekBar.getContext(), "0204007_01");
	}
	
	@Override
	public void onFgVolumeTouchStop(SeekBar seekBar) {
		// Saves the seek percent, stops, and replays after 100 ms, so the new volume is remixed
		// and heard from the same spot.
		pendingProgress = seekProgress;
		stopPlayback();
		view.sendMessageDelayed(MSG_UPDATE_PLAY_WINDOW, 100L);
		recordAction("6");
	}

	@Override
	public void onBgVolumeChanged(SeekBar seekBar, int progress, boolean fromUser) {
		bgVolume = progress / 100.0F;
		advancedParams.bgmusicVolume = bgVolume;
	}

	@Override
	public void onBgVolumeTouchStart(SeekBar seekBar) {
		SunflowerHelper.logEvent(seekBar.getContext(), "0204007_01");
	}

	@Override
	public void onBgVolumeTouchStop(SeekBar seekBar) {
		// Same replay as the voice slider, keeping the position while the music volume changes.
		pendingProgress = seekProgress;
		stopPlayback();
		view.sendMessageDelayed(MSG_UPDATE_PLAY_WINDOW, 100L);
		recordAction("6");
	}

	/**
	 * 加载干声，mp3不存在时将pcm转换为wav
	 */
	private void loadTtsAudio() {
		// Needs the voice as MP3 or PCM; the MP3 is preferred, and the PCM is first wrapped as 16
		// kHz 16-bit WAV in the scratch file.
		if (!FileUtil.exists(ttsMp3Path) && !FileUtil.exists(ttsPcmPath)) {
			showToast("干声文件不存在");
		} else {
			ttsLoading = true;
			loadCancelled = false;
			CacheManager.executeTask(new Runnable() {
				@Override
				public void run() {
					try {
						if (FileUtil.exists(ttsMp3Path)) {
							ttsPlayer = PlayProgress.create(ttsMp3Path, null, "mp3");
						} else if (FileUtil.exists(ttsPcmPath)) {
							FileUtil.delete(ttsWavTempPath);
							WavConverter.pcmToWav(ttsPcmPath, ttsWavTempPath, 16000, 16);
							ttsPlayer = PlayProgress.create(ttsWavTempPath, null, "wav");
						}
						if (loadCancelled) {
							return;
						}
						// A missing or empty waveform counts as a failure, and so does any
						// exception during conversion.
						if (ttsPlayer == null || ttsPlayer.getSize() == 0) {
							view.sendEmptyMessage(MSG_TTS_LOAD_ERROR);
							return;
						}
					} catch (Exception e) {
						view.sendEmptyMessage(MSG_TTS_LOAD_ERROR);
						return;
					}
					view.sendEmptyMessage(MSG_TTS_LOAD_DONE);
				}
			});
			// Without music this load alone shows the loading dialog, which prepareBgPcm otherwise
			// does.
			if (!hasBgMusic()) {
				setControlsVisibleProxy(30000, false, 10);
			}
		}
	}
	
	/**
	 * 跳转支付订单页面
	 */
	private void goToPayOrder() {
		// Needs synthResult and drafts to be set; stops the preview, passes everything the pay
		// screen needs, and afterwards records the music in the recent cache.
		dismissLoading();
		pauseMix();
		Intent intent = new Intent(activity, MatrixPayOrderActivity.class);
		intent.putExtra("payorder_result", payOrderResult);
		intent.putExtra("sampleid", synthInfo.mSampleId);
		intent.putExtra("samplename", synthInfo.mSampleName);
		intent.putExtra("key_draft_id", drafts.drafts_id);
		if (tag != null) {
			intent.putExtra("tag", tag);
		}
		intent.putExtra("pre_login", isLoggedIn ? "1" : "0");
		intent.putExtra("fromtype", synthInfo.mFromType);
		intent.putExtra("workid", synthResult.temp_works_id);
		if (synthInfo.mSpeakerLabel != null) {
			intent.putExtra("speakerlabel", synthInfo.mSpeakerLabel);
		}
		intent.putExtra("price", priceResult);
		intent.putExtra("synthinfo", synthInfo);
		intent.putExtra("advanced_setup_params", advancedParams);
		if (bgMusic != null) {
			intent.putExtra("bgmusic", bgMusic);
		}
		intent.putExtra("anchor", speaker);
		if (scene != null) {
			intent.putExtra(Scene.KEY, scene);
		}
		view.startActivityForResult(intent, REQUEST_PAY_ORDER, R.anim.push_left_in, R.anim.push_right_out);
		SunflowerHelper.logEvent(activity, "0204012_07");
		saveBgMusicCache();
	}
	
	/**
	 * 提交订单
	 */
	private void submitPayOrder() {
		// Builds a one-item order from the work name, speaker, filtered text and speed; the music
		// id is added only when music is selected.
		PayOrderSpeaker speaker = new PayOrderSpeaker();
		if (synthInfo != null) {
			speaker.order_name = workName;
			speaker.speaker_id = synthInfo.speaker_no;
			speaker.speaker_name = synthInfo.speaker_name;
			speaker.speaker_poster = synthInfo.speaker_img_url;
			speaker.content = LyricsParser.filterText(synthInfo.speaking_text);
			speaker.speed = synthInfo.speaking_rate;
		}
		
		if (bgMusic != null) {
			speaker.bg_music_id = bgMusic.music_id;
		}
		speaker.sort = "";
		
		ArrayList<PayOrderSpeaker> list = new ArrayList<PayOrderSpeaker>();
		list.add(speaker);
		requestPayOrder(list);
		view.showLoadingDialog();
	}
	
	/**
	 * 生成合成文本，带背景音时加入停顿标记
	 */
	public String buildSynthText(String text) {
		// With music the text gets a 2000 ms leading pause, textRepeatCount copies separated by
		// 3000 ms pauses, and a tail pause. In loop mode the tail fills the music: voice 10000,
		// four copies, music 60000 with one pass gives send=2000+40000+9000=51000 and a 9000 ms
		// tail; otherwise the tail is 2000 ms.
		text = LyricsParser.parseContent(text);
		if (hasBgMusic()) {
			StringBuilder sb = new StringBuilder();
			long send = 0L;
			if (bgMusic != null) {
				sb.append("[dd").append(2000L).append("]");
				send = 0L + 2000L;
			}
			for (int i = 0; i < textRepeatCount; i++) {
				if (i != 0) {
					sb.append("[dd").append(3000L).append("]");
					send += 3000L;
				}
				send += ttsPcmDuration;
				sb.append(text);
			}
			if (bgMusic != null) {
				if (view.isFullScreen()) {
					sb.append("[dd").append(bgPcmDuration * bgRepeatCount - send).append("]");
				} else {
					sb.append("[dd").append(2000L).append("]");
				}
			}
			text = sb.toString();	
		}
		return text;
	}

	/**
	 * 提交合成请求
	 */
	private void saveSynthInfo() {	
		// Sends a copy made by the SynthInfo copy constructor, whose text startOfflineTask then
		// replaces with the pause-marked text.
		ArrayList<SynthInfo> synthInfos = new ArrayList<SynthInfo>();
		synthInfos.add(new SynthInfo(synthInfo));
		startOfflineTask(synthInfos);				
	}

	private PlayerService getPlayer() {
		return PlayerHelper.getService();
	}
	
	private void updateProgress() {
		activity.runOnUiThread(progressUpdater);
	}
	
	private void onGenerateClick() {
		if (UserManager.getInstance().isLoggedIn()) {
			// Remaining music after the offset, in ms; for ring scenes it is compared with the
			// scene limit in seconds times 1000, e.g. a 40 s limit allows 40000 ms.
			long cached = bgPcmDuration - seekPosition;
			if (scene != null && scene.getIsRing() == 1 && bgMusic != null
					&& cached > scene.getMaxTime() * 1000) {
				// 合成作品时长限制
				new RingLimitDialog(activity, cached, scene.getMaxTime(), null).show();
				dismissLoading();
			} else if (isLastParams(computeMixKey())) {
				payOrderResult = (Pay_order_genResult) CacheManager.getCache(LAST_ORDER_RESULT);
				if (payOrderResult != null) {
					// 已经请求过订单，直接跳转至订单支付页
					synthResult = (Works_synth_addResult) CacheManager.getCache(LAST_SYNTH_RESULT);
					goToPayOrder();
				} else if (synthResult != null) {
					// 已经请求过合成
					checkCacheAndSynth();
				} else {
					saveDrafts();
				}
			} else if (bgMusic == null && payOrderResult != null) {
				goToPayOrder();
			} else if (StringUtil.isNotBlank(workName)) {
				saveDrafts();
			} else {
				promptWorkName();
			}
		} else {
			// Not logged in: the login screen opens, and its REQUEST_LOGIN result calls this
			// method again.
			Intent intent = new Intent(activity, MatrixLoginActivity.class);
			intent.putExtra("fromtype", 1);
			view.startActivityForResult(intent, REQUEST_LOGIN, R.anim.push_left_in, R.anim.push_right_out);
		}
	}	

	/**
	 * Desc: 关闭当前页面，返回创作页面<br>
	 */
	private void returnToCreate() {
		// Closes this page and reopens the create page with the music, its decoded PCM path, the
		// settings and the draft.
		activity.finish();
		Intent intent = new Intent(activity , MatrixCreateWorkActivity.class);
		if (bgMusic != null) {
			bgMusic.mPcmPath = bgPcmPath;				
			intent.putExtra("bgmusic", bgMusic);
		}
		intent.putExtra("advanced_setup_params", advancedParams);
		intent.putExtra("draft", drafts);
		activity.startActivity(intent);
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("prm_mdfy_cnt", String.valueOf(modifyCount));
		SunflowerHelper.onPageEnd(activity, "0204002_07", "0204001_06", params);
	}

	private void clearSynthResult() {
		// Drops earlier synth and order results and the uploaded URLs, and deletes the cached MP3,
		// so nothing from a previous request is reused.
		synthResult = null;
		payOrderResult = null;
		synthInfo.outputUrl = null;
		synthInfo.bgMusicOutputUrl = null;
		FileUtil.delete(synthInfo.cacheOutPutPath);
		synthInfo.cacheOutPutPath = null;			
	}

	/**
	 * Desc: 将当前背景音保存到背景音缓存列表中<br>
	 */
	private void saveBgMusicCache() {
		if (bgMusic != null) {
			// Moves the current music to the end of the list cached under "-1": an older entry
			// with the same id is removed, and its URL is kept when the current one has none; an
			// empty cache starts a new list.
			Bgmusics_qry_by_categResult result = CacheManager.getBgMusicResult("-1");
			if (result != null && result.size() > 0) {
				int count = result.size();
				BgMusic priorBgMusic = null;
				for (int index = 0; index < count; index++ ) {
					priorBgMusic = result.bgmusics.get(index);
					if (priorBgMusic != null && priorBgMusic.music_id.equals(bgMusic.music_id)) {
						result.bgmusics.remove(index);
						break;
					}
				}
				// 下载地址为空时沿用缓存中的地址
				if (priorBgMusic != null && priorBgMusic.music_id.equals(bgMusic.music_id) 
						&& StringUtil.isBlank((CharSequence) bgMusic.audio_url)) {
					bgMusic.audio_url = priorBgMusic.audio_url;
				}
				result.add(bgMusic);
			} else {
				result = new Bgmusics_qry_by_categResult();
				result.status = "0";
				result.add(bgMusic);
			}
			CacheManager.saveBgMusicResult(result, "-1");
		}
	}

	// ---- 广播监听 ----
	private void registerPlayStateReceiver() {
		// Listens through LocalBroadcastManager for play state, completion, error and related
		// player actions.
		playStateReceiver = new PlayStateReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.iflytek.somusicbeta.playstatechanged");
		filter.addAction("com.iflytek.somusicbeta.playbackcomplete");
		filter.addAction("com.iflytek.somusicbeta.playbackerror");
		filter.addAction("com.iflytek.somusicbeta.volchenged");
		filter.addAction("com.iflytek.somusicbeta.buffering");
		filter.addAction("com.iflytek.somusicbeta.playbackprepare");
		filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
		filter.addAction("com.iflytek.woting.phone");
		filter.addAction("com.iflytek.somusicbeta.streamdata_end");
		filter.addAction("com.iflytek.somusicbeta.streamdata_playingindex");
		filter.addAction("com.iflytek.somusicbeta.forcemusiccomplete");
		LocalBroadcastManager.getInstance(activity).registerReceiver(playStateReceiver, filter);
	}

	private void unregisterPlayStateReceiver() {
		if (playStateReceiver != null) {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(playStateReceiver);
		}
	}
	
	public long getTtsDuration() {
		// Voice duration plus the same 4000 ms margin that calcRepeatCount and hasRemainingBgMusic
		// use.
		return ttsPcmDuration + 4000L;
	}
	
	private int getWaveWidth() {
		int width;
		// Returns -1 when no music is loaded; otherwise the view maps the voice duration onto the
		// waveform width.
		if (bgPcmDuration <= 0L) {
			width = -1;
		} else {
			width = view.mapPosition((int) ttsPcmDuration);
			Logger.debug("cyli8", "mTTSWaveWidth = " + width);
		}
		return width;
	}
	
	private boolean hasMixFile() {
		return FileUtil.exists(synthInfo.cacheMixPath);
	}
	
	/**
	 * 混音文件的缓存key，由所有混音参数的MD5得到
	 */
	private String computeMixKey() {
		// Every value that changes the mix output is in the key, so any change produces a new
		// cache file name and an unchanged setup hits the cache.
		StringBuilder sb = new StringBuilder();
		sb.append(ttsPcmPath)
			.append(bgPcmPath)
			.append(fgVolume)
			.append(bgVolume)
			.append(textRepeatCount)
			.append(3000L)
			.append(seekPosition)
			.append(view.getBgAlpha())
			.append(view.isFullScreen());
		return Md5Util.md5(sb.toString());
	}
	
	private void startMix(int mode) {
		// Needs music selected and cacheMixPath set first; the mix writes 16 kHz mono 16-bit PCM
		// to that path on a worker.
		mixMode = mode;
		mixTask = new AudioMixAdvanceTask(ttsPcmPath, 
				bgPcmPath, 
				synthInfo.cacheMixPath, 
				fgVolume,
				bgVolume,
				mixListener);
		mixTask.setAudioFormat(16000, 1, 16);
		// Mix layout: voice copies, 3000 ms gap, music offset, 2000 ms lead, and a 2000 ms tail,
		// or -1 in loop mode.
		mixTask.setMixParams(calcSegmentCount(), 3000L, seekPosition, 2000L, (view.isFullScreen() ? -1L : 2000L));
		mixTask.setDampingPercent(bgMusic.damping_percent);
		mixTask.setFadeTime(2000L, 2000L);
		mixTask.setBgMusicAlpha(view.getBgAlpha());
		CacheManager.executeTask(mixTask);
	}
	
	private void stopMixTask() {
		if (mixTask != null) {
			mixTask.cancel();
			mixTask = null;
		}
	}
	
	private void playFile(String path) {
		// Plays raw 16 kHz mono 16-bit PCM, which covers both the mix output and the voice PCM.
		PlayerService service = PlayerHelper.getService();
		if (service != null) {
			PcmFileSource pcmSource = new PcmFileSource();
			pcmSource.setBitsPerSample(16);
			pcmSource.setChannels(1);
			pcmSource.setSampleRate(16000);
			pcmSource.openPath(path);
			pcmSource.setSourceKey("0");
			// Speakers with a watermark play with the URL and volume from the app's base config.
			if (speaker.watermark) {
				AppBaseConfigResult config = CacheManager.getAppBaseConfig();
				service.playWithWatermark(pcmSource, config.wmurl, config.wmvolume);
			} else {
				service.play(pcmSource);
			}
			
			if (seekProgress > 0) {
				service.seekToPercent(seekProgress);
			}
			// Remembered so the isSameSource checks can tell this page's playback apart from other
			// sources.
			mixPlayItem = pcmSource;
		}
	}
	
	private void refreshSynthText() {
		// Recomputes copies, records the gap and the loop mode in the settings, and schedules a
		// replay.
		this.textRepeatCount = calcSegmentCount();
		this.advancedParams.ttsDevideDur = 3000L;
		this.advancedParams.isTextLoop = view.isFullScreen();
		stopPlayback();
		view.sendMessageDelayed(MSG_UPDATE_PLAY_WINDOW, 100L);		
		buildSynthText(synthInfo.speaking_text);
	}
	
	@Override
	public void setTextLoop(boolean flag) {
		// Refreshes only when the requested looping differs from the view's full-screen state.
		if ((flag && !this.view.isFullScreen()) || (!flag && this.view.isFullScreen())) {
			refreshSynthText();
		}
	}
	
	/**
	 * Desc: 弹出背景音选择界面<br>
	 */
	private void openBgMusicSelect() {
		// Passes the current tag, scene, category and music so the picker can start from them.
		Intent intent = new Intent(activity, MatrixBgMusicSelectActivity.class);
		if (tag != null) {
			intent.putExtra("tag", tag);
		}
		if (scene != null) {
			intent.putExtra("scene", scene);
		}
		if (category != null) {
			intent.putExtra("category", category);
		}
		if (bgMusic != null) {
			intent.putExtra("bgmusic", bgMusic);
		}
		intent.putExtra("from_type", 2);
		view.startActivityForResult(intent, REQUEST_SELECT_BGMUSIC, R.anim.push_down_in, R.anim.push_up_out);
	}
	
	/**
	 * Desc: 弹出帮助页面<br>
	 */
	private void openHelp() {
		Intent intent = new Intent(activity, CommonH5Activity.class);
		intent.putExtra("link_url", H5UrlHelper.buildUrl(activity.getString(R.string.advance_help_url), activity));
		intent.putExtra("title", activity.getString(R.string.create_help));
		intent.putExtra("right_action", 2);
		intent.putExtra("righttv_text", "反馈");
		activity.startActivityWithAnim(intent);
		SunflowerHelper.logEvent(activity, "005002_01");
	}
	
	private void updateBgMusicName() {
		// Without music the modified flag is cleared.
		if (bgMusic == null) {
			advancedParams.isModified = false;
		}
		view.showBgMusicName(bgMusic != null, bgMusic == null ? "" : bgMusic.music_name);
	}
	
	private void loadBgMusicFile(final String path) {
		// Loads the MP3 waveform on a worker and posts a done or error message; a cancelled load
		// posts nothing.
		if (!FileUtil.exists(path)) {
			showToast("背景音文件不存在");
		} else {
			bgMusicLoading = true;
			loadCancelled = false;
			CacheManager.executeTask(new Runnable() {
				@Override
				public void run() {
					try {
						bgPlayer = PlayProgress.create(path, null, "mp3");
						if (loadCancelled) {
							return;
						}
						if (bgPlayer == null || bgPlayer.getSize() == 0) {
							view.sendEmptyMessage(MSG_BGM_LOAD_ERROR);
							return;
						}
					} catch (Exception e) {
						view.sendEmptyMessage(MSG_BGM_LOAD_ERROR);
						return;
					}
					view.sendEmptyMessage(MSG_BGM_LOAD_DONE);
				}
			});
		}
	}
	
	private void openBgAlpha() {
		// Records the view's alpha choice and replays so the new setting is heard.
		advancedParams.isBgmusicAlpha = view.getBgAlpha();
		stopPlayback();
		view.sendMessageDelayed(MSG_UPDATE_PLAY_WINDOW, 100L);
	}
	
	private boolean isPlayingMix() {
		// True only while this page's mix source is opening, preparing or playing.
		boolean playing = false;
		PlayerService service = PlayerHelper.getService();
		if (service != null && mixPlayItem != null && mixPlayItem.isSameSource(service.getCurrentSource())) {
			MediaPlayerWrapper.PlaybackState state = service.getPlayState();
			if (state == MediaPlayerWrapper.PlaybackState.OPENING || state == MediaPlayerWrapper.PlaybackState.PLAYING || state == MediaPlayerWrapper.PlaybackState.PREPARE) {
				playing = true;
			}
		}
		return playing;
	}
	
	private boolean isMixPaused() {
		// True only when this page's mix source is loaded and paused.
		PlayerService service = PlayerHelper.getService();
		return service != null && mixPlayItem != null && mixPlayItem.isSameSource(service.getCurrentSource())
				&& service.getPlayState() == MediaPlayerWrapper.PlaybackState.PAUSED;
	}
	
	private void stopPlayback() {
		// Stops only this page's mix source; other sources the player may be playing are left
		// alone.
		PlayerService service = PlayerHelper.getService();
		if (service != null && mixPlayItem != null && mixPlayItem.isSameSource(service.getCurrentSource())) {
			MediaPlayerWrapper.PlaybackState state = service.getPlayState();
			if (state == MediaPlayerWrapper.PlaybackState.OPENING || state == MediaPlayerWrapper.PlaybackState.PLAYING
					|| state == MediaPlayerWrapper.PlaybackState.PREPARE || state == MediaPlayerWrapper.PlaybackState.PAUSED) {
				service.stop();
			}
		}
	}
	
	private void pauseMix() {
		// Pause is issued only from PLAYING; a source still opening or preparing is stopped
		// instead, and other states are left as they are.
		PlayerService service = PlayerHelper.getService();
		if (service != null && mixPlayItem != null && mixPlayItem.isSameSource(service.getCurrentSource())) {
			MediaPlayerWrapper.PlaybackState state = service.getPlayState();
			if (state != MediaPlayerWrapper.PlaybackState.OPENING && state != MediaPlayerWrapper.PlaybackState.PREPARE) {
				if (state == MediaPlayerWrapper.PlaybackState.PLAYING) {
					service.pause();
				}
			} else {
				service.stop();
			}
		}
	}

	public void recordAction(String typeId) {
		// Each action increments the modify count, refreshes the modified flag, and logs the
		// action type.
		modifyCount++;
		advancedParams.isModified = isModified();
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", typeId);
		SunflowerHelper.logEvent(activity, "0204006_08", params);
	}

	private boolean isModified() {
		// Modified when music is selected and any of these differs: alpha off, loop mode on, music
		// volume other than its default, voice volume other than 1.0, or either saved delay apart
		// from the view's positions.
		return hasBgMusic() && (!view.getBgAlpha() || view.isFullScreen()
				|| bgVolume != bgMusic.getBgMVolume()
				|| fgVolume != 1.0F
				|| savedFgDelay != view.getCurrentPosition()
				|| savedBgDelay != view.getCurrentPosition() + getWaveWidth() + bgPadding * 2);
	}
	
	@Override
	public void setControlsVisibleProxy(int visibility, boolean animate, int x) {
		// Forwards its three arguments to view.showLoadingDialog.
		view.showLoadingDialog(visibility, animate, x);
	}

	@Override
	public void dismissLoading() {
		view.dismissLoadingDialog();
	}
	
	/**
	 * 输入作品名称
	 */
	private void promptWorkName() {
		// An existing draft name becomes the default name; confirming saves the draft, cancelling
		// closes a hidden page.
		if (drafts != null && !drafts.work_name.isEmpty()) {			
			synthInfo.defaultWorkName = drafts.work_name;
		}
		SunflowerHelper.logEvent(activity, "FT04005");
		new WorkNameDialog(activity, this.synthInfo.defaultWorkName, new WorkNameDialog.OnWorkNameListener() {
			
			@Override
			public void onConfirm(String input) {
				drafts.work_name = input;
				workName = input;
				saveDrafts();
				SunflowerHelper.logEvent(activity, "0204005_01");						
			}
			
			@Override
			public void onCancel() {
				if (finishAfterAction) {
					activity.finish();
				}
			}
		}).show();
	}
	
	private void showToast(String text) {
		view.showToastText(text);
	}
	
	private void showErrorResId(int stringResId) {
		view.showToastResId(stringResId);
	}

	/**
	 * 保存草稿箱
	 */
	private void saveDrafts() {
		// Runs only when logged in; the speaker number is parsed, and a blank or non-numeric music
		// id is sent as -1.
		if (UserManager.getInstance().isLoggedIn()) {
			cancelDraftsSave();
			this.saveDraftsTask = requestFactory.createTextRequest(draftsSaveCallback, 
					drafts.drafts_id, 
					drafts.work_name, 
					drafts.works_text,
					(drafts.speaker_no != null && !drafts.speaker_no.isEmpty()) ? Integer.parseInt(drafts.speaker_no) : -1, 
					(drafts.bgmusic_no != null && !drafts.bgmusic_no.isEmpty() && isNumeric(drafts.bgmusic_no)) ? Integer.parseInt(drafts.bgmusic_no) : -1, 
					drafts.scene_no);
		}
	}
	
	/**
	 * 判断一个字符串是否是数字
	 */
	private boolean isNumeric(String str) {
		// Parses as int, so "123" is true and "12a" is false, and a value outside int range is
		// false.
		boolean isNumeric = false;
		try {
			Integer.parseInt(str);
			isNumeric = true;
		} catch(Exception ex) {
		}
		return isNumeric;
	}
	
	private void cancelDraftsSave() {
		if (saveDraftsTask != null) {
			saveDraftsTask.cancelRequest();
			saveDraftsTask = null;
		}
	}

	/**
	 * Needs synthResult for its temp_works_id; any pending order request is cancelled first.
	 */
	private void requestPayOrder(ArrayList<PayOrderSpeaker> list) {	
		cancelPayOrder();
		payOrderTask = requestFactory.createSpeakerRequest(payOrderCallback, 
				workName, synthResult.temp_works_id,
				synthInfo.mSynthType,
				list, 
				2, 
				scene != null ? scene.getSceneNo() : -1);	
		payOrderTask.start(activity);
	}
	
	private void cancelPayOrder() {
		if (payOrderTask != null) {
			payOrderTask.cancelRequest();
			payOrderTask = null;
		}
	}
	
	private void startOfflineTask(ArrayList<SynthInfo> list) {
		// Cancels a pending synth request and wipes earlier results before building the new one.
		cancelSynthAdd();
		clearSynthResult();

		for (SynthInfo info : list) {
			// Each entry's text is rebuilt from this presenter's own text with pause markers, so
			// all entries get the same text.
			info.speaking_text = buildSynthText(synthInfo.speaking_text);
		}
		
		synthAddTask = requestFactory.createSynthRequest(synthAddCallback, 
				list, 
				synthInfo.mSynthType,
				drafts.drafts_id, 
				synthInfo.mSampleId,
				true, 
				scene != null ? scene.getSceneNo() : -1);	
		view.showLoadingDialog();
	}
	
	private void cancelSynthAdd() {
		if (synthAddTask != null) {
			synthAddTask.cancelRequest();
			synthAddTask = null;
		}		
	}

	/**
	 * 将草稿保存到本地数据库
	 */
	private void saveDraftsLocal() {
		// Stores the settings as JSON in the draft, then updates an existing row or inserts one,
		// keeping the new row id unless the insert returned -1.
		if (UserManager.getInstance().isLoggedIn()) {
			drafts.advanced_params = JSON.toJSONString(advancedParams);
			if (draftsDao.exists(drafts.id)) {
				draftsDao.update(drafts);
			} else {
				long draft_id = draftsDao.insert(drafts);
				if (draft_id != -1L) {
					drafts.id = draft_id;
				}
			}
		}
	}
	
	// 草稿保存完成后请求合成
	private RequestListener draftsSaveCallback = new RequestListener() {

		@Override
		public void onResponse(Response response, int reqId) {
			// The synth request goes ahead whether or not the draft save succeeded; only a
			// successful reqId 0 updates the draft id and saves it locally.
			cancelDraftsSave();
			if (reqId == 0) {
				User_drafts_saveResult result = (User_drafts_saveResult) response;
				if (result.requestSuccess()) {
					drafts.drafts_id = result.drafts_id;
					executor.execute(saveDraftsRunnable);
				} 
			}
			saveSynthInfo();
		}
	};

	private RequestListener payOrderCallback = new RequestListener() {
		
		@Override
		public void onResponse(Response response, int reqId) {
			// reqId 1 and 2 show the network-exception and timeout messages; success caches order,
			// synth result and mix key, then opens the pay screen.
			cancelPayOrder();
			
			if (reqId == 1) {
				dismissLoading();
				ToastUtil.showToastShort(activity, activity.getResources().getString(R.string.network_exception_retry_later));
			} else if (reqId == 2) {
				dismissLoading();
				ToastUtil.showToastShort(activity, activity.getResources().getString(R.string.network_timeout));
			} else {
				Pay_order_genResult result = (Pay_order_genResult) response;
				if (result.requestSuccess()) {
					payOrderResult = result;
					CacheManager.putCache(LAST_ORDER_RESULT, payOrderResult, false);
					CacheManager.putCache(LAST_SYNTH_RESULT, synthResult, false);
					CacheManager.putCache(LAST_PARAMS_KEY, lastParamsKey, false);
					goToPayOrder();
					return;
				}
				// 生成订单失败
				dismissLoading();
				ToastUtil.showToastShort(activity, result.getMessage());
			}
			// Every failed path closes the hidden page.
			if (finishAfterAction) {
				activity.finish();
			}
		}
	};
	
	private RequestListener synthAddCallback = new RequestListener() {
		
		@Override
		public void onResponse(Response response, int reqId) {
			// Success needs a non-blank temp_works_id, which checkCacheAndSynth uses to name the
			// output file.
			cancelSynthAdd();
			
			if (reqId == 1) {
				dismissLoading();
				ToastUtil.showToastShort(activity, activity.getResources().getString(R.string.network_exception_retry_later));
			} else if (reqId == 2) {
				dismissLoading();
				ToastUtil.showToastShort(activity, activity.getResources().getString(R.string.network_timeout));
			} else {
				Works_synth_addResult result = (Works_synth_addResult) response;
				if (result.requestSuccess() && StringUtil.isNotBlank(result.temp_works_id)) {
					synthResult = result;
					checkCacheAndSynth();
					return;
				}
				dismissLoading();
				ToastUtil.showToastShort(activity, result.getMessage());
			}
			if (finishAfterAction) {
				activity.finish();
			}				
		}
	};	
	
	/**
	 * 准备作品文件并上传，全部已上传时返回true
	 */
	private boolean prepareExport() {
		// Returns true when the work URL exists and, for music with mType 1, its URL too;
		// otherwise it shows a progress dialog, starts the first missing step and returns false,
		// and the chain ends in submitPayOrder.
		boolean submit = true;
		if (StringUtil.isBlank((CharSequence) synthInfo.outputUrl)
				|| isUgcBgMusic() && StringUtil.isBlank((CharSequence) synthInfo.bgMusicOutputUrl)) {
			progressDialog = new SynthProgressDialog(activity);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the progress dialog asks for confirmation; confirming stops the
					// upload and the encode, declining shows the dialog again.
					ConfirmDialog confirmDialog = new ConfirmDialog(activity, "终止保存？", "", false);
					confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
						
						@Override
						public void onConfirmed() {
							cancelConvert();
							cancelConvertTask();
							if (progressDialog != null) {
								progressDialog.release();
								progressDialog = null;
							}
							if (finishAfterAction) {
								activity.finish();
							}
						}
						
						@Override
						public void onCancelled() {
							if (progressDialog != null) {
								progressDialog.show();
							}
						}
					});
					confirmDialog.show();
				}
			});
			progressDialog.show();
			if (StringUtil.isNotBlank(synthInfo.outputUrl)) {
				// 作品文件已有url,背景音乐文件没有url
				String cachedUrl = getCachedBgMusicUrl();
				if (StringUtil.isNotBlank(cachedUrl)) {
					// 背景音已上传
					synthInfo.bgMusicOutputUrl = cachedUrl;
					submitPayOrder();
				} else {
					// Only the music upload remains, so its progress fills the whole bar.
					synthProgressStart = 0;
					synthProgressMid = 0;
					synthProgressEnd = 100;
					uploadFile(synthInfo.mBgMMp3Path, 2);
				}
			} else if (FileUtil.exists(synthInfo.cacheOutPutPath)) {
				// 本地存在作品文件
				synthProgressStart = 0;
				if (isUgcBgMusic()) {
					if (StringUtil.isNotBlank(getCachedBgMusicUrl())) {
						synthProgressMid = 100;
					} else {
						synthProgressMid = 70;
						synthProgressEnd = 100;
					}
				} else {
					synthProgressMid = 100;
				}
				uploadFile(synthInfo.cacheOutPutPath, 1);
			} else if (FileUtil.exists(synthInfo.cacheMixPath)) {
				// 本地存在混音文件
				synthProgressStart = 30;
				if (isUgcBgMusic()) {
					if (StringUtil.isNotBlank(getCachedBgMusicUrl())) {
						synthProgressMid = 100;
					} else {
						synthProgressMid = 70;
						synthProgressEnd = 100;
					}
				} else {
					synthProgressMid = 100;
				}
				startConvert(synthInfo.cacheMixPath);
			} else {
				synthProgressStart = 30;
				if (isUgcBgMusic()) {
					if (StringUtil.isNotBlank(getCachedBgMusicUrl())) {
						synthProgressMid = 100;
					} else {
						synthProgressMid = 70;
						synthProgressEnd = 100;
					}
				} else {
					synthProgressMid = 100;
				}
				// With no cached files the raw voice PCM is encoded.
				startConvert(synthInfo.mTTSPcmPath);
			}
			submit = false;
		}
		return submit;
	}
	
	private void dismissCancelDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private boolean isUgcBgMusic() {
		return bgMusic != null && bgMusic.mType == 1;
	}
	
	private String getCachedBgMusicUrl() {
		// Upload URLs are cached under an MD5 of the local source path plus singer, the same key
		// uploadFile stores under.
		return CacheManager.getUploadUrl(Md5Util.md5(bgMusic.mLocalSrcPath + bgMusic.mSinger));
	}
	
	/**
	 * 上传文件，type为1时上传作品，为2时上传背景音
	 */
	private void uploadFile(String path, final int type) {
		// Callbacks run on the UI thread. Progress maps into the step's range, e.g. start 30, mid
		// 70, 50% done gives 30+40*50/100=50; a finished work upload goes on to the music upload
		// when needed, and a finished music upload caches its URL.
		offlineTask = new OssUploader(new OssUploader.OssUploadListener() {
			
			@Override
			public void onSuccess(final String url) {
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (type == 1) {
								synthInfo.outputUrl = url;
								offlineTask = null;
								if (isUgcBgMusic()) {
									String cachedUrl = getCachedBgMusicUrl();
									if (StringUtil.isNotBlank(cachedUrl)) {
										synthInfo.bgMusicOutputUrl = cachedUrl;
										dismissCancelDialog();
										submitPayOrder();	
									} else {
										uploadFile(synthInfo.mBgMMp3Path, 2);
									}
								} else {
									dismissCancelDialog();
									submitPayOrder();
								}
							} else if (type == 2) {
								synthInfo.bgMusicOutputUrl = url;
								// 存储背景音url到缓存
								CacheManager.saveUploadUrl(url, Md5Util.md5(bgMusic.mLocalSrcPath + bgMusic.mSinger));
								offlineTask = null;
								dismissCancelDialog();
								submitPayOrder();
							}
						}
					});
				}
			}
			
			@Override
			public void onProgress(final int progress) {
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (progressDialog != null) {
								int percent = 0;
								if (type == 1) {
									percent = synthProgressStart + (synthProgressMid - synthProgressStart) * progress / 100;
								} else if (type == 2) {
									percent = synthProgressMid + (synthProgressEnd - synthProgressMid) * progress / 100;
								}
								progressDialog.updateProgress(percent);				
							}
						}
					});
				}
			}
			
			@Override
			public void onFailed() {
				offlineTask = null;
				showErrorResId(R.string.works_synth_error); 
				dismissCancelDialog();
				if (finishAfterAction) {
					activity.finish();
				}
			}
		});
		// Music uploads go to a separate folder from work uploads.
		String dir = type == 2 ? "works_offline/bgmusic_ugc" : "works_offline";
		offlineTask.upload(path, dir);
	}
	
	private void cancelConvert() {
		if (offlineTask != null) {
			offlineTask.cancel();
			offlineTask = null;
		}
	}
	
	/**
	 * 将pcm文件转换为MP3文件
	 */
	private void startConvert(String path) {
		// Encodes mono 16 kHz PCM to MP3 at the cache output path; encode progress fills 0 to
		// synthProgressStart, e.g. 50 of 100 with start 30 shows 15, and success starts the work
		// upload.
		convertTask = new Mp3EncodeTask(path, synthInfo.cacheOutPutPath, 1, 16000, 256, new AudioTask.AudioTaskListener() {

			@Override
			public void onProgress(final int progress, final int total, int what) {
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (progressDialog != null) {
								progressDialog.updateProgress(synthProgressStart * progress / total);			
							}
						}
					});
				}
			}

			@Override
			public void onSuccess(String outputPath, int what) {
				uploadFile(synthInfo.cacheOutPutPath, 1);
			}

			@Override
			public void onError(int errorCode, int what) {
				convertTask = null;
				showErrorResId(R.string.works_synth_error); 
				dismissCancelDialog();
				if (finishAfterAction) {
					activity.finish();
				}
			}					
		});
		CacheManager.executeTask(convertTask);
	}
	
	private void cancelConvertTask() {
		if (convertTask != null) {
			convertTask.cancel();
			convertTask = null;
		}
	}

	/**
	 * 混音失败
	 */
	private static class MixErrorRunnable extends TypedRunnable {
		/**
		 * Holds the presenter through a soft reference so the pending runnable does not keep it
		 * reachable; a preview failure hides the mix spinner, an export failure dismisses the
		 * loading dialog.
		 */
		private SoftReference<AdvancedSetupPresenter> presenterRef;
		
		private MixErrorRunnable(int type, AdvancedSetupPresenter presenter) {
			super(type);
			this.presenterRef = new SoftReference<AdvancedSetupPresenter>(presenter);
		}
		
		@Override
		public void run() {
			AdvancedSetupPresenter presenter = presenterRef.get();
			if (presenter != null && taskType == TASK_TYPE_MIX) {
				if (presenter.mixMode == MIX_MODE_PLAY) {
					presenter.view.hideMixLoading();
					presenter.showErrorResId(R.string.playback_error);
				} else if (presenter.mixMode == MIX_MODE_SYNTH) {
					presenter.dismissLoading();
					presenter.showErrorResId(R.string.works_synth_error);
				}
			}
		}
	}
	
	/**
	 * Ticks first one second after starting, then every 100 ms while the player position is above
	 * 0, refreshing progress on the UI thread.
	 */
	private static class ProgressHandler extends Handler {
		protected int progress = 0;
		protected int intervalMs = 100;
		private Runnable tickRunnable = new Runnable() {
			
			@Override
			public void run() {
				AdvancedSetupPresenter presenter = presenterRef.get();
				if (presenter == null || presenter.getPlayer() == null) {
					return;
				}
				Log.d("aifeng", "run: " + presenter.getPlayer().getCurrentPosition());
				// Ticking stops once the position reads 0 or less, and stopTicking removes a tick
				// already queued.
				if (presenter != null && presenter.getPlayer().getCurrentPosition() > 0) {
					presenter.updateProgress();
					postDelayed(this, intervalMs);
				}
			}
		};
		private SoftReference<AdvancedSetupPresenter> presenterRef;

		public ProgressHandler(AdvancedSetupPresenter presenter) {
			presenterRef = new SoftReference<AdvancedSetupPresenter>(presenter);
		}
		
		public void stopTicking() {
			this.removeCallbacks(this.tickRunnable);
		}
		
		public void startTicking(int progress) {
			if (presenterRef.get() != null) {
				this.progress = progress;
				this.postDelayed(this.tickRunnable, 1000L);
			}
		}
	}

	/**
	 * 混音成功
	 */
	private static class MixSuccessRunnable extends TypedRunnable {
		/**
		 * A preview mix is played at once; an export mix is checked against the ring scene's limit
		 * using the duration derived from the file size, and an oversized file is deleted with a
		 * dialog shown; otherwise export continues and an already uploaded work goes straight to
		 * the order.
		 */
		private final String path;
		private SoftReference<AdvancedSetupPresenter> presenterRef;
		
		private MixSuccessRunnable(int type, String path, AdvancedSetupPresenter presenter) {
			super(type);
			this.path = path;
			this.presenterRef = new SoftReference<AdvancedSetupPresenter>(presenter);
		}
		
		@Override
		public void run() {
			AdvancedSetupPresenter presenter = presenterRef.get();
			if (presenter != null && taskType == TASK_TYPE_MIX) {
				if (presenter.mixMode == MIX_MODE_PLAY) {
					presenter.playFile(path);
				} else if (presenter.mixMode == MIX_MODE_SYNTH) {
					long duration = AudioDurationCalculator.calcDurationMs(new File(path).length());
					if (presenter.scene != null && presenter.scene.getIsRing() == 1 && 
							duration > presenter.scene.getMaxTime() * 1000) {
						// 合成作品时长限制
						FileUtil.delete(path);
						new RingLimitDialog(presenter.activity, duration, presenter.scene.getMaxTime(), null).show();
						presenter.dismissLoading();
					} else if (presenter.prepareExport()) {
						presenter.submitPayOrder();
					}
				}
			}
		}
	}

	/**
	 * Carries the task's what value so the runnables can ignore results of other task types.
	 */
	private static abstract class TypedRunnable implements Runnable {
		protected final int taskType;
		
		private TypedRunnable(int type) {
			this.taskType = type;
		}
	}
	
	/**
	 * Sources are compared by identity with the page's own items. PLAYING on the background
	 * preview seeks it once to the position modulo the music length, e.g. 70000 with 60000 ms of
	 * music seeks to 10000; PLAYING on the mix starts the progress ticker.
	 */
	private static class PlayStateReceiver extends BroadcastReceiver {
		private SoftReference<AdvancedSetupPresenter> presenterRef;
		
		public PlayStateReceiver(AdvancedSetupPresenter presenter) {
			this.presenterRef = new SoftReference<AdvancedSetupPresenter>(presenter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			AdvancedSetupPresenter presenter = presenterRef.get();
			if (presenter != null) {
				String action = intent.getAction();
				PlayerService service = PlayerHelper.getService();
				MediaSource src = service != null ? service.getCurrentSource() : null;
				if (action != null && service != null && src != null) {
					if ("com.iflytek.somusicbeta.playstatechanged".equals(action)) {
						MediaPlayerWrapper.PlaybackState current = Enum.valueOf(MediaPlayerWrapper.PlaybackState.class, intent.getStringExtra("playstate"));						
						switch (current) {
						case PAUSED:
							if (src == presenter.mixPlayItem) {
								presenter.onMixPaused();
							}
							break;
						case PLAYING:
							if (src == presenter.bgPlayItem) {
								if (presenter.isBgMusicPlaying() && !presenter.seekApplied) {
									service.seekTo((int) (presenter.playbackPosition % presenter.bgPcmDuration));
									Logger.debug("cyli8", "seekTo = " + presenter.playbackPosition);
									presenter.seekApplied = true;
								}
							} else if (src == presenter.mixPlayItem) {
								presenter.startProgressTimer();
							}
							break;
						default:
							break;
						}
					} else if ("com.iflytek.somusicbeta.playbackcomplete".equals(action)) {
						if (src == presenter.mixPlayItem) {
							presenter.onMixPlayComplete();
						}
					} else if (!"com.iflytek.somusicbeta.forcemusiccomplete".equals(action)
							&& "com.iflytek.somusicbeta.playbackerror".equals(action) && src == presenter.mixPlayItem) {
						presenter.onPlayerError();
					}
				} else {
					// Without a player, source or action the broadcast is treated as playback
					// completion.
					presenter.onMixPlayComplete();
				}
			}
		}
	}
}
