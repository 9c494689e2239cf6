/*
 * Runs a text-to-speech work-creation screen for one LabelContract.View2, holding the editor text,
 * speaker, background music, speech rate, scene and a UserDrafts draft. A preview builds a
 * SynthInfo, splits the text into TtsSegment items (server segmentation or local parsing), and
 * hands an IflyTtsSource or NetTtsSource to PlayerService. Player broadcasts then drive segment
 * highlighting and button state. Submitting runs a text audit, then a full SynthTask whose output
 * opens the advanced-setup page. Each network request goes through AudioRequestFactory, is kept in
 * its own field and is cancelled before it is reissued. onCreate must run before the other calls,
 * because it reads the intent, restores or seeds the draft and registers the broadcast receiver
 * that onDestroy removes.
 */
package com.iflytek.uvoice.res.advancedsetup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.iflytek.addubbing.R;
import com.iflytek.cloud.util.ResourceUtil;
import com.iflytek.commonbizhelper.LyricsParser;
import com.iflytek.common.system.AppPathManager;
import com.iflytek.common.util.AudioDurationCalculator;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.InputHelper;
import com.iflytek.common.util.Md5Util;
import com.iflytek.common.util.PrefsUtil;
import com.iflytek.common.util.StringUtil;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.user.UserManager;
import com.iflytek.domain.bean.AdvancedParams;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SpeakerPrice;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.TextTemplate;
import com.iflytek.domain.bean.UserDrafts;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.musicplayer.IflyTtsSource;
import com.iflytek.musicplayer.MediaPlayerWrapper.PlaybackState;
import com.iflytek.musicplayer.MediaSource;
import com.iflytek.musicplayer.NetTtsSource;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.TtsSegment;
import com.iflytek.musicplayer.TtsSource;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.web.H5UrlHelper;
import com.iflytek.uvoice.util.SpeakerHelper;
import com.iflytek.uvoice.create.MatrixBgMusicSelectActivity;
import com.iflytek.uvoice.create.MatrixCreateWorkActivity;
import com.iflytek.uvoice.create.SpeedAdjustDialog;
import com.iflytek.uvoice.create.SynthProgressDialog;
import com.iflytek.uvoice.create.TextNormalizer;
import com.iflytek.uvoice.create.TextSampleSelectActivity;
import com.iflytek.uvoice.create.VirtualAnchorSelectActivity;
import com.iflytek.uvoice.helper.AuditHelper;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.ObjectCloneHelper;
import com.iflytek.uvoice.helper.DraftRequest;
import com.iflytek.uvoice.helper.LyricParser;
import com.iflytek.uvoice.helper.PlayerHelper;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.SynthPlayer;
import com.iflytek.uvoice.helper.SynthTask;
import com.iflytek.uvoice.helper.WorkDataHelper;
import com.iflytek.uvoice.http.SpeakerRequestCallback;
import com.iflytek.uvoice.http.request.FreeWorksQueryRequest;
import com.iflytek.uvoice.http.request.SceneQryRequest;
import com.iflytek.uvoice.http.request.SpeakerPriceListRequest;
import com.iflytek.uvoice.http.request.SpeakerQryRequest;
import com.iflytek.uvoice.http.request.TextSegmentRequest;
import com.iflytek.uvoice.http.request.VipInfoRequest;
import com.iflytek.uvoice.http.request.config.ServerConfigRequest;
import com.iflytek.uvoice.http.request2.UserDraftsDelRequest;
import com.iflytek.uvoice.http.request2.UserDraftsSaveRequest;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;
import com.iflytek.uvoice.http.result.CommAduitTextResult;
import com.iflytek.uvoice.http.result.FreeWorksQueryResult;
import com.iflytek.uvoice.http.result.SceneQry2Result;
import com.iflytek.uvoice.http.result.SpeakerQryResult;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.http.result.TextSegmentResult;
import com.iflytek.uvoice.http.result.UserVipInfoRequestResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.http.result.user.User_drafts_saveResult;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.factory.AudioRequestFactory;
import com.iflytek.uvoice.user.ExitConfirmDialog;
import com.iflytek.widget.RingLimitDialog;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * The view, InputHelper, SynthTask and AuditHelper all call back into this one instance, so the
 * shared fields below are read and written from all of those paths. The SynthTask callbacks move
 * their work onto the UI thread with runOnUiThread.
 */
