/*
 * Android screen that opens a Bluetooth link to a Datecs printer and, once it is up, prints either
 * a complaint ticket or a payment receipt, chosen by Principal.Imprimeix. onStart runs
 * mConnectThread, which builds mPrinterDPP and then sends message 1 to mHandlerBluetooth; that
 * handler presses the matching button, and the button starts a worker thread that runs the print
 * steps in order. Most steps draw on a page-mode page, using the shared field valor as the running
 * vertical offset, and some steps write into a page another step has already opened. Dialogs and
 * progress labels are posted to mHandler because all printer I/O runs off the main thread.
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
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds one printer connection for the life of the activity; print methods use mPrinterDPP without
 * a null check, so a print job works only after connectBth has assigned it.
 */
public class PrinterActivityDPPzonaPort extends Activity {
	/**
	 * Taken from SingletonDenuncia in onCreate; every print step reads the bulletin data from this
	 * same reference.
	 */
	private Denuncia denuncia;
	/**
	 * Stays null until mConnectThread connects. getPrinter wraps either the raw Bluetooth streams
	 * or a protocol channel.
	 */
	private Printer mPrinterDPP;
	private PrinterInformation mPrinterDPPInfo;
	/**
	 * Read and written only inside Runnables posted to mHandler, so only the main thread touches
	 * it.
	 */
	private ProgressDialog mProgressDialog;
	// UI
	private Button print_page;

	/**
	 * Enabled in onCreate only when Principal.Imprimeix is "R". The click handler disables it
	 * again so a second tap cannot start a second job.
	 */
	private Button print_rebut;
	/**
	 * Vertical offset in printer dots inside the current page-mode page. Each section sets its
	 * region at valor and then adds its own height. For example, the header adds 100, so the first
	 * field row starts at 100 and the next one at 165.
	 */
	public int valor;
	/**
	 * Height of the last variable-height field, from Utilities.CalculaAlcadaCamp. The frame and
	 * the valor step both use this one value so the next field starts right under it.
	 */
	public int AlcadaCamp;

