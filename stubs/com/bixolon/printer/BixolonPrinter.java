package com.bixolon.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import printrecorder.PrintRecorder;

/**
 * Stand-in for the Bixolon printer SDK's BixolonPrinter (SPP-R300, line mode): no Bluetooth link
 * is opened. What a connected printer would print goes to printrecorder.PrintRecorder as
 * "bixolon text: ...", "bixolon barcode TYPE: DATA" and "bixolon image WxH". Events reach the
 * app's Handler as the library's messages: what 1 with arg1 2 once connected, what 5 with a
 * "toast" string when the connection fails, and what 8 when a call made with getResponse true
 * has been printed. Nothing is printed while not connected.
 */
public class BixolonPrinter {

    private static final int MESSAGE_STATE_CHANGE = 1;
    private static final int STATE_CONNECTED = 2;
    private static final int MESSAGE_TOAST = 5;
    private static final int MESSAGE_PRINT_COMPLETE = 8;

    private final Handler handler;
    private String address;

    /** Messages go to the given handler; the looper is not needed for that. */
    public BixolonPrinter(Context context, Handler handler, Looper looper) {
        this.handler = handler;
    }

    public void connect(String address) {
        if (address == null || !address.matches("[0-9A-Fa-f]{2}(:[0-9A-Fa-f]{2}){5}")) {
            Message toast = handler.obtainMessage(MESSAGE_TOAST);
            Bundle data = new Bundle();
            data.putString("toast", "Unable to connect device " + address);
            toast.setData(data);
            toast.sendToTarget();
            return;
        }
        this.address = address;
        handler.obtainMessage(MESSAGE_STATE_CHANGE, STATE_CONNECTED, 0).sendToTarget();
    }

    public void disconnect() {
        address = null;
    }

    public void initialize() {
    }

    public void setSingleByteFont(int font) {
    }

    public void setPrintArea(int left, int top, int width, int height) {
    }

    public void setStandardMode() {
    }

    public void printText(String text, int alignment, int attribute, int size, boolean getResponse) {
        String line = text;
        while (line.endsWith("\n")) {
            line = line.substring(0, line.length() - 1);
        }
        print("bixolon text: " + line, getResponse);
    }

    public void lineFeed(int lines, boolean getResponse) {
        print(null, getResponse);
    }

    public void printBitmap(Bitmap bitmap, int alignment, int width, int level, boolean getResponse) {
        print("bixolon image " + bitmap.getWidth() + "x" + bitmap.getHeight(), getResponse);
    }

    public void print1dBarcode(String data, int barcodeType, int alignment, int width, int height,
            int characterPosition, boolean getResponse) {
        print("bixolon barcode " + barcodeType + ": " + data, getResponse);
    }

    private void print(String entry, boolean getResponse) {
        if (address == null) {
            return;
        }
        if (entry != null) {
            PrintRecorder.add(entry);
        }
        if (getResponse) {
            handler.obtainMessage(MESSAGE_PRINT_COMPLETE).sendToTarget();
        }
    }
}
