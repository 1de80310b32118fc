package com.android.SOM_PDA.AceptarPropostaPolicia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ListView;

import com.UtlButlleti;
import com.android.SOM_PDA.AppEnv;
import com.android.SOM_PDA.Principal;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.beans.Item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * J27: the police agent's "accept tow proposal" entry (OPC_ACEPTACION_GRUA_POLICIA_PDA). Its screen
 * is still an empty one: it waits for answers no call asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class AceptarPropostaGruaTest {

    private static final String ENTRY = "APGP";

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
    }

    @Test
    public void theEntryOpensTheAcceptScreen() {
        opcioAcceptacio("1");
        Principal menu = AppEnv.menu("1001", "policia");
        int position = position(menu);
        assertTrue("no accept entry", position >= 0);
        ListView entries = menu.findViewById(R.id.ListMenu);
        assertEquals(menu.getString(R.string.main_aceptar_proposta),
                menu.getString(((Item) entries.getAdapter().getItem(position)).getTitle()));

        entries.performItemClick(entries.getAdapter().getView(position, null, entries), position, position);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(AceptarPropostaGruaActivity.class.getName(), next.getComponent().getClassName());
        AceptarPropostaGruaActivity screen = Robolectric.buildActivity(AceptarPropostaGruaActivity.class, next).setup().get();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theEntryFollowsTheInstitutionsOptionAndIsForPoliceOnly() {
        opcioAcceptacio("0");
        assertFalse(position(AppEnv.menu("1001", "policia")) >= 0);
        opcioAcceptacio("1");
        assertFalse(position(AppEnv.menu("2001", "zonablava")) >= 0);
    }

    private static int position(Principal menu) {
        ListView entries = menu.findViewById(R.id.ListMenu);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (ENTRY.equals(((Item) entries.getAdapter().getItem(i)).getId())) return i;
        }
        return -1;
    }

    /**
     * The institution's option on the terminal. The app keeps butlleti.db open on the file an
     * earlier test laid down; closed, the next start opens this test's file.
     */
    private static void opcioAcceptacio(String valor) {
        if (UtlButlleti.db_butlleti != null && UtlButlleti.db_butlleti.isOpen()) UtlButlleti.db_butlleti.close();
        File butlleti = new File(Environment.getExternalStorageDirectory(), "SOMINTEC/Dades/butlleti.db");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(butlleti.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            ContentValues values = new ContentValues();
            values.put("OPC_ACEPTACION_GRUA_POLICIA_PDA", valor);
            db.update("INSTIPARAMETRES", values, null, null);
        } finally {
            db.close();
        }
    }
}
