/*
 * Holds a date and a photo link, both empty strings by default.
 */
package com.android.SOM_PDA.DeltaCar;

class DCFotos {
    private String date = "";
    private String fotolink = "";
}
