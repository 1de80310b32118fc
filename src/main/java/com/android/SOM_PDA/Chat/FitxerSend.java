package com.android.SOM_PDA.Chat;

/**
 * Fields as in Fitxer plus Id, without the file content. The answer of both wsSendFile (chat)
 * and wsAvisSendFile (notices), read by SendFitxersAvisService and SendFitxersChatService.
 */
public class FitxerSend {
    public String Id;
    public String NomFitxer;
    public String Errorfitxer;
}
