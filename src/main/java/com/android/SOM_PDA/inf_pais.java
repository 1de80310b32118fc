/*
 * Searchable picker over the PAISES table that shows PAINOMPAI names but returns the matching
 * PAIDBOIDE value. onCreate seeds the filter box from the upper-cased DESCPAIS extra and queries
 * once. Each later edit reruns ActualitzaLlistat, which rebuilds both the adapter's label list and
 * the parallel items list. onListItemClick uses the tapped position to index items, sends the id
 * back under Params.INFOID_RETURN with RESULT_OK, hides the keyboard and finishes.
 */
package com.android.SOM_PDA;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.UtlButlleti;
import com.android.SOM_PDA.Constants.Params;
import com.utilities.Utilities;

import java.util.ArrayList;

public class inf_pais extends ListActivity {
    private EditText objList;
    private String aux_desc;
    private ImageButton btnClear;

    /**
     * Entry i pairs the label and PAIDBOIDE of list row i, and onListItemClick depends on that
     * alignment; each refresh replaces this list rather than clearing it.
     */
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

        objList = (EditText)findViewById(R.id.objList);
        btnClear = (ImageButton)findViewById(R.id.btnClear);

        aux_desc = getIntent().getStringExtra("DESCPAIS");

        if (aux_desc == null)
            aux_desc="";

        aux_desc = aux_desc.toUpperCase();

        // Set before the watcher exists, so only the explicit call below runs the first query.
        objList.setText(aux_desc);

        ActualitzaLlistat(aux_desc);

        btnClear.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                objList.setText("");
            }
        });

        objList.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {}

            public void onTextChanged(CharSequence charsequence, int i, int j, int k) {}

            public void afterTextChanged(Editable editable)
            {
                ActualitzaLlistat(objList.getText().toString());
            }
        });


        objList.requestFocus();
    }

    public void onListItemClick(ListView listView, View v, int position, long id) {

        Intent resposta = new Intent();

        // Returns the id column rather than the label; the indices line up because items and the
        // adapter's list are filled in the same loop.
        String itemValue = items.get(position).second;

        resposta.putExtra(Params.INFOID_RETURN, itemValue);
        setResult(RESULT_OK, resposta);

        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(objList.getApplicationWindowToken(), 0);

        finish();
    }


    private void ActualitzaLlistat(String filtre){
        UtlButlleti dt = IniciBBDD.dt;
        SQLiteDatabase db = UtlButlleti.db_butlleti;

        ArrayList<String> arraySpinner = new ArrayList<String>();
        items = new ArrayList<>();

        String strSQL = "SELECT PAINOMPAI, PAIDBOIDE FROM PAISES ";

        //Si hi ha descripció, filtrem la consulta
        String Filtre = Utilities.CorregeixApostrof(filtre).toUpperCase() ;
        // Filtre comes from toUpperCase and cannot be null, so the WHERE clause is always added.
        // An empty filter gives LIKE '%%', which matches every non-null name, and typing fra gives
        // LIKE '%FRA%'.
        if (Filtre != null) {
            strSQL += " WHERE PAINOMPAI LIKE '%" + Filtre + "%' ";
        }
        strSQL +=  " ORDER BY PAINOMPAI ";

        Cursor c1 = db.rawQuery(strSQL, null);

        if (c1 != null ) {
            if (c1.moveToFirst()) {
                do {
                    String label = c1.getString(0);
                    arraySpinner.add(""+label);

                    items.add(new Pair(label, c1.getString(1)));

                } while(c1.moveToNext());
            } else {
                // With no rows an alert is shown and items stays empty, matching the empty adapter
                // set below.
                Utilities.MostraAlerta(this, "", this.getResources().getString(R.string.app_lst_noresults));
            }
            c1.close();
        }
        android.widget.ArrayAdapter<String> adapter = new android.widget.ArrayAdapter<String>(this, R.layout.llistaelements,arraySpinner);
        setListAdapter(adapter);
    }
}
