/*
 * Read-only pair of a country plate abbreviation, display name and id; the "" initialisers are
 * always overwritten by the constructor, even with null.
 */
package com.android.SOM_PDA.beans;

public class SiglaPais {

    String siglaPais="";
    String nomPais="";
    String idPais="";


    public SiglaPais(String siglaPais, String nomPais, String idPais) {
        this.siglaPais = siglaPais;
        this.nomPais = nomPais;
        this.idPais = idPais;
    }

    public String getSiglaPais() {
        return siglaPais;
    }

    public String getNomPais() {
        return nomPais;
    }

    public String getIdPais() {
        return idPais;
    }
}
