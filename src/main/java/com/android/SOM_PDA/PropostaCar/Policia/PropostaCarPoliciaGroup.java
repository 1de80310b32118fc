/*
 * Holds the header data of one proposta in the expandable list: id, plate, formatted date, place,
 * read flag and selection flag. The activity creates one for each non-deleted proposta and later
 * uses the id to look the full proposta back up.
 */
package com.android.SOM_PDA.PropostaCar.Policia;

import com.android.SOM_PDA.PropostaCar.Utilities.PropostaCarUtilities;

/**
 * Clase para obtener datos relacionados con un GRUPO . una PROPUESTA.
 */
public class PropostaCarPoliciaGroup {

    private String id;
    private String matricula;
    private String data;
    private String lloc;
    /**
     * The read and selected flags are primitive copies taken at construction, so changing them
     * here leaves the source proposta untouched.
     */
    private boolean llegit;
    private boolean selected;

    public PropostaCarPoliciaGroup(String id, String matricula, String data, String lloc, boolean llegit, boolean isSelected) {
        this.id = id;
        this.matricula = matricula;
        // The raw date is reformatted once here as the date, a space, then the time, through
        // PropostaCarUtilities. setData stores its argument unchanged and skips this formatting.
        this.data = PropostaCarUtilities.getDataInfraccio(data) + " " + PropostaCarUtilities.getHoraInfraccio(data);
        this.lloc = lloc;
        this.llegit = llegit;
        this.selected = isSelected;
    }

    //Getters & Setters

    public String getMatricula() {
        return matricula;
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getLloc() {
        return lloc;
    }

    public void setLloc(String lloc) {
        this.lloc = lloc;
    }

    public boolean isLlegit() {
        return llegit;
    }

    public void setLlegit(boolean llegit) {
        this.llegit = llegit;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
