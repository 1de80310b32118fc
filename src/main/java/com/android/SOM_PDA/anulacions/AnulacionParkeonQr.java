/*
 * Builds a QR cancellation key through one lazily created shared instance. The public method
 * normalises the type and agent code, then getClauQR reads day of year, hour and minute from a
 * date-time string and shifts them by the fine type. It joins them with the agent digits as one
 * decimal number, appends a Verhoeff digit and rewrites the result in upper-case base 32.
 * getClauQR stores the key in clau_anulacio, which the public method returns.
 */
package com.android.SOM_PDA.anulacions;

import android.util.Log;

import com.android.SOM_PDA.SingletonInstitucion;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AnulacionParkeonQr {
    private static AnulacionParkeonQr instance = null;
    private String clau_anulacio;


    public static AnulacionParkeonQr getInstance() {
        if (instance == null) {
            instance = new AnulacionParkeonQr();
        }
        return instance;
    }


    private AnulacionParkeonQr() {
    }

    /**
     * Matricula carries the fine type, not a plate. For one institution code, "1" becomes "0",
     * which matches no type and adds nothing, and "2" becomes "1", which adds 30 to the hour.
     */
    public String getClauAnulacioQr(String Matricula, String codi_agent, String Dia) {
        if(SingletonInstitucion.getInstance().getInstitucio().getCodInstit().equals("17066")){
            if (Matricula.equals("1")){
                Log.d("codigo QR new finetype" , "convert 1 to 0");
                Matricula = "0";
            }else if (Matricula.equals("2")){
                Log.d("codigo QR new finetype" , "convert 2 to 1");
                Matricula = "1";
            }
            Log.d("QR codi tipo denuncia" , Matricula);
        }

        String codi_agenteDefinitivo;
        // Only the last eight characters are kept, e.g. "AB12345678" keeps "12345678".
        if (codi_agent.length() > 8) {
            codi_agenteDefinitivo = codi_agent.substring(codi_agent.length()-8);
        } else {
            codi_agenteDefinitivo = codi_agent;
        }

        // Els caràcters no numèrics es substitueixen per "0"
        final char[] charList = codi_agenteDefinitivo.toCharArray();
        final StringBuilder builder = new StringBuilder();
        for (final Character character : charList) {
            try {
                builder.append(Integer.parseInt(character.toString()));
            } catch (Exception e) {
                builder.append("0");
            }
        }
        codi_agenteDefinitivo = builder.toString();

        // Cleared so the wait below ends only after getClauQR has stored this request's key.
        clau_anulacio = "";

        getClauQR(Matricula, codi_agenteDefinitivo, Dia);

        while (clau_anulacio.length() == 0) {

        }

        return clau_anulacio;
    }

    private void getClauQR(String Tipo_minuts_incremente, String Agent, String HoraIni) {

        int dayOfYear = 0;
        StringBuilder str_builer = new StringBuilder();
        Date dt = new Date();

        // HoraIni must be dd/MM/yyyy HH:mm; if parsing fails, dt keeps the current time from new
        // Date().
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        try {
            dt = sdf.parse(HoraIni);
            System.out.println(dt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("codigo QR Data limit" , dt.toString());

        Calendar c = Calendar.getInstance();
        c.setTime(dt);
        dayOfYear = c.get(Calendar.DAY_OF_YEAR);

        Log.d("codigo QR Julian dia" , String.valueOf(dayOfYear));

        int horainici = c.get(Calendar.HOUR_OF_DAY);

        Log.d("codigo QR hours" , String.valueOf(horainici));

        int mininici = c.get(Calendar.MINUTE);

        Log.d("codigo QR minutos" , String.valueOf(mininici));

        Log.d("QR codi hours  - minuts" , horainici + " - " + mininici);

        // Types "1" to "5" map to 0-4; anything else stays -1 and leaves day and hour unchanged.
        Integer Tipo_minutos_int = -1;
        switch(Tipo_minuts_incremente) {
            case "1" :
                Tipo_minutos_int = 0;
                break;
            case "2" :
                Tipo_minutos_int = 1;
                break;
            case "3" :
                Tipo_minutos_int = 2;
                break;
            case "4" :
                Tipo_minutos_int = 3;
                break;
            case "5" :
                Tipo_minutos_int = 4;
                break;
        }

        // The type is carried in the digits themselves: "09:05" on day 46 with type "2" gives hour
        // 69.
        switch ( Tipo_minutos_int ){
            case 0 :
                horainici += 30;
                Log.d("codigo QR hour fine1" , String.valueOf(horainici));
                break;
            case 1 :
                horainici += 60;
                Log.d("codigo QR hour fine2" , String.valueOf(horainici));
                break;
            case 2 :
                dayOfYear += 400;
                Log.d("codigo QR Julian fine3 " , String.valueOf(dayOfYear));
                break;
            case 3 :
                dayOfYear += 400;
                horainici  += 30;
                break;
            case 4 :
                dayOfYear += 400;
                horainici  += 60;
                break;
            default:
        }

        // Day is unpadded, hour and minute have at least two digits, then the agent digits: "46",
        // "69", "05", "123" give "466905123".
        str_builer.append(dayOfYear);
        if (horainici < 10){str_builer.append("0");}
        str_builer.append(horainici);
        if (mininici < 10){str_builer.append("0");}
        str_builer.append(mininici);
        str_builer.append(Agent);

        Log.d("codigo QR crudo" , str_builer.toString());

        // A Verhoeff check digit over all digits so far is appended.
        str_builer.append(VerhoeffUtl.GenerateVerhoeffDigit(str_builer.toString()));
        Log.d("codigo QR + Verhoeff" , str_builer.toString());
        // Rewritten in base 32 and upper-cased, using 0-9 and A-V; 1023 would give "VV".
        BigInteger bi = new BigInteger(str_builer.toString(), 10);
        clau_anulacio = bi.toString(32);
        clau_anulacio = clau_anulacio.toUpperCase();
        Log.d("codigo QR  base32", clau_anulacio);

    }


    /**
     * Same mod-9 check digit as in AnulacionParkeon, a digit from 1 to 9.
     */
    private static String calcularChecksumLuhn(String s) {
        ArrayList<Integer> deltas_de_calculo = new ArrayList<>();
        Integer numero;
        Integer sumaTotal = 0;
        int deltaIndex;

        for (int i = 0; i < s.length(); i++) {
            if (i % 2 == 0) {
                numero = Integer.parseInt(s.substring(i, i + 1), 16) * 2;
                deltaIndex = numero + firstDigit(numero);
                if (deltaIndex % 9 == 0 && deltaIndex > 9) {
                    deltaIndex += 1;
                }
                deltas_de_calculo.add(deltaIndex % 9);
            } else {
                numero = Integer.parseInt(s.substring(i, i + 1), 16);
                deltaIndex = numero + firstDigit(numero);
                if (deltaIndex % 9 == 0 && deltaIndex > 9) {
                    deltaIndex += 1;
                }
                deltas_de_calculo.add(deltaIndex % 9);
            }
        }

        for (int i = 0; i < deltas_de_calculo.size(); i++) {
            sumaTotal += deltas_de_calculo.get(i);
        }

        return String.valueOf((9 - (sumaTotal % 9)));
    }

    /**
     * Integer division by 9.
     */
    public static int firstDigit(int number) {
        return number / 9;
    }

}
