/*
 * Stores readings in a local SQLite table, each row keyed by an autoincremented CODIGO, and reads
 * them back by that key. One lazily created instance opens the database file whose path comes from
 * the session in SessionSingleton, and creates or extends the table before any query runs.
 * insertLectura adds a row without returning its key, so callers find it again with getCodiLectura
 * using the same time and MATRICULA. Later calls update the MATRICULA, MOTIVO, INFORMACION_DGT
 * JSON or LECTURA_PORTADA by that code, or fetch the image, MATRICULA or JSON. Every method works
 * through the one shared db_lecturas connection.
 */
package com.android.SOM_PDA.lecturasSomOcr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteAbortException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.util.Log;

import com.SessionSingleton;
import com.DalnoTro.ResultadoX1P1;
import com.beans.Session;
import com.google.gson.Gson;
import com.utilities.Utilities;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.Locale;

/** Mètodes per l'accés a les dades de la BBDD de lectures */
public class ControllerDataBaseLecturas {

    /**
     * Built on the first getInstance call and reused afterwards, so all callers share one
     * connection and one session.
     */
    private static ControllerDataBaseLecturas controllerDataBaseLecturasInstance;
    /**
     * Stays null if openDatabase throws SQLiteAbortException, because the constructor only logs
     * that exception.
     */
    private SQLiteDatabase db_lecturas;
    private String TABLE_NAME = "lecturas";
    private Session session;
    /**
     * Column definitions used by createTable; CODIGO is the key every lookup and update by code
     * matches on, and columns insertLectura leaves out get their default or NULL.
     */
    private String STRUCTURA_TABLE =
            " `CODIGO` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    " `SOM_ID` TEXT, " +
                    " `MATRICULA` TEXT, " +
                    " `FECHA_HORA` TEXT, " +
                    " `MOTIVO` TEXT DEFAULT ' ', " +
                    " `NIVEL_ALERTA` INTEGER, " +
                    " `LATITUD` TEXT, " +
                    " `LONGITUD` TEXT, " +
                    " `PDA` TEXT, " +
                    " `AGENT` TEXT, " +
                    " `IDINSTIT` TEXT, " +
                    " `LECTURA_PORTADA` INTEGER DEFAULT 0, " +
                    " `LECTURA_GUARDADA` INTEGER DEFAULT 0, " +
                    " `IS_IMAGE` INTEGER DEFAULT 0, " +
                    " `TIPO_CONSULTA` TEXT DEFAULT 0, " +
                    " `IMAGEN` BLOB, " +
                    " `SESSION` TEXT, " +
                    " `INFORMACION_DGT` TEXT";

    private ControllerDataBaseLecturas() {
        // A Session is created first when none exists, so the database path below can be read from
        // it.
        if (!SessionSingleton.getInstance().hasSession())
            SessionSingleton.getInstance().setSession(new Session());
        session = SessionSingleton.getInstance().getSession();
        try {
            db_lecturas = SQLiteDatabase.openDatabase(SessionSingleton.getInstance().getSession().getRutaArxiu_lecturasBBDD(), null, SQLiteDatabase.CREATE_IF_NECESSARY);
            createTable();
            db_lecturas.setLocale(new Locale("es"));
        } catch (SQLiteAbortException SQLabEx) {
            Log.d("controllerbbDDLectures", SQLabEx.toString());
        }
    }

    public static ControllerDataBaseLecturas getInstance() {
        if (controllerDataBaseLecturasInstance == null) {
            controllerDataBaseLecturasInstance = new ControllerDataBaseLecturas();
        }
        return controllerDataBaseLecturasInstance;
    }

    /**
     * Serializes the result with Gson and stores the JSON text on the row whose CODIGO matches,
     * for getJsonLectura to read back; if no row matches, nothing changes.
     */
    public void updateInformacion(String codigoLectura, ResultadoX1P1 resultadoX1P1) {
        Gson gson = new Gson();
        String json = gson.toJson(resultadoX1P1);
        String SQL = "UPDATE LECTURAS SET INFORMACION_DGT = ? WHERE CODIGO = ?";
        db_lecturas.execSQL(SQL, new Object[]{json, String.valueOf(codigoLectura)});
    }

    private void createTable() throws SQLException {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + STRUCTURA_TABLE + ");";
        db_lecturas.execSQL(sql);
        // A table created without INFORMACION_DGT gets it here; when it is there, this fails.
        try {
            db_lecturas.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN `INFORMACION_DGT` TEXT");
        } catch (SQLException e) {
        }
    }

    /** Mètodes per inserir elements a la bbdd */
    public long insert(String nomTaula, ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, instead of
        // throwing.
        return db_lecturas.insert(nomTaula, null, values);
    }

