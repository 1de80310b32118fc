/*
 * Searchable picker over the PROVINCIA rows whose PROPAISES equals the strDBOPais extra, showing
 * PRONOMPRO and returning the matching PRODBOIDE. onCreate takes the upper-cased DESCPROV text and
 * strDBOPais from the intent, then queries once. It hands strDBOPais to the TextWatcher through a
 * final local, so every edit reruns ActualitzaLlistat for the same PROPAISES. onListItemClick uses
 * the tapped position to index items, returns the id with RESULT_OK, hides the keyboard and
 * finishes.
 */
package com.android.SOM_PDA;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.UtlButlleti;
import com.android.SOM_PDA.Constants.Params;
import com.utilities.Utilities;

import java.util.ArrayList;

public class inf_prov extends ListActivity {
    private EditText objList;
    private ArrayList<Pair<String, String>> items = new ArrayList<>();

    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Utilities.SetIdioma(getApplicationContext());
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_filtre_list);

        String aux_desc = getIntent().getStringExtra("DESCPROV");
        if (aux_desc == null)
            aux_desc="";
        aux_desc = aux_desc.toUpperCase();

        // Final so the anonymous TextWatcher can capture it; a missing extra stays null.
        final String aux_strDBOPais = getIntent().getStringExtra("strDBOPais");

        objList = (EditText)findViewById(R.id.objList);
        // Filled before the watcher is added, so the call below runs the only initial query.
        objList.setText(aux_desc);

        ActualitzaLlistat(aux_desc, aux_strDBOPais);

        findViewById(R.id.btnClear)
                .setOnClickListener(view -> objList.setText(""));

        objList.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {}

            public void onTextChanged(CharSequence charsequence, int i, int j, int k) {}

            public void afterTextChanged(Editable editable)
            {
                ActualitzaLlistat(objList.getText().toString(), aux_strDBOPais);
            }
        });

        objList.requestFocus();
    }

    public void onListItemClick(ListView listView, View v, int position, long id) {
        // The position indexes items, which is built in the same loop as the displayed labels.
        String itemValue = items.get(position).second;

        Intent resposta = new Intent();
        resposta.putExtra(Params.INFOID_RETURN, itemValue);
        setResult(RESULT_OK, resposta);

        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(objList.getApplicationWindowToken(), 0);

        finish();
    }


    private void ActualitzaLlistat(String filtre, String strDBOPais) {

        ArrayList<String> arraySpinner = new ArrayList<String>();
        items = new ArrayList<>();

        String strSQL;
        Cursor c1;

        //Si hi ha descripció, filtrem la consulta
        String Filtre = Utilities.CorregeixApostrof(filtre).toUpperCase() ;
        strSQL = "SELECT PRONOMPRO, PRODBOIDE FROM PROVINCIA ";
        strSQL += " WHERE PROPAISES = ? ";

        // Filtre is the result of toUpperCase and never null, so the name clause is always
        // appended. An empty box gives LIKE '%%', matching every non-null PRONOMPRO, and typing
        // bar gives LIKE '%BAR%'.
        if (Filtre != null) {
            strSQL += " AND PRONOMPRO LIKE '%" + Filtre + "%' ";
        }
        strSQL +=  " ORDER BY PRONOMPRO ";

        UtlButlleti dt = IniciBBDD.dt;
        // String.valueOf binds the text null when strDBOPais is null.
        c1 = UtlButlleti.db_butlleti.rawQuery(strSQL, new String[] { String.valueOf(strDBOPais) });

        if (c1 != null ) {
            if (c1.moveToFirst()) {
                do {
                    arraySpinner.add(""+c1.getString(0));

                    items.add(new Pair(c1.getString(0), c1.getString(1)));
                } while(c1.moveToNext());
            } else {
                // With no rows an alert is shown, items stays empty and an empty adapter is
                // installed.
                Utilities.MostraAlerta(this, "", this.getResources().getString(R.string.app_lst_noresults));
            }
            c1.close();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.llistaelements,arraySpinner);
        setListAdapter(adapter);
    }
}
