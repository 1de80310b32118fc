/*
 * Gson target whose public field names must match the JSON keys exactly.
 */
package com.android.SOM_PDA.CarregaDescarrega;

class CarregaDescarregaDeserializer {

    public String PoligonoSomId;
    public String ZonaSomId;

    public CarregaDescarregaDeserializer() {
    }

}
