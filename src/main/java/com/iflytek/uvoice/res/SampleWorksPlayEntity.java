/*
 * Drives a playback page for one works item: it binds the name, the background music and a speaker
 * panel, plays the audio through the shared PlayerService, and tracks progress on a seek bar.
 * loadData first swaps in a cached copy on a background task and posts message 1504. The handler
 * for 1504 rebinds the views, starts playback when text is present and fetches fresh detail. A
 * successful fetch replaces works only when nothing playable was loaded, and then posts 1505 to
 * play. The works type picks the layout and the side buttons: type 1 gets a favorite toggle backed
 * by store requests with optimistic state, while other types get repeat, ring setup and export.
 * Actions that need login or another screen resume through onActivityResult.
 */
package com.iflytek.uvoice.res;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.addubbing.R;
import com.iflytek.common.system.AppPathManager;
import com.iflytek.common.system.BrowserLauncher;
import com.iflytek.common.util.PrefsUtil;
import com.iflytek.common.util.StringUtil;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.common.util.UrlUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonbizhelper.LyricsParser;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.user.UserManager;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.http.core.BaseHttpRequest;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.musicplayer.LocalMusicSource;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.MediaPlayerWrapper.PlaybackState;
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
import com.iflytek.uvoice.util.SpeakerHelper;
import com.iflytek.uvoice.user.MatrixLoginActivity;
import com.iflytek.widget.SetRingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also acts as the RequestListener for the detail and favorite requests. onResponse tells them
 * apart by comparing the response's request with the stored request fields, so each field must
 * hold the request that was actually started.
 */
public class SampleWorksPlayEntity extends BasePage implements SeekBar.OnSeekBarChangeListener, RequestListener
{
    protected ImageView playButton;

    private TextView startTime, endTime;

    private SeekBar seekBar;

    private TextView nameText;

    private TextView bgMusicText;

    private TextView warningText;

    /**
     * Hides the repeat warning. toggleRepeat removes and reposts it, so repeated taps restart the
     * one-second window instead of stacking several hides.
     */
    private Runnable hideWarningTask = new Runnable()
    {
        @Override
        public void run()
        {
            warningText.setVisibility(View.GONE);
        }
    };

    /**
     * Current works. It may be replaced by a cached or freshly fetched copy, so callbacks read
     * this field rather than keeping their own reference.
     */
    protected BaseWorks works;

    /**
     * Track length in milliseconds, refreshed from the player on start and on every progress tick.
     * It is zero until playback starts, so a seek made before then resolves to position 0.
     */
    private int duration;

    /**
     * Seek target in milliseconds, computed by onProgressChanged and applied only in
     * onStopTrackingTouch.
     */
    private int seekPosition;

    /**
     * Only read in onPlayStarted, where the end-time label is written when this is blank or equal
     * to 00:00.
     */
    private String displayedTime;

    /**
     * Flipped by toggleRepeat; while it is set, onPlayCompleted starts playback again.
     */
    private boolean repeatEnabled = false;

    /**
     * Set in onPause and cleared in onResume, so a completion that arrives while the page is away
     * does not restart repeat playback.
     */
    private boolean paused = false;

    /**
     * Non-null only between onPlayStarted and a pause, stop or completion; each of those stops the
     * timer and clears this field.
     */
    private ProgressTimer progressTimer;

    private View leftPlayView;

    private View rightPlayView;

    /**
     * Detail request for type 1 or type 2 works. cancelWorksRequest nulls it, so a response is
     * handled only while its request is still the current one.
     */
    private BaseHttpRequest worksRequest;

    private TextView createButton;

    private RelativeLayout rootLayout;

    /**
     * Created once by setupSpeakerPanel and reused afterwards; later calls only rebind data.
     */
    private BaseWorksPanel speakerPanel;

    /**
     * Favorite query, save and remove requests. Each is cancelled before a new one of its kind
     * starts, and onResponse matches responses to them by identity.
     */
    private UserFavoriteQryRequest storeQueryRequest;

    private UserFavoriteSaveRequest storeRequest;

    private UserFavoritesRemoveRequest unstoreRequest;

    /**
     * Holds one of STORE_UNKNOWN, STORE_FALSE or STORE_TRUE. It is set optimistically when a store
     * or unstore request starts, corrected by the result, and returned to the caller by
     * getResultIntent.
     */
    private int storeState = -1;

    private static final int STORE_UNKNOWN = -1;

    private static final int STORE_FALSE = 0;

    private static final int STORE_TRUE = 1;

    private ProgressBar loadingBar;

    /**
     * Records which action to resume after login: 8 resumes favoriting and 9 resumes export.
     * requireLogin sets it and onLoginResult reads it.
     */
    private int pendingFromType;

    /**
     * Exporter for the current works. It is released before a new one replaces it and again in
     * onDestroy.
     */
    private WorksExporter createHelper;

    /**
     * Filled by the single-anchor click as a one-element list that is passed to the anchor detail
     * screen.
     */
    public ArrayList<Speaker> speakers;

    /**
     * Audit helper created lazily in showSensitiveDialog and reused. It is also cancelled when a
     * loading dialog with result code 10 is cancelled.
     */
    private AuditHelper exportDialog;

    private TextView sensitiveText;

    /**
     * The current works cast to UserWorks, for the sensitivity check in showSensitiveDialog.
     */
    private UserWorks userWorks;

    private VipInfoRequest infoRequest;

    private FreeWorksQueryRequest sampleRequest;

    /**
     * Scene lookup started by playWithScene and cancelled in onDestroy.
     */
    private BaseHttpRequest sceneRequest;

    /**
     * Latest ring request, either the URL generation or one of the polling fetches. Each poll
     * overwrites it, so onDestroy reaches only the most recent one.
     */
    private BaseHttpRequest ringRequest;

    /**
     * Only stores works here; the views are built later in createView.
     */
    public SampleWorksPlayEntity(AnimationActivity activity, BaseWorks works, Prog prog)
    {
        super(activity);
        this.works = works;
    }

