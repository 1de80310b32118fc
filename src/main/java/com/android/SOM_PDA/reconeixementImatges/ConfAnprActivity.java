/*
 * Edits an AnprCfg received in the launching Intent's "AnprCfg" extra. onCreate binds the
 * controls, attaches the Save and Cancel listeners and copies the config into the form with
 * SetCfg. Save parses the form back with GetCfg and returns the object under the same key with
 * RESULT_OK, but stays open if a number will not parse. Cancel returns RESULT_CANCELED. The extra
 * must be present, since SetCfg reads its fields directly.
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

public class ConfAnprActivity extends Activity implements View.OnClickListener
{ 
	 protected final int CODE_ANPR_CFG = 1;
	 
	 protected Button m_ctrSave;  
	 protected Button m_ctrCancel; 
	 
	 protected TextView m_ctrConfig ; 
	 protected TextView m_ctrMinimumChars; 
	 protected TextView m_ctgrConfLevel; 
	 protected TextView m_ctrForceTime; 
	 protected TextView m_ctWidth; 
	 protected TextView m_ctrHeight;
	 protected CheckBox m_ctrTwoLinePlate; 
	 protected CheckBox m_ctrForceSx; 
	 protected CheckBox m_ctrAutoPT; 
	 protected CheckBox  m_ctrHugePlates; 
	 
	 
	 /**
	  * Deserialized from the Intent in onCreate, so edits reach the caller only through the result
	  * Intent.
	  */
	 protected AnprCfg    m_sAnprCfg; 
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) 
	 {
	 		super.onCreate(savedInstanceState);
	 		setContentView(R.layout.activity_cfg_anpr);
	 
	 		// Must follow setContentView so findViewById finds the controls, and must precede
	 		// SetMainViewListeners and SetCfg, which use them.
	 		GetMainViewCtrID( ); 
	        SetMainViewListeners( );
	        Intent i = getIntent(); 
	        m_sAnprCfg = (AnprCfg ) i.getSerializableExtra("AnprCfg");
	        SetCfg();
	 }
	 
	 void GetMainViewCtrID( )
	 {
		 m_ctrSave = (Button) findViewById(R.id.cnSave);
		 m_ctrCancel = (Button) findViewById(R.id.cnCancel);
		 
		 m_ctrConfig = (TextView)findViewById(R.id.Configuration ); 
		 m_ctrMinimumChars= (TextView)findViewById(R.id.minimumChars);
	     m_ctgrConfLevel= (TextView)findViewById(R.id.confLevel); 
	     m_ctrForceTime= (TextView)findViewById(R.id.forceTime);
		
		 m_ctrTwoLinePlate = (CheckBox) findViewById(R.id.twoLinePlate); 
		 m_ctrForceSx  = (CheckBox)findViewById(R.id.ForceSx); 
		 
		 m_ctrAutoPT = (CheckBox)findViewById(R.id.Auto_P_T); 
		 m_ctrHugePlates  = (CheckBox)findViewById(R.id.hugePlates); 
		 m_ctWidth   = (TextView) findViewById(R.id.width);
		 m_ctrHeight = (TextView) findViewById(R.id.height);
	 } 
	
	
	 public void SetMainViewListeners( )
	 {
	     m_ctrSave.setOnClickListener(this);
	     m_ctrCancel.setOnClickListener(this);
	 }

	 
	 /**
	  * The ints are shown as decimal text, e.g. nConfLevel 75 becomes "75", so GetCfg can parse
	  * them back.
	  */
	 protected void SetCfg( )
	 {
		 m_ctrConfig.setText(m_sAnprCfg.sAnprCfg); 
		 m_ctrMinimumChars.setText(Integer.toString(m_sAnprCfg.nMinCharNum ) );
		 m_ctgrConfLevel.setText(Integer.toString(m_sAnprCfg.nConfLevel ) );
		 m_ctrForceTime.setText(Integer.toString(m_sAnprCfg.nForceTime ) );
		
		 m_ctrTwoLinePlate.setChecked(m_sAnprCfg.bTwoLinePl  ); 
		 m_ctrForceSx.setChecked(m_sAnprCfg.bForceSx  );
		
		 m_ctrAutoPT.setChecked(m_sAnprCfg.bAutoPT );
		 m_ctrHugePlates.setChecked(m_sAnprCfg.bHugePlates  ); 
		 m_ctWidth.setText(Integer.toString(m_sAnprCfg.nWidth ) );
		 m_ctrHeight.setText(Integer.toString(m_sAnprCfg.nHeight ) );
	 }
	 
	 
	 /**
	  * sAnprCfg is copied as plain text, then four ints are parsed in order, then the checkboxes
	  * are read. A parse failure stops the method part way. For example, "abc" in the width box
	  * leaves width and height unchanged while the earlier fields are already updated.
	  */
	 protected void GetCfg( )
	 {
		 m_sAnprCfg.sAnprCfg =   m_ctrConfig.getText().toString(); 
		 m_sAnprCfg.nMinCharNum =    Integer.parseInt(m_ctrMinimumChars.getText().toString() ); 
		 m_sAnprCfg.nConfLevel =   Integer.parseInt(m_ctgrConfLevel.getText().toString() );
		 m_sAnprCfg.nForceTime = Integer.parseInt(m_ctrForceTime.getText().toString() );
		
		 m_sAnprCfg.bTwoLinePl  = m_ctrTwoLinePlate.isChecked() ; 
		 m_sAnprCfg.bForceSx = m_ctrForceSx.isChecked() ;
		
		 m_sAnprCfg.bAutoPT= m_ctrAutoPT.isChecked() ; 
		 m_sAnprCfg.bHugePlates= m_ctrHugePlates.isChecked() ;
		 m_sAnprCfg.nWidth =  Integer.parseInt(m_ctWidth.getText().toString() );
		 m_sAnprCfg.nHeight =Integer.parseInt(m_ctrHeight.getText().toString() );
	 }
	 
	 
	 @Override
	 public void onClick(View v)
	 {
	           // Built before the switch so both branches can pass it to setResult; only Save puts
	           // the config in it.
	           Intent returnIntent = new Intent();
		      switch(v.getId()) 
		      {
		      	   case R.id.cnCancel:
		              setResult(Activity.RESULT_CANCELED,returnIntent);
		              finish();
		           	  break; 
		           	  
		      	   case R.id.cnSave:
		      		 
		      		     // Invalid numeric text keeps the form open so it can be corrected.
		      		     try {
		      		         // A NumberFormatException breaks out of the switch before setResult,
		      		         // so the activity stays open for correction with no result sent.
		      		         GetCfg();
		      		     } catch (NumberFormatException e) {
		      		         break;
		      		     }
			        	returnIntent.putExtra("AnprCfg",m_sAnprCfg);
			            setResult(Activity.RESULT_OK,returnIntent);     
			            finish();
		           	  break; 
	          }
	 }
}