	/**
	 * Created in connectBth and closed in onDestroy.
	 */
	private IBluetoothConnector mBthConnector;
	/**
	 * Receives the "connected" message from the connect thread and turns it into a button press on
	 * the main thread.
	 */
	private Handler mHandlerBluetooth;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Sets up the layout, the message handler and both button listeners. Nothing prints here;
	 * printing waits for the connection started in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.printer);
		// Read once, so a bulletin replaced in the singleton after this point is not seen by this
		// screen.
		denuncia = SingletonDenuncia.getInstance().getDenuncia();
		// The handler is created on the main thread, so handleMessage runs there, where
		// performClick and the button state may be used. connectBth sends what == 1 only after the
		// printer object exists.
		mHandlerBluetooth = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					try {
						// "R" presses the receipt button and "B" the ticket button. Any other
						// value, or an exception from a null value, does nothing, so the screen
						// waits with both buttons disabled.
						if (Principal.Imprimeix.equals("R")){
							print_rebut.performClick();
						} else if (Principal.Imprimeix.equals("B")){
							print_page.performClick();
						}
					} catch (Exception e) {
					}
				} else {
					// Only marks the result as cancelled; the activity stays open. The connect
					// thread shown sends only what == 1.
					Intent intent = new Intent();
					setResult(RESULT_CANCELED, intent);
				}
				super.handleMessage(msg);
			}
		};
		// The buttons are looked up after the handler is built. This is safe because the only
		// message comes from the thread started in onStart, which runs after onCreate.
		print_page = (Button) findViewById(R.id.print_page);
		print_rebut = (Button) findViewById(R.id.print_rebut);
		
		// The enabled button always matches the job the handler will trigger. With an unknown mode
		// both stay disabled and a toast reports it.
		if (Principal.Imprimeix.equals("R")){
			print_page.setEnabled(false);
			print_rebut.setEnabled(true);
		} else if (Principal.Imprimeix.equals("B")){
			print_page.setEnabled(true);
			print_rebut.setEnabled(false);
		} else {
			print_page.setEnabled(false);
			print_rebut.setEnabled(false);
			Toast.makeText(getApplicationContext(),R.string.prn_impconnectada, Toast.LENGTH_LONG).show();
		}

		// Bluetooth writes block, so the whole ticket sequence runs on a new thread. Disabling the
		// button first keeps repeated taps from queuing a second print.
		findViewById(R.id.print_page).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				print_page.setEnabled(false);
				new Thread() {
					public void run() {
						imprimir();
					}
				}.start();
			}
		});

		// Prints the logo first. A parking ticket then gets a single parking receipt; anything
		// else gets a receipt, the logo and a receipt again, which gives two copies split by the
		// logo.
		findViewById(R.id.print_rebut).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				print_rebut.setEnabled(false);
				new Thread() {
					public void run() {
						showProgress(R.string.printing_page);
						doPrintImage();
						// A null ticket flag makes equals throw inside the try. The catch then
						// prints the same receipt, logo, receipt sequence as the non-OK branch.
						String esTicketAparcare=denuncia.getTicketAparcare();
						try {
							if (esTicketAparcare.equals("OK")){
								doPrintRebutAparcare();
							} else {
								doPrintRebut();
								doPrintImage();
								doPrintRebut();
							}
						} catch (Exception e) {
							doPrintRebut();
							doPrintImage();
							doPrintRebut();
						}
						dismissProgress();
						// "OK".equals tolerates null, so a missing flag returns to Principal
						// rather than to Ticket. CLEAR_TOP removes the screens above the target if
						// it is already in the stack.
						if ("OK".equals(esTicketAparcare)){
							Intent intent = new Intent(PrinterActivityDPPzonaPort.this, Ticket.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} else {
							Intent intent = new Intent(PrinterActivityDPPzonaPort.this, Principal.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}
				}.start();
			}
		});
	}

	/**
	 * Runs on the worker thread from the ticket button. Each block is its own printer job: logo,
	 * main page, then the optional barcode, cancellation box, signatures, legal text and QR code,
	 * then a final paper feed. The progress label is changed before each slow block.
	 */
	private void imprimir() {
		showProgress(R.string.print_logo);
		doPrintImage();
		showProgress(R.string.print_dades);
		doPrintPageEco();
		// A zero barcode setting skips the barcode completely.
		if (IniciBBDD.institucio.getPagCodiBarres()!=0){
			showProgress(R.string.printing_barcode);
			doPrintBarcode();
		}
		// The cancellation box prints only for type Z bulletins whose amount is neither empty nor
		// the comma-decimal "0,00".
		if (NovaDenTab.TipusButlleti.equals("Z") && !denuncia.getZbimpanul().equals("") && !denuncia.getZbimpanul().equals("0,00")){
			showProgress(R.string.printing_anulacion);
			doPrintAnulacio();
		}
		// doPrintPageEco skips signatures for type Z, so Z signatures are printed here as a
		// separate job. "1" prints captured images; null or "0" prints an empty frame; any other
		// value prints nothing. Exceptions are swallowed so the remaining blocks still print.
		try {
			String signaturaDigital=IniciBBDD.institucio.getSignaturaDigital();
			if (signaturaDigital !=null && signaturaDigital.equals("1") && denuncia.getTipusbutlleti().equals("Z")){
				doPrintSignaturaIMG();
			} else if ((signaturaDigital ==null || signaturaDigital.equals("0")) && denuncia.getTipusbutlleti().equals("Z")){
				doPrintSignatura();
			}
		} catch (Exception e) {
		}
		// The legal-text step prints an image if one exists and otherwise falls back to text.
		if (IniciBBDD.institucio.isOpc_textLegal()){
			showProgress(R.string.printing_textlegal);
			doPrintTextLegalImg();
		}
		// The QR code prints only when the institution has a non-empty code string. A failure is
		// logged and does not stop the final feed.
		try {
			if (IniciBBDD.institucio.getCodiQr()!=null && !IniciBBDD.institucio.getCodiQr().equals("")){
				doPrintQrCode();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A long final feed pushes the printed ticket past the tear edge. Any error here is
		// ignored.
		doFeedPaperFinal();
		dismissProgress();
		// The flag is set before going back to Principal. postPrint is added only for type Z
		// bulletins, and finish closes this screen after the launch.
		InfraccioBBDD.crida="S";
		// Torna a la activity Principal
		Intent intent = new Intent(this, Principal.class);
		if (NovaDenTab.TipusButlleti.equals("Z")){
			intent.putExtra("postPrint", true);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	/**
	 * A second ticket sequence, started on its own thread, that differs from imprimir in several
	 * ways. The cancellation box comes before the barcode. The empty signature frame is used only
	 * when the setting is null, not when it is "0". This activity is not finished afterwards.
	 */
	private void print(){
		print_page.setEnabled(false);
		new Thread() {
     		public void run() {
     			// Each showProgress call closes the previous dialog, so two calls in a row leave
     			// only the printing_page label visible.
     			showProgress(R.string.printing_barcode);
     			showProgress(R.string.printing_page);
     			doPrintImage();
   	       		doPrintPageEco();
				if (NovaDenTab.TipusButlleti.equals("Z") && !denuncia.getZbimpanul().equals("") && !denuncia.getZbimpanul().equals("0,00")){
					doPrintAnulacio();
				}
				if (IniciBBDD.institucio.getPagCodiBarres()!=0){
					doPrintBarcode();
				}
				String signaturaDigital=IniciBBDD.institucio.getSignaturaDigital();
				if (signaturaDigital !=null && signaturaDigital.equals("1") && denuncia.getTipusbutlleti().equals("Z")){
					doPrintSignaturaIMG();
				} else if (signaturaDigital ==null && denuncia.getTipusbutlleti().equals("Z")){
					doPrintSignatura();
				}
				if (IniciBBDD.institucio.isOpc_textLegal()){
					doPrintTextLegalImg();
				}

				try {
					if (IniciBBDD.institucio.getCodiQr()!=null && !IniciBBDD.institucio.getCodiQr().equals("")){
						doPrintQrCode();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

   	       		doFeedPaperFinal();
				dismissProgress();
				InfraccioBBDD.crida="S";
				// Torna a la activity Principal
				Intent intent = new Intent(PrinterActivityDPPzonaPort.this, Principal.class);
				if (NovaDenTab.TipusButlleti.equals("Z")){
					intent.putExtra("postPrint", true);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
     		}
		}.start();
	}

	/**
	 * A Thread can be started only once. If the activity comes back to onStart, the second start
	 * throws IllegalThreadStateException, which is caught and ignored, so the connection is made
	 * once per instance.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		try{
			mConnectThread.start();
		}catch (Exception e){
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Closes the Bluetooth link when the activity goes away. A close failure is only logged.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBthConnector != null) {
			try {
				mBthConnector.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Built during construction on the main thread, so it is tied to the main looper. Every UI
	 * change from worker threads goes through it.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Called from worker threads, so dialog creation is posted to the main thread. Each call
	 * closes the previous dialog and keeps the new one in mProgressDialog.
	 */
	private void showProgress(final String text) {
		mHandler.post(new Runnable() {
			public void run() {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				mProgressDialog = ProgressDialog.show(PrinterActivityDPPzonaPort.this, getString(R.string.please_wait), text,
						true);
			}
		});
	}

	/**
	 * Looks up the resource text on the calling thread and then posts it through the String
	 * overload.
	 */
	private void showProgress(int cursorW) {
		showProgress(getString(cursorW));
	}

	/**
	 * Posted to the same queue as showProgress, so it runs after any label already posted and
	 * closes the newest dialog.
	 */
	private void dismissProgress() {
		mHandler.post(new Runnable() {
			public void run() {
				mProgressDialog.dismiss();
			}
		});
	}

	/**
	 * Prints the printer's built-in test page. A failure shows an error dialog that closes the
	 * activity when dismissed.
	 */
	@SuppressWarnings("unused")
	private void doPrintSelfTest() {
		try {
			mPrinterDPP.printSelfTest();
		} catch (IOException e) {
			error(R.drawable.selftest, getString(R.string.failed_print_self_test) + ". " + e.getMessage());
		}
	}

	/**
	 * Tries logoBN.png in the app data folder first and then logo.png. If neither decodes, nothing
	 * is printed and no error is shown.
	 */
	private void doPrintImage() {
		Bitmap bmp = BitmapFactory.decodeFile(IniciBBDD.session.getArrelApp_dades() + "logoBN.png");
		if (bmp == null){
			bmp = BitmapFactory.decodeFile(IniciBBDD.session.getArrelApp_dades() + "logo.png");
		}
		if (bmp != null) {
			int width = bmp.getWidth();
			int height = bmp.getHeight();

			// getPixels fills the array row by row with ARGB values, so it needs width times
			// height entries. For example, a 384 by 100 logo needs 38400 ints.
			int[] pixels = new int[width * height];
			bmp.getPixels(pixels, 0, width, 0, 0, width, height);

			try {
				// Resetting clears formatting left by the previous job. The 20-dot feeds before
				// and after keep the logo apart from the content around it.
				mPrinterDPP.reset();
				mPrinterDPP.feedPaper(20);
				mPrinterDPP.printImage(pixels, width, height, 0, true);
				mPrinterDPP.feedPaper(20);
			} catch (IOException e) {
				error(R.drawable.image, getString(R.string.failed_print_image) + ". " + e.getMessage());
			}
		}
	}

	/**
	 * Fetches the three stored signatures for this bulletin and picks a layout by how many exist:
	 * two columns for two, three columns for three, one full-width image for one, and an empty
	 * frame for none. An exception during the fetch leaves the remaining signatures null.
	 */
	private void doPrintSignaturaIMG() {
		byte[] firmaAgent1 = null;
		byte[] firmaDenunciat = null;
		byte[] firmaAgent2 = null;
		try {
			firmaAgent1 = IniciBBDD.gb.getFirma("firmaAgent1", denuncia.getButlleti());
			firmaDenunciat = IniciBBDD.gb.getFirma("firmaDenunciat", denuncia.getButlleti());
			firmaAgent2 = IniciBBDD.gb.getFirma("firmaAgent2", denuncia.getButlleti());

		} catch (Exception e) {
		}
		// Exactly two of the three signatures are present. The missing slot is filled from the
		// second agent's signature, so the left column always holds an agent and the right column
		// holds the offender or the second agent.
		if ((firmaAgent1 != null && firmaDenunciat != null && firmaAgent2 == null) || (firmaAgent1 != null && firmaDenunciat == null && firmaAgent2 != null)
				|| (firmaAgent2 != null && firmaAgent1 == null && firmaDenunciat != null)) {
			Bitmap fAgent1 = null;
			Bitmap fDenunciat = null;
			if (firmaAgent1 != null) {
				fAgent1 = BitmapLoader.getImage(firmaAgent1);
			} else {
				fAgent1 = BitmapLoader.getImage(firmaAgent2);
			}
			if (firmaDenunciat != null) {
				fDenunciat = BitmapLoader.getImage(firmaDenunciat);
			} else {
				fDenunciat = BitmapLoader.getImage(firmaAgent2);
			}
			// If combineImages returns null, the else branch falls back to the empty signature
			// frame for the bulletin type.
			Bitmap bmp = BitmapLoader.combineImages(fAgent1, fDenunciat);
			if (bmp != null) {
				int width = bmp.getWidth();
				int height = bmp.getHeight();

				int[] pixels = new int[width * height];
				bmp.getPixels(pixels, 0, width, 0, 0, width, height);

				try {
					// For type Z this block is a separate print job: a fresh page with valor set
					// back to 0. For other types it draws into the page doPrintPageEco already
					// opened, at the current valor.
					if (denuncia.getTipusbutlleti().equals("Z")) {
						mPrinterDPP.reset();
						mPrinterDPP.selectPageMode();
						mPrinterDPP.selectCodetable(13);
						valor = 0;
						mPrinterDPP.feedPaper(20);
					}
					// A 565-wide, 300-high area holds the combined image. Two 282-wide frames
					// split it in half, and a 40-high strip at the top of each half carries its
					// label.
					mPrinterDPP.setPageRegion(0, valor, 565, 300, 0);
					mPrinterDPP.setPageXY(0, 4);
					mPrinterDPP.printImage(pixels, width, height, 0, true);
					mPrinterDPP.drawPageFrame(0, 0, 282, 300, 1, 1);
					mPrinterDPP.drawPageFrame(282, 0, 282, 300, 1, 1);

					mPrinterDPP.drawPageFrame(0, 0, 282, 40, 1, 1);
					mPrinterDPP.drawPageFrame(282, 0, 282, 40, 1, 1);
					mPrinterDPP.setPageRegion(0, valor + 10, 282, 40, 0);
					// The second agent's code is looked up from the bulletin so that a column
					// holding firmaAgent2 can be labelled with it.
					String codiagent2 = IniciBBDD.gb.getCodiAgent(denuncia.getButlleti());
					if (firmaAgent1 != null) {
						// The left label uses the first agent's code when firmaAgent1 exists and
						// the second agent's code otherwise. The right label names the offender
						// only when the offender's signature exists.
						mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.firma_agent) + denuncia.getCodiagent() + " {br}", "Cp1252");
					} else {
						mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.firma_agent) + " " + codiagent2 + "{br}", "Cp1252");
					}
					mPrinterDPP.setPageRegion(282, valor + 10, 282, 40, 0);
					if (firmaDenunciat != null) {
						mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.firma_infractor) + "{br}", "Cp1252");
					} else {
						mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.firma_agent) + " " + codiagent2 + "{br}", "Cp1252");
					}
					// For type Z the page is printed and the printer goes back to standard mode.
					// Otherwise the page stays open, and valor moves down 300 so the next section
					// starts below the signatures.
					if (denuncia.getTipusbutlleti().equals("Z")) {
						mPrinterDPP.feedPaper(20);
						mPrinterDPP.printPage();
						mPrinterDPP.reset();
						mPrinterDPP.selectStandardMode();
					} else {
						valor += 300;
					}
				} catch (IOException e) {
					error(R.drawable.image, getString(R.string.failed_print_image) + ". " + e.getMessage());
				}
			} else {
				if (denuncia.getTipusbutlleti().equals("Z")) {
					doPrintSignatura();
				} else {
					requadreFirmesPol();
				}
			}
		} else if (firmaAgent1 != null && firmaAgent2 != null && firmaDenunciat != null) {// firma dels trés registres.
			Bitmap fAgent1 = BitmapLoader.getResizedBitmap(BitmapLoader.getImage(firmaAgent1), 191, 191);
			Bitmap fAgent2 = BitmapLoader.getResizedBitmap(BitmapLoader.getImage(firmaAgent2), 191, 191);
			Bitmap fDenunciat = BitmapLoader.getResizedBitmap(BitmapLoader.getImage(firmaDenunciat), 191, 191);

			Bitmap bmp = BitmapLoader.combineImages(BitmapLoader.combineImages(fAgent1, fAgent2), fDenunciat);
			if (bmp != null) {
				String codiagent2 = IniciBBDD.gb.getCodiAgent(denuncia.getButlleti());
				int width = bmp.getWidth();
				int height = bmp.getHeight();

				int[] pixels = new int[width * height];
				bmp.getPixels(pixels, 0, width, 0, 0, width, height);

				try {
					if (denuncia.getTipusbutlleti().equals("Z")) {
						mPrinterDPP.reset();
						mPrinterDPP.selectPageMode();
						mPrinterDPP.selectCodetable(13);
						valor = 0;
						mPrinterDPP.feedPaper(20);
					}
					// The band here is 200 high instead of 300, and for non-Z pages valor advances
					// by the same 200.
					mPrinterDPP.setPageRegion(0, valor, 565, 200, 0);
					mPrinterDPP.setPageXY(0, 4);
					mPrinterDPP.printImage(pixels, width, height, 0, true);
					mPrinterDPP.drawPageFrame(0, 0, 188, 200, 1, 1);
					mPrinterDPP.drawPageFrame(188, 0, 188, 200, 1, 1);
					mPrinterDPP.drawPageFrame(376, 0, 188, 200, 1, 1);

					mPrinterDPP.drawPageFrame(0, 0, 188, 40, 1, 1);
					mPrinterDPP.drawPageFrame(188, 0, 188, 40, 1, 1);
					mPrinterDPP.drawPageFrame(376, 0, 188, 40, 1, 1);
					mPrinterDPP.setPageRegion(0, valor + 10, 188, 40, 0);
					mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.firma_agent) + " " + denuncia.getCodiagent() + "{br}", "Cp1252");
					mPrinterDPP.setPageRegion(188, valor + 10, 188, 40, 0);
					mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.firma_agent) + " " + codiagent2 + "{br}", "Cp1252");
					mPrinterDPP.setPageRegion(376, valor + 10, 565, 40, 0);
					mPrinterDPP.printTaggedText("{reset}{left}" + "{b}" + getString(R.string.firma_infractor) + "{br}", "Cp1252");
					if (denuncia.getTipusbutlleti().equals("Z")) {
						mPrinterDPP.feedPaper(20);
						mPrinterDPP.printPage();
						mPrinterDPP.reset();
						mPrinterDPP.selectStandardMode();
					} else {
						valor += 200;
					}
				} catch (IOException e) {
					error(R.drawable.image, getString(R.string.failed_print_image) + ". " + e.getMessage());
				}
			} else {
				if (denuncia.getTipusbutlleti().equals("Z")) {
					doPrintSignatura();
				} else {
					requadreFirmesPol();
				}
			}

		} else if ((firmaAgent2 != null && firmaAgent1 == null && firmaDenunciat == null) || (firmaAgent1 != null && firmaAgent2 == null && firmaDenunciat == null)
				|| (firmaDenunciat != null && firmaAgent1 == null && firmaAgent2 == null)) {
			// Exactly one signature exists. firmaAgent2 is checked first because it is the only
			// case that needs the second agent's code for the label.
			Bitmap bmp = null;
			String codiagent2 = "";
			if (firmaAgent2 != null) {
				codiagent2 = IniciBBDD.gb.getCodiAgent(denuncia.getButlleti());
				bmp = BitmapLoader.getImage(firmaAgent2);
			} else {
				if (firmaAgent1 != null) {
					bmp = BitmapLoader.getImage(firmaAgent1);
				} else {
					bmp = BitmapLoader.getImage(firmaDenunciat);
				}
			}

			if (bmp != null) {
				int width = bmp.getWidth();
				int height = bmp.getHeight();

				int[] pixels = new int[width * height];
				bmp.getPixels(pixels, 0, width, 0, 0, width, height);

				try {
					if (denuncia.getTipusbutlleti().equals("Z")) {
						mPrinterDPP.reset();
						mPrinterDPP.selectPageMode();
						mPrinterDPP.selectCodetable(13);
						valor = 0;
						mPrinterDPP.feedPaper(20);
					}
					mPrinterDPP.setPageRegion(0, valor, 565, 300, 0);
					mPrinterDPP.setPageXY(0, 4);
					// The single image uses 1 where the two- and three-column layouts pass 0 in
					// the same argument. It fills one frame across the full 565 width.
					mPrinterDPP.printImage(pixels, width, height, 1, true);
					mPrinterDPP.drawPageFrame(0, 0, 565, 300, 1, 1);

					mPrinterDPP.drawPageFrame(0, 0, 565, 40, 1, 1);
					mPrinterDPP.setPageRegion(0, valor + 10, 565, 40, 0);

					if (firmaAgent2 != null) {
						mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.firma_agent) + " " + codiagent2 + "{br}", "Cp1252");
					} else {
						if (firmaAgent1 != null) {
							mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.firma_agent) + " " + denuncia.getCodiagent() + "{br}", "Cp1252");
						} else {
							mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.firma_infractor) + "{br}", "Cp1252");
						}
					}
					if (denuncia.getTipusbutlleti().equals("Z")) {
						mPrinterDPP.feedPaper(20);
						mPrinterDPP.printPage();
						mPrinterDPP.reset();
						mPrinterDPP.selectStandardMode();
					} else {
						valor += 300;
					}
				} catch (IOException e) {
					error(R.drawable.image, getString(R.string.failed_print_image) + ". " + e.getMessage());
				}
			}
		} else {
			//No hi ha cap mena de firma, imprimim requadre perquè es pugui firmar manualment.
			if (denuncia.getTipusbutlleti().equals("Z")) {
				// For type Z a separate empty frame page is printed. For other types a police
				// signature box is drawn into the open page.
				doPrintSignatura();
			} else {
				requadreFirmesPol();
			}
		}
	}

	/**
	 * Draws a 200-high signature box into the page that is already open, starting at valor, and
	 * then adds 200 to valor. The explanatory text depends on whether
	 * InfraccioBBDD.IdTipusDenunciant is positive. The name line uses the global agentPOL value,
	 * or the complaint's agent code when that value is missing or empty. Any exception abandons
	 * the box without moving valor.
	 */
	private void requadreFirmesPol() {
		try {
			mPrinterDPP.setPageRegion(0, valor, 565, 200, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.pa_firmes) + "{br}");
			mPrinterDPP.drawPageFrame(0, 0, 565, 32, 2, 1);
			mPrinterDPP.setPageXY(0, 34);
			if (InfraccioBBDD.IdTipusDenunciant > 0 ){
				mPrinterDPP.printTaggedText("{reset}" + getString(R.string.pa_firmes_info_agnotif) + "{br}");
			} else {
				mPrinterDPP.printTaggedText("{reset}" + getString(R.string.pa_firmes_info_agdenun) + "{br}");
			}
			try {
				String AgentPol=VariablesGlobals.getInstance().get("agentPOL");
				if (AgentPol!=null && !AgentPol.equals("")){
					// The fixed run of spaces pushes the agent name to the right side of the box,
					// under the signature space.
					mPrinterDPP.printTaggedText("{reset}                                     " + AgentPol+ "{br}");
					mPrinterDPP.drawPageFrame(0, 0, 565, 200, 1, 1);
				} else {
					mPrinterDPP.printTaggedText("{reset}                                     " + denuncia.getCodiagent()+ "{br}");
					mPrinterDPP.drawPageFrame(0, 0, 565, 200, 1, 1);
				}
			} catch (Exception e) {
				mPrinterDPP.printTaggedText("{reset}                                     " + denuncia.getCodiagent()+ "{br}");
				mPrinterDPP.drawPageFrame(0, 0, 565, 200, 1, 1);
			}
			valor += 200;
		} catch (Exception e) {
		}
	}

	/**
	 * Prints the institution's QR string with a 10-dot gap above and a 20-dot gap below. Any error
	 * is ignored, so a bad code just leaves the QR out.
	 */
	private void doPrintQrCode() {
		try {
			mPrinterDPP.reset();
			mPrinterDPP.feedPaper(10);
			mPrinterDPP.printQRCode(8, 1, IniciBBDD.institucio.getCodiQr());
			mPrinterDPP.feedPaper(20);
		} catch (Exception e) {
		}

	}

	/**
	 * Lays out the whole ticket as one page-mode page. Each field is a region at valor with a bold
	 * label at y=4 inside a framed 32-dot strip and its value at y=34. Fixed rows add 65, and text
	 * fields add their computed height. Nothing is printed until printPage at the end.
	 */
	private void doPrintPageEco() {
		String tipusbutlleti = denuncia.getTipusbutlleti();
		Log.i("DPPActivity", "tipusButlleti: " + tipusbutlleti);
		try {
			valor = 0;
			mPrinterDPP.reset();
			mPrinterDPP.selectPageMode();
			mPrinterDPP.selectCodetable(13);
			mPrinterDPP.setPageRegion(0, valor, 600, 80, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + "Proposta de den\u00fancia" + "{br}", "Cp1252");
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}" + IniciBBDD.institucio.getTxtCapcalera() + "{br}");
			valor += 100;

			// The first row splits 565 dots into bulletin 185, date 145, time 100 and plate 135,
			// starting at x 0, 185, 330 and 430. The plate cell is drawn only for types D, Z and
			// G.
			mPrinterDPP.setPageRegion(0, valor, 185, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.pa_butlleta) + "{br}", "Cp1252");
			mPrinterDPP.drawPageFrame(0, 0, 185, 32, 1, 1);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getButlleti() + "{br}");
			mPrinterDPP.drawPageFrame(0, 0, 185, 65, 1, 1);

			mPrinterDPP.setPageRegion(185, valor, 145, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.pa_data) + "{br}");
			mPrinterDPP.drawPageFrame(0, 0, 145, 32, 1, 1);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getDataInfraccio() + "{br}");
			mPrinterDPP.drawPageFrame(0, 0, 145, 65, 1, 1);

			mPrinterDPP.setPageRegion(330, valor, 100, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.pa_hora) + " {br}", "Cp1252");
			mPrinterDPP.drawPageFrame(0, 0, 100, 32, 1, 1);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getHorainfrac() + "{br}");
			mPrinterDPP.drawPageFrame(0, 0, 100, 65, 1, 1);

			if (tipusbutlleti.equals("D") || tipusbutlleti.equals("Z") || tipusbutlleti.equals("G")) {
				mPrinterDPP.setPageRegion(430, valor, 135, 65, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.pa_matricula) + "{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 135, 32, 1, 1);
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getMatricula() + "{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 135, 65, 1, 1);
			}
			// valor always moves down 65 after the first row, even when the plate cell was left
			// out. The vehicle row (type, make and model, colour) then adds another 65 for D, Z
			// and G only.
			valor += (65);
			if (tipusbutlleti.equals("D") || tipusbutlleti.equals("Z") || tipusbutlleti.equals("G")) {
				mPrinterDPP.setPageRegion(0, valor, 145, 65, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.pa_vehicle) + "{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 145, 32, 2, 1);
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getDescripcioTipusVehicle() + "{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 145, 65, 1, 1);

				mPrinterDPP.setPageRegion(145, valor, 290, 65, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.pa_marcamodel) + "{br}");
				mPrinterDPP.drawPageFrame(0, 0, 290, 32, 2, 1);
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getDesmarca() + " " + denuncia.getModel() + "{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 290, 65, 1, 1);

				mPrinterDPP.setPageRegion(435, valor, 130, 65, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.pa_color) + "{br}");
				mPrinterDPP.drawPageFrame(0, 0, 130, 32, 2, 1);
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getColor() + "{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 130, 65, 1, 1);

				valor += 65;
			}
			// The place text decides this field's height. Passing 47 here matches the width given
			// to JustificaText for the legal provision below.
			AlcadaCamp = Utilities.CalculaAlcadaCamp(PreviewActivity.butLloc.toString(), 32, 47, 32);
			mPrinterDPP.setPageRegion(0, valor, 565, AlcadaCamp, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.pa_llocinfrac) + "{br}", "Cp1252");
			mPrinterDPP.drawPageFrame(0, 0, 565, 32, 2, 1);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}" + PreviewActivity.butLloc.toString() + "{br}", "Cp1252");
			mPrinterDPP.drawPageFrame(0, 0, 565, AlcadaCamp, 1, 1);
			valor += AlcadaCamp;

			mPrinterDPP.setPageRegion(0, valor, 565, 100, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.pa_precepte) + "{br}");
			mPrinterDPP.drawPageFrame(0, 0, 565, 32, 2, 1);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}" + Utilities.JustificaText(denuncia.getAliasZB(), 47, false) + "{br}", "Cp1252");
			mPrinterDPP.drawPageFrame(0, 0, 565, 100, 1, 1);
			valor += 100;
			// The offence description is fetched in the driver's language only when multilingual
			// mode is "1" and the country code is en, de or fr. Otherwise it comes from
			// PreviewActivity.auxDescri[0].
			Boolean activaMultiDioma = false;
			try {
				activaMultiDioma = IniciBBDD.institucio.getMultidioma().equals("1");
			} catch (Exception e) {
			}
			String descriTemp = "";
			String siglaPais = denuncia.getSiglaPais();
			if (activaMultiDioma && (siglaPais.trim().equals("en") || siglaPais.trim().equals("de") || siglaPais.trim().equals("fr"))) {
				if (siglaPais.equals("") || siglaPais == null)
					siglaPais = "ca";
				descriTemp = UtlButlleti.getIPRDESCRI(denuncia.getIdInfraccio(), siglaPais);
			} else {
				descriTemp = PreviewActivity.auxDescri[0];
			}
			AlcadaCamp = Utilities.CalculaAlcadaCamp(descriTemp, 32, 47, 32);
			mPrinterDPP.setPageRegion(0, valor, 565, AlcadaCamp, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.pa_fetdenun) + "{br}");
			mPrinterDPP.drawPageFrame(0, 0, 565, 32, 2, 1);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}" + descriTemp + "{br}", "Cp1252");
			mPrinterDPP.drawPageFrame(0, 0, 565, AlcadaCamp, 1, 1);
			valor += AlcadaCamp;

			// A G type is also not Z, so this block runs for every type except Z. Z bulletins get
			// their signatures from imprimir instead.
			if (!tipusbutlleti.equals("Z") || tipusbutlleti.equals("G")) {
				// Writes the justified text back into the shared static field, so other readers of
				// auxObserv see the justified form.
				PreviewActivity.auxObserv = Utilities.JustificaText(PreviewActivity.auxObserv, 47, false);
				AlcadaCamp = Utilities.CalculaAlcadaCamp(PreviewActivity.auxObserv, 32, 47, 32);
				mPrinterDPP.setPageRegion(0, valor, 565, AlcadaCamp, 0);
				mPrinterDPP.setPageXY(0, 4);
				mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.pa_observacions) + "{br}");
				mPrinterDPP.drawPageFrame(0, 0, 565, 32, 2, 1);
				mPrinterDPP.setPageXY(0, 34);
				mPrinterDPP.printTaggedText("{reset}" + PreviewActivity.auxObserv + "{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 565, AlcadaCamp, 1, 1);
				valor += AlcadaCamp;
				
				// motiu de no noti
				if (tipusbutlleti.equals("D") && denuncia.getNif().equals("")) {
					// The reason for not notifying is printed only for type D bulletins that have
					// no offender NIF.
					AlcadaCamp = Utilities.CalculaAlcadaCamp(denuncia.getDescripcioNoNoti(), 32, 47, 32);
					mPrinterDPP.setPageRegion(0, valor, 565, AlcadaCamp, 0);
					mPrinterDPP.setPageXY(0, 4);
					mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.pa_motiunonoti) + "{br}", "Cp1252");
					mPrinterDPP.drawPageFrame(0, 0, 565, 32, 2, 1);
					mPrinterDPP.setPageXY(0, 34);
					mPrinterDPP.printTaggedText("{reset}" + denuncia.getDescripcioNoNoti() + "{br}", "Cp1252");
					mPrinterDPP.drawPageFrame(0, 0, 565, AlcadaCamp, 1, 1);
					valor += AlcadaCamp;
				}
				
				// Infractor
				if (denuncia.getNif().equals("")) {
					// With no NIF, a blank 65-high box is left for writing by hand. With a NIF, a
					// 180-high box holds three lines: identity and name, street address, then
					// postcode, town, province and country.
					mPrinterDPP.setPageRegion(0, valor, 565, 65, 0);
					mPrinterDPP.setPageXY(0, 4);
					mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.pa_infractor) + "{br}");
					mPrinterDPP.drawPageFrame(0, 0, 565, 32, 2, 1);
					mPrinterDPP.setPageXY(0, 34);
					mPrinterDPP.drawPageFrame(0, 0, 565, 65, 1, 1);
					valor += 65;
				} else {
					mPrinterDPP.setPageRegion(0, valor, 565, 180, 0);
					mPrinterDPP.setPageXY(0, 4);
					mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.pa_infractor) + "{br}");
					mPrinterDPP.drawPageFrame(0, 0, 565, 32, 2, 1);
					mPrinterDPP.setPageXY(0, 34);
					mPrinterDPP.printTaggedText("{reset}" + denuncia.getNif() + " " + denuncia.getAp1() + " " + denuncia.getAp2() + ", " + denuncia.getNom() + "{br}", "Cp1252");
					mPrinterDPP.printTaggedText("{reset}" + denuncia.getSiglaCarrerInfractor() + " " + denuncia.getCodcarrerinf() + " " + denuncia.getCarrerInfractor() + ", "
							+ denuncia.getNumCarrerInfractor() + " " + denuncia.getEscala() + " " + denuncia.getPis() + " " + denuncia.getPorta() + "{br}", "Cp1252");
					mPrinterDPP.printTaggedText("{reset}" + denuncia.getCp() + " " + denuncia.getNomPoblacio() + " (" + denuncia.getProvincia() + ", " + denuncia.getPais() + "){br}", "Cp1252");
					mPrinterDPP.drawPageFrame(0, 0, 565, 180, 1, 1);
					valor += 180;
				}

				// Signatures
				String signaturaDigital = null;
				// A missing or failing signature setting counts as not digital, so the police box
				// is drawn.
				try {
					signaturaDigital = IniciBBDD.institucio.getSignaturaDigital();

				} catch (Exception e) {
				}
				if (signaturaDigital != null && signaturaDigital.equals("1")) {
					doPrintSignaturaIMG();
				} else {
					requadreFirmesPol();
				}
			}
			
			// borrar valors
			valor += 97;
			// The 97-dot step leaves space before the footer. These static PreviewActivity fields
			// are then cleared, so the next bulletin starts with them empty.
			PreviewActivity.impDenuncia = "";
			PreviewActivity.identificacio = "";
			PreviewActivity.refAmbBonificacio = "";
			// peu
			if (IniciBBDD.institucio.getTxtPeu() != null && !IniciBBDD.institucio.getTxtPeu().equals("")) {
				// The footer area is sized by counting {br} markers: n markers give n+1 lines of
				// 32 dots. For example, "A{br}B{br}C" has 2 markers, which gives 3 lines and a
				// 96-dot region.
				int contarBR = 0;
				String txtPeu = IniciBBDD.institucio.getTxtPeu();
				while (txtPeu.indexOf("{br}") > -1) {
					txtPeu = txtPeu.substring(txtPeu.indexOf("{br}") + 4, txtPeu.length());
					contarBR++;
				}
				contarBR++;
				mPrinterDPP.setPageRegion(0, valor, 565, 32 * contarBR, 0);
				mPrinterDPP.printTaggedText("{reset}" + IniciBBDD.institucio.getTxtPeu() + "{br}", "Cp1252");
			}
			// printPage sends the composed page in one go. Switching back to standard mode lets
			// the barcode and image jobs that follow print inline.
			mPrinterDPP.printPage();
			mPrinterDPP.selectStandardMode();
			mPrinterDPP.feedPaper(10);
		} catch (IOException e) {
			error(R.drawable.page, getString(R.string.failed_print_page) + ". " + e.getMessage());
		}
	}

	/**
	 * Prints one barcode, always with type code 75. The content depends on settings. If the
	 * cancellation barcode setting is "1", the bulletin number is printed with no caption. If the
	 * payment mode is "2", the barcode number minus its last 2 characters is printed. If Xaloc is
	 * "1", the full number is printed. In any other case the number minus its last 3 characters is
	 * printed; for example, a 20-character number gives 17.
	 */
	private void doPrintBarcode() {
		try {
			mPrinterDPP.reset();
			mPrinterDPP.setBarcode(1, false, 2, 0, 100);
			String xcodibarres;
			try {
				if (IniciBBDD.institucio.getCodiBarresAnulacio()!=null && IniciBBDD.institucio.getCodiBarresAnulacio().equals("1")){
					mPrinterDPP.printBarcode(75, denuncia.getButlleti());
					return;
				}
				xcodibarres=denuncia.getBarCodeNumber();
				if (IniciBBDD.institucio.getPagModalitat().equals("2")){
	        		mPrinterDPP.printBarcode(75, xcodibarres.substring(0,xcodibarres.length()-2));
	        		mPrinterDPP.printTaggedText("{reset}{center}" + xcodibarres.substring(0,xcodibarres.length()-2) + "{br}");
	        		return;
				}
			} catch (Exception e) {
				// Any exception in this first part, such as a null setting or a number shorter
				// than 2 characters, ends the method without printing a barcode.
				return;
			}
			try{
				if (IniciBBDD.institucio.getXaloc().equals("1")){
					mPrinterDPP.printBarcode(75, xcodibarres);
					mPrinterDPP.printTaggedText("{reset}{center}" + xcodibarres + "{br}");
				} else {
					mPrinterDPP.printBarcode(75, xcodibarres.substring(0,xcodibarres.length()-3));
					mPrinterDPP.printTaggedText("{reset}{center}" + xcodibarres.substring(0,xcodibarres.length()-3) + "{br}");
				}
			}catch (Exception e){
				// If the Xaloc branch throws, one retry prints the number without its last 3
				// characters. A failure there is ignored.
				try{
					mPrinterDPP.printBarcode(75, xcodibarres.substring(0,xcodibarres.length()-3));
					mPrinterDPP.printTaggedText("{reset}{center}" + xcodibarres.substring(0,xcodibarres.length()-3) + "{br}");
				}catch (Exception e1){
					
				}
			}
		} catch (IOException e) {
			error(R.drawable.barcode, getString(R.string.failed_print_barcode) + ". " + e.getMessage());
		}
	}

	/**
	 * Prints the cancellation amount and deadline as their own page job. Row one is amount (220
	 * dots) plus date (345 dots), together 565. A second row of the same shape follows when a
	 * second amount exists that is neither empty nor "0".
	 */
	private void doPrintAnulacio() {
		try {
			// impresió de dades d'anulació zonablava.
			valor = 0;
			mPrinterDPP.reset();
			mPrinterDPP.selectPageMode();
			mPrinterDPP.selectCodetable(13);
			mPrinterDPP.setPageRegion(0, valor, 565, 33, 0);
			mPrinterDPP.setPageXY(0, 8);
			mPrinterDPP.setPageRegion(0, valor, 220, 80, 0);
			mPrinterDPP.setPageXY(0, 6);
			mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.pa_impanul) + "{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 220, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			// FormatStrToStrMoneda formats the amount, and the euro sign is added. Cp1252 encoding
			// is used so the euro sign can be sent to the printer.
			mPrinterDPP.printTaggedText("{reset}{center}" + "{h}{w}" + Utilities.FormatStrToStrMoneda(denuncia.getZbimpanul()) + "\u20ac {/h}{br}", "Cp1252");
			mPrinterDPP.drawPageFrame(0, 0, 220, 80, 1, 1);

			mPrinterDPP.setPageRegion(220, valor, 345, 80, 0);
			mPrinterDPP.setPageXY(0, 6);
			mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.pa_dataanul) + "{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 345, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			String dataanul = denuncia.getZbdataanul();
			// The four characters at positions 6 to 9 are replaced by their last two, which makes
			// the text two characters shorter. replace swaps every occurrence of that
			// four-character block, not only the one at position 6. A string shorter than 10
			// characters throws, and the outer catch then drops the whole page.
			if (!dataanul.equals("")) {
				String dataanulParcial = dataanul.substring(6, 10);
				dataanul = dataanul.replace(dataanulParcial, dataanulParcial.substring(2, 4));
			}
			String tempsFixe = denuncia.getTempsfixe1();
			// When no cancellation date is stored, the first fixed time is used and shortened the
			// same way.
			if (dataanul.equals("") && tempsFixe != null && !tempsFixe.equals("")) {
				dataanul = tempsFixe;
				String dataanulParcial = dataanul.substring(6, 10);
				dataanul = dataanul.replace(dataanulParcial, dataanulParcial.substring(2, 4));
			}
			mPrinterDPP.printTaggedText("{reset}{center}" + "{h}{w}" + dataanul + "{/h}{br}");
			mPrinterDPP.drawPageFrame(0, 0, 345, 80, 1, 1);
			valor += 80;
			String zona2 = denuncia.getZbimpanul2();
			if (zona2 != null && !zona2.equals("") && !zona2.equals("0")) {
				mPrinterDPP.setPageRegion(0, valor, 220, 80, 0);
				mPrinterDPP.setPageXY(0, 6);
				mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.pa_impanul) + "{br}");
				mPrinterDPP.drawPageRectangle(0, 0, 220, 32, 2);
				mPrinterDPP.setPageXY(0, 34);
				String formatPree = Utilities.FormatStrToStrMoneda(zona2);
				mPrinterDPP.printTaggedText("{reset}{center}" + "{h}{w}" + formatPree + "\u20ac {/h}{br}", "Cp1252");
				mPrinterDPP.drawPageFrame(0, 0, 220, 80, 1, 1);

				mPrinterDPP.setPageRegion(220, valor, 345, 80, 0);
				mPrinterDPP.setPageXY(0, 6);
				mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.pa_dataanul)+"{/h}{br}");
				mPrinterDPP.drawPageRectangle(0, 0, 345, 32, 2);
				mPrinterDPP.setPageXY(0, 34);
				String dataanul2 = denuncia.getZbdataanul2();
				if (!dataanul2.equals("")) {
					String dataanulParcial2 = dataanul2.substring(6, 10);
					dataanul2 = dataanul2.replace(dataanulParcial2, dataanulParcial2.substring(2, 4));
				}
				String tempsFixe2 = denuncia.getTempsfixe2();
				if (dataanul2.equals("") && tempsFixe2 != null && !tempsFixe2.equals("")) {
					dataanul2 = tempsFixe2;
					String dataanulParcial = dataanul2.substring(6, 10);
					dataanul2 = tempsFixe2.replace(dataanulParcial, dataanulParcial.substring(2, 4));
				}
				mPrinterDPP.printTaggedText("{reset}{center}" + "{h}{w}" + dataanul2 + "{/h}{br}");
				mPrinterDPP.drawPageFrame(0, 0, 345, 80, 1, 1);
				// The shortened second date is stored back on the complaint, so later readers see
				// the printed form.
				denuncia.setDataAnul2(dataanul2);
				valor += 80;
			}
			mPrinterDPP.printPage();
			mPrinterDPP.feedPaper(10);
			mPrinterDPP.selectStandardMode();
			mPrinterDPP.feedPaper(10);
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * Prints an empty 160-high frame as a separate page job for a handwritten signature, and sets
	 * valor back to 0.
	 */
	private void doPrintSignatura() {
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

	/**
	 * Prints the legal text in the {s} style on its own page. The page height comes from the text
	 * length. Any failure is ignored.
	 */
	private void doPrintTextLegal() {
		try {
			AlcadaCamp = Utilities.CalculaAlcadaCamp(IniciBBDD.institucio.getTextLegal(), 32, 47, 32);
			valor = 0;
			mPrinterDPP.reset();
			mPrinterDPP.feedPaper(10);
			mPrinterDPP.selectPageMode();
			mPrinterDPP.selectCodetable(13);
			mPrinterDPP.setPageRegion(0, valor, 565, AlcadaCamp, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}" + "{s}" + IniciBBDD.institucio.getTextLegal() + "{/s}{br}", "Cp1252");
			valor += AlcadaCamp;
			mPrinterDPP.printPage();
			mPrinterDPP.selectStandardMode();
			
		} catch (Exception e) {
		}
	}

	/**
	 * The txtDen.png image takes priority. The text version is used only when no image decodes and
	 * the legal text is longer than 10 characters.
	 */
	private void doPrintTextLegalImg() {
		Bitmap bmp = BitmapFactory.decodeFile(IniciBBDD.session.getArrelApp_dades()+"txtDen.png");
		if (bmp != null) {
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			int[] pixels = new int[width * height];
			bmp.getPixels(pixels, 0, width, 0, 0, width, height);
			try {
				mPrinterDPP.reset();
				mPrinterDPP.feedPaper(10);
				mPrinterDPP.printImage(pixels, width, height, 0, true);
				mPrinterDPP.feedPaper(20);
			} catch (IOException e) {
				error(R.drawable.image, getString(R.string.failed_print_image) + ". " + e.getMessage());
			}
		} else {
			if (IniciBBDD.institucio.getTextLegal() !=null && !IniciBBDD.institucio.getTextLegal().equals("") && IniciBBDD.institucio.getTextLegal().length()>10){
				doPrintTextLegal();
			}
		}
	}

	/**
	 * A 120-dot feed at the end of the ticket. Errors are ignored because the content has already
	 * printed.
	 */
	private void doFeedPaperFinal() {
		try {
			mPrinterDPP.feedPaper(120);
		} catch (Exception e) {
		}
	}

	/**
	 * Same as error but without a dismiss listener, so closing it leaves the activity open.
	 */
	private void dialog(final int cursorW, final String title, final String msg) {
		mHandler.post(new Runnable() {
			public void run() {
				AlertDialog alertDialog = new AlertDialog.Builder(PrinterActivityDPPzonaPort.this, R.style.AlertDialog).setTitle(title).setMessage(msg).create();
				alertDialog.setIcon(cursorW);
				alertDialog.show();
			}
		});
	}

	/**
	 * Callable from worker threads. Dismissing the dialog finishes the activity, but a print
	 * sequence that is already running goes on with its next steps.
	 */
	private void error(final int cursorW, final String message) {
		mHandler.post(new Runnable() {
			public void run() {
				AlertDialog alertDialog = new AlertDialog.Builder(PrinterActivityDPPzonaPort.this, R.style.AlertDialog).setTitle("Error").setMessage(message).create();
				alertDialog.setIcon(cursorW);
				alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
				alertDialog.show();
			}
		});
	}

	/**
	 * Built once with the activity and started from onStart. It shows a connecting label, connects
	 * and then dismisses the label. dismissProgress also runs after a failed connectBth, because
	 * connectBth catches its own errors.
	 */
	private final Thread mConnectThread = new Thread() {
		@Override
		public void run() {
			String connectionString = getIntent().getStringExtra("CONNECTION_STRING");
			showProgress(R.string.connecting);
			if (connectionString.startsWith("bth://")) {
				connectBth(connectionString.substring(6));
			} else {
				throw new IllegalArgumentException("Unsupported connection string");
			}
			dismissProgress();
		}

		// Shows the target address with a placeholder icon, opens the link, and builds the printer
		// on its streams. It reads the printer info and then sends message 1, which starts the
		// print. On any failure it shows an error dialog that closes the activity, and no message
		// is sent.
		void connectBth(String mac) {
			setPrinterInfo(R.drawable.help, mac);

			try {
				mBthConnector = IBluetoothConnector.getConnector(PrinterActivityDPPzonaPort.this);
				mBthConnector.connect(mac);

				mPrinterDPP = getPrinter(mBthConnector.getInputStream(), mBthConnector.getOutputStream());
				// Printer info is read before the job is triggered. It only updates the name shown
				// on screen, and it is null if the read fails.
				mPrinterDPPInfo = getPrinterInfo();
				Message msg = new Message();
				msg.obj = "OK";
				msg.what = 1;
				mHandlerBluetooth.sendMessage(msg);

			} catch (IOException e) {
				error(R.drawable.bluetooth, e.getMessage());
				return;
			} catch (Exception e) {
				error(R.drawable.bluetooth, e.getMessage());
				return;
			}

		}

		// If the device runs the Datecs protocol, the printer talks over channel 1 of the adapter.
		// Otherwise it uses the raw Bluetooth streams directly.
		Printer getPrinter(final InputStream inputStream, final OutputStream outputStream) throws IOException {

			ProtocolAdapter protocolAdapter = new ProtocolAdapter(inputStream, outputStream);
			Printer printer;
			if (protocolAdapter.isProtocolEnabled()) {
				final ProtocolAdapter.Channel channel = protocolAdapter.getChannel(1);
				final InputStream in = channel.getInputStream();
				final OutputStream out = channel.getOutputStream();
				printer = new Printer(in, out);
			} else {
				printer = new Printer(inputStream, outputStream);
			}
			return printer;
		}

		// On success the on-screen icon changes from the help icon to the printer icon. Only
		// IOException is caught here.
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

	/**
	 * Posted so worker threads can update the icon and name views safely.
	 */
	private void setPrinterInfo(final int cursorW, final String text) {
		mHandler.post(new Runnable() {
			public void run() {
				((ImageView) findViewById(R.id.icon)).setImageResource(cursorW);
				((TextView) findViewById(R.id.name)).setText(text);
			}
		});
	}


	/**
	 * Prints a payment receipt from the static RebutPagNoNom fields with fixed coordinates instead
	 * of a running layout. The header is at 0 and the field row at 100, with columns at x 0, 185,
	 * 330 and 420 and widths 185, 145, 90 and 145, which add up to 565.
	 */
	private void doPrintRebut() {
		try {
			mPrinterDPP.reset();
			mPrinterDPP.selectPageMode();
			mPrinterDPP.setPageRegion(0, 0, 600, 80, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.pa_rebutpag) + "{br}");
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}" + IniciBBDD.institucio.getTxtCapcalera() + "{br}");
			mPrinterDPP.setPageRegion(0, 100, 185, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.pa_butlleta).replace("?", "I") + "{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 185, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}" + RebutPagNoNom.strButlletiPag + "{br}");
			mPrinterDPP.drawPageFrame(0, 0, 185, 65, 1, 1);
			mPrinterDPP.setPageRegion(185, 100, 145, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.pa_data) + "{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 145, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}" + RebutPagNoNom.strDataPag + "{br}");
			mPrinterDPP.drawPageFrame(0, 0, 145, 65, 1, 1);
			mPrinterDPP.setPageRegion(330, 100, 90, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.pa_hora) + "{br}", "Cp1252");
			mPrinterDPP.drawPageRectangle(0, 0, 90, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}" + RebutPagNoNom.strHoraPag + "{br}");
			mPrinterDPP.drawPageFrame(0, 0, 90, 65, 1, 1);
			mPrinterDPP.setPageRegion(420, 100, 145, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.pa_import).replace(" / ", "/") + "{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 145, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}" + Utilities.FormatStrToStrMoneda(RebutPagNoNom.strImpPag) + "\u20ac" + "{br}", "Cp1252");
			mPrinterDPP.drawPageFrame(0, 0, 145, 65, 1, 1);
			// valor is set to fixed positions here, which overwrites whatever the ticket layout
			// left. The agent row is at 165, the payment line at 380, and the dashed cut line at
			// 380 + 32 = 412.
			valor = 165;
			mPrinterDPP.setPageRegion(0, valor, 565, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.pa_agentefectuacob).replace("?", "U") + "{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}" + IniciBBDD.session.getUsuari().toString() + "{br}");
			mPrinterDPP.drawPageFrame(0, 0, 565, 65, 1, 1);
			valor = 380;
			mPrinterDPP.setPageRegion(0, valor, 565, 32, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.pa_pagrealitzat) + "{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			valor += 32;

			mPrinterDPP.setPageRegion(0, valor, 565, 32, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + "------------------------------" + "{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
			mPrinterDPP.setPageXY(0, 34);

			mPrinterDPP.printPage();
			mPrinterDPP.selectStandardMode();
			// The 100-dot feed separates this copy from the logo or the second copy that follows.
			mPrinterDPP.feedPaper(100);
		} catch (IOException e) {
			error(R.drawable.page, getString(R.string.failed_print_page) + ". " + e.getMessage());
		}
	}

	/**
	 * Prints the parking receipt with the ticket number, the current date and time, the operator,
	 * the plate and a fixed amount of "5". Rows run at 100, then 165, then 245 for the valid-until
	 * line, 445 for the payment line and 477 for the dashes.
	 */
	private void doPrintRebutAparcare() {
		try {
			mPrinterDPP.reset();
			mPrinterDPP.selectPageMode();
			mPrinterDPP.setPageRegion(0, 0, 600, 80, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + "REBUT DE PAGAMENT" + "{br}");
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}" + IniciBBDD.institucio.getTxtCapcalera() + "{br}");
			mPrinterDPP.setPageRegion(0, 100, 185, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + "TICKET" + "{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 185, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getNumTicket()+ "{br}");
			mPrinterDPP.drawPageFrame(0, 0, 185, 65, 1, 1);
			String strDataPag;
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
			strDataPag = format.format(new Date());
			mPrinterDPP.setPageRegion(185, 100, 145, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + "DATA" + "{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 145, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}" + strDataPag+ "{br}");
			mPrinterDPP.drawPageFrame(0, 0, 145, 65, 1, 1);
			String strHoraPag;
			format = new SimpleDateFormat("HH:mm");
			strHoraPag = format.format(new Date());
			mPrinterDPP.setPageRegion(330, 100, 90, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + getString(R.string.pa_hora) + "{br}", "Cp1252");
			mPrinterDPP.drawPageRectangle(0, 0, 90, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}" + strHoraPag+ "{br}");
			mPrinterDPP.drawPageFrame(0, 0, 90, 65, 1, 1);
			mPrinterDPP.setPageRegion(420, 100, 145, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" +  "OPERARI" +"{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 145, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}" + IniciBBDD.session.getUsuari().toString() + "{br}");
			mPrinterDPP.drawPageFrame(0, 0, 145, 65, 1, 1);
			valor = 165;
			mPrinterDPP.setPageRegion(0, valor, 282, 80, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + "MATRICULA" + "{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 282, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}" + "{h}{w}" + denuncia.getMatricula() + "{br}");
			mPrinterDPP.drawPageFrame(0, 0, 282, 80, 1, 1);
			mPrinterDPP.setPageRegion(282, valor, 282, 80, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + "IMPORT" + "{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 282, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}" + "{h}{w}" + Utilities.FormatStrToStrMoneda("5")+ "\u20ac" + "{br}", "Cp1252");
			mPrinterDPP.drawPageFrame(0, 0, 282, 80, 1, 1);
			valor += 80;
			// In SimpleDateFormat digits are not pattern letters, so "18:00" prints as written.
			// The valid-until field is always today's date followed by that fixed time.
			SimpleDateFormat formatV = new SimpleDateFormat("dd/MM/yyyy 18:00");
			strHoraPag = formatV.format(new Date());
			mPrinterDPP.setPageRegion(0, valor, 565, 80, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" +  "VALID FINS" + "{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}" + "{h}{w}" + strHoraPag + "{br}");
			mPrinterDPP.drawPageFrame(0, 0, 565, 80, 1, 1);
			valor += 200;
			mPrinterDPP.setPageRegion(0, valor, 565, 32, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + "PAGAMENT REALITZAT EN METALIC" + "{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			valor += 32;
			mPrinterDPP.setPageRegion(0, valor, 565, 32, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}" + "{b}" + "------------------------------" + "{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
			mPrinterDPP.setPageXY(0, 34);

			mPrinterDPP.printPage();
			mPrinterDPP.selectStandardMode();
			// The longer 150-dot feed pushes the single parking receipt fully past the tear edge.
			mPrinterDPP.feedPaper(150);
		} catch (IOException e) {
			error(R.drawable.page, getString(R.string.failed_print_page) + ". " + e.getMessage());
		}
	}

}
