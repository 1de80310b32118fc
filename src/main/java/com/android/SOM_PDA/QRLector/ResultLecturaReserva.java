package com.android.SOM_PDA.QRLector;

import com.google.gson.annotations.SerializedName;

/**
 * Resposta de wsReservaLecturaQR i de wsReservaSalidaQR, llegida amb Gson: la reserva
 * d'aparcament que correspon a un codi QR.
 * {"error":false,"mensaje":"","codigoQr":"...","matricula":"...","zonaSomId":"...",
 * "inicio":"yyyy/MM/dd HH:mm:ss","fin":"yyyy/MM/dd HH:mm:ss","salida":""}
 */
public class ResultLecturaReserva {

    @SerializedName("error")
    public boolean isError = false;
    /**
     * Text del servidor, en l'idioma demanat. Després de error(...) és el nom d'un string de
     * l'app (p. ex. "lectura_not_possible").
     */
    @SerializedName("mensaje")
    public String statusMessage = "";
    public String codigoQr = "";
    public String matricula = "";
    public String zonaSomId = "";
    /** Inici i fi de la reserva, "yyyy/MM/dd HH:mm:ss". */
    public String inicio = "";
    public String fin = "";
    /** Hora de sortida registrada ("yyyy/MM/dd HH:mm:ss"); buida mentre el vehicle no ha sortit. */
    public String salida = "";

    /**
     * Marca la lectura com a errònia (o no) amb el missatge donat.
     */
    public void error(boolean isError, String statusMessage) {
        this.isError = isError;
        this.statusMessage = statusMessage;
    }
}
