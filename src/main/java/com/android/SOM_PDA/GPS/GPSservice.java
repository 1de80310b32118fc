package com.android.SOM_PDA.GPS;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.util.Log;

import com.android.SOM_PDA.log.LogLevel;
import com.android.SOM_PDA.log.LogService;
import com.android.SOM_PDA.log.LogType;

/**
 * Servei de localització per a Android anterior a 8.0 (IniciBBDD l'inicia amb startService quan
 * l'API és menor que 26; a partir de 26 s'usa LocationService). Manté SingletonGpsLocation amb
 * l'última posició, sense notificació.
 */
public class GPSservice extends Service {

    private static final String TAG = "GPSservice";

    private LocationHandler locationHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        locationHandler = new LocationHandler(this, new OnLocationUpdateListener() {
            @Override
            public void onLocationChange(Location location) {
                SingletonGpsLocation.getInstance().setLocation(location);
            }

            @Override
            public void onError(String message) {
                LogService.escriureLog(LogLevel.WARNING, TAG + " " + message, LogType.LOG);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Retried on every start, so a GPS switched on later is picked up.
        if (!locationHandler.isStarted()) {
            locationHandler.startLocationUpdates();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (locationHandler != null) {
            locationHandler.stopLocationUpdates();
        }
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding returns no interface.
        return null;
    }
}
