package com.android.SOM_PDA.Alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;

import com.android.SOM_PDA.AppEnv;
import com.android.SOM_PDA.GPS.SingletonGpsLocation;
import com.android.SOM_PDA.Principal;
import com.android.SOM_PDA.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Map;

/** The panic alarm (OPC_ALARM = 1): the menu's button, the alarm tab and the volume keys. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    private ServiceController<AlarmService> alarmService;

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        AppEnv.option("OPC_ALARM", "1");
        // no GPS fix yet
        Field instance = SingletonGpsLocation.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        // the system destroys the service with the app; its subscriptions end with it
        if (alarmService != null) alarmService.destroy();
    }

    @Test
    public void alarmButtonSendsTheAlarmAndVibrates() throws Exception {
        Principal menu = AppEnv.menu("1001", "policia");
        int alarmes = AppEnv.server.alarms().size();
        View boto = menu.findViewById(R.id.btnAlarma);
        assertEquals(View.VISIBLE, boto.getVisibility());
        boto.performClick();
        confirm(menu.getString(R.string.gps_activar_alarma));
        Intent started = startedAlarmService();
        assertEquals("Si", started.getStringExtra("StartAhora"));

        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        AppEnv.pump(() -> AppEnv.server.alarms().size() > alarmes && shadowOf(vibrator).isVibrating());
        Map<String, String> alarma = AppEnv.server.alarms().get(alarmes);
        // without a fix the fallback coordinates go
        assertEquals("41.00", alarma.get("Latitud"));
        assertEquals("2.00", alarma.get("Longitud"));
        assertEquals("1001", alarma.get("pstrAgente"));
        assertEquals("001", alarma.get("pstrPDA"));
        assertEquals(5000, shadowOf(vibrator).getMilliseconds());
        assertEquals(alarmes + 1, AppEnv.server.alarms().size());

        // the menu shown again marks the alarm as on while the service runs, and not after it ends
        assertEquals(R.drawable.alarma, alarmIcon(menu));
        alarmService.destroy();
        alarmService = null;
        assertNotEquals(R.drawable.alarma, alarmIcon(menu));
    }

    @Test
    public void alarmTabWaitsForAFixAndSendsIt() throws Exception {
        AppEnv.menu("2001", "zonablava");
        int alarmes = AppEnv.server.alarms().size();
        // the tab NovaDenTab hosts; it starts the service, then asks
        AlarmaActivity tab = Robolectric.buildActivity(AlarmaActivity.class).setup().get();
        startedAlarmService();
        confirm(tab.getString(R.string.gps_activar_alarma));
        assertEquals(alarmes, AppEnv.server.alarms().size());

        simulateFix(tab);
        AppEnv.pump(() -> AppEnv.server.alarms().size() > alarmes);
        assertEquals("41.9794", AppEnv.server.alarms().get(alarmes).get("Latitud"));
        assertEquals("2.8214", AppEnv.server.alarms().get(alarmes).get("Longitud"));
        assertEquals(41.9794, SingletonGpsLocation.getInstance().getLocation().getLatitude(), 0);
    }

    @Test
    public void alarmWaitingForAFixIsSentOnceWhenTheTabStartsTheServiceAgain() throws Exception {
        AppEnv.menu("2001", "zonablava");
        int alarmes = AppEnv.server.alarms().size();
        AlarmaActivity tab = Robolectric.buildActivity(AlarmaActivity.class).setup().get();
        startedAlarmService();
        confirm(tab.getString(R.string.gps_activar_alarma));
        // the tab made again starts the running service without StartAhora
        Robolectric.buildActivity(AlarmaActivity.class).setup();
        alarmService.startCommand(0, 2);
        simulateFix(tab);
        AppEnv.pump(() -> AppEnv.server.alarms().size() > alarmes);
        assertEquals(alarmes + 1, AppEnv.server.alarms().size());
    }

    @Test
    public void menuAlarmWhileTheTabWaitsForAFixIsSentOnce() throws Exception {
        Principal menu = AppEnv.menu("2001", "zonablava");
        int alarmes = AppEnv.server.alarms().size();
        AlarmaActivity tab = Robolectric.buildActivity(AlarmaActivity.class).setup().get();
        startedAlarmService();
        confirm(tab.getString(R.string.gps_activar_alarma));
        menu.findViewById(R.id.btnAlarma).performClick();
        confirm(menu.getString(R.string.gps_activar_alarma));
        Intent started = null, next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) started = next;
        alarmService.withIntent(started).startCommand(0, 2);
        AppEnv.pump(() -> AppEnv.server.alarms().size() > alarmes);
        simulateFix(tab);
        AppEnv.pump(() -> AppEnv.server.alarms().size() > alarmes + 1, 20);
        assertEquals(alarmes + 1, AppEnv.server.alarms().size());
    }

    @Test
    public void refusedAlarmShowsTheError() throws Exception {
        Principal menu = AppEnv.menu("1001", "policia");
        menu.findViewById(R.id.btnAlarma).performClick();
        confirm(menu.getString(R.string.gps_activar_alarma));
        AppEnv.server.setInstitucio("99999", null);
        try {
            startedAlarmService();
            AppEnv.pump(() -> menu.getString(R.string.gps_error_alarma).equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        } finally {
            AppEnv.server.setInstitucio(null, null);
        }
        assertEquals(menu.getString(R.string.gps_error_alarma), message(ShadowAlertDialog.getLatestAlertDialog()));
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void fiveQuickVolumeUpPressesSendTheAlarm() throws Exception {
        AppEnv.menu("1001", "policia");
        Robolectric.buildActivity(AlarmaActivity.class).setup();
        startedAlarmService();
        int alarmes = AppEnv.server.alarms().size();
        // what the volume provider does on each volume-up press
        AlarmService service = SingletonAlarma.getInstance().getService();
        for (int i = 0; i < 4; i++) press(service, 300);
        // a pause over 1.5 s starts the count again
        press(service, 1700);
        for (int i = 0; i < 3; i++) press(service, 300);
        AppEnv.pump(() -> false, 10);
        assertEquals(alarmes, AppEnv.server.alarms().size());
        press(service, 300);
        AppEnv.pump(() -> AppEnv.server.alarms().size() > alarmes);
        assertEquals(alarmes + 1, AppEnv.server.alarms().size());
    }

    private static void press(AlarmService service, long after) throws InterruptedException {
        Thread.sleep(after);
        service.addCounter();
    }

    /** A GPS fix as the location manager hands it to the waiting alarm. */
    private static void simulateFix(Context context) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.9794);
        fix.setLongitude(2.8214);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        fix.setAccuracy(5);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Answers "Si" to the confirmation the screen shows. */
    private static void confirm(String pregunta) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pregunta, message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The alarm button's icon on the menu opened again (its onResume reads SingletonAlarma). */
    private static int alarmIcon(Principal menu) {
        Principal again = Robolectric.buildActivity(Principal.class, menu.getIntent()).setup().get();
        return shadowOf(again.findViewById(R.id.btnAlarma).getBackground()).getCreatedFromResId();
    }

    /** The AlarmService the screen started, created and started as the system would. */
    private Intent startedAlarmService() {
        Intent started = null, next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (AlarmService.class.getName().equals(next.getComponent().getClassName())) started = next;
        }
        assertNotNull(started);
        alarmService = Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
        return started;
    }
}
