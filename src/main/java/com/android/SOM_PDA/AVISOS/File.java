package com.android.SOM_PDA.AVISOS;

/**
 * Content of a leaf node of the notice subjects tree: a subject that can be picked. id is the
 * AVISOS row Id, sent as TipusAvis with the notice.
 */
public class File {
    public String fileName;
    public int id;

    public File(String fileName, int id) {
        this.fileName = fileName;
        this.id = id;
    }
}
