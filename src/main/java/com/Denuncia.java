/*
 * A mutable record that carries every value of one report, from vehicle and plate, offender
 * identity and address, infraction codes, location, measurement readings and reporter details, to
 * signature flags and cancellation data, almost all held as strings. The constructor gives nearly
 * every field an empty string or "0", so a fresh object hands back no nulls until a setter stores
 * one. Grouped update methods fill related fields in one call, and matching reset methods blank
 * those groups again. Several setters and update methods also write each value to the report log
 * through Utilities.escriureLogDenuncia.
 */
package com;

import com.beans.enums.TipoDenuncia;
import com.utilities.Utilities;

/**
 * Holds no logic beyond defaults, null-to-default getters, logging setters and group resets; the
 * values are read and written by callers through the accessors below.
 */
public class Denuncia {

    /**
     * Set by setTramoPda and cleared to null by resetTramo; the constructor does not set it, so
     * getTramo returns null until a caller sets it.
     */
    private TramoPda tramo;
    /**
     * Starts as TipoDenuncia.UNDEFINED from the constructor, so getTipoDenuncia returns a value
     * even if no type was ever chosen.
     */
    private TipoDenuncia tipoDenuncia;
    /**
     * Read through getButLloc, which swaps a stored null for "" before returning.
     */
    private String butLloc;
    /**
     * Starts as "0" from the constructor rather than "", like the signature and crane flags
     * declared below.
     */
    private String propostaDeCentral;

    /**
     * The constructor sets every field in this list to "", except reimpressio_grua, propostaGrua
     * and the four firma fields, which start as "0".
     */
    private String reimpressio_grua, propostaGrua, firmaAgent1, firmaAgent2, firmaDenunciat, firmaAltreAgente,
            generada_des_de_central,
            NumTicket, HistoricAparcare, butlleti, codiagent, codi_altre_agent, instit, codinstit,
            dataInfraccio, descripcioNoNoti, horainfrac, zbdataanulAparcare, horainfracAparcare,
            codiNoNoti, codInfraccio, idInfraccio, dbo_pais_infractor, descInfraccio, siglaPais, matricula, mat_cercador, idTipusVehicle, idMarca, model, color, desmarca,
            iprpuntos, descripcioTipusVehicle, tipusbutlleti, zbimpanul, zbdataanul, tempsfixe1, tempsfixe2, zbimpanul2, zbdataanul2, zona, addTipusButlleti;

    /**
     * Cleared by ResetInfraccio. Turning it on through setConvivencia2 also overwrites
     * addTipusButlleti.
     */
    private boolean isConvivencia2;
    private String matriculaValidat;
    /**
     * Written by the method isComencatACercador(boolean), which is a setter despite its name, and
     * read back boxed through getIsComencatACercador.
     */
    private boolean isComencatACercadot;


    /**
     * Plain int and not a string like its neighbours; the constructor sets it to 0.
     */
    private int isJudicial;

    private String zonaDescarrega, poligono, opcObservacioInfraccioObligatori, butllocobservacions;
    /**
     * Boxed Boolean, so setTutor(null) can store null. After that, getIsTutor throws a
     * NullPointerException when it unboxes the value, and isTutor() returns null.
     */
    private Boolean isTutor;
    /**
     * Tutor contact fields, each starting as "" from the constructor. They are set one by one, and
     * no reset method in this class clears them.
     */
    private String tutorCP, tutorNom, tutorApellidos, tutorDomicilio, tutorLocalidad, tutorProvincia, tutorNienif;

    /**
     * The field it writes is declared just below; Java allows the setter to come before the
     * declaration. getObservacionsInfracZb reads the same field.
     */
    public void setObservacionsInfracZb(String observacionsInfracZb) {
        this.observacionsInfracZb = observacionsInfracZb;
    }

    /**
     * idZona is kept separately from zona; setIdZona does not log, while setZona does.
     */
    private String observacionsInfracZb, idZona;



    public String getIdZona() {
        return idZona;
    }

    public void setIdZona(String idZona) {
        this.idZona = idZona;
    }

    /**************** PALMA ANULACIO  *******************/
    private String PalmaAnulacioTicket = "";
    /**
     * These three fields get "" both here and in the constructor, and resetVehicle blanks all
     * three again together with the vehicle fields.
     */
    private String PalmaAnulacioImport = "";
    private String PalmaAnulacioHora = "";

    public String getPalmaAnulacioTicket() {
        return PalmaAnulacioTicket;
    }

    public void setPalmaAnulacioTicket(String palmaAnulacioTicket) {
        PalmaAnulacioTicket = palmaAnulacioTicket;
    }

    public String getPalmaAnulacioImport() {
        return PalmaAnulacioImport;
    }

    public void setPalmaAnulacioImport(String palmaAnulacioImport) {
        PalmaAnulacioImport = palmaAnulacioImport;
    }

    public String getPalmaAnulacioHora() {
        return PalmaAnulacioHora;
    }

    public void setPalmaAnulacioHora(String palmaAnulacioHora) {
        PalmaAnulacioHora = palmaAnulacioHora;
    }

    /****************** MATRICULA CERCADOR ************************/

    private String tipoMatriculaCercador = "0";
    /**
     * Boxed Boolean that starts false both here and in the constructor; setMatriculaCercador can
     * still store null.
     */
    private Boolean isMatriculaCercador = false;

    /**
     * Returns "0" on a fresh object, because both the declaration and the constructor set that
     * value.
     */
    public String getTipoMatriculaCercador() {
        return tipoMatriculaCercador;
    }

    public void setTipoMatriculaCercador(String tipoMatriculaCercador) {
        this.tipoMatriculaCercador = tipoMatriculaCercador;
    }


    public String getPropostaDeCentral() {
        return propostaDeCentral;
    }

    public void setPropostaDeCentral(String propostaDeCentral) {
        this.propostaDeCentral = propostaDeCentral;
    }

    /**
     * The getter and setter names drop the "is" prefix of the field, so bean-style callers see the
     * property as matriculaCercador.
     */
    public Boolean getMatriculaCercador() {
        return isMatriculaCercador;
    }

    public void setMatriculaCercador(Boolean matriculaCercador) {
        isMatriculaCercador = matriculaCercador;
    }

    /***********  SIGLAS CARRER NOM/NUMERO CARRER *************/
    private String siglaAdressInfractor;

    public String getSiglaAdressInfractor() {
        return siglaAdressInfractor;
    }

    public void setSiglaAdressInfractor(String siglaAdressInfractor) {
        this.siglaAdressInfractor = siglaAdressInfractor;
    }

    /*********** IMPORT ANULACIO I HORA / FI ANULACIO  *************/
    private String TiempoFinalAnulacion;
    private String anulcod;

    public void setTiempoFinalAnulacion(String tiempoFinalAnulacion) {
        TiempoFinalAnulacion = tiempoFinalAnulacion;
    }

    public String getTiempoFinalAnulacion() {
        return TiempoFinalAnulacion;
    }

    public String getAnulcod() {
        return anulcod;
    }

    public void setAnulcod(String anulcod) {
        this.anulcod = anulcod;
    }

    /************** HASTA IMPORT DENUNCIA *****************/
    private String butimphasta;

    public String getButimphasta() {
        return butimphasta;
    }

