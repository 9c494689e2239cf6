/*
 * Shows the signed-in user's audio works as a paged, cached list and lets the user play, share,
 * open, reuse, delete or set them as a ring. Pages come from UserWorksListRequest, are cached per
 * user through CacheManager, and feed MyWorksAdapter, whose click callbacks set selectedWorks and
 * pendingAction before an audit step dispatches the chosen action. Local synthesis broadcasts
 * update rows in place: a percent broadcast sets a target that a SynthProgressPoller climbs one
 * point per tick, while success and error broadcasts set the final status and rewrite the cache.
 * Ring setup requests a generation id, then polls for the page URL with shrinking delays before
 * opening it in CommonH5Activity.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.iflytek.addubbing.R;
import com.iflytek.commonbizhelper.LyricsParser;
import com.iflytek.common.system.BrowserLauncher;
import com.iflytek.controlview.DensityUtils;
import com.iflytek.common.util.StringUtil;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.user.UserManager;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.UserWorks;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.network.PagedRequest;
import com.iflytek.domain.network.ListResponse;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.MediaPlayerWrapper.PlaybackState;
import com.iflytek.uvoice.create.output.AudioSaver;
import com.iflytek.uvoice.create.output.WorksExporter;
import com.iflytek.uvoice.helper.AuditHelper;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.LabelContext;
import com.iflytek.uvoice.helper.PlayerHelper;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.SynthProgressPoller;
import com.iflytek.uvoice.helper.UpgradeState;
import com.iflytek.uvoice.http.request.RingH5UrlGenRequest;
import com.iflytek.uvoice.http.request.RingH5UrlGetRequest;
import com.iflytek.uvoice.http.request2.UserWorksDeleteRequest;
import com.iflytek.uvoice.http.request2.UserWorksListRequest;
import com.iflytek.uvoice.http.result.RingH5UrlGenResult;
import com.iflytek.uvoice.http.result.RingH5UrlGetResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.receiver.ActionBroadcastDispatcherReceiver;
import com.iflytek.uvoice.res.BaseRefreshListFragment;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.MyWorksDetailActivity;
import com.iflytek.uvoice.res.advancedsetup.CreateWorkPresenter;
import com.iflytek.uvoice.service.UVoiceService;
import com.iflytek.uvoice.share.ShareDialog;
import com.iflytek.uvoice.user.adapter.MyWorksAdapter;
import com.iflytek.widget.SetRingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * List screen for the user's works; mResult is always cast to Qry_user_works_listResult, so the
 * base class must only hold that result type here.
 */
public class AudioWorksFragment extends BaseRefreshListFragment {

    /**
     * Query type from the arguments; every list, cache and delete call maps it with qryType != 2 ?
     * 1 : 2, so only 2 selects the second list and any other value, including 0 from a missing
     * argument key, selects the first.
     */
    private int qryType = 1;
    /**
     * The delete call in flight, if any; onResponse matches responses to it by reference, so it
     * must be replaced only through cancelDeleteRequest.
     */
    private UserWorksDeleteRequest deleteRequest;
    /**
     * Ids gathered from rows flagged mSelectDelete, reused and cleared on each confirmation.
     */
    private List<String> deleteIds;
    private boolean editMode;
    /**
     * Current export job; released before a new export starts, before sharing, and on destroy.
     */
    private WorksExporter exportTask;

    /**
     * Created lazily in d and reused for every audit; onCancel result code 10 cancels it.
     */
    private AuditHelper checkDialog;
    private Scene scene;
    /**
     * The row the last click acted on; dispatchPendingAction and the actions it calls all read
     * this field.
     */
    private UserWorks selectedWorks;

    private ActionBroadcastDispatcherReceiver synthReceiver;
    /**
     * Starts true and is set false by any synth broadcast, after which onPause clears the shared
     * audioSynthSuccess flag.
     */
    private boolean synthActive = true;
    /**
     * Lets openWorkWork run its auto-open check once; it is cleared before the list is inspected.
     */
    private boolean autoOpenPending = true;
    /**
     * Only the value 10 enables the auto-open path in openWorkWork; the -1 default is overwritten
     * with 0 when the arguments lack the key.
     */
    private int fromType = -1;
    private String workId = "";
    private boolean orderState = false;
    /**
     * Action chosen by the latest d call, read later when the audit callback fires, so a newer d
     * call replaces it.
     */
    private int pendingAction = 0;


    /**
     * Each call starts its own poller for the row at index; ticks go to progressListener, which
     * stops the poller once the row reaches its target.
     */
    private void startProgressPoll(int index) {
        new SynthProgressPoller(progressListener).start(index);
    }

