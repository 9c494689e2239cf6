// Stand-in for the app's backend server (not available here): accounts. The "SMS" is written to
// the stand-in's log for the user to read; codes are checked on use and expire after 5 minutes.
// WeChat/Huawei sign-in trust the code or id the sign-in stand-in hands the app.
package com.iflytek.stub.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AccountApi {
    static final long SMS_TTL_MS = 5 * 60 * 1000L;
    private final BackendServer server;
    private final Store store;
    private final Random random = new Random();

    AccountApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    static JSONObject loggedIn(Store store, BackendServer.Call call) throws BackendServer.ApiError {
        JSONObject user = call.session.userId != null ? store.users.get(call.session.userId) : null;
        if (user == null) {
            throw new BackendServer.ApiError("请先登录");
        }
        return user;
    }

    private JSONObject body(String key, Object value) {
        JSONObject body = new JSONObject();
        body.put(key, value);
        return body;
    }

    private void checkPhone(String phone) throws BackendServer.ApiError {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new BackendServer.ApiError("请输入正确的手机号");
        }
    }

    private void useCode(String phone, String code) throws Exception {
        JSONObject sms = store.smsCodes.get(String.valueOf(phone));
        if (sms == null || code == null || !code.equals(sms.getString("code"))) {
            throw new BackendServer.ApiError("验证码错误");
        }
        if (sms.getLongValue("expires_at") < System.currentTimeMillis()) {
            store.smsCodes.remove(phone);
            throw new BackendServer.ApiError("验证码已过期，请重新获取");
        }
        store.smsCodes.remove(phone);
    }

    private JSONObject newUser(String phone, String password, String nickname) throws Exception {
        JSONObject user = new JSONObject();
        String id = store.newId();
        user.put("id", id);
        user.put("phone", phone);
        user.put("nickname", nickname);
        user.put("pass_word", password != null ? Wire.md5(password) : null);
        user.put("u_type", 1);
        user.put("is_new", 1);
        user.put("coins", 0);
        user.put("is_vip", 0);
        user.put("recommend_code", "R" + id);
        user.put("create_at", System.currentTimeMillis());
        store.users.put(id, user);
        return user;
    }

    private JSONObject signIn(BackendServer.Call call, JSONObject user) {
        call.session.userId = user.getString("id");
        user.put("last_login_time", String.valueOf(System.currentTimeMillis()));
        JSONObject info = store.userInfo(user);
        info.put("token", call.session.token);
        user.put("is_new", 0);
        return body("userInfo", info);
    }

    void register() {
        server.post("user_send_sms", new BackendServer.Api() {
            public Object call(BackendServer.Call call) throws Exception {
                String phone = call.str("phone");
                checkPhone(phone);
                if ("2".equals(call.str("type")) && store.userByPhone(phone) == null) {
                    throw new BackendServer.ApiError("该手机号未注册");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                JSONObject sms = new JSONObject();
                sms.put("code", code);
                sms.put("expires_at", System.currentTimeMillis() + SMS_TTL_MS);
                store.smsCodes.put(phone, sms);
                server.log("SMS to " + phone + ": your code is " + code);
                return null;
            }
        });
        server.post("user_register", new BackendServer.Api() {
            public Object call(BackendServer.Call call) throws Exception {
                String phone = call.str("phone");
                checkPhone(phone);
                if (store.userByPhone(phone) != null) {
                    throw new BackendServer.ApiError("该手机号已注册");
                }
                String password = call.str("pass_word");
                if (password == null || password.length() < 6) {
                    throw new BackendServer.ApiError("密码至少6位");
                }
                useCode(phone, call.str("validate_code"));
                return signIn(call, newUser(phone, password, "用户" + phone.substring(7)));
            }
        });
        server.post("user_login", new BackendServer.Api() {
            public Object call(BackendServer.Call call) throws Exception {
                String phone = call.str("phone");
                checkPhone(phone);
                JSONObject user = store.userByPhone(phone);
                if (call.str("valid_code") != null) {
                    useCode(phone, call.str("valid_code"));
                    if (user == null) {
                        user = newUser(phone, null, "用户" + phone.substring(7));
                    }
                } else if (user == null || call.str("pass_word") == null
                        || !Wire.md5(call.str("pass_word")).equals(user.getString("pass_word"))) {
                    throw new BackendServer.ApiError("手机号或密码错误");
                }
                return signIn(call, user);
            }
        });
        server.post("user_reset_pwd", new BackendServer.Api() {
            public Object call(BackendServer.Call call) throws Exception {
                JSONObject user = store.userByPhone(call.str("phone"));
                if (user == null) {
                    throw new BackendServer.ApiError("该手机号未注册");
                }
                useCode(call.str("phone"), call.str("validate_code"));
                user.put("pass_word", Wire.md5(call.str("pass_word")));
                return null;
            }
        });
        server.post("user_update_pwd", new BackendServer.Api() {
            public Object call(BackendServer.Call call) throws Exception {
                JSONObject user = loggedIn(store, call);
                if (!Wire.md5(String.valueOf(call.str("source_pwd"))).equals(user.getString("pass_word"))) {
                    throw new BackendServer.ApiError("原密码错误");
                }
                user.put("pass_word", Wire.md5(call.str("new_pwd")));
                return null;
            }
        });
        server.post("user_detail_qry", new BackendServer.Api() {
            public Object call(BackendServer.Call call) throws Exception {
                return body("userInfo", store.userInfo(loggedIn(store, call)));
            }
        });
        server.post("user_data_stat", new BackendServer.Api() {
            public Object call(BackendServer.Call call) throws Exception {
                String id = loggedIn(store, call).getString("id");
                int works = 0;
                for (JSONObject w : store.userWorks.values()) {
                    works += id.equals(w.getString("user_id")) && WorksApi.paid(store, w) ? 1 : 0;
                }
                for (JSONObject w : store.videoWorks.values()) {
                    works += id.equals(w.getString("user_id")) ? 1 : 0;
                }
                int drafts = 0;
                for (JSONObject d : store.drafts.values()) {
                    drafts += id.equals(d.getString("user_id")) ? 1 : 0;
                }
                List<String> fav = store.favorites.get(id);
                // need 1: every count; else the counts whose need_* is 1
                boolean all = call.num("need", 0) == 1;
                JSONObject body = new JSONObject();
                if (all || call.num("need_works", 0) == 1) {
                    body.put("works_count", works);
                }
                if (all || call.num("need_fav", 0) == 1) {
                    body.put("fav_count", fav != null ? fav.size() : 0);
                }
                if (all || call.num("need_drafts", 0) == 1) {
                    body.put("drafts_count", drafts);
                }
                return body;
            }
        });
        server.post("user_bind_recommender", new BackendServer.Api() {
            public Object call(BackendServer.Call call) throws Exception {
                JSONObject user = loggedIn(store, call);
                if (user.getString("recommender_id") != null) {
                    throw new BackendServer.ApiError("已绑定推荐人");
                }
                JSONObject recommender = null;
                for (JSONObject u : store.users.values()) {
                    if (u.getString("recommend_code") != null && u.getString("recommend_code").equals(call.str("recommender_code"))) {
                        recommender = u;
                    }
                }
                if (recommender == null || recommender == user) {
                    throw new BackendServer.ApiError("推荐码无效");
                }
                // each side gets 1 yuan (100 cents) as coins: 1 coin, in hundredths
                int award = 100;
                user.put("recommender_id", recommender.getString("id"));
                user.put("recommender_phone", recommender.getString("phone"));
                user.put("coins", user.getIntValue("coins") + award);
                recommender.put("coins", recommender.getIntValue("coins") + award);
                JSONArray records = recommender.getJSONArray("recommends");
                if (records == null) {
                    records = new JSONArray();
                    recommender.put("recommends", records);
                }
                JSONObject record = new JSONObject();
                record.put("id", store.newId());
                record.put("recommending_user_id", recommender.getString("id"));
                record.put("recommending_user_phone", recommender.getString("phone"));
                record.put("recommending_user_award_amount", award);
                record.put("recommended_user_id", user.getString("id"));
                record.put("recommended_user_phone", user.getString("phone"));
                record.put("recommended_user_award_amount", award);
                record.put("recommended_time", System.currentTimeMillis());
                records.add(record);
                return body("recommended_award_amount", award);
            }
        });
        server.post("recharge_recommend_list", new BackendServer.Api() {
            public Object call(BackendServer.Call call) throws Exception {
                JSONObject user = loggedIn(store, call);
                JSONArray records = user.getJSONArray("recommends");
                List<Object> all = records != null ? records : new ArrayList<Object>();
                int coins = 0;
                for (Object r : all) {
                    coins += ((JSONObject) r).getIntValue("recommending_user_award_amount");
                }
                JSONObject body = Store.page(all, call, "rechargeRecommends", new JSONObject());
                body.put("total_user_count", all.size());
                body.put("total_coin_amount", coins);
                return body;
            }
        });
        server.post("user_wx_login", new BackendServer.Api() {
            public Object call(BackendServer.Call call) throws Exception {
                if (call.str("code") == null) {
                    throw new BackendServer.ApiError("授权失败");
                }
                return null;
            }
        });
        BackendServer.Api thirdParty = new BackendServer.Api() {
            public Object call(BackendServer.Call call) throws Exception {
                String key = "wx_" + call.str("code");
                if ("huawei_login".equals(call.endpoint)) {
                    key = "hw_" + call.str("unionId");
                }
                JSONObject user = null;
                for (JSONObject u : store.users.values()) {
                    if (key.equals(u.getString("open_id"))) {
                        user = u;
                    }
                }
                if (user == null) {
                    user = newUser(null, null, call.str("displayName") != null ? call.str("displayName") : "微信用户");
                    user.put("open_id", key);
                    user.put("poster", call.str("photoUrl"));
                }
                return signIn(call, user);
            }
        };
        server.post("user_wx_info_get", thirdParty);
        server.post("huawei_login", thirdParty);
        server.post("user_vip_info_qry", new BackendServer.Api() {
            public Object call(BackendServer.Call call) throws Exception {
                JSONObject user = loggedIn(store, call);
                JSONObject vip = new JSONObject();
                vip.put("user_id", user.getString("id"));
                vip.put("is_vip", user.getIntValue("is_vip"));
                vip.put("end_at", user.getString("vip_end_at"));
                return body("userVipInfo", vip);
            }
        });
        server.post("free_works_qry", new BackendServer.Api() {
            public Object call(BackendServer.Call call) throws Exception {
                JSONObject user = loggedIn(store, call);
                if (user.getIntValue("is_vip") != 1) {
                    throw new BackendServer.ApiError("非会员无免费作品");
                }
                return body("free_count", 1);
            }
        });
        server.post("user_feedback", new BackendServer.Api() {
            public Object call(BackendServer.Call call) throws Exception {
                JSONObject feedback = new JSONObject();
                feedback.put("user_id", call.session.userId);
                feedback.put("content", call.str("content"));
                store.feedbacks.add(feedback);
                return null;
            }
        });
    }

    /** Test hook: sets a user's VIP state. */
    public static void setVip(Store store, String phone, boolean vip) {
        JSONObject user = store.userByPhone(phone);
        user.put("is_vip", vip ? 1 : 0);
        user.put("vip_end_at", vip ? "2099-12-31" : null);
    }
}
