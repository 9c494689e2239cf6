// Stand-in for the app's backend server (not available here): pay orders and recharge orders.
// A billing stand-in: orders are created, listed, cancelled and queried, but no payment channel
// completes them, so they stay unpaid; coin payment needs coins the user has. Only a test's own
// call (markPaid, giveCoins) pays an order or gives coins.
package com.iflytek.stub.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps pay orders and recharge orders in the Store's maps, keyed by a new id, and each lookup
 * first checks that the order belongs to the logged-in user. pay_order_gen adds up several prices
 * into one total: speaker tier prices, with the content length taken as the word count; a VIP
 * price for works_type 5; the chosen video template price; and the scene price. A total of zero or
 * less is saved as paid with pay_type 4. Order status 0 is unpaid, 1 is paid and 2 is cancelled.
 * Paying with coins takes pay_amount from the user's coins. A paid works_type 5 order goes through
 * paidVip.
 */
public class PayApi {
    private final BackendServer server;
    private final Store store;

    PayApi(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    private JSONObject body(String key, Object value) {
        JSONObject body = new JSONObject();
        body.put(key, value);
        return body;
    }

    /**
     * What the order costs by each channel: discount_source 1 Alipay and 2 WeChat in cents, 3 coins.
     * Coins go over the wire in hundredths, as cents do (a coin is a yuan: the same figure).
     */
    private static JSONArray discounts(JSONObject order) {
        JSONArray discounts = new JSONArray();
        for (int source = 1; source <= 3; source++) {
            int amount = order.getIntValue("pay_amount");
            JSONObject d = new JSONObject();
            d.put("discount_source", source);
            d.put("discount", "0");
            d.put("amount", String.valueOf(amount));
            d.put("pay_amount", String.valueOf(amount));
            discounts.add(d);
        }
        return discounts;
    }

    private JSONObject order(BackendServer.Call c, String key) throws Exception {
        String userId = AccountApi.loggedIn(store, c).getString("id");
        JSONObject order = store.payOrders.get(String.valueOf(c.str(key)));
        if (order == null || !userId.equals(order.getString("user_id"))) {
            throw new BackendServer.ApiError("订单不存在");
        }
        return order;
    }

    private JSONObject recharge(BackendServer.Call c, String key) throws Exception {
        String userId = AccountApi.loggedIn(store, c).getString("id");
        JSONObject order = store.rechargeOrders.get(String.valueOf(c.str(key)));
        if (order == null || !userId.equals(order.getString("user_id"))) {
            throw new BackendServer.ApiError("充值订单不存在");
        }
        return order;
    }

    /** Price in cents of the words for one speaker: the tier that holds the word count. */
    static int speakerPrice(Store store, String speakerNo, int words) {
        JSONObject speaker = store.find("speakers", "speaker_no", speakerNo);
        JSONArray prices = speaker != null ? speaker.getJSONArray("prices") : null;
        if (prices != null) {
            for (int i = 0; i < prices.size(); i++) {
                JSONObject p = prices.getJSONObject(i);
                if (words >= p.getIntValue("min_num") && words <= p.getIntValue("max_num")) {
                    return p.getIntValue("real_amount");
                }
            }
            if (!prices.isEmpty()) {
                return prices.getJSONObject(prices.size() - 1).getIntValue("real_amount");
            }
        }
        return 0;
    }

    void register() {
        server.post("pay_order_gen", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                JSONObject user = AccountApi.loggedIn(store, c);
                JSONArray speakers = c.data.getJSONArray("pay_order_speakers");
                int words = 0;
                int amount = 0;
                int vipFree = 0;
                if (speakers != null) {
                    for (int i = 0; i < speakers.size(); i++) {
                        JSONObject s = speakers.getJSONObject(i);
                        int n = s.getString("content") != null ? s.getString("content").length() : 0;
                        s.put("total_words", n);
                        words += n;
                        int price = speakerPrice(store, s.getString("speaker_id"), n);
                        // with vip_on, a VIP user's words for a VIP speaker cost nothing
                        JSONObject speaker = store.find("speakers", "speaker_no", s.getString("speaker_id"));
                        if (c.num("vip_on", 0) == 1 && user.getIntValue("is_vip") == 1 && speaker != null && speaker.getIntValue("is_vip") == 1) {
                            vipFree += price;
                        } else {
                            amount += price;
                        }
                    }
                }
                // works_type 5: a VIP membership, works_id names its price
                JSONObject vipPrice = c.num("works_type", 1) == 5 ? store.find("vipPrices", "id", c.str("works_id")) : null;
                if (vipPrice != null) {
                    amount += vipPrice.getIntValue("real_amount");
                }
                JSONObject template = store.find("videoTemplates", "id", c.str("video_tpl_id"));
                if (template != null) {
                    JSONArray prices = template.getJSONArray("prices");
                    // level: the id of the chosen price of the template
                    JSONObject price = null;
                    for (int i = 0; i < prices.size(); i++) {
                        if (prices.getJSONObject(i).getString("id").equals(c.str("level"))) {
                            price = prices.getJSONObject(i);
                        }
                    }
                    if (price == null) {
                        throw new BackendServer.ApiError("价格不存在");
                    }
                    // a work made when the server is idle (save-later) costs the discounted amount
                    JSONObject work = store.videoWorks.get(String.valueOf(c.str("works_id")));
                    boolean idle = work != null && work.getIntValue("idle_synth") == 1;
                    amount += price.getIntValue(idle ? "discount_amount" : "real_amount");
                }
                JSONObject scene = store.find("scenes", "sceneNo", c.str("scene_no"));
                int sceneAmount = scene != null ? scene.getIntValue("realAmount") : 0;
                JSONObject order = new JSONObject();
                String id = store.newId();
                order.put("id", id);
                order.put("order_no", store.newNo());
                order.put("sn", c.str("sn"));
                order.put("order_name", c.str("order_name"));
                order.put("user_id", user.getString("id"));
                order.put("works_id", c.str("works_id"));
                order.put("works_type", c.num("works_type", 1));
                order.put("gen_type", c.str("gen_type"));
                order.put("source_type", c.str("source_type"));
                order.put("total_words", words);
                order.put("real_amount", amount + sceneAmount);
                order.put("source_amount", amount + vipFree + sceneAmount);
                order.put("pay_amount", amount + sceneAmount);
                order.put("scene_no", c.num("scene_no", 0));
                order.put("scene_real_amount", sceneAmount);
                order.put("scene_source_amount", sceneAmount);
                boolean free = amount + sceneAmount <= 0;
                order.put("order_status", free ? 1 : 0);
                order.put("pay_type", free ? 4 : c.num("pay_type", 0));
                order.put("delay", c.num("support_delay", 0) == 1);
                order.put("create_at", String.valueOf(System.currentTimeMillis()));
                order.put("speakers", speakers != null ? speakers : new JSONArray());
                store.payOrders.put(id, order);
                // the user's work is named as the order names it
                JSONObject work = store.userWorks.get(String.valueOf(c.str("works_id")));
                if (work != null && user.getString("id").equals(work.getString("user_id")) && c.str("order_name") != null && !c.str("order_name").isEmpty()) {
                    work.put("works_name", c.str("order_name"));
                }
                JSONObject body = body("payOrder", order);
                body.put("payDiscounts", discounts(order));
                body.put("payOrderSpeakers", speakers != null ? speakers : new JSONArray());
                return body;
            }
        });
        BackendServer.Api list = new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                String userId = AccountApi.loggedIn(store, c).getString("id");
                List<Object> all = new ArrayList<Object>();
                boolean delay = "delay_pay_order_list".equals(c.endpoint);
                for (JSONObject o : store.payOrders.values()) {
                    boolean unpaid = o.getIntValue("order_status") == 0;
                    // works_types: the works types asked, comma separated
                    boolean type = c.str("works_types") == null || java.util.Arrays.asList(c.str("works_types").split(",")).contains(o.getString("works_type"));
                    if (userId.equals(o.getString("user_id")) && type && (delay ? unpaid : String.valueOf(o.getIntValue("order_status")).equals(c.str("order_status")) || c.str("order_status") == null)) {
                        all.add(o);
                    }
                }
                return Store.page(all, c, "payOrders", new JSONObject());
            }
        };
        server.post("pay_order_list", list);
        server.post("delay_pay_order_list", list);
        server.post("pay_order_detail", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                return body("payOrder", order(c, "pay_order_id"));
            }
        });
        server.post("delay_pay_order_detail", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                JSONObject order = order(c, "pay_order_id");
                JSONObject body = body("payOrder", order);
                body.put("payDiscounts", discounts(order));
                JSONArray speakers = order.getJSONArray("speakers");
                if (speakers != null && !speakers.isEmpty()) {
                    body.put("speaker", new CatalogueApi(server).out(store.find("speakers", "speaker_no", speakers.getJSONObject(0).getString("speaker_id"))));
                }
                return body;
            }
        });
        server.post("pay_order_cancel", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                JSONObject order = order(c, "pay_order_id");
                if (order.getIntValue("order_status") != 0) {
                    throw new BackendServer.ApiError("订单不可取消");
                }
                order.put("order_status", 2);
                return null;
            }
        });
        server.post("pay_order_coins_confirm", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                JSONObject user = AccountApi.loggedIn(store, c);
                JSONObject order = order(c, "pay_order_id");
                if (order.getIntValue("order_status") == 0) {
                    int coins = order.getIntValue("pay_amount");
                    if (user.getIntValue("coins") < coins) {
                        throw new BackendServer.ApiError("声币余额不足");
                    }
                    user.put("coins", user.getIntValue("coins") - coins);
                    order.put("order_status", 1);
                    order.put("pay_type", 3);
                    order.put("pay_time", System.currentTimeMillis());
                    paidVip(store, order);
                }
                return body("payOrder", order);
            }
        });
        server.post("pay_order_prepayment", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                AccountApi.loggedIn(store, c);
                return body("callback_url", server.baseUrl() + "pay_callback?target=" + c.str("target"));
            }
        });
        server.post("pay_order_qry_message", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                String userId = AccountApi.loggedIn(store, c).getString("id");
                String no = c.str("order_no");
                for (JSONObject o : store.payOrders.values()) {
                    if (userId.equals(o.getString("user_id")) && no != null && no.equals(o.getString("order_no"))) {
                        if (o.getIntValue("order_status") != 1) {
                            throw new BackendServer.ApiError("订单未支付");
                        }
                        return null;
                    }
                }
                for (JSONObject o : store.rechargeOrders.values()) {
                    if (userId.equals(o.getString("user_id")) && no != null && no.equals(o.getString("recharge_no"))) {
                        if (o.getIntValue("recharge_status") != 1) {
                            throw new BackendServer.ApiError("订单未支付");
                        }
                        return null;
                    }
                }
                throw new BackendServer.ApiError("订单不存在");
            }
        });
        server.post("app_alipay_no", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                AccountApi.loggedIn(store, c);
                return body("alipay_no", "out_trade_no=" + c.str("out_trade_no") + "&subject=" + c.str("subject"));
            }
        });
        server.post("app_weixin_pry_info", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                AccountApi.loggedIn(store, c);
                JSONObject info = new JSONObject();
                info.put("app_id", "standin");
                info.put("partner_id", "standin");
                info.put("prepay_id", "prepay_" + c.str("target"));
                info.put("nonce", store.newNo());
                info.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                info.put("package_string", "Sign=WXPay");
                info.put("signature", Wire.md5(c.str("target") + info.getString("nonce")));
                return body("appWeiXinPayInfo", info);
            }
        });
        server.post("recharge_template_list", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                return Store.page(store.list("rechargeTemplates"), c, "rechargeTemplates", new JSONObject());
            }
        });
        server.post("vip_price_list", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                JSONObject body = new JSONObject();
                body.put("vipPrices", store.list("vipPrices"));
                return body;
            }
        });
        server.post("recharge_order_gen", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                JSONObject user = AccountApi.loggedIn(store, c);
                JSONObject template = store.find("rechargeTemplates", "id", c.str("recharge_template_id"));
                if (template == null) {
                    throw new BackendServer.ApiError("充值档位不存在");
                }
                JSONObject order = new JSONObject();
                String id = store.newId();
                order.put("id", id);
                order.put("recharge_no", store.newNo());
                order.put("sn", c.str("sn"));
                order.put("user_id", user.getString("id"));
                order.put("pay_type", c.num("pay_type", 0));
                order.put("coins", template.getIntValue("coins"));
                order.put("real_amount", template.getString("real_amount"));
                order.put("source_amount", template.getString("real_amount"));
                order.put("pay_amount", template.getString("real_amount"));
                order.put("recharge_status", 0);
                order.put("create_at", System.currentTimeMillis());
                store.rechargeOrders.put(id, order);
                return body("rechargeOrder", order);
            }
        });
        server.post("recharge_order_detail", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                return body("rechargeOrder", recharge(c, "recharge_order_id"));
            }
        });
        server.post("recharge_order_list", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                String userId = AccountApi.loggedIn(store, c).getString("id");
                List<Object> all = new ArrayList<Object>();
                for (JSONObject o : store.rechargeOrders.values()) {
                    if (userId.equals(o.getString("user_id"))) {
                        all.add(o);
                    }
                }
                return Store.page(all, c, "rechargeOrders", new JSONObject());
            }
        });
        server.post("recharge_order_total_coins", new BackendServer.Api() {
            public Object call(BackendServer.Call c) throws Exception {
                return body("total_coins", AccountApi.loggedIn(store, c).getIntValue("coins"));
            }
        });
    }

    /** A paid works_type 5 order makes its user VIP for its price's vip_time and send_time months from now. */
    private static void paidVip(Store store, JSONObject order) {
        JSONObject price = order.getIntValue("works_type") == 5 ? store.find("vipPrices", "id", order.getString("works_id")) : null;
        if (price != null) {
            java.util.Calendar end = java.util.Calendar.getInstance();
            end.add(java.util.Calendar.MONTH, price.getIntValue("vip_time") + price.getIntValue("send_time"));
            JSONObject user = store.users.get(order.getString("user_id"));
            user.put("is_vip", 1);
            user.put("vip_end_at", new java.text.SimpleDateFormat("yyyy-MM-dd").format(end.getTime()));
        }
    }

    /** Test hook: marks a pay order (by id) or a recharge order (by id) paid; a recharge adds its coins. */
    public static void markPaid(BackendServer server, String orderId) {
        JSONObject order = server.store.payOrders.get(orderId);
        if (order != null) {
            order.put("order_status", 1);
            order.put("pay_time", System.currentTimeMillis());
            paidVip(server.store, order);
            return;
        }
        order = server.store.rechargeOrders.get(orderId);
        if (order != null && order.getIntValue("recharge_status") != 1) {
            order.put("recharge_status", 1);
            order.put("pay_time", System.currentTimeMillis());
            JSONObject user = server.store.users.get(order.getString("user_id"));
            user.put("coins", user.getIntValue("coins") + order.getIntValue("coins"));
        }
    }

    /** Test hook: gives coins (whole coins) to the user with this phone. */
    public static void giveCoins(BackendServer server, String phone, int coins) {
        JSONObject user = server.store.userByPhone(phone);
        user.put("coins", user.getIntValue("coins") + coins * 100);
    }
}
