/*
 * Runnable that keeps the PrinterActivityDPP passed to its constructor and calls that activity's
 * endPrint each time it runs.
 */
package com.android.SOM_PDA.Printers.Activities;

// ##################################################################################
class PrinterActivityDPP$8 implements Runnable {
    final PrinterActivityDPP printerActivityDPP;

    PrinterActivityDPP$8(final PrinterActivityDPP printerActivityDPP) {
        this.printerActivityDPP = printerActivityDPP;
    }

    @Override
    public void run() {
        this.printerActivityDPP.endPrint();
    }
}
