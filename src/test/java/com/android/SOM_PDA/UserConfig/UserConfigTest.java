package com.android.SOM_PDA.UserConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.android.SOM_PDA.AppEnv;
import com.android.SOM_PDA.Principal;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.SingletonInstitucion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The agent's options button of the menu: accepting tow proposals. */
@RunWith(RobolectricTestRunner.class)
public class UserConfigTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        SingletonInstitucion.getInstance().getInstitucio().setAcceptedTascesDePropostes(false);
    }

    @After
    public void tearDown() {
        SingletonInstitucion.getInstance().getInstitucio().setAcceptedTascesDePropostes(false);
    }

    @Test
    public void acceptingProposalsPutsThemInTheMenu() {
        AppEnv.option("MENU_DELTACAR", "1");
        ActivityController<Principal> menu = menu("1001", "policia");
        assertFalse(entries(menu.get()).contains(menu.get().getString(R.string.main_grua_notificacions)));

        menu.get().findViewById(R.id.btnUserConfig).performClick();
        Intent started = shadowOf(menu.get()).getNextStartedActivity();
        assertEquals(UserConfigActivity.class.getName(), started.getComponent().getClassName());
        menu.pause();
        UserConfigActivity options = Robolectric.buildActivity(UserConfigActivity.class, started).setup().get();
        SwitchCompat accept = options.findViewById(R.id.switch_isAcceptPropostes);
        assertFalse(accept.isChecked());
        accept.performClick();
        assertEquals(options.getString(R.string.tv_config_user_propostes_aceptats),
                ((TextView) options.findViewById(R.id.tv_isAcceptPropostes)).getText().toString());
        options.findViewById(R.id.btn_volverPropostes).performClick();
        assertTrue(options.isFinishing());

        menu.resume();
        long end = System.currentTimeMillis() + 20000;
        while (AppEnv.server.calls().stream().noneMatch(c -> c.method.equals("wsGetDeltaCarTasksV2")
                && "001".equals(c.params.get("IdTerminal")) && "POL".equals(c.params.get("tipo")))) {
            assertTrue("proposals not asked for", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        assertEquals(menu.get().getString(R.string.main_grua_notificacions), entries(menu.get()).get(1));
    }

    @Test
    public void optionsButtonOnlyOnTheTerminalsTheInstitutionNames() {
        AppEnv.option("MENU_DELTACAR", "1");
        AppEnv.option("PDAS_DELDACAR", "002,003");
        assertEquals(View.GONE, menu("1001", "policia").get().findViewById(R.id.btnUserConfig).getVisibility());

        AppEnv.option("PDAS_DELDACAR", "002,001");
        assertEquals(View.VISIBLE, menu("1001", "policia").get().findViewById(R.id.btnUserConfig).getVisibility());
    }

    private static ActivityController<Principal> menu(String agent, String password) {
        Intent next = AppEnv.login(AppEnv.launch(), agent, password);
        ActivityController<Principal> menu = Robolectric.buildActivity(Principal.class, next).setup();
        ShadowLooper.idleMainLooper();
        return menu;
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
