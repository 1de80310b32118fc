/*
 * Collects the offender part of a denuncia: NIF, name and surnames, an address chosen through
 * cascading autocomplete fields (country, province, municipality, street type, street name or
 * street code), and optional legal tutor data. Every list comes from the PAISES, PROVINCIA,
 * MUNICIPI and CARRER tables read through the static UtlButlleti.db_butlleti. Static string fields
 * hold the chosen database ids and names, and the field listeners and lifecycle methods share
 * them. The NIF button starts a remote lookup; its answer arrives through Rx observables and fills
 * the form through SingletonDgt and updateUiDgt. onPause writes the form into the shared Denuncia,
 * or resets its offender data when the NIF is empty, and onResume restores values left by other
 * screens, an OCR reading or a lookup.
 */
package com.android.SOM_PDA;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentActivity;

import com.Denuncia;
import com.SessionSingleton;
import com.SingletonDenuncia;
import com.UtlButlleti;
import com.UtlGravBut;
import com.android.SOM_PDA.DGT.DGT;
import com.android.SOM_PDA.DGT.DadesDGTdni;
import com.android.SOM_PDA.DGT.SingletonDgt;
import com.android.SOM_PDA.DGT.VisualizadorHtmlActivity;
import com.android.SOM_PDA.DGT.consultarDGT;
import com.android.SOM_PDA.DGT.xmlToObjectDGT;
import com.android.SOM_PDA.adapters.dbAdapter;
import com.android.SOM_PDA.adapters.dbAdapterCarrers;
import com.android.SOM_PDA.beans.ButInfractor;
import com.android.SOM_PDA.beans.dbObjectCarrers;
import com.beans.IdiomaSingleton;
import com.beans.Session;
import com.beans.dbObject;
import com.utilities.Utilities;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Many fields are public static, so their values outlive one instance of this activity and other
 * classes can read them; onCreate resets part of that selection state.
 */
public class InfractorBBDD extends FragmentActivity
{
	/* Spinner ho substituïm per AutocompleteTextView
	 * 
	 */	 
	 ProgressDialog myprogress;
	 private IdiomaSingleton idiomaSingleton = IdiomaSingleton.getInstance();
	    /** Llista de carrers */
		ArrayList<dbObjectCarrers> db_obj_carrers;
		
		/**
		 * Tutor block container; onCreate hides it, and the tutor checkbox shows or hides it.
		 */
		private LinearLayoutCompat ll_dades_tutor_legal;
		/**
		 * The tutor inputs are looked up only in initTotorCamps, so they stay null until the tutor
		 * checkbox has been checked at least once.
		 */
		private EditText et_tutor_cp;
		private EditText et_tutor_nom;
		private EditText et_tutor_apellidos;
		private EditText et_tutor_domicilio;
		private EditText et_tutor_localidad;
		private EditText et_tutor_provincia;
		private EditText et_tutor_nienif;
		/**
		 * Bound in initTotorCamps, so it can still be null when the checkbox is cleared; the
		 * listener checks for that.
		 */
		private TextView tv_istutor_true;
		private TextView tv_istutor_false;
		private Boolean isTutor = false;
	/**
	 * Values for a repeated denuncia, filled by omplirInformacio or by ExecutaProcesCerca and then
	 * copied into the inputs.
	 */
	public static String strNifC = "",strNomC = "",strAp1C ="",strAp2C ="";
	public static String strCP="",strCarrerInfractor ="",strNumInf = "",strEscala = "",strPis="";
	public static String strPorta ="",strPob ="",strDBOProv,strCarrerInfractorSigla ="";
	/**
	 * strDBOPais, strDBOProv and strDBOMun hold the database ids of the chosen country, province
	 * and municipality; onPause passes them to updateinfractor.
	 */
	public static String strDBOMun = "", strDBOPais,strPais="",strProv;
	public static UtlButlleti dt;
	public static UtlGravBut gb;
	/**
	 * Set by the country pick; when true, LlistaProvincies lists every province instead of
	 * filtering by the country id.
	 */
	public static boolean paisESPANA = false;
	
	public  String[] ArrPais, ArrProv, ArrPob, ArrSigla;
	public  String[] items;
	
	public    String strListPob;
	public    static String strListSigla, ListCarrerInf;
	public    String strCodeMun ="";
	
	public HashMap all_carres;
	
	/**
	 * Code of the last street picked, taken from the street list entry or from the tag of the
	 * clicked code suggestion.
	 */
	public static String strCodCarrerInf = "";
	public static ButInfractor butInfractor;
	private EditText obj1ap;
	private EditText obj2Ap;
	private EditText objCp;
	private EditText objNom;
	private EditText objNif;
	private EditText objNumInf;
	private EditText objEscala;
	private EditText objPis;
	private EditText objPorta;
	private AutoCompleteTextView objCarrerInf;
	private AutoCompleteTextView objProv;
	private AutoCompleteTextView objPob;
	private AutoCompleteTextView objSigla;
	private TextView lbSigla;
	private TextView lb_num_cort;
	/**
	 * Street code field, shown only when the chosen municipality is the institution's default
	 * municipality.
	 */
	private AutoCompleteTextView objListNumCarrer;
	private AutoCompleteTextView objPais;
	private CheckBox chbx_is_tutor;
	/**
	 * Holds the database id of the chosen street as text; onPause uses it as the address id when
	 * it is not empty.
	 */
	private TextView objBoideCarrer;
	public static String strCodInfractor = "";
	public static String strDBODirInf = "";
	private ImageButton btnNif;
	public static String strDBOCarInf="";
	
	private EditText objTp;
	
	private LinearLayout mainViewContainer = null;
	
	private RelativeLayout consultaDNIContainer = null;
	private LinearLayout ll_permisos;
	private ScrollView scroll;
	/**
	 * Guard used by the objTp focus listener while it scrolls and re-requests focus.
	 */
	private boolean scrolled = false;
	
	private Denuncia denuncia;
	private Session session;
	/**
	 * True when the chosen municipality id equals IniciBBDD.institucio.getIdMunicipiDefault(); it
	 * switches on the street code field and the fill-in of the street type from the street list.
	 */
	private boolean is_mateix_pople = false;
	/**
	 * These flags are raised before a programmatic text change so the matching TextWatcher returns
	 * once without rebuilding its suggestions, clearing the flag as it does.
	 */
	private boolean isNumCarerFocus = false;
	private boolean isNomCarerFocus = false;
	private boolean isNumCasaFocus = false;
	private Context context;
	
	/**
	 * Parsed lookup result that the dgtDisposable subscriber passes to DadesDGTdni.
	 */
	private consultarDGT.ResultadoX2P1 informacionUser;
	/**
	 * NIF captured when the lookup button is pressed; it is sent in the request and passed on as
	 * the "informacionDNI" extra.
	 */
	private String dni;
	private boolean conectat;

	Handler progresshandler;
	/**
	 * Subscription to WsCallsRetrofit.rObservable; onResume creates it and onPause disposes it.
	 */
	private Disposable retrofit;
	/**
	 * Subscription to WSCalls.mObservable; onCreate creates it and onDestroy disposes it.
	 */
	private Disposable dgtDisposable;
	private io.reactivex.functions.Consumer<String> respostaPersona;
	
	@Override
	public void onConfigurationChanged(Configuration arg0) {
		super.onConfigurationChanged(arg0);
		// Reapplies the app language after a configuration change, so strings loaded later use the
		// chosen language.
		Utilities.SetIdioma(this.getApplicationContext());
	}

