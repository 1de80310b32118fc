/*
 * Aggregates one codiBut with its infractor, infraccio, lloc, vehicle and imatges objects, all
 * starting null.
 */
package com.android.SOM_PDA.beans;

public class Butlleta {
	private String codiBut;
	private ButInfractor infractor;
	private ButInfraccio infraccio;
	private ButLloc lloc;
	private ButVehicle vehicle;
	private ImageList imatges;
}
