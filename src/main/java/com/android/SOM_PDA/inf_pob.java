/*
 * Searchable picker over the MUNICIPI rows whose MUNPROVIN equals the strDBOProv extra, showing
 * MUNNOMMUN names and returning the matching MUNDBOIDE. onCreate reads the initial filter text
 * from DESCPOB, keeps strDBOProv in a field and queries once. The TextWatcher then reruns
 * ActualitzaLlistat with that same value on every edit. Labels and ids are gathered side by side,
 * so onListItemClick can map the tapped position to its id, return it with RESULT_OK, hide the
 * keyboard and finish.
 */
package com.android.SOM_PDA;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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

public class inf_pob extends ListActivity {
    private EditText objList;
    String aux_desc;
    private ImageButton btnClear;
    private ArrayList<Pair<String, String>> items = new ArrayList<>();

    String strDBOProv;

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

        aux_desc = getIntent().getStringExtra("DESCPOB");

        // The text is shown as received, not upper-cased; ActualitzaLlistat upper-cases it only
        // for the query.
        if (aux_desc == null)
            aux_desc="";

        // Kept in a field because the TextWatcher passes it on every refresh; a missing extra
        // stays null.
        strDBOProv = getIntent().getStringExtra("strDBOProv");

        objList.setText(aux_desc);

        ActualitzaLlistat(aux_desc, strDBOProv);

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
                ActualitzaLlistat(objList.getText().toString(), strDBOProv);
            }
        });

        objList.requestFocus();
    }

    public void onListItemClick(ListView listView, View v, int position, long id) {

        Intent resposta = new Intent();
        // Indexes items, which is filled in the same loop as the adapter's labels, so the position
        // maps to the right MUNDBOIDE.
        String itemValue = items.get(position).second;

        resposta.putExtra(Params.INFOID_RETURN, itemValue);
        setResult(RESULT_OK, resposta);

        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(objList.getApplicationWindowToken(), 0);

        finish();
    }


    private void ActualitzaLlistat(String filtre, String strDBOProv) {

        ArrayList<String> arraySpinner = new ArrayList<String>();
        items = new ArrayList<>();

        String strSQL;

        Cursor c1;

        //Si hi ha descripció, filtrem la consulta
        String Filtre = Utilities.CorregeixApostrof(filtre).toUpperCase() ;
        strSQL = "SELECT MUNNOMMUN, MUNDBOIDE FROM MUNICIPI WHERE MUNPROVIN = ?";

        // The name filter is added only when non-empty. For example, typing gir adds AND MUNNOMMUN
        // LIKE '%GIR%', while an empty box lists every row of the bound MUNPROVIN.
        if (!TextUtils.isEmpty(Filtre)) {
            strSQL += " AND MUNNOMMUN LIKE '%" + Filtre + "%' ";
        }
        strSQL +=  " ORDER BY MUNNOMMUN ";

        UtlButlleti dt = IniciBBDD.dt;
        // strDBOProv is bound as the ? parameter; String.valueOf turns a null field into the text
        // null, and that text is what gets bound.
        c1 = UtlButlleti.db_butlleti.rawQuery(strSQL, new String[] { String.valueOf(strDBOProv) });

        if (c1 != null ) {
            if (c1.moveToFirst()) {
                do {
                    String label = c1.getString(0);
                    arraySpinner.add(""+label);

                    items.add(new Pair(label, c1.getString(1)));
                } while(c1.moveToNext());
            } else {
                // With no rows an alert is shown and both lists stay empty, so the screen is
                // cleared.
                Utilities.MostraAlerta(this, "", this.getResources().getString(R.string.app_lst_noresults));
            }
            c1.close();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.llistaelements,arraySpinner);
        setListAdapter(adapter);
    }
}
