/*
 * Attaches the institution code and the user ID as custom key values on the shared Crashlytics
 * instance, so later crash reports carry them.
 */
package com.android.SOM_PDA.utilities;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsUtils {

    public static void configData(String userID, String codiInstitucio) {
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        firebaseCrashlytics.setCustomKey("CODI_INSTITUCIO", codiInstitucio);
        firebaseCrashlytics.setCustomKey("", userID);
    }

}
