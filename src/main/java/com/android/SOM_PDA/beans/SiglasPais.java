/*
 * Builds the list of country abbreviations offered for a Context. The constructor puts a "DES"
 * entry with a blank name at index 0, then appends fixed entries in call order. An entry given
 * only an id gets its name from UtlButlleti.getPaisFromDboide, which first makes sure the session
 * singleton holds a session. Entries passed with an explicit name skip that lookup. getList hands
 * out the list the object itself holds, not a copy.
 */
package com.android.SOM_PDA.beans;

import android.content.Context;

import com.SessionSingleton;
import com.UtlButlleti;
import com.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

public class SiglasPais {
	
	List<SiglaPais> siglasPaisList;
	
	/**
	 * Rebuilt on every name lookup; the lookup itself is a static call and does not read this
	 * field.
	 */
	UtlButlleti util = null;

	private Context context;
	public SiglasPais(Context context) {
		this.context = context;
		siglasPaisList = new ArrayList<>();
		// Leading placeholder entry; adding at index 0 on the empty list is the same as appending.
		SiglaPais siglaPais = new SiglaPais("DES", "   ", "102000000000002700000");
		siglasPaisList.add(0,siglaPais);
		omplirLlista();
	}

	public List<SiglaPais> getList(){
		return siglasPaisList;
	}
	
	/**
	 * If the lookup throws, the failure is logged and the entry is not added, so the list gets
	 * shorter while the remaining order is kept.
	 */
	private void addPais(String siglaPais, String idPais){
		try{
			String nomPais = "";
			// An empty id skips the database lookup and leaves the name as "".
			if (!idPais.isEmpty()) nomPais = getNomPais(idPais);
			siglasPaisList.add(new SiglaPais(siglaPais, nomPais, idPais));
		} catch (Exception ex) {
			Utilities.escriureLog(
                    "Error al obtenir nom del pais amb id: " + idPais,
                    SessionSingleton.getInstance().getSession());		//$NON-NLS-1$
		}
	}

	/**
	 * Stores the given name directly with no database access.
	 */
	private void addPais(String siglaPais, String idPais, String nomPais, String codPais){
		siglasPaisList.add(new SiglaPais(siglaPais, nomPais, idPais));
	}


	/**
	 * The list order is the call order, following "DES". "NL" is added twice, once looked up by id
	 * and once named with an empty id, and "Altres" ends the list with an empty id and name.
	 */
	private void omplirLlista(){
		addPais("E","102000000000002600001");
		addPais("F","102001200000015600069");
		addPais("AND","102001200000017000069");
		addPais("D","102001200000017200069");
		addPais("NL","102001200000016700069");
		addPais("B","102001200000014900069");
		addPais("A","102001200000014800069");
		addPais("BG","102001200000015000069");
		addPais("CY","102001200000015200069");
		addPais("CZ","102001200000031600069","REPUBLICA CHECA", "143");
		addPais("CH","102001200000017800069");
		addPais("DK","102001200000015300069");
		addPais("EST","102001200000031500069","ESTONIA","141");
		addPais("FIN","102001200000015500069");
		addPais("GB","102001200000017100069");
		addPais("NL","","PAISES BAJOS","");
		addPais("GBZ","102001200000031700069","GIBRALTAR","174");
		addPais("GR","102001200000015700069");
		addPais("H","102001200000015800069");
		addPais("HR","102001200000031800069","CROACIA", "146");
		addPais("I","102001200000016100069");
		addPais("IRL","102001200000015900069");
		addPais("L","102001200000016300069");
		addPais("LT","102001200000031900069","LITUANIA", "142");
		addPais("LV","102001200000032000069","LETONIA", "136");
		addPais("M","102001200000016400069");
		addPais("P","102001200000016900069");
		addPais("PL","102001200000016800069");
		addPais("RO","102001200000017400069");
		addPais("RUS","102001200000017900069");
		addPais("S","102001200000017700069");
		addPais("SK","102001200000032100069","REPUBLICA ESLOVACA", "144");
		addPais("SLO","102001200000032200069","ESLOVENIA", "147");
		addPais("MA","102001200000020800069");
		addPais("Altres","","","");
	}

	private String getNomPais (String IdPais) {
		checkAndCreateUtilButlleti();
		String nomPais = UtlButlleti.getPaisFromDboide(IdPais);
		return nomPais;
	}
	
	private void checkAndCreateUtilButlleti() {
		SessionSingleton session = SessionSingleton.getInstance();
		// Installs a new com.beans.Session, a different class from the Session in this package,
		// only when the singleton has none.
		if (! session.hasSession()) session.setSession(new com.beans.Session());
		util = new UtlButlleti(context,session.getSession());
	}

}