	/** Cridada quan es crea la classe */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.infractorbbdd);
		
		// Every edit on this screen goes into this shared Denuncia; other screens read the same
		// object from SingletonDenuncia.
		denuncia = SingletonDenuncia.getInstance().getDenuncia();
		session = SessionSingleton.getInstance().getSession();

		scroll = findViewById(R.id.ScrollView01);
		 
		mainViewContainer = (LinearLayout) findViewById(R.id.infractorbbdd_main_view_container);
		consultaDNIContainer = (RelativeLayout) findViewById(R.id.infractorbbdd_consulta_fragment_container); 
		
		//inicialització de spinners i editTextViews
		objNif = (EditText)findViewById(R.id.objNif);
		objNom = (EditText)findViewById(R.id.objNom);
		obj1ap = (EditText)findViewById(R.id.obj1Ap);
		obj2Ap = (EditText)findViewById(R.id.obj2ap);
		objCarrerInf  = (AutoCompleteTextView)findViewById(R.id.objCarrerInf);
		objNumInf = (EditText)findViewById(R.id.objNumInf);
		objEscala = (EditText)findViewById(R.id.objEscala); 
		objPis = (EditText)findViewById(R.id.objPis);
		objPorta = (EditText)findViewById(R.id.objPorta);
		objCp = (EditText)findViewById(R.id.objCp);
		objTp = (EditText)findViewById(R.id.objTp);
		objPais = (AutoCompleteTextView)findViewById(R.id.objPais);
		objBoideCarrer = (TextView)findViewById(R.id.objBoideCarrer);
		ll_permisos = (LinearLayout) findViewById(R.id.ll_permisos);
		chbx_is_tutor = (CheckBox) findViewById(R.id.chbx_is_tutor);
		
		btnNif = (ImageButton)findViewById(R.id.btnNif);
		
		// Spinners ->AutocompleteTextView
		objProv = (AutoCompleteTextView)findViewById(R.id.objProv);
		objPob = (AutoCompleteTextView)findViewById(R.id.objListPob);
		objSigla = (AutoCompleteTextView) findViewById(R.id.objListSigla);
		lbSigla = (TextView)findViewById(R.id.lb_sigla);

		lb_num_cort  = (TextView) findViewById(R.id.lb_num_cort);
		
		objListNumCarrer =  (AutoCompleteTextView) findViewById(R.id.objListNumCarrer);

		ll_dades_tutor_legal = (LinearLayoutCompat) findViewById(R.id.ll_dades_tutor_legal);

		// The tutor block starts hidden whatever Denuncia holds; it only appears when the checkbox
		// is checked.
		ll_dades_tutor_legal.setVisibility(View.GONE);
		tv_istutor_false = findViewById(R.id.tv_istutor_false);
		//Cridem mètode per actualitzar l'accés a la BBDD
		refreshBDS();
		// These static selections would otherwise keep the values of a previous instance of this
		// screen.
		strListSigla=""; //List Sigla
		strListPob = ""; //List Poblacio
		strProv="";//List Provincia (nom)
		strDBOPais="";
		strPais="";
		strDBOMun="";
		strCodeMun="";
		strDBOProv="";
		strCodInfractor="";
		
		// The address inputs start disabled; the country, province and municipality picks enable
		// them step by step.
		objProv.setEnabled(false);
		objPob.setEnabled(false);
		objSigla.setEnabled(false);
		objCarrerInf.setEnabled(false);
		objNumInf.setEnabled(false);
		objEscala.setEnabled(false);
		objPis.setEnabled(false);
		objPorta.setEnabled(false);
		objCp.setEnabled(false);
		objPais.setOnItemClickListener(new OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	            // getPaisID maps the displayed "ESPAÑA" back to the stored "ESPANYA" before it
	            // looks the id up.
	            strDBOPais = getPaisID(objPais.getText().toString());
				
	            strPais=objPais.getText().toString();  
	            denuncia.resetinfractorParcial("pais");
				
				// startsWith("ESPA") matches both spellings that LlistaPaisos can show. For Spain,
				// only the province is enabled and every later field is cleared and disabled, so
				// the address has to be built through the lists.
				if(strPais.startsWith("ESPA"))//Si s'ha seleccionat Espanya, només s'activa la provincia i s'assigna el pais a la denuncia
				{
					objProv.setEnabled(true);
					objProv.setText("");
					objPob.setEnabled(false);
					objPob.setText("");
					objSigla.setEnabled(false);
					objSigla.setText("");
					objCarrerInf.setEnabled(false);
					objCarrerInf.setText("");
					objNumInf.setEnabled(false);
					objNumInf.setText("");
					objEscala.setEnabled(false);
					objEscala.setText("");
					objPis.setEnabled(false);
					objPis.setText("");
					objPorta.setEnabled(false);
					objPorta.setText("");
					objCp.setEnabled(false);
					objCp.setText("");
					objBoideCarrer.setText("");

					// Writes a fixed country id into the denuncia for this branch; the other
					// branch writes no country id here.
					denuncia.setDboPaisInfractor("102000000000002600001");
					paisESPANA = true;
				}
				else
				{
					// For any other country, all address fields become editable at once, so a
					// foreign address can be typed without using the province and municipality
					// lists.
					objProv.setEnabled(true);
					objPob.setEnabled(true);
					objSigla.setEnabled(true);
					objCarrerInf.setEnabled(true);
					objNumInf.setEnabled(true);
					objEscala.setEnabled(true);
					objPis.setEnabled(true);
					objPorta.setEnabled(true);
					objCp.setEnabled(true);
					objNumInf.setText("");
					objCarrerInf.setText("");
					objPob.setText("");
					objBoideCarrer.setText("");
					paisESPANA = false;
				}
					// Both branches end by moving focus to the province; its focus listener then
					// loads the province list.
					objProv.setEnabled(true);
					objProv.requestFocus();	
	        }
		});
		
		//Comprovem si el denunciat és o no tutor.
		denuncia.isTutor();

		// Checking the box shows the tutor block, binds its inputs and watchers through
		// initTotorCamps and marks the denuncia as having a tutor; clearing it hides the block and
		// swaps the two labels.
		chbx_is_tutor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if(chbx_is_tutor.isChecked()) {
					ll_dades_tutor_legal.setVisibility(View.VISIBLE);
					initTotorCamps();
					denuncia.setTutor(true);
					// The scroll is posted so that it runs after the newly visible block has been
					// laid out; scrolling at once would use the old content height.
					scroll.post(new Runnable() {
						@Override
						public void run() {
							scroll.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				}else{
					ll_dades_tutor_legal.setVisibility(View.GONE);
					denuncia.setTutor(false);
					if (tv_istutor_true != null){
						tv_istutor_true.setVisibility(View.GONE);
					}
					tv_istutor_false.setVisibility(View.VISIBLE);
				}
			}
		});

        // The country list is loaded once per onCreate; the other lists are rebuilt each time
        // their field gains focus.
        ArrayAdapter<String> dataAdapterPais = new ArrayAdapter<String>(this,
                R.layout.dropdown_list_item, LlistaPaisos());
		objPais.setAdapter(dataAdapterPais);
	       // Listeners ----------------------------------------------------------------------------------------------------------------------
		objProv.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus)
				{
					netegaCamps();
					if(objPais.getText().toString().length() != 0)
					{
						ArrayAdapter<String> dataAdapterProv = new ArrayAdapter<String>(view.getContext(), R.layout.dropdown_list_item, LlistaProvincies(strDBOPais));
						objProv.setAdapter(dataAdapterProv);
					}
					else
					{

						Utilities.MostraAlerta((FragmentActivity) InfractorBBDD.this,"",getResources().getString(R.string.alert_infcarrerinf_caltriarprovi));

						view.setEnabled(false);
					}
				}
				else if(!hasFocus)
				{
					if(objProv.getText().length() > 0)
					{
					objPob.setEnabled(true);
					denuncia.resetinfractorParcial("provincia");
					}
				}
			}
		});
		
		// Saves the province id and name into the static selection and moves on to the
		// municipality.
		objProv.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				denuncia.resetinfractorParcial("provincia");
				strDBOProv = getProvID(objProv.getText().toString()); 
					strProv=objProv.getText().toString();
					
					objPob.setEnabled(true);
					objPob.requestFocus();
			}
			
			
		});

		// When the editor action carries a key event for the 9 key, focus jumps to the
		// municipality and the event is consumed; any other action keeps its default handling.
		objProv.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_9))
				{
					objPob.requestFocus();
					return true;
				}
				return false;
			}
		});
		
		
		// Loads the municipalities by province name on focus. With no province, the alert and the
		// disabling only happen for Spain, so a foreign address may leave the province empty.
		objPob.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean haFoco) {

				if(haFoco)
				{
					netegaCamps();
					if(objProv.getText().toString().length() != 0)
					{
					ArrayAdapter<String> dataAdapterLlPob = new ArrayAdapter<String>(view.getContext(), R.layout.dropdown_list_item, LlistaPoblacions(objProv.getText().toString()));
					objPob.setAdapter(dataAdapterLlPob);
					}
					else
					{
						if(objPais.getText().toString().startsWith("ESPA")) {
							Utilities.MostraAlerta((FragmentActivity) InfractorBBDD.this, "",getResources().getString(R.string.alert_infcarrerinf_caltriarprovi));
							view.setEnabled(false);
						}
					}
				}
				else if(!haFoco)
				{
					// Leaving the field with text resets the municipality part of the denuncia and
					// fills the postal code by an exact, upper-cased name match; an unknown name
					// gives an empty code.
					if(objPob.getText().length() > 0)
					{
					denuncia.resetinfractorParcial("pople");
					objCarrerInf.setEnabled(true);
					objCp.setText(getCodiPostal(objPob.getText().toString()));
					}
				}
			}
		});
		
		// Picking a municipality stores its id, enables the rest of the address and then decides,
		// by comparing with the institution's default municipality, whether street codes are
		// offered.
		objPob.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				denuncia.resetinfractorParcial("pople");
				strDBOMun = getPobID(objPob.getText().toString()); 
				strListPob=objPob.getText().toString();
				
				objSigla.setEnabled(true);
				objCarrerInf.setEnabled(true);
				objNumInf.setEnabled(true);
				objEscala.setEnabled(true);
				objPis.setEnabled(true);
				objPorta.setEnabled(true);
				objCp.setEnabled(true);
				objCarrerInf.requestFocus();
				
				//Select del idmunicipi parent.
				try {
						// The municipality id and its municipal code are written to the denuncia;
						// LlistaCodLocalLlocCarrInfrac later uses both when the street code is
						// searched.
						String strDBOMunPoblacio =  getDboIdMun(objPob.getText().toString(), getApplicationContext());					
						denuncia.setIdPoblacioInfractor(strDBOMunPoblacio);
						denuncia.setCodMunInfractor(getCodMunPerDbo(strDBOMunPoblacio));
						
						getDboPob(objPob.getText().toString());
						
						final String strAlcalia =  	IniciBBDD.institucio.getIdMunicipiDefault();
						IniciBBDD.institucio.getDboIdInstit();
						// Same municipality as the institution: the code field is shown and every
						// street is loaded through the "none" case of obtenirLlistaDeCarrers.
						// Otherwise the code field is hidden and the street list and adapter are
						// dropped.
						if(strAlcalia.equals(strDBOMunPoblacio)) {
							is_mateix_pople = true;
							objListNumCarrer.setWidth(70);
							objListNumCarrer.setVisibility(View.VISIBLE);
							lb_num_cort.setVisibility(View.VISIBLE);
							obtenirLlistaDeCarrers();
							Log.d("Llista carrers", "Ok");
						}else {
							is_mateix_pople = false;
							objListNumCarrer.setWidth(0);
							objListNumCarrer.setVisibility(View.GONE);
							lb_num_cort.setVisibility(View.GONE);
							db_obj_carrers.clear();
							objCarrerInf.setAdapter(null);
						}
					
					
				}catch(Exception err)
				{
					Log.i("Infractor BBDD", err.toString());
				}
			}
			
			
		});
		
		objPob.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_9))
				{
					objCarrerInf.requestFocus();
					return true;
				}
				return false;
			}
		});
		
		// Gaining focus in same-municipality mode clears street name, code and type. Raising
		// isNomCarerFocus makes the first text change after gaining focus skip the list rebuild,
		// so suggestions are first built from the second typed character. Losing focus reloads
		// every street when the municipality is the institution's default.
		objCarrerInf.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus)
				{
					if(is_mateix_pople == true)
					{
					 netegaCarrer();
					}
					isNomCarerFocus = true;
				}else {
					String strDBOMunPoblacio =  getDboIdMun(objPob.getText().toString(), getApplicationContext());
					final String strAlcalia =  	IniciBBDD.institucio.getIdMunicipiDefault();
					if(strAlcalia.equals(strDBOMunPoblacio)) {
						obtenirLlistaDeCarrers();
					}
				}
			}
		});
     
		
		objCarrerInf.addTextChangedListener(new TextWatcher() {

			ArrayList<dbObject> llistacarrers = null;
			@Override
			public void afterTextChanged(Editable text) {
				// Both municipality ids are worked out on every text change, before the skip flag
				// is checked.
				String auxDBOMunInstitucio =  	getDboIdMun(objPob.getText().toString(), getApplicationContext());
				final String auxDBOMun =  	IniciBBDD.institucio.getIdMunicipiDefault();
				if(isNomCarerFocus == true)
				{
					isNomCarerFocus = false;
					return;
				}
				
				// Suggestions are allowed for the institution's own municipality, or for any
				// municipality when the institution has isTotsCarres set.
				Boolean is_mateix_municipi = auxDBOMun.equals(auxDBOMunInstitucio);
				Boolean is_visible = is_mateix_municipi;
				 if(IniciBBDD.institucio.isTotsCarres()){
					 is_visible = true;
				 }
				
				// Suggestions are rebuilt only while the text has no space: typing MAJ filters the
				// list, while a picked name such as SANT JOAN leaves the adapter as it is.
				if(objCarrerInf.getText().toString().length() > 0 && objCarrerInf.getText().toString().indexOf(" ") < 0 && is_visible) {
					
					// When the list is empty, only the streets of the chosen municipality id are
					// loaded, not the whole table.
					if(db_obj_carrers == null || db_obj_carrers.size() == 0) {
						obtenirLlistaDeCarrers(auxDBOMunInstitucio);
					}
					
					new dbAdapterCarrers(getApplicationContext(),R.layout.single_autocomplete_item,db_obj_carrers, objCarrerInf.getText().toString(), "nom");
					
					// After a new adapter is set, the flag is raised so that the next text change
					// skips the rebuild.
					if(db_obj_carrers.size() > 0)
					{
						dbAdapterCarrers data_adapter_carrers = new dbAdapterCarrers(getApplicationContext(),R.layout.single_autocomplete_item,db_obj_carrers, objCarrerInf.getText().toString(), "nom");
						objCarrerInf.setAdapter(data_adapter_carrers);
						
						isNomCarerFocus = true;
					}
					}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
		});
		
	
		// The clicked row's tag holds the street database id; sigla, code and name are read from
		// db_obj_carrers by that id and copied into the three fields. Outside same-municipality or
		// isTotsCarres mode, the click only resets the street part of the denuncia.
		objCarrerInf.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				denuncia.resetinfractorParcial("carrer");
				 
				if(is_mateix_pople || IniciBBDD.institucio.isTotsCarres()) {
					
					String dboCarrer = arg1.getTag().toString();
					String sigla = getFromCarrerArray(dboCarrer, "sig");
					String codi = getFromCarrerArray(dboCarrer, "cod");
					String nom_carrer = getFromCarrerArray(dboCarrer, "nom");
					objListNumCarrer.setText(codi);
					objCarrerInf.setText(nom_carrer);
					objSigla.setText(sigla);

					objNumInf.requestFocus();
					
					// Keeps the street watcher from rebuilding suggestions for the name just
					// written by setText.
					isNomCarerFocus = true;
					
					
					strCodCarrerInf = codi;
					objBoideCarrer.setText(dboCarrer);

					//Actualitzem la denuncia amb el carrer seleccionat
					denuncia.setDboCarrerInfractor(dboCarrer);
				}
			}
			
		});

		
		// Items come from LlistaCodLocalLlocCarrInfrac as code, type and name separated by spaces,
		// so the text must hold at least two spaces. Example: "123 CL SANT JOAN" gives valor
		// "123", sigla "CL" and name "SANT JOAN".
		objListNumCarrer.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				String curValue = objListNumCarrer.getText().toString();

				int end_index = curValue.indexOf(" ");

				String valor = curValue.substring(0, end_index);
				String curValue2 = curValue.substring(end_index + 1);

				end_index = curValue2.indexOf(" ");

				String dbocarrer_sigla = curValue2.substring(0, end_index);
				String dbocarrer_nom = curValue2.substring(end_index );

				if (dbocarrer_nom.indexOf(" ") == 0) {
					dbocarrer_nom = dbocarrer_nom.substring(1);
				}
				// Obtenim el DBO del carrer a partir del codi i del nom
				String strDBOCarInf = selectDBOCarrer(valor, dbocarrer_nom);

				objBoideCarrer.setText(strDBOCarInf);

				//Actualitzem la denuncia amb el carrer seleccionat
				denuncia.setDboCarrerInfractor(strDBOCarInf);

				// The field is left showing only the code. The three flags make both watchers skip
				// the text changes caused here.
				objListNumCarrer.setText(valor);
				objCarrerInf.setText(dbocarrer_nom);
				if(is_mateix_pople == true) {
					objSigla.setText(dbocarrer_sigla);
				}

				objNumInf.requestFocus();

				isNumCasaFocus = true;
				isNomCarerFocus = true;
				isNumCarerFocus = true;
				
				// The street code is taken from the tag that the adapter set on the clicked view.
				strCodCarrerInf = arg1.getTag().toString();
			}

		});
			
		objCarrerInf.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_9))
				{
					objNumInf.requestFocus();
					return true;
				}
				return false;
			}
		});
		// Gaining focus clears street name, code and type, and raises the flag so that the next
		// text change is skipped.
		objListNumCarrer.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean haFoco) {
				if(haFoco)
				{
					netegaCarrer();
					isNumCarerFocus = true;
				}
				
			}
		});

		objListNumCarrer.addTextChangedListener(new TextWatcher() {

			ArrayList<dbObject> llistacarrer = null;
			@Override
			public void afterTextChanged(Editable text) {
				if(text.equals("")) return;
				// A raised flag consumes exactly one text change, then is cleared.
				if(isNumCarerFocus == true)
				{
					isNumCarerFocus = false;
					return;
				}
				
				// A code without spaces is searched as a substring of CALCODCAL within the
				// institution's municipal code and the offender's municipality id, at most 50
				// rows.
				if(objListNumCarrer.getText().toString().length() > 0 && objListNumCarrer.getText().toString().indexOf(" ") < 0) {
					
					if(isNumCarerFocus == true && isNomCarerFocus == true)
					{
						return;
					}

					llistacarrer = LlistaCodLocalLlocCarrInfrac(objListNumCarrer.getText().toString(), denuncia.getCodMunInfractor(),denuncia.getIdPoblacioInfractor());
						
						dbAdapter dbAdapter = new dbAdapter(getApplicationContext(),R.layout.single_autocomplete_item,llistacarrer);
						objListNumCarrer.setAdapter(dbAdapter);

						}
				// llistacarrer keeps its last value between calls, so once any list has been
				// built, every later pass clears both flags, including one raised by the street
				// name field.
				if(llistacarrer != null)
				{
				isNumCarerFocus = false;
				isNomCarerFocus = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
		});
		
		
		// Gaining focus loads every distinct street type; losing it copies the typed type into the
		// static strListSigla.
		objSigla.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus)
				{
				ArrayAdapter<String> dataAdapterSigla = new ArrayAdapter<String>(view.getContext(),R.layout.dropdown_list_item, LlistaSiglas());
				objSigla.setAdapter(dataAdapterSigla);
				}
				else
				{
					strListSigla=objSigla.getText().toString();
				}
			}
		});
		
		objSigla.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// In same-municipality mode, a new street type clears the street name, so a street
				// from the list has to be picked again.
				if(is_mateix_pople)
				{
				objCarrerInf.setText("");
				}
				objCarrerInf.requestFocus();	
			}
		});	
		
		objSigla.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_9))
				{
					objCarrerInf.requestFocus();
					return true;
				}
				return false;
			}
		});
		
		
		// The NIF is checked when the field loses focus; ValidaDNI shows its own alert and accepts
		// an empty value.
		objNif.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus)
				{
					isNumCasaFocus = true;
				}else
				{
					if(!objNif.getText().equals(""))
					{
						ValidaDNI(objNif.getText().toString());
					}
				}
			}
		});
		
		objNif.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				String cadena = arg0.toString();
				// setText runs this watcher again, but the second pass already sees upper-case
				// text and changes nothing, so the loop ends after one extra pass. The cursor is
				// then put back at the end.
				if (!cadena.equals(cadena.toUpperCase()))
				{
					cadena = cadena.toUpperCase();	
					objNif.setText(cadena);
					objNif.setSelection(objNif.getText().length());			
					
				}
			}
		});
		
		objTp.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The flag is held during the scroll and the renewed focus request and cleared
				// when the callback ends, so a focus callback raised inside that step does not
				// scroll again.
				if(hasFocus && scrolled == false)
				{
					scroll.fullScroll(View.FOCUS_DOWN);
					scrolled = true;
					objTp.requestFocus();
				}
				scrolled = false;
			}
		});
		
		// Reacts only to the "X2p11" event while a progress dialog exists. A response that cannot
		// be wrapped just closes the dialog; otherwise the raw response, the parsed person and the
		// NIF are passed to DadesDGTdni.
		dgtDisposable = WSCalls.mObservable.subscribe(k->{
	        	if (k.equals("X2p11") && myprogress != null) {
	        		consultarDGT.RespuestaSimple p =  getSimpleResponse(SingletonWsRespostes.getInstance().getWsx2p1(), true);
	        		if (p == null) { myprogress.cancel(); return; }
   	            	informacionUser = getUserInfo(p);
   	            	
   	            	myprogress.cancel();

   	            	Intent intent = new Intent();

   	            	intent.setClass(getApplicationContext(), DadesDGTdni.class);
   		            intent.putExtra(VisualizadorHtmlActivity.CONST_CONTENT_XML, p.respuesta);
   		            intent.putExtra("informacionDGT", informacionUser);
   		            intent.putExtra("informacionDNI",dni);
                    startActivity(intent);
	            }
	        });
        
        // The response is handled only while a progress dialog exists. A body containing "ERROR"
        // clears the form. Otherwise the parsed person is stored with its export flag set, so
        // updateUiDgt fills the form. Any other event key clears the form. onResume subscribes it.
        respostaPersona = k->{

					if (k.equals("GETPersonaPDA") && myprogress != null) {
							// The button is enabled again before the body is checked, so a failed
							// answer leaves it usable.
							btnNif.setEnabled(true);
							String jRespuestaDGT = SingletonWsRespostes.getInstance().getWsConsultarMatricula();
							if (jRespuestaDGT.contains("ERROR")) {
								Toast.makeText(getApplication(),"ERROR " + getApplication().getResources().getString(R.string.obteniendo_datos_dgt) , Toast.LENGTH_LONG).show();
								myprogress.cancel();
								initUI();
							}else {
								xmlToObjectDGT xmlTo = new xmlToObjectDGT(jRespuestaDGT, 0);
								DGT dgt = xmlTo.getDGT();
								SingletonDgt.getInstance().setDgt(dgt);

								SingletonDgt.getInstance().getDgt().setExportarPersona(true);

								updateUiDgt();
								myprogress.cancel();
							}
					}
					else {
						initUI();
						myprogress.cancel();

					}

				};

        // The form is cleared before every lookup. A lookup needs a non-empty NIF, a connection
        // and a NIF that passes ValidaDNI; the button stays disabled until the answer or the
        // timeout.
        btnNif.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View arg0) {
				hideKeyBoard();
				initUI();
            	if(!objNif.getText().toString().equals(""))
            	{
            			dni = objNif.getText().toString();
            			conectat = false;
            			conectat = Utilities.isOnline(getApplicationContext());
            			if (conectat == true) {
            			
            			if(ValidaDNI(objNif.getText().toString())) {
							btnNif.setEnabled(false);

							try {
								myprogress = ProgressDialog.show(context, "", getString(R.string.obteniendo_datos_dgt), true);
								// Only the request is sent here; the answer comes back through
								// rObservable to respostaPersona, which onResume subscribed.
								new WsCallsRetrofit().dgtTest(0, dni);

								final Handler handler = new Handler(Looper.getMainLooper());
								// If the dialog is still showing after 12000 ms, it is cancelled
								// and the button enabled again, so a request with no answer does
								// not leave the screen blocked.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (myprogress.isShowing()) {
											myprogress.cancel();
											btnNif.setEnabled(true);
										}
									}
								}, 12000);
							} catch (Exception e) {
								// A failure while starting the request is logged and the dialog
								// closed.
								Log.e("GSANC", e.getMessage());
								myprogress.dismiss();
							}
						}

            			
            			}else{
            				Utilities.MostraAlerta((FragmentActivity) InfractorBBDD.this,"", getResources().getString(R.string.app_senseconnexiodades));
            			}
            	}else{
            		Utilities.MostraAlerta((FragmentActivity) InfractorBBDD.this,getResources().getString(R.string.infct_validaciodni), getResources().getString(R.string.infct_nifenblanc));
            	}
               
            }
    });
        
		
		
        //Si es repeteix la denuncia, posem les dades de l'infractor anterior
        if(NovaDenTab.TipusButlleti.equals("S") && NovaDenTab.source.equals("RD"))
        {
        	 
        	JSONObject obj = IniciBBDD.gb.SelectButRepetirDenInfractor(Principal.agent);
        	if(obj != null)
	   		 {
        		boolean captured = omplirInformacio(obj); 
        		if(captured) {
    			objNif.setText(strNifC);
    			objNom.setText(strNomC);
    			obj1ap.setText(strAp1C);
    			obj2Ap.setText(strAp2C);
    			objPais.setText(strPais);
    			objProv.setText(strProv);
    			objProv.setEnabled(true);
    			objPob.setText(strPob);
    			objPob.setEnabled(true);
    			objCarrerInf.setText(strCarrerInfractor);
    			objCarrerInf.setEnabled(true);
    			objNumInf.setText(strNumInf);
    			objNumInf.setEnabled(true);
    			objEscala.setText(strEscala);
    			objEscala.setEnabled(true);
    			objPis.setText(strPis);
    			objPis.setEnabled(true);
    			objPorta.setText(strPorta);
    			objPorta.setEnabled(true);
    			objCp.setText(strCP);
    			objCp.setEnabled(true);
    			objSigla.setEnabled(true);
    			
    			// The street type is set only when the stored street held a dot-separated prefix.
    			if(strCarrerInfractorSigla.length() > 0) {
    				objSigla.setText(strCarrerInfractorSigla);	
    			}
        		}
	   		 }
        }

	}

	private void initUI() {
			// Clears name, surnames, country and address texts and the country in the denuncia,
			// disables the address fields below the province and removes the permit rows; the NIF
			// itself is kept.
			objNom.setText("");
			obj1ap.setText("");
			obj2Ap.setText("");
			denuncia.setPais("");
			denuncia.setIdPais("");
			objPais.setText("");
			objProv.setText("");
			strDBOProv="";
			strProv="";
			objPob.setEnabled(false);
			objPob.setText("");
			strDBOMun="";
			objCarrerInf.setText("");
			objCarrerInf.setEnabled(false);
			objNumInf.setText("");
			objNumInf.setEnabled(false);
			objEscala.setText("");
			objEscala.setEnabled(false);
			objPis.setText("");
			objPis.setEnabled(false);
			objPorta.setText("");
			objPorta.setEnabled(false);
			objCp.setText("");
			objCp.setEnabled(false);
			objSigla.setText("");
			objSigla.setEnabled(false);

			ll_permisos.removeAllViews();
	}

	private void initTotorCamps() {
		// Binds the tutor inputs and swaps the yes/no labels. Each watcher copies its field into
		// the denuncia on every change, so the denuncia always holds what is on screen.
		et_tutor_cp = findViewById(R.id.et_tutor_cp);
		et_tutor_nom = findViewById(R.id.et_tutor_nom);
		et_tutor_apellidos = findViewById(R.id.et_tutor_appellidos);
		et_tutor_domicilio = findViewById(R.id.et_tutor_domicilio);
		et_tutor_localidad = findViewById(R.id.et_tutor_localidad);
		et_tutor_provincia = findViewById(R.id.et_tutor_provincia);
		et_tutor_nienif = findViewById(R.id.et_tutor_nif);
		tv_istutor_true = findViewById(R.id.tv_istutor_true);
		tv_istutor_true.setVisibility(View.VISIBLE);
		tv_istutor_false.setVisibility(View.GONE);

		//TextWatchers Camps Tutor
		et_tutor_cp.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				denuncia.setTutorCP(editable.toString());
			}
		});
		et_tutor_nom.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				denuncia.setTutorNom(editable.toString());
			}
		});
		et_tutor_apellidos.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				denuncia.setTutorApellidos(editable.toString());
			}
		});
		et_tutor_domicilio.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				denuncia.setTutorDomicilio(editable.toString());
			}
		});
		et_tutor_localidad.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				denuncia.setTutorLocalidad(editable.toString());
			}
		});
		et_tutor_provincia.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				denuncia.setTutorProvincia(editable.toString());
			}
		});
		et_tutor_nienif.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				denuncia.setTutorNienif(editable.toString());
			}
		});

	}

	//Posem les dades de la persona obtingudes de la DGT a la vista-------------------------------------------------------------

		 private void updateUiDgt() {
			 // Only runs when the person's export flag is set, as respostaPersona does after a
			 // good answer. When a province is present, the country becomes the localized Spain
			 // string and province and municipality are filled together with their ids.
			 SingletonDgt sdgt = SingletonDgt.getInstance();
			 sdgt.getDgt();
			 DGT dgtPersona = sdgt.getDgtPersona();

				if (dgtPersona.getExportarPersona()){					

						strDBOPais = denuncia.getDboPaisInfractor();
						strPais = denuncia.getPais();
						objNif.setText(dgtPersona.getDni());
		        		objNom.setText(dgtPersona.getNombre());
		        		obj1ap.setText(dgtPersona.getApellido1());
		        		obj2Ap.setText(dgtPersona.getApellido2());
					   
   			            if(dgtPersona.getProvinciaDescripcion().length()>0) {
							final String paisFromLang =  getResources().getString(R.string.str_espana);
							denuncia.setPais(paisFromLang);
							denuncia.setIdPais(UtlButlleti.getDboideFromPais(paisFromLang));
							objPais.setText(denuncia.getPais());
   			            	objProv.setText(dgtPersona.getProvinciaDescripcion());
   			        		strDBOProv = getProvID(dgtPersona.getProvinciaDescripcion()); 
   			        		strProv = objProv.getText().toString();
   			        		objPob.setEnabled(true);

   			            	objPob.setText(dgtPersona.getTitularPueblo());
   			            	strDBOMun = getPobID(dgtPersona.getTitularPueblo());
   			            }

   			            // Each address part is written only when the answer holds a value, but
   			            // every field is enabled either way, so the user can finish the address by
   			            // hand.
   			            if(dgtPersona.getTitularVia().length() > 0 ) {
   			            	objCarrerInf.setText(dgtPersona.getTitularVia());
   			            }
   			            objCarrerInf.setEnabled(true);
   			            
   			            if(dgtPersona.getTitularNumeroVia().length() > 0 ) {
   			            	objNumInf.setText(dgtPersona.getTitularNumeroVia());
   			            }
   			            objNumInf.setEnabled(true);
   			            
   			            if(dgtPersona.getTitularEscalera().length() > 0 ) {
   			            	objEscala.setText(dgtPersona.getTitularEscalera());
   			            }
   			         objEscala.setEnabled(true);
   			            
   			         if(dgtPersona.getTitularPlanta().length() > 0 ) {
 			            	objPis.setText(dgtPersona.getTitularPlanta());
 			            }
 			            objPis.setEnabled(true);
   			            
   			         if(dgtPersona.getTitularPuerta().length() > 0 ) {
			            	objPorta.setText(dgtPersona.getTitularPuerta());
			            }
			        objPorta.setEnabled(true);
			        
			        if(dgtPersona.getTitularCodiPostal().length() > 0 ) {
		            	objCp.setText(dgtPersona.getTitularCodiPostal());
		            }
					objCp.setEnabled(true);
			        if(dgtPersona.getTitularTipoVia().length() > 0 ) {
		            	objSigla.setText(dgtPersona.getTitularTipoVia());
		            }
					objSigla.setEnabled(true);

			        // One text row per permit, shown as label, type, then start and end values;
			        // the old rows are removed first.
			        if(dgtPersona.getPermisos().size() > 0) {
						ArrayList<DGT.PermisoVigente> permisos = dgtPersona.getPermisos();
						ll_permisos.removeAllViews();
			        	for (DGT.PermisoVigente p: permisos) {
							TextView tv_permiso = new TextView(this);
			        		tv_permiso.setText(getResources().getString(R.string.permiso) + " : " + p.getTipoPermiso() + "  " + p.getFechaInicio() + " - " + p.getFechaFin());
			        		ll_permisos.addView(tv_permiso);
						}

					}
				  }
		 }

		 public consultarDGT.RespuestaSimple getSimpleResponse(String jRespuestaDGT, Boolean resultado) {
			 // Any exception thrown while the response is wrapped gives null, which the
			 // dgtDisposable subscriber handles by only closing the dialog.
			 consultarDGT.RespuestaSimple retorno = null;
				try {
					retorno = new 	consultarDGT.RespuestaSimple(jRespuestaDGT,resultado);
				}catch (Exception e) {
					e.printStackTrace();
				}

				return retorno;
			}

			public consultarDGT.ResultadoX2P1 getUserInfo(consultarDGT.RespuestaSimple consulta) {
				// Returns null when the response is not flagged as a result or when parsing it
				// throws.
				consultarDGT.ResultadoX2P1 retorno = null;
				try {

					if (consulta.resultado == true) {

						retorno = new consultarDGT.ResultadoX2P1(consulta.respuesta);

					}
				}catch (Exception e) {
					e.printStackTrace();
				}

				return retorno;
			}

		/**
		 * Comproba el DNI.
		 *
		 * @param dni
		 *            the dni
		 * @return false si el dni no es correcte (mostrant un avis), true en cas contrari.
		 */
		public boolean ValidaDNI(String dni)
		{
			// Traced cases: an empty value returns true; 8 characters gives a format alert and
			// false; 9 characters starting with a digit compare the last letter with
			// Utilities.lletraDNI of the first eight, and a non-digit among them ends in the
			// NumberFormatException branch; any other length returns true.
			boolean e = true;
		    if(!dni.equals(""))		    
		    {
		        try
		        {		        	
			        if(dni.length() == 8){
			        	Utilities.MostraAlerta((FragmentActivity) InfractorBBDD.this, getResources().getString(R.string.infct_validaciodni), getResources().getString(R.string.infct_dniformat));
		        		e = false;
		        	}
		        	else if(dni.length() == 9){		        		
				        String numero = "";
				        String letra = "";
		        		if(Utilities.isNumeric(dni.substring(0,1)) == true){
		        			numero = dni.substring(0, 8);
		        			letra = dni.substring(8, 9);
		        			if(!letra.equals(Utilities.lletraDNI(Integer.parseInt(numero)))){
		        				Utilities.MostraAlerta((FragmentActivity) InfractorBBDD.this, getResources().getString(R.string.infct_validaciodni), getResources().getString(R.string.infct_dnilletraincorrect));
		        				e = false;
		        			}
		        		}
		        		else{
		        			// A 9-character value starting with a letter is refused only for type
		        			// "D" when the other eight characters are numeric: "A12345678" is
		        			// refused, while "X1234567L" passes.
		        			if(NovaDenTab.TipusButlleti.equals("D") && Utilities.isNumeric(dni.substring(1,9))){
		        				Utilities.MostraAlerta((FragmentActivity) InfractorBBDD.this,getResources().getString(R.string.infct_validaciodni) ,getResources().getString(R.string.infct_cifnodenunciable));
		        			e = false;
		        			}
		        		}
		        	}		            
		        }		        
		        catch (NumberFormatException v)
		        {		        		        		
		        	Utilities.MostraAlerta((FragmentActivity) InfractorBBDD.this, getResources().getString(R.string.infct_validaciodni), getResources().getString(R.string.infct_dniformat));
		        	e = false;
		        }
		    }
		    return e;
		}

		/**
		 * Oculta el teclat.
		 */
		private void hideKeyBoard() { 

			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			View view = this.getCurrentFocus();
			// With nothing focused, a fresh View is used so there is still a view to take a window
			// token from.
			if(view == null) view = new View(this);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		
		// Funcions per obtenir les llistes de la BBDD
		
		/**
		 * Obté una llista de Paisos a partir de la BBDD
		 *
		 * @return ArrayList
		 */
		private ArrayList<String> LlistaPaisos()
		{
			// Country names are read in alphabetical order; with Spanish as the language,
			// "ESPANYA" is shown as "ESPAÑA", and getPaisID reverses that mapping.
			ArrayList<String> llistapaisos = new ArrayList<String>();       
			final String idioma = idiomaSingleton.getCodidioma();
			Cursor cursor = UtlButlleti.db_butlleti.rawQuery("SELECT PAINOMPAI FROM PAISES ORDER BY PAINOMPAI", null);
			
			if(cursor != null){
			    if(cursor.moveToFirst()){
			        do{
			        	String nompais = cursor.getString(0);
			        	Log.i("PAISES",nompais);
			        	if(idioma.equals("es") && nompais.equals("ESPANYA")) {
			        		nompais = "ESPA\u00d1A";
			        	}
			            llistapaisos.add("" + nompais);			                            
			        }while(cursor.moveToNext());
			    }
			    cursor.close();
			}
			
			return llistapaisos;
		}

	private void netegaCarrer() {
		// Clears only the street name, code and type.
		objCarrerInf.setText("");
		objListNumCarrer.setText("");
		objSigla.setText("");
	}

	protected void netegaCamps() {
		// What is cleared depends on the focused field: country focus also clears province and
		// municipality, province focus keeps the province text. Street, code, street id, postal
		// code, floor, door and stairway are always cleared.
		if(objPais.hasFocus()) {
			objPob.setText("");
			objProv.setText("");
			objSigla.setText("");
			objNumInf.setText("");
		}
		if(objProv.hasFocus()) {
			objPob.setText("");
			objSigla.setText("");
			objNumInf.setText("");
		}
		objCarrerInf.setText("");
		objListNumCarrer.setText("");
		objBoideCarrer.setText("");
		objCp.setText("");
		objPis.setText("");
		objPorta.setText("");
		objEscala.setText("");
	}

	private void obtenirLlistaDeCarrers() {
				// "none" is the sentinel that makes the overload read every street of the table.
				obtenirLlistaDeCarrers("none");
	}

		private void obtenirLlistaDeCarrers(String dboIdMunicipi) {

			final SQLiteDatabase db_butlleti = UtlButlleti.db_butlleti;
			// The list is replaced on each call, ordered by street code; constructor arguments go
			// in the order code, name, id, type.
			db_obj_carrers = new ArrayList<dbObjectCarrers>();

			String query = "SELECT CALNOMCAL, CALCODSIG, CALDBOIDE, CALCODCAL FROM CARRER WHERE CALMUNICI = ? ORDER BY CALCODCAL ASC";
			String[] args = new String[] {String.valueOf(dboIdMunicipi)};

			if(dboIdMunicipi.equals("none")){
				query = "SELECT CALNOMCAL, CALCODSIG, CALDBOIDE, CALCODCAL FROM CARRER ORDER BY CALCODCAL ASC";
				args = null;
			}

					Cursor cursor = db_butlleti.rawQuery(query, args);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					dbObjectCarrers obj = new dbObjectCarrers(cursor.getString(3),cursor.getString(0), cursor.getString(2), cursor.getString(1));
					db_obj_carrers.add(obj);

				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		
		 /**
		  * Obté una llista de provincies a partir de la BBDD
		  *
		  * @param prov
		  *            identificador del pais
		  * @return ArrayList
		  */
		 public ArrayList<String> LlistaProvincies(String prov)
		 {
		  // The parameter is a country id. With paisESPANA set, the filter is dropped and every
		  // province is listed; otherwise only provinces whose PROPAISES equals that id are
		  // listed.
		  ArrayList<String> llistaprovincia = new ArrayList<String>();
		  
		  SQLiteDatabase db_butlleti = UtlButlleti.db_butlleti;
		  Log.i("PAI","pais de llista prov: ");
		  String query = "SELECT PRONOMPRO, PRODBOIDE FROM PROVINCIA WHERE PROPAISES = ? ";
		  String query2 ="";
		  String[] args = null;
		  if(paisESPANA) {
			  query2 = "SELECT PRONOMPRO, PRODBOIDE FROM PROVINCIA " + " ORDER BY PRONOMPRO ";

		  }else{
			  query2 = query + " ORDER BY PRONOMPRO ";
			  args = new String[] {String.valueOf(prov)};
		  }

		  Cursor cursor = db_butlleti.rawQuery(query2, args);
		  if(cursor != null){
		      if(cursor.moveToFirst()){
		          do{
		          		String prov_temp = cursor.getString(0);
		              		llistaprovincia.add("" + prov_temp);
		          
		          }while(cursor.moveToNext());
		      }
		  }
		  
		  if(cursor != null) cursor.close();
		  return llistaprovincia;
		 }

		public String getPaisID(String llpais)
		{
			// A closed or missing database is opened again by building a new UtlButlleti before
			// the query.
			if (UtlButlleti.db_butlleti == null || UtlButlleti.db_butlleti.isOpen() == false) {

				dt = new UtlButlleti(getApplicationContext(), SessionSingleton.getInstance().getSession());
			}

			llpais = llpais.equals("ESPA\u00d1A")?"ESPANYA":llpais;

			// UPPER(?) upper-cases the argument only, so a match needs the stored name in upper
			// case; no match returns an empty string.
			Cursor cursor = UtlButlleti.db_butlleti.rawQuery("SELECT PAIDBOIDE FROM PAISES WHERE PAINOMPAI = UPPER(?)", new String[] {llpais});

			String code = "";
			if(cursor != null){
				if(cursor.moveToFirst()){
					code = cursor.getString(0);
				}
			}
			cursor.close();
			return code;
		}
		 
//Obté una llista de Poblacions a partir de la BBDD		 
		 public static ArrayList<String> LlistaPoblacions(String prov)
			{
				// Resolves the province name to its id with getProvID, then lists that province's
				// municipality names in alphabetical order.
				ArrayList<String> pobllistaitems = new ArrayList<String>();      	
				
				Log.i("PAI","prov de llista pob: " + prov);
				
				String provID = getProvID(prov);
				
				SQLiteDatabase db_butlleti = UtlButlleti.db_butlleti;
				
				String query = "SELECT MUNNOMMUN FROM MUNICIPI WHERE MUNPROVIN = ? ";
				
				Cursor cursor = null;
				String query_text = query + " ORDER BY MUNNOMMUN ";			
			    
			    cursor = db_butlleti.rawQuery(query_text, new String[] {provID});
				if(cursor != null){
				    if(cursor.moveToFirst()){
				        do{
				            pobllistaitems.add("" + cursor.getString(0));			                            
				        }while(cursor.moveToNext());
				    }
				}
				cursor.close();
				return pobllistaitems;
			}
		 
		 public static String getProvID(String llprov)
			{
				// Exact match on the upper-cased name; an unknown province returns an empty
				// string, which then matches no municipality.
				Cursor cursor = UtlButlleti.db_butlleti.rawQuery("SELECT PRODBOIDE FROM PROVINCIA WHERE PRONOMPRO = UPPER(?)", new String[] {String.valueOf(llprov)});
				String code = "";
				if(cursor != null){
				    if(cursor.moveToFirst()){
				    	code = cursor.getString(0);			        
				    }
				    cursor.close();
				}
				
				return code;
				
			}
		 
		 public static ArrayList<dbObject> LlistaCarrers(String llpob)
			{
				// Each item's id is "<street id>_<code>" and its label "<type> <name>". A row that
				// throws while being read, for instance one with a null type on trim, is skipped.
				ArrayList<dbObject> llistaobjects = new ArrayList<dbObject>();     
				Log.i("PAI","pob de llista carrers: " + llpob);
				
				String pobID = getPobID(llpob);
				
				final SQLiteDatabase db_butlleti = UtlButlleti.db_butlleti;
				
				String query = "SELECT CALNOMCAL, CALCODSIG, CALDBOIDE, CALCODCAL FROM CARRER WHERE CALMUNICI = ? ";
				
				Cursor cursor = null;
				String query_text = query + " ORDER BY CALNOMCAL ";			
			    
			    cursor = db_butlleti.rawQuery(query_text, new String[] {pobID});
			    if(cursor != null){
				    if(cursor.moveToFirst()){
				        do{						
				        	try {
				        		String nomCarrer = cursor.getString(1).trim()+" "+cursor.getString(0);
				        		dbObject itemdbobject = new dbObject(cursor.getString(2)+"_"+cursor.getString(3), nomCarrer);
				        		llistaobjects.add(itemdbobject);

				        	}
				        	catch (Exception e) {
				        		
							}
				        }while(cursor.moveToNext());
				    }
				}
				cursor.close();
				return llistaobjects;
			}
		 

		 public static ArrayList<dbObject> LlistaCodLocalLlocCarrInfrac(String str_carrer, String codiMunInstitucio, String strIdPoblacioInfractor)
			{
				// Labels are "<code> <type> <name>", the format the code field's click handler
				// splits on spaces. At most 50 rows; an error leaves the list empty or partly
				// filled.
				ArrayList<dbObject> llistaobjects = new ArrayList<dbObject>();
				Log.i("PAI","pob de llista carrers cod local: " + str_carrer);

				SQLiteDatabase db_butlleti = UtlButlleti.db_butlleti;
				String query = "SELECT CALNOMCAL, CALCODSIG, CALDBOIDE, CALCODCAL FROM CARRER WHERE CALCODCAL LIKE ? " + " AND CALMUNICI IN (?, ?) ";
				Cursor cursor = null;
				String query_text = query + " ORDER BY CALNOMCAL LIMIT 50";
				try {
					cursor = db_butlleti.rawQuery(query_text, new String[] {"%" + str_carrer + "%", String.valueOf(codiMunInstitucio), String.valueOf(strIdPoblacioInfractor)});
			    
						 if(cursor != null){
							    if(cursor.moveToFirst()){
							        do{						
							        	try {
							        		String nomCarrer = cursor.getString(1).trim()+" "+cursor.getString(0);
							        		dbObject itemdbobject = new dbObject(cursor.getString(2)+"_"+cursor.getString(3), cursor.getString(3) + " " + nomCarrer);
							        		llistaobjects.add(itemdbobject);

							        	}
							        	catch (Exception e) {
							        		
										}
							        }while(cursor.moveToNext());
							    }
							cursor.close();
							}
				}catch (Exception e)
				{}

				return llistaobjects;
			}


		public static ArrayList<dbObject> LlistaCarrersPerNom(String str_carrer, String idPoblacioMasterInstitucio, String idPoblacioInfractor)
		{
			// Searches a name substring within two municipality ids, at most 20 rows, labelled
			// "<type> <name>".
			ArrayList<dbObject> llistaobjects = new ArrayList<dbObject>();
			Log.i("PAI","pob de llista carrers: " + str_carrer);

			getPobID(idPoblacioMasterInstitucio);

			final SQLiteDatabase db_butlleti = UtlButlleti.db_butlleti;

			String query = "SELECT CALNOMCAL, CALCODSIG, CALDBOIDE, CALCODCAL FROM CARRER WHERE CALMUNICI IN (?, ?) AND CALNOMCAL LIKE ?";

			Cursor cursor = null;
			String query_text = query + " ORDER BY CALNOMCAL LIMIT 20";

			cursor = db_butlleti.rawQuery(query_text, new String[] {idPoblacioMasterInstitucio, String.valueOf(idPoblacioInfractor), "%" + str_carrer + "%"});
			if(cursor != null){
				if(cursor.moveToFirst()){
					do{
							String nomCarrer = cursor.getString(1).trim()+" "+cursor.getString(0);
							dbObject itemdbobject = new dbObject(cursor.getString(2)+"_"+cursor.getString(3), nomCarrer);
							llistaobjects.add(itemdbobject);
					}while(cursor.moveToNext());
					cursor.close();
				}
			}
			return llistaobjects;
		}

		public static ArrayList<dbObject> LlistaCarrersPerNum(String str_carrer, String idPoblacio, String idPoblacioInfractor)
		{
			// Searches a code substring within two municipality ids, at most 5 rows ordered by
			// name.
			ArrayList<dbObject> llistaobjects = new ArrayList<dbObject>();

			final SQLiteDatabase db_butlleti = UtlButlleti.db_butlleti;

			String query = "SELECT CALNOMCAL, CALCODSIG, CALDBOIDE, CALCODCAL FROM CARRER WHERE CALMUNICI IN (?, ?) AND CALCODCAL LIKE ?";

			Cursor cursor = null;
			String query_text = query + " ORDER BY CALNOMCAL LIMIT 5";

			cursor = db_butlleti.rawQuery(query_text, new String[] {String.valueOf(idPoblacio), String.valueOf(idPoblacioInfractor), "%" + str_carrer + "%"});
			if(cursor != null){
				if(cursor.moveToFirst()){
					do{
							String nomCarrer = cursor.getString(1).trim()+" "+cursor.getString(0);
							dbObject itemdbobject = new dbObject(cursor.getString(2)+"_"+cursor.getString(3), nomCarrer);
							llistaobjects.add(itemdbobject);
					}while(cursor.moveToNext());
				}
			}
			cursor.close();
			return llistaobjects;
		}

		 public static ArrayList<dbObject> LlistaCarrers(String llpob, String sig)
			{
				// Same as the one-argument LlistaCarrers, but limited to streets of the given
				// type.
				ArrayList<dbObject> llistaobjects = new ArrayList<dbObject>();     
				Log.i("PAI","pob de llista carrers: " + llpob);
				
				String pobID = getPobID(llpob);
				
				final SQLiteDatabase db_butlleti = UtlButlleti.db_butlleti;
				
				String query = "SELECT CALNOMCAL, CALCODSIG, CALDBOIDE, CALCODCAL FROM CARRER WHERE CALMUNICI = ? AND CALCODSIG = ?";
				
				Cursor cursor = null;
				String query_text = query + " ORDER BY CALNOMCAL ";			
			    
			    cursor = db_butlleti.rawQuery(query_text, new String[] {pobID, String.valueOf(sig)});
			    if(cursor != null){
				    if(cursor.moveToFirst()){
				        do{						
				        		String nomCarrer = cursor.getString(1).trim()+" "+cursor.getString(0);
				        		dbObject itemdbobject = new dbObject(cursor.getString(2)+"_"+cursor.getString(3), nomCarrer);
				        		llistaobjects.add(itemdbobject);
				        }while(cursor.moveToNext());
				    }
				}
				return llistaobjects;
			}
		 
		 public static String getPobID(String llpob)
			{
				// Apostrophes become question marks before binding; since the value is a bound
				// argument, the question mark is compared as a plain character, so L'ESCALA is
				// looked up as L?ESCALA.
				if(llpob.contains("'")) {
					llpob = llpob.replace("'", "?");
				}
				Cursor cursor = UtlButlleti.db_butlleti.rawQuery("SELECT MUNDBOIDE FROM MUNICIPI WHERE MUNNOMMUN = UPPER(?)", new String[] {llpob});
				String code = "";
				if(cursor != null){
				    if(cursor.moveToFirst()){
				    	code = cursor.getString(0);			        
				    }
				    cursor.close();
				}
				
				return code;
				
			}

	public static String getCodiPostal2(String llpob)
	{

		// Substring match: a search for SANT matches every name that contains SANT, and the postal
		// code of the first row returned is used.
		Cursor cursor = UtlButlleti.db_butlleti.rawQuery("SELECT MUNCODPOS FROM MUNICIPI WHERE MUNNOMMUN like ?", new String[] {"%" + llpob + "%"});
		String codi_postal = "";
		if(cursor != null){
			if(cursor.moveToFirst()){
				codi_postal = cursor.getString(0);
			}

		}

		return codi_postal;

	}
		 
		 public static String getDboPob(String llpob)
			{
				// Substring match like getCodiPostal2; the first matching municipality id is
				// returned, or an empty string.
				Cursor cursor = UtlButlleti.db_butlleti.rawQuery("SELECT MUNDBOIDE FROM MUNICIPI WHERE MUNNOMMUN like ?", new String[] {"%" + llpob + "%"});
				String code = "";
				if(cursor != null){
				    if(cursor.moveToFirst()){
				    	code = cursor.getString(0);			        
				    }
				    cursor.close();
				}
								
				return code;

			}
		 
		 public static String getCodiPostal(String llpob)
			{
				// Exact match on the upper-cased name, which the municipality focus listener uses
				// to fill the postal code.
				Cursor cursor = UtlButlleti.db_butlleti.rawQuery("SELECT MUNCODPOS FROM MUNICIPI WHERE MUNNOMMUN = UPPER(?)", new String[] {String.valueOf(llpob)});
				String code = "";
				if(cursor != null){
				    if(cursor.moveToFirst()){
				    	code = cursor.getString(0);			        
				    }
				    cursor.close();
				}
								
				return code;
				
			}

	public static String getDboIdMun(String mun, Context context)
	{

		SQLiteDatabase db_butlleti = UtlButlleti.db_butlleti;

		// When the static database is missing or closed, a new UtlButlleti is built; the local
		// handle, if it exists but is closed, is also reopened read-only from its path.
		if (UtlButlleti.db_butlleti == null || UtlButlleti.db_butlleti.isOpen() == false) {

			dt = new UtlButlleti(context, SessionSingleton.getInstance().getSession());
		}

		String query = "SELECT MUNDBOIDE FROM MUNICIPI WHERE MUNNOMMUN = UPPER(?)";
		if(db_butlleti != null && !db_butlleti.isOpen()) {
			db_butlleti = SQLiteDatabase.openDatabase(db_butlleti.getPath(), null,SQLiteDatabase.OPEN_READONLY);
		}


		Cursor cursor = db_butlleti.rawQuery(query, new String[] {String.valueOf(mun)});

		String code = "";
		if(cursor != null){
		    if(cursor.moveToFirst()){
		        code = cursor.getString(0);
		    }
		}
		cursor.close();
		return code;
	}

	public static String getCodMunPerDbo(String dboMun)
	{
		// Maps a municipality id to its municipal code; unknown ids give an empty string.
		Cursor cursor = UtlButlleti.db_butlleti.rawQuery("SELECT  MUNCODMUN FROM MUNICIPI WHERE MUNDBOIDE = UPPER(?)", new String[] {String.valueOf(dboMun)});
		String code_mun = "";
		if(cursor != null){
			if(cursor.moveToFirst()){
				code_mun = cursor.getString(0);
			}
			cursor.close();
		}

		return code_mun;
	}



	//Obté una llista de Sigles a partir de la BBDD
	 		 
			 public static ArrayList<String> LlistaSiglas()
			{
				// Lists each street type once, sorted, across all streets of the table.
				ArrayList<String> llistaProvincia = new ArrayList<String>();
				Cursor cursor = UtlButlleti.db_butlleti.rawQuery("SELECT DISTINCT CALCODSIG FROM CARRER ORDER BY CALCODSIG ", null);				
						
						if(cursor != null){
						    if(cursor.moveToFirst()){
						        do{
						            llistaProvincia.add("" + cursor.getString(0));			                            
						        }while(cursor.moveToNext());
						    }
						    cursor.close();
						}
						
				return llistaProvincia;
			}

	private static ArrayList<String> getNomCarrerPerBoid(String dboidcarrer)
	{
		// Returns [name, type] of the street with that id, or an empty list when none matches.
		ArrayList<String> dades = new ArrayList<String>();
		Cursor cursor = UtlButlleti.db_butlleti.rawQuery("SELECT CALNOMCAL, CALCODSIG FROM CARRER WHERE CALDBOIDE = ? ", new String[] {String.valueOf(dboidcarrer)});
		if(cursor != null && cursor.moveToFirst()){
			dades.add(0, cursor.getString(0));
			dades.add(1, cursor.getString(1));
		}
		return dades;
	}

	private static ArrayList<String> obtenirSiglaINomPerCodlocal(String codlocal, String nom_carrer)
	{
		// Returns [name, type, id] of the first street whose code matches exactly and whose name
		// contains the given text, or an empty list.
		ArrayList<String> dades = new ArrayList<String>();
		Cursor cursor = UtlButlleti.db_butlleti.rawQuery("SELECT CALNOMCAL, CALCODSIG, CALDBOIDE FROM CARRER WHERE CALCODCAL = ? AND  CALNOMCAL LIKE ? ", new String[] {String.valueOf(codlocal), "%" + nom_carrer + "%"});
		if(cursor != null && cursor.moveToFirst()){
			dades.add(0, cursor.getString(0));
			dades.add(1, cursor.getString(1));
			dades.add(2, cursor.getString(2));
		}
		return dades;
	}

		public static String selectDBOCarrer(String codlocal, String nom_carrer)
			{
				// Only the part after the last space is matched: "SANT JOAN" becomes " JOAN",
				// trimmed to LIKE %JOAN%. A name with no space, or with its only space first, is
				// used whole.
				int start_index = nom_carrer.lastIndexOf(" ");
				if(start_index > 0) {
					nom_carrer = nom_carrer.substring(start_index);
				}

				Cursor cursor = UtlButlleti.db_butlleti.rawQuery("SELECT CALDBOIDE FROM CARRER WHERE CALCODCAL = ? AND  CALNOMCAL LIKE ?", new String[] {String.valueOf(codlocal), "%" + nom_carrer.trim() + "%"});

				String dbo_id = "";
				if(cursor != null){
					if(cursor.moveToFirst()){
						dbo_id = cursor.getString(0);
					}
				}
				cursor.close();
				return dbo_id;
			}

	private String getFromCarrerArray(String dboidcarrer, String detall){
		// Linear search of db_obj_carrers by street id; the first match decides, an unknown detail
		// falls back to the name, and no match returns an empty string.
		String value = "";

		for(dbObjectCarrers carrers: db_obj_carrers){
			if(!dboidcarrer.equals(carrers.getDboID()))
				continue;
			switch(detall){
				case "nom":
					value = carrers.getCalNom();
					break;
				case "cod":
					value = carrers.getCalCod();
					break;
				case "sig":
					value = carrers.getCalSig();
					break;
				default:
					value = carrers.getCalNom();
			}
			return value;
		}
		return value;
	}

	private boolean omplirInformacio(JSONObject obj) {
	 	// A missing key throws JSONException and returns false, leaving the fields read before it
	 	// assigned.
	 	try {
				strNifC = obj.get("nif").toString();
				strNomC = obj.get("nom").toString();
				strAp1C = obj.get("ap1").toString();
				strAp2C = obj.get("ap2").toString();
				strPais = obj.get("pais").toString();
				strProv = obj.get("prov").toString();
				strCP = obj.get("cp").toString();
				// A street stored as "CL.MAJOR" is split at the first dot into type "CL" and name
				// "MAJOR"; without a dot the whole text is the name.
				if(obj.get("carrerinf").toString().indexOf('.') != -1) {
					strCarrerInfractor = obj.get("carrerinf").toString().substring(obj.get("carrerinf").toString().indexOf('.') + 1).trim();
					strCarrerInfractorSigla = obj.get("carrerinf").toString().substring(0, obj.get("carrerinf").toString().indexOf('.'));
				} else {
					strCarrerInfractor = obj.get("carrerinf").toString();
				}
				strNumInf = obj.get("numinf").toString();
				strEscala = obj.get("escala").toString();
				strPis = obj.get("pis").toString();
				strPorta = obj.get("porta").toString();
				strPob = obj.get("listpob").toString();
				strDBOProv = obj.get("codprobo").toString();
				strDBOPais = obj.get("dbopais").toString();

		}catch (JSONException err){
			err.printStackTrace();
			return false;
		}
	 	return true;
	 }

     // Tecles i sortida de pantalla--------------------------------------------------------------------------------------
     
 	@Override
 	protected void onPause() {
 	 // Saves the form into the denuncia when leaving. An empty NIF resets all offender data
 	 // instead of saving.
 	 super.onPause();
 	 
 	 InputMethodManager imm = (InputMethodManager)getSystemService(
	      Context.INPUT_METHOD_SERVICE);
 	 imm.hideSoftInputFromWindow(objNif.getWindowToken(), 0);
 	 
 	 
 	 if(!objNif.getText().toString().equals(""))
 	 {
 		String nif = objNif.getText().toString();
     	String nom = objNom.getText().toString().toUpperCase();
     	String ap1 = obj1ap.getText().toString().toUpperCase();
     	String ap2 = obj2Ap.getText().toString().toUpperCase();
     	
     	String carrerinf = objCarrerInf.getText().toString().toUpperCase();
     	String numinf = objNumInf.getText().toString();
     	String escala = objEscala.getText().toString();
     	String pis = objPis.getText().toString();
     	String porta = objPorta.getText().toString();
     	String cp = objCp.getText().toString();
     	String tp = objTp.getText().toString();

     	String codsiginf = objSigla.getText().toString();
     				 	
 		// Dots are removed from the street type, so "C." is saved as "C".
 		if(codsiginf.contains(".")) {
 			codsiginf = codsiginf.replace(".", "");
 		}
 		
 		String codnumCarrer = objListNumCarrer.getText().toString();

 		// Pel pais per defecte s'utilitzen els valors seleccionats a les llistes
 		String codpais = strDBOPais;
 		final String pais = strPais;
 		String codmuninf = strDBOMun;
 		String codi_inf = strCodeMun;
 		String codproinf = strDBOProv;
 		String listpob = "";
 		String provincia = "";

 		// For the institution's default country, province and municipality come from the values
 		// picked in the lists; for any other country, from the typed text.
 		if(strDBOPais.equals(IniciBBDD.institucio.getIdPaisDefault())){
			provincia = strProv;
			listpob = strListPob;
 		}else{
 			provincia = objProv.getText().toString();
 			listpob = objPob.getText().toString();

		}
 		String dirinf = "";

 		final String objBoideCarrerString = objBoideCarrer.getText().toString();
 		// The street id shown in objBoideCarrer wins; otherwise the address id already in the
 		// denuncia is kept.
 		if(!objBoideCarrerString.equals("")){
 			dirinf = objBoideCarrerString;
		}else{
			dirinf = denuncia.getDbodirinf();
		}
 		String codiInfractor= strCodInfractor;

 	 	try {
     		// When a province id is known, its name is read back into the static strProv; a
     		// failure is only logged and the save below still runs.
     		if(!strDBOProv.equals(""))
     		{
     			Cursor cursor = dt.selectprov(strDBOProv);
     			
     			 if(cursor != null ){ try { strProv = cursor.getString(0); } finally { cursor.close(); } }
     		}
	 	 	 }
	 	 	  catch (Exception e ) 
	 	 	  {

					Log.e("GSANC", e.getMessage());
	 	 	  }  
	 	
	 	 	 denuncia.updateinfractor(nif, nom, ap1, ap2, carrerinf, numinf, escala, pis, porta,cp,codsiginf,codpais, pais, codmuninf, codi_inf, codproinf, listpob, provincia, codiInfractor, tp, codnumCarrer, dirinf);
	 	 	 // Denuncias of type "D" also get their non-notification record updated.
	 	 	 if(NovaDenTab.TipusButlleti.equals("D"))
	 	  	 {
	 	  		 dt.updatenonotiInf(denuncia.getCodiNoNoti());
	 	  	 }
 	 }else{
 	 	denuncia.resetinfractor();
 	 }
 	// The GETPersonaPDA subscription is disposed at every pause and made again on resume.
 	if (retrofit != null && !retrofit.isDisposed()) retrofit.dispose(); 
 	}

     
     @Override
 	public boolean onKeyDown(int keyCode, KeyEvent event)
 	{     	
     	// Back asks for confirmation. Yes deletes the current session's images, resets the
     	// repeated data, releases the NovaDenTab objects and returns to Principal; No only closes
     	// the dialog. The key is consumed either way.
     	if( keyCode == KeyEvent.KEYCODE_BACK )
     	{

    		new AlertDialog.Builder(this, R.style.AlertDialog).setIcon(android.R.drawable.ic_dialog_alert)
    	     .setTitle(R.string.menu_tornarinici)
    	     .setMessage(R.string.main_sortirbut_msg)
    	     .setPositiveButton(R.string.msg_si, new DialogInterface.OnClickListener() {
    	         public void onClick(DialogInterface dialog, int whichButton) {
    	           SessionSingleton singleton = SessionSingleton.getInstance();
    	          
    	      	   if (singleton.hasSession()) {		
						Utilities.EsborraImgsButActual(singleton.getSession());
    	    		    	 }
    	           
    	           Principal.inicialitzaRepetits();
    	          
    	           //Alliberem els objectes de NovaDenuncia
    	           NovaDenTab.finalizarNovaDen();
    	           
    	    	   finish(); 
    	    	   Intent intent = new Intent(getApplication(), Principal.class);         	    	   
    	    	   startActivity(intent);		
    	         }
    	     })
    	     .setNegativeButton(R.string.msg_no,  null)
    	     .show();
     	     return true;
     	}
     	return super.onKeyDown(keyCode, event);
 	}

     @Override
     public void onResume()
     {
		 // Subscribes respostaPersona again if onPause disposed it, and reopens the databases
		 // before the restore steps below query them.
		 super.onResume();
		 if (retrofit == null || retrofit.isDisposed()) retrofit = WsCallsRetrofit.rObservable.subscribe(respostaPersona);

		 this.refreshBDS();
 		 
 		 //След возврата получаем переменые последние записанные для каждой бутлетины

 		 VariablesGlobals globalsObj = VariablesGlobals.getInstance();		
 		 
 		 // Each VariablesGlobals value is used once and then set to an empty string, so returning
 		 // here again does not overwrite later edits.
 		 if (globalsObj.get("nom") != null && globalsObj.get("nom").equals("") == false)
             {
 			 objNom.setText(globalsObj.get("nom"));
 			 globalsObj.put("nom", "");
             } 
 		
         if(globalsObj.get("nif") != null && globalsObj.get("nif").equals("") == false)
         {
        	 objNif.setText(globalsObj.get("nif"));
        	 globalsObj.put("nif", "");
         }
     	
         if(globalsObj.get("ap1") != null && globalsObj.get("ap1").equals("") == false)
         {
        	 obj1ap.setText(globalsObj.get("ap1"));
        	 globalsObj.put("ap1", "");
         }
         
         if(globalsObj.get("ap2") != null && globalsObj.get("ap2").equals("") == false)
         {
        	 obj2Ap.setText(globalsObj.get("ap2"));
        	 globalsObj.put("ap2", "");
         }
     	
     	// A restored country enables every address field at once, as a foreign-country pick does.
     	if(globalsObj.get("pais") != null && globalsObj.get("pais").equals("") == false)
     	{     		
     		String pais = globalsObj.get("pais");
     		strDBOPais  = getPaisID(pais);
     		strPais = pais;
     		objPais.setText(pais);
     		objProv.setEnabled(true);
     		objPob.setEnabled(true);
     		objSigla.setEnabled(true);
     		objCarrerInf.setEnabled(true);
     		objNumInf.setEnabled(true);
     		objEscala.setEnabled(true);
     		objPis.setEnabled(true);
     		objPorta.setEnabled(true);
     		objCp.setEnabled(true);
     		globalsObj.put("pais", "");
     	}
     	
     	if(globalsObj.get("prov") != null && globalsObj.get("prov").equals("") == false)
     	{     		
     	   objProv.setText(globalsObj.get("prov"));
     	   strDBOProv = getProvID(objProv.getText().toString());
		   strProv = objProv.getText().toString();
     	   globalsObj.put("prov", "");
     	}
     	
     	if(globalsObj.get("listpob") != null && globalsObj.get("listpob").equals("") == false)
     	{
     		objPob.setText(globalsObj.get("listpob"));
     		strDBOMun = getPobID(objPob.getText().toString()); 
     		strListPob = objPob.getText().toString();
     		globalsObj.put("listpob", "");
     	}
     	
         if(globalsObj.get("carrerinf") != null && globalsObj.get("carrerinf").equals("") == false)
         {
        	 objCarrerInf.setText(globalsObj.get("carrerinf"));
        	 ListCarrerInf = globalsObj.get("carrerinf");
        	 globalsObj.put("carrerinf", "");
         }
         
         if(globalsObj.get("cp") != null && globalsObj.get("cp").equals("") == false)
         {
        	 objCp.setText(globalsObj.get("cp"));
        	 globalsObj.put("cp", "");
         }
         
         if(globalsObj.get("numinf") != null && globalsObj.get("numinf").equals("") == false)
         {
        	 objNumInf.setText(globalsObj.get("numinf"));
        	 globalsObj.put("numinf", "");
         }
         

         if(globalsObj.get("listsiglainf") != null && globalsObj.get("listsiglainf").equals("") == false)
         {
        	 objSigla.setText(globalsObj.get("listsiglainf"));
        	 strListSigla = globalsObj.get("listsiglainf");
        	 globalsObj.put("listsiglainf", "");
         }
         
         //Posem el focus al camp seleccionat (si n'hi ha)
         SingletonMenu objectVv = SingletonMenu.getInstance();  
         // Focus goes to the field saved in SingletonMenu, but if name or first surname is empty,
         // that field gets focus first; otherwise it goes to the first address step that is still
         // usable.
         if(!objectVv.getCamp_to_focus().equals(""))
         {
	        final String saved_focus = objectVv.getCamp_to_focus();
	        
	        switch(saved_focus)
	        {
	        case "nif":
	            objNif.requestFocus();
	     		break;   
	        case "nom":
	            objNom.requestFocus();     
	     		break; 
	        case "cognom":
	        	obj1ap.requestFocus();
	        	break; 
	        case "pais":
	        	
	        	if(objNom.getText().toString().equals(""))
	        	{
	        		objNom.requestFocus();
	        	}
	        	else if(obj1ap.getText().toString().equals(""))
	        	{
	        		obj1ap.requestFocus();
	        	}
	        	else
	        	{
	        		objPais.requestFocus();
	        	}		            	
	        	break; 
	        case "provincia":
	        	if(objNom.getText().toString().equals(""))
	        	{
	        		objNom.requestFocus();
	        	}
	        	else if(obj1ap.getText().toString().equals(""))
	        	{
	        		obj1ap.requestFocus();
	        	}
	        	else if(objProv.isEnabled()==true)
	        	{        	
	        		objProv.requestFocus();
	        	}
	        	else
	        	{
	        		objPais.requestFocus();
	        	}	
	            break; 
	        	                
	        case "municipi":
	        	if(objNom.getText().toString().equals(""))
	        	{
	        		objNom.requestFocus();
	        	}
	        	else if(obj1ap.getText().toString().equals(""))
	        	{
	        		obj1ap.requestFocus();
	        	}
	        	else if(objProv.isEnabled()==true && objPob.isEnabled()==true)
	        	{        	
	        		objPob.requestFocus();
	        	}
	        	else if(objProv.isEnabled()==true && objPob.isEnabled()==false)
	        	{        	
	        		objProv.requestFocus();
	        	}
	        	else
	        	{
	        		objPais.requestFocus();
	        	}	
	            break; 
	        case "carrer":
	        	if(objNom.getText().toString().equals(""))
	        	{
	        		objNom.requestFocus();
	        	}
	        	else if(obj1ap.getText().toString().equals(""))
	        	{
	        		obj1ap.requestFocus();
	        	}
	        	else if(objCarrerInf.isEnabled()==true)
	        	{        	
	        		objCarrerInf.requestFocus();
	        	}
	        	else if(objProv.isEnabled()==false)
	        	{        	
	        		objPais.requestFocus();
	        	}
	        	else
	        	{
	        		objProv.requestFocus();
	        	}
	            break; 
	        case "cp":
	        	if(objNom.getText().toString().equals(""))
	        	{
	        		objNom.requestFocus();
	        	}
	        	else if(obj1ap.getText().toString().equals(""))
	        	{
	        		obj1ap.requestFocus();
	        	}
	        	else if(objCarrerInf.isEnabled()==true)
	        	{        	
	        		objCp.requestFocus();
	        	}
	        	else if(objProv.isEnabled()==false)
	        	{        	
	        		objPais.requestFocus();
	        	}
	        	else
	        	{
	        		objProv.requestFocus();
	        	}
	            break; 
	        case "num":
	        	if(objNom.getText().toString().equals(""))
	        	{
	        		objNom.requestFocus();
	        	}
	        	else if(obj1ap.getText().toString().equals(""))
	        	{
	        		obj1ap.requestFocus();
	        	}
	        	else if(objProv.isEnabled()==true && objProv.getText().toString().equals(""))
	        	{        	
	        		objProv.requestFocus();
	        	}
	        	else if(objPais.isEnabled()==true && objPais.getText().toString().equals(""))
	        	{        	
	        		objPais.requestFocus();
	        	}
	        	else if(objCarrerInf.getText().length() > 1 && objNumInf.getText().toString().equals(""))
	        	{        	
	        		objNumInf.requestFocus();
	        	}
	        	
	        }
         }

			// With an OCR reading present, the form is refilled from the denuncia; the
			// municipality name is looked up from its id in MUNICIPI, and the other parts are set
			// only when not empty.
			if (SingletonOcrDenuncia.getInstance().getDenunciaSomOcr().getLectura().length() > 0){

				strDBOPais = denuncia.getDboPaisInfractor();
				strPais = denuncia.getPais();
				objNif.setText(denuncia.getNif());

				objNom.setText(denuncia.getNom());
				obj1ap.setText(denuncia.getAp1());
				obj2Ap.setText(denuncia.getAp2());
				objPais.setText(denuncia.getPais());
				objProv.setText(denuncia.getProvincia());
				objProv.setEnabled(true);

				if (denuncia.getIdPoblacioInfractor().length() > 0) {

					UtlButlleti dtl = new UtlButlleti(getApplicationContext(), SessionSingleton.getInstance().getSession());

					String nombre = dtl.getNomPerId(denuncia.getIdPoblacioInfractor(), "MUNICIPI");
					objPob.setText(nombre);
				}

						objPob.setEnabled(true);
						if (denuncia.getCarrerInfractor().length() > 0) {
							objCarrerInf.setText(denuncia.getCarrerInfractor());
						}
						objCarrerInf.setEnabled(true);

						if (denuncia.getNumCarrerInfractor().length() > 0) {
							objNumInf.setText(denuncia.getNumCarrerInfractor());
						}
						objNumInf.setEnabled(true);

						objEscala.setEnabled(true);
						objPis.setEnabled(true);
						objPorta.setEnabled(true);
						if (denuncia.getPorta().length() > 0) {
							objPorta.setText(denuncia.getPorta());
						}
						if (denuncia.getCp().length() > 0) {
							objCp.setText(denuncia.getCp());
						}
						objCp.setEnabled(true);
						if (denuncia.getSiglaAdressInfractor().length() > 0) {

							objSigla.setText(denuncia.getSiglaAdressInfractor());
						}
						objSigla.setEnabled(true);


			}

		 // Runs last, so a lookup answer overrides the values restored above; updateUiDgt itself
		 // still needs the export flag.
		 if(SingletonDgt.getInstance().getDgt() != null){

			 updateUiDgt();
		 }

         
     }
     
     @Override
     protected void onDestroy()
     {

     	 // Only the "X2p11" subscription ends here; the other one is already handled by onPause.
     	 if (dgtDisposable != null && !dgtDisposable.isDisposed()) dgtDisposable.dispose();
     	 super.onDestroy();

      }
	 
	 void refreshBDS() {
		 // Builds new handles only when one is missing or its database is closed, so repeated
		 // calls reuse the open connections.
		 if(dt == null || UtlButlleti.db_butlleti == null || UtlButlleti.db_butlleti.isOpen() == false)
		 {
			 
			 	dt = new UtlButlleti(this, session);
		 }
		 
		 if(gb == null || UtlGravBut.db_gravbut == null || UtlGravBut.db_gravbut.isOpen() == false)
		 {
			 	gb = new UtlGravBut(this,session);
		 }
		 
	 }

		@Override
		protected void attachBaseContext(Context base) {
			// Wraps the base context so that resources load in the language from IdiomaSingleton.
			super.attachBaseContext(updateBaseContextLocale(base));
		}

		private Context updateBaseContextLocale(Context context) {
			// Also sets the JVM default locale; Android N and later use updateResourcesLocale,
			// older versions the legacy variant.
			Locale locale = IdiomaSingleton.getInstance().getCodidiomaLocale();
			Locale.setDefault(locale);


			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				return LocaleUtility.updateResourcesLocale(context, locale);
			} else {
				return LocaleUtility.updateResourcesLocaleLegacy(context, locale);
			}

		}

		/**
		 * Looks a NIF up through WSCalls.Get_PDTE_NIF and fills the form from a "|" separated
		 * answer; view updates are posted with runOnUiThread, so run can execute off the main
		 * thread.
		 */
		class ExecutaProcesCerca implements  Runnable {

			@Override
			public void run() {
				try{
					Message msg = new Message();

					WSCalls js = new WSCalls();

					String respuesta = js.Get_PDTE_NIF(objNif.getText().toString());

					// An answer starting with "Error#", "NIFNoLocalitzat" or any other text sends
					// message 0; only "NIFLocalitzat#" sends 1.
					if(respuesta.startsWith("Error#")) {
						msg = new Message();
						msg.what = 0;
						progresshandler.sendMessage(msg);
					}else if(respuesta.startsWith("NIFNoLocalitzat")) {
						msg = new Message();
						msg.what = 0;
						progresshandler.sendMessage(msg);
					}else if(respuesta.startsWith("NIFLocalitzat#")) {
						msg = new Message();
						msg.what = 1;
						// "NIFLocalitzat#" is 14 characters long, so substring(14) keeps just the
						// data; split with limit -1 keeps empty trailing fields, so positions stay
						// fixed.
						respuesta = respuesta.substring(14, respuesta.length());
						items = respuesta.split("\\|", -1);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Fields are copied into a fixed 24-slot array and read by
								// position: 3 to 5 name and surnames, 7 street, 8 type, 10 to 14
								// number, stairway, floor, door and phone, 15 to 20 country,
								// province and municipality ids and names, 21 postal code, 22
								// address id.
								String[] resultado = new String[24];
								int indice = 0;
								for(String temp4str:items)
								{
									resultado[indice]=temp4str;
									indice++;
								}
                               strNifC = objNif.getText().toString();
								strNomC = resultado[3].toString();
								strAp1C = resultado[4].toString();
								strAp2C = resultado[5].toString();
								
								objNom.setText(resultado[3].toString());
								obj1ap.setText(resultado[4].toString());
								obj2Ap.setText(resultado[5].toString());

								objCarrerInf.setText(resultado[7].toString());
								objSigla.setText(resultado[8].toString());
								objNumInf.setText(resultado[10].toString());
								objEscala.setText(resultado[11].toString());
								objPis.setText(resultado[12].toString());
								objPorta.setText(resultado[13].toString());
								objCp.setText(resultado[21].toString());
								objTp.setText(resultado[14].toString());

								strDBOPais = resultado[15].toString();
								objPais.setText(resultado[16].toString());
								strPais = resultado[16].toString();
								strDBOProv = resultado[17].toString();
								objProv.setText(resultado[18].toString());
								strProv=resultado[18].toString();

								strDBOMun = resultado[19].toString();
								strListPob = resultado[20].toString();
								objPob.setText(resultado[20].toString());

								strDBODirInf = resultado[22].toString();

								// Position 0 holds a message, shown as a toast when it is not
								// empty.
								if(!resultado[0].toString().equals("")) {
									Toast.makeText(getApplicationContext(), resultado[0], Toast.LENGTH_LONG).show();
								}

							}
						});
						// Message 1 is sent right after the fill-in is posted, so the handler may
						// see it before the fields are updated.
						progresshandler.sendMessage(msg);
						InputMethodManager imm = (InputMethodManager)getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(objNif.getWindowToken(), 0);
					}else {
						msg = new Message();
						msg.what = 0;
						progresshandler.sendMessage(msg);
					}
				}catch (Exception err)
				{
					Log.e("GSANC",err.getMessage());
				}

			}

		}

			
}
