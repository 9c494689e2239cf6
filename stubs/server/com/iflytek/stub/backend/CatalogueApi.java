// Stand-in for the app's backend server (not available here): the catalogue calls, answered
// from catalogue.json (speakers with tags, prices and offline flags, tags, progs, categories,
// banners, scenes, text templates, background music, video templates, sample works).
package com.iflytek.stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the catalogue endpoints on the BackendServer once register is called. Most handlers
 * read a list from the shared Store and filter it by one request field. A request value matches a
 * field equal to it as text, or an array field that contains it. An absent or empty value keeps
 * every item. The results go through out, which swaps {files} for this server's file URL, and come
 * back either as a one-key body or as a page from Store.page. Single-item lookups go through need,
 * which throws ApiError when nothing matches.
 */
class CatalogueApi {
    private final BackendServer server;
    private final Store store;

    CatalogueApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    /** A catalogue item as sent: {files} becomes this server's file URL. */
    Object out(Object item) {
        String files = server.baseUrl().replace(BackendServer.PREFIX, "/files/");
        return JSON.parse(JSON.toJSONString(item).replace("{files}", files));
    }

    private List<Object> filter(String key, String field, String value) {
        List<Object> result = new ArrayList<Object>();
        for (Object o : store.list(key)) {
            JSONObject item = (JSONObject) o;
            if (value == null || value.isEmpty() || matches(item.get(field), value)) {
                result.add(out(item));
            }
        }
        return result;
    }

    private static boolean matches(Object field, String value) {
        if (field instanceof JSONArray) {
            return ((JSONArray) field).contains(value);
        }
        return field != null && value.equals(String.valueOf(field));
    }

    private JSONObject body(String key, Object value) {
        JSONObject body = new JSONObject();
        body.put(key, value);
        return body;
    }

    /** Speakers of a type (0 = all), offline ones only when asked for. */
    private List<Object> speakers(String tag, int type, boolean offline) {
        List<Object> result = new ArrayList<Object>();
        for (Object o : filter("speakers", "tags", tag)) {
            JSONObject s = (JSONObject) o;
            if ((type == 0 || s.getIntValue("speaker_type") == type) && (offline || s.getIntValue("using_mode") != 1)) {
                result.add(s);
            }
        }
        return result;
    }

    private JSONObject need(String key, String field, String value, String what) throws BackendServer.ApiError {
        JSONObject item = store.find(key, field, value);
        if (item == null) {
            throw new BackendServer.ApiError(what + "不存在");
        }
        return (JSONObject) out(item);
    }

    void register() {
        server.post("speaker_list_qry2", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                return body("speakers", speakers(c.str("tag"), c.num("speaker_type", 0), c.num("qry_offline_speaker", 0) == 1));
            }
        });
        server.get("speakers_qry_by_prog", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                return body("speakers", speakers(null, 1, c.num("qry_offline_speaker", 0) == 1));
            }
        });
        server.post("speakers_qry_by_categ", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                List<Object> all = speakers(c.str("categ_name"), c.num("speaker_type", 0), c.num("qry_offline_speaker", 0) == 1);
                return Store.page(all, c, "speakers", new JSONObject());
            }
        });
        server.post("tag_list_qry2", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                return body("tags", filter("tags", "tagType", c.str("tag_type")));
            }
        });
        server.post("speaker_qry", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                return body("speaker", need("speakers", "speaker_no", c.str("speaker_no"), "主播"));
            }
        });
        server.post("speaker_price_list", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                JSONObject speaker = need("speakers", "speaker_no", c.str("speaker_id"), "主播");
                JSONArray prices = speaker.getJSONArray("prices");
                return Store.page(prices != null ? prices : new JSONArray(), c, "speakerPrices", new JSONObject());
            }
        });
        server.post("speaker_works_qry", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                return Store.page(filter("works", "speaker_no", c.str("speaker_no")), c, "works", new JSONObject());
            }
        });
        server.post("works_list_qry", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                List<Object> all = new ArrayList<Object>();
                for (Object o : store.list("works")) {
                    JSONObject w = (JSONObject) o;
                    String tag = c.str("tag_name");
                    boolean type = c.str("works_type") == null || c.str("works_type").equals(w.getString("works_type"));
                    if (type && (tag == null || tag.equals(w.getString("tag")) || w.getJSONArray("tags").contains(tag))) {
                        all.add(out(w));
                    }
                }
                return Store.page(all, c, "works", new JSONObject());
            }
        });
        server.post("works_qry", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                return body("works", need("works", "works_id", c.str("works_id"), "作品"));
            }
        });
        server.post("works_qry_by_prog", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                // a programme's works: those of the categories that name it as their prog_no
                List<Object> all = new ArrayList<Object>();
                for (Object o : store.list("works")) {
                    JSONObject category = store.find("categories", "category_id", ((JSONObject) o).getString("category_id"));
                    if (category != null && String.valueOf(c.str("prog_no")).equals(category.getString("prog_no"))) {
                        all.add(out(o));
                    }
                }
                JSONObject body = new JSONObject();
                body.put("total_works_count", all.size());
                return Store.page(all, c, "works", body);
            }
        });
        server.post("banners_qry", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                return body("banners", filter("banners", "category", c.str("category")));
            }
        });
        server.post("scene_list_qry", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                return body("scenes", filter("scenes", "sceneNo", null));
            }
        });
        server.post("scene_qry2", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                return body("scene", need("scenes", "sceneNo", c.str("scene_no"), "场景"));
            }
        });
        server.post("bgmusics_qry_by_categ", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                return Store.page(filter("bgmusics", "categ", c.str("categ_name")), c, "bgmusics", new JSONObject());
            }
        });
        server.post("text_templates_qry", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                return Store.page(filter("textTemplates", "tag", c.str("tag_name")), c, "textTemplates", new JSONObject());
            }
        });
        server.post("video_template_list", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                // a list entry without its materials: the detail gives them
                List<Object> all = filter("videoTemplates", "id", null);
                for (Object t : all) {
                    ((JSONObject) t).remove("materials");
                }
                return Store.page(all, c, "videoTemplates", new JSONObject());
            }
        });
        server.post("video_template_detail", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                return body("template", need("videoTemplates", "id", c.str("video_tpl_id"), "模板"));
            }
        });
        server.post("video_price_list", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                return body("videoPrices", need("videoTemplates", "id", c.str("video_tpl_id"), "模板").getJSONArray("prices"));
            }
        });
        server.post("location_qry", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                return body("locations", filter("locations", "area_id", c.str("level")));
            }
        });
        server.post("prog_qry", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                return body("progs", filter("progs", "prog_type", c.str("prog_type")));
            }
        });
        server.post("ads_qry", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                // The ad network is not to be had: no ad to fill.
                return body("rc", 70204);
            }
        });
    }
}
