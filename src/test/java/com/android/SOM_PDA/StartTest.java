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

        Intent next = AppEnv.login(inici, "9999", "9999");
        assertEquals(Principal.class.getName(), next.getComponent().getClassName());
        Principal menu = AppEnv.menu("9999", "9999");
        System.out.println(AppEnv.screen(menu.getWindow().getDecorView()));
    }

    @Test
    public void wrongPasswordIsRefused() {
        Intent next = AppEnv.login(AppEnv.launch(), "1001", "nopass");
        assertEquals(com.android.SOM_PDA.Dialog.ApplicationDialogActivity.class.getName(), next.getComponent().getClassName());
    }
}
