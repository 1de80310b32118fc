package com.constants;

/**
 * Session constants.
 */
public class ConstSession {

	/**
	 * Counter prefixes by bulletin type: traffic/ordinance reports, blue zone and sanctions. The
	 * number format (UtlButlleti.FormatNumButlleti) receives them but does not put them in the
	 * number.
	 */
	public static final String PrefixCntButDen = "D";
	public static final String PrefixCntButDzb = "Z";
	public static final String PrefixCntButSan = "S";

	/**
	 * Time in milliseconds after the last recorded activity (the login) after which
	 * Utilities.SetActivitatApp reports the session as expired: one 8-hour shift.
	 */
	public static final long TIMEOUTAPP = 8L * 60L * 60L * 1000L;
}
