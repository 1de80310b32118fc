package com.android.SOM_PDA;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Denuncia;
import com.SingletonDenuncia;
import com.UtlButlleti;
import com.android.SOM_PDA.Bluetooth.Connectors.IBluetoothConnector;
import com.datecs.api.printer.Printer;
import com.datecs.api.printer.PrinterInformation;
import com.utilities.Utilities;
import com.zebra.android.comm.BluetoothPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionException;
import com.zebra.android.printer.ZebraPrinter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PrinterActivityZebraZB extends Activity {

	public int AlcadaCamp;
	public int valor;

	/**
	 * Taken from SingletonDenuncia in onCreate; every ticket field that zebra prints comes from
	 * it, so it must be set before a print starts.
	 */
	private Denuncia denuncia;
	/**
	 * Written by mConnectThread and read by zebra when it opens the Bluetooth link, so a print
	 * only reaches a printer after the connect thread has stored the address.
	 */
	private String MACaddress;

	// Create a new ZebraPrinter instance
	protected ZebraPrinter printer;

	private PrinterInformation mPrinterDPPInfo;
	private IBluetoothConnector mBthConnector;
	private Printer mPrinterDPP;

	/**
	 * Created by the runnable that showProgress posts and closed by the one that dismissProgress
	 * posts, both on the UI thread.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Set only in zebra's catch block; the print thread checks it so that on failure it skips
	 * navigation and leaves the error dialog, whose dismissal finishes the activity, in charge. No
	 * shown code sets it back to false.
	 */
	private volatile boolean mPrintError;

	/**
	 * Built while the activity is being constructed on the main thread, so the runnables posted to
	 * it run on the UI thread; this is how worker threads show dialogs and update views.
	 */
	private final Handler mHandler = new Handler(); 

	private Button print_page;
	private Button print_rebut;

	// Create a connection (BT) 
	protected ZebraPrinterConnection zebraPrinterConnection;
	
	/**
	 * Reapplies the app's language setting after a configuration change, such as a rotation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Utilities.SetIdioma(getApplicationContext());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.printer);
		
		denuncia = SingletonDenuncia.getInstance().getDenuncia();
		
		print_page = (Button) this.findViewById(R.id.print_page);
		print_rebut = (Button) this.findViewById(R.id.print_rebut);
		
		// "R" enables only the receipt button, "B" only the page button, and any other value
		// disables both and shows a toast. equals is called on Principal.Imprimeix, so that value
		// must not be null.
		if (Principal.Imprimeix.equals("R")){
			this.print_page.setEnabled(false);
			this.print_rebut.setEnabled(true);
		}
		else if (Principal.Imprimeix.equals("B")){
			this.print_page.setEnabled(true);
			this.print_rebut.setEnabled(false);
		}
		else {
			this.print_page.setEnabled(false);
			this.print_rebut.setEnabled(false);
			Toast.makeText(getApplicationContext(), R.string.prn_impconnectada, Toast.LENGTH_LONG).show();

		}

		findViewById(R.id.print_page).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Disabling the button before the worker starts stops a second tap from starting
				// another print on the same Bluetooth address.
				print_page.setEnabled(false);
				new Thread() {
					@Override
					public void run() {
						// Safe on the worker thread because showProgress only posts to mHandler;
						// zebra then blocks this thread until all commands are sent.
						showProgress(R.string.printing_page);
						zebra();
						dismissProgress();
						// After a failure the activity stays open; the error dialog posted by
						// zebra finishes it once dismissed.
						if (mPrintError) {
							return;
						}
						Intent it = new Intent(PrinterActivityZebraZB.this, Principal.class);
						// Only tickets of type "Z" pass the postPrint flag back to Principal.
						if (NovaDenTab.TipusButlleti.equals("Z")){
							it.putExtra("postPrint", true);							
						}
			    	    // CLEAR_TOP brings back an existing Principal and removes the activities
			    	    // above it, this one included.
			    	    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(it);
					}
				}.start();
				
			}
		});

		findViewById(R.id.print_rebut).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				print_rebut.setEnabled(false);
				new Thread() {
					@Override
					public void run() {
					}
				}.start();
				
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A Thread starts only once; on a later start the exception is ignored.
		try {
			mConnectThread.start();
		} catch (IllegalThreadStateException e) {
		}
	}

	/**
	 * Closes the Bluetooth connector when the activity leaves the screen; a failing close is only
	 * logged.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (mBthConnector != null) {
			try {
				mBthConnector.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The final true makes the dialog indeterminate. The runnable runs later on the UI thread, so
	 * mProgressDialog is assigned only after this call returns.
	 */
	private void showProgress(final String str) {
		mHandler.post(new Runnable() {
			public void run() {		
				mProgressDialog = ProgressDialog.show(
						PrinterActivityZebraZB.this, 
						PrinterActivityZebraZB.this.getString(R.string.please_wait), 
						str, 
						true
						);
			}
		});

	}

	/**
	 * The string is resolved on the calling thread, and only the text is posted.
	 */
	private void showProgress(int resId) {
		showProgress(getString(resId));
	}

	/**
	 * Has to follow a showProgress call. The handler runs posts in order, so this dismiss sees the
	 * dialog created by the earlier post.
	 */
	private void dismissProgress() {
		mHandler.post(new Runnable() {
			public void run() {		
				mProgressDialog.dismiss();
			}
		});
	}

	/**
	 * A failure goes to error, so the user sees the message and the activity finishes when the
	 * dialog is dismissed.
	 */
	private void doPrintSelfTest() {
		try {
			mPrinterDPP.printSelfTest();
		} catch (IOException e) {
			error(
					R.drawable.selftest,
					getString(R.string.failed_print_self_test) + ". " + e.getMessage());
		}
	}

	private void doPrintPage() {
	}
	
	private void doPrintPageEco() {
	}	

	private void doFeedPaperFinal() {		
	}

	private void doPrintRebut() {	
	}

	private void doPrintAnulacio() {		
	}
	
	/**
	 * Loads logo.png from the app's data root and turns it into a CPCL EG graphic at 0,0, which
	 * zebra appends right after the label header. Any exception during decoding or conversion
	 * yields an empty string, so the ticket still prints without the logo.
	 */
	private String doPrintLogo() {
		Bitmap bmp;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inScaled = false;
			opts.inDither = false;

			bmp = BitmapFactory.decodeFile(IniciBBDD.session.getArrelApp_dades() + "logo.png");
			ParseBitmap mParseBitmap = new ParseBitmap(bmp);
			return mParseBitmap.ExtractGraphicsDataForCPCL(0, 0);

		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Same conversion as doPrintLogo for txtDen.png, placed at the given offsets; any exception
	 * yields an empty string.
	 */
	private String doPrintTextLegalImg(int offsetX,int offsetY) {

		Bitmap bmp;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inScaled = false;
			opts.inDither = false;

			bmp = BitmapFactory.decodeFile(IniciBBDD.session.getArrelApp_dades()+ "txtDen.png");
			ParseBitmap mParseBitmap = new ParseBitmap(bmp);
			return mParseBitmap.ExtractGraphicsDataForCPCL(offsetX, offsetY);

		} catch (Exception e) {
			return "";
		}
	}

	private void doPrintTextLegal(Integer marginTop) {
	}

	/**
	 * Shows a titled alert from any thread by posting the build to the UI thread.
	 */
	private void dialog(final int resIconId, final String title,
			final String msg) {
		mHandler.post(new Runnable() {
			public void run() {
				AlertDialog aDialog = new AlertDialog.Builder(PrinterActivityZebraZB.this, R.style.AlertDialog).setTitle(title).setMessage(msg)
						.create();
				aDialog.setIcon(resIconId);
				aDialog.show();
			}
		});
	}

	/**
	 * Callable from any thread. Dismissing the alert finishes the activity, which is how every
	 * print or self-test failure ends this screen.
	 */
	private void error(final int resIconId, final String msg) {
		mHandler.post(new Runnable() {
			public void run() {
				AlertDialog aDialog = new AlertDialog.Builder(PrinterActivityZebraZB.this, R.style.AlertDialog)
				.setTitle("Error").setMessage(msg).create();
				aDialog.setIcon(resIconId);
				aDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
				aDialog.show();
			}
		});
	}

	/**
	 * Updates the icon and model name views through mHandler, so mConnectThread can call it.
	 */
	private void setPrinterInfo(final int resId, final String modelName) {
		mHandler.post(new Runnable() {
			public void run() {		
				((ImageView) findViewById(R.id.icon)).setImageResource(resId);
				((TextView) findViewById(R.id.name)).setText(modelName);
			}
		});
	}

	private final Thread mConnectThread = new Thread() {
		public void run() {
			String address = getIntent().getStringExtra("CONNECTION_STRING");
			showProgress(R.string.connecting);

			if (address.startsWith("bth://")) {
				String MACAddress = address.substring("bth://".length());
				MACaddress = MACAddress;

				setPrinterInfo(R.drawable.printer, "Zebra Printer");
				dismissProgress();
			} else {
				throw new IllegalArgumentException("Unsupported connection string");
			}
		}
	};

	/**
	 * Builds one CPCL label and sends it in many small writes on a single connection, ending with
	 * PRINT. The local y, plus K1, K3 and q1 as extra cursors, hold vertical positions in printer
	 * dots. Any exception anywhere aborts the label, sets mPrintError and shows the error dialog.
	 */
	private void zebra() {	
		ZebraPrinterConnection connection = null;
		try {

			// Instantiate the connection to the printer.
			connection = new BluetoothPrinterConnection(MACaddress);

			// Established Connection to Printer
			if (connection.isConnected()) {
				connection.close();
			}
			// Open the connection - physical connection is established here.
			connection.open();

			int y = 0;// linia vertical

			String tipusbutlleti = denuncia.getTipusbutlleti();
			// Label height in dots, a local that shadows the field of the same name. It starts at
			// 1600 and adds 350 for the payment barcode, 200 for a "Z" ticket with a non-empty
			// annulment amount and 400 for the legal text. With all three it is 2550.
			Integer AlcadaCamp = 1600;
			if (IniciBBDD.institucio.getPagCodiBarres() != 0) {
				AlcadaCamp = AlcadaCamp + 350;
			}

			if (NovaDenTab.TipusButlleti.equals("Z")) {
				if (!denuncia.getZbimpanul().equals("")) {
					AlcadaCamp = AlcadaCamp + 200;
				}
			}

			if(IniciBBDD.institucio.isOpc_textLegal()){
				AlcadaCamp = AlcadaCamp+400;
			}

			// CPCL header "! offset hres vres height qty": no offset, 200 dpi each way, the
			// computed height, one copy. The logo's EG command must follow it in the same label.
			String strToPrint ="! 0 200 200 "+ AlcadaCamp.toString()  +" 1\r\n"; //Encapçalament
			strToPrint += doPrintLogo();
			connection.write(strToPrint.getBytes());
			strToPrint = "";

			//QR Alternatiu
		  	if ((IniciBBDD.institucio.getCodiQr() != null)&&(!IniciBBDD.institucio.getCodiQr().equals(""))) { 
		  	    strToPrint = "B QR 400 " + y + " M 2 U 4\r\n" +
		  					"MA," + IniciBBDD.institucio.getCodiQr() + 
		  					"\r\nENDQR\r\n"; }
		  	strToPrint +="CENTER\r\n"; 
		  	connection.write(strToPrint.getBytes());

			y += 150;
			strToPrint = "SETBOLD 1\r\n";
			strToPrint += "TEXT 7 0 10 "+ y +" ";
			connection.write(strToPrint.getBytes());
			// Localized text goes through convertAscii so that characters above 126 become single
			// bytes; plain command text uses getBytes.
			connection.write(convertAscii(getString(R.string.pa_butlletadenun)));
			y += 27;
			strToPrint="\r\n";
			strToPrint+= "SETBOLD 0\r\n";
			strToPrint+= "TEXT 7 0 0 "+ y +" ";
			connection.write(strToPrint.getBytes());
			connection.write(convertAscii(IniciBBDD.institucio.getTxtCapcalera()));
			connection.write("\r\n".getBytes());
			// Table
			int fila = 33;
			y += 48;

			strToPrint = "LEFT\r\n"; 
			strToPrint+="\r\n"; 

			strToPrint+="SETBOLD 0\r\n";
            // Four columns with edges at 0, 210, 344, 423 and 575; 575 is the right edge that
            // every full-width box uses.
            strToPrint+="BOX 0 " + y + " 210 " + (y + 33) + " 0\r\n";
            strToPrint+="BOX 210 " + y + " 344 " + (y + 33) + " 0\r\n";
            strToPrint+="BOX 344 " + y + " 423 " + (y + 33) + " 0\r\n";
            strToPrint+="BOX 423 " + y + " 575 " + (y + 33) + " 0\r\n";

			strToPrint+= "SETBOLD 0\r\n";
			strToPrint+= "TEXT 5 0 40 "+ (y +10)+ " " + getString(R.string.pa_butlleta) +" \r\n";
			strToPrint+= "TEXT 5 0 240 "+ (y +10)+ " " + getString(R.string.pa_data) + " \r\n";
			strToPrint+= "TEXT 5 0 349 "+ (y +10)+ " " + getString(R.string.pa_hora) + " \r\n";
			strToPrint+= "TEXT 5 0 423 "+ (y +10)+ " " + getString(R.string.pa_matricula) + " \r\n";
			strToPrint+= "SETBOLD 0\r\n";
			y += fila;
	        strToPrint+="BOX 0 " + y + " 210 " + (y + 33) + " 0\r\n";
	        strToPrint+="BOX 210 " + y + " 344 " + (y + 33) + " 0\r\n";
	        strToPrint+="BOX 344 " + y + " 423 " + (y + 33) + " 0\r\n";
	        strToPrint+="BOX 423 " + y + " 575 " + (y + 33) + " 0\r\n";
			strToPrint += "TEXT 0 3 0 "+ (y+10)+ " "+ denuncia.getButlleti() +" \r\n";
			// Keeps characters 0 to 5 and 8 to 9 of the date, so dd/MM/yyyy prints as dd/MM/yy.
			// The time keeps its first five characters (hh:mm), so it must be at least that long.
			strToPrint += "TEXT 0 3 212 "+ (y+10)+ " "+ denuncia.getDataInfraccio().subSequence(0, 6)+ denuncia.getDataInfraccio().substring(8,10) +" \r\n";
			strToPrint += "TEXT 0 3 345 "+ (y+10)+ " "+ denuncia.getHorainfrac().substring(0, 5) +" \r\n";
			strToPrint += "TEXT 0 3 434 "+ (y+10)+ " "+ denuncia.getMatricula() +" \r\n";

            // Only types "D" and "Z" add the vehicle rows, at y 291 and 324. The place row at the
            // fixed y 357 falls right below them, and other types leave a 66-dot gap there.
            if (tipusbutlleti.equals("D") || tipusbutlleti.equals("Z")) {
                y += fila;
                strToPrint+="BOX 0 " + y + " 180 " + (y + 33) + " 0\r\n"; 
                strToPrint+="BOX 180 " + y + " 430 " + (y + 33) + " 0\r\n"; 
                strToPrint+="BOX 430 " + y + " 575 " + (y + 33) + " 0\r\n"; 

				strToPrint+= "SETBOLD 0\r\n";
				strToPrint+= "TEXT 5 0 20 "+ (y +10)+ " " + getString(R.string.pa_vehicle) +" \r\n";
				strToPrint+= "TEXT 5 0 195 "+ (y +10)+ " " + getString(R.string.pa_marcamodel) + " \r\n";
				strToPrint+= "TEXT 5 0 440 "+ (y +10)+ " " + getString(R.string.pa_color) + " \r\n";
				strToPrint+= "SETBOLD 0\r\n";
				y += fila;
		        strToPrint+="BOX 0 " + y + " 180 " + (y + 33) + " 0\r\n"; 
		        strToPrint+="BOX 180 " + y + " 430 " + (y + 33) + " 0\r\n"; 
		        strToPrint+="BOX 430 " + y + " 575 " + (y + 33) + " 0\r\n"; 
				strToPrint += "TEXT 0 3 0 "+ (y+10)+ " "+ denuncia.getDescripcioTipusVehicle() +" \r\n";
				strToPrint += "TEXT 0 3 183 "+ (y+10)+ " "+ denuncia.getDesmarca() + " " + denuncia.getModel() + " \r\n";
				strToPrint += "TEXT 0 3 433 "+ (y+10)+ " "+ denuncia.getColor() + " \r\n";
			}

			// The whole table is buffered in one string and converted in a single write.
			connection.write(convertAscii(strToPrint));

			// The place row always starts at the same height
			y = 357;
			strToPrint ="BOX 0 " + y + " 575 " + (y + 33) + " 0\r\n"; 
			strToPrint+= "SETBOLD 0\r\n";
			strToPrint += "CENTER\r\n";
			connection.write(strToPrint.getBytes());
			// Under CENTER, an x of 0 centres the text across the label width.
			strToPrint = "TEXT 5 0 0 "+ (y +10)+ " ";
			connection.write(strToPrint.getBytes());

			connection.write(convertAscii(getString(R.string.pa_llocinfrac)));
			strToPrint="\r\n";
			strToPrint+= "SETBOLD 0\r\n";
			strToPrint += "LEFT\r\n";
			y += fila;
            strToPrint += "BOX 0 " + y + " 575 " + (y + 33) + " 0\r\n";
			strToPrint += "CENTER\r\n";
			strToPrint += "TEXT 7 0 0 "+ (y +10)+ " ";
			connection.write(strToPrint.getBytes());
			connection.write(convertAscii(PreviewActivity.butLloc.toString()));
			strToPrint="\r\n";
			connection.write(strToPrint.getBytes());

			// y is now 423 for the precepte header, so the text box starts at 456, the constant
			// used for q1 above.
			y += fila;
			strToPrint = "LEFT\r\n";
			strToPrint += "BOX 0 " + y + " 575 " + (y + 33) + " 0\r\n";
			strToPrint += "SETBOLD 0\r\n";
			strToPrint += "CENTER\r\n";
			strToPrint += "TEXT 5 0 0 "+ (y +10)+ " "+ getString(R.string.pa_precepte) +" \r\n";
			strToPrint += "SETBOLD 0\r\n";
			strToPrint += "LEFT\r\n";
			String texte = PreviewActivity.precepte.toString();
			// The box height counts one line per 47 characters, as the loop below prints. A
			// 100-character precepte gives 99/47+1 = 3 lines, so q1 = 3*33+456 = 555. q1 is also
			// where the facts header box starts below.
			Integer lines = Integer.valueOf((texte.length()-1)/47)+Integer.valueOf(1);
			Integer q1 = (lines * 33)+456;
			
			connection.write((strToPrint +"BOX 0 " + (y + 33) + " 575 " + q1.toString() + " 0\r\n").getBytes() );

			// Precepte in lines of 47 characters, hyphenating split words
			y += 10;
			int K1 = 0;
            while (K1 < texte.length()){
            	y += fila;
            	// Each pass prints at most 47 characters starting at K1. When the 47th and 48th
            	// characters are both non-spaces, the word is split. If the 49th is a space, the
            	// 48th character is added to this line and replaced by a space in texte, so the
            	// next chunk starts with a space instead of repeating it. Otherwise a hyphen
            	// closes the line.
            	if (K1+47 < texte.length()){ // a last piece of up to 47 characters fits on one line
            		// K1+47 < length guarantees that substring(K1, K1+48) is in range. startsWith
            		// at K1+48 returns false when that index is past the end, so the hyphen branch
            		// is taken there.
            		if (!texte.substring(K1,K1+47).endsWith(" ")&& !texte.substring(K1,K1+48).endsWith(" ")){
            			if (texte.startsWith(" ", K1+48)){

            				String linia = texte.substring(K1,K1+47);
            				linia +=(texte.substring(K1+47, K1+48));
            				char[] caractersTexte = texte.toCharArray();
            				// texte is rebuilt from the char array so later chunks see the
            				// blanked character.
            				caractersTexte[K1+47] = ' ';
            				texte = String.valueOf(caractersTexte);
            				strToPrint = "TEXT 7 0 0 "+ y+" ";
                			connection.write(strToPrint.getBytes());
            				connection.write(convertAscii(linia));
                		}else
            			{
            				strToPrint = "TEXT 7 0 0 "+ y+" ";
                			connection.write(strToPrint.getBytes());
            				connection.write(convertAscii(texte.substring(K1,K1+47)+"-"));
            			}
            		} else
        			{
        				strToPrint = "TEXT 7 0 0 "+ y+" ";
            			connection.write(strToPrint.getBytes());
        				connection.write(convertAscii(texte.substring(K1,K1+47)));
        			}
            	}else{
            		strToPrint = "TEXT 7 0 0 "+ y+" ";
        			connection.write(strToPrint.getBytes());
        			connection.write(convertAscii(texte.substring(K1,texte.length())));
            	}
            	strToPrint = "\r\n";
            	connection.write(strToPrint.getBytes());
                // K1 always moves by 47, even when 48 characters were printed; the blanked 48th
                // character becomes the leading space of the next line.
                K1 +=  47;
            }
			
			// The facts header sits just below the precepte box, from q1 to q1+33, and y becomes
			// the top of the facts text box.
			y = q1+33;
			strToPrint = "BOX 0 " + q1.toString() + " 575 " + y + " 0\r\n";
			strToPrint+= "CENTER\r\n";
			strToPrint+= "SETBOLD 0\r\n";
			strToPrint += "TEXT 5 0 0 "+ (q1+10)+ " "+ getString(R.string.pa_fetdenun) +" \r\n";
			
			strToPrint += "LEFT\r\n";
			strToPrint += "SETBOLD 0\r\n";
			
			// Each newline-separated part of auxDescri[0] gets 33 dots; with two lines the box
			// ends at y+66. Trailing empty parts are dropped by split, so they add no height.
			texte = PreviewActivity.auxDescri[0];
			lines = texte.split("\n").length;			
			K1 = y+(lines*33);
			
			connection.write((strToPrint +"BOX 0 " + y + " 575 " + K1 + " 0\r\n").getBytes() );
			
			// q1 starts at the header top, so the first facts line is drawn at the box top y, and
			// each next one 33 dots lower.
			for (int numLinia = 0; numLinia < lines; numLinia++){
				q1+=33;
            	strToPrint = "TEXT 7 0 0 "+ q1.toString()+" ";
            	connection.write(strToPrint.getBytes());
            	connection.write(convertAscii(PreviewActivity.auxDescri[0].split("\n")[numLinia]));
				strToPrint  = "\r\n";			
				connection.write(strToPrint.getBytes());
				
            }

			// Import, punts i agent side by side
			y = K1+33;
			int K3 = K1+10;	
			strToPrint = "BOX 0 " + K1 + " 288 " + y + " 0\r\n";
			strToPrint += "BOX 288 " + K1 + " 432 " + y + " 0\r\n";
			strToPrint += "BOX 432 " + K1 + " 575 " + y + " 0\r\n";
			strToPrint += "SETBOLD 0\r\n";
			strToPrint += "TEXT 5 0 50 "+ K3 + " "+ getString(R.string.pa_import) +" \r\n";
			strToPrint += "TEXT 5 0 317 "+  K3 + " "+ getString(R.string.pa_punts) +" \r\n";
			strToPrint += "TEXT 5 0 457 "+  K3 + " "+ getString(R.string.pa_agent) +" \r\n";

			strToPrint += "SETBOLD 0\r\n";
			strToPrint += "BOX 0 " + y + " 288 " + (y + 33) + " 0 \r\n";
			strToPrint += "BOX 288 " + y + " 432 " + (y + 33) + " 0\r\n";
			strToPrint += "BOX 432 " + y + " 575 " + (y + 33) + " 0\r\n";
			connection.write(strToPrint.getBytes());
			K3 = y+33;
			K1 = y+8;
			// The byte in euro is written raw, bypassing getBytes, right after an amount. Font 0
			// size 3 is taken as 16 dots per character, so after "12,00" the symbol goes at x 80,
			// raised 7 dots.
			char euroChar = (char) 0x80;
			byte[] euro = {(byte)euroChar}; 
			connection.write(("TEXT 0 3 0 "+ K1 + " "+ Utilities.FormatStrToStrMoneda(PreviewActivity.auxInfrac[4]) +" ").getBytes());
		
			strToPrint = "\r\n";
			connection.write(strToPrint.getBytes());			
			connection.write(("TEXT 0 3 " + (Utilities.FormatStrToStrMoneda(PreviewActivity.auxInfrac[4]).length() * 16) + " "+ (K1-7)+ " ").getBytes());
			connection.write(euro); 
			strToPrint = "\r\n";
			connection.write(strToPrint.getBytes());

			// The second amount starts 20 dots after the first symbol's x, prefixed with " / ".
			connection.write(("TEXT 0 3 " + ((Utilities.FormatStrToStrMoneda(PreviewActivity.auxInfrac[4]).length() * 16) + 20) + " "+ K1 + " "+" / "+ Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc())).getBytes());
		
			strToPrint = "\r\n";
			connection.write(strToPrint.getBytes());			
			// This offset counts the second amount's length plus the three characters of " / ".
			// With both amounts "12,00": 100 + (5+3)*16 = 228.
			connection.write(("TEXT 0 3 " + ((Utilities.FormatStrToStrMoneda(PreviewActivity.auxInfrac[4]).length() * 16) + 20 + ((Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc()).length() + 3) * 16)) + " "+ (K1-7)+ " ").getBytes());
			connection.write(euro); 
			strToPrint = "\r\n";
			connection.write(strToPrint.getBytes());

			// A missing or empty points value prints as "0".
			String A1 = PreviewActivity.auxInfrac[5];
			if ((A1 == null) || (A1.equals("")))
			{
				A1 = "0";
			}
			
			strToPrint = "TEXT 0 3 350 "+ K1 + " "+ A1 +"\r\n";	
			strToPrint += "TEXT 0 3 470 "+ K1 + " "+ denuncia.getCodiagent() +"\r\n";
			connection.write(strToPrint.getBytes());
			
			// The payment block appears only when the institution has a barcode setting. K1
			// becomes 38 dots below the values row top, 5 below its bottom, and the title is drawn
			// 10 dots lower inside the 33-dot inverse band.
			if (IniciBBDD.institucio.getPagCodiBarres() != 0) {

			K1 += 30;// grid
			K3 = K1+10;	
            connection.write("CENTER\r\n".getBytes());
             strToPrint = "TEXT 5 0 0 " + K3 + " ";
             connection.write(strToPrint.getBytes());
             connection.write(convertAscii(getString(R.string.pa_pagament)));
             strToPrint = "\r\n";
             connection.write(strToPrint.getBytes());
		
            strToPrint="LEFT\r\n"; 
            strToPrint+="INVERSE-LINE 0 " + K1 + " 575 " + K1 + " 33\r\n"; 
            // Four boxes 66 dots tall, from K1+33 to K1+99, hold labels at K1+43 and values at K3,
            // 33 dots lower.
            strToPrint+="BOX 0 " + (K1 + 33) + " 130 " + (K1 + 99) + " 0\r\n"; 
            strToPrint+="BOX 130 " + (K1 + 33) + " 198 " + (K1 + 99) + " 0\r\n"; 
            strToPrint+="BOX 198 " + (K1 + 33) + " 445 " + (K1 + 99) + " 0\r\n"; 
            strToPrint+="BOX 445 " + (K1 + 33) + " 575 " + (K1 + 99) + " 0\r\n"; 
            y = K1 + 43;
            K3 = y + 33;
	          strToPrint+="SETBOLD 0\r\n";
	          strToPrint+="TEXT 5 0 0 "+ y + " " + getString(R.string.pa_emissora) +"\r\n"; 
	          strToPrint+="TEXT 5 0 133 "+ y + " " + getString(R.string.pa_mod)+"\r\n"; 
	          connection.write(strToPrint.getBytes());
	          strToPrint="TEXT 5 0 235 "+ y + " ";
	          connection.write(strToPrint.getBytes());
	          // The label is drawn as three TEXT commands at x 235, 317 and 332. The accented
	          // capital is a separate piece, raised 2 dots, and convertAscii turns it into its low
	          // byte.
	          connection.write(convertAscii("REFER"));
	          strToPrint="\r\n";
	          connection.write(strToPrint.getBytes());
	          strToPrint="TEXT 5 0 317 "+ (y-2) + " ";
	          connection.write(strToPrint.getBytes());
	          connection.write(convertAscii("\u00c8"));
	          strToPrint="\r\n";
	          connection.write(strToPrint.getBytes());
	          strToPrint="TEXT 5 0 332 "+ y + " ";
	          connection.write(strToPrint.getBytes());
	          connection.write(convertAscii("NCIA"));
	          strToPrint="\r\n";
	          connection.write(strToPrint.getBytes());

			  strToPrint="SETBOLD 0\r\n"; 
	          strToPrint+="TEXT 0 3 15 "+ K3 + " "+ IniciBBDD.institucio.getPagEmisora()+"\r\n"; 
	          strToPrint+="TEXT 0 3 157 "+ K3 +" "+ IniciBBDD.institucio.getPagModalitat() +"\r\n"; 
			  strToPrint+="TEXT 0 3 215 "+ K3 +" "+ denuncia.getRefambbon() + "\r\n";

	          // auxInfrac[6] equal to "0" picks the plain amount label, and any other value picks
	          // the other one.
	          if (PreviewActivity.auxInfrac[6].equals("0")) {
		      strToPrint += "SETBOLD 0\r\n";
		      strToPrint += "TEXT 5 0 448 "+ y +" "+ getString(R.string.pa_import)+"\r\n";

		      } else {
		      strToPrint += "SETBOLD 0\r\n";
		      strToPrint += "TEXT 5 0 448 "+ y +" "+ getString(R.string.pa_import_dte)+"\r\n";
		      }
		      strToPrint += "SETBOLD 0\r\n";
		      connection.write(strToPrint.getBytes());
  	          
		      strToPrint = "TEXT 0 3 462 "+ K3 + " "+ Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc());
		      connection.write(strToPrint.getBytes());
		      strToPrint = "\r\n";
		      connection.write(strToPrint.getBytes());			
		      // The euro byte follows the amount at x 462 plus 16 dots per character, raised 7
		      // dots.
		      connection.write(("TEXT 0 3 " + ((Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc()).length() * 16) + 462) + " "+ (K3-7)+ " ").getBytes());
		      connection.write(euro); 
		      strToPrint = "\r\n";
		      connection.write(strToPrint.getBytes());

			}
			// Data Fi Pagament
				if(tipusbutlleti.equals("S") || tipusbutlleti.equals("Z") || (IniciBBDD.institucio.getPagCodiBarres() == 0)){
				 		strToPrint= "";
					 } else {
					String datini = denuncia.getDataInfraccio(); //dd/MM/yyyy
					SimpleDateFormat sdfSource = new SimpleDateFormat("dd/MM/yyyy");
					Date date1 = sdfSource.parse(datini);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date1);
					calendar.add(Calendar.DAY_OF_YEAR, IniciBBDD.institucio.getPagNumDiesDcteImpTicket());
					// back to text
					String strDate= sdfSource.format(calendar.getTime());
					y = K3 + 55;

						String textDataFiPagament = getString(R.string.pa_datafipagdte)+strDate;
						strToPrint = "TEXT 7 0 0 "+ y +" "+ textDataFiPagament+ "\r\n";
					}
					// The footer goes 33 dots below the current y; getTxtPeu must not be null.
					if (!IniciBBDD.institucio.getTxtPeu().equals("")) {
						y+=33;
						strToPrint+="TEXT 7 0 0 "+ y + " "+IniciBBDD.institucio.getTxtPeu() +"\r\n";
					}

			// Code 128 barcode, 100 dots tall, 70 dots below y, with its digits printed 107 dots
			// below the bar top. Modality "2" drops the last two characters of the printed number,
			// and any other value drops three, so the number must have at least that many.
			if (IniciBBDD.institucio.getPagCodiBarres() != 0) {

				K1 = y + 70; 
				String b1 = denuncia.getBarCodeNumber();
				strToPrint += "CENTER\r\nBARCODE 128 1 1 100 0 " + K1 + " " + b1 + "\r\n";
			   y = K1 + 107;
		  if (IniciBBDD.institucio.getPagModalitat().equals("2")) {
		  	strToPrint += "TEXT 0 3 0 "+ y + " "+ b1.substring(0,b1.length() - 2) + "\r\n";
		   } else {
		  	strToPrint += "TEXT 0 3 0 "+ y +" "+ b1.substring(0,b1.length() - 3) +"\r\n";
		   }
		}
			// Sends the deadline, footer and barcode commands gathered above in one write.
			connection.write(strToPrint.getBytes());
			// Anulacio
			if (NovaDenTab.TipusButlleti.equals("Z")) {
				if (!denuncia.getZbimpanul().equals("0,00")) {

			    K1 = y + 40;
			    strToPrint = "CENTER\r\n";
			    strToPrint +="SETBOLD 1\r\n";
	            strToPrint +="TEXT 5 0 0 " + (K1 + 13) +" ";
	            connection.write(strToPrint.getBytes());
	            connection.write(convertAscii(getString(R.string.pa_anulacio)));
	            strToPrint ="\r\n";
	            connection.write(strToPrint.getBytes());
	            
	            int k2 = K1 + 50;
	            int clauy = k2 + 33;
	            int texty = clauy + 60;
                
                strToPrint  = "LEFT\r\n";
                strToPrint  +="SETBOLD 0\r\n";
                strToPrint  +="BOX 0 " + K1 + " 575 " + k2 + " 0\r\n";
                strToPrint  +="CENTER\r\n";
                strToPrint  +="TEXT 5 0 0 "+(k2+10)+" "+ getString(R.string.pa_expedient) +"\r\n";
                strToPrint  +="LEFT\r\n";
                strToPrint  +="TEXT 5 0 95 "+texty+" "+getString(R.string.pa_impanul)+"\r\n";
                strToPrint  +="TEXT 5 0 350 "+texty+" "+getString(R.string.pa_dataanul)+"\r\n";
                strToPrint  +="INVERSE-LINE 0 "+k2+" 575 "+k2+" 33\r\n";
                strToPrint  +="BOX 0 "+clauy+" 575 "+(clauy+50)+" 0\r\n";
                strToPrint  +="INVERSE-LINE 0 "+(clauy+50)+" 575 "+(clauy+50)+" 33\r\n";
                strToPrint  +="BOX 0 "+(clauy+83)+" 280 "+(clauy+116)+" 0\r\n"; 
                strToPrint  +="BOX 280 "+(clauy+83)+" 575 "+(clauy+116)+" 0\r\n"; 
                connection.write(convertAscii(strToPrint));
                
                // Code "0" takes the key from getClauAnulacio on the ticket number; code "1"
                // builds it with getClauAnulacioParkeon. Either key is printed centred in large
                // bold text inside the key box.
                if (denuncia.getEntitatCodiAnulacio().equals("0")) {
	                //fila Clave
	              String StringZBH = UtlButlleti.getClauAnulacio(denuncia.getButlleti());
	              
                  strToPrint  = "CENTER\r\nSETBOLD 2\r\nTEXT 0 6 0 "+(clauy+10)+" "+StringZBH+"\r\nLEFT\r\nSETBOLD 0\r\n";
                } else if (denuncia.getEntitatCodiAnulacio().equals("1")) {
                	
                	//Anulacio Parkeon
                	
                	//Comprobar si hay que poner un 0 delante
                	String codTerminal = Principal.idterminal;
            		// A three-character terminal id starting with "0" loses that zero, so "012"
            		// becomes "12" before parseInt. A non-numeric id throws and aborts the print
            		// through the outer catch.
            		if ((Principal.idterminal.length() == 3) && (Principal.idterminal.startsWith("0"))) 
            			codTerminal = Principal.idterminal.substring(1, 3);
                	
                	String Tipus_butlleti_aux = UtlButlleti.getFineType(denuncia.getIdInfraccio());
                	
                	String TipoB = (UtlButlleti.getTempsAnulacio(denuncia.getIdInfraccio()));
                	
                    //fila Clave
            		String StringParkeon = UtlButlleti.getClauAnulacioParkeon(0, Tipus_butlleti_aux, Integer.parseInt(codTerminal), denuncia.getDataInfraccio(), denuncia.getHorainfrac(), TipoB, false);
            		
                   	strToPrint  = "CENTER\r\nSETBOLD 2\r\nTEXT 0 6 0 "+(clauy+10)+" "+StringParkeon+"\r\nLEFT\r\nSETBOLD 0\r\n";
            	}
                connection.write(strToPrint.getBytes());
                // The annulment amount goes at x 95 with its euro byte raised 8 dots, and the date
                // at x 300 on the same line; y then moves 50 below.
                K1 = texty + 33;
                connection.write(("TEXT 0 3 95 " + K1 + " "+ Utilities.FormatStrToStrMoneda(denuncia.getZbimpanul())).getBytes());
        		
                strToPrint = "\r\n";
                connection.write(strToPrint.getBytes());			
                connection.write(("TEXT 0 3 " + ((Utilities.FormatStrToStrMoneda(denuncia.getZbimpanul()).length() * 16) + 95) + " "+ (K1-8)+ " ").getBytes());
                connection.write(euro); 
                strToPrint = "\r\n";
                connection.write(strToPrint.getBytes());
	               	
                strToPrint= "TEXT 0 3 300 "+ K1+ " "+denuncia.getZbdataanul() +"\r\n";
                y = K1 + 50;
				}
			}
			connection.write(strToPrint.getBytes());
            // K1 is 150 dots below y. "Z" tickets frame that gap, and the footer box runs from
            // K1+10 to K1+1000.
            K1 = y+150;
			
            if (NovaDenTab.TipusButlleti.equals("Z")) {
      	    connection.write(("LEFT\r\nSETBOLD 0\r\nBOX 0 "+y+" 575 "+K1+" 0\r\n").getBytes());
            }
            String boxPeu  ="BOX 0 "+(K1+10)+" 575 "+(K1+1000)+" 0\r\n";
		    connection.write(boxPeu.getBytes());

            // Legal text is printed only when the option is on and the text has more than 10
            // characters. Three fixed bold lines come first, 20 dots apart, then the wrapped text.
            if (IniciBBDD.institucio.isOpc_textLegal()){
            if ((IniciBBDD.institucio.getTextLegal() != null)&&(!IniciBBDD.institucio.getTextLegal().equals(""))&&(IniciBBDD.institucio.getTextLegal().length()>10)){ 
            	strToPrint="CENTER\r\n"; 
				strToPrint+= "SETBOLD 1\r\n";
				connection.write(strToPrint.getBytes());

	            y = K1+20;
	            
	            String twrText2 = IniciBBDD.institucio.getTextLegal();
				
				if (twrText2.length() > 0){
					y=y+8;		            	
					strToPrint = "TEXT 7 0 0 "+ y+" ";
					connection.write(strToPrint.getBytes());
					connection.write(convertAscii("L'ANUL\u00b7LACI\u00d3 T\u00c9 UN COST DE 10 EUROS"));
					strToPrint="\r\n";
					connection.write(strToPrint.getBytes());
					y=y+20;
					strToPrint = "TEXT 7 0 0 "+ y+" ";
					connection.write(strToPrint.getBytes());
					connection.write(convertAscii("I ES POT REALITZAR AL PARQU\u00cdMETRE M\u00c9S PROPER"));
					strToPrint="\r\n";
					connection.write(strToPrint.getBytes());
					y=y+20;
					strToPrint = "TEXT 7 0 0 "+ y+" ";
					connection.write(strToPrint.getBytes());
					connection.write(convertAscii("SEGUINT LES INSTRUCCIONS EN PANTALA"));
					strToPrint="\r\n";
					connection.write(strToPrint.getBytes());
					
					strToPrint = "LEFT\r\n";
					strToPrint+= "SETBOLD 0\r\n";
					connection.write(strToPrint.getBytes());
					
					// Lines of up to 47 characters; "@" forces a line break
					y += 15;
					// A chunk holding "@" prints the text before it, and the rest resumes after
					// the "@". A chunk that ends inside a word, with neither its last nor its next
					// character a space, is cut back to its last space. Either way twrText2 keeps
					// only the part not yet printed.
					while (twrText2.length() > 47 ){
                        y += 17;
					    String twrText3 = twrText2.substring(0,47);
					    if  (twrText3.contains("@")) {
							twrText3 =twrText3.substring(0, twrText3.indexOf("@"));
							twrText3= twrText3.replaceFirst("@", "");
							twrText2= twrText2.substring(twrText3.length());
							twrText2= twrText2.replaceFirst("@", "");
					    } else {
							if (!twrText3.endsWith(" ") && !twrText2.substring(twrText3.length(),twrText3.length()+1).equals(" ") && (twrText3.lastIndexOf(" ") != 0)){
								twrText3 = twrText3.substring(0, twrText3.lastIndexOf(" "));
							}
							twrText2= twrText2.substring(twrText3.length());
					    }

					    try{
					    		String source = twrText3;
					    		// Cutting at a space leaves that space at the start of the next
					    		// chunk, so it is dropped before printing.
					    		if (source.startsWith(" ")) {
									source =source.replaceFirst(" ", "");
								}
					    		// Lines containing "PAGAMENT DE LA MULTA" print in bold, and all
					    		// other lines in normal weight.
					    		if (source.contains("PAGAMENT DE LA MULTA")){
					    			strToPrint= "SETBOLD 1\r\n";
					    		} else {
					    			strToPrint= "SETBOLD 0\r\n";
					    		}
								strToPrint+= "TEXT 7 0 9 "+ y+" ";
								connection.write(strToPrint.getBytes());
								connection.write(convertAscii(source));
								strToPrint="\r\n";
								connection.write(strToPrint.getBytes());
							} catch (ZebraPrinterConnectionException e) {
								e.printStackTrace();
							} 
					    }
					// The last 47 characters or fewer print 15 dots below the previous line.
					if (twrText2.length() > 0){
						strToPrint = "TEXT 7 0 5 "+ (y + 15)+ " "; 
						connection.write(strToPrint.getBytes());
						connection.write(convertAscii(twrText2));
						strToPrint="\r\n";
						connection.write(strToPrint.getBytes());
					}
				}
			}
            }

		    // PRINT closes the CPCL label and makes the printer output everything sent since the
		    // header.
		    connection.write(boxPeu.getBytes());
	        connection.write("PRINT\r\n".getBytes());

			connection.close();

		} catch (Exception e) {
			e.printStackTrace();
			mPrintError = true;
			error(R.drawable.printer, e.getMessage());
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Turns a bitmap into a CPCL "EG" command: width in bytes, height, x, y, then one hex pair per
	 * 8 pixels, row by row.
	 */
	private class ParseBitmap {
		private static final String TAG = "ParseBitmap";
		private Bitmap m_bmp;
		private String m_data;

		/**
		 * Only logs the size; an exception here, such as from a null bitmap, is logged and leaves
		 * m_bmp as given.
		 */
		public ParseBitmap(Bitmap bitmap) {
			try {
				m_bmp = bitmap;
				Log.d(TAG, "Height:" + Integer.toString(m_bmp.getHeight()));
				Log.d(TAG, "Widht:" + Integer.toString(m_bmp.getWidth()));
			} catch (Exception ex) {
				Log.d(TAG, ex.getMessage());
			}
		}

		/**
		 * The first argument is written in the x slot of the EG command and the second in the y
		 * slot. Any failure returns an empty string instead of a partial command.
		 */
		public String ExtractGraphicsDataForCPCL(int top, int left) {
			m_data = "";
			try {
				// Rows are padded to whole bytes: a width of 203 gives iMod 3 and iVar 5, so 208
				// pixels, or 26 bytes, per row.
				int iMod = (m_bmp.getWidth() % 8);
				int iVar = 0;

				// Width rounded up to a multiple of 8 pixels
				int imgBuffWidth = 0;
				if (iMod == 0) {
					iVar = (8 - iMod) % 8;
					imgBuffWidth = m_bmp.getWidth();
				} else {
					iVar = (8 + (8-iMod)) % 8;
					imgBuffWidth = m_bmp.getWidth() + iVar;
				}

				Integer bytes = imgBuffWidth/8;

				m_data += "EG " + Integer.toString(bytes) + " " + Integer.toString(m_bmp.getHeight()) + " " + Integer.toString(top) + " " + Integer.toString(left) + " " ;
				// Bits fill from the most significant one. A pixel is set when 255 minus its
				// average channel value is at least 128, that is when the average is 127 or less;
				// padded pixels stay 0 and print blank.
				int bit = 128; 	//Bit pointer
				int pixel = 0;	//binary rep of 8 pixels

				for (int y = 0; y < m_bmp.getHeight(); y++) {
					bit = 128; pixel = 0;
					for (int x = 0; x < imgBuffWidth; x++) {
						int color = 0;
						if (x < m_bmp.getWidth()) {
							int px = m_bmp.getPixel(x, y);
							int r = Color.red(px);
							int b = Color.blue(px);
							int g = Color.green(px);
							color =  255 - ((r + b + g) / 3);
						}
						pixel = pixel | ((color >= 128) ? bit : 0);
						bit = bit >> 1;

						if (bit == 0) {
							bit = 128;
							// Each byte becomes two uppercase hex digits; LeftPad adds the leading
							// zero for values below 16, so 10 becomes "0A".
							m_data += LeftPad(Integer.toHexString(pixel)).toUpperCase();
							pixel = 0;
						}
					}
				}
				m_data+="\r\n";
			} catch (Exception ex) {
				// On failure no graphics data is returned.
				m_data = "";
			}
			return m_data;
		}

		private String LeftPad(String s) {
			if (s.length() == 1)
				s = "0" + s;
			return s;
		}
	}

	//Convertir string a byte: characters above 126 keep only their low byte
	public byte[] convertAscii(String s) {
		byte bb = 0;
		int strlen = s.length();
		byte[] my_byte = new byte[strlen];
		for (int i = 0; i < strlen; i++) {
			char cc = s.charAt(i);
			if (cc < 127) {
				bb = (byte) cc;		
			} else {
				cc -= 256;
				bb = (byte)cc;
			}
			my_byte[i] = bb;			
		}		
		return my_byte;
	}
}