    public void setButimphasta(String butimphasta) {
        // The only plain setter in this class that turns a null argument into "" before storing
        // it, so getButimphasta cannot return null after a call here.
        this.butimphasta = butimphasta == null ? "" : butimphasta;
    }

    /************ TIPUS BUTLLETI ********************/

    public String getTipusbutlleti() {
        return tipusbutlleti;
    }

    public void setTipusbutlleti(String tipusbutlleti) {
        this.tipusbutlleti = tipusbutlleti;
    }

    /****************** COD MUNICIPI INFRACTOR ******************/

    private String codmuninf;

    /**
     * Reads codmuninf under a different name; no reset method here touches this field.
     */
    public String getCodMunInfractor() {
        return codmuninf;
    }

    public void setCodMunInfractor(String codmuninf) {
        this.codmuninf = codmuninf;
    }

    /************ PAIS INFRACTOR ********************/

    public String getDboPaisInfractor() {
        return dbo_pais_infractor;
    }

    public void setDboPaisInfractor(String dbo_pais_infractor) {
        this.dbo_pais_infractor = dbo_pais_infractor;
    }

    /************** CARRER INFRACTOR **********************/
    private String dbo_carrer_infractor;

    /**
     * Every level of resetinfractorParcial blanks this field, but the full resetinfractor and
     * updateinfractor leave it alone.
     */
    public String getDboCarrerInfractor() {
        return dbo_carrer_infractor;
    }

    public void setDboCarrerInfractor(String dbo_carrer_infractor) {
        this.dbo_carrer_infractor = dbo_carrer_infractor;
    }

    /***************** LLOC OBSERVACIONS*********************/
    private String llocObservacions;

    /**
     * Also written by updatelloc as its last argument, so a later updatelloc call overwrites a
     * value set here.
     */
    public void setLlocObservacions(String llocObservacions) {
        this.llocObservacions = llocObservacions;
    }

    public String getLlocObservacions() {
        return llocObservacions;
    }

    /***************** POBLACIO INFRACTOR ***************/
    private String idPoblacioInfractor;

    public String getIdPoblacioInfractor() {
        return idPoblacioInfractor;
    }

    public void setIdPoblacioInfractor(String idPoblacioInfractor) {
        this.idPoblacioInfractor = idPoblacioInfractor;
    }

    /***************** TIPO DENUNCIANT***************/
    private String tipo_denunciant = "9";

    public void setTipoDenunciant(String tipoDenunciant) {
        this.tipo_denunciant = tipoDenunciant;
    }

    public String getTipoDenunciant() {
        return tipo_denunciant;
    }

    /***************** DBO PAIS VEHICLE***************/
    private String DboPaisVehicle = "";

    public String getDboPaisVehicle() {
        return DboPaisVehicle;
    }

    public void setDboPaisVehicle(String dboPaisVehicle) {
        DboPaisVehicle = dboPaisVehicle;
    }

    /***************** NOM PAIS VEHICLE*********************/
    private String NomPaisVehicle = "";

    public String getNomPaisVehicle() {
        return NomPaisVehicle;
    }

    public void setNomPaisVehicle(String nomPaisVehicle) {
        NomPaisVehicle = nomPaisVehicle;
    }

    /**
     * Cleared by ResetInfraccio together with the infraction codes.
     */
    private String NoAplicarDenuncia = "";

    public String getNoAplicarDenuncia() {
        return NoAplicarDenuncia;
    }

    public void setNoAplicarDenuncia(String noAplicarDenuncia) {
        NoAplicarDenuncia = noAplicarDenuncia;
    }

    /**
     * The constructor sets every field in this list to "". Most are filled in groups by the update
     * methods (updatelloc, updatereferencia, updatedenunciant, updateMesures, updatevehicle,
     * updateinfractor) and blanked by the matching reset methods.
     */
    private String idCarrer, carrer, num, listcarrerext, codiCarrer, listsentit, listcarrerdesti, listcarrerdestiextern,
            observacionsInfraccio, impdenunc, emissora, mod, refambbon, codiINE, nif, identificacio,
            dataAnul2, anulada, signatura_digital, instrueixDiligenciesAlcoholemia, codListDades,
            denuncarrer, primera, segona, primerah, segonah, codmarcadis, codmodelo, codnumser, coddatarev,
            codiAparell, velocitatLimit, velocitatVehicle, margeError, velocitatVehicleCorregida, DescripcioVelocitatCorregida,
            numeroDiligenciaAlcoholemia, alc_provcont, som_id_grua, numFotos, latitud, longitud,
            ap1, ap2, nom, siglaCarrerInfractor, codcarrerinf, carrerInfractor, numCarrerInfractor, escala, pis, porta, cp,
            nomPoblacio, provincia, pais, pais_infractor, ticketAparcare, idPais, idPoblacio,
            codprobo, codinfractor, toponimina, dbodirinf, denundni, denunnom, denunprof,
            denunpob, denunprov, denuncp, denunpais, codiagent2,
            codiagentgrua, codiParkeon, agentPOL, butgen, dilinom, butimp, toponimia, tipussancio, aliasZB;

    /**
     * Each starts as ""; barCodeNumber can be read through two getters.
     */
    private String versioSOM_XLT, multidioma, EntitatCodiAnulacio, barCodeNumber;



    /**
     * The four den_* fields are written by setDenApartat, setDenArticle, setDenOpcio and
     * setDenCodLeg, and read back through getters spelled in lower case (getDenapartat and so on).
     * ResetInfraccio clears all four.
     */
    private String den_den_apartat;

    private String den_den_article;

    private String den_den_opcio;

    private String den_cod_leg;

    public void setDenApartat(String den_den_apartat) {
        this.den_den_apartat = den_den_apartat;
    }

    /**
     * Getter casing differs from the setter (setDenApartat and getDenapartat), so callers that
     * match names by pattern must use these exact spellings.
     */
    public String getDenapartat() {
        return den_den_apartat;
    }

    public void setDenArticle(String den_den_article) {
        this.den_den_article = den_den_article;
    }

    public String getDenarticle() {
        return den_den_article;
    }

    public void setDenOpcio(String den_den_opcio) {
        this.den_den_opcio = den_den_opcio;
    }

    public String getDenopcio() {
        return den_den_opcio;
    }

    private String alias_grua;

    public String getAliasGrua() {
        return alias_grua;
    }

    public void setAliasGrua(String alias_grua) {
        this.alias_grua = alias_grua;
    }

    /**
     * idPais is also written by updateinfractor and cleared by resetinfractor and by
     * resetinfractorParcial("pais").
     */
    public String getIdPais() {
        return idPais;
    }

    public void setIdPais(String idPais) {
        this.idPais = idPais;
    }

    public String getIdPoblacio() {
        return idPoblacio;
    }

    public void setIdPoblacio(String idPoblacio) {
        this.idPoblacio = idPoblacio;
    }

    public String getCodprobo() {
        return codprobo;
    }

    public void setCodprobo(String codprobo) {
        this.codprobo = codprobo;
    }

    public String getToponimina() {
        return toponimina;
    }

    public void setToponimina(String toponimina) {
        this.toponimina = toponimina;
    }

    public String getDbodirinf() {
        return dbodirinf;
    }

    public void setDbodirinf(String dbodirinf) {
        this.dbodirinf = dbodirinf;
    }

