/*
 * Builds an ordered list of country entries (sigla, country name, dboide id) for choosing a
 * vehicle's country. Each constructor fills the list with a fixed sequence of entries, and the
 * second constructor first puts a caller-given entry at position 0. Names come from
 * UtlButlleti.getPaisFromDboide unless the caller supplies them, and an entry with an empty id
 * gets an empty name. addElement later moves an existing sigla, or inserts a new one, at a chosen
 * position. getCountryCode maps a sigla to a dboide on its own, without reading the list.
 */
package com.android.SOM_PDA.beans;

import android.content.Context;

import com.SessionSingleton;
import com.UtlButlleti;

import java.util.ArrayList;
import java.util.List;

public class ArrSiglasPaisVehicle {
	/**
	 * Order matters: list position is display position, and addPais and addElement both change it.
	 */
	List<SiglasPais> arr_siglas = new ArrayList<SiglasPais>();
	UtlButlleti utl_but;
	
	private Context context;
	
	public List<SiglasPais> getArr_siglas() {
		return arr_siglas;
	}
	
	/**
	 * Moves the entry whose sigla equals the given one to pos, or inserts a new entry there if
	 * none matches. For example, [E,F,B] with "B" at 0: B is deleted to give [E,F], the shift
	 * gives [E,E,F], and set gives [B,E,F].
	 */
	public void addElement (String sigla, String nom_pais, String dboide_pais, int pos) {
		Boolean flag = false;
		for (int i = 0; arr_siglas.size() > i; i++) {
			SiglasPais sp = arr_siglas.get(i);
			if (sp.getSigla().equals(sigla)) {
				flag = true;
				// When a sigla matches, the entry is kept as it is and the nom_pais and
				// dboide_pais arguments are not used.
				sp = arr_siglas.get(i);
				deleteArrElements(i);
				shiftArrElements(pos);
				arr_siglas.set(pos, sp);
			}
		}
		if (!flag) {
			shiftArrElements(pos);
			arr_siglas.set(pos, new SiglasPais(sigla, nom_pais, dboide_pais));
		}
	}
	
	/**
	 * Moves entries from pos to the end one place to the right. The last entry is appended again,
	 * then each earlier one is copied into the next slot, so slot pos still holds its old value
	 * until the caller overwrites it.
	 */
	private void shiftArrElements(int pos) {
		SiglasPais sp;
		for(int j = arr_siglas.size()-1; j >= pos; j--) {
			sp = arr_siglas.get(j);
			if (j == arr_siglas.size()-1) arr_siglas.add(sp);
			else arr_siglas.set(j+1,sp);
		}
	}
	
	/**
	 * Removes the entry at pos by copying each later entry one slot left, then dropping the last
	 * slot.
	 */
	private void deleteArrElements(int pos) {
		SiglasPais sp;
		for(int j = pos; j < arr_siglas.size(); j++) {
			if (j == arr_siglas.size()-1) arr_siglas.remove(j);
			else {
				sp = arr_siglas.get(j+1);
				arr_siglas.set(j,sp);
			}
		} 
	}
	
	/**
	 * utl_but is set only when a session already exists; otherwise it stays null.
	 */
	public ArrSiglasPaisVehicle(Context context) {
		this.context = context;
		SessionSingleton singleton = SessionSingleton.getInstance();
		if ( singleton.hasSession() ) { 
			utl_but = new UtlButlleti(context, singleton.getSession());
		}
		
		plenarLlista(null);
	}

	/**
	 * Creates an empty session if none exists, so utl_but is always set here. The given entry goes
	 * in first, then the fixed list is added after it.
	 */
	public ArrSiglasPaisVehicle(Context context, String nou, String dboide_pais) {
		this.context = context;
		SessionSingleton singleton = SessionSingleton.getInstance();
		if ( !singleton.hasSession() ) { 
			singleton.setSession(new com.beans.Session());
        }  
		utl_but = new UtlButlleti(context, singleton.getSession());
		plenarLlistaWithFirst(null, nou, dboide_pais, 0);
	}

	/**
	 * Inserts at pos and looks up the name from the id; it does not check for an empty id.
	 */
	private void addPais (String sigla, String dboide_pais, int pos) {
		arr_siglas.add(pos, new SiglasPais(sigla, this.getNomPais(dboide_pais), dboide_pais));
	}
	
	/**
	 * Appends; an empty id gives an entry whose name and id are both empty.
	 */
	private void addPais (String sigla, String dboide_pas) {
		if(!dboide_pas.equals("")) {
			arr_siglas.add(new SiglasPais(sigla, this.getNomPais(dboide_pas), dboide_pas));
		}
		else {
			arr_siglas.add(new SiglasPais(sigla, "", ""));
		}
	}
	
	/**
	 * Like the two-argument form, but the name is given by the caller instead of looked up;
	 * codi_pais is not stored.
	 */
	private void addPais (String sigla, String dboide_pas, String nom_pais, String codi_pais) {
		if(!dboide_pas.equals("")) {
			arr_siglas.add(new SiglasPais(sigla, nom_pais, dboide_pas)); 
		}
		else {
			arr_siglas.add(new SiglasPais(sigla, "", ""));
		}
	}
	
