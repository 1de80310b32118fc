package com.android.SOM_PDA.GPS;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.SessionSingleton;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.SingletonInstitucion;
import com.beans.Institucio;
import com.beans.Session;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

//servicio en segundo plano que envia las coordenadas

public class GPSTracker extends Service implements LocationListener {

    /**
     * Updates arrive at most every 1000 ms, and only after 2 m of movement.
     */
    private final static long MIN_DISTANCE_CHANGE_FOR_UPDATES = 2; // 2 meters
    private final static long MIN_TIME_BW_UPDATES = 1000; // 1 second
    private static int notification_id = 1001;
    /**
     * This flag is static, so it is shared by all instances. It is set on each start command and
     * cleared in onDestroy. onCreate only goes to the foreground while it is false.
     */
    public static boolean isStarted = false;
    private SensorManager mSensorManager;
    private List<Sensor> deviceSensors;
    Location location; // location
    protected LocationManager locationManager;
    boolean isGPSEnabled = false;
    // flag for network status
    boolean isNetworkEnabled = false;
    // flag for location availability
    boolean canGetLocation = false;
    double latitude; // latitude
    double longitude; // longitude

    private Timer timer;
    private TimerTask timerTask;
    private Integer localCounter = 1;

    public GPSTracker() {
        getLocation();
    }

