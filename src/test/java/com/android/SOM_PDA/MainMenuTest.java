package com.android.SOM_PDA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.SingletonDenuncia;
import com.android.SOM_PDA.Constants.ConstMENU;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The main menu: its entries per agent type and institution options, an entry, the exit. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
    }

    @Test
    public void policeMenuOpensANewTicketAndExitsToTheUpdater() {
        AppEnv.installUpdater();
        Principal menu = AppEnv.menu("1001", "policia");
        assertEquals(List.of(text(R.string.main_novadentran), text(R.string.main_novadenconv), text(R.string.main_repetirden),
                text(R.string.main_cercaden), text(R.string.main_anuladen)), entries(menu));
        assertEquals(View.GONE, menu.findViewById(R.id.btn_lang).getVisibility());
        // the institution's colour logo, laid by the updater
        Bitmap logo = ((BitmapDrawable) ((ImageView) menu.findViewById(R.id.logo_instit)).getDrawable()).getBitmap();
        assertEquals(Color.rgb(200, 30, 40), logo.getPixel(48, 48));

        SingletonDenuncia.getInstance().getDenuncia().setMatricula("1234BCD"); // left by the last ticket
        click(menu, R.string.main_novadenconv);
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(NovaDenTab.class.getName(), opened.getComponent().getClassName());
        assertEquals(ConstMENU.NOVASAN_ID, opened.getStringExtra(NovaDenTab.SRC));
        assertEquals("", SingletonDenuncia.getInstance().getDenuncia().getMatricula());

        menu.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, shadowOf(menu).getResultCode());
        assertEquals(AppEnv.UPDATER, shadowOf(menu).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void eachAgentTypeHasItsOwnMenu() {
        Principal grua = AppEnv.menu("3001", "grua");
        assertEquals(List.of(text(R.string.main_grua_nova_proposta), text(R.string.main_grua_notificacions),
                text(R.string.main_repetirden), text(R.string.main_cercaden)), entries(grua));
        assertEquals(View.VISIBLE, grua.findViewById(R.id.btn_lang).getVisibility());

        Principal zona = AppEnv.menu("2001", "zonablava");
        assertEquals(List.of(text(R.string.main_zonablava), text(R.string.main_cercaden), text(R.string.main_anuladen)), entries(zona));
        assertEquals(View.GONE, zona.findViewById(R.id.btn_connimp).getVisibility());

        Principal somintec = AppEnv.menu("9999", "9999");
        assertEquals(List.of(text(R.string.main_novadentran), text(R.string.main_novadenconv), text(R.string.main_repetirden),
                text(R.string.main_cercaden), text(R.string.main_anuladen), text(R.string.main_config)), entries(somintec));
        assertEquals(View.VISIBLE, somintec.findViewById(R.id.btn_connimp).getVisibility());
        assertTrue(((TextView) somintec.findViewById(R.id.main_txversion)).getText().toString().endsWith(" 9999 - "
                + text(R.string.titol_terminal) + " 001"));
    }

    @Test
    public void institutionOptionsAddAndRemoveEntries() {
        AppEnv.option("OPC_DENUNTRAN", "0");
        AppEnv.option("OPC_PAGAMENT", "1");
        AppEnv.option("OPC_ADDFOTOS", "3"); // photos for police agents only
        AppEnv.option("OPC_ACEPTACION_GRUA_POLICIA_PDA", "1");

        Principal zona = AppEnv.menu("2001", "zonablava");
        assertEquals(List.of(text(R.string.main_zonablava), text(R.string.main_cercaden), text(R.string.main_anuladen)), entries(zona));
        Principal policia = AppEnv.menu("1001", "policia");
        assertEquals(List.of(text(R.string.main_aceptar_proposta), text(R.string.main_novadenconv), text(R.string.main_repetirden),
                text(R.string.main_cercaden), text(R.string.main_rebutpag), text(R.string.main_anuladen),
                text(R.string.principal_addfotos)), entries(policia));
    }

    @Test
    public void repeatTakesTheAgentsLastTicket() {
        // tomorrow at 23:59, so it is the agent's last ticket whatever other tests saved
        String tomorrow = new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + 86400000L));
        SQLiteDatabase gravbut = SQLiteDatabase.openDatabase(new File(Environment.getExternalStorageDirectory(),
                "SOMINTEC/Dades/gravbut.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            gravbut.execSQL("INSERT INTO BUTLLETA (butlleti, codiagent, dboinfrac, codnonoti, dbocarrer, tipusbutlleti, datainfrac, horainfrac)"
                    + " VALUES ('MENUTEST1', '1001', '1001', '', '102', 'D', ?, '23:59')", new Object[]{tomorrow});
            Principal menu = AppEnv.menu("1001", "policia");
            click(menu, R.string.main_repetirden);

            Intent opened = shadowOf(menu).getNextStartedActivity();
            assertEquals(NovaDenTab.class.getName(), opened.getComponent().getClassName());
            assertEquals(ConstMENU.REPDEN_ID, opened.getStringExtra(NovaDenTab.SRC));
            assertEquals("PL DE LA VILA", Principal.rep_nomcarrer);
            assertEquals("Art.94 Apt.2", Principal.rep_nominfrac);
            assertEquals("ESTACIONAR EN UN LLOC PROHIBIT PER LA SENYALITZACIÓ", Principal.rep_txtinfrac);
        } finally {
            gravbut.execSQL("DELETE FROM BUTLLETA WHERE butlleti = 'MENUTEST1'");
            gravbut.close();
        }
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void click(Principal menu, int entry) {
        ListView list = menu.findViewById(R.id.ListMenu);
        int position = entries(menu).indexOf(text(entry));
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    private static List<String> entries(Principal menu) {
        ListView list = menu.findViewById(R.id.ListMenu);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.ll_item_row).getVisibility() == View.VISIBLE) {
                entries.add(((TextView) row.findViewById(R.id.item_text)).getText().toString());
            }
        }
        return entries;
    }
}
