/*
 * Serializable settings for plate reading, carried to and from ConfAnprActivity as the "AnprCfg"
 * Intent extra. The Get_ methods only return fields. That activity writes the fields directly
 * through package access.
 */
package com.android.SOM_PDA.reconeixementImatges;

import java.io.Serializable;

class AnprCfg implements Serializable
{
	 /**
	  * A fixed version keeps serialized instances readable across builds while the fields are
	  * unchanged.
	  */
	 private static final long serialVersionUID = 1L;
	 /**
	  * Free text that the settings screen shows and stores unvalidated; only the numeric fields
	  * are parsed.
	  */
	 String sAnprCfg = ""; 
				
	 boolean bTwoLinePl  = false; 
	 boolean bForceSx	  = false; 
	 boolean bAutoPT = false;
	 int nMinCharNum = 0; 
	 int nConfLevel  = 0; 
	 boolean  bHugePlates  = false; 
	 int nForceTime   = 0; 
	 int nWidth;
	 int nHeight;
	public String Get_AnprCfg() {
		return sAnprCfg;
	}


	public boolean Get_TwoLinePlate() {
		return bTwoLinePl;
	}


	public boolean Get_ForceSx() {
		return bForceSx;
	}


	public boolean Get_AutoPT() {
		return bAutoPT;
	}


	public int Get_MinCharNum() {
		return nMinCharNum;
	}


	public int Get_ConfLevel() {
		return nConfLevel;
	}


	public boolean Get_HugePlates() {
		return bHugePlates;
	}


	public int Get_ForceTime() {
		return nForceTime;
	}


	public int Get_Width() {
		return nWidth;
	}


	public int Get_Height() {
		return nHeight;
	}
	
	
	/**
	 * Height is set to zero here and width keeps Java's default zero, so a new config shows 0 for
	 * both in the form.
	 */
	public AnprCfg ()
	{
		
		nHeight = 00; 
	}
}
