/*
 * Stores the app's settings and cached data as strings in two places: the secure-string methods
 * inherited from PreferenceHelper, and a private SharedPreferences file named "imageData" for
 * larger JSON blobs such as image lists, materials, text history, Wi-Fi passwords and printer
 * aliases. Objects and lists become JSON through the inherited gson instance and are parsed back
 * with TypeToken types, so generic element types survive the round trip. Booleans and ints are
 * written in their string form and parsed on read, with a default for each key when nothing is
 * stored. Each getter reads only the key its setter writes, so each pair must keep the same key
 * string.
 */
package com.PelbeVan.print.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.PelbeVan.print.bean.AdvertisementVO;
import com.PelbeVan.print.bean.Devices;
import com.PelbeVan.print.bean.MyImages;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.bean.PureText;
import com.PelbeVan.print.bean.SourceMaterial;
import com.PelbeVan.print.bean.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivonia.base.data.PreferenceHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PrintPreferences extends PreferenceHelper {
	/**
	 * A file separate from the one behind putSecureString. The Circle, material, text-history,
	 * Wi-Fi and alias keys live here and are written with commit(), which writes synchronously
	 * before returning.
	 */
	private SharedPreferences jsonPreferences;

	public PrintPreferences(Context context) {
		super(context);
		jsonPreferences = context.getSharedPreferences("imageData",
				Context.MODE_PRIVATE);
	}

	public void setBluetoothDevice(String bluetoothDevice) {
		putSecureString("this_Bluetooth_device", bluetoothDevice);
	}

	public String getBluetoothDevice() {
		return getSecureString("this_Bluetooth_device");
	}

	/** Forgets what the printer check learned about the unbound printer. */
	public void clearBindings() {
		// Only the BluetoothIsSupport flag is reset here. The separate BluetoothIsSupport_root
		// flag is reset by resetDefaults instead.
		setBluetoothSupported(false);
	}

	public void setUserInfo(User user) {
		if (user == null) {
			putSecureString("user_info", null);
			return;
		}
		String json = gson.toJson(user);
		putSecureString("user_info", json);
	}

	public void setConnectionPrompt(boolean value) {
		// Stored as "true" or "false". isConnectionPrompt falls back to "false", and
		// Boolean.parseBoolean yields false for any text other than "true" in any letter case.
		putSecureString("ConnectionPrompt", value + "");
	}

	public boolean isConnectionPrompt() {
		return Boolean.parseBoolean(getSecureStringOrDefault(
				"ConnectionPrompt", "false"));
	}

	public User getUserInfo() {
		// Returns null when nothing is stored. Each call builds a new User from the JSON, so
		// changes to the returned object are not kept until setUserInfo is called again.
		String json = getSecureString("user_info");
		if (json != null) {
			return gson.fromJson(json, User.class);
		}
		return null;
	}

	/**
	 * Uses its own key, apart from user_info, although both hold a User as JSON.
	 */
	public void setLoginUserInfo(User user) {
		if (user == null) {
			putSecureString("login_user_info", null);
			return;
		}
		String json = gson.toJson(user);
		putSecureString("login_user_info", json);
	}

	public User getLoginUserInfo() {
		String json = getSecureString("login_user_info");
		if (json != null) {
			return gson.fromJson(json, User.class);
		}
		return null;
	}

	public void setLogoPath(String logoPath) {
		putSecureString("logo_path", logoPath);
	}

	public String getLogoPath() {
		return getSecureString("logo_path");
	}

	/**
	 * 圈图库图片数据持久
	 * 
	 * @param myImages
	 */
	public void setCircleImageData(List<MyImages> myImages) {
		// A null list becomes the JSON text "null", which gson parses back to null.
		// getCircleImageData then returns null, just as when the key was never written.
		String json = gson.toJson(myImages);
		jsonPreferences.edit().putString("Circle_image_Data", json).commit();
	}

	public List<MyImages> getCircleImageData() {
		List<MyImages> myImages = null;
		String json = jsonPreferences.getString("Circle_image_Data", null);
		if (json != null) {
			// The anonymous TypeToken subclass captures List<MyImages>, so the elements come back
			// as MyImages objects rather than generic maps.
			myImages = gson.fromJson(json,
					new TypeToken<List<MyImages>>() {
					}.getType());
		}
		return myImages;
	}

	/**
	 * 素材展示
	 * 
	 * @param sourceMaterials
	 */
	public void setCloudSourceMaterial(List<SourceMaterial> sourceMaterials) {
		String json = gson.toJson(sourceMaterials);
		jsonPreferences.edit().putString("Cloud_Source_Material", json).commit();
	}

	public List<SourceMaterial> getCloudSourceMaterial() {
		List<SourceMaterial> sourceMaterials = null;
		String json = jsonPreferences.getString("Cloud_Source_Material", null);
		if (json != null) {
			sourceMaterials = gson.fromJson(json,
					new TypeToken<List<SourceMaterial>>() {
					}.getType());
		}
		return sourceMaterials;
	}

	public void setPrinterLinkedList(List<PrintEntity> linkedList) {
		// Null and empty lists are both stored as null, so the getter never gets back an empty
		// list from this method. Only fields marked @Expose are written, while the getter parses
		// with the default gson, so PrintEntity fields without @Expose are not restored.
		if (linkedList != null && linkedList.size() > 0) {
			Gson _gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			String json = _gson.toJson(linkedList);
			putSecureString("Printer_Linked_List", json);
		} else {
			putSecureString("Printer_Linked_List", null);
		}
	}

	public List<PrintEntity> getPrinterLinkedList() {
		List<PrintEntity> linkedList = null;
		String json = getSecureString("Printer_Linked_List");
		if (json != null) {
			linkedList = gson.fromJson(json, new TypeToken<List<PrintEntity>>() {
			}.getType());
		}
		return linkedList;
	}

	public void setPrinterHistoryList(LinkedList<PrintEntity> historyList) {
		// Follows the same null-or-empty rule as setPrinterLinkedList under its own key. The
		// getter asks gson for a LinkedList, so callers get that list class back.
		if (historyList != null && historyList.size() > 0) {
			Gson _gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			String json = _gson.toJson(historyList);
			putSecureString("Printer_History_List", json);
		} else {
			putSecureString("Printer_History_List", null);
		}
	}

	public LinkedList<PrintEntity> getPrinterHistoryList() {
		LinkedList<PrintEntity> historyList = null;
		String json = getSecureString("Printer_History_List");
		if (json != null) {
			historyList = gson
					.fromJson(json,
							new TypeToken<LinkedList<PrintEntity>>() {
							}.getType());
		}
		return historyList;
	}

	/**
	 * 轮播广告
	 * 
	 * @param advertisementVO
	 */
	public void setAdvertisementVO(AdvertisementVO advertisementVO) {
		if (advertisementVO == null) {
			putSecureString("Advertisement_VO", null);
			return;
		}
		String json = gson.toJson(advertisementVO);
		putSecureString("Advertisement_VO", json);
	}

	public AdvertisementVO getAdvertisementVO() {
		AdvertisementVO advertisementVO = null;
		String json = getSecureString("Advertisement_VO");
		if (json != null) {
			advertisementVO = gson.fromJson(json, AdvertisementVO.class);
		}
		return advertisementVO;
	}

	public void setTextPrintHistory(LinkedList<PureText> printHistory) {
		// Null removes the key outright, so getTextPrintHistory then returns null.
		if (printHistory == null) {
			jsonPreferences.edit().remove("TextPrintHistory").commit();
		} else {
			String json = gson.toJson(printHistory);
			jsonPreferences.edit().putString("TextPrintHistory", json).commit();
		}
	}

	public LinkedList<PureText> getTextPrintHistory() {
		String json = jsonPreferences.getString("TextPrintHistory", null);
		if (json != null) {
			return gson.fromJson(json,
					new TypeToken<LinkedList<PureText>>() {
					}.getType());
		}
		return null;
	}

	public void setTextLengthTips(boolean value) {
		putSecureString("_text_length_tips", String.valueOf(value));
	}

	public boolean isTextLengthTips() {
		return Boolean.parseBoolean(getSecureStringOrDefault(
				"_text_length_tips", "false"));
	}

	public void setPrinterDate(boolean value) {
		putSecureString("_printer_date", String.valueOf(value));
	}

	public boolean isPrinterDate() {
		return Boolean.parseBoolean(getSecureStringOrDefault("_printer_date",
				"false"));
	}

	public void setSmallTicketIndex(int index) {
		putSecureString("SmallTicketIndex", String.valueOf(index));
	}

	public int getSmallTicketIndex() {
		// Defaults to 0 when nothing is stored. Integer.parseInt throws NumberFormatException if
		// the stored text is not a number.
		String smallTicketIndex = getSecureStringOrDefault("SmallTicketIndex",
				"0");
		return Integer.parseInt(smallTicketIndex);
	}

	public void setSmallTicketPrinterCount(int count) {
		putSecureString("smallTickePrinterCount", String.valueOf(count));
	}

	public int getSmallTicketPrinterCount() {
		// Defaults to one copy. The key is spelled "smallTickePrinterCount", and any change to
		// that spelling would stop values already saved under it from being found.
		String count = getSecureStringOrDefault("smallTickePrinterCount", "1");
		return Integer.parseInt(count);
	}

	public void setJpushAlias(String alias) {
		putSecureString("Jpush_Alias", alias);
	}

	public String getJpushAlias() {
		// Returns the empty string rather than null when no alias has been set.
		return getSecureStringOrDefault("Jpush_Alias", "");
	}

	public void setQuestionId(String question_id) {
		putSecureString("_question_id", question_id);
	}

	public String getQuestionId() {
		return getSecureString("_question_id");
	}

	public void resetDefaults() {
		// Sets five flags. NewSettingsTips is set to true, which matches its read default, and the
		// other four are set to false. BluetoothIsSupport is not touched here; clearBindings
		// resets that one.
		setConnectionPrompt(false);
		setTextLengthTips(false);
		setOrderPrinterSupported(false);
		setNewSettingsTips(true);
		setBluetoothSupportedRoot(false);
	}

	public String getActivationNotBinding() {
		return getSecureString("ActivationNotBinding");
	}

	public void setActivationNotBinding(String scanInfo) {
		putSecureString("ActivationNotBinding", scanInfo);
	}

	public void setPrinterInfo(String info) {
		putSecureString("PrinterInfo", info);
	}

	public String getPrinterInfo() {
		return getSecureString("PrinterInfo");
	}

	public void setNewServerUrl(String url) {
		putSecureString("new_server_URL", url);
	}

	public String getNewServerUrl(String url) {
		// The argument is only the fallback returned when no URL has been saved, and it is never
		// stored.
		return getSecureStringOrDefault("new_server_URL", url);
	}

	public void saveWifiPassword(String ssid, String password) {
		// This is a read-modify-write of the whole map. An absent key reads as "{}", so the first
		// save starts from an empty map, and saving an SSID that already exists replaces its
		// password. The key keeps the spelling "WifiAndPassowrd" that both readers below also use.
		String json = jsonPreferences.getString("WifiAndPassowrd", "{}");
		Map<String, String> map = gson.fromJson(json,
				new TypeToken<Map<String, String>>() {
				}.getType());
		map.put(ssid, password);
		json = gson.toJson(map);
		jsonPreferences.edit().putString("WifiAndPassowrd", json).commit();
	}

	public String getWifiPassword(String ssid) {
		String json = jsonPreferences.getString("WifiAndPassowrd", "{}");
		Map<String, String> map = gson.fromJson(json,
				new TypeToken<Map<String, String>>() {
				}.getType());
		// Returns null for an SSID that was never saved.
		return map.get(ssid);
	}

	public Map<String, String> getWifiPasswords() {
		String json = jsonPreferences.getString("WifiAndPassowrd", "{}");
		return gson.fromJson(json,
				new TypeToken<Map<String, String>>() {
				}.getType());
	}

	public void setBluetoothSupported(boolean flag) {
		putSecureString("BluetoothIsSupport", flag + "");
	}

	public boolean isBluetoothSupported() {
		return Boolean.parseBoolean(getSecureStringOrDefault(
				"BluetoothIsSupport", "false"));
	}

	public void setBluetoothSupportedRoot(boolean flag) {
		// An independent flag with its own key. Setting it leaves BluetoothIsSupport unchanged.
		putSecureString("BluetoothIsSupport_root", flag + "");

	}

	public boolean isBluetoothSupportedRoot() {
		return Boolean.parseBoolean(getSecureStringOrDefault(
				"BluetoothIsSupport_root", "false"));
	}

	public void setOrderPrinterSupported(boolean flag) {
		putSecureString("OrderPrinterSupport", flag + "");
	}

	public boolean isOrderPrinterSupported() {
		return Boolean.parseBoolean(getSecureStringOrDefault(
				"OrderPrinterSupport", "false"));
	}

	public void savePrinterAlias(String number, String alias) {
		// getPrinterAliases returns a freshly parsed map, which is empty when nothing is stored.
		// Adding to that map and writing it back keeps the aliases saved earlier.
		Map<String, String> map = getPrinterAliases();
		map.put(number, alias);
		String json = gson.toJson(map);
		jsonPreferences.edit().putString("PrinterAlias", json).commit();
	}

	public Map<String, String> getPrinterAliases() {
		String json = jsonPreferences.getString("PrinterAlias", "{}");
		return gson.fromJson(json,
				new TypeToken<Map<String, String>>() {
				}.getType());
	}

	public String getPrinterAlias(String number) {
		return getPrinterAliases().get(number);
	}

	public void setNewSettingsTips(boolean flag) {
		putSecureString("NewSettingsTips", String.valueOf(flag));
	}

	public boolean isNewSettingsTips() {
		// Unlike the other flags, this one reads as true until it is set.
		return Boolean.parseBoolean(getSecureStringOrDefault(
				"NewSettingsTips", "true"));
	}

	public void setPlayOrderHint(Devices datas) {
		String json = gson.toJson(datas);
		putSecureString("_PlayOrderHint", json);
	}

	public Devices getPlayOrderHint() {
		// With nothing stored, "{}" parses to a Devices object with default field values, so a
		// missing key never yields null here.
		String json = getSecureStringOrDefault("_PlayOrderHint", "{}");
		return gson.fromJson(json, Devices.class);
	}
}
