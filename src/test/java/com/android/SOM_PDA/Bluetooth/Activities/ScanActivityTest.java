package com.android.SOM_PDA.Bluetooth.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.android.SOM_PDA.PrintFlow.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.ListView;

import com.android.SOM_PDA.AppEnv;
import com.android.SOM_PDA.Principal;
import com.android.SOM_PDA.PrinterActivityBixolon;
import com.android.SOM_PDA.PrinterActivityDPP250_Castelldefels;
import com.android.SOM_PDA.PrinterActivityOLOT;
import com.android.SOM_PDA.PrinterActivityZebraPolicia;
import com.android.SOM_PDA.PrinterActivityZebraZB;
import com.android.SOM_PDA.Printers.Activities.PrinterActivityDPP;
import com.android.SOM_PDA.Printers.Singletons.SingletonPrinter;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.ScanActivityIntercanvi;
import com.android.SOM_PDA.SingletonInstitucion;
import com.beans.Institucio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import printrecorder.PrintRecorder;

/**
 * The printer scan screen of the menu's "connect printer" button (and of the receipts): the
 * terminal's paired printers, connecting one, the last one kept, the setup it asks for, the scan
 * that pairs new printers, and the print screen each printer family opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        app = RuntimeEnvironment.getApplication();
        // a normal permission: granted when the app is installed
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SingletonPrinter.getInstance().init();
        PrintRecorder.clear();
    }

    @Test
    public void connectButtonConnectsThePrinterChosenAndThenTheLastOneByItself() throws Exception {
        Principal menu = AppEnv.menu("1001", "policia");
        paired("DPP-350", "00:01:90:AA:BB:01");
        menu.findViewById(R.id.btn_connimp).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), next.getComponent().getClassName());

        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, next).setup().get();
        assertTrue(AppEnv.screen(scan.getWindow().getDecorView()).contains("\"DPP-350\""));
        shadowOf((ListView) scan.findViewById(R.id.devices)).performItemClick(0);
        Intent printer = waitFor(() -> shadowOf(scan).getNextStartedActivity());
        assertEquals(PrinterActivityDPP.class.getName(), printer.getComponent().getClassName());
        assertEquals("bth://00:01:90:AA:BB:01", printer.getStringExtra("CONNECTION_STRING"));
        assertTrue(scan.isFinishing());

        // connect only: the print screen prints nothing and offers neither button
        PrinterActivityDPP screen = Robolectric.buildActivity(PrinterActivityDPP.class, printer).setup().get();
        idle(3000);
        assertEquals("", PrintRecorder.text());
        assertFalse(screen.findViewById(R.id.print_page).isEnabled());
        assertFalse(screen.findViewById(R.id.print_rebut).isEnabled());

        // the next time, the printer last connected is connected again with no tap
        menu.findViewById(R.id.btn_connimp).performClick();
        ScanActivity again = Robolectric.buildActivity(ScanActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        Intent reconnected = waitFor(() -> shadowOf(again).getNextStartedActivity());
        assertEquals("bth://00:01:90:AA:BB:01", reconnected.getStringExtra("CONNECTION_STRING"));
    }

    @Test
    public void eachPrinterFamilyOpensItsOwnScreen() throws Exception {
        AppEnv.menu("1001", "policia");
        Institucio institucio = SingletonInstitucion.getInstance().getInstitucio();
        assertEquals(PrinterActivityBixolon.class.getName(), screenFor("SPP-R300", "00:01:90:AA:BB:11"));
        assertEquals(PrinterActivityZebraZB.class.getName(), screenFor("XXXX-ZQ520", "00:01:90:AA:BB:12"));
        assertEquals(PrinterActivityDPP250_Castelldefels.class.getName(), screenFor("DPP-250", "00:01:90:AA:BB:13"));
        assertEquals(PrinterActivityDPP.class.getName(), screenFor("Star mPOP", "00:01:90:AA:BB:14"));
        assertTrue("a Star printer prints the ticket as an image", SingletonPrinter.getInstance().getPrinterDades().getImpresVirtual());

        // the institution's settings choose among screens of one family
        String codInstit = institucio.getCodInstit();
        String patro = institucio.getPatroLegtext();
        try {
            institucio.setCodInstit("17062");
            assertEquals(PrinterActivityZebraPolicia.class.getName(), screenFor("XXXX-ZQ520", "00:01:90:AA:BB:15"));
            institucio.setPatroLegtext("olot_zb");
            assertEquals(PrinterActivityOLOT.class.getName(), screenFor("DPP-350", "00:01:90:AA:BB:16"));
        } finally {
            institucio.setCodInstit(codInstit);
            institucio.setPatroLegtext(patro);
        }

        // a printer the app can pair but not drive: the printing error, and no print screen
        assertNull(screenFor("MPT-II", "00:01:90:AA:BB:17"));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.error_impresion_title), shadowOf(alert).getTitle().toString());

        // a printer that does not answer: the connection error, and no print screen
        ShadowBluetoothDevice.reset();
        BluetoothDevice off = paired("DPP-350", "00:01:90:AA:BB:18");
        BluetoothSocket link = off.createRfcommSocketToServiceRecord(UUID.randomUUID());
        shadowOf(link).setConnectException(new IOException("read failed, socket might closed or timeout"));
        link.close(); // the stand-in fails a connection only on a closed socket
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        shadowOf((ListView) scan.findViewById(R.id.devices)).performItemClick(0);
        AlertDialog failed = waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
                ? null : (AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals(app.getString(R.string.error_conexion_bluetootoh_title), shadowOf(failed).getTitle().toString());
        assertNull(shadowOf(scan).getNextStartedActivity());
        assertFalse(scan.isFinishing());
    }

    @Test
    public void setupAsksForWhatIsMissingAndListsThePrintersOnceGiven() throws Exception {
        AppEnv.menu("1001", "policia");
        paired("DPP-350", "00:01:90:AA:BB:21");

        // location permission not given yet: asked for, and the answer goes on with the setup
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        assertEquals(0, ((ListView) scan.findViewById(R.id.devices)).getChildCount());
        String[] asked = shadowOf(scan).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        scan.onRequestPermissionsResult(shadowOf(scan).getLastRequestedPermission().requestCode, asked, granted(asked.length));
        ShadowLooper.idleMainLooper();
        assertTrue(AppEnv.screen(scan.getWindow().getDecorView()).contains("\"DPP-350\""));

        // refused: the location error
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ScanActivity refused = Robolectric.buildActivity(ScanActivity.class).setup().get();
        String[] askedAgain = shadowOf(refused).getLastRequestedPermission().requestedPermissions;
        refused.onRequestPermissionsResult(shadowOf(refused).getLastRequestedPermission().requestCode, askedAgain,
                denied(askedAgain.length));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.error_location_setup_title), shadowOf(alert).getTitle().toString());

        // GPS off: the location settings open, and coming back with it on lists the printers
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ScanActivity gpsOff = Robolectric.buildActivity(ScanActivity.class).setup().get();
        Intent settings = shadowOf(gpsOff).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(gpsOff).receiveResult(settings, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertTrue(AppEnv.screen(gpsOff.getWindow().getDecorView()).contains("\"DPP-350\""));
    }

    @Test
    public void scanPairsTheNewPrintersItFindsAndListsThem() throws Exception {
        AppEnv.menu("1001", "policia");
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        scan.findViewById(R.id.scan_device).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        BluetoothDevice phone = device("Phone of Anna", "00:01:90:AA:BB:31");
        BluetoothDevice printer = device("DPP-350", "00:01:90:AA:BB:32");
        found(phone);
        found(printer);
        // the printer accepted the pairing: its link comes up
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        ShadowLooper.idleMainLooper();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        ShadowLooper.idleMainLooper();

        String screen = AppEnv.screen(scan.getWindow().getDecorView());
        assertTrue(screen, screen.contains("\"DPP-350\""));
        assertFalse(screen, screen.contains("Phone of Anna"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theOlderScanKeepsItsSavedPrinterAfterUsingIt() {
        AppEnv.menu("1001", "policia");
        // a printer its own scan lists is saved when the screen is left
        ActivityController<ScanActivityIntercanvi> first = Robolectric.buildActivity(ScanActivityIntercanvi.class).setup();
        found(device("DPP-350", "00:01:90:AA:BB:41"));
        assertEquals(PrinterActivityDPP.class.getName(), shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());
        first.get().findViewById(R.id.scan_device).performClick();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        found(device("DPP-350", "00:01:90:AA:BB:41"));
        first.pause().stop().destroy();

        // the next visit finds it and prints on it
        ActivityController<ScanActivityIntercanvi> second = Robolectric.buildActivity(ScanActivityIntercanvi.class).setup();
        found(device("DPP-350", "00:01:90:AA:BB:41"));
        assertEquals("bth://00:01:90:AA:BB:41", shadowOf(second.get()).getNextStartedActivity().getStringExtra("CONNECTION_STRING"));
        second.pause().stop().destroy();

        // and it is still known by its address, before it has told its name
        ScanActivityIntercanvi third = Robolectric.buildActivity(ScanActivityIntercanvi.class).setup().get();
        found(device(null, "00:01:90:AA:BB:41"));
        Intent printer = shadowOf(third).getNextStartedActivity();
        assertEquals("bth://00:01:90:AA:BB:41", printer == null ? null : printer.getStringExtra("CONNECTION_STRING"));
    }

    /** Connects a printer of that name from a new scan screen; the print screen it opens, or null. */
    private String screenFor(String name, String mac) throws InterruptedException {
        ShadowBluetoothDevice.reset(); // each printer has its own link
        paired(name, mac);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        shadowOf((ListView) scan.findViewById(R.id.devices)).performItemClick(0);
        for (int i = 0; i < 200 && !scan.isFinishing() && ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        idle(200);
        Intent next = shadowOf(scan).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private void found(BluetoothDevice device) {
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        ShadowLooper.idleMainLooper();
    }

    private static BluetoothDevice device(String name, String mac) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        return device;
    }

    /** The terminal's only paired printer. */
    private static BluetoothDevice paired(String name, String mac) {
        BluetoothDevice device = device(name, mac);
        Set<BluetoothDevice> bonded = new HashSet<>();
        bonded.add(device);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
        return device;
    }

    private static int[] granted(int n) {
        return new int[n]; // PERMISSION_GRANTED is 0
    }

    private static int[] denied(int n) {
        int[] results = new int[n];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        return results;
    }

    private static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 20) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }
}
