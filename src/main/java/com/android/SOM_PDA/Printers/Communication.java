package com.android.SOM_PDA.Printers;

import android.content.Context;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;

/**
 * Sends commands to a Star printer through its port ("BT:" + MAC for Bluetooth).
 */
public class Communication {

    public enum Result {
        Success,
        ErrorOpenPort,
        ErrorWritePort
    }

    public interface SendCallback {

        void onStatus(boolean result, Communication.Result communicateResult);
    }

    /**
     * Opens the port, writes the commands and releases the port on a worker thread, then reports
     * through the callback (on that thread). Sends that share the lock go out one at a time.
     */
    public static void sendCommands(final Object lock, final byte[] commands, final String portName, final String portSettings,
                                    final int timeout, final Context context, final SendCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Result result;
                synchronized (lock) {
                    result = send(commands, portName, portSettings, timeout, context);
                }
                if (callback != null) {
                    callback.onStatus(result == Result.Success, result);
                }
            }
        }).start();
    }

    private static Result send(byte[] commands, String portName, String portSettings, int timeout, Context context) {
        StarIOPort port;
        try {
            port = StarIOPort.getPort(portName, portSettings, timeout, context);
        } catch (StarIOPortException e) {
            return Result.ErrorOpenPort;
        }

        Result result;
        try {
            port.writePort(commands, 0, commands.length);
            result = Result.Success;
        } catch (StarIOPortException e) {
            result = Result.ErrorWritePort;
        } finally {
            try {
                StarIOPort.releasePort(port);
            } catch (StarIOPortException e) {
                // The data has already been sent or has failed: nothing else to report.
            }
        }
        return result;
    }
}
