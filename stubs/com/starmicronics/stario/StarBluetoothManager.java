package com.starmicronics.stario;

import printrecorder.PrintRecorder;

/**
 * Stand-in for the Star SDK's StarBluetoothManager, which opens a Bluetooth port to a Star
 * printer to read and change its settings. No link is made: open() is recorded in
 * printrecorder.PrintRecorder as "star open PORT", close() as "star close PORT".
 */
public class StarBluetoothManager {

    private final String portName;

    public StarBluetoothManager(String portName, String portSettings, int timeoutMillis) {
        this.portName = portName;
    }

    public void open() {
        PrintRecorder.add("star open " + portName);
    }

    public void close() {
        PrintRecorder.add("star close " + portName);
    }
}
