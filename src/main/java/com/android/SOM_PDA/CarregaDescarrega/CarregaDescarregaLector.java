/*
 * Parses a JSON string into a CarregaDescarrega during construction. Callers then read getCd,
 * which stays null unless both ids are present and non-empty, and getError, which is set only when
 * parsing throws.
 */
package com.android.SOM_PDA.CarregaDescarrega;

import com.google.gson.Gson;

public class CarregaDescarregaLector {

    String JSONString = "";
    Boolean isError = false;
    CarregaDescarrega cd;

    public CarregaDescarregaLector(String JSONString) {
        this.JSONString = JSONString;
        Gson gson = new Gson();

        try{
            CarregaDescarregaDeserializer mcount = gson.fromJson(JSONString, CarregaDescarregaDeserializer.class);
            // Missing keys leave their fields null and yield no object. A parse failure, or a null
            // result that is then dereferenced, is caught and flagged as an error.
            if (mcount.PoligonoSomId != null && mcount.PoligonoSomId.length() > 0 && mcount.ZonaSomId != null && mcount.ZonaSomId.length() > 0)
                cd = new CarregaDescarrega(mcount.ZonaSomId, mcount.PoligonoSomId);
        }catch (Exception e){
            isError = true;
        }
    }

    public String getJSONString() {
        return JSONString;
    }

    public Boolean getError() {
        return isError;
    }

    public CarregaDescarrega getCd() {
        return cd;
    }
}
