/*
 * Redirects the SQLite databases opened through this context into the session's data root
 * directory instead of the app's default database directory. `getDatabasePath` builds the path,
 * adds ".db" when it is missing and creates the parent directories. Both `openOrCreateDatabase`
 * overloads go through `getDatabasePath`, so the helper built on this context ends up there.
 */
package com.android.SOM_PDA.AVISOS;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.SessionSingleton;

import java.io.File;

class AvisosDataBaseContext extends ContextWrapper
{
    private static final String DEBUG_CONTEXT = "DatabaseContext";
    public AvisosDataBaseContext(Context base)
    {
        super(base);
    }

    @Override
    public File getDatabasePath(String name)
    {
        // The name is appended with no separator, so the root string must end with a path
        // separator for the file to land inside that directory.
        String dbfile = SessionSingleton.getInstance().getSession().getArrelApp_dades() + name;
        if (!dbfile.endsWith(".db")) {
            dbfile += ".db" ;
        }
        File result = new File(dbfile);

        if (!result.exists()) {
            /*Create it ! */
            result.getParentFile().mkdirs();
        }

        if (Log.isLoggable(DEBUG_CONTEXT, Log.WARN)) {
            Log.w(DEBUG_CONTEXT, "getDatabasePath(" + name + ") = " + result.getAbsolutePath());
        }

        return result;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name,int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler)
    {
        // The error handler is dropped and the call falls through to the three-argument overload.
        return openOrCreateDatabase(name, mode, factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name,
                                               int mode, SQLiteDatabase.CursorFactory factory) {

        // `mode` and `factory` are ignored; the database is always opened with a null cursor
        // factory.
        SQLiteDatabase result = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
        if (Log.isLoggable(DEBUG_CONTEXT, Log.WARN)) {
            Log.w(DEBUG_CONTEXT,"openOrCreateDatabase(" + name + ",,) = " + result.getPath());
        }
        return result;
    }
}
