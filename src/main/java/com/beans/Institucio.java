/*
 * Holds configuration values in one mutable object, most of them strings used as switches or codes
 * such as "0" and "1", plus a few booleans, ints, lists and a logo byte array. The constructor and
 * the field initializers give many fields a starting value of "" or "0", so their getters do not
 * return null before a setter runs; fields with neither stay null until set. Most accessors just
 * read or write one field. A few normalise the value instead: some getters turn null or empty into
 * "0", and some setters rewrite what they are given. The setters check nothing else.
 */
package com.beans;

import android.text.TextUtils;

import com.UtlButlleti;

import java.util.ArrayList;

/**
 * No method here is synchronized, and the list and array setters keep the reference the caller
 * passed, so later changes made through that list or array are also visible through this object's
 * getters.
 */
public class Institucio {
	
	/**
	 * The constructor sets every String in this declaration to "" except idTerminal, so their
	 * getters return "" rather than null until a setter stores something else; idTerminal stays
	 * null until setIdTerminal is called.
	 */
	private String nomInstit, nomOrganisme, urlWebService , txtCapcalera, txtPeu, txtPeuZB, pagEmisora, pagEmisoraZB, pagModalitat, pagCodRemDenBoni, 
				 pagCodTriDenBoni, codPagMet, codPagTar, codNoNotiNotificat, codNoNotiDevolun, opcDenunTran, 
				 opcDenunConv, opcPagament, opcEmbargsVeh, opcProvContAlcoho, opcFoto, opcGpsLocInfrac, paramOrdre1Infrac,
				 textLegal, ver_listas_zonas, textLegalGrua, InstructorZb, codInstit, dboIdInstit, idPaisDefault, dboIdProvDefecte,  idMunicipiDefault,idTerminal;

	/**
	 * Both are set to false in the constructor; getIsNewOpc and getIsMostrarTodasZonas return the
	 * boxed Boolean, so a null passed to their setters is returned as null.
	 */
	private Boolean is_new_opc,is_mostrar_todas_zonas;
	/**
	 * The constructor does not set this field, so it starts null; getIsHideAnul reads that null as
	 * false.
	 */
	private Boolean is_hide_anul;
	/**
	 * Each is 0 until its setter runs, and those setters store any int without a range check.
	 */
	private int pagNumDiesDcteReal, pagNumDiesDcteImpTicket,pagCodiBarres;
	/**
	 * All three default to false; debug is read and written as a Boolean through getIsDebug and
	 * setIsDebug.
	 */
	private boolean debug,opc_textLegal, butConAno;
	/**
	 * Null until setLogoInstit runs; the getter returns the same array object, not a copy.
	 */
	private byte[] logoInstit;
	/**
	 * Null until setArrCameraResolutions runs; the getter returns the same list object that was
	 * passed in.
	 */
	private ArrayList<CameraSize> arr_camera_resolutions ; // LLista amb les resoluciones
	private ArrayList<String> llista_non; // LLista amb els codis NON
	private UtlButlleti butlleti;
	private ArrayList<String> arr_opc_pagament;

	/**
	 * Set to false in the constructor; isNoPrintRotulAnulacio returns it and
	 * setBoolPrintRotulAnulacio overwrites it directly.
	 */
	private Boolean no_print_rotul_anulacio;
	/**
	 * The constructor sets no_consultar_aparcare and copiar_carpeta_publica to true and
	 * is_obligatori_nom_o_observacions to false.
	 */
	private Boolean no_consultar_aparcare,copiar_carpeta_publica, is_obligatori_nom_o_observacions;

	private String numCodInst;
	/**
	 * retirada_grua starts as "0" and id_google as ""; Xaloc, XalocTest and CheckDenunZBonline
	 * stay null until their setters run.
	 */
	private String retirada_grua,id_google,Xaloc,XalocTest,CheckDenunZBonline;
	/**
	 * The constructor assigns "" here directly rather than calling setTipo_solicitud_infraccion,
	 * so the field holds "" and not "1" until that setter is first called.
	 */
	private String tipo_solicitud_infraccion;

	private String codiINE;
	private String formatButlleta;

	private String zonas_adjust;
	private String PdasParats;	
	private String ImpressioDirecte;

	/**
	 * Java runs field initializers before the constructor body, wherever they appear in the class,
	 * so fields such as menu_deltacar = "0" or isTotCarres = false already have their values here.
	 * This body only seeds fields declared without an initializer, including opcAnulacio,
	 * opcTipusAnulacio and APARCARE, which are declared further down.
	 */
	public Institucio() {
		this.codInstit = "";
		this.dboIdInstit = "";
		this.idPaisDefault = "";
		this.dboIdProvDefecte = "";
		this.idMunicipiDefault = "";
		this.nomInstit = "";
		this.nomOrganisme = "";
		this.urlWebService = "";
		this.txtCapcalera = "";
		this.txtPeu = "";
		this.txtPeuZB = "";
		this.pagEmisora = "";
		this.pagEmisoraZB = "";
		this.pagModalitat = "";
		this.pagCodRemDenBoni = "";
		this.pagCodTriDenBoni = "";
		this.codPagMet = "";
		this.codPagTar = "";
		this.codNoNotiNotificat = "";
		this.codNoNotiDevolun = "";
		this.opcDenunTran = "";
		this.opcDenunConv = "";
		this.opcPagament = "";
		this.opcEmbargsVeh = "";
		this.opcProvContAlcoho = "";
		this.opcFoto = "";
		this.opcGpsLocInfrac = "";
		this.paramOrdre1Infrac = "";
		this.textLegal = "";
		this.ver_listas_zonas = "";
		this.textLegalGrua = "";
		this.InstructorZb = "";
		this.opcAnulacio = "";
		// Unlike most strings seeded here, this one starts as "0" rather than "".
		this.opcTipusAnulacio = "0";
		this.APARCARE = "";
		// The setter only stores its argument, so this has the same effect as assigning
		// tipoCliente = 0 directly.
		this.setTipoCliente(0);
		this.is_new_opc = false;
		this.no_print_rotul_anulacio = false;
		this.is_mostrar_todas_zonas = false;
		// Chained assignment: copiar_carpeta_publica is set to true first, and that result is then
		// stored in no_consultar_aparcare.
		this.no_consultar_aparcare = copiar_carpeta_publica =true;
		this.is_obligatori_nom_o_observacions = false;
		this.retirada_grua = "0";
		this.id_google = "";
		this.tipo_solicitud_infraccion = "";
		this.PdasParats = "";

		this.zonas_adjust = "";
	}

