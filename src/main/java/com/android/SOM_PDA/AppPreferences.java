/*
 * Keeps a single instance wrapping a private SharedPreferences file that stores only the language
 * under PREFS_LANGUAGE. getInstance builds the instance from the context given on the first call,
 * and later calls ignore their context; getLanguage returns "" when nothing has been saved.
 */
package com.android.SOM_PDA;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private static AppPreferences AppPreferences;

    private SharedPreferences sharedPreferences;

    private static final String PREF_LANGUAGE = "PREFS_LANGUAGE";

    public static AppPreferences getInstance(Context context) {
        if (AppPreferences == null) {
            AppPreferences = new AppPreferences(context);
        }

        return AppPreferences;
    }

    private AppPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences(
                "YourCustomNamedPreference", Context.MODE_PRIVATE);
    }

    // EDITOR
    private void saveData(String Id, String Nom) {
        SharedPreferences.Editor editor;
        editor = sharedPreferences.edit();

        editor.putString(Id, Nom);
        // commit writes synchronously and blocks until the value is stored.
        editor.commit();
    }

    private String getData(String Id) {
        String data;
        if (sharedPreferences != null) {
            data = sharedPreferences.getString(Id, "");

        } else {
            data = "";
        }
        return data;
    }

    public String getLanguage() {
        return getData(PREF_LANGUAGE);
    }

    public void setLanguage(String value) {
        saveData(PREF_LANGUAGE, value);
    }
}
