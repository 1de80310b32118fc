/*
 * Holds one street match built by Map.buscarCarrerGPS: its strings come from a CARRER row plus the
 * typed number, and they are sent back as intent extras when its list row is tapped. Only
 * codCarrer has no setter.
 */
package com.android.SOM_PDA.GoogleMaps;

public class MapItem{

	private String dboide = "";
	private String nom 	= "";
	private String numCarrer = "";
	private String codCarrer = "";

	public MapItem(String Dboide, String Nom, String NumCarrer, String CodCarrer){

		dboide = Dboide;
		nom = Nom;
		numCarrer = NumCarrer;
		codCarrer = CodCarrer;
	}

	public String getCodCarrer() {
		return codCarrer;
	}

	public String getDboide() {
		return dboide;
	}

	public void setDboide(String dboide) {
		this.dboide = dboide;
	}

	public String getNom() {
		return nom;
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public String getNumCarrer() {
		return numCarrer;
	}

	public void setNumCarrer(String numCarrer) {
		this.numCarrer = numCarrer;
	}

}
