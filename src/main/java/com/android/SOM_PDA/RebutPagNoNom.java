/*
 * Records the payment of one ticket (butlleti) and sends it on to print a receipt. onCreate reads
 * the ticket id and flags from the intent and loads the amount and bar code through UtlGravBut. An
 * already paid ticket gets the reprint view and opens ScanActivity at once. Otherwise the payment
 * method radios are set from the institution's option. The pay button validates the fields,
 * inserts the payment locally, and then either sends it from ExecutaProcesPagament on a worker
 * thread or, offline, stores state "C". Several values are public static and outlive one instance,
 * so other screens and later instances see them.
 */
package com.android.SOM_PDA;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.SessionSingleton;
import com.UtlGravBut;
import com.android.SOM_PDA.Bluetooth.Activities.ScanActivity;
import com.beans.Session;
import com.utilities.Utilities;

import java.util.Calendar;

public class RebutPagNoNom extends Activity
{
	private Session session;
	private Button btnimprebut;
	private Button btnreimprebut;
	private RadioButton rdMET;
	private RadioButton rdTAR;
	private RadioButton rdCAIXA;
	public EditText objHoraPag;
	public EditText objDataPag;
	private EditText objButlletiPag;
	private EditText objImport;
	private EditText objPagReferencia;
	private SQLiteDatabase managerDBSdCard;
	private UtlGravBut gb;
	/**
	 * Set again by VerificaDades on each pay click; nothing else in this class reads it outside
	 * that click.
	 */
	public boolean PagPossible=false;
	/**
	 * These statics are filled in onCreate and the pay click, then read on the worker thread by
	 * ExecutaProcesPagament.
	 */
	public static String strDataPag;
	public static String strHoraPag;
	public static String strImpPag;
	public static String strBarCodeNumber;
	private String strEstat;
	ProgressDialog myprogress;
	private Boolean is_pagat=false;
	private Boolean is_agentazul=false;
	
	
	/**
	 * TagSelecPag is static, so a method chosen on an earlier visit persists unless the
	 * institution option or a radio overwrites it; VerificaDades rejects "".
	 */
	public static String strPagRef="";
	public static String TagSelecPag ="";
	public static String TipusPag;
	public static String strButlletiPag;
	
	/**
	 * Assigned on the UI thread in the pay click before the worker starts, so
	 * ExecutaProcesPagament's messages are handled on the UI thread.
	 */
	Handler progresshandler;


	/**
	 * c and the m* fields capture the moment the activity is constructed; the date listener
	 * restores c to these values after each pick.
	 */
	final Calendar c = Calendar.getInstance();
	public int mHour = c.get(Calendar.HOUR_OF_DAY);
	public int mMinute = c.get(Calendar.MINUTE);
	
