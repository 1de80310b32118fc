/*
 * Plain holder for one parsed result: an error flag, a plate string, three flags and a free text,
 * each with a getter and setter pair.
 */
package com.android.SOM_PDA.data;

public class AlarmaDgt {
    /**
     * Initialisers set the defaults: no error, empty strings, tieneSeguro and tieneItv true, and
     * tieneInfo false.
     */
    Boolean isError = false;
    String matricula = "";
    Boolean tieneSeguro = true;
    Boolean tieneItv = true;
    Boolean tieneInfo = false;
    String texto = "";

    /**
     * Gson builds instances through this constructor, so the defaults above survive for keys
     * missing from the JSON. Keys must match field names, e.g. "isError" rather than "error".
     */
    public AlarmaDgt() {
    }

    public AlarmaDgt(Boolean isError, String matricula, Boolean tieneSeguro, Boolean tieneItv, Boolean tieneInfo, String texto) {
        this.isError = isError;
        this.matricula = matricula;
        this.tieneSeguro = tieneSeguro;
        this.tieneItv = tieneItv;
        this.tieneInfo = tieneInfo;
        this.texto = texto;
    }

    public Boolean getError() {
        return isError;
    }

    public void setError(Boolean error) {
        isError = error;
    }

    public String getMatricula() {
        return matricula;
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }

    public Boolean getTieneSeguro() {
        return tieneSeguro;
    }

    public void setTieneSeguro(Boolean tieneSeguro) {
        this.tieneSeguro = tieneSeguro;
    }

    public Boolean getTieneItv() {
        return tieneItv;
    }

    public void setTieneItv(Boolean tieneItv) {
        this.tieneItv = tieneItv;
    }

    public Boolean getTieneInfo() {
        return tieneInfo;
    }

    public void setTieneInfo(Boolean tieneInfo) {
        this.tieneInfo = tieneInfo;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }
}
