/*
 * Lets a player read a remote audio file through a local address while the file is cached. start
 * and init pick a cache file and return its path if it already exists. Otherwise register stores
 * the original URL and the cache file in the static entries map, keyed by the URL's MD5, and
 * returns a loopback URL on a server created once per process. Each connection gets its own thread
 * in serve, which reads the path and the Range start. It then either streams the cached file or
 * relays the origin, copying a complete response into a .tmp file that becomes the cache file once
 * its length checks out.
 */
package com.iflytek.musicplayer.proxy;

import android.content.Context;
import android.util.Log;

import com.iflytek.common.util.Md5Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地缓存代理：播放器从127.0.0.1上的代理地址读取，代理已缓存时读缓存文件，否则边从原地址下载边转发，
 * 下载完整后存为缓存文件供下次使用。
 */
public class ProxyServer {
    private static final String TAG = "ProxyServer";
    /**
     * Shared by every instance; ensureServer replaces it only when it is null or closed.
     */
    private static ServerSocket serverSocket;
    /** 代理路径 -> {原地址, 缓存文件} */
    private static final Map<String, Object[]> entries = new HashMap<String, Object[]>();

    private String proxyUrl;
    private String cacheKey;
    private int bufferSize = 8192;

    /**
     * 为url开启代理，缓存到cacheDir下以key命名的文件
     */
    public void start(String key, String url, String logPath, int bufferKb, int prefetchKb, int timeoutSec,
                      Context context, boolean cacheEnabled, String user, String password, boolean useHttps,
                      boolean debug, String cacheDir, String delay) {
        // The kilobyte value is multiplied by 8, with a floor of 1024: bufferKb 64 gives 512,
        // which is raised to 1024; bufferKb 256 gives 2048.
        bufferSize = Math.max(1024, bufferKb * 8);
        // The name comes from key when one is given, so different URLs under the same key share
        // one cache file.
        File cacheFile = new File(cacheDir, Md5Util.md5(key != null ? key : url));
        // With caching off, register gets a null file, so serve always relays and never writes a
        // cache.
        proxyUrl = cacheFile.exists() ? cacheFile.getPath() : register(url, cacheEnabled ? cacheFile : null);
    }

    public String getProxyUrl() {
        return proxyUrl;
    }

