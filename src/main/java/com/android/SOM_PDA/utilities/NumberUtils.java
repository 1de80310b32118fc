/*
 * Parses a decimal int and returns 0 when the text isn't one, logging the parse error; "42" gives
 * 42, "4a" gives 0.
 */
package com.android.SOM_PDA.utilities;

import android.util.Log;

public class NumberUtils {
    public static int getNumberOrZero(String possibleNumber) {
        int number = 0;

        try {
            number = Integer.parseInt(possibleNumber);
        } catch (NumberFormatException numberFormatException) {
            Log.e(NumberUtils.class.getSimpleName(), numberFormatException.getLocalizedMessage());
        }
        return number;
    }
}
