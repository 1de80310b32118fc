package com.example.ocr.procesamiento.texto;

import android.util.SparseArray;

import com.google.android.gms.vision.text.TextBlock;

/**
 * Interface implementada por todos los constructores de matriculas.
 */
public interface ConstructorPais {

    /**
     * Metodo generico de construccion de matriculas.
     * @param licencia licencia reconocida
     * @param lineas bloques de texto detectados con el OCR.
     * @param porBloques indica si ha sido extraida por bloques.
     */
    public GeneradorMatricula.Matricula generaMatricula(String licencia, SparseArray<TextBlock> lineas, Boolean porBloques);

    /**
     * Metodo para identificar patrones concretos de Matricula en la linea
     * @param licencia matricula a identificar
     */
    public GeneradorMatricula.Matricula realizarDeteccionSimple(String licencia) ;

    /**
     * Metodo para identificar patrones concretos de Matricula en varias lineas
     * @param lineas lineas a comprobar
     */
    public GeneradorMatricula.Matricula realizarDeteccionCompuesta(SparseArray<TextBlock> lineas) ;

}
