/*
 * Runs the start and login screen: it walks the runtime permission chain, loads institution and
 * terminal settings from the butlleti database and terminal.xml into the shared Institucio and
 * Session singletons, starts sync workers and services, and on a valid agent login opens
 * Principal. onCreate settles permissions first and, once the relaunched intent carries
 * granted=OK, runs onCreateRoutine, which reads settings, attaches the login click handler,
 * creates a message handler and starts file work. onResume then reopens the databases, starts
 * download, bulk or unzip workers and installs the message handler they report to. Workers post
 * integer codes to myHandler, which shows, updates or closes a progress dialog and enables the
 * login button, while the agent list comes back through an RxJava subscription. The static dt, gb,
 * session and institucio are shared with other screens, and onDestroy closes the database handles
 * that refreshBDS and openBDsIfClosed reopen.
 */
package com.android.SOM_PDA;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.LocaleList;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.core.os.ConfigurationCompat;

import com.BDException;
import com.SessionSingleton;
import com.SingletonDiaActual;
import com.UtlButlleti;
import com.UtlGravBut;
import com.android.SOM_PDA.DGT.UtilsDgt;
import com.android.SOM_PDA.Dialog.ApplicationDialog;
import com.android.SOM_PDA.Dialog.ApplicationDialogActivity;
import com.android.SOM_PDA.Dialog.SingletonApplicationDialog;
import com.android.SOM_PDA.GPS.GPSTracker;
import com.android.SOM_PDA.GPS.GPSservice;
import com.android.SOM_PDA.GPS.LocationService;
import com.android.SOM_PDA.adapters.CustomDenunciasAdapter;
import com.android.SOM_PDA.beans.AgenteCliente;
import com.android.SOM_PDA.beans.DeleteDbFilas;
import com.android.SOM_PDA.beans.DenunciaSomOcr;
import com.android.SOM_PDA.beans.NouButlletiCamps;
import com.android.SOM_PDA.beans.ServicesToStart;
import com.android.SOM_PDA.notificacionsPush.GCMService;
import com.android.SOM_PDA.upgrade.GetDataAsyncTask;
import com.android.SOM_PDA.utilities.CrashlyticsUtils;
import com.android.SOM_PDA.utilities.ThreadBulkOD;
import com.android.SOM_PDA.utilities.ThreadUnzipButlleti;
import com.beans.CameraSize;
import com.beans.IdiomaSingleton;
import com.beans.Institucio;
import com.beans.Session;
import com.utilities.FileUtilities;
import com.utilities.Utilities;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
import static com.UtlButlleti.db_butlleti;
import static com.UtlButlleti.get_instiparametre;
import static com.UtlGravBut.db_gravbut;

public class IniciBBDD extends AppBaseActivity implements SingletonApplicationDialog.ApplicationDialogListener {

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Request code used by every permission prompt and by the write-settings screen opened here;
     * onRequestPermissionsResult reacts only to this code, so a request made with any other code
     * relaunches nothing.
     */
    private static final int PERMISSION_REQUEST_CODE  = 200;

    /**
     * Shared through static access; onCreate takes it from SessionSingleton, and onCreateRoutine
     * stores a new Session in the singleton when none exists and later re-reads it from there.
     */
    public static Session session;
    /**
     * Institution settings holder taken from SingletonInstitucion, re-read in onCreate and
     * onResume; onCreateRoutine and the login click fill most of its fields from instiparametre
     * values.
     */
    public static Institucio institucio;
    private Context ctx;
    private EditText objUsuari, objPwd;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Last validation error text from validacamps with '. ' appended; denunciesVelles puts it in
     * front of its own alert, so a previous login error can appear at the start of that alert.
     */
    public static String strError = "";

    /**
     * Set true in onCreate and onResume; both message handlers ignore every message while it is
     * false, and it travels as the ACTIVE extra when the screen relaunches itself.
     */
    static boolean active           = false;
    /**
     * When true, onCreateRoutine turns institution debug on at that point; the later is_debug read
     * then sets the final value.
     */
    private boolean debugTot        = false;
    private String activityNom      = "IniciBBDD";
    /**
     * Agent login, password and reading id taken from the SOM_OCR_LOGIN_FROM_PASS extra; a
     * non-empty externalLogin switches onResume to the prefilled Denunciar layout and makes the
     * login click add DEXTERNA for Principal.
     */
    private String externalLogin    = "";
    private String externalPass     = "";
    private String externalLecturaId= "";
    /**
     * Number of non-notification reasons loaded at login; reason codes read afterwards are reset
     * to '0' when greater than sizeMotiuNot - 1.
     */
    private Integer sizeMotiuNot    = 0;
    private String TAG              = "IniciBBDD";
    private Boolean dissmised_zero  = false;
    /**
     * Set when this terminal's id is listed in PDAS_PARATS; setup then sends the user to the home
     * screen and VER_OCR is stored as '0'.
     */
    private Boolean isPdaParat      = false;
    /**
     * Set when this terminal's id is listed in PDAS_SIN_OCR; OCR, APARCARE and VER_OCR are then
     * stored as '0'.
     */
    private Boolean isPdaSinOcr     = false;
    /**
     * Set when a new butlleti.zip waits to be unpacked (SOM_XLT_ZIP '2'); while true,
     * onCreateRoutine does not start ExecutaProcessosInici.
     */
    private Boolean isVer3Xlt       = false;
    /**
     * True between onStart and onStop; it gates the GetDataAsyncTask start in onResume and the
     * showing and dismissing of the progress dialog, so no dialog window is shown while the screen
     * is not visible.
     */
    private Boolean isActivityRunning = false;
    /**
     * Static database helpers shared with other screens; refreshBDS rebuilds each one when its
     * static database handle is null or closed.
     */
    public static UtlButlleti dt;
    public static UtlGravBut gb;
    /**
     * True once dt passed isChecked() in onCreateRoutine; only then are missing columns added and
     * the long list of optional parameters loaded.
     */
    private boolean is_bd_butlleti  = false;
    /**
     * Receives integer progress codes from download, unzip and bulk workers. onCreateRoutine
     * assigns one handler and onResume, which runs after it, assigns another; each worker keeps
     * posting to the instance it was handed.
     */
    private Handler myHandler;
    /**
     * '1' when the background test-file check in onCreateRoutine succeeds; read at login to
     * rewrite TEST and XALOCTEST. It stays '0' until that thread has written it.
     */
    private String s_istest         = "0";
    /**
     * Terminal id from terminal.xml, set in onCreateRoutine and handed to GetDataAsyncTask in
     * onResume.
     */
    private String terminal         = "";
    /**
     * Subscription to WSCalls.mObservable for the agent list; disposed after the first success or
     * error event and again in onDestroy if still live.
     */
    private Disposable observable;

    /**
     * True only when the launching intent carries granted=OK; without it onCreate and onResume
     * skip all setup except the permission chain.
     */
    private Boolean isPermissionsGranted = false;
    private PowerManager pm;
    /**
     * Login button; disabled during setup and enabled by handler codes 6 and 101, by
     * closeProgressDialog and by the agent-list subscription.
     */
    private Button btnacces;
    private Boolean isDatosJsonAtualizados = false;
    /**
     * Counts of unsent photo and denuncia files found by denunciesVelles; reset at the start of
     * each scan and shown by activarAtencionTV.
     */
    private int noEviadoFoto = 0;
    private int noEviadoDenuncia = 0;
    private LinearLayout ll_aviso_denuncias_fotos_no_enviados;
    private TextView tv_aviso_denuncias_fotos_no_enviados_explic;
    private TextView tv_aviso_denuncias_fotos_no_enviados_count;
    Spinner sp_config_hide_codanul;
    /**
     * Overlay that activarDialog shows and focuses to block touches while the progress dialog is
     * up; closeProgressDialog hides it again.
     */
    private RelativeLayout rlClickStopper;
    private final static int MY_IGNORE_OPTIMIZATION_REQUEST = 454;
    private ApplicationDialog appDialog;
    private SingletonApplicationDialog.ApplicationDialogListener appDialogListener;
    private SharedPreferences mPref;
    private static Intent service;
    /**
     * Package of the separate auto-upgrade app; startAutoUpgrade appends the activity class name
     * to it to build an explicit component.
     */
    private static String NomPackageAutoUpgrade = "com.software.SOM.autoupgrade";
    private ImageView logoCitinnov, logoParkeon, logoTrade;

