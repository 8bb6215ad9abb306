/*
 * Stores and applies an app language in one private preference file. saveLocale writes
 * defaultLanguage/defaultCountry, and persistLocale writes lang/country and applies the locale at
 * once. getSavedLocale resolves lang first, then defaultLanguage, then the system locale, and
 * wrapContext returns a context configured with that result.
 */
package com.mivonia.base.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * 设定语言帮助类
 */
public class LocaleUtils {

    private static final String LANGUAGE_PREF = "language_setting";

    public static void saveLocale(Context context, Locale loc) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LANGUAGE_PREF, Context.MODE_PRIVATE).edit();
        // commit writes synchronously before returning.
        editor.putString("defaultLanguage", loc.getLanguage())
            .putString("defaultCountry", loc.getCountry())
            .commit();
    }

    public static void persistLocale(Context context, Locale loc) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LANGUAGE_PREF, Context.MODE_PRIVATE).edit();
        editor.putString("lang", loc.getLanguage())
                .putString("country", loc.getCountry())
                .commit();

        applyLocale(context, loc);
    }

    public static Locale getSavedLocale(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(LANGUAGE_PREF, Context.MODE_PRIVATE);

        Locale sysLocale = getSystemLocale(context);
        // For example, with nothing saved and a system locale of fr_FR the result is fr_FR. After
        // saveLocale(en_US) it is en_US, and after persistLocale(de_DE) it is de_DE.
        String defaultLang = prefs.getString("defaultLanguage", sysLocale.getLanguage());
        String defaultCountry = prefs.getString("defaultCountry", sysLocale.getCountry());
        String lang = prefs.getString("lang", defaultLang);
        String country = prefs.getString("country", defaultCountry);
        return new Locale(lang, country);
    }

    public static Context wrapContext(Context context) {
        Locale locale = getSavedLocale(context);
        return applyLocale(context, locale);
    }

    public static Locale getSystemLocale(Context context) {
        // From API 24 this is the first entry of the user's locale list.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? LocaleList.getDefault().get(0) : Locale.getDefault();
    }

    private static Context applyLocale(Context context, Locale loc) {
        // Changes the default locale for the whole process, not only this context.
        Locale.setDefault(loc);

        Resources res = context.getResources();
        // Copies the configuration so the one held by the resources is not mutated on the newer
        // path.
        Configuration conf = new Configuration(res.getConfiguration());
        // From API 17 a new context carries the locale and is returned. Older versions update the
        // shared Resources in place and return the original context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(loc);
            context = context.createConfigurationContext(conf);
        } else {
            conf.locale = loc;
            res.updateConfiguration(conf, res.getDisplayMetrics());
        }

        return context;
    }

}
