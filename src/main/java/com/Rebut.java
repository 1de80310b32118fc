/*
 * Mutable holder of nine string fields, each starting as the empty string, with a getter and a
 * setter for each field and resetRebut to clear them all. SingletonRebut keeps one shared instance
 * of it.
 */
package com;

public class Rebut {
	
	/**
	 * The fields start empty rather than null, so readers get "" until a setter runs; the setters
	 * store null without any check.
	 */
	private String numer_butlleti="";
	private String rebut_data="";
	private String rebut_hora="";
	private String rebut_import="";
	private String rebut_estat="";
	private String rebut_agent="";
	private String rebut_matricula="";
	private String rebut_tip_pag="";
	private String rebut_referencia="";
	
	/**
	 * The accessor names drop the numer_ prefix: getButlleti and setButlleti read and write
	 * numer_butlleti.
	 */
	public String getButlleti() {
		return numer_butlleti;
	}
	
	public void setButlleti(String numButlleti) {
		this.numer_butlleti = numButlleti;
	}
	
	public String getRebutData() {
		return rebut_data;
	}
	
	public void setRebutData(String a_data) {
		this.rebut_data = a_data;
	}
	
	public String getRebutHora() {
		return rebut_hora;
	}
	
	public void setRebutHora(String a_hora) {
		this.rebut_hora = a_hora;
	}
	
	public String getRebutImport() {
		return rebut_import;
	}
	
	public void setRebutImport(String a_import) {
		this.rebut_import = a_import;
	}
	
	public String getRebutReferencia() {
		return rebut_referencia;
	}
	
	public void setRebutReferencia(String a_referencia) {
		this.rebut_referencia = a_referencia;
	}
	
	public String getRebutEstat() {
		return rebut_estat;
	}

	public void setRebutEstat(String a_estat) {
		this.rebut_estat= a_estat;
	}

	public String getRebutAgent() {
		return rebut_agent;
	}

	public void setRebutAgent(String a_agent) {
		this.rebut_agent = a_agent;
	}

	public String getRebutMatricula() {
		return rebut_matricula;
	}

	public void setRebutMatricula(String a_matricula) {
		this.rebut_matricula = a_matricula;
	}

	public String getRebutTipPag() {
		return rebut_tip_pag;
	}

	public void setRebutTipPag(String a_tip_pag) {
		this.rebut_tip_pag = a_tip_pag;
	}
	
	/**
	 * Puts every field back to the empty string, the same as a new object, without replacing this
	 * object, so every holder of this reference sees the cleared values.
	 */
	public void resetRebut()
	{
		numer_butlleti="";
		rebut_data="";
		rebut_hora="";
		rebut_import="";
		rebut_estat="";
		rebut_agent="";
		rebut_matricula="";
		rebut_tip_pag="";
		rebut_referencia="";
	}

}
