package com.android.SOM_PDA.DGT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.SingletonDenuncia;
import com.UtlButlleti;
import com.android.SOM_PDA.TabFlow;
import com.android.SOM_PDA.AppEnv;
import com.android.SOM_PDA.Constants.ConstMENU;
import com.android.SOM_PDA.InfractorBBDD;
import com.android.SOM_PDA.NovaDenTab;
import com.android.SOM_PDA.Principal;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.Vehicle;
import com.android.SOM_PDA.beans.Item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;

import localserver.LocalServer;

/** J22: the DGT lookup by plate or NIF (menu entry, ticket tabs) and a new ticket from its result. */
@RunWith(RobolectricTestRunner.class)
public class DgtTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        // The lookup's address is kept encrypted, with the app's own cipher.
        instiparametres("CONSULTA_DGT", "1",
                "URL_CONSULTA_MATRICULA", new UtilsDgt.XORCrypt().encrypt(AppEnv.server.getUrlDgt()));
        SingletonDenuncia.getInstance().resetDenuncia();
        SingletonDgt.getInstance().setDgt(null);
        AppEnv.server.addPerson("12345678Z", "JOAN", "PUIG", "SOLER", "CALLE", "MAJOR", "7", "08999", "VILAPROVA", "BARCELONA");
    }

    @Test
    public void plateLookupShowsTheVehicleAndStartsATicketWithIt() {
        LocalServer.Vehicle ibiza = AppEnv.server.addVehicle("1234BCD", "SEAT", "IBIZA", "BLANCO", "TURISMO", "12345678Z");
        // its insurance ran out a month ago
        ibiza.seguroEntidad = "MUTUA VILAPROVA";
        ibiza.seguroInicio = LocalDate.now().minusMonths(13);
        ibiza.seguroFin = LocalDate.now().minusMonths(1);
        consultarDGT dgt = openLookup(AppEnv.menu("1001", "policia"));
        ((EditText) dgt.findViewById(R.id.textConsulta)).setText("1234BCD");
        dgt.findViewById(R.id.btnConsultar).performClick();
        AppEnv.waitFor(() -> dgt.findViewById(R.id.btn_go_to_denunciar_pol) != null);

        assertEquals("1234BCD", text(dgt, R.id.matricula));
        assertEquals("SEAT IBIZA", text(dgt, R.id.fragment_dades_dgt_marca_modelo_text_view));
        assertEquals("JOAN PUIG SOLER", text(dgt, R.id.textNom));
        assertEquals("12345678Z", text(dgt, R.id.textDNI));
        assertEquals("MUTUA VILAPROVA", text(dgt, R.id.fragment_dades_dgt_seguro_nombre));
        assertEquals(ibiza.seguroInicio.toString(), text(dgt, R.id.fragment_dades_dgt_seguro_desde_text_view));
        assertEquals(ibiza.seguroFin.toString(), text(dgt, R.id.fragment_dades_dgt_seguro_hasta_text_view));
        ImageView seguro = dgt.findViewById(R.id.fragment_dades_dgt_seguro_checkbox);
        assertEquals(R.drawable.alert, shadowOf(seguro.getDrawable()).getCreatedFromResId());
        assertEquals("1234BCD", lastCall("GETMatriculaPDA").params.get("matricula"));

        dgt.findViewById(R.id.btn_go_to_denunciar_pol).performClick();
        Intent next = shadowOf(dgt).getNextStartedActivity();
        assertEquals(NovaDenTab.class.getName(), next.getComponent().getClassName());
        NovaDenTab ticket = Robolectric.buildActivity(NovaDenTab.class, next).setup().get();
        Vehicle vehicle = TabFlow.tab(ticket, "vehicle", Vehicle.class).get();
        assertEquals("1234BCD", text(vehicle, R.id.objMat));
        assertEquals("SEAT", text(vehicle, R.id.objListMarca));
        assertEquals("IBIZA", text(vehicle, R.id.objModel));
        assertEquals("1234BCD", SingletonDenuncia.getInstance().getDenuncia().getMatricula());
    }

    @Test
    public void nifLookupShowsThePersonAndAFailedOneCanBeRepeated() {
        consultarDGT dgt = openLookup(AppEnv.menu("1001", "policia"));
        Spinner tipus = dgt.findViewById(R.id.spinnerConsulta);
        tipus.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("DNI", tipus.getSelectedItem().toString());

        EditText consulta = dgt.findViewById(R.id.textConsulta);
        consulta.setText("99999999R");
        dgt.findViewById(R.id.btnConsultar).performClick();
        AppEnv.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("ERROR " + dgt.getString(R.string.obteniendo_datos_dgt), ShadowToast.getTextOfLatestToast());
        assertNull(dgt.findViewById(R.id.fragment_dades_dgt_dni_textDNI));

        consulta.setText("12345678Z");
        dgt.findViewById(R.id.btnConsultar).performClick();
        AppEnv.waitFor(() -> dgt.findViewById(R.id.fragment_dades_dgt_dni_textDNI) != null);
        assertEquals("12345678Z", text(dgt, R.id.fragment_dades_dgt_dni_textDNI));
        assertEquals("JOAN PUIG SOLER", text(dgt, R.id.fragment_Dades_dgt_dni_textNom));
        assertEquals("08999 VILAPROVA", text(dgt, R.id.fragment_dades_dgt_dni_cp_municipio));

        // back to the query (the button acts as soon as it is touched)
        dgt.findViewById(R.id.fragment_dades_dgt_back_button)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowLooper.idleMainLooper();
        assertNull(dgt.findViewById(R.id.fragment_dades_dgt_dni_textDNI));
    }

    @Test
    public void theMenuOffersTheLookupOnlyWithAnEncryptedAddressAndNotToBlueZoneAgents() {
        assertTrue(hasEntry(AppEnv.menu("1001", "policia"), ConstMENU.DGT_ID));
        assertFalse(hasEntry(AppEnv.menu("2001", "zonablava"), ConstMENU.DGT_ID));

        // an address stored in clear does not decrypt to http: the lookup is switched off
        instiparametres("URL_CONSULTA_MATRICULA", AppEnv.server.getUrlDgt());
        assertFalse(hasEntry(AppEnv.menu("1001", "policia"), ConstMENU.DGT_ID));
    }

    @Test
    public void theTicketTabsLookUpTheVehicleAndTheOffender() {
        AppEnv.server.addVehicle("5678FGH", "RENAULT", "CLIO", "ROJO", "TURISMO", "12345678Z");
        Principal menu = AppEnv.menu("1001", "policia");
        NovaDenTab ticket = Robolectric.buildActivity(NovaDenTab.class, clickEntry(menu, ConstMENU.NOVADEN_ID)).setup().get();

        // vehicle tab: plate, DGT button, popup with the vehicle and its holder (no insurance on record)
        ActivityController<Vehicle> vehicleTab = TabFlow.tab(ticket, "vehicle", Vehicle.class);
        Vehicle vehicle = vehicleTab.get();
        ((EditText) vehicle.findViewById(R.id.objMat)).setText("5678FGH");
        vehicle.findViewById(R.id.btnDGT).performClick();
        AppEnv.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.fragment_close) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("RENAULT CLIO", ((TextView) popup.findViewById(R.id.fragment_dades_dgt_marca_modelo_text_view)).getText().toString());
        assertEquals("JOAN PUIG SOLER", ((TextView) popup.findViewById(R.id.textNom)).getText().toString());
        assertEquals("", ((TextView) popup.findViewById(R.id.fragment_dades_dgt_seguro_nombre)).getText().toString());
        popup.findViewById(R.id.btn_go_to_denunciar_pol_plus_persona).performClick();
        assertEquals("RENAULT", text(vehicle, R.id.objListMarca));
        assertEquals("12345678Z", SingletonDenuncia.getInstance().getDenuncia().getNif());
        vehicleTab.pause();

        // offender tab: NIF button fills the form
        InfractorBBDD infractor = TabFlow.tab(ticket, "infractor", InfractorBBDD.class).get();
        ((EditText) infractor.findViewById(R.id.objNif)).setText("12345678Z");
        infractor.findViewById(R.id.btnNif).performClick();
        AppEnv.waitFor(() -> text(infractor, R.id.objNom).length() > 0);
        assertEquals("JOAN", text(infractor, R.id.objNom));
        assertEquals("PUIG", text(infractor, R.id.obj1Ap));
        assertEquals("MAJOR", text(infractor, R.id.objCarrerInf));
        assertEquals("08999", text(infractor, R.id.objCp));
        assertEquals("12345678Z", lastCall("GETPersonaPDA").params.get("DNI"));
    }

    // ---- helpers

    private static consultarDGT openLookup(Principal menu) {
        Intent next = clickEntry(menu, ConstMENU.DGT_ID);
        assertEquals(consultarDGT.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(consultarDGT.class, next).setup().get();
    }

    private static boolean hasEntry(Principal menu, String id) {
        ListView list = menu.findViewById(R.id.ListMenu);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (id.equals(((Item) list.getAdapter().getItem(i)).getId())) return true;
        }
        return false;
    }

    private static Intent clickEntry(Principal menu, String id) {
        ListView list = menu.findViewById(R.id.ListMenu);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (id.equals(((Item) list.getAdapter().getItem(i)).getId())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                ShadowLooper.idleMainLooper();
                return shadowOf(menu).getNextStartedActivity();
            }
        }
        fail("no menu entry " + id + ":\n" + AppEnv.screen(menu.getWindow().getDecorView()));
        return null;
    }

    private static String text(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertTrue("no view " + screen.getResources().getResourceEntryName(id), view instanceof TextView);
        return ((TextView) view).getText().toString();
    }

    private static LocalServer.Call lastCall(String method) {
        LocalServer.Call last = null;
        for (LocalServer.Call call : AppEnv.server.calls()) if (call.method.equals(method)) last = call;
        assertTrue("no " + method + " call", last != null);
        return last;
    }

    /**
     * Sets options of the institution's configuration on the terminal. The app keeps butlleti.db
     * open for the whole run, on the file an earlier test laid down; closing it makes the next
     * start open this test's file.
     */
    private static void instiparametres(String... columnValues) {
        if (UtlButlleti.db_butlleti != null && UtlButlleti.db_butlleti.isOpen()) UtlButlleti.db_butlleti.close();
        File butlleti = new File(Environment.getExternalStorageDirectory(), "SOMINTEC/Dades/butlleti.db");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(butlleti.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            ContentValues values = new ContentValues();
            for (int i = 0; i < columnValues.length; i += 2) values.put(columnValues[i], columnValues[i + 1]);
            db.update("INSTIPARAMETRES", values, null, null);
        } finally {
            db.close();
        }
    }
}
