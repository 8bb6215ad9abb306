/*
 * Stand-in for the app's backend (which can't be had): the cloud print call of service2/PrintService.printData
 * (path /api/service/web/business/printData). The AppPrintBean (userInfoId, dataType, datas as hex ESC/POS,
 * deviceMasterId) is kept per account in Store.printJobs, in arrival order, and its datas are handed to the
 * account's cloud printers (Store.terminals; only the one named by deviceMasterId when given, which the account
 * must hold) in Store.cloudPrints.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static server.StubServer.Reply;
import static server.StubServer.str;

final class TextCalls {
    private TextCalls() {
    }

    static void register(StubServer s, Store store) {
        s.on("/api/service/web/business/printData", (form, p, session) -> {
            String id = str(p, "userInfoId");
            if (id == null || store.userById(Integer.parseInt(id)) == null) return Reply.fail("201", "用户不存在");
            JsonObject job = p.getAsJsonObject().deepCopy();
            if (!job.has("datas") || job.getAsJsonArray("datas").size() == 0) return Reply.fail("201", "没有打印数据");
            Integer master = TakeawayCalls.intOf(job, "deviceMasterId");
            List<JsonObject> printers = TakeawayCalls.terminals(store, Integer.parseInt(id), master);
            if (master != null && printers.isEmpty()) return Reply.fail("201", "打印机未绑定");
            store.printJobs.computeIfAbsent(Integer.parseInt(id), k -> new CopyOnWriteArrayList<>()).add(job);
            for (JsonObject t : printers) {
                for (JsonElement d : job.getAsJsonArray("datas")) {
                    store.cloudPrints.computeIfAbsent(t.get("id").getAsInt(), k -> new CopyOnWriteArrayList<>()).add(d.getAsString());
                }
            }
            return Reply.ok((JsonElement) null);
        });
    }
}
