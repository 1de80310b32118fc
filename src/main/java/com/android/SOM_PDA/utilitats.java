/*
 * Captures the current hour, minute, day, month and year once, when the object is constructed;
 * `getDate` and `getTime` return empty strings.
 */
package com.android.SOM_PDA;

import java.util.Calendar;

public class utilitats
{
	final Calendar c = Calendar.getInstance();
	public int mHour = c.get(Calendar.HOUR_OF_DAY);
    public int mMinute = c.get(Calendar.MINUTE);
    public int mDay = c.get(Calendar.DAY_OF_MONTH);
    /**
     * `Calendar.MONTH` is zero-based, so January is stored as 0.
     */
    public int mMonth = c.get(Calendar.MONTH);
    public int mYear = c.get(Calendar.YEAR);
    
    public String getDate()
    {
    	String fecha = "";
		return fecha;
    }
    
    public String getTime()
    {
    	String hora = "";
		return hora;
    }
}
