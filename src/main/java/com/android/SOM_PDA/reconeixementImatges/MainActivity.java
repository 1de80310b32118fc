/*
 * Holds the state behind the plate-reading screen: an ANPR configuration, an action configuration
 * and a list of recently seen plates. The two configurations start as defaults in onCreate and are
 * then replaced by the contents of a private file, if it loads. They can also be replaced by
 * results from two configuration activities, and can be written back to the file. A Handler timer,
 * started in onCreate and paused and resumed with the activity, checks every 500 ms and empties
 * the plate list once the configured reset interval has passed.
 */
package com.android.SOM_PDA.reconeixementImatges;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.SOM_PDA.IniciBBDD;
import com.android.SOM_PDA.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * 
 * Aquesta classe fa referencia a tots els resultats sobre el FrameLayout del layour Main. Aquí no es carrega el layout
 *
 */
public class MainActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Holds m_nNumList entries, each reset to an empty string both at creation and when the timer
	 * clears the list.
	 */
	private String[] m_szPlateList;
    private final int m_nNumList = 1;    // Number of plates kept in the list
    private int m_nNumPlate = 0;
    /**
     * The timer measures from this moment. It is set in onCreate and moved forward each time the
     * list is cleared.
     */
    long startTime = 0;
	
	public void SetMainViewListeners(){
	}
	
	protected void GetMainViewCtrID() {
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private static final String TAG = "MainActivity: ";

	/**
	 * Programa a inicar
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
							
		// Config items
    	m_oAnprCfg = new AnprCfg();
    	// The defaults are built before LoadCfg so that both fields are non-null even when no
    	// saved file exists or loading fails.
    	m_sActionCfg = new ActionCfg();
    	
    	// Read configuration from last session
    	try
    	{
	    	// LoadCfg catches its own errors and returns quietly, so on a failed load the defaults
	    	// from the lines above stay in place.
	    	LoadCfg();
    	}
    	catch (StreamCorruptedException e1)
    	{
    		e1.printStackTrace();
    	}
    	catch (Exception e1)
    	{
    		e1.printStackTrace();
    	}    	
    	
		// Reads the frame count as a string from the shared institution settings, so a non-numeric
		// value would throw NumberFormatException here.
		frames = Integer.parseInt(IniciBBDD.institucio.getFramesOCR());            // Initialice framecount
        m_szPlateList = new String[m_nNumList]; // Initialice matrix plate string
        
        for (int nCnt = 0; nCnt < m_nNumList; nCnt++)
        {
        	m_szPlateList[nCnt] = "";
        }

		GetMainViewCtrID();
		SetMainViewListeners();
		FrameLayout fl = (FrameLayout) findViewById(R.id.consultar_dgt_container_ocr);		
		
		 /******************* Timer to clear the plate list  ****************************/
		 startTime = System.currentTimeMillis();
		 
		 boolean res;
		 // Posts with no delay, so the first check runs as soon as the main looper is free.
		 // onResume, which always follows onCreate, removes this post before posting again.
		 res = timerHandler.postDelayed(timerRunnable, 0);
		 if(!res) showToast("Timer error");
		   
	}

	//*****************************************************************************************
	// LOCAL VARIABLES

	// OCR Engine variables
	private int frames;
	/**
	 * Request codes that onActivityResult uses to tell which configuration screen returned.
	 */
	protected final int CODE_ANPR_CFG = 1;
	protected final int CODE_ACTION_CFG = 2;
	protected final String m_sFileCfg = "EdgeLprDemo.dat";
	protected AnprCfg m_oAnprCfg = null;
	protected ActionCfg m_sActionCfg = null;
	protected int m_nInitialized = 0;
	protected int m_nLprRunning = 0;
	Handler timerHandler = new Handler();
	Runnable timerRunnable = new Runnable() {
	        @Override
	        public void run() {
	           // Whole elapsed seconds since startTime. Integer division drops the fraction, so
	           // 5999 ms counts as 5.
	           long millis = System.currentTimeMillis() - startTime;
	           int seconds = (int) (millis / 1000);
	           int minutes = seconds / 60;
	           seconds = seconds % 60;

	           // A value of zero or less disables clearing. For example, with a value of 5 the
	           // check at 5500 ms gives 5 > 5, which is false. The check at 6000 ms gives 6 > 5,
	           // so the list is cleared and the count restarts.
	           if(m_sActionCfg.nResetPlateQueu > 0)
	           {
		           // Clear plate list if unread to show unknown plates
		           if(millis / 1000 > m_sActionCfg.nResetPlateQueu)
		           {
		        	    for (int nCnt = 0; nCnt < m_nNumList; nCnt++)
		        	    {
		        	    	m_szPlateList[nCnt] = "";
		        	    }
		        	    
		        	    startTime = System.currentTimeMillis();
		           }
	           }

	           
	           // Re-posting itself keeps the check running every 500 ms until removeCallbacks is
	           // called.
	           timerHandler.postDelayed(this, 500);
	        }
	   };
	
	//*****************************************************************************************
	// EVENT HANDLERS

	@Override
	public void onPause() {
	    super.onPause();
	    
	    // Stops the timer while the activity is not visible.
	    timerHandler.removeCallbacks(timerRunnable);	    
	}
	@Override
	public void onResume() {
	    super.onResume();
	    // Removing first ensures only one copy of the runnable is queued, even though onCreate has
	    // already posted one.
	    timerHandler.removeCallbacks(timerRunnable);
	    timerHandler.postDelayed(timerRunnable, 500);
	    
	}
	@Override
	public void onStop() {
	    super.onStop();
	}
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    
	    timerHandler.removeCallbacks(timerRunnable);	    		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Check which request we're responding to
		switch(requestCode){			
		case CODE_ANPR_CFG:
	        // Make sure the request was successful
	        if (resultCode == RESULT_OK) {
	        	// The configuration is replaced only on RESULT_OK. It is read back under the same
	        	// extra key that ConfigAnpr used to send it, so cancelling keeps the current
	        	// object.
	        	m_oAnprCfg = (AnprCfg)data.getSerializableExtra("AnprCfg");
	        }
			break;
			
		case CODE_ACTION_CFG:
	        if (resultCode == RESULT_OK) {
	        	m_sActionCfg = (ActionCfg)data.getSerializableExtra("ActionCfg");
	        }
	        break;
		}
	}
	
	protected void ConfigAnpr() {

		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ConfAnprActivity.class);
		// Sends the current configuration to the editing screen. The edited copy returns through
		// onActivityResult with CODE_ANPR_CFG.
		intent.putExtra("AnprCfg", m_oAnprCfg);
		startActivityForResult(intent, CODE_ANPR_CFG);				
	}
	
	protected void ConfigActions() {

		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ConfActionActivity.class);
		intent.putExtra("ActionCfg", m_sActionCfg);
		startActivityForResult(intent, CODE_ACTION_CFG);
	}
	
	protected void SaveCfg()
	{

		 FileOutputStream fos = null;
	      ObjectOutputStream out;
	      
	      try {
	            // MODE_PRIVATE replaces any earlier contents of the file.
	            fos = this.openFileOutput(m_sFileCfg, MODE_PRIVATE);	            
	            out = new ObjectOutputStream(fos);
	            
	            // The write order, ANPR first and then actions, must match the read order in
	            // LoadCfg.
	            out.writeObject(m_oAnprCfg);
	            out.writeObject(m_sActionCfg);
	            // Push the object stream's buffered data down to the file
	            out.flush();
	        } 
	        catch(FileNotFoundException e) {
	        	 Log.v(TAG, e.getLocalizedMessage());
	        	return;
	        } 
	        catch(IOException e) {
	       	 Log.v(TAG, e.getLocalizedMessage());
	        	return;
	        }
	        catch(Exception e) {
	          	 Log.v(TAG, e.getLocalizedMessage());
	        	return;
		     }finally {
		    	    try{
		    	        // Runs even after an early return from a catch block. If openFileOutput
		    	        // threw, fos is still null, and the resulting exception is caught and
		    	        // printed here.
		    	        fos.flush();
		    	        fos.close();
		    	    } catch (Exception e) {
		    	        e.printStackTrace();
		    	    }
	    	}
		}
	
	protected void LoadCfg() throws StreamCorruptedException, Exception
	{

		FileInputStream fis = null;
	      ObjectInputStream in = null;
	      
	      try {
        	
	            // On the first run there is no file, so FileNotFoundException is logged and the
	            // defaults are kept.
	            fis = this.openFileInput(m_sFileCfg);	            
	            in = new ObjectInputStream(fis);	            
	            
	            // If the first read succeeds and the second fails, m_oAnprCfg comes from the file
	            // while m_sActionCfg keeps its default.
	            m_oAnprCfg = (AnprCfg) in.readObject();
	            m_sActionCfg = (ActionCfg) in.readObject();
	           
	            fis.close();
	            
	        } 
		      catch(FileNotFoundException e) {
				 Log.v(TAG, e.getLocalizedMessage());
				return;
	        } catch (StreamCorruptedException e)
	        {
	        	e.printStackTrace();

	        }
	        catch(IOException e) {
	       	 Log.v(TAG, e.getLocalizedMessage());
	        	return;
	        }
	        catch(Exception e) {
	          	 Log.v(TAG, e.getLocalizedMessage());
	        	return;
		     }finally {
		    	    try{
		    	        if (fis != null) fis.close();
		    	    } catch (Exception e) {
		    	        e.printStackTrace();
		    	    }
		     }
		}
	
	/*
	 * Set status. LPR at this time is in running status
	 */
	void SetAnprStatus()
	{
		String sMsg = "";
		
		// Shows the message only after initialization is marked as 1, and only once: setting
		// m_nLprRunning makes every later call return early.
		if(m_nInitialized != 1) return;
		if(m_nLprRunning == 1) return;
		
		sMsg = "EdgeLpr ready to read plates";
		showToast(sMsg);
		m_nLprRunning = 1;
	}
	
	public void showToast(final String toast)
	{
	    // Posting to the UI thread lets any thread call showToast. The toast uses the application
	    // context rather than the activity.
	    runOnUiThread(new Runnable() {
	        public void run()
	        {
	            Toast.makeText(getApplication(), toast, Toast.LENGTH_LONG).show();
	        }
	    });
	}	
}
