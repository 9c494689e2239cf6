/*
 * Drives the account screens under Robolectric against the test server. Each test builds
 * activities, types into their fields, clicks their buttons and then checks the shared UserManager
 * singleton, the latest toast or a server answer. Between logins, tests store an empty UserInfo
 * through saveUserInfo, so the next login has to fill in the user itself. SMS codes are read back
 * with server.lastSmsCode after sendSmsCode, so a code is typed only once it has been sent. WeChat
 * and Huawei sign-in hang on static switches, WXAPIFactory.setClientApi and
 * HMSAgent.Hwid.setAnswer, which are put back in finally blocks so later tests see both apps as
 * absent again.
 */
package com.iflytek.uvoice.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.iflytek.addubbing.R;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.domain.network.Await;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.user.UserManager;
import com.iflytek.uvoice.http.request2.UserDataStatRequest;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Account jobs from their screens: register, password and SMS login, reset and change password, WeChat and Huawei sign-in, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends ScreenTestBase {

    /**
     * Condition for waitUntil that turns true once the shared UserManager reports a logged-in
     * user, for the case where no finishing screen can be waited on.
     */
    private static final Callable<Boolean> LOGGED_IN = new Callable<Boolean>() {
        public Boolean call() {
            return UserManager.getInstance().isLoggedIn();
        }
    };

    /**
     * Returns the view of the first attached fragment of the given class on the login screen and
     * skips fragments of other types. When none matches, it throws an AssertionError naming the
     * type, so the test stops at the lookup rather than on a null view.
     */
    private View fragmentView(LoginActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type + " not shown");
    }

    @Test
    public void registerThenLogInByPassword() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // anything is typed into them.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        sendSmsCode(register.getWindow().getDecorView(), "13900000011");
        // lastSmsCode reads the code the server holds for this number, so it has to come after
        // sendSmsCode.
        type(register.getWindow().getDecorView(), R.id.smscode_edit, server.lastSmsCode("13900000011"));
        type(register.getWindow().getDecorView(), R.id.password_edit, "secret1");
        register.findViewById(R.id.regitserbtn).performClick();
        waitFinished(register);
        // Registration finishes with a result intent. The false default means a missing
        // login_success extra fails the check.
        assertTrue(shadowOf(register).getResultIntent().getBooleanExtra("login_success", false));

        // Swaps the registered user for an empty UserInfo, so the phone asserted at the end has to
        // come from the password login below.
        UserManager.getInstance().saveUserInfo(app, new com.iflytek.domain.bean.UserInfo());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // LoginActivity shows its pages as fragments, so the password page is found by fragment
        // class.
        View page = fragmentView(login, PasswordLoginFragment.class);
        type(page, R.id.caller_edit, "13900000011");
        type(page, R.id.password_edit, "secret1");
        page.findViewById(R.id.loginbtn).performClick();
        waitFinished(login);
        assertEquals("13900000011", UserManager.getInstance().getPhone());
    }

    @Test
    public void smsLoginRefusesAWrongCodeAndTakesTheRightOne() throws Exception {
        MatrixLoginActivity login = Robolectric.buildActivity(MatrixLoginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        sendSmsCode(root, "13900000012");
        String code = server.lastSmsCode("13900000012");
        // Chooses a code that is surely wrong: 000000, unless that is the real code, in which case
        // 111111.
        type(root, R.id.smscode_edit, "000000".equals(code) ? "111111" : "000000");
        root.findViewById(R.id.loginbtn).performClick();
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.getInstance().isLoggedIn());

        type(root, R.id.smscode_edit, code);
        root.findViewById(R.id.loginbtn).performClick();
        waitFinished(login);
        // kept across a restart
        UserManager.getInstance().userInfo = new com.iflytek.domain.bean.UserInfo();
        // init reloads the user after the in-memory UserInfo was replaced, so the phone checked
        // next comes from what the login stored.
        UserManager.getInstance().init(app);
        assertEquals("13900000012", UserManager.getInstance().getPhone());
    }

    @Test
    public void theLoginScreenWorksAfterARotation() throws Exception {
        // recreate() destroys and rebuilds the activity the way a configuration change does, so
        // the WeChat button is clicked on the rebuilt instance.
        MatrixLoginActivity login = Robolectric.buildActivity(MatrixLoginActivity.class).setup().recreate().get();
        login.findViewById(R.id.ll_wxlogin).performClick();
        // With no client API set, WeChat counts as not installed, and the click only shows a
        // toast.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetThenChangeThePasswordAndLogInWithTheNewOne() throws Exception {
        // Creates the account whose password is reset by SMS and then changed from the account
        // screen.
        registerAndLogin("13900000013", "secret1");
        UserManager.getInstance().saveUserInfo(app, new com.iflytek.domain.bean.UserInfo());
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        View root = reset.getWindow().getDecorView();
        sendSmsCode(root, "13900000013");
        type(root, R.id.smscode_edit, server.lastSmsCode("13900000013"));
        type(root, R.id.password_edit, "secret2");
        // The reset page uses the same button id as the register page.
        root.findViewById(R.id.regitserbtn).performClick();
        waitFinished(reset);

        login("13900000013", "secret2");
        UserAccountEditActivity edit = Robolectric.buildActivity(UserAccountEditActivity.class).setup().get();
        // The edit screen only starts ModifyPasswordActivity. The test builds that activity from
        // the started intent, so any extras it carries arrive.
        edit.findViewById(R.id.modify_password).performClick();
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        root = modify.getWindow().getDecorView();
        type(root, R.id.old_password_edit, "secret2");
        type(root, R.id.password_edit, "secret3");
        root.findViewById(R.id.confirm).performClick();
        waitFinished(modify);

        UserManager.getInstance().saveUserInfo(app, new com.iflytek.domain.bean.UserInfo());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View page = fragmentView(login, PasswordLoginFragment.class);
        type(page, R.id.caller_edit, "13900000013");
        type(page, R.id.password_edit, "secret3");
        page.findViewById(R.id.loginbtn).performClick();
        // The last login is checked through LOGGED_IN, waiting on the UserManager state instead of
        // on the activity finishing.
        waitUntil(LOGGED_IN);
    }

    @Test
    public void weixinAndHuaweiSignInFailWithoutTheirAppsAndCompleteWithTheStandInsAnswer() throws Exception {
        MatrixLoginActivity login = Robolectric.buildActivity(MatrixLoginActivity.class).setup().get();
        login.findViewById(R.id.ll_wxlogin).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // A nonzero client API makes WeChat look installed inside this try block, and the finally
        // sets it back to 0.
        WXAPIFactory.setClientApi(0x22000001);
        try {
            login.findViewById(R.id.ll_wxlogin).performClick();
            // The newest request sent to WeChat has to be an auth request, which shows the click
            // asked for a code.
            assertTrue(IWXAPI.getSentRequests().get(IWXAPI.getSentRequests().size() - 1) instanceof SendAuth.Req);
            // another app's broadcast of a code starts no sign-in
            login.sendBroadcast(new Intent("wx_authorize").putExtra("wx_code", "code41"));
            // Runs the work posted to the main looper, so any receiver of the global broadcast has
            // already acted before the dialog check.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
            // WeChat's answer, as its callback screen hands it to the app
            android.support.v4.content.LocalBroadcastManager.getInstance(login).sendBroadcast(new Intent("wx_authorize").putExtra("wx_code", "code42"));
            // The code delivered by local broadcast carries the sign-in through to its end, and
            // the screen finishes.
            waitFinished(login);
            assertTrue(UserManager.getInstance().isLoggedIn());
        } finally {
            WXAPIFactory.setClientApi(0);
        }

        // the Huawei channel's build
        UserManager.getInstance().saveUserInfo(app, new com.iflytek.domain.bean.UserInfo());
        // The channel is saved and restored in finally because AppConfig.channel is static and
        // other tests read it.
        String channel = AppConfig.channel;
        AppConfig.channel = "10010036";
        try {
            login = Robolectric.buildActivity(MatrixLoginActivity.class).setup().get();
            login.findViewById(R.id.ll_hwlogin).performClick();
            // Before an answer is set, the Huawei SDK reports NO_HMS, and the screen puts that
            // code into its failure toast.
            assertEquals("华为登陆失败：" + HMSAgent.NO_HMS, ShadowToast.getTextOfLatestToast());
            // From here the Huawei sign-in answers with code 0 and this account, whose display
            // name becomes the app's user name.
            HMSAgent.Hwid.setAnswer(0, new SignInHuaweiId("union7", "open7", "华为用户", null));
            login.findViewById(R.id.ll_hwlogin).performClick();
            waitFinished(login);
            assertEquals("华为用户", UserManager.getInstance().getUserName());
        } finally {
            AppConfig.channel = channel;
            HMSAgent.Hwid.setAnswer(HMSAgent.NO_HMS, null);
        }
    }

    @Test
    public void logOutClearsTheSession() throws Exception {
        registerAndLogin("13900000014", "secret1");
        UserAccountEditActivity edit = Robolectric.buildActivity(UserAccountEditActivity.class).setup().get();
        edit.findViewById(R.id.logout).performClick();
        // Logging out asks for confirmation in a dialog, and dlg_ok confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
        waitFinished(edit);
        // Reloading from storage shows that the logout was stored and not only applied in memory.
        UserManager.getInstance().init(app);
        assertFalse(UserManager.getInstance().isLoggedIn());
        // the server no longer answers as that user
        Await stat = new Await();
        new UserDataStatRequest(stat, 1, 1, 1, 1).start(app);
        assertEquals("请先登录", ((BaseResponse) stat.waitFor().response).getMessage());
    }
}
