// Stand-in for the app's backend server (not available here): video works and the files of the
// video templates. At start it makes each template's cover picture and, for a local-render
// template (template_type "1"), the material zip the app downloads: the plain files shipped in
// video/<id>/ (config.txt, dubbing.txt, subtitle.txt) plus the pictures config.txt names and the
// voice and music dubbing.txt names, made here (plain colours; speech and music from Tone).
// The stand-in renders no server-side template: such a work is done, with the template's own
// video, once an order for it is paid.
package com.iflytek.stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class VideoApi {
    private final BackendServer server;
    private final Store store;

    VideoApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() throws IOException {
        for (Object o : store.list("videoTemplates")) {
            JSONObject t = (JSONObject) o;
            store.putFile("img/" + t.getString("id") + ".png", png(t.getString("id"), 320, 180));
            File dir = new File(BackendServer.DIR, "video/" + t.getString("id"));
            if ("1".equals(t.getString("template_type")) && dir.isDirectory()) {
                store.putFile("video/" + t.getString("id") + ".zip", zip(dir));
            }
        }
        server.post("video_works_add", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                String userId = AccountApi.loggedIn(store, c).getString("id");
                JSONObject template = store.find("videoTemplates", "id", c.str("video_tpl_id"));
                if (template == null) {
                    throw new BackendServer.ApiError("模板不存在");
                }
                JSONObject work = c.str("works_id") != null ? store.videoWorks.get(c.str("works_id")) : new JSONObject();
                if (work == null || (work.containsKey("user_id") && !userId.equals(work.getString("user_id")))) {
                    throw new BackendServer.ApiError("作品不存在");
                }
                if (!work.containsKey("id")) {
                    work.put("id", store.newId());
                    work.put("user_id", userId);
                    work.put("create_at", System.currentTimeMillis());
                    work.put("created_at", System.currentTimeMillis());
                }
                String files = server.baseUrl().replace(BackendServer.PREFIX, "/files/");
                work.put("name", template.getString("name"));
                work.put("thumb_url", template.getString("thumb_url").replace("{files}", files));
                work.put("template_id", template.getString("id"));
                work.put("speaker_no", template.getString("speaker_no"));
                work.put("speaker_name", template.getString("speaker_name"));
                work.put("resolution", template.getString("resolution"));
                work.put("materials", c.str("materials"));
                work.put("idle_synth", c.num("idle_synth", 0));
                work.put("video_url", c.str("video_url"));
                boolean rendered = c.str("video_url") != null && !c.str("video_url").isEmpty();
                // a rendered work lasts as long as its uploaded file; one to get the template's video, as the template
                work.put("video_duration", rendered ? durationMs(c.str("video_url").startsWith(files) ? store.file(c.str("video_url").substring(files.length())) : null)
                        : template.getLongValue("video_duration"));
                work.put("synth_status", rendered ? 1 : c.num("idle_synth", 0) == 1 ? -1 : 0);
                store.videoWorks.put(work.getString("id"), work);
                JSONObject body = new JSONObject();
                body.put("works_id", work.getString("id"));
                return body;
            }
        });
    }

    /** A server-side work waiting for rendering is done once an order for it is paid and SYNTH_MS have passed. */
    static void advance(BackendServer server, JSONObject work) {
        if (work.getIntValue("synth_status") == 1 || System.currentTimeMillis() - work.getLongValue("create_at") < WorksApi.SYNTH_MS) {
            return;
        }
        for (JSONObject order : server.store.payOrders.values()) {
            if (work.getString("id").equals(order.getString("works_id")) && order.getIntValue("order_status") == 1) {
                JSONObject template = server.store.find("videoTemplates", "id", work.getString("template_id"));
                work.put("video_url", template.getString("video_url")
                        .replace("{files}", server.baseUrl().replace(BackendServer.PREFIX, "/files/")));
                work.put("synth_status", 1);
                return;
            }
        }
    }

    /** An MP4's length in ms, read from its movie header (mvhd); 0 when there is none to read. */
    private static long durationMs(File mp4) throws IOException {
        byte[] b = mp4 != null ? Files.readAllBytes(mp4.toPath()) : new byte[0];
        for (int i = 0; i + 36 <= b.length; i++) {
            if (b[i] == 'm' && b[i + 1] == 'v' && b[i + 2] == 'h' && b[i + 3] == 'd') {
                java.nio.ByteBuffer box = java.nio.ByteBuffer.wrap(b, i + 4, b.length - i - 4);
                boolean wide = box.get() == 1;
                box.position(box.position() + (wide ? 19 : 11));
                long timescale = box.getInt() & 0xffffffffL;
                long duration = wide ? box.getLong() : box.getInt() & 0xffffffffL;
                return timescale > 0 ? duration * 1000 / timescale : 0;
            }
        }
        return 0;
    }

    /** The shipped files of a template, with the pictures and audio they name made here. */
    private static byte[] zip(File dir) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        for (File f : dir.listFiles()) {
            entries.put(f.getName(), Files.readAllBytes(f.toPath()));
        }
        JSONObject config = JSON.parseObject(new String(entries.get("config.txt"), StandardCharsets.UTF_8));
        JSONArray materials = config.getJSONArray("materials");
        for (int i = 0; i < materials.size(); i++) {
            JSONObject m = materials.getJSONObject(i);
            if ("image".equals(m.getString("type")) && !entries.containsKey(m.getString("edit_ref"))) {
                entries.put(m.getString("edit_ref"), png(m.getString("id"), m.getIntValue("width"), m.getIntValue("height")));
            }
        }
        JSONObject dubbing = JSON.parseObject(new String(entries.get("dubbing.txt"), StandardCharsets.UTF_8));
        StringBuilder voice = new StringBuilder();
        for (Object clip : dubbing.getJSONArray("clips")) {
            voice.append(((JSONObject) clip).getString("resource").replaceAll("\\$\\{[^:}]*:([^}]*)\\}", "$1"));
        }
        entries.put(dubbing.getString("voice"), Tone.speak(voice.toString(), 50, 50));
        // music as long as the template: one 100 ms tone per character at rate 100
        StringBuilder music = new StringBuilder();
        for (int i = 0; i < dubbing.getIntValue("duration") / 100; i++) {
            music.append("乐");
        }
        entries.put(dubbing.getString("bgm"), Tone.speak(music.toString(), 100, 20));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            out.putNextEntry(new ZipEntry(e.getKey()));
            out.write(e.getValue());
            out.closeEntry();
        }
        out.close();
        return bytes.toByteArray();
    }

    /** A plain picture of one colour, told apart by its name. */
    private static byte[] png(String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
