/*
 * Builds a cancellation key from a plate, an agent code, a date and a start time, through one
 * lazily created shared instance. The public method shortens the agent code and hands off to a
 * private overload. That overload encodes day of year, agent and minutes since midnight as hex,
 * puts the plate between them and appends a check digit from calcularChecksumLuhn. If UtlGravBut
 * reports the key as already existing, the overload calls itself with the increment raised by one,
 * and convertorHex uses that increment to set extra high bits so the next key differs.
 */
package com.android.SOM_PDA.anulacions;

import android.util.Log;

import com.UtlGravBut;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AnulacionParkeon {
    private static final AnulacionParkeon ourInstance = new AnulacionParkeon();
    private static AnulacionParkeon instance = null;
    /**
     * Minutes since midnight of the start time most recently encoded by the private overload.
     */
    private Integer minuts_ant_butlleta = 0;
    private String clau_anulacio;
    /**
     * Increment of the most recent encoding attempt, set by the private overload before it calls
     * convertorHex.
     */
    private Integer incrementador = 0;
    private UtlGravBut gd;

    private AnulacionParkeon() {
    }

    public static AnulacionParkeon getInstance() {
        if (instance == null) {
            instance = new AnulacionParkeon();
        }
        return instance;
    }

    public String getClauAnulacioParkeonActualitzat(String Matricula, int codi_agent, String Dia, String HoraIni,boolean SistemaDuplicitats) {

        // Cleared first so the wait loop below ends only after this request's key has been stored.
        clau_anulacio = "";
        // Every request starts from increment 0; this local shadows the field of the same name.
        Integer incrementador = 0;

        int codi = 0;
        // Codes above 100 keep only their last two decimal digits, e.g. 1234 becomes 34, while 100
        // itself is kept.
        if (codi_agent > 100) {
            codi = codi_agent % 100;
        } else {
            codi = codi_agent;
        }
        getClauAnulacioParkeonActualitzat(incrementador, Matricula, codi,Dia,HoraIni,SistemaDuplicitats);

        while (clau_anulacio.length() == 0) {

        }

        return clau_anulacio;
    }


    private void getClauAnulacioParkeonActualitzat(int incrementador, String Matricula, int codi, String Dia, String HoraIni, boolean SistemaDuplicitats) {
        int dayOfYear = 0;
        int timeOfDay = 0;
        Date dt = null ;
        int horainici = 0;
        int mininici = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        this.incrementador = incrementador;
        try {
            dt = sdf.parse(Dia);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar c = Calendar.getInstance();
        c.setTime(dt);
        dayOfYear = c.get(Calendar.DAY_OF_YEAR);

        // HoraIni is read by position: characters 0-1 are hours and 3-4 minutes, so "14:35" gives
        // 14*60+35 = 875.
        horainici = Integer.parseInt(HoraIni.substring(0,2));
        mininici = Integer.parseInt(HoraIni.substring(3,5));

        timeOfDay = (horainici * 60) + mininici;

        // With increment 0, day 45, agent 34 and 875 minutes these give "02d", "22" and "36b".
        String str_days_hex = convertorHex(dayOfYear,"day",this.incrementador);
        String str_agent_hex = convertorHex(codi,"agent",this.incrementador);
        String str_minuts_hex = convertorHex(timeOfDay,"minutes",this.incrementador);
        minuts_ant_butlleta = timeOfDay;

        // The plate sits between the hex fields and is also fed to the checksum, which parses
        // every character as a hex digit.
        String str_crudo = str_days_hex + str_agent_hex + Matricula + str_minuts_hex ;
        String crudo_check = str_crudo + calcularChecksumLuhn(str_crudo);

        // Si el codi ja existeix, es torna a generar amb l'incrementador següent
        if(UtlGravBut.isExsistCodAnul(crudo_check)) {
            Integer inkNum = incrementador + 1;
            // A retry changes only how convertorHex encodes the three fields; plate, agent, day
            // and time stay the same.
            getClauAnulacioParkeonActualitzat(inkNum, Matricula, codi,Dia, HoraIni,SistemaDuplicitats);
            Log.d("AnulParkeon", "inkNum - " + inkNum + " ");
        }else{
            clau_anulacio =  crudo_check;
        }

    }


    /**
     * Even positions are doubled; each value v becomes v + v/9, plus one when that is a multiple
     * of 9 above 9, then mod 9; the result is 9 minus the sum mod 9, a digit 1-9. Example "1a": 2
     * gives 2, a (10) gives 11 mod 9 = 2, sum 4, result "5".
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
     * Integer division by 9, e.g. 20 gives 2, not the leading decimal digit.
     */
    public static int firstDigit(int number) {
        return number / 9;
    }

    /**
     * Normally returns lowercase hex zero-padded to three digits for day and minutes (at most 366
     * and 1439, which fit) and two for agent. For some increments a high bit is set in the binary
     * form instead, resultat stays empty and that binary is converted to hex at the end.
     */
    private String convertorHex(int param, String tipus ,int incrementador) {
        String resultat = "";
        String str_conv_Hex = "";
        String str_conv_base10 = "";
        String str_conv_base2 = "";

        str_conv_Hex = Integer.toHexString(param);
        str_conv_base2 = normalitzarBitString(Integer.toBinaryString(param));
        str_conv_base10 = normalitzarBitString(Integer.toBinaryString(incrementador));

        // Si resultat queda buit, es retorna str_conv_base2 (binari) passat a hexadecimal
        switch (tipus){
            case "day":
                resultat = "";
                // From increment 4 up, a prefix of increment bits goes in front of a nine-bit day
                // field. Increment 4 ("100") gives prefix "01", so day 45 becomes 01000101101 =
                // 0x22d instead of "02d".
                if (incrementador >= 4){
                    String bit_accionantes = "";
                    if (str_conv_base10.length() > 4) {
                        bit_accionantes += "1";
                    } else {
                        bit_accionantes += "0";
                    }
                    if (str_conv_base10.length() > 3) {
                        if (String.valueOf(str_conv_base10.charAt(str_conv_base10.length() - 4)).equals("1")){
                            bit_accionantes +="1";
                        }else{
                            bit_accionantes += "0";
                        }
                    }
                    if (str_conv_base10.length() > 2) {
                        if (String.valueOf(str_conv_base10.charAt(str_conv_base10.length() - 3)).equals("1")) {
                            bit_accionantes += "1";
                        } else {
                            bit_accionantes += "0";
                        }
                    }
                    String padd = "000000000";
                    padd = bit_accionantes + padd;
                    str_conv_base2 = padd.substring(0, padd.length() - str_conv_base2.length()) + str_conv_base2;

                }else {
                     resultat = ("000".substring(0, 3 - str_conv_Hex.length()) + str_conv_Hex);
                    str_conv_base2 = "";
                }
                break;
            case "minutes":
                resultat = "";
                // Odd increments set bit 11 of a twelve-bit minutes field: 875 (0x36b) becomes
                // 0xb6b.
                if (incrementador == 0 || incrementador % 2 != 1){
                    resultat = ("000".substring(0, 3 - str_conv_Hex.length()) + str_conv_Hex);
                    str_conv_base2 = "";
                }else {
                    String padd = "100000000000";
                    str_conv_base2 =  padd.substring(0, padd.length() - str_conv_base2.length()) + str_conv_base2;
                }
                break;
            case "agent":
                resultat = "";
                char ultimoDigito = '0';
                // The last binary digit is the increment's parity; only odd increments of 3 or
                // more set bit 7 of the agent field, so 34 (0x22) becomes 0xa2.
                if (incrementador > 1) {
                    ultimoDigito = str_conv_base10.charAt(str_conv_base10.length()-1);
                }
                if (incrementador < 2 || !String.valueOf(ultimoDigito).equals("1")) {
                    resultat = ("00".substring(0, 2 - str_conv_Hex.length()) + str_conv_Hex);
                    str_conv_base2 = "";
                }else{
                    String padd = "10000000";
                    str_conv_base2 =  padd.substring(0, padd.length() - str_conv_base2.length()) + str_conv_base2;
                }
                break;
            default:
                str_conv_base2 = "";
        }

        if (resultat.length() == 0){
            resultat = Integer.toHexString(Integer.parseInt(str_conv_base2,2));
        }
        return resultat;

    }

    /**
     * Parses the binary digits as a decimal long and prints them back, returning the same digits
     * for strings of up to 19 characters.
     */
    private String normalitzarBitString(String str_bin){
        long numberBin = Long.parseLong(str_bin,10);
        String numberBinNormalizado =  String.valueOf(numberBin);
        return numberBinNormalizado;
    }

}
