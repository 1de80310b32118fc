/*
 * Stores and reads notices and their file records in the "avisos" SQLite database, which is opened
 * once in the constructor through `AvisosDataBaseHelper`. `setAvis` and `setAvisFile` each insert
 * one row with the send flag fixed at 1, and on failure they log and return false instead of
 * throwing. `getAvisos` first loads every file row, then every notice newest first. It gives each
 * notice the files whose message id matches the notice's id.
 */
package com.android.SOM_PDA.AVISOS;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.SessionSingleton;
import com.utilities.Utilities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AvisosDataBaseConsultas
{
    Context context;
    private final AvisosDataBaseHelper utlAvisos;
    SQLiteDatabase avisos_db;

    public AvisosDataBaseConsultas(Context context)
    {
        this.context = context;
        utlAvisos = new AvisosDataBaseHelper(this.context, "avisos");
        // Every method shares this single writable handle; opening it is also what makes the
        // helper create the tables on first use.
        avisos_db = utlAvisos.getWritableDatabase();
    }

    public Boolean setAvis(String somId, String asunto, String observacions, String asunt2, String longitude, String latitud)
    {
        String query = "INSERT " +
                " INTO aviso_message (aviso_somid, aviso_asunto, aviso_message, aviso_message2,  aviso_longitud ,aviso_latitude, aviso_date,aviso_send)" +
                " VALUES(?,?,?,?,?,?,?,1)";

        try {
            // The seventh placeholder gets the current timestamp from `getDate`. `aviso_asuntoid`
            // is never written here, so it reads back as null in `getAvisos`.
            avisos_db.execSQL(query, new Object[]{somId, asunto, observacions, asunt2, longitude, latitud, getDate()});
            return true;
        } catch (Exception e) {
            Utilities.escriureLogAvisos("Error setAvis insert " + e, SessionSingleton.getInstance().getSession());
            return false;
        }
    }

    public Boolean setAvisFile(Avisos.Fitxer fitxer)
    {
        String query = "INSERT " +
                " INTO aviso_files (aviso_somid_message, aviso_somid_fitxer, aviso_file_name,  aviso_file_send)" +
                " VALUES(?,?,?,1)";

        try {
            // `id_avis` must equal the `somId` of an inserted notice for `getAvisos` to attach
            // this file to it. The `isSent` field is not stored.
            avisos_db.execSQL(query, new Object[]{fitxer.id_avis, fitxer.id_fitxer, fitxer.nomFitxer});
            return true;
        } catch (Exception e) {
            Utilities.escriureLogAvisos("Error setAvis insert " + e, SessionSingleton.getInstance().getSession());
            return false;
        }
    }

    public List<Avisos.Avis> getAvisos(){
        List<Avisos.Avis> listIncidencies = new ArrayList<Avisos.Avis>();
        List<Avisos.Fitxer> listFitxers = new ArrayList<Avisos.Fitxer>();

        Cursor c = null;
        try
        {
            // All file rows are held in memory, so the matching to notices happens in Java rather
            // than through a join.
            c = avisos_db.rawQuery("SELECT aviso_somid_message, aviso_somid_fitxer, aviso_file_name from aviso_files ", null);
            if(c != null && c.moveToFirst())
            do{
                Avisos.Fitxer fitxer = new Avisos.Fitxer();
                fitxer.id_avis = c.getString(0);
                fitxer.id_fitxer = c.getString(1);
                fitxer.nomFitxer = c.getString(2);
                listFitxers.add(fitxer);
            }while (c.moveToNext());
        }
        catch (Exception e){
            Utilities.escriureLogAvisos("Error getAvisos sql " + e, SessionSingleton.getInstance().getSession());
        }
        // Closing sits outside the try block, so the cursor is closed both after a successful read
        // and after an exception.
        if (c != null && !c.isClosed ()) {
            c.close ();
        }
        c = null;
        try
        {
            c = avisos_db.rawQuery("SELECT aviso_somid, aviso_asunto, aviso_message, aviso_longitud, aviso_latitude, aviso_date, aviso_asuntoid, aviso_message2 from aviso_message " +
                    "ORDER BY aviso_date desc ",null);
            if(c != null && c.moveToFirst())
                do{
                    Avisos.Avis aviso = new Avisos.Avis();
                    List<Avisos.Fitxer> fitxersAvis = new ArrayList<Avisos.Fitxer>();
                    aviso.id = c.getString(0);
                    // Each notice scans the whole file list, so n notices and m files cost n×m
                    // comparisons. An exception anywhere in this loop ends the read, and the
                    // notices added so far are still returned.
                    for(int i= 0 ; i < listFitxers.size(); i++){
                        if(aviso.id.equals(listFitxers.get(i).id_avis)){
                            fitxersAvis.add(listFitxers.get(i));
                        }
                    }
                    aviso.asunto = c.getString(1);
                    aviso.observacio = c.getString(2);
                    aviso.longitude = c.getString(3);
                    aviso.latitude = c.getString(4);
                    aviso.date = c.getString(5);
                    aviso.asuntoId = c.getString(6);
                    aviso.observacio2 = c.getString(7);
                    aviso.fitxers = fitxersAvis;
                    listIncidencies.add(aviso);
                }while (c.moveToNext());
        }
        catch (Exception e){
            Utilities.escriureLogAvisos("Error getAvisos sql " + e, SessionSingleton.getInstance().getSession());
        }
        if (c != null && !c.isClosed ()) {
            c.close ();
        }
        return listIncidencies;
    }

    private String getDate()
    {
        // Fourteen fixed-width digits keep the stored dates sortable and in the layout that
        // `AdapterHistoricList.formatedDate` slices.
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()); // Format time;
        String date = df.format(new Date());
        return date;
    }
}
