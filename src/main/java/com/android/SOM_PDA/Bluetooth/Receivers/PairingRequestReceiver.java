/*
 * Signals the start and end of pairing through a shared static string subject, and reports the
 * result to a static delegate. Building an instance with a delegate installs that delegate and
 * emits "startPairingRequest". An ACL-connected broadcast then emits "stopPairingRequest" and
 * reports success with the device.
 */
package com.android.SOM_PDA.Bluetooth.Receivers;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class PairingRequestReceiver extends BroadcastReceiver {


    /**
     * Static, so the delegate from the last constructed instance serves every instance, including
     * those built with the no-argument constructor.
     */
    public static BluetoothDiscoveryCommunication delegate;
    public interface BluetoothDiscoveryCommunication{
        public void pairingFinnished(boolean success, BluetoothDevice dev);
    }
    /**
     * A PublishSubject, so subscribers see only the strings emitted after they subscribe.
     */
    public static Subject<String> mpObservable = PublishSubject.create();
    public PairingRequestReceiver() {
    }

    public PairingRequestReceiver(BluetoothDiscoveryCommunication delegate) {

        PairingRequestReceiver.delegate = delegate;
        mpObservable.onNext("startPairingRequest");
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            final String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED) ) {
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                mpObservable.onNext("stopPairingRequest");
                if(delegate != null)
                    delegate.pairingFinnished(true, device);
            }
        }catch (Exception e){
            // Any exception while handling the broadcast, such as a null action, reports failure
            // with no device.
            e.printStackTrace();
            if(delegate != null)
                delegate.pairingFinnished(false, null);
        }
    }
}
