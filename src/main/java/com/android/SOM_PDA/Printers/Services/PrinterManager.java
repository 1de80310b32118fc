package com.android.SOM_PDA.Printers.Services;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.SOM_PDA.Printers.Communication;
import com.android.SOM_PDA.Printers.ModelCapability;
import com.android.SOM_PDA.Printers.PrinterFunctions;
import com.starmicronics.stario.StarBluetoothManager;
import com.starmicronics.starioextension.StarBluetoothManagerFactory;
import com.starmicronics.starioextension.StarIoExt;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/*
 * Sends the commands to the printer
 * */
public class PrinterManager {

    // Observable which sends various messages for the observer
    public static Subject<String> pObservable = PublishSubject.create();

    private String portName;
    private StarBluetoothManager mBluetoothManager;
    private Context context;

    interface SendCallback {

        void onStatus(boolean result, Communication.Result communicateResult);
    }

    public PrinterManager (Context context, String portName){
        this.context = context;
        this.portName = portName;
        this.initBluetooth();
    }

    /*
     * Opens and then closes the bluetooth connection to the printer;
     * if it can not connect we send an alert to the observer with the error
     * */
    private void initBluetooth(){

        // Retrieves the printer configuration
        new PrinterSettingManager(context).getPrinterSettings();

        try {
            // The timeout is 10000 ms, matching the one used when sending.
            mBluetoothManager = StarBluetoothManagerFactory.getManager(portName, "mini", 10000, ModelCapability.getEmulation(10));
            mBluetoothManager.open();
            mBluetoothManager.close();

        } catch (Exception e) {
            // A failure is only reported, not thrown. The manager may stay null or closed, and
            // printing can still be attempted.
            pObservable.onNext("errorBluetooth");

        }


    }

    /*
     * Converts the bitmap to EscPosMobile raster data and sends it to the printer;
     * the callback reports the result of the write command to the observer
     * */
    public void printDades(final Bitmap bitmap) {

        // Sending reuses the port name, "mini" settings and timeout rather than the manager opened
        // above.
        Communication.sendCommands(this, PrinterFunctions.createRasterData(StarIoExt.Emulation.EscPosMobile, bitmap, 576, true), portName, "mini", 10000, context, new Communication.SendCallback() {
            @Override
            public void onStatus(boolean result, Communication.Result communicateResult) {

                Log.d("callback result",String.valueOf(result));

                // Every write result produces exactly one message.
                if (!result) {
                   pObservable.onNext("error");
                } else {
                    pObservable.onNext("ok");
                }


            }
        });




    }
}
