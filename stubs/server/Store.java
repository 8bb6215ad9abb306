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
    final AtomicInteger nextId = new AtomicInteger(1);

    public JsonObject userById(int id) {
        for (JsonObject u : users.values()) {
            if (u.has("id") && u.get("id").getAsInt() == id) return u;
        }
        return null;
    }
}