    /**
     * Function to get the user's current location
     *
     * @return
     */
    public Location getLocation() {
        // Uses only the GPS provider. When that provider is disabled, nothing is requested and the
        // current location, possibly null, is returned. Any exception is printed and swallowed.
        try {

            locationManager = (LocationManager) this.getApplication().getSystemService(LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (isGPSEnabled) {
                this.canGetLocation = true;
                // Updates are registered only while no fix is held. After that, onLocationChanged
                // keeps the shared singleton current.
                if (isGPSEnabled && location == null) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    }
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    Log.d("GPS Enabled", "GPS Enabled");
                    if (locationManager != null) {
                        // The last known fix seeds two places: this field, which the timer checks
                        // before sending a point, and the singleton, which sendCall reads.
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location != null) {
                            SingletonGpsLocation.getInstance().setLocation(location);
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }

    /**
     * Stops the service
     */
    private void stopService() {
        this.stopSelf();
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // The timer checks the field before sending a point, and sendCall reads the singleton.
        this.location = location;
        SingletonGpsLocation.getInstance().setLocation(location);
    }


    @Override
    public IBinder onBind(Intent arg0) {
        // Started-only service; binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (!isStarted) {
            // API 26 and later need a notification channel, so the notification is built there.
            // Older versions take an empty Notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startMyOwnForeground();
            } else {
                startForeground(1, new Notification());
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        isStarted = true;

        getLocation();
        // A start on a running service replaces its timer, so points are not sent twice.
        stoptimertask();
        startTimer();

        // If the process is killed, the system does not recreate the service until it is started
        // again.
        return START_NOT_STICKY;
    }


    public void startTimer() {
        // Ticks once per second after a 1 s delay. Each tick compares session timestamps to decide
        // which calls are due.
        timer = new Timer();

        initialiseTimerTask();

        //schedule the timer, delay 1 second, repeat every 1 second
        timer.schedule(timerTask, 1000, 1000);
    }

    public void initialiseTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                // Runs on the Timer thread. Each SOAP call below blocks it for up to the 60 s
                // timeout, and later ticks wait.
                Session sessionSession = SessionSingleton.getInstance().getSession();
                //get delay
                Integer deviceDelay = sessionSession.getEndpointDelay();
                //get last execution times
                Long timeAlways = sessionSession.getLastAlwaysTime();
                Long timePoint = sessionSession.getLastPointTime();
                Integer i = SessionSingleton.getInstance().getSession().getCounter();
                //check if its time to send the point
                Long currentTimeMillis = System.currentTimeMillis();
                // A point is sent only when its due time has passed, the delay is non-zero, and
                // the field holds a fix with non-zero latitude. A delay of 0 disables points.
                if (currentTimeMillis > timePoint && deviceDelay != 0) {
                    if(location != null){
                        if(location.getLatitude() != 0){
                            // The next due time is moved forward before the call, e.g. delay 15
                            // gives now + 15000 ms. A failed send therefore waits for the next
                            // slot.
                            sessionSession.setLastPointTime(currentTimeMillis + (deviceDelay * 1000));
                            sendCall("wsGPSSavePoint");
                        }
                    }
                }
                // The keep-alive goes out once a minute, whether or not there is a fix. Its
                // response sets the delay and pooling values used above.
                if (currentTimeMillis > timeAlways) {
                    sessionSession.setLastAlwaysTime(currentTimeMillis + 1000 * 60);
                    sendCall("wsGPSTrackAlways");
                }
                // Logs every tenth tick.
                if( i % 10 == 0 ) Log.i("Timer counter ", i.toString() );
                sessionSession.addCounter();
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("EXIT", "ondestroy!");
        // Cancelling stops further ticks. Clearing isStarted lets the next onCreate go to the
        // foreground again.
        stoptimertask();
        isStarted = false;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Builds a SOAP 1.1 request to the institution's service URL. The action is the tempuri.org
     * namespace plus the method name. An unknown method name sends a request with no arguments.
     */
    private void sendCall(String metode) {
        //constantes
        int TimeOut = 60000;

        //variables para realizar la llamda
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        String SOAP_ACTION = "";
        Institucio institucio = SingletonInstitucion.getInstance().getInstitucio();
        Location location = SingletonGpsLocation.getInstance().getLocation();
        Session session = SessionSingleton.getInstance().getSession();


        final String URLForSoap = institucio.getUrlWebService();

        SOAP_ACTION = "http://tempuri.org/" + metode;
        SoapObject request = new SoapObject("http://tempuri.org/", metode);

        //request con los argumentos del metode concreto
        switch (metode) {
            case "wsGPSSavePoint":
                String pstrInstit = institucio.getCodInstit();
                String pstrPDA = institucio.getIdTerminal();
                String pstrDevice = institucio.getDeviceId();

                // Local time as 14 digits: a 4-digit year, then month, day, hour (24 h), minute
                // and second.
                DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                Date date = new Date();
                String fecha = dateFormat.format(date);
                String pstrDataHora = fecha;

                String lat = "0";
                String lon = "0";

                // The coordinates come from the singleton, not from the field the timer checked.
                // When the singleton has no fix, "0" is sent for both.
                if (location != null) {
                    lat = String.valueOf(location.getLatitude());
                    lon = String.valueOf(location.getLongitude());
                }

                String Latitud = lat;
                String Longitud = lon;
                String HASH = "";

                request.addProperty("pstrInstit", pstrInstit);
                request.addProperty("pstrPDA", pstrPDA);
                request.addProperty("pstrDevice", pstrDevice);
                request.addProperty("pstrDataHora", pstrDataHora);
                request.addProperty("Latitud", Latitud);
                request.addProperty("Longitud", Longitud);
                request.addProperty("HASH", HASH);

                break;
            case "wsGPSTrackAlways":

                String pstrInstitucio = institucio.getCodInstit();
                String pstrTerminal = institucio.getIdTerminal();
                String SessionPooling = session.getPooling();

                request.addProperty("pstrInstit", pstrInstitucio);
                request.addProperty("pstrPDA", pstrTerminal);
                request.addProperty("Pooling", SessionPooling);
                break;
        }

        // Makes ksoap2 encode the request for a .NET service, with the parameters in the method's
        // namespace.
        envelope.dotNet = true;

        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URLForSoap, TimeOut);
        androidHttpTransport.debug = true;
        Log.v("request", request.toString());

        try {
            // Only the keep-alive reply is read; the point reply is ignored. Only IO and XML
            // errors are caught. Any other exception thrown here ends the Timer, which stops all
            // later ticks.
            androidHttpTransport.call(SOAP_ACTION, envelope);
            if (metode.equals("wsGPSTrackAlways")) {
                String jsonData = envelope.getResponse().toString();
                manageGPSTrackAlwaysResponse(jsonData);
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.i("request io exception", e.toString());
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            Log.i("request xml parser", e.toString());
        }

    }

    /**
     * Expects [pooling, delaySeconds]. For example, [true, 30] gives delay 30 with pooling true,
     * and [false, 30] gives delay 15. An unparsable or empty reply gives delay 0 and pooling
     * false, and [true] alone gives delay 0. A delay of 0 stops point sending until a later reply.
     */
    private void manageGPSTrackAlwaysResponse(String jsonData) {
        JSONArray arrayData = null;
        Boolean pooling = false;
        int delay = 0;
        try {
            arrayData = new JSONArray(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (arrayData != null) {
            for (int x = 0; x < arrayData.length(); x++) {
                if (x == 0) {
                    try {
                        pooling = arrayData.getBoolean(0);
                    } catch (Exception e) {

                    }
                }
                if (x == 1) {
                    if (pooling) {
                        try {
                            delay = arrayData.getInt(1);
                        } catch (Exception e) {
                            // unreadable delay falls back to the default
                            delay = 15;
                        }
                    } else {
                        delay = 15;
                    }
                }
            }
        }
        Session sessionSession = SessionSingleton.getInstance().getSession();
        // Both values are always overwritten, even when parsing failed.
        sessionSession.setEndpointDelay(delay);
        sessionSession.setPooling(pooling);
    }

    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = "com.example.simpleapp";
        String channelName = "My Background Service";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_NONE keeps the channel's notification out of sight. The channel must
            // exist before the builder below uses its id.
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle("App is running in background")
                .setPriority(NotificationManager.IMPORTANCE_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // startForeground needs a non-zero id. This path uses 2; the pre-26 path uses 1.
        startForeground(2, notification);
    }
}
