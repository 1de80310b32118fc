package com.android.SOM_PDA.Bluetooth.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.Denuncia;
import com.SessionSingleton;
import com.SingletonDenuncia;
import com.android.SOM_PDA.Bluetooth.CustomBluetoothManager;
import com.android.SOM_PDA.BluetoothDevice;
import com.android.SOM_PDA.IniciBBDD;
import com.android.SOM_PDA.PreviewActivity;
import com.android.SOM_PDA.PrinterActivityBixolon;
import com.android.SOM_PDA.PrinterActivityDPP250_Castelldefels;
import com.android.SOM_PDA.PrinterActivityDPPzonaPort;
import com.android.SOM_PDA.PrinterActivityOLOT;
import com.android.SOM_PDA.PrinterActivityRebutDPP;
import com.android.SOM_PDA.PrinterActivityZebraPolicia;
import com.android.SOM_PDA.PrinterActivityZebraZB;
import com.android.SOM_PDA.Printers.Activities.PrinterActivityDPP;
import com.android.SOM_PDA.Printers.Adapters.DeviceListViewAdapter;
import com.android.SOM_PDA.Printers.Entities.PrinterDades;
import com.android.SOM_PDA.Printers.Singletons.SingletonPrinter;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.SingletonInstitucion;
import com.beans.Institucio;
import com.utilities.Utilities;

import java.util.ArrayList;

