package com.iflytek.uvoice.http.request2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.iflytek.domain.config.AppConfig;
import com.iflytek.domain.config.UserSession;
import com.iflytek.domain.network.Await;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.stub.backend.BackendServer;
import com.iflytek.uvoice.http.result.user.User_loginResult;
import com.iflytek.uvoice.http.result.user.User_registerResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account calls through the app's request classes against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
    private BackendServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = new BackendServer();
        AppConfig.baseUrl = server.start(0);
        AppConfig.appId = "test";
        AppConfig.version = "1.0";
        UserSession.getInstance().clearToken();
        UserSession.getInstance().key = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private BaseResponse send(com.iflytek.http.core.BaseHttpRequest request, Await await) throws Exception {
        request.start(context);
        assertEquals(0, await.waitFor().code);
        return (BaseResponse) await.response;
    }

    @Test
    public void registerThenLoginGivesTokenAndUserInfo() throws Exception {
        Await sms = new Await();
        assertTrue(send(new UserSendSmsRequest(sms, "13900000001", "1"), sms).requestSuccess());
        Await reg = new Await();
        User_registerResult registered = (User_registerResult) send(
                new UserRegisterRequest(reg, "13900000001", server.lastSmsCode("13900000001"), "secret1"), reg);
        assertTrue(registered.getMessage(), registered.requestSuccess());
        assertEquals("13900000001", registered.userInfo.phone);

        Await login = new Await();
        User_loginResult loggedIn = (User_loginResult) send(new UserLoginRequest(login, "13900000001", "secret1"), login);
        assertTrue(loggedIn.requestSuccess());
        assertEquals(registered.userInfo.id, loggedIn.userInfo.id);
        assertNotNull(loggedIn.userInfo.token);
    }

    @Test
    public void wrongSmsCodeIsRefusedWithTheServersMessage() throws Exception {
        Await sms = new Await();
        send(new UserSendSmsRequest(sms, "13900000002", "1"), sms);
        String wrong = "000000".equals(server.lastSmsCode("13900000002")) ? "111111" : "000000";
        Await reg = new Await();
        User_registerResult result = (User_registerResult) send(new UserRegisterRequest(reg, "13900000002", wrong, "secret1"), reg);
        assertFalse(result.requestSuccess());
        assertEquals("验证码错误", result.getMessage());
    }
}
