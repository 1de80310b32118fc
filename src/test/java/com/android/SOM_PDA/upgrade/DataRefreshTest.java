package com.android.SOM_PDA.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.TextView;

import com.SessionSingleton;
import com.UtlButlleti;
import com.android.SOM_PDA.AppEnv;
import com.android.SOM_PDA.IniciBBDD;
import com.android.SOM_PDA.Principal;
import com.android.SOM_PDA.R;
import com.utilities.Utilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import localserver.LocalServer;

/** The data refresh at start: the server's download, and the XLT zips IniciBBDD reads. */
@RunWith(RobolectricTestRunner.class)
public class DataRefreshTest {

    private File dades;

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        dades = new File(Environment.getExternalStorageDirectory(), "SOMINTEC/Dades");
    }

    @After
    public void tearDown() {
        for (File f : new File(dades, "XLT").listFiles() == null ? new File[0] : new File(dades, "XLT").listFiles()) {
            f.delete();
        }
        new File(dades, "butlleti.bkp").delete();
        Utilities.SetParametreTerminal("VERDESCBUT", "0", SessionSingleton.getInstance().getSession());
    }

    @Test
    public void startDownloadsTheServersNewAgentsAndTheyCanLogIn() throws Exception {
        String since = value("ULTIMA_ACTUALITZACIO");
        Thread.sleep(1100); // newer than the terminal's data, which is stamped to the second
        AppEnv.server.setTable("AGENT", List.of(agent("1001", "policia", "Joan Policia"), agent("7001", "nou7001", "Anna Nova")));

        IniciBBDD inici = AppEnv.launch();
        AppEnv.waitFor(() -> inici.getString(R.string.dades_actualitz_ok).equals(progressMessage()));

        LocalServer.Call call = lastCall("GetData");
        assertEquals("100100000000000012345", call.params.get("dboIdInstit"));
        assertEquals("001", call.params.get("idTerminal"));
        assertEquals(since, call.params.get("ultimaActualitzacio"));
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent next = AppEnv.login(inici, "7001", "nou7001");
        assertEquals(Principal.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void nextStartAsksOnlyForDataNewerThanTheLastRefresh() throws Exception {
        Thread.sleep(1100);
        AppEnv.server.setTable("NONOTI", List.of(Map.of("NONCODNON", "0", "NONDESNON", "NOTIFICADA EN MA")));
        IniciBBDD first = AppEnv.launch();
        AppEnv.waitFor(() -> first.getString(R.string.dades_actualitz_ok).equals(progressMessage()));
        String refreshed = value("ULTIMA_ACTUALITZACIO");
        assertTrue(refreshed.compareTo(lastCall("GetData").params.get("ultimaActualitzacio")) > 0);

        IniciBBDD second = AppEnv.launch();
        AppEnv.waitFor(() -> second.getString(R.string.no_datos_actualiz).equals(progressMessage()));
        assertEquals(refreshed, lastCall("GetData").params.get("ultimaActualitzacio"));
        assertEquals("NOTIFICADA EN MA", value("(SELECT NONDESNON FROM NONOTI)"));
    }

    @Test
    public void unreachableDataServerStillLetsTheAgentLogIn() {
        String since = value("ULTIMA_ACTUALITZACIO");
        option("URL_DOWNLOADDATA", "http://127.0.0.1:9/SOM_XLT/GetData");

        IniciBBDD inici = AppEnv.launch();
        AppEnv.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return inici.getString(R.string.descarregant_dades).equals(progressMessage()) && !ShadowDialog.getLatestDialog().isShowing();
        });
        assertTrue(inici.findViewById(R.id.btn_acces).isEnabled());
        assertEquals(since, value("ULTIMA_ACTUALITZACIO"));
        assertEquals(Principal.class.getName(), AppEnv.login(inici, "1001", "policia").getComponent().getClassName());
    }

    @Test
    public void xltZipIsReadOnceAndKeptUnderItsDataVersion() throws Exception {
        sdcardAlsoWithoutEnvironment();
        option("SOM_XLT_ZIP", "1");
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><tables versio=\"5\">"
                + "<table name=\"AGENT\"><row><AGEDBOIDE>7002</AGEDBOIDE><CODIAGENT>7002</CODIAGENT>"
                + "<AGECODPAS>" + Utilities.getMd5Hash("nou7002") + "</AGECODPAS><AGENOMCOM>Pau Nou</AGENOMCOM>"
                + "<AGEAZUL>0</AGEAZUL><AGEGRUA>0</AGEGRUA></row></table><table name=\"CARRER\">";
        String street = "<row><CALDBOIDE>901</CALDBOIDE><CALNOMCAL>DE L'";
        // the street's À takes bytes 2047 and 2048, across the end of the unzip's first 2048-byte read
        xml += " ".repeat(2047 - (xml + street).getBytes(StandardCharsets.UTF_8).length) + street
                + "ÀNGEL GÜELL Nº138</CALNOMCAL></row></table></tables>";
        zip(new File(dades, "XLT/xlt.zip"), "xlt.xml", xml.getBytes(StandardCharsets.UTF_8));

        IniciBBDD inici = AppEnv.launch();
        AppEnv.waitFor(() -> new File(dades, "XLT/xlt5.zip").isFile());
        ShadowLooper.idleMainLooper();

        assertEquals("5", value("VERSIO_SOMXLT"));
        assertEquals("DE L'ÀNGEL GÜELL Nº138", value("(SELECT CALNOMCAL FROM CARRER WHERE CALDBOIDE = '901')"));
        assertEquals(Principal.class.getName(), AppEnv.login(inici, "7002", "nou7002").getComponent().getClassName());
    }

    @Test
    public void xltZipThatCannotBeReadShowsTheUpdateError() throws Exception {
        sdcardAlsoWithoutEnvironment();
        option("SOM_XLT_ZIP", "1");
        // an archive tool that writes entry names in the Windows code page, not UTF-8
        File zip = new File(dades, "XLT/xlt.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip), StandardCharsets.ISO_8859_1)) {
            out.putNextEntry(new ZipEntry("xlt_Año.xml"));
            out.write("<tables versio=\"5\"></tables>".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }

        IniciBBDD inici = AppEnv.launch();
        AppEnv.waitFor(() -> ("Error -" + inici.getString(R.string.actualitzant_dades)).equals(String.valueOf(progressMessage())));
    }

    @Test
    public void butlletiZipReplacesTheDatabaseAndHandsOverToTheUpdater() throws Exception {
        option("SOM_XLT_ZIP", "2");
        File copy = File.createTempFile("butlleti", ".db");
        Files.copy(new File(dades, "butlleti.db").toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE INSTIPARAMETRES SET NOMORGANISME = 'POLICIA LOCAL NOVA', VERSIO_SOMXLT = '8'");
        db.close();
        zip(new File(dades, "XLT/butlleti.zip"), "butlleti.db", Files.readAllBytes(copy.toPath()));

        ActivityController<IniciBBDD> start = Robolectric.buildActivity(IniciBBDD.class,
                new Intent(Intent.ACTION_MAIN).putExtra("granted", "OK")).setup();
        AppEnv.waitFor(() -> start.get().isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent updater = shadowOf(start.get()).getNextStartedActivity();
        assertEquals("com.software.SOM.autoupgrade", updater.getComponent().getPackageName());
        start.pause().stop().destroy();

        assertTrue(new File(dades, "butlleti.bkp").isFile());
        // kept under the new database's version, which the next start looks for
        assertTrue(new File(dades, "XLT/butlleti8.zip").isFile());
        assertFalse(new File(dades, "XLT/butlleti1.zip").exists());
        Principal menu = AppEnv.menu("9999", "9999");
        assertEquals("POLICIA LOCAL NOVA", ((TextView) menu.findViewById(R.id.lbl_titol)).getText().toString());
    }

    /**
     * Utilities.GetSDCard finds the storage through EXTERNAL_STORAGE, which a terminal sets to the
     * same /sdcard; without it, it falls back to the public Download folder.
     */
    private void sdcardAlsoWithoutEnvironment() throws Exception {
        java.nio.file.Path pub = Files.createTempDirectory("public");
        Files.createSymbolicLink(pub.resolve(Environment.DIRECTORY_DOWNLOADS), Environment.getExternalStorageDirectory().toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(pub);
    }

    private static Map<String, String> agent(String codi, String password, String nom) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("AGEDBOIDE", codi);
        row.put("CODIAGENT", codi);
        row.put("AGECODPAS", Utilities.getMd5Hash(password));
        row.put("AGENOMCOM", nom);
        row.put("AGEAZUL", "0");
        row.put("AGEGRUA", "0");
        return row;
    }

    private static CharSequence progressMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog ? shadowOf((ProgressDialog) dialog).getMessage() : null;
    }

    private static LocalServer.Call lastCall(String method) {
        LocalServer.Call last = null;
        for (LocalServer.Call call : AppEnv.server.calls()) {
            if (call.method.equals(method)) last = call;
        }
        assertTrue(method + " not called", last != null);
        return last;
    }

    private static void zip(File file, String entry, byte[] content) throws Exception {
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(content);
            out.closeEntry();
        }
    }

    private String value(String expression) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(dades, "butlleti.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT " + expression + " FROM INSTIPARAMETRES", null)) {
            c.moveToFirst();
            return c.getString(0);
        } finally {
            db.close();
        }
    }

    private void option(String column, String value) {
        UtlButlleti.closeIfOpened();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(dades, "butlleti.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE INSTIPARAMETRES SET " + column + " = ?", new Object[]{value});
        db.close();
    }
}
