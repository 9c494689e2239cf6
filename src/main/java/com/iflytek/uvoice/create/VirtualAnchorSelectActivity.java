/*
 * Shows a bottom-anchored, screen-wide window for choosing a speaker and previews the chosen voice
 * by synthesizing the text carried in the launching intent. Picking a speaker first makes sure a
 * synth server configuration exists, taken from the field, the cache or a ServerConfigRequest.
 * When the voice code is unknown, it also fetches the speaker with a SpeakerQryRequest; both
 * responses arrive through onResponse and resume the same routing. The text is split into
 * TtsSegment lists on a worker thread, and message 20 brings control back to the handler.
 * playSynthesis then copies the speaker into SynthInfo, builds a network or local TTS source
 * capped in length, and hands it to the shared PlayerService.
 */
package com.iflytek.uvoice.create;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.iflytek.addubbing.R;
import com.iflytek.cloud.util.ResourceUtil;
import com.iflytek.common.system.AppPathManager;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.StringUtil;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.commonactivity.BaseActivity;
import com.iflytek.commonbizhelper.LyricsParser;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.Tag;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.musicplayer.IflyTtsSource;
import com.iflytek.musicplayer.MediaPlayerWrapper.PlaybackState;
import com.iflytek.musicplayer.MediaSource;
import com.iflytek.musicplayer.NetTtsSource;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.TtsSegment;
import com.iflytek.musicplayer.TtsSource;
import com.iflytek.common.util.ScreenUtil;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.LyricParser;
import com.iflytek.uvoice.helper.PlayerHelper;
import com.iflytek.uvoice.helper.SynthPlayer;
import com.iflytek.uvoice.http.request.SpeakerQryRequest;
import com.iflytek.uvoice.http.request.config.ServerConfigRequest;
import com.iflytek.uvoice.http.result.SpeakerQryResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;

import java.util.ArrayList;

