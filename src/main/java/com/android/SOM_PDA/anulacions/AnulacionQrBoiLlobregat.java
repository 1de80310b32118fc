package com.android.SOM_PDA.anulacions;

public class AnulacionQrBoiLlobregat {
    private static AnulacionQrBoiLlobregat instance = null;
    private String clau_anulacio;

    public static AnulacionQrBoiLlobregat getInstance() {
        if (instance == null) {
            instance = new AnulacionQrBoiLlobregat();
        }
        return instance;
    }

    private AnulacionQrBoiLlobregat() {
    }

    /**
     * Builds '#'-separated fields: plate, the first space-separated token of codiSimulat, then the
     * second token if present. A flag follows, 0001 for error types "1"-"3" and 0000 otherwise,
     * then fixed values.
     */
    public String getClauAnulacioQr(String tipoError, String matricula, String codiSimulat) {

        clau_anulacio ="";
        //Primer camp matricula
        clau_anulacio = matricula+"#";

        String[] codis = codiSimulat.split(" ");
        clau_anulacio = clau_anulacio+codis[0]+"#";

        // si hi ha agent
        if (codis.length==2){
            // segon camp agent
            clau_anulacio=clau_anulacio+codis[1]+"#";
        }

        // Si error de tipus 1 o 2 o 3
        if (tipoError.equals("1") || tipoError.equals("2") || tipoError.equals("3")){
            // tercer camp simulat
            clau_anulacio=clau_anulacio+"0001#";
        }else{
            clau_anulacio=clau_anulacio+"0000#";
        }

        // quart camp orientacio
        clau_anulacio=clau_anulacio+"001#";
        // cinquè camp values
        clau_anulacio=clau_anulacio+"0#";
        // sisè camp enfocament
        clau_anulacio=clau_anulacio+"1111#";
        // setè camp elevacio tele
        clau_anulacio=clau_anulacio+"01#";
        // vuitè camp qses
        clau_anulacio=clau_anulacio+"10#";
        // novè camp flash
        clau_anulacio=clau_anulacio+"111";

        return clau_anulacio;
    }


}
