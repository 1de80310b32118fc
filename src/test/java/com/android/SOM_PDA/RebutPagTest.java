package com.android.SOM_PDA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.UtlGravBut;
import com.android.SOM_PDA.Bluetooth.Activities.ScanActivity;
import com.android.SOM_PDA.Constants.ConstMENU;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import localserver.LocalServer;

/** J19: "Cobrar denúncia": the tickets with their receipt, the payment, the receipt to the printer. */
@RunWith(RobolectricTestRunner.class)
public class RebutPagTest {

    private static final String CODI_BARRES = "9052108000012345678900020012";

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
    }

    @Test
    public void aCashPaymentIsSentRecordedAndItsReceiptGoesToThePrinter() throws Exception {
        Principal menu = menu("2");
        String num = desa();

        RecupPag llista = obrir(menu);
        assertTrue(fila(llista, num) >= 0);
        RebutPagNoNom rebut = pagament(llista, num);
        assertEquals(num, ((EditText) rebut.findViewById(R.id.rebut_pag_no_nom_objButlletiPag)).getText().toString());
        assertEquals("200", ((EditText) rebut.findViewById(R.id.rebut_pag_no_nom_objImport)).getText().toString());

        ((RadioButton) rebut.findViewById(R.id.rebut_pag_no_nom_MET)).setChecked(true);
        rebut.findViewById(R.id.rebut_pag_no_nom_btn_imprebut).performClick();
        Intent impressio = espera(rebut);

        assertEquals(ScanActivity.class.getName(), impressio.getComponent().getClassName());
        assertEquals("rebut", impressio.getStringExtra("tip_impr"));
        assertEquals(num, impressio.getStringExtra("idbutlleti"));
        assertEquals(rebut.getString(R.string.rp_cobprocessat), ShadowToast.getTextOfLatestToast());
        assertEquals("P", rebutPag(num, "ESTAT"));
        assertEquals("MET", rebutPag(num, "TIPUSPAG"));
        Map<String, String> cobrament = cobrament(num);
        assertEquals("200", cobrament.get("pstrImport"));
        assertEquals("MET", cobrament.get("pstrFormaPag"));
    }

    @Test
    public void aCardPaymentWithoutReferenceIsRefused() {
        Principal menu = menu("2");
        String num = desa();
        RebutPagNoNom rebut = pagament(obrir(menu), num);

        ((RadioButton) rebut.findViewById(R.id.rebut_pag_no_nom_TAR)).setChecked(true);
        rebut.findViewById(R.id.rebut_pag_no_nom_btn_imprebut).performClick();

        assertEquals(rebut.getString(R.string.rp_val_tar_mrefpag),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(rebutPag(num, "ESTAT"));
        for (LocalServer.Call crida : AppEnv.server.calls()) {
            assertTrue(!crida.method.equals("PayReceipt") || !num.equals(crida.params.get("pstrButlleti")));
        }
    }

    @Test
    public void aPaymentTheServerDoesNotAnswerIsKeptAsPending() throws Exception {
        Principal menu = menu("2");
        String num = desa();
        RebutPagNoNom rebut = pagament(obrir(menu), num);
        String url = IniciBBDD.institucio.getUrlWebService();
        IniciBBDD.institucio.setUrlWebService("http://127.0.0.1:1/SOM_WS/ServiceSOM.asmx");
        String gravat = rebut.getString(R.string.rp_cobgravat);
        try {
            ((RadioButton) rebut.findViewById(R.id.rebut_pag_no_nom_MET)).setChecked(true);
            rebut.findViewById(R.id.rebut_pag_no_nom_btn_imprebut).performClick();
            for (long fi = System.currentTimeMillis() + 20_000; !gravat.equals(ShadowToast.getTextOfLatestToast())
                    && System.currentTimeMillis() < fi; Thread.sleep(50)) {
                ShadowLooper.idleMainLooper();
            }
        } finally {
            IniciBBDD.institucio.setUrlWebService(url);
        }
        assertEquals(gravat, ShadowToast.getTextOfLatestToast());
        assertEquals("C", rebutPag(num, "ESTAT"));
        assertNull(shadowOf(rebut).getNextStartedActivity());
    }

    @Test
    public void aPaidReceiptIsGreenAndOnlyReprinted() {
        Principal menu = menu("2");
        String num = desa();
        IniciBBDD.gb.insertRebutPag(num, "01/01/2025", "10:00", "200", "", "", "", "", "TAR", "REF-77");
        IniciBBDD.gb.updaterebutcobrat(num, "P");

        RecupPag llista = obrir(menu);
        int pos = fila(llista, num);
        TextView text = (TextView) llista.getListAdapter().getView(pos, null, llista.getListView());
        assertEquals(llista.getResources().getColor(R.color.text_green), text.getCurrentTextColor());

        RebutPagNoNom rebut = pagament(llista, num);
        Intent impressio = shadowOf(rebut).getNextStartedActivity();
        assertEquals("rebut", impressio.getStringExtra("tip_impr"));
        assertEquals("REF-77", impressio.getStringExtra("ref_pag"));
        assertEquals(View.GONE, rebut.findViewById(R.id.rebut_pag_no_nom_btn_imprebut).getVisibility());

        rebut.findViewById(R.id.rebut_pag_no_nom_btn_reimprebut).performClick();
        Intent reimpressio = shadowOf(rebut).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), reimpressio.getComponent().getClassName());
        assertEquals("rebut", reimpressio.getStringExtra("tip_impr"));
        assertEquals(num, reimpressio.getStringExtra("idbutlleti"));
        assertEquals("REF-77", reimpressio.getStringExtra("ref_pag"));
    }

    @Test
    public void paymentAtTheBankOpensItsBarcodePageFilledIn() {
        Principal menu = menu("3");
        String num = desa();
        RebutPagNoNom rebut = pagament(obrir(menu), num);
        RadioButton caixa = rebut.findViewById(R.id.rebut_pag_no_nom_CAIXA);
        assertEquals(View.VISIBLE, caixa.getVisibility());

        caixa.setChecked(true);
        Intent next = shadowOf(rebut).getNextStartedActivity();
        assertEquals(CaixaActivity.class.getName(), next.getComponent().getClassName());
        String codi = CODI_BARRES.substring(0, CODI_BARRES.length() - 2);
        assertEquals(codi, next.getStringExtra("code_barres"));

        CaixaActivity banc = Robolectric.buildActivity(CaixaActivity.class, next).setup().get();
        assertEquals(codi, ((TextView) banc.findViewById(R.id.tv_webview)).getText().toString());
        WebView web = banc.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://www3.caixabank.es/apl/pagos/codigoBarras_es.html", shadow.getLastLoadedUrl());
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        assertTrue(shadow.getLastEvaluatedJavascript(),
                shadow.getLastEvaluatedJavascript().contains("getElementById('codibarres').value = '" + codi + "'"));

        // chosen again after another method: the same code
        ((RadioButton) rebut.findViewById(R.id.rebut_pag_no_nom_MET)).setChecked(true);
        caixa.setChecked(true);
        assertEquals(codi, shadowOf(rebut).getNextStartedActivity().getStringExtra("code_barres"));
    }

    // ---- helpers

    private static Principal menu(String opcPagament) {
        return RecupDenTest.menu("1001", "policia", inst -> {
            inst.setOpcPagament(opcPagament);
            inst.setCodPagMet("MET");
            inst.setCodPagTar("TAR");
        });
    }

    private static String desa() {
        return RecupDenTest.desa("1001", "", 0, false, d -> d.setBarCodeNumber(CODI_BARRES));
    }

    private static RecupPag obrir(Principal menu) {
        int pos = -1;
        for (int i = 0; i < Principal.gridArray.size(); i++) {
            if (Principal.gridArray.get(i).getId().equals(ConstMENU.COBRADEN_ID)) pos = i;
        }
        ((ListView) menu.findViewById(R.id.ListMenu)).performItemClick(null, pos, pos);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(RecupPag.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RecupPag.class, next).setup().get();
    }

    /** The list position of the ticket ("number  plate"), or -1. */
    private static int fila(RecupPag llista, String num) {
        for (int i = 0; i < llista.getListAdapter().getCount(); i++) {
            TextView row = (TextView) llista.getListAdapter().getView(i, null, llista.getListView());
            if (row.getText().toString().equals(num + "  1234ABC")) return i;
        }
        return -1;
    }

    private static RebutPagNoNom pagament(RecupPag llista, String num) {
        int pos = fila(llista, num);
        llista.getListView().performItemClick(null, pos, pos);
        Intent next = shadowOf(llista).getNextStartedActivity();
        assertEquals(num, next.getStringExtra("idbutlleti"));
        RebutPagNoNom rebut = Robolectric.buildActivity(RebutPagNoNom.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return rebut;
    }

    /** Waits for the server's answer and gives the screen started after it. */
    private static Intent espera(RebutPagNoNom rebut) throws InterruptedException {
        Intent next = null;
        for (long fi = System.currentTimeMillis() + 20_000; next == null && System.currentTimeMillis() < fi; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            next = shadowOf(rebut).getNextStartedActivity();
        }
        assertNotNull("no answer from the server", next);
        return next;
    }

    private static String rebutPag(String num, String columna) {
        try (Cursor c = UtlGravBut.db_gravbut.query("REBUTPAG", new String[]{columna}, "BUTLLETI=?", new String[]{num}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static Map<String, String> cobrament(String num) {
        for (Map<String, String> p : AppEnv.server.payments()) {
            if (num.equals(p.get("pstrButlleti"))) return p;
        }
        throw new AssertionError("no payment of " + num + " on the server");
    }
}
