package com.android.SOM_PDA.notificacionsPush;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.SOM_PDA.AppEnv;
import com.android.SOM_PDA.Principal;
import com.android.SOM_PDA.R;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** Push: the inbox (NOTIFICACIONS = 1) and its answers, the terminal's registration, push commands. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        AppEnv.option("NOTIFICACIONS", "1");
    }

    @Test
    public void inboxMessageIsAnsweredFromTheMenu() throws Exception {
        String text = "Reviseu el vehicle 1234ABC " + System.nanoTime();
        Map<String, Object> missatge = AppEnv.server.addPushMessage("001", text);
        long noLlegits = AppEnv.server.pushMessages().stream().filter(m -> !(Boolean) m.get("llegit")).count();
        Principal menu = AppEnv.menu("1001", "policia");
        TextView badge = menu.findViewById(R.id.txtNumNotificacions);
        AppEnv.pump(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals(String.format("%2d", noLlegits), badge.getText().toString());

        menu.findViewById(R.id.btnNotificacio).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(BustiaEntrada.class.getName(), next.getComponent().getClassName());
        BustiaEntrada bustia = Robolectric.buildActivity(BustiaEntrada.class, next).setup().get();
        ListView list = bustia.findViewById(R.id.list_bustia);
        AppEnv.pump(() -> list.getAdapter() != null);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.contentEquals(((TextView) row.findViewById(R.id.txtMissatge)).getText())) position = i;
        }
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);

        ActivityController<ContestarNotificacioPush> screen = Robolectric.buildActivity(ContestarNotificacioPush.class, shadowOf(bustia).getNextStartedActivity()).setup();
        ContestarNotificacioPush resposta = screen.get();
        assertTrue(AppEnv.screen(resposta.getWindow().getDecorView()).contains(text));

        // a photo picked from the gallery (a MediaStore row, as on a device) goes to the message's folder on the FTP server
        ContentValues media = new ContentValues();
        media.put(MediaStore.Images.Media.DISPLAY_NAME, "revisio" + System.nanoTime() + ".jpg");
        media.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri row = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media);
        long id = ContentUris.parseId(row);
        File photo;
        try (Cursor c = resolver.query(row, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            photo = new File(c.getString(0));
        }
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        resposta.findViewById(R.id.btnAddArxiu).performClick();
        ShadowActivity.IntentForResult chooser;
        do {
            Thread.sleep(50);
            chooser = shadowOf(resposta).getNextStartedActivityForResult();
        } while (chooser == null || !Intent.ACTION_CHOOSER.equals(chooser.intent.getAction()));
        screen.pause();
        shadowOf(resposta).callOnActivityResult(chooser.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image:" + id)));
        screen.resume();
        File uploaded = new File(AppEnv.ftpRoot, "messages/" + missatge.get("som_id") + "/" + photo.getName());
        AppEnv.pump(() -> !SingletonNotMessage.getInstance().getNotificacio().getResposta().files.isEmpty());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(uploaded.toPath()));
        ((EditText) resposta.findViewById(R.id.txtResposta)).setText("Revisat, tot correcte");
        resposta.findViewById(R.id.btnEnviar).performClick();
        AppEnv.pump(resposta::isFinishing);
        assertTrue(resposta.isFinishing());
        assertEquals(List.of("Revisat, tot correcte"), texts(missatge, "resposta"));
        assertEquals(List.of(photo.getName()), ((Map<?, ?>) missatge.get("resposta")).get("files"));
        assertEquals(true, missatge.get("llegit"));

        // a new message from the inbox
        bustia.findViewById(R.id.btnCrearMensaje).performClick();
        ContestarNotificacioPush nou = Robolectric.buildActivity(ContestarNotificacioPush.class, shadowOf(bustia).getNextStartedActivity()).setup().get();
        String pregunta = "Cal una grua al carrer Major " + System.nanoTime();
        ((EditText) nou.findViewById(R.id.txtResposta)).setText(pregunta);
        nou.findViewById(R.id.btnEnviar).performClick();
        AppEnv.pump(nou::isFinishing);
        assertTrue(nou.isFinishing());
        assertTrue(AppEnv.server.pushMessages().stream()
                .anyMatch(m -> "PDA".equals(m.get("Origen_Msg")) && texts(m, "resposta").equals(List.of(pregunta))));
    }

    @Test
    public void aMessageWithAnApostropheIsListedInTheInbox() throws Exception {
        String text = "Reviseu l'autoritzacio del vehicle 1234ABC " + System.nanoTime();
        AppEnv.server.addPushMessage("001", text);
        Principal menu = AppEnv.menu("1001", "policia");
        menu.findViewById(R.id.btnNotificacio).performClick();
        BustiaEntrada bustia = Robolectric.buildActivity(BustiaEntrada.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView list = bustia.findViewById(R.id.list_bustia);
        AppEnv.pump(() -> list.getAdapter() != null);
        boolean listed = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            listed |= text.contentEquals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtMissatge)).getText());
        }
        assertTrue(listed);
    }

    @Test
    public void completedTokenRegistersTheTerminal() throws Exception {
        Principal menu = AppEnv.menu("1001", "policia");
        OnCompleteListener<InstallationTokenResult> listener = tokenListener(menu);
        long registres = registres();

        listener.onComplete(Tasks.forException(new Exception("FIS_AUTH_ERROR")));
        String token = "fcm-" + System.nanoTime();
        listener.onComplete(Tasks.forResult(InstallationTokenResult.builder().setToken(token)
                .setTokenCreationTimestamp(System.currentTimeMillis()).setTokenExpirationTimestamp(3600).build()));
        AppEnv.pump(() -> token.equals(AppEnv.server.pushTokens().get("1")) && token.equals(idGoogle()));
        assertEquals(token, AppEnv.server.pushTokens().get("1"));
        assertEquals(token, idGoogle());
        // the failed task registered nothing
        assertEquals(registres + 1, registres());

        // Firebase's new token, as GCMService receives it
        String nou = "fcm-new-" + System.nanoTime();
        Robolectric.buildService(GCMService.class).create().get().onNewToken(nou);
        AppEnv.pump(() -> nou.equals(AppEnv.server.pushTokens().get("1")));
        assertEquals(nou, AppEnv.server.pushTokens().get("1"));
    }

    @Test
    public void pushCommandsShowTheirNotices() throws Exception {
        AppEnv.menu("1001", "policia");
        NotificationManager notificacions = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        push("SOMGRUATecnic:1001 Grua arriba en 5 minuts");
        assertEquals("Grua arriba en 5 minuts", textNotificacio(notificacions));
        push("SOMGRUATecnic:2001 Per un altre agent");
        assertEquals("Grua arriba en 5 minuts", textNotificacio(notificacions));
        push("Avís general SOMGRUA");
        assertEquals("Avís general ", textNotificacio(notificacions));

        // the same message as Firebase hands it to GCMService: its data go to a job
        int jobs = FirebaseJobDispatcher.scheduledJobs.size();
        Robolectric.buildService(GCMService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("100000000000@gcm.googleapis.com").addData("msg", "Avís general").build());
        assertEquals(jobs + 1, FirebaseJobDispatcher.scheduledJobs.size());
        assertTrue(FirebaseJobDispatcher.scheduledJobs.get(jobs).toString().contains(GCMJobService.class.getName()));
    }

    @Test
    public void pushCommandsUploadTheAskedFileToTheFtpServer() throws Exception {
        AppEnv.menu("1001", "policia");
        File dades = new File(Environment.getExternalStorageDirectory(), "SOMINTEC/Dades");
        File upload = new File(AppEnv.ftpRoot, "upload/12345");
        upload.mkdirs();

        push("Obtenir:terminal.xml");
        assertArrayEquals(Files.readAllBytes(new File(dades, "terminal.xml").toPath()),
                Files.readAllBytes(new File(upload, "terminal_001_12345.xml").toPath()));
        // Change: only for the terminal it names
        push("Change:002:gravbut.db");
        assertFalse(new File(upload, "gravbut_001_12345.db").exists());
        push("Change:001:gravbut.db");
        assertTrue(new File(upload, "gravbut_001_12345.db").length() > 0);
    }

    /** Principal's own listener of the FirebaseInstallations token, which Robolectric never completes. */
    @SuppressWarnings("unchecked")
    private static OnCompleteListener<InstallationTokenResult> tokenListener(Principal menu) throws Exception {
        for (int i = 1; i < 100; i++) {
            Class<?> c;
            try {
                c = Class.forName(Principal.class.getName() + "$" + i);
            } catch (ClassNotFoundException e) {
                continue;
            }
            if (OnCompleteListener.class.isAssignableFrom(c)) {
                Constructor<?> k = c.getDeclaredConstructor(Principal.class);
                k.setAccessible(true);
                return (OnCompleteListener<InstallationTokenResult>) k.newInstance(menu);
            }
        }
        throw new AssertionError("Principal has no token listener");
    }

    private static long registres() {
        return AppEnv.server.calls().stream().filter(c -> c.method.equals("regsitrarPDAnotificacionsPush")).count();
    }

    /** A push as Google Play services delivers it: the c2dm broadcast (GCMBroadcastReceiver), then GCMIntentService. */
    private static void push(String msg) throws InterruptedException {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.android.SOM_PDA")
                .setPackage("com.android.SOM_PDA").putExtra("msg", msg);
        // the sender holds the permission the receiver asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.google.android.c2dm.permission.SEND");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!GCMIntentService.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, next).create().startCommand(0, 1).get();
        // IntentService works on its own thread and stops itself when done
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(50);
    }

    private static String textNotificacio(NotificationManager notificacions) {
        Notification n = shadowOf(notificacions).getNotification(1);
        return n == null ? null : String.valueOf(n.extras.get(Notification.EXTRA_TEXT));
    }

    @SuppressWarnings("unchecked")
    private static List<String> texts(Map<String, Object> missatge, String box) {
        return (List<String>) ((Map<String, Object>) missatge.get(box)).get("texts");
    }

    private static String idGoogle() {
        File db = new File(Environment.getExternalStorageDirectory(), "SOMINTEC/Dades/butlleti.db");
        SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = d.rawQuery("SELECT ID_GOOGLE FROM INSTIPARAMETRES", null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            d.close();
        }
    }
}
