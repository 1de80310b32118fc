package com.android.SOM_PDA;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.Denuncia;
import com.SessionSingleton;
import com.SingletonDenuncia;
import com.UtlButlleti;
import com.UtlGravBut;
import com.android.SOM_PDA.Printers.Singletons.SingletonPrinter;
import com.beans.Institucio;
import com.beans.Session;
import com.utilities.Utilities;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;
import printrecorder.PrintRecorder;

/** The way the printing tests reach a print screen: the menu, a saved ticket, its reprint, the printer. */
public final class PrintFlow {

    private PrintFlow() {
    }

    /** The app's start (AppEnv) with Bluetooth allowed, no printer chosen and nothing printed yet. */
    public static void setUp() throws Exception {
        AppEnv.setUp();
        // a normal permission: granted when the app is installed
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
        SingletonPrinter.getInstance().init();
        PrintRecorder.clear();
    }

    /** The menu of an agent; options changes the institution's settings the login has read. */
    public static Principal menu(String agent, String password, Consumer<Institucio> options) {
        Intent next = AppEnv.login(AppEnv.launch(), agent, password);
        options.accept(SingletonInstitucion.getInstance().getInstitucio());
        Principal menu = Robolectric.buildActivity(Principal.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return menu;
    }

    /**
     * A ticket of now, with plate 1234ABC, numbered by the app's own numbering and recorded in
     * gravbut.db by the app's own save.
     */
    public static String saveTicket(Context context, String agent, Consumer<Denuncia> fill) {
        SingletonDenuncia.getInstance().resetDenuncia();
        Denuncia d = SingletonDenuncia.getInstance().getDenuncia();
        Date now = new Date();
        d.setTipusbutlleti("D");
        d.setCodiagent(agent);
        d.setMatricula("1234ABC");
        d.setDataInfraccio(new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(now));
        d.setHorainfrac(new SimpleDateFormat("HH:mm", Locale.ROOT).format(now));
        d.setIdInfraccio("1001");
        d.setCodInfraccio("94201");
        d.setDescInfraccio("ESTACIONAR EN UN LLOC PROHIBIT PER LA SENYALITZACIÓ");
        d.setImpdenunc("200");
        fill.accept(d);
        Institucio institucio = SingletonInstitucion.getInstance().getInstitucio();
        String type = d.getTipusbutlleti();
        UtlButlleti.crearNumButlleta(context, institucio, type);
        d.setTipusbutlleti(type);
        Session session = SessionSingleton.getInstance().getSession();
        assertTrue(new UtlGravBut(context, session).DesaButlletiGravBut(session, institucio));
        Utilities.IncrementaCntButlleti(session, type); // the next ticket gets the next number
        return d.getButlleti();
    }

    /** For saveTicket: a blue-zone ticket of agent 2001 with a cancellation fee of 6,00. */
    public static final Consumer<Denuncia> BLUE_ZONE = d -> {
        d.setTipusbutlleti("Z");
        d.setIdInfraccio("3001");
        d.setCodInfraccio("5101");
        d.setImpdenunc("60");
        d.setZbimpanul("6,00");
        d.setZbdataanul("15/03/2024 12:30");
    };

    /** "Cercar denúncia" on the menu, the ticket on its list, "Imprimir" on its preview: the screen that opens. */
    public static Intent reprint(Principal menu, String num) {
        RecupDen list = search(menu, num);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        preview.findViewById(R.id.btn_nou).performClick();
        return shadowOf(preview).getNextStartedActivity();
    }

    /** "Cercar denúncia" on the menu, then the ticket on its list: the list, which has started the ticket's next screen. */
    public static RecupDen search(Principal menu, String num) {
        ListView items = menu.findViewById(R.id.ListMenu);
        shadowOf(items).performItemClick(shadowOf(items).findIndexOfItemContainingText(menu.getString(R.string.main_cercaden)));
        RecupDen list = Robolectric.buildActivity(RecupDen.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.lv_list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            TextView row = rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_denun_list);
            if (row.getText().toString().startsWith(num + " ")) row.performClick();
        }
        return list;
    }

    /** The terminal's only paired printer. */
    public static BluetoothDevice paired(String name, String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        Set<BluetoothDevice> bonded = new HashSet<>();
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        return device;
    }

    /**
     * The scan screen: the paired printer is tapped, unless the printer last used connects by
     * itself. The print screen it opens.
     */
    public static Activity choosePrinter(Intent scanIntent) throws Exception {
        ShadowBluetoothDevice.reset(); // a new link each time: the stand-in keeps one socket
        Activity scan = open(scanIntent);
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        Intent next = shadowOf(scan).getNextStartedActivity();
        if (next == null) {
            shadowOf((ListView) scan.findViewById(R.id.devices)).performItemClick(0);
            next = waitFor(() -> shadowOf(scan).getNextStartedActivity());
        }
        return open(next);
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Lets the app's threads and the main looper run until the value is there (10 s at most). */
    public static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            T got = value.get();
            if (got != null) return got;
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError("timed out");
    }
}
