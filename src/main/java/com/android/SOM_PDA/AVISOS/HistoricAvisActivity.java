package com.android.SOM_PDA.AVISOS;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.SOM_PDA.LocaleUtility;
import com.android.SOM_PDA.R;

import java.util.List;

/**
 * Third tab of AvisosTab: the notices sent from this terminal (avisos.db), newest first. A tap on
 * a row shows the notice in full.
 */
public class HistoricAvisActivity extends Activity {

    private ListView lv_avisos_historic;
    private TextView tv_avisos_historic_buit;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtility.updateBaseContextLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historic_avis);
        lv_avisos_historic = (ListView) findViewById(R.id.lv_avisos_historic);
        tv_avisos_historic_buit = (TextView) findViewById(R.id.tv_avisos_historic_buit);
    }

    /**
     * Reloaded on every resume, so a notice sent from the "dades" tab shows when this tab opens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        List<Avisos.Avis> avisos = new AvisosDataBaseConsultas(this).getAvisos();
        lv_avisos_historic.setAdapter(new AdapterHistoricList(this, R.layout.adapter_avisos_historic_list, avisos));
        tv_avisos_historic_buit.setVisibility(avisos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the whole notice: subject, both remarks, date, location and the names of its files.
     */
    public void openHistoricDetail(Avisos.Avis avis) {
        String salt = System.getProperty("line.separator");
        StringBuilder text = new StringBuilder();
        text.append(getString(R.string.avistab_asunto)).append(": ").append(nn(avis.asunto)).append(salt);
        text.append(getString(R.string.observacions)).append(": ").append(nn(avis.observacio)).append(salt);
        text.append(getString(R.string.observacions)).append("2: ").append(nn(avis.observacio2)).append(salt);
        if (avis.date != null && avis.date.length() >= 12) {
            text.append(getString(R.string.avisos_historic_data)).append(": ").append(AdapterHistoricList.formatedDate(avis.date)).append(salt);
        }
        if (avis.latitude != null && avis.latitude.length() > 0) {
            text.append(getString(R.string.avisos_historic_localitzacio)).append(": ")
                    .append(avis.latitude).append(", ").append(nn(avis.longitude)).append(salt);
        }
        if (avis.fitxers != null && avis.fitxers.size() > 0) {
            text.append(getString(R.string.str_avisos_files)).append(":");
            for (Avisos.Fitxer fitxer : avis.fitxers) {
                text.append(salt).append(" - ").append(nn(fitxer.nomFitxer));
            }
        }
        // Inside the TabHost the dialog needs the host's window.
        new AlertDialog.Builder(getParent() != null ? getParent() : this)
                .setTitle(getString(R.string.str_avisos_aviso) + " " + nn(avis.id))
                .setMessage(text.toString())
                .setPositiveButton("OK", null)
                .show();
    }

    private static String nn(String s) {
        return s == null ? "" : s;
    }
}
