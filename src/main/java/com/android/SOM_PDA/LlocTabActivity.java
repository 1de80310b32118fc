/*
 * Runs the location tab of a ticket form. It has a carrer code field and a carrer name field, both
 * autocompleted from ButlletiDao lists, plus number, extension, sentit spinner, destination
 * fields, photo controls and an optional map. onCreate builds the views, the map and a
 * GoogleApiClient, then loads the shared denuncia from SingletonDenuncia; onResume applies values
 * left in VariablesGlobals, and onPause writes the form back through storeDenuncia. Map data flows
 * from onConnected or onCameraIdle, through reverse geocoding and buscarCarrerGPS, to searchEnded,
 * which fills the fields. Public static fields carry carrer values between screens.
 */
package com.android.SOM_PDA;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.Denuncia;
import com.SessionSingleton;
import com.SingletonDenuncia;
import com.UtlButlleti;
import com.android.SOM_PDA.Constants.Params;
import com.android.SOM_PDA.GPS.LocationService;
import com.android.SOM_PDA.GPS.SingletonGpsLocation;
import com.android.SOM_PDA.GoogleMaps.DefaultLocation;
import com.android.SOM_PDA.GoogleMaps.DefaultLocationFactory;
import com.android.SOM_PDA.adapters.dbAdapter;
import com.android.SOM_PDA.asynctasks.SearchAddressTask;
import com.android.SOM_PDA.beans.ButLloc;
import com.beans.Session;
import com.android.SOM_PDA.interfaces.SearchAddressListener;
import com.android.SOM_PDA.ui.EasyTextWatcher;
import com.android.SOM_PDA.utilities.ViewUtils;
import com.beans.IdiomaSingleton;
import com.beans.Institucio;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.utilities.Utilities;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself for every map, client and address-search callback, so all the results below
 * land back on this one instance and on its shared fields.
 */
public class LlocTabActivity extends AppBaseActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMapLongClickListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMarkerDragListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener, SearchAddressListener {

	/**
	 * Null until the getMapAsync callback in initMap runs, which is why onResume checks it before
	 * reading the camera.
	 */
	private GoogleMap map;
	/**
	 * Choosing an item in either field fills the other one: a code item loads the name, and a name
	 * item puts its tag into the code field.
	 */
	public AutoCompleteTextView objCodCarrer, objListCarrer;
	/**
	 * StrListSentit is "" while spinner position 0 is selected; otherwise it holds ArrSentit[pos].
	 */
	public String StrListSentit = "", ArrSentit[];
	private UtlButlleti butlleti;
	
	/**
	 * Built in initMap, connected in onStart and disconnected in onStop; onConnected and
	 * displayPredictiveResults use it.
	 */
	@SuppressWarnings("deprecation")
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Filled from SingletonGpsLocation in storeDenuncia or from the fused location API in
	 * onConnected.
	 */
	private Location mCurrentLocation;

	public static double gps_lat, gps_lng;

	/**
	 * Assigned in onCreate by omplirDadesPropostaCar or initStartVariables before any listener can
	 * fire; the handlers below read and write it directly.
	 */
	private Denuncia denuncia;
	/**
	 * Replaced by a fresh instance on each onCreate; storeDenuncia and the item-click handlers
	 * write into it.
	 */
	public static ButLloc butLloc;

	private EditText objNum, objListCarrerExt;
	private AutoCompleteTextView objListCarrerDesti, objCodCarrerDesti;
	private EditText objCarrerDestiExtern;
	private RelativeLayout rel_galery,rl_btn_galery,rl_map,rl_sentit;
	private ImageButton btncamara, btngallery, btnlocation, btntrash, ib_conc_num_map;
	private TextView lb_nFotos;

	/**
	 * Captured from IniciBBDD when the activity object is created.
	 */
	private Institucio institucio = IniciBBDD.institucio;
	
	/**
	 * Set in showOrHideViewsByAgentRole; decides which tornarFerFotos flag the gallery and map
	 * results switch on.
	 */
	private boolean propGrua = false;
	private int nfotos = 0;

	private ImageView alertCarrer;
	private Animation AlertInAnim, AlertOutAnim;

	/**
	 * Index 1 selects MAP_TYPE_NORMAL from MAP_TYPES.
	 */
	private int curMapTypeIndex = 1;
	/**
	 * Coordinates as strings: set by GPS, reverse geocoding and initCamera, reset to "0.0" when a
	 * carrer is picked from a list, and copied into denuncia by storeDenuncia.
	 */
	private String latitud = "" , longitud = "";

	/**
	 * btnlocation flips both flags together. is_open_btnlocation starts out null, and both
	 * onCreate paths set it to false before any listener can run.
	 */
	private Boolean is_map_obert = false, is_open_btnlocation;
	private CameraPosition camPos;

    private final int[] MAP_TYPES = {GoogleMap.MAP_TYPE_SATELLITE,
            GoogleMap.MAP_TYPE_NORMAL,
            GoogleMap.MAP_TYPE_HYBRID,
            GoogleMap.MAP_TYPE_TERRAIN,
            GoogleMap.MAP_TYPE_NONE};

	/**
	 * Static, so other screens and later instances see the last carrer code, name and id picked
	 * here.
	 */
	public static String  ListCarrer = "",strCodCarrer = "",strCodCarrerDesti, strDBOCarrer = "",strDBOCarrerDesti = "";
	/**
	 * Set by onResume when a carrer arrives from VariablesGlobals. It lets onConnected recompute
	 * the location even though the name field is filled, and onConnected clears it.
	 */
	public static boolean  carrerProposta;

    /**
     * At most one search runs at a time; buscarCarrerGPS cancels the earlier task before starting
     * a new one.
     */
    private SearchAddressTask searchAddressTask;
    /**
     * True when the intent extra asks to show an existing proposal; then fields are filled from
     * denuncia and storeDenuncia does not call updatelloc.
     */
    boolean isPropostaCarDenuncia = false;

