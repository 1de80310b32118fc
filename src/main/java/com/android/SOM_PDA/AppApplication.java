package com.android.SOM_PDA;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.SOM_PDA.log.LogService;

public class AppApplication extends Application implements LifecycleObserver {

    private static AppApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // AppApplication_LifecycleAdapter routes the app's ON_START/ON_STOP to the two methods below
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public static AppApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public void onMoveToForeground() {
        LogService.escriureLog("App en primer pla");
    }

    public void onMoveToBackground() {
        LogService.escriureLog("App en segon pla");
    }
}
