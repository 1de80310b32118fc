/*
 * Searchable picker that lists MARCA descriptions from the shared UtlButlleti database and hands
 * the tapped one back to the caller. onCreate fills the filter box from the upper-cased DESCMARCA
 * extra and runs ActualitzaLlistat once. After that, every edit of the box reruns the query and
 * swaps in a new adapter, including the clear button emptying it. onListItemClick takes the chosen
 * string from the adapter, returns it under Params.INFOID_RETURN with RESULT_OK, hides the
 * keyboard and finishes.
 */
package com.android.SOM_PDA;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.UtlButlleti;
import com.android.SOM_PDA.Constants.Params;
import com.utilities.Utilities;

import java.util.ArrayList;

public class inf_marcaBBDD extends ListActivity {
    private EditText objList;
    String aux_desc;
    private ImageButton btnClear;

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

        aux_desc = getIntent().getStringExtra("DESCMARCA");

        // A missing extra becomes an empty string so the toUpperCase call below cannot throw.
        if (aux_desc == null)
            aux_desc="";

        aux_desc = aux_desc.toUpperCase();

        // The text is set before the TextWatcher is registered, so it does not trigger a query;
        // the first listing comes from the explicit call that follows.
        objList.setText(aux_desc);

        ActualitzaLlistat(aux_desc);

        btnClear.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Emptying the box fires afterTextChanged, which queries again with an empty
                // filter.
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
        // The adapter holds exactly the displayed strings, so the caller receives the TTIDESELE
        // text itself; a null column would show and return as the text null because of the string
        // concatenation in ActualitzaLlistat.
        String itemValue = (String) getListAdapter().getItem(position);
        resposta.putExtra(Params.INFOID_RETURN, itemValue);
        setResult(RESULT_OK, resposta);

        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(objList.getApplicationWindowToken(), 0);

        finish();
    }


    private void ActualitzaLlistat(String filtre) {

        ArrayList<String> arraySpinner = new ArrayList<String>();

        String strSQL;
        Cursor c1;

        //Si hi ha descripció, filtrem la consulta
        String Filtre = Utilities.CorregeixApostrof(filtre).toUpperCase() ;
        // Example: typing seat makes Filtre SEAT and adds LIKE '%SEAT%', keeping descriptions that
        // contain it; an empty filter drops the WHERE clause.
        if (!Filtre.equals("")) {
            strSQL = "SELECT TTIDESELE FROM MARCA WHERE TTIDESELE LIKE '%" + Filtre + "%' ";
        }else{
            strSQL = "SELECT TTIDESELE FROM MARCA";
        }

        //Ordenem
        strSQL +=  " ORDER BY TTIDESELE";

        UtlButlleti dt = IniciBBDD.dt;
        c1 = UtlButlleti.db_butlleti.rawQuery(strSQL, null);

        if (c1 != null ) {
            if (c1.moveToFirst()) {
                do {
                    arraySpinner.add(""+c1.getString(0));
                } while(c1.moveToNext());
            } else {
                // With no rows an alert is shown, yet the empty adapter is still installed below,
                // so the previous list disappears.
                Utilities.MostraAlerta(this, "", this.getResources().getString(R.string.app_lst_noresults));
            }
            c1.close();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.llistaelements,arraySpinner);
        setListAdapter(adapter);
    }
}