    public String getCodiagent2() {
        return codiagent2;
    }

    public void setCodiagent2(String codiagent2) {
        this.codiagent2 = codiagent2;
    }

    public String getCodinfractor() {
        return codinfractor;
    }

    public void setCodinfractor(String codinfractor) {
        this.codinfractor = codinfractor;
    }

    public String getFirmaAltreAgente() {
        return firmaAltreAgente;
    }

    public void setFirmaAltreAgente(String firmaAltreAgente) {
        this.firmaAltreAgente = firmaAltreAgente;
    }

    /**
     * Reads and writes codi_altre_agent under the name Altre_agent; it is a separate field from
     * codiagent2 and codiagentgrua.
     */
    public String getAltre_agent() {
        return codi_altre_agent;
    }

    public void setAltre_agent(String codi_altre_agent) {
        this.codi_altre_agent = codi_altre_agent;
    }

    public String getFirmaDenunciat() {
        return firmaDenunciat;
    }

    public void setFirmaDenunciat(String firmaDenunciat) {
        this.firmaDenunciat = firmaDenunciat;
    }

    public String getFirmaAgent2() {
        return firmaAgent2;
    }

    public void setFirmaAgent2(String firmaAgent2) {
        this.firmaAgent2 = firmaAgent2;
    }

    public String getReimpressio_grua() {
        return reimpressio_grua;
    }

    public void setReimpressio_grua(String reimpressio_grua) {
        this.reimpressio_grua = reimpressio_grua;
    }

    public String getPropostaGrua() {
        return propostaGrua;
    }

    public void setPropostaGrua(String propostaGrua) {
        this.propostaGrua = propostaGrua;
    }

    public String getGenerada_des_de_central() {
        return generada_des_de_central;
    }

    public void setGenerada_des_de_central(String generada_des_de_central) {
        this.generada_des_de_central = generada_des_de_central;
    }

    public String getFirmaAgent1() {
        return firmaAgent1;
    }

    public void setFirmaAgent1(String firmaAgent1) {
        this.firmaAgent1 = firmaAgent1;
    }

    /**
     * NumTicket starts as "", and no reset method in this class touches it.
     */
    public String getNumTicket() {
        return NumTicket;
    }

    public void setNumTicket(String numTicket) {
        NumTicket = numTicket;
    }

    public String getHistoricAparcare() {
        return HistoricAparcare;
    }

    public void setHistoricAparcare(String historicAparcare) {
        HistoricAparcare = historicAparcare;
    }


    /**
     * butlleti and butlletiV2 are independent fields; setting one does not change the other.
     */
    public String getButlleti() {
        return butlleti;
    }

    /**
     * Starts as "" from the constructor like butlleti.
     */
    private String butlletiV2;

    public String getButlletiV2() {
        return butlletiV2;
    }

    public void setButlletiV2(String butlletiV2) {
        this.butlletiV2 = butlletiV2;
    }


    public void setButlleti(String butlleti) {
        this.butlleti = butlleti;
    }

    public String getCodiagent() {
        return codiagent;
    }

    public void setCodiagent(String codiagent) {
        this.codiagent = codiagent;
    }

    public String getInstit() {
        return instit;
    }

    public void setInstit(String instit) {
        this.instit = instit;
    }

    public String getCodinstit() {
        return codinstit;
    }

    public void setCodinstit(String codinstit) {
        this.codinstit = codinstit;
    }

    public String getDataInfraccio() {
        return dataInfraccio;
    }

    public void setDataInfraccio(String dataInfraccio) {
        this.dataInfraccio = dataInfraccio;
    }

    public String getDescripcioNoNoti() {
        return descripcioNoNoti;
    }

    public void setDescripcioNoNoti(String descripcioNoNoti) {
        this.descripcioNoNoti = descripcioNoNoti;
    }

    public String getHorainfrac() {
        return horainfrac;
    }

    public void setHorainfrac(String horainfrac) {
        this.horainfrac = horainfrac;
    }

    public String getZbdataanulAparcare() {
        return zbdataanulAparcare;
    }

    public void setZbdataanulAparcare(String zbdataanulAparcare) {
        this.zbdataanulAparcare = zbdataanulAparcare;
    }

    public String getHorainfracAparcare() {
        return horainfracAparcare;
    }

    public void setHorainfracAparcare(String horainfracAparcare) {
        this.horainfracAparcare = horainfracAparcare;
    }

    public String getCodiNoNoti() {
        return codiNoNoti;
    }

    public void setCodiNoNoti(String codiNoNoti) {
        this.codiNoNoti = codiNoNoti;
    }

    public String getCodInfraccio() {
        return codInfraccio;
    }

    public void setCodInfraccio(String codInfraccio) {
        this.codInfraccio = codInfraccio;
    }

    public String getIdInfraccio() {
        return idInfraccio;
    }

    public void setIdInfraccio(String idInfraccio) {
        this.idInfraccio = idInfraccio;
    }

    public String getDescInfraccio() {
        return descInfraccio;
    }

    public void setDescInfraccio(String descInfraccio) {
        this.descInfraccio = descInfraccio;
    }

    public String getIprpuntos() {
        return iprpuntos;
    }

    public void setIprpuntos(String iprpuntos) {
        this.iprpuntos = iprpuntos;
    }

    public String getSiglaPais() {
        return siglaPais;
    }

    public void setSiglaPais(String siglaPais) {
        this.siglaPais = siglaPais;
    }

    /**
     * Also written by both updatevehicle overloads and cleared by resetVehicle; matriculaValidat
     * is a separate field that resetVehicle leaves alone.
     */
    public String getMatricula() {
        return matricula;
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }

    public String getIdTipusVehicle() {
        return idTipusVehicle;
    }

    public void setIdTipusVehicle(String idTipusVehicle) {
        this.idTipusVehicle = idTipusVehicle;
    }

    public String getIdMarca() {
        return idMarca;
    }

