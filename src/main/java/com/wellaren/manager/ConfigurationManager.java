/*
 * Sets the activity's resource locale to the language code from the app settings, such as "fr", by
 * rewriting the current configuration in place. The shared settings must be loaded before the
 * first call.
 */
package com.wellaren.manager;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.wellaren.context.ApplicationContext;

import java.util.Locale;

/**
 * Applies the app's configuration (its language) to an activity.
 */
public final class ConfigurationManager {
    private ConfigurationManager() {
    }

    public static void apply(Activity activity) {
        ApplicationContext appContext = (ApplicationContext) activity.getApplicationContext();
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(new Locale(appContext.settings.language));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
