package com.android.SOM_PDA.notificacionsPush;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Receives the push messages (action com.google.android.c2dm.intent.RECEIVE) and hands them to
 * GCMIntentService while holding a wake lock; GCMIntentService releases it with
 * completeWakefulIntent when it has handled the message.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
    }
}
