package com.android.SOM_PDA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.UtlButlleti;
import com.utilities.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** The settings screen of agent 9999: what it saves into INSTIPARAMETRES and what reads it. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
    }

    @Test
    public void settingsSavedOnBackAreWhatTheNextStartReads() {
        Principal menu = AppEnv.menu("9999", "9999");
        Config config = openConfig(menu);
        EditText peu = config.findViewById(R.id.config_txtpeu);
        assertTrue(peu.getText().toString().startsWith("Podeu consultar i pagar la denuncia"));
        peu.setText("Pagueu a la web de l'Ajuntament.");
        select(config, R.id.sp_config_opcenbargsveh, "SI");
        select(config, R.id.sp_config_opcdataimatges, "SI");
        // a days box left empty keeps the stored days
        ((EditText) config.findViewById(R.id.config_pagnumdiesdcte)).setText("");

        back(config);
        assertFalse(config.isFinishing());
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        String changed = shadowOf(save).getMessage().toString();
        for (String field : new String[]{"txtpeu", "opc_embargsveh", "DATA_IMATGES"}) {
            assertTrue(changed, changed.contains(field + "\n"));
        }
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());

        Config again = openConfig(AppEnv.menu("9999", "9999"));
        assertEquals("Pagueu a la web de l'Ajuntament.", ((EditText) again.findViewById(R.id.config_txtpeu)).getText().toString());
        assertEquals("SI", selected(again, R.id.sp_config_opcenbargsveh));
        assertEquals("SI", selected(again, R.id.sp_config_opcdataimatges));
        assertEquals("20", ((EditText) again.findViewById(R.id.config_pagnumdiesdcte)).getText().toString());
    }

    @Test
    public void answeringNoLeavesTheStoredSettings() {
        Config config = openConfig(AppEnv.menu("9999", "9999"));
        select(config, R.id.sp_config_opcfoto, "NO");

        back(config);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
        assertEquals("1", value("OPC_FOTO"));
    }

    @Test
    public void anInfractionOrderNoLongerListedIsSavedAsTheFirstColumnOnBack() {
        AppEnv.option("param_ordre1_infrac", "RETIRAT");
        Config config = openConfig(AppEnv.menu("9999", "9999"));
        String first = ((Spinner) config.findViewById(R.id.sp_config_paramordre1infrac)).getItemAtPosition(0).toString();

        back(config);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(first, value("param_ordre1_infrac"));
    }

    @Test
    public void anEmptyNotifiedReasonLetsTheAgentInAndOpenTheSettings() {
        AppEnv.option("PARAM_MOTIUNONOTI_NOTIFICAT", "");
        Intent next = AppEnv.login(AppEnv.launch(), "9999", "9999");
        assertEquals(Principal.class.getName(), next.getComponent().getClassName());
        Config config = openConfig(Robolectric.buildActivity(Principal.class, next).setup().get());
        // the whole screen is filled in, down to the days box
        assertEquals("20", ((EditText) config.findViewById(R.id.config_pagnumdiesdcte)).getText().toString());
    }

    @Test
    public void alarmOptionIsSavedAtOnceAndShowsTheAlarmButton() {
        Intent next = AppEnv.login(AppEnv.launch(), "9999", "9999");
        ActivityController<Principal> menu = Robolectric.buildActivity(Principal.class, next).setup();
        assertEquals(View.GONE, menu.get().findViewById(R.id.btnAlarma).getVisibility());
        Config config = openConfig(menu.get());
        menu.pause();
        select(config, R.id.sp_mostra_btn_alarm, "SI");
        assertEquals("1", value("OPC_ALARM"));

        menu.resume();
        assertEquals(View.VISIBLE, menu.get().findViewById(R.id.btnAlarma).getVisibility());
        assertEquals(View.GONE, menu.get().findViewById(R.id.btnUserConfig).getVisibility());
    }

    @Test
    public void folderEntryListsTheOtherInstitutionsOnTheTerminalAndSwitchesToOne() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File somintec = new File(storage, "SOMINTEC");
        File other = new File(storage, "SOMINTEC_TARRAGONA");
        new File(other, "Dades").mkdirs();
        Files.write(new File(other, "Dades/terminal.xml").toPath(), ("<FIG_TERMINAL><CODINSTIT>43148</CODINSTIT>"
                + "<IDTERMINAL>002</IDTERMINAL></FIG_TERMINAL>").getBytes(StandardCharsets.UTF_8));
        Files.copy(new File(somintec, "Dades/butlleti.db").toPath(), new File(other, "Dades/butlleti.db").toPath());
        try {
            Config config = openConfig(AppEnv.menu("9999", "9999"));
            select(config, R.id.sp_config_menu, "CARPETA");
            Intent folders = shadowOf(config).getNextStartedActivity();
            assertEquals(CarpetaActiviti.class.getName(), folders.getComponent().getClassName());

            CarpetaActiviti carpetes = Robolectric.buildActivity(CarpetaActiviti.class, folders).setup().get();
            ListView list = carpetes.getListView();
            assertEquals(1, list.getAdapter().getCount());
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("43148 - TARRAGONA / 002", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

            AppEnv.installUpdater();
            list.performItemClick(row, 0, 0);
            // the chosen folder is the app's now, flagged as a test terminal; the one left keeps its data as it was
            assertTrue(carpetes.isFinishing());
            assertEquals("43148", Utilities.GetParametreTerminal("CODINSTIT", IniciBBDD.session));
            assertEquals("1", value(somintec, "TEST"));
            assertEquals("0", value(left()[0], "TEST"));
        } finally {
            // back to the terminal's own folder
            UtlButlleti.closeIfOpened();
            if (left().length == 1) {
                Utilities.deleteDirectory(somintec);
                left()[0].renameTo(somintec);
            }
            Utilities.deleteDirectory(other);
        }
    }

    /** The folder the terminal's institution was renamed to. */
    private static File[] left() {
        return Environment.getExternalStorageDirectory().listFiles(f -> f.getName().startsWith("SOMINTEC_") && !f.getName().endsWith("TARRAGONA"));
    }

    private static Config openConfig(Principal menu) {
        ListView list = menu.findViewById(R.id.ListMenu);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.item_text)).getText().toString().equals(menu.getString(R.string.main_config))) {
                list.performItemClick(row, i, i);
            }
        }
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(Config.class.getName(), intent.getComponent().getClassName());
        Config config = Robolectric.buildActivity(Config.class, intent).setup().get();
        idle();
        return config;
    }

    private static void select(Config config, int spinner, String entry) {
        Spinner sp = config.findViewById(spinner);
        for (int i = 0; i < sp.getCount(); i++) {
            if (sp.getItemAtPosition(i).toString().equals(entry)) sp.setSelection(i);
        }
        idle();
        assertEquals(entry, selected(config, spinner));
    }

    private static String selected(Config config, int spinner) {
        return ((Spinner) config.findViewById(spinner)).getSelectedItem().toString();
    }

    private static void back(Config config) {
        config.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        config.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Runs the screen's pending work, its layout passes included. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String value(String column) {
        return value(new File(Environment.getExternalStorageDirectory(), "SOMINTEC"), column);
    }

    private static String value(File somintec, String column) {
        File db = new File(somintec, "Dades/butlleti.db");
        SQLiteDatabase butlleti = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = butlleti.rawQuery("SELECT " + column + " FROM INSTIPARAMETRES", null)) {
            c.moveToFirst();
            return c.getString(0);
        } finally {
            butlleti.close();
        }
    }
}
