package com.beans.PropostaCar;

import java.util.ArrayList;
import java.util.List;

/**
 * A DeltaCar proposal (a vehicle reported from the street, with photos) waiting for an agent to
 * accept it as a report or dismiss it. It is filled by reflection: from the server JSON in
 * DeltaCar.PropostesCar and from gravbut's PropostaCar table in UtlGravBut, in both cases calling
 * set<Name>(String) with the column name passed through BinderGravbut.bindCampsPropostaCar
 * (Som_Id -> id, Carrer -> nomCarrer, ...); UtlGravBut.addPropostesCar stores it back through the
 * matching get<Name>(). Fotos has no setter: each photo is added with addFoto.
 * Every text field starts as "", so callers can compare without null checks. Natural order is by
 * fecha (yyyyMMddHHmmss), oldest first.
 */
public class PropostaCar implements Comparable<PropostaCar> {
	private String id = "";
	private String matricula = "";
	private String fecha = "";
	private String longitud = "";
	private String latitud = "";
	private String codInfraccio = "";
	private String idCarrer = "";
	private String nomCarrer = "";
	private String numCarrer = "";
	private String agent = "";
	private String observacions = "";
	private String idInfraccio = "";
	private String descInfraccio = "";
	private String articleInfraccio = "";
	private String apartatInfraccio = "";
	private String opcioInfraccio = "";
	private String importInfraccio = "";
	private String puntsInfraccio = "";
	private String idLegislacio = "";
	private String nomLegislacio = "";
	private String idNoNotificacio = "";
	private String motiuNoNotificacio = "";
	private String IDCFGORIGENDENUNCIAFK = "";
	private String textoDenunciado = "";
	private String tipoProposta = "";
	private String deleted = "0";
	private boolean read = false;
	private boolean selected = false;
	private boolean isNew = true;
	private ArrayList<String> fotos = new ArrayList<String>();

