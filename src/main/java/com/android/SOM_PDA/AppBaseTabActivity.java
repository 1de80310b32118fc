package com.android.SOM_PDA;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * AppBaseActivity's close-all receiver on a TabActivity.
 */
public class AppBaseTabActivity extends TabActivity {

    private final BroadcastReceiver baseActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    protected void registerBaseActivityReceiver() {
        registerReceiver(baseActivityReceiver, new IntentFilter(AppBaseActivity.FINISH_ALL_ACTIVITIES));
    }

    protected void unRegisterBaseActivityReceiver() {
        try {
            unregisterReceiver(baseActivityReceiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }

    protected void closeAllActivities() {
        sendBroadcast(new Intent(AppBaseActivity.FINISH_ALL_ACTIVITIES).setPackage(getPackageName()));
    }
}
