/*
 * Translates UI text from language rows cached in the local table. loadLanguage picks the row
 * field for the saved locale and fills a map keyed by each row's default-field value. translate
 * looks a string up in that map and returns the locale text, the default text, or the key itself,
 * recording misses. filterItemView walks a view tree and translates views marked "i18n".
 */
package com.mivonia.base.model;

import android.app.Application;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivonia.base.bean.LanguageConfig;
import com.mivonia.base.bean.MyLanguage;
import com.mivonia.base.core.AppConfig;
import com.mivonia.base.core.BaseApplication;
import com.mivonia.base.core.Logger;
import com.mivonia.base.data.LocaleUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 多语言管理
 */
public class LanguageManager
{
	private String TAG = "language";

	/** 没有匹配的key集合 */
	private Set<String> unmatchedKeys = new HashSet<>();

	/** 按defField分组 的 语言列表 */
	private Map<String, MyLanguage> languageMap = new HashMap<>();
	private Locale locale;
	private LanguageConfig config;
	private Context context;

	/**
	 * Name of the MyLanguage field that holds the text for the current locale.
	 */
	private String tabField;

	public LanguageManager(Application context) {
		this.context = context;
		loadLanguage(context);
	}

	public void loadLanguage(Context context) {
		this.context = context;

		locale = LocaleUtils.getSavedLocale(context);
		// The application context must be a BaseApplication, or this cast throws.
		AppConfig appConfig = ((BaseApplication)context.getApplicationContext()).getAppConfig();
		if (appConfig == null) return;

		config = appConfig.getLanguageConfig();
		if (config == null) return;

		List<LanguageConfig.LanguageList> lanList = config.getLanguageLists();
		if (lanList != null) {
			for (int j = 0; j < lanList.size(); j++) {
				LanguageConfig.LanguageList list = lanList.get(j);
				// A locale of en_US matches an entry of "en_US" or "en"; the first match wins.
				if ((locale.getLanguage() + "_" + locale.getCountry()).equalsIgnoreCase(list.getLanguage())
						|| locale.getLanguage().equalsIgnoreCase(list.getLanguage())) {

					this.tabField = list.getTabField();
					break;
				}
			}

			// Falls back to the first entry's field when nothing matched and no earlier load set
			// one.
			if (tabField == null) {
				this.tabField = lanList.get(0).getTabField();
			}

		}

		// The map is not cleared first, so a reload overwrites matching keys, and a later row with
		// a duplicate key replaces an earlier one.
		LanguageDao dao = new LanguageDao(context);
		List<MyLanguage> languages = dao.queryAll();
		for (int i = 0; i < languages.size(); i++) {
			MyLanguage lan = languages.get(i);

			String key = getFieldValue(lan, config.getDefField());
			languageMap.put(key, lan);
		}

	}

	/**
	 * The resource text itself is the lookup key.
	 */
	public String getTranslatedString(int id) {
		String text = context.getResources().getString(id);

		return translate(text);
	}

	/**
	 * 处理key值
	 */
	public String translate(String key) {
		if (languageMap == null || languageMap.size() == 0) {
		    Logger.warn(TAG, "language list size is 0");
			return key;
		}

		if (config == null) {
			Logger.warn(TAG, "LanguageConfig is null");
			return key;
		}

		if (!config.isEnable()) {
			Logger.warn(TAG, "LanguageConfig  Enable is false");
			return key;
		}

		try {
			MyLanguage language = languageMap.get(key);

			String value = key;

			// The default-field text is used unless the locale field is non-blank; a locale value
			// of "  " keeps the default text.
			if (language != null) {
				value = getFieldValue(language, config.getDefField());

				String field = getFieldValue(language, tabField);
				if (field != null && field.trim().length() > 0) {
					value = field;
				}

			} else {
				unmatchedKeys.add(key);
			} 

		    return value;

		} catch (Exception e) {
			e.printStackTrace();
			Logger.warn(TAG, "多语言处理异常: "+ e.getMessage());
		}

		// Reached only when the lookup throws.
		return key;
	}

	/**
	 * 根据属性获取值 转换成字符串
	 */
	public static String getFieldValue(MyLanguage object, String fieldName) {
		Class<?> clazz = object.getClass();
		try {
			Field field = clazz.getDeclaredField(fieldName);

			field.setAccessible(true);
			Object value = field.get(object);
			if (value != null) {
				return value.toString();
			}

		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return null;
	}

    /**
     * 获取未匹配到的key列表
     */
	public Set<String> getUnmatchedKeys() {
		return this.unmatchedKeys;
	}

	public boolean hasLanguageData() {
		return languageMap != null && languageMap.size() > 0;
	}

	public boolean isLanguageEnabled() {
		return config != null && config.isEnable();
	}

	public void filterItemView(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			Logger.info("language", "布局: " + group.getClass().getName());

			// A tagged TextInputLayout gets only its hint translated, and its children are not
			// visited; it counts as marked when either its tag or its content description is
			// "i18n".
			if (view instanceof TextInputLayout && view.getTag() != null) {
				String tag = view.getTag().toString();

				String description = "";
				if (view.getContentDescription() != null) {
					description = view.getContentDescription().toString();
				}

				if ("i18n".equals(tag) || "i18n".equals(description)) {
					TextInputLayout inputLayout = (TextInputLayout) view;

					if (inputLayout.getHint() != null) {
						inputLayout.setHint(translate(inputLayout.getHint().toString()));
					}
				}

				return;
			}

			for (int i = 0; i < group.getChildCount(); i++) {

				View child = group.getChildAt(i);
				filterItemView(child);
			}


		} else {
			Logger.info("language", "控件: " + view.getClass().getName());

			// Plain views are marked only by a String tag of "i18n"; their content description is
			// not checked.
			if (view.getTag() == null || !(view.getTag() instanceof String)) {
				return;
			}

			if (!"i18n".equals(view.getTag().toString())) {
				return;
			}

			Logger.info("language", "需要处理语言 " + view.getClass().getSimpleName());

			// EditText is tested first because it is also a TextView; only its hint is translated,
			// not its text.
			if (view instanceof EditText) {
				EditText editText = (EditText) view;

				CharSequence hint = editText.getHint();
				if (hint != null && hint.length() > 0) {
					editText.setHint(translate(hint.toString()));
				}
				
			} else if (view instanceof TextView) {
				TextView textView = (TextView) view;

				textView.setText(translate(textView.getText().toString()));
			}

		}

	}

	/**
	 * Looks up a string resource id by name in this package; getIdentifier returns 0 when no such
	 * resource exists.
	 */
	public static int getStringResId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}


}
