/*
 * Creates one shared holder for the current ImpressioDPPObject on first use. getImpressioDPPObject
 * returns null until resetImpressioDPPObject has been called. Each reset replaces the object,
 * dropping every flag set before it.
 */
package com.android.SOM_PDA.Printers.Refactor;

public class SingletonImpressioDPPObject {

    // -------------------------------
    private static SingletonImpressioDPPObject instance;
    private ImpressioDPPObject impressioDPPObject;


    private SingletonImpressioDPPObject() { }

    public static SingletonImpressioDPPObject getInstance() {
        if (SingletonImpressioDPPObject.instance == null)
            SingletonImpressioDPPObject.instance = new SingletonImpressioDPPObject();

        return SingletonImpressioDPPObject.instance;
    }

    public void resetImpressioDPPObject() {
        this.impressioDPPObject = new ImpressioDPPObject();
    }

    public ImpressioDPPObject getImpressioDPPObject() {
        return this.impressioDPPObject;
    }
}
