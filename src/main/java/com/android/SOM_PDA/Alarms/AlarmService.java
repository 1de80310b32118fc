package com.android.SOM_PDA.Alarms;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.VolumeProviderCompat;

import com.SessionSingleton;
import com.android.SOM_PDA.GPS.SingletonGpsLocation;
import com.android.SOM_PDA.SingletonWsRespostes;
import com.android.SOM_PDA.WSCalls;
import com.beans.Session;
import com.utilities.Utilities;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * An alarm is sent after five quick volume-up presses, after a "StartAlarm" event, or on an intent
 * with StartAhora = "Si". While isEnviat is false an alarm is pending. Each sender clears it first
 * and sets it back to true once sending has started, so a second trigger does not send twice.
 */
public class AlarmService extends Service {

    //region variables

    //Control de la pulsació del volum
    static final long TIME_MAX_INTERVAL = 1500;
    /**
     * The gap between presses must be strictly between 100 and 1500 ms to count. MAX_CLICKS
     * presses in a row fire the alarm.
     */
    static final long TIME_MIN_INTERVAL = 100;
    static final int MAX_CLICKS = 5;
    Intent locatorService = null;
    private Context context;
    private Context appContext;
    private boolean isEnviat = true;
    /**
     * Set when enviarAlarma sends, cleared when the wsGPSCrearAlarmas reply is handled, so each
     * alarm sent by this service gets its reply handled once.
     */
    private boolean isEsperantResposta = false;
    private Disposable wsDisposable;
    private Disposable alarmaDisposable;
    private int numClicks = 0;
    private long timer = 0;
    public static Subject<String> mObservable = PublishSubject.create();
    public static Subject<String> asObservable = PublishSubject.create();
    VolumeKeyController volumeKeyController;
    //endregion

    //region constructor
    public AlarmService() {

        Utilities.escriureLogAlarmPda("Creat alarmService ", SessionSingleton.getInstance().getSession());
    }

    /**
     * Subscribes the service the system created (from onCreate) to the alarm replies and to
     * "StartAlarm"; onDestroy disposes both.
     */
    private void subscriure() {
        wsDisposable = WSCalls.mObservable.subscribe(nom -> {
            Log.d("#@%@%", "subscribe " + nom);
            switch (nom) {
                case "wsGPSCrearAlarmas":
                    // A reply is handled once for each alarm this service sent.
                    if (isEsperantResposta) {
                        isEsperantResposta = false;
                        processarGPSCrearAlarmas();
                    }
                    break;
            }
        });

        alarmaDisposable = AlarmaActivity.aObservable.subscribe(nom -> {
            Log.d("#@%@%", "subscribe alarm " + nom);
            switch (nom) {

                case "StartAlarm":
                    // isEnviat is cleared before startService, because otherwise enviarAlarma
                    // would return at once.
                    isEnviat = false;
                    startService();
                    break;
            }
        });
    }
    //endregion

    //region boolean stopService
    public boolean stopService() {

        if (locatorService != null) {
            locatorService = null;
        }
        return true;
    }
    //endregion

    //region boolean startService
    public boolean startService() {

        try {
            // With a cached location the alarm is sent now. Otherwise FetchCordinates waits for a
            // GPS fix or a 20 s timeout.
            if(SingletonGpsLocation.getInstance().getLocation() != null) {
                if(!isEnviat) {
                    enviarAlarma();
                }
                // enviarAlarma has already read isEnviat before starting its thread, so setting it
                // here does not cancel that send. It only blocks the next one.
                isEnviat = true;
            } else {
                new FetchCordinates().execute();            }
        } catch (Exception e) {
            // The result is false on any exception. It is true otherwise, even when only the
            // coordinate fetch has been started.
            return false;
        }

        return true;

    }
    //endregion

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * This class captures hardware volume keys through a media session with remote playback, so
     * each press reaches onAdjustVolume instead of changing the volume directly.
     */
    public static class VolumeKeyController {
        private final Context mContext;
        private MediaSessionCompat mMediaSession;
        private AlarmService service;

