/*
 * Stand-in for the app's backend (which can't be had): one account's takeaway state, kept in Store.takeaway by
 * user id and changed by TakeawayCalls. Platforms go by the orders' platformType: 1 Meituan, 2 Eleme, 3 Baidu.
 */
package server;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TakeawayAccount {
    /** Bound stores (StoreVo fields: storeId, userInfoId, name, address, bindTime) by platform. */
    public final Map<Integer, List<JsonObject>> stores = new ConcurrentHashMap<>();
    /** Orders (OrderDetailVo/OrderListVo fields, plus storeId, realPhone, cancelReason), oldest first. */
    public final List<JsonObject> orders = new CopyOnWriteArrayList<>();
    /** Ticket templates (TerminalPrintTemplateGroupsVo fields) as last configured. */
    public final List<JsonObject> templates = new CopyOnWriteArrayList<>();
    /** Authorization pages handed out and not yet completed, by token: platform, kind (bind/unbind), storeId. */
    public final Map<String, JsonObject> pending = new ConcurrentHashMap<>();

    public List<JsonObject> stores(int platform) {
        return stores.computeIfAbsent(platform, k -> new CopyOnWriteArrayList<>());
    }
}
