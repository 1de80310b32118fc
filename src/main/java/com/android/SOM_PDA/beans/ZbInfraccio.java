/*
 * Infraction entry with an id, description, search alias and tow alias. The constructor sets each
 * of them through its setter.
 */
package com.android.SOM_PDA.beans;

public class ZbInfraccio {

	private String dboID;
	private String desc;
	private String gruaAlias = "";

	private String searchAlias;

	public String getSearchAlias() {
		return searchAlias;
	}

	public void setSearchAlias(String searchAlias) {
		this.searchAlias = searchAlias;
	}

	public String getGruaAlias() {
		// A null stored through the setter or constructor is replaced by "" on first read and
		// kept, so callers never get null here.
		if (gruaAlias ==null) gruaAlias = "";
		return gruaAlias;
	}
	public void setGruaAlias(String gruaAlias) {this.gruaAlias = gruaAlias;	}

	public ZbInfraccio(String dboID,String desc, String searchAlias, String gruaAlias) {
		setDboID(dboID);
		setDesc(desc);
		setSearchAlias(searchAlias);
		setGruaAlias(gruaAlias);
	}

	public String getDboID() {
		return dboID;
	}
	public void setDboID(String dboID) {
		this.dboID = dboID;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}

}
