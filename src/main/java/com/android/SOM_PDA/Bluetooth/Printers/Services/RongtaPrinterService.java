package com.android.SOM_PDA.Bluetooth.Printers.Services;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.SOM_PDA.Bluetooth.Connectors.IBluetoothConnector;
import com.android.SOM_PDA.Printers.PrinterFunctions;
import com.starmicronics.starioextension.StarIoExt;

import java.io.OutputStream;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/*
 * Prints the ticket image on a Rongta (RPP) printer over the Bluetooth serial link
 * */
public class RongtaPrinterService {

    // Observable which sends the result of each print: "ok" or "error"
    public static Subject<String> pObservable = PublishSubject.create();

    // 80 mm paper at 203 dpi
    private static final int PAPER_WIDTH = 576;

    private Context context;
    private String mac;

    public RongtaPrinterService(Context context, String mac) {
        this.context = context;
        this.mac = mac;
    }

    /*
     * Sends the bitmap as an ESC/POS raster image, on its own thread; the result goes to the
     * observer once the data has been written
     * */
    public void printDades(final Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The printer speaks ESC/POS, the same raster command set as the Star mobile printers
                    byte[] data = PrinterFunctions.createRasterData(StarIoExt.Emulation.EscPosMobile, bitmap, PAPER_WIDTH, true);

                    IBluetoothConnector connector = IBluetoothConnector.getConnector(context);
                    connector.connect(mac);
                    OutputStream out = connector.getOutputStream();
                    out.write(data);
                    out.flush();

                    pObservable.onNext("ok");
                } catch (Exception e) {
                    Log.e("RongtaPrinterService", "printDades " + e.getMessage());
                    pObservable.onNext("error");
                }
            }
        }).start();
    }
}
