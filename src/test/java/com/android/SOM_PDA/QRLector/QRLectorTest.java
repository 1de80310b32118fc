package com.android.SOM_PDA.QRLector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.SOM_PDA.AppEnv;
import com.android.SOM_PDA.Constants.ConstMENU;
import com.android.SOM_PDA.Principal;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.beans.Item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDateTime;

/** J34: the menu's QR reader asks the reservation server (INSTIPARAMETRES.QR_Lector) about a code. */
@RunWith(RobolectricTestRunner.class)
public class QRLectorTest {

    private QRLecturaResultActivity qr;
    private TextView estat;

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(Environment.getExternalStorageDirectory(),
                "SOMINTEC/Dades/butlleti.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE INSTIPARAMETRES SET QR_LECTOR = ?", new Object[]{AppEnv.server.getBaseUrl() + "/Reserves/QrLector.asmx"});
        db.close();
        AppEnv.server.addQrReservation("QR-0001", "1234BCD", "ZB1", LocalDateTime.now().minusHours(1), LocalDateTime.now().plusHours(1));

        Principal menu = AppEnv.menu("2001", "zonablava");
        ListView list = menu.findViewById(R.id.ListMenu);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Item) list.getAdapter().getItem(i)).getId().equals(ConstMENU.QRSCANNER_ID)) list.performItemClick(null, i, i);
        }
        qr = Robolectric.buildActivity(QRLecturaResultActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        estat = qr.findViewById(R.id.tv_qr_estat);
    }

    @Test
    public void scannedCodeShowsItsReservation() {
        // the screen opens on the scanner, which reads the code
        Intent scanner = shadowOf(qr).getNextStartedActivity();
        shadowOf(qr).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "QR-0001"));
        answer();

        assertEquals("Reserva vigent", estat.getText().toString());
        String dades = ((TextView) qr.findViewById(R.id.tv_qr_dades)).getText().toString();
        assertTrue(dades, dades.startsWith("Matrícula: 1234BCD\nZona: ZB1\n"));
        assertEquals(View.VISIBLE, qr.findViewById(R.id.btn_qr_sortida_definitiva).getVisibility());
    }

    @Test
    public void onlyADefinitiveExitClosesTheReservation() {
        ask("QR-0001");
        qr.findViewById(R.id.btn_qr_sortida).performClick();
        answer();
        assertEquals("Reserva vigent", estat.getText().toString());
        assertEquals("", AppEnv.server.qrReservation("QR-0001").get("salida"));

        qr.findViewById(R.id.btn_qr_sortida_definitiva).performClick();
        answer();
        assertEquals("Sortida registrada", estat.getText().toString());
        assertTrue(((String) AppEnv.server.qrReservation("QR-0001").get("salida")).length() > 0);
        assertEquals(View.GONE, qr.findViewById(R.id.btn_qr_sortida_definitiva).getVisibility());
    }

    @Test
    public void anEmptyOrUnknownCodeShowsNoReservation() {
        int calls = AppEnv.server.calls().size();
        ask(" ");
        assertEquals("Escanegeu o escriviu un codi QR.", ShadowToast.getTextOfLatestToast());
        assertEquals(calls, AppEnv.server.calls().size());

        ask("QR-9999");
        assertEquals("No s'ha pogut llegir la reserva.", estat.getText().toString());
        assertEquals("", ((TextView) qr.findViewById(R.id.tv_qr_dades)).getText().toString());
        assertEquals(View.GONE, qr.findViewById(R.id.btn_qr_sortida).getVisibility());
    }

    /** Types a code and presses Consultar. */
    private void ask(String code) {
        ((EditText) qr.findViewById(R.id.et_qr_codi)).setText(code);
        qr.findViewById(R.id.btn_qr_consultar).performClick();
        answer();
    }

    /** Waits for the server's answer, which the screen shows when its progress bar goes. */
    private void answer() {
        for (int i = 0; i < 200 && qr.findViewById(R.id.pb_qr_espera).getVisibility() == View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
