package com.android.SOM_PDA.Printers.Activities;

// ##################################################################################
class PrinterActivityDPP$7 implements Runnable {
    final PrinterActivityDPP this$0;

    PrinterActivityDPP$7(final PrinterActivityDPP this$0) {
        this.this$0 = this$0;
    }

    /**
     * Only forwards to endPrint on the owning activity, on whatever thread runs it.
     */
    @Override
    public void run() {
        this.this$0.endPrint();
    }
}
