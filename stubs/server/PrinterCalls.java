/*
 * Stand-in for the app's backend (which can't be had): the print settings call of service2/UserService,
 * getDaoSwitch: the account's cutter switch (status 0 = on) and feed lines (attrValue1), kept in Store.sysConfigs
 * under attrKey "daoSwitch" (cutter off, 0 lines, until saved). saveSysConfig is TakeawayCalls'.
 */
package server;

import com.google.gson.JsonObject;

import static server.StubServer.Reply;
import static server.StubServer.str;

final class PrinterCalls {
    private PrinterCalls() {
    }

    static void register(StubServer s, Store store) {
        s.on("/api/service/core/sysconfig/getDaoSwitch", (form, p, session) -> {
            String id = str(p, "userInfoId");
            if (id == null || store.userById(Integer.parseInt(id)) == null) return Reply.fail("201", "用户不存在");
            JsonObject c = TakeawayCalls.sysConfig(store, Integer.parseInt(id), "daoSwitch");
            if (!c.has("attrValue1")) {
                c.addProperty("status", 1);
                c.addProperty("attrValue1", "0");
            }
            return Reply.ok(c);
        });
    }
}
