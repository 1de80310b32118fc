/*
 * Runs a started background service that repeatedly uploads the files queued in the transfer
 * folder to a web service, and keeps a status-bar notification with the number of pending XML
 * files. onCreate builds a Runnable that runs WebServiceSendHandler and then posts itself again on
 * mHandler every PERIOD milliseconds. onStartCommand restarts that chain at once, and onDestroy
 * removes it. Each tick loads the connection values into static fields, counts the pending XML
 * files and updates the notification. When the device is online and no upload thread is alive, the
 * tick starts sendingThread on a new Thread. That thread sends crane proposals, XML files,
 * resident files, video parts, images and unpaid payments, in that order, and moves or deletes
 * each file according to the reply.
 */
package com.android.SOM_PDA;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.BDException;
import com.ButlletiXML;
import com.SessionSingleton;
import com.UtlButlleti;
import com.UtlGravBut;
import com.android.SOM_PDA.Agents.SingletonAgent;
import com.android.SOM_PDA.beans.Proposta;
import com.beans.Institucio;
import com.beans.Session;
import com.constants.ConstIMG;
import com.utilities.FileUtilities;
import com.utilities.Utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class SendNotificationService extends Service {

    /**
     * Taken from SessionSingleton when the service object is built. sendingThread uses it for
     * UtlGravBut and for the image log lines, while the tick handler builds its own Session.
     */
    private Session session = SessionSingleton.getInstance().getSession();
    /**
     * Created in onCreate, which runs on the main thread, so each tick and
     * WebServiceSendHandler.run also execute there. Only sendingThread runs elsewhere.
     */
    Handler mHandler;
    Runnable mRunnable;

    public final static String tag = "WSGRS";
    public final static String FormatDen = ".xml";
    public final static String FormatImg = ".jpg";
    public final static String FormatVideoPart = ".mp4part";
    /**
     * The connection values below are static and start as null. Each is loaded on the first tick
     * that finds it null, and is then reused for the life of the process.
     */
    private static String UrlWebService;
    /**
     * 20000 ms means a new tick starts 20 seconds after the previous tick finishes, because
     * postDelayed is called only after the handler returns.
     */
    public static long PERIOD = 20000;
    private static String codinstit;
    private static String idterminal;
    public static String DeviceId;
    public static String[] DadesPagament = new String[5];

    /**
     * The thread that runs sendingThread. It is checked with isAlive, so this service starts a new
     * upload only after the previous one has ended.
     */
    Thread th = null;

    /**
     * Written by the tick on the main thread and read by sendingThread. It counts the non-MAT XML
     * files found in the last listing.
     */
    private int nPendentsXML=0;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(tag, "SendNotificationService::onCreate : Punt d'entrada d'execuci? del servei");

        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs synchronously before the repost, so a slow tick delays the next one instead
                // of overlapping it.
                new WebServiceSendHandler().run();
                mHandler.postDelayed(this, PERIOD);
            }
        };
    }

    @Override
    public void onDestroy() {
        Log.i(tag, "SendNotificationService::onDestroy : Punt d'aturada del servei SendNotificationService");
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(tag, "SendNotificationService::onStart : Punt d'arrencada del servei SendNotificationService");
        // Removing the pending post first means repeated startService calls do not create a second
        // posting chain. The direct run() then ticks immediately and schedules the next tick.
        mHandler.removeCallbacks(mRunnable);
        mRunnable.run();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns true only when a session exists and the TEST institution parameter equals "1". Any
     * exception, including a NullPointerException from a null parameter value, is logged and gives
     * false.
     */
    private boolean isTest() {
        boolean isTest = false;
        SessionSingleton singleton = SessionSingleton.getInstance();
        String res;

        try {
            if (singleton.hasSession()) {
                res = UtlButlleti.get_instiparametre("TEST", singleton.getSession());

                if (res.equals("1"))
                    isTest=true;
            }
        } catch (Exception e) {
            Log.e(tag, "isTest: " + e.getLocalizedMessage());
        }

        return isTest;
    }

    class WebServiceSendHandler {
        public void run() {
            Session session = new Session();

            // In test mode, or when the SD card root is not mounted, the whole tick is skipped,
            // including the notification update.
            if (!isTest() && Utilities.isSDCardMounted(session.getArrelApp())) {
                if (codinstit == null)
                    codinstit = Utilities.GetParametreTerminal("CODINSTIT", session);

                if (idterminal == null)
                    idterminal = Utilities.GetParametreTerminal("IDTERMINAL", session);

                if (DeviceId == null)
                    DeviceId = Utilities.getDeviceId(getApplicationContext());

                try {
                    // The URL is looked up only once. If the bulletin file path is still null, the
                    // tick returns early and tries again on the next tick. A BDException is
                    // logged, and the tick continues with a null URL.
                    if (UrlWebService == null) {

                        if (session.getRutaArxiu_butlleti()==null)
                            return;

                        UrlWebService = UtlButlleti.get_instiparametre("urlwebservice", session);
                    }

                } catch (BDException e) {
                    Log.e(tag, "Error at UrlWebService: " + e.getLocalizedMessage());
                }

                try {
                    Log.i(tag, "WebServiceHandler::run : 1.- Punt d'entrada de la classe de gesti? del WebService");
                    // Lists every file name in the transfer folder, not only XML files. Any file
                    // at all selects the branch below.
                    String[] pendents = getPendingFiles();

                    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                    if (pendents.length > 0) {

                        // Only non-MAT XML files count, so a folder holding only images still
                        // starts the sender but shows no notification.
                        nPendentsXML=getPendingXMLorIMGs(pendents);

                        // Notification id 1 is reused, so notify replaces the earlier text.
                        // cancel(1) below removes it once the folder is empty.
                        showNotificacioIfPendents(nm, 1);

                        if (Utilities.isOnline(getApplicationContext())) {
                            // If the previous upload thread is still running, this tick only
                            // refreshes the notification.
                            boolean running = th != null && th.isAlive();

                            if (!running) {
                                th = new Thread() {
                                    public void run() {
                                        sendingThread();
                                    }
                                };

                                th.start();
                            }
                        }
                    }else{ //treiem la notificacio quan ja no hi son
                        nm.cancel(1);
                    }
                } catch (Exception e) {

                    Utilities.escriureLog("sendNotificationService: " + e.getMessage(), session);
                    Log.e(tag, e.getMessage());
                }
            }
        }

    }

    /**
     * Re-lists the transfer folder, so files added after the tick counted them are included. Every
     * failure that escapes the inner handlers ends the whole run at the final catch, and the
     * remaining files wait for the next thread.
     */
    private void sendingThread(){
        try {
            String resultat = "";
            File arrel = new File(IniciBBDD.session.getArrelApp_transf());

            if (!arrel.exists())
                arrel.mkdirs();

            String pendents[] = arrel.list();
            File fileXML = null;
            File fileImg = null;

            int a = 0;

            WSCalls serveiWeb = new WSCalls();

            //enviar propostes si grua
            if(SingletonAgent.getInstance().agent.getTipo().equals("G")){
                UtlGravBut db_operacions=new UtlGravBut(this, session);
                db_operacions.crearTaulaProposta();
                Proposta proposta_grua;

                proposta_grua=db_operacions.getNoSendedProposta();
                proposta_grua.is_sended = false;
                // An empty som_id_grua is replaced with the proposta value before the send.
                if(proposta_grua.som_id_grua.equals(""))
                    proposta_grua.som_id_grua=proposta_grua.proposta;

                String result = "";
                String roba[] = { proposta_grua.proposta, proposta_grua.som_id_grua, proposta_grua.des_marca,
                        proposta_grua.color, proposta_grua.model, proposta_grua.matricula,
                        proposta_grua.num_carrer };

                // With no pending proposal (id 0, an empty Proposta) nothing is sent.
                String resultadoProp = proposta_grua.id == 0 ? "" : serveiWeb.actualitzarPropostaGrua(roba[0],roba[1],roba[2],roba[3],roba[4],roba[5],roba[6]);

                // Prefixing "" turns a null reply into "null", which does not start with "OK", so
                // the proposal stays unsent.
                result = "" + resultadoProp;
                if (result.startsWith("OK")) {
                    // opcio actualitzar estat a enviat
                    db_operacions.updatePropostaToIsSended(proposta_grua.id);
                }
            }

            for (a = 0; a < pendents.length; a++) {

                // Non-MAT XML files are sent with their full content. The footer text is stripped
                // first, which can leave no file, so existence is checked after that step.
                if(pendents[a].toLowerCase().endsWith(FormatDen) && !pendents[a].startsWith("MAT")) {

                    // 5.- Obtenir el fitxer i el seu contingut
                    String fitxer = IniciBBDD.session.getArrelApp_transf() + pendents[a];

                    File ffitxer = new File(fitxer);

                    ButlletiXML.eliminaTextPeuXML(ffitxer,fitxer);

                    if (!ffitxer.exists()) {
                        SessionSingleton singleton = SessionSingleton.getInstance();
                        if (singleton.hasSession()) {
                            Utilities.escriureLog("El fitxer " + ffitxer.getName() + "ja no existeix", singleton.getSession());
                        }
                        continue;
                    }

                    fileXML = new File(fitxer);
                    // Lines are appended without separators, so the XML is sent with its line
                    // breaks removed.
                    FileReader f = new FileReader(fileXML);
                    BufferedReader reader = new BufferedReader(f);

                    String linia = reader.readLine();
                    StringBuilder text = new StringBuilder();

                    while (linia != null) {
                        text.append(linia);
                        linia = reader.readLine();
                    }
                    reader.close();

                    SessionSingleton singleton = SessionSingleton.getInstance();

                    // In test mode nothing is sent, and the reply is taken as "OK", so the file is
                    // moved to deleteServei below.
                    if (isTest()) {
                        resultat = "OK";
                    } else {
                        // Uses integer division, so a 1023-byte file gives 0 and goes to the
                        // errors folder, while a 1024-byte file gives 1 and is sent.
                        long tamany = fileXML.length() / 1024;
                        // Si el fitxer es mes petit de 1Kb vol dir que no
                        // te informacio
                        // i per tant el passem a la carpeta d' ERRORS
                        if (tamany == 0) {
                            try {
                                File dirErrors = new File(IniciBBDD.session.getArrelApp_errors());

                                if (!dirErrors.exists())
                                    dirErrors.mkdirs();

                                Utilities.moveFile(IniciBBDD.session.getArrelApp_transf(), IniciBBDD.session.getArrelApp_errors(),
                                        fileXML.getName(), singleton.getSession());

                                Utilities.escriureLog("Error en l'XML: " + pendents[a] + "  es guarda a la carpeta d'ERRORS", singleton.getSession());

                            } catch (Exception e) {
                                Utilities.escriureLog("No s'ha pogut moure l'XML errorni: " + pendents[a], singleton.getSession());
                            }
                            // An empty result matches neither the OK branch nor the Alerta# branch
                            // below, so the error-folder case only reaches the final log.
                            resultat = "";
                        } else {
                            Utilities.escriureLog("enviament de denuncia(servei): " + ffitxer.getName(), singleton.getSession());

                            resultat = serveiWeb.SendSingleNotification(
                                    UrlWebService,
                                    codinstit,
                                    idterminal,
                                    text.toString(),
                                    getApplicationContext(),
                                    IniciBBDD.institucio.getDboIdInstit());

                            Utilities.escriureLog("resultat(servei): " + resultat, singleton.getSession());

                            // A reply containing "actualitzarDades" sets the institution update
                            // flag. A reply containing ERROR5, in any letter case, copies the file
                            // to the duplicates folder and deletes it. Any other reply clears the
                            // flag.
                            if (resultat.contains("actualitzarDades"))
                                IniciBBDD.institucio.setActualitzarSOM_XLT(true);
                            else if(resultat.toUpperCase().contains("ERROR5")){
                                //les passem a duplicats si han donat error 5
                                File myFileDuplicat=new File(SessionSingleton.getInstance().getSession().getArrelApp_duplicats()+fileXML.getName());
                                copyFile(fileXML, myFileDuplicat);
                                fileXML.delete();
                            }else
                                IniciBBDD.institucio.setActualitzarSOM_XLT(false);

                        }
                    }
                    // A reply starting with "OK" moves the file to deleteServei on the SD card,
                    // and "Alerta#" moves it to deleteAlerta. Any other reply leaves the file in
                    // the transfer folder, so it is sent again on a later run.
                    if (resultat.startsWith("OK")) {
                        Utilities.escriureLog("esborrament fitxer per OK(servei): " + ffitxer.getName(), singleton.getSession());

                        String rutaSaveEsb= Utilities.GetSDCard() + File.separator  + "SOMINTEC/deleteServei/";
                        File saveEsb = new File( Utilities.GetSDCard() + File.separator  + "SOMINTEC/deleteServei/");

                        if( !saveEsb.exists() )
                            saveEsb.mkdirs();

                        Utilities.moveFile(IniciBBDD.session.getArrelApp_transf(), rutaSaveEsb, fileXML.getName(), singleton.getSession());

                    } else if (resultat.startsWith("Alerta#")) {
                        Utilities.escriureLog("esborrament fitxer per Alert(servei): " + ffitxer.getName(), singleton.getSession());

                        String rutaSaveAlerta= Utilities.GetSDCard() + File.separator  + "SOMINTEC/deleteAlerta/";
                        File saveAlerta = new File( Utilities.GetSDCard() + File.separator  + "SOMINTEC/deleteAlerta/");

                        if ( !saveAlerta.exists() )
                            saveAlerta.mkdirs();

                        Utilities.moveFile(IniciBBDD.session.getArrelApp_transf(), rutaSaveAlerta, fileXML.getName(), singleton.getSession());
                    } else {
                        Utilities.escriureLog("resultat?(servei): " + resultat, singleton.getSession());
                        Log.e(tag, "WebServiceSendHandler::ExecuteWebService : " + resultat);
                    }

                    // Waits one second between XML sends.
                    Utilities.Sleep(1000);
                }

                // For MAT XML files only the file name is passed to the web call. The file is
                // deleted on an OK or Alerta# reply, and kept otherwise.
                if(pendents[a].toLowerCase().endsWith(FormatDen) && pendents[a].startsWith("MAT")) {
                    String fitxer = IniciBBDD.session.getArrelApp_transf() + pendents[a];
                    File ffitxer = new File(fitxer);

                    if (!ffitxer.exists()) {
                        continue;
                    }

                    resultat = serveiWeb.SendSingleResidents(
                            UrlWebService,
                            pendents[a],
                            codinstit,
                            idterminal,
                            DeviceId
                    );

                    if (resultat.startsWith("OK") || resultat.startsWith("Alerta#"))
                        ffitxer.delete();
                    else
                        Log.e(tag, "WebServiceSendHandler::ExecuteWebService : " + resultat);

                    Utilities.Sleep(1000);
                }

                // Video parts and images are sent only when the tick counted no non-MAT XML files,
                // so pending XML always goes first.
                if (nPendentsXML == 0) {

                    // A file counts as an image when its name ends in the .jpg format, or the JPEG
                    // suffix constant, or starts with "firma".
                    boolean esImatge = pendents[a].toLowerCase().endsWith(FormatImg) ||
                            pendents[a].toLowerCase().endsWith(ConstIMG.JPEG_FILE_SUFFIX) ||
                            pendents[a].toLowerCase().startsWith("firma");

                    if (!esImatge) {
                        if (pendents[a].toLowerCase().endsWith(FormatVideoPart)) {
                            Log.i("GSANC","VideoPart " + pendents[a]);

                            // Expects names of the form part_device_instit_terminal.mp4part. For
                            // example, "3_ab_08_7.mp4part" gives the parts 3, ab, 08 and 7. A name
                            // with fewer than four fields throws, and the outer catch ends the
                            // run.
                            String name = pendents[a].substring(0, pendents[a].lastIndexOf("."));
                            String[] parts = name.split("_", -1);

                            String partN= parts[0];
                            String deviceId= parts[1];
                            String codinstitPart = parts[2];
                            String idterminalPart = parts[3];

                            File fileVideo = new File(SessionSingleton.getInstance().getSession().getArrelApp_transf() + pendents[a]);
                            String strvideo=FileUtilities.getStringFromFile(fileVideo);

                            String result = serveiWeb.SendPartialVideo(codinstit, idterminal, partN, strvideo,
                                    codinstitPart, idterminalPart, deviceId);

                            // The file is deleted when the reply contains "OK" anywhere in it, not
                            // only at the start.
                            if (result.contains("OK"))
                                fileVideo.delete();

                            Utilities.Sleep(1000);
                        }
                        // Files that are neither images nor video parts are skipped and stay in
                        // the folder.
                        continue;
                    }

                    Log.i("GSANC", "Image " + pendents[a]);

                    fileImg = new File(IniciBBDD.session.getArrelApp_transf() + pendents[a]);

                    if (!fileImg.exists()) {
                        continue;
                    }

                    /**** Inicio codificacion imagen en base 64 **/
                    byte[] byteArray = null;
                    // The buffer is sized to the file length. Base64.DEFAULT inserts a line break
                    // every 76 output characters.
                    byteArray = new byte[(int) fileImg.length()];
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(fileImg);
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    }

                    try {
                        fis.read(byteArray);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    String imgstring = null;
                    imgstring = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    byteArray = null;

                    /**** Final codificacion imagen en base 64 **/
                    long tamany = fileImg.length() / 1024;

                    if (tamany > 600) {
                        try {
                            File dirImatgesPendents = new File(Utilities.GetSDCard() + File.separator  + "SOMINTEC/ImatgesPendents/");

                            if (!dirImatgesPendents.exists())
                                dirImatgesPendents.mkdirs();

                        } catch (Exception e) {
                            Utilities.escriureLog("No s'ha pogut moure la imatge: " + pendents[a], session);
                        }
                    }

                    // Defaults to "OK", so when the institution test value is not "0" the image is
                    // deleted without being uploaded.
                    resultat = "OK";

                    Institucio institucio = SingletonInstitucion.getInstance().getInstitucio();
                    String test = institucio.getTest();

                    if (test.equals("0")) {
                        Utilities.escriureLog("Enviament d'imatge: " + pendents[a] + " tamany imatge: " + tamany + "Kb", session);
                        resultat = serveiWeb.SendSingleImage(
                                UrlWebService,
                                codinstit,
                                idterminal,
                                pendents[a],
                                imgstring,
                                DeviceId);
                    }

                    Log.i("GSANC", "Aqui arribem2:Res= "+ resultat);
                    Utilities.escriureLog("resultat enviament imatge: " + resultat, session);

                    // Needs an exact "OK" reply. Any other reply keeps the image for a later run,
                    // after a two-second pause.
                    if (resultat.equals("OK")) {
                        Utilities.escriureLog("Enviament CORRECTE d'imatge: " + pendents[a], session);
                        fileImg.delete();
                    } else
                        Log.e(tag, "WebServiceSendHandler::ExecuteWebService : " + resultat);

                    Utilities.Sleep(2000);
                }
            }

            // enviament dels cobraments encara no marcats com a pagats
            new UtlGravBut(this, session);
            // Every rebutpag row whose estat is not 'P' is sent. Note that column 3 (tipuspag) is
            // passed before column 2 (obv). A row is marked 'P' only on an exact "OK" reply, so
            // the other rows are sent again on each run.
            Cursor cursor = UtlGravBut.db_gravbut.rawQuery("SELECT butlleti, import, obv, tipuspag FROM rebutpag where estat <> 'P' ", null);

            if (cursor.moveToFirst()) {
                do {
                    String resultatPag = serveiWeb.SendSinglePayment(
                            UrlWebService,
                            codinstit,
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(3),
                            cursor.getString(2),
                            getApplicationContext());

                    if (resultatPag.equals("OK"))
                        IniciBBDD.gb.updaterebutcobrat(cursor.getString(0), "P");
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("GSANC", "Error dins el Thread: " + e.getMessage());
        }

    }

    /**
     * The .xml check ignores letter case, but the MAT check does not. For example, "A.XML",
     * "MAT1.xml" and "b.jpg" give 1.
     */
    private int getPendingXMLorIMGs(String[] pendents){
        int result=0;

        for (int i = 0; i < pendents.length; i++) {
            if (pendents[i].toLowerCase().endsWith(FormatDen) && !pendents[i].startsWith("MAT")){ // pregunta xml
                result++;
            }
        }
        return result;
    }

    /**
     * Creates the transfer folder if it is missing. File.list returns null on an I/O error, and
     * the caller's catch then handles the failure on .length.
     */
    private String[] getPendingFiles() {
        File arrel = new File(IniciBBDD.session.getArrelApp_transf());
        String result[] = null;

        if (!arrel.exists())
            arrel.mkdirs();

        result = arrel.list();
        return result;
    }

    /**
     * mkdir creates only one missing directory level. The whole source is copied with a single
     * channel transfer, and both channels are closed in the finally block.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        File directory = new File(destFile.getParent());
        if (!directory.exists()) {
            directory.mkdir();
        }

        FileChannel source = null;
        FileChannel destination = null;

        source = new FileInputStream(sourceFile).getChannel();
        try {
            destination = new FileOutputStream(destFile).getChannel();
            source.transferTo(0, source.size(), destination);
        } finally {
            if(source != null) {
                source.close();
            }
            if(destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Posts the notification only when nPendentsXML is above zero; with a count of zero it leaves
     * any earlier notification in place. Tapping it starts the activity for the action shown, with
     * the notification id as the NotifID extra.
     */
    private void showNotificacioIfPendents(NotificationManager nm, int notificacioId) {

        String contentText;

        if (nPendentsXML > 0) {
            contentText = nPendentsXML + " " + getString(R.string.alert_pendents_denuncies) + ". ";

            Notification.Builder builder;

            Intent notificIntent = new Intent("com.android.GRSSancions");
            notificIntent.putExtra("NotifID", notificacioId);

            PendingIntent penIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificIntent, 0);
            builder = new Notification.Builder(getApplicationContext())
                    .setContentIntent(penIntent)
                    .setSmallIcon(R.drawable.icosobre)
                    .setContentTitle(contentText);

            nm.notify(notificacioId, builder.build());
        }
    }
}