    @Override
    protected View createView()
    {
        // The layout choice reads works.getType(), so works has to be non-null by the time
        // createView runs.
        View view = inflateLayout();

        rootLayout = (RelativeLayout) view.findViewById(R.id.rootview);
        nameText = (TextView) view.findViewById(R.id.name);
        bgMusicText = (TextView) view.findViewById(R.id.bgmusic);

        // The left and right buttons are shared between types. Their listeners branch on the works
        // type, so the same views act as favorite and export for type 1 and as repeat and ring for
        // the other types.
        leftPlayView = view.findViewById(R.id.work_play_left);
        leftPlayView.setOnClickListener(leftPlayClickListener);
        leftIcon = (ImageView) view.findViewById(R.id.work_play_left_icon);
        leftText = (TextView) view.findViewById(R.id.work_play_left_text);

        playButton = (ImageView) view.findViewById(R.id.play);
        playButton.setOnClickListener(playClickListener);
        loadingBar = (ProgressBar) view.findViewById(R.id.loadingbar);

        rightPlayView = view.findViewById(R.id.work_play_right);
        rightPlayView.setOnClickListener(rightPlayClickListener);
        rightIcon = (ImageView) view.findViewById(R.id.work_play_right_icon);
        rightText = (TextView) view.findViewById(R.id.work_play_right_text);

        seekBar = (SeekBar) view.findViewById(R.id.seekbar);
        // Progress is kept as a percentage from 0 to 100 of duration. onProgressChanged and
        // updateTimeDisplay convert between that percentage and milliseconds.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(SampleWorksPlayEntity.this);
        startTime = (TextView)view.findViewById(R.id.starttime);
        endTime = (TextView)view.findViewById(R.id.endtime);

        createButton = (TextView) view.findViewById(R.id.create_btn);
        createButton.setOnClickListener(createClickListener);


        warningText = (TextView) view.findViewById(R.id.warning_message);

        // 绑定作品数据
        bindWorksInfo();

        setupSpeakerPanel();

        // Type 1 works use the left button as a favorite toggle. The icon first paints as not
        // stored, because storeState stays STORE_UNKNOWN until queryFavorite answers.
        if (works != null && works.getType() == 1)
        {
            onEvent("0502000_06");
            refreshStoreIcon();
        }
        else
        {
            // Only UserWorks carry sensitive_level; a level of 1 shows the moderation notice.
            if (works instanceof UserWorks)
            {
                sensitiveText = (TextView) view.findViewById(R.id.sensitive_text);
                if (((UserWorks) works).sensitive_level == 1)
                {
                    sensitiveText.setVisibility(View.VISIBLE);
                    sensitiveText.setText("根据监管部门要求，内容正在审核或者已被屏蔽。如有问题，请联系客服处理。");
                }
            }
            // Other types start with the repeat icon off, show the ring button according to
            // getIsRing, and wire up the export button.
            updateRepeatIcon(repeatEnabled);
            updateRingState();
            // 导出
            view.findViewById(R.id.work_export).setOnClickListener(exportClickListener);
        }

        return view;
    }

    /**
     * When getIsRing is 1, the right button becomes the ring entry and an analytics event is
     * logged; any other value hides the button.
     */
    private void updateRingState()
    {
        if (works.getIsRing() == 1)
        {
            SunflowerHelper.logEvent(activity, "0812002_01");
            rightIcon.setImageResource(R.drawable.work_set_ring);
            rightText.setText("设彩铃");
            rightPlayView.setVisibility(View.VISIBLE);
        }
        else
        {
            rightPlayView.setVisibility(View.GONE);
        }
    }

    /**
     * Types 2 and 4 use the user-works layout; every other type, including 1, uses the other
     * layout.
     */
    private View inflateLayout()
    {
        if (works.getType() == 2 || works.getType() == 4)
        {
            return LayoutInflater.from(activity).inflate(R.layout.works_play_layout_user, null);
        }

        return LayoutInflater.from(activity).inflate(R.layout.matrix_works_play_layout, null);
    }

    @Override
    protected void loadData()
    {
        // The cache reads run on CacheManager's executor, off the UI thread. Only the field swap
        // happens there; all view work waits for message 1504 on the handler.
        CacheManager.executeTask(new Runnable()
        {

            @Override
            public void run()
            {
                if (works != null)
                {
                    // Only types 1 and 2 have cached results; other types keep the works that was
                    // passed in.
                    if (works.getType() == 1)
                    {
                        WorksQryResult sample = CacheManager.getWorksResult(works.getWorksId());
                        if (sample != null && sample.works != null)
                        {
                            works = sample.works;
                        }
                    }
                    else if (works.getType() == 2)
                    {
                        User_works_qry_singleResult result = CacheManager.getUserWorks(works.getWorksId());
                        if (result != null && result.user_works != null)
                        {
                            works = result.user_works;
                        }
                    }
                }
                // Posted even when works is null or the cache has no entry, so binding and the
                // detail load always follow.
                handler.sendEmptyMessage(1504);
            }
        });

        // The favorite lookup starts immediately on the calling thread and does not wait for the
        // cache task.
        queryFavorite();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        paused = true;
        // Leaving the page stops playback rather than pausing it, and paused keeps onPlayCompleted
        // from restarting repeat while the page is away.
        stopPlayback();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Cancels each outstanding request, the exporter and the progress timer as the page is
        // destroyed.
        cancelWorksRequest();
        cancelFavoriteQuery();
        cancelStoreRequest();
        cancelUnstoreRequest();
        releaseCreateHelper();
        cancelInfoRequest();
        cancelSampleRequest();
        if (sceneRequest != null)
        {
            sceneRequest.cancelRequest();
        }
        if (ringRequest != null)
        {
            ringRequest.cancelRequest();
        }
        if (progressTimer != null)
        {
            progressTimer.stop();
        }
    }

