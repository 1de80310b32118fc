/*
 * Gson turns a JSON array string into Messages.Message objects when the parser is built.
 * getMessages returns null if a JsonParseException was thrown, since that is only logged.
 */
package com.android.SOM_PDA.Chat;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonMessageParser {
    Gson gson;
    Messages.Message[] messages;

    public JsonMessageParser(String strJsonToParse){
        gson = new Gson();
        try {
            messages = gson.fromJson(strJsonToParse, Messages.Message[].class);
        }catch (JsonParseException ex){
            Log.d("Parser json", ex.getMessage());
        }
    }

    public Messages.Message[] getMessages(){
        return this.messages;
    }
}