	public void setTotCarres(boolean tot_carres) {this.isTotCarres = tot_carres;}
	/**
	 * Declared after its setter but still false before any constructor body runs; isTotsCarres,
	 * further down, reads it back.
	 */
	private boolean isTotCarres = false; // Si és Tots els carres o només algunes

	/**
	 * The getter for this field is getEntrantMenu_deltacar, declared near the end of the class.
	 */
	public void setEntrantDeltaCar(String menu) { this.entrantDeltaCar = menu; }
	/**
	 * Its setter, setOpcRecupFotos, is declared near the end of the class; the field starts as
	 * "0".
	 */
	public String getOpcRecupFotos() {return opcRecupFotos;}
	private String entrantDeltaCar = "0";
	private String opcRecupFotos = "0";

	public String getMostrarPestanyaDeltaCar() { return mostrarPestanyaDeltaCar; }
	public void setMostrarPestanyaDeltaCar(String mostrarPestanyaDeltaCar) { this.mostrarPestanyaDeltaCar = mostrarPestanyaDeltaCar; }
	private String mostrarPestanyaDeltaCar = "0";

	/**
	 * A null stored by setMenu_Deltacar is replaced by "0" on the next call here, and the field
	 * stays "0" until the setter runs again. An empty string is not replaced and is returned as
	 * is.
	 */
	public String getMenu_deltacar() {
		if(this.menu_deltacar ==null){
			this.menu_deltacar = "0";
		}
		return menu_deltacar;
	}

	public void setMenu_Deltacar(String menu) { this.menu_deltacar = menu; }

	private String menu_deltacar = "0";

	private String opcQuitarSegValidacio = "0";

	public String getOpcQuitarSegValidacio() {
		return opcQuitarSegValidacio;
	}

	public void setOpcQuitarSegValidacio(String opc) {
		this.opcQuitarSegValidacio = opc;
	}

	public String getTipo_descompte() {
		return tipo_descompte;
	}

	public void setTipo_descompte(String tipo_descompte) {
		this.tipo_descompte = tipo_descompte;
	}

	private String tipo_descompte = "0";

	private String intecanviImpresores = "0";

	public String getIntecanviImpresores() {
		// Same lazy repair as getMenu_deltacar: a null passed to setIntecanviImpresores becomes
		// "0" in the field on the next read.
		if(this.intecanviImpresores ==null){
			this.intecanviImpresores = "0";
		}
		return intecanviImpresores;
	}

	public void setIntecanviImpresores(String intecanviImpresores) {
		this.intecanviImpresores = intecanviImpresores;
	}

	private String addFotos = "0";

	public String getAddFotos() {
		return addFotos;
	}

	public void setAddFotos(String add_fotos) {this.addFotos = add_fotos;}

	public String getZonas_adjust() {
		return zonas_adjust;
	}

	public void setZonas_adjust(String zonas_adjust) {
		this.zonas_adjust = zonas_adjust;
	}

	public String getInstructorZb() {
		return InstructorZb;
	}
	public void setInstructorZb(String instructorZb) {
		InstructorZb = instructorZb;
	}

	//***************************************\aplicació\******************************
	private String pais, municipi, provincia,opcAnulacio, opcTipusAnulacio,APARCARE;
	private boolean actualitzarSOM_XLT;
	private String versioSOM_XLT = "";


	public String getSomXltZip() {
		return SomXltZip;
	}

	public void setSomXltZip(String somXltZip) {
		SomXltZip = somXltZip;
	}

	private String SomXltZip = "0";

	/**
	 * Starts as "0"; read by getMostrarLogoClient and written by setMostrarLogoClient, both
	 * further down.
	 */
	private String str_mostrar_logo_client = "0";


	/**
	 * Returns the boxed field, which is true by default from the constructor.
	 */
	public Boolean getNo_consultar_aparcare() { return no_consultar_aparcare; }

	public void setNo_consultar_aparcare(String no_consultar_aparcare) {
		// Only the exact string "1" turns the flag on. Any other value, such as "0", "", " 1" or
		// "true", turns it off. A null argument throws NullPointerException, because equals is
		// called on it.
		if(no_consultar_aparcare.equals("1")) this.no_consultar_aparcare = true;
		else this.no_consultar_aparcare = false;
	}

	private String codiAnulacio;
	private long licencia_ocr;
	private String nomButlleta;
	private String codiIdioma,origen_denuncia;

	private String ultimaActualitzacio;

	private String patrolegtext;
	/**
	 * Fixed path with no setter; getLV_ARELL always returns this value.
	 */
	private String LV_ARELL = "/EdgeLPR/EdgeLpr_An_Multi_Lic_File.lic";

	public String getOpcUpCaseCodiAnul() {
		return opcUpCaseCodiAnul;
	}

	public void setOpcUpCaseCodiAnul(String opcUpCaseCodiAnul) {
		this.opcUpCaseCodiAnul = opcUpCaseCodiAnul;
	}

	private String opcUpCaseCodiAnul;

	/**
	 * Fills in missing input: null or "" is stored as "1", so the field is never null or empty
	 * after this call. For example, setTipo_solicitud_infraccion(null) followed by
	 * solicitud_infraccion_isAlias() gives false.
	 */
	public void setTipo_solicitud_infraccion(String tipo) {
		// Only null and the exact empty string are replaced; a blank such as " " is stored
		// unchanged.
		if (tipo != null) {
			if (tipo.equals(""))
				tipo = "1";
		} else
			tipo = "1";

		this.tipo_solicitud_infraccion = tipo;
	}

	//Obtenir si la sol·licitud d'infracció serà des d'un Alies o amb nom i cognoms
	public String getTipo_solicitud_infraccion() {
		// Returns "" if the setter has never been called, because the constructor assigns ""
		// directly.
		return tipo_solicitud_infraccion;
	}

