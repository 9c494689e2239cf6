/*
 * Shows one voice work on a playback page: it binds the work's name and background-music label,
 * builds a speaker panel, plays the audio, and offers repeat, export, share, ring-tone setup and
 * re-creation in the editor. loadData first swaps in a cached copy of the work on a background
 * task, then posts message 1504 so handleMessage binds the view, plays if text is present and asks
 * the server for fresh details. Server results come back through onResponse, which may replace the
 * work and post 1505 to start playback. Player callbacks from the base page drive the play button,
 * the progress bar and a ProgressTimer that polls position twice a second. Request fields, the
 * exporter and the timer are shared across these paths and are all cancelled in onDestroy.
 */
package com.iflytek.uvoice.res;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.iflytek.common.util.StringUtil;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.common.util.UrlUtil;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonbizhelper.LyricsParser;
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
import com.iflytek.musicplayer.LocalMusicSource;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.MediaPlayerWrapper.PlaybackState;
import com.iflytek.http.core.BaseHttpRequest;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.create.output.WorksExporter;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.PlayerHelper;
import com.iflytek.uvoice.helper.AuditHelper;
import com.iflytek.uvoice.http.request.RingH5UrlGenRequest;
import com.iflytek.uvoice.http.request.RingH5UrlGetRequest;
import com.iflytek.uvoice.http.request.SceneQryRequest;
import com.iflytek.uvoice.http.request.SynthRequest;
import com.iflytek.uvoice.http.request.VipInfoRequest;
import com.iflytek.uvoice.http.request.WorksQryRequest;
import com.iflytek.uvoice.http.request2.UserFavoriteQryRequest;
import com.iflytek.uvoice.http.request2.UserWorksQrySingleRequest;
import com.iflytek.uvoice.http.result.RingH5UrlGenResult;
import com.iflytek.uvoice.http.result.RingH5UrlGetResult;
import com.iflytek.uvoice.http.result.SceneQry2Result;
import com.iflytek.uvoice.http.result.WorksQryResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.share.ShareDialog;
import com.iflytek.uvoice.user.MatrixLoginActivity;
import com.iflytek.controlview.DensityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class WorksPlayView extends BasePage implements SeekBar.OnSeekBarChangeListener, RequestListener {
    /**
     * The work on show; loadData and onResponse may replace it with a fuller copy, so code that
     * needs current data reads this field rather than keeping the constructor argument.
     */
    protected BaseWorks works;
    public ArrayList<Speaker> speakers;
    protected ImageView playButton;
    private RelativeLayout rootView;
    /**
     * Track length in milliseconds, refreshed on play start and on every progress tick; seek
     * positions are computed from it.
     */
    private int duration;
    private TextView nameText;
    private TextView bgMusicText;
    private TextView startTimeText;
    private TextView endTimeText;
    private BaseWorksPanel playerViewHolder;
    private SeekBar seekBar;
    private ProgressBar loadingBar;
    private TextView createButton;
    private TextView sensitiveText;
    private View leftPlayView;
    private ImageView leftPlayIcon;
    private TextView leftPlayText;
    private View rightPlayView;
    private ImageView rightPlayIcon;
    private TextView rightPlayText;
    /**
     * The detail query in flight; onResponse compares a response's request with this field to
     * decide whether to handle it, so it must point at the latest request.
     */
    private BaseHttpRequest worksRequest;
    private VipInfoRequest sceneRequest;
    private SynthRequest synthRequest;
    private String timeText;
    /**
     * Hides the repeat warning; onRepeatClick removes and reposts it so each tap restarts the
     * one-second display window.
     */
    private Runnable hideWarningTask = new Runnable() {
        public void run() {
            warningText.setVisibility(View.GONE);
        }
    };
    private TextView warningText;
    private UserFavoriteQryRequest detailRequest;
    private BaseHttpRequest ringRequest;
    /**
     * Action to resume after login; openLoginForResult stores it and handleResumeAction reads it
     * when request 51 returns.
     */
    private int pendingAction;
    /**
     * Returned to the caller through getResultIntent; it starts at -1.
     */
    private int storedState = -1;
    private ProgressTimer progressTimer;
    /**
     * Read by onPlayCompleted to restart playback; only onRepeatClick flips it, and only for paid
     * works or VIP users.
     */
    private boolean repeatEnabled = false;
    /**
     * Set in onPause and cleared in onResume so a track that completes while the page is hidden is
     * not restarted by repeat mode.
     */
    private boolean inBackground = false;
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            togglePlay();
        }
    };
    private View.OnClickListener createClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            SunflowerHelper.logEvent(activity, "FT06011");
            // A works type of 3 opens the share-platform dialog instead of the editor; every other
            // type goes through onCreateClick.
            if (works.getWorksType() != 3) {
                onCreateClick();
            } else {
                new SharePlatformDialog(activity, "").show();
            }
            if (works != null) {
                // The event id depends on type: type 1 logs one id and every other type logs the
                // other, with the work's name and id attached.
                onEvent((works.getType() == 1) ? "0502002_01" : "0812001_01");
            }
        }
    };
    private View.OnClickListener rightPlayClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (works != null && works.getIsRing() == 1) {
                // 设彩铃: the ring page's address is made for this work, then polled for
                showLoadingDialog(-1, false, 0);
                // Stored in ringRequest so onDestroy can cancel it; the generation id in the reply
                // is then polled by RingGenRetryTask.
                ringRequest = new RingH5UrlGenRequest(ringGenCallback, works.getWorksId());
                ringRequest.start(activity);
            } else if (works != null) {
                // Works not flagged as ring-capable get the share action on the same button.
                shareWorks();
            }
        }
    };
    private View.OnClickListener leftPlayClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Type 1 routes the left button to playTrial; all other types use it as the repeat
            // toggle set up in createView.
            if (works.getType() == 1) {
                playTrial();
            } else {
                onRepeatClick();
            }
        }
    };
    private AuditHelper warningDialog;
    private UserWorks userWorks;
    /**
     * Target position in milliseconds, updated on every seek bar change and applied only when the
     * user lifts the finger.
     */
    private int seekPosition;
    /**
     * The active exporter; dismissSynthDialog releases it before a new one is made so only one
     * exists at a time.
     */
    private WorksExporter synthTask;
    private View.OnClickListener exportClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            SunflowerHelper.logEvent(activity, "FT06012");
            // Export first passes the sensitive-content check with type 0; the audit callback then
            // calls retryExport.
            showWarningDialog(0);
        }
    };
    private View.OnClickListener bgMusicClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (activity != null) {
                HashMap<String, String> data = new HashMap<String, String>();
                // The event carries a single fixed field before the speaker screen is opened from
                // the view's context.
                data.put("so_ty", "1");
                SunflowerHelper.logEvent(activity, "1102001_01", data);
            }
            com.iflytek.uvoice.util.SpeakerHelper.open(v.getContext());
        }
    };
    private RequestListener ringGenCallback = new RequestListener() {
        @Override
        public void onResponse(Response response, int resultCode) {
            final RingH5UrlGenResult result = (RingH5UrlGenResult) response;
            if (resultCode == 0 && result.requestSuccess()) {
                // Starts the first poll 5000 ms later with 5 attempts; RingH5UrlCallback then
                // shortens the delay by one second per failed attempt.
                handler.postDelayed(new RingGenRetryTask(result.gen_id, 5), 5000);
            } else {
                ToastUtil.showToast(activity, "网络出错，请稍候重试！");
                dismissLoadingDialog();
            }
        }
    };
    private RequestListener sceneCallback = new RequestListener() {
        @Override
        public void onResponse(Response response, int resultCode) {
            // The loading dialog was shown by startSynthesisFlow and is dismissed whether the
            // scene query succeeds or fails.
            dismissLoadingDialog();
            final SceneQry2Result result = (SceneQry2Result) response;
            if (resultCode == 0 && result.requestSuccess()) {
                // Opens the editor with the scene from the reply; on failure no editor is opened
                // and only a toast is shown.
                openSynthEditor(works, result.scene);
            } else {
                ToastUtil.showToast(activity, "网络出错，请稍候重试！");
            }
        }
    };

    public WorksPlayView(AnimationActivity activity, BaseWorks works, Prog channel) {
        super(activity);
        // The channel argument is not kept; only the work is stored, and views are built later in
        // createView.
        this.works = works;
    }

    @Override
    protected View createView() {
        View inflate = inflateView();
        this.rootView = (RelativeLayout) inflate.findViewById(R.id.rootview);
        this.nameText = (TextView) inflate.findViewById(R.id.name);
        this.bgMusicText = (TextView) inflate.findViewById(R.id.bgmusic);
        this.leftPlayView = inflate.findViewById(R.id.work_play_left);
        this.leftPlayView.setOnClickListener(this.leftPlayClickListener);
        this.leftPlayIcon = (ImageView) inflate.findViewById(R.id.work_play_left_icon);
        this.leftPlayText = (TextView) inflate.findViewById(R.id.work_play_left_text);
        this.playButton = (ImageView) inflate.findViewById(R.id.play);
        this.playButton.setOnClickListener(this.playClickListener);
        this.loadingBar = (ProgressBar) inflate.findViewById(R.id.loadingbar);
        this.rightPlayView = inflate.findViewById(R.id.work_play_right);
        this.rightPlayView.setOnClickListener(this.rightPlayClickListener);
        this.rightPlayIcon = (ImageView) inflate.findViewById(R.id.work_play_right_icon);
        this.rightPlayText = (TextView) inflate.findViewById(R.id.work_play_right_text);
        this.seekBar = (SeekBar) inflate.findViewById(R.id.seekbar);
        // A maximum of 100 makes seek bar progress a percentage, which onProgressChanged and
        // updateProgressUi both assume.
        this.seekBar.setMax(100);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.startTimeText = (TextView) inflate.findViewById(R.id.starttime);
        this.endTimeText = (TextView) inflate.findViewById(R.id.endtime);
        this.createButton = (TextView) inflate.findViewById(R.id.create_btn);
        this.createButton.setOnClickListener(this.createClickListener);
        this.warningText = (TextView) inflate.findViewById(R.id.warning_message);
        // Binding runs here with whatever work the constructor got; loadData later rebinds after
        // cache and server results arrive.
        bindWorksInfo();
        setupPlayerView();
        // Type 1 works skip the sensitivity notice, the repeat button setup, the ring state and
        // the export button.
        if (works == null || works.getType() != 1) {
            if (works instanceof UserWorks) {
                this.sensitiveText = (TextView) inflate.findViewById(R.id.sensitive_text);
                // Only a sensitive_level of exactly 1 shows the notice; other levels leave the
                // text view in its layout state.
                if (((UserWorks) works).sensitive_level == 1) {
                    this.sensitiveText.setVisibility(View.VISIBLE);
                    this.sensitiveText.setText("根据监管部门要求，内容正在审核或者已被屏蔽。如有问题，请联系客服处理。");
                }
            }
            updateRepeatButton(this.repeatEnabled);
            updateRingState();
            inflate.findViewById(R.id.work_export).setOnClickListener(this.exportClickListener);
        }
        return inflate;
    }

    private void updateRingState() {
        // An isRing value of 1 turns the right button into the ring-setup action with its own icon
        // and label; otherwise the layout's default icon and label stay.
        if (works.getIsRing() == 1) {
            SunflowerHelper.logEvent(activity, "0812002_01");
            rightPlayIcon.setImageResource(R.drawable.work_set_ring);
            rightPlayText.setText("设彩铃");
            this.rightPlayView.setVisibility(View.VISIBLE);
        } else {
            this.rightPlayView.setVisibility(View.VISIBLE);
        }
    }

    private View inflateView() {
        return LayoutInflater.from(activity).inflate(R.layout.activity_my_works_detail, null);
    }

    @Override
    protected void loadData() {
        // Cache reads run off the UI thread; the result is handed back through message 1504 so
        // view updates happen in handleMessage.
        com.iflytek.uvoice.helper.CacheManager.executeTask(new Runnable() {
            @Override
            public void run() {
                if (works != null) {
                    // Type 1 and type 2 use separate caches keyed by works id; other types keep
                    // the work unchanged but still trigger message 1504.
                    if (works.getType() == 1) {
                        WorksQryResult result = com.iflytek.uvoice.helper.CacheManager.getWorksResult(works.getWorksId());
                        if (result != null && result.works != null) {
                            works = result.works;
                        }
                    } else if (works.getType() == 2) {
                        User_works_qry_singleResult result = com.iflytek.uvoice.helper.CacheManager.getUserWorks(works.getWorksId());
                        if (result != null && result.user_works != null) {
                            works = result.user_works;
                        }
                    }
                }
                // Sent even when nothing was cached, so the first bind and the detail request
                // always happen.
                handler.sendEmptyMessage(1504);
            }
        });
        // Runs in parallel with the cache task; it only issues a request for type 1 works with a
        // non-blank id.
        fetchWorksInfo();
    }

    @Override
    public void onResume() {
        super.onResume();

        inBackground = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        inBackground = true;

        // Leaving the page pauses audio, and inBackground stops repeat mode from restarting it.
        pausePlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each pending request, the exporter and the progress timer are torn down so no callback
        // touches the page after it is gone.
        cancelWorksRequest();
        cancelDetailRequest();
        dismissSynthDialog();
        cancelSceneRequest();
        cancelSynthRequest();
        if (ringRequest != null) {
            ringRequest.cancelRequest();
        }
        if (progressTimer != null) {
            progressTimer.stopTimer();
        }
    }

    @SuppressLint("LongLogTag")
    private void bindWorksInfo() {
        if (this.works != null) {
            // Logs the work name under a fixed tag before filling the name and background-music
            // views.
            Log.d("SampleSoundWorksPlayViewEntity", "样音：" + works.getWorksName());
            this.nameText.setText(this.works.getWorksName());
            // The background-music label is hidden when the name is blank so no empty row shows.
            if (StringUtil.isNotBlank(this.works.getBgMusicName())) {
                this.bgMusicText.setVisibility(View.VISIBLE);
                this.bgMusicText.setText(works.getBgMusicName());
            } else {
                this.bgMusicText.setVisibility(View.GONE);
            }
        }
    }

    private void setupPlayerView() {
        // Nothing is built until the work reports mHasInfo, which the cached or server copy may
        // supply later.
        if (this.works != null && this.works.mHasInfo) {
            // The panel is created once and chosen by speaker count; later calls only rebind data,
            // so a change from one to many speakers keeps the first panel.
            if (this.playerViewHolder == null) {
                if (this.works.hasMultiSpeaker()) {
                    this.playerViewHolder = new MultiAnchorPage(this.activity);
                } else {
                    this.playerViewHolder = new OneAnchorPage(this.activity, new OneAnchorPage.OnAnchorClickListener() {
                        @Override
                        public void onAnchorClick() {
                            // Builds a one-element list from the work's own speaker fields so the
                            // detail activity can show it at index 0.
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
                            // Playback is stopped as the speaker detail screen opens.
                            stopPlayback();
                        }
                    });
                }
                addContentView(this.playerViewHolder.getView());
            }
            this.playerViewHolder.bindData(this.works);
        }
    }

    private void addContentView(View view) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The panel fills the space between the title bar and the operation bar, 20 dp below the
        // title.
        params.topMargin = DensityUtils.dpToPx(20.0F, activity);
        params.addRule(RelativeLayout.ABOVE, R.id.operate_layout);
        params.addRule(RelativeLayout.BELOW, R.id.title_layout);
        this.rootView.addView(view, params);
    }

    private void togglePlay() {
        // With text present the audio is played or toggled directly; without it the details are
        // fetched first and onResponse starts playback through message 1505.
        if (hasSynthText()) {
            playWorks(works, 0, 0);
        } else {
            loadWorksDetail();
        }
    }

    /**
     * Returns -1 when there is no work or player, 0 after stopping a source that is still opening,
     * 2 after pausing and 1 after starting a source; the resume branch leaves -1, and the callers
     * here ignore the result.
     */
    private int playWorks(BaseWorks works, int trackId, int trackType) {
        int ret = -1;
        if (works != null) {
            PlayerService player = getPlayerService();
            if (player != null) {
                PlaybackState state = player.getPlayState();
                // The same inherited source and the same track indices mean the tap toggles the
                // current track; any other source starts fresh.
                if (player.getCurrentSource() == playItem && trackType == this.playSegIndex && trackId == this.playParaIndex) {
                    if (state == PlaybackState.OPENING || state == PlaybackState.PREPARE) {
                        player.stop();
                        ret = 0;
                    } else if (state == PlaybackState.PLAYING) {
                        player.pause();
                        ret = 2;

                        if (works.getType() == 1) {
                            onEvent("0502003_04");
                        }
                    } else if (state == PlaybackState.PAUSED) {
                        player.resume();

                        if (works.getType() == 1) {
                            onEvent("0502003_03");
                        }
                    } else {
                        // Reached for the current source in any other state, such as stopped or
                        // completed, so the track is rebuilt and replayed from the start.
                        String localPath = buildLocalPath(this.works.getWorksName(), this.works.getAudioUrl());
                        File file = new File(localPath);
                        // A downloaded copy is preferred only when the file exists and is
                        // non-empty; otherwise the remote audio URL is streamed.
                        if (file.exists() && file.length() > 0) {
                            playItem = new LocalMusicSource(localPath);
                        } else {
                            playItem = new LocalMusicSource(this.works.getAudioUrl());
                        }
                        player.play(playItem);
                        ret = 1;

                        if (works.getType() == 1) {
                            onEvent("0502003_03");
                        }
                    }
                } else {
                    // The path is built from the field, not the works parameter, so both always
                    // match while handleMessage and togglePlay pass the field.
                    String localPath = buildLocalPath(this.works.getWorksName(), this.works.getAudioUrl());
                    File file = new File(localPath);
                    if (file.exists() && file.length() > 0) {
                        playItem = new LocalMusicSource(localPath);
                    } else {
                        playItem = new LocalMusicSource(this.works.getAudioUrl());
                    }
                    player.play(playItem);
                    // The new track indices are recorded so the next tap is recognised as a toggle
                    // of this same track.
                    this.playParaIndex = trackId;
                    this.playSegIndex = trackType;
                    ret = 1;

                    if (works.getType() == 1) {
                        onEvent("0502003_03");
                    }
                }
            }
        }
        return ret;
    }

    private String buildLocalPath(String name, String audioUrl) {
        // Concatenates the works directory, the work name and the file name taken from the audio
        // URL, with no separator between name and file name.
        return AppPathManager.getInstance().getWorksDir() + name + UrlUtil.getFileNameFromUrl(audioUrl);
    }

    private boolean hasSynthText() {
        // Single-speaker works need non-blank text; multi-speaker works need at least one text
        // portion; a null work never counts as having text.
        return works != null
                &&

                ((!works.hasMultiSpeaker() && StringUtil.isNotBlank(works.getWorksText())
                ) || (works.hasMultiSpeaker() && works.textPortionSize() > 0)
        );
    }

    @Override
    public CharSequence getTitle() {
        // Type 1 gets the case-listening title and every other type the works-detail title.
        return (works != null && works.getType() == 1) ? "案例试听" : "作品详情";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10 is the editor opened by openSynthEditor; a gohomepage flag is passed up to
        // the caller and the page closes.
        if (requestCode == 10 && resultCode == activity.RESULT_OK) {
            if (null != data && data.getBooleanExtra("gohomepage", false)) {
                activity.setResult(activity.RESULT_OK, data);
                activity.finish();
                return;
            }
        } else if (requestCode == 51 && resultCode == -1) {
            handleResumeAction();
        } else if (requestCode == 1 && resultCode == -1) {
            // The scan-success toast is delayed 200 ms, and the exporter's dialogs are closed
            // straight away.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showToastById(R.string.qroutput_scan_success);
                }
            }, 200);

            notifySynthDialog();
        }
    }

    private void handleResumeAction() {
        // Only action 9, stored when export needed a login, is resumed; any other pending value
        // does nothing.
        switch (pendingAction) {
            case 9:
                openSynthDialog();
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The cancelled loading dialog's result code picks what to abort: 0 cancels the detail
        // query and 10 cancels the audit.
        switch (((LoadingDialog) dialog).getResultCode()) {
            case 0:
                cancelWorksRequest();
                break;
            case 10:
                if (warningDialog != null) {
                    warningDialog.cancel();
                }
                break;
        }
    }

    @Override
    public void onTimeout(LoadingDialog dialog, int resultCode) {
    }

    @Override
    protected void handleMessage(Message msg) {
        if (msg != null) {
            switch (msg.what) {
                case 1504:
                    bindWorksInfo();
                    setupPlayerView();
                    // Plays at once when the cached copy has text, then still refreshes details;
                    // onResponse skips the replacement when text is already present.
                    if (hasSynthText()) {
                        playWorks(works, 0, 0);
                    }
                    loadWorksDetail();
                    break;
                // Posted 100 ms after onResponse installs a fresh work, so binding finishes before
                // playback begins.
                case 1505:
                    if (works != null) {
                        playWorks(works, 0, 0);
                    }
                    break;
            }
        }
    }

    private void onRepeatClick() {
        // A payAmount of 0 or less blocks repeat unless the user is VIP; the warning shows for one
        // second.
        if (works.getPayAmount() <= 0 && !UserManager.getInstance().isVip()) {
            warningText.setVisibility(View.VISIBLE);
            warningText.setText("仅付费作品支持循环播放功能");
            handler.removeCallbacks(hideWarningTask);
            handler.postDelayed(hideWarningTask, 1000);
        } else {
            repeatEnabled = !repeatEnabled;
            updateRepeatButton(repeatEnabled);

            Toast.makeText(activity.getApplicationContext(),
                    repeatEnabled ? "已打开重复播放" : "已关闭重复播放",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void updateRepeatButton(boolean enabled) {
        // Enabled shows the checked icon in red, disabled the unchecked icon in grey.
        if (enabled) {
            leftPlayIcon.setImageResource(R.drawable.ic_repeat_checked);
            leftPlayText.setTextColor(Color.parseColor("#e00505"));

            leftPlayText.setText("循环开启");
        } else {
            leftPlayIcon.setImageResource(R.drawable.ic_repeat_unchecked);
            leftPlayText.setTextColor(Color.parseColor("#999999"));

            leftPlayText.setText("循环关闭");
        }
    }

    private void onCreateClick() {
        if (works != null) {
            // Multi-speaker works cannot be edited here; the dialog offers a single button that
            // opens the website instead.
            if (works.hasMultiSpeaker()) {
                String title = activity.getString(R.string.unsupport_multianchor_tips);
                String okText = activity.getString(R.string.enter_web_tips);
                ConfirmDialog dialog = new ConfirmDialog(this.activity,
                        title, null, okText, null, false);
                dialog.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirmed() {
                        AppBaseConfigResult result = com.iflytek.uvoice.helper.CacheManager.getAppBaseConfig();
                        String websiteUrl = null;
                        // The configured website is used when it is non-blank; otherwise the
                        // string resource supplies the address.
                        if (result != null && StringUtil.isNotBlank(result.website)) {
                            websiteUrl = result.website;
                        }

                        if (StringUtil.isBlank(websiteUrl)) {
                            websiteUrl = activity.getString(R.string.website);
                        }

                        pausePlayback();
                        BrowserLauncher.openUrl(activity, websiteUrl);
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
                dialog.showSingleButton();
                dialog.show();
            } else {

                // Single-speaker works with blank text do nothing on create.
                if (StringUtil.isNotBlank(works.getWorksText())) {
                    startSynthesisFlow(works);
                }
            }
        }
    }

    private void cancelSceneRequest() {
        if (sceneRequest != null) {
            sceneRequest.cancelRequest();
        }
    }

    private void cancelSynthRequest() {
        if (synthRequest != null) {
            synthRequest.cancelRequest();
        }
    }

    private void startSynthesisFlow(final BaseWorks works) {
        // A scene number above 0 is loaded first and the editor opens in sceneCallback; 0 or below
        // opens the editor at once with no scene.
        if (works.getSceneNo() > 0) {
            showLoadingDialog(-1, false, 0);
            SceneQryRequest sceneQryRequest = new SceneQryRequest(sceneCallback,
                    works.getSceneNo());
            sceneQryRequest.start(this.activity);
        } else {
            openSynthEditor(works, null);
        }

        // Runs right after the request starts, so audio pauses before the scene reply or the
        // editor appears.
        pausePlayback();
    }

    private void openSynthEditor(BaseWorks works, Scene scene) {
        SynthInfo synthInfo = new SynthInfo();
        synthInfo.speaker_no = works.getSpeakerNo();
        synthInfo.bgmusic_no = works.getBgMusicNo();
        synthInfo.speaking_rate = String.valueOf(works.getSpeakerRate());
        // The text is passed through LyricsParser.filterText with the bracketed sd-number pattern
        // before being formatted as the speaking text.
        synthInfo.speaking_text = LyricsParser.format(LyricsParser.filterText(works.getWorksText(), "\\[sd([0-9]+)\\]"));

        Speaker speaker = new Speaker();
        speaker.speaker_no = works.getSpeakerNo();
        speaker.speaker_name = works.getSpeakerName();
        speaker.img_url = works.getSpeakerImgUrl();
        speaker.is_vip = works.getSpeakerVip();

        BgMusic bgmusic = null;
        // Background music is passed only when both its number and its audio URL are non-blank;
        // otherwise the editor gets null.
        if (StringUtil.isNotBlank(works.getBgMusicNo()) && StringUtil.isNotBlank(works.getBgMusicAudioUrl())) {
            bgmusic = new BgMusic();
            bgmusic.music_id = works.getBgMusicNo();
            bgmusic.music_name = works.getBgMusicName();
            bgmusic.audio_url = works.getBgMusicAudioUrl();
        }

        Intent intent = com.iflytek.uvoice.res.advancedsetup.CreateWorkPresenter.createIntent(activity, synthInfo, speaker, bgmusic,
                works.getSpeakerRate(), works.getWorksId(), works.getWorksName(), null, null, scene);
        // Type 1 sets fromtype 1 and type 2 sets fromtype 3; other types add no fromtype extra.
        if (works.getType() == 1) {
            intent.putExtra("fromtype", 1);
        } else if (works.getType() == 2) {
            intent.putExtra("fromtype", 3);
        }

        // Request code 10 links this launch to the gohomepage handling in onActivityResult.
        activity.startActivityWithAnim(intent, 10, R.anim.push_left_in, R.anim.push_right_out);
    }

    public void playTrial() {
    }

    private void openLoginForResult(int actionType) {
        // Stored before launching login so handleResumeAction can redo the action when request 51
        // returns with RESULT_OK.
        this.pendingAction = actionType;
        Intent intent = new Intent(this.activity, MatrixLoginActivity.class);
        intent.putExtra("fromtype", this.pendingAction);
        activity.startActivityWithAnim(intent, 51, R.anim.push_left_in, R.anim.push_right_out);
    }

    private void openSynthDialog() {
        // Export needs an audio URL; a work still without one does nothing here.
        if (StringUtil.isNotBlank(works.getAudioUrl())) {
            if (UserManager.getInstance().isLoggedIn()) {
                dismissSynthDialog();
                // The exporter mode comes from type: type 4 gives 3, type 2 gives 0, and any other
                // type gives 2; a type 2 work therefore exports in mode 0.
                synthTask = new WorksExporter(activity, 4 == works.getType() ? 3 : (2 == works.getType() ? 0 : 2));
                synthTask.namePrefix = works.getWorksName();
                synthTask.shareTitle = works.getSpeakerName();
                synthTask.shareDesc = works.getSpeakerImgUrl();
                synthTask.startExport(works);

            } else {
                // Without a login, action 9 is remembered so the export reruns after a successful
                // login.
                openLoginForResult(9);
            }
        }
    }

    private void dismissSynthDialog() {
        if (synthTask != null) {
            synthTask.release();
            synthTask = null;
        }
    }

    public void notifySynthDialog() {
        if (synthTask != null) {
            synthTask.dismissDialogs();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Converts percent to milliseconds: a duration of 180000 ms and progress 40 give 72000 ms.
        this.seekPosition = this.duration * progress / 100;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        PlayerService player = getPlayerService();

        if (player != null) {
            PlaybackState state = player.getPlayState();
            // Seeking applies only while playing or paused; in any other state the dragged
            // position is not used.
            if (state == PlaybackState.PLAYING || state == PlaybackState.PAUSED) {
                seekTo(this.seekPosition);
            }
        }
    }

    @Override
    public void onResponse(Response response, int resultCode) {
        if (response.getHttpRequest() == this.worksRequest) {
            dismissLoadingDialog();

            // Codes 1 and 2 are network error and timeout; their toasts appear only when nothing
            // is playable yet, so a cached work with text stays silent.
            if (resultCode == 1) {
                if (!hasSynthText()) {
                    showToastById(R.string.network_exception_retry_later);
                }
            } else if (resultCode == 2) {
                if (!hasSynthText()) {
                    showToastById(R.string.network_timeout);
                }
            } else {
                if (this.works.getType() == 1) {
                    WorksQryResult result = (WorksQryResult) response;
                    if (result.requestSuccess() && result.works != null) {
                        // A copy that already has text is kept, so a server result never replaces
                        // text that may already be playing.
                        if (!hasSynthText()) {
                            this.works = result.works;
                            bindWorksInfo();
                            setupPlayerView();
                            this.handler.sendEmptyMessageDelayed(1505, 100);
                        }

                        // The result is cached under the current work's id even when it was not
                        // installed, so the next loadData can use it.
                        com.iflytek.uvoice.helper.CacheManager.saveWorksResult(result, this.works.getWorksId());
                    } else {
                        if (!hasSynthText()) {
                            showToast(result.getMessage());
                        }
                    }
                } else if (this.works.getType() == 2) {
                    User_works_qry_singleResult result = (User_works_qry_singleResult) response;
                    if (result.requestSuccess() && result.user_works != null) {
                        if (!hasSynthText()) {
                            this.works = result.user_works;
                            bindWorksInfo();
                            setupPlayerView();
                            this.handler.sendEmptyMessageDelayed(1505, 100);
                        }

                        // A type 2 work without audio is reported by synth_stauts: 2 or -1 as
                        // still being produced, 0 as failed, and other values with no toast.
                        if (StringUtil.isBlank(result.user_works.getAudioUrl())) {
                            if (result.user_works.synth_stauts == 2 || result.user_works.synth_stauts == -1) {
                                showToast("作品正在合成中，请稍等...");
                            } else if (result.user_works.synth_stauts == 0) {
                                showToast("很抱歉，作品合成失败");
                            }
                        }

                        com.iflytek.uvoice.helper.CacheManager.saveUserWorks(result, this.works.getWorksId());
                    } else {
                        if (!hasSynthText()) {
                            showToast(result.getMessage());
                        }
                    }
                }
            }
        }
    }

    private void updateProgressUi() {
        // Called from the Timer thread, so the position read and view updates are moved to the UI
        // thread.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final PlayerService player = getPlayerService();
                final int currentTime = player.getCurrentPosition();
                duration = player.getDuration();
                if (currentTime <= 0) {
                    startTimeText.setText("00:00");
                } else {
                    // Formats milliseconds as two-digit minutes and seconds: 45000 ms gives 45 s,
                    // shown as "00:45".
                    int seconds = currentTime / 1000;
                    int minute = seconds / 60;
                    int second = seconds % 60;

                    String minuteText = (minute > 9) ? String.valueOf(minute) : "0" + minute;
                    String secondText = (second > 9) ? String.valueOf(second) : "0" + second;

                    String timeText = minuteText + ":" + secondText;
                    startTimeText.setText(timeText);

                    if (duration != 0) {
                        // Percent of track played: 45000 of 180000 ms gives progress 25; a zero
                        // duration skips this to avoid dividing by zero.
                        int progress = (int) ((currentTime * 100 / duration));
                        seekBar.setProgress(progress);
                    }

                    // Positions of zero or less only reset the start label and do not reach the
                    // panel.
                    onProgressUpdate(currentTime, duration);
                }
            }
        });
    }

    public void onProgressUpdate(int currentTime, int duration) {
        if (this.playerViewHolder != null) {
            // Passes the position and length in milliseconds to the speaker panel.
            this.playerViewHolder.setSize(currentTime, duration);
        }
    }

    @Override
    protected void onPlayStarted() {
        super.onPlayStarted();

        this.playButton.setImageResource(R.drawable.ic_works_play_pause_nor);
        this.loadingBar.setVisibility(View.GONE);

        this.duration = getPlayerService().getDuration();

        // The end label is filled when the timeText field is blank or "00:00": 185000 ms gives 185
        // s, shown as "03:05".
        if (StringUtil.isBlank(timeText) || "00:00".equals(timeText)) {
            int seconds = this.duration / 1000;
            int minute = seconds / 60;
            int second = seconds % 60;
            String text = String.format("%02d:%02d", minute, second);
            this.endTimeText.setText(text);
        }

        // Ticks every 500 ms for the track's duration; each new start makes a fresh timer.
        progressTimer = new ProgressTimer();
        progressTimer.startTimer(500, this.duration, 0);

        if (playerViewHolder != null) {
            playerViewHolder.onShow();
        }
    }

    @Override
    protected void onBuffering() {
        this.playButton.setImageResource(R.drawable.ic_works_play_pause_nor);
        this.loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPlayCompleted() {
        if (progressTimer != null) {
            progressTimer.stopTimer();
            progressTimer = null;
        }

        this.playButton.setImageResource(R.drawable.ic_works_play_start_nor);
        this.loadingBar.setVisibility(View.GONE);
        this.seekBar.setProgress(0);
        this.startTimeText.setText("00:00");

        if (playerViewHolder != null) {
            playerViewHolder.onHide();
        }

        // Repeat restarts through togglePlay only while the page is in front; the stopped source
        // makes playWorks start the track again.
        if (repeatEnabled && !inBackground) {
            togglePlay();
        }
    }

    @Override
    protected void onPlayStopped() {
        // A stop resets the button and loading bar but keeps the seek bar and start time where
        // they were.
        if (progressTimer != null) {
            progressTimer.stopTimer();
            progressTimer = null;
        }

        this.playButton.setImageResource(R.drawable.ic_works_play_start_nor);
        this.loadingBar.setVisibility(View.GONE);
    }

    @Override
    protected void onPlayError() {
        if (progressTimer != null) {
            progressTimer.stopTimer();
            progressTimer = null;
        }

        this.playButton.setImageResource(R.drawable.ic_works_play_start_nor);
        this.loadingBar.setVisibility(View.GONE);
        this.seekBar.setProgress(0);
        this.startTimeText.setText("00:00");

        if (playerViewHolder != null) {
            // After an error the panel is released instead of hidden, unlike on completion.
            playerViewHolder.release();
        }
    }

    private PlayerService getPlayerService() {
        return PlayerHelper.getService();
    }

    private void loadWorksDetail() {
        if (this.works != null) {
            // Cancelling first also nulls worksRequest, so a type other than 1 or 2 leaves it null
            // and nothing is started.
            cancelWorksRequest();

            if (this.works.getType() == 1) {
                this.worksRequest = new WorksQryRequest(this, this.works.getWorksId());
            } else if (this.works.getType() == 2) {
                this.worksRequest = new UserWorksQrySingleRequest(this, this.works.getWorksId());
            }

            if (this.worksRequest != null) {
                this.worksRequest.start(this.activity);

                // The blocking loading dialog is shown only when nothing is playable yet;
                // otherwise the refresh runs silently.
                if (!hasSynthText()) {
                    showLoadingDialog(-1, true, 0);
                }
            }
        }
    }

    private void cancelWorksRequest() {
        if (this.worksRequest != null) {
            // Nulling after cancel means a late reply from the old request no longer matches in
            // onResponse.
            this.worksRequest.cancelRequest();
            this.worksRequest = null;
        }
    }

    private void shareWorks() {
        SunflowerHelper.logEvent(activity, "FT06010");
        new ShareDialog(activity, works).show();
    }

    private void showWarningDialog(int type) {
        try {
            if (this.warningDialog == null) {
                // The audit helper is made once and reused for later share and export checks.
                this.warningDialog = new AuditHelper(activity, null);
            }

            // Works are treated as UserWorks for their text, sensitive level and words; the try
            // block catches any exception and only prints it.
            this.userWorks = (UserWorks) works;
            if (type == 1) {
                this.warningDialog.checkSensitive("分享失败", this.userWorks.getWorksText(),
                        this.userWorks.sensitive_level, this.userWorks.sensitive_words, 1,
                        new AuditHelper.CommAuditCallback() {
                            @Override
                            public void onResult(boolean continueUpload) {
                                // On result the share dialog opens without the continueUpload flag
                                // being read.
                                shareWorks();
                            }
                        });
            } else {
                this.warningDialog.checkSensitive("导出失败", this.userWorks.getWorksText(),
                        this.userWorks.sensitive_level, this.userWorks.sensitive_words, 0,
                        new AuditHelper.CommAuditCallback() {
                            @Override
                            public void onResult(boolean continueUpload) {
                                retryExport();
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onEvent(String eventId) {
        SunflowerHelper.logEvent(activity, eventId, buildEventParams());
    }

    private HashMap<String, String> buildEventParams() {
        HashMap<String, String> data = new HashMap<String, String>();

        if (this.works != null) {
            // Adds the work's name and id when a work is present; otherwise the events carry an
            // empty map.
            data.put("au_tp_n", this.works.getWorksName());
            data.put("au_tp_id", this.works.getWorksId());
        }

        return data;
    }

    private void fetchWorksInfo() {
        if (this.works != null && (this.works.getType() == 1 && StringUtil.isNotBlank(this.works.getWorksId()))) {
            cancelDetailRequest();

            // Replies come to onResponse, which acts only on worksRequest replies, so this
            // request's result is not handled there.
            this.detailRequest = new UserFavoriteQryRequest(this, this.works.getWorksId(), 0);
            this.detailRequest.start(this.activity);
        }
    }

    private void cancelDetailRequest() {
        if (this.detailRequest != null) {
            this.detailRequest.cancelRequest();
            this.detailRequest = null;
        }
    }

    @Override
    public Intent getResultIntent() {
        Intent data = new Intent();
        // Puts storedState under the stored key for the page's caller.
        data.putExtra("stored", storedState);
        return data;
    }

    private void retryExport() {
        // Called after the export audit; openSynthDialog may redirect to login, and the event is
        // logged either way.
        openSynthDialog();
        if (this.works != null) {
            onEvent((this.works.getType() == 1) ? "0502004_01" : "0812003_01");
        }
    }

    private class RingH5UrlCallback implements RequestListener {
        /**
         * Generation id from the first ring reply, reused on every poll.
         */
        private final String genId;
        /**
         * Attempts left, counting this one; each failure schedules the next with one fewer.
         */
        private final int retriesLeft;

        private RingH5UrlCallback(String gen_id, int retiresLeft) {
            this.retriesLeft = retiresLeft;
            this.genId = gen_id;
        }

        @Override
        public void onResponse(Response response, int resultCode) {
            final RingH5UrlGetResult result = (RingH5UrlGetResult) response;
            // On success the ring page opens in a web activity with the returned URL and a fixed
            // title.
            if (resultCode == 0 && result.requestSuccess()) {
                dismissLoadingDialog();
                Intent intent = new Intent(activity, CommonH5Activity.class);
                intent.putExtra("link_url", result.url);
                intent.putExtra("informThirdExitOpenability", true);
                intent.putExtra("title", "设置彩铃");
                activity.startActivityWithAnim(intent);
            } else {
                // With 5 attempts, failed polls repeat after 4, 3, 2 and 1 seconds; a failure at 1
                // attempt left shows the error, so at most 5 polls run.
                if ((retriesLeft - 1) > 0) {
                    handler.postDelayed(new RingGenRetryTask(genId, retriesLeft - 1), (retriesLeft - 1) * 1000);
                } else {
                    dismissLoadingDialog();
                    ToastUtil.showToast(activity, "网络出错，请稍候重试！");
                }
            }
        }
    }

    private class RingGenRetryTask implements Runnable {
        private final String genId;
        /**
         * Holds the attempt count, not a time, and is passed as retriesLeft to the callback.
         */
        private final int seconds;

        private RingGenRetryTask(String gen_id, int seconds) {
            this.genId = gen_id;
            this.seconds = seconds;
        }

        public void run() {
            // Stored in ringRequest so onDestroy can cancel the poll in flight.
            ringRequest = new RingH5UrlGetRequest(new RingH5UrlCallback(genId, seconds), genId);
            ringRequest.start(activity);
        }
    }

    // Periodically refreshes the progress display until the remaining time runs out.
    private class ProgressTimer {
        protected Timer timer;
        protected TimerTask timerTask;
        private int stopValue;
        /**
         * Milliseconds of track still to cover; each tick subtracts period.
         */
        protected int remaining = 0;
        protected int period = 1000;

        public ProgressTimer() {
        }

        /**
         * Safe to call more than once: each part is cancelled only if present and then nulled.
         */
        public void stopTimer() {
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }

            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            running = false;
        }

        /**
         * Stops a second start on the same timer while one is already scheduled.
         */
        private boolean running = false;

        public void startTimer(int period, final int remaining, final int stopValue) {
            // Starts only with a stop value of 0 or less, when not already running and while the
            // activity is alive and not finishing.
            if (stopValue <= 0 && !running && activity != null && !activity.isFinishing()) {
                running = true;
                this.stopValue = stopValue;
                this.period = period;
                this.remaining = remaining;
                timer = new Timer();

                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // The first tick runs at once and already subtracts one period: a 3000 ms
                        // track at 500 ms gets updates at 2500 down to 500, then cancels at 0.
                        ProgressTimer.this.remaining -= ProgressTimer.this.period;
                        if (ProgressTimer.this.remaining <= ProgressTimer.this.stopValue) {
                            cancel();
                        } else {
                            updateProgressUi();
                        }
                    }
                };

                // A zero delay gives the first update immediately rather than after one period.
                timer.schedule(timerTask, 0, period);
            }
        }
    }
}
