/*
 * Computes the date and time up to which a fine can be annulled, from its issue hour and the
 * allowed minutes for its infringement type, counting only minutes inside a working schedule.
 * getFechaTiempoAnulacio sets the issue time on cTimeDenuncia. isTempPropDePause then handles the
 * midday pause, and when it returns false, isTempPropDeFinalDeDia handles the end of the day. Each
 * of them writes the result into cTimeAnulaco.
 */
package com.android.SOM_PDA.Palma;

import android.content.Context;

import com.SessionSingleton;
import com.UtlButlleti;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalculDataAnulacio {
	
    private Calendar cTimeDenuncia;
	private Calendar cTimeAnulaco;
	SimpleDateFormat dateFormat;
	
	private Context context;
	
	/**
	 * These values match Calendar.MONDAY through Calendar.FRIDAY; isDiaNormal compares DAY_OF_WEEK
	 * against them.
	 */
	private int[] LDIAS_NORMALS = {2,3,4,5,6}; 
	private int[] LDIAS_CURTS = {7}; 

	private int infracAnulLimit;
	
	/**
	 * Each range is start:end in HHmm, and ranges are separated by "!!"; the str* helpers split on
	 * these separators, so the format must stay as it is.
	 */
	private String HORARI_DIANORMAL = "0900:1430!!1630:2000";
	private String HORARI_DIACURT = "0900:1430";
	
	public CalculDataAnulacio(Context context) {
		this.context = context;
		cTimeDenuncia = Calendar.getInstance();
		cTimeAnulaco = Calendar.getInstance();
		dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
	}
	
	public String getFechaTiempoAnulacio(String hora, String tipusDenuncia) {
		String horaNormal;
		infracAnulLimit = Integer.parseInt(getInfracAnulTempLimit(tipusDenuncia));
		horaNormal = hora.replace(":","");
		// Expects a two-digit hour, so "14:00" becomes "1400", giving hour 14 and minute 00; only
		// hour and minute change, and the date is kept from the Calendar's current state.
		cTimeDenuncia.set(Calendar.HOUR_OF_DAY, Integer.parseInt(horaNormal.substring(0,2)));
		cTimeDenuncia.set(Calendar.MINUTE, Integer.parseInt(horaNormal.substring(2)));
		// Every branch returns cTimeAnulaco; the calls matter for how they set it, and
		// isTempPropDeFinalDeDia runs only when the issue time is after the pause.
		if(isTempPropDePause()) 
			return dateFormat.format(cTimeAnulaco.getTime());
		else if(isTempPropDeFinalDeDia()) 
			return dateFormat.format(cTimeAnulaco.getTime());
		else
			return dateFormat.format(cTimeAnulaco.getTime());
	}
	
	private boolean isTempPropDeFinalDeDia() {
		boolean isTempPropForFinalDay = false;
		int minutesDiff;
		Calendar calFinal = Calendar.getInstance();
		
		calFinal.set(Calendar.HOUR_OF_DAY,Integer.parseInt(strFinal().substring(0,2)));
		calFinal.set(Calendar.MINUTE,Integer.parseInt(strFinal().substring(2)));
		
		minutesDiff = (int) ((calFinal.getTimeInMillis()-cTimeDenuncia.getTimeInMillis())/60000L);
		
		// Example: issued at 19:30 with a 60-minute limit gives minutesDiff 30, so the remaining
		// 30 minutes move to the next day, 09:00 + 30 = 09:30; issued at 21:00 gives -60, clamped
		// to 0, so the result is 10:00.
		if (minutesDiff < infracAnulLimit) {
			cTimeAnulaco.set(Calendar.DAY_OF_YEAR,cTimeDenuncia.get(Calendar.DAY_OF_YEAR)+1);
			cTimeAnulaco.set(Calendar.HOUR_OF_DAY,Integer.parseInt(strStartHorari().substring(0,2)));
			cTimeAnulaco.set(Calendar.MINUTE,Integer.parseInt(strStartHorari().substring(2)));
			cTimeAnulaco.add(Calendar.MINUTE, infracAnulLimit-Math.max(minutesDiff, 0));
			isTempPropForFinalDay = true;
		} else {
			cTimeDenuncia.add(Calendar.MINUTE,infracAnulLimit);
			// Both fields now refer to the same Calendar object, so a later change to one shows in
			// the other.
			cTimeAnulaco = cTimeDenuncia;
			isTempPropForFinalDay = false;
		}
		return isTempPropForFinalDay;
	}
	
	private boolean isTempPropDePause() {
		boolean isTempPropPause = true;
		int minutesDiff;
		Calendar calPause = Calendar.getInstance();
		
		calPause.set(Calendar.HOUR_OF_DAY,Integer.parseInt(strPause().substring(0,2)));
		calPause.set(Calendar.MINUTE,Integer.parseInt(strPause().substring(2)));
		
		minutesDiff = (int) (calPause.getTimeInMillis()-cTimeDenuncia.getTimeInMillis())/60000;
		
		if(minutesDiff<0) {
			// Issued after the pause on a weekday but before the afternoon reopening: the issue
			// time moves to 16:30 so the end-of-day check counts from there; for example, 15:00
			// with a 60-minute limit ends at 17:30.
			if(isDiaNormal() && cTimeDenuncia.get(Calendar.HOUR_OF_DAY)*100+cTimeDenuncia.get(Calendar.MINUTE) < Integer.parseInt(strStartBeforePause())) {
				cTimeDenuncia.set(Calendar.HOUR_OF_DAY,Integer.parseInt(strStartBeforePause().substring(0,2)));
				cTimeDenuncia.set(Calendar.MINUTE,Integer.parseInt(strStartBeforePause().substring(2)));
			}
			isTempPropPause = false;
		} else {
			// Weekday example: issued at 14:00 with a 60-minute limit gives minutesDiff 30, so the
			// result is 16:30 + 30 = 17:00.
			if (minutesDiff < infracAnulLimit) {
				if(isDiaNormal()) {
					cTimeAnulaco.set(Calendar.HOUR_OF_DAY,Integer.parseInt(strStartBeforePause().substring(0,2)));
					cTimeAnulaco.set(Calendar.MINUTE,Integer.parseInt(strStartBeforePause().substring(2)));
					cTimeAnulaco.add(Calendar.MINUTE, infracAnulLimit-minutesDiff);
				} else {
					// Days outside Monday to Friday have no afternoon range, so the remainder
					// carries to 09:00 two days later; for a Saturday issue that is Monday.
					cTimeAnulaco.set(Calendar.DAY_OF_YEAR,cTimeDenuncia.get(Calendar.DAY_OF_YEAR)+2);
					cTimeAnulaco.set(Calendar.HOUR_OF_DAY,Integer.parseInt(strStartHorari().substring(0,2)));
					cTimeAnulaco.set(Calendar.MINUTE,Integer.parseInt(strStartHorari().substring(2)));
					cTimeAnulaco.add(Calendar.MINUTE, infracAnulLimit-minutesDiff);
				}
			} else {
				isTempPropPause = true;
				cTimeDenuncia.add(Calendar.MINUTE, infracAnulLimit);
				cTimeAnulaco = cTimeDenuncia;
			}
			isTempPropPause = true;
		}
		
		return isTempPropPause;
	}
	
    private String strPause() {
		if (isDiaNormal()) {
			return HORARI_DIANORMAL.split("!!")[0].split(":")[1];
		} else {
			return HORARI_DIACURT.split(":")[1];
		}
	}
	
	private String strStartBeforePause() {
		if (isDiaNormal()) {
			return HORARI_DIANORMAL.split("!!")[1].split(":")[0];
		} else {
			return HORARI_DIACURT.split(":")[0];
		}
	}
	
	private String strStartHorari() {
		return HORARI_DIANORMAL.split("!!")[0].split(":")[0];
	}
	
	private String strFinal() {
		return HORARI_DIANORMAL.split("!!")[1].split(":")[1];
	}
	
	
	private boolean isDiaNormal() {
		int diaDenuncia = cTimeDenuncia.get(Calendar.DAY_OF_WEEK);
		
		for(int diaSetmana:LDIAS_NORMALS) {
			if (diaSetmana == diaDenuncia)
				return true;
		}
		
		return false;
	}
	
    
    private String getInfracAnulTempLimit(String tipusInfraccio) {
		UtlButlleti utlButlleti = new UtlButlleti(context, SessionSingleton.getInstance().getSession());
		return utlButlleti.getTempInfracAnul(tipusInfraccio);
		
	}
}
