/*
 * Activity screen for filling in a zone denuncia. It binds the shared Denuncia held by
 * SingletonDenuncia to the form fields for zone, street, infraction, vehicle, country and photos,
 * and writes each edit back to that object through text watchers and item listeners. onResume
 * rebuilds those listeners and adapters from the local SQLite butlleti tables (DETINFRAC,
 * ZB_CARRER, ZONAS, MARCA, MODELS, TIPVEH, COLORS), so values survive moving between the tabs of
 * the parent tab host. Ticket validation is asynchronous: validaTicket starts ValidaTicket, the
 * answer arrives through the WSCalls observable subscribed in javaRxSubscriber, and
 * ajustarWsResposta decides permesa and calls actuarPermesa to write the butlleti and its
 * cancellation amounts and dates. The static query helpers share one database handle obtained
 * through getSQLButlleti.
 */
package com.android.SOM_PDA;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.Aparcare;
import com.Denuncia;
import com.SessionSingleton;
import com.SingletonAparcare;
import com.SingletonDenuncia;
import com.SingletonDiaActual;
import com.UtlButlleti;
import com.android.SOM_PDA.AsyncValidacions.ValidaTicket;
import com.android.SOM_PDA.Entities.ResultadoValidacion;
import com.android.SOM_PDA.GPS.GPSTracker;
import com.android.SOM_PDA.Palma.BoundTimePickerDialog;
import com.android.SOM_PDA.Palma.CalculDataAnulacio;
import com.android.SOM_PDA.adapters.CustomPaisAdapterV2;
import com.android.SOM_PDA.adapters.dbAdapter;
import com.android.SOM_PDA.beans.ButInfraccio;
import com.android.SOM_PDA.beans.ButLloc;
import com.android.SOM_PDA.beans.ButVehicle;
import com.android.SOM_PDA.beans.Butlleta;
import com.android.SOM_PDA.beans.SiglaPais;
import com.android.SOM_PDA.beans.SiglasPais;
import com.android.SOM_PDA.beans.Tarifa;
import com.android.SOM_PDA.beans.ZbInfraccio;
import com.android.SOM_PDA.comptador.ControllerComptador;
import com.android.SOM_PDA.ui.EasyTextWatcher;
import com.android.SOM_PDA.upgrade.GetDataAsyncTask;
import com.android.SOM_PDA.utilities.MatriculaUtils;
import com.beans.IdiomaSingleton;
import com.beans.Institucio;
import com.beans.MConsultaMatriculasEspeciales;
import com.beans.Session;
import com.beans.dbObject;
import com.utilities.Utilities;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * Several fields are static (dt, this_idzona, tar, the zone and street id lists), so they outlive
 * any one instance. A new instance starts with whatever the last one left there unless onCreate or
 * onResume overwrites it. The static query helpers read this_idzona as their zone filter.
 */
public class ZonaBlava extends AppBaseActivity {
    /**
     * Created in onCreate. getSQLButlleti reuses the open UtlButlleti.db_butlleti only when this
     * is non-null, and otherwise constructs a fresh UtlButlleti to obtain a handle.
     */
    public static UtlButlleti dt;
    public static String repCarrer;
    public static String strInfrac;
    public static Tarifa tar;
    /**
     * Zone id shared by the static infraction queries, which match it with LIKE '%id%'. The zone
     * spinner listener does not treat the starting value 9009 as a real zone change, and onResume
     * replaces it with the denuncia's zone.
     */
    public static String this_idzona = "9009";
    /**
     * SOM_ID of each zone row in the order getZonesZB read it. indexOf on this list gives the
     * spinner position of a zone id. getZonesZB appends to it without clearing, so after several
     * calls an id can appear more than once and indexOf returns its first position.
     */
    private static ArrayList<String> ArrZonasZB = new ArrayList<String>();
    /**
     * Street dboids of the last LlistaCarrers or LlistaCarrers2 query, cleared and refilled by
     * each call. Unlike the adapter list, it has no leading blank row.
     */
    private static ArrayList<String> ArrDboideCarrerZB = new ArrayList<String>();
    /**
     * Bound to the thread that constructs the activity. showProgress and dismissProgress can
     * therefore be called from the worker threads this class starts and still reach the dialog on
     * that thread.
     */
    private final Handler mHandler;
    private String strMarca, strTipVeh, strDesTipVeh;
    private VariablesGlobals globals;
    private ProgressDialog mProgressDialog;
    private ProgressDialog prog;
    /**
     * True while this screen must validate the plate's ticket itself. onResume sets it false when
     * Ver_visor_cercador or OpcQuitarSegValidacio is "1"; validaTicket then does nothing and the
     * plate counts as validated.
     */
    private Boolean isConsultarValidacioTicketZonaBlavaActivity = true;
    public Butlleta zbBut;
    public ButLloc zbLloc;
    public ButVehicle zbVeh;
    public ButInfraccio zbInfrac;
    private Denuncia denuncia;
    private SingletonCercadorMatricula scm;
    private EditText data;
    private EditText num_carrer, observacions, hora, zb_objHoraInfrac_mallorca, zb_objButlleti_mallorca, zb_objImporteInfrac_mallorca;
    private Spinner zonas, carrer, spCarrers, infraccio, spColor, vehPais;
    private AutoCompleteTextView vehTipus, vehMarca, vehModelAuto, vehColorAuto, zb_objInfracObservacio, acCarrers, acInfraccio;
    private ImageButton btngallery, btncamara;
    /**
     * imprimir is set false at the start of each print attempt. It is set true again after a
     * validation answer or an out-of-time warning.
     */
    private boolean imprimir, reincident;
    /**
     * Guard for the touch listeners that scroll to the bottom. Each listener sets it and clears it
     * again before returning.
     */
    private boolean scrolled = false;
    private ScrollView scroll;
    Institucio institucio;
    /**
     * SOM_AZUL value of the denuncia's infraction, refreshed from DETINFRAC before each print
     * decision and each ticket answer. It is -1 when the id is unknown.
     */
    int som_infrac;
    private int this_somazul;
    /**
     * Photo count shown in lb_nFotos. It starts at ZBSearch.nfotosOCR, is replaced by the NPHOTOS
     * extra returned by FotosZB, and grows by one when an OCR photo is added after creation.
     */
    public int nfotos = 0;
    /**
     * Last value of ZBSearch.nfotosOCR seen here. onResume compares against it to notice a new OCR
     * photo.
     */
    private int nFotosOcr = 0;
    /**
     * Cleared by the special-list dialog in onPause when the user declines. While false, touching
     * the plate field no longer fills brand, model and colour from local vehicle data.
     */
    boolean denunciar = true;
    /**
     * Copy of the institution's APARCARE flag, read once in onCreate. When true, the street
     * spinner follows the search zone, the print paths check the tariff time window, and
     * ajustarWsResposta checks the ticket's remaining minutes for the relevant infraction types.
     */
    private boolean aparcare;
    private boolean llistaBlanca;
    private Aparcare _aparcare = null;
    private EditText butlleti;
    private ArrayList<dbObject> ArrInfracZB;
    /**
     * Text of the selected zone row. It is passed with the zone id to existeixDenuncia and to the
     * special-list query in onPause.
     */
    private String nomZona;
    private ArrayList<dbObject> ArrCarrerZB;
    private TextView lb_nFotos;
    /**
     * Set when onResume or CarrergarCarrerUltimaDenuncia restores the last zone. The next zone
     * selection callback consumes it, setting it back to false, instead of clearing the denuncia's
     * infraction, street and number.
     */
    private boolean ultimCarrer = false;
    /**
     * Zone rows, loaded once per instance and reused by later resumes.
     */
    private ArrayList<dbObject> zbZones;
    private dbAdapter zbadapter;
    private Boolean pararImprimrir;
    private String validate_result;
    /**
     * Set while a special-list alert raised from the plate field is pending. actuarPermesa writes
     * its final log entry only when this is false and no ticket minutes were found.
     */
    boolean validantResidents = false;
    /**
     * Set to the current instant by actualitsarDenunDateTime. calcularDataAnulacio, the fixed-time
     * and second cancellation dates, GeneraLogXML and the aparcare print check clone or read it,
     * so it must have been set before any of those run; onResume does this.
     */
    private Calendar c;
    /**
     * The date and time parts below come from the denuncia when it already has both a date and a
     * time, and otherwise from the clock. GeneraLogXML puts the date parts into the log file name.
     */
    private int mDay;
    private int mHour;
    private int mMinute;
    private int mMonth;
    private int mSegons;
    private int mYear;
    private String idZona;
    private String[] countryNames;
    private boolean infraccio_seleccionada = false;
    private boolean is_vehicle_dades;
    /**
     * Set when the user leaves a vehicle field with the 9 key or picks a brand. While true,
     * onResume does not overwrite the vehicle fields with stored data for the search plate.
     */
    private Boolean is_changed_vehicle = false;
    private Boolean isApplicarSegonValidacio = false;
    /**
     * Country sigla passed to updatevehicle. It starts as the first list entry and then follows
     * the country spinner.
     */
    private String strSpinnerResult;
    EditText vehMatricula;
    private Disposable lSubscribe;
    /**
     * Plate last sent to the online denuncia check. Touching the field again with the same plate
     * therefore does not repeat the call.
     */
    private String matriculaComprovada = "";
    private boolean infraccio_aparcare = false;

    private boolean is_segona_validacio = false;
    /**
     * False only while a changed plate is waiting for ticket validation. While it is false, the
     * tab listener skips printing and photos and losing focus on the plate starts validaTicket.
     * ajustarWsResposta ignores answers once it is true again.
     */
    private boolean is_validat_matricula = true;
    /**
     * True between onResume and onPause. Service errors raise a dialog only while it is true.
     */
    private boolean isActive = false;
    private Session session;
    private Spinner objSiglaPais;
    List<SiglaPais> siglasPaisList;
    private LinearLayout ll_objHoraButlletiMallorca;
    /**
     * Whether denouncing is allowed after the last check. It is set by the tab listener, the
     * ticket dialogs and ajustarWsResposta.
     */
    private boolean permesa = false;

    /**
     * Suggested texts for the infraction observation field, taken from CFG_OBSERVACIONES_PDA rows
     * of type 'Z'.
     */
    private ArrayList<String> observacionesRecomendadas = new ArrayList<>();
    private boolean infracSelected = true;
    private int counter = 0;
    /**
     * Watchers kept in fields so onResume can remove the previous instance before attaching a new
     * one. Without that, each resume would add one more watcher to the same field and every edit
     * would be written several times.
     */
    private TextWatcher numCarrerWatcher, observacionsWatcher, ticketMallorcaWatcher, importMallorcaWatcher, matriculaWatcher, observacioInfracWatcher;
    private EasyTextWatcher etw1, etw3, etw4;

    /**
     * mHandler is created here, on the thread that instantiates the activity.
     */
    public ZonaBlava() {
        mHandler = new Handler();
    }

    public boolean isInfracSelected() {
        return infracSelected;
    }

    public boolean isPermesa() {
        return permesa;
    }

    public void setPermesa(boolean permesa) {
        this.permesa = permesa;
    }

    /**
     * Picks the layout, opens the shared database handle through UtlButlleti, loads the
     * suggestions and the vehicle types, and wires the fixed widgets. When the institution flags
     * pending SOM_XLT data, it also starts GetDataAsyncTask with a handler that reports its
     * progress. Listeners that depend on the denuncia are set later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Paired with unRegisterBaseActivityReceiver in onDestroy.
        registerBaseActivityReceiver();
        institucio = SingletonInstitucion.getInstance().getInstitucio();
        // Devices from API 23 (M) up get zona_blava and older ones zona_blava_lescala. Both
        // layouts need every id looked up below, or the later calls on the missing views fail.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setContentView(R.layout.zona_blava);
        } else {
            setContentView(R.layout.zona_blava_lescala);
        }
        session = SessionSingleton.getInstance().getSession();
        session.setReimprimir(false, null);
        // dt is created before obtenerObservacionesRecomendadas runs, so getSQLButlleti can reuse
        // UtlButlleti.db_butlleti while it is open.
        dt = new UtlButlleti(this, session);
        //Cargar las observaciones recomendadas de la tabla CFG_OBSERVACIONES_PDA
        observacionesRecomendadas = obtenerObservacionesRecomendadas();
        scm = SingletonCercadorMatricula.getInstance();
        prog = new ProgressDialog(this, R.style.AlertDialog);
        // A plate carried over from the search screen is copied into the temporary plate. The
        // plate watcher compares against it to decide whether a typed plate needs a new ticket
        // validation.
        if (scm.getMat().length() > 0)
            scm.addMatToTempMat();
        Calendar jCalendar = Calendar.getInstance();
        int dia;
        dia = jCalendar.get(Calendar.DAY_OF_YEAR);
        // When the day of year stored by SingletonDiaActual is not today, the activity is closed.
        // finish() only schedules that, so the rest of onCreate still runs.
        if (SingletonDiaActual.getInstance().getDiaActual() != dia)
            finish();
        // The keyboard view shows the denkey layout with key previews turned off.
        Keyboard keyboard = new Keyboard(this, R.xml.denkey);
        KeyboardView keyboardView = (KeyboardView) findViewById(R.id.keyboardview);
        keyboardView.setKeyboard(keyboard);
        keyboardView.setPreviewEnabled(false);
        _aparcare = SingletonAparcare.getInstance().getAparcare();
        is_vehicle_dades = false;
        objSiglaPais = ( Spinner ) findViewById(R.id.sp_zb_Pais);
        //Components pantalla
        scroll = (ScrollView) findViewById(R.id.ScrollViewZB);
        zonas = (Spinner) findViewById(R.id.zb_zonas);
        butlleti = (EditText) findViewById(R.id.zb_objButlleti);
        data = (EditText) findViewById(R.id.zb_objDataInfrac);
        num_carrer = (EditText) findViewById(R.id.editTextNumCarrer);
        observacions = (EditText) findViewById(R.id.zb_objLlocObservacio);
        zb_objInfracObservacio = (AutoCompleteTextView) findViewById(R.id.zb_objInfracObservacio);
        if (observacionesRecomendadas != null && observacionesRecomendadas.size() > 0) {
            zb_objInfracObservacio.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, observacionesRecomendadas));
        }
        hora = (EditText) findViewById(R.id.zb_objHoraInfrac);
        infraccio = (Spinner) findViewById(R.id.sp_zb_selInfrac);
        acInfraccio = (AutoCompleteTextView) findViewById(R.id.ac_zb_selInfrac);
        acCarrers = (AutoCompleteTextView) findViewById(R.id.ac_zb_selCarrer);
        carrer = (Spinner) findViewById(R.id.zb_objListCarrer);
        spCarrers = (Spinner) findViewById(R.id.sp_zb_selCarrer);
        vehPais = (Spinner) findViewById(R.id.sp_zb_Pais);
        vehMatricula = (EditText) findViewById(R.id.zb_objMat);
        vehTipus = (AutoCompleteTextView) findViewById(R.id.zb_objListTipVeh);
        vehMarca = (AutoCompleteTextView) findViewById(R.id.zb_objListMarca);
        vehModelAuto = (AutoCompleteTextView) findViewById(R.id.zb_objListModel);
        vehColorAuto = (AutoCompleteTextView) findViewById(R.id.zb_objListColor);
        btngallery = (ImageButton) findViewById(R.id.btn_zb_gallery);
        btncamara = (ImageButton) findViewById(R.id.btn_zb_camara);
        lb_nFotos = (TextView) findViewById(R.id.lb_zb_nfotos);
        ll_objHoraButlletiMallorca = (LinearLayout) findViewById(R.id.ll_objHoraButlletiMallorca);
        zb_objButlleti_mallorca = (EditText) findViewById(R.id.zb_objButlleti_mallorca);
        zb_objHoraInfrac_mallorca = (EditText) findViewById(R.id.zb_objHoraInfrac_mallorca);
        zb_objImporteInfrac_mallorca = (EditText) findViewById(R.id.zb_objImporteInfrac_mallorca);

        zb_objHoraInfrac_mallorca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                obtenerHora();
            }
        });
        // The butlleti number is shown read-only; onResume fills it from the denuncia.
        butlleti.setEnabled(false);
        imprimir = true;
        // Only the exact value "1" turns on aparcare.
        if (institucio.getAPARCARE().equals("1")){
            aparcare = true;
        }else{
            aparcare = false;
        }
        // The photo count starts with the photos taken by OCR in the search screen.
        this.nFotosOcr = ZBSearch.nfotosOCR;
        nfotos +=  ZBSearch.nfotosOCR;
        lb_nFotos.setText(nfotos + "");

        //Cargamos tipos de vehículos
        ArrayList<String> zbTipus = Load_TipVehBBDD();
        vehTipus.setAdapter(new ArrayAdapter<String>(this, R.layout.dropdown_list_item, zbTipus));
        vehTipus.setText(zbTipus.get(0));
        strTipVeh = Load_IdTipVehBBDD(vehTipus.getText().toString());

        //Hay que actualizar SOM_XLT?
        final ProgressDialog pDialog = new ProgressDialog(this, R.style.AlertDialog);
        if (institucio.getActualitzarSOM_XLT()) {
            final Handler progressHandler = new Handler() {
                @Override
                public void handleMessage(Message inputMessage) {

                    // Message codes: 0 closes the dialog; 1 and 2 show download and update text; 3
                    // reports success, closes every activity and clears the update flag; 4 and 5
                    // report no data; 6 closes every activity; 10 shows a percentage passed as a
                    // String in obj.
                    switch (inputMessage.what) {
                        case 0:
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            break;
                        case 1:
                            pDialog.setMessage(getString(R.string.descarregant_dades));
                            break;
                        case 2:
                            pDialog.setMessage(getString(R.string.actualitzant_dades));
                            break;
                        case 3:
                            pDialog.setMessage(getString(R.string.datos_ok));
                            Utilities.Sleep(1500);
                            closeAllActivities();
                            institucio.setActualitzarSOM_XLT(false);
                            break;
                        case 4:
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            pDialog.setMessage(getString(R.string.no_datos_actualiz));
                            Utilities.Sleep(1000);
                            pDialog.dismiss();
                            break;
                        case 5:
                            pDialog.setMessage(getString(R.string.no_datos_actualiz));
                            Utilities.Sleep(1000);
                            pDialog.dismiss();
                            break;
                        case 6:
                            Utilities.Sleep(1500);
                            closeAllActivities();
                            break;
                        case 10:
                            String rangProgres = (String) inputMessage.obj;
                            pDialog.setMessage(getString(R.string.datos_ok) + rangProgres + "%");
                            Utilities.Sleep(1000);
                            break;
                    }
                }
            };

            try {
                //Si tenemos conexión
                if (Utilities.isOnline(getApplicationContext()) && (institucio.getUrldownloaddata() != null) && (institucio.getUrldownloaddata().length() != 0)) {
                    pDialog.setMessage(getString(R.string.comprobando_datos));
                    pDialog.setCancelable(false);
                    pDialog.show();
                    String idTerminal = Principal.idterminal;
                    GetDataAsyncTask taskUpdateXLT = new GetDataAsyncTask(this, institucio.getUrldownloaddata(), institucio.getDboIdInstit(), idTerminal, institucio.getUltimaActualitzacio(), progressHandler, "zonablava");
                    taskUpdateXLT.execute();
                } else {
                    // No case of the handler matches 101, so without connection or URL nothing is
                    // shown.
                    progressHandler.sendEmptyMessage(101);
                }
            } catch (Exception e) {
                Log.e("errSOM_PDA: ZonaBlava", "oncreate3 " + e.getMessage().toString());
            }
        }
    }


    /**
     * Returns the DESCRIPCION of every CFG_OBSERVACIONES_PDA row whose TIPO_DENUNCIA is 'Z'. On a
     * query error it returns the rows read so far, possibly none. The cursor is closed either way.
     */
    private ArrayList<String> obtenerObservacionesRecomendadas() {
        SQLiteDatabase sql = getSQLButlleti();
        Cursor c = null;
        ArrayList<String> observacionesList = new ArrayList<>();
        try {
            c = sql.rawQuery("SELECT DESCRIPCION FROM CFG_OBSERVACIONES_PDA where TIPO_DENUNCIA = 'Z';", null);

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        observacionesList.add(c.getString(0));
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "Load_Observaciones " + e.getMessage().toString());
        }

