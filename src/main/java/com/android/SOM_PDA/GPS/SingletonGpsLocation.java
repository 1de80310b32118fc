package com.android.SOM_PDA.GPS;

import android.location.Location;

/**
 * Last location fix known by the app. The location services (LocationService, GPSservice,
 * GPSTracker) and the alarm write it; the web-service calls, the notices and the tickets read it.
 * It is null until the first fix arrives.
 */
public class SingletonGpsLocation {

    private static SingletonGpsLocation instance;

    /**
     * Written on the main thread by the location listeners and read from worker threads (timers,
     * web-service threads), so it is volatile.
     */
    private volatile Location location = null;

    private SingletonGpsLocation() {
    }

    public static synchronized SingletonGpsLocation getInstance() {
        if (instance == null) {
            instance = new SingletonGpsLocation();
        }
        return instance;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * A null fix is ignored, so the last good location is kept.
     */
    public void setLocation(Location location) {
        if (location != null) {
            this.location = location;
        }
    }
}
