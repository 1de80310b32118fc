package com.android.SOM_PDA;

import static com.android.SOM_PDA.PrintFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.Denuncia;
import com.SessionSingleton;
import com.SingletonDenuncia;
import com.UtlButlleti;
import com.UtlGravBut;
import com.android.SOM_PDA.Printers.Singletons.SingletonPrinter;
import com.beans.Institucio;
import com.beans.Session;
import com.utilities.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

import printrecorder.PrintRecorder;

/** Choosing the language a ticket is reprinted in, for institutions that print in several. */
@RunWith(RobolectricTestRunner.class)
public class SelectLangPrintTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        // a normal permission: granted when the app is installed
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
        SingletonPrinter.getInstance().init();
        PrintRecorder.clear();
    }

    @Test
    public void reprintAsksForTheLanguageAndPrintsTheTicketInIt() throws Exception {
        Principal menu = menu("1001", "policia", i -> i.setMultidioma("1"));
        String num = saveTicket(menu, "1001", d -> { });
        paired("DPP-350", "00:01:90:AA:BB:71");

        // "Cercar denúncia" on the menu, then the ticket: the language list comes first
        ListView items = menu.findViewById(R.id.ListMenu);
        shadowOf(items).performItemClick(shadowOf(items).findIndexOfItemContainingText(menu.getString(R.string.main_cercaden)));
        RecupDen list = Robolectric.buildActivity(RecupDen.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.lv_list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            TextView row = rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_denun_list);
            if (row.getText().toString().startsWith(num + " ")) row.performClick();
        }
        Activity languages = open(shadowOf(list).getNextStartedActivity());
        assertEquals(SelectLangPrint.class.getName(), languages.getClass().getName());
        String screen = AppEnv.screen(languages.getWindow().getDecorView());
        for (String language : new String[]{"Català", "Castellà", "Anglès", "Francès", "Alemany"}) {
            assertTrue(screen, screen.contains("\"" + language + "\""));
        }

        ListView choices = languages.findViewById(R.id.lang_list);
        shadowOf(choices).performItemClick(shadowOf(choices).findIndexOfItemContainingText("Castellà"));
        Intent previewIntent = shadowOf(languages).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), previewIntent.getComponent().getClassName());
        assertEquals(num, previewIntent.getStringExtra("idbutlleti"));
        assertTrue(languages.isFinishing());

        PreviewActivity preview = (PreviewActivity) open(previewIntent);
        preview.findViewById(R.id.btn_nou).performClick();
        Activity printing = choosePrinter(shadowOf(preview).getNextStartedActivity());
        waitFor(() -> shadowOf(printing).getNextStartedActivity());
        String paper = PrintRecorder.text();
        assertTrue(paper, paper.contains("datecs text: " + num + "\n"));
        assertTrue(paper, paper.contains("datecs text: ESTACIONAR EN UN LUGAR PROHIBIDO POR LA SEÑALIZACIÓN"));
    }
}
