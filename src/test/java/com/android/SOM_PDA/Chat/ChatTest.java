package com.android.SOM_PDA.Chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.SessionSingleton;
import com.android.SOM_PDA.AppEnv;
import com.android.SOM_PDA.Principal;
import com.android.SOM_PDA.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** The chat with the web back office (NOTIFICACIONS = 2): Principal's badge and MainChat. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        AppEnv.option("NOTIFICACIONS", "2");
    }

    @Test
    public void webMessageCountsOnTheMenuAndIsAnswered() throws Exception {
        String text = "Passeu pel carrer Major " + System.nanoTime();
        AppEnv.server.addChatMessage("SOM_DEN_WEB", "001", text);
        long noLlegits = AppEnv.server.chatMessages().stream().filter(m -> "001".equals(m.get("Desti")) && !(Boolean) m.get("Llegit")).count();
        Principal menu = AppEnv.menu("1001", "policia");
        // the polling Principal started
        ServiceController<GetMessagesChatService> polling = Robolectric.buildService(GetMessagesChatService.class, started(GetMessagesChatService.class)).create();
        TextView badge = menu.findViewById(R.id.txtNumNotificacions);
        AppEnv.pump(() -> badge.getVisibility() == View.VISIBLE);
        polling.destroy();
        assertEquals(String.format("%2d", noLlegits), badge.getText().toString());

        MainChat chat = openChat(menu);
        assertTrue(AppEnv.screen(chat.getWindow().getDecorView()).contains(text));
        ((EditText) chat.findViewById(R.id.edittext_chatbox)).setText("Rebut, hi anem");
        chat.findViewById(R.id.button_chatbox_send).performClick();
        AppEnv.pump(() -> ((EditText) chat.findViewById(R.id.edittext_chatbox)).getText().length() == 0);
        assertTrue(AppEnv.server.chatMessages().stream().anyMatch(m -> "Rebut, hi anem".equals(m.get("Missatge"))
                && "001".equals(m.get("Origen")) && "SOM_DEN_WEB".equals(m.get("Desti"))));

        // back on the menu the badge hides
        shadowOf(menu).receiveResult(new Intent(menu, MainChat.class), shadowOf(chat).getResultCode(), null);
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void messageFilesGoUpAndComeDown() throws Exception {
        Map<String, Object> web = AppEnv.server.addChatMessage("SOM_DEN_WEB", "001", "Us envio el plànol " + System.nanoTime());
        byte[] plano = "%PDF-1.4 plano".getBytes(StandardCharsets.UTF_8);
        long idPlano = AppEnv.server.addChatFile(web, "plano.pdf", plano);
        MainChat chat = openChat(AppEnv.menu("1001", "policia"));

        // a file picked, sent with a message
        stage(chat, "Informe.pdf", "informe".getBytes(StandardCharsets.UTF_8));
        ((EditText) chat.findViewById(R.id.edittext_chatbox)).setText("L'informe");
        chat.findViewById(R.id.button_chatbox_send).performClick();
        AppEnv.pump(() -> startService(SendFitxersChatService.class) && fitxers("L'informe").size() == 1 && outFolder().list().length == 0);
        stoppedServicesEnd();
        assertEquals("Informe.pdf", fitxers("L'informe").get(0).get("NomFitxer"));
        assertEquals(0, outFolder().list().length);

        // the web's file, downloaded when its message is opened, then opened with another app
        View row = row(chat, (String) web.get("Missatge"));
        row.findViewById(R.id.text_message_body).performClick();
        File baixat = new File(SessionSingleton.getInstance().getSession().getArrelApp() + "messages/" + idPlano + "/plano.pdf");
        AppEnv.pump(() -> startService(GetFitxersChatService.class) && baixat.exists());
        stoppedServicesEnd();
        assertArrayEquals(plano, Files.readAllBytes(baixat.toPath()));
        ((LinearLayout) row.findViewById(R.id.ll_received_files)).getChildAt(0).performClick();
        Intent obrir = shadowOf(chat).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, obrir.getAction());
        assertEquals("plano.pdf", obrir.getData().getLastPathSegment());
    }

    @Test
    public void refusedMessageKeepsItsFileStaged() throws Exception {
        MainChat chat = openChat(AppEnv.menu("1001", "policia"));
        for (File f : outFolder().listFiles()) f.delete();
        stage(chat, "Foto.jpg", new byte[]{1, 2, 3});
        int missatges = AppEnv.server.chatMessages().size();

        // no text: the server refuses the message, so nothing is uploaded
        chat.findViewById(R.id.button_chatbox_send).performClick();
        AppEnv.pump(() -> ShadowToast.getLatestToast() != null);
        assertEquals(chat.getString(R.string.chat_error_enviar), ShadowToast.getTextOfLatestToast());
        assertEquals(missatges, AppEnv.server.chatMessages().size());
        assertTrue(new File(outFolder(), "Foto.jpg").exists());
        assertTrue(chat.findViewById(R.id.button_chatbox_send).isEnabled());
        assertFalse(AppEnv.server.receivedFiles().stream().anyMatch(f -> f.tipus.equals("CHAT") && f.nom.equals("Foto.jpg")));
    }

    private static MainChat openChat(Principal menu) throws InterruptedException {
        menu.findViewById(R.id.btnNotificacio).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(MainChat.class.getName(), next.getComponent().getClassName());
        MainChat chat = Robolectric.buildActivity(MainChat.class, next).setup().get();
        // it asks for the whole conversation and lists it
        ListView list = chat.findViewById(R.id.list_chat_messages);
        AppEnv.pump(() -> list.getAdapter() != null && list.getAdapter().getCount() == AppEnv.server.chatMessages().size());
        return chat;
    }

    /** Picks a file with the chooser the add button opens, as the user would. */
    private static void stage(MainChat chat, String nom, byte[] dades) throws Exception {
        File picked = new File(Environment.getExternalStorageDirectory(), "Download/" + nom);
        picked.getParentFile().mkdirs();
        Files.write(picked.toPath(), dades);
        chat.findViewById(R.id.button_chatbox_add_file).performClick();
        Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(new File(outFolder(), nom).exists());
    }

    private static View row(MainChat chat, String text) {
        ListView list = chat.findViewById(R.id.list_chat_messages);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.contentEquals(((TextView) row.findViewById(R.id.text_message_body)).getText())) return row;
        }
        throw new AssertionError("no message " + text);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> fitxers(String missatge) {
        for (Map<String, Object> m : AppEnv.server.chatMessages()) {
            if (missatge.equals(m.get("Missatge"))) return (List<Map<String, Object>>) m.get("Fitxers");
        }
        return java.util.Collections.emptyList();
    }

    private static File outFolder() {
        File out = new File(SessionSingleton.getInstance().getSession().getArrelApp() + "messages/out");
        out.mkdirs();
        return out;
    }

    private static Intent started(Class<?> service) {
        Intent found = null, next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.getName().equals(next.getComponent().getClassName())) found = next;
        }
        assertNotNull(found);
        return found;
    }

    private final List<ServiceController<?>> services = new java.util.ArrayList<>();

    /** Creates and starts the service the app asked for, as the system would; true once started. */
    private boolean startService(Class<? extends android.app.Service> service) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.getName().equals(next.getComponent().getClassName())) {
                services.add(Robolectric.buildService(service, next).create().startCommand(0, 1));
            }
        }
        return services.stream().anyMatch(c -> service.isInstance(c.get()));
    }

    /** The system destroys the services that stopped themselves. */
    private void stoppedServicesEnd() throws InterruptedException {
        for (ServiceController<?> c : services) {
            if (shadowOf(c.get()).isStoppedBySelf()) c.destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
