package com.android.SOM_PDA.beans;

import android.graphics.Bitmap;

/**
 * A report started from the OCR app: the reading id (lectura) passed at login, the reading's JSON
 * and picture from lecturas.db, the vehicle and owner data taken from that JSON, and the
 * infraction chosen for it. The same class also holds one infraction offered to OCR (DETINFRAC
 * rows with ALIAS_SOMOCR) through setDadesDenuncia. Text fields start as "", never null; the
 * picture starts null.
 */
public class DenunciaSomOcr {

	private String lectura = "";
	private String json = "";
	private boolean isFinish = false;
	private boolean dadesDenunciant = false;
	private Bitmap bitmapOcr = null;

	// Infraction: IPRDBOIDE, IPRCODPRO, IPRDESCRI and ALIAS_SOMOCR of DETINFRAC.
	private String iprboide = "";
	private String codpro = "";
	private String description = "";
	private String alias = "";

	// Vehicle.
	private String matricula = "";
	private String marca = "";
	private String codMarca = "";
	private String model = "";

	// Owner (denunciat).
	private String dni = "";
	private String nombre = "";
	private String apellido1 = "";
	private String apellido2 = "";
	private String calle = "";
	private String codigoPostal = "";
	private String provincia = "";

	public void setDadesDenuncia(String iprboide, String codpro, String description, String alias) {
		this.iprboide = iprboide;
		this.codpro = codpro;
		this.description = description;
		this.alias = alias;
	}

	/**
	 * Reading id; "" when the app was not started from OCR, "0" once the reading is done with.
	 */
	public String getLectura() {
		return lectura;
	}

	public void setLectura(String lectura) {
		this.lectura = (lectura != null) ? lectura : "";
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = (json != null) ? json : "";
	}

	/**
	 * True when the reading brought a JSON with its data.
	 */
	public Boolean getJsonLectura() {
		return json.length() > 0;
	}

	public void setIsFinish(boolean isFinish) {
		this.isFinish = isFinish;
	}

	/**
	 * True when the owner's data from the reading must be copied as the infractor's.
	 */
	public boolean getDadesDenunciant() {
		return dadesDenunciant;
	}

	public void setDadesDenunciant(boolean dadesDenunciant) {
		this.dadesDenunciant = dadesDenunciant;
	}

	public Bitmap getBitmapOcr() {
		return bitmapOcr;
	}

	public void setBitmapOcr(Bitmap bitmapOcr) {
		this.bitmapOcr = bitmapOcr;
	}

	public String getIprboide() {
		return iprboide;
	}

	public void setIprboide(String iprboide) {
		this.iprboide = iprboide;
	}

	public String getCodpro() {
		return codpro;
	}

	public void setCodpro(String codpro) {
		this.codpro = codpro;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAlias() {
		return alias;
	}

	public String getMatricula() {
		return matricula;
	}

	public void setMatricula(String matricula) {
		this.matricula = matricula;
	}

	public String getMarca() {
		return marca;
	}

	public void setMarca(String marca) {
		this.marca = marca;
	}

	public String getCodMarca() {
		return codMarca;
	}

	public void setCodMarca(String codMarca) {
		this.codMarca = codMarca;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setDni(String dni) {
		this.dni = dni;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setApellido1(String apellido1) {
		this.apellido1 = apellido1;
	}

	public void setApellido2(String apellido2) {
		this.apellido2 = apellido2;
	}

	public void setCalle(String calle) {
		this.calle = calle;
	}

	public void setCodigoPostal(String codigoPostal) {
		this.codigoPostal = codigoPostal;
	}

	public void setProvincia(String provincia) {
		this.provincia = provincia;
	}
}