    public void setIdMarca(String idMarca) {
        this.idMarca = idMarca;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getDesmarca() {
        return desmarca;
    }

    public void setDesmarca(String desmarca) {
        this.desmarca = desmarca;
    }

    public String getDescripcioTipusVehicle() {
        return descripcioTipusVehicle;
    }

    public void setDescripcioTipusVehicle(String descripcioTipusVehicle) {
        this.descripcioTipusVehicle = descripcioTipusVehicle;
    }

    public String getZbimpanul() {
        return zbimpanul;
    }

    public void setZbimpanul(String zbimpanul) {
        this.zbimpanul = zbimpanul;
    }

    public String getZbdataanul() {
        return zbdataanul;
    }

    public void setZbdataanul(String zbdataanul) {
        this.zbdataanul = zbdataanul;
    }

    public String getTempsfixe1() {
        return tempsfixe1;
    }

    public void setTempsfixe1(String tempsfixe1) {
        this.tempsfixe1 = tempsfixe1;
    }

    public String getTempsfixe2() {
        return tempsfixe2;
    }

    public void setTempsfixe2(String tempsfixe2) {
        this.tempsfixe2 = tempsfixe2;
    }

    public String getZbimpanul2() {
        return zbimpanul2;
    }

    public void setZbimpanul2(String zbimpanul2) {
        this.zbimpanul2 = zbimpanul2;
    }

    public String getZbdataanul2() {
        return zbdataanul2;
    }

    public void setZbdataanul2(String zbdataanul2) {
        this.zbdataanul2 = zbdataanul2;
    }

    public String getZona() {
        return zona;
    }

    public void setZona(String zona) {
        // Logs the incoming value before storing it, so the log shows "Zona: null" when null is
        // passed.
        Utilities.escriureLogDenuncia("Zona: " + zona);
        this.zona = zona;
    }

    public String getVersioSOM_XLT() {
        return versioSOM_XLT;
    }

    public void setVersioSOM_XLT(String versioSOM_XLT) {
        this.versioSOM_XLT = versioSOM_XLT;
    }

    public String getMultidioma() {
        return multidioma;
    }

    public void setMultidioma(String multidioma) {
        this.multidioma = multidioma;
    }

    public void setDenCodLeg(String den_cod_leg) {
        this.den_cod_leg = den_cod_leg;

    }

    public String getDencodleg() {
        return den_cod_leg;
    }

    public String getEntitatCodiAnulacio() {
        return EntitatCodiAnulacio;
    }

    public void setEntitatCodiAnulacio(String entitatCodiAnulacio) {
        EntitatCodiAnulacio = entitatCodiAnulacio;
    }

    public String getBarCodeNumber() {
        return barCodeNumber;
    }

    /**
     * Returns the same field as getBarCodeNumber; both names read barCodeNumber.
     */
    public String getBarcodenumber() {
        return barCodeNumber;
    }

    public void setBarCodeNumber(String barCodeNumber) {
        this.barCodeNumber = barCodeNumber;
    }

    public String getIdCarrer() {
        return idCarrer;
    }

    public void setIdCarrer(String idCarrer) {
        this.idCarrer = idCarrer;
    }

    public String getCarrer() {
        return carrer;
    }

    public void setCarrer(String carrer) {
        this.carrer = carrer;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getListcarrerext() {
        return listcarrerext;
    }

    public void setListcarrerext(String listcarrerext) {
        this.listcarrerext = listcarrerext;
    }

    public String getCodiCarrer() {
        return codiCarrer;
    }

    public void setCodiCarrer(String codiCarrer) {
        this.codiCarrer = codiCarrer;
    }

    public String getListsentit() {
        return listsentit;
    }

    public void setListsentit(String listsentit) {
        this.listsentit = listsentit;
    }

    public String getListcarrerdesti() {
        return listcarrerdesti;
    }

    public void setListcarrerdesti(String listcarrerdesti) {
        this.listcarrerdesti = listcarrerdesti;
    }

    public String getListcarrerdestiextern() {
        return listcarrerdestiextern;
    }

    public void setListcarrerdestiextern(String listcarrerdestiextern) {
        this.listcarrerdestiextern = listcarrerdestiextern;
    }

    public String getObservacionsInfraccio() {
        return observacionsInfraccio;
    }

    public void setObservacionsInfraccio(String observacionsInfraccio) {
        this.observacionsInfraccio = observacionsInfraccio;
    }

    public String getImpdenunc() {
        return impdenunc;
    }

    public void setImpdenunc(String impdenunc) {
        this.impdenunc = impdenunc;
    }

    public String getEmissora() {
        return emissora;
    }

    public void setEmissora(String emissora) {
        this.emissora = emissora;
    }

    public String getMod() {
        return mod;
    }

    public void setMod(String mod) {
        this.mod = mod;
    }

    public String getRefambbon() {
        return refambbon;
    }

    public void setRefambbon(String refambbon) {
        this.refambbon = refambbon;
    }

    public String getCodiINE() {
        return codiINE;
    }

    public void setCodiINE(String codiINE) {
        this.codiINE = codiINE;
    }

    public String getNif() {
        return nif;
    }

    public void setNif(String nif) {
        this.nif = nif;
    }

    public String getIdentificacio() {
        return identificacio;
    }

    public void setIdentificacio(String identificacio) {
        this.identificacio = identificacio;
    }

    public String getDataAnul2() {
        return dataAnul2;
    }

    public void setDataAnul2(String dataAnul2) {
        this.dataAnul2 = dataAnul2;
    }

    public String getAnulada() {
        return anulada;
    }

    public void setAnulada(String anulada) {
        this.anulada = anulada;
    }

    public String getSignatura_digital() {
        return signatura_digital;
    }

    public void setSignatura_digital(String signatura_digital) {
        this.signatura_digital = signatura_digital;
    }

    public String getInstrueixDiligenciesAlcoholemia() {
        return instrueixDiligenciesAlcoholemia;
    }

    public void setInstrueixDiligenciesAlcoholemia(String instrueixDiligenciesAlcoholemia) {
        this.instrueixDiligenciesAlcoholemia = instrueixDiligenciesAlcoholemia;
    }

    public String getCodListDades() {
        return codListDades;
    }

    public void setCodListDades(String codListDades) {
        this.codListDades = codListDades;
    }

    public String getDenundni() {
        return denundni;
    }

    public void setDenundni(String denundni) {
        this.denundni = denundni;
    }

    public String getDenunnom() {
        return denunnom;
    }

    public void setDenunnom(String denunnom) {
        this.denunnom = denunnom;
    }

    public String getDenunprof() {
        return denunprof;
    }

    public void setDenunprof(String denunprof) {
        this.denunprof = denunprof;
    }

    public String getDenuncarrer() {
        return denuncarrer;
    }

    public void setDenuncarrer(String denuncarrer) {
        this.denuncarrer = denuncarrer;
    }

    public String getDenunpob() {
        return denunpob;
    }

    public void setDenunpob(String denunpob) {
        this.denunpob = denunpob;
    }

    public String getDenunprov() {
        return denunprov;
    }

    public void setDenunprov(String denunprov) {
        this.denunprov = denunprov;
    }

    public String getDenunpais() {
        return denunpais;
    }

    public void setDenunpais(String denunpais) {
        this.denunpais = denunpais;
    }

    public String getDenuncp() {
        return denuncp;
    }

    public void setDenuncp(String denuncp) {
        this.denuncp = denuncp;
    }

    public String getPrimera() {
        return primera;
    }

    public void setPrimera(String primera) {
        this.primera = primera;
    }

    public String getSegona() {
        return segona;
    }

    public void setSegona(String segona) {
        this.segona = segona;
    }

    public String getPrimerah() {
        return primerah;
    }

    public void setPrimerah(String primerah) {
        this.primerah = primerah;
    }

    public String getSegonah() {
        return segonah;
    }

    public void setSegonah(String segonah) {
        this.segonah = segonah;
    }

    public String getCodmarcadis() {
        return codmarcadis;
    }

    public void setCodmarcadis(String codmarcadis) {
        this.codmarcadis = codmarcadis;
    }

    public String getCodmodelo() {
        return codmodelo;
    }

    public void setCodmodelo(String codmodelo) {
        this.codmodelo = codmodelo;
    }

    public String getCodnumser() {
        return codnumser;
    }

    public void setCodnumser(String codnumser) {
        this.codnumser = codnumser;
    }

    public String getCoddatarev() {
        return coddatarev;
    }

    public void setCoddatarev(String coddatarev) {
        this.coddatarev = coddatarev;
    }

    public String getCodiAparell() {
        return codiAparell;
    }

    public void setCodiAparell(String codiAparell) {
        this.codiAparell = codiAparell;
    }

    public String getVelocitatLimit() {
        return velocitatLimit;
    }

    public void setVelocitatLimit(String velocitatLimit) {
        this.velocitatLimit = velocitatLimit;
    }

    public String getVelocitatVehicle() {
        return velocitatVehicle;
    }

    public void setVelocitatVehicle(String velocitatVehicle) {
        this.velocitatVehicle = velocitatVehicle;
    }

    public String getDescripcioVelocitatCorregida() {
        return DescripcioVelocitatCorregida;
    }

    public void setDescripcioVelocitatCorregida(String descripcioVelocitatCorregida) {
        DescripcioVelocitatCorregida = descripcioVelocitatCorregida;
    }

    public String getVelocitatVehicleCorregida() {
        return velocitatVehicleCorregida;
    }

    public void setVelocitatVehicleCorregida(String velocitatVehicleCorregida) {
        this.velocitatVehicleCorregida = velocitatVehicleCorregida;
    }

    public String getMargeError() {
        return margeError;
    }

    public void setMargeError(String margeError) {
        this.margeError = margeError;
    }

    public String getNumeroDiligenciaAlcoholemia() {
        return numeroDiligenciaAlcoholemia;
    }

    public void setNumeroDiligenciaAlcoholemia(String numeroDiligenciaAlcoholemia) {
        this.numeroDiligenciaAlcoholemia = numeroDiligenciaAlcoholemia;
    }

    public String getAlc_provcont() {
        return alc_provcont;
    }

    public void setAlc_provcont(String alc_provcont) {
        this.alc_provcont = alc_provcont;
    }

    public String getSom_id_grua() {
        return som_id_grua;
    }

    public void setSom_id_grua(String som_id_grua) {
        this.som_id_grua = som_id_grua;
    }

    public String getNumFotos() {
        return numFotos;
    }

    public void setNumFotos(String numFotos) {
        this.numFotos = numFotos;
    }

    public String getLatitud() {
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public String getAp1() {
        return ap1;
    }

    public void setAp1(String ap1) {
        this.ap1 = ap1;
    }

    public String getAp2() {
        return ap2;
    }

    public void setAp2(String ap2) {
        this.ap2 = ap2;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getSiglaCarrerInfractor() {
        return siglaCarrerInfractor;
    }

    public void setSiglaCarrerInfractor(String siglaCarrerInfractor) {
        this.siglaCarrerInfractor = siglaCarrerInfractor;
    }

    public String getCodcarrerinf() {
        return codcarrerinf;
    }

    public void setCodcarrerinf(String codcarrerinf) {
        this.codcarrerinf = codcarrerinf;
    }

    public String getCarrerInfractor() {
        return carrerInfractor;
    }

    public void setCarrerInfractor(String carrerInfractor) {
        this.carrerInfractor = carrerInfractor;
    }

    public String getNumCarrerInfractor() {
        return numCarrerInfractor;
    }

    public void setNumCarrerInfractor(String numCarrerInfractor) {
        this.numCarrerInfractor = numCarrerInfractor;
    }

    public String getEscala() {
        return escala;
    }

    public void setEscala(String escala) {
        this.escala = escala;
    }

    public String getPis() {
        return pis;
    }

    public void setPis(String pis) {
        this.pis = pis;
    }

    public String getPorta() {
        return porta;
    }

    public void setPorta(String porta) {
        this.porta = porta;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public String getNomPoblacio() {
        return nomPoblacio;
    }

    public void setNomPoblacio(String nomPoblacio) {
        this.nomPoblacio = nomPoblacio;
    }

    public String getProvincia() {
        return provincia;
    }

    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }

    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public String getTicketAparcare() {
        return ticketAparcare;
    }

    public void setTicketAparcare(String ticketAparcare) {
        this.ticketAparcare = ticketAparcare;
    }

    public String getCodiParkeon() {
        return codiParkeon;
    }

    public void setCodiParkeon(String codiParkeon) {
        this.codiParkeon = codiParkeon;
    }

    public String getAgentPOL() {
        return agentPOL;
    }

    public void setAgentPOL(String agentPOL) {
        this.agentPOL = agentPOL;
    }

    public String getButgen() {
        return butgen;
    }

    public void setButgen(String butgen) {
        this.butgen = butgen;
    }

    public String getButimp() {
        return butimp;
    }

    public void setButimp(String butimp) {
        this.butimp = butimp;
    }

    public String getToponimia() {
        return toponimia;
    }

    public void setToponimia(String toponimia) {
        this.toponimia = toponimia;
    }

    public String getTipussancio() {
        return tipussancio;
    }

    public void setTipussancio(String tipussancio) {
        this.tipussancio = tipussancio;
    }

    /**
     * Read through this is-style getter. ResetInfraccio clears the field directly, without going
     * through setConvivencia2.
     */
    public boolean isConvivencia2() {
        return isConvivencia2;
    }

    public void setConvivencia2(boolean convivencia2) {
        // Writes "S2" into addTipusButlleti whatever the argument is, so setConvivencia2(false)
        // also sets it. ResetInfraccio does not restore it, and only setAddTipusButlleti changes
        // it again.
        isConvivencia2 = convivencia2;
        this.setAddTipusButlleti("S2");
    }

    /**
     * Blanks the offender's identity (nif, nom, ap1, ap2, codinfractor) and every address field
     * that updateinfractor writes, setting each to "". It does not touch dbo_carrer_infractor,
     * dbo_pais_infractor, idPoblacioInfractor, codmuninf, siglaAdressInfractor or the tutor
     * fields.
     */
    public void resetinfractor() {
        nif = "";
        nom = "";
        ap1 = "";
        ap2 = "";
        carrerInfractor = "";
        numCarrerInfractor = "";
        escala = "";
        pis = "";
        porta = "";
        cp = "";
        siglaCarrerInfractor = "";
        idPais = "";
        pais = "";
        idPoblacio = "";
        codprobo = "";
        nomPoblacio = "";
        provincia = "";
        codinfractor = "";
        toponimina = "";
        codcarrerinf = "";
        dbodirinf = "";
    }

    // Clears the infractor address from the given level ("pais", "provincia", "pople", "carrer") downwards.
    public void resetinfractorParcial(String tipoCampo) {
        // Switching on a null String throws a NullPointerException, and a value matching no case
        // changes nothing. Each lower level keeps more of the upper fields. For example,
        // "provincia" keeps idPais and pais, and "pople" also keeps idPoblacio, codprobo,
        // nomPoblacio and provincia. No case touches nif, nom, ap1, ap2, codinfractor or
        // toponimina.
        switch (tipoCampo) {
            // Widest level, clearing the country fields idPais and pais along with everything
            // below them.
            case "pais":
                carrerInfractor = "";
                numCarrerInfractor = "";
                escala = "";
                pis = "";
                porta = "";
                cp = "";
                siglaCarrerInfractor = "";
                idPais = "";
                pais = "";
                idPoblacio = "";
                codprobo = "";
                nomPoblacio = "";
                provincia = "";
                dbo_carrer_infractor = "";
                codcarrerinf = "";
                dbodirinf = "";
                break;
            // Same as "pais" except that idPais and pais survive.
            case "provincia":
                carrerInfractor = "";
                numCarrerInfractor = "";
                escala = "";
                pis = "";
                porta = "";
                cp = "";
                siglaCarrerInfractor = "";
                idPoblacio = "";
                codprobo = "";
                nomPoblacio = "";
                provincia = "";
                dbo_carrer_infractor = "";
                codcarrerinf = "";
                dbodirinf = "";
                break;
            // The case label is spelled "pople"; callers must pass that exact string, or nothing
            // is cleared.
            case "pople":
                carrerInfractor = "";
                numCarrerInfractor = "";
                escala = "";
                pis = "";
                porta = "";
                cp = "";
                siglaCarrerInfractor = "";
                dbo_carrer_infractor = "";
                codcarrerinf = "";
                dbodirinf = "";
                break;
            // Narrowest level, clearing only the street line (street name, number, escala, pis,
            // porta, cp and dbo_carrer_infractor). siglaCarrerInfractor, codcarrerinf and
            // dbodirinf survive, unlike at the three wider levels.
            case "carrer":
                dbo_carrer_infractor = "";
                carrerInfractor = "";
                numCarrerInfractor = "";
                escala = "";
                pis = "";
                porta = "";
                cp = "";
                break;
        }
    }

    /**
     * Blanks every field that the longer updatevehicle overload writes, plus the three
     * PalmaAnulacio fields. matriculaValidat, tipoMatriculaCercador and isMatriculaCercador keep
     * their values.
     */
    public void resetVehicle() {
        siglaPais = "";
        matricula = "";
        idTipusVehicle = "";
        idMarca = "";
        model = "";
        color = "";
        desmarca = "";
        descripcioTipusVehicle = "";
        DboPaisVehicle = "";
        NomPaisVehicle = "";

        PalmaAnulacioHora = "";
        PalmaAnulacioImport = "";
        PalmaAnulacioTicket = "";

    }

    /**
     * Blanks most of what updateMesures writes. codiAparell, margeError and
     * DescripcioVelocitatCorregida keep their values, and so does velocitatVehicleCorregida, which
     * only its own setter writes.
     */
    public void ResetMesures() {
        primera = "";
        segona = "";
        primerah = "";
        segonah = "";
        codListDades = "";
        codmarcadis = "";
        codmodelo = "";
        codnumser = "";
        coddatarev = "";
        velocitatLimit = "";
        velocitatVehicle = "";
        instrueixDiligenciesAlcoholemia = "";
        numeroDiligenciaAlcoholemia = "";
        alc_provcont = "";
    }

    /**
     * Clears the infraction codes, the four den_* fields, NoAplicarDenuncia and the isConvivencia2
     * flag. addTipusButlleti, iprpuntos and observacionsInfraccio keep their values.
     */
    public void ResetInfraccio() {
        codInfraccio = "";
        idInfraccio = "";
        descInfraccio = "";
        den_den_apartat = "";
        den_den_article = "";
        den_den_opcio = "";
        den_cod_leg = "";
        NoAplicarDenuncia = "";
        // Assigns the field directly, so the "S2" that setConvivencia2 stored in addTipusButlleti
        // stays in place.
        isConvivencia2 = false;
    }

    /**
     * Arguments are positional, and the postcode comes before the province here (denuncp, then
     * denunprov), unlike the order of the fields.
     */
    public void updatedenunciant(String denundni, String denunnom, String denunprof, String denuncarrer, String denunpob, String denuncp, String denunprov, String denunpais) {
        this.denundni = denundni;
        this.denunnom = denunnom;
        this.denunprof = denunprof;
        this.denuncarrer = denuncarrer;
        this.denunpob = denunpob;
        this.denuncp = denuncp;
        this.denunprov = denunprov;
        this.denunpais = denunpais;
    }

    /**
     * The refambent parameter is stored in the field refambbon; nothing is logged.
     */
    public void updatereferencia(String emissora, String mod, String identificacio, String refambent, String impdenunc) {
        this.emissora = emissora;
        this.mod = mod;
        this.identificacio = identificacio;
        this.refambbon = refambent;
        this.impdenunc = impdenunc;
    }

    /**
     * Each logged value is read back from the field after assignment, so the log shows what was
     * stored. Only idCarrer, carrer, num and codiCarrer are logged; the list fields and
     * llocObservacions are stored silently.
     */
    public void updatelloc(String idCarrer, String carrer, String num, String listcarrerext, String codiCarrer, String listsentit, String listcarrerdesti, String listcarrerdestiextern, String llocObservacions) {
        this.idCarrer = idCarrer;
        Utilities.escriureLogDenuncia("DBOCarrer: " + this.idCarrer);
        this.carrer = carrer;
        Utilities.escriureLogDenuncia("Carrer: " + this.carrer);
        this.num = num;
        Utilities.escriureLogDenuncia("Num: " + this.num);
        this.listcarrerext = listcarrerext;
        this.codiCarrer = codiCarrer;
        Utilities.escriureLogDenuncia("CodCarrer: " + this.codiCarrer);
        this.listsentit = listsentit;
        this.listcarrerdesti = listcarrerdesti;
        this.listcarrerdestiextern = listcarrerdestiextern;
        this.llocObservacions = llocObservacions;
    }

    /**
     * Takes seventeen positional strings in a different order from the assignments below;
     * margeError and the corrected-speed description come last. velocitatVehicleCorregida is not
     * among them and keeps its value.
     */
    public void updateMesures(String primera, String segona, String primerah, String segonah, String codiAparell, String codListDades, String codmarcadis,
                              String codmodelo, String codnumser, String coddatarev, String velocitatLimit, String velocitatVehicle,
                              String instrueixDiligenciesAlcoholemia, String numeroDiligenciaAlcoholemia, String alc_provcont,
                              String margeError,
                              String DescripcioVelocitatCorregidla) {
        this.primera = primera;
        this.segona = segona;
        this.primerah = primerah;
        this.segonah = segonah;
        this.codiAparell = codiAparell;
        this.codListDades = codListDades;
        this.codmarcadis = codmarcadis;
        this.codmodelo = codmodelo;
        this.codnumser = codnumser;
        this.coddatarev = coddatarev;
        this.velocitatLimit = velocitatLimit;
        this.velocitatVehicle = velocitatVehicle;
        this.margeError = margeError;
        this.instrueixDiligenciesAlcoholemia = instrueixDiligenciesAlcoholemia;
        this.numeroDiligenciaAlcoholemia = numeroDiligenciaAlcoholemia;
        this.alc_provcont = alc_provcont;
        // The last parameter (spelled DescripcioVelocitatCorregidla) goes into the
        // DescripcioVelocitatCorregida field.
        this.DescripcioVelocitatCorregida = DescripcioVelocitatCorregidla;

    }

    /**
     * Eight-argument form that leaves DboPaisVehicle and NomPaisVehicle unchanged. It logs every
     * value after storing it, so a call that mixes up argument order shows up in the log.
     */
    public void updatevehicle(String siglaPais, String matricula, String codTipoVeh, String codmarca, String model, String color, String marca, String destipveh) {
        this.siglaPais = siglaPais;
        Utilities.escriureLogDenuncia("SiglaPais: " + this.siglaPais);

        this.matricula = matricula;
        Utilities.escriureLogDenuncia("Matricula: " + this.matricula);

        this.idTipusVehicle = codTipoVeh;
        Utilities.escriureLogDenuncia("CodTipoVeh: " + this.idTipusVehicle);

        this.idMarca = codmarca;
        Utilities.escriureLogDenuncia("CodMarca: " + this.idMarca);

        this.model = model;
        Utilities.escriureLogDenuncia("Model: " + this.model);

        this.color = color;
        Utilities.escriureLogDenuncia("Color: " + this.color);

        this.desmarca = marca;
        Utilities.escriureLogDenuncia("Marca: " + this.desmarca);

        this.descripcioTipusVehicle = destipveh;
        Utilities.escriureLogDenuncia("Destipveh: " + this.descripcioTipusVehicle);
    }

    /**
     * Ten-argument form that also sets the vehicle country fields from DBO and nomcodpais. It logs
     * destipveh and marca early, from the parameters, and does not log DBO or nomcodpais.
     */
    public void updatevehicle(String siglaPais, String matricula, String codTipoVeh, String codmarca, String model,
                              String color, String marca, String destipveh, String DBO, String nomcodpais) {
        this.siglaPais = siglaPais;
        Utilities.escriureLogDenuncia("SiglaPais: " + siglaPais);

        this.matricula = matricula;
        Utilities.escriureLogDenuncia("Matricula: " + matricula);

        this.idTipusVehicle = codTipoVeh;
        Utilities.escriureLogDenuncia("Destipveh: " + destipveh);
        Utilities.escriureLogDenuncia("CodTipoVeh: " + this.idTipusVehicle);

        this.idMarca = codmarca;
        Utilities.escriureLogDenuncia("Marca: " + marca);
        Utilities.escriureLogDenuncia("CodMarca: " + this.idMarca);

        this.model = model;
        Utilities.escriureLogDenuncia("Model: " + this.model);

        this.color = color;
        Utilities.escriureLogDenuncia("Color: " + this.color);

        this.desmarca = marca;
        this.descripcioTipusVehicle = destipveh;
        this.DboPaisVehicle = DBO;
        this.NomPaisVehicle = nomcodpais;
    }

    /**
     * Takes twenty-two positional strings. paisInfractor is accepted but not stored in any field,
     * toponima goes into toponimina, and dbo_carrer_infractor is not set here.
     */
    public void updateinfractor(String nif, String nom, String ap1, String ap2,
                                String carrerInfractor, String numCarrerInfractor, String escala, String pis,
                                String porta, String cp, String siglaCarrerInfractor, String idPais, String pais,
                                String idPoblacio, String paisInfractor, String codprobo, String nomPoblacio,
                                String provincia, String codinfractor, String toponima, String codcarrerinf, String dbodirinf) {
        this.nif = nif;
        this.nom = nom;
        this.ap1 = ap1;
        this.ap2 = ap2;
        this.carrerInfractor = carrerInfractor;
        this.numCarrerInfractor = numCarrerInfractor;
        this.escala = escala;
        this.pis = pis;
        this.porta = porta;
        this.cp = cp;
        this.siglaCarrerInfractor = siglaCarrerInfractor;
        this.idPais = idPais;
        this.pais = pais;
        this.idPoblacio = idPoblacio;
        this.codprobo = codprobo;
        this.nomPoblacio = nomPoblacio;
        this.provincia = provincia;
        this.codinfractor = codinfractor;
        this.toponimina = toponima;
        this.codcarrerinf = codcarrerinf;
        this.dbodirinf = dbodirinf;
    }

    public String getCodiagentgrua() {
        return codiagentgrua;
    }

    public void setCodiagentgrua(String codiagentgrua) {
        this.codiagentgrua = codiagentgrua;
    }

    public String getAliasZB() {
        return this.aliasZB;
    }

    public void setAliasZB(String aliasZB) {
        this.aliasZB = aliasZB;
    }

    public String getObservacionsInfracZb() {
        return this.observacionsInfracZb;
    }

    public String getMatriculaValidat() {
        return this.matriculaValidat;
    }

    public void setMatriculaValidat(String matriculatVal) {
        this.matriculaValidat = matriculatVal;
    }

    /**
     * Despite the getter-like name, this method stores its argument; getIsComencatACercador reads
     * the value.
     */
    public void isComencatACercador(boolean isComencatACercador) {
        this.isComencatACercadot = isComencatACercador;
    }

    /**
     * Returns the primitive field boxed as a Boolean, so the result is never null.
     */
    public Boolean getIsComencatACercador() {
        return this.isComencatACercadot;
    }

    public int getIsJudicial() {
        return isJudicial;
    }

    public void setIsJudicial(int isJudicial) {
        this.isJudicial = isJudicial;
    }

    public void setZonaDescarrega(String zonaDescarrega) {
        this.zonaDescarrega = zonaDescarrega;
    }

    public String getZonaDescarrega() {
        return zonaDescarrega;
    }

    public String getPoligono() {
        return poligono;
    }

    public void setPoligono(String poligono) {
        this.poligono = poligono;
    }

    public void setObservacioInfraccioObligatori(String observacio) {
        this.opcObservacioInfraccioObligatori = observacio;
    }

    /**
     * Lazily swaps a null for "0" and writes it back, so later reads see the default even if the
     * setter was given null.
     */
    public String getOpcObservacioInfraccioObligatori() {
        if (opcObservacioInfraccioObligatori == null) {
            opcObservacioInfraccioObligatori = "0";
        }
        return opcObservacioInfraccioObligatori;
    }

    public String getAddTipusButlleti() {
        return addTipusButlleti;
    }

    public void setAddTipusButlleti(String addTipusButlleti) {
        this.addTipusButlleti = addTipusButlleti;
    }

    /**
     * Same lazy null-to-"" replacement as the other defaulting getters; the replacement is stored
     * in the field.
     */
    public String getButLloc() {
        if (butLloc == null) {
            butLloc = "";
        }
        return butLloc;
    }

    public void setButLloc(String butLloc) {
        this.butLloc = butLloc;
    }

    public void setButLlocObservacions(String butllocobs){
        this.butllocobservacions = butllocobs;
    }

    /**
     * Stores "" in place of null before returning, so setButLlocObservacions(null) reads back as
     * "".
     */
    public String getButllocobservacions() {
        if (butllocobservacions == null) {
            butllocobservacions = "";
        }

        return butllocobservacions;
    }

    /**
     * Returns the boxed field as it is, so it can return null after setTutor(null), whereas
     * getIsTutor would throw.
     */
    public Boolean isTutor(){
       return isTutor;
    }

    /**
     * Encodes the flag as "1" for true and "0" for false, the same strings setIsTutor accepts. It
     * throws a NullPointerException if the field holds null.
     */
    public String getIsTutor() {
        if (isTutor) {
            return "1";
        }
        return "0";
    }

    /**
     * Only the exact string "1" gives true; "0", "true", "" and any other value give false. A null
     * argument throws a NullPointerException, because equals is called on the argument.
     */
    public void setIsTutor(String isTutor) {
        if (isTutor.equals("1")) {
            this.isTutor = true;
        } else {
            this.isTutor = false;
        }
    }

    /**
     * Stores the Boolean unchanged, including null, unlike setIsTutor, which always stores true or
     * false.
     */
    public void setTutor(Boolean tutor){
        isTutor = tutor;
    }

    public void setTutorCP(String cp){
        tutorCP = cp;
    }

    public void setTutorNienif(String nienif){
        tutorNienif = nienif;
    }

    public String getTutorNienif(){
        return tutorNienif;
    }

    public void setTutorNom(String nom){
        tutorNom = nom;
    }

    public void setTutorApellidos(String apellidos){
        tutorApellidos = apellidos;
    }

    public void setTutorDomicilio(String domicilio){
        tutorDomicilio = domicilio;
    }

    public void setTutorLocalidad(String localidad){
        tutorLocalidad = localidad;
    }

    public void setTutorProvincia(String provincia){
        tutorProvincia = provincia;
    }

    public String getTutorCP(){
        return tutorCP;
    }

    public String getTutorNom(){
        return tutorNom;
    }

    public String getTutorApellidos(){
        return tutorApellidos;
    }

    public String getTutorDomicilio(){
        return tutorDomicilio;
    }

    public String getTutorLocalidad(){
        return tutorLocalidad;
    }

    public String getTutorProvincia(){
        return tutorProvincia;
    }

    /**
     * Stores the reference as given, with no copy; resetTramo sets it back to null.
     */
    public void setTramoPda(TramoPda tramo){
        this.tramo = tramo;
    }

    public TramoPda getTramo(){
        return tramo;
    }

    public void resetTramo(){
        this.tramo = null;
    }

    public TipoDenuncia getTipoDenuncia() {
        return tipoDenuncia;
    }

    public void setTipoDenuncia(TipoDenuncia tipoDenuncia) {
        this.tipoDenuncia = tipoDenuncia;
    }

    /**
     * Gives almost every field a non-null starting value: "" for text, "0" for the signature,
     * crane, proposal, cercador-type and mandatory-observation flags, "9" for tipo_denunciant,
     * false or 0 for the boolean and int fields, and UNDEFINED for the type. tramo is the one
     * field it leaves null.
     */
    public Denuncia(){
        tipoDenuncia = TipoDenuncia.UNDEFINED;
        butLloc = "";
        // "0" rather than "", matching the starting value of the signature and crane flags that
        // follow.
        propostaDeCentral = "0";
        reimpressio_grua = "0";
        propostaGrua = "0";
        firmaAgent1 = "0";
        firmaAgent2 = "0";
        firmaDenunciat = "0";
        firmaAltreAgente = "0";
        generada_des_de_central = "";
        NumTicket = "";
        HistoricAparcare = "";
        butlleti = "";
        butlletiV2 = "";
        codiagent = "";
        codi_altre_agent = "";
        instit = "";
        codinstit = "";
        dataInfraccio = "";
        descripcioNoNoti = "";
        horainfrac = "";
        zbdataanulAparcare = "";
        horainfracAparcare = "";
        codiNoNoti = "";
        codInfraccio = "";
        idInfraccio = "";
        dbo_pais_infractor = "";
        descInfraccio = "";
        siglaPais = "";
        matricula = "";
        mat_cercador = "";
        idTipusVehicle = "";
        idMarca = "";
        model = "";
        color = "";
        desmarca = "";
        iprpuntos = "";
        descripcioTipusVehicle = "";
        tipusbutlleti = "";
        zbimpanul = "";
        zbdataanul = "";
        tempsfixe1 = "";
        tempsfixe2 = "";
        zbimpanul2 = "";
        zbdataanul2 = "";
        zona = "";
        addTipusButlleti = "";
        isConvivencia2 = false;
        matriculaValidat = "";
        isComencatACercadot = false;
        isJudicial = 0;
        zonaDescarrega = "";
        poligono = "";
        // Starting from "0" means getOpcObservacioInfraccioObligatori never needs its lazy default
        // on a fresh object.
        opcObservacioInfraccioObligatori = "0";
        butllocobservacions = "";
        // Starting from false lets getIsTutor return "0" on a fresh object instead of throwing on
        // a null Boolean.
        isTutor = false;
        tutorCP = "";
        tutorNom = "";
        tutorApellidos = "";
        tutorDomicilio = "";
        tutorLocalidad = "";
        tutorProvincia = "";
        tutorNienif = "";
        observacionsInfracZb = "";
        idZona = "";
        versioSOM_XLT = "";
        multidioma = "";
        EntitatCodiAnulacio = "";
        barCodeNumber = "";
        idCarrer = "";
        carrer = "";
        num = "";
        listcarrerext = "";
        codiCarrer = "";
        listsentit = "";
        listcarrerdesti = "";
        listcarrerdestiextern = "";
        observacionsInfraccio = "";
        impdenunc = "";
        emissora = "";
        mod = "";
        refambbon = "";
        codiINE = "";
        nif = "";
        identificacio = "";
        dataAnul2 = "";
        anulada = "";
        signatura_digital = "";
        instrueixDiligenciesAlcoholemia = "";
        codListDades = "";
        denuncarrer = "";
        primera = "";
        segona = "";
        primerah = "";
        segonah = "";
        codmarcadis = "";
        codmodelo = "";
        codnumser = "";
        coddatarev = "";
        codiAparell = "";
        velocitatLimit = "";
        velocitatVehicle = "";
        margeError = "";
        velocitatVehicleCorregida = "";
        DescripcioVelocitatCorregida = "";
        numeroDiligenciaAlcoholemia = "";
        alc_provcont = "";
        som_id_grua = "";
        numFotos = "";
        latitud = "";
        longitud = "";
        ap1 = "";
        ap2 = "";
        nom = "";
        siglaCarrerInfractor = "";
        codcarrerinf = "";
        carrerInfractor = "";
        numCarrerInfractor = "";
        escala = "";
        pis = "";
        porta = "";
        cp = "";
        nomPoblacio = "";
        provincia = "";
        pais = "";
        pais_infractor = "";
        ticketAparcare = "";
        idPais = "";
        idPoblacio = "";
        codprobo = "";
        codinfractor = "";
        toponimina = "";
        dbodirinf = "";
        denundni = "";
        denunnom = "";
        denunprof = "";
        denunpob = "";
        denunprov = "";
        denuncp = "";
        denunpais = "";
        codiagent2 = "";
        codiagentgrua = "";
        codiParkeon = "";
        agentPOL = "";
        butgen = "";
        dilinom = "";
        butimp = "";
        butimphasta = "";
        toponimia = "";
        tipussancio = "";
        aliasZB = "";
        idPoblacioInfractor = "";
        codmuninf = "";
        dbo_carrer_infractor = "";
        den_den_apartat = "";
        den_den_article = "";
        den_den_opcio = "";
        den_cod_leg = "";
        // Repeats the "9" from the field declaration, so the default holds even if that
        // initializer is changed.
        tipo_denunciant = "9";
        llocObservacions = "";
        alias_grua = "";
        anulcod = "";
        // The vehicle country and PalmaAnulacio fields already had "" from their declarations, and
        // are set again here.
        DboPaisVehicle = "";
        NomPaisVehicle = "";
        NoAplicarDenuncia = "";
        PalmaAnulacioTicket = "";
        PalmaAnulacioImport = "";
        PalmaAnulacioHora = "";
        TiempoFinalAnulacion = "";
        // Repeats the declared defaults "0" and false for the cercador fields.
        tipoMatriculaCercador = "0";
        isMatriculaCercador = false;
        siglaAdressInfractor = "";

    }

}