        if (c != null) {
            if (!c.isClosed()) {
                c.close();
            }
        }
        return observacionesList;
    }

    /**
     * Wraps the base context before the activity is attached, so resources load in the language
     * chosen in IdiomaSingleton.
     */
    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(updateBaseContextLocale(base));
    }

    /**
     * Also sets the JVM default locale, which the SimpleDateFormat instances built with
     * Locale.getDefault() then use.
     */
    private Context updateBaseContextLocale(Context context) {
        Locale codidiomaLocale = IdiomaSingleton.getInstance().getCodidiomaLocale();
        Locale.setDefault(codidiomaLocale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, codidiomaLocale);
        }

        return updateResourcesLocaleLegacy(context, codidiomaLocale);
    }

    /**
     * From API 24 (N) a new configuration context is returned. Older versions change the
     * configuration of the given resources in place and return the same context.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    /**
     * Clears brand, model and colour. The plate watcher calls it when the plate changes, so data
     * from another vehicle is not kept.
     */
    private void netegarMarcaModelColor() {
        vehMarca.setText("");
        vehModelAuto.setText("");
        vehColorAuto.setText("");
    }

    /**
     * Refills the model suggestions for a brand code from MODELS; only the item layout differs
     * below API 23.
     */
    private void cargarModelos(String codiMarca) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            vehModelAuto.setAdapter(new ArrayAdapter<>(this, R.layout.dropdown_list_item, Load_Modelos(codiMarca)));
        } else {
            vehModelAuto.setAdapter(new ArrayAdapter<>(this, R.layout.dropdown_list_item_left, Load_Modelos(codiMarca)));
        }


    }

    /**
     * Can be called from any thread because the work is posted through mHandler. An earlier dialog
     * that is still showing is closed first, so only one is visible.
     */
    final void showProgress(final String spinnerActivityValue) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                mProgressDialog = ProgressDialog.show(ZonaBlava.this, getString(R.string.momento_porfa),
                        spinnerActivityValue, true);
            }
        });

    }

    /**
     * Expects a prior showProgress call, because it dismisses mProgressDialog without a null
     * check.
     */
    private void dismissProgress() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Returns the last index whose sigla equals search_pais, or 0 when none does. When the
     * institution makes the country mandatory, nothing matched and the search has no country, it
     * returns 1 instead. Example: list [blank, A, B], search "C", PaisObligatori "1" and an empty
     * search country give 1.
     */
    private int getPositionPais(String search_pais) {
        int position_pais = 0;
        for (int i = 0; i < siglasPaisList.size(); i++) {
            if (siglasPaisList.get(i).getSiglaPais().equals( search_pais ))
                position_pais = i;
        }
        return ((institucio.getPaisObligatori().equals("1")) && (position_pais == 0) && (SingletonCercadorMatricula.getInstance().getPais().length() == 0)) ? 1 : position_pais;
    }

    /**
     * Subscribed on every onResume, replacing the earlier subscription (a tab switch pauses this
     * screen without stopping it), and disposed in onStop. Each event closes the validation
     * progress dialog first, then is ignored when this tab is not on screen.
     */
    private void javaRxSubscriber() {
        disposeSubscribe();
        lSubscribe = WSCalls.mObservable.subscribe(strWsCall -> {
            int option = -1;

            //Tancar la progress i el message
            if (prog.isShowing())
                prog.dismiss();
            if (!this.getWindow().getDecorView().getRootView().isShown())
                return;

            // Maps the name of the finished call to an option. wsExisteDenunciaZBV2 gets 5, which
            // no case below handles, and unknown names keep -1, so those events only close the
            // dialog.
            switch (strWsCall) {
                case "wsValidaTicketV2":
                    option = 0;
                    break;
                case "wsValidaTicketV3":
                    option = 1;
                    break;
                case "wsValidaTicketV4":
                    option = 2;
                    break;
                case "wsValidaTicketFinalGps":
                    option = 3;
                    break;
                case "wsValidaTicketFinal":
                    option = 4;
                    break;
                case "wsExisteDenunciaZBV2":
                    option = 5;
                    break;
                case "errorWSCalls":
                    option = 6;
                    break;
            }

            switch (option) {
                case 0: {
                    // The three ticket versions read their stored answer from SingletonWsRespostes
                    // and pass it to the String overload of ajustarWsResposta.
                    ajustarWsResposta(SingletonWsRespostes.getInstance().getWsStrJsonValidaticketV2());
                }

                break;
                case 1: {
                    ajustarWsResposta(SingletonWsRespostes.getInstance().getWsStrJsonValidaticketV3());
                }

                break;
                case 2: {
                    // The visibility check here repeats the one above, so the V4 answer is also
                    // dropped when the screen is hidden.
                    if (this.getWindow().getDecorView().getRootView().isShown())
                        ajustarWsResposta(SingletonWsRespostes.getInstance().getWsStrJsonValidaticketV4());
                }

                break;
                // Both final answers share one handler. Only a result whose inner
                // ResultadoValidacion reports statusCorrect is forwarded; anything else is dropped
                // after the dialog closes.
                case 3:
                case 4: {
                    ResultadoValidacion resultado = SingletonWsRespostes.getInstance().getWsStrJsonValidaticketFinal();
                    if (null != resultado && null != resultado.ResultadoValidacion) {
                        if (resultado.ResultadoValidacion.statusCorrect)
                            ajustarWsResposta(resultado);
                    }
                }

                break;
                case 6:
                    messageError(SingletonWsRespostes.getInstance().getErrorWSCalls());
                    break;
            }
        });
    }

    /**
     * Writes the error to the log, then shows it only while this screen is active. Accepting the
     * dialog closes the activity.
     */
    private void messageError(String errorWSCalls) {
        session = SessionSingleton.getInstance().getSession();
        Utilities.escriureLogParkeon("ERROR" + errorWSCalls,session);
        if (isActive) {
            new AlertDialog.Builder(this, R.style.AlertDialog)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("ERROR !")
                    .setMessage(errorWSCalls)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                closeApp();
                            } catch (Exception e) {
                            }
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Starts GPSTracker only when OPC_TRACKING is "2" and the tracker is not running. From API 26
     * (O) a foreground service start is needed; older versions use startService. Any error goes to
     * the tracking log.
     */
    private void startForegroundGpsTracker() {
        try {
            if (UtlButlleti.get_instiparametre("OPC_TRACKING",session).equals("2")) {
                if (!GPSTracker.isStarted) {
                    Intent startIntent = new Intent(this, GPSTracker.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(startIntent);
                    } else {
                        startService(startIntent);
                    }
                }
            }
        }catch (Exception e){
            Utilities.escriureLogTracking("Error startForegroundGpsTracker" + e.getMessage());
        }
    }

    /**
     * Closes the shared handle. getSQLButlleti checks isOpen and reopens the handle for the next
     * caller.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
        try {
            if (UtlButlleti.db_butlleti.isOpen())
                UtlButlleti.db_butlleti.close();
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds everything that depends on the shared denuncia: listeners; adapters for zones,
     * streets, infractions, countries and vehicles; restored field values; and the tab listener.
     * It runs on every return to this tab, so each watcher is removed before it is added again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Reassigns the shared handle, reopening it if an earlier onDestroy closed it.
        UtlButlleti.db_butlleti = getSQLButlleti();

        startForegroundGpsTracker();
        // Institutions with TipoNumCarrerInfaccio "1" get a numeric keyboard for the street
        // number.
        if (institucio.getTipoNumCarrerInfaccio().equals("1"))
            num_carrer.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Only the width is used, to size the street dropdown.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        getApplicationContext();

        javaRxSubscriber();
        globals = VariablesGlobals.getInstance();
        denuncia = SingletonDenuncia.getInstance().getDenuncia();
        boolean isCercador = denuncia.getIsComencatACercador();
        infracSelected = true;
        try {
            // A new butlleti number is requested only when the denuncia has none yet. The field
            // then shows whatever number the denuncia holds, and any error leaves the field
            // unchanged.
            if(denuncia.getButlleti().equals("")) {
                UtlButlleti.crearNumButlleta(getApplicationContext(), IniciBBDD.institucio, NovaDenTab.TipusButlleti);
            }
            ControllerComptador comptador = new ControllerComptador(this);
            String nomComptador = comptador.toString();
            butlleti.setText(denuncia.getButlleti());

        } catch (Exception e) {
        }

        num_carrer.removeTextChangedListener(numCarrerWatcher);
        numCarrerWatcher = new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Empty text is not copied, so clearing the field leaves the last non-empty number in
            // the denuncia.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0)
                    denuncia.setNum(s.toString());
            }
        };
        num_carrer.addTextChangedListener(numCarrerWatcher);
        observacions.removeTextChangedListener(observacionsWatcher);
        observacions.addTextChangedListener(observacionsWatcher = new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // As with the number, an emptied field keeps the last non-empty observation in the
            // denuncia.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0)
                    denuncia.setLlocObservacions(s.toString());
            }
        });
        // A touch on the field before it gains focus copies its current text into the denuncia.
        // Returning false lets the touch go on to focus the field.
        observacions.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!observacions.hasFocus()) {
                    if (observacions.getText().length() > 0)
                        denuncia.setLlocObservacions(observacions.getText().toString());
                }
                return false;
            }
        });

        // A picked type is turned back into its TIPVEH code for strTipVeh, and focus moves on to
        // the brand.
        vehTipus.setOnItemClickListener((parent, view, position, id) -> {
            try {
                strDesTipVeh = vehTipus.getText().toString();
                strTipVeh = Load_IdTipVehBBDD(strDesTipVeh);
                vehMarca.requestFocus();
            } catch (Exception e) {
                Log.e("errSOM_PDA: ZonaBlava", "vehTipus.setOnItemCLickListener " + e.getMessage().toString());
            }
        });

        // Only a key event for 9 is handled: focus moves to the brand and the vehicle counts as
        // edited. Other actions fall through to the default handling.
        vehTipus.setOnEditorActionListener((v, actionId, event) -> {
            try {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_9) {
                    vehMarca.requestFocus();
                    is_changed_vehicle = true;
                    return true;
                }
            } catch (Exception e) {
                Log.e("errSOM_PDA: ZonaBlava", "vehTipus.setOnEditorActionListener " + e.getMessage().toString());
            }
            return false;
        });

        //Cargamos las marcas
        vehMarca.setAdapter(new ArrayAdapter<>(this, R.layout.dropdown_list_item, Load_Marca()));
        // Picking a brand stores its code and name in the denuncia and logs both. It then reloads
        // the models for that code and empties the model field, so a model of the earlier brand is
        // not kept.
        vehMarca.setOnItemClickListener((parent, view, position, id) -> {
            try {
                strMarca = Load_IdMarca(vehMarca.getText().toString());
                denuncia.setIdMarca(strMarca);
                denuncia.setDesmarca(vehMarca.getText().toString());
                Utilities.escriureLogDenuncia("Marca que veu el controlador(spinner): " + vehMarca.getText().toString());
                Utilities.escriureLogDenuncia("CodiMarca(spinner): " + strMarca);
                cargarModelos(strMarca);
                is_changed_vehicle = true;
                vehModelAuto.setText("");
                vehModelAuto.requestFocus();

            } catch (Exception e) {
                Log.e("errSOM_PDA: ZonaBlava", "vehTipus.setOnEditorActionListener " + e.getMessage().toString());
            }

        });
        // The 9 key reloads models for the typed brand text, like a pick. An unknown brand gives
        // code "" and an empty model list.
        vehMarca.setOnEditorActionListener((v, actionId, event) -> {
            try {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_9) {
                    cargarModelos(Load_IdMarca(vehMarca.getText().toString()));
                    vehModelAuto.requestFocus();
                    is_changed_vehicle = true;
                    return true;
                }
            } catch (Exception e) {
                Log.e("errSOM_PDA: ZonaBlava", "vehMarca.setOnEditorActionListener " + e.getMessage().toString());
            }
            return false;
        });

        vehModelAuto.setOnItemClickListener((parent, view, position, id) -> {
            try {
                denuncia.setModel(vehModelAuto.getText().toString());
            } catch (Exception e) {
                Log.e("err vehModelAuto", "vehTipus.setOnEditorActionListener " + e.getMessage().toString());
            }
        });
        // A touch on the already focused field scrolls the form to the bottom so the dropdown is
        // visible. scrolled is cleared before returning, so every such touch scrolls again.
        vehModelAuto.setOnTouchListener((v, event) -> {

            if (vehModelAuto.hasFocus() && !scrolled) {
                scroll.fullScroll(ScrollView.FOCUS_DOWN);
                scrolled = true;
                vehModelAuto.requestFocus();
            }
            scrolled = false;
            return false;
        });
        vehModelAuto.setOnEditorActionListener((v, actionId, event) -> {
            try {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_9) {
                    is_changed_vehicle = true;
                    return true;
                }
            } catch (Exception e) {
                Log.e("errSOM_PDA: ZonaBlava", "vehTipus.setOnEditorActionListener " + e.getMessage().toString());
            }
            return false;
        });
        vehModelAuto.removeTextChangedListener(etw3);
        // Every edit of the model text goes straight to the denuncia. The previous watcher is
        // removed first.
        etw3 = new EasyTextWatcher(vehModelAuto, (watchedView, text, start, before, count) -> {
            denuncia.setModel(vehModelAuto.getText().toString());
        });

        //Cargamos color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            vehColorAuto.setAdapter(new ArrayAdapter<String>(this, R.layout.dropdown_list_item, Load_Colors()));
        } else {
            vehColorAuto.setAdapter(new ArrayAdapter<String>(this, R.layout.dropdown_list_item_left, Load_Colors()));
        }
        vehColorAuto.setOnEditorActionListener((v, actionId, event) -> {
            try {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_9) {
                    is_changed_vehicle = true;
                    return true;
                }
            } catch (Exception e) {
                Log.e("errSOM_PDA: ZonaBlava", "vehTipus.setOnEditorActionListener " + e.getMessage().toString());
            }
            return false;
        });

        vehColorAuto.setOnTouchListener((v, event) -> {
            if (vehColorAuto.hasFocus() && !scrolled) {
                scroll.fullScroll(ScrollView.FOCUS_DOWN);
                scrolled = true;
                vehColorAuto.requestFocus();
            }
            scrolled = false;
            return false;
        });
        vehColorAuto.removeTextChangedListener(etw4);
        // Typed colour text and a picked colour both reach the denuncia, so either way of entering
        // a colour is kept.
        etw4 = new EasyTextWatcher(vehColorAuto, (watchedView, text, start, before, count) -> {
            Log.d("changet text", text.toString());
            denuncia.setColor(text.toString());
        });
        vehColorAuto.setOnItemClickListener((parent, view, position, id) -> {
            Log.d("changet text", parent.getItemAtPosition(position).toString());
            denuncia.setColor(parent.getItemAtPosition(position).toString());
        });
        vehMarca.setOnTouchListener((v, event) -> {
            if (vehMarca.hasFocus() && !scrolled) {
                scroll.fullScroll(ScrollView.FOCUS_DOWN);
                scrolled = true;
                vehMarca.requestFocus();
            }
            scrolled = false;
            return false;
        });

        //Eveniments dels controls de Vehicle
        ZBSearch.pais = "";
        vehMatricula.removeTextChangedListener(etw1);
        // Reacts only to texts longer than three characters, edited while the field has focus,
        // where the removed and added lengths differ. Such an edit resets the denuncia's vehicle,
        // clears brand, model and colour, and stores the plate. The plate stays validated when it
        // equals the temporary plate, when no temporary plate exists, or when this screen does not
        // validate. Otherwise it becomes the new temporary plate; for example, temporary "1234ABC"
        // and typed "1234ABD" give is_validat_matricula false.
        etw1 = new EasyTextWatcher(vehMatricula, (watchedView, text, start, before, count) -> {
            if (!text.toString().equals("") && (text.toString().length() > 3)) {
                if ((before != count) && vehMatricula.hasFocus()) {
                    denuncia.resetVehicle();
                    //Netegem els camps de marca, model i color
                    netegarMarcaModelColor();

                    denuncia.setMatricula(text.toString());
                    if (SingletonCercadorMatricula.getInstance().getTemp_mat().equals( text.toString()) || SingletonCercadorMatricula.getInstance().getTemp_mat().equals( "" ) || !isConsultarValidacioTicketZonaBlavaActivity)
                        is_validat_matricula = true;
                    else {
                        is_validat_matricula = false;
                        SingletonCercadorMatricula.getInstance().setTemp_mat(text.toString());
                    }
                    is_vehicle_dades = false;
                    isApplicarSegonValidacio = true;
                }
            }
        });
        // Runs on every touch of the plate field, but most checks need the field to be unfocused,
        // as it is on the first touch after editing elsewhere. It asks existeixDenuncia whether
        // the plate already has a denuncia in this zone, runs the special-list checks, may start
        // the online check, and loads vehicle data when the brand is empty. Returning false lets
        // the touch focus the field.
        vehMatricula.setOnTouchListener((v, event) -> {
            try {

                if (aparcare)
                    _aparcare.setNumber(2);
                // existeixDenuncia answers "0" when there is nothing; any other answer is shown as
                // the warning text.
                String existeix = (IniciBBDD.gb.existeixDenuncia(vehMatricula.getText().toString(), this, this_idzona, nomZona));
                // The special checks run only for an unfocused field, for aparcare or a plate not
                // marked DENUNCIA_ZB, and for a plate other than the one the search screen sent.
                if (!vehMatricula.hasFocus()
                        && (aparcare || dt.get_matricules_especials("DENUNCIA_ZB",vehMatricula.getText().toString(),IniciBBDD.institucio).equals("0"))
                        && !ZBSearch.zbs_mat.equals(vehMatricula.getText().toString())) {
                    ZBSearch.zbs_denuncia = false;

                    if (!existeix.equals("0")) {
                        mostrarAvisExisteixMatricula(this, existeix);
                    } else {
                        // For plates not marked DENUNCIA_ZB, REINCIDENTS "1" starts the online
                        // reincident check on a worker thread. Otherwise, unless zone lists are
                        // handled in onPause, the special-list alert appears.
                        if ((dt.get_matricules_especials("DENUNCIA_ZB",vehMatricula.getText().toString(),IniciBBDD.institucio).equals("0"))) {
                            //Comprovem si és reincident
                            if (dt.get_matricules_especials("REINCIDENTS", vehMatricula.getText().toString(), IniciBBDD.institucio).equals("1")) {
                                ValidaReincidents VR = new ValidaReincidents();
                                Thread TVR = new Thread() {
                                    public void run() {
                                        try {
                                            showProgress("Validant Resident");
                                            // The log file name from GeneraLogXML(false) is sent
                                            // with the institution code and plate; no file is
                                            // created for it here.
                                            VR.execute(institucio.getCodInstit(), vehMatricula.getText().toString(), GeneraLogXML(false));
                                        } catch (Exception e) {
                                            Log.e("onPostExecute error ", e.getMessage());
                                            dismissProgress();
                                        }
                                    }
                                };
                                TVR.start();
                            } else if (!institucio.getVer_listas_zonas().equals("1")) {
                                // Stays true after this alert. Only the onPause dialog clears it,
                                // and actuarPermesa skips its final log while it is set.
                                validantResidents = true;
                                String desclliscta = dt.getDescripcioLlista(vehMatricula.getText().toString(), dt);
                                String missatge = "";
                                missatge = getString(R.string.matricula_llista_especial);
                                if (desclliscta.length() > 0) {
                                    missatge += "\n" + getString(R.string.llista) + " - " + desclliscta;
                                }
                                // GUARDA_LOG "1" creates the empty log file under the name that
                                // GeneraLogXML builds.
                                if ((dt.get_matricules_especials("GUARDA_LOG",vehMatricula.getText().toString(),IniciBBDD.institucio).equals("1"))){
                                    GeneraLogXML(true);
                                }
                                // SI keeps the entered data. NO returns to this tab and clears the
                                // plate and vehicle fields.
                                new AlertDialog.Builder(this, R.style.AlertDialog)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setTitle("Alerta!")
                                        .setMessage(missatge)
                                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                NovaDenTab.tabHost.setCurrentTabByTag("zonablava");
                                                vehMatricula.setText("");
                                                vehModelAuto.setText("");
                                                vehMarca.setText("");
                                                vehColorAuto.setText("");
                                            }
                                        })
                                        .show();

                            }
                        }
                    }
                } else {
                    // Even when the special checks are skipped, an existing denuncia still raises
                    // the warning.
                    if (!existeix.equals("0")) {
                        mostrarAvisExisteixMatricula(this, existeix);
                    }
                }
                //Si está activada la consulta online fem la crida.
                try{
                    // With online checking enabled, each new plate is sent once to
                    // wsExisteDenunciaZB; the remembered plate prevents repeated calls.
                    if (institucio.getCheckDenunZBonline().equals("1") && !vehMatricula.hasFocus()) {
                        //Comprovem que sigui una matrícula no comprovada.
                        if (!matriculaComprovada.equals(vehMatricula.getText().toString())) {
                            matriculaComprovada = vehMatricula.getText().toString();
                            comprovarExisteixDenunciaWS();
                        }
                    }
                }catch (Exception e){
                    SessionSingleton sessionSingleton = SessionSingleton.getInstance();
                    if (sessionSingleton.hasSession())
                        Utilities.escriureLog("comprovarDenuncia(1): zonablava: " + e.getMessage(), sessionSingleton.getSession());
                }
                // Local vehicle data is loaded only when the brand is still empty and denouncing
                // has not been declined.
                if (!vehMatricula.hasFocus()) {
                    if (denunciar) {
                        if (vehMarca.getText().toString().equals(""))
                            getDadesVehicle();
                    }

                }
            } catch (Exception e) {
                Log.e("errSOM_PDA: ZonaBlava", "vehMatricula.setOnfocus " + e.getMessage().toString());
            }
            return false;
        });
        // Enter or 9 moves focus to the brand field; other actions keep their default handling.
        vehMatricula.setOnEditorActionListener((v, actionId, event) -> {
            if (event != null && ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (event.getKeyCode() == KeyEvent.KEYCODE_9))) {
                vehMarca.requestFocus();
                return true;
            }
            return false;
        });

        // Leaving a plate that still needs validation resets the denuncia's vehicle data and
        // starts the ticket check, provided this screen validates tickets.
        vehMatricula.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                if (!is_validat_matricula) {
                    if (isConsultarValidacioTicketZonaBlavaActivity) {
                        denuncia.resetVehicle();
                        validaTicket();
                    }
                }
            }
        });

        //Llenamos Zonas
        this_idzona = denuncia.getIdZona();

        // The autocomplete list holds the infractions of that zone, with a blank first row.
        ArrayList<ZbInfraccio> ArrInfracZB2 = getInfracsZB2();
        ZbInfraccioAdapter InfrAdapter = new ZbInfraccioAdapter(this, R.layout.infraccions_item, ArrInfracZB2);
        acInfraccio.setAdapter(InfrAdapter);

        // The clicked view's text is matched against the descriptions of the zone's infractions,
        // skipping the blank row. A match stores its SOM_AZUL as the search type, its id and
        // aliases, and recomputes date, time and cancellation data. The description is then
        // written back without filtering. If two rows share a description, the later one wins.
        acInfraccio.setOnItemClickListener((parent, view, position, id) -> {
            try {
                infracSelected = true;
                //Buscamos por el dboide
                for (ZbInfraccio zbInfraccio : getInfracsZB2()) {
                    if ((zbInfraccio.getDesc().equals(((TextView) view).getText())) && !zbInfraccio.getDboID().equals("0000")) {
                        String somAzul = String.valueOf(getSomAzulInfrac(zbInfraccio.getDboID()));
                        denuncia.setTipoMatriculaCercador(somAzul);
                        denuncia.setIdInfraccio(zbInfraccio.getDboID());
                        denuncia.setAliasZB(zbInfraccio.getDesc());
                        denuncia.setAliasGrua(zbInfraccio.getGruaAlias());
                        actualitsarDenunDateTime();
                        acInfraccio.setText(zbInfraccio.getDesc(),false);
                        isInfraccioAnulable(zbInfraccio.getDboID());
                    }
                }
                observacions.requestFocus();

            } catch (Exception e) {
                Log.e("errSOM_PDA: ZonaBlava", "vehTipus.setOnItemCLickListener " + e.getMessage().toString());
            }
        });

        acInfraccio.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });

        acInfraccio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        acInfraccio.setText("");

        // Touching the infraction spinner hides the soft keyboard; returning false lets the
        // spinner open.
        infraccio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ZonaBlava.hideSoftKeyboard(ZonaBlava.this);
                return false;
            }
        });
        // infraccio_seleccionada is set even for position 0. Position 0 is the blank row and is
        // ignored, which also covers the reset to 0 done after each pick. A real pick copies alias
        // and id into the denuncia, recomputes cancellation data, sets the search type to "0" and
        // shows the alias in the autocomplete field.
        infraccio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, View view, int position, long id) {
                String idInfraccio = "";
                String aliasInfraccio = "";
                infraccio_seleccionada = true;
                if (position == 0)
                    return;
                if (view != null) {

                    dbObject zbInfrac = getInfracsZB().get(position);

                    try {
                        idInfraccio = zbInfrac.getDboID();
                        aliasInfraccio = zbInfrac.getDesc();
                    } catch (Exception e) {
                        idInfraccio = "";
                    }
                    if (!idInfraccio.equals("0000")) {
                        denuncia.setAliasZB(aliasInfraccio);
                        denuncia.setIdInfraccio(idInfraccio);
                        isInfraccioAnulable(idInfraccio);
                        acInfraccio.setText(aliasInfraccio);
                        denuncia.setTipoMatriculaCercador("0");
                        denuncia.setAliasGrua(zbInfrac.getAlias());
                        infracSelected = true;
                        // Goes back to the blank row, so the same infraction can be picked again
                        // later and still fire a selection.
                        infraccio.setSelection(0);
                        ArrayList<dbObject> ZBArrInfrac = getInfracsZB();
                        int tipoButlleti = Integer.decode(denuncia.getTipoMatriculaCercador());
                        String infrac;
                        try {
                            infrac = getInfracBySomAzul(tipoButlleti).getDboID();
                        } catch (Exception e) {
                            infrac = "";
                        }
                    }

                }
                infraccio_aparcare = false;
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });

        // Restores the autocomplete text and cancellation values for an infraction already in the
        // denuncia. When there is none, the field is emptied.
        ArrInfracZB = getInfracsZB();
        if (denuncia.getIdInfraccio().length() > 0) {
            for (dbObject dboInfrac : ArrInfracZB) {
                if (dboInfrac.getDboID().equals(denuncia.getIdInfraccio())) {
                    acInfraccio.setText(dboInfrac.getDesc(),false);
                    isInfraccioAnulable(dboInfrac.getDboID());
                }
            }
        } else {
            acInfraccio.setText("",false);
        }

        if (zbZones == null)
            zbZones = getZonesZB();

        //Si no és un aparcare carreguem el spinner
        if (!aparcare) {
            try {
                String aux_ultimaZona = denuncia.getIdZona();
                if (aux_ultimaZona != null && !aux_ultimaZona.equals("")) {
                    ArrCarrerZB = LlistaCarrers2(aux_ultimaZona);
                    dbAdapter adapterCarrers = new dbAdapter(this, R.layout.singleline_spinner_dropdown, ArrCarrerZB);
                    spCarrers.setAdapter(adapterCarrers);
                    if (aux_ultimaZona.length() > 0)
                        zonas.setSelection(ArrZonasZB.indexOf(aux_ultimaZona));
                    else
                        zonas.setSelection(0);
                    spCarrers.setSelection(0);
                    // The last zone and street stored in globals are consumed, so a later screen
                    // starts without them.
                    globals.put("ultima_zonaZB", "");
                    globals.put("ultim_dboidecarrerZB", "");
                    ultimCarrer = true;
                } else {
                    // With no stored zone, every street that has a zone is listed, and this_idzona
                    // takes the search screen's zone when it differs.
                    ArrCarrerZB = LlistaCarrers2("");
                    dbAdapter adapterCarrers = new dbAdapter(this, R.layout.singleline_spinner_dropdown, ArrCarrerZB);
                    spCarrers.setAdapter(adapterCarrers);
                    //Si venim del cercador, consultem els carrers de la zona del cercador.
                    if (this_idzona != ZBSearch.zbs_idzona) {
                        ArrCarrerZB = LlistaCarrers2(ZBSearch.zbs_idzona);
                        this_idzona = ZBSearch.zbs_idzona;
                    }

                }
            } catch (Exception e) {
                // On any error the full street list is used.
                Log.e("errSOM_PDA: ZonaBlava", "onResume: ultimCarrer " + e.getMessage().toString());
                ArrCarrerZB = LlistaCarrers2("");
                dbAdapter adapterCarrers = new dbAdapter(this, R.layout.singleline_spinner_dropdown, ArrCarrerZB);
                spCarrers.setAdapter(adapterCarrers);
            }
        }
        // The street dropdown spans nearly the full screen width.
        spCarrers.setDropDownWidth(width - 5);
        // When zones exist, the date and time fields are disabled, so they change only through
        // code.
        if (zbZones.size() > 0) {
            dbAdapter adapterZonas = new dbAdapter(this, R.layout.singleline_spinner_dropdown, zbZones);
            zonas.setAdapter(adapterZonas);
            data.setEnabled(false);
            hora.setEnabled(false);
        }
        //Definir esdeveniments

        zonas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, View view, int position, long id) {
                try {
                    //Obtenim la zona seleccionada
                    this_idzona = zonas.getSelectedView().getTag().toString();
                    TextView zTV = (TextView) zonas.getSelectedView();
                    nomZona = zTV.getText().toString();
                    if (!ultimCarrer && !denuncia.getZona().equals(this_idzona) && !this_idzona.equals("9009")) {
                        denuncia.setZona(this_idzona);
                        denuncia.setIdZona(this_idzona);
                        denuncia.setIdInfraccio("");
                        denuncia.setAliasZB("");
                        denuncia.setCarrer("");
                        denuncia.setIdCarrer("");
                        acInfraccio.setText("");
                        acCarrers.setText("");
                        num_carrer.setText("");

                        //Posem les infraccions de la zona seleccionada.
                        ArrayList<dbObject> ArrInfracZB = getInfracsZB();

                        dbAdapter adapterInfrac = new dbAdapter(getApplicationContext(), R.layout.singleline_spinner_dropdown, ArrInfracZB);

                        infraccio.setAdapter(adapterInfrac);

                        ArrayList<ZbInfraccio> ArrInfracZB2 = getInfracsZB2();
                        ZbInfraccioAdapter InfrAdapter = new ZbInfraccioAdapter(ZonaBlava.this, R.layout.infraccions_item, ArrInfracZB2);
                        acInfraccio.setAdapter(InfrAdapter);

                        ArrCarrerZB = LlistaCarrers2(this_idzona);

                        ZbCarrersAdapter CarrersAdapter = new ZbCarrersAdapter(ZonaBlava.this, R.layout.infraccions_item, ArrCarrerZB);
                        acCarrers.setAdapter(CarrersAdapter);


                        //Tractem el tema de la infraccio
                        int tipoButlleti = Integer.decode(denuncia.getTipoMatriculaCercador());
                        String infrac;
                        try {
                            infrac = getInfracBySomAzul(tipoButlleti).getDboID();

                        } catch (Exception e) {
                            infrac = "";
                        }
                        infraccio.setSelection(0);

                        //També hem de posar els carrers
                        ArrCarrerZB = LlistaCarrers2(zonas.getSelectedView().getTag().toString());
                        dbAdapter adapterCarrers = new dbAdapter(getApplicationContext(), R.layout.singleline_spinner_dropdown, ArrCarrerZB);
                        spCarrers.setAdapter(adapterCarrers);
                        this_idzona = zonas.getSelectedView().getTag().toString();
                    } else {
                        // The restore pass consumes ultimCarrer here, so the next user selection
                        // is treated as a real change.
                        ultimCarrer = false;
                    }

                    // The zone name is logged on every selection, restore passes included.
                    Utilities.escriureLogDenuncia("Zona que veu el controlador(spinner): " + nomZona);
                    ZBSearch.zbs_idzona = this_idzona;
                    ZBSearch.zbs_spinner_zones_pos = zonas.getSelectedItemPosition();
                    ArrInfracZB = getInfracsZB();
                    if (!vehMatricula.getText().toString().equals("")){
                        // A plate already entered is rechecked for an existing denuncia in the new
                        // zone.
                        String existeix = (IniciBBDD.gb.existeixDenuncia(vehMatricula.getText().toString(), ZonaBlava.this, this_idzona, nomZona));
                        if (!existeix.equals("0")) {
                            mostrarAvisExisteixMatricula(ZonaBlava.this, existeix);
                        }
                    }
                } catch (Exception e) {
                    Log.e("errSOM_PDA: ZonaBlava", "zonas.onItemSelected " + e.getMessage().toString());
                }

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Cargamos carrers de la zona
        ArrCarrerZB = LlistaCarrers2(this_idzona);
        dbAdapter adapterCarrers = new dbAdapter(this, R.layout.singleline_spinner_dropdown, ArrCarrerZB);
        spCarrers.setAdapter(adapterCarrers);
        // Position 0 is the blank row. A pick copies id, code and name into the denuncia, shows
        // the name in the autocomplete field and returns the spinner to the blank row.
        spCarrers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                if (pos != 0) {
                    dbObject objCarrer = ArrCarrerZB.get(pos);
                    String strCarrer = objCarrer.getDesc();
                    String idCarrer = objCarrer.getDboID() ;
                    denuncia.setCarrer(strCarrer);
                    denuncia.setIdCarrer(idCarrer);
                    denuncia.setCodiCarrer(idCarrer);
                    acCarrers.setText(strCarrer,false);
                    spCarrers.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        ZbCarrersAdapter carrerAdapter = new ZbCarrersAdapter(this, R.layout.infraccions_item, ArrCarrerZB);
        acCarrers.setAdapter(carrerAdapter);
        // Reloads the streets of the selected zone and matches the clicked text against their
        // names, skipping the blank row. A match sets id, code and name in the denuncia.
        acCarrers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    infracSelected = true;

                    ArrCarrerZB = LlistaCarrers2(zonas.getSelectedView().getTag().toString());

                    //Buscamos por el dboide
                    for (dbObject dboCarrer : ArrCarrerZB) {
                        if ((dboCarrer.getDesc().equals(((TextView) view).getText())) && !dboCarrer.getDboID().equals("0000")) {
                            denuncia.setIdCarrer(dboCarrer.getDboID());
                            denuncia.setCodiCarrer(dboCarrer.getDboID());
                            denuncia.setCarrer(dboCarrer.getDesc());
                            acCarrers.setText(dboCarrer.getDesc(),false);
                        }
                    }
                    observacions.requestFocus();

                } catch (Exception e) {
                    Log.e("errSOM_PDA: ZonaBlava", "vehTipus.setOnItemCLickListener " + e.getMessage().toString());
                }
            }
        });

        acCarrers.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });

        acCarrers.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        // Street name and number are restored from the denuncia. The false argument means no
        // filtering, so the dropdown does not open.
        acCarrers.setText(denuncia.getCarrer(),false);
        num_carrer.setText(denuncia.getNum());

        //Click en la galería de imatges
        btngallery.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent goGallery = new Intent(getApplicationContext(), FotosZB.class);
                // Both buttons open FotosZB with request code 5; only the SOURCE extra
                // differs. onActivityResult reads back the photo count.
                goGallery.putExtra("SOURCE", 20);
                startActivityForResult(goGallery, 5);
            }
        });
        //Click desde el botó de càmera
        btncamara.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent goCamera = new Intent(getApplicationContext(), FotosZB.class);
                    goCamera.putExtra("SOURCE", 10);
                    startActivityForResult(goCamera, 5);
                } catch (Exception e) {
                    Log.e("btn camera", e.toString());
                }
            }
        });

        // Nothing is pending when this screen does not validate, or when the plate came from the
        // search screen.
        if (!isConsultarValidacioTicketZonaBlavaActivity) {is_validat_matricula = true;}
        else {if (isConsultarValidacioTicketZonaBlavaActivity && (SingletonCercadorMatricula.getInstance().getMat().length() > 0)) { is_validat_matricula = true;}}

        try {
            //Activar els caràcters en majúscules del camp vehMatricula
            vehMatricula.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "oncreate4 " + e.getMessage().toString());
        }

        //Visibilitat del control objHoraButlletiMallorca
        if (institucio.getCodInstit().equals("77040") || institucio.getCodInstit().equals("30001")) {
            ll_objHoraButlletiMallorca.setVisibility(View.VISIBLE);

            zb_objButlleti_mallorca.removeTextChangedListener(ticketMallorcaWatcher);
            zb_objButlleti_mallorca.addTextChangedListener(ticketMallorcaWatcher = new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                public void onTextChanged(CharSequence s, final int start, int before, int count) {
                    denuncia.setPalmaAnulacioTicket(s.toString());
                }
            });

            zb_objImporteInfrac_mallorca.removeTextChangedListener(importMallorcaWatcher);
            zb_objImporteInfrac_mallorca.addTextChangedListener(importMallorcaWatcher = new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                public void onTextChanged(CharSequence s, final int start, int before, int count) {
                    denuncia.setPalmaAnulacioImport(s.toString());
                }
            });
            zb_objButlleti_mallorca.setText(denuncia.getPalmaAnulacioTicket());
            zb_objImporteInfrac_mallorca.setText(denuncia.getPalmaAnulacioImport());
            zb_objHoraInfrac_mallorca.setText(denuncia.getPalmaAnulacioHora());
        }

        // A plate from the search screen wins over the denuncia's. It is shown only when
        // MatriculaUtils accepts its format.
        String matricula_ = denuncia.getMatricula();
        matricula_ = SingletonCercadorMatricula.getInstance().getMat ().length() != 0 ? SingletonCercadorMatricula.getInstance().getMat() : matricula_;
        Log.i("Matricula:",matricula_);
        if (MatriculaUtils.isFormatMatriculaValid(matricula_)) {
            vehMatricula.setText(matricula_);
        }

        //Cargamos siglas del País.
        siglasPaisList = new SiglasPais(getApplicationContext()).getList();
        CustomPaisAdapterV2 siglasListAdapter = new CustomPaisAdapterV2(getApplicationContext(), siglasPaisList);
        objSiglaPais.setAdapter(siglasListAdapter);

        // The first country's sigla is the default until a selection or restore changes it.
        strSpinnerResult = siglasPaisList.get((0)).getSiglaPais();
        if (denuncia.getDboPaisVehicle().length()>0) {
            int pos = MatriculaUtils.getPaisIndex(siglasPaisList, denuncia.getDboPaisVehicle());
            objSiglaPais.setSelection(pos);
        }
        // A selection copies its sigla into strSpinnerResult and the country into the denuncia.
        // With nothing selected, the first entry is used.
        objSiglaPais.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                SiglaPais country = siglasPaisList.get(pos);
                if(country.getSiglaPais() != null ) {
                    String mStringCountryName = country.getSiglaPais();
                    strSpinnerResult = mStringCountryName;
                    MatriculaUtils.setVehiclePais(country, denuncia);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                SiglaPais country = siglasPaisList.get(0);
                MatriculaUtils.setVehiclePais(country, denuncia);
            }
        });

        vehMatricula.removeTextChangedListener(matriculaWatcher);
        // Each edit of the plate looks up its country. A valid format with a known country selects
        // that entry and sets it on the denuncia; otherwise the first entry is selected. An index
        // of -1 makes get throw before the check, and the catch leaves the selection as it was.
        vehMatricula.addTextChangedListener(matriculaWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String SearchIdPais = MatriculaUtils.getIDPaisByMatricula(vehMatricula.getText().toString(), getApplicationContext());

                if(MatriculaUtils.isFormatMatriculaValid(vehMatricula.getText().toString()) && !SearchIdPais.isEmpty()) {


                    try {
                        int pos = MatriculaUtils.getPaisIndex(siglasPaisList, SearchIdPais);
                        SiglaPais country = siglasPaisList.get(pos);
                        if(pos!= -1 ){
                            objSiglaPais.setSelection(pos);
                            MatriculaUtils.setVehiclePais(country, denuncia);
                        }
                    }
                    catch (Exception e){
                        Log.d("Vehicle error pais", e.toString());
                    }

                }else {objSiglaPais.setSelection(0);}
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
        });

        // The infraction spinner gets the zone's rows. The infraction returned for the search type
        // by getInfracBySomAzul becomes the denuncia's when it is in that list. The lookup filters
        // by ZBSearch.zbs_idzona while the list uses this_idzona, and a failed lookup gives "0",
        // which changes nothing.
        ArrayList<dbObject> ZBSpinnerArrInfrac = getInfracsZB();
        dbAdapter adapterInfrac = new dbAdapter(getApplicationContext(), R.layout.singleline_spinner_dropdown, ZBSpinnerArrInfrac);
        infraccio.setAdapter(adapterInfrac);

        //Tractem el tema de la infraccio
        int tipoButlleti = Integer.decode(denuncia.getTipoMatriculaCercador());
        String infrac;
        try {
            infrac = getInfracBySomAzul(tipoButlleti).getDboID();

        } catch (Exception e) {
            infrac = "0";
        }
        infraccio.setSelection(0);
        // Only the denuncia is updated here; the spinner stays on its blank row.
        if(!infrac.equals("0")) {
            for (int i= 0,cnt=ZBSpinnerArrInfrac.size();i<cnt;i++) {
                if(ZBSpinnerArrInfrac.get(i).getDboID().equals(infrac)){
                    denuncia.setIdInfraccio(ZBSpinnerArrInfrac.get(i).getDboID());
                    denuncia.setAliasZB(ZBSpinnerArrInfrac.get(i).getDesc());
                    break;

                }
            }
        }

        pararImprimrir = false;

        // Turning either option on treats every plate as validated and stops ticket checks from
        // this screen.
        if (institucio.getVer_visor_cercador().equals("1") || institucio.getOpcQuitarSegValidacio().equals( "1" )) {
            is_validat_matricula = true;
            isConsultarValidacioTicketZonaBlavaActivity = false;
        }
        String cercador_mat="";

        cercador_mat = SingletonCercadorMatricula.getInstance().getMat ().length() != 0 ? SingletonCercadorMatricula.getInstance().getMat() : matricula_;

        Log.i("matrucula",cercador_mat);

        // A plate longer than three characters is shown and its stored vehicle data loaded.
        if(cercador_mat.length() > 3)
            {
                vehMatricula.setText(cercador_mat);
                checIfMatriculaTeDades(cercador_mat);
            }

        try {
            // A new OCR photo since creation adds one to the count.
            if (nFotosOcr < ZBSearch.nfotosOCR) {
                nFotosOcr = ZBSearch.nfotosOCR;
                nfotos += 1;
                lb_nFotos.setText(nfotos + "");
            }
            // Date, time and cancellation data are refreshed, and c is set, before the code below
            // relies on it.
            actualitsarDenunDateTime();

            // Selects the zone row whose id equals the denuncia's zone and makes it the static
            // zone.
            String idzona = denuncia.getZona();
            ArrayList<dbObject> ZBArrZonas = getZonesZB();
            for (int i = 0, cnt = ZBArrZonas.size(); i < cnt; i++) {
                if (ZBArrZonas.get(i).getDboID().equals(idzona)) {
                    zonas.setSelection(i);
                    ZonaBlava.this_idzona = ZBArrZonas.get(i).getDboID();
                }
            }
            // On aparcare the street spinner follows the search zone when it differs from the
            // selected one.
            if(aparcare){
                if (ZonaBlava.this_idzona != ZBSearch.zbs_idzona){
                    ArrCarrerZB = LlistaCarrers2(ZBSearch.zbs_idzona);
                    dbAdapter adapterCarrers2 = new dbAdapter(this, R.layout.singleline_spinner_dropdown, ArrCarrerZB);
                    spCarrers.setAdapter(adapterCarrers2);
                    ZonaBlava.this_idzona = ZBSearch.zbs_idzona;
                }
            }
            ArrayList<dbObject> ZBSpinnerArrInfrac2;
            ArrayList<dbObject> ZBArrInfracZB2 = getInfracsZB();
            ZBSpinnerArrInfrac2 = ZBArrInfracZB2;
            dbAdapter ZBSpinnerAdapter2 = new dbAdapter(getApplicationContext(), R.layout.singleline_spinner_dropdown, ZBSpinnerArrInfrac2);
            infraccio.setAdapter(ZBSpinnerAdapter2);

            //Posem la infracció de la denuncia.
            if (denuncia.getTipoMatriculaCercador().length() > 0) {
                String infrac2;
                try {
                    // tipoButlleti is the type decoded earlier in this method, before the search
                    // screen could change it below.
                    infrac2 = getInfracBySomAzul(tipoButlleti).getDboID();

                } catch (Exception e) {
                    infrac2 = "0";
                }
                infraccio.setSelection(0);
                ArrayList<dbObject> ZBArrInfracZB3 = getInfracsZB();
                if(!infrac2.equals("0")) {
                    for (int i= 0,cnt=ZBArrInfracZB3.size();i<cnt;i++) {
                        if(ZBArrInfracZB3.get(i).getDboID().equals(infrac2)){
                            infraccio.setSelection(i);
                            break;

                        }
                    }
                }
                //Actualitzem l'objecte tarifa
                tar = new Tarifa(UtlButlleti.db_butlleti, this_idzona);
            }
            CarrergarCarrerUltimaDenuncia();
            // The infraction observation is restored before its watcher is added, so the restore
            // itself does not write back.
            zb_objInfracObservacio.setText(denuncia.getObservacionsInfracZb());
            zb_objInfracObservacio.removeTextChangedListener(observacioInfracWatcher);
            zb_objInfracObservacio.addTextChangedListener(observacioInfracWatcher = new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                public void onTextChanged(CharSequence s, final int start, int before, int count) {
                    denuncia.setObservacionsInfracZb(s.toString());
                }
            });


            // Runs when the search screen sent a plate and zbs_denuncia is set. It selects the
            // search country, shows the plate, and loads vehicle data unless the user edited the
            // vehicle. For search types "1" and "2" it selects the infraction with SOM_AZUL 3 or 2
            // and marks it as coming from aparcare. The flag on the denuncia is cleared, so this
            // happens once.
            if (scm.getMat().length() > 0 && ZBSearch.zbs_denuncia) {

                if(!scm.getPais().equals( "" )) {
                    try {
                        String pais_description = Utilities.getPais( SingletonCercadorMatricula.getInstance().getPais() );
                        if (pais_description != null) {
                            // getPositionPais matches the sigla list against the value
                            // Utilities.getPais returns for the search country code.
                            int pais_position = getPositionPais( pais_description );
                            objSiglaPais.setSelection( pais_position );
                        }
                    } catch (Exception e) {
                        Log.d( "ZB Error search_pais", e.toString() );
                    }
                }
                if (!ZBSearch.zbs_mat.equals("")) {
                    vehMatricula.setText(SingletonCercadorMatricula.getInstance().getMat());

                    if (!is_changed_vehicle){
                        getDadesVehicle();
                    }
                }

                Log.i("ZB_minutos", ZBSearch.zbs_minutos + "");
                if  (denuncia.getMatriculaCercador()){

                    denuncia.setMatriculaCercador(false);
                    if (denuncia.getTipoMatriculaCercador().equals("1")) {
                        try {
                            if (getInfracBySomAzul(3) != null) {

                                ZonaBlava.this_idzona = ZBSearch.zbs_idzona;
                                infraccio.setAdapter(ZBSpinnerAdapter2);
                                // getItemPosition gives the row of the SOM_AZUL 3 infraction in
                                // the adapter that was just set.
                                infraccio.setSelection(ZBSpinnerAdapter2.getItemPosition(getInfracBySomAzul(3)));
                                this_somazul = 3;
                                infraccio_aparcare = true;
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    } else if (denuncia.getTipoMatriculaCercador().equals("2")) {
                        try {
                            ZonaBlava.this_idzona = ZBSearch.zbs_idzona;
                            infraccio.setAdapter(ZBSpinnerAdapter2);
                            infraccio.setSelection(ZBSpinnerAdapter2.getItemPosition(getInfracBySomAzul(2)));
                            this_somazul = 2;
                            infraccio_aparcare = true;
                        } catch (Exception e) {

                        }
                    }
                }
                // Scrolls down and focuses the brand, the next field to fill.
                scroll.fullScroll(ScrollView.FOCUS_DOWN);
                scrolled = true;
                vehMarca.requestFocus();
            }

            // The parent must be an AppBaseTabActivity; otherwise the cast throws and the outer
            // catch skips the tab listener.
            TabHost zonablava_tabhost = ((AppBaseTabActivity) getParent()).getTabHost();

            // Runs after the tab changes. Other tabs are simply selected again by tag. The photos
            // and print tabs do nothing while a plate still waits for validation.
            zonablava_tabhost.setOnTabChangedListener( new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {

                    Log.i("TAG", tabId);

                    if (tabId.equals("zonablava")) {
                        return;}

                    // Leaving for the search resets the search plate, the denuncia's vehicle and
                    // the fields, so the next search starts empty.
                    if (tabId.equals("cercador")) {
                        SingletonCercadorMatricula.getInstance().reset();
                        denuncia.resetVehicle();
                        netegarVehicleCamps();
                    }

                    // Photos: the butlleti is written as allowed, with result "0", before the
                    // photos tab is shown.
                    if(tabId.equals("fotos")){
                        if(isConsultarValidacioTicketZonaBlavaActivity  && !is_validat_matricula) return;
                        setPermesa( true );
                        afegirCanvisPerNoValidaTicket("0");
                        imprimir = true;
                        zonablava_tabhost.setCurrentTabByTag(tabId);
                        return;
                    }

                    // Print: without ticket validation and with at least four plate characters,
                    // the butlleti is written and the preview opens. With validation, a valid
                    // plate prints once validated, and an aparcare denuncia outside the tariff
                    // time shows a warning but still prints. A plate in an invalid format opens
                    // the preview without writing.
                    if (tabId.equals("imprimir")) {
                        if(isConsultarValidacioTicketZonaBlavaActivity  && !is_validat_matricula) return;
                        if(!isConsultarValidacioTicketZonaBlavaActivity && vehMatricula.getText().toString().length() >= 4) {
                            setPermesa( true );
                            afegirCanvisPerNoValidaTicket("0");
                            imprimir = true;
                            startActivity(new Intent(ZonaBlava.this, PreviewActivity.class));
                        }else if((MatriculaUtils.isFormatMatriculaValid(vehMatricula.getText().toString()))) {
                            imprimir = false;
                            if (is_validat_matricula)
                                imprimir = true;
                            som_infrac = getSomAzulInfrac(denuncia.getIdInfraccio());
                            if (aparcare) {
                                // tar comes from the infraction restore in onResume. The check
                                // uses c, the time of the last date refresh.
                                if (!tar.isInTime(c.getTime())) {
                                    new AlertDialog.Builder(ZonaBlava.this, R.style.AlertDialog)
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setTitle(R.string.zb_search_outtimetitle)
                                            .setMessage(R.string.zb_search_outtimemsg)
                                            .setPositiveButton(R.string.msg_accept, null)
                                            .show();
                                    imprimir = true;
                                }
                            }

                            if (imprimir) {
                                // actuarPermesa writes the butlleti with zero ticket minutes
                                // before the preview opens.
                                actuarPermesa(denuncia.getIdInfraccio(), 0);
                                startActivity(new Intent(ZonaBlava.this, PreviewActivity.class));
                            }
                        }else {
                            //Si la matrícula no és vàlida anem directe al preview.
                            startActivity(new Intent(ZonaBlava.this, PreviewActivity.class));
                        }
                    } else {
                        zonablava_tabhost.setCurrentTabByTag(tabId);
                    }
                }
            });
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "onResume " + e.getMessage().toString());

        }
        //Realitzem l'enfocament
        SingletonMenu menu = SingletonMenu.getInstance();
        if (menu.getMenu_to_open().length() > 0) {
            if (menu.getCamp_to_focus().length() > 0) {
                getFocusFor(menu.getCamp_to_focus());
            }
        }

        isActive = true;
        // A plate from the search screen counts as validated.
        if (SingletonCercadorMatricula.getInstance().getMat().length() >3) {is_validat_matricula = true;}

        observacions.setText(denuncia.getLlocObservacions());
        // Focuses the observations after 400 ms, after the other focus requests of this method
        // have run.
        acInfraccio.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        observacions.requestFocus();
                    }
                }, 400);
    }

    /**
     * Clears the stored cancellation amount and date, then rebuilds them for the infraction. It
     * returns false when the amount is null, "0" or "0,00". A null or "0" time leaves the date
     * empty. Otherwise calcularDataAnulacio computes it; for 77040 or 30001 that institution's
     * CalculDataAnulacio replaces it, using the PalmaAnulacio time or the HH:mm of the infraction
     * time. An exception keeps whatever date was set before it happened.
     */
    private boolean isInfraccioAnulable (String idInfraccio) {
        //Comprovar si la infracció passada pot ser anul·lada.
        String idInfAlAnular = idInfraccio;
        String importAnulacio = getImportAnulacio(idInfAlAnular);
        String tiempoAnulacionPrimer = getTempsAnulacio(idInfAlAnular);
        Boolean retorno = true;

        denuncia.setZbimpanul("");
        denuncia.setZbdataanul("");
        if (importAnulacio == null || importAnulacio.equals("0") || importAnulacio.equals("0,00")) {
            retorno = false;
        }else {
            denuncia.setZbimpanul(importAnulacio);
            if (tiempoAnulacionPrimer != null && !tiempoAnulacionPrimer.equals("0") ) {
                try{
                    // A pending aparcare cancellation date is consumed: the date is recomputed
                    // from the minutes and the aparcare value cleared, skipping the
                    // institution-specific calculations.
                    if(!denuncia.getZbdataanulAparcare().equals("")){
                        String data_anul = calcularDataAnulacio(tiempoAnulacionPrimer);
                        denuncia.setZbdataanul(data_anul);
                        denuncia.setZbdataanulAparcare("");
                    } else {
                        String data_anul = calcularDataAnulacio(tiempoAnulacionPrimer);
                        denuncia.setZbdataanul(data_anul);
                        if (institucio.getCodInstit().equals( "77040" )){
                            if (denuncia.getPalmaAnulacioHora().length() > 0){
                                CalculDataAnulacio calculDataAnulacio = new CalculDataAnulacio( getApplicationContext() );
                                data_anul = calculDataAnulacio.getFechaTiempoAnulacio(denuncia.getPalmaAnulacioHora(),denuncia.getIdInfraccio());
                                denuncia.setZbdataanul(data_anul);
                            }else {
                                if (tiempoAnulacionPrimer.length() > 0){
                                    CalculDataAnulacio calculDataAnulacio = new CalculDataAnulacio( getApplicationContext() );
                                    // substring(0,5) keeps the HH:mm of the stored infraction
                                    // time, for example "10:15" from "10:15:00".
                                    data_anul = calculDataAnulacio.getFechaTiempoAnulacio(denuncia.getHorainfrac().substring(0,5),denuncia.getIdInfraccio());
                                    denuncia.setZbdataanul(data_anul);
                                }
                            }
                        }else {
                            if (institucio.getCodInstit().equals("30001")){
                                if (denuncia.getPalmaAnulacioHora().length() > 0){
                                    com.android.SOM_PDA.Murcia.CalculDataAnulacio calculDataAnulacio = new com.android.SOM_PDA.Murcia.CalculDataAnulacio( getApplicationContext() );
                                    data_anul = calculDataAnulacio.getFechaTiempoAnulacio(denuncia.getPalmaAnulacioHora(),denuncia.getIdInfraccio());
                                    denuncia.setZbdataanul(data_anul);
                                }else {
                                    if (tiempoAnulacionPrimer.length() > 0){
                                        com.android.SOM_PDA.Murcia.CalculDataAnulacio calculDataAnulacio = new com.android.SOM_PDA.Murcia.CalculDataAnulacio( getApplicationContext() );
                                        data_anul = calculDataAnulacio.getFechaTiempoAnulacio(denuncia.getHorainfrac().substring(0,5),denuncia.getIdInfraccio());
                                        denuncia.setZbdataanul(data_anul);
                                    }
                                }
                            }
                        }
                    }

                }catch (Exception e) {

                }
            } else {
                denuncia.setZbdataanul("");
            }
        }
        return retorno;
    }

    /**
     * Loads stored vehicle data for the text currently in the plate field. Errors are ignored.
     */
    private void checIfMatriculaTeDades(String cercador_mat) {
        try{
            getDadesVehicle();
        }catch (Exception e){

        }
    }

    /**
     * Does nothing when there is no subscription or it is already disposed.
     */
    private void disposeSubscribe() {
        if (null != lSubscribe && !lSubscribe.isDisposed())
            lSubscribe.dispose();
    }

    /**
     * Writes the butlleti without waiting for a ticket answer, storing validate_result first. The
     * numeric parse only checks the value: a non-number shows an error dialog, but the writing
     * below still runs. It then inserts the butlleti, sets the infraction with the absent-driver
     * text, stores place and vehicle, and computes the cancellation amounts and dates from
     * DETINFRAC.
     */
    private void afegirCanvisPerNoValidaTicket(String validate_result) {
        this.validate_result = validate_result;
        String idInfraccion = "";
        try {
            idInfraccion = denuncia.getIdInfraccio();

            // Only the parse matters here; the parsed number is not kept.
            Integer.parseInt(this.validate_result);

            //Si no s'ha actualitzat la hora d'infracció de la denuncia
            if (denuncia.getHorainfracAparcare().length() == 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                String hora = sdf.format(new Date());
                denuncia.setHorainfracAparcare(hora);
            }

        } catch (NumberFormatException e) {
            new AlertDialog.Builder(ZonaBlava.this, R.style.AlertDialog)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.zb_errorticket)
                    .setMessage(R.string.zb_msg_error)
                    .setPositiveButton(R.string.msg_accept, null)
                    .show();
            Log.e("errSOM_PDA: ZonaBlava", "onPostExecute3() " + e.getMessage().toString());
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "onPostExecute4() " + e.getMessage().toString());
        }
        InfraccioBBDD.TipInfrac = "ZB";
        Log.i("UPD_INFRAC" , " " + idInfraccion);
        // Code and description of the infraction are looked up by id before the butlleti row is
        // written.
        String codInfrac = getCodInfraccio(idInfraccion);
        String strInfraccio = getInfraccio(idInfraccion);
        Log.i("UPD_INFRAC" , codInfrac + " " + strInfraccio);
        dt.InsertNovaButlleta(butlleti.getText().toString(), Principal.agent, IniciBBDD.institucio);
        String dataInfracc = data.getText().toString();
        try {

            // When configured, ParamMotiuNotiNotificat is the status sent with the infraction;
            // otherwise "1" is sent.
            String setEstatButl = institucio.getParamMotiuNotiNotificat();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            String hora = sdf.format(new Date());
            if (setEstatButl!=null && !setEstatButl.equals("")) {
                dt.updateinfraccio(butlleti.getText().toString(),
                        data.getText().toString(), hora,
                        setEstatButl, codInfrac, idInfraccion,
                        "Conductor absent/Conductor ausente",
                        strInfraccio, "0");
            } else {
                dt.updateinfraccio(butlleti.getText().toString(),
                        data.getText().toString(), hora, "1",
                        codInfrac, idInfraccion,
                        "Conductor absent/Conductor ausente",
                        strInfraccio, "0");
            }
        } catch ( Exception e ) {
        }

        try {
            String carreNomSeleccionat ;
            carreNomSeleccionat = denuncia.getIdCarrer();


            String nomCarrer = selectNomCarrer(carreNomSeleccionat);
            String codCarrer = selectCodCarrer(carreNomSeleccionat);

            // Street id, name, number, code and place observations go to the denuncia; the other
            // place parts are passed as empty strings.
            denuncia.updatelloc(carreNomSeleccionat, nomCarrer, num_carrer
                    .getText().toString(), "", codCarrer,
                    "", "", "", observacions.getText().toString());

            //Llegim vehicle i actualitzem.
            String desColor = vehColorAuto.getText().toString();
            denuncia.setZona(this_idzona);
            // strSpinnerResult supplies the country and strTipVeh the vehicle type code. The brand
            // code is looked up from the brand text.
            denuncia.updatevehicle(strSpinnerResult, vehMatricula.getText().toString(),
                    strTipVeh, getCodMarca(vehMarca.getText().toString()),
                    vehModelAuto.getText().toString(), desColor, vehMarca.getText().toString(), vehTipus.getText().toString());

            //**********************************
            //Precio_anulacio
            //**********************************
            String importAnulacio = getImportAnulacio(idInfraccion);
            String tiempoAnulacionPrimer = getTempsAnulacio(idInfraccion);
            String tiempoFijo1 = getTempsFixe1(idInfraccion);
            String importAnulacio2 = getImportAnulacio2(idInfraccion);
            String tiempoAnulacion2 = getTempsAnulacio2(idInfraccion);
            String tiempoFijo2 = getTempsFixe2(idInfraccion);

            // Zero amounts in either notation are stored as empty.
            if (importAnulacio == null || importAnulacio.equals("0") || importAnulacio.equals("0,00")) {
                denuncia.setZbimpanul("");
            } else {
                denuncia.setZbimpanul(importAnulacio);
            }
            // A null or "0" minute value means there is no first cancellation date.
            if (tiempoAnulacionPrimer == null || tiempoAnulacionPrimer.equals("0")) {
                denuncia.setZbdataanul("");
            } else {
                try{
                    if(!denuncia.getZbdataanulAparcare().equals("")){
                        String data_anul = calcularDataAnulacio(tiempoAnulacionPrimer);
                        denuncia.setZbdataanul(data_anul);
                        denuncia.setZbdataanulAparcare("");
                    } else {
                        String data_anul = calcularDataAnulacio(tiempoAnulacionPrimer);
                        denuncia.setZbdataanul(data_anul);
                        if (institucio.getCodInstit().equals( "77040" )){
                            if (denuncia.getPalmaAnulacioHora().length() > 0){
                                CalculDataAnulacio calculDataAnulacio = new CalculDataAnulacio( getApplicationContext() );
                                data_anul = calculDataAnulacio.getFechaTiempoAnulacio(denuncia.getPalmaAnulacioHora(),denuncia.getIdInfraccio());
                                denuncia.setZbdataanul(data_anul);
                            }else {
                                if (tiempoAnulacionPrimer.length() > 0){
                                    CalculDataAnulacio calculDataAnulacio = new CalculDataAnulacio( getApplicationContext() );
                                    data_anul = calculDataAnulacio.getFechaTiempoAnulacio(denuncia.getHorainfrac().substring(0,5),denuncia.getIdInfraccio());
                                    denuncia.setZbdataanul(data_anul);
                                }
                            }
                        }else {
                            if (institucio.getCodInstit().equals("30001")) {
                                if (denuncia.getPalmaAnulacioHora().length() > 0) {
                                    com.android.SOM_PDA.Murcia.CalculDataAnulacio calculDataAnulacio = new com.android.SOM_PDA.Murcia.CalculDataAnulacio( getApplicationContext() );
                                    data_anul = calculDataAnulacio.getFechaTiempoAnulacio(denuncia.getPalmaAnulacioHora(), denuncia.getIdInfraccio());
                                    denuncia.setZbdataanul(data_anul);
                                } else {
                                    if (tiempoAnulacionPrimer.length() > 0) {
                                        com.android.SOM_PDA.Murcia.CalculDataAnulacio calculDataAnulacio = new com.android.SOM_PDA.Murcia.CalculDataAnulacio( getApplicationContext() );
                                        data_anul = calculDataAnulacio.getFechaTiempoAnulacio(denuncia.getHorainfrac().substring(0, 5), denuncia.getIdInfraccio());
                                        denuncia.setZbdataanul(data_anul);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Calendar date = (Calendar) c.clone();
                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                    date.add(Calendar.MINUTE,Integer.parseInt(tiempoAnulacionPrimer));
                    denuncia.setZbdataanul( formatter.format(date.getTime()));
                    //Obtenim la data d'anul·lació
                    if (institucio.getCodInstit().equals( "77040" )) {
                        if (denuncia.getPalmaAnulacioHora().length() > 0) {
                            CalculDataAnulacio calculDataAnulacio = new CalculDataAnulacio( getApplicationContext() );
                            String data_anul = calculDataAnulacio.getFechaTiempoAnulacio( denuncia.getPalmaAnulacioHora(), denuncia.getIdInfraccio() );
                            denuncia.setZbdataanul( data_anul );
                        }
                    } else {
                        if (institucio.getCodInstit().equals("30001")) {
                            if (denuncia.getPalmaAnulacioHora().length() > 0) {
                                com.android.SOM_PDA.Murcia.CalculDataAnulacio calculDataAnulacio = new com.android.SOM_PDA.Murcia.CalculDataAnulacio( getApplicationContext() );
                                String data_anul = calculDataAnulacio.getFechaTiempoAnulacio( denuncia.getPalmaAnulacioHora(), denuncia.getIdInfraccio() );
                                denuncia.setZbdataanul( data_anul );
                            }
                        }
                    }
                }
            }

            if (tiempoFijo1 == null || tiempoFijo1.equals("0")) {

            } else {
                try {
                    // Takes the text from the first space up to index 16 and appends it to c's
                    // date. Example: a value with its space at index 10 followed by "14:30:00"
                    // gives " 14:30" (indices 10 to 15), so the result is c's date in dd/MM/yyyy
                    // then " 14:30". Values too short throw and are only printed.
                    String hora_fixe = tiempoFijo1.substring(tiempoFijo1.indexOf( " " ), 16);

                    Calendar date = (Calendar) c.clone();
                    String parsedate = new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault()).format(date.getTime());
                    String newDate = parsedate  +  hora_fixe;

                    denuncia.setTempsfixe1(newDate);

                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }

            // The second amount is stored only when set. Unlike the first amount, "0,00" is not
            // treated as zero here.
            if (importAnulacio2 == null || importAnulacio2.equals("0")) {

            } else {
                denuncia.setZbimpanul2(importAnulacio2);
            }
            if (tiempoAnulacion2 == null || tiempoAnulacion2.equals("0")) {

            } else {
                // The second cancellation date is c plus the minutes in ZB_TIEMPO_ANUL2. For
                // example, 60 minutes from 10:15 gives 11:15 of the same day.
                Calendar date = (Calendar) c.clone();
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                date.add(Calendar.MINUTE,Integer.parseInt(tiempoAnulacion2));
                denuncia.setZbdataanul2( formatter.format(date.getTime()));
            }
            if (tiempoFijo2 == null || tiempoFijo2.equals("0")) {

            } else {
                try {
                    String hora_fixe = tiempoFijo2.substring(tiempoFijo2.indexOf( " " ), 16);

                    Calendar date = (Calendar) c.clone();
                    String parsedate = new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault()).format(date.getTime());
                    String newDate = parsedate  +  hora_fixe;

                    denuncia.setTempsfixe2(newDate);

                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "onPostExecute7() " + e.getMessage().toString());
        }
    }

    /**
     * Maps a menu field name to one of four widgets; unknown names do nothing.
     */
    private void getFocusFor(String _focus) {
        int campo;

        switch (_focus ) {
            case "observacio":
                campo = 2;
                break;
            case "matricula":
                campo = 1;
                break;
            case "marca":
                campo = 0;
                break;
            case "infraccio":
                campo = 3;
                break;
            default:
                campo = -1;
        }

        switch (campo){
            case 3: delatedFocus(infraccio);
                break;
            case 2: delatedFocus(observacions);
                break;
            case 1: delatedFocus(vehMatricula);
                break;
            case 0: delatedFocus(vehMarca);
                    break;

        }
    }
    /**
     * Requests focus after 200 ms, and only if the view is still shown at that time.
     */
    private void delatedFocus(View Target){
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                if(Target.isShown())
                    Target.requestFocus();
            }
        }, 200L);
    }
    /**
     * Runs only for aparcare, and only when the denuncia's zone equals the search zone. It reloads
     * that zone's streets, selects the zone, resets the street spinner to its blank row and clears
     * the stored street markers in globals. ultimCarrer is set so the zone callback that follows
     * keeps the denuncia's data. Errors are ignored.
     */
    private void CarrergarCarrerUltimaDenuncia() {
        try {
            VariablesGlobals globals = VariablesGlobals.getInstance();
            String aux2_ultimaZona = denuncia.getIdZona();
            if(aparcare) {
                if (aux2_ultimaZona != null && !aux2_ultimaZona.equals("") && ZBSearch.zbs_idzona.equals(aux2_ultimaZona)) {
                    ArrCarrerZB = LlistaCarrers2(aux2_ultimaZona);
                    dbAdapter adapterCarrers = new dbAdapter(this, R.layout.singleline_spinner_dropdown, ArrCarrerZB);
                    spCarrers.setAdapter(adapterCarrers);
                    zonas.setSelection(ArrZonasZB.indexOf(aux2_ultimaZona));
                    this_idzona = aux2_ultimaZona;
                    String aux_ultimaZona = globals.get("pos_carrer_matespecials");
                    if (aux_ultimaZona != null && !aux_ultimaZona.equals("")) {
                        //Reposicionamos al inicio.
                        spCarrers.setSelection(0);
                        globals.put("pos_carrer_matespecials", "");

                    } else {
                        spCarrers.setSelection(0);
                        globals.put("ultim_dboidecarrerZB", "");
                    }
                    globals.put("ultima_zonaZB", "");
                    ultimCarrer = true;
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * The plate is read when the worker thread runs. The task shows its own progress dialog and
     * closes it when done.
     */
    private void comprovarExisteixDenunciaWS() {
        Thread TVT = new Thread() {
            public void run() {
                try {
                    ComprovarExisteixDenunciaWS VT = new ComprovarExisteixDenunciaWS();
                    String matricula = vehMatricula.getText().toString();
                    VT.execute(matricula);
                } catch (Exception e) {
                    Log.e( "comprovarExisteixDenu()", "error: " + e.getMessage().toString() );
                    dismissProgress();
                }
            }
        };
        TVT.start();
    }

    /**
     * Only request code 5 from FotosZB is handled. The result code is not checked, so any returned
     * intent updates the count, defaulting to 0 when NPHOTOS is missing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 5 && intent != null) {
            try {
                nfotos = intent.getIntExtra("NPHOTOS", 0);   //obtener el extra de NPHOTOS
                lb_nFotos.setText(nfotos + "");
            } catch (Exception e) {
                Log.e("errSOM_PDA: ZonaBlava", "onActivityResult " + e.getMessage().toString());
            }
        }
    }


    /**
     * Returns a blank "0000" row followed by the distinct infractions whose SOM_AZUL is 1, 2 or 3
     * and whose ID_ZONA is NULL, empty, "0" or contains this_idzona. Because of the LIKE pattern,
     * zone "1" also matches an ID_ZONA of "12". Errors leave only the rows read so far.
     */
    public static ArrayList<dbObject> getInfracsZB() {
        int tipusData = getDateFormat();
        ArrayList<dbObject> ZBInfracions = new ArrayList<>();
        Cursor c = null;
        dbObject infr = null;

        try {
            SQLiteDatabase db = getSQLButlleti();
            String sql = "SELECT DISTINCT IPRDBOIDE, ALIAS, SOM_AZUL, ALIAS_GRUA FROM DETINFRAC WHERE SOM_AZUL > 0 and SOM_AZUL < 4 AND (ID_ZONA is NULL OR ID_ZONA = '' OR ID_ZONA = '0' OR ID_ZONA like ?)";
            if (tipusData == 1) {
                // When getDateFormat reports dd/MM/yyyy dates, substr takes year, month and day to
                // build yyyy-MM-dd for date(). A row stays while that date plus one day is after
                // now, so an infraction is listed through the whole day of its date.
                sql = sql + " and date(substr(IPRFECHAS,7,4) || '-' || substr(IPRFECHAS,4,2) || '-' || substr(IPRFECHAS,1,2),'+1 day') > datetime('now','localtime') ";
            }
            sql = sql + " ORDER BY ALIAS";
            c = db.rawQuery(sql, new String[]{"%" + this_idzona + "%"});

            infr = new dbObject("0000", "  ", "");
            ZBInfracions.add(infr);

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        // ALIAS becomes the description and ALIAS_GRUA the third value, which the
                        // pick listeners store as the denuncia's grua alias.
                        infr = new dbObject("" + c.getString(0), "" + c.getString(1), c.getString(3));
                        ZBInfracions.add(infr);
                        Log.i("adapter: ", c.getString(0) + " " + c.getString(1));
                        Log.i("dbObject: ", infr.getDboID() + " " + infr.getDesc());

                    } while (c.moveToNext());
                }
            }

        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "onActivityResult " + e.getMessage().toString());
        }

        if (c != null) {
            if (!c.isClosed()) {
                c.close();
            }
        }
        return ZBInfracions;
    }

    /**
     * Same selection as getInfracsZB. Each row keeps the alias as description, a display text made
     * of article, description and alias, and ALIAS_GRUA. The first row is the blank placeholder.
     */
    public static ArrayList<ZbInfraccio> getInfracsZB2() {
        ArrayList<ZbInfraccio> ZBInfracions = new ArrayList<ZbInfraccio>();
        Cursor c = null;
        ZbInfraccio infr = null;

        try {
            int tipusData = getDateFormat();
            SQLiteDatabase db = getSQLButlleti();

            String sql = "SELECT DISTINCT IPRDBOIDE,IPRARTICU,IPRDESCRI, ALIAS, SOM_AZUL, ALIAS_GRUA FROM DETINFRAC WHERE SOM_AZUL > 0 and SOM_AZUL < 4 AND (ID_ZONA is NULL OR ID_ZONA = '' OR ID_ZONA = 0 OR ID_ZONA like ?)  ";
            if (tipusData == 1)
                sql = sql + " and date(substr(IPRFECHAS,7,4) || '-' || substr(IPRFECHAS,4,2) || '-' || substr(IPRFECHAS,1,2),'+1 day') > datetime('now','localtime') ";
            sql = sql + "ORDER BY ALIAS";
            c = db.rawQuery(sql, new String[]{"%" + this_idzona + "%"});

            infr = new ZbInfraccio("0000", "  ", "XXXXXXXXXXXXXXX", "");
            ZBInfracions.add(infr);

            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        infr = new ZbInfraccio("" + c.getString(0), "" + c.getString(3), "" + c.getString(1) + " " + c.getString(2) + " " + c.getString(3), c.getString(5));
                        ZBInfracions.add(infr);

                        Log.i("adapter: ", c.getString(0) + " " + c.getString(1));
                        Log.i("dbObject: ", infr.getDboID() + " " + infr.getDesc());

                    } while (c.moveToNext());
                }
            }

        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "onActivityResult " + e.getMessage().toString());
        }

        if (c != null) {
            if (!c.isClosed()) {
                c.close();
            }
        }
        return ZBInfracions;
    }

    /**
     * Returns the open UtlButlleti.db_butlleti when dt exists. Otherwise it constructs a
     * UtlButlleti on the application context and returns the db_butlleti handle after that
     * construction. This lets the static helpers work before onCreate has built dt.
     */
    private static SQLiteDatabase getSQLButlleti() {
        Context ctx = AppApplication.getAppContext();
        if (dt != null && UtlButlleti.db_butlleti != null && UtlButlleti.db_butlleti.isOpen()) {
            return UtlButlleti.db_butlleti;
        }
        new UtlButlleti(ctx, SessionSingleton.getInstance().getSession());
        return UtlButlleti.db_butlleti;
    }

    /**
     * Looks at the first non-null IPRFECHAS. It returns 1 when that value begins with two digits,
     * slash, two digits, slash, four digits and a space, and 0 otherwise or when the table has
     * none. Only when it returns 1 do the infraction queries add the date filter.
     */
    private static int getDateFormat() {
        int tipusData = 0;
        String iprfecha = "";
        Cursor res = null;

        SQLiteDatabase db = getSQLButlleti();
        res = db.rawQuery("Select iprfechas FROM DETINFRAC WHERE iprfechas is not NULL limit 1 ", null);
        if (res != null) {
            if (res.moveToFirst()) {
                iprfecha = res.getString(0);
            }

            // With no row the tested string is "", so the result stays 0.
            if (iprfecha.matches("[\\d]{2}\\/[\\d]{2}\\/[\\d]{4}\\ .*"))
                tipusData = 1;
            res.close();
        }

        return tipusData;
    }

    /**
     * Looks up the plate in local vehicle data: a ';'-separated record of brand code, model,
     * colour and vehicle type code. It clears brand, model and colour, then fills each part that
     * is not empty. The brand code becomes its MARCA name and the type code its TIPVEH
     * description. An empty record leaves the fields untouched.
     */
    private void getDadesVehicle() {
        try {
            String matricula = vehMatricula.getText().toString();

            String matriculaLocal = IniciBBDD.gb.getDadesVehicle(matricula, IniciBBDD.institucio);
            if (!matriculaLocal.equals("")) {
                // The limit -1 keeps trailing empty fields, so a record such as "X;Y;;" still
                // gives four parts.
                String[] matriculaAux = matriculaLocal.split(";", -1);
                // The brand code is turned into its MARCA name; an unknown code gives "".
                matriculaLocal = Load_Marca(matriculaAux[0+0]);
                Utilities.escriureLogDenuncia("Marca: " + matriculaLocal);
                Utilities.escriureLogDenuncia("---------------------------------------------");
                vehColorAuto.setText("");
                vehModelAuto.setText("");
                vehMarca.setText("");
                is_vehicle_dades = true;
                if (!matriculaAux[0 + 0].equals("")) {
                    vehMarca.setText(matriculaLocal);
                    denuncia.setIdMarca(getCodMarca(matriculaLocal));
                    denuncia.setDesmarca(matriculaLocal);
                }
                // The type code is the fourth part. A record with fewer parts throws here, after
                // the brand is set, and the error is ignored. An unknown code gives "" and leaves
                // the type field as it was.
                String descTipVehBBDD = Load_DescTipVehBBDD(matriculaAux[3 + 0]);
                if (!descTipVehBBDD.equals("")) {
                    vehTipus.setText(descTipVehBBDD);
                    strDesTipVeh = descTipVehBBDD;
                    strTipVeh = matriculaAux[3 + 0];
                }
                if (!matriculaAux[1 + 0].equals(""))
                    vehModelAuto.setText(matriculaAux[1 + 0]);
                if (!matriculaAux[2].equals(""))
                    vehColorAuto.setText(matriculaAux[2 + 0]);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Description of the infraction with that id, or "" when no row with a non-null SOM_AZUL has
     * it.
     */
    public static String getInfraccio(String idInfraccio) {
        String strInfrac = "";
        Cursor c = null;
        try {
            SQLiteDatabase db = getSQLButlleti();
            String sql = "SELECT IPRDESCRI FROM DETINFRAC WHERE SOM_AZUL is not NULL AND IPRDBOIDE= ?";
            c = db.rawQuery(sql, new String[]{idInfraccio});
            if (c != null) {
                if (c.moveToFirst()) {
                    strInfrac = c.getString(0);
                }
            }
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "onActivityResult " + e.getMessage().toString());
        }

        if (c != null) {
            if (!c.isClosed()) {
                c.close();
            }
        }
        return strInfrac;
    }

    /**
     * Non-cancelable warning. SI keeps the data; NO clears the plate and vehicle fields.
     */
    public void mostrarAvisExisteixMatricula(Context context, String missatge) {
        AlertDialog alert = new AlertDialog.Builder(context, R.style.AlertDialog)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Alerta!")
                .setMessage(missatge)
                .setPositiveButton("SI", null)
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        vehMatricula.setText("");
                        vehModelAuto.setText("");
                        vehColorAuto.setText("");
                        vehMarca.setText("");
                    }
                })
                .show();
    }

    /**
     * IPRCODPRO of the infraction, or "" when not found.
     */
    public static String getCodInfraccio(String idInfraccio) {
        String strCodInfrac = "";
        Cursor c = null;
        try {
            Log.i("INFRAC", "dboId: " + idInfraccio);
            SQLiteDatabase db = getSQLButlleti();
            String sql = "SELECT IPRCODPRO FROM DETINFRAC WHERE SOM_AZUL is not NULL AND IPRDBOIDE = ?";
            Log.i("INFRAC", "sql: " + sql);
            c = db.rawQuery(sql, new String[]{idInfraccio});
            if (c != null) {
                if (c.moveToFirst()) {
                    strCodInfrac = c.getString(0);
                }
            }
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "onActivityResult " + e.getMessage().toString());
        }

        if (c != null) {
            if (!c.isClosed()) {
                c.close();
            }
        }
        return strCodInfrac;
    }

    /**
     * Builds the name of the XML log file used by the special-list and reincident checks. Plate,
     * zone id and terminal id are padded with '_' to 10, 22 and 3 characters; for example plate
     * "1234ABC" becomes "1234ABC___". An empty file is created only with crear_fitxer. Any error
     * returns "".
     */
    public String GeneraLogXML( boolean crear_fitxer ) {
        try {
            //Nom del XML: ArrelApp_transf + MAT + institució + terminal + zona + matrícula + data + carrer
            String codInstit = institucio.getCodInstit();
            String matricula = vehMatricula.getText().toString();
            if (matricula.length() < 10) {
                for (int i = matricula.length(); i < 10; i++) {
                    matricula += "_";
                }
            }
            String idloc = ZBSearch.zbs_idzona;
            if (idloc.length() < 22) {
                for (int i = idloc.length(); i < 22; i++) {
                    idloc += "_";
                }
            }

            String idTerminal ="";
            SessionSingleton sessionSingleton = SessionSingleton.getInstance();
            if (sessionSingleton.hasSession()) {
                idTerminal = Utilities.GetParametreTerminal("IDTERMINAL", sessionSingleton.getSession());
            }
            if (idTerminal.length() < 3) {
                for (int i = idTerminal.length(); i < 3; i++) {
                    idTerminal +="_";
                }
            }
            String carreNomSeleccionat = denuncia.getIdCarrer();
            String nomCarrer = selectNomCarrer(carreNomSeleccionat);
            // The street name loses its "C/ ", "Ps " and "Av. " prefixes, so "C/ X" becomes "X".
            nomCarrer =nomCarrer.replace("C/ ", "");
            nomCarrer =nomCarrer.replace("Ps ", "");
            nomCarrer =nomCarrer.replace("Av. ", "");

            Calendar jCalendar = Calendar.getInstance();
            int sec, min, hours;
            // Minutes and seconds come from a fresh calendar, while the hour is read from c and
            // the date parts from mYear, mMonth and mDay.
            sec = jCalendar.get(Calendar.SECOND);
            min = jCalendar.get(Calendar.MINUTE);
            hours = c.get(Calendar.HOUR_OF_DAY);
            // pad only adds a zero below 10, so the year keeps its four digits.
            String arxiu_partir_imatge = session.getArrelApp_transf() + "MAT" + codInstit + idTerminal + idloc + matricula + pad(mYear) + pad(mMonth) + pad(mDay) + pad(hours) + pad(min) + pad(sec) + nomCarrer + ".xml";
            if ( crear_fitxer ) {
                File arxiu_a_partir_imatge = new File( arxiu_partir_imatge );
                try {
                    arxiu_a_partir_imatge.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return arxiu_partir_imatge;
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava","GeneraLogXML " +  e.getMessage().toString());
            return "";
        }
    }

    /**
     * ZB_PRECIO_ANUL of the infraction. It is "" when no row matches and null when the column is
     * NULL, which callers test for.
     */
    public static String getImportAnulacio(String idInfraccio) {
        String strImportAnulacio = "";
        Cursor c = null;
        try {
            Log.i("INFRAC", "dboId: " + idInfraccio);
            SQLiteDatabase db = getSQLButlleti();
            String sql = "SELECT ZB_PRECIO_ANUL FROM DETINFRAC WHERE SOM_AZUL is not NULL AND IPRDBOIDE = ?";
            Log.i("INFRAC", "sql: " + sql);
            c = db.rawQuery(sql, new String[]{idInfraccio});
            if (c != null) {
                if (c.moveToFirst()) {
                     strImportAnulacio = c.getString(0);
                }
            }
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "getImportAnulacio " + e.getMessage().toString());
        }

        if (c != null) {
            if (!c.isClosed()) {
                c.close();
            }
        }
        return strImportAnulacio;
    }

    /**
     * ZB_PRECIO_ANUL2, with the same empty and null rules as getImportAnulacio.
     */
    public static String getImportAnulacio2(String idInfraccio) {
        String strImportAnulacio2 = "";
        Cursor c = null;
        try {
            Log.i("INFRAC", "dboId: " + idInfraccio);
            SQLiteDatabase db = getSQLButlleti();
            String sql = "SELECT ZB_PRECIO_ANUL2 FROM DETINFRAC WHERE SOM_AZUL is not NULL AND IPRDBOIDE = ?";
            Log.i("INFRAC", "sql: " + sql);
            c = db.rawQuery(sql, new String[]{idInfraccio});
            if (c != null) {
                if (c.moveToFirst()) {
                    strImportAnulacio2 = c.getString(0);
                }
            }
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "getImportAnulacio2 " + e.getMessage().toString());
        }

        if (c != null) {
            if (!c.isClosed()) {
                c.close();
            }
        }
        return strImportAnulacio2;
    }

    /**
     * ZB_TIEMPO_ANUL, which calcularDataAnulacio reads as minutes.
     */
    public static String getTempsAnulacio(String idInfraccio) {
        String strTempsAnulacio = "";
        Cursor c = null;
        try {
            Log.i("INFRAC", "dboId: " + idInfraccio);
            SQLiteDatabase db = getSQLButlleti();
            String sql = "SELECT ZB_TIEMPO_ANUL FROM DETINFRAC WHERE SOM_AZUL is not NULL AND IPRDBOIDE = ?";
            Log.i("INFRAC", "sql: " + sql);
            c = db.rawQuery(sql, new String[]{idInfraccio});
            if (c != null) {
                if (c.moveToFirst()) {
                    strTempsAnulacio = c.getString(0);
                }
            }
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "getTempsAnulacio " + e.getMessage().toString());
        }

        if (c != null) {
            if (!c.isClosed()) {
                c.close();
            }
        }
        return strTempsAnulacio;
    }

    /**
     * ZB_TIEMPO_ANUL2: minutes added to c for the second cancellation date.
     */
    public static String getTempsAnulacio2(String idInfraccio) {
        String strTempsAnulacio2 = "";
        Cursor c = null;
        try {
            Log.i("INFRAC", "dboId: " + idInfraccio);
            SQLiteDatabase db = getSQLButlleti();
            String sql = "SELECT ZB_TIEMPO_ANUL2 FROM DETINFRAC WHERE SOM_AZUL is not NULL AND IPRDBOIDE = ?";
            Log.i("INFRAC", "sql: " + sql);
            c = db.rawQuery(sql, new String[]{idInfraccio});
            if (c != null) {
                if (c.moveToFirst()) {
                    strTempsAnulacio2 = c.getString(0);
                }
            }
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "getTempsAnulacio2 " + e.getMessage().toString());
        }

        if (c != null) {
            if (!c.isClosed()) {
                c.close();
            }
        }
        return strTempsAnulacio2;
    }

    /**
     * ZB_TIEMPO_FIJO, whose part from the first space is appended to c's date. The database handle
     * is fetched outside the try.
     */
    public static String getTempsFixe1(String idInfraccio) {
        String strTempsFixe1 = "";
        Cursor c = null;
        Log.i("INFRAC", "dboId: " + idInfraccio);
        SQLiteDatabase db = getSQLButlleti();
        String sql = "SELECT ZB_TIEMPO_FIJO FROM DETINFRAC WHERE SOM_AZUL is not NULL AND IPRDBOIDE = ?";
        Log.i("INFRAC", "sql: " + sql);
        try {
            c = db.rawQuery(sql, new String[]{idInfraccio});
            if (c != null) {
                if (c.moveToFirst()) {
                    strTempsFixe1 = c.getString(0);
                }
            }
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "getTempsFixe1 " + e.getMessage().toString());
        }

        if (c != null) {
            if (!c.isClosed()) {
                c.close();
            }
        }
        return strTempsFixe1;
    }

    /**
     * ZB_TIEMPO_FIJO2, used in the same way as getTempsFixe1.
     */
    public static String getTempsFixe2(String idInfraccio) {
        String strTempsFixe2 = "";
        Cursor c = null;
        Log.i("INFRAC", "dboId: " + idInfraccio);
        SQLiteDatabase db = getSQLButlleti();
        String sql = "SELECT ZB_TIEMPO_FIJO2 FROM DETINFRAC WHERE SOM_AZUL is not NULL AND IPRDBOIDE = ?";
        Log.i("INFRAC", "sql: " + sql);
        try {
            c = db.rawQuery(sql, new String[]{idInfraccio});
            if (c != null) {
                if (c.moveToFirst()) {
                    strTempsFixe2 = c.getString(0);
                }
            }
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "getTempsFixe2 " + e.getMessage().toString());
        }

        if (c != null) {
            if (!c.isClosed()) {
                c.close();
            }
        }
        return strTempsFixe2;
    }

    /**
     * Reads the first DETINFRAC row with that SOM_AZUL whose zone equals the search zone or is
     * empty. Any exception is logged and null returned.
     */
    private ZbInfraccio getInfracBySomAzul2(int somAzul) {
        SQLiteDatabase db = getSQLButlleti();
        ZbInfraccio z_infr = null;
            String sql = "SELECT IPRDBOIDE, IPRDESCRI FROM DETINFRAC" +
                    " WHERE SOM_AZUL = " + somAzul + " AND (ID_ZONA = ? OR ID_ZONA IS NULL OR ID_ZONA = '')" ;
        Cursor c = null;
        try {
            c = db.rawQuery(sql, new String[]{ZBSearch.zbs_idzona});

            if (c != null) {
                if (c.moveToFirst()) {
                    z_infr = new ZbInfraccio("" + c.getString(0), "" + c.getString(3), ""+ c.getString(1) + " " + c.getString(2) + " " + c.getString(3), c.getString(4));
                }
            }

        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "getInfracBySomAzul " + e.getMessage().toString());
        }
        if (c != null) {
            if (!c.isClosed()) {
                c.close();
            }
        }
        return z_infr;
    }
    /**
     * First infraction with that SOM_AZUL for the search zone (LIKE match, NULL or empty), with
     * the same date filter as the lists; null when none. Callers read getDboID inside a try, so
     * null leads to their fallback id.
     */
    private dbObject getInfracBySomAzul(int somAzul) {

        SQLiteDatabase db = getSQLButlleti();
        int tipusData = getDateFormat();
        String sql = "SELECT IPRDBOIDE, IPRDESCRI FROM DETINFRAC WHERE SOM_AZUL = " + somAzul + " AND (ID_ZONA like ? OR ID_ZONA IS NULL OR ID_ZONA = '')";
        if (tipusData == 1)
            sql = sql + " and date(substr(IPRFECHAS,7,4) || '-' || substr(IPRFECHAS,4,2) || '-' || substr(IPRFECHAS,1,2),'+1 day') > datetime('now','localtime') ";
        dbObject infr = null;
        Cursor c = null;

        try {
            c = db.rawQuery(sql, new String[]{"%" + ZBSearch.zbs_idzona + "%"});
            if (c != null) {
                if (c.moveToFirst()) {
                    infr = new dbObject("" + c.getString(0), "" + c.getString(1));
                }
            }
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "getInfracBySomAzul " + e.getMessage().toString());
        }
        if (c != null) {
            if (!c.isClosed()) {
                c.close();
            }
        }
        return infr;
    }

    /**
     * SOM_AZUL of the infraction, or -1 when the id is unknown or the value is not an integer.
     */
    private int getSomAzulInfrac(String dboId) {
        int ret = -1;
        Cursor curSql = null;
        try {
            SQLiteDatabase db = getSQLButlleti();
            String sqlSomTres = "SELECT SOM_AZUL FROM DETINFRAC WHERE IPRDBOIDE" +
                    " = ?";
            Log.i("getSomA", "Sql: " + sqlSomTres);
            curSql = db.rawQuery(sqlSomTres, new String[]{dboId});
            if (curSql != null) {
                if (curSql.moveToFirst()) {
                    Log.i("getSomA", "SomAzul:" + curSql.getString(0));
                    ret = Integer.parseInt(curSql.getString(0));
                }
                curSql.close();
            }
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "getSomAzulInfrac " + e.getMessage().toString());
        }

        if (curSql != null) {
            if (!curSql.isClosed()) {
                curSql.close();
            }
        }
        return ret;
    }

    /**
     * CALCODCAL of the street, or "" when none matches.
     */
    public static String selectCodCarrer(String dboid) {
        String selectedCodCarrer = "";
        Cursor rs = null;
        try {
            SQLiteDatabase db = getSQLButlleti();
            rs = db.rawQuery("SELECT CALCODCAL FROM CARRER WHERE" +
                    " CALDBOIDE=?", new String[]{dboid});
            if (rs != null) {
            if (rs.moveToFirst()) {
                selectedCodCarrer = rs.getString(0);
            }
        }
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "selectCodCarrer " + e.getMessage().toString());
        }

        if (rs != null) {
            if (!rs.isClosed()){
                rs.close();
            }
        }
        return selectedCodCarrer;
    }

    /**
     * CALCODSIG and CALNOMCAL joined by a space. GeneraLogXML strips the common prefixes from this
     * text.
     */
    public static String selectNomCarrer(String dboid) {
        String selectedNomCarrer = "";
        Cursor rs = null;
        try {
            SQLiteDatabase db = getSQLButlleti();
            rs = db.rawQuery("SELECT CALCODSIG,CALNOMCAL FROM CARRER WHERE" +
                    " CALDBOIDE=?", new String[]{dboid});
            if (rs != null) {
                if (rs.moveToFirst()) {
                    selectedNomCarrer = rs.getString(0) + " " + rs.getString(1);
                }
            }
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "selectNomCarrer " + e.getMessage().toString());
        }

        if (rs != null) {
            if (!rs.isClosed()){
                rs.close();
            }
        }
        return selectedNomCarrer;
    }

    /**
     * Streets of one zone, or of every zone when zonaDesc is empty, ordered by name and without a
     * blank row. A null zonaDesc throws inside the try and yields an empty list.
     */
    public static ArrayList<dbObject> LlistaCarrers(String zonaDesc) {
        ArrayList<dbObject> adaptador = new ArrayList<dbObject>();
        Cursor rs = null;
        try {
            String sql = "SELECT CALDBOIDE, CALNOMCAL FROM ZB_CARRER ";
            String[] args = null;
            if (!zonaDesc.equals("")) {
                sql += " WHERE ZONA_ZB = ?";
                args = new String[]{zonaDesc};
            } else
                sql += " WHERE ZONA_ZB IS NOT NULL";

            sql += " ORDER BY CALNOMCAL ";
            SQLiteDatabase db = getSQLButlleti();
            rs = db.rawQuery(sql, args);
            if (rs != null) {
                ArrDboideCarrerZB.clear();
                if (rs.moveToFirst()) {
                    do {
                        ArrDboideCarrerZB.add(rs.getString(0));
                        adaptador.add(new dbObject(rs.getString(0), rs.getString(1)));
                    } while (rs.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "LlistaCarrers " + e.getMessage().toString());
        }

        if (rs != null) {
            if (!rs.isClosed()){
                rs.close();
            }
        }
        return adaptador;
    }

    /**
     * Like LlistaCarrers, but with a blank "0000" first row that the spinners treat as nothing
     * chosen, and a null zone read as "1".
     */
    public static ArrayList<dbObject> LlistaCarrers2(String zonaDesc) {
        if (zonaDesc == null) {
            zonaDesc = "1";
        }
        ArrayList<dbObject> adaptador = new ArrayList<dbObject>();
        Cursor rs = null;
        try {
            String sql = "SELECT CALDBOIDE, CALNOMCAL FROM ZB_CARRER ";
            String[] args = null;
            if (!zonaDesc.equals("")) {
                sql += " WHERE ZONA_ZB = ?";
                args = new String[]{zonaDesc};
            } else
                sql += " WHERE ZONA_ZB IS NOT NULL";

            sql += " ORDER BY CALNOMCAL ";
            SQLiteDatabase db = getSQLButlleti();
            rs = db.rawQuery(sql, args);
            if (rs != null) {
                ArrDboideCarrerZB.clear();
                adaptador.add(new dbObject("0000",""));
                if (rs.moveToFirst()) {
                    do {
                        ArrDboideCarrerZB.add(rs.getString(0));
                        adaptador.add(new dbObject(rs.getString(0), rs.getString(1)));
                    } while (rs.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "LlistaCarrers " + e.getMessage().toString());
        }

        if (rs != null) {
            if (!rs.isClosed()){
                rs.close();
            }
        }
        return adaptador;
    }


    /**
     * Type descriptions ordered by code. A placeholder text is added when the query fails or
     * returns nothing, so callers get at least one row.
     */
    public ArrayList<String> Load_TipVehBBDD() {
        SQLiteDatabase db = getSQLButlleti();
        ArrayList<String> tipVeh = new ArrayList<String>();
        Cursor rs = null;
        try {
            rs = db.rawQuery("SELECT TTIDESELE FROM TIPVEH ORDER BY TTICODELE", null);
            if (rs != null) {
                if (rs.moveToFirst()) {
                    do {
                        tipVeh.add(rs.getString(0));
                    } while (rs.moveToNext());
                }

            }
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "LlistaCarrers " + e.getMessage().toString());
            tipVeh.add("catch de select tipveh");
        }
        if (tipVeh.size() == 0)
            tipVeh.add("no configurado tipveh");

        if (rs != null) {
            if (!rs.isClosed()) {
                rs.close();
            }
        }
        return tipVeh;
    }

    /**
     * TIPVEH description for a type code, or "" when unknown.
     */
    public String Load_DescTipVehBBDD(String codTipVeh) {
        SQLiteDatabase db = getSQLButlleti();
        String descTipVeh = "";
        Cursor rs = null;
        try {
            rs = db.rawQuery("SELECT TTIDESELE FROM TIPVEH" +
                    " WHERE TTICODELE=?", new String[]{codTipVeh});
            if (rs != null){
                if (rs.moveToFirst()) {
                    descTipVeh = rs.getString(0);
                }
            }
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "LlistaCarrers " + e.getMessage().toString());
        }

        if (rs != null) {
            if (!rs.isClosed()) {
                rs.close();
            }
        }
        return descTipVeh;
    }

    /**
     * Colour names for the suggestions, ordered; empty on error.
     */
    public ArrayList<String> Load_Colors() {
        SQLiteDatabase db = getSQLButlleti();
        ArrayList<String> AdColors = new ArrayList<String>();

        Cursor curColors = null;
        try {
            String sqlColor = "SELECT COLOR FROM COLORS ORDER BY COLOR";
            curColors = db.rawQuery(sqlColor, null);
            if (curColors != null) {
                if (curColors.moveToFirst()) {
                    do {
                        AdColors.add(curColors.getString(0));
                    } while (curColors.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "Load_Colors " + e.getMessage().toString());
        }

        if (curColors != null) {
            if (!curColors.isClosed()) {
                curColors.close();
            }
        }
        return AdColors;
    }

    private void closeApp() {
        finish();
    }

    /**
     * TIPVEH code for a description, or "" when unknown.
     */
    public String Load_IdTipVehBBDD(String descTipVeh) {
        SQLiteDatabase db = getSQLButlleti();
        String idTipVeh = "";
        Cursor rs = null;
        try {
            rs = db.rawQuery("SELECT TTICODELE FROM TIPVEH" +
                    " WHERE TTIDESELE=?", new String[]{descTipVeh});
            if (rs != null){
                if (rs.moveToFirst()) {
                    idTipVeh = rs.getString(0);
                }
            }
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "Load_IdTipVehBBDD " + e.getMessage().toString());
        }

        if (rs != null) {
            if (!rs.isClosed()) {
                rs.close();
            }
        }
        return idTipVeh;
    }

    /**
     * Every brand name, in table order.
     */
    public ArrayList<String> Load_Marca() {
        SQLiteDatabase db = getSQLButlleti();
        ArrayList<String> AdMarca = new ArrayList<String>();
        Cursor rs = null;
        try {
            rs = db.rawQuery("SELECT TTIDESELE FROM MARCA", null);
            if (rs != null ) {
                if (rs.moveToFirst()) {
                    do {
                        AdMarca.add(rs.getString(0));
                    } while (rs.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "Load_Marca() " + e.getMessage().toString());
        }

        if (rs != null  ) {
            if (!rs.isClosed()) {
                rs.close();
            }
        }
        return AdMarca;
    }

    /**
     * Brand name for a code, or "" when unknown.
     */
    public String Load_Marca(String codiMarca) {
        SQLiteDatabase db = getSQLButlleti();
        String marca = "";
        Cursor rs = null;
        try {
            rs = db.rawQuery("SELECT TTIDESELE FROM MARCA WHERE TTICODELE = ?", new String[]{codiMarca});
            if (rs != null ) {
                if (rs.moveToFirst()) {
                    marca = rs.getString(0);
                }
            }
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "Load_Marca(marca) " + e.getMessage().toString());
        }

        if (rs != null  ) {
            if (!rs.isClosed()) {
                rs.close();
            }
        }
        return marca;
    }

    /**
     * Model names of one brand, trimmed.
     */
    public ArrayList<String> Load_Modelos(String codiMarca) {
        SQLiteDatabase db = getSQLButlleti();
        ArrayList<String> modelos = new ArrayList<String>();
        Cursor rs = null;
        try {
            rs = db.rawQuery("SELECT NOMBRE FROM MODELS WHERE COD_MARCA = ?", new String[]{codiMarca});
            if (rs != null ) {
                if (rs.moveToFirst()) {
                    do {
                        modelos.add(rs.getString(0).trim());
                    } while (rs.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "Load_Modelos() " + e.getMessage().toString());
        }

        if (rs != null  ) {
            if (!rs.isClosed()) {
                rs.close();
            }
        }
        return modelos;
    }


    /**
     * Same lookup as getCodMarca.
     */
    public String Load_IdMarca(String marca) {
        SQLiteDatabase db = getSQLButlleti();
        String idMarca = "";
        Cursor rs = null;
        try {
            rs = db.rawQuery("SELECT TTICODELE FROM MARCA" +
                    " WHERE TTIDESELE = ?", new String[]{marca});
            if (rs != null) {
                if (rs.moveToFirst()) {
                    idMarca = rs.getString(0);
                }
            }
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "Load_IdMarca() " + e.getMessage().toString());
        }

        if (rs != null ) {
            if (!rs.isClosed()) {
                rs.close();
            }
        }
        return idMarca;
    }

    /**
     * Shows HH:mm and stores HH:mm:ss in the denuncia, then recomputes the cancellation amount and
     * date for the denuncia's infraction. Example: 9, 5, 7 shows "09:05" and stores "09:05:07".
     * Here an empty minute value also clears the date, and any error falls back to
     * calcularDataAnulacio alone.
     */
    public void getTime(int hour, int minute, int second) {

        String addZeroHour = pad(hour);
        String addZeroMinute = pad(minute);
        String strHora = addZeroHour + ":" + addZeroMinute;
        hora.setText(strHora);
        strHora = strHora + ":" + pad(second);
        denuncia.setHorainfrac(strHora);

        //Comprovar les anul·lacions i obtenir la data d'anul·lació de la infracció.
        String idInfAlAnular = denuncia.getIdInfraccio();
        String importAnulacio = getImportAnulacio(idInfAlAnular);
        String tiempoAnulacionPrimer = getTempsAnulacio(idInfAlAnular);

        if (importAnulacio == null || importAnulacio.equals("0") || importAnulacio.equals("0,00")) {
            denuncia.setZbimpanul("");
        } else {
            denuncia.setZbimpanul(importAnulacio);
        }
        if (tiempoAnulacionPrimer == null || tiempoAnulacionPrimer.equals("0") || tiempoAnulacionPrimer.equals( "" )) {
            denuncia.setZbdataanul("");
        } else {
            try{
                if(!denuncia.getZbdataanulAparcare().equals("")){
                    String data_anul = calcularDataAnulacio(tiempoAnulacionPrimer);
                    denuncia.setZbdataanul(data_anul);
                    denuncia.setZbdataanulAparcare("");
                } else {
                    String data_anul = calcularDataAnulacio(tiempoAnulacionPrimer);
                    denuncia.setZbdataanul(data_anul);
                    if (institucio.getCodInstit().equals( "77040" )){
                        if (denuncia.getPalmaAnulacioHora().length() > 0){
                            CalculDataAnulacio calculDataAnulacio = new CalculDataAnulacio( getApplicationContext() );
                            data_anul = calculDataAnulacio.getFechaTiempoAnulacio(denuncia.getPalmaAnulacioHora(),denuncia.getIdInfraccio());
                            denuncia.setZbdataanul(data_anul);
                        }
                    }else {
                        if (institucio.getCodInstit().equals("30001")) {
                            if (denuncia.getPalmaAnulacioHora().length() > 0) {
                                com.android.SOM_PDA.Murcia.CalculDataAnulacio calculDataAnulacio = new com.android.SOM_PDA.Murcia.CalculDataAnulacio( getApplicationContext() );
                                data_anul = calculDataAnulacio.getFechaTiempoAnulacio(denuncia.getPalmaAnulacioHora(), denuncia.getIdInfraccio());
                                denuncia.setZbdataanul(data_anul);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                String data_anul = calcularDataAnulacio(tiempoAnulacionPrimer);
                denuncia.setZbdataanul(data_anul);
            }
        }
    }

    /**
     * Shows and stores the date as dd/MM/yyyy, then passes characters 8 and 9, the last two digits
     * of the year, to validaany. Example: day 5 and month 3 give a text starting "05/03/".
     */
    public void getDate(int day, int month, int year) {
        try {
            String strData = pad(day) + "/" + pad(month) + "/" + pad(year);
            data.setText(strData);
            SingletonDenuncia singletonDenuncia = SingletonDenuncia.getInstance();
            Denuncia denuncia = singletonDenuncia.getDenuncia();
            denuncia.setDataInfraccio(strData);
            validaany(data.getText().toString().substring(8, 10));
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "getDate() " + e.getMessage().toString());
        }
    }

    /**
     * Adds a leading zero below 10, so 7 gives "07"; larger values are returned unchanged.
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    /**
     * Compares the two-digit year with the terminal's ANYBUT. When they differ, it rewrites the
     * terminal XML file: ANYBUT takes the new year and CNTBUT goes back to "1". Errors are logged
     * when a session exists.
     */
    public void validaany(String any) {
        SessionSingleton sessionSingleton = SessionSingleton.getInstance();
        String year = sessionSingleton.hasSession() ? Utilities.GetParametreTerminal("ANYBUT", sessionSingleton.getSession()) : "";
        if (any.equals(year))
            return;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            dbf.setValidating(true);
            dbf.setNamespaceAware(true);
            dbf.setIgnoringElementContentWhitespace(true);
            // The terminal file path comes from the session; the same path is used for writing
            // below.
            File XMLfile = new File(session.getRutaArxiu_terminal());
            if (XMLfile.exists()) {
                XMLfile.canRead();
            }
            Document doc = db.parse(new InputSource("file:" + XMLfile.getAbsolutePath()));
            doc.getDocumentElement().normalize();
            Element docEle = doc.getDocumentElement();
            Element anybut = (Element) docEle.getElementsByTagName("ANYBUT").item(0);
            Element cntbut = (Element) docEle.getElementsByTagName("CNTBUT").item(0);
            Element cntbutsan = (Element) docEle.getElementsByTagName("CNTBUTSAN").item(0);
            Text text1 = (Text) anybut.getChildNodes().item(0);
            text1.setNodeValue(any);
            text1 = (Text) cntbut.getChildNodes().item(0);
            text1.setNodeValue("1");
            text1 = (Text) cntbutsan.getChildNodes().item(0);
            // CNTBUTSAN also goes back to "1" unless FormatButlleta is "1" or the butlleti pattern
            // has ten characters.
            if (!institucio.getFormatButlleta().equals("1") && institucio.getPatroButlleta().length() != 10)
                text1.setNodeValue("1");
            // Actualitzar el fitxer del terminal
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            // The file is written back without XML declaration or indentation.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.setOutputProperty(OutputKeys.INDENT, "no");
            String pathFile = Utilities.noReturn(new File(session.getRutaArxiu_terminal()).toString());
            StreamResult result = new StreamResult(pathFile);
            DOMSource source = new DOMSource(doc);
            transformer.transform(source, result);
        } catch (Exception e) {
            if (sessionSingleton.hasSession())
                Utilities.escriureLog("errSOM_PDA: ZonaBlava :validaany() " + e.getMessage(), sessionSingleton.getSession());
        }
    }

    /**
     * TTICODELE of the brand name, or "" when unknown.
     */
    public static String getCodMarca(String marca) {
        String codMarque = "";
        Cursor rs = null;
        try {
            SQLiteDatabase db = getSQLButlleti();
            rs = db.rawQuery("SELECT TTICODELE FROM MARCA WHERE" +
                    " TTIDESELE=?", new String[]{marca});
            if (rs != null){
                if (rs.moveToFirst()) {
                    codMarque = rs.getString(0);
                }
            }
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "getCodMarca() " + e.getMessage().toString());
        }

        if (rs != null) {
            if (!rs.isClosed()){
                rs.close();
            }
        }
        return codMarque;
    }

    // back button listener
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation. Accepting deletes the current butlleti's images, ends the
        // new-denuncia tabs and opens Principal; without a session nothing happens. The key is
        // consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this, R.style.AlertDialog)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.menu_tornarinici)
                    .setMessage(R.string.main_sortirbut_msg)
                    .setPositiveButton(R.string.msg_si, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            SessionSingleton sessionSingleton = SessionSingleton.getInstance();
                            if (sessionSingleton.hasSession()) {
                                Utilities.EsborraImgsButActual(sessionSingleton.getSession());
                                NovaDenTab.finalizarNovaDen();
                                Intent intent = new Intent(ZonaBlava.this, Principal.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    })
                    .setNegativeButton(R.string.msg_no, null)
                    .show();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adds a print item. With aparcare it validates only inside the tariff time, and only when
     * this screen validates; outside that time it warns. Without aparcare it validates directly.
     * The answer is handled in ajustarWsResposta.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.add(0, 1, 0, R.string.novadentab_imprimir)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            imprimir = false;
                            som_infrac = getSomAzulInfrac(denuncia.getIdInfraccio());
                            if (aparcare) {
                                if (tar.isInTime(c.getTime())) {
                                    String CodInstit = institucio.getCodInstit();
                                    if (isConsultarValidacioTicketZonaBlavaActivity)
                                        validaTicket();
                                } else {
                                    new AlertDialog.Builder(ZonaBlava.this, R.style.AlertDialog)
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setTitle(R.string.zb_search_outtimetitle)
                                            .setMessage(R.string.zb_search_outtimemsg)
                                            .setPositiveButton(R.string.msg_accept, null)
                                            .show();
                                    imprimir = true;
                                }
                            } else {
                                String CodInstit = institucio.getCodInstit();
                                validaTicket();
                            }
                        } catch (Exception e) {
                            Log.e("errSOM_PDA: ZonaBlava", "onMenuItemClick() " + e.getMessage().toString());
                        }

                        return false;
                    }
                });
        return true;
    }

    /**
     * Zone id and description, grouped by description. Each id is also appended to ArrZonasZB,
     * which is not cleared here.
     */
    public static ArrayList<dbObject> getZonesZB() {
        ArrayList<dbObject> ZBArrZonas = new ArrayList<dbObject>();
        Cursor rs = null;

        try {
            String sql = "SELECT SOM_ID, DESC_ZONA FROM ZONAS" + " Group by DESC_ZONA";
            SQLiteDatabase db = getSQLButlleti();
            rs = db.rawQuery(sql, null);
            if (rs != null) {
                if (rs.moveToFirst()) {
                    do {
                        ArrZonasZB.add(rs.getString(0));
                        ZBArrZonas.add(new dbObject(rs.getString(0), rs.getString(1)));
                    } while (rs.moveToNext());
                }
            }
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "getZonesZB() " + e.getMessage().toString());
        }

        if (rs != null) {
            if (!rs.isClosed()){
                rs.close();
            }
        }
        return ZBArrZonas;
    }


    private void netegarVehicleCamps() {
        vehMatricula.setText("");
        vehMarca.setText("");
        vehModelAuto.setText("");
        vehColorAuto.setText("");
    }

    /**
     * Formats minutes as days, hours and minutes. Examples: 45 gives "45 <minutes>"; 90 gives "1
     * hora  30 <minutes>"; 200 gives "3 <hours> 20 <minutes>"; 1500 gives "1 dia 1 <hours>
     * 0<minutes>", with no space before the minutes word. On error the number itself is returned.
     */
    public String timeConvert(int minutes_tot) {
        try {
            String time = "";
            if (minutes_tot / 24 / 60 == 1) {
                time = minutes_tot / 24 / 60 + " dia " + minutes_tot / 60 % 24 + " " + getResources().getString(R.string.zb_search_hores) + " " + minutes_tot % 60 + getResources().getString(R.string.zb_search_minuts);
            } else {
                if (minutes_tot / 24 / 60 > 0) {
                    time = minutes_tot / 24 / 60 + " " + getResources().getString(R.string.zb_search_dies) + " " + minutes_tot / 60 % 24 + " " + getResources().getString(R.string.zb_search_hores) + " " + minutes_tot % 60 + " " + getResources().getString(R.string.zb_search_minuts);
                } else {
                    if (minutes_tot / 60 % 24 == 1) {
                        time = minutes_tot / 60 % 24 + " hora  " + minutes_tot % 60 + " " + getResources().getString(R.string.zb_search_minuts);
                    } else {
                        if (minutes_tot / 60 % 24 > 0) {
                            time = minutes_tot / 60 % 24 + " " + getResources().getString(R.string.zb_search_hores) + " " + minutes_tot % 60 + " " + getResources().getString(R.string.zb_search_minuts);
                        } else {
                            time = minutes_tot % 60 + " " + getResources().getString(R.string.zb_search_minuts);
                        }
                    }
                }
            }
            return time;
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "timeConvert() " + e.getMessage().toString());
            return Integer.toString(minutes_tot);
        }
    }

    /**
     * When zone lists are on and the plate did not come from the search screen, the special lists
     * containing the plate are checked before pausing. The loop stops at the first POL entry or
     * zone-less ZB entry, or at the first entry for the selected zone, which counts as reincident
     * unless it is ZB. With OpcQuitarSegValidacio "1", an other-zone entry hides the dialog unless
     * a later entry shows it again.
     */
    @Override
    protected void onPause() {
        Boolean isReincident = false;
        if (institucio.getVer_listas_zonas().equals( "1" )) {
            if (!vehMatricula.getText().toString().equals( "" )) {
                // Skipped when the plate is the one the search screen already checked.
                if (SingletonCercadorMatricula.getInstance().getMat().equals( "" ) || !vehMatricula.getText().toString().equals( SingletonCercadorMatricula.getInstance().getMat() )) {
                    List<MConsultaMatriculasEspeciales> mConsultaMatriculasEspecialsList = dt.get_matricules_especialsV2( vehMatricula.getText().toString(), denuncia.getTipusbutlleti(), IniciBBDD.institucio, nomZona, idZona );

                    String missatge = getString( R.string.matricula_llista_especial );
                    Iterator<MConsultaMatriculasEspeciales> iterator = mConsultaMatriculasEspecialsList.iterator();
                    Boolean altresZones = isReincident;
                    Boolean mostrarDialeg = altresZones;
                    String descripcion = "";
                    String pregunta = "";
                    int dbo = 0;
                    while (true) {
                        if (!iterator.hasNext()) {
                            isReincident = altresZones;
                            break;
                        }
                        MConsultaMatriculasEspeciales mConsultaMatriculasEspeciales = iterator.next();
                        mostrarDialeg = true;
                        if (mConsultaMatriculasEspeciales.getZona() == null)
                            mConsultaMatriculasEspeciales.setZona( "" );
                        // POL entries and ZB entries without a zone end the search with the
                        // special-list message.
                        if (mConsultaMatriculasEspeciales.getAutorisat().equals( "POL" ) || (mConsultaMatriculasEspeciales.getAutorisat().equals( "ZB" ) && mConsultaMatriculasEspeciales.getZona().equals( "" ))) {
                            descripcion = mConsultaMatriculasEspeciales.getLista_name();
                            missatge = getString( R.string.matricula_llista_especial_ );
                            break;
                        }
                        // Entries of another zone are collected: the first list name is added
                        // alone and later ones after a comma and a new line. Then the loop goes
                        // on.
                        if (mConsultaMatriculasEspeciales.getZona() == null || !mConsultaMatriculasEspeciales.getZona().equals( zonas.getSelectedView().getTag().toString() )) {
                            missatge = getString( R.string.matricula_llista_otros_zones );
                            altresZones = true;
                            if (institucio.getOpcQuitarSegValidacio().equals( "1" ))
                                mostrarDialeg = isReincident;
                            if (dbo == 0)
                                descripcion += mConsultaMatriculasEspeciales.getLista_name();
                            else
                                descripcion += "," + "\n" + mConsultaMatriculasEspeciales.getLista_name();
                            dbo++;
                            pregunta = getString( R.string.zb_search_denuncia ) + "?";
                            continue;
                        }
                        descripcion = mConsultaMatriculasEspeciales.getLista_name();
                        if (!mConsultaMatriculasEspeciales.getAutorisat().equals( "ZB" )) {
                            isReincident = true;
                        } else
                            isReincident = altresZones;
                        break;
                    }
                    missatge += "\n" + descripcion;
                    if (pregunta.length() > 0)
                        missatge += "\n" + pregunta;
                    // With isReincident the user chooses SI to keep the plate, or NO to clear the
                    // vehicle fields and stop denouncing. Otherwise OK clears the plate and stops
                    // denouncing.
                    if (mostrarDialeg) {
                        AlertDialog.Builder dialeg = new AlertDialog.Builder( this, R.style.AlertDialog )
                                .setIcon( android.R.drawable.ic_dialog_alert )
                                .setTitle( "Alerta!" )
                                .setMessage( missatge );
                        if(isReincident)
                            dialeg.setPositiveButton( "SI", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    validantResidents = false;
                                }
                            } )
                                    .setNegativeButton( "NO", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            NovaDenTab.tabHost.setCurrentTabByTag( "zonablava" );
                                            vehMatricula.setText( "" );
                                            vehModelAuto.setText( "" );
                                            vehMarca.setText( "" );
                                            vehColorAuto.setText( "" );
                                            validantResidents = false;
                                            denunciar = false;
                                        }
                                    } )
                                    .show();
                        else {
                            dialeg.setNegativeButton( "OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    NovaDenTab.tabHost.setCurrentTabByTag( "zonablava" );
                                    vehMatricula.setText( "" );
                                    validantResidents = false;
                                    denunciar = false;
                                }
                            } )
                                    .show();
                        }
                    }
                }
            }
        }
        // Clears the search plate, so a later resume no longer prefers it over the denuncia's.
        SingletonCercadorMatricula.getInstance().setMat("");
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(num_carrer.getWindowToken(), 0);
        } catch (Exception e) {
            Log.i("ZBSearch", "onPause " + e.getMessage().toString());
        }
        super.onPause();
        // Observations, plate and vehicle type are saved to the denuncia. 77040 or 30001 recompute
        // the cancellation date from the PalmaAnulacio time.
        denuncia.setLlocObservacions(observacions.getText().toString());
        isActive = false;
        if (institucio.getCodInstit().equals( "77040" )){
            if (denuncia.getPalmaAnulacioHora().length() > 0) {
                CalculDataAnulacio calculDataAnulacio = new CalculDataAnulacio( getApplicationContext() );
                String data_anul = calculDataAnulacio.getFechaTiempoAnulacio(denuncia.getPalmaAnulacioHora(), denuncia.getIdInfraccio());
                denuncia.setZbdataanul(data_anul);
            }
        } else {
            if (institucio.getCodInstit().equals("30001")) {
                if (denuncia.getPalmaAnulacioHora().length() > 0) {
                    com.android.SOM_PDA.Murcia.CalculDataAnulacio calculDataAnulacio = new com.android.SOM_PDA.Murcia.CalculDataAnulacio( getApplicationContext() );
                    String data_anul = calculDataAnulacio.getFechaTiempoAnulacio(denuncia.getPalmaAnulacioHora(), denuncia.getIdInfraccio());
                    denuncia.setZbdataanul(data_anul);
                }
            }
        }
        if (!vehMatricula.getText().toString().equals( denuncia.getMatricula() ) )
            denuncia.setMatricula( vehMatricula.getText().toString() );
        //actualitzar el tipus de vehicle
        if (!denuncia.getDescripcioTipusVehicle().equals( vehTipus.getText().toString() )){
            denuncia.setDescripcioTipusVehicle( vehTipus.getText().toString() );
            denuncia.setIdTipusVehicle( Load_IdTipVehBBDD(vehTipus.getText().toString()));
        }
    }

    /**
     * Ends the subscription; onResume creates a new one.
     */
    @Override
    protected void onStop() {
        super.onStop();
        disposeSubscribe();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return from another activity, focus starts on the plate field.
        vehMatricula.requestFocus();
    }

    //Validar Ticket
    private void validaTicket() {
        validaTicket(denuncia.getMatricula(), this_idzona, institucio.getCodInstit());
    }

    /**
     * Starts ValidaTicket only when a plate is pending, this screen validates and no validation
     * dialog is already showing, so repeated triggers do not stack calls. The answer arrives
     * through the subscription in javaRxSubscriber.
     */
    private void validaTicket(String matricula, String idz, String CodInstit){
        if (!is_validat_matricula && isConsultarValidacioTicketZonaBlavaActivity && !prog.isShowing()) {
            prog.setMessage( getResources().getString( R.string.zb_validating ) );
            prog.setCancelable( false );
            prog.show();
            new ValidaTicket(getApplicationContext()).execute(matricula,idz,CodInstit);
        }
    }

    private void ajustarWsResposta(ResultadoValidacion resultado){
        int minutos = 0;
        try {
            minutos = Integer.parseInt(resultado.ResultadoValidacion.minutosRestantes);
        } catch (Exception e) {

        }
        // Forwards the token "rvt", so on the aparcare path the String overload takes these
        // minutes (0 when the answer has none) as the minute count.
        ajustarWsResposta("rvt", minutos);
    }

    /**
     * Answers without minutes of their own pass 0 as the minute count.
     */
    private void ajustarWsResposta (String validarTicketReturn){
        ajustarWsResposta (validarTicketReturn, 0);
    }

    /**
     * Handles a ticket answer once per pending plate, and returns at once when the screen is not
     * visible. With APARCARE "1" and consulting allowed, the answer becomes validate_result;
     * otherwise validate_result is "0". For aparcare infractions with SOM_AZUL 1 or 3, or 2 when
     * CodiAnulacio is "4", the remaining minutes decide a dialog. Every path ends in actuarPermesa
     * and marks the plate validated.
     */
    private void ajustarWsResposta (String valoracioResposta, int minutesDefault) {
        // Returning on a validated plate means only the first of several answers for one plate is
        // handled.
        if (is_validat_matricula) return;
        Log.d("counter resposta", String.valueOf(++counter));
        session = SessionSingleton.getInstance().getSession();
        Utilities.escriureLogParkeon("RESULT" + valoracioResposta, session);
        if (prog != null && prog.isShowing ())
            prog.dismiss();
        if (!this.getWindow().getDecorView().getRootView().isShown())
            return;

        Boolean isGPSSelected = false;
        Boolean no_consultar_aparcare = institucio.getNo_consultar_aparcare();
        // The SOM_AZUL type is read from the infraction chosen for the denuncia (the infraccio
        // spinner goes back to its blank row after each pick).
        som_infrac = getSomAzulInfrac(denuncia.getIdInfraccio());

        if (institucio.getAPARCARE().equals( "1" ) && ! no_consultar_aparcare) {
            try {
                // A null answer means no reply: the coverage warning is shown and printing is
                // allowed.
                if (valoracioResposta == null) {
                    new AlertDialog.Builder(this, R.style.AlertDialog)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.ttl_error_connexio)
                            .setMessage(R.string.aparcare_mala_cobertura)
                            .setPositiveButton(R.string.msg_accept, null)
                            .show();
                    prog.dismiss();
                    isGPSSelected = true;
                    imprimir = true;
                } else {
                    this.validate_result = valoracioResposta;
                }

            } catch (Exception e) {
                Log.e("errValidarTicketZB:", "error: " + e.getMessage());
                SessionSingleton sessionSingleton = SessionSingleton.getInstance();
                if (sessionSingleton.hasSession())
                    Utilities.escriureLogAmpli("ZonaBlava - ERROR result de backgroud validar ticket" + e.toString(), sessionSingleton.getSession(), IniciBBDD.institucio);
                this.validate_result = valoracioResposta;
            }
        } else {
            this.validate_result = "0";
        }
        String idInfraccio = "";
        int minutos_tot = 0;
        if (aparcare) {
            if (som_infrac == 1 || som_infrac == 3 || (som_infrac == 2 && institucio.getCodiAnulacio().equals("4"))) {
                try {
                    idInfraccio = denuncia.getIdInfraccio();
                    // Minutes come from validate_result when it is a plain number. When that gives 0,
                    // or it is the JSON answer itself, they are read from the first element of the
                    // answer's JSON list. An answer containing "rvt" overrides both with
                    // minutesDefault.
                    if (valoracioResposta.contains("minutos") && !valoracioResposta.contains("ResultadoValidacion") ) {
                        // Example: validate_result "12" gives 12 minutes. A result containing
                        // "minutos" gives 0, and the first element of the answer's JSON list is
                        // read instead.
                        minutos_tot = this.validate_result.contains("minutos") ? 0 : Integer.parseInt(this.validate_result);
                        if (institucio.getOpcQuitarSegValidacio().equals( "1" ))
                            minutos_tot = 0;
                        if ( minutos_tot == 0) {
                            try {
                                minutos_tot = Integer.parseInt(Utilities.readJsonValidarTicket(valoracioResposta).get(0));
                            }catch ( Exception e) {

                            }
                        }
                    }
                    if (valoracioResposta.contains("ResultadoValidacion") && minutos_tot == 0) {
                        try {
                            minutos_tot = Integer.parseInt(Utilities.readJsonValidarTicket(valoracioResposta).get(0));
                        } catch (Exception e) {
                            minutos_tot = 0;
                        }
                    }
                    // The "rvt" token from the ResultadoValidacion overload takes precedence over
                    // anything read above.
                    if (valoracioResposta.contains("rvt") ) {
                        minutos_tot = minutesDefault;
                    }

                    Log.i("INFRAC", "minutos: " + minutos_tot);

                    // Positive minutes mean time remains on a ticket. The user may still denounce
                    // (permesa) or go back to the search tab. Example: 25 minutes are shown as "25
                    // <minutes>".
                    if (minutos_tot > 0 && !is_validat_matricula) {
                        pararImprimrir = true;
                        is_validat_matricula = true;
                        new AlertDialog.Builder(this, R.style.AlertDialog)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(R.string.zb_aviso_ticet_exsist)
                                .setMessage(getResources().getString(R.string.zb_search_siticket) + ": " + timeConvert(minutos_tot))
                                .setPositiveButton(R.string.zb_btndenunciar, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        setPermesa( true );
                                    }
                                }).
                                setNegativeButton(R.string.anular_dialog_btn_no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        NovaDenTab.tabHost.setCurrentTabByTag("cercador");
                                    }
                                })
                                .show();
                    }
                    else if (minutos_tot < 0 && !is_validat_matricula) {
                        pararImprimrir = true;
                        is_validat_matricula = true;
                        new AlertDialog.Builder(this, R.style.AlertDialog)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle(R.string.zb_aviso_ticet_agotado)
                                .setMessage(getResources().getString(R.string.zb_search_excesoticket) + ": " + timeConvert(minutos_tot))
                                .setPositiveButton(R.string.zb_btndenunciar, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        setPermesa( true );
                                    }
                                }).
                                setNegativeButton(R.string.anular_dialog_btn_no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        NovaDenTab.tabHost.setCurrentTabByTag("cercador");
                                    }
                                })
                                .show();
                    } else {
                        if (is_validat_matricula)
                            permesa = true;
                    }
                } catch (NumberFormatException nfe) {
                    Log.e("errSOM_PDA: ZonaBlava", "onPostExecute1() " + nfe.getMessage().toString());
                    new AlertDialog.Builder(this, R.style.AlertDialog)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.zb_errorticket)
                            .setMessage(R.string.zb_msg_error)
                            .setPositiveButton(R.string.msg_accept, null)
                            .show();
                    permesa = false;
                } catch (Exception e) {
                    Log.e("errSOM_PDA: ZonaBlava", "onPostExecute2() " + e.getMessage().toString());
                    SessionSingleton sessionSingleton = SessionSingleton.getInstance();
                    if (sessionSingleton.hasSession())
                        Utilities.escriureLogAmpli("ZonaBlava - ERROR general en post backgroud validar ticket" + e.toString(), sessionSingleton.getSession(), IniciBBDD.institucio);
                }
                // With no minutes, or with OpcQuitarSegValidacio "1" which zeroes them, denouncing
                // is allowed and the aparcare time is set to now if still empty.
                try {
                    if (institucio.getOpcQuitarSegValidacio().equals("1"))
                        minutos_tot = 0;
                    if (minutos_tot == 0 ) {
                        idInfraccio = denuncia.getIdInfraccio();
                        //Si no s'ha actualitzat la hora d'infracció de la denuncia
                        if (denuncia.getHorainfracAparcare().length() == 0) {
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                            String hora = sdf.format(new Date());
                            denuncia.setHorainfracAparcare(hora);
                        }
                        permesa = true;
                    }
                } catch (NumberFormatException nfe) {
                    new AlertDialog.Builder(this, R.style.AlertDialog)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(R.string.zb_errorticket)
                            .setMessage(R.string.zb_msg_error)
                            .setPositiveButton(R.string.msg_accept, null)
                            .show();
                    Log.e("errSOM_PDA: ZonaBlava", "onPostExecute3() " + nfe.getMessage().toString());
                } catch (Exception e) {
                    Log.e("errSOM_PDA: ZonaBlava", "onPostExecute4() " + e.getMessage().toString());
                }
            } else {
                // Other infraction types skip the minutes check and are allowed.
                idInfraccio = denuncia.getIdInfraccio();
                permesa = true;
                minutos_tot = 0;
            }

        } else {
            idInfraccio = denuncia.getIdInfraccio();
            permesa = true;
            minutos_tot = 0;
        }
        // The butlleti is written in every case, also while a ticket dialog is still waiting for
        // the user's choice.
        actuarPermesa(idInfraccio, minutos_tot);
        is_validat_matricula = true;
        imprimir =  true;
    }

    /**
     * Stores the number in the denuncia and fills its time and date only when they are still
     * empty, then updates the butlleti row.
     */
    private void updateIfraccio (String butlleti, String datainfrac, String hora, String estatButl,
                                 String codiPro, String iprdboid, String observacions, String aliasInfrAlAnular, String docident) {

        //Actualitzar el butlleti amb la infracció
        denuncia.setButlleti(butlleti);
        if (denuncia.getHorainfrac().length() == 0)
            denuncia.setHorainfrac(hora);
        if (denuncia.getDataInfraccio().length() == 0)
            denuncia.setDataInfraccio(datainfrac);
        dt.updateinfraccio(butlleti, datainfrac, hora, estatButl,
                codiPro, iprdboid, observacions, aliasInfrAlAnular, docident);
    }

    /**
     * Returns a new array with value in front; for example ["b","c"] with "a" gives ["a","b","c"].
     */
    public static String[] addFirst(String[] input, String value) {
        String[] result = new String[input.length + 1];
        result[0] = value;
        System.arraycopy(input, 0, result, 1, input.length);
        return result;
    }


    /**
     * Like afegirCanvisPerNoValidaTicket; both take the street from denuncia's stored id.
     */
    private void actuarPermesa(String idInfraccio,int minutos_tot){

        InfraccioBBDD.TipInfrac = "ZB";
        String codInfrac = getCodInfraccio(idInfraccio);
        String strInfraccio = getInfraccio(idInfraccio);
        Log.i("UPD_INFRAC" , codInfrac + " " + strInfraccio);

        //Creació del butlleti
        dt.InsertNovaButlleta(butlleti.getText().toString(), Principal.agent, IniciBBDD.institucio);

        String datainfrac = data.getText().toString();
        try {
            //Actualitzar el butlleti amb la infracció
            String setEstatButl = institucio.getParamMotiuNotiNotificat();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            String hora = sdf.format(new Date());
            // With a configured status, the update goes through updateIfraccio, which also fills
            // the denuncia's number, time and date. Otherwise dt is called directly with status
            // "1".
            if (setEstatButl!=null && !setEstatButl.equals("")) {
                updateIfraccio(butlleti.getText().toString(), data.getText().toString(), hora,
                        setEstatButl, codInfrac, idInfraccio,
                        "Conductor absent/Conductor ausente",
                        strInfraccio, "0");
            } else {
                dt.updateinfraccio(butlleti.getText().toString(), data.getText().toString(), hora, "1",
                        codInfrac, idInfraccio,
                        "Conductor absent/Conductor ausente",
                        strInfraccio, "0");
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        try {
            //Actualitzar el butlleti amb el lloc i el vehicle
            String idCarrer = denuncia.getIdCarrer();
            String nomCarrer = selectNomCarrer(idCarrer);
            String codCarrer = selectCodCarrer(idCarrer);
            denuncia.updatelloc(idCarrer, nomCarrer,
                    num_carrer.getText().toString(), "", codCarrer, "", "",
                    "", observacions.getText().toString());


            String desColor = vehColorAuto.getText().toString();
            denuncia.setZona(this_idzona);
            denuncia.updatevehicle(strSpinnerResult ,vehMatricula.getText().toString(),
                    strTipVeh, getCodMarca(vehMarca.getText().toString()),
                    vehModelAuto.getText().toString(), desColor, vehMarca.getText().toString(), vehTipus.getText().toString());


            //**********************************
            //Precio_anulacio
            //**********************************
            String importAnulacio = getImportAnulacio(idInfraccio);
            String tiempoAnulacionPrimer = getTempsAnulacio(idInfraccio);
            String tiempoFijo1 = getTempsFixe1(idInfraccio);
            String importAnulacio2 = getImportAnulacio2(idInfraccio);
            String tiempoAnulacion2 = getTempsAnulacio2(idInfraccio);
            String tiempoFijo2 = getTempsFixe2(idInfraccio);

            if (importAnulacio == null || importAnulacio.equals("0") || importAnulacio.equals("0,00")) {
                denuncia.setZbimpanul("");
            } else {
                denuncia.setZbimpanul(importAnulacio);
            }
            if (tiempoAnulacionPrimer == null || tiempoAnulacionPrimer.equals("0")) {
                denuncia.setZbdataanul("");
            } else {
                try{
                    if(!denuncia.getZbdataanulAparcare().equals("")){
                        String data_anul = calcularDataAnulacio(tiempoAnulacionPrimer);
                        denuncia.setZbdataanul(data_anul);
                        denuncia.setZbdataanulAparcare("");
                    } else {
                        String data_anul = calcularDataAnulacio(tiempoAnulacionPrimer);
                        denuncia.setZbdataanul(data_anul);
                        if (institucio.getCodInstit().equals( "77040" )){
                            if (denuncia.getPalmaAnulacioHora().length() > 0){
                                CalculDataAnulacio calculDataAnulacio = new CalculDataAnulacio( getApplicationContext() );
                                data_anul = calculDataAnulacio.getFechaTiempoAnulacio(denuncia.getPalmaAnulacioHora(),denuncia.getIdInfraccio());
                                denuncia.setZbdataanul(data_anul);
                            }
                        }else {
                            if (institucio.getCodInstit().equals("30001")) {
                                if (denuncia.getPalmaAnulacioHora().length() > 0) {
                                    com.android.SOM_PDA.Murcia.CalculDataAnulacio calculDataAnulacio = new com.android.SOM_PDA.Murcia.CalculDataAnulacio( getApplicationContext() );
                                    data_anul = calculDataAnulacio.getFechaTiempoAnulacio(denuncia.getPalmaAnulacioHora(), denuncia.getIdInfraccio());
                                    denuncia.setZbdataanul(data_anul);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    String data_anul = calcularDataAnulacio(tiempoAnulacionPrimer);
                    denuncia.setZbdataanul(data_anul);
                }
            }

            // The fixed time is used only when it has at least 16 characters and a space; shorter
            // values are skipped.
            if (tiempoFijo1 == null || tiempoFijo1.equals("0") || tiempoFijo1.length() < 16 || tiempoFijo1.indexOf( " " )  < 0) {

            } else {
                try {
                    String hora_fixe = tiempoFijo1.substring(tiempoFijo1.indexOf( " " ), 16);

                    Calendar date = (Calendar) c.clone();
                    String parsedate = new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault()).format(date.getTime());
                    parsedate += hora_fixe;

                    denuncia.setTempsfixe1(parsedate);

                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }

            if (importAnulacio2 == null || importAnulacio2.equals("0")) {

            } else {
                denuncia.setZbimpanul2(importAnulacio2);
            }
            if (tiempoAnulacion2 == null || tiempoAnulacion2.equals("0")) {

            } else {
                // Here the second cancellation date is computed from c. Then 77040 or 30001
                // overwrite the first cancellation date from the PalmaAnulacio time.
                Calendar date = (Calendar) c.clone();
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                date.add(Calendar.MINUTE,Integer.parseInt(tiempoAnulacion2));
                denuncia.setZbdataanul2( formatter.format(date.getTime()));
                //Obtenim la data d'anul·lació
                if (institucio.getCodInstit().equals( "77040" )) {
                    if (denuncia.getPalmaAnulacioHora().length() > 0) {
                        CalculDataAnulacio calculDataAnulacio = new CalculDataAnulacio( getApplicationContext() );
                        String data_anul = calculDataAnulacio.getFechaTiempoAnulacio( denuncia.getPalmaAnulacioHora(), denuncia.getIdInfraccio() );
                        denuncia.setZbdataanul( data_anul );
                    }
                } else {
                    if (institucio.getCodInstit().equals("30001")) {
                        if (denuncia.getPalmaAnulacioHora().length() > 0) {
                            com.android.SOM_PDA.Murcia.CalculDataAnulacio calculDataAnulacio = new com.android.SOM_PDA.Murcia.CalculDataAnulacio( getApplicationContext() );
                            String data_anul = calculDataAnulacio.getFechaTiempoAnulacio( denuncia.getPalmaAnulacioHora(), denuncia.getIdInfraccio() );
                            denuncia.setZbdataanul( data_anul );
                        }
                    }
                }
            }
            if (tiempoFijo2 == null || tiempoFijo2.equals("0")) {

            } else {
                try {
                    String hora_fixe = tiempoFijo2.substring(tiempoFijo2.indexOf( " " ), 16);

                    Calendar date = (Calendar) c.clone();
                    String parsedate = new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault()).format(date.getTime());
                    parsedate += hora_fixe;

                    denuncia.setTempsfixe2(parsedate);

                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.e("errSOM_PDA: ZonaBlava", "onPostExecute7() " + e.getMessage().toString());
            SessionSingleton sessionSingleton = SessionSingleton.getInstance();
            if (sessionSingleton.hasSession())
                Utilities.escriureLogAmpli("Zona Blava - PostExecute" + e.getMessage().toString(), sessionSingleton.getSession(), IniciBBDD.institucio);
        }
        // Only an allowed denuncia with no resident question pending and no ticket minutes gets
        // this log entry.
        if (!validantResidents && minutos_tot == 0) {
            SessionSingleton sessionSingleton = SessionSingleton.getInstance();
            if (sessionSingleton.hasSession())
                Utilities.escriureLogAmpli("Zona Blava - StartActivity ImpBUt", sessionSingleton.getSession(), IniciBBDD.institucio);
        }
    }

    /**
     * Starts from c's date, takes hour and minute from the denuncia's time when it has a colon,
     * and adds the minutes. Example: "10:15:00" and "30" give c's date at 10:45, while "23:50:00"
     * and "30" roll over to 00:20 of the next day. A non-numeric value throws to the caller.
     */
    private String calcularDataAnulacio(String tiempo) {
        Calendar date = (Calendar) c.clone();
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());


        if (denuncia.getHorainfrac().contains( ":" )) {
            String hora_infraccio[] = denuncia.getHorainfrac().split( ":" );
            date.set( Calendar.HOUR_OF_DAY, Integer.parseInt( hora_infraccio[0] ) );
            date.set( Calendar.MINUTE, Integer.parseInt( hora_infraccio[1] ) );
        }
        date.add(Calendar.MINUTE,Integer.parseInt(tiempo));
        return formatter.format(date.getTime());
    }

    /**
     * Opens a 24-hour picker at the current time. The picked HH:mm is shown and stored as the
     * PalmaAnulacio time used by the 77040 and 30001 date calculations.
     */
    final void obtenerHora(){
        final Calendar c = Calendar.getInstance();
        int mHora = c.get(Calendar.HOUR_OF_DAY);
        int mMinuto = c.get(Calendar.MINUTE);

        BoundTimePickerDialog recogerHora = new BoundTimePickerDialog(this, (timePicker, horaDelDia, minuto) -> {
            // Hour and minute are zero-padded to two digits, so 7 and 5 give "07:05".
            final String horaSeleccionada =  (horaDelDia < 10)? String.valueOf("0" + horaDelDia) : String.valueOf(horaDelDia);
            final String minutoSeleccionado = (minuto < 10)? String.valueOf("0" + minuto) : String.valueOf(minuto);

            zb_objHoraInfrac_mallorca.setText(horaSeleccionada + ":" + minutoSeleccionado);
            denuncia.setPalmaAnulacioHora(horaSeleccionada + ":" + minutoSeleccionado);
        }, mHora, mMinuto, true);

        recogerHora.show();

    }

    /**
     * Hides the keyboard of the focused view; does nothing when no view has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the denuncia's dd/MM/yyyy date and HH:mm time when both exist, with seconds then 0;
     * otherwise it uses the clock. c is set to now in both cases, so calcularDataAnulacio and the
     * other users of c take today's date even when the denuncia holds another. getTime and getDate
     * then redisplay both and recompute cancellation data.
     */
    private void actualitsarDenunDateTime() {
        String DatadenunciaActual = denuncia.getDataInfraccio();
        String HoradenunciaActual = denuncia.getHorainfrac();
        c = Calendar.getInstance();
        if (DatadenunciaActual != null && !DatadenunciaActual.equals("") && HoradenunciaActual != null && !HoradenunciaActual.equals("")) {
            String strData[] = DatadenunciaActual.split("/");
            String strHora[] = HoradenunciaActual.split(":");
            mHour = Integer.valueOf(strHora[0]);
            mMinute = Integer.valueOf(strHora[1]);
            mSegons = 0;
            mDay = Integer.valueOf(strData[0]);
            mMonth = Integer.valueOf(strData[1]);
            mYear = Integer.valueOf(strData[2]);
        }
        else{
            //Obtener hora y fecha actual
            mHour = c.get(Calendar.HOUR_OF_DAY);
            mMinute = c.get(Calendar.MINUTE);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            // Calendar months start at 0, so one is added for display.
            mMonth = c.get(Calendar.MONTH) + 1;
            mYear = c.get(Calendar.YEAR);
            mSegons = c.get(Calendar.SECOND);
        }
        //Hora
        getTime(mHour, mMinute, mSegons);
        //Data
        getDate(mDay, mMonth, mYear);
    }

    /**
     * Asks the server whether a reincident plate should be fined. "MULTAR" continues with
     * validaTicket; any other answer clears the plate and reports a resident vehicle. A failed
     * call returns "", which takes that second path.
     */
    class ValidaReincidents extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {

        }

        protected String doInBackground(String... par) {
            String strJsonReincidents = "";
            try {
                Log.i("WSCall valida: ", par[0] + " " + par[1]);
                // Arguments are institution code, plate and log file name, in that order.
                strJsonReincidents = new WSCalls().validarReincidents(par[0], par[1], par[2], "1");
            } catch (Exception e) {
                Log.e("errSOM_PDA: ZonaBlava", "doInBackground() " + e.getMessage().toString());
                strJsonReincidents = "";
            }
            return strJsonReincidents;

        }

        protected void onPostExecute(String s) {
            try {
                dt.getDescripcioLlista(vehMatricula.getText().toString(), IniciBBDD.dt);
                if (s.equals("MULTAR")){
                    String CodInstit = institucio.getCodInstit();
                    validaTicket();
                }
                else  {
                    vehMatricula.setText("");
                    String missatge = getString(R.string.vehiculo_residente);
                    new AlertDialog.Builder(ZonaBlava.this, R.style.AlertDialog)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Alerta!")
                            .setMessage(missatge)
                            .setPositiveButton(R.string.msg_accept, null)
                            .show();
                }
                dismissProgress();
            } catch (NumberFormatException e) {
                Log.e("Error tiket: ", e.getMessage());
                dismissProgress();
                new AlertDialog.Builder(ZonaBlava.this, R.style.AlertDialog)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.zb_errorticket)
                        .setMessage(R.string.zb_msg_error)
                        .setPositiveButton(R.string.msg_accept, null)
                        .show();
            } catch (Exception e) {
                Log.e("errSOM_PDA: ZonaBlava", "onPostExecute() " + e.getMessage().toString());
            }
        }
    }

    /**
     * Checks online whether the plate already has denuncias. It shows a progress dialog, calls
     * wsExisteDenunciaZB in the background and warns once for each denuncia found.
     */
    private class ComprovarExisteixDenunciaWS extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            showProgress(getResources().getString(R.string.app_compobant_denuncia));
        }

        protected String doInBackground(String... par) {
            String strJsonDenunciaZB = "";
            try {
                WSCalls wscallExisteixDenuncia = new WSCalls();
                strJsonDenunciaZB = wscallExisteixDenuncia.wsExisteDenunciaZB(par[0]);

            } catch (Exception e) {
                Log.e("ComprExisteixDenunciaWS", "doInBackground() " + e.getMessage().toString());
                strJsonDenunciaZB = "";
            }
            return strJsonDenunciaZB;

        }

        protected void onPostExecute(String response) {
            try {
                dismissProgress();
                String missatge = "";
                // "{}" means nothing was found. An empty answer from a failed call fails to parse
                // and is only logged.
                if (!response.equals("{}")) {
                    //La resposta és un objecte amb la matrícula com a clau i una llista de denuncies
                    JSONObject jobj = new JSONObject(response);
                    // Only the first key of the object is read; its value is the array of
                    // denuncias.
                    JSONArray jsonArray = jobj.getJSONArray(jobj.keys().next());

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonobject = jsonArray.getJSONObject(i);
                        // The zone name is resolved from the entry's ID_LLOC through
                        // UtlButlleti.selectZonaCarrer and getZonaDesc, then fills the $zb
                        // placeholder with LLOC, HORA and DATA.
                        String strZB = UtlButlleti.getZonaDesc(UtlButlleti.selectZonaCarrer(jsonobject.getString("ID_LLOC"), dt), dt);
                        missatge = getString(R.string.vehicle_multat)
                                .replace("$carrer", jsonobject.getString("LLOC"))
                                .replace("$horainfrac", jsonobject.getString("HORA"))
                                .replace("$datainfrac", jsonobject.getString("DATA"))
                                .replace("$zb", strZB);
                        mostrarAvisExisteixMatricula(ZonaBlava.this, missatge);
                    }
                }
            } catch (Exception e) {
                Log.e("ComprExisteixDenunciaWS", "onPostExecute() " + e.getMessage().toString());
            }
        }
    }

}
