/*
 * Sets the shared ImpressioDPPObject for a community-conduct report. The plate flag is turned off
 * and the convivencia flag on. The barcode and payment-barcode flags both come from pagcodibarres,
 * and the footer flag comes from the institution.
 */
package com.android.SOM_PDA.Printers.Refactor;

import com.Denuncia;
import com.beans.Institucio;

class HelperPrinterObjectConvivencia {
    public HelperPrinterObjectConvivencia(Denuncia denuncia, Institucio institBean) {
        ImpressioDPPObject impObject = SingletonImpressioDPPObject.getInstance().getImpressioDPPObject();

        // Any non-zero value enables the barcode. For example, pagcodibarres 2 enables it here,
        // while getIsBarresPagament needs exactly 1 and so stays false.
        impObject.setIsCanPrintBarcode( impObject.getPagcodibarres() != 0);
        impObject.setIsMatrucula(false);
        impObject.setIsConvivencia(true);
        impObject.setBarresPagament(getIsBarresPagament());
        impObject.setTextPeu(isTextPeu(institBean));
    }

    // ---------------------------------------------
    private boolean isTextPeu(Institucio institBean) {
        return (institBean.getTxtPeu() != null && !institBean.getTxtPeu().equals(""));
    }

    // --------------------------------------------------------------------------------------------------------------
    private boolean getIsBarresPagament() {
        boolean isPagamentTelemat = false;
        ImpressioDPPObject impObject = SingletonImpressioDPPObject.getInstance().getImpressioDPPObject();

        if (impObject.getPagcodibarres() == 1  &&  !impObject.getModalitat().equals("3"))
            isPagamentTelemat = true;

        return isPagamentTelemat;
    }
}
