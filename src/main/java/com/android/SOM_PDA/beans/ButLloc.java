/*
 * Holds a location as eight private Strings: a street group (codCarrer, carrer, numero,
 * carrerExt), sentit, and a matching Desti group (codCarrerDesti, carrerDesti, carrerDestiExt).
 * The constructor sets all of them to "", and each one has a getter and setter that return and
 * store the value unchanged.
 */
package com.android.SOM_PDA.beans;

public class ButLloc {
	private String codCarrer;
	private String carrer;
	private String numero;
	private String carrerExt;
	private String sentit;
	private String codCarrerDesti;
	private String carrerDesti;
	private String carrerDestiExt;

	/***
	 * Inits void variables with "" (as String)
	 */
	public ButLloc()
	{
		this.codCarrer = "";
		this.carrer = "";
		this.numero = "";
		this.carrerExt = "";
		this.sentit = "";
		this.codCarrerDesti = "";
		this.carrerDesti = "";
		this.carrerDestiExt = "";
	}

	public String getCodCarrer() {
		return codCarrer;
	}

	/**
	 * Setters neither trim nor validate. Because of this, a field never set and a field set to ""
	 * cannot be told apart.
	 */
	public void setCodCarrer(String codCarrer) {
		this.codCarrer = codCarrer;
	}

	public String getCarrer() {
		return carrer;
	}

	public void setCarrer(String carrer) {
		this.carrer = carrer;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getCarrerExt() {
		return carrerExt;
	}

	public void setCarrerExt(String carrerExt) {
		this.carrerExt = carrerExt;
	}

	public String getSentit() {
		return sentit;
	}

	public void setSentit(String sentit) {
		this.sentit = sentit;
	}

	public String getCodCarrerDesti() {
		return codCarrerDesti;
	}

	public void setCodCarrerDesti(String codCarrerDesti) {
		this.codCarrerDesti = codCarrerDesti;
	}

	public String getCarrerDesti() {
		return carrerDesti;
	}

	public void setCarrerDesti(String carrerDesti) {
		this.carrerDesti = carrerDesti;
	}

	public String getCarrerDestiExt() {
		return carrerDestiExt;
	}

	public void setCarrerDestiExt(String carrerDestiExt) {
		this.carrerDestiExt = carrerDestiExt;
	}


}
