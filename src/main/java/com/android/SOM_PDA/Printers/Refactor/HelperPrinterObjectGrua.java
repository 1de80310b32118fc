/*
 * Sets the shared ImpressioDPPObject for a tow-truck document: both barcode flags off and the
 * plate flag on.
 */
package com.android.SOM_PDA.Printers.Refactor;

import com.Denuncia;

class HelperPrinterObjectGrua {
    public HelperPrinterObjectGrua(Denuncia denuncia) {
        ImpressioDPPObject impObject = SingletonImpressioDPPObject.getInstance().getImpressioDPPObject();
        impObject.setIsCanPrintBarcode(false);
        impObject.setBarresPagament(false);
        impObject.setIsMatrucula(true);
    }
}
