/*
 * Checks how a request delivers its result: a parsed answer with code 0, the request's default
 * response with code 1 on an HTTP error, and code 2 when no answer comes within a start timeout. A
 * local JDK HttpServer serves three paths whose handlers differ only in status and delay. A
 * minimal text request's parser keeps the body as a string. Result waits by running the main
 * looper, where delivery is expected.
 */
package com.iflytek.http.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BaseHttpRequestTest {
    private HttpServer server;
    private String base;

    static class TextResponse extends Response {
        String text;
    }

    /**
     * A GET request whose default response has null text, so a test can tell a parsed answer from
     * the fallback.
     */
    static class TextRequest extends GetRequest {
        TextRequest(String url, RequestListener listener) {
            super(url, listener, "text");
        }

        @Override
        public Response createDefaultResponse() {
            return new TextResponse();
        }

        @Override
        public ResponseParser<? extends Response> getResponseParser() {
            return new ResponseParser<TextResponse>() {
                @Override
                public TextResponse parseResult(BaseHttpRequest request, int statusCode, long networkTimeMs, byte[] data, Map<String, String> headers) {
                    TextResponse r = new TextResponse();
                    r.text = new String(data);
                    return r;
                }
            };
        }
    }

    /**
     * Stores the delivered response and code; await runs the main looper in 20 ms steps with real
     * sleeps until a code of 0 or more arrives or 20 seconds pass.
     */
    static class Result implements RequestListener {
        Response response;
        int code = -1;

        @Override
        public void onResponse(Response response, int code) {
            this.response = response;
            this.code = code;
        }

        Result await() throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (code < 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            return this;
        }
    }

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", reply(200, 0));
        server.createContext("/fail", reply(500, 0));
        // The slow path waits 3000 ms before answering, well past the 300 ms timeout used below.
        server.createContext("/slow", reply(200, 3000));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void parsedAnswerIsDeliveredWithCode0() throws Exception {
        Result result = new Result();
        TextRequest request = new TextRequest(base + "/ok", result);
        request.start(RuntimeEnvironment.getApplication());
        assertEquals(0, result.await().code);
        assertEquals("answer", ((TextResponse) result.response).text);
        // The parsed response links back to the request that produced it.
        assertSame(request, result.response.getHttpRequest());
    }

    @Test
    public void httpErrorGivesTheDefaultResponseWithCode1() throws Exception {
        Result result = new Result();
        new TextRequest(base + "/fail", result).start(RuntimeEnvironment.getApplication());
        assertEquals(1, result.await().code);
        // The 500 reply's body is still "answer", yet text is null, so the parsed result is not
        // used for an error status.
        assertEquals(null, ((TextResponse) result.response).text);
    }

    @Test
    public void noAnswerWithinTheTimeoutGivesCode2() throws Exception {
        Result result = new Result();
        new TextRequest(base + "/slow", result).startWithTimeout(RuntimeEnvironment.getApplication(), 300);
        assertEquals(2, result.await().code);
        // the late answer is not delivered after the timeout
        result.code = -1;
        // Sleeping 3500 ms outlasts the server's 3000 ms delay, and the looper then runs once more
        // for anything that was posted.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(-1, result.code);
    }

    /**
     * Sleeps delayMs, then always replies with the 6-byte body "answer" under the given status; an
     * interrupt only ends the wait early.
     */
    private static HttpHandler reply(final int status, final long delayMs) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    Thread.sleep(delayMs);
                } catch (InterruptedException ignored) {
                }
                byte[] body = "answer".getBytes();
                exchange.sendResponseHeaders(status, body.length);
                OutputStream os = exchange.getResponseBody();
                os.write(body);
                os.close();
            }
        };
    }
}
