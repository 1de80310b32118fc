package com.android.SOM_PDA.Bluetooth;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;

import com.android.SOM_PDA.Bluetooth.Connectors.IBluetoothConnector;
import com.android.SOM_PDA.Bluetooth.Receivers.PairingRequestReceiver;
import com.android.SOM_PDA.BluetoothDevice;
import com.android.SOM_PDA.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/***
 * This class is used to do all bluetooth actions.
 * The convention of this class is the following:
 * - The main class (initial activity that inits the custom
 *   bluetooth manager) implements the CustomBluetoothManager.BluetoothCommunication interface
 * - All actions in this class are called in the main class
 * - When an action is finnished (it can be bluetooth connection or device discovery),
 *   a delegate's method is called (any action called in main class is delegated in this class)
 *
 */
public class CustomBluetoothManager extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /* Class Constants */
    private final int BLUETOOTH_PERMISSION_REQUEST_CODE                                        = 777;
    /**
     * Public so the host activity can match its onActivityResult request code and forward it to
     * requestLocationEvent(int, int, Intent).
     */
    public static final int GPS_ENABLE_REQUEST                                                 = 778;
    private final String SHARED_PREFERENCES_BLUETOOTH                                          = "SharedPreferencesBluetooth";
    /**
     * This key stores the address of the last device connected through this class. It is read back
     * by isDevicePreconfigured and getPreconfiguredDevice.
     */
    private final String BLUETOOTH_PRESET_DEVICE                                               = "BluetoothPairedDevice";

    /* Class types */
    public enum ModulesStates {ALL_CORRECT, BLUETOOTH_NOT_ENABLED, LOCATION_NOT_ENABLED};

    /* Class attributes */
    private static Context activityContext;
    /**
     * Static, so a new instance replaces the context and delegate used by any older instance.
     */
    private static CustomBluetoothManager instance;
    private static BluetoothCommunication delegate;

    private IBluetoothConnector bluetoothConnector;
    private BluetoothAdapter bluetoothAdapter;

    private PairingRequestReceiver pairingReceiver;
    private BroadcastReceiver connectionReceiver;

    /**
     * Set by the connect methods and also by the ACL receiver, so it follows connections made
     * outside this class too.
     */
    private boolean deviceConected;                                                                // Used to get the current state of the connection
    private BluetoothDevice dispositivoConectado;                                                  // Used to get the current dispositivoConectado connected

    /**
     * Private; create through getInstance. Each construction registers a fresh ACL receiver on the
     * given context, and releaseResources removes it.
     */
    private CustomBluetoothManager(Context context, BluetoothCommunication delegateObject) {
        activityContext = context;
        delegate        = delegateObject;

        this.deviceConected      = false;                                                          //Initialize connectionState with no connection
        this.dispositivoConectado       = null;                                                           //Initialize device connected with none device (no connection)

        IntentFilter intentFilter = new IntentFilter();                                            // Create the new Intent filter
        intentFilter.addAction(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED);            // Listen for conexions to the connected dispositivoConectado
        intentFilter.addAction(android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED); // Listen for disconnection of the connected dispositivoConectado
        intentFilter.addAction(android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED);         // Listen for disconnection of the connected dispositivoConectado
        connectionReceiver = deviceConnectionEvents();
        activityContext.registerReceiver(connectionReceiver, intentFilter);
    }

    /***
     * CALLBACKS AND ENUMS DECLARATIONS
     ***/

    //Callback that needs to be implemented by the calling object
    public interface BluetoothCommunication {

        /**
         * Completion callback
         **/
        void setupFinnished(ModulesStates result, CustomBluetoothManager managerInstance);

        /**
         * Connection Completion callback
         **/
        void connectionFinnished(boolean isConnected, String error, BluetoothDevice connectedDevice);

        /**
         * New device found on discovery callback
         **/
        void newDeviceFound(BluetoothDevice newDevice);

        /**
         * Paired process finnished callback
         **/
        void pairingProcessFinnished(boolean isSuccess, BluetoothDevice finalDevice);

        /**
         * Device discovery finnished callback
         **/
        void deviceDiscoveryFinnished();
    }

    /**
     * A new manager is built when none exists or when a different delegate is passed. Passing the
     * same delegate with another context keeps the old context.
     */
    public static CustomBluetoothManager getInstance(Context context, BluetoothCommunication delegateObject) {
        if ( instance == null || delegate != delegateObject) {
            if (instance != null) {
                instance.releaseResources();
            }
            instance =  new CustomBluetoothManager(context, delegateObject);
        }

        return instance;
    }

    /***
     * RELEASE AND MEMORY METHODS
     ***/

    // releaseResources: Remove all receivers attached to class context
    public void releaseResources() {
        // The pairing receiver and the ACL receiver are removed. unregisterReceiver throws if the
        // receiver is no longer registered, and that is swallowed so repeated calls are harmless.
        if (pairingReceiver != null) {
            if (activityContext != null) {
                if (activityContext != null) {
                    try {
                        activityContext.unregisterReceiver(pairingReceiver);
                    } catch (Exception e) {
                    }
                }
            }
        }
        if (connectionReceiver != null && activityContext != null) {
            try {
                activityContext.unregisterReceiver(connectionReceiver);
            } catch (Exception e) {
            }
            connectionReceiver = null;
        }
    }

    /***
     * PUBLIC CONFIGURATION AND INIT METHODS => The methods to request modules activations and
     *                                          get the connection between the app and the device
     ***/

    //configureService: validate if the location module of the tablet is enabled and the bluetooth also
    public void configureService() {
        // Missing permissions are requested, and the answer arrives in onRequestPermissionsResult.
        // Otherwise Bluetooth and then location are checked. Any exception, such as a context that
        // is not an Activity, is reported as LOCATION_NOT_ENABLED.
        try {
            boolean hasBluetoothPermission;
            boolean hasLocationPermission;

            hasBluetoothPermission = ActivityCompat.checkSelfPermission(activityContext, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED;
            hasLocationPermission = ActivityCompat.checkSelfPermission(activityContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            List<String> permissions = new ArrayList<>();
            if (!hasBluetoothPermission) {
                permissions.add(Manifest.permission.BLUETOOTH_ADMIN);
            }

            if (!hasLocationPermission) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (permissions.size() > 0) {
                String[] permissionsStringList = new String[permissions.size()];
                int index = 0;
                for (String permissionName : permissions) {
                    permissionsStringList[index] = permissionName;
                    index++;
                }

                // Needs the context given to getInstance to be an Activity; otherwise the
                // ClassCastException is caught below.
                ActivityCompat.requestPermissions((Activity) activityContext,
                        permissionsStringList,
                        BLUETOOTH_PERMISSION_REQUEST_CODE);
            }else{
                turnOnModules();
            }
        } catch (Exception e) {
            delegate.setupFinnished(ModulesStates.LOCATION_NOT_ENABLED, CustomBluetoothManager.instance);
        }
    }

    //turnOnModules: Validate two modes => All working or request activations
    private void turnOnModules() {
        // Location is checked only after Bluetooth succeeds. If the location settings screen is
        // opened, setupFinnished arrives later through requestLocationEvent(int, int, Intent).
        if (turnOnBluetooth()) {
            turnOnLocation();
        } else {
            delegate.setupFinnished(ModulesStates.BLUETOOTH_NOT_ENABLED, CustomBluetoothManager.instance);
        }
    }

    //turnOnBluetooth: turn on the bluetooth
    private boolean turnOnBluetooth() {
        // Returns true whenever an adapter exists, even just after enable(). enable() is
        // asynchronous, so the radio may still be starting, and the dialog tells the user. Also
        // sets bluetoothAdapter, which getPairedDevices and pairDevice need.
        boolean bluetoothEnable = false;

        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter != null) {
                if (!bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.enable();
                    new AlertDialog.Builder(activityContext, R.style.AlertDialog)
                            .setTitle(R.string.app_alerta)
                            .setMessage(R.string.scanact_bthdes)
                            .setPositiveButton(R.string.app_acceptar, null).show();
                }
                bluetoothEnable = true;
            }
        } catch (Exception ex) {
            bluetoothEnable = false;
        }

        return bluetoothEnable;
    }

    //turnOnLocation: validate if the location provider is enabled and dispare the request
    private void turnOnLocation() {
        LocationManager locationManager;
        boolean locationEnabled = false;

        // Only the GPS provider counts, so network-only location is treated as disabled. When it
        // is off, the system settings screen opens and no callback is made yet.
        try {
            locationManager = (LocationManager) activityContext.getSystemService(Context.LOCATION_SERVICE);
            locationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (locationEnabled) {
                requestLocationEvent(true);
            } else {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                ((Activity) activityContext).startActivityForResult(intent, GPS_ENABLE_REQUEST);
            }
        } catch (Exception ex) {
            locationEnabled = false;
            requestLocationEvent(locationEnabled);
        }
    }

    // requestLocationEvent: If the location is enable notify to delegate (call).
    private void requestLocationEvent(boolean locationEnabled) {
        if (locationEnabled) {
            delegate.setupFinnished(ModulesStates.ALL_CORRECT, CustomBluetoothManager.instance);
        } else {
            delegate.setupFinnished(ModulesStates.LOCATION_NOT_ENABLED, CustomBluetoothManager.instance);
        }
    }

    // requestLocationEvent: Entry point from the activity result of the location settings request.
    public void requestLocationEvent(int requestCode, int resultCode, Intent data) {
        LocationManager locationManager;
        boolean locationEnabled = false;

        locationManager = (LocationManager) activityContext.getSystemService(Context.LOCATION_SERVICE);

        // Other request codes get no callback. Activity.RESULT_CANCELED is the resultCode
        // which leaving the settings screen with Back produces. Only then is the GPS state read
        // again; any other code counts as failure.
        if (requestCode == GPS_ENABLE_REQUEST) {
            if (resultCode == Activity.RESULT_CANCELED) {
                locationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (locationEnabled) {
                    delegate.setupFinnished(ModulesStates.ALL_CORRECT, CustomBluetoothManager.instance);
                } else {
                    delegate.setupFinnished(ModulesStates.LOCATION_NOT_ENABLED, CustomBluetoothManager.instance);
                }
            } else {
                delegate.setupFinnished(ModulesStates.LOCATION_NOT_ENABLED, CustomBluetoothManager.instance);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Stays true while every result is granted and becomes false at the first refusal, so
            // true means all granted. An empty grantResults array also leaves it true.
            boolean permissionsDenied = true;
            for (int index = 0; permissionsDenied && index < grantResults.length; index++) {
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    permissionsDenied = true;
                } else {
                    permissionsDenied = false;
                }
            }

            if (permissionsDenied) {
                turnOnModules();
            } else {
                delegate.setupFinnished(ModulesStates.LOCATION_NOT_ENABLED, CustomBluetoothManager.instance);
            }
        }catch (Exception e){
            delegate.setupFinnished(ModulesStates.LOCATION_NOT_ENABLED, CustomBluetoothManager.instance);
        }
    }

    //allModulesWorking: validate all modules working (bluetooth and location) on tablet
    public ModulesStates allModulesWorking(boolean showErrors) {
        // With showErrors false, both Bluetooth and GPS are checked; with true, only Bluetooth.
        // Either path may enable Bluetooth and show its dialog. The delegate is not notified.
        ModulesStates state = ModulesStates.ALL_CORRECT;
        LocationManager locationManager;
        boolean locationEnabled = false;

        if (!showErrors) {
            if (turnOnBluetooth()) {
                locationManager = (LocationManager) activityContext.getSystemService(Context.LOCATION_SERVICE);
                locationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!locationEnabled) {
                    state = ModulesStates.LOCATION_NOT_ENABLED;
                }
            } else {
                state = ModulesStates.BLUETOOTH_NOT_ENABLED;
            }
        } else {
            if (turnOnBluetooth()) {
                state = ModulesStates.ALL_CORRECT;
            } else {
                state = ModulesStates.BLUETOOTH_NOT_ENABLED;
            }
        }

        return state;
    }

    /***
     * BLUETOOTH DEVICE MANAGEMENT METHODS => Methods to get paired devices, start connection, start
     *                                        searching, etc.
     ***/

    // getPairedDevices: Return a list of the paired devices for the tablet
    public ArrayList<BluetoothDevice> getPairedDevices() {
        ArrayList<BluetoothDevice> pairedDevices = new ArrayList<BluetoothDevice>();
        // bluetoothAdapter must already be set by turnOnBluetooth. Entries without an address are
        // skipped, and names may be null.
        Set<android.bluetooth.BluetoothDevice> pairedDevicess = bluetoothAdapter.getBondedDevices();

        for (android.bluetooth.BluetoothDevice device : pairedDevicess) {
            if (device.getAddress() != null) {
                pairedDevices.add(new BluetoothDevice(device.getName(), device.getAddress()));
            }
        }

        return pairedDevices;
    }

    // startConnection: Get a device connection and notify to main delegate.
    public void startConnection(BluetoothDevice connectedDevice) {
        boolean isConnected;

        // On success the address is saved with commit(), which writes synchronously, so it becomes
        // the preconfigured device. An IOException reports the connection error text, and anything
        // else reports the undefined-error text. Failures always pass a null device.
        try {
            bluetoothConnector = IBluetoothConnector.getConnector(activityContext);
            isConnected = bluetoothConnector.connect(connectedDevice.getAddress());
            if (isConnected) {
                deviceConected = true;
                dispositivoConectado = connectedDevice;

                SharedPreferences prefs = activityContext.getSharedPreferences(SHARED_PREFERENCES_BLUETOOTH, MODE_PRIVATE);
                prefs.edit().putString(BLUETOOTH_PRESET_DEVICE, dispositivoConectado.getAddress()).commit();

                delegate.connectionFinnished(true, "", connectedDevice);
            } else {
                delegate.connectionFinnished(false, activityContext.getString(R.string.error_conexion_bluetooth_description), null);
            }
        } catch (IOException ioEx) {
            delegate.connectionFinnished(false, activityContext.getString(R.string.error_conexion_bluetooth_description), null);
        } catch (Exception e) {
            delegate.connectionFinnished(false, activityContext.getString(R.string.error_undefined), null);
        }
    }

    // isDeviceConected: Get if the current state is connected and a device is connected (return true/false)
    public boolean isDeviceConected() {
        return deviceConected && (dispositivoConectado != null);
    }

    // isDevicePreconfigured: Get if exists a device preconfigured, check on persistence layer for the MAC address
    public boolean isDevicePreconfigured() {
        // True only when the saved address is also among the currently bonded devices. After
        // unpairing this returns false even though the address stays saved.
        SharedPreferences prefs = activityContext.getSharedPreferences(SHARED_PREFERENCES_BLUETOOTH, MODE_PRIVATE);
        String deviceAddress = prefs.getString(BLUETOOTH_PRESET_DEVICE, null);
        BluetoothDevice foundDevice = null;
        if (deviceAddress != null) {
            ArrayList<BluetoothDevice> pairedDevices = getPairedDevices();
            for (int index = 0; foundDevice == null && index < pairedDevices.size(); index++) {
                if (pairedDevices.get(index).getAddress().equals(deviceAddress)) {
                    foundDevice = pairedDevices.get(index);
                }
            }

            if (foundDevice != null) {
                return true;
            }
        }

        return false;
    }

    // getPreconfiguredDevice: Gets the preconfigured device
    public BluetoothDevice getPreconfiguredDevice() {
        // Same lookup as isDevicePreconfigured, but returns the matching bonded device, or null.
        SharedPreferences prefs = activityContext.getSharedPreferences(SHARED_PREFERENCES_BLUETOOTH, MODE_PRIVATE);
        String deviceAddress = prefs.getString(BLUETOOTH_PRESET_DEVICE, null);
        BluetoothDevice foundDevice = null;
        if (deviceAddress != null) {
            ArrayList<BluetoothDevice> pairedDevices = getPairedDevices();
            for (int index = 0; foundDevice == null && index < pairedDevices.size(); index++) {
                if (pairedDevices.get(index).getAddress().equals(deviceAddress)) {
                    foundDevice = pairedDevices.get(index);
                }
            }

            if (foundDevice != null) {
                return foundDevice;
            }
        }

        return null;
    }

    // getConnectedDevice: Called get the current connected device
    public BluetoothDevice getConnectedDevice() {
        return dispositivoConectado;
    }

    // startConnectionInBackground: connects the device without notifying the delegate
    private boolean startConnectionInBackground(BluetoothDevice connectedDevice) {
        // Same steps as startConnection without notifying the delegate. Any exception yields
        // false.
        boolean isConnected = false;

        try {
            bluetoothConnector = IBluetoothConnector.getConnector(activityContext);
            isConnected = bluetoothConnector.connect(connectedDevice.getAddress());
            if (isConnected) {
                deviceConected = true;
                dispositivoConectado = connectedDevice;

                SharedPreferences prefs = activityContext.getSharedPreferences(SHARED_PREFERENCES_BLUETOOTH, MODE_PRIVATE);
                prefs.edit().putString(BLUETOOTH_PRESET_DEVICE, dispositivoConectado.getAddress()).commit();
            }
        } catch (Exception e) {
        }

        return isConnected;
    }

    // deviceConnectionEvents: Control all connection events any interactions with the devices (connection or disconnection)
    private BroadcastReceiver deviceConnectionEvents() {
        // ACL events for any device update the tracked state. Another device connecting replaces
        // the current one, and any disconnect clears it.
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                android.bluetooth.BluetoothDevice newDevice = intent.getParcelableExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE);

                if (android.bluetooth.BluetoothDevice.ACTION_FOUND.equals(action)) {

                } else if (android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                    dispositivoConectado = new BluetoothDevice(newDevice.getName(), newDevice.getAddress());
                    deviceConected = true;
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

                } else if (android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                } else if (android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    dispositivoConectado = null;
                    deviceConected = false;
                }
            }
        };
    }

    public void startDiscovery() {
        // An error and an exception are both reported as deviceDiscoveryFinnished, so the delegate
        // gets the same end signal either way.
        try {
            bluetoothConnector = IBluetoothConnector.getConnector(activityContext);
            bluetoothConnector.startDiscovery(new IBluetoothConnector.OnDiscoveryListener() {
                @Override
                public void onDiscoveryStarted() {
                }

                @Override
                public void onDiscoveryFinished() {
                    delegate.deviceDiscoveryFinnished();
                }

                @Override
                public void onDiscoveryError(String errorMessage) {
                    delegate.deviceDiscoveryFinnished();
                }

                @Override
                public void onDeviceFound(String name, String address) {
                    BluetoothDevice newDeviceFound = new BluetoothDevice(name, address);
                    delegate.newDeviceFound(newDeviceFound);
                }
            }, activityContext);
        }catch (Exception e){
            delegate.deviceDiscoveryFinnished();
        }
    }

    public void pairDevice(BluetoothDevice deviceToPair) {
        // The receiver is registered before createBond so that an early ACL_CONNECTED is not
        // missed. Requires bluetoothAdapter from turnOnBluetooth. getRemoteDevice throws on a
        // malformed address.
        IntentFilter intent = new IntentFilter(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED);
        if (pairingReceiver != null) {
            try {
                activityContext.unregisterReceiver(pairingReceiver);
            } catch (Exception e) {
            }
        }
        pairingReceiver = pairingRequestReceiver();
        activityContext.registerReceiver(pairingReceiver, intent);

        final android.bluetooth.BluetoothDevice pairingDevice = bluetoothAdapter.getRemoteDevice(deviceToPair.getAddress());
        if (pairingDevice != null) {
            pairingDevice.createBond();
        }
    }

    // BLUETOOTH PAIRING RECIVER
    private PairingRequestReceiver pairingRequestReceiver() {
        return new PairingRequestReceiver(new PairingRequestReceiver.BluetoothDiscoveryCommunication() {
            @Override
            public void pairingFinnished(boolean isSuccess, android.bluetooth.BluetoothDevice device) {
                // Unregistered first, so each pairing attempt is reported once. On failure the
                // delegate receives a null device.
                try {
                    activityContext.unregisterReceiver(pairingReceiver);
                } catch (Exception e) {
                }
                if (isSuccess) {
                    delegate.pairingProcessFinnished(true, new BluetoothDevice(device.getName(), device.getAddress()));
                } else {
                    delegate.pairingProcessFinnished(false, null);
                }
            }
        });
    }
}
