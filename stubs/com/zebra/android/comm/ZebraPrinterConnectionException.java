package com.zebra.android.comm;

/**
 * Stand-in for the old Zebra Android SDK's ZebraPrinterConnectionException: a failure on the
 * link to the printer.
 */
public class ZebraPrinterConnectionException extends Exception {

    public ZebraPrinterConnectionException(String message) {
        super(message);
    }
}
