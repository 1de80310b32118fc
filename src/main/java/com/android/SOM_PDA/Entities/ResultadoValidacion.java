package com.android.SOM_PDA.Entities;

/**
 * Clase que estructura el resultado de la funcion de validacion de tickets
 */

public class ResultadoValidacion {

    /**
     * This holds the single ticket validation result. The field shares its name with its type's
     * wrapper class.
     */
    public ResultadoValidacionTicket ResultadoValidacion;
}
