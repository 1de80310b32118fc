/*
 * Carries the data of one infraccio as private Strings plus one Dispositiu, each reached through a
 * plain getter and setter pair. The constructor gives every String a non-null start, so readers
 * can compare values without null checks until a setter stores null. disp is the exception and
 * starts null. Setters store values exactly as given, with no parsing or checks, so
 * numeric-looking fields such as punts stay text.
 */
package com.android.SOM_PDA.beans;

public class ButInfraccio {
	private String data;
	private String hora;
	private String tipus;
	private String codi;
	private String nom;
	private String desc;
	private String punts;
	private String noNoti;
	private String observ;
	private String denunciant;
	private String instDilis;
	private String diligencia;
	/**
	 * This is the only field that is not a String. It stays null until setDisp is called, so code
	 * reading getDisp must handle null.
	 */
	private Dispositiu disp;
	/**
	 * The speed and alcohol readings, and their times, are stored as text with no unit or format
	 * enforced here.
	 */
	private String velLimit;
	private String velVehicle;
	private String alcoContrast;
	private String alcoPrimera;
	private String alcoHoraPri;
	private String alcoSegona;
	private String alcoHoraSeg;

	/***
	 * Inits void variables with "" (instDilis with "0").
	 */
	public ButInfraccio()
	{
		this.data = "";
		this.hora = "" ;
		this.tipus = "" ;
		this.codi = "" ;
		this.nom = "" ;
		this.desc = "" ;
		this.punts = "" ;
		this.noNoti = "" ;
		this.observ = "" ;
		this.denunciant = "" ;
		// instDilis alone starts at "0" rather than "", so a fresh object returns "0" from
		// getInstDilis.
		this.instDilis = "0" ;
		this.diligencia = "" ;
		this.disp = null;

		this.velLimit = "";
		this.velVehicle = "";
		this.alcoContrast = "";
		this.alcoPrimera = "";
		this.alcoHoraPri = "";
		this.alcoSegona = "";
		this.alcoHoraSeg = "";
	}

	public String getData() {
		return data;
	}


	public void setData(String data) {
		this.data = data;
	}


	public String getHora() {
		return hora;
	}


	public void setHora(String hora) {
		this.hora = hora;
	}


	public String getTipus() {
		return tipus;
	}


	public void setTipus(String tipus) {
		this.tipus = tipus;
	}


	public String getCodi() {
		return codi;
	}


	public void setCodi(String codi) {
		this.codi = codi;
	}


	public String getNom() {
		return nom;
	}


	public void setNom(String nom) {
		this.nom = nom;
	}


	public String getDesc() {
		return desc;
	}


	public void setDesc(String desc) {
		this.desc = desc;
	}


	public String getPunts() {
		return punts;
	}


	public void setPunts(String punts) {
		this.punts = punts;
	}


	public String getNoNoti() {
		return noNoti;
	}


	public void setNoNoti(String noNoti) {
		this.noNoti = noNoti;
	}


	public String getObserv() {
		return observ;
	}


	public void setObserv(String observ) {
		this.observ = observ;
	}


	public String getDenunciant() {
		return denunciant;
	}


	public void setDenunciant(String denunciant) {
		this.denunciant = denunciant;
	}


	public String getInstDilis() {
		return instDilis;
	}


	public void setInstDilis(String instDilis) {
		this.instDilis = instDilis;
	}


	public String getDiligencia() {
		return diligencia;
	}


	public void setDiligencia(String diligencia) {
		this.diligencia = diligencia;
	}


	/**
	 * Returns the stored reference itself, so changes made to the returned Dispositiu show up in
	 * this object.
	 */
	public Dispositiu getDisp() {
		return disp;
	}


	/**
	 * Accepts null, which puts disp back to its starting state.
	 */
	public void setDisp(Dispositiu disp) {
		this.disp = disp;
	}

	public String getVelLimit() {
		return velLimit;
	}

	public void setVelLimit(String velLimit) {
		this.velLimit = velLimit;
	}

	public String getVelVehicle() {
		return velVehicle;
	}

	public void setVelVehicle(String velVehicle) {
		this.velVehicle = velVehicle;
	}

	public String getAlcoContrast() {
		return alcoContrast;
	}

	public void setAlcoContrast(String alcoContrast) {
		this.alcoContrast = alcoContrast;
	}

	public String getAlcoPrimera() {
		return alcoPrimera;
	}

	public void setAlcoPrimera(String alcoPrimera) {
		this.alcoPrimera = alcoPrimera;
	}

	public String getAlcoHoraPri() {
		return alcoHoraPri;
	}

	public void setAlcoHoraPri(String alcoHoraPri) {
		this.alcoHoraPri = alcoHoraPri;
	}

	public String getAlcoSegona() {
		return alcoSegona;
	}

	public void setAlcoSegona(String alcoSegona) {
		this.alcoSegona = alcoSegona;
	}

	public String getAlcoHoraSeg() {
		return alcoHoraSeg;
	}

	public void setAlcoHoraSeg(String alcoHoraSeg) {
		this.alcoHoraSeg = alcoHoraSeg;
	}
}
