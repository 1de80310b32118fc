package com.android.SOM_PDA;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * An Activity that closeAllActivities() finishes, together with every other open screen of the app.
 */
public class AppBaseActivity extends Activity {

    public static final String FINISH_ALL_ACTIVITIES = "com.android.SOM_PDA.FINISH_ALL_ACTIVITIES";

    private final BroadcastReceiver baseActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    protected void registerBaseActivityReceiver() {
        registerReceiver(baseActivityReceiver, new IntentFilter(FINISH_ALL_ACTIVITIES));
    }

    protected void unRegisterBaseActivityReceiver() {
        try {
            unregisterReceiver(baseActivityReceiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }

    protected void closeAllActivities() {
        sendBroadcast(new Intent(FINISH_ALL_ACTIVITIES).setPackage(getPackageName()));
    }
}
