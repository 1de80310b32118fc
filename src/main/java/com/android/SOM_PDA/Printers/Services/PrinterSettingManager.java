package com.android.SOM_PDA.Printers.Services;

import android.content.Context;

import com.android.SOM_PDA.Printers.Entities.PrinterDades;
import com.android.SOM_PDA.Printers.Singletons.SingletonPrinter;

/**
 * Printer settings (port name, port settings, paper width) of the printer chosen in the scan
 * screen.
 */
public class PrinterSettingManager {

    public PrinterSettingManager(Context context) {
    }

    public PrinterDades getPrinterSettings() {
        return SingletonPrinter.getInstance().getPrinterDades();
    }
}
