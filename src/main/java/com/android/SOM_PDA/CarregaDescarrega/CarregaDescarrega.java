/*
 * Holds a zone and polygon pair and marks it valid when the polygon given at construction is
 * non-empty.
 */
package com.android.SOM_PDA.CarregaDescarrega;

public class CarregaDescarrega     {
    String zona;
    String poligono;
    /**
     * Fixed at construction: setPoligono does not recompute it, and a null poligono makes the
     * constructor throw.
     */
    Boolean isValid = false;

    public CarregaDescarrega(String zona, String poligono) {
        this.zona = zona;
        if (poligono.length() > 0)
            isValid = true;
        this.poligono = poligono;
    }

    public String getZona() {
        return zona;
    }

    public void setZona(String zona) {
        this.zona = zona;
    }

    public String getPoligono() {
        return poligono;
    }

    public void setPoligono(String poligono) {
        this.poligono = poligono;
    }

    public boolean isValid() {
        return isValid;
    }

}
