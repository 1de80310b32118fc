/*
 * Connects to a Bluetooth receipt printer named by the "CONNECTION_STRING" Intent extra, then
 * prints either a fine ticket or a payment receipt for the Denuncia held by SingletonDenuncia.
 * onStart launches mConnectThread, which opens the connector, builds the shared Printer, reads its
 * information and posts message 1 to mHandlerBluetooth. That handler clicks print_rebut or
 * print_page according to Principal.Imprimeix, and each click runs a worker thread that calls the
 * doPrint methods in a fixed order on mPrinterDPP. Page-mode methods pass the running vertical
 * offset to each other through the field valor. Dialogs and views are changed only through
 * mHandler on the main thread, and after printing the activity returns to Principal with
 * FLAG_ACTIVITY_CLEAR_TOP.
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
import com.android.SOM_PDA.Bluetooth.Connectors.IBluetoothConnector;
import com.datecs.api.printer.Printer;
import com.datecs.api.printer.PrinterInformation;
import com.datecs.api.printer.ProtocolAdapter;
import com.utilities.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PrinterActivityOLOT extends Activity  {

	/**
	 * Read from SingletonDenuncia in onCreate; every print method takes the ticket data from this
	 * object, so it must be set before the activity starts.
	 */
	private Denuncia denuncia;
 	/**
 	 * Copy of the plate taken in onCreate. netegaMatricula later clears the plate on the Denuncia
 	 * itself, but doPrintPageEco prints this copy.
 	 */
 	private String matricula = "";
	/**
	 * Opened by connectBth and closed only in onDestroy; its streams feed the Printer built in
	 * getPrinter.
	 */
	private IBluetoothConnector mBthConnector;
	/**
	 * Shared by the connect thread and the print worker threads. It is assigned before message 1
	 * is sent, so every print method can assume it is set.
	 */
	private Printer mPrinterDPP;
	private PrinterInformation mPrinterDPPInfo;
	private Button print_page;
	private Button print_rebut;
	/**
	 * Vertical position, in printer dots, where the next block of the current page-mode page
	 * starts. Methods that open a page set it to 0, and each block adds its own height, so the
	 * caller's order of calls decides the layout.
	 */
	public int valor;
	/**
	 * Height of the last variable-height block, kept between computing it and advancing valor.
	 */
	public int AlcadaCamp;
	/**
	 * Created while the activity object is built on the main thread, so every Runnable posted to
	 * it runs on the UI thread.
	 */
	private final Handler mHandler = new Handler();
	private ProgressDialog mProgressDialog;
	/**
	 * Built in onCreate; the connect thread posts to it once the printer is ready.
	 */
	private Handler mHandlerBluetooth; 

	/**
	 * Kept as a field so onStart can start it. A Java Thread can be started only once: a second
	 * call to start throws IllegalThreadStateException, which the catch in onStart logs.
	 */
	private final Thread mConnectThread = new Thread() {
		public void run() {
			try {
				Intent data = getIntent();
				String connStr = data.getStringExtra("CONNECTION_STRING");
				showProgress(R.string.connecting);
				if (connStr.startsWith("bth://")) {
					// The prefix is six characters long, so substring(6) leaves only the device
					// address for connectBth.
					connectBth(connStr.substring(6));
				} else {
					throw new IllegalArgumentException("Unsupported connection string");
				}
				dismissProgress();

			} catch (Exception e) {
			}
		}

		// Shows the address with the help icon first, then connects. On success, getPrinterInfo
		// swaps in the printer icon and the device name.
		void connectBth(String addr) {
			setPrinterInfo(R.drawable.help,addr);
			try {
				// The connector is chosen from the activity context by the factory and is stored
				// so onDestroy can close it.
				mBthConnector = IBluetoothConnector.getConnector(PrinterActivityOLOT.this);
				mBthConnector.connect(addr);
				
				mPrinterDPP = getPrinter(mBthConnector.getInputStream(), mBthConnector.getOutputStream());
				mPrinterDPPInfo = getPrinterInfo();
							
				Message mensaje = new Message();
				mensaje.obj="OK";
				// The handler prints only for what == 1; any other value makes it set
				// RESULT_CANCELED instead.
				mensaje.what=1;
				// The message goes out after getPrinterInfo above, so the print thread never
				// shares mPrinterDPP with the information query.
				mHandlerBluetooth.sendMessage(mensaje);
						
			} catch (IOException e) {
				// error posts a dialog whose dismissal finishes the activity. The return skips the
				// message, so nothing is printed automatically.
				error(R.drawable.bluetooth, e.getMessage());
				return;
			} catch (Exception e) {
				error(R.drawable.bluetooth, e.getMessage());
				return;
			}

		}

		// When the device reports that its framing protocol is enabled, the printer talks over
		// channel 1 of the ProtocolAdapter. Otherwise the raw connector streams are used directly.
		Printer getPrinter(InputStream in, OutputStream out) throws IOException {
			ProtocolAdapter adapter = new ProtocolAdapter(in, out);
			Printer printer = null;
			if (adapter.isProtocolEnabled()) {
				ProtocolAdapter.Channel channel = adapter.getChannel(1);
				InputStream channelIn = channel.getInputStream();
				OutputStream channelOut = channel.getOutputStream();
				printer = new Printer(channelIn , channelOut);
			} else {
				printer = new Printer(in, out);
			}
			return printer;
		}

		// Returns null when the query throws IOException; the name view then keeps the address set
		// by connectBth.
		PrinterInformation getPrinterInfo() {
			PrinterInformation info = null;
			try {
				info = mPrinterDPP.getInformation();
				setPrinterInfo(R.drawable.printer, info.getName());
			} catch (IOException e) {
				e.printStackTrace();
			}
			return info;
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	  super.onConfigurationChanged(newConfig);
	  // Reapplies the app language after rotation or another configuration change, so string
	  // resources loaded later use it.
	  Utilities.SetIdioma(this.getApplicationContext());
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.printer);
		denuncia = SingletonDenuncia.getInstance().getDenuncia();

		matricula = denuncia.getMatricula();

		// Created in onCreate on the main thread, so handleMessage runs there and may call
		// performClick on the buttons.
		mHandlerBluetooth = new Handler()
        {
            public void handleMessage(Message msg) 
            {
            	switch (msg.what)
                {
                 case 1: try {
					
 					// "R" selects the receipt and "B" the ticket. Any other value clicks nothing,
 					// which leaves the activity waiting on its buttons.
 					if (Principal.Imprimeix.equals("R")){ 
 						
 						// performClick runs the same listener as a user tap, including the
 						// disabling of the button.
 						print_rebut.performClick();
 										
 					}else if (Principal.Imprimeix.equals("B")){
 				
 						print_page.performClick();
 						
 					}
					
				} catch (Exception e) {
				}
	         		break;
	         
	               default:
	                // A result is set, but the activity is not finished here.
	                Intent intentback = new Intent();
					setResult(RESULT_CANCELED, intentback);
	               break;
                }
            	super.handleMessage(msg);
            }
            
        }; 

		print_page = (Button) findViewById(R.id.print_page);
		print_rebut = (Button) findViewById(R.id.print_rebut);
		
		// Only the button that matches Principal.Imprimeix is enabled. With any other value both
		// stay disabled and a toast is shown.
		if (Principal.Imprimeix.equals("R")){ 
			print_page.setEnabled(false);
			print_rebut.setEnabled(true);
		}else if (Principal.Imprimeix.equals("B")){
			print_page.setEnabled(true);
			print_rebut.setEnabled(false);
		}else{
			print_page.setEnabled(false);
			print_rebut.setEnabled(false);
			Toast.makeText(getApplicationContext(),R.string.prn_impconnectada, Toast.LENGTH_LONG).show();
			}

		
		findViewById(R.id.print_page).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			
				// Disabled first so a second tap cannot start a second print thread on the same
				// printer.
				print_page.setEnabled(false);
				
				// Printer I/O blocks, so the whole ticket is printed on a worker thread;
				// showProgress and dismissProgress hand the dialog work back to the UI thread.
				new Thread() {
					public void run() {
				
						// Logo first, then the main page, the optional barcode page, the signature
						// page, the closing text, the legal text, the QR code and the final feed.
						// Each step is a separate print job on the same printer.
						showProgress(R.string.print_logo);
						doPrintImage();
						
						showProgress(R.string.print_dades);
						
							// Prints the main ticket as one page and leaves valor at the bottom of
							// its last block.
							doPrintPageEco();
					
							String matriperso = denuncia.getZbimpanul();
							
							// The type is read here from NovaDenTab.TipusButlleti, while the
							// signature choice below reads it from the Denuncia.
							if (NovaDenTab.TipusButlleti.equals("Z")){
							
								if (!matriperso.equals(""))	{
	
									if (matriperso.equals("0,00")){
										matriperso = "";
									}
								}
							}
							
							// Check si imprimim el codi de barres
							if (IniciBBDD.institucio.getPagCodiBarres() != 0){
								showProgress(R.string.printing_barcode); 
								doPrintBarcode();
							}

						String tipusButlleti = denuncia.getTipusbutlleti();
						
						try {
							String opc_signatura = IniciBBDD.institucio.getSignaturaDigital(); // 0 Imprimir signatura en paper 1 Imprimir signatura digitalment
							
							// A separate signature page is printed only for type "Z". Images are
							// used when the option is "1", and a blank box when the option is
							// null or "0". Any other value prints no signature here. For every other
							// type, doPrintPageEco already draws the signature inside the main
							// page.
							if ( ( opc_signatura != null ) && ( opc_signatura.equals("1")) && tipusButlleti.equals("Z") ){
								doPrintSignaturaIMG(); // si signatura digital agafem la imatge i la imprimim
								}
							else if ( ( opc_signatura == null || opc_signatura.equals("0") ) && tipusButlleti.equals("Z") ){
								doPrintSignatura(); // Si no hi ha opcio de signatura imprimim el requadre de signatura en blanc
								}
							}catch (Exception e){	
									}
						
						// Prints on a page of its own starting at offset 0, so it does not depend
						// on valor left by the earlier steps.
						doPrintTextFinal();
						
						// Prints txtDen.png when it exists and otherwise falls back to the
						// institution's legal text.
						if (IniciBBDD.institucio.isOpc_textLegal()){
							showProgress(R.string.printing_textlegal);
							doPrintTextLegalImg();
							} 
						
					   try{
						    // The QR code is printed only when the institution has a non-empty
						    // value; failures are only logged.
						    if (IniciBBDD.institucio.getCodiQr() != null && !IniciBBDD.institucio.getCodiQr().equals("")){
						    	doPrintQrCode();
							    }
					    	} catch (Exception e){
					    		e.printStackTrace();
					    	}
							
						// Feeds 120 dots so the ticket can be torn off.
						doFeedPaperFinal();
						// Posts the dismissal; the next lines run without waiting for it.
						dismissProgress();

							// InfraccioBBDD.crida is a static flag set to "S" before Principal is
							// reopened.
							InfraccioBBDD.crida = "S";
							Intent intent = new Intent(PrinterActivityOLOT.this, Principal.class);
							// Only type "Z" tickets ask Principal to show its post-print page.
							if (NovaDenTab.TipusButlleti.equals("Z")){
								intent.putExtra("postPrint", true); // marquem que ha de passar per la pagina de postprint
							}
							// Clears the activities stacked above Principal, this one included.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
			  		}
				}.start();	
			}
			
		});

		findViewById(R.id.print_rebut).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Disabled to stop a second tap from printing the receipt again while the thread
				// runs.
				print_rebut.setEnabled(false);
				
				new Thread() {
					public void run() {
						
						showProgress(R.string.printing_page);
						// Logo and receipt are printed twice in a row, giving two copies of the
						// receipt from one tap.
						doPrintImage();
						
						doPrintRebut();

						doPrintImage();
						
						doPrintRebut();
						
						dismissProgress();
						
						Intent intent = new Intent(PrinterActivityOLOT.this, Principal.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}.start();
			}
	
		  });

	}
	
	
  /**
   * Empties the plate on the shared Denuncia once the ticket is out; the local copy in matricula
   * is not touched.
   */
  private void netegaMatricula(){
		denuncia.setMatricula("");	
	  }	
	
	
	
	@Override
	protected void onStart() {
		try {
			// A failure in super.onStart or in mConnectThread.start is caught here, so the
			// activity keeps running without a connection.
			super.onStart();
			mConnectThread.start();
			
		} catch (Exception e) {
			// The error goes to the session log only when a session exists, and always to logcat.
			SessionSingleton sessio = SessionSingleton.getInstance();
			if (sessio.hasSession()){
				Utilities.escriureLog("PrinterActivityOlot onStart() error:"+ e.getMessage(),sessio.getSession());
			}
			
			Log.e("PrinterActivityOlot", "onStart() error:" + e.getMessage());
			}
	}

	/**
	 * The Bluetooth link stays open while the activity is off screen, because mConnectThread can
	 * only start once and could not reopen it. The connector is closed in onDestroy.
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBthConnector != null) {
			try {
				// Closing the connector ends the link for both the connect streams and the Printer
				// built on them.
				mBthConnector.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each call closes the previous dialog, then creates a new one in mProgressDialog.
	 * dismissProgress closes the dialog stored last.
	 */
	private void showProgress(final String msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Only one progress dialog is kept, so a new message replaces the old dialog
				// instead of stacking a second one.
				if (mProgressDialog != null) mProgressDialog.dismiss();
				// The last argument makes the dialog indeterminate.
				mProgressDialog = ProgressDialog.show(PrinterActivityOLOT.this, getString(R.string.please_wait), msg, true);
				
			}
		});
	}

	/**
	 * Resolves the string resource on the calling thread and passes the text on.
	 */
	private void showProgress(int res) {
		showProgress(getString(res));
	}
	/**
	 * Runs on the UI thread after every showProgress posted before it, so it closes the latest
	 * dialog.
	 */
	private void dismissProgress() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mProgressDialog.dismiss();	
				
			}
		});
	}

	/**
	 * A failure shows an error dialog, and dismissing it finishes the activity.
	 */
	private void doPrintSelfTest() {
		try {
			mPrinterDPP.printSelfTest();
		} catch (IOException e) {
			error(R.drawable.selftest, getString(R.string.failed_print_self_test) + ". " + e.getMessage());
		}
	}

	/**
	 * Looks for logoBN.png in the app data folder first and falls back to logo.png. If neither
	 * decodes, nothing is printed and no error is shown.
	 */
	private void doPrintImage() {
		String arrelLogo = IniciBBDD.session.getArrelApp_dades()+ "logoBN.png";
		Bitmap logo = BitmapFactory.decodeFile(arrelLogo);
		if ( logo == null){
			arrelLogo = IniciBBDD.session.getArrelApp_dades()+ "logo.png";
			logo = BitmapFactory.decodeFile(arrelLogo);
		}
		
		if (logo!=null) {
			// Pixels are copied row by row with a stride equal to the width, giving the width *
			// height ARGB array that printImage expects.
			int[] argb = new int[logo.getWidth() * logo.getHeight()];
			int width = logo.getWidth();
			int height = logo.getHeight();

			  logo.getPixels(argb, 0, logo.getWidth(), 0, 0, width, height);

			try {
				// reset leaves any page mode left by an earlier job, so the logo prints in
				// standard mode with 20 dots of paper before and after it.
				mPrinterDPP.reset();
				mPrinterDPP.feedPaper(20);
				mPrinterDPP.printImage(argb, width, height, 0, true);
				mPrinterDPP.feedPaper(20);
				
			} catch (IOException e) {
				error(R.drawable.image, getString(R.string.failed_print_image) + ". " + e.getMessage());
			}
		}
	}
	/**
	 * Starts a new page at offset 0 and advances valor by 65 after printing.
	 */
	private void doPrintTextFinal() {
		// maxim per linea 565		
		int top = 0;
		// Every exception in this method is swallowed, so a failure here leaves no dialog and
		// printing goes on.
		try{
				mPrinterDPP.reset();
				mPrinterDPP.selectPageMode();
				// The code table is selected before any text with accented characters is sent;
				// every page-mode method in this class selects the same one.
				mPrinterDPP.selectCodetable(13);
				// The region is 564 by 70 dots, and the four lines sit at y = 5, 20, 35 and 50,
				// one line every 15 dots, inside one frame.
				mPrinterDPP.setPageRegion(0, top, 564, 70, 0);
				mPrinterDPP.setPageXY(0, 5);
				mPrinterDPP.printTaggedText("{reset}{left}{s}Transcorregut el  termini anterior , podreu satisfer  la multa{/s}{br}", "Cp1252");
				mPrinterDPP.setPageXY(0, 20);
				mPrinterDPP.printTaggedText("{reset}{left}{s}pels mateixos mitjans anteriors , quan rebeu la notificació de{/s}{br}", "Cp1252");
				mPrinterDPP.setPageXY(0, 35);
				mPrinterDPP.printTaggedText("{reset}{left}{s}denúncia que l'Ajuntament us enviar posteriorment al vostre{/s}{br}", "Cp1252");
				mPrinterDPP.setPageXY(0, 50);
				// This line is sent without the Cp1252 encoding argument, unlike the three before
				// it.
				mPrinterDPP.printTaggedText("{reset}{left}{s}domicili.{/s}{br}");
				mPrinterDPP.drawPageFrame(0, 0, 564, 70, 1, 1);
				mPrinterDPP.printPage();
				mPrinterDPP.selectStandardMode();
				// Only valor moves here; the page has already been printed.
				valor = valor + 65;				
				netegaMatricula();				
			
		}catch (Exception e){
		}
		
	}
	
	

	/**
	 * Fetches up to three signatures for this ticket from the database. How many are present picks
	 * the layout: agent plus offender in two columns, agent alone across the width, or two agents
	 * plus offender in three columns. For type "Z" the signatures go on a page of their own; for
	 * other types they are drawn into the page opened by doPrintPageEco, at valor.
	 */
	private void doPrintSignaturaIMG() { //Si la opcio signatura digital esta activada en registres la utilitzem i no el camp de paper
		String tipusButlleti = denuncia.getTipusbutlleti();
		byte[] firmaAg1 = null;
		byte[] firmaDen = null;
		byte[] firmaAg2 = null;
		
		//Obtenim les firmes de BBDD per convertir-les a imatges per imprimir.
		try{
			// The ticket number is the key used for all three signature lookups.
			String slqButlleti = denuncia.getButlleti();
			firmaAg1 = IniciBBDD.gb.getFirma("firmaAgent1", slqButlleti);
			try{
			firmaDen =IniciBBDD.gb.getFirma("firmaDenunciat", slqButlleti);
			firmaAg2 =IniciBBDD.gb.getFirma("firmaAgent2", slqButlleti);			
			}catch(Exception e){}
		}catch(Exception e){
			// If the first lookup fails, the last branch applies and an empty signature box is
			// printed.
			firmaAg1 = null;
		}
			
		if (firmaAg1 !=null && firmaDen != null && firmaAg2 == null){ // 2 caselles de signatura
			Bitmap tmpfirmaAg = BitmapLoader.getImage(firmaAg1);
			Bitmap tmpfirmaDen = BitmapLoader.getImage(firmaDen);				
			// The two signatures are joined into one bitmap, so a single printImage call prints
			// both halves.
			Bitmap mapFirma = BitmapLoader.combineImages(tmpfirmaAg, tmpfirmaDen);
			if (mapFirma != null){
				int width = mapFirma.getWidth();
				int height = mapFirma.getHeight();
				int[] argb2 = new int[width * height];
				mapFirma.getPixels(argb2, 0, width, 0, 0, width, height);
				try {
					// For type "Z" a new page is opened here and valor restarts at 0; the paper
					// feed comes before the page region is set.
					if (tipusButlleti.equals("Z")){
						mPrinterDPP.reset();
						mPrinterDPP.selectPageMode();
						mPrinterDPP.selectCodetable(13);
						valor=0;
						mPrinterDPP.feedPaper(20);
					}
					
					// The signature area is 300 dots high, below the header strips drawn next.
					mPrinterDPP.setPageRegion(0, valor, 565, 300, 0);
					mPrinterDPP.setPageXY(0, 4);
					mPrinterDPP.printImage(argb2, width, height, 0, true);
					// Two 282-dot columns cover the 564-dot width, and each has a 40-dot header
					// strip on top.
					mPrinterDPP.drawPageFrame(0, 0, 282, 300, 1, 1);
					mPrinterDPP.drawPageFrame(282, 0, 282, 300, 1, 1);
					mPrinterDPP.drawPageFrame(0, 0, 282, 40, 1, 1);
					mPrinterDPP.drawPageFrame(282, 0, 282, 40, 1, 1);
					// The captions sit 10 dots below the top of the area, inside the header
					// strips.
					mPrinterDPP.setPageRegion(0, valor + 10, 282, 40, 0);
					mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.firma_agent) + denuncia.getCodiagent() + " {br}", "Cp1252");
					mPrinterDPP.setPageRegion(282, valor + 10, 282, 40, 0);
					mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.firma_infractor) + "{br}", "Cp1252");
					
					// A type "Z" page is printed at once. Otherwise the page stays open, valor
					// moves past the 300-dot area and the caller carries on below.
					if (tipusButlleti.equals("Z")){
						mPrinterDPP.feedPaper(20);
						mPrinterDPP.printPage();
						mPrinterDPP.reset();
						mPrinterDPP.selectStandardMode();
					}else{valor = valor + 300;}
				}catch (IOException e) {
					error(R.drawable.image, getString(R.string.failed_print_image) + ". " + e.getMessage());
				}
			}else{
				if (tipusButlleti.equals("Z")){						
				doPrintSignatura();
				}else{requadreFirmesPol();}
			}
		}else if (firmaAg1 !=null && firmaAg2 == null && firmaDen == null){ // 1 casella de signatura
			Bitmap mapFirma = BitmapLoader.getImage(firmaAg1);
			if (mapFirma != null){
				int width = mapFirma.getWidth();
				int height = mapFirma.getHeight();
				int[] argb3 = new int[width * height];
				mapFirma.getPixels(argb3, 0, width, 0, 0, width, height);
				try {
					if (tipusButlleti.equals("Z")){
					mPrinterDPP.reset();
					mPrinterDPP.selectPageMode();
					mPrinterDPP.selectCodetable(13);
					valor=0;
					mPrinterDPP.feedPaper(20);
					}
					mPrinterDPP.setPageRegion(0, valor, 565, 300, 0);
					mPrinterDPP.setPageXY(0, 4);
					mPrinterDPP.printImage(argb3, width, height, 1, true);						
					mPrinterDPP.drawPageFrame(0, 0, 565, 300, 1, 1);
					mPrinterDPP.drawPageFrame(0, 0, 565, 40, 1, 1);
					mPrinterDPP.setPageRegion(0, valor + 10, 565, 40, 0);
					mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.firma_agent) + " " + denuncia.getCodiagent() + "{br}", "Cp1252");
					if (tipusButlleti.equals("Z")){
						mPrinterDPP.feedPaper(20);
						mPrinterDPP.printPage();
						mPrinterDPP.reset();
						mPrinterDPP.selectStandardMode();
					}else{valor = valor + 300;}
				}catch (IOException e) {
					error(R.drawable.image, getString(R.string.failed_print_image) + ". " + e.getMessage());
				}
			}else{
				if (tipusButlleti.equals("Z")){						
				doPrintSignatura();
				}else{requadreFirmesPol();}
			}
		}else if (firmaAg1 !=null && firmaAg2 !=null && firmaDen !=null){ // 3 caselles de signatura	
			// Each signature is resized to 191 by 191 before joining, so the combined strip keeps
			// one fixed height.
			Bitmap bitmapfirmaAg1aux = BitmapLoader.getResizedBitmap(BitmapLoader.getImage(firmaAg1), 191, 191);
			Bitmap bitmapfirmaAg2aux = BitmapLoader.getResizedBitmap(BitmapLoader.getImage(firmaAg2), 191, 191);
			Bitmap bitmapfirmaDenaux = BitmapLoader.getResizedBitmap(BitmapLoader.getImage(firmaDen), 191, 191);
			Bitmap mapFirma = BitmapLoader.combineImages(BitmapLoader.combineImages(bitmapfirmaAg1aux, bitmapfirmaAg2aux), bitmapfirmaDenaux);
			if (mapFirma != null){
				// The second agent's code comes from the database, while the first agent's code
				// comes from the Denuncia.
				String codiAgent = IniciBBDD.gb.getCodiAgent(denuncia.getButlleti());
				int width = mapFirma.getWidth();
				int height = mapFirma.getHeight();
				int[] argb4 = new int[width * height];
				mapFirma.getPixels(argb4, 0, width, 0, 0, width, height);
				try {
					if (tipusButlleti.equals("Z")){
						mPrinterDPP.reset();
						mPrinterDPP.selectPageMode();
						mPrinterDPP.selectCodetable(13);
						valor=0;
						mPrinterDPP.feedPaper(20);
					}
					mPrinterDPP.setPageRegion(0, valor, 565, 200, 0);
					mPrinterDPP.setPageXY(0, 4);
					mPrinterDPP.printImage(argb4, width, height, 0, true);
					// Three 188-dot columns start at x = 0, 188 and 376, each with a 40-dot header
					// strip.
					mPrinterDPP.drawPageFrame(0, 0, 188, 200, 1, 1);
					mPrinterDPP.drawPageFrame(188, 0, 188, 200, 1, 1);
					mPrinterDPP.drawPageFrame(376, 0, 188, 200, 1, 1);
					mPrinterDPP.drawPageFrame(0, 0, 188, 40, 1, 1);
					mPrinterDPP.drawPageFrame(188, 0, 188, 40, 1, 1);
					mPrinterDPP.drawPageFrame(376, 0, 188, 40, 1, 1);
					mPrinterDPP.setPageRegion(0, valor + 10, 188, 40, 0);
					mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.firma_agent) + " " + denuncia.getCodiagent() + "{br}", "Cp1252");
					mPrinterDPP.setPageRegion(188, valor + 10, 188, 40, 0);
					mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.firma_agent) + " " + codiAgent + "{br}", "Cp1252");
					// The offender caption is left aligned in a region that starts at x = 376.
					mPrinterDPP.setPageRegion(376, valor + 10, 565, 40, 0);
					mPrinterDPP.printTaggedText("{reset}{left}{b}" + getString(R.string.firma_infractor) + "{br}", "Cp1252");
					if (tipusButlleti.equals("Z")){
						mPrinterDPP.feedPaper(20);
						mPrinterDPP.printPage();
						mPrinterDPP.reset();
						mPrinterDPP.selectStandardMode();
					}else{valor = valor + 200;}
				}catch (IOException e) {
					error(R.drawable.image, getString(R.string.failed_print_image) + ". " + e.getMessage());
				}
			}else{
				if (tipusButlleti.equals("Z")){						
				doPrintSignatura();
				}else{requadreFirmesPol();}
			}
		}else{
			if (tipusButlleti.equals("Z")){						
			doPrintSignatura();
			}else{requadreFirmesPol();}
		}
	}	
	
	/**
	 * Draws an empty 200-dot box at valor inside the page already open, then advances valor by
	 * 200. The caller must have opened the page and must print it afterwards.
	 */
	private void requadreFirmesPol (){ //Imprimeix el requadre de firmes buit amb el codi de l'agent
		try{
				mPrinterDPP.setPageRegion(0, valor, 565, 200, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_firmes)+"{br}");
				mPrinterDPP.drawPageFrame(0, 0, 565, 32, 2, 1);
				mPrinterDPP.setPageXY(0, 34);
				
				// A denunciant type id above zero selects the notifying-agent text; zero or below
				// selects the denouncing-agent text.
				if (InfraccioBBDD.IdTipusDenunciant > 0 ){
					mPrinterDPP.printTaggedText("{reset}"+getString(R.string.pa_firmes_info_agnotif)+"{br}");					
				}else{
					mPrinterDPP.printTaggedText("{reset}"+getString(R.string.pa_firmes_info_agdenun)+"{br}");
				}
					// The agent code is pushed to the right with leading spaces.
					mPrinterDPP.printTaggedText("{reset}                                     "+denuncia.getCodiagent()+"{br}");
				
				mPrinterDPP.drawPageFrame(0, 0, 565, 200, 1, 1);
				valor = valor + 200;
			
		}catch (Exception e){}
		
		
	}
	
	/**
	 * Prints in standard mode after a reset, with 10 dots of paper before the QR code and 20
	 * after; any error is ignored.
	 */
	private void doPrintQrCode() {
		try{
			mPrinterDPP.reset();
			mPrinterDPP.feedPaper(10);
			mPrinterDPP.printQRCode(8, 1,IniciBBDD.institucio.getCodiQr());
			mPrinterDPP.feedPaper(20);				
		}catch (Exception e){}
	}
	
	/**
	 * Builds the main ticket as a single page-mode page. Each block sets its own page region at
	 * valor, draws into it with coordinates relative to that region, then adds its height to
	 * valor. Nothing reaches the paper until printPage near the end, so an IOException anywhere
	 * skips the whole page and shows an error dialog.
	 */
	private void doPrintPageEco() {
		int top = 0;
		String tipusButlleti = denuncia.getTipusbutlleti();

		Log.i("DPPActivity", "tipusButlleti: " + tipusButlleti);

		try {
			// The main ticket always begins at the top of a new page.
			valor = 0;
			
			mPrinterDPP.reset();
			mPrinterDPP.selectPageMode();
			mPrinterDPP.selectCodetable(13);
	
			// Capçalera 
			//--------------------------
			mPrinterDPP.setPageRegion(0, top , 600, 60, 0);
			mPrinterDPP.setPageXY(0, 4);
			 
			mPrinterDPP.printTaggedText("{reset}{center}" + IniciBBDD.institucio.getTxtCapcalera() + "{br}", "Cp1252");

			valor = valor + 60;
			
			// Número de butlla, data, hora i matrícula (si procedeix)
			//--------------------------
			mPrinterDPP.setPageRegion(0, valor, 185, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_butlleta)+"{br}","Cp1252");
			mPrinterDPP.drawPageFrame(0, 0, 185, 32, 1, 1);
			
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getButlleti() + "{br}");
			
			mPrinterDPP.drawPageFrame(0, 0, 185, 65, 1, 1);

			//data
			mPrinterDPP.setPageRegion(185, valor, 145, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_data)+"{br}");
			mPrinterDPP.drawPageFrame(0, 0, 145, 32, 1, 1);
			
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}" +  denuncia.getDataInfraccio() + "{br}");
			
			mPrinterDPP.drawPageFrame(0, 0, 145, 65, 1, 1);
			
			//hora
			mPrinterDPP.setPageRegion(330, valor, 100, 65, 0);
			
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_hora) + " {br}", "Cp1252");
			mPrinterDPP.drawPageFrame(0, 0, 100, 32, 1, 1);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getHorainfrac() + "{br}");
			mPrinterDPP.drawPageFrame(0, 0, 100, 65, 1, 1);
			
			//Matricula
			if (tipusButlleti.equals("D") || tipusButlleti.equals("Z")){

				mPrinterDPP.setPageRegion(430, valor, 135, 65, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_matricula) + "{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 135, 32, 1, 1);
				
				mPrinterDPP.setPageXY(0, 34);

				mPrinterDPP.printTaggedText("{reset}{center}" + matricula + "{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 135, 65, 1, 1);
			}

			valor = valor + 65;
			
			// Vehicle type, make and model, and colour take 145, 290 and 130 dots, starting at x =
			// 0, 145 and 435. The row exists only for types "D" and "Z", so valor moves past it
			// only then.
			if (tipusButlleti.equals("D") || tipusButlleti.equals("Z")){
				
				//Vehicle
				mPrinterDPP.setPageRegion(0, valor, 145, 65, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_vehicle) + "{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 145, 32, 2, 1);

				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getDescripcioTipusVehicle() + "{br}", "Cp1252");
				
				mPrinterDPP.drawPageFrame(0, 0, 145, 65, 1, 1);
				
				//marcamodel
				mPrinterDPP.setPageRegion(145, valor, 290, 65, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_marcamodel) + "{br}");
				
				mPrinterDPP.drawPageFrame(0, 0, 290, 32, 2, 1);
				
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getDesmarca() + " " + denuncia.getModel() + "{br}", "Cp1252");
				
				mPrinterDPP.drawPageFrame(0, 0, 290, 65, 1, 1);
				
				//color
				mPrinterDPP.setPageRegion(435, valor, 130, 65, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_color) + "{br}");
				mPrinterDPP.drawPageFrame(0, 0, 130, 32, 2, 1);
				
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getColor() + "{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 130, 65, 1, 1);
			
				valor = valor + 65;
			}
		
			//Lloc de la infraccio
			//--------------------------
			AlcadaCamp = Utilities.CalculaAlcadaCamp(PreviewActivity.butLloc.toString(), 32, 47, 32);
			mPrinterDPP.setPageRegion(0, valor, 565, AlcadaCamp , 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_llocinfrac) + "{br}", "Cp1252");
			mPrinterDPP.drawPageFrame(0, 0, 565, 32, 2, 1);

			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}" + PreviewActivity.butLloc.toString() + "{br}", "Cp1252");
			
			mPrinterDPP.drawPageFrame(0, 0, 565, AlcadaCamp , 1, 1);
			
			// VARIABLE Precepte vulnerat
			//--------------------------
			valor = valor + AlcadaCamp; //Variable alçada 
			
			// The precept block has a fixed 100-dot height whatever its text length.
			mPrinterDPP.setPageRegion(0, valor, 565, 100, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_precepte)+"{br}");
			mPrinterDPP.drawPageFrame(0, 0, 565, 32, 2, 1);

			mPrinterDPP.setPageXY(0, 34);
			// A fixed substring of the precept text is rewritten before it is justified to 47
			// characters per line.
			String butPrecepte =  PreviewActivity.precepte.toString().replace("Llei 18/2009 (01/10/2013))" , "(28/10/2010))");
			mPrinterDPP.printTaggedText("{reset}{center}" + Utilities.JustificaText(butPrecepte, 47, false) + "{br}", "Cp1252");
			mPrinterDPP.drawPageFrame(0, 0, 565, 100, 1, 1);
			
			valor = valor + 100;
			
			// Descripció del fet denunciat
			//--------------------------
			
			Boolean v_multidioma = false;
			
			// Multi-language printing is on only when the institution setting is exactly "1". A
			// null setting throws, which the catch turns into false.
			try{
				v_multidioma = (IniciBBDD.institucio.getMultidioma().equals("1"))? true : false;
			}catch (Exception e){
				v_multidioma = false;
			}
			
			String auxDescri ="";
			// Only offenders whose country code trims to "en", "de" or "fr" get the translated
			// description from UtlButlleti. Everyone else gets the description prepared by
			// PreviewActivity.
			if (v_multidioma && ( denuncia.getSiglaPais().trim().equals("en") || denuncia.getSiglaPais().trim().equals("de") || denuncia.getSiglaPais().trim().equals("fr"))) {
				
				String siglaDenunciat = denuncia.getSiglaPais();
				if (siglaDenunciat.equals("") || siglaDenunciat == null) siglaDenunciat  = "ca";
				auxDescri = UtlButlleti.getIPRDESCRI(denuncia.getIdInfraccio(), siglaDenunciat);
			}else{
				auxDescri  = PreviewActivity.auxDescri[0];
			}
			// The height is computed from the text actually chosen, so the translated and local
			// descriptions each get a box that fits.
			AlcadaCamp = Utilities.CalculaAlcadaCamp(auxDescri, 32, 47, 32);
			
			mPrinterDPP.setPageRegion(0, valor, 565, AlcadaCamp, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_fetdenun) + "{br}");
			mPrinterDPP.drawPageFrame(0, 0, 565, 32, 2, 1);
		
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}" + auxDescri + "{br}", "Cp1252");
			mPrinterDPP.drawPageFrame(0, 0, 565, AlcadaCamp, 1, 1);
			
			valor = valor + AlcadaCamp;
			
			//Importe normal
			//--------------------------
			mPrinterDPP.setPageRegion(0, valor, 141, 100, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_importdte)+"{br}");
			
			mPrinterDPP.drawPageFrame(0, 0, 141, 64, 2, 1);
			
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_nominal)+"{br}");
			
			mPrinterDPP.setPageXY(0, 68);
			String denImp = Utilities.FormatStrToStrMoneda(PreviewActivity.auxInfrac[4]);
			mPrinterDPP.printTaggedText("{reset}{center}" + denImp + "€ {br}", "Cp1252");
			
			mPrinterDPP.drawPageFrame(0, 0, 141, 100, 1, 1);
			
			//Bonificacion	
			mPrinterDPP.setPageRegion(141, valor, 160, 100, 0);
			
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_importdte) + "{br}");
			mPrinterDPP.drawPageFrame(0, 0, 160, 64, 2, 1);
			mPrinterDPP.setPageXY(0, 34);

			mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_import_descompte_olot) + "{br}" );
						
			mPrinterDPP.setPageXY(0, 68);
			
			mPrinterDPP.printTaggedText("{reset}{center}" + Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc()) + "€ {br}", "Cp1252");
			mPrinterDPP.drawPageFrame(0, 0, 160, 100, 1, 1);
			
			// Type "D" fills the rest of the row with points, 263 dots wide. Type "Z" splits it
			// into points (134) and agent code (frame 129, from x = 435). Other types leave it
			// blank.
			if (tipusButlleti.equals("D")){
				
				//Punts
				mPrinterDPP.setPageRegion(301, valor, 263, 100, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_punts) + "{br}");
				mPrinterDPP.drawPageFrame(0, 0, 263, 64, 2, 1);
				mPrinterDPP.setPageXY(0, 68);
				mPrinterDPP.printTaggedText("{reset}{center}" + PreviewActivity.auxInfrac[5] + "{br}");
				mPrinterDPP.drawPageFrame(0, 0, 263, 100, 1, 1);
			} else if (tipusButlleti.equals("Z")){
				
				//Punts
				mPrinterDPP.setPageRegion(301, valor, 134, 100, 0);
				mPrinterDPP.setPageXY(0, 25);
				mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_punts) + "{br}");
				mPrinterDPP.drawPageFrame(0, 0, 134, 64, 2, 1);
				mPrinterDPP.setPageXY(0, 68);
				mPrinterDPP.printTaggedText("{reset}{center}" + PreviewActivity.auxInfrac[5] + "{br}");
				mPrinterDPP.drawPageFrame(0, 0, 134, 100, 1, 1);
				
				//Agent
				mPrinterDPP.setPageRegion(435, valor, 142, 100, 0);
				mPrinterDPP.setPageXY(0, 25);
				mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_agent) + "{br}");
				mPrinterDPP.drawPageFrame(0, 0, 129, 64, 2, 1);
				mPrinterDPP.setPageXY(0, 68);
				mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getCodiagent() + "{br}");
				mPrinterDPP.drawPageFrame(0, 0, 129, 100, 1, 1);
			}
			
			// Whatever the type, the amount row takes 100 dots.
			valor = valor + 100;
			
			//Anullacio			
			//--------------------------
			
			mPrinterDPP.setPageRegion(0, valor, 565, 32, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_anul_denuncia) + "{br}", "Cp1252");
			mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			valor = valor + 32;
			
			// Cancellation text takes 445 dots on the left and the cancellation amount sits to its
			// right, both 128 dots high.
			mPrinterDPP.setPageRegion(0, valor, 445, 128, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{left}{b} Podeu  anul.lar{/b} la  denúncia durant{br}", "Cp1252");
			mPrinterDPP.setPageXY(0, 32);
			mPrinterDPP.printTaggedText("{reset}{left}les  24 hores  següents utilitant el{br}", "Cp1252");
			mPrinterDPP.setPageXY(0, 64);

			mPrinterDPP.printTaggedText("{reset}{left}\"codi anul.lació\" al parquimetre.{br}", "Cp1252");

			mPrinterDPP.setPageXY(0, 96);
			mPrinterDPP.printTaggedText("{reset}{left}L'import que caldrà satisfer serà de:{br}", "Cp1252");
			
			mPrinterDPP.drawPageFrame(0, 0, 445, 128, 1, 1);
			
			//Import anullacio
			mPrinterDPP.setPageRegion(445, valor, 132, 128, 0);
			
			mPrinterDPP.setPageXY(0, 35);

			String zbimpanul = Utilities.FormatStrToStrMoneda(denuncia.getZbimpanul());
			mPrinterDPP.printTaggedText("{reset}{center}" + zbimpanul + ".-€ {br}", "Cp1252");
			mPrinterDPP.drawPageFrame(0, 0, 119, 128, 1, 1);
			
			valor= valor + 128;
			
			// When the entity setting is "1", a boxed line with the parking-meter cancellation
			// code is added.
			if (denuncia.getEntitatCodiAnulacio().equals("1")){ // Si el valor es 1 mostrem al tiquet el codi anul.lacio del parquimetre
												
					mPrinterDPP.setPageRegion(0, valor, 565, 50, 0);
					mPrinterDPP.setPageXY(0, 4);
					
					String tid = Principal.idterminal;
					// A three-character terminal id with a leading zero loses that zero before it
					// is parsed, so "042" becomes "42" and then 42.
					if ((Principal.idterminal.length() == 3) && Principal.idterminal.startsWith("0")){
						tid = Principal.idterminal.substring(1,3);
					}
					
					String idInfraccio = denuncia.getIdInfraccio();
					String fineType = UtlButlleti.getFineType(idInfraccio);
					UtlButlleti.getTempsAnulacio(idInfraccio);
					// The printed code is read from denuncia.getAnulcod() once these calls have
					// run.
					UtlButlleti.getClauAnulacioParkeonActualitzat(0, fineType, Integer.parseInt(tid), denuncia.getDataInfraccio(), denuncia.getHorainfrac(), false);
					
					String codiAnulacio = denuncia.getAnulcod();
					mPrinterDPP.printTaggedText("{reset}{center}{h}{w}{b}CODI ANUL: " + codiAnulacio + "{/b}{br}", "Cp1252");				
					
					mPrinterDPP.drawPageFrame(0, 0, 565, 50, 1, 1);
					
					// The box is 50 dots high but valor moves by 60, leaving a 10-dot gap before
					// the next block.
					valor = valor + 60;
					mPrinterDPP.feedPaper(30);
			}
				
			// Payment section: a 64-dot title, then a 165-dot block with 435 dots of text on the
			// left and the deadline in the 129 dots on the right.
			mPrinterDPP.setPageRegion(0, valor, 565, 64, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}PAGAMENT DE LA DENÚNCIA QUAN NO S'HAGI{br}", "Cp1252");
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}{b}CURSAT L'ANUL·LACIÓ ANTERIOR{br}", "Cp1252");
			mPrinterDPP.drawPageRectangle(0, 0, 565, 64, 2);
			valor = valor + 64;
			mPrinterDPP.setPageRegion(0, valor, 435, 165, 0);
			 mPrinterDPP.setPageXY(0, 4);
			 mPrinterDPP.printTaggedText("{reset}{center}{s}Durant els 20 dies naturals següents {b}podeu pagar{/s}{/b}{br}", "Cp1252" );	
			 mPrinterDPP.setPageXY(0, 25);
			 mPrinterDPP.printTaggedText("{reset}{center}{s}{b}la denúncia amb el descompte del 50%{/b}(procediment{/s}{br}", "Cp1252" );	
			 mPrinterDPP.setPageXY(0, 45);
			 mPrinterDPP.printTaggedText("{reset}{center}{s}abreujat) a qualsevol oficina de  La Caixa o als{/s}{br}", "Cp1252" );	
			 mPrinterDPP.setPageXY(0, 65);
			 mPrinterDPP.printTaggedText("{reset}{left}{s}terminals (SERVICAIXA), o per internet accedint{/s}{br}", "Cp1252" );
			 mPrinterDPP.setPageXY(0, 85);
			 mPrinterDPP.printTaggedText("{reset}{left}{s}als webs següents: www.ajuntament.example o www.lacaixa.es{/s}{br}", "Cp1252" );
			 mPrinterDPP.setPageXY(0, 105);
			 mPrinterDPP.printTaggedText("{reset}{left}{i}{s}Aquest  procediment  implica  la  renúncia a {/s}{/i}{br}", "Cp1252" );
			 mPrinterDPP.setPageXY(0, 125);
			 mPrinterDPP.printTaggedText("{reset}{left}{i}{s}formular al.legacions.{/s}{/i}{br}", "Cp1252" );
			 mPrinterDPP.setPageXY(0, 145);
			 mPrinterDPP.printTaggedText("{reset}{left}{i}{s}Cal introduir les següents dades:{/s}{/i}{br}", "Cp1252" ); 
			mPrinterDPP.drawPageFrame(0, 0, 435, 165, 1, 1);
			
			//data limit pagar amb descompte
			String dataLimit = "";
			
			// The deadline is the infraction date, parsed as dd/MM/yyyy, plus the institution's
			// number of discount days, formatted back the same way. Calendar carries the sum
			// across month and year ends. If parsing fails, the deadline prints blank.
			try{
				Date dataTem = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
			    dataTem = dateFormat.parse(denuncia.getDataInfraccio());
			    
			    Calendar cal = Calendar.getInstance();
			    cal.setTime(dataTem);
			    cal.add(Calendar.DAY_OF_YEAR, IniciBBDD.institucio.getPagNumDiesDcteImpTicket());
				dataLimit = dateFormat.format(cal.getTime());
			} catch (ParseException e)
			{
			    e.printStackTrace();
			}
			
			mPrinterDPP.setPageRegion(435, valor, 129, 165, 0);
			mPrinterDPP.setPageXY(0, 30);
			mPrinterDPP.printTaggedText("{reset}{center}data límit{br}", "Cp1252");
			
			mPrinterDPP.setPageXY(0, 80);
			mPrinterDPP.printTaggedText("{reset}{center}" + dataLimit + "{br}", "Cp1252");
			mPrinterDPP.drawPageFrame(0, 0, 129, 60, 1, 1);
			mPrinterDPP.drawPageFrame(0, 0, 129, 165, 1, 1);

			valor = valor + 165;
			// Observations, infractor and signature blocks are printed only when the type is not
			// "Z". Type "Z" gets its signature on a page of its own, printed from the click
			// handler.
			if (!tipusButlleti.equals("Z")){
			
			// The justified text is written back into the static PreviewActivity.auxObserv, so
			// later readers see the justified version.
			PreviewActivity.auxObserv = Utilities.JustificaText(PreviewActivity.auxObserv ,47, false);
			
			AlcadaCamp = Utilities.CalculaAlcadaCamp(PreviewActivity.auxObserv, 32, 47, 32);
			
			mPrinterDPP.setPageRegion(0, valor, 565, AlcadaCamp, 0);
			mPrinterDPP.setPageXY(0, 4);		
			mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_observacions)  + "{br}");
			// The title frame here is 64 dots high, so the observation text starts at y = 68
			// rather than 34.
			mPrinterDPP.drawPageFrame(0, 0, 565, 64, 2, 1);

			mPrinterDPP.setPageXY(0, 68);
			
			mPrinterDPP.printTaggedText("{reset}" + PreviewActivity.auxObserv +"{br}" , "Cp1252" );
			mPrinterDPP.drawPageFrame(0, 0, 565, AlcadaCamp, 1, 1);

			valor = valor + AlcadaCamp;
			
			// A type "D" ticket with no NIF also explains why it was not notified, using text
			// sized like the other variable blocks.
			if (tipusButlleti.equals("D") && denuncia.getNif().equals("")){
				AlcadaCamp = Utilities.CalculaAlcadaCamp(denuncia.getDescripcioNoNoti(), 32, 47, 32);
				
				mPrinterDPP.setPageRegion(0, valor, 565, AlcadaCamp, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_motiunonoti) + "{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 565, 32, 2, 1);
			
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}" + denuncia.getDescripcioNoNoti() + "{br}", "Cp1252");
				
				mPrinterDPP.drawPageFrame(0, 0, 565, AlcadaCamp, 1, 1);

				valor = valor + AlcadaCamp;
			}
			
			// With no NIF an empty 65-dot box is left for the offender's data. Otherwise a 180-dot
			// box holds three lines: name, street address, and postcode with town, province and
			// country.
			if (denuncia.getNif().equals("")){
				
				mPrinterDPP.setPageRegion(0, valor, 565, 65, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_infractor) + "{br}");
				
				mPrinterDPP.drawPageFrame(0, 0, 565, 32, 2, 1);
				
				mPrinterDPP.setPageXY(0, 34);
												
				mPrinterDPP.drawPageFrame(0, 0, 565, 65, 1, 1);
				
				valor = valor + 65;
				
			}else{
				mPrinterDPP.setPageRegion(0, valor, 565, 180, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_infractor) + "{br}");
				
				mPrinterDPP.drawPageFrame(0, 0, 565, 32, 2, 1);
				
				mPrinterDPP.setPageXY(0, 34);
				
				mPrinterDPP.printTaggedText("{reset}" + denuncia.getNif() + " " + denuncia.getAp1() + " " + denuncia.getAp2() + ", " + denuncia.getNom() + "{br}", "Cp1252");
				mPrinterDPP.printTaggedText("{reset}" + denuncia.getSiglaCarrerInfractor() + " " + denuncia.getCodcarrerinf() + " " + denuncia.getCarrerInfractor() + ", " + denuncia.getNumCarrerInfractor() + " "  + denuncia.getEscala() + " " + denuncia.getPis() + " " + denuncia.getPorta() + "{br}", "Cp1252");
				mPrinterDPP.printTaggedText("{reset}" + denuncia.getCp() + " " + denuncia.getNomPoblacio() + " (" + denuncia.getProvincia() + ", " + denuncia.getPais() + "){br}", "Cp1252");
				
				mPrinterDPP.drawPageFrame(0, 0, 565, 180, 1, 1);
				
				valor = valor + 180;	
				
			}

			String opc_signatura;
			try{
				opc_signatura  = IniciBBDD.institucio.getSignaturaDigital(); // 0 Imprimir signatura en paper 1 Imprimir signatura digitalment
			}catch (Exception e){	
				opc_signatura=null;
			}

			// Only "1" prints the signature images inside this page. A null, "0" or any other
			// value prints the empty box, and both paths advance valor.
			if ( (opc_signatura != null) && opc_signatura.equals("1") ){
			
				doPrintSignaturaIMG(); // si signatura digital agafem la imatge i la imprimim
			}
			else{ //en cas de que l'opcio de signatura estigui en blanc o 0 imprimim el requadre de firmes
				requadreFirmesPol();	
			}
			}
		
			// Only a setting of exactly 1 prints the payment reference row: emitter (100 dots),
			// modality (40), then reference and identification fields that depend on the modality,
			// and the amount in the last 115 dots from x = 450.
			if (IniciBBDD.institucio.getPagCodiBarres() == 1){	
			
			mPrinterDPP.setPageRegion(0, valor, 100, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_emissora) + "{br}");
            mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}" + IniciBBDD.institucio.getPagEmisora()+ "{br}");
			mPrinterDPP.drawPageFrame(0, 0, 100, 65, 1, 1);
			
			mPrinterDPP.setPageRegion(100, valor, 40, 65, 0);
				
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_mod) + "{br}");
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}" + IniciBBDD.institucio.getPagModalitat()+ "{br}");
			mPrinterDPP.drawPageFrame(0, 0, 40, 65, 1, 1);
			
			//Comprobar si tipo modalidad es 2 o 3
			if (IniciBBDD.institucio.getPagModalitat().equals("2")){

			mPrinterDPP.setPageRegion(140, valor, 150, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_referencia) + "{br}", "Cp1252");
			mPrinterDPP.setPageXY(0, 34);
			 mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getRefambbon() + "{br}");
			mPrinterDPP.drawPageFrame(0, 0, 150, 65, 1, 1);
			
			mPrinterDPP.setPageRegion(290, valor, 160, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_identificacio) + "{br}", "Cp1252");
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getIdentificacio() + "{br}"  );
			mPrinterDPP.drawPageFrame(0, 0, 160, 65, 1, 1);
			
			}else if(IniciBBDD.institucio.getPagModalitat().equals("3")){

			mPrinterDPP.setPageRegion(140, valor, 310, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_referencia) + "{br}", "Cp1252");
			mPrinterDPP.setPageXY(0, 34);
			// A 12-character reference gets a leading 0, so it prints with 13 digits.
			if (denuncia.getRefambbon().length() == 12){
				mPrinterDPP.printTaggedText("{reset}{center}0" + denuncia.getRefambbon() + "{br}");
			}else{
				mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getRefambbon() + "{br}");
			}
			mPrinterDPP.drawPageFrame(0, 0, 310, 65, 1, 1);

			}
			
			mPrinterDPP.setPageRegion(450, valor, 115, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			// auxInfrac[6] equal to "0" selects the plain amount label; any other value selects
			// the discounted one.
			if (PreviewActivity.auxInfrac[6].equals("0")){
				mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_import) + "{br}");
			}else{
				mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_import_dte) + "{br}");
			}
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}" + Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc()) + "€{br}", "Cp1252");
			mPrinterDPP.drawPageFrame(0, 0, 115, 65, 1, 1);
			
			}else{
				// When no reference row is printed, non-"Z" tickets get a single amount line. The
				// frame after the if is drawn for every type.
				if (!tipusButlleti.equals("Z")){
				mPrinterDPP.setPageRegion(0, valor , 565, 65, 0);
				mPrinterDPP.setPageXY(0, 25);

				if (PreviewActivity.auxInfrac[6].equals("0")){
				mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_imppag) + " " + Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc()) + "€{br}", "Cp1252");
					}else{
				mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_imppagdte) + " " + Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc()) + "€{br}", "Cp1252");
				}
				}
					mPrinterDPP.drawPageFrame(0, 100 , 565, 65, 1, 1);
							
			}
			// valor moves by 97 whichever branch ran.
			valor = valor + 97;
			// These static PreviewActivity fields are emptied once the page has used them.
			PreviewActivity.impDenuncia = "";
			PreviewActivity.identificacio = "";
			PreviewActivity.refAmbBonificacio = "";
			
			// The footer is printed only when the institution has a non-empty footer text.
			if (IniciBBDD.institucio.getTxtPeu() != null && !IniciBBDD.institucio.getTxtPeu().equals("")){
				String auxtext = IniciBBDD.institucio.getTxtPeu();
				int numBr = 0;
				// Comptem els salts de linia per calcular l'alcada del peu
				while(auxtext.indexOf("{br}")>-1){
				    auxtext = auxtext.substring(auxtext.indexOf("{br}")+4,auxtext.length());
				    numBr++;
				}
				int h = 32 * (numBr+1); 
				mPrinterDPP.setPageRegion(0, valor, 565, h , 0);
				mPrinterDPP.printTaggedText("{reset}" +  IniciBBDD.institucio.getTxtPeu() + "{br}","Cp1252");
			}
			
			// Sends the composed page to the printer; only now does anything from this method come
			// out on paper.
			mPrinterDPP.printPage();
			mPrinterDPP.selectStandardMode();
		
	} catch (IOException e) {
		error(R.drawable.page, getString(R.string.failed_print_page) + ". " + e.getMessage());
		}
}

	/**
	 * Prints the barcode on a page of its own inside a 565 by 170 frame. The digits are repeated
	 * as text under the bars.
	 */
	private void doPrintBarcode() {

		try {
			mPrinterDPP.reset();
			mPrinterDPP.selectPageMode();
			mPrinterDPP.selectCodetable(13);
			// The frame starts at 0, since this is a page of its own after the one printed by
			// doPrintPageEco.
			mPrinterDPP.setPageRegion(0, 0, 565, 170, 0);
			mPrinterDPP.drawPageFrame(0, 0, 565, 170, 1, 1);
			// valor moves by 20, but the region and positions here are fixed coordinates.
			valor = valor + 20;
			mPrinterDPP.setPageXY(0, 20);
			mPrinterDPP.setBarcode(1, false, 2, 0, 100);

			String barCode = denuncia.getBarCodeNumber();
			// Modality "2" drops the last two characters of the barcode number and every other
			// modality drops three. A 20-character number prints 18 or 17 digits respectively.
			if (IniciBBDD.institucio.getPagModalitat().equals("2")){
				mPrinterDPP.printBarcode(75, barCode.substring(0, barCode.length() - 2));
				mPrinterDPP.printTaggedText("{reset}{center}" + barCode.substring(0, barCode.length() - 2) + "{br}");
			} else {
				mPrinterDPP.printBarcode(75, barCode.substring(0, barCode.length() - 3));
				mPrinterDPP.printTaggedText("{reset}{center}" + barCode.substring(0, barCode.length() - 3) + "{br}");
			}
			mPrinterDPP.printPage();
			mPrinterDPP.selectStandardMode();
			
		} catch (IOException e) {
			error(R.drawable.barcode, getString(R.string.failed_print_barcode) + ". "
					+ e.getMessage());
		}
	}  


