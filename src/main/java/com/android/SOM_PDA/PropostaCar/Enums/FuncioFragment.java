/*
 * Lists the two ways a proposta's body can be shown: map or gallery.
 */
package com.android.SOM_PDA.PropostaCar.Enums;

public enum FuncioFragment {
    MAP(),
    GALLERY()
}
