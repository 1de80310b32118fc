/*
 * Lets the agent write a free-text observation on the shared Denuncia, with autocomplete
 * suggestions read from CFG_OBSERVACIONES_PDA. onCreate loads the suggestions, applies the chosen
 * language and binds the field. onResume prefills the field from the Denuncia and then writes
 * every edit back to it. onPause also copies the text to InfraccioBBDD.butInfrac. Back is blocked
 * while a mandatory observation is shorter than three characters.
 */
package com.android.SOM_PDA;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.Denuncia;
import com.SingletonDenuncia;
import com.UtlButlleti;
import com.beans.IdiomaSingleton;
import com.beans.Institucio;
import com.utilities.Utilities;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 
 * Classe per afegir una petita nota a la denuncia
 *
 */
public class ObvInfrac extends Activity     {

    /**
     * The singleton Denuncia itself, so edits here are seen by every screen that reads it.
     */
    private Denuncia denuncia;
    private AutoCompleteTextView  objObv   ;
    private ArrayList<String> observacionesRecomendadas = new ArrayList<>();

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Utilities.SetIdioma(getApplicationContext());

        return;

    }

    /**
     * Static; getSQLButlleti treats a null value as a reason to open the bulletin database again.
     */
    public static UtlButlleti dt;
    public static String ObvRec;

    private Institucio institucio;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the suggestion query so getSQLButlleti finds dt set.
        dt = new UtlButlleti(ObvInfrac.this, IniciBBDD.session);

        observacionesRecomendadas = obtenerObservacionesRecomendadas();

        // The locale from IdiomaSingleton is applied before setContentView, so the layout inflates
        // with strings in that language.
        Resources res = getResources(); // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        conf.locale = new Locale(IdiomaSingleton.getInstance().getCodidioma());
        res.updateConfiguration(conf, dm);

        this.institucio = SingletonInstitucion.getInstance().getInstitucio();
        setContentView(R.layout.obvinfrac);

        final SingletonDenuncia singletonDen = SingletonDenuncia.getInstance();
        denuncia = singletonDen.getDenuncia();

        objObv   =     (AutoCompleteTextView) findViewById(R.id.codiAgent);

        // Cargar observaciones recomendadas con el autocompletado
        if (observacionesRecomendadas != null && observacionesRecomendadas.size() > 0) {
            // Suggestions are attached only when at least one row was read; otherwise the field
            // acts as plain text input.
            ArrayAdapter<String> adapterObservaciones = new ArrayAdapter<String>(this, R.layout.custom_list_item, observacionesRecomendadas);
            objObv.setAdapter(adapterObservaciones);
        }



        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
    }


    @Override
    protected void onResume() {
        super.onResume();



        if (denuncia != null) {

            final String observacioInfraccio = denuncia.getObservacionsInfraccio();

            // Prefill happens only for a non-empty stored value, and before the watcher is added,
            // so setting the text does not echo back into the Denuncia.
            if (observacioInfraccio != null && observacioInfraccio.length() > 0) {
                this.objObv.setText(observacioInfraccio);
            }
        }

        objObv.addTextChangedListener(new TextWatcher() {

                    public void onTextChanged(final CharSequence s, final int start,
                                              final int before, final int count) {

                    }

                    public void beforeTextChanged(final CharSequence s, final int start,
                                                  final int count, final int after) {

                    }

                    @Override
                    public void afterTextChanged(final Editable s) {
                        // Each change stores the full current text, keeping the Denuncia in step
                        // while typing.
                        denuncia.setObservacionsInfraccio( s.toString());
                    }
                });


    }


    /**
     * Called when the activity is in the background
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The same text goes to both the Denuncia and the static butInfrac of InfraccioBBDD.
        denuncia.setObservacionsInfraccio(this.objObv.getText().toString());
        InfraccioBBDD.butInfrac.setObserv(this.objObv.getText().toString());
    }




    /**
     * Carrega les observacions recomanades segons el tipus de butlleti
     */
    private ArrayList<String> obtenerObservacionesRecomendadas()
    {
        // Reads every DESCRIPCION whose TIPO_DENUNCIA is not 'Z', in cursor order. On an exception
        // the error is logged and whatever rows were already collected are returned, possibly an
        // empty list.
        SQLiteDatabase  confBut = getSQLButlleti();
        Cursor cursorObservaciones = null;

        ArrayList<String> observacionesRecomendadas = new ArrayList<String>();


        try{
            String sql = "SELECT DESCRIPCION FROM CFG_OBSERVACIONES_PDA where TIPO_DENUNCIA != 'Z';";
            cursorObservaciones = confBut.rawQuery(sql, null);

            if (cursorObservaciones != null) {
                if (cursorObservaciones.moveToFirst()) {
                    do {
                        observacionesRecomendadas.add(cursorObservaciones.getString(0));
                    } while (cursorObservaciones.moveToNext());
                }
            }

        }  catch(final Exception e){    Log.e("errSOM_PDA: ZonaBlava", "Load_Observaciones " + e.getMessage().toString()); }


        // Closed outside the try, so the cursor is released whether or not the query failed.
        if (cursorObservaciones != null && !cursorObservaciones.isClosed()) {
            cursorObservaciones.close();
        }


        return observacionesRecomendadas;
    }


    /**
     *
     * @return retorna la conexio a la base de dades del butlleti
     */

    private static SQLiteDatabase getSQLButlleti(){

        final Context appcon = AppApplication.getAppContext();

        // Reopens when dt is null or the static db_butlleti is missing or closed, by constructing
        // a UtlButlleti with the app context and current session, then returns the static
        // db_butlleti.
        if ((ObvInfrac.dt == null) || (UtlButlleti.db_butlleti == null) || !UtlButlleti.db_butlleti.isOpen()) {
            new UtlButlleti(appcon, IniciBBDD.session);
        }
        return UtlButlleti.db_butlleti;


    }

    @Override
    public void onBackPressed() {
        // The text is saved before the check. With the mandatory flag "1", "ab" (length 2) shows
        // an alert whose only button dismisses it and keeps the screen open, while "abc" lets back
        // proceed.
        denuncia.setObservacionsInfraccio(this.objObv.getText().toString());

        //If obligatori de rellenar observaciones y no hay contenido
        if ((denuncia.getOpcObservacioInfraccioObligatori() != null) && (denuncia.getOpcObservacioInfraccioObligatori().equals("1"))
                && (denuncia.getObservacionsInfraccio().length() < 3 )){

            new AlertDialog.Builder(ObvInfrac.this, R.style.AlertDialog)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.alert_title_atencion)
                    .setMessage(R.string.text_observacio_obligatori)
                    .setPositiveButton(R.string.cancelar_dialog_deltacar,null )
                    .show();
        }
        else {
            super.onBackPressed();
        }
    }
}
