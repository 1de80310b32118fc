/*
 * Passes objects between parts of the app through a process-wide singleton list of key and value
 * pairs.
 */
package com.example.ocr.utilidades;

import androidx.core.util.Pair;

import java.util.ArrayList;

public class DataEasyEntranceBundle {

    private ArrayList<Pair<String, Object>> elementosTransferencia = new ArrayList<>();

    private static DataEasyEntranceBundle instance = null;
    private DataEasyEntranceBundle(){

    }

    public static DataEasyEntranceBundle getInstance(){
        if(instance==null){
            instance=new DataEasyEntranceBundle();
        }
        return instance;
    }

    /**
     * Appends even when the key already exists, and the earlier entry is kept.
     */
    public void setNuevoElemento(String key, Object objeto){
        elementosTransferencia.add(new Pair(key, objeto));
    }

    /**
     * Scans in insertion order and returns the first match, so with duplicate keys the oldest
     * value wins; unknown keys give null.
     */
    public Object getElementoTransferencia(String key){
        for(Pair p : elementosTransferencia){
            if(p.first.equals(key)){
                return p.second;
            }
        }
        return null;
    }

}
