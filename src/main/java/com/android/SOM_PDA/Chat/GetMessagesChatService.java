/*
 * Polls for chat messages while the service runs. onCreate starts a Timer whose task posts to a
 * Handler, so WSCalls.getChatMessages runs on the thread that created the service, not the timer
 * thread. onDestroy cancels the timer and clears isActiveService, which each posted call checks
 * first.
 */
package com.android.SOM_PDA.Chat;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.android.SOM_PDA.WSCalls;

import java.util.Timer;
import java.util.TimerTask;

public class GetMessagesChatService extends Service{
    public static final long NOTIFY_INTERVAL = 10 * 1000; // 10 seconds
    private Handler mHandler = new Handler();
    private Timer mTimer = null;
    private Boolean isActiveService = false;

    public GetMessagesChatService() {

    }
    // Del servei estem obligats a heredar el mètode onBind.

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            mTimer = new Timer();
        }
        // The first run comes one second after creation, then every NOTIFY_INTERVAL, so every
        // 10000 ms at fixed rate.
        mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 1*1000, NOTIFY_INTERVAL);
        isActiveService = true;
    }

    private class TimeDisplayTimerTask extends TimerTask {
        @Override
        public void run() {
            mHandler.post(() -> {
                // A post still queued when onDestroy runs finds the flag false and skips the call.
                if (isActiveService) {
                    new WSCalls().getChatMessages(getApplicationContext());
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTimer.cancel();
        isActiveService = false;
    }
}
