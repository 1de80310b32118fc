/*
 * A plain holder for the result of one lookup, with five String fields set and read through paired
 * accessors. The flags and hasta stay as strings, so any parsing or comparison is left to the
 * caller.
 */
package com.beans;

/**
 * Clase tipo estructuración con los datos de la consulta de una matrícula especial.
 */

public class MConsultaMatriculasEspeciales {
    private  String       hasta;
    private  String       is_autorisat;
    private  String       is_can_denunciar;
    private  String       lista_name;
    private  String       zona;

    public String getZona() {
        return zona;
    }

    public void setZona(String zona) {
        this.zona = zona;
    }

    public String getLista_name() {
        return lista_name;
    }

    public void setLista_name(String lista_name) {
        this.lista_name = lista_name;
    }

    /**
     * Accessor names drop the is_ prefix of their fields: getAutorisat and setAutorisat reach
     * is_autorisat, and getCan_denunciar and setCan_denunciar reach is_can_denunciar.
     */
    public String getAutorisat() {
        return is_autorisat;
    }

    public void setAutorisat(String is_autorisat) {
        this.is_autorisat = is_autorisat;
    }

    public String getHasta() {
        return hasta;
    }

    public void setHasta(String hasta) {
        this.hasta = hasta;
    }

    public String getCan_denunciar() {
        return is_can_denunciar;
    }

    public void setCan_denunciar(String is_can_denunciar) {
        this.is_can_denunciar = is_can_denunciar;
    }

}
