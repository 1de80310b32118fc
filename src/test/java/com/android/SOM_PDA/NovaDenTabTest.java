package com.android.SOM_PDA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.SessionSingleton;
import com.UtlButlleti;
import com.UtlGravBut;
import com.android.SOM_PDA.Bluetooth.Activities.ScanActivityNew;
import com.android.SOM_PDA.Constants.ConstMENU;
import com.android.SOM_PDA.Dialog.ApplicationDialogActivity;
import com.android.SOM_PDA.GPS.LocationService;
import com.android.SOM_PDA.beans.Item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import localserver.LocalServer;

/**
 * New tickets from the police agent's menu: the tab screen NovaDenTab, its tabs, the preview and
 * what is saved, sent and printed. Under Robolectric the tab host keeps its tabs without starting
 * them, so each tab's screen is built here from the intent the tab host holds, with NovaDenTab as
 * its parent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TabFlow.DeviceTabHost.class)
public class NovaDenTabTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        // what the last repeated ticket may have left for the next one
        Principal.inicialitzaRepetits();
    }

    @Test
    public void trafficTicketIsSavedSentAndHandedToPrinting() throws Exception {
        Principal menu = AppEnv.menu("1001", "policia");
        // a fix reaches the location service IniciBBDD started
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.9794);
        fix.setLongitude(2.8214);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) menu.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        Ticket t = open(menu, ConstMENU.NOVADEN_ID);
        String butlleti = text(t.infraccio, R.id.objButlleti);
        chooseInfraction(t, "94201");
        chooseNoNotification(t, "DENÚNCIA VOLUNTÀRIA");
        fillPlace(t, "MAJ", "12");
        TabFlow.fillVehicle(t.tab, "1234BCD", "SEA");
        TabFlow.tab(t.tab, "infractor", InfractorBBDD.class).pause();

        PreviewActivity preview = TabFlow.preview(t.tab).get();
        assertNull(shadowOf(preview).getNextStartedActivity());
        assertEquals("1234BCD", text(preview, R.id.impmat));
        assertEquals("C MAJOR 12", text(preview, R.id.impllocinf));

        preview.findViewById(R.id.btn_nou).performClick();
        Intent next = TabFlow.waitForStart(preview, 40000);

        assertEquals(ScanActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals("1234BCD", gravbut("SELECT MAT FROM BUTLLETA WHERE butlleti = ?", butlleti));
        assertEquals("101", gravbut("SELECT dbocarrer FROM BUTLLETA WHERE butlleti = ?", butlleti));
        assertEquals("1001", gravbut("SELECT codiAgent1 FROM FIRMES WHERE butlleti = ?", butlleti));
        LocalServer.ReceivedTicket sent = received(butlleti);
        assertEquals("1234BCD", sent.fields.get("OBJMAT"));
        assertEquals("1001", sent.fields.get("OBJDBOINFRAC"));
        assertEquals("3", sent.fields.get("OBJCODNONOTI"));
        assertEquals("C MAJOR", sent.fields.get("CALLELITERAL"));
        assertEquals("41.9794", sent.fields.get("OBJGPSLAT"));
        assertEquals("2.8214", sent.fields.get("OBJGPSLNG"));
        assertEquals("Podeu consultar i pagar la denuncia a l'Ajuntament de Vilaprova.", sent.fields.get("TXTPEU"));
        assertTrue(transferFile(butlleti).exists());

        // the sending pass sends the same ticket again: taken as received, and the menu stays open
        SendNotificationServiceTest.startedService();
        assertFalse(transferFile(butlleti).exists());
        assertEquals(1, AppEnv.server.receivedTickets().stream().filter(r -> r.butlleti.equals(butlleti)).count());
        open(menu, ConstMENU.NOVADEN_ID);
    }

    @Test
    public void ordinanceTicketHasNoVehicleAndIsSent() {
        Ticket t = open(AppEnv.menu("1001", "policia"), ConstMENU.NOVASAN_ID);
        String butlleti = text(t.infraccio, R.id.objButlleti);
        ShadowTabHost tabs = Shadow.extract(t.tab.getTabHost());
        assertNull(tabs.getSpecByTag("vehicle"));
        assertEquals(View.GONE, t.infraccio.findViewById(R.id.btn_alcohol).getVisibility());
        chooseInfraction(t, "12101");
        fillPlace(t, "MAJ", "3");
        TabFlow.tab(t.tab, "infractor", InfractorBBDD.class).pause();

        PreviewActivity preview = TabFlow.preview(t.tab).get();
        assertNull(shadowOf(preview).getNextStartedActivity());
        assertEquals("Art. 12-1 (OMC-ORDENANÇA MUNICIPAL DE CIVISME I CONVIVÈNCIA)", text(preview, R.id.impprecepte));

        preview.findViewById(R.id.btn_nou).performClick();
        assertEquals(ScanActivityNew.class.getName(), TabFlow.waitForStart(preview, 40000).getComponent().getClassName());
        assertEquals("S", gravbut("SELECT tipusButlleti FROM BUTLLETA WHERE butlleti = ?", butlleti));
        LocalServer.ReceivedTicket sent = received(butlleti);
        assertEquals("S", sent.fields.get("TIPUSBUTLLETI"));
        assertEquals("2001", sent.fields.get("OBJDBOINFRAC"));
    }

    @Test
    public void repeatFillsTheAgentsLastTicket() {
        Principal menu = AppEnv.menu("1001", "policia");
        // the agent's last ticket: mobile phone, on Av. de Catalunya, driver absent
        UtlGravBut.db_gravbut.execSQL("INSERT INTO BUTLLETA (butlleti, codiagent, dboinfrac, codnonoti, dbocarrer, "
                + "tipusButlleti, datainfrac, horainfrac) VALUES ('T-REPEAT', '1001', '1002', '1', '103', 'D', '31/12/2098', '23:59')");
        try {
            Ticket t = open(menu, ConstMENU.REPDEN_ID);

            assertEquals("18201", text(t.infraccio, R.id.objCodinfrac));
            assertEquals("Art.18 Apt.2", text(t.infraccio, R.id.objListInfrac));
            assertEquals("CONDUIR UTILITZANT MANUALMENT EL TELÈFON MÒBIL", text(t.infraccio, R.id.objDetInfrac));
            assertEquals("ABSÈNCIA DEL CONDUCTOR", text(t.infraccio, R.id.ac_objListnonotif));
            t.infraccioController.pause();
            LlocTabActivity lloc = TabFlow.tab(t.tab, "lloc", LlocTabActivity.class).get();
            assertEquals("0003", text(lloc, R.id.objCodCarrer));
            assertEquals("AV DE CATALUNYA", text(lloc, R.id.objListCarrer));
        } finally {
            UtlGravBut.db_gravbut.execSQL("DELETE FROM BUTLLETA WHERE butlleti = 'T-REPEAT'");
        }
    }

    @Test
    public void repeatedOrdinanceTicketSplitsTheOffendersStreetFromItsSigla() {
        Principal menu = AppEnv.menu("1001", "policia");
        // an ordinance infraction chosen last makes the repeat an ordinance ticket
        chooseInfraction(open(menu, ConstMENU.NOVASAN_ID), "12101");
        // the agent's last ordinance ticket, whose offender's street was typed with its sigla
        UtlGravBut.db_gravbut.execSQL("INSERT INTO BUTLLETA (butlleti, codiagent, dboinfrac, dbocarrer, tipusButlleti, datainfrac, "
                + "horainfrac, mat, nif, nom, ap1, ap2, pais, prov, cp, carrerinf, numinf, escala, pis, porta, listpob, codprobo, dbopais) "
                + "VALUES ('T-REPEAT', '1001', '2001', '103', 'S', '31/12/2098', '23:59', '', '12345678Z', 'JOAN', 'PUIG', '', "
                + "'ESPANYA', '', '', 'C. MAJOR', '5', '', '', '', '', '', '')");
        try {
            Ticket t = open(menu, ConstMENU.REPDEN_ID);
            InfractorBBDD infractor = TabFlow.tab(t.tab, "infractor", InfractorBBDD.class).get();
            assertEquals("MAJOR", text(infractor, R.id.objCarrerInf));
            assertEquals("C", text(infractor, R.id.objListSigla));
        } finally {
            UtlGravBut.db_gravbut.execSQL("DELETE FROM BUTLLETA WHERE butlleti = 'T-REPEAT'");
        }
    }

    @Test
    public void previewSendsTheAgentBackToTheTabWithMissingData() {
        Ticket t = open(AppEnv.menu("1001", "policia"), ConstMENU.NOVADEN_ID);
        chooseInfraction(t, "94201");
        chooseNoNotification(t, "DENÚNCIA VOLUNTÀRIA");
        fillPlace(t, "MAJ", "12");
        TabFlow.fillVehicle(t.tab, "1234BCD", null);

        PreviewActivity preview = TabFlow.preview(t.tab).get();
        assertFalse(preview.findViewById(R.id.btn_nou).isEnabled());
        Intent dialog = shadowOf(preview).getNextStartedActivity();
        ApplicationDialogActivity errors = Robolectric.buildActivity(ApplicationDialogActivity.class, dialog).setup().get();
        assertEquals("Falta la marca del vehicle.\n\n", text(errors, R.id.tv_dialog_message));

        errors.findViewById(R.id.btn_dialog_pos).performClick();
        assertTrue(preview.isFinishing());
        t.tabController.pause().resume();
        assertEquals("vehicle", t.tab.getTabHost().getCurrentTabTag());
        Vehicle vehicle = TabFlow.tab(t.tab, "vehicle", Vehicle.class).get();
        assertEquals(View.VISIBLE, vehicle.findViewById(R.id.alert_marca).getVisibility());
    }

    @Test
    public void previewRefusesANumberAlreadySaved() {
        Ticket t = open(AppEnv.menu("1001", "policia"), ConstMENU.NOVASAN_ID);
        String butlleti = text(t.infraccio, R.id.objButlleti);
        UtlGravBut.db_gravbut.execSQL("INSERT INTO BUTLLETA (butlleti, codiagent, datainfrac, horainfrac) VALUES (?, '1001', '01/01/2000', '00:00')",
                new Object[]{butlleti});
        try {
            chooseInfraction(t, "12101");
            fillPlace(t, "MAJ", "3");

            PreviewActivity preview = TabFlow.preview(t.tab).get();
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(preview.getString(R.string.errorDadesNumButlletaRepetit), shadowOf(alert).getMessage().toString());
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(preview.isFinishing());
        } finally {
            UtlGravBut.db_gravbut.execSQL("DELETE FROM BUTLLETA WHERE butlleti = ?", new Object[]{butlleti});
        }
    }

    @Test
    public void withoutNetworkTheTicketIsKeptForLaterAndStillPrinted() {
        Ticket t = open(AppEnv.menu("1001", "policia"), ConstMENU.NOVASAN_ID);
        String butlleti = text(t.infraccio, R.id.objButlleti);
        chooseInfraction(t, "12101");
        fillPlace(t, "MAJ", "3");
        PreviewActivity preview = TabFlow.preview(t.tab).get();

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            preview.findViewById(R.id.btn_nou).performClick();
            assertEquals(ScanActivityNew.class.getName(), TabFlow.waitForStart(preview, 20000).getComponent().getClassName());
        } finally {
            shadowOf(cm).setActiveNetworkInfo(network);
        }
        assertEquals("S", gravbut("SELECT tipusButlleti FROM BUTLLETA WHERE butlleti = ?", butlleti));
        assertTrue(transferFile(butlleti).exists());
        for (LocalServer.ReceivedTicket r : AppEnv.server.receivedTickets()) {
            assertFalse(butlleti.equals(r.butlleti));
        }
    }

    @Test
    public void readingsAndObservationsOfTheInfractionTabShowOnThePreview() {
        Ticket t = open(AppEnv.menu("1001", "policia"), ConstMENU.NOVADEN_ID);
        chooseInfraction(t, "48101");
        View readings = t.infraccio.findViewById(R.id.btn_alcohol);
        assertTrue(readings.isEnabled());
        readings.performClick();
        ActivityController<inf_alcoBBDD> speed = Robolectric.buildActivity(inf_alcoBBDD.class, shadowOf(t.tab).getNextStartedActivity()).setup();
        // the radar whose calibration ran out in 2020 is not offered
        assertEquals(1, ((Spinner) speed.get().findViewById(R.id.sp_seldisp)).getCount());
        ((EditText) speed.get().findViewById(R.id.objVelVeh)).setText("72");
        // the only speed device, and its 7 % margin
        assertEquals("66", text(speed.get(), R.id.objVelVehCorr));
        speed.get().onBackPressed();
        speed.pause().stop().destroy();

        t.infraccio.findViewById(R.id.btn_obv).performClick();
        ActivityController<ObvInfrac> notes = Robolectric.buildActivity(ObvInfrac.class, shadowOf(t.tab).getNextStartedActivity()).setup();
        ((EditText) notes.get().findViewById(R.id.codiAgent)).setText("VEHICLE SOBRE LA VORERA");
        notes.pause().stop().destroy();

        PreviewActivity preview = TabFlow.preview(t.tab).get();
        assertEquals("CIRCULAR A UNA VELOCITAT SUPERIOR A LA PERMESA. "
                + "Aparell: CINEMÒMETRE MÒBIL MULTANOVA 6F, núm. de sèrie MN-0002, calibrat el 31/12/2030. "
                + "Velocitat mesurada: 72 km/h. Velocitat corregida: 66 km/h. Límit: 50 km/h.", text(preview, R.id.impfetden));
        assertEquals("VEHICLE SOBRE LA VORERA", text(preview, R.id.impobv));
    }

    @Test
    public void theSpeedDeviceChosenStaysWhenTheScreenComesBack() {
        Ticket t = open(AppEnv.menu("1001", "policia"), ConstMENU.NOVADEN_ID);
        // a radar whose revision date was left empty
        UtlButlleti.db_butlleti.execSQL("INSERT INTO APARAT (APACODAPA, APADESAPA, APAMARCA, APAMODELO, APANUMSER, APACADREV, APATIPOINST, APAMARGERRNOM) "
                + "VALUES ('4', 'CINEMÒMETRE LÀSER', 'TRUCAM', 'LTI', 'TC-0004', '', 'R', '3')");
        try {
            chooseInfraction(t, "48101");
            t.infraccio.findViewById(R.id.btn_alcohol).performClick();
            ActivityController<inf_alcoBBDD> speed = Robolectric.buildActivity(inf_alcoBBDD.class, shadowOf(t.tab).getNextStartedActivity()).setup();
            Spinner devices = speed.get().findViewById(R.id.sp_seldisp);
            assertEquals(2, devices.getCount());
            devices.setSelection(1);
            ShadowLooper.idleMainLooper();
            assertEquals("CINEMÒMETRE LÀSER", text(speed.get(), R.id.lb_desdispositiu));
            // its margin replaces the first device's
            assertEquals("3", text(speed.get(), R.id.objMargenError));

            // the screen goes off and on again
            speed.pause().resume();
            ShadowLooper.idleMainLooper();
            assertEquals(1, devices.getSelectedItemPosition());
            assertEquals("CINEMÒMETRE LÀSER", text(speed.get(), R.id.lb_desdispositiu));
        } finally {
            UtlButlleti.db_butlleti.execSQL("DELETE FROM APARAT WHERE APACODAPA = '4'");
        }
    }

    @Test
    public void anotherAgentAsComplainantIsNamedOnThePreview() {
        Ticket t = open(AppEnv.menu("1001", "policia"), ConstMENU.NOVASAN_ID);
        chooseInfraction(t, "12101");
        t.infraccio.findViewById(R.id.btn_dadesdenunciant).performClick();
        ActivityController<DadesDenunciant> complainant = Robolectric.buildActivity(DadesDenunciant.class, shadowOf(t.tab).getNextStartedActivity()).setup();
        // "another agent"
        ((Spinner) complainant.get().findViewById(R.id.objTipPersDen)).setSelection(1);
        ShadowLooper.idleMainLooper();
        ((EditText) complainant.get().findViewById(R.id.objDenAgent)).setText("2002");
        complainant.get().findViewById(R.id.btnTancar).performClick();
        complainant.pause().stop().destroy();

        // opened again, it shows what was given
        t.infraccio.findViewById(R.id.btn_dadesdenunciant).performClick();
        DadesDenunciant again = Robolectric.buildActivity(DadesDenunciant.class, shadowOf(t.tab).getNextStartedActivity()).setup().get();
        assertEquals(1, ((Spinner) again.findViewById(R.id.objTipPersDen)).getSelectedItemPosition());
        assertEquals("2002", text(again, R.id.objDenAgent));
        PreviewActivity preview = TabFlow.preview(t.tab).get();
        assertEquals(preview.getString(R.string.pa_firmes_info_agnotif), text(preview, R.id.denunciat));
    }

    @Test
    public void infractionSearchWithoutMatchesOpensNoList() {
        Ticket t = open(AppEnv.menu("1001", "policia"), ConstMENU.NOVADEN_ID);
        // a code nothing has
        ((EditText) t.infraccio.findViewById(R.id.objCodinfrac)).setText("00000");
        t.infraccio.findViewById(R.id.btnListInfrac).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(t.tab).getNextStartedActivity());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(t.infraccio.getString(R.string.app_lst_noresults), shadowOf(alert).getMessage().toString());

        // two capitals alone are taken for an abbreviation, not a description
        ((EditText) t.infraccio.findViewById(R.id.objCodinfrac)).setText("");
        ((EditText) t.infraccio.findViewById(R.id.objListInfrac)).setText("ES");
        t.infraccio.findViewById(R.id.btnListInfrac).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(t.tab).getNextStartedActivity());
        assertEquals(t.infraccio.getString(R.string.busceda_sin_resultados), ShadowToast.getTextOfLatestToast());
    }

    // ---- the ticket as an agent fills it ----

    private static final class Ticket {
        ActivityController<NovaDenTab> tabController;
        NovaDenTab tab;
        ActivityController<InfraccioBBDD> infraccioController;
        InfraccioBBDD infraccio;
    }

    /**
     * Clicks the menu entry and opens the tab screen it starts. On a device the tab host starts
     * the first tab (infraccio) while NovaDenTab is being created, before it adjusts that tab for
     * ordinance tickets; it is built here in the same order.
     */
    private static Ticket open(Principal menu, String menuId) {
        ListView list = menu.findViewById(R.id.ListMenu);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Item) list.getAdapter().getItem(i)).getId().equals(menuId)) {
                shadowOf(list).performItemClick(i);
            }
        }
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(NovaDenTab.class.getName(), intent.getComponent().getClassName());
        Ticket t = new Ticket();
        t.tabController = Robolectric.buildActivity(NovaDenTab.class, intent);
        t.tab = t.tabController.get();
        t.infraccioController = Robolectric.buildActivity(InfraccioBBDD.class, new Intent(menu, InfraccioBBDD.class));
        shadowOf(t.infraccioController.get()).setParent(t.tab);
        t.infraccioController.setup();
        t.infraccio = t.infraccioController.get();
        t.tabController.setup();
        ShadowLooper.idleMainLooper();
        assertEquals("infraccio", t.tab.getTabHost().getCurrentTabTag());
        return t;
    }

    private static void chooseInfraction(Ticket t, String code) {
        ((EditText) t.infraccio.findViewById(R.id.objCodinfrac)).setText(code);
        t.infraccio.findViewById(R.id.btnListInfrac).performClick();
        Intent intent = shadowOf(t.tab).getNextStartedActivity();
        inf_listBBDD list = Robolectric.buildActivity(inf_listBBDD.class, intent).setup().get();
        shadowOf(list.getListView()).performItemClick(0);
        shadowOf(t.infraccio).callOnActivityResult(InfraccioBBDD.INF_LIST, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    private static void chooseNoNotification(Ticket t, String reason) {
        t.infraccio.findViewById(R.id.btnListNonotif).performClick();
        Intent intent = shadowOf(t.tab).getNextStartedActivity();
        noti_listBBDD list = Robolectric.buildActivity(noti_listBBDD.class, intent).setup().get();
        ListView rows = list.getListView();
        for (int i = 0; i < rows.getCount(); i++) {
            if (reason.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
                shadowOf(rows).performItemClick(i);
            }
        }
        shadowOf(t.infraccio).callOnActivityResult(InfraccioBBDD.NOTI_LIST, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    private static void fillPlace(Ticket t, String street, String number) {
        t.infraccioController.pause();
        ActivityController<LlocTabActivity> lloc = TabFlow.tab(t.tab, "lloc", LlocTabActivity.class);
        TabFlow.pick(lloc.get().findViewById(R.id.objListCarrer), street);
        ((EditText) lloc.get().findViewById(R.id.objNum)).setText(number);
        lloc.pause();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String gravbut(String sql, String butlleti) {
        try (Cursor c = UtlGravBut.db_gravbut.rawQuery(sql, new String[]{butlleti})) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    private static LocalServer.ReceivedTicket received(String butlleti) {
        for (LocalServer.ReceivedTicket r : AppEnv.server.receivedTickets()) {
            if (r.butlleti.equals(butlleti)) return r;
        }
        throw new AssertionError("the server did not receive " + butlleti);
    }

    private static File transferFile(String butlleti) {
        return new File(SessionSingleton.getInstance().getSession().getArrelApp_transf(), "butlleti_" + butlleti + ".xml");
    }

}
