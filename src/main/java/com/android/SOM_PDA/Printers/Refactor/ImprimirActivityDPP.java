/*
 * Prints a traffic ticket (denuncia) or a payment receipt, either to a Bluetooth printer driven
 * through PrinterConnector or to the "star" or "rongta" printer services. onCreate reads the
 * ticket, institution, session and print settings from singletons, then starts a worker thread
 * that connects through isImpressioVirtual. For tickets it then runs imprimir, which sends the
 * sections in a fixed order: logo, page body, barcode, instructor text, anulació block,
 * signatures, diligencia, legal text, QR code, createImage and a final feed. Most sections build
 * page-mode pages 565 units wide and use the shared field valor as the running vertical offset for
 * each next box. After a timer or a status from a printer service, endPrint resets the shared
 * singletons, closes Bluetooth and goes back to Principal.
 */
package com.android.SOM_PDA.Printers.Refactor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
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
import com.android.SOM_PDA.Bluetooth.Activities.ScanActivityNew;
import com.android.SOM_PDA.Bluetooth.Connectors.IBluetoothConnector;
import com.android.SOM_PDA.Bluetooth.Printers.Services.RongtaPrinterService;
import com.android.SOM_PDA.InfraccioBBDD;
import com.android.SOM_PDA.IniciBBDD;
import com.android.SOM_PDA.NovaDenTab;
import com.android.SOM_PDA.PreviewActivity;
import com.android.SOM_PDA.Principal;
import com.android.SOM_PDA.PrinterConnector;
import com.android.SOM_PDA.Printers.Activities.PrinterActivityDPP;
import com.android.SOM_PDA.Printers.Entities.PrinterDades;
import com.android.SOM_PDA.Printers.Services.PrinterDatabaseManager;
import com.android.SOM_PDA.Printers.Services.PrinterManager;
import com.android.SOM_PDA.Printers.Singletons.SingletonPrinter;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.RebutPagNoNom;
import com.android.SOM_PDA.SingletonCercadorMatricula;
import com.android.SOM_PDA.SingletonInstitucion;
import com.android.SOM_PDA.SingletonMenu;
import com.android.SOM_PDA.Ticket;
import com.android.SOM_PDA.VariablesGlobals;
import com.android.SOM_PDA.anulacions.AnulacionQrBoiLlobregat;
import com.beans.IdiomaSingleton;
import com.beans.Institucio;
import com.beans.Session;
import com.datecs.api.printer.Printer;
import com.datecs.api.printer.PrinterInformation;
import com.datecs.api.printer.ProtocolAdapter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.utilities.Utilities;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class ImprimirActivityDPP extends Activity {
	
	private PrinterConnector mPrinterDPP;
	
	private Session session;

	private ProgressDialog mProgressDialog;

	/**
	 * Wraps the Bluetooth streams in a Datecs ProtocolAdapter. If the printer reports protocol
	 * mode, the Printer talks over channel 1's streams. Otherwise it writes straight to the raw
	 * streams. isImpressioVirtual, printHeaderImage and connectBth all build their Printer through
	 * this method.
	 */
	Printer getPrinter(InputStream in, OutputStream out) throws IOException{
		Printer printer;
		ProtocolAdapter protocolAdapter = new ProtocolAdapter(in, out);
		if (protocolAdapter.isProtocolEnabled()) {
			ProtocolAdapter.Channel channel = protocolAdapter.getChannel(1);
			InputStream channelIn = channel.getInputStream();
			OutputStream channelOut = channel.getOutputStream();
			printer = new Printer(channelIn, channelOut);
		} else {
			printer = new Printer(in, out);
		}
		return printer;
	}
	
	private Configuration config;
	/**
	 * Print settings prepared before this screen starts. getPrinterObjectType selects the layout:
	 * 7 prints only the receipt, 6 adds the anulació block and signatures in imprimir, 8 and 9
	 * change titles, agent and legal-text choices.
	 */
	private ImpressioDPPObject impObj;
	private Denuncia denuncia;
	private Institucio institucio;
	/**
	 * Localized progress and toast texts. They are loaded once in onCreate, after which the print
	 * locale switch may change later getString results.
	 */
	private String toast_connectada;
	private String toast_conectandoo;
	private String toast_imprimii;
	private String toast_impr_barcod;
	private String toast_impr_logo;
	private String toast_impr_dades;
	private String toast_impr_annul;
	private String toast_impr_textlegal;
	private String toast_impr_wait;
	
	private Button print_page;
	private Button print_rebut;
	/**
	 * Guards imprimir so that the automatic thread and the print_page button cannot both print the
	 * ticket. onResume sets it back to false.
	 */
	private Boolean isPrint = false;
	/**
	 * True between onResume and onStop. dismissProgress only removes the dialog while this is
	 * true.
	 */
	private Boolean isActivityShow = false;
	private Boolean isClauCurt = false;
	/**
	 * Height of the current variable-height box. Each text section recomputes it with
	 * Utilities.CalculaAlcadaCamp before sizing its page region and frame.
	 */
	public int AlcadaCamp;
	/**
	 * Extra height of the place-observations line in the place box of doPrintPageEco. It is 0 when
	 * that line is empty.
	 */
	public int AlcadaDopCamp;
	/**
	 * Created with the activity on the main thread. Worker threads post dialogs, progress changes
	 * and the delayed endPrint through it.
	 */
	private final Handler mHandler = new Handler();
	
	private PrinterInformation mPrinterDPPInfo;
	private Printer imPrinterDPP;
	private IBluetoothConnector mBthConnector;
	
	//subject para utilizar en Impresion
	public static Subject<String> mObservable = PublishSubject.create();
	/**
	 * Set by isImpressioVirtual for the "star" fabric. The same instance is also stored in
	 * PrinterActivityDPP.printerManager.
	 */
	public static PrinterManager printerManager;
	public static Subject<String> pObservable = PublishSubject.create();
	public static RongtaPrinterService rongtaPrinterService;
	/**
	 * Holds the pObservable subscriptions made in onCreate and imprimir. onDestroy disposes them
	 * so their callbacks stop reaching this activity.
	 */
	private final CompositeDisposable disposables = new CompositeDisposable();
	/**
	 * Set only by setDeviceFabric. If the printer name matches neither pattern, the field keeps
	 * its previous value, which is null on first use.
	 */
	private String fabric;
	
	/**
	 * Vertical position, inside the current page-mode page, where the next box starts. Sections
	 * that open their own page set it to 0, and each drawn box adds its height.
	 */
	public int valor;
	/**
	 * Receives what=1 once the printer connection succeeds. It is assigned in onCreate before the
	 * connection thread starts.
	 */
	private Handler mHandlerBluetooth;
	/**
	 * Only printerConectant sets this. The Bluetooth handler presses print_page automatically only
	 * when it is true.
	 */
	private Boolean isPrinterConectant = false;
	
	private IdiomaSingleton idiomaSingleton= IdiomaSingleton.getInstance();
	
	/**
	 * Case-insensitive substring match on the device name, with "star" tested first. For example,
	 * "RPP-300" lowercases to "rpp-300", which contains "rpp", so it gives "rongta". A name
	 * containing both words gives "star".
	 */
	private void setDeviceFabric(String deviceName){
		if(deviceName.toLowerCase().contains("star"))
			this.fabric = "star";
		else if(deviceName.toLowerCase().contains("rpp"))
			this.fabric = "rongta";
	}

	public ImprimirActivityDPP() {
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Prints, as its own page, one 33-high inverted banner holding the institution's no-procede
	 * text. It does nothing when that text is empty. imprimir calls it for type 6 instead of
	 * doPrintAnulacio when the annulment amount is empty or "0,00".
	 */
	private void doPrintNoProcedeAnulacion(){
		if(institucio.getNoProcedeAnulacion().length() > 0) {
			valor = 0;
			mPrinterDPP.reset();
			mPrinterDPP.selectPageMode();
			mPrinterDPP.selectCodetable(13);
			mPrinterDPP.setBlock(33);
			mPrinterDPP.setPageRegion(0, valor, 565, 33, 0);
			try {
				// Inverts the banner area so the text prints light on dark. resetInverted below
				// ends the inversion so later text prints normally.
				mPrinterDPP.setRectangleInverded(0, 0, 570, 33);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}" + institucio.getNoProcedeAnulacion() + "{br}", "Cp1252");
				mPrinterDPP.drawPageRectangle(0, 0, 565, 33, 2);
				mPrinterDPP.resetInverted();
				// valor is raised even though this page is printed right away. The next section
				// that opens a page sets valor back to 0.
				valor += 33;
				mPrinterDPP.printPage();
				mPrinterDPP.feedPaper(10);
				mPrinterDPP.selectStandardMode();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	//region Printers
	private Boolean isImpressioVirtual(){
		// Despite its name, this opens the connection. For a normal printer it opens the Bluetooth
		// connector and a Printer. For a virtual printer it creates the "star" or "rongta" service
		// from the stored printer data. On success it wraps the result in mPrinterDPP, notifies
		// mHandlerBluetooth and returns true. Failures show an error dialog, whose dismissal
		// finishes the activity, and the method returns false.
		boolean connectat=false;
		PrinterDades printerDades;
		try {
			if(!SingletonPrinter.getInstance().getPrinterDades().getImpresVirtual()){
				mBthConnector = IBluetoothConnector.getConnector(this);
				imPrinterDPP = getPrinter(mBthConnector.getInputStream(), mBthConnector.getOutputStream());
			}else{
				printerDades = SingletonPrinter.getInstance().getPrinterDades();
				this.setDeviceFabric(printerDades.getName());
				switch (this.fabric){
					case "star": // PrinterConnector sends the image through PrinterActivityDPP's services
						// The chained assignment stores one PrinterManager in both this class's
						// and PrinterActivityDPP's static fields, so code reading either field
						// gets the same instance.
						printerManager = PrinterActivityDPP.printerManager = new PrinterManager(getApplicationContext(), printerDades.getPortName());
						break;
					case "rongta": //impresion con rongta
						ImprimirActivityDPP.rongtaPrinterService = PrinterActivityDPP.rongtaPrinterService = new RongtaPrinterService(getApplicationContext(), printerDades.getMac());
						break;
				}
			}
			// In the virtual path imPrinterDPP is not assigned above, so the connector receives
			// whatever value the field already holds.
			mPrinterDPP = new PrinterConnector(getApplicationContext(), imPrinterDPP, 1);

			// what=1 makes the handler from onCreate press the receipt button for type 7 tickets.
			Message message = new Message();
			message.obj = "OK";
			message.what = 1;
			mHandlerBluetooth.sendMessage(message);
			connectat=true;
			
		} catch (IOException e) {
			// A "socket closed" failure is shown with the localized error_impresio text instead of
			// the raw exception message.
			if(e.getMessage().equals("socket closed"))
				error(R.drawable.bluetooth, getApplicationContext().getResources().getString(R.string.error_impresio));
			else
				error(R.drawable.bluetooth, e.getMessage());
		} catch (Exception ex) {
			error(R.drawable.bluetooth, ex.getMessage());
		}
		return connectat;
	}

	/**
	 * Runs on the main thread from the delayed runnables in imprimir. It dismisses progress, sets
	 * InfraccioBBDD.crida to "S", clears the virtual-printer flag and the denuncia and
	 * plate-search singletons, and closes Bluetooth. It then starts Principal with
	 * FLAG_ACTIVITY_CLEAR_TOP 500 ms later and finishes this screen.
	 */
	private void endPrint() {
		// Dismiss progress.
		dismissProgress();
		// Open next activity.
		InfraccioBBDD.crida = "S";
		final Intent intent = new Intent(ImprimirActivityDPP.this, Principal.class);
		SingletonPrinter.getInstance().getPrinterDades().setImpresVirtual(false);
		SingletonDenuncia.getInstance().resetDenuncia();
		SingletonCercadorMatricula.getInstance().reset();
		try {
			if(mBthConnector!=null) {
				mBthConnector.close();
			}
		}catch (IOException io){
			io.printStackTrace();
		}
		// For NovaDenTab.TipusButlleti "Z", Principal receives the postPrint extra set to true.
		if (NovaDenTab.TipusButlleti.equals("Z")){
			intent.putExtra("postPrint", true);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Handler handler = new Handler();
		final Runnable r = new Runnable() {
			public void run() {
				ImprimirActivityDPP.this.startActivity(intent);
				finishActivity();
			}
		};
		handler.postDelayed(r, 500);
	}
	private void finishActivity(){
		ImprimirActivityDPP.this.finish();
	}
	/**
	 * Enables the print button and sets the flag the Bluetooth handler checks before pressing
	 * print_page.
	 */
	private void printerConectant(){
		print_page.setEnabled(true);
		isPrinterConectant = true;
	}
	
	@Override
	protected void onPause() {
		config = new Configuration(); 
		config.locale = new Locale(idiomaSingleton.getCodidioma()); 
	    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics()); 
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.printer);
		
		institucio = SingletonInstitucion.getInstance().getInstitucio();
		denuncia = SingletonDenuncia.getInstance().getDenuncia();
		session = SessionSingleton.getInstance().getSession();
		// The caller must have filled SingletonImpressioDPPObject before starting this activity,
		// because every print method reads impObj.
		impObj = SingletonImpressioDPPObject.getInstance().getImpressioDPPObject();
		
		SingletonMenu.getInstance().init();
		toast_connectada = getApplicationContext().getResources().getString(R.string.prn_impconnectada);
		toast_imprimii = getApplicationContext().getResources().getString(R.string.printing_page);
		toast_conectandoo = getApplicationContext().getResources().getString(R.string.connecting);
		toast_impr_barcod = getApplicationContext().getResources().getString(R.string.printing_barcode);
		toast_impr_logo = getApplicationContext().getResources().getString(R.string.print_logo);
		toast_impr_dades = getApplicationContext().getResources().getString(R.string.print_dades);
		toast_impr_annul = getApplicationContext().getResources().getString(R.string.printing_anulacion);
		toast_impr_textlegal = getApplicationContext().getResources().getString(R.string.printing_textlegal);
		toast_impr_wait = getApplicationContext().getResources().getString(R.string.please_wait);
		// When a print language is set, the base resources switch to it, so the getString labels
		// printed below use that language. It stays in effect until onPause or onDestroy restores
		// getCodidioma.
		if (idiomaSingleton.getPrint_idioma() != null && !idiomaSingleton.getPrint_idioma().equals("")){ 
		    config = new Configuration();
		    config.locale = new Locale(idiomaSingleton.getPrint_idioma());
		    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
			idiomaSingleton.initPrint_idioma();
		}
		
		getIntent().getExtras();
		
		print_page = (Button) findViewById(R.id.print_page);
		print_rebut = (Button) findViewById(R.id.print_rebut);

		print_page.setEnabled(false);
		
		// Type 7 enables only the receipt button. In every other case both buttons stay disabled,
		// and only the non-"B" case shows the connected toast.
		if(impObj.getPrinterObjectType() == 7){
			print_page.setEnabled(false);
			print_rebut.setEnabled(true);
		}else if(Principal.Imprimeix.equals("B")) { //opcio de imprimir solo rebut
			print_rebut.setEnabled(false);
		}else{
			print_page.setEnabled(false);
			print_rebut.setEnabled(false);
			Toast.makeText(getApplicationContext(), toast_connectada, Toast.LENGTH_LONG).show();
		}
		// A manual print runs on a worker thread, because connecting and writing block. It
		// connects again and calls imprimir, whose isPrint guard stops a second copy if the
		// automatic run already started.
		findViewById(R.id.print_page).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				print_page.setEnabled(false);
				Thread t;
				t = new Thread() {
					public void run() {
						//start thread connection bluetooth
						isImpressioVirtual();
						imprimir();
					}
				};
				t.start();
			}
		});
		
		findViewById(R.id.print_rebut).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				print_rebut.setEnabled(false);
				Thread t;
				t = new Thread() {
					public void run() {
						// showProgress may be called from this worker thread, because it posts the
						// dialog to mHandler.
						showProgress(toast_imprimii);
						try {
							printHeaderImage();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// For a parking ticket ("OK") it prints one parking receipt. Otherwise it
						// prints doPrintRebut twice, with the logo before each copy, because the
						// first logo is printed above. A null getTicketAparcare throws inside the
						// try, and the catch prints the same two copies.
						String rebutAparcare = denuncia.getTicketAparcare();
						try {
							if(rebutAparcare.equals("OK"))
								doPrintRebutAparcare();
							else {
								doPrintRebut();
								printHeaderImage();
								doPrintRebut();
							}
						}catch (Exception e){
							doPrintRebut();
							try {
								printHeaderImage();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							doPrintRebut();
						}
						dismissProgress();
						try {
							if (mBthConnector != null)
								closeBluetoothConnector();
						} catch (IOException e) {
							e.printStackTrace();
						}
						Intent intent;
						// The literal comes first, so a null rebutAparcare chooses Principal
						// instead of throwing.
						if("OK".equals(rebutAparcare)) {
							intent = new Intent(ImprimirActivityDPP.this, Ticket.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}else{
							intent = new Intent(ImprimirActivityDPP.this, Principal.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}
				};
				t.start();
			}
		});
		
		// Created on the main thread, so performClick runs there even though the success message
		// comes from a worker thread. what other than 1 only sets RESULT_CANCELED. Exceptions
		// while clicking are ignored.
		mHandlerBluetooth = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what != 1) {
					Intent data = new Intent();
					setResult(RESULT_CANCELED, data);
				} else {
					try {
						// Type 7 tickets print the receipt as soon as the connection is up. Other
						// tickets press print_page only if printerConectant has set the flag and
						// the button is clickable.
						if(impObj.getPrinterObjectType() == 7){
							print_rebut.performClick();
						}else {
							if (isPrinterConectant && print_page.isClickable())
								print_page.performClick();
						}
			        } catch(Exception ex) {
						
			        }
				}
				super.handleMessage(msg);
			}
		};
		
		// An "errorBluetooth" status from PrinterManager resets the stored printer data and sends
		// the user to ScanActivityNew to choose a printer again.
		disposables.add(PrinterManager.pObservable.subscribe(status -> {
			if (status.equals("errorBluetooth")) {
				PrinterDatabaseManager db = new PrinterDatabaseManager(getApplicationContext());
				SingletonPrinter.getInstance().init();
				Intent returntoland = new Intent(this, ScanActivityNew.class);
				this.startActivity(returntoland);
				this.finish();
			}
		}));
		print_page.setEnabled(false);
		// Printing starts on its own here, with no tap, on a worker thread because connecting and
		// writing to the printer block. It has to start after mHandlerBluetooth is assigned above,
		// because isImpressioVirtual sends its success message through that handler. A receipt
		// (type 7) is printed by the receipt button that message presses, not as a ticket.
		Thread t;
		t = new Thread() {
		   public void run() {
			  //start thread connection bluetooth
			  if (isImpressioVirtual() && impObj.getPrinterObjectType() != 7) imprimir();
		   }
		};
		t.start();
	}
	/**
	 * Sends every ticket section to the printer in order, on the calling worker thread. It must
	 * run after a successful connection, because every section writes through mPrinterDPP.
	 */
	private void imprimir(){
		if(isPrint) return;
		isPrint = true;
		
		//Capçalera
		showProgress(toast_impr_logo);
		try {
			printHeaderImage();
		} catch (IOException e) {
			e.printStackTrace();
		}
		//Dades
		showProgress(toast_impr_dades);
		doPrintPageEco();
		
		//Barcode
		if(impObj.isCanPrintBarcode()){
			doPrintBarcode();
			showProgress(toast_impr_barcod);
		}
		
		//Text d'instructor
		String text_instructor = institucio.getInstructorZb();
		if (text_instructor.length() > 0){
			doPrintStandardText(text_instructor);
			doPrintSeparator(384);
		}

		//AnulacionX
		if(impObj.getPrinterObjectType() == 6){
			// Either condition prints the no-procede banner: an empty amount or exactly "0,00".
			// Any other value, for example "20,00", prints the full anulació block.
			if (!(!denuncia.getZbimpanul().equals("")) || denuncia.getZbimpanul().equals("0,00")) {
				doPrintNoProcedeAnulacion();
			}else {
					showProgress(toast_impr_annul);
					doPrintAnulacio();
			}
		}

		// Signatures are printed here only for type 6. Other types print them inside
		// doPrintPageEco. "1" prints the stored signature images, null or "0" prints a blank box,
		// and any other value prints nothing. Exceptions are ignored.
		try{
			String firma = institucio.getSignaturaDigital();
			if(impObj.getPrinterObjectType() == 6){
				if (firma != null && firma.equals("1")) {
					doPrintSignaturaIMG();
				}else if(firma == null || firma.equals("0")){
					doPrintSignatura();
				}
			}
		}catch (Exception ex){
			
		}
		
		if (denuncia.getNumeroDiligenciaAlcoholemia().length() > 0) {
			doPrintDiligencia();
		}
		
		//Text legal
		if (institucio.isOpc_textLegal()) {
			showProgress(toast_impr_textlegal);
			if(impObj.getPrinterObjectType() == 9){
				doPrintTextLegalImgGrua();
			}else
				doPrintTextLegalImg();
		}
		
		//Impressio Qr
		try{
			if(institucio.getCodiQr() != null && !institucio.getCodiQr().equals("")){
				doPrintQrCode();
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}

		//La impressora virtual indica el fin de impresión: se subscribe antes de enviar la imagen
		if(SingletonPrinter.getInstance().getPrinterDades().getImpresVirtual()) {
			if(this.fabric.equals("star"))
				disposables.add(PrinterManager.pObservable.subscribe(status -> {
					SingletonPrinter.getInstance().init();
					if(status.equals("error")){
						PrinterDatabaseManager db = new PrinterDatabaseManager(getApplicationContext());
						db.Delete();
					}
					Runnable updateThread = new Runnable() {
						public void run() {
							endPrint();
						}
					};
					mHandler.postDelayed(updateThread, 2500);
				}));
			else if (this.fabric.equals("rongta")) {
				disposables.add(RongtaPrinterService.pObservable.subscribe(status -> {
					SingletonPrinter.getInstance().init();
					if(status.equals("error")){
						PrinterDatabaseManager db = new PrinterDatabaseManager(getApplicationContext());
						db.Delete();
					}
						Runnable updateThread = new Runnable() {
							public void run() {
								endPrint();
							}
						};
						mHandler.postDelayed(updateThread, 2500);
										  
				}));
			}
		}else {
			// For Bluetooth printing, the 2500 ms delay starts counting here, so it also covers
			// createImage and the final feed sent below.
			Runnable updateThread = new Runnable() {
				public void run() {
					endPrint();
				}
			};
			mHandler.postDelayed(updateThread, 2500);
		}
		mPrinterDPP.createImage();
		// Ends the ticket with a 120 feed and a 1×1 image.
		doFeedPaperFinal();
		
	}
	
	private void netegaMatricula() {
		denuncia.setMatricula("");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		isPrint = false;
		SingletonMenu.getInstance().init();
				
		try{
			Handler handler = new Handler();
		    Runnable r = new Runnable() {
			    public void run() {
			        mConnectThread.run();
			    }
			};
			handler.postDelayed(r, 500);

		}catch(Exception e){
			
		}
		isActivityShow = true;
    }
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if (mBthConnector != null) {
			try {
				Handler handler = new Handler();

				Runnable r = new Runnable() {
					public void run() {
					}
				};
				handler.postDelayed(r, 3500);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// From here on dismissProgress leaves any dialog in place. onDestroy dismisses it instead.
		isActivityShow = false;
	}
	
	/**
	 * Tanca la connexió amb la impressora
	 * @throws IOException
	 */
	private void closeBluetoothConnector() throws IOException {
		// The caller must check that mBthConnector is not null, as the receipt thread does before
		// calling.
		mBthConnector.close();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		disposables.dispose();
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		
		config = new Configuration(); 
		config.locale = new Locale(idiomaSingleton.getCodidioma()); 
	    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics()); 
	}
	 
	/**
	 * Mostra un missatge a petició mentres es processen els fluxos de dades propis de la impressió
	 * @param message Missatge a mostrar per pantalla mentres es processen les dades.
	 */
	private void showProgress(final String message) {
		// Safe to call from worker threads. The dialog is shown through mHandler 500 ms later and
		// replaces any dialog that is still visible.
		try{
			// Returns before posting once the activity is finishing or destroyed, so no dialog is
			// built for a dead window.
			if (isFinishing() || isDestroyed()) {
				return;
			}
			try {
				ImprimirActivityDPP thisContext = ImprimirActivityDPP.this; 
				Runnable r1 = new Runnable() {
					public void run() {
						try{
							// Checked again at run time, because the activity may start finishing
							// during the 500 ms delay.
							if(!thisContext.isFinishing()) {
								if (mProgressDialog != null && mProgressDialog.isShowing())
									mProgressDialog.dismiss();
								mProgressDialog = ProgressDialog.show(thisContext, toast_impr_wait, message, true);
							}
						}catch(Exception e){
							
						}
					}
				};
				mHandler.postDelayed(r1, 500);
			}catch(Exception e){
				
			}
		}catch(Exception ex){
			// Unexpected failures are written to the application log for the current session
			// instead of being thrown.
			Utilities.escriureLog("PrinterDPP Err " + ex.getMessage(), session);
		}
		
	}

	private void showProgress(int resId) {
		showProgress(getString(resId));
	}
	
	private void dismissProgress() {
		// The dismissal is posted to the main thread because callers run on worker threads.
		// Nothing happens when no dialog is showing or the activity is not visible.
		if (mProgressDialog != null && mProgressDialog.isShowing() && isActivityShow) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgressDialog.dismiss();
				}
			});
		}
	}
	
	private void doPrintSelfTest() {
		// A self-test failure shows an error dialog that finishes the screen when closed.
		try {
			mPrinterDPP.printSelfTest();
		} catch (IOException e) {
			error(R.drawable.selftest, getString(R.string.failed_print_self_test) + ". " + e.getMessage());
		}
	}
	
	/**
	 * Processa i imprimeix el logo de la capçalera
	 * Si disposem del logo en blanc i negre s'imprimeix aquest sinó s'imprimeix el logo general
	 * @throws IOException
	 */
	public void printHeaderImage() throws IOException {
		// Prefers logoBN.png over logo.png, both under the session data root. If neither decodes,
		// nothing is printed and no connection is opened here.
		Bitmap bitmap = null;

		bitmap = BitmapFactory.decodeFile(session.getArrelApp_dades()+"logoBN.png");
		if(bitmap==null)
			bitmap = BitmapFactory.decodeFile(session.getArrelApp_dades()+"logo.png");
		if(bitmap != null) {
			final int width = bitmap.getWidth();
			final int height = bitmap.getHeight();
			int[] pixels = new int[width * height];

			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

			// Connects lazily when no connector exists yet, for example when the receipt button
			// runs before the connection thread has finished. This only happens when a logo
			// exists.
			if(this.mPrinterDPP==null){
				mBthConnector = IBluetoothConnector.getConnector(ImprimirActivityDPP.this);
				imPrinterDPP = getPrinter(mBthConnector.getInputStream(), mBthConnector.getOutputStream());
				this.mPrinterDPP = new PrinterConnector(getApplicationContext(), imPrinterDPP, 1);
			}
			mPrinterDPP.reset();
			// Feeds 20 before and after the logo to separate it from the sections around it.
			mPrinterDPP.feedPaper(20);
			mPrinterDPP.printImage(bitmap, 1, true);
			mPrinterDPP.feedPaper(20);
		}
	}
	
	/**
	 * Processa la imatge de les firmes simultaneament i la imprimeix tenint en compte les firmes que disposem
	 */
	private void doPrintSignaturaIMG() {

		// Pairs each stored signature bitmap with its caption. The list below keeps them in load
		// order: agent 1, offender, agent 2, other agent.
		class AgentsFirmes{
			private final String nom_agent;
			private final Bitmap bit_agent;
			
			public AgentsFirmes(Bitmap b, String n){
				this.bit_agent = b;
				this.nom_agent = n;
			}
			
			public Bitmap getBit_agent() {
				return bit_agent;
			}
			
			public String getNom_agent() {
				return nom_agent;
			}
		}
		String nameAgent="";
		int total_firmes=0;
		List<AgentsFirmes> agentsFirm = new ArrayList<AgentsFirmes>();
		String firma_agent = getString(R.string.firma_agent);
		// Each signature is loaded by key for the current butlleti, and only those that exist are
		// counted. If a load throws part way, the signatures already added are kept and
		// total_firmes matches them.
		try{
			byte[] firma1=IniciBBDD.gb.getFirma("firmaAgent1",denuncia.getButlleti());
			if(firma1 != null){
				total_firmes++;
				Bitmap decodedByteArray = BitmapLoader.getImage(firma1);
				// The first agent's caption is the firma_agent label followed by the ticket's
				// agent code. The second agent's code comes from IniciBBDD.gb instead.
				nameAgent = firma_agent+denuncia.getCodiagent();
				agentsFirm.add(new AgentsFirmes(decodedByteArray, nameAgent));
			}
			
			firma1=IniciBBDD.gb.getFirma("firmaDenunciat",denuncia.getButlleti());
			if(firma1 != null){
				total_firmes++;
				Bitmap decodedByteArray = BitmapLoader.getImage(firma1);
				String firma_denunciat = getString(R.string.firma_infractor);
				agentsFirm.add(new AgentsFirmes(decodedByteArray, firma_denunciat));
			}

			firma1=IniciBBDD.gb.getFirma("firmaAgent2",denuncia.getButlleti());
			if(firma1 != null){
				total_firmes++;
				Bitmap decodedByteArray = BitmapLoader.getImage(firma1);
				String codiAgent2 = IniciBBDD.gb.getCodiAgent(denuncia.getButlleti());
				nameAgent = getString(R.string.firma_agent)+ codiAgent2;
				agentsFirm.add(new AgentsFirmes(decodedByteArray, nameAgent));
			}
			
			String codiAltreAgent = denuncia.getAltre_agent();
			
			firma1=IniciBBDD.gb.getFirma("firmaAltreAgent",denuncia.getButlleti());
			if(firma1 != null){
				total_firmes++;
				Bitmap decodedByteArray = BitmapLoader.getImage(firma1);
				nameAgent = getString(R.string.pa_agent) + " " + codiAltreAgent;
				agentsFirm.add(new AgentsFirmes(decodedByteArray, nameAgent));
			}
		}catch (Exception ex){
			Log.e("Firma error", Log.getStackTraceString(ex));
		}

		// Two signatures are combined into one image and printed side by side in two 282-wide
		// columns, 300 high, each with a 40-high caption strip. If either bitmap is missing, the
		// fallback box is printed instead.
		if(total_firmes == 2){
			AgentsFirmes b1 = agentsFirm.get(0);
			AgentsFirmes b2 = agentsFirm.get(1);
			Bitmap firmes=null;
			if(b1.getBit_agent() != null && b2.getBit_agent() != null){
				firmes = BitmapLoader.combineImages(b1.getBit_agent(), b2.getBit_agent());
			}

			if (firmes != null) {
				final int width = firmes.getWidth();
				final int height = firmes.getHeight();
				int[] pixels = new int[width * height];

				firmes.getPixels(pixels, 0, width, 0, 0, width, height);

				try {
					mPrinterDPP.reset();
					// A "Z" ticket prints the signatures as a separate page starting at valor 0.
					// Other types draw into the page the caller has open, at the current valor,
					// and add the box height to valor.
					if(denuncia.getTipusbutlleti().equals("Z")) {
						mPrinterDPP.selectPageMode();
						mPrinterDPP.selectCodetable(13);
						valor = 0;
						mPrinterDPP.feedPaper(20);
					}
					mPrinterDPP.setBlock(300);
					mPrinterDPP.setPageRegion(0, valor, 565, 300, 0);
					mPrinterDPP.setPageXY(0, 4);
					mPrinterDPP.printImage(firmes, 0, true);
					//Imprime caja xquema
					mPrinterDPP.drawPageFrame(0, 0, 282, 300, 1, 1);
					mPrinterDPP.drawPageFrame(282, 0, 282, 300, 1, 1);
					mPrinterDPP.drawPageFrame(0, 0, 282, 40, 1, 1);
					mPrinterDPP.drawPageFrame(282, 0, 282, 40, 1, 1);
					// The caption regions start 10 below the box top, so each name is centred
					// inside its caption cell.
					mPrinterDPP.setPageRegion(0, valor + 10, 282, 40, 0);
					mPrinterDPP.printTaggedText("{reset}{center}{b}"+b1.getNom_agent()+"{br}", "Cp1252");
					mPrinterDPP.setPageRegion(282, valor + 10, 282, 40, 0);
					mPrinterDPP.printTaggedText("{reset}{center}{b}"+b2.getNom_agent()+"{br}", "Cp1252");
					if(denuncia.getTipusbutlleti().equals("Z")) {
						mPrinterDPP.feedPaper(20);
						mPrinterDPP.printPage();
						mPrinterDPP.reset();
						mPrinterDPP.selectStandardMode();
					}else
						valor += 300;
				} catch (IOException e) {
					error(R.drawable.image, getString(R.string.failed_print_image) + ". " + e.getMessage());
				}
			}else{
				if(denuncia.getTipusbutlleti().equals("Z"))
					this.doPrintSignatura();
				else
					requadreFirmesPol();
			}
		}else if(total_firmes == 4){
			// Four signatures are printed as two rows of two. Each row falls back to the blank box
			// on its own when one of its bitmaps is missing, and for non-"Z" types the second row
			// starts 300 lower.
			AgentsFirmes b1 = agentsFirm.get(0);
			AgentsFirmes b2 = agentsFirm.get(1);
			AgentsFirmes b3 = agentsFirm.get(2);
			AgentsFirmes b4 = agentsFirm.get(3);
			Bitmap firmes=null;
			Bitmap firmes2=null;
			if(b1.getBit_agent() != null && b2.getBit_agent() != null){
				firmes = BitmapLoader.combineImages(b1.getBit_agent(), b2.getBit_agent());
			}
			if(b3.getBit_agent() != null && b4.getBit_agent() != null){
				firmes2 = BitmapLoader.combineImages(b3.getBit_agent(), b4.getBit_agent());
			}

			if (firmes != null) {
				final int width = firmes.getWidth();
				final int height = firmes.getHeight();
				int[] pixels = new int[width * height];

				firmes.getPixels(pixels, 0, width, 0, 0, width, height);

				try {
					mPrinterDPP.reset();
					if(denuncia.getTipusbutlleti().equals("Z")) {
						mPrinterDPP.selectPageMode();
						mPrinterDPP.selectCodetable(13);
						valor = 0;
						mPrinterDPP.feedPaper(20);
					}
					mPrinterDPP.setBlock(300);
					mPrinterDPP.setPageRegion(0, valor, 565, 300, 0);
					mPrinterDPP.setPageXY(0, 4);
					mPrinterDPP.printImage(firmes, 0, true);

					//imprimir caja xquema
					mPrinterDPP.drawPageFrame(0, 0, 282, 300, 1, 1);
					mPrinterDPP.drawPageFrame(282, 0, 282, 300, 1, 1);
					mPrinterDPP.drawPageFrame(0, 0, 282, 40, 1, 1);
					mPrinterDPP.drawPageFrame(282, 0, 282, 40, 1, 1);
					mPrinterDPP.setPageRegion(0, valor + 10, 282, 40, 0);
					mPrinterDPP.printTaggedText("{reset}{center}{b}"+b1.getNom_agent()+"{br}", "Cp1252");
					mPrinterDPP.setPageRegion(282, valor + 10, 282, 40, 0);
					mPrinterDPP.printTaggedText("{reset}{center}{b}"+b2.getNom_agent()+"{br}", "Cp1252");
					if(denuncia.getTipusbutlleti().equals("Z")) {
						mPrinterDPP.feedPaper(20);
						mPrinterDPP.printPage();
						mPrinterDPP.reset();
						mPrinterDPP.selectStandardMode();
					}else
						valor += 300;
				} catch (IOException e) {
					error(R.drawable.image, getString(R.string.failed_print_image) + ". " + e.getMessage());
				}
			}else{
				if(denuncia.getTipusbutlleti().equals("Z"))
					this.doPrintSignatura();
				else
					requadreFirmesPol();
			}
			
			if (firmes2 != null) {
				final int width = firmes2.getWidth();
				final int height = firmes2.getHeight();
				int[] pixels = new int[width * height];

				firmes2.getPixels(pixels, 0, width, 0, 0, width, height);

				try {
					mPrinterDPP.reset();
					if(denuncia.getTipusbutlleti().equals("Z")) {
						mPrinterDPP.selectPageMode();
						mPrinterDPP.selectCodetable(13);
						valor = 0;
						mPrinterDPP.feedPaper(20);
					}
					mPrinterDPP.setBlock(300);
					mPrinterDPP.setPageRegion(0, valor, 565, 300, 0);
					mPrinterDPP.setPageXY(0, 4);
					mPrinterDPP.printImage(firmes2, 0, true);
					mPrinterDPP.drawPageFrame(0, 0, 282, 300, 1, 1);
					mPrinterDPP.drawPageFrame(282, 0, 282, 300, 1, 1);
					mPrinterDPP.drawPageFrame(0, 0, 282, 40, 1, 1);
					mPrinterDPP.drawPageFrame(282, 0, 282, 40, 1, 1);
					mPrinterDPP.setPageRegion(0, valor + 10, 282, 40, 0);
					mPrinterDPP.printTaggedText("{reset}{center}{b}"+b3.getNom_agent()+"{br}", "Cp1252");
					mPrinterDPP.setPageRegion(282, valor + 10, 282, 40, 0);
					mPrinterDPP.printTaggedText("{reset}{center}{b}"+b4.getNom_agent()+"{br}", "Cp1252");
					if(denuncia.getTipusbutlleti().equals("Z")) {
						mPrinterDPP.feedPaper(20);
						mPrinterDPP.printPage();
						mPrinterDPP.reset();
						mPrinterDPP.selectStandardMode();
					}else
						valor += 300;
				} catch (IOException e) {
					error(R.drawable.image, getString(R.string.failed_print_image) + ". " + e.getMessage());
				}
			}else{
				if(denuncia.getTipusbutlleti().equals("Z"))
					this.doPrintSignatura();
				else
					requadreFirmesPol();
			}
			
		}else if(total_firmes==3){
			// Three signatures are each resized to 191×191 before combining, so the row fits under
			// three 188-wide columns that are 200 high.
			AgentsFirmes b1 = agentsFirm.get(0);
			AgentsFirmes b2 = agentsFirm.get(1);	
			AgentsFirmes b3 = agentsFirm.get(2);
			
			Bitmap d1 = BitmapLoader.getResizedBitmap(b1.getBit_agent(),191,191);
			Bitmap d2 = BitmapLoader.getResizedBitmap(b2.getBit_agent(),191,191);
			Bitmap d3 = BitmapLoader.getResizedBitmap(b3.getBit_agent(),191,191);
			
			Bitmap firmes = BitmapLoader.combineImages(d1,d2);
			firmes = BitmapLoader.combineImages(firmes,d3);
			
			if (firmes != null) {
				IniciBBDD.gb.getCodiAgent(denuncia.getButlleti());
				final int width = firmes.getWidth();
				final int height = firmes.getHeight();
				int[] pixels = new int[width * height];

				firmes.getPixels(pixels, 0, width, 0, 0, width, height);

				try {
					mPrinterDPP.reset();
					if(denuncia.getTipusbutlleti().equals("Z")) {
						mPrinterDPP.selectPageMode();
						mPrinterDPP.selectCodetable(13);
						valor = 0;
						mPrinterDPP.feedPaper(20);
					}
					mPrinterDPP.setBlock(200);
					mPrinterDPP.setPageRegion(0, valor, 565, 200, 0);
					mPrinterDPP.setPageXY(0, 4);
					mPrinterDPP.printImage(firmes, 0, true);
					//imprimir caja xquema
					mPrinterDPP.drawPageFrame(0, 0, 188, 200, 1, 1);
					mPrinterDPP.drawPageFrame(188, 0, 188, 200, 1, 1);
					mPrinterDPP.drawPageFrame(376, 0, 188, 200, 1, 1);
					mPrinterDPP.drawPageFrame(0, 0, 188, 40, 1, 1);
					mPrinterDPP.drawPageFrame(188, 0, 188, 40, 1, 1);
					mPrinterDPP.drawPageFrame(376, 0, 188, 40, 1, 1);
					mPrinterDPP.setPageRegion(0, valor + 10, 188, 40, 0);
					mPrinterDPP.printTaggedText("{reset}{center}{b}"+b1.getNom_agent()+"{br}", "Cp1252");
					mPrinterDPP.setPageRegion(188, valor + 10, 188, 40, 0);
					mPrinterDPP.printTaggedText("{reset}{center}{b}"+b2.getNom_agent()+"{br}", "Cp1252");
					mPrinterDPP.setPageRegion(376, valor + 10, 188, 40, 0);
					mPrinterDPP.printTaggedText("{reset}{center}{b}"+b3.getNom_agent()+"{br}", "Cp1252");
					if(denuncia.getTipusbutlleti().equals("Z")) {
						mPrinterDPP.feedPaper(20);
						mPrinterDPP.printPage();
						mPrinterDPP.reset();
						mPrinterDPP.selectStandardMode();
					}else
						valor += 200;
				} catch (IOException e) {
					error(R.drawable.image, getString(R.string.failed_print_image) + ". " + e.getMessage());
				}
			}else{
				if(denuncia.getTipusbutlleti().equals("Z"))
					this.doPrintSignatura();
				else
					requadreFirmesPol();
			}
		}else if(total_firmes==1){
			// A single signature fills the full 565 width under one caption cell. If its bitmap is
			// null, nothing is printed.
			AgentsFirmes b1 = agentsFirm.get(0);
			Bitmap firmes = b1.getBit_agent();
			if (firmes != null) {
				final int width = firmes.getWidth();
				final int height = firmes.getHeight();
				int[] pixels = new int[width * height];

				firmes.getPixels(pixels, 0, width, 0, 0, width, height);

				try {
					mPrinterDPP.reset();
					if(denuncia.getTipusbutlleti().equals("Z")) {
						mPrinterDPP.selectPageMode();
						mPrinterDPP.selectCodetable(13);
						valor = 0;
						mPrinterDPP.feedPaper(20);
					}
					mPrinterDPP.setBlock(300);
					mPrinterDPP.setPageRegion(0, valor, 565, 300, 0);
					mPrinterDPP.setPageXY(0, 4);
					mPrinterDPP.printImage(firmes, 1, true);
					//imprimir caja xquema
					mPrinterDPP.drawPageFrame(0, 0, 565, 300, 1, 1);
					mPrinterDPP.drawPageFrame(0, 0, 565, 40, 1, 1);
					mPrinterDPP.setPageRegion(0, valor + 10, 565, 40, 0);
					mPrinterDPP.printTaggedText("{reset}{center}{b}"+b1.getNom_agent()+"{br}", "Cp1252");
					if(denuncia.getTipusbutlleti().equals("Z")) {
						mPrinterDPP.feedPaper(20);
						mPrinterDPP.printPage();
						mPrinterDPP.reset();
						mPrinterDPP.selectStandardMode();
					}else
						valor += 300;
				} catch (IOException e) {
					error(R.drawable.image, getString(R.string.failed_print_image) + ". " + e.getMessage());
				}
			}
		}else
			if(denuncia.getTipusbutlleti().equals("Z"))
				this.doPrintSignatura();
			else
				requadreFirmesPol();
	}

	/**
	 * Genera un requadre per a les firmes amb informació de l'agent denunciant
	 */
	private void requadreFirmesPol() {
		// Draws a 200-high box at valor with the signatures title and a line naming the agent,
		// then adds 200 to valor. Drawing errors are ignored and leave valor unchanged.
		String currentAgentCodi = "";
		String pol_codiagent="";
		try{
			// The agent code comes from the global "agentPOL" value, falls back to the ticket's
			// agent when that is null or empty, and becomes empty if the lookup throws.
			pol_codiagent = VariablesGlobals.getInstance().get("agentPOL");
			if(pol_codiagent == null || pol_codiagent.equals(""))
				pol_codiagent = denuncia.getCodiagent();
		}catch (Exception e){
			pol_codiagent = currentAgentCodi;
		}
		try{
			mPrinterDPP.setBlock(200);
			mPrinterDPP.setPageRegion(0, valor, 565, 200, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_firmes)+"{br}");
			mPrinterDPP.drawPageFrame(0, 0, 565, 32, 2, 1);
			mPrinterDPP.setPageXY(0, 34);
			// A positive InfraccioBBDD.IdTipusDenunciant chooses the notifying-agent wording.
			// Otherwise the denouncing-agent wording is used.
			if(InfraccioBBDD.IdTipusDenunciant > 0)
				mPrinterDPP.printTaggedText("{reset}"+getString(R.string.pa_firmes_info_agnotif)+" "+pol_codiagent+"{br}");
			else
				mPrinterDPP.printTaggedText("{reset}"+getString(R.string.pa_firmes_info_agdenun)+" "+pol_codiagent+"{br}");
			mPrinterDPP.drawPageFrame(0, 0, 565, 200, 1, 1);
			valor += 200;
		}catch (Exception ex){
		}
	}

	private void doPrintQrCode() {
		// Uses the printer's own QR command with the institution's QR text, with feeds of 10
		// before and 20 after. Errors are ignored.
		try {
			mPrinterDPP.reset();
			mPrinterDPP.feedPaper(10);
			mPrinterDPP.printQRCode(8,1, institucio.getCodiQr());
			mPrinterDPP.feedPaper(20);
		}catch (Exception ex){
		}
	}

	private void doPrintAnulacionQr(String anulacio, int anchoAltoQr) {
		// Renders the text as a square QR bitmap of the given side and prints it. Any failure,
		// including a null bitmap from textToImage, is silently skipped.
		Bitmap codiQrAnulacio = null;
		try {
			codiQrAnulacio = textToImage(anulacio, anchoAltoQr, anchoAltoQr);
			final int width = codiQrAnulacio.getWidth();
			final int height = codiQrAnulacio.getHeight();
			int[] pixels = new int[width * height];

			codiQrAnulacio.getPixels(pixels, 0, width, 0, 0, width, height);
			mPrinterDPP.printImage(codiQrAnulacio, 1, true);

		}catch (Exception ex){

		}
	}

	/**
	 * Propietat principal per processar i imprimir una pàgina a partir dels paràmetres de la institució i el tipus d'impressora
	 */
	private void doPrintPageEco() {
		// Builds the whole ticket body as one page-mode page and sends it with printPage at the
		// end. Each row of boxes is laid out across 565 units, with valor moving down by the
		// height of each row. An IOException anywhere stops the page and shows an error dialog.
		String tipusButlleti = denuncia.getTipusbutlleti();
		Log.i("DPPActivity", "tipusButlleti: " + tipusButlleti);
		try {

			Utilities.escriureLog("Imp Idimes butlleta - " + denuncia.getButlleti() +  "Idioma impressio" + session.getLocale(),session);
			valor = 0;
			mPrinterDPP.reset();
			mPrinterDPP.selectPageMode();
			mPrinterDPP.selectCodetable(13);
			mPrinterDPP.setBlock(80);
			// The title block is 80 high. valor then moves by 100, which leaves a 20 gap before
			// the first data row.
			mPrinterDPP.setPageRegion(0, valor, 600, 80, 0);
			mPrinterDPP.setPageXY(0, 4);
			if(impObj.getPrinterObjectType() == 8) {
				mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_acta_convivencia)+"{br}", "Cp1252");
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_acta_convivencia2)+"{br}", "Cp1252");
			}else{
				String titulo = getString(R.string.pa_butlletadenun);
				if(institucio.getNomButlleta().length() > 0)
					titulo = institucio.getNomButlleta();
				mPrinterDPP.printTaggedText("{reset}{center}{b}"+ titulo +"{br}", "Cp1252");
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}{center}"+ institucio.getTxtCapcalera() +"{br}", "Cp1252");
			}
			valor += 100;
			mPrinterDPP.setBlock(65);
			// The convivencia row splits 565 as 215 + 215 + 135. The standard row splits it as 185
			// + 145 + 100, which leaves x 430 to 565 for the plate box.
			if (impObj.isConvivencia()) {
				mPrinterDPP.setPageRegion(0, valor, 215, 65, 0);
				mPrinterDPP.setPageXY(0, 4);
				if(impObj.getPrinterObjectType() == 8)
					mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_num_acta) + "{br}", "Cp1252");
				else
					mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_butlleta) + "{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 215, 32, 1,1);
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getButlleti() + "{br}");
				mPrinterDPP.drawPageFrame(0, 0, 215, 65, 1,1);

				mPrinterDPP.setPageRegion(215, valor, 215, 65, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_data) + "{br}");
				mPrinterDPP.drawPageFrame(0, 0, 215, 32, 1,1);
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getDataInfraccio() + "{br}");
				mPrinterDPP.drawPageFrame(0, 0, 215, 65, 1,1);

				mPrinterDPP.setPageRegion(430, valor, 135, 65, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_hora)+" {br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 135, 32, 1,1);
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}{center}"+denuncia.getHorainfrac()+"{br}");
				mPrinterDPP.drawPageFrame(0, 0, 135, 65, 1,1);
			} else { //NO Convivencia
				mPrinterDPP.setPageRegion(0, valor, 185, 65, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_butlleta)+"{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 185, 32, 1,1);
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}{center}"+denuncia.getButlleti()+"{br}");
				mPrinterDPP.drawPageFrame(0, 0, 185, 65, 1,1);

				mPrinterDPP.setPageRegion(185, valor, 145, 65, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_data)+"{br}");
				mPrinterDPP.drawPageFrame(0, 0, 145, 32, 1,1);
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}{center}"+denuncia.getDataInfraccio()+"{br}");
				mPrinterDPP.drawPageFrame(0, 0, 145, 65, 1,1);

				mPrinterDPP.setPageRegion(330, valor, 100, 65, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_hora)+" {br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 100, 32, 1,1);
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}{center}"+denuncia.getHorainfrac()+"{br}");
				mPrinterDPP.drawPageFrame(0, 0, 100, 65, 1,1);
			}

			if (impObj.isMatricula()) {
				mPrinterDPP.setPageRegion(430, valor, 135, 65, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_matricula)+"{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 135, 32, 1,1);
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}{center}"+denuncia.getMatricula()+"{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 135, 65, 1,1);
			}

			valor += 65;
			mPrinterDPP.setBlock(65);
			// The vehicle row splits 565 as 145 + 290 + 130 and only advances valor when the plate
			// is printed.
			if (impObj.isMatricula()) {
				mPrinterDPP.setPageRegion(0, valor, 145, 65, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_vehicle)+"{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 145, 32, 2,1);
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}{center}"+denuncia.getDescripcioTipusVehicle()+"{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 145, 65, 1,1);

				mPrinterDPP.setPageRegion(145, valor, 290, 65, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_marcamodel)+"{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 290, 32, 2,1);
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}{center}"+denuncia.getDesmarca()+ " " +denuncia.getModel()+"{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 290, 65, 1,1);

				mPrinterDPP.setPageRegion(435, valor, 130, 65, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_color)+"{br}");
				mPrinterDPP.drawPageFrame(0, 0, 130, 32, 2,1);
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}{center}"+denuncia.getColor()+"{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 130, 65, 1,1);
				valor += 65;
			}

			String butLloc = denuncia.getButLloc();
			// Every variable-height box uses the same CalculaAlcadaCamp arguments (32, 47, 32), so
			// text height and box height stay consistent.
			AlcadaCamp = Utilities.CalculaAlcadaCamp(butLloc, 32, 47, 32);
			String butllocobservacions = denuncia.getButllocobservacions();
			// With no place observations, the street and number are used. Even when both are empty
			// the result is " ", so the second line is always printed.
			if( butllocobservacions.length()==0)
				butllocobservacions = denuncia.getCarrer() + " " + denuncia.getNum();
			AlcadaDopCamp =0;
			if (!butllocobservacions.equals("")){
				AlcadaDopCamp = Utilities.CalculaAlcadaCamp(butllocobservacions, 32, 47, 32);
			}

			mPrinterDPP.setBlock(65 + AlcadaDopCamp - 34);
			mPrinterDPP.setPageRegion(0, valor, 565, AlcadaCamp + AlcadaDopCamp, 0);
			mPrinterDPP.setPageXY(0, 4);

			String ti;
			if (denuncia.getNoAplicarDenuncia().equals("1"))
				ti = getString(R.string.pa_llocretirada);
			else
				ti = getString(R.string.pa_llocinfrac);


			mPrinterDPP.printTaggedText("{reset}{center}{b}"+ ti+ "{br}", "Cp1252");
			mPrinterDPP.drawPageFrame(0, 0, 565, 32, 2,1);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}"+butLloc+"{br}", "Cp1252");
			if (!butllocobservacions.equals("")) {
				// The observations line starts at the first field's height, and the box grows by
				// AlcadaDopCamp − 34. For example, if both heights come back as 66, the line
				// prints at 66 and the frame and valor grow by 98.
				mPrinterDPP.setPageXY(0, AlcadaCamp);
				AlcadaCamp = AlcadaCamp + AlcadaDopCamp - 34;
				mPrinterDPP.printTaggedText("{reset}{center}"+butllocobservacions+"{br}", "Cp1252");
			}
			mPrinterDPP.drawPageFrame(0, 0, 565, AlcadaCamp, 1,1);
			valor = valor + AlcadaCamp;

			// The precepte box is fixed at 100 high. It is skipped when the ticket is not applied
			// ("1") and for institution "30001". Its text is the static precepte from
			// PreviewActivity, justified to 47, or empty when that is null.
			if (!denuncia.getNoAplicarDenuncia().equals("1") && !institucio.getCodInstit().equals("30001")) {
				mPrinterDPP.setBlock(100);
				mPrinterDPP.setPageRegion(0, valor, 565, 100, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_precepte) + "{br}");
				mPrinterDPP.drawPageFrame(0, 0, 565, 32, 2,1);
				mPrinterDPP.setPageXY(0, 34);
				String precepte = Utilities.JustificaText(PreviewActivity.precepte != null ? PreviewActivity.precepte.toString() : "", 47, false);
				mPrinterDPP.printTaggedText("{reset}{center}"+ precepte +"{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 565, 100, 1,1);
				valor = valor + 100;
			}


			ti = getString(R.string.pa_fetdenun);
			// The facts box is skipped for non-applied tickets except at institution "30001".
			// Multilingual institutions take the description from getIPRDESCRI, falling back to
			// PreviewActivity.auxDescri[0] when it is null or empty.
			if (!denuncia.getNoAplicarDenuncia().equals("1") || institucio.getCodInstit().equals("30001")) {

				Boolean DenMultidioma = false;
				try{DenMultidioma = institucio.getMultidioma().equals("1");}catch (Exception ex){}
				String siglaPais = denuncia.getSiglaPais();
				String auxDescri = "";

				if(DenMultidioma){
					auxDescri = UtlButlleti.getIPRDESCRI(denuncia.getIdInfraccio(), denuncia.getCodiINE());
				}

				if(auxDescri == null || auxDescri.length() == 0 )
					auxDescri = PreviewActivity.auxDescri[0];

				// For "30001" the box is titled as precepte, newlines are removed, and any leading
				// digits are moved onto their own line. For example, "123Text" becomes "123", a
				// new line, then "{center}Text".
				if(institucio.getCodInstit().equals("30001")) {
					ti = getString(R.string.pa_precepte);
					auxDescri = auxDescri.replaceAll("\n", "");
					int contNumber = 0;
					String contentToWork = auxDescri;
					for(int a = 0; a<contentToWork.length();a++) {
						if(Character.isDigit(contentToWork.charAt(a)))
							contNumber++;
						else
							break;
					}
					if(contNumber>0)
						auxDescri = auxDescri.substring(0,contNumber)+"\n{center}"+auxDescri.substring(contNumber);

					auxDescri = Utilities.JustificaText(auxDescri, 47, true);
				}

				AlcadaCamp = Utilities.CalculaAlcadaCamp(auxDescri, 32, 47, 32);
				mPrinterDPP.setBlock(AlcadaCamp);
				mPrinterDPP.setPageRegion(0, valor, 565, AlcadaCamp, 0);
				mPrinterDPP.setPageXY(0, 4);


				mPrinterDPP.printTaggedText("{reset}{center}{b}" + ti + "{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 565, 32, 2,1);
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}{center}" + auxDescri + "{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 565, AlcadaCamp, 1,1);
				valor = valor + AlcadaCamp;
			}

			if (denuncia.getObservacionsInfracZb().length() > 0) {
				String auxObser = " " + denuncia.getObservacionsInfracZb();
				AlcadaCamp = Utilities.CalculaAlcadaCamp(auxObser, 32, 47, 32);
				mPrinterDPP.setBlock(AlcadaCamp);
				mPrinterDPP.setPageRegion(0, valor, 565, AlcadaCamp, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_observacions)+"{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 565, 32, 2,1);
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}" + auxObser +"{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 565, AlcadaCamp, 1,1);
				valor = valor + AlcadaCamp;
			}

			// For convivencia with an up-to amount, the box shows the range from auxInfrac[4] to
			// auxInfrac[8]. When auxInfrac[4] is empty or contains "0.", as in "0.00", a blank box
			// of the same size is drawn instead.
			if (impObj.isConvivencia()) {
				if (denuncia.getButimphasta().length()>1) {
					String importImpresio = Utilities.FormatStrToStrMoneda(PreviewActivity.auxInfrac[4]) + "€" + " - / - " + Utilities.FormatStrToStrMoneda(PreviewActivity.auxInfrac[8]) + "€ ";

					mPrinterDPP.setBlock(65);
					if (PreviewActivity.auxInfrac[4] != null && !PreviewActivity.auxInfrac[4].equals("") && !PreviewActivity.auxInfrac[4].contains("0.")) {
						mPrinterDPP.setPageRegion(0, valor, 423, 65, 0);
						mPrinterDPP.setPageXY(0, 4);
						mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_import_desdehasta) + "{br}", "Cp1252");
						mPrinterDPP.drawPageFrame(0, 0, 423, 32, 2,1);
						mPrinterDPP.setPageXY(0, 34);
						mPrinterDPP.printTaggedText("{reset}{center}" + importImpresio + "{br}", "Cp1252");
						mPrinterDPP.drawPageFrame(0, 0, 423, 65, 1,1);
					}
					else{
						mPrinterDPP.setPageRegion(0, valor, 423, 65, 0);
						mPrinterDPP.setPageXY(0, 4);
						mPrinterDPP.printTaggedText("{reset}{center}{b}" +  "{br}", "Cp1252");
						mPrinterDPP.drawPageFrame(0, 0, 423, 32, 2,1);
						mPrinterDPP.setPageXY(0, 34);
						mPrinterDPP.printTaggedText("{reset}{center}" +  "{br}", "Cp1252");
						mPrinterDPP.drawPageFrame(0, 0, 423, 65, 1,1);
					}
				}else{
					String importReal = Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc() + "€");
					if(institucio.getCodInstit().equals("30001"))
						importReal = "-";
					mPrinterDPP.setBlock(65);
					mPrinterDPP.setPageRegion(0, valor, 423, 65, 0);
					mPrinterDPP.setPageXY(0, 4);
					mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_import)+"{br}", "Cp1252");
					mPrinterDPP.drawPageFrame(0, 0, 423, 32, 2,1);
					mPrinterDPP.setPageXY(0, 34);
					mPrinterDPP.printTaggedText("{reset}{center}"+Utilities.FormatStrToStrMoneda(PreviewActivity.auxInfrac[4])+"€ / " +importReal+"{br}", "Cp1252");
					mPrinterDPP.drawPageFrame(0, 0, 423, 65, 1,1);
				}
			}else{ //NO Convivencia
				// Non-convivencia tickets use a 282-wide import box followed by a 141-wide points
				// box. Together with the 142-wide agent box at x 423, the row fills 565.
				// Institution "30002" shows "-" for the amount and the points.
				String importReal = Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc() + "€");
				if(institucio.getCodInstit().equals("30002"))
					importReal = "-";
				mPrinterDPP.setBlock(65);
				mPrinterDPP.setPageRegion(0, valor, 282, 65, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_import)+"{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 282, 32, 2,1);
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}{center}"+Utilities.FormatStrToStrMoneda(PreviewActivity.auxInfrac[4])+"€ / " +importReal+"{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 282, 65, 1,1);
			}

			if (!impObj.isConvivencia()) {
				mPrinterDPP.setPageRegion(282, valor, 141, 65, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_punts)+"{br}");
				mPrinterDPP.drawPageFrame(0, 0, 141, 32, 2,1);
				mPrinterDPP.setPageXY(0, 34);
				String punts = PreviewActivity.auxInfrac[5];
				if(punts == null)
					punts = "0";
				if(institucio.getCodInstit().equals("30002"))
					punts = "-";
				mPrinterDPP.printTaggedText("{reset}{center}"+punts+"{br}");
				mPrinterDPP.drawPageFrame(0, 0, 141, 65, 1,1);
			}

			if(impObj.getPrinterObjectType() != 8) {
				String codagent = denuncia.getCodiagent();
				//Grua
				if(impObj.getPrinterObjectType() == 9){
					codagent = denuncia.getAgentPOL();
				}
				String rotuloAgente = getString(R.string.pa_agent);
				if(institucio.getNouNomRotulAgent() != null && institucio.getNouNomRotulAgent().length() > 1 )
					rotuloAgente = institucio.getNouNomRotulAgent();
				mPrinterDPP.setPageRegion(423, valor, 142, 65, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}"+rotuloAgente+"{br}");
				mPrinterDPP.drawPageFrame(0, 0, 142, 32, 2,1);
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}{center}"+codagent+"{br}");
				mPrinterDPP.drawPageFrame(0, 0, 142, 65, 1,1);
				valor += 65;
			}

			if(impObj.getPrinterObjectType() != 6) { //NO Anulaciones
				// The justified observations are written back to the static
				// PreviewActivity.auxObserv field before their height is measured.
				PreviewActivity.auxObserv = Utilities.JustificaText(PreviewActivity.auxObserv, 47, false);
				AlcadaCamp = Utilities.CalculaAlcadaCamp(PreviewActivity.auxObserv, 32, 47, 32);
				mPrinterDPP.setBlock(AlcadaCamp);
				mPrinterDPP.setPageRegion(0, valor, 565, AlcadaCamp, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_observacions) + "{br}");
				mPrinterDPP.drawPageFrame(0, 0, 565, 32, 2, 1);
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}" + PreviewActivity.auxObserv + "{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 565, AlcadaCamp, 1, 1);
				valor = valor + AlcadaCamp;

				// A "D" ticket with no NIF adds a box with the reason it was not notified, sized
				// from that text.
				if(tipusButlleti.equals("D") && denuncia.getNif().equals("")){
					AlcadaCamp = Utilities.CalculaAlcadaCamp(denuncia.getDescripcioNoNoti(), 32, 47, 32);
					mPrinterDPP.setBlock(AlcadaCamp);
					mPrinterDPP.setPageRegion(0, valor, 565, AlcadaCamp, 0);
					mPrinterDPP.setPageXY(0, 4);
					mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_motiunonoti)+"{br}", "Cp1252");
					mPrinterDPP.drawPageFrame(0, 0, 565, 32, 2,1);
					mPrinterDPP.setPageXY(0, 34);
					mPrinterDPP.printTaggedText("{reset}"+denuncia.getDescripcioNoNoti()+"{br}", "Cp1252");
					mPrinterDPP.drawPageFrame(0, 0, 565, AlcadaCamp, 1,1);
					valor = valor + AlcadaCamp;
				}

				// With no NIF, an empty 65-high offender box is drawn. Otherwise a 180-high box
				// gets name, address and town lines, and type 8 leaves out the street code.
				if (denuncia.getNif().equals("")) {
					mPrinterDPP.setBlock(65);
					mPrinterDPP.setPageRegion(0, valor, 565, 65, 0);
					mPrinterDPP.setPageXY(0, 4);
					mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_infractor)+"{br}");
					mPrinterDPP.drawPageFrame(0, 0, 565, 32, 2,1);
					mPrinterDPP.setPageXY(0, 34);
					mPrinterDPP.drawPageFrame(0, 0, 565, 65, 1,1);
					valor += 65;
				} else {
					mPrinterDPP.setBlock(180);
					String ImprimirInfractor = "{reset}"+ denuncia.getNif()+" "+denuncia.getAp1()+" "+denuncia.getAp2()+", "+denuncia.getNom()+"{br}" 
																				  +denuncia.getSiglaCarrerInfractor()+" "+denuncia.getCodcarrerinf()+" "+denuncia.getCarrerInfractor()+", "
																				  +denuncia.getNumCarrerInfractor()+" "+denuncia.getEscala() + " "+ denuncia.getPis() + " "+ denuncia.getPorta() + "{br}" 
																				  +denuncia.getCp() + " " + denuncia.getNomPoblacio() + " (" + denuncia.getProvincia() + ", " + denuncia.getPais() +"){br}";
					
					if(impObj.getPrinterObjectType() == 8)
						ImprimirInfractor = "{reset}"+ denuncia.getNif()+" "+denuncia.getAp1()+" "+denuncia.getAp2()+", "+denuncia.getNom()+"{br}" 
								  +denuncia.getSiglaCarrerInfractor()+" "+denuncia.getCarrerInfractor()+", "
								  +denuncia.getNumCarrerInfractor()+" "+denuncia.getEscala() + " "+ denuncia.getPis() + " "+ denuncia.getPorta() + "{br}" 
								  +denuncia.getCp() + " " + denuncia.getNomPoblacio() + " (" + denuncia.getProvincia() + ", " + denuncia.getPais() +"){br}";
					
					mPrinterDPP.setPageRegion(0, valor, 565, 180, 0);
					mPrinterDPP.setPageXY(0, 4);
					mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_infractor)+"{br}");
					mPrinterDPP.drawPageFrame(0, 0, 565, 32, 2,1);
					mPrinterDPP.setPageXY(0, 34);
					mPrinterDPP.printTaggedText(ImprimirInfractor, "Cp1252");
					mPrinterDPP.drawPageFrame(0, 0, 565, 180, 1,1);
					valor += 180;

					// The tutor box is printed only when the ticket is flagged as having a tutor
					// and the tutor's document number is present.
					if(denuncia.isTutor() && denuncia.getTutorNienif().length()>0) {
						mPrinterDPP.setBlock(120);
						ImprimirInfractor = "{reset}" + denuncia.getTutorNienif() + " " + denuncia.getTutorApellidos() + " " + denuncia.getTutorNom() + "{br}"
								+ denuncia.getTutorDomicilio() + " "
								+ denuncia.getTutorLocalidad() + ", " + denuncia.getTutorProvincia() + " " + denuncia.getTutorCP() + "{br}";
						mPrinterDPP.setPageRegion(0, valor, 565, 120, 0);
						mPrinterDPP.setPageXY(0, 4);
						mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.tutor_legal) + "{br}");
						mPrinterDPP.drawPageFrame(0, 0, 565, 32, 2, 1);
						mPrinterDPP.setPageXY(0, 34);
						mPrinterDPP.printTaggedText(ImprimirInfractor, "Cp1252");
						mPrinterDPP.drawPageFrame(0, 0, 565, 120, 1, 1);
						valor += 120;
					}
				}

				String firma;
				try{
					firma = institucio.getSignaturaDigital();
				}catch (Exception ex){
					firma = null;
				}
				// Signatures go inside this page for types other than 6: stored images for "1",
				// the agent box otherwise. If reading the setting throws, the agent box is used.
				if(firma != null && firma.equals("1"))
					doPrintSignaturaIMG();
				else
					this.requadreFirmesPol();

			}

			if(impObj.isBarresPagament()) {
				//Pagament
					valor+=10;
					mPrinterDPP.setBlock(34);
					mPrinterDPP.setPageRegion(0, valor, 565, 32, 0);
					mPrinterDPP.setPageXY(0, 4);
					// The payment header is inverted across its 32-high strip, and resetInverted
					// ends the inversion before the data row.
					mPrinterDPP.setRectangleInverded(0, 0, 565, 32);
					mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_pagament) + "{br}", "Cp1252");
					mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
					mPrinterDPP.resetInverted();
					mPrinterDPP.setPageXY(0, 34);
					valor += 32;

					mPrinterDPP.setBlock(65);
					mPrinterDPP.setPageRegion(0, valor, 100, 65, 0);
					mPrinterDPP.setPageXY(0, 4);
					mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_emissora)+"{br}", "Cp1252");
					mPrinterDPP.setPageXY(0, 34);
					mPrinterDPP.printTaggedText("{reset}{center}" + institucio.getPagEmisora() + "{br}");
					mPrinterDPP.drawPageFrame(0, 0, 100, 65, 1,1);

					mPrinterDPP.setPageRegion(100, valor, 40, 65, 0);
					mPrinterDPP.setPageXY(0, 4);
					mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_mod)+"{br}");
					mPrinterDPP.setPageXY(0, 34);
					mPrinterDPP.printTaggedText("{reset}{center}" + impObj.getModalitat() + "{br}");
					mPrinterDPP.drawPageFrame(0, 0, 40, 65, 1,1);

					String refAmbBo = denuncia.getRefambbon();

					// Modality "2" splits x 140 to 450 into reference (150) and identification
					// (160). Modality "3" uses one 310-wide reference box and left-pads a
					// 12-character reference with "0" to 13 characters.
					if(impObj.getModalitat().equals("2")) {
						mPrinterDPP.setPageRegion(140, valor, 150, 65, 0);
						mPrinterDPP.setPageXY(0, 4);
						mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_referencia)+"{br}", "Cp1252");
						mPrinterDPP.setPageXY(0, 34);
						mPrinterDPP.printTaggedText("{reset}{center}" + refAmbBo + "{br}");
						mPrinterDPP.drawPageFrame(0, 0, 150, 65, 1, 1);
						mPrinterDPP.setPageRegion(290, valor, 160, 65, 0);
						mPrinterDPP.setPageXY(0, 4);
						mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_identificacio)+"{br}", "Cp1252");
						mPrinterDPP.setPageXY(0, 34);
						mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getIdentificacio() + "{br}");
						mPrinterDPP.drawPageFrame(0, 0, 160, 65, 1, 1);
					}else if(impObj.getModalitat().equals("3")) {
						mPrinterDPP.setPageRegion(140, valor, 310, 65, 0);
						mPrinterDPP.setPageXY(0, 4);
						mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_referencia)+"{br}", "Cp1252");
						mPrinterDPP.setPageXY(0, 34);
						if(refAmbBo.length() == 12)
							mPrinterDPP.printTaggedText("{reset}{center}0" + refAmbBo + "{br}");
						else
							mPrinterDPP.printTaggedText("{reset}{center}" + refAmbBo + "{br}");
						mPrinterDPP.drawPageFrame(0, 0, 310, 65, 1, 1);
					}

					mPrinterDPP.setPageRegion(450, valor, 115, 65, 0);
					mPrinterDPP.setPageXY(0, 4);

					if(PreviewActivity.auxInfrac[6].equals("0"))
						mPrinterDPP.printTaggedText("{reset}{center}"+getString(R.string.pa_import)+"{br}");
					else
						mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_import_dte)+"{br}", "Cp1252");

					mPrinterDPP.setPageXY(0, 34);
					String txtImporte = "";
					// The amount is blank when it is empty or starts with "0". For "77040", the
					// integer part is zero-padded to four digits and joined to the decimals. For
					// example, a formatted "12,50" becomes "001250".
					if(denuncia.getImpdenunc().indexOf("0") == 0 || denuncia.getImpdenunc().length() == 0)
						txtImporte = "";
					else {
						txtImporte = Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc()) + "€ {br}";
						if(institucio.getCodInstit().equals("77040")) {
							String[] s = Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc()).replace(".", ",").split(",");
							txtImporte = "0000".substring(4 - s[0].length()) + s[0] + s[1] + " {br}";
						}
					}
					mPrinterDPP.printTaggedText("{reset}{center}" + txtImporte, "Cp1252");
					mPrinterDPP.drawPageFrame(0, 0, 115, 65, 1, 1);
					// 97 covers the 65-high row plus a 32 gap.
					valor += 97;
			}else{
				if(!tipusButlleti.equals("Z")) {
					// Without payment barcodes, non-"Z" tickets whose auxInfrac[8] is shorter than
					// 2 characters get a single amount line. A "0" in auxInfrac[6] chooses the
					// plain wording, and type "G" gets no discount line.
					if(PreviewActivity.auxInfrac[8].length() < 2) {
						String txtImporte;
						if (denuncia.getImpdenunc().indexOf("0") == 0 || denuncia.getImpdenunc().length() == 0)
							txtImporte = "";
						else
							txtImporte = Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc()) + "€ {br}";
						mPrinterDPP.setBlock(65);
						mPrinterDPP.setPageRegion(0, valor, 565, 65, 0);
						mPrinterDPP.setPageXY(0, 25);

						if (PreviewActivity.auxInfrac[6].equals("0"))
							mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_imppag) + " " + Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc()) + "€ " + " {br}", "Cp1252");
						else if (!denuncia.getTipusbutlleti().equals("G")) {
							mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_imppagdte) + " " + txtImporte, "Cp1252");
						}
						valor += 97;
					}
				}
				mPrinterDPP.drawPageFrame(0, 100, 565, 65, 1,1);
			}

			// These static fields are shared with the preview screen and are cleared once this
			// page has used them.
			PreviewActivity.impDenuncia = "";
			PreviewActivity.identificacio = "";
			PreviewActivity.refAmbBonificacio = "";
		
			if(impObj.isBarresPagament()) {
				// The payment deadline is the infraction date (dd/MM/yyyy) plus the institution's
				// discount days. A parse failure skips the line and leaves valor unchanged.
				try {
					mPrinterDPP.setBlock(32);
					mPrinterDPP.setPageRegion(0, valor, 565, 32, 0);
					String fecha  = denuncia.getDataInfraccio();
					SimpleDateFormat formatoDelTexto = new SimpleDateFormat("dd/MM/yyyy");
					Date data = formatoDelTexto.parse(fecha);
					Calendar c = Calendar.getInstance();
					c.setTime(data);
					c.add(Calendar.DAY_OF_YEAR, institucio.getPagNumDiesDcteImpTicket());
					String sdf = formatoDelTexto.format(c.getTime());
					String s = getString(R.string.pa_datafipagdte);

					mPrinterDPP.printTaggedText("{reset}{center}" + s + " " + sdf + "{br}", "Cp1252");
					valor += 32;
				} catch (Exception ex) {

				}
			}

				// The footer height is 42 per line, and lines are counted by the "{br}" tags. For
				// example, "A{br}B{br}C" has nPet = 2 and a height of 126.
				if(impObj.isTextPeu()) {
					//Text peu
					String textPeu = institucio.getTxtPeu();
					String textPeu2 = textPeu;
					int nPet = 0;
					while (textPeu2.indexOf("{br}") > -1) {
						textPeu2 = textPeu2.substring(textPeu2.indexOf("{br}") + 4, textPeu2.length());
						nPet++;
					}
					mPrinterDPP.setBlock(42 * (nPet + 1));
					mPrinterDPP.setPageRegion(0, valor, 565, 42 * (nPet + 1), 0);
					mPrinterDPP.setPageXY(0, 8);
					mPrinterDPP.printTaggedText("{reset}{center}" + textPeu + "{br}", "Cp1252");
				}

			// Everything drawn since selectPageMode is sent here as one page. Standard mode is
			// restored only afterwards.
			mPrinterDPP.printPage();
			mPrinterDPP.selectStandardMode();
			mPrinterDPP.feedPaper(10);			

		} catch (IOException e) {
			error(R.drawable.page, getString(R.string.failed_print_page) + ". " + e.getMessage());
		}
	}
	
	/**
	 * Processa i imprimeix el codi de barres tenint en compte la institució, el tipus d'impressora i la denuncia
	 */
	private void doPrintBarcode() {
		// Prints a barcode below the page. With annulment code "4" it returns early unless the
		// annulment amount's integer part is above 0. Any exception, such as a code too short to
		// trim, is silently skipped.
		mPrinterDPP.reset();

		if(impObj.getCodianulacio().equals("4") && !isImportAnulacio())
			return;

		int alture = 2;
		mPrinterDPP.setBarcode(1, false, alture, 0, 100);

		try {
			// With anulcodibarres "1", the barcode encodes the butlleti number cut by the
			// institution's tall template, and no readable text is printed under it.
			if(impObj.getAnulcodibarres().equals("1")) {
				String num = UtilitiesPrinterDpp.tallBarrCodi(denuncia.getButlleti(), impObj.getTallTemplate());
				mPrinterDPP.printBarcode(75, num);
			}else {
				String codiAnulacio = denuncia.getBarCodeNumber();
				// With a 20-character bar code number, modality "2" uses the first 18, Xaloc "1"
				// uses all 20, and the other cases use the first 17. All but the Xaloc case pass
				// through tallBarrCodi. Each variant prints its text under the bars.
				String codiCurt = codiAnulacio.substring(0, codiAnulacio.length() - 2);
					if (impObj.getModalitat().equals("2")) {
						String num = UtilitiesPrinterDpp.tallBarrCodi(codiCurt, impObj.getTallTemplate());
						mPrinterDPP.printBarcode(75, num);
						mPrinterDPP.printTaggedText("{reset}{center}" + num + "{br}");
					} else if (institucio.getXaloc().equals("1")) {
						mPrinterDPP.printBarcode(75, codiAnulacio);
						mPrinterDPP.printTaggedText("{reset}{center}" + codiAnulacio + "{br}");
					} else {
						String num = UtilitiesPrinterDpp.tallBarrCodi(codiAnulacio.substring(0, codiAnulacio.length() - 3), impObj.getTallTemplate());
						mPrinterDPP.printBarcode(75, num);
						mPrinterDPP.printTaggedText("{reset}{center}" + num + "{br}");
					}
			}
		} catch (Exception e) {

		}

	}

	private boolean isImportDenuncia(){
		// True when the ticket amount string is non-empty.
		String imp = denuncia.getImpdenunc();
		return !(imp.length()==0);
	}
	/**
	 * Imprimeix el text de l'anulació segons l'entitat d'anulació configurada.
	 * En alguns casos el codi de l'anulació s'envia en una imatge per facilitar-ne la lectura
	 */
	private void doPrintAnulacio(){
		// Prints the anulació block as its own page, starting at valor 0. The annulment entity is
		// checked first, then the annulment code. The block ends with an import and date row 80
		// high (220 + 345). Any exception abandons the rest of the block, including printPage.
		String modalitat = "";
			try {
				// Only annulment code "2" adds the dialog-title text after the amount caption.
				if (impObj.getCodianulacio().equals("2")) {
					modalitat = getString(R.string.anular_dialog_title);
				}

			}catch (Exception ex){
				ex.getMessage();
			}


			try{
				valor = 0;
				mPrinterDPP.reset();
				mPrinterDPP.selectPageMode();
				mPrinterDPP.selectCodetable(13);
				mPrinterDPP.setBlock(33);
				mPrinterDPP.setPageRegion(0, valor, 565, 33, 0);
				if(!impObj.isNoprintRotulAnul()) {
					mPrinterDPP.setRectangleInverded(0, 0, 570, 33);
					mPrinterDPP.setPageXY(0, 4);
					mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_anulacio) + "{br}", "Cp1252");
					mPrinterDPP.drawPageRectangle(0, 0, 565, 33, 2);
					mPrinterDPP.resetInverted();
					valor += 33;
				}

				// Institution "17066" adds two extra banners above the code.
				if(institucio.getCodInstit().equals("17066")){
					printTitleFigueres();
					printWebFigueres();
				}

				mPrinterDPP.setBlock(50);
				mPrinterDPP.setPageRegion(0, valor, 565, 50, 0);
				mPrinterDPP.setPageXY(0, 4);

				String anulcod = UtlButlleti.getClauAnulacio(denuncia.getButlleti());
				// Entity "0" prints the key returned by UtlButlleti.getClauAnulacio in double-size
				// text.
				if(impObj.getEntitatAnulacio().equals("0")) {
					mPrinterDPP.printTaggedText("{reset}{center}{h}{w}" + anulcod + "{br}", "Cp1252");
					mPrinterDPP.drawPageFrame(0, 0, 565, 50, 1, 1);
					valor += 50;
				}else if(impObj.getEntitatAnulacio().equals("1") || impObj.getEntitatAnulacio().equals("5")) {
					String miRequired = Principal.idterminal.length()==3 ? Principal.idterminal : "000";
					if(Principal.idterminal.length() == 3 && Principal.idterminal.startsWith("0"))
						miRequired=Principal.idterminal.substring(1,3);
					String codIny = denuncia.getIdInfraccio();
					UtlButlleti.getFineType(codIny);
					UtlButlleti.getTempsAnulacio(codIny);
					// Entities "1" and "5" print the annulment code, or the bar code number when
					// the short key option is on. With the upper-case option "1", the code is
					// printed as a per-character image from generateImageAnulacio instead of text.
					String aux = denuncia.getAnulcod();
					if(impObj.isClauCurt())
						aux = denuncia.getBarCodeNumber();
					if(institucio.getOpcUpCaseCodiAnul() != null && institucio.getOpcUpCaseCodiAnul().equals("1")) {
						Bitmap imagen = generateImageAnulacio(aux.toUpperCase());
						if (imagen != null) {
							final int width = imagen.getWidth();
							final int height = imagen.getHeight();
							int[] pixels = new int[width * height];

							imagen.getPixels(pixels, 0, width, 0, 0, width, height);
							mPrinterDPP.printImage(imagen, 1, true);
						}
					}else
						mPrinterDPP.printTaggedText("{reset}{center}{h}{w}" + aux + "{br}", "Cp1252");
					mPrinterDPP.drawPageFrame(0, 0, 565, 50, 1, 1);
					valor += 50;

				}else if(impObj.getEntitatAnulacio().equals("7")){

					// Entity "7" prints the butlleti number, then a 300-side QR of it at offset 50
					// inside a 360-high box. valor then moves by 372.
					String anulacio = denuncia.getButlleti();
					mPrinterDPP.printTaggedText("{reset}{center}{h}{w}" + anulacio + "{br}", "Cp1252");
					mPrinterDPP.drawPageFrame(0, 0, 565, 50, 1, 1);

						mPrinterDPP.setBlock(360);
						mPrinterDPP.setPageRegion(0, valor, 565, 360, 0);
						mPrinterDPP.setPageXY(0, 50);
						Bitmap codiQrAnulacio=null;
						codiQrAnulacio = textToImage(anulacio, 300, 300);
						final int width = codiQrAnulacio.getWidth();
						final int height = codiQrAnulacio.getHeight();
						int[] pixels = new int[width * height];

						codiQrAnulacio.getPixels(pixels, 0, width, 0, 0, width, height);
						mPrinterDPP.printImage(codiQrAnulacio, 1, true);
						mPrinterDPP.drawPageFrame(0, 0, 565, 360, 1, 1);
						valor += 372;

				}else if(impObj.getEntitatAnulacio().equals("6")){
					denuncia.getButlleti();
					mPrinterDPP.setBlock(360);
					mPrinterDPP.setPageRegion(0, valor, 565, 360, 0);
					mPrinterDPP.setPageXY(0, 10);
					Bitmap codiQrAnulacio=null;
					// Entity "6" builds its QR text from the fine type, butlleti and annulment
					// date through AnulacionQrBoiLlobregat. It reads 300×300 pixels, matching the
					// size requested from textToImage.
					String ref = AnulacionQrBoiLlobregat.getInstance().getClauAnulacioQr(UtlButlleti.getFineType(denuncia.getIdInfraccio()), denuncia.getButlleti(), denuncia.getZbdataanul());
					codiQrAnulacio = textToImage(ref, 300, 300);
					int[] pixels = new int[300 * 300];

					codiQrAnulacio.getPixels(pixels, 0, 300, 0, 0, 300, 300);
					mPrinterDPP.printImage(codiQrAnulacio, 1, true);
					mPrinterDPP.drawPageFrame(0, 0, 565, 360, 1, 1);
					valor += 372;

				}else if (impObj.getCodianulacio().equals("3")){

					String anulacio = denuncia.getAnulcod();
					mPrinterDPP.setBlock(360);
					mPrinterDPP.setPageRegion(0, valor, 565, 360, 0);
					mPrinterDPP.setPageXY(0, 10);
					Bitmap codiQrAnulacio=null;
					Bitmap codiQrAnulacio2=null;

					// Annulment code "3" upper-cases the code and prints it both as the character
					// image and, 60 below, as a 300-side QR.
					anulacio = anulacio.toUpperCase();
					codiQrAnulacio2 = generateImageAnulacio(anulacio);
					if(codiQrAnulacio2 != null){
						final int width = codiQrAnulacio2.getWidth();
						final int height = codiQrAnulacio2.getHeight();
						int[] pixels = new int[width * height];

						codiQrAnulacio2.getPixels(pixels, 0, width, 0, 0, width, height);
						mPrinterDPP.printImage(codiQrAnulacio2, 1, true);
					}

					mPrinterDPP.setPageXY(0, 60);
					codiQrAnulacio = textToImage(anulacio, 300, 300);
					final int width = codiQrAnulacio.getWidth();
					final int height = codiQrAnulacio.getHeight();
					int[] pixels = new int[width * height];

					codiQrAnulacio.getPixels(pixels, 0, width, 0, 0, width, height);
					mPrinterDPP.printImage(codiQrAnulacio, 1, true);
					mPrinterDPP.drawPageFrame(0, 0, 565, 360, 1, 1);
					valor += 372;

				}else if (impObj.getCodianulacio().equals("4")){

					mPrinterDPP.printTaggedText("{reset}{center}{h}{w}" + denuncia.getButlleti() + "{br}", "Cp1252");
					mPrinterDPP.drawPageFrame(0, 0, 565, 50, 1, 1);
					valor += 50;

				}
		
				//Fin de anulacion
				mPrinterDPP.setBlock(80);
				mPrinterDPP.setPageRegion(0, valor, 220, 80, 0);
				mPrinterDPP.setRectangleInverded(0, 0, 220, 32);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_impanul)+" "+ modalitat +"{br}", "Cp1252");
				mPrinterDPP.drawPageRectangle(0, 0, 220, 32, 2);
				mPrinterDPP.resetInverted();
				mPrinterDPP.setPageXY(0, 34);
				String importAnulacion = Utilities.FormatStrToStrMoneda(denuncia.getZbimpanul());
				mPrinterDPP.printTaggedText("{reset}{center}{h}{w}" + importAnulacion + "€ {/h}{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 220, 80, 1, 1);
				mPrinterDPP.setPageRegion(220, valor, 345, 80, 0);
				mPrinterDPP.setRectangleInverded(220, 0, 345, 32);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_dataanul)+"{br}", "Cp1252");
				mPrinterDPP.drawPageRectangle(0, 0, 345, 32, 2);
				mPrinterDPP.resetInverted();
				mPrinterDPP.setPageXY(0, 34);
				String dateAanul = denuncia.getZbdataanul();	

					if (!dateAanul.equals(""))
					{
						// Shortens the year by replacing characters 6 to 10 with characters 8 to
						// 10. For example, a "dd/MM/yyyy HH:mm" value becomes "dd/MM/yy HH:mm". An
						// empty date falls back to getTempsfixe1, shortened the same way.
						dateAanul = dateAanul.replace(dateAanul.substring(6,10),dateAanul.substring(8,10));
					}
			String tempfixe = denuncia.getTempsfixe1();

				if ((dateAanul.equals("")) && (tempfixe != null) && (!tempfixe.equals(""))) {
					dateAanul = tempfixe.replace(tempfixe.substring(6,10), tempfixe.substring(8,10));
				}

				// For annulment code "4", a final annulment time stored as "yyyyMMddHHmmss"
				// replaces the date shown, reformatted as "dd/MM/yy HH:mm".
				if(impObj.getCodianulacio().equals("4")){
					if(denuncia.getTiempoFinalAnulacion().length()>0){
						String date = denuncia.getTiempoFinalAnulacion();
						Date fecha = new Date();
						SimpleDateFormat formato = new SimpleDateFormat("yyyyMMddHHmmss");
						String targettedFormat = "dd/MM/yy HH:mm";
						SimpleDateFormat formatter = new SimpleDateFormat(targettedFormat);
						fecha = formato.parse(date);
						String formatedDate = formatter.format(fecha);
						dateAanul = formatedDate;
					}
				}

				mPrinterDPP.printTaggedText("{reset}{center}{h}{w}" + dateAanul + "{/h}{br}");
				mPrinterDPP.drawPageFrame(0, 0, 345, 80, 1, 1);
				valor += 80;
				String importAnulacion2 = denuncia.getZbimpanul2();
				// A second import and date row is printed only when the second amount is non-empty
				// and not "0". Its shortened date is saved back on the ticket with setDataAnul2.
				if(importAnulacion2 != null && !importAnulacion2.equals("") && !importAnulacion2.equals("0")) {
					mPrinterDPP.setPageRegion(0, valor, 220, 80, 0);
					mPrinterDPP.setPageXY(0, 4);
					mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_impanul)+" "+ modalitat +"{br}", "Cp1252");
					mPrinterDPP.drawPageRectangle(0, 0, 220, 32, 2);
					mPrinterDPP.setPageXY(0, 34);
					mPrinterDPP.printTaggedText("{reset}{center}{h}{w}" + Utilities.FormatStrToStrMoneda(importAnulacion2) + "€ {/h}{br}", "Cp1252");
					mPrinterDPP.drawPageFrame(0, 0, 220, 80, 1, 1);
					mPrinterDPP.setPageRegion(220, valor, 345, 80, 0);
					mPrinterDPP.setPageXY(0, 4);
					mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_dataanul)+"{/h}{br}", "Cp1252");
					mPrinterDPP.drawPageRectangle(0, 0, 345, 32, 2);
					mPrinterDPP.setPageXY(0, 34);
					String dateAanul2 = denuncia.getZbdataanul2();
					if (!dateAanul2.equals(""))
					{
						dateAanul2 = dateAanul2.replace(dateAanul2.substring(6,10),dateAanul2.substring(8,10));
					}
				String tempfixe3 = denuncia.getTempsfixe2();

					if ((dateAanul2.equals("")) && (tempfixe3 != null) && (!tempfixe3.equals(""))) {
						dateAanul2 = tempfixe3.replace(tempfixe3.substring(6,10), tempfixe3.substring(8,10));
					}


					mPrinterDPP.printTaggedText("{reset}{center}{h}{w}" + dateAanul2 + "{/h}{br}");
					mPrinterDPP.drawPageFrame(0, 0, 345, 80, 1, 1);
					denuncia.setDataAnul2(dateAanul2);
					valor += 80;
				}

				mPrinterDPP.printPage();
				mPrinterDPP.feedPaper(10);
				mPrinterDPP.selectStandardMode();

				mPrinterDPP.feedPaper(10);

			}catch(Exception ex) {
				ex.getMessage();
			}
	}

	/**
	 * Adds a 33-high inverted banner with the codianulacioFigueres text at the current valor and
	 * advances valor by 33.
	 */
	private void printTitleFigueres(){
		
		try {
			mPrinterDPP.setBlock(33);
			mPrinterDPP.setPageRegion(0, valor, 565, 33, 0);
			mPrinterDPP.setRectangleInverded(0, 0, 570, 33);
			mPrinterDPP.setPageXY(0, 5);
			mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.codianulacioFigueres) + "{br}", "Cp1252");
			mPrinterDPP.drawPageRectangle(0, 0, 565, 33, 2);
			mPrinterDPP.resetInverted();
			valor += 33;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same banner layout as printTitleFigueres, with the codianulacioFigueresWeb text.
	 */
	private void printWebFigueres(){
		
		try {
			mPrinterDPP.setBlock(33);
			mPrinterDPP.setPageRegion(0, valor, 565, 33, 0);
			mPrinterDPP.setRectangleInverded(0, 0, 570, 33);
			mPrinterDPP.setPageXY(0, 5);
			mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.codianulacioFigueresWeb) + "{br}", "Cp1252");
			mPrinterDPP.drawPageRectangle(0, 0, 565, 33, 2);
			mPrinterDPP.resetInverted();
			valor += 33;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Imprimeix caixa de signatura (si s'escau) per col·locar les signatures
	 */
	private void doPrintSignatura() {
		// Virtual printers get no blank signature box. Bluetooth printers get a separate page with
		// an empty 160-high frame inside a 200-high region.
		if(SingletonPrinter.getInstance().getPrinterDades().getImpresVirtual())
			return;
		try{
			valor = 0;
			mPrinterDPP.reset();
			mPrinterDPP.selectPageMode();
			mPrinterDPP.selectCodetable(13);
			mPrinterDPP.setBlock(200);
			mPrinterDPP.setPageRegion(0, valor, 565, 200, 0);
			mPrinterDPP.setPageXY(0, 4);
			
			if(!SingletonPrinter.getInstance().getPrinterDades().getImpresVirtual()){
				mPrinterDPP.drawPageFrame(0, 0, 565, 160, 1,1);
			}
			mPrinterDPP.printPage();
			mPrinterDPP.feedPaper(10);

			mPrinterDPP.selectStandardMode();
			mPrinterDPP.feedPaper(10);
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}

	private void doPrintDiligencia() {
		// Prints the alcohol-test diligence number as its own framed page, 50 high.
		try {
			valor = 0;
			mPrinterDPP.reset();
			mPrinterDPP.feedPaper(10);
			mPrinterDPP.selectPageMode();
			mPrinterDPP.selectCodetable(13);
			mPrinterDPP.setBlock(50);
			mPrinterDPP.setPageRegion(0, valor, 565, 50, 0);

			mPrinterDPP.setPageXY(0, 10);
			mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.infalco_numdili)+" : " + denuncia.getNumeroDiligenciaAlcoholemia() + "{/s}{br}", "Cp1252");
			valor += 50;

			mPrinterDPP.drawPageRectangle(0, 0, 565, 50, 2);

			mPrinterDPP.printPage();
			mPrinterDPP.selectStandardMode();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	private void doPrintTextLegal() {
		try{
			// Prints the institution's legal text in small type as its own page, sized by
			// CalculaAlcadaCamp. Errors are ignored. doPrintTextLegalImg uses this when no
			// legal-text image is found.
			AlcadaCamp = Utilities.CalculaAlcadaCamp(institucio.getTextLegal(), 32, 47, 32);
	
			valor = 0;
			mPrinterDPP.reset();
			mPrinterDPP.feedPaper(10);
			mPrinterDPP.selectPageMode();
			mPrinterDPP.selectCodetable(13);
			mPrinterDPP.setBlock(AlcadaCamp);
			mPrinterDPP.setPageRegion(0, valor, 565, AlcadaCamp, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{s}"+institucio.getTextLegal()+"{/s}{br}", "Cp1252");
	
			valor = valor + AlcadaCamp;
			mPrinterDPP.printPage();
			mPrinterDPP.selectStandardMode();
		}catch (Exception ex){
			
		}
	}

	private void doPrintTextLegalGrua() {
		try{
			// Same as doPrintTextLegal, using the Grua legal text.
			AlcadaCamp = Utilities.CalculaAlcadaCamp(institucio.getTextLegalGrua(), 32, 47, 32);
	
			valor = 0;
			mPrinterDPP.reset();
			mPrinterDPP.feedPaper(10);
			mPrinterDPP.selectPageMode();
			mPrinterDPP.selectCodetable(13);
			mPrinterDPP.setPageRegion(0, valor, 565, AlcadaCamp, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{s}"+institucio.getTextLegalGrua()+"{/s}{br}", "Cp1252");
	
			valor = valor + AlcadaCamp;
			mPrinterDPP.printPage();
			mPrinterDPP.selectStandardMode();
		}catch (Exception ex){
			
		}
	}
	
	private void doPrintTextLegalImg() { 
		// Lookup order for the legal-text image, all under the session data root: for multilingual
		// institutions, txtDen_<INE code>.png first. Then by ticket type: "S" uses txtConv.png,
		// "D" uses txtDenPol.png, and others use txtDen_<zone>.png or else txtDen.png. A final
		// check tries txtDen.png again.
		Bitmap bitmap = null;
		File fileTemplate;
		String complemento_path = session.getArrelApp_dades();
		Boolean DenMultidioma = institucio.getMultidioma().equals("1");

		if (DenMultidioma) {
			String path = complemento_path + "txtDen_" + denuncia.getCodiINE() + ".png";
			fileTemplate = new File(path);
			if (fileTemplate.exists() && fileTemplate.isFile()) {
				bitmap = BitmapFactory.decodeFile(path);
			}
		}
		if (bitmap == null) {
			if (denuncia.getTipusbutlleti().equals("S")) { //Conviencies

				if (Utilities.chkfile(getApplicationContext(), session.getArrelApp_dades() + "txtConv.png")) {
					bitmap = BitmapFactory.decodeFile(session.getArrelApp_dades() + "txtConv.png");
				}

			} else if (denuncia.getTipusbutlleti().equals("D")) { //Policia
				if (Utilities.chkfile(getApplicationContext(), session.getArrelApp_dades() + "txtDenPol.png")) {
					bitmap = BitmapFactory.decodeFile(session.getArrelApp_dades() + "txtDenPol.png");
				}

			} else { //Resta de casuistiques
				if (Utilities.chkfile(getApplicationContext(), session.getArrelApp_dades() + "txtDen_" + denuncia.getZona() + ".png")) {
					bitmap = BitmapFactory.decodeFile(session.getArrelApp_dades() + "txtDen_" + denuncia.getZona() + ".png");
				} else
					bitmap = BitmapFactory.decodeFile(session.getArrelApp_dades() + "txtDen.png");
			}
		}


		if (bitmap == null && Utilities.chkfile(getApplicationContext(), session.getArrelApp_dades() + "txtDen.png"))
			bitmap = BitmapFactory.decodeFile(session.getArrelApp_dades() + "txtDen.png");


		if (bitmap != null) {
			final int width = bitmap.getWidth();
			final int height = bitmap.getHeight();
			int[] pixels = new int[width * height];

			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

			mPrinterDPP.reset();
			mPrinterDPP.feedPaper(10);
			mPrinterDPP.printImage(bitmap, 1, true);
			mPrinterDPP.feedPaper(20);
		} else {
			// With no image, the legal text is printed as text only when it is longer than 10
			// characters.
			if (institucio.getTextLegal() != null && !institucio.getTextLegal().equals("")) {
				if (institucio.getTextLegal().length() > 10)
					doPrintTextLegal();
			}
		}
	}
	
	/**
	 * Imprimeix el text legal de Grua a partir de la imatge txtDenGrua.png si existeix
	 */
	private void doPrintTextLegalImgGrua() { 
		// Prints txtDenGrua.png when the file exists. The text fallback only runs when the file
		// exists but does not decode, and only for Grua legal text longer than 10 characters.
		Bitmap bitmap = null;
	
	    if(Utilities.chkfile(getApplicationContext(),session.getArrelApp_dades()+"txtDenGrua.png")){
	    	bitmap = BitmapFactory.decodeFile(session.getArrelApp_dades()+"txtDenGrua.png");
	    
			if(bitmap != null) {	
				
			    final int width = bitmap.getWidth();
				final int height = bitmap.getHeight();
				int[] pixels = new int[width * height];
				
				bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
				
				mPrinterDPP.reset();
				mPrinterDPP.feedPaper(10);
				mPrinterDPP.printImage(bitmap, 0, true);
				mPrinterDPP.feedPaper(20);
			}else { 
		    	if (institucio.getTextLegalGrua() != null && !institucio.getTextLegalGrua().equals("")) { 
		    		if (institucio.getTextLegalGrua().length()>10)  		
		    			doPrintTextLegalGrua();
		    	}
		    }
	    }
		
	}

	private void doFeedPaperFinal(){
		
		// Feeds 120 and then sends a blank 1×1 image. Errors are ignored.
		Bitmap bitmap = Bitmap.createBitmap(1, 1,  Bitmap.Config.ARGB_8888);
		try{
			mPrinterDPP.reset();
			mPrinterDPP.feedPaper(120);
			mPrinterDPP.printImage(bitmap, 1, true);
		}catch(Exception ex){
			
		}
	}
	
	private AlertDialog dialog(final int icon, final String title, final String message) {
		// The alert is built and shown on the main thread through mHandler, so this can be called
		// from worker threads.
		final AlertDialog[] dlg = new AlertDialog[1];
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				dlg[0] = new AlertDialog.Builder(ImprimirActivityDPP.this, R.style.AlertDialog)
					.setTitle(title)
					.setMessage(message)
					.create();
				dlg[0].setIcon(icon);
				dlg[0].show();
			}
		});
		return dlg[0];
	}
	
	private void error(final int icon, final String message) {
		// Posted to the main thread. The dialog appears only while the window is on screen, and
		// dismissing it finishes the activity, so any print error that is shown ends this screen.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(((ImprimirActivityDPP.this).getWindow().getDecorView().getRootView().isShown())){
			    		AlertDialog dlg = new AlertDialog.Builder(ImprimirActivityDPP.this, R.style.AlertDialog)
			    		.setTitle("Error")
			    		.setMessage(message)
			    		.create();
			    	dlg.setIcon(icon);
			    	dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					});
			    	try{
			    		dlg.show();
			    	}catch(Exception e){
	
			    	}
				}
			}
		});
	}	
	
	/**
	 * Funció que permet mostrar el nom i el tipus d'impressora
	 * @param icon Que ha d'aparèixer com a costat junt de l'informació
	 * @param info Nom del dispositiu a mostrar
	 */
	private void setPrinterInfo(final int icon, final String info) {
		// Updates the icon and name views on the main thread, so worker threads may call it.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				((ImageView) findViewById(R.id.icon)).setImageResource(icon);
				((TextView) findViewById(R.id.name)).setText(info);
			}
		});
	}

	private void doPrintRebut(){
		// Prints a payment receipt from the static RebutPagNoNom fields with a fixed layout. The
		// title is at 0. A 100-high row holds butlleta 185, date 145, time 90 and amount 145,
		// adding up to 565. The collecting agent is at 165.
		try {
			mPrinterDPP.reset();

			mPrinterDPP.selectPageMode();
			mPrinterDPP.setPageRegion(0, 0, 600, 80, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_rebutpag)+"{br}");
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}"+ institucio.getTxtCapcalera() +"{br}", "Cp1252");
			mPrinterDPP.setPageRegion(0, 100, 185, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_butlleta).replace("?", "I")+"{br}", "Cp1252");
			mPrinterDPP.drawPageRectangle(0, 0, 185, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}"+RebutPagNoNom.strButlletiPag+"{br}");
			mPrinterDPP.drawPageFrame(0, 0, 185, 65, 1,1);

			mPrinterDPP.setPageRegion(185, 100, 145, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_data)+"{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 145, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}"+RebutPagNoNom.strDataPag+"{br}");
			mPrinterDPP.drawPageFrame(0, 0, 145, 65, 1,1);

			mPrinterDPP.setPageRegion(330, 100, 90, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_hora)+"{br}", "Cp1252");
			mPrinterDPP.drawPageRectangle(0, 0, 90, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}"+RebutPagNoNom.strHoraPag+"{br}");
			mPrinterDPP.drawPageFrame(0, 0, 90, 65, 1,1);

			mPrinterDPP.setPageRegion(420, 100, 145, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_import).replace(" / ", "/")+"{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 145, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}"+Utilities.FormatStrToStrMoneda(RebutPagNoNom.strImpPag)+"€"+"{br}", "Cp1252");
			mPrinterDPP.drawPageFrame(0, 0, 145, 65, 1,1);

			valor = 165;

			mPrinterDPP.setPageRegion(0, 165, 565, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_agentefectuacob).replace("?", "U")+"{br}", "Cp1252");
			mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}"+session.getUsuari().toString()+"{br}");
			mPrinterDPP.drawPageFrame(0, 0, 565, 65, 1,1);

			// From the fixed 380, an optional reference row moves to 445. The paid line then sits
			// 215 lower, at 595 without a reference or 660 with one, and the dashed line sits 32
			// below it.
			valor = 380;
			if(!impObj.getReferenciaPago().equals("")){
				valor += 65;
				mPrinterDPP.setPageRegion(0, valor, 565, 65, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_referencia).replace("?", "U")+"{br}", "Cp1252");
				mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}{center}"+impObj.getReferenciaPago()+"{br}");
				mPrinterDPP.drawPageFrame(0, 0, 565, 65, 1,1);
			}

			valor += 215;
			mPrinterDPP.setPageRegion(0, valor, 565, 32, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_pagrealitzat)+"{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
			mPrinterDPP.setPageXY(0, 34);

			valor += 32;
			mPrinterDPP.setPageRegion(0, valor, 565, 32, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}------------------------------{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
			mPrinterDPP.setPageXY(0, 34);


			mPrinterDPP.printPage();
			mPrinterDPP.selectStandardMode();
			mPrinterDPP.feedPaper(100);
		} catch (IOException e) {
			error(R.drawable.page, getString(R.string.failed_print_page) + ". " + e.getMessage());
		}
	}

	private void doPrintRebutAparcare(){
		// Prints a parking receipt with fixed labels, today's date and time, the current user as
		// operator, the plate, and a fixed amount of 5. Rows start at 0, 100, 165 and 245, then
		// the paid line at 445 and the dashes at 477.
		try {
			mPrinterDPP.reset();

			mPrinterDPP.selectPageMode();
			mPrinterDPP.setPageRegion(0, 0, 600, 80, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}REBUT DE PAGAMENT{br}");
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}"+ institucio.getTxtCapcalera() +"{br}");

			mPrinterDPP.setPageRegion(0, 100, 185, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}TICKET{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 185, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}"+denuncia.getNumTicket()+"{br}");
			mPrinterDPP.drawPageFrame(0, 0, 185, 65, 1,1);
			Date fechaHoy = new Date();
			String targettedFormat = "dd/MM/yyyy";
			SimpleDateFormat formatter = new SimpleDateFormat(targettedFormat);
			String formatedDate = formatter.format(fechaHoy);

			mPrinterDPP.setPageRegion(185, 100, 145, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}DATA{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 145, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}"+formatedDate+"{br}");
			mPrinterDPP.drawPageFrame(0, 0, 145, 65, 1,1);

			SimpleDateFormat formatoHoras = new SimpleDateFormat("HH:mm");
			Date hoy = new Date();
			String fecha_formateada = formatoHoras.format(hoy);
			mPrinterDPP.setPageRegion(330, 100, 90, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_hora)+"{br}", "Cp1252");
			mPrinterDPP.drawPageRectangle(0, 0, 90, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}"+fecha_formateada+"{br}");
			mPrinterDPP.drawPageFrame(0, 0, 90, 65, 1,1);

			mPrinterDPP.setPageRegion(420, 100, 145, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}OPERARI{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 145, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}"+session.getUsuari().toString()+"{br}");
			mPrinterDPP.drawPageFrame(0, 0, 145, 65, 1,1);

			valor = 165;

			mPrinterDPP.setPageRegion(0, 165, 282, 80, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}MATRICULA{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 282, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}{h}{w}"+denuncia.getMatricula()+"{br}");
			mPrinterDPP.drawPageFrame(0, 0, 282, 80, 1,1);

			mPrinterDPP.setPageRegion(282, valor, 282, 80, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}IMPORT{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 282, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}{h}{w}"+Utilities.FormatStrToStrMoneda("5")+"€"+"{br}", "Cp1252");
			mPrinterDPP.drawPageFrame(0, 0, 282, 80, 1,1);
			valor += 80;
			Date fechaCadu = Calendar.getInstance().getTime();
			// The digits and colon are not pattern letters, so they print literally. The receipt
			// is valid until 18:00 on the day it is printed.
			SimpleDateFormat formatoCadu = new SimpleDateFormat("dd/MM/yyyy 18:00");
			String fecha_cadu = formatoCadu.format(fechaCadu);
			mPrinterDPP.setPageRegion(0, valor, 565, 80, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}VALID FINS{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}{h}{w}"+fecha_cadu+"{br}");
			mPrinterDPP.drawPageFrame(0, 0, 565, 80, 1,1);

			valor += 200;
			mPrinterDPP.setPageRegion(0, valor, 565, 32, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}PAGAMENT REALITZAT EN METALIC{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
			mPrinterDPP.setPageXY(0, 34);

			valor += 32;
			mPrinterDPP.setPageRegion(0, valor, 565, 32, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}------------------------------{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
			mPrinterDPP.setPageXY(0, 34);


			mPrinterDPP.printPage();
			mPrinterDPP.selectStandardMode();
			mPrinterDPP.feedPaper(150);
		} catch (IOException e) {
			error(R.drawable.page, getString(R.string.failed_print_page) + ". " + e.getMessage());
		}
	}

	private boolean isNoDescompteOrImportHasta(){
		// Formats auxInfrac[6] and auxInfrac[8] and returns false as soon as either formats to
		// exactly "0.00". Otherwise it returns true.
		boolean isSiDescNoDesdeHasta = true;
		String auxInfrac4="";
		String auxInfrac8="";
		auxInfrac4 = Utilities.FormatStrToStrMoneda(PreviewActivity.auxInfrac[6]);
		auxInfrac8 = Utilities.FormatStrToStrMoneda(PreviewActivity.auxInfrac[8]);
		for (String aux : Arrays.asList(auxInfrac4,auxInfrac8)) {
			if(aux.equals("0.00"))
				isSiDescNoDesdeHasta=false;
		}
		return isSiDescNoDesdeHasta;
	}

	/**
	 * Genera una imatge de cada caràcter i retorna la imatge de tot el codi per imprimir
	 */
	private Bitmap generateImageAnulacio(String anulacio){
		// Draws each character of the code into its own tile and joins the tiles left to right.
		// Digits get a 40×44 white tile with black Inconsolata-Bold at size 56. Other characters
		// fail parseInt and get a 35×44 dark grey tile with white sans-serif at size 45, or 37 for
		// 'M'. For example, "A1" gives a 75×44 image.
		char[] anulacionSplit = anulacio.toCharArray();
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

		for(Character aux : anulacionSplit ){


			try{
				Bitmap bt = Bitmap.createBitmap(40, 44, Bitmap.Config.ARGB_8888);

					Canvas canvas = new Canvas(bt);
					Paint paint  = new Paint(Paint.ANTI_ALIAS_FLAG);

					// Els caràcters que no són dígits es dibuixen al catch
					Integer.parseInt(String.valueOf(aux));
						Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), String.format(Locale.US, "fonts/%s", "Inconsolata-Bold.ttf"));
						paint.setTypeface(font);
						paint.setTextSize(56);
					canvas.drawColor(Color.WHITE);
					paint.setColor(Color.BLACK);
					canvas.drawText(String.valueOf(aux), 0, 42, paint);
					bitmaps.add(bt);

			}catch (Exception ex){
				Bitmap bt = Bitmap.createBitmap(35, 44, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bt);
				Paint paint  = new Paint(Paint.ANTI_ALIAS_FLAG);

				paint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
				paint.setTextSize(45);
				if(aux.equals('M'))
					paint.setTextSize(37);
				canvas.drawColor(Color.DKGRAY);
				paint.setColor(Color.WHITE);
				canvas.drawText(String.valueOf(aux), 6, 36, paint);
				bitmaps.add(bt);
			}
		}
		return combineImageIntoOne(bitmaps);
	}

	private Bitmap combineImageIntoOne(ArrayList<Bitmap> bitmaps) {
		// The width is the sum of the tile widths and the height is the tallest tile. An empty
		// list gives a 0×0 size, which Bitmap.createBitmap rejects with IllegalArgumentException.
		int w = 0, h = 0;

		for (int i = 0; i < bitmaps.size(); i++) {
			if(i < bitmaps.size() - 1) {
				h = bitmaps.get(i).getHeight() > bitmaps.get(i + 1).getHeight() ? bitmaps.get(i).getHeight() : bitmaps.get(i + 1).getHeight();
			}
			h = h > bitmaps.get(i).getHeight() ? h : bitmaps.get(i).getHeight();
			w = w + bitmaps.get(i).getWidth();
		}

		Bitmap temp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas temp_canvas = new Canvas(temp);
		// Each tile's x position is the running total of the widths of the tiles before it. All
		// tiles are drawn at the top edge.
		int left = 0;
		for (int i=0; i< bitmaps.size(); i++) {
			Log.d("HTML", "Combine: "+i+"/"+bitmaps.size()+1);
			if(i == 0)
				left = 0;
			else
				left = left + bitmaps.get(i - 1).getWidth();
			temp_canvas.drawBitmap(bitmaps.get(i), left, 0f, null);
		}
		return temp;
	}

	private Bitmap textToImage(String text, int width, int height) throws WriterException, NullPointerException {

		BitMatrix bitMatrix;
		try {
			bitMatrix = new MultiFormatWriter().encode(
					text,
					BarcodeFormat.QR_CODE,
					width, width, null
			);

		} catch (IllegalArgumentException Illegalargumentexception) {

			return null;
		}

		BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
		Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
		return bitmap;
	}

	public Bitmap generate(String text, int width, int height) {

		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, 1);
		hints.put(EncodeHintType.MARGIN, 1);

		try {
			QRCodeWriter writer = new QRCodeWriter();
			BitMatrix bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width*height];
			for(int y=0;y<height;y++){
				for(int x=0;x<width;x++){
					if(bitMatrix.get(x,y)){
						pixels[y*width+x] = 0x00000000;
					}else{
						pixels[y*width+x] = 0xFFFFFFFF;
					}
				}
			}
			return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.RGB_565);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}

	private boolean isImportAnulacio(){
		// Returns true when the integer part of the annulment amount is above 0. For example,
		// "12,50" gives 12 and true, while "0,50" or an unparsable value gives false.
		// Pattern.quote is needed because split takes a regex and "." alone would match any
		// character.
		String[] regexImp= {".",","};
		Integer parteEntera = 0;
		Boolean anulacion = false;
		String impAnulacion = denuncia.getZbimpanul();
		try {
			if (!impAnulacion.contains(".") && !impAnulacion.contains(",")) {
				parteEntera = Integer.parseInt(impAnulacion);
			} else {
				for (int a = 0; a < regexImp.length; a++) {
					String regex = regexImp[a];
					if (impAnulacion.contains(regex)) {
						// Both separators are tried in turn, so "1.234,00" first stores 1. The
						// comma split then fails to parse "1.234", and the method keeps 1 and
						// returns true.
						String[] aux = impAnulacion.split(Pattern.quote(regex));
						parteEntera = Integer.parseInt(aux[0]);
					}
				}
			}
		}catch (Exception ex){

		}

		if(parteEntera>0)
			anulacion=true;

		return anulacion;
	}

	private void doPrintStandardText(String text){
		// Prints text in small type in standard mode and feeds 10. An IOException shows the error
		// dialog.
		try{
			mPrinterDPP.reset();
			mPrinterDPP.selectStandardMode();
			mPrinterDPP.printTaggedText("{reset}{s}"+text+"{br}", "Cp1252");
			mPrinterDPP.feedPaper(10);
		}catch (IOException io){
			error(R.drawable.page, getString(R.string.failed_print_page) + ". " + io.getMessage());

		}
	}

	private void doPrintSeparator(int size){
		// Prints a horizontal rule, 1 high and size units wide, as its own page.
		try{
			mPrinterDPP.reset();
			mPrinterDPP.selectPageMode();
			mPrinterDPP.setPageRegion(0, 0, size, 1, 0);
			mPrinterDPP.drawPageFrame(0,0,size,1,1,1);
			mPrinterDPP.printPage();
			mPrinterDPP.selectStandardMode();
		}catch (IOException io){
			error(R.drawable.page, getString(R.string.failed_print_page) + ". " + io.getMessage());
		}
	}

	private final Thread mConnectThread = new Thread() {
		
		@Override
		public void run() {
			String address = getIntent().getStringExtra("CONNECTION_STRING");
			
			showProgress(toast_conectandoo);
			
			if (address.startsWith("bth://")) {
				address.substring(6);
			} else {
				throw new IllegalArgumentException("Unsupported connection string");
			}
			dismissProgress();
		}
		/**
		 * Funció que permet la conexió bluetooth amb la impressora si s'escau
		 * @param address Direcció de l'adreça bluetooth que s'ha de connectar
		 * @return true si s'ha establert la connexió
		 */
		private Boolean connectBth(String address) {
			// Opens the connection the same way isImpressioVirtual does, but stores the new
			// PrinterManager only in this class's static field. For Bluetooth printers it also
			// reads the printer information to show its name.
			boolean connected = false;
			
			setPrinterInfo(R.drawable.help, address);
			
			try {
				PrinterDades printerDades;
				if(!SingletonPrinter.getInstance().getPrinterDades().getImpresVirtual()){
					mBthConnector = IBluetoothConnector.getConnector(ImprimirActivityDPP.this);
					imPrinterDPP = getPrinter(mBthConnector.getInputStream(), mBthConnector.getOutputStream());
				}else{
					printerDades = SingletonPrinter.getInstance().getPrinterDades();
					setDeviceFabric(printerDades.getName());
					switch (ImprimirActivityDPP.this.fabric){
						case "star":
							printerManager = new PrinterManager(getApplicationContext(), printerDades.getPortName());
							break;
						case "rongta": //impresion con rongta
							ImprimirActivityDPP.rongtaPrinterService = new RongtaPrinterService(getApplicationContext(), printerDades.getMac());

							break;
					}
				}
				mPrinterDPP = new PrinterConnector(getApplicationContext(), imPrinterDPP, 1);

					Message message = new Message();
					message.obj = "OK";
					message.what = 1;
					mHandlerBluetooth.sendMessage(message);
					if(!SingletonPrinter.getInstance().getPrinterDades().getImpresVirtual())
						mPrinterDPPInfo = getPrinterInfo();
					connected = true;

									
			} catch (IOException e) {
				if(e.getMessage().equals("socket closed"))
					error(R.drawable.bluetooth, getApplicationContext().getResources().getString(R.string.error_impresio));
				else
					error(R.drawable.bluetooth, e.getMessage());
			} catch(Exception ex){
				error(R.drawable.bluetooth, ex.getMessage());
			}
			return connected;
		}
		
		/**
		 * S'obté la informació amb la impressora connectada actualment
		 * @return Informació de la impressora actual
		 */
		PrinterInformation getPrinterInfo() {
			// Reads the connected printer's information and shows its name. Returns null if the
			// read fails with an IOException.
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

}
