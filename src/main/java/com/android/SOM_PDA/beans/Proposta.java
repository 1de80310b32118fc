/*
 * Holds one proposta record in public fields. The constructor sets id to 0, the Strings to "" and
 * is_sended to true, so a new object reports is_sended as true until it is changed.
 */
package com.android.SOM_PDA.beans;

public class Proposta {
	public int id;
	public String proposta;
	public String des_marca;
	public String color;
	public String model;
	public String matricula;
	public String num_carrer;
	public boolean is_sended;
	public String som_id_grua;

	public Proposta()
	{
		this.id = 0;
		this.proposta = "";
		this.des_marca = "";
		this.color = "";
		this.model = "";
		this.matricula = "";
		this.num_carrer = "";
		this.is_sended = true;
		this.som_id_grua = "";
	}
}
