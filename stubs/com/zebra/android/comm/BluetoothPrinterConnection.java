package com.zebra.android.comm;

import java.nio.charset.StandardCharsets;

import printrecorder.PrintRecorder;

/**
 * Stand-in for the old Zebra Android SDK's BluetoothPrinterConnection: no socket is opened.
 * The bytes written between open() and close() are kept, one byte a character (the app sends
 * Latin-1/CP1252 CPCL), and on close() they go to printrecorder.PrintRecorder as one
 * "zebra label: ..." entry.
 */
public class BluetoothPrinterConnection implements ZebraPrinterConnection {

    private final String macAddress;
    private StringBuilder sent;

    public BluetoothPrinterConnection(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public synchronized boolean isConnected() {
        return sent != null;
    }

    @Override
    public synchronized void open() throws ZebraPrinterConnectionException {
        if (macAddress == null || !macAddress.matches("[0-9A-Fa-f]{2}(:[0-9A-Fa-f]{2}){5}")) {
            throw new ZebraPrinterConnectionException("Invalid Bluetooth address: " + macAddress);
        }
        sent = new StringBuilder();
    }

    @Override
    public synchronized void write(byte[] data) throws ZebraPrinterConnectionException {
        if (sent == null) {
            throw new ZebraPrinterConnectionException("Connection is not open");
        }
        sent.append(new String(data, StandardCharsets.ISO_8859_1));
    }

    @Override
    public synchronized void close() throws ZebraPrinterConnectionException {
        if (sent != null && sent.length() > 0) {
            PrintRecorder.add("zebra label: " + sent);
        }
        sent = null;
    }
}
