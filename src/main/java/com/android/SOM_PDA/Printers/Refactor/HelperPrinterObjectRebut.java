/*
 * Sets the shared ImpressioDPPObject for a receipt by turning both barcode flags off and leaving
 * every other flag as it is.
 */
package com.android.SOM_PDA.Printers.Refactor;

import com.Denuncia;

class HelperPrinterObjectRebut {
    public HelperPrinterObjectRebut(Denuncia denuncia) {
        ImpressioDPPObject impObject = SingletonImpressioDPPObject.getInstance().getImpressioDPPObject();
        impObject.setIsCanPrintBarcode(false);
        impObject.setBarresPagament(false);
    }
}
