/*
 * Mutable holder with a getter and a setter for each of its seven fields. Numeric fields default
 * to zero and string fields default to null until they are set.
 */
package com;

public class TramoPda {
	
	/**
	 * The fields have no access modifier, so code in package com can read and write them directly
	 * without the setters.
	 */
	long somid;
	String description;
	int numPlazas;
	
	String zonaSomintec;
	String temporada;
	String instit;
	String fechaBaja;
	
	/**
	 * fechaBaja is held as a plain String, so no date format is checked here.
	 */
	public String getFechaBaja() {
		return fechaBaja;
	}
	public void setFechaBaja(String str) {
		this.fechaBaja = str;
	}
	public long getSomid() {
		return somid;
	}
	public void setSomid(long somid) {
		this.somid = somid;
	}
	public String getInstit() {
		return instit;
	}
	public void setInstit(String instit) {
		this.instit = instit;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String string) {
		this.description = string;
	}
	public int getNumPlazas() {
		return numPlazas;
	}
	public void setNumPlazas(int numPlazas) {
		this.numPlazas = numPlazas;
	}
	public String getZonaSomintec() {
		return zonaSomintec;
	}
	public void setZonaSomintec(String zonaSomintec) {
		this.zonaSomintec = zonaSomintec;
	}
	public String getTemporada() {
		return temporada;
	}
	public void setTemporada(String temporada) {
		this.temporada = temporada;
	}

}
