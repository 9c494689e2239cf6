/*
 * Shows the account screen with the current user name, a change-password entry that is visible
 * only while logged in, and a logout button. Change password opens ModifyPasswordActivity with
 * request code 1. When that returns RESULT_OK, a message is posted to uiHandler 200 ms later, and
 * onMessage shows a success toast. Logout first asks for confirmation. It then unbinds the
 * analytics user, replaces the stored user with an empty UserInfo, resets the UpgradeState flags
 * and count, notifies UVoiceService, clears the creation draft and finishes the activity.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.commonactivity.ActivityDelegate;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.user.UserManager;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.sunflower.entity.UserEntity;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.UpgradeState;
import com.iflytek.uvoice.service.UVoiceService;

public class UserAccountEditPage extends ActivityDelegate implements View.OnClickListener {
    private TextView phoneText;
    private View modifyPasswordButton;
    private View logoutButton;

    public UserAccountEditPage(AnimationActivity activity) {
        super(activity);
    }

    @Override
    protected View createView() {
        // Inflated with a null parent, so the inflater does not apply the root's layout params.
        View view = LayoutInflater.from(activity).inflate(R.layout.useraccount_edit_layout, null);
        phoneText = (TextView) view.findViewById(R.id.caller);
        modifyPasswordButton = view.findViewById(R.id.modify_password);
        logoutButton = view.findViewById(R.id.logout);

        UserManager info = UserManager.getInstance();
        // Visibility is decided once, when the view is built; it is not refreshed if the login
        // state changes while the page is open.
        if (info.isLoggedIn()) {
            modifyPasswordButton.setVisibility(View.VISIBLE);
        } else {
            modifyPasswordButton.setVisibility(View.GONE);
        }
        String userName = UserManager.getInstance().getUserName();
        phoneText.setText(userName);

        modifyPasswordButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        return view;
    }

    @Override
    public CharSequence getTitle() {
        return "编辑资料";
    }

    @Override
    public void onHostActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The toast is not shown inside this callback; a delayed RESULT_MODIFY_PWD message
            // triggers it from onMessage after 200 ms.
            uiHandler.sendEmptyMessageDelayed(RESULT_MODIFY_PWD, 200L);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onDialogAction(LoadingDialog dialog, int resultCode) {

    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the fields set in createView; clicks from any
        // other view are ignored.
        if (view == modifyPasswordButton) {
            Intent intent = new Intent(activity, ModifyPasswordActivity.class);
            // Request code 1 is what onHostActivityResult checks for.
            activity.startActivityWithAnim(intent, 1, R.anim.push_left_in, R.anim.push_right_out);
        } else if (view == logoutButton) {
            confirmLogout();
        }
    }

    private void confirmLogout() {
        // Nothing changes until the user confirms; onCancelled leaves the account untouched.
        ConfirmDialog dialog = new ConfirmDialog(activity, "确认退出登录？", "", false);
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirmed() {
                UserManager userInfo = UserManager.getInstance();
                // Runs before saveUserInfo replaces the stored user, while UserManager still
                // returns the departing user's id, phone and name.
                unbindSunflowerUser(userInfo);
                // Sets coins on the current in-memory user object to -1 before the empty UserInfo
                // is saved in its place.
                userInfo.userInfo.coins = -1;
                userInfo.saveUserInfo(activity, new UserInfo());
                // Clears the flags and the count held in the UpgradeState singleton, so the next
                // account starts from false and zero.
                UpgradeState.getInstance().worksUpdated = false;
                UpgradeState.getInstance().storeUpdated = false;
                UpgradeState.getInstance().storeCount = 0;
                UVoiceService.onUserLogout(activity);
                UVoiceService.onAccountChanged(activity);

                // Drops the cached creation draft before the page closes.
                CacheManager.clearCreateDraft();
                activity.finish();
            }

            @Override
            public void onCancelled() {

            }
        });
        dialog.show();
    }

    /**
     * Same as bindSunflowerUser on the registration page, but with the Logout state and no user
     * type; the flush sends it before the activity finishes.
     */
    private void unbindSunflowerUser(UserManager info) {
        UserEntity userEntity = new UserEntity();
        userEntity.setuId(info.getUserId());
        userEntity.setUNumber(info.getPhone());
        userEntity.setuName(info.getUserName());
        FlowerCollector.bindUser(activity.getApplicationContext(), FlowerCollector.UserState.Logout, userEntity);
        FlowerCollector.flush(activity.getApplicationContext());
    }

    /**
     * What-code posted by onHostActivityResult and matched in onMessage.
     */
    private final static int RESULT_MODIFY_PWD = 1510;

    @Override
    protected void onMessage(Message msg) {
        // Base handling runs first; only RESULT_MODIFY_PWD is handled here, and other codes fall
        // through.
        super.onMessage(msg);
        switch (msg.what) {
            case RESULT_MODIFY_PWD:
                showToastById(R.string.modifypassword_success);
                break;
            default:
                break;
        }
    }
}
