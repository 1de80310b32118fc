package com.android.SOM_PDA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Denuncia;
import com.SessionSingleton;
import com.SingletonDenuncia;
import com.android.SOM_PDA.Bluetooth.Activities.ScanActivityNew;
import com.android.SOM_PDA.Constants.ConstMENU;
import com.beans.IdiomaSingleton;
import com.beans.Institucio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Consumer;

/** J16: "Cercar denúncia" (reprint): the recent tickets, the preview in reprint mode, the printer. */
@RunWith(RobolectricTestRunner.class)
public class RecupDenTest {

    private static final long HORA = 3600_000L;
    private static int seq;

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
    }

    @Test
    public void reprintOpensThePreviewOfTheTicketAndThePrinter() {
        Principal menu = menu("1001", "policia", inst -> { });
        String num = desa("1001", "", 0, false);

        RecupDen recup = obrir(menu, ConstMENU.REIMPDEN_ID);
        String avui = new SimpleDateFormat("d/M/yyyy").format(new Date());
        assertEquals(avui, ((TextView) recup.findViewById(R.id.tv_check_date)).getText().toString());
        View fila = fila(recup, num);
        assertTrue(((TextView) fila.findViewById(R.id.tv_denun_list)).getText().toString().contains(num + "   1234ABC"));

        fila.findViewById(R.id.tv_denun_list).performClick();
        Intent next = shadowOf(recup).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        String pantalla = AppEnv.screen(preview.getWindow().getDecorView());
        assertTrue(pantalla, pantalla.contains("#impbutlleti \"" + num + "\""));
        assertTrue(pantalla, pantalla.contains("#impmat \"1234ABC\""));
        assertTrue(pantalla, pantalla.contains(preview.getString(R.string.impbut_txtarticle) + " 94-2 (RGC-"));

        preview.findViewById(R.id.btn_nou).performClick();
        assertEquals(ScanActivityNew.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listHasOnlyTheAgentsLiveTicketsAndASecondAgentCannotReprint() {
        Principal menu = menu("1001", "policia", inst -> { });
        String meu = desa("1001", "", 0, false);
        String anulat = desa("1001", "", 0, true);
        String altre = desa("2001", "", 0, false);
        String segon = desa("2001", "1001", 0, false);

        RecupDen recup = obrir(menu, ConstMENU.REIMPDEN_ID);
        assertNotNull(fila(recup, meu));
        assertNull(fila(recup, anulat));
        assertNull(fila(recup, altre));

        fila(recup, segon).findViewById(R.id.tv_denun_list).performClick();
        assertNull(shadowOf(recup).getNextStartedActivity());
        assertEquals(recup.getString(R.string.has_de_loginarse_como_agent_principal),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void datePickerListsTheTicketsOfTheChosenDay() {
        Principal menu = menu("1001", "policia", inst -> { });
        String avui = desa("1001", "", 0, false);
        String faTresDies = desa("1001", "", 72 * HORA, false);

        RecupDen recup = obrir(menu, ConstMENU.REIMPDEN_ID);
        assertNotNull(fila(recup, faTresDies));
        recup.findViewById(R.id.ll_check_date).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Date dia = new Date(System.currentTimeMillis() - 72 * HORA);
        dialog.updateDate(Integer.parseInt(new SimpleDateFormat("yyyy").format(dia)),
                Integer.parseInt(new SimpleDateFormat("M").format(dia)) - 1,
                Integer.parseInt(new SimpleDateFormat("d").format(dia)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(dia),
                ((TextView) recup.findViewById(R.id.tv_check_date)).getText().toString());
        assertNotNull(fila(recup, faTresDies));
        assertNull(fila(recup, avui));
    }

    @Test
    public void cancelTypeSetsTheWindowOf24Or48Hours() {
        String fa30Hores = desa("1001", "", 30 * HORA, false);
        RecupDen type2 = obrir(menu("1001", "policia", inst -> inst.setOpcTipusAnulacio("2")), ConstMENU.REIMPDEN_ID);
        assertNull(fila(type2, fa30Hores));
        RecupDen type3 = obrir(menu("1001", "policia", inst -> inst.setOpcTipusAnulacio("3")), ConstMENU.REIMPDEN_ID);
        assertNotNull(fila(type3, fa30Hores));
    }

    @Test
    public void multilingualInstitutionAsksThePrintLanguageFirst() {
        Principal menu = menu("1001", "policia", inst -> inst.setMultidioma("1"));
        String num = desa("1001", "", 0, false);
        RecupDen recup = obrir(menu, ConstMENU.REIMPDEN_ID);
        fila(recup, num).findViewById(R.id.tv_denun_list).performClick();
        Intent next = shadowOf(recup).getNextStartedActivity();
        assertEquals(SelectLangPrint.class.getName(), next.getComponent().getClassName());

        SelectLangPrint idiomes = Robolectric.buildActivity(SelectLangPrint.class, next).setup().get();
        IdiomaSingleton.getInstance().setPrint_idioma("ca");
        ListView llista = idiomes.findViewById(R.id.lang_list);
        llista.performItemClick(null, 1, 1);
        Intent preview = shadowOf(idiomes).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(num, preview.getStringExtra("idbutlleti"));
        assertEquals("es", IdiomaSingleton.getInstance().getPrint_idioma());
    }

    // ---- helpers

    /** Logs in, lets the test set institution options (as the master data would), opens the menu. */
    static Principal menu(String agent, String password, Consumer<Institucio> options) {
        Intent next = AppEnv.login(AppEnv.launch(), agent, password);
        options.accept(IniciBBDD.institucio);
        Principal principal = Robolectric.buildActivity(Principal.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return principal;
    }

    static RecupDen obrir(Principal menu, String item) {
        int pos = -1;
        for (int i = 0; i < Principal.gridArray.size(); i++) {
            if (Principal.gridArray.get(i).getId().equals(item)) pos = i;
        }
        assertTrue("no menu item " + item, pos >= 0);
        ((ListView) menu.findViewById(R.id.ListMenu)).performItemClick(null, pos, pos);
        Intent next = shadowOf(menu).getNextStartedActivity();
        RecupDen recup = Robolectric.buildActivity(RecupDen.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return recup;
    }

    /** The row of the list showing the ticket, or null. */
    static View fila(RecupDen recup, String num) {
        ListView list = recup.findViewById(R.id.lv_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tv_denun_list)).getText().toString().startsWith(num + " ")) return row;
        }
        return null;
    }

    /** A traffic ticket saved as the preview saves it (UtlGravBut.DesaButlletiGravBut). */
    static String desa(String agent, String agent2, long fa, boolean anulada) {
        return desa(agent, agent2, fa, anulada, d -> { });
    }

    /** The same, with more fields set on the ticket before it is saved. */
    static String desa(String agent, String agent2, long fa, boolean anulada, Consumer<Denuncia> mes) {
        Date quan = new Date(System.currentTimeMillis() - fa);
        String num = "12345" + String.format("%08d", (System.currentTimeMillis() / 10 + seq++) % 100_000_000);
        SingletonDenuncia.getInstance().resetDenuncia();
        Denuncia d = SingletonDenuncia.getInstance().getDenuncia();
        d.setButlleti(num);
        d.setMatricula("1234ABC");
        d.setDataInfraccio(new SimpleDateFormat("dd/MM/yyyy").format(quan));
        d.setHorainfrac(new SimpleDateFormat("HH:mm").format(quan));
        d.setCodiagent(agent);
        d.setCodiagent2(agent2);
        d.setIdInfraccio("1001");
        d.setDescInfraccio("ESTACIONAR EN UN LLOC PROHIBIT PER LA SENYALITZACIÓ");
        d.setImpdenunc("200");
        d.setTipusbutlleti("D");
        d.setAnulada(anulada ? "1" : "0");
        mes.accept(d);
        assertTrue(IniciBBDD.gb.DesaButlletiGravBut(SessionSingleton.getInstance().getSession(), IniciBBDD.institucio));
        return num;
    }
}
