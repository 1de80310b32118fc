/*
 * Holds an agent record in public fields. The constructor sets every String to "" and both Boolean
 * flags to false, so none of them starts null.
 */
package com.android.SOM_PDA.beans;

public class AgenteCliente {

	public String Dboide;
	public String Codigo;
	public String Password;
	public String NombreCompuesto;
	public Boolean EsAgenteAzul;
	public Boolean EsAgenteGrua;
	public String ReferenciaIntegracion;

	public AgenteCliente() {
		Dboide = "";
		Codigo = "";
		Password = "";
		NombreCompuesto = "";
		
		EsAgenteAzul = false;
		EsAgenteGrua = false;
		ReferenciaIntegracion = "";
	}
}
