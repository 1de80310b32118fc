/*
 * Holds the infraction points, description and amount shown as the child row under one proposta's
 * group in the expandable list. The list activity builds one of these for each non-deleted
 * proposta and maps it from that proposta's group.
 */
package com.android.SOM_PDA.PropostaCar.Policia;

/**
 * Clase que obtiene los datos relacionados con un ITEM de un GRUPO, o propuesta.
 */
public class PropostaCarPoliciaDetail {

    /**
     * All three values are kept as strings exactly as passed, with no parsing or checks, so a null
     * or empty value reaches the getters unchanged.
     */
    private String puntsInfraccio;
    private String descInfraccio;
    private String importInfraccio;

    public PropostaCarPoliciaDetail(String puntsInfraccio, String descInfraccio, String importInfraccio) {
        this.puntsInfraccio = puntsInfraccio;
        this.descInfraccio = descInfraccio;
        this.importInfraccio = importInfraccio;
    }

    //Getters & Setters

    public String getPuntsInfraccio() {
        return puntsInfraccio;
    }

    public void setPuntsInfraccio(String puntsInfraccio) {
        this.puntsInfraccio = puntsInfraccio;
    }

    public String getDescInfraccio() {
        return descInfraccio;
    }

    public void setDescInfraccio(String descInfraccio) {
        this.descInfraccio = descInfraccio;
    }

    public String getImportInfraccio() {
        return importInfraccio;
    }

    public void setImportInfraccio(String importInfraccio) {
        this.importInfraccio = importInfraccio;
    }
}
