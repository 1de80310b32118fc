/*
 * Fixed coordinates that DefaultLocationFactory returns for code 88850, used by Map as its default
 * camera centre.
 */
package com.android.SOM_PDA.GoogleMaps;

/**
 * Location parameters for Gava coordinates
 */
public class DefaultLocationGava implements DefaultLocation {

    @Override
    public Double getDefaultLatitude() {
        return 41.304693072945410;
    }

    @Override
    public Double getDefaultLongitude() {
        return 1.998232640326023;
    }
}