/**
 * Prints a cancellation slip as one page-mode page: a large title, the cancellation key, then one
 * or two rows of amount and deadline. valor restarts at 0, and every error is swallowed.
 */
private void doPrintAnulacio() {
		
		try{
			valor = 0;
			mPrinterDPP.reset();
			mPrinterDPP.selectPageMode();
			mPrinterDPP.selectCodetable(13);
			mPrinterDPP.setPageRegion(0, valor, 565, 52, 0);
			mPrinterDPP.setPageXY(0, 8);
			mPrinterDPP.printTaggedText("{reset}{center}{b}{h}{w}" + getString(R.string.pa_anulacio) + "{/h}{br}","Cp1252");
			mPrinterDPP.drawPageFrame(0, 0, 565, 52, 1, 1);
			
			valor = valor + 52;
							
			//Expedient
			mPrinterDPP.setPageRegion(0, valor, 565, 80, 0);
			mPrinterDPP.setPageXY(0, 4);

			mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_expedient) + "{br}", "Cp1252");
			mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
			
			mPrinterDPP.setPageXY(0, 36);
			
			// Entity setting "0" prints the key that UtlButlleti derives from the ticket number.
			// "1" prints the key built from the fine type, terminal, date and hour. Any other
			// value leaves the box empty.
			if (denuncia.getEntitatCodiAnulacio().equals("0")){
				String codiAnulacio = UtlButlleti.getClauAnulacio(denuncia.getButlleti());
				mPrinterDPP.printTaggedText("{reset}{center}{h}{w}" + codiAnulacio + "{br}", "Cp1252");
			
				mPrinterDPP.drawPageFrame(0, 0, 565, 80, 1, 1);
			} else if (denuncia.getEntitatCodiAnulacio().equals("1")){
				
					String tid = Principal.idterminal;
					// Same terminal id rule as in doPrintPageEco: a leading zero on a
					// three-character id is dropped before parseInt.
					if ((Principal.idterminal.length() == 3) && Principal.idterminal.startsWith("0")){
						tid = Principal.idterminal.substring(1,3);
					}
					
					String idInfraccio = denuncia.getIdInfraccio();
					String fineType = UtlButlleti.getFineType(idInfraccio);
					UtlButlleti.getTempsAnulacio(idInfraccio);
					String parkeonTicket = UtlButlleti.getClauAnulacioParkeonActualitzat(0, fineType, Integer.parseInt(tid), denuncia.getDataInfraccio(), denuncia.getHorainfrac(), false);
				
					mPrinterDPP.printTaggedText("{reset}{center}{h}{w}" + parkeonTicket + "{br}", "Cp1252");
					mPrinterDPP.drawPageFrame(0, 0, 565, 50, 1, 1);
			}
			
			valor = valor + 80;
			
			//import anul
			mPrinterDPP.setPageRegion(0, valor, 220, 80, 0);
			mPrinterDPP.setPageXY(0, 6);
			
			mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_impanul) + "{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 220, 32, 2);
			
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}{h}{w}" + Utilities.FormatStrToStrMoneda(denuncia.getZbimpanul()) + "€ {/h}{br}" ,"Cp1252");
			mPrinterDPP.drawPageFrame(0, 0, 220, 80, 1, 1);
			
			//data anul
			mPrinterDPP.setPageRegion(220, valor, 345, 80, 0);
			mPrinterDPP.setPageXY(0, 6);					
			mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_dataanul) + "{br}");				
			mPrinterDPP.drawPageRectangle(0, 0, 345, 32, 2);
					
			mPrinterDPP.setPageXY(0, 34);
			String zbdataanul = denuncia.getZbdataanul().replace("2015", "15");
			String tempsfixe = denuncia.getTempsfixe1();
			// When the Denuncia has no cancellation date, the first fixed-time value is used
			// instead, if it has one.
			if (zbdataanul.equals("") && (tempsfixe != null) && !tempsfixe.equals("")){
				zbdataanul = tempsfixe.replace("2015", "15");
			}
			mPrinterDPP.printTaggedText("{reset}{center}{h}{w}" + zbdataanul + "{/h}{br}");
			mPrinterDPP.drawPageFrame(0, 0, 345, 80, 1, 1);
			
			valor = valor + 80;
					
			// 2 linea anulacio 
			if (denuncia.getZbimpanul2() != null && !denuncia.getZbimpanul2().equals("") && !denuncia.getZbimpanul2().equals("0")) {
				
				mPrinterDPP.setPageRegion(0, valor, 220, 80, 0);
				
				mPrinterDPP.setPageXY(0, 6);
				
				mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_impanul) + "{br}");
				mPrinterDPP.drawPageRectangle(0, 0, 220, 32, 2);
						
				mPrinterDPP.setPageXY(0, 34); 
				String zbimpanul2 =  Utilities.FormatStrToStrMoneda(denuncia.getZbimpanul2().replace("2015", "15"));
				mPrinterDPP.printTaggedText("{reset}{center}{h}{w}" + zbimpanul2 + "€ {/h}{br}" ,"Cp1252");
						
				mPrinterDPP.drawPageFrame(0, 0, 220, 80, 1, 1);
							
				// Data anul.lacio 2			
				mPrinterDPP.setPageRegion(220, valor, 345, 80, 0);
				
				mPrinterDPP.setPageXY(0, 6);
				
				mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_dataanul) + "{/h}{br}");	
				mPrinterDPP.drawPageRectangle(0, 0, 345, 32, 2);
				
				mPrinterDPP.setPageXY(0, 34);
				
				String zbdataanul2 = denuncia.getZbdataanul2().replace("2015", "15");
				String tempsfixe2 = denuncia.getTempsfixe2();
				// Same fallback as the first row, using the second fixed-time value.
				if (zbdataanul2.equals("") && (tempsfixe2!=null) && !tempsfixe2.equals("")){
					zbdataanul2 = tempsfixe2.replace("2015", "15");
				}
				
				mPrinterDPP.printTaggedText("{reset}{center}{h}{w}" + zbdataanul2 + "{/h}{br}" );
				mPrinterDPP.drawPageFrame(0, 0, 345, 80, 1, 1);
				valor = valor + 80;
			} 
			
			// Paper is fed both before and after returning to standard mode, 10 dots each time.
			mPrinterDPP.printPage();
			mPrinterDPP.feedPaper(10);
			mPrinterDPP.selectStandardMode();
			mPrinterDPP.feedPaper(10);
		
		} catch (Exception e) {
		}
	}
	
	
