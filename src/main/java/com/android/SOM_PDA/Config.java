/*
 * Shows and edits one institution's configuration. onCreate copies the institution singleton's
 * values into fields, fills the edit boxes and spinners, and hooks listeners. Some spinners and
 * text watchers write their setting straight to the database through updateInstparamCamp when they
 * fire. Most fields are instead compared with their loaded value when the back key is pressed. The
 * changed ones are gathered into a ContentValues, listed in a confirmation dialog, and written in
 * one setInstiparametre call. The menu spinner picks which section layout is visible. A small
 * AsyncTask fills the EdgeLPR folder under storage from the app data copy.
 */
package com.android.SOM_PDA;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Size;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.SessionSingleton;
import com.UtlButlleti;
import com.android.SOM_PDA.Constants.ConstColors;
import com.android.SOM_PDA.adapters.CustomColorsAdapter;
import com.beans.CameraSize;
import com.beans.IdiomaSingleton;
import com.beans.Institucio;
import com.beans.Session;
import com.utilities.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each plain field below holds a value as it was read in onCreate. onKeyDown compares it with the
 * current view contents, so no listener should overwrite these fields or the change would never be
 * detected.
 */
public class Config extends Activity {


	private String dboidinstit;
	private String codinstit;
	private String nominstit;

	private boolean isMostrarTodasZones;
	private boolean isObligatoriNumoObservacions;
	private boolean copiarCarpetaPublica;
	private String intercanvi_impresores;
	private String xaloctest;
	private String add_fotos;
	private String mat_especials;
	private String tipo_descompte;

	private String nomorganisme;
	private String txtcapcalera;
	private String txtpeu;
	private String pagemissora;
	private String retiradaGrua;
	private String pagmodalitat;
	private String pagcodremdenboni;
	private String pagcodtridenboni;

	private String codidioma;
	private String dboidpaisdefecte;
	private String dboidprovdefecte;
	private String dboidmunidefecte;

	/**
	 * Stays null when the stored code does not parse as an integer. Null skips preselecting its
	 * spinner, and the back key then always stores the spinner value.
	 */
	private Integer parammotiunonotidenvolun;
	private String parammotiunonotinotificat;
	private String paramordre1infrac;
	private String opcdenuntran;
	private String opcdenunconv;
	private String opcpagament;
	private String txtobservalcpen;
	private String txtobservalcadm;
	private String codpagmet;
	private String codpagtar;
	private String urlwebservice;
	public Boolean licencia = false;
	private String TAGE = "ConfigError";
	/**
	 * Provides the current language code, which onCreate uses to preselect the language spinner.
	 */
	private IdiomaSingleton idiomaSigleton = IdiomaSingleton.getInstance();
	/**
	 * Clamped in onCreate to the last index of the cancellation-type spinner before it is shown.
	 * The back key compares against the clamped value.
	 */
	private int tpanulacio;
	private int pagnumdiesdcte;
	private int pagcodibarres;

	private boolean opcanulacio;
	private boolean opcenvargsveh;
	private boolean opcprovcontalcoho;
	private boolean opcfoto;
	private boolean opcgpslocinfracc;
	private boolean aparcare;
	private boolean no_consultar_aparcare;
	private boolean opcconsultadgt;
	private boolean hide_codanul;
	private boolean opctest;
	private boolean xaloc_test;
	private boolean impressio_directe;
	private boolean comprovar_zb_online;
	private boolean opctxtlegal;
	private boolean opcdataimatges;

	private boolean opcocr;
	private boolean opcmultidioma;
	private boolean opcsignaturadigital;
	private boolean opcgrua;
	private boolean opclocalitzacio;
	private boolean opcnotificacions;
	private String tipo_Solicitud_infraccion;
	private boolean isdebug;
	private String str_mostrar_logo_client;
	private int tipocliente;
	private int tipoticket;
	private int od_position;


	private int tipo_formatButlleta;
	private int codi_anulacio;
	private String urldownloaddata;
	private String datalastupdate;
	private String txtlegal;
	private String _institucio;
	/**
	 * All reads and writes of institution parameters on this screen go through this database
	 * helper. It is taken from IniciBBDD.dt when the object is built.
	 */
	private UtlButlleti butlletiDB;
	
	private Session session;

	// zona ocr
	private String width_ocr;
	private String height_ocr;
	private String frames_ocr;
	private EditText edt_width_ocr, edt_height_ocr;
	private EditText edt_frames_ocr;
	private long licencia_ocr;
	public static UtlButlleti dt;
	public static Handler handler = new Handler();
	private Context context;
	private ImageView imatgeMatricula;
	private Institucio institucio;
	private String device_id;
	private String config_nombutlleta;
	private String opc_img_pdf;
	private EditText edt_dboidinstit, edt_codinstit, edt_nominstit, edt_nomorganisme, edt_txtcapcalera, edt_txtpeu,
			edt_pagemissora, edt_pagmodalitat, edt_pagcodremdenboni, edt_pagcodtridenboni, edt_config_nombutlleta,
			config_pdas_parats;
	private TextView tv_config_institucio, tv_dboidpaisdefecte, tv_dboidprovdefecte, tv_dboidmunidefecte, tv_device_id, tv_licencia_ocr, tv_ocr_file_lic;
	private TextView lb_config_visual_color_denunciar_background;
	private Spinner sp_codianulacio;
	private Spinner sp_codidioma;
	private Spinner sp_is_obligatori_observacions_o_nom, sp_config_redondeodescompte, sp_opc_delta_car, sp_mostra_btn_alarm, sp_config_intercanvi_impresores;
	private Spinner sp_ocr, sp_grua, sp_localitzacio, sp_notif, sp_config_upcasecodianul, sp_config_ver_listas_zonas, sp_config_ver_visor_zb, sp_config_ver_ocr, sp_mostra_importe_cercador;
	private Spinner sp_no_consultar_aparcare;
	private Boolean opc_ocr = false;
	private Spinner sp_resolutions;		
	private Spinner sp_parammotiunonotidenvolun, sp_parammotiunonotinotificat, sp_paramordre1infrac;
	private Spinner sp_opcdenuntran, sp_opcdenunconv, sp_opcpagament;
	private Spinner sp_tipo_anulacion;
	private Spinner sp_tipocliente;
	private Spinner sp_config_opc_mat_especials;
	private Spinner sp_config_opc_mostrar_logo_client;
	private Spinner sp_configMenu;
	private Spinner sp_xalocTest;
	private Spinner sp_impressio_directe;
	private Spinner sp_comprovar_zb_online;
	private Spinner sp_config_isdebug;
	private Spinner sp_img_pdf;
	private Spinner sp_pagcodibarres;
	private Spinner sp_opcenvargsveh;
	private Spinner sp_opcprovcontalcoho;
	private Spinner sp_opcfoto;
	private Spinner sp_opcgpslocinfracc;
	private Spinner sp_aparcare;
	private Spinner sp_opcanulacio;
	private Spinner sp_opcconsultadgt;
	private Spinner sp_config_hide_codanul;
	private Spinner sp_opctest;
	private Spinner sp_tipoformatbutlleta;
	private Spinner sp_opctextlegal;
	private EditText edt_textlegal;
	private Spinner sp_opcdataimatges;
	private Spinner sp_multidioma;
	private Spinner sp_paisobligat;
	private Spinner sp_retirada_grua;

	private Spinner sp_patro_legtext;

	// Spinner per elegir mostrar o no les imatges a la galeria del telefon.
	private Spinner sp_imatges_galery_public;

	private Spinner sp_xlt_zip;

	// patro de la butlleta
	private EditText edt_patro_butlleta;

	/**
	 * The stored complaint origins, name to number. Each entry is removed while the origin spinner
	 * is being built, so the map is empty once onCreate has run.
	 */
	private HashMap<String, Integer> hm_origendenuncia;

	private Button btnconfigtestBroadcast;

	private Spinner sp_signaturadigital;

	private EditText edt_codpagmet, edt_codpagtar, edt_urlwebservice, edt_txtobservalcpen, edt_txtobservalcadm,
			edt_urldownloaddata, edt_datalastupdate;

	private EditText edt_pagnumdiesdcte;

	private Spinner sp_config_opc_comprobar_todas_zonas, sp_tipo_solicitud_infraccion, sp_config_visual_color_denunciar, sp_add_fotos, sp_origenes_denuncia;

	private LinearLayout ll_menu_config_general, ll_menu_config_opciones, ll_menu_config_pago, ll_menu_config_versions,
			ll_menu_config_visual, ll_menu_config_region, ll_menu_config_web, ll_menu_config_ocr, ll_menu_config_ocr_opc, ll_menu_config_test, ll_menu_config_imression,
			ll_config_opcpaisobligat, ll_config_opc_mostrar_logo_client;

	/**
	 * Set to "GENERALES" in onCreate and compared with the menu spinner's text on every key press.
	 */
	private String item_menu_elegit;
	private String val_opcupcodianul;

	private String item_menu_elegit_now;

	private String patro_butlleta;

	/**
	 * Runs before onCreate. IniciBBDD.dt must already be set when the activity is created, because
	 * every listener and the back key call butlletiDB.
	 */
	public Config() {
		session = SessionSingleton.getInstance().getSession();
		butlletiDB = IniciBBDD.dt;	

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.activity_config);

		try {

			// The task's doInBackground does no work. onPostExecute runs later on the main thread,
			// after onCreate has returned, so the OCR licence text it sets replaces the one
			// assigned further down in onCreate.
			new LongOperation().execute("");
		} catch (Exception e) {
			e.printStackTrace();
		}


		context = getApplicationContext();
		this.institucio = SingletonInstitucion.getInstance().getInstitucio();
		item_menu_elegit = "GENERALES";
		Log.i("on create", "oncreate");

		opc_ocr = true;
		// Read outside the big try block. It is parsed into the add-photos spinner position once
		// that spinner exists.
		add_fotos=institucio.getAddFotos();


