/*
 * Holds the application's session state: the folder and file layout under external storage, the
 * user name and hashed password, locale and last error, connectivity and service flags, a wrapping
 * counter, timing values, the reprint choice and the Bluetooth printer list. The constructor
 * builds every path by concatenation, each from one assigned just before it. Each derived path is
 * therefore fixed at construction: a setter replaces one string and never recomputes the paths
 * built from it. The temp root and the OCR terminal file path are static, so all Session objects
 * share them and each new Session overwrites them.
 */
package com.beans;

import android.os.Environment;

import com.android.SOM_PDA.BluetoothDevice;

import java.io.File;
import java.util.List;

public class Session {

	/**
	 * Pairs a reprint flag with a document number. As an inner non-static class, each holder
	 * belongs to a Session, which creates it on first use in setReimprimir or getIsReimprimir.
	 */
	public class IsReimprimir{
		/**
		 * Starts false, so a fresh holder reports no pending reprint; numButlleti stays null until
		 * it is set.
		 */
		private Boolean isReimprimir	= false;	
		private String numButlleti;
		
		public Boolean getReimprimir() {
			return isReimprimir;
		}
		public void setReimprimir(Boolean isReimprimir) {
			this.isReimprimir = isReimprimir;
		}
		public String getNumButlleti() {
			return numButlleti;
		}
		public void setNumButlleti(String numButlleti) {
			this.numButlleti = numButlleti;
		}
	}
	
	/**
	 * Static: shared by every Session and readable through the static getters without an instance;
	 * each constructor call reassigns both.
	 */
	private static String arrelApp_temp, rutaArxiu_terminal_ocr;
	private String arrelApp_dades, arrelApp_LV, arrelApp_firmas, arrelApp_transf;
	private String arrelApp_proces, arrelApp_imatgesPendents, arrelApp_errors;
	/**
	 * Final, like arrelFotosDC, arrelFotosPropostaCar, arrelSelectedFotos, ArrelAppTemp and
	 * rutaArxiu_TDC: set once in the constructor with no setter, so unlike the other paths they
	 * cannot be redirected later.
	 */
	private final String arrelApp_duplicats;
	private String arrelApp, ArrelApp_galery;
	private final String arrelFotosDC, arrelFotosPropostaCar;
	private String arrelFotosTemp, fotosPropostaCarRootPath, fotosPropostaCarPath, fotosPropostaCarTmpPath, fotosRootPath;
	private String arrelStorage, rutaArxiu_terminal, rutaArxiu_terminal_tmp, rutaArxiu_butlleti, rutaArxiu_gravbut, rutaArxiu_avisos, rutaArxiu_lecturasBBDD, rutaArxiu_lic_ocr; 
	private final String arrelSelectedFotos, ArrelAppTemp;
	private String usuari, passMD5, locale, error;
	private String tradesegur;
	private String tipusButlleti;
	private String pooling;
	private String butlletiReimprimir;
	private Boolean isAceptacionGruaPdaPolicia;
	private Boolean isActualizatAgent;
	/**
	 * counter cycles from 0 to 600 through addCounter; endPointDelay and both timestamps start at
	 * zero and are stored exactly as given.
	 */
	private Integer counter, endPointDelay;
	private Long lastPointTime, lastAlwaysTime;
	private boolean isDeviceName; 
	private boolean isServiceActive;
	private boolean appOnLine;
	/**
	 * Null until first use, so read it through getIsReimprimir, which creates it on demand.
	 */
	IsReimprimir isReimprimir;
	private final String rutaArxiu_TDC;
	
	/**
	 * Null until setPrinterList is called; the list reference is stored as passed, so changes made
	 * by the caller show here.
	 */
	private List<BluetoothDevice> printerList;
	
