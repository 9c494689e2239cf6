/*
 * Serves a fixed 100000-byte body from a local JDK HttpServer and downloads it through the
 * DownloadManager singleton into a temporary folder. The test thread waits on a latch that either
 * completion or error releases. It then checks that no error code came, that progress arrived more
 * than once with the full length last, and that the saved file equals the served bytes.
 */
package com.iflytek.commonbizhelper.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.iflytek.commonbizhelper.download.request.DownloadRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DownloadManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void downloadsToTheRequestedFileWithProgress() throws Exception {
        // The body is a repeating byte pattern rather than zeros, so a truncated or misordered
        // file fails the final byte comparison.
        final byte[] body = new byte[100000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 31);
        }
        // Port 0 lets the system pick a free port, which is read back when the url is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pkg.zip", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The exact length is sent as Content-Length, and onProgress asserts that the
                // reported total matches it.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream os = exchange.getResponseBody();
                os.write(body);
                os.close();
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pkg.zip";
            DownloadRequest request = new DownloadRequest("7", url, "pkg.zip", tmp.getRoot().getPath());
            final List<Long> progress = new ArrayList<Long>();
            final CountDownLatch done = new CountDownLatch(1);
            final int[] error = {0};
            DownloadManager.getInstance().start(null, request, new DownloadListener() {
                @Override
                public void onStart(DownloadTask task, DownloadInfo info) {
                }

                @Override
                public void onProgress(DownloadTask task, long current, long total, DownloadInfo info) {
                    assertEquals(body.length, total);
                    progress.add(current);
                }

                @Override
                public void onComplete(DownloadTask task, DownloadInfo info) {
                    done.countDown();
                }

                @Override
                public void onError(DownloadTask task, int errorCode, DownloadInfo info) {
                    error[0] = errorCode;
                    done.countDown();
                }
            }, null);
            // Waits at most 20 seconds; false means neither onComplete nor onError ran in time.
            assertTrue(done.await(20, TimeUnit.SECONDS));

            // error[0] stays 0 unless onError stored a code, since the array starts at 0.
            assertEquals(0, error[0]);
            assertTrue(progress.size() > 1);
            // The last progress value must be the full 100000 bytes.
            assertEquals(body.length, (long) progress.get(progress.size() - 1));
            // request.getFilePath is where the test expects the downloaded bytes to be.
            assertArrayEquals(body, Files.readAllBytes(new java.io.File(request.getFilePath()).toPath()));
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges, and it runs even
            // when an assertion failed.
            server.stop(0);
        }
    }
}
