/*
 * Tab content that opens PreviewActivity whenever it resumes with no pending menu in
 * SingletonMenu. When a menu is pending, it opens PreviewActivity only for bulletin type "G".
 */
package com.android.SOM_PDA;

import android.app.Activity;
import android.content.Intent;

import com.Denuncia;
import com.SingletonDenuncia;

public class PreviewActivityHandler extends Activity{

	  @Override
	    protected void onResume() {
	    	String menu ="";
	    	Intent submenu = null;
	        
	    	SingletonMenu smenu = SingletonMenu.getInstance();
			menu = smenu.getMenu_to_open();
			
			// A pending menu for any type other than "G" leaves this tab showing nothing new.
			if (!menu.isEmpty()){
				SingletonDenuncia singletonDen = SingletonDenuncia.getInstance();
				
				Denuncia den = singletonDen.getDenuncia();
				
				if (den.getTipusbutlleti().equals("G")) {
					submenu = new Intent(PreviewActivityHandler.this, PreviewActivity.class);
					startActivity(submenu);
				}
			}
			else {
				submenu = new Intent(PreviewActivityHandler.this, PreviewActivity.class);
				startActivity(submenu);
			}

	        super.onResume(); 
	    		
	    }	
			
}
