package com.android.SOM_PDA;

import android.app.Activity;
import android.content.Intent;

public class ImpButHandler extends Activity{ 

	
	@Override
	protected void onResume(){		
		// Starts ImpButOld on every resume, including each return to this activity.
		Intent nextScreen = new Intent(this,ImpButOld.class); 
		startActivity(nextScreen); 
	
		super.onResume();
	}
}