    /**
     * 绑定作品数据
     */
    @SuppressLint("LongLogTag")
    private void bindWorksInfo()
    {
        if (works != null)
        {
            Log.d("SampleSoundWorksPlayViewEntity", "样音：" + works.getWorksName());
            nameText.setText(works.getWorksName());
            // The background music label is hidden when its name is blank.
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

    /**
     * Runs on the first bind and again after cached or fetched data arrive. The panel kind is
     * fixed at first creation from hasMultiSpeaker, and no panel appears until mHasInfo is true.
     */
    private void setupSpeakerPanel()
    {
        // 显示一人多角/多人多角面板
        if (works != null && works.mHasInfo)
        {
            if (speakerPanel == null)
            {
                if (works.hasMultiSpeaker())
                {
                    speakerPanel = new MultiAnchorPage(this.activity);
                }
                else
                {
                    // Single-anchor panel. Tapping the anchor opens the anchor detail screen with
                    // a one-element speakers list at index 0, then pauses playback.
                    speakerPanel = new OneAnchorPage(this.activity, new OneAnchorPage.OnAnchorClickListener()
                    {
                        @Override
                        public void onAnchorClick()
                        {
                            speakers = new ArrayList<Speaker>();
                            Speaker speaker = new Speaker();
                            speaker.speaker_no = works.getSpeakerNo();
                            speaker.img_url = works.getSpeakerImgUrl();
                            speaker.speaker_name = works.getSpeakerName();
                            speakers.add(speaker);
                            Intent intent = new Intent(activity, MatrixVirtualAnchorDetailActivity.class);
                            intent.putExtra("speakers", speakers);
                            intent.putExtra("index", 0);
                            activity.startActivityWithAnim(intent, R.anim.push_left_in, R.anim.push_right_out);
                            pausePlayback();
                        }
                    });
                }
                addPanelView(speakerPanel.getView());
            }
            speakerPanel.bindData(works);
        }
    }

    private void addPanelView(View view)
    {
        // The panel fills the space between the title bar and the operation bar, so both ids must
        // exist in whichever layout inflateLayout chose.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ABOVE, R.id.operate_layout);
        params.addRule(RelativeLayout.BELOW, R.id.title_layout);
        rootLayout.addView(view, params);
    }

    /**
     * 播放/暂停作品
     */
    private void togglePlay()
    {
        // With playable content this toggles playback. Otherwise it fetches detail, and a
        // successful fetch posts message 1505 to start playing.
        if (hasPlayableText())
        {
            playWorks(works, 0, 0);
        }
        else
        {
            loadWorksDetail();
        }
    }

    /**
     * 播放选定的作品
     * 
     * @param entry
     *            作品
     * @param paraIndex
     *            段落号
     * @param segIndex
     *            段内播放的起始位置
     * @return 播放器最新状态
     */
    private int playWorks(BaseWorks entry, int paraIndex, int segIndex)
    {
        // Result: -1 when there is no entry or no player service, 0 after stopping a pending open,
        // 1 after starting playback and 2 after pausing. The resume branch leaves it at -1.
        int state = -1;

        if (entry != null)
        {
            PlayerService playerService = PlayerHelper.getService();
            if (playerService != null)
            {
                PlaybackState playerState = playerService.getPlayState();
                // The same source with the same paragraph and segment means the tap targets the
                // current playback, so it toggles according to the player state; anything else
                // starts fresh playback.
                if (playerService.getCurrentSource() == playItem && segIndex == playSegIndex && paraIndex == playParaIndex)
                {
                    // 正在请求或者准备播放时，停止播放请求
                    if (playerState == PlaybackState.OPENING || playerState == PlaybackState.PREPARE)
                    {
                        // A load that is still opening or preparing is stopped instead of paused.
                        playerService.stop();
                        state = 0; // 正常状态
                    }
                    else
                    {
                        if (playerState == PlaybackState.PLAYING)
                        {
                            playerService.pause();
                            state = 2; // 播放暂停
                            if (entry.getType() == 1)
                            {
                                onEvent("0502003_04"); // 样音暂停播放
                            }
                        }
                        else if (playerState == PlaybackState.PAUSED)
                        {
                            playerService.resume();
                            if (entry.getType() == 1)
                            {
                                onEvent("0502003_03"); // 样音开始播放
                            }
                        }
                        else
                        {
                            // 开始播放
                            String path = buildAudioPath(this.works.getWorksName(), this.works.getAudioUrl());
                            // The audio is always taken from this.works, not from entry. A local
                            // copy under the works directory is used when it exists and is
                            // non-empty; otherwise the URL itself is given to LocalMusicSource.
                            File audioFile = new File(path);
                            if (audioFile.exists() && audioFile.length() > 0)
                            {
                                // 存在本地文件，则播放本地文件
                                playItem = new LocalMusicSource(path);
                            }
                            else
                            {
                                playItem = new LocalMusicSource(this.works.getAudioUrl());
                            }
                            playerService.play(playItem);
                            state = 1; // 播放中
                            if (entry.getType() == 1)
                            {
                                onEvent("0502003_03"); // 样音开始播放
                            }
                        }
                    }
                }
                else
                {
                    // 播放新请求
                    String path = buildAudioPath(this.works.getWorksName(), this.works.getAudioUrl());
                    File audioFile = new File(path);
                    if (audioFile.exists() && audioFile.length() > 0)
                    {
                        // 存在本地文件，则播放本地文件
                        playItem = new LocalMusicSource(path);
                    }
                    else
                    {
                        playItem = new LocalMusicSource(this.works.getAudioUrl());
                    }
                    playerService.play(playItem);
                    // Paragraph and segment are recorded only on a fresh start, so the toggle
                    // check above compares against the last started request.
                    playParaIndex = paraIndex;
                    playSegIndex = segIndex;
                    state = 1;
                    if (entry.getType() == 1)
                    {
                        onEvent("0502003_03"); // 样音开始播放
                    }
                }
            }
        }
        return state;
    }

    private String buildAudioPath(String name, String url)
    {
        // Joins the works directory, the works name and the URL's file name with no separator. For
        // a name A and a URL ending in b.mp3, the result is the works directory followed by
        // Ab.mp3.
        return AppPathManager.getInstance().getWorksDir() + name + UrlUtil.getFileNameFromUrl(url);
    }

    /**
     * 样音包含文本，或者有脚本数据（多人多角）
     * 
     * @return true 有可播放的文字，否则 false
     */
    private boolean hasPlayableText()
    {
        // Multi-speaker works need at least one script portion, and single-speaker works need
        // non-blank text. A null works counts as not playable.
        return works != null && ((!works.hasMultiSpeaker() && StringUtil.isNotBlank(works.getWorksText())) || (works
                .hasMultiSpeaker() && works.textPortionSize() > 0));
    }

    @Override
    public CharSequence getTitle()
    {
        // Type 1 gets the sample listening title; any other type, or a null works, gets the works
        // detail title.
        return works != null && works.getType() == 1 ? "案例试听" : "作品详情";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result)
    {
        // Code 10 comes from the synthesis editor started by openSynthEditor. A gohomepage flag is
        // passed upward and the page closes.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK)
        {
            if (result != null && result.getBooleanExtra("gohomepage", false))
            {
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
            }
        }
        else if (requestCode == 51 && resultCode == Activity.RESULT_OK)
        {
            // Code 51 comes from the login screen opened by requireLogin; the pending action is
            // resumed.
            onLoginResult();
        }
        else if (requestCode == 1 && resultCode == Activity.RESULT_OK)
        {
            // Success for request code 1 shows a toast after 200 ms and lets the exporter dismiss
            // its dialogs.
            handler.postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    showToastById(R.string.qroutput_scan_success);
                }
            }, 200);
            resumeCreate();
        }
    }

    private void onLoginResult()
    {
        // Any value other than 8 or 9 does nothing, so a login started for another reason has no
        // side effect here.
        switch (pendingFromType)
        {
            case 8:
                requestStore();
                break;

            case 9:
                openVoiceCreate();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // The loading dialog's result code decides what to abandon: 0 cancels the detail fetch and
        // 10 cancels the audit check.
        switch (((LoadingDialog) dialog).getResultCode())
        {
            case 0:
                cancelWorksRequest();
                break;

            case 10:
                if (exportDialog != null)
                {
                    exportDialog.cancel();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onTimeout(LoadingDialog dialog, int ret)
    {

    }

    @Override
    protected void handleMessage(Message msg)
    {
        if (msg != null)
        {
            switch (msg.what)
            {
                // Runs after the cache step: bind, play at once if the cached content is playable,
                // and still fetch detail so the cache is refreshed.
                case 1504:
                    bindWorksInfo();
                    setupSpeakerPanel();
                    if (hasPlayableText())
                    {
                        playWorks(works, 0, 0);
                    }
                    loadWorksDetail();
                    break;

                // Posted 100 ms after fresh detail has replaced works and rebound the views; it is
                // skipped when works is null.
                case 1505:
                    if (works != null)
                    {
                        playWorks(works, 0, 0);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private void toggleRepeat()
    {
        // Repeat needs a paid works (pay amount above zero) or a VIP user. Otherwise a warning
        // shows for one second.
        if (works.getPayAmount() <= 0 && !UserManager.getInstance().isVip())
        {
            warningText.setVisibility(View.VISIBLE);
            warningText.setText("仅付费作品支持循环播放功能");
            handler.removeCallbacks(hideWarningTask);
            handler.postDelayed(hideWarningTask, 1000);
        }
        else
        {
            repeatEnabled = !repeatEnabled;
            updateRepeatIcon(repeatEnabled);
            Toast.makeText(activity.getApplicationContext(), repeatEnabled ? "已打开重复播放" : "已关闭重复播放", Toast.LENGTH_SHORT).show();
        }
    }

    private void updateRepeatIcon(boolean checked)
    {
        // Both states show the same label; only the icon and the text colour mark on or off.
        if (checked)
        {
            leftIcon.setImageResource(R.drawable.repeat_checked);
            leftText.setTextColor(Color.parseColor("#38a9f7"));
            leftText.setText("重复播放");
        }
        else
        {
            leftIcon.setImageResource(R.drawable.repeat_unchecked);
            leftText.setTextColor(Color.parseColor("#999999"));
            leftText.setText("重复播放");
        }
    }

    private View.OnClickListener playClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            togglePlay();
        }
    };

    private View.OnClickListener createClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            SunflowerHelper.logEvent(activity, "FT03002");

            // Works type 3 opens a share-platform dialog instead of the create flow.
            if (works.getWorksType() != 3)
            {
                handleCreateClick();
            }
            else
            {
                SharePlatformDialog shareDialog = new SharePlatformDialog(activity, "");
                shareDialog.show();
            }

            if (works != null)
            {
                // Logs one of two events, depending on whether this is a type 1 works.
                onEvent(works.getType() == 1 ? "0502002_01" : "0812001_01");
            }
        }
    };

    /**
     * 根据作品进入合成
     */
    private void handleCreateClick()
    {
        // Multi-speaker works are sent to the website through a confirm dialog. Single-speaker
        // works with text go to the synthesis editor, sometimes after their scene loads.
        // Single-speaker works without text do nothing.
        if (works != null)
        {
            if (works.hasMultiSpeaker())
            {
                // 多人多角，跳转网站合音
                ConfirmDialog cd = new ConfirmDialog(activity, activity.getString(R.string.unsupport_multianchor_tips), null, activity.getString(R.string.enter_web_tips), null, false);
                cd.setListener(new ConfirmDialog.ConfirmListener()
                {

                    @Override
                    public void onConfirmed()
                    {
                        // The website from the cached app config is used first; a missing config
                        // or a blank value falls back to the string resource.
                        AppBaseConfigResult result = CacheManager.getAppBaseConfig();
                        String url = null;
                        if (result != null && StringUtil.isNotBlank(result.website))
                        {
                            url = result.website;
                        }
                        if (StringUtil.isBlank(url))
                        {
                            url = activity.getString(R.string.website);
                        }
                        stopPlayback();
                        // 打开网站
                        BrowserLauncher.openUrl(activity, url);
                    }

                    @Override
                    public void onCancelled()
                    {

                    }
                });
                cd.showSingleButton();
                cd.show();
            }
            else
            {
                if (StringUtil.isNotBlank(works.getWorksText()))
                {
                    playWithScene(works);
                }
            }
        }
    }

    private void cancelInfoRequest()
    {
        if (infoRequest != null)
        {
            infoRequest.cancelRequest();
        }
    }

    private void cancelSampleRequest()
    {
        if (sampleRequest != null)
        {
            sampleRequest.cancelRequest();
        }
    }

    private void playWithScene(BaseWorks entry)
    {
        // A positive scene number means the scene is loaded first, and sceneCallback then opens
        // the editor with it. Playback stops in both cases.
        if (entry.getSceneNo() > 0)
        {
            showLoadingDialog(-1, false, 0);
            sceneRequest = new SceneQryRequest(sceneCallback, entry.getSceneNo());
            sceneRequest.start(activity);
        }
        else
        {
            openSynthEditor(entry, null);
        }
        stopPlayback();
    }

    private void openSynthEditor(BaseWorks entry, Scene scene)
    {
        // Fills the editor with the works' speaker, speaking rate, background music and text. The
        // text goes through LyricsParser.filterText with the pattern for [sd followed by digits],
        // and the result is then formatted.
        SynthInfo param = new SynthInfo();
        param.speaker_no = entry.getSpeakerNo();
        param.bgmusic_no = entry.getBgMusicNo();
        param.speaking_rate = String.valueOf(entry.getSpeakerRate());
        param.speaking_text = LyricsParser.format(LyricsParser.filterText(entry.getWorksText(), "\\[sd([0-9]+)\\]"));

        Speaker speaker = new Speaker();
        speaker.speaker_no = entry.getSpeakerNo();
        speaker.speaker_name = entry.getSpeakerName();
        speaker.img_url = entry.getSpeakerImgUrl();
        speaker.is_vip = entry.getSpeakerVip();

        BgMusic bgMusic = null;
        // Background music is passed only when both its number and its audio URL are non-blank;
        // otherwise it stays null.
        if (StringUtil.isNotBlank(entry.getBgMusicNo()) && StringUtil.isNotBlank(entry.getBgMusicAudioUrl()))
        {
            bgMusic = new BgMusic();
            bgMusic.music_id = entry.getBgMusicNo();
            bgMusic.music_name = entry.getBgMusicName();
            bgMusic.audio_url = entry.getBgMusicAudioUrl();
        }
        Intent intent = CreateWorkPresenter.createIntent(activity, param, speaker, bgMusic, entry.getSpeakerRate(), entry.getWorksId(),
                entry.getWorksName(), null, null, scene);
        // fromtype is 1 for type 1 works, 3 for type 2 and absent for other types. The editor is
        // started with request code 10, which onActivityResult handles.
        if (entry.getType() == 1)
        {
            intent.putExtra("fromtype", 1);
        }
        else if (entry.getType() == 2)
        {
            intent.putExtra("fromtype", 3);
        }
        activity.startActivityWithAnim(intent, 10, R.anim.push_left_in,
                R.anim.push_right_out);
    }

    private View.OnClickListener leftPlayClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Type 1 uses the left button to favorite; other types toggle repeat.
            if (works.getType() == 1)
            {
                toggleStore();
            }
            else
            {
                toggleRepeat();
            }
        }
    };

    /**
     * 是否收藏了该样音
     * 
     * @return true 收藏， false 未收藏
     */
    private boolean isStored()
    {
        return storeState == STORE_TRUE;
    }

    /**
     * 收藏或取消收藏
     */
    public void toggleStore()
    {
        HashMap<String, String> params = buildEventParams();
        // The logged fav_state is the state before the toggle.
        params.put("fav_state", isStored() ? "1" : "0");
        SunflowerHelper.logEvent(activity, "0502005_01", params);

        // A pending favorite query is cancelled first, so a late answer cannot overwrite the state
        // this toggle sets.
        cancelFavoriteQuery();

        // Unstoring needs no login check. Storing asks for login first and resumes through
        // pendingFromType 8.
        if (isStored())
        {
            // 取消收藏
            requestUnstore();
        }
        else
        {
            if (UserManager.getInstance().isLoggedIn())
            {
                requestStore();
            }
            else
            {
                requireLogin(8);
            }
        }
    }

    /**
     * 去登陆验证
     */
    private void requireLogin(int fromType)
    {
        // Saved in a field because onLoginResult reads it after the login screen returns with code
        // 51.
        pendingFromType = fromType;

        Intent intent = new Intent(activity, MatrixLoginActivity.class);
        intent.putExtra("fromtype", pendingFromType);
        activity.startActivityWithAnim(intent, 51, R.anim.push_left_in,
                R.anim.push_right_out);
    }

    /**
     * 导出作品
     */
    private void openVoiceCreate()
    {
        // Nothing happens without an audio URL. Type 4 maps to exporter mode 3, type 2 to mode 0
        // and any other type to mode 2. Without a login, export is deferred through
        // pendingFromType 9.
        if (StringUtil.isNotBlank(works.getAudioUrl()))
        {
            if (UserManager.getInstance().isLoggedIn())
            {
                // The previous exporter is released before a new one replaces it.
                releaseCreateHelper();
                createHelper = new WorksExporter(activity,
                        (4 == works.getType() ? 3
                                : 2 == works.getType() ? 0
                                        : 2));
                createHelper.namePrefix = works.getWorksName();
                createHelper.shareTitle = works.getSpeakerName();
                createHelper.shareDesc = works.getSpeakerImgUrl();
                createHelper.startExport(works);
            }
            else
            {
                requireLogin(9);
            }
        }
    }

    private void releaseCreateHelper()
    {
        if (createHelper != null)
        {
            createHelper.release();
            createHelper = null;
        }
    }

    /**
     * 继续完成创建流程
     */
    public void resumeCreate()
    {
        if (createHelper != null)
        {
            createHelper.dismissDialogs();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Converts a percentage to milliseconds: a duration of 200000 with progress 25 gives
        // 50000. The product duration*progress stays within int only for durations up to 21474836
        // ms.
        seekPosition = duration * progress / 100;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        PlayerService playerService = PlayerHelper.getService();
        if (playerService != null)
        {
            PlaybackState playerState = playerService.getPlayState();
            // Seeks are applied only while a track is playing or paused; in other states the bar
            // moves but playback is left unchanged.
            if (playerState == PlaybackState.PLAYING || playerState == PlaybackState.PAUSED)
            {
                seekTo(seekPosition);
            }
        }
    }

    @Override
    public void onResponse(Response response, int ret)
    {
        // ret 1 means a network error and ret 2 a timeout; any other value means a parsed result.
        if (response.getHttpRequest() == worksRequest)
        {
            dismissLoadingDialog();
            if (ret == 1)
            {
                // Errors are shown only when nothing playable is loaded, because cached content
                // already lets the page work.
                if (!hasPlayableText())
                {
                    showToastById(R.string.network_exception_retry_later);
                }
            }
            else if (ret == 2)
            {
                if (!hasPlayableText())
                {
                    showToastById(R.string.network_timeout);
                }
            }
            else
            {
                if (works.getType() == 1)
                {
                    WorksQryResult result = (WorksQryResult) response;
                    if (result.requestSuccess() && result.works != null)
                    {
                        // Fresh detail replaces works only when the current data is not playable,
                        // so playable cached content stays in use. The cache is saved in either
                        // case.
                        if (!hasPlayableText())
                        {
                            works = result.works;

                            // 刷新界面
                            bindWorksInfo();
                            setupSpeakerPanel();
                            handler.sendEmptyMessageDelayed(1505, 100);
                        }

                        CacheManager.saveWorksResult(result, works.getWorksId());
                    }
                    else
                    {
                        if (!hasPlayableText())
                        {
                            showToast(result.getMessage());
                        }
                    }
                }
                else if (works.getType() == 2)
                {
                    User_works_qry_singleResult result = (User_works_qry_singleResult) response;
                    if (result.requestSuccess() && result.user_works != null)
                    {
                        if (!hasPlayableText())
                        {
                            works = result.user_works;

                            // 刷新界面
                            bindWorksInfo();
                            setupSpeakerPanel();
                            handler.sendEmptyMessageDelayed(1505, 100);
                        }

                        // A user works with no audio URL is reported through synth_stauts: 2 or -1
                        // show the in-progress toast, 0 shows the failure toast, and other values
                        // show nothing.
                        if (StringUtil.isBlank(result.user_works.getAudioUrl()))
                        {
                            if (result.user_works.synth_stauts == 2
                                    || result.user_works.synth_stauts == -1)
                            {
                                showToast("作品正在合成中，请稍等...");
                            }
                            else if (result.user_works.synth_stauts == 0)
                            {
                                showToast("很抱歉，作品合成失败");
                            }
                        }

                        CacheManager.saveUserWorks(result, works.getWorksId());
                    }
                    else
                    {
                        if (!hasPlayableText())
                        {
                            showToast(result.getMessage());
                        }
                    }
                }
            }
        }
        else if (response.getHttpRequest() == storeQueryRequest)
        {
            // The field is cleared first, so the query counts as finished whatever the outcome. A
            // failed query leaves storeState unchanged.
            cancelFavoriteQuery();
            if (ret == 0)
            {
                User_favorite_qryResult result = (User_favorite_qryResult) response;
                if (result != null && result.requestSuccess())
                {
                    storeState = result.isStored() ? STORE_TRUE : STORE_FALSE;
                    refreshStoreIcon();
                }
            }
        }
        else if (response.getHttpRequest() == storeRequest)
        {
            onStoreResult((BaseResponse)response, ret);
        }
        else if (response.getHttpRequest() == unstoreRequest)
        {
            onUnstoreResult((BaseResponse)response, ret);
        }
    }

    private void updateTimeDisplay() {

        // Called from the timer thread, so reading the player and updating the views happen on the
        // UI thread. Example: position 125000 ms gives 125 s, which is 2 minutes and 5 seconds,
        // shown as 02:05; with a duration of 500000 the bar shows 25.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                int curPosition = getPlayer().getCurrentPosition();
                duration = getPlayer().getDuration();

                // A position of zero or less resets the label and skips the bar and panel updates.
                if (curPosition <= 0) {
                    startTime.setText("00:00");
                } else {
                    int seconds = curPosition / 1000;
                    int minute = seconds / 60;
                    int second = seconds % 60;

                    // Minutes and seconds below 10 get a leading zero; minutes above 99 print in
                    // full.
                    String time = (minute > 9 ? String.valueOf(minute) : "0" + minute)
                            + ":"
                            + (second > 9 ? String.valueOf(second)
                                    : "0" + second);
                    startTime.setText(time);
                    // A zero duration skips the bar update, which avoids dividing by zero.
                    if (duration != 0) {
                        int percent = curPosition * 100 / duration;
                        seekBar.setProgress(percent);
                    }
                    updatePanelProgress(curPosition, duration);
                }
            }
        });
    }

    /**
     * 根据播放的时间信息，调整作品面板中数据的进度显示
     * 
     * @param curPosition 当前时间，单位为毫秒
     * @param duration 总播放时间，单位为毫秒
     */
    public void updatePanelProgress(int curPosition, int duration)
    {
        if (speakerPanel != null)
        {
            // Positions and durations are passed on in milliseconds.
            speakerPanel.setSize(curPosition, duration);
        }
    }

    @Override
    protected void onPlayStarted() {
        super.onPlayStarted();
        playButton.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.drawable.selector_sample_play_pause);
        loadingBar.setVisibility(View.GONE);
        duration = getPlayer().getDuration();
        // End-time label example: a duration of 185000 ms is 185 s, which the %02d format shows as
        // 03:05.
        if (StringUtil.isBlank(displayedTime) || "00:00".equals(displayedTime))
        {
            int seconds = duration / 1000;
            int minute = seconds / 60;
            int second = seconds % 60;
            endTime.setText(String.format("%02d:%02d", minute, second));
        }
        // A new timer ticks every 500 ms across the full duration. It counts elapsed ticks, not
        // the player position, and is rebuilt on every start.
        progressTimer = new ProgressTimer();
        progressTimer.start(500, duration, 0);

        // 播放开始时，显示面板
        if (speakerPanel != null)
        {
            // The panel is shown on start, hidden on completion and released on stop.
            speakerPanel.onShow();
        }
    }

    @Override
    protected void onBuffering() {
        // While buffering, the spinner replaces the play button.
        playButton.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.selector_sample_play_pause);
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPlayCompleted() {
        // Completion, pause and stop each stop and drop the timer, so no further ticks touch the
        // views.
        if (progressTimer != null) {
            progressTimer.stop();
            progressTimer = null;
        }
        playButton.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.drawable.selector_sample_play_start);
        loadingBar.setVisibility(View.GONE);

        seekBar.setProgress(0);
        startTime.setText("00:00");

        // 播放结束时，隐藏面板
        if (speakerPanel != null)
        {
            speakerPanel.onHide();
        }

        // Playback restarts through togglePlay only when repeat is on and the page is in the
        // foreground.
        if (repeatEnabled && !paused)
        {
            togglePlay();
        }
    }

    @Override
    protected void onPlayPaused() {
        if (progressTimer != null) {
            progressTimer.stop();
            progressTimer = null;
        }
        playButton.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.drawable.selector_sample_play_start);
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    protected void onPlayStopped() {
        if (progressTimer != null) {
            progressTimer.stop();
            progressTimer = null;
        }
        playButton.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.drawable.selector_sample_play_start);
        loadingBar.setVisibility(View.GONE);
        seekBar.setProgress(0);
        startTime.setText("00:00");

        // Stopping releases the panel, while completion only hides it.
        if (speakerPanel != null)
        {
            speakerPanel.release();
        }
    }

    private PlayerService getPlayer()
    {
        return PlayerHelper.getService();
    }

    /**
     * 载入作品详情
     */
    private void loadWorksDetail()
    {
        if (works != null)
        {
            // Only types 1 and 2 have a detail request. For other types worksRequest stays null
            // after the cancel, and nothing starts.
            cancelWorksRequest();
            if (works.getType() == 1)
            {
                worksRequest = new WorksQryRequest(this, works.getWorksId());
            }
            else if (works.getType() == 2)
            {
                worksRequest = new UserWorksQrySingleRequest(this, works.getWorksId());
            }

            if (worksRequest != null)
            {
                worksRequest.start(activity);
                // The loading dialog appears only when nothing playable is loaded yet. Cancelling
                // it takes onCancel's code 0 path, which drops this request.
                if (!hasPlayableText())
                {
                    // 如果数据未加载完成，显示加载框
                    showLoadingDialog(-1, true, 0);
                }
            }
        }
    }

    private void cancelWorksRequest()
    {
        if (worksRequest != null)
        {
            worksRequest.cancelRequest();
            worksRequest = null;
        }
    }

    /**
     * Icons and labels of the two side buttons. They are found in createView and repainted by the
     * repeat, favorite and ring updaters.
     */
    private ImageView leftIcon;

    private TextView leftText;

    private ImageView rightIcon;

    private TextView rightText;

    public void onShareClicked() {
        if (works != null) {
            // Type 2 works pass the sensitivity check in mode 1, and its callback opens the share
            // dialog. Other types share at once and log an event.
            if (works.getType() == 2) {
                showSensitiveDialog(1);
            } else {
                showShareDialog();
                if (works != null) {
                    onEvent(works.getType() == 1 ? "0502001_01" : "0812004_01");
                }
            }
        }
    }

    private void showShareDialog() {
        new ShareDialog(activity, works).show();
    }

    private View.OnClickListener rightPlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (works != null) {
                // For type 1 the right button exports; for other types it opens the ring dialog
                // for this works.
                if (works.getType() == 1) {
                    onExportClicked();
                } else {
                    showRetryDialog(works.getWorksId(), false);
                }
            }
        }
    };

    private View.OnClickListener exportClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Export from this button goes through the sensitivity check in mode 0 first.
            showSensitiveDialog(0);
        }
    };

    private View.OnClickListener speakerEntryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (activity != null) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("so_ty", "1");
                SunflowerHelper.logEvent(activity, "1102001_01", params);
            }
            SpeakerHelper.open(view.getContext());
        }
    };

    private void showSensitiveDialog(int ret) {
        // Works must be a UserWorks. Any exception, including a failed cast, is caught and
        // printed, and then nothing is shown. Both callbacks open share or export without reading
        // their boolean argument.
        try {
            if (exportDialog == null) {
                exportDialog = new AuditHelper(activity, null);
            }
            userWorks = (UserWorks) works;
            if (ret == 1) {
                exportDialog.checkSensitive("分享失败", userWorks.getWorksText(), userWorks.sensitive_level, userWorks.sensitive_words, 1,
                        new AuditHelper.CommAuditCallback() {

                            @Override
                            public void onResult(boolean auth) {
                                showShareDialog();
                            }
                        });

            } else {
                exportDialog.checkSensitive("导出失败", userWorks.getWorksText(), userWorks.sensitive_level, userWorks.sensitive_words, 0,
                        new AuditHelper.CommAuditCallback() {

                            @Override
                            public void onResult(boolean authorized) {
                                onExportClicked();
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onExportClicked() {
        openVoiceCreate();
        if (works != null) {
            onEvent(works.getType() == 1 ? "0502004_01" : "0812003_01");
        }
    }

    private void onEvent(String event) {
        // Every page event carries the works name and id from buildEventParams.
        SunflowerHelper.logEvent(activity, event, buildEventParams());
    }

    private HashMap<String, String> buildEventParams() {
        // The keys au_tp_n and au_tp_id carry the name and the id; the map is empty when works is
        // null.
        HashMap<String, String> params = new HashMap<String, String>();
        if (works != null) {
            params.put("au_tp_n", works.getWorksName());
            params.put("au_tp_id", works.getWorksId());
        }
        return params;
    }

    /**
     * 查询作品收藏
     */
    private void queryFavorite() {
        // Favorites apply only to type 1 works with a non-blank id. Any earlier query is
        // cancelled, so only one is in flight.
        if (works != null && works.getType() == 1 && StringUtil.isNotBlank(works.getWorksId())) {
            cancelFavoriteQuery();
            storeQueryRequest = new UserFavoriteQryRequest(this, works.getWorksId(), 0);
            storeQueryRequest.start(activity);
        }
    }

    private void cancelFavoriteQuery() {
        if (storeQueryRequest != null) {
            storeQueryRequest.cancelRequest();
            storeQueryRequest = null;
        }
    }

    private void refreshStoreIcon() {
        // STORE_UNKNOWN paints the same as STORE_FALSE.
        if (isStored()) {
            leftIcon.setImageResource(R.drawable.sample_store);
            leftText.setText("已收藏");
        } else {
            leftIcon.setImageResource(R.drawable.sample_unstore);
            leftText.setText("收藏");
        }
    }

    private void requestStore() {
        if (works != null) {
            cancelStoreRequest();
            storeRequest = new UserFavoriteSaveRequest(this, works.getWorksId());
            storeRequest.start(activity);
            // Optimistic update: the icon shows stored at once, and onStoreResult falls back to
            // unknown on any failure.
            storeState = STORE_TRUE;
            refreshStoreIcon();
        }
    }

    private void cancelStoreRequest() {
        if (storeRequest != null) {
            storeRequest.cancelRequest();
            storeRequest = null;
        }
    }

    private void onStoreResult(BaseResponse result, int ret)
    {
        dismissLoadingDialog();
        if (ret == 1)
        {
            showToast(activity.getString(R.string.network_exception_retry_later));
            storeState = STORE_UNKNOWN;
        }
        else if (ret == 2)
        {
            showToast(activity.getString(R.string.network_timeout));
            storeState = STORE_UNKNOWN;
        }
        else if (result.requestSuccess())
        {
            storeState = STORE_TRUE;
            SharedPreferences sp = PrefsUtil.getPrefs(activity, "common_sp_name");
            // The first successful favorite shows an explanatory dialog and then records
            // first_store as false; later favorites only get a toast.
            boolean firstStore = sp.getBoolean("first_store", true);
            if (firstStore)
            {
                ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(R.string.store_sample_success),
                        activity.getString(R.string.store_sample_success_desc), "知道了", "", false);
                dialog.showSingleButton();
                dialog.show();
                PrefsUtil.getPrefs(activity, "common_sp_name").edit().putBoolean("first_store", false).apply();
            }
            else
            {
                showToastById(R.string.store_sample_success);
            }

            // Shared counter, kept in step with unstore, which decreases it.
            UpgradeState.getInstance().storeCount++;
        }
        else
        {
            storeState = STORE_UNKNOWN;
            showToast(result.getMessage());
        }
        refreshStoreIcon();
    }

    private void requestUnstore()
    {
        if (works != null)
        {
            cancelUnstoreRequest();
            ArrayList<String> ids = new ArrayList<String>();
            ids.add(works.getWorksId());
            unstoreRequest = new UserFavoritesRemoveRequest(this, ids);
            unstoreRequest.start(activity);
            // Unstoring shows not-stored at once through UNKNOWN. onUnstoreResult sets STORE_FALSE
            // on success and restores STORE_TRUE on any failure.
            storeState = STORE_UNKNOWN;
            refreshStoreIcon();
        }
    }

    private void cancelUnstoreRequest()
    {
        if (unstoreRequest != null)
        {
            unstoreRequest.cancelRequest();
            unstoreRequest = null;
        }
    }

    private void onUnstoreResult(BaseResponse result, int ret)
    {
        dismissLoadingDialog();
        if (ret == 1)
        {
            showToast(activity.getString(R.string.network_exception_retry_later));
            storeState = STORE_TRUE;
        }
        else if (ret == 2)
        {
            showToast(activity.getString(R.string.network_timeout));
            storeState = STORE_TRUE;
        }
        else if (result.requestSuccess())
        {
            storeState = STORE_FALSE;

            UpgradeState.getInstance().decreaseStoreCount();
            showToastById(R.string.unstore_sample_success);
        }
        else
        {
            showToast(result.getMessage());
            storeState = STORE_TRUE;
        }
        refreshStoreIcon();
    }

    @Override
    public Intent getResultIntent()
    {
        Intent intent = new Intent();
        // Callers receive -1, 0 or 1; the unknown value left by a failed store is distinct from 0.
        intent.putExtra("stored", storeState);
        return intent;
    }

    /**
     * Keeps the works id in ringText and starts ring URL generation when the dialog button is
     * tapped.
     */
    private class RetryClickListener implements View.OnClickListener {

        private final String ringText;

        private RetryClickListener(String worksId) {
            ringText = worksId;
        }

        @Override
        public void onClick(View v) {
            requestRingUrl(ringText);
            if(activity != null){
                SunflowerHelper.logEvent(activity, "0803007_01");
            }
        }
    }

    private void showRetryDialog(String worksId, boolean isCancel) {
        if(activity != null){
            // isCancel is passed on to SetRingDialog; the only call here passes false.
            new SetRingDialog(activity, new RetryClickListener(worksId), isCancel).show();
        }
    }

    private void requestRingUrl(String workID) {
        // The loading dialog stays up until the generation fails or the polling chain ends in
        // success or final failure.
        showLoadingDialog(-1, false, 0);
        ringRequest = new RingH5UrlGenRequest(ringUrlCallback, workID);
        ringRequest.start(activity);
    }

    private RequestListener ringUrlCallback = new RequestListener() {

        @Override
        public void onResponse(Response response, int ret) {

            RingH5UrlGenResult result = (RingH5UrlGenResult) response;
            if (ret == 0 && result.requestSuccess()) {
                // Once generation succeeds, the first poll for the URL waits 5 seconds and carries
                // 5 attempts.
                handler.postDelayed(new PollRingTask(result.gen_id, 5), 5000);
            } else {
                ToastUtil.showToast(activity, "网络出错，请稍候重试！");
                dismissLoadingDialog();
            }
        }
    };

    private RequestListener sceneCallback = new RequestListener() {

        @Override
        public void onResponse(Response response, int ret) {
            // Opens the editor with the current works and the loaded scene; any failure only shows
            // a toast.
            dismissLoadingDialog();
            SceneQry2Result result = (SceneQry2Result) response;
            if (ret == 0 && result.requestSuccess()) {
                openSynthEditor(works, result.scene);
            } else {
                ToastUtil.showToast(activity, "网络出错，请稍候重试！");
            }
        }
    };

    private class PollRingTask implements Runnable {

        private final String genId;

        private final int retries;

        /**
         * Each run starts a get request for the generated id and hands the remaining attempt count
         * to the callback.
         */
        private PollRingTask(String genId, int retries) {
            this.genId = genId;
            this.retries = retries;
        }

        @Override
        public void run() {
            ringRequest = new RingH5UrlGetRequest(new RingH5UrlCallback(genId, retries), genId);
            ringRequest.start(activity);
        }
    }

    private class RingH5UrlCallback implements RequestListener {

        private final int retries;

        private final String genId;

        private RingH5UrlCallback(String genId, int retries) {
            this.retries = retries;
            this.genId = genId;
        }

        @Override
        public void onResponse(Response response, int ret) {
            RingH5UrlGetResult result = (RingH5UrlGetResult) response;
            if (ret == 0 && result.requestSuccess()) {
                // Success closes the dialog and opens the H5 page with the returned URL.
                dismissLoadingDialog();
                Intent intent = new Intent(activity, CommonH5Activity.class);
                intent.putExtra("link_url", result.url);
                intent.putExtra("informThirdExitOpenability", true);
                intent.putExtra("title", "设置彩铃");
                activity.startActivityWithAnim(intent);
            } else {
                // Trace: attempts run with counts 5, 4, 3, 2 and 1. After the initial 5 s, the
                // waits between them are 4 s, 3 s, 2 s and 1 s. A failure with count 1 gives up
                // with a toast.
                if (retries - 1 > 0) {
                    handler.postDelayed(new PollRingTask(genId, retries - 1), 1000L * (retries - 1));
                } else {
                    dismissLoadingDialog();
                    ToastUtil.showToast(activity, "网络出错，请稍候重试！");
                }
            }
        }
    }

    /**
     * 按周期递减剩余时长，未到结束前刷新播放进度
     */
    private class ProgressTimer {

        protected Timer timer;

        protected TimerTask timerTask;

        /**
         * Remaining milliseconds, reduced by period on each tick.
         */
        protected int totalPeriod = 0;

        protected int period = 1000;

        /**
         * Stop threshold; the only call site passes 0.
         */
        private int leftTime;

        private boolean isRunning = false;

        /**
         * Cancels the task and the timer and clears isRunning so start works again. Each step
         * checks for null first, so repeated calls do nothing extra.
         */
        public void stop() {
            if (timerTask != null)
            {
                timerTask.cancel();
                timerTask = null;
            }
            if (timer != null)
            {
                timer.cancel();
                timer = null;
            }
            isRunning = false;
        }

        public void start(int period, int total, int left) {
            // Only a left value of zero or less proceeds. Start is also refused while the timer is
            // already running or when the activity is missing or finishing.
            if (left > 0 || isRunning || activity == null || activity.isFinishing()) {
                return;
            }

            isRunning = true;
            leftTime = left;
            this.period = period;
            totalPeriod = total;

            this.timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Trace with duration 3000 and period 500: ticks at 0, 500 and so on up to
                    // 2500 ms leave 2500, 2000, 1500, 1000 and 500, refreshing each time. The
                    // sixth tick reaches 0 and cancels.
                    totalPeriod -= ProgressTimer.this.period;

                    if (totalPeriod <= leftTime) {
                        // cancel() here stops only this TimerTask; the Timer object is released by
                        // stop().
                        cancel();
                    } else {
                        updateTimeDisplay();
                    }
                }
            };
            // Repeats with no initial delay, so the first refresh happens at once.
            timer.schedule(timerTask, 0, this.period);
        }
    }

}