    /**
     * Registers the broadcast receiver before reading arguments, so synth updates are caught even
     * before the first list load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerSynthReceiver();
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            scene = (Scene) bundle.getSerializable(Scene.KEY);
            workId = bundle.getString("work_id");
            qryType = bundle.getInt("qry_type");
            fromType = bundle.getInt("from_type");
            orderState = bundle.getBoolean("qry_order_state", false);
        }
    }

    /**
     * Registers once, guarded by the null check, for the three synth actions; each handler in the
     * list names its own action through getAction, which ActionBroadcastDispatcherReceiver uses to
     * route the intent.
     */
    private void registerSynthReceiver() {
        if (synthReceiver == null) {
            ArrayList<ActionBroadcastDispatcherReceiver.ActionHandler> actionHandlers = new ArrayList<>();
            actionHandlers.add(successListener);
            actionHandlers.add(percentListener);
            actionHandlers.add(errorListener);
            synthReceiver = new ActionBroadcastDispatcherReceiver(actionHandlers);

            IntentFilter filter = new IntentFilter();
            filter.addAction("action_audio_synth_success");
            filter.addAction("action_audio_synth_error");
            filter.addAction("action_audio_synth_percent");
            LocalBroadcastManager.getInstance(hostActivity).registerReceiver(synthReceiver, filter);
        }
    }

    /**
     * Reads the cached list for this user and list type so the screen can fill before the network
     * answers.
     */
    @Override
    public void loadCache() {
        mResult = CacheManager.getMyWorks(UserManager.getInstance().getUserId(), qryType != 2 ? 1 : 2);
    }

    /**
     * Builds the adapter on the first non-empty result and only swaps its data afterwards; an
     * empty or missing result leaves the adapter untouched.
     */
    @Override
    public void onResultLoaded(boolean isNeedScroll) {
        if (mResult == null ||
                (mResult != null && ((Qry_user_works_listResult) mResult).userWorksList.isEmpty())) {
            return;
        }

        final ArrayList<UserWorks> listresult = ((Qry_user_works_listResult) mResult).userWorksList;

        if (mAdapter == null) {
            mAdapter = new MyWorksAdapter(new LabelContext(getContext()),
                    listresult, qryType, worksItemListener);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            ((MyWorksAdapter) mAdapter).setData(listresult);
        }

        // Starts the service's synthesis query each time a list is shown, so works still being
        // synthesized report progress through the broadcasts this fragment listens for.
        broadcast_works_update();

        openWorkWork(isNeedScroll);
    }

    private void broadcast_works_update() {
        if (hostActivity != null) {
            UVoiceService.startQryAudioSynth(hostActivity);//广播一下更新
        }
    }

    /**
     * Runs the auto-open step only for list type 1 when the caller asked for a scroll, came with
     * fromType 10, and the list is not empty; it compares the newest sorted work with workId.
     */
    private void openWorkWork(boolean isNeedScroll) {
        if (hostActivity != null && qryType == 1 && isNeedScroll
                && autoOpenPending && fromType == 10
                && mResult.size() > 0) {
            // Cleared before the list check so later reloads never repeat the step, even if the
            // sorted list is empty.
            autoOpenPending = false;
            ArrayList<UserWorks> userWorksList = ((MyWorksAdapter) mAdapter).getSortedData();
            if (userWorksList == null || userWorksList.isEmpty()) {
                return;
            }

            UserWorks firstWorks = userWorksList.get(0);
            if (firstWorks != null && workId != null) {
                // The newest work is not the requested one, so only a tip is shown; a match on a
                // ring scene with orderState set goes straight to the ring dialog with a cancel
                // button.
                if (!firstWorks.getWorksId().equals(workId) && hostActivity != null) {
                    ToastUtil.showBottomToast(hostActivity.getApplication(),
                            getString(R.string.encoding_tip),
                            1);
                } else if (scene != null && scene.getIsRing() == 1 && orderState) {
                    // 显示提示后去设置彩铃
                    showTipDialog(workId, true);
                }
            } else {
                showToast("内部错误");
            }
        }

    }

    /**
     * Adapter positions include list headers, so row 3 with one header refreshes adapter position
     * 4.
     */
    private void refreshItemAt(int index) {
        if (mAdapter != null) {
            mAdapter.notifyItemChanged(mRecyclerView.getHeadersCount() + index);
        }
    }

    /**
     * Stores only a works-list result, under the same user id and mapped list type that loadCache
     * reads.
     */
    @Override
    public void saveCache(ListResponse result) {
        if (result != null && result instanceof Qry_user_works_listResult) {
            CacheManager.saveMyWorks(
                    (Qry_user_works_listResult) result,
                    UserManager.getInstance().getUserId(),
                    qryType != 2 ? 1 : 2);
        }
    }

