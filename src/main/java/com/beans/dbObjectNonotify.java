/*
 * Holds the three strings codNo, desNo and integNo; the constructor stores each one through its
 * setter, and no value is checked or converted.
 */
package com.beans;

public class dbObjectNonotify {

	private String codNo;
	private String desNo;
	private String integNo;
	
	public void setCodNo(String codNo) {
		this.codNo = codNo;
	}
	public void setDesNo(String desNo) {
		this.desNo = desNo;
	}
	public void setIntegNo(String integNo) {
		this.integNo = integNo;
	}
	public String getCodNo() {
		return codNo;
	}
	public String getDesNo() {
		return desNo;
	}
	public String getIntegNo() {
		return integNo;
	}
	
	public dbObjectNonotify(String codNo, String desNo, String integNo) {
		super();
		this.setCodNo(codNo);
		this.setDesNo(desNo);
		this.setIntegNo(integNo);
	}
}
