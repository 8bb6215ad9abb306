/*
 * Stand-in for the app's backend (which can't be had): the feedback calls of service2/QuestionService
 * (question/questionList, question/commitQuestionContent, common/fileUploadList, question/statisUserUnread)
 * answered from Store.questions, and the
 * language table of com.mivonia.base.model.LanguageLoader (get.langdata) from Store.languages.
 * The support staff can't be had: answer(...) is the stand-in's own call that a test makes to reply.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import static server.StubServer.Reply;
import static server.StubServer.str;

/**
 * Registers handlers that answer the feedback and language calls from an in-memory Store. Each
 * user has one conversation, created on their first commit or answer with an id taken from
 * store.nextId. Replies added by answer carry an unread flag; statisUserUnread counts these flags
 * and questionList strips them while listing. fileUploadList returns the newline-separated URLs in
 * the form field files. get.langdata pages store.languages 50 rows at a time: for example, 120
 * rows give totalPage 3, and page 3 holds rows 100 to 119.
 */
public final class AboutCalls {
    static final int LANGUAGE_PAGE = 50;

    private AboutCalls() {
    }

    static void register(StubServer s, Store store) {
        s.on("question/questionList", (form, p, session) -> {
            JsonObject talk = store.questions.get(String.valueOf(str(p, "question_user_id")));
            String id = str(p, "question_id");
            if (id != null && (talk == null || !id.equals(str(talk, "question_id")))) return Reply.fail("201", "问题不存在");
            JsonObject out = new JsonObject();
            JsonArray list = new JsonArray();
            if (talk != null) {
                out.addProperty("question_id", str(talk, "question_id"));
                for (JsonElement m : talk.getAsJsonArray("questionContentList")) {
                    m.getAsJsonObject().remove("unread");
                    list.add(m);
                }
            }
            out.add("questionContentList", list);
            return Reply.ok(out);
        });
        s.on("question/commitQuestionContent", (form, p, session) -> {
            String userId = str(p, "question_user_id");
            String content = str(p, "question_content");
            if (userId == null || content == null || content.trim().isEmpty()) return Reply.fail("201", "内容不能为空");
            JsonObject talk = conversation(store, userId);
            JsonObject m = message(talk, content, p.getAsJsonObject().get("content_type").getAsInt(), 0, str(p, "user_name"));
            return Reply.ok(m);
        });
        s.on("common/fileUploadList", (form, p, session) -> {
            String urls = form.get("files");
            if (urls == null || urls.isEmpty()) return Reply.fail("201", "没有上传文件");
            JsonArray list = new JsonArray();
            for (String url : urls.split("\n")) list.add(url);
            return Reply.ok(list);
        });
        s.on("question/statisUserUnread", (form, p, session) -> {
            JsonObject talk = store.questions.get(String.valueOf(str(p, "id")));
            int unread = 0;
            if (talk != null) {
                for (JsonElement m : talk.getAsJsonArray("questionContentList")) {
                    if (m.getAsJsonObject().has("unread")) unread++;
                }
            }
            return Reply.ok(String.valueOf(unread));
        });
        s.on("get.langdata", (form, p, session) -> {
            int page = Math.max(1, p.isJsonObject() && p.getAsJsonObject().has("pageNum") ? p.getAsJsonObject().get("pageNum").getAsInt() : 1);
            int total = store.languages.size();
            JsonArray rows = new JsonArray();
            for (int i = (page - 1) * LANGUAGE_PAGE; i < Math.min(total, page * LANGUAGE_PAGE); i++) rows.add(store.languages.get(i));
            JsonObject out = new JsonObject();
            out.add("rows", rows);
            out.addProperty("total", total);
            out.addProperty("totalPage", (total + LANGUAGE_PAGE - 1) / LANGUAGE_PAGE);
            return Reply.ok(out).asTree();
        });
    }

    /** The support staff's reply to a user's conversation; it counts as unread until the user lists it. */
    public static void answer(Store store, String userId, String text) {
        message(conversation(store, userId), text, 2, 1, "客服");
    }

    private static JsonObject conversation(Store store, String userId) {
        return store.questions.computeIfAbsent(userId, k -> {
            JsonObject t = new JsonObject();
            t.addProperty("question_id", String.valueOf(store.nextId.getAndIncrement()));
            t.addProperty("question_user_id", k);
            t.add("questionContentList", new JsonArray());
            return t;
        });
    }

    private static JsonObject message(JsonObject talk, String content, int type, int isUser, String userName) {
        JsonObject m = new JsonObject();
        m.addProperty("question_id", str(talk, "question_id"));
        m.addProperty("question_content", content);
        m.addProperty("content_type", type);
        m.addProperty("is_user", isUser);
        m.addProperty("user_name", userName);
        m.addProperty("created_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        if (isUser == 1) m.addProperty("unread", true);
        synchronized (talk) {
            talk.getAsJsonArray("questionContentList").add(m);
        }
        return m;
    }
}
