/*
 * Runs the app's background network and housekeeping jobs as a started Android service. Each
 * static helper packs a job into an Intent with an action string, onStartCommand dispatches on
 * that string, and most handlers start an HTTP request with this service as its listener.
 * onResponse finds the matching branch by comparing the response's request with the request fields
 * held here, then saves successful results through CacheManager or UserManager. A second path
 * polls works whose synthesis is still running, keeps the polling tasks in two lists that are used
 * to skip duplicate work ids, and reports outcomes through local broadcasts. cancelAllSynth stops
 * and empties both lists, on logout and in onDestroy.
 */
package com.iflytek.uvoice.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.common.system.AppPathManager;
import com.iflytek.common.system.AppVersionUtil;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonbizhelper.init.CommonBizInitializer;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.user.UserManager;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.uvoice.create.output.SynthPollTask;
import com.iflytek.uvoice.create.output.SynthPollingTask;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.SpeakerListLoader;
import com.iflytek.uvoice.helper.pay.PollingTask;
import com.iflytek.uvoice.http.request.LocationQryRequest;
import com.iflytek.uvoice.http.request.ProgQryRequest;
import com.iflytek.uvoice.http.request.config.AppBaseConfigRequest;
import com.iflytek.uvoice.http.request.config.ServerConfigRequest;
import com.iflytek.uvoice.http.recharge.RechargeOrderTotalCoinsRequest;
import com.iflytek.uvoice.http.request2.UserDetailQryRequest;
import com.iflytek.uvoice.http.request2.UserFavoritesListRequest;
import com.iflytek.uvoice.http.result.LocationQryResult;
import com.iflytek.uvoice.http.result.ProgQryResult;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.config.App_cfg_synth_serverResult;
import com.iflytek.uvoice.http.result.pay.Recharge_order_total_coinsResult;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;
import com.iflytek.uvoice.http.result.user.User_detail_qryResult;
import com.iflytek.uvoice.http.result.user.User_favorites_qry_listResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.http.result.user.VideoWorksListResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @className：UVoiceService
 * @desc 后台处理操作的Service
 */
public class UVoiceService extends Service implements RequestListener {
    /**
     * Extra key that carries the action. An intent without it, such as the one from init, matches
     * no branch in onStartCommand and does nothing.
     */
    public static final String KEY_REQACTION = "action";
    public static final String KEY_PROVINCE = "province";

    /**
     * Action values are compared with equals against the extra, so a null action falls through
     * every branch.
     */
    public static final String ACTION_REQUEST_ATSTART = "request_atstart";
    public static final String ACTION_REQUEST_RES_ATSTART = "request_res_atstart";
    public static final String ACTION_CLEARDATA = "cleardata";
    public static final String ACTION_REQUESTUSEREXTINFO = "requestuserextinfo";
    public static final String ACTION_REQUESTSYNTHSERVER = "requestsynthserver";
    public static final String ACTION_REFRESH_USERINFO = "refresh_userinfo";
    public static final String ACTION_QRY_VIDEO_SYNTH = "qry_video_synth";
    public static final String ACTION_QRY_AUDIO_SYNTH = "qry_audio_synth";
    public static final String ACTION_QRY_AUDIO_SYNTH_ANCHOR = "qry_audio_synth_anchor";
    public static final String ACTION_CANCEL_QRY_ALLWORK_SYNTH = "cancel_qry_allwork_synth";
    public static final String ACTION_DOWNLOAD_TTF = "download_ttf";
    public static final String ACTION_UPDATE_VIRTUALSPEAKERS = "update_virtaulspeakers";
    public static final String ACTION_QRY_FAVORITES = "qry_favorites";
    public static final String ACTION_UPLOAD_CHANNEL = "upload_channel";
    /**
     * Extra key read only in the ACTION_UPLOAD_CHANNEL branch.
     */
    public static final String KEY_CHANNEL = "channel";

