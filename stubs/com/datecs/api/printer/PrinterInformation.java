package com.datecs.api.printer;

/**
 * Stand-in for the Datecs printer SDK's PrinterInformation: what Printer.getInformation()
 * reports about the device. Only the name is read by the app.
 */
public class PrinterInformation {

    private final String name;

    PrinterInformation(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
