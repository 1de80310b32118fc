/*
 * Caches the plate formats of each country in a singleton. On first use, HelperFicheros reads
 * every country's format file into a map, and later lookups read only that map.
 */
package com.example.ocr.utilidades;

import android.content.Context;

import com.example.ocr.procesamiento.texto.FormatoMatricula;
import com.example.ocr.procesamiento.texto.GeneradorMatricula;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Formatos {

    private static Formatos formatos; //Singleton
    private Context mContext;

    private HelperFicheros helperFicheros; //obtenedor de formatos desde ficheros

    //Diccionario de formatos
    private Map<GeneradorMatricula.TipoPais, ArrayList<FormatoMatricula>> dicFormatos = new HashMap<>();

    private Formatos(Context context){
        mContext = context;
        //Obtenemos el Helper de ficheros
        helperFicheros = HelperFicheros.getInstance(mContext);

        //Importación de los ficheros de matrículas
        dicFormatos=helperFicheros.importarTodosFormatos();
    }

    public static Formatos getInstance(Context context){
        if(formatos==null){
            formatos=new Formatos(context);
        }
        return formatos;
    }

    /**
     * Known countries get the cached list itself, so changes made by the caller persist in the
     * cache. INDEFINIDO and any other value get a fresh empty list.
     */
    public ArrayList<FormatoMatricula> obtenerFormatosPais(GeneradorMatricula.TipoPais pais){
        switch (pais){
            case ESPANA: return dicFormatos.get(GeneradorMatricula.TipoPais.ESPANA);
            case FRANCIA: return dicFormatos.get(GeneradorMatricula.TipoPais.FRANCIA);
            case BELGICA: return dicFormatos.get(GeneradorMatricula.TipoPais.BELGICA);
            case INDEFINIDO: return  new ArrayList<>();
        }
        return new ArrayList<>();
    }

}
