/*
 * Turns a JSON array string of tasks into TascaDeltaCar objects inside the constructor, and
 * getListTasques returns the result. Each element supplies the task fields. Its Fotos array is
 * passed to FileUtilsDeltaCar.createFotoPaths, and a task is kept only if it has at least one
 * photo. Elements that fail are logged and skipped. Null input gives an empty list and a null
 * obj_tasques.
 */
package com.android.SOM_PDA.DeltaCar;

import android.util.Log;

import com.beans.TascaDeltaCar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TasquesDeltaCar {
    /**
     * Always true, so the given string is parsed and Fotos are read; the mockTasquesDeltaCAr
     * branch is not taken.
     */
    private final boolean isFotosInterGetTascs = true;
    private String mockTasquesDeltaCAr= "{\"TasquesDeltaCar\":{ \"tasques\" : []}";

    public ArrayList<TascaDeltaCar> getListTasques() {
        return list_tasques;
    }

    public ObjectTasques getObjTasques() {
        return obj_tasques;
    }

    private ArrayList<TascaDeltaCar> list_tasques;
    private ObjectTasques obj_tasques;

public TasquesDeltaCar (final String jsonTasquesL){
    // The list is created first so getListTasques never returns null, even on null or unparsable
    // input.
    list_tasques = new ArrayList<TascaDeltaCar>();

    if (jsonTasquesL==null) {
        obj_tasques=null;
        return;
    }
    JSONArray jsonArrayTasques;
    try {
        obj_tasques=this.new ObjectTasques();

        if (isFotosInterGetTascs)
            jsonArrayTasques=new JSONArray(jsonTasquesL);
        else
            jsonArrayTasques=new JSONArray(mockTasquesDeltaCAr);

        FileUtilsDeltaCar f = new FileUtilsDeltaCar();

        JSONObject jsonObjectTasca;
        if (jsonArrayTasques.length() > 0 ) {
            for (int i = 0; i < jsonArrayTasques.length(); i++) {
                try {
                TascaDeltaCar tasca = new TascaDeltaCar();
                JSONArray jsonArrayFotos;
                jsonObjectTasca = jsonArrayTasques.getJSONObject(i);
                // Every key is required; getString throws on a missing key and skips this task.
                tasca.setCodi(jsonObjectTasca.getString("Som_Id"));
                tasca.setLongitud(jsonObjectTasca.getString("Longitud"));
                tasca.setLatitud(jsonObjectTasca.getString("Latitud"));
                tasca.setNomcarrer(jsonObjectTasca.getString("Carrer"));
                tasca.setMatricula(jsonObjectTasca.getString("Matricula"));
                tasca.setData(jsonObjectTasca.getString("Fecha"));
                tasca.setTextoDenunciado(jsonObjectTasca.getString("textoDenunciado"));
                if (isFotosInterGetTascs) {
                    jsonArrayFotos=jsonObjectTasca.getJSONArray("Fotos");
                    if (jsonArrayFotos.length() > 0) { // guardem les rutes de les fotos de la tasca
                        f.createFotoPaths(tasca.getCodi(), jsonArrayFotos);
                    }
                }
                // A task whose Fotos array is empty is dropped even though its fields parsed; an
                // array of three where one has Fotos [] yields two tasks.
                if (jsonArrayFotos.length() > 0)
                    list_tasques.add(tasca);
                } catch (Throwable t) {
                    Log.e("TasquesDeltaCar", "Could not process element " + i, t);
                }
            }
        }
    } catch (Throwable t) {
        // A response that is not a JSON array is logged and leaves the list empty; obj_tasques
        // exists with its list unset.
        Log.e("ResultValidacioTicket", "Could not parse malformed JSON: \"" + jsonTasquesL + "\"");
    }
}

    /**
     * The constructor creates this holder but never sets its list, so getObjTasques returns either
     * null or a holder whose list is null.
     */
    private class ObjectTasques{
        private List<TascaDeltaCar> ltasquesDeltaCar;

        public List<TascaDeltaCar> getLtasquesDeltaCar() {
            return ltasquesDeltaCar;
        }

        public void setLtasquesDeltaCar(List<TascaDeltaCar> ltasquesDeltaCar) {
            this.ltasquesDeltaCar = ltasquesDeltaCar;
        }
    }

}
