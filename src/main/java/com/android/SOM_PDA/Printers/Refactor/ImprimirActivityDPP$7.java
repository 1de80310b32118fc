/*
 * Runnable that keeps the ImprimirActivityDPP passed to its constructor and calls that activity's
 * endPrint each time it runs. The thread it runs on depends on whoever schedules it.
 */
package com.android.SOM_PDA.Printers.Refactor;

// ##################################################################################
class ImprimirActivityDPP$7 implements Runnable
{
	final ImprimirActivityDPP imprimirActivityDPP;
	
    // ---------------------------------------------------------------------------------
	ImprimirActivityDPP$7(ImprimirActivityDPP imprimirActivityDPP)
    {
        this.imprimirActivityDPP = imprimirActivityDPP;
    }

    // ---------------------------------------------------------------------------------
	@Override
	public void run()
    {
		this.imprimirActivityDPP.endPrint();
    }
}
