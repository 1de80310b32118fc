package com.android.SOM_PDA.reconeixementImatges;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.android.SOM_PDA.AppEnv;
import com.android.SOM_PDA.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The plate-engine demo's settings editors. Nothing in the tree starts MainActivity, and no
 * button, menu or layout of it calls ConfigAnpr or ConfigActions: the test calls them, the
 * screen's only way to its editors.
 */
@RunWith(RobolectricTestRunner.class)
public class EdgeLprSettingsTest {

    @Test
    public void settingsSavedInTheEditorsComeBackToTheScreen() throws Exception {
        AppEnv.setUp();
        AppEnv.menu("1001", "policia");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.ConfigAnpr();
        save(main, ConfAnprActivity.class, R.id.minimumChars, R.id.cnSave, "6");
        main.ConfigActions();
        save(main, ConfActionActivity.class, R.id.ResetLprQueu1, R.id.caSave, "10");

        // reopened, each editor shows what was saved
        main.ConfigAnpr();
        assertEquals("6", field(open(main, ConfAnprActivity.class), R.id.minimumChars).getText().toString());
        main.ConfigActions();
        assertEquals("10", field(open(main, ConfActionActivity.class), R.id.ResetLprQueu1).getText().toString());
    }

    /** Sets one field in the editor the screen started, presses Save and hands the result back. */
    private static void save(Activity main, Class<? extends Activity> type, int id, int button, String value) {
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        Activity editor = open(main, type);
        field(editor, id).setText(value);
        editor.findViewById(button).performClick();
        shadowOf(main).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** The editor the screen started, opened with the intent it started. */
    private static Activity open(Activity main, Class<? extends Activity> type) {
        return Robolectric.buildActivity(type, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    }

    private static TextView field(Activity editor, int id) {
        return editor.findViewById(id);
    }
}
