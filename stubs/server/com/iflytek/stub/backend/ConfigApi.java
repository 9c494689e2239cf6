// Stand-in for the app's backend server (not available here): app configuration — base config
// (its oss_* settings point at this server's /files/), sharing texts, upgrade (none unless a test
// sets a version above the app's), synthesis servers.
package com.iflytek.stub.backend;

import com.alibaba.fastjson.JSONObject;

/**
 * Builds a CatalogueApi only to reuse its out, so {files} in the config, sharing and synth-server
 * entries becomes this server's file URL. higher compares dotted versions part by part, counting a
 * missing part as 0 and reading each part by its leading digits, so 2.0-beta gives 2 and 0.
 */
class ConfigApi {
    private final BackendServer server;
    private final Store store;

    ConfigApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        final CatalogueApi catalogue = new CatalogueApi(server);
        server.post("app_base_config", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                JSONObject config = (JSONObject) catalogue.out(store.catalogue.getJSONObject("baseConfig"));
                String files = server.baseUrl().replace(BackendServer.PREFIX, "/files/");
                // the OSS client puts to {endpoint}/{bucket}/{key} on an IP host: bucket "files" lands under /files/
                config.put("oss_END_POINT_INTERNET", files.substring(0, files.length() - "/files/".length()));
                config.put("oss_BUCKET_NAME", "files");
                config.put("oss_OSS_FILE_URL_PREFIX", files);
                config.put("oss_ACCESS_KEY", "standin");
                config.put("oss_ACCESS_SECRET", "standin");
                return config;
            }
        });
        server.get("app_cfg_sharing", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                JSONObject body = new JSONObject();
                java.util.List<Object> list = new java.util.ArrayList<Object>();
                for (Object o : store.list("sharing")) {
                    if (c.str("content_type") == null || c.str("content_type").equals(((JSONObject) o).getString("content_type"))) {
                        list.add(catalogue.out(o));
                    }
                }
                body.put("sharingContents", list);
                return body;
            }
        });
        server.get("app_upgrade", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                JSONObject body = new JSONObject();
                String target = store.upgradeVersion;
                boolean newer = target != null && higher(target, String.valueOf(c.str("app_version")));
                body.put("is_need_upgrade", newer ? (store.upgradeForced ? 2 : 1) : 0);
                body.put("target_version_no", newer ? target : c.str("app_version"));
                if (newer) {
                    body.put("upgrade_desc", "新版本 " + target);
                    body.put("download_url", server.baseUrl().replace(BackendServer.PREFIX, "/files/") + "app/addubbing-" + target + ".apk");
                }
                return body;
            }
        });
        server.get("app_cfg_synth_server", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                JSONObject body = new JSONObject();
                body.put("synth_servers", catalogue.out(store.list("synthServers")));
                return body;
            }
        });
    }

    /** Whether version a is above b, part by part as numbers (1.10 above 1.9). */
    private static boolean higher(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    private static int parse(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
