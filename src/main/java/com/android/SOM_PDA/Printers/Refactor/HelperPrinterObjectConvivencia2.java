/*
 * Sets the shared ImpressioDPPObject for the second community-conduct variant. Both barcode flags
 * are turned off and the convivencia flag on, and the footer flag is set. The plate flag is left
 * at whatever value it already holds.
 */
package com.android.SOM_PDA.Printers.Refactor;

import com.Denuncia;
import com.beans.Institucio;

class HelperPrinterObjectConvivencia2 {
    public HelperPrinterObjectConvivencia2(Denuncia denuncia, Institucio institBean) {
        ImpressioDPPObject impObject = SingletonImpressioDPPObject.getInstance().getImpressioDPPObject();

        impObject.setIsCanPrintBarcode(false);
        impObject.setIsConvivencia(true);
        impObject.setBarresPagament(false);
        impObject.setTextPeu( isTextPeu( institBean ));
    }

    // ---------------------------------------------
    private boolean isTextPeu(Institucio institBean) {
        // True only for a non-null, non-empty footer text.
        return (institBean.getTxtPeu() != null && !institBean.getTxtPeu().equals(""));
    }
}
