/*
 * Describes a device by seven String fields (id, dispositiu, marca, model, serial, data,
 * margeError), each with a getter and setter. The no-argument constructor sets every field to "".
 * The full constructor stores its arguments as given, nulls included. ButInfraccio holds one of
 * these as its disp.
 */
package com.android.SOM_PDA.beans;

public class Dispositiu {
	private String id;
	private String dispositiu;
	private String marca;
	private String model;
	private String serial;
	private String data;
	private String margeError;

	public Dispositiu()
	{
		this.id = "";
		this.dispositiu = "";
		this.marca = "";
		this.model = "";
		this.serial = "";
		this.data = "";
		this.margeError = "";
	}
	public Dispositiu(String id, String dispositiu, String marca, String model,
			String serial, String data, String margeError) {
		super();
		this.id = id;
		this.dispositiu = dispositiu;
		this.marca = marca;
		this.model = model;
		this.serial = serial;
		this.data = data;
		this.margeError = margeError;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDispositiu() {
		return dispositiu;
	}
	public void setDispositiu(String dispositiu) {
		this.dispositiu = dispositiu;
	}
	public String getMarca() {
		return marca;
	}
	public void setMarca(String marca) {
		this.marca = marca;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getSerial() {
		return serial;
	}
	public void setSerial(String serial) {
		this.serial = serial;
	}
	public String getMargeError() {
		return margeError;
	}
	public void setMargeError(String margeError) {
		this.margeError = margeError;
	}

	/**
	 * Builds a three-line label of model, serial and data in that order. For model "X1", serial
	 * "42" and data "d" it returns "X1\n42\nd". A null field appears as the text "null", because
	 * StringBuilder.append writes it that way.
	 */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();

		text.append(this.getModel());
		text.append("\n");
		text.append(this.getSerial());
		text.append("\n");
		text.append(this.getData());

		return text.toString();
	}
}
