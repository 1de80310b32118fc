/*
 * Handles push messages that arrive as intents from GCMBroadcastReceiver and acts on the text
 * under the "msg" extra according to its prefix. "TransfXML:" hands comma-separated values to the
 * denuncia XML generator. "Change:" and "Obtenir:" copy a file from the app's data root into its
 * temp root, rename it with the terminal and institution codes, and upload it by FTP.
 * "SOMGRUATecnic:" shows a notification only on the matching agent's terminal, and any other text
 * becomes a notification. File names are checked against both roots before any copy, and every
 * return path of onHandleIntent releases the wake lock taken by the receiver.
 */
package com.android.SOM_PDA.notificacionsPush;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.Denuncia;
import com.SessionSingleton;
import com.SingletonDenuncia;
import com.android.SOM_PDA.InfraccioBBDD;
import com.android.SOM_PDA.InfractorBBDD;
import com.android.SOM_PDA.IniciBBDD;
import com.android.SOM_PDA.LlocTabActivity;
import com.android.SOM_PDA.NovaDenTab;
import com.android.SOM_PDA.PreviewActivity;
import com.android.SOM_PDA.Principal;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.ZonaBlava;
import com.constants.ConstPasareles;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.utilities.Utilities;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.File;
import java.io.IOException;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GCMIntentService extends IntentService {
    // Sets an ID for the notification, so it can be updated
    private static final int NOTIF_ALERTA_ID = 1;

    /**
     * The name given to IntentService is used for its worker thread, where intents are handled one
     * at a time.
     */
    public GCMIntentService() {
        super("GCMIntentService");
    }

    /**
     * Runs on the worker thread. A null extras bundle or a missing "msg" value makes the checks
     * below throw NullPointerException, which the outer catch absorbs before the wake lock is
     * released.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        //region Variables/Objectes
        SessionSingleton session = SessionSingleton.getInstance();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        Bundle extras = intent.getExtras();
        String idterminal =Principal.agent;
        //endregion
        // has effect of unparcelling Bundle; only plain GCM messages are handled
        try {
        // Only intents that carry extras and whose message type is "gcm" are acted on; any other
        // intent goes straight to the wake-lock release.
        if (!extras.isEmpty() && "gcm".equals(messageType)) {
                String strMessage = extras.getString("msg");

                if(strMessage.startsWith("TransfXML:")) {
                    this.generarXMLdenuncia(strMessage);
                }
                else if(strMessage.startsWith("Change:")) {
                    String idTerminal="";
                    // arxiu now holds "<terminal>:<rest>", e.g. "007:dades.db" for
                    // "Change:007:dades.db".
                    String arxiu = strMessage.replace("Change:","");
                    String idterminalparametre="";
                    // Terminal ids are compared as three-digit zero-padded text, so IDTERMINAL "7"
                    // becomes "007". A non-numeric parameter throws NumberFormatException, which
                    // ends the message through the outer catch. Without a session the value stays
                    // empty.
                    if(session.hasSession())
                        idterminalparametre= String.format("%03d", Integer.parseInt(Utilities.GetParametreTerminal("IDTERMINAL", session.getSession())));

                    // A Change message with no colon after the terminal throws here, outside the
                    // inner try; the outer catch ends the message.
                    idterminal=arxiu.substring(0,arxiu.indexOf(":"));
                    Integer numFiles = 0;

                    // Only the addressed terminal acts. Tracing "Change:007:dades.db" on terminal
                    // 007: arxiu becomes "dades.db", which holds no colon, so substring(0, -1)
                    // throws and the catch uploads dades.db. "Change:007:3:x" parses a count of 3
                    // and uploads nothing.
                    if(idterminalparametre.equals(idterminal)) {
                        try {
                            arxiu = arxiu.replace(idterminal + ":", "");
                            numFiles = Integer.parseInt(arxiu.substring(0, arxiu.indexOf(":")));
                            for(int nfi=0;nfi<numFiles;nfi++){
                            }
                            arxiu.replace(idTerminal + ":","");

                        }
                        catch (Exception ex){
                            // Without a file count the rest of the message is the file name to upload
                            if(!fitxerDinsArrels(arxiu)) {
                                // This return skips the release at the end of the method, so the
                                // wake lock is released here and nothing is copied or uploaded.
                                GCMBroadcastReceiver.completeWakefulIntent(intent);
                                return;
                            }
                            // Brings the file from the data root into the temp root, where the
                            // next path looks for it. Without a session no copy is made.
                            if(session.hasSession())
                                Utilities.copyFile(IniciBBDD.session.getArrelApp_dades(), IniciBBDD.session.getArrelApp_temp(), arxiu,session.getSession());
                            
                            String sorigen = IniciBBDD.session.getArrelApp_temp()+ "/" + arxiu;
                            File ffrom = new File(sorigen);
                            // Splits at the first dot, so "a.b.txt" gives "a" and ".b.txt". A name
                            // with no dot gets an empty extension. With terminal 7 and institution 12, "dades.db"
                            // becomes "dades_007_012.db".
                            int punt = arxiu.indexOf(".") >= 0 ? arxiu.indexOf(".") : arxiu.length();
                            String nomFitxer = arxiu.substring(0, punt);
                            String extension = arxiu.substring(punt);
                            String coditerministalparametre="";
                            if(session.hasSession())
                                coditerministalparametre= String.format("%03d", Integer.parseInt(Utilities.GetParametreTerminal("CODINSTIT", session.getSession())));
                            String sdestino = IniciBBDD.session.getArrelApp_temp()+ "/" + nomFitxer + "_"+ idterminalparametre + "_" + coditerministalparametre + extension;
                            File fto = new File(sdestino);
                            ffrom.renameTo(fto);
                            // Same path as sdestino, so the upload reads the renamed copy.
                            String sorigenpujada = IniciBBDD.session.getArrelApp_temp()+ "/" + nomFitxer + "_"+ idterminalparametre + "_" + coditerministalparametre + extension;
                            File ffrompujada = new File(sorigenpujada);
                            uploadFile(ffrompujada, coditerministalparametre); //puja l'arxiu

                        }
                    }
                }
                else if(strMessage.startsWith("Obtenir:")) {
                    // Same pipeline as the Change fallback but without the terminal check, so
                    // every terminal that receives the message uploads its own copy. The name
                    // check runs before anything is copied. "Obtenir:dades.db" on terminal 7 of
                    // institution 12 targets "dades_007_012.db".
                    String arxiu = strMessage.replace("Obtenir:","");
                    if(!fitxerDinsArrels(arxiu)) {
                        GCMBroadcastReceiver.completeWakefulIntent(intent);
                        return;
                    }
                    if(session.hasSession())
                        Utilities.copyFile(IniciBBDD.session.getArrelApp_dades(), IniciBBDD.session.getArrelApp_temp(), arxiu,session.getSession());
                    String sorigen = IniciBBDD.session.getArrelApp_temp() + "/" + arxiu;
                    File origen = new File(sorigen);
                    String idterminalparametre="";
                    // Without a session both codes stay empty, so "dades.db" gets the target name
                    // "dades__.db".
                    if(session.hasSession())
                        idterminalparametre= String.format("%03d", Integer.parseInt(Utilities.GetParametreTerminal("IDTERMINAL", session.getSession())));
                    // A name with no dot gets an empty extension, so "log" becomes "log_007_012".
                    int punt = arxiu.indexOf(".") >= 0 ? arxiu.indexOf(".") : arxiu.length();
                    String nomFitxer = arxiu.substring(0, punt);
                    String extension = arxiu.substring(punt);
                    String coditerministalparametre="";
                    if(session.hasSession())
                        coditerministalparametre= String.format("%03d", Integer.parseInt(Utilities.GetParametreTerminal("CODINSTIT", session.getSession())));
                    String sdestino = IniciBBDD.session.getArrelApp_temp() + "/" + nomFitxer + "_"+ idterminalparametre + "_" + coditerministalparametre + extension;
                    File fto = new File(sdestino);
                    origen.renameTo(fto);
                    String sorigenpujada = IniciBBDD.session.getArrelApp_temp() + "/" + nomFitxer + "_"+ idterminalparametre + "_" + coditerministalparametre + extension;
                    File fileToUpload = new File(sorigenpujada);
                    uploadFile(fileToUpload, coditerministalparametre); //puja l'arxiu
                }
                else if(strMessage.startsWith("SOMGRUATecnic:")) {
                    // For "SOMGRUATecnic:123 Grua arriba", the text between the first colon and
                    // the first space, "123", is compared with Principal.agent. With no space,
                    // indexOf returns -1, substring throws, and the outer catch drops the message.
                    String noticaltecnic = strMessage.substring(strMessage.indexOf(":")+1,strMessage.indexOf(" "));
                    if(noticaltecnic.equals(Principal.agent)){
                        // Cuts from "Tecnic:" through the first space, leaving "SOMGRUAGrua
                        // arriba". mostrarNotification then strips "SOMGRUA" to show "Grua
                        // arriba".
                        String m =strMessage.replace(strMessage.substring(strMessage.indexOf("Tecnic:"), strMessage.indexOf(" ")+1),"");
                        mostrarNotification(m);
                    }
                }
                else {
                    // Text with an unrecognised prefix is shown as a notification, minus any
                    // "SOMGRUA" text.
                    mostrarNotification(extras.getString("msg"));
                }
        }
        } catch (RuntimeException e) {
            // Only RuntimeExceptions are caught. After the stack trace is printed, control falls
            // through so the wake lock is still released.
            e.printStackTrace();
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * A name passes only if it resolves strictly inside both the data root and the temp root,
     * because it is read from one and written under the other. "sub/dades.db" passes,
     * "../dades.db" fails, and an empty name resolves to the root itself and fails.
     */
    private static boolean fitxerDinsArrels(String arxiu) {
        return dinsDirectori(IniciBBDD.session.getArrelApp_dades(), arxiu)
                && dinsDirectori(IniciBBDD.session.getArrelApp_temp(), arxiu);
    }

    /**
     * Canonical forms resolve "..", "." and symbolic links before comparing. The separator suffix
     * stops a sibling such as "/data2" matching "/data" and makes the directory itself fail. Any
     * IOException counts as outside.
     */
    private static boolean dinsDirectori(String base, String nom) {
        try {
            File dir = new File(base).getCanonicalFile();
            File fitxer = new File(dir, nom).getCanonicalFile();
            return fitxer.getPath().startsWith(dir.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Takes the remaining input of the generator from static fields of other screens. The last
     * argument is "dgt" when NovaDenTab.isDgt is set, otherwise empty.
     */
    private void generarXMLdenuncia(String m){
        String strMessage = "";
        String versionName="";
        if(NovaDenTab.isDgt)
            strMessage="dgt";
        PackageInfo packageInfo;
        try {
            // If the package lookup fails, versionName stays empty and generation still goes
            // ahead.
            packageInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Quotes and CRLF pairs are removed everywhere in the text, not only at the ends, so
        // "TransfXML:\"a\",\"b\"\r\n" becomes the array ["a", "b"].
        m = m.replace("TransfXML:","");
        m = m.replace("\"","");
        m = m.replace("\r\n","");
        String[] missatge;
        // Text without a comma becomes a one-element array, the same result split would give.
        if(m.contains(",")){
            missatge = m.split(",");
        }else{
            missatge = new String[1];
            missatge[0]=m;
        }
        Denuncia oBLocal = SingletonDenuncia.getInstance().getDenuncia();
        SessionSingleton session = SessionSingleton.getInstance();
        // Nothing is generated unless both a session and a current Denuncia exist.
        if(session.hasSession() && oBLocal!=null) {
            IniciBBDD.gb.generarXMLdenuncia(missatge, getApplicationContext(), versionName, session.getSession(),
                    IniciBBDD.dt, IniciBBDD.institucio, Principal.idterminal, Principal.DeviceId, Double.toString(LlocTabActivity.gps_lat),
                    Double.toString(LlocTabActivity.gps_lng), InfractorBBDD.strNifC, InfractorBBDD.strNomC, InfractorBBDD.strAp1C,
                    InfractorBBDD.strAp2C, InfractorBBDD.strAp1C, PreviewActivity.identificacio,
                    PreviewActivity.refAmbBonificacio, PreviewActivity.impHasta, PreviewActivity.butImport,
                    PreviewActivity.impDenuncia, ZonaBlava.this_idzona, PreviewActivity.auxDescri, PreviewActivity.auxInfrac,
                    IniciBBDD.gb, InfraccioBBDD.IdTipusDenunciant, PreviewActivity.auxLegisla, PreviewActivity.tvInfractor.getText().toString(),
                    PreviewActivity.tvDireccioInfractor.getText().toString(),strMessage);
        }
    }
    
    /**
     * Posts with the fixed id 1, so a new alert replaces the one still showing. Every "SOMGRUA"
     * occurrence is removed from the text, and auto-cancel dismisses the alert when it is tapped.
     */
    private void mostrarNotification(String strMessage){
            NotificationManager mNotificationManager =
                    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder=
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.som_pda)
                    .setContentTitle("SOM_PDA")
                    .setContentText(strMessage.replace("SOMGRUA",""))
                    ;
        mBuilder.setPriority(Notification.PRIORITY_HIGH);
        mBuilder.setAutoCancel(true);
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC).build();
        mBuilder.setLights(Color.BLUE, 1, 1).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) mBuilder.setVibrate(new long [0]);
        // Raises the static Principal.notification flag for each alert posted.
        Principal.notification = true;
            mNotificationManager.notify(NOTIF_ALERTA_ID, mBuilder.build());
    }
    /**
     * Opens the system chooser for a plain-text email with fixed recipient, subject and body.
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
     * context rather than an activity. A failure to start is swallowed.
     */
    public void sendEmail() {

        // destinatario
        String[] destinatario = {"recipient@mail.example"};
        // con copia a
        String[] con_copia = {""};

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));

        // tipo de texto
        emailIntent.setType("text/plain");

        // Insertamos los datos del email.
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, destinatario);
        emailIntent.putExtra(android.content.Intent.EXTRA_CC, con_copia);
        // Cuerpo
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Your subject");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Email message goes here");

        Intent mailer = Intent.createChooser(emailIntent, "");
        mailer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            getApplicationContext().startActivity(mailer);
        } catch (Exception ex) {
            ex.getMessage();
        }
    }
    /**
     * Reports upload progress with toasts on the service's base context. aborted and failed only
     * print to standard output.
     */
    public class MyTransferListener implements FTPDataTransferListener {
        @Override
        public void started() {

            Toast.makeText(getBaseContext(), " Upload Started ...", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void transferred(int length) {

            Toast.makeText(getBaseContext(), " transferred ..." + length, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void completed() {

            Toast.makeText(getBaseContext(), " completed ...", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void aborted() {
            System.out.println(" aborted ...");
        }

        @Override
        public void failed() {
            System.out.println(" failed ...");
        }

    }
    static final String FTP_HOST = "203.0.113.10";/*(url del servidor ftp)*/
    static final String FTP_USER = "ftpuser";/*(escriba el usuario)*/
    static final String FTP_PASS = "FTP_PASSWORD";/*(escriba la clave)*/
    static final String FTP_PASS_MSG = "FTP_PASSWORD_MSG";
    /**
     * Connects with the host, port, user and password from ConstPasareles and uploads one file
     * into "upload/<arrelDir>/" below the login directory. If that directory cannot be entered, it
     * uploads into "upload/" instead. Any failure, including a non-numeric port, is printed and
     * the connection closed, and the caller is not told.
     */
    public void uploadFile(File sourceFileUri, String arrelDir) {
        FTPClient client = new FTPClient();
        try {
            // Conexión al servidor
            client.connect(ConstPasareles.SOMINTEC_FTP_HOST, Integer.parseInt(ConstPasareles.SOMINTEC_FTP_PORT));
            client.login(ConstPasareles.SOMINTEC_FTP_USER, ConstPasareles.SOMINTEC_FTP_PASS);
            // Binary mode sends the bytes unchanged, with no line-ending conversion.
            client.setType(FTPClient.TYPE_BINARY);

            // Upload the file

            try {
            // Cambiamos al directorio de subida del servidor
                client.changeDirectory(client.currentDirectory()+"/"+"upload"+"/"+arrelDir+"/");
            }
            catch (Exception ex){
                ex.getMessage();
                // Used when the institution subdirectory cannot be entered. If this also fails,
                // the outer catch abandons the upload.
                client.changeDirectory(client.currentDirectory()+"/"+"upload"+"/");
            }
            client.upload(sourceFileUri, new MyTransferListener());
            // Passing true sends QUIT before the connection is closed.
            client.disconnect(true);

        } catch (Exception e) {
            e.printStackTrace();
            try {
                client.disconnect(true);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

}
