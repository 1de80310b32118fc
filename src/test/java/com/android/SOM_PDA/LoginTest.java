package com.android.SOM_PDA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.SessionSingleton;
import com.UtlButlleti;
import com.android.SOM_PDA.Dialog.ApplicationDialogActivity;
import com.utilities.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

/** The start: permissions, the agent list the server sends, who may log in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
    }

    @Test
    public void agentListFromTheServerLetsItsNewAgentIn() {
        AppEnv.server.addAgent("4321", "Marta Blava", Utilities.getMd5Hash("blava4321"), "Z");
        AppEnv.server.addAgent("4323", "Pau D'Oliveira", Utilities.getMd5Hash("blava4323"), "Z");
        SessionSingleton.getInstance().getSession().setActualizatAgent(false);

        IniciBBDD inici = AppEnv.launch();
        AppEnv.waitFor(() -> SessionSingleton.getInstance().getSession().getActualizatAgent());

        LocalServer.Call call = lastCall("GetAgentesCliente");
        assertEquals("12345", call.params.get("CodigoInstitucion"));
        assertTrue(inici.findViewById(R.id.btn_acces).isEnabled());
        try (Cursor agent = UtlButlleti.db_butlleti.rawQuery("SELECT AGENOMCOM FROM AGENT WHERE CODIAGENT = '4323'", null)) {
            assertTrue(agent.moveToFirst());
            assertEquals("Pau D'Oliveira", agent.getString(0));
        }
        Intent next = AppEnv.login(inici, "4321", "blava4321");
        assertEquals(Principal.class.getName(), next.getComponent().getClassName());
        Principal menu = Robolectric.buildActivity(Principal.class, next).setup().get();
        assertEquals(List.of(menu.getString(R.string.main_zonablava), menu.getString(R.string.main_cercaden),
                menu.getString(R.string.main_anuladen)), entries(menu));
    }

    @Test
    public void unknownAgentAndWrongPasswordAreRefused() {
        IniciBBDD inici = AppEnv.launch();
        for (String[] login : new String[][]{{"4322", "blava4321"}, {"2001", "policia"}}) {
            Intent next = AppEnv.login(inici, login[0], login[1]);
            assertEquals(ApplicationDialogActivity.class.getName(), next.getComponent().getClassName());
            ApplicationDialogActivity dialog = Robolectric.buildActivity(ApplicationDialogActivity.class, next).setup().get();
            assertTrue(((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString()
                    .endsWith(inici.getString(R.string.main_alerta_validacio)));
        }
    }

    @Test
    public void launcherRestartsItselfOnlyOnceEveryPermissionIsGranted() {
        IniciBBDD first = Robolectric.buildActivity(IniciBBDD.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertTrue(first.isFinishing());
        assertTrue(startedLaunchers(first).contains("OK"));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        IniciBBDD denied = Robolectric.buildActivity(IniciBBDD.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertFalse(denied.isFinishing());
        assertTrue(startedLaunchers(denied).isEmpty());
        assertEquals(List.of(Manifest.permission.CAMERA),
                List.of(shadowOf(denied).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void clientLogoFollowsTheInstitutionsClientTypeAndItsShowOption() {
        // an empty client type starts the launcher without a logo, as type 0 does
        AppEnv.option("TIPO_CLIENTE", "");
        IniciBBDD inici = AppEnv.launch();
        assertEquals(View.GONE, inici.findViewById(R.id.ic_trade).getVisibility());
        assertEquals(Principal.class.getName(), AppEnv.login(inici, "9999", "9999").getComponent().getClassName());

        AppEnv.option("TIPO_CLIENTE", "1");
        assertEquals(View.VISIBLE, AppEnv.launch().findViewById(R.id.ic_trade).getVisibility());

        AppEnv.option("MOSTRAR_LOGO_CLIENTE", "0");
        assertEquals(View.GONE, AppEnv.launch().findViewById(R.id.ic_trade).getVisibility());
    }

    @Test
    public void testTerminalTakesItsTestDatabaseFromTheFtpServerAndRunsInTestMode() throws Exception {
        File dades = new File(Environment.getExternalStorageDirectory(), "SOMINTEC/Dades");
        File test = new File(AppEnv.ftpRoot, "www/Descargas/12345/test/butlleti_990.db");
        test.getParentFile().mkdirs();
        Files.copy(new File(dades, "butlleti.db").toPath(), test.toPath(), StandardCopyOption.REPLACE_EXISTING);
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(test.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        copy.execSQL("UPDATE INSTIPARAMETRES SET TEST = ?", new Object[]{"0"});
        copy.close();
        Path terminal = new File(dades, "terminal.xml").toPath();
        String own = new String(Files.readAllBytes(terminal), StandardCharsets.UTF_8);
        // terminals numbered 99x are test terminals
        Files.write(terminal, own.replace("<IDTERMINAL>001<", "<IDTERMINAL>990<").getBytes(StandardCharsets.UTF_8));
        try {
            IniciBBDD inici = AppEnv.launch();
            AppEnv.waitFor(() -> mismatch(test.toPath(), new File(dades, "butlleti.db").toPath()) == -1L);
            Principal menu = Robolectric.buildActivity(Principal.class, AppEnv.login(inici, "9999", "9999")).setup().get();
            assertTrue(((TextView) menu.findViewById(R.id.main_txversion)).getText().toString().endsWith("TEST MODE"));
        } finally {
            Files.write(terminal, own.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static long mismatch(Path a, Path b) {
        try {
            return Files.mismatch(a, b);
        } catch (IOException e) {
            return 0;
        }
    }

    /** The "granted" extra of each launcher the activity started. */
    private static List<String> startedLaunchers(IniciBBDD inici) {
        List<String> granted = new ArrayList<>();
        for (Intent started; (started = shadowOf(inici).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(IniciBBDD.class.getName())) {
                granted.add(started.getStringExtra("granted"));
            }
        }
        return granted;
    }

    private static LocalServer.Call lastCall(String method) {
        LocalServer.Call last = null;
        for (LocalServer.Call call : AppEnv.server.calls()) {
            if (call.method.equals(method)) last = call;
        }
        assertTrue(method + " not called", last != null);
        return last;
    }

    /** The menu entries a person sees, in order. */
    private static List<String> entries(Principal menu) {
        ListView list = menu.findViewById(R.id.ListMenu);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.ll_item_row).getVisibility() == View.VISIBLE) {
                entries.add(((TextView) row.findViewById(R.id.item_text)).getText().toString());
            }
        }
        return entries;
    }
}
