package com.android.SOM_PDA.Printers.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.Denuncia;
import com.SessionSingleton;
import com.SingletonDenuncia;
import com.UtlButlleti;
import com.UtlGravBut;
import com.android.SOM_PDA.AppEnv;
import com.android.SOM_PDA.PreviewActivity;
import com.android.SOM_PDA.Principal;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.RecupDen;
import com.android.SOM_PDA.RecupPag;
import com.android.SOM_PDA.SingletonInstitucion;
import com.android.SOM_PDA.Printers.Singletons.SingletonPrinter;
import com.beans.Institucio;
import com.beans.Session;
import com.utilities.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

import printrecorder.PrintRecorder;

/**
 * The print screen of the Star and Rongta printers (and of Datecs ones connected from the menu):
 * the ticket or the receipt drawn as one image and sent as raster.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterActivityDPPTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        // a normal permission: granted when the app is installed
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
        SingletonPrinter.getInstance().init();
        PrintRecorder.clear();
    }

    @Test
    public void starPrinterPrintsTheTicketAsOneImageAndGoesBackToTheMenu() throws Exception {
        Principal menu = menu("1001", "policia", i -> { });
        String num = saveTicket(menu, "1001", d -> { });
        paired("Star SM-L200", "00:11:62:AA:BB:51");

        Activity printing = choosePrinter(reprint(menu, num));
        assertEquals(PrinterActivityDPP.class.getName(), printing.getClass().getName());
        Intent after = waitFor(() -> shadowOf(printing).getNextStartedActivity());
        assertEquals(Principal.class.getName(), after.getComponent().getClassName());
        String paper = PrintRecorder.text();
        assertTrue(paper, paper.contains("star open BT:00:11:62:AA:BB:51"));
        assertTrue(paper, paper.matches("(?s).*star image 576x\\d+.*"));
        assertFalse("nothing goes through the Datecs page printer", paper.contains("datecs"));
    }

    @Test
    public void rongtaPrinterGetsTheTicketAsARasterImageOverItsLink() throws Exception {
        Principal menu = menu("1001", "policia", i -> { });
        String num = saveTicket(menu, "1001", d -> { });
        BluetoothDevice rongta = paired("RPP320", "00:12:6F:AA:BB:52");
        Intent scanIntent = reprint(menu, num);

        // what the printer receives on its serial link
        ShadowBluetoothDevice.reset();
        InputStream link = shadowOf(rongta.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        Thread printer = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                for (int n; (n = link.read(buffer)) > 0; ) {
                    synchronized (received) {
                        received.write(buffer, 0, n);
                    }
                }
            } catch (IOException e) {
                // link closed
            }
        });
        printer.setDaemon(true);
        printer.start();

        Activity scan = open(scanIntent);
        shadowOf((ListView) scan.findViewById(R.id.devices)).performItemClick(0);
        Activity printing = open(waitFor(() -> shadowOf(scan).getNextStartedActivity()));
        Intent after = waitFor(() -> shadowOf(printing).getNextStartedActivity());
        assertEquals(Principal.class.getName(), after.getComponent().getClassName());
        byte[] data;
        synchronized (received) {
            data = received.toByteArray();
        }
        // ESC/POS raster image: GS v 0, 72 bytes (576 dots) a row
        int at = indexOf(data, new byte[]{0x1D, 0x76, 0x30});
        assertTrue("no raster image in " + data.length + " bytes", at >= 0);
        assertEquals(72, (data[at + 4] & 0xFF) | ((data[at + 5] & 0xFF) << 8));
        assertEquals("", PrintRecorder.text());
    }

    @Test
    public void paymentReceiptOnAStarPrinterIsPrintedAsAnImage() throws Exception {
        Principal menu = menu("1001", "policia", i -> i.setOpcPagament("2"));
        String num = saveTicket(menu, "1001", d -> { });
        paid(menu, num);
        paired("Star SM-L200", "00:11:62:AA:BB:53");

        Intent scanIntent = receipt(menu, num);
        assertEquals("R", Principal.Imprimeix);
        Activity printing = choosePrinter(scanIntent);
        assertEquals(PrinterActivityDPP.class.getName(), printing.getClass().getName());
        Intent after = waitFor(() -> shadowOf(printing).getNextStartedActivity());
        assertEquals(Principal.class.getName(), after.getComponent().getClassName());
        assertTrue(PrintRecorder.text(), PrintRecorder.text().matches("(?s).*star image 576x\\d+.*"));
    }

    private static int indexOf(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            if (data[i] == part[0] && data[i + 1] == part[1] && data[i + 2] == part[2]) return i;
        }
        return -1;
    }

    /** The ticket's payment, recorded as paid by the app's own receipt methods. */
    private static void paid(Context context, String num) {
        UtlGravBut gravbut = new UtlGravBut(context, SessionSingleton.getInstance().getSession());
        gravbut.insertRebutPag(num, "15/03/2024", "10:30", "100", "", "", "", "", "TAR", "");
        gravbut.updaterebutcobrat(num, "P");
    }

    /** "Rebut de pagament" on the menu, then the paid ticket: the printer scan screen it opens. */
    private static Intent receipt(Principal menu, String num) throws Exception {
        ListView items = menu.findViewById(R.id.ListMenu);
        shadowOf(items).performItemClick(shadowOf(items).findIndexOfItemContainingText(menu.getString(R.string.main_rebutpag)));
        RecupPag list = (RecupPag) open(shadowOf(menu).getNextStartedActivity());
        shadowOf(list.getListView()).performItemClick(shadowOf(list.getListView()).findIndexOfItemContainingText(num));
        Activity payment = open(shadowOf(list).getNextStartedActivity());
        return shadowOf(payment).getNextStartedActivity();
    }

    /** The menu of an agent; options changes the institution's settings the login has read. */
    private static Principal menu(String agent, String password, Consumer<Institucio> options) {
        Intent next = AppEnv.login(AppEnv.launch(), agent, password);
        options.accept(SingletonInstitucion.getInstance().getInstitucio());
        Principal menu = Robolectric.buildActivity(Principal.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return menu;
    }

    /**
     * A ticket of now, with plate 1234ABC, numbered by the app's own numbering and recorded in
     * gravbut.db by the app's own save.
     */
    private static String saveTicket(Context context, String agent, Consumer<Denuncia> fill) {
        SingletonDenuncia.getInstance().resetDenuncia();
        Denuncia d = SingletonDenuncia.getInstance().getDenuncia();
        Date now = new Date();
        d.setTipusbutlleti("D");
        d.setCodiagent(agent);
        d.setMatricula("1234ABC");
        d.setDataInfraccio(new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(now));
        d.setHorainfrac(new SimpleDateFormat("HH:mm", Locale.ROOT).format(now));
        d.setIdInfraccio("1001");
        d.setCodInfraccio("94201");
        d.setDescInfraccio("ESTACIONAR EN UN LLOC PROHIBIT PER LA SENYALITZACIÓ");
        d.setImpdenunc("200");
        fill.accept(d);
        Institucio institucio = SingletonInstitucion.getInstance().getInstitucio();
        String type = d.getTipusbutlleti();
        UtlButlleti.crearNumButlleta(context, institucio, type);
        d.setTipusbutlleti(type);
        Session session = SessionSingleton.getInstance().getSession();
        assertTrue(new UtlGravBut(context, session).DesaButlletiGravBut(session, institucio));
        Utilities.IncrementaCntButlleti(session, type); // the next ticket gets the next number
        return d.getButlleti();
    }

    /** "Cercar denúncia" on the menu, the ticket on its list, "Imprimir" on its preview: the screen that opens. */
    private static Intent reprint(Principal menu, String num) {
        ListView items = menu.findViewById(R.id.ListMenu);
        shadowOf(items).performItemClick(shadowOf(items).findIndexOfItemContainingText(menu.getString(R.string.main_cercaden)));
        RecupDen list = Robolectric.buildActivity(RecupDen.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.lv_list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            TextView row = rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_denun_list);
            if (row.getText().toString().startsWith(num + " ")) row.performClick();
        }
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        preview.findViewById(R.id.btn_nou).performClick();
        return shadowOf(preview).getNextStartedActivity();
    }

    /** The terminal's only paired printer. */
    private static BluetoothDevice paired(String name, String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        Set<BluetoothDevice> bonded = new HashSet<>();
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        return device;
    }

    /**
     * The scan screen: the paired printer is tapped, unless the printer last used connects by
     * itself. The print screen it opens.
     */
    private static Activity choosePrinter(Intent scanIntent) throws Exception {
        ShadowBluetoothDevice.reset(); // a new link each time: the stand-in keeps one socket
        Activity scan = open(scanIntent);
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        Intent next = shadowOf(scan).getNextStartedActivity();
        if (next == null) {
            shadowOf((ListView) scan.findViewById(R.id.devices)).performItemClick(0);
            next = waitFor(() -> shadowOf(scan).getNextStartedActivity());
        }
        return open(next);
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Lets the app's threads and the main looper run until the value is there (10 s at most). */
    private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            T got = value.get();
            if (got != null) return got;
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError("timed out");
    }
}
