/*
 * Fixed coordinates that DefaultLocationFactory returns for code 28223, which Map uses as its
 * default camera centre.
 */
package com.android.SOM_PDA.GoogleMaps;

/**
 * Location parameters for Pozuelo coordinates
 */
public class DefaultLocationPozuelo implements DefaultLocation {
    @Override
    public Double getDefaultLatitude() {
        return 40.419514;
    }

    @Override
    public Double getDefaultLongitude() {
        return -3.837098;
    }
}
