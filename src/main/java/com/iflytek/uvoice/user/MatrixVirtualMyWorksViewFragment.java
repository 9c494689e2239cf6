/*
 * Hosts the "my works" page, putting either an audio or a video works list into its container
 * based on the arguments it receives. On start it also retries uploading any queued offline works.
 * Its public edit and back methods forward to whichever child list is shown, and the video list
 * takes priority whenever it exists.
 */
package com.iflytek.uvoice.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.addubbing.R;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.OfflineQryParm;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.http.core.RequestListener;
import com.iflytek.http.core.Response;
import com.iflytek.domain.bean.Scene;
import com.iflytek.uvoice.create.OfflineWorkRequest;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.OfflineWorkUploadRequest;

/**
 * 我的作品
 */

public class MatrixVirtualMyWorksViewFragment extends BaseFragment {
    private AudioWorksFragment worksFragment;
    private VideoWorksFragment videoWorksFragment;

    private Scene scene;
    /**
     * Stays -1 only when there are no arguments; a bundle without "loc_video" or "from_type" gives
     * 0 from getInt.
     */
    private int locVideo = -1;
    private int fromType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (null != bundle) {
            this.scene = (Scene) bundle.getSerializable(Scene.KEY);
            this.fromType = bundle.getInt("from_type");
            this.locVideo = bundle.getInt("loc_video");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SunflowerHelper.logEvent(hostActivity, "0801000_06");
        return inflater.inflate(R.layout.fragment_matrix_myworks_virtual, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initWorksFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        onPrepared();
    }

    /**
     * Always builds an audio list, but it is added only when no video list was asked for.
     * Scene-related arguments, including the host intent's work id and order flag, are passed only
     * when a scene exists.
     */
    private void initWorksFragment() {
        worksFragment = new AudioWorksFragment();
        if (null != scene) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(Scene.KEY, scene);
            bundle.putSerializable("work_id", hostActivity.getIntent().getStringExtra("work_id"));
            bundle.putBoolean("qry_order_state", hostActivity.getIntent().getBooleanExtra("qry_order_state", false));
            bundle.putInt("qry_type", 1);
            bundle.putInt("from_type", fromType);
            worksFragment.setArguments(bundle);
        }

        // 进入视频作品
        if (locVideo == 1) {
            videoWorksFragment = new VideoWorksFragment();
        }

        // After re-creation the container already holds a child, so that child is reused and cast
        // by the same loc_video rule instead of a second one being added.
        Fragment restored = getChildFragmentManager().findFragmentById(R.id.container);
        if (restored != null) {
            if (videoWorksFragment != null) {
                videoWorksFragment = (VideoWorksFragment) restored;
            } else {
                worksFragment = (AudioWorksFragment) restored;
            }
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.container, videoWorksFragment != null ? videoWorksFragment : worksFragment);
        // Allows the commit even after state has been saved, so that it does not throw.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Called from onActivityCreated; when from_type is 10, the offline upload is skipped.
     */
    @Override
    protected void onPrepared() {
        // 上传离线作品
        if (fromType != 10) {
            uploadOfflineWorks();
        }
    }

    /**
     * Sends one upload per non-null queued entry, and each runs on its own; one entry's failure
     * does not stop the others.
     */
    private void uploadOfflineWorks() {
        OfflineWorkRequest offlineRequest = CacheManager.getOfflineWorkRequest();
        if (offlineRequest != null && !offlineRequest.requests.isEmpty()) {
            OfflineWorkUploadRequest request;
            final int count = offlineRequest.requests.size();
            for (int i = 0; i < count; i++) {
                final OfflineQryParm parm = offlineRequest.requests.get(i);
                if (parm == null) {
                    continue;
                }

                request = new OfflineWorkUploadRequest(new RequestListener() {
                    @Override
                    public void onResponse(Response response, int code) {
                        // An uploaded work leaves the queue; a failed one stays for the next visit.
                        if (code == 0 && ((BaseResponse) response).requestSuccess()) {
                            CacheManager.removeOfflineWork(parm);
                        }
                    }
                }, parm.works_id, parm.audio_url, parm.audio_duration, parm.bgmusic_url);
                request.start(hostActivity);
            }
        }
    }


    /**
     * Reloads the audio list if it has loaded before, otherwise loads it for the first time with
     * false; this method never touches the video list.
     */
    public void tryLazyLoad() {
        if (worksFragment.isLoaded()) {
            worksFragment.reload();
        } else {
            worksFragment.load(false);
        }
    }

    // ----------- 编辑 -----------------
    public void toggleEditMode() {
        if (videoWorksFragment != null) {
            if (videoWorksFragment.canEnterEditMode()) {
                videoWorksFragment.enterEditMode();
            }
            return;
        }
        worksFragment.toggleEditMode();
    }

    /**
     * Forwards back handling to the shown child list and returns its result, handleBack for video
     * or exitEditModeIfActive for audio.
     */
    public Boolean isAllSelected() {
        if (videoWorksFragment != null) {
            return videoWorksFragment.handleBack();
        }
        return worksFragment.exitEditModeIfActive();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled: a success toast shows 200 ms later and
        // the audio list's export is paused.
        if (requestCode == 1 && resultCode == android.app.Activity.RESULT_OK) {
            toastHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showToastResId(R.string.qroutput_scan_success);
                }
            }, 200);
            worksFragment.pauseExport();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onTimeout(LoadingDialog dialog, int type) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SunflowerHelper.onPageEnd(hostActivity, "0801000_07", "0801000_06");
    }

    protected final Handler toastHandler = new Handler();

}
