package com.android.SOM_PDA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start (README's start command runs this class): the launcher's login, and the menu it opens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
    }

    @Test
    public void launcherLogsInToTheMenu() {
        IniciBBDD inici = AppEnv.launch();
        System.out.println(AppEnv.screen(inici.getWindow().getDecorView()));
        assertTrue(inici.findViewById(R.id.btn_acces).isEnabled());

        // README's start command may name another agent: -Dagent=1001 -Dpassword=policia
        String agent = System.getProperty("agent", "9999");
        String password = System.getProperty("password", "9999");
        Intent next = AppEnv.login(inici, agent, password);
        assertEquals(Principal.class.getName(), next.getComponent().getClassName());
        Principal menu = AppEnv.menu(agent, password);
        System.out.println(AppEnv.screen(menu.getWindow().getDecorView()));
    }

    @Test
    public void wrongPasswordIsRefused() {
        Intent next = AppEnv.login(AppEnv.launch(), "1001", "nopass");
        assertEquals(com.android.SOM_PDA.Dialog.ApplicationDialogActivity.class.getName(), next.getComponent().getClassName());
    }
}
