package com.android.SOM_PDA.GPS;

import android.location.Location;

/**
 * Callback of the location updates delivered by LocationHandler.
 */
public interface OnLocationUpdateListener {

    /**
     * A new fix from any enabled provider.
     */
    void onLocationChange(Location location);

    /**
     * No location can be had: permission missing, no provider enabled or the request failed.
     */
    void onError(String message);
}