	public Session(){
		isDeviceName = false;
		appOnLine = true;
		tipusButlleti = "";
		isAceptacionGruaPdaPolicia = false; 
		isServiceActive = false;
		counter = 0;
		// The cast makes the literal a long so it autoboxes to Long; both timestamp fields share
		// that single boxed zero.
		lastAlwaysTime = lastPointTime = (long)0;
		endPointDelay = 0;
		// Kept as the text "0" or "1"; setPooling maps its Boolean argument onto these two
		// strings.
		pooling = "0";
		isActualizatAgent = false;
		// getPath() returns no trailing separator, so one is appended here; every later path can
		// then be built by plain concatenation, e.g. a root of /sdcard becomes "/sdcard/".
		arrelStorage			= Environment.getExternalStorageDirectory().getPath() + File.separator;
		arrelApp 				= arrelStorage+"SOMINTEC/";
		arrelApp_dades			= arrelApp+"Dades/";
		arrelFotosTemp			= arrelApp_dades+"TempFotosRecuperats/";
		arrelFotosDC            = arrelApp_dades+"FotosDC/";
		arrelFotosPropostaCar	= arrelApp_dades+"FotosPropostesCar/";
		arrelSelectedFotos		= arrelApp_dades+"SelectedFotos/";
		arrelApp_LV				= arrelApp_dades+"EdgeLPR/";
		arrelApp_transf			= arrelApp+"Transf/";
		arrelApp_firmas 		= arrelApp+"Firmas/";
		ArrelApp_galery 		= arrelApp+"Galery/";
		ArrelAppTemp			= arrelApp+"Temp/";
		arrelApp_duplicats 		= arrelApp+"Duplicados/";
		// Same folder as ArrelAppTemp, but a separate static field: setArrelApp_temp changes this
		// one only.
		arrelApp_temp 			= arrelApp+"Temp/";
		setArrelApp_proces(arrelApp+"Proces/");
		arrelApp_errors 		= arrelApp+"Errors/";
		arrelApp_imatgesPendents= arrelApp+"ImatgesPendents/";
		rutaArxiu_terminal		= arrelApp_dades+"terminal.xml";
		rutaArxiu_terminal_tmp	= arrelApp_dades+"terminal.tmp";
		rutaArxiu_butlleti		= arrelApp_dades+"butlleti.db";
		rutaArxiu_gravbut		= arrelApp_dades+"gravbut.db";
		rutaArxiu_avisos		= arrelApp_dades+"avisos.db";
		rutaArxiu_lecturasBBDD  = arrelApp_dades+"lecturas.db";
		// Built from arrelApp_LV, so the licence file sits inside that folder as it was at
		// construction.
		rutaArxiu_lic_ocr		= arrelApp_LV+"EdgeLpr_An_Multi_Lic_File.lic";
		// Writes the static field, so constructing any Session resets the path that all instances
		// and the static getter see.
		rutaArxiu_terminal_ocr	= arrelApp_dades+ "terminalOcr.xml";
		rutaArxiu_TDC			= arrelApp_dades+"jsonTasquesDeltaCar.json";
		
		// Photo folders nest three deep: Fotos/, then PropostaCar/, then Propostes/ and Tmp/ side
		// by side. Each is computed once from its parent, so setFotosRootPath later leaves the
		// subfolders unchanged.
		fotosRootPath 			= arrelApp+"Fotos/";
		fotosPropostaCarRootPath= fotosRootPath+"PropostaCar/";
		fotosPropostaCarPath 	= fotosPropostaCarRootPath+"Propostes/";
		fotosPropostaCarTmpPath = fotosPropostaCarRootPath+"Tmp/";
		// Credentials, locale and error start as empty strings, not null.
		usuari 					= "";
		passMD5 				= "";
		locale 					= "";
		error 					="";
		setTradesegur("0");
	}
	
	public String getRutaArxiu_TDC() {
		return rutaArxiu_TDC;
	}

	public String getArrelFotosTemp() {
		return arrelFotosTemp;
	}

	public String getArrelFotosDC() {
		return arrelFotosDC;
	}

	public void setArrelFotosTemp(String arrelFotosTemp) {
		this.arrelFotosTemp = arrelFotosTemp;
	}
	
	public Boolean getActualizatAgent() {
		return isActualizatAgent;
	}

	public void setActualizatAgent(Boolean isActualizatAgent) {
		this.isActualizatAgent = isActualizatAgent;
	}

	public String getRutaArxiu_lic_ocr() {
		return rutaArxiu_lic_ocr;
	}

	public void setRutaArxiu_lic_ocr(String rutacopia_LO) {
		this.rutaArxiu_lic_ocr = rutacopia_LO;
	}
	
	public String getArrelSelectedFotos() {
		return arrelSelectedFotos;
	}

	public String getArrelAppTemp() {
		return ArrelAppTemp;
	}

	/**
	 * Static, so it can be called without a Session, but it returns null until some Session has
	 * been constructed.
	 */
	public static String getRutaArxiu_terminal_ocr() {
		return rutaArxiu_terminal_ocr;
	}

