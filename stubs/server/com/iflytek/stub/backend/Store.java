// Stand-in for the app's backend server (not available here): the state the stand-in's
// endpoints work on — the catalogue read from catalogue.json, accounts, SMS codes, works,
// drafts, favourites, orders — and the folder of files it serves under /files/.
package com.iflytek.stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Store {
    final JSONObject catalogue;
    final File filesDir;
    private final AtomicLong ids = new AtomicLong(1000);

    /** id -> user (UserInfo keys, plus pass_word as its MD5). */
    final Map<String, JSONObject> users = new ConcurrentHashMap<String, JSONObject>();
    /** phone -> {code, expires_at, type} */
    final Map<String, JSONObject> smsCodes = new ConcurrentHashMap<String, JSONObject>();
    final Map<String, JSONObject> userWorks = new ConcurrentHashMap<String, JSONObject>();
    final Map<String, JSONObject> drafts = new ConcurrentHashMap<String, JSONObject>();
    /** userId -> works ids, in the order stored */
    final Map<String, List<String>> favorites = new ConcurrentHashMap<String, List<String>>();
    final Map<String, JSONObject> videoWorks = new ConcurrentHashMap<String, JSONObject>();
    final Map<String, JSONObject> payOrders = new ConcurrentHashMap<String, JSONObject>();
    final Map<String, JSONObject> rechargeOrders = new ConcurrentHashMap<String, JSONObject>();
    final Map<String, String> ringPages = new ConcurrentHashMap<String, String>();
    /** scanned QR codes (the computer's session code) -> what the app sent to it */
    final Map<String, JSONObject> qrScans = new ConcurrentHashMap<String, JSONObject>();
    /** feedback sent from the app: user_id (null when logged out), content */
    final List<JSONObject> feedbacks = new java.util.concurrent.CopyOnWriteArrayList<JSONObject>();
    /** set by a test: the version an upgrade check offers */
    volatile String upgradeVersion;
    volatile boolean upgradeForced;

    Store(File catalogueFile, File filesDir) throws IOException {
        this.catalogue = JSON.parseObject(new String(Files.readAllBytes(catalogueFile.toPath()), StandardCharsets.UTF_8));
        this.filesDir = filesDir;
    }

    String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    String newNo() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    JSONArray list(String key) {
        JSONArray array = catalogue.getJSONArray(key);
        return array != null ? array : new JSONArray();
    }

    JSONObject find(String key, String field, String value) {
        for (Object o : list(key)) {
            JSONObject item = (JSONObject) o;
            if (value != null && value.equals(item.getString(field))) {
                return item;
            }
        }
        return null;
    }

    JSONObject userByPhone(String phone) {
        for (JSONObject user : users.values()) {
            if (phone != null && phone.equals(user.getString("phone"))) {
                return user;
            }
        }
        return null;
    }

    /** The user as the app sees it (no password). */
    JSONObject userInfo(JSONObject user) {
        JSONObject info = (JSONObject) user.clone();
        info.remove("pass_word");
        return info;
    }

    File file(String name) {
        File file = new File(filesDir, name);
        return name.contains("..") || !file.isFile() ? null : file;
    }

    void putFile(String name, byte[] data) throws IOException {
        if (name.contains("..")) {
            throw new IOException("bad name");
        }
        File file = new File(filesDir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    /** Adds the paging keys for one page of list to body under key. */
    static JSONObject page(List<?> all, BackendServer.Call call, String key, JSONObject body) {
        int size = call.num("page_size", 20);
        int index = call.num("page_index", 0);
        if (size <= 0) {
            size = all.size() == 0 ? 1 : all.size();
        }
        int from = Math.min(index * size, all.size());
        int to = Math.min(from + size, all.size());
        int last = all.isEmpty() ? 0 : (all.size() - 1) / size;
        body.put(key, new ArrayList<Object>(all.subList(from, to)));
        body.put("page_number", index);
        body.put("next_page_number", Math.min(index + 1, last));
        body.put("previous_page_number", Math.max(index - 1, 0));
        body.put("last_page_number", last);
        body.put("page_size", size);
        body.put("total_count", all.size());
        return body;
    }
}
