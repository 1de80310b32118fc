/*
 * Holds a zone's id, description and area flag, converting the flag from text: only exactly "1"
 * gives true.
 */
package com.beans;

public class Zona {
	private String dboID;
	private String desc;
	private Boolean isPorArea;
	
	public Zona(String id, String desc, String isPorArea) {
		super();
		this.setDboID(id);
		this.setDesc(desc);
		this.setStrIsPorArea(isPorArea);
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
	
	public Boolean getIsPorArea() {
		return isPorArea;
	}
	
	/**
	 * Any other text gives false; a null argument throws NullPointerException from equals.
	 */
	public void setStrIsPorArea(String isPorArea) {
		this.isPorArea = (isPorArea.equals("1"))?true:false;
	}

}
