/*
 * Log destinations: each constant's value is the file name LogService appends to inside its Logs
 * directory.
 */
package com.android.SOM_PDA.log;

public enum LogType {

    LOG("log.txt"),
    VALIDACIO("validacioResponse.txt"),
    WS("wsResponse.txt"),
    GRUA("grua.txt"),
    IMPRESSIO_PREVIEW("validacioDadesPreImpressio.txt"),
    PROPOSTES("propostesCar.txt"),
    WS_ERRORS("wsErrors.txt");

    public final String value;

    LogType(String value) {
        this.value = value;
    }
}
