/*
 * Checks whether a vehicle plate has an active parking ticket and, if it has none, buys one
 * through web service calls. onCreate fills the date and time from the clock, hides both action
 * buttons and wires the listeners. Typing a plate reveals the check button, which runs
 * ValidaTicket in the background and swaps in the buy button when no minutes remain. Buying calls
 * the service on a plain thread and posts a coded Message to progresshandler, which records the
 * ticket in the shared Denuncia and opens ScanActivity on success. Button visibility is the
 * screen's state, so every reset path sets it explicitly.
 */
package com.android.SOM_PDA;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Denuncia;
import com.SessionSingleton;
import com.SingletonDenuncia;
import com.android.SOM_PDA.Bluetooth.Activities.ScanActivity;
import com.utilities.Utilities;

import java.util.Calendar;

public class Ticket extends Activity implements View.OnClickListener {

    /**
     * Holds the OCR view while it is open; closeOCR hides it and removes all its children.
     */
    private FrameLayout ocrLayout;
	
    private TextView visor;
    private ImageView light;
    private EditText data;
    private EditText hora;
    private EditText mat;
    private Spinner zonas;
    private ImageView logo_aparcare;
    private ImageView epark;
    private ImageView whoosh;
    
    private String nomZona;
    
    private Denuncia denuncia;

    private Button comprobar; 
    private Button comprar; 
    private Button btnOCR;
    
    /**
     * Created in onCreate on the main thread, so messages posted from the purchase thread are
     * handled where views may be touched.
     */
    private Handler progresshandler;
    
    /**
     * Snapshot of the clock taken once in onCreate; the date and time fields are not refreshed
     * afterwards.
     */
    private int mHour;
    private int mMinute;
    private int mDay;
    private int mMonth;
    private int mYear;
        
    private String zbs_wsresult = "";
    
    /**
     * Set to true when a validation request starts and back to false once a validation or purchase
     * result has been handled.
     */
    private boolean validantTicket = false;
    private int frames;
    
