package com.android.SOM_PDA.PropostaCar.Enums;

/**
 * Date order for propostes; FECHA_DESC puts the newest first.
 */
public enum TipoOrden {
    FECHA_DESC(), //Descendente (de mas reciente a menos)
    FECHA_ASC(); //Ascendente (de menos reciente a mas)
}
