package com.android.SOM_PDA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.SessionSingleton;
import com.UtlButlleti;
import com.UtlGravBut;
import com.android.SOM_PDA.Bluetooth.Activities.ScanActivityNew;
import com.beans.dbObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

/** Blue zone: the plate check of the "cercador" tab (ZBSearch) and the ticket form (ZonaBlava). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZonaBlavaTest.TabContent.class)
public class ZonaBlavaTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        // the updater has laid a fresh butlleti.db: drop a handle left open on the last one
        if (UtlButlleti.db_butlleti != null && UtlButlleti.db_butlleti.isOpen()) UtlButlleti.db_butlleti.close();
        AppEnv.launch();
        AppEnv.server.addZone("1", "ZONA BLAVA CENTRE");
        AppEnv.server.addTariff("1", "1", "TARIFA CENTRE", 1.0, 120);
    }

    @Test
    public void plateWithTicketIsShownValid() throws Exception {
        AppEnv.server.addParkingTicket("1111BBB", "1", LocalDateTime.now().minusMinutes(30), LocalDateTime.now().plusMinutes(45));
        ZBSearch search = cercador(options());

        TextView visor = send(search, "1111BBB");

        assertTrue(visor.getText().toString(), visor.getText().toString().contains("45 minuts"));
        assertEquals(View.GONE, search.findViewById(R.id.zbs_denuncia).getVisibility());
        LocalServer.Call call = lastCall("wsValidaTicketV2");
        assertEquals("1111BBB", call.params.get("pstrMatricula"));
        assertEquals("1", call.params.get("pstrZona"));
    }

    @Test
    public void ticketOfAPlateWithoutTicketIsSavedAndSent() throws Exception {
        ZBSearch search = cercador(options());
        assertEquals(" Sense tiquet", send(search, "2222CCC").getText().toString());
        ZonaBlava form = denunciar(search);
        assertEquals("2222CCC", text(form, R.id.zb_objMat));
        assertEquals("SENSE TIQUET", text(form, R.id.ac_zb_selInfrac));
        String number = text(form, R.id.zb_objButlleti);

        ((Spinner) form.findViewById(R.id.sp_zb_selCarrer)).setSelection(2);
        ((EditText) form.findViewById(R.id.editTextNumCarrer)).setText("12");
        pick(form.findViewById(R.id.zb_objListMarca), "SEA");
        ((EditText) form.findViewById(R.id.zb_objListModel)).setText("IBIZA");
        ((EditText) form.findViewById(R.id.zb_objListColor)).setText("BLANC");
        ((EditText) form.findViewById(R.id.zb_objLlocObservacio)).setText("DAVANT DEL MERCAT");
        PreviewActivity preview = imprimir(form);
        assertEquals("2222CCC", text(preview, R.id.impmat));
        assertEquals("PL DE LA VILA 12\nDAVANT DEL MERCAT", text(preview, R.id.impllocinf));
        assertEquals("60,00 / 60,00", text(preview, R.id.impimport));

        preview.findViewById(R.id.btn_nou).performClick();
        LocalServer.ReceivedTicket sent = received("2222CCC");
        assertEquals(number, sent.butlleti);
        assertEquals("Z", sent.get("TIPUSBUTLLETI"));
        assertEquals("1", sent.get("IDZONA"));
        assertEquals("3001", sent.get("OBJDBOINFRAC"));
        assertEquals("PL DE LA VILA", sent.get("CALLELITERAL"));
        assertEquals("6.00", sent.get("IMPORT_ANUL1"));
        assertEquals("2222CCC;3001;102;12;1;IBIZA;BLANC;1", stored(number, "mat", "dboinfrac", "dbocarrer", "num", "codmarca", "model", "color", "zona"));
        until(() -> shadowOf(preview).peekNextStartedActivity() != null);
        assertEquals(ScanActivityNew.class.getName(),
                shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aParkeonCancelCodeIsMadeForAFineThatHasNoCancelTime() throws Exception {
        ZBSearch search = cercador(options("CODI_ANULACIO", "5"));
        assertEquals(" Sense tiquet", send(search, "2121VVV").getText().toString());
        ZonaBlava form = denunciar(search);
        AutoCompleteTextView infraccio = form.findViewById(R.id.ac_zb_selInfrac);
        infraccio.setText("FORA");
        until(() -> infraccio.getAdapter().getCount() > 0);
        infraccio.getOnItemClickListener().onItemClick(null, infraccio.getAdapter().getView(0, null, null), 0, 0);
        ((Spinner) form.findViewById(R.id.sp_zb_selCarrer)).setSelection(2);
        ((EditText) form.findViewById(R.id.editTextNumCarrer)).setText("12");
        imprimir(form).findViewById(R.id.btn_nou).performClick();
        assertEquals("3003", received("2121VVV").get("OBJDBOINFRAC"));
    }

    @Test
    public void theInstitutionChoosesTheValidationCall() throws Exception {
        AppEnv.server.addParkingTicket("3333DDD", "1", LocalDateTime.now().minusMinutes(10), LocalDateTime.now().plusMinutes(20));

        // (two logins: the 20 minutes left may have become 19)
        TextView visor = send(cercador(options("CODI_ANULACIO", "4")), "3333DDD");
        assertTrue(visor.getText().toString(), visor.getText().toString().matches("(?s).*(19|20) minuts"));
        assertEquals("3333DDD", lastCall("wsValidaTicketV4").params.get("matricula"));

        visor = send(cercador(options("VER_VISOR_CERCADOR_ZB", "2")), "3333DDD");
        assertTrue(visor.getText().toString(), visor.getText().toString().matches("(?s).*(19|20) minuts\nTARIFA CENTRE"));
        assertEquals("3333DDD", lastCall("wsValidaTicketFinalGps").params.get("matricula"));
    }

    @Test
    public void theOnlineCheckForEarlierFinesFindingNoneLeavesTheSearchWorking() throws Exception {
        AppEnv.server.addParkingTicket("1717RRR", "1", LocalDateTime.now().minusMinutes(30), LocalDateTime.now().plusMinutes(45));
        ZBSearch search = cercador(options("VER_LISTAS_ZONAS", "1", "CHECKDENUNZBONLINE", "1"));
        TextView visor = send(search, "1717RRR");
        assertTrue(visor.getText().toString(), visor.getText().toString().contains("45 minuts"));
        // the server had no fine for it
        until(() -> lastCall("wsExisteDenunciaZB") != null);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();

        assertEquals(" Sense tiquet", send(search, "1818SSS").getText().toString());
    }

    @Test
    public void theV3CheckShowsTheTicketWithTheDaysOtherTicketsAndFines() throws Exception {
        AppEnv.server.addZone("2", "ZONA BLAVA PLATJA");
        AppEnv.server.addTariff("2", "2", "TARIFA PLATJA", 1.5, 120);
        // no ticket: told so on the visor, and the agent fines the plate
        ZBSearch search = cercador(options("VER_VISOR_CERCADOR_ZB", "1"));
        assertEquals(" Sense tiquet", send(search, "3535TTT").getText().toString());
        assertEquals("3535TTT", lastCall("wsValidaTicketV3").params.get("matricula"));
        assertEquals("1", lastCall("wsValidaTicketV3").params.get("zonaSOMId"));
        ZonaBlava form = denunciar(search);
        ((Spinner) form.findViewById(R.id.sp_zb_selCarrer)).setSelection(2);
        ((EditText) form.findViewById(R.id.editTextNumCarrer)).setText("12");
        imprimir(form).findViewById(R.id.btn_nou).performClick();
        String fined = received("3535TTT").get("OBJHORAINFRAC").substring(0, 5);

        // then tickets bought here and at the beach: the warning screen with both and the fine
        AppEnv.server.addParkingTicket("3535TTT", "1", LocalDateTime.now().minusMinutes(5), LocalDateTime.now().plusMinutes(40));
        LocalServer.ParkingTicket beach = AppEnv.server.addParkingTicket("3535TTT", "2", LocalDateTime.now().minusMinutes(10), LocalDateTime.now().plusMinutes(50));
        ZBSearch again = cercador(options("VER_VISOR_CERCADOR_ZB", "1"));
        ((EditText) again.findViewById(R.id.zbs_mat)).setText("3535TTT");
        again.findViewById(R.id.zbs_send).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // fined today
        Intent[] warning = new Intent[1];
        until(() -> {
            // (the screens the printing opened come first)
            Intent next = shadowOf(again).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(AvisoTicketActivityV2.class.getName())) warning[0] = next;
            return warning[0] != null;
        });
        AvisoTicketActivityV2 aviso = Robolectric.buildActivity(AvisoTicketActivityV2.class, warning[0]).setup().get();
        ShadowLooper.idleMainLooper();
        String screen = AppEnv.screen(aviso.getWindow().getDecorView());
        assertEquals("3535TTT", text(aviso, R.id.tv_aviso2_matricula));
        assertEquals("ZONA BLAVA CENTRE", text(aviso, R.id.tv_aviso2_zona));
        assertTrue(screen, text(aviso, R.id.tv_aviso2_data_to).matches("\\d\\d:\\d\\d \\((39|40)\\)"));
        assertTrue(screen, screen.contains("#tvTicketZona \"ZONA BLAVA PLATJA\"") && screen.matches("(?s).*#tvTicketMinuts \"\\((49|50)\\)\".*")
                && screen.contains("#tvTicketMinutsTo \"" + beach.fi.format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm")) + "\""));
        assertTrue(screen, screen.contains("#tvDenunciaCarrer \"PL DE LA VILA 12\"") && screen.contains("#tvDenunciaMinuts \"" + fined + "\""));
    }

    @Test
    public void answersWithoutMinutes() throws Exception {
        AppEnv.server.addZone("2", "ZONA BLAVA PLATJA");
        AppEnv.server.addTariff("2", "2", "TARIFA PLATJA", 1.5, 120);
        AppEnv.server.addParkingTicket("4444EEE", "2", LocalDateTime.now().minusMinutes(5), LocalDateTime.now().plusMinutes(55));
        seed("ZONAS", "SOM_ID", "4", "ID_ZONA", "ZB4", "DESC_ZONA", "ZONA BLAVA PORT", "ID_TARIFA", "1", "DENUNCIAS_POR_AREA", "0");
        ZBSearch search = cercador(options());

        // a ticket in another zone: the warning screen, whose "denunciar" opens the form for the plate
        send(search, "4444EEE");
        Intent warning = shadowOf(search).getNextStartedActivity();
        AvisoTicketActivity aviso = Robolectric.buildActivity(AvisoTicketActivity.class, warning).setup().get();
        assertEquals("ZONA BLAVA PLATJA ( 2 )", text(aviso, R.id.tv_aviso_zona));
        assertEquals("4444EEE", text(aviso, R.id.tv_aviso_matricula));
        aviso.findViewById(R.id.b_aviso_denunciar).performClick();
        assertEquals("4444EEE", shadowOf(aviso).getNextStartedActivity().getStringExtra("matricula"));

        // a zone the server does not know: its answer is shown as an error
        zone(search, "ZONA BLAVA PORT");
        send(search, "4444EEE");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("zona 4"));
    }

    @Test
    public void aLoadingZoneIsCheckedByItsStretch() throws Exception {
        seed("ZONAS", "SOM_ID", "5", "ID_ZONA", "CD5", "DESC_ZONA", "ZONA C/D MERCAT", "ID_TARIFA", "1", "DENUNCIAS_POR_AREA", "1");
        seed("CFG_TRAMOS_PDA", "SOM_ID", "501", "ID_INST", "12345", "DESCRIPCION", "MERCAT NORD", "NUM_PLAZAS", "4", "ZONA_SOMINTEC_FK", "5");
        AppEnv.server.addZone("5", "ZONA C/D MERCAT");
        AppEnv.server.addTariff("5", "5", "CARREGA I DESCARREGA", 0.5, 30);
        AppEnv.server.addParkingTicket("1515PPP", "5", LocalDateTime.now().minusMinutes(5), LocalDateTime.now().plusMinutes(25));
        ZBSearch search = cercador(options());

        // no plate until the stretch is chosen from the zone's list
        zone(search, "ZONA C/D MERCAT");
        assertTrue(!search.findViewById(R.id.zbs_mat).isEnabled());
        search.findViewById(R.id.btnEscojerPoligon).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment list = (DialogFragment) search.getSupportFragmentManager().findFragmentByTag("popup_list");
        ListView stretches = list.getView().findViewById(R.id.listview);
        View first = stretches.getAdapter().getView(0, null, stretches);
        assertEquals("MERCAT NORD", ((TextView) first.findViewById(R.id.tramo_desc)).getText().toString());
        first.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("MERCAT NORD", text(search, R.id.zona_description));
        assertTrue(search.findViewById(R.id.zbs_mat).isEnabled());

        TextView visor = send(search, "1515PPP");
        assertTrue(visor.getText().toString(), visor.getText().toString().contains("25 minuts"));
        LocalServer.Call call = lastCall("wsValidaTicketFinalGpsPoligono");
        assertEquals("1515PPP", call.params.get("matricula"));
        assertEquals("501", call.params.get("codigoPoligono"));
    }

    @Test
    public void platesOnTheSpecialLists() throws Exception {
        seed("MATRICULES_ESPECIALS", "MATRICULA", "5555FFF", "DESCRIPCION", "RESIDENTS CENTRE", "DENUNCIA_POL", "0", "DENUNCIA_ZB", "0", "REINCIDENTS", "0", "GUARDA_LOG", "0", "DESDE", "01/01/2020", "HASTA", "31/12/2099");
        seed("MATRICULES_ESPECIALS", "MATRICULA", "6666GGG", "DESCRIPCION", "RESIDENTS CENTRE", "DENUNCIA_POL", "0", "DENUNCIA_ZB", "0", "REINCIDENTS", "1", "GUARDA_LOG", "0", "DESDE", "01/01/2020", "HASTA", "31/12/2099");
        AppEnv.server.addResident("6666GGG", "1", 7, "RESIDENT CENTRE", false);
        ZBSearch search = cercador(options("MATRICULES_ESPECIALS", "1"));

        // a resident: told so, and the agent may still go on
        TextView visor = send(search, "5555FFF");
        assertEquals("Matrícula de resident \nLlista - RESIDENTS CENTRE", visor.getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.zbs_denuncia).getVisibility());

        // a resident the server checks as a repeat offender: the server says it may not be fined
        visor = send(search, "6666GGG");
        assertEquals("Aquest vehicle no es pot denunciar.", visor.getText().toString());
        assertEquals("6666GGG", lastCall("wsValidaReincidents").params.get("pstrMatricula"));
    }

    @Test
    public void aResidentOnTheSpecialListIsCheckedInEveryZone() throws Exception {
        seed("MATRICULES_ESPECIALS", "MATRICULA", "5858FFF", "DESCRIPCION", "RESIDENTS CENTRE", "DENUNCIA_POL", "0", "DENUNCIA_ZB", "0", "REINCIDENTS", "0", "GUARDA_LOG", "0", "DESDE", "01/01/2020", "HASTA", "31/12/2099");
        ZBSearch search = cercador(options("CODINSTIT", "17991", "MATRICULES_ESPECIALS", "1"));
        send(search, "5858FFF");

        Set<String> zones = new HashSet<>(), checked = new HashSet<>();
        for (dbObject zone : search.getZonesZB(search)) zones.add(zone.getDboID());
        until(() -> {
            for (LocalServer.Call call : AppEnv.server.calls()) {
                if (call.method.equals("wsValidaTicketV2") && call.params.get("pstrMatricula").equals("5858FFF")) checked.add(call.params.get("pstrZona"));
            }
            return checked.equals(zones);
        });
        assertEquals(zones, checked);
    }

    @Test
    public void aPlateOnSeveralListsWithoutTicketShowsEachList() throws Exception {
        seed("MATRICULES_ESPECIALS", "MATRICULA", "5959FFF", "DESCRIPCION", "RESIDENTS CENTRE", "DENUNCIA_POL", "0", "DENUNCIA_ZB", "1", "REINCIDENTS", "0", "GUARDA_LOG", "0", "DESDE", "01/01/2020", "HASTA", "31/12/2099", "ID_ZONA", "1");
        seed("MATRICULES_ESPECIALS", "MATRICULA", "5959FFF", "DESCRIPCION", "COMERCIANTS PLATJA", "DENUNCIA_POL", "0", "DENUNCIA_ZB", "1", "REINCIDENTS", "0", "GUARDA_LOG", "0", "DESDE", "01/01/2020", "HASTA", "31/12/2099", "ID_ZONA", "2");
        ZBSearch search = cercador(options("CODINSTIT", "17991", "MATRICULES_ESPECIALS", "1"));
        TextView visor = send(search, "5959FFF");
        until(() -> visor.getText().toString().contains("Sense tiquet"));

        String llista = search.getString(R.string.matricula_llista);
        assertTrue(visor.getText().toString(), visor.getText().toString().contains(llista + "RESIDENTS CENTRE"));
        assertTrue(visor.getText().toString(), visor.getText().toString().contains(llista + "COMERCIANTS PLATJA"));
    }

    @Test
    public void aPlateFinedTodayAsksFirstAndKeepsItsVehicle() throws Exception {
        ZBSearch search = cercador(options());
        ContentValues earlier = new ContentValues();
        earlier.put("butlleti", "ZBT7777");
        earlier.put("mat", "7777HHH");
        earlier.put("datainfrac", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        earlier.put("horainfrac", "09:15:00");
        earlier.put("carrer", "C MAJOR");
        earlier.put("zona", "1");
        earlier.put("codmarca", "2");
        earlier.put("model", "CLIO");
        earlier.put("color", "VERMELL");
        earlier.put("codtipveh", "4");
        UtlGravBut.db_gravbut.insert("BUTLLETA", null, earlier);

        ((EditText) search.findViewById(R.id.zbs_mat)).setText("7777HHH");
        search.findViewById(R.id.zbs_send).performClick();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Vehicle ja denunciat el " + earlier.getAsString("datainfrac") + " a les 09:15:00 al carrer C MAJOR (ZONA BLAVA CENTRE).",
                shadowOf(asked).getMessage().toString());
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView visor = search.findViewById(R.id.zbs_visor);
        until(() -> visor.getText().toString().contains("Sense tiquet"));

        ZonaBlava form = denunciar(search);
        assertEquals("RENAULT", text(form, R.id.zb_objListMarca));
        assertEquals("CLIO", text(form, R.id.zb_objListModel));
        assertEquals("VERMELL", text(form, R.id.zb_objListColor));
        assertEquals("FURGONETA", text(form, R.id.zb_objListTipVeh));
    }

    @Test
    public void photosFromTheCameraAreCounted() throws Exception {
        ZonaBlava form = form(options(), "8888JJJ");
        form.findViewById(R.id.btn_zb_camara).performClick();
        Intent toPhotos = shadowOf(form).getNextStartedActivity();
        assertEquals(10, toPhotos.getIntExtra("SOURCE", 0));

        ActivityController<FotosZB> photos = Robolectric.buildActivity(FotosZB.class, toPhotos).setup();
        Intent toCamera = shadowOf(photos.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCamera.getAction());
        // the camera app writes its photo where it was asked to
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri output = toCamera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(photos.get().getContentResolver()).registerInputStream(output, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(photos.get()).receiveResult(toCamera, Activity.RESULT_OK, new Intent());
        assertTrue(photos.get().isFinishing());

        shadowOf(form).receiveResult(toPhotos, shadowOf(photos.get()).getResultCode(), shadowOf(photos.get()).getResultIntent());
        assertEquals("1", text(form, R.id.lb_zb_nfotos));
    }

    @Test
    public void aNumberAlreadyStoredIsSkipped() throws Exception {
        ZonaBlava form = form(options(), "9999KKK");
        String number = text(form, R.id.zb_objButlleti);
        ContentValues stored = new ContentValues();
        stored.put("butlleti", number);
        stored.put("mat", "9999KKX");
        UtlGravBut.db_gravbut.insert("BUTLLETA", null, stored);

        TabHost tabs = ((NovaDenTab) form.getParent()).getTabHost();
        tabs.setCurrentTabByTag("fotos");
        tabs.setCurrentTabByTag("zonablava");

        String next = text(form, R.id.zb_objButlleti);
        assertTrue(number + " -> " + next, Long.parseLong(next) > Long.parseLong(number));
        assertEquals(null, stored(next, "mat"));
    }

    @Test
    public void palmaAndMurciaCancelFromTheHourTheTicketRanOut() throws Exception {
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        // Palma numbers its tickets from a pattern (its numbers are matched as integers)
        // Palma counts working minutes only: a fine in the weekday midday pause counts from 16:30
        int day = LocalDate.now().getDayOfWeek().getValue();
        String[][] towns = {{"77040", "1313MMM", "77cccccc", "10", "11:00"}, {"30001", "1414NNN", "", "10", "11:00"},
                {"77040", "1616PPP", "77cccccc", "15", day <= 5 ? "17:30" : "16:00"}};
        for (String[] town : towns) {
            // ran out 15 minutes ago, and today (at midnight, in the day's first quarter hour)
            LocalDateTime fi = Collections.max(List.of(LocalDateTime.now().minusMinutes(15), LocalDate.now().atStartOfDay()));
            LocalServer.ParkingTicket ticket = AppEnv.server.addParkingTicket(town[1], "1", fi.minusMinutes(60), fi);
            ZBSearch search = cercador(options("CODINSTIT", town[0], "VER_VISOR_CERCADOR_ZB", "2", "PATRO_BUTLLETA", town[2]));
            assertTrue(send(search, town[1]).getText().toString().contains("Excés de tiquet"));
            ZonaBlava form = denunciar(search);
            assertEquals("TEMPS EXCEDIT", text(form, R.id.ac_zb_selInfrac));
            assertEquals(View.VISIBLE, form.findViewById(R.id.ll_objHoraButlletiMallorca).getVisibility());
            assertEquals(ticket.id, text(form, R.id.zb_objButlleti_mallorca));
            String ranOut = text(form, R.id.zb_objHoraInfrac_mallorca);
            DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm");
            assertTrue(ranOut, ranOut.equals(ticket.fi.format(hhmm)) || ranOut.equals(ticket.fi.plusMinutes(1).format(hhmm)));

            // the agent sets the hour the ticket ran out: the cancel time counts from it
            form.findViewById(R.id.zb_objHoraInfrac_mallorca).performClick();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(Integer.parseInt(town[3]), 0);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(town[3] + ":00", text(form, R.id.zb_objHoraInfrac_mallorca));
            imprimir(form).findViewById(R.id.btn_nou).performClick();
            assertEquals(town[0], today + " " + town[4], received(town[1]).get("DATA_ANUL1"));
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Presses "denunciar" on the cercador: the zonablava tab comes up with the form. */
    private static ZonaBlava denunciar(ZBSearch search) {
        search.findViewById(R.id.zbs_denuncia).performClick();
        ShadowLooper.idleMainLooper();
        return (ZonaBlava) TabContent.shown(((NovaDenTab) search.getParent()).getTabHost());
    }

    /** The form for a plate, as the ticket warning's "denunciar" opens it (NovaDenTab with the plate). */
    private static ZonaBlava form(ContentValues options, String plate) throws Exception {
        ZBSearch search = cercador(options);
        Intent intent = new Intent(search, NovaDenTab.class).putExtra("matricula", plate);
        TabContent.leave(lastTabs);
        NovaDenTab tabs = Robolectric.buildActivity(NovaDenTab.class, intent).setup().get();
        lastTabs = tabs.getTabHost();
        ShadowLooper.idleMainLooper();
        return (ZonaBlava) TabContent.shown(lastTabs);
    }

    /** Types the start of a value in an autocomplete field and taps the first suggestion. */
    private static void pick(AutoCompleteTextView field, String start) throws Exception {
        field.setText(start);
        until(() -> field.getAdapter().getCount() > 0);
        field.setText(field.getAdapter().getItem(0).toString());
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /** The form's "imprimir" tab: the preview it opens. */
    private static PreviewActivity imprimir(ZonaBlava form) throws Exception {
        ((NovaDenTab) form.getParent()).getTabHost().setCurrentTabByTag("imprimir");
        ShadowLooper.idleMainLooper();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return preview;
    }

    /** The ticket the server received for a plate (waits for it). */
    private static LocalServer.ReceivedTicket received(String plate) throws Exception {
        LocalServer.ReceivedTicket[] found = new LocalServer.ReceivedTicket[1];
        until(() -> {
            for (LocalServer.ReceivedTicket t : AppEnv.server.receivedTickets()) if (t.get("OBJMAT").equals(plate)) found[0] = t;
            return found[0] != null;
        });
        return found[0];
    }

    /** Columns of the BUTLLETA row stored in gravbut.db under a number, joined with ";". */
    private static String stored(String number, String... columns) {
        try (Cursor row = UtlGravBut.db_gravbut.rawQuery(
                "SELECT " + String.join(", ", columns) + " FROM BUTLLETA WHERE butlleti = ?", new String[]{number})) {
            if (!row.moveToFirst()) return null;
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < columns.length; i++) out.append(i == 0 ? "" : ";").append(row.getString(i));
            return out.toString();
        }
    }

    /** Rows the institution's data would hold, written before the agent logs in. */
    private static void seed(String table, String... pairs) {
        new UtlButlleti(RuntimeEnvironment.getApplication(), SessionSingleton.getInstance().getSession());
        ContentValues row = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) row.put(pairs[i], pairs[i + 1]);
        UtlButlleti.db_butlleti.insert(table, null, row);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks a zone of the cercador's zone list by its name. */
    private static void zone(ZBSearch search, String name) {
        Spinner zones = search.findViewById(R.id.zbs_zonas);
        for (int i = 0; i < zones.getCount(); i++) {
            if (((dbObject) zones.getItemAtPosition(i)).getDesc().equals(name)) zones.setSelection(i);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Blue-zone institution options; client type 3 makes the ticket checks use the database URL. */
    private static ContentValues options(String... pairs) {
        ContentValues cv = new ContentValues();
        cv.put("APARCARE", "1");
        cv.put("TIPO_CLIENTE", "3");
        for (int i = 0; i < pairs.length; i += 2) cv.put(pairs[i], pairs[i + 1]);
        return cv;
    }

    private static TabHost lastTabs;

    /** Agent 2001 logs in under these options, picks "Zona blava" and lands on the cercador tab. */
    private static ZBSearch cercador(ContentValues options) throws Exception {
        if (lastTabs != null) TabContent.leave(lastTabs);
        assertTrue(new UtlButlleti(RuntimeEnvironment.getApplication(), SessionSingleton.getInstance().getSession()).setInstiparametre(options));
        Principal menu = AppEnv.menu("2001", "zonablava");
        ListView list = menu.findViewById(R.id.ListMenu);
        shadowOf(list).performItemClick(0);
        ShadowLooper.idleMainLooper();
        NovaDenTab tabs = Robolectric.buildActivity(NovaDenTab.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        until(() -> ZBSearch.http_mode != null);
        lastTabs = tabs.getTabHost();
        return (ZBSearch) TabContent.shown(lastTabs);
    }

    /** Types the plate, presses send and waits for the answer on the visor. */
    private static TextView send(ZBSearch search, String plate) throws Exception {
        ((EditText) search.findViewById(R.id.zbs_mat)).setText(plate);
        search.findViewById(R.id.zbs_send).performClick();
        TextView visor = search.findViewById(R.id.zbs_visor);
        String validating = search.getString(R.string.zb_validating);
        until(() -> !visor.getText().toString().trim().isEmpty() && !visor.getText().toString().contains(validating));
        return visor;
    }

    private static LocalServer.Call lastCall(String method) {
        LocalServer.Call last = null;
        for (LocalServer.Call call : AppEnv.server.calls()) if (call.method.equals(method)) last = call;
        return last;
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * A device's TabHost for the app's TabActivity: choosing a tab first brings up that tab's
     * activity inside it (created the first time, resumed after), pausing and hiding the one shown,
     * and only then tells the listener; choosing the tab shown does nothing.
     */
    @Implements(TabHost.class)
    public static class TabContent extends ShadowTabHost {
        @RealObject private TabHost tabHost;
        private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
        private String shown;

        static Activity shown(TabHost tabHost) {
            TabContent tabs = Shadow.extract(tabHost);
            return tabs.started.get(tabs.shown).get();
        }

        /** The agent leaves the tab activity (another one comes on top). */
        static void leave(TabHost tabHost) {
            TabContent tabs = Shadow.extract(tabHost);
            if (tabs.shown != null) tabs.started.get(tabs.shown).pause();
        }

        @Implementation
        @Override
        protected void setCurrentTabByTag(String tag) {
            if (tag.equals(shown) || getSpecByTag(tag) == null) return;
            if (shown != null) {
                ActivityController<? extends Activity> old = started.get(shown);
                old.pause();
                old.get().getWindow().getDecorView().setVisibility(View.GONE);
            }
            shown = tag;
            ActivityController<? extends Activity> content = started.get(tag);
            if (content == null) {
                Intent intent = shadowOf(getSpecByTag(tag)).getContentAsIntent();
                try {
                    content = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                Context context = tabHost.getContext();
                while (!(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
                shadowOf(content.get()).setParent((Activity) context);
                started.put(tag, content);
                content.setup();
            } else {
                content.get().getWindow().getDecorView().setVisibility(View.VISIBLE);
                content.resume();
            }
            super.setCurrentTabByTag(tag);
        }
    }
}