        /**
         * @param context Any context from your application.
         */
        public VolumeKeyController(Context context) {
            mContext = context;
            // mMediaSession is always null at this point, so the else branch always runs.
            if (mMediaSession != null)
                mMediaSession.setActive(true);
            else {
                // Presses are counted on the AlarmService held by SingletonAlarma: the live
                // service, which stores itself there in onCreate before building this.
                service = SingletonAlarma.getInstance().getService();
                createMediaSession();
            }

        }

        private void createMediaSession() {
            mMediaSession = new MediaSessionCompat(mContext, "LOG");
            mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            // The session is set to a playing state, is active, and uses a remote volume provider.
            // Together these make the system route volume keys to this session.
            mMediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                    .setState(PlaybackStateCompat.STATE_PLAYING, 0, 0).build());
            mMediaSession.setPlaybackToRemote(getVolumeProvider());
            mMediaSession.setActive(true);
        }

        private VolumeProviderCompat getVolumeProvider() {

            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // With relative control, direction arrives as -1 or +1 per press. The music stream is
            // adjusted by hand so the keys still change the audible volume.
            return new VolumeProviderCompat(VolumeProviderCompat.VOLUME_CONTROL_RELATIVE, maxVolume, currentVolume) {
                @Override
                public void onAdjustVolume(int direction) {
                    // Forward the change to the Music stream
                    if (direction == -1) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    } else if (direction == +1) {
                        // Only volume-up presses count toward the alarm.
                        service.addCounter();
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    }
                    // This keeps the provider's reported volume in step with the real stream.
                    setCurrentVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            };
        }

        /**
         * Handles volume key events.
         *
         * @param active True to capture the media key events, otherwise false.
         */
        public void setActive(boolean active) {
            // When there is no session yet, a new one is created and activated even if active is
            // false.
            if (mMediaSession != null) {
                mMediaSession.setActive(active);
            } else {
                service = SingletonAlarma.getInstance().getService();
                createMediaSession();

            }
        }