	public String getRutaArxiu_lecturasBBDD() {
		return rutaArxiu_lecturasBBDD;
	}

	public String getArrelStorage() {
		return arrelStorage;
	}
	
	/**
	 * Does not rebuild arrelApp or any other path that the constructor derived from the storage
	 * root.
	 */
	public void setArrelStorage(String arrelStorage) {
		this.arrelStorage = arrelStorage;
	}

	public String getArrelApp() {
		return arrelApp;
	}

	/**
	 * Paths already built from the app root, such as the data, temp and photo folders, keep the
	 * old prefix.
	 */
	public void setArrelApp(String arrelApp) {
		this.arrelApp = arrelApp;
	}
	
	public String getArrelApp_dades() {
		return arrelApp_dades;
	}

	/**
	 * The database files, terminal files and photo folders built from the data folder keep the old
	 * prefix.
	 */
	public void setArrelApp_dades(String arrelApp_dades) {
		this.arrelApp_dades = arrelApp_dades;
	}

	public String getArrelApp_firmas() {
		return arrelApp_firmas;
	}

	public void setArrelApp_firmas(String arrelApp_firmas) {
		this.arrelApp_firmas = arrelApp_firmas;
	}

	public String getArrelApp_transf() {
		return arrelApp_transf;
	}

	public void setArrelApp_transf(String arrelApp_transf) {
		this.arrelApp_transf = arrelApp_transf;
	}

	/**
	 * Static, so it returns null until the first Session is constructed.
	 */
	public static String getArrelApp_temp() {
		return arrelApp_temp;
	}

	/**
	 * An instance method that writes the static field, so the new value is seen through every
	 * Session and the static getter.
	 */
	public void setArrelApp_temp(String arrelApp_temp) {
		Session.arrelApp_temp = arrelApp_temp;
	}

	public String getArrelApp_proces() {
		return arrelApp_proces;
	}

	public String getArrelApp_errors() {
		return arrelApp_errors;
	}

	public void setArrelApp_proces(String arrelApp_proces) {
		this.arrelApp_proces = arrelApp_proces;
	}

	public void setArrelApp_errors(String e) {
		this.arrelApp_errors = e;
	}

	public String getArrelApp_imatgesPendents() {
		return arrelApp_imatgesPendents;
	}

	public String getArrelApp_galery() {
		return ArrelApp_galery;
	}

	public void setArrelApp_imatgesPendents(String arrelApp_imatgesPendents) {
		this.arrelApp_imatgesPendents = arrelApp_imatgesPendents;
	}

	public String getRutaArxiu_terminal() {
		return rutaArxiu_terminal;
	}

	public String getRutaArxiu_terminal_tmp() {
		return rutaArxiu_terminal_tmp;
	}

	public void setRutaArxiu_terminal(String rutaArxiu_terminal) {
		this.rutaArxiu_terminal = rutaArxiu_terminal;
	}

	public String getRutaArxiu_butlleti() {
		return rutaArxiu_butlleti;
	}

	public void setRutaArxiu_butlleti(String rutaArxiu_butlleti) {
		this.rutaArxiu_butlleti = rutaArxiu_butlleti;
	}

	public String getRutaArxiu_gravbut() {
		return rutaArxiu_gravbut;
	}

	public String getRutaArxiu_avisos() {
		return rutaArxiu_avisos;
	}

	public void setRutaArxiu_gravbut(String rutaArxiu_gravbut) {
		this.rutaArxiu_gravbut = rutaArxiu_gravbut;
	}

	public String getUsuari() {
		return usuari;
	}

	public void setUsuari(String usuari) {
		this.usuari = usuari;
	}

	public String getPassMD5() {
		return passMD5;
	}

	public void setPassMD5(String passMD5) {
		this.passMD5 = passMD5;
	}
	
	public String getLocale() {
		return locale;
	}
	
	public void setLocale(String locale) {
		this.locale = locale;
	}
	
	public String getError() {
		return error;
	}
	
	/**
	 * Null is stored as the empty string, so getError never returns null.
	 */
	public void setError(String err) {
		if (err != null) 
			this.error = err;
		else 
			this.error = "";
	}

	public String getTradesegur() {
		return tradesegur;
	}

	public void setTradesegur(String tradesegur) {
		this.tradesegur = tradesegur;
	}
	
	public void setPrinterList(List<BluetoothDevice> printerList){
		this.printerList = printerList;
	}
		