	private void plenarLlistaWithFirst(List<String> arr_paisos, String nou, String dboide_pais, int pos) {
		addPais(nou, dboide_pais, pos);
		plenarLlista(arr_paisos);
	}

	
	/**
	 * The order of these calls is the order shown in the list. The final "altres" entry has an
	 * empty id.
	 */
	private void plenarLlista(List<String> arr_paisos) {
		
		// SP Spain ESP 102000000000002600001
		// FR France FRA 102001200000015600069
		// AD Andorra AND 102001200000017000069
		// DE Germany DEU 102001200000017200069
		// NL Netherlands NLD 102001200000016700069
		// BE Belgium BEL 102001200000014900069
		// AT Austria AUT 102001200000014800069
		// BG Bulgaria BGR 102001200000015000069
		// CY Cyprus CYP 102001200000015200069
		// CZ Czechia CZE 102001200000031600069	
		// CH Switzerland CHE 102001200000017800069
		// DK Denmark DNK 102001200000015300069
		// EE Estonia EST 102001200000031500069
		// FI Finland FIN 102001200000015500069
		// UK United Kingdom GBR 102001200000017100069
		// GI Gibraltar GIB 102001200000031700069
		// GR Greece GRC 102001200000015700069
		// HU Hungary HUN 102001200000015800069
		// HR Croatia HRV 102001200000031800069
		// IT Italy ITA 102001200000016100069
		// IE Ireland IRL 102001200000015900069	
		// LU Luxembourg LUX 102001200000016300069
		// LT Lithuania LTU 102001200000031900069	
		// LV Latvia LVA 102001200000032000069	
		// MT Malta MLT 102001200000016400069
		// PT Portugal PRT 102001200000016900069
		// PL Poland POL 102001200000016800069
		// RO Romania ROU 102001200000017400069
		// RU Russian Federation RUS 102001200000017900069
		// SE Sweden SWE 102001200000017700069
		// SK Slovak Republic SVK 102001200000032100069
		// SL Slovenia SVN 102001200000032200069
		// MA Morocco MAR 102001200000020800069
		
		addPais("E", "102000000000002600001");	
		addPais("F", "102001200000015600069");
		addPais("AND", "102001200000017000069");
		addPais("D", "102001200000017200069");	
		addPais("NL", "102001200000016700069");
		addPais("B", "102001200000014900069");
		addPais("A", "102001200000014800069");
		addPais("BG", "102001200000015000069");	
		addPais("CY", "102001200000015200069");
		addPais("CZ", "102001200000031600069", "REPUBLICA CHECA", "143");
	    addPais("CH", "102001200000017800069");
		addPais("DK", "102001200000015300069");
		addPais("EST", "102001200000031500069", "ESTONIA", "141");
		addPais("FIN", "102001200000015500069");
		addPais("GB", "102001200000017100069");	
		addPais("GBZ", "102001200000031700069", "GIBRALTAR", "174");
		addPais("GR", "102001200000015700069");
		addPais("H", "102001200000015800069");	
		
		addPais("HR", "102001200000031800069", "CROACIA", "146");
		addPais("I", "102001200000016100069");
		addPais("IRL", "102001200000015900069");
		addPais("L", "102001200000016300069");	
		addPais("LT", "102001200000031900069", "LITUANIA", "142");	
		addPais("LV", "102001200000032000069", "LETONIA", "136");	
		addPais("M", "102001200000016400069");
		addPais("P", "102001200000016900069");	
		addPais("PL", "102001200000016800069");	
		addPais("RO", "102001200000017400069");
	    addPais("RUS", "102001200000017900069");
		addPais("S", "102001200000017700069");
		addPais("SK", "102001200000032100069", "REPUBLICA ESLOVACA", "144");
		addPais("SLO", "102001200000032200069", "ESLOVENIA", "147");
		addPais("MA", "102001200000020800069");
		// altres paisos, sense dboide
		addPais("altres", "");
	}
	
	// Sigles desconegudes retornen el codi d'Espanya
	public String getCountryCode(String pais_sigles){
		String pais_code ="102000000000002600001";
		
		// Only E, F and B have cases; any other sigla in the list, such as "D", falls through to
		// the default. A null argument makes the switch throw NullPointerException.
		switch(pais_sigles){
			case "E":
				pais_code="102000000000002600001";
				break;
			case "F":
				pais_code="102001200000015600069";
				break;
			case "B":
				pais_code="102001200000014900069";
				break;
		   }
		   
		   return pais_code;
	   }
	
	/**
	 * An inner, non-static class, so each instance holds a reference to its enclosing list object.
	 */
	public class SiglasPais {
		String sigla ="";
		String nom_pais="";
	    String dboide_pais = "";
		
		public SiglasPais(String sigla, String nom_pais, String dboide_ps){
			this.sigla = sigla;
			this.nom_pais = nom_pais;
			this.dboide_pais = dboide_ps;
		}

		public String getSigla() {
			return sigla;
		}

		public String getNom_pais() {
			return nom_pais;
		}
		
		public String getDboide_pais() {
			return dboide_pais;
		}
	}
	
	/**
	 * Needs no instance state, because the lookup is a static call.
	 */
	private String getNomPais(String dboide) {
		return UtlButlleti.getPaisFromDboide(dboide);
	}

}
