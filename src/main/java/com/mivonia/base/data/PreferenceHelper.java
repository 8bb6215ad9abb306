/*
 * Wraps SharedPreferences. Strings stored through putSecureString pass through Cipher.encrypt and
 * are read back through Cipher.decrypt, while the advertisement list is stored as plain Gson JSON.
 * One constructor opens a named preference file, the other uses the preferences exposed by
 * BaseApplication. All writes use commit, which blocks until the data is written.
 */
package com.mivonia.base.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mivonia.base.bean.AdvertisementImage;
import com.mivonia.base.core.BaseApplication;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 偏好设置持久层，字符串值加密后保存
 */
public class PreferenceHelper {

	protected Gson gson;

	protected Context context;
	protected SharedPreferences preferences;
	protected Cipher cipher;

	public PreferenceHelper(Context context, String prefName) {
		this.gson = new Gson();
		this.cipher = new Cipher("YOUR_KEY");

		this.preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		this.context = context;
	}

	public PreferenceHelper(Context context) {
		this.gson = new Gson();
		this.cipher = new Cipher("YOUR_KEY");

		this.preferences = ((BaseApplication)context.getApplicationContext()).getPreferences();
		this.context = context;
	}

	/**
	 * 是否为首次启动
	 */
	public boolean isFirstStart() {
		// When the key is absent the default "true" is returned without decrypting, so the first
		// launch reads true until setFirstStart(false).
		String isFirstStart = getSecureStringOrDefault("isFirstStart", "true");

		if (isFirstStart != null) {
			return Boolean.parseBoolean(isFirstStart);
		} else {
			return false;
		}
	}
	public void setFirstStart(boolean isFirstStart) {
		putSecureString("isFirstStart",String.valueOf(isFirstStart));
	}


	/**
	 * 保存开机启动图片列表
	 */
	public void setStartAdvertisements(List<AdvertisementImage> advertisements) {
		if (advertisements == null) {
			// Passing null removes the entry instead of storing JSON "null".
			preferences.edit().remove("_StartAdvertisementImage").commit();
			return;
		}
		String json = gson.toJson(advertisements);
		preferences.edit().putString("_StartAdvertisementImage", json).commit();
	}
	/**
	 * 读取开机启动图片列表
	 */
	public List<AdvertisementImage> getStartAdvertisements() {
		String json = preferences.getString("_StartAdvertisementImage", null);
		if (json != null) {
			try {
				// 设定已知类型接收，自动转换
				Type listType = new TypeToken<List<AdvertisementImage>>(){}.getType();
				return gson.fromJson(json, listType);
			} catch (JsonSyntaxException e) {
				// Malformed JSON is removed so later reads do not fail again, and the caller gets
				// null.
				preferences.edit().remove("_StartAdvertisementImage").commit();
				return null;
			}
		} else {
			return null;
		}
	}


	protected void putSecureString(String key, String value) {
		// Passing null removes the key, so later reads fall back to their default.
		if (value == null) {
			preferences.edit().remove(key).commit();
		} else {
			value = encrypt(value);
			preferences.edit().putString(key, value).commit();
		}
	}

	protected String getSecureString(String key) {
		return getSecureStringOrDefault(key, null);
	}

	protected String getSecureStringOrDefault(String key, String defaultValue) {
		// A missing key returns the default as given; only stored values pass through decrypt.
		String value = preferences.getString(key, null);
		if (value != null) {
			value = decrypt(value);
		} else {
			return defaultValue;
		}
		return value;
	}

	private String encrypt(String source) {
		return cipher.encrypt(source);
	}

	private String decrypt(String source) {
		return cipher.decrypt(source);
	}

	/**
	 * 保存 sessionId
	 */
	public void setSessionId(String sessionId) {
		// A null id clears the stored session.
		putSecureString("_session_id", sessionId);
	}
	/**
	 * 读取保存的 sessionId
	 */
	public String getSessionId() {
		return getSecureString("_session_id");
	}
}
