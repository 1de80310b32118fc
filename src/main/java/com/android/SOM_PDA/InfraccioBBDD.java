/*
 * Drives the infraction step of a new ticket, where the agent picks the offence, the reason for
 * non-notification, date and time and any alcohol or judicial diligence. onCreate either generates
 * a new ticket number or fills the form from a central proposal, wires the pickers and list
 * buttons, and can start a data download. The chosen offence comes back through onActivityResult,
 * where cursor columns are copied into public static fields. onResume reapplies shared state:
 * alert flags, an OCR reading, a pending offence id and a field to focus. onPause writes the form
 * to the database and to the shared ButInfraccio and Denuncia objects.
 */
package com.android.SOM_PDA;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.Denuncia;
import com.SessionSingleton;
import com.SingletonDenuncia;
import com.UtlButlleti;
import com.UtlGravBut;
import com.android.SOM_PDA.Agents.SingletonAgent;
import com.android.SOM_PDA.Constants.Params;
import com.android.SOM_PDA.DGT.SingletonDgt;
import com.android.SOM_PDA.GPS.GPSTracker;
import com.android.SOM_PDA.adapters.dbAdapterNonotify;
import com.android.SOM_PDA.beans.ButInfraccio;
import com.android.SOM_PDA.beans.DenunciaSomOcr;
import com.android.SOM_PDA.comptador.ControllerComptador;
import com.android.SOM_PDA.log.LogLevel;
import com.android.SOM_PDA.log.LogService;
import com.android.SOM_PDA.log.LogType;
import com.android.SOM_PDA.upgrade.GetDataAsyncTask;
import com.android.SOM_PDA.utilities.GlobalUtilities;
import com.beans.IdiomaSingleton;
import com.beans.Institucio;
import com.beans.Session;
import com.beans.dbObjectNonotify;
import com.constants.ConstIMG;
import com.utilities.Utilities;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * Activity per introduir les dades de la infracció d'una denúncia.
 */
public class InfraccioBBDD extends AppBaseActivity {

	/**
	 * Tag used only by posarConductorAbsent when logging a failed lookup.
	 */
	private static String TAG = "InfraccioBBDD";
	
	//region VARIABLES
	//--------------------------------------------------------------------------------------------------------------------
	private LinearLayout ll_infraccio_observacions;
	private Button btnobv;

	/**
	 * Request codes for startActivityForResult: 1 for the non-notification list and 2 for the
	 * infraction list. The literal 3 is used separately for the alias, measurement and complainant
	 * screens, and all three share one branch in onActivityResult.
	 */
	public static int NOTI_LIST = 1;
	public static int INF_LIST = 2;
	private UtlButlleti butlleti;

	/**
	 * Code of the chosen non-notification reason; cleared by the clear button and passed to
	 * updateinfraccio in onPause. Being static, it keeps its value across instances of this
	 * activity.
	 */
	public static String strCodnot = "";
	public static String strTxtNonot;
	public static String CodiAgentDenunciant;
	public static String DatVehReq = "";
	public static String LegTrafico = "";
	public static String TipInfrac = "";
	public static String IprCodPro = "";
	public static String IprArticu = "";
	public static String IprAparta = "";
	public static String IprOpcion = "";
	public static String IprDescri = "";
	public static String IprCodLeg = "";
	public static String IprImport = "";
	public static String IprPorDes = "";
	public static String IprHecDen = "";
	public static String IprFecDes = "";
	public static String IprFecHas = "";
	public static String IprHasta = "";
	/**
	 * Ticket infraction data filled from the form in onPause; onCreate replaces it with a new
	 * instance each time the activity is created.
	 */
	public static ButInfraccio butInfrac;
	public static String crida;
    /**
     * Alias text returned by the alias list under request code 3; onPause copies it into the
     * denuncia for tow ("G") tickets.
     */
    public static String alias_grua = "";

    /**
     * Reset to 0 in onCreate together with CodiAgentDenunciant, so no complainant from a previous
     * ticket carries over.
     */
    public static int IdTipusDenunciant ;

	/**
	 * Static so that other classes can reach these widgets; objListnonotif is assigned the same
	 * AutoCompleteTextView as ac_objListNotif in onCreate.
	 */
	public static EditText objListnonotif, objPunts;
	public static AutoCompleteTextView ac_objListNotif;
	public static TextView lb_nonotif,lbPunts;
	private TextView inf_lb_numdili;
	public static Button btninstrumesures, btndadesdenunciant;

	private LinearLayout ll_inf_InstrueixDilis;
	private LinearLayout ll_is_judicial;
	private LinearLayout ll_aliases_no_aplicar;

    private RelativeLayout ll_body_infraccio;

	private TextView  lb_infrac;
	private CheckBox inf_chkInstrueixDilis;
	private CheckBox ch_no_aplicar_denuncia;
	private EditText inf_etNumDili;
	public  static ImageButton btnClearNonotif, btnListNonotif;
	EditText objButlleti;
	private EditText objDetInfrac;
	private EditText objListInfrac, objCodInfrac, objDataInfrac, objHoraInfrac;
	private EditText et__numdili_judicial;

	private ImageButton btnListInfrac, btnhora;
	private ImageButton btndata;
	private ImageButton btnInfraccionsFavorites;
	private ImageButton btnHiHaFavorites;
	private ImageButton btnClear;
	/**
	 * Database id of the chosen infraction. It is set from list results, OCR data or a pending
	 * global id, emptied by the clear buttons, and saved through updateinfraccio in onPause.
	 */
	public static String objDBOInfrac = "";
	public static String objPtsInfrac = "";
	/**
	 * Points of the chosen infraction, read from column 1 of the infraction cursor and saved by
	 * onPause.
	 */
	public static String ParamOrdre1Infrac = "";
	private ImageView alertInfrac,alertInfracAlias, alertNonoti;
	/**
	 * True when the chosen infraction description contains "drogues". It makes the measurements
	 * button send DROGUES=SI and stops onResume from setting the instrueix flag to "1".
	 */
	private boolean es_drogues;
    private Spinner apartats;
    private ArrayList<String> arrApartats;
	public Spinner spDisTest;
	/**
	 * Current text of the non-notification field, passed as the CERCA extra when the full list is
	 * opened.
	 */
	private String filtreNoNoti = "";
	private String inf_strInstrueixDilis = "";
	private boolean tornat_sense_infraccio = false;
	private CheckBox chk_is_judicial;
	private UtlGravBut gb;

	private Denuncia denuncia;
	private Session session;
	private Institucio institucio;

	private Spinner legislacio;
	private ArrayAdapter<String> legiAdapter;
	private ArrayList<String> legiList;

	private Animation AlertInAnim;
	private Animation AlertOutAnim;
	private UtlButlleti dt;

	private Context context;
	private String provider;

	/**
	 * Captured when the activity is built, so mHour to mYear hold the creation time. The date
	 * listener restores the calendar to these values after each pick.
	 */
	final Calendar calendar = Calendar.getInstance();
	public int mHour = calendar.get(Calendar.HOUR_OF_DAY);
	public int mMinute = calendar.get(Calendar.MINUTE);
	public int mDay = calendar.get(Calendar.DAY_OF_MONTH);
	public int mMonth = calendar.get(Calendar.MONTH);
	public int mYear = calendar.get(Calendar.YEAR);

	public static String INFRETURN;
	public static String NOTIRETURN;
	public static String ALCO_RETURN;

	private final Handler mHandler = new Handler();

	/**
	 * True only for a tow ticket ("G") at an institution that requests infractions by alias. In
	 * that mode the list button opens the alias list under request code 3 and the favourites and
	 * clear buttons are not wired.
	 */
	private boolean is_alias_grua = false;
	/**
	 * Read from the launching intent; when true the form is filled from the current denuncia and
	 * onPause does not call updateinfraccio.
	 */
	private boolean isPropostaCarDenuncia = false;

	//endregion

	//region CICLE DE VIDA
	//--------------------------------------------------------------------------------------------------------------------

	@Override
	protected void attachBaseContext(Context base) {
	    // Wraps the base context so resources load in the app's chosen language rather than the
	    // device language.
	    super.attachBaseContext(updateBaseContextLocale(base));
	}

	/**
	 * Sets the JVM default locale to the app language and returns a context with resources in that
	 * locale. API 24 and later use the newer configuration path; older releases use the legacy
	 * one.
	 */
	private Context updateBaseContextLocale(Context context) {
	    Locale localeIdiomaAplicacio = IdiomaSingleton.getInstance().getCodidiomaLocale();
	    Locale.setDefault(localeIdiomaAplicacio);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	        return LocaleUtility.updateResourcesLocale(context, localeIdiomaAplicacio);
	    }

	    return LocaleUtility.updateResourcesLocaleLegacy(context, localeIdiomaAplicacio);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Reapplies the app language after a configuration change so the device locale does not
	    // take over again.
	    Utilities.SetIdioma(this.getApplicationContext());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The application context is kept because it outlives this activity.
		context = this.getApplicationContext();
		// A fresh ButInfraccio per creation, so values from a previous ticket do not leak through
		// the static field.
		butInfrac = new ButInfraccio();
		registerBaseActivityReceiver();

		setContentView(R.layout.infracciobbdd);

		denuncia=SingletonDenuncia.getInstance().getDenuncia();
		this.session=SessionSingleton.getInstance().getSession();
		this.institucio=SingletonInstitucion.getInstance().getInstitucio();

		// Two UtlButlleti helpers over the same session: butlleti serves only the pending-id
		// lookup in onResume, and dt serves every other database call.
		this.butlleti = new UtlButlleti(InfraccioBBDD.this, session);
		dt = new UtlButlleti(InfraccioBBDD.this,session);

		gb = new UtlGravBut(InfraccioBBDD.this, session);

		Bundle info =getIntent().getExtras();
		// Defaults to a normal new ticket when the intent has no extras.
		isPropostaCarDenuncia = false;

		if (info != null) {
			isPropostaCarDenuncia = info.getBoolean("isPropostaCarDenuncia", false);
        }

    	// Static per-ticket state is reset here because static fields survive from the previous
    	// ticket.
    	crida="N";
		IdTipusDenunciant = 0;
		CodiAgentDenunciant="";
		objDBOInfrac="";
		objPtsInfrac="";
		es_drogues = false;
		session.setReimprimir(false, null);

		// NovaDenTab.TipusButlleti is checked for null before equals, because getTipusButlleti
		// shows it can be unset.
		is_alias_grua = NovaDenTab.TipusButlleti!=null && NovaDenTab.TipusButlleti.equals("G") && institucio.solicitud_infraccion_isAlias();