    public void insertLectura(String matricula, String user, String idInstit, String pda, Context context, String fechaHora, String latitud, String longitud, Boolean image, Bitmap bmp, String motivo) {
        try {
            byte[] imageInByte = null;
            // IMAGEN gets PNG bytes only when image is true and bmp is non-null, otherwise NULL; a
            // null image flag throws on unboxing, the catch below swallows it, and no row is
            // written.
            if (image) {
                if (bmp != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    imageInByte = baos.toByteArray();
                }
            }

            // GuardarBBDD
            ContentValues values = new ContentValues();
            values.put("FECHA_HORA", fechaHora);
            values.put("MOTIVO", motivo);
            values.put("LATITUD", latitud);
            values.put("LONGITUD", longitud);
            values.put("AGENT", user);
            values.put("MATRICULA", matricula);
            values.put("IDINSTIT", idInstit);
            values.put("PDA", pda);
            values.put("IMAGEN", imageInByte);
            values.put("IS_IMAGE", image);
            // SQLite table names ignore case, so "LECTURAS" reaches the table created as
            // "lecturas"; the returned row id is discarded, so the key has to be recovered with
            // getCodiLectura.
            insert("LECTURAS", values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateMatricula(CharSequence matricula, String codigoLectura) {
        // For example "1234abc" is stored as "1234ABC"; a null matricula throws before any update.
        String input = matricula.toString().toUpperCase();
        String SQL = "UPDATE LECTURAS SET MATRICULA = ?  WHERE  CODIGO = ?";
        db_lecturas.execSQL(SQL, new Object[]{input, String.valueOf(codigoLectura)});
    }

    public void updateMotivo(CharSequence motivo, String matricula) {
        try {
            // Afegeix " || motiu" al motiu de l'última lectura de la matrícula
            String SQL = "UPDATE LECTURAS SET MOTIVO = " + "MOTIVO" + " || ' || ' || ? WHERE MATRICULA = ? " +
                    "and codigo = (select max(CODIGO) from LECTURAS where MATRICULA = ?)";
            db_lecturas.execSQL(SQL, new Object[]{motivo.toString(), String.valueOf(matricula), String.valueOf(matricula)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getCodiLectura(String hora, String matricula) {
        String codigo = "";
        try {
            // There is no ORDER BY, so when several rows share the time and MATRICULA, which
            // CODIGO comes first is not fixed; no match or any error returns "".
            String query = "select CODIGO from LECTURAS WHERE FECHA_HORA=? AND MATRICULA =?";
            Cursor c = db_lecturas.rawQuery(query, new String[]{String.valueOf(hora), String.valueOf(matricula)});
            if (c != null) {
                if (c.moveToFirst()) {
                    codigo = c.getString(0);
                }
                c.close();
            }
        } catch (Exception e) {
        }
        return codigo;
    }

    public String getJsonLectura(String codigoLectura) {
        String result = "";
        String query = "";
        try {
            query = "select INFORMACION_DGT from LECTURAS WHERE CODIGO =? ";
            Cursor cursor = db_lecturas.rawQuery(query, new String[]{String.valueOf(codigoLectura)});
            // Returns "" when no row matches or INFORMACION_DGT is still NULL, e.g. before
            // updateInformacion has run; errors go to Utilities.escriureLogLectures together with
            // the query text.
            if (cursor.moveToFirst()) {
                String cadena = cursor.getString(0);
                if (cadena != null) result = cadena;
            }
            cursor.close();
        } catch (Exception e) {
            Utilities.escriureLogLectures("Error de crida - " + query + " " + e.toString(), session);
        }
        return result;
    }

    public byte[] getImageOCR(String codLectura) {
        String query = "select IMAGEN from LECTURAS WHERE CODIGO=?";
        byte[] sendData = null;

        Cursor c = db_lecturas.rawQuery(query, new String[]{String.valueOf(codLectura)});
        // Null when no row matches or the row was stored without an image.
        if (c.moveToFirst()) {
            sendData = c.getBlob(0);
        }
        c.close();
        return sendData;
    }

    public String getMatriculaPerLectura(String codigoLectura) {
        String result = "";
        String query = "select MATRICULA from LECTURAS WHERE CODIGO=?";
        Cursor c = db_lecturas.rawQuery(query, new String[]{String.valueOf(codigoLectura)});
        // "" when no row matches; a NULL MATRICULA comes back as null.
        if (c.moveToFirst()) {
            result = c.getString(0);
        }
        c.close();
        return result;
    }

    public boolean updateTimeWSConnect(String identificadorLectura) {
        CharSequence fechaFormato = DateFormat.format("yyyyMMddhhmmss", new Date());
        ContentValues valores = new ContentValues();
        // The formatted time string replaces the column's default of 0.
        valores.put("LECTURA_PORTADA", fechaFormato.toString());
        int result = db_lecturas.update("LECTURAS", valores, "CODIGO = ?", new String[]{String.valueOf(identificadorLectura)});
        // CODIGO is unique, so this is true only when the row with that code exists and was
        // updated.
        return result == 1;
    }
}
