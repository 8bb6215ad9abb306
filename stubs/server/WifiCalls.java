/*
 * Stand-in for the app's backend (which can't be had): the printer activation calls of service2
 * (TicketTemplateService.getActiveConfig, BindingService.activateTerminal/activateTerminals). getActiveConfig answers
 * the cloud server that Store.cloudServer holds (set by a try or test, as the operator would) and the account's bound
 * device ids; a binding adds one device to Store.terminals (terminalIds = its terminals' ids, joined by ",").
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static server.StubServer.Reply;
import static server.StubServer.str;

final class WifiCalls {
    private WifiCalls() {
    }

    static void register(StubServer s, Store store) {
        s.on("/api/service/terminal/getActiveConfig", (form, p, session) -> {
            String id = str(p, "id");
            if (id == null || store.userById(Integer.parseInt(id)) == null) return Reply.fail("201", "用户不存在");
            if (store.cloudServer.size() == 0) return Reply.fail("201", "没有云服务器配置");
            JsonObject config = store.cloudServer.deepCopy();
            JsonArray ids = new JsonArray();
            for (JsonObject t : store.terminals) {
                if (id.equals(str(t, "userInfoId"))) for (String d : str(t, "terminalIds").split(",")) ids.add(d);
            }
            config.add("deviceIds", ids);
            return Reply.ok(config);
        });
        s.on("/api/service/terminal/activeTerminal", (form, p, session) -> bind(store, List.of(p.getAsJsonObject())));
        s.on("/api/service/terminal/activeBatchTerminal", (form, p, session) -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : p.getAsJsonArray()) list.add(e.getAsJsonObject());
            return bind(store, list);
        });
    }

    // The terminals of one call are one device; a device id bound to another account is refused.
    private static synchronized Reply bind(Store store, List<JsonObject> terminals) {
        String user = str(terminals.get(0), "userInfoId");
        if (user == null || store.userById(Integer.parseInt(user)) == null) return Reply.fail("201", "用户不存在");
        List<String> ids = new ArrayList<>();
        for (JsonObject t : terminals) {
            String d = str(t, "deviceId");
            if (d == null || d.isEmpty()) return Reply.fail("201", "设备编号不能为空");
            ids.add(d);
        }
        for (JsonObject bound : store.terminals) {
            for (String d : str(bound, "terminalIds").split(",")) {
                if (!ids.contains(d)) continue;
                if (!user.equals(str(bound, "userInfoId"))) return Reply.fail("201", "该打印机已被其他账号绑定");
                store.terminals.remove(bound);
            }
        }
        JsonObject first = terminals.get(0);
        JsonObject device = new JsonObject();
        device.addProperty("id", store.nextId.getAndIncrement());
        device.addProperty("userInfoId", Integer.parseInt(user));
        device.addProperty("deviceName", str(first, "deviceName"));
        device.addProperty("deviceId", ids.get(0));
        device.addProperty("terminalIds", String.join(",", ids));
        device.addProperty("bindStatus", 1);
        device.addProperty("lineStatus", 0);
        device.addProperty("deviceType", first.has("deviceType") ? first.get("deviceType").getAsInt() : 1);
        device.addProperty("terminalType", first.has("terminalType") ? first.get("terminalType").getAsInt() : 1);
        device.addProperty("volumeValue", 0);
        store.terminals.add(device);
        return Reply.ok((JsonElement) null);
    }
}
