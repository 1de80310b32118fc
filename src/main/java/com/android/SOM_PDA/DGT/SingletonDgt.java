/*
 * Keeps two DGT values for the whole process in one eagerly built instance. Both start null until
 * set, and resetDgt replaces only the first with a new empty DGT, leaving dgtPersona unchanged.
 */
package com.android.SOM_PDA.DGT;

public class SingletonDgt {

    private DGT dgt;
    private DGT dgtPersona;

    public DGT getDgt() {
        return dgt;
    }

    public void resetDgt() {
        this.dgt = new DGT();
    }

    public void setDgt(DGT dgt) {
        this.dgt = dgt;
    }

    private static final SingletonDgt ourInstance = new SingletonDgt();

    public static SingletonDgt getInstance() {
        return ourInstance;
    }

    private SingletonDgt() {
    }

    public void setDgtPersona(DGT dgt) {
        this.dgtPersona = dgt;
    }

    public DGT getDgtPersona() {
        return this.dgtPersona;
    }


}
