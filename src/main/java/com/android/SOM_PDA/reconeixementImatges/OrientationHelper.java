/*
 * Lazily created shared holder for the latest orientation label written by LVServiceOrientation;
 * reads return "PORTRAIT" until a label is set.
 */
package com.android.SOM_PDA.reconeixementImatges;

public class OrientationHelper {

    private static OrientationHelper instance;


    String sensor_orientation;

    public static OrientationHelper getInstance() {
        if (instance == null) {
            instance = new OrientationHelper();
        }
        return instance;
    }


    public String getDinamicOrientation() {
        // The first read stores the default, so later reads return that same value until a setter
        // call replaces it.
        if (sensor_orientation==null){
            sensor_orientation = "PORTRAIT";
            return sensor_orientation;
        }
        return sensor_orientation;
    }

    public void setDinamicOrientation(String dinamicOrientation) {
        this.sensor_orientation = dinamicOrientation;
    }
}
