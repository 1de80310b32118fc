package com.beans.PropostaCar;

/**
 * A reason to dismiss a proposal, read from NONOTI (NONCODNON, NONDESNON, REFERENCIAINTEGRACION).
 */
public class MotiuDesestimacio {

	private String codiDesestimacio;
	private String motiuDesestimacio;
	private String referenciaIntegracion;

	public MotiuDesestimacio(String codiDesestimacio, String motiuDesestimacio, String referenciaIntegracion) {
		this.codiDesestimacio = codiDesestimacio;
		this.motiuDesestimacio = motiuDesestimacio;
		this.referenciaIntegracion = referenciaIntegracion;
	}

	public String getCodiDesestimacio() {
		return codiDesestimacio;
	}

	public String getMotiuDesestimacio() {
		return motiuDesestimacio;
	}
}
