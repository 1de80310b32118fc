package com.android.SOM_PDA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.beans.IdiomaSingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Locale;

/** The language button of the menu: the choice, its confirmation, and the next start. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    private String language;

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        language = IdiomaSingleton.getInstance().getCodidioma();
    }

    /** The app's databases are opened again from the files laid down for the next test, in its language. */
    @After
    public void tearDown() {
        IdiomaSingleton.getInstance().setCodidioma(language);
        IdiomaSingleton.getInstance().setCodidiomaLocale(new Locale(language));
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setLanguage(language);
    }

    @Test
    public void chosenLanguageIsKeptForTheNextStart() {
        Principal menu = AppEnv.menu("9999", "9999");
        assertEquals(R.drawable.ic_ca, flag(menu));
        choose(menu, "Castellà");

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(menu.isFinishing());
        assertEquals("es", codidioma());
        Principal next = AppEnv.menu("9999", "9999");
        assertEquals(R.drawable.ic_es, flag(next));
        String screen = AppEnv.screen(next.getWindow().getDecorView());
        assertTrue(screen, screen.contains("\"Nueva denuncia tráfico\"") && screen.contains("\"Buscar denuncia\""));
    }

    @Test
    public void answeringNoKeepsTheLanguage() {
        Principal menu = AppEnv.menu("3001", "grua");
        choose(menu, "Francès");

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(menu.isFinishing());
        assertEquals("ca", codidioma());
        assertEquals(R.drawable.ic_ca, flag(AppEnv.menu("3001", "grua")));
    }

    /** Opens the language list from the menu, picks a language and hands the answer back to the menu. */
    private static void choose(Principal menu, String language) {
        menu.findViewById(R.id.btn_lang).performClick();
        ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(SelectLangActivity.class.getName(), started.intent.getComponent().getClassName());
        SelectLangActivity list = Robolectric.buildActivity(SelectLangActivity.class, started.intent).setup().get();
        ListView languages = list.findViewById(R.id.lang_list);
        for (int i = 0; i < languages.getAdapter().getCount(); i++) {
            if (((TextView) languages.getAdapter().getView(i, null, languages).findViewById(R.id.label)).getText().toString().equals(language)) {
                languages.performItemClick(languages.getAdapter().getView(i, null, languages), i, i);
            }
        }
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(menu).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static int flag(Principal menu) {
        return shadowOf(((ImageButton) menu.findViewById(R.id.btn_lang)).getDrawable()).getCreatedFromResId();
    }

    private static String codidioma() {
        File db = new File(Environment.getExternalStorageDirectory(), "SOMINTEC/Dades/butlleti.db");
        SQLiteDatabase butlleti = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = butlleti.rawQuery("SELECT CODIDIOMA FROM INSTIPARAMETRES", null)) {
            c.moveToFirst();
            return c.getString(0);
        } finally {
            butlleti.close();
        }
    }
}
