/*
 * Lists the configured languages in a single-choice ListView and pre-checks the one that matches
 * the saved locale. A tap saves the chosen locale, reloads translations through the app's
 * languageManager and finishes with RESULT_OK. languages keeps the configured entries in order, so
 * a list position maps straight back to its entry.
 */
package com.mivonia.base.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mivonia.base.bean.LanguageConfig;
import com.mivonia.base.core.BaseActivity;
import com.mivonia.base.data.LocaleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 语言选择: config.xml 中配置的语言, 选中后保存并重新加载翻译
 */
public class LanguageListActivity extends BaseActivity {
    private final List<LanguageConfig.LanguageList> languages = new ArrayList<LanguageConfig.LanguageList>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageConfig config = app.getAppConfig().getLanguageConfig();
        if (config != null && config.getLanguageLists() != null) {
            languages.addAll(config.getLanguageLists());
        }
        List<String> names = new ArrayList<String>();
        Locale current = LocaleUtils.getSavedLocale(context);
        int checked = -1;
        for (int i = 0; i < languages.size(); i++) {
            LanguageConfig.LanguageList language = languages.get(i);
            // Shows the remark when it passes allNotBlank, otherwise the raw language code.
            names.add(allNotBlank(language.getRemark()) ? language.getRemark() : language.getLanguage());
            Locale locale = toLocale(language.getLanguage());
            // Only the first match is checked. An entry without a country matches any saved
            // country, so "en" matches a saved en_US, while "zh_TW" doesn't match a saved zh_CN.
            if (checked < 0 && locale.getLanguage().equalsIgnoreCase(current.getLanguage())
                    && (locale.getCountry().isEmpty() || locale.getCountry().equalsIgnoreCase(current.getCountry()))) {
                checked = i;
            }
        }
        ListView listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, names));
        // With no match, no item starts checked.
        if (checked >= 0) listView.setItemChecked(checked, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocaleUtils.persistLocale(context, toLocale(languages.get(position).getLanguage()));
                app.languageManager.loadLanguage(app);
                setResult(RESULT_OK);
                finish();
            }
        });
        setContentView(listView);
    }

    /** "zh_CN" / "zh-CN" / "en" */
    private static Locale toLocale(String language) {
        // Splits on '_' or '-': "zh-CN" gives Locale("zh", "CN") and "en" gives Locale("en");
        // parts after the second are dropped, and null is treated as an empty string.
        String[] parts = (language == null ? "" : language).split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }
}