    /**
     * 为背景音等地址生成播放地址：本地文件直接使用；dir和fileName都给出时缓存为该文件，否则缓存到cacheDir
     */
    public void init(String dir, String url, String fileName, int bufferKb, int prefetchKb, int timeoutSec,
                     Context context, boolean cacheEnabled, String user, String password, boolean useHttps,
                     boolean debug, String cacheDir, String delay) {
        bufferSize = Math.max(1024, bufferKb * 8);
        // A null URL or one that is not HTTP(S), such as a local path, is used as is, with no
        // proxy.
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            cacheKey = url;
            return;
        }
        File cacheFile = dir != null && fileName != null ? new File(dir, fileName) : new File(cacheDir, Md5Util.md5(url));
        cacheKey = cacheFile.exists() ? cacheFile.getPath() : register(url, cacheEnabled ? cacheFile : null);
    }

    public String getCacheKey() {
        return cacheKey;
    }

    private String register(String url, File cacheFile) {
        try {
            int port = ensureServer(bufferSize);
            String path = Md5Util.md5(url);
            synchronized (entries) {
                entries.put(path, new Object[]{url, cacheFile});
            }
            // The path is the URL's MD5; serve drops the leading slash to look it up.
            return "http://127.0.0.1:" + port + "/" + path;
        } catch (IOException e) {
            Log.e(TAG, "proxy failed, play " + url + " directly", e);
            // If the server can't start, the original URL is returned so playback goes direct.
            return url;
        }
    }

    /**
     * Synchronized on the class, so concurrent registrations create a single server. Port 0 lets
     * the system pick a free port, bound to loopback with a backlog of 8. The bufferSize captured
     * here is used for every client until the socket is replaced, whatever later callers pass.
     */
    private static synchronized int ensureServer(final int bufferSize) throws IOException {
        if (serverSocket == null || serverSocket.isClosed()) {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            final ServerSocket socket = serverSocket;
            Thread acceptor = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Accept errors are logged and the loop continues; it ends only when the
                    // socket is closed.
                    while (!socket.isClosed()) {
                        try {
                            final Socket client = socket.accept();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    serve(client, bufferSize);
                                }
                            }).start();
                        } catch (IOException e) {
                            Log.e(TAG, "accept", e);
                        }
                    }
                }
            }, TAG);
            acceptor.setDaemon(true);
            acceptor.start();
        }
        return serverSocket.getLocalPort();
    }

    private static void serve(Socket client, int bufferSize) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
            // Headers are read up to the blank line, and only the start of a Range is kept:
            // "Range: bytes=500-" gives 500.
            String requestLine = reader.readLine();
            long rangeStart = 0;
            String line;
            while ((line = reader.readLine()) != null && line.length() > 0) {
                String lower = line.toLowerCase();
                if (lower.startsWith("range:") && lower.contains("bytes=")) {
                    String v = lower.substring(lower.indexOf("bytes=") + 6);
                    int dash = v.indexOf('-');
                    rangeStart = Long.parseLong(v.substring(0, dash < 0 ? v.length() : dash).trim());
                }
            }
            Object[] entry = null;
            if (requestLine != null) {
                String[] parts = requestLine.split(" ");
                // "GET /abc HTTP/1.1" splits to "/abc", which gives the key "abc".
                String path = parts.length > 1 ? parts[1].substring(1) : "";
                synchronized (entries) {
                    entry = entries.get(path);
                }
            }
            OutputStream out = client.getOutputStream();
            if (entry == null) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
            } else {
                File cacheFile = (File) entry[1];
                if (cacheFile != null && cacheFile.exists()) {
                    sendFile(out, cacheFile, rangeStart, bufferSize);
                } else {
                    // Only a request from byte 0 may fill the cache, so a partial body never
                    // becomes the cache file.
                    relay(out, (String) entry[0], rangeStart, rangeStart == 0 ? cacheFile : null, bufferSize);
                }
            }
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "serve", e);
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void sendFile(OutputStream out, File file, long start, int bufferSize) throws IOException {
        long total = file.length();
        // A start past the end is clamped. A 1000-byte file with start 400 gives 206,
        // Content-Length 600 and Content-Range bytes 400-999/1000; start 0 gives 200 and the full
        // length.
        start = Math.min(start, total);
        StringBuilder head = new StringBuilder(start > 0 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
        head.append("Content-Type: application/octet-stream\r\nAccept-Ranges: bytes\r\nConnection: close\r\n");
        head.append("Content-Length: ").append(total - start).append("\r\n");
        if (start > 0) {
            head.append("Content-Range: bytes ").append(start).append('-').append(total - 1).append('/').append(total).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes("UTF-8"));
        InputStream in = new FileInputStream(file);
        try {
            in.skip(start);
            copy(in, out, null, bufferSize);
        } finally {
            in.close();
        }
    }

    /**
     * 从原地址读取并转发，从头读取时同时写入临时文件，完整后改名为缓存文件
     */
    private static void relay(OutputStream out, String url, long start, File cacheFile, int bufferSize) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (start > 0) {
            // The range is forwarded open-ended from start. The upstream status code is passed
            // through, with "OK" below 300 and "Error" otherwise.
            conn.setRequestProperty("Range", "bytes=" + start + "-");
        }
        int code = conn.getResponseCode();
        StringBuilder head = new StringBuilder("HTTP/1.1 " + code + " " + (code < 300 ? "OK" : "Error") + "\r\n");
        head.append("Content-Type: ").append(conn.getContentType() != null ? conn.getContentType() : "application/octet-stream").append("\r\n");
        if (conn.getContentLength() >= 0) {
            head.append("Content-Length: ").append(conn.getContentLength()).append("\r\n");
        }
        String range = conn.getHeaderField("Content-Range");
        if (range != null) {
            head.append("Content-Range: ").append(range).append("\r\n");
        }
        out.write(head.append("Connection: close\r\n\r\n").toString().getBytes("UTF-8"));
        // From 300 up the error body is relayed; if it is null, only the headers are sent.
        InputStream in = code < 300 ? conn.getInputStream() : conn.getErrorStream();
        // Only a 200 response is written to the temp file; a 206 or an error never is.
        File tmp = cacheFile != null && code == 200 ? new File(cacheFile.getPath() + ".tmp") : null;
        OutputStream cache = null;
        if (tmp != null) {
            File parent = tmp.getParentFile();
            // If the cache directory can't be created, relaying continues without caching.
            if (parent == null || parent.isDirectory() || parent.mkdirs()) {
                cache = new FileOutputStream(tmp);
            }
        }
        boolean complete = false;
        try {
            if (in != null) {
                copy(in, out, cache, bufferSize);
            }
            // Stays false if the copy throws, for example when the client disconnects mid-stream,
            // and the temp file is then deleted.
            complete = true;
        } finally {
            if (in != null) {
                in.close();
            }
            conn.disconnect();
            if (cache != null) {
                cache.close();
                // Renamed only when the copy completed and the length is unknown or matches:
                // 500000 declared but 300000 written deletes the temp file. sendFile serves the
                // cache only once this rename has made it exist.
                if (complete && (conn.getContentLength() < 0 || tmp.length() == conn.getContentLength())) {
                    tmp.renameTo(cacheFile);
                } else {
                    tmp.delete();
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out, OutputStream cache, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        int n;
        // Each chunk is written to the cache before the client; a read of 0 or -1 ends the loop.
        while ((n = in.read(buffer)) > 0) {
            if (cache != null) {
                cache.write(buffer, 0, n);
            }
            out.write(buffer, 0, n);
        }
    }
}
