/*
 * Fills the shared ImpressioDPPObject with print flags for an alcohol-test report. It turns the
 * plate number on and decides whether a payment barcode applies. It also sets the footer flag from
 * the institution. The singleton's object must already exist, made by resetImpressioDPPObject, or
 * the first call throws.
 */
package com.android.SOM_PDA.Printers.Refactor;

import com.Denuncia;
import com.beans.Institucio;

class HelperPrinterObjectAlcolemia {

    // --------------------------------------------------------------------------------------------------------------
    public HelperPrinterObjectAlcolemia(Denuncia denuncia, Institucio institBean) {
        ImpressioDPPObject impObject = SingletonImpressioDPPObject.getInstance().getImpressioDPPObject();

        // This has to come before setBarresPagament, because getIsBarresPagament may switch the
        // barcode flag to true as a side effect. If the two lines swapped, the false here would
        // undo that.
        impObject.setIsCanPrintBarcode(false);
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
        boolean ret = false;
        ImpressioDPPObject impObject = SingletonImpressioDPPObject.getInstance().getImpressioDPPObject();

        // Needs pagcodibarres to be exactly 1 and modalitat not "3", and the report must not be
        // judicial. The amount must also be non-zero and the diligence number empty. For example,
        // impdenunc "60" with no diligence number gives true, while "0:00" gives false. A null
        // pagcodibarres throws when it is unboxed.
        if (impObject.getPagcodibarres() == 1  &&  !impObject.getModalitat().equals("3") &&  denuncia.getIsJudicial() != 1) {
            if (!isImportZero(denuncia) &&  isDiliZero(denuncia) ) {
                impObject.setIsCanPrintBarcode(true);
                ret = true;
            }
        }

        return ret;
    }

    // ------------------------------------------------
    private boolean isDiliZero(Denuncia denuncia) {
        return (denuncia.getNumeroDiligenciaAlcoholemia() == null || denuncia.getNumeroDiligenciaAlcoholemia().equals(""));
    }

    // ------------------------------------------------
    private boolean isImportZero(Denuncia denuncia) {
        Boolean isPasta = false;

        // An amount counts as zero when it is empty, equals "0", or contains "0:" anywhere.
        // impdenunc must not be null.
        if (denuncia.getImpdenunc().length() == 0 || denuncia.getImpdenunc().contains("0:") || denuncia.getImpdenunc().equals("0") || denuncia.getImpdenunc().equals(""))
            isPasta = true;

        return isPasta;
    }

}
