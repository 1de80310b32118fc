/*
 * Represents one task with a plate, street name, date, free text, code, coordinates and a list of
 * photo references, plus selected, deleted, new and read flags. Both constructors start a task as
 * new, unread, unselected and with deleted set to "0". The argument constructor treats null or the
 * literal text "null" as absent for plate, date and street. Coordinates stay as strings and are
 * parsed on every read; the date string can also be read as an int.
 */
package com.beans;

import java.util.ArrayList;
import java.util.List;

public class TascaDeltaCar {
	private String matricula ="";
	private String nomcarrer ="";
	private String data ="";
	private String textoDenunciado = "";
	private Boolean isSelected;
	private String isDeleted;
	private Boolean isNew;
	private Boolean isReaded;
	
	private String codi;
	private String latitud;
	private String longitud;
	
	private ArrayList<String> fotos;
		
	public TascaDeltaCar() {
		this.isSelected  = false; 
		this.isDeleted = "0";
		this.isNew = true;
		this.isReaded = false;
		this.codi = "";
		this.latitud = "";
		this.longitud = "";
		this.matricula ="";
		this.nomcarrer ="";
		this.textoDenunciado = "";
		this.data="";
		this.isSelected = false; 
		this.fotos = new ArrayList<String>(); 
	}
	
	/**
	 * codi, latitud and longitud are stored as given, even if null. The photos are copied into a
	 * new list, so later changes to the caller's list do not reach this task.
	 */
	public TascaDeltaCar(String cod, String latitud, String longitud, String nomcarrer, String matricula, String data, List<String> fotos) {
		this.isSelected  = false; 
		this.isDeleted = "0";
		this.isNew = true;
		this.isReaded = false;
		this.codi = cod;
		this.latitud = latitud;
		this.longitud = longitud;
		// For example, a matricula of "null" leaves the plate as "", the same as a null argument.
		if(matricula!=null && !matricula.equals("null"))
			this.matricula =matricula;
		if(data!=null && !data.equals("null"))
			this.data=data;
		if(nomcarrer!=null && !nomcarrer.equals("null"))
			this.nomcarrer =nomcarrer;
		this.fotos = new ArrayList<String>();
		if (fotos!=null && fotos.size()!= 0) {
			for (String url : fotos) {
				this.fotos.add(url);
			}
		}
	}
	
	public Boolean getNew() {
		return isNew;
	}

	public void setNew(Boolean isNew) {
		this.isNew = isNew;
	}

	public Boolean getReaded() {
		return isReaded;
	}

	public void setReaded(Boolean isReaded) {
		this.isReaded = isReaded;
	}

	public String getIsDeleted() {
		return isDeleted;
	}

	/**
	 * Only "true" is normalised, to "1"; any other text, including "false", is stored unchanged.
	 * The argument must not be null, because equals is called on it.
	 */
	public void setIsDeleted(String isDeleted) {
		if (isDeleted.equals("true"))
			this.isDeleted = "1";
		else 
			this.isDeleted = isDeleted;
	}

	/**
	 * Keeps the caller's list itself, so addFoto and getFotos then work on that same list.
	 */
	public void setFotos(ArrayList<String> fotos) {
		this.fotos = fotos;
	}

	public Boolean getSelected() {
		return isSelected;
	}

	public void setSelected(Boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getMatricula() {
		return matricula;
	}

	public String getCodi() {
		return codi;
	}

	public void setCodi(String codi) {
		this.codi = codi;
	}

	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}

	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}

	public void setMatricula(String matricula) {
		this.matricula = matricula;
	}

	public String getNomcarrer() {
		return nomcarrer;
	}

	public void setNomcarrer(String nomcarrer) {
		this.nomcarrer = nomcarrer;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getTextoDenunciado() {
		return textoDenunciado;
	}

	public void setTextoDenunciado(String textoDenunciado) {
		this.textoDenunciado = textoDenunciado;
	}
	
	/**
	 * Parses the whole date string, so the default empty string or any non-digit text throws
	 * NumberFormatException.
	 */
	public int getDateInt(){
		return Integer.parseInt(data);
	}
	
	public String getDate(){
		return data;
	}
	
	/**
	 * Parsed on each call; any failure, including a null or empty latitud, returns 2 instead of
	 * throwing. getLongitud below works the same way.
	 */
	public double getLatitud(){
		try {
			return Double.parseDouble(latitud);
		}
		catch (Exception ex){
			return 2;
		}
	}
	
	public double getLongitud(){
		try {
			return Double.parseDouble(longitud);
		}
		catch (Exception ex){
			return 2;
		}
	}
	
	/**
	 * Returns the live list, so changes made by the caller alter this task's photos.
	 */
	public List<String> getFotos(){
		return fotos;
	}
	
	public void addFoto(String foto) {
		fotos.add(foto);
	}
}