public class ScanActivity extends Activity {
	private Institucio institucio;
	/**
	 * The string fields default to "" so that missing extras still leave usable values for the
	 * length checks and the printType switch in configureForRppImpr.
	 */
	private String printType ="";
	private String idBoletin="";
	private String printerModel="";
	private Button scanearButton;
	private ListView dispositivosListView;
	private DeviceListViewAdapter mAdapter;
	private ProgressDialog dialogConnecting;
	/**
	 * Set again in onResume and used as the window for dialogs and toasts raised from the manager
	 * callbacks.
	 */
	private ScanActivity context;
	private String referenciaPago="";
	/**
	 * Kept in a field so the worker thread in performConnection can report a failure through the
	 * same connectionFinnished path the manager uses.
	 */
	private CustomBluetoothManager.BluetoothCommunication bluetoothManagerEvents;
	/**
	 * setupFinnished overwrites this with the instance the manager passes back.
	 */
	private CustomBluetoothManager managerConexionBluetooth;
	private Denuncia denuncia = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.devices);
		context = this;
		
		institucio = SingletonInstitucion.getInstance().getInstitucio();
		
		// Runs before the manager is created because its callbacks use mAdapter and
		// dispositivosListView.
		setupViewElements();
		getExtrasFromActivity();

        bluetoothManagerEvents = new BluetoothManagerEvents();
        managerConexionBluetooth = CustomBluetoothManager.getInstance(this,bluetoothManagerEvents);
        managerConexionBluetooth.configureService();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    Utilities.SetIdioma(getApplicationContext());
	}
	
	@Override
	public void onResume(){
		super.onResume();
		context = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(dialogConnecting != null && dialogConnecting.isShowing()) { dialogConnecting.dismiss();}
		managerConexionBluetooth.releaseResources();
	}

	/**
	 * Preparamos los elementos de la vista.
	 */
	private void setupViewElements() {
		scanearButton = (Button) findViewById(R.id.scan_device);
		dispositivosListView = (ListView) findViewById(R.id.devices);
		
		dispositivosListView.setOnItemClickListener(dispositivoListElementClicked());
		scanearButton.setOnClickListener(scannerButtonClicked());

		// The adapter is not attached to the list here; setupFinnished and newDeviceFound call
		// setAdapter once devices are known.
		mAdapter = new DeviceListViewAdapter(this);
		mAdapter.clear();
	}

	/**
	 * Recuperamos y guardamos en variables miembros los extras pasados desde el activity anterior.
	 */
	private void getExtrasFromActivity() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Any exception stops reading, so the remaining fields keep their "" defaults and the
			// problem is only logged.
			try{
				if (extras.get("IMPRESSIO") != null) 
					printerModel = extras.getString("IMPRESSIO", "");
				if (extras.get("tip_impr") != null) 
					printType = extras.getString("tip_impr");
				if (extras.get("idbutlleti") != null) 
					idBoletin = extras.getString("idbutlleti");
				if (extras.get("ref_pag") != null) 
					referenciaPago = extras.getString("ref_pag");
			}catch (Exception e){
				Log.d("ScanActivity", "Faltan dades de extras de intent"+ e.getMessage());
			}
		}		
	}

	/**
	 * Acciones realizadas al pulsar una de las impresoras de la lista.
	 */
	private AdapterView.OnItemClickListener dispositivoListElementClicked() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> dialog, View view, int id, long arg3) {
					
				// The third listener argument is the clicked position, despite its name, and it
				// indexes the adapter.
				BluetoothDevice dev = (BluetoothDevice) mAdapter.getItem(id);
				performConnection(dev,getString(R.string.bluetooth_connecting_title),getString(R.string.bluetooth_connecting_description));
			}};
	}
	
	/**
	 * Acciones realizadas al pulsar el botón de escaneo de dispositivos.
	 */
	private View.OnClickListener scannerButtonClicked() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
								
				// ALL_CORRECT shows an indeterminate dialog and starts discovery;
				// deviceDiscoveryFinnished or pairingProcessFinnished later dismisses it. A
				// disabled location reruns configureService, whose outcome comes back through
				// setupFinnished.
				CustomBluetoothManager.ModulesStates state = managerConexionBluetooth.allModulesWorking(false);
				if(state == CustomBluetoothManager.ModulesStates.ALL_CORRECT) {
					dialogConnecting = ProgressDialog.show(context, getString(R.string.bluetooth_pairing_title),
							getString(R.string.bluetooth_pairing_description), true);
					managerConexionBluetooth.startDiscovery();
					
				} else if(state == CustomBluetoothManager.ModulesStates.LOCATION_NOT_ENABLED){
					managerConexionBluetooth.configureService();
				} else {
					showBluetoothConnectionError();
				}
			}

		};
	}

	/**
	 * Método que detecta las pulsaciones de teclas del dispositivo.
	 * @param keyCode
	 * 			Tecla pulsada
	 * @param event
	 * 			Evento asociado al evento de teclado.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){

		try
		{
			// Outside reprint mode, every key is consumed and ignored. In reprint mode, back opens
			// PreviewActivity and other keys get the default handling. An exception while reading
			// the session falls back to the default handling.
			if(SessionSingleton.getInstance().getSession().getIsReimprimir().getReimprimir())
			{
				if(keyCode==KeyEvent.KEYCODE_BACK){
					startActivity(new Intent(this, PreviewActivity.class));
				}
				else{
					return super.onKeyDown(keyCode, event);
				}
			}
			else
			{
				return true;
			}
		}
		catch (Exception ex)
		{
			Log.e("errSOM_PDA :  ImpBut ", "onKeyDown() " + ex.getMessage().toString());
			return super.onKeyDown(keyCode, event);
		}

		// Reached only after back in reprint mode, so the default back handling does not also run.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is handed to the manager, which handles the location-settings request it
		// started from this activity.
		managerConexionBluetooth.requestLocationEvent(requestCode,resultCode,data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The manager asked for the permissions through this activity; it goes on with the setup.
		managerConexionBluetooth.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void showLocationConnectionError(){
		showAlert(getString(R.string.error_location_setup_title), getString(R.string.error_location_setup_message));
	}

	private void showBluetoothConnectionError(){
		showAlert(getString(R.string.error_bluetooth_setup_title), getString(R.string.error_bluetooth_setup_message));
	}

	private void showConnectionError(){
		showConnectionError(getString(R.string.error_conexion_bluetooth_description));
	}

	private void showConnectionError(String message){
		showAlert(getString(R.string.error_conexion_bluetootoh_title), message);
	}

	private void showPrintingError(){
		showAlert(getString(R.string.error_impresion_title), getString(R.string.error_impresion_message));
	}

	/**
	 * Método que muestra una alerta por pantalla.
	 * @param title
	 * 		Titulo de la alerta
	 * @param message
	 * 		Mensaje de la alerta.
	 */
    private void showAlert(String title, String message){
    	// Any exception while building or showing the alert is swallowed, and the alert is then
    	// simply not shown.
    	try {
			
			AlertDialog alert = new AlertDialog.Builder(context).create();
			alert.setTitle(title);
			alert.setMessage(message);
			alert.setButton(DialogInterface.BUTTON_POSITIVE,getString(R.string.app_acceptar), new DialogInterface.OnClickListener() {
				   @Override
				   public void onClick(DialogInterface dialog, int id) {
				      dialog.dismiss();
				   }
				});
			// With both cancel paths off, the accept button is the only way to close the alert.
			alert.setCancelable(false);
			alert.setCanceledOnTouchOutside(false);
			alert.show();
		} catch (Exception e) {
			return;
		}	
    }


	protected class BluetoothManagerEvents implements CustomBluetoothManager.BluetoothCommunication {
		@Override
		public void setupFinnished(CustomBluetoothManager.ModulesStates state,CustomBluetoothManager manager) {

			managerConexionBluetooth = manager;

			switch(state){
				case ALL_CORRECT:
				{

					// An existing connection skips the device list and goes straight to printing.
					if(managerConexionBluetooth.isDeviceConected()) {
						performPrintAction(managerConexionBluetooth.getConnectedDevice());
					} else{

						ArrayList<BluetoothDevice> dispositivosEmparejados = manager.getPairedDevices();

						for (BluetoothDevice dispositivoEmparejado : dispositivosEmparejados) {
							mAdapter.add(dispositivoEmparejado);
						}

						dispositivosListView.setAdapter(mAdapter);

						// A preconfigured device is connected to at once, without waiting for the
						// user to tap the list.
						if (managerConexionBluetooth.isDevicePreconfigured()) {
							BluetoothDevice devFinal = managerConexionBluetooth.getPreconfiguredDevice();
							performConnection(devFinal, getString(R.string.bluetooth_connecting_preset_title), getString(R.string.bluetooth_connecting_preset_description));
						}
					}

					break;
				}
				case BLUETOOTH_NOT_ENABLED:
				{
					showBluetoothConnectionError();
					break;
				}
				case LOCATION_NOT_ENABLED:
				{
					showLocationConnectionError();
					break;
				}
			}
		}

		@Override
		public void connectionFinnished(final boolean correct, final String message, final BluetoothDevice device) {

			// This can be called from the worker thread in performConnection, so the dialog, toast
			// and alert work is posted to the UI thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if(dialogConnecting != null) {dialogConnecting.dismiss();}

						if(correct){
							Toast.makeText(context, getString(R.string.correct_conexion_bluetooth), Toast.LENGTH_LONG).show();
							performPrintAction(device);
						} else {
							showConnectionError(message);
						}
				}
			});
		}

		@Override
		public void newDeviceFound(final BluetoothDevice device) {

			// Only devices with a name and address whose name passes deviceIsPrinter are handled.
			// An unpaired one is sent to pairing, and its result arrives in
			// pairingProcessFinnished. An already paired one makes the whole paired list get added
			// to the adapter again.
			if (device.getName() != null && device.getAddress() != null && deviceIsPrinter(device.getName())) {

				ArrayList<BluetoothDevice> pairedDevicesList = managerConexionBluetooth.getPairedDevices();
				ArrayList<String> pairedDevicesAddresses = new ArrayList<>();

				for (BluetoothDevice device1 : pairedDevicesList) {
					pairedDevicesAddresses.add(device1.getAddress());
				}

				if (pairedDevicesAddresses.indexOf(device.getAddress()) == -1) {
					managerConexionBluetooth.pairDevice(device);
				} else {
					for (BluetoothDevice pairedDevice : managerConexionBluetooth.getPairedDevices()) {
						mAdapter.add(pairedDevice);
					}
					dispositivosListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void deviceDiscoveryFinnished() {
			if(dialogConnecting != null && dialogConnecting.isShowing()) {dialogConnecting.dismiss();}
		}

		@Override
		public void pairingProcessFinnished(final boolean paired, final BluetoothDevice device) {

			if(dialogConnecting != null && dialogConnecting.isShowing()) {dialogConnecting.dismiss();}

			if(paired) {
				boolean alreadyOnList = false;
				// Looks for a device with the same address and stops at the first match. For
				// example, with A and B listed and B paired, the match is found at i=1 and nothing
				// is added.
				for(int i=0;i<mAdapter.mDevices.size() && !alreadyOnList;i+=1){
					 if(mAdapter.mDevices.get(i).getAddress().equals(device.getAddress())){
						 alreadyOnList = true;
					 }
				}

				if(!alreadyOnList) {
					mAdapter.add(device);
					mAdapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(context, getString(R.string.error_bluetooth_pairing_description), Toast.LENGTH_LONG).show();
			}
		}
	}

	private boolean deviceIsPrinter(String deviceName) {
		// Case-sensitive prefix test. "IPC DPP" needs its own check because a name such as "IPC
		// DPP-350" does not start with "DPP".
		return deviceName.startsWith("Star") || deviceName.startsWith("DPP")|| deviceName.startsWith("IPC DPP") || deviceName.startsWith("IMPR")|| deviceName.startsWith("XXXX") || deviceName.startsWith("MPT")|| deviceName.startsWith("SPP")|| deviceName.startsWith("RPP");
	}

	private void performPrintAction(BluetoothDevice device) {
		try {
			Intent connectedIntent = null;

			// The first matching branch wins, so order matters. "DPP250" outside olot_zb skips the
			// RPP320/Star test and hits the "250" branch before the DPP one. "RPP320" is caught
			// before the general RPP branch. A name that starts with "IPC DPP" reaches
			// configureForRppImpr.
			if (device.getName().startsWith("DPP") && IniciBBDD.institucio.getPatroLegtext().equals("olot_zb")) {
				connectedIntent = configureForGenericDpp();
			} else if(device.getName().startsWith("RPP320") || device.getName().contains("Star")) {
				connectedIntent = configureForRpp320(device);
			} else if (device.getName().contains("250")) {
            	connectedIntent = configureFor250();
			} else if (device.getName().contains("DPP") || device.getName().startsWith("IMPR") || device.getName().startsWith("RPP")) {
				connectedIntent = configureForRppImpr();
			} else if (device.getName().startsWith("SPP")) {
            	connectedIntent = configureForGenericSpp();
			} else if (device.getName().startsWith("XXXX")) {
				connectedIntent = configureForUndefined();
			} else if (device.getName().startsWith("MPT")) {
            	connectedIntent = configureForGenericMpt();
			}

			String connectionString = "bth://" + device.getAddress();

			// Jugar con putExtra si se necesitan más valores
			if (connectedIntent != null) {
				connectedIntent.putExtra("CONNECTION_STRING", connectionString);
				startActivityForResult(connectedIntent, 0);
				// Finishing right after the launch makes the printer activity replace this screen.
				finish();
			} else {
				showPrintingError();
			}
		} catch (Exception Ex) {
			// Any exception in choosing or starting the activity, such as a device with a null
			// name, ends in the same printing error.
			showPrintingError();
		}


	}

	private Intent configureForGenericDpp() {
		return new Intent(getApplicationContext(), PrinterActivityOLOT.class);
	}

	private Intent configureForRpp320(BluetoothDevice device) {
		Intent connectedIntent;
		PrinterDades printerDades = new PrinterDades();
		// The address and name go into the shared SingletonPrinter, not into the intent extras.
		printerDades.setPrinter(device.getAddress(), device.getName());
		SingletonPrinter.getInstance().setPrinterDades(printerDades);
		connectedIntent = new Intent(this, PrinterActivityDPP.class);
		return connectedIntent;
	}

	private Intent configureFor250() {
		return new Intent(this, PrinterActivityDPP250_Castelldefels.class);
	}

	private Intent configureForRppImpr() {
		Intent connectedIntent = null;
		// Only "rebut" has its own case; every other printType, including the default "", takes
		// the default branch.
		switch (printType) {
			default:
				// With a Denuncia in SingletonDenuncia, its zone alone chooses between the two
				// activities. Without one, a plain DPP print is started, and ref_pag is added only
				// when non-empty.
				if ((denuncia = SingletonDenuncia.getInstance().getDenuncia()) != null) {
					denuncia = SingletonDenuncia.getInstance().getDenuncia();
					if (denuncia != null) {
						// A null zone throws here, and performPrintAction turns that into the
						// printing error.
						if (denuncia.getZona().equals("901000000035")) {
							connectedIntent = new Intent(this, PrinterActivityDPPzonaPort.class);
						} else {
							Log.i("ScanActivity", "Denuncia is null");
							connectedIntent = new Intent(this, PrinterActivityDPP.class);
						}
					}
				} else {
                    connectedIntent = new Intent(this, PrinterActivityDPP.class);
                    if (referenciaPago.length() > 0)
                        connectedIntent.putExtra("ref_pag", referenciaPago);
				}
				break;
			case "rebut":
				connectedIntent = new Intent(this, PrinterActivityRebutDPP.class);
				// The receipt activity always gets idbutlleti, even when it is the default "".
				connectedIntent.putExtra("idbutlleti", idBoletin);
				if (referenciaPago.length() > 0)
					connectedIntent.putExtra("ref_pag", referenciaPago);
				break;
		}
		return connectedIntent;
	}

	private Intent configureForGenericSpp() {
		return new Intent(this, PrinterActivityBixolon.class);
	}

	private Intent configureForGenericMpt() {
		return null;
	}

	private Intent configureForUndefined() {
		// The institution code alone chooses which Zebra activity is used for "XXXX" devices.
		if (IniciBBDD.institucio.getCodInstit().equals("17062")) {
			return new Intent(this, PrinterActivityZebraPolicia.class);
		} else {
			return new Intent(this, PrinterActivityZebraZB.class);
		}
	}

	private void performConnection(final BluetoothDevice devFinal,final String title,final String message){
		// The check passes true here, whereas the scan button passes false. A missing or empty
		// address shows the connection error, and a failed module check shows the Bluetooth setup
		// error.
		if(managerConexionBluetooth.allModulesWorking(true) == CustomBluetoothManager.ModulesStates.ALL_CORRECT) {
			if (devFinal.getAddress() != null && !devFinal.getAddress().equals("")) {
				// With a null context, nothing happens: no dialog, no connection and no error.
				if (context != null) {

					ProgressDialog dialog = new ProgressDialog(context);
					dialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
					dialogConnecting = ProgressDialog.show(context, title, message, true);

					// The connection runs off the UI thread. Its outcome is expected back through
					// connectionFinnished, and an exception is reported there directly with the
					// generic connection message.
					new Thread() {
						@Override
						public void run() {
							try {
								managerConexionBluetooth.startConnection(devFinal);
							} catch (Exception e) {
								bluetoothManagerEvents.connectionFinnished(false, getString(R.string.error_conexion_bluetooth_description), devFinal);
							}
						}
					}.start();
				}
			} else {
				showConnectionError();
			}
		} else {
			showBluetoothConnectionError();
		}
	}

}
