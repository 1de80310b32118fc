/*
 * Keeps one shared printer data object and the chosen Bluetooth device for the whole process,
 * through a single eagerly created instance.
 */
package com.android.SOM_PDA.Printers.Singletons;

import android.bluetooth.BluetoothDevice;

import com.android.SOM_PDA.Printers.Entities.PrinterDades;

public class SingletonPrinter {
    private static final SingletonPrinter ourInstance = new SingletonPrinter();
    private PrinterDades printerDades;
    private BluetoothDevice device;


    public PrinterDades getPrinterDades() {
        // Created lazily, so callers never get null here, even before init or after setting null.
        if (printerDades == null) printerDades = new PrinterDades();
        return printerDades;
    }

    public void setPrinterDades(PrinterDades printerDades) {
        this.printerDades = printerDades;
    }

    public static SingletonPrinter getInstance() {
        return ourInstance;
    }

    private SingletonPrinter() {

    }

    public void init() {
        if (printerDades != null) printerDades = null;
        // Replaces any earlier data with a fresh object, dropping previous values.
        printerDades = new PrinterDades();
    }

    public BluetoothDevice getDevice() {
        // Null until setBluetothDevice is called.
        return device;
    }

    public void setBluetothDevice(BluetoothDevice device) {
        this.device = device;
    }
}
