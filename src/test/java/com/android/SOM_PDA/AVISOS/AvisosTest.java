package com.android.SOM_PDA.AVISOS;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.SessionSingleton;
import com.android.SOM_PDA.AppEnv;
import com.android.SOM_PDA.Constants.ConstMENU;
import com.android.SOM_PDA.IniciBBDD;
import com.android.SOM_PDA.Principal;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.beans.Item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import localserver.LocalServer;

/** Notices (OPC_AVISOS = 2 for the police menu): subject tree, data and files, history. */
@RunWith(RobolectricTestRunner.class)
public class AvisosTest {

    private static boolean subjectsSeeded;
    private ServiceController<SendFitxersAvisService> uploader;

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        AppEnv.option("OPC_AVISOS", "2");
        if (!subjectsSeeded) {
            AppEnv.server.addTipusAvis(100, 0, "Via publica", true);
            AppEnv.server.addTipusAvis(101, 100, "Fanal apagat", false);
            AppEnv.server.addTipusAvis(102, 100, "Contenidor ple", false);
            subjectsSeeded = true;
        }
        SingletonAvisos.getInstance().reset();
        // no subject picked before: the tree starts closed
        SingletonAvisos.getInstance().setExpandNode(0);
    }

    @Test
    public void noticeWithAFileReachesTheServerAndTheHistory() throws Exception {
        AvisosTab tabs = openNotices();
        pickSubject(tabs, "Via publica", "Fanal apagat");
        assertEquals("dades", tabs.getTabHost().getCurrentTabTag());

        DadesAvisActivity dades = Robolectric.buildActivity(DadesAvisActivity.class, new Intent(tabs, DadesAvisActivity.class)).setup().get();
        assertEquals("Fanal apagat", ((TextView) dades.findViewById(R.id.edittext_asumpte)).getText().toString());
        String observacio = "Carrer Major " + System.nanoTime();
        ((EditText) dades.findViewById(R.id.edittext_avis_observacio)).setText(observacio);
        ((EditText) dades.findViewById(R.id.edittext_avis_observacio2)).setText("Fa dues nits");
        byte[] foto = {(byte) 0xFF, (byte) 0xD8, 7, 7, 7, (byte) 0xFF, (byte) 0xD9};
        attach(dades, "Fanal.JPG", foto);
        dades.findViewById(R.id.btn_send).performClick();
        AppEnv.pump(() -> uploaderStarted() && AppEnv.server.receivedFiles().stream().anyMatch(f -> f.nom.equals("Fanal.JPG"))
                && shadowOf(uploader.get()).isStoppedBySelf());
        uploader.destroy();

        Map<String, String> avis = AppEnv.server.avisos().stream().filter(a -> observacio.equals(a.get("Observacio"))).findFirst().get();
        assertEquals("101", avis.get("TipusAvis"));
        assertEquals("Fa dues nits", avis.get("Observacio2"));
        assertEquals("1001", avis.get("Agent"));
        LocalServer.ReceivedFile fitxer = AppEnv.server.receivedFiles().stream().filter(f -> f.tipus.equals("AVIS") && f.clau.startsWith(avis.get("Id") + "/")).findFirst().get();
        assertEquals("Fanal.JPG", fitxer.nom);
        assertArrayEquals(foto, fitxer.dades);
        File arrel = new File(SessionSingleton.getInstance().getSession().getArrelApp(), "messagesAvis");
        assertTrue(new File(arrel, avis.get("Id") + "/Fanal.JPG").exists());
        assertFalse(new File(arrel, "outAvis/Fanal.JPG").exists());

        Intent next = shadowOf(dades).getNextStartedActivity();
        assertTrue(dades.isFinishing());
        CloseAvisosActivity sent = Robolectric.buildActivity(CloseAvisosActivity.class, next).setup().get();
        String text = ((TextView) sent.findViewById(R.id.tv_close_activity_txt)).getText().toString();
        assertTrue(text, text.contains("Via publica/Fanal apagat") && text.contains(sent.getString(R.string.str_avisos_enviado)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(sent.isFinishing());
        assertEquals("", SingletonAvisos.getInstance().getAsunto());

        HistoricAvisActivity historic = Robolectric.buildActivity(HistoricAvisActivity.class, new Intent(tabs, HistoricAvisActivity.class)).setup().get();
        ListView list = historic.findViewById(R.id.lv_avisos_historic);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Via publica/Fanal apagat", ((TextView) row.findViewById(R.id.tv_aviso_asunto)).getText().toString());
        assertEquals("Fitxers - 1", ((TextView) row.findViewById(R.id.tv_aviso_files)).getText().toString());
    }

    @Test
    public void anAcceptedFileThatCannotBeMovedToTheSentFolderIsNotSentAgain() throws Exception {
        AvisosTab tabs = openNotices();
        pickSubject(tabs, "Via publica", "Fanal apagat");
        DadesAvisActivity dades = Robolectric.buildActivity(DadesAvisActivity.class, new Intent(tabs, DadesAvisActivity.class)).setup().get();
        String observacio = "Arbre caigut " + System.nanoTime();
        ((EditText) dades.findViewById(R.id.edittext_avis_observacio)).setText(observacio);
        attach(dades, "Arbre.JPG", new byte[]{(byte) 0xFF, (byte) 0xD8, 5, (byte) 0xFF, (byte) 0xD9});
        dades.findViewById(R.id.btn_send).performClick();
        AppEnv.pump(() -> AppEnv.server.avisos().stream().anyMatch(a -> observacio.equals(a.get("Observacio"))));
        String id = AppEnv.server.avisos().stream().filter(a -> observacio.equals(a.get("Observacio"))).findFirst().get().get("Id");
        // a file stands where the notice's sent folder goes, so the copy into it fails
        File arrel = new File(SessionSingleton.getInstance().getSession().getArrelApp(), "messagesAvis");
        Files.write(new File(arrel, id).toPath(), new byte[]{1});

        // recorded, it leaves the queue and the uploader stops, instead of sending it over and over
        AppEnv.pump(() -> uploaderStarted() && shadowOf(uploader.get()).isStoppedBySelf(), 200);
        assertTrue(shadowOf(uploader.get()).isStoppedBySelf());
        uploader.destroy();
        assertFalse(new File(arrel, "outAvis/Arbre.JPG").exists());
    }

    @Test
    public void aFolderOnlyOpensAndSendingWaitsForASubject() throws Exception {
        AvisosTab tabs = openNotices();
        RecyclerView tree = tree();
        click(tree, "Via publica");
        assertEquals(3, tree.getAdapter().getItemCount());
        click(tree, "Via publica");
        assertEquals(1, tree.getAdapter().getItemCount());
        assertEquals("0", SingletonAvisos.getInstance().getAsuntoId());
        assertEquals("newavis", tabs.getTabHost().getCurrentTabTag());

        DadesAvisActivity dades = Robolectric.buildActivity(DadesAvisActivity.class, new Intent(tabs, DadesAvisActivity.class)).setup().get();
        assertEquals(View.GONE, dades.findViewById(R.id.btn_send).getVisibility());
    }

    @Test
    public void unreachableServerShowsTheCommunicationError() throws Exception {
        AvisosTab tabs = openNotices();
        pickSubject(tabs, "Via publica", "Contenidor ple");
        DadesAvisActivity dades = Robolectric.buildActivity(DadesAvisActivity.class, new Intent(tabs, DadesAvisActivity.class)).setup().get();
        String observacio = "Sense connexio " + System.nanoTime();
        ((EditText) dades.findViewById(R.id.edittext_avis_observacio)).setText(observacio);
        String url = IniciBBDD.institucio.getUrlWebServiceDataEntryServices();
        IniciBBDD.institucio.setUrlWebServiceDataEntryServices("http://127.0.0.1:1/DataEntryServices.asmx");
        try {
            dades.findViewById(R.id.btn_send).performClick();
            AppEnv.pump(() -> dades.isFinishing());
        } finally {
            IniciBBDD.institucio.setUrlWebServiceDataEntryServices(url);
        }
        Intent next = shadowOf(dades).getNextStartedActivity();
        assertTrue(next.hasExtra("error"));
        CloseAvisosActivity error = Robolectric.buildActivity(CloseAvisosActivity.class, next).setup().get();
        assertTrue(((TextView) error.findViewById(R.id.tv_close_activity_txt)).getText().toString().startsWith("Error server communication"));
        assertFalse(AppEnv.server.avisos().stream().anyMatch(a -> observacio.equals(a.get("Observacio"))));
    }

    /** The menu entry, and the first tab as its host shows it: the subjects from the server. */
    private AvisosTab openNotices() throws InterruptedException {
        Principal menu = AppEnv.menu("1001", "policia");
        ListView list = menu.findViewById(R.id.ListMenu);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Item) list.getAdapter().getItem(i)).getId().equals(ConstMENU.AVISOS_ID)) list.performItemClick(null, i, i);
        }
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(AvisosTab.class.getName(), next.getComponent().getClassName());
        AvisosTab tabs = Robolectric.buildActivity(AvisosTab.class, next).setup().get();
        newAvis = Robolectric.buildActivity(NewAvisActivity.class, new Intent(tabs, NewAvisActivity.class)).setup().get();
        // the table starts empty on a new butlleti.db: the tree fills with the server's answer
        AppEnv.pump(() -> tree().getAdapter().getItemCount() > 0);
        return tabs;
    }

    private NewAvisActivity newAvis;

    private RecyclerView tree() {
        return newAvis.findViewById(R.id.rv_avisos_tree);
    }

    private void pickSubject(AvisosTab tabs, String... cami) {
        for (String nom : cami) click(tree(), nom);
    }

    private static void click(RecyclerView tree, String nom) {
        tree.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        tree.layout(0, 0, 480, 1600);
        for (int i = 0; i < tree.getChildCount(); i++) {
            View row = tree.getChildAt(i);
            if (nom.contentEquals(((TextView) row.findViewById(R.id.tv_avis_tree_name)).getText())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no subject " + nom);
    }

    private static void attach(DadesAvisActivity dades, String nom, byte[] bytes) throws Exception {
        File picked = new File(Environment.getExternalStorageDirectory(), "Download/" + nom);
        picked.getParentFile().mkdirs();
        Files.write(picked.toPath(), bytes);
        dades.findViewById(R.id.btn_add_file_avis).performClick();
        Intent chooser = shadowOf(dades).getNextStartedActivityForResult().intent;
        shadowOf(dades).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    /**
     * Creates and starts the uploader once the app asks for it, as the system would: onCreate and
     * onStartCommand one after the other (the controller's create() would run the queued answers
     * in between).
     */
    private boolean uploaderStarted() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (SendFitxersAvisService.class.getName().equals(next.getComponent().getClassName())) {
                uploader = Robolectric.buildService(SendFitxersAvisService.class, next);
                uploader.get().onCreate();
                uploader.get().onStartCommand(next, 0, 1);
            }
        }
        return uploader != null;
    }
}
