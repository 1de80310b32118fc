/*
 * Street record of an id plus name, code and abbreviation strings, filled through the setters.
 */
package com.android.SOM_PDA.beans;

public class dbObjectCarrers {

	private String dboID;
	private String calNom;
	private String calCod;
	private String calSig;

	/**
	 * The idCarrer argument is what getDboID later returns.
	 */
	public dbObjectCarrers(String idCarrer, String calNom, String calCod, String calSig) {
		setDboID(idCarrer);
		setCalNom(calNom);
		setCalCod(calCod);
		setCalSig(calSig);
	}

	public String getDboID() {
		return dboID;
	}

	public void setDboID(String dboID) {
		this.dboID = dboID;
	}

	public String getCalNom() {
		return calNom;
	}

	public void setCalNom(String calNom) {
		this.calNom = calNom;
	}

	public String getCalCod() {
		return calCod;
	}

	public void setCalCod(String calCod) {
		this.calCod = calCod;
	}

	public String getCalSig() {
		return calSig;
	}

	public void setCalSig(String calSig) {
		this.calSig = calSig;
	}

}