    /**
     * True from the OCR button click until closeOCR hides the layout.
     */
    private boolean ocrOpen = false;
    
    
     @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.ticket);      
        
        // Shared instance: the purchase handler writes the ticket flag, plate and ticket number
        // into it, so later screens see the same object.
        denuncia = SingletonDenuncia.getInstance().getDenuncia();
        Calendar c = Calendar.getInstance();
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mMonth = c.get(Calendar.MONTH);
        mYear = c.get(Calendar.YEAR);    
        
        ocrLayout = (FrameLayout)findViewById(R.id.frameLayout2);
        data = (EditText)findViewById(R.id.zb_objDataInfrac);
        hora = (EditText)findViewById(R.id.zb_objHoraInfrac);
        mat = (EditText)findViewById(R.id.matricula);  
        light = (ImageView)findViewById(R.id.zbs_light);
        visor = (TextView)findViewById(R.id.zbs_visor);
        comprobar = (Button)findViewById(R.id.btnComprobar);
        comprar = (Button)findViewById(R.id.btnComprar);
        btnOCR = (Button)findViewById(R.id.btnOCR);
                
        // Neither action is offered until the plate has more than three characters; see the text
        // watcher below.
        comprobar.setVisibility(View.GONE);
        comprar.setVisibility(View.GONE);
        // The date and time are display-only stamps of when the screen opened.
        data.setEnabled(false);
        hora.setEnabled(false);
        getTime(mHour, mMinute);        
        getDate(mDay, mMonth, mYear);
        
        logo_aparcare = (ImageView)findViewById(R.id.logo_aparcare);
        
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        hora.requestFocus();
        
        // Integer.parseInt throws on a non-numeric setting, and onCreate then stops before the
        // handler and listeners are set up.
        frames=	Integer.parseInt(IniciBBDD.institucio.getFramesOCR()); 
        
		// 1: ticket created, 2: ticket rejected by the server, anything else: no connection
		progresshandler = new Handler() 
		{
		@Override
		public void handleMessage(android.os.Message msg) 
		{
			
			String missatge = "";
						
			// Code 0, posted for results that start with "Error#", lands here and shows the
			// no-coverage message.
			switch (msg.what) {
			default:
				
				visor.setTextColor(getResources().getColor(R.color.text_red));
				hiHaHagutUnError();
				comprar.setEnabled(true);
				missatge = "Sense cobertura";
						
				break;
				
			case 1:
				
				// For code 1, msg.obj is the raw service reply, stored as the ticket number.
				denuncia.setTicketAparcare("OK");
				denuncia.setMatricula(mat.getText().toString());
				denuncia.setNumTicket(msg.obj.toString());
					
				fiCorrecte();
				
				Principal.Imprimeix = "R";
				
				Intent i = new Intent(Ticket.this, ScanActivity.class);				
				startActivity(i);
				
				break;
				
			case 2:
				
				// The E0001 prefix is the one rejection that gets its own message; every other "E"
				// reply gets the generic one.
				if (msg.obj.toString().startsWith("E0001"))
				{
					missatge= "Aquesta matricula ja t\u00c3\u00a9 un ticket actiu";
				}
				else
				{
					missatge= "No s'ha pogut crear el ticket";
				}

				fiAmbError();
				
				break;				

			}						
			// Code 1 leaves the message empty, so a successful purchase opens no dialog.
			if (!missatge.equals(""))
			{
				
				new AlertDialog.Builder(Ticket.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Ticket Aparcare")
				.setMessage(missatge)
				.setPositiveButton(R.string.msg_accept, null)
				.show();				
			}
						
			// Runs after every code, so the visor is cleared and the check button re-enabled
			// whatever the outcome.
			visor.setText("");
			validantTicket=false;
			comprobar.setEnabled(true);
			super.handleMessage(msg);
			
		}    		

		};   
		
		
		try {
			// equals is called on the setting, so a null value throws, and the catch below applies
			// the same logo rule with the OCR button hidden.
			if (IniciBBDD.institucio.getOpcOCR().equals("1")) { 
				btnOCR.setVisibility(View.VISIBLE);
			}else {
				if (IniciBBDD.institucio.getTipoCliente() == 0) {
					logo_aparcare.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			btnOCR.setVisibility(View.INVISIBLE);
			if (IniciBBDD.institucio.getTipoCliente() == 0) {
				logo_aparcare.setVisibility(View.VISIBLE);
			}
			Log.i("ZBSearch", "ocr " + e.getMessage().toString());
		}
		
			
		mat.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View v) {
            	
            	try {            		
					// Tapping a filled plate field clears it and returns to the check state.
					// setText fires the text watcher first, which hides both buttons, so the
					// visibility lines must follow it.
					if (mat.getText().toString().length() > 0)
					{
						
						comprobar.setEnabled(true);
						closeOCR();
						mat.setText("");
						comprobar.setVisibility(View.VISIBLE);
						comprar.setVisibility(View.GONE);
						visor.setText("");
						light.setImageResource(R.drawable.ic_down);
						btnOCR.setVisibility(View.VISIBLE);
						
					}
				} catch (Exception e) {
					Log.i("ZBSearch", "mat.setonclicklistener() " + e.getMessage().toString());
				}
            	            		
            }
        });
        
        mat.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// More than three characters shows the check button if the buy button is visible
				// or if both are hidden. For example, editing "1234" while buy is shown reverts to
				// check. Exactly three characters matches neither branch and leaves visibility as
				// it was.
				if ((s.length() > 3 && comprar.getVisibility() == View.VISIBLE) || 
						(s.length() > 3 && (comprobar.getVisibility() == View.INVISIBLE || comprobar.getVisibility() == View.GONE) && 
						(comprar.getVisibility() == View.INVISIBLE || comprar.getVisibility() == View.GONE))) {				
					comprobar.setVisibility(View.VISIBLE);
					comprobar.setEnabled(true);
					comprar.setVisibility(View.GONE);
					
				} else 
					if (s.length() < 3) {
						comprobar.setVisibility(View.GONE);
						comprar.setVisibility(View.GONE);						
					}
				
			}
		});
		
		comprobar.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View v) {
            	
	        	try {		        	
	        		
	        		// Disabled so a second tap cannot start another request; it is re-enabled when
	        		// the result or an invalid-plate dialog is handled.
	        		comprobar.setEnabled(false);
	        		getWindow().setSoftInputMode(
			                  WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	        		
	        		
					String matric = mat.getText().toString();					
					// The plate must have more than three characters and pass
					// Utilities.isAlphaNumeric before the service is called.
					if (matric.length() > 3 && Utilities.isAlphaNumeric(matric) ) {	
						
						String codInstitEparking = IniciBBDD.institucio.getCodInstit();
						validantTicket = true;
							
						// The array order becomes params[0..2] in doInBackground: plate, fixed
						// code, institution code.
						new ValidaTicket().execute(new String[] {matric, "999999999999999999998", codInstitEparking});
					
					} else {
						comprobar.setEnabled(true);
						new AlertDialog.Builder(Ticket.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.zb_errorticket)
						.setMessage(R.string.zb_matr_error)
						.setPositiveButton(R.string.msg_accept, null)
						.show();								
					}	        		
	        		
				} catch (Exception e) {
					Log.i("ZBSearch", "enviar.setOnClickListener " + e.getMessage().toString());
				}
            }
        });
		
		comprar.setOnClickListener(new View.OnClickListener() {
            
			@Override
            public void onClick(View v) {
            	
				// Stays disabled until the handler calls fiCorrecte or takes its default branch.
				comprar.setEnabled(false);				
				
	    		getWindow().setSoftInputMode(
		                  WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    		            	
				// The network call runs off the main thread; the result goes back only through
				// progresshandler.
				Thread cdt = new Thread() {
					String resultatTan="";
					public void run() {
						
						try {
			              			              
			                resultatTan = new WSCalls().generarTicketAparcare(mat.getText().toString(),
			                		"999999999999999999998", "", "999999999999999999998", "", Ticket.this);
	
			                Message msg = new Message();	
			                
							// "Error#" must be tested before the plain "E" prefix because it also
							// starts with "E". So "Error#x" gives 0, "E0001..." gives 2, and any
							// other reply gives 1.
							if (resultatTan.startsWith("Error#"))
							{
								msg.what = 0;
								
							}else
							{
								if (resultatTan.startsWith("E"))
								{
									msg.what = 2;
								} else {
									msg.what =1; 
								}
									
							}
			                msg.obj = resultatTan;
			            	progresshandler.sendMessage(msg);						
	
						} catch (Exception e) {
							Log.e("getNotificacions", "handleMessage() " + e.getMessage().toString());
						}
					}
				};
				cdt.start();
       			
            }
        });

        
        btnOCR.setOnClickListener(new View.OnClickListener() { 
	        
			@Override
	        public void onClick(View v) {
	        	try {
	        		
	                // inicialitzarOCR returns true, so this branch runs on every click.
	                if (inicialitzarOCR()) {
						mat.setText("");
						btnOCR.setVisibility(View.INVISIBLE);
		                ocrLayout.setVisibility(View.VISIBLE);
	                		ocrOpen = true;
		                		Utilities.deleteImagesOCR(SingletonDenuncia.getInstance().getDenuncia().getButlleti(), IniciBBDD.institucio);
		                
	                }
	
	        	} catch (Exception e) {
	        		
	            	SessionSingleton SesionApp;
	    			SesionApp=  SessionSingleton.getInstance();
	    			if (SesionApp.hasSession())	Utilities.escriureLog("btnOCR: "+e.getMessage(), SesionApp.getSession());
	        		
					Log.i("ZBSearch", "btnOCR " + e.getMessage().toString());
				}
	        }
		});

    }
        
    @SuppressWarnings("deprecation")
	public void getTime(int hours, int minutes) {
    	hora.setText(new StringBuilder().append(pad(hours)).append(":").append(pad(minutes)));
    }
    
    @SuppressWarnings("deprecation")
	public void getDate(int day, int month, int year) {
    	try {
    		// month is zero-based, as returned by Calendar
    		data.setText(new StringBuilder().append(pad(day)).append("/").append(pad(month + 1)).append("/").append(pad(year)));
		} catch (Exception e) {
			Log.e("errSOM_PDA: ZonaBlava", "getDate() " + e.getMessage().toString());
		}
    }
    
    /**
     * Clearing the plate fires the text watcher, which hides both buttons, so the visibility calls
     * are placed after setText to leave check visible and buy hidden.
     */
    public void fiCorrecte() {
    	
    	mat.setText("");
    	comprobar.setVisibility(View.VISIBLE);
    	comprobar.setEnabled(true);
    	comprar.setEnabled(true);
    	comprar.setVisibility(View.GONE);
		
    }
    /**
     * Applies the same reset as a success, so the screen returns to the check state.
     */
    public void fiAmbError() {
    	fiCorrecte();
    }
    
    /**
     * Has no body; the handler's default branch calls it before showing the no-coverage message.
     */
    public void hiHaHagutUnError(){
    }
    
    @SuppressWarnings("deprecation")
	private static String pad(int c) {
    	try {
        if (c >= 10)
           return String.valueOf(c);
        else
           return "0" + String.valueOf(c);
    	} catch (Exception e) {
			Log.i("ZBSearch", "pad() " + e.getMessage().toString());
			return "";
		}
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
    	try {
        
    		getWindow().setSoftInputMode(
	                  WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    		
    		// Hides the OCR view whenever the screen leaves the foreground.
    		closeOCR();
    		
		} catch (Exception e) {
			Log.i("ZBSearch", "onPause " + e.getMessage().toString());
		}    	
        super.onPause();
    }
	
    @Override
    protected void onStop() {

        super.onStop();

    }    
    
    public void showToast(final String toast)
    {
	    // Posts to the UI thread, so callers on background threads may use it.
	    runOnUiThread(new Runnable() 
	    {
	        public void run()
	        {
	        	Toast.makeText(Ticket.this, toast, Toast.LENGTH_LONG).show();
	        }
	    });
    }
    
    private boolean inicialitzarOCR() {    	
    	return true;
    }

    private void closeOCR() {
    	try {
        	// Acts only when the OCR option is "1"; otherwise the layout and button are left as
        	// they are.
        	if (IniciBBDD.institucio.getOpcOCR().equals("1")) {
        		
        		btnOCR.setVisibility(View.VISIBLE);
		        ocrLayout.setVisibility(View.INVISIBLE);
		        // Removing the children drops any OCR views added while it was open.
		        ocrLayout.removeAllViews();
		        ocrOpen = false;
        	}
        } catch (Exception e) {
        	SessionSingleton SesionApp;
			SesionApp=  SessionSingleton.getInstance();
			// Failures are written to the session log when a session exists, as well as to logcat.
			if (SesionApp.hasSession())	Utilities.escriureLog("ZBSearch:closeOCR() "+e.getMessage().toString(), SesionApp.getSession());
    	    
        	Log.i("ZBSearch", "closeOCR() " + e.getMessage().toString());
        }
    }
    @Override
	public void onDestroy() {
	    	super.onDestroy();
	    	closeOCR();
	}    
    
	/**
	 * Runs the check request: plate, fixed code and institution code go in, and a reply string
	 * comes out to onPostExecute on the UI thread.
	 */
	private class ValidaTicket extends AsyncTask<String, Void, String> {

        /**
         * Looked up by the same ids as the activity's fields, so they point at the same views.
         */
        ImageView light;
        TextView visor;
        
		ValidaTicket() {
			light = (ImageView) findViewById(R.id.zbs_light); 	           	  
			visor = (TextView) findViewById(R.id.zbs_visor);
		}
		
		@Override
		protected void onPreExecute() {
			try {

				visor.setTextColor(getResources().getColor(R.color.text_color));
				visor.setText(getResources().getString(R.string.zb_validating));
				light.setImageResource(R.drawable.ic_down);

			} catch (Exception e) {
				Log.i("ZBSearch", "onPreExecute() " + e.getMessage().toString());
			}
		}
		
		protected String doInBackground(String... params) {
			
			String res = "";            
			try {

				// An exception here leaves res as "", which parseInt rejects in onPostExecute, so
				// the error dialog opens with an empty message.
				Log.i("WSCall valida: ", params[0] + " " + params[1]);
				
				res = new WSCalls().validarTicketTest(params[0], params[1], params[2], "1", Ticket.this);	
				
			} catch (Exception e) {
				Log.i("ZBSearch", "doInBackground() " + e.getMessage().toString());
			}					
 			 			
			return res;
		}

		// result holds the remaining ticket minutes, or an error text
		protected void onPostExecute(String result) {
			
			try {
					Integer minutsTicket;
					// A non-numeric reply throws here and goes to the catch, which shows the reply
					// text in a dialog and turns the light red.
					minutsTicket = Integer.parseInt(result);

					// Zero or negative minutes means no active ticket, so the buy button replaces
					// the check button.
					if (minutsTicket > 0)
					{
		    			light.setImageResource(R.drawable.ic_green);
		    			visor.setText(getResources().getString(R.string.zb_search_siticket) + " " + timeConvert(minutsTicket));
		    			visor.setTextColor(getResources().getColor(R.color.text_green));
		    			mat.setText("");
		    			comprobar.setEnabled(true);
		    			comprobar.setVisibility(View.VISIBLE);
					} else {
	           			
		        		visor.setText("");
		        		visor.setTextColor(getResources().getColor(R.color.text_tab_zb));
		    			comprar.setVisibility(View.VISIBLE);
		    			comprobar.setVisibility(View.GONE);
		        		closeOCR();
					}
					validantTicket=false;

			} catch (Exception e) {
				Log.i("ZBSearch", "onPostExecute() " + e.getMessage().toString());
					
						new AlertDialog.Builder(Ticket.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.zb_errorticket)
						.setMessage(result)
						.setPositiveButton(R.string.msg_accept, null)
						.show();

	    			light.setImageResource(R.drawable.ic_red);
	    			comprobar.setEnabled(true);
	        		visor.setText("");
	    			validantTicket=false;							
	
			}			
		}        	
	}    
   public String timeConvert(int nMinutes)
    {
    	try {
	    	 	// Exactly one day takes a singular branch. For example, 1500 minutes gives
	    	 	// 1500/1440 = 1 day, (1500/60)%24 = 1 hour and 1500%60 = 0 minutes.
	    	 	if ((nMinutes/24/60)==1)
				{
					
					return (nMinutes / 24 / 60) + " dia "
							+ (nMinutes / 60% 24) + " "
							+ getResources().getString(R.string.zb_search_hores)
							+ " "
							+ nMinutes % 60
							+ getResources().getString(R.string.zb_search_minuts);
				}
	    	 	// For example, 3000 minutes gives 2 days, (3000/60)%24 = 2 hours and 0 minutes.
	    	 	if ((nMinutes/24/60)>0)
				{
					return (nMinutes / 24 / 60) + " "
							+ getResources().getString(R.string.zb_search_dies) + " "
							+ (nMinutes / 60% 24) + " "
							+ getResources().getString(R.string.zb_search_hores)
							+ " "
							+ nMinutes % 60 + " "
							+ getResources().getString(R.string.zb_search_minuts);
				}
	    	 	else if ((nMinutes / 60 % 24)==1)
				{
					return (nMinutes / 60 % 24) + " hora  "
							+ nMinutes % 60 + " "
							+ getResources().getString(R.string.zb_search_minuts);
				}
	    	 	else if ((nMinutes / 60 % 24)>0)
				{
					return (nMinutes / 60 % 24) + " "
							+ getResources().getString(R.string.zb_search_hores) + " "
							+ nMinutes % 60 + " "
							+ getResources().getString(R.string.zb_search_minuts);
				}
	    	 	else 
					return nMinutes % 60 + " " + getResources().getString(R.string.zb_search_minuts);
				
		} catch (Exception e) {
			Log.i("ZBSearch", "timeConvert() " + e.getMessage().toString());
			return "";
		}
    }
   /**
    * Has no body; each button has its own listener set in onCreate.
    */
   @Override
	public void onClick(View v) {
	}   

}
