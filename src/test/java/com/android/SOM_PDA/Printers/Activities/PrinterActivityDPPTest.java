package com.android.SOM_PDA.Printers.Activities;

import static com.android.SOM_PDA.PrintFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.SessionSingleton;
import com.UtlGravBut;
import com.android.SOM_PDA.PrintFlow;
import com.android.SOM_PDA.Principal;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.RecupPag;
import com.android.SOM_PDA.SingletonInstitucion;
import com.beans.Institucio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import printrecorder.PrintRecorder;

/**
 * The print screen of the Star and Rongta printers (and of Datecs ones connected from the menu):
 * the ticket or the receipt drawn as one image and sent as raster.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterActivityDPPTest {

    @Before
    public void setUp() throws Exception {
        PrintFlow.setUp();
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
        assertFalse("nothing goes through the Datecs page printer", paper.contains("datecs"));

        // the footer runs on to a second line by itself: the image keeps that line, as it keeps
        // the same footer broken by {br}
        int height = starImageHeight();
        Institucio institucio = SingletonInstitucion.getInstance().getInstitucio();
        String peu = institucio.getTxtPeu();
        int cut = peu.lastIndexOf(' ', 47);
        assertTrue(peu, peu.length() > 47 && cut > 0 && !peu.contains("{br}"));
        institucio.setTxtPeu(peu.substring(0, cut) + "{br}" + peu.substring(cut + 1));
        PrintRecorder.clear();
        Activity again = choosePrinter(reprint(menu, num));
        waitFor(() -> shadowOf(again).getNextStartedActivity());
        assertEquals(PrintRecorder.text(), height, starImageHeight());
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
        starImageHeight();
    }

    /** The height in dots of the one image the Star printer got. */
    private static int starImageHeight() {
        Matcher image = Pattern.compile("(?s).*star image 576x(\\d+).*").matcher(PrintRecorder.text());
        assertTrue(PrintRecorder.text(), image.matches());
        return Integer.parseInt(image.group(1));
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
}
