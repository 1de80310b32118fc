package com.android.SOM_PDA.AVISOS;

/**
 * Content of a folder node of the notice subjects tree (an AVISOS row with ISFOLDER "1").
 * TreeNodesForUI matches subfolders by dirName.
 */
public class Dir {
    public String dirName;

    public Dir(String dirName) {
        this.dirName = dirName;
    }
}
