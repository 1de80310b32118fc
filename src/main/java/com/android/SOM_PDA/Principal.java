/*
 * Main menu screen: it builds a list of actions from the agent's type and the institution's
 * options, and each tap opens the matching screen. The menu, buttons, receivers and reactive
 * subscriptions are all rebuilt in onResume. onPause and onStop undo them, so the two must stay
 * paired. Data is shared through many public static fields and singletons (session, institution,
 * agent, denuncia, chat, DeltaCar tasks). Other screens read the mode fields set here, such as
 * Imprimeix, NovaDenTab.TipusButlleti and the rep_ values. A counter check against the web service
 * decides whether new-bulletin screens may open. Exit paths close the databases, clear temporary
 * files and end the process.
 */
package com.android.SOM_PDA;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.Denuncia;
import com.SessionSingleton;
import com.SingletonAparcare;
import com.SingletonDenuncia;
import com.UtlButlleti;
import com.UtlGravBut;
import com.android.SOM_PDA.AVISOS.AvisosTab;
import com.android.SOM_PDA.AceptarPropostaPolicia.AceptarPropostaGruaActivity;
import com.android.SOM_PDA.Agents.SingletonAgent;
import com.android.SOM_PDA.Alarms.AlarmService;
import com.android.SOM_PDA.Alarms.SingletonAlarma;
import com.android.SOM_PDA.Bluetooth.Activities.ScanActivity;
import com.android.SOM_PDA.Chat.GetMessagesChatService;
import com.android.SOM_PDA.Chat.JsonMessageParser;
import com.android.SOM_PDA.Chat.MainChat;
import com.android.SOM_PDA.Chat.Messages;
import com.android.SOM_PDA.Chat.NewMessagesReceiver;
import com.android.SOM_PDA.Chat.SingletonChat;
import com.android.SOM_PDA.Constants.ConstMENU;
import com.android.SOM_PDA.DGT.SingletonDgt;
import com.android.SOM_PDA.DGT.consultarDGT;
import com.android.SOM_PDA.DeltaCar.NovesTasquesDeltaCarService;
import com.android.SOM_PDA.DeltaCar.PropostesCar;
import com.android.SOM_PDA.DeltaCar.SingletonTasquesDeltaCar;
import com.android.SOM_PDA.DeltaCar.TasquesDeltaCar;
import com.android.SOM_PDA.Grua.SomGruaNotificacions;
import com.android.SOM_PDA.Printers.Services.PrinterDatabaseManager;
import com.android.SOM_PDA.PropostaCar.Policia.PropostaCarPoliciaActivity;
import com.android.SOM_PDA.PropostaCar.PropostaCarService;
import com.android.SOM_PDA.PropostaCar.PropostaCarSingleton;
import com.android.SOM_PDA.QRLector.QRLecturaResultActivity;
import com.android.SOM_PDA.UserConfig.UserConfigActivity;
import com.android.SOM_PDA.adapters.CustomMenuViewAdapter;
import com.android.SOM_PDA.beans.Item;
import com.android.SOM_PDA.lecturasSomOcr.ControllerDataBaseLecturas;
import com.android.SOM_PDA.notificacionsPush.BustiaEntrada;
import com.android.SOM_PDA.notificacionsPush.TareaRegistroGCM;
import com.beans.IdiomaSingleton;
import com.beans.Institucio;
import com.beans.PropostaCar.PropostaCar;
import com.beans.PropostaCar.TipoPropostaCar;
import com.beans.Session;
import com.beans.TascaDeltaCar;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.utilities.Utilities;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Menu activity. Its state lives partly in static fields, so values such as agent, idterminal and
 * gridArray outlive a single instance and are visible to other classes.
 */
public class Principal extends AppBaseActivity {
    /**
     * Package whose launch intent killAppProcesses starts just before this process kills itself.
     */
    private static String NomPackageAutoUpgrade = "com.software.SOM.autoupgrade";
    /**
     * One-letter mode set just before other screens open: "B" for the bulletin, repeat, reprint
     * and tow flows, "R" before RecupPag, "C" before ScanActivity. It is public and static so
     * those screens can read it.
     */
    public static String Imprimeix = "";
    private static String TAG = "Principal";
    /**
     * Terminal id shown in the title bar. The values "996" and "999" also force the notices item
     * into the menu.
     */
    public static String idterminal = "";
    public static String TitolApp = "";
    /**
     * The agent role flags are recomputed from the database in every onResume, from the current
     * value of agent.
     */
    public static boolean notification = false;
    public static boolean ageazul = false;
    public static boolean ageticket = false;
    public static boolean agegrua = false;
    private Button btnNotif;
    private TextView txtNumNotificacions;
    private ProgressBar progressBar_main;
    private ImageView ImgnumNotificacions;
    private Handler progresshandlerNumPropostes;
    CustomMenuViewAdapter customMenuAdapter;
    private Handler progresshandler, alarmHandler;
    /**
     * Set to false while the menu is showing. It becomes true when the user confirms exit or when
     * onResume finds no agent code.
     */
    public static boolean app_finnished = true;
    public static int configuration_position = 100;
    /**
     * Current agent code. An empty string makes onResume finish with result 2, and the value
     * "9999" adds the printer, language and configuration controls.
     */
    public static String agent = "";
    /**
     * The rep_ fields carry the street and infraction of the agent's last bulletin into the next
     * screen when "repeat" is chosen. inicialitzaRepetits resets all of them except
     * rep_tipusbutlleti.
     */
    public static String rep_codcarrer;
    public static String rep_nomcarrer;
    public static String rep_nominfrac;
    public static String rep_txtinfrac;
    public static String rep_codinfrac;
    public static String rep_ptsinfrac;
    public static String rep_dboinfrac;
    public static String rep_codnonoti;
    public static String rep_txtnonoti;
    public static String rep_tipusbutlleti;
    public static String DeviceId = "";
    ListView ListMenu;
    /**
     * Menu entries shown by ListMenu. The list is replaced with a new one in each onResume, and
     * the click handler looks entries up by position and compares their ids with ConstMENU values.
     */
    public static ArrayList<Item> gridArray;
    public static String lastTypeButlleti = "";
    private ImageButton btnconnimp, btnlang, btnpwdagent;
    private Button btnAlarma;
    /**
     * Request codes for the language picker and the configuration screen. A RESULT_OK from either
     * ends up closing the databases and the task.
     */
    public static int REQUEST_LANG = 5000;
    public static int REQUEST_CONFIG = 6000;
    private LinearLayout principalProgressLayout;
    private UtlButlleti butlletiDB;
    private Institucio institucio;

    private UtlGravBut gravbutUtilities;
    private Context context;
    private RelativeLayout scrollViewMain;
    private Disposable disposableAlarmService;
    private Session session;
    private Disposable observableContador = null;

    private String app_pais = "";
    private IdiomaSingleton idiomaSingleton = IdiomaSingleton.getInstance();
    /**
     * Read only in onResume; when true, the whole task is finished right away.
     */
    private boolean isCloseFromSomOcr = false;
    /**
     * Gate for screens that create bulletins. Only the "java.net" failure branch in
     * checkContadorBoletin sets it to false; a successful check, offline police mode, or an
     * offline "D" type in onResume set it back to true.
     */
    private boolean isValidatContador =true;

    /**
     * Position of the DeltaCar or proposal item in gridArray, so the count shown on it can be
     * updated.
     */
    private int indexDc;
    private boolean isDcAddedTiGrid;
    private TextView lbl_titol;
    private ProgressDialog mDialog;

    private Disposable observable;
    /**
     * Holds every subscription made in onResume. It is cleared at the start of onResume and in
     * onStop, so a resumed screen never keeps listeners from an earlier pass.
     */
    private final CompositeDisposable observables = new CompositeDisposable();

    private NewMessagesReceiver myReceiver;
    /**
     * True between onResume and onPause. The alarm receiver and the alarm subscriber touch the
     * alarm button or show dialogs only while it is true.
     */
    private boolean isActivityActive;
    public static Long DateLastActivity;

