package com.android.SOM_PDA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.utilities.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import localserver.LocalServer;

/** Changing the agent's password from the menu, on the institution's server. */
@RunWith(RobolectricTestRunner.class)
public class PasswordAgentTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
    }

    @Test
    public void newPasswordIsSentToTheServer() {
        LocalServer.Agent agent = AppEnv.server.addAgent("9999", "Pere Exemple", Utilities.getMd5Hash("9999"), "D");
        PasswordAgent screen = open(AppEnv.menu("9999", "9999"));
        change(screen, "9999", "clau9999", "clau9999");

        AppEnv.waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.pwd_pwdmodificatok), ShadowToast.getTextOfLatestToast());
        assertEquals(Utilities.getMd5Hash("clau9999"), agent.md5Password);
        LocalServer.Call call = null;
        for (LocalServer.Call c : AppEnv.server.calls()) {
            if (c.method.equals("ChangePasswordV2")) call = c;
        }
        assertEquals("12345", call.params.get("pstrCodIns"));
        assertEquals("001", call.params.get("pstrNumPDA"));
        assertEquals(Utilities.getMd5Hash("9999"), call.params.get("pstrPasswordActual"));
    }

    @Test
    public void screenChecksTheFieldsBeforeAskingTheServer() {
        PasswordAgent screen = open(AppEnv.menu("9999", "9999"));
        long calls = changes();
        String[][] cases = {{"", "clau", "clau", "pwd_manca"}, {"9999", "clau", "altra", "pwd_nouconfirnoquadra"},
                {"1234", "clau", "clau", "pwd_pwdactualincorrecte"}};
        for (String[] c : cases) {
            change(screen, c[0], c[1], c[2]);
            int message = screen.getResources().getIdentifier(c[3], "string", screen.getPackageName());
            assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(screen.isFinishing());
        assertEquals(calls, changes());
    }

    @Test
    public void serverRefusalIsShownAndTheScreenStaysOpen() {
        LocalServer.Agent agent = AppEnv.server.addAgent("9999", "Pere Exemple", Utilities.getMd5Hash("altra"), "D");
        PasswordAgent screen = open(AppEnv.menu("9999", "9999"));
        change(screen, "9999", "clau9999", "clau9999");

        AppEnv.waitFor(() -> "ErrorWS#La contrasenya actual no es correcta".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals(Utilities.getMd5Hash("altra"), agent.md5Password);
    }

    private static long changes() {
        return AppEnv.server.calls().stream().filter(c -> c.method.equals("ChangePasswordV2")).count();
    }

    private static PasswordAgent open(Principal menu) {
        menu.findViewById(R.id.btn_pwdagent).performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(PasswordAgent.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PasswordAgent.class, started).setup().get();
    }

    private static void change(PasswordAgent screen, String actual, String nou, String confirmacio) {
        ((EditText) screen.findViewById(R.id.objPwd_actual)).setText(actual);
        ((EditText) screen.findViewById(R.id.objPwd_nou)).setText(nou);
        ((EditText) screen.findViewById(R.id.objPwd_nouConfir)).setText(confirmacio);
        screen.findViewById(R.id.btn_canviarpwd).performClick();
        ShadowLooper.idleMainLooper();
    }
}
