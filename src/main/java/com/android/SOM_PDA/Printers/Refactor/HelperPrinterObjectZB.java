/*
 * Sets the shared ImpressioDPPObject for a ZB report. The plate flag is on and the footer flag
 * comes from the institution. The payment barcode needs pagcodibarres 1, modalitat not "3", a
 * non-judicial report and a zero-valued butimphasta. The printable-barcode flag adds a
 * cancellation test to that payment rule.
 */
package com.android.SOM_PDA.Printers.Refactor;

import com.Denuncia;
import com.beans.Institucio;

public class HelperPrinterObjectZB {
    public HelperPrinterObjectZB(Denuncia denuncia, Institucio institBean) {
        ImpressioDPPObject impObject = SingletonImpressioDPPObject.getInstance().getImpressioDPPObject();

        impObject.setIsCanPrintBarcode(this.canPrintBarrCodi(impObject, denuncia));
        impObject.setIsMatrucula(true);
        impObject.setBarresPagament(getIsBarresPagament(denuncia));
        impObject.setTextPeu( isTextPeu( institBean ));
    }

    // ---------------------------------------------
    private boolean isTextPeu(Institucio institBean) {
        return (institBean.getTxtPeu() != null && !institBean.getTxtPeu().equals(""));
    }


    // --------------------------------------------------------------------------------------------------------------
    private boolean getIsBarresPagament(Denuncia denuncia) {
        boolean isPagamentTelemat = false;
        ImpressioDPPObject impObject = SingletonImpressioDPPObject.getInstance().getImpressioDPPObject();

        // The nested ifs amount to one combined AND. A null pagcodibarres or modalitat throws.
        if (impObject.getPagcodibarres() == 1  &&  !impObject.getModalitat().equals("3"))
            if (denuncia.getIsJudicial() != 1)
                if (this.isButImpHastaZero(denuncia))
                    isPagamentTelemat = true;


        return isPagamentTelemat;
    }

    // ------------------------------------------------
    private boolean isButImpHastaZero(Denuncia denuncia) {

        Boolean isPasta = false;

        // Empty, "0", or any text containing "0:" counts as zero.
        if (denuncia.getButimphasta().length() == 0 || denuncia.getButimphasta().contains("0:") || denuncia.getButimphasta().equals("0") || denuncia.getButimphasta().equals("") )
            isPasta = true;

        return isPasta;
    }

    // ------------------------------------------------
    private Boolean canPrintBarrCodi(ImpressioDPPObject impObject, Denuncia denuncia) {

        // The result is true when anulcodibarres is "1" and the cancellation checks pass, or the payment barcode applies.
        Boolean anulRes = impObject.getAnulcodibarres().equals("1");
        // Computed first and combined with OR at the end, so the payment rule alone is enough to
        // allow the barcode.
        Boolean isBarresPagament = this.getIsBarresPagament(denuncia);

        // Because of how the brackets group, entitatAnulacio "5" passes without the time and code
        // checks, but anulcodibarres must still be "1". Example: anulcodibarres "1", an empty
        // tiempoFinalAnulacion and codianulacio "1" gives true. Changing codianulacio to "2" gives
        // false unless the entity is "5". A null time, code or entity throws.
        if (anulRes && ((denuncia.getTiempoFinalAnulacion().length()==0 && !impObject.getCodianulacio().equals("2")) || impObject.getEntitatAnulacio().equals("5")))
            anulRes = true;
        else
            anulRes = false;

        return anulRes || isBarresPagament;
    }
}
