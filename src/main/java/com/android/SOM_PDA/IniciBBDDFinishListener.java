/*
 * A dialog button listener that finishes the IniciBBDD activity it was built with, whichever
 * button is pressed.
 */
package com.android.SOM_PDA;

import android.content.DialogInterface;

class IniciBBDDFinishListener implements DialogInterface.OnClickListener {

	final IniciBBDD iniciBBDD;
	
	IniciBBDDFinishListener(IniciBBDD _iniciBBDD)
	{
		iniciBBDD = _iniciBBDD;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		iniciBBDD.finish();
	}

}
