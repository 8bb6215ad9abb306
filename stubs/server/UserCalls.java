/*
 * Stand-in for the app's backend (which can't be had): the user calls of service2/UserService
 * (loginUser, registerUser, sendAuthCode, findPassword, updatePassword), answered from Store.users/authCodes.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static server.StubServer.Reply;
import static server.StubServer.str;

final class UserCalls {
    private UserCalls() {
    }

    static void register(StubServer s, Store store) {
        s.on("sendAuthCode", (form, p, session) -> {
            String phone = str(p, "mobilePhone");
            if (phone == null || phone.isEmpty()) return Reply.fail("201", "请输入手机号");
            boolean reset = "1".equals(str(p, "codeType"));
            if (reset && !store.users.containsKey(phone)) return Reply.fail("201", "该手机号未注册");
            if (!reset && store.users.containsKey(phone)) return Reply.fail("201", "该手机号已注册");
            store.authCodes.put(phone, StubServer.newCode());
            JsonObject u = new JsonObject();
            u.addProperty("mobilePhone", phone);
            return Reply.ok(u);
        });
        s.on("registerUser", (form, p, session) -> {
            String phone = str(p, "mobilePhone");
            Reply refused = checkCode(store, p);
            if (refused != null) return refused;
            if (store.users.containsKey(phone)) return Reply.fail("201", "该手机号已注册");
            JsonObject u = new JsonObject();
            u.addProperty("id", store.nextId.getAndIncrement());
            for (String k : new String[]{"mobilePhone", "nickName", "password", "country"}) u.addProperty(k, str(p, k));
            store.users.put(phone, u);
            store.authCodes.remove(phone);
            return Reply.ok(publicView(u));
        });
        s.on("findPassword", (form, p, session) -> {
            String phone = str(p, "mobilePhone");
            Reply refused = checkCode(store, p);
            if (refused != null) return refused;
            JsonObject u = store.users.get(phone);
            if (u == null) return Reply.fail("201", "该手机号未注册");
            u.addProperty("password", str(p, "password"));
            store.authCodes.remove(phone);
            return Reply.ok(publicView(u));
        });
        s.on("loginUser", (form, p, session) -> {
            JsonObject u = store.users.get(String.valueOf(str(p, "mobilePhone")));
            if (u == null) return Reply.fail("201", "用户不存在");
            if (!str(u, "password").equals(str(p, "password"))) return Reply.fail("201", "密码错误");
            String sid = StubServer.newSession();
            store.sessions.put(sid, str(u, "mobilePhone"));
            return Reply.ok(publicView(u)).with("sessionid", sid);
        });
        s.on("updatePassword", (form, p, session) -> {
            String id = str(p, "id");
            JsonObject u = id != null ? store.userById(Integer.parseInt(id)) : store.users.get(String.valueOf(str(p, "mobilePhone")));
            if (u == null) return Reply.fail("201", "用户不存在");
            if (!str(u, "password").equals(str(p, "password"))) return Reply.fail("201", "原密码错误");
            u.addProperty("password", str(p, "newPassword"));
            if (str(p, "nickName") != null) u.addProperty("nickName", str(p, "nickName"));
            return Reply.ok(publicView(u));
        });
    }

    private static Reply checkCode(Store store, JsonElement p) {
        String code = store.authCodes.get(String.valueOf(str(p, "mobilePhone")));
        return code != null && code.equals(str(p, "verificationCode")) ? null : Reply.fail("201", "验证码错误");
    }

    private static JsonObject publicView(JsonObject u) {
        JsonObject v = u.deepCopy();
        v.remove("password");
        return v;
    }
}
