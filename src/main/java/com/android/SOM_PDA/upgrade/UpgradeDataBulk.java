package com.android.SOM_PDA.upgrade;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;

import com.SessionSingleton;
import com.UtlButlleti;
import com.utilities.Utilities;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes a master-data dump into butlleti.db.
 *
 * The dump is the answer of URL_DOWNLOADDATA (GetDataAsyncTask) or the XML inside
 * Dades/XLT/xlt.zip (ThreadBulkOD). Format:
 *
 * <pre>
 * &lt;tables versio="12" autoupgrade=""&gt;
 *     &lt;table name="CARRER"&gt;
 *         &lt;row&gt;&lt;CALDBOIDE&gt;1&lt;/CALDBOIDE&gt;&lt;CALNOMCAL&gt;Major&lt;/CALNOMCAL&gt;...&lt;/row&gt;
 *         ...
 *     &lt;/table&gt;
 *     ...
 * &lt;/tables&gt;
 * </pre>
 *
 * - Every table sent replaces the whole table: its rows are deleted (UtlButlleti.Delete) and the rows
 *   sent are inserted (UtlButlleti.BulkInsert). Tables not sent are left as they are, so the server
 *   sends, in full, the tables changed since the date asked for. An empty element is written as "",
 *   a column missing from a row as NULL. Table and column names must be plain SQL names
 *   (letters, digits, "_").
 * - All tables are written in one transaction: on any error nothing changes.
 * - Root attribute versio (optional, a number) is written to INSTIPARAMETRES.VERSIO_SOMXLT.
 * - Root attribute autoupgrade (optional): when not empty, nothing is written and the data is left to
 *   the AutoUpgrade app; "ocr" also announces the OCR download.
 * - A root without any table means there is nothing to update (only "100" is posted).
 * On success INSTIPARAMETRES.ULTIMA_ACTUALITZACIO is set to now.
 *
 * Handler messages: 10 with obj = percent String while writing (the last one "100"); on
 * autoupgrade, origin "inici" gets 104 (only for "ocr") and 105, other origins get 6.
 */
public class UpgradeDataBulk {

    public static final String RES_OK = "OK";
    public static final String RES_SENSE_DADES = "SenseDades";
    public static final String RES_AUTOUPGRADE = "AutoUpgrade";

    private static final String TAG = "UpgradeDataBulk";
    private static final Pattern NOM_SQL = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
    private static final Pattern TAULA = Pattern.compile("<table[\\s>/]");

    private String xml;
    private Handler handler;
    private Context context;
    private String origin;

    public UpgradeDataBulk(String xml, Handler handler, Context context, String origin) {
        this.xml = xml;
        this.handler = handler;
        this.context = context;
        this.origin = origin;
    }

    /**
     * Returns RES_OK, RES_SENSE_DADES, RES_AUTOUPGRADE or a text starting with "Error".
     */
    public String UpdateData() {
        if (xml == null || xml.trim().length() == 0 || xml.startsWith("Error")) {
            return "Error: no data";
        }
        String text = xml.trim();
        // The unzipped text can keep a few bytes before the root element.
        if (text.indexOf('<') > 0) {
            text = text.substring(text.indexOf('<'));
        }

        int totalTaules = 0;
        Matcher m = TAULA.matcher(text);
        while (m.find()) {
            totalTaules++;
        }

        SQLiteDatabase db = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(text));