public class VirtualAnchorSelectActivity extends BaseActivity implements RequestListener {
    private BgMusic bgMusic;
    private ServerConfigRequest configRequest;
    /**
     * Segments parsed from the speaking text on a worker thread; findSplitIndex may shorten the
     * last kept segment's text in place.
     */
    private ArrayList<TtsSegment> segments;
    /**
     * Last source handed to the player; it is compared with the service's current source to tell
     * whether this screen's preview is the one loaded.
     */
    private TtsSource currentPlayer;
    private SpeakerQryRequest speakerRequest;
    private Speaker selectedSpeaker;
    private SynthInfo synthInfo;
    /**
     * Character limit from the app base config, or 20000 when that config is absent; zero or less
     * means no limit.
     */
    private int maxSegmentLength;
    /**
     * Number of segments to synthesize, as returned by findSplitIndex and passed to the source as
     * its total count.
     */
    private int segmentEnd;
    /**
     * True when the base config does not support UVoice; it forces the local source and the
     * offline speaking rate.
     */
    private boolean offlineMode;
    private App_cfg_synth_serverResult serverConfig;
    /**
     * Set by findSplitIndex when text past the limit is dropped or when it stops before the last
     * segment.
     */
    private boolean truncated;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_virtual_anhor_select);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        // Bottom gravity, full screen width and a 0.5 dim make the activity sit as a panel over
        // the previous screen.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ScreenUtil.getScreenWidth(this);
        attributes.dimAmount = 0.5f;
        window.setAttributes(attributes);
        // splitSegments sends message 20 when parsing ends, so playSynthesis runs on the main
        // thread with the fresh segments.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 20:
                        playSynthesis(synthInfo);
                        break;
                }
            }
        };
        setTitle("更换主播");
        // The page delegate receives the text, tag and scene from the intent extras.
        setPageDelegate(new VirtualAnchorSelectViewEntity(this, getIntent().getStringExtra("content"), (Tag) getIntent().getSerializableExtra("tag"), (Scene) getIntent().getSerializableExtra(Scene.KEY)));
    }

    /**
     * Stops the preview only if it is this screen's source and it is opening, preparing or
     * playing, then clears the selection so the next pick starts a new preview.
     */
    public void resetSelection(){
        if (isSynthPlaying()) stopCurrentPlayback();
        selectedSpeaker = null;
    }

    /**
     * Picking the already selected speaker while the player is opening, preparing, playing or
     * paused stops it, so a second tap acts as a stop. Otherwise the background music and
     * SynthInfo are re-read from the intent extras on each pick.
     */
    public void selectSpeaker(Speaker speaker){
        PlayerService service = PlayerHelper.getService();
        if (selectedSpeaker == speaker && isPlayerActive()) {
            service.stop();
        } else {
            selectedSpeaker = speaker;
            bgMusic = ((BgMusic) getIntent().getSerializableExtra("bgmusic"));
            synthInfo = (SynthInfo) getIntent().getSerializableExtra("synthinfo");
            offlineMode = !CacheManager.getAppBaseConfig().supportUVoice();
            // The server config comes from the field, else from the cache. If both are empty, a
            // config request is sent and this pick waits for handleConfigResult to continue the
            // routing.
            if(serverConfig == null || serverConfig.size() <= 0){
                serverConfig = CacheManager.getAppSynthServer();
            }
            if(serverConfig == null || serverConfig.size() <= 0){
                requestServerConfig(null);
                return;
            }
            // Segments can be parsed at once for the online engine, or when a voice code is
            // already known; otherwise the speaker detail is fetched to obtain its speaker_code.
            if((!offlineMode && !isLocalEngine(synthInfo)) || !StringUtil.isBlank(synthInfo.speaker_mscname)){
                splitSegments();
            }else{
                requestSpeakerDetail();
            }
        }
    }

    /**
     * Any pending request is cancelled and dropped before a new one starts, so only the newest
     * request's response matches configRequest in onResponse.
     */
    private void requestServerConfig(String speakerId) {
        if(configRequest != null){
            configRequest.cancelRequest();
            configRequest = null;
        }
        configRequest = new ServerConfigRequest(this, speakerId);
        configRequest.start(this);
    }


    /**
     * Does nothing without a selection; like requestServerConfig, it cancels a pending query so
     * that only one is in flight.
     */
    private void requestSpeakerDetail() {
        if (selectedSpeaker == null) return;
        if (speakerRequest != null) {
            speakerRequest.cancelRequest();
            speakerRequest = null;
        }

        speakerRequest = new SpeakerQryRequest(this, selectedSpeaker.speaker_no);
        speakerRequest.start(this);
    }

    private void splitSegments(){
        new Thread(new Runnable() {//操作较多，避免阻塞界面，放在子线程执行，完成后发消息回主线程处理
            @Override
            public void run() {
                // Writes the shared segments field from this worker thread; the handler reads it
                // only after message 20 arrives.
                segments = LyricParser.parseLyric(synthInfo.speaking_text);
                if(handler != null)
                    handler.sendEmptyMessage(20);
            }
        }).start();
    }

    @Override
    public void onResponse(Response response, int error) {
        // Responses are routed by request identity, so a response whose request was cancelled and
        // replaced matches neither field and is ignored.
        if (response.getHttpRequest() == configRequest) {
            handleConfigResult(response, error);
        } else if (response.getHttpRequest() == speakerRequest) {
            handleSpeakerResult((SpeakerQryResult) response, error);
        }
    }

    /**
     * The request field is cleared first so the next request starts fresh. Error 1 and error 2
     * show the network-exception and timeout toasts. Any other code treats the response as an
     * App_cfg_synth_serverResult; on success it is cached for later picks and the routing paused
     * in selectSpeaker resumes.
     */
    private void handleConfigResult(Response response, int error){
        if(configRequest != null){
            configRequest.cancelRequest();
            configRequest = null;
        }
        if (error == 1) {
            ToastUtil.showToastShort(this, getResources().getString(R.string.network_exception_retry_later));
        } else if (error == 2) {
            ToastUtil.showToastShort(this, getResources().getString(R.string.network_timeout));
        }else {
            App_cfg_synth_serverResult result = (App_cfg_synth_serverResult) response;
            if (result.requestSuccess()) {
                CacheManager.saveAppSynthServer(result);
                serverConfig = result;
                if((!offlineMode && !isLocalEngine(synthInfo)) || !StringUtil.isBlank(synthInfo.speaker_mscname)){
                    splitSegments();
                }else{
                    requestSpeakerDetail();
                }
            }else{
                ToastUtil.showToastShort(this, result.getMessage());
            }
        }
    }

    public boolean isLocalEngine(SynthInfo synthInfo) {
        return "local".equals(synthInfo.engineType);
    }

    /**
     * Uses the same cleanup and error toasts as handleConfigResult.
     */
    private void handleSpeakerResult(SpeakerQryResult result, int error) {
        if (speakerRequest != null) {
            speakerRequest.cancelRequest();
            speakerRequest = null;
        }
        if (error == 1) {
            ToastUtil.showToastShort(this, getResources().getString(R.string.network_exception_retry_later));
        } else if (error == 2) {
            ToastUtil.showToastShort(this, getResources().getString(R.string.network_timeout));
        } else {
            // The fuller speaker from the response replaces the selection, but only when it
            // carries a speaker_code, which becomes the voice code at once.
            if (result.requestSuccess() && result.speaker != null && StringUtil.isNotBlank(result.speaker.speaker_code)) {
                selectedSpeaker = result.speaker;
                synthInfo.speaker_mscname = result.speaker.speaker_code;
                // With speaker_mscname now non-blank, routeSynthesis always takes the
                // splitSegments branch.
                routeSynthesis();
            } else {
                ToastUtil.showToastShort(this, result.getMessage());
            }
        }
    }

    /**
     * Same server-config check and branch as selectSpeaker, without re-reading the intent extras.
     */
    private void routeSynthesis() {
        if(serverConfig == null || serverConfig.size() <= 0){
            serverConfig = CacheManager.getAppSynthServer();
        }
        if(serverConfig == null || serverConfig.size() <= 0){
            requestServerConfig(null);
            return;
        }
        if ((!offlineMode && !isLocalEngine(synthInfo)) || !StringUtil.isBlank(synthInfo.speaker_mscname)){
            splitSegments();
        } else {
            requestSpeakerDetail();
        }
    }

    private void playSynthesis(SynthInfo synthInfo){
        // The selected speaker's number, name, image, voice code and engine type are copied into
        // the shared synthInfo before any source is built.
        this.synthInfo.speaker_no = selectedSpeaker.speaker_no;
        this.synthInfo.speaker_name = selectedSpeaker.speaker_name;
        this.synthInfo.speaker_img_url = selectedSpeaker.img_url;
        this.synthInfo.speaker_mscname = selectedSpeaker.speaker_code;
        if(1 == selectedSpeaker.using_mode){//离线引擎
            this.synthInfo.engineType =  "local";
        }else{//在线引擎
            this.synthInfo.engineType =  "cloud";
        }
        this.synthInfo.ttsResPath = buildResourcePaths(selectedSpeaker.speaker_code);
        // The speaking rate is 50 in offline mode or for an offline speaker, and 0 otherwise.
        if(offlineMode || selectedSpeaker.isOfflineSpeaker()){
            this.synthInfo.speaking_rate =  String.valueOf(50);
        }else{
            this.synthInfo.speaking_rate =  String.valueOf(0);
        }

        // If this screen's preview is still opening, preparing or playing, it is released and the
        // call is retried after 100 ms so the player can leave that state before the new source
        // plays. The retry repeats for as long as the preview stays in one of those states.
        if(isSynthPlaying()){
            stopCurrentPlayback();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playSynthesis(synthInfo);
                }
            },100);
            return;
        }
        String serverUrl = resolveServerUrl(synthInfo.speaker_no);
        PlayerService service = PlayerHelper.getService();
        if(service != null) {
            TtsSource source;
            // Computed before the sources are built because it can also trim the last kept
            // segment's text in place.
            segmentEnd = findSplitIndex();
            // A local background track (mType 1) whose file is gone is dropped with a toast, and
            // its URL is cleared so neither source tries to load it.
            if(bgMusic != null && bgMusic.mType == 1 && !FileUtil.exists(bgMusic.getFilePath())){
                showToastText("本地背景乐已被删除");
                bgMusic = null;
                synthInfo.mBgMusicUrl = null;
            }
            // The network source gets per-segment synthesis through a SynthPlayer, while the local
            // source gets the full text, voice code, rate, engine type and resource paths. Both
            // start at findCurrentSegment and receive segmentEnd as their total count.
            if (!"local".equals(this.synthInfo.engineType) && !offlineMode) {
                source = new NetTtsSource(serverUrl, this, synthInfo.mBgMusicUrl, AppPathManager.getInstance().getBgMusicDir(),bgMusic != null ? bgMusic.getFileName() : null);
                ((NetTtsSource) source).setSegments(segments);
                SynthPlayer engine = new SynthPlayer(this);
                engine.setSynthInfo(synthInfo);
                engine.setTotalCount(segmentEnd);
                engine.setIndex(findCurrentSegment());
                ((NetTtsSource) source).setEngine(engine);
            } else {
                source = new IflyTtsSource(null, this, synthInfo.mBgMusicUrl, AppPathManager.getInstance().getBgMusicDir(),bgMusic != null ? bgMusic.getFileName() : null,
                        synthInfo.speaking_text, synthInfo.speaker_mscname, synthInfo.speaking_rate,
                        synthInfo.engineType, synthInfo.ttsResPath, synthInfo.speaking_volumn, synthInfo.default_pitch);
                ((IflyTtsSource) source).setSegments(segments);
                ((IflyTtsSource) source).setStartIndex(findCurrentSegment());
                ((IflyTtsSource) source).setTotalCount(segmentEnd);
            }
            // The background track's header time, end time and volume apply only when a track is
            // set.
            if (bgMusic != null) {
                source.setPlaybackParams(bgMusic.getBgMHeaderTime(), bgMusic.getBgMEndTime(), bgMusic.getBgMVolume());
            }

            PlaybackState state = service.getPlayState();
            MediaSource currentSource = service.getCurrentSource();
            // Picking again while this same source is loaded toggles it: an opening, preparing or
            // playing source is paused, a PAUSED one resumes, and no new playback starts.
            if (source.isSameSource(currentSource) && (currentPlayer != null && currentPlayer.isSameSource(currentSource))) {
                if (state == PlaybackState.OPENING || state == PlaybackState.PREPARE || state == PlaybackState.PLAYING) {
                    service.pause();
                    return;
                }
                if (state == PlaybackState.PAUSED) {
                    service.resume();
                    return;
                }
            }
            if(!"local".equals(synthInfo.engineType)){
                handler.sendEmptyMessageDelayed(15,200);
            }
            currentPlayer = source;
            // Watermarked speakers play with the watermark URL and volume taken from the base
            // config.
            if(selectedSpeaker.watermark){
                AppBaseConfigResult result = CacheManager.getAppBaseConfig();
                service.playWithWatermark(currentPlayer, result.wmurl, result.wmvolume);
            }else {
                service.play(currentPlayer);
            }
        }
    }

    /**
     * Returns the synth server registered for the speaker number in the config. With a blank
     * number, no config or no match, it falls back to the synth.url system property and then to
     * the default server string resource.
     */
    private String resolveServerUrl(String speakerNo) {
        String serverUrl = null;
        if(StringUtil.isNotBlank(speakerNo)){
            if(serverConfig == null || serverConfig.size() <= 0){
                serverConfig = CacheManager.getAppSynthServer();
            }
            if(serverConfig != null && serverConfig.size() > 0){
                serverUrl = serverConfig.getServer(speakerNo);
            }
        }
        return StringUtil.isBlank(serverUrl) ? System.getProperty("synth.url", getString(R.string.default_synth_serverurl)) : serverUrl;
    }

    /**
     * Walks the segments, adding each one's length with [pN] pause tags filtered out. For a limit
     * of 10 and two 6-character texts, the first brings the total to 6. The second would reach 12,
     * so it is cut from the end until 4 characters remain, and 2 is returned. With null segments
     * it returns 0; with a limit of zero or less it returns every segment.
     */
    private int findSplitIndex() {
        int end = 0;
        truncated = false;
        if (segments != null){
            AppBaseConfigResult result = CacheManager.getAppBaseConfig();
            if (result != null) {
                maxSegmentLength = result.temp_worsk_synth_max_len;
            } else {
                maxSegmentLength = 20000;
            }
            if (maxSegmentLength > 0) {
                end = segments.size();
                int current = 0;
                for (int i = 0; i < end; i++) {
                    TtsSegment segment = segments.get(i);
                    String spokenText = segment.text;
                        boolean truncatedSegment = false;
                        int length = LyricsParser.filterText(spokenText, "\\[p([0-9]+)\\]").length();
                        // Reaching the limit exactly returns i + 1 untrimmed, and counts as
                        // truncated only when segments remain after it.
                        if(current + length == maxSegmentLength){
                            if (i < end - 1) {
                                truncated = true;
                            }
                            return i + 1;
                        }
                        // Each pass trims one trailing pause tag or one character and re-measures;
                        // [p1000] and [p2000] have the same length, so one subtraction fits both.
                        while (current + length > maxSegmentLength) {
                            if(spokenText.endsWith("[p500]")){
                                spokenText = spokenText.substring(0,spokenText.length()-"[p500]".length());
                            }else if(spokenText.endsWith("[p1000]") || spokenText.endsWith("[p2000]")){
                                spokenText = spokenText.substring(0, spokenText.length() - "[p1000]".length());
                            }else{
                                spokenText = spokenText.substring(0, spokenText.length() - 1);
                            }
                            length = LyricsParser.filterText(spokenText, "\\[p([0-9]+)\\]").length();
                            truncatedSegment = true;
                        }
                        if(truncatedSegment){
                            segment.text = spokenText;
                            truncated = true;
                            return i + 1 ;
                        }
                    current += length;
                }
            } else {
                end = segments.size();
            }
        }
        return end;
    }



    /**
     * Returns the index of the first segment whose text is non-empty. It returns 0 for a
     * null or empty list, or when every segment is empty.
     */
    private int findCurrentSegment(){
        int segment = 0;
        if (segments != null && !segments.isEmpty()) {
            int segmentCount = segments.size();
            int originalLength = 0;
            int index;
            for (index = 0; index < segmentCount; index++){
                if (0 >= originalLength && 0 < originalLength + (segments.get(index).text.length())) {
                    return index;
                } else {
                    originalLength = originalLength + (segments.get(index).text.length());
                }
            }
            return 0 == originalLength ? 0 : segments.size() - 1;
        }
        return segment;
    }
    
    /**
     * True only when this screen's source is the player's current one and it is opening, preparing
     * or playing; PAUSED does not count.
     */
    private boolean isSynthPlaying(){
        boolean isSynthPlaying = false;
        PlayerService service = PlayerHelper.getService();
        if(service != null && currentPlayer != null && currentPlayer.isSameSource(service.getCurrentSource())){
            PlaybackState state = service.getPlayState();
            isSynthPlaying = state == PlaybackState.OPENING ||
                    state == PlaybackState.PLAYING ||
                    state == PlaybackState.PREPARE;
        }
        return isSynthPlaying;
    }

    /**
     * Unlike isSynthPlaying, this ignores which source is loaded and also counts PAUSED.
     */
    private boolean isPlayerActive() {
        PlaybackState state = PlayerHelper.getService().getPlayState();
        return state == PlaybackState.OPENING || state == PlaybackState.PLAYING || state == PlaybackState.PREPARE || state == PlaybackState.PAUSED;
    }

    /**
     * Releases the player only while it holds this screen's source in an opening, playing,
     * preparing or paused state, leaving other playback untouched.
     */
    private void stopCurrentPlayback() {
        PlayerService service = PlayerHelper.getService();
        if(service != null && currentPlayer != null && currentPlayer.isSameSource(service.getCurrentSource())){
            PlaybackState state = service.getPlayState();
            if (state == PlaybackState.OPENING || state == PlaybackState.PLAYING || state == PlaybackState.PREPARE || state == PlaybackState.PAUSED) {
                service.release();
            }
        }
    }

    /**
     * Joins two asset paths with a semicolon, the common resource first. For a speaker_code of abc
     * it gives the common.jet path, then ";", then the abc.jet path under tts_res/tts.
     */
    private String buildResourcePaths(String speakerCode) {
        return new StringBuffer()
                .append(ResourceUtil.generateResourcePath(this, ResourceUtil.RESOURCE_TYPE.assets, "tts_res/tts/common.jet"))
                .append(";")
                .append(ResourceUtil.generateResourcePath(this, ResourceUtil.RESOURCE_TYPE.assets, "tts_res/tts/" + speakerCode + ".jet"))
                .toString();
    }

    /**
     * Releases the shared player service when the screen closes, whatever source it holds.
     */
    @Override
    protected void onDestroy() {
        PlayerHelper.getService().release();
        super.onDestroy();
    }
}
