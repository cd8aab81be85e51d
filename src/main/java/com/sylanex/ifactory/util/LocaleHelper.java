package com.sylanex.ifactory.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the language chosen on the splash screen to a context.
 */
public class LocaleHelper {

    // Wraps a new base context in the saved language; BaseActivity calls it for every screen.
    public static Context onAttach(Context context) {
        return setLocale(context, new SharedValue(context).getValue("language", "en"));
    }

    public static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
