package com.android.SOM_PDA.GoogleMaps;

/**
 * When construct a new Map, get the default location. The specific location depends on the Enterprise Code
 */
public interface DefaultLocation {
    /**
     * Both getters return the reference point's coordinates in decimal degrees.
     */
    public Double getDefaultLatitude();
    public Double getDefaultLongitude();
}
