package com.android.SOM_PDA.Chat;

/**
 * Fields as in Fitxer plus Id, without the file content.
 */
public class FitxerSend {
    String Id;
    String NomFitxer;
    String Errorfitxer;
}
