/*
 * Runs the plate-search tab of a parking-ticket check: the user picks a zone, types or
 * camera-scans a plate, and the code decides whether a report may be started. A check consults
 * local special lists and earlier reports, then starts a ticket validation whose answer arrives as
 * an event on WSCalls.mObservable and is rendered by an ajustarResultValidarTicket overload into
 * the visor text, the traffic light and the buttons. By-area zones first need a polygon, read from
 * a QR code or chosen in a picker and stored as a TramoPda on the shared Denuncia. onResume resets
 * that Denuncia and subscribes; onPause unsubscribes.
 */
package com.android.SOM_PDA;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.Aparcare;
import com.Denuncia;
import com.SessionSingleton;
import com.SingletonAparcare;
import com.SingletonDenuncia;
import com.TramoPda;
import com.UtlButlleti;
import com.UtlGravBut;
import com.android.SOM_PDA.AsyncValidacions.ValidaTicket;
import com.android.SOM_PDA.CarregaDescarrega.CarregaDescarrega;
import com.android.SOM_PDA.CarregaDescarrega.CarregaDescarregaLector;
import com.android.SOM_PDA.CarregaDescarrega.UIPopupList;
import com.android.SOM_PDA.Constants.ConstColors;
import com.android.SOM_PDA.DeltaCar.FileUtilsDeltaCar;
import com.android.SOM_PDA.DeltaCar.SingletonTasquesDeltaCar;
import com.android.SOM_PDA.Entities.DenunciaResultadoValidacion;
import com.android.SOM_PDA.Entities.ResultadoValidacion;
import com.android.SOM_PDA.Entities.ResultadoValidacionTicket;
import com.android.SOM_PDA.Entities.TicketResultadoValidacion;
import com.android.SOM_PDA.Entities.TipoResidente;
import com.android.SOM_PDA.GPS.LocationService;
import com.android.SOM_PDA.adapters.dbAdapter;
import com.android.SOM_PDA.reconeixementImatges.LVServiceOrientation;
import com.android.SOM_PDA.utilities.MatriculaUtils;
import com.android.SOM_PDA.utilities.Preferences;
import com.beans.IdiomaSingleton;
import com.beans.Institucio;
import com.beans.MConsultaMatriculasEspeciales;
import com.beans.Session;
import com.beans.TascaDeltaCar;
import com.beans.Zona;
import com.beans.dbObject;
import com.example.ocr.LivePreviewFragment;
import com.example.ocr.utilidades.CustomBundleAsync;
import com.example.ocr.utilidades.DataEasyEntranceBundle;
import com.example.ocr.utilidades.GoogleCredentials;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.utilities.Utilities;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

/**
 * Activity shown as a tab of an AppBaseTabActivity parent; onCreate casts getParent() to that
 * type, so it fails when hosted anywhere else. The NoGoogleAccountError callback only closes the
 * camera preview.
 */
public class ZBSearch extends FragmentActivity implements View.OnClickListener, LivePreviewFragment.NoGoogleAccountError {
    /**
     * Country marker cleared whenever the plate field is tapped and on every resume; the country
     * detected by the camera goes to SingletonCercadorMatricula instead.
     */
    public static String pais = "";
    public LivePreviewFragment ocrMLKitFragment;
    /**
     * Set true just before switching to the zonablava tab to start a report, and back to false
     * when a zone is chosen, a valid ticket is found or the reincidence check forbids fining.
     * Static, so it is shared by all instances.
     */
    public static boolean zbs_denuncia = false;
    /**
     * Plate as last checked: upper-cased in the check methods, trimmed with spaces removed when a
     * report starts, and emptied when the camera opens and in onStop. GeneraLogXML and the
     * reincidence and earlier-report checks read it.
     */
    public static String zbs_mat = "";
    /**
     * Id of the selected zone, taken from the selected spinner view's tag. validaTodesZones
     * overwrites it for each zone while starting validations and then puts the selection back.
     */
    public static String zbs_idzona = "";
    /**
     * Spinner position kept across visits: onResume rebuilds the adapter at position 0 and then
     * reselects this position if it differs.
     */
    public static int zbs_spinner_zones_pos = 0;
    /**
     * Minutes parsed from a text validation result: above 0 means a valid ticket, below 0 means
     * the ticket expired that many minutes ago, 0 means none.
     */
    public static int zbs_minutos = 0;
    /**
     * Filled by the background thread started in onCreate from Utilities.testURL; it stays null
     * until that thread finishes, and also if the test throws.
     */
    public static String http_mode;
    public static int nfotosOCR = 0;
    /**
     * Action the receiver br listens for; broadcasts sent with it carry the task and status extras
     * read there.
     */
    public static String BROADCAST_ACTION = "com.android.SOM_PDA";
    public static int TASK1_CODE = 0, TASK2_CODE = 1;
    /**
     * Request code that onActivityResult matches to pick up the Google sign-in result.
     */
    private static int RC_SIGN_IN = 10;
    /**
     * Camera modes passed to startOcr, inicialitzarOCR and LivePreviewFragment; only PLATE
     * registers the plate-result listener.
     */
    private static final int PLATE = 1;
    private static final int QR = 2;
    private int cameraHeight, cameraWidth;
    /**
     * ocrAuto makes a recognized plate press enviar by itself and is saved in Preferences.
     * isPuedesDenuciarDeLista is cleared by list entries that forbid reporting; each result
     * handler hides denunciar while it is false, and the object overload sets it back to true at
     * its end.
     */
    private boolean is_resident, isPuedesDenuciarDeLista, ocrAuto = false;
    private Button btnOCR, btnQR, btnMasInfo, btnEscojerPoligon;
    private ImageButton bQR;
    /**
     * vtSubscribe and lSubscribe live from onResume to onPause; orientationSubscribe and
     * qrSubscribe are made in onCreate and disposed in onDestroy.
     */
    private Disposable vtSubscribe, lSubscribe, orientationSubscribe, qrSubscribe;
    /**
     * Special-list entries found for the current plate by the check methods; null after onResume,
     * read again by mostrarAllListasResidentes when a text result arrives.
     */
    private List<MConsultaMatriculasEspeciales> list_consultaMatriculasEspeciales;
    private FrameLayout frmMasInfo;
    private ImageView imatgeMatricula;
    private TextView icMasInfoCount;
    private String temp_mat;
    /**
     * Receiver registered in onCreate for BROADCAST_ACTION; it clears the form or starts a report
     * depending on the task extra.
     */
    private BroadcastReceiver br;

    private String PARAM_TASK = "task";
    private String PARAM_STATUS = "status";
    private String TAG = "ZBSearch";
    private GoogleSignInClient mGoogleSignInClient = null;
    private FrameLayout ocrLayout;
    private TextView textViewOCRinfo, zonaDescription;
    private ImageView epark;
    /**
     * Camera rotation index 0 to 3, computed from device orientation and the camera sensor angle;
     * passed in the camera fragment's arguments and to rotationChanged. Starts at 1, the value for
     * portrait with a 90-degree sensor.
     */
    private int rotation = 1;

    /**
     * Polygon picker shown by btnEscojerPoligon; setTramoPda dismisses it, so setTramoPda expects
     * the picker to have been opened first.
     */
    private UIPopupList dialogFragment;
    /**
     * Shows the zone description of the polygon held by the Denuncia's tramo, then rebuilds the
     * zone spinner. When isEscojida is true and the Denuncia's zone is found, the label at the
     * same index of the plain list gets the polygon id appended: a zone labelled Centre with
     * polygon 12 becomes Centre, four spaces, 12. The index pairing holds because both zone
     * queries group the same table by DESC_ZONA. With no match the polygon is cleared. The plate
     * field is enabled again in both cases.
     */
    private void updateAdapterZonasForCarregaDescarrega(Boolean isEscojida) {
        try {
            // Any failure here, such as a Denuncia without a tramo, is only logged and the
            // description row stays as it was.
            String desc = UtlButlleti.getZonaPorArea(String.valueOf(denuncia.getTramo().getSomid()), butlleti);
            if (desc.length() > 0){
                llZonaDescription.setVisibility(View.VISIBLE);
                zonaDescription.setText(desc);
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        String escojiZonaId = denuncia.getZona();
        Boolean match = false;
        ArrayList<Zona> zonesZBwithArea = getZonesZBwithArea(this);
        ArrayList<dbObject> zonesZB = getZonesZB(this);
        // No zones at all: alertError closes the activity once the user presses OK.
        if (zonesZBwithArea.size() == 0) {
            alertError(getResources().getString(R.string.alert_no_zonas));
            return;
        }
        for (int i = 0; i < zonesZBwithArea.size(); i++) {
            // Only the selected zone's label changes; the others keep their plain description.
            if ((zonesZBwithArea.get(i).getDboID().equals(escojiZonaId)) && (isEscojida)) {
                zonesZB.get(i).setDesc(zonesZBwithArea.get(i).getDesc() + "    " + String.valueOf(denuncia.getTramo().getSomid()));
                match = true;
            }
        }

        if (!match) {
            if (String.valueOf(denuncia.getTramo().getSomid()).length() > 0) {
                dbAdapter dataAdapter = new dbAdapter(this, R.layout.singleline_spinner_dropdown, zonesZB);
                zonas.setAdapter(dataAdapter);
            }
            // Without a match no polygon is kept, so an earlier polygon id is not sent with
            // another zone.
            denuncia.setPoligono("");
        } else {
            dbAdapter dataAdapter = new dbAdapter(this, R.layout.singleline_spinner_dropdown, zonesZB);
            // As in refreshZonas, the chosen zone is kept: a new adapter selects the first zone,
            // whose listener would drop the polygon just set.
            int spinnerPos = zonas.getSelectedItemPosition();
            zonas.setAdapter(dataAdapter);
            zonas.setSelection(spinnerPos);
        }
        // By-area zones lock the plate field until a polygon exists; it is usable again now that
        // one is set.
        mat.setEnabled(true);

    }
    //Actualizar lista de zonas esleccionada sin modificar la escogida/ para no perder la seleccion de la lista de zonas
    private void refreshZonas() {
        // Building from getZonesZB gives plain zone labels again, dropping any polygon id that
        // updateAdapterZonasForCarregaDescarrega appended.
        ArrayList<dbObject> zonesZB = getZonesZB(this);
        if (zonesZB.size() == 0) {
            alertError(getResources().getString(R.string.alert_no_zonas));
            return;
        }
        dbAdapter dataAdapter = new dbAdapter(this, R.layout.singleline_spinner_dropdown, zonesZB);
        // Position read before setAdapter and reapplied after, so the user's zone stays selected.
        int spinnerPos = zonas.getSelectedItemPosition();
        zonas.setAdapter(dataAdapter);
        zonas.setSelection(spinnerPos);
    }
    /**
     * Decodes a Base64 QR payload as UTF-8 text and parses it with CarregaDescarregaLector.
     * Returns null only when the reader reports an error; otherwise it returns the parsed record,
     * also after a zone mismatch or a later failure, so callers still check isValid and the read's
     * name. When the Denuncia lacks this polygon and the zones match, a new tramo for the QR
     * polygon is attached here.
     */
    private CarregaDescarrega isValidaLecturaQR64forCarregaDeascarrega(String qrValue) {
        String stringResult = "";
        try
        {
            // A payload that is not Base64 shows an alert and leaves stringResult empty, and that
            // empty text is then handed to the reader.
            byte[] data = Base64.decode(qrValue);
            stringResult = new String(data, "UTF-8");
        } catch (Exception ex)
        {
            showAlertCancelable(getString(R.string.dialog_aviso), getString(R.string.dialog_no_chifrado) + " " + qrValue + " .");
        }

        CarregaDescarrega cd=null;
        try
        {   CarregaDescarregaLector lectura = new CarregaDescarregaLector(stringResult);
            if (lectura.getError())
            {
                Utilities.escriureLogCarregaDescarrega("Eror in intent de lectura " + lectura.getJSONString(), SessionSingleton.getInstance().getSession());
                return null;
            }
            cd = lectura.getCd();
            // Case 1: the Denuncia already holds this polygon, so nothing changes. Case 2: the QR
            // belongs to a zone other than the chosen one, which is shown and logged. Case 3:
            // otherwise a tramo for the QR polygon in the chosen zone is built.
            if ((denuncia.getTramo()!=null)&&(String.valueOf(denuncia.getTramo().getSomid()).equals(cd.getPoligono())))
            {
            }
            else if (!denuncia.getIdZona().equals(cd.getZona()))
            {
                showAlertCancelable(getString(R.string.dialog_aviso), getString(R.string.dialog_escojida) + " " + denuncia.getIdZona() + " - " + cd.getZona());
                Utilities.escriureLogCarregaDescarrega("Zone escollida no igulal a zona de lectura " + denuncia.getIdZona() + " - " + cd.getZona(), SessionSingleton.getInstance().getSession());
            } else
            {
                //Creo el tramo
                TramoPda tramoPda = new TramoPda();
                // A polygon that is not a whole number throws here; the catch below shows the
                // format alert, but cd was already assigned and is still returned.
                tramoPda.setSomid(Long.parseLong(cd.getPoligono()));
                tramoPda.setZonaSomintec(denuncia.getIdZona());
                //Agrego el tramo al ticket
                denuncia.setTramoPda(tramoPda);

                Log.d("qr lectura event", stringResult);
            }
        } catch (Exception ex)
        {
            showAlertCancelable(getString(R.string.dialog_aviso), getString(R.string.dialog_format_qr_no_correcto) + "! " + stringResult);
            Utilities.escriureLogCarregaDescarrega("Eror decode base64 a string " + qrValue, SessionSingleton.getInstance().getSession());
        }
        return cd;
    }

    private String zbs_wsresult = "";
    /**
     * codiNST_ is the institution code cached in onCreate; nomZona is the visible text of the
     * selected zone, passed to the local list and earlier-report lookups.
     */
    private String codiNST_, nomZona;
    private VariablesGlobals globals;
    private Spinner spin, zonas;
    private EditText mat;
    private ImageView light, logo_aparcare, whoosh;
    private TextView visor;
    private RelativeLayout rl_zbsearch;
    private Button enviar, denunciar;
    private int mHour, mMinute, mYear, mMonth, mDay;
    private Calendar c;
    private TabHost tabHost;
    private Institucio institucio;
    private Session session;
    private int frames;
    private String message = "";
    /**
     * Street list: first loaded with an empty zone in onCreate, then for the selected zone in
     * mostrarCarrerClickades; getPositionCarrer searches it.
     */
    private ArrayList<dbObject> ArrCarrerZB;
    private Toast t_aparcare_validar;
    /**
     * validantTicket is true while a check is under way, and camera results are ignored then.
     * cameraClosedAuto makes camera results ignored after a close that keeps the views.
     * is_mat_lista_especial marks a listed plate whose report needs confirmation. is_ticket_actual
     * records a valid ticket. fakeGavaPosueloTicketActual switches to simulated results for two
     * institution codes, and isTeTicketFakeMatricula says whether the simulated plate has a
     * ticket. ocrOpen is true while the camera preview is up.
     */
    private boolean validantTicket = false, cameraClosedAuto = false, licenseActive = false, is_mat_lista_especial = false,
            is_ticket_actual = false, fakeGavaPosueloTicketActual = false, isTeTicketFakeMatricula = false, ocrOpen = false;
    /**
     * isActive is true only between onResume and onPause; messageError shows nothing while it is
     * false.
     */
    private boolean ajust_matricula_size = true, isActive = false;
    String[] mat_especials = {"2", "3"};
    private String URL;
    String[] mat_actuales = {"3"};
    /**
     * Shared report being built. onResume resets SingletonDenuncia and takes this instance from
     * it; the report button fetches it again before use.
     */
    private Denuncia denuncia = null;
    /**
     * Local bulletin database helper; the zone queries use its static db_butlleti connection,
     * which onDestroy closes.
     */
    private UtlButlleti butlleti;
    private UtlGravBut gravacioButlleti;
    private Aparcare aparcare = null;
    /**
     * Handler that drives the QR button blinking; replaced by a new one on each blink step in
     * setBtnQrInterval.
     */
    private Handler btnQrBlinkInterval;
    private ZBSearch context;
    /**
     * While true, each blink step schedules the next one.
     */
    private boolean isBtnQrInterval;
    private TextView txtManualAuto;
    private LinearLayout llZonaDescription;

    /**
     * Handler para show progressDialog en su hilo ui
     */
    final private Handler mHandler = new Handler();
    /**
     * Set by the showProgress runnable and dismissed by dismissProgress; both run on mHandler in
     * posting order.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Alert from showAlertCancelable; while it is showing, further calls are skipped.
     */
    private AlertDialog mAlertDialog;
    /**
     * The receiver acts only on broadcasts whose status extra equals STATUS_AVISO, which is 0.
     */
    private int STATUS_AVISO = 0, TASK_AVISO = 0;

    /**
     * Runs before onCreate, so every resource lookup of this activity, getString included, uses
     * the language chosen in IdiomaSingleton.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Also calls Locale.setDefault, which changes the default locale for the whole process:
     * toUpperCase() on plates and the date formats in this class follow it. API 24 and later build
     * a new configured context; older versions update the existing resources in place.
     */
    private Context updateBaseContextLocale(Context context) {

        Locale idiomaMostrar = IdiomaSingleton.getInstance().getCodidiomaLocale();

        //Configuramos localizacion como nuestra preferida para esta app
        Locale.setDefault(idiomaMostrar);

        // En esta versión de Android hacemos esto
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, idiomaMostrar);
        }

        // En esta versión ocurre esto
        return updateResourcesLocaleLegacy(context, idiomaMostrar);
    }