	public PropostaCar() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = (id != null) ? id : "";
	}

	public String getMatricula() {
		return matricula;
	}

	public void setMatricula(String matricula) {
		this.matricula = (matricula != null) ? matricula : "";
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = (fecha != null) ? fecha : "";
	}

	public String getLongitud() {
		return longitud;
	}

	public void setLongitud(String longitud) {
		this.longitud = (longitud != null) ? longitud : "";
	}

	public String getLatitud() {
		return latitud;
	}

	public void setLatitud(String latitud) {
		this.latitud = (latitud != null) ? latitud : "";
	}

	public String getCodInfraccio() {
		return codInfraccio;
	}

	public void setCodInfraccio(String codInfraccio) {
		this.codInfraccio = (codInfraccio != null) ? codInfraccio : "";
	}

	public String getIdCarrer() {
		return idCarrer;
	}

	public void setIdCarrer(String idCarrer) {
		this.idCarrer = (idCarrer != null) ? idCarrer : "";
	}

	public String getNomCarrer() {
		return nomCarrer;
	}

	public void setNomCarrer(String nomCarrer) {
		this.nomCarrer = (nomCarrer != null) ? nomCarrer : "";
	}

	public String getNumCarrer() {
		return numCarrer;
	}

	public void setNumCarrer(String numCarrer) {
		this.numCarrer = (numCarrer != null) ? numCarrer : "";
	}

	public String getAgent() {
		return agent;
	}

	public void setAgent(String agent) {
		this.agent = (agent != null) ? agent : "";
	}

	public String getObservacions() {
		return observacions;
	}

	public void setObservacions(String observacions) {
		this.observacions = (observacions != null) ? observacions : "";
	}

	public String getIdInfraccio() {
		return idInfraccio;
	}

	public void setIdInfraccio(String idInfraccio) {
		this.idInfraccio = (idInfraccio != null) ? idInfraccio : "";
	}

	public String getDescInfraccio() {
		return descInfraccio;
	}

	public void setDescInfraccio(String descInfraccio) {
		this.descInfraccio = (descInfraccio != null) ? descInfraccio : "";
	}

	public String getArticleInfraccio() {
		return articleInfraccio;
	}

	public void setArticleInfraccio(String articleInfraccio) {
		this.articleInfraccio = (articleInfraccio != null) ? articleInfraccio : "";
	}

	public String getApartatInfraccio() {
		return apartatInfraccio;
	}

	public void setApartatInfraccio(String apartatInfraccio) {
		this.apartatInfraccio = (apartatInfraccio != null) ? apartatInfraccio : "";
	}

	public String getOpcioInfraccio() {
		return opcioInfraccio;
	}

	public void setOpcioInfraccio(String opcioInfraccio) {
		this.opcioInfraccio = (opcioInfraccio != null) ? opcioInfraccio : "";
	}

	public String getImportInfraccio() {
		return importInfraccio;
	}

	public void setImportInfraccio(String importInfraccio) {
		this.importInfraccio = (importInfraccio != null) ? importInfraccio : "";
	}

	public String getPuntsInfraccio() {
		return puntsInfraccio;
	}

	public void setPuntsInfraccio(String puntsInfraccio) {
		this.puntsInfraccio = (puntsInfraccio != null) ? puntsInfraccio : "";
	}

	public String getIdLegislacio() {
		return idLegislacio;
	}

	public void setIdLegislacio(String idLegislacio) {
		this.idLegislacio = (idLegislacio != null) ? idLegislacio : "";
	}

	public String getNomLegislacio() {
		return nomLegislacio;
	}

	public void setNomLegislacio(String nomLegislacio) {
		this.nomLegislacio = (nomLegislacio != null) ? nomLegislacio : "";
	}

	public String getIdNoNotificacio() {
		return idNoNotificacio;
	}

	public void setIdNoNotificacio(String idNoNotificacio) {
		this.idNoNotificacio = (idNoNotificacio != null) ? idNoNotificacio : "";
	}

	public String getMotiuNoNotificacio() {
		return motiuNoNotificacio;
	}

	public void setMotiuNoNotificacio(String motiuNoNotificacio) {
		this.motiuNoNotificacio = (motiuNoNotificacio != null) ? motiuNoNotificacio : "";
	}

	public String getIDCFGORIGENDENUNCIAFK() {
		return IDCFGORIGENDENUNCIAFK;
	}

	public void setIDCFGORIGENDENUNCIAFK(String IDCFGORIGENDENUNCIAFK) {
		this.IDCFGORIGENDENUNCIAFK = (IDCFGORIGENDENUNCIAFK != null) ? IDCFGORIGENDENUNCIAFK : "";
	}

	public String getTextoDenunciado() {
		return textoDenunciado;
	}

	public void setTextoDenunciado(String textoDenunciado) {
		this.textoDenunciado = (textoDenunciado != null) ? textoDenunciado : "";
	}

	public String getTipoProposta() {
		return tipoProposta;
	}

	public void setTipoProposta(String tipoProposta) {
		this.tipoProposta = (tipoProposta != null) ? tipoProposta : "";
	}

	/**
	 * "0" while the proposal is pending, "1" once it is accepted or dismissed (soft delete).
	 */
	public String getDeleted() {
		return deleted;
	}

	public void setDeleted(String deleted) {
		this.deleted = (deleted != null) ? deleted : "";
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	/**
	 * Value of the "read" column: "1" when read, "0" otherwise.
	 */
	public String getRead() {
		return read ? "1" : "0";
	}

	/**
	 * Takes the stored "read" column: "1" (or "true") means read; anything else, "" included,
	 * means not read.
	 */
	public void setRead(String read) {
		this.read = "1".equals(read) || "true".equalsIgnoreCase(read);
	}

	/**
	 * Selection in the proposal list; it is not stored.
	 */
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * A proposal is new until the list is marked as seen (PropostaCarSingleton.setPropostesLlegides).
	 */
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public List<String> getFotos() {
		return fotos;
	}

	public void addFoto(String foto) {
		fotos.add(foto);
	}

	@Override
	public int compareTo(PropostaCar other) {
		return fecha.compareTo(other.getFecha());
	}
}