	public int mDay = c.get(Calendar.DAY_OF_MONTH);
	public int mMonth = c.get(Calendar.MONTH);
	public int mYear = c.get(Calendar.YEAR);
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){

		super.onConfigurationChanged(newConfig);
		Utilities.SetIdioma(this.getApplicationContext());
		
	}
	
	/**
	 * Sets c to the picked date only while EstableixData writes the text, then puts c back to the
	 * captured date; month arrives 0-based and EstableixData adds one.
	 */
	DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener() {
			
		public void onDateSet(DatePicker view, int year, int month, int day) {
		
				c.set(Calendar.YEAR, year);
	            c.set(Calendar.MONTH, month);
	            c.set(Calendar.DAY_OF_MONTH, day);
	            
	            EstableixData(day,month,year);
	            c.set(Calendar.YEAR, mYear);
	            c.set(Calendar.MONTH, mMonth); 
	            c.set(Calendar.DAY_OF_MONTH, mDay);
			}
	};

	/**
	 * Unlike the date listener, this leaves c's hour and minute at the picked values.
	 */
	TimePickerDialog.OnTimeSetListener t = new TimePickerDialog.OnTimeSetListener() {
		
		public void onTimeSet(TimePicker view, int hour, int min) {
	
			c.set(Calendar.HOUR_OF_DAY, hour);
	        c.set(Calendar.MINUTE, min);
			
	        EstableixHora(hour,min);
			
			
		}
	};

	/**
	 * Payment reference passed in by the caller and forwarded to ScanActivity only when it is
	 * non-empty.
	 */
	private String ref_pag = "";
	
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);

        // onCreate expects extras carrying "idbutlleti"; the other three extras are read only when
        // present.
        Bundle extras = getIntent().getExtras();
        strButlletiPag = extras.getString("idbutlleti");
        
        if (this.getIntent().hasExtra("estat"))
        {
	        if (!extras.getString("estat").equals(null))
	        {
		        // Only the exact state "P" switches the screen to the paid, reprint-only mode.
		        if (extras.getString("estat").equals("P"))
		        {
		        	is_pagat = true;
		        }
	        }
        }
        
        if (this.getIntent().hasExtra("tipo_agent"))
        {
	        if (!extras.getString("tipo_agent").equals(null))
	        {
		        // "agent_za" hides the cash and card radios at the end of onCreate, in both paid
		        // and unpaid mode.
		        if (extras.getString("tipo_agent").equals("agent_za"))
		        {
		        	is_agentazul = true;
		        }
	        }
        }

        if (this.getIntent().hasExtra("ref_pag"))
        {
	        if (!extras.getString("ref_pag").equals(null))
	        {
		        ref_pag = extras.getString("ref_pag");
	        }
        }
        

        // Principal.Imprimeix is set to "R" before each path that opens ScanActivity.
        Principal.Imprimeix="R";
	    
        this.setContentView(R.layout.rebutpagnonom);
	    
	    session = SessionSingleton.getInstance().getSession();

	    // The helper must be opened first because the next line reads its static database handle.
	    gb=this.getUtlSqlGravbut();
		managerDBSdCard = UtlGravBut.db_gravbut;
	    
	    rdMET=(RadioButton) findViewById (R.id.rebut_pag_no_nom_MET);
	    rdTAR=(RadioButton) findViewById (R.id.rebut_pag_no_nom_TAR);
	    rdCAIXA=(RadioButton) findViewById (R.id.rebut_pag_no_nom_CAIXA);
	    
		objHoraPag=(EditText) findViewById(R.id.rebut_pag_no_nom_objHoraPag);
		objDataPag=(EditText) findViewById(R.id.rebut_pag_no_nom_objDataPag);
		objButlletiPag = (EditText) findViewById(R.id.rebut_pag_no_nom_objButlletiPag);
		objImport = (EditText) findViewById(R.id.rebut_pag_no_nom_objImport);
		objPagReferencia = (EditText) findViewById(R.id.rebut_pag_no_nom_objPagReferencia);
		
		btnimprebut = (Button)findViewById(R.id.rebut_pag_no_nom_btn_imprebut);
		btnreimprebut = (Button)findViewById(R.id.rebut_pag_no_nom_btn_reimprebut);
		
		// Paid mode hides the pay button and all method radios and shows reprint. Unpaid mode
		// hides reprint and CAIXA, which option "3" makes visible again.
		if (is_pagat)
		{
			btnimprebut.setVisibility(View.GONE);

		    rdMET.setVisibility(View.GONE);
		    rdTAR.setVisibility(View.GONE);
		    rdCAIXA.setVisibility(View.GONE);
			btnreimprebut.setVisibility(View.VISIBLE);
		}
		else
		{
			btnreimprebut.setVisibility(View.GONE);
		    rdCAIXA.setVisibility(View.GONE);
		}

		// All fields start read-only; the method options below re-enable only the reference field.
		objButlletiPag.setEnabled(false);
		objDataPag.setEnabled(false);
		objHoraPag.setEnabled(false);
		objImport.setEnabled(false);
		objPagReferencia.setEnabled(false);

		String RebutMetode=IniciBBDD.institucio.getOpcPagament();
		final RadioGroup pg=(RadioGroup) findViewById(R.id.RadioInfrac);

		// TipusPag is cleared here and set from the institution codes only when the pay button is
		// clicked.
		TipusPag="";
		if (!is_pagat)
		{
			// "1" enables card and disables cash; "2" enables both and preselects "TAR"; "3"
			// enables cash, shows CAIXA and preselects "CAIXA". Any other value leaves TagSelecPag
			// as it already was.
			if(RebutMetode.equals("1"))
			{
				rdTAR.setEnabled(true);
				rdMET.setEnabled(false);
				objPagReferencia.setEnabled(true);
			}
	
			if(RebutMetode.equals("2"))
			{
				rdMET.setEnabled(true);
				rdTAR.setEnabled(true);
				TagSelecPag="TAR";
				objPagReferencia.setEnabled(true);
			}
			
			if(RebutMetode.equals("3"))
			{
				rdMET.setEnabled(true);
				rdCAIXA.setEnabled(true);
				rdCAIXA.setVisibility(View.VISIBLE);
				TagSelecPag="CAIXA";
				objPagReferencia.setEnabled(true);
			}
			
			pg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId)
				{
					int selectedId = pg.getCheckedRadioButtonId();
					RadioButton radioBtn = (RadioButton) pg.findViewById (selectedId);
					// The checked button's tag becomes the method, so a tag of "TAR" makes the
					// reference field editable and every other tag disables it.
					TagSelecPag=radioBtn.getTag().toString();
					if (TagSelecPag.equals("TAR") )
					{
						objPagReferencia.setEnabled(true);
						
					}
					else
					{
						objPagReferencia.setEnabled(false);
					}

					if (TagSelecPag.equals("CAIXA") )
					{
						Intent caixaintent = new Intent(RebutPagNoNom.this,CaixaActivity.class);
						
						// Drops the last two characters of the loaded bar code, so "123456789012"
						// is sent as "1234567890"; with no bar code loaded, null is sent.
						String codiBarres = (strBarCodeNumber != null) ? strBarCodeNumber.substring(0, strBarCodeNumber.length() - 2) : null;
						caixaintent.putExtra("code_barres", codiBarres);
						caixaintent.putExtra("idbutlleti", strButlletiPag);
						
						
						startActivity(caixaintent);
					}
				}
				});
		}

		objButlletiPag.setText(strButlletiPag);

		// getString is called without moving the cursor, so SelectButImpDen must return it
		// positioned on a row: column 0 is the amount and column 1 the bar code.
		Cursor	cc=gb.SelectButImpDen(strButlletiPag);
		if(cc != null) 
        {
			strImpPag=cc.getString(0);
			strBarCodeNumber=cc.getString(1);
			cc.close();
    	}

		objImport.setText(strImpPag);

		// If a stored payment exists, its date, time and amount replace the values above;
		// strImpPag changes after objImport is filled, and the later insert and web call use this
		// value.
		Cursor c=gb.SelectRebutPag(strButlletiPag);
		if(c != null) 
        {
			strDataPag=c.getString(0);
			strHoraPag=c.getString(1);
			strImpPag=c.getString(2);
			c.close();
    	}
		
		if (is_pagat)
		{
			objHoraPag.setText(strHoraPag);
			objDataPag.setText(strDataPag);
			
			Principal.Imprimeix="R";
			
			// In paid mode the receipt print starts straight from onCreate, with no button press.
			Intent signatura = new Intent(this,ScanActivity.class);
			signatura.putExtra("tip_impr","rebut");
			signatura.putExtra("idbutlleti", strButlletiPag);
			
			if (ref_pag.length() > 0)
			{
				signatura.putExtra("ref_pag", ref_pag);
			}
				
			
			this.startActivity(signatura);
		}
		else
		{
			
			btnimprebut.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// The reference is read at click time so that VerificaDades checks what is
					// currently typed.
					strPagRef=objPagReferencia.getText().toString();

					// Every tag other than "TAR", CAIXA included, takes getCodPagMet.
					if (TagSelecPag.equals("TAR") ) // Si es pagament amb TARGETA
					{
		        		TipusPag=IniciBBDD.institucio.getCodPagTar();
					}
					else
					{
		        		TipusPag=IniciBBDD.institucio.getCodPagMet();
					}
						
					PagPossible=VerificaDades();
					
					if (PagPossible) 
					{
						
						// The local row is written before any network step, so it exists even when
						// sending fails; the handler or the offline branch then sets its state.
						InsertRebutPag();
						Principal.Imprimeix="R";
						
						
						
						if (Utilities.isOnline(getApplicationContext()))
						{	
						    	try
						    	{
						    		myprogress = ProgressDialog.show(RebutPagNoNom.this, "", 
						    		RebutPagNoNom.this.getString(R.string.rp_processpag), true);
						    		
						    		// Result 0 stores "C", 1 stores "P" and opens ScanActivity to
						    		// print, and 2 stores "N". Each shows a notification and
						    		// closes the progress dialog. The helper is reopened if the
						    		// database was closed while the worker ran.
						    		progresshandler=new Handler()
						    		{
						                @Override
						                public void handleMessage(Message msg)
						                {
						                	if ((gb==null) || (gb.db_gravbut==null) || (gb.db_gravbut.isOpen() == false))
						            		{
						            			
						            			gb=new UtlGravBut(getApplicationContext(),session);
						            		}
						                	
						                	switch (msg.what) 
								            {
						                    case 0:
						                    	
						                    	
						                    	gb.updaterebutcobrat(strButlletiPag, "C");
												Utilities.SendNotification(getApplicationContext(),RebutPagNoNom.this.getString(R.string.rp_cobgravat),1);
												
						                        break;
						                    case 1:
						                    	
						                    	gb.updaterebutcobrat(strButlletiPag,"P");
						                    	Utilities.SendNotification(getApplicationContext(),RebutPagNoNom.this.getString(R.string.rp_cobprocessat),1);
						                        
												Intent signatura = new Intent(RebutPagNoNom.this,ScanActivity.class);

												signatura.putExtra("tip_impr","rebut");
												signatura.putExtra("ref_pag",strPagRef);
												signatura.putExtra("idbutlleti", strButlletiPag);
												
												
												
												startActivity(signatura);

						                        break;
						                        
						                    case 2:
						                    	                    	
						                    	gb.updaterebutcobrat(strButlletiPag,"N");
						                    	Utilities.SendNotification(getApplicationContext(),RebutPagNoNom.this.getString(R.string.rp_cobrechasat),1);
												break;
								            }
						                	
						                	
						                	
						                	myprogress.cancel();
						                	super.handleMessage(msg);
						                }
						    		};

							    	// The worker starts only after progresshandler is assigned,
							    	// because run posts to it.
							    	Thread thread = new Thread (new ExecutaProcesPagament ());
			    					thread.start();
			    				}
		    					catch(Exception ex)
		    					{
		    						Log.e("GSANC",ex.getMessage());
		    					}
						}
					
						else
						{
							
							// Offline, the payment gets the same "C" state as an unrecognised web
							// reply.
							gb.updaterebutcobrat(strButlletiPag, "C");
							Utilities.SendNotification(getApplicationContext(),RebutPagNoNom.this.getString(R.string.rp_cobmanca),1);
						}
						
					}
				}
				
				
				
			});
		}	
		
		
		// Reprint changes nothing in the database; it only reopens ScanActivity for the receipt.
		btnreimprebut.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Principal.Imprimeix="R";
				Utilities.SendNotification(getApplicationContext(),RebutPagNoNom.this.getString(R.string.rp_cobproreimpremir),1);
				
				
				Intent signatura = new Intent(RebutPagNoNom.this,ScanActivity.class);
				signatura.putExtra("tip_impr","rebut");
				signatura.putExtra("idbutlleti", strButlletiPag);
				if (ref_pag.length() > 0)
					signatura.putExtra("ref_pag", ref_pag);
				
				startActivity(signatura);
			}
		});	

		
		if (is_agentazul)
		{
			rdMET.setVisibility(View.GONE);
		    rdTAR.setVisibility(View.GONE);
		}
	}

	
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Each time the unpaid screen comes back, date and time are reset to now; paid mode keeps
		// the stored values set in onCreate.
		if (!is_pagat)
		{
			Calendar c = Calendar.getInstance();
	        int hour = c.get(Calendar.HOUR_OF_DAY);
	        int minute = c.get(Calendar.MINUTE);
	        
	        int day = c.get(Calendar.DAY_OF_MONTH);
	        int month = c.get(Calendar.MONTH);
	        int year = c.get(Calendar.YEAR);
	        
	        EstableixHora(hour,minute);
	        EstableixData(day,month,year);
		}
		
	}

	/**
	 * Messages for every failing check are joined into one dialog. For example, an empty date with
	 * method "TAR" and empty strPagRef gives two messages and returns false. The dialog's button
	 * only closes it.
	 */
	public boolean VerificaDades()
	{
		boolean retencio=true;
		String errormissatge="";
		
		if (objButlletiPag.getText().toString().equals(""))
		{
			errormissatge=errormissatge+ getString(R.string.errorDadesFaltaButlleti);
		}
		if (objDataPag.getText().toString().equals(""))
		{
			errormissatge=errormissatge+ getString(R.string.errorDadesFaltaDataInfraccio);
		}
		if (objHoraPag.getText().toString().equals(""))
		{
			errormissatge=errormissatge+ getString(R.string.errorDadesFaltaInfraccioHora);
		}
		if (objImport.getText().toString().equals(""))
		{
			errormissatge=errormissatge+ getString(R.string.rp_val_mimport);
		}
		if (TagSelecPag.equals(""))
		{
			errormissatge=errormissatge+ getString(R.string.rp_val_mtipuspag);
		}
		else if (TagSelecPag.equals("TAR") ) // Si es pagament amb TARGETA
		{
			if (strPagRef.equals(""))
			{
				errormissatge=errormissatge+ getString(R.string.rp_val_tar_mrefpag);
			}
		}
		
		
		if (!errormissatge.equals(""))
		{
			new AlertDialog.Builder(this,R.style.AlertDialog)
		    .setTitle(getResources().getString(R.string.validacamps))
		    .setMessage(""+errormissatge)
		    .setPositiveButton(R.string.app_acceptar, new DialogInterface.OnClickListener()
		    {
		         public void onClick(DialogInterface dialog, int which)
		         {

		         }
		    })
		    .show();
		
		
		retencio=false;	
		}
		return retencio;
	}
	
	
	public void InsertRebutPag()
	{
		// Date and time are taken as displayed, "dd/MM/yyyy" and "HH:mm"; the four middle
		// arguments are always empty strings here.
		strDataPag=objDataPag.getText().toString();
		strHoraPag=objHoraPag.getText().toString();

		gb.insertRebutPag(strButlletiPag,strDataPag,strHoraPag,strImpPag,"","","","",TipusPag,strPagRef);
	}
	
	public void EstableixHora(int hour, int minute)
	{
		String datacanviada;
		// For example hour 9 and minute 5 give "09:05".
		datacanviada=pad(hour) + ":" + pad(minute);
		objHoraPag.setText(datacanviada);
	}
	
	public void EstableixData(int day, int month, int year)
	{
		
		String datacanviada;
		// Calendar months are 0-based, so month 0 with day 3 gives "03/01/" followed by the year;
		// a four-digit year passes through pad unchanged.
		datacanviada=pad(day) + "/" + pad(month+1) + "/" + pad(year) ;
		objDataPag.setText(datacanviada);
	}
	
	private static String pad(int c)
    {
        // Single digits get one leading zero, so 7 becomes "07" and 12 stays "12".
        if (c >= 10)
           return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }
	
	
	@Override
	protected void onPause()
	{
		super.onPause();
	    objPagReferencia.getText().toString();
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		try
		{
			UtlGravBut.db_gravbut.isOpen();
		}
		catch(Exception ex)
		{
			
		}
	}
	
	/**
	 * Returns the current helper when its database is open; otherwise it builds a new one for this
	 * activity and session, which also sets the static handle that onCreate reads.
	 */
	private UtlGravBut getUtlSqlGravbut()
	{
		AppApplication.getAppContext();

		// Reopen the database helper if it is missing or closed
		if ((gb==null) || (gb.db_gravbut==null) || (gb.db_gravbut.isOpen() == false) )
		{
			gb=new UtlGravBut(this,session);
					
		}
		
		return gb;
	}
	
	/**
	 * Runs on a worker thread. A reply of exactly "OK" posts 1, any reply containing "ERROR" posts
	 * 2, and anything else posts 0. If an exception is thrown, 0 is posted and it is logged.
	 */
	class ExecutaProcesPagament implements Runnable
	{
		public void run() 
		{
			try
			{
				String EstatInsert="";
				Message msg=new Message();
				
				
				// This call blocks the worker thread and reads the statics that the pay click set
				// just before starting it.
				EstatInsert=new WSCalls().SendSinglePayment(IniciBBDD.institucio.getUrlWebService(),IniciBBDD.institucio.getCodInstit(), strButlletiPag, strImpPag, TipusPag, strPagRef, getApplicationContext());	
				
				if (EstatInsert.equals("OK"))
				{
					msg=new Message();
					msg.what=1;
					progresshandler.sendMessage(msg);
				}
				else if (EstatInsert.contains("ERROR"))
				{
					msg=new Message();					
					msg.what=2;
					progresshandler.sendMessage(msg);
				}
				else
				{
					msg=new Message();					
					msg.what=0;
					progresshandler.sendMessage(msg);
				}
			}
			catch(Exception ex)
			{
				// An exception maps to result 0, so the handler still stores "C" and closes the
				// progress dialog.
				progresshandler.sendEmptyMessage(0);
				Log.e("GSANC",""+ex.getMessage());
			}
			
	    }
	}
	
	
}
