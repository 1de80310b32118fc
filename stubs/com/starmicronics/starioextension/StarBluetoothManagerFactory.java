package com.starmicronics.starioextension;

import com.starmicronics.stario.StarBluetoothManager;

/**
 * Stand-in for the Star SDK's StarBluetoothManagerFactory: makes the Bluetooth manager for a
 * "BT:" port name.
 */
public final class StarBluetoothManagerFactory {

    private StarBluetoothManagerFactory() {
    }

    public static StarBluetoothManager getManager(String portName, String portSettings,
            int timeoutMillis, StarIoExt.Emulation emulation) {
        if (portName == null || !portName.toUpperCase().startsWith("BT:")) {
            throw new IllegalArgumentException("Not a Bluetooth port: " + portName);
        }
        return new StarBluetoothManager(portName, portSettings, timeoutMillis);
    }
}
