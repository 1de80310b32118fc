/*
 * Passes lifecycle events on to AppApplication: ON_START calls onMoveToForeground, ON_STOP calls
 * onMoveToBackground, and other events are ignored.
 */
package com.android.SOM_PDA;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppApplication_LifecycleAdapter implements GeneratedAdapter {
    final AppApplication mReceiver;

    AppApplication_LifecycleAdapter(AppApplication receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The onAny pass returns at once; in the specific pass, when a logger is given, each
        // method runs only if the logger approves the call.
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                this.mReceiver.onMoveToForeground();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
                this.mReceiver.onMoveToBackground();
            }
            return;
        }
    }
}
