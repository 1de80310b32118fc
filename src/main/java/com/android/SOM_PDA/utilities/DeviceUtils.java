/*
 * Builds a readable device name from the Build manufacturer and model, capitalising the first
 * letter of each word.
 */
package com.android.SOM_PDA.utilities;

import android.os.Build;
import android.text.TextUtils;

public class DeviceUtils {

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive; manufacturer "abc" with model "abc d5" gives "Abc D5", and
        // with model "D5" the manufacturer is prefixed, also giving "Abc D5".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases the first letter after each whitespace run and leaves every other character as it
     * is; empty or null input comes back unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;

        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            // The flag survives non-letters, so "x1 2b" becomes "X1 2B": the digit 2 doesn't
            // consume the flag, the letter b does.
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }
}
