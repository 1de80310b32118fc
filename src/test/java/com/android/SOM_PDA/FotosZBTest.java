package com.android.SOM_PDA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.SessionSingleton;
import com.android.SOM_PDA.Constants.ConstMENU;
import com.beans.Institucio;
import com.beans.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** J18: "Afegir fotos": photos taken for a saved ticket, left in the transfer folder to be sent. */
@RunWith(RobolectricTestRunner.class)
public class FotosZBTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
    }

    @Test
    public void aPhotoAddedToARemovedVehiclesTicketWaitsInTheTransferFolder() {
        Principal menu = RecupDenTest.menu("3001", "grua", inst -> inst.setAddFotos("1"));
        String num = RecupDenTest.desa("3001", "", 0, false);
        IniciBBDD.gb.insertRetirada(num, "1234ABC", new SimpleDateFormat("H:m").format(new Date()),
                new SimpleDateFormat("dd/MM/yyyy").format(new Date()), "3001");

        RecupDen recup = RecupDenTest.obrir(menu, ConstMENU.ADDPHOTO_ID);
        RecupDenTest.fila(recup, num).findViewById(R.id.tv_denun_list).performClick();
        Intent next = shadowOf(recup).getNextStartedActivity();
        assertEquals(FotosZB.class.getName(), next.getComponent().getClassName());
        FotosZB fotos = Robolectric.buildActivity(FotosZB.class, next).setup().get();
        TextView nfotos = fotos.findViewById(R.id.tv_fotos_nfotos);
        assertEquals(fotos.getString(R.string.lloc_fotos) + " 0", nfotos.getText().toString());

        fotos.findViewById(R.id.btn_fotos_camara).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(fotos).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera app writes the photo where it was asked to
        Uri sortida = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(fotos.getContentResolver()).registerInputStream(sortida, new ByteArrayInputStream(AppEnv.jpeg(640, 480)));
        shadowOf(fotos).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        assertEquals(fotos.getString(R.string.lloc_fotos) + " 1", nfotos.getText().toString());
        assertEquals(1, fotosDe(num, SessionSingleton.getInstance().getSession().getArrelApp_transf()));
        assertEquals(0, fotosDe(num, Session.getArrelApp_temp()));
    }

    @Test
    public void aPoliceAgentGetsTheItemWithOption3AndWithoutRemovalsGoesBackToTheMenu() {
        Principal senseOpcio = RecupDenTest.menu("1001", "policia", inst -> inst.setAddFotos("1"));
        assertFalse(teItem(ConstMENU.ADDPHOTO_ID));
        senseOpcio.finish();

        RecupDen recup = RecupDenTest.obrir(RecupDenTest.menu("1001", "policia", inst -> inst.setAddFotos("3")), ConstMENU.ADDPHOTO_ID);
        assertTrue(recup.isFinishing());
        assertEquals(Principal.class.getName(), shadowOf(recup).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void photosOnTheServerAreRecoveredIntoTheGallery() throws Exception {
        Principal menu = RecupDenTest.menu("1001", "policia", inst -> inst.setOpcRecupFotos("1"));
        String num = RecupDenTest.desa("1001", "", 0, false);
        Institucio inst = IniciBBDD.institucio;
        assertEquals("OK", new WSCalls().SendSingleImage(inst.getUrlWebService(), inst.getCodInstit(), Principal.idterminal,
                "IMG_12345" + num + "_101010.jpg", Base64.encodeToString(AppEnv.jpeg(640, 480), Base64.DEFAULT), "test"));

        RecupDen recup = RecupDenTest.obrir(menu, ConstMENU.REIMPDEN_ID);
        Button fotosBoto = RecupDenTest.fila(recup, num).findViewById(R.id.bGetFotos);
        assertEquals("?", fotosBoto.getText().toString());
        fotosBoto.performClick();
        Intent next = null;
        for (long fi = System.currentTimeMillis() + 20_000; next == null && System.currentTimeMillis() < fi; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            next = shadowOf(recup).getNextStartedActivity();
        }
        assertEquals(Image_Galery.class.getName(), next.getComponent().getClassName());
        assertEquals(num, next.getStringExtra("butlleti"));
        assertEquals(1, new File(SessionSingleton.getInstance().getSession().getArrelFotosTemp(), num).list().length);

        Image_Galery galeria = Robolectric.buildActivity(Image_Galery.class, next).setup().get();
        assertEquals(1, ((GridView) galeria.findViewById(R.id.galleryGridView)).getAdapter().getCount());
    }

    // ---- helpers

    private static int fotosDe(String num, String carpeta) {
        int n = 0;
        String[] noms = new File(carpeta).list();
        for (String nom : noms == null ? new String[0] : noms) {
            if (nom.startsWith("IMG_12345" + num + "_") && nom.endsWith(".jpg")) n++;
        }
        return n;
    }

    private static boolean teItem(String id) {
        for (com.android.SOM_PDA.beans.Item item : Principal.gridArray) {
            if (item.getId().equals(id)) return true;
        }
        return false;
    }
}