    /**
     * Created on first use by activarDialog and reused for every progress message afterwards.
     */
    private ProgressDialog pDialog;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            name.getClassName().equals("BackgroundService");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            name.getClassName();
        }
    };

    /**
     * Checks write access first and read access only when write is granted, so either missing
     * grant leads to one request for both; PERMISSION_REQUEST_CODE routes the answer through the
     * same result handling as the other prompts.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (permission != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    PERMISSION_REQUEST_CODE
            );
        }
    }

    /**
     * Returns true only when RECORD_AUDIO is already granted; otherwise, with showRationale true,
     * it starts the system prompt and returns false, so the answer is only known on a later check.
     */
    public boolean audioRequiredPermissions(boolean showRationale) {
        if (requestIfNotGranted(Manifest.permission.RECORD_AUDIO, showRationale)) {
            Log.d("PERMISSION", "AUDIO");
            return true;
        }

        return false;
    }

    /**
     * Walks write storage, read storage, camera, fine location and coarse location in that order
     * and stops at the first missing one, which requestIfNotGranted asks for when showRationale is
     * true. It returns true only when all five are granted. Each grant relaunches the screen, so
     * the prompts come one per launch until the whole chain passes.
     */
    public boolean allRequiredPermissionsGranted(boolean showRationale) {
        if (requestIfNotGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, showRationale)) {
            Log.d("PERMISSION", "EXTERNAL");
            boolean reboot = true;
            // Below Android M reboot stays true, so the write-settings screen opens every time
            // write storage is granted; from M on it opens only while the app cannot modify system
            // settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                reboot = !Settings.System.canWrite(this);
            }
            if (reboot) {
                Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                i.setData(Uri.parse("package:" + this.getPackageName()));
                // Opened for result under the shared request code; onActivityResult only acts on
                // result codes 2 and 3, so coming back from this settings screen triggers nothing
                // there.
                startActivityForResult(i, PERMISSION_REQUEST_CODE);
            }

            if (requestIfNotGranted(Manifest.permission.READ_EXTERNAL_STORAGE, showRationale)) {
                Log.d("PERMISSION", "EXTERNAL");
                if (requestIfNotGranted(Manifest.permission.CAMERA, showRationale)) {
                    Log.d("PERMISSION", "CAM");
                    if (requestIfNotGranted(Manifest.permission.ACCESS_FINE_LOCATION, showRationale)) {
                        Log.d("PERMISSION", "COARSE");
                        if (requestIfNotGranted(Manifest.permission.ACCESS_COARSE_LOCATION, showRationale)) {
                            Log.d("PERMISSION", "COARSE");
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns whether permissionName is granted right now. showRationale only decides whether the
     * system prompt is started; no rationale text is shown. Example: CAMERA denied with
     * showRationale true starts the prompt and returns false at once.
     */
    public boolean requestIfNotGranted(String permissionName, boolean showRationale) {
        if (ContextCompat.checkSelfPermission(this, permissionName) != PackageManager.PERMISSION_GRANTED) {
            if (showRationale) {
                ActivityCompat.requestPermissions(this, new String[]{permissionName}, PERMISSION_REQUEST_CODE);
            }
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the first result is looked at, since every prompt except verifyStoragePermissions
        // asks for a single permission. A grant starts a new IniciBBDD without the granted extra,
        // so onCreate runs allRequiredPermissionsGranted again and asks for the next missing
        // permission; a denial relaunches nothing.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, IniciBBDD.class);
                intent.putExtra("ACTIVE", active);
                startActivity(intent);
            }
        }
    }


    /**
     * Rebuilds dt or gb when its shared handle (UtlButlleti.db_butlleti or UtlGravBut.db_gravbut)
     * is null or closed, as it is after onDestroy of an earlier instance closed both.
     */
    void refreshBDS(){
        if(dt == null || db_butlleti == null || !db_butlleti.isOpen()){
            dt = new UtlButlleti(this, session);
        }
        if(gb == null || db_gravbut == null || !db_gravbut.isOpen()){
            gb = new UtlGravBut(this, session);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done before the granted check, so dt and gb are rebuilt even on a permission-only
        // launch.
        refreshBDS();
        active = true;
        // Re-read so the static field follows the singleton's current Institucio each time the
        // screen comes back.
        institucio = SingletonInstitucion.getInstance().getInstitucio();

        if (isPermissionsGranted) {
            rlClickStopper = findViewById(R.id.rlClickStopper);
            // The handles are reopened before any parameter is read below, because onDestroy of an
            // earlier instance closes both shared databases.
            openBDsIfClosed();

            // External-login mode turns the screen into a prefilled launcher for a denuncia. It
            // relies on sp_config_hide_codanul, objUsuari, objPwd and btnacces having been found
            // in onCreateRoutine; objUsuari and objPwd are only looked up there when the gravbut
            // and terminal files both exist.
            if (externalLogin.length() > 0) {
                DenunciaSomOcr denunOCR = SingletonOcrDenuncia.getInstance().getDenunciaSomOcr();
                TextView access = (TextView) findViewById(R.id.widget31);
                access.setText(getResources().getString(R.string.inici_elegir_infaraccion));
                LinearLayout ln_inici_usuari = (LinearLayout) findViewById(R.id.lnInici_usuari);
                ln_inici_usuari.setVisibility(View.INVISIBLE);
                LinearLayout ln_inici_pwd = (LinearLayout) findViewById(R.id.lnInici_pwd);
                RelativeLayout ln_inici_entrar = (RelativeLayout) findViewById(R.id.lnInici_entrar);
                ln_inici_pwd.setVisibility(View.INVISIBLE);

                sp_config_hide_codanul.setVisibility(View.VISIBLE);

                LinearLayout llTransitOcrChechbox1 = (LinearLayout) findViewById(R.id.ll_inici_login_transitOcrCheck1);
                llTransitOcrChechbox1.setVisibility(View.GONE);
                LinearLayout llTransitOcrChechbox2 = (LinearLayout) findViewById(R.id.ll_inici_login_transitOcrCheck2);
                CheckBox cbTincOcrTransitCheck2 = (CheckBox) findViewById(R.id.cb_inici_login_transitOcrCheck2);
                // The second checkbox writes its state straight into the DenunciaSomOcr taken from
                // the OCR singleton above.
                cbTincOcrTransitCheck2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        denunOCR.setDadesDenunciant(b);
                    }
                });
                llTransitOcrChechbox2.setVisibility(View.VISIBLE);

                objPwd.setEnabled(true);
                objUsuari.setEnabled(true);
                btnacces.setEnabled(true);

                objPwd.setText(externalPass);
                objUsuari.setText(externalLogin);
                btnacces.setText("Denunciar");
                // Converts 300 dp to pixels for this display, because setWidth takes pixels; at a
                // density factor of 2 this gives 600 px.
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300,getResources().getDisplayMetrics());
                btnacces.setWidth(size);

            }

            // Replaces the handler made in onCreateRoutine; workers started below report here,
            // while workers started in onCreateRoutine keep posting to the earlier instance. Any
            // exception thrown while handling a code is swallowed.
            myHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    logActivity("Handler de messages");
                    if (active) {
                        try {
                            // Every code is written to the handler log first, including codes that
                            // have no case below.
                            Utilities.escriureLogHandlerInici(String.valueOf(msg.what), SessionSingleton.getInstance().getSession());
                            switch (msg.what) {
                                // Code 4 changes nothing on screen; while the dialog is showing it
                                // sleeps 300 ms on the main thread, which delays the next message.
                                case 4:
                                    if (IniciBBDD.this.pDialog != null && IniciBBDD.this.pDialog.isShowing()) {
                                        Utilities.Sleep(300);
                                    }
                                    break;
                                // Code 5 means there was nothing to update: the message is shown,
                                // the dialog is closed 500 ms later and the JSON data is recorded
                                // as current. It is skipped when no dialog has been created yet.
                                case 5:
                                    if (IniciBBDD.this.pDialog == null) {
                                        break;
                                    }
                                    IniciBBDD.this.activarDialog();
                                    IniciBBDD.this.pDialog.setMessage(getString(R.string.no_datos_actualiz));
                                    IniciBBDD.this.delayedCloseDialog(500);
                                    IniciBBDD.this.isDatosJsonAtualizados = true;
                                    break;
                                // Codes 102, 1, 2, 3, 103 and 104 only show the dialog and set its
                                // text for the unzip, download, update, success, update-error and
                                // OCR-download stages.
                                case 102:
                                    IniciBBDD.this.activarDialog();
                                    IniciBBDD.this.pDialog.setMessage(getString(R.string.unzip_dades));
                                    break;
                                case 1:
                                    IniciBBDD.this.activarDialog();
                                    if (IniciBBDD.this.pDialog == null) {
                                        break;
                                    }
                                    IniciBBDD.this.pDialog.setMessage(getString(R.string.descarregant_dades));
                                    break;
                                // Code 99 appends msg.obj, which must be a String, plus a percent
                                // sign to the update text; a value of '45' shows the text followed
                                // by 45%.
                                case 99:
                                    IniciBBDD.this.activarDialog();
                                    IniciBBDD.this.pDialog.setMessage(getString(R.string.datos_actualizados) + (String) msg.obj + "%");
                                    Utilities.Sleep(300);
                                    break;
                                // Same text as code 99, but the dialog closes when the value is
                                // exactly '100', which also enables the login button through
                                // closeProgressDialog.
                                case 10:
                                    IniciBBDD.this.activarDialog();
                                    IniciBBDD.this.pDialog.setMessage(getString(R.string.datos_actualizados) + (String) msg.obj + "%");
                                    Utilities.Sleep(300);
                                    if (String.valueOf(msg.obj).equals("100")) {
                                        IniciBBDD.this.closeProgressDialog();
                                    }
                                    break;
                                case 2:
                                    IniciBBDD.this.activarDialog();
                                    IniciBBDD.this.pDialog.setMessage(getString(R.string.actualitzant_dades));
                                    break;
                                case 3:
                                    IniciBBDD.this.activarDialog();
                                    IniciBBDD.this.pDialog.setMessage(getString(R.string.dades_actualitz_ok));
                                    Utilities.Sleep(300);
                                    break;
                                // Code 6 only re-enables login; code 101 also closes the dialog
                                // and its overlay.
                                case 6:
                                    btnacces.setEnabled(true);
                                    break;
                                case 101:
                                    IniciBBDD.this.closeProgressDialog();
                                    btnacces.setEnabled(true);
                                    break;
                                case 103:
                                    IniciBBDD.this.activarDialog();
                                    IniciBBDD.this.pDialog.setMessage("Error -" + getString(R.string.actualitzant_dades));
                                    break;
                                case 104:
                                    IniciBBDD.this.activarDialog();
                                    IniciBBDD.this.pDialog.setMessage("Descarga OCR.....");
                                    break;
                                // Code 105 hands over to the auto-upgrade app: its launch is
                                // posted 500 ms later on the main thread while finishAffinity
                                // closes this task right away.
                                case 105:
                                    IniciBBDD.this.closeProgressDialog();
                                    Handler mHandler = new Handler();
                                    mHandler.postDelayed(() -> {
                                        startAutoUpgrade();
                                    }, 500);
                                    IniciBBDD.this.finishAffinity();
                                    break;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            };

            try {
                logActivity("intent isOnline()");
                // Online sync mode comes from SOM_XLT_ZIP: '0' with a download URL uses
                // GetDataAsyncTask, '1' checks the xlt zip, '2' checks butlleti.zip. Every other
                // case, offline included, only sends 101 and marks the session offline.
                if (Utilities.isOnline(getApplicationContext()) && get_instiparametre("URL_DOWNLOADDATA", session) != null && get_instiparametre("URL_DOWNLOADDATA", session).length() != 0 && institucio.getSomXltZip().equals("0")) {
                    // VERDESCBUT in terminal.xml defaults to '0'; a non-zero value is reset to '0'
                    // and initURLDownloadData is called once.
                    String vbut = "0";
                    try {
                        if (Utilities.GetParametreTerminal("VERDESCBUT", session) != null) {
                            vbut = Utilities.GetParametreTerminal("VERDESCBUT", session);
                        }
                    } catch (Exception ex) {
                    }
                    if (vbut != null) {
                        if (!vbut.equals("0")) {
                            Utilities.SetParametreTerminal("VERDESCBUT", "0", session);
                            UtlButlleti.initURLDownloadData();
                        }
                    }
                    // The download runs only when no OCR reading is pending; with a pending
                    // reading the dialog is simply closed with 101.
                    if (SingletonOcrDenuncia.getInstance().getDenunciaSomOcr().getLectura().length() == 0) {
                        // The task receives the institution id, terminal and last update time held
                        // right now; the reads just below refresh those Institucio values for the
                        // next run.
                        if (isActivityRunning) {
                            myHandler.sendEmptyMessage(16);
                            GetDataAsyncTask getData = new GetDataAsyncTask(this, get_instiparametre("URL_DOWNLOADDATA", session), institucio.getDboIdInstit(), terminal, institucio.getUltimaActualitzacio(), myHandler, "inici");
                            getData.execute();
                        }
                        terminal = Utilities.GetParametreTerminal("IDTERMINAL", session);
                        try {
                            String ultima_actualitzacio = get_instiparametre("ULTIMA_ACTUALITZACIO", session);
                            // An empty ULTIMA_ACTUALITZACIO is replaced with a fixed early
                            // timestamp, so the stored last-update value is never empty.
                            if (ultima_actualitzacio.equals(""))
                                ultima_actualitzacio = "2000/01/01 01:01:01";
                            institucio.setUltimaActualitzacio(ultima_actualitzacio);
                        } catch (BDException e) {
                            Log.e("IniciBBDD:", e.getMessage());
                        }
                        try {
                            institucio.setDboIdInstit(get_instiparametre("dboidinstit", session));
                        } catch (BDException e) {
                            // Without dboidinstit the screen cannot continue, so the dialog's OK
                            // finishes the activity.
                            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertDialog)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle(R.string.config_dialog_title)
                                    .setMessage(e.getMessage())
                                    .setPositiveButton("OK", (dialog2, which) -> finish());
                            dialog.show();
                        }
                    } else {
                        if (myHandler != null) {
                            myHandler.sendEmptyMessage(101);
                        }
                    }
                    logActivity("isOnlie() - Ok");
                } else if (Utilities.isOnline(getApplicationContext()) && institucio.getSomXltZip().equals("1")) {
                    if (!Utilities.GetParametreTerminal("VERDESCBUT", session).toString().equals("1"))
                        Utilities.SetParametreTerminal("VERDESCBUT", "1", session);
                    File xlt = new File(session.getArrelApp_dades() + "XLT/xlt" + get_instiparametre("VERSIO_SOMXLT", session) + ".zip");
                    File f = new File(session.getArrelApp_dades() + "XLT/xlt.zip");
                    if (f.exists() && f.isFile() && !xlt.exists()) {
                        new ThreadBulkOD(getApplicationContext(), myHandler, "inici", "").startThread();
                    } else if (Utilities.getZipLocalName("xlt", session).equals(institucio.getVersioSOM_XLT()) || xlt.exists()) {
                        myHandler.sendEmptyMessage(101);
                    } else {
                        new ThreadBulkOD(getApplicationContext(), myHandler, "inici", Utilities.getZipLocalName("xlt", session)).startThread();
                    }

                } else if (Utilities.isOnline(getApplicationContext()) && institucio.getSomXltZip().equals("2")) {
                    if (!Utilities.GetParametreTerminal("VERDESCBUT", session).toString().equals("2")) {
                        Utilities.SetParametreTerminal("VERDESCBUT", "2", session);
                    }

                    String xltPath = session.getArrelApp_dades();
                    File xlt = new File(xltPath + "XLT/butlleti" + get_instiparametre("VERSIO_SOMXLT", session) + ".zip");
                    File f = new File(xltPath + "XLT/butlleti.zip");
                    if (f.exists() && f.isFile() && !xlt.exists()) {
                        if(institucio.getSomXltZip().equals("2")){
                            deleteFilesCacheDeButlletiXaomi();
                        }
                        isVer3Xlt = true;
                        new ThreadUnzipButlleti(ctx, myHandler, xltPath, xlt.getPath(), "butlleti").startThread();
                        myHandler.sendEmptyMessage(101);
                    }else {
                        myHandler.sendEmptyMessage(101);
                    }
                } else {
                    // Offline, or online with no usable mode: login is enabled and the session is
                    // flagged offline.
                    myHandler.sendEmptyMessage(101);
                    session.setIsOnline(false);
                    logActivity("isOnlie() - No");
                }
            } catch (BDException e) {
                logActivity("Catch is-online " + e.toString());
                AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertDialog)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.config_dialog_title)
                        .setMessage(e.getMessage())
                        .setPositiveButton("OK", (dialog2, which) -> finish());
                dialog.show();
            }
            // The notification service is started in both branches; startService on a running
            // service only delivers one more start command to it.
            if (!isMyServiceRunning(SendNotificationService.class)) {
                // Start the service
                service = new Intent(this, SendNotificationService.class);
                ComponentName serviceName = startService(service);

                Log.i("ServiceNotificationName", serviceName.toString());
                logActivity("ServiceNotificationName " + serviceName.toString() + " \tarrancat BE");
            } else {
                startService(new Intent(this, SendNotificationService.class));
                logActivity("Reiniciat ServiceNotificationName \tarrancat BE");
            }
        }
    }


    @Override
    protected void onPause() {

        super.onPause();
        Log.d("IniciCycle", "onPause");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, this brackets the visible period that activarDialog,
        // closeProgressDialog and the onResume download check rely on.
        isActivityRunning = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityRunning = false;
        Log.d("IniciCycle", "onStop");
    }


    /**
     * Linear search by description: with duplicate descriptions the last match wins, and no match
     * returns an empty string.
     */
    private String getIPRBOIDEperName(String nom, List<DenunciaSomOcr> Mlist) {
        String ipRbOIDE = "";
        for (DenunciaSomOcr d : Mlist) {
            if (d.getDescription().equals(nom)) {
                ipRbOIDE = d.getIprboide();
            }
        }

        return ipRbOIDE;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: permission state is settled first, then onCreateRoutine reads settings
        // and subscribes to the agent-list results before wsGetAgentesCliente is called.
        active = true;

        if (savedInstanceState != null) {
            if (savedInstanceState.getString("ACTIVE") != null) {
                active = savedInstanceState.getBoolean("ACTIVE");
            }
        }

        setContentView(R.layout.inici);
        // Registers this screen as the listener of the shared application dialog singleton.
        appDialog = SingletonApplicationDialog.getInstance().getApplicationDialog();
        SingletonApplicationDialog.getInstance().setListener(this);

        ctx = getApplicationContext();
        Log.d("IniciCycle", "onCreate");

        session = SessionSingleton.getInstance().getSession();
        institucio = SingletonInstitucion.getInstance().getInstitucio();

        // terminal.xml is recreated when it has no ERROR entry, before any other terminal
        // parameter is read from it.
        isErrorTerminalXml();
        session.setReimprimir(false, null);

        ll_aviso_denuncias_fotos_no_enviados = findViewById(R.id.ll_aviso_denuncias_fotos_no_enviados);
        tv_aviso_denuncias_fotos_no_enviados_explic = findViewById(R.id.tv_aviso_denuncias_fotos_no_enviados_explic);
        tv_aviso_denuncias_fotos_no_enviados_count = findViewById(R.id.tv_aviso_denuncias_fotos_no_enviados_count);

        // A missing bundle or granted extra throws inside the try and leaves isPermissionsGranted
        // false.
        Bundle bundle = getIntent().getExtras();
        try {
            if (bundle.getString("granted").equals("OK"))
                this.isPermissionsGranted = true;
        } catch (Exception ex) { }

        // On a launch without granted=OK: if all permissions are already granted, the screen
        // relaunches itself with granted=OK and finishes. Otherwise the first missing permission
        // is requested and this instance stays with the bare layout until
        // onRequestPermissionsResult relaunches it.
        if (!isPermissionsGranted && allRequiredPermissionsGranted(true)) {
            Intent intent = new Intent(this, IniciBBDD.class);
            intent.putExtra("granted", "OK");
            intent.putExtra("ACTIVE", active);
            startActivity(intent);
            finish();
        }

        this.getIstitucio_Id_de_teminal();

        // dt is rebuilt on every create, whatever refreshBDS would decide.
        dt = new UtlButlleti(this, session);

        this.initNoInviados();

        if (isPermissionsGranted) {
            this.onCreateRoutine();
            try {
                // The agent list is fetched once per session; the answer arrives through the
                // subscription made in restaurarEnTerminalIfBuitButtetiZipEnXLT, which updates the
                // agents and enables login. A failure is only written to the web-service log.
                if (!session.getActualizatAgent()){
                    WSCalls wsCalls = new WSCalls();
                    wsCalls.wsGetAgentesCliente();
                }
            } catch (Exception ex) {
                Utilities.escriureLogWsCrides("wsGetAgentesCliente " + ex.getMessage(), session);
            }
        }

    }

    private void initNoInviados(){
        this.noEviadoDenuncia = 0;
        this.noEviadoFoto = 0;
    }

    /**
     * Copies IDTERMINAL and CODINSTIT from terminal.xml into the singleton Institucio; a read
     * error is logged, and a null value leaves the previous one in place.
     */
    private void getIstitucio_Id_de_teminal() {
        Institucio institucio = SingletonInstitucion.getInstance().getInstitucio();

        String idterminal = null, codiInstit = null;
        try {
            idterminal = Utilities.GetParametreTerminal("IDTERMINAL", session);
            codiInstit = Utilities.GetParametreTerminal("CODINSTIT", session);
        } catch (Exception e) {
            Utilities.escriureLog("Error llegir terminal.xml " + e, session);
        }

        if (idterminal != null)
            institucio.setIdTerminal(idterminal);
        if (codiInstit != null)
            institucio.setCodInstit(codiInstit);
    }

    /**
     * A terminal.xml without an ERROR entry is recreated through Utilities.RecreaArxiuTerminal.
     */
    private void isErrorTerminalXml() {
        if (Utilities.GetParametreTerminal("ERROR", session) == null) {
            Utilities.RecreaArxiuTerminal(session);
        }
    }

    /**
     * Main setup, run only when permissions are granted. It reads terminal.xml and instiparametre
     * values into Institucio, Session and shared preferences, checks databases and files, attaches
     * the login click handler, creates a message handler, picks the sync mode and finally fills
     * the OCR denuncia spinner. A failed terminal id read shows an error dialog and returns before
     * the login button gets a listener.
     */
    @SuppressLint("NewApi")
    private void onCreateRoutine() {
        // Registers the base activity receiver; onDestroy unregisters it.
        registerBaseActivityReceiver();

        String terminal = null;
        SessionSingleton sessionSingleton = SessionSingleton.getInstance();
        // Guarantees a Session exists before the many session-based reads below.
        if (!sessionSingleton.hasSession()) {
            session = new Session();
            sessionSingleton.setSession(session);
        }

        SingletonDiaActual sd = SingletonDiaActual.getInstance();
        DeleteDbFilas delDbFilas = new DeleteDbFilas(this.getApplication().getApplicationContext(), this.session);
        // Keeps the display on while this activity is in front.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mPref = getSharedPreferences("selectedLanguage", MODE_PRIVATE);
        Locale locale = IdiomaSingleton.getInstance().getCodidiomaLocale();
        if (locale != null) {
            updateResourcesLocale(IdiomaSingleton.getInstance().getCodidiomaLocale());
        }
        // Besides resetting VERDESCBUT when no butlleti file is found, this sets up the agent-list
        // subscription, so it must run before wsGetAgentesCliente is called from onCreate.
        this.restaurarEnTerminalIfBuitButtetiZipEnXLT();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Extras select special start modes. A key containing google.delivered_priority marks a
        // push-message launch: the auto-upgrade app is started 500 ms later, every activity of
        // this task is finished and the rest of setup is skipped.
        if (extras != null) {
            for (String key2 : extras.keySet()) {
                if (key2.contains("google.delivered_priority")) {
                    String message = getIntent().getStringExtra("messageId");
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(() -> {
                        startAutoUpgrade();
                    }, 500);
                    IniciBBDD.this.finishAffinity();
                    return;
                } else {
                    DenunciaSomOcr denSomOCR = SingletonOcrDenuncia.getInstance().getDenunciaSomOcr();
                    // A reading id of '0' resets the OCR singleton and hands over to auto-upgrade,
                    // and the loop then goes on with the next key.
                    if (denSomOCR.getLectura().equals("0")) {
                        SingletonOcrDenuncia.getInstance().reset();
                        startAutoUpgrade();
                        continue;
                    } else if (key2.contains("SOM_OCR_LOGIN_FROM_PASS") ) {
                        Log.d("IniciCycle", " contain extra");
                        String params = extras.get(key2).toString();
                        if (params != null) {
                            String[] arrParams = params.split("\\|\\|");
                            this.externalLogin = arrParams[0];
                            this.externalPass = arrParams[1];
                            if (this.externalPass.length() == 0) {
                                this.externalPass = "9999";
                            }
                            this.externalLecturaId = arrParams[2];

                            Utilities.escriureLogLectures("lectura id - " + this.externalLecturaId, session);
                            denSomOCR.setLectura(this.externalLecturaId);
                            denSomOCR.setIsFinish(false);
                            // Clearing the intent stops later getIntent() reads from seeing these
                            // extras again; the local extras reference is still used further down.
                            this.setIntent(null);

                            Log.d("Params OCR", params);
                        }
                    }
                }
            }

        }

        this.ctx = getApplicationContext();

        // The terminal id goes into Institucio and into default shared preferences under
        // IDTERMINAL.
        terminal = Utilities.GetParametreTerminal("IDTERMINAL", this.session);
        this.terminal = terminal;
        institucio.setIdTerminal(this.terminal);
        PreferenceManager
                .getDefaultSharedPreferences(this.getApplicationContext())
                .edit()
                .putString("IDTERMINAL", institucio.getIdTerminal())
                .apply();

        // offlineDisabled falls back to '0' on any read error; ONLINEREQUIRED below becomes true
        // only for the exact value '1'.
        String strOfflineDisab = "";
        try {
            strOfflineDisab = get_instiparametre("offlineDisabled", session);
        } catch (Exception Ex) {
            Log.e(this.TAG, "Cannot retrieve offlineDisabled parameter from instiParams");
            strOfflineDisab = "0";
        }

        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        try {
            // QR reading is on only when QR_Lector holds more than 10 characters, which are then
            // stored as the QR route; null, shorter values or a read error switch it off.
            String qrLector = get_instiparametre("QR_Lector", session);
            if (qrLector == null || qrLector.length() <= 10) {
                this.institucio.setIsQrLector(false);
            } else {
                this.institucio.setIsQrLector(true);
                this.institucio.setQrRuta(qrLector);
            }
        } catch (Exception Ex) {
            this.institucio.setIsQrLector(false);
            Log.e(this.TAG, "Cannot retrieve offlineDisabled parameter from instiParams");
        }

        try {
            // A plate pattern of zero or one character is treated as no pattern and stored as an
            // empty string.
            String patroMatricula = get_instiparametre("PATRO_VALIDAR_MATRICULA", session);
            if (patroMatricula == null || patroMatricula.length() <=1) {
                this.institucio.setPatroMatricula("");
            } else {
                this.institucio.setPatroMatricula(patroMatricula);
            }
        } catch (Exception Ex) {
            this.institucio.setPatroMatricula("");
            Log.e(this.TAG, "Cannot retrieve offlineDisabled parameter from instiParams");
        }

        Boolean granted = false;
        SharedPreferences.Editor editor = null;

        try {
            // GRABAR_VIDEO is a duration: '' counts as '0', a positive number such as '15' enables
            // video for that duration and requests RECORD_AUDIO, and a non-number or read error
            // disables video. Audio is checked right after the request, so a first-time prompt
            // still stores false.
            String grabarVideo = get_instiparametre("GRABAR_VIDEO", session);
            SharedPreferences prefs = getSharedPreferences("AUDIO_MODE", MODE_PRIVATE);
            granted = prefs.getBoolean("AUDIO_DENIDED_APP_OP", false);
            editor = prefs.edit();
            try {
                if (grabarVideo.equals("")) {
                    grabarVideo = "0";
                }
                int durVideo = Integer.parseInt(grabarVideo);
                if (durVideo > 0) {
                    this.institucio.setIsVideoGrab(true);
                    this.institucio.setVideoGrabDuration(durVideo);
                    this.audioRequiredPermissions(true);
                    Boolean grabAudio = PermissionChecker.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PermissionChecker.PERMISSION_GRANTED;
                    this.institucio.setGrabAudioAccepted(grabAudio);
                } else {
                    this.institucio.setIsVideoGrab(false);
                    this.institucio.setVideoGrabDuration(0);
                }
            } catch (Exception e) {
                this.institucio.setIsVideoGrab(false);
                this.institucio.setVideoGrabDuration(0);
            }
        } catch (BDException ex) {
            Log.e("IniciBBDD:", ex.getMessage());
            this.institucio.setIsVideoGrab(false);
            this.institucio.setVideoGrabDuration(0);
        } finally {
            // Once the AUDIO_MODE preferences were opened, the AUDIO_DENIDED_APP_OP flag is reset
            // to false whatever happened above.
            if (editor != null) {
                editor.putBoolean("AUDIO_DENIDED_APP_OP", false);
                editor.apply();
            }
        }

        try {
            String isManual = get_instiparametre("NUM_CARRER_INFRACCIO", session);
            this.institucio.setTipoNumCarrerInfaccio(isManual);
        } catch (BDException ex) {
            this.institucio.setTipoNumCarrerInfaccio("0");
            Log.e("IniciBBDD:", ex.getMessage());
        }

        try {
            String manipulDescrInfrac = get_instiparametre("OPC_MANIPUL_DESC_INFRAC", session);
            // An empty value becomes '0' here, and the same rule applies to OPC_VALIDA_MASINFO
            // below.
            manipulDescrInfrac = (manipulDescrInfrac.equals("")) ? "0" : manipulDescrInfrac;
            this.institucio.setManipulacioDescripcioInfraccio(manipulDescrInfrac);
        } catch (BDException ex) {
            this.institucio.setManipulacioDescripcioInfraccio("0");
            Log.e("IniciBBDD:", ex.getMessage());
        }

        try {
            String opdDenunPosarMasInfo = get_instiparametre("OPC_VALIDA_MASINFO", session);
            opdDenunPosarMasInfo = (opdDenunPosarMasInfo.equals("")) ? "0" : opdDenunPosarMasInfo;
            this.institucio.setOpcValidaMasinfo(opdDenunPosarMasInfo);
        } catch (BDException ex) {
            this.institucio.setOpcValidaMasinfo("0");
            Log.e("IniciBBDD:", ex.getMessage());
        }

        try {
            String opcIsPotModifInfrac = get_instiparametre("OPC_NO_MODIF_INFRAC", session);
            if (opcIsPotModifInfrac != null && !opcIsPotModifInfrac.equals("1")) {
                this.institucio.setOpcIsPotModifInfrac(false);
            } else {
                this.institucio.setOpcIsPotModifInfrac(true);
            }
        } catch (Exception Ex) {
            this.institucio.setOpcIsPotModifInfrac(false);
            Log.e(this.TAG, "Cannot retrieve offlineDisabled parameter from instiParams");
        }

        // ONLINEREQUIRED is true only for exactly '1'; empty, '0' or any other text gives false.
        PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit()
                .putBoolean(
                        "ONLINEREQUIRED",
                        !TextUtils.isEmpty(strOfflineDisab) &&
                        strOfflineDisab.equals("1")
                        ).apply();
        // Some terminal id shapes start a background check for the test file: second character '9'
        // with two or three characters (for example '19' or '090'), or three characters starting
        // with '99' (for example '991'). The thread writes s_istest, which the login click reads.
        if (terminal != null) {
            if (terminal.indexOf("9") == 1 && (terminal.length() == 3 || terminal.length() == 2)) {
                new Thread(() -> {
                    s_istest = Utilities.checkSomintecFtpTestFile(session);
                }).start();
            } else if (terminal.indexOf("9") == 2 && terminal.length() == 2) {
                new Thread(() -> {
                    s_istest = Utilities.checkSomintecFtpTestFile(session);
                }).start();
            } else if (terminal.indexOf("99") == 0 && terminal.length() == 3) {
                new Thread(() -> {
                    s_istest = Utilities.checkSomintecFtpTestFile(session);
                }).start();
            }
        }

        // Re-read from the singleton so the field matches any Session created earlier in this
        // routine.
        this.session = SessionSingleton.getInstance().getSession();
        Utilities.checkSizeLogTxt(this.session);
        if (dt == null || dt.isChecked()) {
            // The CODIDIOMA parameter from the butlleti database wins over the saved language: it
            // is saved when different or when no language is stored, and resources are switched to
            // it. Below Android N the configuration is updated first and the activity is recreated
            // if the active language still does not contain it.
            String currentLang = AppPreferences.getInstance(this).getLanguage();
            String instiparamLang = dt.getInstiparametre("CODIDIOMA");
            if (instiparamLang != null &&
                    instiparamLang.length() > 0 &&
                    !instiparamLang.equals(currentLang)
            ) {
                AppPreferences.getInstance(IniciBBDD.this).setLanguage(instiparamLang);
            }
            IdiomaSingleton.getInstance().setCodidioma(instiparamLang);
            if (TextUtils.isEmpty(currentLang)) {
                AppPreferences.getInstance(IniciBBDD.this).setLanguage(instiparamLang);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList locale12 = getBaseContext().getResources().getConfiguration().getLocales();
                if (!locale12.toLanguageTags().contains(instiparamLang)) {
                    Configuration config = new Configuration();
                    config.setLocale(new Locale(instiparamLang)); // API 17+ only.
                    // Use conf.locale = new Locale(...) if targeting lower versions
                    getBaseContext().getResources().updateConfiguration(config,
                            getBaseContext().getResources().getDisplayMetrics());
                }
            } else {
                Configuration config = new Configuration();
                config.locale = new Locale(instiparamLang);
                getBaseContext().getResources().updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());
                if (!getBaseContext().getResources().getConfiguration().locale.getLanguage().contains(instiparamLang)) {
                    reloadActivity();
                }
            }
            IdiomaSingleton.getInstance().setCodidiomaLocale(new Locale(instiparamLang));
            // A corrupt butlleti database is renamed out of the way before the alert, whose OK
            // finishes the screen.
            if (UtlButlleti.isCorruptButlletiDb()) {
                Utilities.renameButlletiDB(session);
                alertCorruptButlletiDb();
            }
            is_bd_butlleti = true;
        }

        // terminal ERROR
        try {
            // Session error code from terminal.xml; '0' when it cannot be read.
            String vberror = Utilities.GetParametreTerminal("ERROR", session);
            SessionSingleton.getInstance().getSession().setError(vberror);
        } catch (Exception ex) {
            Log.e("IniciBBDD:", ex.getMessage());
            SessionSingleton.getInstance().getSession().setError("0");
        }

        // Default agent 9999: inserted if missing, otherwise refreshed
        try {
            // Ensures the agent with code 9999 exists in AGENT: inserted with fixed credentials
            // and AGEAZUL and AGEGRUA at 0 when missing, otherwise rewritten through
            // updateAgentSomintec with fixed values. updateAgentes skips code 9999, so the server
            // list never changes this row.
            if (!dt.isValueInTableButlletiCamp(
                    "AGENT",
                    "AGEDBOIDE",
                    "9999"
            )
            ) {
                ContentValues cv = new ContentValues();
                cv.put("AGEDBOIDE", "9999");
                cv.put("AGECODPAS", "fa246d0262c3925617b0c72bb20eeb1d");
                cv.put("CODIAGENT", "9999");
                cv.put("AGEAZUL", 0);
                cv.put("AGEGRUA", 0);
                dt.Insert("AGENT", cv);
            } else {
                dt.updateAgentSomintec(
                        "9999",
                        "9999",
                        "fa246d0262c3925617b0c72bb20eeb1d",
                        "Pere Exemple",
                        false,
                        false,
                        ""
                );
            }
        } catch (Exception ex) {
            Utilities.escriureLog("Error to add agent 9999 ", SessionSingleton.getInstance().getSession());
        }

        // Second pass over the same extras after the database work: the SOM_OCR_LOGIN_FROM_PASS
        // value is parsed again and the reading id set again on the OCR singleton.
        if (extras != null) {
            for (String key2 : extras.keySet()) {
                if (key2.contains("SOM_OCR_LOGIN_FROM_PASS")) {
                    String params = extras.get(key2).toString();
                    if (params != null) {
                        String[] arrParams = params.split("\\|\\|");
                        this.externalLogin = arrParams[0];
                        this.externalPass = arrParams[1];
                        if (this.externalPass.length() == 0) {
                            this.externalPass = "9999";
                        }
                        this.externalLecturaId = arrParams[2];

                        DenunciaSomOcr denSomOCR = SingletonOcrDenuncia.getInstance().getDenunciaSomOcr();
                        denSomOCR.setLectura(this.externalLecturaId);
                        Log.d("Params OCR", params);
                    }
                }
            }
        }

        if (this.debugTot) {
            institucio.setIsDebug(true);
        }
        try {
            // GCMService is started only when it is not already running; a start failure is logged
            // and setup goes on.
            if (!isMyServiceRunning(GCMService.class)) {
                startService(new Intent(this, GCMService.class));
            }
        } catch (Exception e) {
            Log.e("Inici'", "Error in start service " + e.getMessage());
        }

        // Built after the language switch above, so the payment labels come from the resources of
        // the chosen language.
        this.getLlistaOpcPagament();

        // Everything in this block needs a checked butlleti database. Columns listed by
        // NouButlletiCamps that are missing are added one by one, each failure being logged
        // without stopping the others, and CFGORIGENDENUNCIA is created when absent.
        if (is_bd_butlleti) {
            NouButlletiCamps nouButlletiCamps = new NouButlletiCamps();
            for (NouButlletiCamps.NouButlletiCampsModel model: nouButlletiCamps.getNouButlletiCamps()) {
                try {
                    if ( dt != null && model.getColumn() != null && model.getTable() != null && ! dt.existeixCamp(model.getTable(),model.getColumn(), session)) {
                        UtlButlleti.putNouColumn(getApplicationContext(),model.getTable(), model.getColumn(), session);
                    }
                } catch (Exception e) {
                    Utilities.escriureLog("Error Inici Put noucolumn" + e.getMessage(), session);
                }
            }
            if  (! UtlButlleti.isTaulaExists("CFGORIGENDENUNCIA",session)) {
                UtlButlleti.crearTaulaCfgOrigenDenuncia();
            }
            // ELIMINAR_IMATGES_GALERIA
            try {
                // With ELIMINAR_IMATGES_GALERIA set to '1', every camera image in the gallery is
                // deleted on each start.
                if (get_instiparametre("ELIMINAR_IMATGES_GALERIA", session) != null && get_instiparametre("ELIMINAR_IMATGES_GALERIA", session).equals("1")) {
                    logActivity("intent netegar galery");
                    Utilities.deleteAllCameraImages(getApplicationContext());
                    logActivity("galery netegat");
                }
            } catch (BDException e) {
                e.printStackTrace();
            }
            // OPC_VALTICKET_IMPRIMIR
            try {
                // Most blocks below follow one pattern: a null or empty value and a BDException
                // both give the same default, '0' or empty, and otherwise the raw text is stored.
                if (get_instiparametre("OPC_VALTICKET_IMPRIMIR", session) != null && !get_instiparametre("OPC_VALTICKET_IMPRIMIR", session).equals("")  ) {
                    institucio.setOpcValIicketImprimir(get_instiparametre("OPC_VALTICKET_IMPRIMIR", session));
                } else {
                    institucio.setOpcValIicketImprimir("0");
                }
            } catch (BDException e) {
                institucio.setOpcValIicketImprimir("0");
                e.printStackTrace();
            }
            // MATRICULA_GRANDE
            try {
                if (get_instiparametre("MATRICULA_GRANDE", session) != null && !get_instiparametre("MATRICULA_GRANDE", session).equals("")  ) {
                    institucio.setMatriculaGrande(get_instiparametre("MATRICULA_GRANDE", session));
                } else {
                    institucio.setMatriculaGrande("0");
                }
            } catch (BDException e) {
                institucio.setMatriculaGrande("0");
                e.printStackTrace();
            }
            // TXT_DEN_ZB_NO_ANULABLE
            try {
                if (get_instiparametre("TXT_DEN_ZB_NO_ANULABLE", session) != null && !get_instiparametre("TXT_DEN_ZB_NO_ANULABLE", session).equals("")  ) {
                    institucio.setNoProcedeAnulacion(get_instiparametre("TXT_DEN_ZB_NO_ANULABLE", session));
                } else {
                    institucio.setNoProcedeAnulacion("");
                }
            } catch (BDException e) {
                institucio.setNoProcedeAnulacion("");
                e.printStackTrace();
            }
            // ORIGIN_RESIDENTS
            try {
                if (get_instiparametre("ORIGIN_RESIDENTS", session) != null && !get_instiparametre("ORIGIN_RESIDENTS", session).equals("")  ) {
                    institucio.setOriginResidents(get_instiparametre("ORIGIN_RESIDENTS", session));
                } else {
                    institucio.setOriginResidents("0");
                }
            } catch (BDException e) {
                institucio.setOriginResidents("0");
                e.printStackTrace();
            }
            // AGENT_CHANGE_NAME
            try {
                if (get_instiparametre("AGENT_CHANGE_NAME", session) != null && !get_instiparametre("AGENT_CHANGE_NAME", session).equals("")  ) {
                    institucio.setNouNomRotulAgent(get_instiparametre("AGENT_CHANGE_NAME", session));
                } else {
                    institucio.setNouNomRotulAgent("");
                }
            } catch (BDException e) {
                institucio.setNouNomRotulAgent("");
                e.printStackTrace();
            }
            // OPC_AVISOS
            try {
                if (get_instiparametre("OPC_AVISOS", session) != null && !get_instiparametre("OPC_AVISOS", session).equals("")  ) {
                    institucio.setOpcAvisos(get_instiparametre("OPC_AVISOS", session));
                } else {
                    institucio.setOpcAvisos("0");
                }
            } catch (BDException e) {
                institucio.setOpcAvisos("0");
                e.printStackTrace();
            }
            // CONFIG_ZONAS
            try {
                if (get_instiparametre("CONFIG_ZONAS", session) != null && !get_instiparametre("CONFIG_ZONAS", session).equals("")  ) {
                    institucio.setZonas_adjust(get_instiparametre("CONFIG_ZONAS", session));
                } else {
                    institucio.setZonas_adjust("");
                }
            } catch (BDException e) {
                institucio.setZonas_adjust("");
                e.printStackTrace();
            }

            // OPC_AGENT_ALFANUMERIC
            try {
            // Only '1' enables alphanumeric agent codes; with anything else the user field later
            // accepts numbers only.
            if (get_instiparametre("OPC_AGENT_ALFANUMERIC", session) != null && !get_instiparametre("OPC_AGENT_ALFANUMERIC", session).equals("")) {
                if ( get_instiparametre("OPC_AGENT_ALFANUMERIC", session).equals("1")) {
                    institucio.setAgentAlfanumeric("1");
                } else {
                    institucio.setAgentAlfanumeric("0");
                }
            } else {
                institucio.setAgentAlfanumeric("0");
            }
            } catch (BDException e) {
                institucio.setAgentAlfanumeric("0");
                e.printStackTrace();
            }

            // urlwebservice and the derived DataEntryServices url
            try {
                // The DataEntryServices address keeps urlwebservice up to and including its last
                // '/': 'a/b/Service.asmx' gives 'a/b/DataEntryServices.asmx', and a value with no
                // '/' gives just 'DataEntryServices.asmx'. A null value throws and is only logged.
                String urlWebService = get_instiparametre("urlwebservice", session);
                institucio.setUrlWebService(urlWebService);
                String urlWebServiceDataEntryServices = urlWebService.substring(0, urlWebService.lastIndexOf("/") + 1) + "DataEntryServices.asmx";
                institucio.setUrlWebServiceDataEntryServices(urlWebServiceDataEntryServices);
            } catch (Exception e) {
                logActivity("get_instiparametre(\"urlwebservice\") - " + e.toString());
            }
            // OPC_TRACKING
            // GPSservice y GPSTracker
            try {
                // From Android O the location service has to be started as a foreground service;
                // older versions start GPSservice instead.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    Handler someHandler = new Handler();
                    Intent serviceLocalization = new Intent(this, LocationService.class);
                    getApplicationContext().startForegroundService(serviceLocalization);
                } else {
                    startService(new Intent(this, GPSservice.class));
                }
                // OPC_TRACKING '2' starts GPSTracker; any other non-empty value opens each
                // installed package listed by ServicesToStart through its launch intent, and
                // packages without one are skipped.
                if (get_instiparametre("OPC_TRACKING", session) != null && !get_instiparametre("OPC_TRACKING", session).equals("")  ) {
                    if (get_instiparametre("OPC_TRACKING", session).equals("2")) {
                        Intent serviceGPSTracker = new Intent(this, GPSTracker.class);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            startForegroundService(serviceGPSTracker);
                        }
                        else {
                            startService(serviceGPSTracker);
                        }
                    } else {
                        PackageManager pm = getPackageManager();
                        for (String packageName : new ServicesToStart().getServicesToStart()) {
                            boolean isInstalled = isPackageInstalled(packageName, pm);

                            if (isInstalled) {
                                Intent mIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                                if (mIntent != null) {
                                    startActivity(mIntent);
                                }
                            }
                            Log.d("Services IniciBBDD", String.valueOf(packageName));
                        }

                    }
                }
            } catch (BDException e) {
                e.printStackTrace();
            }
            // OPC_ALARM
            try {
                // OPC_ALARM and RECUP_FOTOS below turn anything other than '1' into '0'.
                if (get_instiparametre("OPC_ALARM", session) != null && !get_instiparametre("OPC_ALARM", session).equals("")  ) {
                    if (get_instiparametre("OPC_ALARM", session).equals("1")) {
                        institucio.setOpcAlarm("1");
                    } else {
                        institucio.setOpcAlarm("0");
                    }
                } else {
                    institucio.setOpcAlarm("0");
                }
            } catch (BDException e) {
                institucio.setOpcAlarm("0");
                e.printStackTrace();
            }
            // RECUP_FOTOS
            try {
                if (get_instiparametre("RECUP_FOTOS", session) != null && !get_instiparametre("RECUP_FOTOS", session).equals("")  ) {
                    if (get_instiparametre("RECUP_FOTOS", session).equals("1")) {
                        institucio.setOpcRecupFotos("1");
                    } else {
                        institucio.setOpcRecupFotos("0");
                    }
                } else {
                    institucio.setOpcRecupFotos("0");
                }
            } catch (BDException e) {
                institucio.setOpcRecupFotos("0");
                e.printStackTrace();
            }

            // MENU_DELTACAR
            try {
                if (get_instiparametre("MENU_DELTACAR", session) != null && !get_instiparametre("MENU_DELTACAR", session).equals("")  ) {
                    institucio.setMenu_Deltacar( get_instiparametre("MENU_DELTACAR", session) );
                }  else {
                    institucio.setMenu_Deltacar("0");
                }
                // Terminal 225 gets MENU_DELTACAR switched on here whatever the parameter says;
                // the PDAS_DELDACAR check below can still switch it off.
                String idTerminal = Utilities.GetParametreTerminal("IDTERMINAL", session);
                if (idTerminal.equals("225"))
                    institucio.setMenu_Deltacar("1");
            } catch (BDException e) {
                institucio.setMenu_Deltacar("0");
                e.printStackTrace();
            }
            // CERCADOR_MOSTRA_IMPORT
            try {
                if (get_instiparametre("CERCADOR_MOSTRA_IMPORT", session) != null && !get_instiparametre("CERCADOR_MOSTRA_IMPORT", session).equals("")  ) {
                    institucio.setCercadorMostrarImport( get_instiparametre("CERCADOR_MOSTRA_IMPORT", session) );
                }  else {
                    institucio.setCercadorMostrarImport("0");
                }
            } catch (BDException e) {
                institucio.setCercadorMostrarImport("0");
                e.printStackTrace();
            }

            // OPC_ADDFOTOS
            try {
                if (get_instiparametre("OPC_ADDFOTOS", session) != null && !get_instiparametre("OPC_ADDFOTOS", session).equals("")  ) {
                    institucio.setAddFotos( get_instiparametre("OPC_ADDFOTOS", session) );
                }  else {
                    institucio.setAddFotos("0");
                }
            } catch (BDException e) {
                institucio.setAddFotos("0");
                e.printStackTrace();
            }

            // IMG_PDF
            try {
                // IMG_PDF is '1' only for exactly '1'; null, any other value and read errors give
                // '0'.
                if (get_instiparametre("IMG_PDF", session) != null )
                    if ( get_instiparametre("IMG_PDF", session).equals("1") )
                        institucio.setImg_Pdf("1");
                    else
                        institucio.setImg_Pdf("0");
                else institucio.setImg_Pdf("0");
            } catch (BDException e) {
                institucio.setImg_Pdf("0");
                e.printStackTrace();
            }

            // NOM_BUTLLETI
            try {
                if (get_instiparametre("NOM_BUTLLETI", session) != null ) {
                    institucio.setNomButlleta( get_instiparametre("NOM_BUTLLETI", session));
                } else {
                    institucio.setNomButlleta("");
                }
            } catch (BDException e) {
                institucio.setNomButlleta("");
                e.printStackTrace();
            }

            // INSTRUCTOR_ZB
            try {
                // INSTRUCTOR_ZB is resolved for the current language code by
                // Utilities.getInstructorPerIdioma; any error leaves it empty.
                if (get_instiparametre("INSTRUCTOR_ZB", session) != null && get_instiparametre("INSTRUCTOR_ZB", session).length() > 0 ) {
                    String instructor = Utilities.getInstructorPerIdioma(IdiomaSingleton.getInstance().getCodidioma(), get_instiparametre("INSTRUCTOR_ZB", session));
                    institucio.setInstructorZb( instructor );
                } else {
                    institucio.setInstructorZb("");
                }
            } catch (Exception e) {
                institucio.setInstructorZb("");
            }

            // VISUAL_COLOR_DENUNCIAR_ZB
            try {
                // This and the next two parameters are kept as text only when they parse as
                // integers: '3' is stored, while 'x' or null becomes '0'.
                String visualColor = get_instiparametre("VISUAL_COLOR_DENUNCIAR_ZB", session );
                try {
                    Integer q = Integer.parseInt(visualColor);
                    institucio.setVisualColorDenunciarZb(visualColor);
                } catch (Exception ex) {
                    institucio.setVisualColorDenunciarZb("0");

                }
            } catch (Exception e) {
                institucio.setVisualColorDenunciarZb("0");
            }

            // OPC_UPCASECODIANUL
            try {
                String upCaseCodiAnul = get_instiparametre("OPC_UPCASECODIANUL", session );
                try {
                    Integer q = Integer.parseInt(upCaseCodiAnul);
                    institucio.setOpcUpCaseCodiAnul(upCaseCodiAnul);
                } catch (Exception ex) {
                    institucio.setOpcUpCaseCodiAnul("0");

                }
            } catch (Exception e) {
                institucio.setOpcUpCaseCodiAnul("0");
            }

            // INTERCANVI_IMPRESORES
            try {
                String intercanviImpresores = get_instiparametre("INTERCANVI_IMPRESORES", session );
                try {
                    Integer q = Integer.parseInt(intercanviImpresores);
                    institucio.setIntecanviImpresores(intercanviImpresores);
                } catch (Exception ex) {
                    institucio.setIntecanviImpresores("0");

                }
            } catch (Exception e) {
                institucio.setIntecanviImpresores("0");
            }

            // SOM_XLT_ZIP
            try {
                // SOM_XLT_ZIP selects the sync mode used below and in onResume; empty, null or an
                // error means '0'.
                if (get_instiparametre("SOM_XLT_ZIP", session) != null && !get_instiparametre("SOM_XLT_ZIP", session).equals("")  ) {
                    String somXltZip = get_instiparametre("SOM_XLT_ZIP", session).toString();
                    institucio.setSomXltZip( somXltZip );
                }  else {
                    institucio.setSomXltZip("0");
                }
            } catch (Exception e) {
                Utilities.escriureLog("Error IniciBBDD - get_origen_denuncia_per_pda() -" +  e.toString(), session);
                institucio.setSomXltZip("0");
            }

            // VER_LISTAS_ZONAS
            try {
                // '' and '0' give '0'; other values are kept only when they are integers, so '2'
                // is kept and 'yes' becomes '0'. REDONDEODESCOMPTE below uses the same rule.
                if (get_instiparametre("VER_LISTAS_ZONAS", session) != null ) {
                    String ver_listas_zonas = get_instiparametre("VER_LISTAS_ZONAS", session);
                    if ( ver_listas_zonas.equals("") || ver_listas_zonas.equals("0") ) {
                        institucio.setVer_listas_zonas("0");
                    } else {
                        try {
                            Integer q = Integer.parseInt(ver_listas_zonas);
                            institucio.setVer_listas_zonas(ver_listas_zonas);
                        } catch (Exception ex) {
                            institucio.setVer_listas_zonas("0");
                        }
                    }
                }  else {
                    institucio.setVer_listas_zonas("0");
                }
            } catch (Exception e) {
                institucio.setVer_listas_zonas("0");
            }

            // REDONDEODESCOMPTE
            try {
                if (get_instiparametre("REDONDEODESCOMPTE", session) != null ) {
                    String tipo_descompte = get_instiparametre("REDONDEODESCOMPTE", session);
                    if ( tipo_descompte.equals("") || tipo_descompte.equals("0") ) {
                        institucio.setTipo_descompte("0");
                    }  else {
                        try {
                            Integer q = Integer.parseInt(tipo_descompte);
                            institucio.setTipo_descompte(tipo_descompte);
                        } catch (Exception ex) {
                            institucio.setTipo_descompte("0");

                        }
                    }
                }  else {
                    institucio.setTipo_descompte("0");
                }
            } catch (Exception e) {
                institucio.setTipo_descompte("0");
            }


            // VER_VISOR_CERCADOR_ZB
            try {
                // Unlike the two blocks above, any non-empty value other than '0' is stored
                // without a number check.
                if (get_instiparametre("VER_VISOR_CERCADOR_ZB", session) != null ) {
                    String ver_visor_cercador = get_instiparametre("VER_VISOR_CERCADOR_ZB", session);
                    if ( ver_visor_cercador.equals("") || ver_visor_cercador.equals("0") ) {
                        institucio.setVer_visor_cercador("0");
                    }  else {
                        try {
                            institucio.setVer_visor_cercador(ver_visor_cercador);
                        } catch (Exception ex) {
                            institucio.setVer_visor_cercador("0");

                        }
                    }
                }  else {
                    institucio.setVer_visor_cercador("0");
                }
            } catch (Exception e) {
                institucio.setVer_visor_cercador("0");
            }

            // MOSTRAR_LOGO_CLIENTE
            try {
                // The client logo is shown unless MOSTRAR_LOGO_CLIENTE is exactly '0'; a read
                // error also shows it.
                if ((get_instiparametre("MOSTRAR_LOGO_CLIENTE", session) != null) && (get_instiparametre("MOSTRAR_LOGO_CLIENTE", session).equals("0")))
                    institucio.setMostrarLogoClient("0");
                else
                    institucio.setMostrarLogoClient("1");
            } catch (BDException e) {
                institucio.setMostrarLogoClient("1");
            }

            try {
                // For one specific default municipality id the client logo is always hidden.
                if (get_instiparametre("dboidmunidefecte",session).equals("101700200000683400001")) {
                    if (institucio.getMostrarLogoClient().equals("1")) institucio.setMostrarLogoClient("0");
                }

            } catch (Exception ex) {
                Log.d("IniciBBDD Error", ex.toString());
            }


            // PDAS_SIN_OCR
            try {
                // PDAS_SIN_OCR is a comma-separated list of terminal ids. Example: '012,045' on
                // terminal '045' sets isPdaSinOcr. If the terminal id cannot be read, '000' is
                // compared instead.
                if (get_instiparametre("PDAS_SIN_OCR", session) != null ) {
                    institucio.setPdasSinOcr(get_instiparametre("PDAS_SIN_OCR", session));
                    String[] parats = institucio.getPdasSinOcr().split(",");
                    if (parats.length > 0) {
                        String idTerminal = "000";
                        try {
                            idTerminal = Utilities.GetParametreTerminal("IDTERMINAL", session).toString();
                            idTerminal = (idTerminal == null) ? "000" : idTerminal;
                        } catch (Exception ex) {
                            Utilities.escriureLog("Error method PDA_PARATS INICI" + ex, session);
                        }
                        for (String pda: parats){
                            if (idTerminal.equals(pda)){
                                this.isPdaSinOcr = true;
                            }
                        }
                    } else {
                        institucio.setPdasSinOcr("");
                    }
                }  else {
                    institucio.setPdasSinOcr("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // END PDAS_SIN_OCR

            // PDAS_DELDACAR
            try {
                // Only while the menu is on: a non-blank PDAS_DELDACAR list without this terminal
                // turns it off. Example: list '101,102' on terminal '103' sets MENU_DELTACAR to
                // '0'; a blank list leaves it on.
                if (institucio.getMenu_deltacar().equals("1") && get_instiparametre("PDAS_DELDACAR", session) != null ) {
                    institucio.setPdasDeltacar(get_instiparametre("PDAS_DELDACAR", session));
                    String[] parats = institucio.getPdasDeltacar().split(",");
                    if (institucio.getPdasDeltacar().trim().length() > 0) {
                        String idTerminal = "000";
                        Boolean hasDelta = false;
                        try {
                            idTerminal = Utilities.GetParametreTerminal("IDTERMINAL", session).toString();
                            idTerminal = (idTerminal == null) ? "000" : idTerminal;
                        } catch (Exception ex) {
                            Utilities.escriureLog("Error method PDA_PARATS INICI" + ex, session);
                        }
                        for (String pda: parats){
                            if (idTerminal.equals(pda)){
                                hasDelta = true;
                                break;
                            }
                        }
                        if (hasDelta == false)
                            institucio.setMenu_Deltacar("0");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // END PDAS_DELDACAR

            // PDAS_PARATS
            try {
                // A match in PDAS_PARATS sets isPdaParat, which sends the user to the home screen
                // once setup has finished.
                if (get_instiparametre("PDAS_PARATS", session) != null ) {
                    institucio.setPdasParats(get_instiparametre("PDAS_PARATS", session));
                    String[] parats = institucio.getPdasParats().split(",");
                    if (parats.length > 0) {
                        String idTerminal = "000";
                        try {
                            idTerminal = Utilities.GetParametreTerminal("IDTERMINAL", session).toString();
                            idTerminal = (idTerminal == null) ? "000" : idTerminal;
                        } catch (Exception ex) {
                            Utilities.escriureLog("Error method PDA_PARATS INICI" + ex, session);
                        }
                        for (String pda: parats){
                            if (idTerminal.equals(pda)){
                                this.isPdaParat = true;
                            }
                        }
                    } else {
                        institucio.setPdasParats("");
                    }
                }  else {
                    institucio.setPdasParats("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // END

        }

        // Set when the gravbut database or terminal.xml is missing; the login then stays disabled
        // and no click handler is attached.
        boolean cap_fitxer = false;


        if (!Utilities.chkfile(this, session.getRutaArxiu_gravbut())) {
            cap_fitxer = true;
            logActivity("check file gravbut - no exist ");
        } else {
            gb = new UtlGravBut(this, session);
            logActivity("check file gravbut  exist - Ok");
        }

        if (!Utilities.chkfile(this, session.getRutaArxiu_terminal()))
            cap_fitxer = true;
        // The SOMOCR folder under the storage root is created when missing.
        if (!Utilities.chkfile(this, session.getArrelStorage()+"SOMOCR")) {
            File file = new File(session.getArrelStorage()+"SOMOCR");
            file.mkdir();
        }
        try{
            // A device id failure stores the fixed text 'No reconegut Id'.
            institucio.setDeviceId(Utilities.getDeviceId(getApplicationContext()));
        } catch (Exception ex) {
            institucio.setDeviceId("No reconegut Id");
        }

        try {
            // A butlleti database that fails UtlButlleti.is_butlletiCorrecte shows an alert whose
            // OK finishes the screen.
            if (!UtlButlleti.is_butlletiCorrecte()) {
                alertButlletiDbNoEsCorrecte();
            }
        } catch (BDException e) {
            e.printStackTrace();
        }

        try {
            // TIPO_CLIENTE must be an integer; on failure the previous value stays. It picks the
            // logo below.
            institucio.setTipoCliente(Integer.parseInt(get_instiparametre("TIPO_CLIENTE", session)));
        } catch (BDException | NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            // VERSIO_SOMXLT names the versioned zip files checked by the sync modes; a read error
            // gives '1'.
            institucio.setVersioSOM_XLT(get_instiparametre("VERSIO_SOMXLT", session));
        } catch (BDException e) {
            institucio.setVersioSOM_XLT("1");
        }

        try {
            if (get_instiparametre("new_opc", session) == null) {
                institucio.setIsNewOpc(false);
            } else if (get_instiparametre("new_opc", session).equals("1")) {
                institucio.setIsNewOpc(true);
            } else {
                institucio.setIsNewOpc(false);
            }
        } catch (BDException e) {
            institucio.setIsNewOpc(false);
            e.printStackTrace();
        }

        // RETIRADA_GRUA: only values 0..3 are accepted
        try {
            // RETIRADA_GRUA accepts integers 0 to 3: '2' is stored and 'x' becomes '0', while '7'
            // parses but fails the range, so the previous value stays.
            if (get_instiparametre("RETIRADA_GRUA", session) == null) {
                institucio.setRetirada_grua("0");
            } else {
                try {
                    String retiradaGrua = get_instiparametre("RETIRADA_GRUA", session).toString();
                    int valorGrua = Integer.parseInt(retiradaGrua);
                    if (valorGrua >= 0 && valorGrua < 4) {
                        institucio.setRetirada_grua(retiradaGrua);
                    }
                } catch (Exception ex) {
                    institucio.setRetirada_grua("0");
                }
            }
        } catch (BDException e) {
            e.printStackTrace();
            institucio.setRetirada_grua("0");
        }

        try {
            if (get_instiparametre("OPC_QUITAR_SEG_VALID", session) == null) {
                institucio.setOpcQuitarSegValidacio("0");
            } else {
                try {
                    String quitarSegValid = get_instiparametre("OPC_QUITAR_SEG_VALID", session).toString();
                    institucio.setOpcQuitarSegValidacio(quitarSegValid);
                } catch (Exception ex) {
                    institucio.setOpcQuitarSegValidacio("0");
                }
            }
        } catch (BDException e) {
            institucio.setOpcQuitarSegValidacio("0");
            e.printStackTrace();
        }

        try {
            // ID_GOOGLE is stored as read, or empty when null or unreadable.
            if (get_instiparametre("ID_GOOGLE", session) == null) {
                institucio.setId_google("");
            } else {
                try {
                    String idGoogle = get_instiparametre("ID_GOOGLE", session).toString();
                    institucio.setId_google(idGoogle);
                } catch (Exception ex) {
                    institucio.setId_google("");
                }
            }
        } catch (BDException e) {
            institucio.setId_google("");
            e.printStackTrace();
        }

        try {
            if (get_instiparametre("todas_zonas", session) == null) {
                institucio.setIsMostrarTodasZonas(false);
            } else if (get_instiparametre("todas_zonas", session).equals("1")) {
                institucio.setIsMostrarTodasZonas(false);
            } else {
                institucio.setIsMostrarTodasZonas(true);
            }
        } catch (Exception e) {
        }

        // When the client logo is on, client types 1, 3 and 5 each reveal one logo view and type 5
        // also hides the default logo view; other types keep the layout as it is.
        logoTrade = findViewById(R.id.ic_trade);
        logoParkeon = findViewById(R.id.ic_parkeon);
        logoCitinnov = findViewById(R.id.ic_citinnov);
        if (institucio.getMostrarLogoClient().equals("1")) {
            switch (institucio.getTipoCliente()) {
                case 1:
                    logoTrade.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    logoParkeon.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    logoCitinnov.setVisibility(View.VISIBLE);
                    findViewById(R.id.ic_somintec).setVisibility(View.INVISIBLE);
                    break;
            }
        }

        session.getTradesegur().equals("0");
        // Login stays disabled until a handler code, the dialog closing or the agent-list answer
        // enables it.
        btnacces = findViewById(R.id.btn_acces);
        btnacces.setEnabled(false);

        try {
            // is_debug '1' turns on the output of logActivity.
            if (get_instiparametre("is_debug", session).equals("1")) {
                institucio.setIsDebug(true);
            } else {
                institucio.setIsDebug(false);
            }
        } catch (BDException e) {
            institucio.setIsDebug(false);
        }

        // Computed again here so both web service URLs are set even when the butlleti block above
        // was skipped.
        try {
            String urlWebService = get_instiparametre("urlwebservice", session);
            institucio.setUrlWebService(urlWebService);
            String urlWebServiceDataEntryServices = urlWebService.substring(0, urlWebService.lastIndexOf("/") + 1) + "DataEntryServices.asmx";
            institucio.setUrlWebServiceDataEntryServices(urlWebServiceDataEntryServices);
        } catch (Exception e) {
            logActivity("get_instiparametre(\"urlwebservice\") - " + e.toString());
        }

        try {
            // is_hide_codanul '1' sets IsHideAnul; null, other values and read errors clear it.
            if (get_instiparametre("is_hide_codanul", session) == null) {
                institucio.setIsHideAnul(false);
            } else if (get_instiparametre("is_hide_codanul", session).equals("1")) {
                institucio.setIsHideAnul(true);
            } else {
                institucio.setIsHideAnul(false);
            }
        } catch (BDException e) {
            institucio.setIsHideAnul(false);
        }

        try {
            if (get_instiparametre("no_retol_anulacio", session).equals("1")) {
                institucio.setBoolPrintRotulAnulacio(true);
            } else {
                institucio.setBoolPrintRotulAnulacio(false);
            }
        } catch (BDException e) {
            institucio.setBoolPrintRotulAnulacio(false);
        }

        try {
            // dboidinstit is required: a failure shows a dialog that finishes the screen once OK
            // is pressed, while setup keeps running until then.
            institucio.setDboIdInstit(get_instiparametre("dboidinstit", session));
        } catch (BDException e) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertDialog)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.config_dialog_title)
                    .setMessage(e.getMessage())
                    .setPositiveButton("OK", (dialog2, which) -> finish());
            dialog.show();
        }

        try {
            // codinstit is also kept in default shared preferences under CODIINSTITUCIO.
            institucio.setCodInstit(get_instiparametre("codinstit", session));
            PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext())
                    .edit()
                    .putString("CODIINSTITUCIO", institucio.getCodInstit())
                    .apply();
        } catch (Exception e) {
            logActivity("get_instiparametre(\"codinstit\") -" + e.toString());
        }

        // Crash reports are tagged with the terminal and institution codes known at this point.
        CrashlyticsUtils.configData(institucio.getIdTerminal(), institucio.getCodInstit());

        try {
            // is_observacions_oblig '1' makes observations mandatory; two specific institution ids
            // then override the parameter, one forcing it on and one off.
            if (get_instiparametre("is_observacions_oblig", session) == null) {
                institucio.setIsObligatoriNumoObservacions(false);
            } else if (get_instiparametre("is_observacions_oblig", session).equals("1")) {
                institucio.setIsObligatoriNumoObservacions(true);
            } else {
                institucio.setIsObligatoriNumoObservacions(false);
            }
            if (institucio.getDboIdInstit().equals("100100000000000011116")) {
                institucio.setIsObligatoriNumoObservacions(true);
            }
            if (institucio.getDboIdInstit().equals("100100000000000011117")) {
                institucio.setIsObligatoriNumoObservacions(false);
            }
        } catch (BDException e) {
            institucio.setIsObligatoriNumoObservacions(false);
        }

        try {
            String ultima_actualitzacio = get_instiparametre("ULTIMA_ACTUALITZACIO", session);
            if (ultima_actualitzacio.equals(""))
                ultima_actualitzacio = "2000/01/01 01:01:01";
            institucio.setUltimaActualitzacio(ultima_actualitzacio);
        } catch (BDException e) {
            Log.e("IniciBBDD:", e.getMessage());
        }

        try {
            // With read storage access, the terminal id is zero-padded to three digits for
            // Principal: '7' becomes '007' and '123' stays. A non-numeric id or any other failure
            // shows an error dialog about terminal.xml and ends setup here, before the login
            // handler is attached.
            if (ActivityCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                logActivity("intent descarregar dades de terminal ");
                Principal.idterminal = String.format("%03d", Integer.parseInt(Utilities.GetParametreTerminal("IDTERMINAL", session)));
                institucio.setIdTerminal(Principal.idterminal);
                logActivity("descarregat dades de terminal ");
            }
        } catch (Exception e) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertDialog)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Error")
                    .setMessage("Error en el archivo: terminal.xml. Contacte con soporte por favor.")
                    .setPositiveButton("OK", (dialog2, which) -> finish());
            dialog.show();
            return;
        }

        if (cap_fitxer) {
            btnacces.setEnabled(false);
        } else {
            objUsuari = findViewById(R.id.objUsuari);
            try {
                // Unless alphanumeric agent codes are on, the user field takes numbers only.
                if (!institucio.getAgentAlfanumeric().equals("1")) {
                    objUsuari.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            } catch (Exception e) {
            }
            // Run here to count unsent files and show the warning banner; its result is not used
            // here and is checked again on each login click.
            denunciesVelles();
            objPwd = findViewById(R.id.objPwd);

            // Login click: reopens the databases, validates the agent and stops when
            // denunciesVelles reports a denuncia failing gb.noPortatTresDias. On success it locks
            // the form, loads the remaining parameters into Institucio and opens Principal for
            // request code 100. A BDException shows a dialog that finishes the screen; other
            // exceptions are only logged.
            btnacces.setOnClickListener(view -> {
                try {
                    openBDsIfClosed();
                    if (!validacamps() || denunciesVelles()) {
                        return;
                    }
                    logActivity("on click listener - valida camps ");
                    // From here the password is hidden and the user field and button disabled;
                    // this handler does not enable them again.
                    objPwd.setVisibility(View.INVISIBLE);
                    objUsuari.setEnabled(false);
                    btnacces.setEnabled(false);
                    // Principal.agent carries the typed agent code to the next screen.
                    Principal.agent = objUsuari.getText().toString();

                    try {
                        String copiarPublic = get_instiparametre("copiar_public", session);
                        // copiar_public: '0' disables copying to the public folder except for
                        // institution 97800; '1' enables it except for 88370; any other value,
                        // empty included, disables it now and writes '0' for 88370 or '1'
                        // otherwise back to the parameter. A null value throws and disables it.
                        switch (copiarPublic) {
                            case "0":
                                institucio.setCopiarCarpetaPublica(false);
                                if (institucio.getCodInstit().equals("97800")) {
                                    institucio.setCopiarCarpetaPublica(true);
                                }
                                break;
                            case "1":
                                institucio.setCopiarCarpetaPublica(true);
                                if (institucio.getCodInstit().equals("88370")) {
                                    institucio.setCopiarCarpetaPublica(false);
                                }
                                break;
                            default:
                                institucio.setCopiarCarpetaPublica(false);
                                if (institucio.getCodInstit().equals("88370")) {
                                    UtlButlleti.updateInstparamCamp("copiar_public", "0", "string", institucio);
                                } else {
                                    UtlButlleti.updateInstparamCamp("copiar_public", "1", "string", institucio);
                                }
                                break;
                        }
                    } catch (Exception ex) {
                        institucio.setCopiarCarpetaPublica(false);
                    }

                    try {
                        institucio.setIdPaisDefault(get_instiparametre("dboidpaisdefecte", session));
                    } catch (Exception ex) {
                        logActivity("get_instiparametre(\"dboidpaisdefecte\") -" + ex.toString());
                    }
                    try {
                        institucio.setPais(dt.getNomPerId(institucio.getIdPaisDefault(), "PAIS"));
                    } catch (Exception ex) {
                        logActivity("dt.getNomPerId(institucio.getDboIdPaisDefecte() -" + ex.toString());
                    }
                    try {
                        institucio.setDboIdProvDefecte(get_instiparametre("dboidprovdefecte", session));
                    } catch (Exception ex) {
                        logActivity("get_instiparametre(\"dboidprovdefecte\")-" + ex.toString());
                    }
                    try {
                        institucio.setProvincia(dt.getNomPerId(institucio.getDboIdProvDefecte(), "PROVINCIA"));
                    } catch (Exception ex) {
                        logActivity("dt.getNomPerId(institucio.getDboIdProvDefecte() - " + ex.toString());
                    }
                    try {
                        // The reason list loaded here sets sizeMotiuNot, the bound for the reason
                        // codes read further down.
                        institucio.setLlistaNon(dt.getLlistaArrNot("NONCODNON", "NONDESNON", "NONOTI"));
                        sizeMotiuNot = institucio.getLlistaNon().size();
                    } catch (Exception ex) {
                    }
                    try {
                        institucio.setIdMunicipiDefault(get_instiparametre("dboidmunidefecte", session));
                    } catch (Exception ex) {
                        logActivity("get_instiparametre(\"dboidmunidefecte\") - " + ex.toString());
                    }

                    // A missing patro_legtext is written to the parameter table (one pattern name
                    // for one municipality id, 'no' otherwise) without being copied into
                    // Institucio in this pass; an existing value is copied.
                    if (get_instiparametre("patro_legtext", session) == null) {
                        if (institucio.getIdMunicipiDefault().equals("101700200000692700001")) {
                            UtlButlleti.updateInstparamCamp("patro_legtext", "olot_zb", "", institucio);
                        } else {
                            UtlButlleti.updateInstparamCamp("patro_legtext", "no", "", institucio);
                        }
                    } else {
                        try {
                            institucio.setPatroLegtext(get_instiparametre("patro_legtext", session));
                        } catch (Exception ex) {
                            logActivity("get_instiparametre(\"patro_legtext\") - " + ex.toString());
                        }
                    }

                    try {
                        institucio.setMunicipi(dt.getNomPerId(institucio.getIdMunicipiDefault(), "MUNICIPI"));
                    } catch (Exception ex) {
                        logActivity("dt.getNomPerId(institucio.getDboIdMuniDefecte() - " + ex.toString());
                    }
                    try {
                        institucio.setNomInstit(get_instiparametre("nominstit", session));
                    } catch (Exception ex) {
                        logActivity("get_instiparametre(\"nominstit\") - " + ex.toString());
                    }
                    try {
                        if (get_instiparametre("is_debug", session).equals("1")) {
                            institucio.setIsDebug(true);
                        } else {
                            institucio.setIsDebug(false);
                        }
                    } catch (Exception ex) {
                        logActivity("get_instiparametre(\"is_debug\") - " + ex.toString());
                    }
                    try {
                        institucio.setNomOrganisme(get_instiparametre("nomorganisme", session));
                    } catch (Exception ex) {
                        logActivity("get_instiparametre(\"nomorganisme\") - " + ex.toString());
                    }
                    try {
                        Principal.DeviceId = Utilities.getDeviceId(getApplicationContext());
                    } catch (Exception ex) {
                        logActivity("DeviceId Error no pot agafar de context -" + ex.toString());
                    }
                    try {
                        // A test parameter holding the text 'falta test' shows a configuration
                        // error dialog whose OK finishes the screen.
                        if (get_instiparametre("test", session).equals("falta test")) {
                            new AlertDialog.Builder(this, R.style.AlertDialog)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle(R.string.config_dialog_title)
                                    .setMessage(R.string.error_camp)
                                    .setPositiveButton("OK", (dialog2, which) -> finish())
                                    .show();
                        }
                    } catch (Exception ex) {
                        logActivity("get_instiparametre(get test) - " + ex.toString());
                    }
                    try {
                        institucio.setTxtCapcalera(get_instiparametre("txtcapcalera", session));
                    } catch (Exception ex) {
                        logActivity("get_instiparametre(\"txtcapcalera\") - " + ex.toString());
                    }
                    try {
                        institucio.setTxtPeu(get_instiparametre("txtpeu", session));
                    } catch (Exception ex) {
                        logActivity("get_instiparametre(txtpeu) - " + ex.toString());
                    }
                    try {
                        institucio.setPagEmisora(get_instiparametre("pagemissora", session));
                    } catch (Exception ex) {
                        logActivity("get_instiparametre(\"pagemissora\") - " + ex.toString());
                    }
                    try {
                        institucio.setPagModalitat(get_instiparametre("pagmodalitat", session));
                    } catch (Exception ex) {
                        logActivity("get_instiparametre(\"pagmodalitat\") - " + ex.toString());
                    }
                    try {
                        institucio.setPagCodRemDenBoni(get_instiparametre("pagcodremdenboni", session));
                    } catch (Exception ex) {
                        logActivity("get_instiparametre(\"pagcodremdenboni\") - " + ex.toString());
                    }
                    // pagcodtridenboni is kept as exactly 3 digits
                    try {
                        // pagcodtridenboni is left-padded or cut to three characters: '7' gives
                        // '007', '12' gives '012', and '12345' keeps its last three, '345'.
                        String pagCodTri = get_instiparametre("pagcodtridenboni", session);
                        String pagCodTri3 = pagCodTri.length() <= 3
                                ? "000".substring(pagCodTri.length()) + pagCodTri
                                : pagCodTri.substring(pagCodTri.length() - 3);
                        institucio.setPagCodTriDenBoni(pagCodTri3);
                    } catch (Exception ex) {
                        logActivity("get_instiparametre(\"pagcodtridenboni\") - " + ex.toString());
                    }
                    try {
                        // pagnumdiesdcte feeds both discount-day fields; when it is not an integer
                        // only the ticket value gets 20 and the other keeps its previous value.
                        institucio.setPagNumDiesDcteReal(Integer.parseInt(get_instiparametre("pagnumdiesdcte", session)));
                        institucio.setPagNumDiesDcteImpTicket(Integer.parseInt(get_instiparametre("pagnumdiesdcte", session)));
                    } catch (Exception ex) {
                        institucio.setPagNumDiesDcteImpTicket(20);
                        logActivity(".get_instiparametre(\"pagnumdiesdcte\")) - " + ex.toString());
                    }
                    try {
                        institucio.setPagCodiBarres(Integer.parseInt(get_instiparametre("pagcodibarres", session)));
                    } catch (Exception ex) {
                        logActivity("get_instiparametre(\"pagcodibarres\") - " + ex.toString());
                    }
                    try {
                        institucio.setCodPagMet(get_instiparametre("codpagmet", session));
                    } catch (Exception ex) {
                        logActivity("get_instiparametre(\"codpagmet\")- " + ex.toString());
                    }
                    try {
                        institucio.setCodPagTar(get_instiparametre("codpagtar", session));
                    } catch (Exception ex) {
                        logActivity("get_instiparametre(\"codpagmet\")- " + ex.toString());
                    }
                    try {
                        institucio.setTxtCapcalera(get_instiparametre("TXTCAPCALERA", session));
                    } catch (Exception ex) {
                        logActivity("get_instiparametre(TXTCAPCALERA)- " + ex.toString());
                    }
                    try {
                        institucio.setCodNoNotiNotificat(get_instiparametre("param_motiunonoti_notificat", session));
                        // Reason codes must index into the loaded reason list: with 4 reasons, '3'
                        // is kept and '5' becomes '0'. A non-number throws and keeps the raw text.
                        if (Integer.parseInt(institucio.getCodNoNotiNotificat()) > sizeMotiuNot.intValue() - 1) {
                            institucio.setCodNoNotiNotificat("0");
                        }
                    } catch (Exception ex) {
                        logActivity("get_instiparametre(\"param_motiunonoti_notificat\") - " + ex.toString());
                    }
                    try {
                        institucio.setCodNoNotiDevolun(get_instiparametre("param_motiunonoti_denvolun", session));
                        if (Integer.parseInt(institucio.getCodNoNotiDevolun()) > sizeMotiuNot.intValue() - 1) {
                            institucio.setCodNoNotiDevolun("0");
                        }
                    } catch (Exception ex) {
                    }
                    // These reads have no try of their own, so a BDException from any of them
                    // jumps to the outer catch, which shows a dialog and finishes the screen
                    // without opening Principal.
                    institucio.setOpcDenunTran(get_instiparametre("opc_denuntran", session));
                    institucio.setOpcDenunConv(get_instiparametre("opc_denunconv", session));
                    institucio.setOpcPagament(get_instiparametre("opc_pagament", session));
                    institucio.setOpcEmbargsVeh(get_instiparametre("opc_embargsveh", session));
                    institucio.setOpcProvContAlcoho(get_instiparametre("opc_provcontalcoho", session));
                    institucio.setOpcFoto(get_instiparametre("opc_foto", session));
                    institucio.setOpcGpsLocInfrac(get_instiparametre("opc_gpslocinfracc", session));
                    if (!isPdaSinOcr) {
                        try {
                            institucio.setAPARCARE(get_instiparametre("APARCARE", session));
                        } catch (Exception ex) {
                            institucio.setAPARCARE("0");
                        }
                    } else {
                        institucio.setAPARCARE("0");
                    }
                    institucio.setOpcAnulacio(get_instiparametre("opc_anulacio", session));
                    String tpAnulacio = get_instiparametre("tpanulacio", session);
                    institucio.setOpcTipusAnulacio(tpAnulacio);
                    // HORAS_ANULACION is read only when tpanulacio is '4'; a read error stores
                    // '0'.
                    if (tpAnulacio.equals("4")) {
                        try {
                            String horasAnulacion = get_instiparametre("HORAS_ANULACION", session);
                            institucio.setHorasAnulacion(horasAnulacion);
                        } catch (Exception ex) {
                            institucio.setHorasAnulacion("0");
                        }
                    }
                    InfraccioBBDD.ParamOrdre1Infrac = get_instiparametre("param_ordre1_infrac", session);
                    institucio.setParamOrdre1Infrac(InfraccioBBDD.ParamOrdre1Infrac);
                    institucio.setLogoInstit(dt.get_logoinstit());
                    institucio.setButConAno(get_instiparametre("BUTCONANO", session).equals("1"));
                    institucio.setOpc_textLegal(get_instiparametre("OPC_TXTLEGAL", session).equals("1"));
                    institucio.setTextLegal(get_instiparametre("TXT_LEGAL", session));
                    try {
                        institucio.setTextLegalGrua(get_instiparametre("TXT_LEGAL", session));
                    } catch (Exception ex) {
                        institucio.setTextLegalGrua("");
                    }
                    institucio.setTipoTicket(Integer.parseInt(get_instiparametre("TIPO_TICKET", session)));
                    institucio.setTxtPeuZB(get_instiparametre("TEXTPEUZB", session));
                    institucio.setCodiQr(get_instiparametre("CODI_QR", session));
                    institucio.setSignaturaDigital(get_instiparametre("SIGNATURA_DIGITAL", session));
                    institucio.setMatriculesEscpecials(get_instiparametre("MATRICULES_ESPECIALS", session));
                    try {
                        // TEST and XALOCTEST are rewritten from s_istest: '1' only when the
                        // background test-file check reported it, '0' in every other case, errors
                        // included.
                        institucio.setTest(get_instiparametre("TEST", session));
                        if (s_istest.equals("1")) {
                            institucio.setTest("1");
                            UtlButlleti.updateInstparamCamp("TEST", "1", "int", institucio);
                            UtlButlleti.updateInstparamCamp("XALOCTEST", "1", "int", institucio);
                        } else {
                            institucio.setTest("0");
                            UtlButlleti.updateInstparamCamp("TEST", "0", "int", institucio);
                            UtlButlleti.updateInstparamCamp("XALOCTEST", "0", "int", institucio);
                        }
                    } catch (Exception ex) {
                        institucio.setTest("0");
                        UtlButlleti.updateInstparamCamp("TEST", "0", "int", institucio);
                        UtlButlleti.updateInstparamCamp("XALOCTEST", "0", "int", institucio);
                    }
                    institucio.setCodiAnulacio(get_instiparametre("CODI_ANULACIO", session));
                    institucio.setDataImatges(get_instiparametre("DATA_IMATGES", session));
                    institucio.setMultidioma(get_instiparametre("MULTIDIOMA", session));
                    institucio.setFormatButlleta(get_instiparametre("FORMAT_BUTLLETA", session));
                    institucio.setCodiINE(get_instiparametre("CODI_INE", session));
                    institucio.setEliminarImatgesGaleria(get_instiparametre("ELIMINAR_IMATGES_GALERIA", session));
                    try {
                        institucio.setTxtobservalcpen(get_instiparametre("txtobservalcpen", session));
                    } catch (BDException ex) {
                        Log.e("IniciBBDD:", ex.getMessage());
                    }
                    try {
                        institucio.setTxtobservalcadm(get_instiparametre("txtobservalcadm", session));
                    } catch (BDException ex) {
                        Log.e("IniciBBDD:", ex.getMessage());
                    }
                    try {
                        institucio.setUrldownloaddata(get_instiparametre("URL_DOWNLOADDATA", session));
                    } catch (BDException ex) {
                        Log.e("IniciBBDD:", ex.getMessage());
                    }
                    try {
                        institucio.setDigitsNumPda(get_instiparametre("DIGITS_NUMPDA", session));
                    } catch (BDException ex) {
                        Log.e("IniciBBDD:", ex.getMessage());
                    }
                    try {
                        institucio.setConsultaDGT(get_instiparametre("CONSULTA_DGT", session));
                    } catch (BDException ex) {
                        Log.e("IniciBBDD:", ex.getMessage());
                    }
                    // URL_CONSULTA_MATRICULA is stored encrypted
                    try {
                        // URL_CONSULTA_MATRICULA is stored encoded and passed through
                        // UtilsDgt.XORCrypt before use; a result without 'http', an empty value or
                        // a read error clears the URL and sets CONSULTA_DGT to '0'.
                        if (get_instiparametre("URL_CONSULTA_MATRICULA", session) != null && get_instiparametre("URL_CONSULTA_MATRICULA", session).length() > 0) {
                            String urlConsulta = new UtilsDgt.XORCrypt().decrypt(get_instiparametre("URL_CONSULTA_MATRICULA", session));
                            if (urlConsulta.contains("http")) {
                                institucio.setUrlConsultarMatricula(urlConsulta);
                            } else {
                                institucio.setUrlConsultarMatricula("");
                                institucio.setConsultaDGT("0");
                            }
                        } else {
                            institucio.setUrlConsultarMatricula("");
                            institucio.setConsultaDGT("0");
                        }
                    } catch (BDException ex) {
                        institucio.setUrlConsultarMatricula("");
                        institucio.setConsultaDGT("0");
                        ex.printStackTrace();
                    }
                    try {
                        String opcOcr;
                        // A terminal listed in PDAS_SIN_OCR always gets '0'. OCR '2' means OCR on
                        // plus plate-and-QR mode, and a non-empty PATRO_ZONAS_DESCARREGA is stored
                        // with it. Any value above 0 starts the background camera resolution scan.
                        if (isPdaSinOcr) {
                            institucio.setOpcOCR("0");
                            opcOcr = "0";
                        } else {
                            opcOcr = get_instiparametre("OCR", session);
                            institucio.setOpcOCR(opcOcr);
                            if (opcOcr.equals("2")) {
                                institucio.setOpcOCR("1");
                                institucio.setOpcOCRPlateAndQR("1");
                                try {
                                    String patroZonas = get_instiparametre("PATRO_ZONAS_DESCARREGA", session);
                                    if (patroZonas.length() > 0) {
                                        institucio.setPatroZonasDescarrega(patroZonas);
                                    }
                                } catch (Exception ex) {
                                }
                            }
                        }
                        if (Integer.parseInt(opcOcr) > 0) {
                            getBackCameraResolutions();
                        }
                    } catch (BDException ex) {
                        institucio.setOpcOCR("0");
                        Log.e("IniciBBDD:", ex.getMessage());
                    }
                    try {
                        institucio.setPaisObligatori(get_instiparametre("PAIS_OBLIGATORI", session));
                    } catch (BDException ex) {
                        Log.e("IniciBBDD:", ex.getMessage());
                        institucio.setPaisObligatori("0");
                    }
                    try {
                        // Read errors give width 480 and height 864; FRAMES_OCR becomes '7' only
                        // when the read returns null.
                        institucio.setWidthOCR(get_instiparametre("WIDTH_OCR", session));
                    } catch (BDException ex) {
                        Log.e("IniciBBDD:", ex.getMessage());
                        institucio.setWidthOCR("480");
                    }
                    try {
                        institucio.setHeightOCR(get_instiparametre("HEIGHT_OCR", session));
                    } catch (BDException ex) {
                        Log.e("IniciBBDD:", ex.getMessage());
                        institucio.setHeightOCR("864");
                    }
                    try {
                        institucio.setFramesOCR(get_instiparametre("FRAMES_OCR", session));
                        if (institucio.getFramesOCR() == null) {
                            institucio.setFramesOCR("7");
                        }
                    } catch (BDException ex) {
                        Log.e("IniciBBDD:", ex.getMessage());
                    }
                    try {
                        institucio.setPatroButlleta(get_instiparametre("PATRO_BUTLLETA", session));
                    } catch (BDException ex) {
                        Log.e("IniciBBDD:", ex.getMessage());
                    }
                    try {
                        // An empty NO_CONSULTAR_APARCARE is written back once, '1' for institution
                        // 17066 and '0' for the rest, and that value is used.
                        String noConsultarAparcare = get_instiparametre("NO_CONSULTAR_APARCARE", session);
                        if (noConsultarAparcare.equals("")) {
                            if (institucio.getCodInstit().equals("17066")) {
                                UtlButlleti.updateInstparamCamp("NO_CONSULTAR_APARCARE", "1", "", institucio);
                                noConsultarAparcare = "1";
                            } else {
                                UtlButlleti.updateInstparamCamp("NO_CONSULTAR_APARCARE", "0", "", institucio);
                                noConsultarAparcare = "0";
                            }
                        }
                        institucio.setNo_consultar_aparcare(noConsultarAparcare);
                    } catch (BDException ex) {
                        Log.e("IniciBBDD:", ex.getMessage());
                    }
                    try {
                        String tipoSolicitud = get_instiparametre("TIPO_SOLICITUD_INFRACCION", session);
                        institucio.setTipo_solicitud_infraccion(tipoSolicitud);
                    } catch (BDException ex) {
                        Log.e("IniciBBDD:", ex.getMessage());
                    }
                    try {
                        institucio.setNumCodInst(get_instiparametre("NUM_CODINST", session));
                    } catch (BDException ex) {
                        Log.e("IniciBBDD:", ex.getMessage());
                    }
                    try {
                        institucio.setCodiBarresAnulacio(get_instiparametre("CODI_BARRES_ANULACIO", session));
                    } catch (BDException ex) {
                        Log.e("IniciBBDD:", ex.getMessage());
                    }
                    try {
                        institucio.setParamMotiuNotiNotificat(get_instiparametre("PARAM_MOTIUNONOTI_NOTIFICAT", session));
                        // Same bound as for param_motiunonoti_notificat above, using the same
                        // reason count.
                        if (Integer.parseInt(institucio.getParamMotiuNotiNotificat()) > sizeMotiuNot.intValue() - 1) {
                            institucio.setParamMotiuNotiNotificat("0");
                        }
                    } catch (BDException | NumberFormatException ex) {
                        Log.e("IniciBBDD:", ex.getMessage());
                    }
                    try {
                        institucio.setConcepteC60mod3(get_instiparametre("CONCEPTE_C60_MOD3", session));
                    } catch (BDException ex) {
                        Log.e("IniciBBDD:", ex.getMessage());
                    }
                    try {
                        institucio.setOpcGrua(get_instiparametre("GRUA", session));
                    } catch (BDException ex) {
                        Log.e("IniciBBDD:", ex.getMessage());
                    }
                    try {
                        institucio.setOpcLocalitzacio(get_instiparametre("LOCALITZACIO", session));
                    } catch (BDException ex) {
                        Log.e("IniciBBDD:", ex.getMessage());
                    }
                    try {
                        institucio.setOpcNotificacions(get_instiparametre("NOTIFICACIONS", session));
                    } catch (BDException ex) {
                        institucio.setOpcNotificacions("0");
                        Log.e("IniciBBDD:", ex.getMessage());
                    }
                    try {
                        institucio.setOpcAlarmes(get_instiparametre("ALARMES", session));
                    } catch (BDException ex) {
                        Log.e("IniciBBDD:", ex.getMessage());
                    }
                    try {
                        institucio.setXaloc(get_instiparametre("XALOC", session));
                    } catch (BDException ex) {
                        Log.e("IniciBBDD:", ex.getMessage());
                    }
                    try {
                        institucio.setXalocTest(get_instiparametre("XALOCTEST", session));
                        if (s_istest.equals("1")) {
                            institucio.setXalocTest("1");
                        }
                    } catch (BDException ex) {
                        Log.e("IniciBBDD:", ex.getMessage());
                    }
                    try {
                        institucio.setImpressioDirecte(get_instiparametre("IMPRESSIO_DIRECTE", session));
                    } catch (BDException ex) {
                        Log.e("IniciBBDD:", ex.getMessage());
                    }
                    try {
                        institucio.setCheckDenunZBonline(get_instiparametre("CHECKDENUNZBONLINE", session));
                    } catch (BDException ex) {
                        Log.e("IniciBBDD:", ex.getMessage());
                    }
                    try {
                        institucio.setTextpeuzb(get_instiparametre("textpeuzb", session));
                    } catch (BDException ex) {
                        Log.e("IniciBBDD:", ex.getMessage());
                    }
                    try {
                        institucio.setOpc_anulaciozb(get_instiparametre("opc_anulaciozb", session));
                    } catch (BDException ex) {
                        Log.e("IniciBBDD:", ex.getMessage());
                    }
                    try {
                        institucio.setTpanulaciozb(get_instiparametre("tpanulaciozb", session));
                    } catch (BDException ex) {
                        Log.e("IniciBBDD:", ex.getMessage());
                    }
                    try {
                        institucio.setPagcodibarreszb(get_instiparametre("pagcodibarreszb", session));
                    } catch (BDException ex) {
                        Log.e("IniciBBDD:", ex.getMessage());
                    }
                    try {
                        // Only the exact value '1' enables police acceptance on the session; a
                        // read error disables it.
                        session.setAceptacionGruaPdaPolicia("1".equals(get_instiparametre("OPC_ACEPTACION_GRUA_POLICIA_PDA", session)));
                    } catch (BDException ex) {
                        session.setAceptacionGruaPdaPolicia(false);
                    }
                    // Records now as the last activity time in Principal.DateLastActivity.
                    Utilities.data = new Date();
                    Principal.DateLastActivity = Utilities.data.getTime();
                    // A missing CNTBUT or CNTBUTSAN counter in terminal.xml sets the session error
                    // to '5'.
                    if (Utilities.GetParametreTerminal("CNTBUT", session) == null) {
                        SessionSingleton.getInstance().getSession().setError("5");
                    }
                    if (Utilities.GetParametreTerminal("CNTBUTSAN", session) == null) {
                        SessionSingleton.getInstance().getSession().setError("5");
                    }
                    Intent intentPrincipal = new Intent(this, Principal.class);
                    if (!isMyServiceRunning(SendNotificationService.class)) {
                        service = new Intent(this, SendNotificationService.class);
                        ComponentName serviceName = startService(service);
                        Log.i("ServiceNotificationName", serviceName.toString());
                        logActivity("ServiceNotificationName " + serviceName.toString() + " \tarrancat BE");
                    } else {
                        startService(new Intent(this, SendNotificationService.class));
                        logActivity("Reiniciat ServiceNotificationName \tarrancat BE");
                    }
                    // DEXTERNA marks a login that came from the SOM_OCR_LOGIN_FROM_PASS extra and
                    // LOGINAT a completed login; the result comes back to onActivityResult.
                    if (externalLogin.length() > 0) {
                        intentPrincipal.putExtra("DEXTERNA", true);
                    }
                    intentPrincipal.putExtra("LOGINAT", true);
                    startActivityForResult(intentPrincipal, 100);
                } catch (BDException ex) {
                    new AlertDialog.Builder(this, R.style.AlertDialog)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.config_dialog_title)
                            .setMessage(ex.getMessage())
                            .setPositiveButton("OK", (dialog2, which) -> finish())
                            .show();
                    logActivity("BDException en listener " + ex.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("GSANC", String.valueOf(ex.getMessage()));
                    logActivity("Exception en listener " + ex.toString());
                }
            });

            // Handler for the workers started just below and for messages sent before onResume
            // replaces myHandler. Besides the codes of the onResume handler it shows texts for 16
            // (checking data) and 155 (update error), and its code 5 closes the dialog at once
            // rather than after a delay.
            myHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    logActivity("Handler de messages");
                    if (active) {
                        switch (msg.what) {
                            case 1:
                                IniciBBDD.this.activarDialog();
                                IniciBBDD.this.pDialog.setMessage(getString(R.string.descarregant_dades));
                                break;
                            case 2:
                                IniciBBDD.this.activarDialog();
                                IniciBBDD.this.pDialog.setMessage(getString(R.string.actualitzant_dades));
                                break;
                            case 3:
                                IniciBBDD.this.activarDialog();
                                IniciBBDD.this.pDialog.setMessage(getString(R.string.dades_actualitz_ok));
                                Utilities.Sleep(300);
                                break;
                            case 4:
                                if (IniciBBDD.this.pDialog != null && IniciBBDD.this.pDialog.isShowing()) {
                                    Utilities.Sleep(300);
                                }
                                break;
                            case 5:
                                IniciBBDD.this.activarDialog();
                                IniciBBDD.this.pDialog.setMessage(getString(R.string.no_datos_actualiz));
                                IniciBBDD.this.closeProgressDialog();
                                IniciBBDD.this.pDialog.dismiss();
                                break;
                            case 6:
                                btnacces.setEnabled(true);
                                break;
                            case 10:
                                IniciBBDD.this.activarDialog();
                                IniciBBDD.this.pDialog.setMessage(getString(R.string.datos_actualizados) + (String) msg.obj + "%");
                                Utilities.Sleep(300);
                                if (String.valueOf(msg.obj).equals("100")) {
                                    IniciBBDD.this.closeProgressDialog();
                                }
                                break;
                            case 16:
                                IniciBBDD.this.activarDialog();
                                IniciBBDD.this.pDialog.setMessage(getString(R.string.comprobando_datos));
                                break;
                            case 99:
                                IniciBBDD.this.activarDialog();
                                IniciBBDD.this.pDialog.setMessage(getString(R.string.datos_actualizados) + (String) msg.obj + "%");
                                Utilities.Sleep(300);
                                break;
                            case 101:
                                IniciBBDD.this.closeProgressDialog();
                                break;
                            case 102:
                                IniciBBDD.this.activarDialog();
                                IniciBBDD.this.pDialog.setMessage(getString(R.string.unzip_dades));
                                break;
                            case 103:
                                IniciBBDD.this.activarDialog();
                                IniciBBDD.this.pDialog.setMessage("Error -" + getString(R.string.actualitzant_dades));
                                break;
                            case 104:
                                IniciBBDD.this.activarDialog();
                                IniciBBDD.this.pDialog.setMessage("Descarga OCR.....");
                                break;
                            case 105:
                                IniciBBDD.this.closeProgressDialog();
                                Handler mHandler = new Handler();
                                mHandler.postDelayed(() -> {
                                    startAutoUpgrade();
                                }, 500);
                                IniciBBDD.this.finishAffinity();
                                break;
                            case 155:
                                IniciBBDD.this.activarDialog();
                                IniciBBDD.this.pDialog.setMessage("Error de actulitzasion de dades");
                                Utilities.Sleep(300);
                                break;
                        }
                    }
                }
            };

            logActivity("intent isOnline()");
            try {
                // Same mode choice as in onResume. Mode '0' leaves the download to onResume and,
                // with a pending OCR reading, only sends 101.
                if (Utilities.isOnline(getApplicationContext()) && get_instiparametre("URL_DOWNLOADDATA", session) != null && get_instiparametre("URL_DOWNLOADDATA", session).length() != 0 && institucio.getSomXltZip().equals("0")) {
                    if (SingletonOcrDenuncia.getInstance().getDenunciaSomOcr().getLectura().length() == 0) {
                        try {
                            String idterminal = Principal.idterminal;
                        } catch (Exception e) {
                            Utilities.escriureLog("Error actualitzar" + e.toString(), SessionSingleton.getInstance().getSession());
                        }
                    } else {
                        if (myHandler != null) {
                            myHandler.sendEmptyMessage(101);
                        }
                    }
                } else if (Utilities.isOnline(getApplicationContext()) && institucio.getSomXltZip().equals("1")) {
                    if (!Utilities.GetParametreTerminal("VERDESCBUT", session).toString().equals("1"))
                        Utilities.SetParametreTerminal("VERDESCBUT", "1", session);
                    File xlt = new File(session.getArrelApp_dades() + "XLT/xlt" + get_instiparametre("VERSIO_SOMXLT", session) + ".zip");
                    File f = new File(session.getArrelApp_dades() + "XLT/xlt.zip");
                    if (f.exists() && f.isFile() && !xlt.exists()) {
                        new ThreadBulkOD(getApplicationContext(), myHandler, "inici", "").startThread();
                    } else if (Utilities.getZipLocalName("xlt", session).equals(institucio.getVersioSOM_XLT()) || xlt.exists()) {
                        myHandler.sendEmptyMessage(101);
                    } else {
                        new ThreadBulkOD(getApplicationContext(), myHandler, "inici", Utilities.getZipLocalName("xlt", session)).startThread();
                    }
                } else if (Utilities.isOnline(getApplicationContext()) && institucio.getSomXltZip().equals("2")) {
                    // Mode '2' only flags a pending butlleti.zip here and enables login; the unzip
                    // itself is started in onResume.
                    if (!Utilities.GetParametreTerminal("VERDESCBUT", session).toString().equals("2")) {
                        Utilities.SetParametreTerminal("VERDESCBUT", "2", session);
                    }

                    String xltPath = session.getArrelApp_dades();
                    File xlt = new File(xltPath + "XLT/butlleti" + get_instiparametre("VERSIO_SOMXLT", session) + ".zip");
                    File f = new File(xltPath + "XLT/butlleti.zip");
                    if (f.exists() && f.isFile() && !xlt.exists()) {
                        isVer3Xlt = true;
                        myHandler.sendEmptyMessage(101);
                    }
                }

                // Unless a butlleti unzip is pending, temporary files are cleared and leftovers of
                // the process folder are moved to the transfer folder on a worker thread.
                if (!this.isVer3Xlt) {
                    Thread processosInici = new Thread(new ExecutaProcessosInici());
                    logActivity("Start thread Inici");
                    processosInici.start();
                    logActivity("Final on create");
                }

                try {
                    // A terminal listed in PDAS_PARATS is sent to the home screen right after
                    // setup.
                    if (isPdaParat) {
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_MAIN);
                        i.addCategory(Intent.CATEGORY_HOME);
                        startActivity(i);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // VER_OCR
                try {
                    // VER_OCR is kept only for terminals neither listed in PDAS_PARATS nor in
                    // PDAS_SIN_OCR; otherwise it is '0'.
                    if (get_instiparametre("VER_OCR", session) != null && !isPdaParat && !isPdaSinOcr ) {
                        String vOCR = get_instiparametre("VER_OCR", session);
                        institucio.setVer_ocr(vOCR);
                        vOCR.equals("1");
                    } else {
                        institucio.setVer_ocr("0");
                    }
                } catch (BDException e) {
                    institucio.setVer_ocr("0");
                }

                // TOT_CARRES
                try {
                    // TOT_CARRES '1' turns it on and null turns it off; other values leave the
                    // previous setting.
                    if (get_instiparametre("TOT_CARRES", session) != null) {
                        if (get_instiparametre("TOT_CARRES", session).equals("1")) {
                            institucio.setTotCarres(true);
                        }
                    } else {
                        institucio.setTotCarres(false);
                    }
                } catch (BDException e) {
                    institucio.setTotCarres(false);
                }

                sp_config_hide_codanul = findViewById(R.id.sp_config_hide_codanul);
                // With a pending OCR reading the spinner lists denuncias from the database.
                // Picking an entry with a non-empty iprboide stores it on the OCR singleton; when
                // nothing is picked, the first entry's iprboide is looked up by its description.
                if (SingletonOcrDenuncia.getInstance().getDenunciaSomOcr().getLectura().length() > 0) {


                    List<DenunciaSomOcr> arrDenSomOcr = dt.getDenunciasParaSomOcr();
                    CustomDenunciasAdapter customAdapter = new CustomDenunciasAdapter(getApplicationContext(), arrDenSomOcr);
                    this.sp_config_hide_codanul.setAdapter(customAdapter);

                    this.sp_config_hide_codanul.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {

                            if (arrDenSomOcr.size() > 0) {
                                SingletonOcrDenuncia.getInstance().getDenunciaSomOcr().setIprboide(getIPRBOIDEperName(arrDenSomOcr.get(0).getDescription(), arrDenSomOcr));
                            }
                        }

                        @Override
                        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                            if (arrDenSomOcr.size() > 0) {
                                if (arrDenSomOcr.get(arg2).getIprboide().length() > 0) {
                                    SingletonOcrDenuncia.getInstance().getDenunciaSomOcr().setIprboide(arrDenSomOcr.get(arg2).getIprboide());
                                }
                            }
                        }
                    });
                }
            } catch (BDException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the SQLite shared-memory and write-ahead files and the .bkp copy of butlleti.db in
     * the app data root, so leftovers of the old database do not stay next to the newly unpacked
     * one.
     */
    private void deleteFilesCacheDeButlletiXaomi() {

        String[] cacheFiles = {"butlleti.db-shm", "butlleti.db-wal", "butlleti.bkp"};

        for (String cacheFile : cacheFiles) {
            File f = new File( SessionSingleton.getInstance().getSession().getArrelApp_dades() + cacheFile);

            if (f.exists()) {
                f.delete();
            }
        }
    }

    /**
     * If no file whose name contains 'butlleti' exists in the XLT folder, or, when that folder is
     * missing, no butlleti.zip exists in the data root, VERDESCBUT is reset to '0'. It then
     * subscribes to WSCalls.mObservable so the agent-list answer updates the agents and enables
     * login.
     */
    private void restaurarEnTerminalIfBuitButtetiZipEnXLT() {

        String path = SessionSingleton.getInstance().getSession().getArrelApp_dades() + "XLT";

        boolean isExist = false;
        File directory = new File(path);

        if (directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    Log.d("Files", "FileName:" + files[i].getName());
                    if (files[i].getName().contains("butlleti")) {
                        isExist = true;
                    }
                }
            }
        } else {
            directory = new File(SessionSingleton.getInstance().getSession().getArrelApp_dades());
            if (directory.exists() && directory.isDirectory()) {
                File[] files = directory.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        Log.d("Files", "FileName:" + files[i].getName());
                        if (files[i].getName().contains("butlleti.zip")) {
                            isExist = true;
                        }
                    }
                }
            }
        }
        if (!isExist) {
            try {
                session = SessionSingleton.getInstance().getSession();
                if (!Utilities.GetParametreTerminal("VERDESCBUT", session).equals("0")) {
                    Utilities.SetParametreTerminal("VERDESCBUT", "0", session);
                }
            } catch (Exception ex) {
                Utilities.escriureLog("Error ecriure VERDESCBUT en restaurarEnTerminalIfBuitButtetiZipEnXLT " + ex.getMessage(), session);
            }

        }

        // Event strings from WSCalls pick the action; both outcomes enable login and dispose this
        // subscription, so only the first answer is handled.
        observable = WSCalls.mObservable.subscribe(str -> {
            switch (str) {
                case "GetAgentesCliente":
                    if (!session.getActualizatAgent()){
                        AgenteCliente[] res = SingletonWsRespostes.getInstance().getResultadoAgentesCliente();
                        if (res != null && res.length > 0) {
                            updateAgentes(res);
                        }
                    }
                    btnacces.setEnabled(true);
                    observable.dispose();
                    break;
                case "GetAgentesClienteError":
                    btnacces.setEnabled(true);
                    observable.dispose();
                    break;
            }
        });
    }

    /**
     * Reopens the butlleti database when needed, then updates each agent from the server except
     * code 9999, whose fixed row stays; the session is then marked so the fetch is skipped for the
     * rest of the session.
     */
    private void updateAgentes (AgenteCliente[] data) {
        if(dt == null || db_butlleti == null || !db_butlleti.isOpen()){
            dt = new UtlButlleti(this, SessionSingleton.getInstance().getSession());
            db_butlleti = SQLiteDatabase.openDatabase(session.getRutaArxiu_butlleti(), null, OPEN_READWRITE);
        }

        for (AgenteCliente agent : data) {
            if (!agent.Codigo.equals("9999")) {
                dt.updateAgent(agent.Dboide, agent.Codigo, agent.Password, agent.NombreCompuesto, agent.EsAgenteAzul, agent.EsAgenteGrua, agent.ReferenciaIntegracion);
            }
        }
        session.setActualizatAgent(true);
        Log.d("inici ", data.toString());
    }

    /**
     * Starts the auto-upgrade activity by explicit component and finishes every activity of this
     * task. If that activity cannot be started, the exception is printed before finishAffinity
     * runs, so this screen stays open.
     */
    private void startAutoUpgrade() {
        try {
            final Intent intentActAuto = new Intent(Intent.ACTION_MAIN);
            final ComponentName cn = new ComponentName(
                    NomPackageAutoUpgrade,
                    NomPackageAutoUpgrade + ".SOMAutoUpgradeActivity"
            );
            intentActAuto.setComponent(cn);
            startActivity(intentActAuto);
            finishAffinity();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the dialog non-cancelable, and only once, while the activity is between onStart and
     * onStop, bringing up the rlClickStopper overlay with focus; errors while showing are logged.
     */
    private void activarDialog() {
        // Made even while the screen is stopped, so the handler can always set its message.
        if (pDialog == null) {
            pDialog = new ProgressDialog( this, R.style.AlertDialog );
        }
        if (isActivityRunning) {
            try {
                findViewById(R.id.rlClickStopper).setVisibility(View.VISIBLE);
                findViewById(R.id.rlClickStopper).requestFocus();

                if (pDialog.isShowing()) {
                    return;
                }
                pDialog.setCancelable( false );
                pDialog.show();
            } catch (Exception ex) {
                Log.e(TAG, "activarDialog: " + ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Posts closeProgressDialog on the main looper after milis milliseconds; code 5 uses 500.
     */
    private void delayedCloseDialog(int milis) {
        new android.os.Handler(Looper.getMainLooper())
                .postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                closeProgressDialog();
                            }
                        },
                        milis
                );
    }

    /**
     * Hides the overlay and dismisses the dialog only while running; the login button is enabled
     * in every case, even when dismissing failed.
     */
    private void closeProgressDialog() {
        try {
            findViewById(R.id.rlClickStopper).setVisibility(View.GONE);

            if (pDialog != null && isActivityRunning) {
                if (isActivityRunning) {
                    pDialog.dismiss();
                }
                dissmised_zero = true;
            }
        } catch (Exception ex) {
            Log.e(TAG, "closeProgressDialog: " + ex.getLocalizedMessage());
        }

        if (btnacces != null) btnacces.setEnabled(true);
    }

    @Override
    public void listen() {
        Log.d("listener", "lalalal");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes 2 and 3 from Principal, or from any screen started for result, finish this
        // screen too.
        if (resultCode == 2) {
            logActivity("finish activity amb cod 2");
            finish();
        }

        if (resultCode == 3) {
            logActivity("finish activity amb cod 3");
            finish();
        }

        if (requestCode == MY_IGNORE_OPTIMIZATION_REQUEST) {
            // ignoring battery optimization
            int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        }

    }

    /**
     * Its OK button finishes the screen; it is shown after the corrupt database was renamed.
     */
    private void alertCorruptButlletiDb() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertDialog)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.error)
                .setMessage("Corrupt butlleti.db")
                .setPositiveButton("OK", (dialog2, which) -> {
                    finish();
                });
        dialog.show();
    }

    /**
     * Shown when UtlButlleti.is_butlletiCorrecte fails; OK finishes the screen.
     */
    private void alertButlletiDbNoEsCorrecte() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertDialog)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.error)
                .setMessage("ActualizaciÃ³n de datos no es correcto, llama informatico !")
                .setPositiveButton("OK", (dialog2, which) -> {
                    finish();
                });
        dialog.show();
    }

    /**
     * Needs a non-empty password, hashed with Utilities.getMd5Hash and checked with
     * dt.validaagent, which returns an empty string on success; then user and hash are stored in
     * the session. Any other return is the error text, kept in strError and shown through
     * sendAlerta. An exception is shown in a plain alert and returns false.
     */
    private boolean validacamps() {
        boolean correcte = false;
        if (objUsuari.getText() != null && !objPwd.getText().toString().equals("")) {
            String md5pass = "";
            try {
                md5pass = Utilities.getMd5Hash(objPwd.getText().toString());
                String resultat = dt.validaagent(objUsuari.getText().toString(), md5pass);
                if (resultat.equals("")) {
                    session.setUsuari(objUsuari.getText().toString());
                    session.setPassMD5(md5pass);
                    correcte = true;
                } else {
                    strError = resultat + ". ";
                    String codiversio = "" + getResources().getString(R.string.main_alerta_validacio);
                    sendAlerta("alert", getResources().getString(R.string.inici_valida_usu), strError + codiversio);

                }
            } catch (Exception ex) {
                Utilities.MostraAlerta(this, "Error", ex.getMessage());
                ex.printStackTrace();
                Log.e("GSANC", ex.getMessage());
            }

        } else {
            String codiversio = "" + getResources().getString(R.string.main_alerta_validacio);
            logActivity("Usari - " + objUsuari.getText() + " Contrasena - " + objPwd.getText());
            Utilities.MostraAlerta(this, getResources().getString(R.string.inici_valida_usu), codiversio);
        }

        return correcte;
    }

    /**
     * Stores the dialog in SingletonApplicationDialog before starting ApplicationDialogActivity,
     * which reads it from there; d, t and m go to ApplicationDialog unchanged.
     */
    private void sendAlerta(String d, String t, String m) {

        ApplicationDialog appDialog = new ApplicationDialog(d, t, m);
        appDialog.setPositiveButton("Ok");
        SingletonApplicationDialog.getInstance().setApplicationDialog(appDialog);
        Intent intent = new Intent(this, ApplicationDialogActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key asks for confirmation and is consumed. On OK, when the OCR spinner is
        // visible, the reading is reset to '0' and the external OCR app's main activity is opened
        // in a new task before this task is finished.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertDialog)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.main_sortirapp_titol)
                    .setMessage(R.string.main_sortirapp_msg)
                    .setPositiveButton("OK", (dialog2, which) ->{
                        if (sp_config_hide_codanul != null && sp_config_hide_codanul.getVisibility() == View.VISIBLE) {
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.setComponent(new ComponentName("somintec.som_ocr", "somintec.som_ocr.Activities.PrincipalActivity"));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            SingletonOcrDenuncia.getInstance().getDenunciaSomOcr().setLectura("0");
                            startActivity(intent);
                        }
                        finish();
                        finishAffinity();

                    })
                    .setNegativeButton("NO", null);
            dialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Teardown drops pending handler messages, disposes the agent subscription and unregisters
        // the receiver; both shared database handles are then closed, which is why refreshBDS and
        // openBDsIfClosed reopen them. Errors here are ignored.
        super.onDestroy();
        if (SingletonOcrDenuncia.getInstance().getDenunciaSomOcr().getLectura().length() > 0) {
            finish();
        }

        if (myHandler != null)
            myHandler.removeCallbacksAndMessages(null);
        if (observable != null && !observable.isDisposed())
            observable.dispose();
        try {
            unRegisterBaseActivityReceiver();
            logActivity("Destroy activity");
            if (db_butlleti.isOpen())
                db_butlleti.close();
            if (db_gravbut.isOpen())
                db_gravbut.close();
        } catch (Exception e) {

        }
    }

    /**
     * Asks the package manager for the package info; NameNotFoundException means the package is
     * not installed.
     */
    private boolean isPackageInstalled(String packagename, PackageManager pm) {
        try {
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Writes to the app log file only when institution debug is on; institucio must already be
     * set.
     */
    private void logActivity(String message) {
        if (institucio.getIsDebug()) {
            Utilities.escriureLog(activityNom + " " + message, session);
        }
    }

    /**
     * On a worker thread, every camera not facing front is scanned: each high-speed video size is
     * kept when width and height are multiples of 8 and its height is not listed yet. Example:
     * 1920x1080 is kept, 1366x768 dropped (1366 % 8 = 6), and a later 1280x1080 dropped as the
     * height repeats. The list is sorted by rising height and stored in Institucio; any camera
     * error adds 640x480 first.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void getBackCameraResolutions() {
        try {
            Thread t = new Thread() {
                @Override
                public void run() {
                    ArrayList<CameraSize> arrCameraResolution = new ArrayList();
                    CameraManager manager = (CameraManager) getApplicationContext().getSystemService(CAMERA_SERVICE);

                    try {
                        String[] camlist = manager.getCameraIdList();
                        for (String cameraId : camlist){
                            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                            if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT){
                                continue;
                            }
                            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                            Size[] hSizes = map.getHighSpeedVideoSizes();
                            for (Size val : hSizes) {
                                Range<Integer>[] fps_val_ranges = map.getHighSpeedVideoFpsRangesFor(val);
                                for (Range<Integer> range : fps_val_ranges) {
                                    // Only the first fps range of each size is used, so each size
                                    // is considered once.
                                    if (range == fps_val_ranges[0]) {
                                        Log.d("HSizes FPS",
                                                "Per size amb width -" + val.getWidth() + " i height -" + val.getHeight()
                                                        + " Range of sizes is from -" + range.getLower() + " to -" + range.getUpper());
                                        if ((val.getWidth() % 8 == 0) && (val.getHeight() % 8 == 0) && ( ! containsHeight(arrCameraResolution, val.getHeight()))){
                                            CameraSize camSize = new CameraSize(val.getWidth(),val.getHeight());
                                            arrCameraResolution.add(camSize);
                                        }
                                    }
                                }
                            }
                        }


                    } catch (Exception ex) {
                        arrCameraResolution.add(0,new CameraSize(640, 480));
                        Log.e("Error params cam2", ex.toString());
                    }
                    Collections.sort(arrCameraResolution, (s1, s2) -> (s1.getCameraSize().getHeight() - s2.getCameraSize().getHeight()));
                    institucio.setArrCameraResolutions(arrCameraResolution);
                }
            };
            t.start();
        } catch (Exception ex) {

        }

    }

    /**
     * Linear scan; height is the dedup key, so two sizes with the same height and different widths
     * count as one.
     */
    private boolean containsHeight(List<CameraSize> sizes, int height) {
        for (CameraSize s : sizes) {
            if (s.getCameraSize().getHeight() == height) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the five payment option labels in a fixed order from the current resources and stores
     * them in Institucio.
     */
    private void getLlistaOpcPagament() {
        ArrayList<String> arrOpcsPagament = new ArrayList<>();
        Resources res = getResources();

        arrOpcsPagament.add( res.getString(R.string.config_pag_sense));
        arrOpcsPagament.add( res.getString(R.string.config_pag_targeta));
        arrOpcsPagament.add( res.getString(R.string.config_pag_targeta_o_metallic));
        arrOpcsPagament.add( res.getString(R.string.config_pag_barres_pol));
        arrOpcsPagament.add( res.getString(R.string.config_pag_barres_zb));
        this.institucio.setArrOpcPagamet(arrOpcsPagament);
    }

    /**
     * Counts files in the transfer folder: names without 'xml' are photos, the rest denuncias. For
     * each denuncia the 8 characters before the last dot are parsed ('den12345678.xml' gives
     * 12345678) and passed as text to gb.noPortatTresDias. A non-numeric id returns false at once;
     * no read permission returns null.
     */
    private Boolean denunciesVelles() {

        Boolean isPdaross = false;
        initNoInviados();
        if (ActivityCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            String path = session.getArrelApp_transf();

            Log.d("Files", "Path: " + path);
            File f = new File(path);
            File[] files = f.listFiles();
            int minFitx = 9999;
            Log.d("Files", "Size: " + files.length);
            if (files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    String name = files[i].getName();
                    if (!name.contains("xml")) {
                        noEviadoFoto++;
                    } else {
                        noEviadoDenuncia++;
                        name = name.substring(name.lastIndexOf(".") - 8, name.lastIndexOf("."));
                        try {
                            if (Integer.parseInt(name) < minFitx)
                                minFitx = Integer.parseInt(name);
                        } catch (Exception ex) {
                            return false;
                        }
                        // the result reflects the last denuncia file checked
                        if (!gb.noPortatTresDias(name)) {
                            isPdaross = true;
                            // The alert is shown once per failing denuncia file, prefixed with any
                            // earlier strError text.
                            String mensajeAlerta = getResources().getString(R.string.alert_3dies_denuncies_no_portades);
                            Utilities.MostraAlerta(this, getResources().getString(R.string.ttl_error_connexio), strError + mensajeAlerta);

                        } else {
                            isPdaross = false;
                        }
                        Log.d("Files", "FileName:" + name);
                    }
                }
            }
            // The banner appears whenever something is unsent, however old it is.
            if (noEviadoFoto > 0 || noEviadoDenuncia > 0) {
                activarAtencionTV();
            }
        } else {
            return null;
        }
        return isPdaross;

    }

    /**
     * On accept it logs title, tag and direccio, closes every activity of the task and ends the
     * process.
     */
    private void MostraAlertaError(String titol, String missatge, final String direccio) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialog);
        alertDialogBuilder.setTitle(titol)
                .setMessage(missatge)
                .setPositiveButton(R.string.app_acceptar, (dialog, id) -> {
            Utilities.escriureLog(titol + " - " + TAG + " - " + direccio, session);
            finishAffinity();
            System.exit(0);
        }).show();
    }

    /**
     * Below Android M it returns false without checking.
     */
    public boolean checkPermissionForReadExtertalStorage() {
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            return result == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    /**
     * Requests read storage with code 0, which onRequestPermissionsResult does not act on;
     * exceptions are printed and rethrown.
     */
    public void requestPermissionForReadExtertalStorage() throws Exception {
        try {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    0
            );
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Recreates the activity in place; the restart-by-intent branch applies only below Honeycomb.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void reloadActivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            recreate();
        } else {
            Intent intent = getIntent();
            overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);
        }
    }

    /**
     * Compares the class name with each running service reported by ActivityManager.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens each shared handle read-write from its session path when null or closed, then turns
     * write-ahead logging off on gravbut; any failure is only printed.
     */
    private void openBDsIfClosed() {
        try {
            if(db_butlleti == null || !db_butlleti.isOpen()){
                db_butlleti = SQLiteDatabase.openDatabase(this.session.getRutaArxiu_butlleti(), null, OPEN_READWRITE);
            }

            if(db_gravbut == null || !db_gravbut.isOpen()){
                db_gravbut = SQLiteDatabase.openDatabase(this.session.getRutaArxiu_gravbut(), null, OPEN_READWRITE);
            }
            db_gravbut.disableWriteAheadLogging();

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * True when any running task's base activity belongs to this app's package.
     */
    public boolean isRunningActivity(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (context.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the placeholders of the warning text: $1 and $3 are the denuncia and photo counts, $2
     * the denuncia plural ending, $4 and $5 the photo plural endings. Example: 1 denuncia and 3
     * photos give $2 'a', $4 's' and $5 's'; 2 denuncias in a locale whose name contains 'ca' give
     * $2 'es'.
     */
    private void activarAtencionTV() {
        Locale locale =  ConfigurationCompat.getLocales(getResources().getConfiguration()).get(0);
        this.ll_aviso_denuncias_fotos_no_enviados.setVisibility(View.VISIBLE);
        String msg = getString(R.string.pda_tiene_denuncias_y_fotos_no_enviados)
                .replace("$1", String.valueOf(this.noEviadoDenuncia))
                .replace("$3", String.valueOf(this.noEviadoFoto))
        ;
        if (this.noEviadoDenuncia == 1) {
            msg = msg.replace("$2", "a");
        } else if (locale.toString().toLowerCase().contains("ca")){
            msg = msg.replace("$2", "es");
        } else {
            msg = msg.replace("$2", "as");
        }
        if (this.noEviadoFoto != 1) {
            msg = msg.replace("$4", "s");
        } else {
            msg = msg.replace("$4", "");
        }
        if (this.noEviadoFoto > 1 && this.noEviadoFoto >= 1) {
            msg = msg.replace("$5", "s");
        } else {
            msg = msg.replace("$5", "");
        }
        this.tv_aviso_denuncias_fotos_no_enviados_count.setText(msg);
        String msg2 = getString(R.string.aviso_busca_red);
        this.tv_aviso_denuncias_fotos_no_enviados_explic.setText(msg2);
    }

    /**
     * Worker started from onCreateRoutine: empties the temp folder, then moves each entry of the
     * process folder into the transfer folder under the same name; an IOException stops the
     * remaining moves.
     */
    class ExecutaProcessosInici implements Runnable {
        @Override
        public void run() {
            logActivity("ExecutaProcessosInici");
            // Esborrar temporals
            Utilities.NetejaCarpeta(session.getArrelApp_temp());

            String idir1 = session.getArrelApp_proces();
            String idir2 = session.getArrelApp_transf();
            File f1;

            String[] list1 = new File(idir1).list();

            if ((list1 != null))
                try {
                    for (int i = 0; i < list1.length; i++) {

                        f1 = new File(idir1 + list1[i]);
                        FileUtilities.move(f1, new File(idir2 + f1.getName()));
                        Log.i("inici", "move " + f1.getName());
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

        }
    }

    /**
     * Sets one property of Institucio, or of Session when objectName is 'Session', from an
     * instiparametre value by reflection. methodName is searched among public and protected
     * methods of the class and its superclasses, and its first parameter type picks the
     * conversion. For booleans every '1' becomes 'true' first, so '1' gives true and '10' gives
     * 'true0', which is false; integers and longs fall back to defaultValue, then 0. Failures are
     * logged.
     */
    private void updateSigletonObjectFromInstiparams(String instipamCamp, String objectName, String methodName, String defaultValue) {
        TypeMethod type = TypeMethod.STRING;
        Object target = SingletonInstitucion.getInstance().getInstitucio();

        if (objectName == "Session"){
            target = SessionSingleton.getInstance().getSession();
            objectName = "com.beans.Session";
        }

        Class klas = null;
        try {
            klas = Class.forName(objectName);
        } catch (Exception e) {
            Log.e(TAG,"updateSigletonObjectFromInstiparams class not find " + e.getMessage());
        }
        boolean isExist = false;
        Method m = null;

        if (methodName != null) {
            for (Method mh : getAccessibleMethods(klas)) {
                Log.d("ObjectFromInstiparams", mh.getName() + " - " + methodName);
                Log.d("ObjectFromInstiparams", mh.getReturnType().getTypeName());
                if (mh.getName().equals(methodName)) {

                    if (mh.getParameterTypes()[0] == null) return;
                    type = getTypeMethod(mh.getParameterTypes()[0].getTypeName());
                    Log.d("ObjectFromInstiparams", mh.getParameters().toString());
                    m = mh;
                    isExist = true;
                    break;
                }
            }
        }

        if (!isExist) {
            return;
        }

        try {
            String responseInstipram = get_instiparametre(instipamCamp, session);
            if (type == TypeMethod.STRING) {

                String response;
                try {
                    response = String.valueOf(responseInstipram);
                } catch (Exception ex2) {
                    try {
                        response = String.valueOf(defaultValue);
                    } catch (Exception ex3) {
                        response = "";
                    }
                }

                m.invoke(target, response);
            } else if (type == TypeMethod.BOOLEAN) {
                boolean response;
                responseInstipram = responseInstipram.replace("1", "true");
                try {
                    response = Boolean.parseBoolean(responseInstipram);
                } catch (Exception ex2) {
                    try {
                        response = Boolean.parseBoolean(defaultValue);
                    } catch (Exception ex3) {
                        response = false;
                    }
                }

                m.invoke(target, response);

            } else if (type == TypeMethod.INT) {
                int response;
                try {
                    response = Integer.parseInt(responseInstipram);
                } catch (Exception ex2) {
                    try {
                        response = Integer.parseInt(defaultValue);
                    } catch (Exception ex3) {
                        response = 0;
                    }
                }
                m.invoke(target, response);

            } else if (type == TypeMethod.LONG) {
                Long response = Long.valueOf(0);
                try {
                    response = Long.parseLong(responseInstipram);
                } catch (Exception ex2) {
                    try {
                        response = Long.parseLong(defaultValue);
                    } catch (Exception ex3) {
                        response = 0L;
                    }
                }
                m.invoke(target, response);
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot retrieve offlineDisabled parameter from instiParams");
        }
    }

    /**
     * Maps a parameter type name to the conversion kind; any other name gives STRING.
     */
    private TypeMethod getTypeMethod(String parametreTypeName) {
        switch (parametreTypeName) {
            case "java.lang.String":
                return TypeMethod.STRING;
            case "java.lang.Boolean":
            case "boolean":
                return TypeMethod.BOOLEAN;
            case "java.lang.Integer":
                return TypeMethod.INT;
            case "java.lang.Long":
                return TypeMethod.LONG;

        }
        return TypeMethod.STRING;
    }

    /**
     * Collects public and protected declared methods from clazz up through every superclass,
     * Object included; a null class gives an empty array.
     */
    public static Method[] getAccessibleMethods(Class clazz) {
        List<Method> result = new ArrayList<>();
        while (clazz != null) {
            for (Method method : clazz.getDeclaredMethods()) {
                int modifiers = method.getModifiers();
                if (Modifier.isPublic(modifiers) || Modifier.isProtected(modifiers)) {
                    result.add(method);
                }
            }
            clazz = clazz.getSuperclass();
        }
        return result.toArray(new Method[result.size()]);
    }

    private void updateResourcesLocale(Locale localeToSwitchTo)
    {
    }
}
