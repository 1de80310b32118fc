/*
 * Sets the shared ImpressioDPPObject for a drug-test report. The plate flag is on and the footer
 * flag comes from the institution. The barcode may print for any non-judicial report with a
 * non-zero pagcodibarres. The payment barcode further needs pagcodibarres of exactly 1, modalitat
 * not "3" and a zero-valued butimphasta.
 */
package com.android.SOM_PDA.Printers.Refactor;

import com.Denuncia;
import com.beans.Institucio;

class HelperPrinterObjectDrogues {
    public HelperPrinterObjectDrogues(Denuncia denuncia, Institucio institBean) {
        ImpressioDPPObject impObject = SingletonImpressioDPPObject.getInstance().getImpressioDPPObject();

        // A null pagcodibarres throws when it is unboxed for the != comparison.
        impObject.setIsCanPrintBarcode( denuncia.getIsJudicial() != 1  &&  impObject.getPagcodibarres() != 0 );
        impObject.setIsMatrucula(true);     // AQUI SEMPRE AGAFO LA MATRICULA
        impObject.setBarresPagament(getIsBarresPagament(denuncia));
        impObject.setTextPeu(isTextPeu(institBean));

    }

    // ---------------------------------------------
    private boolean isTextPeu(Institucio institBean) {
        return (institBean.getTxtPeu() != null && !institBean.getTxtPeu().equals(""));
    }


    // --------------------------------------------------------------------------------------------------------------
    private boolean getIsBarresPagament(Denuncia denuncia) {

        ImpressioDPPObject impObject = SingletonImpressioDPPObject.getInstance().getImpressioDPPObject();

        boolean isPagamentTelemat = false;

        // Example: pagcodibarres 1, modalitat "1", not judicial, butimphasta "0" gives true. The
        // same values with a judicial report give false.
        if (impObject.getPagcodibarres() == 1  &&  !impObject.getModalitat().equals("3")  &&  denuncia.getIsJudicial() != 1) {
            if (isImportZero(denuncia))
                isPagamentTelemat = true;
        }

        return isPagamentTelemat;
    }

    // ------------------------------------------------
    private boolean isImportZero(Denuncia denuncia) {
        Boolean isPasta = false;

        // Empty, "0", or any text containing "0:" counts as zero. A null butimphasta throws.
        if (denuncia.getButimphasta().length() == 0 || denuncia.getButimphasta().contains("0:") || denuncia.getButimphasta().equals("0") || denuncia.getButimphasta().equals("") )
            isPasta = true;

        return isPasta;
    }

}
