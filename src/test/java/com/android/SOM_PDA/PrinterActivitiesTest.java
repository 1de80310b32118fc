package com.android.SOM_PDA;

import static com.android.SOM_PDA.PrintFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.Denuncia;
import com.SessionSingleton;
import com.UtlGravBut;
import com.beans.Institucio;
import com.beans.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.List;
import java.util.function.Consumer;

import printrecorder.PrintRecorder;

/**
 * The older print screens the routers still open: the Datecs receipt, the DPP-250, Olot and
 * port-zone tickets, and the Bixolon and Zebra printers.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterActivitiesTest {

    @Before
    public void setUp() throws Exception {
        PrintFlow.setUp();
    }

    @Test
    public void paymentReceiptPrintsTwoCopiesOnADatecsPrinter() throws Exception {
        Principal menu = menu("1001", "policia", i -> i.setOpcPagament("2"));
        String num = saveTicket(menu, "1001", d -> { });
        UtlGravBut gravbut = new UtlGravBut(menu, SessionSingleton.getInstance().getSession());
        gravbut.insertRebutPag(num, "15/03/2024", "10:30", "100", "", "", "", "", "TAR", "");
        gravbut.updaterebutcobrat(num, "P");
        paired("DPP-350", "00:01:90:AA:BB:61");

        // "Rebut de pagament" on the menu, then the paid ticket
        ListView items = menu.findViewById(R.id.ListMenu);
        shadowOf(items).performItemClick(shadowOf(items).findIndexOfItemContainingText(menu.getString(R.string.main_rebutpag)));
        RecupPag list = (RecupPag) open(shadowOf(menu).getNextStartedActivity());
        shadowOf(list.getListView()).performItemClick(shadowOf(list.getListView()).findIndexOfItemContainingText(num));
        Activity payment = open(shadowOf(list).getNextStartedActivity());
        Activity printing = choosePrinter(shadowOf(payment).getNextStartedActivity());
        assertEquals(PrinterActivityRebutDPP.class.getName(), printing.getClass().getName());

        Intent after = waitFor(() -> shadowOf(printing).getNextStartedActivity());
        assertEquals(Principal.class.getName(), after.getComponent().getClassName());
        String paper = PrintRecorder.text();
        assertEquals(paper, 2, paper.split("datecs text: REBUT DE PAGAMENT", -1).length - 1);
        assertTrue(paper, paper.contains("datecs text: " + num + "\n"));
        assertTrue(paper, paper.contains("datecs text: 15/03/2024\n"));
        assertTrue(paper, paper.contains("datecs text: AGENT QUE EFECTUA EL COBRAMENT\ndatecs text: 1001"));
    }

    @Test
    public void olderDatecsScreensPrintTheirOwnTickets() throws Exception {
        Principal menu = menu("1001", "policia", i -> { });

        // a DPP-250
        String ticket = saveTicket(menu, "1001", d -> { });
        paired("DPP-250", "00:01:90:AA:BB:62");
        Activity printing = choosePrinter(reprint(menu, ticket));
        assertEquals(PrinterActivityDPP250_Castelldefels.class.getName(), printing.getClass().getName());
        waitFor(() -> shadowOf(printing).getNextStartedActivity());
        String paper = PrintRecorder.text();
        assertTrue(paper, paper.contains("datecs text: BUTLLETA DE DENÚNCIA"));
        assertTrue(paper, paper.contains("datecs text: " + ticket + "\n"));
        assertTrue(paper, paper.contains("datecs text: 1234ABC"));

        // a ticket of the port zone: a proposal
        PrintRecorder.clear();
        String port = saveTicket(menu, "1001", d -> d.setZona("901000000035"));
        paired("DPP-350", "00:01:90:AA:BB:63");
        Activity portPrinting = choosePrinter(reprint(menu, port));
        assertEquals(PrinterActivityDPPzonaPort.class.getName(), portPrinting.getClass().getName());
        waitFor(() -> shadowOf(portPrinting).getNextStartedActivity());
        paper = PrintRecorder.text();
        assertTrue(paper, paper.contains("datecs text: Proposta de denúncia"));
        assertTrue(paper, paper.contains("datecs text: " + port + "\n"));

        // Olot's blue zone: its own closing text
        PrintRecorder.clear();
        Institucio institucio = SingletonInstitucion.getInstance().getInstitucio();
        String patro = institucio.getPatroLegtext();
        institucio.setPatroLegtext("olot_zb");
        try {
            String olot = saveTicket(menu, "1001", d -> { });
            Activity olotPrinting = choosePrinter(reprint(menu, olot));
            assertEquals(PrinterActivityOLOT.class.getName(), olotPrinting.getClass().getName());
            waitFor(() -> shadowOf(olotPrinting).getNextStartedActivity());
            paper = PrintRecorder.text();
            assertTrue(paper, paper.contains("datecs text: " + olot + "\n"));
            assertTrue(paper, paper.contains("datecs text: PAGAMENT DE LA DENÚNCIA QUAN NO S'HAGI"));
        } finally {
            institucio.setPatroLegtext(patro);
        }
    }

    @Test
    public void olotAndPortZoneTicketsSignedOnTheTerminalKeepTheirPage() throws Exception {
        // a police ticket: its signatures go inside the page of the ticket
        Principal menu = menu("1001", "policia", i -> i.setSignaturaDigital("1"));
        Session session = SessionSingleton.getInstance().getSession();
        Institucio institucio = SingletonInstitucion.getInstance().getInstitucio();
        String patro = institucio.getPatroLegtext();
        institucio.setPatroLegtext("olot_zb");
        try {
            String olot = signedTicket(menu, session, d -> { });
            paired("DPP-350", "00:01:90:AA:BB:67");
            Activity printing = choosePrinter(reprint(menu, olot));
            assertEquals(PrinterActivityOLOT.class.getName(), printing.getClass().getName());
            waitFor(() -> shadowOf(printing).getNextStartedActivity());
            String paper = PrintRecorder.text();
            assertTrue(paper, paper.contains("datecs text: " + olot + "\n"));
        } finally {
            institucio.setPatroLegtext(patro);
        }

        PrintRecorder.clear();
        String port = signedTicket(menu, session, d -> d.setZona("901000000035"));
        Activity portPrinting = choosePrinter(reprint(menu, port));
        assertEquals(PrinterActivityDPPzonaPort.class.getName(), portPrinting.getClass().getName());
        waitFor(() -> shadowOf(portPrinting).getNextStartedActivity());
        String paper = PrintRecorder.text();
        assertTrue(paper, paper.contains("datecs text: " + port + "\n"));
    }

    @Test
    public void theBarcodeOfAReprintCarriesTheAmountToTheCent() throws Exception {
        Principal menu = menu("1001", "policia", i -> {
            i.setPagCodiBarres(1);
            i.setPagModalitat("2");
        });
        // 2.30 x 100 is 229.99999999999997 as a double
        String num = saveTicket(menu, "1001", d -> d.setImpdenunc("2,30"));
        paired("DPP-250", "00:01:90:AA:BB:68");
        Activity printing = choosePrinter(reprint(menu, num));
        waitFor(() -> shadowOf(printing).getNextStartedActivity());
        String paper = PrintRecorder.text();
        assertTrue(paper, paper.matches("(?s).*datecs barcode 75: 90521\\d*00000230\\d\n.*"));
    }

    /** A saved ticket with the agent's signature drawn on the pad and kept by the app's own save. */
    private static String signedTicket(Principal menu, Session session, Consumer<Denuncia> fill) throws Exception {
        String num = saveTicket(menu, "1001", fill);
        Bitmap firma = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(session.getArrelApp_firmas() + "firmaAgent1_1001" + num + ".png")) {
            firma.compress(Bitmap.CompressFormat.PNG, 0, out);
        }
        new UtlGravBut(menu, session).guardarSignatures(num, "1001", "", session);
        return num;
    }

    @Test
    public void bixolonPrintsTheTicketWhenAskedTo() throws Exception {
        Principal menu = menu("1001", "policia", i -> { });
        String num = saveTicket(menu, "1001", d -> { });
        paired("SPP-R300", "00:15:0E:AA:BB:64");

        Activity printing = choosePrinter(reprint(menu, num));
        assertEquals(PrinterActivityBixolon.class.getName(), printing.getClass().getName());
        assertTrue(AppEnv.screen(printing.getWindow().getDecorView()).contains("\"Bixolon Printer\""));
        assertEquals("", PrintRecorder.text());
        printing.findViewById(R.id.print_page).performClick();
        Intent after = waitFor(() -> shadowOf(printing).getNextStartedActivity());
        assertEquals(Principal.class.getName(), after.getComponent().getClassName());
        String paper = PrintRecorder.text();
        assertTrue(paper, paper.contains("bixolon text: BUTLLETA DE DENÚNCIA"));
        assertTrue(paper, paper.matches("(?s).*bixolon text: +" + num + " .*1234ABC.*"));
    }

    @Test
    public void zebraPrintersPrintTheTicketAsOneLabel() throws Exception {
        // a legal text whose heading comes again in it ("@" breaks the line on this printer)
        String legal = "AVÍS LEGAL@Aquest AVÍS LEGAL no és la notificació oficial.";
        Principal menu = menu("1001", "policia", i -> {
            i.setOpc_textLegal(true);
            i.setTextLegal(legal);
        });
        paired("XXXX-ZQ520", "00:07:4D:AA:BB:65");

        String num = saveTicket(menu, "1001", d -> { });
        Activity printing = choosePrinter(reprint(menu, num));
        assertEquals(PrinterActivityZebraZB.class.getName(), printing.getClass().getName());
        printing.findViewById(R.id.print_page).performClick();
        waitFor(() -> shadowOf(printing).getNextStartedActivity());
        String label = oneLabel(num);
        assertTrue(label, label.contains("1234ABC"));
        // the institution's logo (96 x 96) as graphics
        assertTrue(label, label.contains("EG 12 96 0 0 "));
        assertTrue(label, label.contains(" Aquest AVÍS LEGAL no és la notificació oficial.\r\n"));

        // the police of institution 17062 have their own label
        PrintRecorder.clear();
        Institucio institucio = SingletonInstitucion.getInstance().getInstitucio();
        String codInstit = institucio.getCodInstit();
        institucio.setCodInstit("17062");
        institucio.setTextLegal(legal.replace('@', '\n')); // its lines break at "\n"
        try {
            String police = saveTicket(menu, "1001", d -> { });
            Activity policePrinting = choosePrinter(reprint(menu, police));
            assertEquals(PrinterActivityZebraPolicia.class.getName(), policePrinting.getClass().getName());
            policePrinting.findViewById(R.id.print_page).performClick();
            waitFor(() -> shadowOf(policePrinting).getNextStartedActivity());
            label = oneLabel(police);
            assertTrue(label, label.contains(" Aquest AVÍS LEGAL no és la notificació oficial.\r\n"));
        } finally {
            institucio.setCodInstit(codInstit);
        }
    }

    @Test
    public void zebraBlueZoneTicketSendsItsAnnulmentBlockInThePrintersEncoding() throws Exception {
        Principal menu = menu("2001", "zonablava", i -> { });
        paired("XXXX-ZQ520", "00:07:4D:AA:BB:66");
        Institucio institucio = SingletonInstitucion.getInstance().getInstitucio();
        String codInstit = institucio.getCodInstit();
        // as the blue-zone search leaves it for the ticket it opens
        NovaDenTab.TipusButlleti = "Z";
        try {
            // the ZB label, then the label of the police of 17062
            for (String instit : new String[]{codInstit, "17062"}) {
                institucio.setCodInstit(instit);
                PrintRecorder.clear();
                String num = saveTicket(menu, "2001", BLUE_ZONE);
                Activity printing = choosePrinter(reprint(menu, num));
                printing.findViewById(R.id.print_page).performClick();
                waitFor(() -> shadowOf(printing).getNextStartedActivity());
                String label = oneLabel(num);
                assertTrue(label, label.contains(" IMPORT ANUL·LACIÓ\r\n") && label.contains(" DATA ANUL·LACIÓ\r\n"));
            }
        } finally {
            institucio.setCodInstit(codInstit);
            NovaDenTab.TipusButlleti = "D";
        }
    }

    /**
     * The one label printed: its header (with the logo after it) and its table each sent once,
     * MATRÍCULA in the printer's one-byte encoding, the ticket's number in it, PRINT at its end.
     */
    private static String oneLabel(String num) {
        List<String> labels = PrintRecorder.entries();
        assertEquals(labels.toString(), 1, labels.size());
        String label = labels.get(0);
        String header = label.substring(0, label.indexOf("\r\n")).replace("zebra label: ", "");
        assertTrue(label, header.startsWith("! 0 200 200 "));
        for (String once : new String[]{header, "TEXT 5 0 423 ", " MATRÍCULA "}) {
            assertEquals(once + " in " + label, 1, label.split(once, -1).length - 1);
        }
        assertTrue(label, label.contains(" " + num + " "));
        assertTrue(label, label.trim().endsWith("PRINT"));
        return label;
    }
}
