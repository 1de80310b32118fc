package com.android.SOM_PDA.DeltaCar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.SessionSingleton;
import com.UtlButlleti;
import com.android.SOM_PDA.TabFlow;
import com.android.SOM_PDA.AppEnv;
import com.android.SOM_PDA.Constants.ConstMENU;
import com.android.SOM_PDA.NovaDenTab;
import com.android.SOM_PDA.Principal;
import com.android.SOM_PDA.PropostaCar.PropostaCarSingleton;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.SingletonInstitucion;
import com.android.SOM_PDA.UserConfig.UserConfigActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** J26: the blue-zone agent's DeltaCar tasks (wsGetDeltaCarTasksConTexto) in the DeltaCar tab of NovaDenTab. */
@RunWith(RobolectricTestRunner.class)
public class DeltaCarTest {

    /** Tasks these tests put on the server; withdrawn before each test. */
    private static final List<Map<String, Object>> TASQUES = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        for (Map<String, Object> task : TASQUES) task.put("Som_Id", "0");
        // The app keeps butlleti.db open on the file an earlier test laid down; closed, the next
        // start opens this test's file.
        if (UtlButlleti.db_butlleti != null && UtlButlleti.db_butlleti.isOpen()) UtlButlleti.db_butlleti.close();
        File dades = new File(Environment.getExternalStorageDirectory(), "SOMINTEC/Dades");
        SQLiteDatabase butlleti = SQLiteDatabase.openDatabase(new File(dades, "butlleti.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        ContentValues values = new ContentValues();
        values.put("MENU_DELTACAR", "1");
        butlleti.update("INSTIPARAMETRES", values, null, null);
        butlleti.close();
        // Tasks already on the terminal (held in memory or stored) are not asked for again: start
        // from none.
        SingletonTasquesDeltaCar.getInstance().getTasckDeltaCar().clear();
        SQLiteDatabase gravbut = SQLiteDatabase.openDatabase(new File(dades, "gravbut.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        try (Cursor table = gravbut.rawQuery("SELECT name FROM sqlite_master WHERE name = 'TascaDeltaCar'", null)) {
            if (table.moveToFirst()) gravbut.delete("TascaDeltaCar", null, null);
        }
        gravbut.close();
        SingletonInstitucion.getInstance().getInstitucio().setAcceptedTascesDePropostes(false);
        // no car proposal being dismissed: the cancellation's answer is a DeltaCar one
        PropostaCarSingleton.getInstance().setPropostaSeleccionadaDesestimar(null);
    }

    @Test
    public void blueZoneAgentReviewsAndCancelsItsTasks() {
        addTask("1111DCT", "CARRER MAJOR", List.of(AppEnv.jpeg(8, 8)));
        Map<String, Object> cancelled = addTask("2222DCT", "CARRER NOU", List.of(AppEnv.jpeg(8, 8)));

        ActivityController<Principal> menu = menuAcceptingTasks();
        assertEquals("2", AppEnv.entry(menu.get(), ConstMENU.DELTACAR_ID).getDop());
        DeltaCarNotificacions tasks = openTasks(menu.get());
        assertEquals(List.of("1111DCT CARRER MAJOR", "2222DCT CARRER NOU"), rows(tasks));

        // Cancel the second one, with a reason
        ListView list = tasks.findViewById(R.id.lvTasquesDeltaCar);
        list.getAdapter().getView(1, null, list).findViewById(R.id.bDeltaCarCancelar).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2222DCT", ((TextView) tasks.findViewById(R.id.tv_matricula_fragment_cancelar)).getText().toString());
        Spinner motius = tasks.findViewById(R.id.spinner_cancelar);
        motius.setSelection(1);
        ShadowLooper.idleMainLooper();
        String reason = ((TextView) motius.getSelectedView()).getText().toString();
        tasks.findViewById(R.id.btn_fragment_dc_anular).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        long id = Long.parseLong((String) cancelled.get("Som_Id"));
        AppEnv.waitFor(() -> AppEnv.server.deltaCarAnswers().containsKey(id));
        assertEquals("false", AppEnv.server.deltaCarAnswers().get(id).get("Accept"));
        assertEquals(reason, AppEnv.server.deltaCarAnswers().get(id).get("ObservacioNoAccept"));
        assertEquals(List.of("1111DCT CARRER MAJOR"), rows(tasks));
        assertEquals("1", stored("isDeleted", (String) cancelled.get("Som_Id")));
    }

    @Test
    public void onlyTasksWithPhotosAreListedAndAnOpenedTaskIsRead() {
        Map<String, Object> task = addTask("3333DCT", "CARRER NOU", List.of(AppEnv.jpeg(8, 8)));
        addTask("4444DCT", "CARRER NOU", Collections.emptyList());

        ActivityController<Principal> menu = menuAcceptingTasks();
        assertEquals("1", AppEnv.entry(menu.get(), ConstMENU.DELTACAR_ID).getDop());
        DeltaCarNotificacions tasks = openTasks(menu.get());
        assertEquals(List.of("3333DCT CARRER NOU"), rows(tasks));

        // opening the task shows its photo and marks it read, here and on the terminal
        ListView list = tasks.findViewById(R.id.lvTasquesDeltaCar);
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_tasca_delta_car).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.iv_delta_car).getVisibility());
        String[] selected = new File(SessionSingleton.getInstance().getSession().getArrelSelectedFotos()).list();
        assertEquals(1, selected.length);
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.tvDotReaded).getVisibility());
        assertEquals("1", stored("isReaded", (String) task.get("Som_Id")));

        // the cancel screen can be left without cancelling
        list.getAdapter().getView(0, null, list).findViewById(R.id.bDeltaCarCancelar).performClick();
        ShadowLooper.idleMainLooper();
        tasks.findViewById(R.id.btn_fragment_dc_cancelar).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(tasks.findViewById(R.id.tv_matricula_fragment_cancelar));
        assertEquals(List.of("3333DCT CARRER NOU"), rows(tasks));
    }

    // ---- helpers

    private static Map<String, Object> addTask(String matricula, String carrer, List<byte[]> fotos) {
        Map<String, Object> task = AppEnv.server.addDeltaCarTask("ZB", matricula, carrer, "41.38", "2.17", "", fotos);
        TASQUES.add(task);
        return task;
    }

    /** The blue-zone agent's menu once the agent accepts tasks in the user configuration. */
    private static ActivityController<Principal> menuAcceptingTasks() {
        ActivityController<Principal> controller =
                Robolectric.buildActivity(Principal.class, AppEnv.login(AppEnv.launch(), "2001", "zonablava")).setup();
        Principal menu = controller.get();
        assertNull("tasks offered before the agent accepts them", AppEnv.entry(menu, ConstMENU.DELTACAR_ID));
        menu.findViewById(R.id.btnUserConfig).performClick();
        UserConfigActivity config = Robolectric.buildActivity(UserConfigActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        config.findViewById(R.id.switch_isAcceptPropostes).performClick();
        config.findViewById(R.id.btn_volverPropostes).performClick();
        controller.pause().resume();
        AppEnv.waitFor(() -> AppEnv.entry(menu, ConstMENU.DELTACAR_ID) != null && !"0".equals(AppEnv.entry(menu, ConstMENU.DELTACAR_ID).getDop()));
        return controller;
    }

    /** Menu entry → NovaDenTab, on its DeltaCar tab. */
    private static DeltaCarNotificacions openTasks(Principal menu) {
        ListView entries = menu.findViewById(R.id.ListMenu);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (entries.getAdapter().getItem(i) == AppEnv.entry(menu, ConstMENU.DELTACAR_ID)) {
                entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
            }
        }
        NovaDenTab ticket = Robolectric.buildActivity(NovaDenTab.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        assertEquals("radar", ticket.getTabHost().getCurrentTabTag());
        return TabFlow.tab(ticket, "radar", DeltaCarNotificacions.class).get();
    }

    /** The rows as shown: plate and street. */
    private static List<String> rows(DeltaCarNotificacions tasks) {
        ListView list = tasks.findViewById(R.id.lvTasquesDeltaCar);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tvDeltaCarMatricula)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tvDeltaCarCarrer)).getText());
        }
        return rows;
    }

    /** A column of the task in gravbut.db TascaDeltaCar. */
    private static String stored(String column, String codi) {
        File gravbut = new File(Environment.getExternalStorageDirectory(), "SOMINTEC/Dades/gravbut.db");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(gravbut.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor row = db.rawQuery("SELECT " + column + " FROM TascaDeltaCar WHERE codi = ?", new String[]{codi})) {
            return row.moveToFirst() ? row.getString(0) : null;
        } finally {
            db.close();
        }
    }
}
