/*
 * Lets the user pick a Bluetooth printer, connects to it through CustomBluetoothManager and then
 * hands the connection to a printer screen or print job chosen from the device name. onCreate
 * reads the intent extras, registers BluetoothManagerEvents as the manager's callback and calls
 * configureService, whose result arrives in setupFinnished. That callback either prints at once to
 * a device that is already connected, or lists the paired devices and auto-connects to a
 * preconfigured one. The scan button starts discovery, newDeviceFound pairs unpaired printers, and
 * a list tap calls performConnection, whose outcome comes back through connectionFinnished into
 * performPrintAction. The single dialogConnecting field is shared by scanning, pairing and
 * connecting, and each step's closing callback dismisses it.
 */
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
import com.android.SOM_PDA.PrinterActivityZebraPolicia;
import com.android.SOM_PDA.PrinterActivityZebraZB;
import com.android.SOM_PDA.Printers.Activities.PrinterActivityDPP;
import com.android.SOM_PDA.Printers.Adapters.DeviceListViewAdapter;
import com.android.SOM_PDA.Printers.Entities.PrinterDades;
import com.android.SOM_PDA.Printers.Refactor.ImpressioDPPObject;
import com.android.SOM_PDA.Printers.Refactor.SingletonImpressioDPPObject;
import com.android.SOM_PDA.Printers.Refactor.StartImpressioDPP;
import com.android.SOM_PDA.Printers.Refactor.UtilitiesPrinterDpp;
import com.android.SOM_PDA.Printers.Singletons.SingletonPrinter;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.SingletonInstitucion;
import com.beans.Institucio;
import com.utilities.Utilities;

import java.util.ArrayList;

public class ScanActivityNew extends Activity {

    /**
     * Taken from SingletonImpressioDPPObject right after that singleton is reset in onCreate, so
     * it refers to a fresh print object for this screen.
     */
    private ImpressioDPPObject impressioDPPObgect;
    private ListView dispositivosListView;

    private DeviceListViewAdapter mAdapter;

    /**
     * The activity itself, used as the Context for dialogs, toasts and StartImpressioDPP; onResume
     * sets it again.
     */
    private ScanActivityNew context;
    private Institucio institucio;

    private Button scanearButton;

    // Utilidades bluetooth
    private CustomBluetoothManager.BluetoothCommunication bluetoothManagerEvents;
    private CustomBluetoothManager managerConexionBluetooth;

    /**
     * These four values come from intent extras and default to empty strings, so the switch on
     * printType and referenciaPago.length() still run when the extras are absent.
     */
    private String printType = "";
    private String idBoletin = "";
    private String printerModel = "";
    private String referenciaPago = "";

