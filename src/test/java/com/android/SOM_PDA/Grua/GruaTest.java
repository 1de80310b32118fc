package com.android.SOM_PDA.Grua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.SingletonDenuncia;
import com.android.SOM_PDA.AppEnv;
import com.android.SOM_PDA.Constants.ConstMENU;
import com.android.SOM_PDA.PreviewActivity;
import com.android.SOM_PDA.Principal;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.beans.Item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J24: the tow truck's task list (wsGetNotificacionsGrua): finishing an own task, accepting a proposal. */
@RunWith(RobolectricTestRunner.class)
public class GruaTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        // tasks left by other tests are closed on the server
        for (Map<String, Object> task : AppEnv.server.towTasks()) task.put("FINALITZADA", true);
    }

    @Test
    public void towAgentFinishesItsTaskAndAcceptsAPoliceProposal() {
        Map<String, Object> own = AppEnv.server.addTowTask("PDATECNIC", "1111GRU", "CARRER MAJOR", "5", "41.38", "2.17");
        own.put("VALIDA", true);
        own.put("IDTECNICFK", 3001);
        Map<String, Object> own2 = AppEnv.server.addTowTask("PDATECNIC", "7777GRU", "CARRER MAJOR", "9", "41.38", "2.17");
        own2.put("VALIDA", true);
        own2.put("IDTECNICFK", 3001);
        Map<String, Object> proposal = AppEnv.server.addTowTask("SOMPOL", "2222GRU", "PLACA NOVA", "3", "41.39", "2.18");

        SomGruaNotificacions tasks = openTasks();
        ListView list = tasks.findViewById(R.id.list);
        assertEquals(List.of("1111GRU , CARRER MAJOR 5", "7777GRU , CARRER MAJOR 9"), rows(list));

        // finish the own tasks one after the other, without towing
        finishWithoutTowing(tasks);
        assertEquals(List.of("7777GRU , CARRER MAJOR 9"), rows(list));
        assertEquals(true, own.get("FINALITZADA"));
        assertEquals("3", own.get("tipoFinalitzacio"));
        assertEquals("3001", retirada("1111GRU"));
        finishWithoutTowing(tasks);
        assertEquals(List.of(), rows(list));
        assertEquals(true, own2.get("FINALITZADA"));

        // accept the police proposal: the tow ticket is generated from it
        ((TabHost) tasks.findViewById(R.id.tabh)).setCurrentTabByTag("propuestas");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("2222GRU , PLACA NOVA"), rows(list));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        tasks.findViewById(R.id.btnAcceptar).performClick();
        AppEnv.waitFor(() -> tasks.getString(R.string.proposta_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3001, proposal.get("IDTECNICFK"));
        Intent ticket = shadowOf(tasks).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals("1", ticket.getStringExtra("generarProposta"));
        assertEquals("2222GRU", SingletonDenuncia.getInstance().getDenuncia().getMatricula());
        assertEquals("G", SingletonDenuncia.getInstance().getDenuncia().getTipusbutlleti());
    }

    @Test
    public void ownTasksOfferTheActionOfTheirState() {
        Map<String, Object> blue = AppEnv.server.addTowTask("SOMPOL", "3333GRU", "CARRER NOU", "1", "41.38", "2.17");
        blue.put("IDTECNICFK", 3001);
        Map<String, Object> yellow = AppEnv.server.addTowTask("PDATECNIC", "4444GRU", "CARRER NOU", "2", "41.38", "2.17");
        yellow.put("IDTECNICFK", 3001);
        Map<String, Object> red = AppEnv.server.addTowTask("PDATECNIC", "5555GRU", "CARRER NOU", "3", "41.38", "2.17");
        red.put("IDTECNICFK", 3001);
        red.put("REVISADA", true);
        red.put("MOTIUDESESTIMADA", "VEHICLE RETIRAT");
        // another terminal's task is a proposal, not an own task
        AppEnv.server.addTowTask("PDATECNIC", "6666GRU", "CARRER NOU", "4", "41.38", "2.17").put("NUMPDA", 7);

        SomGruaNotificacions tasks = openTasks();
        ListView list = tasks.findViewById(R.id.list);
        assertEquals(List.of("3333GRU , CARRER NOU 1", "4444GRU , CARRER NOU 2", "5555GRU , CARRER NOU 3"), rows(list));

        // a police proposal not yet proposed: generate the proposal
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(List.of("Generar propuesta"), actions(tasks));
        // reviewed and not valid: finish, with the reason shown
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals(List.of(tasks.getString(R.string.ImgGalFinalitzar)), actions(tasks));
        AlertDialog reason = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(tasks.getString(R.string.motivo_desestimacion), shadowOf(reason).getTitle().toString());
        assertTrue(shadowOf(reason).getMessage().toString().startsWith("VEHICLE RETIRAT"));
        // not reviewed yet: nothing to do
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(List.of(), actions(tasks));

        ((TabHost) tasks.findViewById(R.id.tabh)).setCurrentTabByTag("propuestas");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("6666GRU , CARRER NOU"), rows(list));
        // the proposal shown first is accepted without tapping it
        tasks.findViewById(R.id.btnAcceptar).performClick();
        AppEnv.waitFor(() -> tasks.getString(R.string.proposta_ok).equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- helpers

    private static SomGruaNotificacions openTasks() {
        Principal menu = AppEnv.menu("3001", "grua");
        ListView entries = menu.findViewById(R.id.ListMenu);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (ConstMENU.GRUA_NOTIFICACIONS_ID.equals(((Item) entries.getAdapter().getItem(i)).getId())) {
                entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
                Intent next = shadowOf(menu).getNextStartedActivity();
                SomGruaNotificacions tasks = Robolectric.buildActivity(SomGruaNotificacions.class, next).setup().get();
                ListView list = tasks.findViewById(R.id.list);
                AppEnv.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
                return tasks;
            }
        }
        fail("no tow tasks entry:\n" + AppEnv.screen(menu.getWindow().getDecorView()));
        return null;
    }

    /** Finish, "without towing", on the selected own task; waits for the server's OK. */
    private static void finishWithoutTowing(SomGruaNotificacions tasks) {
        int toasts = ShadowToast.shownToastCount();
        tasks.findViewById(R.id.btnFinalitzar).performClick();
        ShadowLooper.idleMainLooper();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int senseRetirada = indexOf(choices, tasks.getString(R.string.grua_sense_retirada));
        choices.performItemClick(choices.getAdapter().getView(senseRetirada, null, choices), senseRetirada, senseRetirada);
        AppEnv.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(tasks.getString(R.string.tasca_ok), ShadowToast.getTextOfLatestToast());
    }

    /** The rows as shown: plate, street and number. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.txt)).getText().toString());
        }
        return rows;
    }

    /** The labels of the visible action buttons. */
    private static List<String> actions(SomGruaNotificacions tasks) {
        List<String> labels = new ArrayList<>();
        for (int id : new int[]{R.id.btnFinalitzar, R.id.btnFinalitzar2, R.id.btnAcceptar}) {
            Button button = tasks.findViewById(id);
            if (button.getVisibility() == View.VISIBLE) labels.add(button.getText().toString());
        }
        return labels;
    }

    private static int indexOf(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) return i;
        }
        throw new AssertionError("no option " + label);
    }

    /** The agent recorded in gravbut.db RETIRADA for a plate's removal. */
    private static String retirada(String matricula) {
        File gravbut = new File(Environment.getExternalStorageDirectory(), "SOMINTEC/Dades/gravbut.db");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(gravbut.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor row = db.rawQuery("SELECT CODI_AGENT FROM RETIRADA WHERE MAT = ?", new String[]{matricula})) {
            return row.moveToLast() ? row.getString(0) : null;
        } finally {
            db.close();
        }
    }
}
