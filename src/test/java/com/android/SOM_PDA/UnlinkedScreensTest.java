package com.android.SOM_PDA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The screens nothing in the tree starts: declared in the manifest, each opens when started. */
@RunWith(RobolectricTestRunner.class)
public class UnlinkedScreensTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
    }

    @Test
    public void eachOpensWhenStarted() {
        AppEnv.menu("1001", "policia");
        List<Class<? extends Activity>> screens = List.of(
                com.android.SOM_PDA.Grua.NovaDenTabGrua.class, DadesActa_POL.class, infDadesActa_POL.class,
                VehiclesActa_POL.class, enviarActa_POL.class, inf_pais.class, inf_prov.class, inf_pob.class,
                inf_sigla.class, inf_tipveh.class, inf_marcaBBDD.class, Inf_carrerInfracc.class,
                Inf_carrerInfract.class, SelDisp.class, CercaHistoricDen.class,
                com.android.SOM_PDA.WebView.WebBrowser.class, ScanActivityIntercanvi.class,
                PrinterActivityBixolonGesblue.class, ImpButHandler.class, ImpButOld.class, NewImpBut.class,
                com.android.SOM_PDA.signaturaDigital.signaturaDigitalNew.class,
                com.android.SOM_PDA.GoogleMaps.Map.class, VoidActivity.class,
                com.android.SOM_PDA.DGT.VisualizadorHtmlActivity.class,
                com.android.SOM_PDA.reconeixementImatges.MainActivity.class,
                com.android.SOM_PDA.reconeixementImatges.LainActivity.class,
                com.android.SOM_PDA.notificacionsPush.AlertDialogue.class);
        List<String> failed = new ArrayList<>();
        for (Class<? extends Activity> screen : screens) {
            try {
                // the street picker reads what its caller would hand it
                Intent start = new Intent().putExtra("DESCCARRER", "major").putExtra("DBOMUNICI", "101700200000899900001");
                Activity activity = Robolectric.buildActivity(screen, start).setup().get();
                ShadowLooper.idleMainLooper();
                if (activity.getWindow().getDecorView().findViewById(android.R.id.content) == null) {
                    failed.add(screen.getSimpleName() + ": no content");
                }
            } catch (RuntimeException e) {
                failed.add(screen.getSimpleName() + ": " + e);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }

    @Test
    public void impButHandlerHandsOverAndCloses() {
        AppEnv.menu("1001", "policia");
        Activity handler = Robolectric.buildActivity(ImpButHandler.class).setup().get();
        assertEquals(ImpButOld.class.getName(), shadowOf(handler).getNextStartedActivity().getComponent().getClassName());
        assertTrue("back from ImpButOld must not come here again", handler.isFinishing());
    }
}
