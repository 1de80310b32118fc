package com.android.SOM_PDA.utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * True when the text is a JSON object or a JSON array. Null, empty text and plain values
     * (numbers, strings) are not valid.
     */
    public static boolean isJSONValid(String test) {
        if (test == null || test.trim().isEmpty()) {
            return false;
        }
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }
}
