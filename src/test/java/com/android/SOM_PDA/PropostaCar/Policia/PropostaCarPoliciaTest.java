package com.android.SOM_PDA.PropostaCar.Policia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Denuncia;
import com.SingletonDenuncia;
import com.UtlButlleti;
import com.android.SOM_PDA.AppEnv;
import com.android.SOM_PDA.Constants.ConstMENU;
import com.android.SOM_PDA.Dialog.ApplicationDialogActivity;
import com.android.SOM_PDA.NovaDenTab;
import com.android.SOM_PDA.Principal;
import com.android.SOM_PDA.PropostaCar.PropostaCarSingleton;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.SingletonInstitucion;
import com.android.SOM_PDA.UserConfig.UserConfigActivity;
import com.beans.enums.TipoDenuncia;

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
import java.util.List;
import java.util.Map;

/** J25: the police car proposals (wsGetDeltaCarTasksV2): list, detail, dismissal, a ticket from one. */
@RunWith(RobolectricTestRunner.class)
public class PropostaCarPoliciaTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        // The app keeps butlleti.db open on the file an earlier test laid down; closed, the next
        // start opens this test's file.
        if (UtlButlleti.db_butlleti != null && UtlButlleti.db_butlleti.isOpen()) UtlButlleti.db_butlleti.close();
        File butlleti = new File(Environment.getExternalStorageDirectory(), "SOMINTEC/Dades/butlleti.db");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(butlleti.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        ContentValues values = new ContentValues();
        values.put("MENU_DELTACAR", "1");
        db.update("INSTIPARAMETRES", values, null, null);
        db.close();
        // the agent's choice lives in the institution for the whole run
        SingletonInstitucion.getInstance().getInstitucio().setAcceptedTascesDePropostes(false);
    }

    @Test
    public void agentAcceptsProposalsAndFillsATicketFromOne() {
        Map<String, Object> task = AppEnv.server.addDeltaCarTask("POL", "7777PRO", "CARRER MAJOR", "41.38", "2.17",
                "ESTACIONAR EN DOBLE FILA", List.of(AppEnv.jpeg(8, 8)));
        task.put("Punts", "0");
        task.put("Import", "200");

        PropostaCarPoliciaActivity proposals = openProposals("7777PRO");
        int group = group(proposals, "7777PRO");
        ExpandableListView list = proposals.findViewById(R.id.elvPropostaCarList);
        assertEquals("CARRER MAJOR", groupText(list, group, R.id.tvPropostaCarLloc));

        clickGroup(list, group);
        assertTrue(list.isGroupExpanded(group));
        View detail = list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
        assertEquals("ESTACIONAR EN DOBLE FILA", ((TextView) detail.findViewById(R.id.tvPropostaCarInfraccio)).getText().toString());
        assertEquals("200", ((TextView) detail.findViewById(R.id.tvPropostaCarImport)).getText().toString());

        detail.findViewById(R.id.btnPropostaCarOmplirDades).performClick();
        Intent next = shadowOf(proposals).getNextStartedActivity();
        assertEquals(NovaDenTab.class.getName(), next.getComponent().getClassName());
        assertEquals(ConstMENU.PROPOSTA_CAR_POLICIA, next.getStringExtra(NovaDenTab.SRC));
        Denuncia ticket = SingletonDenuncia.getInstance().getDenuncia();
        assertEquals("7777PRO", ticket.getMatricula());
        assertEquals("ESTACIONAR EN DOBLE FILA", ticket.getDescInfraccio());
        assertEquals("CARRER MAJOR", ticket.getCarrer());
        assertEquals(TipoDenuncia.PROPOSTA_CAR_POL, ticket.getTipoDenuncia());
        assertFalse(ticket.getButlleti().isEmpty());

        NovaDenTab tabs = Robolectric.buildActivity(NovaDenTab.class, next).setup().get();
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.fabBackToPropostaCar).getVisibility());
        assertEquals("infraccio", tabs.getTabHost().getCurrentTabTag());
    }

    @Test
    public void aDismissalIsSentWithItsReasonAndARefusalIsShown() {
        Map<String, Object> first = AppEnv.server.addDeltaCarTask("POL", "8888PRO", "CARRER NOU", "41.38", "2.17",
                "ESTACIONAR EN GUAL", List.of(AppEnv.jpeg(8, 8)));
        Map<String, Object> second = AppEnv.server.addDeltaCarTask("POL", "9999PRO", "CARRER NOU", "41.38", "2.17",
                "ESTACIONAR EN GUAL", List.of(AppEnv.jpeg(8, 8)));
        long firstId = Long.parseLong((String) first.get("Som_Id"));

        PropostaCarPoliciaActivity proposals = openProposals("9999PRO");
        ExpandableListView list = proposals.findViewById(R.id.elvPropostaCarList);

        // with the other proposal chosen, a row's Desestimar is for that row's proposal
        clickGroup(list, group(proposals, "9999PRO"));
        list.getExpandableListAdapter().getGroupView(group(proposals, "8888PRO"), false, null, list).findViewById(R.id.btnPropostaCarCancelar).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("8888PRO", ((TextView) proposals.findViewById(R.id.tvPropostaCarMatriculaDesestimar)).getText().toString());

        // dismissed with a reason: the server has the answer, the list and the terminal drop it
        String reason = dismiss(proposals, list, "8888PRO", 1);
        AppEnv.waitFor(() -> proposals.getString(R.string.propostaCarDesestimatOK).equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> answer = AppEnv.server.deltaCarAnswers().get(firstId);
        assertEquals("false", answer.get("Accept"));
        assertEquals(reason, answer.get("ObservacioNoAccept"));
        assertEquals(-1, groupOrNone(proposals, "8888PRO"));
        assertEquals("1", deleted((String) first.get("Som_Id")));

        // the server no longer knows the other one: its refusal is shown and the proposal stays
        second.put("Som_Id", "0");
        dismiss(proposals, list, "9999PRO", 0);
        AppEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView refusal = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(refusal.getText().toString(), refusal.getText().toString().contains("KO"));
        assertTrue(groupOrNone(proposals, "9999PRO") >= 0);
    }

    // ---- helpers

    /** Menu → user configuration (accept proposals) → menu → proposals, once the server's answer holds the plate. */
    private static PropostaCarPoliciaActivity openProposals(String plate) {
        ActivityController<Principal> controller =
                Robolectric.buildActivity(Principal.class, AppEnv.login(AppEnv.launch(), "1001", "policia")).setup();
        Principal menu = controller.get();
        assertNull("proposals offered before the agent accepts them", AppEnv.entry(menu, ConstMENU.PROPOSTA_CAR_POLICIA));

        menu.findViewById(R.id.btnUserConfig).performClick();
        UserConfigActivity config = Robolectric.buildActivity(UserConfigActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        config.findViewById(R.id.switch_isAcceptPropostes).performClick();
        config.findViewById(R.id.btn_volverPropostes).performClick();
        controller.pause().resume();
        // the saved proposals come first; the plate comes with the server's answer
        AppEnv.waitFor(() -> AppEnv.entry(menu, ConstMENU.PROPOSTA_CAR_POLICIA) != null
                && PropostaCarSingleton.getInstance().getPropostesCar().stream().anyMatch(p -> plate.equals(p.getMatricula())));

        ListView entries = menu.findViewById(R.id.ListMenu);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (entries.getAdapter().getItem(i) == AppEnv.entry(menu, ConstMENU.PROPOSTA_CAR_POLICIA)) {
                entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
            }
        }
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(PropostaCarPoliciaActivity.class.getName(), next.getComponent().getClassName());
        PropostaCarPoliciaActivity proposals = Robolectric.buildActivity(PropostaCarPoliciaActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return proposals;
    }

    /** Group → Desestimar → reason → confirmation dialog → OK; gives the reason chosen. */
    private static String dismiss(PropostaCarPoliciaActivity proposals, ExpandableListView list, String matricula, int motiu) {
        int group = group(proposals, matricula);
        clickGroup(list, group);
        list.getExpandableListAdapter().getGroupView(group, true, null, list).findViewById(R.id.btnPropostaCarCancelar).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(matricula, ((TextView) proposals.findViewById(R.id.tvPropostaCarMatriculaDesestimar)).getText().toString());
        Spinner motius = proposals.findViewById(R.id.spPropostaCarMotiuDesestimar);
        motius.setSelection(motiu);
        ShadowLooper.idleMainLooper();
        String reason = ((TextView) motius.getSelectedView()).getText().toString();
        proposals.findViewById(R.id.btnPropostaCarDesestimar).performClick();
        Intent confirm = shadowOf(proposals).getNextStartedActivity();
        ApplicationDialogActivity dialog = Robolectric.buildActivity(ApplicationDialogActivity.class, confirm).setup().get();
        dialog.findViewById(R.id.btn_dialog_pos).performClick();
        return reason;
    }

    private static int group(PropostaCarPoliciaActivity proposals, String matricula) {
        int group = groupOrNone(proposals, matricula);
        if (group < 0) fail("no proposal " + matricula + ":\n" + AppEnv.screen(proposals.getWindow().getDecorView()));
        return group;
    }

    private static int groupOrNone(PropostaCarPoliciaActivity proposals, String matricula) {
        ExpandableListView list = proposals.findViewById(R.id.elvPropostaCarList);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (matricula.equals(groupText(list, g, R.id.tvPropostaCarMatricula))) return g;
        }
        return -1;
    }

    private static String groupText(ExpandableListView list, int group, int id) {
        View row = list.getExpandableListAdapter().getGroupView(group, false, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void clickGroup(ExpandableListView list, int group) {
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(list.getExpandableListAdapter().getGroupView(group, false, null, list), flat, group);
        ShadowLooper.idleMainLooper();
    }

    /** gravbut.db PropostaCar.deleted of a proposal. */
    private static String deleted(String somId) {
        File gravbut = new File(Environment.getExternalStorageDirectory(), "SOMINTEC/Dades/gravbut.db");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(gravbut.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor row = db.rawQuery("SELECT deleted FROM PropostaCar WHERE Som_Id = ?", new String[]{somId})) {
            return row.moveToFirst() ? row.getString(0) : null;
        } finally {
            db.close();
        }
    }
}