/**
 * Prints a blank box, 160 dots high inside a 200-dot region, on a page of its own for a
 * handwritten signature. valor is reset to 0 but not advanced.
 */
private void doPrintSignatura() {
		
		try{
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


/**
 * Prints the institution's legal text in small type on a page of its own, sized by the same height
 * calculation as the ticket's variable blocks. Any error is swallowed.
 */
private void doPrintTextLegal() {
	// maxim per linea 565		
	try{
		
		AlcadaCamp = Utilities.CalculaAlcadaCamp(IniciBBDD.institucio.getTextLegal(), 32, 47, 32);
		valor=0;
		
				mPrinterDPP.reset();
				mPrinterDPP.feedPaper(10);
				mPrinterDPP.selectPageMode();
				mPrinterDPP.selectCodetable(13);
			
				mPrinterDPP.setPageRegion(0,valor, 565, AlcadaCamp, 0);
				mPrinterDPP.setPageXY(0, 4);

				// {s} opens small type for the whole text, and {/s} closes it.
				mPrinterDPP.printTaggedText("{reset}{s}" +  IniciBBDD.institucio.getTextLegal() + "{/s}{br}","Cp1252");
				
				valor = valor + AlcadaCamp;
				mPrinterDPP.printPage();
	
				mPrinterDPP.selectStandardMode();
			
		}catch (Exception e){
		}
		
		
	}



/**
 * Prints txtDen.png from the app data folder as an image in standard mode. Without it, the text
 * version prints only when the institution text is longer than 10 characters.
 */
private void doPrintTextLegalImg() {
	String arrelLogo = IniciBBDD.session.getArrelApp_dades() + "txtDen.png";
	Bitmap logo = BitmapFactory.decodeFile(arrelLogo);
	
	if (logo!=null) {
		int[] argb = new int[logo.getWidth() * logo.getHeight()];
		int width = logo.getWidth();
		int height = logo.getHeight();

		  logo.getPixels(argb, 0, logo.getWidth(), 0, 0, width, height);

		  try {
			mPrinterDPP.reset();
			mPrinterDPP.feedPaper(10);
			mPrinterDPP.printImage(argb, width, height, 0, true);
			mPrinterDPP.feedPaper(20);
		  } catch (IOException e) {
				error(R.drawable.image, getString(R.string.failed_print_image) + ". " + e.getMessage());
			}	  					
	}else{ //Si no hi ha imatge imprimim el text contingut a linstitucio.
		if (IniciBBDD.institucio.getTextLegal() !=null && !IniciBBDD.institucio.getTextLegal().equals("") && IniciBBDD.institucio.getTextLegal().length() > 10){
		doPrintTextLegal();
			 }
		}
	}

/**
 * Feeds 120 dots at the end of the ticket and ignores any error.
 */
private void doFeedPaperFinal() {
	
	try{
		 mPrinterDPP.feedPaper(120);
	}catch (Exception e){}
	
	
}
/**
 * Posts a plain informational dialog on the UI thread. Unlike error, dismissing it does not finish
 * the activity.
 */
private void dialog(final int icon, final String title, final String content) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog dlg = new AlertDialog.Builder(PrinterActivityOLOT.this).setTitle(title).setMessage(content).create();
				dlg.setIcon(icon);
				dlg.show();
			}
		});
	}

