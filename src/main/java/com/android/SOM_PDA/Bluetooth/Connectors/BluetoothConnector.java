package com.android.SOM_PDA.Bluetooth.Connectors;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.SOM_PDA.Bluetooth.Receivers.DiscoveryReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * IBluetoothConnector over an RFCOMM socket with the Serial Port Profile UUID, the link the
 * Datecs, Rongta, Bixolon and Zebra printers speak. One instance for the whole app.
 */
class BluetoothConnector implements IBluetoothConnector {

    // Serial Port Profile
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static BluetoothConnector instance;

    private final Context appContext;
    private final BluetoothAdapter bluetoothAdapter;
    private BluetoothSocket socket;
    private String address;

    private BluetoothConnector(Context appContext, BluetoothAdapter adapter) {
        this.appContext = appContext;
        this.bluetoothAdapter = adapter;

        // A link whose device drops (switched off, out of range) is closed, so the next connect
        // opens a new one instead of keeping a dead socket.
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    closeLink(device.getAddress());
                }
            }
        }, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
    }

    /** One connector for the application. */
    static synchronized BluetoothConnector getInstance(Context context) throws IOException {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            BluetoothManager manager = (BluetoothManager) appContext.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = (manager != null) ? manager.getAdapter() : null;
            if (adapter == null) {
                throw new IOException("Bluetooth no disponible");
            }
            instance = new BluetoothConnector(appContext, adapter);
        }
        return instance;
    }

    @Override
    public synchronized boolean connect(String address) throws IOException {
        // The scan screen links first and some printer screens connect again: the open link is
        // kept.
        if (socket != null && socket.isConnected() && address.equalsIgnoreCase(this.address)) {
            return true;
        }
        close();

        try {
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address.toUpperCase());
            // A running discovery slows the connection down a lot.
            bluetoothAdapter.cancelDiscovery();

            BluetoothSocket newSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            try {
                newSocket.connect();
            } catch (IOException e) {
                try {
                    newSocket.close();
                } catch (IOException ignored) {
                }
                throw e;
            }
            socket = newSocket;
            this.address = address;
            return true;
        } catch (SecurityException e) {
            // Bluetooth permission not granted
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public synchronized InputStream getInputStream() throws IOException {
        return openSocket().getInputStream();
    }

    @Override
    public synchronized OutputStream getOutputStream() throws IOException {
        return openSocket().getOutputStream();
    }

    private BluetoothSocket openSocket() throws IOException {
        if (socket == null) {
            throw new IOException("socket closed");
        }
        return socket;
    }

    @Override
    public synchronized void close() throws IOException {
        BluetoothSocket oldSocket = socket;
        socket = null;
        address = null;
        if (oldSocket != null) {
            oldSocket.close();
        }
    }

    private synchronized void closeLink(String droppedAddress) {
        if (address != null && address.equalsIgnoreCase(droppedAddress)) {
            try {
                close();
            } catch (IOException e) {
                // Already gone
            }
        }
    }

    @Override
    public void startDiscovery(OnDiscoveryListener listener, Context context) throws IOException {
        if (!bluetoothAdapter.isEnabled()) {
            throw new IOException("Bluetooth desactivado");
        }

        // Registered before starting, so the "started" broadcast is not missed.
        DiscoveryReceiver receiver = new DiscoveryReceiver(listener, context);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        context.registerReceiver(receiver, filter);

        try {
            // A discovery already running also reports to this receiver.
            if (!bluetoothAdapter.isDiscovering() && !bluetoothAdapter.startDiscovery()) {
                context.unregisterReceiver(receiver);
                throw new IOException("No se puede iniciar la búsqueda de dispositivos Bluetooth");
            }
        } catch (SecurityException e) {
            context.unregisterReceiver(receiver);
            throw new IOException(e.getMessage(), e);
        }
    }
}
