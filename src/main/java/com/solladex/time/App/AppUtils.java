package com.solladex.time.App;

import android.app.Activity;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Helpers shared by the screens.
 */
public class AppUtils {

    /**
     * Applies the stored language to the locale and to the activity's resources; nothing changes
     * when no language is stored.
     */
    public static void setConfigChange(Activity activity) {
        String language = MyApplication.getInstance().getPrefManager().getLanguage();
        if (language.equals("")) {
            return;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = activity.getResources().getConfiguration();
        config.setLocale(locale);
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }
}
