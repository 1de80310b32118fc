/*
 * Holds the on-device folder and file paths the app works with, plus login and status strings for
 * the current user. The constructor derives every path from the storage root returned by
 * Utilities.GetSDCard(). Folders nest under an app root, and the data files nest under the data
 * folder. Each setter replaces only its own string and never recomputes the paths built from it,
 * so changing a root after construction leaves the dependent paths at the old location. The temp
 * path is static, so it is shared by all instances and readable without one.
 */
package com.android.SOM_PDA.beans;

import com.utilities.Utilities;

import java.io.File;

public class Session {

	private String arrelStorage;
	private String arrelApp;
	private String arrelApp_dades;
	private String arrelApp_LV;
	private String arrelApp_transf;
	private String arrelApp_firmas;
	private String arrelApp_proces;
    private String ArrelApp_galery;
	/**
	 * Static: each new Session and each setArrelApp_temp call overwrites the value seen by every
	 * instance and by the static getter.
	 */
	private static String arrelApp_temp;
	private String arrelApp_errors;
	private String arrelApp_imatgesPendents;
    private String rutaArxiu_lic_ocr;

	private String rutaArxiu_terminal;
	private String rutaArxiu_terminal_tmp;
	private String rutaArxiu_butlleti;
	private String rutaArxiu_gravbut;
	private String rutaArxiu_lecturasBBDD;
	private String usuari;
	private String passMD5;
	private String locale;
	private String error;
    private String tradesegur;

	public String getRutaArxiu_lic_ocr() {
		return rutaArxiu_lic_ocr;
	}

	public void setRutaArxiu_lic_ocr(String rutaArxiu_lic_ocr) {
		this.rutaArxiu_lic_ocr = rutaArxiu_lic_ocr;
	}



	public Session() {
		// Every other path is built from this root, so with a root of "/sd" the app root becomes
		// "/sd/SOMINTEC/" and the data folder "/sd/SOMINTEC/Dades/".
		arrelStorage = Utilities.GetSDCard() + File.separator;
		arrelApp = arrelStorage + "SOMINTEC/";
		arrelApp_dades = arrelApp + "Dades/";
		// Nested under the data folder rather than the app root; the OCR licence path below is
		// built from it.
		arrelApp_LV = arrelApp_dades + "EdgeLPR/" ;
		arrelApp_transf = arrelApp + "Transf/";
		arrelApp_firmas= arrelApp + "Firmas/";
        ArrelApp_galery = arrelApp + "Galery/";
		arrelApp_temp = arrelApp + "Temp/";
		// Goes through the setter, unlike its siblings, with the same result as a direct
		// assignment.
		setArrelApp_proces(arrelApp + "Proces/");
		arrelApp_errors = arrelApp + "Errors/";
		arrelApp_imatgesPendents = arrelApp + "ImatgesPendents/";
		// These file paths are fixed here from the data folder, e.g.
		// "/sd/SOMINTEC/Dades/terminal.xml"; changing the data folder later does not move them.
		rutaArxiu_terminal = arrelApp_dades + "terminal.xml";
		rutaArxiu_terminal_tmp = arrelApp_dades + "terminal.tmp";
		rutaArxiu_butlleti = arrelApp_dades + "butlleti.db";
		rutaArxiu_gravbut = arrelApp_dades + "gravbut.db";
		rutaArxiu_lecturasBBDD = arrelApp_dades + "lecturas.db";
		rutaArxiu_lic_ocr = arrelApp_LV + "EdgeLpr_An_Multi_Lic_File.lic";
		// Start as empty strings rather than null, so the getters return non-null text until a
		// setter stores null.
		usuari = "";
		passMD5 = "";
		locale = "";
		error = "";
		// Stored as the text "0", not as a number or boolean.
		setTradesegur("0");
	}

	public String getRutaArxiu_lecturasBBDD() {
		return rutaArxiu_lecturasBBDD;
	}

	public String getArrelStorage() {
		return arrelStorage;
	}

	public void setArrelStorage(String arrelStorage) {
		this.arrelStorage = arrelStorage;
	}

	public String getArrelApp() {
		return arrelApp;
	}

	public void setArrelApp(String arrelApp) {
		this.arrelApp = arrelApp;
	}

	public String getArrelApp_dades() {
		return arrelApp_dades;
	}

	public void setArrelApp_dades(String arrelApp_dades) {
		this.arrelApp_dades = arrelApp_dades;
	}

	public String getArrelApp_firmas() {
		return arrelApp_firmas;
	}

	/**
	 * Despite the parameter name, only the signatures folder is changed; the data folder is
	 * untouched.
	 */
	public void setArrelApp_firmas(String arrelApp_dades) {
		this.arrelApp_firmas = arrelApp_dades;
	}

	public String getArrelApp_transf() {
		return arrelApp_transf;
	}

	public void setArrelApp_transf(String arrelApp_dades) {
		this.arrelApp_transf = arrelApp_dades;
	}

	static public String getArrelApp_temp() {
		return arrelApp_temp;
	}

	/**
	 * An instance method that writes the static field, so the change is visible through every
	 * Session.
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

	public void setArrelApp_errors(String arrelApp_errors) {
		this.arrelApp_errors = arrelApp_errors;
	}

	public String getArrelApp_imatgesPendents() {
		return arrelApp_imatgesPendents;
	}

    /**
     * Has no setter, so it keeps the constructor's value.
     */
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

	public void setError(String error) {
		this.error = error;
	}

	public String getTradesegur() {
		return tradesegur;
	}

	public void setTradesegur(String tradesegur) {
		this.tradesegur = tradesegur;
	}
}
