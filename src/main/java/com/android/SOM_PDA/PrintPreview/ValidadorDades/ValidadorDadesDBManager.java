package com.android.SOM_PDA.PrintPreview.ValidadorDades;

import android.database.Cursor;
import android.util.Log;

import com.Denuncia;
import com.UtlButlleti;

/**
 * Static checks that fields of the current fine match rows in the local bulletin database. Most
 * return true when at least one matching row exists.
 */
public class ValidadorDadesDBManager {

    public static boolean isDescripcioNoNotificacioCorrectDB(String descripcioNoNotificacio, Denuncia o_denunciaActual) {
        boolean resultatCorrecte;
        String selectQuery;

        //Comprovar si la descripció de no notificació correspon a la base de dades
        selectQuery =
                " SELECT NONCODNON,NONDESNON" +
                        " FROM NONOTI" +
                        " WHERE NONCODNON" + " = ?" +
                        " AND NONDESNON" + " = ?";
        // A null cursor counts as correct. A query that returns no rows counts as incorrect.
        Cursor c = UtlButlleti.db_butlleti.rawQuery(selectQuery, new String[]{
                String.valueOf(o_denunciaActual.getCodiNoNoti()),
                String.valueOf(descripcioNoNotificacio)});            // cursor de Android
        if (c != null) {
            resultatCorrecte = c.moveToFirst();
            c.close();
        } else {
            //Si cursor es null considerem que el resultat es correcte
            resultatCorrecte = true;
        }
        return  resultatCorrecte;
    }
    public static boolean isSiglaCarrerInfractorCorrecteDB(String siglaCarrerInfractor, Denuncia o_denunciaActual) {
        boolean resultatCorrecte;
        String selectQuery;

        //Comprovar si la sigla i el nom del carrer corresponen a la base de dades
        selectQuery =
                " SELECT CALCODCAL,CALNOMCAL" +
                        " FROM CARRER" +
                        " WHERE CALCODSIG" + "  like ?" +
                        " AND CALNOMCAL" + " like ?";
        // Both values are wrapped in % for LIKE, so a substring match passes. The fine's sigla is
        // matched against CALCODSIG, and the parameter against the street name CALNOMCAL.
        Cursor c = UtlButlleti.db_butlleti.rawQuery(selectQuery, new String[]{
                "%" + o_denunciaActual.getSiglaCarrerInfractor() + "%",
                "%" + siglaCarrerInfractor + "%"});            // cursor de Android
        if (c != null) {
            resultatCorrecte = c.moveToFirst();
            c.close();
        } else {
            //Si cursor es null considerem que el resultat es correcte
            resultatCorrecte = true;
        }
        return  resultatCorrecte;
    }
    public static boolean isPaisCorrecteDB(String idPaisString, Denuncia o_denunciaActual) {
        boolean resultatCorrecte;
        String selectQuery;

        //Comprovar si el nom del país correspon a la base de dades
        selectQuery =
                " SELECT PAIDBOIDE,PAINOMPAI" +
                        " FROM PAISES" +
                        " WHERE PAIDBOIDE"+ " = ?" +
                        " AND PAINOMPAI"+ " = ?";
        // The parameter is compared with the country id, and the fine's getPais() with the country
        // name.
        Cursor c = UtlButlleti.db_butlleti.rawQuery(selectQuery, new String[]{
                String.valueOf(idPaisString),
                String.valueOf(o_denunciaActual.getPais())});            // cursor de Android
        if (c != null) {
            resultatCorrecte = c.moveToFirst();
            c.close();
        } else {
            //Si cursor es null considerem que el resultat es correcte
            resultatCorrecte = true;
        }
        return  resultatCorrecte;
    }
    public static boolean isProvinciaCorrecteDB(String nomProvincia, Denuncia o_denunciaActual) {
        boolean resultatCorrecte;
        String selectQuery;

        //Comprovar si el nom de provincia correspon a la base de dades
        selectQuery =
                " SELECT PRODBOIDE,PRONOMPRO" +
                        " FROM PROVINCIA" +
                        " WHERE PRODBOIDE" + " = ?" +
                        " AND PRONOMPRO" + " = ?";
        Cursor c = UtlButlleti.db_butlleti.rawQuery(selectQuery, new String[]{
                String.valueOf(o_denunciaActual.getCodprobo()),
                String.valueOf(nomProvincia)});            // cursor de Android
        // As in the other checks, the province is correct when a row matches; a null cursor
        // counts as incorrect.
        if (c != null) {
            resultatCorrecte = c.moveToFirst();
            c.close();
        } else {
            //Si cursor es null considerem que el resultat no es correcte
            resultatCorrecte = false;
        }
        return  resultatCorrecte;
    }
    public static boolean isIdInfraccioCorrecteDB(Denuncia o_denunciaActual) {
        /* COMPROVAR SI EL CODI D'INFRACCIÓ EXISTEIX */
        boolean resultatCorrecte;
        String selectQuery;

        selectQuery = " SELECT IPRCODPRO,IPRDESCRI"+
                " FROM DETINFRAC" +
                " WHERE IPRCODPRO" + " = ?";
        Cursor c = UtlButlleti.db_butlleti.rawQuery(selectQuery, new String[]{
                String.valueOf(o_denunciaActual.getCodInfraccio())});            // cursor de Android
        // True when at least one DETINFRAC row has this code in IPRCODPRO.
        resultatCorrecte = c.moveToFirst();
        c.close();
        return  resultatCorrecte;
    }
    public static boolean isPoblacioCorrecteDB(String nomMunicipi, Denuncia o_denunciaActual) {
        boolean resultatCorrecte;
        String selectQuery;

        //Comprovar si el nom del municipi correspon a la base de dades
        selectQuery =
                " SELECT MUNDBOIDE,MUNNOMMUN" +
                        " FROM MUNICIPI" +
                        " WHERE MUNDBOIDE" + " = ?" +
                        " AND MUNNOMMUN" + " = ?";
        Cursor c = UtlButlleti.db_butlleti.rawQuery(selectQuery, new String[]{
                String.valueOf(o_denunciaActual.getIdPoblacio()),
                String.valueOf(nomMunicipi)});            // cursor de Android
        if (c != null) {
            resultatCorrecte = c.moveToFirst();
            c.close();
        } else {
            //Si cursor es null considerem que el resultat es correcte
            resultatCorrecte = true;
        }

        return  resultatCorrecte;
    }
    public static boolean isMarcaVehicleCorrectDB(Denuncia o_denunciaActual) {
        boolean resultatCorrecte;
        String selectQuery;

        //Comprovar si la marca del vehicle correspon a la base de dades
        selectQuery =
                " SELECT TTICODELE,TTIDESELE" +
                        " FROM MARCA" +
                        " WHERE TTICODELE" + " = ?" +
                        " AND TTIDESELE" + " = ?";
        // Both the id and the description come from the fine itself.
        Cursor c = UtlButlleti.db_butlleti.rawQuery(selectQuery, new String[]{
                String.valueOf(o_denunciaActual.getIdMarca()),
                String.valueOf(o_denunciaActual.getDesmarca())});            // cursor de Android
        if (c != null) {
            resultatCorrecte = c.moveToFirst();
            c.close();
        } else {
            //Si cursor es null considerem que el resultat es correcte
            resultatCorrecte = true;
        }
        return  resultatCorrecte;
    }
    public static boolean isTipusVehicleCorrectDB(Denuncia o_denunciaActual) {
        boolean resultatCorrecte;
        String selectQuery;

        //Comprovar si el nom de tipus de vehicle correspon a la base de dades
        selectQuery =
                " SELECT TTICODELE,TTIDESELE" +
                        " FROM TIPVEH" +
                        " WHERE TTICODELE" + " = ?" +
                        " AND TTIDESELE" + " = ?";
        // Both the id and the description come from the fine itself.
        Cursor c = UtlButlleti.db_butlleti.rawQuery(selectQuery, new String[]{
                String.valueOf(o_denunciaActual.getIdTipusVehicle()),
                String.valueOf(o_denunciaActual.getDescripcioTipusVehicle())});            // cursor de Android
        if (c != null) {
            resultatCorrecte = c.moveToFirst();
            c.close();
        } else {
            //Si cursor es null considerem que el resultat es correcte
            resultatCorrecte = true;
        }
        return  resultatCorrecte;
    }



    //Retorna el valor SOM_AZUL de la infracció, o -1 si no es troba
    public static int getSomAzulInfraccio(String idInfraccio) {
        int resultat= -1;

        Cursor cursor = null;
        try {
            // Looks up by IPRDBOIDE, not by IPRCODPRO as isIdInfraccioCorrecteDB does.
            String sql = "SELECT SOM_AZUL FROM DETINFRAC WHERE IPRDBOIDE = ?";
            Log.i("getSomA", "Sql: " + sql);
            cursor =  UtlButlleti.db_butlleti.rawQuery(sql, new String[]{String.valueOf(idInfraccio)});            // cursor de Android
            if (cursor != null && cursor.moveToFirst()) {
                Log.i("getSomA", "SomAzul:" + cursor.getString(0));
                // Returns -1 when there is no row, when the value is not an integer, or when the
                // query throws.
                resultat= Integer.parseInt(cursor.getString(0));
            }
        } catch (Exception o_excepcio) {
            Log.e("errSOM_PDA: ZonaBlava","getSomAzulInfrac " + o_excepcio.getMessage().toString());
        }

        // Closing after the catch makes sure the cursor is released whether or not the query or
        // the parse threw.
        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return resultat;
    }

}
