/*
 * Reads the rotation-vector sensor, turns each reading into pitch and roll in degrees, and sorts
 * the device into portrait, landscape or reverse landscape. onStartCommand looks up the sensor and
 * registers a SensorListen, which hands rotation events to listen and then update. update
 * remembers the last tilt in oldtilt and, only on a change, writes the new label to the
 * OrientationHelper singleton and emits it on the static subject. The public receiver unregisters
 * and re-registers the listener after a short delay, and onDestroy resets the helper to PORTRAIT
 * before unregistering.
 */
package com.android.SOM_PDA.reconeixementImatges;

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

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class LVServiceOrientation extends Service {

    /**
     * Multiplying radians by this gives roughly degrees (180/π ≈ 57.3) with the sign flipped, so a
     * roll of -1.57 rad becomes about 89.5 and update reads it as "left".
     */
    private static final int FROM_RADS_TO_DEGS = -57;
    public final static String TAG = LVServiceOrientation.class.getName();
    /**
     * Milliseconds the receiver waits before re-registering the sensor listener.
     */
    public static final int SCREEN_OFF_RECEIVER_DELAY = 200;
    private  Boolean isServiceOrientation = false;



    public Boolean getServiceOrientation() {
        return isServiceOrientation;
    }
    /**
     * Static, so every instance emits to the same subject; values are "PORTRAIT", "LANDSCAPE" or
     * "REVERSE_LANDSCAPE", and as a PublishSubject it delivers only values emitted after a
     * subscriber joins.
     */
    public static Subject<String> mObservable = PublishSubject.create();
    private SensorManager sensorManager;
   Sensor rotation;
    private SensorEventListener mSensorListener;
    private Sensor sensor;


    /**
     * Relies on onStartCommand having created mSensorListener and looked up rotation; this path
     * registers at the fastest rate rather than the normal one.
     */
    private void registerListener() {
        isServiceOrientation = false;
        sensorManager.registerListener(mSensorListener, rotation, SensorManager.SENSOR_DELAY_FASTEST);
    }

    /**
     * Only rotation-vector events reach listen; accuracy changes are ignored.
     */
    public class SensorListen implements  SensorEventListener {

        public void onSensorChanged(SensorEvent e) {

            int type=e.sensor.getType();
            if (type== Sensor.TYPE_ROTATION_VECTOR){
                listen(e);
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }


    /**
     * Passes at most the first four components on; a longer array is copied down to four, and a
     * shorter one is used as is.
     */
    public void listen(SensorEvent event ){
        if(event.values.length > 4) {
            float[] truncatedRotationVector = new float[4];
            System.arraycopy(event.values, 0, truncatedRotationVector, 0, 4);
            update(truncatedRotationVector);
        } else {
            update(event.values);
        }
    }

    /**
     * Null until the first classified reading, so that reading always publishes.
     */
    private String oldtilt;
    private void update(float[] vectors) {

        float[] rotationMatrix = new float[9];
        SensorManager.getRotationMatrixFromVector(rotationMatrix, vectors);
        float[] remappedR = new float[9];
        // Keeps the X axis and uses world Z as the new Y axis, which measures pitch and roll for a
        // device held upright.
        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedR);
        float[] orientation = new float[3];
        SensorManager.getOrientation(remappedR, orientation);
        float pitch = orientation[1] * FROM_RADS_TO_DEGS;
        float roll = orientation[2] * FROM_RADS_TO_DEGS;

        // Readings with pitch outside ±40° change nothing. Roll between 45 and 60 in either
        // direction, or beyond ±120, also keeps the previous label. Example: pitch 10, roll 90
        // gives "left" and emits REVERSE_LANDSCAPE.
        if (-40 < pitch && pitch < 40) {
            if (60 < roll && roll < 120) {
                // Publishes only when the tilt changes, so a steady stream of readings at one tilt
                // emits once.
                if (!"left".equals(oldtilt)) {
                    oldtilt = "left";
                    Log.v("SENSOR REVERSE", "left");
                    OrientationHelper.getInstance().setDinamicOrientation("REVERSE_LANDSCAPE");
                    mObservable.onNext("REVERSE_LANDSCAPE");
                }
            } else if (-120 < roll && roll < -60) {
                if (!("right".equals(oldtilt))) {
                    oldtilt = "right";
                    Log.v("SENSOR_LANDSCAPE", "right");
                    OrientationHelper.getInstance().setDinamicOrientation("LANDSCAPE");
                    mObservable.onNext("LANDSCAPE");
                }
            } else if (-45 < roll && roll < 45) {
                if (!("portrait".equals(oldtilt))) {
                    oldtilt = "portrait";
                    Log.v("SENSOR_PORTRAIT", "portrait");
                    OrientationHelper.getInstance().setDinamicOrientation("PORTRAIT");
                    mObservable.onNext("PORTRAIT");
                }
            }
        }
    }



    private void sendResultMessage(final String message) {
        Log.d("sender", "Broadcasting result message: " + message);
        Intent intent = new Intent("12345");
        intent.putExtra("SOM_ORIENTATION", message);
        sendBroadcast(intent);
    }


    private void unregisterListener() {
        isServiceOrientation = false;
        // Returns early when no sensor manager was ever obtained.
        if (sensorManager == null) return;
        sensorManager.unregisterListener(mSensorListener);
    }


    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

    }

    @Override
    public void onDestroy() {
        // Puts the shared orientation back to PORTRAIT so readers of the helper don't keep a
        // landscape value after the service stops.
        OrientationHelper.getInstance().setDinamicOrientation("PORTRAIT");

        unregisterListener();
        stopForeground(true);

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

       //SENSOR ANGLE REAL
       sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
       rotation = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
       // The listener is created once and reused, so repeated start commands register the same
       // instance that unregisterListener removes.
       if (mSensorListener == null) mSensorListener = new SensorListen();
       sensorManager.registerListener(mSensorListener, rotation, SensorManager.SENSOR_DELAY_NORMAL);



        Log.d(TAG, "onStartCommand");

        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    /**
     * Each broadcast received schedules an unregister followed by a register, posted to a Handler
     * on the thread that delivers the broadcast.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive(" + intent + ")");

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "Runnable executing.");
                    unregisterListener();
                    registerListener();
                }
            };

            new Handler().postDelayed(runnable, SCREEN_OFF_RECEIVER_DELAY);
        }
    };

    public void onSensorChanged(SensorEvent event) {
        }



}