	//Si retorna true, indica que disposem d'un Alies global per fer la sol·licitud
	// En cas contrari, se sossolicitarà el nom i cognoms de la persona que la fa
	public boolean solicitud_infraccion_isAlias() {
		// Only the exact value "0" counts as an alias. "1" (the setter's default), "" from the
		// constructor and every other code give false. The field cannot be null here, because
		// neither the constructor nor the setter stores null, so equals cannot throw.
		if (tipo_solicitud_infraccion.equals("0")) {
			return true;
		}
		return false;
	}


	public String getIdTerminal() {
		return idTerminal;
	}

	public void setIdTerminal(String idTerminal) {
		this.idTerminal = idTerminal;
	}

	public String getPdasSinOcr() {
		return PdasSinOcr;
	}

	public void setPdasSinOcr(String PdasSinOcr) {
		this.PdasSinOcr = PdasSinOcr;
	}

	/**
	 * Null until setPdasSinOcr runs.
	 */
	private String PdasSinOcr;

	public String getPdasParats() {
		return PdasParats;
	}

	public void setPdasParats(String pdasParats) {
		PdasParats = pdasParats;
	}

	public String getTextLegalGrua() {
		return textLegalGrua;
	}
	public void setTextLegalGrua(String textLegalGrua) {
		this.textLegalGrua = textLegalGrua;
	}

	public Boolean getIsNewOpc() {
		return is_new_opc;
	}
	public Boolean getIsMostrarTodasZonas() {
		return is_mostrar_todas_zonas;
	}

	public void setIsMostrarTodasZonas(Boolean is_todas_zonas) {
		this.is_mostrar_todas_zonas = is_todas_zonas;
	}

	public void setIsNewOpc(Boolean isNewOpc) {
		this.is_new_opc = isNewOpc;
	}
	
	
	//--------------------------------------------Institucions----------------------------------
	
	
	public String getCodInstit() {
		return codInstit;
	}

	public void setCodInstit(String codInstit) {
		this.codInstit = codInstit;
	}

	public String getId_google() {
		return id_google;
	}

	public void setId_google(String id_g){
		this.id_google = id_g;
	}

	public String getDboIdInstit() {
		return dboIdInstit;
	}
	public void setDboIdInstit(String dboIdInstit) {
		this.dboIdInstit = dboIdInstit;
	}
	
	public String getIdPaisDefault() {
		return idPaisDefault;
	}
	public void setIdPaisDefault(String idPaisDefault) {
		this.idPaisDefault = idPaisDefault;
	}
	public String getDboIdProvDefecte() {
		return dboIdProvDefecte;
	}
	public void setDboIdProvDefecte(String dboIdProvDefecte) {
		this.dboIdProvDefecte = dboIdProvDefecte;
	}
	public String getIdMunicipiDefault() {
		return idMunicipiDefault;
	}
	public void setIdMunicipiDefault(String idMunicipiDefault) {
		this.idMunicipiDefault = idMunicipiDefault;
	}
	
	/**
	 * @return true si no cal imprimir el rètol d'anul·lació.
	 */
	public Boolean isNoPrintRotulAnulacio() {
		return no_print_rotul_anulacio;
	}

	/**
	 * The argument becomes the value that isNoPrintRotulAnulacio returns next, so passing true
	 * here makes that method report true.
	 */
	public void setBoolPrintRotulAnulacio(Boolean bool) {this.no_print_rotul_anulacio = bool;}

	public String getNomInstit() {
		return nomInstit;
	}
	public void setNomInstit(String nomInstit) {
		this.nomInstit = nomInstit;
	}
	public String getNomOrganisme() {
		return nomOrganisme;
	}
	public void setNomOrganisme(String nomOrganisme) {
		this.nomOrganisme = nomOrganisme;
	}
	public String getUrlWebService() {
		return urlWebService;
	}
	public void setUrlWebService(String urlWebService) {
		this.urlWebService = urlWebService;
	}
	public String getTxtCapcalera() {
		return txtCapcalera;
	}
	public void setTxtCapcalera(String txtCapcalera) {
		this.txtCapcalera = txtCapcalera;
	}
	public String getTxtPeu() {
		return txtPeu;
	}

	public void setIsHideAnul(Boolean bool) { this.is_hide_anul = bool; }

	/**
	 * Turns the three-state Boolean into a primitive: null (never set) and false both give false,
	 * and only TRUE gives true. The null check comes first so that unboxing a null, which would
	 * throw NullPointerException, never happens.
	 */
	public boolean getIsHideAnul() { return this.is_hide_anul != null && this.is_hide_anul; }

	public void setTxtPeu(String txtPeu) {
		this.txtPeu = txtPeu;
	}
	public String getTxtPeuZB() {
		return txtPeuZB;
	}
	public void setTxtPeuZB(String txtPeuZB) {
		this.txtPeuZB = txtPeuZB;
	}
	public String getPagEmisora() {
		return pagEmisora;
	}
	public void setPagEmisora(String pagEmisora) {
		this.pagEmisora = pagEmisora;
	}
	public String getPagEmisoraZB() {
		return pagEmisoraZB;
	}
	public void setPagEmisoraZB(String pagEmisoraZB) {
		this.pagEmisoraZB = pagEmisoraZB;
	}
	public String getPagModalitat() {
		return pagModalitat;
	}
	public void setPagModalitat(String pagModalitat) {
		this.pagModalitat = pagModalitat;
	}

	/**
	 * copiar_carpeta_publica is true by default from the constructor's chained assignment.
	 */
	public boolean getCopiarCarpetaPublica() {return copiar_carpeta_publica;}
	public void setCopiarCarpetaPublica(boolean isCopy) {this.copiar_carpeta_publica = isCopy;}

	/**
	 * Reads and writes is_obligatori_nom_o_observacions, which the constructor sets to false.
	 */
	public boolean getIsObligatoriNumoObservacions() { return is_obligatori_nom_o_observacions; }
	public void setIsObligatoriNumoObservacions(boolean isCopy) { this.is_obligatori_nom_o_observacions = isCopy; }

	/**
	 * Null until setVer_ocr runs.
	 */
	private String ver_ocr;

	public String getVer_ocr(){
		return ver_ocr;
	}

	public void setVer_ocr(String val){
		this.ver_ocr = val;
	}

