// Stand-in for the app's backend server (not available here). A small HTTP/1.1 server on
// 127.0.0.1 speaking the app's protocol (stubs/server/ENDPOINTS.md): the app_auth handshake,
// signed multipart POSTs with RSA-encrypted data and answers, the GET config calls under c/,
// status 40003 for an unknown or expired token. The endpoints do real work on state held here
// (Store) and on the catalogue file shipped beside this class. A plain socket server is used
// because the client puts raw JSON in the query of its GETs, which com.sun.net.httpserver
// rejects. Start: BackendServer.main (prints the base URL), or new BackendServer().start(0).
package com.iflytek.stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    /** Folder of this class's data files (key, catalogue); overridable with -Dbackend.dir. */
    public static final File DIR = new File(System.getProperty("backend.dir", "stubs/server/com/iflytek/stub/backend"));
    public static final String PREFIX = "/api-mobile/";
    private volatile long sessionTtlMs = 2 * 60 * 60 * 1000L;
    /** Handshakes answered so far. */
    public final java.util.concurrent.atomic.AtomicInteger handshakes = new java.util.concurrent.atomic.AtomicInteger();

    interface Api {
        Object call(Call call) throws Exception;
    }

    /** One decoded call: its data fields and the session it came in on. */
    static class Call {
        String endpoint;
        JSONObject data;
        Session session;

        String str(String key) {
            return data.getString(key);
        }

        int num(String key, int def) {
            String v = data.getString(key);
            try {
                return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    static class Session {
        String token;
        KeyPair keys;
        long expiresAt;
        String userId;
    }

    /** An answer with a non-zero status and the message the app shows. */
    static class ApiError extends Exception {
        final String status;

        ApiError(String status, String message) {
            super(message);
            this.status = status;
        }

        ApiError(String message) {
            this("1", message);
        }
    }

    private final PrivateKey appKey;
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    private final Map<String, Api> posts = new HashMap<String, Api>();
    private final Map<String, Api> gets = new HashMap<String, Api>();
    public final Store store;
    private ServerSocket socket;
    private ExecutorService pool;
    private String baseUrl;

    public BackendServer() throws Exception {
        appKey = Wire.loadPrivateKey(new File(DIR, "server_key.pem"));
        store = new Store(new File(DIR, "catalogue.json"), Files.createTempDirectory("backend-files").toFile());
        // The sample audio the catalogue names: speaker demos, music and sample works, made with Tone.
        for (Object o : store.list("speakers")) {
            JSONObject s = (JSONObject) o;
            store.putFile("audio/speaker" + s.getString("speaker_no") + ".wav", Tone.speak(s.getString("speaker_desc"), 50, 50));
        }
        for (Object o : store.list("bgmusics")) {
            // as long as its listed audio_duration: "配乐" takes 360 ms at rate 20, a pause mark the rest
            int ms = ((JSONObject) o).getIntValue("audio_duration");
            String tone = String.join("", java.util.Collections.nCopies(ms / 360, "配乐")) + "[p" + ms % 360 + "]";
            store.putFile("audio/music_" + ((JSONObject) o).getString("music_id") + ".mp3", Tone.mp3(Tone.speak(tone, 20, 30)));
        }
        for (Object o : store.list("works")) {
            JSONObject w = (JSONObject) o;
            String name = "audio/works_" + w.getString("works_id") + ".wav";
            byte[] wav = Tone.speak(w.getString("works_text"), 50, 50);
            store.putFile(name, wav);
            w.put("audio_url", "{files}" + name);
            w.put("audio_duration", Tone.durationMs(wav));
        }
        // The pictures the catalogue names (banners, covers, avatars): placeholder art, one solid colour each.
        java.util.regex.Matcher img = java.util.regex.Pattern.compile("\\{files\\}(img/[^\"]+)").matcher(
                new String(Files.readAllBytes(new File(DIR, "catalogue.json").toPath()), StandardCharsets.UTF_8));
        for (int i = 0; img.find(); i++) {
            java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(120, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = picture.getGraphics();
            g.setColor(java.awt.Color.getHSBColor(i * 0.38f, 0.5f, 0.8f));
            g.fillRect(0, 0, 120, 120);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(picture, "png", png);
            store.putFile(img.group(1), png.toByteArray());
        }
        new AccountApi(this).register();
        new CatalogueApi(this).register();
        new WorksApi(this).register();
        new PayApi(this).register();
        new VideoApi(this).register();
        new ConfigApi(this).register();
    }

    void post(String endpoint, Api api) {
        posts.put(endpoint, api);
    }

    void get(String endpoint, Api api) {
        gets.put(endpoint, api);
    }

    String baseUrl() {
        return baseUrl;
    }

    /** Binds 127.0.0.1 on the port (0 = a free one) and returns the base URL for AppConfig.baseUrl. */
    public synchronized String start(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        baseUrl = "http://127.0.0.1:" + socket.getLocalPort() + PREFIX;
        pool = Executors.newCachedThreadPool();
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket client = socket.accept();
                        pool.execute(new Runnable() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        });
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        }, "backend-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        log("backend listening on " + baseUrl);
        return baseUrl;
    }

    public synchronized void stop() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // ignore
        }
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    /** Test hook: adds an item, given as JSON, to a catalogue list (e.g. "works"). */
    public void addCatalogueItem(String key, String json) {
        store.list(key).add(JSON.parseObject(json));
    }

    /** Test hook: every session token becomes unknown, so the next call answers 40003. */
    public void expireSessions() {
        sessions.clear();
    }

    /** The code of the last "SMS" sent to the phone (the user reads it in the log). */
    public String lastSmsCode(String phone) {
        com.alibaba.fastjson.JSONObject sms = store.smsCodes.get(phone);
        return sms != null ? sms.getString("code") : null;
    }

    /** The background music the user with this phone has uploaded (music_name, audio_url), or null. */
    public JSONArray uploadedMusic(String phone) {
        return store.userByPhone(phone).getJSONArray("bgmusics");
    }

    /** What the app sent for a scanned computer code (user_id, op_type, res_id), or null. */
    public JSONObject qrScan(String sn) {
        return store.qrScans.get(sn);
    }

    /** The feedback the app has sent (user_id, content), oldest first. */
    public java.util.List<JSONObject> feedbacks() {
        return store.feedbacks;
    }

    /** Test hook: how long a new session's token stays valid (0: expired at once). */
    public void setSessionTtl(long ms) {
        sessionTtlMs = ms;
    }

    private volatile java.util.concurrent.CountDownLatch held;

    /** Test hook: answers wait, as over a slow network, until release(). */
    public void hold() {
        held = new java.util.concurrent.CountDownLatch(1);
    }

    public void release() {
        java.util.concurrent.CountDownLatch wait = held;
        held = null;
        if (wait != null) {
            wait.countDown();
        }
    }

    /** Test hook: the upgrade checks offer this version from now on (forced: the app must not run on). */
    public void setUpgrade(String version, boolean forced) {
        store.upgradeForced = forced;
        store.upgradeVersion = version;
    }

    void log(String line) {
        System.out.println("[backend] " + line);
    }

    private void serve(Socket client) {
        try {
            client.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            while (true) {
                String requestLine = readLine(in);
                if (requestLine == null || requestLine.isEmpty()) {
                    break;
                }
                Map<String, String> headers = new HashMap<String, String>();
                String line;
                while ((line = readLine(in)) != null && !line.isEmpty()) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                    }
                }
                int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
                byte[] body = new byte[length];
                int read = 0;
                while (read < length) {
                    int n = in.read(body, read, length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                String method = requestLine.substring(0, requestLine.indexOf(' '));
                String target = requestLine.substring(requestLine.indexOf(' ') + 1, requestLine.lastIndexOf(" HTTP/"));
                java.util.concurrent.CountDownLatch wait = held;
                if (wait != null) {
                    wait.await(30, java.util.concurrent.TimeUnit.SECONDS);
                }
                Reply reply = handle(method, target, headers, body);
                out.write(("HTTP/1.1 " + reply.code + " OK\r\nContent-Type: " + reply.type
                        + "\r\nContent-Length: " + reply.body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(reply.body);
                out.flush();
                if ("close".equalsIgnoreCase(headers.get("connection"))) {
                    break;
                }
            }
        } catch (Exception e) {
            // connection ends
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return c < 0 && line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    static class Reply {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
    }

    private Reply handle(String method, String target, Map<String, String> headers, byte[] body) {
        Reply reply = new Reply();
        try {
            String path = target;
            String query = null;
            int q = target.indexOf('?');
            if (q >= 0) {
                path = target.substring(0, q);
                query = target.substring(q + 1);
            }
            if ("/files/synth".equals(path) && "GET".equals(method)) {
                reply.body = synth(query);
                reply.code = reply.body != null ? 200 : 404;
                reply.type = "audio/wav";
                if (reply.body == null) {
                    reply.body = new byte[0];
                }
                return reply;
            }
            if (path.startsWith("/files/") && "GET".equals(method)) {
                File file = store.file(path.substring(7));
                if (file == null) {
                    reply.code = 404;
                    reply.body = new byte[0];
                } else {
                    reply.type = file.getName().endsWith(".wav") ? "audio/wav" : file.getName().endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
                    reply.body = Files.readAllBytes(file.toPath());
                }
                return reply;
            }
            if (path.startsWith("/files/") && "PUT".equals(method)) {
                store.putFile(path.substring(7), body);
                reply.body = new byte[0];
                return reply;
            }
            if (!path.startsWith(PREFIX)) {
                reply.code = 404;
                reply.body = new byte[0];
                return reply;
            }
            String rest = path.substring(PREFIX.length());
            String endpoint = rest.substring(rest.lastIndexOf('/') + 1);
            String answer;
            if ("GET".equals(method) && rest.startsWith("c/")) {
                answer = handleGet(endpoint, Wire.parseQuery(query));
            } else if ("POST".equals(method)) {
                answer = handlePost(endpoint, headers, Wire.parseMultipart(body, headers.get("content-type")));
            } else {
                reply.code = 404;
                reply.body = new byte[0];
                return reply;
            }
            reply.body = answer.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            log("error: " + e);
            reply.code = 500;
            reply.body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        return reply;
    }

    /**
     * The synthesis server the app streams from (its synth_servers url, {files}synth):
     * GET ?speaker_no=&speaking_text=&speaking_rate=&speaking_volumn=&default_pitch= answers the
     * text spoken by Tone, 16 kHz 16-bit mono WAV; null for a speaker the catalogue lacks.
     */
    private byte[] synth(String query) throws Exception {
        Map<String, String> q = new HashMap<String, String>();
        for (String pair : (query != null ? query : "").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        if (store.find("speakers", "speaker_no", q.get("speaker_no")) == null) {
            return null;
        }
        String text = q.get("speaking_text") != null ? q.get("speaking_text") : "";
        return Tone.speak(text, number(q.get("speaking_rate"), 50), number(q.get("speaking_volumn"), 50));
    }

    private static int number(String v, int def) {
        try {
            return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private String handleGet(String endpoint, Map<String, String> query) throws Exception {
        Api api = gets.get(endpoint);
        if (api == null) {
            return envelope("404", "未知接口 " + endpoint, null);
        }
        Call call = new Call();
        call.endpoint = endpoint;
        call.data = query.containsKey("data") ? JSON.parseObject(query.get("data")) : new JSONObject();
        try {
            Object body = api.call(call);
            return envelope("0", "成功", body);
        } catch (ApiError e) {
            return envelope(e.status, e.getMessage(), null);
        }
    }

    private String handlePost(String endpoint, Map<String, String> headers, Map<String, String> parts) throws Exception {
        String time = parts.get("time");
        String salt = parts.get("salt");
        String data = parts.get("data");
        String version = parts.get("version");
        String appid = parts.get("appid");
        if (data == null || time == null || salt == null || parts.get("sign") == null
                || !Wire.md5(endpoint + time + data + salt + version + appid).equals(parts.get("sign"))) {
            return envelope("40001", "签名错误", null);
        }
        if ("app_auth".equals(endpoint)) {
            JSONObject params = JSON.parseObject(Wire.decrypt(appKey, data));
            if (params == null || params.getString("appid") == null) {
                return envelope("40002", "握手数据无效", null);
            }
            Session session = new Session();
            session.token = UUID.randomUUID().toString().replace("-", "");
            session.keys = Wire.newSessionKeys();
            session.expiresAt = System.currentTimeMillis() + sessionTtlMs;
            handshakes.incrementAndGet();
            sessions.put(session.token, session);
            JSONObject body = new JSONObject();
            body.put("token", session.token);
            body.put("key", Base64.getEncoder().encodeToString(session.keys.getPublic().getEncoded()));
            return envelopeRaw("0", "成功", Wire.encrypt(appKey, body.toJSONString()));
        }
        Session session = sessions.get(String.valueOf(headers.get("token")));
        if (session == null || session.expiresAt <= System.currentTimeMillis()) {
            if (session != null) {
                sessions.remove(session.token);
            }
            return envelope("40003", "请重新授权", null);
        }
        Api api = posts.get(endpoint);
        if (api == null) {
            return envelope("404", "未知接口 " + endpoint, null);
        }
        Call call = new Call();
        call.endpoint = endpoint;
        call.session = session;
        call.data = JSON.parseObject(Wire.decrypt(session.keys.getPrivate(), data));
        if (call.data == null) {
            call.data = new JSONObject();
        }
        try {
            Object body = api.call(call);
            String text = JSON.toJSONString(body != null ? body : new JSONObject());
            return envelopeRaw("0", "成功", Wire.encrypt(session.keys.getPrivate(), text));
        } catch (ApiError e) {
            return envelope(e.status, e.getMessage(), null);
        }
    }

    private static String envelope(String status, String message, Object body) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("status", status);
        map.put("message", message);
        map.put("salt", UUID.randomUUID().toString().replace("-", ""));
        if (body != null) {
            map.put("body", body);
        }
        return JSON.toJSONString(map);
    }

    private static String envelopeRaw(String status, String message, String body) {
        return envelope(status, message, body);
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Thread.currentThread().join();
    }
}
