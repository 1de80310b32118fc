package com.android.SOM_PDA;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.UtlButlleti;
import com.UtlGravBut;
import com.android.SOM_PDA.beans.Item;
import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import localserver.LocalServer;
import updater.Updater;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app finds on a terminal before it starts: the updater's files in external storage, the
 * permissions granted, and the institution's server (the local stand-in) on loopback. The storage
 * folder and the server live for the whole test run, as the app's singletons keep their paths.
 */
public final class AppEnv {

    public static final String UPDATER = "com.software.SOM.autoupgrade";
    public static LocalServer server;
    /** The institution's FTP server's files: www/Descargas for the terminals, upload and messages from them. */
    public static File ftpRoot;
    private static File storage;
    private static File publicDirs;

    private AppEnv() {
    }

    public static synchronized void setUp() throws Exception {
        if (server == null) {
            server = new LocalServer(0);
            server.start();
            // the fixed http hosts the code names (the institution's other services) go to the
            // local server too, as an HTTP proxy on this machine; loopback stays direct. https
            // (the libraries' cloud services) goes there too, which refuses it: nothing leaves.
            for (String scheme : new String[]{"http", "https"}) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", String.valueOf(server.getPort()));
            }
            startFtp();
            storage = Files.createTempDirectory("sdcard").toFile();
            publicDirs = Files.createTempDirectory("public").toFile();
            Files.createSymbolicLink(publicDirs.toPath().resolve(Environment.DIRECTORY_DOWNLOADS), storage.toPath());
        }
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // Utilities.GetSDCard falls back to the public Download folder when it finds no mount point
        ShadowEnvironment.setExternalStoragePublicDirectory(publicDirs.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // what FirebaseInitProvider does on a device at process start
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_SETTINGS);
        // the app keeps its databases open in statics: a new lay-down is read only once they close
        UtlButlleti.closeIfOpened();
        UtlGravBut.closeIfOpened();
        Updater.layDown(new File(storage, "SOMINTEC/Dades"), server.getBaseUrl());
    }

    /**
     * The FTP server on a free loopback port, with the users the app logs in as; the setting
     * ftp.proxyHost sends the app's connections there, the fixed addresses it names included.
     */
    private static void startFtp() throws Exception {
        ftpRoot = Files.createTempDirectory("ftp").toFile();
        for (String dir : new String[]{"www/Descargas", "upload", "messages"}) new File(ftpRoot, dir).mkdirs();
        FtpServerFactory ftp = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        Listener loopback = listener.createListener();
        ftp.addListener("default", loopback);
        for (String name : new String[]{"ftpuser", "FTP_USER"}) {
            BaseUser user = new BaseUser();
            user.setName(name);
            user.setPassword("FTP_PASSWORD");
            user.setHomeDirectory(ftpRoot.getPath());
            user.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
            ftp.getUserManager().save(user);
        }
        ftp.createServer().start();
        System.setProperty("ftp.proxyHost", "127.0.0.1");
        System.setProperty("ftp.proxyPort", String.valueOf(loopback.getPort()));
    }

    /** Starts the launcher as the app does once its permissions are granted. */
    public static IniciBBDD launch() {
        Intent start = new Intent(Intent.ACTION_MAIN).putExtra("granted", "OK");
        IniciBBDD inici = Robolectric.buildActivity(IniciBBDD.class, start).setup().get();
        ShadowLooper.idleMainLooper();
        return inici;
    }

    /** Logs in on the launcher and returns the screen it starts (the menu, for a right password). */
    public static Intent login(IniciBBDD inici, String agent, String password) {
        ((EditText) inici.findViewById(R.id.objUsuari)).setText(agent);
        ((EditText) inici.findViewById(R.id.objPwd)).setText(password);
        inici.findViewById(R.id.btn_acces).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(inici).getNextStartedActivity();
    }

    /** The main menu of an agent, from the app's start. */
    public static Principal menu(String agent, String password) {
        Intent next = login(launch(), agent, password);
        Principal principal = Robolectric.buildActivity(Principal.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return principal;
    }

    /** The terminal's separate updater app, which the app hands over to on exit or a change of institution. */
    public static void installUpdater() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = UPDATER;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = UPDATER;
        pm.installPackage(info);
        ComponentName activity = new ComponentName(UPDATER, UPDATER + ".SOMAutoUpgradeActivity");
        pm.addActivityIfNotPresent(activity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(activity, launcher);
    }

    /** Sets an option of the institution in the laid-down butlleti.db, as its server would. */
    public static void option(String column, String value) {
        UtlButlleti.closeIfOpened();
        File db = new File(Environment.getExternalStorageDirectory(), "SOMINTEC/Dades/butlleti.db");
        SQLiteDatabase butlleti = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        butlleti.execSQL("UPDATE INSTIPARAMETRES SET " + column + " = ?", new Object[]{value});
        butlleti.close();
    }

    /** Idles the main looper until the condition holds (the server answers on other threads); fails after 20 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper one task at a time until the condition holds, for 30 s at most. */
    public static void pump(BooleanSupplier condition) throws InterruptedException {
        pump(condition, 600);
    }

    /** As pump(condition), for the given number of 50 ms rounds. */
    public static void pump(BooleanSupplier condition, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                if (condition.getAsBoolean()) return;
            }
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
    }

    /** A photo as the camera saves it. */
    public static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /** The main menu's entry with the given id, or null. */
    public static Item entry(Principal menu, String id) {
        ListView entries = menu.findViewById(R.id.ListMenu);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            Item item = (Item) entries.getAdapter().getItem(i);
            if (id.equals(item.getId())) return item;
        }
        return null;
    }

    /** The visible views of a screen, one a line, with their texts. */
    public static String screen(View view) {
        StringBuilder out = new StringBuilder();
        dump(view, 0, out);
        return out.toString();
    }

    private static void dump(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                // an id made at run time
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    /**
     * Text toasts as the app's target SDK (29) makes them on a device: with a view holding the
     * text in android.R.id.message, which Anular colours (Robolectric's toasts have no view).
     * src/test/resources/robolectric.properties registers it for every run.
     */
    @Implements(Toast.class)
    public static class ShadowTextToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, int resId, int duration) {
            return makeText(context, context.getString(resId), duration);
        }

        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            TextView message = new TextView(context);
            message.setId(android.R.id.message);
            message.setText(text);
            FrameLayout view = new FrameLayout(context);
            view.addView(message);
            toast.setView(view);
            return toast;
        }
    }
}
