package com.starmicronics.stario;

import android.content.Context;

import printrecorder.PrintRecorder;

/**
 * Stand-in for the Star SDK's StarIOPort, the link to a Star printer. No link is made: each
 * ESC/POS raster image (GS v 0) in the data written is recorded in printrecorder.PrintRecorder
 * as "star image WxH"; other commands are not recorded.
 */
public class StarIOPort {

    private final String portName;
    private boolean released;

    private StarIOPort(String portName) {
        this.portName = portName;
    }

    public static StarIOPort getPort(String portName, String portSettings, int timeoutMillis, Context context)
            throws StarIOPortException {
        if (portName == null || !portName.toUpperCase().startsWith("BT:")) {
            throw new StarIOPortException("Not a Bluetooth port: " + portName);
        }
        return new StarIOPort(portName);
    }

    public static void releasePort(StarIOPort port) throws StarIOPortException {
        if (port != null) {
            port.released = true;
        }
    }

    public void writePort(byte[] data, int offset, int size) throws StarIOPortException {
        if (released) {
            throw new StarIOPortException("Port released: " + portName);
        }
        int end = offset + size;
        int i = offset;
        while (i + 8 <= end) {
            if (data[i] == 0x1D && data[i + 1] == 0x76 && data[i + 2] == 0x30) {
                int bytesPerRow = (data[i + 4] & 0xFF) | ((data[i + 5] & 0xFF) << 8);
                int rows = (data[i + 6] & 0xFF) | ((data[i + 7] & 0xFF) << 8);
                PrintRecorder.add("star image " + (bytesPerRow * 8) + "x" + rows);
                i += 8 + bytesPerRow * rows;
            } else {
                i++;
            }
        }
    }
}
