package com.android.SOM_PDA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.SingletonDenuncia;
import com.UtlGravBut;
import com.android.SOM_PDA.Constants.ConstMENU;
import com.android.SOM_PDA.beans.Item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import localserver.LocalServer;

/**
 * J23: the tow agent's new tow proposal (NovaDenTab_POL, then the preview): saved in gravbut.db
 * PROPOSTA and sent with wsActualitzarPropostaGrua. Robolectric's tab host keeps its tabs without
 * starting them, so each tab's screen is built from the intent the tab host holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TabFlow.DeviceTabHost.class)
public class PropostaGruaTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
    }

    @Test
    public void towAgentsProposalIsSavedAndSent() {
        Proposal p = open();
        String butlleti = p.denuncia().getButlleti();
        chooseInfraction(p, "94202");
        fillPlace(p, "MAJ", "12", true);
        TabFlow.fillVehicle(p.tab, "5555GRU", "SEA");

        p.previewController = TabFlow.preview(p.tab);
        PreviewActivity preview = p.previewController.get();
        // nothing missing: no photo alert, no data to complete
        assertFalse(shown(preview.getString(R.string.numero_fotos_grua)));
        assertNull(shadowOf(preview).getNextStartedActivity());
        assertEquals("Art. 94-2-G (RGC-REGLAMENT GENERAL DE CIRCULACIÓ)", text(preview, R.id.impprecepte));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(preview, R.id.impdata));
        assertEquals(preview.getString(R.string.propuesta_grua), text(preview, R.id.btn_nou));
        // a send that an earlier test left running would keep this one from starting
        awaitEarlierPhotoSend();
        preview.findViewById(R.id.btn_nou).performClick();

        Intent next = TabFlow.waitForStart(preview, 40000);
        assertEquals(Principal.class.getName(), next.getComponent().getClassName());
        assertEquals("5555GRU SEAT 12 1", gravbut("SELECT matricula || ' ' || des_marca || ' ' || num_carrer || ' ' || is_sended "
                + "FROM PROPOSTA WHERE proposta = ?", butlleti));
        LocalServer.Call sent = call("wsActualitzarPropostaGrua", butlleti);
        assertEquals("5555GRU", sent.params.get("matricula"));
        assertEquals("SEAT", sent.params.get("marca"));
        assertEquals("12", sent.params.get("numcarrer"));
        Map<String, Object> task = towTask("5555GRU");
        assertEquals(butlleti, task.get("CODI"));
        // the photo goes out on EnviarFitxers' own thread
        assertTrue("the server received no photo of " + butlleti, photoSent(butlleti));
        // the menu, started clearing the screens above it, closes the preview
        p.previewController.pause().stop().destroy();
    }

    @Test
    public void aProposalWithoutPhotosGoesBackToThePlace() {
        Proposal p = open();
        chooseInfraction(p, "94202");
        fillPlace(p, "MAJ", "12", false);
        TabFlow.fillVehicle(p.tab, "6666GRU", "SEA");

        p.previewController = TabFlow.preview(p.tab);
        PreviewActivity preview = p.previewController.get();
        assertTrue(shown(preview.getString(R.string.numero_fotos_grua)));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(preview.isFinishing());
        assertEquals("lloc", SingletonMenu.getInstance().getMenu_to_open());
        p.previewController.pause().stop().destroy();
    }

    // ---- the proposal as the agent fills it

    private static final class Proposal {
        NovaDenTab_POL tab;
        ActivityController<InfraccioBBDD> infraccioController;
        InfraccioBBDD infraccio;
        ActivityController<PreviewActivity> previewController;

        com.Denuncia denuncia() {
            return SingletonDenuncia.getInstance().getDenuncia();
        }
    }

    /** Menu → "Nova proposta de grua"; the tab host starts its first tab while it is created. */
    private static Proposal open() {
        Principal menu = AppEnv.menu("3001", "grua");
        ListView list = menu.findViewById(R.id.ListMenu);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (ConstMENU.GRUA_NOVAPROP_ID.equals(((Item) list.getAdapter().getItem(i)).getId())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(NovaDenTab_POL.class.getName(), intent.getComponent().getClassName());
        Proposal p = new Proposal();
        ActivityController<NovaDenTab_POL> controller = Robolectric.buildActivity(NovaDenTab_POL.class, intent);
        p.tab = controller.get();
        p.infraccioController = Robolectric.buildActivity(InfraccioBBDD.class, new Intent(menu, InfraccioBBDD.class));
        shadowOf(p.infraccioController.get()).setParent(p.tab);
        p.infraccioController.setup();
        p.infraccio = p.infraccioController.get();
        controller.setup();
        ShadowLooper.idleMainLooper();
        assertEquals("G", p.denuncia().getTipusbutlleti());
        assertEquals("1", p.denuncia().getPropostaGrua());
        return p;
    }

    private static void chooseInfraction(Proposal p, String code) {
        ((EditText) p.infraccio.findViewById(R.id.objCodinfrac)).setText(code);
        p.infraccio.findViewById(R.id.btnListInfrac).performClick();
        inf_listBBDD list = Robolectric.buildActivity(inf_listBBDD.class, shadowOf(p.tab).getNextStartedActivity()).setup().get();
        shadowOf(list.getListView()).performItemClick(0);
        shadowOf(p.infraccio).callOnActivityResult(InfraccioBBDD.INF_LIST, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        p.infraccioController.pause();
    }

    /** Street, number and, when asked, one photo taken with the camera from the place tab. */
    private static void fillPlace(Proposal p, String street, String number, boolean photo) {
        ActivityController<LlocTabActivity> controller = TabFlow.tab(p.tab, "lloc", LlocTabActivity.class);
        LlocTabActivity lloc = controller.get();
        TabFlow.pick(lloc.findViewById(R.id.objListCarrer), street);
        ((EditText) lloc.findViewById(R.id.objNum)).setText(number);
        if (photo) {
            lloc.findViewById(R.id.btn_camara).performClick();
            ShadowActivity.IntentForResult fotosRequest = shadowOf(p.tab).getNextStartedActivityForResult();
            FotosZB fotos = Robolectric.buildActivity(FotosZB.class, fotosRequest.intent).setup().get();
            ShadowActivity.IntentForResult camera = shadowOf(fotos).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
            // the camera app writes the photo where it was asked to
            Uri sortida = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            shadowOf(fotos.getContentResolver()).registerInputStream(sortida, new ByteArrayInputStream(AppEnv.jpeg(64, 48)));
            shadowOf(fotos).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
            ShadowLooper.idleMainLooper();
            assertTrue(fotos.isFinishing());
            controller.pause();
            shadowOf(lloc).callOnActivityResult(fotosRequest.requestCode, shadowOf(fotos).getResultCode(), shadowOf(fotos).getResultIntent());
            controller.resume();
            assertEquals(lloc.getString(R.string.lloc_fotos) + " 1", text(lloc, R.id.lb_lloc_nfotos));
            // the photo screen and the camera, handled above as started for a result
            while (shadowOf(p.tab).getNextStartedActivity() != null) ;
        }
        controller.pause();
    }

    /** Whether an alert with this message was shown. */
    private static boolean shown(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (text != null && message.contentEquals(text.getText())) return true;
        }
        return false;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String gravbut(String sql, String butlleti) {
        try (Cursor row = UtlGravBut.db_gravbut.rawQuery(sql, new String[]{butlleti})) {
            assertTrue("nothing in gravbut.db for " + butlleti, row.moveToFirst());
            return row.getString(0);
        }
    }

    private static void awaitEarlierPhotoSend() {
        try {
            java.lang.reflect.Field field = EnviarFitxers.class.getDeclaredField("thread");
            field.setAccessible(true);
            Thread sending = (Thread) field.get(EnviarFitxers.getInstance());
            if (sending != null) sending.join(30000);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean photoSent(String butlleti) {
        for (int i = 0; i < 100; i++) {
            for (LocalServer.Call call : AppEnv.server.calls()) {
                if (call.method.equals("TransfIMGDenV2") && String.valueOf(call.params.get("pstrImgName")).contains(butlleti)) return true;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The last call of a method the server received (about the ticket given, if any). */
    private static LocalServer.Call call(String method, String butlleti) {
        LocalServer.Call last = null;
        for (LocalServer.Call call : AppEnv.server.calls()) {
            if (call.method.equals(method) && (butlleti == null || butlleti.equals(call.params.get("codi")))) last = call;
        }
        if (last == null) fail("the server received no " + method);
        return last;
    }

    private static Map<String, Object> towTask(String matricula) {
        for (Map<String, Object> task : AppEnv.server.towTasks()) {
            if (matricula.equals(task.get("MATRICULA"))) return task;
        }
        throw new AssertionError("no tow task for " + matricula);
    }

}
