/*
 * Holds one file reference: an integer origin code and a file name.
 */
package com.android.SOM_PDA.notificacionsPush;

class MessageFile {
    public int fileOrigen;
    // Nom fitxer
    public String fileName;
}
