/*
 * Builds a CPCL label from the current Denuncia record and the institution settings, and sends it
 * to a Zebra printer over Bluetooth. onStart runs mConnectThread, which copies the printer address
 * from the launching intent's CONNECTION_STRING extra into MACaddress. The print_page button then
 * starts a worker thread that calls zebra(). zebra() opens a connection, streams the label section
 * by section while local variables carry the next free y position, and finishes with PRINT.
 * Dialogs and view updates requested from worker threads are posted through mHandler to the main
 * thread. On success the worker returns to Principal; on failure zebra() sets mPrintError and
 * shows an error dialog whose dismissal finishes the activity.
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
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import com.utilities.Utilities;
import com.zebra.android.comm.BluetoothPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionException;
import com.zebra.android.printer.ZebraPrinter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PrinterActivityZebraPolicia  extends Activity {
	
	private Button print_page, print_rebut;
			
	/**
	 * Taken once in onCreate from SingletonDenuncia; zebra() and doPrintSignaturaIMG read every
	 * bulletin value they print from this object.
	 */
	private Denuncia denuncia;

	/**
	 * Created while the activity is constructed on the main thread, so every Runnable posted to it
	 * runs on the main looper; this is how the worker threads reach dialogs and views.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * The single progress dialog: showProgress replaces it and dismissProgress closes it, both
	 * only from Runnables posted to mHandler.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Set to true in zebra()'s catch block; the print thread checks it after zebra() returns and
	 * then skips the jump to Principal. Volatile because it is written and read on worker threads
	 * rather than the main thread.
	 */
	private volatile boolean mPrintError;

	
	/**
	 * Utilities.SetIdioma is applied again, with the application context, on every configuration
	 * change.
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
		
		print_page = (Button) findViewById(R.id.print_page);
		print_rebut = (Button) findViewById(R.id.print_rebut);
		
		// Principal.Imprimeix decides which button is usable: "R" enables only print_rebut, "B"
		// enables only print_page, and any other value disables both and shows the
		// prn_impconnectada toast.
		if (Principal.Imprimeix.equals("R")){
			print_page.setEnabled(false);
			print_rebut.setEnabled(true);
		}else if (Principal.Imprimeix.equals("B")){
			print_page.setEnabled(true);
			print_rebut.setEnabled(false);
		}else {
			print_page.setEnabled(false);
			print_rebut.setEnabled(false);
			Toast toast = Toast.makeText(getApplicationContext(), R.string.prn_impconnectada, Toast.LENGTH_LONG);
			toast.show();
		}
							
		findViewById(R.id.print_page).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The button is disabled before the thread starts, so further taps cannot open a
				// second Bluetooth print while this one runs.
				print_page.setEnabled(false); 
				new Thread() {
					@Override
					public void run() {
					      // showProgress only posts to mHandler, so it can be called from this
					      // worker thread; zebra() below blocks this thread for the whole
					      // transfer.
					      showProgress(R.string.printing_page);
					      
					      zebra();
						
					      // Runnables on one Handler run in posting order, so this dismissal runs
					      // after every showProgress that zebra() posted and closes the last
					      // dialog shown.
					      dismissProgress();
					      // On failure zebra() has already posted an error dialog that finishes
					      // the activity when dismissed, so this thread does not navigate
					      // anywhere.
					      if (mPrintError) {
					    	  return;
					      }
						
					      // With FLAG_ACTIVITY_CLEAR_TOP an existing Principal in the back stack
					      // is brought forward and the activities above it, this one included, are
					      // removed; the postPrint extra is added only for Z bulletins.
					      final Intent intetMain = new Intent(PrinterActivityZebraPolicia.this, Principal.class);
					      if (NovaDenTab.TipusButlleti.equals("Z")){
						    intetMain.putExtra("postPrint", true); 
					      }
					      intetMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					      startActivity(intetMain);
					}
				}.start();
			}
		});

		findViewById(R.id.print_rebut).setOnClickListener(new Button.OnClickListener() {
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

	private final Thread mConnectThread = new Thread() {
		@Override
		public void run() {
			String address = getIntent().getStringExtra("CONNECTION_STRING");
			showProgress(R.string.connecting);
			if(address.startsWith("bth://")) {
				address = address.substring("bth://".length());
				MACaddress = address;
			}
			else throw new IllegalArgumentException("Unsupported connection string");
			
			// Only the fixed printer icon and name are shown here; no connection is opened,
			// because zebra() opens its own connection for each print.
			setPrinterInfo(R.drawable.printer, "Zebra Printer");
	           
			dismissProgress();
			 
		}
	};
	
  @Override
  protected void onStart() {
    super.onStart();

    // A Thread starts only once; on a later start the exception is ignored.
    try {
      mConnectThread.start();
    } catch (IllegalThreadStateException e) {
    }
  }


  @Override
  protected void onStop() {
    super.onStop();

    // mBthConnector is closed only when it has been assigned; an IOException from close is only
    // logged.
    if(mBthConnector != null) {
      try {
        mBthConnector.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Posts to the main thread. Any dialog still open is dismissed first, so at most one progress
   * dialog exists. The new one is indeterminate, with the please_wait title and resid as its
   * message. Worker threads can call this because the dialog work is posted.
   */
  private void showProgress(final String resid) {
	  mHandler.post(new Runnable() {
		  public void run() {
			  if (mProgressDialog != null) {
				  mProgressDialog.dismiss();
			  }
			  mProgressDialog = ProgressDialog.show(PrinterActivityZebraPolicia.this, getString(R.string.please_wait), resid, true);
		  }	
	  });
  }
  
  /**
   * Resolves the string resource on the calling thread and delegates to the String overload.
   */
  private void showProgress(final int resid) {
	  showProgress(getString(resid));
  }

  /**
   * Dismisses whatever mProgressDialog holds when the Runnable runs; a preceding showProgress
   * posted to the same handler has already assigned it by then.
   */
  private void dismissProgress() {
	  mHandler.post(new Runnable() {
		  public void run() {
			  mProgressDialog.dismiss();
		  }
	  });
  }

  /**
   * Runs the self test on mPrinterDPP; an IOException is reported through error(), whose dialog
   * finishes the activity when dismissed.
   */
  private void doPrintSelfTest() {
    try {
		mPrinterDPP.printSelfTest();
    } catch (IOException e) {
      error(R.drawable.selftest, getString(R.string.failed_print_self_test) + ". " + e.getMessage());
    }
  } 
    
  /**
   * Returns logo.png from the app data folder as a CPCL EG command at x 0, y 0. Any exception
   * yields an empty string, so the label is sent without a logo. That includes a missing file,
   * where decodeFile gives a null bitmap and ParseBitmap fails on it.
   */
  private String doPrintLogo() {
  	try {
  		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = false;
		opts.inDither = false;
		
        Bitmap bmp = BitmapFactory.decodeFile(IniciBBDD.session.getArrelApp_dades()+"logo.png");
		
		return new ParseBitmap(bmp).ExtractGraphicsDataForCPCL(0 ,0);
		
	} catch (Exception e) {
	}
  	return "";
  }
  
  /**
   * Copies logostring.txt from the app data folder to the printer unchanged. It uses one read call
   * into a buffer sized by File.length; any exception is only logged.
   */
  private void doPrintLogotext(ZebraPrinterConnection zebraP){
      File file = new File(IniciBBDD.session.getArrelApp_dades()+"logostring.txt");
      int size = (int) file.length();
      
      byte[] data = new byte[size];
      BufferedInputStream buf;
      
	try {
		buf = new BufferedInputStream(new FileInputStream(file));
		buf.read(data, 0, size);
		zebraP.write(data);
		buf.close();

	} catch (Exception e) {
		e.printStackTrace();
	}
  }
  
  /**
   * Draws the signature section starting at y baseimpresio: a 33-dot label row and, below it, a
   * 191-dot row holding signature images, each scaled to 191 by 191 and converted by ParseBitmap.
   * The layout depends on which signatures IniciBBDD.gb returns for the bulletin: the first agent
   * alone fills one full-width column; with exactly one of the offender or second agent there are
   * two 288-dot columns; with all three there is one combined image under three 191-dot columns.
   * It returns false only when the first agent's signature is null; every other case returns true,
   * even when an image fails to load.
   */
  private boolean doPrintSignaturaIMG(Integer baseimpresio, ZebraPrinterConnection zebraP) {	  
		byte[] firmaAg = null;
  		byte[] firmadenunciat = null;
  		byte[] firmaAg2 = null;

  		String textAux = "";
  		String NumBut = denuncia.getButlleti();
  		denuncia.getTipusbutlleti();
  		
  		// The first agent's signature has its own try block, so a failure there only nulls it. The
  		// next two share one block, so a failure reading the offender's signature also leaves the
  		// second agent's null.
  		try {
  			firmaAg = IniciBBDD.gb.getFirma("firmaAgent1", NumBut);  			
		} catch (Exception e) {	
			firmaAg = null;
		}
  		
  		try {
  			firmadenunciat = IniciBBDD.gb.getFirma("firmaDenunciat", NumBut);  			
  			firmaAg2 = IniciBBDD.gb.getFirma("firmaAgent2", NumBut);  			
		} catch (Exception e) {	
		}
  		
  		// Here exactly one of the offender and second-agent signatures is present. The first agent
  		// goes in the left half (x 0 to 288), and the other signature goes in the right half (x
  		// 288 to 575).
  		if (firmaAg != null && ((firmadenunciat != null && firmaAg2 == null) || (firmadenunciat == null && firmaAg2 != null))) {
	    		Bitmap bmp = BitmapLoader.getResizedBitmap(BitmapLoader.getImage(firmaAg), 191, 191);
  		
  			Bitmap bmp2;
  			if(firmadenunciat != null && firmaAg2 == null){
  				bmp2 = BitmapLoader.getResizedBitmap(BitmapLoader.getImage(firmadenunciat), 191, 191);
  			}else{
  				bmp2 = BitmapLoader.getResizedBitmap(BitmapLoader.getImage(firmaAg2), 191, 191);
  			}
		    
	    		//Capsalera firmes
			Integer posicio = baseimpresio + 33;
			// Example: with baseimpresio 1000 the label boxes span y 1000 to 1033 and the labels
			// sit at y 1010. The image boxes below span 1033 to 1224, matching the 191-dot image
			// height.
			textAux += "LEFT\r\n"; 
			textAux += "BOX 0 "+baseimpresio.toString()+" 288 "+posicio.toString()+" 0\r\n";
			textAux += "BOX 288 "+baseimpresio.toString()+" 575 "+posicio.toString()+" 0\r\n"; 
			textAux += "SETBOLD 0\r\n"; 
			
			Integer posicioText = baseimpresio + 10;
			textAux += "TEXT 5 0 50 "+posicioText.toString()+" "+getString(R.string.firma_agent)+" "+denuncia.getCodiagent()+" \r\n";
			
			if (firmadenunciat != null && firmaAg2 == null){
				textAux += "TEXT 5 0 355 "+posicioText.toString()+" "+getString(R.string.firma_infractor)+" \r\n";
			}else{
				// The second column names the second agent, whose code IniciBBDD.gb looks up by
				// bulletin number; if the lookup fails the code is printed empty.
				String codiagentdenun = "";
				try {
					codiagentdenun = IniciBBDD.gb.getCodiAgent(NumBut);
				} catch (Exception e) {
				}
				textAux += "TEXT 5 0 355 "+posicioText.toString()+" "+getString(R.string.firma_agent)+" "+codiagentdenun+" \r\n";
			}
			
			Integer posicioFi = posicio + 191;
			textAux += "SETBOLD 0\r\n";
			
			textAux += "LEFT\r\n"; 
			textAux += "BOX 0 "+posicio.toString()+" 288 "+posicioFi.toString()+" 0 \r\n";
			textAux += "BOX 288 "+posicio.toString()+" 575 "+posicioFi.toString()+" 0\r\n";
	    
	        // If this write of the boxes and labels fails, the exception is ignored and the method
	        // still goes on to send the images.
	        try {
		        zebraP.write(textAux.getBytes());
		    } catch (Exception er) {
			}

	        // Images are sent only when both bitmaps loaded: the first at x 0 and the second at x
	        // 288, both at y posicio, directly under the labels, with textAux sent again in front
	        // of them in the same write.
	        if (bmp != null && bmp2 != null) {
	        	try {
	        		//Imp img agent
	        		String preview = textAux + new ParseBitmap(bmp).ExtractGraphicsDataForCPCL(0, posicio);
	        		//Imp img infractor
	        		zebraP.write((preview + new ParseBitmap(bmp2).ExtractGraphicsDataForCPCL(288, posicio)).getBytes());
	        	} catch (Exception er) {
	        	}
	        }
		    
			return true;
  		}else if (firmaAg != null && firmaAg2 == null && firmadenunciat == null) {
    			// Only the first agent signed: one full-width label box with the label at x 215,
    			// and the 191-dot image placed at x 155 (printCase1) inside a full-width box.
    			Bitmap bmp = BitmapLoader.getResizedBitmap(BitmapLoader.getImage(firmaAg), 191, 191);
    			
			if (bmp != null) {
				int[] pixels;
	    			int bmpWidth = bmp.getWidth();
	    			int bmpHeight = bmp.getHeight();
	    			pixels = new int[bmpWidth*bmpHeight];
	    			
				bmp.getPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
			
				try {
				  		Integer posicio = baseimpresio + 33;
						textAux += "LEFT\r\n"; 
						textAux += "BOX 0 "+baseimpresio.toString()+" 575 "+posicio.toString()+" 0\r\n";
						    		
						Integer posicioText = baseimpresio + 10;
						textAux += "SETBOLD 0\r\n";
			    		textAux += "TEXT 5 0 215 "+posicioText.toString()+" "+getString(R.string.firma_agent)+" "+denuncia.getCodiagent()+" \r\n";
			    		
						Integer posicioFi = posicio + 191;
						textAux += "SETBOLD 0\r\n";
						
						textAux += "LEFT\r\n"; 
						textAux += "BOX 0 "+posicio.toString()+" 575 "+posicioFi.toString()+" 0 \r\n";

					int printCase1 = 155;
					ParseBitmap parseBitmap = new ParseBitmap(bmp);
					byte[] preview1 = textAux.getBytes();
					// The box text is written alone, then again in front of the EG data; an
					// exception in either write is ignored, and the method still returns true.
					zebraP.write(preview1);
								
					preview1 = (textAux + parseBitmap.ExtractGraphicsDataForCPCL(printCase1 ,posicio)).getBytes();
					zebraP.write(preview1);
				} catch (Exception e) {
					
				}

			}
		}else if (firmaAg != null && firmaAg2 != null && firmadenunciat != null){
			// All three signatures are present. combineImages joins bmp1 with bmp2, and that
			// result with bmp3. The combined bitmap is printed at x 0 under three columns: 0 to
			// 191, 191 to 382 and 382 to 575.
			Bitmap bmp1 = BitmapLoader.getResizedBitmap(BitmapLoader.getImage(firmaAg), 191, 191);
			Bitmap bmp2 = BitmapLoader.getResizedBitmap(BitmapLoader.getImage(firmaAg2), 191, 191);
			Bitmap bmp3 = BitmapLoader.getResizedBitmap(BitmapLoader.getImage(firmadenunciat), 191, 191);

			String codiagentdenun = "";
			
			Bitmap bitmap = null;
			Bitmap auxbitmap= null;
			auxbitmap = BitmapLoader.combineImages(bmp1, bmp2);
			
			bitmap = BitmapLoader.combineImages(auxbitmap, bmp3);
							    
			// When the combined bitmap is null nothing is printed, yet the method still returns
			// true.
			if (bitmap != null) {
				try {
					codiagentdenun = IniciBBDD.gb.getCodiAgent(NumBut);
				} catch (Exception e) {
				}
					
				int[] pixels;
		    	int bmpWidth = bitmap.getWidth();
		    	int bmpHeight = bitmap.getHeight();
		    	pixels = new int[bmpWidth*bmpHeight];
		    	
				bitmap.getPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
		  		
				    Integer posicio = baseimpresio + 33;
					textAux += "LEFT\r\n"; 
					textAux += "BOX 0 "+baseimpresio.toString()+" 191 "+posicio.toString()+" 0\r\n";
					textAux += "BOX 191 "+baseimpresio.toString()+" 382 "+posicio.toString()+" 0\r\n";
					textAux += "BOX 382 "+baseimpresio.toString()+" 575 "+posicio.toString()+" 0\r\n";
					textAux += "SETBOLD 0\r\n";  
		            
					Integer posicioText = baseimpresio + 10;
	    			textAux += "TEXT 5 0 30 "+posicioText.toString()+" "+getString(R.string.firma_agent)+" "+denuncia.getCodiagent()+" \r\n";
	    			textAux += "TEXT 5 0 215 "+posicioText.toString()+" "+getString(R.string.firma_agent)+" "+codiagentdenun+" \r\n";
	    			textAux += "TEXT 5 0 405 "+posicioText.toString()+" "+getString(R.string.firma_infractor)+" \r\n";
	    			textAux += "SETBOLD 0\r\n";  
	    			
	    			Integer posicioFi = posicio + 191;
	    			
	    			textAux += "LEFT\r\n"; 
	    			textAux += "BOX 0 "+posicio.toString()+" 191 "+posicioFi.toString()+" 0 \r\n";
	    			textAux += "BOX 191 "+posicio.toString()+" 382 "+posicioFi.toString()+" 0\r\n";
	    			textAux += "BOX 382 "+posicio.toString()+" 575 "+posicioFi.toString()+" 0\r\n";
	    			
	    			try {
						zebraP.write(textAux.getBytes());
					} catch (Exception e) {

					}
				       
				try {
					int printCase = 0;
					ParseBitmap parseBitmap = new ParseBitmap(bitmap);
					zebraP.write((textAux + parseBitmap.ExtractGraphicsDataForCPCL(printCase ,posicio)).getBytes());
				} catch (Exception e) {
					
				}

			}
  		}else {  			  			
  			// Reached only when the first agent's signature is null; the caller then prints the
  			// plain signature box instead.
  			return false;
	    }
  		return true;  		
  	}
  
  /**
   * Same conversion as doPrintLogo, applied to txtDen.png and placed at the given x and y; any
   * failure returns an empty string.
   */
  private String doPrintTextLegalImgString(int ioffsetx, int yImg) {
	  	try {
  		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = false;
		opts.inDither = false;
		
        Bitmap bmp = BitmapFactory.decodeFile(IniciBBDD.session.getArrelApp_dades()+"txtDen.png");

		return new ParseBitmap(bmp).ExtractGraphicsDataForCPCL(ioffsetx, yImg);
		
	  	} catch (Exception e) {
	  	}
		return "";
  }
  
  private void doFeedPaperFinal() {
	  
  }
  
  private void doPrintAnulacio() {

  }

  private void doPrintRebut() {
		
  }
 
  private void doPrintPage() {}
  private void doPrintTextLegal(Integer posicio) {}
  
  private void doPrintPageEco() {
  }
 
  /**
   * Sends the contents of txtDenstring.txt as the data of an EG command whose header is written
   * just before it. The header declares 72 bytes per row (576 dots) and 861 rows, at x 0 and y
   * posicio, so the file must hold image data of exactly that size in EG form. Errors are only
   * logged, and the rest of the label still prints.
   */
  private void doPrintTextLegalImg(ZebraPrinterConnection zebraP, Integer posicio) {
	  File file = new File(IniciBBDD.session.getArrelApp_dades()+"txtDenstring.txt");
      int size = (int) file.length();
      
      byte[] data = new byte[size];
      BufferedInputStream buf;
      
	try {
		buf = new BufferedInputStream(new FileInputStream(file));
		buf.read(data, 0, size);
		buf.close();
		
		zebraP.write(("EG 72 861 0 "+posicio.toString()+" ").getBytes());
		zebraP.write(data);
		
	} catch (Exception e) {
		e.printStackTrace();
	}
  }
 
  /**
   * Shows an informational alert on the main thread; unlike error(), closing it leaves the
   * activity open.
   */
  private void dialog(final int resIconId, final String title, final String message) {
	  mHandler.post(new Runnable() {
		  public void run() {
			  AlertDialog.Builder b = new AlertDialog.Builder(PrinterActivityZebraPolicia.this, R.style.AlertDialog)
			  .setTitle(title)
			  .setMessage(message);
			  AlertDialog d = b.create();
			  d.setIcon(resIconId);
			  d.show();
		  }
	  });
  }

  /**
   * Shows an alert titled Error on the main thread; dismissing it finishes the activity, so each
   * failure reported this way ends this screen.
   */
  private void error(final int resIconId, final String message) {
	  mHandler.post(new Runnable() {
		  public void run() {
			  AlertDialog.Builder b = new AlertDialog.Builder(PrinterActivityZebraPolicia.this, R.style.AlertDialog)
			  .setTitle("Error")
			  .setMessage(message);
			  AlertDialog d = b.create();
			  d.setIcon(resIconId);
			  d.setOnDismissListener(new DialogInterface.OnDismissListener() {	
			    @Override
			    public void onDismiss(DialogInterface dialog) {
				  finish(); // Close activity			
			    }
			  });
			  d.show();
		  }
	  });
  }

  /**
   * Views are changed inside a posted Runnable because mConnectThread calls this from a background
   * thread.
   */
  private void setPrinterInfo(final int resIconId, final String text) {
	  mHandler.post(new Runnable() {
		  public void run() {
			  ImageView icon = (ImageView)findViewById(R.id.icon);
			  TextView name = (TextView)findViewById(R.id.name);
			  icon.setImageResource(resIconId);
			  name.setText(text);
		  }
	  });
  }
    
  /**
   * Reads the whole stream in 2048-byte chunks and returns the ByteArrayOutputStream itself, not a
   * String. Reads go straight to inputStream; the InputStreamReader is only closed. Any exception
   * is rethrown as RuntimeException, and the finally block closes the stream in both outcomes, so
   * callers cannot reuse it.
   */
  public ByteArrayOutputStream readFileToString(InputStream inputStream) {
		InputStreamReader in = null;
		try {
			in = new InputStreamReader(inputStream);      
			ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			for (;;) {
				int rsz = inputStream.read(buffer);
				if (rsz < 0)
					break;
				byteArrayOut.write(buffer, 0, rsz);
			}
	      
			return byteArrayOut;

		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
  
  /**
   * Builds and sends the whole label on the calling worker thread. The first write is a CPCL
   * header whose height is computed up front. After it, sections follow from top to bottom;
   * posicio, posfinal, posicioSeguent and similar locals carry the next free y coordinate in dots,
   * and box rows are caixa (33 dots) high. Any exception stops the print: the catch sets
   * mPrintError, shows the error dialog and closes the connection, so nothing after the failing
   * step is sent.
   */
  private void zebra() {
	  ZebraPrinterConnection zebraPrinterConnection = null;
	  	try {
	  		// Each print builds a new connection from MACaddress, so mConnectThread must already
	  		// have stored the address.
	  		zebraPrinterConnection = new BluetoothPrinterConnection(MACaddress);
	  		
			if(zebraPrinterConnection.isConnected())
				zebraPrinterConnection.close();
			
			zebraPrinterConnection.open();
			
			// ioffsetx is added to every y coordinate of the fixed upper table; it is 0, so that
			// table sits at its literal positions. caixa is the 33-dot row height, and texttitols
			// is the 10-dot drop from a box top to its title text.
			int ioffsetx = 0;
			int caixa = 33;
			int texttitols = 10;
			// posicio first holds the label height for the CPCL header. It starts at 2060, adds
			// 350 with barcode payment, adds 200 for a Z bulletin with a non-empty getZbimpanul,
			// and adds 33 per facts line. With all three and three lines that gives 2060 + 350 +
			// 200 + 99 = 2709. Later posicio is reused as a y cursor.
			Integer posicio = 2060; 
			
			String textAux;
			String tipusbutlleti = denuncia.getTipusbutlleti();
			
			if (IniciBBDD.institucio.getPagCodiBarres() != 0){
				posicio+=350;
			}
			if (NovaDenTab.TipusButlleti.equals("Z")){
				if (!denuncia.getZbimpanul().equals("")){
					posicio+=200;
				}
			}
					
			// Counts the lines that the facts section prints one per 33-dot row, so the label
			// height grows with the description.
			int n = PreviewActivity.auxDescri[0].split("\n").length;
			posicio+= n*33;
			
			//Envia imatge en format CPCL
			showProgress(R.string.print_logo);
			// CPCL header fields: offset 0, 200 by 200 dpi, the computed height and one copy. The
			// logo's EG data goes out in the same write.
			String textLogo = "! 0 200 200 "+posicio.toString()+" 1\r\n";
			textLogo += ""+doPrintLogo();
			zebraPrinterConnection.write(textLogo.getBytes());
			
			textAux = "";
			// When the institution has a QR value, it is drawn at x 400, y 0 between the B QR and
			// ENDQR lines.
			if (IniciBBDD.institucio.getCodiQr() != null && !IniciBBDD.institucio.getCodiQr().equals("")){
				textAux = "B QR 400 0 M 2 U 4\r\nMA,"+IniciBBDD.institucio.getCodiQr()+"\r\nENDQR\r\n";
			}
			
			showProgress(R.string.print_dades);
			textAux += "CENTER\r\n"; 
			zebraPrinterConnection.write(textAux.getBytes());
			
			//Capçalera
			textAux = "SETBOLD 1\r\n"; 
			zebraPrinterConnection.write(textAux.getBytes());
			textAux = "TEXT 7 0 10 150 "; 
			zebraPrinterConnection.write(textAux.getBytes());
			// Text from resources and records goes through convertAscii so each character becomes
			// one byte; String.getBytes uses the platform charset and can turn an accented letter
			// into several bytes.
			zebraPrinterConnection.write(convertAscii(getString(R.string.pa_butlletadenun)));
			textAux = "\r\n";
			zebraPrinterConnection.write(textAux.getBytes());
			
			textAux = "SETBOLD 0\r\n"; 
			zebraPrinterConnection.write(textAux.getBytes());
			textAux = "TEXT 7 0 0 177 ";
			zebraPrinterConnection.write(textAux.getBytes());
			zebraPrinterConnection.write(convertAscii(IniciBBDD.institucio.getTxtCapcalera()));
			textAux = "\r\n";
			zebraPrinterConnection.write(textAux.getBytes());
			
			//==================================================================
			textAux = "LEFT\r\n\r\n";
			textAux += "SETBOLD 0\r\n";
			// Four columns filled from getButlleti, getDataInfraccio, getHorainfrac and
			// getMatricula: a 33-dot title row from 225 to 258 and a value row from 258 to 291.
			textAux +=	"BOX 0 "+(225+ioffsetx)+" 210 "+(258+ioffsetx)+" 0\r\n";
			textAux +=	"BOX 210 "+(225+ioffsetx)+" 344 "+(258+ioffsetx)+" 0\r\n";
			textAux +=	"BOX 344 "+(225+ioffsetx)+" 423 "+(258+ioffsetx)+" 0\r\n";
			textAux +=	"BOX 423 "+(225+ioffsetx)+" 575 "+(258+ioffsetx)+" 0\r\n";
			textAux +=	"SETBOLD 0\r\n";
			textAux +=	"TEXT 5 0 40 "+(235+ioffsetx)+" "+getString(R.string.pa_butlleta)+" \r\n"; 
			textAux +=	"TEXT 5 0 240 "+(235+ioffsetx)+" "+getString(R.string.pa_data)+" \r\n"; 
			textAux +=	"TEXT 5 0 349 "+(235+ioffsetx)+" "+getString(R.string.pa_hora)+" \r\n"; 
			textAux +=	"TEXT 5 0 423 "+(235+ioffsetx)+" "+getString(R.string.pa_matricula)+" ";
			textAux +=	"\r\nSETBOLD 0\r\n";
			textAux +=	"BOX 0 "+(258+ioffsetx)+" 210 "+(291+ioffsetx)+" 0\r\n";
			textAux +=	"BOX 210 "+(258+ioffsetx)+" 344 "+(291+ioffsetx)+" 0\r\n";
			textAux +=	"BOX 344 "+(258+ioffsetx)+" 423 "+(291+ioffsetx)+" 0\r\n";
			textAux +=	"BOX 423 "+(258+ioffsetx)+" 575 "+(291+ioffsetx)+" 0\r\n";
			textAux +=	"TEXT 0 3 0 "+(268+ioffsetx)+" "+denuncia.getButlleti()+" ";
			// Keeps characters 0 to 5 and 8 to 9 of the date; for the dd/MM/yyyy form parsed later
			// in this method, that gives a two-digit year. A value shorter than 10 characters
			// throws and ends the print.
			textAux +=	"\r\nTEXT 0 3 212 "+(268+ioffsetx)+" "+denuncia.getDataInfraccio().subSequence(0, 6) + denuncia.getDataInfraccio().substring(8, 10)+" ";
			textAux +=	"\r\nTEXT 0 3 345 "+(268+ioffsetx)+" "+denuncia.getHorainfrac()+" ";
			textAux +=	"\r\nTEXT 0 3 434 "+(268+ioffsetx)+" "+denuncia.getMatricula()+" \r\n";
			
			// Vehicle rows (291 to 357) are added only for D and Z bulletins. The next section
			// starts at 357 in every case, so for other types that band stays empty.
			if (tipusbutlleti.equals("D") || tipusbutlleti.equals("Z")){
				//Descripció tipus de vehicle
				textAux +=	"BOX 0 "+(291+ioffsetx)+" 180 "+(324+ioffsetx)+" 0\r\n";
				textAux +=	"BOX 180 "+(291+ioffsetx)+" 430 "+(324+ioffsetx)+" 0\r\n";
				textAux +=	"BOX 430 "+(291+ioffsetx)+" 575 "+(324+ioffsetx)+" 0\r\n";
				textAux +=	"SETBOLD 0\r\n";
				textAux +=	"TEXT 5 0 20 "+(301+ioffsetx)+" "+getString(R.string.pa_vehicle)+" \r\n"; 
				textAux +=	"TEXT 5 0 195 "+(301+ioffsetx)+" "+getString(R.string.pa_marcamodel)+" \r\n"; 
				textAux +=	"TEXT 5 0 440 "+(301+ioffsetx)+" "+getString(R.string.pa_color)+" ";
				textAux +=	"\r\nSETBOLD 0\r\n";
				textAux +=	"BOX 0 "+(324+ioffsetx)+" 180 "+(357+ioffsetx)+" 0\r\n";
				textAux +=	"BOX 180 "+(324+ioffsetx)+" 430 "+(357+ioffsetx)+" 0\r\n";
				textAux +=	"BOX 430 "+(324+ioffsetx)+" 575 "+(357+ioffsetx)+" 0\r\n";
				textAux +=	"TEXT 0 3 0 "+(334+ioffsetx)+" "+denuncia.getDescripcioTipusVehicle()+" ";
				textAux +=	"\r\nTEXT 0 3 183 "+(334+ioffsetx)+" "+denuncia.getDesmarca()+" "+denuncia.getModel()+" ";
				textAux +=	"\r\nTEXT 0 3 433 "+(334+ioffsetx)+" "+denuncia.getColor()+" \r\n";
			}
			// The whole table goes through convertAscii because it mixes resource labels with
			// record values.
			zebraPrinterConnection.write(convertAscii(textAux));
			
			//Lloc de infracció
			textAux =	"BOX 0 "+(357+ioffsetx)+" 575 "+(390+ioffsetx)+" 0\r\n";
			// The place section is a 33-dot title box from 357 to 390, then a box from 390 to 423
			// holding PreviewActivity.butLloc centred in font 7. CENTER and LEFT stay in force for
			// later TEXT commands, so each section sets the justification it needs.
			textAux +=	"SETBOLD 0\r\n";
			textAux +=	"CENTER\r\n"; 
			textAux +=	"TEXT 5 0 0 "+(367+ioffsetx)+" ";
			zebraPrinterConnection.write(textAux.getBytes());
			zebraPrinterConnection.write(convertAscii(getString(R.string.pa_llocinfrac)));
			textAux = "\r\n";
			zebraPrinterConnection.write(textAux.getBytes());
			textAux = "SETBOLD 0\r\n";
			textAux +=	"LEFT\r\n";
			zebraPrinterConnection.write(textAux.getBytes());
			
			textAux =	"BOX 0 "+(390+ioffsetx)+" 575 "+(423+ioffsetx)+" 0\r\n";
			zebraPrinterConnection.write(textAux.getBytes());
			
			//Text lloc infracció
			textAux = "CENTER\r\n"; 
			zebraPrinterConnection.write(textAux.getBytes());
			textAux = "TEXT 7 0 0 "+(400+ioffsetx)+" ";
			zebraPrinterConnection.write(textAux.getBytes());
			zebraPrinterConnection.write(convertAscii(PreviewActivity.butLloc.toString()));
			textAux = "\r\n";
			zebraPrinterConnection.write(textAux.getBytes());
			
			//Precepte infringit
			textAux =	"LEFT\r\n";
			textAux +=	"BOX 0 "+(423+ioffsetx)+" 575 "+(456+ioffsetx)+" 0\r\n";
			textAux +=	"SETBOLD 0\r\n";
			textAux +=	"CENTER\r\n"; 
			textAux +=	"TEXT 5 0 0 "+(433+ioffsetx)+" "+getString(R.string.pa_precepte)+" \r\n";
			textAux += 	"SETBOLD 0\r\n";
			textAux +=	"LEFT\r\n";
			zebraPrinterConnection.write(textAux.getBytes());
			
			// lengthLinia is the 45-character cut used by the wrap loop below. posfinal starts at
			// the title line and advances one row before each printed line, so the first line
			// lands at 466.
			int lengthText = PreviewActivity.precepte.toString().length();
			int lengthLinia = 45; 
			Integer posfinal = 433+ioffsetx;
			// The box height allows one row of 33 dots per line the wrap below produces. A
			// 100-character text gets 3 rows, from 456 to 555, for its three lines (45, 45, 10).
			Integer posfinalBase = 456 + (((lengthText-3)/45) + 1) * caixa;
		
			// The -3 in that formula matches the loop, which keeps a tail of up to 47 characters
			// on one line. So 47 characters give 1 row, 48 give 2 rows (45 and 3), and an empty
			// text still gets one empty row.
			textAux = "BOX 0 "+(456+ioffsetx)+" 575 "+(posfinalBase+ioffsetx)+" 0\r\n";
			zebraPrinterConnection.write(textAux.getBytes());
					
			// Talla el text en línies de 45 caràcters, amb guionet si es talla una paraula
			String linia = "";
			String final_string = PreviewActivity.precepte.toString(); 
			int i_ini = 0;
			// Each pass consumes exactly 45 source characters, until fewer than 48 remain. If the
			// character at i_fi - 1 or at i_fi is a space, the cut falls at a word edge and the 45
			// characters print unchanged.
			while(i_ini < final_string.length()){
				posfinal+= caixa;
				int i_fi = i_ini + lengthLinia;
				int i_fiplus2 = i_fi + 2;

				if (i_fiplus2 < final_string.length()){			
					String substring = final_string.substring(0, i_fi);
					if (!substring.endsWith(" ")){
						String substring2 = final_string.substring(0, i_fi + 1);
						if (!substring2.endsWith(" ")){
							substring = final_string.substring(0, i_fiplus2);
							if(substring.endsWith(" ")){
								// When only one letter of the word lies past the cut, that letter
								// joins this line, making it 46 characters. The letter is then
								// overwritten with a space in final_string, so the next line,
								// which starts at i_fi, begins with a space instead of repeating
								// it. A word running two or more letters past the cut is split
								// with a hyphen.
								linia = final_string.substring(i_ini, i_fi) + final_string.substring(i_fi, i_fi + 1);
								char[] caracters = final_string.toCharArray();
								caracters[i_fi] = ' ';
								final_string = String.valueOf(caracters);
							}else{
								linia = final_string.substring(i_ini, i_fi) + "-";
							}
						}else{  
							linia = final_string.substring(i_ini, i_fi);
						}
					}else{
						linia = final_string.substring(i_ini, i_fi);
					}
					textAux = "TEXT 7 0 0 "+posfinal.toString()+" ";
					zebraPrinterConnection.write(textAux.getBytes());
					zebraPrinterConnection.write(convertAscii(linia));
					textAux = "\r\n";
					zebraPrinterConnection.write(textAux.getBytes());
				}else{
					textAux = "TEXT 7 0 0 "+posfinal.toString()+" ";
					zebraPrinterConnection.write(textAux.getBytes());
					zebraPrinterConnection.write(convertAscii(final_string.substring(i_ini, final_string.length())));
					textAux = "\r\n";
					zebraPrinterConnection.write(textAux.getBytes());
				}
				i_ini = i_fi;	
			}
			
			// The facts section is a title box from posfinalBase to posfinalBase + 33. Below it
			// comes one 33-dot row per line of PreviewActivity.auxDescri[0], split on newlines
			// only, with no wrapping.
			posicio = posfinalBase + caixa;
			
			//Fets denunciats
			textAux = "BOX 0 "+posfinalBase+" 575 "+posicio+" 0\r\n";
			textAux +=	"CENTER\r\n";
			textAux +=	"SETBOLD 0\r\n";	
			textAux +=	"TEXT 5 0 0 "+(posfinalBase + texttitols)+" "+getString(R.string.pa_fetdenun)+" \r\n"; 
			textAux +=	"LEFT\r\n";
			textAux +=	"SETBOLD 0\r\n";
			
			String[] separated = PreviewActivity.auxDescri[0].split("\n");
			// Example: posfinalBase 555 with 4 lines puts the title box at 555 to 588 and the text
			// box at 588 to 720.
			posicio = posicio + separated.length * caixa;
			posfinalBase = posfinalBase + caixa;
			
			//Prepara dades FETS DENUNCIATS
			textAux +=	"BOX 0 "+(posfinalBase)+" 575 "+(posicio)+" 0\r\n"; 
			zebraPrinterConnection.write(textAux.getBytes());
			
			// Starting one row above the text box lets the first loop step place line one on its
			// top edge, which is 588 in the example.
			posfinal = posfinalBase - caixa;
			for (int i = 0; i < separated.length; i++){
				posfinal+= caixa;

				textAux = "TEXT 7 0 0 "+(posfinal)+" ";
				zebraPrinterConnection.write(textAux.getBytes());
				zebraPrinterConnection.write(convertAscii(separated[i]));
				textAux = "\r\n";
				zebraPrinterConnection.write(textAux.getBytes());
			}
							
			// The amounts section begins under the facts: a title row from posicio - 33 to
			// posicio, then a value row down to posicioPagament, with the amount text 8 dots into
			// it. In the example these are 720 to 753 and 753 to 786, with textimport at 761.
			posicio = posicio + caixa;
			
			//Import infracció
			textAux =	"BOX 0 "+(posicio - caixa)+" 288 "+(posicio)+" 0\r\n";
			textAux +=	"BOX 288 "+(posicio - caixa)+" 432 "+(posicio)+" 0\r\n";
			textAux +=	"BOX 432 "+(posicio - caixa)+" 575 "+(posicio)+" 0\r\n";
			textAux +=	"SETBOLD 0\r\n";
			textAux +=	"TEXT 5 0 50 "+(posicio - caixa + texttitols)+" "+getString(R.string.pa_import)+" \r\n";
			textAux +=	"TEXT 5 0 317 "+(posicio - caixa + texttitols)+" "+getString(R.string.pa_punts)+" \r\n";
			textAux +=	"TEXT 5 0 457 "+(posicio - caixa + texttitols)+" "+getString(R.string.pa_agent)+" \r\n";
			textAux +=	"SETBOLD 0\r\n";
			Integer textimport = posicio + 8;
			
			Integer posicioPagament = posicio + caixa;
			textAux +=	"BOX 0 "+(posicio)+" 288 "+(posicioPagament)+" 0 \r\n";
			textAux +=	"BOX 288 "+(posicio)+" 432 "+(posicioPagament)+" 0\r\n";
			textAux +=	"BOX 432 "+(posicio)+" 575 "+(posicioPagament)+" 0\r\n";		
			zebraPrinterConnection.write(textAux.getBytes());
			
			Integer importToPay = Utilities.FormatStrToStrMoneda(PreviewActivity.auxInfrac[4]).length();
			// Placement assumes 16 dots per character in font 0 size 3. For two 5-character
			// amounts: xImport is 80, xFiImport is 100, and xPuntsImport is 100 + 8*16 = 228.
			int xImport = importToPay*16;
			int xFiImport = xImport + 20;
			
			int shiftX = 0;
			
			// The +3 covers the " / " that starts the second amount's text, so the second cc byte
			// lands just after that amount.
			int xPuntsImport = xFiImport + (Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc()).length() + 3)*16;
			
			textAux = "TEXT 0 3 "+(0+shiftX)+" "+textimport+" "+Utilities.FormatStrToStrMoneda(PreviewActivity.auxInfrac[4])+" ";
			zebraPrinterConnection.write(textAux.getBytes());
			textAux = "\r\n";
			zebraPrinterConnection.write(textAux.getBytes());
			// cc is written 7 dots higher than the amount, right after its last character. The
			// same one-byte array is reused after the second amount and in the payment and
			// annulment sections.
			textAux = "TEXT 0 3 "+xImport+" "+(textimport-7)+" ";
			zebraPrinterConnection.write(textAux.getBytes());
			byte b = -128;
			byte[] cc = { b };
			zebraPrinterConnection.write(cc);
			textAux = "\r\n";
			zebraPrinterConnection.write(textAux.getBytes());

			textAux = "TEXT 0 3 "+xFiImport+" "+textimport+"  / "+Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc());
			zebraPrinterConnection.write(textAux.getBytes());
			textAux = "\r\n";
			zebraPrinterConnection.write(textAux.getBytes());

			textAux = "TEXT 0 3 "+xPuntsImport+" "+(textimport-7)+" ";
			zebraPrinterConnection.write(textAux.getBytes());
			zebraPrinterConnection.write(cc);
			textAux = "\r\n";
			zebraPrinterConnection.write(textAux.getBytes());
			
			// The points column shows PreviewActivity.auxInfrac[5], or "0" when that entry is null
			// or empty.
			String bpartglobal = "0";
			if (PreviewActivity.auxInfrac[5] != null && !PreviewActivity.auxInfrac[5].equals("")){
				bpartglobal = PreviewActivity.auxInfrac[5];
			}
			
			// Darrer bloc enviat; es torna a enviar davant de les dades de pagament
			String textPrevi = "TEXT 0 3 "+(350+shiftX)+" "+textimport+" "+bpartglobal;
			textPrevi +=	"\r\nTEXT 0 3 "+(470+shiftX)+" "+textimport+" "+denuncia.getCodiagent()+"\r\n";
			
			//Envia dades situació agent       
			zebraPrinterConnection.write(textPrevi.getBytes());
			
			// posicioSeguent marks where the payment section may start. For Z bulletins the
			// observations, offender and signature sections are skipped, so it stays at textimport
			// and payment begins 10 dots below.
			Integer posicioSeguent = textimport;
			
			if(!tipusbutlleti.equals("Z")){
				//Observacions
				Integer posicioObserv = textimport + 66;
				// The observations title box runs from posicioPagament (textimport + 25) to
				// textimport + 66, with the title at textimport + 43. The text box below gets
				// (length / 48 + 1) rows of 33 dots; for example, 100 characters give 3 rows, or
				// 99 dots.
				Integer iTextObserv = textimport + 43;
				textAux = "LEFT\r\n";
				textAux +=	"BOX 0 "+posicioPagament+" 575 "+posicioObserv+" 0\r\n";
				textAux +=	"SETBOLD 0\r\n";
				textAux +=	"CENTER\r\n"; 
				textAux +=	"TEXT 5 0 0 "+iTextObserv+" "+getString(R.string.pa_observacions)+" \r\n";	
				textAux += "SETBOLD 0\r\n";
				textAux += "LEFT\r\n";
				
				lengthText = PreviewActivity.auxObserv.toString().length();
				lengthLinia = 45; 
				posicio = posicioObserv + ((lengthText/48) + 1)*caixa;
				
				//Prepara dades OBSERVACIONS
				if (posicio == 0){
					posicio = posicioObserv + caixa;
				}
				textAux += "BOX 0 "+posicioObserv+" 575 "+posicio+" 0\r\n";
				
				zebraPrinterConnection.write(textAux.getBytes());
				
				linia = "";
				final_string = PreviewActivity.auxObserv.toString(); 

				i_ini = 0;
				// Uses the same 45-character wrap as the precept text; the first line lands at
				// textimport + 76, ten dots into the text box.
				while(i_ini < final_string.length()){
					iTextObserv+= caixa;
					int i_fi = i_ini + lengthLinia;	 
					int i_fiplus2 = i_fi + 2;

					if (i_fiplus2 < final_string.length()){	
						String substring = final_string.substring(0, i_fi);
						if (!substring.endsWith(" ")){
							String substring2 = final_string.substring(0, i_fi + 1);
							if (!substring2.endsWith(" ")){
								substring = final_string.substring(0, i_fiplus2);
								if(substring.endsWith(" ")){
									linia = final_string.substring(i_ini, i_fi) + final_string.substring(i_fi, i_fi + 1);
									char[] caracters = final_string.toCharArray();
									caracters[i_fi] = ' ';
									final_string = String.valueOf(caracters);
								}else{
									linia = final_string.substring(i_ini, i_fi) + "-";
								}
							}else{  
								linia = final_string.substring(i_ini, i_fi);
							}
						}else{
							linia = final_string.substring(i_ini, i_fi);
						}
						
						textAux = "TEXT 7 0 0 "+iTextObserv.toString()+" ";
						zebraPrinterConnection.write(textAux.getBytes());
						zebraPrinterConnection.write(convertAscii(linia));
						textAux = "\r\n";
						zebraPrinterConnection.write(textAux.getBytes());
					}else{
						textAux = "TEXT 7 0 0 "+iTextObserv.toString()+" ";
						zebraPrinterConnection.write(textAux.getBytes());
						zebraPrinterConnection.write(convertAscii(final_string.substring(i_ini, final_string.length())));
						textAux = "\r\n";
						zebraPrinterConnection.write(textAux.getBytes());
					}
					i_ini = i_fi;	
				}
					
				// A D bulletin with an empty NIF gets an extra section for getDescripcioNoNoti. It
				// has a 33-dot title box and a text box sized and wrapped like the observations.
				if(tipusbutlleti.equals("D") && denuncia.getNif().equals("")){
					Integer iPosIni = posicio + caixa;
					Integer iTextMotiu = posicio + texttitols;
				
					String textCaixa = "LEFT\r\n";
					textCaixa +=	"BOX 0 "+(posicio)+" 575 "+(iPosIni)+" 0\r\n";
					textCaixa +=	"SETBOLD 0\r\n";
					textCaixa +=	"CENTER\r\n"; 
					zebraPrinterConnection.write(textCaixa.getBytes());
					
					textAux = "TEXT 5 0 0 "+iTextMotiu.toString()+" ";
					zebraPrinterConnection.write(textAux.getBytes());
					zebraPrinterConnection.write(convertAscii(getString(R.string.pa_motiunonoti)));			
					textAux = "\r\n";
					zebraPrinterConnection.write(textAux.getBytes());
					
					lengthText = denuncia.getDescripcioNoNoti().length();
					lengthLinia = 45;
					posicio = iPosIni + (((lengthText/48) + 1)*caixa);

					textAux = textCaixa + "BOX 0 "+iPosIni+" 575 "+(posicio)+" 0\r\n";
					zebraPrinterConnection.write(textAux.getBytes());
										
					linia = "";
					final_string = denuncia.getDescripcioNoNoti(); 
					i_ini = 0;
					while(i_ini < final_string.length()){
						iTextMotiu+= caixa;
						int i_fi = i_ini + lengthLinia;	 
						int i_fiplus2 = i_fi + 2;

						if (i_fiplus2 < final_string.length()){	
							String substring = final_string.substring(0, i_fi);
							if (!substring.endsWith(" ")){
								String substring2 = final_string.substring(0, i_fi + 1);
								if (!substring2.endsWith(" ")){
									substring = final_string.substring(0, i_fiplus2);
									if(substring.endsWith(" ")){
										linia = final_string.substring(i_ini, i_fi) + final_string.substring(i_fi, i_fi + 1);
										char[] caracters = final_string.toCharArray();
										caracters[i_fi] = ' ';
										final_string = String.valueOf(caracters);
									}else{
										linia = final_string.substring(i_ini, i_fi) + "-";
									}
								}else{  
									linia = final_string.substring(i_ini, i_fi);
								}
							}else{
								linia = final_string.substring(i_ini, i_fi);
							}
							
							textAux = "TEXT 7 0 0 "+iTextMotiu.toString()+" ";
							zebraPrinterConnection.write(textAux.getBytes());
							zebraPrinterConnection.write(convertAscii(linia));
							textAux = "\r\n";
							zebraPrinterConnection.write(textAux.getBytes());
						}else{
							textAux = "TEXT 7 0 0 "+iTextMotiu.toString()+" ";
							zebraPrinterConnection.write(textAux.getBytes());
							zebraPrinterConnection.write(convertAscii(final_string.substring(i_ini, final_string.length())));
							textAux = "\r\n";
							zebraPrinterConnection.write(textAux.getBytes());
						}
						i_ini = i_fi;	
					}
				}
				
				// posicioSignatura is where the signature section starts. With an empty NIF the
				// offender section is a title box plus one empty 33-dot row; otherwise it is a
				// 140-dot box holding three lines built from the offender fields of denuncia.
				Integer posicioSignatura;
				if (denuncia.getNif().equals("")){
					Integer iPosIni = posicio + caixa;
					Integer iTextMotiu = posicio + texttitols;
								
					String textCaixa = "LEFT\r\n";
					textCaixa +=	"BOX 0 "+posicio+" 575 "+iPosIni+" 0\r\n";
					textCaixa +=	"SETBOLD 0\r\n";
					textCaixa +=	"CENTER\r\n";
					zebraPrinterConnection.write(textCaixa.getBytes());
					
					textAux = "TEXT 5 0 0 "+iTextMotiu.toString()+" ";
					zebraPrinterConnection.write(textAux.getBytes());
					zebraPrinterConnection.write(convertAscii(getString(R.string.pa_infractor)));
					textAux = "\r\n";
					zebraPrinterConnection.write(textAux.getBytes());
					
					posicioSignatura = iPosIni + caixa;
					textAux = textCaixa + "BOX 0 "+iPosIni+" 575 "+posicioSignatura.toString()+" 0\r\n";
					zebraPrinterConnection.write(textAux.getBytes());
					posicioSeguent = posicioSignatura;
				}else {					
					//Capçalera INFRACTOR
					Integer iPosIni = posicio + caixa;
					Integer iTextMotiu = posicio + texttitols;
					
					String textCaixa = "LEFT\r\n";
					textCaixa +=	"BOX 0 "+posicio+" 575 "+iPosIni+" 0\r\n";
					textCaixa +=	"SETBOLD 0\r\n";
					textCaixa +=	"CENTER\r\n";
					zebraPrinterConnection.write(textCaixa.getBytes());
					
					textAux = "TEXT 5 0 0 "+iTextMotiu.toString()+" ";
					zebraPrinterConnection.write(textAux.getBytes());
					zebraPrinterConnection.write(convertAscii(getString(R.string.pa_infractor)));
					textAux = "\r\n";
					zebraPrinterConnection.write(textAux.getBytes());
					
					posicioSignatura = iPosIni + 140;
					textAux = textCaixa + "BOX 0 "+iPosIni+" 575 "+posicioSignatura.toString()+" 0\r\n";
					zebraPrinterConnection.write(textAux.getBytes());
					
					//Escriu NIF i NOM INFRACTOR
					String sinfo_nomcomplet = denuncia.getNif()+" "+denuncia.getAp1()+" "+denuncia.getAp2()+", "+denuncia.getNom();
					
					// Offender lines step down one 33-dot row each: they sit 43, 76 and 109 dots
					// below the section top, inside the box ending 173 dots below it.
					iTextMotiu+= caixa; 
					textAux = "TEXT 7 0 0 "+iTextMotiu.toString()+" ";
					zebraPrinterConnection.write(textAux.getBytes());
					zebraPrinterConnection.write(convertAscii(sinfo_nomcomplet));
					textAux = "\r\n";
					zebraPrinterConnection.write(textAux.getBytes());
					
					//Escriu CARRER INFRACTOR
					String sCarrer = denuncia.getSiglaCarrerInfractor()+" "+denuncia.getCarrerInfractor()+", "+denuncia.getNumCarrerInfractor()
							+" "+denuncia.getEscala()+" "+denuncia.getPis()+" "+denuncia.getPorta();
					
					iTextMotiu+= caixa; 
					textAux = "TEXT 7 0 0 "+iTextMotiu.toString()+" ";
					zebraPrinterConnection.write(textAux.getBytes());
					zebraPrinterConnection.write(convertAscii(sCarrer));
					textAux = "\r\n";
					zebraPrinterConnection.write(textAux.getBytes());
					
					//Escriu POBLACIÓ INFRACTOR
					String sCP = denuncia.getCp()+" "+denuncia.getNomPoblacio()+" ("+denuncia.getProvincia()+", "+denuncia.getPais()+")";
					
					iTextMotiu+= caixa; 
					textAux = "TEXT 7 0 0 "+iTextMotiu.toString()+" ";
					zebraPrinterConnection.write(textAux.getBytes());
					zebraPrinterConnection.write(convertAscii(sCP));
					textAux = "\r\n";
					zebraPrinterConnection.write(textAux.getBytes());
					
					posicioSeguent = iTextMotiu;
				 }	 
			
	      zebraPrinterConnection.write("! 0 200 200 400 1\r\n".getBytes());

	      // These positions lay out the plain signature box used when no images are printed: a
	      // 33-dot title row from posicioSignatura, then a 160-dot area below it.
	      Integer iPosExtraIni = posicioSignatura + 33;
	      Integer iTextFirmes = posicioSignatura + 10;
	      boolean resultTaskImatge;
	      
	      String signaturadigital = null;
	      try {
	      	signaturadigital = IniciBBDD.institucio.getSignaturaDigital();
		  } catch (Exception e) {
		  }
	      
		  // Signature images are tried only when getSignaturaDigital returns "1"; if that lookup
		  // fails, the value stays null and the plain box is used.
		  if (signaturadigital != null && signaturadigital.equals("1")){
		      showProgress(R.string.print_signatura);
		      resultTaskImatge = doPrintSignaturaIMG(posicioSignatura,zebraPrinterConnection);
		      
		      // Images take a 33-dot label row plus a 191-dot image row, so the next section
		      // starts 224 dots below posicioSignatura.
		      if (resultTaskImatge){  
		          posicioSeguent = posicioSignatura + 33 + 191;  
		      }
		  } else {
			  resultTaskImatge = false;
		  }
	      
	      // The plain fallback also runs when doPrintSignaturaIMG returned false because the first
	      // agent's signature was missing.
	      if (!resultTaskImatge){	      	  
	    	  //Part superior imprimeix firmes agents		
	    	  String textCaixa = "! 0 200 200 400 1\r\n";
	    	  textCaixa += "LEFT\r\n";
	    	  textCaixa += "BOX 0 "+posicioSignatura+" 575 "+iPosExtraIni+" 0\r\n";
	    	  textCaixa += "SETBOLD 0\r\n";
	    	  textCaixa += "CENTER\r\n";
	    	  zebraPrinterConnection.write(textCaixa.getBytes());
			
	    	  textAux = "TEXT 5 0 0 "+iTextFirmes.toString()+" ";
	    	  zebraPrinterConnection.write(textAux.getBytes());
	    	  zebraPrinterConnection.write(convertAscii(getString(R.string.pa_firmes)));
	    	  textAux = "\r\n";
	    	  zebraPrinterConnection.write(textAux.getBytes());
	    	  
	    	  posicioSeguent = iPosExtraIni + 160;
		
	    	  textPrevi = textCaixa + "BOX 0 "+iPosExtraIni+" 575 "+posicioSeguent.toString()+" 0\r\n";
    		  zebraPrinterConnection.write(textPrevi.getBytes());
    		  
    		  Integer posextraCaixa = iTextFirmes + 33;
    		  textAux = "TEXT 7 0 0 " + posextraCaixa.toString() + " ";
        
    		  // The explanatory line depends on InfraccioBBDD.IdTipusDenunciant:
    		  // pa_firmes_info_agnotif when it is positive, pa_firmes_info_agdenun otherwise. The
    		  // agent code goes one row lower at x 450.
    		  if (InfraccioBBDD.IdTipusDenunciant > 0){
    			  zebraPrinterConnection.write(textAux.getBytes());
    			  zebraPrinterConnection.write(convertAscii(getString(R.string.pa_firmes_info_agnotif)));
    			  zebraPrinterConnection.write("\r\n".getBytes());
    		  }else {
    			  zebraPrinterConnection.write(textAux.getBytes());
    			  zebraPrinterConnection.write(convertAscii(getString(R.string.pa_firmes_info_agdenun)));
    			  zebraPrinterConnection.write("\r\n".getBytes());
    		  }
    		  
    		  textAux = "TEXT 7 0 450 "+(posextraCaixa + 33)+" ";
    		  zebraPrinterConnection.write(textAux.getBytes());
    		  zebraPrinterConnection.write(convertAscii(denuncia.getCodiagent()));
    		  textAux = "\r\n";
    		  zebraPrinterConnection.write(textAux.getBytes());
    	  } else {
    		  textPrevi = "! 0 200 200 400 1\r\n";
    	  }
			}
	     
	      // Any non-zero getPagCodiBarres adds the payment section: a black title band, a
	      // four-column box 66 dots tall from newPosicio + 33, a title row and a value row.
	      if (IniciBBDD.institucio.getPagCodiBarres() != 0){
	    	  //Defineix recuadre dades de pagament
	    	  Integer newPosicio = posicioSeguent + 10;
	    	  Integer xTitolPagament = newPosicio + caixa;
	    	  Integer iPosExtraCaixa = newPosicio + 99;
	    	  
	    	  //Envia el text de pagament
	    	  textAux = "CENTER\r\n"; 
	    	  zebraPrinterConnection.write(textAux.getBytes());
	    	  // The title is written before the INVERSE-LINE below. CPCL inverts only objects
	    	  // already drawn inside that line's area, so this order prints the title white on the
	    	  // black 33-dot band.
	    	  textAux = "TEXT 5 0 0 "+(newPosicio +texttitols)+" ";
	    	  zebraPrinterConnection.write(textAux.getBytes());
	    	  zebraPrinterConnection.write(convertAscii(getString(R.string.pa_pagament)));
			  textAux = "\r\n";
			  zebraPrinterConnection.write(textAux.getBytes());

	    	  //Preparar dades de pagament capçaleres
			  textAux = textPrevi + "LEFT\r\n";
			  textAux +=	"INVERSE-LINE 0 "+newPosicio+" 575 "+newPosicio+" "+caixa+"\r\n";
	    	  textAux +=	"BOX 0 "+xTitolPagament+" 130 "+iPosExtraCaixa+" 0\r\n";
	    	  textAux +=	"BOX 130 "+xTitolPagament+" 198 "+iPosExtraCaixa+" 0\r\n";
	    	  textAux +=	"BOX 198 "+xTitolPagament+" 445 "+iPosExtraCaixa+" 0\r\n";		  
	    	  textAux +=	"BOX 445 "+xTitolPagament+" 575 "+iPosExtraCaixa+" 0\r\n";
	    	  
	    	  // Titles sit 10 dots into the header row at posicio; values go one row lower at
	    	  // posicioPagament, which the date line below also measures from.
	    	  posicio = xTitolPagament + 10;
	    	  posicioPagament = posicio + caixa;
	    	  //Text títols pagament
	    	  textAux +=	"SETBOLD 0\r\n";
	    	  textAux +=	"TEXT 5 0 0 "+posicio+" ";
				textAux +=	getString(R.string.pa_emissora)+"\r\n";
				textAux +=	"TEXT 5 0 133 "+posicio+" "+getString(R.string.pa_mod)+"\r\n"; 
				zebraPrinterConnection.write(textAux.getBytes());
				
				textAux = "TEXT 5 0 235 "+posicio+" ";
				zebraPrinterConnection.write(textAux.getBytes());
				zebraPrinterConnection.write(convertAscii("REFER"));
				textAux = "\r\n";
				zebraPrinterConnection.write(textAux.getBytes());
				
				// The heading is sent as three TEXT commands: REFER, then È two dots higher at x
				// 317, then NCIA at x 332. The accented letter is placed on its own, and
				// convertAscii sends it as its single Latin-1 byte.
				textAux = "TEXT 5 0 317 "+(posicio - 2)+" ";
				zebraPrinterConnection.write(textAux.getBytes());
				zebraPrinterConnection.write(convertAscii("\u00c8"));
				textAux = "\r\n";
				zebraPrinterConnection.write(textAux.getBytes());
				
				textAux = "TEXT 5 0 332 "+posicio+" ";	    			
				zebraPrinterConnection.write(textAux.getBytes());
				zebraPrinterConnection.write(convertAscii("NCIA"));
				textAux = "\r\n";
				zebraPrinterConnection.write(textAux.getBytes());
				
				textAux = "SETBOLD 0\r\n";
				//Text informació pagament
				textAux += "TEXT 0 3 15 "+posicioPagament+" "+IniciBBDD.institucio.getPagEmisora();
    			textAux +=	"\r\nTEXT 0 3 157 "+posicioPagament+" "+IniciBBDD.institucio.getPagModalitat();  			
    			textAux +=	"\r\nTEXT 0 3 215 "+posicioPagament+" "+denuncia.getRefambbon()+"\r\n";
				    
    			// auxInfrac[6] equal to "0" selects the pa_import heading and any other value
    			// pa_import_dte; a null entry throws and ends the print.
    			if (PreviewActivity.auxInfrac[6].equals("0")){
    				textAux +=	"SETBOLD 0\r\n";
					textAux +=	"TEXT 5 0 448 "+posicio+" "+getString(R.string.pa_import)+"\r\n";				
    			}else{
    				textAux +=	"SETBOLD 0\r\n";
					textAux +=	"TEXT 5 0 448 "+posicio+" "+getString(R.string.pa_import_dte)+"\r\n";
    			}
				textAux +=	"SETBOLD 0\r\n";
				zebraPrinterConnection.write(textAux.getBytes());
				
				Integer xTitolImport = posicioPagament - 7;
				textAux = "TEXT 0 3 462 "+posicioPagament+" "+Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc());
				zebraPrinterConnection.write(textAux.getBytes());
				textAux = "\r\n";
				zebraPrinterConnection.write(textAux.getBytes());

				// cc follows the amount at 448 + 14 + 16 dots per character, 7 dots above the
				// amount line; a 5-character amount puts it at x 542.
				int xx = Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc()).length()*16;
				int xImportPagament = 448 + 14 +xx;
				
				textAux = "TEXT 0 3 "+xImportPagament+" "+xTitolImport+" ";
				zebraPrinterConnection.write(textAux.getBytes());
				zebraPrinterConnection.write(cc);
				textAux = "\r\n";
				zebraPrinterConnection.write(textAux.getBytes());
	    	
	      }    
	      
	      // Only when getPagCodiBarres is 1. The infraction date, parsed as dd/MM/yyyy, plus
	      // getPagNumDiesDcteImpTicket days is printed 55 dots below the payment values;
	      // Calendar.add rolls months and years over as needed. A date in another form throws
	      // ParseException and ends the print through the outer catch.
	      if (IniciBBDD.institucio.getPagCodiBarres() == 1){
		      String dataLimit = denuncia.getDataInfraccio();
		      SimpleDateFormat formatter ; 
		      Date date ; 
		      formatter = new SimpleDateFormat("dd/MM/yyyy");		      
	    	  date = formatter.parse(dataLimit);
			  
			  Calendar c = Calendar.getInstance();
		      c.setTime(date); 
		      c.add(Calendar.DAY_OF_YEAR, IniciBBDD.institucio.getPagNumDiesDcteImpTicket());
			  
			  String output = formatter.format(c.getTime());
			  
			  posicio = posicioPagament + 55;
			  
			  String sDteDate = getString(R.string.pa_datafipagdte)+output;
			  
			  textAux = "TEXT 7 0 0 "+posicio.toString()+" "+sDteDate+"\r\n";		
			  zebraPrinterConnection.write(textAux.getBytes());
	      }
	      
	      // The footer goes one 33-dot row below its anchor. Without barcode payment the anchor is
	      // posicioSeguent. Otherwise it is the payment title line, or the date line when
	      // getPagCodiBarres is 1.
	      if (IniciBBDD.institucio.getTxtPeu() != null && !IniciBBDD.institucio.getTxtPeu().equals("")){
	    	  if (IniciBBDD.institucio.getPagCodiBarres() == 0){
	    		  posicio = posicioSeguent;
	    	  }
	    	  posicio = posicio + 33;	  
		      textAux = "TEXT 7 0 0 "+posicio.toString()+" "+IniciBBDD.institucio.getTxtPeu()+"\r\n";		
		      zebraPrinterConnection.write(textAux.getBytes());
	      }
	      
	      // Darrer bloc; es torna a enviar abans de PRINT
	      String textFinal;
	      // Code 128 barcode from getBarCodeNumber, 100 dots tall and 70 dots below posicio, with
	      // readable text 7 dots under it. The text drops the last 2 characters when
	      // getPagModalitat is "2" and the last 3 otherwise; a shorter code throws and ends the
	      // print.
	      if (IniciBBDD.institucio.getPagCodiBarres() != 0){
				String sCodiBarres = denuncia.getBarCodeNumber();

				Integer ibaseCodi = posicio + 70; 
				  
				  //Imprimeix el text
				  textFinal = "CENTER\r\n";
				  textFinal += "BARCODE 128 1 1 100 0 "+ ibaseCodi.toString() + " " + sCodiBarres + "\r\n";
				  
				  int shiftY = 107;
				  posicio = ibaseCodi + shiftY;
				  
					if (IniciBBDD.institucio.getPagModalitat().equals("2")){
						textFinal += "TEXT 7 0 0 "+posicio.toString()+" "+sCodiBarres.substring(0, sCodiBarres.length()-2)+"\r\n";
					}else{
						textFinal += "TEXT 7 0 0 "+posicio.toString()+" "+sCodiBarres.substring(0, sCodiBarres.length()-3)+"\r\n";
					}
	      }else {
	    	  textFinal = "";
		  }
	      zebraPrinterConnection.write(textFinal.getBytes());
	      
	      if (NovaDenTab.TipusButlleti.equals("Z")){
	    	  if (!denuncia.getZbimpanul().equals("") && !denuncia.getZbimpanul().equals("0,00")){
	    		  // Runs for Z bulletins whose getZbimpanul is neither empty nor "0,00". With
	    		  // posicio P: title at P + 40; a black band from P + 90 holding pa_expedient; a
	    		  // code box from P + 123 to P + 173 with the code at P + 133; a second band
	    		  // holding the amount and date titles at P + 183; value boxes from P + 206 to P +
	    		  // 239 with values at P + 216. posicio then ends at P + 266.
	    		  Integer textTItols = posicio + 40;
			      Integer textAnul = textTItols + 50;
			      Integer textFiText = textAnul + 10; 
			      
			      textAux = "CENTER\r\n"; 
			      zebraPrinterConnection.write(textAux.getBytes());
			      
			      textAux = "SETBOLD 1\r\n"; 
				  zebraPrinterConnection.write(textAux.getBytes());
				  
			      textAux = "TEXT 5 2 0 "+textTItols+" ";
				  zebraPrinterConnection.write(textAux.getBytes());
				  zebraPrinterConnection.write(convertAscii(getString(R.string.pa_anulacio)));
				  textAux = "\r\n";
				  zebraPrinterConnection.write(textAux.getBytes());
				  
				  Integer topCaixa = textAnul + 33;
				  Integer baseCaixa = topCaixa + 50; 
				  Integer baseSegonaCaixa = baseCaixa + 33;
				  
				  Integer imparticionsup = baseSegonaCaixa + 33;
				  
				  Integer posiciotextimport = topCaixa + 10 + 50;
				  
				  textAux = "LEFT\r\n";
				  textAux +=	"SETBOLD 0\r\n";
				  textAux +=	"BOX 0 "+textTItols.toString()+" 575 "+textAnul.toString()+" 0\r\n";
				  textAux +=	"CENTER\r\n";
				  textAux +=	"TEXT 5 0 0 "+textFiText.toString()+" "+getString(R.string.pa_expedient)+"\r\n";
				  textAux +=	"LEFT\r\n";
				  //Imports avisos
				  textAux +=	"TEXT 5 0 95 "+posiciotextimport+" "+getString(R.string.pa_impanul)+"\r\n";
				  textAux +=	"TEXT 5 0 350 "+posiciotextimport+" "+getString(R.string.pa_dataanul)+"\r\n";
				  
				  // Both INVERSE-LINE commands come after the texts they cover in this string, so
				  // pa_expedient and the two value titles print white on black.
				  textAux +=	"INVERSE-LINE 0 "+textAnul.toString()+" 575 "+textAnul.toString()+" 33\r\n";
				  textAux +=	"BOX 0 "+topCaixa.toString()+" 575 "+baseCaixa.toString()+" 0\r\n";
				  textAux +=	"INVERSE-LINE 0 "+baseCaixa.toString()+" 575 "+baseCaixa.toString()+" 33\r\n";
				  textAux +=	"BOX 0 "+baseSegonaCaixa+" 280 "+imparticionsup+" 0\r\n";
				  textAux +=	"BOX 280 "+baseSegonaCaixa+" 575 "+imparticionsup+" 0\r\n";
				
				  zebraPrinterConnection.write(convertAscii(textAux));
				  
				  posiciotextimport = posiciotextimport+33;
				  Integer posicioClau = topCaixa + 10;
				  String Butcodiclau;
				  // getEntitatCodiAnulacio selects the source of the code: "0" derives it from the
				  // bulletin number, "1" from the fine type, terminal id, date and time. A
				  // three-character terminal id with a leading zero loses that zero, so "012"
				  // becomes "12"; a non-numeric id makes parseInt throw and ends the print.
				  if (denuncia.getEntitatCodiAnulacio().equals("0")){
					  //Número butlleta
					  Butcodiclau = UtlButlleti.getClauAnulacio(denuncia.getButlleti());
					  // Font 0 size 6 with SETBOLD 2 prints the code large; the trailing LEFT and
					  // SETBOLD 0 reset justification and bold for the amount text.
					  textAux = "CENTER\r\nSETBOLD 2\r\nTEXT 0 6 0 "+posicioClau+" "+Butcodiclau+"\r\n";
					  textAux +="LEFT\r\nSETBOLD 0\r\n"; 
				  }else if (denuncia.getEntitatCodiAnulacio().equals("1")){
					  //Número expedient
					  String CodiTerminal = Principal.idterminal;
					  if (Principal.idterminal.length() == 3){
						  if (Principal.idterminal.startsWith("0")){
							  CodiTerminal = (Principal.idterminal).substring(1, 3);
						  }
					  }
					  String TipusExped = UtlButlleti.getFineType(denuncia.getIdInfraccio());
					  UtlButlleti.getTempsAnulacio(denuncia.getIdInfraccio());		
									  
					  Butcodiclau = UtlButlleti.getClauAnulacioParkeonActualitzat(0, TipusExped, Integer.parseInt(CodiTerminal), denuncia.getDataInfraccio(), denuncia.getHorainfrac(), false);
					  
					  textAux = "CENTER\r\nSETBOLD 2\r\nTEXT 0 6 0 "+posicioClau+" "+Butcodiclau+"\r\n";
					  textAux +="LEFT\r\nSETBOLD 0\r\n";
				  }

				  // cc follows the annulment amount at 95 plus 16 dots per character, 8 dots above
				  // the amount line.
				  int xValor = 95+ (Utilities.FormatStrToStrMoneda(denuncia.getZbimpanul()).length()*16);

				  zebraPrinterConnection.write(textAux.getBytes());

				  textAux = "TEXT 0 3 95 "+posiciotextimport.toString()+" "+Utilities.FormatStrToStrMoneda(denuncia.getZbimpanul());
				  zebraPrinterConnection.write(textAux.getBytes());
				  textAux = "\r\n";
				  zebraPrinterConnection.write(textAux.getBytes());
							
				  ////////////////////////SIMBOL EURO/////////////////////////////
				  textAux = "TEXT 0 3 "+xValor+" "+(posiciotextimport-8)+" ";
				  zebraPrinterConnection.write(textAux.getBytes());
				  zebraPrinterConnection.write(cc);
				  textAux = "\r\n";
				  zebraPrinterConnection.write(textAux.getBytes());
				  ////////////////////////SIMBOL EURO/////////////////////////////
				  
				  textFinal =	"TEXT 0 3 300 "+posiciotextimport.toString()+" "+denuncia.getZbdataanul()+"\r\n";  	   
				  // The annulment date replaces textFinal, so the two later writes of textFinal
				  // send this line instead of the barcode text.
				  posicio = posiciotextimport+50;
	    	  }
	      }
	      // textFinal is the annulment date line when the block above ran; otherwise it still
	      // holds the barcode text, or is empty, and that is sent once more.
	      zebraPrinterConnection.write(textFinal.getBytes());
	      
	      //Impressió text linia TIPUS
	      if (NovaDenTab.TipusButlleti.equals("Z")){
	    	  // Z bulletins get an empty 150-dot box under the last content.
	    	  Integer textFi = posicio + 150; 		      
			  textFinal = "LEFT\r\n";
			  textFinal +=	"SETBOLD 0\r\n";
			  textFinal +=  "BOX 0 "+posicio+" 575 "+textFi+" 0\r\n"; 
			  zebraPrinterConnection.write(textFinal.getBytes());
		  }
	      
	      //Impressió text legal
	      if (IniciBBDD.institucio.isOpc_textLegal()){
	    	  // With the legal-text option on, a setting that is null, empty or 10 characters or
	    	  // shorter prints the txtDenstring.txt image 40 dots below posicio; a longer setting
	    	  // is printed as text lines.
	    	  if (IniciBBDD.institucio.getTextLegal() == null || IniciBBDD.institucio.getTextLegal().equals("") || IniciBBDD.institucio.getTextLegal().length() <= 10){
	    		  showProgress(R.string.printing_textlegal);
	    		  doPrintTextLegalImg(zebraPrinterConnection, posicio + 40);
	    	  }else{
				  showProgress(R.string.printing_textlegal);
				  textAux = "LEFT\r\n";
				  zebraPrinterConnection.write(textAux.getBytes());
	    	  
				  textAux = "SETBOLD 0\r\n";
				  zebraPrinterConnection.write(textAux.getBytes());
        
				  Integer iLegalPosIni = posicio + 20;

	    		  String finalTextLegal = IniciBBDD.institucio.getTextLegal();
					 if(finalTextLegal.length() > 0){ 
						 // While more than 48 characters remain, the text up to the next newline
						 // is printed and then removed along with that newline. Each line goes 22
						 // dots lower, the first at posicio + 42, and one leading space is
						 // dropped. Example: "AB\nrest" prints AB and continues with "rest". A
						 // remainder over 48 characters with no newline makes indexOf return -1,
						 // so substring throws and the outer catch ends the print.
						 int llargda = 48;
		    			if (finalTextLegal.length() > llargda) {		
							while (finalTextLegal.length() > llargda) {		
								iLegalPosIni += 22; 
								int index = finalTextLegal.indexOf("\n");
								String linea = finalTextLegal.substring(0, index);
								linea = linea.replaceFirst ("\n", "");
								finalTextLegal = finalTextLegal.substring(linea.length());
								finalTextLegal = finalTextLegal.replaceFirst ("\n", "");
							try
					  		{	  
								if (linea.startsWith(" ")){
									linea = linea.replaceFirst (" ","");
								}	
								textAux = "TEXT 7 0 0 "+iLegalPosIni.toString()+" ";
								zebraPrinterConnection.write(textAux.getBytes());
								zebraPrinterConnection.write(convertAscii(linea));
								textAux = "\r\n";
								zebraPrinterConnection.write(textAux.getBytes());
						    }
					  		catch (ZebraPrinterConnectionException e) {
					  			e.printStackTrace();
					  		}
						  } 
					  }
						// What is left, 48 characters or fewer, is printed 20 dots below the last
						// line.
						if (finalTextLegal.length()>0){
							textAux = "TEXT 7 0 0 "+(iLegalPosIni + 20)+" ";
							zebraPrinterConnection.write(textAux.getBytes());
							zebraPrinterConnection.write(convertAscii(finalTextLegal));
							textAux = "\r\n"; 
							zebraPrinterConnection.write(textAux.getBytes());
						}
					 }
	    	 }		    
	      }
	      
			zebraPrinterConnection.write(textFinal.getBytes());		

			// PRINT closes the CPCL label so the printer outputs everything sent since the header;
			// the connection is then closed for this print.
			textAux = "PRINT\r\n";
			zebraPrinterConnection.write(textAux.getBytes());

			zebraPrinterConnection.close();
	   }catch (Exception e) {
		   // Any failure above ends up here: mPrintError stops the print thread from navigating,
		   // and the error dialog finishes the activity when dismissed. e.getMessage() can be
		   // null, which leaves the dialog without text.
		   e.printStackTrace();
		   mPrintError = true;
		   error(R.drawable.printer, e.getMessage());
		   if (zebraPrinterConnection != null) {
			   try {
				   zebraPrinterConnection.close();
			   } catch (ZebraPrinterConnectionException ce) {
			   }
		   }
		}
  
	}	
    
	/**
	 * Wraps one bitmap for conversion to a CPCL EG command. The constructor only logs the size;
	 * with a null bitmap, the conversion later returns an empty string.
	 */
	private class ParseBitmap {
        private static final String TAG = "ParseBitmap";
        private Bitmap m_bmp;
        private String m_data;
        public ParseBitmap(Bitmap bmp) {
            try {
                m_bmp = bmp;
                String h = Integer.toString(m_bmp.getHeight());
                Log.d(TAG, "Height:" + h);
                h = Integer.toString(m_bmp.getWidth());
                Log.d(TAG, "Widht:" + h);
            } catch (Exception e) {
                String msg = e.getMessage();
                Log.d(TAG, msg);
            }
        }
 
        /**
         * Returns "EG <bytes per row> <height> <x> <y> <hex>" followed by CRLF. Darkness is 255
         * minus the mean of red, green and blue, and a value of 128 or more sets the pixel's bit,
         * most significant bit first. So black (255) and grey 127,127,127 (128) print, while
         * 200,200,200 (55) does not. Alpha is ignored, so a transparent pixel stored as 0 prints
         * black.
         */
        public  String ExtractGraphicsDataForCPCL(int offsetx, int offsety) {
            m_data = "";
 
            try {
                int l = 0;
                int t = 0;

                // 8 - width % 8 equals 8 for an exact multiple, which keeps the width. Otherwise
                // the missing pixels are added as white padding: 191 becomes 192, giving 24 bytes
                // per row.
                int width = (8 - (m_bmp.getWidth() % 8));
                if (width == 8) {
                    width = m_bmp.getWidth();
                } else {
                    width = (width + m_bmp.getWidth());
                }
                m_data = "EG "+ Integer.toString(width / 8) + " " + Integer.toString(m_bmp.getHeight()) + " " + Integer.toString(offsetx) + " "+ Integer.toString(offsety) + " " ;
                for (t = 0; t < m_bmp.getHeight(); t++) {
                    int nfila = 128;
                    int ncolumna = 0;
                    for (l = 0; l < width; l++) {
                        int nalt = 0;
                        if (l < m_bmp.getWidth()) {
                            int pixel = m_bmp.getPixel(l, t);
                            nalt = Color.red(pixel) + Color.green(pixel);
                            nalt = 255 - ((nalt + Color.blue(pixel)) / 3);
                        }
                        if (nalt >= 128) {
                            ncolumna += nfila;
                        }
                        nfila = (nfila >> 1);
                        // After eight pixels the byte is emitted as two uppercase hex digits and
                        // reset; the padded width is a multiple of 8, so each row ends on a full
                        // byte.
                        if (nfila == 0) {
                            String str = LeftPad(Integer.toHexString(ncolumna));
                            m_data += str.toUpperCase();
                            nfila = 128;
                            ncolumna = 0;
                        }
                    }
                }
                m_data += "\r\n";
            } catch (Exception e) {
               // On any failure the result is an empty string instead of EG data, so the caller
               // sends no image data.
               m_data = "";
            }
            return m_data;
        }
        
        /**
         * Pads a one-digit hex value to two digits, e.g. "5" to "05"; values range from 0 to 255,
         * so two digits always suffice.
         */
        private String LeftPad(String str) {
            if (str.length() == 1) {
                return "0" + str;
            }
            return str;
        }
    }	
    
	/**
	 * Produces the same EG command as ParseBitmap.ExtractGraphicsDataForCPCL for a bitmap at x and
	 * y, but with lowercase hex digits. Any exception, such as a null bitmap, returns an empty
	 * string.
	 */
	public String DrawBitmap(Bitmap mbitmap, int x, int y)
	{
		String cpclData = "";
		try
		{
			int p = (8 - (mbitmap.getWidth() % 8));
			int p2;
			if (p == 8) { p2 = mbitmap.getWidth(); }
			else { p2 = (p + mbitmap.getWidth()); }

			int data;
			cpclData  =  "EG " + (p2 / 8) + " " + mbitmap.getHeight() + " " + x + " " + y + " ";

			for (int i = 0; i < mbitmap.getHeight(); i++) {
				data = 128;
				int dataint = 0;
				for (int j = 0; j < p2; j++) {
					if (j < mbitmap.getWidth()) {
						int a = (255 - ((Color.red(mbitmap.getPixel(j, i)) + Color.green(mbitmap.getPixel(j, i)) + Color.blue(mbitmap.getPixel(j, i))) / 3));
						if (a >= 128) { dataint = (dataint + data); }
					}
					data = (data >> 1);
					if (data == 0) {
						String str = Integer.toHexString(dataint);
						if (str.length() == 1) { str = "0" + str; }
						cpclData += str;
						data = 128;
						dataint = 0;
					}
				}
			}
			cpclData += "\r\n";
		} catch (Exception e) { cpclData = ""; }
		return cpclData;
	} 
	
  /**
   * Maps each char to exactly one byte, so the array is as long as the string. Codes below 256
   * become their Latin-1 byte, e.g. é becomes 0xE9. Higher codes keep only their low byte, since
   * subtracting 256 leaves it unchanged, so U+0141 becomes 0x41. A null string throws.
   */
  public byte[] convertAscii(String str) {
	  int len = str.length();
	  
	  byte[] b = new byte[len];
	  
	  for (int i = 0; i < len; i++) {
		  char ch = str.charAt(i);
		  int val3 = ((int) ch);
		  
		  if (val3 < 256) {
			  b[i] = (byte) val3;
	      }else {
			   int nval4 = val3 - 256;
			   b[i] = (byte) nval4;
	      }
	  }
	  return b;
  }
  
	 /**
	  * zebra() declares a local variable with the same name, which hides this field inside that
	  * method.
	  */
	 protected ZebraPrinterConnection zebraPrinterConnection;
	 protected ZebraPrinter printer;
	 /**
	  * Written by mConnectThread and read by zebra() on the print thread.
	  */
	 private String MACaddress;
	 private IBluetoothConnector mBthConnector;
	 private Printer mPrinterDPP;
	 private PrinterInformation mPrinterDPPInfo;
	 
	public int valor;
    public int AlcadaCamp;
}
