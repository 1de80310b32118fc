package com.android.SOM_PDA.Errors;

import com.SessionSingleton;
import com.android.SOM_PDA.utilitiesAsync.GmailPavelSend;
import com.utilities.Utilities;

import lombok.Getter;
import lombok.Setter;

public class ErrorsHttp {

    @Setter @Getter
    private String str_result = "";
    private String type_result = "";

    public ErrorsHttp(){

    }

    /**
     * The error is resolved at construction, so str_result is ready as soon as this returns.
     */
    public ErrorsHttp(String method, String ruta, String type_result){

        this.revolverError(method, ruta, type_result);
    }

    private void revolverError(String method, String ruta, String type_result) {

        // Every method name, known or not, is handled by checkWsObtenirDades.
        switch(method){
            case "wsObtenirDades":
                checkWsObtenirDades(ruta, type_result);
                break;
            default:
                checkWsObtenirDades(ruta, type_result);
        }
    }

    private void checkWsObtenirDades(String ruta, String _type_result){

        // str_result is set for any status. Only "503" also logs, when a session exists, and sends
        // the alert mail.
        this.str_result = "Error not accessible - " + ruta;

        switch(_type_result){
            case "503":
                final SessionSingleton session = SessionSingleton.getInstance();
                if ( session.hasSession() ) Utilities.escriureLog("Servidor - " + ruta + " -> CAIGUT !!!" , session.getSession() );

                String[] data = new String[3];
                data[0] = "ALERTA EMPRESA";
                data[1] = "Servidor - " + ruta + " -> CAIGUT !!!";
                data[2] = "soporte@empresa.example,tecnico@empresa.example";
                // A failure to start the mail send is swallowed so the error path itself never
                // throws.
                try {
                    new GmailPavelSend().execute(data);
                } catch (Exception ex) {
                }
                break;
        }
    }
}