    /**
     * Starts the service with no action. While it runs the app counts as alive, which is how a
     * tapped push notification decides between the target screen and the splash.
     */
    public static void init(Context context) {
        context.startService(new Intent(context, UVoiceService.class));
    }

    /** Syncs the logged-in user's detail and coins. */
    public static void startSync(Context context) {
        // The login check also covers the user detail request, because refreshUserInfo does not
        // check login itself.
        if (UserManager.getInstance().isLoggedIn()) {
            startRefreshUserInfo(context);
            startRequestUserExtInfo(context);
        }
    }

    /** Fetches the synthesis servers. */
    public static void startCheck(Context context) {
        // The null province is stored as an extra and handed unchanged to ServerConfigRequest.
        startRequestSynthServer(context, null);
    }

    /** Caches the logged-in user's first page of favourites. */
    public static void queryFavorites(Context context) {
        // Login is checked by the handler inside the service, not here, so this intent is sent
        // even when signed out.
        Intent intent = new Intent(context, UVoiceService.class);
        intent.putExtra(KEY_REQACTION, ACTION_QRY_FAVORITES);
        context.startService(intent);
    }

    /** Polls the user's audio and video works that are still being synthesized. */
    public static void querySynthInfo(Context context) {
        // Only the type 1 cached works list is polled on this path, because ACTION_QRY_AUDIO_SYNTH
        // leads to queryAudioSynth(true).
        startQryAudioSynth(context);
        startQryVideoSynth(context);
    }

    /**
     * Sends the base config request again with the channel, which travels in the base params. A
     * blank channel keeps the configured one.
     */
    public static void uploadChannelInfo(Context context, String channel) {
        Intent intent = new Intent(context, UVoiceService.class);
        intent.putExtra(KEY_REQACTION, ACTION_UPLOAD_CHANNEL);
        intent.putExtra(KEY_CHANNEL, channel);
        context.startService(intent);
    }

    /** After logout: the departed user's works are no longer polled. */
    public static void onUserLogout(Context context) {
        startCancelQryAllWorkSynth(context);
    }

    /** The speaker lists include the account's private speakers, so they are loaded again. */
    public static void onAccountChanged(Context context) {
        startUpdateVirtualSpeakers(context);
    }

    /** After login: coins, works in synthesis and the speakers the account may use. */
    public static void onUserLogin(Context context) {
        startRequestUserExtInfo(context);
        querySynthInfo(context);
        startUpdateVirtualSpeakers(context);
    }

    /**
     * The handler queries locations, runs the common initialization, and then sends the base
     * config request.
     */
    public static void startRequestAtStart(Context context) {
        Intent intent = new Intent(context, UVoiceService.class);
        intent.putExtra(KEY_REQACTION, ACTION_REQUEST_ATSTART);
        context.startService(intent);
    }

    /**
     * The handler only reloads the speaker lists.
     */
    public static void startRequestResAtStart(Context context) {
        Intent intent = new Intent(context, UVoiceService.class);
        intent.putExtra(KEY_REQACTION, ACTION_REQUEST_RES_ATSTART);
        context.startService(intent);
    }

    /**
     * The handler clears the cached background music category and deletes the works cache, crop
     * image and video temp directories.
     */
    public static void startClearData(Context context) {
        Intent intent = new Intent(context, UVoiceService.class);
        intent.putExtra(KEY_REQACTION, ACTION_CLEARDATA);
        context.startService(intent);
    }

    /**
     * Login is checked before the intent is built, so signed-out callers start nothing.
     */
    public static void startRequestUserExtInfo(Context context) {
        if (UserManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(context, UVoiceService.class);
            intent.putExtra(KEY_REQACTION, ACTION_REQUESTUSEREXTINFO);
            context.startService(intent);
        }
    }