    /**
     * Returns a new context carrying the locale; attachBaseContext makes it this activity's base.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Older path: writes the locale into the resources' Configuration and pushes it with
     * updateConfiguration, then returns the same context.
     */
    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    /**
     * Sets up the screen once: institution and session from singletons, the service URL, views,
     * database helpers, camera mode and every listener, the broadcast receiver, and the
     * orientation and QR subscriptions. Zone lists, the Denuncia and result subscriptions are
     * prepared in onResume, so the listeners made here read those fields at event time.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.zb_search);

        LinearLayout l = (LinearLayout) findViewById(R.id.zb_search_informacion_layout);
        // Raises the information layout above its sibling views in drawing order.
        l.bringToFront();

        institucio = SingletonInstitucion.getInstance().getInstitucio();//Recibo la institucion de las preferencias
        session = SessionSingleton.getInstance().getSession();

        // miro si he d'utilitzar la web http o https
        if ((institucio.getTipoCliente() == 3) || (institucio.getTipoCliente() == 4)) {
            URL = institucio.getUrlWebService();
        } else {
            URL = "https://parking.example/parking_ws/DataEntryServices.asmx";
        }
        try {
            // The URL test runs off the main thread, since Android forbids network access on it;
            // the result lands in the static http_mode later.
            new Thread() {
                public void run() {
                    try {
                        http_mode = Utilities.testURL(URL);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // selecciono array de carrers per posteriorment carregar la llista de carrers per les matricules que son llistes especials
        ArrCarrerZB = ZonaBlava.LlistaCarrers("");

        aparcare = SingletonAparcare.getInstance().getAparcare();
        // Always set true here; together with ocrAuto it decides whether enviar is hidden during a
        // check and shown again after an error.
        licenseActive = true;

        // Built once and reused: shown on each enviar press and cancelled when a text result
        // arrives.
        t_aparcare_validar = Toast.makeText(ZBSearch.this, ZBSearch.this.getString(R.string.alert_comproba_aparcare), Toast.LENGTH_LONG);
        t_aparcare_validar.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);

        // Date and hour are captured at creation; GeneraLogXML combines them with the current
        // minutes and seconds, so a file made at 09:05:30 by a screen opened at 08:59 gets hour
        // 08, minute 05 and second 30.
        this.c = Calendar.getInstance();
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mMonth = c.get(Calendar.MONTH);
        mYear = c.get(Calendar.YEAR);
        ocrLayout = findViewById(R.id.consultar_dgt_container_ocr);
        zonas = (Spinner) findViewById(R.id.zbs_zonas);
        rl_zbsearch = (RelativeLayout) findViewById(R.id.rl_zb_search);
        mat = (EditText) findViewById(R.id.zbs_mat);//Matricula
        light = (ImageView) findViewById(R.id.zbs_light);//Semaforo (si existe ticket enciendo el led verde)
        visor = (TextView) findViewById(R.id.zbs_visor);
        enviar = (Button) findViewById(R.id.zbs_send);
        denunciar = (Button) findViewById(R.id.zbs_denuncia);
        btnOCR = findViewById(R.id.buttonOCR);
        btnQR = findViewById(R.id.buttonQR);
        frmMasInfo = (FrameLayout) findViewById(R.id.zbs_mat_mas_info);
        btnMasInfo = (Button) findViewById(R.id.btn_zbs_mat_mas_info);
        icMasInfoCount = (TextView) findViewById(R.id.ic_masinfo_count);
        bQR = (ImageButton) findViewById(R.id.qr_button);
        imatgeMatricula = (ImageView) findViewById(R.id.imageMatricula);
        txtManualAuto = (TextView) findViewById(R.id.txtManualAuto);
        textViewOCRinfo = (TextView) findViewById(R.id.textViewOCRinfo);
        llZonaDescription = (LinearLayout) findViewById(R.id.ll_zona_description);
        zonaDescription = (TextView) findViewById(R.id.zona_description);
        btnEscojerPoligon = (Button) findViewById(R.id.btnEscojerPoligon);
        btnOCR.setClickable(false);
        enviar.setVisibility(View.GONE);
        denunciar.setVisibility(View.GONE);
        zbs_denuncia = false;
        temp_mat = "";

        whoosh = (ImageView) findViewById(R.id.whoosh);
        logo_aparcare = (ImageView) findViewById(R.id.logo_aparcare);
        epark = (ImageView) findViewById(R.id.epark);
        globals = VariablesGlobals.getInstance();
        codiNST_ = institucio.getCodInstit();
        try {
            // A missing or non-numeric frame count falls back to 7.
            frames = Integer.parseInt(institucio.getFramesOCR());
        } catch (Exception ex) {
            frames = 7;
        }
        // Helpers are rebuilt only when missing or when their static database has been closed, for
        // example by an earlier onDestroy.
        if (butlleti == null || !UtlButlleti.db_butlleti.isOpen())
            butlleti = new UtlButlleti(this, SessionSingleton.getInstance().getSession());

        if (gravacioButlleti == null || !UtlGravBut.db_gravbut.isOpen())
            gravacioButlleti = new UtlGravBut(this, SessionSingleton.getInstance().getSession());
        // For these two institution codes every validation is simulated: no request is sent and
        // the result depends on the plate's first character.
        if (codiNST_.equals("88851") || codiNST_.equals("28223"))
            fakeGavaPosueloTicketActual = true;
        // Auto mode is possible only with camera option "1"; the saved preference decides it and
        // the label shows which mode is on.
        if (institucio.getOpcOCR().equals("1")) {
            ocrAuto = Preferences.getOCRauto(this);
            if (ocrAuto) {
                txtManualAuto.setText(getString(R.string.ocr_auto));
            } else
                txtManualAuto.setText(getString(R.string.ocr_manual));
        } else
            txtManualAuto.setText(getString(R.string.ocr_manual));
        try {
            // With the camera option on, the camera buttons show; otherwise a logo chosen by
            // client type 3, 4 or 0 shows instead. If reading the option throws, the buttons are
            // hidden and the same logos, except the one for type 4, are shown.
            if (institucio.getOpcOCR().equals("1"))
                visibleOCRButtons(true);
            else {
                if (institucio.getTipoCliente() == 3) {
                    findViewById(R.id.whoosh).setVisibility(View.VISIBLE);
                } else if (institucio.getTipoCliente() == 4) {
                    findViewById(R.id.epark).setVisibility(View.VISIBLE);
                } else if (institucio.getTipoCliente() == 0) {
                    findViewById(R.id.logo_aparcare).setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            visibleOCRButtons(false);
            if (institucio.getTipoCliente() == 3) {
                findViewById(R.id.whoosh).setVisibility(View.VISIBLE);
            } else if (institucio.getTipoCliente() == 0) {
                findViewById(R.id.logo_aparcare).setVisibility(View.VISIBLE);
            }
            Log.i("ZBSearch", "ocr " + ex.getMessage().toString());
        }
        // Opens the polygon picker; the chosen polygon comes back through setTramoPda.
        btnEscojerPoligon.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                dialogFragment = UIPopupList.newInstance("List");
                dialogFragment.show(fm, "popup_list");
            }
        });
        // ----------------------CUANDO CLICKAMOS SOBRE LAS MATRICULAS ----------------------
        mat.setOnClickListener(new OnClickListener() {
            // Tapping the plate in auto mode clears the previous plate and results so a new read
            // starts clean; in manual mode it closes the camera preview so the plate can be typed.
            public void onClick(View e) {
                validantTicket = false;
                pais = "";
                if (ocrAuto) {
                    if (mat.getText().toString().length() > 0) {
                        mat.setText("");
                        enviar.setVisibility(View.GONE);
                        denunciar.setVisibility(View.GONE);
                        visor.setText("");
                    }
                } else {
                    try {
                        closeOCR(true);
                    } catch (Exception ex) {
                        Log.i("ZBSearch", "mat.setonclicklistener() " + ex.getMessage().toString());
                    }
                }
            }
        });

        // Upper-cases the plate on every focus change. Because setText fires afterTextChanged,
        // this also clears the visor and hides the report button.
        mat.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    mat.setText(mat.getText().toString().toUpperCase());
                    if (mat.hasFocus()) {
                        visor.setText("");
                    }
                } catch (Exception eyz) {
                    Log.e("matChangelistener", "setOnFocusChangeListener" + eyz.getMessage().toString());
                }
            }
        });
        // Loaded once and captured by the listener, so positions refer to the zone table as it was
        // at creation; they line up with the spinner because both queries group ZONAS by
        // DESC_ZONA.
        final ArrayList<Zona> zones = getZonesZBwithArea(ZBSearch.this);
        // EVENTO ITEMSELECTED DEL SPINNER DE ZONAS
        zonas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    denuncia.setZona(zones.get(zonas.getSelectedItemPosition()).getDboID());
                    denuncia.setIdZona(zones.get(zonas.getSelectedItemPosition()).getDboID());
                    zbs_idzona = zones.get(zonas.getSelectedItemPosition()).getDboID();
                    mat.setEnabled(true);
                    if (zones.get(zonas.getSelectedItemPosition()).getIsPorArea()) {
                        bQR.setVisibility(View.VISIBLE);
                        // A tramo whose polygon id text is empty counts as no polygon.
                        if ((denuncia.getTramo() == null) || ((denuncia.getTramo() != null) && (String.valueOf(denuncia.getTramo().getSomid()).length() == 0))) {
                            setBtnQrInterval(true);
                            btnOCR.setVisibility(View.GONE);
                            mat.setText("");
                            mat.setEnabled(false);
                        }
                        // The picker button appears only while plate recognition is hidden, that
                        // is while a by-area zone still lacks its polygon.
                        if (btnOCR.getVisibility() == View.GONE) {
                            btnEscojerPoligon.setVisibility(View.VISIBLE);
                        } else {
                            btnEscojerPoligon.setVisibility(View.GONE);
                        }
                    } else {
                        closeOCR(true);
                        //Quitamos los datos para no enviar info vieja
                        if (denuncia.getTramo() != null) {
                            // The polygon belongs to the previous by-area zone; refreshZonas
                            // removes its label suffix. If the reselection fires this listener
                            // again, the tramo is already gone and this block is skipped.
                            denuncia.resetTramo();
                            denuncia.setPoligono("");
                            refreshZonas();
                        }
                        btnEscojerPoligon.setVisibility(View.GONE);
                        llZonaDescription.setVisibility(View.GONE);
                        zonaDescription.setText("");
                        bQR.setVisibility(View.GONE);
                        isBtnQrInterval = false;
                        btnOCR.setVisibility(View.VISIBLE);
                    }
                    zbs_denuncia = false;
                    is_ticket_actual = false;
                    denunciar.setVisibility(View.GONE);
                    frmMasInfo.setVisibility(View.GONE);
                    visor.setText("");
                    zbs_spinner_zones_pos = zonas.getSelectedItemPosition();

                    light.setImageResource(R.drawable.ic_down);
                    // Example: a three-character plate hides enviar; ABCD1 shows it.
                    if (mat.getText().length() < 4) {
                        enviar.setVisibility(View.GONE);
                    } else {
                        enviar.setVisibility(View.VISIBLE);
                    }
                } catch (Exception exz) {
                    Log.i("ZBSearch", "zonas.setOnItemSelectedListener() " + exz.getMessage().toString());
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Keeps the QR button in step with whether the zone at the current position is
                // by-area.
                denuncia.setZona(zones.get(zonas.getSelectedItemPosition()).getDboID());
                if (zones.get(zonas.getSelectedItemPosition()).getIsPorArea())
                    bQR.setVisibility(View.VISIBLE);
                else
                    bQR.setVisibility(View.GONE);
            }
        });

        // EVENTO CADA VEZ QUE INTENTEN CAMBIAR EL VALOR DE LA MATRICULA
        mat.addTextChangedListener(new TextWatcher() {
            // CADA VEZ QUE SE CAMBIA EL VALOR DE MATRICULA SE ACTUALIZAN LOS BOTONES Y EL VISOR
            public void afterTextChanged(final Editable s) {
                // Runs after every edit, typed or set in code. Results and the report button
                // always go away. Length over 8 or under 4 hides the visor; under 3 hides enviar.
                // Exactly 2 characters close the camera and switch to manual mode for this visit
                // without saving it. A well-formed plate shows enviar, except in auto camera mode,
                // where matriculaObtenida presses it.
                visor.setText("");
                denunciar.setVisibility(View.GONE);
                frmMasInfo.setVisibility(View.GONE);//Ocultamos la más info
                if ((s.length() > 8) || (s.length() < 4))
                    visor.setVisibility(View.GONE);
                if (s.length() < 3)
                    enviar.setVisibility(View.GONE);
                if (s.length() > 1 && s.length() < 3) {
                    closeOCR(true);
                    txtManualAuto.setText(getString(R.string.ocr_manual));
                    light.setImageResource(R.drawable.ic_down);
                    ocrAuto = false;
                }
                // CUANDO LA MATRICULA TIENE UN FORMATO VALIDO SE MUESTRA EL BOTON DE ENVIAR (SI NO ES OCR AUTOMATICO)
                if (MatriculaUtils.isFormatMatriculaValid(s.toString())) {
                    if (institucio.getOpcOCR().equals("1") && ocrAuto) {
                        enviar.setVisibility(View.GONE);
                    } else {
                        visor.setVisibility(View.GONE);
                        enviar.setVisibility(View.VISIBLE);
                    }
                    // In simulated mode the first character decides whether the plate has a
                    // ticket.
                    if (fakeGavaPosueloTicketActual)
                        fakeComprovaMatricula(s.toString());

                    denunciar.setVisibility(View.GONE);
                    // A new plate starts with reporting allowed; the list checks may clear this
                    // again.
                    isPuedesDenuciarDeLista = true;
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // EVENTO MANUAL CADA VEZ QUE SE PULSE EL BOTON DE ENVIAR
        enviar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View one) {
                enviar.setVisibility(View.GONE);
                visor.setVisibility(View.VISIBLE);
                visor.setTextColor(getResources().getColor(R.color.text_color));
                String loading = getResources().getString(R.string.zb_validating);
                visor.setText(loading);
                checkIsFakeMatricula();
                if (isFakeMatricula) {
                    ajustarResultValidarTicket(fakemat);
                } else {
                    WSCallsSemafor.getInstance().DeleteLoading();
                    t_aparcare_validar.show();
                    Utilities.escriureLogParkeon("Boto valida " + mat.getText(), SessionSingleton.getInstance().getSession());
                    if (fakeGavaPosueloTicketActual)
                        fakeComprovaMatricula(mat.getText().toString());
                    if ((institucio.getVer_listas_zonas().equals("1")) && (!institucio.getVer_visor_cercador().equals("2")) &&
                            (!institucio.getVer_visor_cercador().equals("3")) && (!institucio.getVer_visor_cercador().equals("4")))
                        comprovaMatriculaV2();
                    else
                        comprovaMatricula();//Nuevo funcionamiento cercador
                }
            }
        });

        denunciar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View one) {
                // The plate and its country id go into shared state for the report. A plate
                // flagged as listed asks for confirmation first and is marked resident; any other
                // plate leaves for the report straight away. In both cases the Denuncia is marked
                // as started from this search.
                denuncia = SingletonDenuncia.getInstance().getDenuncia();
                SingletonCercadorMatricula.getInstance().setMat(mat.getText().toString());
                String paisMatricula = MatriculaUtils.getIDPaisByMatricula(mat.getText().toString(), getApplicationContext());//Recoger el id del pais desde aqui
                denuncia.setDboPaisVehicle(paisMatricula);
                if (is_mat_lista_especial) {
                    alertDenuciarResident();
                    is_mat_lista_especial = false;
                    is_resident = true;
                } else {
                    sortiClickDenunciaraZonaBlava();
                }
                denuncia.isComencatACercador(true);
            }
        });

        // GESTIÓN DE LOS TABS
        //TabHost
        tabHost = ((AppBaseTabActivity) getParent()).getTabHost();
        // The tab host belongs to the parent activity; setting its listener here replaces any
        // listener set before, since a TabHost keeps only one.
        tabHost.setOnTabChangedListener(tabId -> {
            // Any tab change drops the listed-plate confirmation flag.
            is_mat_lista_especial = false;
            try {
                // NO PERMITIMOS IR A IMPRIMIR DESDE EL CERCADOR, VOLVEMOS A LA PESTAÑA DE ZONA BLAVA
                if (tabId.equals("imprimir")) {
                    try {
                        tabHost.setCurrentTabByTag("zonablava");
                    } catch (Exception ex) {
                        // If switching by tag throws, tab index 1 is selected instead.
                        tabHost.setCurrentTab(1);
                    }
                }
                // AL ABRIR UNA FICHA NUEVA DENUNCIA VUELVE A PONER LAS COSAS A CERO SI SE
                // CANCELA LA DENUNCIA O VUELVE A TOMAR UNA FOTO NUEVA
                if (tabId.equals("zonablava")) {
                    mat.setText("");
                    visor.setVisibility(View.GONE);
                    denunciar.setVisibility(View.GONE);
                    enviar.setVisibility(View.GONE);
                }
            } catch (Exception ext) {
                Log.i("ZBSearch", "onTabChanged " + ext.getMessage().toString());
                // On an error the tab that was just requested is selected again.
                tabHost.setCurrentTabByTag(tabId);
            }
        });

        bQR.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The QR button always starts a new polygon read: the old tramo is dropped and the
                // zone labels reset before the camera opens.
                denuncia.resetTramo();
                refreshZonas();
                manageGoogleAccounts(QR);
                llZonaDescription.setVisibility(View.GONE);
                zonaDescription.setText("");
                // The position is reapplied after refreshZonas replaced the adapter.
                int spinnerPos = zonas.getSelectedItemPosition();
                zonas.setSelection(spinnerPos);
            }
        });

        btnOCR.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plate recognition first goes through manageGoogleAccounts, which may ask the
                // user to sign in.
                manageGoogleAccounts(PLATE);
            }
        });

        btnQR.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                llZonaDescription.setVisibility(View.GONE);
                zonaDescription.setText("");
                manageGoogleAccounts(QR);
            }
        });

        // Gestión OCR
        light.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View two) {
                // Tapping the light clears the plate and, when the camera option is on, flips
                // between auto and manual mode and saves the choice.
                mat.setText("");
                try {
                    if (institucio.getOpcOCR().equals("1")) {
                        if (ocrAuto) {
                            ocrAuto = false;
                            txtManualAuto.setText(getString(R.string.ocr_manual));
                        } else {
                            ocrAuto = true;
                            txtManualAuto.setText(getString(R.string.ocr_auto));
                        }
                        Preferences.setOcrAuto(ZBSearch.this, ocrAuto);
                    }
                } catch (Exception eza) {
                    SessionSingleton singleton = SessionSingleton.getInstance();

                    if (singleton.hasSession())
                        Utilities.escriureLog("lightZB: " + eza.getMessage(), singleton.getSession());
                    Log.i("ZBSearch", "light " + eza.getMessage().toString());
                }
            }
        });
        ///Broadcast para recibir las tareas de los Intetnservice
        br = new BroadcastReceiver() {
            // actions on broadcast
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only status 0 broadcasts act: task 0 clears the form, task 1 starts a report
                // with the current plate; other tasks are ignored.
                int task_aviso = intent.getIntExtra(PARAM_TASK, 0);
                int status_aviso = intent.getIntExtra(PARAM_STATUS, 0);
                Log.d(TAG, "onReceive: task = " + task_aviso + ", status = "
                        + status_aviso);
                if (status_aviso == STATUS_AVISO) {
                    switch (task_aviso) {
                        case 0:
                            mat.setText("");
                            visor.setText("");
                            denunciar.setVisibility(View.GONE);
                            enviar.setVisibility(View.GONE);
                            break;
                        case 1:
                            sortiClickDenunciaraZonaBlava();
                            break;
                    }
                }
            }
        };

        //parametros altura y ancho de la camara de OCR
        cameraHeight = Integer.parseInt(institucio.getHeightOCR());
        // Both camera sizes must be numeric strings; a bad value throws out of onCreate, as these
        // parses are not caught.
        cameraWidth = Integer.parseInt(institucio.getWidthOCR());
        IntentFilter intentFilter = new IntentFilter(
                BROADCAST_ACTION);
        registerReceiver(br, intentFilter);

        //control orientacion texto ocr/barcode
        orientationSubscribe = LVServiceOrientation.mObservable
                .map(value -> String.valueOf(value))
                .subscribe(
                        value -> {

                            // The sensor angle is read from the camera returned by
                            // findFrontFacingCameraID, which is the first back-facing camera.
                            Camera.CameraInfo camInfo = new Camera.CameraInfo();
                            Camera.getCameraInfo(findFrontFacingCameraID(), camInfo);

                            int orientation = camInfo.orientation;
                            // With a 90-degree sensor: LANDSCAPE gives 2, PORTRAIT 1,
                            // REVERSE_LANDSCAPE 0. With a 270-degree sensor: LANDSCAPE 0, PORTRAIT
                            // 3, REVERSE_LANDSCAPE 2. Any other combination keeps the previous
                            // rotation.
                            if (value.equals("LANDSCAPE") && orientation == 90) {
                                rotation = 2;
                            } else if (value.equals("PORTRAIT") && orientation == 90) {
                                rotation = 1;
                            } else if (value.equals("REVERSE_LANDSCAPE") && orientation == 90) {
                                rotation = 0;
                            }
                            //270
                            else if (value.equals("LANDSCAPE") && orientation == 270) {
                                rotation = 0;
                            } else if (value.equals("PORTRAIT") && orientation == 270) {
                                rotation = 3;
                            } else if (value.equals("REVERSE_LANDSCAPE") && orientation == 270) {
                                rotation = 2;
                            }
                            // An open preview is told at once; a later preview gets the value
                            // through its arguments.
                            if (ocrMLKitFragment != null)
                                ocrMLKitFragment.rotationChanged(rotation);
                        }
                );

        //control qr
        qrSubscribe = LivePreviewFragment.qrObservable
                .map( value->(value))
                .subscribe(
                        value -> {
                            // Every QR read is decoded; only a read named zonaDescarrega whose
                            // record is valid sets the polygon. The tramo built here takes its
                            // zone from the QR itself and replaces any tramo set during the
                            // decode. The zone list then shows the polygon id, the camera closes,
                            // plate entry and plate recognition come back, a notification sound
                            // plays and the QR button stops blinking.
                            CarregaDescarrega cd = isValidaLecturaQR64forCarregaDeascarrega(value.getValue());
                            if ((value.getName().equals("zonaDescarrega")) && (cd != null) && cd.isValid())
                            {
                                TramoPda tramoPda = new TramoPda();
                                tramoPda.setZonaSomintec(cd.getZona());
                                tramoPda.setSomid(Long.parseLong(cd.getPoligono()));

                                //Agrego el tramo al ticket
                                denuncia.setTramoPda(tramoPda);
                                updateAdapterZonasForCarregaDescarrega(true);
                                closeOCR(true);
                                visibleOnlyOCRButton(true);

                                mat.setEnabled(true);
                                btnOCR.setVisibility(View.VISIBLE);
                                try {
                                    // A missing or unplayable default sound is only logged.
                                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                                    r.play();
                                } catch (Exception e) {
                                    Log.e(TAG, e.getMessage());
                                }
                                setBtnQrInterval(false);
                            }
                        }
                );
    }

    /**
     * Shows or hides the plate camera button; when the plate-and-QR option is "1" the QR camera
     * button is hidden in both cases, so after a polygon read only plate scanning is offered.
     */
    private void visibleOnlyOCRButton(boolean visible){
        if (!visible){
            btnOCR.setVisibility(View.INVISIBLE);
            if (institucio.getOpcOCRPlateAndQR().equals("1")) {
                btnQR.setVisibility(View.INVISIBLE);
            }
        } else {
            btnOCR.setVisibility(View.VISIBLE);
            if (institucio.getOpcOCRPlateAndQR().equals("1")) {
                btnQR.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows or hides both camera buttons together; the QR one is touched only when the
     * plate-and-QR option is "1".
     */
    private void visibleOCRButtons(boolean visible){
        if (!visible){
            btnOCR.setVisibility(View.INVISIBLE);
            if (institucio.getOpcOCRPlateAndQR().equals("1")) {
                btnQR.setVisibility(View.INVISIBLE);
            }
        } else {
            btnOCR.setVisibility(View.VISIBLE);
            if (institucio.getOpcOCRPlateAndQR().equals("1")) {
                btnQR.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Recomputed on each enviar press; validaTicket checks it too, so list-driven validations of a
     * test plate also use the built-in result.
     */
    private boolean isFakeMatricula = false;

    // Matricules de prova que simulen un resultat de validacio
    private void checkIsFakeMatricula() {
        // 0000AAA yields a correct status with ticket 1221 and -20 minutes, which the result
        // handler treats as a ticket expired 20 minutes ago. CONECTOR yields a failed status with
        // code -101 and one entry in the error list, which shows the manufacturer error and then
        // continues with 0 minutes. Any other plate clears the flag.
        isFakeMatricula = false;
        if (mat.getText().toString().equals("0000AAA")) {
            isFakeMatricula = true;
            fakemat = new ResultadoValidacion();
            fakemat.ResultadoValidacion = new ResultadoValidacionTicket();
            fakemat.ResultadoValidacion.statusCorrect = true;
            fakemat.ResultadoValidacion.ticketId = "1221";
            fakemat.ResultadoValidacion.minutosRestantes = "-20";
        }
        if (mat.getText().toString().equals("CONECTOR")) {
            isFakeMatricula = true;
            fakemat = new ResultadoValidacion();
            fakemat.ResultadoValidacion = new ResultadoValidacionTicket();
            fakemat.ResultadoValidacion.statusCorrect = false;
            fakemat.ResultadoValidacion.ticketId = "";
            fakemat.ResultadoValidacion.minutosRestantes = "0";
            fakemat.ResultadoValidacion.statusMessage = "Error en Conector/es";
            fakemat.ResultadoValidacion.statusCode = "-101";
            fakemat.ResultadoValidacion.esReserva = false;
            fakemat.ResultadoValidacion.listaErrores = new ArrayList<String>() {{
                add("ESTUDOIGENESYS");
            }};
        }
    }

    private ResultadoValidacion fakemat;

    /**
     * Dialogs are shown only while the activity is resumed; with finish true, pressing OK closes
     * the activity, as the connection-error path asks.
     */
    private void messageError(String message, Boolean finish) {
        if (isActive) {
            new AlertDialog.Builder(this, R.style.AlertDialog)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("ERROR !")
                    .setMessage(message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (finish) {
                                    finish();
                                }
                            } catch (Exception ext) {
                            }
                        }
                    }).create()
                    .show();
        }
    }

    /**
     * Prepares and opens the camera in the given mode: clears the checking flag, hides the result
     * buttons and the keyboard, then removes every fragment currently attached, any previous
     * preview included, before a new preview is added.
     */
    private void startOcr(int qrOrText) {
        validantTicket = false;
        enviar.setVisibility(View.GONE);
        denunciar.setVisibility(View.GONE);
        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // Each removal is its own commit; the fragment manager runs them in order, ahead of
            // the add committed by inicialitzarOCR.
            List<Fragment> f = getSupportFragmentManager().getFragments();
            for (Fragment fragment : f) {
                if (fragment != null) {
                    getSupportFragmentManager().beginTransaction()
                            .remove(fragment).commit();
                }
            }
            if (qrOrText == PLATE)
                inicialitzarOCR(PLATE);
            else
                inicialitzarOCR(QR);
        } catch (Exception ex) {
            SessionSingleton singleton = SessionSingleton.getInstance();

            if (singleton.hasSession())
                Utilities.escriureLog("btnOCR: " + ex.getMessage(), singleton.getSession());
            Log.i("ZBSearch", "btnOCR " + ex.getMessage().toString());
        }

    }

    /**
     * Starts every visit with a new report: recreates the database helper, resets the shared
     * Denuncia and the search singleton, deletes temporary files, rebuilds the zone list at
     * position 0 and reselects the remembered one. It then subscribes to validation results, may
     * prefill the plate from a selected task, and may start location tracking.
     */
    @Override
    protected void onResume() {
        super.onResume();
        butlleti = new UtlButlleti(this, SessionSingleton.getInstance().getSession());
        // Inicializamos el singleton para reiniciar todos los datos de la denuncia.
        SingletonDenuncia.getInstance().resetDenuncia();
        denuncia = SingletonDenuncia.getInstance().getDenuncia();
        denuncia.isComencatACercador(false);
        SingletonCercadorMatricula.getInstance().reset();
        denuncia.setPalmaAnulacioTicket("");
        denuncia.setPalmaAnulacioImport("");
        // Temporary files are removed before a selected task copies its photos in below, so those
        // photos survive.
        deleteTmpFiles();
        ArrayList<dbObject> zonesZB = getZonesZB(this);

        // With no zones the method stops here: isActive stays false, no result subscription is
        // made, and alertError closes the activity.
        if (zonesZB.size() == 0) {
            alertError(getResources().getString(R.string.alert_no_zonas));
            return;
        }
        llZonaDescription.setVisibility(View.GONE);
        zonaDescription.setText("");
        dbAdapter dataAdapter = new dbAdapter(this, R.layout.singleline_spinner_dropdown, zonesZB);
        zonas.setAdapter(dataAdapter);
        zonas.setSelection(0);
        // The zone is read back from the list just given to the spinner, so the Denuncia has a
        // zone even before the selection listener fires.
        denuncia.setZona(zonesZB.get(zonas.getSelectedItemPosition()).getDboID());
        btnMasInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                createAllTicketsToast();
            }
        });
        // A bulletin number is created only when the fresh Denuncia has none.
        if (SingletonDenuncia.getInstance().getDenuncia().getButlleti().equals(""))
            UtlButlleti.crearNumButlleta(getApplicationContext(), institucio, NovaDenTab.TipusButlleti);
        SingletonCercadorMatricula.getInstance().setMat("");
        SingletonCercadorMatricula.getInstance().setTemp_mat("");
        imatgeMatricula.setVisibility(View.INVISIBLE);
        list_consultaMatriculasEspeciales = null;
        isPuedesDenuciarDeLista = true;
        try {
            // The orientation service is started, or stopped and started again when it is already
            // running.
            if (!isMyServiceRunning(LVServiceOrientation.class)) {
                startService(new Intent(getApplication(), LVServiceOrientation.class));
            } else {
                stopService(new Intent(getApplication(), LVServiceOrientation.class));
                startService(new Intent(getApplication(), LVServiceOrientation.class));
            }
        } catch (Exception ex) {
            Log.d("orientationServiceError", ex.toString());
        }
        // Resetejem variables de control del tik per tornar a comprovar
        try {
            validantTicket = false;
            netegaCamps();
            pais = "";

            // Restoring the remembered position lets the zone listener update the Denuncia's zone.
            if (zbs_spinner_zones_pos != zonas.getSelectedItemPosition()) {
                zonas.setSelection(zbs_spinner_zones_pos);
            }

        } catch (Exception e) {
            Log.i("ZBSearch", "onResume " + e.getMessage().toString());
        }
        isActive = true;

