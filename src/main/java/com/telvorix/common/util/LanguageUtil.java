/*
 * Returns a context whose resources resolve to the language code the app passes in.
 */
package com.telvorix.common.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LanguageUtil {

    /** A context whose resources use the given language (zh, en, ru; else the system's). */
    public static Context attachBaseContext(Context context, String language) {
        Locale locale;
        // language must not be null; any code other than these three falls back to the device
        // default.
        if (language.equals("zh")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equals("en")) {
            locale = Locale.ENGLISH;
        } else if (language.equals("ru")) {
            locale = new Locale("ru");
        } else {
            locale = Locale.getDefault();
        }
        // Working on a copy leaves the original context's configuration unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