    /**
     * A null province still becomes an extra, and getStringExtra returns null for it in the
     * handler.
     */
    public static void startRequestSynthServer(Context context, String province) {
        Intent intent = new Intent(context, UVoiceService.class);
        intent.putExtra(KEY_REQACTION, ACTION_REQUESTSYNTHSERVER);
        intent.putExtra(KEY_PROVINCE, province);
        context.startService(intent);
    }

    public static void startRefreshUserInfo(Context context) {
        Intent intent = new Intent(context, UVoiceService.class);
        intent.putExtra(KEY_REQACTION, ACTION_REFRESH_USERINFO);
        context.startService(intent);
    }

    public static void startQryVideoSynth(Context context) {
        Intent intent = new Intent(context, UVoiceService.class);
        intent.putExtra(KEY_REQACTION, ACTION_QRY_VIDEO_SYNTH);
        context.startService(intent);
    }

    public static void startQryAudioSynth(Context context) {
        Intent intent = new Intent(context, UVoiceService.class);
        intent.putExtra(KEY_REQACTION, ACTION_QRY_AUDIO_SYNTH);
        context.startService(intent);
    }

    /**
     * Stops every audio and video polling task and empties both task lists.
     */
    public static void startCancelQryAllWorkSynth(Context context) {
        Intent intent = new Intent(context, UVoiceService.class);
        intent.putExtra(KEY_REQACTION, ACTION_CANCEL_QRY_ALLWORK_SYNTH);
        context.startService(intent);
    }

    /**
     * The handler prepares the video creation controller, but only when it is not ready yet.
     */
    public static void startDownloadTtf(Context context) {
        Intent intent = new Intent(context, UVoiceService.class);
        intent.putExtra(KEY_REQACTION, ACTION_DOWNLOAD_TTF);
        context.startService(intent);
    }

