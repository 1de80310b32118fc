package com.android.SOM_PDA.GPS;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.SOM_PDA.log.LogLevel;
import com.android.SOM_PDA.log.LogService;
import com.android.SOM_PDA.log.LogType;

/**
 * Servei de localització: manté SingletonGpsLocation amb l'última posició.
 * From API 26 it is started with startForegroundService (IniciBBDD, AvisosTab, DadesAvisActivity,
 * ZBSearch), so it goes to the foreground with a notification. LlocTabActivity and Image_Galery
 * start it with startService; it then runs the same way.
 */
public class LocationService extends Service {

    private static final String TAG = "LocationService";
    /**
     * GPSTracker uses the ids 1 and 2.
     */
    private static final int NOTIFICATION_ID = 1003;
    private static final String NOTIFICATION_CHANNEL_ID = "com.android.SOM_PDA.GPS.LocationService";
    private static final String CHANNEL_NAME = "Localització";

    private LocationHandler locationHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // A service started with startForegroundService must call startForeground within a few
        // seconds, so it is done before anything that could fail.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        }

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
        // Each startForegroundService call expects a startForeground; repeating it on a running
        // service only refreshes the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        }
        // Retried on every start, so a permission granted or a GPS switched on after the first
        // start is picked up.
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding returns no interface.
        return null;
    }

    private void startMyOwnForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance: the notification stays silent. The channel must exist before the
            // builder below uses its id.
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(chan);
            }
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle("Localització activa")
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(NOTIFICATION_ID, notification);
    }
}
