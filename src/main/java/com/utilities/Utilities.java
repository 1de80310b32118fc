/*
 * Static helpers for an Android app: finding storage roots and moving files, timestamped log
 * files, zip extraction, camera image post-processing, an XML terminal settings file, butlleti
 * numbering from patterns, network checks, and small text, number and JSON helpers. File paths
 * come either from a Session data root or from GetSDCard, which picks a storage root that already
 * holds the app folder. GetParametreTerminal reads the terminal file, and SetParametreTerminal,
 * IncrementaCntButlleti and RecreaArxiuTerminalNew rewrite it. Both RecreaArxiuTerminal methods
 * first move the file to a tmp path, and GetParametreTerminal moves that copy back whenever it is
 * larger than the main file. The named log writers delegate to escriureLog, which deletes a file
 * once it reaches 40000 bytes and then appends. Many methods catch their own exceptions and signal
 * failure through a log line, null, an empty string or a status text.
 */
package com.utilities;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.Denuncia;
import com.SessionSingleton;
import com.SingletonDenuncia;
import com.UtlButlleti;
import com.UtlGravBut;
import com.android.SOM_PDA.SingletonInstitucion;
import com.beans.Carpeta;
import com.beans.IdiomaSingleton;
import com.beans.Institucio;
import com.beans.Session;
import com.constants.ConstIMG;
import com.constants.ConstPasareles;
import com.constants.ConstSession;
import com.ipaulpro.afilechooser.R;

