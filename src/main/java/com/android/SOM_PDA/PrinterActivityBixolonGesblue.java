/*
 * Connects to a Bluetooth receipt printer through BixolonPrinter and reacts to the library's
 * callback messages on mHandler300. onCreate builds the printer with that handler and connects to
 * a fixed address. Message 7 connects to the first paired device named "SPP-R300". Message 1
 * prints a short header and sets EstatEnviat. Message 8 disconnects and drops the printer object.
 * onDestroy disconnects whatever printer is still held, so the field being null means there is
 * nothing left to close.
 */
package com.android.SOM_PDA;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.bixolon.printer.BixolonPrinter;
import com.zebra.android.comm.ZebraPrinterConnection;
import com.zebra.android.printer.ZebraPrinter;

import java.util.Set;

public class PrinterActivityBixolonGesblue extends Activity
{

	protected ZebraPrinterConnection zebraPrinterConnection;
	protected ZebraPrinter printer;
	private String sImpresora;
	private String strDate2;

	private String strDate;
	private String vAnulacio;
	private String vAnulacio2;
	private boolean estaEnviat;
	private String NumeroCarrer;

	private Bitmap m_bmp;

	private String sCodibarresservicaixa;
	private String sValorservicaixa;
	private boolean PrimerPas;

	private String sLogosmarques;
	private String sAdrecaqr;
	private String sIconesgenerics;
	private String sLogoqr;
	private String sImportanulacio;

	private String precepte;
	private boolean estatDenuncia;
	private String Codibarresvisible;

	private static final String TAG = "Imprimir";

	private String TextPeu;
	private String ContPeu;
	private String Textcap;

	private boolean EstatEnviat;

	private BixolonPrinter mBixolonPrinter;
	
	private String address;
	
	String svrEmissora;
	String svrImport;
	String svrDataLimit;
	String svrIdentificacio;
	String svrReferencia;
	String svrCRP;
	String sTerminal;
	String sConcenssio;

	private final Handler mHandler = new Handler();
	/**
	 * Every message returns true, so the handler reports each one as consumed, including codes the
	 * switch does not list.
	 */
	private final Handler mHandler300 = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch(msg.what)
			{
				// set of paired Bluetooth devices
				case 7:

					// The cast relies on message 7 carrying a Set of BluetoothDevice in obj; the
					// inner break stops at the first matching name, and the outer break leaves the
					// switch.
					for (BluetoothDevice device : (Set<BluetoothDevice>)msg.obj) {
						if(device.getName().equals("SPP-R300")){
							Toast.makeText(getApplicationContext(), "ok." , Toast.LENGTH_SHORT).show();
							mBixolonPrinter.connect(device.getAddress());
							break;
						}
					}					
					break;
					
				case 1:
				
					
					try
					{
						mBixolonPrinter.setSingleByteFont(19);
						mBixolonPrinter.setPrintArea(20, 0, 0, 0);
						mBixolonPrinter.printText("            DENUNCIA\n", 0, 0, 0, false);
						mBixolonPrinter.lineFeed(2, false);
						EstatEnviat = true;
						Log.i(TAG, "S'ha impres la denuncia 300 numero ");					

					}
					catch(Exception ex)
					{
						Log.e(TAG, "Error imprimint la denuncia 300", ex);
						// The flag is set on failure too, so it marks that an attempt ended rather
						// than that printing worked; clearing the printer makes onDestroy skip its
						// disconnect.
						EstatEnviat = true;
						mBixolonPrinter = null;
						
					}
					break;

				// text to show from the printer
				case 5:
					Toast.makeText(getApplicationContext(), msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
					break;

				// printing finished
				case 8:
					mBixolonPrinter.disconnect();

					// Nulling after the disconnect keeps onDestroy from disconnecting the same
					// printer a second time.
					mBixolonPrinter = null;

					Toast.makeText(getApplicationContext(), "PRINT COMPLETE",Toast.LENGTH_LONG).show();
					break;
			}
			return true;
		}
	});

	@Override
	protected void onDestroy()
	{
		// The check is needed because message 8 and the print error path both leave the field
		// null.
		if (mBixolonPrinter != null)
		{
			mBixolonPrinter.disconnect();
		}
		super.onDestroy();
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.printer);

		// The printer is created before connect so that connection events have an instance to act
		// on, and they all arrive on mHandler300.
		mBixolonPrinter = new BixolonPrinter(this, mHandler300, null);

		mBixolonPrinter.connect("74:f0:7d:e1:70:e0");
		
		
	}

}
