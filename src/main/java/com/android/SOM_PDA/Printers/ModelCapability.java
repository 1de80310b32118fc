package com.android.SOM_PDA.Printers;

import com.starmicronics.starioextension.StarIoExt;

/**
 * Command set (emulation) of the Star printer models, by model index.
 */
public class ModelCapability {

    // Portable models, driven with the "mini" port settings
    private static final int SM_S210I = 7;
    private static final int SM_S220I = 8;
    private static final int SM_S230I = 9;
    private static final int SM_T300I = 10;
    private static final int SM_T400I = 11;

    public static StarIoExt.Emulation getEmulation(int model) {
        switch (model) {
            case SM_S210I:
            case SM_S220I:
            case SM_S230I:
            case SM_T300I:
            case SM_T400I:
                return StarIoExt.Emulation.EscPosMobile;
            default:
                throw new IllegalArgumentException("Model de impressora Star desconegut: " + model);
        }
    }
}
