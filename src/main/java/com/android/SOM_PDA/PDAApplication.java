package com.android.SOM_PDA;

import android.app.Application;

public class PDAApplication extends Application {

    private static PDAApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static PDAApplication getInstance() {
        return instance;
    }
}