import it.sauronsoftware.ftp4j.FTPClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class Utilities {
    /**
     * Holds the time of the last SetActivitatApp call, which overwrites it with the current time
     * on every call.
     */
    public static Date data;
    /**
     * Lookup table for lletraDNI: the check letter is the character at index num % 23, so the
     * string must keep exactly these 23 characters in this order.
     */
    public static final String NIF_STRING_ASOCIATION = "TRWAGMYFPDXBNJZSQVHLCKE";
    private static IdiomaSingleton idiomaSingleton = IdiomaSingleton.getInstance();
    /**
     * Splits the primary external storage path into folder names in getStorageDirectories, so that
     * the last segment can be tested as a numeric user id.
     */
    private static final Pattern DIR_SEPORATOR = Pattern.compile("/");

    /**
     * Cuts the value toward zero to the given number of decimals. For truncate(3.14159, 2) the
     * factor is 100, 314.159 becomes 314 and the result is 3.14. truncate(-3.149, 2) gives -3.14,
     * because the long cast drops the fraction instead of flooring.
     */
    public static double truncate(double value, final int decimals) {
        // A negative count is rejected because 10^-n cast to long is 0, and the division below
        // would then give NaN (0 / 0).
        if (decimals < 0) {
            throw new IllegalArgumentException();
        }
        final double multiplicationFactor = (long) Math.pow(10.0d, decimals);
        return ((long) (value * multiplicationFactor)) / multiplicationFactor;
    }

    /**
     * Parses the text as a JSON array and returns the value of field camp from the last element
     * where that value is non-empty; each later match overwrites the earlier one. Malformed JSON
     * gives an empty string.
     */
    public static String getInstructorPerIdioma(String camp, String resposta) {
        String insInst = "";
        try {
            JSONArray json = new JSONArray(resposta);
            String placa = "";
            for (int i = 0; i < json.length(); i++) {
                JSONObject jsonObj = json.getJSONObject(i);
                // get throws when an element lacks camp. The exception leaves the loop before
                // insInst is assigned, so one element without the key gives an empty result even
                // after earlier matches.
                if (jsonObj.get(camp).toString().length() > 0) {
                    placa = jsonObj.getString(camp);
                }
            }
            insInst = placa;
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        return insInst;
    }

    /**
     * Like getInstructorPerIdioma, but returns the JSONArray held under camp in the last element
     * with a non-empty value. Returns null when nothing matches or the text is not a JSON array.
     */
    public static JSONArray isSameZona(String camp, String resposta) {
        JSONArray dataArray = null;
        try {
            JSONArray json = new JSONArray(resposta);
            for (int j = 0; j < json.length(); j++) {
                JSONObject jsonObj = json.getJSONObject(j);
                // The catch is per element, so elements without camp, or whose value is not an
                // array, are skipped instead of ending the scan. An empty array still counts as a
                // match, because its text form [] has length 2.
                try {
                    if (jsonObj.get(camp).toString().length() > 0) {
                        dataArray = jsonObj.getJSONArray(camp);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        return dataArray;
    }

    /**
     * Reads the ANDROID_ID value from Settings.Secure through the context's ContentResolver.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "android_id");
    }

    /**
     * Uses the Bluetooth adapter's name as the phone name. getDefaultAdapter returns null on
     * devices without Bluetooth, and this call then throws.
     */
    public static String getPhoneName() {
        return BluetoothAdapter.getDefaultAdapter().getName();
    }

    /**
     * Builds a JPEG file name from the institution code, the butlleti number and the current time
     * as HHmmss. Type G uses the grua prefix and ignores the plate. Other types insert
     * licensePlate[0] + licensePlate[1] and a % separator: plate parts 1234 and ABC, code 080 and
     * butlleti 55 at 10:15:00 give prefix + 1234ABC%08055_101500 + suffix. Fewer than two plate
     * parts raise an index exception, which the catch turns into an empty name.
     */
    public static String imgFileNameWithLicencePlate(Institucio inst, String nbut, String tipus, String... licensePlate) {
        String imageFileName = "";
        try {
            String license_plate_number_middle = "";
            String license_plate_number_end = "";
            if (!(licensePlate == null || licensePlate.equals(""))) {
                license_plate_number_middle = licensePlate[0];
                license_plate_number_end = licensePlate[1];
            }
            String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
            String cinstit = inst.getCodInstit();
            // Whenever the current Denuncia holds a non-empty butlleti number, that number
            // replaces the nbut argument, so callers cannot force a different number while one is
            // set.
            Denuncia denuncia = SingletonDenuncia.getInstance().getDenuncia();
            if (!denuncia.getButlleti().equals("")) {
                nbut = denuncia.getButlleti();
            }
            if (tipus.equals("G")) {
                imageFileName = ConstIMG.JPEG_FILE_PREFIX_GRUA + cinstit + nbut + "_" + timeStamp + ConstIMG.JPG_FILE_SUFFIX;
            } else {
                imageFileName = ConstIMG.JPEG_FILE_PREFIX + license_plate_number_middle + license_plate_number_end + "%" + cinstit + nbut + "_" + timeStamp + ConstIMG.JPG_FILE_SUFFIX;
            }
            Log.i("FOTOFILE", imageFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageFileName;
    }

    /**
     * Renames every file in the XLT data folder whose name contains zip by replacing xlt.zip in
     * its absolute path with ZipFileName.zip. A matching file whose name lacks xlt.zip keeps its
     * path.
     */
    public static void renameXLTfile(String ZipFileName) {
        File dir = new File(GetSDCard() + File.separator + "SOMINTEC/Dades/XLT");
        // listFiles is only reached for an existing directory, so the loop does not get a null
        // array from a missing folder.
        if (dir.exists() && dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                if (file.getName().contains("zip")) {
                    String fileName = file.getAbsolutePath().toString();
                    File xlt = new File(fileName.replace("xlt.zip", ZipFileName + ".zip"));
                    file.renameTo(xlt);
                }
            }
        }
    }

    /**
     * Copy version of renameXLTfile: xlt.zip stays in place and a copy named ZipFileName.zip is
     * written next to it. A failed copy is printed and the loop moves on to the next file.
     */
    public static void copyXLTfile(String ZipFileName) {
        File dir = new File(GetSDCard() + File.separator + "SOMINTEC/Dades/XLT");
        if (dir.exists() && dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                if (file.getName().contains("xlt.zip")) {
                    String fileName = file.getAbsolutePath().toString();
                    File xlt = new File(fileName.replace("xlt.zip", ZipFileName + ".zip"));
                    try {
                        FileUtilities.copy(file.getAbsoluteFile(), xlt.getAbsoluteFile());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Returns the size in bytes of the last file in the XLT folder under the session data root, in
     * listFiles order, whose name contains zip, or 0 when there is none. listFiles order is not
     * defined, so with several zips the file chosen can vary.
     */
    public static long getXltZipLocalSize(Session session) {
        File dir = new File(session.getArrelApp_dades() + "XLT");
        // Creating the folder first lets listFiles return an empty array instead of null on a
        // first run.
        dir.mkdir();
        Long zipsize = Long.valueOf(0);
        for (File file : dir.listFiles()) {
            if (file.getName().contains("zip")) {

                zipsize = Long.valueOf(file.length());
            }
        }

        return zipsize;

    }

    /**
     * Returns the name of the last listed XLT file whose name contains both zip and ZipFileName,
     * with every .zip removed. For ZipFileName ABC, the file ABC_1.zip gives ABC_1. Returns an
     * empty string when there is none.
     */
    public static String getZipLocalName(String ZipFileName, Session session) {
        File dir = new File(session.getArrelApp_dades() + "XLT");
        dir.mkdir();
        String zipsize = "";
        for (File file : dir.listFiles()) {
            if (file.getName().contains("zip") && file.getName().contains(ZipFileName)) {
                String change = file.getName().replace(".zip", "");
                zipsize = change;
            }
        }

        return zipsize;

    }


    /**
     * Version of GetSDCard that also creates the folder tree on storage roots that lack it. It
     * returns the first root, in HashSet order, that already holds the app folder, or else the
     * public Downloads path.
     */
    public static String GetSDCardOCR() {
        String path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        HashSet<String> externalStorages = getStorageDirectories();
        Boolean sdCardFound = false;
        for (Iterator itExternalStorage = externalStorages.iterator(); itExternalStorage.hasNext() && !sdCardFound; ) {
            String externalStoragePath = itExternalStorage.next().toString();
            if (new File(externalStoragePath + "/SOMINTEC").exists()) {
                sdCardFound = true;
                path = externalStoragePath;
            } else {
                // A root prepared in this branch is not returned by the current call, because path
                // keeps its earlier value. The root is picked up only on a later call.
                File sd = new File(externalStoragePath);
                List<String> dirs = new ArrayList<String>();
                dirs.add("/SOMINTEC");
                dirs.add("/SOMINTEC/Dades");
                dirs.add("/SOMINTEC/Temp");
                dirs.add("/SOMINTEC/Dades/EdgeLPR");
                for (int i = 0; i < dirs.size(); i++) {
                    // Each relative path is resolved under sd. When a folder is created, sd is
                    // reset to the root. When the folder already exists, sd stays on it and the
                    // next path is resolved beneath it.
                    sd = new File(sd, dirs.get(i));
                    if (!sd.exists()) {
                        sd.mkdir();
                        sd = new File(externalStoragePath);
                    }
                }
            }
        }
        return path;
    }


    /**
     * Returns 1 when the source file existed and 0 otherwise. The boolean from renameTo does not
     * affect the result.
     */
    public static String changeLocalFileName(File file, File newName) {
        String fileName = "0";
        if (file.exists()) {
            file.renameTo(newName);
            fileName = "1";

        }
        return fileName;
    }

    /**
     * Timestamp with minute precision: twelve digits in yyyyMMddHHmm order, the same pattern
     * renameButlletiDB uses for its backup name.
     */
    public static String getDateSomintecFormat() {
        String fecha = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
        return fecha;
    }


    /**
     * Deletes log.txt and logtracking.txt under the data root once either exceeds 1,000,000 bytes.
     * A null data root ends the method before any file is touched.
     */
    public static void checkSizeLogTxt(Session session) {
        String[] array = {"log.txt", "logtracking.txt"};
        for (String logFile : array) {
            if (session.getArrelApp_dades() == null) {
                return;
            }
            File logTxt = new File(session.getArrelApp_dades() + logFile);
            if (logTxt.exists() && logTxt.length() > 1000000) {
                logTxt.delete();
            }
        }
    }

    /**
     * Moves butlleti.db aside under the name butlleti.<yyyyMMddHHmm> in the same folder.
     */
    public static void renameButlletiDB(Session session) {
        String fecha = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
        File butlletiDB = new File(session.getArrelApp_dades() + "butlleti.db");
        File nullDB = new File(session.getArrelApp_dades() + "butlleti." + fecha);
        try {
            // renameTo reports failure only through its return value. When the rename fails, the
            // delete below removes the database without keeping a copy.
            butlletiDB.renameTo(nullDB);
            butlletiDB.delete();
        } catch (Exception e) {
            escriureLog("Corrupt butlleti.db - " + fecha, session);
        }
    }

    /**
     * Connects to the FTP host from ConstPasareles and changes to www/Descargas/<CODINSTIT>/test
     * below the login directory. When any listed name contains butlleti_<IDTERMINAL>, it replaces
     * the local butlleti.db with the remote butlleti_<IDTERMINAL>.db and returns 1. Every other
     * outcome, including errors, returns 0.
     */
    public static String checkSomintecFtpTestFile(Session session) {
        FTPClient client = new FTPClient();
        String cInstit = Utilities.GetParametreTerminal("CODINSTIT", session);
        String id = Utilities.GetParametreTerminal("IDTERMINAL", session);
        String filename = "butlleti_" + id + ".db";
        try {
            // The port constant is text, so a non-numeric value fails here and falls through to
            // the outer catch.
            client.connect(ConstPasareles.SOMINTEC_FTP_HOST, Integer.parseInt(ConstPasareles.SOMINTEC_FTP_PORT));
            client.login(ConstPasareles.SOMINTEC_FTP_USER, ConstPasareles.SOMINTEC_FTP_PASS);
            client.setType(FTPClient.TYPE_BINARY);
            // Failures here (missing folder, listing or download errors) are swallowed, and the
            // method still returns 0. Only connection or login failures reach the outer catch,
            // which also disconnects.
            try {
                client.changeDirectory(client.currentDirectory() + "/www/Descargas/" + cInstit + "/" + "test");
                String[] pathNames = client.listNames();
                for (String pathName : pathNames) {
                    if (pathName.contains("butlleti_" + id)) {
                        // The local database is deleted before the download starts, so a failed
                        // download leaves no butlleti.db behind.
                        File butlleti = new File(session.getArrelApp_dades() + "butlleti.db");
                        butlleti.delete();
                        client.download(filename, new File(session.getArrelApp_dades() + "butlleti.db"));
                        return "1";
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            try {
                client.disconnect(true);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return "0";
    }

    /**
     * Lowers a measured speed by a percentage and floors the result. caborc 80 with factor 5 gives
     * 80 - 4 = 76. With factor 5,5 it gives 80 - 4.4 = 75.6, floored to 75. The comma is turned
     * into a dot before parsing.
     */
    public static String getVelocitatCorregida(CharSequence caborc, String factorcorreccio) {
        Integer cab = 0;
        try {
            // A reading that is not an integer leaves cab at 0, which fails the > 30 test, so the
            // result is an empty string.
            cab = Integer.parseInt(caborc.toString());
        } catch (Exception e) {
        }
        String corregida = "";
        // Readings of 30 or less, a null factor or an empty factor return an empty string, not the
        // reading itself.
        if (factorcorreccio != null && cab.intValue() > 30 && factorcorreccio.length() > 0) {
            try {
                double recorregida = Double.parseDouble(caborc.toString());
                int icorregida = (int) Math.floor(recorregida - ((recorregida / 100.0d) * Double.parseDouble(factorcorreccio.toString().replace(",", "."))));
                corregida = String.valueOf(Integer.parseInt(String.valueOf(icorregida)));
            } catch (Exception e2) {
            }
        }
        return corregida;
    }


    /**
     * Walks every image in the external MediaStore, newest first, and deletes the row of each
     * image whose folder path contains DCIM, Pictures or Galery. The whole step is skipped when
     * the Bluetooth name equals the model string in the check.
     */
    public static void deleteAllCameraImages(Context ctx) {
        if (!getPhoneName().equals("Galaxy S6 edge")) {
            String[] projection = {"_id", "_data", "datetaken"};
            Cursor myCursor = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "datetaken DESC");
            if (myCursor != null) {
                int idColumn = myCursor.getColumnIndexOrThrow("_id");
                getPhoneName();
                List<Long> imgIds = new ArrayList<>();
                myCursor.moveToFirst();
                while (!myCursor.isAfterLast()) {
                    String path = myCursor.getString(1);
                    // outpath keeps only the folder part, up to and including the last slash, so a
                    // file name that contains one of the folder words does not match.
                    String outpath = path.substring(0, path.lastIndexOf('/') + 1);
                    if (outpath.indexOf("DCIM") != -1 || outpath.indexOf("Pictures") != -1 || outpath.indexOf("Galery") != -1) {
                        Long imgId = myCursor.getLong(idColumn);
                        ctx.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{Long.toString(imgId)});
                        imgIds.add(imgId);
                    }
                    myCursor.moveToNext();
                }
                myCursor.close();
            }
        }
    }

    /**
     * Copies pathFile into the folder of every MediaStore image whose folder path contains DCIM.
     * The copy runs once per matching image, so a folder holding n images receives the same copy n
     * times.
     */
    public static void saveImageToCamera(Context ctx, String pathFile, Session mySession) {
        String[] projection = {"_id", "_data", "datetaken"};
        Cursor myCursor = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "datetaken DESC");
        if (myCursor != null) {
            myCursor.getColumnIndexOrThrow("_id");
            getPhoneName();
            myCursor.moveToFirst();
            while (!myCursor.isAfterLast()) {
                String path = myCursor.getString(1);
                String outpath = path.substring(0, path.lastIndexOf('/') + 1);
                if (outpath.indexOf("DCIM") != -1) {
                    copyFile(pathFile, outpath, mySession);
                }
                myCursor.moveToNext();
            }
            myCursor.close();
        }
    }

    /**
     * Formats both amounts with two decimals and joins them as from - / - to; 5 and 10 give 5.00 -
     * / - 10.00, with the decimal separator of the default locale. An empty from value skips
     * formatting and returns only the separator. A parse failure in either amount leaves both
     * sides empty, because formatting starts only after both parses.
     */
    public static String FormatStrToStrMonedaDesdeHasta(String importDesde, String importHasta) {
        String str = "";
        String str2 = "";
        if (!importDesde.equals("")) {
            try {
                NumberFormat formatter = new DecimalFormat("0.00");
                double dImportDesde = Double.parseDouble(importDesde);
                double dImportHasta = Double.parseDouble(importHasta);
                str = formatter.format(dImportDesde);
                str2 = formatter.format(dImportHasta);
                if (str.endsWith(".0000") || str.endsWith(",0000")) {
                    str = str.substring(0, str.length() - 2);
                }
                if (str2.endsWith(".0000") || str2.endsWith(",0000")) {
                    str2 = str2.substring(0, str2.length() - 2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str + " - / - " + str2;
    }

    /**
     * Formats an amount with two decimals: 12,5 becomes 12.5 after the comma swap, then 12.50, or
     * 12,50 under a locale that uses commas. Text that cannot be parsed is returned as given,
     * minus two characters when it ends in .0000 or ,0000, so x.0000 becomes x.00. An empty string
     * stays empty.
     */
    public static String FormatStrToStrMoneda(String numero) {
        String str = "";
        if (!numero.equals("")) {
            try {
                NumberFormat formatter = new DecimalFormat("0.00");
                if (numero.contains(",")) {
                    numero = numero.replace(",", ".");
                }
                str = formatter.format(Double.parseDouble(numero));
                if (str.endsWith(".0000") || str.endsWith(",0000")) {
                    str = str.substring(0, str.length() - 2);
                }
            } catch (Exception e) {
                if (numero.endsWith(".0000") || numero.endsWith(",0000")) {
                    numero = numero.substring(0, numero.length() - 2);
                }
                str = numero;
            }
        }
        return str;
    }

    /**
     * Normalises a measurement to dot-decimal form with at least two decimals. Without a
     * separator, a dot is inserted after the first digit and the text is padded to four
     * characters: 125 becomes 1.25 and 5 becomes 5.00. With a separator, one or zero decimals are
     * padded: 1, becomes 1.00 and 1.2 becomes 1.20.
     */
    public static String FormatMesuresAlc(String str) {
        if (!str.equals("")) {
            String str2 = str.replace(",", ".");
            str = str2;
            int item_max = -1;
            for (int i = 0; i < str2.length(); i++) {
                // item_max ends on the last dot, so with several dots the decimals are counted
                // after the final one.
                if (str2.charAt(i) == '.') {
                    item_max = i;
                }
            }
            if (item_max == -1) {
                str = str2.substring(0, 1) + "." + str2.substring(1, str2.length());
                for (int i2 = str.length(); i2 < 4; i2++) {
                    str = str + "0";
                }
            } else if (str2.length() - item_max == 1) {
                str = str + "00";
            } else if (str2.length() - item_max == 2) {
                str = str + "0";
            }
        }
        return str;
    }

    /**
     * Inserts a colon into four-character times that have none: 0930 becomes 09:30. Text of any
     * other length, or text that already holds a colon, is returned unchanged.
     */
    public static String FormatHoresAlc(String str) {
        if (!str.equals("")) {
            int item_max = -1;
            for (int i = 0; i < str.length(); i++) {
                if (str.charAt(i) == ':') {
                    item_max = i;
                }
            }
            if (item_max == -1 && str.length() == 4) {
                str = str.substring(0, 2) + ":" + str.substring(2, str.length());
            }
        }
        return str;
    }

    /**
     * One of several thin wrappers that fix the log file name and delegate to escriureLog, so each
     * named file gets its own size check.
     */
    public static void escriureLogContador(String msg, Session mySession) {
        escriureLog(msg, "LogContador.txt", mySession);
    }

    public static void escriureLogAlarmPda(String msg, Session mySession) {
        escriureLog(msg, "LogAlarmPda.txt", mySession);
    }

    /**
     * Appends a line of the form dd/MM/yyyy HH:mm:ss followed by the message to the named file
     * under the session data root. The file is opened in append mode and closed in finally.
     * sizeControl runs first, so a file of 40000 bytes or more is deleted and this line starts a
     * new file.
     */
    public static void escriureLog(String msg, String file, Session mySession) {
        FileWriter out = null;
        try {
            String logFile = mySession.getArrelApp_dades() + file;
            sizeControl(logFile);

            String fecha = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
            SessionSingleton.getInstance().getSession();
            out = new FileWriter(logFile, true);
            new PrintWriter(out).println(fecha + " " + msg);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes the log once it reaches 40000 bytes instead of trimming it, so all older lines are
     * lost in one step.
     */
    private static void sizeControl(String logFile) {
        try {
            File logTxt = new File(logFile);
            if (logTxt.exists() && logTxt.length() >= 40000) {
                Log.e("File size", String.valueOf(logTxt.length()));
                logTxt.delete();
            }
        } catch (Exception exc) {
            Log.e("File size control", exc.getMessage());
        }
    }

    /**
     * Takes the session from SessionSingleton instead of a parameter, so it writes under whatever
     * data root that singleton holds when called.
     */
    public static void escriureLogTracking(String msg) {
        Session mySession = SessionSingleton.getInstance().getSession();
        escriureLog(msg, "LogTracking.txt", mySession);
    }

    public static void escriureLog(String msg, Session mySession) {
        escriureLog(msg, "Log.txt", mySession);
    }

    public static void escriureLogCarregaDescarrega(String msg, Session mySession) {
        escriureLog(msg, "LogCarregaDescarrega.txt", mySession);
    }

    public static void escriureLogNumeracio(String msg, Session mySession) {
        escriureLog(msg, "LogCounter.txt", mySession);
    }

    public static void escriureLogLectures(String msg, Session mySession) {
        escriureLog(msg, "LogLectures.txt", mySession);
    }

    public static void escriureLogConnectionError(String msg, Session mySession) {
        escriureLog(msg, "LogConnectionError.txt", mySession);
    }

    public static void escriureLogParkeon(String msg, Session mySession) {
        escriureLog(msg, "LogParkeon.txt", mySession);
    }

    /**
     * Writes to Log.txt only when the institution is in debug mode. It skips the 40000-byte check,
     * so these lines can push the file past that size until the next escriureLog call to Log.txt
     * deletes it.
     */
    public static void escriureLogAmpli(String msg, Session mySession, Institucio inst) {
        if (inst.getIsDebug()) {
            FileWriter out = null;
            try {
                String fecha = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
                out = new FileWriter(mySession.getArrelApp_dades() + "Log.txt", true);
                new PrintWriter(out).println(fecha + " " + msg);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Accepts only ASCII letters and digits, so accented letters fail. An empty string passes,
     * because the pattern allows zero characters.
     */
    public static boolean isAlphaNumeric(String s) {
        if (s.matches("^[a-zA-Z0-9]*$")) {
            return true;
        }
        return false;
    }

    /**
     * Appends the raw message to Test.txt, with no timestamp and no size limit.
     */
    public static void escriureTest(String msg, Session mySession) {
        FileWriter out = null;
        try {
            out = new FileWriter(mySession.getArrelApp_dades() + "Test.txt", true);
            new PrintWriter(out).println(msg);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes the JPEG files in the temp folder, except those whose names start with the plain
     * prefix followed by the institution code and nbut.
     */
    public static void deleteImagesOCR(String nbut, Institucio inst) {
        File dir = new File(GetSDCard() + File.separator + "SOMINTEC/Temp");
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                if (children[i].endsWith(ConstIMG.JPG_FILE_SUFFIX) && !children[i].startsWith(ConstIMG.JPEG_FILE_PREFIX + inst.getCodInstit() + nbut)) {
                    new File(dir, children[i]).delete();
                }
            }
        }
    }

    /**
     * Deletes child only when the temp folder exists. The folder check does not restrict where
     * child itself lives.
     */
    public static void deleteFile(File child) {
        File dir = new File(GetSDCard() + File.separator + "SOMINTEC/Temp");
        if (dir.isDirectory() && child.exists()) {
            child.delete();
        }
    }

    /**
     * setDuration replaces the LENGTH_LONG passed to makeText, so ilen decides how long the toast
     * is shown.
     */
    public static void SendNotification(Context ctx, String tmsg, int ilen) {
        Toast toast = Toast.makeText(ctx, tmsg, Toast.LENGTH_LONG);
        toast.setDuration(ilen);
        toast.show();
    }

    /**
     * Shows a dialog with a single accept button. Its listener does nothing, so the button only
     * closes the dialog.
     */
    public static void MostraAlerta(Context ctx, String tmess, String msg) {
        new AlertDialog.Builder(ctx, R.style.AlertDialog).setTitle(tmess).setMessage(msg).setPositiveButton(R.string.app_acceptar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Single-plate version of imgFileNameWithLicencePlate: the plate goes directly before the
     * institution code, with no % separator. Callers must pass at least one plate argument,
     * because licensePlate[0] is read and this method has no catch.
     */
    public static String imgFileName(String nbut, Institucio inst, String tipus, String... licensePlate) {
        String license_plate_number_start = "";
        if (!(licensePlate == null || licensePlate.equals(""))) {
            license_plate_number_start = licensePlate[0];
        }
        String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
        String cinstit = inst.getCodInstit();
        Denuncia denuncia = SingletonDenuncia.getInstance().getDenuncia();
        if (!denuncia.getButlleti().equals("")) {
            nbut = denuncia.getButlleti();
        }
        String imageFileName;
        if (tipus.equals("G")) {
            imageFileName = ConstIMG.JPEG_FILE_PREFIX_GRUA + cinstit + nbut + "_" + timeStamp + ConstIMG.JPG_FILE_SUFFIX;
        } else {
            imageFileName = ConstIMG.JPEG_FILE_PREFIX + license_plate_number_start + cinstit + nbut + "_" + timeStamp + ConstIMG.JPG_FILE_SUFFIX;
        }
        Log.i("FOTOFILE", imageFileName);
        return imageFileName;
    }

    /**
     * Deletes the direct children of the folder. Subfolders that still hold files survive, because
     * File.delete does not remove non-empty directories.
     */
    public static void NetejaCarpeta(String Carpeta) {
        File dir = new File(Carpeta);
        if (dir.exists() && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }
    }

    /**
     * Extracts every entry of zipFile into location, creating folders as needed and copying
     * through a 2048-byte buffer.
     */
    public static void unzip(File zipFile, File location) throws IOException {
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            byte[] buffer = new byte[2048];
            String canonicalBase = location.getCanonicalPath();
            // The base gets a trailing separator so that a sibling such as /data/out2 is not taken
            // for a path inside /data/out.
            String basePrefix = canonicalBase.endsWith(File.separator) ? canonicalBase : canonicalBase + File.separator;
            while (true) {
                ZipEntry ze = zin.getNextEntry();
                if (ze == null) {
                    return;
                }
                File unzipFile = new File(location, ze.getName());
                String canonicalEntry = unzipFile.getCanonicalPath();
                // An entry whose canonical path leaves the target, such as ../x, raises an
                // IOException before anything is written for it. Entries already extracted stay on
                // disk.
                if (!canonicalEntry.equals(canonicalBase) && !canonicalEntry.startsWith(basePrefix)) {
                    throw new IOException("Zip entry outside of target directory: " + ze.getName());
                }
                // A directory entry needs its own folder created, and a file entry needs its
                // parent created, because a zip may list a file before its folder entry or without
                // one.
                File fmd = ze.isDirectory() ? unzipFile : unzipFile.getParentFile();
                if (!fmd.isDirectory() && !fmd.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " + fmd.getAbsolutePath());
                }
                if (ze.isDirectory()) {
                    // Directory entries carry no data, so nothing is written for them.
                    continue;
                }
                FileOutputStream out = new FileOutputStream(unzipFile);
                try {
                    while (true) {
                        int count = zin.read(buffer);
                        if (count == -1) {
                            break;
                        }
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zin.close();
        }
    }


    /**
     * Reads only the first entry of the zip at the app folder plus filePath and returns its
     * content decoded as UTF-8. A missing file or a read error gives whatever bytes were read so
     * far, possibly an empty string.
     */
    public static String unzipFromPath(String filePath) {
        File file = new File(GetSDCard() + "/SOMINTEC/" + filePath);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(file));
            byte[] buffer = new byte[2048];
            // Reading only returns data once positioned on an entry
            if (zipInputStream.getNextEntry() != null) {
                while (true) {
                    int read = zipInputStream.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    output.write(buffer, 0, read);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String decodedUnicode;
        try {
            decodedUnicode = new String(output.toByteArray(), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            decodedUnicode = "";
        }
        return decodedUnicode;

    }

    /**
     * Decompresses every entry of the zip under the app folder, decodes each as UTF-8 and joins
     * the texts. It sends handler message 102 first, then progress messages (what 10, value as
     * text) while reading. An IO failure returns the text Error.
     */
    public static String unpackZip(String FileName, Handler mHandler) {
        Boolean MasEncara = true;
        String result = "";
        mHandler.sendEmptyMessage(102);
        try {
            FileInputStream fis = new FileInputStream(GetSDCard() + "/SOMINTEC/" + FileName);
            // fileSize is available() times 1000, taken before any read. With available() at 4096,
            // fileSize is 4,096,000. After 200 chunks, 4096000 / 409600 = 10, so progress = (100 -
            // 10) / 10 = 9. Early chunks give negative values, which are clamped to 1.
            int fileSize = fis.available() * 1000;
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            int chunks = 0;
            int last_progress = 1;
            while (zis.getNextEntry() != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[2048];
                while (true) {
                    int len = zis.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    baos.write(buffer, 0, len);
                    chunks++;
                    int progress = (100 - (fileSize / (chunks * 2048))) / 10;
                    if (progress <= 0) {
                        progress = 1;
                    }
                    if (progress > 11) {
                        progress = 11;
                    }
                    // A message is sent only when the level changes, and it carries the level held
                    // before the change, so the first message sent reports 1.
                    if (progress != last_progress) {
                        sendProgress(last_progress, mHandler);
                        last_progress = progress;
                    }
                }
                String fitxerText = new String(baos.toByteArray(), StandardCharsets.UTF_8);
                // The first entry that contains the XML declaration loses everything up to and
                // including the first ?>, so its root content starts the joined text.
                if (fitxerText.contains("<?xml version=\"1.0\" encoding=\"UTF-8\"?>") && MasEncara.booleanValue()) {
                    fitxerText = fitxerText.substring(fitxerText.indexOf("?>") + 2);
                    MasEncara = false;
                }
                // From then on, every entry that contains the declaration keeps only the text
                // before its first <, so later documents add little or no text. This also runs on
                // the entry just stripped, when it holds a second declaration.
                if (fitxerText.contains("<?xml version=\"1.0\" encoding=\"UTF-8\"?>") && !MasEncara.booleanValue()) {
                    fitxerText = fitxerText.substring(0, fitxerText.indexOf("<"));
                }
                result = result + fitxerText;
                zis.closeEntry();
            }
            zis.close();
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
            result = "Error";
        }
        return result;
    }

    /**
     * Wraps the value in a message with what 10 and the value as a String object; a null handler
     * sends nothing. unpackZip calls sendEmptyMessage directly first, so a null handler fails
     * there before this check is reached.
     */
    private static void sendProgress(int progress, Handler mHandler) {
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = 10;
            msg.obj = String.valueOf(progress);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Sends action com.android.SOM_PDA.SSTOP as an explicit broadcast to the stop receiver of each
     * package in the map. Because the component name is set, each broadcast reaches only that one
     * receiver.
     */
    public static void sendBroadCastStopServices(Context ctx) {
        HashMap<String, String> mapServices = new HashMap<>();
        mapServices.put("somintec.som_alarm", "somintec.som_alarm.StartService$StopReceiver");
        mapServices.put("somintec.som_tracking", "somintec.som_tracking.GPS.GPSservice$StopReceiver");
        for (Map.Entry<String, String> service : mapServices.entrySet()) {
            String value = service.getValue();
            Intent intent = new Intent();
            intent.setAction("com.android.SOM_PDA.SSTOP");
            intent.setComponent(new ComponentName(service.getKey(), value));
            ctx.sendBroadcast(intent);
        }
    }

    /**
     * Checks only that the active network reports itself available. It does not prove internet
     * access, which checkActiveInternetConnection tests with a real request.
     */
    private static boolean isNetworkAvailable(Context ctx) {
        NetworkInfo netInfo = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return netInfo != null && netInfo.isAvailable();
    }

    /**
     * Returns true only when a network is available and an HTTP request to a fixed public URL
     * answers 200 within the 1500 ms connect timeout. No read timeout is set, so a slow response
     * can block the caller. Android throws a runtime exception for network calls on the main
     * thread, and the IOException catch does not cover it, so this must run on a worker thread.
     */
    public static boolean checkActiveInternetConnection(Context ctx) {
        boolean responseResult = false;
        if (isNetworkAvailable(ctx)) {
            try {
                HttpURLConnection urlc = (HttpURLConnection) new URL("http://www.google.com").openConnection();
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(1500);
                urlc.connect();
                if (urlc.getResponseCode() == 200) {
                    responseResult = true;
                }
                return responseResult;
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Returns true at once when a network is available. Otherwise it reads the network state
     * again. With no network connecting, it tries to turn mobile data on through ActivaConnDades
     * and returns false. An exception counts as online.
     */
    public static boolean isOnline(Context ctx) {
        if (isNetworkAvailable(ctx)) {
            return true;
        }
        try {
            NetworkInfo netInfo = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
                Log.i("GSANC", "Estem Online");
                return true;
            } else if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
                Log.w("GSANC", "Estem Offline. L'activem manualment...");
                ActivaConnDades(ctx);
                return false;
            } else {
                Log.i("GSANC", "Estem Offline en espera de cobertura -> Sense connexi? igualment");
                return false;
            }
        } catch (Exception e) {
            Log.e("GSANC", "Utilities: " + e.getMessage().toString());
            return true;
        }
    }

    /**
     * Calls the hidden ConnectivityManager method setMobileDataEnabled(true) by reflection. Where
     * the method is absent or access is refused, the exception is only logged.
     */
    public static void ActivaConnDades(Context ctx) {
        try {
            ConnectivityManager dataManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            Method method2 = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", new Class[]{Boolean.TYPE});
            method2.setAccessible(true);
            method2.invoke(dataManager, new Object[]{Boolean.valueOf(true)});
            Log.i("GSANC", "Connexio de dades activada");
        } catch (Exception e) {
            Log.e("GSANC", e.getMessage());
        }
    }

    /**
     * Runs the mount command and collects the mount points of read-write vold mounts with common
     * card file systems, skipping asec lines. Each such line adds every space-separated token that
     * starts with / and does not contain vold.
     */
    public static HashSet<String> getExternalMounts() {
        HashSet<String> out = new HashSet<>();
        String reg = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";
        String s = "";
        try {
            Process process = new ProcessBuilder().command(new String[]{"mount"}).redirectErrorStream(true).start();
            // The output is read only after the process ends. If starting or waiting fails, s
            // stays empty and the method returns an empty set.
            process.waitFor();
            InputStream is = process.getInputStream();
            byte[] buffer = new byte[1024];
            while (is.read(buffer) != -1) {
                s = s + new String(buffer);
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (String line : s.split("\n")) {
            if (!line.toLowerCase(Locale.US).contains("asec") && line.matches(reg)) {
                for (String part : line.split(" ")) {
                    if (part.startsWith("/") && !part.toLowerCase(Locale.US).contains("vold")) {
                        out.add(part);
                    }
                }
            }
        }
        return out;
    }

    /**
     * Collects candidate storage roots from the EXTERNAL_STORAGE, SECONDARY_STORAGE and
     * EMULATED_STORAGE_TARGET environment variables. It falls back to /storage/sdcard0 when
     * neither primary variable is set.
     */
    public static HashSet<String> getStorageDirectories() {
        HashSet<String> availableDirectoriesSet = new HashSet<>();
        String external_storage = System.getenv("EXTERNAL_STORAGE");
        String external_sdcard_storage = System.getenv("SECONDARY_STORAGE");
        String emulated_storage_target = System.getenv("EMULATED_STORAGE_TARGET");
        if (TextUtils.isEmpty(emulated_storage_target)) {
            if (TextUtils.isEmpty(external_storage)) {
                availableDirectoriesSet.add("/storage/sdcard0");
            } else {
                availableDirectoriesSet.add(external_storage);
            }
        } else {
            String rawUserId;
            // On multi-user emulated storage the primary path ends in the user number, as in
            // /storage/emulated/0, so the last segment 0 is appended to the emulated target. A
            // non-numeric last segment leaves the target unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                String[] folders = DIR_SEPORATOR.split(path);
                String lastFolder = folders[folders.length - 1];
                Boolean isDigit = Boolean.valueOf(false);
                try {
                    Integer.valueOf(lastFolder).intValue();
                    isDigit = Boolean.valueOf(true);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (isDigit.booleanValue()) {
                    rawUserId = lastFolder;
                } else {
                    rawUserId = "";
                }
            } else {
                rawUserId = "";
            }
            if (TextUtils.isEmpty(rawUserId)) {
                availableDirectoriesSet.add(emulated_storage_target);
            } else {
                availableDirectoriesSet.add(emulated_storage_target + File.separator + rawUserId);
            }
        }
        if (!TextUtils.isEmpty(external_sdcard_storage)) {
            // SECONDARY_STORAGE can list several roots separated by File.pathSeparator, which is :
            // on Android, and each becomes its own entry.
            Collections.addAll(availableDirectoriesSet, external_sdcard_storage.split(File.pathSeparator));
        }
        return availableDirectoriesSet;
    }


    /**
     * Returns the first storage root from getStorageDirectories that contains the app folder, or
     * else the public Downloads directory. The roots come from a HashSet, so when several roots
     * qualify, hash order decides which one is returned.
     */
    public static String GetSDCard() {
        String path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        HashSet<String> externalStorages = getStorageDirectories();
        Boolean sdCardFound = false;
        for (Iterator itExternalStorage = externalStorages.iterator(); itExternalStorage.hasNext() && !sdCardFound; ) {
            String externalStoragePath = itExternalStorage.next().toString();
            if (new File(externalStoragePath + "/SOMINTEC").exists()) {
                sdCardFound = true;
                path = externalStoragePath;
            }
        }
        return path;
    }

    /**
     * Returns the first existing camera folder among three fixed paths, or else a fixed fallback
     * string.
     */
    public static String GetDCIM() {
        File file1 = new File("/mnt/sdcard/DCIM/Camera");
        File file2 = new File("/mnt/sdcard/dcim/Camera");
        File file3 = new File("/mnt/sdcard/external_sd/DCIM");
        boolean exist1 = file1.exists();
        boolean exist2 = file2.exists();
        boolean exist3 = file3.exists();
        if (exist1) {
            return file1.getAbsolutePath();
        }
        if (exist2) {
            return file2.getAbsolutePath();
        }
        if (exist3) {
            return file3.getAbsolutePath();
        }
        return "mnt/sdcard/DCIM/Camera";
    }


    /**
     * True only when the external storage state equals mounted, the value of
     * Environment.MEDIA_MOUNTED. The emulated flag is logged but does not change the result.
     */
    public static boolean isSDCardMounted() {
        String storageState = Environment.getExternalStorageState();
        Log.i("GSANC", "storage state is " + storageState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Log.i("SOM-PDA", "storage is emulated" + Environment.isExternalStorageEmulated());
        }
        if ("mounted".equals(storageState)) {
            return true;
        }
        return false;
    }

    /**
     * On emulated storage the state string is ignored and the given directory must exist. On a
     * physical card the mounted state decides.
     */
    public static boolean isSDCardMounted(String directory) {
        Boolean emulated = null;
        String storageState = Environment.getExternalStorageState();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            emulated = Boolean.valueOf(Environment.isExternalStorageEmulated());
        }
        Log.i("GSANC", "storage state is " + storageState);
        Log.i("SOM-PDA", "storage is emulated" + emulated);
        if (emulated.booleanValue()) {
            File fileDir = new File(directory);
            if (fileDir.exists()) {
                return true;
            }
            return false;
        } else if ("mounted".equals(storageState)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sleeps on the calling thread. If the sleep is interrupted, System.exit(0) ends the whole
     * process instead of returning.
     */
    public static void Sleep(int miliseconds) {
        try {
            Thread.sleep(miliseconds);
        } catch (Exception ex) {
            System.exit(0);
        }
    }

    /**
     * Reads one setting from the terminal XML: the text of the first element named Parametro
     * inside the first FIG_TERMINAL element. Returns null when the element is empty. Any parse
     * failure or missing element is logged and also gives null.
     */
    public static String GetParametreTerminal(String Parametro, Session mySession) {
        String nodeValue = null;
        try {
            DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            File arxiuTerminal = new File(mySession.getRutaArxiu_terminal());
            File arxiuTerminalTmp = new File(mySession.getRutaArxiu_terminal_tmp());
            // Recovery step that pairs with RecreaArxiuTerminal and RecreaArxiuTerminalNew, which
            // move the current file to the tmp path before rewriting. If the tmp copy is larger
            // than the main file, for example because the main file is missing or empty (length
            // 0), the tmp copy is moved back before reading.
            if (arxiuTerminalTmp.length() > arxiuTerminal.length()) {
                arxiuTerminalTmp.renameTo(arxiuTerminal);
            }
            Document doc = dBuilder.parse(new InputSource(new FileReader(arxiuTerminal)));
            doc.getDocumentElement().normalize();
            // A missing FIG_TERMINAL or Parametro element makes item(0) null, and the cast chain
            // then throws. The catch turns this into null.
            NodeList nl = ((Element) ((Element) doc.getElementsByTagName("FIG_TERMINAL").item(0)).getElementsByTagName(Parametro).item(0)).getChildNodes();
            if (nl.item(0) != null) {
                nodeValue = nl.item(0).getNodeValue();
            }
            return nodeValue;
        } catch (Exception e) {
            Log.e("Utilities", "GetParametreTerminal: " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * OCR version: reads a fixed-path OCR terminal file and applies the same tmp recovery with
     * terminalOcr.tmp. It URL-decodes the value as UTF-8, so A%20B becomes A B and + becomes a
     * space. Any failure, including an empty element, returns null.
     */
    public static String GetParametreTerminalOcr(String Parametro, Session mySession) {
        String nodeValue = null;
        try {
            DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            File arxiuTerminal = new File(Session.getRutaArxiu_terminal_ocr());
            File arxiuTerminalTmp = new File(GetSDCard() + File.separator + "SOMINTEC/Dades/terminalOcr.tmp");
            if (arxiuTerminalTmp.length() > arxiuTerminal.length()) {
                arxiuTerminalTmp.renameTo(arxiuTerminal);
            }
            Document doc = dBuilder.parse(new InputSource(new FileReader(arxiuTerminal)));
            doc.getDocumentElement().normalize();
            return URLDecoder.decode(((Element) ((Element) doc.getElementsByTagName("FIG_TERMINAL").item(0)).getElementsByTagName(Parametro).item(0)).getChildNodes().item(0).getNodeValue(), "utf-8");
        } catch (Exception e) {
            return nodeValue;
        }
    }

    /**
     * Reads a setting from <folder>/Dades/terminal.xml, without tmp recovery. Returns null when
     * the file is absent, the element is missing or empty, or parsing fails. walkPaths uses it on
     * each candidate folder.
     */
    public static String GetParametreTerminal(String Parametro, File folder) {
        String nodeValue = null;
        try {
            File terminal = new File(folder + "/Dades/terminal.xml");
            if (terminal.exists() && terminal.isFile()) {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(terminal);
                doc.getDocumentElement().normalize();
                nodeValue = ((Element) ((Element) doc.getElementsByTagName("FIG_TERMINAL").item(0)).getElementsByTagName(Parametro).item(0)).getChildNodes().item(0).getNodeValue();
            }
            return nodeValue;
        } catch (Exception e) {
            return nodeValue;
        }
    }

    /**
     * Fills a numbering pattern: each run of the letters a, c, p or i is replaced by a value of
     * the same length, and other characters stay as they are. a takes the current year, c takes
     * butlleta_fill, p the IDTERMINAL setting and i the CODINSTIT setting. Short values are
     * left-padded with zeros and long ones keep their rightmost characters, so pattern ppcccc with
     * terminal 7 and fill 42 gives 070042.
     */
    public static String crearButlletaPatro(String butlleta_fill, String patro_butlleta, Session mySession) {
        List<Character> caracters = new ArrayList<>();
        caracters.add(Character.valueOf('a'));
        caracters.add(Character.valueOf('c'));
        caracters.add(Character.valueOf('p'));
        caracters.add(Character.valueOf('i'));
        String butlletapatroenum = patro_butlleta;
        int position = 0;
        while (position < butlletapatroenum.length()) {
            Character charTemplate = Character.valueOf(butlletapatroenum.charAt(position));
            if (caracters.contains(charTemplate)) {
                int num = computeLenghtOfPart(butlletapatroenum, position, charTemplate);
                butlletapatroenum = implementarPartOfTemplate(butlletapatroenum, position, num, charTemplate, butlleta_fill, mySession);
                // Each replacement keeps the pattern's length, so adding the run length moves
                // position to the first character after the run.
                position += num;
            } else {
                position++;
            }
        }
        return String.valueOf(butlletapatroenum);
    }

    /**
     * Counts how many times charTemplate repeats from position onward: 4 for cccc1 at index 0. The
     * count stops at the end of the string, so the cc that ends 12cc counts as 2.
     */
    private static int computeLenghtOfPart(String patro_but, int position, Character charTemplate) {
        int num = 1;
        Boolean discover_more_chars = Boolean.valueOf(true);
        int position_in_part = 0;
        while (discover_more_chars.booleanValue()) {
            // charAt is tested before the length, so the loop depends on the else branch to stop
            // it when the run reaches the last character.
            if (patro_but.charAt(position + position_in_part) != charTemplate.charValue() || patro_but.length() <= position + position_in_part) {
                discover_more_chars = Boolean.valueOf(false);
                num = position_in_part;
            } else {
                position_in_part++;
                if (patro_but.length() == position + position_in_part) {
                    num = position_in_part;
                    discover_more_chars = Boolean.valueOf(false);
                }
            }
        }
        return num;
    }

    /**
     * Builds a string of num zeros, picks the value for the letter and fits it into that width. A
     * shorter value is covered by leading zeros: width 4 and value 42 give 0042. A longer value
     * keeps only its last num characters: width 2 and value 1234 give 34. The result always has
     * num characters and overwrites the run in place.
     */
    private static String implementarPartOfTemplate(String butlletapatroenum, int position, int num, Character charTemplate, String butlleta_fill, Session mySession) {
        StringBuilder builder = new StringBuilder(butlletapatroenum);
        List<Character> finalpattern = new ArrayList<>();
        for (int k = 0; k < num; k++) {
            finalpattern.add(Character.valueOf('0'));
        }
        StringBuilder builderfirmbut = new StringBuilder(finalpattern.size());
        for (Character c : finalpattern) {
            builderfirmbut.append(c);
        }
        String firmbut = builderfirmbut.toString();
        switch (charTemplate.charValue()) {
            case 'a':
                butlleta_fill = new SimpleDateFormat("yyyy").format(new Date());
                break;
            case 'c':
                break;
            case 'i':
                butlleta_fill = Utilities.GetParametreTerminal("CODINSTIT", mySession);
                break;
            case 'p':
                butlleta_fill = Utilities.GetParametreTerminal("IDTERMINAL", mySession);
                break;
            default:
                butlleta_fill = "";
                break;
        }
        String result;
        if (firmbut.length() >= butlleta_fill.length()) {
            // firmbut.length() - (firmbut.length() - fill length) equals the fill length, so part1
            // is the zeros left after making room for the fill. With num 4 and fill 42 the start
            // index is 2 and part1 is 00.
            String part1 = firmbut.substring(firmbut.length() - (firmbut.length() - butlleta_fill.length()));
            result = part1 + butlleta_fill;
        } else {
            result = butlleta_fill.substring(butlleta_fill.length() - firmbut.length());
        }
        return String.valueOf(builder.replace(position, result.length() + position, result));
    }

    /**
     * Pattern filler that works position by position. It reads CODINSTIT and IDTERMINAL from the
     * terminal file and takes the current year, then rewrites the c, a, p and i positions, in that
     * order, on a copy of the pattern.
     */
    public static String crearButlletaPatroVOld(String numButlleta, String patro_butlleta, Session mySession) {
        StringBuilder builder = new StringBuilder(patro_butlleta);
        // Calling toString on a null CODINSTIT throws here, so the terminal file must hold that
        // setting.
        String cinst = Utilities.GetParametreTerminal("CODINSTIT", mySession).toString();
        String idterminal = Utilities.GetParametreTerminal("IDTERMINAL", mySession);
        String anyActual = new SimpleDateFormat("yyyy").format(new Date());
        ArrayList<String> caracters = new ArrayList<>();
        caracters.add("a");
        caracters.add("c");
        caracters.add("p");
        caracters.add("i");
        int i_caracters = caracters.size() - 1;
        int i_patro_but = patro_butlleta.length() - 1;

        // Each entry becomes "<first index>_<char>_<occurrences>"
        for (int f = 0; i_caracters >= f; f++) {
            String carcate = caracters.get(f);
            int aux = 0;
            for (int k = 0; i_patro_but >= k; k++) {
                if (patro_butlleta.charAt(k) == carcate.charAt(0)) {
                    aux++;
                }
            }
            // Each entry is rebuilt as first index, letter and count: for pattern cccc1 the c
            // entry becomes 0_c_4, and a letter that does not occur gives -1_x_0.
            caracters.set(f, patro_butlleta.indexOf(carcate) + "_" + carcate + "_" + aux);
        }

        // Bulletin number ('c'), left padded with zeros
        String entryC = caracters.get(1);
        int num_chars_c = Integer.parseInt(entryC.substring(entryC.indexOf("c_") + 2));
        Integer.parseInt(entryC.substring(0, entryC.indexOf("c_") - 1));
        // This parse throws NumberFormatException when numButlleta is not an integer, which stops
        // the method before any position is written.
        Integer.parseInt(numButlleta);
        // Leading c slots beyond the number's length get zeros: four c slots and numButlleta 42
        // give 0042. A number longer than the slots keeps only its leading digits: two slots and
        // 123 give 12.
        int zeros_c = num_chars_c - numButlleta.length();
        int pos_butlleta = 0;
        for (int i = 0; i_patro_but >= i; i++) {
            if (patro_butlleta.charAt(i) == 'c') {
                if (zeros_c > 0) {
                    builder.setCharAt(i, '0');
                    zeros_c--;
                } else {
                    builder.setCharAt(i, numButlleta.charAt(pos_butlleta));
                    pos_butlleta++;
                }
            }
        }

        // Current year ('a')
        String entryA = caracters.get(0);
        int num_chars_any = Integer.parseInt(entryA.substring(entryA.indexOf("a_") + 2));
        // A shorter year field takes the rightmost digits: with two a slots, copying starts at
        // index 4 - 2 = 2 of the four-digit year, so its last two digits are used. With more slots
        // than the year has digits, zeros fill the surplus first. num_chars_any is then set to the
        // terminal id length, which decides where in the year copying starts.
        int zeros_any = num_chars_any - anyActual.length();
        boolean primera_posicio_any = false;
        int pos_any_actual = 0;
        for (int i = 0; i_patro_but >= i; i++) {
            if (patro_butlleta.charAt(i) == 'a') {
                if (zeros_any > 0) {
                    builder.setCharAt(i, '0');
                    zeros_any--;
                    if (zeros_any == 0) {
                        num_chars_any = idterminal.length();
                        continue;
                    }
                }
                if (num_chars_any <= anyActual.length()) {
                    if (!primera_posicio_any) {
                        pos_any_actual = anyActual.length() - num_chars_any;
                        primera_posicio_any = true;
                    }
                    builder.setCharAt(i, anyActual.charAt(pos_any_actual));
                    pos_any_actual++;
                }
            }
        }

        // Terminal id ('p')
        String entryP = caracters.get(2);
        int num_chars_terminal = Integer.parseInt(entryP.substring(entryP.indexOf("p_") + 2));
        // The terminal id follows the same scheme: three p slots and id 7 give two zeros, then 7,
        // so 007. Once the zeros run out, num_chars_terminal becomes the id length, so copying
        // starts at index 0.
        int zeros_terminal = num_chars_terminal - idterminal.length();
        int pos_terminal = 0;
        boolean primera_posicio_terminal = false;
        for (int i = 0; i_patro_but >= i; i++) {
            if (patro_butlleta.charAt(i) == 'p') {
                if (zeros_terminal > 0) {
                    builder.setCharAt(i, '0');
                    zeros_terminal--;
                    if (zeros_terminal == 0) {
                        num_chars_terminal = idterminal.length();
                        continue;
                    }
                }
                if (num_chars_terminal <= idterminal.length()) {
                    if (!primera_posicio_terminal) {
                        pos_terminal = idterminal.length() - num_chars_terminal;
                        primera_posicio_terminal = true;
                    }
                    builder.setCharAt(i, idterminal.charAt(pos_terminal));
                    pos_terminal++;
                }
            }
        }

        // Institution code ('i')
        String entryI = caracters.get(3);
        int num_chars_inst = Integer.parseInt(entryI.substring(entryI.indexOf("i_") + 2));
        // The institution code follows the same scheme. After padding, num_chars_inst takes the
        // terminal id length, and that length sets the starting index into cinst.
        int zeros_inst = num_chars_inst - cinst.length();
        int pos_inst = 0;
        boolean primera_posicio_inst = false;
        for (int i = 0; i_patro_but >= i; i++) {
            if (patro_butlleta.charAt(i) == 'i') {
                if (zeros_inst > 0) {
                    builder.setCharAt(i, '0');
                    zeros_inst--;
                    if (zeros_inst == 0) {
                        num_chars_inst = idterminal.length();
                        continue;
                    }
                }
                if (num_chars_inst <= cinst.length()) {
                    if (!primera_posicio_inst) {
                        pos_inst = cinst.length() - num_chars_inst;
                        primera_posicio_inst = true;
                    }
                    builder.setCharAt(i, cinst.charAt(pos_inst));
                    pos_inst++;
                }
            }
        }
        return builder.toString();
    }

    /**
     * DNI check letter: 12345678 % 23 = 14, and index 14 of the table is Z. A negative num gives a
     * negative remainder, and charAt then throws.
     */
    public static String lletraDNI(int num) {
        return String.valueOf(NIF_STRING_ASOCIATION.charAt(num % 23));
    }

    public static String validapuntsinfrac(String infraccio) {
        String nuevoadicio = infraccio;
        if (infraccio.equals(null)) {
            return "0";
        }
        return nuevoadicio;
    }

    /**
     * Encodes the text with the platform default charset and decodes the bytes as UTF-8. On
     * Android the default charset is UTF-8, so the result equals the input. A null input throws
     * inside the try and returns an empty string.
     */
    public static String codeUTF8(String cadena) {
        String utf8 = "";
        try {
            return new String(cadena.getBytes(), "UTF-8");
        } catch (Exception ex) {
            Log.e("utf8", "conversion", ex);
            return utf8;
        }
    }

    public static boolean chkfile(Context context, String arrel) {
        try {
            File fileHis = new File(arrel);
            return fileHis.exists();
        } catch (Exception ex) {
            Log.e("GSANC", ex.getMessage());
            return false;
        }
    }

    /**
     * Reads minutos and then numTicket from a flat JSON object. It retries with the object nested
     * under ResultadoValidacion only when neither value could be read. If minutos is present but
     * numTicket is missing, the one-element list is returned without the retry.
     */
    public static ArrayList<String> readJsonValidarTicket(String JSonReceived) {
        ArrayList<String> liArrayList = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(JSonReceived);
            liArrayList.add(json.get("minutos").toString());
            liArrayList.add(json.get("numTicket").toString());
        } catch (Exception ex) {
            Log.e("readJsonValidarTicket:", ex.getMessage());
        }
        if (liArrayList.size() == 0) {
            return readJsonValidarTicketResultatoValidacio(JSonReceived);
        }
        return liArrayList;
    }

    /**
     * Reads minutos and numTicket from the ResultadoValidacion object. Each missing key shortens
     * the list; the list is empty when ResultadoValidacion is absent.
     */
    public static ArrayList<String> readJsonValidarTicketResultatoValidacio(String ValidObtgReceived) {
        ArrayList<String> liArrayValid = new ArrayList<>();
        try {
            JSONObject lArrayFct = new JSONObject(ValidObtgReceived);
            JSONObject jsonObjt = (JSONObject) lArrayFct.get("ResultadoValidacion");
            liArrayValid.add(jsonObjt.get("minutos").toString());
            liArrayValid.add(jsonObjt.get("numTicket").toString());
        } catch (Exception ex) {
            Log.e("readJsonValidarTicket:", ex.getMessage());
        }
        return liArrayValid;
    }

    /**
     * Returns utc_start_time, utc_end_time and Zona, in that order. The first missing key stops
     * the reading, so the list can hold fewer than three values.
     */
    public static ArrayList<String> readJsonValidarTicketZones(String JSonReceived) {
        ArrayList<String> liArrayZones = new ArrayList<>();
        try {
            JSONObject lArrayFct = new JSONObject(JSonReceived);
            liArrayZones.add(lArrayFct.get("utc_start_time").toString());
            liArrayZones.add(lArrayFct.get("utc_end_time").toString());
            liArrayZones.add(lArrayFct.get("Zona").toString());
        } catch (Exception ex) {
            Log.e("readJsonValidarTicket:", ex.getMessage());
        }
        return liArrayZones;
    }

    /**
     * Returns the MD5 of the input's default-charset bytes as 32 lowercase hex digits. BigInteger
     * drops leading zero digits, so the loop puts them back: a digest starting with byte 0x0a
     * prints as 31 digits starting with a, and one 0 is added in front.
     */
    public static String getMd5Hash(String input) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(input.getBytes());
            String hashtext = new BigInteger(1, bytes).toString(16);
            while (hashtext.length() < 32) {
                hashtext = "0" + hashtext;
            }
            return hashtext;
        } catch (Exception ex) {
            Log.e("MD5", ex.getMessage());
            return null;
        }
    }

    /**
     * True only for text that Integer.parseInt accepts: 42 and -7 pass, while 4.2, 3000000000
     * (beyond the int range), an empty string and null fail.
     */
    public static boolean isNumeric(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the bottom coordinate of a text field that starts at top. Text with line breaks
     * counts the breaks plus 2 lines. Text without breaks counts rows of Amplada_caracter
     * characters, rounded up. For 10 characters at width 4, 10 / 4 = 2 remainder 2, so 3 rows;
     * with top 100 and line height 20 the result is 160. A width of 0 throws ArithmeticException
     * for text without line breaks.
     */
    public static int CalculaAlcadaCamp(String String_recurs, int top, int Amplada_caracter, int alcadaLiniaBut) {
        int i;
        int flb = 0;
        for (i = 0; i < String_recurs.length(); i++) {
            if (String_recurs.charAt(i) == '\n') {
                flb++;
            }
        }

        if (flb > 0) {
            flb += 2;
        } else {
            flb = String_recurs.length() / Amplada_caracter;
            if (String_recurs.length() % Amplada_caracter > 0) {
                flb++;
            }
        }

        return top + (flb * alcadaLiniaBut);
    }

    /**
     * Counts only line breaks, so single-line text returns top unchanged, while two breaks with
     * line height 20 add 40.
     */
    public static int CalculaAlcadaCamp(String String_recurs, int top, int alcadaLiniaBut) {
        int flb = 0;
        for (int i = 0; i < String_recurs.length(); i++) {
            if (String_recurs.charAt(i) == '\n') {
                flb++;
            }
        }
        return top + (flb * alcadaLiniaBut);
    }

    /**
     * Wraps words into lines shorter than maxLength, with a space after each word. Each finished
     * line ends with a line break, followed by the {center} marker when center is true. For aa bb
     * cc with maxLength 6, aa and bb fit (3 + 2 = 5 < 6) but cc would make 8, so the result is aa
     * bb, a break, then cc, each line ending in a space.
     */
    public static String JustificaText(String text, int maxLength, boolean center) {
        String[] Text_sencer = text.split(" ");
        String Text_paraula = "";
        String text_justificat = "";

        for (String linia_text : Text_sencer) {
            // Consecutive spaces produce empty tokens, and each one still passes this test and
            // adds one space to the current line.
            if (!linia_text.equals(" ")) {
                // A word of maxLength or more still starts its own line and is not split, so lines
                // can exceed the limit. If the first word is that long, an empty line is emitted
                // before it.
                if (Text_paraula.length() + linia_text.length() < maxLength) {
                    Text_paraula = Text_paraula + linia_text;
                    Text_paraula = Text_paraula + " ";
                } else {
                    if (center) {
                        text_justificat += Text_paraula + "\n{center}";
                    } else {
                        text_justificat += Text_paraula + "\n";
                    }
                    Text_paraula = linia_text + " ";
                }
            }
        }

        // This check runs after wrapping: when the current Denuncia has NoAplicarDenuncia equal to
        // 1, the method returns an empty string whatever text was passed.
        String noAplicarDenuncia = SingletonDenuncia.getInstance().getDenuncia().getNoAplicarDenuncia();
        if (noAplicarDenuncia != null && noAplicarDenuncia.equals("1")) {
            return "";
        }
        text_justificat += Text_paraula;
        return text_justificat;
    }

    /**
     * Validates a 9-character document number. Eight digits plus a letter pass only with the
     * letter lletraDNI gives, so 12345678Z passes. With a non-digit first character and cTipus D,
     * the remaining eight characters must not all be digits. Other lengths pass when at least 3
     * characters long and not starting with a space, and an empty string passes.
     */
    public static boolean isDNIvalid(String cadena, String cTipus) {
        if (!cadena.equals("")) {
            try {
                if (cadena.length() != 9) {
                    return cadena.length() >= 3 && !cadena.substring(0, 1).equals(" ");
                }
                if (isNumeric(cadena.substring(0, 1)) && !isNumeric(cadena.substring(8, 9))) {
                    String numLetra = cadena.substring(0, 8);
                    String LetraCorrespondiente = lletraDNI(Integer.parseInt(numLetra));
                    if (cadena.substring(8, 9).equals(LetraCorrespondiente)) {
                        return true;
                    }
                    return false;
                }
                if (!isNumeric(cadena.substring(0, 1)) && isNumeric(cadena.substring(1, 9)) && cTipus.equals("D")) {
                    return false;
                }
            } catch (NumberFormatException e3) {
                return false;
            }
        }
        return true;
    }

    /**
     * Decodes the image and rewrites the same path as JPEG at quality 20, whatever format the file
     * had before. Errors are silently dropped.
     */
    public static void convertImageToJPEG(String imageFileName) {
        File file = new File(imageFileName);
        BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
        bmpOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bmp = BitmapFactory.decodeFile(imageFileName, bmpOptions);
        try {
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 20, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Returns false and shows a session-expired dialog when more than ConstSession.TIMEOUTAPP
     * milliseconds have passed since DataActivitat, and true otherwise. It also stores the current
     * time in the static data field. A null DataActivitat throws inside the try and counts as
     * active.
     */
    public static boolean SetActivitatApp(Context ctx, Long DataActivitat) {
        data = new Date();
        try {
            if (DataActivitat.longValue() + ConstSession.TIMEOUTAPP < data.getTime()) {
                new AlertDialog.Builder(ctx, R.style.AlertDialog).setTitle(R.string.app_sessioexpirada).setMessage(R.string.app_act_tornientrar).setPositiveButton(R.string.app_acceptar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
                return false;
            }
            DataActivitat = Long.valueOf(data.getTime());
            return true;
        } catch (Exception e) {
            Log.e("GSANC-expiraci?", e.getMessage());
            return true;
        }
    }

    /**
     * Turns Wi-Fi off through WifiManager. Failures are only logged.
     */
    public static void AturaWifi(Context ctx) {
        try {
            WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                wifi.setWifiEnabled(false);
            }
        } catch (Exception ex) {
            Log.e("GSANC", ex.getMessage());
        }
    }


    /**
     * Moves folder + filename into toFolder under the same file name, so /a/ + x.jpg moved to /b/
     * gives /b/x.jpg. Both folder arguments must end with a separator, because the paths are
     * joined by plain concatenation. The outcome is written to the log.
     */
    public static void moveFile(String folder, String toFolder, String filename, Session session) {
        try {
            FileUtilities.move(new File(folder + filename), new File(toFolder + new File(folder + filename).getName()));
            Utilities.escriureLog("S'ha mogut el fitxer: " + filename, session);
        } catch (IOException e) {
            Utilities.escriureLog("Error en moure el fitxer: " + filename, session);
        }
    }

    /**
     * Copy version of moveFile, with the same path rules.
     */
    public static void copyFile(String folder, String toFolder, String filename, Session session) {
        try {
            FileUtilities.copy(new File(folder + filename), new File(toFolder + new File(folder + filename).getName()));
            Utilities.escriureLog("S'ha copiat el fitxer: " + filename, session);
        } catch (IOException e) {
            Utilities.escriureLog("Error en copiar el fitxer: " + filename, session);
        }
    }

    /**
     * Copies the file at path into toFolder under its own name. toFolder must end with a
     * separator.
     */
    public static void copyFile(String path, String toFolder, Session session) {
        try {
            FileUtilities.copy(new File(path), new File(toFolder + new File(path).getName()));
            Utilities.escriureLog("S'ha copiat el fitxer: " + path, session);
        } catch (IOException e) {
            Utilities.escriureLog("Error en copiar el fitxer: " + path, session);
        }
    }

    /**
     * Adds the image to the public gallery through MediaStore, but only when the institution's
     * copy-to-public-folder flag is set.
     */
    public static void saveImageToGallery(Context ctx, String filePath, String description, String tag, Session session) {
        try {
            Institucio inst = SingletonInstitucion.getInstance().getInstitucio();
            if (inst.getCopiarCarpetaPublica()) {
                // Opening a stream first makes a missing file fail with FileNotFoundException,
                // which is logged, before decoding is tried.
                new FileInputStream(filePath);
                Bitmap b = BitmapFactory.decodeFile(filePath);
                MediaStore.Images.Media.insertImage(ctx.getContentResolver(), b, description, tag);
                b.recycle();
            }
        } catch (Exception e) {
            Utilities.escriureLog("Error en guardar imatge a la galeria: " + e.getMessage(), session);
        }
    }

    /**
     * Same as saveImageToGallery, without the institution flag check.
     */
    public static void saveImgToGallery(Context ctx, String filePath, String description, String tag, Session session) {
        try {
            new FileInputStream(filePath);
            Bitmap b = BitmapFactory.decodeFile(filePath);
            MediaStore.Images.Media.insertImage(ctx.getContentResolver(), b, description, tag);
            b.recycle();
        } catch (Exception e) {
            Utilities.escriureLog("Error en guardar imatge a la galeria: " + e.getMessage(), session);
        }
    }

    /**
     * Copies inputPath + inputFile to outputPath + outputFile, creating the output folder first.
     * Both paths are joined by concatenation, so each folder needs a trailing separator. Errors
     * are logged and the method returns normally.
     */
    public static void copyFile(String inputPath, String inputFile, String outputPath, String outputFile) {
        try {
            File file = new File(outputPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            InputStream in = new FileInputStream(inputPath + inputFile);
            OutputStream out = new FileOutputStream(outputPath + outputFile);

            byte[] buffer = new byte[1024];
            while (true) {
                int read = in.read(buffer);
                if (read == -1) {
                    break;
                }
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
        } catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    /**
     * Same copy, but reading from a content Uri opened through the ContentResolver, so provider
     * URIs can be copied to a plain file.
     */
    public static void copyFile(Uri inputUri, String outputPath, String outputFile, Context ctx) {
        try {
            File file = new File(outputPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            InputStream in = ctx.getContentResolver().openInputStream(inputUri);
            OutputStream out = new FileOutputStream(outputPath + outputFile);

            byte[] buffer = new byte[1024];
            while (true) {
                int read = in.read(buffer);
                if (read == -1) {
                    break;
                }
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
        } catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("tag", e.getMessage());
        }
    }

    /**
     * Sets the JVM default locale to the chosen language and updates the context's shared
     * Configuration object in place.
     */
    public static void SetIdioma2(Context ctx) {
        Locale locale = IdiomaSingleton.getInstance().getCodidiomaLocale();
        Locale.setDefault(locale);
        Configuration config = ctx.getResources().getConfiguration();
        config.setLocale(locale);

        ctx.createConfigurationContext(config);
    }

    /**
     * Applies the language from IdiomaSingleton to the context's resources through
     * updateConfiguration, using a new Configuration that carries only the locale.
     */
    public static void SetIdioma(Context ctx) {
        try {
            Locale.setDefault(IdiomaSingleton.getInstance().getCodidiomaLocale());
            Configuration config = new Configuration();
            config.locale = IdiomaSingleton.getInstance().getCodidiomaLocale();
            ctx.getResources().updateConfiguration(config, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SetIdiomaError: ", e.getMessage());
        }
    }

    /**
     * Delegates with an empty result string.
     */
    public static void RecreaArxiuTerminal(Session mySession) {
        RecreaArxiuTerminal(mySession, "");
    }

    /**
     * Reads CNTBUT and CNTBUTSAN, setting error 5 on the singleton session when either is missing,
     * then moves terminal.xml to the tmp path. No new file is written here: the next
     * GetParametreTerminal call finds the tmp copy larger than the absent main file and moves it
     * back.
     */
    public static void RecreaArxiuTerminal(Session mySession, String result) {
        String cntButlleti;

        try {
            escriureLog("Recreem arxiu terminal.xml", mySession);
            Log.i("GSANC", "Recreem arxiu terminal.xml");
            Utilities.GetParametreTerminal("CODINSTIT", mySession);
            Utilities.GetParametreTerminal("IDTERMINAL", mySession);
            Utilities.GetParametreTerminal("ANYBUT", mySession);
        } catch (Exception e) {
            escriureLog(e.getMessage(), mySession);
            Log.e("GSANC", e.getMessage());
            return;
        }
        try {
            cntButlleti = Utilities.GetParametreTerminal("CNTBUT", mySession);
            if (cntButlleti == null) {
                SessionSingleton.getInstance().getSession().setError("5");
                escriureLog("Par?metre CNTBUT no localitzat. Es crear? autom?ticament a valor :", mySession);
                Log.i("GSANC", "Par?metre CNTBUT no localitzat. Es crear? autom?ticament a valor ");
                cntButlleti = "";
            }
        } catch (Exception e) {
            return;
        }
        try {
            String cntButlletiSan = Utilities.GetParametreTerminal("CNTBUTSAN", mySession);
            if (cntButlletiSan != null) {
                cntButlleti = cntButlletiSan;
            } else {
                SessionSingleton.getInstance().getSession().setError("5");
                escriureLog("Par?metre CNTBUTSAN no localitzat. Es crear? autom?ticament a valor :" + cntButlleti, mySession);
                Log.i("GSANC", "Par?metre CNTBUTSAN no localitzat. Es crear? autom?ticament a valor ");
            }
        } catch (Exception e2) {
            try {
                Log.e("GSANC", e2.getMessage());
            } catch (Exception e3) {
                escriureLog(e3.getMessage(), mySession);
                Log.e("GSANC", e3.getMessage());
            }
            return;
        }

        try {
            File arxiuTerminal = new File(mySession.getRutaArxiu_terminal());
            File arxiuTerminalTmp = new File(mySession.getRutaArxiu_terminal_tmp());
            // Rename, then delete: after a successful rename the delete finds nothing. If the
            // rename fails, the main file is removed without a tmp copy.
            if (arxiuTerminal.exists()) {
                arxiuTerminal.renameTo(arxiuTerminalTmp);
                arxiuTerminal.delete();
            }
        } catch (Exception e3) {
            escriureLog(e3.getMessage(), mySession);
            Log.e("GSANC", e3.getMessage());
        }
    }

    /**
     * Deletes the JPEGs in the temp folder whose names start with either image prefix, the two
     * prefixes imgFileName and imgFileNameWithLicencePlate use. The name is lower-cased only for
     * the suffix test.
     */
    public static void EsborraImgsButActual(Session mySession) {
        File dir = new File(Session.getArrelApp_temp());
        if (dir.exists()) {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                String name = file.getName();
                if (name.toLowerCase().endsWith(ConstIMG.JPG_FILE_SUFFIX) && (name.startsWith(ConstIMG.JPEG_FILE_PREFIX)
                        || name.startsWith(ConstIMG.JPEG_FILE_PREFIX_GRUA))) {
                    try {
                        file.delete();
                    } catch (Exception e) {
                        Log.e("GSANC", "Error esborrant imatges temporals");
                    }
                }
            }
        }
    }

    /**
     * Rewrites terminal.xml from scratch. It reads CODINSTIT, IDTERMINAL and ANYBUT. CNTBUT is
     * taken from CNTBUTSAN, else from CNTBUT, else from the last number utlGravBut reports, and
     * CNTBUTSAN is written as that last number. The old file is moved to the tmp path first, and
     * the tmp copy is deleted only when the new file is non-empty.
     */
    public static void RecreaArxiuTerminalNew(Session mySession, UtlGravBut utlGravBut) {
        try {
            escriureLog("Recreem arxiu terminal.xml", mySession);
            Log.i("GSANC", "Recreem arxiu terminal.xml");
            String cinst = Utilities.GetParametreTerminal("CODINSTIT", mySession);
            String id = Utilities.GetParametreTerminal("IDTERMINAL", mySession);
            String anyBut = Utilities.GetParametreTerminal("ANYBUT", mySession);
            String ultimNumber = "1";
            try {
                // Stays at 1 when the lookup fails.
                ultimNumber = utlGravBut.getUltimNumber();
            } catch (Exception e) {
                escriureLog("Catch recrear ult number" + e, mySession);
            }
            escriureLog("Ultim number " + ultimNumber, mySession);
            String cntButlleti;
            try {
                cntButlleti = Utilities.GetParametreTerminal("CNTBUT", mySession);
                if (cntButlleti == null) {
                    escriureLog("Par?metre CNTBUT no localitzat. Es crear? autom?ticament a valor :" + ultimNumber, mySession);
                    Log.i("GSANC", "Par?metre CNTBUT no localitzat. Es crear? autom?ticament a valor " + ultimNumber);
                    cntButlleti = ultimNumber;
                }
            } catch (Exception e) {
                Log.e("GSANC", e.getMessage());
                escriureLog("CatchGetParametreTerminal(CNTBUT)" + e, mySession);
                cntButlleti = ultimNumber;
            }
            try {
                String cntButlletiSan = Utilities.GetParametreTerminal("CNTBUTSAN", mySession);
                if (cntButlletiSan != null) {
                    cntButlleti = cntButlletiSan;
                } else {
                    escriureLog("Par?metre CNTBUTSAN no localitzat. Es crear? autom?ticament a valor :" + cntButlleti, mySession);
                    Log.i("GSANC", "Par?metre CNTBUTSAN no localitzat. Es crear? autom?ticament a valor " + ultimNumber);
                }
            } catch (Exception e) {
                Log.e("GSANC", e.getMessage());
                escriureLog("CatchGetParametreTerminal(CNTBUTSAN)" + e, mySession);
            }
            File arxiuTerminal = new File(mySession.getRutaArxiu_terminal());
            File arxiuTerminalTmp = new File(mySession.getRutaArxiu_terminal_tmp());
            // Because the old file is moved aside before writing, an interrupted write leaves the
            // tmp copy behind, and GetParametreTerminal restores it when it is larger than the new
            // file.
            if (arxiuTerminal.exists()) {
                arxiuTerminal.renameTo(arxiuTerminalTmp);
                arxiuTerminal.delete();
            }
            try {
                // Values are inserted as raw text, so a null setting is written as the text null.
                String xml = "<FIG_TERMINAL><CODINSTIT>" + cinst + "</CODINSTIT>";
                xml = xml + "<IDTERMINAL>" + id + "</IDTERMINAL>";
                xml = xml + "<ANYBUT>" + anyBut + "</ANYBUT>";
                xml = xml + "<CNTBUT>" + cntButlleti + "</CNTBUT>";
                xml = xml + "<CNTBUTSAN>" + ultimNumber + "</CNTBUTSAN>";
                xml = xml + "<VERDESCBUT>0</VERDESCBUT>";
                xml = xml + "<ERROR></ERROR>";
                xml = xml + "</FIG_TERMINAL>";
                FileOutputStream fos = new FileOutputStream(mySession.getRutaArxiu_terminal());
                OutputStreamWriter writer = new OutputStreamWriter(new BufferedOutputStream(fos));
                writer.write(xml);
                writer.flush();
                writer.close();
            } catch (Exception e) {
                Log.e("GSANC", e.getMessage());
                escriureLog("Create nou fitxe" + e, mySession);
            }
            try {
                // A zero-length result means the write failed, so the tmp copy is kept for
                // recovery.
                if (new File(mySession.getRutaArxiu_terminal()).length() > 0L) {
                    arxiuTerminalTmp.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e("GSANC", e.getMessage());
        }
    }

    /**
     * Adds 1 to the CNTBUT value in terminal.xml and writes the document back without an XML
     * declaration or indentation, so 41 becomes 42. A missing or non-numeric CNTBUT throws before
     * the transform, is logged, and leaves the file unchanged.
     */
    public static void IncrementaCntButlleti(Session mySession, String tipus) {
        try {
            tipus.equals("S");
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            factory.setValidating(true);
            factory.setNamespaceAware(true);
            factory.setIgnoringElementContentWhitespace(true);
            File arxiuTerminal = new File(mySession.getRutaArxiu_terminal());
            if (arxiuTerminal.exists()) {
                arxiuTerminal.canRead();
            }
            // Passing a file: URI as the system id lets the parser open the file itself.
            Document doc = builder.parse(new InputSource("file:" + arxiuTerminal.getAbsolutePath()));
            doc.getDocumentElement().normalize();
            Element element = (Element) doc.getDocumentElement().getElementsByTagName("CNTBUT").item(0);
            String nouValor = Integer.toString(Integer.parseInt(element.getChildNodes().item(0).getNodeValue().toString()) + 1);
            ((Text) element.getChildNodes().item(0)).setTextContent(nouValor);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty("omit-xml-declaration", "yes");
            transformer.setOutputProperty("indent", "no");
            // Line breaks are stripped from the path before StreamResult opens it.
            String path = noReturn(new File(mySession.getRutaArxiu_terminal()).toString());
            StreamResult result = new StreamResult(path);
            transformer.transform(new DOMSource(doc), result);
        } catch (Exception e) {
            escriureLog("IncrementaCntButlleti: " + e.getMessage(), mySession);
            System.err.println(e);
        }
    }

    /**
     * Replaces the text of the first element named parametre. The element must already hold a text
     * node: an empty element makes item(0) null, and the update then throws. Errors are logged
     * under the IncrementaCntButlleti label.
     */
    public static void SetParametreTerminal(String parametre, String valor, Session mySession) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            factory.setValidating(true);
            factory.setNamespaceAware(true);
            factory.setIgnoringElementContentWhitespace(true);
            File arxiuTerminal = new File(mySession.getRutaArxiu_terminal());
            if (arxiuTerminal.exists()) {
                arxiuTerminal.canRead();
            }
            Document doc = builder.parse(new InputSource("file:" + arxiuTerminal.getAbsolutePath()));
            doc.getDocumentElement().normalize();
            Element element = (Element) doc.getDocumentElement().getElementsByTagName(parametre).item(0);
            element.getChildNodes().item(0).getNodeValue().toString();
            ((Text) element.getChildNodes().item(0)).setTextContent(valor);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty("omit-xml-declaration", "yes");
            transformer.setOutputProperty("indent", "no");
            String path = noReturn(new File(mySession.getRutaArxiu_terminal()).toString());
            StreamResult result = new StreamResult(path);
            transformer.transform(new DOMSource(doc), result);
        } catch (Exception e) {
            e.printStackTrace();
            escriureLog("IncrementaCntButlleti: " + e.getMessage(), mySession);
            System.err.println(e);
        }
    }

    /**
     * Removes every carriage return and line feed, so a, CR, LF, b becomes ab. null gives an empty
     * string.
     */
    public static String noReturn(String text) {
        String result = "";
        if (text != null) {
            int length = text.length();
            for (int i = 0; i < length; i++) {
                if (text.charAt(i) != '\n' && text.charAt(i) != '\r') {
                    result = result + text.charAt(i);
                }
            }
        }
        return result;
    }

    /**
     * Looks up setMobileDataEnabled on the runtime class of ConnectivityManager and invokes it
     * with the flag. When no such method is found, nothing happens.
     */
    public static void setMobileDataEnabled(Context ctx, boolean enabled) {
        ConnectivityManager dataManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        runMethodofClass(dataManager, getMethodFromClass(dataManager, "setMobileDataEnabled"), enabled);
    }

    /**
     * Returns the last declared method whose name contains methodName, so a longer name containing
     * that text can win if it comes later in getDeclaredMethods order. Returns null when nothing
     * matches. Inherited methods are not searched.
     */
    private static Method getMethodFromClass(Object obj, String methodName) {
        Method targetMethod = null;
        Class theClass;
        try {
            theClass = Class.forName(obj.getClass().getName());
        } catch (ClassNotFoundException e) {
            Log.d("getMethodFromClass", "class not found");
            theClass = null;
        }
        try {
            for (Method method : theClass.getDeclaredMethods()) {
                if (method.getName().contains(methodName)) {
                    targetMethod = method;
                }
            }
        } catch (SecurityException e) {
            Log.d("getMethodFromClass", "SecurityException for " + methodName);
        }
        return targetMethod;
    }

    /**
     * Makes the method accessible and invokes it. A null method, or any logged invocation error,
     * gives null.
     */
    private static Object runMethodofClass(Object obj, Method method, Object... args) {
        Object result = null;
        if (method == null) {
            return null;
        }
        method.setAccessible(true);
        try {
            result = method.invoke(obj, args);
        } catch (IllegalArgumentException e) {
            Log.d("GSANC", "IllegalArgumentException for " + method.getName());
        } catch (IllegalAccessException e) {
            Log.d("GSANC", "IllegalAccessException for " + method.getName());
        } catch (InvocationTargetException e) {
            Log.d("GSANC", "InvocationTargetException for " + method.getName() + "; Reason: " + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Gives two-digit text for values below 10: 7 becomes 07, while 12 stays 12.
     */
    private static String pad(int c) {
        if (c >= 10) {
            return String.valueOf(c);
        }
        return "0" + String.valueOf(c);
    }

    /**
     * Decodes the image and rotates it 270 degrees when the camera chosen by
     * findFrontFacingCameraID reports orientation 270, or 90 degrees otherwise. It then overwrites
     * the file as JPEG at quality 100. A file that cannot be decoded is left untouched.
     */
    public static void rotateImage(String path, Session mySession) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                Matrix matrix = new Matrix();
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(findFrontFacingCameraID(), cameraInfo);
                if (cameraInfo.orientation == 270) {
                    matrix.postRotate(270.0f);
                } else {
                    matrix.postRotate(90.0f);
                }
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                new File(path).delete();
                FileOutputStream out = new FileOutputStream(path);
                rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            }
        } catch (FileNotFoundException e) {
            escriureLog("LVCamera: rotateImage()1 = ", mySession);
            Log.e("errSOM_PDA: LVCamera", "rotateImage1: ");
            e.printStackTrace();
        } catch (IOException e) {
            escriureLog("LVCamera: rotateImage()2 = ", mySession);
            Log.e("errSOM_PDA: LVCamera", "rotateImage2: ");
            e.printStackTrace();
        } catch (Exception e) {
            escriureLog("LVCamera: rotateImage()2 = ", mySession);
            Log.e("errSOM_PDA: LVCamera", "rotateImage2: ");
            e.printStackTrace();
        }
    }

    /**
     * Starts from the same 270 or 90 degrees and adjusts for screen orientation: LANDSCAPE adds
     * 90, REVERSE_LANDSCAPE subtracts 90, and anything else, including null, keeps the base. Base
     * 90 with LANDSCAPE rotates 180; base 270 with LANDSCAPE gives 360, a full turn.
     */
    public static void rotateImage(String path, String orientation) {
        if (orientation == null) {
            orientation = "PORTRAIT";
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                Matrix matrix = new Matrix();
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(findFrontFacingCameraID(), cameraInfo);
                int degrees = 270;
                if (cameraInfo.orientation != 270) {
                    degrees = 90;
                }
                switch (orientation) {
                    case "REVERSE_LANDSCAPE":
                        degrees -= 90;
                        break;
                    case "LANDSCAPE":
                        degrees += 90;
                        break;
                    default:
                        break;
                }
                matrix.postRotate(degrees);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                new File(path).delete();
                FileOutputStream out = new FileOutputStream(path);
                rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            }
        } catch (FileNotFoundException e) {
            Log.e("errSOM_PDA: LVCamera", "rotateImage1: ");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("errSOM_PDA: LVCamera", "rotateImage2: ");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("errSOM_PDA: LVCamera", "rotateImage2: ");
            e.printStackTrace();
        }
    }

    /**
     * Rescales to 700 pixels wide, keeping the aspect ratio with integer steps. For 3000 x 4000,
     * 4000 * 100 / 3000 = 133, then 133 * 700 / 100 = 931, giving 700 x 931. The file is
     * overwritten as JPEG at quality 100. Returns false when the image cannot be decoded or any
     * step fails.
     */
    public static boolean ScaleImage(File file) {
        Boolean success = true;
        try {
            BitmapFactory.Options o1 = new BitmapFactory.Options();
            o1.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), o1);
            if (bitmap == null) {
                return false;
            }
            Integer sizeMax = Integer.valueOf(700);
            // The percentage is truncated before scaling, so the height can be up to about 7
            // pixels short of the exact ratio.
            Integer height = Integer.valueOf(bitmap.getHeight() * 100 / bitmap.getWidth() * sizeMax.intValue() / 100);
            Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, sizeMax.intValue(), height.intValue(), false);
            FileOutputStream out = new FileOutputStream(file);
            bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, out);
            bitmap2.recycle();
            out.close();
            return success;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stamps the current date and time as dd/MM/yyyy HH:mm:ss, in red 30-pixel text at (10, 80),
     * on a mutable copy of the image, then overwrites the file as JPEG at quality 100.
     */
    public static void afegirMarcaAigua(File file, Session mySession) {
        try {
            BitmapFactory.Options o1 = new BitmapFactory.Options();
            o1.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bmpOriginalWidthScale = BitmapFactory.decodeFile(file.getAbsolutePath(), o1);
            Bitmap bmpScaledWidthScale = null;
            try {
                Matrix matrix = new Matrix();
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(findFrontFacingCameraID(), cameraInfo);

                if (cameraInfo.orientation == 270) {
                    matrix.postRotate(270.0f);
                } else {
                    matrix.postRotate(90.0f);
                }

                // A Canvas can only draw on a mutable bitmap, so a mutable ARGB copy of the
                // decoded image is made first.
                bmpScaledWidthScale = bmpOriginalWidthScale.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvasWidthScale = new Canvas(bmpScaledWidthScale);

                Paint paintWidthScale = new Paint();
                paintWidthScale.setColor(Color.RED);
                paintWidthScale.setTextSize(30.0f);

                Calendar c = Calendar.getInstance();

                String sHoras = pad(c.get(Calendar.HOUR_OF_DAY));
                String sMinutos = pad(c.get(Calendar.MINUTE));
                canvasWidthScale.drawText(("" + (pad(c.get(Calendar.DAY_OF_MONTH)) + "/" + pad(c.get(Calendar.MONTH) + 1) + "/" + pad(c.get(Calendar.YEAR)) + " " + sHoras + ":" + sMinutos + ":" + pad(c.get(Calendar.SECOND)))), 10.0f, 80.0f, paintWidthScale);
            } catch (Exception e) {
                Utilities.escriureLog("decodeFile(2) = " + e.getMessage().toString(), mySession);
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                bmpScaledWidthScale.compress(Bitmap.CompressFormat.JPEG, 100, out);
                bmpScaledWidthScale.recycle();
                bmpOriginalWidthScale.recycle();
                out.close();
            } catch (Exception e2) {
                Utilities.escriureLog("decodeFile(3) = " + e2.getMessage().toString(), mySession);
                out.close();
            }
        } catch (Exception e22) {
            Utilities.escriureLog("decodeFile(4) = " + e22.getMessage().toString(), mySession);
        }
    }

    /**
     * Downsamples large images, then rotates them 270 or 90 degrees by camera orientation as
     * rotateImage does. It optionally stamps the date and time in red 28-pixel text at (5, 30),
     * then overwrites the file as JPEG at quality 100.
     */
    public static void decodeFileAndRotate(File file, boolean SetMarcaAigua, Session mySession) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // A bounds-only decode reads just the dimensions, so the sample size can be chosen
            // before any pixels are loaded.
            o.inJustDecodeBounds = true;
            FileInputStream myfis1 = new FileInputStream(file);
            BitmapFactory.decodeStream(myfis1, null, o);
            myfis1.close();
            int scale = 1;
            if (!(o.outHeight <= ConstIMG.ImatgesRessolucio && o.outWidth <= ConstIMG.ImatgesRessolucio)) {
                // scale is 2 raised to log2(longest side / limit), rounded. A side 4 times the
                // limit gives 2^2 = 4. A side 3 times the limit gives log2 3 = 1.58, rounded to 2,
                // so also 4. A side 1.2 times the limit gives 0.26, rounded to 0, so 1. Because of
                // the rounding, the result can end up somewhat above or below the limit.
                scale = (int) Math.pow(2.0d, (double) ((int) Math.round(Math.log(((double) ConstIMG.ImatgesRessolucio) / ((double) Math.max(o.outHeight, o.outWidth))) / Math.log(0.5d))));
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // A second stream is opened because the bounds pass used up the first one.
            FileInputStream myfis2 = new FileInputStream(file);
            Bitmap bmpScaledWidthScale = null;
            Bitmap bmpOriginalWidthScale = BitmapFactory.decodeStream(myfis2, null, o2);
            myfis2.close();
            try {
                Matrix matrix = new Matrix();
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(findFrontFacingCameraID(), cameraInfo);
                if (cameraInfo.orientation == 270) {
                    matrix.postRotate(270.0f);
                } else {
                    matrix.postRotate(90.0f);
                }
                bmpOriginalWidthScale = Bitmap.createBitmap(bmpOriginalWidthScale, 0, 0, bmpOriginalWidthScale.getWidth(), bmpOriginalWidthScale.getHeight(), matrix, true);
                bmpScaledWidthScale = bmpOriginalWidthScale.copy(Bitmap.Config.ARGB_8888, true);
                if (SetMarcaAigua) {
                    Canvas canvasWidthScale = new Canvas(bmpScaledWidthScale);
                    Paint paintWidthScale = new Paint();
                    paintWidthScale.setColor(Color.RED);
                    paintWidthScale.setTextSize(28.0f);
                    Calendar c = Calendar.getInstance();
                    String sHoras = pad(c.get(Calendar.HOUR_OF_DAY));
                    String sMinutos = pad(c.get(Calendar.MINUTE));
                    canvasWidthScale.drawText(("" + (pad(c.get(Calendar.DAY_OF_MONTH)) + "/" + pad(c.get(Calendar.MONTH) + 1) + "/" + pad(c.get(Calendar.YEAR)) + " " + sHoras + ":" + sMinutos + ":" + pad(c.get(Calendar.SECOND)))), 5.0f, 30.0f, paintWidthScale);
                }
            } catch (Exception e) {
                Utilities.escriureLog("decodeFile(2) = " + e.getMessage().toString(), mySession);
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                bmpScaledWidthScale.compress(Bitmap.CompressFormat.JPEG, 100, out);
                bmpScaledWidthScale.recycle();
                bmpOriginalWidthScale.recycle();
                out.close();
            } catch (Exception e2) {
                Utilities.escriureLog("decodeFile(3) = " + e2.getMessage().toString(), mySession);
                out.close();
            }
        } catch (Exception e22) {
            Utilities.escriureLog("decodeFile(4) = " + e22.getMessage().toString(), mySession);
        }
    }

    /**
     * Same steps as decodeFileAndRotate, except that the rotation follows the EXIF Orientation tag
     * and the JPEG quality is ConstIMG.ImatgesFactorComprJPG.
     */
    public static void decodeFile(File file, boolean SetMarcaAigua, Session mySession) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream myfis1 = new FileInputStream(file);
            BitmapFactory.decodeStream(myfis1, null, o);
            myfis1.close();
            int scale = 1;
            if (!(o.outHeight <= ConstIMG.ImatgesRessolucio && o.outWidth <= ConstIMG.ImatgesRessolucio)) {
                scale = (int) Math.pow(2.0d, (double) ((int) Math.round(Math.log(((double) ConstIMG.ImatgesRessolucio) / ((double) Math.max(o.outHeight, o.outWidth))) / Math.log(0.5d))));
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream myfis2 = new FileInputStream(file);
            Bitmap bmpScaledWidthScale = null;
            Bitmap bmpOriginalWidthScale = BitmapFactory.decodeStream(myfis2, null, o2);
            myfis2.close();
            try {
                ExifInterface exif = new ExifInterface(file.getPath());
                int orientation = exif.getAttributeInt("Orientation", 1);
                int rotate = 0;
                // In EXIF, value 6 means the image must turn 90 degrees clockwise to stand
                // upright, 3 means 180 and 8 means 270. The value 1 and any other value leave the
                // image as it is.
                if (orientation == 6) {
                    rotate = 90;
                } else if (orientation == 3) {
                    rotate = 180;
                } else if (orientation == 8) {
                    rotate = 270;
                }
                Matrix matrix = new Matrix();
                matrix.postRotate((float) rotate);
                bmpOriginalWidthScale = Bitmap.createBitmap(bmpOriginalWidthScale, 0, 0, bmpOriginalWidthScale.getWidth(), bmpOriginalWidthScale.getHeight(), matrix, true);
                bmpScaledWidthScale = bmpOriginalWidthScale.copy(Bitmap.Config.ARGB_8888, true);
                if (SetMarcaAigua) {
                    Canvas canvasWidthScale = new Canvas(bmpScaledWidthScale);
                    Paint paintWidthScale = new Paint();
                    paintWidthScale.setColor(Color.RED);
                    paintWidthScale.setTextSize(28.0f);
                    Calendar c = Calendar.getInstance();
                    String sHoras = pad(c.get(Calendar.HOUR_OF_DAY));
                    String sMinutos = pad(c.get(Calendar.MINUTE));
                    canvasWidthScale.drawText(("" + (pad(c.get(Calendar.DAY_OF_MONTH)) + "/" + pad(c.get(Calendar.MONTH) + 1) + "/" + pad(c.get(Calendar.YEAR)) + " " + sHoras + ":" + sMinutos + ":" + pad(c.get(Calendar.SECOND)))), 5.0f, 30.0f, paintWidthScale);
                }
            } catch (Exception e) {
                Utilities.escriureLog("decodeFile(2) = " + e.getMessage().toString(), mySession);
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                bmpScaledWidthScale.compress(Bitmap.CompressFormat.JPEG, ConstIMG.ImatgesFactorComprJPG, out);
                bmpScaledWidthScale.recycle();
                bmpOriginalWidthScale.recycle();
                out.close();
            } catch (Exception e2) {
                Utilities.escriureLog("decodeFile(3) = " + e2.getMessage().toString(), mySession);
                out.close();
            }
        } catch (Exception e22) {
            Utilities.escriureLog("decodeFile(4) = " + e22.getMessage().toString(), mySession);
        }
    }

    /**
     * Wraps an SQL expression in 18 nested REPLACE calls. Each call maps one character from its
     * literal to the plain letter listed with it (a, e, i, o, u, n and their capitals). Sql is
     * inserted as is and must be a valid expression.
     */
    public static String CollateSql(String Sql) {
        return " REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(" + Sql + ",'?','a'),'?','a'), '?','e'),'?','e'),'?','i'),'?','o'),'?','o'),'?','u'),'?','n'),'?','A'),'?','A'),'?','E'),'?','E'),'?','I'),'?','O'),'?','O'),'?','U'),'?','N') ";
    }

    /**
     * Java-side counterpart with 16 replacements. Unlike CollateSql, it has no replacement that
     * produces n or N.
     */
    public static String CollateString(String in) {
        return in.replace('?', 'a').replace('?', 'a').replace('?', 'e').replace('?', 'e').replace('?', 'i').replace('?', 'o').replace('?', 'o').replace('?', 'u').replace('?', 'A').replace('?', 'A').replace('?', 'E').replace('?', 'E').replace('?', 'I').replace('?', 'O').replace('?', 'O').replace('?', 'U');
    }

    /**
     * Doubles single quotes for use inside an SQL string literal, so l'app becomes l''app. null
     * stays null.
     */
    public static String CorregeixApostrof(String in) {
        if (in != null) {
            return in.replace("'", "''");
        }
        return null;
    }

    /**
     * Writes the bytes to the file, replacing any earlier content.
     */
    public static void writeByteToBin(String fileName, byte[] bytes) throws IOException {
        DataOutputStream dos = new DataOutputStream(new FileOutputStream(fileName));
        dos.write(bytes);
        dos.close();
    }

    /**
     * Scales by densityDpi / 160, the baseline density: at 480 dpi, 10 dp becomes 30 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160.0f);
    }

    /**
     * Inverse of convertDpToPixel: at 480 dpi, 30 px becomes 10 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160.0f);
    }

    /**
     * DisplayMetrics.density is the same ratio as densityDpi / 160, for example 3.0 at 480 dpi.
     */
    public static float getCoefDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns the country abbreviations with MA inserted: at index 1 for the institution code
     * compared here, and at index 32 otherwise. The list holds 34 entries and addPos keeps that
     * length, so the last entry of the list as written does not appear in the result.
     */
    public static String[] getArraySiglaPais(Context ctx, Institucio inst) {
        String altres = ctx.getResources().getString(R.string.altres);
        String sin_especificar = ctx.getResources().getString(R.string.sin_especificar);
        String[] countries = new String[]{"E", "F", "AND", "D", sin_especificar, "NL", "B", "A", "BG", "CY", "CZ", "CH", "DK", "EST", "FIN", "GB", "GBZ", "GR", "H", "HR", "I", "IRL", "L", "LT", "LV", "M", "P", "PL", "RO", "RUS", "S", "SK", "SLO", altres};
        if (inst.getCodInstit().equals("51001")) {
            return addPos(countries, 1, "MA");
        }
        return addPos(countries, 32, "MA");
    }


    /**
     * Returns a copy of the same length with newValue at position and the entries from position
     * onward shifted one place right, so the final element of initial is dropped. [A, B, C] with
     * position 1 and X gives [A, X, B]. position must be below initial.length.
     */
    public static String[] addPos(String[] initial, int position, String newValue) {
        String[] newInitialArray = new String[initial.length];
        for (int i = 0; i < position; i++) {
            newInitialArray[i] = initial[i];
        }
        newInitialArray[position] = newValue;

        for (int i = position + 1; i < initial.length; i++) {
            newInitialArray[i] = initial[i - 1];
        }
        return newInitialArray;
    }

    /**
     * Maps a dialling prefix to a country abbreviation: 34 gives E and 376 gives AND. Unknown
     * prefixes and null give null, because HashMap.get returns null for absent keys.
     */
    public static String getPais(String numPais) {
        String codiPais = "";
        Map<String, String> siglesPaisos = new HashMap<>();
        siglesPaisos.put("34", "E");
        siglesPaisos.put("33", "F");
        siglesPaisos.put("49", "D");
        siglesPaisos.put("376", "AND");
        siglesPaisos.put("32", "B");
        siglesPaisos.put("39", "I");
        siglesPaisos.put("7", "RUS");
        try {
            codiPais = siglesPaisos.get(numPais);
        } catch (Exception e) {
            Log.e("Utilitie getPais sigla", e.toString());
        }
        return codiPais;
    }


    /**
     * Returns the first camera whose facing value is 0, which is
     * Camera.CameraInfo.CAMERA_FACING_BACK, or -1 when there is none. The rotation methods pass
     * the result to getCameraInfo, which throws for -1 and sends them to their catch blocks.
     */
    private static int findFrontFacingCameraID() {
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == 0) {
                return i;
            }
        }
        return cameraId;
    }

    /**
     * Mirrors the image horizontally by scaling x by -1. With isMirror false, the same bitmap
     * object is returned.
     */
    public static Bitmap flip(Bitmap d, boolean isMirror) {
        Matrix m = new Matrix();
        if (isMirror) {
            m.preScale(-1.0f, 1.0f);
            d = Bitmap.createBitmap(d, 0, 0, d.getWidth(), d.getHeight(), m, true);
        }
        return d;
    }

    /**
     * Returns a new array one element longer with newValue first, so [A, B] gives [X, A, B].
     */
    public static String[] addFirst(String[] array, String newValue) {
        String[] output = new String[(array.length + 1)];
        output[0] = newValue;
        System.arraycopy(array, 0, output, 1, array.length);
        return output;
    }

    /**
     * Scans the direct children of root and returns a Carpeta for each folder whose path contains
     * the app folder name followed by at least two more characters, and whose Dades/terminal.xml
     * gives both CODINSTIT and IDTERMINAL. With the 8-character name at index 4 of a 12-character
     * path, /sd/ plus the name, 4 >= 12 - 9 skips it, while the 14-character path with _A appended
     * passes.
     */
    public static List<Carpeta> walkPaths(File root, String ext, Context context, Session session) {
        // listFiles returns null when root is not a readable folder, so root must be one.
        File[] list = root.listFiles();

        List<Carpeta> result = new ArrayList<>();
        new UtlButlleti(context, session);
        for (File f : list) {

            if (f.isDirectory() && f.toString().contains("SOMINTEC")) {
                Log.d("somintec list", "File :" + f.toString() + "Index: " + f.toString().indexOf("SOMINTEC") + "Lenght - " + f.toString().length());
            }
            if (!f.isDirectory() || !f.toString().contains("SOMINTEC") || f.toString().indexOf("SOMINTEC") >= f.toString().length() - 9) {
                Log.d("", "File: " + f.getAbsoluteFile());
            } else {
                String cinstit = Utilities.GetParametreTerminal("CODINSTIT", f);
                String idTerminal = Utilities.GetParametreTerminal("IDTERMINAL", f);
                if (!(cinstit == null || idTerminal == null)) {
                    Carpeta carpeta = new Carpeta(f, cinstit, Carpeta.getInst(cinstit), idTerminal);
                    result.add(carpeta);
                    Log.d("", "Dir: " + f.getAbsoluteFile());
                }
            }
        }
        return result;
    }

    /**
     * Returns the duration read with key 9, MediaMetadataRetriever.METADATA_KEY_DURATION, as text
     * in milliseconds. Long.parseLong only checks it: a missing or non-numeric value throws before
     * the retriever is released.
     */
    public static String getMp4DurationByFile(Context ctx, File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(ctx, Uri.fromFile(file));
        String duration = retriever.extractMetadata(9);
        Long.parseLong(duration);
        try {
            retriever.release();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Only logs, for each child of root, whether it is a folder whose path contains the app folder
     * name.
     */
    public void getTerminalInfo(File root, File terminal, String cintit) {
        for (File f : root.listFiles()) {
            if (!f.isDirectory() || !f.toString().contains("SOMINTEC")) {
                Log.d("", "File: " + f.getAbsoluteFile());
            } else {
                Log.d("", "Dir: " + f.getAbsoluteFile());
            }
        }
    }

    /**
     * Without temporal, renames main to main_sufix and reports whether the new name exists. With
     * temporal, it swaps through three renames: main to main_TMP, temporal to main, then main_TMP
     * to main_sufix. main then holds temporal's content and the old main is kept under the suffix.
     * Returns true only when both main and main_sufix exist.
     */
    public static Boolean renameCarpetas(File main, File temporal, String sufix) {
        Boolean ok = false;
        if (temporal == null) {
            File newFile = new File(main + "_" + sufix);
            try {
                main.renameTo(newFile);
                ok = newFile.exists();
            } catch (Exception e) {
                Log.e("Utilities", "renameCarpetas: " + e.getLocalizedMessage());
            }
        } else {
            File trans = new File(main + "_TMP");
            if (trans.exists()) {
                // The _TMP name must be free for the first rename. File.delete does not remove a
                // non-empty folder, though.
                trans.delete();
            }
            File newFile = new File(main + "_" + sufix);
            if (temporal.exists()) {
                main.renameTo(trans);
                temporal.renameTo(main);
                trans.renameTo(newFile);
                if (main.exists() && newFile.exists()) {
                    ok = true;
                }
                // A _TMP folder still present means the last rename failed, so it is removed
                // together with its contents.
                if (trans.exists()) {
                    deleteDirectory(trans);
                }
            }
        }
        return ok;
    }

    /**
     * Deletes files and subfolders depth first, then path itself, and returns the result of that
     * last delete. It is false when path did not exist or when something inside could not be
     * removed.
     */
    public static boolean deleteDirectory(File path) {
        if (path.exists() && path.isDirectory()) {
            for (File child : path.listFiles()) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        return path.delete();
    }

    /**
     * Same MD5 hex output as getMd5Hash, built byte by byte: OR-ing with 256 forces three hex
     * digits, and substring(1, 3) keeps the last two, so byte 0x0a gives 10a, then 0a.
     */
    public static String MD5(String md5) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                sb.append(Integer.toHexString((bytes[i] & 255) | 256).substring(1, 3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Returns the HTTP status of a plain connect to url as text. Any failure while opening or
     * connecting also returns the starting value 200.
     */
    public static String testURL(String url) throws Exception {
        String responseCode = "200";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.connect();
            responseCode = String.valueOf(connection.getResponseCode());
            return responseCode;
        } catch (Exception e) {
            System.err.println("Error creating HTTP connection");
            e.printStackTrace();
            return responseCode;
        }
    }

    public static void escriureLogDenuncia(String msg) {
    }

    /**
     * Appends a timestamped line to LogDeltaCar.txt under the singleton session's data root,
     * without the 40000-byte check that escriureLog applies.
     */
    public static void escriureLogDC(String msg) {
        FileWriter out = null;
        try {
            String fecha = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
            Session session = SessionSingleton.getInstance().getSession();
            out = new FileWriter(session.getArrelApp_dades() + "LogDeltaCar.txt", true);
            new PrintWriter(out).println(fecha + " " + msg);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    public static void escriureLogGrua(String msg) {
        escriureLog(msg, "LogPropostesGrua.txt", SessionSingleton.getInstance().getSession());
    }

    public static void escriureLogMissatges(String msg, Session mySession) {
        escriureLog(msg, "LogChat.txt", mySession);
    }

    public static void escriureLogNotifPda(String msg, Session mySession) {
        escriureLog(msg, "LogNotifPda.txt", mySession);
    }

    public static void escriureLogAvisos(String msg, Session mySession) {
        escriureLog(msg, "LogAvisos.txt", mySession);
    }

    public static void escriureLogWsCrides(String msg, Session mySession) {
        escriureLog(msg, "LogWsCrides.txt", mySession);
    }

    public static void escriureLogThreadCrides(String msg, Session mySession) {
        escriureLog(msg, "LogThreadCrides.txt", mySession);
    }

    public static void escriureLogHandlerInici(String msg, Session mySession) {
        escriureLog(msg, "LogHandler.txt", mySession);
    }

    /**
     * Writes to the same file as escriureLogGrua.
     */
    public static void escriureLogGetPropostesGrua(String msg) {
        escriureLog(msg, "LogPropostesGrua.txt", SessionSingleton.getInstance().getSession());
    }

    public static void escriureLogLecturaReserva(String msg) {
        escriureLog(msg, "LogLecturaReserva.txt", SessionSingleton.getInstance().getSession());
    }

    public static void escriureLogAnulacion(String msg) {
        escriureLog(msg, "LogAnulacion.txt", SessionSingleton.getInstance().getSession());
    }

    public static void escriureLogImpresion(String msg) {
        escriureLog(msg, "LogImpresion.txt", SessionSingleton.getInstance().getSession());
    }

    public static void escriureLogErrorConsulta(String msg) {
        escriureLog(msg, "LogErrorConsulta.txt", SessionSingleton.getInstance().getSession());
    }

    public static void escriureLogErrorGravbut(String msg) {
        escriureLog(msg, "LogErrorGravbut.txt", SessionSingleton.getInstance().getSession());
    }
}
