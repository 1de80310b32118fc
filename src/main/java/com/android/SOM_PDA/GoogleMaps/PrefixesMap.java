/*
 * Lists the Catalan and Spanish street-type prefixes that Map removes from an address before it
 * searches CARRER. Each instance builds and sorts its own list in the constructor, which is read
 * through getPrefix or copied by getAddressPrefixes.
 */
package com.android.SOM_PDA.GoogleMaps;

import java.util.ArrayList;
import java.util.Collections;

public class PrefixesMap {

	/**
	 * Callers rely on its order, longest to shortest after construction. Repeated entries such as
	 * "Plaça " or "Plaza del " do no harm, since the second replace finds nothing left to remove.
	 */
	private ArrayList<String> prefix = new ArrayList<String>();


	/**
	 * Lengths decide the final order: "Carrer de la " (13 characters) comes before "Carrer de "
	 * (10) and "Carrer " (7), and equal-length entries such as "Carrer de l' " keep their
	 * insertion order.
	 */
	public PrefixesMap(){
		// Matching uses case-sensitive String.replace, so both lower- and upper-case forms such as
		// "Calle " and "calle del " are listed; an entry matches anywhere in the address, not only
		// at its start.
		prefix.add("Carrer de ");
		prefix.add("Carrer d' ");
		prefix.add("Carrer del ");
		prefix.add("Carrer dels ");
		prefix.add("Carrer de l' ");
		prefix.add("Carrer de la ");
		prefix.add("Carrer de les ");
		prefix.add("Carrer ");

		prefix.add("Plaça de ");
		prefix.add("Plaça ");
		prefix.add("Plaza de ");
		prefix.add("Plaza ");
		prefix.add("Avenida ");
		prefix.add("Avenida de ");
		prefix.add("Carretera de ");
		prefix.add("Carretera ");
		prefix.add("Plaça l' ");
		prefix.add("Plaça de l' ");
		prefix.add("Plaça de la ");
		prefix.add("Placa ");
		prefix.add("Plaça ");

		prefix.add("Pujada de ");
		prefix.add("Pujada del ");
		prefix.add("Pujada a la ");
		prefix.add("Pujada dels ");
		prefix.add("Pujada de la ");
		prefix.add("Avinguda ");
		prefix.add("Avinguda de ");
		prefix.add("Avinguda del ");
		prefix.add("Av ");
		prefix.add("Grup la ");
		prefix.add("Grup dels ");
		prefix.add("Grup ");
		prefix.add("Passeig d' ");
		prefix.add("Passeig de la ");
		prefix.add("Passeig ");
		prefix.add("Travassera ");
		prefix.add("Travassera de ");
		prefix.add("Ronda de ");
		prefix.add("Ronda ");

		prefix.add("Poligono de ");
		prefix.add("Poligono ");
		prefix.add("Camino de ");
		prefix.add("Camino ");
		prefix.add("Camí ");
		prefix.add("Acceso ");
		prefix.add("Agregat ");
		prefix.add("Terreno ");
		prefix.add("Pont de ");
		prefix.add("Carreró ");
		prefix.add("Passatge ");
		prefix.add("Diseminado ");
		prefix.add("Rotonda del ");
		prefix.add("Gran Via de ");
		prefix.add("Urbanitzacio ");
		prefix.add("Rambla de la ");
		prefix.add("Lloc Disseminat ");
		prefix.add("Travessia de la ");

		// Spanish
		prefix.add("Calle de ");
		prefix.add("calle del ");
		prefix.add("calle de los ");
		prefix.add("carretera de ");
		prefix.add("Calle del ");
		prefix.add("Calle de la ");
		prefix.add("Calle de las ");
		prefix.add("Calle ");

		prefix.add("plaza de ");
		prefix.add("Plaza del ");
		prefix.add("Plaza del ");
		prefix.add("Plaza de la ");
		prefix.add("plaza ");

		prefix.add("subida de ");
		prefix.add("subida del ");
		prefix.add("Subida a la ");
		prefix.add("subida de los ");
		prefix.add("Subida de la ");
		// Unlike the others, this entry has no trailing space, so it also matches "Subida" where a
		// word continues after it.
		prefix.add("Subida");

		prefix.add("avenida de ");
		prefix.add("avenida del ");
		prefix.add("avenida ");

		prefix.add("grupo la ");
		prefix.add("grupo de los ");
		prefix.add("grupo ");

		prefix.add("Paseo de ");
		prefix.add("Paseo de la ");
		prefix.add("paseo ");

		prefix.add("Travassera de ");
		prefix.add("Travassera ");

		prefix.add("carretera de ");
		prefix.add("carretera ");

		prefix.add("ronda de ");
		prefix.add("ronda ");

		prefix.add("Acceso ");
		prefix.add("agregado ");
		prefix.add("puente de ");
		prefix.add("callejón ");
		prefix.add("pasaje ");
		prefix.add("diseminado ");
		prefix.add("rotonda del ");
		prefix.add("Gran Vía de ");
		prefix.add("Urbanitzacio ");
		prefix.add("Urbanización ");
		prefix.add("Urbanització ");
		prefix.add("Urbanizacion ");
		prefix.add("Rambla de la ");
		prefix.add("Travesía de la ");

		// Longer forms go first (stable for equal lengths), as the class comment requires, so
		// "Carrer de la " is removed whole before "Carrer de " or "Carrer " could cut it.
		Collections.sort(prefix, (a, b) -> b.length() - a.length());
	}

	/**
	 * Returns this instance's own list, so a caller that modifies it changes later stripping
	 * through this instance.
	 */
	public ArrayList<String> getPrefix() {
		return prefix;
	}

	/**
	 * Builds a fresh array on every call.
	 */
	public static String[] getAddressPrefixes(){

		// Every call builds and sorts a new full list, and the array keeps that sorted order.
		PrefixesMap prefixesMap = new PrefixesMap();

		// The zero-length argument lets toArray allocate an array of the right size.
		return prefixesMap.prefix.toArray(new String[0]);
	}
}
