package com.android.SOM_PDA;

import android.content.Context;

import com.beans.IdiomaSingleton;

import java.util.Locale;

/**
 * Keeps an activity in the app language (IdiomaSingleton, the same one LocaleUtility applies in
 * attachBaseContext) after a configuration change, which resets the resources to the system
 * language.
 */
public class LocaleManager {

    /**
     * The application context: its resources are used by services and by code that calls
     * getApplicationContext(), so they are put back in the app language too.
     */
    private final Context appContext;

    public LocaleManager(Context context) {
        Context app = context.getApplicationContext();
        this.appContext = app != null ? app : context;
    }

    /**
     * Puts the app language back into the resources of the given context and of the application.
     * Called from onConfigurationChanged, where the base context cannot be replaced, so the
     * resources are changed in place. Returns the same context.
     */
    public Context setLocale(Context context) {
        Locale locale = IdiomaSingleton.getInstance().getCodidiomaLocale();
        Locale.setDefault(locale);
        LocaleUtility.updateResourcesLocaleLegacy(appContext, locale);
        return LocaleUtility.updateResourcesLocaleLegacy(context, locale);
    }
}
