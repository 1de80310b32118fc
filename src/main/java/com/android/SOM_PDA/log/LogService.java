/*
 * Appends timestamped lines to per-type text files in a Logs directory under the app folder on the
 * storage root that FileService.GetSDCard picks. That root is resolved once, when the class loads.
 * Each write creates the directory if needed, deletes the target file once it reaches 400000
 * bytes, then opens it for appending and closes it in finally, so no handle stays open between
 * calls.
 */
package com.android.SOM_PDA.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class LogService {

    private static String arrelApp = FileService.GetSDCard() + File.separator + "SOMINTEC/";
    private static String rutaLog = arrelApp + "Logs/";

    //  CONTROL DE LOG - FUNCIONALITAT

    public static void escriureLog(LogLevel level, String message, LogType logType) {
        FileWriter fw = null;
        try {
            FileService.compruevaYcreaDirectorio(rutaLog);
            String log = rutaLog + logType.value;
            sizeControl(log);
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Date dataActual = new Date();
            fw = new FileWriter(log, true);
            PrintWriter pw = new PrintWriter(fw);
            // Labels are left-padded to 7 characters, e.g. INFO becomes "   INFO", so messages
            // line up; any failure is only printed.
            pw.println("[" + formatter.format(dataActual) + "] - " + StringUtils.leftPad(level.value, level.numChars, " ") + "-> " + message);
        } catch (Exception e) {
            e.printStackTrace();
        } finally
        {
            if( fw != null)
            {
                try {
                    fw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static void escriureLog(String message) {
        escriureLog(LogLevel.UNKNOWN, message, LogType.LOG);
    }

    private static void sizeControl(String logPath) {
        long length = 0;
        File file = new File(logPath);
        if (file.exists()) {
            length = file.length();
            if (length >= 400000) {
                Log.e("File size",String.valueOf(length));
                file.delete();
            }
        }
    }
}
