/*
 * Runs real requests under Robolectric, either against a local test backend or against a raw
 * socket that answers once, and waits for the listener through Await. The backend counts
 * handshakes and records SMS codes by phone, so a test can tell whether a signed, encrypted
 * request was accepted and how many times authorization ran. setUp points the shared AppConfig at
 * the server and clears the session token and key, so each test starts unauthorized.
 */
package com.iflytek.domain.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.iflytek.domain.config.AppConfig;
import com.iflytek.domain.config.UserSession;
import com.iflytek.stub.backend.BackendServer;
import com.iflytek.uvoice.http.request.config.AppCfgSharingRequest;
import com.iflytek.uvoice.http.request2.UserSendSmsRequest;
import com.iflytek.uvoice.http.result.config.App_cfg_sharingResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AuthorizedRequestTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer();
        // start(0) binds a free port, and its returned address becomes the base url for every
        // request.
        AppConfig.baseUrl = server.start(0);
        AppConfig.appId = "test";
        AppConfig.version = "1.0";
        UserSession.getInstance().clearToken();
        // With both token and key cleared, the first request must perform a handshake, which is
        // why the first test expects exactly one.
        UserSession.getInstance().key = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signedEncryptedFieldsReachTheServer() throws Exception {
        Await await = new Await();
        new UserSendSmsRequest(await, "13800000001", "1").start(RuntimeEnvironment.getApplication());
        // Code 0 means a parsed answer arrived; whether the request itself succeeded is checked
        // separately on the response.
        assertEquals(0, await.waitFor().code);
        // The server checked the sign, decrypted data and acted on its phone field.
        assertTrue(((BaseResponse) await.response).requestSuccess());
        assertNotNull(server.lastSmsCode("13800000001"));
        assertEquals(1, server.handshakes.get());
    }

    @Test
    public void status40003ClearsTheTokenAndReauthorizesAtMostTwice() throws Exception {
        // With a session lifetime of 0 the request never gets a usable session, and the assertions
        // below expect the response to still need reauthorization.
        server.setSessionTtl(0);
        Await await = new Await();
        new UserSendSmsRequest(await, "13800000002", "1").start(RuntimeEnvironment.getApplication());
        assertEquals(0, await.waitFor().code);
        assertTrue(((BaseResponse) await.response).needReauthorize());
        // Three handshakes are the first authorization plus two reauthorizations; after that the
        // response is delivered as needing reauthorization, and no code was sent.
        assertEquals(3, server.handshakes.get());
        assertNull(server.lastSmsCode("13800000002"));
    }

    @Test
    public void nonJsonOrFailedAnswerGivesTheDefaultResult() throws Exception {
        // A loopback socket with backlog 5 stays open for both answers, and each answer is served
        // by its own answerOnce thread.
        ServerSocket socket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        try {
            AppConfig.baseUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/api/";
            // An HTTP 200 with an HTML body still delivers code 0, but the request's default
            // result, which reports no success.
            answerOnce(socket, "200 OK", "<html>busy</html>");
            Await await = new Await();
            new AppCfgSharingRequest(await, 1).start(RuntimeEnvironment.getApplication());
            assertEquals(0, await.waitFor().code);
            assertTrue(await.response instanceof App_cfg_sharingResult);
            assertFalse(((BaseResponse) await.response).requestSuccess());

            answerOnce(socket, "500 Internal Server Error", "{}");
            Await failed = new Await();
            new AppCfgSharingRequest(failed, 1).start(RuntimeEnvironment.getApplication());
            // A 500 status delivers code 1, again with the request's default result type.
            assertEquals(1, failed.waitFor().code);
            assertTrue(failed.response instanceof App_cfg_sharingResult);
        } finally {
            socket.close();
        }
    }

    /**
     * Accepts a single connection, reads one chunk of the request without parsing it, and writes a
     * minimal HTTP/1.1 reply. Content-Length and Connection: close make the client read exactly
     * the body and not reuse the connection.
     */
    private static void answerOnce(final ServerSocket socket, final String status, final String body) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket client = socket.accept()) {
                    byte[] in = new byte[8192];
                    // One read of up to 8192 bytes; the request is neither fully consumed nor
                    // checked.
                    client.getInputStream().read(in);
                    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                    OutputStream out = client.getOutputStream();
                    out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + bytes.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.write(bytes);
                    out.flush();
                } catch (Exception e) {
                    // the test sees no answer
                }
            }
        }).start();
    }
}