    /**
     * The order matters: the layout must be set before initViews, the views must exist before the
     * map, the role-based visibility and the listeners, and denuncia must be loaded before
     * recoverDataFromDenuncia overwrites fields with repeat values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerBaseActivityReceiver();

        butlleti = new UtlButlleti(this, SessionSingleton.getInstance().getSession());
        setContentView(R.layout.lloc);

        startService(new Intent(this, LocationService.class));

        initViews();

        initMap();

        // The map toggle button is shown and enabled only when getOpcGpsLocInfrac is "1".
        showMapIfEnabled(IniciBBDD.institucio.getOpcGpsLocInfrac().equals("1"));

        showOrHideViewsByAgentRole();

        initAnimations();

        setClickEvents();

        initSentitSpinner();

        Bundle extras = getIntent().getExtras();

        // With no extras the normal, non-proposal path is used.
        isPropostaCarDenuncia = false;

        if (extras != null) {

            isPropostaCarDenuncia = extras.getBoolean("isPropostaCarDenuncia", false);
        }

        if(isPropostaCarDenuncia) {

            omplirDadesPropostaCar();
        } else {

            initStartVariables();
        }

        butLloc = new com.android.SOM_PDA.beans.ButLloc();

        // Runs after the defaults so that repeat values from Principal win over them.
        recoverDataFromDenuncia();

        indicateTabSelected();
    }

    /**
     * Fills the form from the existing denuncia: the code comes from ButlletiDao.selectCodiCarrer
     * on its id, and the photo label reads, e.g., "<lloc_fotos> 3" when getNumFotos returns "3".
     * The map starts closed.
     */
    private void omplirDadesPropostaCar(){

        denuncia = SingletonDenuncia.getInstance().getDenuncia();

        String codiCarrer = ButlletiDao.selectCodiCarrer(denuncia.getIdCarrer(),this);

        objListCarrer.setText(denuncia.getCarrer());

        objCodCarrer.setText(codiCarrer);

        objNum.setText(denuncia.getNum());

        //Poso fotos
        String nFotos = getString(R.string.lloc_fotos) + " " + denuncia.getNumFotos();

        lb_nFotos.setText(nFotos);

        is_open_btnlocation = false;
    }

	/**
	 * Connects the client, which later calls onConnected, then refreshes the photo count and the
	 * carrer alert. A connect failure is only logged, and only when a session exists.
	 */
	@Override
    protected void onStart() {

		super.onStart();

		try {
            mGoogleApiClient.connect();
        } catch (Exception e) {

		    SessionSingleton sessionSingleton = SessionSingleton.getInstance();

            if (sessionSingleton.hasSession()) {

                Utilities.escriureLog("coneccio maps: " + e.getMessage(), sessionSingleton.getSession());
            }
        }

        countFiles();

        playCarrerAnimations();
    }
	
	/**
	 * If SetActivitatApp returns false, every activity is closed. Otherwise the form is stored on
	 * each pause, so whatever reads denuncia next sees the current field values.
	 */
	@Override
    protected void onPause() {

		super.onPause();

		if (!Utilities.SetActivitatApp(this, Principal.DateLastActivity)) {
			closeAllActivities();
		}

		ViewUtils.hideKeyboardFrom(this, objNum);

        storeDenuncia();
	}