		// Any unchecked exception from here to the end of this block, such as a non-numeric format
		// or colour value, goes to the alert dialog below. The listeners attached after the block
		// are then never set.
		try {
			dboidinstit = institucio.getDboIdInstit();
			isMostrarTodasZones = institucio.getIsMostrarTodasZonas();
			mat_especials = institucio.getMatriculesEscpecials();
			codinstit = institucio.getCodInstit();

			nominstit = institucio.getNomInstit();
			nomorganisme = institucio.getNomOrganisme();
			txtcapcalera = institucio.getTxtCapcalera();
			txtpeu = institucio.getTxtPeu();
			pagemissora = institucio.getPagEmisora();
			retiradaGrua = institucio.getRetirada_grua();
			pagmodalitat = institucio.getPagModalitat();
			isdebug = institucio.getIsDebug();
			pagcodremdenboni = institucio.getPagCodRemDenBoni();
			config_nombutlleta = institucio.getNomButlleta();
			no_consultar_aparcare = institucio.getNo_consultar_aparcare();

			// Each optional setting is read in its own try, so a getter that throws gives that one
			// setting its default instead of aborting the whole screen.
			try{
				isObligatoriNumoObservacions = institucio.getIsObligatoriNumoObservacions();
			}catch(Exception ex){
				isObligatoriNumoObservacions = false;
			}

			try{
				copiarCarpetaPublica = institucio.getCopiarCarpetaPublica();
			}catch(Exception ex){
				copiarCarpetaPublica = false;
			}
			try {
				val_opcupcodianul = institucio.getOpcUpCaseCodiAnul();
			}catch (Exception e){
				val_opcupcodianul = "0";
			}
			try {
				tipo_descompte = institucio.getTipo_descompte();
			}catch (Exception e){
				tipo_descompte = "0";
			}

			try {
				intercanvi_impresores = institucio.getIntecanviImpresores();
			}catch (Exception e){
				intercanvi_impresores = "0";
			}
			try {
				xaloctest = institucio.getXalocTest();
			}catch (Exception e){
				xaloctest = "0";
			}
			try{
				str_mostrar_logo_client = institucio.getMostrarLogoClient();
			}catch (Exception e){
				str_mostrar_logo_client = "1";
			}
			try {
				frames_ocr = institucio.getFramesOCR();
			}catch (Exception e){
				// Falls back to 7 frames when the getter throws. The back key then compares the
				// box with "7".
				frames_ocr =  "7";
			}

			pagcodtridenboni = institucio.getPagCodTriDenBoni();
			codidioma = idiomaSigleton.getCodidioma();
			dboidpaisdefecte = institucio.getIdPaisDefault();
			dboidprovdefecte = institucio.getDboIdProvDefecte();
			dboidmunidefecte = institucio.getIdMunicipiDefault();

			parammotiunonotinotificat = institucio.getParamMotiuNotiNotificat();
			// As for the return reason below, a non-numeric value is kept as null.
			if (!Utilities.isNumeric(parammotiunonotinotificat))
				parammotiunonotinotificat = null;
			// Calls toString on the code, so a null institution code goes to the alert dialog.
			_institucio = institucio.getCodInstit().toString();
			try {
				// A non-numeric code leaves the field null. That skips the spinner preselection
				// and makes the back key always save the selection.
				parammotiunonotidenvolun = Integer.parseInt(institucio.getCodNoNotiDevolun().toString());
			} catch (NumberFormatException e) {
				System.out.println("Could not parse " + e);
			}

			paramordre1infrac = institucio.getParamOrdre1Infrac();
			opcdenuntran = institucio.getOpcDenunTran();
			// Anything other than "1" becomes "0", so the back key can compare it with the "1"/"0"
			// string it builds from the spinner. A null value throws and goes to the alert dialog.
			if (!opcdenuntran.equals("1"))
				opcdenuntran = "0";
			opcdenunconv = institucio.getOpcDenunConv();
			if (!opcdenunconv.equals("1"))
				opcdenunconv = "0";
			opcpagament = institucio.getOpcPagament();
			txtobservalcpen = institucio.getTxtobservalcpen();
			txtobservalcadm = institucio.getTxtobservalcadm();
			codpagmet = institucio.getCodPagMet();
			codpagtar = institucio.getCodPagTar();
			urlwebservice = institucio.getUrlWebService();


			try {
				// Integer.parseInt throws NumberFormatException for null as well as for
				// non-numeric text, so both give cancellation type 0.
				tpanulacio = Integer.parseInt(institucio.getOpcTipusAnulacio());
			} catch (NumberFormatException e) {
				tpanulacio = 0;
			}
			try {
				pagnumdiesdcte = institucio.getPagNumDiesDcteImpTicket();
			} catch (NumberFormatException e) {
				pagnumdiesdcte = 0;
			}

			try {
				pagcodibarres = institucio.getPagCodiBarres();
			} catch (NumberFormatException e) {
				pagcodibarres = 0;
			}

			try {
				// Flags stored as text use one rule: parse, and any value above zero is true. "1"
				// or "5" give true, "0" or "-1" give false, and text that is not a number gives
				// false. Exceptions other than NumberFormatException still reach the outer dialog.
				opcenvargsveh = Integer.parseInt(institucio.getOpcEmbargsVeh()) > 0 ? true : false;
			} catch (NumberFormatException e) {
				opcenvargsveh = false;
			}
			try {
				opcprovcontalcoho = Integer.parseInt(institucio.getOpcProvContAlcoho()) > 0 ? true : false;
			} catch (NumberFormatException e) {
				opcprovcontalcoho = false;
			}
			try {
				opcfoto = Integer.parseInt(institucio.getOpcFoto()) > 0 ? true : false;
			} catch (NumberFormatException e) {
				opcfoto = false;
			}
			try {
				opcgpslocinfracc = Integer.parseInt(institucio.getOpcGpsLocInfrac()) > 0 ? true : false;
			} catch (NumberFormatException e) {
				opcgpslocinfracc = false;
			}
			try {
				aparcare = Integer.parseInt(institucio.getAPARCARE()) > 0 ? true : false;
			} catch (NumberFormatException e) {
				aparcare = false;
			}
			try {
				opcconsultadgt = Integer.parseInt(institucio.getConsultaDGT()) > 0 ? true : false;
			} catch (NumberFormatException e) {
				opcconsultadgt = false;
			}
			try {
				// This getter returns a boolean directly, so the catch only covers a
				// NumberFormatException raised inside it.
				hide_codanul = institucio.getIsHideAnul();
			} catch (NumberFormatException e) {
				hide_codanul = false;
			}
			try {
				opctest = Integer.parseInt(institucio.getTest()) > 0 ? true : false;
			} catch (NumberFormatException e) {
				opctest = false;
			}


			try {
				// This catch takes every exception type. On failure the xaloc test row is hidden
				// as well as set to false.
				xaloc_test = Integer.parseInt(institucio.getXalocTest()) > 0 ? true : false;
			} catch (Exception e) {
				LinearLayout ll_xalocTest = (LinearLayout) findViewById(R.id.ll_xaloc_test);
				ll_xalocTest.setVisibility(View.GONE);
				xaloc_test = false;
			}

			try {
				// A value that does not parse gives false. The row is looked up but its visibility
				// is not changed here.
				impressio_directe = Integer.parseInt(institucio.getImpressioDirecte()) > 0 ? true: false;
			} catch (Exception e) {
				LinearLayout ll_impressioDirecte = (LinearLayout) findViewById(R.id.impressio_directe);
				impressio_directe = false;
			}

			try {
				// If the online-check flag cannot be read, its row is hidden and the flag counts
				// as off.
				comprovar_zb_online = Integer.parseInt(institucio.getCheckDenunZBonline()) > 0 ? true: false;
			} catch (Exception e) {
				LinearLayout ll_comprobarOnline = (LinearLayout) findViewById(R.id.comprovar_zb_online);
				ll_comprobarOnline.setVisibility(View.GONE);
				comprovar_zb_online = false;
			}

			try
			{
				// Starts false and turns true only when the institution reports the legal-text
				// option as enabled.
				opctxtlegal = false;

				if(institucio.isOpc_textLegal())
					opctxtlegal = true;

				} catch(NumberFormatException e) {opctxtlegal = false;}

			try {
				// Images flag: positive number means on, anything else off.
				opcdataimatges = Integer.parseInt(institucio.getDataImatges()) > 0 ? true : false;
			} catch (NumberFormatException e) {
				opcdataimatges = false;
			}
			try {
				opcdataimatges = Integer.parseInt(institucio.getDataImatges()) > 0 ? true : false;
			} catch (NumberFormatException e) {
				opcdataimatges = false;
			}

			try {
				opcmultidioma = Integer.parseInt(institucio.getMultidioma()) > 0 ? true : false;
			} catch (NumberFormatException e) {
				opcmultidioma = false;
			}

			try {
				opcsignaturadigital = Integer.parseInt(institucio.getSignaturaDigital()) > 0 ? true : false;
			} catch (NumberFormatException e) {
				opcsignaturadigital = false;
			}

			try {
				opcocr = Integer.parseInt(institucio.getOpcOCR()) > 0 ? true : false;
			} catch (NumberFormatException e) {
				opcocr = false;
			}

			try {
				opcgrua = Integer.parseInt(institucio.getOpcGrua()) > 0 ? true : false;
			} catch (NumberFormatException e) {
				opcgrua = false;
			}

			try {
				opclocalitzacio = Integer.parseInt(institucio.getOpcLocalitzacio()) > 0 ? true : false;
			} catch (NumberFormatException e) {
				opclocalitzacio = false;
			}

			try {
				opcnotificacions = Integer.parseInt(institucio.getOpcNotificacions()) > 0 ? true : false;
			} catch (NumberFormatException e) {
				opcnotificacions = false;
			}

			// Customer and ticket types arrive as ints and are used directly as spinner positions.
			tipocliente = institucio.getTipoCliente();
			tipoticket = institucio.getTipoTicket();

			// Format and cancellation code are parsed with no local catch. Non-numeric text shows
			// the alert dialog and stops setup.
			tipo_formatButlleta = Integer.parseInt(institucio.getFormatButlleta());

			codi_anulacio = Integer.parseInt(institucio.getCodiAnulacio());

			urldownloaddata = institucio.getUrldownloaddata();
			datalastupdate = institucio.getUltimaActualitzacio();
			txtlegal = institucio.getTextLegal();
			width_ocr = institucio.getWidthOCR();
			height_ocr = institucio.getHeightOCR();

			// If the getter throws, the pattern stays null. The back key then saves whatever is in
			// the pattern box.
			try {
				patro_butlleta = institucio.getPatroButlleta();
			}catch (Exception e){
			}


			// These lookups need setContentView to have run. Each id refers to a view in
			// activity_config.
			ll_menu_config_general = (LinearLayout) findViewById(R.id.ll_menu_config_general);
			ll_menu_config_opciones = (LinearLayout) findViewById(R.id.ll_menu_config_opciones);
			ll_menu_config_versions = (LinearLayout) findViewById(R.id.ll_menu_config_versions);
			ll_menu_config_visual = (LinearLayout) findViewById(R.id.ll_menu_config_visual);
			ll_menu_config_region = (LinearLayout) findViewById(R.id.ll_menu_config_region);
			ll_menu_config_web = (LinearLayout) findViewById(R.id.ll_menu_config_web);
			ll_menu_config_imression = (LinearLayout)findViewById(R.id.ll_menu_config_impression);
			ll_menu_config_ocr_opc = (LinearLayout) findViewById(R.id.ll_menu_config_ocr_opc);
			ll_menu_config_test = (LinearLayout) findViewById(R.id.ll_menu_config_test);
			ll_menu_config_pago = (LinearLayout) findViewById(R.id.ll_menu_config_pago);
			ll_menu_config_ocr = (LinearLayout) findViewById(R.id.ll_menu_config_ocr);

			// Pagina General:
			edt_dboidinstit = (EditText) findViewById(R.id.config_dboidinstit);
			edt_codinstit = (EditText) findViewById(R.id.config_codinstit);
			edt_nominstit = (EditText) findViewById(R.id.config_nominstit);
			edt_nomorganisme = (EditText) findViewById(R.id.config_nomorganisme);
			edt_txtcapcalera = (EditText) findViewById(R.id.config_txtcapcalera);
			edt_txtpeu = (EditText) findViewById(R.id.config_txtpeu);
			// Opcions de Color.
			lb_config_visual_color_denunciar_background = (TextView) findViewById(R.id.lb_config_visual_color_denunciar_background);

			edt_pagemissora = (EditText) findViewById(R.id.config_pagemissora);
			edt_pagmodalitat = (EditText) findViewById(R.id.config_pagmodalitat);
			edt_pagcodremdenboni = (EditText) findViewById(R.id.config_pagcodremdenboni);
			edt_pagcodtridenboni = (EditText) findViewById(R.id.config_pagcodtridenboni);
			edt_config_nombutlleta = (EditText) findViewById(R.id.config_nombutlleta);
			config_pdas_parats=(EditText)findViewById(R.id.config_pdas_parats);

			// The language spinner is filled from the idioma_array resource and preselected by
			// matching the current code against it.
			sp_codidioma = (Spinner) findViewById(R.id.sp_config_codidioma);
			sp_config_upcasecodianul =(Spinner) findViewById(R.id.sp_config_upcasecodianul);
			sp_config_ver_ocr = (Spinner) findViewById(R.id.sp_config_ver_ocr);
			sp_no_consultar_aparcare = (Spinner) findViewById(R.id.sp_config_no_consultar_aparcare);
			sp_config_intercanvi_impresores =(Spinner) findViewById(R.id.sp_config_intercanvi_impresora);
			tv_dboidpaisdefecte = (TextView) findViewById(R.id.sp_config_dboidpaisdefecte);
			tv_dboidprovdefecte = (TextView) findViewById(R.id.tv_config_dboidprovdefecte);
			tv_config_institucio = (TextView) findViewById(R.id.tv_config_institucio);
			imatgeMatricula = (ImageView) findViewById(R.id.configImageMatricula);
			btnconfigtestBroadcast = (Button) findViewById(R.id.btn_config_testBroadcast);
			tv_dboidmunidefecte = (TextView) findViewById(R.id.tv_config_dboidmunidefecte);

			sp_parammotiunonotinotificat = (Spinner) findViewById(R.id.sp_config_parammotiunonotinotificat);
			sp_parammotiunonotidenvolun = (Spinner) findViewById(R.id.sp_config_parammotiunonotidenvolun);
			sp_paramordre1infrac = (Spinner) findViewById(R.id.sp_config_paramordre1infrac);
			sp_opcdenuntran = (Spinner) findViewById(R.id.sp_config_opcdenuntran);
			sp_opcdenunconv = (Spinner) findViewById(R.id.sp_config_opcdenunconv);
			sp_opcpagament = (Spinner) findViewById(R.id.sp_config_opcpagament);
			sp_config_ver_visor_zb = (Spinner) findViewById(R.id.sp_config_ver_cercador_visor); 
			sp_config_hide_codanul = (Spinner) findViewById(R.id.sp_config_hide_codanul);
			sp_is_obligatori_observacions_o_nom = (Spinner) findViewById(R.id.sp_is_obligatori_observacions);
			sp_config_redondeodescompte = (Spinner) findViewById(R.id.sp_config_redondeodescompte);
			sp_mostra_importe_cercador = (Spinner) findViewById(R.id.sp_mostra_importe_cercador);
			sp_opc_delta_car = (Spinner) findViewById(R.id.sp_opc_delta_car);
			sp_mostra_btn_alarm = (Spinner) findViewById(R.id.sp_mostra_btn_alarm);
			edt_txtobservalcpen = (EditText) findViewById(R.id.config_txtobsrvalcpen);
			edt_txtobservalcadm = (EditText) findViewById(R.id.config_txtobsrvalcadm);
			edt_codpagmet = (EditText) findViewById(R.id.config_codpagmet);
			edt_codpagtar = (EditText) findViewById(R.id.config_codpagtar);
			edt_urlwebservice = (EditText) findViewById(R.id.config_urlwebservice);
			sp_tipo_anulacion = (Spinner) findViewById(R.id.sp_tpanulacio);
			sp_paisobligat = (Spinner) findViewById(R.id.sp_config_opcpaisobligat);
			sp_patro_legtext=(Spinner) findViewById(R.id.sp_patro_legtext);
			sp_imatges_galery_public = (Spinner) findViewById(R.id.sp_imatges_galery_public);
			sp_xlt_zip = (Spinner) findViewById(R.id.sp_config_xlt_zip);
			edt_pagnumdiesdcte = (EditText) findViewById(R.id.config_pagnumdiesdcte);
			sp_pagcodibarres = (Spinner) findViewById(R.id.sp_config_pagcodibarres);
			sp_configMenu = (Spinner) findViewById(R.id.sp_config_menu);
			sp_opcenvargsveh = (Spinner) findViewById(R.id.sp_config_opcenbargsveh);
			sp_opcprovcontalcoho = (Spinner) findViewById(R.id.sp_config_opcprovcontalcoho);
			sp_opcfoto = (Spinner) findViewById(R.id.sp_config_opcfoto);
			sp_config_opc_mostrar_logo_client = (Spinner) findViewById(R.id.sp_config_opc_mostrat_logo_cliente);
			sp_opcgpslocinfracc = (Spinner) findViewById(R.id.sp_config_opcgpslocinfracc);
			sp_aparcare = (Spinner) findViewById(R.id.sp_config_aparcare);
			// sp_opcanulacio is bound to the same view as sp_tipo_anulacion (R.id.sp_tpanulacio).
			sp_opcanulacio = (Spinner) findViewById(R.id.sp_tpanulacio);
			sp_opcconsultadgt = (Spinner) findViewById(R.id.sp_consultadgt);
			sp_retirada_grua = (Spinner) findViewById(R.id.sp_config_retirada_grua);
			sp_opctest = (Spinner) findViewById(R.id.sp_config_opctest);
			edt_urldownloaddata = (EditText) findViewById(R.id.config_urldownloaddata);
			edt_datalastupdate = (EditText) findViewById(R.id.config_datalastupdate);
			sp_opctextlegal = (Spinner) findViewById(R.id.sp_config_opctxtlegal);
			edt_textlegal = (EditText) findViewById(R.id.config_txtlegal);
			sp_tipocliente = (Spinner) findViewById(R.id.sp_config_tipocliente);
			sp_config_opc_mat_especials = (Spinner) findViewById(R.id.sp_config_opc_mat_especials);
			sp_tipoformatbutlleta = (Spinner) findViewById(R.id.sp_config_formatButlleta);
			sp_codianulacio = (Spinner) findViewById(R.id.sp_config_codianulacio);
			sp_opcdataimatges = (Spinner) findViewById(R.id.sp_config_opcdataimatges);
			sp_img_pdf = (Spinner) findViewById(R.id.sp_img_pdf);
			sp_multidioma = (Spinner) findViewById(R.id.sp_multidioma);
			sp_signaturadigital = (Spinner) findViewById(R.id.sp_signaturadigital);
			sp_ocr = (Spinner) findViewById(R.id.sp_ocr);
			sp_grua = (Spinner) findViewById(R.id.sp_grua);
			sp_localitzacio = (Spinner) findViewById(R.id.sp_localitzacio);
			sp_notif = (Spinner) findViewById(R.id.sp_notificacions);
			edt_width_ocr = (EditText) findViewById(R.id.editWidthOCR);
			edt_height_ocr = (EditText) findViewById(R.id.editHeightOCR);
			edt_frames_ocr = (EditText) findViewById(R.id.editFramesOCR);
			edt_patro_butlleta = (EditText) findViewById(R.id.editPatroButlleta);
			sp_resolutions = (Spinner) findViewById(R.id.sp_resolutions);
			sp_xalocTest = (Spinner) findViewById(R.id.sp_xaloc_test);
			sp_impressio_directe = (Spinner) findViewById(R.id.sp_impressio_directe);
			sp_comprovar_zb_online = (Spinner) findViewById(R.id.sp_comprovarzbonline);
			sp_config_isdebug = (Spinner) findViewById(R.id.sp_config_isdebug);
			sp_config_opc_comprobar_todas_zonas = (Spinner) findViewById(R.id.sp_config_opc_comprobar_todas_zonas);
			sp_origenes_denuncia = (Spinner) findViewById(R.id.sp_origen_denuncia);
			sp_tipo_solicitud_infraccion = (Spinner) findViewById(R.id.sp_tipo_solicitud_infraccion);
			sp_config_ver_listas_zonas = (Spinner) findViewById(R.id.sp_config_ver_listas_zonas);
			sp_config_visual_color_denunciar = (Spinner) findViewById(R.id.sp_config_visual_color_denunciar);
			sp_add_fotos=(Spinner) findViewById(R.id.sp_opc_addfotos);

			// The stored add-photos value is the spinner position itself. Text that does not parse
			// selects position 0.
			try{
				int Add_fotos = Integer.parseInt(add_fotos);
				sp_add_fotos.setSelection(Add_fotos);
			}catch(Exception e){
				sp_add_fotos.setSelection(0);
			}

			sp_codianulacio.setSelection(codi_anulacio);
			sp_tipoformatbutlleta.setSelection(tipo_formatButlleta);
			edt_dboidinstit.setText(dboidinstit);
			edt_codinstit.setText(codinstit);
			edt_nominstit.setText(nominstit);
			edt_nomorganisme.setText(nomorganisme);
			edt_txtcapcalera.setText(txtcapcalera);
			edt_txtpeu.setText(txtpeu);
			edt_pagemissora.setText(pagemissora);
			edt_pagmodalitat.setText(pagmodalitat);
			edt_pagcodremdenboni.setText(pagcodremdenboni);
			edt_pagcodtridenboni.setText(pagcodtridenboni);
			edt_config_nombutlleta.setText(config_nombutlleta);
			String[] idiomes = getResources().getStringArray(R.array.idioma_array);
			List list_idiomes = Arrays.asList(idiomes);
			// indexOf returns -1 when the current language code is not one of the array entries.
			int posicio = list_idiomes.indexOf(codidioma);
			sp_codidioma.setSelection(posicio);
			// Stays 0 when the stored zone-list value is not a number.
			int mostrar_totes_zones = 0;
			try {
				mostrar_totes_zones = Integer.parseInt(institucio.getVer_listas_zonas());
			}catch(NumberFormatException e) {
				//El valor inicial es 0.
			}

			// Any stored value other than "0" shows position 1.
			if(!val_opcupcodianul.equals("0"))
				sp_config_upcasecodianul.setSelection(1);
			else
				sp_config_upcasecodianul.setSelection(0);

			if(!intercanvi_impresores.equals("0"))
				sp_config_intercanvi_impresores.setSelection(1);
			else
				sp_config_intercanvi_impresores.setSelection(0);

			// Registered after the preselection above. A Spinner still reports its current
			// position once after its first layout, so this writes the loaded value back once.
			// Later picks store the new position in the database and then on the institution
			// object.
			sp_config_intercanvi_impresores.setOnItemSelectedListener(new OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					butlletiDB.updateInstparamCamp("INTERCANVI_IMPRESORES", String.valueOf(position), "", IniciBBDD.institucio);
					institucio.setIntecanviImpresores(String.valueOf(position));
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent){

				}
			});

			// Only "1" selects position 1. Any other stored text shows position 0, and a null
			// value throws into the alert dialog.
			if (institucio.getCercadorMostrarImport().equals("1"))
				sp_mostra_importe_cercador.setSelection(1);
			else
				sp_mostra_importe_cercador.setSelection(0);
			sp_mostra_importe_cercador.setOnItemSelectedListener(new OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
					// Re-reads the institution from the singleton on each selection, then writes
					// the database and that object in the same step.
					Institucio ins = SingletonInstitucion.getInstance().getInstitucio();
					if (position == 1) {
						butlletiDB.updateInstparamCamp("CERCADOR_MOSTRA_IMPORT", "1", "", ins);
						ins.setCercadorMostrarImport("1");
					}else{
						butlletiDB.updateInstparamCamp("CERCADOR_MOSTRA_IMPORT", "0", "", ins);
						ins.setCercadorMostrarImport("0");
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent){

				}
			});

			if (institucio.getOpcAlarm().equals("1"))
				sp_mostra_btn_alarm.setSelection(1);
			else
				sp_mostra_btn_alarm.setSelection(0);
			sp_mostra_btn_alarm.setOnItemSelectedListener(new OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
					Institucio ins = SingletonInstitucion.getInstance().getInstitucio();
					if (position == 1) {
						butlletiDB.updateInstparamCamp("OPC_ALARM", "1", "", ins);
						ins.setOpcAlarm("1");
					}else{
						butlletiDB.updateInstparamCamp("OPC_ALARM", "0", "", ins);
						ins.setOpcAlarm("0");
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent){

				}
			});

			if (institucio.getMenu_deltacar().equals("1"))
				sp_opc_delta_car.setSelection(1);
			else
				sp_opc_delta_car.setSelection(0);
			sp_opc_delta_car.setOnItemSelectedListener(new OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
					Institucio ins = SingletonInstitucion.getInstance().getInstitucio();
					if (position == 1) {
						butlletiDB.updateInstparamCamp("MENU_DELTACAR", "1", "", ins);
						ins.setMenu_Deltacar("1");
					}else{
						butlletiDB.updateInstparamCamp("MENU_DELTACAR", "0", "", ins);
						ins.setMenu_Deltacar("0");
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent){

				}
			});

			// Reads the PDF image flag from the singleton instead of the cached institucio field.
			// Only "1" selects position 1.
			if (SingletonInstitucion.getInstance().getInstitucio().getImg_Pdf().equals("1"))
				sp_img_pdf.setSelection(1);
			else
				sp_img_pdf.setSelection(0);
			sp_img_pdf.setOnItemSelectedListener(new OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
					Institucio ins = SingletonInstitucion.getInstance().getInstitucio();
					if (position == 1) {
						butlletiDB.updateInstparamCamp("IMG_PDF", "1", "", ins);
						ins.setImg_Pdf("1");
					}else{
						butlletiDB.updateInstparamCamp("IMG_PDF", "0", "", ins);
						ins.setImg_Pdf("0");
					}

				}
				@Override
				public void onNothingSelected(AdapterView<?> parent){

				}
			});

			sp_add_fotos.setOnItemSelectedListener(new OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
					String value=String.valueOf(position);
					butlletiDB.updateInstparamCamp("OPC_ADDFOTOS",value , "", institucio);
					institucio.setAddFotos(value);
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent){

				}
			});

			// The rounding type is used directly as a position. Non-numeric text reaches the alert
			// dialog.
			sp_config_redondeodescompte.setSelection(Integer.parseInt(tipo_descompte));
			sp_config_redondeodescompte.setOnItemSelectedListener(new OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
					// Reads the spinner's own position, which for this callback is the same value
					// as the position argument.
					int posicio = sp_config_redondeodescompte.getSelectedItemPosition();
					String opcion = String.valueOf(posicio);
					butlletiDB.updateInstparamCamp("REDONDEODESCOMPTE", opcion, "", IniciBBDD.institucio);
					institucio.setTipo_descompte(opcion);

				}
				@Override
				public void onNothingSelected(AdapterView<?> parent){

				}
			});

			sp_config_ver_listas_zonas.setSelection(mostrar_totes_zones);
			sp_config_ver_listas_zonas.setOnItemSelectedListener(new OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
					int posicio = sp_config_ver_listas_zonas.getSelectedItemPosition();
					String opcion = String.valueOf(posicio);
					butlletiDB.updateInstparamCamp("VER_LISTAS_ZONAS", opcion, "", IniciBBDD.institucio);
					institucio.setVer_listas_zonas(opcion);

				}
				@Override
				public void onNothingSelected(AdapterView<?> parent){

				}
			});

			// Stays 0 when the stored viewer setting is not a number.
			int ver_cercador_visor = 0;
			try {
				ver_cercador_visor = Integer.parseInt(institucio.getVer_visor_cercador());
			}catch(NumberFormatException e) {
				//El valor inicial es 0.
			}	
			sp_config_ver_visor_zb.setSelection(ver_cercador_visor);

			sp_config_ver_visor_zb.setOnItemSelectedListener(new OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
					int posicio = sp_config_ver_visor_zb.getSelectedItemPosition();
					String opcion = String.valueOf(posicio);
					butlletiDB.updateInstparamCamp("VER_VISOR_CERCADOR_ZB", opcion, "", IniciBBDD.institucio);
					institucio.setVer_visor_cercador(opcion);

				}
				@Override
				public void onNothingSelected(AdapterView<?> parent){

				}
			});

			int ver_cercador_visorocr = 0;
			try {
				ver_cercador_visorocr = Integer.parseInt(institucio.getVer_ocr());
			}catch(NumberFormatException e) {
				//El valor inicial es 0.
			}
			sp_config_ver_ocr.setSelection(ver_cercador_visorocr);

			sp_config_ver_ocr.setOnItemSelectedListener(new OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
					int posicio = sp_config_ver_ocr.getSelectedItemPosition();
					String opcion = String.valueOf(posicio);
					butlletiDB.updateInstparamCamp("VER_OCR", opcion, "", IniciBBDD.institucio);
					institucio.setVer_ocr(opcion);

				}
				@Override
				public void onNothingSelected(AdapterView<?> parent){

				}
			});

			// The text is filled before the watcher is added, so loading it does not trigger a
			// save.
			config_pdas_parats.setText(institucio.getPdasParats());
			config_pdas_parats.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// An empty box is saved as an empty string, which clears the setting.
					String palabrasPdasParats="";
					if(s.length() != 0)
					{
						palabrasPdasParats = s.toString();

						// Saves only when every comma-separated name has at least 2 characters.
						// "AB,CD" is saved. "AB,C" waits for more typing. "AB,,CD" is skipped
						// because of the empty piece. "AB," is saved as typed, because split drops
						// trailing empty pieces and leaves only "AB" to check.
						String[] pdasParatsArray = palabrasPdasParats.split(",");
						for (String pdasParats : pdasParatsArray) {
							if (pdasParats.length() < 2)
								return;
						}
					}
					try{
						butlletiDB.updateInstparamCamp("PDAS_PARATS", palabrasPdasParats, "", IniciBBDD.institucio);
						institucio.setPdasParats(palabrasPdasParats);
					}catch(Exception ex){
						// A failed write is logged only when a session exists. Otherwise it is
						// ignored.
						SessionSingleton sessionSingleton = SessionSingleton.getInstance();
						if (sessionSingleton.hasSession()) {
							Utilities.escriureLog("Error update PDAS_PARATS a Config" + ex, sessionSingleton.getSession());
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			//nomButlleta
			edt_config_nombutlleta.addTextChangedListener(new TextWatcher() {

				// Saves on every keystroke, so each partial name is written in turn. The box was
				// filled before this watcher was added, so the initial text is not written again.
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try{
						butlletiDB.updateInstparamCamp("NOM_BUTLLETI", s.toString(), "", institucio);
						institucio.setNomButlleta(s.toString());
					}catch(Exception ex){

					}


				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			// This runs before the colour adapter is set. The stored colour is selected again
			// after the adapter is attached below.
			sp_config_visual_color_denunciar.setSelection(0);
			// The test button only sends the app's stop-services broadcast through Utilities. It
			// changes no setting.
			btnconfigtestBroadcast.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Utilities.sendBroadCastStopServices(context);

				}
			});

			try {
				// hashmap origens de denuncia
				hm_origendenuncia = butlletiDB
						.get_origenes_denuncia(SessionSingleton.getInstance().getSession());
				// Each entry becomes "number - name". For example, SMARTPHONE=3 gives "3 -
				// SMARTPHONE". Its position is counted in the same pass as the list is built, so
				// it matches the HashMap order used for the list. Without a SMARTPHONE entry,
				// position 0 is selected.
				if (hm_origendenuncia.size() > 0) {
					int posicio_final = 0;
					Integer comptador = 0;
					List<String> spinnerArray_stringCombuscat = new ArrayList<String>();
					for (Iterator<Map.Entry<String, Integer>> it = hm_origendenuncia
							.entrySet().iterator(); it.hasNext();) {
						Map.Entry<String, Integer> entry = it.next();

						spinnerArray_stringCombuscat.add(entry.getValue().toString() + " - " + entry.getKey().toString());
						if(entry.getKey().toString().equals("SMARTPHONE")){
							posicio_final = comptador;
						}
						comptador++;
						it.remove();
					}
					ArrayAdapter<String> preguntaAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.singleline_spinner_dropdown, spinnerArray_stringCombuscat);
					sp_origenes_denuncia.setAdapter(preguntaAdapter);
					sp_origenes_denuncia.setSelection(posicio_final);
				} else {
					List<String> spinnerArray_stringCombuscat = new ArrayList<String>();
					spinnerArray_stringCombuscat.add(getResources().getString(R.string.app_no_te_origen_denuncia));
					ArrayAdapter<String> preguntaAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.singleline_spinner_dropdown, spinnerArray_stringCombuscat);
					sp_origenes_denuncia.setAdapter(preguntaAdapter);
					sp_origenes_denuncia.setSelection(0);
				}
			} catch (Exception e) {
				Log.e(TAGE, e.toString());
			}

			ConstColors cc = new ConstColors(context);
			List<ConstColors.ZBSearchColors> colorArray = cc.getZBSearchColors();
			CustomColorsAdapter colorsAdapter = new CustomColorsAdapter(context, colorArray);
			sp_config_visual_color_denunciar.setAdapter(colorsAdapter);
			// The stored colour number is used as an index into the color list from ConstColors.
			// Non-numeric text reaches the alert dialog.
			sp_config_visual_color_denunciar.setSelection(Integer.parseInt(institucio.getVisualColorDenunciarZb()));
			sp_config_visual_color_denunciar.setOnItemSelectedListener(new OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
					String opcion = String.valueOf(position);
					institucio.setVisualColorDenunciarZb(opcion);
					butlletiDB.updateInstparamCamp("VISUAL_COLOR_DENUNCIAR_ZB", opcion, "", IniciBBDD.institucio);

				}
				@Override
				public void onNothingSelected(AdapterView<?> parent){

				}
			});

			tv_config_institucio.setText(_institucio);
			tv_dboidpaisdefecte.setText(institucio.getPais());
			tv_dboidprovdefecte.setText(institucio.getProvincia());
			tv_dboidmunidefecte.setText(institucio.getMunicipi());
			device_id = institucio.getDeviceId();
			tv_device_id = (TextView) findViewById(R.id.tv_device_id);
			// A null device id is shown as a fixed message instead of an empty field.
			if(device_id != null) {
				tv_device_id.setText(device_id);
			}else{
				tv_device_id.setText("DeviceId no es reconegut");
			}
			// These defaults are shown until later events change them. The licence file check just
			// below can change the file text, and the AsyncTask's onPostExecute later replaces the
			// licence text.
			tv_licencia_ocr = (TextView) findViewById(R.id.tv_licencia_ocr);
			tv_licencia_ocr.setText("No n'hi ha licencia Ocr");
			tv_ocr_file_lic = (TextView) findViewById(R.id.tv_ocr_file_lic);
			tv_ocr_file_lic.setText("No n'hi ha file de Licencia");

			String lv_ARELL = institucio.getLV_ARELL();
			// The licence file name comes from the institution and is resolved against the app
			// data root.
			File licenseFile = new File(IniciBBDD.session.getArrelApp_dades(), lv_ARELL);
			if(licenseFile.exists()){
				tv_ocr_file_lic.setText("File de Licencia al seu lloc");
			}
			// Spinner motiu no notificacio
			ArrayAdapter<String> dataAdapter_motius = new ArrayAdapter<String>(
					getApplicationContext(),
					R.layout.singleline_spinner_dropdown,
					institucio.getLlistaNon());
			// Both reason spinners share one adapter, and it is used only when the reason list is
			// not empty. ArrayAdapter.getItemId returns the position itself, so a stored "2"
			// selects position 2. The back key compares getSelectedItemId, which is that same
			// position.
			if (institucio.getLlistaNon().size() != 0) {

				sp_parammotiunonotinotificat.setAdapter(dataAdapter_motius);
				if (parammotiunonotinotificat != null) {
					long position = dataAdapter_motius.getItemId(Integer
							.parseInt(parammotiunonotinotificat));
					sp_parammotiunonotinotificat
							.setSelection((int) position);
				}

				// motius no noti de devolucio.
				sp_parammotiunonotidenvolun.setAdapter(dataAdapter_motius);
				if (parammotiunonotidenvolun != null) {
					long position_espinerdevolucio = dataAdapter_motius
							.getItemId(parammotiunonotidenvolun);
					sp_parammotiunonotidenvolun
							.setSelection((int) position_espinerdevolucio);
				}

			}
			// Spinner DetInfracc
			List<String> arrayrlistatmp = butlletiDB.getLlista("DETINFRAC");
			ArrayAdapter<String> dataAdapter_detinfraccio = new ArrayAdapter<String>(
					getApplicationContext(),
					R.layout.singleline_spinner_dropdown, arrayrlistatmp);

			sp_paramordre1infrac.setAdapter(dataAdapter_detinfraccio);
			// getPosition returns -1 when the stored detail is not in the DETINFRAC list; the
			// spinner then stays on the first entry.
			long position = dataAdapter_detinfraccio.getPosition(paramordre1infrac);
			if (position >= 0)
				sp_paramordre1infrac.setSelection((int) position);

			// An empty or null xlt zip value leaves the spinner on its default. Any other value
			// must parse as a position.
			if (institucio.getSomXltZip() != null && institucio.getSomXltZip().length() > 0)
				sp_xlt_zip.setSelection(Integer.parseInt(institucio.getSomXltZip()));

			if (opcdenuntran.equals("0"))
				sp_opcdenuntran.setSelection(0);
			else
				sp_opcdenuntran.setSelection(1);
			// Only "0" hides the client logo. Every other value, including the "1" default, shows
			// position 1.
			if(str_mostrar_logo_client.equals("0"))
				sp_config_opc_mostrar_logo_client.setSelection(0);
			else
				sp_config_opc_mostrar_logo_client.setSelection(1);

			if (no_consultar_aparcare) {
				sp_no_consultar_aparcare.setSelection(1);
			}else {
				sp_no_consultar_aparcare.setSelection(0);
			}

			if (mat_especials.equals("0"))
				sp_config_opc_mat_especials.setSelection(0);
			else
				sp_config_opc_mat_especials.setSelection(1);

			// Inverted mapping. A stored flag of true shows position 0. The back key inverts it
			// the same way, treating true as "0".
			if(isMostrarTodasZones)
				sp_config_opc_comprobar_todas_zonas.setSelection(0);
			else
				sp_config_opc_comprobar_todas_zonas.setSelection(1);

			if(isObligatoriNumoObservacions)
				sp_is_obligatori_observacions_o_nom.setSelection(1);
			else
				sp_is_obligatori_observacions_o_nom.setSelection(0);

			if(copiarCarpetaPublica)
				sp_imatges_galery_public.setSelection(1);
			else
				sp_imatges_galery_public.setSelection(0);

			if (opcdenunconv.equals("0"))
				sp_opcdenunconv.setSelection(0);
			else
				sp_opcdenunconv.setSelection(1);

			// "0" and "1" select their positions. Any other stored value leaves the spinner as it
			// was and writes "0" to PAIS_OBLIGATORI as an int parameter.
			if (institucio.getPaisObligatori().equals("0"))
				sp_paisobligat.setSelection(0);
			else if (institucio.getPaisObligatori().equals("1"))
				sp_paisobligat.setSelection(1);
			else
				butlletiDB.updateInstparamCamp("PAIS_OBLIGATORI", "0", "int",
						IniciBBDD.institucio);

			// The legal-text pattern is matched by item text against config_patro_legtext. With no
			// match, the spinner keeps its default.
			ArrayAdapter<CharSequence> adapterLegTex = ArrayAdapter.createFromResource(getApplicationContext(), R.array.config_patro_legtext, android.R.layout.simple_spinner_item);
			String patro_legtext=institucio.getPatroLegtext();

			for (int i = 0; i < adapterLegTex.getCount(); i++) {
				if (adapterLegTex.getItem(i).equals(patro_legtext)) {
					sp_patro_legtext.setSelection(i);
					break;
				}
			}

			if (institucio.getPaisObligatori().equals("0"))
				sp_paisobligat.setSelection(0);
			else if (institucio.getPaisObligatori().equals("1"))
				sp_paisobligat.setSelection(1);
			else
				butlletiDB.updateInstparamCamp("PAIS_OBLIGATORI", "0", "int",
						IniciBBDD.institucio);

			try {

				// Payment options come from the institution. The stored value is their position.
				// Any failure is printed and leaves the spinner unset, without stopping setup.
				ArrayAdapter<String> dataAdapter_pagament = new ArrayAdapter<String>(
						getApplicationContext(),
						R.layout.singleline_spinner_dropdown,
						institucio.getArrOpcPagamet());

				sp_opcpagament.setAdapter(dataAdapter_pagament);
				long posicio_pagament = Integer.parseInt(opcpagament);

				sp_opcpagament.setSelection((int) posicio_pagament);

			} catch (Exception e) {
				e.printStackTrace();
			}
			edt_txtobservalcpen.setText(txtobservalcpen);
			edt_txtobservalcadm.setText(txtobservalcadm);
			edt_codpagmet.setText(codpagmet);
			edt_codpagtar.setText(codpagtar);
			edt_urlwebservice.setText(urlwebservice);
			edt_urldownloaddata.setText(urldownloaddata);
			edt_datalastupdate.setText(datalastupdate);
			// Concatenating with "" turns the int into text for the box.
			edt_pagnumdiesdcte.setText("" + pagnumdiesdcte);
			edt_textlegal.setText(txtlegal);
			edt_width_ocr.setText(width_ocr);
			edt_height_ocr.setText(height_ocr);
			edt_frames_ocr.setText(frames_ocr);
			edt_patro_butlleta.setText(patro_butlleta);

			// Keeps the stored type inside the adapter's range. For example, with 3 entries and a
			// stored 5, position 2 is selected and tpanulacio becomes 2.
			if(sp_tipo_anulacion.getAdapter().getCount()-1 < tpanulacio)
				tpanulacio = sp_tipo_anulacion.getAdapter().getCount()-1;

			sp_tipo_anulacion.setSelection(tpanulacio);
			sp_tipocliente.setSelection(tipocliente);
			sp_pagcodibarres.setSelection(pagcodibarres);

			if (!opcenvargsveh)
				sp_opcenvargsveh.setSelection(0);
			else
				sp_opcenvargsveh.setSelection(1);
			if (!opcprovcontalcoho)
				sp_opcprovcontalcoho.setSelection(0);
			else
				sp_opcprovcontalcoho.setSelection(1);
			if (!opcfoto)
				sp_opcfoto.setSelection(0);
			else
				sp_opcfoto.setSelection(1);
			if (!opcgpslocinfracc)
				sp_opcgpslocinfracc.setSelection(0);
			else
				sp_opcgpslocinfracc.setSelection(1);
			if (!aparcare)
				sp_aparcare.setSelection(0);
			else
				sp_aparcare.setSelection(1);
			if (!opcconsultadgt)
				sp_opcconsultadgt.setSelection(0);
			else
				sp_opcconsultadgt.setSelection(1);
			if (!hide_codanul)
				sp_config_hide_codanul.setSelection(0);			
			else
				sp_config_hide_codanul.setSelection(1);

			if (opctest)
				sp_opctest.setSelection(1);
			else
				sp_opctest.setSelection(0);

			if(xaloc_test)
				sp_xalocTest.setSelection(1);
			else
				sp_xalocTest.setSelection(0);

			if (impressio_directe)
				sp_impressio_directe.setSelection(1);
			else
				sp_impressio_directe.setSelection(0);

			if (comprovar_zb_online)
				sp_comprovar_zb_online.setSelection(1);
			else
				sp_comprovar_zb_online.setSelection(0);

			if (isdebug)
				sp_config_isdebug.setSelection(1);
			else
				sp_config_isdebug.setSelection(0);

			if (!opctxtlegal)
				sp_opctextlegal.setSelection(0);
			else
				sp_opctextlegal.setSelection(1);
			if (!opcdataimatges)
				sp_opcdataimatges.setSelection(0);			
			else
				sp_opcdataimatges.setSelection(1);
			if (!opcmultidioma)
				sp_multidioma.setSelection(0);			
			else
				sp_multidioma.setSelection(1);
			if (!opcsignaturadigital)
				sp_signaturadigital.setSelection(0);	
			else
				sp_signaturadigital.setSelection(1);
			// The camera resolution list is built only when OCR is already enabled in the stored
			// settings.
			if (!opcocr)
				sp_ocr.setSelection(0);		
			else{
				sp_ocr.setSelection(1);
				enxufarSpinerResolutions();
			}
			if (!opcgrua)
				sp_grua.setSelection(0);		
			else
				sp_grua.setSelection(1);
			if (!opclocalitzacio)
				sp_localitzacio.setSelection(0);		
			else
				sp_localitzacio.setSelection(1);
			if (!opcnotificacions)
				sp_notif.setSelection(0);		
			else
				sp_notif.setSelection(1);

			// Stored as a position. Non-numeric text reaches the alert dialog.
			sp_retirada_grua.setSelection(Integer.parseInt(retiradaGrua));

			try {
				tipo_Solicitud_infraccion = institucio.getTipo_solicitud_infraccion();
				// A missing type is stored as "1" at once and used as the loaded value. The same
				// happens if reading the type throws.
				if(tipo_Solicitud_infraccion == null || tipo_Solicitud_infraccion.equals("")) {
					butlletiDB.updateInstparamCamp("TIPO_SOLICITUD_INFRACCION", "1", "", IniciBBDD.institucio);
					tipo_Solicitud_infraccion = "1";
				}
			}
			catch(Exception e){
				butlletiDB.updateInstparamCamp("TIPO_SOLICITUD_INFRACCION", "1", "", IniciBBDD.institucio);
				tipo_Solicitud_infraccion = "1";
			}
			sp_tipo_solicitud_infraccion.setSelection(Integer.parseInt(tipo_Solicitud_infraccion));

		} catch (Exception e) {
			// Any setup error shows its message. Confirming closes the screen, and the return
			// skips all listener setup below.
			new AlertDialog.Builder(Config.this, R.style.AlertDialog)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.config_dialog_title)
					.setMessage(e.getMessage())
					.setPositiveButton(R.string.msg_si,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).show();
			return;
		}
		// Spinner menu opcions
		sp_configMenu.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
				String menu_elegit_sp = sp_configMenu.getSelectedItem().toString();
				Log.i("menu", menu_elegit_sp);
				if (menu_elegit_sp.equals("CARPETA")) {
					Intent intent = new Intent(Config.this, CarpetaActiviti.class);
					startActivity(intent);
				}else {
					dialMenu(menu_elegit_sp);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent){

			}
		});
		// Writes the chosen pattern text under patro_legtext on every selection, including the one
		// reported after first layout.
		sp_patro_legtext.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
				String patro_legtext= sp_patro_legtext.getSelectedItem().toString();
				butlletiDB.updateInstparamCamp("patro_legtext", patro_legtext, "", IniciBBDD.institucio);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent){

			}

		});
		sp_retirada_grua.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
				// Stores the position as the tow-removal value and mirrors it on the institution.
				butlletiDB.updateInstparamCamp("RETIRADA_GRUA", String.valueOf(position), "", IniciBBDD.institucio);
				institucio.setRetirada_grua(String.valueOf(position));
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent){

			}
		});

		sp_ocr.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
				// On "SI" the OCR options row and the plate image are shown, and the image is
				// resized using the stored OCR height. Any other choice hides only the options
				// row.
				if(sp_ocr.getSelectedItem().toString().equals("SI")){
					ll_menu_config_ocr_opc.setVisibility(View.VISIBLE);
					int altura_patro_ocr = Integer.parseInt(institucio.getHeightOCR());
					recargarPatroMatricula(altura_patro_ocr);
					imatgeMatricula.setVisibility(View.VISIBLE);

				}
				else
					ll_menu_config_ocr_opc.setVisibility(View.GONE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent){

			}
		});
		sp_grua.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id){

				// The tow option and the location option steer each other. Choosing "SI" here
				// moves the other spinner to position 0, and any other choice moves it to position
				// 1.
				if(sp_grua.getSelectedItem().toString().equals("SI"))
					sp_localitzacio.setSelection(0);
				else
					sp_localitzacio.setSelection(1);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent){

			}
		});
		sp_localitzacio.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id){

				if(sp_localitzacio.getSelectedItem().toString().equals("SI"))
					sp_grua.setSelection(0);
				else
					sp_grua.setSelection(1);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent){

			}
		});
		sp_config_opc_mostrar_logo_client.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id){

				// Picks position 1 for "SI" and 0 otherwise, on the same spinner that fired.
				if(sp_config_opc_mostrar_logo_client.getSelectedItem().toString().equals("SI"))
					sp_config_opc_mostrar_logo_client.setSelection(1);
				else
					sp_config_opc_mostrar_logo_client.setSelection(0);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent){

			}
		});

		sp_resolutions.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Entries are built as width_height by enxufarSpinerResolutions. For example,
				// "1280_720" gives underscore index 4, width "1280" and height "720".
				int indexRaya = sp_resolutions.getSelectedItem().toString()
						.indexOf("_");

				String width = sp_resolutions.getSelectedItem().toString()
						.substring(0, indexRaya);

				String height = sp_resolutions.getSelectedItem().toString()
						.substring(indexRaya + 1);

				// Filling the boxes counts as an edit, so the back key saves the new width and
				// height if they differ from the loaded ones.
				edt_width_ocr.setText(width);
				edt_height_ocr.setText(height);
				int altura_patro_ocr = Integer.parseInt(height);
				recargarPatroMatricula(altura_patro_ocr);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		sp_opctextlegal.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {

				// The legal text box can be edited only while the option shows "SI".
				if (sp_opctextlegal.getSelectedItem().toString().equals("SI")) {
					edt_textlegal.setEnabled(true);
				} else {
					edt_textlegal.setEnabled(false);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});


    try{
	    String lv_ARELL = institucio.getLV_ARELL();

	    File licenseFile = new File(IniciBBDD.session.getArrelApp_dades(), lv_ARELL);
	    
	    licenseFile.exists();

  } catch (Exception e) {
  }
 
}



	/**
	 * Sets the plate image's layout width and height from desiredSize. requestLayout is needed
	 * because changing LayoutParams fields in place does not re-measure the view by itself.
	 */
	private void recargarPatroMatricula(int altura_patro_ocr) {
		Size desiredSize = new Size(0, 0);

		imatgeMatricula.getLayoutParams().height = desiredSize.getHeight();
		imatgeMatricula.getLayoutParams().width = desiredSize.getWidth();
		imatgeMatricula.requestLayout();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("configmenu", "configmenu");
		if(!sp_configMenu.getSelectedItem().toString().equals(item_menu_elegit)){

			item_menu_elegit_now = sp_configMenu.getSelectedItem().toString();
			dialMenu(item_menu_elegit_now);
			Log.d("configmenu", sp_configMenu.getSelectedItem().toString());
		}
		// For back, each field is compared with its loaded value and only differences go into cv.
		// A null loaded string always counts as changed, so its box text is stored even if empty.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ContentValues cv = new ContentValues();

			if (dboidinstit == null
					|| !dboidinstit.equals(edt_dboidinstit.getText().toString())) {
				cv.put("dboidinstit", edt_dboidinstit.getText().toString());
			}
			if (codinstit == null
					|| !codinstit.equals(edt_codinstit.getText().toString())) {
				cv.put("codinstit", edt_codinstit.getText().toString());
			}
			if (nominstit == null
					|| !nominstit.equals(edt_nominstit.getText().toString())) {
				cv.put("nominstit", edt_nominstit.getText().toString());
			}
			if (nomorganisme == null
					|| !nomorganisme.equals(edt_nomorganisme.getText()
							.toString())) {
				cv.put("nomorganisme", edt_nomorganisme.getText().toString());
			}

			// The flag is added only when the spinner moved away from the loaded state in either
			// direction.
			if(sp_is_obligatori_observacions_o_nom.getSelectedItemPosition() == 1 && !isObligatoriNumoObservacions)
				cv.put("is_observacions_oblig", "1");
			else if(sp_is_obligatori_observacions_o_nom.getSelectedItemPosition() == 0 && isObligatoriNumoObservacions)
				 cv.put("is_observacions_oblig", "0");

			if (txtcapcalera == null
					|| !txtcapcalera
					.equals(edt_txtcapcalera.getText().toString())) {
				cv.put("txtcapcalera", edt_txtcapcalera.getText().toString());
			}
			if (txtpeu == null
					|| !txtpeu.equals(edt_txtpeu.getText().toString())) {
				cv.put("txtpeu", edt_txtpeu.getText().toString());
			}
			if (pagemissora == null
					|| !pagemissora.equals(edt_pagemissora.getText()
							.toString())) {
				cv.put("pagemissora", edt_pagemissora.getText().toString());
			}
			if (pagmodalitat == null
					|| !pagmodalitat.equals(edt_pagmodalitat.getText()
							.toString())) {
				cv.put("pagmodalitat", edt_pagmodalitat.getText().toString());
			}
			if (pagcodremdenboni == null
					|| !pagcodremdenboni.equals(edt_pagcodremdenboni.getText()
							.toString())) {
				cv.put("pagcodremdenboni", edt_pagcodremdenboni.getText()
						.toString());
			}
			if (pagcodtridenboni == null
					|| !pagcodtridenboni.equals(edt_pagcodtridenboni.getText()
							.toString())) {
				cv.put("pagcodtridenboni", edt_pagcodtridenboni.getText()
						.toString());
			}

			// The new language also goes to AppPreferences at once, before the confirmation
			// dialog, so choosing NO later does not undo it there.
			if (codidioma == null
					|| !codidioma.equals(sp_codidioma.getSelectedItem()
							.toString())) {
				cv.put("codidioma", sp_codidioma.getSelectedItem().toString());
				AppPreferences.getInstance(this).setLanguage((sp_codidioma.getSelectedItem().toString()));
			}

			// Motius de no notificacio.
			if (institucio.getLlistaNon().size() != 0) {
				// Compared with the spinner's item id, which for an ArrayAdapter is its position.
				// A null stored reason always writes the current one.
				if (parammotiunonotinotificat == null
						|| Integer.parseInt(parammotiunonotinotificat) != sp_parammotiunonotinotificat
								.getSelectedItemId()) {
					cv.put("param_motiunonoti_notificat", sp_parammotiunonotinotificat.getSelectedItemId());
				}
				if (parammotiunonotidenvolun == null
						|| parammotiunonotidenvolun != sp_parammotiunonotidenvolun
								.getSelectedItemId()) {
					cv.put("param_motiunonoti_denvolun",
							sp_parammotiunonotidenvolun.getSelectedItemId());

				}
			}
			// Detall Infraccio.
			if (paramordre1infrac == null
					|| !paramordre1infrac.equals(sp_paramordre1infrac
							.getSelectedItem().toString())) {
				cv.put("param_ordre1_infrac", sp_paramordre1infrac
						.getSelectedItem().toString());
			}

			// Writes both the type and a derived on/off flag. Position 0 gives opc_anulacio 0, and
			// position 2 gives TPANULACIO 2 with opc_anulacio 1.
			if (tpanulacio != sp_tipo_anulacion.getSelectedItemPosition()) {
				cv.put("TPANULACIO", sp_tipo_anulacion.getSelectedItemPosition());
				if(sp_tipo_anulacion.getSelectedItemPosition()== 0)
					cv.put("opc_anulacio", 0);
				else
					cv.put("opc_anulacio", 1);
			}
			// An empty or null stored value is always rewritten with the current position, even if
			// the user did nothing.
			if(institucio.getSomXltZip() == null || institucio.getSomXltZip().length() == 0
					|| Integer.parseInt(institucio.getSomXltZip()) != sp_xlt_zip.getSelectedItemPosition())
				cv.put("SOM_XLT_ZIP", String.valueOf(sp_xlt_zip.getSelectedItemPosition()));

			if(tipocliente != sp_tipocliente.getSelectedItemPosition())
				cv.put("tipo_cliente", sp_tipocliente.getSelectedItemPosition());

			if(tipo_formatButlleta != sp_tipoformatbutlleta.getSelectedItemPosition())
				cv.put("format_butlleta", sp_tipoformatbutlleta.getSelectedItemPosition());

			if(codi_anulacio != sp_codianulacio.getSelectedItemPosition())
				cv.put("codi_anulacio", sp_codianulacio.getSelectedItemPosition());

			// One check per direction, so an unchanged setting adds nothing.
			if(no_consultar_aparcare && sp_no_consultar_aparcare.getSelectedItemPosition() == 0)
				cv.put("NO_CONSULTAR_APARCARE", "0");

			if(!no_consultar_aparcare && sp_no_consultar_aparcare.getSelectedItemPosition() == 1)
				cv.put("NO_CONSULTAR_APARCARE", "1");

			// The loaded type is text, so the position is turned into text before the comparison.
			// For example, position 2 is compared as "2".
			String sp_tipo_Solicitud_infraccion = Integer.toString(sp_tipo_solicitud_infraccion.getSelectedItemPosition());
			if(!tipo_Solicitud_infraccion.equals(sp_tipo_Solicitud_infraccion))
				cv.put("TIPO_SOLICITUD_INFRACCION", sp_tipo_Solicitud_infraccion);


			// For "SI"/"NO" spinners the text is mapped to "1"/"0" and compared with the loaded
			// value.
			String opcdenuntran_sp = sp_opcdenuntran.getSelectedItem().toString()
					.equals("SI") ? "1" : "0";
			if (!opcdenuntran.equals(opcdenuntran_sp)) {
				cv.put("opc_denuntran", opcdenuntran_sp);
			}

			String opc_mat_spec = sp_config_opc_mat_especials.getSelectedItem().toString().equals("SI") ? "1" : "0";
			if(!mat_especials.equals(opc_mat_spec))
				cv.put("MATRICULES_ESPECIALS", opc_mat_spec);

			String opc_comprobar_todas_zonas = sp_config_opc_comprobar_todas_zonas.getSelectedItem().toString().equals("SI") ? "1" : "0";
			// Inverted to match onCreate. A loaded true counts as "0", so a spinner still on the
			// position it was given adds nothing.
			String opc_comprobar_todas_zonas_bd = isMostrarTodasZones == false ? "1" : "0";
			if(!opc_comprobar_todas_zonas_bd.equals(opc_comprobar_todas_zonas))
				cv.put("todas_zonas", opc_comprobar_todas_zonas);

			String opcdenunconv_sp = sp_opcdenunconv.getSelectedItem().toString()
					.equals("SI") ? "1" : "0";
			if (!opcdenunconv.equals(opcdenunconv_sp)) {
				cv.put("opc_denunconv", opcdenunconv_sp);
			}

			// PAIS_OBLIGATORI is written directly on every back press, outside cv, so it is saved
			// whatever the later dialog answer or the tow/location check decides.
			if (sp_paisobligat.getSelectedItem().toString().equals("SI"))
				butlletiDB.updateInstparamCamp("PAIS_OBLIGATORI", "1", "int",
						IniciBBDD.institucio);
			else
				butlletiDB.updateInstparamCamp("PAIS_OBLIGATORI", "0", "int",
						IniciBBDD.institucio);

			if (sp_config_isdebug.getSelectedItem().toString().equals("SI") && !isdebug)
				cv.put("is_debug", "1");
			else if (sp_config_isdebug.getSelectedItem().toString().equals("NO") && isdebug)
				cv.put("is_debug", "0");

			if (sp_config_opc_mostrar_logo_client.getSelectedItem().toString().equals("SI") && !str_mostrar_logo_client.equals("1"))
				cv.put("MOSTRAR_LOGO_CLIENTE", "1");
			else if (sp_config_opc_mostrar_logo_client.getSelectedItem().toString().equals("NO") && !str_mostrar_logo_client.equals("0"))
				cv.put("MOSTRAR_LOGO_CLIENTE", "0");

			// The legal-text pattern is also written directly every time, outside cv.
			butlletiDB.updateInstparamCamp("patro_legtext", sp_patro_legtext.getSelectedItem().toString(), "",
					IniciBBDD.institucio);

			// Only a change from the loaded gallery setting adds copiar_public.
			if(copiarCarpetaPublica){
				if(sp_imatges_galery_public.getSelectedItemPosition() == 0){
					cv.put("copiar_public", "0");
				}
			}else if(sp_imatges_galery_public.getSelectedItemPosition() == 1)
				cv.put("copiar_public", "1");

			// Opcio pagament.
			if (opcpagament == null
					|| Integer.parseInt(opcpagament) != sp_opcpagament
							.getSelectedItemId()) {
				cv.put("opc_pagament", sp_opcpagament.getSelectedItemId());
			}

			if (txtobservalcpen == null
					|| !txtobservalcpen.equals(edt_txtobservalcpen.getText()
							.toString())) {
				cv.put("txtobservalcpen", edt_txtobservalcpen.getText().toString());
			}
			if (txtobservalcadm == null
					|| !txtobservalcadm.equals(edt_txtobservalcadm.getText()
							.toString())) {
				cv.put("txtobservalcadm", edt_txtobservalcadm.getText().toString());
			}
			if (codpagmet == null
					|| !codpagmet.equals(edt_codpagmet.getText()
							.toString())) {
				cv.put("codpagmet", edt_codpagmet.getText().toString());
			}
			if (codpagtar == null
					|| !codpagtar.equals(edt_codpagtar.getText()
							.toString())) {
				cv.put("codpagtar", edt_codpagtar.getText().toString());
			}
			if (urlwebservice == null
					|| !urlwebservice.equals(edt_urlwebservice.getText()
							.toString())) {
				cv.put("urlwebservice", edt_urlwebservice.getText().toString());
			}
			if (urldownloaddata == null
					|| !urldownloaddata.equals(edt_urldownloaddata.getText()
							.toString())) {
				cv.put("url_downloaddata", edt_urldownloaddata.getText()
						.toString());
			}
			if (datalastupdate == null
					|| !datalastupdate.equals(edt_datalastupdate.getText()
							.toString())) {
				cv.put("ultima_actualitzacio", edt_datalastupdate.getText()
						.toString());
			}
			if (txtlegal == null
					|| !txtlegal.equals(edt_textlegal.getText()
							.toString())) {
				cv.put("txt_legal", edt_textlegal.getText().toString());
			}
			// The OCR width, height and frames are stored as the box text, even when the
			// resolution listener filled it.
			if (width_ocr == null
					|| !width_ocr.equals(edt_width_ocr.getText().toString())) {
				cv.put("width_ocr", edt_width_ocr.getText().toString());
			}
			if (frames_ocr == null
					|| !frames_ocr.equals(edt_frames_ocr.getText().toString())) {
				cv.put("frames_ocr", edt_frames_ocr.getText().toString());
			}
			if (patro_butlleta == null
					|| !patro_butlleta
					.equals(edt_patro_butlleta.getText().toString())) {
				cv.put("patro_butlleta", edt_patro_butlleta.getText().toString());
			}
			if (height_ocr == null
					|| !height_ocr.equals(edt_height_ocr.getText().toString())) {
				cv.put("height_ocr", edt_height_ocr.getText().toString());
			}
			// Compared as integers, so "07" matches a stored 7 and is not rewritten. An empty box
			// is skipped; any other text must be a number.
			if (edt_pagnumdiesdcte.length() > 0 && pagnumdiesdcte != Integer.parseInt(edt_pagnumdiesdcte.getText().toString())) {
				cv.put("pagnumdiesdcte", edt_pagnumdiesdcte.getText().toString());
			}

			// The barcode setting is stored as the spinner position.
			int sppagcodibarres = sp_pagcodibarres.getSelectedItemPosition();
			if (pagcodibarres != sppagcodibarres) {
				cv.put("pagcodibarres", sppagcodibarres);
			}

			String opcenvargsveh_sp = sp_opcenvargsveh.getSelectedItem().toString()
					.equals("SI") ? "1" : "0";
			// The loaded flag is a boolean and the spinner gives a string, so they are compared
			// through equals("1"). For example, loaded true with "NO" selected gives "0";
			// "0".equals("1") is false, which differs from true, so "0" is added.
			if (opcenvargsveh != opcenvargsveh_sp.equals("1")) {
				cv.put("opc_embargsveh", opcenvargsveh_sp);
			}
			String opcprovcontalcoho_sp = sp_opcprovcontalcoho.getSelectedItem().toString()
					.equals("SI") ? "1" : "0";
			if (opcprovcontalcoho != opcprovcontalcoho_sp.equals("1")) {
				cv.put("opc_provcontalcoho", opcprovcontalcoho_sp);
			}
			String opcfoto_sp = sp_opcfoto.getSelectedItem().toString()
					.equals("SI") ? "1" : "0";
			if (opcfoto != opcfoto_sp.equals("1")) {
				cv.put("opc_foto", opcfoto_sp);
			}
			String opcgpslocinfracc_sp = sp_opcgpslocinfracc.getSelectedItem().toString()
					.equals("SI") ? "1" : "0";
			if (opcgpslocinfracc != opcgpslocinfracc_sp.equals("1")) {
				cv.put("opc_gpslocinfracc", opcgpslocinfracc_sp);
			}

			// Test-type flags are put as integers 1/0, while most other flags are put as "1"/"0"
			// strings.
			if (sp_opctest.getSelectedItem().toString().equals("SI") && !opctest)
				cv.put("test", 1);
			else if (sp_opctest.getSelectedItem().toString().equals("NO") && opctest)
				cv.put("test", 0);

			if(sp_xalocTest.getSelectedItem().toString().equals("SI") && !xaloc_test){
				cv.put("xaloctest", 1);
			}else if(sp_xalocTest.getSelectedItem().toString().equals("NO") && xaloc_test){
				cv.put("xaloctest", 0);
			}

			if(sp_comprovar_zb_online.getSelectedItem().toString().equals("SI") && !comprovar_zb_online){
				cv.put("checkdenunzbonline", 1);
			}else if(sp_comprovar_zb_online.getSelectedItem().toString().equals("NO") && comprovar_zb_online){
				cv.put("checkdenunzbonline", 0);
			}

			if(sp_impressio_directe.getSelectedItem().toString().equals("SI") && !impressio_directe){
				cv.put("impressio_directe", 1);
			}else if (sp_impressio_directe.getSelectedItem().toString().equals("NO") && impressio_directe){
				cv.put("impressio_directe", 0);
			}

			String aparcare_sp = sp_aparcare.getSelectedItem().toString()
					.equals("SI") ? "1" : "0";
			if (aparcare != aparcare_sp.equals("1")) {
				cv.put("aparcare", aparcare_sp);
			}

			String opcconsultadgt_sp = sp_opcconsultadgt.getSelectedItem().toString()
					.equals("SI") ? "1" : "0";
			if (opcconsultadgt != opcconsultadgt_sp.equals("1")) {
				cv.put("consulta_dgt", opcconsultadgt_sp);
			}

			// The hide flag is compared as a boolean and stored as "1" or "0".
			boolean hidecodianulbool = sp_config_hide_codanul.getSelectedItem().toString().equals("SI") ? true : false;
			String hidecodianul = hidecodianulbool ? "1" : "0";
			if(hide_codanul != hidecodianulbool){
				cv.put("is_hide_codanul", hidecodianul);
			}

			// Opcio Texte legal.
			String opctxtlegal_sp = sp_opctextlegal.getSelectedItem().toString()
					.equals("SI") ? "1" : "0";
			if (opctxtlegal != opctxtlegal_sp.equals("1")) {
				cv.put("opc_txtlegal", opctxtlegal_sp);
			}

			String opcdataimatges_sp = sp_opcdataimatges.getSelectedItem().toString()
					.equals("SI") ? "1" : "0";
			if (opcdataimatges != opcdataimatges_sp.equals("1")) {
				cv.put("DATA_IMATGES", opcdataimatges_sp);
			}

			String opcmultidioma_sp = sp_multidioma.getSelectedItem().toString()
					.equals("SI") ? "1" : "0";
			if (opcmultidioma != opcmultidioma_sp.equals("1")) {
				cv.put("multidioma", opcmultidioma_sp);
			}

			String opcsignaturadigital_sp = sp_signaturadigital.getSelectedItem().toString()
					.equals("SI") ? "1" : "0";
			if (opcsignaturadigital != opcsignaturadigital_sp.equals("1")) {
				cv.put("signatura_digital", opcsignaturadigital_sp);
			}
			String opcocr_sp = sp_ocr.getSelectedItem().toString()
					.equals("SI") ? "1" : "0";

			if (opcocr != opcocr_sp.equals("1")) {
				cv.put("ocr", opcocr_sp);
			}

			String opcgrua_sp = sp_grua.getSelectedItem().toString()
					.equals("SI") ? "1" : "0";

			if (opcgrua != opcgrua_sp.equals("1")) {
				cv.put("grua", opcgrua_sp);
			}

			// Written only when the spinner crosses the loaded value. Any nonzero loaded text
			// counts as on.
			if(sp_config_upcasecodianul.getSelectedItemPosition() == 0 && !val_opcupcodianul.equals("0")){
				cv.put("OPC_UPCASECODIANUL","0");
			}			

			if(sp_config_upcasecodianul.getSelectedItemPosition() == 1 && val_opcupcodianul.equals("0")){
				cv.put("OPC_UPCASECODIANUL","1");
			}

			String opclocalitzacio_sp = sp_localitzacio.getSelectedItem().toString()
					.equals("SI") ? "1" : "0";
			
			// Tow and location cannot both be on. With both set to "1" a warning is shown, nothing
			// in cv is saved, the screen stays open, and false reports the key as not handled.
			if(opcgrua_sp.equals(opclocalitzacio_sp) && opcgrua_sp.equals("1")){
				//Mostrar dialeg de no poder tenir Ubicacio i Grua alhora
				new AlertDialog.Builder(Config.this, R.style.AlertDialog).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.config_dialog_title).setMessage("S\u00ef\u00bf\u00bdlo se puede tener activado la opci\u00ef\u00bf\u00bdn grua o la opci\u00ef\u00bf\u00bdn ubicaci\u00ef\u00bf\u00bdn").setPositiveButton("OK", new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				    	//CLICK OK.
				    }
				}).show();


				return false;

			}
			// Location and notifications are added only after the tow/location check passes.
			if (opclocalitzacio != opclocalitzacio_sp.equals("1")) {
				cv.put("localitzacio", opclocalitzacio_sp);
			}			

			String opcnotificacions_sp = sp_notif.getSelectedItem().toString()
					.equals("SI") ? "1" : "0";

			if (opcnotificacions != opcnotificacions_sp.equals("1")) {
				cv.put("notificacions", opcnotificacions_sp);
			}			

			// Only shown when at least one field differs from what was loaded. OK writes every
			// collected key in one setInstiparametre call, sets RESULT_OK and closes the screen.
			// NO closes the screen without writing cv. The key is consumed while the dialog waits
			// for the answer; with nothing changed no dialog appears and the key goes on to super.
			if ( cv.size() > 0) {
			// The message resource's "@values" placeholder is replaced by the changed keys, one
			// per line, from getContentValues.
			new AlertDialog.Builder(Config.this, R.style.AlertDialog).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.config_dialog_title).setMessage(getResources()
							.getString(R.string.config_dialog_msg).replace("@values", getContentValues(cv))).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {

				    	 // The result is only logged. RESULT_OK is set and the screen closes
				    	 // whether or not the write succeeded.
				    	 if (butlletiDB.setInstiparametre(cv))
								Log.i("update:", "datos actualizados OK");
						else
								Log.i("update:", "datos no actualizados!!");
				    	 // Retornam depres de guardar
				    	 setResult(Activity.RESULT_OK);
				    	 finish();
				    }
				}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {

						finish();
					}
				}).show();
			return true;
			}
		}
		// Reached for every key other than back, and for back when nothing changed.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * doInBackground does nothing. The folder work in onPostExecute runs on the main thread once
	 * the task finishes.
	 */
	private class LongOperation extends AsyncTask<String, Void, String> {

		private Exception exception = null;

		@Override
		protected String doInBackground(String... params) {
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			tv_licencia_ocr = (TextView) findViewById(R.id.tv_licencia_ocr);
			tv_licencia_ocr.setText("Hi ha licencia Ocr");

			// The roots are joined by plain string concatenation, so a storage root of /x/ gives
			// /x/SOMLIC/EdgeLPR.
			String arrel = session.getArrelStorage() + "SOMLIC";
			File directory = new File(arrel + "/EdgeLPR");
			// Copies from app data only when the target folder is missing or empty. A folder that
			// already has files is left untouched.
			if (directory.exists() && directory.isDirectory()) {
				int nbrElementos = directory.listFiles().length;
				if (nbrElementos == 0) {
					try {
						copyDirectoryOneLocationToAnotherLocation(new File(session.getArrelApp_dades() + "EdgeLPR"), directory);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				// mkdir creates only the last level of the path, not missing parent folders.
				directory.mkdir();
				try {
					copyDirectoryOneLocationToAnotherLocation(new File(session.getArrelApp_dades() + "EdgeLPR"), directory);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() { }

		@Override
		protected void onProgressUpdate(Void... values) { }


		/**
		 * Deletes children before their folder, because File.delete fails on a directory that
		 * still has entries.
		 */
		private void deleteRecursive(File file) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (File f : files)
					deleteRecursive(f);
			}
			file.delete();
		}

		/**
		 * Copies a folder tree depth first. Missing folders are created, and files are streamed in
		 * 1024-byte chunks. FileOutputStream truncates an existing target file, so files already
		 * there are overwritten.
		 */
		private void copyDirectoryOneLocationToAnotherLocation(File sourceLocation , File targetLocation)
				throws IOException {
			if (sourceLocation.isDirectory()) {
				if (!targetLocation.exists()) {
					targetLocation.mkdir();
				}

				String[] children = sourceLocation.list();
				for (int i=0; i<sourceLocation.listFiles().length; i++) {
					copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, children[i]),new File(targetLocation, children[i]));
				}
			} else {
				InputStream in = new FileInputStream(sourceLocation);
				OutputStream out = new FileOutputStream(targetLocation);
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf,   0,  len);
				}
				in.close();
				out.close();
			}
		}
	}

	/**
	 * Builds the list shown in the save dialog from the keys only, each followed by a newline. For
	 * example, keys txtpeu and ocr give "txtpeu\nocr\n". Values are only written to the debug log,
	 * and the order follows the ContentValues set.
	 */
	private String getContentValues(ContentValues cv) {
		Set<Map.Entry<String, Object>> values = cv.valueSet();
		Iterator<Map.Entry<String, Object>> iter = values.iterator();
		String values_txt= "";
		String contentValuesLength = "ContentValue Length :: "+cv.size();
		Log.d("DatabaseSync", contentValuesLength);
			while(iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			String key = entry.getKey().toString();
			Object value = entry.getValue();
			values_txt += key + "\n";
			Log.d("DatabaseSync", "Key:"+key+", values:"+(value == null ? null : value.toString()));
		}
		return values_txt;
	}


	/**
	 * Hides every section, then shows the one whose localized title equals the given text. Unknown
	 * text leaves all sections hidden. The pagaments and tecnic titles both open the payment
	 * section.
	 */
	private void dialMenu(String menu) {
		goneAllLayouts();

		String generals = getString(R.string.item_menu_config_generals);
		if (menu.equals(generals)) {
			ll_menu_config_general.setVisibility(View.VISIBLE);
		}
		String opcions = getString(R.string.item_menu_config_opcions);
		if (menu.equals(opcions)) {
			ll_menu_config_opciones.setVisibility(View.VISIBLE);
		}
		String versions = getString(R.string.item_menu_config_versions);
		if (menu.equals(versions)) {
			ll_menu_config_versions.setVisibility(View.VISIBLE);
		}
		String visual = getString(R.string.item_menu_config_visual);
		if (menu.equals(visual)) {
			ll_menu_config_visual.setVisibility(View.VISIBLE);
		}
		String ocr = getString(R.string.item_menu_config_ocr);
		if (menu.equals(ocr)) {
			ll_menu_config_ocr.setVisibility(View.VISIBLE);
		}
		String region = getString(R.string.item_menu_config_region);
		if (menu.equals(region)) {
			ll_menu_config_region.setVisibility(View.VISIBLE);
		}
		String web = getString(R.string.item_menu_config_web);
		if (menu.equals(web)) {
			ll_menu_config_web.setVisibility(View.VISIBLE);
		}
		String impressio = getString(R.string.item_menu_config_impressio);
		if (menu.equals(impressio)) {
			ll_menu_config_imression.setVisibility(View.VISIBLE);
		}
		String test = getString(R.string.item_menu_config_test);
		if (menu.equals(test)) {
			ll_menu_config_test.setVisibility(View.VISIBLE);
		}
		String pagaments = getString(R.string.item_menu_config_pagaments);
		if (menu.equals(pagaments)) {
			ll_menu_config_pago.setVisibility(View.VISIBLE);
		}
		String tecnic = getString(R.string.item_menu_config_tecnic);
		if (menu.equals(tecnic)) {
			ll_menu_config_pago.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Hides the ten section layouts. The OCR options row is not among them; its visibility is set
	 * only by the OCR spinner listener.
	 */
	private void goneAllLayouts() {
		ll_menu_config_general.setVisibility(View.GONE);
		ll_menu_config_imression.setVisibility(View.GONE);
		ll_menu_config_opciones.setVisibility(View.GONE);
		ll_menu_config_region.setVisibility(View.GONE);
		ll_menu_config_web.setVisibility(View.GONE);
		ll_menu_config_test.setVisibility(View.GONE);
		ll_menu_config_pago.setVisibility(View.GONE);
		ll_menu_config_ocr.setVisibility(View.GONE);
		ll_menu_config_versions.setVisibility(View.GONE);
		ll_menu_config_visual.setVisibility(View.GONE);
	}

	/**
	 * Each camera size becomes a "width_height" entry. The stored width and height select the
	 * matching entry, and the last match wins. Non-numeric values or no match select the first
	 * entry. Because the Spinner reports its selection after layout, the resolutions listener then
	 * rewrites the width and height boxes from the selected entry.
	 */
	public void enxufarSpinerResolutions(){
		ArrayList<CameraSize> arrCameraSizes = institucio.getArrCameraResolutions();

		List<String> list = new ArrayList<String>();
		for(CameraSize camera : arrCameraSizes){
			// For example, a camera size of 1280 by 720 becomes the entry "1280_720".
			list.add(camera.getWidth()+"_"+camera.getHeight());
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				getApplicationContext(),
				R.layout.singleline_spinner_dropdown, list);

		sp_resolutions.setAdapter(dataAdapter);

		String altura = height_ocr;
		String anchura = width_ocr;
		int posicioWIdth = 0;
		// One try covers the whole loop. A stored width or height that is not a number throws on
		// the first pass and leaves position 0.
		try{
			for(int i=0;i<arrCameraSizes.size();i++){

				int alturaRes = arrCameraSizes.get(i).getHeight();
				int widthRes = arrCameraSizes.get(i).getWidth();

				// With a stored 1280 by 720 and sizes [640x480, 1280x720], the match at index 1 is
				// selected.
				if(widthRes==Integer.parseInt(anchura) && alturaRes==Integer.parseInt(altura)){
					posicioWIdth = i;
				}
			}
		}catch(Exception ex){
		}


		sp_resolutions.setSelection(posicioWIdth);

	}


}
