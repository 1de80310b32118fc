/*
 * Defines the notices database schema: the `aviso_message` and `aviso_files` tables, created in
 * `onCreate` when absent. The constructor opens the writable database, which runs `onCreate` on
 * first open, and then tries to add the `aviso_message2` column. Where that column already exists,
 * as it does in tables built by `onCreate`, the ALTER throws and is only logged. `onUpgrade` is
 * empty, so raising `DATABASE_VERSION` changes no schema.
 */
package com.android.SOM_PDA.AVISOS;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AvisosDataBaseHelper extends SQLiteOpenHelper
{

    private static final int DATABASE_VERSION = 3;

    AvisosDataBaseHelper(Context context, String name)
    {
        // Wrapping the context in `AvisosDataBaseContext` places the database file under the
        // session data root.
        super(new AvisosDataBaseContext(context), name, null, DATABASE_VERSION);
        try{
            this.getWritableDatabase().execSQL(getSqlForAlterColumn("aviso_message2"));
        }catch (Exception e){
            Log.d("DB Avisos Helper", e.getMessage());
        }

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try{
            db.execSQL("CREATE TABLE IF NOT EXISTS aviso_message (" +
                    " aviso_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                    ",  aviso_somid VARCHAR" +
                    ", aviso_asunto VARCHAR" +
                    ", aviso_asuntoid VARCHAR" +
                    ", aviso_message VARCHAR" +
                    ", aviso_message2 VARCHAR" +
                    ", aviso_longitud VARCHAR" +
                    ",  aviso_latitude VARCHAR" +
                    ", aviso_date VARCHAR" +
                    ",aviso_send VARCHAR(1)" +
                    ");");
            // `aviso_somid_message` holds the `aviso_somid` of the parent notice; the link between
            // the tables is by value only, with no foreign key.
            db.execSQL("CREATE TABLE IF NOT EXISTS aviso_files (" +
                    " fitxer_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                    ", aviso_somid_message VARCHAR" +
                    ",aviso_somid_fitxer VARCHAR" +
                    ", aviso_file_name VARCHAR" +
                    ", aviso_file_send VARCHAR(1)" +
                    ");");
        } catch(Exception e){
            e.getMessage();
        }


    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion,int newVersion)
    {

    }

    private String getSqlForAlterColumn(String columnName)
    {
        // The column is added as nullable, so rows that existed before it get null.
        return "ALTER TABLE aviso_message ADD COLUMN '" + columnName + "' INTEGER VARCHAR NULL;";
    }

}
