package com.android.SOM_PDA.OCRLV;

/**
 * Singleton created on the first getInstance call. It holds the last orientation reported by
 * LVServiceOrientation.
 */
public class OrientationHelper {

//-------------------------------------- OrientationHelper --------------------------------------------------------//
//
// OrientationHelper conté el singleton que conté el valor
// de la orientació que eni envia el serveix detector de rotació
//+-----------------------------------------------------------------------------------------------------------------//

    private static OrientationHelper instance = null;

    String sensor_orientation;

    public static OrientationHelper getInstance() {
        if (instance == null) {
            instance = new OrientationHelper();
        }
        return instance;
    }

    public String getDinamicOrientation(){
        // Before any report this defaults to "PORTRAIT" and stores it.
        if (sensor_orientation == null){
            sensor_orientation = "PORTRAIT";
        }
        return sensor_orientation;
    }

    public void setDinamicOrientation(String orientation){
        // No check is made on the value. The service writes "PORTRAIT", "LANDSCAPE" or
        // "REVERSE_LANDSCAPE".
        sensor_orientation = orientation;
    }
}
