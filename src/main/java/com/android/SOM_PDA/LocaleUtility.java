package com.android.SOM_PDA;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.beans.IdiomaSingleton;

import java.util.Locale;

/**
 * Applies the app language (IdiomaSingleton, filled at login from CODIDIOMA or the choice made in
 * SelectLangActivity) to a context. Activities call it from attachBaseContext.
 */
public class LocaleUtility {

    /**
     * Also sets the JVM default locale, so formatting follows the app language. From Android N on
     * the locale goes through a configuration context, before that through the legacy path.
     */
    public static Context updateBaseContextLocale(Context context) {
        Locale locale = IdiomaSingleton.getInstance().getCodidiomaLocale();
        Locale.setDefault(locale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }
        return updateResourcesLocaleLegacy(context, locale);
    }

    /**
     * Returns a new context whose resources use the locale; the given context is not changed.
     */
    public static Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Changes the resources of the given context in place and returns that same context.
     */
    @SuppressWarnings("deprecation")
    public static Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}
