package com.android.SOM_PDA.Printers.Refactor;

// ##################################################################################
class ImprimirActivityDPP$7 implements Runnable
{
	final ImprimirActivityDPP this$0;
	
    // ---------------------------------------------------------------------------------
	ImprimirActivityDPP$7(ImprimirActivityDPP imprimiractivitydpp)
    {
        this.this$0 = imprimiractivitydpp;
    }

    // ---------------------------------------------------------------------------------
	@Override
	public void run()
    {
		this.this$0.endPrint();
    }
}
