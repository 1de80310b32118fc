/*
 * Serializable holder for action settings passed between activities as an Intent extra and edited
 * by ConfActionActivity. The constructor sets six fields to false or 0, and nResetPlateQueu keeps
 * Java's default of 0.
 */
package com.android.SOM_PDA.reconeixementImatges;

import java.io.Serializable;

class ActionCfg implements Serializable
{
	/**
	 * A fixed version keeps serialized instances readable across builds as long as the fields keep
	 * their shape.
	 */
	private static final long serialVersionUID = 1L;
	boolean  bSaveAllFrames;
	boolean  bSaveAllReads; 
	boolean  bSaveAllGoodReads;
	boolean  bAllChars; 
	int		 nReadQuality; 
	int 	 nSkipFrames; 
	int		 nResetPlateQueu;
	
	
	public ActionCfg()
	{
		bSaveAllFrames =false; 
		bSaveAllReads  =false;
		bSaveAllGoodReads = false;
		bAllChars		  = false; 
		nReadQuality       = 0;
		nSkipFrames        = 0; 
	}
}
