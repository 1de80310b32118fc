package com.android.SOM_PDA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.SingletonDenuncia;
import com.android.SOM_PDA.Constants.ConstMENU;
import com.android.SOM_PDA.beans.Item;
import com.android.SOM_PDA.utilities.ZoomFunctionality;
import com.beans.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Photos of a ticket: taken with the camera app from the place tab, counted there, listed in the
 * gallery of the ticket, shown full screen or deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class Image_GaleryTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        Principal.inicialitzaRepetits();
    }

    @Test
    public void photoOfTheTicketIsCountedAndShownFromTheGallery() {
        NovaDenTab tab = open(AppEnv.menu("1001", "policia"));
        String butlleti = SingletonDenuncia.getInstance().getDenuncia().getButlleti();
        deleteMedia(butlleti);
        LlocTabActivity lloc = TabFlow.tab(tab, "lloc", LlocTabActivity.class).get();

        lloc.findViewById(R.id.btn_camara).performClick();
        Intent fotosIntent = shadowOf(tab).getNextStartedActivity();
        FotosZB fotos = Robolectric.buildActivity(FotosZB.class, fotosIntent).setup().get();
        Intent camera = shadowOf(fotos).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes its picture where it was asked to
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(output, new ByteArrayInputStream(AppEnv.jpeg(640, 480)));
        shadowOf(fotos).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertTrue(fotos.isFinishing());
        shadowOf(lloc).callOnActivityResult(5, shadowOf(fotos).getResultCode(), shadowOf(fotos).getResultIntent());

        assertEquals("1", ((TextView) lloc.findViewById(R.id.lb_lloc_nfotos)).getText().toString());
        File[] photos = media(butlleti, ".jpg");
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().startsWith("IMG_12345" + butlleti + "_"));

        lloc.findViewById(R.id.btn_lloc_gallery).performClick();
        Image_Galery gallery = Robolectric.buildActivity(Image_Galery.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        GridView grid = gallery.findViewById(R.id.galleryGridView);
        assertEquals(1, grid.getCount());
        shadowOf(grid).performItemClick(0);
        Intent full = shadowOf(gallery).getNextStartedActivity();
        assertEquals(photos[0].getPath(), full.getStringExtra("imageName"));
        FullImageActivity image = Robolectric.buildActivity(FullImageActivity.class, full).setup().get();
        assertFalse(image.isFinishing());
        assertTrue(((ViewGroup) image.findViewById(android.R.id.content)).getChildAt(0) instanceof ZoomFunctionality);
    }

    @Test
    public void aSelectedPhotoIsDeletedAndTheEmptyGalleryCloses() throws Exception {
        NovaDenTab tab = open(AppEnv.menu("1001", "policia"));
        String butlleti = SingletonDenuncia.getInstance().getDenuncia().getButlleti();
        deleteMedia(butlleti);
        File photo = new File(Session.getArrelApp_temp(), "IMG_12345" + butlleti + "_101010.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(AppEnv.jpeg(640, 480));
        }
        LlocTabActivity lloc = TabFlow.tab(tab, "lloc", LlocTabActivity.class).get();
        lloc.findViewById(R.id.btn_lloc_gallery).performClick();
        Image_Galery gallery = Robolectric.buildActivity(Image_Galery.class, shadowOf(tab).getNextStartedActivity()).setup().get();

        GridView grid = gallery.findViewById(R.id.galleryGridView);
        grid.setItemChecked(0, true);
        assertEquals("1 " + gallery.getString(R.string.imatge_seleccionada), ((TextView) gallery.findViewById(R.id.tvGaleryNotif)).getText().toString());
        gallery.findViewById(R.id.ibGaleryNotif).performClick();

        assertFalse(photo.exists());
        assertEquals("1 " + gallery.getString(R.string.imatge_eliminada), ShadowToast.getTextOfLatestToast());
        assertTrue(gallery.isFinishing());
    }

    // ---- helpers ----

    /** A new traffic ticket: the tab host starts its first tab, which numbers the ticket, while NovaDenTab is created. */
    private static NovaDenTab open(Principal menu) {
        ListView list = menu.findViewById(R.id.ListMenu);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Item) list.getAdapter().getItem(i)).getId().equals(ConstMENU.NOVADEN_ID)) {
                shadowOf(list).performItemClick(i);
            }
        }
        ShadowLooper.idleMainLooper();
        ActivityController<NovaDenTab> controller = Robolectric.buildActivity(NovaDenTab.class, shadowOf(menu).getNextStartedActivity());
        NovaDenTab tab = controller.get();
        TabFlow.child(tab, InfraccioBBDD.class, new Intent(menu, InfraccioBBDD.class));
        controller.setup();
        ShadowLooper.idleMainLooper();
        return tab;
    }

    private static File[] media(String butlleti, String suffix) {
        File[] files = new File(Session.getArrelApp_temp()).listFiles((dir, name) -> name.contains(butlleti) && name.endsWith(suffix));
        return files == null ? new File[0] : files;
    }

    /** Photos and videos an earlier ticket with the same number left in the folder. */
    private static void deleteMedia(String butlleti) {
        for (File f : media(butlleti, "")) f.delete();
    }
}
