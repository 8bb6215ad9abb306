/*
 * Stand-in for the app's backend (which can't be had): the image-material calls of service2/PictureService
 * (fileUpload, saveImageInfo, showAllImage, showQzImageList) and the small-ticket calls of
 * service2/SmallTicketService (saveModel, getModelList, deleteModelById, saveProduct, getProductList,
 * deleteProductById), answered from Store.pictureTypes/pictures/ticketModels/products.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import static server.StubServer.Reply;
import static server.StubServer.str;

final class ImagesCalls {
    private ImagesCalls() {
    }

    static void register(StubServer s, Store store) {
        String host = s.url().substring(0, s.url().length() - StubServer.METHOD_PATH.length());
        // The uploaded file is kept by Multipart in Store.files; the reply is its path under the image host.
        s.on("fileUpload", (form, p, session) -> {
            String url = form.get("files");
            return url == null ? Reply.fail("201", "没有上传文件") : Reply.ok(url.substring(host.length()));
        });
        s.on("saveImageInfo", (form, p, session) -> {
            if (str(p, "imagePath") == null) return Reply.fail("201", "图片路径为空");
            JsonObject pic = new JsonObject();
            for (String k : new String[]{"imagePath", "typeId", "userId", "userName"}) pic.add(k, p.getAsJsonObject().get(k));
            store.pictures.add(pic);
            return Reply.ok(pic);
        });
        s.on("showAllImage", (form, p, session) -> {
            JsonArray types = new JsonArray();
            for (JsonObject t : store.pictureTypes) {
                JsonObject m = t.deepCopy();
                m.add("images", images(store.pictures, t.get("type").getAsInt()));
                types.add(m);
            }
            JsonObject r = new JsonObject();
            r.addProperty("imageHost", host);
            r.add("pictureTypeList", types);
            return Reply.ok(r);
        });
        // The circle (圈子): pictures uploaded with type -1.
        s.on("showQzImageList", (form, p, session) -> pictureList(host, images(store.pictures, -1)));

        s.on("saveModel", (form, p, session) -> save(store.ticketModels, p, "name"));
        s.on("getModelList", (form, p, session) -> Reply.ok(ofUser(store.ticketModels, p)));
        s.on("deleteModelById", (form, p, session) -> delete(store.ticketModels, p));
        s.on("saveProduct", (form, p, session) -> save(store.products, p, "edit1"));
        s.on("getProductList", (form, p, session) -> Reply.ok(ofUser(store.products, p)));
        s.on("deleteProductById", (form, p, session) -> delete(store.products, p));
    }

    private static JsonArray images(List<JsonObject> pictures, int typeId) {
        JsonArray a = new JsonArray();
        for (JsonObject pic : pictures) {
            if (pic.get("typeId").getAsInt() != typeId) continue;
            JsonObject i = new JsonObject();
            i.addProperty("url", str(pic, "imagePath"));
            i.addProperty("uploadUser", str(pic, "userName"));
            a.add(i);
        }
        return a;
    }

    private static Reply pictureList(String host, JsonArray list) {
        JsonObject r = new JsonObject();
        r.addProperty("imageHost", host);
        r.add("pictureList", list);
        return Reply.ok(r);
    }

    // A record with a known dataID is updated; otherwise (dataID -1 or 0) it is added under a new dataID.
    private static Reply save(List<JsonObject> records, JsonElement p, String nameKey) {
        if (str(p, "userID") == null || str(p, nameKey) == null || str(p, nameKey).isEmpty()) return Reply.fail("201", "参数不完整");
        JsonObject rec = find(records, p), old = rec;
        if (rec == null) {
            rec = new JsonObject();
            rec.addProperty("dataID", nextDataId.getAndIncrement());
        }
        for (String k : p.getAsJsonObject().keySet()) {
            if (!k.equals("dataID") && !k.equals("id")) rec.add(k, p.getAsJsonObject().get(k));
        }
        if (old == null) records.add(rec);
        JsonObject r = new JsonObject();
        r.add("dataID", rec.get("dataID"));
        return Reply.ok(r);
    }

    private static JsonArray ofUser(List<JsonObject> records, JsonElement p) {
        JsonArray a = new JsonArray();
        for (JsonObject rec : records) if (String.valueOf(str(p, "userID")).equals(str(rec, "userID"))) a.add(rec);
        return a;
    }

    private static Reply delete(List<JsonObject> records, JsonElement p) {
        JsonObject rec = find(records, p);
        if (rec == null) return Reply.fail("201", "记录不存在");
        records.remove(rec);
        return Reply.ok(rec);
    }

    private static JsonObject find(List<JsonObject> records, JsonElement p) {
        String id = str(p, "dataID");
        for (JsonObject rec : records) {
            if (str(rec, "dataID").equals(id) && String.valueOf(str(p, "userID")).equals(str(rec, "userID"))) return rec;
        }
        return null;
    }

    private static final java.util.concurrent.atomic.AtomicInteger nextDataId = new java.util.concurrent.atomic.AtomicInteger(1);
}
