/*
 * Searchable picker over SIGLAS that shows each row as its code in parentheses followed by its
 * description, and returns the SIGDESSIG text of the tapped row. onCreate seeds the description
 * box from the upper-cased DESCSIGLA extra and queries once. Edits of objList then rerun
 * ActualitzaLlistat, which matches the typed text against either column and rebuilds both the
 * adapter and the parallel items list. onListItemClick looks up the position in items, returns the
 * description with RESULT_OK, hides the keyboard and finishes.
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
import android.widget.ImageButton;
import android.widget.ListView;

import com.UtlButlleti;
import com.android.SOM_PDA.Constants.Params;
import com.utilities.Utilities;

import java.util.ArrayList;

public class inf_sigla extends ListActivity
{
    private EditText objCod;
    private EditText objList;
    private String aux_codi;
    private String aux_desc;

    private ArrayList<Pair<String, String>> items = new ArrayList<Pair<String, String>>();

    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Utilities.SetIdioma(getApplicationContext());
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_filtre_codlist);
        objCod = (EditText)findViewById(R.id.objCod);
        objList = (EditText)findViewById(R.id.objList);

        ImageButton btnClear = (ImageButton)findViewById(R.id.btnClear);

        // valueOrVoid turns a missing extra into an empty string so toUpperCase cannot throw.
        aux_desc = valueOrVoid(getIntent().getStringExtra("DESCSIGLA")).toUpperCase();

        // aux_codi still holds its default null here, so objCod always starts blank.
        if (aux_codi == null)
            aux_codi="";

        objCod.setText(aux_codi);
        objList.setText(aux_desc);

        ActualitzaLlistat(aux_codi, aux_desc);

        btnClear.setOnClickListener(view -> objList.setText(""));

        // Only objList is watched, so typing in objCod alone does not refresh the list.
        objList.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                ActualitzaLlistat(objCod.getText().toString(), objList.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start,int before, int count) {}
        });


        objList.requestFocus();
    }

    public void onListItemClick(ListView listView, View v, int position, long id) {

        Intent resposta = new Intent();

        // The second element is the plain description, without the code in parentheses that the
        // row shows.
        String itemValue = items.get(position).second;

        resposta.putExtra(Params.INFOID_RETURN, itemValue);
        setResult(RESULT_OK, resposta);

        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(objList.getApplicationWindowToken(), 0);

        finish();
    }

    private void ActualitzaLlistat(String codi, String desc){

        ArrayList<String> arraySpinner = new ArrayList<String>();
        items = new ArrayList<>();

        String strSQL;

        UtlButlleti dt = IniciBBDD.dt;

        String Filtre = Utilities.CorregeixApostrof(desc).toUpperCase() ;

        strSQL = "SELECT SIGCODSIG, SIGDESSIG FROM SIGLAS ";

        //Si hi ha descripció, filtrem la consulta
        if (!Filtre.equals("")) {
            // One filter is tried against both columns: typing ab adds SIGDESSIG LIKE '%AB%' OR
            // SIGCODSIG LIKE '%AB%', while an empty box lists every row, ordered by description.
            strSQL += " WHERE SIGDESSIG LIKE '%" + Filtre + "%' " ;
            strSQL += " OR SIGCODSIG LIKE '%" + Filtre + "%' " ;

        }
        strSQL +=  " ORDER BY SIGDESSIG ";

        Cursor c1 = UtlButlleti.db_butlleti.rawQuery(strSQL, null);

        if (c1 != null ) {
            if (c1.moveToFirst()) {
                do {
                    //Seleccionem tots els que contenen el filtre a tots els camps
                    String campCodi=c1.getString(0);
                    String campDesc = c1.getString(1);

                    // Example: a row with SIGCODSIG C and SIGDESSIG D is shown as (C) D and,
                    // through items, returns D.
                    arraySpinner.add("("+campCodi + ") " + campDesc);

                    items.add(new Pair("("+campCodi + ") " + campDesc, campDesc));
                } while(c1.moveToNext());
            } else {
                // With no rows an alert is shown, and the empty adapter installed below clears the
                // list.
                Utilities.MostraAlerta(this, "", this.getResources().getString(R.string.app_lst_noresults));
            }
            c1.close();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.llistaelements,arraySpinner);
        setListAdapter(adapter);
    }

    private String valueOrVoid(String string)
    {
        // Null becomes an empty string; any other value passes through unchanged.
        return string == null ? "" : string;
    }
}