public class CreateWorkPresenter implements InputHelper.InputCallback, SynthTask.SynthListener,
        AuditHelper.CommAuditListener, LabelContract.Presenter {

    /**
     * View contract that this presenter drives. Its getContext() must return an Activity, because
     * the constructor casts it.
     */
    private LabelContract.View2 view;
    private Activity activity;
    private ArrayList<TtsSegment> segments;
    private AudioRequestFactory requestFactory;
    /**
     * Copied into every SynthInfo that buildSynthInfo creates, as mSynthType. No code in this
     * class assigns it again.
     */
    private int synthType = 1;

    /**
     * Set by onSeekStart and cleared by onSeekStop. While it is set, highlightSegment still
     * colours the segment but does not push the computed percent through setTitleRes.
     */
    private boolean suppressProgress = false;
    /**
     * Recomputed from the app config, falling back to 20000, inside exceedsMaxLength and
     * computeSegmentBreak. showMaxLengthTips formats whatever value the latest of those calls
     * stored.
     */
    private int maxLength;
    /**
     * Text that was last sent for audit. Together with auditResult, it lets startAudit replay a
     * stored verdict instead of sending the same text again.
     */
    private String lastAuditText;

    private String sampleId;
    private String sampleName;
    /**
     * Number of segments playSynth allows to play, as returned by computeSegmentBreak. When it is
     * 0, getSegmentCount falls back to the full segments list size.
     */
    private int segmentLimit;
    private String ringHint;
    /**
     * Seek-bar position in percent, from 0 to 100, as delivered by onSeekProgress. onSeekStop
     * passes it to seekToPercent.
     */
    private int volumeSetting;
    /**
     * Segment index that was highlighted last during a drag. It lets onSeekProgress skip repeat
     * highlights while the index has not changed.
     */
    private int lastVolume;
    /**
     * Set by computeSegmentBreak when the configured length cap cuts playback short.
     * onTrackComplete clears it and shows the max-length dialog once.
     */
    private boolean hasRemainder;
    /**
     * Records whether preview was playing at the moment a picker or the speed dialog was opened.
     */
    private boolean playingBeforeNav;
    /**
     * Text length captured in beforeTextChanged. afterTextChanged compares the new cursor against
     * it to decide whether to run the pause-marker cleanup.
     */
    private int lastCursorPos;
    private String speakingText;
    /**
     * Entry source, read from the "fromtype" extra with 0 as the default. It goes into event
     * parameters and into SynthInfo.mFromType.
     */
    public int fromType;

    /**
     * 场景
     */
    private Scene scene;

    /**
     * Current speaker. It comes from the intent, a URI parameter, the draft, the cached latest
     * anchor, the picker result or a speaker query, and each path replaces the whole object.
     */
    private Speaker speaker;

    /**
     * 背景音乐
     */
    private BgMusic bgMusic;

    /**
     * 合成
     */
    private SynthInfo synthInfo;

    /**
     * SynthInfo built at the start of each preview. The segmentation thread, onServerConfigResult
     * and handler message 20 (playSynth) all read this same object later.
     */
    private SynthInfo pendingSynthInfo;
    private SynthProgressDialog synthDialog;
    /**
     * Running full-synthesis task. cancelSynth cancels it and drops the reference.
     */
    private SynthTask synthTask;
    /**
     * Synth server table, loaded lazily from CacheManager or fetched by queryServerConfig.
     * getServerUrl uses it to map a speaker number to a server address.
     */
    private App_cfg_synth_serverResult serverConfig;
    private ServerConfigRequest serverConfigQuery;
    private SpeakerPriceListRequest priceQuery;

    /**
     * Speaker as it stood right after the intent and URI parameters were applied in onCreate.
     */
    private Speaker initialSpeaker;

    /**
     * 语速
     */
    private int speechRate = Integer.MIN_VALUE;

    /**
     * Reset on every onResume. reportAudit reports the whole seconds that have passed since then.
     */
    private long startTime;

    Intent intent;
    /**
     * Local draft database. The draft's local row id is kept in draft.id.
     */
    private WorkDataHelper draftDb;
    private VipInfoRequest vipQuery;
    /**
     * Runs autoSaveDraft and deleteDraftLocal away from the calling thread, through the two
     * Runnables below.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    private PlaybackReceiver playbackReceiver;

    private AuditHelper auditDialog;
    private String lastText = "";
    /**
     * Counts buffering broadcasts while hints are allowed. Counts 1 and 2 show a toast, count 3
     * shows a one-button dialog, and higher counts show nothing.
     */
    private int errorCount = 0;
    /**
     * Cleared when a seek starts, so seek-induced buffering does not count. Handler message 18,
     * scheduled by onSeekStop, sets it back.
     */
    private boolean canShowSlowHint = true;
    /**
     * playSynth sets this to false when it starts a preview. onPlaybackStopped uses it to enable
     * buttons, then resets it to true and clears the tip.
     */
    private boolean needsRestart = true;
    /**
     * Copy of speaker.isOfflineSpeaker(), refreshed wherever a speaker is adopted. Together with
     * engineType "local", it selects the on-device TTS source.
     */
    private boolean offlineSpeaker = false;

    /**
     * Options returned from the advanced-setup page. It is set to null, and draft.advanced_params
     * is blanked, whenever the speaker, music, rate, text sample or text changes.
     */
    private AdvancedParams advancedParams;
    private CommAduitTextResult auditResult;
    private SceneQryRequest sceneQuery;
    private SpeakerQryRequest speakerQueryRequest;
    private FreeWorksQueryRequest freeWorksQuery;
    private UserDraftsSaveRequest saveRequest;
    private UserDraftsDelRequest deleteRequest;
    private RequestListener saveCallback;
    /**
     * Deep clone of the draft taken in onCreate. exitPage compares it with equals() against the
     * refilled draft to skip the save prompt when nothing changed.
     */
    private UserDrafts originalDraft;
    private Tag sampleTag;
    private Tag categoryTag;
    private Tag speakerTag;
    /**
     * When a streamdata_end broadcast arrives, the receiver deletes the file at tempPath, renames
     * renamedPath onto it, and then nulls both fields.
     */
    private String tempPath, renamedPath;
    private UserDrafts draft;
    /**
     * Source handed to the player most recently. Every play-state check first confirms that the
     * service's current source is this one, so states belonging to other sources are ignored.
     */
    private MediaSource currentPlayer;
    private TextSegmentRequest auditQuery;
    /**
     * Price lists keyed by speaker_no. They are filled from the intent, the speaker picker result
     * or onPriceResult, so refreshPrice only queries for speakers it has not seen yet.
     */
    private Map<String, Speaker_price_listResult> priceMap = new HashMap<>();

    /**
     * Static, so it is shared by every presenter instance and outlives each one. clearCache
     * empties it.
     */
    private static HashMap<String, String> cache = new HashMap<String, String>();

    /**
     * Static flag that disableWatermark sets to true. No code in this class sets it back, so it
     * stays true for later instances in the same process.
     */
    public static boolean forceNoWatermark = false;
    /**
     * Tells onSpeakerResult which flow sent the query. True means a silent speaker refresh; false
     * means the query was part of starting a preview, so a usable result restarts startSynthesis.
     */
    private boolean speakerQuery = true;

    private Runnable savePreviewRunnable = new Runnable() {
        @Override
        public void run() {
            // Writes the local draft row. It is queued on the executor from startPreview and after
            // a successful server save.
            autoSaveDraft();
        }
    };

    private Runnable deleteDraftRunnable = new Runnable() {
        @Override
        public void run() {
            deleteDraftLocal();
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Captures the total length before the edit, not the cursor position.
            lastCursorPos = view.getInputLength();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A null Editable resets the counter to zero characters.
            if (s == null) {
                updateCountLabel("");
                return;
            }
            String str = s.toString();
            int cursor = view.getSelectionStart();
            // The cleanup only runs when the cursor ends up before the old length, as happens
            // after a backspace.
            if (cursor < lastCursorPos) {
                String before = str.substring(0, cursor);
                // If the text before the cursor ends with a marker whose closing "]" has just been
                // removed, the rest of that marker is deleted too. Five characters are removed for
                // the half-second marker and three for the one- and two-second markers.
                if (before.endsWith(SynthInfo.TEXT_HALFSECD.replace("]", ""))) {
                    s.delete(cursor - 5, cursor);
                } else if (before.endsWith(SynthInfo.TEXT_SECD.replace("]", "")) || before.endsWith(SynthInfo.TEXT_TWOSECD.replace("]", ""))) {
                    s.delete(cursor - 3, cursor);
                }
            }
            // Reads s again because the delete calls above may have shortened it.
            updateCountLabel(s.toString());
        }
    };

    public CreateWorkPresenter(LabelContract.View2 createWork) {
        this.view = createWork;
        // The cast requires the view's context to be an Activity; any other context throws
        // ClassCastException here.
        this.activity = (Activity) createWork.getContext();
        view.setPresenter(this);
        // Factory through which every request in this class is created. The create-help flags are
        // also read and written through it.
        requestFactory = new AudioRequestFactory(activity);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        // Starts the timer that reportAudit uses for the seconds spent on the page.
        startTime = System.currentTimeMillis();
        SunflowerHelper.logEvent(activity, "");
    }

    @Override
    public void onStop() {
        // Leaving the screen pauses a playing preview. A preview that is still opening or
        // preparing is stopped instead.
        pausePlayback();
    }

    @Override
    public int countText(String text) {
        // Counts characters after cleanText removes the bracketed-seconds pause tags, such as
        // "[2秒]" or "[0.5秒]". A null result counts as 0.
        String cleanedText = cleanText(text);
        return cleanedText == null ? 0 : cleanedText.length();
    }


    @Override
    public void onDestroy() {
        // The receiver is unregistered first, so broadcasts caused by the stop below no longer
        // reach this presenter.
        unregisterPlaybackReceiver();
        stopPlayback();
        cancelSpeakerQuery();
        cancelPriceQuery();
        cancelSave();
        // Deletes the works cache directory, where buildCachePath points, and the audio cache
        // directory. No preview audio survives the page.
        AppPathManager mgr = AppPathManager.getInstance();
        mgr.deleteRecursively(new File(mgr.getWorksCacheDir(activity)));
        mgr.deleteRecursively(new File(mgr.getAudioCacheDir()));
    }

    @Override
    public void onBack() {
        exitPage();
    }

    @Override
    public void showHelp() {
        openHelpPage();
    }

    @Override
    public void startPreview() {
        // Stops any preview before the audit. For a logged-in user, the draft is also written
        // locally on the executor.
        stopPlayback();
        if (UserManager.getInstance().isLoggedIn())
            executor.execute(savePreviewRunnable);
        startAudit();
        SunflowerHelper.logEvent(activity, "");

    }

    @Override
    public void togglePlay() {
        handlePlayClick();
    }

    @Override
    public void selectSpeaker() {
        openVirtualAnchorSelect();
        hideCreateHelp();
        stopPlayback();
        SunflowerHelper.logEvent(activity, "");
    }

    @Override
    public void selectBgMusic() {
        openBgMusicSelect();
        stopPlayback();
        SunflowerHelper.logEvent(activity, "");
    }

    @Override
    public void setVolume() {
        openVolumeDialog();
        SunflowerHelper.logEvent(activity, "");
    }

    @Override
    public void applyTextSample(String str, String id) {
        // Text goes into the editor through the view. The sample id is logged only when one is
        // given.
        setEditorText(str);
        if (id != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("pa_val", id);
            SunflowerHelper.logEvent(activity, "", params);
        }
    }

    @Override
    public void selectTextSample() {
        openSampleSelect();
        stopPlayback();
        SunflowerHelper.logEvent(activity, "");
    }

    @Override
    public void cancelRequests() {
        requestFactory.dismissCreateHelp();
    }

    @Override
    public void disableWatermark() {
        // Sets the static flag, which affects watermark checks in this and later instances.
        forceNoWatermark = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers change nothing. Codes 10, 11 and 14 match openVirtualAnchorSelect,
        // openBgMusicSelect and openSampleSelect; code 15 from the result page is not handled
        // here.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 11 && data != null) {
            BgMusic bgm = (BgMusic) data.getSerializableExtra("bgmusic");
            categoryTag = (Tag) data.getSerializableExtra("category");
            // A preview is restarted only when the picked music differs by music_id. Without a
            // speaker, an error toast is shown instead.
            if (bgm != null && (bgMusic == null || !bgm.music_id.equals(bgMusic.music_id))) {
                bgMusic = bgm;
                if (speaker == null) {
                    ToastUtil.showToastShort(activity, activity.getResources().getString(R.string.anchor_error));
                } else {
                    validateText();
                }
            }
            // Assigned unconditionally, so a result with no "bgmusic" extra clears the current
            // music.
            bgMusic = bgm;
            refreshBgMusicView();
            if (null != draft) {
                draft.advanced_params = "";
            }
            // Changing the music invalidates the advanced settings, both in the draft and in
            // memory.
            advancedParams = null;
        } else if (requestCode == 10 && data != null) {
            Speaker spk = (Speaker) data.getSerializableExtra("speaker");
            speakerTag = (Tag) data.getSerializableExtra("tag");
            if (spk != null) {
                // When the new speaker's offline mode differs from the old one, the rate is
                // converted with the old speaker's mode, because the two modes use different
                // scales.
                if (null != speaker && speaker.isOfflineSpeaker() != spk.isOfflineSpeaker()) {
                    speechRate = SpeedAdjustDialog.progressToRate(speechRate, speaker.isOfflineSpeaker());
                }
                // A different speaker number refreshes the view without re-reading the cached
                // speed, remembers it as the latest anchor and restarts the preview.
                if (speaker == null || !spk.speaker_no.equals(speaker.speaker_no)) {
                    speaker = spk;
                    refreshSpeakerView(false);
                    CacheManager.saveLatestAnchor(spk);
                    validateText();
                }
                speaker = spk;
                offlineSpeaker = speaker.isOfflineSpeaker();
                refreshSpeakerView(false);
                // A price list sent back by the picker is cached, so refreshPrice does not send a
                // query for it.
                Speaker_price_listResult prices = (Speaker_price_listResult) data.getSerializableExtra("price");
                if (prices != null && prices.size() > 0) {
                    priceMap.put(speaker.speaker_no, prices);
                }
                refreshPrice();
                // The VIP check only runs for logged-in users.
                if (UserManager.getInstance().isLoggedIn())
                    queryVipStatus(spk);
            }
            if (null != draft) {
                draft.advanced_params = "";
            }
            advancedParams = null;
        } else if (requestCode == 14 && data != null) {
            TextTemplate tp = (TextTemplate) data.getSerializableExtra("key_textsample_select");
            if (tp != null) {
                setEditorText(tp.text);
                // Code 21 is the case in onHandleMessage that calls view.clearInput, passed here
                // with 100L.
                view.setTimeRange(21, 100L);
            }
            if (draft != null) {
                draft.advanced_params = "";
            }
            advancedParams = null;
        }
    }

    @Override
    public void onSeekProgress(int progress, boolean fromuser) {
        this.volumeSetting = progress;
        if (fromuser) {
            // Maps the percent to a segment index: 12 segments at 50 percent give 12*50/100 = 6.
            int n = getSegmentCount() * volumeSetting / 100;
            if (lastVolume != n) {
                highlightSegment(n);
                lastVolume = n;
            }
        }
    }

    @Override
    public void onSeekStart() {
        // Suppresses progress updates and slow-network hints while the user drags.
        suppressProgress = true;
        canShowSlowHint = false;
    }

    @Override
    public void onSeekStop() {
        PlayerService binder = PlayerHelper.getService();
        // Seeks only when our own source is current and is playing or paused.
        if (binder != null && currentPlayer != null && currentPlayer.isSameSource(binder.getCurrentSource())) {
            PlaybackState state = binder.getPlayState();
            if (state == PlaybackState.PLAYING || state == PlaybackState.PAUSED) {
                binder.seekToPercent(volumeSetting);
            }
        }
        suppressProgress = false;
        // Code 18 matches the onHandleMessage case that allows slow-network hints again, passed
        // with 2000L.
        view.setTimeRange(18, 2000L);
    }

    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exitPage();
        }
    }

    @Override
    public void onDialogClick(DialogInterface dialogInterface) {
        // Result code 10 is the one startAudit passes to showLoadingDialog. Dismissing that dialog
        // cancels the audit in progress.
        LoadingDialog dialog = (LoadingDialog) dialogInterface;
        switch (dialog.getResultCode()) {
            case 10:
                if (auditDialog != null)
                    auditDialog.cancel();
                break;
            default:
                break;
        }

    }

    /**
     * 设置背景音乐
     */
    @Override
    public void onBgMusicPicked(Intent data) {
        // Handles data coming back from the advanced-setup flow. Music fields are copied into the
        // existing synthInfo, so canReuseAudio and later pages see the same paths.
        if (data != null) {
            bgMusic = (BgMusic) data.getSerializableExtra("bgmusic");
            if (bgMusic != null) {
                if (null != synthInfo) {
                    synthInfo.bgmusic_name = bgMusic.music_name;
                    synthInfo.bgmusic_no = bgMusic.music_id;
                    synthInfo.mBgMMp3Path = bgMusic.getFilePath();
                    synthInfo.mBgMPcmPath = bgMusic.mPcmPath;
                    synthInfo.mBgMHeaderTime = bgMusic.getBgMHeaderTime();
                    synthInfo.mBgMEndTime = bgMusic.getBgMEndTime();
                    synthInfo.mBgMVolume = bgMusic.getBgMVolume();
                    synthInfo.mBgMusicUrl = bgMusic.audio_url;
                }

                view.showToast(bgMusic.music_name);
            } else {
                view.showToast(activity.getString(R.string.bgmusic_default_name));
            }

            // Takes the advanced settings and the draft from the returned data. lastText is reset
            // to the draft text, so openResultPage keeps these settings while the text stays
            // unchanged.
            advancedParams = (AdvancedParams) data.getSerializableExtra("advanced_setup_params");
            draft = (UserDrafts) data.getSerializableExtra("draft");
            if (null != draft) {
                lastText = draft.works_text;
                draft.advanced_params = JSON.toJSONString(advancedParams);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Reads every extra that createIntent writes, plus "fromtype" and, for drafts, "draft".
        intent = activity.getIntent();
        draftDb = new WorkDataHelper(activity);
        synthInfo = (SynthInfo) intent.getSerializableExtra("synthinfo");
        speaker = (Speaker) intent.getSerializableExtra("anchor");
        bgMusic = (BgMusic) intent.getSerializableExtra("bgmusic");
        // Replaces the intent's music with the cached entry from category "-1" that has the same
        // music_id, when one exists.
        refreshBgMusic();
        speechRate = intent.getIntExtra("rate", 50);
        sampleId = intent.getStringExtra("sampleid");
        sampleName = intent.getStringExtra("samplename");
        sampleTag = (Tag) intent.getSerializableExtra("tag");
        Speaker_price_listResult prices = (Speaker_price_listResult) intent.getSerializableExtra("price");
        if (prices != null && prices.size() > 0 && speaker != null) {
            priceMap.put(speaker.speaker_no, prices);
        }
        fromType = intent.getIntExtra("fromtype", 0);
        // The URI parameters only apply when the intent carried neither a synthinfo nor an anchor.
        readUriParams();
        initialSpeaker = speaker;
        if (synthInfo != null)
            speakingText = synthInfo.speaking_text;

        scene = (Scene) activity.getIntent().getSerializableExtra(Scene.KEY);

        // A fresh draft is used unless a logged-in user opened the page with a draft extra.
        draft = new UserDrafts();
        if (UserManager.getInstance().isLoggedIn() && hasDraft()) {
            draft = (UserDrafts) intent.getSerializableExtra("draft");

            originalDraft = new UserDrafts();
            // findLocalId returns -1 when the draft has no local row. Otherwise the locally saved
            // copy, which may hold unsynced edits, replaces the intent's copy.
            if (draftDb.findLocalId(draft.drafts_id) != -1) {//取出本地数据库中的历史草稿，进行后续的比较操作
                draft = draftDb.getDraft(draft.drafts_id);
            }
            // Baseline snapshot for exitPage's change check, taken after the local copy has been
            // swapped in.
            originalDraft = (UserDrafts) ObjectCloneHelper.deepClone(draft);
            advancedParams = JSON.parseObject(draft.advanced_params, AdvancedParams.class);

            view.setSubtitle(draft.works_text);
            speechRate = draft.rate;

            // The speaker is rebuilt from the draft only when both its URL and its name are
            // non-empty. loadDefaultSpeaker then swaps in the full cached speaker or sends a query
            // for it.
            if (draft.speaker_url != null && !draft.speaker_url.isEmpty() && draft.speaker_name != null && !draft.speaker_name.isEmpty()) {
                view.showWarning(draft.speaker_url);
                view.setPlaceholder(draft.speaker_name);
                if (speaker == null) {
                    speaker = new Speaker();
                }
                speaker.speaker_no = draft.speaker_no;
                speaker.speaker_code = draft.speaker_url;
                speaker.speaker_name = draft.speaker_name;
                loadDefaultSpeaker();
            }

            if (draft.bgmusic_url != null && !draft.bgmusic_url.isEmpty() && draft.bgmusic_name != null && !draft.bgmusic_name.isEmpty()) {
                view.showToast(draft.bgmusic_name);
                if (bgMusic == null) {
                    bgMusic = new BgMusic();
                }

                bgMusic.audio_url = draft.bgmusic_url;
                bgMusic.music_name = draft.bgmusic_name;
                bgMusic.music_id = draft.bgmusic_no;
                //本地背景乐
                if (bgMusic.music_id.isEmpty()) {
                    bgMusic.mType = 1;
                    if (!FileUtil.exists(bgMusic.audio_url)) {
                        ToastUtil.showToastShort(activity, "\u8be5\u672c\u5730\u97f3\u4e50\u4e0d\u5b58\u5728");
                    } else {
                        bgMusic.mFilePath = AppPathManager.getInstance().getBgMusicDir() + Md5Util.md5(bgMusic.audio_url) + "";
                        if (!FileUtil.exists(bgMusic.getFilePath())) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    FileUtil.copyFile(new File(bgMusic.audio_url), new File(bgMusic.mFilePath));
                                }
                            }).start();
                        }
                    }
                }

                refreshBgMusic();
            }

            // A null result means the scene is not cached. findSceneForDraft has already queried
            // for it when scene_no is non-zero, and onSceneResult fills it in later.
            scene = findSceneForDraft(draft);
            if (scene == null && draft.scene_name != null && !draft.scene_name.isEmpty()) {
                if (scene == null) {
                    scene = new Scene();
                }
                scene.setSceneNo(draft.scene_no);
                scene.setSceneName(draft.scene_name);
                // A scene name containing the literal "彩铃" is treated as a ring scene, which
                // enables the duration check in onFinished.
                if (draft.scene_name.contains("彩铃")) {
                    scene.setIsRing(1);
                }
            }
        } else {
            // A new draft is seeded from whatever speaker, music and scene the intent supplied.
            loadDefaultSpeaker();
            if (speaker != null) {
                draft.speaker_name = speaker.speaker_name;
                draft.speaker_url = speaker.img_url;
                draft.speaker_no = speaker.speaker_no;
            }
            if (null != bgMusic) {
                draft.bgmusic_name = bgMusic.music_name;
                draft.bgmusic_url = bgMusic.audio_url;
                draft.bgmusic_no = bgMusic.music_id;
                draft.bgmusic_local_location = bgMusic.getFilePath();
            }
            if (null != scene) {
                draft.scene_no = scene.getSceneNo();
                draft.scene_url = scene.getIcon();
                draft.scene_name = scene.getSceneName();
            }
        }
        // Runs for both branches, after the speaker has been settled.
        queryVipStatus(speaker);
        refreshViews();
        registerPlaybackReceiver();

        reportEntry();
        // Shows the progress view only while the create-help flag is still set.
        view.setProgressVisible(requestFactory.isCreateHelpShown(), 100);
    }

    private void showSlowNetworkHint() {
        // Hints are counted only while canShowSlowHint is set, so buffering during a seek does not
        // add to the count.
        if (canShowSlowHint) {
            errorCount++;
            if (errorCount < 3) {
                ToastUtil.showToastShort(activity, activity.getResources().getString(R.string.netslow_pleasewait));
            } else if (errorCount == 3) {
                final ConfirmDialog confirmDialog = new ConfirmDialog(activity, "", activity.getResources().getString(R.string.not_affect_work_result), activity.getResources().getString(R.string.know_that), "", false);
                confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirmed() {
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
                confirmDialog.showSingleButton();
                confirmDialog.show();

            }
        }
    }

    private int getSegmentCount() {
        // segmentLimit takes precedence once playSynth has computed it. Otherwise the full list
        // size is used, or 0 when there is no list.
        return segmentLimit > 0 ? segmentLimit : (segments != null ? segments.size() : 0);
    }


    /**
     * Highlights segment n in the editor text. The start offset is the summed formatted lengths of
     * the segments before it: with lengths 2 and 3, n = 1 gives start 2 and end 5.
     */
    private void highlightSegment(int n) {
        PlayerService binder = PlayerHelper.getService();
        // When our source is current but neither playing nor paused, the highlight is skipped so a
        // stopped preview stays unmarked.
        if (binder != null && currentPlayer != null && currentPlayer.isSameSource(binder.getCurrentSource())) {
            PlaybackState state = binder.getPlayState();
            if ((state != PlaybackState.PAUSED && state != PlaybackState.PLAYING))
                return;
        }
        if (segments == null || n < 0 || n >= getSegmentCount())
            return;
        if (!suppressProgress) {
            // Percent progress: index 3 of 12 segments gives 25.
            int p = n * 100 / getSegmentCount();
            view.setTitleRes(p);
        }
        TtsSegment segment = segments.get(n);
        String text = view.getLabelName();
        if (StringUtil.isNotBlank(text) && StringUtil.isNotBlank(segment.text)) {
            int start = 0;
            for (int i = 0; i < n; i++) {
                start += LyricsParser.format(segments.get(i).text).length();
            }
            int end = start + LyricsParser.format(segment.text).length();
            // If the segment would end past the current text, the text has changed under the
            // preview, so playback is stopped instead of colouring the wrong range.
            if (end <= view.getLabelName().length()) {
                SpannableString spannableString = new SpannableString(text);
                spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_e00505)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                view.showHighlight(spannableString, end, n);
            } else {
                stopPlayback();
            }
        }
    }

    protected void updateWatermark() {
        // Called on PAUSED. It reads speaker.watermark, so speaker must be set by then.
        view.setSaveEnabled(!forceNoWatermark && speaker.watermark);
    }

    private void onForceMusicComplete() {

    }

    private void onTrackComplete() {
        if (hasRemainder) {
            hasRemainder = false;
            showMaxLengthTips();
        }
        // setTimeRange(17, 500L) uses code 17, the onHandleMessage case that resets the title
        // value to 0.
        view.setTitleRes(20000);
        view.setTimeRange(17, 500L);
    }

    private void showMaxLengthTips() {
        // Uses maxLength as last set by exceedsMaxLength or computeSegmentBreak.
        String message = String.format(activity.getString(R.string.synth_maxlength_tips), maxLength);
        ConfirmDialog confirmDialog = new ConfirmDialog(activity, null, message, "", null, false);
        confirmDialog.showSingleButton();
        confirmDialog.show();
    }

    protected void onPlaybackStopped() {
        // The first button flag is enabled only while a preview started by playSynth is live. The
        // reset below makes the next stop start from the default again.
        view.setButtonsEnabled(!needsRestart, !forceNoWatermark);
        if (!this.needsRestart) {
            this.needsRestart = true;
            this.clearTip();
        }
    }

    protected void showWatermark() {
        view.setRefreshing(!forceNoWatermark && speaker.watermark);
    }


    protected void onPlaybackError() {
        // Code 15 is the onHandleMessage case that calls showLoading.
        this.view.selectLabel(15);
        this.clearTip();
        view.hideKeyboard();
    }

    protected void onPlaybackOpening() {
        view.showKeyboard();
    }

    /**
     * Builds the intent for MatrixCreateWorkActivity using the keys that onCreate reads. The tag,
     * price list and scene are added only when they are present, and the price list only when it
     * is non-empty.
     */
    public static final Intent createIntent(Context context, SynthInfo synthInfo,
                                            Speaker speaker, BgMusic bgMusic, int rate, String sampleId, String sampleName, Tag tag, Speaker_price_listResult priceResult, Scene scene) {
        Intent t = new Intent(context, MatrixCreateWorkActivity.class);
        t.putExtra("synthinfo", synthInfo);
        t.putExtra("anchor", speaker);
        t.putExtra("bgmusic", bgMusic);
        t.putExtra("rate", rate);
        t.putExtra("sampleid", sampleId);
        t.putExtra("samplename", sampleName);
        if (tag != null)
            t.putExtra("tag", tag);
        if (priceResult != null && priceResult.size() > 0)
            t.putExtra("price", priceResult);
        if (scene != null)
            t.putExtra(Scene.KEY, scene);
        return t;
    }

    public boolean hasDraft() {
        // True only when the launching intent carried a "draft" extra, regardless of login state.
        return intent.getSerializableExtra("draft") != null;
    }

    public boolean hasSampleId() {
        return intent.getSerializableExtra("sampleid") != null;
    }

    private void reportEntry() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sour", String.valueOf(fromType));
        if (null != sampleTag) {
        }

        if (1 == fromType) {
            // Sample id and name are added only for entry sources 1 and 3.
            params.put("", sampleId);
            params.put("", sampleName);
        } else if (3 == fromType) {
            params.put("", sampleId);
            params.put("", sampleName);
        }
        SunflowerHelper.logEvent(activity, "", params);
    }

    private void loadDefaultSpeaker() {
        boolean flag = false;
        // Falls back to the cached latest anchor when there is no speaker or no speaker number.
        if (null == speaker || null == speaker.speaker_no) {
            speaker = CacheManager.getLatestAnchor();
        }
        // Without any speaker, the literal speaker number is used only to search the cached list.
        String tempSpeakerId = null != speaker ? speaker.speaker_no : "65090";
        SpeakersQryByCategResult createWorkResult = CacheManager.getVirtualAnchorList();
        if (createWorkResult != null && createWorkResult.size() > 0) {
            for (int i = 0; i < createWorkResult.size(); i++) {
                if (tempSpeakerId.equals(createWorkResult.speakers.get(i).speaker_no)) {
                    speaker = createWorkResult.speakers.get(i);
                    offlineSpeaker = speaker.isOfflineSpeaker();
                    refreshSpeaker();
                    flag = true;
                    break;
                }
            }
        }
        // When the speaker is not in the cached list, it is fetched silently. querySpeaker sends
        // nothing if speaker is still null here.
        if (!flag) {
            querySpeaker(true);
        }
    }

    private void refreshBgMusic() {
        if (null == bgMusic)
            return;
        // Category "-1" is the cached list searched here. A missing or empty list leaves bgMusic
        // unchanged.
        Bgmusics_qry_by_categResult bgMusicResult = CacheManager.getBgMusicResult("-1");
        if (null == bgMusicResult || bgMusicResult.size() <= 0)
            return;
        for (BgMusic bgm : bgMusicResult.bgmusics) {
            if (null != bgm && bgm.music_id.equals(bgMusic.music_id)) {
                bgMusic = bgm;
                break;
            }
        }
    }

    private Scene findSceneForDraft(UserDrafts draft) {
        List<Scene> scenes = CacheManager.getSceneList();
        if (scenes != null) {
            for (Scene scene : scenes) {
                // Scene numbers are compared as ints.
                if (draft.scene_no == scene.getSceneNo()) {
                    return scene;
                }
            }
        }

        if (draft.scene_no != 0) {
            querySceneById(draft.scene_no);
        }
        return null;
    }

    /**
     * 设置文本框提示语-铃声提示
     */
    private void applyRingHint() {
        if (scene != null && scene.getIsRing() == 1) {
            // The text limit is 80 percent of the scene's maximum, truncated: a maximum of 125
            // gives 100.
            view.setCategoryName(activity.getString(R.string.ring_text_limit_hint, scene.getMaxTime(), (int) (scene.getMaxText() * 0.8F)));
            Spanned text = Html.fromHtml(activity.getString(R.string.create_audio_work_ring_hint, scene.getMaxTime()));
            view.setTitleText(text);
            // Keeps the plain-text form of the HTML hint. validateText and buildSynthInfo use it
            // as the text when the editor is blank.
            ringHint = String.valueOf(text);
        }
    }

    private void onEventEnter(String eventName) {
        String type = "";
        // Maps entry sources 0 to 3 to a type label; any other value logs an empty type.
        switch (fromType) {
            case 0:
                type = "";
                break;
            case 1:
                type = "";
                break;
            case 2:
                type = "";
                break;
            case 3:
                type = "";
                break;
            default:
                break;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("fromtype", type);
        SunflowerHelper.logEvent(activity, eventName, params);
    }

    private void refreshViews() {
        // The hint falls back to the normal-scene string when there is no scene.
        view.setHint(scene == null ? activity.getString(R.string.normal_scene) : scene.getSceneName());

        if (scene != null && scene.getIsRing() == 1) {
            view.setCategoryName(activity.getString(R.string.ring_text_limit_hint, scene.getMaxTime(), (int) (scene.getMaxText() * 0.8F)));

        }
        initEditor();

        refreshSpeaker();
        refreshPrice();
        refreshBgMusicView();
        // lastText becomes the baseline that autoSaveDraft and openResultPage compare against to
        // detect text edits.
        lastText = view.getLabelName();
    }

    private void initEditor() {
        // Attaches this presenter as the InputCallback and the marker-cleaning text watcher to the
        // editor.
        view.setInputLimit(1 + 2, 20000, this, textWatcher);
        // Prefills the editor only when the incoming SynthInfo has non-blank text.
        if (synthInfo != null && StringUtil.isNotBlank(synthInfo.speaking_text)) {
            view.setSubtitle(synthInfo.speaking_text);
            view.setTextLimit(synthInfo.speaking_text.length());
        }

        this.ringHint = String.valueOf(activity.getString(R.string.create_audio_work_hint2));
        view.setTitleText(this.ringHint);
        updateCountLabel(view.getLabelName());
    }

    private void refreshSpeaker() {
        // The speaker view is refreshed with cached-speed initialisation allowed.
        refreshSpeakerView(true);
    }

    /**
     * @param recomputeSpeed 是否在语速未设置时按上次语速初始化
     */
    private void refreshSpeakerView(boolean recomputeSpeed) {
        if (speaker == null)
            return;
        view.setPlaceholder(speaker.speaker_name);
        if (StringUtil.isNotBlank(speaker.img_url))
            view.setLabelName(speaker.img_url);

        // Offline speakers outside the RATE_MSC range are reset to 50. Online speakers must use a
        // multiple of 100, so 150 becomes 0 because 150 % 100 = 50.
        if (speaker.isOfflineSpeaker()) {
            if (speechRate < SynthInfo.RATE_MSC_MIN || speechRate > SynthInfo.RATE_MSC_MAX) {
                speechRate = 50;
            }
        } else if (speechRate % 100 != 0) {
            speechRate = 0;
        }
        String rateText = SpeedAdjustDialog.progressToText(speechRate, speaker.isOfflineSpeaker());
        view.setInputText(rateText);
        if (recomputeSpeed) {
            initRate();
        }
    }

    private void refreshBgMusicView() {
        if (bgMusic != null) {
            view.showToast(bgMusic.music_name);
        } else {
            view.showToast(activity.getResources().getString(R.string.bgmusic_default_name));
        }
    }

    private void refreshPrice() {
        // Editing is disabled until a price list shows that the speaker is VIP or free with a
        // label.
        view.setEditable(false);

        Speaker spk = speaker;
        if (spk == null)
            return;
        Speaker_price_listResult prices = priceMap.get(spk.speaker_no);
        // A cached, non-empty price list is applied straight away; otherwise one is requested and
        // onPriceResult applies it.
        if (prices != null && prices.size() > 0)
            applyPriceLabel(prices);
        else
            queryPrice();
    }

    private void applyPriceLabel(Speaker_price_listResult prices) {
        // VIP speakers show the VIP tip and are editable, whatever the price list says.
        if (SpeakerHelper.isVip(speaker)) {
            view.showTip("VIP免费", -10892989);
            view.setEditable(true);
        } else if (prices.free()) {
            // A free price list enables editing only when the speaker has labels, and the first
            // label is shown.
            if (speaker.labels != null && speaker.labels.size() > 0) {
                view.setEditable(true);
                view.showLabel(speaker.labels.get(0));
            } else {
                view.setEditable(false);
            }
        } else
            view.setEditable(false);
    }

    private void readUriParams() {
        // An intent that already supplies text or a speaker takes precedence over the URI.
        if (synthInfo != null || speaker != null)
            return;

        Uri uri = activity.getIntent().getData();
        String id = getQueryParam(uri, "speakerid");
        String str = getQueryParam(uri, "text");

        Log.e("workdebug", "speakerid = " + id + "text = " + str);
        if (StringUtil.isNotBlank(id)) {
            SpeakersQryByCategResult creatework = CacheManager.getVirtualAnchorList();
            if (creatework != null && creatework.size() > 0) {
                // Looks the speaker up in the cached list. If it is not found, a Speaker with only
                // speaker_no is created, for loadDefaultSpeaker to resolve later.
                for (Speaker spk : creatework.speakers) {
                    if (id.equals(spk.speaker_no)) {
                        speaker = spk;
                        break;
                    }
                }
            }
            if (speaker == null) {
                speaker = new Speaker();
                speaker.speaker_no = id;
            }
        }

        if (StringUtil.isNotBlank(str)) {
            // URI text becomes the SynthInfo that initEditor later puts into the editor.
            synthInfo = new SynthInfo();
            synthInfo.speaking_text = str;
        }
    }

    private String getQueryParam(Uri uri, String key) {
        String value = null;
        if (uri != null) {
            value = uri.getQueryParameter(key);
            if (value == null) {
                String text = uri.getScheme() + "://";
                String path = text + "query?" + uri.toString().substring(text.length());
                value = Uri.parse(path).getQueryParameter(key);
            }
        }
        return value;
    }

    private void initRate() {
        // Only the unset sentinel is replaced, using the cached speed converted to this speaker's
        // scale. Dereferences speaker, so it must be set.
        if (speechRate == Integer.MIN_VALUE) {
            float lastSpeed = CacheManager.getLastSpeed();
            speechRate = SpeedAdjustDialog.rateToProgress(lastSpeed, this.speaker.isOfflineSpeaker());
            view.setInputText(SpeedAdjustDialog.formatSpeedText(lastSpeed));
        }
    }

    @Override
    public void onHandleMessage(Message message) {
        // Dispatches the numeric codes passed to view.setTimeRange elsewhere in this class. For
        // example, 16 restarts synthesis after validateText stops playback, and 20 plays
        // pendingSynthInfo once segments are ready.
        switch (message.what) {
            case 11:
                view.setTitleRes(0);
                break;
            case 12:
                refreshSpeaker();
                refreshPrice();
                break;
            case 13:
                highlightSegment((Integer) message.obj);
                break;
            case 15:
                showLoading();
                break;
            case 16:
                startSynthesis();
                break;
            case 17:
                view.setTitleRes(0);
                break;
            case 18:
                canShowSlowHint = true;
                break;
            case 19:
                hideCreateHelp();
                break;
            case 20:
                // Plays the info built by the latest startSynthesis, after a worker thread has
                // filled segments.
                playSynth(pendingSynthInfo);
                break;
            case 21:
                view.clearInput();
                break;
            default:
                break;
        }
    }

    private void openSampleSelect() {
        Intent intent = new Intent(activity, TextSampleSelectActivity.class);
        // Request code 14 is handled in onActivityResult.
        view.startActivityForResultWithFlags(intent, 14, R.anim.push_down_in, R.anim.push_up_out);
    }

    private void hideCreateHelp() {
        view.saveLabel();
        // Marks the create tip as shown through the request factory.
        requestFactory.markCreateTipShown();
    }

    private void handlePlayClick() {
        // The play button toggles: it pauses a playing preview, resumes a paused one, and
        // otherwise starts a new one.
        if (isPlaying()) {
            pausePlayback();
            SunflowerHelper.logEvent(activity, "");
        } else if (isPaused()) {
            PlayerService binder = PlayerHelper.getService();
            if (binder != null) {
                binder.resume();
            }
        } else {
            // A pending server-config or speaker query means a start is already in progress. A
            // second click cancels those queries and hides the loading state instead of starting
            // another preview.
            if (serverConfigQuery == null && speakerQueryRequest == null) {
                if (checkBeforeSynth(true)) {
                    startSynthesis();
                }
            } else {
                cancelServerConfig();
                cancelSpeakerQuery();
                hideLoading();
            }
            HashMap<String, String> params = new HashMap<>();
            if (speaker != null) {
                params.put("", speaker.speaker_no);
                params.put("sp_name", speaker.speaker_name);
            }
            if (bgMusic != null) {
                params.put("", bgMusic.music_id);
                params.put("", bgMusic.music_name);
                if (categoryTag != null) {
                    params.put("", String.valueOf(categoryTag.getTagType()));
                    params.put("", categoryTag.getTagName());
                }
            }
            // The rate is logged as the raw progress value.
            params.put("sp_val", String.valueOf(speechRate));
            SunflowerHelper.logEvent(activity, "", params);
        }
    }

    /**
     * 创作作品前审核文本
     */
    private void startAudit() {

        // The audit path only rejects blank text here. The length checks apply to the play path,
        // which passes true.
        if (!checkBeforeSynth(false)) {
            return;
        }
        reportAudit();
        auditDialog = new AuditHelper(activity, this);
        SynthInfo synthInfo = buildSynthInfo(false);
        // If the rebuilt info equals the last synthesised one and its audio files still exist, the
        // stored verdict is replayed, and openResultPage runs without a new synthesis.
        if (!synthInfo.isSame(this.synthInfo) || !canReuseAudio()) {
            // Unchanged text with a stored result replays that result locally instead of sending
            // another audit request.
            if (StringUtil.isNotBlank(lastAuditText) && lastAuditText.equals(view.getLabelName()) && null != auditResult) {
                auditDialog.audit("", auditResult, new AuditHelper.CommAuditCallback() {
                    @Override
                    public void onResult(boolean b) {
                        onAuditFailed();
                    }
                });
            } else {
                // A new audit clears the old result and shows a loading dialog with code 10, which
                // onDialogClick uses to cancel the audit.
                auditResult = null;
                auditDialog.audit(view.getLabelName());
                lastAuditText = view.getLabelName();
                view.showLoadingDialog(-1, false, 10);
            }
        } else {
            auditDialog.audit("", auditResult, new AuditHelper.CommAuditCallback() {
                @Override
                public void onResult(boolean b) {
                    openResultPage(true);
                }
            });
        }
    }

    private void reportAudit() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("", sampleId);
        params.put("", sampleName);
        params.put("has_pre_login", String.valueOf(UserManager.getInstance().isLoggedIn()));
        if (null != speaker) {
            params.put("", speaker.speaker_no);
            params.put("", speaker.speaker_name);
        }
        params.put("sour", String.valueOf(fromType));
        // Seconds since the last onResume, using integer division: 95500 ms gives 95.
        params.put("", String.valueOf((System.currentTimeMillis() - startTime) / 1000L));
        SunflowerHelper.logEvent(activity, "", params);
    }

    @Override
    public void onAuditResult(Response response, int i) {
        // Status 1 and 2 are the codes that other callbacks here pair with the network-exception
        // and timeout messages. A successful response is stored in auditResult for reuse by
        // startAudit.
        view.finishPage();
        if (i == 1) {
            onAuditFailed();
        } else if (i == 2) {
            onAuditFailed();
        } else {
            CommAduitTextResult auditTextResult = (CommAduitTextResult) response;
            if (auditTextResult.requestSuccess()) {
                auditResult = auditTextResult;
                auditDialog.audit("", auditResult, new AuditHelper.CommAuditCallback() {
                    @Override
                    public void onResult(boolean isPass) {
                        onAuditFailed();
                    }
                });
            } else {
                onAuditFailed();
            }
        }
    }

    private void openVirtualAnchorSelect() {
        Intent intent = new Intent(activity, VirtualAnchorSelectActivity.class);
        // The picker receives the cleaned text and a SynthInfo in which a blank editor falls back
        // to ringHint.
        intent.putExtra("content", cleanText(view.getLabelName()));
        intent.putExtra("synthinfo", buildSynthInfo(true));
        intent.putExtra("bgmusic", bgMusic);
        intent.putExtra("tag", speakerTag);
        intent.putExtra("tag_sample", sampleTag);
        intent.putExtra(Scene.KEY, scene);
        view.startActivityForResultWithFlags(intent, 10, R.anim.push_down_in, R.anim.push_up_out);
        // Request code 10 is handled in onActivityResult, which adopts the picked speaker and
        // price list.
        playingBeforeNav = isPlaying();
    }

    private void openBgMusicSelect() {
        Intent intent = new Intent(activity, MatrixBgMusicSelectActivity.class);
        if (sampleTag != null)
            intent.putExtra("tag", sampleTag);
        if (categoryTag != null)
            intent.putExtra("category", categoryTag);
        if (scene != null)
            intent.putExtra("scene", scene);
        if (bgMusic != null)
            intent.putExtra("bgmusic", bgMusic);

        intent.putExtra("from_type", 1);
        // Request code 11 is handled in onActivityResult, which restarts the preview when the
        // music id changes.
        view.startActivityForResultWithFlags(intent, 11, R.anim.push_down_in, R.anim.push_up_out);
        playingBeforeNav = isPlaying();
    }

    private void openHelpPage() {
        AppBaseConfigResult baseConfig = CacheManager.getAppBaseConfig();
        String baseUrl = activity.getString(R.string.help_url);
        // A non-blank help_url from the cached app config overrides the built-in resource URL.
        if (baseConfig != null && StringUtil.isNotBlank(baseConfig.help_url))
            baseUrl = baseConfig.help_url;

        Intent intent = new Intent(activity, CommonH5Activity.class);
        intent.putExtra("link_url", H5UrlHelper.buildUrl(baseUrl, activity));
        intent.putExtra("title", activity.getString(R.string.create_help));
        view.openActivity(intent);
        SunflowerHelper.logEvent(activity, "");
    }

    /**
     * 设置编辑框文本
     */
    private void setEditorText(String text) {
        view.showDialog(text);
    }

    private void openVolumeDialog() {
        Speaker spk = speaker;
        // This local flag shadows the field of the same name. The dialog uses the offline scale
        // when either the field or the current speaker is offline.
        final boolean offlineSpeaker = spk != null && spk.isOfflineSpeaker();
        new SpeedAdjustDialog(activity, speechRate, this.offlineSpeaker || offlineSpeaker, new SpeedAdjustDialog.SpeedAdjustListener() {

            @Override
            public void onSpeedChanged(float speed) {
                int newValue = SpeedAdjustDialog.rateToProgress(speed, CreateWorkPresenter.this.offlineSpeaker || offlineSpeaker);
                // Only a real change of the progress value saves the speed, invalidates advanced
                // settings, restarts the preview and updates the draft rate.
                if (speechRate != newValue) {
                    speechRate = newValue;
                    CacheManager.saveLastSpeed(speed);
                    if (null != draft) {
                        draft.advanced_params = "";
                    }
                    advancedParams = null;
                    validateText();
                    view.setInputText(SpeedAdjustDialog.formatSpeedText(speed));
                    if (draft != null)
                        draft.rate = speechRate;
                }
            }
        }).show();
        playingBeforeNav = isPlaying();
    }

    public void validateText() {
        // Restarts the preview after a setting change. A blank editor falls back to ringHint, so a
        // preview can still play the hint text.
        String text = view.getLabelName();
        if (StringUtil.isBlank(text)) {
            text = ringHint;
        }

        String newText = TextNormalizer.normalize(text);
        // Normalised text is written back only when normalisation changed it, to avoid needless
        // edits.
        if (!text.equals(newText)) {
            view.setSubtitle(newText);
        }

        if (StringUtil.isNotBlank(cleanText(newText)) && !exceedsMaxLength(newText)) {
            // While playing, the preview is stopped and code 16 is scheduled after 100 ms, so the
            // onHandleMessage case for 16 restarts synthesis. When idle, synthesis starts at once.
            if (isPlaying()) {
                stopPlayback();
                view.setTitleRes(0);
                needsRestart = true;
                view.setTimeRange(16, 100L);
            } else {
                startSynthesis();
            }
        }
    }

    private void updateCountLabel(String text) {
        String str = cleanText(text);
        // Shows the count of characters left after cleanText removes pause tags.
        view.setDescription(String.format("%s", String.valueOf(str == null ? 0 : str.length())));
    }

    public static String cleanText(String text) {
        // Static so that other classes can share it. The pattern matches bracketed seconds tags,
        // such as "[3秒]" or "[1.5秒]".
        return LyricsParser.filterText(text, "\\[(\\d+\\.*\\d*)秒\\]");
    }

    /**
     * alertEmpty true is the play path, which checks blank text with content and the length cap.
     * False is the audit path, which rejects any blank text. Both paths then require a speaker and
     * respect the scene's text limit.
     */
    private boolean checkBeforeSynth(boolean alertEmpty) {
        String text = view.getLabelName();
        String newText = TextNormalizer.normalize(text);
        if (!text.equals(newText)) {
            view.setSubtitle(newText);
        }

        text = cleanText(newText);
        if (!alertEmpty) {
            if (StringUtil.isBlank(text)) {
                ToastUtil.showToastShort(activity, "");
                return false;
            }
        } else {
            if (StringUtil.isBlank(text)) {
                // On the play path, text that is blank after cleaning is only rejected when the
                // input still has characters, meaning it holds nothing but pause tags. A fully
                // empty input continues.
                view.setTextLimit(view.getLabelId());
                int length = view.getInputLength();
                if (length != 0) {
                    ToastUtil.showToastShort(activity, "");
                    return false;
                }
            }
            if (exceedsMaxLength(newText)) {
                showMaxLengthTips();
                view.setTextLimit(0);
                return false;
            }
        }

        if (speaker == null) {
            ToastUtil.showToastShort(activity, activity.getResources().getString(R.string.anchor_error));
        } else if (scene != null && !TextUtils.isEmpty(text) && scene.getMaxText() > 0 && text.length() > scene.getMaxText()) {
            ToastUtil.showToastShort(activity, String.format("\u201c%s\u201d\u4f5c\u54c1\u6587\u5b57\u4e0d\u80fd\u8d85\u8fc7%s\u4e2a", scene.getSceneName(), scene.getMaxText()));
        } else {
            return true;
        }
        return false;
    }

    private boolean exceedsMaxLength(String newText) {
        // Only the cleaned text before the cursor is measured. With the cursor at the end, limit
        // becomes 0 and the check always passes.
        int limit = view.getSelectionStart();
        if (limit == newText.length())
            limit = 0;
        if (limit > 0)
            limit = cleanText(newText.substring(0, limit)).length();

        AppBaseConfigResult config = CacheManager.getAppBaseConfig();
        // The cap comes from app config, or 20000 without it. A cursor after 25000 cleaned
        // characters returns true under the default cap.
        maxLength = config != null ? config.temp_worsk_synth_max_len : 20000;
        return limit > maxLength;
    }

    private SynthInfo buildSynthInfo(boolean allowReplaceEmpty) {
        String text = view.getLabelName();
        // Only callers that pass true allow the ring hint to stand in for a blank editor.
        if (allowReplaceEmpty && StringUtil.isBlank(text))
            text = ringHint;

        text = TextNormalizer.normalize(text);

        SynthInfo t = new SynthInfo();
        t.speaker_no = speaker != null ? speaker.speaker_no : null;
        t.bgmusic_no = bgMusic != null ? bgMusic.getMusicId() : null;
        t.speaking_text = LyricsParser.toSpeakText(text);
        t.speaking_rate = String.valueOf(speechRate);
        t.speaker_name = speaker != null ? speaker.speaker_name : null;
        t.speaker_img_url = speaker != null ? speaker.img_url : null;
        t.bgmusic_name = bgMusic != null ? bgMusic.music_name : null;

        t.mBgMHeaderTime = bgMusic != null ? bgMusic.getBgMHeaderTime() : 0;
        t.mBgMEndTime = bgMusic != null ? bgMusic.getBgMEndTime() : 0;
        t.mBgMVolume = bgMusic != null ? bgMusic.getBgMVolume() : 0;
        t.mBgMusicUrl = bgMusic != null ? bgMusic.audio_url : null;
        // The cache file name is the MD5 of text, speaker number and rate concatenated, so the
        // same three values map to the same file.
        t.cacheFilePath = buildCachePath(t.speaking_text, t.speaker_no, t.speaking_rate);
        t.speaker_mscname = speaker != null ? speaker.speaker_code : "";
        t.speaking_volumn = speaker != null ? speaker.default_volume : "20";
        t.default_pitch = speaker != null ? speaker.default_pitch : 50;
        // A using_mode of 1 selects the "local" engine, which playSynth and startSynthesis use to
        // choose the on-device source.
        if (speaker != null && 1 == speaker.using_mode) {
            t.engineType = "local";
        } else {
            t.engineType = "cloud";
        }
        // The resource path is built even for cloud speakers; an empty speaker code yields a
        // "tts_res/tts/.jet" entry.
        t.ttsResPath = buildResourcePath(t.speaker_mscname);

        t.mSynthType = synthType;
        t.mSampleId = sampleId;
        t.mSampleName = sampleName;
        if (speaker != null && speaker.labels != null && !speaker.labels.isEmpty())
            t.mSpeakerLabel = speaker.labels.get(0);
        t.mFromType = fromType;
        return t;
    }

    private int getSegmentIndexAtCursor() {
        if (segments == null || segments.isEmpty())
            return 0;
        int sp = view.getSelectionStart();
        int n = segments.size();
        int offset = 0;
        for (int i = 0; i < n; i++) {
            // Finds the segment containing the cursor by formatted length. With lengths 3 and 4,
            // cursor 5 gives index 1, cursor 7 (the exact end) gives 0, and anything past that
            // gives the last index.
            if (sp >= offset && sp < offset + LyricsParser.format(segments.get(i).text).length())
                return i;
            offset += LyricsParser.format(segments.get(i).text).length();
        }
        return sp == offset ? 0 : (segments.size() - 1);

    }

    /**
     * 开始合成作品
     */
    private void startSynthesis() {
        pendingSynthInfo = buildSynthInfo(true);

        // The server table is loaded from CacheManager only when the field is missing or empty.
        if (serverConfig == null || serverConfig.size() <= 0)
            serverConfig = CacheManager.getAppSynthServer();

        if (serverConfig != null && serverConfig.size() > 0) {
            if (offlineSpeaker || isLocalEngine(pendingSynthInfo)) {
                if (StringUtil.isBlank(pendingSynthInfo.speaker_mscname)) {
                    querySpeaker(false);
                    return;
                }
            }
            // An empty editor is split locally; otherwise the server segments the text. Both paths
            // end with message 20 playing pendingSynthInfo.
            if (view.getLabelName().isEmpty()) {
                splitAndPlay();
            } else
                playFromText();
        } else {
            queryServerConfig(null);
        }
    }

    private void playSynth(SynthInfo synthInfo) {
        if (speaker == null)
            return;

        // Marks a live preview for onPlaybackStopped. This happens before any early return below,
        // including the pause and resume toggles.
        needsRestart = false;

        String serverUrl = getServerUrl(synthInfo.speaker_no);
        PlayerService binder = PlayerHelper.getService();
        if (binder != null) {
            // Computed before the source is built, because it may shorten the text of the last
            // allowed segment in place.
            segmentLimit = computeSegmentBreak();
            TtsSource source;
            // Local music whose copied file is gone is dropped from this preview, and the music
            // selection is cleared.
            if (bgMusic != null && bgMusic.mType == 1 && !FileUtil.exists(bgMusic.getFilePath())) {
                view.setImageUrl("\u672c\u5730\u80cc\u666f\u4e50\u5df2\u88ab\u5220\u9664");
                bgMusic = null;
                refreshBgMusicView();
                synthInfo.mBgMusicUrl = null;
            }

            // On-device TTS starts from the segment under the cursor and stops after segmentLimit
            // segments. Network TTS gets the same start and limit through a SynthPlayer engine.
            if (isLocalEngine(synthInfo) || offlineSpeaker) {
                source = new IflyTtsSource(null, activity, synthInfo.mBgMusicUrl, AppPathManager.getInstance().getBgMusicDir(), bgMusic != null ? bgMusic.getFileName() : null, synthInfo.speaking_text,
                        synthInfo.speaker_mscname, synthInfo.speaking_rate, synthInfo.engineType, synthInfo.ttsResPath, synthInfo.speaking_volumn, synthInfo.default_pitch);
                //进度显示
                ((IflyTtsSource) source).setSegments(segments);
                ((IflyTtsSource) source).setStartIndex(getSegmentIndexAtCursor());
                ((IflyTtsSource) source).setTotalCount(segmentLimit);
            } else {
                source = new NetTtsSource(serverUrl, activity, synthInfo.mBgMusicUrl, AppPathManager.getInstance().getBgMusicDir(), bgMusic != null ? bgMusic.getFileName() : null);
                ((NetTtsSource) source).setSegments(segments);
                SynthPlayer synthPlayer = new SynthPlayer(activity);
                synthPlayer.setSynthInfo(synthInfo);
                synthPlayer.setTotalCount(segmentLimit);
                synthPlayer.setIndex(getSegmentIndexAtCursor());
                ((NetTtsSource) source).setEngine(synthPlayer);
            }


            if (null != bgMusic) {
                // With background music, the source gets the fixed 2000L values and the music's
                // volume.
                source.setPlaybackParams(2000L, 2000L, bgMusic.getBgMVolume());
            }

            PlaybackState state = binder.getPlayState();
            MediaSource currentSource = binder.getCurrentSource();
            // If the same source is already loaded, a click pauses it while it is opening,
            // preparing or playing, and resumes it when paused, instead of restarting.
            if (source.isSameSource(currentSource) && currentPlayer != null && currentPlayer.isSameSource(currentSource)) {
                if (state == PlaybackState.OPENING || state == PlaybackState.PREPARE || state == PlaybackState.PLAYING) {
                    binder.pause();
                    return;
                }
                if (state == PlaybackState.PAUSED) {
                    binder.resume();
                    return;
                }
            }
            if (!"local".equals(synthInfo.engineType)) {
                // Code 15 is the onHandleMessage case that calls showLoading, passed with 200L.
                // Local engines skip it.
                view.setTimeRange(15, 200L);
            }
            currentPlayer = source;
            // A watermarked speaker plays with the watermark URL and volume from the cached app
            // config. Playback for it depends on that config being present.
            if (speaker.watermark) {
                AppBaseConfigResult config = CacheManager.getAppBaseConfig();
                if (config != null) {
                    binder.playWithWatermark(currentPlayer, config.wmurl, config.wmvolume);
                }
            } else {
                binder.play(currentPlayer);
            }
        }
    }

    public boolean isLocalEngine(SynthInfo synthInfo) {
        return "local".equals(synthInfo.engineType);
    }

    private String buildResourcePath(String speaker_mscname) {
        StringBuffer tempBuffer = new StringBuffer();
        // Joins the common asset resource and the speaker-specific ".jet" asset with ";".
        tempBuffer.append(ResourceUtil.generateResourcePath(activity, ResourceUtil.RESOURCE_TYPE.assets, "tts_res/tts/common.jet"));
        tempBuffer.append(";");
        tempBuffer.append(ResourceUtil.generateResourcePath(activity, ResourceUtil.RESOURCE_TYPE.assets, "tts_res/tts/" + speaker_mscname + ".jet"));
        return tempBuffer.toString();
    }

    private void splitAndPlay() {
        showLoading();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Parses pendingSynthInfo text on a plain thread. Code 20 is the onHandleMessage
                // case that then plays pendingSynthInfo.
                segments = LyricParser.parseLyric(pendingSynthInfo.speaking_text);
                view.setTimeRange(20, 0L);
            }
        }).start();
    }

    private void playFromText() {
        showLoading();
        // The server segments the speakable form of the editor text, and segmentCallback continues
        // from there.
        queryTextSegment(LyricsParser.toSpeakText(view.getLabelName()));
    }

    private String getServerUrl(String anchorId) {
        String str = null;
        if (StringUtil.isNotBlank(anchorId)) {
            if (serverConfig == null || serverConfig.size() <= 0)
                serverConfig = CacheManager.getAppSynthServer();
            if (serverConfig != null && serverConfig.size() > 0) {
                str = serverConfig.getServer(anchorId);
            }
        }
        if (StringUtil.isBlank(str))
            str = System.getProperty("synth.url", activity.getString(R.string.default_synth_serverurl));
        return str;
    }

    public static String buildCachePath(String speaking_text, String speaker_id, String speaking_rate) {
        // Static so that the same file name can be derived outside an instance. The directory is
        // the works cache, which onDestroy deletes.
        return AppPathManager.getInstance().getWorksCacheDir(UVoiceApplication.getInstance()) + Md5Util.md5(speaking_text + "" + speaker_id + "" + speaking_rate);
    }

    private void showLoading() {
        view.resetLabel();
    }

    private void hideLoading() {
        view.submitLabel();
    }

    private String buildDefaultName() {
        // Strips pause tags, removes characters that the pattern does not allow, and keeps at most
        // the first 10 characters: a 15-character result is cut to 10.
        String text = LyricsParser.filterText(view.getLabelName().trim(), "\\[(\\d+\\.*\\d*)秒\\]");
        Pattern pattern = Pattern.compile("[^[\\u4E00-\\u9FA5][\\uF900-\\uFA2D][a-zA-Z0-9],.\\-_!@#$%&*《》()（）]");
        text = pattern.matcher(text).replaceAll("");
        if (text.length() > 10) {
            text = text.substring(0, 10);
        }
        return text;
    }

    private void onAuditFailed() {
        // Rebuilds synthInfo from the current state, stops the preview and opens the synthesis
        // dialog, which also starts SynthTask.
        synthInfo = buildSynthInfo(false);
        stopPlayback();
        showSynthDialog();
    }

    private void registerPlaybackReceiver() {
        this.playbackReceiver = new PlaybackReceiver(this);
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.iflytek.somusicbeta.playstatechanged");
        iFilter.addAction("com.iflytek.somusicbeta.playbackcomplete");
        iFilter.addAction("com.iflytek.somusicbeta.playbackerror");
        iFilter.addAction("com.iflytek.somusicbeta.volchenged");
        iFilter.addAction("com.iflytek.somusicbeta.buffering");
        iFilter.addAction("com.iflytek.somusicbeta.playbackprepare");
        iFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        iFilter.addAction("com.iflytek.woting.phone");
        iFilter.addAction("com.iflytek.somusicbeta.streamdata_end");
        iFilter.addAction("com.iflytek.somusicbeta.streamdata_playingindex");
        iFilter.addAction("com.iflytek.somusicbeta.forcemusiccomplete");
        // Registered with LocalBroadcastManager, so only broadcasts from inside this app reach the
        // receiver. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(activity).registerReceiver(this.playbackReceiver, iFilter);
    }

    private void unregisterPlaybackReceiver() {
        if (playbackReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(playbackReceiver);
        }
    }

    private boolean isPlaying() {
        boolean playing = false;
        PlayerService binder = PlayerHelper.getService();
        // OPENING, PREPARE and PLAYING count as playing, and only for our own source.
        if (binder != null && currentPlayer != null && currentPlayer.isSameSource(binder.getCurrentSource())) {
            PlaybackState state = binder.getPlayState();
            playing = state == PlaybackState.OPENING || state == PlaybackState.PLAYING || state == PlaybackState.PREPARE;
        }
        return playing;
    }

    private boolean isPaused() {
        PlayerService binder = PlayerHelper.getService();
        return binder != null && currentPlayer != null && currentPlayer.isSameSource(binder.getCurrentSource())
                && binder.getPlayState() == PlaybackState.PAUSED;
    }

    private void stopPlayback() {
        PlayerService binder = PlayerHelper.getService();
        if (binder != null && currentPlayer != null && currentPlayer.isSameSource(binder.getCurrentSource())) {
            PlaybackState state = binder.getPlayState();
            // Stops any active or paused preview of our own source; other sources are left alone.
            if (state == PlaybackState.OPENING || state == PlaybackState.PLAYING
                    || state == PlaybackState.PREPARE || state == PlaybackState.PAUSED) {
                binder.stop();
            }
        }
    }

    private void pausePlayback() {
        PlayerService binder = PlayerHelper.getService();
        if (binder == null || currentPlayer == null || !currentPlayer.isSameSource(binder.getCurrentSource()))
            return;

        PlaybackState state = binder.getPlayState();
        // A source that is still opening or preparing is stopped rather than paused.
        if (state == PlaybackState.OPENING || state == PlaybackState.PREPARE) {
            binder.stop();
        } else if (state == PlaybackState.PLAYING) {
            binder.pause();
        }
    }

    private void exitPage() {
        /*记录退出事件*/
        SunflowerHelper.logEvent(activity, "");
        stopPlayback();

        // Logged-in users may have a server draft to sync or delete. Guests only get a local
        // DraftRequest cached below.
        if (UserManager.getInstance().isLoggedIn()) {
            String text = view.getLabelName();
            // Refills the draft from the current state, so that equals() below compares against
            // live values.
            fillDraft();//填充作品信息
            // An empty editor with no incoming draft deletes the server draft when it has a real
            // id other than "-1", then finishes.
            if (text.isEmpty() && !hasDraft()) {//如果没有内容且没有草稿
                if (null != draft && null != draft.drafts_id && !draft.drafts_id.equals("-1")) {
                    deleteDraft(draft.drafts_id);
                }
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else if (hasDraft() &&
                    null != originalDraft && null != draft.drafts_id && !draft.drafts_id.equals("-1")
                    && originalDraft.equals(draft)) {
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else {
                // Any other case asks the user whether to save or discard. The flag tells the
                // dialog whether the editor holds text.
                new ExitConfirmDialog(activity, userLoginListener, StringUtil.isNotBlank(text)).show();
            }
            return;
        }
        /*游客模式*/
        SynthInfo synthInfo = new SynthInfo();
        // The guest path stores text, speaker, music and rate through CacheManager.saveCreateDraft
        // before finishing.
        synthInfo.speaking_text = view.getLabelName();
        DraftRequest draftRequest = new DraftRequest(speaker, bgMusic, synthInfo, speechRate);
        CacheManager.saveCreateDraft(draftRequest);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    private void clearTip() {
        view.dismissEditor();
    }

    public static void clearCache() {
        // Clears the static map shared by all instances.
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Returns how many segments fit within maxLength characters, ignoring tags such as [p…], [dd…]
     * and [sd…]. For example, with a cap of 10 and segment lengths 4, 4 and 5, the third segment
     * is trimmed to 2 characters, hasRemainder is set, and 3 is returned.
     */
    private int computeSegmentBreak() {
        hasRemainder = false;
        if (segments == null) {
            return 0;
        } else {
            AppBaseConfigResult config = CacheManager.getAppBaseConfig();
            maxLength = config != null ? config.temp_worsk_synth_max_len : 20000;
            if (maxLength > 0) {
                int n = segments.size();
                int sum = 0, i;
                for (i = 0; i < n; i++) {
                    TtsSegment item = segments.get(i);
                    String t = item.text;

                    int nchars = LyricsParser.filterText(t, "\\[(((d|s)d)|p)([0-9]+)\\]").length();
                    // Hitting the cap exactly ends at this segment, and a remainder is flagged
                    // only if more segments follow. With a cap of 10 and lengths 4, 6 and 3, the
                    // result is 2 and hasRemainder is true.
                    if (sum + nchars == maxLength) {
                        if (i < n - 1) {
                            hasRemainder = true;
                        }
                        return i + 1;
                    } else if (sum + nchars > maxLength) {
                        boolean mod = false;
                        while (sum + nchars > maxLength) {
                            // Trims from the end. A trailing half-second tag is removed as 6
                            // characters and a one- or two-second tag as 7; otherwise one
                            // character is removed. Counts are recomputed after each cut.
                            if (t.endsWith(SynthInfo.P_HALFSECD)) {
                                t = t.substring(0, t.length() - 6);
                            } else if (t.endsWith(SynthInfo.P_SECD) || t.endsWith(SynthInfo.P_TWOSECD)) {
                                t = t.substring(0, t.length() - 7);
                            } else {
                                t = t.substring(0, t.length() - 1);
                            }
                            nchars = LyricsParser.filterText(t, "\\[(((d|s)d)|p)([0-9]+)\\]").length();
                            mod = true;
                        }
                        if (mod) {
                            // The trimmed text is written back into the shared segment, so the
                            // source plays the shortened text.
                            item.text = t;
                            hasRemainder = true;
                            return i + 1;
                        }
                    }
                    sum += nchars;
                }
                return n;
            } else {
                // A cap of zero or less allows every segment.
                return segments.size();
            }
        }
    }

    private void showSynthDialog() {
        synthDialog = new SynthProgressDialog(activity, "");
        // Cancelling the progress dialog asks for confirmation. Confirming cancels the task, and
        // declining shows the progress dialog again.
        synthDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                final ConfirmDialog confirmDialog = new ConfirmDialog(activity, "", "", false);
                confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onConfirmed() {
                        cancelSynth();
                        if (null != synthDialog) {
                            synthDialog = null;
                        }
                    }

                    @Override
                    public void onCancelled() {
                        if (null != synthDialog) {
                            synthDialog.show();
                        }
                    }
                });
                confirmDialog.show();
            }
        });
        synthDialog.show();
        // Paths are cleared before the task starts, so canReuseAudio returns false until
        // onFinished stores new paths.
        clearSynthPaths();
        synthTask = new SynthTask(activity, synthInfo, bgMusic, this);
        synthTask.startSynthesis(offlineSpeaker);
    }

    private void cancelSynth() {
        if (null != synthTask) {
            synthTask.cancel();
            synthTask = null;
        }
    }

    private boolean canReuseAudio() {
        // Reuse needs an existing TTS PCM file. With music, both music files must exist too;
        // without music, only the TTS file is checked.
        return null != synthInfo && FileUtil.exists(synthInfo.mTTSPcmPath) && ((null != bgMusic && FileUtil.exists(synthInfo.mBgMMp3Path) &&
                FileUtil.exists(synthInfo.mBgMPcmPath)) || null == bgMusic);
    }

    private void clearSynthPaths() {
        if (synthInfo != null) {
            synthInfo.mTTSMp3Path = null;
            synthInfo.mTTSPcmPath = null;
            synthInfo.mBgMMp3Path = null;
            synthInfo.mBgMPcmPath = null;
        }
    }

    @Override
    public void onFinished(final String ttsMp3Path, final String ttsPcmPath, final String bgMp3Path, final String bgPcmPath) {
        // SynthTask calls back off the UI thread, so dialog and page changes are posted to it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissSynthDialog();
                synthInfo.mTTSMp3Path = ttsMp3Path;
                synthInfo.mTTSPcmPath = ttsPcmPath;
                synthInfo.mBgMMp3Path = bgMp3Path;
                synthInfo.mBgMPcmPath = bgPcmPath;
                // For ring scenes, the duration is derived from the PCM file size. Anything over
                // getMaxTime() seconds, such as 41000 ms against 40, shows the limit dialog and
                // deletes the PCM file instead of opening the result page.
                if (scene != null && scene.getIsRing() == 1) {
                    // 铃声场景下合成时长超过上限时提示并删除合成文件
                    long duration = AudioDurationCalculator.calcDurationMs(new File(ttsPcmPath).length());
                    if (duration > scene.getMaxTime() * 1000) {
                        showRingLimitDialog(duration, scene);
                        FileUtil.delete(ttsPcmPath);
                    } else {
                        openResultPage(true);
                    }
                } else {
                    openResultPage(true);
                }
            }
        });
    }

    private void openResultPage(boolean needBanner) {

        // Stops the preview before leaving for the advanced-setup page.
        stopPlayback();
        if (null != synthInfo) {
            synthInfo.defaultWorkName = buildDefaultName();
        }
        // Text edited since lastText invalidates the advanced settings before they are passed on.
        if (!lastText.equals(view.getLabelName())) {
            advancedParams = null;
            if (null != draft) {
                draft.advanced_params = "";
            }
        }

        // Dereferences speaker, so a speaker must be set. The price entry is null when none was
        // cached for this speaker.
        Intent synthIntent = AdvancedSetupPresenter.buildIntent(activity, sampleTag, bgMusic, categoryTag, synthInfo, speaker, priceMap.get(speaker.speaker_no), advancedParams, scene, draft);
        view.startActivityForResultWithFlags(synthIntent, 15, R.anim.push_left_in, R.anim.push_right_out);
    }

    @Override
    public void onError(final int code) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Code 1 shows the background-music error, code 3 the network message, and any
                // other code the generic synthesis error.
                if (code == 1) {
                    view.setImageUrl(activity.getString(R.string.bgmusic_error));
                } else if (code == 3) {
                    view.setImageUrl(activity.getString(R.string.network_exception_retry_later));
                } else {
                    view.setImageUrl(activity.getString(R.string.works_synth_error));
                }
                dismissSynthDialog();
            }
        });
    }

    private void dismissSynthDialog() {
        if (synthDialog != null) {
            synthDialog.dismiss();
            synthDialog = null;
        }
    }

    @Override
    public void onProgress(final int progress) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Progress that arrives after the dialog was dismissed or cancelled is dropped.
                if (synthDialog != null) {
                    synthDialog.updateProgress(progress);
                }
            }
        });
    }

    private void queryVipStatus(Speaker spk) {
        // Only VIP speakers trigger the check. The loading dialog uses result code 1, and
        // VipQueryCallback continues the check.
        if (SpeakerHelper.isVip(spk)) {
            view.showLoadingDialog(-1, false, 1);
            cancelVipQuery();
            // A new VIP query replaces the field after cancelling the previous one.
            vipQuery = requestFactory.createWorksRequest(new VipQueryCallback(spk));
        }
    }

    private void cancelVipQuery() {
        if (vipQuery != null) {
            vipQuery.cancelRequest();
        }
    }

    private void queryFreeWorks(Speaker spk) {
        cancelFreeWorksQuery();
        // Started by VipQueryCallback when the speaker is VIP but the user is not;
        // FreeWorksCallback handles the response.
        freeWorksQuery = requestFactory.createUserRequest(new FreeWorksCallback(spk));
    }

    private void cancelFreeWorksQuery() {
        if (freeWorksQuery != null) {
            freeWorksQuery.cancelRequest();
        }
    }

    private void showNetworkTip() {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity, "", "\u5f53\u524d\u4e3b\u64ad\u9700\u8981\u5728\u7f51\u7edc\u901a\u7545\u72b6\u6001\u4e0b\u4f7f\u7528", "", "", false);
        confirmDialog.showSingleButton();
        confirmDialog.show();
    }

    public void showRingLimitDialog(long totaltimes, Scene scene) {
        RingLimitDialog dialog = new RingLimitDialog(activity, totaltimes, scene.getMaxTime(), emptyClickListener);
        dialog.show();
    }

    private ExitConfirmDialog.ExitListener userLoginListener = new ExitConfirmDialog.ExitListener() {
        @Override
        public void onSaveChoice(boolean confirmed) {
            // Saving happens only if the user is still logged in; otherwise the page exits without
            // saving.
            if (confirmed && UserManager.getInstance().isLoggedIn()) {
                saveAndExit(true);
            } else {
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
            SunflowerHelper.logEvent(activity, "");
        }

        @Override
        public void onDiscardChoice(boolean alert) {
            // An incoming draft discarded with the alert flag, a missing draft or an empty
            // drafts_id only removes the local row and exits. Otherwise the server copy is
            // deleted, and draftCallback finishes the page.
            if ((hasDraft() && alert) || null == draft || draft.drafts_id.isEmpty()) {
                if (null != draft) {
                    executor.execute(deleteDraftRunnable);
                }
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else {
                deleteDraft(draft.drafts_id);
            }
        }
    };

    private View.OnClickListener helpClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Logs the click before opening SpeakerHelper's page.
            HashMap<String, String> params = new HashMap<>();
            params.put("", "1");
            SunflowerHelper.logEvent(activity, "", params);
            SpeakerHelper.open(view.getContext());
        }
    };

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
        }
    };

    private RequestListener sceneCallback = new RequestListener() {

        @Override
        public void onResponse(Response response, int status) {
            // Each RequestListener field only forwards to its handler method below.
            onSceneResult(response, status);
        }
    };

    private RequestListener serverConfigCallback = new RequestListener() {

        @Override
        public void onResponse(Response response, int status) {
            onServerConfigResult(response, status);
        }
    };

    private RequestListener priceCallback = new RequestListener() {

        @Override
        public void onResponse(Response response, int status) {
            onPriceResult(response, status);
        }
    };

    private RequestListener speakerCallback = new RequestListener() {

        @Override
        public void onResponse(final Response response, final int status) {
            onSpeakerResult((SpeakerQryResult) response, status);
        }
    };

    private RequestListener draftCallback = new RequestListener() {

        @Override
        public void onResponse(Response response, int status) {
            // Finishes the page whatever the status. The local draft row is removed only when the
            // server delete succeeded.
            view.finishPage();

            if (status == 1) {
                view.setImageUrl(activity.getString(R.string.network_exception_retry_later));
            } else if (status == 2) {
                view.setImageUrl(activity.getString(R.string.network_timeout));
            } else {
                BaseResponse baseResponse = (BaseResponse) response;
                if (baseResponse.requestSuccess()) {
                    executor.execute(deleteDraftRunnable);
                }
            }
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }

    };

    private RequestListener segmentCallback = new RequestListener() {
        @Override
        public void onResponse(Response response, int status) {
            cancelAudit();
            // On network failure or timeout, segmentation falls back to local parsing of
            // pendingSynthInfo.
            if (status == 1 || status == 2) {
                splitAndPlay();
            } else {
                final TextSegmentResult segmentResult = (TextSegmentResult) response;
                if (segmentResult.size() != 0) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Server segments are parsed on a plain thread. Code 20 is the
                            // onHandleMessage case that then plays pendingSynthInfo.
                            segments = LyricParser.parseLyricLines(segmentResult.segments);
                            view.setTimeRange(20, 0L);
                        }
                    }).start();
                } else {
                    // An empty server result also falls back to local parsing.
                    splitAndPlay();
                }
            }
        }
    };

    /**
     * 根据场景ID查询场景
     */
    private void querySceneById(int sceneId) {

        // Each query method cancels the previous request of its kind first, so at most one request
        // of each kind is held in its field.
        cancelSceneQuery();
        sceneQuery = requestFactory.createPageRequest(sceneCallback, sceneId);
    }

    private void cancelSceneQuery() {

        if (sceneQuery != null) {
            sceneQuery.cancelRequest();
            sceneQuery = null;
        }
    }

    /**
     * 获取服务器配置文件
     */
    private void queryServerConfig(String anchorId) {
        cancelServerConfig();
        // startSynthesis passes null as the anchor id. The loading state shown here is hidden by
        // onServerConfigResult on failure.
        serverConfigQuery = requestFactory.createTagRequest(serverConfigCallback, anchorId);
        showLoading();
    }

    private void cancelServerConfig() {
        if (serverConfigQuery != null) {
            serverConfigQuery.cancelRequest();
            serverConfigQuery = null;
        }
    }

    private void queryPrice() {
        cancelPriceQuery();
        // Dereferences speaker, so refreshPrice only calls this after checking that speaker is
        // set.
        priceQuery = requestFactory.createListRequest(priceCallback, speaker.speaker_no);
    }

    private void cancelPriceQuery() {
        if (priceQuery != null) {
            priceQuery.cancelRequest();
            priceQuery = null;
        }
    }

    private void querySpeaker(boolean speakerQuery) {
        // The mode flag is stored even when no request is sent, which happens when speaker is
        // null.
        this.speakerQuery = speakerQuery;
        if (null != speaker) {
            cancelSpeakerQuery();
            speakerQueryRequest = requestFactory.createSearchRequest(speakerCallback, speaker.speaker_no);
        }
    }

    private void cancelSpeakerQuery() {

        if (null != speakerQueryRequest) {
            speakerQueryRequest.cancelRequest();
            speakerQueryRequest = null;
        }
    }

    private void queryTextSegment(String text) {
        cancelAudit();
        auditQuery = requestFactory.createDetailRequest(segmentCallback, text);
    }

    private void cancelAudit() {
        if (null != auditQuery) {
            auditQuery.cancelRequest();
            auditQuery = null;
        }
    }

    /**
     * 保存草稿
     */
    private void saveDraft(boolean exit, String drafts_id, String work_name, String worksText, int speakerNo, int bgmNo, int sceneNo) {
        // Guests never send a save request.
        if (UserManager.getInstance().isLoggedIn()) {
            cancelSave();
            saveCallback = new SaveDraftCallback(exit);

            // The callback carries the exit flag, so the response knows whether to leave the page
            // or go on to the audit.
            saveRequest = requestFactory.createAudioRequest(saveCallback, drafts_id, work_name, worksText, speakerNo, bgmNo, sceneNo);
        }
    }

    private void cancelSave() {
        if (saveRequest != null) {
            saveRequest.cancelRequest();
            saveRequest = null;
        }
    }

    /**
     * 删除草稿
     */
    private void deleteDraft(String drafts_id) {
        cancelDelete();
        // The single id is wrapped in a mutable list for the batch delete. The loading dialog uses
        // result code 0.
        deleteRequest = requestFactory.createBatchRequest(draftCallback, new ArrayList<String>(Arrays.asList(drafts_id)));
        view.showLoadingDialog(-1, false, 0);
    }

    private void cancelDelete() {
        if (deleteRequest != null) {
            deleteRequest.cancelRequest();
            deleteRequest = null;
        }
    }

    /**
     * @param exit 是否退出界面
     */
    private void finishAfterSave(boolean exit) {
        // On exit, the current text, speaker, music and rate are also cached locally before
        // finishing. Without exit, the save was part of a submit, and the audit starts.
        if (exit) {
            SynthInfo synthInfo = new SynthInfo();
            synthInfo.speaking_text = view.getLabelName();
            DraftRequest draftRequest = new DraftRequest(speaker, bgMusic, synthInfo, speechRate);
            CacheManager.saveCreateDraft(draftRequest);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            startAudit();
        }
    }

    private void onSceneResult(Response response, int status) {
        cancelSceneQuery();

        if (status == 1) {
            ToastUtil.showToastShort(activity, "");
        } else if (status == 2) {
            ToastUtil.showToastShort(activity, "\u573a\u666f\u4fe1\u606f\u8bf7\u6c42\u8d85\u65f6");
        } else {
            SceneQry2Result t = (SceneQry2Result) response;
            if (t.requestSuccess()) {
                // A scene loaded late also gets its ring hint applied, if it is a ring scene.
                scene = t.scene;
                applyRingHint();
            } else {
                ToastUtil.showToastShort(activity, t.getMessage());
            }
        }
    }

    private void onServerConfigResult(Response response, int status) {
        cancelServerConfig();
        if (status == 1) {
            hideLoading();
            ToastUtil.showToastShort(activity, activity.getResources().getString(R.string.network_exception_retry_later));
        } else if (status == 2) {
            hideLoading();
            ToastUtil.showToastShort(activity, activity.getResources().getString(R.string.network_timeout));
        } else {
            App_cfg_synth_serverResult t = (App_cfg_synth_serverResult) response;
            if (t.requestSuccess()) {
                CacheManager.saveAppSynthServer(t);
                serverConfig = t;
                // Because && binds tighter than ||, this reads as (online and not local) or a
                // non-blank speaker code. Either case continues to server segmentation; otherwise
                // the speaker code is fetched first.
                if (!offlineSpeaker && !isLocalEngine(pendingSynthInfo) || !StringUtil.isBlank(pendingSynthInfo.speaker_mscname)) {
                    playFromText();
                } else {
                    querySpeaker(false);
                }
            } else {
                hideLoading();
                ToastUtil.showToastShort(activity, t.getMessage());
            }
        }
    }

    private void onPriceResult(Response response, int status) {
        cancelPriceQuery();
        if (status == 0) {
            Speaker_price_listResult priceResult = (Speaker_price_listResult) response;
            // Failed or empty price responses are ignored silently.
            if (!priceResult.requestSuccess() || priceResult.size() <= 0)
                return;
            SpeakerPrice speakerPrice = priceResult.speakerPrices.get(0);
            // The response is applied only if its first entry belongs to the current speaker, so a
            // reply for a speaker the user has already switched away from is dropped.
            if (speakerPrice != null && speakerPrice.speaker_id != null
                    && speakerPrice.speaker_id.equals(speaker.speaker_no)) {
                priceMap.put(speaker.speaker_no, priceResult);
                applyPriceLabel(priceResult);
            }
        }
    }

    private void onSpeakerResult(SpeakerQryResult t, int status) {
        cancelSpeakerQuery();
        // A silent refresh ignores all failures. The synthesis flow below reports them and hides
        // the loading state.
        if (speakerQuery) {
            if (status == 0) {
                if (t.requestSuccess()) {
                    if (t.speaker != null) {
                        speaker = t.speaker;
                        offlineSpeaker = speaker.isOfflineSpeaker();
                        refreshSpeaker();
                    }
                }
            }
        } else {
            if (status == 1) {
                hideLoading();
                ToastUtil.showToastShort(activity, activity.getResources().getString(R.string.network_exception_retry_later));
            } else if (status == 2) {
                hideLoading();
                ToastUtil.showToastShort(activity, activity.getResources().getString(R.string.network_timeout));
            } else {
                // The synthesis flow needs a non-blank speaker_code for on-device TTS before it
                // restarts startSynthesis.
                if (t.requestSuccess() && t.speaker != null && StringUtil.isNotBlank(t.speaker.speaker_code)) {
                    speaker = t.speaker;
                    refreshSpeaker();
                    startSynthesis();
                } else {
                    hideLoading();
                    ToastUtil.showToastShort(activity, t.getMessage());
                }
            }
        }
    }

    /**
     * 填充草稿数据
     */
    private void fillDraft() {
        if (null == draft) {
            draft = new UserDrafts();
        }
        draft.works_text = view.getLabelName();
        draft.rate = speechRate;
        draft.speaker_no = speaker == null ? "" : speaker.speaker_no;
        draft.speaker_name = speaker == null ? "" : speaker.speaker_name;
        draft.speaker_url = speaker == null ? "" : speaker.img_url;
        draft.bgmusic_no = bgMusic == null || bgMusic.mType == 1 ? "" : bgMusic.getMusicId();
        draft.bgmusic_url = bgMusic == null ? "" : bgMusic.audio_url;
        draft.bgmusic_name = bgMusic == null ? "" : bgMusic.music_name;
        draft.bgmusic_local_location = bgMusic == null ? "" : bgMusic.getFilePath();
        draft.default_volume = speaker == null ? "20" : speaker.default_volume;
        draft.default_pitch = speaker == null ? 50 : speaker.default_pitch;
        if (scene != null) {
            draft.scene_no = scene.getSceneNo();
            draft.scene_name = scene.getSceneName();
            draft.scene_url = scene.getIcon();
        }
        // fastjson serialises the current advanced settings, including when they are null.
        draft.advanced_params = JSON.toJSONString(advancedParams);
    }

    /**
     * 保存草稿到本地数据库
     */
    private void autoSaveDraft() {
        if (UserManager.getInstance().isLoggedIn()) {
            fillDraft();
            //当前文本有无变化
            if (!lastText.equals(draft.works_text)) {
                draft.advanced_params = "";
            }
            if (draftDb.exists(draft.id)) {
                draftDb.update(draft);
            } else {
                long t = draftDb.insert(draft);
                if (t != -1) {
                    draft.id = t;
                }
            }
        }
    }

    /**
     * 删除本地草稿
     */
    private void deleteDraftLocal() {
        if (UserManager.getInstance().isLoggedIn()) {
            fillDraft();
            // Refills the draft first, then deletes the local row by the draft's id.
            draftDb.delete(draft.id);
        }
    }

    /**
     * 退出时保存草稿
     *
     * @param exitAfterSave 是否保存后退出界面
     */
    private void saveAndExit(boolean exitAfterSave) {
        fillDraft();
        // Speaker and music numbers are sent as ints, with -1 when empty. A non-numeric value
        // throws NumberFormatException.
        saveDraft(exitAfterSave, draft.drafts_id, draft.work_name, draft.works_text, draft.speaker_no == null || draft.speaker_no.isEmpty() ?
                -1 : Integer.parseInt(draft.speaker_no), draft.bgmusic_no == null || draft.bgmusic_no.isEmpty() ?
                -1 : Integer.parseInt(draft.bgmusic_no), draft.scene_no);
    }

    /**
     * 保存更新草稿
     */
    private class SaveDraftCallback implements RequestListener {
        /**
         * Tells the response whether the page should close after saving.
         */
        boolean exitAfterSave = false;

        public SaveDraftCallback(boolean exitAfterSave) {
            this.exitAfterSave = exitAfterSave;
        }

        @Override
        public void onResponse(Response response, int status) {
            cancelSave();

            // Status 1 is always treated as a failed save. Status 2 is treated that way only when
            // exiting, and then finishAfterSave runs anyway.
            if (status == 1 || (status == 2 && exitAfterSave)) {
                view.setImageUrl("\u7f51\u7edc\u4e2d\u65ad,\u4fdd\u5b58\u5931\u8d25");
                finishAfterSave(exitAfterSave);
            } else {
                User_drafts_saveResult draftsResult = (User_drafts_saveResult) response;
                if (draftsResult.requestSuccess()) {
                    if (exitAfterSave) {
                        // The preference flag makes the first-exit explanation appear only once.
                        // Finishing waits until that dialog is dismissed.
                        if (PrefsUtil.getPrefs(activity, "common_sp_name").getBoolean("key_first_exit_create_audio", true)) {

                            final ConfirmDialog confirmDialog = new ConfirmDialog(activity, activity.getString(R.string.exit_create_audio_tips), activity.getString(R.string.exit_create_audio_desc), "", "", false);
                            confirmDialog.showSingleButton();
                            confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finishAfterSave(exitAfterSave);
                                }
                            });
                            confirmDialog.show();
                            PrefsUtil.getPrefs(activity, "common_sp_name").edit().putBoolean("key_first_exit_create_audio", false).apply();
                        } else {
                            view.setImageUrl("");
                            finishAfterSave(exitAfterSave);
                        }
                    }
                    // The server id is stored and the local row rewritten, so the local copy
                    // carries the id from now on.
                    draft.drafts_id = draftsResult.drafts_id;
                    executor.execute(savePreviewRunnable);
                } else {
                    // A failed save still finishes or continues to the audit; the failure message
                    // appears only when exiting.
                    if (exitAfterSave) {
                        view.setImageUrl("\u7f51\u7edc\u4e2d\u65ad,\u4fdd\u5b58\u5931\u8d25");
                    }
                    finishAfterSave(exitAfterSave);
                }
            }
        }
    }

    private class FreeWorksCallback extends SpeakerRequestCallback {
        FreeWorksCallback(Speaker spk) {
            super(spk);
        }

        @Override
        public void onResponse(Response response, int status) {
            view.finishPage();
            FreeWorksQueryResult freeWorks = (FreeWorksQueryResult) response;
            // Shows the network dialog when the request failed, the response was unsuccessful, or
            // the speaker turned out not to be VIP.
            if (status != 0 || !freeWorks.requestSuccess() || !SpeakerHelper.isVip(getSpeaker())) {
                showNetworkTip();
            }
        }
    }

    private class VipQueryCallback extends SpeakerRequestCallback {

        VipQueryCallback(Speaker speaker) {
            super(speaker);
        }

        @Override
        public void onResponse(Response response, int status) {
            UserVipInfoRequestResult result = (UserVipInfoRequestResult) response;
            if (status == 0) {
                // A non-VIP user with a VIP speaker goes on to the free-works check; otherwise the
                // page is finished.
                if (!SpeakerHelper.isVip(result) && SpeakerHelper.isVip(getSpeaker())) {
                    queryFreeWorks(getSpeaker());
                } else {
                    view.finishPage();
                }
            } else {
                view.finishPage();
                showNetworkTip();
            }
        }
    }

    /**
     * Static with a SoftReference, so the registration does not keep a strong reference to the
     * presenter. Broadcasts arriving after the presenter is collected are ignored.
     */
    private static class PlaybackReceiver extends BroadcastReceiver {
        private SoftReference<CreateWorkPresenter> presenterRef;

        public PlaybackReceiver(CreateWorkPresenter activity) {
            this.presenterRef = new SoftReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            CreateWorkPresenter base = presenterRef.get();
            if (base != null) {
                String action = intent.getAction();
                PlayerService binder = PlayerHelper.getService();
                if (action != null && binder != null) {
                    MediaSource source = binder.getCurrentSource();
                    // A completion whose current source is our source is handled before the checks
                    // below.
                    if (source == base.currentPlayer && "com.iflytek.somusicbeta.playbackcomplete".equals(action)) {
                        base.onPlaybackStopped();
                        base.onTrackComplete();
                    } else if (base.currentPlayer != null && source != null && source == base.currentPlayer) {
                        if ("com.iflytek.somusicbeta.playstatechanged".equals(action)) {
                            PlaybackState state = PlaybackState.valueOf(intent.getStringExtra("playstate"));
                            if (state == null) {
                                base.onPlaybackStopped();
                            } else {
                                // PAUSED, OPENING and PLAYING update the watermark state, the
                                // keyboard and the refresh state; other states do nothing.
                                switch (state) {
                                    case PAUSED:
                                        base.updateWatermark();
                                        break;
                                    case OPENING:
                                        base.onPlaybackOpening();
                                        break;
                                    case PLAYING:
                                        base.showWatermark();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else if ("com.iflytek.somusicbeta.buffering".equals(action)) {
                            // Buffering adds to the slow-network count and shows the loading
                            // state.
                            base.showSlowNetworkHint();
                            base.showLoading();
                        } else if ("com.iflytek.somusicbeta.playbackcomplete".equals(action)) {
                            base.onPlaybackStopped();
                            base.onTrackComplete();
                        } else if ("com.iflytek.somusicbeta.forcemusiccomplete".equals(action)) {
                            base.onForceMusicComplete();
                        } else if ("com.iflytek.somusicbeta.playbackerror".equals(action)) {
                            base.onPlaybackError();
                        } else if ("com.iflytek.somusicbeta.volchenged".equals(action)) {
                            intent.getIntExtra("volumevalue", 0);
                        } else if (!"com.iflytek.somusicbeta.playbackprepare".equals(action)
                                && !"com.iflytek.woting.phone".equals(action)) {
                            if ("com.iflytek.somusicbeta.streamdata_end".equals(action)) {
                                // Deletes the file at tempPath and renames renamedPath onto that
                                // name, then clears both paths so this happens once.
                                if (null != base.tempPath && null != base.renamedPath) {
                                    File file = new File(base.tempPath);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    File rename = new File(base.renamedPath);
                                    if (rename.exists()) {
                                        rename.renameTo(file);
                                    }
                                    base.tempPath = null;
                                    base.renamedPath = null;
                                }
                            } else if ("com.iflytek.somusicbeta.streamdata_playingindex".equals(action)) {
                                // The playing index from the broadcast is passed to the view with
                                // code 13 and 500L.
                                long playingIndex = intent.getIntExtra("playing_index", 0);
                                base.view.selectLabel(13);
                                base.view.showEditorAt(13, (int) playingIndex, 500L);
                            }
                        }
                    } else {
                        base.onPlaybackStopped();
                    }
                }
            }
        }
    }

}
