package com.android.SOM_PDA.Bluetooth.Connectors;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's single Bluetooth serial (SPP) link to a printer, plus device discovery.
 * The connection opened by the scan screens (CustomBluetoothManager.startConnection) is the one
 * the printer screens read and write afterwards, so getConnector always hands back the same link.
 */
public interface IBluetoothConnector {

    /**
     * Discovery events. They arrive on the main thread, through DiscoveryReceiver.
     */
    interface OnDiscoveryListener {

        void onDiscoveryStarted();

        void onDiscoveryFinished();

        void onDiscoveryError(String message);

        /** The name can be null when the remote device has not reported one. */
        void onDeviceFound(String name, String address);
    }

    /**
     * The app-wide connector. Throws IOException when the device has no Bluetooth adapter.
     */
    static IBluetoothConnector getConnector(Context context) throws IOException {
        return BluetoothConnector.getInstance(context);
    }

    /**
     * Opens the serial link to the device with this MAC address. Already linked to that address,
     * it keeps the open link; linked to another one, it closes it first. Returns true once
     * linked; a failure throws IOException.
     */
    boolean connect(String address) throws IOException;

    /** Throws IOException("socket closed") while no link is open. */
    InputStream getInputStream() throws IOException;

    /** Throws IOException("socket closed") while no link is open. */
    OutputStream getOutputStream() throws IOException;

    /** Closes the link, if any. */
    void close() throws IOException;

    /**
     * Starts a device discovery whose events go to the listener through a DiscoveryReceiver
     * registered on the given context (it unregisters itself when discovery finishes).
     */
    void startDiscovery(OnDiscoveryListener listener, Context context) throws IOException;
}