		// Get SOM UI components
		objButlleti=(EditText) findViewById(R.id.objButlleti);
		objDetInfrac=(EditText) findViewById(R.id.objDetInfrac);
		objListInfrac=(EditText) findViewById(R.id.objListInfrac);
		ac_objListNotif=(AutoCompleteTextView) findViewById(R.id.ac_objListnonotif);
		objListnonotif = ac_objListNotif;
		btnClear = (ImageButton) this.findViewById(R.id.btnClear);
		btnListInfrac= (ImageButton) this.findViewById(R.id.btnListInfrac);
		btnClearNonotif = (ImageButton) this.findViewById(R.id.btnClearNonotif);
		btnListNonotif = (ImageButton) this.findViewById(R.id.btnListNonotif);
		btninstrumesures = (Button) findViewById(R.id.btn_alcohol);
		btndadesdenunciant = (Button) findViewById(R.id.btn_dadesdenunciant);
		ll_inf_InstrueixDilis=(LinearLayout) findViewById(R.id.ll_inf_InstrueixDilis);
		ll_is_judicial = (LinearLayout) findViewById(R.id.ll_is_judicial);
		btnobv= (Button) this.findViewById(R.id.btn_obv);
		btndata= (ImageButton) this.findViewById(R.id.btn_data);
		btnInfraccionsFavorites = (ImageButton) this.findViewById(R.id.btnInfraccionsFavorites);
		btnHiHaFavorites = (ImageButton) this.findViewById(R.id.btnHiHaFavorits);
		btnhora = (ImageButton) this.findViewById(R.id.btn_hora);
		objCodInfrac = (EditText) findViewById(R.id.objCodinfrac);

		ch_no_aplicar_denuncia = (CheckBox) this.findViewById(R.id.cb_checkbox_noaplicar);
		objPunts=(EditText) findViewById(R.id.objPunts);
		lbPunts= (TextView) findViewById(R.id.lb_punts);
		legislacio = (Spinner) findViewById(R.id.sp_legislacio);
		apartats = (Spinner) findViewById(R.id.sp_apartats);
		ll_aliases_no_aplicar = (LinearLayout) findViewById(R.id.ll_aliases_no_aplicar);
        ll_body_infraccio = (RelativeLayout) findViewById(R.id.ll_body_infraccio);

		ll_infraccio_observacions = (LinearLayout)this.findViewById(R.id.ll_infraccio_observacions);
		lb_nonotif = (TextView) this.findViewById(R.id.lb_nonotif);
		lb_infrac = (TextView) this.findViewById(R.id.lb_infrac);
		alertInfrac = (ImageView) this.findViewById(R.id.alert_infraccio);
		alertInfracAlias = (ImageView) this.findViewById(R.id.alert_infraccio_alias);
		alertNonoti = (ImageView) this.findViewById(R.id.alert_nonoti);
		inf_etNumDili =(EditText) this.findViewById(R.id.inf_etNumDili);
		inf_chkInstrueixDilis = (CheckBox) this.findViewById(R.id.inf_chkInstrueixDilis);
		inf_lb_numdili= (TextView) this.findViewById(R.id.inf_lb_numdili);
		chk_is_judicial = (CheckBox) findViewById(R.id.chk_is_judicial);
		et__numdili_judicial = (EditText) findViewById(R.id.et__numdili_judicial);

		// load animations
		AlertInAnim = AnimationUtils.loadAnimation(this, R.anim.alert_fade_in);
		AlertOutAnim = AnimationUtils.loadAnimation(this, R.anim.alert_fade_out);
		// A central proposal keeps its own ticket number, date and time. Otherwise a new number is
		// generated and registered, and the current time and date are written into the fields.
		if (isPropostaCarDenuncia) {
			omplirDadesPropostaCar();
		} else {
			//Genera el butlleti i la data i hora d'us
			String newButlleti = GlobalUtilities.generateNextNumButlleti(InfraccioBBDD.this);
			// The number is shown before InsertNovaButlleta registers it for the current agent and
			// institution.
			objButlleti.setText(newButlleti);
			dt.InsertNovaButlleta(newButlleti, Principal.agent, institucio);
			getTime(mHour, mMinute);
			// Calendar months count from 0; getDate takes the month as written (1 to 12).
			getDate(mDay, mMonth + 1, mYear);
		}
		//FI Genera el butlleti i la data i hora d'us

