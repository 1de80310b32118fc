/*
 * Sets the shared ImpressioDPPObject for a standard report. The plate flag is on and the footer
 * flag comes from the institution. The payment barcode applies only when pagcodibarres is 1,
 * modalitat is not "3" and butimphasta counts as zero. The printable-barcode flag is true if that
 * payment rule holds, or if the cancellation code is "2" and anulcodibarres is "1".
 */
package com.android.SOM_PDA.Printers.Refactor;

import com.Denuncia;
import com.beans.Institucio;

class HelperPrinterObjectDenuncia {
    public HelperPrinterObjectDenuncia(Denuncia denuncia, Institucio institBean) {
        ImpressioDPPObject impObject = SingletonImpressioDPPObject.getInstance().getImpressioDPPObject();

        impObject.setIsCanPrintBarcode(this.canPrintBarrCode(impObject, denuncia)); // AQUI NO TAN SOLO DEPENDE DEL CODIGO DE B. HAY MAS
        impObject.setIsMatrucula(true);     // AQUI SEMPRE AGAFO LA MATRICULA
        impObject.setBarresPagament(getIsBarresPagament(denuncia));
        impObject.setTextPeu( isTextPeu( institBean ));
    }

    // ---------------------------------------------
    private boolean isTextPeu(Institucio institBean) {
        return (institBean.getTxtPeu() != null && !institBean.getTxtPeu().equals(""));
    }


    // --------------------------------------------------------------------------------------------------------------
    private boolean getIsBarresPagament(Denuncia denuncia) {

        ImpressioDPPObject impObject = SingletonImpressioDPPObject.getInstance().getImpressioDPPObject();

        boolean isPagamentTelemat = false;

        // A null pagcodibarres or modalitat throws here. The judicial flag plays no part in this
        // report type.
        if (impObject.getPagcodibarres() == 1  &&  !impObject.getModalitat().equals("3")) {
            if (isImportZero(denuncia))
                isPagamentTelemat = true;
        }

        return isPagamentTelemat;
    }

    // ------------------------------------------------
    private boolean isImportZero(Denuncia denuncia) {

        Boolean isPasta = false;

        // butimphasta counts as zero when it is empty, equals "0", or contains "0:" (for example
        // "0:00").
        if (denuncia.getButimphasta().length() == 0 || denuncia.getButimphasta().contains("0:") || denuncia.getButimphasta().equals("0") || denuncia.getButimphasta().equals("") )
            isPasta = true;

        return isPasta;
    }

    // ------------------------------------------------
    private Boolean canPrintBarrCode(ImpressioDPPObject impObject, Denuncia denuncia) {

        Boolean canPrintBarrCode = false;

        // A null codianulacio throws. anulcodibarres reads as "0" when unset, so it never throws.
        if (impObject.getCodianulacio().equals("2")) {
            if (impObject.getAnulcodibarres().equals("1"))
                canPrintBarrCode = true;
        }


        // Calls the payment rule again. That rule has no side effects, so it gives the same answer
        // the constructor stores in the next step.
        if (getIsBarresPagament(denuncia))
            canPrintBarrCode = true;

        return canPrintBarrCode;
    }
}