    /**
     * The handler loads the speaker list with argument 1 and does not observe the result.
     */
    public static void startUpdateVirtualSpeakers(Context context) {
        Intent intent = new Intent(context, UVoiceService.class);
        intent.putExtra(KEY_REQACTION, ACTION_UPDATE_VIRTUALSPEAKERS);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null lets clients start this service but not bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Service callbacks run on the main thread, so each branch either starts an asynchronous
        // request or does a short synchronous job.
        if (intent != null) {
            String action = intent.getStringExtra(KEY_REQACTION);
            if (ACTION_REQUEST_ATSTART.equals(action)) {
                handleRequestAtStart();
            } else if (ACTION_REQUEST_RES_ATSTART.equals(action)) {
                handleRequestResAtStart();
            } else if (ACTION_CLEARDATA.equals(action)) {
                clearAppData();
            } else if (ACTION_REQUESTUSEREXTINFO.equals(action)) {
                startUserExtInfo();
            } else if (ACTION_REQUESTSYNTHSERVER.equals(action)) {
                startSynthServer(intent.getStringExtra(KEY_PROVINCE));
            } else if (ACTION_REFRESH_USERINFO.equals(action)) {
                refreshUserInfo();
            } else if (ACTION_QRY_VIDEO_SYNTH.equals(action)) {
                queryVideoSynth();
            } else if (ACTION_CANCEL_QRY_ALLWORK_SYNTH.equals(action)) {
                cancelAllSynth();
            } else if (ACTION_QRY_AUDIO_SYNTH.equals(action)) {
                queryAudioSynth(true);
            } else if (ACTION_QRY_AUDIO_SYNTH_ANCHOR.equals(action)) {
                queryAudioSynth(false);
            } else if (ACTION_DOWNLOAD_TTF.equals(action)) {
                downloadTtf();
            } else if (ACTION_UPDATE_VIRTUALSPEAKERS.equals(action)) {
                updateVirtualSpeakers();
            } else if (ACTION_QRY_FAVORITES.equals(action)) {
                queryFavorites();
            } else if (ACTION_UPLOAD_CHANNEL.equals(action)) {
                String channel = intent.getStringExtra(KEY_CHANNEL);
                // The channel is written before the request is built so that the new base params
                // carry it.
                if (StringUtil.isNotBlank(channel)) {
                    AppConfig.channel = channel;
                }
                startAppBaseConfig();
            }
        }
        // The default result asks the system to recreate the service after it is killed, without
        // redelivering the intent. That is the reason intent is checked for null above.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Any pending base config request is cancelled first. Only the newest request is held, and
     * onResponse matches a response to its branch only if its request is the one held.
     */
    private void startAppBaseConfig() {
        stopAppBaseConfig();
        appBaseConfigRequest = new AppBaseConfigRequest(UVoiceService.this,
                AppVersionUtil.getAppVersionName(UVoiceService.this, getPackageName()));
        appBaseConfigRequest.start(UVoiceService.this);
    }

    /**
     * Not null only while a base config request is pending; onResponse clears it through
     * stopAppBaseConfig.
     */
    private AppBaseConfigRequest appBaseConfigRequest;

    private void stopAppBaseConfig() {
        if (appBaseConfigRequest != null) {
            appBaseConfigRequest.cancelRequest();
            appBaseConfigRequest = null;
        }
    }

    private void handleRequestAtStart() {
        // Order: the location query starts first, then the common initialization runs on the
        // application context, then the base config request is sent.
        startResourceRequest();
        CommonBizInitializer.init(getApplicationContext());//公共基本初始化

        startAppBaseConfig();
    }

    private void handleRequestResAtStart() {
        updateVirtualSpeakers();
    }

    private void startResourceRequest() {
        // Replaces any pending location query so that its response no longer matches
        // resourceRequest.
        stopResourceRequest();
        resourceRequest = new LocationQryRequest(UVoiceService.this, 1);
        resourceRequest.start(this);
    }

    private LocationQryRequest resourceRequest;

    private void stopResourceRequest() {
        if (resourceRequest != null) {
            resourceRequest.cancelRequest();
            resourceRequest = null;
        }
    }

    private void downloadTtf() {
        //初始化视频制作框架
        com.iflytek.uvoice.create.video.encode.VideoCreateController controller = com.iflytek.uvoice.create.video.encode.VideoCreateController.getInstance();
        if (!controller.isReady()) {
            // The application context is passed to the singleton controller, and that context
            // outlives this service.
            controller.prepare(getApplicationContext(), null);
        }
    }

    //视频作品轮循
    private ArrayList<VideoWorks> videoWorksList = new ArrayList<VideoWorks>();
    /**
     * Every video polling task started since the last cancelAllSynth, finished or not, so that all
     * of them can be stopped together.
     */
    private List<SynthPollingTask> videoSynthTasks = new ArrayList<SynthPollingTask>();

    /**
     * Reads the current user's cached video works rather than the network and tracks each one that
     * is synthesizing or has not started. A missing cache entry tracks nothing.
     */
    private void queryVideoSynth() {
        if (UserManager.getInstance().isLoggedIn()) {
            VideoWorksListResult result = CacheManager.getVideoWorks(UserManager.getInstance().getUserId());
            if (result != null) {
                // The cached list replaces the previous one, so only the latest cache is scanned.
                videoWorksList = result.workses;
                int size = videoWorksList.size();
                for (int i = 0; i < size; i++) {
                    if (videoWorksList.get(i).isSynthing() || videoWorksList.get(i).isSynthNoStart()) {
                        trackVideoSynth(videoWorksList.get(i));
                    }
                }
            }
        }
    }

    /**
     * Chooses a starting poll interval from the work's state and adjusts it in the listener as
     * results arrive. A work in neither state gets no task.
     */
    private void trackVideoSynth(VideoWorks work) {
        if (work != null) {
            if (videoSynthTasks != null) {
                int size = videoSynthTasks.size();
                for (int i = 0; i < size; i++) {
                    // Finished tasks stay in this list until all tasks are cancelled. A work id is
                    // therefore polled at most once until then.
                    if (videoSynthTasks.get(i).worksId.equals(work.id)) {
                        return;
                    }
                }
            }
            SynthPollingTask task = null;
            if (work.isSynthing()) { //合成中
                // 30000 ms, so a work that is already synthesizing is checked every 30 s at first.
                task = new SynthPollingTask(work.id, 30000);
            } else if (work.isSynthNoStart()) { //未开始
                // 300000 ms, so a work that has not started is checked every 5 minutes at first.
                task = new SynthPollingTask(work.id, 300000);
            }
            if (task != null) {
                // The task is added before it starts, so a repeated query during its first poll
                // finds the work id and returns.
                videoSynthTasks.add(task);
                task.start(this, new PollingTask.Listener() {
                    @Override
                    public void onSuccess(PollingTask task) {
                        //成功将本地后台的轮循时间修改为3分钟
                        task.setIntervalMs(180000);
                    }

                    @Override
                    public void onFailed(BaseResponse response, PollingTask task) {
                        //失败将本地后台的轮循时间修改为30秒
                        task.setIntervalMs(30000);
                    }

                    @Override
                    public void onFinished(BaseResponse response, PollingTask task) {
                        // Stops polling before the result is cached and broadcast. The task stays
                        // in the list, so the work is not tracked again until cancelAllSynth.
                        cancelSynthTask(task);

                        // The cast assumes a SynthPollingTask delivers a VideoWorksDetailResult
                        // when it finishes.
                        VideoWorksDetailResult result = (VideoWorksDetailResult) response;
                        //合成完成
                        CacheManager.saveVideoWorksDetail(result, ((SynthPollingTask) task).worksId);
                        //发送合成成功广播
                        Intent intent = new Intent("action_video_synth_success");
                        Bundle bundle = new Bundle();
                        // Receivers registered locally for "action_video_synth_success" get the
                        // serialized detail under this key.
                        bundle.putSerializable("key_video_synth_result", result);
                        intent.putExtras(bundle);
                        LocalBroadcastManager.getInstance(UVoiceService.this).sendBroadcast(intent);

                    }

                    @Override
                    public void onStepCompleted(int percent, int second, PollingTask task) {

                    }

                    @Override
                    public void onDelayChanged(int delayModel, long intervalMs, PollingTask task) {
                        // For video, model 0 sets the proposed interval with a floor of 30000 ms
                        // (12000 becomes 30000, 60000 stays 60000), model 2 ends the task with an
                        // error broadcast, and any other value changes nothing.
                        if (delayModel == 0) {
                            task.setIntervalMs(intervalMs < 30000 ? 30000 : intervalMs); //轮循时间最小30秒
                        } else if (delayModel == 2) {
                            cancelSynthTask(task);
                            //发送合成失败广播
                            Intent intent = new Intent("action_video_synth_error");
                            if (task != null) {
                                // Receivers get the failed work id, which lets them tell works
                                // apart.
                                intent.putExtra("key_video_synth_result_workid", ((SynthPollingTask) task).worksId);
                            }
                            LocalBroadcastManager.getInstance(UVoiceService.this).sendBroadcast(intent);
                        }
                    }
                });
            }
        }
    }

    //配音\主播作品轮循
    private ArrayList<UserWorks> userWorksList = new ArrayList<UserWorks>();
    /**
     * Every audio polling task started since the last cancelAllSynth; finished tasks stay in the
     * list too.
     */
    private List<SynthPollTask> audioSynthTasks = new ArrayList<SynthPollTask>();

    /**
     * isAudio picks cached works type 1 or 2 for the current user. Only works where synthIng() is
     * true are tracked, and the same type is passed on so that each task queries that type.
     */
    private void queryAudioSynth(boolean isAudio) {
        if (UserManager.getInstance().isLoggedIn()) {
            Qry_user_works_listResult result = CacheManager.getMyWorks(UserManager.getInstance().getUserId(), isAudio ? 1 : 2);
            if (result != null) {
                // A null or empty cached list is skipped by the check below.
                userWorksList = result.userWorksList;
                if (userWorksList != null && !userWorksList.isEmpty()) {
                    int size = userWorksList.size();
                    for (int i = 0; i < size; i++) {
                        if (userWorksList.get(i).synthIng()) {
                            trackAudioSynth(userWorksList.get(i), isAudio);
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike video, every new work gets a task no matter what state it is in. The listener changes
     * the interval on success, failure and delay changes, and sends progress broadcasts.
     */
    private void trackAudioSynth(UserWorks userWorks, boolean isAudio) {
        if (userWorks != null) {
            if (audioSynthTasks != null && !audioSynthTasks.isEmpty()) {
                int size = audioSynthTasks.size();
                for (int i = 0; i < size; i++) {
                    // This is the same dedupe as for video: a work id already in the list,
                    // finished or not, is not polled again.
                    if (userWorks.id.equals(audioSynthTasks.get(i).workId)) {
                        return;
                    }
                }
            }
            SynthPollTask task = new SynthPollTask(userWorks.id, isAudio ? 1 : 2);
            // Added before start for the same reason as the video list: a repeated query cannot
            // start a second task for this id.
            audioSynthTasks.add(task);
            task.start(this, new PollingTask.Listener() {
                @Override
                public void onSuccess(PollingTask task) {
                    // After a successful poll the task checks every 180000 ms (3 minutes); after a
                    // failed one it checks every 30000 ms.
                    task.setIntervalMs(180000);
                }

                @Override
                public void onFailed(BaseResponse response, PollingTask task) {
                    task.setIntervalMs(30000);
                }

                @Override
                public void onFinished(BaseResponse response, PollingTask task) {
                    // Stops polling, then broadcasts the result together with the work id so
                    // receivers know which work finished.
                    cancelSynthTask(task);
                    //合成完成
                    User_works_qry_singleResult result = (User_works_qry_singleResult) response;
                    //发送合成成功广播
                    Intent intent = new Intent("action_audio_synth_success");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key_audio_synth_result", result);
                    if (task != null) {
                        bundle.putString("key_audio_synth_result_workid", ((SynthPollTask) task).workId);
                    }
                    intent.putExtras(bundle);
                    LocalBroadcastManager.getInstance(UVoiceService.this).sendBroadcast(intent);
                }

                @Override
                public void onStepCompleted(int percent, int second, PollingTask task) {
                    // Each step broadcasts the work id and its percent. Video tasks send no
                    // progress because their onStepCompleted is empty.
                    Intent intent = new Intent("action_audio_synth_percent");
                    intent.putExtra("key_audio_synth_result_workid", ((SynthPollTask) task).workId);
                    intent.putExtra("key_audio_synth_percent", percent);
                    LocalBroadcastManager.getInstance(UVoiceService.this).sendBroadcast(intent);
                }

                @Override
                public void onDelayChanged(int delayModel, long second, PollingTask task) {
                    // The interval is one tenth of the reported seconds, given in ms, with a floor
                    // of 3000. For example, second = 60 gives 6000 ms, while second = 20 gives
                    // 2000, which becomes 3000.
                    if (second * 1000 / 10 < 3000) {
                        task.setIntervalMs(3000); //轮循时间最小3秒
                    } else {
                        task.setIntervalMs(second * 1000 / 10);
                    }
                    // The interval is set before this check, so it is set even when model 0 then
                    // stops the task. In this listener model 0 means failure, whereas in the video
                    // listener it means a new interval.
                    if (delayModel == 0) {
                        cancelSynthTask(task);
                        //发送合成失败广播
                        Intent intent = new Intent("action_audio_synth_error");
                        intent.putExtra("key_audio_synth_result_workid", ((SynthPollTask) task).workId);
                        LocalBroadcastManager.getInstance(UVoiceService.this).sendBroadcast(intent);
                    }
                }
            });
        }
    }

    /**
     * Stops the task but leaves it in its list, which keeps its work id blocked from tracking
     * until cancelAllSynth.
     */
    private void cancelSynthTask(PollingTask task) {
        if (task != null) {
            task.stop();
        }
    }

    private void cancelAllSynth() {
        // Every task is cancelled and both lists are emptied, so the works can be tracked again
        // after a later query.
        if (!videoSynthTasks.isEmpty()) {
            int size = videoSynthTasks.size();
            for (int i = 0; i < size; i++) {
                cancelSynthTask(videoSynthTasks.get(i));
            }
            videoSynthTasks.clear();
        }
        // The audio list is stopped and cleared in the same way as the video list.
        if (!audioSynthTasks.isEmpty()) {
            int size = audioSynthTasks.size();
            for (int i = 0; i < size; i++) {
                cancelSynthTask(audioSynthTasks.get(i));
            }
            audioSynthTasks.clear();
        }
    }

    private void updateVirtualSpeakers() {
        // A new loader is created for each call, and the null argument means no callback is
        // received here.
        new SpeakerListLoader(null).loadSpeakers(this, 1);
    }


    @Override
    public void onResponse(Response response, int errcode) {
        if (response != null) {
            if (response.getHttpRequest() == recommendProgQryRequest) {
                if (errcode == 0) {
                    ProgQryResult progQryResult = (ProgQryResult) response;
                    if (progQryResult.requestSuccess()) {
                        CacheManager.saveRecommendProgs(progQryResult);
                    }
                }
            } else if (response.getHttpRequest() == videoSynthQryRequest) {
                if (errcode == 0) {
                    ProgQryResult progQryResult = (ProgQryResult) response;
                    if (progQryResult.requestSuccess()) {
                        CacheManager.saveVideoProgs(progQryResult);
                    }
                }
            } else if (response.getHttpRequest() == audioSynthQryRequest) {
                if (errcode == 0) {
                    ProgQryResult progQryResult = (ProgQryResult) response;
                    if (progQryResult.requestSuccess()) {
                        CacheManager.saveTextSampleProgs(progQryResult);
                    }
                }
            } else if (response.getHttpRequest() == userExtInfoRequest) {
                // The field is cleared before the result is checked, so a failed response still
                // allows a new coins request.
                stopUserExtInfo();
                if (errcode == 0) {
                    Recharge_order_total_coinsResult result = (Recharge_order_total_coinsResult) response;
                    if (result.requestSuccess()) {
                        // The fetched coins are written into the in-memory user info, which is
                        // then saved and announced with "reqcoins_success". The request is only
                        // started after a login check.
                        UserInfo userInfo = UserManager.getInstance().userInfo;
                        userInfo.coins = result.getCoins();
                        UserManager.getInstance().saveUserInfo(this, userInfo);
                        //发送金币获取成功Action
                        Intent successIntent = new Intent("reqcoins_success");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(successIntent);
                    }
                }
            } else if (response.getHttpRequest() == appBaseConfigRequest) {
                stopAppBaseConfig();
                if (errcode == 0) {
                    AppBaseConfigResult result = (AppBaseConfigResult) response;
                    if (result.requestSuccess()) {
                        CacheManager.saveAppBaseConfig(result);
                    }
                }
            } else if (response.getHttpRequest() == synthServerConfigRequest) {
                stopSynthServer();
                if (errcode == 0) {
                    App_cfg_synth_serverResult result = (App_cfg_synth_serverResult) response;
                    if (result.requestSuccess()) {
                        CacheManager.saveAppSynthServer(result);
                    }
                }
            } else if (response.getHttpRequest() == userDetailRequest) {
                stopUserDetail();
                if (errcode == 0) {
                    User_detail_qryResult result = (User_detail_qryResult) response;
                    // The detail must report success and pass isValid() before it replaces the
                    // saved user info.
                    if (result.requestSuccess() && result.isValid()) {
                        UserInfo userInfo = result.userInfo;
                        UserInfo originalInfo = UserManager.getInstance().userInfo;
                        if (originalInfo != null) {
                            // Coins come from the coins request, not the detail, so the current
                            // count is copied over. If the stored info holds 120 coins, the new
                            // info is saved with 120.
                            userInfo.coins = originalInfo.coins;
                        }
                        UserManager.getInstance().saveUserInfo(this, userInfo);
                    }
                }
            } else if (response.getHttpRequest() == favoritesRequest) {
                // The reference is cleared without calling cancelRequest, so a later
                // queryFavorites does not cancel a request that has already finished.
                favoritesRequest = null;
                if (errcode == 0 && ((User_favorites_qry_listResult) response).requestSuccess()) {
                    // The user id is read when the response arrives, not when the request was
                    // made.
                    CacheManager.saveMyStore((User_favorites_qry_listResult) response, UserManager.getInstance().getUserId());
                }
            } else if (response.getHttpRequest() == resourceRequest) {
                if (errcode == 0) {
                    LocationQryResult result = (LocationQryResult) response;
                    if (result.requestSuccess()) {
                        // The location result is saved only after a successful response.
                        CacheManager.saveLocation(result);
                    }
                }
            }
        }
    }

    private void clearAppData() {
        // Runs synchronously on the main thread: the cached category is cleared first, then the
        // directories are deleted.
        CacheManager.clearBgMusicCategory();
        //清空缓存文件
        AppPathManager pathManager = AppPathManager.getInstance();
        File worksCacheDir = new File(pathManager.getWorksCacheDir(this));
        pathManager.deleteRecursively(worksCacheDir);
        File cropImgDir = new File(pathManager.getCropImgDir());
        pathManager.deleteRecursively(cropImgDir);
        FileUtil.delete(pathManager.getVideoTempDir(this));
    }

    private RechargeOrderTotalCoinsRequest userExtInfoRequest;

    private void startUserExtInfo() {
        // Unlike the other starters, an earlier pending coins request is not cancelled. The field
        // just points to the new one, so only the newest response passes the identity check in
        // onResponse.
        userExtInfoRequest = new RechargeOrderTotalCoinsRequest(this);
        userExtInfoRequest.start(this);
    }

    private void stopUserExtInfo() {
        if (userExtInfoRequest != null) {
            userExtInfoRequest.cancelRequest();
            userExtInfoRequest = null;
        }
    }

    private ServerConfigRequest synthServerConfigRequest;

    private void startSynthServer(String province) {
        stopSynthServer();
        // The province comes straight from the intent extra and may be null.
        synthServerConfigRequest = new ServerConfigRequest(this, province);
        synthServerConfigRequest.start(this);
    }

    private void stopSynthServer() {
        if (synthServerConfigRequest != null) {
            synthServerConfigRequest.cancelRequest();
            synthServerConfigRequest = null;
        }
    }

    private UserDetailQryRequest userDetailRequest;

    private void refreshUserInfo() {
        // No login check happens here; startSync checks before sending this action.
        stopUserDetail();
        userDetailRequest = new UserDetailQryRequest(this);
        userDetailRequest.start(this);
    }

    private void stopUserDetail() {
        if (userDetailRequest != null) {
            userDetailRequest.cancelRequest();
            userDetailRequest = null;
        }
    }

    private UserFavoritesListRequest favoritesRequest;

    private void queryFavorites() {
        if (UserManager.getInstance().isLoggedIn()) {
            // A pending favourites request is cancelled and replaced, so only the newest one is
            // matched in onResponse.
            if (favoritesRequest != null) {
                favoritesRequest.cancelRequest();
            }
            favoritesRequest = new UserFavoritesListRequest(this, 0, 20, 1, 1, 1);
            favoritesRequest.start(this);
        }
    }

    private ProgQryRequest recommendProgQryRequest, videoSynthQryRequest, audioSynthQryRequest;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops every polling task and clears both lists when the service is destroyed, so no task
        // keeps calling back into it.
        cancelAllSynth();
    }
}
