/*
 * Holds shared sentinel codes; NO_TROBAT's -1 marks a failed lookup, as in
 * MatriculaUtils.getPaisIndex.
 */
package com.android.SOM_PDA.utilities;

public enum GlobalEnum {
    NO_TROBAT(-1);


    public final int value;

    private GlobalEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

}
