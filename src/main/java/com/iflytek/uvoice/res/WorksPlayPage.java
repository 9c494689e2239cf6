/*
 * Shows one dubbing work: a sample (type 1) or a user's own work. It plays the work's audio,
 * tracks progress and offers favorite, repeat, export, share, ring-tone and re-create actions.
 * loadData swaps in a cached copy of the work off the main thread and then posts message 1504.
 * That message refreshes the title and info panel, plays at once if text is already present, and
 * always asks the server for fresh detail. Player callbacks drive the play button, seek bar and a
 * ProgressTimer that refreshes the time label every 500 ms. Favorite, detail and ring requests all
 * report back through onResponse or their own listeners.
 */
package com.iflytek.uvoice.res;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.addubbing.R;
import com.iflytek.common.util.PrefsUtil;
import com.iflytek.common.util.StringUtil;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.common.util.UrlUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonbizhelper.LyricsParser;
import com.iflytek.common.system.AppPathManager;
import com.iflytek.common.system.BrowserLauncher;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.user.UserManager;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.http.core.BaseHttpRequest;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.musicplayer.LocalMusicSource;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.MediaPlayerWrapper.PlaybackState;
import com.iflytek.uvoice.util.SpeakerHelper;
import com.iflytek.uvoice.create.output.WorksExporter;
import com.iflytek.uvoice.helper.AuditHelper;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.PlayerHelper;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.UpgradeState;
import com.iflytek.uvoice.http.request.FreeWorksQueryRequest;
import com.iflytek.uvoice.http.request.RingH5UrlGenRequest;
import com.iflytek.uvoice.http.request.RingH5UrlGetRequest;
import com.iflytek.uvoice.http.request.SceneQryRequest;
import com.iflytek.uvoice.http.request.VipInfoRequest;
import com.iflytek.uvoice.http.request.WorksQryRequest;
import com.iflytek.uvoice.http.request2.UserFavoriteQryRequest;
import com.iflytek.uvoice.http.request2.UserFavoriteSaveRequest;
import com.iflytek.uvoice.http.request2.UserFavoritesRemoveRequest;
import com.iflytek.uvoice.http.request2.UserWorksQrySingleRequest;
import com.iflytek.uvoice.http.result.RingH5UrlGenResult;
import com.iflytek.uvoice.http.result.RingH5UrlGetResult;
import com.iflytek.uvoice.http.result.SceneQry2Result;
import com.iflytek.uvoice.http.result.WorksQryResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.user.User_favorite_qryResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.res.advancedsetup.CreateWorkPresenter;
import com.iflytek.uvoice.share.ShareDialog;
import com.iflytek.uvoice.user.MatrixLoginActivity;
import com.iflytek.widget.SetRingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class WorksPlayPage extends BasePage implements SeekBar.OnSeekBarChangeListener, RequestListener
{
	/**
	 * The work being shown; a cached or freshly fetched detail object can replace it, so other
	 * code must not hold on to the instance passed to the constructor.
	 */
	protected BaseWorks works;
	
	private RelativeLayout rootLayout;
	
	private TextView nameText;
	private TextView bgMusicText;
	
	private View leftButton;
	private ImageView leftIcon;
	private TextView leftText;
	
	protected ImageView playButton;
	private ProgressBar loadingBar;
	
	private View rightButton;
	private ImageView rightIcon;
	private TextView rightText;
	
	private SeekBar seekBar;
	/**
	 * Track length in milliseconds, read from the player when playback starts and again on every
	 * timer tick.
	 */
	private int duration;
	/**
	 * Target position in milliseconds, worked out from the seek bar while the user drags and
	 * applied only when the drag ends.
	 */
	private int seekPosition;
	private String lastTimeText;
	private TextView startTimeText;
	private TextView endTimeText;
	private TextView createButton;
	
	private TextView warningText;
	
	private BaseWorksPanel infoPanel;
	/**
	 * A new timer is built on each play start, and it is stopped and cleared on pause, stop,
	 * completion and destroy.
	 */
	private ProgressTimer progressTimer;
	/**
	 * Records which action to resume after login returns with request code 51: 8 stores the
	 * favorite, 9 starts the export.
	 */
	private int pendingFromType;
	private VipInfoRequest relatedRequest;
	private FreeWorksQueryRequest pendingRequest;
	/**
	 * Holds at most one exporter; releaseDubbing frees the old one before a new one is made.
	 */
	private WorksExporter dubbingHelper;
	private UserWorks userWorks;
	/**
	 * Built lazily on the first share or export check and reused after that; onCancel with result
	 * code 10 cancels it.
	 */
	private AuditHelper exportDialog;
	/**
	 * Hides the repeat warning; toggleRepeat removes and reposts it so each tap shows the warning
	 * for a full second.
	 */
	private Runnable hideWarningTask = new Runnable() {
		@Override
		public void run() {
			warningText.setVisibility(View.GONE);
		}
	};
	
	/**
	 * -1 means unknown or cleared, 0 means not stored, 1 means stored; only 1 counts as a
	 * favorite, and the value is returned to the caller under "stored".
	 */
	private int favoriteState = -1;
	private boolean repeatEnabled = false;
	/**
	 * Set while the page is paused so a completed track does not restart in repeat mode behind the
	 * user's back.
	 */
	private boolean paused = false;
	
	/**
	 * Only the work is kept; views are made later in createView and data is loaded in loadData.
	 */
	public WorksPlayPage(AnimationActivity activity, BaseWorks works, Prog prog) {
		super(activity);
		this.works = works;
	}
	
	@Override
	protected View createView() {
		// Types 2 and 4 get the user-work layout, all others the sample layout, so view ids
		// outside the shared set may be missing in one of them.
		View contentView = inflateLayout();
		
		this.rootLayout = (RelativeLayout) contentView.findViewById(R.id.rootview);
		this.nameText = (TextView) contentView.findViewById(R.id.name);
		this.bgMusicText = (TextView) contentView.findViewById(R.id.bgmusic);
		this.leftButton = contentView.findViewById(R.id.work_play_left);
		leftButton.setOnClickListener(leftClickListener);
		this.leftIcon = (ImageView) contentView.findViewById(R.id.work_play_left_icon);
		this.leftText = (TextView) contentView.findViewById(R.id.work_play_left_text);	
		
		this.playButton = (ImageView) contentView.findViewById(R.id.play);
		playButton.setOnClickListener(playClickListener);
		this.loadingBar = (ProgressBar) contentView.findViewById(R.id.loadingbar);
		
		this.rightButton = contentView.findViewById(R.id.work_play_right);
		rightButton.setOnClickListener(rightClickListener);
		this.rightIcon = (ImageView) contentView.findViewById(R.id.work_play_right_icon);
		this.rightText = (TextView) contentView.findViewById(R.id.work_play_right_text);
		
		this.seekBar = (SeekBar) contentView.findViewById(R.id.seekbar);
		// Progress is kept as a percentage from 0 to 100, and both onProgressChanged and
		// updateTimeDisplay convert with that scale.
		seekBar.setMax(100);
		seekBar.setOnSeekBarChangeListener(this);
		this.startTimeText = (TextView) contentView.findViewById(R.id.starttime);
		this.endTimeText = (TextView) contentView.findViewById(R.id.endtime);
		this.createButton = (TextView) contentView.findViewById(R.id.create_btn);
		createButton.setOnClickListener(createClickListener);
		
		this.warningText = (TextView) contentView.findViewById(R.id.warning_message);
		
		// These fill in from whatever work is present now; handleMessage runs them again once the
		// cache lookup has finished.
		updateTitleInfo();
		refreshInfoPanel();
		
		// Samples get the favorite button on the left; every other type gets repeat on the left,
		// the ring button on the right and the export control.
		if (works != null && works.getType() == 1)
		{
			onEvent("0502000_06");
			refreshFavoriteButton();
		}
		else
		{
			if (works instanceof UserWorks)
			{
				// The notice view is looked up only for UserWorks, so sensitiveText stays null for
				// other types.
				sensitiveText = (TextView) contentView.findViewById(R.id.sensitive_text);
				UserWorks userWorks = (UserWorks) works;
				if (userWorks.sensitive_level == 1) {
					sensitiveText.setVisibility(View.VISIBLE);
					sensitiveText.setText("根据监管部门要求，内容正在审核或者已被屏蔽。如有问题，请联系客服处理。");
				}
			}
			updateRepeatButton(repeatEnabled);
			updateRingState();
			
			contentView.findViewById(R.id.work_export).setOnClickListener(exportClickListener);
		}
		
		return contentView;
	}

	private TextView sensitiveText;
	/**
	 * The right button shows only for works marked as rings; otherwise it is hidden, so
	 * rightClickListener cannot fire for them.
	 */
	private void updateRingState() {
		if (works.getIsRing() == 1) {
			SunflowerHelper.logEvent(activity, "0812002_01");
			rightIcon.setImageResource(R.drawable.work_set_ring);
			rightText.setText("设彩铃");
			rightButton.setVisibility(View.VISIBLE);
			
		} else {
			rightButton.setVisibility(View.GONE);
		}
	}

	private View inflateLayout()
	{
		if (works.getType() == 2 || works.getType() == 4)
		{
			return LayoutInflater.from(activity).inflate(R.layout.works_play_layout_user, null);
		}
		else
		{
			return LayoutInflater.from(activity).inflate(R.layout.works_play_layout, null);
		}
	}

	@Override
	protected void loadData() {
		CacheManager.executeTask(new Runnable() {
			@Override
			public void run() {
				if (works != null)
				{
					// Only types 1 and 2 have a cache entry; other types keep the constructor's
					// work.
					if (works.getType() == 1)
					{
						WorksQryResult worksResult = CacheManager.getWorksResult(works.getWorksId());
						if (worksResult != null && worksResult.works != null) {
							works = worksResult.works;
						}
					}
					else if (works.getType() == 2)
					{
						User_works_qry_singleResult userWorksResult = CacheManager.getUserWorks(works.getWorksId());
						if (userWorksResult != null && userWorksResult.user_works != null) {
							works = userWorksResult.user_works;
						}
					}
				}
				// Sent even when no cache entry exists, so the detail request in handleMessage
				// always runs.
				handler.sendEmptyMessage(1504);
			}
		});
		requestFavoriteQuery();
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		// Leaving the page stops the audio rather than pausing it.
		stopPlayback();
	}
	
	@Override
	public void onDestroy() {
		// Every request this page may have in flight is cancelled, and the timer is stopped so no
		// tick touches the views after destroy.
		super.onDestroy();
		cancelWorkDetail();
		cancelFavoriteQuery();
		cancelStore();
		cancelUnstore();
        releaseDubbing();
        cancelQuery();
        cancelPending();
        if (ringRequest != null) {
        	ringRequest.cancelRequest();
        }
        
        if (progressTimer != null) {
        	progressTimer.stop();
        }
	}
	
	private void updateTitleInfo()
	{
		if (works != null)
		{
			nameText.setText(works.getWorksName());
			
			// The background-music line is hidden when no music name is set, so the layout does
			// not show an empty row.
			if (StringUtil.isNotBlank(works.getBgMusicName()))
			{
				bgMusicText.setVisibility(View.VISIBLE);
				bgMusicText.setText(works.getBgMusicName());
			}
			else
			{
				bgMusicText.setVisibility(View.GONE);
			}
		}
	}
	
	private void refreshInfoPanel()
	{
		// The panel type, single or multi speaker, is fixed by the work present on the first call.
		// Later calls only rebind data to the same panel.
		if (works != null && works.mHasInfo)
		{
			if (infoPanel == null)
			{
				if (works.hasMultiSpeaker())
				{
					infoPanel = new MultiAnchorPage(activity);
				}
				else
				{
					infoPanel = new OneAnchorPage(activity);
				}
				
				addInfoView(infoPanel.getView());
			}
			
			infoPanel.bindData(works);
		}
	}
	
	private void addInfoView(View infoView)
	{
		// The panel fills the space between the title bar and the operation bar.
		RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		pl.addRule(RelativeLayout.ABOVE, R.id.operate_layout);
		pl.addRule(RelativeLayout.BELOW, R.id.title_layout);
		rootLayout.addView(infoView, pl);
	}
	
	/**
	 * With text already present it toggles playback; without it, it fetches detail, and the
	 * response then starts playback through message 1505.
	 */
	private void togglePlayback()
	{
		if( hasPlayableText())
		{
			startPlayback(works, 0, 0);
		}
		else
		{
			requestWorkDetail();
		}
	}
	
	/**
	 * Returns 0 when an opening track is stopped, 2 when a playing track is paused and 1 when
	 * playback starts. Resuming from pause leaves it at -1, as does a missing work or player. No
	 * caller in this class reads the result.
	 */
	private int startPlayback(BaseWorks works, int bigSerial, int serial)
	{
		int result = -1;
		
		if (works != null)
		{
			PlayerService player = PlayerHelper.getService();
			if(player != null)
			{
				PlaybackState state = player.getPlayState();
				// The same source at the same paragraph and segment indices means this tap acts on
				// the current track; any other case starts fresh playback.
				if( player.getCurrentSource() == playItem &&
					serial == this.playSegIndex &&
					bigSerial == this.playParaIndex )
				{
					// A tap while the track is still opening or preparing cancels it.
					if(state == PlaybackState.OPENING || state == PlaybackState.PREPARE) 
					{
						player.stop();
						result = 0;
					}
					else if( state == PlaybackState.PLAYING )
					{
						player.pause();
						result = 2;
						if(works.getType() == 1)
						{
							onEvent("0502003_04");
						}
					}
					else if( state == PlaybackState.PAUSED )
					{
						player.resume();
						if(works.getType() == 1)
						{
							onEvent("0502003_03");
						}
					}
					else
					{
						String localPath = buildCachePath(this.works.getWorksName(), this.works.getAudioUrl());
						File file = new File(localPath);
						// A non-empty cached file under the works directory is preferred over
						// streaming from the audio URL.
						if (file.exists() && file.length() > 0) {
							playItem = new LocalMusicSource(localPath);
						} else {
							playItem = new LocalMusicSource(this.works.getAudioUrl());
						}
						player.play(playItem);
						if(works.getType() == 1)
						{
							onEvent("0502003_03");
						}
						result = 1;
					}
				}
				else
				{
					String localPath = buildCachePath(this.works.getWorksName(), this.works.getAudioUrl());
					File file = new File(localPath);
					if (file.exists() && file.length() > 0) {
						playItem = new LocalMusicSource(localPath);
					} else {
						playItem = new LocalMusicSource(this.works.getAudioUrl());
					}
					player.play(playItem);
					// The indices are saved so the next tap is seen as acting on this same track.
					this.playParaIndex = bigSerial;
					this.playSegIndex = serial;
					if(works.getType() == 1)
					{
						onEvent("0502003_03");
					}
					result = 1;
				}
			}
		}
		
		return result;
	}
	
	private String buildCachePath(final String name, String url) {
		AppPathManager manager = AppPathManager.getInstance();
		// The path is the works directory, then the work name, then the file name taken from the
		// audio URL, with no separator added between them.
		return manager.getWorksDir() + name + UrlUtil.getFileNameFromUrl(url);
	}
	
	private boolean hasPlayableText()
	{
		boolean result = false;
		
		if (works != null)
		{
			// A single-speaker work needs non-blank text, and a multi-speaker work needs at least
			// one text portion.
			if (!works.hasMultiSpeaker() && StringUtil.isNotBlank(works.getWorksText()) ||
				works.hasMultiSpeaker() && works.textPortionSize() > 0)
			{
				result = true;
			}
		}
		
		return result;
	}
	
	@Override
	public CharSequence getTitle()
	{
		if (works != null && works.getType() == 1) {
			return "案例试听";
		} else {
			return "作品详情";
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (requestCode == 10
				&& resultCode == Activity.RESULT_OK) {
			if (data != null && data.getBooleanExtra("gohomepage", false)) {
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
			}
        }else if (requestCode == 51
				&& resultCode == Activity.RESULT_OK) {
        	onLoginResult();
        }else if (requestCode == 1
				&& resultCode == Activity.RESULT_OK) {
        	handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showToastById(R.string.qroutput_scan_success);
				}
			}, 200);
        	resumeDubbing();
        }
	}
	
	/**
	 * Any other pending type is ignored.
	 */
	private void onLoginResult() {
		switch (pendingFromType) {
		case 8:
			storeSample();
			break;
		case 9:
			startDubbing();
			break;
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		LoadingDialog loadingDialog = (LoadingDialog) dialog;
		int resultCode = loadingDialog.getResultCode();
		switch (resultCode)
		{
		case 0:
			cancelWorkDetail();
			break;
		case 10:
			if (exportDialog != null) {
				exportDialog.cancel();
			}
			break;
		}
	}

	@Override
	public void onTimeout(LoadingDialog dialog, int resultCode) 
	{
	}
	
	@Override
	protected void handleMessage(Message msg)
	{
		if (msg != null)
		{
			switch (msg.what)
			{
			// Cached text plays straight away while detail is still refreshed; the loading dialog
			// appears only when no text is present.
			case 1504:
				updateTitleInfo();
				refreshInfoPanel();
				if (hasPlayableText())
				{
					startPlayback(works, 0, 0);
				}
				requestWorkDetail();
				break;
			// Posted 100 ms after fetched detail replaces a work that had no text, so playback
			// starts once the views have been rebound.
			case 1505:
				if (works != null) {
					startPlayback(works, 0, 0);
				}
				break;
			}
		}
	}
	
	/**
	 * Repeat can be switched only for paid works or VIP users; anyone else sees a warning for one
	 * second.
	 */
	private void toggleRepeat() {
		if (works.getPayAmount() > 0 || UserManager.getInstance().isVip()) {
			repeatEnabled = !repeatEnabled;
			updateRepeatButton(repeatEnabled);
			Toast.makeText(activity.getApplicationContext(), repeatEnabled ? "已打开重复播放" : "已关闭重复播放", Toast.LENGTH_SHORT).show();
		} else {
			warningText.setVisibility(View.VISIBLE);
			warningText.setText("仅付费作品支持循环播放功能");
			handler.removeCallbacks(hideWarningTask);
			handler.postDelayed(hideWarningTask, 1000);
		}
	}
	
	private void updateRepeatButton(boolean enabled) {
		if (enabled) {
			leftIcon.setImageResource(R.drawable.repeat_checked);
			leftText.setTextColor(Color.parseColor("#38a9f7"));
			leftText.setText("重复播放");
		} else {
			leftIcon.setImageResource(R.drawable.repeat_unchecked);
			leftText.setTextColor(Color.parseColor("#999999"));
			leftText.setText("重复播放");
		}
	}
	
	private View.OnClickListener playClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			togglePlayback();
		}
	};
	
	private View.OnClickListener createClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A works type of 3 opens the share-platform dialog instead of the create flow.
			if (WorksPlayPage.this.works.getWorksType() != 3) {
				onCreateClick();
			} else {
				new SharePlatformDialog(activity, "").show();
			}
			
			if (works != null)
			{
				onEvent(works.getType( ) == 1 ? "0502002_01" : "0812001_01");
			}
		}
	};
	
	private View.OnClickListener rightClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (works != null) {
				if(works.getType() == 1) {
					onExportClick();
				} else {
					showRetryDialog(works.getWorksId(), false);
				}
				
			}
		}
	};
	
	private View.OnClickListener leftClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(works.getType() == 1) {
				onFavoriteClick();
			} else {
				toggleRepeat();
			}
		}
	};
	
	/**
	 * Multi-speaker works cannot be re-created here, so a single-button dialog offers the website
	 * instead. A single-speaker work with blank text does nothing.
	 */
	private void onCreateClick() {
		if (works != null)
		{
			if (works.hasMultiSpeaker())
			{
				ConfirmDialog dialog = new ConfirmDialog(activity, 
				        activity.getString(R.string.unsupport_multianchor_tips), null, 
				        activity.getString(R.string.enter_web_tips), null, false);
				dialog.setListener(new ConfirmDialog.ConfirmListener() {
					
					@Override
					public void onConfirmed() {
						String websiteUrl = null;
				        // The site address comes from the cached app config, and the string
				        // resource is the fallback when that is blank or absent.
				        AppBaseConfigResult result = CacheManager.getAppBaseConfig();
				        if (result != null && StringUtil.isNotBlank(result.website)) {
				        	websiteUrl = result.website;
				        }
				        
				        if (StringUtil.isBlank(websiteUrl)) {
				        	websiteUrl = activity.getString(R.string.website);
				        }
				        stopPlayback();
				        BrowserLauncher.openUrl(activity, websiteUrl);
					}

					@Override
					public void onCancelled() {
					}
				});
				dialog.showSingleButton();
				dialog.show();
			}
			else if (StringUtil.isNotBlank(works.getWorksText()))
			{
				startSceneFlow(works);
			}
		}
	}
	
	private void cancelQuery()
	{
		if (relatedRequest != null) {
			relatedRequest.cancelRequest();
		}
	}
	
	private void cancelPending()
	{
		if (pendingRequest != null) {
			pendingRequest.cancelRequest();
		}
	}
	
	/**
	 * A positive scene number fetches the scene first behind a loading dialog; otherwise the synth
	 * page opens with no scene. Playback stops in both cases.
	 */
	private void startSceneFlow(BaseWorks works) {
		if (works.getSceneNo() > 0) {
			showLoadingDialog(-1, false, 0);
			new SceneQryRequest(sceneCallback, works.getSceneNo()).start(activity);
		} else {
			openSynthPage(works, null);
		}
		
		stopPlayback();
	}
	
	private RequestListener sceneCallback = new RequestListener() {
		@Override
		public void onResponse(Response response, int requestType) {
			dismissLoadingDialog();
			SceneQry2Result result = (SceneQry2Result) response;
			// Only a normal response (requestType 0) that reports success opens the synth page;
			// errors and timeouts show a network toast.
			if (requestType == 0 && result.requestSuccess()) {
				openSynthPage(works, result.scene);
			} else {
				ToastUtil.showToast(activity, "网络出错，请稍候重试！");
			}
		}
	};
	
	/**
	 * Copies speaker, background music, rate and text from the work into a new synth request and
	 * opens the create page with request code 10.
	 */
	private void openSynthPage(BaseWorks works, Scene scene) {
		SynthInfo synthInfo = new SynthInfo();
		synthInfo.speaker_no = works.getSpeakerNo();
		synthInfo.bgmusic_no = works.getBgMusicNo();
		synthInfo.speaking_rate = String.valueOf(works.getSpeakerRate());
		// Markers matching "[sd" plus digits plus "]" are removed from the text before it is
		// formatted.
		synthInfo.speaking_text = LyricsParser.format(LyricsParser.filterText(works.getWorksText(), "\\[sd([0-9]+)\\]"));
		
		Speaker spk = new Speaker();
		spk.speaker_no = works.getSpeakerNo();
		spk.speaker_name = works.getSpeakerName();
		spk.img_url = works.getSpeakerImgUrl();
		spk.is_vip = works.getSpeakerVip();
		
		BgMusic bgmusic = null;
		// Background music is passed only when both its number and its audio URL are present;
		// otherwise null goes through.
		if (StringUtil.isNotBlank(works.getBgMusicNo()) && StringUtil.isNotBlank(works.getBgMusicAudioUrl())) {
			bgmusic = new BgMusic();
			bgmusic.music_id = works.getBgMusicNo();
			bgmusic.music_name = works.getBgMusicName();
			bgmusic.audio_url = works.getBgMusicAudioUrl();
		}
		Intent intent = CreateWorkPresenter.createIntent(activity, synthInfo, spk, bgmusic, works.getSpeakerRate(), works.getWorksId(),
				works.getWorksName(), null, null, scene);
		// The create page is told where it came from: 1 for samples, 3 for user works, and no
		// extra for other types.
		if (works.getType() == 1) {
			intent.putExtra("fromtype", 1);
		} else if (works.getType() == 2) {
			intent.putExtra("fromtype", 3);
		}
		activity.startActivityWithAnim(intent, 10, R.anim.push_left_in, R.anim.push_right_out);
	}
	
	private boolean isFavorite() {
		return favoriteState == 1;
	}
	
	/**
	 * The click is logged with the state as it was before the toggle.
	 */
	public void onFavoriteClick()
	{
		HashMap<String, String> params = buildStatParams();
        params.put("fav_state", isFavorite() ? "1" : "0");
        SunflowerHelper.logEvent(activity, "0502005_01", params);
        
        // The initial favorite query is cancelled so its late reply cannot overwrite the state
        // this click sets.
        cancelFavoriteQuery();
        
        if( isFavorite() )
        {
			unstoreSample();
        }
        else if( UserManager.getInstance().isLoggedIn() )
        {
			storeSample();
        }
        else
        {
        	requireLogin(8); // store after login
        }
	}
	
	/**
	 * The type is saved in the field and sent as "fromtype"; it drives onLoginResult once login
	 * returns with code 51.
	 */
	private void requireLogin(int type)
	{
		pendingFromType = type;
		Intent intent = new Intent(activity, MatrixLoginActivity.class);
		intent.putExtra("fromtype", pendingFromType);
		activity.startActivityWithAnim(intent, 51, 
		        R.anim.push_left_in, R.anim.push_right_out);
	}
	
	/**
	 * Exporting needs an audio URL and a logged-in user; with a blank URL nothing happens, and a
	 * guest is sent to login with type 9.
	 */
	private void startDubbing()
	{
		if( StringUtil.isNotBlank(works.getAudioUrl()) )
		{
			if( UserManager.getInstance().isLoggedIn() )
			{
				releaseDubbing();
				// The export mode comes from the work type: 3 for type 4, 0 for type 2 and 2 for
				// all others.
				int playType = 2;
				if (4 == works.getType()) {
					playType = 3;
				} else if (2 == works.getType()) {
					playType = 0;
				}
				dubbingHelper = new WorksExporter(activity, playType);
				dubbingHelper.namePrefix = works.getWorksName();
				dubbingHelper.shareTitle = works.getSpeakerName();
				dubbingHelper.shareDesc = works.getSpeakerImgUrl();
				dubbingHelper.startExport(works);
			}
			else
			{
				requireLogin(9); // export after login
			}
		}
	}
	
	private void releaseDubbing()
	{
		if (this.dubbingHelper != null)
		{
			this.dubbingHelper.release();
			this.dubbingHelper = null;
		}
	}
	
	public void resumeDubbing()
	{
		if( this.dubbingHelper != null )
		{
			this.dubbingHelper.dismissDialogs();
		}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{
		seekPosition = duration * progress / 100;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) 
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) 
	{
		PlayerService player = PlayerHelper.getService();
		if (player != null)
		{
			PlaybackState state = player.getPlayState();
			if (PlaybackState.PLAYING == state || PlaybackState.PAUSED == state)
			{
				seekTo(seekPosition);
			}
		}
	}

	@Override
	public void onResponse(Response response, int requestType) 
	{
		if (response.getHttpRequest() == worksQuery)
		{
			dismissLoadingDialog();
			// requestType 1 is a network error and 2 a timeout; each toasts only when there is no
			// text to play yet.
			if (requestType == 1) 
			{
				if (!hasPlayableText())
				{
					showToastById(R.string.network_exception_retry_later);
				}
			} 
			else if (requestType == 2) 
			{
				if (!hasPlayableText()) {
					showToastById(R.string.network_timeout);
				}
			} 
			else 
			{
				if (works.getType() == 1)
				{
					WorksQryResult result = (WorksQryResult) (response);
					if (result.requestSuccess() && result.works != null) {
						// Fetched detail replaces the work only when the current one cannot play.
						// The result is cached either way.
						if (!hasPlayableText()) {
							works = result.works;
							updateTitleInfo();
							refreshInfoPanel();
							handler.sendEmptyMessageDelayed(1505, 100);
						}
						CacheManager.saveWorksResult(result, works.getWorksId());
					} else {
						if (!hasPlayableText()) {
							showToast(result.getMessage());
						}
					}
				}
				else if (works.getType() == 2)
				{
					User_works_qry_singleResult result = (User_works_qry_singleResult) (response);
					if (result.requestSuccess() && result.user_works != null) {
						if (!hasPlayableText()) {
							works = result.user_works;
							updateTitleInfo();
							refreshInfoPanel();
							handler.sendEmptyMessageDelayed(1505, 100);
						}
						// A user work with no audio yet gets a status toast: synth status 2 or -1
						// shows one message, 0 another.
						if (StringUtil.isBlank(result.user_works.getAudioUrl())) {
							if (result.user_works.synth_stauts == 2 
									|| result.user_works.synth_stauts == -1) {
								showToast("作品正在合成中，请稍等...");
							} else if (result.user_works.synth_stauts == 0) {
								showToast("很抱歉，作品合成失败");
							}
						}
						CacheManager.saveUserWorks(result, works.getWorksId());
					} else {
						if (!hasPlayableText()) {
							showToast(result.getMessage());
						}
					}
				}
			}
		}
        else if(response.getHttpRequest() == favoriteQuery) 
        {
            // The query is cleared once it answers, so a later cancel is a no-op.
            cancelFavoriteQuery();
            
            if (requestType == 0)
            {
            	User_favorite_qryResult result = (User_favorite_qryResult) response;
            	if (result != null && result.requestSuccess())
            	{
            		favoriteState = result.isStored() ? 1 : 0;
            		refreshFavoriteButton();
            	}
            }
        }
        else if(response.getHttpRequest() == storeRequest) 
        {
            onStoreResult((BaseResponse)response, requestType);
        }
        else if(response.getHttpRequest() == unstoreRequest) 
        {
        	onUnstoreResult((BaseResponse)response, requestType);
        }
	}
	
	/**
	 * Called from the timer thread, so view work is moved to the UI thread.
	 */
	private void updateTimeDisplay()
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int currentTime = getPlayerService().getCurrentPosition();
				duration = getPlayerService().getDuration();
				if (currentTime <= 0) {
					startTimeText.setText("00:00");
				} else {
					// Milliseconds become mm:ss: 75500 ms gives 75 seconds, so 1 minute and 15
					// seconds, shown as "01:15".
					int seconds = currentTime / 1000;
					int minutes = seconds / 60;
					seconds = seconds % 60;
					StringBuilder sb = new StringBuilder("");
					sb.append(minutes > 9 ? String.valueOf(minutes) : "0" + minutes);
					sb.append(":");
					sb.append(seconds > 9 ? String.valueOf(seconds) : "0" + seconds);
					startTimeText.setText(sb.toString());
					// Guards the division; at 30000 ms of 120000 the bar shows 30000 * 100 /
					// 120000 = 25.
					if (duration != 0) {
						int progress = currentTime * 100 / duration;
						seekBar.setProgress(progress);
					}
					updateProgress(currentTime, duration);
				}
			}
		});
	}
	
	/**
	 * Passes position and length to the info panel, if any, so it can follow the audio.
	 */
	public void updateProgress(int position, int duration)
	{
		if (infoPanel != null)
		{
			infoPanel.setSize(position, duration);
		}
	}
	
	@Override
	protected void onPlayStarted()
	{
		super.onPlayStarted();
		playButton.setImageResource(R.drawable.works_play_pause);
		loadingBar.setVisibility(View.GONE);
		duration = getPlayerService().getDuration();
		// The end label is written only when lastTimeText is blank or "00:00"; 125000 ms shows as
		// "02:05".
		if( StringUtil.isBlank(lastTimeText) || "00:00".equals(lastTimeText) )
		{
			int seconds = duration / 1000;
			int minutes = seconds / 60;
			seconds = seconds % 60;
			endTimeText.setText(String.format("%02d:%02d", minutes, seconds));
		}
		// Ticks every 500 ms, counting down from the track length to zero.
		progressTimer = new ProgressTimer();
		progressTimer.start(500, this.duration, 0);
		
		if (infoPanel != null)
		{
			infoPanel.onShow();
		}
	}
	
	@Override
    protected void onBuffering()
	{
		playButton.setImageResource(R.drawable.works_play_pause);
		loadingBar.setVisibility(View.VISIBLE);		
	}
	
	@Override
	protected void onPlayCompleted()
	{
		if (progressTimer != null) {
			progressTimer.stop();
			progressTimer = null;
		}
		playButton.setImageResource(R.drawable.works_play_start);
		loadingBar.setVisibility(View.GONE);
		seekBar.setProgress(0);
		startTimeText.setText("00:00");
		
		if (infoPanel != null)
		{
			infoPanel.onHide();
		}
		
		// Repeat restarts playback through the normal toggle path, unless the page is paused.
		if (repeatEnabled && !paused)
		{
			togglePlayback();
		}
	}
	
	@Override
	protected void onPlayPaused()
	{
		if (progressTimer != null) {
			progressTimer.stop();
			progressTimer = null;
		}
		playButton.setImageResource(R.drawable.works_play_start);
		loadingBar.setVisibility(View.GONE);
	}
	
	@Override
	protected void onPlayStopped()
	{
		if (progressTimer != null) {
			progressTimer.stop();
			progressTimer = null;
		}
		playButton.setImageResource(R.drawable.works_play_start);
		loadingBar.setVisibility(View.GONE);
		seekBar.setProgress(0);
		startTimeText.setText("00:00");
		
		if (infoPanel != null)
		{
			// A stop releases the info panel, where a completed track only hides it.
			infoPanel.release();
		}
	}
	
	private PlayerService getPlayerService()
	{
		return PlayerHelper.getService();
	}
	
	private BaseHttpRequest worksQuery;
	/**
	 * Only types 1 and 2 have a detail request. The loading dialog, cancellable with result code
	 * 0, shows only when there is nothing to play yet.
	 */
	private void requestWorkDetail() 
	{
		if (works != null)
		{
			// A request still in flight is cancelled first, so onResponse sees replies from only
			// one detail query.
			cancelWorkDetail();
			
			if (works.getType() == 1) {
				worksQuery = new WorksQryRequest(this, works.getWorksId());
			} else if (works.getType() == 2) {
				worksQuery = new UserWorksQrySingleRequest(this, works.getWorksId());
			}
			
			if( worksQuery != null )
			{
				worksQuery.start(activity);
				
				if (!hasPlayableText()) {
					showLoadingDialog(-1, true, 0);
				}
			}
		}
	}
	
	private void cancelWorkDetail() 
	{
		if (worksQuery != null) {
			worksQuery.cancelRequest();
			worksQuery = null;
		}
	}
	
	/**
	 * User works go through the sensitive-word check before the share dialog; other works share at
	 * once and log the event.
	 */
	public void onShareClick() {
		if (works != null) {
			if (works.getType() == 2) {
				showCheckDialog(1);
			} else {
				showShareDialog();
				if (works != null)
				{
					onEvent(works.getType( ) == 1 ? "0502001_01" : "0812004_01");
				}
			}
		}
	}
	
	private void showShareDialog() {
		ShareDialog dialog = new ShareDialog(activity, works);
        dialog.show();
	}
	
	private void showCheckDialog(int from) {
		try {
			if (exportDialog == null) {
				exportDialog = new AuditHelper(activity, null);
			}
			// The cast assumes a UserWorks; a ClassCastException from any other type is caught and
			// only printed.
			userWorks = (UserWorks) works;
			if (from == 1) {
				exportDialog.checkSensitive("分享失败", 
						userWorks.getWorksText(), 
						userWorks.sensitive_level, userWorks.sensitive_words, 1, 
						new AuditHelper.CommAuditCallback() {
					
					@Override
					public void onResult(boolean failed) {
						showShareDialog();
					}
				});
			} else {
				exportDialog.checkSensitive("导出失败", 
						userWorks.getWorksText(), 
						userWorks.sensitive_level, userWorks.sensitive_words, 0, 
						new AuditHelper.CommAuditCallback() {
					
					@Override
					public void onResult(boolean failed) {
						onExportClick();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void onEvent(String id)
	{
		SunflowerHelper.logEvent(activity, id, buildStatParams());
	}
	
	/**
	 * Stats carry the work's name and id when a work is present, otherwise an empty map.
	 */
	private HashMap<String, String> buildStatParams()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		if (works != null)
		{
			params.put("au_tp_n", works.getWorksName());
			params.put("au_tp_id", works.getWorksId());
		}
		return params;
	}
	
	private UserFavoriteQryRequest favoriteQuery;
	/**
	 * Only samples with a non-blank id are queried, matching the favorite button shown only for
	 * type 1.
	 */
	private void requestFavoriteQuery()
	{
		if (works != null && works.getType() == 1 && StringUtil.isNotBlank(works.getWorksId()))
		{
			cancelWorkDetail();
			
			favoriteQuery = new UserFavoriteQryRequest(this, works.getWorksId(), 0);
			favoriteQuery.start(activity);
		}
	}
	
	private void cancelFavoriteQuery()
	{
		if (favoriteQuery != null) {
			favoriteQuery.cancelRequest();
			favoriteQuery = null;
		}
	}
	
	private void refreshFavoriteButton()
	{
		if (isFavorite()) {
			leftIcon.setImageResource(R.drawable.sample_store);
			leftText.setText("已收藏");
		} else {
			leftIcon.setImageResource(R.drawable.sample_unstore);
			leftText.setText("收藏");
		}
	}
	
	private UserFavoriteSaveRequest storeRequest;
	/**
	 * The button flips to stored before the server answers; onStoreResult sets the final state.
	 */
	private void storeSample()
	{
		if (works != null)
		{
			cancelStore();
			
			storeRequest = new UserFavoriteSaveRequest(this, works.getWorksId());
			storeRequest.start(activity);
			favoriteState = 1;
			refreshFavoriteButton();
		}
	}
	
	private void cancelStore()
	{
		if (storeRequest != null) {
			storeRequest.cancelRequest();
			storeRequest = null;
		}
	}
	
	private void onStoreResult(BaseResponse response, int requestType)
	{
		dismissLoadingDialog();
		if (requestType == 1) {
			showToast(activity.getString(R.string.network_exception_retry_later));
			favoriteState = -1;
		} else if (requestType == 2) {
			showToast(activity.getString(R.string.network_timeout));
			favoriteState = -1;
		} else {
			if (response.requestSuccess()) {
				favoriteState = 1;
				// The first success ever shows a dialog and clears the preference flag; later
				// successes show only a toast.
				if (PrefsUtil.getPrefs(activity, "common_sp_name").getBoolean("first_store", true)) {
					ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(R.string.store_sample_success), 
					        activity.getString(R.string.store_sample_success_desc), "知道了", "", false);
					dialog.showSingleButton();
					dialog.show();
					PrefsUtil.getPrefs(activity, "common_sp_name").edit().putBoolean("first_store", 
					        false).apply();
				} else {
					showToastById(R.string.store_sample_success);
				}
				// The shared store count goes up only on a confirmed save.
				UpgradeState.getInstance().storeCount ++;
			} else {
				favoriteState = -1;
				showToast(response.getMessage());
			}
		}
		refreshFavoriteButton();
	}
	
	private UserFavoritesRemoveRequest unstoreRequest;
	/**
	 * The button flips to unstored before the reply comes; onUnstoreResult restores 1 if removal
	 * fails.
	 */
	private void unstoreSample()
	{
		if (works != null)
		{
			cancelUnstore();
			ArrayList<String> list = new ArrayList<String>();
			list.add(works.getWorksId());
			unstoreRequest = new UserFavoritesRemoveRequest(this, list);
			unstoreRequest.start(activity);
			favoriteState = -1;
			refreshFavoriteButton();
		}
	}
	
	private void cancelUnstore()
	{
		if (unstoreRequest != null) {
			unstoreRequest.cancelRequest();
			unstoreRequest = null;
		}
	}
	
	private void onUnstoreResult(BaseResponse response, int requestType)
	{
		dismissLoadingDialog();
		if (requestType == 1) {
			showToast(activity.getString(R.string.network_exception_retry_later));
			favoriteState = 1;
		} else if (requestType == 2) {
			showToast(activity.getString(R.string.network_timeout));
			favoriteState = 1;
		} else {
			if (response.requestSuccess()) {
				favoriteState = 0;
				UpgradeState.getInstance().decreaseStoreCount();
				showToastById(R.string.unstore_sample_success);
			} else {
				showToast(response.getMessage());
				favoriteState = 1;
			}
		}
		refreshFavoriteButton();
	}

	@Override
	public Intent getResultIntent()
	{
		Intent intent = new Intent();
		intent.putExtra("stored", favoriteState);
		return intent;
	}
	
	/**
	 * Logs a sample or user-work event after starting the export, even when startDubbing returns
	 * without doing anything.
	 */
	private void onExportClick()
	{
		startDubbing();
		
		if (works != null)
		{
			onEvent(works.getType( ) == 1 ? "0502004_01" : "0812003_01");
		}
	}
	
	private View.OnClickListener exportClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// User-work exports go through the sensitive-word check before exporting.
			showCheckDialog(0);
		}
	};
	
	private View.OnClickListener infoClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (activity != null) {
				HashMap<String, String> params = new HashMap<String, String>();
	            params.put("so_ty", "1");
	            SunflowerHelper.logEvent(activity, "1102001_01", params);
			}
			SpeakerHelper.open(v.getContext());
		}
	};
	
	private void showRetryDialog(String worksId, boolean isShare) {
		if (activity != null) {
			SetRingDialog dialog = new SetRingDialog(activity, new RetryClickListener(worksId), isShare);
			dialog.show();
		}
	}
	
	/**
	 * Carries the work id to the ring generation request when the dialog button is tapped.
	 */
	private class RetryClickListener implements View.OnClickListener {
		private final String text;

		private RetryClickListener(String text) {
			this.text = text;
		}

		@Override
		public void onClick(View v) {
			requestRingGen(text);
			if (activity != null) {
				SunflowerHelper.logEvent(activity, "0803007_01");
			}
		}
	}
	
	private BaseHttpRequest ringRequest;
	
	/**
	 * A loading dialog stays up until the link arrives or polling gives up.
	 */
	private void requestRingGen(String worksId) {
		showLoadingDialog(-1, false, 0);
		ringRequest = new RingH5UrlGenRequest(ringCallback, worksId);
		ringRequest.start(activity);
	}
	
	private RequestListener ringCallback = new RequestListener() {
		@Override
		public void onResponse(Response response, int requestType) {
			RingH5UrlGenResult result = (RingH5UrlGenResult) response;
			if (requestType == 0 && result.requestSuccess()) {
				// Polling starts 5 seconds after the generation request succeeds and allows 5
				// attempts in total.
				int retries = 5;
				handler.postDelayed(new RingGenPoller(result.gen_id, retries), 5000);
				
			} else {
				ToastUtil.showToast(activity, "网络出错，请稍候重试！");
				dismissLoadingDialog();
			}
		}
	};

	/**
	 * Each run replaces ringRequest, so onDestroy cancels only the latest request.
	 */
	private class RingGenPoller implements Runnable {
		private final String genId;
		private final int retries;

		private RingGenPoller(String genId, int retries) {
			this.genId = genId;
			this.retries = retries;
		}

		@Override
		public void run() {
			ringRequest = new RingH5UrlGetRequest(new RingH5UrlCallback(genId, retries), genId);
			ringRequest.start(activity);
		}
	}

	/**
	 * On success it closes the loading dialog and opens the ring page with the returned link.
	 */
	private class RingH5UrlCallback implements RequestListener {
		private final int retriesLeft;
		private final String genId;
		
		private RingH5UrlCallback(String genId, int retriesLeft) {
			this.retriesLeft = retriesLeft;
			this.genId = genId;
		}
		
		@Override
		public void onResponse(Response response, int requestType) {
			RingH5UrlGetResult result = (RingH5UrlGetResult) response;
			if (requestType == 0 && result.requestSuccess()) {
				dismissLoadingDialog();
				Intent intent = new Intent(activity, CommonH5Activity.class);
				intent.putExtra("link_url", result.url);
				intent.putExtra("informThirdExitOpenability", true);
				intent.putExtra("title", "设置彩铃");
				activity.startActivityWithAnim(intent);
				
			} else {
				// Each failure waits one second less than the last: with 5 attempts the later
				// polls follow after 4, 3, 2 and 1 seconds, and the fifth failure gives up with a
				// toast.
				if (retriesLeft - 1 > 0) {
					handler.postDelayed(new RingGenPoller(genId, retriesLeft - 1), 1000L * (retriesLeft - 1));
				} else {
					dismissLoadingDialog();
					ToastUtil.showToast(activity, "网络出错，请稍候重试！");
				}
			}
		}
	}
	
	/**
	 * Counts the track length down on a java.util.Timer thread and asks for a display update on
	 * each tick until the count reaches stopAt.
	 */
	private class ProgressTimer {
		protected TimerTask task;
		protected Timer timer;
		
		protected int remaining = 0;
		protected int period = 1000;
		private int stopAt;
		private boolean running = false;

		public ProgressTimer() {
		}

		public void stop() {
			if (task != null) {
				task.cancel();
				task = null;
			}

			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			
			running = false;
		}

		public void start(int interval, final int duration, int stopAt) {
			// Starts only when stopAt is zero or less, the timer is idle and the activity is still
			// alive; a call that fails this check does nothing.
			if( stopAt <= 0 && !running && activity != null && !activity.isFinishing() ) {
				running = true;
				this.stopAt = stopAt;
				period = interval;
				remaining = duration;
				
				timer = new Timer();
				task = new TimerTask() {
					@Override
					public void run() {
						// With 3000 ms and a 500 ms period, ticks leave 2500, 2000, 1500, 1000 and
						// 500 and update each time; the tick at 0 cancels the task.
						remaining -= period;

						if (remaining <= ProgressTimer.this.stopAt) {
							// This cancels only the task; the Timer thread lives on until stop()
							// cancels it.
							this.cancel();
						} else {
							updateTimeDisplay();
						}
					}
				};
				// The first tick runs at once, then one runs each period.
				timer.schedule(task, 0, period);
			}
		}
	}
}
