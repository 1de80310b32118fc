/*
 * Gson target for a chat file; guardaFileForChat Base64-decodes Contingut.
 */
package com.android.SOM_PDA.Chat;

public class Fitxer {
    String NomFitxer;
    String Contingut;
    String Errorfitxer;
}
