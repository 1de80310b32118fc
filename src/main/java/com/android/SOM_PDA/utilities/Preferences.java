package com.android.SOM_PDA.utilities;

import android.content.Context;

/**
 * Gestor de las preferencias compartidas.
 */

public class Preferences {

    //************************************************************************************************
    //*** PREFERENCIAS IDIOMA
    //************************************************************************************************
    // nombre del fichero donde se guarda el idioma
    private static String APP_LANG = "app_lang";

    //nombre de la variable donde se guarda el idioma
    private static String LANG = "lang";

    //************************************************************************************************
    //*** PREFERENCIAS FLASH
    //************************************************************************************************
    // nombre del fichero donde se guarda informacion del flash
    private static String APP_FLASH = "app_flash";

    //nombre de la variable donde se guarda información del flash
    private static String FLASH = "flash_on";

    //************************************************************************************************
    //*** PREFERENCIAS FLASH AUTO
    //************************************************************************************************
    // nombre del fichero donde se guarda informacion del flash
    private static String APP_FLASH_AUTO = "app_flash_auto";

    // nombre de la variable donde se guarda información del flash
    private static String FLASH_AUTO = "flash_auto";

    //************************************************************************************************
    //*** PREFERENCIAS SERVICIOS
    //************************************************************************************************
    // nombre del fichero donde se guarda informacion de los servicios arrancados
    private static String APP_SERVICES = "app_services";

    //************************************************************************************************
    //*** PREFERENCIAS OCR AUTO
    //************************************************************************************************
    // nombre del fichero donde se guarda informacion del OCR automatico
    private static String APP_OCR_AUTO = "app_ocr_auto";

    //nombre de la variable donde se guarda información del OCR automatico
    private static String OCR_AUTO = "";


    //************************************************************************************************
    //*** PREFERENCIAS SEND SERVEI NOTIFICATION
    //************************************************************************************************
    public static String SEND_SERVICE_NOTIFICATION = "";


    public static void setLang(Context context, String lang) {
        context.getSharedPreferences(APP_LANG, Context.MODE_PRIVATE)
                .edit()
                .putString(LANG, lang)
                .commit();
    }


    public static String getLang(Context context) {
        return context.getSharedPreferences(APP_LANG, Context.MODE_PRIVATE)
                .getString(LANG, "EMPTY");
    }


    public static void setFlash(Context context, Boolean flash) {
        try {
            context.getSharedPreferences(APP_FLASH, Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean(FLASH, flash)
                    .commit();
        } catch (Exception ex) {
        }
    }


    public static Boolean getFlash(Context context) {
        Boolean flash = false;
        try {
            flash = context.getSharedPreferences(APP_FLASH, Context.MODE_PRIVATE).getBoolean(FLASH, true);
        } catch (Exception ex) {
        }
        return flash;
    }

    public static void setFlashAuto(Context context, Boolean flash) {
        context.getSharedPreferences(APP_FLASH_AUTO, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(FLASH_AUTO, flash)
                .commit();
    }

    public static Boolean getFlashAuto(Context context) {
        Boolean flash = false;
        try {
            flash = context.getSharedPreferences(APP_FLASH_AUTO, Context.MODE_PRIVATE).getBoolean(FLASH_AUTO, true);
        } catch (Exception ex) {
        }
        return flash;
    }

    public static Boolean getOCRauto(Context context) {
        Boolean flash = false;
        try {
            flash = context.getSharedPreferences(APP_OCR_AUTO, Context.MODE_PRIVATE).getBoolean(OCR_AUTO, true);
        } catch (Exception ex) {
        }
        return flash;
    }

    /**
     * Guarda si el OCR automatico esta activado
     *
     * @param ocrAuto
     */
    public static void setOcrAuto(Context context, Boolean ocrAuto) {
        context.getSharedPreferences(APP_OCR_AUTO, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(OCR_AUTO, ocrAuto)
                .commit();

    }


    public static void setServiceState(Context context, String service, Boolean state) {
        context.getSharedPreferences(APP_SERVICES, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(service, state)
                .commit();
    }

    public static Boolean isServiceStarted(Context context, String service) {
        return context.getSharedPreferences(APP_SERVICES, Context.MODE_PRIVATE).getBoolean(service, false);
    }
}
