/*
 * An Android screen that prints one ticket on a Bixolon Bluetooth printer. onCreate takes the
 * printer address from the CONNECTION_STRING extra, connects and initialises the printer, and
 * enables the print buttons according to Principal.Imprimeix. Tapping print_page sends, in order,
 * a logo, the ticket body from bixolon(), an optional barcode, an optional cancellation block,
 * legal text and a final paper feed. The printer reports back through mHandler300, and a "done"
 * message (what 8) disconnects and returns to Principal. Dialogs and label updates are posted
 * through mHandler so that other threads can call them.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Denuncia;
import com.SingletonDenuncia;
import com.UtlButlleti;
import com.android.SOM_PDA.Bluetooth.Connectors.IBluetoothConnector;
import com.bixolon.printer.BixolonPrinter;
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

/**
 * Keeps the printer connection and the ticket record in fields for the whole life of the screen,
 * so every print helper expects onCreate to have set mBixolonPrinter and denuncia first.
 */
public class PrinterActivityBixolon extends Activity{

    private String address;

    /**
     * Created and dismissed only inside runnables posted to mHandler. Each showProgress replaces
     * it, so dismissProgress closes only the dialog shown most recently.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Set to null after the done message and in onDestroy. The null check in onDestroy then stops
     * a second disconnect.
     */
    private BixolonPrinter mBixolonPrinter;
    private IBluetoothConnector mBthConnector;
    /**
     * Created while the activity is constructed, so it belongs to the main thread's looper and
     * every runnable posted to it runs on the UI thread.
     */
    private final Handler mHandler = new Handler();
    private Printer mPrinterDPP;
    private PrinterInformation mPrinterDPPInfo;  
    /**
     * valor is the running vertical offset of the rows in doPrintRebut's page layout.
     */
    public int valor, AlcadaCamp; // mig per obtenir la altura de la taula anterior a la actual
    private Button print_page, print_rebut;
    private Denuncia denuncia; //denuncia obtinguda a la base de dades
  

    
    /**
     * Started from onStart. It only parses the connection string into address and shows a progress
     * dialog around that work.
     */
    private final Thread mConnectThread = new Thread() {
		@Override
		public void run() {
			// A missing extra leaves conn null, and conn.startsWith then throws
			// NullPointerException on this thread.
			String conn = getIntent().getStringExtra("CONNECTION_STRING");
			showProgress(R.string.connecting);
			if (conn.startsWith("bth://")) {
                address = conn.substring(6);
			} else {
				throw new IllegalArgumentException(
						"Unsupported connection string");
			}

            dismissProgress();
		}

		// Wraps the raw streams in a ProtocolAdapter. When the adapter reports that its protocol
		// is enabled, the Datecs Printer talks over channel 1's streams. Otherwise it uses the raw
		// streams directly.
		Printer getPrinter(InputStream in, OutputStream out) throws IOException {
			ProtocolAdapter protocolAdapter = new ProtocolAdapter(in, out);

			Printer printer;
			if (protocolAdapter.isProtocolEnabled()) {
				ProtocolAdapter.Channel channel = protocolAdapter
						.getChannel(1);
				InputStream chin = channel.getInputStream();
				OutputStream chout = channel.getOutputStream();
				printer = new Printer(chin, chout);
			} else {
				printer = new Printer(in, out);
			}

			return printer;
		}

		// Reads identification from the Datecs printer and shows its name with the printer icon.
		// On IOException it prints the stack trace and returns null.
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

    // Missatges rebuts de la impressora Bixolon
    private final Handler mHandler300 = new Handler(new Handler.Callback() {
        // Dispatches on msg.what: 1 updates the header label, 8 ends the print job, 5 shows a
        // toast, and other values are ignored.
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                if (msg.arg1 == 2)
                    setPrinterInfo(R.drawable.printer, "Bixolon Printer");
            }
            else if (msg.what == 8) { // impressio acabada: desconnectar i tornar a la pantalla principal
                // Disconnecting and nulling here, before leaving, lets onDestroy's null check skip
                // this printer. FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing
                // Principal, including this one. The postPrint extra is added only for ticket type
                // "Z".
                mBixolonPrinter.disconnect();
                mBixolonPrinter = null;
                Intent intent = new Intent(PrinterActivityBixolon.this, Principal.class);
                if (NovaDenTab.TipusButlleti.equals("Z"))
                    intent.putExtra("postPrint", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            else if (msg.what == 4) {
                msg.getData().getString("device_name");
            }
            else if (msg.what == 5) {
                // The toast text travels in the message's data bundle under the key "toast".
                Toast.makeText(getApplicationContext(), msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
            }
            // Returning true marks every message as handled, so the Handler's own handleMessage is
            // never called.
            return true;
        }
    });

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        // Re-applies the app's chosen language, which a configuration change would otherwise
        // reset.
        Utilities.SetIdioma(getApplicationContext());
    }

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Inflates the printer layout first, because findViewById below and setPrinterInfo both
		// look up views in it.
		setContentView(R.layout.printer);
		
		// The record to print is read once from SingletonDenuncia. The print methods all use this
		// reference.
		SingletonDenuncia s = SingletonDenuncia.getInstance();
   	 	denuncia = s.getDenuncia();

        // Passing mHandler300 routes the printer's status and completion messages to the callback
        // above.
        mBixolonPrinter = new BixolonPrinter(this, mHandler300, null);
        // The address is read here: mConnectThread, which also sets it, only runs from onStart.
        address = getIntent().getStringExtra("CONNECTION_STRING").substring(6);
        // Connect and initialise run in sequence on the UI thread, before the buttons are wired.
        mBixolonPrinter.connect(address);
        mBixolonPrinter.initialize();

        print_page = (Button) findViewById(R.id.print_page);//boto imprimir butlleta
        print_rebut = (Button) findViewById(R.id.print_rebut); //boto imprimir rebut pagament no nominal

        // "R" enables only the receipt button and "B" enables only the ticket button. Any other
        // value disables both and shows a toast.
        if (Principal.Imprimeix.equals("R"))
        {
            print_page.setEnabled(false);
            print_rebut.setEnabled(true);
        }
        else
        {
            if (Principal.Imprimeix.equals("B"))
            {
                print_page.setEnabled(true);
                print_rebut.setEnabled(false);
            }
            else
            {
                print_page.setEnabled(false);
                print_rebut.setEnabled(false);
                Toast.makeText(getApplicationContext(), R.string.prn_impconnectada, Toast.LENGTH_LONG).show();
            }
        }

        findViewById(R.id.print_page).setOnClickListener(new View.OnClickListener() { //setOnClickListener = imprimir butlleta
            @Override
            public void onClick(View v) {
                // The button disables itself first, so a second tap cannot queue a second copy
                // while this one prints.
                print_page.setEnabled(false);
                // showProgress and dismissProgress only post runnables. Both run after onClick
                // returns, in the order they were posted, once all print commands have been
                // issued.
                showProgress(R.string.printing_page);
                doPrintImage();
                bixolon();

                if (IniciBBDD.institucio.getPagCodiBarres() != 0) //Si opcions=0 no hi ha pagament per codi de barres
                	doPrintBarcode();

            	if ((NovaDenTab.TipusButlleti.equals("Z")) && (!denuncia.getZbimpanul().equals(""))) 
            		doPrintAnulacio(); //si la denuncia és del tipus Z i te import anulacio, cal imprimir el tiquet i la clau d'anulacio

                if (IniciBBDD.institucio.isOpc_textLegal())
                {
                    // A legal text of 10 characters or fewer, including an empty one, falls back
                    // to the txtDen.png image. An 11-character text is printed as text.
                    if (!IniciBBDD.institucio.getTextLegal().equals("") && (IniciBBDD.institucio.getTextLegal().length()>10)) {
                        doPrintTextLegal(); //L'anullacio de denuncia te un cost de 10 euros... i es pot realitzar al parquimetre mes proper...
                    }
                    else {
                        doPrintTextLegalImg();
                    }
                }

                // Runs last so that the 4-line feed comes after whichever optional blocks were
                // printed.
                doFeedPaperFinal();
                dismissProgress();
            }            
        });
        
        findViewById(R.id.print_rebut).setOnClickListener(new View.OnClickListener() { //setOnClickListener = imprimir rebut
            @Override
            public void onClick(View v) {
                         // The receipt button also disables itself on tap, so it works only once
                         // per visit to this screen.
                         print_rebut.setEnabled(false);
               		     Thread t1 = new Thread(){
                   		 public void run() {
           				}	
               		     };
               		     
               		     t1.start();
            }
        });
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		// A Thread starts only once; on a later start the exception is ignored.
		try {
			// Thread.start throws IllegalThreadStateException on a second call, so mConnectThread
			// runs only on the first onStart.
			mConnectThread.start();
		} catch (IllegalThreadStateException e) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Closes the connector only if one was set. A failed close is only logged.
		if (mBthConnector != null)
			try {
				mBthConnector.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	@Override
    public void onDestroy()
    {
        // The done message may already have disconnected and nulled the printer, so this check
        // skips the second disconnect.
        if (mBixolonPrinter != null) {
            mBixolonPrinter.disconnect();
            mBixolonPrinter = null;
        }
        super.onDestroy();
    }

	/**
	 * Safe to call from any thread because the dialog is built on mHandler's UI thread. The final
	 * true makes the dialog indeterminate.
	 */
	private void showProgress(final String message) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
                mProgressDialog = ProgressDialog.show(PrinterActivityBixolon.this, getString(R.string.please_wait), message, true);

			}
		});
	}

	private void showProgress(int resId) {
		showProgress(getString(resId));
	}

	/**
	 * Relies on an earlier showProgress. Posts run in order, so the show runnable has assigned
	 * mProgressDialog before this one reads it.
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
	 * On IOException it shows an error dialog, and dismissing that dialog finishes the screen.
	 */
	private void doPrintSelfTest() {
		try {
			mPrinterDPP.printSelfTest();
		} catch (IOException e) {
			error(R.drawable.selftest, getString(R.string.failed_print_self_test)+". "+e.getMessage());
		}
	}

	
	/**
	 * Loads logo.png from the app's data root. A missing or undecodable file gives null, and then
	 * no logo is printed.
	 */
	private void doPrintImage() {
        Bitmap image;
        image = BitmapFactory.decodeFile( IniciBBDD.session.getArrelApp_dades() + "logo.png");
        if (image != null) {
            int w = image.getWidth();
            int h = image.getHeight();
            int[] pixels = new int[w * h];
            image.getPixels(pixels, 0, w, 0, 0, w, h);
            mBixolonPrinter.printBitmap(image, 0, 0, 50, false);
        }
	}

    private void doPrintBarcode()
    {
        // Prints the barcode, then a text line under it without its last digits: 2 digits are cut
        // for modality "2" and 3 for any other modality. For a 20-character code that prints 18 or
        // 17 characters. A code shorter than the cut throws StringIndexOutOfBoundsException.
        String barcode = denuncia.getBarCodeNumber();
        mBixolonPrinter.print1dBarcode(barcode, 73, 1, 1,115, 0, false);
        if (IniciBBDD.institucio.getPagModalitat().equals("2")) {
            mBixolonPrinter.setStandardMode();
            mBixolonPrinter.printText(barcode.substring(0, barcode.length() - 2), 1, 0, 0, false);
        }
        else{
            mBixolonPrinter.setStandardMode();
            mBixolonPrinter.printText(barcode.substring(0, barcode.length() - 3), 1, 0, 0, false);
        }
        mBixolonPrinter.setStandardMode();
        mBixolonPrinter.lineFeed(1, false);
    }

    private void doPrintAnulacio() //funcio que imprimeix l'anulacio de la denuncia si el tipus de denuncia es Z i conte import anulacio (zbimpanul != "")
    {
    	// Any exception in this block is swallowed, so the rest of the block is skipped and the
    	// ticket still goes on to the legal text and feed.
    	try { 
    	mBixolonPrinter.printText("________________________________________________", 0, 16, 0, false);
    	mBixolonPrinter.setStandardMode();
        mBixolonPrinter.lineFeed(1, false);

        mBixolonPrinter.printText(getString(R.string.pa_anulacio)+": ", 1, 16, 1, false);
        // Code "0" derives the key from the ticket number, and code "1" derives it from terminal,
        // fine type, date, time and cancellation time. Any other code prints the label with no
        // key.
        if (denuncia.getEntitatCodiAnulacio().equals("0")) //clau anulacio ATIS
            mBixolonPrinter.printText(UtlButlleti.getClauAnulacio(denuncia.getButlleti()) + "\n", 1, 16, 17, false);
        else if (denuncia.getEntitatCodiAnulacio().equals("1")) { //clau anulacio PARKEON
            String Idterminal = Principal.idterminal;
            // A three-character terminal id with a leading zero drops that zero, so "012" becomes
            // "12". "12" or "0123" are left unchanged. A non-numeric id makes parseInt throw, and
            // the catch below swallows it.
            if ((Principal.idterminal.length() == 3) && (Principal.idterminal.startsWith("0"))) {
                Idterminal = Principal.idterminal.substring(1, 3);
            }

            String tipInfraccio = UtlButlleti.getFineType(denuncia.getIdInfraccio());
            String tempsAnulacio = UtlButlleti.getTempsAnulacio(denuncia.getIdInfraccio());
            String claueAnulacio = UtlButlleti.getClauAnulacioParkeon(0, tipInfraccio, Integer.parseInt(Idterminal), denuncia.getDataInfraccio(), denuncia.getHorainfrac(), tempsAnulacio, false);
            mBixolonPrinter.printText(claueAnulacio + "\n", 1, 16, 17, false);
        }

        mBixolonPrinter.printText("------------------------------------------------", 0, 16, 0, false);
        mBixolonPrinter.setStandardMode();
        mBixolonPrinter.lineFeed(1, false);
        // The header and value rows are aligned only by space padding, so changing a label's
        // length shifts the columns.
        mBixolonPrinter.printText("        " + getString(R.string.pa_impanul) + "           " + getString(R.string.pa_dataanul) + "\n", 0, 16, 0, false);
        mBixolonPrinter.printText("        " + Utilities.FormatStrToStrMoneda(denuncia.getZbimpanul()) + "\u20ac         " + denuncia.getZbdataanul() + "\n", 0, 0, 0, false);

        mBixolonPrinter.printText("________________________________________________", 0, 16, 0, false);
        mBixolonPrinter.lineFeed(1, false);
    	}
    	catch(Exception e){} 
    }

    private void doPrintTextLegal()
    {
        // The fixed notice is printed only on this text branch. In the institution text that
        // follows, every "@" becomes a line break, so "A@B" prints as two lines.
        mBixolonPrinter.printText("L'ANUL\u00b7LACI\u00d3 DE DEN\u00daNCIA T\u00c9 UN COST DE 10 EUROS\n I ES POT REALITZAR AL PARQU\u00cdMETRE M\u00c9S PROPER\n SEGUINT LES INSTRUCCIONS EN PANTALLA.", 1, 16, 0, false);
        mBixolonPrinter.setStandardMode();
        mBixolonPrinter.lineFeed(1, false);
        String txtpeu = IniciBBDD.institucio.getTextLegal();
        txtpeu = txtpeu.replace("@", "\n");
        mBixolonPrinter.printText(txtpeu + "\n", 0, 1, 0, false);
    }

    /**
     * Same as doPrintImage but for txtDen.png. A missing file prints nothing.
     */
    private void doPrintTextLegalImg() {
        Bitmap image;
        image = BitmapFactory.decodeFile( IniciBBDD.session.getArrelApp_dades() + "txtDen.png");
        if (image != null) {
            int w = image.getWidth();
            int h = image.getHeight();
            int[] pixels = new int[w * h];
            image.getPixels(pixels, 0, w, 0, 0, w, h);
            mBixolonPrinter.printBitmap(image, 0, 0, 50, false);
        }
    }

	/**
	 * Every exception from the feed is ignored, so a failure here still lets the click handler
	 * dismiss the progress dialog.
	 */
	private void doFeedPaperFinal()
	{
		try
		{
			 mBixolonPrinter.lineFeed(4,false);
		}
		catch(Exception e)
		{}
	}

    /**
     * Unlike error(), dismissing this dialog leaves the screen open.
     */
    private void dialog(final int icon, final String title, final String message) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog dialog;
				dialog = new AlertDialog.Builder(PrinterActivityBixolon.this)
				.setTitle(title)
				.setMessage(message)
				.create();
				dialog.setIcon(icon);
                dialog.show();
			}
		});
    }
	
	/**
	 * Finishes the activity when the dialog is dismissed, so any print failure reported here ends
	 * the printing screen.
	 */
	private void error(final int icon, final String message) {
        mHandler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog dialog;
				dialog = new AlertDialog.Builder(PrinterActivityBixolon.this)
				.setTitle("Error")
				.setMessage(message)
				.create();
				dialog.setIcon(icon);
		        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
				dialog.show();
			}
        });
	}
	
	/**
	 * Posted so it can be called from the connect thread as well as from the printer callback.
	 */
	private void setPrinterInfo(final int icon, final String name) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ImageView iconView = ((ImageView) findViewById(R.id.icon));
				iconView.setImageResource(icon);
				
				TextView nameEdit = (TextView) findViewById(R.id.name);
				nameEdit.setText(name);
				
			}
		});
	}
	
	
	/**
	 * Lays out a receipt in Datecs page mode. The row at y=100 has four cells, each starting where
	 * the last ends: 0+185=185, 185+145=330, 330+90=420 and 420+145=565. That total matches the
	 * 565-wide rows below. Each cell has a bold header at y 4 on a 32-high filled bar, a value at
	 * y 34 and a frame 65 high.
	 */
	private void doPrintRebut() 
	{
		try {
			mPrinterDPP.reset();
			mPrinterDPP.selectPageMode();
			
			//PAGINA NO NOMINAL
			mPrinterDPP.setPageRegion(0, 0, 600, 80, 0);
			// The title region is 80 high and the table starts at y=100, leaving a 20-dot gap.
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_rebutpag)+"{br}");
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}"+ IniciBBDD.institucio.getTxtCapcalera() +"{br}");
			
			//PAGINA No nom
			mPrinterDPP.setPageRegion(0, 100, 185, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_butlleta)+"{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 185, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}"+ RebutPagNoNom.strButlletiPag + "{br}");
			mPrinterDPP.drawPageFrame(0, 0, 185, 65, 1, 1);
			
			//DATA
			mPrinterDPP.setPageRegion(185, 100, 145, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_data)+"{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 145, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}"+ RebutPagNoNom.strDataPag + "{br}");
			mPrinterDPP.drawPageFrame(0, 0, 145, 65, 1, 1);			
			
			//HORA
			mPrinterDPP.setPageRegion(330, 100, 90, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			// This overload is given an explicit "Cp1252" charset, as is the amount line with the
			// euro sign.
			mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_hora)+"{br}","Cp1252");
			mPrinterDPP.drawPageRectangle(0, 0, 90, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}"+ RebutPagNoNom.strHoraPag + "{br}");
			mPrinterDPP.drawPageFrame(0, 0, 90, 65, 1, 1);
			
			//IMPORT
			mPrinterDPP.setPageRegion(420, 100, 145, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_import)+"{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 145, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}"+ Utilities.FormatStrToStrMoneda(RebutPagNoNom.strImpPag) + "\u20ac{br}","Cp1252");
			mPrinterDPP.drawPageFrame(0, 0, 145, 65, 1, 1);
			
			// 165 is 100 + 65, the top of the row directly under the four cells.
			valor=165;
			//AGENT
			mPrinterDPP.setPageRegion(0, 165, 565, 65, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_agentefectuacob)+"{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			mPrinterDPP.printTaggedText("{reset}{center}"+ IniciBBDD.session.getUsuari().toString() + "{br}");
			mPrinterDPP.drawPageFrame(0, 0, 565, 65, 1, 1);
			
			//PAG REALITZAT
			valor=valor+215;
			// valor is now 165 + 215 = 380. The agent row ends at 230, so there is a 150-dot gap
			// above this row.
			mPrinterDPP.setPageRegion(0, valor, 565, 32, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}"+getString(R.string.pa_pagrealitzat)+"{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			
			//RALLA
			valor=valor+32;
			// 380 + 32 = 412, directly under the 32-high row above.
			mPrinterDPP.setPageRegion(0, valor, 565, 32, 0);
			mPrinterDPP.setPageXY(0, 4);
			mPrinterDPP.printTaggedText("{reset}{center}{b}------------------------------{br}");
			mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
			mPrinterDPP.setPageXY(0, 34);
			
			// Nothing appears until printPage. The printer is then returned to standard mode and
			// fed before any later output.
			mPrinterDPP.printPage();
			mPrinterDPP.selectStandardMode();
			mPrinterDPP.feedPaper(100);
		} catch (IOException e) {
			error(R.drawable.page, getString(R.string.failed_print_page)+". "+e.getMessage());
		}
	}

    /**
     * Prints the ticket body in standard mode. Columns are aligned with spaces between underscore
     * and dash rule lines, and headers are sent with a different style argument from values.
     */
    private void bixolon() {
        mBixolonPrinter.setSingleByteFont(19);
        // The ticket type comes from the record, while onClick checks NovaDenTab.TipusButlleti.
        String type= denuncia.getTipusbutlleti();

        mBixolonPrinter.setStandardMode();
        mBixolonPrinter.lineFeed(1, false);
        mBixolonPrinter.printText(getString(R.string.pa_butlletadenun), 1, 16, 0, false);

        mBixolonPrinter.lineFeed(1, false);
        mBixolonPrinter.printText(IniciBBDD.institucio.getTxtCapcalera(), 1, 0, 0, false);

        mBixolonPrinter.lineFeed(1, false);

        String textImpr="________________________________________________\n   " + getString(R.string.pa_butlleta)
                                                                       +"         ";

        textImpr= textImpr + getString(R.string.pa_data)+"     ";
        textImpr= textImpr + getString(R.string.pa_hora)+"    ";

        textImpr= textImpr + getString(R.string.pa_matricula)+"\n";
        textImpr= textImpr +"------------------------------------------------\n";

        mBixolonPrinter.printText(textImpr, 0, 16, 0, false);

        textImpr =" "+denuncia.getButlleti();
        textImpr= textImpr + "   "+denuncia.getDataInfraccio();
        textImpr =textImpr+"  "+denuncia.getHorainfrac();
        textImpr= textImpr +"    "+denuncia.getMatricula()+"\n";
        textImpr= textImpr +  "________________________________________________\n";

        mBixolonPrinter.printText(textImpr, 0, 0, 0, false);

        //datos vehiculo
        if (type.equals("D")|| (type.equals("Z")))
        {
            // Only types "D" and "Z" get the vehicle section, and the same test adds the points
            // and agent columns further down.
            textImpr =   "   " + getString(R.string.pa_vehicle)+"        ";
            textImpr=textImpr+getString(R.string.pa_marcamodel)+"      ";
            textImpr=textImpr+getString(R.string.pa_color)+"\n";
            textImpr=textImpr+ "------------------------------------------------\n";

            mBixolonPrinter.printText(textImpr, 0, 16, 0, false);

            textImpr = "   "+  denuncia.getDescripcioTipusVehicle() +"        ";
            textImpr = textImpr +  denuncia.getDesmarca()+" "  + denuncia.getModel() ;

            textImpr= textImpr + "   " + denuncia.getColor()+"\n";

            textImpr= textImpr+"________________________________________________";

            mBixolonPrinter.printText(textImpr, 0, 0, 0, false);
        }

        //Lloc infraccio
        mBixolonPrinter.setStandardMode();
        mBixolonPrinter.lineFeed(1, false);
        mBixolonPrinter.printText(getString(R.string.pa_llocinfrac)+"\n", 1, 16, 0, false);
        mBixolonPrinter.printText("------------------------------------------------", 0,16,0,false);

        mBixolonPrinter.setStandardMode();
        mBixolonPrinter.lineFeed(1, false);
        // Place, precept and description come from static fields of PreviewActivity, so they must
        // be set before this prints. Only the first description element is used.
        textImpr = PreviewActivity.butLloc.toString()+"\n";
        mBixolonPrinter.printText(textImpr, 1, 0, 0, false);

        mBixolonPrinter.printText("________________________________________________", 0, 16, 0, false);

        //precepte
        mBixolonPrinter.setStandardMode();
        mBixolonPrinter.lineFeed(1, false);
        mBixolonPrinter.printText(getString(R.string.pa_precepte)+"\n", 1, 16, 0, false);
        mBixolonPrinter.printText("------------------------------------------------", 0,16,0,false);

        mBixolonPrinter.setStandardMode();
        mBixolonPrinter.lineFeed(1, false);
        textImpr = PreviewActivity.precepte.toString()+"\n";
        mBixolonPrinter.printText(textImpr, 0, 0, 0, false);

        mBixolonPrinter.printText("________________________________________________", 0, 16, 0, false);

        mBixolonPrinter.setStandardMode();
        mBixolonPrinter.setStandardMode();
        mBixolonPrinter.lineFeed(1, false);

        // denuncia
        mBixolonPrinter.printText(getString(R.string.pa_fetdenun)+"\n", 1, 16, 0, false);
        mBixolonPrinter.printText("------------------------------------------------", 0,16,0,false);

        mBixolonPrinter.setStandardMode();
        mBixolonPrinter.lineFeed(1, false);
        textImpr = PreviewActivity.auxDescri[0]+"\n";
        mBixolonPrinter.printText(textImpr, 0, 0, 0, false);
        mBixolonPrinter.printText("________________________________________________", 0, 16, 0, false);

     //IMPORT
        mBixolonPrinter.setStandardMode();
        mBixolonPrinter.lineFeed(1, false);

        mBixolonPrinter.printText("     "+ getString(R.string.pa_import)+"     ", 0, 16, 0, false);

        // For other types the header line ends right after the amount label.
        if(type.equals("D")|| (type.equals("Z")))
        {
            //imprimir puntos
            mBixolonPrinter.printText(getString(R.string.pa_punts)+"       ", 0, 16, 0, false);

            mBixolonPrinter.printText(getString(R.string.pa_agent)+"\n", 0, 16, 0, false);
        }
        else
            mBixolonPrinter.printText("\n", 0, 16, 0, false);
        mBixolonPrinter.printText("------------------------------------------------", 0,16,0,false);

        mBixolonPrinter.setStandardMode();
        mBixolonPrinter.lineFeed(1, false);
        // Prints the amount from auxInfrac[4] and the ticket's own amount, separated by " / ".
        textImpr="     "+ Utilities.FormatStrToStrMoneda(PreviewActivity.auxInfrac[4]) + "\u20ac / "+
                          Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc()) + "\u20ac          ";
        mBixolonPrinter.printText(textImpr, 0, 0, 0, false);

        if(type.equals("D")|| (type.equals("Z")))
            {
 //imprimir puntos
                 mBixolonPrinter.printText(PreviewActivity.auxInfrac[5] + "      ", 0, 0, 0, false);
                 mBixolonPrinter.printText(denuncia.getCodiagent(), 0, 0, 0, false);
            }
       mBixolonPrinter.setStandardMode();
       mBixolonPrinter.lineFeed(1, false);


        // Uses the same condition as the barcode in onClick, so the payment table is printed
        // exactly when a barcode follows it.
        if (IniciBBDD.institucio.getPagCodiBarres() != 0) // 0 sense pagament
        {


            mBixolonPrinter.setStandardMode();
            mBixolonPrinter.printText("________________________________________________", 0, 16, 0, false);
            mBixolonPrinter.setStandardMode();
            mBixolonPrinter.lineFeed(1, false);
            mBixolonPrinter.printText("   " + getString(R.string.pa_pagament), 1, 16, 0, false);

            mBixolonPrinter.setStandardMode();
            mBixolonPrinter.lineFeed(1, false);
            mBixolonPrinter.printText("------------------------------------------------", 0, 16, 0, false);


            mBixolonPrinter.setStandardMode();
            mBixolonPrinter.lineFeed(1, false);

            mBixolonPrinter.setStandardMode();


            mBixolonPrinter.printText(" " + getString(R.string.pa_emissora)+"    ", 0, 16, 0, false);
            mBixolonPrinter.printText(getString(R.string.pa_mod)+"      ", 0, 16, 0, false);

            // Modality "2" adds the reference and identification columns, "3" adds only the
            // reference, and other modalities add neither. The value row below branches the same
            // way, so its columns match these headers.
            if (IniciBBDD.institucio.getPagModalitat().equals("2")) {
                mBixolonPrinter.printText(getString(R.string.pa_referencia)+"     ", 0, 16, 0, false);
                mBixolonPrinter.printText(getString(R.string.pa_identificacio)+"     ", 0, 16, 0, false);
            }
            else if (IniciBBDD.institucio.getPagModalitat().equals("3"))
                mBixolonPrinter.printText(getString(R.string.pa_referencia)+"     ", 0, 16, 0, false);


            // auxInfrac[6] equal to "0" selects the plain amount label. Any other value selects
            // the discount label.
            if (PreviewActivity.auxInfrac[6].equals("0"))
                mBixolonPrinter.printText(getString(R.string.pa_import)+"\n", 0, 16, 0, false);
            else
                mBixolonPrinter.printText(getString(R.string.pa_import_dte)+"\n", 0, 16, 0, false);

            mBixolonPrinter.printText("  " + IniciBBDD.institucio.getPagEmisora()+ "      ", 0, 0, 0, false);
            mBixolonPrinter.printText(IniciBBDD.institucio.getPagModalitat()+ "      ", 0, 0, 0, false);

            if (IniciBBDD.institucio.getPagModalitat().equals("2")) {
                mBixolonPrinter.printText(denuncia.getRefambbon()+ "    ", 0, 0, 0, false);   //referencia
                mBixolonPrinter.printText(denuncia.getIdentificacio() + "    ", 0, 0, 0, false); //identificacio
            }
            else if (IniciBBDD.institucio.getPagModalitat().equals("3"))
            {
                mBixolonPrinter.printText(denuncia.getRefambbon() + "    ", 0, 0, 0, false);   //referencia
            }
            mBixolonPrinter.printText(Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc())+ "\u20ac\n", 0, 0, 0, false);
            mBixolonPrinter.setStandardMode();
            mBixolonPrinter.printText("________________________________________________", 0, 16, 0, false);
        }

        mBixolonPrinter.setStandardMode();
        mBixolonPrinter.lineFeed(1, false);

	   //CAl posar el termini de pagament si n'hi ha i si no es de la modalitat S o Z
	   if (type.equals("S")||  (type.equals("Z")))
		    {
					}
		else
		    {
			   // The payment deadline is printed only for types other than "S" and "Z", and only
			   // when barcode payment is on.
			   if ((IniciBBDD.institucio.getPagCodiBarres() != 0)) //si no hi ha pagament...no cal imprimir la data del pagament
			    {		      
		    	// Parses the date as dd/MM/yyyy and adds the configured number of days with
		    	// Calendar.add, which carries across months and years. Day 28 of a 31-day month
		    	// plus 5 days gives day 2 of the next month.
		    	String strDataOriginal = denuncia.getDataInfraccio(); //dia de la denuncia
	            SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
	     		Date dtDataOriginal;
				try {
					dtDataOriginal = sdf2.parse(strDataOriginal);
					Calendar cal2 = Calendar.getInstance();
		     		cal2.setTime(dtDataOriginal);
		     		cal2.add(Calendar.DAY_OF_YEAR, IniciBBDD.institucio.getPagNumDiesDcteImpTicket()); //Numero de dies de descompte...
		     		String strDataConVData = sdf2.format(cal2.getTime()); //Data de la denuncia incrementada amb el numero de dies de descompte
		     		mBixolonPrinter.printText(getString(R.string.pa_datafipagdte)+ strDataConVData + "\n", 0, 0, 0, false);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			    }
		    	}
	   mBixolonPrinter.setStandardMode();
       // Ends the body with a two-line feed, before the barcode and the blocks that follow it.
       mBixolonPrinter.lineFeed(2, true);


    }

}
