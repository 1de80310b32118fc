/*
 * Holds a folder as its File plus a code, a name and a terminal string, and offers a static lookup
 * from a terminal code to an institution label. Instances only carry data: getTodo formats the
 * three strings for display and getFile returns the stored File. getInst needs no instance and
 * shares no state with the rest of the class.
 */
package com.beans;

import java.io.File;

public class Carpeta {

    /**
     * Null after the no-argument constructor, which sets the three strings to empty so that getNom
     * returns an empty string rather than null.
     */
    private File fcarpeta;
    private String codcarpeta;
    private String ncarpeta;
    private String cterminal;

    public Carpeta(){

        this.fcarpeta=null;
        this.ncarpeta="";
        codcarpeta="";
        cterminal="";

    }

    /**
     * Arguments are stored as given with no checks, so a null string passed here comes back from
     * getNom and shows as "null" inside getTodo.
     */
    public Carpeta(File f,String cod,String n,String ct) {
        this.fcarpeta=f;
        this.ncarpeta=n;
        this.codcarpeta=cod;
        this.cterminal=ct;
    }

    public String getNom(){
        return ncarpeta;
    }

    /**
     * Formats code, name and terminal: code 01, name Docs and terminal 43148 give "01 - Docs /
     * 43148".
     */
    public String getTodo() {
        return codcarpeta + " - " + ncarpeta + " / " + cterminal;
    }

    public File getFile(){
        return fcarpeta;
    }

    /**
     * Matches the terminal code exactly and case-sensitively through a string switch, so a value
     * with spaces or extra digits falls to the default. A null argument throws
     * NullPointerException, because switching on a null String does.
     */
    public static String getInst(String pCterminal) {

        // The starting label, returned only for the two codes whose case leaves it untouched;
        // every other path assigns a new label before its break.
        String lcInst="BADAJOZ";

        switch (pCterminal){
            // For example "43148" returns "TARRAGONA"; each case assigns and then breaks, so no
            // label runs on into the next case.
            case "43148":
                lcInst="TARRAGONA";
                break;
            case "43037":
                lcInst="CALAFELL";
                break;
            case "88850":
                lcInst="GAVA";
                break;
            case "17022":
                lcInst="BISBAL";
                break;
            case "17039":
                lcInst="CAMPRODON";
                break;
            case "17062":
                lcInst="L'ESCALA_POL";
                break;
            case "17086":
                lcInst="JONQUERA";
                break;
            case "28100":
                lcInst="ALCOBENDAS";
                break;

            case "17102":
                lcInst="LLORET";
                break;
            case "17125":
                lcInst="PALAMOS";
                break;
            case "17066":
                lcInst="FIGUERES";
                break;
            case "17251":
                lcInst="CALONGE";
                break;
            case "17244":
                lcInst="CASSA_SELVA";
                break;
            // Both codes share one label: the empty 17191 case falls through into the 17430 case.
            case "17191":
            case "17430":
                lcInst="S_COLOMA_FARNERS";
                break;
            case "17190":
                lcInst="SALT";
                break;
            case "17602":
                lcInst="L'ESTARTIT";
                break;
            case "18290":
                lcInst="CERDANYOLA";
                break;
            case "17160":
                lcInst="S_FELIU_GIXOLS";
                break;
            case "17152":
                lcInst="ROSES";
                break;
            case "17401":
                lcInst="D_ARBUCIES";
                break;
            case "17117":
                lcInst="PALAFRUGELL";
                break;
            case "17257":
                lcInst="TORROELLA_MONTGRI";
                break;
            case "17256":
                lcInst="PALS";
                break;
            case "17255":
                lcInst="BEGUR";
                break;
            case "17820":
                lcInst="BANYOLES_ZB";
                break;
            case "17800":
                lcInst="OLOT_ZB";
                break;
            case "88860":
                lcInst="CASTELLDEFELS";
                break;

            case "88420":
                lcInst="CANOVELLES";
                break;
            case "88700":
                lcInst="IGUALADA";
                break;
            case "88397":
                lcInst="PINEDA_DE_MAR";
                break;
            case "97062":
                lcInst="L'ESCALA_ZB";
                break;
            case "97800":
                lcInst="OLOT_POL";
                break;
            case "97022":
                lcInst="'EMPORDA";
                break;
            // Labels are not uniform in case or separators, for example "Palamos P.L." beside
            // "PALAMOS" and "Sant Boi" beside "S_CUGAT", so any comparison of results must use the
            // exact strings returned here.
            case "17230":
                lcInst="Palamos P.L.";
                break;
            case "17186":
                lcInst="Sarria_de_Ter";
                break;
            case "88370":
                lcInst="CALELLA";
                break;
            case "80962":
                lcInst="Granollers";
                break;
            case "88830":
                lcInst="Sant Boi";
                break;
            case "28810":
                lcInst="VILLALBILLA";
                break;
            case "28040":
                lcInst="CIEMPOZUELOS";
                break;
            case "28805":
                lcInst="ALCALA_HENARES";
                break;
            case "30170":
                lcInst="MULA";
                break;
            case "31560":
                lcInst="AZAGRA";
                break;

            case "45510":
                lcInst="FUENSALIDA";
                break;
            case "46191":
                lcInst="VILAMARXANT";
                break;
            case "28223":
                lcInst="POZUELO";
                break;

            case "88172":
                lcInst="S_CUGAT";
                break;

            case "28075":
                lcInst="LOECHES";
                break;
            case "17991":
                lcInst="GIRONA";
                break;
            case "77760":
                lcInst="CIUTADELLA-M";
                break;
            case "77024":
                lcInst="FORMENTERA";
                break;
            case "77040":
                lcInst="PALMA M.";
                break;
            case "35140":
                lcInst="MOGAN";
                break;
            case "51001":
                lcInst="CEUTA";
                break;
            case "88191":
                lcInst="Rubi";
                break;
            case "11504":
                lcInst="TESTES";
                break;
            case "12500":
                lcInst="VINAROZ";
                break;
            case "40001":
                lcInst="PORTS B.";
                break;

            case "77821":
                lcInst="TEST_TRAMITA";
                break;
            case "10600":
                lcInst="PLASENCIA";
                break;
            case "17821":
                lcInst="BANYOLES_POL";
                break;
            case "18770":
                lcInst="S_SADURNI_ANOIA";
                break;
            case "35005":
                lcInst = "Palmas ed Gran Canaria";
                break;

            case "40499":
                 lcInst = "PUERTO DE GARRUCHA";
                break;

            case "88930":
                lcInst = "Sant  Adri\u00e0 del Bes\u00f2s";
                break;
            case "30001":
                lcInst = "MURCIA";
                break;
            case "93726":
                lcInst = "Benitaxell";
                break;
            case "78210":
                lcInst = "Barbera del Valles";
                break;

            // these terminals keep the default institution
            case "66015":
            case "91504":
                break;

            // Any code not listed gets this fixed label, so every path returns a non-null label.
            default:
                lcInst = "no ex. en carpeta";
                break;
        }
        return lcInst;
    }

    }
