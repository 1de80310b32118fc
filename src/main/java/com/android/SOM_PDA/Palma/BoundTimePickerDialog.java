package com.android.SOM_PDA.Palma;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import com.android.SOM_PDA.R;

/**
 * Time picker that rejects a time past maxHour:maxMinute once setMax is called, and snaps back to
 * the last accepted time.
 */
public class BoundTimePickerDialog extends TimePickerDialog {
    
    private int maxHour = -1;
    private int maxMinute = -1;
    private int currentHour;
    private int currentMinute;
	
	public BoundTimePickerDialog(Context context, OnTimeSetListener listener, int hour, int minute, boolean is24HourView){
	    super(context, R.style.AlertDialog,  listener,  hour, minute, is24HourView);
	    currentHour = hour;
	    currentMinute = minute;
	}
	
	
	public void setMax(int hour, int minutes) {
		maxHour = hour;
		maxMinute = minutes;
	}
	
	public void setMin(int hour, int minutes) {
	}
	
	
    @Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		super.onTimeChanged(view, hourOfDay, minute);
		boolean validTime = true;

		// While maxHour is -1 every time is accepted.
		if (maxHour != -1 && (hourOfDay > maxHour || (hourOfDay == maxHour && minute > maxMinute))) {
			//if the time is past the max time
			validTime = false;
		}

		if (validTime) {
			currentHour = hourOfDay;
			currentMinute = minute;
		} else {
			// Restores the last accepted hour and minute.
			updateTime(currentHour, currentMinute);
		}	
	}
}
