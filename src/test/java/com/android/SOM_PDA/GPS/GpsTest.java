package com.android.SOM_PDA.GPS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.SessionSingleton;
import com.android.SOM_PDA.AppEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.lang.reflect.Field;
import java.util.Map;

/** GPS: the location services IniciBBDD starts, and the tracking (OPC_TRACKING = 2) to the server. */
@RunWith(RobolectricTestRunner.class)
public class GpsTest {

    private LocationManager locationManager;
    private ServiceController<GPSTracker> tracker;
    private final long inici = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        // no fix known yet
        Field instance = SingletonGpsLocation.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @After
    public void tearDown() {
        // its timer thread ends with the service
        if (tracker != null) tracker.destroy();
    }

    @Test
    public void trackedFixReachesTheSingletonAndTheServer() throws Exception {
        AppEnv.option("OPC_TRACKING", "2");
        AppEnv.menu("1001", "policia");
        // the tracker's timing starts now (the session lives on from earlier logins)
        SessionSingleton.getInstance().getSession().setLastAlwaysTime(0);
        SessionSingleton.getInstance().getSession().setLastPointTime(0);
        Map<String, Intent> started = started();
        assertNotNull(started.get(GPSTracker.class.getName()));
        Robolectric.buildService(LocationService.class, started.get(LocationService.class.getName())).create().startCommand(0, 1);
        tracker = Robolectric.buildService(GPSTracker.class, started.get(GPSTracker.class.getName())).create().startCommand(0, 1);

        Location fix = fix(LocationManager.GPS_PROVIDER, 41.9794, 2.8214, 5, 0);
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(41.9794, SingletonGpsLocation.getInstance().getLocation().getLatitude(), 0);

        AppEnv.pump(() -> AppEnv.server.gpsPoints().stream().anyMatch(p -> "41.9794".equals(p.get("Latitud"))));
        Map<String, String> punt = AppEnv.server.gpsPoints().stream().filter(p -> "41.9794".equals(p.get("Latitud"))).findFirst().get();
        assertEquals("2.8214", punt.get("Longitud"));
        assertEquals("001", punt.get("pstrPDA"));
        assertTrue(punt.get("pstrDataHora").matches("\\d{14}"));
        // the server's answer to the keep-alive set the pace of the points: 15 s without pooling
        assertEquals(Integer.valueOf(15), SessionSingleton.getInstance().getSession().getEndpointDelay());
    }

    @Test
    public void roughNetworkFixDoesNotReplaceARecentGpsFix() throws Exception {
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        AppEnv.menu("1001", "policia");
        // without OPC_TRACKING the positions are kept but not tracked
        Map<String, Intent> started = started();
        assertNull(started.get(GPSTracker.class.getName()));
        Robolectric.buildService(LocationService.class, started.get(LocationService.class.getName())).create().startCommand(0, 1);

        shadowOf(locationManager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 41.9794, 2.8214, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(locationManager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 41.98, 2.82, 500, 2000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LocationManager.GPS_PROVIDER, SingletonGpsLocation.getInstance().getLocation().getProvider());

        // a much newer one is taken all the same
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        shadowOf(locationManager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 41.9, 2.9, 500, 42000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LocationManager.NETWORK_PROVIDER, SingletonGpsLocation.getInstance().getLocation().getProvider());
        assertEquals(41.9, SingletonGpsLocation.getInstance().getLocation().getLatitude(), 0);
    }

    /** A fix taken now (the looper's clock), dated later ms after the test's start. */
    private Location fix(String provider, double lat, double lng, float accuracy, long later) {
        Location fix = new Location(provider);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(accuracy);
        fix.setTime(inici + later);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /** The services IniciBBDD started at login, by class name. */
    private static Map<String, Intent> started() {
        Map<String, Intent> started = new java.util.HashMap<>();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            started.put(next.getComponent().getClassName(), next);
        }
        return started;
    }
}
