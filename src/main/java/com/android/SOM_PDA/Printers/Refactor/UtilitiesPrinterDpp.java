/*
 * Static helpers for DPP printing: they map a bulletin type code to a printer object type and trim
 * a barcode according to a cut template.
 */
package com.android.SOM_PDA.Printers.Refactor;

public class UtilitiesPrinterDpp {

    // Maps a bulletin type to its printer object type
    public static int getTipoImpressioByTipoButlleti(String tipo){
        switch (tipo){
            case "D":return 1;
            case "S":return 2;
            case "V":return 3;
            case "A":return 4;
            case "DR":return 5;
            case "Z":return 6;
            case "R":return 7;
            case "S2":return 8;
            case "G":return 9;
        }
        // An unknown code gives 0, which StartImpressioDPP's type switch does not handle.
        return 0;
    }

    /**
     * With startLetra 2 and stopLetra -1, "ABCDEF" becomes "CDEF"; with stopLetra 4 it becomes
     * "CD". A barcode too short for the template is returned whole.
     */
    public static String tallBarrCodi(String barCode, ImpressioDPPObject.TallTemplate lastTemplate){
        if (lastTemplate != null && lastTemplate.isTallBarcodiTemplate){
            if (barCode.length() > lastTemplate.startLetra && lastTemplate.stopLetra == -1) {
                return barCode.substring(lastTemplate.startLetra);

            }else {
                if (lastTemplate.stopLetra != -1 && barCode.length() > lastTemplate.stopLetra) {
                    return barCode.substring(lastTemplate.startLetra,lastTemplate.stopLetra);
                }
            }

        }
        return barCode;
    }
}