    private Denuncia denuncia = null;
    /**
     * One dialog field serves scanning, pairing and connecting; whichever callback ends the
     * current step dismisses it, and onDestroy dismisses it as well.
     */
    private ProgressDialog dialogConnecting;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devices);

        this.context = this;

        institucio = SingletonInstitucion.getInstance().getInstitucio();

        // inicialización singleton
        SingletonImpressioDPPObject.getInstance().resetImpressioDPPObject();

        // object para impresión
        impressioDPPObgect = SingletonImpressioDPPObject.getInstance().getImpressioDPPObject();

        // The adapter has to exist before configureService runs, because setupFinnished adds
        // paired devices to mAdapter.
        setupViewElements();
        getExtrasFromActivity();

        this.bluetoothManagerEvents = new BluetoothManagerEvents();
        // The manager is a shared instance that receives this activity and the callback object,
        // and all Bluetooth results are reported back through that callback.
        this.managerConexionBluetooth = CustomBluetoothManager.getInstance(this, bluetoothManagerEvents);

        // Starts the Bluetooth and location setup; the result arrives later in setupFinnished
        // rather than as a return value.
        managerConexionBluetooth.configureService();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app's language setting after a configuration change such as a rotation.
        Utilities.SetIdioma(getApplicationContext());

    }

    @Override
    public void onResume() {
        super.onResume();
        this.context = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing a dialog that is still open stops it from outliving its activity window; the
        // manager's resources are then released.
        if(dialogConnecting != null && dialogConnecting.isShowing()) {
            dialogConnecting.dismiss();
        }
        this.managerConexionBluetooth.releaseResources();
    }


    private void setupViewElements() {
        // Initialize the button to perform device discovery
        scanearButton = (Button) findViewById(R.id.scan_device);
        dispositivosListView = (ListView) findViewById(R.id.devices);

        ScanActivityNew.this.dispositivosListView.setOnItemClickListener(dispositivoListElementClicked());
        scanearButton.setOnClickListener(scannerButtonClicked());

        // Initialize list view adapter
        mAdapter = new DeviceListViewAdapter(this);
        // The adapter is only attached to the list later, when setupFinnished or newDeviceFound
        // calls setAdapter.
        mAdapter.clear();
    }

    /**
     * Each extra is read only when its key is present. If an exception is thrown, it is logged,
     * and the fields read before it keep their values while the rest stay empty.
     */
    private void getExtrasFromActivity() {
        Bundle dades = getIntent().getExtras();

        if (dades != null) {
            try {
                if (dades.get("IMPRESSIO") != null) {
                    printerModel = dades.getString("IMPRESSIO", "");
                }

                if (dades.get("tip_impr") != null) {
                    printType = dades.getString("tip_impr");
                }

                if (dades.get("idbutlleti") != null) {
                    idBoletin = dades.getString("idbutlleti");
                }

                if (dades.get("ref_pag") != null) {
                    referenciaPago = dades.getString("ref_pag");
                }

            } catch (Exception e) {
                Log.d("ScanActivity", "Faltan dades de extras de intent" + e.getMessage());
            }
        }
    }


    private AdapterView.OnItemClickListener dispositivoListElementClicked() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> av, android.view.View v, int arg2, long arg3) {
                // arg2 is the tapped row's position, used as an index into mAdapter.
                BluetoothDevice devFinal = (BluetoothDevice) mAdapter.getItem(arg2);
                performConnection(devFinal, getString(R.string.bluetooth_connecting_title), getString(R.string.bluetooth_connecting_description));
            }
        };
    }

    private View.OnClickListener scannerButtonClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ready setup opens the pairing dialog and starts discovery; that dialog is
                // closed by deviceDiscoveryFinnished or pairingProcessFinnished.
                CustomBluetoothManager.ModulesStates bluetoothSetupStatus = managerConexionBluetooth.allModulesWorking(false);

                if(bluetoothSetupStatus == CustomBluetoothManager.ModulesStates.ALL_CORRECT) {
                    (ScanActivityNew.this).dialogConnecting = ProgressDialog.show(ScanActivityNew.this.context,
                                                                ScanActivityNew.this.getString(R.string.bluetooth_pairing_title),
                                                                ScanActivityNew.this.getString(R.string.bluetooth_pairing_description),
                                                                true);
                    managerConexionBluetooth.startDiscovery();

                } else if(bluetoothSetupStatus == CustomBluetoothManager.ModulesStates.LOCATION_NOT_ENABLED) {
                    // When location is off, the whole setup runs again, and its outcome is
                    // reported once more through setupFinnished.
                    managerConexionBluetooth.configureService();

                } else {
                    showBluetoothConnectionError();
                }
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // When the session is not a reprint, every key press is consumed, so Back does
            // nothing. In a reprint, Back opens PreviewActivity. If the session lookup throws, the
            // key falls through to the default handling.
            boolean reimprimir = SessionSingleton.getInstance().getSession().getIsReimprimir().getReimprimir();

            if (!reimprimir) {
                return true;
            }

            // We get the keyCode of the Back button
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Intent intent = new Intent(this, PreviewActivity.class);
                startActivity(intent);
                return true;
            }

        } catch (Exception E) {
            Log.e("errSOM_PDA :  ImpBut ", "onKeyDown() " + E.getMessage());
        }

        return super.onKeyDown(keyCode, event);
    }


    /* -----------------------------------------------------
    ---------------------- MANAGEMENT ---------------------
    ----------------------------------------------------- */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards activity results, such as the return from a location-settings request, so the
        // manager can continue its setup.
        this.managerConexionBluetooth.requestLocationEvent(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The manager asked for the permissions through this activity; it goes on with the setup.
        this.managerConexionBluetooth.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showLocationConnectionError() {
        showAlert(getString(R.string.error_location_setup_title),
                getString(R.string.error_location_setup_message));
    }

    private void showBluetoothConnectionError() {
        showAlert(getString(R.string.error_bluetooth_setup_title),
                getString(R.string.error_bluetooth_setup_message));
    }

    private void showConnectionError() {
        showConnectionError(getString(R.string.error_conexion_bluetooth_description));
    }

    private void showConnectionError(String message) {
        showAlert(getString(R.string.error_conexion_bluetootoh_title), message);
    }

    private void showPrintingError() {
        showAlert(getString(R.string.error_impresion_title), getString(R.string.error_impresion_message));
    }

    /**
     * Builds a modal alert that the user must close with the accept button; any exception while
     * building or showing it is dropped silently.
     */
    private void showAlert(String title, String message) {
        try {
            AlertDialog ad = new AlertDialog.Builder(context).create();
            ad.setTitle(title);
            ad.setMessage(message);

            ad.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.app_acceptar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            ad.setCancelable(false);
            ad.setCanceledOnTouchOutside(false);
            ad.show();

        } catch (Exception e) {

        }
    }



    /* -----------------------------------------------------
    ---------------------- BLUETOOTH ----------------------
    ----------------------------------------------------- */

    private Intent configureForGenericDpp() {
        // Chosen only for DPP-named devices when the institution's legal-text pattern is
        // "olot_zb".
        return new Intent(getApplicationContext(), PrinterActivityOLOT.class);
    }

    private Intent configureForGenericMpt() {
        // Returning null makes performPrintAction show the printing error for MPT devices.
        return null;
    }

    /**
     * Stores the device address and name in SingletonPrinter before returning the intent that
     * opens PrinterActivityDPP.
     */
    private Intent configureForRpp320(BluetoothDevice device) {
        PrinterDades dades = new PrinterDades();
        dades.setPrinter(device.getAddress(), device.getName());
        SingletonPrinter.getInstance().setPrinterDades(dades);

        return new Intent(this, PrinterActivityDPP.class);
    }

    private Intent configureFor250() {
        return new Intent(this, PrinterActivityDPP250_Castelldefels.class);
    }

    /**
     * Unlike the other configureFor methods, this one prints through StartImpressioDPP in place
     * instead of returning an intent. Any exception it throws reaches the catch in
     * performPrintAction, which shows the printing error.
     */
    private void configureForRppImpr(BluetoothDevice device) {
        switch (this.printType) {
            // A receipt print type always uses bulletin type "R" together with the payment
            // reference from the extras.
            case "rebut":
                new StartImpressioDPP(context, device,
                        UtilitiesPrinterDpp.getTipoImpressioByTipoButlleti("R"),
                        referenciaPago);
                break;

            default:
                // For other print types, the bulletin type comes from the current denuncia. With
                // no denuncia but a non-empty payment reference, the receipt type "R" is printed.
                // With neither, nothing is printed and no error is shown.
                denuncia = SingletonDenuncia.getInstance().getDenuncia();

                if (denuncia != null) {
                    String pintar = denuncia.getZona();

                    // Denuncias in this zone are printed by the port-zone screen, which this screen
                    // hands over to like the other printer activities.
                    if (pintar.equals("901000000035")) {
                        Intent portIntent = new Intent(this, PrinterActivityDPPzonaPort.class);
                        portIntent.putExtra("CONNECTION_STRING", "bth://" + device.getAddress());
                        startActivityForResult(portIntent, 0);
                        finish();
                        return;
                    }

                    Log.i("ScanActivity", "Denuncia is null");

                    new StartImpressioDPP(context, device,
                            UtilitiesPrinterDpp.getTipoImpressioByTipoButlleti(denuncia.getTipusbutlleti()),
                            referenciaPago);

                } else if (referenciaPago.length() > 0) {
                    new StartImpressioDPP(context, device,
                            UtilitiesPrinterDpp.getTipoImpressioByTipoButlleti("R"),
                            referenciaPago);
                }
        }
    }

    private Intent configureForGenericSpp() {
        return new Intent(this, PrinterActivityBixolon.class);
    }

    private Intent configureForUndefined() {
        // The institution code picks between the two Zebra printer screens.
        if(IniciBBDD.institucio.getCodInstit().equals("17062")){
            return new Intent(this, PrinterActivityZebraPolicia.class);

        } else {
            return new Intent(this, PrinterActivityZebraZB.class);
        }
    }

    /**
     * The branches are tested in order and the first match wins. For example, "DPP-250" goes to
     * the Olot screen when the pattern is "olot_zb" and to configureFor250 otherwise, "DPP-350"
     * goes to configureForRppImpr, and "RPP320x" matches the RPP320 branch before the general RPP
     * branch.
     */
    private void performPrintAction(BluetoothDevice device) {
        Boolean dpp250 = false;

        try {
            Intent printerActivity = null;

            // A device with a null name makes getName() throw here, and the catch below turns that
            // into the printing error.
            if(device.getName().startsWith("DPP") && IniciBBDD.institucio.getPatroLegtext().equals("olot_zb")) {
                printerActivity = this.configureForGenericDpp();

            } else if ((device.getName().startsWith("RPP320")) || (device.getName().contains("Star"))) {
                printerActivity = this.configureForRpp320(device);

            } else if (device.getName().contains("250")) {
                printerActivity = this.configureFor250();

            } else if (device.getName().contains("DPP") ||
                    device.getName().startsWith("IMPR") ||
                    device.getName().startsWith("RPP")) {
                // This branch has already printed or handed off, so the intent launch below must
                // be skipped.
                this.configureForRppImpr(device);
                return; // No se debe ejecutar el código posterior

            } else if (device.getName().startsWith("SPP")) {
                printerActivity = this.configureForGenericSpp();

            } else if (device.getName().startsWith("XXXX")) {
                printerActivity = this.configureForUndefined();

            } else if (device.getName().startsWith("MPT")) {
                printerActivity = this.configureForGenericMpt();
            }

            String connect = "bth://" + device.getAddress();

            if(printerActivity != null) {
                printerActivity.putExtra("CONNECTION_STRING", connect);
                startActivityForResult(printerActivity, 0);
                // This screen closes once a printer screen has been launched.
                finish();

            } else {
                // Reached when no name rule matched, or when the MPT branch returned null.
                showPrintingError();
            }

        } catch (Exception e) {
            showPrintingError();
        }
    }

    /**
     * Discovery filters devices with this prefix test, while performPrintAction uses contains for
     * "DPP", "Star" and "250". For example, "IPC DPP" passes here and is then routed by its "DPP"
     * substring to configureForRppImpr.
     */
    private boolean deviceIsPrinter(String nombreDispositivo) {
        if (nombreDispositivo.startsWith("Star") || nombreDispositivo.startsWith("DPP") || nombreDispositivo.startsWith("IPC DPP") ||
                nombreDispositivo.startsWith("IMPR") || nombreDispositivo.startsWith("XXXX") || nombreDispositivo.startsWith("MPT") ||
                nombreDispositivo.startsWith("SPP") || nombreDispositivo.startsWith("RPP")) {
            return true;
        }
        return false;
    }

    /**
     * A connection needs the manager setup to be ready and a non-empty device address. With a null
     * context, nothing happens and no message is shown.
     */
    private void performConnection(final BluetoothDevice devFinal, final String mensajeTitle, final String mensajeDescription) {
        CustomBluetoothManager.ModulesStates bluetoothSetupStatus = managerConexionBluetooth.allModulesWorking(true);

        if(bluetoothSetupStatus == CustomBluetoothManager.ModulesStates.ALL_CORRECT) {
            if(devFinal.getAddress() != null && !devFinal.getAddress().equals("")) {
                if (this.context != null) {

                    ProgressDialog progressDialog = new ProgressDialog(this.context);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                    (ScanActivityNew.this).dialogConnecting = ProgressDialog.show(ScanActivityNew.this.context, mensajeTitle,
                            mensajeDescription, true);

                    // startConnection runs off the UI thread. Its normal result comes through
                    // connectionFinnished, and only an exception thrown here is handled locally,
                    // by going back to the UI thread to close the dialog and show the error.
                    Thread thr = new Thread() {
                        public void run() {
                            try {
                                managerConexionBluetooth.startConnection(devFinal);
                            } catch(Exception excepcion) {
                                ScanActivityNew.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ScanActivityNew.this.dialogConnecting != null && ScanActivityNew.this.dialogConnecting.isShowing()) {
                                            ScanActivityNew.this.dialogConnecting.dismiss();
                                        }
                                        showConnectionError();
                                    }
                                });
                            }
                        }};
                    thr.start();
                }

            } else {
                showConnectionError();
            }

        } else {
            showBluetoothConnectionError();
        }
    }


    /* -----------------------------------------------------
    ---------------------- ADAPTERS FOR CALLBACKS ---------
    ----------------------------------------------------- */

    protected class BluetoothManagerEvents implements CustomBluetoothManager.BluetoothCommunication{

        @Override
        public void setupFinnished(CustomBluetoothManager.ModulesStates state, CustomBluetoothManager manager) {
            // Replaces the stored manager with the one the callback passes in, so later calls use
            // that instance.
            ScanActivityNew.this.managerConexionBluetooth = manager;

            switch(state) {
                case ALL_CORRECT:
                    // If a device is already connected, printing starts at once and the device
                    // list is never filled.
                    if (ScanActivityNew.this.managerConexionBluetooth.isDeviceConected() == true) {
                        ScanActivityNew.this.performPrintAction(ScanActivityNew.this.managerConexionBluetooth.getConnectedDevice());

                    } else {
                        // The adapter is attached after it has been filled, and a preconfigured
                        // device is then connected automatically with its own dialog texts.
                        for(BluetoothDevice device: manager.getPairedDevices()) {
                            ScanActivityNew.this.mAdapter.add(device);
                        }

                        ScanActivityNew.this.dispositivosListView.setAdapter(ScanActivityNew.this.mAdapter);

                        if (ScanActivityNew.this.managerConexionBluetooth.isDevicePreconfigured() == true) {
                            BluetoothDevice devFinal = ScanActivityNew.this.managerConexionBluetooth.getPreconfiguredDevice();
                            ScanActivityNew.this.performConnection(devFinal, getString(R.string.bluetooth_connecting_preset_title), getString(R.string.bluetooth_connecting_preset_description));
                        }
                    }
                    break;

                // States not handled in this switch show nothing.
                case BLUETOOTH_NOT_ENABLED:
                    ScanActivityNew.this.showBluetoothConnectionError();
                    break;

                case LOCATION_NOT_ENABLED:
                    ScanActivityNew.this.showLocationConnectionError();
                    break;
            }
        }

        @Override
        public void connectionFinnished(final boolean conexionEstablecida, final String details, final BluetoothDevice device) {
            // This callback can arrive from a background thread, so dialog, toast and navigation
            // work is moved onto the UI thread.
            ScanActivityNew.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ScanActivityNew.this.dialogConnecting != null)
                        ScanActivityNew.this.dialogConnecting.dismiss();

                    if (conexionEstablecida) {
                        Toast.makeText(ScanActivityNew.this.context, getString(R.string.correct_conexion_bluetooth), Toast.LENGTH_LONG).show();
                        ScanActivityNew.this.performPrintAction(device);
                    } else {
                        // The manager's failure details are shown as the alert message, in place
                        // of the generic connection text.
                        ScanActivityNew.this.showConnectionError(details);
                    }
                }
            });
        }

        @Override
        public void newDeviceFound(BluetoothDevice device) {
            // Devices with no name or no address are skipped before the name test, which would
            // fail on a null name.
            if(device.getName() == null || device.getAddress() == null) {
                return;
            }

            if (ScanActivityNew.this.deviceIsPrinter(device.getName()) == false) {
                return;
            }

            ArrayList<BluetoothDevice> actualDevices = ScanActivityNew.this.managerConexionBluetooth.getPairedDevices();
            ArrayList<String> deviceAddress = new ArrayList<String>();

            for(BluetoothDevice element: actualDevices) {
                deviceAddress.add(element.getAddress());
            }

            // The found device's address is compared with the addresses of the paired devices.
            // Index -1 means the device is not paired yet, so pairing starts and its result
            // arrives in pairingProcessFinnished.
            int indexOfElement = deviceAddress.indexOf(device.getAddress());

            if (indexOfElement == -1) {
                ScanActivityNew.this.managerConexionBluetooth.pairDevice(device);
            } else {
                // When the device is already paired, the full paired list is added to the adapter
                // again and the list is refreshed.
                for(BluetoothDevice element: ScanActivityNew.this.managerConexionBluetooth.getPairedDevices()) {
                    ScanActivityNew.this.mAdapter.add(element);
                }

                ScanActivityNew.this.dispositivosListView.setAdapter(ScanActivityNew.this.mAdapter);
                ScanActivityNew.this.mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void deviceDiscoveryFinnished() {
            if ((ScanActivityNew.this.dialogConnecting != null) && (ScanActivityNew.this.dialogConnecting.isShowing() == true)) {
                ScanActivityNew.this.dialogConnecting.dismiss();
            }
        }

        @Override
        public void pairingProcessFinnished(boolean paired, BluetoothDevice device) {
            // This dismisses the dialog opened by the scan button, so a pairing result also ends
            // the scan's progress display.
            if ((ScanActivityNew.this.dialogConnecting != null) && (ScanActivityNew.this.dialogConnecting.isShowing() == true)) {
                ScanActivityNew.this.dialogConnecting.dismiss();
            }

            if (paired) {
                boolean yaExisteDispositivo = false;

                // The linear scan stops at the first matching address, so a newly paired device is
                // added only if its address is not already in the list.
                for (int i = 0; i < ScanActivityNew.this.mAdapter.mDevices.size() && !yaExisteDispositivo; i++) {
                    if (ScanActivityNew.this.mAdapter.mDevices.get(i).getAddress().equals(device.getAddress()))
                        yaExisteDispositivo = true;
                }

                if (!yaExisteDispositivo) {
                    ScanActivityNew.this.mAdapter.add(device);
                    ScanActivityNew.this.mAdapter.notifyDataSetChanged();
                }

            } else {
                // A failed pairing only shows a toast, and the list stays unchanged.
                Toast.makeText(ScanActivityNew.this.context, getString(R.string.error_bluetooth_pairing_description), Toast.LENGTH_LONG).show();
            }
        }
    }
}
