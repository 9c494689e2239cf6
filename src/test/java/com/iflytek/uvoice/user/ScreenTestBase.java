package com.iflytek.uvoice.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.config.AppConfig;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.network.Await;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.domain.user.UserManager;
import com.iflytek.stub.backend.BackendServer;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.helper.DiskCache;
import com.iflytek.uvoice.http.request2.UserLoginRequest;
import com.iflytek.uvoice.http.request2.UserRegisterRequest;
import com.iflytek.uvoice.http.request2.UserSendSmsRequest;
import com.iflytek.uvoice.http.result.user.User_loginResult;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The user screens against the backend stand-in: server, logged-out start, waiting on the main looper. */
public abstract class ScreenTestBase {
    protected BackendServer server;
    protected final UVoiceApplication app = (UVoiceApplication) RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // a fresh start of the app: its process-wide local broadcaster and caches keep nothing of an
        // earlier test (receivers of its screens, answers of its server, its player service)
        com.iflytek.uvoice.helper.PlayerHelper.setService(null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(DiskCache.class, "caches").clear();
        ReflectionHelpers.setStaticField(CacheManager.class, "instance", null);
        // a media player called in the wrong state answers with an error, as a device's does
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        server = new BackendServer();
        AppConfig.baseUrl = server.start(0);
        // what a screen that starts the app (splash) reads again, and the synthesis server's fallback
        System.setProperty("backend.url", AppConfig.baseUrl);
        System.setProperty("synth.url", AppConfig.baseUrl.replace(BackendServer.PREFIX, "/files/synth"));
        AppConfig.appId = "test";
        AppConfig.version = "1.0";
        UserSession.getInstance().clearToken();
        UserSession.getInstance().key = null;
        UserManager.getInstance().saveUserInfo(app, new UserInfo());
    }

    @After
    public void stopServer() {
        // the test's pages still shown are left, as the home key leaves them: their players and
        // timers stop, and nothing of them runs on in a later test
        for (Activity page : androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED)) {
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
        }
        // and the player stops, as the app's exit stops it, so that no page's progress timer ticks on
        com.iflytek.musicplayer.PlayerService player = com.iflytek.uvoice.helper.PlayerHelper.getService();
        if (player != null) {
            player.stop();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // the test's windows go, so that pictures still loading find no screen to lay out after it
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (View view : new java.util.ArrayList<View>(ReflectionHelpers.<java.util.List<View>>getField(windows, "mViews"))) {
            windows.removeView(view, true);
        }
        server.stop();
    }

    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /** Asks for an SMS code from the screen and waits until the screen has the answer. */
    protected void sendSmsCode(View root, String phone) throws Exception {
        type(root, com.iflytek.addubbing.R.id.caller_edit, phone);
        root.findViewById(com.iflytek.addubbing.R.id.sendsmscode).performClick();
        final String sent = app.getString(com.iflytek.addubbing.R.string.sendsmscode_success);
        waitUntil(() -> sent.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static void waitFinished(final Activity activity) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Registers phone with password through the requests and keeps the user logged in. */
    protected UserInfo registerAndLogin(String phone, String password) throws Exception {
        Await sms = new Await();
        new UserSendSmsRequest(sms, phone, "1").start(app);
        sms.waitFor();
        Await reg = new Await();
        new UserRegisterRequest(reg, phone, server.lastSmsCode(phone), password).start(app);
        assertTrue(((BaseResponse) reg.waitFor().response).requestSuccess());
        return login(phone, password);
    }

    /** Logs in with phone and password through the request and keeps the user logged in. */
    protected UserInfo login(String phone, String password) throws Exception {
        Await login = new Await();
        new UserLoginRequest(login, phone, password).start(app);
        UserInfo info = ((User_loginResult) login.waitFor().response).userInfo;
        UserManager.getInstance().saveUserInfo(app, info);
        return info;
    }
}