	public String getPagCodRemDenBoni() {
		return pagCodRemDenBoni;
	}
	public void setPagCodRemDenBoni(String pagCodRemDenBoni) {
		this.pagCodRemDenBoni = pagCodRemDenBoni;
	}
	public String getPagCodTriDenBoni() {
		return pagCodTriDenBoni;
	}
	public void setPagCodTriDenBoni(String pagCodTriDenBoni) {
		this.pagCodTriDenBoni = pagCodTriDenBoni;
	}
	public int getPagNumDiesDcteReal() {
		return pagNumDiesDcteReal;
	}
	public void setPagNumDiesDcteReal(int pagNumDiesDcteReal) {
		this.pagNumDiesDcteReal = pagNumDiesDcteReal;
	}
	public int getPagNumDiesDcteImpTicket() {
		return pagNumDiesDcteImpTicket;
	}
	public void setPagNumDiesDcteImpTicket(int pagNumDiesDcteImpTicket) {
		this.pagNumDiesDcteImpTicket = pagNumDiesDcteImpTicket;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list show through
	 * getLlistaNon; null until this is called.
	 */
	public void setLlistaNon(ArrayList<String> llistaNon) {
		this.llista_non = llistaNon;
	}

	public ArrayList<String> getLlistaNon() {
		return this.llista_non;
	}

	public void setArrCameraResolutions(ArrayList<CameraSize> arr_camera_resolutions) {
		this.arr_camera_resolutions = arr_camera_resolutions;
	}

	public ArrayList<CameraSize> getArrCameraResolutions() {
		return this.arr_camera_resolutions;
	}

	/**
	 * Like the other list setters, this keeps the caller's reference; getArrOpcPagamet returns
	 * null until it is called.
	 */
	public void setArrOpcPagamet(ArrayList<String> arr_opc_pagament) {
		this.arr_opc_pagament = arr_opc_pagament;
	}

	public ArrayList<String> getArrOpcPagamet() {
		return this.arr_opc_pagament;
	}

	//-----------------------------------------------------------------------------------------
	public String getVer_visor_cercador() {
		return ver_visor_cercador;
	}

	public void setVer_visor_cercador(String ver_visor_cercador) {
		this.ver_visor_cercador = ver_visor_cercador;
	}

	/**
	 * Starts as "0"; declared after its accessors, but initialised before any constructor body
	 * runs.
	 */
	private String ver_visor_cercador = "0";

	public String getLV_ARELL(){return LV_ARELL;}
	/**
	 * An int, separate from the String pagcodibarreszb further down; setting one does not change
	 * the other.
	 */
	public int getPagCodiBarres() {
		return pagCodiBarres;
	}
	public void setPagCodiBarres(int pagCodiBarres) {
		this.pagCodiBarres = pagCodiBarres;
	}
	public String getCodPagMet() {
		return codPagMet;
	}
	public void setCodPagMet(String codPagMet) {
		this.codPagMet = codPagMet;
	}
	public String getCodPagTar() {
		return codPagTar;
	}
	public void setCodPagTar(String codPagTar) {
		this.codPagTar = codPagTar;
	}
	public String getCodNoNotiNotificat() {
		return codNoNotiNotificat;
	}
	public void setCodNoNotiNotificat(String codNoNotiNotificat) {
		this.codNoNotiNotificat = codNoNotiNotificat;
	}
	public String getCodNoNotiDevolun() {
		return codNoNotiDevolun;
	}
	public void setCodNoNotiDevolun(String codNoNotiDevolun) {
		this.codNoNotiDevolun = codNoNotiDevolun;
	}
	public String getOpcDenunTran() {
		return opcDenunTran;
	}
	public void setOpcDenunTran(String opcDenunTran) {
		this.opcDenunTran = opcDenunTran;
	}
	public String getOpcDenunConv() {
		return opcDenunConv;
	}
	public void setOpcDenunConv(String opcDenunConv) {
		this.opcDenunConv = opcDenunConv;
	}
	public String getOpcPagament() {
		return opcPagament;
	}
	public void setOpcPagament(String opcPagament) {
		this.opcPagament = opcPagament;
	}
	public String getOpcEmbargsVeh() {
		return opcEmbargsVeh;
	}
	public void setOpcEmbargsVeh(String opcEmbargsVeh) {
		this.opcEmbargsVeh = opcEmbargsVeh;
	}
	public String getOpcProvContAlcoho() {
		return opcProvContAlcoho;
	}
	public void setOpcProvContAlcoho(String opcProvContAlcoho) {
		this.opcProvContAlcoho = opcProvContAlcoho;
	}
	public String getOpcFoto() {
		return opcFoto;
	}
	public void setOpcFoto(String opcFoto) {
		this.opcFoto = opcFoto;
	}

	public String getRetirada_grua() {
		return retirada_grua;
	}

	public void setRetirada_grua(String ret) {
		this.retirada_grua = ret;
	}

	public String getOpcGpsLocInfrac() {
		return opcGpsLocInfrac;
	}
	public void setOpcGpsLocInfrac(String opcGpsLocInfrac) {
		this.opcGpsLocInfrac = opcGpsLocInfrac;
	}
	public void setPais(String pais) {
		this.pais = pais;
	}

	public String getPais() {
		return pais;
	}

	public String getProvincia() {
		return provincia;
	}
	public void setProvincia(String provincia) {
		this.provincia = provincia;
	}
	public String getMunicipi() {
		return municipi;
	}
	public void setMunicipi(String municipi) {
		this.municipi = municipi;
	}
	public String getOpcAnulacio() {
		return opcAnulacio;
	}
	public void setOpcAnulacio(String opcAnulacio) {
		this.opcAnulacio = opcAnulacio;
	}
	public String getOpcTipusAnulacio() {
		return opcTipusAnulacio;
	}
	public void setOpcTipusAnulacio(String opcTipusAnulacio) {
		this.opcTipusAnulacio = opcTipusAnulacio;
	}
	public Boolean getIsDebug() {
		return debug;
	}
	/**
	 * The Boolean argument is unboxed into the primitive debug field, so a null argument throws
	 * NullPointerException and getIsDebug never returns null.
	 */
	public void setIsDebug(Boolean isDebug) {
		this.debug = isDebug;
	}
	public String getAPARCARE() {
		return APARCARE;
	}
	public void setAPARCARE(String aPARCARE) {
		APARCARE = aPARCARE;
	}
	public String getParamOrdre1Infrac() {
		return paramOrdre1Infrac;
	}
	public void setParamOrdre1Infrac(String paramOrdre1Infrac) {
		this.paramOrdre1Infrac = paramOrdre1Infrac;
	}
	public byte[] getLogoInstit() {
		return logoInstit;
	}
	public void setLogoInstit(byte[] logoInstit) {
		this.logoInstit = logoInstit;
	}
	public boolean isButConAno() {
		return butConAno;
	}
	public void setButConAno(boolean butConAno) {
		this.butConAno = butConAno;
	}
	public String getTextLegal() {
		return textLegal;
	}
	public void setTextLegal(String textLegal) {
		this.textLegal = textLegal;
	}
	public boolean isOpc_textLegal() {
		return opc_textLegal;
	}
	public void setOpc_textLegal(boolean opc_textLegal) {
		this.opc_textLegal = opc_textLegal;
	}
	// -------------------  TIPUS DE CLIENT -----------------
	private int tipoCliente;
	/**
	 * The constructor sets this to 0 through setTipoCliente; tipoTicket has no constructor
	 * assignment and starts at 0 as an int default.
	 */
	public int getTipoCliente() { return tipoCliente; }
	public void setTipoCliente(int tipoCliente) { this.tipoCliente = tipoCliente; }
	private int tipoTicket;
	public int getTipoTicket() { return tipoTicket; }
	public void setTipoTicket(int tipoTicket) { this.tipoTicket = tipoTicket; }
// -------------------------------- FI TIPUS DE CLIENT -----------
	public String getVersioSOM_XLT() {
		return versioSOM_XLT;
	}
	public void setVersioSOM_XLT(String versioSOM_XLT) {
		this.versioSOM_XLT = versioSOM_XLT;
	}
	/**
	 * Starts as "0"; device_id stays null until setDeviceId runs.
	 */
	private String pdaMollPalamos = "0";
	private String device_id;
	public String getDeviceId() {
		return device_id;
	}
	public void setDeviceId(String device_id) {
		this.device_id = device_id;
	}
	
	public long getLicenciaOcr() {
		return licencia_ocr;
	}

	public void setLicenciaOcr(long licencia_ocr) {
		if(licencia_ocr == 1 || licencia_ocr == 0 || licencia_ocr == -1 ){
			this.licencia_ocr = licencia_ocr;
		}else{
			this.licencia_ocr = 2;
		}
		this.licencia_ocr = licencia_ocr;
	}

	public boolean getActualitzarSOM_XLT() {
		return actualitzarSOM_XLT;
	}

	public void setActualitzarSOM_XLT(boolean actualitzarSOM_XLT) {
		this.actualitzarSOM_XLT = actualitzarSOM_XLT;
	}
	private String codiQr;
	
	public String getCodiQr() {
		return codiQr;
	}
	public void setCodiQr(String codiQr) {
		this.codiQr = codiQr;
	}
	//-------------------------------  Digitalització -------------------------------------
	private String signaturaDigital;
	public String getSignaturaDigital() {
		return signaturaDigital;
	}
	public void setSignaturaDigital(String signaturaDigital) {
		this.signaturaDigital = signaturaDigital;
	}
	
	//-------------------------------  Fi Digitalització -------------------------------------
	private String matriculesEscpecials;
	
	
	public String getTest() {
		// Returns "0" for a null field without storing it, unlike getMenu_deltacar, so the field
		// itself stays null. An empty string is returned as is.
		if(test==null){
			return "0";
		}
		return test;
	}
	public void setTest(String test) {
		this.test = test;
	}
	private String test;
	
	
	//-------------------------------------------- Matricules especials --------------------------------------
	public String getMatriculesEscpecials() {
		return matriculesEscpecials;
	}
	public void setMatriculesEscpecials(String matriculesEscpecials) {
		this.matriculesEscpecials = matriculesEscpecials;
	}
	/**
	 * Separate from txtCapcalera, which the constructor sets to ""; this field starts null, and
	 * setting one does not change the other.
	 */
	private String txtcapsalera;
	
	public String getTxtCapsalera() {
		return txtcapsalera;
	}
	public void setTxtCapsalera(String txtcapsalera) {
		this.txtcapsalera = txtcapsalera;
	}
	public String getCodiAnulacio() {
		return codiAnulacio;
	}
	public void setCodiAnulacio(String codianul) {
		this.codiAnulacio = codianul;
	}
	private String dataImatges;
	public String getDataImatges() { return dataImatges; }
	public void setDataImatges(String data) { this.dataImatges = data; }

	private String consultaDGT;
	public String getConsultaDGT() {
		// TextUtils.isEmpty treats both null and "" as empty, so either reads back as "0" without
		// changing the stored field; any other string, even " ", is returned unchanged.
		if (TextUtils.isEmpty(consultaDGT)){ return "0"; }
		return consultaDGT;
	}
	public void setConsultaDGT(String consultaDGT) {this.consultaDGT = consultaDGT;}
	private String eliminarImatgesGaleria;

	public String getEliminarImatgesGaleria() {
		return eliminarImatgesGaleria;
	}

	public void setEliminarImatgesGaleria(String eliminarImatgesGaleria) {
		this.eliminarImatgesGaleria = eliminarImatgesGaleria;
	}

	public String getCodiINE() {
		return codiINE;
	}

	public void setCodiINE(String codi) { this.codiINE = codi; }
	private String multidioma;

	public String getMultidioma() {
		return multidioma;
	}

	public void setMultidioma(String multidioma) { this.multidioma = multidioma; }

	private String digitsNumPda;

	public String getDigitsNumPda() {
		return digitsNumPda;
	}

	public void setDigitsNumPda(String digits) { this.digitsNumPda = digits; }

	private String opcOCR;

	public String getOpcOCR() {
		// Same rule as getConsultaDGT: null or "" reads as "0", and the field is left as it was.
		if(TextUtils.isEmpty(opcOCR)){ return "0"; }
		return opcOCR;
	}

	public void setOpcOCR(String opcOCR) { this.opcOCR = opcOCR; }

	//Amplada OCR en pixels
	private String widthOCR;

	/**
	 * Kept as text and never parsed or checked here, so a caller converting it to a number has to
	 * handle null and non-numeric values; the same holds for the height and frame count below.
	 */
	public String getWidthOCR() {
		return widthOCR;
	}

	public void setWidthOCR(String width) { this.widthOCR = width; }

	//Alçada OCR en pixels
	private String heightOCR;

	public String getHeightOCR() {
		return heightOCR;
	}

	public void setHeightOCR(String height) { this.heightOCR = height; }

	//Nº de cuadros de OCR antes de dar como válida la matrícula
	private String framesOCR;

	public String getFramesOCR() {
		return framesOCR;
	}

	public void setFramesOCR(String frames) { this.framesOCR = frames; }

	/**
	 * Starts as ""; its setter, setPatroButlleta, is declared a few members further down.
	 */
	private String patroButlleta = "";

	public String getPatroButlleta() {
		return patroButlleta;
	}

	private String is_pais_obligatori;

	/**
	 * Stores "0" instead of null, so after this call the field is never null; other values,
	 * including "", are kept as given.
	 */
	public void setPaisObligatori(String is_oblig) {
		if (is_oblig == null){
			is_oblig = "0";
		}
		this.is_pais_obligatori = is_oblig;
	}

	public String getPaisObligatori() {
		// The field is null only if setPaisObligatori was never called, since that setter already
		// turns null into "0"; in that case this getter stores "0" as well.
		if (is_pais_obligatori == null){
			is_pais_obligatori = "0";
		}
		return is_pais_obligatori;
	}

	/**
	 * Starts as "0"; unlike most fields in this class, its getter and setter names do not repeat
	 * the field name exactly.
	 */
	private String VisualColorDenunciarZb = "0";

	public String getVisualColorDenunciarZb() {
		return VisualColorDenunciarZb;
	}

	public void setVisualColorDenunciarZb(String denunciarZb) {
		this.VisualColorDenunciarZb = denunciarZb;
	}

	public void setPatroButlleta(String patroButlleta) {
		this.patroButlleta = patroButlleta;
	}

	public String getNumCodInst() {
		return numCodInst;
	}

	public void setNumCodInst(String codInst) {
		this.numCodInst = codInst;
	}

	//Definim el format de butlletí.
	public void setFormatButlleta(String butl) { this.formatButlleta = butl; }
	public String getFormatButlleta() {
		return this.formatButlleta;
	}

	private String codiBarresAnulacio;

	public String getCodiBarresAnulacio() {
		return codiBarresAnulacio;
	}

	public void setCodiBarresAnulacio(String codiBarresAnulacio) {
		this.codiBarresAnulacio = codiBarresAnulacio;
	}

	private String opcLocalitzacio;

	public String getOpcLocalitzacio() {
		return opcLocalitzacio;
	}

	public void setOpcLocalitzacio(String opcLocalitzacio) {
		this.opcLocalitzacio = opcLocalitzacio;
	}

	private String opcGrua;

	public String getOpcGrua() {
		return opcGrua;
	}

	public void setOpcGrua(String opcGrua) {
		this.opcGrua = opcGrua;
	}

	/**
	 * Starts as "0", while opcAlarmes below starts null.
	 */
	private String opcNotificacions = "0";

	public String getOpcNotificacions() {
		return opcNotificacions;
	}

	public void setOpcNotificacions(String opcNotifications) {
		this.opcNotificacions = opcNotifications;
	}

	/**
	 * Separate from opcAlarm further down: this one starts null and that one starts as "0", and
	 * setting either leaves the other unchanged.
	 */
	private String opcAlarmes;

	public String getOpcAlarmes() {
		return opcAlarmes;
	}

	public void setOpcAlarmes(String opcAlarmes) {
		this.opcAlarmes = opcAlarmes;
	}

	public String getXaloc() {
		return Xaloc;
	}

	public void setXaloc(String xaloc) {
		this.Xaloc = xaloc;
	}

	//Depenent si ens indiquen si és imprescindible la impressió del document i en cas de no fer-se no es pot enviar.
	public String getImpressioDirecte() {
		return ImpressioDirecte;
	}

	public void setImpressioDirecte(String impressio) {
		this.ImpressioDirecte = impressio;
	}

	public String getXalocTest() {
		return XalocTest;
	}

	public String getMostrarLogoClient() {
		return str_mostrar_logo_client;
	}

	public void setMostrarLogoClient(String str_mostrar_logo_client) {
		this.str_mostrar_logo_client = str_mostrar_logo_client;
	}

	public void setOrigenDenuncia(String origen_denuncia) {
		this.origen_denuncia = origen_denuncia;
	}

	public String getOrigenDenuncia() {
		return this.origen_denuncia;
	}

	public void setXalocTest(String xalocT) {
		this.XalocTest = xalocT;
	}

	public String getCheckDenunZBonline() {
		return CheckDenunZBonline;
	}

	public void setCheckDenunZBonline(String val) {
		this.CheckDenunZBonline = val;
	}

	/**
	 * Reads the same field as getActualitzarSOM_XLT, so both methods always agree.
	 */
	public boolean isActualitzarSOM_XLT() {
		return actualitzarSOM_XLT;
	}

	public String getCodiIdioma() {
		return codiIdioma;
	}

	public void setCodiIdioma(String codiIdioma) {
		this.codiIdioma = codiIdioma;
	}

	private String txtobservalcpen;

	public String getTxtobservalcpen() {
		return txtobservalcpen;
	}

	public void setTxtobservalcpen(String txtobservalcpen) {
		this.txtobservalcpen = txtobservalcpen;
	}

	private String txtobservalcadm;

	public String getTxtobservalcadm() {
		return txtobservalcadm;
	}

	public void setTxtobservalcadm(String txtobservalcadm) {
		this.txtobservalcadm = txtobservalcadm;
	}

	private String urldownloaddata;
	public String getUrldownloaddata() {
		return urldownloaddata;
	}

	public void setUrldownloaddata(String urldownloaddata) {
		this.urldownloaddata = urldownloaddata;
	}

	public String getPatroLegtext() {
		return patrolegtext;
	}

	public void setPatroLegtext(String patrolegtext) {
		this.patrolegtext = patrolegtext;
	}

	public String getUltimaActualitzacio() {
		return ultimaActualitzacio;
	}

	public void setUltimaActualitzacio(String ultimaActualitzacio) {
		this.ultimaActualitzacio = ultimaActualitzacio;
	}

	/**
	 * Separate from txtPeuZB, which the constructor sets to ""; this one starts null and has its
	 * own accessors.
	 */
	private String textpeuzb;

	public String getTextpeuzb() {
		return textpeuzb;
	}

	public void setTextpeuzb(String textpeuzb) {
		this.textpeuzb = textpeuzb;
	}

	private String opc_anulaciozb;

	public String getOpc_anulaciozb() {
		return opc_anulaciozb;
	}

	public void setOpc_anulaciozb(String opc_anulaciozb) {
		this.opc_anulaciozb = opc_anulaciozb;
	}

	private String tpanulaciozb;

	public String getTpanulaciozb() {
		return tpanulaciozb;
	}

	public void setTpanulaciozb(String tpanulaciozb) {
		this.tpanulaciozb = tpanulaciozb;
	}

	/**
	 * A String, separate from the int pagCodiBarres; each has its own getter and setter.
	 */
	private String pagcodibarreszb;

	public String getPagcodibarreszb() {
		return pagcodibarreszb;
	}

	public void setPagcodibarreszb(String pagcodibarreszb) {
		this.pagcodibarreszb = pagcodibarreszb;
	}

	private String concepteC60mod3;

	public String getConcepteC60mod3() {
		return concepteC60mod3;
	}

	public void setConcepteC60mod3(String concepteC60mod3) {
		this.concepteC60mod3 = concepteC60mod3;
	}

	private String paramMotiuNotiNotificat;

	public String getParamMotiuNotiNotificat() {
		return paramMotiuNotiNotificat;
	}

	public void setParamMotiuNotiNotificat(String paramMotiuNotiNotificat) {
		this.paramMotiuNotiNotificat = paramMotiuNotiNotificat;
	}

	public String getPdaMollPalamos() {
		return pdaMollPalamos;
	}

	public void setPdaMollPalamos(String pdaMollPalamos) {
		this.pdaMollPalamos = pdaMollPalamos;
	}

	public String getVer_listas_zonas() {
		return ver_listas_zonas;
	}

	public void setVer_listas_zonas(String ver_listas_zonas) {
		this.ver_listas_zonas = ver_listas_zonas;
	}

	public void setImg_Pdf(String img) {
		this.Img_Pdf = img;
	}

	public String getImg_Pdf() {
		return this.Img_Pdf;
	}

	/**
	 * Starts as "0", set by its field initializer before the constructor body runs.
	 */
	private String Img_Pdf = "0";

	public String getNomButlleta() {
		return nomButlleta;
	}

	public void setNomButlleta(String nomButlleta) {
		this.nomButlleta = nomButlleta;
	}

	private String cercadorMostrarImport;
	
	public String getCercadorMostrarImport() {
		return cercadorMostrarImport;
	}

	public void setCercadorMostrarImport(String cercadorMostrarImport) {
		this.cercadorMostrarImport = cercadorMostrarImport;
	}

	/**
	 * Starts as "0" and is stored as given by setAgentAlfanumeric.
	 */
	private String agentAlfanumeric = "0";
	public void setAgentAlfanumeric(String alfanumeric) {
		this.agentAlfanumeric = alfanumeric;
	}
	public String getAgentAlfanumeric() {
		return this.agentAlfanumeric;
	}

	/**
	 * Starts as "", separate from urlWebService, which the constructor also sets to "".
	 */
	private String urlWebServiceDataEntryServices = "";
	public String getUrlWebServiceDataEntryServices() {
		return urlWebServiceDataEntryServices; }
	public void setUrlWebServiceDataEntryServices(String url) {
		this.urlWebServiceDataEntryServices = url;
	}

	/**
	 * Separate from opcAlarmes above; this one starts as "0".
	 */
	private String opcAlarm = "0";
	public void setOpcAlarm(String alfanumeric) {
		this.opcAlarm = alfanumeric;
	}
	public String getOpcAlarm() {
		return this.opcAlarm;
	}
	public void setOpcRecupFotos(String recup_fotos) {
		this.opcRecupFotos = recup_fotos;
	}
	public String getEntrantMenu_deltacar() {
		return this.entrantDeltaCar;
	}

	private String originResidents = "0";
	public void setOriginResidents(String origin) { this.originResidents = origin; }
	public String getOriginResidents() { return this.originResidents; }

	private String avisos = "0";
	public void setOpcAvisos(String avisos) {
		this.avisos = avisos;
	}
	public String getOpcAvisos() {
		return this.avisos;
	}

	/**
	 * Starts as "", so getNouNomRotulAgent returns an empty string, not null, before the setter
	 * runs.
	 */
	private String agent_change_name = "";
	// Canviar el nom de (Guàrdia)
	public void setNouNomRotulAgent(String name) {
		this.agent_change_name = name;
	}
	public String getNouNomRotulAgent() {
		return this.agent_change_name;
	}

	private String matGrande = "0";
	public void setMatriculaGrande(String frames) { this.matGrande = frames; }
	public String getMatriculaGrande() { return this.matGrande; }

	//Definir si el client no vol anular denuncies quan procedeixi
	private String noProcedeAnulacion;
	/**
	 * Has no initializer or constructor assignment, so it returns null until setNoProcedeAnulacion
	 * is called.
	 */
	public String getNoProcedeAnulacion() { return this.noProcedeAnulacion; }
	public void setNoProcedeAnulacion(String val) { this.noProcedeAnulacion = val; }

	/**
	 * Starts as ""; the setter that writes it is setUrlConsultarMatricula.
	 */
	private String url_consulta_matricula = "";
	// Per la consulta de matricules
	public String getUrlConsultaMatricula() {
		return this.url_consulta_matricula;
	}
	public void setUrlConsultarMatricula(String url_cons_mat) {
		this.url_consulta_matricula = url_cons_mat;
	}

	/**
	 * Read and written only through getOpcValIicketImprimir and setOpcValIicketImprimir; starts as
	 * "0".
	 */
	private String opcValticketImprimr = "0";
	public void setOpcValIicketImprimir(String frames) {
		this.opcValticketImprimr = frames;
	}
	public String getOpcValIicketImprimir() { return this.opcValticketImprimr; }

	/**
	 * Starts as ""; stored as a single string, with no splitting or checking here.
	 */
	private String pdas_deldacar = "";
	//Indica les pdas que poden enviar dades directament a deltacar.
	public void setPdasDeltacar(String pdas) { this.pdas_deldacar = pdas; }
	public String getPdasDeltacar() { return this.pdas_deldacar; }

	/**
	 * The field and the isQrLector method share a name, which Java allows because fields and
	 * methods have separate namespaces.
	 */
	private boolean isQrLector = false;
	//Si la PDA té lector QR
	public boolean isQrLector() { return this.isQrLector; }
	public void setIsQrLector(boolean isQR) { this.isQrLector = isQR; }

	//Ruta del lector QR
	private String rutaQrLector = "";
	/**
	 * Starts as ""; the setter that writes it is setQrRuta.
	 */
	public String getRutaQrLector() { return this.rutaQrLector; }
	public void setQrRuta(String ruta) { this.rutaQrLector = ruta; }

	/**
	 * Kept as a string starting at "0"; this class does not parse it as a number.
	 */
	private String horasAnulacion = "0";
	public void setHorasAnulacion(String valor) {
		this.horasAnulacion = valor;
	}
	public String getHorasAnulacion() {
		return horasAnulacion;
	}
	//Indica si els dispositius una vegada resen una infracció ja no se podrà modificar dades.
	private boolean opcIsPotModifInfrac = false;
	public void setOpcIsPotModifInfrac(boolean val) {
		this.opcIsPotModifInfrac = val;
	}
	/**
	 * Boxes the primitive field, so the returned Boolean is never null.
	 */
	public Boolean getOpcIsPotModifInfrac() {
		return this.opcIsPotModifInfrac;
	}

	/**
	 * Starts as "0" and is accessed through getTipoNumCarrerInfaccio and setTipoNumCarrerInfaccio.
	 */
	private String typoNumCarrerInfaccio = "0";
	//Format del nº del carrer de la infracció.
	public String getTipoNumCarrerInfaccio() { return this.typoNumCarrerInfaccio; }
	public void setTipoNumCarrerInfaccio(String tipo) {
		this.typoNumCarrerInfaccio = tipo;
	}

	//Indica si són tots els carres
	public boolean isTotsCarres() { return this.isTotCarres; }

	/**
	 * Starts as "0"; accessed through setOpcOCRPlateAndQR and getOpcOCRPlateAndQR.
	 */
	private String plateAndQr = "0";
	//Indica si cal fer OCR matrícula i llegir QR
	public void setOpcOCRPlateAndQR(String tipo) {
		this.plateAndQr = tipo;
	}
	public String getOpcOCRPlateAndQR() { return this.plateAndQr; }

	//Patró del nom de les zones que s'han de descarregar.
	private String patroZonasDescarrega = "";
	/**
	 * Stores the pattern as given, without the case change that setPatroMatricula applies.
	 */
	public void setPatroZonasDescarrega(String tipo) {
		this.patroZonasDescarrega = tipo;
	}
	public String getPatroZonasDescarrega() { return this.patroZonasDescarrega; }

	private String opcManipulacioDescripcioInfraccio = "0";
	//Indica si es pot manipular la descripció de la infracció.
	public void setManipulacioDescripcioInfraccio(String opc) {
		this.opcManipulacioDescripcioInfraccio = opc;
	}
	public String getOpcManipulacioDescripcioInfraccio() {return this.opcManipulacioDescripcioInfraccio;}

	private String patroValidacioMatricula = "";
	//Indica la validació que ha de tenir la matrícula (ho farem en minuscules).
	public String getPatroMatricula() {return this.patroValidacioMatricula;}
	/**
	 * Stores a lower-case copy: "^[0-9]{4}[A-Z]{3}$" becomes "^[0-9]{4}[a-z]{3}$", which changes
	 * the character class, so plates checked against it must also be in lower case. toLowerCase
	 * uses the default locale, and a null argument throws NullPointerException.
	 */
	public void setPatroMatricula(String val) {this.patroValidacioMatricula = val.toLowerCase(); }


	//Indica si cal escriure com a mínim una obsevació a la denuncia.
	private String opcObservasioInfraccioObligatori = "0";

	/**
	 * Starts as "0"; setOpcValidaMasinfo stores any value unchanged.
	 */
	private String opcValidaMasinfo = "0";
	//Indica si cal validar el vehicle abans d'introduïr globalment la informació de la denúncia.
	public void setOpcValidaMasinfo(String val) { this.opcValidaMasinfo = val; }
	public String getOpcValidaMasinfo() {return this.opcValidaMasinfo;}

	private boolean isVideoGrab = false;
	//Indicar si es permet gravar vídeo
	public void setIsVideoGrab(boolean isgrab) { this.isVideoGrab = isgrab; }
	/**
	 * Shares its name with the boolean field and returns it boxed, so the result is never null.
	 */
	public Boolean isVideoGrab() { return this.isVideoGrab; }

	//Duració màxima que el dispositiu ha de gravar el video.
	private int videoGrabduration = 0;
	/**
	 * Stored without a range check; 0 until set, and no unit is applied here.
	 */
	public void setVideoGrabDuration(int duration) { this.videoGrabduration = duration; }
	public int getVideoGrabDuration() { return this.videoGrabduration; }

	//Indicar si tot i ser un vigilant es poden acceptar tasques de propostes.
	private boolean acceptedTascesPropostes = false;
	/**
	 * Written by setAcceptedTascesDePropostes and read by isAcceptedPropostes; false by default.
	 */
	public void setAcceptedTascesDePropostes(boolean isaccepted) { this.acceptedTascesPropostes = isaccepted; }
	public boolean isAcceptedPropostes(){ return this.acceptedTascesPropostes; }

	//Indicar si durant la formulació d'una infracció cal fer una gravació d'àudio
	private boolean isAudioGrab = false;
	/**
	 * Written by setGrabAudioAccepted and read by getIsGrabAudio; false by default.
	 */
	public void setGrabAudioAccepted(boolean isaccepted) { this.isAudioGrab = isaccepted; }
	public boolean getIsGrabAudio(){ return this.isAudioGrab; }
}
