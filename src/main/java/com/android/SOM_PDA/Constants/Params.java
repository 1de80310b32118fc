package com.android.SOM_PDA.Constants;

/**
 * Keys of the extras exchanged between screens.
 */
public class Params {

	// Extra carrying the id a picker list (street, town, abbreviation, infraction...) returns.
	public static final String INFOID_RETURN = "INFOID";
}