/**
 * Only posts the dialog, so the calling print thread goes on with its next step. Dismissing the
 * dialog finishes the activity.
 */
private void error(final int icon, final String content) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog dlg = new AlertDialog.Builder(PrinterActivityOLOT.this).setTitle("Error").setMessage(content).create();
				dlg.setIcon(icon);
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dlg) {
						finish();
					}
				});
				dlg.show();
			}
		});
	}

/**
 * Posted to the UI thread because callers run on the connect thread.
 */
private void setPrinterInfo(final int icon, final String addr) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				((ImageView) findViewById(R.id.icon)).setImageResource(icon);
				((TextView) findViewById(R.id.name)).setText(addr);		
			}
		});
	}
	
/**
 * Prints the payment receipt as one page-mode page at fixed coordinates, taking its values from
 * the static fields of RebutPagNoNom and the session user. A failure shows an error dialog and
 * finishes the activity once it is dismissed.
 */
private void doPrintRebut() {
	    try {
	        
			mPrinterDPP.reset();
			mPrinterDPP.selectPageMode();
			
			// Header
			mPrinterDPP.setPageRegion(0, 0, 600, 80, 0);
			
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_rebutpag) + "{br}");
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}" + IniciBBDD.institucio.getTxtCapcalera() + "{br}");
			
			// Número de butlla, data, hora i import
			//Row 3
			mPrinterDPP.setPageRegion(0, 100, 185, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			// Each "?" in the label is replaced by "I" before printing.
			mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_butlleta).replace("?", "I") + "{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 185, 32, 2);
			
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}" + RebutPagNoNom.strButlletiPag + "{br}");

			mPrinterDPP.drawPageFrame(0, 0, 185, 65, 1, 1);
			
			// Second column
						mPrinterDPP.setPageRegion(185, 100, 145, 65, 0);
						mPrinterDPP.setPageXY(0, 4);
						mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_data) + "{br}");
						mPrinterDPP.drawPageRectangle(0, 0, 145, 32, 2);
						
						mPrinterDPP.setPageXY(0, 34);
						mPrinterDPP.printTaggedText("{reset}{center}" + RebutPagNoNom.strDataPag + "{br}");
						mPrinterDPP.drawPageFrame(0, 0, 145, 65, 1, 1);
						
			            // Third column
						mPrinterDPP.setPageRegion(330, 100, 90, 65, 0);
						
						mPrinterDPP.setPageXY(0, 4);
						mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_hora) + "{br}", "Cp1252");
						mPrinterDPP.drawPageRectangle(0, 0, 90, 32, 2);
						
						mPrinterDPP.setPageXY(0, 34);
					
						mPrinterDPP.printTaggedText("{reset}{center}" +RebutPagNoNom.strHoraPag + "{br}");
						mPrinterDPP.drawPageFrame(0, 0, 90, 65, 1, 1);
						
                        // Fourth column
						mPrinterDPP.setPageRegion(420, 100, 145, 65, 0);
												
						mPrinterDPP.setPageXY(0, 4);
						// " / " in the label is tightened to "/" so the label fits the 145-dot
						// column.
						mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_import).replace(" / " , "/") + "{br}");
						mPrinterDPP.drawPageRectangle(0, 0, 145, 32, 2);
						mPrinterDPP.setPageXY(0, 34);
					
						mPrinterDPP.printTaggedText("{reset}{center}" + Utilities.FormatStrToStrMoneda(RebutPagNoNom.strImpPag) + "€{br}", "Cp1252");
						mPrinterDPP.drawPageFrame(0, 0, 145, 65, 1, 1);
			
			//Row 4
						valor = 165;
					    mPrinterDPP.setPageRegion(0, 165, 565, 65, 0);
						mPrinterDPP.setPageXY(0, 4);
						mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_agentefectuacob).replace("?", "U") + "{br}");
						mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
						
						mPrinterDPP.setPageXY(0, 34);

						mPrinterDPP.printTaggedText("{reset}{center}" + IniciBBDD.session.getUsuari().toString() + "{br}");
						mPrinterDPP.drawPageFrame(0, 0, 565, 65, 1, 1);
			
			// Jumps to 380, leaving blank space between the collector row and the payment section.
			valor = 380;
			
			//Pagament	
			mPrinterDPP.setPageRegion(0, valor, 565, 32, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_pagrealitzat) + "{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
			
			mPrinterDPP.setPageXY(0, 34);
		
			valor = valor + 32;
			// A dashed line in its own 32-dot band follows the payment title.
			mPrinterDPP.setPageRegion(0, valor, 565, 32, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}------------------------------{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
			
			mPrinterDPP.setPageXY(0, 34);
		
			mPrinterDPP.printPage();
			
			mPrinterDPP.selectStandardMode();
			// Feeds 100 dots after the receipt so each copy can be torn off.
			mPrinterDPP.feedPaper(100);
			
		} catch (IOException e) {
			error(R.drawable.page, getString(R.string.failed_print_page) + ". " + e.getMessage());
		}
	}

}
