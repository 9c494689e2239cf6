/*
 * Page delegate whose view hosts a VideoTabFragment in its rl_container and whose title is a fixed
 * string; host results, dialog actions and dialog cancels are ignored.
 */
package com.iflytek.uvoice.res;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.iflytek.addubbing.R;
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.LoadingDialog;

public class VideoDubbingPage extends ActivityDelegate {

    public VideoDubbingPage(AnimationActivity activity) {
        super(activity);
    }

    @Override
    protected View createView() {
        View contentView = View.inflate(activity, R.layout.activity_audiosample, null);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        VideoTabFragment videoTabFragment = new VideoTabFragment();
        // commitAllowingStateLoss lets the transaction run after the activity has saved its state
        // instead of throwing, though the change may be lost if the activity is later restored
        // from saved state.
        fragmentManager.beginTransaction()
            .replace(R.id.rl_container, videoTabFragment)
            .commitAllowingStateLoss();
        return contentView;
    }

    @Override
    public CharSequence getTitle() {
        return "视频配音";
    }

    @Override
    public void onHostActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDialogAction(LoadingDialog dialog, int which) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

}
