/*
 * Asks for a date range on entry: a start-date picker opens at once, and choosing a date opens an
 * end-date picker. An alert appears if the start falls after the end. Both dates live in two
 * Calendars that the nested listeners capture and change, and touching any list row closes the
 * screen.
 */
package com.android.SOM_PDA;

import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.utilities.Utilities;

import java.util.ArrayList;
import java.util.Calendar;

/** Pantalla de Cerca per Historic de Denuncies */
public class CercaHistoricDen extends ListActivity {


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app language after a configuration change.
        Utilities.SetIdioma(getApplicationContext());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.inf_list);

        // Both calendars start at the current moment, so each picker opens on today until another
        // date is chosen.
        final Calendar dateSi = Calendar.getInstance();
        final Calendar dateSf = Calendar.getInstance();

        DatePickerDialog.OnDateSetListener dpdtSi = (view, year, monthOfYear, dayOfMonth) -> {
            dateSi.set(Calendar.YEAR, year);
            dateSi.set(Calendar.MONTH, monthOfYear);
            dateSi.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // Built inside the start listener so the end picker appears only after a start date is
            // set; cancelling the first dialog means the second never opens.
            DatePickerDialog.OnDateSetListener dpdtSf = (view1, year1, monthOfYear1, dayOfMonth1) -> {
                    dateSf.set(Calendar.YEAR, year1);
                    dateSf.set(Calendar.MONTH, monthOfYear1);
                    dateSf.set(Calendar.DAY_OF_MONTH, dayOfMonth1);

                    // Calendar.after compares full timestamps; both calendars keep the time of day
                    // from creation and dateSi was made first, so equal dates do not raise the
                    // alert.
                    if (dateSi.after(dateSf)) {
                        Utilities.MostraAlerta(CercaHistoricDen.this, getString(R.string.error), getString(R.string.error_datainicialfinal));
                    }
            };

            DatePickerDialog dpsf = new DatePickerDialog(CercaHistoricDen.this,R.style.AlertDialog, dpdtSf,
                            dateSf.get(Calendar.YEAR), dateSf.get(Calendar.MONTH), dateSf.get(Calendar.DAY_OF_MONTH));

            dpsf.setTitle("Data final");

            dpsf.show();

        };

        DatePickerDialog dbsi = new DatePickerDialog(CercaHistoricDen.this, R.style.AlertDialog,dpdtSi,
                        dateSi.get(Calendar.YEAR), dateSi.get(Calendar.MONTH), dateSi.get(Calendar.DAY_OF_MONTH));
        dbsi.setTitle("Data inicial");
        dbsi.show();

    }



    @Override
    public void onListItemClick(ListView l, View v, int position, long id){ this.finish(); }


    private void ActualitzaLlistat() {
        ArrayList<String> Items = new ArrayList<>();
        ArrayAdapter<String> adaptador = new ArrayAdapter<>(this, R.layout.llistaelements, Items);
        setListAdapter(adaptador);
    }
}
