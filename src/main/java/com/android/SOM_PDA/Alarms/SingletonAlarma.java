/*
 * Holds the alarm state shared between AlarmaActivity and AlarmService in one instance created at
 * class load. It keeps an optional context, an isAlarma flag and the running service. AlarmService
 * stores itself in onCreate and sets isAlarma to false in onDestroy.
 */
package com.android.SOM_PDA.Alarms;

import android.content.Context;

public class SingletonAlarma {

    //region Variables
    private static final SingletonAlarma ourInstance = new SingletonAlarma();
    /**
     * The running AlarmService, stored by its onCreate; null until the service is created.
     */
    private static AlarmService alarmservice;

    /**
     * This stays null until setContext is called. AlarmService then uses itself to get the
     * vibrator.
     */
    private Context context;
    private boolean isAlarma;
    //endregion


    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public static SingletonAlarma getInstance() {
        return ourInstance;
    }

    public boolean isAlarma() {
        return isAlarma;
    }

    public void setAlarma(boolean alarma) {
        isAlarma = alarma;
    }

    private SingletonAlarma() {
        // isAlarma becomes true only after AlarmService gets a positive reply to an alarm.
        isAlarma = false;
    }

    public AlarmService getService(){
        return alarmservice;
    }

    public void setService(AlarmService service){
        alarmservice = service;
    }
}
