package com.android.SOM_PDA.Murcia;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

public class BoundTimePickerDialog extends TimePickerDialog {

    /**
     * -1 means no limit: every change is accepted until setMax is called.
     */
    private int maxHour = -1;
    private int maxMinute = -1;

    /**
     * These start at the initial time and are then set only by an accepted change.
     */
    private int currentHour;
    private int currentMinute;

    public BoundTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay,
                                 int minute, boolean is24HourView) {
        super(context, callBack, hourOfDay, minute, is24HourView);
        currentHour = hourOfDay;
        currentMinute = minute;
    }

    public void setMin(int hour, int minute) {
        //NO S'UTILITZA :)
    }

    public void setMax(int hour, int minute) {
        maxHour = hour;
        maxMinute = minute;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        super.onTimeChanged(view, hourOfDay, minute);

        // Si la hora i minut escullit no sobrepassen el limit màxim, fem "el canvi"
        // En cas contrari, tornem a posar l'última hora vàlida.
        boolean okMaxLimit = (maxHour != -1 && (hourOfDay > maxHour || (hourOfDay == maxHour && minute > maxMinute))) ? false : true;
        if (okMaxLimit) {
            currentHour = hourOfDay;
            currentMinute = minute;
        } else {
            // Rejection puts the picker back on the last accepted time.
            updateTime(currentHour, currentMinute);
        }
    }
}
