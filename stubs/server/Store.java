/*
 * Stand-in for the app's backend (which can't be had): what the stand-in server keeps between calls.
 * Tests may read (and seed) these maps.
 */
package server;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class Store {
    /** Users by mobilePhone; each holds the User fields sent at registration plus id and password. */
    public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** Last verification code sent to each phone (what the SMS would bring). */
    public final Map<String, String> authCodes = new ConcurrentHashMap<>();
    /** Session id issued at login -> mobilePhone. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Released versions (Version fields: versionCode, versionName, url, appURL, updateContent, appType, customer). */
    public final List<JsonObject> versions = new CopyOnWriteArrayList<>();
    /** Downloadable files by name, served under /files/. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Cloud printers (TerminalVo fields: id, userInfoId, deviceName, deviceId, terminalIds "a,b", bindStatus, lineStatus, deviceType, terminalType, volumeValue). */
    public final List<JsonObject> terminals = new CopyOnWriteArrayList<>();
    /** What each cloud printer (by terminal id) was sent: hex ESC/POS data in order; cleanBuff empties it. */
    public final Map<Integer, List<String>> cloudPrints = new ConcurrentHashMap<>();
    /** sysconfig records (SystemConfigVo fields: id, userInfoId, attrKey, status, attrValue1); see TakeawayCalls.sysConfig. */
    public final List<JsonObject> sysConfigs = new CopyOnWriteArrayList<>();
    /** Takeaway state per user id: bound stores, orders, ticket templates, pending authorizations (TakeawayCalls). */
    public final Map<Integer, TakeawayAccount> takeaway = new ConcurrentHashMap<>();
    /** Cloud print jobs (AppPrintBean JSON: userInfoId, dataType, datas = hex ESC/POS) by userInfoId, in arrival order. */
    public final Map<Integer, List<JsonObject>> printJobs = new ConcurrentHashMap<>();
    /** Feedback conversations by question_user_id: {question_id, question_user_id, questionContentList [QuestionMessage fields, "unread" on staff answers not yet listed]} (AboutCalls). */
    public final Map<String, JsonObject> questions = new ConcurrentHashMap<>();
    /** Language table rows for get.langdata (MyLanguage fields: strid, lan0..lan9). */
    public final List<JsonObject> languages = new CopyOnWriteArrayList<>();
    /** Image categories for showAllImage (SourceMaterial fields: type, typeName); seeded by a test, as an admin would. */
    public final List<JsonObject> pictureTypes = new CopyOnWriteArrayList<>();
    /** Uploaded images (PictureVO fields: imagePath, typeId (-1 = circle), userId, userName) (ImagesCalls). */
    public final List<JsonObject> pictures = new CopyOnWriteArrayList<>();
    /** Small-ticket templates (SmallTicketDB fields: dataID, userID, name, dataJson) (ImagesCalls). */
    public final List<JsonObject> ticketModels = new CopyOnWriteArrayList<>();
    /** Product library (SmallTicketItem fields: dataID, userID, edit1 name, edit2 price, top) (ImagesCalls). */
    public final List<JsonObject> products = new CopyOnWriteArrayList<>();
    /** The cloud server that printers are activated for (TerminalConfigVo fields: cloudServerIP, cloudServerName, cloudServerPort); set by a try or test (WifiCalls). */
    public final JsonObject cloudServer = new JsonObject();
    /** The launch ad (AdvertisementVO fields: imagePath, url); set by a try or test (AccountCalls). */
    public final JsonObject launcherAd = new JsonObject();
    final AtomicInteger nextId = new AtomicInteger(1);

    public JsonObject userById(int id) {
        for (JsonObject u : users.values()) {
            if (u.has("id") && u.get("id").getAsInt() == id) return u;
        }
        return null;
    }
}
