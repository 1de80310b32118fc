package com.android.SOM_PDA.GoogleMaps;

/**
 * Maps an enterprise code to the reference point used to centre a new map.
 */
public class DefaultLocationFactory {

    /**
     * Get the default Location (Lat, Lon) for a specific enterprise.
     * @param enterpriseCode is the code for each Enterprise is working.
     * @return The class implementation for each specific enterprise reference point.
     */
    public DefaultLocation getLocation(String enterpriseCode) {
        // A null or unrecognised code yields null, and codes match ignoring case, so callers must
        // handle a missing location.
        if(enterpriseCode == null) {
            return null;
        }
        if(enterpriseCode.equalsIgnoreCase("88850")) {
            return new DefaultLocationGava();

        } else if(enterpriseCode.equalsIgnoreCase("28223")) {
            return new DefaultLocationPozuelo();
        }

        return null;
    }
}