    /**
     * Reapplies the stored language after any configuration change, so rotation or a system locale
     * change keeps the app language.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Utilities.SetIdioma(getApplicationContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The locale from IdiomaSingleton is pushed into the resources before setContentView, so
        // the layout inflates with the app language and not the device language.
        String lang = IdiomaSingleton.getInstance().getCodidioma();
        Locale myLocale = new Locale(lang);
        Configuration config = new Configuration();
        config.locale = myLocale;
        Context context = getBaseContext();
        Resources resources = context.getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        setContentView(R.layout.main);

        this.context = getApplicationContext();
        session = SessionSingleton.getInstance().getSession();
        butlletiDB = new UtlButlleti(Principal.this, session);
        scrollViewMain = (RelativeLayout) findViewById(R.id.ScrollViewMain);
        principalProgressLayout = (LinearLayout) findViewById(R.id.principalProgressLayout);

        institucio = SingletonInstitucion.getInstance().getInstitucio();

        // Opens a new UtlGravBut helper only when there is none or its shared static database is
        // missing or closed, so an open connection is reused.
        if (gravbutUtilities == null || UtlGravBut.db_gravbut == null || !UtlGravBut.db_gravbut.isOpen())
            gravbutUtilities = new UtlGravBut(Principal.this, session);
        session.setReimprimir(false, null);


        // Informs the web service about this agent's device before anything else runs.
        notifPdaAgent();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Requests a fresh Firebase installation token (forceRefresh true). On success it
            // stores the token on the institution and then runs TareaRegistroGCM to register it;
            // on failure it only logs a warning. The listener is bound to this activity, so it is
            // dropped if the activity stops first.
            FirebaseInstallations.getInstance().getToken(true).addOnCompleteListener(this,
                    new OnCompleteListener<InstallationTokenResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstallationTokenResult> task) {
                            if (!task.isSuccessful()) {
                                Log.w("GCM Error", "getInstanceId failed", task.getException());
                                return;
                            }
                            String token = task.getResult().getToken();
                            institucio.setId_google(token);
                            TareaRegistroGCM regGCM = new TareaRegistroGCM(Principal.this.getApplicationContext());
                            regGCM.execute();
                        }
                    });
        }
        // Because && binds tighter than ||, the chat polling service starts when notifications are
        // "1" for institution 77040, or when notifications are "2" for any institution.
        if (institucio.getOpcNotificacions() != null && institucio.getOpcNotificacions().equals("1") && (institucio.getCodInstit().equals("77040")) || "2".equals(institucio.getOpcNotificacions())) {
            startService(new Intent(this, GetMessagesChatService.class));
        }

        // The receiver is created here but registered only in onResume and unregistered in
        // onPause.
        myReceiver = new NewMessagesReceiver();

    }


    /**
     * Checks the next bulletin number against the web service. Offline police devices (type "D")
     * skip the check and count as validated. Otherwise the server call is made and the result is
     * handled by a fresh subscription on the shared WSCalls.mObservable. The flag
     * isValidatContador changes only when that subscriber runs, so callers that read the flag
     * right after this call see whatever value is current at that moment.
     */
    private void checkContadorBoletin() {

        try {
            if (!Utilities.isOnline(Principal.this)) {
                if(session.getTipusButlleti().equals("D")) {
                    isValidatContador = true;
                    return;
                }
            }

            // A false return from the server call shows a non-cancellable dialog whose only button
            // finishes this activity. Execution still goes on to subscribe below.
            if (!new WSCalls().wsGetContadorBoletin_server()) {
                new AlertDialog.Builder(Principal.this, R.style.AlertDialog).setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.main_config).setMessage(R.string.main_reiniciarapp_msg)
                        .setPositiveButton(R.string.msg_si, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
            }

            // Any earlier counter subscription is disposed first, so repeated menu taps never
            // leave more than one counter listener.
            if (observableContador != null && !observableContador.isDisposed()) {
                observableContador.dispose();
            }
            observableContador = WSCalls.mObservable.subscribe(resultat->{
                try {
                    // Network exceptions arrive as text containing "java.net". They mark the
                    // counter as not validated and are logged to both logs. The error dialog
                    // appears only when the ONLINEREQUIRED preference is true, which is its
                    // default when unset.
                    if (resultat.contains("java.net")) {
                        isValidatContador = false;
                        Utilities.escriureLogContador("Principal.java - checkContadorBoletin: " + resultat,session);
                        Utilities.escriureLog("Principal.java - checkContadorBoletin: " + "No s'ha pogut obtenir el comptador de butlleti. Timeout WS.",session);

                        if (PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean("ONLINEREQUIRED", true)) {
                            new AlertDialog.Builder(Principal.this, R.style.AlertDialog)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle(R.string.error)
                                    .setMessage(R.string.main_error_contador_boletin)
                                    .setNegativeButton(R.string.msg_accept, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            return;
                                        }
                                    }).show();
                        }

                    } else {
                        switch (resultat) {
                            case "ValidacionSeguridadContadorPda":
                                // Server counter as text. When the institution has no bulletin
                                // pattern and payment mode is "3", its last character is dropped
                                // before parsing; for example "12345" becomes "1234".
                                String resposta =  SingletonWsRespostes.getInstance().getResultadoContador();

                                String formatCnt = Utilities.GetParametreTerminal("CNTBUT", session);
                                if (resposta.length() > 1 && TextUtils.isEmpty(institucio.getPatroButlleta()) && institucio.getPagModalitat().equals("3"))
                                    resposta = resposta.substring(0, resposta.length() - 1);
                                // Both values must parse as integers; a NumberFormatException here
                                // falls into the catch below and shows the counter error dialog.
                                int contador = Integer.parseInt(resposta);
                                int cntterminal = Integer.parseInt(formatCnt);
                                Utilities.escriureLogContador("Principal.java - checkContadorBoletin: " + "Seguent numero de butlleta segons WS: " + contador,session);
                                Utilities.escriureLogContador("Principal.java - checkContadorBoletin: " + "Seguent numero de butlleta segons Terminal: " + cntterminal,session);

                                // A server value of -1 means the service failed. It shows an
                                // error, and isValidatContador is left as it was.
                                if (contador == -1) {
                                    Utilities.escriureLogContador("Principal.java - checkContadorBoletin: " + "Error de WebService a ValidacionSeguridadContadorPda.",session);
                                    new AlertDialog.Builder(Principal.this, R.style.AlertDialog).setCancelable(false)
                                            .setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.error)
                                            .setMessage(R.string.main_error_contador_boletin)
                                            .setNegativeButton(R.string.msg_accept, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    return;
                                                }
                                            }).show();
                                }
                                else if (isValueMoreThanPatro(resposta)) {
                                    new AlertDialog.Builder(Principal.this, R.style.AlertDialog).setCancelable(false)
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setTitle(R.string.error)
                                            .setMessage(R.string.main_error_contador_overflow)
                                            .setNegativeButton(R.string.msg_accept, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    return;
                                                }
                                            }).show();
                                } else {
                                    isValidatContador = true;
                                    // The terminal keeps the larger of the two numbers. For server
                                    // 120 and terminal 118, CNTBUT is overwritten with "120"; for
                                    // server 118 and terminal 120, CNTBUT stays at 120 and only a
                                    // log line is written.
                                    if (contador > cntterminal) {
                                        Utilities.escriureLogContador("Principal.java - checkContadorBoletin: " + "Nou contador (WS) - " + contador,session);
                                        Utilities.SetParametreTerminal("CNTBUT", resposta, session);
                                    } else {
                                        Utilities.escriureLogContador("Principal.java - checkContadorBoletin: " + "El contador del terminal es correcte (" + contador + ")",session);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {

                    new AlertDialog.Builder(Principal.this, R.style.AlertDialog)
                            .setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.error)
                            .setMessage(R.string.main_error_contador_boletin)
                            .setNegativeButton(R.string.msg_accept, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    return;
                                }
                            }).show();


                }

            });
        } catch (Exception e) {
            // Any exception from the online check or the subscription setup ends in the same
            // dialog, whose "yes" button finishes this activity.
            final Context appContext = this;

            new AlertDialog.Builder(appContext, R.style.AlertDialog).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.main_config).setMessage(R.string.main_reiniciarapp_msg)
                    .setPositiveButton(R.string.msg_si, (dialog, which) -> finish()).show();
        }
    }

    /**
     * Returns true when the counter has more digits than the bulletin pattern has 'c'
     * placeholders. An empty pattern always returns false. Example: pattern "AAcccc" has four
     * placeholders, so "12345" (five digits) returns true and "1234" returns false.
     */
    private boolean isValueMoreThanPatro(String resposta) {
        Boolean isMore = false;
        String patro = institucio.getPatroButlleta();
        if (patro.length() == 0)
            return isMore;
        int count = 0;
        for (int i = 0; i < patro.length(); i++) {
            if (patro.charAt(i) == "c".toCharArray()[0])
                count++;
        }
        if (count < resposta.length())
            isMore = true;
        return isMore;
    }

    /**
     * Fires the agent notification call; its result is not read here.
     */
    private void notifPdaAgent() {
        new WSCalls().wsNotiAgentPDA();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LANG && resultCode == RESULT_OK) {
            // The picker returns the chosen code in the "LANG" extra. It is applied only if the
            // user confirms the restart dialog.
            final String selected_lang = data.getExtras().getString("LANG");
            AlertDialog builder = new AlertDialog.Builder(Principal.this, R.style.AlertDialog)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.main_reiniciarapp_titol)
                    .setMessage(R.string.main_reiniciarapp_msg)
                    .setPositiveButton(R.string.msg_si, (dialog, which) -> {

                            // The new language is written to preferences, to every field of
                            // IdiomaSingleton and to the bulletin database before the app closes,
                            // so the next start reads the same code from each place.
                            AppPreferences.getInstance(Principal.this).setLanguage(selected_lang);
                            IdiomaSingleton.getInstance().setCodidioma(selected_lang);
                            IdiomaSingleton.getInstance().setCodidiomaLocale(new Locale(selected_lang));
                            IdiomaSingleton.getInstance().setPrint_idioma(selected_lang);
                         UtlButlleti.updateIdiomaApp(selected_lang);
                        closeDbAndKill();

                    }).setNegativeButton("NO", null).show();

        } else if (requestCode == REQUEST_CONFIG && resultCode == RESULT_OK) {
            closeDbAndKill();
        }else if (requestCode == 46 && resultCode == RESULT_OK) {
                // 46 is the request code used when opening MainChat or BustiaEntrada. Returning OK
                // hides the unread badge.
                txtNumNotificacions.setVisibility(View.INVISIBLE);
                ImgnumNotificacions.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Closes both bulletin databases, then finishes every activity in this task with
     * finishAffinity. The databases are closed first so no screen is left holding an open
     * connection.
     */
    private void closeDbAndKill() {
        UtlButlleti.closeIfOpened();
        UtlGravBut.closeIfOpened();
        logActivity("finish activity amb cod " + 3);
        finishAffinity();

    }

    /**
     * Writes the message, prefixed with the TAG, to the app log only when the institution is in
     * debug mode.
     */
    private void logActivity(String logMissatge) {

        if(institucio.getIsDebug()) {
            String log_msg = TAG + " " + logMissatge;
            Utilities.escriureLog(log_msg, session);
        }
    }

    /**
     * Runs on a background thread started from onResume. It creates the errors, pending-images,
     * transfer and signatures folders when they are missing. It counts the files in the errors,
     * pending-images and transfer folders. If no OCR reading is pending, it sends the three counts
     * to the server. Any exception, including a null file list, is swallowed.
     */
    private void comprovarCarpetes() {
        try {
            int numArxius = 0, numFotos = 0, numTransf = 0;
            File dir = null;
            File[] files = null;
            dir = new File(IniciBBDD.session.getArrelApp_errors());
            if (!dir.exists()) {
                dir.mkdir();
            }
            files = null;
            files = dir.listFiles();
            for (final File ff : files) {
                numArxius++;
            }
            dir = new File(IniciBBDD.session.getArrelApp_imatgesPendents());
            if (!dir.exists()) {
                dir.mkdir();
            }
            files = null;
            files = dir.listFiles();
            for (final File ff : files) {
                numFotos++;
            }

            // From here dir points at the transfer folder; the signatures folder uses its own
            // variable, so numTransf counts only transfer files.
            dir = new File(IniciBBDD.session.getArrelApp_transf());
            if (!dir.exists()) {
                dir.mkdir();
            }

            File dirFirmas = new File(IniciBBDD.session.getArrelApp_firmas());
            if (!dirFirmas.exists()) {
                dirFirmas.mkdir();
            }

            files = null;
            files = dir.listFiles();
            for (final File ff : files) {
                numTransf++;
            }


            SingletonOcrDenuncia singletonOcrDenuncia = SingletonOcrDenuncia.getInstance();

            // An empty OCR reading means the screen was not opened from the OCR app; only then are
            // the folder counts reported.
            if (singletonOcrDenuncia.getDenunciaSomOcr().getLectura().length() == 0) {
                new WSCalls().updateAgentZZGsancTerminals(numArxius, numFotos, numTransf);

            }


        } catch (final Exception e) {
            e.getMessage();
        }
    }
    /**
     * Replaces the list with a new empty one only when it has items. Adapters that still hold the
     * old list keep showing it until a new adapter is set.
     */
    private void netegaGridArray() {
        if (gridArray.size() != 0) {
            gridArray = null;
            gridArray = new ArrayList<Item>();
        }
    }

    /**
     * Clears the values copied by the "repeat bulletin" action so the next bulletin starts without
     * them.
     */
    public static void inicialitzaRepetits() {
        rep_codcarrer = null;
        rep_nomcarrer = null;
        rep_codinfrac = null;
        rep_nominfrac = null;
        rep_txtinfrac = null;
        rep_ptsinfrac = null;
        rep_codnonoti = null;
        rep_txtnonoti = null;
        rep_dboinfrac = null;

    }
    /**
     * Returns true when the agent's AGETICKET column is "1", "True" or "T". A missing row, a null
     * value (String.valueOf turns it into "null") or any exception, such as a closed or missing
     * database, returns false. The try-with-resources block closes the cursor on every path.
     */
    public static boolean AgenteTicket(String agent) {
        try (Cursor cursor = UtlButlleti.db_butlleti.rawQuery("SELECT AGETICKET FROM AGENT WHERE CODIAGENT = ?", new String[]{agent})) {
            return cursor.moveToFirst() && List.of("1", "True", "T").contains(String.valueOf(cursor.getString(0)));
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(Principal.this, R.style.AlertDialog)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.main_sortirapp_titol)
                .setMessage(R.string.main_sortirapp_msg)
                .setPositiveButton(R.string.msg_si, (dialog, which) -> {
                    SingletonOcrDenuncia singletonOcrDenuncia = SingletonOcrDenuncia.getInstance();
                    if (singletonOcrDenuncia.getDenunciaSomOcr().getLectura().equals("")) {

                        setResult(2);
                        app_finnished = true;
                        clearTempPictures();
                        String tipusPda = Utilities.GetParametreTerminal("VERDESCBUT", session);
                        clearCacheButlleti(tipusPda);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.setComponent(new ComponentName("somintec.som_ocr", "somintec.som_ocr.Activities.PrincipalActivity"));
                        intent.setFlags(Intent.  FLAG_ACTIVITY_NEW_TASK |
                                Intent.  FLAG_ACTIVITY_CLEAR_TOP);
                        singletonOcrDenuncia.getDenunciaSomOcr().setLectura("0");
                        startActivity(intent);
                    }
                    killAppProcesses();
                }).setNegativeButton("NO", null).show();

        // This runs as soon as back is pressed, before the user answers the dialog, so the DGT
        // query result is dropped even if the user chooses "NO".
        if(SingletonDgt.getInstance().getDgt()!=null){
            SingletonDgt.getInstance().setDgt(null);
        }
    }

    /**
     * Finishes every activity in the task with a cancelled result.
     */
    private void finishApp() {
        setResult(RESULT_CANCELED);

        finishAffinity();
    }

    /**
     * Launches the auto-upgrade package, then kills this app's process at once. The request code 2
     * result can never arrive, because the process is gone by then.
     */
    public void killAppProcesses() {
        Intent updateIntent = getPackageManager().getLaunchIntentForPackage(NomPackageAutoUpgrade);
        updateIntent.setFlags(0);
        startActivityForResult(updateIntent, 2);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Only when the terminal parameter VERDESCBUT is "2": deletes the bulletin database file and
     * its -shm, -wal and backup companions.
     */
    private void clearCacheButlleti(String tipusPda) {
        if (tipusPda.equals("2")) {
            File file = new File(session.getRutaArxiu_butlleti());
            if (file.exists() && file.isFile()) {
                file.delete();
            }

            deleteFilesCacheDeButlletiXaomi();
        }
    }

    /**
     * Deletes every subfolder of the temporary photo root together with the files directly inside
     * it. Paths are joined by plain string concatenation, so the root must end with a separator. A
     * failure on one subfolder is ignored and the loop moves on to the next.
     */
    private void clearTempPictures() {

        String dir_temp = SessionSingleton.getInstance().getSession().getArrelFotosTemp();
        File dir = new File(dir_temp);

        if (dir != null && dir.exists() && dir.isDirectory()) {
            String[] hijos = dir.list();

            if (hijos.length > 0) {
                for (int i = 0; i < hijos.length; i++) {
                    try {

                        File directori = new File(dir_temp + hijos[i]);

                        String[] fotos = directori.list();
                        if (dir != null && dir.exists() && dir.isDirectory()) {
                            for (int j = 0; j < fotos.length; j++) {
                                new File(dir_temp + hijos[i] + "/" + fotos[j]).delete();
                            }
                        }
                        directori.delete();

                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    /**
     * On API 19 and above it asks the system to wipe this app's data; below that it runs the "pm
     * clear" shell command. Errors are only printed.
     */
    private void clearAppData() {
        try {
            if (19 <= Build.VERSION.SDK_INT) {
                ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).clearApplicationUserData();
            } else {
                String packageName = getApplicationContext().getPackageName();
                Runtime runtime = Runtime.getRuntime();
                runtime.exec("pm clear " + packageName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes the SQLite side files and the backup copy of butlleti.db from the data folder. The
     * names are appended directly to getArrelApp_dades.
     */
    private void deleteFilesCacheDeButlletiXaomi() {

        String[] files = {"butlleti.db-shm", "butlleti.db-wal", "butlleti.bkp"};

        for (int i = 0; i < files.length; i++) {
            File file = new File(SessionSingleton.getInstance().getSession().getArrelApp_dades()+files[i]);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
    }

    @Override
    protected void onPause() {

            super.onPause();

            isActivityActive = false;

        netegarFotosTemp();
        if (disposableAlarmService != null && !disposableAlarmService.isDisposed()) {
            disposableAlarmService.dispose();
        }


        if (observableContador != null && !observableContador.isDisposed()) {

            observableContador.dispose();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
            if (NovaDenTab.TipusButlleti == null) {
                NovaDenTab.TipusButlleti = "D";
            }

            LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
            stopService(new Intent(this, GetMessagesChatService.class));


    }

    @Override
    protected void onStop() {
        super.onStop();
        if (observable != null && !observable.isDisposed()) {

            observable.dispose();
        }
        observables.clear();
    }

    /**
     * Listens on the local "my-integer" broadcast. Message 1 switches the alarm button to its
     * active image; messages 2 and 33 show the alarm error dialog. Each reacts only while the
     * screen is active; other values and the -1 default do nothing.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int message = intent.getIntExtra("message",-1);

            if(message==1){
                if (isActivityActive){
                    btnAlarma.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.alarma));
                }

            }else if(message==2){
                if (isActivityActive){
                    alertAlarmError();
                }

            }else if(message==33){
                if (isActivityActive){
                    alertAlarmError();
                }
            }
        }
    };


    @Override
    protected void onResume() {

        institucio = SingletonInstitucion.getInstance().getInstitucio();
        session = SessionSingleton.getInstance().getSession();
        if (butlletiDB == null || UtlButlleti.db_butlleti == null || !UtlButlleti.db_butlleti.isOpen())
            butlletiDB = new UtlButlleti(Principal.this, session);

        // Reads the saved Bluetooth printers into the session, then closes both database managers.
        PrinterDatabaseManager dbManager = new PrinterDatabaseManager(getApplicationContext());
        PrinterDatabaseManager db = new PrinterDatabaseManager(getApplicationContext());
        List<BluetoothDevice> listPrinters = db.getDevice();
        SessionSingleton.getInstance().getSession().setPrinterList(listPrinters);
        dbManager.close();
        db.close();

        stopProgress();
        new WSCalls();


        // The task is finished here, but the rest of onResume still runs, because finishAffinity
        // does not return early.
        if (isCloseFromSomOcr) {
            finishAffinity();
        }



        app_finnished = false;
        isActivityActive = true;
        // Subscriptions from a previous resume are disposed before new ones are added below.
        observables.clear();

        registerBaseActivityReceiver();
        gridArray = new ArrayList<Item>();
        Bundle extras=getIntent().getExtras();
        if (extras != null) {
            // One-shot launch extras. Each is removed from the intent after use, so a later resume
            // of the same intent does not open the same screen again.
            if (extras.getString("auto_zbserch") != null) {
                if (extras.getString("auto_zbserch").equals("1")) {
                    NovaDenTab.TipusButlleti = "Z";

                    getIntent().removeExtra("auto_zbserch");

                    Intent intent = new Intent(Principal.this, NovaDenTab.class);

                    intent.putExtra(NovaDenTab.SRC, ConstMENU.ZBDEN_ID);
                    ZBSearch.nfotosOCR = 0;
                    startActivity(intent);
                }
            }
            // After printing, it reopens the blue-zone bulletin screen with the same bulletin id
            // when one was passed. The session type is set to "G" while NovaDenTab.TipusButlleti
            // is "Z".
            if (extras.getBoolean("postPrint", false)) {
                Imprimeix = "B";
                getIntent().removeExtra("postPrint");
                NovaDenTab.TipusButlleti = "Z";

                session.setTipusButlleti("G");


                Intent intent = new Intent(this, NovaDenTab.class);

                if (extras.getString("idbutlleti") != null)
                    intent.putExtra("idbutlleti", extras.getString("idbutlleti"));

                intent.putExtra(NovaDenTab.SRC, ConstMENU.ZBDEN_ID);
                ZBSearch.nfotosOCR = 0;
                startActivity(intent);
            }

            // A reading from the external OCR app: the stored image and JSON for the current
            // reading are loaded into the OCR denuncia, and a new police bulletin of type "D" is
            // opened.
            if (extras.getBoolean("DEXTERNA", false)){

                ControllerDataBaseLecturas controllerDataBaseLecturas = ControllerDataBaseLecturas.getInstance();
                byte[] imagen= controllerDataBaseLecturas.getImageOCR(SingletonOcrDenuncia.getInstance().getDenunciaSomOcr().getLectura());
               String jsonLectura = controllerDataBaseLecturas.getJsonLectura(SingletonOcrDenuncia.getInstance().getDenunciaSomOcr().getLectura());

               // The bitmap is decoded only when the stored bytes are not null and their hashCode
               // differs from this constant; otherwise the denuncia keeps its previous bitmap.
               if(imagen!=null && imagen.hashCode() != 180038899) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imagen, 0, imagen.length);
                    SingletonOcrDenuncia.getInstance().getDenunciaSomOcr().setBitmapOcr(bitmap);
                }

                SingletonOcrDenuncia.getInstance().getDenunciaSomOcr().setJson(jsonLectura);
                Utilities.escriureLogLectures("Guardat imatge", session);

                Imprimeix = "B";
                NovaDenTab.TipusButlleti = "D";
                session.setTipusButlleti("D");
                Intent intent = new Intent(this, NovaDenTab.class);
                intent.putExtra(NovaDenTab.SRC, ConstMENU.NOVADEN_ID);
                getIntent().removeExtra("DEXTERNA");
                startActivity(intent);
            }

        }

        try {
            // Test institutions get an information dialog on every resume; a missing test value is
            // ignored by the catch.
            if (IniciBBDD.institucio.getTest().equals("1")) {
                new AlertDialog.Builder(Principal.this, R.style.AlertDialog)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.dialog_test)
                        .setPositiveButton("OK", (dialog, which) -> {
                        }).show();
            }
        } catch (Exception ex) {
        }



        ListMenu = (ListView) findViewById(R.id.ListMenu);
        btnconnimp = (ImageButton) findViewById(R.id.btn_connimp);
        btnpwdagent = (ImageButton) findViewById(R.id.btn_pwdagent);
        btnlang = (ImageButton) findViewById(R.id.btn_lang);
        btnNotif = (Button) findViewById(R.id.btnNotificacio);
        btnAlarma = (Button) findViewById(R.id.btnAlarma);
        txtNumNotificacions = (TextView) findViewById(R.id.txtNumNotificacions);
        ImgnumNotificacions = (ImageView) findViewById(R.id.numNotificacions);
        progressBar_main = (ProgressBar) findViewById(R.id.progressBar_main);
        btnUserConfig = (Button) findViewById(R.id.btnUserConfig);
        // The user configuration button is shown only when the DeltaCar menu option is "1";
        // otherwise it keeps its layout visibility.
        if(institucio.getMenu_deltacar().equals("1")){
            btnUserConfig.setVisibility(View.VISIBLE);

            btnUserConfig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Principal.this, UserConfigActivity.class);
                    startActivity(intent);
                }
            });

        }

        progressBar_main.setVisibility(View.GONE);
        ImgnumNotificacions.setVisibility(View.INVISIBLE);
        txtNumNotificacions.setVisibility(View.INVISIBLE);
        lbl_titol = (TextView) findViewById(R.id.lbl_titol);
        lbl_titol.setText(institucio.getNomOrganisme());
        logoParkeon = (ImageView) findViewById(R.id.parkeon_principal);
        logoEmpresa = (ImageView) findViewById(R.id.main_ic_logo);
        logoCitinnov = (ImageView) findViewById(R.id.citinnov_principal);
        // Company logo by client type: 1, 3 and 5 each have their own image, and any other value
        // shows the default logo.
        if (institucio.getTipoCliente() == 1) {
            logoEmpresa.setImageResource(R.drawable.tradesegur);
            logoEmpresa.setVisibility(View.VISIBLE);
        } else if (institucio.getTipoCliente() == 3) {
            logoParkeon.setVisibility(View.VISIBLE);
        }
        else if (institucio.getTipoCliente() == 5) {
            logoEmpresa.setImageResource(R.drawable.citin);
            logoCitinnov.setVisibility(View.VISIBLE);
        }
        else {
            logoEmpresa.setImageResource(R.drawable.somintecblancsmall);
            logoEmpresa.setVisibility(View.VISIBLE);
        }

        try {
            if (IniciBBDD.institucio.getOpcOCR().equals("1")) {
            }
        }catch (Exception ex){
            Log.e("PRINCIPAL", ex.getMessage());}


        // Handles badge updates on the main thread. A message with what 1 carries the count as
        // text. "0" or text starting with "Err" leaves the badge hidden. A one-digit count is
        // padded, so "7" becomes " 7" and fits the round badge. The count may arrive as an Integer
        // from actualitzarUIComptador, and toString turns it into text.
        progresshandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    String response = msg.obj.toString();
                    txtNumNotificacions = (TextView) findViewById(R.id.txtNumNotificacions);
                    if (!response.equals("0") && !response.startsWith("Err")) {
                        txtNumNotificacions.setVisibility(View.VISIBLE);
                        ImgnumNotificacions.setVisibility(View.VISIBLE);
                        ImgnumNotificacions.setZ(10);
                        txtNumNotificacions.setZ(11);
                        if (response.length() == 1) {
                            response = " " + response;
                        }
                        txtNumNotificacions.setText(response);
                    }
                }
                super.handleMessage(msg);
            }
        };

        // The folder check touches the file system and the network, so it runs off the UI thread.
        try {
            Thread t = new Thread(){
                @Override
                public void run() {
                    comprovarCarpetes();

                }
            };

            t.start();

        }
        catch (Exception ex)
        {
            ex.getMessage();
        }

        try{

            // Chat is active for notification option "1" at institution 77040, or for option "2".
            // The subscription logs every WSCalls event and, on "wsGetMessage", parses the
            // response into SingletonChat and shows the unread count when it is above zero.
            if((IniciBBDD.institucio.getOpcNotificacions().equals("1") && institucio.getCodInstit().equals("77040"))||IniciBBDD.institucio.getOpcNotificacions().equals("2")) {

                observable = WSCalls.mObservable.map(s -> {
                    Utilities.escriureLogMissatges("React map -" + s, SessionSingleton.getInstance().getSession());
                    return s;
                }).subscribe(action -> {
                    switch (action) {
                        case "wsGetMessage":
                            Utilities.escriureLogMissatges("Resposta wsGetMessage -" + SingletonWsRespostes.getInstance().getWsGetMessage(), SessionSingleton.getInstance().getSession());
                            JsonMessageParser data = new JsonMessageParser(SingletonWsRespostes.getInstance().getWsGetMessage());
                            Messages.Message[] myObject = data.getMessages();
                            SingletonChat.getInstance().setMessages(myObject);
                            int contador = SingletonChat.getInstance().getComtador();
                            if (contador > 0) {
                                actualitzarUIComptador(contador);
                            }
                            break;
                    }
                });


                observables.add(observable);
                btnNotif.setVisibility(View.VISIBLE);

                // The WS responses singleton gets the application context before the background
                // thread creates WSCalls. The thread does so only when no OCR reading is pending.
                SingletonWsRespostes.getInstance().setContext(getApplicationContext());
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        SingletonOcrDenuncia singletonOcrDenuncia = SingletonOcrDenuncia.getInstance();
                        if (singletonOcrDenuncia.getDenunciaSomOcr().getLectura().length() == 0) {
                            new WSCalls();

                        }


                    }
                };

                t.start();
            }
        }catch (Exception ex){
        }


        try {
            // With the alarm option "1", the button is shown and starts red if an alarm is already
            // active. Tapping it asks for confirmation and checks GPS. Only with GPS on does it
            // start AlarmService and subscribe to its events, turning the button red when an
            // "enviat" event arrives while the screen is active.
            if (IniciBBDD.institucio.getOpcAlarm().equals("1")) {

                SingletonAlarma.getInstance().setContext(getApplicationContext());
                btnAlarma.setVisibility(View.VISIBLE);
                if(SingletonAlarma.getInstance().isAlarma()==true){
                    btnAlarma.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.alarma));
                }


                btnAlarma.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(Principal.this, R.style.AlertDialog);
                        builder.setMessage(getString(R.string.gps_activar_alarma))
                                .setCancelable(false).setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {

                                if (statusCheck()) {
                                    Intent alarmService = new Intent(getApplicationContext(), AlarmService.class);
                                    alarmService.putExtra("StartAhora", "Si");
                                    startService(alarmService);

                                    // Each confirmed tap stores a new subscription in this field;
                                    // onPause disposes only the one stored last.
                                    disposableAlarmService = AlarmService.asObservable.subscribe(action -> {
                                        Log.d("#@%@%", "subscribe alarm " + action);
                                        switch (action) {

                                            case "enviat":
                                                if (isActivityActive){
                                                    btnAlarma.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.alarma));
                                                }
                                                break;

                                            default:
                                                break;
                                        }

                                    });




                                }else{
                                    Utilities.escriureLogAlarmPda("statusCheck mal", SessionSingleton.getInstance().getSession());
                                }
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
                        final AlertDialog alert = builder.create();
                        alert.show();

                    }

                });
            }

        } catch (Exception ex) {

        }


        // The institution logo is read from the data folder, preferring logoColor.png and falling
        // back to logo.png. The image view keeps its default when both are missing.
        ImageView imgLogoInstit = (ImageView) findViewById(R.id.logo_instit);
        boolean iniciat = SessionSingleton.getInstance().hasSession();

        if(iniciat) {
            Session session = SessionSingleton.getInstance().getSession();
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(session.getArrelApp_dades() + "logoColor.png");
                if (bitmap == null){
                     bitmap = BitmapFactory.decodeFile(session.getArrelApp_dades() + "logo.png");
                }

            } catch (Exception e) {
                 bitmap = BitmapFactory.decodeFile(session.getArrelApp_dades() + "logo.png");
            }

            if (bitmap != null) {
                imgLogoInstit.setImageBitmap(bitmap);
            }

            try {


                // The bulletin origin is "SOMOCR" when an OCR reading is pending, otherwise the
                // per-device value from the database, and "no" when that is null or the lookup
                // throws.
                if (Boolean.valueOf(SingletonOcrDenuncia.getInstance().getDenunciaSomOcr().getLectura().length() > 0)) {
                    institucio.setOrigenDenuncia("SOMOCR");
                    Utilities.escriureLogLectures("OrigenDenuncia  SOMOCR ", session);

                }else if (UtlButlleti.get_origen_denuncia_per_pda(session) != null) {
                    institucio.setOrigenDenuncia(UtlButlleti.get_origen_denuncia_per_pda(session));
                } else {
                    institucio.setOrigenDenuncia("no");
                }
            } catch (Exception ex) {
                Utilities.escriureLog("Error IniciBBDD - get_origen_denuncia_per_pda() -" + ex.toString(),session);
                institucio.setOrigenDenuncia("no");
            }
        }
        // Without an agent code the menu cannot be built. It sets result 2 and finishes, but the
        // code below still runs with the empty agent.
        if(agent.equals("")) {
            setResult(2);
            finish();
            app_finnished = true;
        }

        // Agent type is decided in order. A tow agent gets "G", a blue-zone agent then overwrites
        // it with "Z", and only an agent that is neither gets "D". A ticket agent keeps one of
        // those types and is recognised separately by ageticket.
        SingletonAgent.getInstance().agent.setCodi(agent);


        agegrua = butlletiDB.AgenteGrua(agent);
        if (agegrua ) {
            SingletonAgent.getInstance().agent.setTipo("G");
    }
        ageazul = UtlButlleti.AgenteAzul(agent);
        if (ageazul ) {
            SingletonAgent.getInstance().agent.setTipo("Z");
        }
        ageticket = AgenteTicket(agent);

        // An agent that is neither tow nor blue zone is police ("D"), also after another agent's
        // login in the same process.
        if (!agegrua && !ageazul) {
            SingletonAgent.getInstance().agent.setTipo("D");
        }



        // Tow agents get new tow proposal, tow notifications and repeat, plus the printer and
        // language buttons. The language icon shows "ca", "es"/"es-ES" or "fr", and any other code
        // shows the generic icon.
        if (agegrua) {
            netegaGridArray();
            gridArray.add(new Item(R.drawable.item_menu_bg_novaden,R.string.main_grua_nova_proposta, ConstMENU.GRUA_NOVAPROP_ID));
            gridArray.add(new Item(R.drawable.item_menu_bg_notif,R.string.main_grua_notificacions, ConstMENU.GRUA_NOTIFICACIONS_ID));
            gridArray.add(new Item(R.drawable.item_menu_bg_repden,R.string.main_repetirden, ConstMENU.REPDEN_ID));

            btnconnimp.setVisibility(View.VISIBLE);
            btnlang.setVisibility(View.VISIBLE);
            int drawableResId = R.drawable.ic_lang;
            if(idiomaSingleton.getCodidioma().equals("ca")){
                drawableResId = R.drawable.ic_ca;
            }else if (idiomaSingleton.getCodidioma().equals("es") || idiomaSingleton.getCodidioma().equals("es-ES")){
                drawableResId = R.drawable.ic_es;
            }else if (idiomaSingleton.getCodidioma().equals("fr")){
                drawableResId = R.drawable.ic_fr;
            }
            btnlang.setImageResource(drawableResId);
        } else if (ageazul) {
            try {
                String pagEmisora = IniciBBDD.institucio.getPagEmisoraZB();
                if (pagEmisora != null && !pagEmisora.equals(""))
                    IniciBBDD.institucio.setPagEmisora(pagEmisora);
            } catch (Exception ex) {
                if (iniciat) {
                    Session sess = SessionSingleton.getInstance().getSession();
                    Utilities.escriureLog("Error en posar emissora de Zona Blava: " + ex.getMessage(),sess);
                }
            }
            try {
                String textpeu = IniciBBDD.institucio.getTextpeuzb();
                if (textpeu != null && !textpeu.equals(""))
                    IniciBBDD.institucio.setTxtPeu(textpeu);
            } catch (Exception ex) {

                if (iniciat) {
                    Session session = SessionSingleton.getInstance().getSession();
                    Utilities.escriureLog("error en posar Text peu de Zona Blava: " + ex.getMessage(),session);
                }
            }
            try {

                String opcAnulacion = IniciBBDD.institucio.getOpc_anulaciozb();
                if (opcAnulacion != null && !opcAnulacion.equals(""))
                    IniciBBDD.institucio.setOpcAnulacio(opcAnulacion);
                else
                    IniciBBDD.institucio.setOpcAnulacio("0");
            } catch (Exception ex) {
                if (iniciat) {
                    Session session = SessionSingleton.getInstance().getSession();
                    Utilities.escriureLog("error en posar opci\u00c3\u00b3 anulaci\u00c3\u00b3 de Zona Blava: " + ex.getMessage(),session);
                }
            }

            try {

                String tpanulacion = IniciBBDD.institucio.getTpanulaciozb();
                if (tpanulacion != null && !tpanulacion.equals(""))
                    IniciBBDD.institucio.setOpcTipusAnulacio(tpanulacion);
            } catch (Exception ex) {
                if (iniciat) {
                    Session session = SessionSingleton.getInstance().getSession();
                    Utilities.escriureLog("error en posar tipus anulaci\u00c3\u00b3 de Zona Blava: " + ex.getMessage(),session);
                }
            }

            try {
                String pagcodibarres = IniciBBDD.institucio.getPagcodibarreszb();
                if (pagcodibarres != null && !pagcodibarres.equals(""))
                    IniciBBDD.institucio.setPagCodiBarres(Integer.parseInt(pagcodibarres));
            } catch (Exception ex) {
                if (iniciat) {
                    Session session =SessionSingleton.getInstance().getSession();
                    Utilities.escriureLog("error en posar el codi de barres de Zona Blava: " + ex.getMessage(),session);
                }
            }
            gridArray.add(new Item(R.drawable.item_menu_bg_zonablava,R.string.main_zonablava, ConstMENU.ZBDEN_ID));

            // With DeltaCar and proposals enabled, tasks saved locally are loaded first. When
            // there are none, they are fetched from the server and the progress bar is shown until
            // the reply arrives. Otherwise every saved task is marked as read and not new.
            if (institucio.getMenu_deltacar().equals("1") && institucio.isAcceptedPropostes()) {
                final Institucio institucio = SingletonInstitucion.getInstance().getInstitucio();
                gravbutUtilities = getUtlSqlGravbut();
                ArrayList<TascaDeltaCar> tasques = gravbutUtilities.ifIsExsistJsonSaveToTasksSingleton();
                SingletonTasquesDeltaCar singletonTasquesDeltaCar = SingletonTasquesDeltaCar.getInstance();
                singletonTasquesDeltaCar.setTasckDeltaCar(tasques);
                if (singletonTasquesDeltaCar.getTasckDeltaCar().size() == 0) {
                        new WSCalls().wsGetDeltaCarTasks(institucio.getIdTerminal(), institucio.getCodInstit(), 0L, null);
                        progressBar_main.setVisibility(View.VISIBLE);
                } else {
                    singletonTasquesDeltaCar.setAllTasksToReadedAndNotNew();
                }
                addDeltaToGreed();
                // When the tasks reply arrives, it is parsed and saved to the local database. Any
                // "DC" items are removed, and the DeltaCar item is reinserted at position 1 with
                // the new count. A new adapter is set so the list redraws.
                observable = WSCalls.mObservable.subscribe(action -> {
                    switch (action) {
                        case "wsGetDeltaCarTasks":
                            String response = SingletonWsRespostes.getInstance().getWsStrJsonDeltaCarTasks();
                            TasquesDeltaCar tasquesDeltaCar = new TasquesDeltaCar(response);
                            singletonTasquesDeltaCar.setTasckDeltaCar(tasquesDeltaCar.getListTasques());
                            gravbutUtilities.addTasquesDc(singletonTasquesDeltaCar.getTasquesDeltaCar());
                            String addMessage = singletonTasquesDeltaCar.getStrTasquesCount();
                            String tasquesCount = singletonTasquesDeltaCar.getStrTasquesCount();
                            this.indexDc = 1;
                            for (int i = 0; i < gridArray.size(); i++){
                                if (String.valueOf(gridArray.get(i).getId()).equals("DC")){
                                    gridArray.remove(i);
                                }
                            }
                            gridArray.add(indexDc, new Item(R.drawable.item_menu_bg_deltacar, R.string.main_grua_notificacions, ConstMENU.DELTACAR_ID, tasquesCount, true));
                            gridArray.get(indexDc).setDop(addMessage);
                            gridArray.get(indexDc).setVisible();
                            customMenuAdapter = new CustomMenuViewAdapter(Principal.this, R.layout.menu_row, gridArray);
                            ListMenu.setAdapter(customMenuAdapter);
                            progressBar_main.setVisibility(View.GONE);
                            break;
                    }
                });
                observables.add(observable);
                startService(new Intent(this, NovesTasquesDeltaCarService.class));
            }
            // Blue-zone agents see notices when the notices option is "1" or "3", or on terminals
            // 996 and 999; police agents use "2" or "3" below.
            if (institucio.getOpcAvisos().equals("1") || institucio.getOpcAvisos().equals("3") || idterminal.equals("996") || idterminal.equals("999")) {
                gridArray.add(new Item(R.drawable.item_menu_bg_avisos,R.string.main_avisos, ConstMENU.AVISOS_ID));
            }

        } else  if (ageticket){
            netegaGridArray();
            if(institucio.getMenu_deltacar().equals("1")){
                gridArray.add(new Item(R.drawable.item_menu_bg_deltacar,R.string.main_deltacar, ConstMENU.DELTACAR_ID));
            }
            gridArray.add(new Item(R.drawable.item_menu_bg_ticket,R.string.main_ticket, ConstMENU.TICKET));
        } else {
            netegaGridArray();
            if (!institucio.getOpcDenunTran().trim().equals("0")) {
                gridArray.add(new Item(R.drawable.item_menu_bg_novaden,R.string.main_novadentran, ConstMENU.NOVADEN_ID));

                NovaDenTab.TipusButlleti = "D";
                session.setTipusButlleti("G");
            }
            if (institucio.getOpcAvisos().equals("2") || institucio.getOpcAvisos().equals("3") || idterminal.equals("996") || idterminal.equals("999")) {
                gridArray.add(new Item(R.drawable.item_menu_bg_avisos,R.string.main_avisos, ConstMENU.AVISOS_ID));
            }
            if (session.getAceptacionGruaPdaPolicia()) {
                gridArray.add(new Item(R.drawable.item_menu_bg_aceptar_proposta_grua,R.string.main_aceptar_proposta, "APGP"));
            }
            if (!institucio.getOpcDenunConv().trim().equals("0")) {
                gridArray.add(new Item(R.drawable.item_menu_bg_novaconv,R.string.main_novadenconv, ConstMENU.NOVASAN_ID));
            }
            if (!institucio.getOpcDenunConv().trim().equals("0") || !institucio.getOpcDenunTran().trim().equals("0")) {
                gridArray.add(new Item(R.drawable.item_menu_bg_repden,R.string.main_repetirden, ConstMENU.REPDEN_ID));
            }


        }
        // Proposal items are added for every agent type, after the role-specific items.
        configurarPropostesCar();



        try {

            // DGT lookup only for police and ticket agents; a missing option value is ignored by
            // the catch.
            if (IniciBBDD.institucio.getConsultaDGT().equals("1") && !ageazul && !agegrua){
                gridArray.add(new Item(R.drawable.item_menu_bg_consultardgt,R.string.main_dgt, ConstMENU.DGT_ID));
            }
        }catch (Exception ex){
        }

        // Search and reprint is always in the menu.
        gridArray.add(new Item(R.drawable.item_menu_bg_reimpden,R.string.main_cercaden, ConstMENU.REIMPDEN_ID));



        if(institucio.isQrLector()) {
            gridArray.add(new Item(R.drawable.qr02, R.string.qr_scanner, ConstMENU.QRSCANNER_ID));
        }

        // Payment receipts are hidden when the payment option is "0" or "00", and for tow agents.
        // Blue-zone agents see them only with payment option "4".
        if (institucio.getOpcPagament().equals("00") || (institucio.getOpcPagament().equals("0"))) {
        } else {
            if(((ageazul == false) || ((ageazul == true) && (institucio.getOpcPagament().equals("4")))) && agegrua == false) {
                gridArray.add(new Item(R.drawable.item_menu_bg_cobraden,R.string.main_rebutpag, ConstMENU.COBRADEN_ID));
            }

        }
        // Cancellation needs both the cancellation type and the cancellation option to be
        // different from "0", and is never offered to tow agents.
        if (institucio.getOpcTipusAnulacio().equals("0")
                || institucio.getOpcAnulacio().equals("0")){
        } else {
            if(agegrua == false) {
                gridArray.add(new Item(R.drawable.item_menu_bg_anulden,R.string.main_anuladen, ConstMENU.ANULADEN_ID));
            }
        }
        // Add photos depends on agent type and the option value. "G" needs 1, 4, 5 or 7; "Z" needs
        // 2, 5 or 7; "D" needs 3, 4, 6 or 7. For example, option "4" shows it to tow and police
        // agents but not to blue-zone agents.
        if (institucio.getAddFotos().equals("0")) {

        } else {
            String tipoAgente = SingletonAgent.getInstance().agent.getTipo();
            if ((tipoAgente.equals("G") && (institucio.getAddFotos().equals("1") || institucio.getAddFotos().equals("4") || institucio.getAddFotos().equals("5") || institucio.getAddFotos().equals("7")))
                    || (tipoAgente.equals("Z") && (institucio.getAddFotos().equals("2") || institucio.getAddFotos().equals("5") || institucio.getAddFotos().equals("7")))
                    || (tipoAgente.equals("D") && (institucio.getAddFotos().equals("3") || institucio.getAddFotos().equals("4") || institucio.getAddFotos().equals("6") || institucio.getAddFotos().equals("7")))) {

                gridArray.add(new Item(R.drawable.item_menu_bg_addphoto,R.string.principal_addfotos, ConstMENU.ADDPHOTO_ID));

            }

        }

        // Agent 9999 gets the printer and language buttons, the optional "new" item and
        // configuration. Other agents lose the printer button, and lose the language button unless
        // they are tow agents.
        if (agent.toString().equals("9999")) {
            btnconnimp.setVisibility(View.VISIBLE);
            btnlang.setVisibility(View.VISIBLE);
            int drawableResId = R.drawable.ic_lang;
            idiomaSingleton = IdiomaSingleton.getInstance();
            if(idiomaSingleton.getCodidioma().equals("ca")){
                drawableResId = R.drawable.ic_ca;
            }else if (idiomaSingleton.getCodidioma().equals("es") || idiomaSingleton.getCodidioma().equals("es-ES")){
                drawableResId = R.drawable.ic_es;
            }else if (idiomaSingleton.getCodidioma().equals("fr")){
                drawableResId = R.drawable.ic_fr;
            }
            btnlang.setImageResource(drawableResId);

            if (institucio.getIsNewOpc()) {
                gridArray.add(new Item(R.drawable.item_menu_bg_new,R.string.main_new, ConstMENU.NEW));
            }

            gridArray.add(new Item(R.drawable.item_menu_bg_config,R.string.main_config, ConstMENU.CONFIG_ID));
        } else {
            btnconnimp.setVisibility(View.GONE);
            if(agegrua == false) {
                btnlang.setVisibility(View.GONE);
            }
        }

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            final int versionCode = pInfo.versionCode;
            final String versionName = pInfo.versionName;
            // Title line: app name and version, agent code and terminal id, with a test marker
            // appended for test institutions.
            TitolApp = getString(R.string.app_name) + " " + versionName.toString() + " - " + getString(R.string.titol_agent)
                    + " " + agent.toString() + " - " + getString(R.string.titol_terminal) + " " + idterminal;

            if (IniciBBDD.institucio.getTest().equals("1")) {
                TitolApp += "        TEST MODE";
            }

            TextView labelversion = (TextView) findViewById(R.id.main_txversion);
            labelversion.setText(TitolApp);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception ex) {
        }


        btnNotif.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Option "1" counts the push inbox on the badge, so the button opens the inbox;
                // the chat (option "2", or "1" for institution 77040) opens MainChat.
                boolean isXat = institucio.getOpcNotificacions().equals("2") || institucio.getCodInstit().equals("77040");
                Intent intent = new Intent(Principal.this, isXat ? MainChat.class : BustiaEntrada.class);
                startActivityForResult(intent, 46);
            }
        });

        btnlang.setOnClickListener(view -> {
            startActivityForResult(new Intent(Principal.this, SelectLangActivity.class),
                    REQUEST_LANG);
        });

        // The adapter is created only after gridArray is complete. Later changes to the list, from
        // the DeltaCar or proposal replies, set a new adapter so the list redraws.
        customMenuAdapter = new CustomMenuViewAdapter(this, R.layout.menu_row, gridArray);
        ListMenu.setAdapter(customMenuAdapter);

        ListMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Dispatches a tap by the id of the tapped item. It first refreshes the session and
            // deletes images that do not belong to the current bulletin, then runs the error check
            // below, and only then opens the chosen screen.
            public void onItemClick(final AdapterView<?> parent, final View v, final int position,
                                    final long id) {

                SessionSingleton sessionSingleton = SessionSingleton.getInstance();
                if(sessionSingleton.hasSession()){
                    session = sessionSingleton.getSession();
                    Utilities.EsborraImgsButActual(session);
                }


                // Blocks every item except reprint when the session error is "5", and blocks every
                // item when it is "6". Nothing is shown when the counter is not validated.
                // Otherwise the message warns of a duplicate on the server, or of a wrong counter
                // when the terminal ERROR parameter is "6".
                if((!gridArray.get(position).getId().equals(ConstMENU.REIMPDEN_ID)&&(session.getError().equals("5"))) || (session.getError().equals("6")))
                {   if(isValidatContador == false)
                    return;
                    String mensaje = getResources().getString(R.string.diplicada_en_servidor);
                    boolean entramos = false;
                    try {
                        entramos = Utilities.GetParametreTerminal("ERROR", session) == null ? false : true;
                        if ((Utilities.GetParametreTerminal("ERROR", session) != null) && Utilities.GetParametreTerminal("ERROR", session).equals("6")) {
                            mensaje = getResources().getString(R.string.contador_erroneo);

                        }
                    } catch (Exception ex) {
                        // When reading the ERROR parameter throws before any value came back, the
                        // terminal parameter file is rebuilt.
                        if (entramos == false) {
                            Utilities.RecreaArxiuTerminal(session);
                        }
                        Utilities.escriureLog("ERROR teminal.xml" + ex, session);
                    }
                    new AlertDialog.Builder(Principal.this, R.style.AlertDialog).setCancelable(false)
                            .setIcon(android.R.drawable.ic_dialog_alert).setTitle("ERROR!").setMessage(mensaje)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int id) {
                                }
                            }).show();
                    return;
                }
                // Any parking data left over from the previous action is reset before a new one
                // starts.
                SingletonAparcare singletonAparcare = SingletonAparcare.getInstance();
                singletonAparcare.resetAparcare();




                // New traffic bulletin: the counter is checked, and when the flag is valid the
                // denuncia, alerts and stored plate text are reset before NovaDenTab opens. Items
                // are compared by reference here, so the ids must be the same ConstMENU constants
                // used to build the list.
                if ((gridArray.get(position).getId()) == ConstMENU.NOVADEN_ID) {
                        checkContadorBoletin();
                    if(isValidatContador) {
                        Principal.Imprimeix = "B";
                        NovaDenTab.TipusButlleti = "D";
                        session.setTipusButlleti("G");
                        SingletonDenuncia.getInstance().resetDenuncia();
                        PreviewActivity.inicialitzarAlertes();

                        VariablesGlobals vg = VariablesGlobals.getInstance();
                        vg.put("matriculaTextView", "");


                        Intent intent = new Intent(Principal.this, NovaDenTab.class);
                        intent.putExtra(NovaDenTab.SRC, ConstMENU.NOVADEN_ID);
                        if(isValidatContador) {
                            startActivity(intent);
                        }
                        NovaDenTab.isDgt= false;
                    }
                } else if ((gridArray.get(position).getId()) == ConstMENU.NEW) {


                }  else if ((gridArray.get(position).getId()) == ConstMENU.NOVASAN_ID) {
                        // Ordinance sanction: the types are set to "S" even when the counter is
                        // not valid, but the screen opens only when it is.
                        checkContadorBoletin();
                    if(isValidatContador) {

                        SingletonDenuncia.getInstance().resetDenuncia();
                    }
                        Principal.Imprimeix = "B";
                        NovaDenTab.TipusButlleti = "S";
                        session.setTipusButlleti("S");

                        PreviewActivity.inicialitzarAlertes();
                        Intent intent = new Intent(Principal.this, NovaDenTab.class);
                        intent.putExtra(NovaDenTab.SRC, ConstMENU.NOVASAN_ID);
                        if(isValidatContador){
                            startActivity(intent);
                        }

                } else if ((gridArray.get(position).getId()) == ConstMENU.AVISOS_ID) {
                    // Shows the progress layout while notices load; stopProgress in the next
                    // onResume hides it.
                    startProgress();
                        Intent intent = new Intent(Principal.this, AvisosTab.class);
                        startActivity(intent);
                } else if ((gridArray.get(position).getId()) == ConstMENU.REPDEN_ID) {
                        // Repeat bulletin: the agent's last bulletin row gives the infraction key
                        // (column 0), the no-notification code (1), the street key (2) and the
                        // bulletin type (3). Nothing happens unless that infraction still exists
                        // in the database.
                        checkContadorBoletin();

                    gravbutUtilities = getUtlSqlGravbut();

                    final Cursor cCsr = gravbutUtilities.SelectButRepetirDen(agent);
                    if (cCsr != null) {
                        if (cCsr.moveToFirst() && UtlButlleti.existeixInfraccio(cCsr.getString(0))) {

                                InfraccioBBDD.objDBOInfrac = cCsr.getString(0);
                                InfraccioBBDD.strCodnot = cCsr.getString(1);
                                final String codnonoti = cCsr.getString(1);
                                LlocTabActivity.strDBOCarrer = cCsr.getString(2);
                                lastTypeButlleti = cCsr.getString(3);

                                cCsr.close();

                            try {
                                Imprimeix = "B";
                                SingletonDenuncia.getInstance().resetDenuncia();

                                // The street key is turned into its code and name, which are
                                // copied into rep_codcarrer and rep_nomcarrer for the next screen.
                                final Pair<String, String> resultat = UtlButlleti.selectCarrer(LlocTabActivity.strDBOCarrer);
                                LlocTabActivity.strCodCarrer = resultat.first;
                                LlocTabActivity.ListCarrer = resultat.second;

                                rep_codcarrer = LlocTabActivity.strCodCarrer;
                                rep_nomcarrer = LlocTabActivity.ListCarrer;
                                // Infraction columns used: 6, 7 and 8 for article, section and
                                // option, 1 for points, 5 for the code, and 17 or 9 for the text.
                                // Null columns become empty strings.
                                final Cursor cCsr2 = butlletiDB.selectDadesInfracc(InfraccioBBDD.objDBOInfrac);

                                String _codap1 = "", codap2 = "", codopt = "", codinfrac = "", pts = "", txt = "";
                                if (cCsr2 != null) {
                                    _codap1 = (cCsr2.getString(6) == null) ? "" : cCsr2.getString(6);
                                    codap2 = (cCsr2.getString(7) == null) ? "" : cCsr2.getString(7);
                                    codopt = (cCsr2.getString(8) == null) ? "" : cCsr2.getString(8);

                                    // The tow alias in column 17 is preferred; the description in
                                    // column 9 is used when 17 is empty or null.
                                    txt = (cCsr2.getString(17) == null) ? "" : cCsr2.getString(17);
                                    if (txt.equals("")) {
                                        txt = (cCsr2.getString(9) == null) ? "" : cCsr2.getString(9);
                                    }

                                    pts = (cCsr2.getString(1) == null) ? "" : cCsr2.getString(1);

                                    codinfrac = (cCsr2.getString(5) == null) ? "" : cCsr2.getString(5);

                                    cCsr2.close();
                                }

                                if (codnonoti != null && codnonoti.length() > 0) {
                                    final Cursor cCsr3 = butlletiDB.selectnonoti(codnonoti);
                                    if (cCsr3 != null) {
                                        InfraccioBBDD.strTxtNonot = cCsr3.getString(0);
                                        cCsr3.close();
                                    }
                                }

                                rep_codinfrac = codinfrac;
                                rep_dboinfrac = InfraccioBBDD.objDBOInfrac;

                                // Tow bulletins use the tow alias when the institution asks for
                                // aliases and one exists. Otherwise the name is built from the
                                // parts: article "94", section "2" and no option give "Art.94
                                // Apt.2". With an empty article the section is left out.
                                if (lastTypeButlleti.equals("G") && (institucio.solicitud_infraccion_isAlias()) && (InfraccioBBDD.alias_grua.equals("") == false)) {
                                    rep_nominfrac = InfraccioBBDD.alias_grua;
                                } else {
                                    rep_nominfrac = "Art." + _codap1;
                                    if (!_codap1.equals("")) rep_nominfrac += " Apt." + codap2;
                                    if (!codopt.equals("")) rep_nominfrac += " Opc." + codopt;
                                }
                                // The text after " - " is used when present
                                final String arr[] = txt.split(" - ");

                                // For text "ABC - Parking on sidewalk" the part after " - " is
                                // used; without a separator, or with nothing after it, the whole
                                // text is kept.
                                rep_txtinfrac = (arr.length > 1 && arr[1].length() > 0 ? arr[1] : txt);
                                rep_ptsinfrac = pts;
                                rep_codnonoti = InfraccioBBDD.strCodnot;

                                rep_txtnonoti = InfraccioBBDD.strTxtNonot;

                                // The infraction's law field sets the type: "T"/"True" gives
                                // police "D" and "F"/"False" gives ordinance "S". Any other value
                                // keeps the previous type.
                                if (InfraccioBBDD.LegTrafico.equals("T") || InfraccioBBDD.LegTrafico.equals("True")) {
                                    NovaDenTab.TipusButlleti = "D";
                                    session.setTipusButlleti("D");
                                } else if (InfraccioBBDD.LegTrafico.equals("F") || InfraccioBBDD.LegTrafico.equals("False")) {
                                    NovaDenTab.TipusButlleti = "S";
                                    session.setTipusButlleti("S");
                                }
                                // Tow agents always repeat as a tow proposal created on the
                                // device, in the police-style screen, and without the counter
                                // gate.
                                if(agegrua == true) {
                                    LlocTabActivity.carrerProposta = true;
                                    NovaDenTab.TipusButlleti = "G";
                                    session.setTipusButlleti("G");
                                    final Denuncia denuncia = SingletonDenuncia.getInstance().getDenuncia();
                                    denuncia.setPropostaGrua("1");
                                    denuncia.setGenerada_des_de_central("0");
                                    Intent intent = new Intent(Principal.this, NovaDenTab_POL.class);
                                    intent.putExtra(NovaDenTab.SRC, ConstMENU.REPDEN_ID);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(Principal.this, NovaDenTab.class);
                                    intent.putExtra(NovaDenTab.SRC, ConstMENU.REPDEN_ID);
                                    if(isValidatContador){
                                        startActivity(intent);
                                    }

                                }
                            } catch (Exception ex) {
                                Log.e("GSANC", ex.getMessage());
                            }

                        }
                        cCsr.close();
                    } else {
                        // Shown when the agent has no previous bulletin to repeat.
                        Utilities.MostraAlerta(Principal.this, "", getResources().getString(R.string.app_lst_noresults));
                    }
                } else if ((gridArray.get(position).getId()) == ConstMENU.REIMPDEN_ID) {


                    // Reprint opens the bulletin search in "reimprimir" mode with a fresh
                    // denuncia.
                    Imprimeix = "B";
                    SingletonDenuncia.getInstance().resetDenuncia();


                    Intent intent = new Intent(Principal.this, RecupDen.class);
                    intent.putExtra("recuperar", "reimprimir");
                    startActivity(intent);

                } else if ((gridArray.get(position).getId()) == ConstMENU.ADDPHOTO_ID) {

                    // Add photos and cancel both open the bulletin search and pass the
                    // institution's cancellation type; the "addfotos" and "anular" extras pick the
                    // mode.
                    Intent intent = new Intent(Principal.this, RecupDen.class);
                    intent.putExtra(RecupDen.TIPUS_ANUL, institucio.getOpcTipusAnulacio());
                    intent.putExtra("addfotos", "addfotos");
                    startActivity(intent);

                } else if ((gridArray.get(position).getId()) == ConstMENU.ANULADEN_ID) {


                    Intent intent;
                    intent = new Intent(Principal.this, RecupDen.class);
                    intent.putExtra("recuperar", "anular");
                    intent.putExtra(RecupDen.TIPUS_ANUL, institucio.getOpcTipusAnulacio());

                    startActivity(intent);

                } else if ((gridArray.get(position).getId()) == ConstMENU.COBRADEN_ID) {


                    Imprimeix = "R";
                    Intent intent = new Intent(Principal.this, RecupPag.class);

                    // The payment screen is told whether a blue-zone or a police agent is
                    // collecting.
                    intent.putExtra("tipo_agent", ageazul ? "agent_za" : "agent_pol");
                    startActivity(intent);

                }
                else if ((gridArray.get(position).getId()) == ConstMENU.ZBDEN_ID) {
                        // Blue zone: the DeltaCar tab is hidden ("0") and the OCR photo count
                        // restarts at zero before the screen opens.
                        checkContadorBoletin();

                    SingletonDenuncia.getInstance().resetDenuncia();
                    SingletonInstitucion.getInstance().getInstitucio().setMostrarPestanyaDeltaCar("0");

                    Imprimeix = "B";
                    NovaDenTab.TipusButlleti = "Z";
                    session.setTipusButlleti("Z");
                    Intent intent = new Intent(Principal.this, NovaDenTab.class);
                    intent.putExtra(NovaDenTab.SRC, ConstMENU.ZBDEN_ID);
                    ZBSearch.nfotosOCR = 0;
                    if(isValidatContador) {
                        startActivity(intent);
                    }

                } else if ((gridArray.get(position).getId()) == ConstMENU.ZBREPDEN_ID) {
                    Imprimeix = "B";
                    NovaDenTab.TipusButlleti = "Z";
                    session.setTipusButlleti("Z");
                    Intent intent = new Intent(Principal.this, NovaDenTab.class);
                    intent.putExtra(NovaDenTab.SRC, ConstMENU.ZBREPDEN_ID);
                    if(isValidatContador){
                        startActivity(intent);
                    }


                } else if ((gridArray.get(position).getId()) == ConstMENU.CONFIG_ID) {

                    // The configuration screen is opened for a result; RESULT_OK makes
                    // onActivityResult close the databases and the task.
                    Intent intent = new Intent(Principal.this, Config.class);
                    startActivityForResult(intent, REQUEST_CONFIG);
                } else if ((gridArray.get(position).getId()) == ConstMENU.DGT_ID) {
                    Intent intent = new Intent(Principal.this, consultarDGT.class);
                    startActivity(intent);
                } else if ((gridArray.get(position).getId()) == ConstMENU.GRUA_NOTIFICACIONS_ID) {

                    Imprimeix = "B";
                    NovaDenTab.TipusButlleti = "G";
                    session.setTipusButlleti("G");
                    Intent intent = new Intent(Principal.this, SomGruaNotificacions.class);
                    startActivity(intent);
                } else if ((gridArray.get(position).getId()) == ConstMENU.GRUA_NOVAPROP_ID) {

                    // New tow proposal: a fresh denuncia is marked as a tow proposal ("1") that
                    // was not created by the central office ("0") before the police-style screen
                    // opens.
                    Imprimeix = "B";
                    NovaDenTab.TipusButlleti = "G";
                    session.setTipusButlleti("G");

                    SingletonDenuncia.getInstance().resetDenuncia();
                    Denuncia denuncia = SingletonDenuncia.getInstance().getDenuncia();
                    denuncia.setPropostaGrua("1");
                    denuncia.setGenerada_des_de_central("0");


                    PreviewActivity.inicialitzarAlertes();
                    Intent intent = new Intent(Principal.this, NovaDenTab_POL.class);
                    intent.putExtra(NovaDenTab_POL.SRC, ConstMENU.NOVADEN_ID);
                    startActivity(intent);
                } else if ((gridArray.get(position).getId()) == ConstMENU.TICKET) {

                    Imprimeix = "B";
                    NovaDenTab.TipusButlleti = "T";
                    session.setTipusButlleti("T");
                    Intent intent = new Intent(Principal.this, Ticket.class);
                    startActivity(intent);

                } else if ((gridArray.get(position).getId()) == ConstMENU.DELTACAR_ID) {
                    // DeltaCar reuses the blue-zone bulletin screen with its DeltaCar tab shown
                    // ("1").
                    SingletonInstitucion.getInstance().getInstitucio().setMostrarPestanyaDeltaCar("1");
                    Imprimeix = "B";
                    NovaDenTab.TipusButlleti = "Z";
                    session.setTipusButlleti("Z");
                    Intent intent = new Intent(Principal.this, NovaDenTab.class);
                    intent.putExtra(NovaDenTab.SRC, ConstMENU.ZBDEN_ID);
                    ZBSearch.nfotosOCR = 0;
                    if(isValidatContador) {
                        startActivity(intent);
                    }
                } else if ((gridArray.get(position).getId()) == ConstMENU.QRSCANNER_ID) {
                    Intent intent = new Intent(Principal.this, QRLecturaResultActivity.class);
                    startActivity(intent); }
                else if(gridArray.get(position).getId().equals(ConstMENU.PROPOSTA_CAR_POLICIA)) {
                    // Police proposals: with a count of "0" only a toast is shown, otherwise the
                    // proposals screen opens. The counter check is started either way.
                    checkContadorBoletin();
                    if(PropostaCarSingleton.getInstance().getPropostesCarCount().equals("0")) {
                        Toast.makeText(context, getString(R.string.gridPropostaCarSensePropostes), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(Principal.this, PropostaCarPoliciaActivity.class);
                        startActivity(intent);
                    }

                } else if(gridArray.get(position).getId().equals("APGP")) {
                    Intent intent = new Intent(Principal.this, AceptarPropostaGruaActivity.class);
                    startActivity(intent);
                }
            }
        });

        btnconnimp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Imprimeix = "C";
                Intent intent = new Intent(Principal.this, ScanActivity.class);
                startActivity(intent);

            }
        });

        btnpwdagent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Imprimeix = "B";
                Intent intent = new Intent(Principal.this, PasswordAgent.class);
                startActivity(intent);
            }
        });

        // Initialises the shared menu singleton after the menu has been built.
        SingletonMenu.getInstance().init();

        try {
            // With notification option "1", the unread count is fetched on a background thread and
            // passed to progresshandler, which updates the badge on the main thread.
            if (IniciBBDD.institucio.getOpcNotificacions().equals("1")) {
                btnNotif.setVisibility(View.VISIBLE);

                Thread con = new Thread() {
                    @Override
                    public void run() {
                        String returnedMessage = new WSCalls().wsGetNumNotifiacions();


                        final Message msgObj = new Message();
                        msgObj.obj = returnedMessage;
                        msgObj.what = 1;
                        progresshandler.sendMessage(msgObj);


                    }
                };
                con.start();


            }
        } catch (Exception ex) {

        }


        // Both local receivers are registered here and unregistered in onPause, so they are active
        // only while the screen is resumed. Any chat messages already counted update the badge at
        // once.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("my-integer"));

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("getMessages");
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, intentFilter);
        int numMessages = SingletonChat.getInstance().getComtador();
        if(numMessages>0){
            actualitzarUIComptador(numMessages);
        }

        // Offline police bulletins do not need the server counter, so the gate is opened for them.
        if (!session.isAppOnLine() && NovaDenTab.TipusButlleti != null && NovaDenTab.TipusButlleti.equals("D"))
            isValidatContador = true;

        // When proposals are not accepted, DeltaCar items are taken out of the menu after it was
        // built.
        if(!institucio.isAcceptedPropostes()) {
            removePropostesFromGreed();
        }

        super.onResume();
    }

    /**
     * With DeltaCar and proposals enabled, it loads saved police proposals into
     * PropostaCarSingleton and always asks the server for fresh ones. The progress bar is shown
     * when none were saved; otherwise the saved ones are marked as read. The item is added now
     * with the local count. On reply, the proposals are saved, read back from the database and the
     * item is replaced with the new count. Finally PropostaCarService is started.
     */
    private void configurarPropostesCar() {
        if(institucio.getMenu_deltacar().equals("1") && institucio.isAcceptedPropostes()) {
            final Institucio institucio = SingletonInstitucion.getInstance().getInstitucio();
            gravbutUtilities = getUtlSqlGravbut();
            TipoPropostaCar tipus = TipoPropostaCar.POL;
            ArrayList<PropostaCar> propostas = gravbutUtilities.getPropostesCar(tipus);
            PropostaCarSingleton.getInstance().setPropostesCar(propostas);
            if (PropostaCarSingleton.getInstance().getPropostesCar().size() == 0) {
                new WSCalls().wsGetDeltaCarTasksV2(institucio.getIdTerminal(), institucio.getCodInstit(), 0L, tipus.value, null);
                progressBar_main.setVisibility(View.VISIBLE);
            } else {
                new WSCalls().wsGetDeltaCarTasksV2(institucio.getIdTerminal(), institucio.getCodInstit(), 0L, tipus.value, null);
                PropostaCarSingleton.getInstance().setPropostesLlegides();
            }
            addGridPropostaCar(PropostaCarSingleton.getInstance().getPropostesCarCount());
            // The observable field keeps only the latest subscription, while the composite keeps
            // all of them, so onStop still disposes the DeltaCar one created earlier.
            observable = WSCalls.mObservable.subscribe(action -> {
                switch (action) {
                    case "wsGetDeltaCarTasksV2":
                        String response = SingletonWsRespostes.getInstance().getPropostesCarJsonResponse();
                        PropostesCar propostesCar = new PropostesCar(response);
                        PropostaCarSingleton.getInstance().setPropostesCar(propostesCar.getPropostesList());
                        gravbutUtilities.addPropostesCar(PropostaCarSingleton.getInstance().getPropostesCar());
                        ArrayList<PropostaCar> propostasActualitzades = gravbutUtilities.getPropostesCar(tipus);
                        PropostaCarSingleton.getInstance().setPropostesCar(propostasActualitzades);
                        String tasquesCount = PropostaCarSingleton.getInstance().getPropostesCarCount();
                        for (int i = 0; i < gridArray.size(); i++){
                            if (String.valueOf(gridArray.get(i).getId()).equals(ConstMENU.PROPOSTA_CAR_POLICIA)){
                                gridArray.remove(i);
                            }
                        }
                        addGridPropostaCar(tasquesCount);
                        customMenuAdapter = new CustomMenuViewAdapter(Principal.this, R.layout.menu_row, gridArray);
                        ListMenu.setAdapter(customMenuAdapter);
                        progressBar_main.setVisibility(View.GONE);
                        break;
                }
            });
            observables.add(observable);
            startService(new Intent(this, PropostaCarService.class));
        }
    }

    /**
     * Inserts the proposals item at position 1 with its count, or at position 0 when the list is
     * empty.
     */
    private void addGridPropostaCar(String tasquesCount) {
        this.indexDc = Math.min(1, gridArray.size());
        gridArray.add(indexDc, new Item(R.drawable.item_menu_bg_deltacar, R.string.main_grua_notificacions, ConstMENU.PROPOSTA_CAR_POLICIA, tasquesCount, true));
        gridArray.get(indexDc).setDop(tasquesCount);
        gridArray.get(indexDc).setVisible();
    }

    /**
     * Always throws a RuntimeException.
     */
    private void testAppCrash() {
        throw new RuntimeException("Test crash");
    }

    /**
     * Sends the chat count to progresshandler with what 1, the same path as the notification
     * count, so the badge is always updated on the main thread.
     */
    private void actualitzarUIComptador(int numMessages) {
        final Message msgObj = new Message();
        msgObj.obj = numMessages;
        msgObj.what = 1;
        progresshandler.sendMessage(msgObj);
    }

    private ImageView logoParkeon;

    private ImageView logoEmpresa, logoCitinnov;

    private Button btnUserConfig;

    /**
     * Hides the menu and shows the progress layout; stopProgress reverses both.
     */
    private void startProgress()
    {

            scrollViewMain.setVisibility(View.GONE);
            principalProgressLayout.setVisibility(View.VISIBLE);

    }


    /**
     * Returns true when a running service has the given class name. It scans the list returned by
     * the activity manager with no size limit.
     */
    public static boolean isMyServiceRunning(Activity activity, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void stopProgress(){
        scrollViewMain.setVisibility(View.VISIBLE);
        principalProgressLayout.setVisibility(View.GONE);
    }
    /**
     * Appends the DeltaCar item with the current task count and records its position as the last
     * index.
     */
    private void addDeltaToGreed() {
        String tqCount = SingletonTasquesDeltaCar.getInstance().getStrTasquesCount();
        gridArray.add(new Item(R.drawable.item_menu_bg_deltacar, R.string.main_grua_notificacions, ConstMENU.DELTACAR_ID, tqCount, true));
         indexDc = gridArray.size() -1;
    }

    /**
     * Removes DeltaCar items, comparing ids by reference, then points indexDc at the last item (-1
     * when the list is empty).
     */
    private void removePropostesFromGreed() {
        for (int i = 0; i < gridArray.size(); i++) {
            if (gridArray.get(i).getId() == ConstMENU.DELTACAR_ID) {
                gridArray.remove(i);
            }
        }
        this.indexDc = gridArray.size() - 1;
    }

    /**
     * Shows the alarm error message in a non-cancellable dialog with a single button that closes
     * it.
     */
    private void  alertAlarmError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Principal.this, R.style.AlertDialog);
        builder.setMessage(getString(R.string.gps_error_alarma))
                .setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Resets the OCR denuncia, deletes the cache folder and finishes the task. After 100 ms it
     * asks the system to kill this package's background processes, which gives the finishing
     * activities time to close.
     */
    private void killThisPackageIfRunning(final Context context) {

        SingletonOcrDenuncia.getInstance().reset();
        trimCache(context);
        final ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final Handler handler = new Handler();
        finishAffinity();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activityManager.killBackgroundProcesses(context.getPackageName());
            }
        }, 100);




    }


    /**
     * Returns false and opens the location settings when the GPS provider is off, otherwise true;
     * each outcome is written to the alarm log.
     */
    public Boolean statusCheck() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);




        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Utilities.escriureLogAlarmPda("Check GPS_PROVIDER OFF go to settings", SessionSingleton.getInstance().getSession());
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

            return false;
        }else{
            Utilities.escriureLogAlarmPda("Check GPS_PROVIDER ON", SessionSingleton.getInstance().getSession());

        }

        return true;

    }

    /**
     * Asks whether to open the location settings, with "No" only closing the dialog.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(Principal.this, R.style.AlertDialog);
        builder.setMessage(getString(R.string.gps_deshabilitado))
                .setCancelable(false).setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();


    }


    /**
     * Deletes the app cache folder recursively; any error is ignored.
     */
    private void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth first and stops at the first child that cannot be deleted, leaving the rest in
     * place. For a plain file it just deletes the file and returns the result.
     */
    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Deletes temporary files whose names contain the institution code followed by the current
     * bulletin id, plus any file whose name contains "mp4". Example: institution "08001" and
     * bulletin "123" give the filter "08001123".
     */
    public void netegarFotosTemp() {

        String institaucio = institucio.getCodInstit ();
        String idbutlleti = SingletonDenuncia.getInstance().getDenuncia().getButlleti();
        String delfilter= institaucio + idbutlleti;

        // An empty session is created when none exists, so later session reads do not fail; the
        // folder path itself comes from a static Session method.
        if(!SessionSingleton.getInstance().hasSession()) {
            SessionSingleton.getInstance().setSession(new Session());
        }
        Session sess = SessionSingleton.getInstance().getSession();

        String ArrelApp_temp = Session.getArrelApp_temp();

            File dir = new File(ArrelApp_temp);

            if (dir.isDirectory()) {

                File[] listFiles = dir.listFiles();

                for (int k = 0; k < listFiles.length; k++) {

                    if (listFiles[k].getName().contains(delfilter) || (listFiles[k].getName().contains("mp4")) ) {


                        try {
                            listFiles[k].delete();
                        } catch (Exception e) {
                            Log.e("Infraccio Error delFile", e.toString());
                            continue;
                        }
                    }

                }


            }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        stopProgress();

        progresshandler.removeCallbacksAndMessages(null);

        unRegisterBaseActivityReceiver();

        if (gravbutUtilities != null && UtlGravBut.db_gravbut != null && UtlGravBut.db_gravbut.isOpen()) UtlGravBut.db_gravbut.close();

    }
    /**
     * Returns the current helper while its shared database is open. Otherwise it returns a new
     * helper on the application context without storing it, so callers assign the result to
     * gravbutUtilities themselves.
     */
    private UtlGravBut getUtlSqlGravbut() {
        Context appContext = AppApplication.getAppContext();
        if (gravbutUtilities == null || UtlGravBut.db_gravbut == null || !UtlGravBut.db_gravbut.isOpen())
            return new UtlGravBut(appContext, session);
        return gravbutUtilities;
    }
}
