/*
 * Static lookups against the bulletin SQLite database for streets, vehicle makes and types, models
 * and colours. Each call opens a new UtlButlleti from the given context and the session singleton,
 * and runs a query on its db_butlleti. Single-value lookups return the first matching row's
 * column, or "" when nothing matches. List lookups return an empty list when there are no rows.
 * The methods share no state beyond that database, so they can be called in any order.
 */
package com.android.SOM_PDA;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.SessionSingleton;
import com.UtlButlleti;
import com.beans.dbObject;

import java.util.ArrayList;

public class ButlletiDao {


    /**
     * Returns an open cursor; the caller owns it and must close it, as the list methods below do
     * after reading.
     */
    public static Cursor requestCursorForQuery(String query, Context context) {
        return requestCursorForQuery(query, null, context);
    }

    // Runs the query with bound arguments instead of concatenated values
    private static Cursor requestCursorForQuery(String query, String[] args, Context context) {
        // A fresh UtlButlleti is built per call, with the current session.
        final UtlButlleti dt = new UtlButlleti(context, SessionSingleton.getInstance().getSession());

        final SQLiteDatabase db = dt.db_butlleti;

        final Cursor cs = db.rawQuery(query, args);

        return cs;
    }

    /**
     * Looks up a street code by its DBO id; with several matches only the first row is used.
     */
    public static String selectCodiCarrer(String dboId, Context context) {
        final UtlButlleti dt = new UtlButlleti(context, SessionSingleton.getInstance().getSession());

        final SQLiteDatabase db = dt.db_butlleti;
        String query = "SELECT CALCODCAL FROM CARRER WHERE CALDBOIDE=?";
        String codiCarrer = "";

        final Cursor cs = db.rawQuery(query, new String[]{String.valueOf(dboId)});
        if (cs != null) {
            if (cs.moveToFirst()) {
                codiCarrer = cs.getString(0);
            }
            cs.close();
        }
        return codiCarrer;
    }

    /**
     * Matches on the code and on the last word of the name: "Carrer Major" gives the pattern
     * "%Major%", and a name with no space is used whole, since lastIndexOf returns -1. A null name
     * throws before the query runs.
     */
    public static String selectDBOCarrer(String codiCarrer, String nomCarrer, Context context) {
        final UtlButlleti dt = new UtlButlleti(context, SessionSingleton.getInstance().getSession());

        final SQLiteDatabase db = dt.db_butlleti;
        String query = "SELECT CALDBOIDE FROM CARRER WHERE CALCODCAL=?" + " AND " + " CALNOMCAL LIKE ?";
        String dboCarrer = "";

        final Cursor cs = db.rawQuery(query, new String[]{String.valueOf(codiCarrer),
                "%" + nomCarrer.substring(nomCarrer.lastIndexOf(" ") + 1).trim() + "%"});
        if (cs != null) {
            if (cs.moveToFirst()) {
                dboCarrer = cs.getString(0);
            }
            cs.close();
        }

        return dboCarrer;
    }

    /**
     * codi is placed into the SQL text as-is rather than bound, so it must be a value the column
     * can compare directly.
     */
    public static String selectCarrer(String codi, Context context){
        String carrer = "";
        final UtlButlleti dt = new UtlButlleti(context, SessionSingleton.getInstance().getSession());

        final SQLiteDatabase db = dt.db_butlleti;
        final String query = "SELECT CALCODSIG, CALNOMCAL " +
                "FROM CARRER WHERE CALCODCAL=" + codi;
        final Cursor cs = db.rawQuery(query, null);
        if (cs != null && cs.moveToFirst()) {
            // A null sigla gives the bare name; otherwise the two are joined by a space, so "C/"
            // and "Major" give "C/ Major".
            if (cs.getString(0) == null)
                carrer = cs.getString(1);
            else
                carrer = cs.getString(0) + " " + cs.getString(1);
        }
        if (cs != null)
            cs.close();

        return carrer;
    }

    public static ArrayList<String> llistaCodCarrers(Context context) {
        ArrayList<String> codsCarrers = new ArrayList<>();
        String query = "SELECT CALCODCAL FROM CARRER" + " ORDER BY CALCODCAL ";

        final Cursor cs = requestCursorForQuery(query, context);

        if (cs != null && cs.moveToFirst()) {
            do {
                // The "" prefix turns a null code into the text "null" instead of adding a null
                // element.
                codsCarrers.add("" + cs.getString(0));
            } while (cs.moveToNext());
        }
        if (cs != null)
            cs.close();
        return codsCarrers;
    }

