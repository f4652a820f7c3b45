/*
 * Restores the language saved under preferred_language. When one is stored and differs from the
 * current default locale's language, it becomes the default locale and the locale of the
 * application resources' configuration.
 */
package com.obromex.ubi.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

/** Start-up work of the main screens: brings back the language chosen in the settings. */
public class AppInitializer {

    public static void init(Activity activity) {
        String language = PreferenceManager.getDefaultSharedPreferences(activity).getString("preferred_language", "");
        // An empty value means no language was chosen, and a match (ignoring case) needs no
        // update.
        if (language.isEmpty() || language.equalsIgnoreCase(Locale.getDefault().getLanguage())) {
            return;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = activity.getApplicationContext().getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