        /**
         * Destroys this instance.
         */
        public void destroy() {
            if (mMediaSession != null) {
                mMediaSession.release();
            }
        }
    }


    //region override OnStartCommand
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // isEnviat is left as it is, so a plain start or restart sends nothing unless StartAhora
        // asks for it, and an alarm already waiting for coordinates is still sent.

        super.onStartCommand(intent, flags, startId);
        // A sticky restart redelivers a null intent, and the service then stops itself.
        if (intent == null) {
            Log.d("#@%@%#", "Service was stopped and automatically restarted by the system. Stopping self now.");
            stopSelf();
        } else {
            try {
                // Missing extras or a missing key throw an exception that is caught here, so no
                // alarm is sent.
                if (intent.getExtras().getString("StartAhora").equals("Si")) {
                    isEnviat = false;
                    enviarAlarma();
                    isEnviat = true;
                }
            } catch (Exception e) {
                Log.d("#@%@%#", "registerReceiver");
            }

        }

        // START_STICKY makes the system recreate the service after it is killed, which leads to
        // the null-intent case above.
        return Service.START_STICKY;
    }
    //endregion

    //region onCreate

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // The volume keys count on this live instance, so SingletonAlarma holds it first.
        SingletonAlarma.getInstance().setService(this);
        subscriure();
        // context is only set here, and FetchCordinates depends on it.
        volumeKeyController = new VolumeKeyController(this);
        Log.d("#@%@%#", "registerReceiver");

    }

    //endregion

    //region onDestroy
    @Override
    public void onDestroy() {
        super.onDestroy();
        SingletonAlarma.getInstance().setAlarma(false);
        volumeKeyController.destroy();
        if (wsDisposable != null) wsDisposable.dispose();
        if (alarmaDisposable != null) alarmaDisposable.dispose();
        Utilities.escriureLogAlarmPda("SERVICE HAS STOPPED", SessionSingleton.getInstance().getSession());


    }
    //endregion


    public void processarGPSCrearAlarmas(){
        String resposta = SingletonWsRespostes.getInstance().getGPSCrearAlarmas();
        long retorno = 0;
        Utilities.escriureLogAlarmPda("METHOD wsGPSCrearAlarmas : resposta " + resposta, SessionSingleton.getInstance().getSession());
        Log.d("#@%@%#", "Resposta - " + resposta);
        Message msg = new Message();

        try {
            // A non-numeric reply leaves retorno at 0, so it is treated as a server error. Only a
            // positive number counts as success.
            retorno = Long.parseLong(resposta);
        } catch (Exception e) {

        }

        if ((retorno) > 0) {
            Vibrator v = null;
            try {
                // The vibrator comes from the context stored in SingletonAlarma, or from this
                // service when none is stored. If that fails, the error is logged and "enviat" is
                // still emitted.
                appContext = SingletonAlarma.getInstance().getContext();
                if (appContext == null) appContext = this;
                v = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(5000);
            } catch (Exception e) {
                Utilities.escriureLog("Alarma", Log.getStackTraceString(e), SessionSingleton.getInstance().getSession());
            }
            SingletonAlarma.getInstance().setAlarma(true);
            asObservable.onNext("enviat");
        } else {

            Utilities.escriureLogAlarmPda("Error resposta servidor a wsGPSCrearAlarmas - " + retorno, SessionSingleton.getInstance().getSession());
            msg.what = 998;
            // A failure is reported as local broadcast "my-integer" with message 2.
            this.sendMessage(2);
        }
    }
    /**
     * This returns immediately while isEnviat is true, so callers must clear it first. The network
     * call runs on a new thread, and this method never sets isEnviat itself.
     */
    public void enviarAlarma() {

        if (isEnviat)
            return;
        isEsperantResposta = true;

        new Thread() {

            @Override
            public void run() {

                try {


                    Session session = SessionSingleton.getInstance().getSession();
                    String dataAlarma;
                    String institucio;
                    String userid;
                    String latitud;
                    String longitud;
                    Location loc;


                    institucio = Utilities.GetParametreTerminal("CODINSTIT", session);
                    userid = Utilities.GetParametreTerminal("IDTERMINAL", session);
                    loc = SingletonGpsLocation.getInstance().getLocation();

                    // The timestamp is 14 digits in the device's local time zone.
                    SimpleDateFormat formater = new SimpleDateFormat("yyyyMMddHHmmss");
                    dataAlarma = formater.format(new Date());
                    Utilities.escriureLogAlarmPda("Start method enviaAlarm", SessionSingleton.getInstance().getSession());

                    // These are fallback coordinates for when no fix is cached. One institution
                    // code gets 0.00 instead, and a real fix overrides both.
                    latitud = "41.00";
                    longitud = "2.00";
                    if (institucio.equals("77040")){
                        latitud = "0.00";
                        longitud = "0.00";
                    }
                    if (loc != null) {
                        latitud = String.valueOf(loc.getLatitude());
                        longitud = String.valueOf(loc.getLongitude());
                    }

                    new WSCalls().enviarAlarma(userid, dataAlarma, latitud, longitud, institucio);


                } catch (Exception ex) {
                    Utilities.escriureLog(ex.getMessage(), SessionSingleton.getInstance().getSession());

                }

            }
        }.start();
    }

    /**
     * Checks the condition to fired alarm. This method is called when the
     * number of the pressed button increases.
     */
    public void addCounter() {

        // The interval check also moves timer to now, so each gap is measured from the previous
        // press.
        boolean isValidaClick = checkIntervalTime();

        if(isValidaClick) {
            numClicks++;
        } else {
            // A press that comes too fast or too slow restarts the count at 1. For example,
            // presses 400 ms apart count 1, 2, 3, 4, 5 and fire on the fifth. A 2 s pause before
            // any press starts over at 1.
            numClicks = 1;
        }

        checkAlarmActivation();
    }


    /**
     * If the time between two clicks is less than TIME_MAX_INTERVAL, the method
     * return true, otherwise it return false.
     *
     * @return true if the time between two clicks is less than
     * TIME_MAX_INTERVAL
     */
    private boolean checkIntervalTime() {

        long now = System.currentTimeMillis();
        // timer starts at 0, so the very first press measures against the epoch, fails the check
        // and counts as 1.
        long intervalTime = now - timer;

        boolean ret = false;
        // Both bounds are exclusive, so a gap of exactly 100 or 1500 ms restarts the count.
        if (intervalTime > TIME_MIN_INTERVAL && intervalTime < TIME_MAX_INTERVAL) {
            ret = true;
            timer = now;
        } else {
            timer = System.currentTimeMillis();
        }

        return ret;
    }


    /**
     * Checks the condition to fired alarm. The condition depends on number of
     * click.
     */
    private void checkAlarmActivation() {

        // The count is reset to 0 after firing, so a new alarm needs five fresh presses.
        if (numClicks == MAX_CLICKS) {
            isEnviat = false;
            numClicks = 0;
            enviarAlarma();
            isEnviat = true;
        }
    }

    private void sendMessage(int numButton) {
        // Only receivers registered with LocalBroadcastManager in this process get this intent.
        Intent intentToDma = new Intent("my-integer");
        intentToDma.putExtra("message", numButton);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentToDma);
    }

    /**
     * All the work happens in onPreExecute on the calling thread. doInBackground does nothing.
     * Location updates are removed after the first fix or at the timeout.
     */
    public class FetchCordinates extends AsyncTask<String, Integer, String> {

        public double lati = 0;
        public double longi = 0;
        public LocationManager mLocationManager;
        public VeggsterLocationListener mVeggsterLocationListener;

        @Override
        protected void onPreExecute() {
            mVeggsterLocationListener = new VeggsterLocationListener();
            mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);


            // If either permission is missing, there are no updates and no timeout, so this path
            // never sends the pending alarm.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Utilities.escriureLogAlarmPda("Faltaen permissos ACCESS_COARSE_LOCATION", SessionSingleton.getInstance().getSession());
                return;
            }

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Utilities.escriureLogAlarmPda("Falten permissos ACCESS_FINE_LOCATION" , SessionSingleton.getInstance().getSession());
                return;
            }
            Utilities.escriureLogAlarmPda("Start method enviaAlarm", SessionSingleton.getInstance().getSession());
            // An interval of 0 ms and 0 m means the first fix arrives as soon as GPS has one.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mVeggsterLocationListener);

            final Handler timeoutHandler = new Handler();

            // After 20 s a still-pending alarm is sent anyway, using whatever location
            // enviarAlarma finds or the fallback coordinates.
            timeoutHandler.postDelayed(() -> {
                if (!isEnviat) {
                    Utilities.escriureLogAlarmPda("Timeout espera coordinates", SessionSingleton.getInstance().getSession());
                    enviarAlarma();
                    isEnviat = true;
                }
                mLocationManager.removeUpdates(mVeggsterLocationListener);
            }, 20000);

        }

        @Override
        protected String doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onCancelled() {
            System.out.println("Cancelled by user!");
            mLocationManager.removeUpdates(mVeggsterLocationListener);
        }


        public class VeggsterLocationListener implements LocationListener {

            @Override
            public void onLocationChanged(Location loc) {

                loc.getProvider();

                try {
                    // The fix is cached so that the next startService can send immediately.
                    SingletonGpsLocation.getInstance().setLocation(loc);
                    if (!isEnviat) {
                        enviarAlarma();
                        // This is set after the send so later fixes do not resend the same alarm.
                        isEnviat = true;
                    }
                    // One fix is enough: the listener is removed once it has been used.
                    mLocationManager.removeUpdates(this);

                } catch (Exception e) {

                }


            }

            @Override
            public void onProviderDisabled(String provider) {
                Log.i("OnProviderDisabled", "OnProviderDisabled");
                if (provider.equals(android.location.LocationManager.GPS_PROVIDER)) {
                    if (!isEnviat) {
                        Location enviat = new Location("somintecprovider");
                    }
                }


            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.i("onProviderEnabled", "onProviderEnabled");

            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

                Log.i("onStatusChanged", "onStatusChanged");


            }
        }

    }

    private void delayEnviat() {

        // This reopens isEnviat 10 s after it is called. Replies no longer need it (they are
        // matched with isEsperantResposta), and it is not called any more: a reopened isEnviat
        // would let the GPS timeout send the alarm a second time.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            isEnviat = false;
        }, 10000);
    }

}