	public List<BluetoothDevice> getPrinterList(){
		return printerList;
	}

	public String getArrelApp_duplicats() {
		return arrelApp_duplicats;
	}
	
	public boolean isDeviceName() {
		return isDeviceName;
	}

	public void setIsDeviceName(boolean isDeviceName) {
		this.isDeviceName = isDeviceName;
	}

	public boolean isAppOnLine() {
		return appOnLine;
	}
	
	public void setIsOnline(boolean isOnline){
		appOnLine = isOnline;
	}
	
	public boolean getServiceActive() {
		return isServiceActive;
	}
	
	public void setServiceActive(boolean isActive){
		isServiceActive = isActive;
	}
	
	public Integer getCounter() {
		return counter;
	}
	
	/**
	 * Wraps after 600: a call made at 600 increments to 601, which exceeds the limit and resets to
	 * 0, so getCounter only ever returns 0 to 600.
	 */
	public void addCounter() {
		counter++;
		if (counter > 600) {
			counter = 0;
		}			
	}
	
	public Long getLastAlwaysTime() {
		return lastAlwaysTime;
	}
	
	public Long getLastPointTime() {
		return lastPointTime;
	}
	
	public void setLastAlwaysTime(long now) {
		this.lastAlwaysTime = now;
	}
	
	public void setLastPointTime(long now) {
		this.lastPointTime = now;
	}
	
	public Integer getEndpointDelay() {
		return endPointDelay;
	}

	public String getPooling() {
		return pooling;
	}
	
	public void setEndpointDelay(int endPointDelay) {
		this.endPointDelay = endPointDelay;
	}

	/**
	 * The if unboxes the argument, so a null Boolean throws NullPointerException; otherwise true
	 * stores "1" and false stores "0".
	 */
	public void setPooling(Boolean pooling) {
		if (pooling)
			this.pooling = "1";
		else
			this.pooling = "0";
	}
	
	public void setTipusButlleti(String tipusButlleti) {
		this.tipusButlleti = tipusButlleti;
	}
	
	public String getTipusButlleti() {
		return tipusButlleti;
	}
	
	/**
	 * Creates the holder if needed and stores both values, then drops the number when the flag is
	 * false. For example, setReimprimir(false, "123") leaves the number null, so a number is kept
	 * only while a reprint is pending. The flag is unboxed in the check, so reimprimir must not be
	 * null.
	 */
	public void setReimprimir(Boolean reimprimir, String butlleti) {
		if (isReimprimir == null) 
			isReimprimir	= new IsReimprimir();
		isReimprimir.setReimprimir(reimprimir);
		isReimprimir.setNumButlleti(butlleti);
		if (!isReimprimir.getReimprimir())
			isReimprimir.setNumButlleti(null);
	}
	
	/**
	 * Never returns null: on the first call it creates a holder with flag false and number null.
	 */
	public IsReimprimir getIsReimprimir() {
		if (isReimprimir == null)
			isReimprimir	= new IsReimprimir();
		return isReimprimir;
	}
	
	public String getArrelFotosPropostaCar() {
		return arrelFotosPropostaCar;
	}
	
	public String getFotosRootPath() {
		return fotosRootPath;
	}

	public void setFotosRootPath(String fotosRootPath) {
		this.fotosRootPath = fotosRootPath;
	}

	public String getFotosPropostaCarRootPath() {
		return fotosPropostaCarRootPath;
	}

	public void setFotosPropostaCarRootPath(String fotosPropostaCarRootPath) {
		this.fotosPropostaCarRootPath = fotosPropostaCarRootPath;
	}

	public String getFotosPropostaCarPath() {
		return fotosPropostaCarPath;
	}

	public void setFotosPropostaCarPath(String fotosPropostaCarPath) {
		this.fotosPropostaCarPath = fotosPropostaCarPath;
	}
	
	public String getFotosPropostaCarTmpPath() {
		return fotosPropostaCarTmpPath;
	}

	public void setFotosPropostaCarTmpPath(String fotosPropostaCarTmpPath) {
		this.fotosPropostaCarTmpPath = fotosPropostaCarTmpPath;
	}
	
	public void setAceptacionGruaPdaPolicia(Boolean isPdaPolicia) {
		this.isAceptacionGruaPdaPolicia = isPdaPolicia;
	}
	
	public Boolean getAceptacionGruaPdaPolicia() {
		return isAceptacionGruaPdaPolicia;
	}
		
}
