/*
 * Checked exception that wraps a field name in a fixed error message.
 */
package com;

public class BDException extends Exception {
	private static final long serialVersionUID = 1L;

	public BDException(String msg) {
		super("Error en el camp: " + msg + " del butlleti.db");
	}
}
