package com.beans;

/**
 * An id/description pair for lists and adapters; toString gives the description, so an
 * ArrayAdapter shows it as is. ZBSearch reads dboID and desc by reflection, in this order, so
 * they must stay the first two fields.
 */
public class dbObject {
	private String dboID;
	private String desc;
	private String aliasGrua;

	public dbObject(String dboID, String desc) {
		this(dboID, desc, "");
	}

	public dbObject(String dboID, String desc, String aliasGrua) {
		super();
		this.dboID = dboID;
		this.desc = desc;
		this.aliasGrua = aliasGrua;
	}

	public String getDboID() {
		return dboID;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getAlias() {
		return aliasGrua;
	}

	@Override
	public String toString() {
		return desc;
	}
}
