package com.android.SOM_PDA.Printers.Activities;

// ##################################################################################
class PrinterActivityDPP$8 implements Runnable {
    final PrinterActivityDPP this$0;

    PrinterActivityDPP$8(final PrinterActivityDPP this$0) {
        this.this$0 = this$0;
    }

    /**
     * Same as the other runnable: only forwards to endPrint on the owning activity.
     */
    @Override
    public void run() {
        this.this$0.endPrint();
    }
}
