/*
 * Edits an ActionCfg received in the launching Intent's "ActionCfg" extra. onCreate binds the
 * controls, attaches the button listeners and copies the config into the form with SetCfg. Save
 * copies the form back with GetCfg and returns the object under the same key with RESULT_OK.
 * Cancel returns RESULT_CANCELED with no extra. The extra must be present, because SetCfg reads
 * its fields directly.
 */
package com.android.SOM_PDA.reconeixementImatges;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.SOM_PDA.R;

public class ConfActionActivity extends Activity implements View.OnClickListener
{ 
	 protected Button m_ctrSave;  
	 protected Button m_ctrCancel; 
	 
	 protected CheckBox  m_ctrSaveAllFrames;  
	 protected CheckBox  m_ctrSaveReads ;  
	 protected CheckBox  m_ctrSaveGoodReads; 
	 protected CheckBox  m_ctrAllCharsOK; 
	 protected TextView  m_ctrQualityLevel; 
	 protected TextView  m_ctrSkipFrames; 
	 protected TextView  m_ctrResetLprQueu ; 
	 
	 /**
	  * Replaced in onCreate by the copy deserialized from the Intent; the caller sees edits only
	  * through the result Intent.
	  */
	 ActionCfg  m_sActionCfg  = null; 
	 
	@Override
	 protected void onCreate(Bundle savedInstanceState) 
	 {
	 		super.onCreate(savedInstanceState);
	 		setContentView(R.layout.activity_cfg_actions);
	 		
	 		// Asignacion de comportamientos relativos a este Activity 
	 
	 		GetMainViewCtrID( ); 
	        // The listeners and SetCfg use the controls found just before, so GetMainViewCtrID
	        // must run first, after setContentView.
	        SetMainViewListeners( );
	        Intent i = getIntent(); 
	        
	        m_sActionCfg= (ActionCfg) i.getSerializableExtra("ActionCfg");
	        SetCfg();
	 }
	 
	 
	 
	 
	 
	 /**
	  * findViewById searches the layout set in onCreate, so calling this before setContentView
	  * would leave every field null.
	  */
	 void GetMainViewCtrID( )
	 {
		 m_ctrSave = (Button) findViewById(R.id.caSave);
		 m_ctrCancel = (Button) findViewById(R.id.caCancel);
		 m_ctrSaveAllFrames= (CheckBox) findViewById(R.id.saveAllFrames); 
		 m_ctrSaveReads  = (CheckBox) findViewById(R.id.savesReads); 
		 m_ctrSaveGoodReads = (CheckBox) findViewById(R.id.saveGoodReads); 
		 m_ctrAllCharsOK  = (CheckBox) findViewById(R.id.allCharOK); 
		 m_ctrQualityLevel  =(TextView) findViewById(R.id.charQualityLevel); 
		 m_ctrSkipFrames  =(TextView) findViewById(R.id.skipFrames); 
		 m_ctrResetLprQueu =(TextView) findViewById(R.id.ResetLprQueu1); 
		 
	 }  
	 
	
	
	 public void SetMainViewListeners( )
	 {
	     m_ctrSave.setOnClickListener(this);
	     m_ctrCancel.setOnClickListener(this);
	 }
	 
	 
	 
	
	 
	 @Override
	 public void onClick(View v)
	 {
	          Intent returnIntent = new Intent();
		      // Only the Save and Cancel buttons register this listener, so these two cases cover
		      // every click.
		      switch(v.getId()) 
		      {
		      	   case R.id.caCancel:
		              setResult(Activity.RESULT_CANCELED,returnIntent);
		              finish();
		           	  break; 
		           	  
		      	   case R.id.caSave:
		      		    // Invalid numeric text keeps the form open so it can be corrected.
		      		    try {
		      		        // GetCfg copies the checkboxes before parsing any number. If parsing
		      		        // fails, the object is partly updated but no result is set and the
		      		        // screen stays open.
		      		        GetCfg();
		      		    } catch (NumberFormatException e) {
		      		        break;
		      		    }
			        	returnIntent.putExtra("ActionCfg",m_sActionCfg);
			            setResult(Activity.RESULT_OK,returnIntent);     
			            finish();
		           	  break; 
	          }
	 }
	 
	 /**
	  * Fills the form from m_sActionCfg, turning the three ints into text so GetCfg can parse them
	  * back.
	  */
	 protected void SetCfg( )
	 {
		 m_ctrSaveAllFrames.setChecked(m_sActionCfg.bSaveAllFrames  );  
		 m_ctrSaveReads.setChecked(m_sActionCfg.bSaveAllReads  ) ;  
		 m_ctrSaveGoodReads.setChecked(m_sActionCfg.bSaveAllGoodReads  ); 
		 m_ctrAllCharsOK.setChecked(m_sActionCfg.bAllChars ); 
		 m_ctrQualityLevel.setText(Integer.toString(m_sActionCfg.nReadQuality ) );
		 m_ctrSkipFrames.setText(Integer.toString(m_sActionCfg.nSkipFrames ) );
		 m_ctrResetLprQueu.setText(Integer.toString(m_sActionCfg.nResetPlateQueu ) );
	 }
	 
	 
	 /**
	  * Integer.parseInt throws NumberFormatException on empty text or input like "3.5", and
	  * onClick catches it. Because fields are assigned in order, a bad skip-frames value leaves
	  * nReadQuality already updated.
	  */
	 protected void GetCfg( )
	 {
		 m_sActionCfg.bSaveAllFrames=  m_ctrSaveAllFrames.isChecked() ;  
		 m_sActionCfg.bSaveAllReads = m_ctrSaveReads.isChecked()   ;  
		 m_sActionCfg.bSaveAllGoodReads= m_ctrSaveGoodReads.isChecked(); 
		 m_sActionCfg.bAllChars= m_ctrAllCharsOK.isChecked(); 
		 m_sActionCfg.nReadQuality = Integer.parseInt( m_ctrQualityLevel.getText().toString()); 
		 m_sActionCfg.nSkipFrames =Integer.parseInt( m_ctrSkipFrames.getText().toString()); 
		 m_sActionCfg.nResetPlateQueu= Integer.parseInt( m_ctrResetLprQueu.getText().toString()); 
		 
	 }
	 
}