            int event = parser.next();
            while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
                event = parser.next();
            }
            if (event == XmlPullParser.END_DOCUMENT) {
                return "Error: no root element";
            }

            String autoupgrade = parser.getAttributeValue(null, "autoupgrade");
            if (autoupgrade != null && autoupgrade.trim().length() > 0) {
                avisaAutoUpgrade(autoupgrade.trim());
                return RES_AUTOUPGRADE;
            }
            String versio = parser.getAttributeValue(null, "versio");

            if (totalTaules == 0) {
                enviaProgres(100);
                return RES_SENSE_DADES;
            }

            UtlButlleti utlBut = new UtlButlleti(context, SessionSingleton.getInstance().getSession());
            db = UtlButlleti.db_butlleti;
            db.beginTransaction();

            int fetes = 0;
            int depth = parser.getDepth();
            event = parser.next();
            while (!(event == XmlPullParser.END_TAG && parser.getDepth() == depth) && event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("table")) {
                    escriuTaula(parser, utlBut);
                    fetes++;
                    enviaProgres(Math.min(99, fetes * 100 / totalTaules));
                }
                event = parser.next();
            }

            if (versio != null && versio.trim().length() > 0) {
                utlBut.UpdateVesrsioSOMXLT(Integer.parseInt(versio.trim()));
            }
            utlBut.UpdateDataLastUpgrade();

            db.setTransactionSuccessful();
            db.endTransaction();
            enviaProgres(100);
            return RES_OK;
        } catch (Exception e) {
            // Undoes every table of this dump, also a BulkInsert left open by its own error.
            try {
                while (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            } catch (Exception ex) {
                Log.e(TAG, "endTransaction: " + ex.getMessage());
            }
            Log.e(TAG, "UpdateData: " + e.toString());
            try {
                Utilities.escriureLog("UpgradeDataBulk " + origin + " Error: " + e.toString(), SessionSingleton.getInstance().getSession());
            } catch (Exception ex) {
                Log.e(TAG, "escriureLog: " + ex.getMessage());
            }
            return "Error: " + e.toString();
        }
    }

    /**
     * Reads one table element (the parser stands on its start tag) and replaces the table rows.
     */
    private void escriuTaula(XmlPullParser parser, UtlButlleti utlBut) throws Exception {
        String taula = nomSql(parser.getAttributeValue(null, "name"));
        List<Map<String, String>> files = new ArrayList<Map<String, String>>();
        List<String> camps = new ArrayList<String>();

        int depthTaula = parser.getDepth();
        int event = parser.next();
        while (!(event == XmlPullParser.END_TAG && parser.getDepth() == depthTaula)) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new Exception("table " + taula + " not closed");
            }
            if (event == XmlPullParser.START_TAG && parser.getName().equals("row")) {
                Map<String, String> fila = new LinkedHashMap<String, String>();
                int depthFila = parser.getDepth();
                event = parser.next();
                while (!(event == XmlPullParser.END_TAG && parser.getDepth() == depthFila)) {
                    if (event == XmlPullParser.START_TAG) {
                        String camp = nomSql(parser.getName());
                        fila.put(camp, parser.nextText());
                        if (!camps.contains(camp)) {
                            camps.add(camp);
                        }
                    } else if (event == XmlPullParser.END_DOCUMENT) {
                        throw new Exception("row of " + taula + " not closed");
                    }
                    event = parser.next();
                }
                files.add(fila);
            }
            event = parser.next();
        }

        List<String[]> dades = new ArrayList<String[]>(files.size());
        for (Map<String, String> fila : files) {
            String[] valors = new String[camps.size()];
            for (int i = 0; i < camps.size(); i++) {
                valors[i] = fila.get(camps.get(i));
            }
            dades.add(valors);
        }

        utlBut.Delete(taula);
        if (!dades.isEmpty()) {
            utlBut.BulkInsert(taula, camps, dades);
        }
    }

    private static String nomSql(String nom) throws Exception {
        if (nom == null || !NOM_SQL.matcher(nom).matches()) {
            throw new Exception("bad name: " + nom);
        }
        return nom;
    }

    private void enviaProgres(int percent) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(10, String.valueOf(percent)));
        }
    }

    private void avisaAutoUpgrade(String tipus) {
        if (handler == null) {
            return;
        }
        if ("inici".equals(origin)) {
            if (tipus.equalsIgnoreCase("ocr")) {
                handler.sendEmptyMessage(104);
            }
            handler.sendEmptyMessage(105);
        } else {
            handler.sendEmptyMessage(6);
        }
    }
}
