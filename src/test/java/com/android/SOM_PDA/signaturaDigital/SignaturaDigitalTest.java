package com.android.SOM_PDA.signaturaDigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.SessionSingleton;
import com.android.SOM_PDA.TabFlow;
import com.android.SOM_PDA.AppEnv;
import com.android.SOM_PDA.InfraccioBBDD;
import com.android.SOM_PDA.NovaDenTab;
import com.android.SOM_PDA.PreviewActivity;
import com.android.SOM_PDA.PreviewActivityHandler;
import com.android.SOM_PDA.Principal;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.SingletonInstitucion;
import com.android.SOM_PDA.Constants.ConstMENU;
import com.android.SOM_PDA.beans.Item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Signatures of a ticket, from the preview's "Signatures" button: each signer draws on the pad
 * and the drawing is kept as an image in the signatures folder until the ticket is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class SignaturaDigitalTest {

    private ActivityController<PreviewActivity> previewController;
    private PreviewActivity preview;
    private String butlleti;

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        Principal.inicialitzaRepetits();
        openPreview();
        // signatures left by an earlier ticket with the same number
        File[] left = new File(SessionSingleton.getInstance().getSession().getArrelApp_firmas()).listFiles();
        if (left != null) for (File f : left) f.delete();
    }

    @Test
    public void agentSignsTheTicketFromThePreview() {
        signaturaDigital pad = openPad();
        draw(pad.findViewById(R.id.signature_canvas));
        pad.findViewById(R.id.btnGuardar).performClick();

        assertTrue(pad.isFinishing());
        assertEquals(pad.getString(R.string.firma_correcta), ShadowToast.getTextOfLatestToast());
        assertTrue(signature("firmaAgent1_1001").exists());
        previewController.pause().resume();
        assertTrue(((CheckBox) preview.findViewById(R.id.checkAgent1)).isChecked());
    }

    @Test
    public void secondAgentGivesHisCodeBeforeSigning() {
        signaturaDigital pad = openPad();
        ((Spinner) pad.findViewById(R.id.spinnerFirma)).setSelection(1);
        ShadowLooper.idleMainLooper();
        Intent asked = shadowOf(pad).getNextStartedActivityForResult().intent;
        AfegircodiAgent codi = Robolectric.buildActivity(AfegircodiAgent.class, asked).setup().get();
        codi.findViewById(R.id.btnOK).performClick();
        assertFalse(codi.isFinishing());
        ((EditText) codi.findViewById(R.id.codiAgent)).setText("2002");
        codi.findViewById(R.id.btnOK).performClick();
        assertTrue(codi.isFinishing());
        shadowOf(pad).callOnActivityResult(signaturaDigital.REQUEST_CODI, shadowOf(codi).getResultCode(), shadowOf(codi).getResultIntent());

        draw(pad.findViewById(R.id.signature_canvas));
        pad.findViewById(R.id.btnGuardar).performClick();

        assertTrue(signature("firmaAgent2_2002").exists());
        previewController.pause().resume();
        assertTrue(((CheckBox) preview.findViewById(R.id.checkAgent2)).isChecked());
        assertFalse(((CheckBox) preview.findViewById(R.id.checkAgent1)).isChecked());
    }

    @Test
    public void clearingASignatureRemovesIt() {
        signaturaDigital pad = openPad();
        draw(pad.findViewById(R.id.signature_canvas));
        pad.findViewById(R.id.btnGuardar).performClick();
        previewController.pause().resume();

        pad = openPad();
        assertEquals(pad.getString(R.string.firmaAgent) + " \u2713\n", ((TextView) pad.findViewById(R.id.checkedFirmas)).getText().toString());
        pad.findViewById(R.id.btnEsborrar).performClick();

        assertEquals("", ((TextView) pad.findViewById(R.id.checkedFirmas)).getText().toString());
        assertFalse(signature("firmaAgent1_1001").exists());
        pad.findViewById(R.id.btnGuardar).performClick();
        previewController.pause().resume();
        assertFalse(((CheckBox) preview.findViewById(R.id.checkAgent1)).isChecked());
    }

    /** A new traffic ticket of agent 1001, on the preview, where signatures are enabled. */
    private void openPreview() {
        Principal menu = AppEnv.menu("1001", "policia");
        SingletonInstitucion.getInstance().getInstitucio().setSignaturaDigital("1");
        ListView list = menu.findViewById(R.id.ListMenu);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Item) list.getAdapter().getItem(i)).getId().equals(ConstMENU.NOVADEN_ID)) {
                shadowOf(list).performItemClick(i);
            }
        }
        ShadowLooper.idleMainLooper();
        ActivityController<NovaDenTab> tabController = Robolectric.buildActivity(NovaDenTab.class, shadowOf(menu).getNextStartedActivity());
        NovaDenTab tab = tabController.get();
        // the tab host starts its first tab, which numbers the ticket, while NovaDenTab is created
        InfraccioBBDD infraccio = TabFlow.child(tab, InfraccioBBDD.class, new Intent(menu, InfraccioBBDD.class)).get();
        tabController.setup();
        butlleti = ((TextView) infraccio.findViewById(R.id.objButlleti)).getText().toString();

        TabFlow.tab(tab, "imprimir", PreviewActivityHandler.class);
        previewController = Robolectric.buildActivity(PreviewActivity.class, shadowOf(tab).getNextStartedActivity()).setup();
        preview = previewController.get();
        ShadowLooper.idleMainLooper();
    }

    /** The signatures button opens the pad as soon as it is touched. */
    private signaturaDigital openPad() {
        View button = preview.findViewById(R.id.firmes);
        assertTrue(button.isShown());
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent intent = shadowOf(preview).getNextStartedActivity();
        assertEquals(butlleti, intent.getStringExtra("butlleti"));
        signaturaDigital pad = Robolectric.buildActivity(signaturaDigital.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return pad;
    }

    private static void draw(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 25; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10 + i * 6, 10 + i * 3, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 160, 85, 0));
        ShadowLooper.idleMainLooper();
    }

    private File signature(String signer) {
        return new File(SessionSingleton.getInstance().getSession().getArrelApp_firmas() + signer + butlleti + ".png");
    }
}
