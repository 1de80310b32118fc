/*
 * Street entry holding an id, a description and a search alias, all set through the setters by the
 * constructor.
 */
package com.android.SOM_PDA.beans;

public class ZbCarrer {

	private String dboID;
	private String desc;

	private String searchAlias;

	public String getSearchAlias() {
		return searchAlias;
	}

	public void setSearchAlias(String searchAlias) {
		this.searchAlias = searchAlias;
	}

	public ZbCarrer(String dboID, String desc, String searchAlias) {
		setDboID(dboID);
		setDesc(desc);
		setSearchAlias(searchAlias);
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
