package com.android.SOM_PDA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.SessionSingleton;
import com.UtlButlleti;
import com.android.SOM_PDA.Constants.ConstMENU;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDateTime;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/**
 * The parking ticket screen (Ticket), as the parking-ticket agent opens it from the menu: a
 * plate's ticket checked on the server. Its purchase (wsSomTicket) goes to a fixed host, which
 * reaches the local server as a proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingTicketTest {

    /** The fixed zone code the screen checks and sells in. */
    private static final String ZONA = "999999999999999999998";

    private Ticket ticket;

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        // the updater has laid a fresh butlleti.db: drop a handle left open on the last one
        if (UtlButlleti.db_butlleti != null && UtlButlleti.db_butlleti.isOpen()) UtlButlleti.db_butlleti.close();
        AppEnv.launch();
        // client type 3: the check goes to the institution's URL of the database
        ContentValues options = new ContentValues();
        options.put("TIPO_CLIENTE", "3");
        assertTrue(new UtlButlleti(RuntimeEnvironment.getApplication(), SessionSingleton.getInstance().getSession()).setInstiparametre(options));
        AppEnv.server.addZone(ZONA, "APARCAMENT");
        AppEnv.server.addTariff("T9", ZONA, "TARIFA APARCAMENT", 1.0, 240);
        Principal menu = AppEnv.menu("4001", "tiquet");
        ListView entries = menu.findViewById(R.id.ListMenu);
        assertNotNull(AppEnv.entry(menu, ConstMENU.TICKET));
        int position = 0;
        while (entries.getAdapter().getItem(position) != AppEnv.entry(menu, ConstMENU.TICKET)) position++;
        shadowOf(entries).performItemClick(position);
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(Ticket.class.getName(), opened.getComponent().getClassName());
        ticket = Robolectric.buildActivity(Ticket.class, opened).setup().get();
    }

    @Test
    public void aPlateWithTicketShowsItsMinutes() throws Exception {
        AppEnv.server.addParkingTicket("2121QQQ", "T9", LocalDateTime.now().minusMinutes(20), LocalDateTime.now().plusMinutes(40));

        TextView visor = check("2121QQQ");

        assertEquals("Tiquet vàlid, temps restant 40 minuts", visor.getText().toString());
        LocalServer.Call call = lastCall("wsValidaTicket");
        assertEquals("2121QQQ", call.params.get("pstrMatricula"));
        assertEquals(ZONA, call.params.get("pstrZona"));
        assertEquals("12345", call.params.get("pstrCodIns"));
    }

    @Test
    public void withoutTicketTheScreenOffersToBuyOneAndAShortPlateIsRefused() throws Exception {
        LocalServer.Call before = lastCall("wsValidaTicket");
        check("12A");
        assertEquals(ticket.getString(R.string.zb_matr_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(before, lastCall("wsValidaTicket"));

        // the agent taps the plate to start again
        ticket.findViewById(R.id.matricula).performClick();
        check("2222RRR");
        assertEquals(View.VISIBLE, ticket.findViewById(R.id.btnComprar).getVisibility());
        assertEquals(View.GONE, ticket.findViewById(R.id.btnComprobar).getVisibility());
        assertEquals("2222RRR", lastCall("wsValidaTicket").params.get("pstrMatricula"));
    }

    @Test
    public void aTicketBoughtForAPlateWithoutOneIsSoldAndItsReceiptGoesToThePrinter() throws Exception {
        check("3333SSS");
        ticket.findViewById(R.id.btnComprar).performClick();
        until(() -> shadowOf(ticket).peekNextStartedActivity() != null);

        assertEquals(com.android.SOM_PDA.Bluetooth.Activities.ScanActivity.class.getName(), shadowOf(ticket).getNextStartedActivity().getComponent().getClassName());
        assertEquals("R", Principal.Imprimeix);
        assertTrue(AppEnv.server.parkingTickets().stream().anyMatch(t -> t.matricula.equals("3333SSS")));
    }

    /** Types the plate, presses "comprobar" and waits until the check is over. */
    private TextView check(String plate) throws Exception {
        ((EditText) ticket.findViewById(R.id.matricula)).setText(plate);
        View comprobar = ticket.findViewById(R.id.btnComprobar);
        comprobar.performClick();
        ShadowLooper.idleMainLooper();
        TextView visor = ticket.findViewById(R.id.zbs_visor);
        String validating = ticket.getString(R.string.zb_validating);
        until(() -> !visor.getText().toString().equals(validating));
        return visor;
    }

    private static LocalServer.Call lastCall(String method) {
        LocalServer.Call last = null;
        for (LocalServer.Call call : AppEnv.server.calls()) if (call.method.equals(method)) last = call;
        return last;
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }
}
