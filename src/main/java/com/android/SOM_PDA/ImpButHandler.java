package com.android.SOM_PDA;

import android.app.Activity;
import android.content.Intent;

public class ImpButHandler extends Activity{ 

	
	@Override
	protected void onResume(){		
		// Hands over to ImpButOld and closes, so that back from it does not land here again.
		Intent nextScreen = new Intent(this,ImpButOld.class); 
		startActivity(nextScreen); 
		finish();
	
		super.onResume();
	}
}
