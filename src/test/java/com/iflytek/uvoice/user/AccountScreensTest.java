package com.iflytek.uvoice.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.iflytek.addubbing.R;
import com.iflytek.domain.user.UserManager;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Account jobs from their screens: register, password and SMS login, reset, WeChat sign-in, log out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreenTestBase.App.class)
public class AccountScreensTest extends ScreenTestBase {

    private static final Callable<Boolean> LOGGED_IN = new Callable<Boolean>() {
        public Boolean call() {
            return UserManager.getInstance().isLoggedIn();
        }
    };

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
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        sendSmsCode(register.getWindow().getDecorView(), "13900000011");
        type(register.getWindow().getDecorView(), R.id.smscode_edit, server.lastSmsCode("13900000011"));
        type(register.getWindow().getDecorView(), R.id.password_edit, "secret1");
        register.findViewById(R.id.regitserbtn).performClick();
        waitFinished(register);
        assertTrue(org.robolectric.Shadows.shadowOf(register).getResultIntent().getBooleanExtra("login_success", false));

        UserManager.getInstance().saveUserInfo(app, new com.iflytek.domain.bean.UserInfo());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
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
        type(root, R.id.smscode_edit, "000000".equals(code) ? "111111" : "000000");
        root.findViewById(R.id.loginbtn).performClick();
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.getInstance().isLoggedIn());

        type(root, R.id.smscode_edit, code);
        root.findViewById(R.id.loginbtn).performClick();
        waitFinished(login);
        assertEquals("13900000012", UserManager.getInstance().getPhone());
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() throws Exception {
        registerAndLogin("13900000013", "secret1");
        UserManager.getInstance().saveUserInfo(app, new com.iflytek.domain.bean.UserInfo());
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        View root = reset.getWindow().getDecorView();
        sendSmsCode(root, "13900000013");
        type(root, R.id.smscode_edit, server.lastSmsCode("13900000013"));
        type(root, R.id.password_edit, "secret2");
        root.findViewById(R.id.regitserbtn).performClick();
        waitFinished(reset);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View page = fragmentView(login, PasswordLoginFragment.class);
        type(page, R.id.caller_edit, "13900000013");
        type(page, R.id.password_edit, "secret2");
        page.findViewById(R.id.loginbtn).performClick();
        waitUntil(LOGGED_IN);
    }

    @Test
    public void weixinSignInWithTheStandInsAnswerCompletes() throws Exception {
        WXAPIFactory.setClientApi(0x22000001);
        try {
            MatrixLoginActivity login = Robolectric.buildActivity(MatrixLoginActivity.class).setup().get();
            login.findViewById(R.id.ll_wxlogin).performClick();
            assertTrue(IWXAPI.getSentRequests().get(IWXAPI.getSentRequests().size() - 1) instanceof SendAuth.Req);
            login.sendBroadcast(new Intent("wx_authorize").putExtra("wx_code", "code42"));
            waitFinished(login);
            assertTrue(UserManager.getInstance().isLoggedIn());
        } finally {
            WXAPIFactory.setClientApi(0);
        }
    }

    @Test
    public void logOutClearsTheSession() throws Exception {
        registerAndLogin("13900000014", "secret1");
        UserAccountEditActivity edit = Robolectric.buildActivity(UserAccountEditActivity.class).setup().get();
        edit.findViewById(R.id.logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
        waitFinished(edit);
        UserManager.getInstance().init(app);
        assertFalse(UserManager.getInstance().isLoggedIn());
    }
}
