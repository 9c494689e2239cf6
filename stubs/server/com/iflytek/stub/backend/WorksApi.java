// Stand-in for the app's backend server (not available here): the user's works, drafts,
// favourites, video works, uploads and synthesis. Synthesis makes the audio (MP3) from the text with
// Tone (the speech engine being a stand-in) and reports progress while a few seconds pass; a work
// with a price is the user's (listed, with its audio) only once an order for it is paid.
package com.iflytek.stub.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class WorksApi {
    static final long SYNTH_MS = 3000;
    private final BackendServer server;
    private final Store store;

    WorksApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    private String filesUrl() {
        return server.baseUrl().replace(BackendServer.PREFIX, "/files/");
    }

    private JSONObject body(String key, Object value) {
        JSONObject body = new JSONObject();
        body.put(key, value);
        return body;
    }

    private static List<Object> mine(Map<String, JSONObject> map, String userId) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject item : map.values()) {
            if (userId.equals(item.getString("user_id"))) {
                list.add(item);
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue("create_at"), a.getLongValue("create_at"));
            }
        });
        return new ArrayList<Object>(list);
    }

    private JSONObject owned(Map<String, JSONObject> map, String id, String userId, String what) throws BackendServer.ApiError {
        JSONObject item = id != null ? map.get(id) : null;
        if (item == null || !userId.equals(item.getString("user_id"))) {
            throw new BackendServer.ApiError(what + "不存在");
        }
        return item;
    }

    /** Brings a synthesizing work up to date: done once SYNTH_MS have passed and it is paid. */
    private void advance(JSONObject work) {
        if (work.getIntValue("synth_stauts") == 2 && System.currentTimeMillis() - work.getLongValue("create_at") >= SYNTH_MS && paid(store, work)) {
            work.put("synth_stauts", 1);
            work.put("audio_url", filesUrl() + work.getString("file"));
        }
    }

    /** A free work, or one the user has a paid order for that covers its price (VIP-free parts aside). */
    static boolean paid(Store store, JSONObject work) {
        for (JSONObject o : store.payOrders.values()) {
            if (work.getString("id").equals(o.getString("works_id")) && work.getString("user_id").equals(o.getString("user_id"))
                    && o.getIntValue("order_status") == 1 && o.getIntValue("source_amount") >= work.getIntValue("pay_amount")) {
                return true;
            }
        }
        return work.getIntValue("pay_amount") <= 0;
    }

    private static JSONArray ids(BackendServer.Call c, String key) {
        JSONArray ids = c.data.getJSONArray(key);
        return ids != null ? ids : new JSONArray();
    }

    void register() {
        server.post("text_segment", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                String text = c.str("text") != null ? c.str("text") : "";
                int len = Math.max(1, c.num("line_len", 50));
                List<String> lines = new ArrayList<String>();
                StringBuilder line = new StringBuilder();
                for (char ch : text.toCharArray()) {
                    if (ch == '\n') {
                        if (line.length() > 0) {
                            lines.add(line.toString());
                        }
                        line.setLength(0);
                        continue;
                    }
                    line.append(ch);
                    if (line.length() >= len || "。！？；!?;".indexOf(ch) >= 0) {
                        lines.add(line.toString());
                        line.setLength(0);
                    }
                }
                if (line.length() > 0) {
                    lines.add(line.toString());
                }
                return body("segments", lines);
            }
        });
        // Synthesis makes no speech here. Each part's text goes through Tone, which gives a plain
        // tone per character and silence for punctuation and pauses. The parts' PCM is joined
        // after dropping each WAV's 44-byte header. The work is stored at once with synth_stauts
        // 2, and only advance finishes it later, from elapsed time and a paid order.
        server.post("works_synth_add", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                JSONObject user = AccountApi.loggedIn(store, c);
                JSONArray infos = c.data.getJSONArray("synth_infos");
                if (infos == null || infos.isEmpty()) {
                    throw new BackendServer.ApiError("没有要合成的文字");
                }
                StringBuilder text = new StringBuilder();
                ByteArrayOutputStream pcm = new ByteArrayOutputStream();
                JSONObject first = infos.getJSONObject(0);
                JSONObject scene = store.find("scenes", "sceneNo", c.str("scene_no"));
                // its price as its order counts it: each speaker's words, and the scene
                int price = scene != null ? scene.getIntValue("realAmount") : 0;
                for (int i = 0; i < infos.size(); i++) {
                    JSONObject info = infos.getJSONObject(i);
                    String said = String.valueOf(info.getString("speaking_text"));
                    String part = said.replaceAll("\\[[a-z]*\\d+\\]", "");
                    // each part in its own speaker's rate and volume
                    byte[] wav = Tone.speak(said, parse(info.getString("speaking_rate"), 50), parse(info.getString("speaking_volumn"), 50));
                    pcm.write(wav, 44, wav.length - 44);
                    text.append(part);
                    price += PayApi.speakerPrice(store, info.getString("speaker_no"), part.length());
                }
                JSONObject speaker = store.find("speakers", "speaker_no", first.getString("speaker_no"));
                if (speaker == null) {
                    throw new BackendServer.ApiError("主播不存在");
                }
                String clean = text.toString();
                byte[] wav = Tone.wav(pcm.toByteArray());
                byte[] mp3 = Tone.mp3(wav);
                JSONObject work = new JSONObject();
                String id = store.newId();
                work.put("id", id);
                work.put("user_id", user.getString("id"));
                // the name the user gave the draft, else the text's beginning
                JSONObject draft = store.drafts.get(String.valueOf(c.str("drafts_id")));
                String name = draft != null && user.getString("id").equals(draft.getString("user_id")) ? draft.getString("work_name") : null;
                work.put("works_name", name != null && !name.isEmpty() ? name : clean.length() > 10 ? clean.substring(0, 10) : clean);
                work.put("works_type", c.num("synth_type", 1));
                work.put("works_text", clean);
                work.put("speaker_no", speaker.getString("speaker_no"));
                work.put("speaker_name", speaker.getString("speaker_name"));
                work.put("speaker_type", speaker.getIntValue("speaker_type"));
                work.put("pay_amount", price);
                work.put("bgmusic_no", first.getString("bgmusic_no"));
                work.put("drafts_id", c.str("drafts_id"));
                work.put("scene_no", c.num("scene_no", 0));
                work.put("is_ring", scene != null ? scene.getIntValue("isRing") : 0);
                work.put("file", "works/" + id + ".mp3");
                work.put("auido_size", mp3.length);
                work.put("audio_duration", Tone.durationMs(wav));
                work.put("synth_stauts", 2);
                work.put("create_at", System.currentTimeMillis());
                work.put("labels", new JSONArray());
                store.putFile("works/" + id + ".mp3", mp3);
                store.userWorks.put(id, work);
                return body("temp_works_id", id);
            }
        });
        server.post("user_works_qry_single", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                JSONObject user = AccountApi.loggedIn(store, c);
                JSONObject work = owned(store.userWorks, c.str("works_id"), user.getString("id"), "作品");
                advance(work);
                long elapsed = System.currentTimeMillis() - work.getLongValue("create_at");
                JSONObject body = body("user_works", work);
                // Progress comes from the clock alone. For example, 1500 ms after create_at gives
                // percent 50 and remaining_time 1. From SYNTH_MS on, it stays at 100 and 0 whether
                // or not advance has finished the work.
                body.put("percent", Math.min(100, (int) (elapsed * 100 / SYNTH_MS)));
                body.put("remaining_time", Math.max(0, (int) ((SYNTH_MS - elapsed) / 1000)));
                return body;
            }
        });
        server.post("user_works_qry_list", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                List<Object> all = new ArrayList<Object>();
                for (Object o : mine(store.userWorks, AccountApi.loggedIn(store, c).getString("id"))) {
                    JSONObject w = (JSONObject) o;
                    advance(w);
                    // the paid works of the kind asked: real speakers' (speaker_type 2) or the others, of the works type
                    if (paid(store, w) && (c.num("speaker_type", 1) == 2) == (w.getIntValue("speaker_type") == 2)
                            && (c.str("works_type") == null || c.str("works_type").equals(w.getString("works_type")))) {
                        all.add(w);
                    }
                }
                return Store.page(all, c, "userWorksList", new JSONObject());
            }
        });
        server.post("user_works_delete", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                String userId = AccountApi.loggedIn(store, c).getString("id");
                for (Object id : ids(c, "works_ids")) {
                    store.userWorks.remove(owned(store.userWorks, String.valueOf(id), userId, "作品").getString("id"));
                }
                return null;
            }
        });
        server.post("works_offline_upload", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                String userId = AccountApi.loggedIn(store, c).getString("id");
                JSONObject work = store.userWorks.get(String.valueOf(c.str("works_id")));
                if (work == null) {
                    work = new JSONObject();
                    work.put("id", c.str("works_id"));
                    work.put("user_id", userId);
                    work.put("works_type", 1);
                    work.put("create_at", System.currentTimeMillis());
                    work.put("labels", new JSONArray());
                    store.userWorks.put(c.str("works_id"), work);
                } else if (!userId.equals(work.getString("user_id"))) {
                    throw new BackendServer.ApiError("作品不存在");
                } else if (!paid(store, work)) {
                    throw new BackendServer.ApiError("订单未支付");
                }
                work.put("audio_url", c.str("audio_url"));
                work.put("auido_size", c.num("audio_size", 0));
                work.put("bgmusic_url", c.str("bgmusic_url"));
                work.put("synth_stauts", 1);
                return null;
            }
        });
        server.post("bgmusic_upload", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                JSONObject user = AccountApi.loggedIn(store, c);
                JSONArray musics = user.getJSONArray("bgmusics");
                if (musics == null) {
                    musics = new JSONArray();
                    user.put("bgmusics", musics);
                }
                JSONObject music = new JSONObject();
                music.put("music_id", c.str("md5"));
                music.put("music_name", c.str("music_name"));
                music.put("audio_duration", c.num("audio_duration", 0));
                music.put("audio_url", c.str("audio_url"));
                musics.add(music);
                return null;
            }
        });
        server.post("user_drafts_save", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                String userId = AccountApi.loggedIn(store, c).getString("id");
                JSONObject draft = c.str("drafts_id") != null ? owned(store.drafts, c.str("drafts_id"), userId, "草稿") : new JSONObject();
                if (!draft.containsKey("drafts_id")) {
                    draft.put("drafts_id", store.newId());
                    draft.put("user_id", userId);
                    draft.put("create_at", System.currentTimeMillis());
                }
                for (String key : new String[] {"drafts_type", "work_name", "works_text", "speaker_no", "bgmusic_no", "scene_no"}) {
                    draft.put(key, c.str(key));
                }
                JSONObject speaker = store.find("speakers", "speaker_no", c.str("speaker_no"));
                draft.put("speaker_name", speaker != null ? speaker.getString("speaker_name") : null);
                draft.put("speaker_url", speaker != null ? speaker.getString("img_url").replace("{files}", filesUrl()) : null);
                draft.put("update_at", System.currentTimeMillis());
                store.drafts.put(draft.getString("drafts_id"), draft);
                return body("drafts_id", draft.getString("drafts_id"));
            }
        });
        server.post("user_drafts_list_qry", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                List<Object> all = new ArrayList<Object>();
                for (Object d : mine(store.drafts, AccountApi.loggedIn(store, c).getString("id"))) {
                    if (c.str("drafts_type") == null || c.str("drafts_type").equals(((JSONObject) d).getString("drafts_type"))) {
                        all.add(d);
                    }
                }
                return Store.page(all, c, "userDraftsList", new JSONObject());
            }
        });
        server.post("user_drafts_del", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                String userId = AccountApi.loggedIn(store, c).getString("id");
                for (Object id : ids(c, "drafts_ids")) {
                    store.drafts.remove(owned(store.drafts, String.valueOf(id), userId, "草稿").getString("drafts_id"));
                }
                return null;
            }
        });
        server.post("user_favorite_save", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                String userId = AccountApi.loggedIn(store, c).getString("id");
                if (store.find("works", "works_id", c.str("works_id")) == null) {
                    throw new BackendServer.ApiError("作品不存在");
                }
                List<String> fav = favorites(userId);
                if (!fav.contains(c.str("works_id"))) {
                    fav.add(0, c.str("works_id"));
                }
                return null;
            }
        });
        server.post("user_favorite_qry", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                String userId = AccountApi.loggedIn(store, c).getString("id");
                return body("is_stored", favorites(userId).contains(c.str("works_id")) ? 1 : 0);
            }
        });
        server.post("user_favorites_qry_list", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                String userId = AccountApi.loggedIn(store, c).getString("id");
                CatalogueApi catalogue = new CatalogueApi(server);
                List<Object> all = new ArrayList<Object>();
                for (String id : favorites(userId)) {
                    JSONObject item = new JSONObject();
                    item.put("id", userId + "_" + id);
                    item.put("works_id", id);
                    item.put("works", catalogue.out(store.find("works", "works_id", id)));
                    all.add(item);
                }
                return Store.page(all, c, "favoritesList", new JSONObject());
            }
        });
        server.post("user_favorites_remove", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                List<String> fav = favorites(AccountApi.loggedIn(store, c).getString("id"));
                for (Object id : ids(c, "works_ids")) {
                    fav.remove(String.valueOf(id));
                }
                return null;
            }
        });
        server.post("video_works_list", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                List<Object> all = mine(store.videoWorks, AccountApi.loggedIn(store, c).getString("id"));
                for (Object w : all) {
                    VideoApi.advance(server, (JSONObject) w);
                }
                return Store.page(all, c, "workses", new JSONObject());
            }
        });
        server.post("video_works_detail", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                JSONObject work = owned(store.videoWorks, c.str("works_id"), AccountApi.loggedIn(store, c).getString("id"), "作品");
                VideoApi.advance(server, work);
                return body("works", work);
            }
        });
        server.post("video_works_delete", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                String userId = AccountApi.loggedIn(store, c).getString("id");
                for (Object id : ids(c, "works_ids")) {
                    store.videoWorks.remove(owned(store.videoWorks, String.valueOf(id), userId, "作品").getString("id"));
                }
                return null;
            }
        });
        server.post("ring_h5url_gen", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                String userId = AccountApi.loggedIn(store, c).getString("id");
                if (!paid(store, owned(store.userWorks, c.str("works_id"), userId, "作品"))) {
                    throw new BackendServer.ApiError("订单未支付");
                }
                String genId = store.newNo();
                store.ringPages.put(genId, filesUrl() + "pages/ring.html?works_id=" + c.str("works_id"));
                return body("gen_id", genId);
            }
        });
        server.post("ring_h5url_get", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                String url = store.ringPages.get(String.valueOf(c.str("gen_id")));
                if (url == null) {
                    throw new BackendServer.ApiError("彩铃页面不存在");
                }
                return body("url", url);
            }
        });
        server.post("comm_qrcode_scanned", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                JSONObject user = AccountApi.loggedIn(store, c);
                if (c.str("sn") == null) {
                    throw new BackendServer.ApiError("二维码无效");
                }
                JSONObject scan = new JSONObject();
                scan.put("user_id", user.getString("id"));
                scan.put("op_type", c.str("op_type"));
                scan.put("res_id", c.str("res_id"));
                store.qrScans.put(c.str("sn"), scan);
                return null;
            }
        });
        server.post("comm_aduit_text", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                String text = String.valueOf(c.str("text"));
                JSONArray found = new JSONArray();
                JSONArray words = new JSONArray();
                for (Object o : store.list("sensitiveWords")) {
                    JSONObject w = (JSONObject) o;
                    if (text.contains(w.getString("text"))) {
                        found.add(w);
                        words.add(w.getString("text"));
                    }
                }
                JSONObject body = new JSONObject();
                body.put("audit_ret", 0);
                body.put("audit_ret_desc", found.isEmpty() ? "通过" : "含敏感词");
                body.put("senstive_words", words);
                body.put("senstive_words_detail", found.toJSONString());
                return body;
            }
        });
    }

    private List<String> favorites(String userId) {
        List<String> fav = store.favorites.get(userId);
        if (fav == null) {
            fav = Collections.synchronizedList(new ArrayList<String>());
            store.favorites.put(userId, fav);
        }
        return fav;
    }

    private static int parse(String v, int def) {
        try {
            return v == null ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
