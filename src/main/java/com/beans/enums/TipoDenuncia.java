package com.beans.enums;

/**
 * Origin of the report held in Denuncia. A report made from a DeltaCar proposal carries the
 * proposal's kind (police or blue zone); any other report stays UNDEFINED.
 */
public enum TipoDenuncia {
	UNDEFINED,
	PROPOSTA_CAR_POL,
	PROPOSTA_CAR_ZB
}