        // Both subscriptions listen to the same stream and act only while this window is on
        // screen. This one turns the camera buttons back on for a zero answer.
        vtSubscribe = WSCalls.mObservable.subscribe(s -> {
            if (this.getWindow().getDecorView().getRootView().isShown()) {
                switch (s) {
                    case "wsRespostaZero":
                        visibleOCRButtons(true);
                        break;
                }
            }
        });
        // Routes each finished call: V2, V3 and V4 answers go to the overload matching the stored
        // result, the Final variants to the object overload after a plate check, an online report
        // check to messageDenunciat, and a connection error to a closing dialog plus a full reset.
        // Every event first turns the camera buttons back on.
        lSubscribe = WSCalls.mObservable.subscribe(s -> {
            if (this.getWindow().getDecorView().getRootView().isShown()) {
                visibleOCRButtons(true);
                switch (s) {
                    case "wsValidaTicketV2":
                        ajustarResultValidarTicket(SingletonWsRespostes.getInstance().getWsStrJsonValidaticketV2());
                        break;
                    case "wsValidaTicketV3":
                        ajustarResultValidarTicket(SingletonWsRespostes.getInstance().getWsStrJsonValidaticketV3());
                        break;
                    case "wsValidaTicketV4":
                        ajustarResultValidarTicket(SingletonWsRespostes.getInstance().getWsStrJsonValidaticketV4());
                        break;
                    case "wsValidaTicketFinal":
                    case "wsValidaTicketFinalGps":
                    case "wsValidaTicketFinalGpsPoligono":
                        ResultadoValidacion res = SingletonWsRespostes.getInstance().getWsStrJsonValidaticketFinal();
                        // Si la matricula es diferente no hacemos nada.
                        denuncia.setMatriculaValidat(mat.getText().toString());
                        // Example: a result for 1234AAA arriving after the field changed to
                        // 1234BBB is dropped; a result without a plate is shown.
                        String rematricula = res != null && res.ResultadoValidacion != null ? res.ResultadoValidacion.matricula : null;
                        if (rematricula != null && !rematricula.equals(mat.getText().toString()))
                            return;

                        ajustarResultValidarTicket(res);
                        break;
                    case "wsExisteDenunciaZB":
                        messageDenunciat(SingletonWsRespostes.getInstance().getWsExisteDenunciaZB());
                        break;
                    case "errorWSCalls":
                        // Connection failure: logged, the camera closed, fields cleared and camera
                        // buttons hidden; the dialog's OK closes the activity.
                        Utilities.escriureLogConnectionError(SingletonWsRespostes.getInstance().getErrorWSCalls(), SessionSingleton.getInstance().getSession());
                        messageError(getResources().getString(R.string.error_connexio2), true);
                        closeOCR(true);
                        netegaCampsError();
                        visibleOCRButtons(false);
                        break;
                }
            }
        });

        // With the task menu and tab enabled and tasks loaded, the selected task's plate fills the
        // field and its photos are copied to the temporary folder for the current bulletin.
        if (institucio.getMenu_deltacar().equals("1") && SingletonInstitucion.getInstance().getInstitucio().getMostrarPestanyaDeltaCar().equals("1")) {
            // singleton tasques
            if (SingletonTasquesDeltaCar.getInstance().getIntTasquesCount() > 0) {
                TascaDeltaCar tasca;
                tasca = SingletonTasquesDeltaCar.getInstance().getTascaSelectedItem();
                if (tasca != null && tasca.getMatricula().length() > 0) {
                    mat.setText(tasca.getMatricula());
                    FileUtilsDeltaCar futil = new FileUtilsDeltaCar();
                    futil.copyFotosFromSelectedToTemp(denuncia.getButlleti(), institucio.getCodInstit());
                }
            }
        }

        // Visor modes 4 and 2 need the location service.
        if ((institucio.getVer_visor_cercador().equals("4")) || institucio.getVer_visor_cercador().equals("2"))
            startlocationService();

