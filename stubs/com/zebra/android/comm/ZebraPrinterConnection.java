package com.zebra.android.comm;

/**
 * Stand-in for the old Zebra Android SDK's ZebraPrinterConnection: a link to a printer that
 * raw commands (CPCL here) are written to.
 */
public interface ZebraPrinterConnection {

    boolean isConnected();

    void open() throws ZebraPrinterConnectionException;

    void close() throws ZebraPrinterConnectionException;

    void write(byte[] data) throws ZebraPrinterConnectionException;
}
