/*
 * Enum of printer manufacturers whose toString returns a lowercase key, not the constant's name.
 */
package com.android.SOM_PDA.Printers.Enums;

// -----------------------------------
public enum PrinterManufacturers {

    Xiamen_Rongta("rongta");

    private final String text;


    PrinterManufacturers(String strText) {
        text = strText;
    }


    @Override
    public String toString() {
        return text;
    }
}