        // A by-area zone without a polygon keeps plate recognition hidden until a polygon is read
        // or picked.
        if (getZonesZBwithArea(this).get(zonas.getSelectedItemPosition()).getIsPorArea() && denuncia.getTramo() == null) {
            btnOCR.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the given result into a connector error with code -101, which the object overload
     * shows through mostrarErrorConnector when it has no error list; the same object is changed
     * and returned.
     */
    private ResultadoValidacion mockErrorConnector(ResultadoValidacion fakemat) {
        fakemat.ResultadoValidacion.statusCorrect = false;
        fakemat.ResultadoValidacion.isError = true;
        fakemat.ResultadoValidacion.statusCode = "-101";
        fakemat.ResultadoValidacion.statusMessage = "AMB";
        return fakemat;
    }

    /**
     * Clears the plate and hides the visor and both buttons; res is not read.
     */
    private void ajustarResultValidarTicketError(ResultadoValidacion res){
        mat.setText("");
        visor.setVisibility(View.GONE);
        denunciar.setVisibility(View.GONE);
        enviar.setVisibility(View.GONE);
    }

    /**
     * Starts the location service only if it is not running, and only on API 26 or later, as a
     * foreground service; on older versions nothing starts. Start failures are written to the
     * session log.
     */
    private void startlocationService() {
        if (this.isMyServiceRunning(LocationService.class)) {
            //Location service running
        } else {
            // Location service not running. Starting service...
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    startForegroundService(new Intent(this, LocationService.class));
                } catch (Exception ex) {
                    Utilities.escriureLog("Location service Error - " + ex.getMessage(), SessionSingleton.getInstance().getSession());
                }
            }

        }

    }

    /**
     * Stops the service only if it is running; both branches then return.
     */
    private void stoplocationService() {
        if (this.isMyServiceRunning(LocationService.class)) {
            getApplicationContext().stopService(new Intent(this, LocationService.class));
            return;
        } else {
            return;
        }
    }

    /**
     * Deletes each direct entry of the session's temporary folder. A missing folder gives a null
     * list and nothing happens, and a non-empty subfolder stays, because File.delete removes only
     * files and empty directories. Each path and its delete result are printed.
     */
    private void deleteTmpFiles() {
        SessionSingleton singleton = SessionSingleton.getInstance();
        Session sesioActual = singleton.getSession();
        String orTempPath = sesioActual.getArrelApp_temp();
        File myDir = new File(orTempPath);
        File[] files = myDir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                System.out.println(files[i].getAbsolutePath());
                System.out.println(files[i].delete());
            }
        }
    }

    /**
     * isActive drops first so late dialogs are skipped. The blink stops, the keyboard hides, the
     * selected zone id is saved to zbs_idzona and the orientation service stops. The result
     * subscriptions are disposed, so a validation finishing while the tab is hidden is not
     * rendered. Location tracking is started, not stopped, for visor modes 4 and 2.
     */
    @Override
    protected void onPause() {
        isActive = false;
        setBtnQrInterval(false);
        // Ocultem el teclat a l'hora de sortir de la pestanya
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // With no selected view this throws and is only logged, leaving zbs_idzona as it was
            // and the keyboard untouched.
            zbs_idzona = zonas.getSelectedView().getTag().toString();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mat.getWindowToken(), 0);
            Log.i("onPause: idZona: ", zbs_idzona);
        } catch (Exception ex) {
            Log.i("ZBSearch", "onPause " + ex.getMessage().toString());
        }
        stopService(new Intent(ZBSearch.this, LVServiceOrientation.class));
        super.onPause();

        if (lSubscribe != null && !lSubscribe.isDisposed())
            lSubscribe.dispose();
        if (vtSubscribe != null && !vtSubscribe.isDisposed())
            vtSubscribe.dispose();

        if ((institucio.getVer_visor_cercador().equals("4")) || institucio.getVer_visor_cercador().equals("2")) {
            try {
                startlocationService();
            } catch (Exception e) {
                Utilities.escriureLog("Start LocationService Error" + e.getMessage(), SessionSingleton.getInstance().getSession());
            }
        }
    }

    /**
     * Once the screen is hidden the checked plate is forgotten and the plate image and more-info
     * panel are hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        zbs_mat = "";
        imatgeMatricula.setVisibility(View.INVISIBLE);
        frmMasInfo.setVisibility(View.GONE);
    }

    /**
     * Closes the camera, stops the orientation service, disposes the two subscriptions made in
     * onCreate and closes the shared bulletin database.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        closeOCR(true);
        try {
            stopService(new Intent(ZBSearch.this, LVServiceOrientation.class));
        } catch (Exception ex) {

        }
        // The orientation and QR subscriptions made in onCreate end with this activity.
        if (orientationSubscribe != null) orientationSubscribe.dispose();
        if (qrSubscribe != null) qrSubscribe.dispose();
        try {
            // The database is static and shared by every UtlButlleti user; onCreate rebuilds the
            // helper when it finds it closed.
            if (UtlButlleti.db_butlleti.isOpen()) {
                UtlButlleti.db_butlleti.close();
            }
        } catch (Exception ex1) {

        }
    }

    /**
     * Handles only the sign-in request. A returned account sets the credential flag and opens
     * plate recognition; a null account or an ApiException clears the flag, the null case with a
     * toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            try {
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                if (account != null) {
                    GoogleCredentials.getInstance().setAccountalidation(true);
                    startOcr(PLATE);
                } else {
                    GoogleCredentials.getInstance().setAccountalidation(false);
                    Toast.makeText(getApplication(), "No se puede usar el servicio de ocr sin una cuenta Google", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                GoogleCredentials.getInstance().setAccountalidation(false);
                e.printStackTrace();
            }
        }

    }

    /**
     * The activity-level click handler does nothing; each button has its own listener set in
     * onCreate or onResume.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Background step does no work; its completion makes the plate camera button clickable.
     */
    @SuppressWarnings("unused")
    public class LongOperation extends AsyncTask<String, Void, String> {
        private Exception exception = null;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            btnOCR.setClickable(true);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Receives each plate read by the camera. The preview is removed and closed first, and dashes
     * are stripped, so 1234-ABC becomes 1234ABC. Reads arriving while a check runs or after a
     * close that kept the views are ignored. A plate equal to the current text changes nothing; a
     * new one is written without spaces, the country name mapped to a code for three countries,
     * and then enviar is pressed in auto mode or shown in manual mode.
     */
    @SuppressWarnings("unused")
    public void matriculaObtenida(Pair<String, String> res) {
        try {
            String plate;
            getSupportFragmentManager().beginTransaction()
                    .remove(ocrMLKitFragment).commit();
            closeOCR(true);

            plate = res.first.replace("-","");
            if (validantTicket || cameraClosedAuto) {

                //no fer res
            } else {

                visor.setText("");

                if (fakeGavaPosueloTicketActual) {
                    Log.d("Plate ZBSearch", plate);
                    if (mat.getText().equals("")) {
                        return;
                    }
                    fakeComprovaMatricula(plate);
                }
                if (mat.getText().toString().equals(plate)){

                }else{

                    is_mat_lista_especial = false;
                    mat.setText(plate.trim().replace(" ", ""));
                    // Countries other than these three leave the stored country unchanged.
                    if (res.second.equals("ESPANA"))
                        SingletonCercadorMatricula.getInstance().setPais("34");
                    else if (res.second.equals("FRANCIA"))
                        SingletonCercadorMatricula.getInstance().setPais("33");
                    else if (res.second.equals("BELGICA"))
                        SingletonCercadorMatricula.getInstance().setPais("32");


                   // performClick runs enviar's listener at once, which starts the check; it is
                   // skipped when the button is detached or not clickable.
                   if (ocrAuto && enviar.isAttachedToWindow() && enviar.isClickable())
                       enviar.performClick();

                   if (!ocrAuto) {
                       enviar.setVisibility(View.VISIBLE);
                       visor.setVisibility(View.GONE);
                   }
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Order of checks: a Google account on the device starts the camera directly. Otherwise, if a
     * previous sign-in exists, the camera starts too. Below API 26 the camera starts without
     * signing in. In every other case the sign-in screen opens and onActivityResult picks up the
     * result.
     */
    private void manageGoogleAccounts(int qrOrPlate) {
        try {
            AccountManager manager = AccountManager.get(this);
            // Accounts of type com.google on the device; any one is enough to open the camera.
            Account[] accounts = manager.getAccountsByType("com.google");

            if (accounts.length > 0) {
                GoogleCredentials.getInstance().setAccountalidation(true);
                if (qrOrPlate == PLATE) {
                    startOcr(PLATE);
                } else {
                    startOcr(QR);
                }
            } else {

                // Options are built only when the device has no such account; the client is kept
                // so the sign-in intent can be made from it.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build();
                // Build a GoogleSignInClient with the options specified by gso.
                mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
                if (account != null) {
                    GoogleCredentials.getInstance().setAccountalidation(true);
                    startOcr(qrOrPlate);
                } else {

                    // Below API 26 the camera opens without any sign-in.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                        if (qrOrPlate == PLATE) {
                            startOcr(PLATE);
                        } else {
                            startOcr(QR);
                        }

                    } else {

                        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                        startActivityForResult(signInIntent, RC_SIGN_IN);

                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // SI PULSA QUE SI DESEA CREAR UNA DENUNCIA
    private void sortiClickDenunciaraZonaBlava() {
        // Starts a report from the current plate: sets zbs_denuncia, switches to the zonablava
        // tab, stores the plate without surrounding or inner spaces in zbs_mat and
        // SingletonCercadorMatricula, then clears the form. Called by the report button, the
        // listed-plate confirmation and broadcast task 1.
        Log.i("matrucula", temp_mat);

        // Ocultem el teclat a l'hora de sortir de la pestanya
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        zbs_denuncia = true;
        tabHost.getChildCount();
        tabHost.setCurrentTabByTag("zonablava");
        zbs_mat = mat.getText().toString().trim().replace(" ", "");
        SingletonCercadorMatricula.getInstance().setMat(zbs_mat);
        mat.setText("");
        visor.setVisibility(View.GONE);
        denunciar.setVisibility(View.GONE);
        enviar.setVisibility(View.GONE);
    }

    //RECOLLIM LA LLISTA DE CARRERS SEGONS LA ZONA SELECCIONADA
    private void mostrarCarrerClickades() {

        // ALERTA. CONSULTA SOBRE QUE CARRER HA INFRINGIT LA NORMATIVA
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Asks on which street a listed plate was found, used for institution 17125. The street
        // list is loaded for the selected zone and the last street used is preselected. SI may
        // create an empty XML log file named with the street, stores the street position and zone
        // in the globals, and validates the ticket; NO clears the plate and may still create the
        // log file.
        final View layout;
        layout = inflater.inflate(R.layout.alert, null);
        spin = (Spinner) layout.findViewById(R.id.mySpinner);

        ArrCarrerZB = ZonaBlava.LlistaCarrers(zonas.getSelectedView().getTag().toString());
        dbAdapter dataAdapter = new dbAdapter(getApplicationContext(), R.layout.singleline_spinner_dropdown, ArrCarrerZB);
        spin.setAdapter(dataAdapter);

        String var = globals.get("ultima_nomCarrerZB");
        if (var != null && !var.equals("")) {
            try {
                // The saved value keeps only the text after the first space: for 12 MAJOR the
                // street MAJOR is looked up. An unknown street gives -1, and a failing selection
                // is only logged.
                var = var.substring(var.indexOf(" ") + 1);
                int pos_carrer = getPositionCarrer(var);
                spin.setSelection(pos_carrer);
            } catch (Exception e) {
                SessionSingleton singleton = SessionSingleton.getInstance();

                if (singleton.hasSession())
                    Utilities.escriureLog("error assignant carrer a l'spinner de mat_Especials: " + e.getMessage(), singleton.getSession());
            }
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AlertDialog)
                .setView(layout)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.app_alerta) + "!")
                .setMessage(getString(R.string.matricula_llista_especial))
                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            String carrerSeleccionat = ArrCarrerZB.get(spin.getSelectedItemPosition()).getDesc().toString();
                            // The log file is created only when the plate's GUARDA_LOG list flag
                            // is "1".
                            if (butlleti.get_matricules_especials("GUARDA_LOG", zbs_mat, institucio).equals("1"))
                                GeneraLogXML(true, carrerSeleccionat);
                            globals.put("pos_carrer_matespecials", String.valueOf(spin.getSelectedItemPosition()));
                            globals.put("ultima_zonaZB", zonas.getSelectedView().getTag().toString());

                        } catch (Exception ezy) {
                            Log.e(
                                    "ZBSearch",
                                    "global.put Error -" + ezy.toString());
                        }

                        try {
                            String codinst = institucio.getCodInstit();
                            validantTicket = true;
                            validaTicket();
                        } catch (Exception exz) {
                        }

                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        try {
                            mat.setText("");
                            String carrerSeleccionat = ArrCarrerZB.get(spin.getSelectedItemPosition()).getDesc().toString();

                            if (butlleti.get_matricules_especials("GUARDA_LOG", zbs_mat, institucio).equals("1"))
                                GeneraLogXML(true, carrerSeleccionat);

                        } catch (Exception ezy) {
                            Log.e(
                                    "ZBSearch",
                                    "global.put Error -" + ezy.toString());
                        }
                    }
                });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }


    // PROCESSO DE CONTROL DE ERRORES (SI CAMPOS VACIOS, NO POR INTERNET, ETC....)
    private void alertError(String mensaje) {
        // Shows an error whose OK button closes the activity; used when the zone table is empty.
        new AlertDialog.Builder(this, R.style.AlertDialog)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.app_alerta) + "!")
                .setMessage(mensaje)
                .setPositiveButton("OK", (dialog, which) -> finish()).show();

    }

    private void alertDenuciarResident() {

        // Confirms reporting a listed plate, naming the list when one is found. SI starts the
        // ticket validation and leaves for the report at once, without waiting for its answer; NO
        // clears the plate and the Denuncia's vehicle data.
        String lista = butlleti.getDescripcioLlista(zbs_mat);
        String mensaje = getString(R.string.matricula_llista_especial);
        if (lista.length() > 0) {
            mensaje += "\n" + getString(R.string.llista) + " - " + lista;
        }

        new AlertDialog.Builder(this, R.style.AlertDialog)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.app_alerta) + "!")
                .setMessage(mensaje)
                .setPositiveButton("SI", (dialog, which) -> {
                    try {
                        String codinst = institucio.getCodInstit();
                        validantTicket = true;
                        validaTicket();
                        sortiClickDenunciaraZonaBlava();
                    } catch (Exception ex) {
                    }
                })
                .setNegativeButton("NO", (dialog, which) -> {
                    mat.setText("");
                    denuncia.resetVehicle();
                }).show();

    }

    /**
     * Asks the service whether the plate zbs_mat already has reports. The progress dialog is
     * posted to the main thread through mHandler; the task itself starts only outside simulated
     * mode.
     */
    public void comprovarExisteixDenunciaWS() {
        new Thread() {
            public void run() {
                showProgress(getResources().getString(R.string.app_compobant_denuncia));
                try {

                    if (fakeGavaPosueloTicketActual == false)
                        new ComprovarExisteixDenunciaWS().execute(zbs_mat);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Runs the report lookup off the main thread and shows the answer. An empty JSON object means
     * none; any other text, the empty text left by a failure included, goes to messageDenunciat,
     * which prints and ignores text it cannot parse.
     */
    public class ComprovarExisteixDenunciaWS extends
            AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Zonablava Web
            String wsResult = "";
            try {

                if (fakeGavaPosueloTicketActual == false) {
                    wsResult = new WSCalls().wsExisteDenunciaZB(params[0]);
                } else {
                    wsResult = "te denuncia actual";
                }

            } catch (Exception ex) {
                Log.e("ComprExisteixDenunciaWS", "doInBackground() " + ex.getMessage().toString());
            }
            return wsResult;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The progress dialog from comprovarExisteixDenunciaWS is dismissed first,
                // whatever the answer.
                dismissProgress();
                if (!fakeGavaPosueloTicketActual) {
                    if (!result.equals("{}")) {
                        messageDenunciat(result);
                    }
                } else {
                    if (isTeTicketFakeMatricula)
                        mostrarAvisExisteixMatricula(ZBSearch.this, "Te denuncia fa 10 minuts");
                }

            } catch (Exception ex) {
                Log.e("ComprExisteixDenunciaWS", "onPostExecute() " + ex.getMessage().toString());
            }
        }
    }

    /**
     * Resets plate, visor, report button and the checking and listed flags; used on each resume.
     */
    private void netegaCamps() {
        visor.setVisibility(View.GONE);
        denunciar.setVisibility(View.GONE);
        mat.setText("");
        validantTicket = false;
        is_mat_lista_especial = false;
    }
    /**
     * Same reset after a connection error, also hiding both camera buttons until a later answer
     * shows them again.
     */
    private void netegaCampsError() {
        visor.setVisibility(View.GONE);
        denunciar.setVisibility(View.GONE);
        mat.setText("");
        btnOCR.setVisibility(View.GONE);
        btnQR.setVisibility(View.GONE);
        validantTicket = false;
        is_mat_lista_especial = false;
    }

    /**
     * Show the progress spinner to the user
     *
     * @param message
     */
    private void showProgress(final String message) {
        // Posted through mHandler so background threads may call it; the dialog is indeterminate
        // and its reference is kept for dismissProgress.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog = ProgressDialog.show(ZBSearch.this,
                        getString(R.string.momento_porfa), message, true);
            }
        });

    }

    private void showAlertCancelable(final String title,
                                     final String message) {
        // At most one of these alerts at a time: a call while one is showing is dropped. Its
        // single Cancel button dismisses it.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            // There is already an alert showing, do not show another one
            return;
        }

        // Show only if the alert is not already present
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAlertDialog = new AlertDialog.Builder(ZBSearch.this, R.style.AlertDialog)
                        .setIcon(android.R.drawable.ic_dialog_alert).setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    dismissAlert();
                                } catch (Exception ext) {

                                }

                            }
                        }).setCancelable(true).show();

            }
        });

    }

    /**
     * Dismiss the progress spinner
     */
    private void dismissProgress() {
        // Posted on the same handler as showProgress, so a dismiss posted after a show always runs
        // after it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
            }
        });
    }

    private void dismissAlert() {
        // Dismisses the alert from showAlertCancelable on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAlertDialog.dismiss();
            }
        });
    }

    //Mostrar un toast
    public void showToast(final String toast) {
        // Can be called from any thread; the toast is made on the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(ZBSearch.this, toast, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Hides the camera preview, plate image and camera hint, only when camera option "1" is on.
     * With close true the preview views are removed and camera results are accepted again later;
     * with false the views stay and results are ignored. Every call in this class passes true.
     * ocrOpen becomes false in both cases.
     */
    private void closeOCR(boolean close) {
        try {
            if (institucio.getOpcOCR().equals("1")) {
                ocrLayout.setVisibility(View.INVISIBLE);

                imatgeMatricula.setVisibility(View.INVISIBLE);
                textViewOCRinfo.setVisibility(View.INVISIBLE);
                if (close) {
                    ocrLayout.removeAllViews();
                    cameraClosedAuto = false;
                } else {
                    cameraClosedAuto = true;
                }
                ocrOpen = false;
            }
        } catch (Exception ex) {
            SessionSingleton singleton = SessionSingleton.getInstance();

            if (singleton.hasSession())
                Utilities.escriureLog("ZBSearch:closeOCR() " + ex.getMessage().toString(), singleton.getSession());
            Log.i("ZBSearch", "closeOCR() " + ex.getMessage().toString());
        }
    }

    /**
     * Local-first check, used unless comprovaMatriculaV2 is selected. It rejects malformed plates,
     * looks up an earlier report for the plate and zone, then branches on the plate's DENUNCIA_ZB
     * list flag: neither 0 nor 1 validates at once; 0 without zone lists handles reincidence or
     * the resident warning; zone lists build a list message; 1 decides from the first matching
     * list; an earlier report asks for confirmation. Paths that do not return end by validating
     * the ticket.
     */
    private void comprovaMatricula(){
        visor.setText("");
        // A fresh empty list, so a later text result never shows lists left from a previous plate.
        list_consultaMatriculasEspeciales = new ArrayList<MConsultaMatriculasEspeciales>();
        try {
            if (ocrAuto && licenseActive)
                enviar.setVisibility(View.INVISIBLE);
            // Ocultem el teclat a l'hora de introduïr la matricula
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // While the camera is open the field itself is upper-cased too.
            if (ocrOpen)
                mat.setText(mat.getText().toString().toUpperCase());
            zbs_mat = mat.getText().toString().toUpperCase();

            if (MatriculaUtils.isFormatMatriculaValid(zbs_mat)) {
                zbs_idzona = zonas.getSelectedView().getTag().toString();
                // An empty tag leaves the Denuncia's zone as it was.
                if (zbs_idzona.length() > 0)
                    denuncia.setIdZona(zbs_idzona);

                zbs_wsresult = "";
                TextView selectedItem = (TextView) zonas.getSelectedView();
                nomZona = selectedItem.getText().toString();
                String existeixDenuncia = gravacioButlleti.existeixDenuncia(zbs_mat, this, zbs_idzona, nomZona);

                String codinst = institucio.getCodInstit();
                //Mirem si hi ha alguna denuncia del cotxe que s'està verificant, perquè no es pot denunciar el mateix cotxe dos cops
                //La variable existeixDenuncia conté un missatge d'alerta quan ja existeix un butlletí
                if (existeixDenuncia.equals("0") &&
                        (!butlleti.get_matricules_especials("DENUNCIA_ZB", zbs_mat, institucio).equals("0") &&
                                !butlleti.get_matricules_especials("DENUNCIA_ZB", zbs_mat, institucio).equals("1"))) {
                    // Example: a plate with no earlier report and a list flag other than 0 or 1
                    // skips all list handling and validates immediately.
                    validantTicket = true;
                    validaTicket();
                    return;
                } else {
                    // Institution 88370 validates here on every path that did not validate at
                    // once, before and independent of the branches below.
                    if (codinst.equals("88370")) {

                        validaTicket();
                    }
                    if (butlleti.get_matricules_especials("DENUNCIA_ZB", zbs_mat, institucio).equals("0") && !butlleti.isIdZonesEnLlistaDeMatriculas(zbs_mat)) {
                        // Flag REINCIDENTS "1", or a simulated plate with a ticket, sends the
                        // plate and the log path from GeneraLogXML to the reincidence check, which
                        // validates only if fining is allowed.
                        if (butlleti.get_matricules_especials("REINCIDENTS", zbs_mat, institucio).equals("1") || isTeTicketFakeMatricula){
                            String datosButlleti = GeneraLogXML(false, "");
                            new ValidaReincidents().execute(codinst, zbs_mat, datosButlleti);
                        }else {
                            // Institution 17125 asks for the street instead of showing the
                            // warning.
                            if (codiNST_.equals("17125")) {//permitir seleccionar calle clicada
                                mostrarCarrerClickades();
                            } else {
                                //si no es de origen residentes, mostrar la advertencia de matricula de residente
                                if (!institucio.getOriginResidents().equals("1")) {
                                    visor.setVisibility(View.VISIBLE);
                                    visor.setTextColor(getResources().getColor(R.color.text_green));
                                    String var = getString(R.string.matricula_llista_residentes);
                                    if (institucio.getCodInstit().equals("17066")) {
                                        var = getString(R.string.matricula_llista_residentes_blanca);
                                    }
                                    visor.setText(var);

                                    String lista = butlleti.getDescripcioLlista(zbs_mat);
                                    String text = var + " \n" + getString(R.string.llista) + " - " + lista;
                                    visor.setText(text);
                                    visor.setGravity(4);
                                    is_mat_lista_especial = true;
                                    denunciar.setVisibility(View.VISIBLE);
                                    enviar.setVisibility(View.GONE);
                                    //validar ticket todas las zonas
                                    String zonaDesc = getZonaPerId(zbs_idzona);
                                    // For institution 17991, outside zones whose description
                                    // contains VER, every zone is validated.
                                    if (institucio.getCodInstit().equals("17991") && is_mat_lista_especial && !zonaDesc.contains("VER"))
                                        validaTodesZones();
                                }
                            }
                        }
                        return;
                    } else if (butlleti.isIdZonesEnLlistaDeMatriculas(zbs_mat) && existeixDenuncia.equals("0") && !institucio.getOriginResidents().equals("1")) {
                        // Reached when the plate has zone-specific list entries, no earlier
                        // report, and the institution is not residents-origin.
                        list_consultaMatriculasEspeciales = butlleti.get_matricules_especialsV2(zbs_mat, denuncia.getTipusbutlleti(), institucio, nomZona, zbs_idzona);
                        // El vehicle esta en la llista de residents
                        if(list_consultaMatriculasEspeciales.size() > 0 ) {
                            if (butlleti.get_matricules_especials("REINCIDENTS", zbs_mat, institucio).equals("1") || isTeTicketFakeMatricula){
                                String datosButlleti = GeneraLogXML(false, "");
                                new ValidaReincidents().execute(codinst, zbs_mat, datosButlleti);
                            }else {
                                visor.setVisibility(View.VISIBLE);
                                denunciar.setVisibility(View.GONE);
                                enviar.setVisibility(View.GONE);
                                int varcolor = getResources().getColor(R.color.text_green);
                                String lista = getString(R.string.matricula_llista);
                                message = "";
                                isPuedesDenuciarDeLista = true;
                                // i compta les llistes ja afegides al missatge
                                int i = 0;
                                // Each entry is one of three kinds. Zone-less entries that apply
                                // (bulletin type not Z, or authorised for ZB) join the message; a
                                // can_denunciar of 0 forbids reporting, turns the text red and
                                // ends the loop, though 17991 allows it again. Entries for a
                                // specific zone join only when it is the selected zone, or always
                                // for 77040, and show the report button. Any other entry joins in
                                // green and, with can_denunciar 0, forbids reporting and ends the
                                // loop. Example: lists A then B give the prefix, A, then comma B.
                                for (MConsultaMatriculasEspeciales matconsulta : list_consultaMatriculasEspeciales) {
                                    if ((!denuncia.getTipusbutlleti().equals("Z") && (matconsulta.getZona().equals("") || matconsulta.getZona().equals("0")))
                                            || (matconsulta.getAutorisat().equals("ZB") && (matconsulta.getZona().equals("") || matconsulta.getZona().equals("0")))) {
                                        if (i == 0) {
                                            message = lista + " " + matconsulta.getLista_name();
                                            i++;
                                        } else {
                                            message += ", " + matconsulta.getLista_name();
                                        }
                                        if (matconsulta.getCan_denunciar().equals("0")) {
                                            isPuedesDenuciarDeLista = false;
                                            varcolor = getResources().getColor(R.color.text_red);
                                            denunciar.setVisibility(View.GONE);
                                            // al denunciar de lista settear con true para que valide el ticket
                                            if(institucio.getCodInstit().equals("17991")){
                                                // Outside zones whose description contains VER the
                                                // plate is also marked as listed.
                                                if (!getZonesZB(this).get(zonas.getSelectedItemPosition()).getDesc().toUpperCase().contains("VER")){
                                                    is_mat_lista_especial = true;
                                                    isPuedesDenuciarDeLista = true;
                                                }
                                                isPuedesDenuciarDeLista = true;
                                            }
                                            break;
                                        } else {
                                            varcolor = getResources().getColor(R.color.text_green);
                                            denunciar.setVisibility(View.VISIBLE);
                                        }
                                    } else if ((!matconsulta.getAutorisat().equals("ZB") || !matconsulta.getZona().equals(zbs_idzona)) && !matconsulta.getZona().equals("")) {
                                        if (matconsulta.getZona().equals(zbs_idzona)) {
                                            varcolor = getResources().getColor(R.color.text_tab_zb);
                                            if (i != 0) {
                                                message += ", " + matconsulta.getLista_name();
                                            } else {
                                                message = lista + " " + matconsulta.getLista_name();
                                                i++;
                                            }
                                        } else {
                                            if (codiNST_.equals("77040")) {
                                                if (i != 0) {
                                                    message += ", " + matconsulta.getLista_name();
                                                } else {
                                                    message = lista + " " + matconsulta.getLista_name();
                                                    i++;
                                                }
                                            }
                                        }
                                        denunciar.setVisibility(View.VISIBLE);
                                    } else {
                                        varcolor = getResources().getColor(R.color.text_green);
                                        if (i == 0) {
                                            message = lista + " " + matconsulta.getLista_name();
                                            i++;
                                        } else {
                                            message += ", " + matconsulta.getLista_name();
                                        }
                                        if (matconsulta.getCan_denunciar().equals("0")) {
                                            isPuedesDenuciarDeLista = false;
                                            denunciar.setVisibility(View.GONE);
                                            break;
                                        }
                                    }
                                }
                                visor.setTextColor(varcolor);
                                // If reporting is still allowed, the button stays hidden and the
                                // ticket validation decides it.
                                if (isPuedesDenuciarDeLista) {
                                    denunciar.setVisibility(View.GONE);
                                    validaTicket();
                                }
                                visor.setText(message);
                            }
                            // Camera buttons come back once the lists are shown.
                            visibleOCRButtons(true);
                        }
                        return;
                    }
                    //denunciables todas las zonas
                    else if ((butlleti.get_matricules_especials("DENUNCIA_ZB", zbs_mat, institucio).equals("1")) && !institucio.getOriginResidents().equals("1")) {
                        // DENUNCIA_ZB "1": the first entry for the selected zone or with no zone
                        // decides. can_denunciar "1" allows reporting and validates; anything else
                        // shows the list in green and stops. Entries for other zones only set
                        // allowed and go on, so with no entries nothing is validated, while
                        // entries only for other zones do validate.
                        isPuedesDenuciarDeLista = false;
                        list_consultaMatriculasEspeciales = butlleti.get_matricules_especialsV2(zbs_mat, denuncia.getTipusbutlleti(), institucio, nomZona, zbs_idzona);
                        for(MConsultaMatriculasEspeciales lista_matricula: list_consultaMatriculasEspeciales){
                            if (lista_matricula.getZona().equals(zbs_idzona) || lista_matricula.getZona().equals("")){
                                int varcolor = getResources().getColor(R.color.text_tab_zb);

                                String lista = getString(R.string.matricula_llista);
                                message = lista + " " + lista_matricula.getLista_name();
                                visor.setText(message);
                                if(lista_matricula.getCan_denunciar().equals("1")){
                                    isPuedesDenuciarDeLista = true;
                                    visor.setTextColor(varcolor);
                                }else {
                                    varcolor = getResources().getColor(R.color.text_green);
                                    visor.setTextColor(varcolor);
                                    isPuedesDenuciarDeLista = false;
                                    break;
                                }
                                break;
                            }else {
                                isPuedesDenuciarDeLista = true;
                            }
                        }
                        visibleOCRButtons(true);

                        if (isPuedesDenuciarDeLista) {
                            validaTicket();

                        }
                        return;

                    } else {
                        // An earlier report exists: its warning text is shown, SI validates anyway
                        // and NO clears the plate.
                        if (!existeixDenuncia.equals("0")) {
                            new AlertDialog.Builder(this, R.style.AlertDialog)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle(getResources().getString(R.string.app_alerta) + "!")
                                    .setMessage(existeixDenuncia)
                                    .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            try {
                                                String codinst = institucio.getCodInstit();
                                                validantTicket = true;
                                                validaTicket();
                                            } catch (Exception ex) {
                                            }

                                        }
                                    })
                                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            mat.setText("");

                                        }
                                    }).show();
                            return;
                        }
                    }
                }
            } else {
                // comprova matricula errónea
                new AlertDialog.Builder(this, R.style.AlertDialog)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.zb_errorticket)
                        .setMessage(R.string.zb_matr_error)
                        .setPositiveButton(R.string.msg_accept, null).show();
                return;
            }
        } catch (Exception ez) {
            Log.i("ZBSearch",
                    "enviar.setOnClickListener "
                            + ez.getMessage().toString());
            return;
        }
        // Reached when there is no earlier report and no branch applied, for example flag 1 at a
        // residents-origin institution; the ticket is then validated.
        try {
            String codinst = institucio.getCodInstit();
            validantTicket = true;
            validaTicket();
        } catch (Exception exy) {
        }
    }


    /**
     * List-first check. It first asks the service about earlier reports when online checking is
     * on, then validates at once if there is neither a local earlier report nor a list entry. With
     * list entries it runs the reincidence check or builds a list message and may call
     * validarTicketV2 directly; with only an earlier report it asks for confirmation.
     */
    private void comprovaMatriculaV2() {

        try {
            // Prefix de llista que s'afegeix al missatge quan cal
            String prefixLlista = "";

            if (ocrAuto && licenseActive)
                enviar.setVisibility(View.INVISIBLE);

            // Ocultem el teclat a l'hora de introduïr la matricula
            getWindow()
                    .setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            if (ocrOpen)
                mat.setText(mat.getText().toString().toUpperCase());
            zbs_mat = mat.getText().toString().toUpperCase();

            try {
                // Runs before the format check, so the online lookup is sent even for a malformed
                // plate.
                if (institucio.getCheckDenunZBonline().equals("1") && !fakeGavaPosueloTicketActual) {
                    new WSCalls().wsExisteDenunciaZBV2(zbs_mat);
                }
            } catch (Exception ext) {
                SessionSingleton singleton = SessionSingleton.getInstance();

                if (singleton.hasSession())
                    Utilities.escriureLog("comprovarDenuncia(1): zbsearch: " + ext.getMessage(), singleton.getSession());
            }

            if (MatriculaUtils.isFormatMatriculaValid(zbs_mat)) {
                // PORTAMOS EL ID DE LA ZONA ELEGIDA A UN STRING
                zbs_idzona = zonas.getSelectedView().getTag().toString();
                zbs_wsresult = "";
                TextView selectedItem = (TextView) zonas.getSelectedView();
                nomZona = selectedItem.getText().toString();
                String existsDenuncia = gravacioButlleti.existeixDenuncia(zbs_mat, this, zbs_idzona, nomZona);

                String codinst = institucio.getCodInstit();
                int scrollDetect = 0;
                list_consultaMatriculasEspeciales = butlleti.get_matricules_especialsV2(zbs_mat, denuncia.getTipusbutlleti(), institucio, nomZona, zbs_idzona);
                // El vehicle esta en la llista de residents
                WSCalls wsCalls = new WSCalls();
                // Computed once for the selected zone and used while other-zone lists are joined
                // below.
                Boolean canDenunciate = canDenunciarEnEstaZona(list_consultaMatriculasEspeciales, zbs_idzona);
                if (existsDenuncia.equals("0") && list_consultaMatriculasEspeciales.size() == 0) { //sin denuncia no seguir
                    validantTicket = true;
                    validaTicket();

                } else {
                    // Institutions 88370 and 43148 validate on every path that did not validate at
                    // once, independent of the branches below.
                    if (codinst.equals("88370") || codinst.equals("43148")) {
                        validaTicket();
                    }
                    if (list_consultaMatriculasEspeciales.size() > 0) {
                        if (butlleti.get_matricules_especials("REINCIDENTS", zbs_mat, institucio).equals("1") || isTeTicketFakeMatricula){
                            String datosButlleti = GeneraLogXML(false, "");
                            new ValidaReincidents().execute(codinst, zbs_mat, datosButlleti);
                        }else {
                            visor.setVisibility(View.VISIBLE);
                            denunciar.setVisibility(View.GONE);
                            enviar.setVisibility(View.GONE);
                            int varcolor = getResources().getColor(R.color.text_green);
                            Boolean denunciarFound = false;
                            String message = "";
                            for(MConsultaMatriculasEspeciales literalMessage : list_consultaMatriculasEspeciales){
                                // First pass: an entry authorised as POL, a zone-less ZB entry, or
                                // for institution 88397 a list and a zone both containing VERD,
                                // shows that list in red and skips the second pass.
                                if ((literalMessage.getAutorisat().equals("POL")) || (literalMessage.getAutorisat().equals("ZB") && (literalMessage.getZona().equals("") || (institucio.getCodInstit().equals("88397") && literalMessage.getLista_name().contains("VERD") && nomZona.toUpperCase().contains("VERD"))))){
                                    varcolor = getResources().getColor(R.color.text_red);
                                    message = getString(R.string.matricula_llista) + "\n" + literalMessage.getLista_name();
                                    denunciarFound = true;
                                    break;
                                }
                            }
                            int i = 0;
                            if (!denunciarFound) {
                                MConsultaMatriculasEspeciales matconsulta = null;
                                // Second pass over all entries. An entry for the selected zone
                                // shows in red and, if it forbids reporting, hides the button and
                                // ends the loop. Entries for other zones are joined with a comma
                                // and newline under the list prefix, and show the button when
                                // reporting in this zone is allowed.
                                for (MConsultaMatriculasEspeciales matconsulta2 : list_consultaMatriculasEspeciales) {
                                    matconsulta = matconsulta2;
                                    if (matconsulta.getZona().equals(zonas.getSelectedView().getTag().toString())) {
                                        varcolor = getResources().getColor(R.color.text_red);
                                        message = getString(R.string.matricula_llista) + "\n" + matconsulta.getLista_name();
                                        if (matconsulta.getCan_denunciar().equals("0")) {
                                            denunciar.setVisibility(View.GONE);
                                            matconsulta.setAutorisat("ZB");
                                            break;
                                        }
                                    } else {
                                        prefixLlista = getString(R.string.matricula_llista) + "\n";
                                        if (i == 0) {
                                            message += matconsulta.getLista_name();
                                        } else {
                                            message += ",\n" + matconsulta.getLista_name();
                                        }
                                        i++;
                                        if(prefixLlista.length() > 0 && canDenunciate)
                                            denunciar.setVisibility(View.VISIBLE);
                                    }
                                }
                                // matconsulta is the last entry visited. The button is shown, then
                                // hidden again with no validation when any entry for the
                                // Denuncia's zone forbids reporting; otherwise validarTicketV2 is
                                // called directly.
                                if (matconsulta != null) {
                                    denunciar.setVisibility(View.VISIBLE);
                                    // denunciar al validar ticket
                                    String zonaDenuncia = denuncia.getZona();
                                    Boolean comprovaticket = true;
                                    for (MConsultaMatriculasEspeciales mat : list_consultaMatriculasEspeciales) {
                                        if (mat.getCan_denunciar().equals("0") && mat.getZona().equals(zonaDenuncia)) {
                                            denunciar.setVisibility(View.GONE);
                                            comprovaticket = false;
                                        }
                                    }
                                    if (comprovaticket)
                                        wsCalls.validarTicketV2(zbs_mat, zbs_idzona, codinst, scrollDetect);

                                }
                            }
                            // Example: other-zone lists A and B give A, comma, newline, B; the
                            // list prefix and a newline go in front unless the message already
                            // contains it.
                            if (message.length() > 0 && !message.contains(getString(R.string.matricula_llista)))
                                message = prefixLlista + message;

                            visor.setTextColor(varcolor);
                            visor.setText(message);
                            if(message.length() > 0)
                                visibleOCRButtons(true);
                        }
                    } else {
                        // Earlier report but no list entries: SI validates unless the institution
                        // is 88850; NO clears the plate.
                        new AlertDialog.Builder(this, R.style.AlertDialog)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(getResources().getString(R.string.app_alerta) + "!")
                                .setMessage(existsDenuncia)
                                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        try {
                                            String codinst = institucio.getCodInstit();
                                            validantTicket = true;
                                            if (!codinst.equals("88850"))
                                                validaTicket();
                                        } catch (Exception ex) {
                                        }


                                    }
                                })
                                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        mat.setText("");

                                    }
                                }).show();
                    }
                }
            } else {
                // comprova matricula erronea
                new AlertDialog.Builder(this, R.style.AlertDialog)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.zb_errorticket)
                        .setMessage(R.string.zb_matr_error)
                        .setPositiveButton(R.string.msg_accept, null).show();

            }
        } catch (Exception ez) {
            Log.i("ZBSearch", "enviar.setOnClickListener " + ez.getMessage().toString());
        }
    }

    /**
     * Calls validaTicket once for each zone row whose dboID field is found, with that zone; the
     * selected zone is then restored.
     */
    private void validaTodesZones() {
        ArrayList<dbObject> zonesZB = getZonesZB(this);
        String idZonaSeleccionada = zbs_idzona;
        for (dbObject dbO : zonesZB) {
            try {
                Field[] f = dbO.getClass().getDeclaredFields();
                String cod_inst = institucio.getCodInstit();
                for (Field campo : f) {
                    campo.setAccessible(true);
                    String name = campo.getName();
                    // Reflection reads the private dboID field of each zone object; validaTicket
                    // reads zbs_idzona when it starts a request, so each request carries its own
                    // zone.
                    String value = campo.get(dbO).toString();
                    if (name.equals("dboID")) {
                        zbs_idzona = value;
                        validaTicket();
                        Log.d("Todes zones", value);
                    }
                }
            } catch (Exception e) {
                Log.e("validaTodesZones", "catch Error" + e.toString());
            }
        }
        // The selected zone comes back once all validations are started.
        zbs_idzona = idZonaSeleccionada;

    }

    // Trocea el texto en partes de tamaño fijo
    public static List<String> splitEqually(String text, int size) {
        // Splits text into size-long pieces plus a shorter last one. Example: 40 characters with
        // size 18 give pieces 0 to 18, 18 to 36 and 36 to 40; for 36 characters the last piece is
        // empty. The text must be at least size long, or the first substring throws, and size must
        // not be 0.
        int spezi = text.length() / size;
        List<String> ret = new ArrayList<String>();
        for (int start = 0; start <= spezi; start++) {
            String selecion = "";
            if (start == 0) {
                selecion = text.substring(0, size);
                ret.add(selecion);
            } else {
                int inicio = (start * size);
                int fin = (start + 1) * size;
                if (fin >= text.length()) {
                    fin = text.length();
                }
                selecion = text.substring(inicio, fin);
                ret.add(selecion);
            }
        }
        return ret;
    }

    // AQUI SE RECIBE EL RESULTADO DE LA VALIDACION DEL TICKET Y SE MUESTRA EN EL VISOR
    public void ajustarResultValidarTicket(ResultadoValidacion res) {
        // From here on the fields are read from res.ResultadoValidacion; a missing one counts as
        // an empty answer, which takes the error path. res itself is passed on to
        // ajustarResultValidarTicketError and, for institution 88370, stored for
        // AvisoTicketActivityV3.
        ResultadoValidacionTicket resTicket = res != null && res.ResultadoValidacion != null ? res.ResultadoValidacion : new ResultadoValidacionTicket();
        // Failure or error flag. Without an error list the status message is shown, as a connector
        // error for code -101 or a generic error when empty, then the screen is reset with
        // minutes, ticket and payment zeroed and the method returns. With an error list its
        // entries are joined, so A and B give A, B, shown as a manufacturer error, and processing
        // goes on.
        if (resTicket == null || !resTicket.statusCorrect || resTicket.isError) {
            if (resTicket.listaErrores == null || resTicket.listaErrores.size() == 0) {
                if (resTicket.statusMessage != null && resTicket.statusMessage.length() > 0) {
                    if (resTicket.statusCode != null && resTicket.statusCode.equals("-101")) {
                        mostrarErrorConnector(this, resTicket.statusMessage);
                    } else {
                        messageError(resTicket.statusMessage, false);
                    }
                } else {
                    messageError("Error - validar ticket", false);
                }
            }
            if (resTicket.listaErrores == null || resTicket.listaErrores.size() <= 0) {
                resTicket.minutosRestantes = "0";
                resTicket.ticketId = "0";
                resTicket.pago = "0";
                ajustarResultValidarTicketError(res);
                return;
            }
            String errors = "";
            for (int i = 0; i < resTicket.listaErrores.size(); i++) {
                errors += resTicket.listaErrores.get(i);
                if (i < resTicket.listaErrores.size() - 1)
                    errors += ", ";
            }
            mostrarErrorFabricant(this, errors);
        }
        Session sesioActual = SessionSingleton.getInstance().getSession();
        boolean denunciable;
        boolean residentDenunciable;
        // Residents-origin institutions take resident data from the validation result itself. For
        // 88860, residents of this zone or of no zone are listed, and any one marked denunciable
        // makes reporting possible. Elsewhere a non-denunciable resident of this zone or of no
        // zone, or of any zone for 77821 and 77040, is shown in green and blocks reporting.
        if (institucio.getOriginResidents().equals("1")) {
            if (visor.getText().toString().contains(getResources().getString(R.string.zb_validating))) {
                visor.setText("");
            }
            ArrayList<TipoResidente> listaTipoResidente = resTicket.listaTipoResidente;
            if (listaTipoResidente != null && listaTipoResidente.size() > 0) {
                boolean mostrarResidents;
                if (institucio.getCodInstit().contains("88860")) {
                    denunciar.setVisibility(View.GONE);
                    visor.setTextColor(getResources().getColor(R.color.text_green));
                    String var = "";
                    mostrarResidents = true;
                    denunciable = false;
                    residentDenunciable = false;
                    for (TipoResidente residente : listaTipoResidente) {
                        if (residente.getZonaSomId().equals(denuncia.getIdZona()) || residente.getZonaSomId().equals("")) {
                            if (var.equals("")) {
                                var += getString(R.string.matricula_llista_residentes);
                            }
                            if (residente.getDenunciableZB()) {
                                var += " \n" + residente.getDescripcion().trim() + " (Denunciable)\n";
                                denunciar.setVisibility(View.VISIBLE);
                                denunciable = true;
                                residentDenunciable = true;
                            } else {
                                var += " \n" + residente.getDescripcion().trim() + "\n";
                            }
                            enviar.setVisibility(View.GONE);
                            visibleOCRButtons(true);
                            mostrarResidents = false;
                        }
                    }
                    if (!var.equals("")) {
                        visor.setText(var + "\n");
                    }
                } else {
                    mostrarResidents = true;
                    denunciable = true;
                    for (TipoResidente residente : listaTipoResidente) {
                        if (!residente.getDenunciableZB() && (residente.getZonaSomId().equals(denuncia.getIdZona())
                                || residente.getZonaSomId().equals("") || institucio.getCodInstit().equals("77821")
                                || institucio.getCodInstit().equals("77040"))) {
                            visor.setText(getString(R.string.matricula_llista_residentes) + " \n"
                                    + residente.getDescripcion().trim() + " \n\n");
                            denunciar.setVisibility(View.GONE);
                            visor.setTextColor(getResources().getColor(R.color.text_green));
                            enviar.setVisibility(View.GONE);
                            visibleOCRButtons(true);
                            mostrarResidents = false;
                            denunciable = false;
                        }
                    }
                    residentDenunciable = false;
                }
                // When no resident was shown above, every resident is listed; reporting stays
                // possible only until a non-denunciable resident is met, since later residents
                // cannot turn it back on.
                if (mostrarResidents) {
                    for (TipoResidente residente : listaTipoResidente) {
                        String var = visor.getText().toString();
                        if (var.length() > 0) {
                            var += "\n";
                        }
                        if (!residente.getDenunciableZB()) {
                            denunciar.setVisibility(View.GONE);
                            visor.setTextColor(getResources().getColor(R.color.text_green));
                            denunciable = false;
                        }
                        visor.setText(var + getString(R.string.matricula_llista_residentes) + "\n"
                                + residente.getDescripcion());
                        enviar.setVisibility(View.GONE);
                        visibleOCRButtons(true);
                        if (denunciable) {
                            denunciar.setVisibility(View.VISIBLE);
                            visor.setTextColor(getResources().getColor(R.color.text_red));
                        }
                    }
                }
            } else {
                denunciable = true;
                residentDenunciable = false;
            }
            ArrayList<TipoResidente> listaTipoResidenteOtrasZonas = resTicket.listaTipoResidenteOtrasZonas;
            // Residents of other zones are appended in a scrollable visor. A description over 18
            // characters is printed in 18-character pieces, the first space of each piece after
            // the first becoming a line break; a 30-character one gives pieces of 18 and 12.
            // Reporting, when allowed, turns the text red.
            if (listaTipoResidenteOtrasZonas != null && listaTipoResidenteOtrasZonas.size() > 0) {
                visor.setMovementMethod(ScrollingMovementMethod.getInstance());
                visor.append(getString(R.string.matricula_llista_residentes_otras_zonas));
                for (TipoResidente residente : listaTipoResidenteOtrasZonas) {
                    String descripcio = residente.getDescripcion().trim();
                    if (descripcio.length() > 18) {
                        int part = 0;
                        for (String tros : splitEqually(descripcio, 18)) {
                            if (part != 0 && tros.length() > 0 && tros.contains("")) {
                                tros = tros.replaceFirst(" ", "\n");
                            }
                            visor.append(tros);
                            part++;
                        }
                    } else {
                        visor.append("\n" + descripcio);
                    }
                    visor.append("\n");
                    enviar.setVisibility(View.GONE);
                    if (denunciable) {
                        denunciar.setVisibility(View.VISIBLE);
                        visor.setTextColor(getResources().getColor(R.color.text_red));
                    }
                }
            }
        } else {
            denunciable = true;
            residentDenunciable = false;
        }
        String descripcionTarifa = "";
        int minutosRestantes;
        // A missing or non-numeric remaining time counts as 0, the no-ticket case.
        try {
            minutosRestantes = Integer.parseInt(resTicket.minutosRestantes);
            descripcionTarifa = resTicket.descripcionTarifa;
        } catch (Exception e) {
            minutosRestantes = 0;
        }
        if (minutosRestantes == 0) {
            denuncia.setTipoMatriculaCercador("3");
        }
        // A denunciable resident on the 88860 path forces reporting back on.
        if (residentDenunciable) {
            denunciar.setVisibility(View.VISIBLE);
            denunciable = true;
        }
        ArrayList<DenunciaResultadoValidacion> listaDenuncias = resTicket.listaDenuncias;
        // Earlier reports in the result are appended one per line and an alert is shown; with
        // none, the online check may run.
        if (listaDenuncias != null && listaDenuncias.size() > 0) {
            String denunciesText = "";
            int i = 0;
            for (DenunciaResultadoValidacion d : listaDenuncias) {
                if (i > 0)
                    denunciesText += "\n";
                denunciesText += "DENUNCIA: " + d.getDenuncia(this);
                i++;
            }
            String var = visor.getText().toString();
            visor.setText(var + denunciesText);
            mostrarAvisExisteixDenunciaPrevia(this);
        } else {
            // Comprobar variable para ver si se quiere denunciar esta matricula
            checkWsDenuncias();
        }
        // Institution 88191 appends the client zone of each ticket that has one.
        if (resTicket.listaTickets != null
                && resTicket.listaTickets.size() > 0
                && institucio.getCodInstit().equals("88191")) {
            String ticket = "";
            int t = 0;
            for (TicketResultadoValidacion tick : resTicket.listaTickets) {
                if (tick.idZonaCliente != null) {
                    String linia = "Ticket en: " + tick.idZonaCliente;
                    ticket = t == 0 ? ticket + linia : ticket + "\n" + linia;
                    t++;
                }
            }
            visor.append(ticket);
        }
        // Institutions 77821 and 77040 append each ticket's zone description and time span, first
        // for tickets in zones and then, below, for the others.
        if (resTicket.listaTickets != null
                && resTicket.listaTickets.size() > 0
                && (institucio.getCodInstit().equals("77821") || institucio.getCodInstit().equals("77040"))) {
            String ticket = "";
            int t = 0;
            for (TicketResultadoValidacion tick : resTicket.listaTickets) {
                String linia = "Ticket en: " + butlleti.getZonaDesc(tick.getZonaId()) + " " + tick.getTempDesdeHasta();
                ticket = t == 0 ? ticket + linia : ticket + "\n" + linia;
                t++;
            }
            visor.append(ticket);
        }
        if (resTicket.listaTicketsNoZona != null
                && resTicket.listaTicketsNoZona.size() > 0
                && (institucio.getCodInstit().equals("77821") || institucio.getCodInstit().equals("77040"))) {
            String ticket = "";
            int t = 0;
            for (TicketResultadoValidacion tick : resTicket.listaTicketsNoZona) {
                String linia = "Ticket en: " + butlleti.getZonaDesc(tick.getZonaId()) + " " + tick.getTempDesdeHasta();
                ticket = t == 0 ? ticket + linia : ticket + "\n" + linia;
                t++;
            }
            visor.append(ticket);
        }
        // Visor mode 3 with a non-zero time: 88370 stores the result and opens the V3 notice; a
        // positive time opens the ticket notice with the first ticket's start and end, empty when
        // unreadable; a negative time shows how long the ticket has expired and offers reporting.
        if (minutosRestantes != 0 && institucio.getVer_visor_cercador().equals("3")) {
            if (minutosRestantes != 0 && institucio.getCodInstit().equals("88370")) {
                SingletonResValidacioTicket.getInstance().setRvtAddPantalla(res);
                Intent intent = new Intent(this, AvisoTicketActivityV3.class);
                intent.putExtra("zona", zbs_idzona);
                if (butlleti.getDescripcioLlista(zbs_mat).length() > 0) {
                    intent.putExtra("residenteNombre", getString(R.string.matricula_llista) + butlleti.getDescripcioLlista(zbs_mat));
                }
                denuncia.setMatriculaCercador(true);
                denuncia.setTipoMatriculaCercador("3");
                SingletonCercadorMatricula.getInstance().setMat(mat.getText().toString());
                intent.putExtra("zona", zbs_idzona);
                intent.putExtra("matricula", mat.getText().toString());
                startActivity(intent);
            } else if (minutosRestantes > 0) {
                Intent intent = new Intent(this, AvisoTicketActivity.class);
                ArrayList<TicketResultadoValidacion> listaTickets = resTicket.listaTickets;
                String tiempoInicio;
                try {
                    tiempoInicio = listaTickets.get(0).getTiempoInicio();
                } catch (Exception e) {
                    Utilities.escriureLogParkeon("Error parse tiempoInicio" + e.getMessage(), sesioActual);
                    tiempoInicio = "";
                }
                String tiempoFin;
                try {
                    tiempoFin = listaTickets.get(0).getTiempoFin();
                } catch (Exception e) {
                    Utilities.escriureLogParkeon("Error parse tiempoFin" + e.getMessage(), sesioActual);
                    tiempoFin = "";
                }
                intent.putExtra("t_start", tiempoInicio);
                intent.putExtra("t_stop", tiempoFin);
                denuncia.setMatriculaCercador(true);
                denuncia.setTipoMatriculaCercador("3");
                SingletonCercadorMatricula.getInstance().setMat(mat.getText().toString());
                intent.putExtra("zona", zbs_idzona);
                intent.putExtra("matricula", mat.getText().toString());
                intent.putExtra("descripciontarifa", descripcionTarifa);
                startActivity(intent);
            } else {
                String scrollContent = visor.getText().toString();
                visor.setText(scrollContent + "\n" + getResources().getString(R.string.zb_search_excesoticket) + "\n- "
                        + timeConvert(Math.abs(minutosRestantes)));
                String varlog = getResources().getString(R.string.zb_search_excesoticket) + "\n- "
                        + timeConvert(Math.abs(zbs_minutos));
                if (SessionSingleton.getInstance().hasSession())
                    Utilities.escriureLog(varlog, SessionSingleton.getInstance().getSession());
                escriureHistoricAparcare(varlog, resTicket.ticketId);
                visor.setTextColor(getResources().getColor(R.color.text_tab_zb));
                SingletonCercadorMatricula.getInstance().setMat(mat.getText().toString());
                denunciar.setVisibility(View.VISIBLE);
                visor.setVisibility(View.VISIBLE);
                enviar.setVisibility(View.GONE);
                afegirColorDenunciar();
                if (denunciable) {
                    visor.setTextColor(getResources().getColor(R.color.text_tab_zb));
                    denunciar.setVisibility(View.VISIBLE);
                }
            }
        } else if (minutosRestantes != 0) {
            // Other visor modes with a non-zero time render the answer here, after removing the
            // validating text.
            String af = visor.getText().toString();
            if (af.contains(getResources().getString(R.string.zb_validating))) {
                visor.setText(af.replace(getResources().getString(R.string.zb_validating), ""));
            }
            // 99999 is handled on its own: it shows that a ticket exists, without a time. Any
            // other positive time shows the time left, the tariff and, when amounts are enabled,
            // the paid amount, taken from pago or else from the first ticket.
            if (minutosRestantes > 0 && minutosRestantes != 99999) {
                is_ticket_actual = true;
                light.setImageResource(R.drawable.ic_green);
                String siTicket = getResources().getString(R.string.zb_search_siticket) + " " + timeConvert(minutosRestantes);
                if (descripcionTarifa != null && !descripcionTarifa.equals("")) {
                    siTicket += "\n" + descripcionTarifa;
                }
                String scrollContent = visor.getText().toString();
                String importe;
                if (institucio.getCercadorMostrarImport().equals("1")) {
                    if (resTicket.pago != null && resTicket.pago.length() > 0) {
                        importe = "\n" + getResources().getString(R.string.zb_aviso_ticket_importe) + " - "
                                + resTicket.pago;
                    } else if (resTicket.listaTickets != null
                            && resTicket.listaTickets.size() > 0
                            && resTicket.listaTickets.get(0) != null
                            && resTicket.listaTickets.get(0).getCantidadPago().length() > 0) {
                        importe = "\n" + getResources().getString(R.string.zb_aviso_ticket_importe) + " - "
                                + resTicket.listaTickets.get(0).getCantidadPago();
                    } else {
                        importe = "";
                    }
                } else {
                    importe = "";
                }
                visor.setText(scrollContent + "\n" + siTicket + importe);
                visor.setTextColor(getResources().getColor(R.color.text_green));
                zbs_denuncia = false;
                enviar.setVisibility(View.GONE);
                visibleOCRButtons(true);
                visor.setVisibility(View.VISIBLE);
                denunciar.setVisibility(View.GONE);
                if (SessionSingleton.getInstance().hasSession())
                    Utilities.escriureLog(siTicket, SessionSingleton.getInstance().getSession());
                escriureHistoricAparcare(siTicket, resTicket.ticketId);
            } else if (minutosRestantes == 99999) {
                is_ticket_actual = true;
                light.setImageResource(R.drawable.ic_green);
                String siTicket = getResources().getString(R.string.zb_aviso_ticet_exsist) + ":";
                if (descripcionTarifa != null && !descripcionTarifa.equals("")) {
                    siTicket += "\n" + descripcionTarifa;
                }
                String scrollContent = visor.getText().toString();
                visor.setText(scrollContent + "\n" + siTicket);
                visor.setTextColor(getResources().getColor(R.color.text_green));
                zbs_denuncia = false;
                enviar.setVisibility(View.GONE);
                visibleOCRButtons(true);
                visor.setVisibility(View.VISIBLE);
                denunciar.setVisibility(View.GONE);
                if (SessionSingleton.getInstance().hasSession())
                    Utilities.escriureLog(siTicket, SessionSingleton.getInstance().getSession());
                escriureHistoricAparcare(siTicket, resTicket.ticketId);
            } else {
                String scrollContent = visor.getText().toString();
                // Negative time: the expired text when reporting is allowed, otherwise just Ticket
                // with the time. Type 2 is recorded.
                String excesTicket = (denunciable ? getResources().getString(R.string.zb_search_excesoticket) : "Ticket :")
                        + " " + timeConvert(minutosRestantes);
                String importe;
                if (institucio.getCercadorMostrarImport().equals("1")) {
                    if (resTicket.pago != null && resTicket.pago.length() > 0) {
                        importe = "\n" + getResources().getString(R.string.zb_aviso_ticket_importe) + " - "
                                + resTicket.pago;
                    } else if (resTicket.listaTickets != null
                            && resTicket.listaTickets.size() > 0
                            && resTicket.listaTickets.get(0) != null
                            && resTicket.listaTickets.get(0).getCantidadPago().length() > 0) {
                        importe = "\n" + getResources().getString(R.string.zb_aviso_ticket_importe) + " - "
                                + resTicket.listaTickets.get(0).getCantidadPago();
                    } else {
                        importe = "";
                    }
                } else {
                    importe = "";
                }
                denuncia.setTipoMatriculaCercador("2");
                if (institucio.getCodInstit().equals("77040") || institucio.getCodInstit().equals("77821")
                        || institucio.getCodInstit().equals("30001")) {
                    // Institutions 77040, 77821 and 30001 keep cancellation data: the ticket id,
                    // falling back to the last listed ticket when empty, the amount, and the clock
                    // time when the ticket ended. Example: at 10:50 with -20 minutes the time is
                    // 10:30.
                    String ticketId = resTicket.ticketId;
                    String ticketAnulacio = ticketId.equals("") && resTicket.listaTickets != null && resTicket.listaTickets.size() > 0
                            ? resTicket.listaTickets.get(resTicket.listaTickets.size() - 1).getIdTicket()
                            : ticketId;
                    denuncia.setPalmaAnulacioTicket(ticketAnulacio);
                    denuncia.setPalmaAnulacioImport(resTicket.pago);
                    Calendar calendar = Calendar.getInstance();
                    // This parse succeeds: the same string already parsed to a non-zero value
                    // above.
                    calendar.add(Calendar.MINUTE, Integer.parseInt(resTicket.minutosRestantes));
                    int hora = calendar.get(Calendar.HOUR_OF_DAY);
                    int minut = calendar.get(Calendar.MINUTE);
                    String strHora = hora < 10 ? String.valueOf("0" + hora) : String.valueOf(hora);
                    String strMinut = minut < 10 ? String.valueOf("0" + minut) : String.valueOf(minut);
                    denuncia.setPalmaAnulacioHora(strHora + ":" + strMinut);
                }
                // Cancellation code 4 sets a deadline of now plus the remaining time plus half the
                // paid minutes, formatted yyyyMMddHHmmss. Example: at 10:00 with -20 remaining and
                // 60 paid, the deadline is 10:10. Unparsable paid minutes count as 0.
                if (institucio.getCodiAnulacio().equals("4")) {
                    Date date = new Date();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    if (resTicket.minutosPagados == "") {
                        resTicket.minutosPagados = "0";
                    }
                    int meitatPagats = 0;
                    try {
                        meitatPagats = Integer.parseInt(resTicket.minutosPagados) / 2;
                    } catch (Exception e) {
                    }
                    try {
                        Integer.parseInt(resTicket.minutosRestantes);
                    } catch (Exception e) {
                    }
                    calendar.add(Calendar.MINUTE, minutosRestantes);
                    calendar.add(Calendar.MINUTE, meitatPagats);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    denuncia.setTiempoFinalAnulacion(sdf.format(calendar.getTime()));
                }
                visor.setText(scrollContent + "\n" + excesTicket + importe);
                if (SessionSingleton.getInstance().hasSession())
                    Utilities.escriureLog(excesTicket, SessionSingleton.getInstance().getSession());
                escriureHistoricAparcare(excesTicket, resTicket.ticketId);
                if (denunciable) {
                    visor.setTextColor(getResources().getColor(R.color.text_tab_zb));
                    denunciar.setVisibility(View.VISIBLE);
                }
                visor.setVisibility(View.VISIBLE);
                enviar.setVisibility(View.GONE);
            }
            // Stores the plate for the report and closes the camera in auto mode.
            SingletonCercadorMatricula.getInstance().setMat(mat.getText().toString());
            if (ocrAuto)
                closeOCR(true);
        } else {
            // Zero minutes: when reporting is allowed the text turns red and type 3 is recorded.
            // The no-ticket text replaces the visor unless it already mentions a list, a report or
            // a ticket, in which case it is appended.
            if (denunciable) {
                denunciar.setVisibility(View.VISIBLE);
                visor.setTextColor(getResources().getColor(R.color.text_red));
                String scrollContent = visor.getText().toString();
                String noTicket = !scrollContent.toUpperCase().contains("LIST") && !scrollContent.toUpperCase().contains("DENUNCIA")
                        && !scrollContent.toUpperCase().contains("TICKET") ? getResources().getString(R.string.zb_search_noticket)
                        : scrollContent + "\n" + getResources().getString(R.string.zb_search_noticket);
                denuncia.setTipoMatriculaCercador("3");
                visor.setText(noTicket);
                afegirColorDenunciar();
            }
            visor.setVisibility(View.VISIBLE);
            enviar.setVisibility(View.GONE);
            denuncia.setMatriculaCercador(true);
            if (ocrAuto)
                closeOCR(true);
        }

        // List restrictions win over the ticket result; the flag then resets for the next plate.
        if (!isPuedesDenuciarDeLista) {
            denunciar.setVisibility(View.GONE);
        }
        isPuedesDenuciarDeLista = true;

        // More info appears when the option is on and the result lists tickets or reports; its
        // badge counts both, so 2 tickets and 1 report show 3.
        if (institucio.getOpcValidaMasinfo().equals("1") && ((resTicket.listaTickets != null && resTicket.listaTickets.size() > 0) || (resTicket.listaDenuncias != null && resTicket.listaDenuncias.size() > 0))) {
            // Si existen tickets o denuncias mostrar el + info
            frmMasInfo.setVisibility(View.VISIBLE);
            // Mostrar el numero de tickets/denuncies
            String icMasInfo = "";
            int tickets = (resTicket.listaTickets != null ? resTicket.listaTickets.size() : 0)
                    + (resTicket.listaDenuncias != null ? resTicket.listaDenuncias.size() : 0);
            icMasInfo = " " + String.valueOf(tickets);
            icMasInfoCount.setText(icMasInfo);
        }

        // Institution 30001 appends residents of other zones, one per line.
        if (institucio.getCodInstit().equals("30001")
                && resTicket.listaTipoResidenteOtrasZonas != null
                && resTicket.listaTipoResidenteOtrasZonas.size() > 0) {
            String var = visor.getText().toString() + "\n"
                    + getResources().getString(R.string.matricula_llista_otros_zones) + "\n";
            int n = 1;
            for (TipoResidente residente : resTicket.listaTipoResidenteOtrasZonas) {
                var += residente.getDescripcion();
                if (n != resTicket.listaTipoResidenteOtrasZonas.size())
                    var += "\n";
                n++;
            }
            visor.setText(var);
        }
    }

    private void checkWsDenuncias() {
        // Starts the online report lookup only when the institution enables it and simulated mode
        // is off; a failure is written to the session log.
        try {
            String var = institucio.getCheckDenunZBonline();
            var = fakeGavaPosueloTicketActual ? "1" : var;
            if (var.equals("1") && (fakeGavaPosueloTicketActual == false))
                comprovarExisteixDenunciaWS();
        } catch (Exception exz){
            SessionSingleton singleton = SessionSingleton.getInstance();

            if (singleton.hasSession())
                Utilities.escriureLog("comprovarDenuncia(1): zbsearch: " + exz.getMessage(), singleton.getSession());
        }
    }

    // AQUI SE RECIBE EL RESULTADO EN TEXTO DE LA VALIDACION DEL TICKET
    public void ajustarResultValidarTicket(String wsRes) {
        // Renders a validation answer that arrives as text. The raw text starts as the minutes
        // value and is narrowed by pattern: a plain minutes answer is parsed, one naming a zone
        // opens the ticket notice, and a structured one with visor mode 1 opens the V2 notice and
        // returns. Simulated mode and institution 43037 adjust the minutes, which must then parse
        // as an integer: positive means a valid ticket, 0 none, negative expired. Parse failures
        // land in the catch at the end.
        String minutsRestants = wsRes;
        String ticketInfo = "";
        Boolean mat_correcta = true;

        t_aparcare_validar.cancel();
        String idZona = zonas.getSelectedView().getTag().toString();// OBTENEMOS EL ID DE LA ZONA
        SessionSingleton singleton = SessionSingleton.getInstance();
        if (singleton.hasSession())
            Utilities.escriureLogParkeon("Matricula - " + zbs_mat + " de Zona - " + idZona + " " + wsRes,
                    singleton.getSession());
        try {

            String af = visor.getText().toString();
            if (af.contains(getResources().getString(R.string.zb_validating))) {
                af = af.replace(getResources().getString(R.string.zb_validating), "");
                visor.setText(af);
            }

            if (!fakeGavaPosueloTicketActual) {
                // A minutes answer not in the structured form gives minutes and a second value
                // from readJsonValidarTicket; a structured answer passing this test is read as 0
                // minutes.
                if (wsRes.contains("minutos") && (!wsRes.contains("ResultadoValidacion") || wsRes.contains("s\": \"0"))) {
                    ArrayList<String> datosJsonTicket = Utilities.readJsonValidarTicket(wsRes);
                    if (wsRes.contains("ResultadoValidacion")) {
                        ticketInfo = "0";
                        minutsRestants = "0";
                    } else {
                        minutsRestants = datosJsonTicket.get(0);
                        ticketInfo = datosJsonTicket.get(1);
                    }
                    if (!idZona.equals(zonas.getSelectedView().getTag().toString())) {
                        mat_correcta = false;
                    }

                    // Cancellation code 4 with a negative time sets a deadline of now plus half
                    // the second value plus the remaining time plus one minute; with second value
                    // 60 and -20 minutes that is 11 minutes from now.
                    if (institucio.getCodiAnulacio().equals("4")) {
                        getZonaPerId(idZona);
                        if (Integer.parseInt(minutsRestants) < 0) {
                            Date date = new Date();
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            int var = ((Integer.parseInt(ticketInfo) / 2) + Integer.parseInt(minutsRestants));
                            calendar.add(Calendar.MINUTE, var);
                            calendar.add(Calendar.MINUTE, 1);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                            String currentDateandTime = sdf.format(calendar.getTime());
                            denuncia.setTiempoFinalAnulacion(currentDateandTime);
                        }
                    } else if (institucio.getCodInstit().equals("17991") && !is_ticket_actual) {
                        // Institution 17991 without a current ticket: listed plates may show a
                        // ticket found in another zone; other plates with list entries show every
                        // list.
                        if (is_mat_lista_especial) {
                            if (Integer.parseInt(minutsRestants) > 0 && (!mat_correcta && !is_ticket_actual)) {
                                String zona_desc = getZonaPerId(idZona);
                                String resultat = visor.getText().toString();
                                if (resultat.length() > 0) {
                                    resultat += "\n";
                                    visor.setText(resultat + System.getProperty("line.separator") +
                                            getApplicationContext().getString(R.string.zb_ticket_exsist_altra_zona) + zona_desc + ", \n" +
                                            getApplicationContext().getString(R.string.palabra_ticket) + " -" + ticketInfo + ", " +
                                            getApplicationContext().getString(R.string.palabra_minuts) + " -" + minutsRestants);

                                } else {
                                    visor.setText(getApplicationContext().getString(R.string.zb_ticket_exsist_altra_zona) + zona_desc + ", \n" +
                                            getApplicationContext().getString(R.string.palabra_ticket) + " -" + ticketInfo + ", " +
                                            getApplicationContext().getString(R.string.palabra_minuts) + " -" + minutsRestants);
                                }
                            }
                        } else if (list_consultaMatriculasEspeciales != null && list_consultaMatriculasEspeciales.size() > 0) {
                            mostrarAllListasResidentes();
                        }
                    }
                }
                else if (wsRes.contains("Zona") && !(institucio.getVer_visor_cercador().equals("1"))) {
                    // A zone answer opens the ticket notice. minutsRestants still holds the raw
                    // answer, so the parse further down throws and the catch handles it; outside
                    // institution 888500 its error dialog is suppressed for answers containing
                    // Zona.
                    ArrayList<String> datosJsonTicket = Utilities.readJsonValidarTicketZones(wsRes);

                    Intent intent = new Intent(ZBSearch.this, AvisoTicketActivity.class);
                    intent.putExtra("t_start", datosJsonTicket.get(0));
                    intent.putExtra("t_stop", datosJsonTicket.get(1));
                    intent.putExtra("zona", datosJsonTicket.get(2));
                    intent.putExtra("matricula", mat.getText().toString());

                    denuncia.setMatriculaCercador(true);
                    denuncia.setTipoMatriculaCercador("1");
                    SingletonCercadorMatricula.getInstance().setMat(mat.getText().toString());
                    startActivity(intent);
                } else if ((wsRes.contains("ResultadoValidacion")) && (institucio.getVer_visor_cercador().equals("1"))) {
                    // Structured answer with visor mode 1: stored for the V2 notice, which takes
                    // over the display.
                    SingletonResValidacioTicket.getInstance().SingletonResValidacioTicket(wsRes);
                    Intent intent = new Intent(ZBSearch.this, AvisoTicketActivityV2.class);
                    intent.putExtra("zona", zbs_idzona);
                    intent.putExtra("matricula", mat.getText().toString());
                    if (butlleti.getDescripcioLlista(zbs_mat, butlleti).length() > 0) {
                        intent.putExtra("residenteNombre", getString(R.string.matricula_llista) + butlleti.getDescripcioLlista(zbs_mat, butlleti));
                    }
                    startActivity(intent);
                    return;
                }
            }

            // Resultat simulat per a les institucions de prova
            if (fakeGavaPosueloTicketActual) {
                // Simulated result: a plate with a ticket gets a random 1 to 10 minutes and ticket
                // ZB_1234, others 0 minutes.
                if (isTeTicketFakeMatricula) {
                    if (!ocrAuto)
                        visor.setVisibility(View.GONE);
                    minutsRestants = String.valueOf(new Random().nextInt(10) + 1);
                    ticketInfo = "ZB_1234";
                } else {
                    minutsRestants = "0";
                }
            }

            // Institution 43037: when the answer starts with the structured minutes prefix, the
            // number up to the next quote is used, but only if negative. Example: the prefix
            // followed by -15 gives -15; a positive number leaves the raw text, which then fails
            // to parse.
            if(institucio.getCodInstit().equals("43037")){
                if (minutsRestants.indexOf("{\"ResultadoValidacion\":{\"minutos\": \"") == 0) {
                    String str = minutsRestants.replace("{\"ResultadoValidacion\":{\"minutos\": \"", "");
                    String strMinuts = str.substring(0, str.indexOf("\""));
                    try {
                        if(Integer.parseInt(strMinuts) < 0){
                            minutsRestants = strMinuts;
                        }
                    }catch (Exception ext){

                    }
                }
            }

            // Any non-numeric text throws here and goes to the catch.
            zbs_minutos = Integer.parseInt(minutsRestants);

            aparcare.setNumber(1);

            // SI HAY TICKET EN EL RESULTADO ENTRA
            if ((zbs_minutos > 0) && mat_correcta) {
                // Positive minutes: green light, the time left is appended, reporting is hidden
                // and the ticket is written to the history.
                is_ticket_actual = true;
                light.setImageResource(R.drawable.ic_green);
                String siTicket = getResources().getString(R.string.zb_search_siticket) + " " + timeConvert(zbs_minutos);
                String scrollContent = visor.getText().toString();
                visor.setText(scrollContent + "\n" + siTicket);
                visor.setTextColor(getResources().getColor(R.color.text_green));
                zbs_denuncia = false;
                enviar.setVisibility(View.GONE);
                visor.setVisibility(View.VISIBLE);
                denunciar.setVisibility(View.GONE);
                if (singleton.hasSession())
                    Utilities.escriureLog(siTicket, singleton.getSession());
                escriureHistoricAparcare(siTicket, ticketInfo);
            } else {
                // Encendemos semaforo
                light.setImageResource(R.drawable.ic_red);
                // No valid ticket: the light turns red and the time of the infraction is stored as
                // HH:mm:ss.
                Date now = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                denuncia.setHorainfracAparcare(sdf.format(now));// ENVIA LA HORA DE LA INFRACCIÓN.

                // Zero minutes: type 3, with the no-ticket text appended once; institution 17991
                // first lists every list. Negative minutes or no current ticket: type 2 with the
                // expired time, so -90 shows 1 hora and 30 minutes.
                if (!minutsRestants.contains("-") && (zbs_minutos == 0 && mat_correcta)) {
                    String scrollContent = "";
                    denuncia.setTipoMatriculaCercador("3");
                    denuncia.setMatriculaCercador(true);
                    scrollContent = visor.getText().toString();
                    if(codiNST_.equals("17991")){
                        mostrarAllListasResidentes();
                    }

                    if (scrollContent.length() > 0){
                        scrollContent += "\n";
                    }
                    if (!scrollContent.contains(getResources().getString(R.string.zb_search_noticket)))
                        visor.setText(scrollContent + " " + getResources().getString(R.string.zb_search_noticket));

                    if (singleton.hasSession())
                        Utilities.escriureLog(getResources().getString(R.string.zb_search_noticket), singleton.getSession());
                    escriureHistoricAparcare(getResources().getString(R.string.zb_search_noticket), ticketInfo);
                    afegirColorDenunciar();
                } else if (mat_correcta && (minutsRestants.contains("-") || !is_ticket_actual)) {

                    denuncia.setTipoMatriculaCercador("2");
                    denuncia.setMatriculaCercador(true);
                    // calculem el temps que ha passat des que te el permis caducat
                    String scrollContent = visor.getText().toString();
                    visor.setText(scrollContent + "\n" + getResources().getString(R.string.zb_search_excesoticket) + "\n- " + timeConvert(Math.abs(zbs_minutos)));

                    String varlog = getResources().getString(R.string.zb_search_excesoticket) + "\n" + "- " + timeConvert(Math.abs(zbs_minutos));
                    if (singleton.hasSession())
                        Utilities.escriureLog(varlog, singleton.getSession());
                    escriureHistoricAparcare(varlog, ticketInfo);
                    visor.setTextColor(getResources().getColor(R.color.text_tab_zb));
                }
                // Every no-ticket outcome offers reporting; the list restriction at the end may
                // hide it again.
                denunciar.setVisibility(View.VISIBLE);
                visor.setVisibility(View.VISIBLE);
                enviar.setVisibility(View.GONE);
                if (ocrAuto)
                    closeOCR(true);
            }
            zbs_mat = mat.getText().toString().trim().replace(" ", "");
            validantTicket = false;

        } catch (Exception ex) {
            // Institution 888500 treats any failure as no ticket and offers reporting.
            if (institucio.getCodInstit().equals("888500")) {
                visor.setVisibility(View.VISIBLE);
                visor.setText(getResources().getString(R.string.zb_search_noticket));
                if (singleton.hasSession())
                    Utilities.escriureLog(getResources().getString(R.string.zb_search_noticket), singleton.getSession());
                escriureHistoricAparcare(getResources().getString(R.string.zb_search_noticket), "");
                afegirColorDenunciar();

                denunciar.setVisibility(View.VISIBLE);
                enviar.setVisibility(View.GONE);

            } else {
                Log.i("ZBSearch", "onPostExecute() " + ex.getMessage().toString());

                // The raw answer is shown as an error, except for answers containing Zona, visor
                // mode 1 or cancellation code 4.
                if ((!wsRes.contains("Zona")) && (!(institucio.getVer_visor_cercador().equals("1"))) && !(institucio.getCodiAnulacio().equals("4")))
                    new AlertDialog.Builder(this, R.style.AlertDialog).setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.zb_errorticket).setMessage(wsRes)
                            .setPositiveButton(R.string.msg_accept, null).show();
                visor.setText("");
                light.setImageResource(R.drawable.ic_red);
                validantTicket = false;
                // Restaurem el boto "enviar" una vegada acabada la consulta

                if (ocrAuto && licenseActive)
                    enviar.setVisibility(View.VISIBLE);
                // Escrivim el logs del proces
                escriureHistoricAparcare(getResources().getString(R.string.zb_errorticket), "");
            }

        }

        // List restrictions win over the result, as in the object overload; here the flag is not
        // reset.
        if (!isPuedesDenuciarDeLista) {
            denunciar.setVisibility(View.GONE);

        }
    }

    //MOSTRAR TODAS LAS LISTAS (RESIDENTES Y/O ALQUILADOS) QUE TIENE ESA MATRICULA
    private void mostrarAllListasResidentes() {
        // Appends each list of the current plate to the visor, each after a line break and a line
        // separator when the visor already has text; with an empty visor the first list starts it.
        if ((list_consultaMatriculasEspeciales != null) && (list_consultaMatriculasEspeciales.size() > 0)) {
            String var = visor.getText().toString();
            for (int i = 0; i < list_consultaMatriculasEspeciales.size(); i++) {
                if (var.length() > 0) {
                    var += "\n";
                    var += System.getProperty("line.separator") +
                            getApplicationContext().getString(R.string.matricula_llista) +
                            list_consultaMatriculasEspeciales.get(i).getLista_name();
                } else {
                    var = getApplicationContext().getString(R.string.matricula_llista) + list_consultaMatriculasEspeciales.get(i).getLista_name();
                }
                visor.setText(var);
            }
        }
    }

    // Coloreando el texto a denunciar
    private void afegirColorDenunciar() {
        // Uses the institution's colour index into the search colours; a non-numeric or
        // out-of-range index takes the first colour, and a zero value falls back to red.
        ConstColors constColors = new ConstColors(getApplicationContext());
        List<ConstColors.ZBSearchColors> zbSearchColors = constColors.getZBSearchColors();
        String authoritysColor = institucio.getVisualColorDenunciarZb();
        int idColorA = 0;
        try {
            ConstColors.ZBSearchColors color = zbSearchColors.get(Integer.parseInt(authoritysColor));
            idColorA = color.getColorRID();
        } catch (Exception ez) {
            ConstColors.ZBSearchColors color = zbSearchColors.get(0);
            idColorA = color.getColorRID();
        }
        if (idColorA == 0)
            idColorA = getResources().getColor(R.color.text_red);
        visor.setTextColor(idColorA);
    }

    /**
     * @param resultat
     * @param idticket
     */
    // Rutina para guardar datos para el log de actividad
    private void escriureHistoricAparcare(String resultat, String idticket) {
        // Appends one history line, with newlines flattened to spaces, and overwrites the ticket
        // number with this call's id, which may be empty, so the last call wins.
        try {
            String denLog = denuncia.getHistoricAparcare();
            // La guardamos en nuestro singleton
            denuncia.setHistoricAparcare(denLog + "\n"
                    + resultat.replace("\n", " "));
            // Guardamos en el valor numTicket el IdTicket
            denuncia.setNumTicket(idticket);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @param context
     * @param message
     */
    public void mostrarAvisExisteixMatricula(Context context, String message) {
        // SI only closes; NO clears the plate and zbs_mat.
        new AlertDialog.Builder(context, R.style.AlertDialog)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.app_alerta) + "!")
                .setMessage(message)
                .setPositiveButton("SI", null)
                .setNegativeButton("NO", (dialog, which) -> {
            zbs_mat = "";
            mat.setText("");

        }).show();
    }

    public void mostrarErrorConnector(Context context, String connector) {
        // Names the unavailable connector; OK clears the plate and zbs_mat.
        new AlertDialog.Builder(context, R.style.AlertDialog)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.app_alerta) + "!")
                .setMessage(getResources().getString(R.string.el_connector) + " \"" + connector + "\" " + getResources().getString(R.string.no_disponible))
                .setPositiveButton("Ok", (dialog, which) -> {
            zbs_mat = "";
            mat.setText("");

        }).show();
    }
    public void mostrarErrorFabricant(Context context, String connector) {
        // Names the manufacturers joined by the caller; OK only closes.
        new AlertDialog.Builder(context, R.style.AlertDialog)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.app_alerta) + "!")
                .setMessage(getResources().getString(R.string.el_fabricant) + " \"" + connector + "\" " + getResources().getString(R.string.no_disponible))
                .setPositiveButton("Ok", (dialog, which) -> {
        }).show();
    }

    /**
     * @param context
     */
    public void mostrarAvisExisteixDenunciaPrevia(Context context) {
        // Not cancelable, so the user must press the button.
        String sms = getString(R.string.zb_aviso_vehiculo_denunciado);
        new AlertDialog.Builder(context, R.style.AlertDialog)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getResources().getString(R.string.app_alerta) + "!")
                .setMessage(sms)
                .setPositiveButton("ACEPTAR", null)
                .show();

    }

    private void messageDenunciat(String resultadoJson) {

        try {
            JSONObject obj = new JSONObject(resultadoJson);
            // An empty object means no denuncias.
            if (!obj.keys().hasNext()) return;
            // Only the array under the first key counts: any entry shows the alert. A first value
            // that is not an array throws JSONException, which is printed and ignored.
            JSONArray denunciadas = obj.getJSONArray(obj.keys().next());
            if (denunciadas.length() > 0) {
                mostrarAvisExisteixDenunciaPrevia(this);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Les matricules que comencen per 1 o 2 no tenen ticket simulat
    public void fakeComprovaMatricula(String matricula) {
        // The argument must not be empty, since its first character is read. Example: 1234ABC has
        // no simulated ticket, 5678ABC has one.
        isTeTicketFakeMatricula = true;
        if (matricula.subSequence(0, 1).equals("1") || matricula.subSequence(0, 1).equals("2")) {
            isTeTicketFakeMatricula = false;
        }
    }

    /**
     * @param minsConvertir
     * @return
     */
    public String timeConvert(int minsConvertir) {
        try {
            // Drops the sign, then picks days, hours or minutes. Examples: 45 gives 45 minutes; 75
            // gives 1 hora and 15 minutes; 150 gives 2 hours 30 minutes; 1500 gives 1 dia 1 hour 0
            // minutes, with no space before the minutes word; 3000 gives 2 days 2 hours 0 minutes.
            // Returns an empty string if a resource lookup fails.
            int minutes = Math.abs(minsConvertir);
            String results = "";
            if (((minutes / 24) / 60) == 1)
                results = ((minutes / 24) / 60) + " dia " + ((minutes / 60) % 24) + " "
                        + getResources().getString(R.string.zb_search_hores) + " " + (minutes % 60)
                        + getResources().getString(R.string.zb_search_minuts);
            else if (((minutes / 24) / 60) > 0)
                results = ((minutes / 24) / 60) + " " + getResources().getString(R.string.zb_search_dies) + " " + ((minutes / 60) % 24)
                        + " " + getResources().getString(R.string.zb_search_hores) + " " + (minutes % 60) + " " + getResources().getString(R.string.zb_search_minuts);
            else if (((minutes / 60) % 24) == 1)
                results = ((minutes / 60) % 24) + " hora  " + (minutes % 60) + " "
                        + getResources().getString(R.string.zb_search_minuts);
            else if (((minutes / 60) % 24) > 0)
                results = ((minutes / 60) % 24) + " " + getResources().getString(R.string.zb_search_hores) + " "
                        + (minutes % 60) + " " + getResources().getString(R.string.zb_search_minuts);
            else
                results = (minutes % 60) + " " + getResources().getString(R.string.zb_search_minuts);
            return results;
        } catch (Exception ez) {
            Log.i("ZBSearch", "timeConvert() " + ez.getMessage().toString());
        }
        return "";
    }

    private int findFrontFacingCameraID() {

        // Returns the index of the first back-facing camera, or 1 when there is none or the lookup
        // fails.
        int id = 1;
        try {
            // Search for the first back facing camera
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    return i;
                }
            }
            return id;
        } catch (Exception e){
            e.printStackTrace();
        }
        return id;
    }

    /**
     * @param lista_MConsultaMatriculasEspeciales
     * @param idZona
     * @return false si no se puede denunciar y true si puede denunciar
     */
    private Boolean canDenunciarEnEstaZona(List<MConsultaMatriculasEspeciales> lista_MConsultaMatriculasEspeciales, String idZona){

        // True unless an entry for this zone forbids reporting. For institution 88397 in a zone
        // whose description contains VERD, each entry overrides the result, so the last entry
        // decides: a list name with VERD forbids, any other allows. An empty list or any error
        // gives true.
        try {
            Boolean denunciar = true;
            if (lista_MConsultaMatriculasEspeciales.size() > 0) {
                for (MConsultaMatriculasEspeciales mc : lista_MConsultaMatriculasEspeciales) {
                    if (mc.getZona().equals(idZona) && (mc.getCan_denunciar().equals("0"))) {
                        denunciar = false;
                    }
                    if (institucio.getCodInstit().equals("88397") && UtlButlleti.getZonaDesc(idZona, butlleti).contains("VERD")){
                        if(mc.getLista_name().contains("VERD")){
                            denunciar = false;
                        }else{
                            denunciar = true;
                        }
                    }


                }
            }
            return denunciar;

        } catch (Exception e) {
            e.printStackTrace();

        }

        return true;
    }

    /**
     * Miramos si el servicio se esta ejecutando.
     */
    @SuppressWarnings("deprecation")
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        // Scans running services for the class name; from Android 8 on this call lists only the
        // caller's own services.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds and adds a new camera preview into the camera container. It clears the container and
     * results, empties the plate, registers matriculaObtenida as the plate listener only in plate
     * mode, and passes camera size, current rotation, bulletin type and active bulletin as
     * arguments, with the institution shared through DataEasyEntranceBundle. Earlier camera images
     * of the active bulletin are deleted. Returns false if any step throws.
     */
    private boolean inicialitzarOCR(int qrOrText) {

        try {
            ocrLayout.removeAllViews();
            visibleOCRButtons(false);

            denunciar.setVisibility(View.GONE);
            visor.setVisibility(View.GONE);
            ocrLayout.setVisibility(View.VISIBLE);
            zbs_mat = "";
            mat.setText("");
            visor.setText("");
            if(qrOrText == 1)
                CustomBundleAsync.getInstance().setListener(matricula -> matriculaObtenida(matricula));
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if(qrOrText == PLATE)
                ocrMLKitFragment = new LivePreviewFragment(PLATE);
            else
                ocrMLKitFragment = new LivePreviewFragment(QR);

            String butlletiActiu = SingletonDenuncia.getInstance().getDenuncia().getButlleti();
            Bundle data = new Bundle();
            data.putInt("CameraHeightSize", cameraHeight);
            data.putInt("CameraWidthSize", cameraWidth);
            data.putInt("CameraRotation", rotation);
            data.putString("TipusButlleti",NovaDenTab.TipusButlleti);
            data.putString("ButlletiActiu", butlletiActiu);
            ocrMLKitFragment.setArguments(data);
            DataEasyEntranceBundle.getInstance().setNuevoElemento("Institucio", institucio);
            // The new fragment has no tag yet, so it is added untagged; ocrMLKitFragment keeps the
            // reference for later removal and rotation updates.
            fragmentTransaction.add(ocrLayout.getId(), ocrMLKitFragment, ocrMLKitFragment.getTag());
            fragmentTransaction.commit();
            ocrOpen = true;
            cameraClosedAuto = false;

            Utilities.deleteImagesOCR(butlletiActiu, institucio);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;

    }

    /**
     * Back is always consumed: it asks before leaving, and on yes calls
     * Utilities.EsborraImgsButActual for the session, finishes and opens Principal.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this, R.style.AlertDialog)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.menu_tornarinici)
                    .setMessage(R.string.main_sortirapp_menu)
                    .setPositiveButton(R.string.msg_si,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Esborrem les dades de l'intent
                                    SessionSingleton singleton = SessionSingleton.getInstance();
                                    if (singleton.hasSession()) {
                                        Utilities.EsborraImgsButActual(singleton.getSession());
                                    }
                                    ZBSearch.this.finish();
                                    Intent mainPage = new Intent(
                                            getApplication(), Principal.class);
                                    startActivity(mainPage);
                                }
                            }).setNegativeButton(R.string.msg_no, null).show();
            return true;
        } else
            return super.onKeyDown(keyCode, event);

    }

    private int getPositionCarrer(String carrer) {
        // Index of the first street whose description equals carrer, or -1 when none does.
        boolean trobat = false;
        int posicio = -1;
        for (int i = 0; i < ArrCarrerZB.size() && !trobat; i++) {
            if (ArrCarrerZB.get(i).getDesc().toString().equals(carrer)) {
                trobat = true;
                posicio = i;
            }
        }
        return posicio;
    }

    // Busca per reflexio la descripcio de la zona amb l'id indicat
    private String getZonaPerId(String idZona) {
        // Finds a zone's description by reflection: once an object's dboID equals idZona, the next
        // desc field read is taken. Later matches overwrite earlier ones; with no match the result
        // is empty.
        String desc = "";
        boolean trobada = false;
        for (dbObject dbO : getZonesZB(this)) {
            try {
                Field[] f = dbO.getClass().getDeclaredFields();
                for (Field campo : f) {
                    String name = campo.getName();
                    if (name.equals("dboID")) {
                        campo.setAccessible(true);
                        String value = campo.get(dbO).toString();
                        if (idZona.equals(value)) {
                            trobada = true;
                        }
                        Log.d("Zona per Id", value);
                    }
                    if (name.equals("desc") && trobada) {
                        campo.setAccessible(true);
                        desc = campo.get(dbO).toString();
                        Log.d("Zona per Id", desc);
                        trobada = false;
                    }
                }
            } catch (Exception e) {
                Log.d("Zona per Id", e.toString());
            }
        }
        return desc;
    }

    // Genera la ruta del fitxer de log XML de la matricula i, si cal, el crea
    public String GeneraLogXML(boolean crearFitxer, String carrer) {
        // Builds the log path: transfer root, MAT, institution code, terminal padded to 3, zone id
        // padded to 22 and plate padded to 10 with underscores, then date, time and the street.
        // Example: plate 1234ABC becomes 1234ABC___. Year, month, day and hour come from onCreate,
        // minutes and seconds from now. The file is created only when crearFitxer is true;
        // simulated mode and errors return an empty path.
        try {
            if (fakeGavaPosueloTicketActual) {
                return "";
            }
            String codInstit = institucio.getCodInstit();
            String matricula = zbs_mat;
            if (matricula.length() < 10) {
                for (int length = matricula.length(); length < 10; length++) {
                    matricula = matricula + "_";
                }
            }
            String idZona = zbs_idzona;
            if (idZona.length() < 22) {
                for (int length = idZona.length(); length < 22; length++) {
                    idZona = idZona + "_";
                }
            }
            SessionSingleton singleton = SessionSingleton.getInstance();
            String terminal;
            if (singleton.hasSession()) {
                terminal = Utilities.GetParametreTerminal("IDTERMINAL", singleton.getSession());
            } else {
                terminal = "";
            }
            if (terminal.length() < 3) {
                for (int length = terminal.length(); length < 3; length++) {
                    terminal = terminal + "_";
                }
            }
            Calendar ara = Calendar.getInstance();
            int segons = ara.get(Calendar.SECOND);
            int minuts = ara.get(Calendar.MINUTE);
            int hora = c.get(Calendar.HOUR_OF_DAY);
            String ruta = session.getArrelApp_transf() + "MAT" + codInstit + terminal + idZona + matricula + pad(mYear)
                    + pad(mMonth + 1) + pad(mDay) + pad(hora) + pad(minuts) + pad(segons) + carrer + ".xml";
            if (crearFitxer) {
                File file = new File(ruta);
                try {
                    file.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return ruta;
        } catch (Exception e) {
            Log.i("ZBSearch", "GeneraLogXML() " + e.getMessage().toString());
            return "";
        }
    }

    private static String pad(int valor) {
        // Two-digit padding: 7 gives 07, 12 stays 12, and larger values are unchanged.
        try {
            if (valor >= 10) {
                return String.valueOf(valor);
            }
            return "0" + String.valueOf(valor);
        } catch (Exception e) {
            Log.i("ZBSearch", "pad() " + e.getMessage().toString());
            return "";
        }
    }

    /**
     * One item per distinct zone description, holding id and description, from the static bulletin
     * database. The GROUP BY keeps this list aligned with getZonesZBwithArea. A query error
     * returns the rows read so far, possibly none.
     */
    public ArrayList<dbObject> getZonesZB(Context context) {
        ArrayList<dbObject> zones = new ArrayList<>();
        try {
            Cursor cursor = UtlButlleti.db_butlleti.rawQuery("SELECT SOM_ID, DESC_ZONA FROM ZONAS  Group by DESC_ZONA",
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    zones.add(new dbObject(cursor.getString(0), cursor.getString(1)));
                } while (cursor.moveToNext());
            }
            return zones;
        } catch (Exception e) {
            Log.i("ZBSearch", "getZonesZB() " + e.getMessage().toString());
            return zones;
        }
    }

    /**
     * Same rows as getZonesZB plus the by-area flag. Older tables without DENUNCIAS_POR_AREA are
     * detected by a probe query that throws; their zones get flag 0.
     */
    public ArrayList<Zona> getZonesZBwithArea(Context context) {
        ArrayList<Zona> zones = new ArrayList<>();
        Boolean existeixColumna;
        // Comprovem si la taula te la columna DENUNCIAS_POR_AREA
        try {
            Cursor cursor = UtlButlleti.db_butlleti.rawQuery("SELECT DENUNCIAS_POR_AREA FROM ZONAS", null);
            existeixColumna = true;
            Log.i("if exist this column", String.valueOf(cursor.getCount()));
        } catch (Exception e) {
            existeixColumna = false;
        }
        try {
            String query = existeixColumna ? "SELECT SOM_ID, DESC_ZONA, DENUNCIAS_POR_AREA FROM ZONAS  Group by DESC_ZONA"
                    : "SELECT SOM_ID, DESC_ZONA FROM ZONAS  Group by DESC_ZONA";
            Cursor cursor = UtlButlleti.db_butlleti.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (existeixColumna) {
                        zones.add(new Zona(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
                    } else {
                        zones.add(new Zona(cursor.getString(0), cursor.getString(1), "0"));
                    }
                } while (cursor.moveToNext());
            }
            return zones;
        } catch (Exception e) {
            Log.i("ZBSearch", "getZonesZB() " + e.getMessage().toString());
            return zones;
        }
    }

     /**
      * Starts or stops the QR button blink. Each call cancels the pending step; stopping restores
      * full opacity. While running, every 400 ms the opacity flips between 255 and 125 and the
      * method calls itself to schedule the next step, so one step is pending at a time.
      */
     void setBtnQrInterval(Boolean isAnimation) {
        isBtnQrInterval = isAnimation;
        if (btnQrBlinkInterval != null) {
            btnQrBlinkInterval.removeMessages(0);
        }
        if (!isBtnQrInterval) {
            bQR.getBackground().setAlpha(255);
            return;
        }
        if (isBtnQrInterval) {
            btnQrBlinkInterval = new Handler();
            btnQrBlinkInterval.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int i = 255;
                    if (bQR.getBackground().getAlpha() == 255) {
                        i = 125;
                    } else {
                        i = 255;
                    }
                    bQR.getBackground().setAlpha(i);
                    if (isBtnQrInterval) {
                        setBtnQrInterval(isBtnQrInterval);
                    } else {
                        bQR.getBackground().setAlpha(255);
                    }
                }
            }, 400);
        }
    }

    /**
     * Builds one block per distinct zone name with its tickets, newest end first, then one row per
     * denuncia from the last validation result. A list missing from the result adds no rows.
     */
    private void createAllTicketsToast(){
        ResultadoValidacion res = SingletonWsRespostes.getInstance().getWsStrJsonValidaticketFinal();
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.toast_layout, null);
        ImageView image = view.findViewById(R.id.image);
        LinearLayout lvZonasMinutes = view.findViewById(R.id.lv_alert_mas_info_zonas);
        LinearLayout lvDenuncies = view.findViewById(R.id.lv_alert_mas_info_denuncies);

        final AlertDialog.Builder builder = new AlertDialog.Builder(ZBSearch.this);
        String title = "Matricula - " + res.ResultadoValidacion.matricula + ": Mas info.";
        builder.setTitle(title);
        builder.setView(view);
        builder.setPositiveButton(android.R.string.yes, new
                DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int
                    whichButton) { // Do nothing.
            }
        });
        // The dialog is shown first; its zone, ticket and report rows are added to the shown views
        // afterwards.
        final AlertDialog alert = builder.create();
        alert.show();

        ArrayList<String> mZones = new ArrayList<>();

        if (res.ResultadoValidacion.listaTickets != null)
        for (TicketResultadoValidacion ticket : res.ResultadoValidacion.listaTickets) {
            final String zonaId = ticket.getZonaId();
            final String zonaName = butlleti.getZonaDesc(ticket.getZonaId());

            // Zones are grouped by description, so two zone ids with the same description show
            // only the first id's tickets.
            if (!mZones.contains(zonaName)) {
                lvZonasMinutes.setVisibility(View.VISIBLE);
                mZones.add(zonaName);
                //Crear l'objecte zona per mostrar el temps de la zona
                final View layoutMasInfo = inflater.inflate(R.layout.item_lv_zona_mas_info, null);
                TextView zoneTitle = layoutMasInfo.findViewById(R.id.tv_mas_info_zona_name);
                TextView zoneTime = layoutMasInfo.findViewById(R.id.masinfo_zona_minuts_total);
                final LinearLayout lvTickets = layoutMasInfo.findViewById(R.id.lv_mas_info_tickets);
                zoneTitle.setText(zonaName);
                zoneTime.setText(getMinutsTotalByZona(zonaId, res.ResultadoValidacion.listaTickets));
                lvZonasMinutes.addView(layoutMasInfo);

                // This zone's tickets, latest end time first.
                ArrayList<TicketResultadoValidacion> ticketsArray = sortTicketByFinalDate(zonaId, res.ResultadoValidacion.listaTickets);
                for (TicketResultadoValidacion tikArray : ticketsArray) {
                    final View layoutMasInfoTicket = inflater.inflate(R.layout.item_lv_ticket_mas_info, null);
                    TextView idTicket = layoutMasInfoTicket.findViewById(R.id.tv_mas_info_ticket_name);
                    LinearLayout ticketPagat, ticketNoRecarga;
                    ticketPagat = layoutMasInfoTicket.findViewById(R.id.ll_masinfo_rvertical);
                    ticketNoRecarga = layoutMasInfoTicket.findViewById(R.id.ll_masinfo_tarifa);
                    TextView hora_inici = layoutMasInfoTicket.findViewById(R.id.masinfo_ticket_hora_inici);
                    TextView hora_final = layoutMasInfoTicket.findViewById(R.id.masinfo_ticket_hora_final);
                    TextView tarifa = layoutMasInfoTicket.findViewById(R.id.masinfo_ticket_tarifa);
                    TextView minuts_pagats = layoutMasInfoTicket.findViewById(R.id.tv_mas_info_minuts_pagats);
                    TextView import_pagat = layoutMasInfoTicket.findViewById(R.id.tv_mas_info_importe);
                    TextView maquina = layoutMasInfoTicket.findViewById(R.id.masinfo_fabricante);
                    idTicket.setText(tikArray.getIdTicket());
                    hora_final.setText(tikArray.getTiempoFin());
                    hora_inici.setText(tikArray.getTiempoInicio());
                    import_pagat.setText(tikArray.getCantidadPago());
                    minuts_pagats.setText(tikArray.getMinutosPagados());
                    maquina.setText(tikArray.getFabricante());
                    // Tariff name if present, else its id, else the layout's default text.
                    if (tikArray.getTarifa() != null && tikArray.getTarifa().length() > 0)
                        tarifa.setText(tikArray.getTarifa());
                    else if (tikArray.getTarifaId() != null && tikArray.getTarifaId().length() > 0) {
                        tarifa.setText(tikArray.getTarifaId());
                    }
                    lvTickets.addView(layoutMasInfoTicket);
                }
            }
        }
        // One row per report with street and number, time, and article, section and option joined
        // by dashes.
        if (res.ResultadoValidacion.listaDenuncias != null)
        for (DenunciaResultadoValidacion denunciaResultadoValidacion : res.ResultadoValidacion.listaDenuncias) {
            lvDenuncies.setVisibility(View.VISIBLE);
            final View layoutMasInfoDenuncia = inflater.inflate(R.layout.item_lv_denuncia_mas_info, null);
            TextView direction = layoutMasInfoDenuncia.findViewById(R.id.masinfo_denuncia_adressa);
            TextView hora = layoutMasInfoDenuncia.findViewById(R.id.masinfo_denuncia_hora);
            TextView articulo = layoutMasInfoDenuncia.findViewById(R.id.masinfo_denuncia_articulo);
            TextView descripcion = layoutMasInfoDenuncia.findViewById(R.id.masinfo_denuncia_descripcion);
            direction.setText(denunciaResultadoValidacion.getCarrer() + ", " + denunciaResultadoValidacion.getNumero());
            hora.setText(denunciaResultadoValidacion.getHora());
            String articuloString = denunciaResultadoValidacion.getArticulo() + " - " + denunciaResultadoValidacion.getApartado() + " - " + denunciaResultadoValidacion.getOpcion();
            articulo.setText(articuloString);
            descripcion.setText(denunciaResultadoValidacion.getDescripcion());
            lvDenuncies.addView(layoutMasInfoDenuncia);
        }
    }

    private String getInfracciDescByArticuloApartadoOpcion(String articulo, String apartado, String opcion) {
        return butlleti.getInfraccioDescByArticuloApartadoOpcion(articulo,apartado,opcion);
    }

    private String getMinutsTotalByZona(String zonaId, ArrayList<TicketResultadoValidacion> listaTickets) {
        // Sums the paid minutes of this zone's tickets; 30 and 45 give 75. A non-numeric value
        // throws.
        int mTotal = 0;
        for (TicketResultadoValidacion tick : listaTickets) {
            if (tick.getZonaId().equals(zonaId)) {
                mTotal += Integer.valueOf(tick.getMinutosPagados());
            }
        }
        return String.valueOf(mTotal);
    }

    private ArrayList<TicketResultadoValidacion> sortTicketByFinalDate(String zonaFilter, ArrayList<TicketResultadoValidacion> tickets) {
        // Keeps this zone's tickets and sorts them by end time as text, descending; this follows
        // time order only when the end times share one fixed-width format.
        ArrayList<TicketResultadoValidacion> ret = new ArrayList<>();
        Comparator<TicketResultadoValidacion> comparator = (s1, s2) -> {
            return s2.getTiempoFin().compareTo(s1.getTiempoFin());
        };
        for (TicketResultadoValidacion tick : tickets) {
            if (tick.getZonaId().equals(zonaFilter)) {
                ret.add(tick);
            }
        }
        Collections.sort(ret, comparator);
        return ret;
    }

    private void mostrarUlldeQRlector() {
    }

    /**
     * Called by the camera fragment when no Google account is available; the preview is closed.
     */
    @Override
    public void noGoogleAcount() {
        closeOCR(true);
    }

    /**
     * Reincidence check with params institution code, plate and log path. MULTAR continues to the
     * ticket validation; any other answer, the empty one left by a failure included, shows in
     * green that fining is not allowed. A null answer shows an error and a red light.
     */
    private class ValidaReincidents extends AsyncTask<String, Void, String> {
        /**
         * Views are looked up once, when the task object is created.
         */
        ImageView light = findViewById(R.id.zbs_light);
        TextView visor = findViewById(R.id.zbs_visor);

        @Override
        protected void onPreExecute() {
            try {
                visor.setTextColor(getResources().getColor(R.color.text_color));
                String loading = getResources().getString(R.string.zb_validating);
                visor.setText(loading);
                light.setImageResource(R.drawable.ic_down);
            } catch (Exception zwx) {
                Log.i("ZBSearch", "onPreExecute2() " + zwx.getMessage().toString());
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Zonablava Web
            String wsResult = "";
            try {
                if (fakeGavaPosueloTicketActual == false) {
                    Log.i("WSCall valida: ", params[0]+" "+params[1]);
                    wsResult = new WSCalls().validarReincidents(params[0], params[1], params[2], "1");
                } else {
                    // Simulated mode returns resident, which takes the cannot-fine path.
                    wsResult = "resident";
                }
            } catch (Exception ez) {
                Log.i("ZBSearch", "doInBackground2() " + ez.getMessage().toString());
            }
            return wsResult;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (!result.equals("MULTAR")) {
                    light.setImageResource(R.drawable.ic_green);
                    visor.setVisibility(View.VISIBLE);
                    String var = getResources().getString(R.string.app_no_pot_multar);
                    visor.setText(var);
                    visor.setTextColor(getResources().getColor(R.color.text_green));
                    zbs_denuncia = false;
                    return;
                }
            } catch (Exception exzz) {
                Log.i("ZBSearch", "onPostExecute2() " + exzz.getMessage().toString());
                new AlertDialog.Builder(ZBSearch.this, R.style.AlertDialog)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.zb_errorticket)
                        .setMessage(R.string.zb_msg_error)
                        .setPositiveButton(R.string.msg_accept, null).show();
                visor.setText("");
                light.setImageResource(R.drawable.ic_red);
                return;
            }
            try {
                String codinst = institucio.getCodInstit();
                validantTicket = true;
                validaTicket();
            } catch (Exception exy) {
            }
        }

    }

    private void validaTicket(){

        // Starts one validation of the current plate in zone zbs_idzona. Test plates render their
        // built-in result instead. Otherwise the plate is recorded as validated, the validating
        // text is added to what the visor shows, so list messages stay, the light is set to
        // waiting, and a ValidaTicket task starts, except in simulated mode.
        if (isFakeMatricula) {
            ajustarResultValidarTicket(fakemat);
        } else {
            ArrayList<Zona> zones = getZonesZBwithArea(this);
            denuncia.setMatriculaValidat(mat.getText().toString());

            ImageView light = (ImageView) findViewById(R.id.zbs_light);
            TextView visor = (TextView) findViewById(R.id.zbs_visor);
            String resultat = visor.getText().toString();
            String matriculaActual = mat.getText().toString();
            visor.setTextColor(getResources().getColor(R.color.text_color));
            String loading = getResources().getString(R.string.zb_validating);
            resultat = visor.getText().toString();
            // Existing text without the validating text gets it appended; an empty visor gets only
            // the validating text.
            if (resultat.length() > 0 && !resultat.contains(loading))
                visor.setText((resultat + loading));
            else if (!resultat.contains("vali"))
                visor.setText(getResources().getString(R.string.zb_validating));
            light.setImageResource(R.drawable.ic_down);

            if(fakeGavaPosueloTicketActual == false && !isFakeMatricula){
                new ValidaTicket(getApplicationContext()).execute(matriculaActual, zbs_idzona, institucio.getCodInstit());
            }
        }
    }


    //-------------------operaciones tramos ----------------
    public List<TramoPda> getTramos(){
        // Polygons of the Denuncia's current zone, read from the bulletin database.
        return butlleti.getTramosPdaByZona(denuncia.getIdZona());
    }

    public void setTramoPda(TramoPda tramoPda) {
        // Takes a chosen polygon: dismisses the picker, stores the polygon on the shared Denuncia,
        // labels the zone with its id, clears the camera container, and brings back plate
        // recognition while hiding the picker button.
        dialogFragment.dismiss();
        SingletonDenuncia.getInstance().getDenuncia().setTramoPda(tramoPda);
        updateAdapterZonasForCarregaDescarrega(true);
        ocrLayout.removeAllViewsInLayout();
        btnOCR.setVisibility(View.VISIBLE);
        btnEscojerPoligon.setVisibility(View.GONE);
    }
    //-------------------end operaciones tramos ----------------
}
