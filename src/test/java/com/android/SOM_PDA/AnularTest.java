package com.android.SOM_PDA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.UtlGravBut;
import com.android.SOM_PDA.Constants.ConstMENU;
import com.beans.Institucio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import localserver.LocalServer;

/** J17: "Anul·lar denúncia": the ticket's details, the reason, the server's cancellation, gravbut. */
@RunWith(RobolectricTestRunner.class)
public class AnularTest {

    private static final String MOTIU = "Error en la matrícula";

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
    }

    @Test
    public void cancelsAListedTicketOnTheServerAndInGravbut() {
        Principal menu = RecupDenTest.menu("1001", "policia", inst -> inst.setOpcTipusAnulacio("2"));
        String num = RecupDenTest.desa("1001", "", 0, false);
        enviaAlServidor(num);

        RecupDen recup = RecupDenTest.obrir(menu, ConstMENU.ANULADEN_ID);
        RecupDenTest.fila(recup, num).findViewById(R.id.tv_denun_list).performClick();
        Intent next = shadowOf(recup).getNextStartedActivity();
        assertEquals(num, next.getStringExtra(Anular.IDBUTLLETA));
        Anular anular = Robolectric.buildActivity(Anular.class, next).setup().get();
        String pantalla = AppEnv.screen(anular.getWindow().getDecorView());
        assertTrue(pantalla, pantalla.contains("#impmat \"1234ABC\""));
        assertTrue(pantalla, pantalla.matches("(?s).*#impimport \"200[,.]00 / 50[,.]00\".*"));
        assertTrue(pantalla, pantalla.contains(anular.getString(R.string.impbut_txtarticle) + " 94-2 (RGC-REGLAMENT GENERAL DE CIRCULACIÓ)"));

        Dialog dialog = demanaMotiu(anular, MOTIU);
        assertFalse(dialog.isShowing());
        espera(anular);

        assertEquals(anular.getString(R.string.anular_dialog_anulada), ShadowToast.getTextOfLatestToast());
        assertEquals("1", columna(num, "anulada"));
        assertEquals(MOTIU, columna(num, "anulmotiu"));
        LocalServer.ReceivedTicket rebuda = alServidor(num);
        assertTrue(rebuda.anulada);
        assertEquals(MOTIU, rebuda.motiuAnulacio);
        assertEquals("1001", rebuda.agentAnulacio);
    }

    @Test
    public void aReasonOfFiveLettersIsRefused() {
        RecupDenTest.menu("1001", "policia", inst -> { });
        String num = RecupDenTest.desa("1001", "", 0, false);
        int crides = AppEnv.server.calls().size();
        Anular anular = obre(num);

        Dialog dialog = demanaMotiu(anular, "  abcde ");
        assertTrue(dialog.isShowing());
        assertEquals(anular.getString(R.string.anular_dialog_motiucurt), ShadowToast.getTextOfLatestToast());
        assertEquals(crides, AppEnv.server.calls().size());
        assertEquals("", columna(num, "anulmotiu"));
    }

    @Test
    public void aServerErrorKeepsTheTicketAndTheStoredReasonIsSentAgain() {
        RecupDenTest.menu("1001", "policia", inst -> { });
        String num = RecupDenTest.desa("1001", "", 0, false);
        Anular anular = obre(num);
        demanaMotiu(anular, MOTIU);
        espera(anular);
        assertEquals("Denuncia " + num + " no trobada", ShadowToast.getTextOfLatestToast());
        assertEquals("0", columna(num, "anulada"));
        assertEquals(MOTIU, columna(num, "anulmotiu"));

        enviaAlServidor(num);
        Anular altraVegada = obre(num);
        Button boto = altraVegada.findViewById(R.id.btn_nou);
        assertEquals(altraVegada.getString(R.string.anular_btn_anular_comprobar), boto.getText().toString());
        boto.performClick();
        espera(altraVegada);
        assertEquals("1", columna(num, "anulada"));
        assertEquals(MOTIU, alServidor(num).motiuAnulacio);
    }

    @Test
    public void aTicketAlreadyCancelledOnTheServerIsMarkedCancelledHere() {
        RecupDenTest.menu("1001", "policia", inst -> { });
        String num = RecupDenTest.desa("1001", "", 0, false);
        enviaAlServidor(num);
        alServidor(num).anulada = true;

        Anular anular = obre(num);
        demanaMotiu(anular, MOTIU);
        espera(anular);
        assertEquals(anular.getString(R.string.anular_dialog_anulada), ShadowToast.getTextOfLatestToast());
        assertEquals("1", columna(num, "anulada"));
    }

    @Test
    public void cancelTypeOneOpensTheNewestLiveTicketWithoutAList() {
        Principal menu = RecupDenTest.menu("1001", "policia", inst -> inst.setOpcTipusAnulacio("1"));
        RecupDenTest.desa("1001", "", 0, false);
        String darrera = RecupDenTest.desa("1001", "", -10 * 60_000L, false);
        RecupDenTest.desa("1001", "", -20 * 60_000L, true);

        RecupDen recup = RecupDenTest.obrir(menu, ConstMENU.ANULADEN_ID);
        assertTrue(recup.isFinishing());
        Intent next = shadowOf(recup).getNextStartedActivity();
        assertEquals(Anular.class.getName(), next.getComponent().getClassName());
        assertEquals(darrera, next.getStringExtra(Anular.IDBUTLLETA));
    }

    @Test
    public void anAlcoholTicketShowsItsDeviceAndReadings() {
        RecupDenTest.menu("1001", "policia", inst -> { });
        InfraccioBBDD.TipInfrac = "ZB";
        String num = RecupDenTest.desa("1001", "", 0, false, d -> {
            d.setIdInfraccio("1004");
            d.setCodListDades("ETILÒMETRE EVIDENCIAL");
            d.setCodmarcadis("DRÄGER");
            d.setCodmodelo("ALCOTEST 9510");
            d.setCodnumser("ARKA-0001");
            d.setCoddatarev("31/12/2030");
            d.setPrimerah("10:05");
            d.setPrimera("0,45");
            d.setSegonah("10:20");
            d.setSegona("0,43");
        });
        TextView fet = obre(num).findViewById(R.id.impfetden);
        assertEquals("CONDUIR AMB UNA TAXA D'ALCOHOL SUPERIOR A LA PERMESA"
                + fet.getContext().getString(R.string.impbut_descripextend_txtaparell).replace("#APARELLTIPUS#", "ETILÒMETRE EVIDENCIAL")
                        .replace("#APARELLMARCA#", "DRÄGER").replace("#APARELLMODEL#", "ALCOTEST 9510")
                        .replace("#APARELLNUMSERIE#", "ARKA-0001").replace("#APARELLDATACALIB#", "31/12/2030")
                + fet.getContext().getString(R.string.impbut_descripextend_txtmesuresalc).replace("#PRIMERAH#", "10:05")
                        .replace("#PRIMERA#", "0,45").replace("#SEGONAH#", "10:20").replace("#SEGONA#", "0,43"),
                fet.getText().toString());
    }

    // ---- helpers

    private static Anular obre(String num) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Anular.class).putExtra(Anular.IDBUTLLETA, num);
        return Robolectric.buildActivity(Anular.class, intent).setup().get();
    }

    /** Presses "Anul·lar", types the reason and accepts; gives the reason dialog. */
    private static Dialog demanaMotiu(Anular anular, String motiu) {
        anular.findViewById(R.id.btn_nou).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.anul_dialog_observ)).setText(motiu);
        dialog.findViewById(R.id.anul_dialog_btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /** Waits for the server's answer: the screen closes once it has shown it. */
    private static void espera(Anular anular) {
        long fi = System.currentTimeMillis() + 30_000;
        while (!anular.isFinishing() && System.currentTimeMillis() < fi) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("no answer from the server", anular.isFinishing());
    }

    /** Sends the ticket to the server as the preview does (TransfXMLDen). */
    private static void enviaAlServidor(String num) {
        Institucio inst = IniciBBDD.institucio;
        String xml = "<BUTLLETA><OBJBUTLLETI>" + num + "</OBJBUTLLETI><OBJMAT>1234ABC</OBJMAT></BUTLLETA>";
        String resposta = new WSCalls().SendSingleNotification(inst.getUrlWebService(), inst.getCodInstit(),
                Principal.idterminal, xml, RuntimeEnvironment.getApplication(), inst.getDboIdInstit());
        assertTrue(resposta, resposta.startsWith("OK"));
    }

    private static LocalServer.ReceivedTicket alServidor(String num) {
        for (LocalServer.ReceivedTicket t : AppEnv.server.receivedTickets()) {
            if (t.butlleti.equals(num)) return t;
        }
        throw new AssertionError("ticket " + num + " not on the server");
    }

    private static String columna(String num, String columna) {
        try (Cursor c = UtlGravBut.db_gravbut.query("BUTLLETA", new String[]{columna}, "butlleti=?", new String[]{num}, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }
}
