package com.android.SOM_PDA.GPS;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

/**
 * Asks the LocationManager for updates from the GPS and network providers and hands the useful
 * fixes to an OnLocationUpdateListener. Used by LocationService and GPSservice.
 */
public class LocationHandler implements LocationListener {

    private static final String TAG = "LocationHandler";

    /**
     * Same rate as GPSTracker: at most one update a second, and only after 2 m of movement.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000; // 1 second
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 2; // 2 meters

    /**
     * A fix this much newer than the current one is taken even when it is less accurate.
     */
    private static final long TEMPS_FIX_ANTIC = 30 * 1000;

    private final Context context;
    private final OnLocationUpdateListener listener;
    private LocationManager locationManager;
    private Location currentLocation;
    private boolean isStarted = false;

    public LocationHandler(Context context, OnLocationUpdateListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
    }

    public boolean isStarted() {
        return isStarted;
    }

    /**
     * Starts the updates of every enabled provider. The last known fix is delivered first, so the
     * listener gets a location at once when the device already has one. Reports onError and
     * returns false when there is no permission or no provider.
     */
    public boolean startLocationUpdates() {
        if (isStarted) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            notifyError("LocationHandler: sense permís de localització");
            return false;
        }
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                notifyError("LocationHandler: LocationManager no disponible");
                return false;
            }

            // Before Android 12 the GPS provider needs the fine permission.
            boolean canUseGps = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean isGPSEnabled = canUseGps && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!isGPSEnabled && !isNetworkEnabled) {
                notifyError("LocationHandler: GPS i xarxa desactivats");
                return false;
            }

            if (isGPSEnabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
                onNewLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
            }
            if (isNetworkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
                onNewLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
            }
            isStarted = true;
            Log.d(TAG, "Location updates started (GPS " + isGPSEnabled + ", network " + isNetworkEnabled + ")");
        } catch (SecurityException | IllegalArgumentException e) {
            notifyError("LocationHandler: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Stops the updates. The last fix stays in the listener's hands.
     */
    public void stopLocationUpdates() {
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(this);
            } catch (Exception e) {
                Log.e(TAG, "removeUpdates " + e.getMessage());
            }
        }
        isStarted = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        onNewLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Only an error when no provider is left to give a location.
        if (locationManager != null
                && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            notifyError("LocationHandler: GPS i xarxa desactivats");
        }
    }

    /**
     * Passes the fix on when it is better than the current one: the first fix, a fix as accurate
     * or more, or a fix much newer. So a rough network fix does not overwrite a recent GPS one.
     */
    private void onNewLocation(Location location) {
        if (location == null) {
            return;
        }
        if (isBetterLocation(location, currentLocation)) {
            currentLocation = location;
            if (listener != null) {
                listener.onLocationChange(location);
            }
        }
    }

    private static boolean isBetterLocation(Location location, Location current) {
        if (current == null) {
            return true;
        }
        long timeDelta = location.getTime() - current.getTime();
        if (timeDelta > TEMPS_FIX_ANTIC) {
            return true;
        }
        if (timeDelta < -TEMPS_FIX_ANTIC) {
            return false;
        }
        if (!location.hasAccuracy()) {
            return !current.hasAccuracy() && timeDelta > 0;
        }
        if (!current.hasAccuracy()) {
            return true;
        }
        if (location.getAccuracy() <= current.getAccuracy()) {
            return true;
        }
        // Less accurate but newer, from the same provider: the device has moved.
        return timeDelta > 0 && location.getProvider() != null && location.getProvider().equals(current.getProvider());
    }

    private void notifyError(String message) {
        Log.e(TAG, message);
        if (listener != null) {
            listener.onError(message);
        }
    }
}