		if (NovaDenTab.TipusButlleti!=null && NovaDenTab.TipusButlleti.equals("G"))
		{
			// Tow tickets hide the measurements and complainant buttons, show the "do not apply"
			// checkbox and lock points and the non-notification field. The reason is forced to the
			// absent-driver code.
			btninstrumesures.setVisibility(View.GONE);
			btndadesdenunciant.setVisibility(View.GONE);
			aplicarCheckBoxNoAplicarDenuncia();
			ll_aliases_no_aplicar.setVisibility(View.VISIBLE);
			btndata.setEnabled(true);
			btnhora.setEnabled(true);

			// For tow tickets the non-notification reason is fixed, so both the field and its list
			// button are disabled.
			objPunts.setEnabled(false);
			// objListnonotif is the same field as ac_objListNotif.
			if (objListnonotif != null) objListnonotif.setEnabled(false);
			btnListNonotif.setEnabled(false);
			posarConductorAbsent();

			// In alias mode only the alias text field stays visible. It is made non-focusable so
			// the alias can only be chosen from the list.
			if (institucio.solicitud_infraccion_isAlias()) {
				objDetInfrac.setVisibility(View.GONE);
				btnHiHaFavorites.setVisibility(View.GONE);
				btnInfraccionsFavorites.setVisibility(View.GONE);
				legislacio.setVisibility(View.GONE);
				btnClear.setVisibility(View.GONE);
				objCodInfrac.setVisibility(View.GONE);
				objListInfrac.setFocusable(false);
				lb_infrac.setText(getResources().getString(R.string.alias_infraccio));
			}
		}
		// The legislation list is built from the resources and the ticket type; see
		// getTipusButlleti for the "D" default.
		if (this.dt!=null && this.dt.getLlistaLegislacions(getResources(), this.getTipusButlleti())!=null)
        {
			legislacio.setAdapter(new ArrayAdapter<String>(this.getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, this.dt.getLlistaLegislacions(getResources(), this.getTipusButlleti())));
        }
        // The sections spinner is filled only when UtlButlleti.getApartats returns a list; the
        // same list is kept in arrApartats for the selection listener.
        if (this.dt!=null && UtlButlleti.getApartats()!= null)
        {
            arrApartats = UtlButlleti.getApartats();
            apartats.setAdapter(new ArrayAdapter<String>(this.getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, arrApartats));
            apartats.setVisibility(View.VISIBLE);
        }
		legislacio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int posicio, long id) {
				// Position 0 is taken as "none": it clears the legislation code instead of looking
				// one up. Any other entry is mapped to its code through dt.getCodLeg.
				if (posicio != 0)
					denuncia.setDenCodLeg(dt.getCodLeg(legislacio.getSelectedItem().toString()));
				else denuncia.setDenCodLeg("");// En blanc, per a definir correctament el butlleti
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
        apartats.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int posicio, long id) {
                // Same rule as the legislation spinner: position 0 clears the section, any other
                // position stores arrApartats at that index.
                if (posicio != 0)
                {
                    denuncia.setDenApartat(arrApartats.get(posicio));
                }
                else denuncia.setDenApartat("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

		// When the institution flags pending data updates, a download runs behind a
		// non-cancellable progress dialog, driven by messages to this handler.
		boolean CheckXML = institucio.getActualitzarSOM_XLT();
		if (CheckXML)
		{
			final ProgressDialog pDialog = new ProgressDialog(this, R.style.AlertDialog);
			Handler handler;
			// Message codes from GetDataAsyncTask: 0 dismiss, 1 and 2 progress text, 10 percent
			// text from msg.obj, 5 no update. Codes 3 and 6 close every activity so the app
			// restarts from the beginning; 3 also clears the institution's update flag.
			handler = new Handler() {
			    @Override
			    public void handleMessage(Message msg) {
			        switch ( msg.what )
			        {
		        	// Message 0 is also sent locally when the device is offline or no download URL
		        	// is set.
		        	case  0:
		        		if(pDialog.isShowing()) pDialog.dismiss();
		        		break;
		        	// The 1.5 second pause runs on the handler's thread before all activities are
		        	// closed.
		        	case  6:
		        	    Utilities.Sleep(1500);
						// Tanquem totes les activitats per a que comenci el cicle des de l'inici.
						closeAllActivities();
		        		break;
			        case 1:
		        		pDialog.setMessage(getString(R.string.descarregant_dades));
			        	break;
			        case  2:
			        	pDialog.setMessage(getString(R.string.actualitzant_dades));
			        	break;
			        // Only this success path clears the update flag; failure paths leave it set,
			        // so the next creation tries again.
			        case  3:
		        		pDialog.setMessage(getString(R.string.datos_ok));
		        		Utilities.Sleep(1500);
						// Tanquem totes les activitats per a que comenci el cicle des de l'inici.
						closeAllActivities();
						institucio.setActualitzarSOM_XLT(false);
			        	break;
			        // msg.obj must be a String holding the percentage, for example "40" shows the
			        // update text followed by "40%".
			        case 10:
						String percent = (String) msg.obj;
						pDialog.setMessage(getString(R.string.datos_actualizados) + percent + "%");
						Utilities.Sleep(1000);
			        	break;
		            // No break here: code 24 dismisses and then runs the code 5 steps, which set a
		            // message and dismiss again only if still showing.
		            case 24: //cancelem el progress dialog
			        	if(pDialog.isShowing()) pDialog.dismiss();
			        	// continua com el cas 5
			        case  5:
			        	pDialog.setMessage(getString(R.string.no_datos_actualiz));
			        	Utilities.Sleep(1000);
			        	if(pDialog.isShowing()) pDialog.dismiss();
			        	break;
		            }
			    }
			};

			try {
				// Skips the download when offline or when the URL is null or empty, and only
				// dismisses the dialog, which was never shown.
				if (!Utilities.isOnline(this.getApplicationContext()) || institucio.getUrldownloaddata() == null || institucio.getUrldownloaddata().length() == 0)
				{
					handler.sendEmptyMessage(0);
				}
				else
				{
					pDialog.setMessage(getString(R.string.comprobando_datos));
					pDialog.setCancelable(false);
					pDialog.show();
					String idterminal_opd2 =Principal.idterminal;
					// Sends the institution id, terminal id and last update time; the handler
					// above receives its progress and result messages.
					new GetDataAsyncTask(this
							, institucio.getUrldownloaddata()
							, institucio.getDboIdInstit()
							, idterminal_opd2
							, institucio.getUltimaActualitzacio()
							, handler
							, "infraccio"
					).execute();
				}
			} catch (Exception e) {}
		}

		// objDataInfrac and objHoraInfrac are looked up inside getDate and getTime, so these lines
		// expect one of the two branches above to have called them.
		objButlleti.setEnabled(false);
		objDataInfrac.setEnabled(false);
		objHoraInfrac.setEnabled(false);

		objDataInfrac.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// On every non-empty change to the date, the shared ticket takes the time
				// currently shown.
				if (s.length() != 0) {
					butInfrac.setHora(objHoraInfrac.getText().toString());
				}
			}
		});

		objPunts.setEnabled(false);
		btninstrumesures.setEnabled(false);
		alertInfrac.setVisibility(View.GONE);
		alertNonoti.setVisibility(View.GONE);

		btndata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens at the calendar's date, which the date listener keeps at the creation
				// date.
				DatePickerDialog _date = new DatePickerDialog(InfraccioBBDD.this, R.style.AlertDialog, dateSetListener,
						calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				_date.show();
			}
		});

		// Built once, so every open starts from the time read at creation.
		final TimePickerDialog _time = new TimePickerDialog(InfraccioBBDD.this, R.style.AlertDialog, timeSetListener,
				calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

		btnhora.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_time.show();
			}
		});

		btnListNonotif.setOnClickListener(new View.OnClickListener() {
			@Override
	            public void onClick(View v) {
				// Passes the current field text as a search filter for the full reason list.
				Intent i = new Intent(InfraccioBBDD.this, noti_listBBDD.class);
				i.putExtra("CERCA", filtreNoNoti);
				startActivityForResult(i, NOTI_LIST);
			}
		});

		ac_objListNotif.setOnItemClickListener (new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	                Log.d("ac_objListInfrac", arg0.toString());
	                // The row view's tag holds the reason code; once a reason is picked the field
	                // is locked until the clear button is pressed.
	                strCodnot = arg1.getTag().toString();
					setCampMotiuNoNotificacioEditable(false);

	            }
	    });

		ac_objListNotif.addTextChangedListener(new TextWatcher() {
			// The reason list is loaded once when the watcher is created and is filtered by the
			// typed text afterwards.
			ArrayList<dbObjectNonotify> llistaNonotify = dt.getArrNonoti();
			@Override
			public void afterTextChanged(Editable s) {
					filtreNoNoti = ac_objListNotif.getText().toString();
	                if (ac_objListNotif.getText().toString().length() > 0){
	                	alertNonoti.clearAnimation();
	                	alertNonoti.setVisibility(View.GONE);
	                	// A filtering adapter is attached only when the list has more than one
	                	// entry, and only for non-empty text, which also hides the reason alert.
	                	if (llistaNonotify.size() > 1)
	                	{
	                		dbAdapterNonotify customAdapter = new dbAdapterNonotify(getApplicationContext(), R.layout.single_autocomplete_item,R.id.text, llistaNonotify, ac_objListNotif.getText().toString());
	    	                ac_objListNotif.setAdapter(customAdapter);
	                	}
	                }
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});

        btnListInfrac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each new search resets the judicial flag and hides its panel; they are shown
                // again only when a drugs infraction is chosen.
                denuncia.setIsJudicial(0);
                ll_is_judicial.setVisibility(View.GONE);

                Intent i;
                // Alias mode skips the code and description search and opens the list under
                // request code 3.
                if (is_alias_grua){
                    i = new Intent(InfraccioBBDD.this, inf_listBBDD.class);
                    startActivityForResult(i, 3);
                }
                else
                {
                    es_drogues = false;
                    // Cercador parcial per codi i descripcio de les infraccions.
                    String cercaCodi = objCodInfrac.getText().toString().trim();
                    String cercaDesc = objListInfrac.getText().toString().trim();
                    Boolean excepcio_descripcio = false;

                    // Counts catalogue entries whose description matches; it stays 0 without a
                    // session.
                    Integer comptadorCodi = 0;
                    if (SessionSingleton.getInstance().hasSession())
                        comptadorCodi = UtlButlleti.countListButlleti("DETINFRAC", "IPRDESCRI", cercaDesc, SessionSingleton.getInstance().getSession());

                    // Accents are stripped before the match, so "Àb" is tested as "Ab".
                    String cercaDescNoAccent =  Normalizer.normalize(cercaDesc, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                    Pattern pattern = Pattern.compile("^([A-Z][A-Z])");
                    Matcher matcher = pattern.matcher(cercaDescNoAccent);
                    String tipo_agente = SingletonAgent.getInstance().agent.getTipo();
                    // A description starting with two capital letters and shorter than 3
                    // characters, such as "AB", is treated as too short and gives no results.
                    if (matcher.find() && cercaDesc.length()<3)
                        excepcio_descripcio = true;
                    else excepcio_descripcio = false;

                    // With no description matches and no code typed, or for such a short
                    // description, only a toast is shown and no list is opened.
                    if ((comptadorCodi == 0 && cercaCodi.length() == 0) || excepcio_descripcio)
                    {
                        Toast.makeText(getBaseContext(), getString(R.string.busceda_sin_resultados), Toast.LENGTH_LONG ).show();
                    }
                    else {
                        // A chosen section is passed so the list can filter by it.
                        i = new Intent(InfraccioBBDD.this, inf_listBBDD.class);
                        if (denuncia.getDenapartat() != null && denuncia.getDenapartat().length() > 0)
                            i.putExtra("CODAPART",  denuncia.getDenapartat());
                        // The code search takes priority over the description. The list opens only
                        // when countInfraccions finds at least one entry, and an alert is shown
                        // otherwise.
                        if(cercaCodi.length()>0) {
                            int nRegistres = 0;
                            i.putExtra("favorites", false);
                            i.putExtra("CODIINF", cercaCodi);
                            i.putExtra("CODLEGI", dt.getCodLeg(legislacio.getSelectedItem().toString()));
                            if (NovaDenTab.TipusButlleti.equals("G"))
                                i.putExtra("grua", true);
                            else
                                i.putExtra("grua", false);

                            if (cercaCodi.length() > 0) {

                                // Counts by code, taking the agent type and ticket type into
                                // account.
                                nRegistres = UtlButlleti.countInfraccions(cercaCodi, "codi", tipo_agente, dt, NovaDenTab.TipusButlleti);

                            } else if (cercaCodi.length() == 0 && cercaDesc.length() > 0) {

                                nRegistres = UtlButlleti.countInfraccions(cercaDesc, "desc", tipo_agente, dt, NovaDenTab.TipusButlleti);
                            }
                            if (nRegistres <= 0)
                                Utilities.MostraAlerta(InfraccioBBDD.this, "", getResources().getString(R.string.app_lst_noresults));
                            else
                                startActivityForResult(i, INF_LIST);
                        }
                        else if (cercaDesc.length() > 0){
                            // Description-only search: the list opens when there are matches,
                            // otherwise nothing is shown.
                            i.putExtra("favorites", false);
                            i.putExtra("CODIDESC", cercaDesc);
                            i.putExtra("CODLEGI", dt.getCodLeg(legislacio.getSelectedItem().toString()));
                            if (NovaDenTab.TipusButlleti.equals("G"))
                                i.putExtra("grua", true);
                            else
                                i.putExtra("grua", false);

                            int nRegistres = UtlButlleti.countInfraccions(cercaDesc, "desc", tipo_agente, dt, NovaDenTab.TipusButlleti);
                            if(nRegistres>0)
                                startActivityForResult(i, INF_LIST);
                        }
                    }
                }
            }
        });

		// Cerca al List de favorits
		if (!is_alias_grua) {
            // Only one of the two favourite buttons is visible, depending on whether favourites
            // exist; both open the favourites list.
            if (gb.hiHanInfraccionsFavorites()) {
                btnInfraccionsFavorites.setVisibility(View.INVISIBLE);
                btnHiHaFavorites.setVisibility(View.VISIBLE);

            } else {
                btnInfraccionsFavorites.setVisibility(View.VISIBLE);
                btnHiHaFavorites.setVisibility(View.INVISIBLE);
            }

            btnInfraccionsFavorites.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					// The favourites table is created before the list opens.
					gb.crearTaulaFavorits();
					Intent i = new Intent(InfraccioBBDD.this, inf_listBBDD.class);
					i.putExtra("favorites", true);
					if (NovaDenTab.TipusButlleti.equals("G"))
						i.putExtra("grua", true);
					else
						i.putExtra("grua", false);
					startActivityForResult(i, INF_LIST);
                }
            });

            btnHiHaFavorites.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					gb.crearTaulaFavorits();
					Intent i = new Intent(InfraccioBBDD.this, inf_listBBDD.class);
					i.putExtra("favorites", true);
					if (NovaDenTab.TipusButlleti.equals("G"))
						i.putExtra("grua", true);
					else
						i.putExtra("grua", false);
					startActivityForResult(i, INF_LIST);
                }
            });

            // Empties the form and every diligence value, then makes the code and description
            // fields editable again; onResume locks them while a description is set.
            btnClear.setOnClickListener(v -> {
                ll_is_judicial.setVisibility(View.GONE);
                denuncia.setIsJudicial(0);
                objCodInfrac.setText("");
                objDetInfrac.setText("");
                objListInfrac.setText("");
                objPunts.setText("");
                objDBOInfrac = "";
                inf_chkInstrueixDilis.setVisibility(View.GONE);
                inf_chkInstrueixDilis.setChecked(false);
                denuncia.setInstrueixDiligenciesAlcoholemia("");
                denuncia.setNumeroDiligenciaAlcoholemia("");
                denuncia.setObservacionsInfraccio("");
                Alco_Amaga_TxtDilis();
				setCampsInfraccioEditables(true);
            });

        } //if (!is_alias_grua)

		// Netejar camps de no notificació
		btnClearNonotif.setOnClickListener(v -> {
            // Clears the reason and unlocks the field so it can be typed or chosen again.
            ac_objListNotif.setText("");
            strCodnot = "";
			setCampMotiuNoNotificacioEditable(true);
        });

		btninstrumesures.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), inf_alcoBBDD.class);
				// For drugs infractions the measurements screen receives DROGUES=SI.
				if (es_drogues)
					i.putExtra("DROGUES", "SI");
				else
					btninstrumesures.getText().equals(getString(R.string.ttl_btn_diligencias));
				startActivityForResult(i, 3);
			}
		});

		// Uses request code 3, so any data this screen returns is handled by the alias branch of
		// onActivityResult.
		btndadesdenunciant.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent(InfraccioBBDD.this, DadesDenunciant.class);
				startActivityForResult(i, 3);
			}
		});

		btnobv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops onPause from showing the mandatory-observations warning while the
				// observations screen is open.
				isEscollirObsevacio = true;
				Intent intentTurn = new Intent(InfraccioBBDD.this, ObvInfrac.class);
				startActivity(intentTurn);
			}
		});

		//region Repetim infraccio
		if (Principal.rep_codinfrac != null) {
			// Repeating a previous ticket: the saved infraction is copied into the form and each
			// Principal.rep_* value is set to null after use, so it applies only once.
			Log.i("GSANC-InfraccioBBDD","Estem repetint -> setejem infraccio");

			objCodInfrac.setText(Principal.rep_codinfrac);
			try {
				objDBOInfrac = Principal.rep_dboinfrac;
				UtlButlleti.refrescarDenunciaPerDbo(objDBOInfrac);
			}
			catch (Exception e)
			{
				Log.e("REPETIM", e.getMessage());
			}
			// The code is cleared straight after use; reaching this block needs it non-null.
			Principal.rep_codinfrac = null;
			objListInfrac.setText(Principal.rep_nominfrac);
			// Tow tickets show the saved infraction text instead of the saved name.
			if (denuncia.getTipusbutlleti().equals("G"))
				objListInfrac.setText(Principal.rep_txtinfrac);
			Principal.rep_nominfrac = null;
			objDetInfrac.setText(denuncia.getDescInfraccio());
			Principal.rep_txtinfrac = null;
			objPunts.setText(Principal.rep_ptsinfrac);
			Principal.rep_ptsinfrac = null;

			// Enables measurement and diligence controls according to the repeated infraction's
			// type.
			ChkHabilitaBtnMesures();

			if (Principal.rep_txtnonoti != null) {
				ac_objListNotif.setText(Principal.rep_txtnonoti);
			}

			Principal.rep_txtnonoti = null;
		}
		//endregion
	}

	/**
	 * Shows the "do not apply" option for tow tickets. Checking it hides the infraction body and
	 * observations and marks the denuncia with "1"; unchecking shows them again but leaves that
	 * flag as set.
	 */
	private void aplicarCheckBoxNoAplicarDenuncia() {
		ll_aliases_no_aplicar.setVisibility(View.VISIBLE);
        ll_body_infraccio.setActivated(false);
		ch_no_aplicar_denuncia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (ch_no_aplicar_denuncia.isChecked()) {
					System.out.println("Checked");
                    ll_body_infraccio.setVisibility(View.INVISIBLE);
					ll_infraccio_observacions.setVisibility(View.INVISIBLE);
					denuncia.setNoAplicarDenuncia("1");
				} else {
                    ll_body_infraccio.setVisibility(View.VISIBLE);
					ll_infraccio_observacions.setVisibility(View.VISIBLE);
					System.out.println("Un-Checked");
				}

			}
		});
	}

	/**
	 * Posa com a motiu de no notificació el de conductor absent.
	 */
	private void posarConductorAbsent() {

		// Sets the reason to the institution's return code and shows its description from column 0
		// of selectnonoti. The alert for this field is cleared, and any exception is only logged.
		Cursor noti = null;
		try {
			//Recuperem el conductor absent:
			strCodnot =  institucio.getCodNoNotiDevolun();
			noti = dt.selectnonoti(strCodnot);
			if (noti != null)
				strTxtNonot =noti.getString(0);
			objListnonotif.setText(strTxtNonot);
			PreviewActivity.alerts.put("NONOTI", false);

        } catch (Exception e) {
            //No cal informar a l'usuari, simplement es posa al Log:
            Log.e(TAG, "posarConductorAbsent: " + e.getLocalizedMessage());
		}
		// The cursor is closed outside the try, and only if it was opened and is still open.
		if (noti != null && noti.isClosed() == false)
			noti.close();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	//endregion

	 //region HORA I DATA
	//--------------------------------------------------------------------------------------------------------------------.
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The chosen date is briefly written to the calendar and formatted by getDate. The
			// calendar is then set back to the creation date, so the next dialog opens there
			// again.
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			getDate(dayOfMonth, monthOfYear + 1, year);

			calendar.set(Calendar.YEAR, mYear);
	       	calendar.set(Calendar.MONTH, mMonth);
	       	calendar.set(Calendar.DAY_OF_MONTH, mDay);
		}
	};



	/**
	 * The time picker writes hour and minute into the calendar and shows them; unlike the date,
	 * they are not restored.
	 */
	TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			calendar.set(Calendar.MINUTE, minute);

			getTime(hourOfDay, minute);
		}
	};

	/**
	 * Formats the time as HH:mm and stores it in the denuncia; for example 9 and 5 give "09:05".
	 */
	public void getTime(int hour, int minute) {
		objHoraInfrac = (EditText) findViewById(R.id.objHoraInfrac);
		objHoraInfrac.setText(new StringBuilder().append(pad(hour)).append(":").append(pad(minute)));
		denuncia.setHorainfrac(objHoraInfrac.getText().toString());
	}

	/**
	 * Formats dd/MM/yyyy from a 1 to 12 month. For example 5, 3 and 2024 give "05/03/2024", and
	 * characters 8 to 10 give "24" for validaany.
	 */
	public void getDate(int dd, int mmonth, int yyear) {
		objDataInfrac = (EditText) findViewById(R.id.objDataInfrac);
		objDataInfrac.setText(new StringBuilder().append(pad(dd)).append("/").append(pad(mmonth)).append("/").append(pad(yyear)));
		// Assumes a four-digit year; the two-digit year is compared with the ANYBUT terminal
		// parameter.
		String anyActual = objDataInfrac.getText().toString().substring(8, 10);
		validaany(anyActual);
	}

	//endregion

	//region Alcohol
	//--------------------------------------------------------------------------------------------------------------------
	private static String pad(int c) {
		// Zero-pads to two digits; values of 10 or more are returned as they are, for example 2024
		// stays "2024".
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	/**
	 * Hides the diligence row first. Types "V" and "A" and descriptions containing "TEMERAR"
	 * enable measurements; only "V" and "A" show the diligence checkbox. Any other infraction
	 * disables the button and clears the denuncia's measurements.
	 */
	private void ChkHabilitaBtnMesures()
	{
		ll_inf_InstrueixDilis.setVisibility(View.GONE);
			if (TipInfrac.equals("V")||TipInfrac.equals("A")||IprDescri.toUpperCase().contains("TEMERAR")){
			//ALCOHOL
			btninstrumesures.setEnabled(true);
			if (TipInfrac.equals("V")||TipInfrac.equals("A"))
			{
				inf_chkInstrueixDilis.setVisibility(View.VISIBLE);
				ll_inf_InstrueixDilis.setVisibility(View.VISIBLE);
				setCheckListenner();
			}
		}else{
			//MESUREMENT
			btninstrumesures.setEnabled(false);
			denuncia.ResetMesures();
		}
	}

	/**
	 * Checking shows the diligence number field; unchecking hides it and clears the stored number
	 * and flag.
	 */
	private void setCheckListenner() {
		inf_chkInstrueixDilis.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (inf_chkInstrueixDilis.isChecked()) {
					Alco_Mostra_TxtDilis();
				} else {
					Alco_Amaga_TxtDilis();
				}
			}
		});
	}

	public void Alco_Mostra_TxtDilis() {
		inf_lb_numdili.setVisibility(View.VISIBLE);
		inf_etNumDili.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears both the field and the denuncia values so a hidden number is not saved.
	 */
	public void Alco_Amaga_TxtDilis() {
		inf_etNumDili.setText("");
		denuncia.setNumeroDiligenciaAlcoholemia("");
		denuncia.setInstrueixDiligenciesAlcoholemia("");
		inf_lb_numdili.setVisibility(View.GONE);
		inf_etNumDili.setVisibility(View.GONE);
	}
	//endregion

	//region Consulta base dades
	//--------------------------------------------------------------------------------------------------------------------
	public void validaany(String anyActual) {

	      // When the ticket's two-digit year differs from ANYBUT, the terminal XML file is
	      // rewritten. ANYBUT becomes that year and CNTBUT and CNTBUTSAN are set to "1", for
	      // example moving from "23" to "24". Errors are printed and logged.
	      String anybut = null;
	      SessionSingleton sessionSingleton = SessionSingleton.getInstance();
	      if (sessionSingleton.hasSession())
	      anybut = Utilities.GetParametreTerminal("ANYBUT", sessionSingleton.getSession());
	      // With no session anybut stays null, so the comparison fails and the rewrite is
	      // attempted.
	      if (!anyActual.equals(anybut))
	      {
	        try
	        {
	          if (sessionSingleton.hasSession())
	          Utilities.escriureLog("validaanyError: ", sessionSingleton.getSession());

	          DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	          DocumentBuilder db = dbf.newDocumentBuilder();
	          dbf.setValidating(true);
	          dbf.setNamespaceAware(true);
	          dbf.setIgnoringElementContentWhitespace(true);

	          File archivo = new File(IniciBBDD.session.getRutaArxiu_terminal());
	          if (archivo.exists() == true && archivo.canRead() == true);

	          Document doc = db.parse(new InputSource("file:" + archivo.getAbsolutePath()));
	          doc.getDocumentElement().normalize();

	          Element raiz = doc.getDocumentElement();
	          // The first element of each tag is used, and its first child is expected to be a
	          // text node.
	          Element eleAnybut = (Element)raiz.getElementsByTagName("ANYBUT").item(0);
	          Element eleCntbut = (Element)raiz.getElementsByTagName("CNTBUT").item(0);
	          Element eleCntbutsan = (Element)raiz.getElementsByTagName("CNTBUTSAN").item(0);

	          Text txteleAnybut = (Text)eleAnybut.getChildNodes().item(0);
	          Text txteleCntbut = (Text)eleCntbut.getChildNodes().item(0);
	          Text txteleCntbutsan = (Text)eleCntbutsan.getChildNodes().item(0);

	          txteleAnybut.setNodeValue(anyActual);
	          txteleCntbut.setNodeValue("1");
	          txteleCntbutsan.setNodeValue("1");

	          TransformerFactory transFactory = TransformerFactory.newInstance();
	          Transformer transformer = transFactory.newTransformer();
	          transformer.setOutputProperty("omit-xml-declaration", "yes");
	          transformer.setOutputProperty("indent", "no");
	          // The XML is written back to the same terminal file path it was read from.
	          String rutaxml = Utilities.noReturn(new File(IniciBBDD.session.getRutaArxiu_terminal()).toString());
	          StreamResult result = new StreamResult(rutaxml);
	          DOMSource source = new DOMSource(doc);
	          transformer.transform(source, result);
	        }
	        catch (Exception e)
	        {
	          System.err.println(e);
	          if (sessionSingleton.hasSession())
	          Utilities.escriureLog("validaanyError: " + e.getMessage(), sessionSingleton.getSession());
	        }
	      }
	    }
	//endregion

	//region ActivityResult
	//--------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Returned reason code: its description is loaded from column 0 and shown, and the reason
		// alert is cleared.
		if (requestCode == NOTI_LIST && data!=null) {

			// Codi alfanumèric del motiu de no notificació
			strCodnot = data.getStringExtra(Params.INFOID_RETURN);

			// Recuperem el camp descripció de la notificació
			Cursor noti = dt.selectnonoti(strCodnot);
			// Without a cursor, strTxtNonot keeps its previous value and is shown again.
			if (noti != null) {
				strTxtNonot = noti.getString(0);
				noti.close();
			}
			// Posem la descripció a l'autocomplete
			ac_objListNotif.setText(strTxtNonot);
			PreviewActivity.alerts.put("NONOTI", false);

		}

		// Returned infraction id: cursor columns 1 to 16 are copied into the static fields and the
		// form. Points, codes, article, section, option and description are filled, then the
		// measurements controls and the infraction alert are updated.
		if (requestCode == INF_LIST && data!=null) {

			objDBOInfrac = data.getStringExtra(Params.INFOID_RETURN);
			PreviewActivity.alerts.put("INFRAC", false);

			try {
                Cursor inf = dt.selectDadesInfracc(objDBOInfrac);
                if (inf != null) {
                    objPtsInfrac = inf.getString(1);
                    LegTrafico = inf.getString(2);
					DatVehReq = inf.getString(3);
					TipInfrac =inf.getString(4);
                    IprCodPro =  inf.getString(5).trim();
                    IprArticu =  inf.getString(6).trim();
                    IprAparta =  inf.getString(7).trim();
                    IprDescri =  inf.getString(9);
					// Columns 8 and later are read in their own try. If a NullPointerException
					// occurs, the option becomes null and the remaining fields keep their earlier
					// values.
					try {
						IprOpcion = "";
						// A blank option is stored as "", so no " Opc." suffix is added below.
						if (!"".equals(inf.getString(8).trim())) IprOpcion = inf.getString(8).trim();
						IprCodLeg = inf.getString(10);
						IprImport = inf.getString(11);
						IprPorDes = inf.getString(12);
						IprHecDen = inf.getString(13);
						IprFecDes = inf.getString(14);
						IprFecHas = inf.getString(15);
						// A failure reading column 16 leaves IprHasta empty instead of aborting
						// the read.
						try {
							if (inf.getString(16) != null)
								IprHasta = inf.getString(16);
						} catch (Exception e) {
							IprHasta = "";
						}
					} catch (NullPointerException e) {
						IprOpcion = null;
					}
					inf.close();
				}

				// These lines run even when no cursor came back, and then show the values from the
				// previous selection.
				objCodInfrac.setText(IprCodPro);
				// Builds the short text, for example article 7, section 2 and option 1 give "Art.7
				// Apt.2 Opc.1"; an empty section or option is left out.
				String InfractText = "Art." + IprArticu;
	            if (!IprAparta.equals("")) {
	                InfractText =  InfractText + " Apt." + IprAparta;
	            }
	            if (IprOpcion != null && !IprOpcion.equals("")) {
	                InfractText =  InfractText + " Opc." + IprOpcion;
	            }
				// Tow tickets, or any ticket with an alias, show the alias instead of the article
				// text.
				if (denuncia.getTipusbutlleti().equals("G")||denuncia.getAliasGrua().length()>0) InfractText = denuncia.getAliasGrua();
				objListInfrac.setText(InfractText);

				// Drugs infractions show the judicial panel, and the checkbox is unchecked unless
				// the denuncia is already judicial. "TEMERAR" descriptions relabel the
				// measurements button as diligences.
				if (IprDescri.toLowerCase().contains("drogues"))
				{
					es_drogues = true;
					if (denuncia.getIsJudicial()!= 1) chk_is_judicial.setChecked(false);
					mostrarLlJudicial();
				}
				else if (IprDescri.toUpperCase().contains("TEMERAR"))
				{
					btninstrumesures.setText(R.string.ttl_btn_diligencias);
				}
				denuncia.setDescInfraccio(IprDescri);
				objDetInfrac.setText(IprDescri);
				objPunts.setText(objPtsInfrac);

				ChkHabilitaBtnMesures();
				alertInfrac.clearAnimation();
				alertInfrac.setVisibility(View.GONE);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// Request code 3 carries the chosen alias in the ALIAS extra and fills the same static
		// fields. The alias is shown as the infraction text and the measurements controls are not
		// updated.
		if (requestCode == 3 && data!=null) {

			objDBOInfrac = data.getStringExtra(Params.INFOID_RETURN);
			alias_grua = data.getStringExtra("ALIAS");
			PreviewActivity.alerts.put("INFRAC", false);

			try {
				Cursor inf = dt.selectDadesInfracc(objDBOInfrac);
				if (inf != null) {
					objPtsInfrac = inf.getString(1);
					LegTrafico = inf.getString(2);
					DatVehReq = inf.getString(3);
					TipInfrac =inf.getString(4);
					IprCodPro =  inf.getString(5).trim();
					IprArticu =  inf.getString(6).trim();
					IprAparta =  inf.getString(7).trim();
					IprDescri =  inf.getString(9);
					try {
						IprOpcion = "";
						if (!"".equals(inf.getString(8).trim())) IprOpcion = inf.getString(8).trim();
						IprCodLeg = inf.getString(10);
						IprImport = inf.getString(11);
						IprPorDes = inf.getString(12);
						IprHecDen = inf.getString(13);
						IprFecDes = inf.getString(14);
						IprFecHas = inf.getString(15);
						try {
							if (inf.getString(16) != null)
								IprHasta = inf.getString(16);
						} catch (Exception e) {
							IprHasta = "";
						}
					} catch (NullPointerException e) {
						IprOpcion = null;
					}
					inf.close();
				}

	            objDetInfrac.setText(IprDescri);
	            denuncia.setDescInfraccio(IprDescri);
	            objListInfrac.setText(alias_grua);
	            objCodInfrac.setText(IprCodPro);
	            objPunts.setText(objPtsInfrac);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        }
    }

    /**
     * Shows the judicial panel. When checked, the denuncia is marked judicial and the number typed
     * is stored as the diligence number; when unchecked, the field is hidden and the number
     * cleared.
     */
    private void mostrarLlJudicial() {
        ll_is_judicial.setVisibility(View.VISIBLE);
        chk_is_judicial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chk_is_judicial.isChecked()){
                    denuncia.setIsJudicial(1);
                    et__numdili_judicial.setVisibility(View.VISIBLE);
                    et__numdili_judicial.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }
                        @Override
                        public void afterTextChanged(Editable s) {
                            denuncia.setNumeroDiligenciaAlcoholemia(s.toString());
                        }
                    });

                }
                else {
                    et__numdili_judicial.setVisibility(View.INVISIBLE);
                    denuncia.setNumeroDiligenciaAlcoholemia("");
                }

             }
        });
    }

    //endregion

    //region FINALITZAR ACTIVITAT
    //--------------------------------------------------------------------------------------------------------------------


	/**
	 * Esborra els camps de la infracció.
	 */
	private void clearCamps()
	{

		// Empties both the shared ticket infraction fields and the form, and sets legislation back
		// to position 0, which clears its code.
		butInfrac.setTipus("");
		butInfrac.setCodi("");
		butInfrac.setNom("");
		butInfrac.setDesc("");
		butInfrac.setPunts("");
		butInfrac.setNoNoti("");

		legislacio.setSelection(0);
		objCodInfrac.setText("");
		objListInfrac.setText("");
		objDetInfrac.setText("");
		objPunts.setText("");
		objListnonotif.setText("");
		objDBOInfrac="";
	}

	private boolean isEscollirObsevacio = false;

	/**
	 * Runs whenever the form is left, including when a list or sub-screen opens, so the form is
	 * saved on every switch. It warns about mandatory observations, checks the session and writes
	 * the form to the database and to the shared objects.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// Avís si les observacions són obligatòries i no s'han omplert
		if (denuncia!=null && !isEscollirObsevacio)
		{
			// The warning appears when observations are mandatory ("1") and fewer than 3
			// characters have been entered.
			if (denuncia.getOpcObservacioInfraccioObligatori()!=null && denuncia.getOpcObservacioInfraccioObligatori().equals("1") && denuncia.getObservacionsInfraccio().length()<3)
				new AlertDialog.Builder(this, R.style.AlertDialog)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.alert_title_atencion)
						.setMessage(R.string.text_observacio_obligatori)
						.setPositiveButton(R.string.cancelar_dialog_deltacar, null)
						.show();
		}

		// session
		if (!Utilities.SetActivitatApp(this, Principal.DateLastActivity)) {
			// Closes every activity when Utilities.SetActivitatApp returns false for the
			// last-activity time.
			closeAllActivities();
		}

		// The keyboard is hidden for both references to the non-notification field before the
		// activity is left.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    // Hide the soft keyboard
        imm.hideSoftInputFromWindow(ac_objListNotif.getWindowToken(), 0);
        String strNonotif = "";
        if(objListnonotif!=null) {
            imm.hideSoftInputFromWindow(objListnonotif.getWindowToken(), 0);
            strNonotif = objListnonotif.getText().toString().equals("") ? "" : objListnonotif.getText().toString();
        }
		// The description entered is saved only when the institution allows editing; otherwise the
		// denuncia's own description is kept.
		String strInf = (objCodInfrac.getText().toString().equals(""))
				? "" : objCodInfrac.getText().toString();

		String strDescrInf = objDetInfrac.getText().toString();
		if (!institucio.getOpcIsPotModifInfrac())
			strDescrInf = denuncia.getDescInfraccio();

		// Proposal tickets are not written through updateinfraccio; the other updates below still
		// run.
		if (!isPropostaCarDenuncia)
			dt.updateinfraccio(objButlleti.getText().toString(),objDataInfrac.getText().toString(),
					objHoraInfrac.getText().toString(), strCodnot,strInf, objDBOInfrac,
					strNonotif, strDescrInf, objPtsInfrac);
		// "S" tickets outside Xaloc mode get the notified reason code, and "G" tickets the return
		// code together with the alias.
		Boolean isXaloc = institucio.getXaloc().equals("1");
		if ("S".equals(NovaDenTab.TipusButlleti) && !isXaloc)
			dt.updatenonotiInf(institucio.getCodNoNotiNotificat());
		if ("G".equals(NovaDenTab.TipusButlleti)){
			denuncia.setAliasGrua(alias_grua);
			dt.updatenonotiInf(institucio.getCodNoNotiDevolun());
		}
		// The ticket object gets the form values; legislation uses the selected spinner text.
		butInfrac.setData(objDataInfrac.getText().toString());
		butInfrac.setHora(objHoraInfrac.getText().toString());
		butInfrac.setTipus(legislacio.getSelectedItem().toString());
		butInfrac.setCodi(objCodInfrac.getText().toString());
		butInfrac.setNom(objListInfrac.getText().toString());
		butInfrac.setDesc(strDescrInf);
		butInfrac.setPunts(objPunts.getText().toString());
		if(objListnonotif!=null) butInfrac.setNoNoti(objListnonotif.getText().toString());

		// The autocomplete text overrides the value set just above, and only text longer than one
		// character is kept as the denuncia's reason description.
		if(ac_objListNotif!=null) {
			String noNotiAccomple = ac_objListNotif.getText().toString();
			butInfrac.setNoNoti(noNotiAccomple);
			if (noNotiAccomple.length() > 1)
				denuncia.setDescripcioNoNoti(noNotiAccomple);
			else denuncia.setDescripcioNoNoti("");
		}
		// An empty diligence field does not overwrite a number already in the denuncia.
		if (inf_etNumDili.getText().toString().length()>0)
			denuncia.setNumeroDiligenciaAlcoholemia(inf_etNumDili.getText().toString());

		// Reset so the next pause shows the observations warning again.
		isEscollirObsevacio = false;
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation. On yes the current ticket's images are erased, repeat data
		// is reset, the new-ticket flow is finished and the main screen starts. Returning true
		// consumes the key either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// botón volver
			new AlertDialog.Builder(InfraccioBBDD.this, R.style.AlertDialog)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.menu_tornarinici)
					.setMessage(R.string.main_sortirbut_msg)
					.setPositiveButton(R.string.msg_si, (dialog, which) -> {
						// Si se cancela el butlleti esborrem la imatge.
						SessionSingleton sessionSingleton = SessionSingleton.getInstance();
						if (sessionSingleton.hasSession())
							Utilities.EsborraImgsButActual(sessionSingleton.getSession());
						Principal.inicialitzaRepetits();

						NovaDenTab.finalizarNovaDen();
						finish();
						startActivity(new Intent(getApplication(), Principal.class));
					}).setNegativeButton(R.string.msg_no, null).show();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBaseActivityReceiver();

	}
	//endregion

	//region ON RESUME
	//--------------------------------------------------------------------------------------------------------------------


    @Override
    public void onResume() {
		// Each resume makes sure GPS tracking runs if the institution asks for it, then reads the
		// denuncia again, because other screens or onResume itself may reset it.
		super.onResume();
 		startForegroundGpsTracker();

		denuncia = SingletonDenuncia.getInstance().getDenuncia();

        // Alcohol
		inf_chkInstrueixDilis.setChecked(false);
		// Diligence controls start hidden and unchecked and are shown below only when a number
		// exists in the denuncia or the field.
		inf_etNumDili.setVisibility(View.GONE);
		inf_lb_numdili.setVisibility(View.GONE);
		inf_strInstrueixDilis = denuncia.getInstrueixDiligenciesAlcoholemia();

		// When the denuncia already has a ticket type, its ticket number replaces the one shown if
		// they differ.
		if (!denuncia.getTipusbutlleti().equals("")) {
			Context context = this.getApplicationContext();
			new ControllerComptador(context);
			if (!denuncia.getButlleti().equals(objButlleti.getText().toString())) {
				objButlleti.setText(denuncia.getButlleti());
			}
		}

		if (denuncia.getNumeroDiligenciaAlcoholemia().length()>0)
		{
			inf_chkInstrueixDilis.setChecked(true);
			inf_etNumDili.setVisibility(View.VISIBLE);
			inf_lb_numdili.setVisibility(View.VISIBLE);
			inf_etNumDili.setText(denuncia.getNumeroDiligenciaAlcoholemia());
		}
		else if (inf_etNumDili.getText().toString().length()>0)
		{
			inf_chkInstrueixDilis.setChecked(true);
			inf_etNumDili.setVisibility(View.VISIBLE);
			inf_lb_numdili.setVisibility(View.VISIBLE);
		}

		// "1" makes the description read-only: it is disabled, not focusable and has no key
		// listener.
		if (institucio.getOpcManipulacioDescripcioInfraccio().equals("1")){
			objDetInfrac.setEnabled(false);
			objDetInfrac.setFocusable(false);
			objDetInfrac.setActivated(false);
			objDetInfrac.setKeyListener(null);
			objDetInfrac.setOnTouchListener((view, motionEvent) -> {

				return false;
			});


		}
		// While mandatory observations are missing, the observations button pulses endlessly
		// between 0.8 and full opacity.
		if (denuncia!= null && denuncia.getOpcObservacioInfraccioObligatori()!=null && denuncia.getOpcObservacioInfraccioObligatori().equals("1") && denuncia.getObservacionsInfraccio().length()<3)
		{
			final Animation myFadeInAnimation = new AlphaAnimation(0.8f, 1f);
			myFadeInAnimation.setDuration(1000);
			myFadeInAnimation.setStartOffset(20);
			myFadeInAnimation.setRepeatMode(Animation.REVERSE);
			myFadeInAnimation.setRepeatCount(Animation.INFINITE);

			btnobv.startAnimation(myFadeInAnimation);
		}
		else btnobv.clearAnimation();

		try {

			VariablesGlobals variablesGlobals = VariablesGlobals.getInstance();
			// Offence id left by another screen; when non-empty it is loaded further down and then
			// cleared.
			String dboinfrac = variablesGlobals.get("dboinfrac");

			// Flags in PreviewActivity.alerts decide whether each alert icon shows: true shows and
			// animates it, false hides it. A missing key leaves the icon as it is.
			if(PreviewActivity.alerts.containsKey("NONOTI")) {

				if(PreviewActivity.alerts.get("NONOTI")) {
					alertNonoti.setVisibility(View.VISIBLE);
					alertNonoti.startAnimation(AlertInAnim);
					alertNonoti.startAnimation(AlertOutAnim);
				} else {
					alertNonoti.clearAnimation();
					alertNonoti.setVisibility(View.GONE);
				}
			}

			if(PreviewActivity.alerts.containsKey("INFRAC")) {

				if(PreviewActivity.alerts.get("INFRAC")) {
					alertInfrac.setVisibility(View.VISIBLE);
					alertInfrac.startAnimation(AlertInAnim);
					alertInfrac.startAnimation(AlertOutAnim);
				} else {
					alertInfrac.clearAnimation();
					alertInfrac.setVisibility(View.GONE);
				}
			}

			if(PreviewActivity.alerts.containsKey("INFRAC_ALIAS")) {

				if(PreviewActivity.alerts.get("INFRAC_ALIAS")) {
					alertInfracAlias.setVisibility(View.VISIBLE);
					alertInfracAlias.startAnimation(AlertInAnim);
					alertInfracAlias.startAnimation(AlertOutAnim);
				} else {
					alertInfracAlias.clearAnimation();
					alertInfracAlias.setVisibility(View.GONE);
				}
			}

			// OCR data: a non-empty reading makes the JSON fill plate, model and make. When the
			// complainant data flag is set, owner identity and address are filled too, followed by
			// the infraction and brand.
			DenunciaSomOcr denSomOcr = SingletonOcrDenuncia.getInstance().getDenunciaSomOcr();
			String lectura = denSomOcr.getLectura();
			Boolean isLecturaJson = denSomOcr.getJsonLectura();
			this.session=SessionSingleton.getInstance().getSession();

			if(!isLecturaJson){
				Utilities.escriureLogLectures("No n'hi ha json de lectures",this.session);
			}

			/**************************  INICI DADES DENUNCIANT ***************************/
			if (lectura != null && lectura.length() > 0) {
				DenunciaSomOcr denSomOcr_json = SingletonOcrDenuncia.getInstance().getDenunciaSomOcr();
				String jsonLectura = denSomOcr_json.getJson();
				Utilities.escriureLogLectures(jsonLectura,this.session);
				try {
					// getString throws JSONException when a key is missing, which skips the rest
					// of the OCR block through the catch further down.
					JSONObject jsonObject = new JSONObject(jsonLectura);
					denSomOcr_json.setMatricula((jsonObject.getString("matricula")).replace(" ",""));
					denSomOcr_json.setModel(jsonObject.getString("modeloCoche"));
					denSomOcr_json.setMarca(jsonObject.getString("descripcionVehiculo"));

					// The owner's identity is written both to the OCR object and to the denuncia.
					boolean dadesDenunciant = denSomOcr_json.getDadesDenunciant();
					if (dadesDenunciant) {//titular vehicle
						try {
							Utilities.escriureLog("[INFO] - Entrat en lecturaOCR. Lectura: " + lectura, SessionSingleton.getInstance().getSession());

							String dni = jsonObject.getString("DNI");
							String nom = jsonObject.getString("nombre");//nombre
							String ap1 = jsonObject.getString("apellido1");//Primer apellido
							String ap2 = jsonObject.getString("apellido2");//Segundo apellido
							String calle = jsonObject.getString("calle");
							String cp = jsonObject.getString("codigoPostal");
							String municipio = jsonObject.getString("municipio");
							String provincia = jsonObject.getString("provincia");

							denSomOcr_json.setDni(dni);
							denuncia.setNif(dni);
							denSomOcr_json.setNombre(nom);
							denuncia.setNom(nom);
							denSomOcr_json.setApellido1(ap1);
							denuncia.setAp1(ap1);
							denSomOcr_json.setApellido2(ap2);
							denuncia.setAp2(ap2);
							// The street is split on spaces into name, prefix, number and door.
							// For example "C MAJOR 12 B" gives prefix "C", name "MAJOR", number
							// "12" and door "B". A token holding a digit becomes the number; a
							// later such token replaces it.
							String parca[] = calle.split(" ");
							Boolean bc = false;
							List<String> municipiDenunciat = UtlButlleti.getMunicipiDboidePerNom(municipio);

							// A town match needs exactly two values, the first being the town id;
							// otherwise the postcode lookup below is tried.
							if (municipiDenunciat!=null && municipiDenunciat.size() == 2) {
								denuncia.setIdPoblacioInfractor(municipiDenunciat.get(0));
								bc = true;
							}
							// Separem el nom del carrer del número, la sigla i la porta
							String adreca_ok = "";
							String numero = "";
							// The space after each token is added only when the token text differs
							// from the last token; tokens after a number are taken off the street
							// again.
							for (String adreca : parca) {

								adreca_ok += adreca;
								if (!parca[parca.length - 1].equals(adreca)) adreca_ok += " ";

								Pattern pattern = Pattern.compile("(\\d+)");
								Matcher matcher = pattern.matcher(adreca);
								if (numero.length() > 0)
									adreca_ok = adreca_ok.replace(" " + adreca, "");

								// Tokens shorter than 3 characters before any number count as the
								// street prefix; longer tokens without digits after a number count
								// as the door.
								if (matcher.find()) {
									numero = matcher.group(1);
                                    adreca_ok = adreca_ok.replace(adreca, "");
                                    if (adreca_ok.lastIndexOf(" ") == adreca_ok.length()-1) adreca_ok = adreca_ok.substring(0, adreca_ok.lastIndexOf(" "));
                                    denuncia.setNumCarrerInfractor(adreca);

                                } else if (adreca.length() < 3&&numero.length() == 0){

                                    adreca_ok = adreca_ok.replace(adreca, "");
                                    if (adreca_ok.lastIndexOf(" ") == adreca_ok.length()-1) adreca_ok = adreca_ok.substring(0, adreca_ok.lastIndexOf(" "));
                                    denuncia.setSiglaAdressInfractor(adreca);
                                }
								else if (numero.length() > 0) {
									denuncia.setPorta(adreca);
                                    adreca_ok = adreca_ok.replace(adreca, "");
                                }
							}

							denSomOcr_json.setCalle(adreca_ok);
							denuncia.setCarrerInfractor(adreca_ok);
                            denSomOcr_json.setCodigoPostal(cp);
                            denuncia.setCp(cp);

                            // Si no s'ha trobat el municipi pel nom, el cerquem pel codi postal.
                            if (denuncia.getIdPoblacioInfractor().length()==0) {
                                UtlButlleti utlBut = new UtlButlleti(getApplicationContext(), SessionSingleton.getInstance().getSession());
                                municipiDenunciat = UtlButlleti.getMunicipiDboidePerNom(cp);
                                if (municipiDenunciat!=null && municipiDenunciat.size() == 2) {
                                    denuncia.setIdPoblacioInfractor(municipiDenunciat.get(0));
                                }
                            }
							denSomOcr_json.setProvincia(provincia);
							denuncia.setProvincia(provincia);
							// The country is always set to Spain from resources, with its id
							// looked up by that name.
							String pais = getResources().getString(R.string.str_espana); // Espanya
							denuncia.setPais(pais);
							denuncia.setIdPais(UtlButlleti.getDboideFromPais(pais));
                        } catch (final Exception e) {
                            Log.e("Error", e.toString());
                        }
                    }

					// Code and id are copied before the cursor lookup, which can replace the code
					// with the displayed one.
					this.denuncia.setCodInfraccio(denSomOcr_json.getCodpro());
					this.denuncia.setIdInfraccio(denSomOcr_json.getIprboide());
					Session sessioActual = SessionSingleton.getInstance().getSession();

					// An empty Session is installed when none exists, so UtlButlleti has one to
					// use.
					if (sessioActual == null) {
						SessionSingleton.getInstance().setSession(new Session());
						sessioActual = SessionSingleton.getInstance().getSession();
					}

					/*****INFRACCIÓ*****/
					Cursor dades_infracc = null;
					try {

						UtlButlleti utlBut = new UtlButlleti(getApplicationContext(), sessioActual);
						// The OCR offence is looked up by its id. Column 0 must be non-empty;
						// columns 1 to 3 build the "Art. Apt. Opc." text, 4 holds the proposal
						// code (column 0 when empty) and 5 the description.
						dades_infracc = utlBut.selectinfracOcr(denSomOcr_json.getIprboide());
						if(dades_infracc != null){

							if(dades_infracc.moveToFirst() && dades_infracc.getString(0).length() > 0) {
								String articulo = dades_infracc.getString(1);
								String textoinfracc = "";
								if (articulo != null && !dades_infracc.getString(0).equals("")) {
									textoinfracc = "Art. " + dades_infracc.getString(1);
								}
								String apartado = dades_infracc.getString(2);
								if (apartado != null && !dades_infracc.getString(2).equals("")) {
									textoinfracc +=  " Apt." + dades_infracc.getString(2);
								}
								String opcion = dades_infracc.getString(3);
								if (opcion != null && !dades_infracc.getString(3).equals("")) {
									textoinfracc = textoinfracc +  " Opc." + dades_infracc.getString(3);
								}
								String codipro = dades_infracc.getString(4);
								if (codipro != null) {
									if (dades_infracc.getString(4).equals(""))
										denSomOcr_json.setCodpro(dades_infracc.getString(0));
									else
										denSomOcr_json.setCodpro(dades_infracc.getString(4));
								}

								// Descripcions de la infracció
								if (dades_infracc.getString(5) != null) {
									if (!dades_infracc.getString(5).equals("")) {
										denSomOcr_json.setDescription(dades_infracc.getString(5));
									}
								}

								// For tow tickets with an alias, the alias replaces the article
								// text.
								if (denuncia.getTipusbutlleti().equals("G")&&denuncia.getAliasGrua().length()>0) textoinfracc = denuncia.getAliasGrua();

								//Posem la infracció de l'Ocr al objListInfrac
								objListInfrac.setText(textoinfracc);
								objCodInfrac.setText(denSomOcr_json.getCodpro());
								objDetInfrac.setText(denSomOcr_json.getDescription());

								this.denuncia.setIdInfraccio(denSomOcr_json.getIprboide());
								objDBOInfrac = denSomOcr_json.getIprboide();
							}
							dades_infracc.close();
						}

					} catch (Exception e){
						e.printStackTrace();
					} finally {

						// The finally closes the cursor also when an exception skipped the close
						// above.
						if (dades_infracc != null && !dades_infracc.isClosed()) {
							dades_infracc.close();
						}
					}

					this.denuncia.setModel(denSomOcr_json.getModel());
					this.denuncia.setMatricula(denSomOcr_json.getMatricula());
					// The make text is turned into a brand code that is stored in both objects.
					String codigoMarca = UtlButlleti.selectCodeMarca(denSomOcr_json.getMarca());

					denSomOcr_json.setCodMarca(codigoMarca);
					this.denuncia.setIdMarca(codigoMarca);

					//   GUARDAM IMATGE
					String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
					// File name: the prefix (tow or normal), institution code, ticket number, "_"
					// and an HHmmss time, for example prefix + code + ticket + "_093015" + suffix.
					String institID = institucio.getCodInstit();
					String buttlleti = this.denuncia.getButlleti();
					String nameFoto = NovaDenTab.TipusButlleti.equals("G") ? ConstIMG.JPEG_FILE_PREFIX_GRUA + institID + buttlleti + "_" + timeStamp + ConstIMG.JPG_FILE_SUFFIX : ConstIMG.JPEG_FILE_PREFIX + institID + buttlleti + "_" + timeStamp + ConstIMG.JPG_FILE_SUFFIX;
					// The image is written once per activity instance, and only when the OCR
					// bitmap has a positive width.
					if (!isFileOcrGuardat) {

						if (SingletonOcrDenuncia.getInstance().getDenunciaSomOcr().getBitmapOcr() !=null &&
								SingletonOcrDenuncia.getInstance().getDenunciaSomOcr().getBitmapOcr().getWidth() > 0) {
							String arrelApp = IniciBBDD.session.getArrelApp_temp();
							File newFile = new File(arrelApp + nameFoto);
							try {
								FileOutputStream fos = new FileOutputStream(newFile);
								OutputStream outStream = new BufferedOutputStream(fos);
								Bitmap bmp = SingletonOcrDenuncia.getInstance().getDenunciaSomOcr().getBitmapOcr();
								if (bmp != null) {
									// Saved as a JPEG at quality 100 into the app's temp folder.
									bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
									SessionSingleton sessionSingleton = SessionSingleton.getInstance();
									if (sessionSingleton.hasSession())
										Utilities.decodeFile(newFile, false, sessionSingleton.getSession());
								}
								outStream.close();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							isFileOcrGuardat = true;
						}
					}

					/**************************  FI DADES VEHICLE **************************/

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// Pending offence id: its cursor fills the form and the id is cleared, so the next
			// resume does not apply it again. Column 6 is the article, 7 the section, 8 the
			// option, 17 the description, 1 the points and 5 the proposal code.
			if (dboinfrac != null && !dboinfrac.equals("")){
				Cursor dades_infracc = butlleti.selectDadesInfracc(dboinfrac);
				String articulo = "";
				String apartado = "";
				String opcion = "";
				String textoinfracc = "";
				String descripcion = "";
				String deduccio = "";
				String codi_proposta = "";

                if (dades_infracc != null) {
					articulo = dades_infracc.getString(6);
					apartado = dades_infracc.getString(7);
					opcion = dades_infracc.getString(8);
					descripcion = dades_infracc.getString(17);
					deduccio=dades_infracc.getString(1);
					codi_proposta = dades_infracc.getString(5);
					dades_infracc.close();
				}

				objCodInfrac.setText(IprCodPro);

				textoinfracc = "Art." + articulo;
				if (!apartado.equals(""))
					textoinfracc += " Apt." + apartado;
				if (!opcion.equals(""))
					textoinfracc += " Opc." + opcion;

				// Only the text after " - " is shown, for example "123 - Parking" gives "Parking".
				String[] descripcions = descripcion.split(" - ");
				if (descripcions[1].length()>0)
					descripcion = descripcions[1];

				// The current denuncia is reset unless it is a central proposal or DGT data is
				// loaded, and read again so the writes below reach the current one.
				boolean isPropostaCentral = denuncia.getPropostaDeCentral().equals("1");
				if (!isPropostaCentral && SingletonDgt.getInstance().getDgt() == null)
					SingletonDenuncia.getInstance().resetDenuncia();
				denuncia = SingletonDenuncia.getInstance().getDenuncia();

				// Street code and name for the place tab are taken from the pair for the street id
				// held there.
				Pair infoCarrer = UtlButlleti.selectCarrer(LlocTabActivity.strDBOCarrer);
				LlocTabActivity.strCodCarrer = (String) infoCarrer.first;
				LlocTabActivity.ListCarrer = (String) infoCarrer.second;

				try {
					Cursor dades_repetides = dt.selectDadesInfracc(dboinfrac);
					if (dades_repetides != null) dades_repetides.close();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				variablesGlobals.put("dboinfrac", "");
				objCodInfrac.setText(codi_proposta);
				String strIfrac = textoinfracc;
				// Tow tickets and tickets with an alias show the alias instead of the article
				// text.
				if (denuncia.getTipusbutlleti().equals("G")||denuncia.getAliasGrua().length()>0) strIfrac = denuncia.getAliasGrua();

				objListInfrac.setText(strIfrac);
				objDetInfrac.setText(descripcion);
				IprDescri = descripcion;
				objPunts.setText(deduccio);

				// Same follow-up as a list pick: the measurements controls are updated, the
				// infraction alert is hidden and the id is kept for onPause.
				ChkHabilitaBtnMesures();
				alertInfrac.clearAnimation();
				alertInfrac.setVisibility(View.GONE);
				objDBOInfrac = dboinfrac;

	            // A tow id and a "generated from central" value are each copied once into the
	            // denuncia, then emptied in the globals.
	            String id_grua =variablesGlobals.get("som_id_grua");
	            if(id_grua!=null&&!id_grua.equals("")) {
	                this.denuncia.setSom_id_grua(variablesGlobals.get("som_id_grua"));
	                variablesGlobals.put("som_id_grua", "");
	            }

	            // Guardar el tipus de generació de la denúncia (central, o agent).
	            String generada_des_de_central = variablesGlobals.get("generada_des_de_central");
	            if(generada_des_de_central!=null && !generada_des_de_central.equals("")) {
	                this.denuncia.setGenerada_des_de_central(generada_des_de_central);
	                variablesGlobals.put("generada_des_de_central", "");
	            }
			}

			// Moves focus to the field named by the menu. "denunciat" and "alcvel" open their
			// screens after 100 ms if the button is visible and reset the menu; the other cases
			// keep the value.
			SingletonMenu singletonMenu = SingletonMenu.getInstance();
			if (!singletonMenu.getCamp_to_focus().equals("")) {
				String campToFocus = singletonMenu.getCamp_to_focus();
				switch (campToFocus) {
					case "codinfrac":
						objCodInfrac.requestFocus();
						break;
					case "descripcio":
						objListInfrac.requestFocus();
						break;
					case "motiu":
                        ac_objListNotif.requestFocus();
						break;
					case "denunciat":
						// Posem el focus a Dades Denunciant
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (btndadesdenunciant.isShown()){
									Intent i = new Intent(InfraccioBBDD.this, DadesDenunciant.class);
									startActivity(i);
								}
							}
						}, 100);
						singletonMenu.init();
						break;
					case "alcvel":
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (btninstrumesures.isShown()){
									Intent i = new Intent(InfraccioBBDD.this, inf_alcoBBDD.class);
									startActivity(i);
								}
							}
						}, 100);
						singletonMenu.init();
						break;
				}
			}
			// Locks the code and description fields; the call after the try sets the final state
			// from the text.
			setCampsInfraccioEditables(false);

        } catch (Exception e) {}


		// A checked diligence box marks instrueix as "1" for non-drugs infractions, and always
		// copies the number into the denuncia and the ticket.
		if (inf_chkInstrueixDilis.isChecked()) {
			if(!this.es_drogues) {
				inf_strInstrueixDilis = "1";
				butInfrac.setInstDilis("1");
			}
			String LaAlcoholemia = inf_etNumDili.getText().toString();
			this.denuncia.setNumeroDiligenciaAlcoholemia(inf_etNumDili.getText().toString());
			butInfrac.setDiligencia(LaAlcoholemia);
		}
		else {
			inf_strInstrueixDilis = "0";

		}

		// The judicial checkbox is only kept when the denuncia is already judicial.
		if (this.denuncia.getIsJudicial()!=1) chk_is_judicial.setChecked(false);


		// Code and description stay editable only while no infraction text is shown; once one is
		// chosen, the clear button is needed to edit again.
		setCampsInfraccioEditables(objListInfrac.getText().toString().isEmpty());
		setCampMotiuNoNotificacioEditable(ac_objListNotif.getText().toString().isEmpty());

		try{
		    // The judicial number field cannot be focused after resume.
		    et__numdili_judicial.setFocusable(false);
		    et__numdili_judicial.clearFocus();
        }catch (Exception e){
		    Log.e(e.getMessage(),"a");
        }
	}

	/**
	 * Switches focus, click and long-click for the code and description fields together, so they
	 * are either both editable or both locked.
	 */
	private void setCampsInfraccioEditables(boolean b) {
		try {
			objListInfrac.setFocusable(b);
			objListInfrac.setClickable(b);
			objListInfrac.setFocusableInTouchMode(b);
			objListInfrac.setLongClickable(b);
		}
		catch (Exception e){
			Log.e("TEST",e.getMessage());
		}
		try {
			objCodInfrac.setFocusable(b);
			objCodInfrac.setClickable(b);
			objCodInfrac.setFocusableInTouchMode(b);
			objCodInfrac.setLongClickable(b);
		}
		catch (Exception e){
			Log.e("TEST",e.getMessage());
		}

	}

	/**
	 * Locks or unlocks the reason field the same way; a reason picked from the suggestions locks
	 * it.
	 */
	private void setCampMotiuNoNotificacioEditable(boolean b) {
		try {
            ac_objListNotif.setFocusable(b);
            ac_objListNotif.setClickable(b);
            ac_objListNotif.setFocusableInTouchMode(b);
            ac_objListNotif.setLongClickable(b);
		}
		catch (Exception e){
			Log.e("TEST",e.getMessage());
		}

	}



	/**
	 * Starts the tracker service when OPC_TRACKING is "2" and it is not yet running; any error is
	 * only written to the tracking log.
	 */
	private void startForegroundGpsTracker() {
		try {
			if(UtlButlleti.get_instiparametre("OPC_TRACKING",this.session).equals("2") && !GPSTracker.isStarted) {
				Intent intent = new android.content.Intent(InfraccioBBDD.this, GPSTracker.class);

				//Comprobar si el Build es superior a Android 8 (Oreo)
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					// From API 26 (Android 8) a service started from the app must be a foreground
					// service.
					startForegroundService(intent);
				}
				else {
					startService(intent);
				}
			}
		}
		catch (Exception e) {
			Utilities.escriureLogTracking("Error startForegroundGpsTracker" + e.getMessage());
		}
	}

	//endregion


	//region GPS
	//--------------------------------------------------------------------------------------------------------------------
	private static LocationManager locationManager = null;
	private static LocationListener locationListener = null;
	/**
	 * Set after the OCR image is written, so later resumes do not write it again.
	 */
	private boolean isFileOcrGuardat = false;


	//endregion

	//region ON RESTART
	//--------------------------------------------------------------------------------------------------------------------

	@Override
	protected void onRestart() {
		// Back from the camera or OCR screen: a set flag either keeps the tab or moves to the
		// vehicle tab, and is then cleared so it is acted on only once.
		super.onRestart();

		if (NovaDenTab.tabHost != null) {
			if (NovaDenTab.tornarFerFotos) {NovaDenTab.tornarFerFotos = false;}
			else if (NovaDenTab.tornarOCR) {
				NovaDenTab.tabHost.setCurrentTabByTag("vehicle");
				NovaDenTab.tornarOCR = false;
			}
		}
		// In the POL tab flow, returning from photos goes to the place tab and returning from OCR
		// goes to the vehicle tab.
		if (NovaDenTab_POL.tornarFerFotos) {
			NovaDenTab_POL.tabHost.setCurrentTabByTag("lloc");
			NovaDenTab_POL.tornarFerFotos = false;
		} else if (NovaDenTab_POL.tornarOCR) {
			NovaDenTab_POL.tabHost.setCurrentTabByTag("vehicle");
			NovaDenTab_POL.tornarOCR = false;
		}
	}


	//endregion

	private String getTipusButlleti() {
		// Type used for legislation: the static type if set and non-empty; otherwise, when it is
		// null, the denuncia's type. Both paths fall back to "D".
		if (NovaDenTab.TipusButlleti ==null ) {
			if (!denuncia.getTipusbutlleti().equals("")){
				return denuncia.getTipusbutlleti();
			}
			else return "D";
		} else {
			if (NovaDenTab.TipusButlleti.length()> 0){
				return NovaDenTab.TipusButlleti;
			}
			else return "D";
		}
	}

	/**
	 * Aplicar les dades de la proposta de la central.
	 */
	private void omplirDadesPropostaCar() {
		//Agafem la denúncia actual.
		denuncia = SingletonDenuncia.getInstance().getDenuncia();

		//Num Butlleti.
		objButlleti.setText(denuncia.getButlleti());
		// The proposal's own ticket number is registered instead of a generated one.
		dt.InsertNovaButlleta(denuncia.getButlleti(),Principal.agent, institucio);

		//Data:
		String data = denuncia.getDataInfraccio();
		// Expects the date as dd/MM/yyyy and the time as HH:mm. A bad value is only logged, and
		// the fields keep whatever was already set.
		String[] datatransformada = data.split("/");

		//Hora:
		String hora = denuncia.getHorainfrac();
		String[] horatransformada = hora.split(":");
		try{
			// Through getTime, the time also goes back into the denuncia, followed by the original
			// string.
			getTime(Integer.parseInt(horatransformada[0]), Integer.parseInt(horatransformada[1])); //Primer la hora i despres els min.
			denuncia.setHorainfrac(hora);
			getDate(Integer.parseInt(datatransformada[0]), Integer.parseInt(datatransformada[1]),
					Integer.parseInt(datatransformada[2])); //Primer el dia, despres el mes i finalment l'any.
		}catch (Exception e){
			LogService.escriureLog(LogLevel.ERROR, "Error al guardar data a InfraccioBBDD", LogType.PROPOSTES);
		}

		//Punts
		objPunts.setText(denuncia.getIprpuntos());

		//Motiu de no notificació
		ac_objListNotif.setText(denuncia.getDescripcioNoNoti());


		// The infraction fields come from the denuncia too, because no list pick happens for a
		// proposal.
		omplirDadesInfraccio();
	}

	/**
	 * Shows the code, the "Art. Apt. Opc." text and the description from the current denuncia;
	 * section and option must not be null.
	 */
	private void omplirDadesInfraccio() {

		//Codi infracció
		String codiInfraccio = denuncia.getCodInfraccio();
		objCodInfrac.setText(codiInfraccio);

		//Article-apartat-opció:
		String article = denuncia.getDenarticle();
		String apartat = denuncia.getDenapartat();
		String opcio = denuncia.getDenopcio();
		String textoinfracc = "";
		String descripcion = denuncia.getDescInfraccio();

		//Generem el text de la infracció: Art., i si n'hi ha, Apt. i Opc.
		textoinfracc = "Art." + article;
		// An empty section or option is left out, for example article 94 with no section gives
		// "Art.94".
		if (!apartat.equals(""))
			textoinfracc += " Apt." + apartat;
		if (!opcio.equals(""))
			textoinfracc += " Opc." + opcio;

		objListInfrac.setText(textoinfracc);

		//Descripció:
		objDetInfrac.setText(descripcion);
	}
}
