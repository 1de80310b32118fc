package com.android.SOM_PDA.OCRLV;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

/**
 * Started service that turns rotation-vector readings into PORTRAIT, LANDSCAPE or
 * REVERSE_LANDSCAPE. It stores the result in OrientationHelper and broadcasts each change.
 */
public class LVServiceOrientation extends Service {

//---------------------------------------- LVServiceOrientation ---------------------------------------------------//
//
// Classe que s'encarrega de detectar les rotacions de pantalla del aparell
//
//+----------------------------------------------------------------------------+

    public static final String TAG = LVServiceOrientation.class.getName();
    public static final int SCREEN_OFF_RECEIVER_DELAY = 200;
    /**
     * -57 approximates -180/π, so angles become degrees with the sign flipped. π/2 rad gives about
     * -89.5.
     */
    private static final int FROM_RADS_TO_DEGS = -57;
    private SensorEventListener mSensorListener;
    private String oldtilt;
    Sensor rotation;
    private SensorManager sensorManager;
    private Sensor sensor;


    public BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive(" + intent + ")");

            // After a 200 ms delay, the listener is removed and then registered again.
            Runnable runnable = new Runnable() {
                public void run() {
                    Log.i(TAG, "Runnable executing.");
                    unregisterListener();
                    registerListener();
                }
            };

            new Handler().postDelayed(runnable, SCREEN_OFF_RECEIVER_DELAY);
        }
    };

    /***
     *
     * registerListener()
     *
     * Funcio que registra el evento de canvi de posició, crida el listener
     *
     ***/
    private void registerListener() {

        sensorManager.registerListener(mSensorListener,rotation, SensorManager.SENSOR_DELAY_FASTEST);
    }

    /***
     *
     * listen()
     *
     * Evento on "escolta" les canvis, per la rotación i envia a l'update
     * @param event : gir del sensor
     *
     ***/
    public void listen(SensorEvent event){

        // Process orientation sensor events
        if (event.values.length > 4) {
            float[] truncatedRotationVector = new float[4];
            System.arraycopy(event.values, 0, truncatedRotationVector, 0, 4);
            update(truncatedRotationVector);
        } else {
            update(event.values);
        }

    }


    /***
     *
     * update()
     *
     * Compara valors, desa l'orientació (PORTRAIT, LANDSCAPE, REVERSE_LANDSCAPE) i envia a sendResultMessage()
     * @param: valors del sensor de orientació
     *
     ***/
    private void update(float[] vectors) {
        float[] rotationMatrix = new float[9];
        SensorManager.getRotationMatrixFromVector(rotationMatrix, vectors);
        // Device X maps to world X and device Y to world Z, so pitch and roll are measured with
        // the device held upright.
        int worldAxisForDeviceAxisX = SensorManager.AXIS_X;
        int worldAxisForDeviceAxisY = SensorManager.AXIS_Z;
        float[] adjustedRotationMatrix = new float[9];
        SensorManager.remapCoordinateSystem(rotationMatrix, worldAxisForDeviceAxisX,
                worldAxisForDeviceAxisY, adjustedRotationMatrix);
        float[] orientation = new float[3];
        SensorManager.getOrientation(adjustedRotationMatrix, orientation);
        float pitch = orientation[1] * FROM_RADS_TO_DEGS;
        float roll = orientation[2] * FROM_RADS_TO_DEGS;

        // Readings count only while pitch is within ±40°. Roll between 45° and 60° (and between
        // -60° and -45°) matches no band, so the last orientation is kept. All bounds are
        // exclusive.
        if ((-40 < pitch) && (pitch < 40)){
            if ((60 < roll) && (roll < 120))
            {
                // Landscape orientation from reverse to normal
                if(!"left".equals(oldtilt)){
                    oldtilt = "left";
                    Log.v("SENSOR REVERSE",oldtilt);
                    OrientationHelper.getInstance().setDinamicOrientation("REVERSE_LANDSCAPE");
                    // Both landscape bands broadcast "LANDSCAPE". Only OrientationHelper tells
                    // reverse landscape apart.
                    sendResultMessage("LANDSCAPE");

                }
            }
            else if ((-120 < roll) && (roll < -60))
            {
                // Landscape orientation from side to side
                if(!"right".equals(oldtilt)){
                    oldtilt = "right";
                    Log.v("SENSOR_LANDSCAPE",oldtilt);
                    OrientationHelper.getInstance().setDinamicOrientation("LANDSCAPE");
                    sendResultMessage("LANDSCAPE");

                }
            }
            else if ((-45 < roll) && (roll < 45))
            {
                // Portrait orientation
                if(!"portrait".equals(oldtilt)){
                    oldtilt = "portrait";
                    Log.v("SENSOR_PORTRAIT",oldtilt);
                    OrientationHelper.getInstance().setDinamicOrientation("PORTRAIT");
                    sendResultMessage("PORTRAIT");
                }
            }
        }
    }


    /***
     *
     * sendResultMessage
     *
     * Envia el resultat de la rotació per broadcast
     * @param : string amb l'orientació correcte
     *
     ***/
    private void sendResultMessage(String value) {
        Log.d("sender", "Broadcasting result message: " + value);
        // Receivers must filter on the action "12345" and read the value from the extra
        // "SOM_ORIENTATION".
        Intent intent = new Intent("12345");
        intent.putExtra("SOM_ORIENTATION", value);
        sendBroadcast(intent);
    }



    /***
     *
     * unregisterListener
     *
     * Funcio que desregistra el evento de canvi de posició, la desactiva fins que torni a ser registrada
     *
     ***/
    private void unregisterListener() {
        sensorManager.unregisterListener(mSensorListener);

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    /***
     *
     * onCreate
     *
     * Obté el SensorManager
     *
     ***/
    @Override
    public void onCreate(){
        super.onCreate();


        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

    }

    /***
     *
     * onDestroy
     *
     * Funció se cridada en el evento destroy del servei :-)
     *
     ***/
    @Override
    public void onDestroy() {

        // unregisterReceiver throws IllegalArgumentException if this receiver was not registered
        // first.
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Receiver was not registered", e);
        }
        unregisterListener();

        stopForeground(true);

    }

    /***
     *
     * onStartCommand
     *
     * Comença el servei
     * Tambe instanciem el listener SensorListen
     * afegim el Listerner al SensorM
     *
     ***/
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        // getDefaultSensor returns null on devices without a rotation vector sensor, and no
        // readings then arrive.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        rotation = sensor;
        unregisterListener();
        mSensorListener = new SensorListen();
        sensorManager.registerListener(mSensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        Log.d(TAG, "onStartCommand");


        // START_STICKY lets the system restart the service after it is killed. Each onStartCommand
        // call replaces the previous listener with a new one.
        return START_STICKY;
    }

    /***
     Instacia el event on es detecta una rotacio


     ***/

    public class SensorListen implements SensorEventListener
    {

        public void onAccuracyChanged(Sensor arg0, int arg1) {

        }

        public void onSensorChanged(SensorEvent event) {

            // Only rotation vector events are passed on to listen.
            if(event.sensor.getType()==Sensor.TYPE_ROTATION_VECTOR){
                listen(event);
            }
        }

    }


    public void onSensorChanged(SensorEvent event) {

    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
