/*
 * Opens the notices SQLite database into a static handle shared by every instance, and makes sure
 * its message and file tables exist.
 */
package com.android.SOM_PDA.AVISOS;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.beans.Session;

public class UtlAvisos {

    public static SQLiteDatabase db_avisos;

    private final static int DATABASE_VERSION1= 1;

    /**
     * The database is opened only when the handle is null or closed, read-write at the session's
     * avisos path. Exceptions from either block are caught and discarded.
     */
    public UtlAvisos(Context context, Session session) {

        try {
            if (db_avisos == null || (!db_avisos.isOpen())) {
                db_avisos = SQLiteDatabase.openDatabase(session.getRutaArxiu_avisos(), null, SQLiteDatabase.OPEN_READWRITE);
                db_avisos.disableWriteAheadLogging();
            }
        } catch (Exception e) {
            String message = e.getMessage();
        }

        try {
            // IF NOT EXISTS makes repeats harmless.
            db_avisos.execSQL("CREATE TABLE IF NOT EXISTS aviso_message ( " +
                    " aviso_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    " aviso_somid VARCHAR, aviso_asunto VARCHAR, aviso_message VARCHAR, aviso_longitud VARCHAR, " +
                    " aviso_latitude VARCHAR, aviso_date VARCHAR," +
                    "aviso_send VARCHAR(1));");

            // aviso_files has no primary key, so identical rows can be inserted more than once.
            db_avisos.execSQL("CREATE TABLE IF NOT EXISTS aviso_files ( " +
                    " aviso_id INTEGER, aviso_somid_message VARCHAR," +
                    "aviso_somid_fitxer VARCHAR, aviso_file_name VARCHAR, aviso_file_send VARCHAR(1));");

        } catch (Exception e) {
            String message = e.getMessage();
        }
    }
}
