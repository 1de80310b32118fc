/*
 * Loads today's tariff window and cancellation settings for a zone from SQLite. It uses two
 * queries: the zone's tariff id, then that tariff's columns for the current weekday. isInTime
 * tests a moment against the window [desde, hasta], excluding an optional pause. Times are "HHmm"
 * strings turned into Dates on today's date. The getDateAnul_ methods add the stored minutes to a
 * caller's Calendar.
 */
package com.android.SOM_PDA.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Tarifa {
	private String id;

	private String desde;
	private String inicio_pausa;
	private String fin_pausa;
	private String hasta;

	/**
	 * Read from ANULACION_SINTICKET and TIEMPO_SINTICKET; the pair below comes from
	 * ANULACION_EXCESO and TIEMPO_EXCESO.
	 */
	private float anul_sintk;
	private int anultime_sintk;

	private float anul_exceso;
	private int anultime_exceso;

	public Tarifa(SQLiteDatabase db, String idZona) {


		Log.i("times", "idzona: " + idZona);
		Cursor cursor = db.rawQuery("SELECT ID_TARIFA FROM ZONAS WHERE SOM_ID=?",
				new String[]{String.valueOf(idZona)});

		// With no zone row, id stays null and String.valueOf binds the text "null" in the next
		// query.
		if (cursor!= null && cursor.moveToFirst()) id = cursor.getString(0);
		if (cursor != null) cursor.close();

		Log.i("times", "idtarifa: " + id);

		// Calendar gives Sunday=1 to Saturday=7; subtracting 1 and mapping 0 to 7 yields Monday=1
		// to Sunday=7, e.g. Sunday: 1-1=0 becomes 7.
		int iDia = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		if (iDia == 0) iDia = 7;

		Log.i("times", "dia: " + iDia);
		// Column names carry the day number, e.g. on Wednesday DESDE3, INICIO_PAUSA3, FIN_PAUSA3,
		// HASTA3.
		cursor = db.rawQuery("SELECT DESDE" + iDia + ", INICIO_PAUSA" + iDia + ", FIN_PAUSA" + iDia
				+ ", HASTA" + iDia
				+", ANULACION_SINTICKET, TIEMPO_SINTICKET"
				+ ", ANULACION_EXCESO, TIEMPO_EXCESO FROM TARIFAS"
				+" WHERE SOM_ID=?",
                new String[]{String.valueOf(id)});
		if (cursor!= null && cursor.moveToFirst()) {
			desde = cursor.getString(0);
			inicio_pausa = cursor.getString(1);
			fin_pausa = cursor.getString(2);
			hasta = cursor.getString(3);

			// Float.parseFloat and Integer.parseInt throw on null or non-numeric text, which
			// aborts the constructor.
			setAnul_sintk(Float.parseFloat(cursor.getString(4)));
			anultime_sintk = Integer.parseInt(cursor.getString(5));

			setAnul_exceso(Float.parseFloat(cursor.getString(6)));
			anultime_exceso = Integer.parseInt(cursor.getString(7));
		}


		if (cursor != null) cursor.close();

		Log.i("times",  "times: " + desde +" "+inicio_pausa+" "+fin_pausa+" "+hasta);

	}

	public float getAnul_sintk() {
		return anul_sintk;
	}

	public void setAnul_sintk(float anul_sintk) {
		this.anul_sintk = anul_sintk;
	}

	public String getDateAnul_sintk(Calendar c) {
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
		// Mutates the caller's Calendar: 10:00 with 15 minutes becomes 10:15, formatted as
		// "dd/MM/yyyy 10:15".
		c.add(Calendar.MINUTE, anultime_sintk);

		return df.format(c.getTime());
	}

	public float getAnul_exceso() {
		return anul_exceso;
	}

	public void setAnul_exceso(float anul_exceso) {
		this.anul_exceso = anul_exceso;
	}

	public String getDateAnul_exceso( Calendar c) {
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
		// Also mutates the passed Calendar, here by the excess-time minutes.
		c.add(Calendar.MINUTE, anultime_exceso);

		return df.format(c.getTime());
	}


	// In time when inside [desde, hasta] and, if a pause is set, outside [inicio_pausa, fin_pausa]
	public boolean isInTime() {
		Date now = Calendar.getInstance().getTime();

		boolean b = true;
		// A null desde means no tariff row was loaded, and that case counts as in time.
		if (desde==null) return b;

		// after/before are strict, so a moment equal to a bound is treated as outside the window.
		if (now.after(getDateWithTime(desde)) &&
			now.before(getDateWithTime(hasta))) {
			// A pause applies unless both pause ends are "0000" or null; inside a pause the result
			// is false.
			boolean sensePausa = ("0000".equals(inicio_pausa) || inicio_pausa==null)
					&& ("0000".equals(fin_pausa) || fin_pausa==null);
			if (!sensePausa)
				b = now.before(getDateWithTime(inicio_pausa)) ||
					now.after(getDateWithTime(fin_pausa));
		} else {
			b = false;
		}

		Log.i("times", "times: "+desde+" "+inicio_pausa+" "+fin_pausa+" "+hasta);
		Log.i("times", getDateWithTime(desde).toString() + "::" + now.toString() + "::" + getDateWithTime(hasta) + " INTIME: " + b);
		Log.i("times", ""+now.after(getDateWithTime(desde))+" "+now.before(getDateWithTime(hasta)));

		return b;
	}

	/**
	 * Same rule as isInTime() for a given Date; the bounds are built on today's date, so a Date
	 * from another day is compared against today's times.
	 */
	public boolean isInTime(Date d) {
		Log.i("times",  "times: "+desde+" "+inicio_pausa+" "+fin_pausa+" "+hasta);
		boolean b = true;
		if (desde==null) return b;

		if (d.after(getDateWithTime(desde)) &&
			d.before(getDateWithTime(hasta))) {
			boolean sensePausa = ("0000".equals(inicio_pausa) || inicio_pausa==null)
					&& ("0000".equals(fin_pausa) || fin_pausa==null);
			if (!sensePausa)
				b = d.before(getDateWithTime(inicio_pausa)) ||
					d.after(getDateWithTime(fin_pausa));
		} else {
			b = false;
		}

		return b;
	}

	public static Date getDateWithTime(String time) {
		Log.i("times", "times: "+time);

		Date date;
		Calendar c = Calendar.getInstance();
		// The first two characters are the hour and the rest the minutes, e.g. "0930" gives 09:30
		// today with seconds zeroed.
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
		c.set(Calendar.MINUTE, Integer.parseInt(time.substring(2)));
		c.set(Calendar.SECOND, 0);

		date = c.getTime();
		return date;
	}

}
