package com.android.SOM_PDA;

import static com.android.SOM_PDA.PrintFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import printrecorder.PrintRecorder;

/** Choosing the language a ticket is reprinted in, for institutions that print in several. */
@RunWith(RobolectricTestRunner.class)
public class SelectLangPrintTest {

    @Before
    public void setUp() throws Exception {
        PrintFlow.setUp();
    }

    @Test
    public void reprintAsksForTheLanguageAndPrintsTheTicketInIt() throws Exception {
        Principal menu = menu("1001", "policia", i -> i.setMultidioma("1"));
        String num = saveTicket(menu, "1001", d -> { });
        paired("DPP-350", "00:01:90:AA:BB:71");

        // "Cercar denúncia" on the menu, then the ticket: the language list comes first
        RecupDen list = search(menu, num);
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
        // the labels too, from the Spanish resources
        assertTrue(paper, paper.contains("datecs text: BOLETÍN DE DENUNCIA\n") && paper.contains("datecs text: PRECEPTO INFRINGIDO\n"));
    }
}