	/**
	 * Refreshes the photo count, applies any carrer passed through VariablesGlobals, re-centres
	 * the map on the typed carrer if it is open, moves focus as SingletonMenu asks and locks the
	 * carrer fields when a code is present.
	 */
	@Override
    public void onResume() {

		super.onResume();

		countFiles();

        try {

            VariablesGlobals variablesGlobals = VariablesGlobals.getInstance();

            String carrer = variablesGlobals.get("carrer");

            String carrerDBO = variablesGlobals.get("dboidecarrer");

            // Option "1" switches the number field to a numeric keyboard.
            if (institucio.getTipoNumCarrerInfaccio().equals("1")) {

                objNum.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            //si s'esta repetint la infraccio afegim la direccio
            if (!isPropostaCarDenuncia) {

                // A stored street id comes from repeating an infraction. The address is filled in,
                // and "num", "dboidecarrer" and "carrer" are cleared so the next resume doesn't
                // apply them again.
                if (carrerDBO != null && !carrerDBO.equals("")) {

                    String numero = variablesGlobals.get("num");

                    denuncia.setNum(numero);

                    variablesGlobals.put("num", "");

                    variablesGlobals.put("dboidecarrer", "");

                    variablesGlobals.put("carrer", "");

                    objListCarrer.setText(carrer);

                    objNum.setText(numero);

                    strDBOCarrer = carrerDBO;

                    strCodCarrer = ButlletiDao.selectCodiCarrer(carrerDBO, this);

                    objCodCarrer.setText(strCodCarrer);

                    objListCarrerExt.requestFocus();

                } else if (carrer != null && !carrer.equals("")) {//si venim dels panics d'infracció
                    // Every space is removed before the search, so "C Major 5" becomes "CMajor5".
                    // The key is then cleared so the search is not repeated on the next resume.
                    carrer = carrer.replace(" ","");
                    carrerProposta = true;
                    buscarCarrerGPS(carrer);
                    variablesGlobals.put("carrer", "");
                }
            }

            // Only an open map whose bearing is still 0, the value set by positonateCamera and
            // initCamera, is re-centred on the carrer text.
            if (map != null) {

                if (map.getCameraPosition().bearing == 0) {

                    if (objListCarrer.getText().length() > 0 && is_open_btnlocation) {

						String carrerString = objListCarrer.getText().toString();

						// With getOpcIsPotModifInfrac on, denuncia's own carrer is searched
						// instead of the field text.
						if (institucio.getOpcIsPotModifInfrac()){

							carrerString = denuncia.getCarrer();
						}

						displayPredictiveResults(carrerString);
					}
				}
			}

		} catch (Exception e) {
		}

		// Runs even when the block above threw, because that exception is caught and dropped.
		SingletonMenu singletonMenu = SingletonMenu.getInstance();

		// Only the values "carrer" and "numcarrer" move focus; any other non-empty value is
		// ignored.
		if (!singletonMenu.getCamp_to_focus().equals("")) {
			switch (singletonMenu.getCamp_to_focus()) {
				case "carrer":
					objListCarrer.requestFocus();
					break;
				case "numcarrer":
					objNum.requestFocus();
					break;
			}
		}

		// The carrer fields stay locked while a code is shown; btntrash unlocks them.
		setCampsLlocEditables(objCodCarrer.getText().toString().isEmpty());
	}

	@Override
    public void onStop() {

		super.onStop();

		// Disconnects only a client that is connected.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	@Override
    protected void onDestroy() {

		super.onDestroy();

		unRegisterBaseActivityReceiver();
	}
	
	/**
	 * Copies the form into butLloc and denuncia, then sets denuncia's coordinates. butLloc setters
	 * run only for non-empty fields, so an emptied field leaves butLloc's earlier value in place,
	 * while updatelloc receives the empty string.
	 */
	private void storeDenuncia() {

        String carrer = objListCarrer.getText().toString();

        if (!carrer.equals("")) {
            carrer = objListCarrer.getText().toString();

            // When either option is on, denuncia's carrer replaces the field text and is written
            // back into the field.
            if(institucio.getOpcIsPotModifInfrac() || institucio.getOpcManipulacioDescripcioInfraccio().equals("1")) {

                carrer = denuncia.getCarrer();

                objListCarrer.setText(carrer);
            }

            butLloc.setCarrer(carrer);
        } else {
            carrer = "";
        }

		String num = "";

        if (!objNum.getText().toString().equals("")) {
			num = objNum.getText().toString();
			butLloc.setNumero(num);
		}

		String carrerExt = "";
		if (!objListCarrerExt.getText().toString().equals(""))
		{
			carrerExt = objListCarrerExt.getText().toString();
			butLloc.setCarrerExt(carrerExt);
		}

		String carCod = "";
		if (!objCodCarrer.getText().toString().equals(""))
		{
			carCod = objCodCarrer.getText().toString();
			butLloc.setCodCarrer(carCod);
		}

		String numSentit = "";

        if (!StrListSentit.equals("")) {

			numSentit = StrListSentit;
			butLloc.setSentit(numSentit);
		}

        String carrerDestia = "";
		if (!objListCarrerDesti.getText().toString().equals(""))
		{
			carrerDestia = objListCarrerDesti.getText().toString();
		}

		String carrerDestiaExt = "";
		if (!objCarrerDestiExtern.getText().toString().equals(""))
		{
			carrerDestiaExt = objCarrerDestiExtern.getText().toString();
		}

		// A proposal keeps its stored location data; only the coordinates below are updated.
		if(!isPropostaCarDenuncia) {

			denuncia.updatelloc(strDBOCarrer, carrer, num, carrerExt, carCod, numSentit, carrerDestia, carrerDestiaExt, "");
		}
		
		//Obtenir coordenades actuals 
        if (!NovaDenTab.TipusButlleti.equals("L")) {

			// For every type except "L", the current fix from SingletonGpsLocation replaces any
			// map position; with no fix, the earlier latitud and longitud stay.
			SingletonGpsLocation gpsLocation = SingletonGpsLocation.getInstance();
			
			mCurrentLocation = gpsLocation.getLocation();

            if (mCurrentLocation != null) {

				latitud  = String.valueOf(mCurrentLocation.getLatitude());
				longitud = String.valueOf(mCurrentLocation.getLongitude());
			}
		}

        // If no source ever set coordinates, the "" values from initialization are written.
        if (latitud != null && longitud != null) {

            denuncia.setLatitud(latitud);

            denuncia.setLongitud(longitud);
        }
	}

	/**
	 * Reads the "CARRER" entry of PreviewActivity.alerts: null leaves the icon as it is, true
	 * shows it and plays the fade animations, and false hides it. Picking a name from the list
	 * stores false.
	 */
	private void playCarrerAnimations() {

		Boolean carrer = PreviewActivity.alerts.get("CARRER");

        if (carrer != null) {

            if (carrer) {

                alertCarrer.setVisibility(View.VISIBLE);

                alertCarrer.startAnimation(AlertInAnim);

                alertCarrer.startAnimation(AlertOutAnim);
            } else {
                alertCarrer.clearAnimation();
                alertCarrer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The parent must be an AppBaseTabActivity, or the cast throws. The listener selects whichever
     * tab id it receives.
     */
    private void indicateTabSelected() {

        TabHost tabs2 = ((AppBaseTabActivity) getParent()).getTabHost();

        tabs2.setOnTabChangedListener(tabId -> tabs2.setCurrentTabByTag(tabId));
    }

    /**
     * nfotos is still 0 here, so denuncia starts with "0" photos until countFiles recounts them.
     */
    private void initStartVariables() {

		denuncia = SingletonDenuncia.getInstance().getDenuncia();

		denuncia.setNumFotos(String.valueOf(nfotos));

		is_open_btnlocation = false;
	}

	private void initAnimations() {

		AlertInAnim  = AnimationUtils.loadAnimation(this, R.anim.alert_fade_in);

		AlertOutAnim = AnimationUtils.loadAnimation(this, R.anim.alert_fade_out);
	}

	/**
	 * Principal's repeat values are used once and then set to null, so a later onCreate does not
	 * apply them again.
	 */
	private void recoverDataFromDenuncia() {

		//Si estem repetint agafem la direccio escollida
        if (Principal.rep_codcarrer != null) {
			Log.i("GSANC-Lloc", "Estem repetint -> setejem carrer");
            objCodCarrer.setText(Principal.rep_codcarrer);
            Principal.rep_codcarrer = null;
		    objListCarrer.setText(Principal.rep_nomcarrer);
		    Principal.rep_nomcarrer = null;
		}
	}

	/**
	 * Position 0 of the string array means no sentit; any other position stores its text.
	 */
	private void initSentitSpinner() {

		ArrSentit = getResources().getStringArray(R.array.arraysentit);

		ArrayAdapter<String> adapterhour = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, ArrSentit);
		adapterhour.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		Spinner objListSentit = findViewById(R.id.objListSentit);
		objListSentit.setAdapter(adapterhour);
		objListSentit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				if (pos == 0){
					StrListSentit = "";
				} else {
					StrListSentit = ArrSentit[pos];
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * With the tow option on and a type other than "D" or "S", the map is shown, the sentit and
	 * destination rows are hidden and location providers are checked. Otherwise, with
	 * getOpcLocalitzacio on, the map is hidden. In both cases the trash button appears.
	 */
	@SuppressLint("NewApi")
	private void showOrHideViewsByAgentRole() {

		if (IniciBBDD.institucio.getOpcGrua().equals("1") && !NovaDenTab.TipusButlleti.equals("D") && !NovaDenTab.TipusButlleti.equals("S")) {

			propGrua = true;

			rl_map.setVisibility(View.VISIBLE);

			findViewById(R.id.relativeSentit).setVisibility(View.GONE);

			findViewById(R.id.relativeDesti).setVisibility(View.GONE);

			findViewById(R.id.relativeDestiExt).setVisibility(View.GONE);

			activarGPS();

            btntrash.setVisibility(View.VISIBLE);
		} else
			if (IniciBBDD.institucio.getOpcLocalitzacio().equals("1")) {
				rl_map.setVisibility(View.GONE);
                btntrash.setVisibility(View.VISIBLE);
		}

		// INVISIBLE keeps the button's space in the layout, unlike GONE.
		if (!IniciBBDD.institucio.getOpcFoto().equals("1")){
			btncamara.setVisibility(View.INVISIBLE);
		}
	}

	private void setClickEvents() {

		// The code list is loaded from ButlletiDao only when an empty code field gains focus.
		objCodCarrer.setOnFocusChangeListener((v, hasFocus) -> {

            if (hasFocus && objCodCarrer.getText().toString().length() == 0) {
                objCodCarrer.setAdapter(new ArrayAdapter<>(v.getContext(), R.layout.dropdown_list_item, ButlletiDao.llistaCodCarrers(this)));
            }
        });

		// Builds the query "<number>  <name>", with number "1" when the number field is empty:
		// e.g. an empty number and "Major" give "1  Major". It only searches while the map is
		// open.
		ib_conc_num_map.setOnClickListener( view -> {

			String numCarrer = "1";

			if(objNum.getText().length() !=0){

				numCarrer = objNum.getText().toString();
			}

			if ((objListCarrer.getText().length() > 0 && IniciBBDD.institucio.getOpcLocalitzacio().equals("1") && is_open_btnlocation) || (denuncia.getTipusbutlleti().equals("G") && is_open_btnlocation)) {

                displayPredictiveResults(numCarrer + "  " + objListCarrer.getText().toString());
            }
        });
		// The name comes from selectCarrer on the code. The dbo id uses the tapped row's text when
		// it is non-empty, or else the field text. Coordinates reset to "0.0" and the map closes,
		// because the place now comes from the list.
		objCodCarrer.setOnItemClickListener((arg0, arg1, position, id) -> {

            String carrer = ButlletiDao.selectCarrer(objCodCarrer.getText().toString(), this);

            butLloc.setCarrer(carrer);

            denuncia.setCarrer(carrer);

            objListCarrer.setText(carrer);

            String id_carrer = objCodCarrer.getText().toString();

            if (((TextView) arg1).getText().length() > 0) {

                id_carrer = ((TextView) arg1).getText().toString();
            }

            strDBOCarrer = ButlletiDao.selectDBOCarrer(id_carrer, carrer, this);

            objNum.requestFocus();

            latitud = "0.0";

            longitud = "0.0";

            rl_map.setVisibility(View.GONE);
        });

		rl_map.setOnFocusChangeListener((view, b) -> {
            if (b) {
				ViewUtils.hideKeyboardFrom(this, view);
			}
		});


		//attach custom text watcher
		new EasyTextWatcher(objListCarrer, (textView, sequence, start, before, count) -> {

        });
		
		// The tapped row's tag carries the carrer code that fills the code field. The carrer alert
		// is cleared and recorded as false, and the fields lock until btntrash unlocks them.
		objListCarrer.setOnItemClickListener((arg0, arg1, position, id) -> {

            objCodCarrer.setText(arg1.getTag().toString());

            String ListCarrerString = objListCarrer.getText().toString();

            denuncia.setCarrer(ListCarrerString);

            butLloc.setCarrer(ListCarrerString);

            if ((IniciBBDD.institucio.getOpcLocalitzacio().equals("1") && is_open_btnlocation) || (denuncia.getTipusbutlleti().equals("G"))) {

                displayPredictiveResults(ListCarrerString);
            }
            strDBOCarrer = ButlletiDao.selectDBOCarrer(arg1.getTag().toString(), ListCarrerString, this);

            alertCarrer.clearAnimation();

            alertCarrer.setVisibility(View.GONE);

            PreviewActivity.alerts.put("CARRER", false);

            objNum.requestFocus();

            latitud = "0.0";

            longitud = "0.0";

            // With the map open, focus goes to it, whose focus listener hides the keyboard.
            if (is_map_obert) {
                rl_map.requestFocus();
            }

			setCampsLlocEditables(false);
        });

		// The destination code list is loaded lazily, the same way as the main code list.
		objCodCarrerDesti.setOnFocusChangeListener((v, hasFocus) -> {

            if (hasFocus && objCodCarrerDesti.getText().toString().length() == 0) {
                objCodCarrerDesti.setAdapter(new ArrayAdapter<>(v.getContext(), R.layout.dropdown_list_item, ButlletiDao.llistaCodCarrers(this)));
            }
        });

		objCodCarrerDesti.setOnItemClickListener((arg0, arg1, position, id) -> {

            String carrer = ButlletiDao.selectCarrer(objCodCarrerDesti.getText().toString(), this);

            objListCarrerDesti.setText(carrer);
        });

		//attach custom text watcher
		new EasyTextWatcher(objListCarrerDesti, (textView, sequence, start, before, count) -> {

            // Any text that differs from strDBOCarrerDesti clears the destination code, so an
            // edited name does not keep an old code.
            String str = textView.getText().toString();

            if (!str.equals(strDBOCarrerDesti)) {
                objCodCarrerDesti.setText("");
            }
        });

		// The row tag holds the destination code.
		objListCarrerDesti.setOnItemClickListener((arg0, arg1, position, id) -> objCodCarrerDesti.setText(arg1.getTag().toString()));

        btngallery.setOnClickListener(User -> openGalery(User));

        // Switches between the map and the gallery/sentit rows and swaps the icon; both map flags
        // take the new state.
        btnlocation.setOnClickListener(v -> {

            if (is_open_btnlocation) {

                rl_map.setVisibility(View.GONE);
                rel_galery.setVisibility(View.VISIBLE);
                rl_btn_galery.setVisibility(View.GONE);
                rl_sentit.setVisibility(View.VISIBLE);

                btnlocation.setImageResource(R.drawable.map);
            } else {
                rl_map.setVisibility(View.VISIBLE);
                rl_map.setFocusable(true);
                rl_map.requestFocus();
                rel_galery.setVisibility(View.GONE);
                rl_btn_galery.setVisibility(View.VISIBLE);
                rl_sentit.setVisibility(View.GONE);

                btnlocation.setImageResource(R.drawable.map_obert);
            }
            is_map_obert = is_open_btnlocation = !is_open_btnlocation;
        });

        // Clears the code, name and number in the fields, in butLloc and in denuncia, then unlocks
        // the fields; the extension and destination are left as they are.
        btntrash.setOnClickListener(v -> {

            objCodCarrer.setText("");
            objListCarrer.setText("");
            butLloc.setCarrer("");
            denuncia.setCarrer("");
            objNum.setText("");

			setCampsLlocEditables(true);
        });

		btncamara.setOnClickListener(view -> takeFotoActivity());
	}

	private void showMapIfEnabled(boolean show) {

		btnlocation.setEnabled(show);

		btnlocation.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Map listeners are attached only once the map is ready. The client is built here with the
	 * Places geo data, place detection and LocationServices APIs, but it connects only in onStart.
	 */
	private void initMap() {

		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapLloc);

		mapFragment.getMapAsync(googleMap -> {
			map = googleMap;

			map.setOnMarkerDragListener(LlocTabActivity.this);

			map.setOnCameraIdleListener(LlocTabActivity.this);

			map.setOnCameraMoveListener(LlocTabActivity.this);

			map.setOnMarkerClickListener(LlocTabActivity.this);

			map.setOnMapLongClickListener(LlocTabActivity.this);

			map.setOnInfoWindowClickListener(LlocTabActivity.this);

			map.setOnMapClickListener(LlocTabActivity.this);
		});

		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Places.GEO_DATA_API)
				.addApi(Places.PLACE_DETECTION_API)
				.addApi(LocationServices.API)
				.build();
	}
	
	private void initViews() {

		objCodCarrer = findViewById(R.id.objCodCarrer);

		objListCarrer = findViewById(R.id.objListCarrer);

		objNum = findViewById(R.id.objNum);

		objListCarrerExt = findViewById(R.id.objListCarrerExt);

		rel_galery = findViewById(R.id.rel_controls_galery);

		rl_btn_galery = findViewById(R.id.rl_btn_num_map);

		rl_map = findViewById(R.id.relativeMap);

		rl_sentit = findViewById(R.id.relativeSentit);

		objListCarrerDesti = findViewById(R.id.objListCarrerDesti);

		objCodCarrerDesti = findViewById(R.id.objCodCarrerDesti);

		objCarrerDestiExtern = findViewById(R.id.objCarrerDestiExtern);

		btncamara = findViewById(R.id.btn_camara);

		btngallery = findViewById(R.id.btn_lloc_gallery);

		btnlocation = findViewById(R.id.btnlocation);

		lb_nFotos = findViewById(R.id.lb_lloc_nfotos);

		alertCarrer = findViewById(R.id.alert_carrer);

		ib_conc_num_map = findViewById(R.id.concretaCarrer);

        btntrash = findViewById(R.id.btntrash);

		alertCarrer.setVisibility(View.GONE);

		lb_nFotos.setText(String.valueOf(nfotos));

		// The button that refines the map by number is shown for only one institution code.
		if(!IniciBBDD.institucio.getCodInstit().equals("28223") ){

			ib_conc_num_map.setVisibility(View.GONE);
		}

		//		set custom array adapter to add sigla and street name and return only street name
		dbAdapter dba = new dbAdapter(this, R.layout.single_autocomplete_item, ButlletiDao.llistaCarrersAmbSigla(this));

		// Both name fields share one adapter instance, whose rows carry the carrer code as their
		// tag.
		objListCarrer.setAdapter(dba);

		objListCarrerDesti.setAdapter(dba);
	}

	/**
	 * Language resources are reapplied after each configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig){

		super.onConfigurationChanged(newConfig);

		Utilities.SetIdioma(getApplicationContext());
	}
	
	/**
	 * Request codes: 2 sets the main carrer, 3 the destination, 5 returns from the camera screen
	 * started by takeFotoActivity, and 55 is the map result. For 2 and 3, null data is ignored; 5
	 * and 55 set their photo flags even without data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	     switch(requestCode) {
	        case (2):
	        	if (data != null) {
	        		updateResultFromCarrer(data);
	        	}
	        	break;
	        case (3):
	        	if (data != null) {
	        		updateResultFromCarrerDesti(data);
	        	}
	        	break;
	         case (5):
	             activityResultFromGallery(data);
	        	break;
			case (55):
				activityResultFromMap(data);
				break;
	     }
	}

	private void activityResultFromMap(Intent data) {
		
		if (data != null) {
			
			objListCarrer.setText(data.getStringExtra("nomCarrer"));
        	objNum.setText(data.getStringExtra("numCarrer"));
        	strDBOCarrer = data.getStringExtra("dboideCarrer");
        	objCodCarrer.setText(data.getStringExtra("codCarrer"));
        	strCodCarrer = data.getStringExtra("codCarrer");
        	objListCarrerExt.requestFocus();
		}
		
		// Exactly one of the two tornarFerFotos flags ends up true, chosen by propGrua.
		if (propGrua) {
            NovaDenTab_POL.tornarFerFotos=true;
        	NovaDenTab.tornarFerFotos=false;
        } else {
            NovaDenTab.tornarFerFotos=true;
            NovaDenTab_POL.tornarFerFotos=false;
        }
	}
	
	/**
	 * NPHOTOS defaults to 0 when absent. Outside the tow case only NovaDenTab's flag is set, and
	 * NovaDenTab_POL's flag is left as it is.
	 */
	private void activityResultFromGallery(Intent data) {

        if (data != null) {

            nfotos = data.getIntExtra("NPHOTOS", 0);

            lb_nFotos.setText(String.valueOf(nfotos));
        }

        if (propGrua) {

            NovaDenTab_POL.tornarFerFotos = true;

            NovaDenTab.tornarFerFotos = false;
        } else {
            NovaDenTab.tornarFerFotos = true;
        }
    }

    /**
     * selectCarrer returns the code as first and the name as second. The static ListCarrer is
     * overwritten by destination picks as well.
     */
    private void updateResultFromCarrerDesti(Intent data){
        strDBOCarrerDesti = data.getStringExtra(Params.INFOID_RETURN);

        Pair<String, String> codi_carrer = UtlButlleti.selectCarrer(strDBOCarrerDesti);

        strCodCarrerDesti = codi_carrer.first;

        ListCarrer        = codi_carrer.second;//Amb el segon recollim el nom del carrer;

        objCodCarrerDesti.setText(String.valueOf(strCodCarrerDesti));

        objListCarrerDesti.setText(ListCarrer);
    }

    /**
     * Same lookup as the destination result, but it fills the main carrer fields and strDBOCarrer.
     */
    private void updateResultFromCarrer(Intent data) {

        strDBOCarrer = data.getStringExtra(Params.INFOID_RETURN);

        Pair<String, String> codi_carrer = UtlButlleti.selectCarrer(strDBOCarrer);

        strCodCarrer = codi_carrer.first;

        ListCarrer = codi_carrer.second;

        objCodCarrer.setText(String.valueOf(strCodCarrer));

        objListCarrer.setText(ListCarrer);
    }
	
	/**
	 * Back asks for confirmation. Yes deletes the current images when a session exists, resets the
	 * repeat data, ends NovaDen and returns to Principal. Returning true stops the key from
	 * closing the tab in either case.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			new AlertDialog.Builder(this, R.style.AlertDialog)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.menu_tornarinici)
					.setMessage(R.string.main_sortirbut_msg)
					.setPositiveButton(R.string.msg_si, (dialog, which) -> {

                        SessionSingleton sessionSingleton = SessionSingleton.getInstance();

                        if (sessionSingleton.hasSession()) {

                            Utilities.EsborraImgsButActual(sessionSingleton.getSession());
                        }

                        Principal.inicialitzaRepetits();

                        NovaDenTab.finalizarNovaDen();

                        startActivity(new Intent(getApplication(), Principal.class));

                        finish();
                    }).setNegativeButton(R.string.msg_no, null).show();

			return true;

		} else {

			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Runs the location step when the tow or localization option is on and the name is empty or
	 * was just proposed, or always for type "D". With no last location nothing happens. An empty
	 * name centres the camera on the device, or on the institution default; otherwise the carrer
	 * is searched.
	 */
	@Override
	public void onConnected(Bundle arg0) {

		if (((IniciBBDD.institucio.getOpcGrua().equals("1") || IniciBBDD.institucio.getOpcLocalitzacio().equals("1")) && (objListCarrer.getText().toString().equals("") || carrerProposta)) || (NovaDenTab.TipusButlleti.equals("D"))) {
            carrerProposta = false;

            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

			if (mCurrentLocation != null) {

				latitud = String.valueOf(mCurrentLocation.getLatitude());

				longitud = String.valueOf(mCurrentLocation.getLongitude());

				if (objListCarrer.getText().length() == 0) {
					initCamera(mCurrentLocation);
				}else{

					String carrerString = objListCarrer.getText().toString();

					if (institucio.getOpcIsPotModifInfrac() && denuncia.getCarrer().length() > 0) {

                        carrerString = denuncia.getCarrer();
                    }

					displayPredictiveResults(carrerString);
				}
			}
		}
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
	}
	
	@Override
	public void onConnectionSuspended(int arg0) {
	}
	
	@Override
	public void onMapClick(LatLng point) {
	}
	
	@Override
	public void onMapLongClick(LatLng point) {
	}
	
	/**
	 * The title is set by reverse geocoding, which also overwrites latitud and longitud. Returning
	 * false keeps the map's default marker click behavior.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {

		String currentAddress = getAddressFromLatLng(marker.getPosition());
        marker.setTitle(currentAddress);

		return false;
	}
	
	@Override
	public void onInfoWindowClick(Marker marker) {
	}
	
	@Override
	public void onMarkerDrag(Marker marker) {
	}
	
	/**
	 * The dropped position's first address line becomes the name field text.
	 */
	@Override
	public void onMarkerDragEnd(Marker marker) {
		String addressText = getAddressFromLatLng(marker.getPosition());
		objListCarrer.setText(addressText);
		marker.setTitle(addressText);
	}
	
	@Override
	public void onMarkerDragStart(Marker arg0) {
	}
	
	/**
	 * Focusing the map lets its focus listener hide the keyboard while the user pans.
	 */
	@Override
	public void onCameraMove() {
		rl_map.requestFocus();
	}
	
	/**
	 * Each time the camera stops, the centre of the visible area is geocoded and searched.
	 */
	@Override
	public void onCameraIdle() {
		LatLngBounds bounds =  map.getProjection().getVisibleRegion().latLngBounds;
          fetchData(bounds);
	}
	
	/**
	 * The centre is the midpoint of the corners: NE (41.40, 2.20) and SW (41.38, 2.16) give
	 * (41.39, 2.18). Geocoding also stores these as latitud and longitud, and an empty address
	 * skips the search.
	 */
	private void fetchData(LatLngBounds bounds)
    {
          double lat = (bounds.northeast.latitude + bounds.southwest.latitude) / 2;
          double lng = (bounds.northeast.longitude + bounds.southwest.longitude) / 2;
          Log.d("FETCH", lat + "." + lng);
          String address = getAddressFromLatLng(new LatLng(lat, lng));
          
          if (!address.equals("")) {
        	  buscarCarrerGPS(address);	
        }
    }

	/**
	 * Each field is handled in its own try, so a failure on the first one does not stop the
	 * second.
	 */
	private void setCampsLlocEditables(boolean enable) {

		try {
			objListCarrer.setFocusable(enable);
			objListCarrer.setClickable(enable);
			objListCarrer.setFocusableInTouchMode(enable);
			objListCarrer.setLongClickable(enable);
		} catch (Exception e){
			Log.e("TEST", e.getMessage());
		}

		try {
			objCodCarrer.setFocusable(enable);
			objCodCarrer.setClickable(enable);
			objCodCarrer.setFocusableInTouchMode(enable);
			objCodCarrer.setLongClickable(enable);
		} catch (Exception e){
			Log.e("TEST", e.getMessage());
		}
	}

	/**
	 * Started without a request code, so no result comes back; countFiles in onStart and onResume
	 * refreshes the label instead.
	 */
	public void openGalery(View btn_galery){
		String butlleti = denuncia.getButlleti();
		Intent intent = new Intent(this, Image_Galery.class);
		intent.putExtra("butlleti", butlleti);
		startActivity(intent);
	}

	/**
	 * Request code 5 routes the result to activityResultFromGallery.
	 */
	public void takeFotoActivity(){
		Intent intent = new Intent(this, FotosZB.class);
		intent.putExtra("SOURCE", 10);
		startActivityForResult(intent, 5);
	}

	/**
	 * Counts files in the temporary folder, or the car proposal folder, whose path contains both
	 * the bulletin number and "IMG_", e.g. ".../IMG_123_1.jpg" for bulletin "123". A missing
	 * folder makes listFiles return null, the loop throws, and the label and the
	 * ticket's count keep their values.
	 */
	public void countFiles(){

		try{
			File path;

			String file_path = Session.getArrelApp_temp();

			if(isPropostaCarDenuncia){

                file_path = SessionSingleton.getInstance().getSession().getFotosPropostaCarTmpPath();
            }

			path = new File(file_path);

			File listFile[] = path.listFiles();

			int cont = 0;

			String but = denuncia.getButlleti();

			for (File aListFile : listFile) {

				String file = String.valueOf(aListFile);

				if (file.contains(but) && file.contains("IMG_")) {

					cont = cont + 1;
				}
			}

			String str1= getString(R.string.lloc_fotos) + " " + cont;

			lb_nFotos.setText(str1);

			// The ticket's photo count, which a tow proposal's preview requires to be at least 1.
			denuncia.setNumFotos(String.valueOf(cont));
		} catch (Exception e){
			Log.e("LLOC", "countFiles : " + e.getLocalizedMessage());
		}
	}
	

	/**
	 * Zoom 16 with bearing 0 and tilt 0; onResume checks for bearing 0. Calls before the map is
	 * ready throw and are only logged.
	 */
	public void positonateCamera(LatLng coordenada){
		try {
			camPos = new CameraPosition.Builder()
					.target(coordenada)
					.zoom(16)
					.bearing(0f)
					.tilt(0f)
					.build();
			map.animateCamera(CameraUpdateFactory.newCameraPosition(camPos), null);
			map.setMapType(MAP_TYPES[curMapTypeIndex]);
			map.setTrafficEnabled(true);
			map.getUiSettings().setZoomControlsEnabled(true);
		} catch (Exception e){
			Log.e("LLOC", "positonateCamera : " + e.getLocalizedMessage());
		}
	}

    /**
     * The new task gets the current dbo id, code and denuncia number, and it reports back through
     * searchEnded.
     */
    private void buscarCarrerGPS(String address) {

		if (searchAddressTask != null) {

        	if (!searchAddressTask.isCancelled())
        		searchAddressTask.cancel(true);
        }

        searchAddressTask = new SearchAddressTask(this, strDBOCarrer, strCodCarrer, address, denuncia.getNum());

        searchAddressTask.execute();
	}

	/**
	 * The name text filters the dropdown only when no code came back, so the user can pick a
	 * candidate; then focus stays on the name. With a code, focus moves to the extension unless
	 * the map is open.
	 */
	@Override
    public void searchEnded (String dboidecarrer, String codcarrer , String nomcarrer, String numcarrer){

		strDBOCarrer = dboidecarrer;

		objListCarrer.setText(nomcarrer, TextUtils.isEmpty(codcarrer));

		objNum.setText( numcarrer);

		strCodCarrer = codcarrer;

		Log.d("ENDED", strCodCarrer + "-" +nomcarrer + "-" + numcarrer);
		if (TextUtils.isEmpty(codcarrer)) {
			objListCarrer.requestFocus();
		} else {
			if (!is_map_obert) {
				objListCarrerExt.requestFocus();
			}
			objCodCarrer.setText(strCodCarrer);
			objListCarrer.clearFocus();
		}
	}
	
	/**
	 * Returns the first address line of at most one geocoder result, and "" for a null point. No
	 * results make get(0) throw, and the catch then leaves "". It always overwrites latitud and
	 * longitud first, even if geocoding fails.
	 */
	private String getAddressFromLatLng( LatLng latLng ) {

        String address = "";

        if (latLng != null) {

            try {

                latitud = String.valueOf(latLng.latitude);

                longitud = String.valueOf(latLng.longitude);

                Geocoder geocoder = new Geocoder(this);

                List<Address> addresses;

                addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);

                address = addresses.get(0).getAddressLine(0);

            } catch (Exception e) {
                Log.e("LLOC", "getAddressFromLatLng: " + e.getLocalizedMessage());
            }
        }

        Log.d("LLOC", "getAddressFromLatLng: FOUND-> " + address);

        return address;
    }

	/**
	 * A default location for the institution code, when the factory returns one, replaces the
	 * device fix. latitud and longitud record whichever point the camera targets.
	 */
	private void initCamera( Location location) {

        if (location != null) {

            try {
				DefaultLocationFactory defaultLocationFactory = new DefaultLocationFactory();

				DefaultLocation defaultLocation = defaultLocationFactory.getLocation(IniciBBDD.institucio.getCodInstit());

				Double lat = location.getLatitude();

				Double lon = location.getLongitude();

				if(defaultLocation != null) {

					lat = defaultLocation.getDefaultLatitude();

					lon = defaultLocation.getDefaultLongitude();
				}

				camPos = new CameraPosition.Builder()
						.target(new LatLng(lat, lon))
						.zoom(16)
						.bearing(0f)
						.tilt(0f)
						.build();

                latitud = String.valueOf(lat);

                longitud = String.valueOf(lon);

				map.animateCamera(CameraUpdateFactory.newCameraPosition(camPos), null);
				map.setMapType(MAP_TYPES[curMapTypeIndex]);
				map.setTrafficEnabled(true);
				map.getUiSettings().setZoomControlsEnabled(true);
			} catch (Exception e){
				Log.e("LLOC", "initCamera: " + e.getLocalizedMessage());
			}
		}
	}

    /**
     * Prompts when either the GPS or the network provider is off. OK opens the system location
     * settings, and touching outside the dialog does not dismiss it.
     */
    private void activarGPS() {

		final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);

			builder.setIcon(android.R.drawable.ic_dialog_alert);

			builder.setTitle(R.string.alert_localitzacio_no_activa);

			builder.setMessage(R.string.alert_localitzacio);

			builder.setPositiveButton("OK", (paramDialogInterface, paramInt) -> {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            });

			Dialog alertDialog = builder.create();

			alertDialog.setCanceledOnTouchOutside(false);

			alertDialog.show();
		}
	}

    // SW and NE corners of the area used to bias the place predictions
    private static final LatLngBounds BOUNDS_MADRID = new LatLngBounds(
            new LatLng(40.423872, -3.840996), new LatLng(40.474848, -3.760731));

    /**
     * "C." becomes "Calle", and for institution names containing "untam" the town is appended: "C.
     * Major" with "Ayuntamiento de X" gives "Calle Major , X". Predictions are biased to
     * BOUNDS_MADRID and wait up to 60 seconds. The loop keeps the last prediction's place id,
     * whose place then centres the camera.
     */
    private void displayPredictiveResults(String streetName) {

		String carrer = streetName.replace("C.", "Calle");

		String nomInstit = institucio.getNomInstit();

		if(nomInstit.contains("untam")) {

			carrer =  carrer + " , " + nomInstit.replace("Ayuntamiento de ", "").replace("Ajuntament de ", "");
		}

		AutocompleteFilter typeFilter = new AutocompleteFilter.Builder().setTypeFilter(1007).build();

        Log.d("Google place query", carrer);

        Places.GeoDataApi.getAutocompletePredictions(mGoogleApiClient, carrer, BOUNDS_MADRID, typeFilter)
                .setResultCallback(buffer -> {
                    Log.d("Google place buf", buffer.getStatus().toString());
                    if (buffer.getStatus().isSuccess()) {
                        String idPlace = "";

                        for (AutocompletePrediction prediction : buffer) {

                            idPlace = prediction.getPlaceId();

                            prediction.getFullText(CharacterStyle.wrap(null));

                        }

                        // With no predictions, idPlace stays "" and no place is looked up.
                        if (idPlace.length() > 1) {

                            rl_map.setVisibility(View.VISIBLE);

                            Places.GeoDataApi.getPlaceById(mGoogleApiClient, idPlace).setResultCallback(buffer1 -> {

                                if (buffer1.getStatus().isSuccess()) {

                                    Place place = buffer1.get(0);

                                    LatLng latBounds = place.getLatLng();
                                    Log.v("Lat/long ->", latBounds.latitude + "-" + latBounds.longitude);

                                    LatLng ubicacion = new LatLng(latBounds.latitude, latBounds.longitude);

                                    positonateCamera(ubicacion);
                                }

                                // Each result buffer is released after use, whether or not its
                                // call succeeded.
                                buffer1.release();
                            });
                        }
                    }
                    buffer.release();
                }, 60, TimeUnit.SECONDS);
    }

	/**
	 * The locale must be applied before the base context is attached, so resources load in the
	 * chosen language.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {

		super.attachBaseContext(updateBaseContextLocale(newBase));
	}

	/**
	 * Sets the JVM default locale, then updates the resources through the API 24+ path or the
	 * legacy path.
	 */
	private Context updateBaseContextLocale(Context context) {

		Locale locale = IdiomaSingleton.getInstance().getCodidiomaLocale();

		Locale.setDefault(locale);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

			return LocaleUtility.updateResourcesLocale(context, locale);
		}

		return LocaleUtility.updateResourcesLocaleLegacy(context, locale);
	}
}
