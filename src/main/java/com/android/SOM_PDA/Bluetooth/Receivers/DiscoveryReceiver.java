/*
 * Passes Bluetooth discovery broadcasts on to one listener: discovery starting, discovery
 * finishing, and each found device as a name and an address. The two-argument constructor supplies
 * the listener and the stored context that onReceive uses. When discovery finishes, the receiver
 * unregisters itself through that stored context, not through the context the system passes in.
 */
package com.android.SOM_PDA.Bluetooth.Receivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.SOM_PDA.Bluetooth.Connectors.IBluetoothConnector;
import com.utilities.Utilities;

public class DiscoveryReceiver extends BroadcastReceiver {



        /**
         * Called on every matching broadcast; the no-argument constructor leaves it unset.
         */
        public IBluetoothConnector.OnDiscoveryListener bluetoothDiscoveryListener;
        private Context context;

        public DiscoveryReceiver() {
        }

        public DiscoveryReceiver(IBluetoothConnector.OnDiscoveryListener bluetoothDiscoveryListener, Context context) {
            this.bluetoothDiscoveryListener = bluetoothDiscoveryListener;
            this.context = context;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Utilities.escriureLogImpresion("Action" + action);
            if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                bluetoothDiscoveryListener.onDiscoveryStarted();
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                bluetoothDiscoveryListener.onDiscoveryFinished();
                try {
                    // Discovery is over, so the receiver removes itself. Any exception, such as
                    // one for a receiver that was never registered on this context, is only
                    // printed.
                    this.context.unregisterReceiver(this);
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                // The device comes in the EXTRA_DEVICE extra. Its name can be null and is passed
                // on unchanged.
                BluetoothDevice newDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String deviceName = newDevice.getName();
                String deviceAddress = newDevice.getAddress();
                Utilities.escriureLogImpresion(deviceName +" " + deviceAddress);
                bluetoothDiscoveryListener.onDeviceFound(deviceName, deviceAddress);
            }
        }

}
