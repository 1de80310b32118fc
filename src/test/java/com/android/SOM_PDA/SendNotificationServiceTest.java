package com.android.SOM_PDA;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.Denuncia;
import com.SingletonDenuncia;
import com.UtlGravBut;
import com.utilities.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import localserver.LocalServer;

/** Background sending: what the app leaves pending goes to the server in the service's passes. */
@RunWith(RobolectricTestRunner.class)
public class SendNotificationServiceTest {

    private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', (byte) 0xFF, (byte) 0xD9};
    private static int serial;

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        SingletonDenuncia.getInstance().resetDenuncia();
    }

    @Test
    public void pendingTicketPhotoAndReceiptReachTheServer() throws Exception {
        AppEnv.menu("1001", "policia");
        String but = butlleti();
        File xml = ticketFile("butlleti_" + but + ".xml", but, "5678CDF", 40);
        File foto = new File(IniciBBDD.session.getArrelApp_transf(), Utilities.imgFileName(but, IniciBBDD.institucio, "D", "5678CDF"));
        Files.write(foto.toPath(), JPEG);
        IniciBBDD.gb.insertRebutPag(but, "01/06/2024", "10:15", "90", "", "", "", "", "E", "ref" + but);
        // a preview closed since: its onDestroy closes the shared gravbut.db
        UtlGravBut.closeIfOpened();

        SendNotificationService service = startedService();
        assertEquals("5678CDF", ticket(but).get("OBJMAT"));
        assertFalse(xml.exists());
        assertTrue(new File(Utilities.GetSDCard(), "SOMINTEC/deleteServei/" + xml.getName()).exists());
        assertTrue(AppEnv.server.payments().stream().anyMatch(p -> p.get("pstrButlleti").equals(but) && p.get("pstrImport").equals("90")));
        assertEquals("P", estatRebut(but));
        // photos wait for a pass that finds no ticket pending
        assertTrue(foto.exists());

        nextPass(service);
        assertFalse(foto.exists());
        LocalServer.ReceivedFile rebuda = AppEnv.server.receivedFiles().stream().filter(f -> f.nom.equals(foto.getName())).findFirst().get();
        assertArrayEquals(JPEG, rebuda.dades);
    }

    @Test
    public void serverAnswerDecidesWhereATicketFileGoes() throws Exception {
        AppEnv.menu("1001", "policia");
        String original = butlleti(), robat = butlleti(), buit = butlleti();
        String plate = "9" + (System.nanoTime() % 1000) + "STL";
        AppEnv.server.addVehicle(plate, "SEAT", "LEON", "NEGRE", "TURISME", "").sustraccion = true;
        ticketFile("butlleti_" + original + ".xml", original, "1111BBB", 40);
        SendNotificationService service = startedService();
        // the same number for another plate: the same ticket sent again would be taken as received
        File duplicat = ticketFile("butlleti_" + original + "_2.xml", original, "1112BBB", 40);
        File alerta = ticketFile("butlleti_" + robat + ".xml", robat, plate, 40);
        File petit = ticketFile("butlleti_" + buit + ".xml", buit, "2222CCC", 0);

        nextPass(service);
        assertTrue(new File(IniciBBDD.session.getArrelApp_duplicats(), duplicat.getName()).exists());
        // the duplicate is recorded in terminal.xml, for the menu and the preview to warn of
        assertEquals("5", Utilities.GetParametreTerminal("ERROR", IniciBBDD.session));
        Utilities.SetParametreTerminal("ERROR", "0", IniciBBDD.session);
        assertEquals(1, AppEnv.server.receivedTickets().stream().filter(t -> t.butlleti.equals(original)).count());
        ticket(robat);
        assertTrue(new File(Utilities.GetSDCard(), "SOMINTEC/deleteAlerta/" + alerta.getName()).exists());
        assertTrue(new File(IniciBBDD.session.getArrelApp_errors(), petit.getName()).exists());
        assertFalse(AppEnv.server.receivedTickets().stream().anyMatch(t -> t.butlleti.equals(buit)));
        assertFalse(duplicat.exists() || alerta.exists() || petit.exists());
    }

    @Test
    public void towAgentSendsItsPendingTicketsAndProposal() throws Exception {
        AppEnv.menu("3001", "grua");
        // a terminal that never saved a proposal has no PROPOSTA table: its tickets go all the same
        String but = butlleti();
        ticketFile("butlleti_" + but + ".xml", but, "6666GRU", 40);
        SendNotificationService service = startedService();
        assertTrue(AppEnv.server.receivedTickets().stream().anyMatch(t -> t.butlleti.equals(but)));

        Denuncia proposta = SingletonDenuncia.getInstance().getDenuncia();
        proposta.setButlleti(butlleti());
        proposta.setMatricula("7777GRU");
        proposta.setDesmarca("FORD");
        proposta.setColor("BLAU");
        // as PreviewActivity saves a tow proposal: its row in PROPOSTA and its XML in Transf/
        IniciBBDD.gb.crearTaulaProposta();
        int id = IniciBBDD.gb.guardaPropostaAGravbut(proposta);
        ticketFile("butlleti_" + proposta.getButlleti() + ".xml", proposta.getButlleti(), "7777GRU", 40);

        nextPass(service);
        assertTrue(AppEnv.server.towTasks().stream().anyMatch(t -> proposta.getButlleti().equals(t.get("CODI"))
                && "7777GRU".equals(t.get("MATRICULA")) && "FORD".equals(t.get("MARCA"))));
        Cursor c = UtlGravBut.db_gravbut.rawQuery("SELECT is_sended FROM PROPOSTA WHERE id = " + id, null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        c.close();
    }

    /** The service IniciBBDD started at login, created and run as the system would: its first pass. */
    static SendNotificationService startedService() throws InterruptedException {
        Intent started = null, next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (SendNotificationService.class.getName().equals(next.getComponent().getClassName())) started = next;
        }
        SendNotificationService service = Robolectric.buildService(SendNotificationService.class, started).create().startCommand(0, 1).get();
        if (service.th != null) service.th.join(60000);
        return service;
    }

    /** The pass the service posts itself for one PERIOD later. */
    private static void nextPass(SendNotificationService service) throws InterruptedException {
        Thread before = service.th;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SendNotificationService.PERIOD));
        assertTrue(service.th != before);
        service.th.join(60000);
    }

    private static LocalServer.ReceivedTicket ticket(String butlleti) {
        return AppEnv.server.receivedTickets().stream().filter(t -> t.butlleti.equals(butlleti)).findFirst().get();
    }

    private static String estatRebut(String butlleti) {
        Cursor c = UtlGravBut.db_gravbut.rawQuery("SELECT estat FROM REBUTPAG WHERE butlleti = ?", new String[]{butlleti});
        String estat = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return estat;
    }

    private static String butlleti() {
        return String.format("0017%05d", (System.nanoTime() / 1000 + serial++) % 100000);
    }

    /** A ticket XML as PreviewActivity writes it into Transf/ (BUTLLETI root, ButlletiXML's fields). */
    private static File ticketFile(String nom, String butlleti, String matricula, int linies) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><BUTLLETI>");
        xml.append("<NUMPDA>001</NUMPDA><DID></DID><VERSIOAPK>9764</VERSIOAPK><OBJUSUARI>1001</OBJUSUARI>");
        xml.append("<OBJINSTIT>").append(IniciBBDD.institucio.getDboIdInstit()).append("</OBJINSTIT>");
        xml.append("<OBJCODINSTIT>").append(IniciBBDD.institucio.getCodInstit()).append("</OBJCODINSTIT>");
        xml.append("<TIPUSBUTLLETI>D</TIPUSBUTLLETI><OBJBUTLLETI>").append(butlleti).append("</OBJBUTLLETI>");
        xml.append("<OBJDATAINFRAC>01/06/2024</OBJDATAINFRAC><OBJHORAINFRAC>10:15</OBJHORAINFRAC>");
        xml.append("<OBJMAT>").append(matricula).append("</OBJMAT><OBJOBSERVACIONS>");
        for (int i = 0; i < linies; i++) xml.append("Vehicle estacionat en zona de carrega i descarrega. ");
        xml.append("</OBJOBSERVACIONS></BUTLLETI>");
        File file = new File(IniciBBDD.session.getArrelApp_transf(), nom);
        Files.write(file.toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
