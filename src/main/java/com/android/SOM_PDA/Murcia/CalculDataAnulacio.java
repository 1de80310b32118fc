package com.android.SOM_PDA.Murcia;

import android.content.Context;

import com.SessionSingleton;
import com.UtlButlleti;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalculDataAnulacio {

    /**
     * Each range is "HHmm:HHmm", and ranges are separated by "!!". The str* helpers depend on
     * exactly this layout.
     */
    private String HORARI_DIANORMAL = "0900:1430!!1630:2000";
    private String HORARI_DIACURT =   "0900:1430";

    /**
     * This holds every Calendar.DAY_OF_WEEK value (1 to 7), so isDiaNormal returns true for any
     * day.
     */
    private int[] LDIAS_NORMALS = {1,2,3,4,5,6,7 };
    private int infracAnulLimit;

    private Calendar cTimeDenuncia;
    private Calendar cTimeAnulaco;
    private Context context;
    SimpleDateFormat dateFormat;

    public CalculDataAnulacio(Context context) {
        this.context = context;
        // Both calendars take the date, seconds and milliseconds from construction time. Later
        // calls overwrite only the hour, minute and day of year.
        cTimeDenuncia = Calendar.getInstance();
        cTimeAnulaco  = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
    }

    /**
     * horaDenuncia may be "HH:mm" or "HHmm". The first two digits are the hour and the rest are
     * minutes. With a limit of 60 minutes, "18:10" gives 19:10 of the same day, and "23:30" gives
     * 00:30 of the next day, because Calendar.add rolls the date.
     */
    public String getFechaTiempoAnulacio(String horaDenuncia, String tipoInfraccion) {
        // A limit that is not numeric throws NumberFormatException before any time is computed.
        infracAnulLimit = Integer.parseInt(getInfracAnulTempLimit(tipoInfraccion));
        String strHora = horaDenuncia.replace(":","");
        //establim el moment de la denuncia (denuncia se crea de inmediato)
        cTimeDenuncia.set(Calendar.HOUR_OF_DAY, Integer.parseInt(strHora.substring(0, 2)));
        cTimeDenuncia.set(Calendar.MINUTE     , Integer.parseInt(strHora.substring(2)));

        //establim el 'cTimeAnulaco' amb el moment de la denuncia (dia, hora i minut)
        //i hi sumem els minuts límit del tipus d'infracció
        cTimeAnulaco.set(Calendar.DAY_OF_YEAR, cTimeDenuncia.get(Calendar.DAY_OF_YEAR));
        cTimeAnulaco.set(Calendar.HOUR_OF_DAY, Integer.parseInt(strHora.substring(0, 2)));
        cTimeAnulaco.set(Calendar.MINUTE     , Integer.parseInt(strHora.substring(2)));
        cTimeAnulaco.add(Calendar.MINUTE     , infracAnulLimit);

        return dateFormat.format(cTimeAnulaco.getTime());
    }

    /**
     * On a normal day this yields "1430", the end of the first range.
     */
    private String strPause() {
        return this.isDiaNormal() ? HORARI_DIANORMAL.split("!!")[0].split(":")[1] : HORARI_DIACURT.split(":")[1];
    }

    /**
     * On a normal day this yields "1630", the start of the second range.
     */
    private String strStartBeforePause() {
        return this.isDiaNormal() ? HORARI_DIANORMAL.split("!!")[1].split(":")[0] : HORARI_DIACURT.split(":")[0];
    }

    private String strStartHorari() {
        return HORARI_DIANORMAL.split("!!")[0].split(":")[0];
    }

    private String strFinal() {
        return HORARI_DIANORMAL.split("!!")[1].split(":")[1];
    }

    private boolean isDiaNormal() {
        int diadelasemana = cTimeDenuncia.get(Calendar.DAY_OF_WEEK);
        for (int num : LDIAS_NORMALS) {
            if (num == diadelasemana) {
                return true;
            }
        }
        return false;
    }

    private String getInfracAnulTempLimit(String tipoInfraccion){
        return new UtlButlleti(this.context, SessionSingleton.getInstance().getSession()).getTempInfracAnul(tipoInfraccion);
    }

}