    /**
     * Returns code and display name pairs ordered by street name, with the display name built the
     * same way as in selectCarrer.
     */
    public static ArrayList<dbObject> llistaCarrersAmbSigla(Context context) {
        ArrayList<dbObject> carrers = new ArrayList<>();
        String query = "SELECT CALCODSIG, CALNOMCAL, CALCODCAL " +
                "FROM CARRER" +
                " ORDER BY CALNOMCAL ";
        final Cursor cs = requestCursorForQuery(query, context);

        if (cs != null && cs.moveToFirst()) {
            do {
                String nomCarrer = cs.getString(0) == null ? cs.getString(1) : cs.getString(0) + " " + cs.getString(1);
                carrers.add(new dbObject(cs.getString(2), nomCarrer));
            } while (cs.moveToNext());
        }
        if (cs != null)
            cs.close();
        return carrers;
    }

    /**
     * The argument is matched against the code column, and the description is returned.
     */
    public static String getMarca(String desc, Context context) {
        String marca = "";
        String query = "SELECT TTIDESELE FROM MARCA WHERE TTICODELE = ?";

        final Cursor cs = requestCursorForQuery(query, new String[]{String.valueOf(desc)}, context);

        if (cs != null) {
            if (cs.moveToFirst())
                marca = cs.getString(0);

            cs.close();
        }

        return marca;
    }

    /**
     * Inverse of getMarca: matches the description and returns the code.
     */
    public static String getMarcaId(String desc, Context context) {
        String marcaId = "";
        String query = "SELECT TTICODELE FROM MARCA WHERE TTIDESELE=?";

        final Cursor cs = requestCursorForQuery(query, new String[]{String.valueOf(desc)}, context);

        if (cs != null) {
            if (cs.moveToFirst())
                marcaId = cs.getString(0);

            cs.close();
        }

        return marcaId;
    }

    public static String getTipoVehiculoId(String desc, Context context) {
        String tipoVehiculoId = "";
        String query = "SELECT TTICODELE FROM TIPVEH WHERE TTIDESELE=?";

        final Cursor cs = requestCursorForQuery(query, new String[]{String.valueOf(desc)}, context);

        if (cs != null) {
            if (cs.moveToFirst())
                tipoVehiculoId = cs.getString(0);

            cs.close();
        }

        return tipoVehiculoId;
    }

    /**
     * Same pattern on TIPVEH: a code in, its description out, or "" if the code is unknown.
     */
    public static String getTipoVehiculoDesc(String id, Context context) {
        String tipoVehiculoDesc = "";
        String query = "SELECT TTIDESELE FROM TIPVEH  WHERE TTICODELE=?";

        final Cursor cs = requestCursorForQuery(query, new String[]{String.valueOf(id)}, context);

        if (cs != null) {
            if (cs.moveToFirst())
                tipoVehiculoDesc = cs.getString(0);

            cs.close();
        }

        return tipoVehiculoDesc;
    }

    /**
     * Descriptions come back ordered by code, not alphabetically.
     */
    public static ArrayList<String> getTiposVehiculo(Context context) {
        ArrayList<String> tipos = new ArrayList<>();
        String query = "SELECT TTIDESELE FROM TIPVEH ORDER BY TTICODELE";

        final Cursor cs = requestCursorForQuery(query, context);

        if (cs != null) {
            if (cs.moveToFirst()) {
                do {
                    tipos.add(cs.getString(0));
                } while (cs.moveToNext());
            }
            cs.close();
        }

        return tipos;
    }

    public static ArrayList<String> getMarcas(Context context) {
        ArrayList<String> marcas = new ArrayList<>();
        // No ORDER BY, so the order is whatever SQLite returns.
        String query = "SELECT TTIDESELE FROM MARCA";

        final Cursor cs = requestCursorForQuery(query, context);

        if (cs != null) {
            if (cs.moveToFirst()) {
                do {
                    marcas.add(cs.getString(0));
                } while (cs.moveToNext());
            }
            cs.close();
        }

        return marcas;
    }

    public static ArrayList<String> getModelosFromMarca(String cod, Context context){
        ArrayList<String> modelos = new ArrayList<>();
        // cod goes into the SQL text unbound, so it must be a bare value the column can compare.
        String query = "SELECT NOMBRE FROM MODELS WHERE COD_MARCA = " + cod;

        final Cursor cs = requestCursorForQuery(query, context);

        if (cs != null) {
            if (cs.moveToFirst()) {
                do {
                    modelos.add(cs.getString(0));
                } while (cs.moveToNext());
            }
            cs.close();
        }

        return modelos;
    }

    public static ArrayList<String> getColores(Context context) {
        ArrayList<String> colores = new ArrayList<>();
        String query = "SELECT COLOR FROM COLORS ORDER BY COLOR";

        final Cursor cs = requestCursorForQuery(query, context);

        if (cs != null) {
            if (cs.moveToFirst()) {
                do {
                    colores.add(cs.getString(0));
                } while (cs.moveToNext());
            }
            cs.close();
        }

        return colores;
    }
}
