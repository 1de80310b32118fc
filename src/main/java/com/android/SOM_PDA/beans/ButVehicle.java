/*
 * Groups a vehicle's matricula, pais, marca, model, color and tipusVeh as private Strings, all
 * starting null.
 */
package com.android.SOM_PDA.beans;

public class ButVehicle {
	private String matricula;
	private String pais;
	private String marca;
	private String model;
	private String color;
	private String tipusVeh;
}
