package com.example.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.SOM_PDA.AppEnv;
import com.android.SOM_PDA.Constants.ConstMENU;
import com.android.SOM_PDA.NovaDenTab;
import com.android.SOM_PDA.Principal;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.Vehicle;
import com.android.SOM_PDA.ZBSearch;
import com.android.SOM_PDA.beans.Item;
import com.example.ocr.camera.CameraSourcePreview;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import localserver.LocalServer;

/**
 * J33: the camera's plate reading (LivePreviewFragment) from the vehicle tab and from the blue
 * zone search. The recogniser stand-in finds nothing, so each test gives the one it opens the
 * words it would find in the frame.
 */
@RunWith(RobolectricTestRunner.class)
public class OcrTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        AppEnv.option("OCR", "1");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
    }

    @Test
    public void plateReadByTheCameraFillsTheVehicleTab() throws Exception {
        Vehicle vehicle = vehicleTab();
        LivePreviewFragment camera = read(vehicle, "1234", "BCD");

        // the plate in the field, its country chosen, the camera closed
        assertEquals("1234BCD", ((EditText) vehicle.findViewById(R.id.objMat)).getText().toString());
        Spinner country = vehicle.findViewById(R.id.spinner);
        assertEquals("E", ((TextView) country.getSelectedView().findViewById(R.id.textView)).getText().toString());
        assertEquals(View.VISIBLE, vehicle.findViewById(R.id.buttonOCR).getVisibility());
        assertFalse(vehicle.getSupportFragmentManager().getFragments().contains(camera));

        // a French plate, read on the same tab, chooses F
        read(vehicle, "AB-123-CD");
        assertEquals("AB123CD", ((EditText) vehicle.findViewById(R.id.objMat)).getText().toString());
        assertEquals("F", ((TextView) country.getSelectedView().findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void aFrameWithoutAPlateHandsNothingBackAndTheCameraStaysOpen() throws Exception {
        Vehicle vehicle = vehicleTab();
        LivePreviewFragment camera = read(vehicle, "CARRER", "MAJOR");

        assertEquals("", ((EditText) vehicle.findViewById(R.id.objMat)).getText().toString());
        assertEquals(View.INVISIBLE, vehicle.findViewById(R.id.buttonOCR).getVisibility());
        assertTrue(vehicle.getSupportFragmentManager().getFragments().contains(camera));
    }

    @Test
    public void withoutAGoogleAccountTheSignInIsAskedForAndNoCameraOpens() {
        Vehicle vehicle = vehicleTab();
        // no account added
        vehicle.findViewById(R.id.buttonOCR).performClick();
        ShadowLooper.idleMainLooper();

        for (Fragment f : vehicle.getSupportFragmentManager().getFragments()) assertFalse(f instanceof LivePreviewFragment);
        assertEquals(View.VISIBLE, vehicle.findViewById(R.id.buttonOCR).getVisibility());
        assertEquals(View.INVISIBLE, vehicle.findViewById(R.id.consultar_dgt_container_ocr).getVisibility());
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity",
                shadowOf(vehicle).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void plateReadByTheCameraIsCheckedInTheBlueZone() throws Exception {
        ZBSearch search = searchTab();
        int calls = AppEnv.server.calls().size();

        read(search, "1234", "BCD");
        TextView visor = search.findViewById(R.id.zbs_visor);
        for (int i = 0; i < 100 && visor.getText().toString().equals(search.getString(R.string.zb_validating)); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        // in automatic mode the plate read is sent for checking at once, and its picture is kept
        assertEquals("1234BCD", ((EditText) search.findViewById(R.id.zbs_mat)).getText().toString());
        LocalServer.Call check = null;
        for (LocalServer.Call call : AppEnv.server.calls().subList(calls, AppEnv.server.calls().size())) {
            if (call.method.equals("wsValidaTicketV2")) check = call;
        }
        assertNotNull(check);
        assertEquals("1234BCD", check.params.get("pstrMatricula"));
        String[] photos = new File(Environment.getExternalStorageDirectory(), "SOMINTEC/Temp").list((d, name) -> name.startsWith("OCR_1234BCD%"));
        assertEquals(1, photos.length);
    }

    @Test
    public void aUserWhoSignedInBeforeOpensTheCameraFromTheBlueZoneSearch() {
        ZBSearch search = searchTab();
        // no account on the device, but the app's earlier sign-in
        Storage.getInstance(search).saveDefaultGoogleSignInAccount(
                GoogleSignInAccount.fromAccount(new Account("agent@example.com", "com.google")), GoogleSignInOptions.DEFAULT_SIGN_IN);
        try {
            search.findViewById(R.id.buttonOCR).performClick();
            ShadowLooper.idleMainLooper();

            boolean camera = false;
            for (Fragment f : search.getSupportFragmentManager().getFragments()) camera |= f instanceof LivePreviewFragment;
            assertTrue(camera);
        } finally {
            GoogleSignIn.getClient(search, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        }
    }

    /** The search tab of a blue-zone agent's new ticket, inside the tab screen. */
    private static ZBSearch searchTab() {
        AppEnv.option("APARCARE", "1");
        AppEnv.option("TIPO_CLIENTE", "3");
        Principal menu = AppEnv.menu("2001", "zonablava");
        click(menu, ConstMENU.ZBDEN_ID);
        NovaDenTab tabs = Robolectric.buildActivity(NovaDenTab.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ActivityController<ZBSearch> tab = Robolectric.buildActivity(ZBSearch.class, new Intent(tabs, ZBSearch.class));
        shadowOf(tab.get()).setParent(tabs);
        return tab.setup().get();
    }

    /** A police agent's new traffic ticket, on its vehicle tab. */
    private static Vehicle vehicleTab() {
        Principal menu = AppEnv.menu("1001", "policia");
        click(menu, ConstMENU.NOVADEN_ID);
        NovaDenTab tabs = Robolectric.buildActivity(NovaDenTab.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        return Robolectric.buildActivity(Vehicle.class, new Intent(tabs, Vehicle.class)).setup().get();
    }

    /**
     * Presses the screen's OCR button, lets the camera's surface come up and shows the camera one
     * frame, in which the recogniser finds these words.
     */
    private static LivePreviewFragment read(FragmentActivity screen, String... words) throws Exception {
        // the terminal's Google account, which the screen asks for before opening the camera
        shadowOf(AccountManager.get(screen)).addAccount(new Account("agent@example.com", "com.google"));
        screen.findViewById(R.id.buttonOCR).performClick();
        ShadowLooper.idleMainLooper();
        LivePreviewFragment ocr = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof LivePreviewFragment) ocr = (LivePreviewFragment) f;
        }
        SurfaceView surface = (SurfaceView) ((CameraSourcePreview) ocr.getView().findViewById(R.id.firePreview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) cb.surfaceCreated(holder);

        FirebaseVisionText text = text(words);
        set(get(ocr, "textRecognitionProcessor"), "detector", new FirebaseVisionTextRecognizer() {
            @Override
            public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
                return Tasks.forResult(text);
            }
        });
        Camera camera = (Camera) get(get(ocr, "cameraSource"), "camera");
        shadowOf(camera).invokePreviewCallback(new byte[1280 * 720 * 3 / 2]);
        ShadowLooper.idleMainLooper();
        return ocr;
    }

    /** One block of one line of these words, as the recogniser gives it. */
    private static FirebaseVisionText text(String... words) throws Exception {
        List<FirebaseVisionText.Element> elements = new ArrayList<>();
        for (String w : words) elements.add(make(FirebaseVisionText.Element.class, String.class, w));
        FirebaseVisionText.Line line = make(FirebaseVisionText.Line.class, List.class, elements);
        FirebaseVisionText.TextBlock block = make(FirebaseVisionText.TextBlock.class, List.class, Collections.singletonList(line));
        return make(FirebaseVisionText.class, List.class, Collections.singletonList(block));
    }

    private static <T> T make(Class<T> type, Class<?> param, Object arg) throws Exception {
        Constructor<T> c = type.getDeclaredConstructor(param);
        c.setAccessible(true);
        return c.newInstance(arg);
    }

    private static Object get(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void set(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    private static void click(Principal menu, String id) {
        ListView list = menu.findViewById(R.id.ListMenu);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Item) list.getAdapter().getItem(i)).getId().equals(id)) list.performItemClick(null, i, i);
        }
    }
}
