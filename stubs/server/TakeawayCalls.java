/*
 * Stand-in for the app's backend (which can't be had): the takeaway calls of service2 (BindingService stores and
 * cloud printers, OrderService, TicketTemplateService, PrintService but printData: TextCalls), answered from Store.takeaway/terminals/
 * cloudPrints/sysConfigs. The platforms (Meituan, Eleme, Baidu) can't be had either: their authorization pages are
 * completed by complete(...) and their orders arrive through feedOrder(...), calls of the stand-in's own.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static server.StubServer.Reply;
import static server.StubServer.str;

public final class TakeawayCalls {
    private static final String[] PLATFORMS = {"", "美团外卖", "饿了么外卖", "星选外卖"};
    private static final Charset GB = Charset.forName("GB18030");

    private TakeawayCalls() {
    }

    static void register(StubServer s, Store store) {
        String api = "/api/service";
        // stores
        s.on(api + "/meituan/bind/toAuth", (f, p, x) -> authorize(s, store, intOf(p, "id"), 1, "bind", null));
        s.on(api + "/elm/authorize/getAuthUrl", (f, p, x) -> authorize(s, store, intOf(p, "id"), 2, "bind", null));
        s.on(api + "/baidu/shop/bindStore", (f, p, x) -> {
            Long storeId = longOf(p, "storeId");
            if (findStore(account(store, intOf(p, "userInfoId")), 3, storeId) != null) return Reply.fail("201", "门店已绑定");
            return authorize(s, store, intOf(p, "userInfoId"), 3, "bind", storeId);
        });
        s.on(api + "/meituan/bind/toUnbind", (f, p, x) -> unbind(s, store, p, 1));
        s.on(api + "/baidu/shop/unBindStore", (f, p, x) -> unbind(s, store, p, 3));
        s.on(api + "/elm/merchant/checkBind", (f, p, x) -> Reply.ok(account(store, intOf(p, "id")).stores(2).isEmpty() ? "0" : "1"));
        s.on(api + "/core/store/getBindStoreInfo", (f, p, x) -> {
            TakeawayAccount a = account(store, intOf(p, "id"));
            JsonObject r = new JsonObject();
            String[] keys = {"", "mt", "elm", "bd"};
            for (int i = 1; i <= 3; i++) {
                r.addProperty(keys[i] + "BindStatus", a.stores(i).isEmpty() ? 0 : 1);
                r.add(keys[i] + "StoreList", array(a.stores(i)));
            }
            return Reply.ok(r);
        });
        // cloud printers
        s.on(api + "/terminal/getBindDeviceList", (f, p, x) -> Reply.ok(array(terminals(store, intOf(p, "userInfoId"), null))));
        s.on(api + "/terminal/unbindDevice", (f, p, x) -> {
            List<JsonObject> t = terminals(store, intOf(p, "userInfoId"), intOf(p, "deviceMasterId"));
            if (t.isEmpty()) return Reply.fail("201", "打印机不存在或已解绑");
            store.terminals.removeAll(t);
            store.cloudPrints.remove(t.get(0).get("id").getAsInt());
            return Reply.ok((JsonElement) null);
        });
        s.on(api + "/web/business/cleanBuff", (f, p, x) -> {
            List<JsonObject> t = terminals(store, intOf(p, "userInfoId"), intOf(p, "deviceMasterId"));
            if (t.isEmpty()) return Reply.fail("201", "打印机未绑定");
            store.cloudPrints.remove(t.get(0).get("id").getAsInt());
            return Reply.ok((JsonElement) null);
        });
        s.on(api + "/web/business/deviceVolume", (f, p, x) -> {
            List<JsonObject> t = terminals(store, intOf(p, "userInfoId"), intOf(p, "deviceMasterId"));
            if (t.isEmpty()) return Reply.fail("201", "打印机未绑定");
            t.get(0).addProperty("volumeValue", intOf(p, "volumeValue"));
            return Reply.ok((JsonElement) null);
        });
        // orders
        s.on(api + "/core/order/getBusinStaticInfo", (f, p, x) -> {
            TakeawayAccount a = account(store, intOf(p, "id"));
            JsonObject r = new JsonObject();
            addDay(r, "tday", a, day(0));
            addDay(r, "yday", a, day(-1));
            return Reply.ok(r);
        });
        s.on(api + "/core/order/getLatelyBusinStaticInfo", (f, p, x) -> {
            TakeawayAccount a = account(store, intOf(p, "id"));
            JsonObject r = new JsonObject();
            addDay(r, "tday", a, day(0));
            JsonArray list = new JsonArray();
            for (int i = 0; i > -7; i--) {
                JsonObject d = new JsonObject();
                d.addProperty("date", day(i));
                d.addProperty("fee", String.format(Locale.US, "%.2f", income(a, day(i))));
                list.add(d);
            }
            r.add("businStaticList", list);
            return Reply.ok(r);
        });
        s.on(api + "/core/order/getOrderList", (f, p, x) -> {
            String date = str(p, "date") == null ? day(0) : str(p, "date");
            JsonArray list = new JsonArray();
            for (JsonObject o : account(store, intOf(p, "userInfoId")).orders) {
                if (str(o, "orderCreateTime").startsWith(date)) list.add(o);
            }
            return Reply.ok(list);
        });
        s.on(api + "/core/order/getOrderDetail", (f, p, x) -> {
            JsonObject o = order(store, null, str(p, "orderId"));
            return o == null ? Reply.fail("201", "订单不存在") : Reply.ok(o);
        });
        s.on(api + "/core/order/getPrintOrder", (f, p, x) -> {
            JsonObject o = order(store, intOf(p, "userInfoId"), str(p, "orderId"));
            return o == null ? Reply.fail("201", "订单不存在") : Reply.ok(hex(ticket(o)));
        });
        s.on(api + "/core/order/getWifyPrintOrder", (f, p, x) -> {
            JsonObject o = order(store, intOf(p, "userInfoId"), str(p, "orderId"));
            if (o == null) return Reply.fail("201", "订单不存在");
            return cloudPrint(store, intOf(p, "userInfoId"), null, copies(account(store, intOf(p, "userInfoId")).templates, ticketLines(o)));
        });
        s.on(api + "/meituan/business/getRealPhone", (f, p, x) -> {
            JsonObject o = order(store, intOf(p, "userInfoId"), str(p, "orderId"));
            if (o == null) return Reply.fail("201", "订单不存在");
            if (o.get("platformType").getAsInt() != 1 || str(o, "realPhone") == null) return Reply.fail("201", "无法获取真实号码");
            JsonObject r = new JsonObject();
            r.addProperty("receiptRealPhone", str(o, "realPhone"));
            return Reply.ok(r);
        });
        // settings
        s.on(api + "/core/sysconfig/getAutoOrderSwitch", (f, p, x) -> Reply.ok(sysConfig(store, intOf(p, "userInfoId"), "autoOrder")));
        s.on(api + "/core/sysconfig/saveSysConfig", (f, p, x) -> {
            for (JsonObject c : store.sysConfigs) {
                if (str(c, "id").equals(str(p, "id")) && str(c, "userInfoId").equals(str(p, "userInfoId"))) {
                    c.addProperty("status", intOf(p, "status"));
                    if (str(p, "attrValue1") != null) c.addProperty("attrValue1", str(p, "attrValue1"));
                    return Reply.ok((JsonElement) null);
                }
            }
            return Reply.fail("201", "配置不存在");
        });
        // ticket templates
        s.on(api + "/core/ticketTemplate/getTicketTemplateList", (f, p, x) -> {
            List<JsonObject> t = account(store, intOf(p, "userInfoId")).templates;
            return t.isEmpty() ? Reply.fail("201", "暂无小票模板") : Reply.ok(array(t));
        });
        s.on(api + "/core/ticketTemplate/configTicketTemplate", (f, p, x) -> {
            List<JsonObject> t = new ArrayList<>();
            for (JsonElement e : p.getAsJsonArray()) {
                JsonObject g = e.getAsJsonObject().deepCopy();
                g.addProperty("id", store.nextId.getAndIncrement());
                t.add(g);
            }
            if (t.isEmpty()) return Reply.fail("201", "模板为空");
            TakeawayAccount a = account(store, t.get(0).get("userInfoId").getAsInt());
            a.templates.clear();
            a.templates.addAll(t);
            return Reply.ok((JsonElement) null);
        });
        s.on("/core/ticketTemplate/testPrintTemplate", (f, p, x) -> {
            // The saved version of the group that the screen last loaded, else the group as sent.
            JsonObject group = p.getAsJsonObject();
            Integer id = intOf(p, "id");
            for (JsonObject g : account(store, intOf(p, "userInfoId")).templates) {
                if (id != null && id.equals(intOf(g, "id"))) group = g;
            }
            return cloudPrint(store, intOf(p, "userInfoId"), null,
                    copies(Collections.singletonList(group), Collections.singletonList("小票模板测试")));
        });
    }

    /** Completes a platform's authorization page (a URL that the app was given): binds or unbinds that store. */
    public static boolean complete(Store store, String url, String storeName, String address) {
        String token = url.substring(url.indexOf("token=") + 6);
        for (TakeawayAccount a : store.takeaway.values()) {
            JsonObject job = a.pending.remove(token);
            if (job == null) continue;
            int platform = job.get("platform").getAsInt();
            if ("unbind".equals(str(job, "kind"))) {
                return a.stores(platform).remove(findStore(a, platform, job.get("storeId").getAsLong()));
            }
            JsonObject st = new JsonObject();
            st.addProperty("storeId", job.has("storeId") ? job.get("storeId").getAsLong() : store.nextId.getAndIncrement());
            st.addProperty("userInfoId", job.get("userInfoId").getAsInt());
            st.addProperty("name", storeName);
            st.addProperty("address", address);
            st.addProperty("bindTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            a.stores(platform).add(st);
            return true;
        }
        return false;
    }

    /**
     * A platform's order for one of its stores (platformType 1 Meituan, 2 Eleme, 3 Baidu): the order's
     * OrderDetailVo fields (productList, totalFee, ...), plus realPhone; orderId, orderStatus (3) and
     * orderCreateTime (now) are filled in when absent. Returns the stored order, or null if no account has
     * that store bound.
     */
    public static JsonObject feedOrder(Store store, int platformType, long storeId, JsonObject order) {
        for (TakeawayAccount a : store.takeaway.values()) {
            JsonObject st = findStore(a, platformType, storeId);
            if (st == null) continue;
            JsonObject o = order.deepCopy();
            o.addProperty("platformType", platformType);
            o.addProperty("storeId", storeId);
            o.addProperty("storeName", str(st, "name"));
            if (!o.has("orderId")) o.addProperty("orderId", UUID.randomUUID().toString().replace("-", ""));
            if (!o.has("orderStatus")) o.addProperty("orderStatus", 3);
            if (!o.has("platformOrderIndex")) o.addProperty("platformOrderIndex", a.orders.size() + 1);
            if (!o.has("orderCreateTime")) {
                o.addProperty("orderCreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            }
            a.orders.add(o);
            return o;
        }
        return null;
    }

    /** The account's sysconfig record of attrKey (made, switched on, at the first read). */
    public static JsonObject sysConfig(Store store, int userId, String attrKey) {
        for (JsonObject c : store.sysConfigs) {
            if (c.get("userInfoId").getAsInt() == userId && attrKey.equals(str(c, "attrKey"))) return c;
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", store.nextId.getAndIncrement());
        c.addProperty("userInfoId", userId);
        c.addProperty("attrKey", attrKey);
        c.addProperty("status", 0);
        store.sysConfigs.add(c);
        return c;
    }

    private static TakeawayAccount account(Store store, Integer userId) {
        return store.takeaway.computeIfAbsent(userId == null ? 0 : userId, k -> new TakeawayAccount());
    }

    private static Reply authorize(StubServer s, Store store, Integer userId, int platform, String kind, Long storeId) {
        if (userId == null) return Reply.fail("201", "用户未登录");
        JsonObject job = new JsonObject();
        job.addProperty("platform", platform);
        job.addProperty("kind", kind);
        job.addProperty("userInfoId", userId);
        if (storeId != null) job.addProperty("storeId", storeId);
        String token = StubServer.newSession();
        account(store, userId).pending.put(token, job);
        return Reply.ok(s.baseUrl() + "/platform/" + kind + "?token=" + token);
    }

    private static Reply unbind(StubServer s, Store store, JsonElement p, int platform) {
        Long storeId = longOf(p, "storeId");
        if (storeId == null || findStore(account(store, intOf(p, "userInfoId")), platform, storeId) == null) {
            return Reply.fail("201", "门店未绑定");
        }
        return authorize(s, store, intOf(p, "userInfoId"), platform, "unbind", storeId);
    }

    private static JsonObject findStore(TakeawayAccount a, int platform, Long storeId) {
        for (JsonObject st : a.stores(platform)) {
            if (storeId != null && st.get("storeId").getAsLong() == storeId) return st;
        }
        return null;
    }

    static List<JsonObject> terminals(Store store, Integer userId, Integer id) {
        List<JsonObject> r = new CopyOnWriteArrayList<>();
        for (JsonObject t : store.terminals) {
            if (userId != null && t.get("userInfoId").getAsInt() == userId && (id == null || t.get("id").getAsInt() == id)) r.add(t);
        }
        return r;
    }

    private static Reply cloudPrint(Store store, Integer userId, Integer terminalId, List<String> data) {
        List<JsonObject> t = terminals(store, userId, terminalId);
        if (t.isEmpty()) return Reply.fail("201", "打印机未绑定");
        for (JsonObject term : t) {
            store.cloudPrints.computeIfAbsent(term.get("id").getAsInt(), k -> new CopyOnWriteArrayList<>()).addAll(data);
        }
        return Reply.ok((JsonElement) null);
    }

    private static JsonObject order(Store store, Integer userId, String orderId) {
        for (java.util.Map.Entry<Integer, TakeawayAccount> e : store.takeaway.entrySet()) {
            if (userId != null && !userId.equals(e.getKey())) continue;
            for (JsonObject o : e.getValue().orders) {
                if (orderId != null && orderId.equals(str(o, "orderId"))) return o;
            }
        }
        return null;
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    // Income of a day: totalFee of its orders that were not cancelled (status 5).
    private static double income(TakeawayAccount a, String date) {
        double sum = 0;
        for (JsonObject o : a.orders) {
            if (str(o, "orderCreateTime").startsWith(date) && o.get("orderStatus").getAsInt() != 5) {
                sum += Double.parseDouble(str(o, "totalFee") == null ? "0" : str(o, "totalFee"));
            }
        }
        return sum;
    }

    private static void addDay(JsonObject r, String prefix, TakeawayAccount a, String date) {
        int count = 0;
        for (JsonObject o : a.orders) {
            if (str(o, "orderCreateTime").startsWith(date) && o.get("orderStatus").getAsInt() != 5) count++;
        }
        r.addProperty(prefix + "SumMoney", String.format(Locale.US, "%.2f", income(a, date)));
        r.addProperty(prefix + "SumOrder", String.valueOf(count));
    }

    // The order's receipt as ESC/POS: initialise, title, lines in GB18030, feed.
    static byte[] ticket(JsonObject o) {
        return page(null, ticketLines(o), null);
    }

    private static List<String> ticketLines(JsonObject o) {
        List<String> l = new ArrayList<>();
        l.add(PLATFORMS[o.get("platformType").getAsInt()] + "#" + str(o, "platformOrderIndex"));
        l.add("门店：" + str(o, "storeName"));
        l.add("下单时间：" + str(o, "orderCreateTime"));
        l.add("订单号：" + str(o, "platformViewOrder"));
        if (o.has("productList")) {
            for (JsonElement e : o.getAsJsonArray("productList")) {
                l.add(str(e, "name") + " x " + str(e, "productAmount") + "  ￥" + str(e, "totalFee"));
            }
        }
        l.add("配送费：￥" + str(o, "sendFee") + "  餐盒费：￥" + str(o, "packageFee"));
        l.add("合计：￥" + str(o, "totalFee"));
        l.add(str(o, "userName") + " " + str(o, "userPhone"));
        l.add(str(o, "userAddress"));
        if (str(o, "remark") != null) l.add("备注：" + str(o, "remark"));
        return l;
    }

    // The pages of a print under a ticket template: each group gives printCount copies between its custom header and
    // tail lines; without a template, one page.
    private static List<String> copies(List<JsonObject> groups, List<String> lines) {
        List<String> data = new ArrayList<>();
        if (groups.isEmpty()) data.add(hex(page(null, lines, null)));
        for (JsonObject g : groups) {
            Integer count = intOf(g, "printCount");
            String copy = hex(page(str(g, "customHeader"), lines, str(g, "customTail")));
            for (int i = 0; count != null && i < count; i++) data.add(copy);
        }
        return data;
    }

    private static byte[] page(String header, List<String> lines, String tail) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0x1b);
        b.write(0x40);
        if (header != null) line(b, header);
        for (String l : lines) line(b, l);
        if (tail != null) line(b, tail);
        line(b, "\n\n");
        return b.toByteArray();
    }

    private static void line(ByteArrayOutputStream b, String text) {
        byte[] t = ((text == null ? "" : text) + "\n").getBytes(GB);
        b.write(t, 0, t.length);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    static Integer intOf(JsonElement p, String key) {
        String v = str(p, key);
        return v == null || v.isEmpty() ? null : (int) Double.parseDouble(v);
    }

    private static Long longOf(JsonElement p, String key) {
        String v = str(p, key);
        return v == null || v.isEmpty() ? null : Long.parseLong(v);
    }
}
