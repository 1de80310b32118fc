package com.beans.PropostaCar;

/**
 * Kind of a DeltaCar proposal. value is the text stored in PropostaCar.tipoProposta and sent as
 * "tipo" to wsGetDeltaCarTasksV2.
 */
public enum TipoPropostaCar {
	POL("POL"), //Proposta de policia (porta infraccio)
	ZB("ZB"); //Proposta de zona blava

	public final String value;

	TipoPropostaCar(String value) {
		this.value = value;
	}
}
