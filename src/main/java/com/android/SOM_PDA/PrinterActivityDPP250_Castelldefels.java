/*
 * Connects to a Datecs printer over Bluetooth and prints either a fine ticket built from the
 * current Denuncia or a payment receipt, then moves on to Principal or Ticket. onCreate reads
 * institution settings, applies per-zone overrides and the print language, and wires the two
 * buttons. onStart launches mConnectThread, whose success posts what=1 to mHandlerBluetooth, which
 * clicks the button matching Principal.Imprimeix. Clicks run the doPrint* steps in order on a
 * worker thread; all of them write through mPrinterDPP and share valor as the vertical cursor of
 * page-mode layouts. Dialogs and views are only touched through runnables posted to mHandler.
 */
package com.android.SOM_PDA;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BitmapLoader;
import com.Denuncia;
import com.SessionSingleton;
import com.SingletonDenuncia;
import com.UtlButlleti;
import com.android.SOM_PDA.Bluetooth.Activities.ScanActivity;
import com.android.SOM_PDA.Bluetooth.Connectors.IBluetoothConnector;
import com.beans.IdiomaSingleton;
import com.beans.Institucio;
import com.datecs.api.printer.Printer;
import com.datecs.api.printer.PrinterInformation;
import com.datecs.api.printer.ProtocolAdapter;
import com.utilities.Utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrinterActivityDPP250_Castelldefels extends Activity {
	
		/**
		 * The one progress dialog on screen. showProgress replaces it and dismissProgress closes
		 * it, and both do so only inside runnables posted to mHandler, so it is read and written
		 * on the UI thread alone.
		 */
		private ProgressDialog mProgressDialog;
		/**
		 * Created while the activity is constructed on the main thread, so every runnable posted
		 * here runs on the UI thread; the worker threads that talk to the printer use it for any
		 * view or dialog work.
		 */
		private final Handler mHandler = new Handler();
		private Button print_page;
		private Button print_rebut;
		/**
		 * Opened by connectBth on the connect thread and closed in onDestroy; it stays null if the
		 * connector factory throws.
		 */
		private IBluetoothConnector mBthConnector;		

		/**
		 * Assigned only by connectBth once the streams are open; every doPrint* method sends
		 * commands through it, so printing has to follow a successful connection.
		 */
		private Printer mPrinterDPP;
		/**
		 * Built in onCreate, before onStart starts the connect thread, so it already exists when
		 * connectBth sends its success message.
		 */
		private Handler mHandlerBluetooth;
		/**
		 * Localized texts for the progress dialog, read in onCreate from the application
		 * resources.
		 */
		private String toast_conectandoo, toast_connectada, toast_imprimii, toast_impr_barcod, toast_impr_logo, toast_impr_dades, 
			toast_impr_annul, toast_impr_textlegal,toast_impr_wait;
		private Configuration config;
		private Institucio institucio;
		private Denuncia denuncia;
		private IdiomaSingleton idiomaSingleton = IdiomaSingleton.getInstance();
		/**
		 * Both start from the institution settings in onCreate and can be replaced by a zone
		 * entry; imprimir tests codianulacio "2" and modalitat "3", and doPrintBarcode tests
		 * modalitat "2".
		 */
		private String codianulacio = "", modalitat;
		/**
		 * Any non-zero value lets imprimir print the barcode block; a zone entry can replace it
		 * with an integer parsed from its string.
		 */
		private int pagcodibarres;
		/**
		 * When true, doPrintAnulacio leaves out the 33-dot title band, so the key band starts at
		 * the top of the page.
		 */
		private Boolean noprintRotulAnul = false;
		/**
		 * Chooses the key printed by doPrintAnulacio: "0" prints the key UtlButlleti builds from
		 * the bulletin number, "1" prints the code stored on the Denuncia, and any other value
		 * leaves that 80-dot band empty.
		 */
		private String entitatAnulacio = "0";
		
	    private PrinterInformation mPrinterDPPInfo;
		/**
		 * Heights in dots of the variable-length boxes, recomputed from their text for each box in
		 * doPrintPageEco and doPrintTextLegal.
		 */
		public int AlcadaCamp, AlcadaDopCamp;   
		/**
		 * Vertical offset in dots where the next page-mode region starts. Layout methods set it to
		 * 0 at the start of a page and add each box height after drawing it, so a box placed
		 * without a reset depends on the value the previous method left.
		 */
		public int valor;
		/**
		 * When "1", doPrintBarcode encodes the bulletin number itself and skips the trimmed
		 * barcode number and its caption.
		 */
		private String anulcodibarres;

	   //El Thread que es conecta a la impresora
		private final Thread mConnectThread  = new Thread() {
		    @Override
		    public void run() {
		        // Extract connection info
		        String connectionString = PrinterActivityDPP250_Castelldefels.this.getIntent().getStringExtra("CONNECTION_STRING");

		        // Posted to the UI thread, so the dialog may appear only after the connection
		        // attempt has started.
		        showProgress(toast_conectandoo);

		        // Connect
		        if (connectionString.startsWith("bth://")) {
		            if (!connectBth(connectionString.substring(6))) {
		            		PrinterActivityDPP250_Castelldefels.this.startActivity(new Intent(PrinterActivityDPP250_Castelldefels.this, ScanActivity.class).putExtra("IMPRESSIO", "no_disponible"));
							PrinterActivityDPP250_Castelldefels.this.finish();
		            	}
		        } else {
		            // Thrown on the connect thread and never caught there, so the dismissProgress
		            // below is not reached for an unknown scheme.
		            throw new IllegalArgumentException("Unsupported connection string");
		        }
		        
		        // Runs after both the success and the failure path; on failure finish() has
		        // already been requested.
		        dismissProgress();
		    }

		    //Conecta por BT
		    private boolean connectBth(String address) {
		        // Stays false unless the connect call, the Printer creation and the message send
		        // all complete.
		        boolean resultat = false;
		        // Shows the help icon and the raw address while connecting; getPrinterInfo swaps
		        // these for the printer icon and its reported name.
		        setPrinterInfo(R.drawable.help, address);

		        try {
		           
		        	mBthConnector = IBluetoothConnector.getConnector(PrinterActivityDPP250_Castelldefels.this);
		        	
		        	mBthConnector.connect(address);

		        	//Creamos el printer con los streams del conector
		            mPrinterDPP = getPrinter(mBthConnector.getInputStream(), mBthConnector.getOutputStream());

		            // Enables the button and sets the flag before the message below is handled.
		            printerConectant();

		            // what=1 is the only code the handler treats as a connected printer; obj "OK"
		            // is not read by the handler.
		            Message msgConection = new Message();
					msgConection.obj = "OK";
					msgConection.what = 1;
					mHandlerBluetooth.sendMessage(msgConection);
						
		            return resultat = true;

		        } catch (IOException e) {
		        	// The message "socket closed" is shown as the localized error_impresio text
		        	// and any other message is shown as it is. Because error() finishes the
		        	// activity when its dialog is dismissed, a failed connect closes this screen
		        	// that way as well.
		        	if(e.getMessage().equals("socket closed")){
		        		error(R.drawable.bluetooth,getApplicationContext().getResources().getString(R.string.error_impresio));
		        	}else{
		        		error(R.drawable.bluetooth, e.getMessage());
		        	}	            
		        } catch (Exception e) {
		            // Any non-IO failure, including one from getConnector, ends here with resultat
		            // still false, so run() also opens ScanActivity.
		            error(R.drawable.bluetooth, e.getMessage());
		        }
		        return resultat;
		    }
		    //Crea el printer a partir del input y el output, usando el canal del protocolo si esta activo
		    Printer getPrinter(InputStream input, OutputStream output) throws IOException {
		        // When the printer reports the protocol as enabled, commands go through the
		        // adapter's channel 1 streams; otherwise the Printer writes straight to the
		        // Bluetooth streams.
		        ProtocolAdapter protocol = new ProtocolAdapter(input, output);

		        Printer printer;
		        
		        if (protocol.isProtocolEnabled()) {
		            ProtocolAdapter.Channel channel = protocol.getChannel(1);
		            InputStream channelInput = channel.getInputStream();
		            OutputStream channelOutput = channel.getOutputStream();
		            printer = new Printer(channelInput, channelOutput);
		        } else {
		        	printer = new Printer(input, output);
		        }
		        return printer;
		    }
		    //Leemos la informacion de la impresora
		    PrinterInformation getPrinterInfo() {
		        // Returns null when the printer does not answer getInformation; on success it also
		        // shows the printer icon and the reported name.
		        PrinterInformation info = null;

		        try {
		        	//la obtenemos del printer
		            info = mPrinterDPP.getInformation();

		            setPrinterInfo(R.drawable.printer, info.getName());
		        } catch (IOException e) {
		            e.printStackTrace();
		        }

		        return info;
		    }

		};
		/**
		 * Set by printerConectant and checked by the handler before it clicks print_page
		 * automatically.
		 */
		private boolean isPrinterConectant= false;
		/**
		 * Set only when a zone entry has tipocodi "curt".
		 */
		private boolean isClauCurt = false;
		
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
		}
		
		/**
		 * Called from the connect thread, so enabling the button is posted to the UI thread; the
		 * flag is set at once, possibly before the button is enabled.
		 */
		private void printerConectant(){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					print_page.setEnabled(true);
				}
			});
			isPrinterConectant = true;			
		}
		
	    /**
	     * Runs the logo, page, signature, legal text and QR steps on a new thread, then feeds 120
	     * and opens Principal. Signature images are used when signaturaDigital is "1" and the
	     * ticket type is "Z", an empty box when the setting is null and the type is "Z", and
	     * nothing for any other mix.
	     */
	    private void print() {
	    	print_page.setEnabled(false);

	    	new Thread() {
	    		public void run() {

	                // The dialog shows the barcode text for the whole run, since no later step
	                // here changes it.
	                showProgress(toast_impr_barcod);
	    			// imprimir la imagen
	    			doPrintImage();

	    			// Print page
	    			doPrintPageEco();
	    			String signaturaDigital = institucio.getSignaturaDigital();
	    	    	// A signaturaDigital value other than null or "1" prints no signature block
	    	    	// even for "Z" tickets.
	    	    	if(signaturaDigital != null && signaturaDigital.equals("1") && denuncia.getTipusbutlleti().equals("Z")){
	    	    		doPrintSignaturaIMG();
	    	    	}else if(signaturaDigital == null && denuncia.getTipusbutlleti().equals("Z")){
	    	    		doPrintSignatura();
	    	    	}

	    			if(institucio.isOpc_textLegal())
	    				doPrintTextLegalImg();

	    			String codiQr;


	    			// Any exception while reading the QR setting or printing it is only logged, so
	    			// the feed and navigation still happen.
	    			try {
	    				
	    				codiQr = institucio.getCodiQr();

	    				if(codiQr != null && !codiQr.equals("")) {

		    				doPrintQrCode();
	    				}
	    			} catch (Exception e) {
	    				e.printStackTrace();
	    			}
	    			
	    			// The 120-unit feed leaves paper past the last block before dismissProgress
	    			// runs.
	    			doFeedPaper(120);

	                dismissProgress();
	    				                
	                InfraccioBBDD.crida = "S";	                
	                
	    		    Intent intent = new Intent(PrinterActivityDPP250_Castelldefels.this, Principal.class);
	    		    // postPrint is added only for "Z" tickets here, while imprimir always adds it;
	    		    // this path does not call finish().
	    		    if(NovaDenTab.TipusButlleti.equals("Z"))
	        			intent.putExtra("postPrint", true);
	    		    
	    	        // CLEAR_TOP brings back an existing Principal in the task and drops the
	    	        // activities above it, this one included.
	    	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);				
	    		 
	    		}
	    	}.start(); 
		}

	    /** Called when the activity is first created. */
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	    	
	        super.onCreate(savedInstanceState);
	        
	        setContentView(R.layout.printer);
	        
	        // The institution settings must be loaded before the zone overrides below, which start
	        // from these values.
	        institucio = SingletonInstitucion.getInstance().getInstitucio();
	        
	        // These texts are read before the print locale is applied below, so the progress
	        // dialogs use the current app language.
	        toast_connectada = getApplicationContext().getResources().getString(R.string.prn_impconnectada);
	        
	        toast_imprimii = getApplicationContext().getResources().getString(R.string.printing_page);
	        
	        toast_conectandoo = getApplicationContext().getResources().getString(R.string.connecting);
	        
	        toast_impr_barcod = getApplicationContext().getResources().getString(R.string.printing_barcode);
	        
			toast_impr_logo = getApplicationContext().getResources().getString(R.string.print_logo);
			
			toast_impr_dades = getApplicationContext().getResources().getString(R.string.print_dades);
			
			toast_impr_annul = getApplicationContext().getResources().getString(R.string.printing_anulacion);
			
			toast_impr_textlegal = getApplicationContext().getResources().getString(R.string.printing_textlegal);

			toast_impr_wait = getApplicationContext().getResources().getString(R.string.please_wait);
			
	    	  // With a print language set, the base context resources switch to it, so the
	    	  // getString labels on the ticket come out in that language. onDestroy switches back
	    	  // to getCodidioma.
	    	  if(idiomaSingleton.getPrint_idioma() != null && !idiomaSingleton.getPrint_idioma().equals("")){
		 		config = new Configuration();  //Configuration
		 		//set locale information
		 		config.locale = new Locale(idiomaSingleton.getPrint_idioma());
		 		//update the resource
		 		getBaseContext().getResources().updateConfiguration(config, 
		 		getBaseContext().getResources().getDisplayMetrics());
		 		idiomaSingleton.initPrint_idioma();
	    	}
			// The Denuncia is fetched before the zone block because tipocodi "curt" writes to it.
			denuncia = SingletonDenuncia.getInstance().getDenuncia();		

			codianulacio = institucio.getCodiAnulacio();
			
			pagcodibarres = institucio.getPagCodiBarres();			

			anulcodibarres = institucio.getCodiBarresAnulacio();	
			modalitat = institucio.getPagModalitat();
			noprintRotulAnul = institucio.isNoPrintRotulAnulacio();
			entitatAnulacio = denuncia.getEntitatCodiAnulacio();
			
			// Zone overrides: isSameZona gives the adjustments for the Denuncia's zone or null.
			// Only the first key of each object is read, so each object carries one setting, and a
			// later object can overwrite an earlier one. Example:
			// [{"modalitat":"2"},{"tipocodi":"curt"}] sets modalitat to "2" and makes the
			// bulletin's identificacio the barcode number.
			if(institucio.getZonas_adjust().length()>0){
				JSONArray jsonArray=Utilities.isSameZona(denuncia.getZona(), institucio.getZonas_adjust());
				if(jsonArray!=null){
					for(int i=0;i<jsonArray.length();i++){
						try {
							JSONObject jsonObject=jsonArray.getJSONObject(i);
							Iterator<?> keys=jsonObject.keys();
							String key=(String) keys.next();
							
							switch(key){
							
								case "codianulacio":
									String alias=jsonObject.getString(key);
									codianulacio=alias;
									break;
								case "pagcodibarres":			
									// A non-numeric value throws NumberFormatException, which the
									// JSONException catch does not take, so it leaves onCreate.
									int pagB= Integer.valueOf(jsonObject.getString(key));
									pagcodibarres=pagB;
									break;
								case "anulcodibarres":			
									String anulcodi=jsonObject.getString(key);
									anulcodibarres=anulcodi;
									break;
								case "modalitat":			
									String modal=jsonObject.getString(key);
									modalitat=modal;
									break;
								case "noprintRotulAnul":
									// Only the string "1" gives true; any other value, "true"
									// included, sets the flag to false.
									Boolean noprintAnul=false;
									String inputANul=jsonObject.getString(key);
									if(inputANul.equals("1"))
										noprintAnul=true;
									noprintRotulAnul=noprintAnul;
									break;
								case "entitatanulacio":
									String entitat=jsonObject.getString(key);
									entitatAnulacio=entitat;
									// "5" also forces noprintRotulAnul on, but a noprintRotulAnul
									// entry placed later in the array overrides it again.
									if(entitatAnulacio.equals("5"))
										noprintRotulAnul=true;
									break;
								case "tipocodi":
									String tipocodi=jsonObject.getString(key);
									// "curt" makes doPrintBarcode encode the identificacio instead
									// of the stored barcode number.
									if(tipocodi.equals("curt")){
										isClauCurt=true;
										denuncia.setBarCodeNumber(denuncia.getIdentificacio());
									}
									break;
								default:
									// An unknown key only reads its value into the local variable;
									// no setting changes.
									key=jsonObject.getString(key);
									break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
							
					}
				}
			}

			// Created in onCreate on the main thread, so handleMessage runs on the UI thread and
			// may click buttons directly.
			mHandlerBluetooth=new Handler(){

				@Override
				public void handleMessage(Message msg) {
						
					        // Only what == 1, sent after a successful connect, starts printing
					        // automatically; any other code just sets RESULT_CANCELED.
					        if(msg.what != 1){
					        	Intent data = new Intent();
								setResult(RESULT_CANCELED, data);
								
					        }else{
					        	try {
					        		// Mode "R" always clicks the receipt button. Mode "B" clicks
					        		// the ticket button only if the connection flag is set and the
					        		// button is clickable. Exceptions from either click are
					        		// swallowed.
					        		if(Principal.Imprimeix.equals("R"))
					        			print_rebut.performClick();
					        		else if(Principal.Imprimeix.equals("B") && isPrinterConectant && print_page.isClickable()){
					        			print_page.performClick();					        			
					        		}
					        	}catch (Exception e){

					        	}
					        }
					     
					// Reached for every message, after the RESULT_CANCELED or auto-print branch.
					super.handleMessage(msg);
				}
				
			};

	       
	              
	        
	        print_page = (Button) findViewById(R.id.print_page);
	        
	        print_rebut = (Button) findViewById(R.id.print_rebut);
	       
	        // Mode "R" enables only the receipt button and "B" only the ticket button; any other
	        // value disables both and only shows a toast.
	        if(Principal.Imprimeix.equals("R")){
	        	print_page.setEnabled(false);
	        	print_rebut.setEnabled(true);
	        }else if(Principal.Imprimeix.equals("B")){
	        	print_page.setEnabled(true);
	        	print_rebut.setEnabled(false); 
	        }else{
	        	 print_page.setEnabled(false);
		         print_rebut.setEnabled(false);
				 Toast.makeText(getApplicationContext(), toast_connectada, Toast.LENGTH_LONG).show();
	        }
	        

	        // Attach on click imprimir
	        findViewById(R.id.print_page).setOnClickListener(
	        		new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Disabled first so a second tap cannot start a parallel job on the
							// same printer; printing runs off the UI thread because printer writes
							// block.
							print_page.setEnabled(false);
							new Thread(){
								@Override
								public void run() {
									imprimir();
								}
								
							}.start();
							
						}

					});
	        
	        findViewById(R.id.print_rebut).setOnClickListener(
	        		new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {						
							// Same guard as the ticket button. The receipt button is never
							// re-enabled here, since the thread ends by leaving for another
							// activity.
							print_rebut.setEnabled(false);
							new Thread(){
								@Override
								public void run() {
									// The order is logo, then receipt, and for the normal receipt
									// a second logo and receipt, giving two copies.
									showProgress(toast_imprimii);

									doPrintImage();
									//Tipus de ticket										
									String ticketAparcare = denuncia.getTicketAparcare();
									
									
									// If getTicketAparcare returns null, equals throws here and
									// the catch prints the two normal receipts. A runtime
									// exception from a print step also lands there, because the
									// print methods catch only IOException.
									try {
										if(ticketAparcare.equals("OK")){
											doPrintRebutAparcare();
										}else{
											// Print page
											doPrintRebut();
											doPrintImage();
											doPrintRebut();
										}
										
									} catch (Exception e) {
										
										// Print page
										doPrintRebut();
										doPrintImage();
										doPrintRebut();
									}

									dismissProgress();
									
									// Written as "OK".equals so that a null ticket type leads to
									// Principal instead of throwing.
									if("OK".equals(ticketAparcare)){
										Intent intent2 = new Intent(PrinterActivityDPP250_Castelldefels.this, Ticket.class);					
									    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent2);
									}else{
										Intent intent2 = new Intent(PrinterActivityDPP250_Castelldefels.this, Principal.class);					
									    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent2);
									}
										
									
								}
								
							}.start();													
							
						}

					});	        
	    }
	    //imprimir
	    private void imprimir(){
	    	// Ticket sequence: logo, main page, optional barcode, optional annulation block,
	    	// instructor text with a separator, legal text image, then a 120 feed and a return to
	    	// Principal. Each step shows its own progress text, which replaces the previous
	    	// dialog.
	    	showProgress(toast_impr_logo);
			// imprimir la imagen
			doPrintImage();
			showProgress(toast_impr_dades);
			// Print page: dades de la denuncia
			doPrintPageEco();

			// The barcode block depends only on the institution or zone setting, never on the
			// bulletin type.
			if(pagcodibarres != 0){
				showProgress(toast_impr_barcod);
				// The barcode is skipped only when all four conditions hold: type "Z", modalitat
				// "3", an empty getTiempoFinalAnulacion and codianulacio other than "2". With
				// modalitat "3" and codianulacio "2" it is still printed.
				if(!(NovaDenTab.TipusButlleti.equals("Z") && modalitat.equals("3") 
						&& denuncia.getTiempoFinalAnulacion().length()==0 && 
						!codianulacio.equals("2"))){
					
					// Print barcode
					if(codianulacio.equals("2") && anulcodibarres.equals("1")){
						doPrintBarcode();
					}else{
						doPrintBarcode();
					}
				}				
			}

			// The annulation block needs a "Z" ticket with an amount other than "", "0,00" and
			// "0"; a text such as "0.00" still prints it.
			if(NovaDenTab.TipusButlleti.equals("Z") && !denuncia.getZbimpanul().equals("") && !denuncia.getZbimpanul().equals("0,00") && !denuncia.getZbimpanul().equals("0")){
				showProgress(toast_impr_annul);
				doPrintAnulacio();			
			}
			// Read from IniciBBDD.institucio, not from the institucio field; any non-empty text
			// prints followed by a 384-dot rule.
			String textLegal = IniciBBDD.institucio.getInstructorZb();
			if(textLegal.length() > 0){
				doPrintStandardText(textLegal);
				doPrintSeparator(384);				
			}
		   
			if(IniciBBDD.institucio.isOpc_textLegal()){
				showProgress(toast_impr_textlegal);
				doPrintTextLegalImg();
			}
						
			doFeedPaper(120);
				// FinImprimir
			dismissProgress();
			// postPrint is always set here; finish() removes this activity even if CLEAR_TOP finds
			// no Principal to clear down to.
			Intent intent = new Intent(PrinterActivityDPP250_Castelldefels.this, Principal.class);															
			intent.putExtra("postPrint", true);
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();	
			
	    }
	    
	    private void netegaMatricula(){
	    	
	    	// Empties the plate on the shared Denuncia, which doPrintPageEco and
	    	// doPrintRebutAparcare read.
	    	denuncia.setMatricula("");
	    }

		@Override
		protected void onStart() {
			super.onStart();
			try{
				// The second and later onStart calls throw IllegalThreadStateException, which is
				// swallowed, so there is one connection attempt per activity instance.
				mConnectThread.start();
			}catch(Exception e){
				
			}
		}

		@Override 
		protected void onStop() {
		    super.onStop();
		    // The connector stays open across stops, since mConnectThread runs only once and a
		    // later onStart does not open it again. onDestroy closes it.
		}
		
	    @Override
	    public void onDestroy() {
	    	super.onDestroy();
		    // The connector is closed here, not in onStop; an IOException on close is only logged.
		    if (mBthConnector != null){
		        try {
					mBthConnector.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		    }
	 		// Puts the base resources back to the app language that onCreate changed for printing.
	 		config = new Configuration();  //Configuration
	 		//set locale information
	 		config.locale = new Locale(idiomaSingleton.getCodidioma());
	 		//update the resource
	 		getBaseContext().getResources().updateConfiguration(config, 
	 		getBaseContext().getResources().getDisplayMetrics());
	    }
	    
	    //Muestra el progress dialog
	    private void showProgress(final String text) {
	        // Each call closes the previous dialog, shows a new one and keeps it in mProgressDialog;
	        // dismissProgress closes whichever dialog is referenced when it runs.
	        mHandler.post(new Runnable() {
	            @Override
	            public void run() {
	            	if (mProgressDialog != null && mProgressDialog.isShowing())
	            		mProgressDialog.dismiss();
	            	// Non-cancelable with the indeterminate flag; toast_impr_wait is the title and
	            	// text is the message.
	            	mProgressDialog = ProgressDialog.show(PrinterActivityDPP250_Castelldefels.this, toast_impr_wait, text, true);
				}
			});
		}
	    
	    private void showProgress(int stringResource) {
	        // Takes a string resource id instead of text.
	        showProgress(getString(stringResource));
	    }
	    
	    private void dismissProgress() {
	        mHandler.post(new Runnable() {
	            @Override
	            public void run() {
	                // Posted on the same handler as showProgress, so when a thread calls
	                // showProgress first, that runnable runs earlier and mProgressDialog is set by
	                // the time this one runs.
	                mProgressDialog.dismiss();
				}
			});

	    }
	    
	   
	    private void doPrintSelfTest() {
	        try {
	            // On failure the error dialog closes the activity once dismissed.
	            mPrinterDPP.printSelfTest();
	        } catch (IOException e) {
	            error(R.drawable.selftest, getString(R.string.failed_print_self_test) + ". " + e.getMessage());
	        }
	    }
	    
	    /**
	     * The logo comes from the app data folder, logo.png first and logo.jpg if the PNG does not
	     * decode; with neither, nothing is printed and no error is shown.
	     */
	    private void doPrintImage() {
	    	
	    	/* Chequeamos si el logo sería jpg o png */	    	
	    	Bitmap bitmap = BitmapFactory.decodeFile((IniciBBDD.session.getArrelApp_dades()+"logo.png"));
	    	if (bitmap == null) {
	    		bitmap = BitmapFactory.decodeFile((IniciBBDD.session.getArrelApp_dades()+"logo.jpg"));
	    	}
	    	    	
	        if (bitmap != null) {
	            int width = bitmap.getWidth();
	            int height = bitmap.getHeight();
	            // One int per pixel, row by row, because printImage takes the whole image as a
	            // pixel array with its width and height.
	            int[] pixels = new int[width * height];

	            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

	            try {
	                // reset and standard mode first, so page-mode state left by an earlier block
	                // does not catch the image.
	                mPrinterDPP.reset();
	                mPrinterDPP.selectStandardMode();
	                mPrinterDPP.feedPaper(10);
	                mPrinterDPP.printImage(pixels, width, height, 1, false);
	            } catch (IOException e) {
	                error(R.drawable.image, getString(R.string.failed_print_image) + ". " + e.getMessage());
	            }
	        }
	    }
	    
	    /**
	     * Collects up to four stored signatures in a fixed order (first agent, offender, second
	     * agent, other agent), each added only when its bytes exist. The count then picks the
	     * layout. An exception while loading stops collecting, and what was gathered before it is
	     * still printed.
	     */
	    private void doPrintSignaturaIMG(){
	    	
	    	// Firma i rotul d'un agent o del denunciat
	    	class AgentsFirmes {
	    		private final Bitmap bit_agent;
	    		private final String nom_agent;

	    		public AgentsFirmes(Bitmap bit_agent, String nom_agent) {
	    			this.bit_agent = bit_agent;
	    			this.nom_agent = nom_agent;
	    		}

	    		public Bitmap getBit_agent() {
	    			return bit_agent;
	    		}

	    		public String getNom_agent() {
	    			return nom_agent;
	    		}
	    	}
	    	
	    	List<AgentsFirmes> llista = new ArrayList<AgentsFirmes>();
	    	int totalFirmes=0;
	    	
	    	try{
	    		// Looked up by signature key and bulletin number; null means no signature of that
	    		// kind was stored.
	    		byte[] imgAgent1=IniciBBDD.gb.getFirma("firmaAgent1", denuncia.getButlleti());

	        	if(imgAgent1!=null){        		
	        		Bitmap b1=BitmapLoader.getImage(imgAgent1);					
	        		// The caption is the firma_agent text followed directly by the Denuncia's
	        		// agent code.
	        		String nom_agent=getString(R.string.firma_agent)+""+denuncia.getCodiagent();
	        		llista.add(new AgentsFirmes(b1, nom_agent));	        		
	        		totalFirmes++;
	        	}	    		
	    		
	    		byte[] imgFirmaDenunciad=IniciBBDD.gb.getFirma("firmaDenunciat", denuncia.getButlleti());

	    		if(imgFirmaDenunciad!=null){        		
	    			Bitmap b1=BitmapLoader.getImage(imgFirmaDenunciad);
	    			
	    			String nom_agent=getString(R.string.firma_infractor);
	    			llista.add(new AgentsFirmes(b1, nom_agent));	    				        		
	    			totalFirmes++;
	    		}
	    		
	    		
	    		byte[] imgAgent2=IniciBBDD.gb.getFirma("firmaAgent2", denuncia.getButlleti());
	    		
	    		if(imgAgent2!=null){ 
	    			Bitmap b1=BitmapLoader.getImage(imgAgent2);
	    			// The second agent's code is read for the bulletin from IniciBBDD.gb, not from
	    			// the Denuncia.
	    			String codigoAgent = IniciBBDD.gb.getCodiAgent(denuncia.getButlleti());
	    			String nom_agent=getString(R.string.firma_agent)+""+codigoAgent;      			  
	    			
	    			llista.add(new AgentsFirmes(b1, nom_agent));      			    				        		
	    			totalFirmes++;
	    		}

	    		
	    		
	    		byte[] imgAltreAgent=IniciBBDD.gb.getFirma("firmaAltreAgent", denuncia.getButlleti());
		    	if(imgAltreAgent!=null){
		    		Bitmap b1=BitmapLoader.getImage(imgAltreAgent);
					
					String nom_agent=getString(R.string.pa_agent)+" "+denuncia.getAltre_agent();
					llista.add(new AgentsFirmes(b1, nom_agent));
					totalFirmes++;
		    	}
	    	}catch(Exception e){
	    		Log.e("Firma error", Log.getStackTraceString(e));
	    	}
	    	
	    	
	    	// Two signatures are merged into one bitmap and boxed as two 282-dot columns, each
	    	// with a 40-dot caption band, inside a 565×300 region.
	    	if(totalFirmes==2){
	    		// LLISTA AGENTS FIRMES
        		AgentsFirmes agent1=llista.get(0);
        		AgentsFirmes agent2=llista.get(1);
        		
        		Bitmap dosImg = null;
        		// When either bitmap is null the combined image stays null and the fallback below
        		// prints instead.
        		if(agent1.getBit_agent()!=null && agent2.getBit_agent()!=null){
	    			dosImg = BitmapLoader.combineImages(agent1.getBit_agent(), agent2.getBit_agent());
	    			 
	    		}

        		if(dosImg != null) {

    	    		//Firma
    			    int w2 = dosImg.getWidth();
    	            int h2 = dosImg.getHeight();
    	            int[] pix2 = new int[w2 * h2];

    	            dosImg.getPixels(pix2, 0, w2, 0, 0, w2, h2);

    	            try{

    	                mPrinterDPP.reset();
    	                
    	                // For "Z" tickets the block is a page of its own: page mode, valor back to
    	                // 0 and a 20 feed. For other types the region is placed at the current
    	                // valor.
    	                if(denuncia.getTipusbutlleti().equals("Z")){
    	                	mPrinterDPP.selectPageMode();
    	                	mPrinterDPP.selectCodetable(13);
    	                	valor=0;
    	                	mPrinterDPP.feedPaper(20);
    	                }    	                
    	               
    	                // Region at the current valor, 565 dots wide and 300 high; the frame and
    	                // caption coordinates that follow are relative to it.
    	                mPrinterDPP.setPageRegion(0, valor, 565, 300, 0);
    	                mPrinterDPP.setPageXY(0, 4);
    	                mPrinterDPP.printImage(pix2, w2, h2, 0, true);

    	    	    	mPrinterDPP.drawPageFrame(0, 0, 282, 300, 1, 1);
    	    			mPrinterDPP.drawPageFrame(282, 0, 282, 300, 1, 1);
    	    			
    	    			mPrinterDPP.drawPageFrame(0, 0, 282, 40, 1, 1);
    	    			mPrinterDPP.drawPageFrame(282, 0, 282, 40, 1, 1); 
    	    			
    	    			// The caption regions start 10 dots lower so the bold names sit inside the
    	    			// 40-dot bands.
    	    			mPrinterDPP.setPageRegion(0, valor+10, 282, 40, 0);
    	    			mPrinterDPP.printTaggedText("{reset}{center}{b}"+agent1.getNom_agent()+"{br}", "Cp1252");
    	    			
    	    			mPrinterDPP.setPageRegion(282, valor+10, 282, 40, 0);
    	    			mPrinterDPP.printTaggedText("{reset}{center}{b}"+agent2.getNom_agent()+"{br}", "Cp1252");
    		
    	    			// "Z" prints the page and returns to standard mode; other types print
    	    			// nothing here and only move valor 300 dots down.
    	    			if(denuncia.getTipusbutlleti().equals("Z")) {
    	    				mPrinterDPP.feedPaper(20);
    	    				mPrinterDPP.printPage();
    	    				mPrinterDPP.reset();
    	    				mPrinterDPP.selectStandardMode();
    	    				
    	    			}else{
    	    				valor=valor+300;
    	    			}
    	    			
    	            } catch (IOException e) {
    	                error(R.drawable.image, getString(R.string.failed_print_image) + ". " + e.getMessage());
    	            }
    	    		
            	}else{
            		
            		// No usable combined image: "Z" tickets get an empty signature frame and other
            		// types get the agent box from requadreFirmesPol.
            		if(denuncia.getTipusbutlleti().equals("Z")){
                		doPrintSignatura();
                	}else{            
                		requadreFirmesPol();
                	}            		
            	}
	    		
	    	}else if(totalFirmes==4){
	    		AgentsFirmes agent1=llista.get(0);
	    		AgentsFirmes agent2=llista.get(1);
	    		AgentsFirmes agent3=llista.get(2);
	    		AgentsFirmes agent4=llista.get(3);
	    		
	    		Bitmap dosImg = null;
        		if(agent1.getBit_agent()!=null && agent2.getBit_agent()!=null)
	    			dosImg = BitmapLoader.combineImages(agent1.getBit_agent(), agent2.getBit_agent());
        		
        		Bitmap dosImg2 =null;
        		if(agent3.getBit_agent()!=null && agent4.getBit_agent()!=null){
        			dosImg2 = BitmapLoader.combineImages(agent3.getBit_agent(), agent4.getBit_agent());
        		}

        		if(dosImg != null) {

    	    		//Firma
    			    int w2 = dosImg.getWidth();
    	            int h2 = dosImg.getHeight();
    	            int[] pix2 = new int[w2 * h2];

    	            dosImg.getPixels(pix2, 0, w2, 0, 0, w2, h2);

    	            try{

    	                mPrinterDPP.reset();
    	                
    	                if(denuncia.getTipusbutlleti().equals("Z")){
    	                	mPrinterDPP.selectPageMode();
    	                	mPrinterDPP.selectCodetable(13);
    	                	valor=0;
    	                	mPrinterDPP.feedPaper(20);
    	                }    	               
    	                
    	                mPrinterDPP.setPageRegion(0, valor, 565, 300, 0);
    	                mPrinterDPP.setPageXY(0, 4);
    	                mPrinterDPP.printImage(pix2, w2, h2, 0, true);

    	    	    	mPrinterDPP.drawPageFrame(0, 0, 282, 300, 1, 1);
    	    			mPrinterDPP.drawPageFrame(282, 0, 282, 300, 1, 1);
    	    			
    	    			mPrinterDPP.drawPageFrame(0, 0, 282, 40, 1, 1);
    	    			mPrinterDPP.drawPageFrame(282, 0, 282, 40, 1, 1); 
    	    			
    	    			mPrinterDPP.setPageRegion(0, valor+10, 282, 40, 0);
    	    			mPrinterDPP.printTaggedText("{reset}{center}{b}"+agent1.getNom_agent()+"{br}", "Cp1252");
    	    			
    	    			mPrinterDPP.setPageRegion(282, valor+10, 282, 40, 0);
    	    			mPrinterDPP.printTaggedText("{reset}{center}{b}"+agent2.getNom_agent()+"{br}", "Cp1252");
    		
    	    			
    	    			if(denuncia.getTipusbutlleti().equals("Z")) {
    	    				mPrinterDPP.feedPaper(20);
    	    				mPrinterDPP.printPage();
    	    				mPrinterDPP.reset();
    	    				mPrinterDPP.selectStandardMode();
    	    				
    	    			}else{
    	    				valor=valor+300;
    	    			}
    	    			
    	            } catch (IOException e) {
    	                error(R.drawable.image, getString(R.string.failed_print_image) + ". " + e.getMessage());
    	            } 
    	    		
        		}else{
            		
            		if(denuncia.getTipusbutlleti().equals("Z")){
                		doPrintSignatura();
                	}else{
                		requadreFirmesPol();
                	}
                	
            	}
        		
        		// Uses the bitmap combined from the third and fourth signatures, checked
        		// separately from the first pair.
        		if(dosImg2 != null) {

    	    		//Firma
    			    int w2 = dosImg2.getWidth();
    	            int h2 = dosImg2.getHeight();
    	            int[] pix2 = new int[w2 * h2];

    	            dosImg2.getPixels(pix2, 0, w2, 0, 0, w2, h2);

    	            try{

    	                mPrinterDPP.reset();
    	                
    	                if(denuncia.getTipusbutlleti().equals("Z")){
    	                	mPrinterDPP.selectPageMode();
    	                	mPrinterDPP.selectCodetable(13);
    	                	valor=0;
    	                	mPrinterDPP.feedPaper(20);
    	                }    	                
    	              
    	                mPrinterDPP.setPageRegion(0, valor, 565, 300, 0);
    	                mPrinterDPP.setPageXY(0, 4);
    	                mPrinterDPP.printImage(pix2, w2, h2, 0, true);

    	    	    	mPrinterDPP.drawPageFrame(0, 0, 282, 300, 1, 1);
    	    			mPrinterDPP.drawPageFrame(282, 0, 282, 300, 1, 1);
    	    			
    	    			mPrinterDPP.drawPageFrame(0, 0, 282, 40, 1, 1);
    	    			mPrinterDPP.drawPageFrame(282, 0, 282, 40, 1, 1); 
    	    			
    	    			mPrinterDPP.setPageRegion(0, valor+10, 282, 40, 0);
    	    			mPrinterDPP.printTaggedText("{reset}{center}{b}"+agent3.getNom_agent()+"{br}", "Cp1252");
    	    			
    	    			mPrinterDPP.setPageRegion(282, valor+10, 282, 40, 0);
    	    			mPrinterDPP.printTaggedText("{reset}{center}{b}"+agent4.getNom_agent()+"{br}", "Cp1252");
    		
    	    			
    	    			if(denuncia.getTipusbutlleti().equals("Z")) {
    	    				mPrinterDPP.feedPaper(20);
    	    				mPrinterDPP.printPage();
    	    				mPrinterDPP.reset();
    	    				mPrinterDPP.selectStandardMode();
    	    				
    	    			}else{
    	    				valor=valor+300;
    	    			}
    	            
    	            } catch (IOException e) {
    	                error(R.drawable.image, getString(R.string.failed_print_image) + ". " + e.getMessage());
    	            } 
    	    		
        		}else{
            		
            		if(denuncia.getTipusbutlleti().equals("Z")){
                		doPrintSignatura();
                	}else{            
                		requadreFirmesPol();
                	}
                	
            	}	    		
	    		
	    		
	    	}else if(totalFirmes==3){
	    		AgentsFirmes agent1=llista.get(0);
	    		AgentsFirmes agent2=llista.get(1);
	    		AgentsFirmes agent3=llista.get(2);
	    		
	    		Bitmap dosImg = null;
	    		// The three bitmaps go to getResizedBitmap without the null checks the other
	    		// layouts make.
	    		Bitmap b1 = BitmapLoader.getResizedBitmap(agent1.getBit_agent(),191,191);
	    		Bitmap b2 = BitmapLoader.getResizedBitmap(agent2.getBit_agent(),191,191);
	    		Bitmap b3 = BitmapLoader.getResizedBitmap(agent3.getBit_agent(),191,191);
	    		
	    		
	    		dosImg = BitmapLoader.combineImages(BitmapLoader.combineImages(b1, b2), b3);

        		if(dosImg != null) {

        			IniciBBDD.gb.getCodiAgent(denuncia.getButlleti());
            		
    	    		//Firma
    			    int w2 = dosImg.getWidth();
    	            int h2 = dosImg.getHeight();
    	            int[] pix2 = new int[w2 * h2];

    	            dosImg.getPixels(pix2, 0, w2, 0, 0, w2, h2);


    	            try{

    	                mPrinterDPP.reset();
    	                
    	                if(denuncia.getTipusbutlleti().equals("Z")){
    	                	mPrinterDPP.selectPageMode();
    	                	mPrinterDPP.selectCodetable(13);
    	                	valor=0;
    	                	mPrinterDPP.feedPaper(20);	
    	                }
    	                       	
    	                	mPrinterDPP.setPageRegion(0, valor, 565, 200, 0);
	    	                mPrinterDPP.setPageXY(0, 4);
	    	                mPrinterDPP.printImage(pix2, w2, h2, 0, true);
	
	    	    	    	mPrinterDPP.drawPageFrame(0, 0, 188, 200, 1, 1);
	    	    			mPrinterDPP.drawPageFrame(188, 0, 188, 200, 1, 1);
	    	    			mPrinterDPP.drawPageFrame(376, 0, 188, 200, 1, 1);
	    	    			
	    	    			mPrinterDPP.drawPageFrame(0, 0, 188, 40, 1, 1);
	    	    			mPrinterDPP.drawPageFrame(188, 0, 188, 40, 1, 1); 
	    	    			mPrinterDPP.drawPageFrame(376, 0, 188, 40, 1, 1); 
	    	    			
	    	    			mPrinterDPP.setPageRegion(0, valor+10, 188, 40, 0);
	    	    			mPrinterDPP.printTaggedText("{reset}{center}{b}"+agent1.getNom_agent()+"{br}", "Cp1252");
	    	    			
	    	    			mPrinterDPP.setPageRegion(188, valor+10, 188, 40, 0);
	    	    			mPrinterDPP.printTaggedText("{reset}{center}{b}"+agent2.getNom_agent()+"{br}", "Cp1252");
	    	    			
	    	    			// The third caption region starts at 376 and is 565 wide, and it is
	    	    			// left-aligned while the other two are centered.
	    	    			mPrinterDPP.setPageRegion(376, valor+10, 565, 40, 0);
	    	    			mPrinterDPP.printTaggedText("{reset}{left}{b}"+agent3.getNom_agent()+"{br}", "Cp1252");
	    	    			
	    	    			if(denuncia.getTipusbutlleti().equals("Z")){    	    				
	    	    				mPrinterDPP.feedPaper(20);
	    	    				mPrinterDPP.printPage();
	    	    				mPrinterDPP.reset();
	    	    				mPrinterDPP.selectStandardMode();
	    	    				
	    	    			}else{
	    	    				// The three-column block is 200 dots high, so valor advances by
	    	    				// 200 rather than 300.
	    	    				valor=valor+200;
	    	    			}

    	            } catch (IOException e) {
    	                error(R.drawable.image, getString(R.string.failed_print_image) + ". " + e.getMessage());
    	            } 
    	    		
            	}else{
            		
            		if(denuncia.getTipusbutlleti().equals("Z")){
                		doPrintSignatura();
                	}else{            
                		requadreFirmesPol();
                	}                	
            	}
	    		
	    	}else if(totalFirmes ==1){
	    		AgentsFirmes agent1=llista.get(0);
	    		
	    		Bitmap dosImg = null;
        		if(agent1.getBit_agent() != null){
        			dosImg = agent1.getBit_agent();
	    			 
	    		}

        		if(dosImg != null) {

    	    		//Firma
    			    int w2 = dosImg.getWidth();
    	            int h2 = dosImg.getHeight();
    	            int[] pix2 = new int[w2 * h2];

    	            dosImg.getPixels(pix2, 0, w2, 0, 0, w2, h2);

    	            try{

    	                mPrinterDPP.reset();
    	                
    	                if(denuncia.getTipusbutlleti().equals("Z")){
    	                	mPrinterDPP.selectPageMode();
    	                	mPrinterDPP.selectCodetable(13);
    	                	valor=0;
    	                	mPrinterDPP.feedPaper(20);	
    	                }
    	                	              
    	                	mPrinterDPP.setPageRegion(0, valor, 565, 300, 0);	                	
	    	                mPrinterDPP.setPageXY(0, 4);
	    	                // Unlike the multi-signature layouts, the alignment argument here is
	    	                // 1.
	    	                mPrinterDPP.printImage(pix2, w2, h2, 1, true);
	
	    	    	    	mPrinterDPP.drawPageFrame(0, 0, 565, 300, 1, 1);    	    	    	    	    			
	    	    			mPrinterDPP.drawPageFrame(0, 0, 565, 40, 1, 1);    	    			   	    			
	    	    			mPrinterDPP.setPageRegion(0, valor+10, 565, 40, 0);
	    	    			mPrinterDPP.printTaggedText("{reset}{center}{b}"+agent1.getNom_agent()+"{br}", "Cp1252");
	    	    			
	    	    			if(denuncia.getTipusbutlleti().equals("Z")) {
	        	    				mPrinterDPP.feedPaper(20);
	        	    				mPrinterDPP.printPage();
	        	    				mPrinterDPP.reset();
	        	    				mPrinterDPP.selectStandardMode();
	        	    				
	        	    			}else{
	        	    				valor=valor+300;
	        	    			}
	    	    			
	    	            } catch (IOException e) {
	    	                error(R.drawable.image, getString(R.string.failed_print_image) + ". " + e.getMessage());
	    	            } 
	    	    		
	    		   }
	    	}else{
        		
        		// Reached only with no signatures, because the four lookups can add at most four
        		// and counts 1 to 4 have their own branches.
        		if(denuncia.getTipusbutlleti().equals("Z")){
            		doPrintSignatura();
            	}else{
            		requadreFirmesPol();
            	}            	
        	}
    	}
	    
	    /**
	     * Draws an agent box with no images: a bold pa_firmes title over a 565×32 frame, a line
	     * chosen by IdTipusDenunciant, the agent code and a 565×200 frame, placed at the current
	     * valor. It then moves valor down 200. It does not call printPage itself, and any
	     * exception is swallowed.
	     */
	    private void requadreFirmesPol(){
	    	try{
                mPrinterDPP.setPageRegion(0, valor, 565, 200, 0);            	            	
            	mPrinterDPP.setPageXY(0, 4);
            	
            	mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_firmes)+"{br}");
                mPrinterDPP.drawPageFrame(0, 0, 565, 32, 2 ,1);
                
                mPrinterDPP.setPageXY(0, 34);
                
                // A positive IdTipusDenunciant selects the notifying-agent text; zero or below
                // selects the denouncing-agent text.
                if(InfraccioBBDD.IdTipusDenunciant > 0)
                	mPrinterDPP.printTaggedText("{reset}"+getString(R.string.pa_firmes_info_agnotif)+"{br}");
                else
                    mPrinterDPP.printTaggedText("{reset}"+getString(R.string.pa_firmes_info_agdenun)+"{br}");
                
                try {
                	// A non-empty agentPOL global wins over the Denuncia's agent code; if the
                	// lookup throws, the catch prints the Denuncia's code.
                	String agentPOL = VariablesGlobals.getInstance().get("agentPOL");
                	if (agentPOL != null && !agentPOL.equals("")){
                		// The leading spaces shift the code right inside the box.
                		mPrinterDPP.printTaggedText("{reset}                                     "+agentPOL+"{br}");
                        mPrinterDPP.drawPageFrame(0, 0, 565, 200, 1, 1);
                	}else{
                		mPrinterDPP.printTaggedText("{reset}                                     "+denuncia.getCodiagent()+"{br}");
                        mPrinterDPP.drawPageFrame(0, 0, 565, 200, 1, 1);
                	}                	
				} catch (Exception e) {
					mPrinterDPP.printTaggedText("{reset}                                     "+denuncia.getCodiagent()+"{br}");
                    mPrinterDPP.drawPageFrame(0, 0, 565, 200, 1, 1);
				}
                
            	
            	valor=valor+200;
            	
	    	}catch(Exception e){
	    		
	    	}
	    }

	    
	    private void doPrintQrCode() {
	        try {
		    	
	            mPrinterDPP.reset();
	            mPrinterDPP.feedPaper(10);
	            // The QR content is the institution's getCodiQr value, with the size and level
	            // arguments 8 and 1; any failure is ignored.
	            mPrinterDPP.printQRCode(8, 1, IniciBBDD.institucio.getCodiQr());
	            mPrinterDPP.feedPaper(20);

	        } catch (Exception e) {

	        }
	    }
	    
	    
		/**
		 * Builds the main ticket as one page-mode page 384 dots wide. Each box is a region at
		 * valor with a bold title at y=10, a filled 32-dot title rectangle, and a value at y=42
		 * (65/2 = 32 in integer division, plus 10), closed by a frame. Rows of boxes add up to 384
		 * dots, and valor grows by each row's height until printPage.
		 */
		private void doPrintPageEco() {
			
			Log.i("DPPActivity", "tipusButlleti: " + denuncia.getTipusbutlleti());
			try{				
				SessionSingleton sesion = SessionSingleton.getInstance();		
				
				// The print language of the bulletin goes to the session log only when a session
				// exists.
				if(sesion.hasSession() ){
					Utilities.escriureLog("Imp Idimes butlleta - "+denuncia.getButlleti()+"Idioma impressio" + IniciBBDD.session.getLocale(),sesion.getSession());
				}
	        	
				// Restarts the cursor because this method begins a new page.
				valor = 0;
				
				int colPrincipalDenAlcada = 65;
				int rowPrincipalDenAlcada = 32;
				
				int alcadaBlancSuperior = 4;
				// Integer division: 65/2 = 32, so values are drawn at 32 + 10 = 42 dots.
				int alcadaTitolApartat = colPrincipalDenAlcada/2;
				int espaiInferiorApartat = 10; 
				
				/* INICIEM LA IMPRESSIÓ */
				mPrinterDPP.reset();
				mPrinterDPP.selectPageMode();
				mPrinterDPP.selectCodetable(13);
				
				
				//Etiquetas de inicio
				mPrinterDPP.setPageRegion(0, valor, 384, 30, 0);
				mPrinterDPP.setPageXY(0, alcadaBlancSuperior);
				mPrinterDPP.printTaggedText("{reset}{center}{b}{s}" + getString(R.string.pa_butlletadenun) + "{br}", "Cp1252");
	           
				// The header region is 30 dots high but valor moves 65 - 15 = 50, so the first row
				// starts at y=50.
				valor = valor + colPrincipalDenAlcada - 15;
				
				// butlleta
				mPrinterDPP.setPageRegion(0, valor, 155, colPrincipalDenAlcada, 0);
				mPrinterDPP.setPageXY(0, espaiInferiorApartat);

				mPrinterDPP.printTaggedText("{reset}{center}{b}{s}" + getString(R.string.pa_butlleta) + "{br}", "Cp1252");
				
				mPrinterDPP.drawPageRectangle(0, 0, 155, rowPrincipalDenAlcada , 2);
				mPrinterDPP.setPageXY(0, alcadaTitolApartat + 10);

				mPrinterDPP.printTaggedText("{reset}{center}{s}" + denuncia.getButlleti() + "{br}");
				mPrinterDPP.drawPageFrame(0, 0, 155, colPrincipalDenAlcada, 1, 1);
				
				// Fecha
				mPrinterDPP.setPageRegion(155, valor, 125, colPrincipalDenAlcada, 0);
				mPrinterDPP.setPageXY(0, espaiInferiorApartat);

				mPrinterDPP.printTaggedText("{reset}{center}{b}{s}"+ getString(R.string.pa_data) + "{br}");

				mPrinterDPP.drawPageRectangle(0, 0, 125, rowPrincipalDenAlcada, 2);
				mPrinterDPP.setPageXY(0, alcadaTitolApartat + 10);

				mPrinterDPP.printTaggedText("{reset}{center}{s}" + denuncia.getDataInfraccio() + "{br}");
				mPrinterDPP.drawPageFrame(0, 0, 125, colPrincipalDenAlcada, 1, 1);
				
				// Hora
				mPrinterDPP.setPageRegion(280, valor, 104, colPrincipalDenAlcada, 0);
				mPrinterDPP.setPageXY(0, espaiInferiorApartat);

				mPrinterDPP.printTaggedText("{reset}{center}{b}{s}" + getString(R.string.pa_hora) + " {br}", "Cp1252");

				mPrinterDPP.drawPageRectangle(0, 0, 104, rowPrincipalDenAlcada, 2);
				mPrinterDPP.setPageXY(0, alcadaTitolApartat + 10);

				mPrinterDPP.printTaggedText("{reset}{center}{s}" + denuncia.getHorainfrac() + "{br}");
				mPrinterDPP.drawPageFrame(0, 0, 104, colPrincipalDenAlcada, 1, 1);
				
				// Second row starts at 50 + 65 = 115; the third at 180 and the vehicle row at 245.
				valor = valor + colPrincipalDenAlcada;
				
				// matricula
				mPrinterDPP.setPageRegion(0, valor, 128, colPrincipalDenAlcada, 0);
				mPrinterDPP.setPageXY(0, espaiInferiorApartat);

				mPrinterDPP.printTaggedText("{reset}{center}{b}{s}" + getString(R.string.pa_matricula) + "{br}", "Cp1252");

				mPrinterDPP.drawPageRectangle(0, 0, 128, rowPrincipalDenAlcada, 2);
				mPrinterDPP.setPageXY(0, alcadaTitolApartat + 10);

				mPrinterDPP.printTaggedText("{reset}{center}{s}" + denuncia.getMatricula() + "{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 128, colPrincipalDenAlcada, 1, 1);
				
				// pais
				String pais = "";
				// The country box is empty when there is no country object; otherwise it shows the
				// full name, or the code when the name is empty.
				if(denuncia.getDboPaisVehicle() != null){
					if(denuncia.getNomPaisVehicle().length() > 0){
						pais = denuncia.getNomPaisVehicle();
					}else{
						pais = denuncia.getSiglaPais();
					}
				}
				
				mPrinterDPP.setPageRegion(128, valor, 128, colPrincipalDenAlcada, 0);
				mPrinterDPP.setPageXY(0, espaiInferiorApartat);

				mPrinterDPP.printTaggedText("{reset}{center}{b}{s}" + getString(R.string.pa_pais) + "{br}", "Cp1252");

				mPrinterDPP.drawPageRectangle(0, 0, 128, rowPrincipalDenAlcada, 2);
				mPrinterDPP.setPageXY(0, alcadaTitolApartat + 10);

				mPrinterDPP.printTaggedText("{reset}{center}{s}" + pais + "{br}","Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 128, colPrincipalDenAlcada, 1, 1);
				
				// Codi de l'agent. El rotul es pot canviar per institucio
				String agentRotul = (getString(R.string.firma_agent));

				
				String rotulAgent = agentRotul;
				// The institution's own agent label is used only when longer than one character.
				if(IniciBBDD.institucio.getNouNomRotulAgent()!=null && IniciBBDD.institucio.getNouNomRotulAgent().length()>1)
				   rotulAgent = IniciBBDD.institucio.getNouNomRotulAgent();
				
				mPrinterDPP.setPageRegion(256, valor, 128, colPrincipalDenAlcada, 0);
				mPrinterDPP.setPageXY(0, espaiInferiorApartat);

				mPrinterDPP.printTaggedText("{reset}{center}{b}{s}" + rotulAgent + "{br}" , "Cp1252");

				mPrinterDPP.drawPageRectangle(0, 0, 128, rowPrincipalDenAlcada, 2);
				mPrinterDPP.setPageXY(0, alcadaTitolApartat + 10);

				mPrinterDPP.printTaggedText("{reset}{center}{s}" + denuncia.getCodiagent() + "{br}", "Cp1252" );
				mPrinterDPP.drawPageFrame(0, 0, 128, colPrincipalDenAlcada, 1, 1);
				
				valor = valor + colPrincipalDenAlcada;
				
				// Tipo vehicle
				mPrinterDPP.setPageRegion(0, valor, 100, colPrincipalDenAlcada, 0);
				mPrinterDPP.setPageXY(0, espaiInferiorApartat);

				mPrinterDPP.printTaggedText("{reset}{center}{b}{s}" + getString(R.string.pa_vehicle) + "{br}", "Cp1252");
					
				mPrinterDPP.drawPageRectangle(0, 0, 100, rowPrincipalDenAlcada, 2);
				mPrinterDPP.setPageXY(0, alcadaTitolApartat + 10);

				mPrinterDPP.printTaggedText("{reset}{center}{s}" + denuncia.getDescripcioTipusVehicle() + "{br}","Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 100, colPrincipalDenAlcada, 1, 1);
				
				// Marca/model
				mPrinterDPP.setPageRegion(100, valor, 184, colPrincipalDenAlcada, 0);
				mPrinterDPP.setPageXY(0, espaiInferiorApartat);

				mPrinterDPP.printTaggedText("{reset}{center}{b}{s}" + getString(R.string.pa_marcamodel) + "{br}", "Cp1252");

				mPrinterDPP.drawPageRectangle(0, 0, 184, rowPrincipalDenAlcada, 2);
				mPrinterDPP.setPageXY(0, alcadaTitolApartat + 10);

				mPrinterDPP.printTaggedText("{reset}{center}{s}" + denuncia.getDesmarca() +" "+ denuncia.getModel() + "{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 184, colPrincipalDenAlcada, 1, 1);
				
				// Color
				mPrinterDPP.setPageRegion(284, valor, 100, colPrincipalDenAlcada, 0);
				mPrinterDPP.setPageXY(0, espaiInferiorApartat);

				mPrinterDPP.printTaggedText("{reset}{center}{b}{s}" + getString(R.string.pa_color) + "{br}"); 

				mPrinterDPP.drawPageRectangle(0, 0, 100, rowPrincipalDenAlcada, 2);
				mPrinterDPP.setPageXY(0, alcadaTitolApartat + 10);
	        	
				mPrinterDPP.printTaggedText("{reset}{center}{s}" + denuncia.getColor() + "{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 100, colPrincipalDenAlcada, 1, 1);
				valor = valor + colPrincipalDenAlcada;
				
				
				String lloc = PreviewActivity.butLloc.toString();	
				
				
				// The place box height comes from Utilities.CalculaAlcadaCamp applied to the text
				// from PreviewActivity.
				AlcadaCamp = Utilities.CalculaAlcadaCamp(lloc, 32, rowPrincipalDenAlcada, rowPrincipalDenAlcada);
				String llocObs = PreviewActivity.butLlocObservacions.toString();				
				
				
				// Empty observations fall back to street plus number. That always has at least the
				// separating space, so a second line is always printed in that case.
				if(llocObs.length() == 0)
					llocObs = denuncia.getCarrer() +" "+denuncia.getNum();	
				
				AlcadaDopCamp = 0;
				if (!llocObs.equals("")){
					AlcadaDopCamp = Utilities.CalculaAlcadaCamp(llocObs, 32, rowPrincipalDenAlcada, rowPrincipalDenAlcada);
				}
				// Lloc infraccio
				mPrinterDPP.setPageRegion(0, valor, 384, AlcadaCamp+AlcadaDopCamp, 0);
				mPrinterDPP.setPageXY(0, espaiInferiorApartat);
				
				mPrinterDPP.printTaggedText("{reset}{center}{b}{s}" + getString(R.string.pa_llocinfrac) + "{br}", "Cp1252");

				mPrinterDPP.drawPageRectangle(0, 0, 384, rowPrincipalDenAlcada, 2);
				mPrinterDPP.setPageXY(0, alcadaTitolApartat + 10);

				mPrinterDPP.printTaggedText("{reset}{center}{s}" + lloc + "{br}", "Cp1252");
				
				
				
				if (!llocObs.equals("")){
					// The second text starts just below the first; AlcadaCamp then becomes both
					// heights minus 34. Example: 64 + 64 gives a 128-dot region, but a 94-dot
					// frame, and valor moves by 94.
					mPrinterDPP.setPageXY(0, AlcadaCamp);
					AlcadaCamp = AlcadaCamp + AlcadaDopCamp - 34;
					mPrinterDPP.printTaggedText("{reset}{center}{s}" + llocObs + "{br}", "Cp1252");
				}
				
					
				mPrinterDPP.drawPageFrame(0, 0, 384, AlcadaCamp, 1, 1);
				
				
				valor = valor + AlcadaCamp;
				
				//Preguntamos si hay fraccion
				String precepte = PreviewActivity.auxDescri[0].replace("\n", ""); 
				
				int idxFraciMax = 0;

				// Counts the leading digits of the description. For "94 ESTACIONAR" it counts 2,
				// so below the text becomes "94" on one line and " ESTACIONAR" on the next.
				for(int i = 0; i < precepte.length(); i++){
					
			        if(!Character.isDigit(precepte.charAt(i)))
			            break;

			        idxFraciMax++;
			    }
				
				if (idxFraciMax > 0){
					String fracio = precepte.substring(0, idxFraciMax);
					precepte = fracio + "\n" + precepte.substring(idxFraciMax);
				}
				
				
				// Both the annulment hour and ticket must be non-empty to append "(<ticket text>
				// hour h. - ticket)" to the article text.
				if(denuncia.getPalmaAnulacioHora().length() > 0 && denuncia.getPalmaAnulacioTicket().length() > 0){
					precepte = precepte + "(" + getString(R.string.print_ticket_hasta) + " " + denuncia.getPalmaAnulacioHora() + "h. - " + denuncia.getPalmaAnulacioTicket() + ")";
				}
				

				// Justified to 41 characters with the precepte label in front; institution "30001"
				// prints the text without that label.
				String preceptee = Utilities.JustificaText(PreviewActivity.precepte.toString() + ": " + precepte, 41 ,false) + "\n";				
				
				if(institucio.getCodInstit().equals("30001")){
					preceptee = Utilities.JustificaText(precepte, 41 ,false) + "\n";
				}
				AlcadaCamp = Utilities.CalculaAlcadaCamp(preceptee, 32, rowPrincipalDenAlcada);
				// Fifteen dots are added to the computed height to leave room under the last line.
				AlcadaCamp = AlcadaCamp + 15;
				
				//precepto
				mPrinterDPP.setPageRegion(0, valor, 384, AlcadaCamp, 0);
				mPrinterDPP.setPageXY(0, espaiInferiorApartat);

				mPrinterDPP.printTaggedText("{reset}{center}{b}{s}" + getString(R.string.pa_precepte) + "{br}");
				mPrinterDPP.drawPageRectangle(0, 0, 384, rowPrincipalDenAlcada , 2);
	        	
				mPrinterDPP.setPageXY(0, alcadaTitolApartat + 10);
				

				mPrinterDPP.printTaggedText("{reset}{s}" + preceptee.toUpperCase() + "{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 384, AlcadaCamp, 1, 1);
				
				
				valor = valor + AlcadaCamp;
				
				//Observaciones de la infraccion
       			if(denuncia.getObservacionsInfracZb().length()>0){
       				preceptee = Utilities.JustificaText(denuncia.getObservacionsInfracZb(), 41 ,false) + "\n";				
       				AlcadaCamp = Utilities.CalculaAlcadaCamp(preceptee, 32, rowPrincipalDenAlcada);
					AlcadaCamp = AlcadaCamp + 15;
					
					//observacions
					mPrinterDPP.setPageRegion(0, valor, 384, AlcadaCamp, 0);
					mPrinterDPP.setPageXY(0, espaiInferiorApartat);

					mPrinterDPP.printTaggedText("{reset}{center}{b}{s}" + getString(R.string.pa_observacions) + "{br}");
					mPrinterDPP.drawPageRectangle(0, 0, 384, rowPrincipalDenAlcada , 2);
		        	
					mPrinterDPP.setPageXY(0, alcadaTitolApartat + 10);
					

					mPrinterDPP.printTaggedText("{reset}{s}" + preceptee.toUpperCase() + "{br}", "Cp1252");
					mPrinterDPP.drawPageFrame(0, 0, 384, AlcadaCamp, 1, 1);
					
					
					valor = valor + AlcadaCamp;
       			}
       			
				// Importe dte
				mPrinterDPP.setPageRegion(0, valor, 128, colPrincipalDenAlcada, 0);
				mPrinterDPP.setPageXY(0, espaiInferiorApartat);

				mPrinterDPP.printTaggedText("{reset}{center}{b}{s}" + getString(R.string.pa_importdte) + "{br}", "Cp1252");

				mPrinterDPP.drawPageRectangle(0, 0, 128, rowPrincipalDenAlcada , 2);
				mPrinterDPP.setPageXY(0, alcadaTitolApartat + 10);

				// The amount is element 4 of PreviewActivity.auxInfrac, formatted and followed by
				// the euro sign.
				String impFormat = Utilities.FormatStrToStrMoneda(PreviewActivity.auxInfrac[4]) + "\u20ac"; 
				mPrinterDPP.printTaggedText("{reset}{center}{s}" + impFormat + " {br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 128, colPrincipalDenAlcada, 1, 1);
				
				// DTE
				String impFormatDte = "";
				mPrinterDPP.setPageRegion(128, valor, 128, colPrincipalDenAlcada, 0);
				mPrinterDPP.setPageXY(0, espaiInferiorApartat);

				mPrinterDPP.printTaggedText("{reset}{center}{b}{s}" + getString(R.string.pa_DTE) + "{br}", "Cp1252");

				mPrinterDPP.drawPageRectangle(0, 0, 128, rowPrincipalDenAlcada, 2);
				mPrinterDPP.setPageXY(0, alcadaTitolApartat + 10);
				
				impFormatDte = Utilities.FormatStrToStrMoneda((denuncia.getImpdenunc()+"\u20ac"));

				// Institution "30001" prints a dash instead of the reduced amount.
				if(IniciBBDD.institucio.getCodInstit().equals("30001"))
					impFormatDte = "-";				

				mPrinterDPP.printTaggedText("{reset}{center}{s}" + impFormatDte + "{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 128, colPrincipalDenAlcada, 1, 1);
				
				// Puntos
				mPrinterDPP.setPageRegion(256, valor, 128, colPrincipalDenAlcada, 0);
				mPrinterDPP.setPageXY(0, espaiInferiorApartat);

				mPrinterDPP.printTaggedText("{reset}{center}{b}{s}" + getString(R.string.pa_punts) + "{br}");

				mPrinterDPP.drawPageRectangle(0, 0, 128, rowPrincipalDenAlcada, 2);
				mPrinterDPP.setPageXY(0, alcadaTitolApartat + 10);
				
				String puntos = PreviewActivity.auxInfrac[5];
				// A null points value prints "0", and institution "30001" prints a dash whatever
				// the value.
				puntos = (puntos == null)? "0" : puntos;
				puntos = (IniciBBDD.institucio.getCodInstit().equals("30001"))? "-" : puntos;
				mPrinterDPP.printTaggedText("{reset}{center}{s}" + puntos + "{br}");
	        	
				mPrinterDPP.drawPageFrame(0, 0, 128, colPrincipalDenAlcada, 1, 1);
				valor = valor + colPrincipalDenAlcada;
				
				//Motivo no notificacion
				
				String motivoNoNoti = Utilities.JustificaText(denuncia.getDescripcioNoNoti().replace("\n", ""), 41 ,false) + "\n";				

				// The height is computed from the justified text, while the box prints the
				// original description in upper case.
				AlcadaCamp = Utilities.CalculaAlcadaCamp(motivoNoNoti, rowPrincipalDenAlcada, rowPrincipalDenAlcada);
				
				mPrinterDPP.setPageRegion(0, valor, 384, AlcadaCamp, 0);
				mPrinterDPP.setPageXY(0, espaiInferiorApartat);

				mPrinterDPP.printTaggedText("{reset}{center}{b}{s}" + getString(R.string.pa_motiunonoti) + "{br}", "Cp1252");
				mPrinterDPP.drawPageRectangle(0, 0, 384, rowPrincipalDenAlcada , 2);
	        	
				mPrinterDPP.setPageXY(0, alcadaTitolApartat + 10);
				

				mPrinterDPP.printTaggedText("{reset}{center}{s}" + denuncia.getDescripcioNoNoti().toUpperCase() + "{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 384, AlcadaCamp, 1, 1);
				valor = valor + AlcadaCamp;
			
				// Imprimir
				mPrinterDPP.printPage();

				mPrinterDPP.selectStandardMode();
				mPrinterDPP.feedPaper(10);
				
			} catch (IOException e) {
				// Only IOException is caught; its dialog closes the activity, while a runtime
				// exception propagates to the calling thread.
				error(R.drawable.page, getString(R.string.failed_print_page) + ". " + e.getMessage());
			}		
		}
	    
	    /**
	     * Prints a 1-dot-high frame tamanho dots wide as a rule; imprimir passes 384, the width of
	     * the main page.
	     */
	    private void doPrintSeparator(int tamanho) {
	        try {
	        	mPrinterDPP.reset();
				mPrinterDPP.selectPageMode();
				mPrinterDPP.setPageRegion(0, 0, tamanho, 1, 0);
				mPrinterDPP.drawPageFrame(0, 0, tamanho, 1, 1, 1);
				mPrinterDPP.printPage();
				mPrinterDPP.selectStandardMode();
	            
	        } catch (IOException e) {
	            error(R.drawable.page, getString(R.string.failed_print_page) + ". " + e.getMessage());
	        }
	    }
	    
	    /**
	     * Prints the text in standard mode with the small-font tag, followed by a 10 feed.
	     */
	    private void doPrintStandardText(String text) {
	        try {
	        	mPrinterDPP.reset();
	        	mPrinterDPP.selectStandardMode();
	        	mPrinterDPP.printTaggedText("{reset}{s}" + text + "{br}", "Cp1252");
				mPrinterDPP.feedPaper(10);
	        } catch (IOException e) {
	            error(R.drawable.page, getString(R.string.failed_print_page) + ". " + e.getMessage());
	        }
	    }
	    
	    /**
	     * Three contents are possible: the bulletin number when anulcodibarres is "1"; the barcode
	     * number minus its last 2 characters with a caption when modalitat is "2"; otherwise the
	     * full number when Xaloc is "1", or the number minus its last 3 characters. Example:
	     * "1234567890" prints "12345678" for modalitat "2" and "1234567" in the default case.
	     */
	    private void doPrintBarcode() {
	        try{
		    	mPrinterDPP.reset();
		        mPrinterDPP.setBarcode(1, false, 2, 0, 100);
		        String butId;
		
		        // Any exception in this first part, such as a null modalitat or barcode number,
		        // ends the method without printing.
		        try {	        	
		        	if(anulcodibarres!=null && anulcodibarres.equals("1")){
		        		
		        		mPrinterDPP.printBarcode(75, denuncia.getButlleti());			        	
		        		return;
		        	}
		        	butId = denuncia.getBarCodeNumber();		        		
		        		
		        	// Removes the last 2 characters; a number shorter than 2 characters throws and
		        	// the catch returns.
		        	if(modalitat.equals("2")){
		        		mPrinterDPP.printBarcode(75, butId.substring(0, butId.length()-2));
		        		String butlleti = butId.substring(0, butId.length()-2);
			        	mPrinterDPP.printTaggedText("{reset}{center}" + butlleti +"{br}");
			        	return;
		        	}
		        } catch(Exception e){
		        	return;
		        }
		        
		        try {
		        	// Amb Xaloc s'imprimeix el codi sencer; si no, sense els 3 darrers caracters
		        	if(IniciBBDD.institucio.getXaloc().equals("1")){
		        		mPrinterDPP.printBarcode(75, butId);
		        		String butlleti = butId;
			        	mPrinterDPP.printTaggedText("{reset}{center}" + butlleti +"{br}");
		        	}else{
		        		mPrinterDPP.printBarcode(75, butId.substring(0, butId.length()-3));
		        		String butlleti = butId.substring(0, butId.length()-3);
				        mPrinterDPP.printTaggedText("{reset}{center}" + butlleti +"{br}");
		        	}
		        } catch(Exception e){
		        	try{
		        		mPrinterDPP.printBarcode(75, butId.substring(0, butId.length()-3));
		        		String butlleti = butId.substring(0, butId.length()-3);
			        	mPrinterDPP.printTaggedText("{reset}{center}" + butlleti +"{br}");
		        	}catch(Exception e1){
		        		
		        	}		            
		        }
	        
		    } catch (IOException e) {
	            error(R.drawable.barcode, getString(R.string.failed_print_barcode) + ". " + e.getMessage());
	        }
	    }
	    
	    /**
	     * Prints the annulation page: an optional 33-dot title, an 80-dot key band, an 80-dot row
	     * with amount and date, and a second amount row when zbimpanul2 has a value. With
	     * codianulacio "2" the amount labels get the dialog title appended. Any exception is
	     * swallowed, so a failure before printPage prints nothing.
	     */
	    private void doPrintAnulacio() {
	    	 
	    	String ttlctrl = "";
	    	if(codianulacio.equals("2")){
	    		ttlctrl = getString(R.string.anular_dialog_title);    	    		    		
	    	}
	   
	    	try{
				valor = 0;
				
				mPrinterDPP.reset();
				mPrinterDPP.selectPageMode();
				mPrinterDPP.selectCodetable(13);

				if(codianulacio.equals("2")){
					mPrinterDPP.setPageRegion(0, valor, 384, 33, 0);
				}else{
					mPrinterDPP.setPageRegion(0, valor, 384, 33, 0);						
					}


				// With the title left out, valor stays 0 and the key band moves to the top.
				if(!noprintRotulAnul) {
					mPrinterDPP.setPageXY(0, 8);
					mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_anulacio) + "{br}", "Cp1252");
					mPrinterDPP.drawPageRectangle(0, 0, 384, 33, 2);
	        	
					valor = valor + 33;
				}

				mPrinterDPP.setPageRegion(0, valor, 384, 80, 0);			
				mPrinterDPP.setPageXY(0, 23);
				// "0" prints the key built from the bulletin number; "1" prints the electronic
				// code stored on the Denuncia, both large and centered.
				if(entitatAnulacio.equals("0")) {
					mPrinterDPP.printTaggedText("{reset}{center}{h}{w}" + UtlButlleti.getClauAnulacio(denuncia.getButlleti()) + "{br}", "Cp1252");
					mPrinterDPP.drawPageFrame(0, 0, 384, 80, 1, 1);
				}else if(entitatAnulacio.equals("1")){
					String idTerminal =  Principal.idterminal;
					if(Principal.idterminal.length() == 3 && Principal.idterminal.startsWith("0"))
						idTerminal = Principal.idterminal.substring(1,3);
					
					String idInfrac = denuncia.getIdInfraccio();
					String fineType = UtlButlleti.getFineType(idInfrac);
					String tempsAnul = UtlButlleti.getTempsAnulacio(idInfrac);
					String clauAnulElectronica = denuncia.getAnulcod();
					mPrinterDPP.printTaggedText("{reset}{center}{h}{w}" + clauAnulElectronica + "{br}", "Cp1252");
					mPrinterDPP.drawPageFrame(0, 0, 384, 80, 1, 1);
				}
	        	
				// Advances past the key band even when no key was printed.
				valor = valor + 80;				
				
				// 200 + 184 = 384 dots for the amount and date boxes.
				mPrinterDPP.setPageRegion(0, valor, 200, 80, 0);
	        	
				mPrinterDPP.setPageXY(0, 6);
				mPrinterDPP.printTaggedText("{reset}{center}{b}{s}" + getString(R.string.pa_impanul) + " " + ttlctrl + "{br}", "Cp1252");
				mPrinterDPP.drawPageRectangle(0, 0, 200, 32, 2);
	        	
				mPrinterDPP.setPageXY(0, 45);
				mPrinterDPP.printTaggedText("{reset}{center}{s}" + Utilities.FormatStrToStrMoneda(denuncia.getZbimpanul()) + "\u20ac {/h}{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 200, 80, 1, 1);
	        	
				mPrinterDPP.setPageRegion(200, valor, 184, 80, 0);
				mPrinterDPP.setPageXY(0, 6);
				mPrinterDPP.printTaggedText("{reset}{center}{b}{s}" + getString(R.string.pa_dataanul) + "{br}", "Cp1252");
				mPrinterDPP.drawPageRectangle(0, 0, 184, 32, 2);
				mPrinterDPP.setPageXY(0, 45);
				
	        	String zbdataanul=denuncia.getZbdataanul();
	        	// replace swaps the four characters at positions 6–9 for the last two of them,
	        	// shortening a four-digit year in a dd/MM/yyyy layout to two digits. A non-empty
	        	// string shorter than 10 characters throws, and the outer catch then drops the
	        	// whole page.
	        	if(!zbdataanul.equals(""))
	        		zbdataanul= zbdataanul.replace(zbdataanul.substring(6, 10), zbdataanul.substring(8, 10));
	        	
	        	// With no stored annulation date, getTempsfixe1 is shortened the same way and used
	        	// instead.
	        	String AMD=denuncia.getTempsfixe1();
	        	if(zbdataanul.equals("") && AMD!=null && !AMD.equals(""))
	        		zbdataanul=AMD.replace(AMD.substring(6, 10), AMD.substring(8, 10));
	        	
				mPrinterDPP.printTaggedText("{reset}{center}{s}" + zbdataanul + "{/h}{br}"); 
	        	
				mPrinterDPP.drawPageFrame(0, 0, 184, 80, 1, 1);	        	
				
				
				valor = valor + 80;
				
				String zbimpanul2=denuncia.getZbimpanul2();
				
				///AÑADIMOS LA IMPRESION DEL IMPORTE DE DESCUENTO Y DATA DE ANULACION EN CASO DE TENER DATOS
				
				if(zbimpanul2!= null && !zbimpanul2.equals("") && !zbimpanul2.equals("0")){				
					mPrinterDPP.setPageRegion(0, valor, 220, 80, 0);
		        	
					mPrinterDPP.setPageXY(0, 6);
					mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_impanul) + " " + ttlctrl +"{br}", "Cp1252");
					
					mPrinterDPP.drawPageRectangle(0, 0, 220, 32, 2);
		        	
					mPrinterDPP.setPageXY(0, 34);
					mPrinterDPP.printTaggedText("{reset}{center}{h}{w}" + Utilities.FormatStrToStrMoneda(zbimpanul2) + "\u20ac {/h}{br}", "Cp1252");
					mPrinterDPP.drawPageFrame(0, 0, 220, 80, 1, 1);
		        	
					mPrinterDPP.setPageRegion(220, valor, 345, 80, 0);
					mPrinterDPP.setPageXY(0, 6);
					mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_dataanul) + "{/h}{br}", "Cp1252");
					mPrinterDPP.drawPageRectangle(0, 0, 345, 32, 2);
					mPrinterDPP.setPageXY(0, 34);
					

					zbdataanul=denuncia.getZbdataanul2();
			    		
			    	if(!zbdataanul.equals(""))
			    		zbdataanul = zbdataanul.replace(zbdataanul.substring(6, 10), zbdataanul.substring(8, 10));
					
			    	AMD=denuncia.getTempsfixe2();
					if(zbdataanul.equals("") && AMD!=null && !AMD.equals(""))
						zbdataanul=AMD.replace(AMD.substring(6, 10), AMD.substring(8, 10));
					
					
					mPrinterDPP.printTaggedText("{reset}{center}{h}{w}" + zbdataanul + "{/h}{br}"); 
		        	
					mPrinterDPP.drawPageFrame(0, 0, 345, 80, 1, 1);
					
					// The shortened second date is written back to the Denuncia as a side effect
					// of printing.
					denuncia.setDataAnul2(zbdataanul);
				valor = valor + 80;
				
				}	
			
				// Imprimir
				mPrinterDPP.printPage();

				mPrinterDPP.selectStandardMode();
				mPrinterDPP.feedPaper(10);
	    		
	    	}catch(Exception e){
	    		e.getMessage();
	    	}
	               
	    }	    

	    /**
	     * Prints an empty 565×160 frame as space for a handwritten signature, then feeds 10 in
	     * page mode and 10 more in standard mode.
	     */
	    private void doPrintSignatura(){
	    	try {
				valor = 0;
				
				mPrinterDPP.reset();
				mPrinterDPP.selectPageMode();
				mPrinterDPP.selectCodetable(13);
				
				mPrinterDPP.setPageRegion(0, valor, 565, 200, 0);
	            
				mPrinterDPP.setPageXY(0, 4);
			    
			    mPrinterDPP.drawPageFrame(0, 0, 565, 160, 1, 1);
				mPrinterDPP.printPage();

				mPrinterDPP.feedPaper(10);
				
				mPrinterDPP.selectStandardMode();
				mPrinterDPP.feedPaper(10);
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	
	    }
	    
	    private void doPrintTextLegal(){
	    	
	    	try {
	 			// The region height is computed from the institution's legal text before the page
	 			// starts.
	 			AlcadaCamp = Utilities.CalculaAlcadaCamp(IniciBBDD.institucio.getTextLegal(), 32,41, 32);
	 			
				valor = 0;
				
				mPrinterDPP.reset();
				mPrinterDPP.feedPaper(10);
				mPrinterDPP.selectPageMode();
				mPrinterDPP.selectCodetable(14);
				
				mPrinterDPP.setPageRegion(0, valor, 565, AlcadaCamp, 0);
	            
				mPrinterDPP.setPageXY(0, 4);
				// Printed in small font inside a region of the computed height, using code table
				// 14 instead of the 13 used elsewhere.
				mPrinterDPP.printTaggedText("{reset}{s}" + IniciBBDD.institucio.getTextLegal() + "{/s}{br}", "Cp1252");
				
				valor+=AlcadaCamp;
			   
				mPrinterDPP.printPage();
				mPrinterDPP.selectStandardMode();

			} catch (Exception e) {
				
			}
	    	
	    	
	    }
	    
	   
	    /**
	     * Chooses the legal text image. With multidioma "1" it tries txtDen_<INE>.png first.
	     * Otherwise, or if that does not decode, type "S" uses txtConv.png, "D" uses txtDenPol.png
	     * and other types use txtDen_<zone>.png, or txtDen.png when that file is missing. With no
	     * image it prints the institution's text instead, but only if that text is longer than 10
	     * characters.
	     */
	    private void doPrintTextLegalImg() {
	    	Boolean multidioma = Boolean.valueOf(IniciBBDD.institucio.getMultidioma().equals("1"));   	
			Bitmap bitmap = null;
			
			if(multidioma){
				String tempFile = IniciBBDD.session.getArrelApp_dades() + "txtDen_"+denuncia.getCodiINE()+".png";
				File check = new File(tempFile);
				
				if(check.exists() && check.isFile()){
					bitmap = BitmapFactory.decodeFile(tempFile);
				}
			}
			// A missing "S" or "D" file leaves the bitmap null and goes to the text fallback; for
			// other types decodeFile returns null when the default file cannot be decoded.
			if(bitmap == null){
				if(denuncia.getTipusbutlleti().equals("S")){
					if(Utilities.chkfile(getApplicationContext(), IniciBBDD.session.getArrelApp_dades() + "txtConv.png"))
			    		bitmap = BitmapFactory.decodeFile(IniciBBDD.session.getArrelApp_dades() + "txtConv.png");
				}else if(denuncia.getTipusbutlleti().equals("D")){
					
					if(Utilities.chkfile(getApplicationContext(), IniciBBDD.session.getArrelApp_dades() + "txtDenPol.png"))
			    		bitmap = BitmapFactory.decodeFile(IniciBBDD.session.getArrelApp_dades() + "txtDenPol.png");
					
				}else{
					if(Utilities.chkfile(getApplicationContext(), IniciBBDD.session.getArrelApp_dades() + "txtDen_"+denuncia.getZona()+".png"))
						bitmap = BitmapFactory.decodeFile(IniciBBDD.session.getArrelApp_dades() + "txtDen_"+denuncia.getZona()+".png");
					else
						bitmap = BitmapFactory.decodeFile(IniciBBDD.session.getArrelApp_dades() + "txtDen.png");
				}
			}
			if (bitmap == null) {
				if(IniciBBDD.institucio.getTextLegal()!=null && !IniciBBDD.institucio.getTextLegal().equals("") && IniciBBDD.institucio.getTextLegal().length()>10){
					doPrintTextLegal();
				}
			} else {
		    	int wtl = bitmap.getWidth();
	            int htl = bitmap.getHeight();
	            int[] pixtl = new int[wtl * htl];

	            bitmap.getPixels(pixtl, 0, wtl , 0, 0, wtl, htl);
	           

	            try {
	            	mPrinterDPP.reset();
					mPrinterDPP.selectStandardMode();
					mPrinterDPP.feedPaper(10);
					mPrinterDPP.printImage(pixtl, wtl, htl, 0, false);	
					mPrinterDPP.feedPaper(20);
				} catch (IOException e) {
	                error(R.drawable.image, getString(R.string.failed_print_image) + ". " + e.getMessage());
	            }	           
	    	}
	    }

	    private void doFeedPaper(int size){
	    	try{	    	    	
	    	    // Any failure is ignored, including a printer that was never connected.
	    	    mPrinterDPP.feedPaper(size);
	    	    
	    	} catch (Exception e) {
	    	    
	    	}	    	
	    }
	    
	    //Muestra un dialogo
	    private void dialog(final int iconResource, final String title, final String msg) {
	        // Shows a dialog on the UI thread; unlike error(), dismissing it leaves the activity
	        // open.
	        mHandler.post(new Runnable() {
	            @Override
	            public void run() {
	                AlertDialog dlg = new AlertDialog.Builder(PrinterActivityDPP250_Castelldefels.this, R.style.AlertDialog).setTitle(title).setMessage(msg).create();
	                dlg.setIcon(iconResource);
	                dlg.show();
	            }
	        });
	    }

	    //monta el dialogo de error
		private void error(final int iconResource, final String msg) {
	        // Only posts the dialog, so the calling print thread keeps running and may still start
	        // the next activity. Dismissing the dialog finishes this activity.
	        mHandler.post(new Runnable() {
	            @Override
	            public void run() {
	                AlertDialog dlg = new AlertDialog.Builder(PrinterActivityDPP250_Castelldefels.this, R.style.AlertDialog).setTitle("Error").setMessage(msg).create();
	                dlg.setIcon(iconResource);
	                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
	                    @Override
	                    public void onDismiss(DialogInterface dialog) {
	                    	PrinterActivityDPP250_Castelldefels.this.finish();
	                    }
	                });
	                dlg.show();
	             
	            }
	        });
	    }
		// Muestra la informacion del printer.
		private void setPrinterInfo(final int iconResource, final String name) {
	        // Posted because it is called from the connect thread, and views may only change on
	        // the UI thread.
	        mHandler.post(new Runnable() {
	            @Override
	            public void run() {
	            	
	            	ImageView imageView = (ImageView) findViewById(R.id.icon);
	                imageView.setImageResource(iconResource);
	            	
	            	TextView textView = (TextView) findViewById(R.id.name);
	            	textView.setText(name);  
	                
	            }
	        });
	    }
		
	    /**
	     * Payment receipt laid out at fixed positions from RebutPagNoNom values. Header at y=0, a
	     * row at y=100 of bulletin, date, time and amount (185 + 145 + 90 + 145 = 565), the
	     * collecting agent at y=165, and the payment text and a dashed line at y=380 and 412. The
	     * page is printed and a 100 feed follows.
	     */
	    private void doPrintRebut() {
	      
	        try {
	        	mPrinterDPP.reset();
				mPrinterDPP.selectPageMode();
				mPrinterDPP.setPageRegion(0, 0, 600, 80, 0);
	            
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_rebutpag)+"{br}");
				
		    	
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}{center}"+IniciBBDD.institucio.getTxtCapcalera()+"{br}", "Cp1252");
				
				mPrinterDPP.setPageRegion(0, 100, 185, 65, 0);
				
				//butlleti
				mPrinterDPP.setPageXY(0, 4);
				// Replacing "?" in the label keeps that character out of the printed text.
				mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_butlleta).replace("?", "I")+"{br}", "Cp1252");
				
				mPrinterDPP.drawPageRectangle(0, 0, 185, 32, 2);
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}{center}"+RebutPagNoNom.strButlletiPag+"{br}");
				
				mPrinterDPP.drawPageFrame(0, 0, 185, 65, 1, 1);
				
				//Fecha
				mPrinterDPP.setPageRegion(185, 100, 145, 65, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_data)+"{br}");

				mPrinterDPP.drawPageRectangle(0, 0, 145, 32, 2);
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}{center}"+RebutPagNoNom.strDataPag+"{br}");
				mPrinterDPP.drawPageFrame(0, 0, 145, 65, 1, 1);
	        	
				//hora
				mPrinterDPP.setPageRegion(330, 100, 90, 65, 0);
	            
				mPrinterDPP.setPageXY(0, 4);
				
				mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_hora)+"{br}", "Cp1252");
				mPrinterDPP.drawPageRectangle(0, 0, 90, 32, 2);

				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}{center}"+RebutPagNoNom.strHoraPag+"{br}");

				mPrinterDPP.drawPageFrame(0, 0, 90, 65, 1, 1);

				
				//import
				mPrinterDPP.setPageRegion(420, 100, 145, 65, 0);
	            
				mPrinterDPP.setPageXY(0, 4);	        	
				mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_import).replace(" / ", "/")+"{br}");
				
				mPrinterDPP.drawPageRectangle(0, 0, 145, 32, 2);
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}{center}"+Utilities.FormatStrToStrMoneda(RebutPagNoNom.strImpPag)+"\u20ac{br}", "Cp1252");

				mPrinterDPP.drawPageFrame(0, 0, 145, 65, 1, 1);
	        	
				// Fixed positions instead of accumulated heights: the agent box starts at 165 =
				// 100 + 65, just under the first row.
				valor = 165;
					
				//agent que efectuo el cobro
				mPrinterDPP.setPageRegion(0, valor, 565, 65, 0);
	            
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_agentefectuacob).replace("?", "U")+"{br}", "Cp1252");
				
				mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
				mPrinterDPP.setPageXY(0, 34);
				
				mPrinterDPP.printTaggedText("{reset}{center}"+IniciBBDD.session.getUsuari().toString()+"{br}");
				
				mPrinterDPP.drawPageFrame(0, 0, 565, 65, 1, 1);
	        	
				// Jumps from 230, the bottom of the agent box, to 380, leaving 150 dots empty.
				valor = 380;
				
				//imprimir form
				mPrinterDPP.setPageRegion(0, valor, 565, 32, 0);
	            
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_pagrealitzat)+"{br}");
				
				mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
				mPrinterDPP.setPageXY(0, 34);
				
				
				valor += 32;
				
				
				//imprimir form
				mPrinterDPP.setPageRegion(0, valor, 565, 32, 0);
	            
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}------------------------------{br}");
				
				mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
				mPrinterDPP.setPageXY(0, 34);
				
				// Imprimir
								
				mPrinterDPP.printPage();

				mPrinterDPP.selectStandardMode();
				mPrinterDPP.feedPaper(100);
				
			} catch (IOException e) {
				error(R.drawable.page, getString(R.string.failed_print_page) + ". " + e.getMessage());
			}		
		}
	    
	    /**
	     * Parking receipt with fixed Catalan labels. It prints the ticket number, the device's
	     * current date and time, the user, the plate and a fixed amount of 5, plus a valid-until
	     * line for today. The layout follows doPrintRebut; plate and amount share a row of 282 +
	     * 282 = 564 dots at y=165, and the page ends with a 150 feed.
	     */
	    private void doPrintRebutAparcare() {
		      
	        try {
	        	mPrinterDPP.reset();
				mPrinterDPP.selectPageMode();
				mPrinterDPP.setPageRegion(0, 0, 600, 80, 0);
	            
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}REBUT DE PAGAMENT{br}");
				
		    	
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}{center}"+IniciBBDD.institucio.getTxtCapcalera()+"{br}");
				
				mPrinterDPP.setPageRegion(0, 100, 185, 65, 0);
				
				//ticket
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}TICKET{br}");
				
				mPrinterDPP.drawPageRectangle(0, 0, 185, 32, 2);
				mPrinterDPP.setPageXY(0, 34);

		        //Get the current date as a string
		        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		        // Formatted with the default locale and the device clock when the receipt is
		        // printed.
		        String currentDate = sdf.format(new Date());
		        
				mPrinterDPP.printTaggedText("{reset}{center}"+denuncia.getNumTicket() +"{br}");
				
				mPrinterDPP.drawPageFrame(0, 0, 185, 65, 1, 1);
				
				//Fecha
				mPrinterDPP.setPageRegion(185, 100, 145, 65, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}DATA{br}");

				mPrinterDPP.drawPageRectangle(0, 0, 145, 32, 2);
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}{center}"+currentDate+"{br}");
				mPrinterDPP.drawPageFrame(0, 0, 145, 65, 1, 1);
	        	
				//hora
				mPrinterDPP.setPageRegion(330, 100, 90, 65, 0);

		        //Get the current hour as a string
		        SimpleDateFormat sdfHour = new SimpleDateFormat("HH:mm");
		        String currentHour = sdfHour.format(new Date());
		        
				mPrinterDPP.setPageXY(0, 4);
				
				mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_hora)+"{br}", "Cp1252");
				mPrinterDPP.drawPageRectangle(0, 0, 90, 32, 2);

				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}{center}"+currentHour+"{br}");

				mPrinterDPP.drawPageFrame(0, 0, 90, 65, 1, 1);

				
				//operari
				mPrinterDPP.setPageRegion(420, 100, 145, 65, 0);
	            
				mPrinterDPP.setPageXY(0, 4);
				
				
				mPrinterDPP.printTaggedText("{reset}{center}{b}OPERARI{br}");
				
				mPrinterDPP.drawPageRectangle(0, 0, 145, 32, 2);
				mPrinterDPP.setPageXY(0, 34);
				
				mPrinterDPP.printTaggedText("{reset}{center}"+IniciBBDD.session.getUsuari().toString()+"{br}");

				mPrinterDPP.drawPageFrame(0, 0, 145, 65, 1, 1);
	        	
				valor = 165;
				
				//Matricula
				mPrinterDPP.setPageRegion(0, valor, 282, 80, 0);
	            
				mPrinterDPP.setPageXY(0, 4);
				
				
				mPrinterDPP.printTaggedText("{reset}{center}{b}MATRICULA{br}");
				
				mPrinterDPP.drawPageRectangle(0, 0, 282, 32, 2);
				mPrinterDPP.setPageXY(0, 34);
				
				
				mPrinterDPP.printTaggedText("{reset}{center}{h}{w}"+denuncia.getMatricula()+"{br}");
				
				mPrinterDPP.drawPageFrame(0, 0, 282, 80, 1, 1);
	        	
				
				//Importe
				mPrinterDPP.setPageRegion(282, valor, 282, 80, 0);
	            
				mPrinterDPP.setPageXY(0, 4);
				
				
				mPrinterDPP.printTaggedText("{reset}{center}{b}IMPORT{br}");
				
				mPrinterDPP.drawPageRectangle(0, 0, 282, 32, 2);
				mPrinterDPP.setPageXY(0, 34);
				// The amount is always "5", whatever the ticket.
				String import1="5";

				mPrinterDPP.printTaggedText("{reset}{center}{h}{w}"+Utilities.FormatStrToStrMoneda(import1)+"\u20ac{br}", "Cp1252");
				
				mPrinterDPP.drawPageFrame(0, 0, 282, 80, 1, 1);
				valor = valor + 80;
				
				//Valid fins
				SimpleDateFormat sdfTime = new SimpleDateFormat("dd/MM/yyyy 18:00");
		        String currentTime = sdfTime.format(new Date());
		        
				mPrinterDPP.setPageRegion(0, valor, 565, 80, 0);
	            
				mPrinterDPP.setPageXY(0, 4);
				
				
				mPrinterDPP.printTaggedText("{reset}{center}{b}VALID FINS{br}");
				
				mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
				mPrinterDPP.setPageXY(0, 34);
				
				mPrinterDPP.printTaggedText("{reset}{center}{h}{w}"+currentTime+"{br}");
				
				mPrinterDPP.drawPageFrame(0, 0, 565, 80, 1, 1);
				
				// Advances 200 past the 80-dot validity box, leaving 120 dots empty before the
				// payment line.
				valor = valor + 200;
				
				//imprimir form
				mPrinterDPP.setPageRegion(0, valor, 565, 32, 0);
	            
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}PAGAMENT REALITZAT EN METALIC{br}");
				
				mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
				mPrinterDPP.setPageXY(0, 34);
				
				
				valor += 32;				
				
				//imprimir form
				mPrinterDPP.setPageRegion(0, valor, 565, 32, 0);
	            
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}------------------------------{br}");
				
				mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
				mPrinterDPP.setPageXY(0, 34);
				
				// Imprimir
								
				mPrinterDPP.printPage();

				mPrinterDPP.selectStandardMode();
				mPrinterDPP.feedPaper(150);
				
			} catch (IOException e) {
				error(R.drawable.page, getString(R.string.failed_print_page) + ". " + e.getMessage());
			}		
		}

}