    /**
     * Appends the new page to the held list and records its page index so createLoadMoreRequest
     * asks for the next one; with no page request the index resets to 0.
     */
    @Override
    public void appendResult(ListResponse result) {
        if (result != null && result instanceof Qry_user_works_listResult) {
            ((Qry_user_works_listResult) mResult).addList(
                    ((Qry_user_works_listResult) result).userWorksList);
            ((Qry_user_works_listResult) mResult).mCurIndex = mPageRequest != null ? mPageRequest.pageIndex : 0;
        }
    }

    /**
     * Requests 20 items on the page after the last one appended, for example page 3 when mCurIndex
     * is 2.
     */
    @Override
    public PagedRequest createLoadMoreRequest() {
        return new UserWorksListRequest(this,
                ((Qry_user_works_listResult) mResult).mCurIndex + 1,
                20,
                "1",
                qryType != 2 ? 1 : 2);
    }

    /**
     * A refresh always starts again at page 0 with the same page size and list type.
     */
    @Override
    public PagedRequest createRefreshRequest() {
        return new UserWorksListRequest(this,
                0,
                20,
                "1",
                qryType != 2 ? 1 : 2);
    }

    /**
     * Request code 10 is the one openWorkDetail uses; when the detail screen returns OK with
     * gohomepage set, the host activity closes too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10 &&
                resultCode == Activity.RESULT_OK &&
                data != null &&
                data.getBooleanExtra("gohomepage", false)) {
            hostActivity.finish();
        }
    }

    @Override
    public void onTimeout(LoadingDialog dialog, int requestCode) {
    }

    /**
     * Chooses the cleanup by the result code of the loading dialog the user cancelled.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        LoadingDialog tmpDialog = (LoadingDialog) dialog;
        switch (tmpDialog.getResultCode()) {
            case 0:
                //取消删除作品
                cancelDeleteRequest();
                break;

            case 10:
                if (checkDialog != null) {
                    //取消敏感词提示
                    checkDialog.cancel();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Row callbacks from MyWorksAdapter; each one that acts on a work stores it in selectedWorks
     * and hands an action code to d.
     */
    private final MyWorksAdapter.WorksActionListener worksItemListener = new MyWorksAdapter.WorksActionListener() {
        @Override
        public void onSelectToggle(UserWorks userWorks, int position) {
            if (userWorks != null) {
                userWorks.mSelectDelete = !userWorks.mSelectDelete;

                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onItemClick(UserWorks works, int position) {
            if (works == null) {
                return;
            }

            // Only finished works reach action 1; rows still synthesizing or failed show the
            // in-progress toast, and both analytics events are logged either way.
            if (works.synthSuccess()) {
                selectedWorks = works;
                d(1);
            } else {
                showToastResId(R.string.works_synthing);
            }

            SunflowerHelper.logEvent(hostActivity, "0803001_01");
            SunflowerHelper.logEvent(hostActivity, "FT06007");
        }

        @Override
        public void onReuseClick(UserWorks works, int position) {
            SunflowerHelper.logEvent(hostActivity, "FT06008");
            reuseWorks(works);
        }

        @Override
        public void onDetailClick(UserWorks userWorks, int position) {
            if (userWorks == null) {
                return;
            }

            // Detail opens only for a work that is neither synthesizing nor failed, through action
            // 4, which d dispatches without an audit.
            if (userWorks.synthIng()) {
                //合成中
                showToastResId(R.string.works_synthing);
            } else if (userWorks.synthError()) {
                // 合成失败
                showToastResId(R.string.works_synth_error);
            } else {
                selectedWorks = userWorks;
                d(4);
            }
        }

        @Override
        public void onShareClick(UserWorks works) {
            if (works == null) {
                return;
            }

            selectedWorks = works;
            // Sharing goes through d with action 2, which audits with checkFrom 1 before the share
            // dialog opens.
            d(2);
            SunflowerHelper.logEvent(getContext(), "0803003_01");
        }

        @Override
        public void onRingClick(UserWorks works, int position) {
            if (works != null) {
                // Opens the ring dialog without a cancel button; its click starts requestRingGen
                // for this work.
                showTipDialog(works.getWorksId(), false);
                SunflowerHelper.logEvent(getContext(), "0803006_01");
            }
        }
    };

    /**
     * First call enters edit mode; a later call while in edit mode confirms deletion of the
     * flagged rows but leaves edit mode on. An empty or missing list does nothing.
     */
    public void toggleEditMode() {
        if (mResult == null ||
                (mResult != null && mResult.size() <= 0)) {
            return;
        }

        if (editMode) {
            //点完成
            confirmDeleteSelected();
        } else {
            editMode = true;
            if (mAdapter != null) {
                ((MyWorksAdapter) mAdapter).setEditMode(true);
            }

            setHostEditMode(true);
            SunflowerHelper.logEvent(getContext(), "0803004_01");
        }
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        SunflowerHelper.logEvent(hostActivity, "0803000_06");
    }

    /**
     * Reports page show and hide and logs the visibility events, since the fragment records its
     * own visibility here.
     */
    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        if (isVisible) {
            onPageShow();
            SunflowerHelper.logEvent(hostActivity, "0803000_06");//手动统计一下fragment的可见事件
        } else {
            onPageHide();
            SunflowerHelper.onPageEnd(hostActivity, "0803000_07", "0803000_06");
        }
    }


    /**
     * True only when a result is loaded and holds at least one work.
     */
    public boolean hasWorks() {
        return mResult != null && mResult.size() != 0;
    }

    /**
     * Leaves edit mode without clearing row delete flags, unlike exitEditModeIfActive.
     */
    public void exitEditMode() {
        if (editMode) {
            editMode = false;
            if (mAdapter != null) {
                ((MyWorksAdapter) mAdapter).setEditMode(false);
            }

            setHostEditMode(false);
        }
    }

    /**
     * Collects ids of flagged rows from the held list; with none flagged it shows a hint,
     * otherwise asks for confirmation before deleting.
     */
    private void confirmDeleteSelected() {
        if (deleteIds == null) {
            deleteIds = new ArrayList<>();
        } else {
            deleteIds.clear();
        }

        for (UserWorks userWorks : ((Qry_user_works_listResult) mResult).userWorksList) {
            if (userWorks.mSelectDelete) {
                deleteIds.add(userWorks.id);
            }
        }

        if (deleteIds.size() <= 0) {
            showToastResId(R.string.select_deleteworks);

        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog(hostActivity, "确定删除？", null, false);
            confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirmed() {
                    deleteSelectedWorks();
                }

                @Override
                public void onCancelled() {
                }
            });
            confirmDialog.show();
        }
    }

    /**
     * Cancels any earlier delete first, so at most one is in flight and onResponse only reacts to
     * the newest.
     */
    private void deleteSelectedWorks() {
        cancelDeleteRequest();
        //删除
        deleteRequest = new UserWorksDeleteRequest(this, deleteIds, qryType);

        deleteRequest.start(hostActivity);
        showLoadingDialog(true, -1, 0);
    }

    private void cancelDeleteRequest() {
        if (deleteRequest != null) {
            deleteRequest.cancelRequest();
            deleteRequest = null;
        }
    }

    /**
     * Exports only when the work has an audio URL; otherwise nothing happens. The exporter mode is
     * 3 for list type 2 and 0 otherwise.
     */
    private void startAudioExport() {
        if (StringUtil.isNotBlank(selectedWorks.audio_url)) {
            // Releases any previous export so two jobs never run at once.
            cancelExport();
            exportTask = new WorksExporter(hostActivity, qryType == 2 ? 3 : 0);
            exportTask.namePrefix = selectedWorks.works_name;
            exportTask.shareTitle = selectedWorks.speaker_name;
            exportTask.shareDesc = selectedWorks.speaker_url;
            exportTask.startExport(selectedWorks);
        }
    }

    private void cancelExport() {
        if (exportTask != null) {
            exportTask.release();
            exportTask = null;
        }
    }

    /**
     * Dismisses the export's dialogs but keeps the job, unlike cancelExport, which releases it.
     */
    public void pauseExport() {
        if (exportTask != null) {
            exportTask.dismissDialogs();
        }
    }

    /**
     * Opens the detail screen with request code 10, which onActivityResult checks.
     */
    private void openWorkDetail() {
        if (hostActivity != null) {
            Intent intent = new Intent(hostActivity, MyWorksDetailActivity.class);
            intent.putExtra("works", selectedWorks);
            startActivityForResult(intent, 10);
        }
    }

    /**
     * Releases any export before opening the share dialog for selectedWorks.
     */
    private void shareWork() {
        cancelExport();
        if (hostActivity != null) {
            ShareDialog dialog = new ShareDialog(hostActivity, selectedWorks);
            dialog.show();
        }
    }

    // action: 1 播放, 2 分享, 3 保存, 4 详情
    private void d(int action) {
        pendingAction = action;
        if (selectedWorks == null) {
            dispatchPendingAction();
        } else {
            int checkFrom = 0;
            String errMsg = "导出失败";
            switch (pendingAction) {
                case 2:
                    checkFrom = 1;
                    errMsg = "分享失败";
                    break;

                case 4:
                    dispatchPendingAction();
                    return;

                default:
                    break;
            }

            // Reused across calls so onCancel can cancel whichever audit is showing.
            if (checkDialog == null) {
                checkDialog = new AuditHelper(hostActivity, null);
            }

            checkDialog.checkSensitive(errMsg,
                    selectedWorks.getWorksText(),
                    selectedWorks.sensitive_level,
                    selectedWorks.sensitive_words,
                    checkFrom,
                    new AuditHelper.CommAuditCallback() {
                        @Override
                        public void onResult(boolean passed) {
                            dispatchPendingAction();
                        }
                    });
        }
    }

    /**
     * Saves only when the work has an audio URL, naming the file after the work.
     */
    private void saveAudioToLocal() {
        if (StringUtil.isNotBlank(selectedWorks.audio_url)) {
            AudioSaver audioSaver = new AudioSaver(hostActivity);
            audioSaver.save(selectedWorks.works_name, selectedWorks.audio_url, 0);
        }
    }

    /**
     * Runs whichever action pendingAction holds when called; any other value does nothing.
     */
    private void dispatchPendingAction() {
        switch (pendingAction) {
            case 1:
                startAudioExport();
                break;
            case 2:
                shareWork();//分享请求
                break;
            case 3:
                saveAudioToLocal();//文件保存
                break;
            case 4:
                openWorkDetail();
                break;
            default:
                break;
        }
    }

    /**
     * Leaves edit mode and clears every row's delete flag so no stale selection survives; returns
     * true only if edit mode was on, letting the caller decide whether the event was consumed.
     */
    public boolean exitEditModeIfActive() {
        boolean quitedEdit = false;
        if (editMode) {
            //恢复非编辑状态
            editMode = false;
            quitedEdit = true;
            if (mAdapter != null) {
                ((MyWorksAdapter) mAdapter).setEditMode(false);
                final ArrayList<UserWorks> list = ((MyWorksAdapter) mAdapter).getData();
                if (list != null) {
                    for (UserWorks userWorks : list) {
                        userWorks.mSelectDelete = false;
                    }
                }
            }

            setHostEditMode(false);
        }

        return quitedEdit;
    }

    /**
     * Requires the host to be a MatrixMyWorksActivity, or the cast fails.
     */
    public void setHostEditMode(boolean isEditMode) {
        ((MatrixMyWorksActivity) hostActivity).setEditMode(isEditMode);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Once any synth broadcast has arrived, pausing clears the shared success flag.
        if (!synthActive) {
            UpgradeState.getInstance().audioSynthSuccess = false;
        }
    }

    @Override
    public void onDestroy() {
        // Releases the export job and the broadcast receiver that onCreate registered.
        super.onDestroy();
        cancelExport();
        unregisterSynthReceiver();
    }

    private void unregisterSynthReceiver() {
        if (synthReceiver != null) {
            LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(synthReceiver);
            synthReceiver = null;
        }
    }

    /**
     * On a success broadcast, finds the row by work id and marks it done: percent 100, status 1,
     * and the server's audio URL and text copied in, then redraws that row and saves the cache.
     */
    private final ActionBroadcastDispatcherReceiver.ActionHandler successListener = new ActionBroadcastDispatcherReceiver.ActionHandler() {

        @Override
        public String getAction() {
            return "action_audio_synth_success";
        }

        @Override
        public void handleAction(Context context, Intent intent) {
            synthActive = false;
            Bundle bundle = intent.getExtras();
            User_works_qry_singleResult successResult = (User_works_qry_singleResult)
                    bundle.getSerializable("key_audio_synth_result");
            // Needs a result with user_works and a non-empty list; otherwise the broadcast only
            // clears synthActive.
            if (successResult != null && successResult.user_works != null)
                if (mResult != null && !((Qry_user_works_listResult) mResult).userWorksList.isEmpty()) {
                    String workId = successResult.user_works.id;

                    if (StringUtil.isNotBlank(workId)) {
                        int size = ((Qry_user_works_listResult) mResult).userWorksList.size();
                        for (int i = 0; i < size; i++) {
                            if (workId.equals(((Qry_user_works_listResult) mResult).userWorksList.get(i).id)) {
                                ((Qry_user_works_listResult) mResult).userWorksList.get(i).percent = 100;
                                ((Qry_user_works_listResult) mResult).userWorksList.get(i).synth_stauts = 1;
                                ((Qry_user_works_listResult) mResult).userWorksList.get(i).audio_url = successResult.user_works.audio_url;
                                ((Qry_user_works_listResult) mResult).userWorksList.get(i).works_text = successResult.user_works.works_text;

                                refreshItemAt(i);

                                CacheManager.saveMyWorks((Qry_user_works_listResult) mResult,
                                        UserManager.getInstance().getUserId(), qryType == 2 ? 2 : 1);
                                // Ids are treated as unique, so the search stops at the first
                                // match.
                                break;
                            }
                        }
                    }
                }

        }
    };

    /**
     * On an error broadcast, sets the matching row's status to 0, saves the cache and redraws the
     * row; an unknown id changes nothing.
     */
    private final ActionBroadcastDispatcherReceiver.ActionHandler errorListener = new ActionBroadcastDispatcherReceiver.ActionHandler() {

        @Override
        public String getAction() {
            return "action_audio_synth_error";
        }

        @Override
        public void handleAction(Context context, Intent intent) {
            synthActive = false;
            if (mResult == null || (mResult != null && ((Qry_user_works_listResult) mResult).
                    userWorksList.isEmpty())) {
                return;
            }

            String workId = intent.getStringExtra("key_audio_synth_result_workid");
            if (StringUtil.isNotBlank(workId)) {
                int size = ((Qry_user_works_listResult) mResult).userWorksList.size();
                for (int i = 0; i < size; i++) {
                    if (workId.equals(((Qry_user_works_listResult) mResult).userWorksList.get(i).id)) {
                        ((Qry_user_works_listResult) mResult).userWorksList.get(i).synth_stauts = 0;

                        CacheManager.saveMyWorks((Qry_user_works_listResult) mResult,
                                UserManager.getInstance().getUserId(), qryType != 2 ? 1 : 2);

                        refreshItemAt(i);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Animates progress one point per tick; the poller stops once the list is gone, the index is
     * out of range, or the row's percent has reached its target. From 40 toward 45 it takes five
     * ticks, and the sixth stops it.
     */
    private final SynthProgressPoller.SynthProgressCallback progressListener = new SynthProgressPoller.SynthProgressCallback() {

        @Override
        public void onProgressTick(int index, SynthProgressPoller poller) {
            if (mResult == null || (mResult != null && ((Qry_user_works_listResult) mResult).
                    userWorksList.isEmpty()) || index >= ((Qry_user_works_listResult) mResult).
                    userWorksList.size() || ((Qry_user_works_listResult) mResult).
                    userWorksList.get(index).percent >= ((Qry_user_works_listResult) mResult).
                    userWorksList.get(index).toPercent) {
                poller.stop();
                return;
            }

            ((Qry_user_works_listResult) mResult).userWorksList.get(index).percent += 1;

            refreshItemAt(index);
        }
    };

    /**
     * On a percent broadcast, stores the reported percent as the row's target and starts a poller
     * to climb to it, rather than jumping there.
     */
    private final ActionBroadcastDispatcherReceiver.ActionHandler percentListener = new ActionBroadcastDispatcherReceiver.ActionHandler() {

        @Override
        public String getAction() {
            return "action_audio_synth_percent";
        }

        @Override
        public void handleAction(Context context, Intent intent) {
            synthActive = false;
            if (mResult == null || (mResult != null && ((Qry_user_works_listResult) mResult).
                    userWorksList.isEmpty())) {
                return;
            }

            String workId = intent.getStringExtra("key_audio_synth_result_workid");
            // A missing extra gives -1, so the first tick finds any non-negative percent already
            // at the target and stops.
            int percent = intent.getIntExtra("key_audio_synth_percent", -1);

            if (StringUtil.isNotBlank(workId)) {
                int size = ((Qry_user_works_listResult) mResult).userWorksList.size();
                for (int i = 0; i < size; i++) {

                    if (workId.equals(((Qry_user_works_listResult) mResult).userWorksList.get(i).id)) {
                        ((Qry_user_works_listResult) mResult).userWorksList.get(i).toPercent = percent;
                        startProgressPoll(i);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Handles only the response to the current delete; request code 1 means a lost connection and
     * 2 a timeout, while any other code is read as a server reply.
     */
    @Override
    public void onResponse(Response response, int requestCode) {
        super.onResponse(response, requestCode);
        if (response.getHttpRequest() == deleteRequest) {
            dismissLoadingDialog();
            if (requestCode == 1) {
                // 网络断开等原因导致
                showToastResId(R.string.network_exception_retry_later);
            } else if (requestCode == 2) {
                // 网络超时
                showToastResId(R.string.network_timeout);
            } else {
                BaseResponse tmpResult = (BaseResponse) response;
                if (tmpResult.requestSuccess()) {
                    // Success removes the rows by their delete flags, not by deleteIds, so the
                    // flags must still be set when the reply arrives.
                    removeDeletedWorks();
                } else {
                    showToast(tmpResult.getMessage());
                }
            }
        }
    }

    @Override
    protected void showEmptyView(boolean isShow, boolean isNetError) {
        if (isShow) {
            finishRefresh();
            if (mEmptyTextView == null || hostActivity == null || mEmptyLayout == null) {
                return;
            }
            if (isNetError) {
                mEmptyTextView.setText(R.string.net_fail_tip);
            } else {
                Drawable drawable = hostActivity.getResources().getDrawable(R.drawable.store_empty);
                // setCompoundDrawables draws nothing without bounds, so the 105 by 130 dp size is
                // converted to pixels first.
                drawable.setBounds(0, 0, DensityUtils.dpToPx(105.0F, hostActivity), DensityUtils.dpToPx(130.0F, hostActivity));
                mEmptyTextView.setCompoundDrawables(null, drawable, null, null);
                mEmptyTextView.setText(R.string.no_works);
            }
            mRecyclerView.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            if (mEmptyLayout != null) {
                mEmptyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes flagged rows in place, stepping i back after each removal so the next row is not
     * skipped. With A,B,C,D and B and C flagged, B goes at index 1, i returns to 1 and C goes
     * next.
     */
    private void removeDeletedWorks() {
        final Qry_user_works_listResult listResult = (Qry_user_works_listResult) mResult;
        for (int i = 0; i < listResult.size(); i++) {
            UserWorks userWorks = listResult.userWorksList.get(i);
            if (userWorks.mSelectDelete) {
                listResult.userWorksList.remove(userWorks);
                i--;
            }
        }

        // An emptied list switches to the empty view before the adapter redraws.
        if (listResult.size() <= 0) {
            onListEmpty();
        }

        mAdapter.notifyDataSetChanged();
        //更新本地缓存
        int cacheType = qryType == 2 ? 2 : 1;
        // Saves the trimmed list so a cached load does not bring deleted works back.
        CacheManager.saveMyWorks(listResult, UserManager.getInstance().getUserId(), cacheType);
    }

    /**
     * showCancel is true only on the auto-open path and false for a row's ring button.
     */
    private void showTipDialog(String workId, boolean showCancel) {
        final Context context = getContext();
        SetRingDialog dialog = new SetRingDialog(context, new WorkIdClickListener(workId), showCancel);
        dialog.show();
    }

    /**
     * Holds the work id until the user confirms in the ring dialog, then starts ring generation
     * for it.
     */
    private class WorkIdClickListener implements View.OnClickListener {
        private final String mWorkId;

        private WorkIdClickListener(String workId) {
            mWorkId = workId;
        }

        @Override
        public void onClick(View view) {
            requestRingGen(mWorkId);
            SunflowerHelper.logEvent(getContext(), "0803007_01");
        }
    }

    /**
     * A successful generation schedules the first URL poll after 5 seconds, with 5 attempts; a
     * failure toasts and closes the loading dialog.
     */
    private class H5UrlGenCallback implements RequestListener {

        @Override
        public void onResponse(Response response, int requestCode) {
            RingH5UrlGenResult result = (RingH5UrlGenResult) response;
            if (requestCode == 0 && result.requestSuccess()) {
                int maxTimes = 5;
                handler.postDelayed(new H5UrlPollTask(result.gen_id, maxTimes), 5000L);
            } else {
                final Context context = getContext();
                ToastUtil.showToast(context, "网络出错，请稍候重试！");
                dismissLoadingDialog();
            }
        }
    }

    /**
     * A single shared callback for every ring generation request.
     */
    private RequestListener ringGenCallback = new H5UrlGenCallback();

    /**
     * Carries the attempts left for one poll; success opens the ring page with the returned URL.
     */
    private class H5UrlGetCallback implements RequestListener {
        private final int remaining;
        private final String genId;

        private H5UrlGetCallback(String genId, int remaining) {
            this.remaining = remaining;
            this.genId = genId;
        }

        @Override
        public void onResponse(Response response, int requestCode) {
            RingH5UrlGetResult result = (RingH5UrlGetResult) response;
            if (requestCode == 0 && result.requestSuccess()) {
                dismissLoadingDialog();
                final Context context = getContext();
                Intent intent = new Intent(context, CommonH5Activity.class);
                intent.putExtra("link_url", result.url);
                intent.putExtra("informThirdExitOpenability", true);
                intent.putExtra("title", "设置彩铃");
                startActivityWithAnim(intent);
            } else {
                // Each failure waits as many seconds as attempts remain, so from 5 the polls come
                // at 5, 4, 3, 2 and 1 second gaps; after the fifth failure it stops and toasts.
                int i = remaining - 1;
                if (i > 0) {
                    handler.postDelayed(new H5UrlPollTask(genId, i), i * 1000L);
                } else {
                    dismissLoadingDialog();
                    ToastUtil.showToast(getContext(), "网络出错，请稍候重试！");
                }
            }
        }
    }

    /**
     * Posted on the handler; each run sends one URL request whose callback carries the same id and
     * attempt count.
     */
    private class H5UrlPollTask implements Runnable {

        private final String genId;
        private final int remaining;

        private H5UrlPollTask(String genId, int remaining) {
            this.remaining = remaining;
            this.genId = genId;
        }

        @Override
        public void run() {
            Context context = getContext();
            new RingH5UrlGetRequest(new H5UrlGetCallback(genId, remaining), genId).start(context);
        }
    }

    /**
     * Shows the loading dialog that the generation and poll callbacks later close.
     */
    private void requestRingGen(String workId) {
        showLoadingDialog(false, -1, 0);
        Context context = getContext();
        new RingH5UrlGenRequest(ringGenCallback, workId).start(context);
    }

    /**
     * Multi-speaker works cannot be reused here, so a single-button dialog offers the website
     * instead; other works are reused only when they have text.
     */
    private void reuseWorks(BaseWorks works) {
        if (works != null) {
            if (works.hasMultiSpeaker()) {
                final ConfirmDialog confirmDialog = new ConfirmDialog(hostActivity, hostActivity.getString(R.string.unsupport_multianchor_tips), null, hostActivity.getString(R.string.enter_web_tips), null, false);
                confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirmed() {
                        // Prefers the website from the cached base config and falls back to the
                        // bundled string when it is missing or blank.
                        AppBaseConfigResult baseConfigResult = CacheManager.getAppBaseConfig();
                        String webUrl = null;
                        if (baseConfigResult != null && StringUtil.isNotBlank(baseConfigResult.website)) {
                            webUrl = baseConfigResult.website;
                        }

                        if (StringUtil.isBlank(webUrl)) {
                            webUrl = hostActivity.getString(R.string.website);
                        }

                        pausePlayer();
                        BrowserLauncher.openUrl(hostActivity, webUrl);
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
                confirmDialog.showSingleButton();
                confirmDialog.show();
            } else if (StringUtil.isNotBlank(works.getWorksText())) {
                reuseWorksDirectly(works);
            }
        }
    }

    /**
     * Starts the create screen, then pauses any playback.
     */
    private void reuseWorksDirectly(BaseWorks works) {
        launchCreateActivity(works, null);
        pausePlayer();
    }

    /**
     * Rebuilds synthesis settings, speaker and optional background music from the work so the
     * create screen opens prefilled.
     */
    private void launchCreateActivity(BaseWorks works, Scene scene) {
        SynthInfo synthInfo = new SynthInfo();
        synthInfo.speaker_no = works.getSpeakerNo();
        synthInfo.bgmusic_no = works.getBgMusicNo();
        synthInfo.speaking_rate = String.valueOf(works.getSpeakerRate());
        // Runs the text through LyricsParser.filterText with a pattern matching tags such as
        // [sd12], then formats the result.
        synthInfo.speaking_text = LyricsParser.format(LyricsParser.filterText(works.getWorksText(), "\\[sd([0-9]+)\\]"));

        Speaker speaker = new Speaker();
        speaker.speaker_no = works.getSpeakerNo();
        speaker.speaker_name = works.getSpeakerName();
        speaker.img_url = works.getSpeakerImgUrl();
        speaker.is_vip = works.getSpeakerVip();
        BgMusic selectedBgMusic = null;
        // Background music is passed only when both its number and audio URL are present;
        // otherwise null.
        if (StringUtil.isNotBlank(works.getBgMusicNo()) && StringUtil.isNotBlank(works.getBgMusicAudioUrl())) {
            selectedBgMusic = new BgMusic();
            selectedBgMusic.music_id = works.getBgMusicNo();
            selectedBgMusic.music_name = works.getBgMusicName();
            selectedBgMusic.audio_url = works.getBgMusicAudioUrl();
        } else {
            selectedBgMusic = null;
        }
        int speakerRate = works.getSpeakerRate();

        Intent intent = CreateWorkPresenter.createIntent(hostActivity, synthInfo, speaker, selectedBgMusic, speakerRate, works.getWorksId(), works.getWorksName(), null, null, scene);
        // Work type 1 maps to fromtype 1 and type 2 to fromtype 3; other types add no extra.
        if (works.getType() == 1) {
            intent.putExtra("fromtype", 1);
        } else if (works.getType() == 2) {
            intent.putExtra("fromtype", 3);
        }

        startActivityWithAnim(intent);
    }

    /**
     * Pauses playback that is running so it can resume, and stops a player that is still opening
     * or preparing; with no service or any other state it does nothing.
     */
    protected void pausePlayer() {
        PlayerService playerService = PlayerHelper.getService();
        if (playerService != null) {
            final PlaybackState playbackState = playerService.getPlayState();
            if (playbackState == PlaybackState.PLAYING) {
                playerService.pause();
            } else if (playbackState == PlaybackState.OPENING || playbackState == PlaybackState.PREPARE) {
                playerService.stop();
            }
        }
    }
}
