/*
 * Holds one eagerly created DenunciaSomOcr for the package. reset swaps in a new instance, so
 * getDenunciaSomOcr never returns null.
 */
package com.android.SOM_PDA;

import com.android.SOM_PDA.beans.DenunciaSomOcr;

class SingletonOcrDenuncia {
    private static final SingletonOcrDenuncia ourInstance = new SingletonOcrDenuncia();

    private DenunciaSomOcr denuciaSomOcr;

    static SingletonOcrDenuncia getInstance() {
        return ourInstance;
    }

    private SingletonOcrDenuncia() {
        if(denuciaSomOcr==null){
            denuciaSomOcr= new DenunciaSomOcr();
        }
    }

    public DenunciaSomOcr getDenunciaSomOcr() {
        return denuciaSomOcr;
    }

    public void reset(){
        denuciaSomOcr=null;
        denuciaSomOcr= new DenunciaSomOcr();
    }
}
