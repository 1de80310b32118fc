package com.android.SOM_PDA.Printers.Refactor;

import static com.android.SOM_PDA.PrintFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.android.SOM_PDA.PrintFlow;
import com.android.SOM_PDA.Principal;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.Bluetooth.Activities.ScanActivityNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import printrecorder.PrintRecorder;

/**
 * Printing a ticket from its preview on a Datecs printer (ScanActivityNew → StartImpressioDPP →
 * ImprimirActivityDPP): what each kind of document puts on paper.
 */
@RunWith(RobolectricTestRunner.class)
public class ImprimirActivityDPPTest {

    @Before
    public void setUp() throws Exception {
        PrintFlow.setUp();
    }

    @Test
    public void previewPrintsTheTicketOnADatecsPrinterAndGoesBackToTheMenu() throws Exception {
        // an institution that pays by barcode, the barcode being the ticket number
        Principal menu = menu("1001", "policia", i -> {
            i.setPagCodiBarres(1);
            i.setCodiBarresAnulacio("1");
        });
        String num = saveTicket(menu, "1001", d -> { });
        paired("DPP-350", "00:01:90:AA:BB:41");

        Intent scanIntent = reprint(menu, num);
        assertEquals(ScanActivityNew.class.getName(), scanIntent.getComponent().getClassName());
        Activity scan = open(scanIntent);
        shadowOf((ListView) scan.findViewById(R.id.devices)).performItemClick(0);
        Intent printIntent = waitFor(() -> shadowOf(scan).getNextStartedActivity());
        assertEquals(ImprimirActivityDPP.class.getName(), printIntent.getComponent().getClassName());
        assertEquals("bth://00:01:90:AA:BB:41", printIntent.getStringExtra("CONNECTION_STRING"));
        assertFalse("the scan screen stays under the print screen", scan.isFinishing());

        Activity printing = open(printIntent);
        Intent after = waitFor(() -> shadowOf(printing).getNextStartedActivity());
        assertEquals(Principal.class.getName(), after.getComponent().getClassName());
        String paper = PrintRecorder.text();
        assertTrue(paper, paper.contains("datecs text: BUTLLETA DE DENÚNCIA"));
        assertTrue(paper, paper.contains("datecs text: " + num + "\n"));
        assertTrue(paper, paper.contains("datecs text: 1234ABC"));
        assertTrue(paper, paper.contains("datecs text: Art. 94-2 (RGC-"));
        assertTrue(paper, paper.contains("datecs text: ESTACIONAR EN UN LLOC PROHIBIT"));
        assertTrue(paper, paper.contains("datecs barcode 75: " + num));
    }

    @Test
    public void blueZoneTicketAddsItsAnnulmentPage() throws Exception {
        Principal menu = menu("2001", "zonablava", i -> { });
        String num = saveTicket(menu, "2001", BLUE_ZONE);
        paired("DPP-350", "00:01:90:AA:BB:42");

        Activity printing = choosePrinter(reprint(menu, num));
        waitFor(() -> shadowOf(printing).getNextStartedActivity());
        String paper = PrintRecorder.text();
        String annulment = paper.substring(paper.indexOf("datecs text: ANUL·LACIÓ"));
        assertTrue(paper, annulment.contains("datecs text: IMPORT ANUL·LACIÓ"));
        assertTrue(paper, annulment.contains("datecs text: 6,00€"));
        assertTrue(paper, annulment.contains("datecs text: 15/03/24 12:30"));
    }

    @Test
    public void eachKindOfDocumentPrintsItsOwnParts() throws Exception {
        Principal menu = menu("1001", "policia", i -> { });
        paired("DPP-350", "00:01:90:AA:BB:43");

        // an alcohol test: its diligence number
        String alcohol = saveTicket(menu, "1001", d -> {
            d.setAddTipusButlleti("A");
            d.setIdInfraccio("1004");
            d.setCodInfraccio("20101");
            d.setImpdenunc("500");
            d.setNumeroDiligenciaAlcoholemia("DIL-77");
        });
        String paper = print(menu, alcohol);
        assertTrue(paper, paper.contains("datecs text: NÚM. DILIGÈNCIA : DIL-77"));
        assertFalse("no payment by barcode here", paper.contains("datecs barcode"));

        // a civic-behaviour report: no vehicle
        String civic = saveTicket(menu, "1001", d -> {
            d.setTipusbutlleti("S");
            d.setIdInfraccio("2001");
            d.setCodInfraccio("12101");
            d.setImpdenunc("100");
        });
        paper = print(menu, civic);
        assertTrue(paper, paper.contains("datecs text: " + civic + "\n"));
        assertTrue(paper, paper.contains("datecs text: Art. 12-1 (OMC-"));
        assertFalse(paper, paper.contains("MATRÍCULA"));

        // a tow: signed by the police agent who asked for it
        Principal tow = menu("3001", "grua", i -> { });
        String towed = saveTicket(tow, "3001", d -> {
            d.setTipusbutlleti("G");
            d.setIdInfraccio("1005");
            d.setCodInfraccio("94202");
            d.setAgentPOL("1001");
        });
        paper = print(tow, towed);
        assertTrue(paper, paper.contains("datecs text: AGENT\ndatecs text: 1001"));
    }

    @Test
    public void aPrinterSwitchedOffBeforePrintingGivesAnErrorAndNoCrash() throws Exception {
        Principal menu = menu("1001", "policia", i -> { });
        String num = saveTicket(menu, "1001", d -> { });
        BluetoothDevice printer = paired("DPP-350", "00:01:90:AA:BB:44");
        Activity scan = open(reprint(menu, num));
        shadowOf((ListView) scan.findViewById(R.id.devices)).performItemClick(0);
        Intent printIntent = waitFor(() -> shadowOf(scan).getNextStartedActivity());

        // the printer goes off before the print screen opens
        scan.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        ShadowLooper.idleMainLooper();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        open(printIntent);
        AlertDialog error = waitFor(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals(scan.getString(R.string.error_impresio), shadowOf(error).getMessage().toString());
        Thread.sleep(500);
        assertEquals(crashes.toString(), 0, crashes.size());
    }

    /** Reprints the ticket on the paired printer: what came out on paper. */
    private static String print(Principal menu, String num) throws Exception {
        PrintRecorder.clear();
        Activity printing = choosePrinter(reprint(menu, num));
        waitFor(() -> shadowOf(printing).getNextStartedActivity());
        return PrintRecorder.text();
    }
}
