/*
 * Lets the user pick a street of one municipality from the CARRER table by typing part of its
 * name, and returns the chosen row's first column (CALDBOIDE) to the caller as the activity
 * result. The caller passes the starting text and the municipality as intent extras. onCreate puts
 * the text in the filter box and fills the list, and every later edit of the box runs the query
 * again. One cursor field is shared by the list refresh and the click handler: list positions
 * match cursor rows, so a tap reads the row at the same position.
 */
package com.android.SOM_PDA;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

public class Inf_carrerInfract extends ListActivity {
    private ImageButton btnClear;
    private EditText objList;
    /**
     * Holds the rows behind the list now on screen. Each refresh closes the previous cursor before
     * replacing it, and onDestroy closes whatever is left.
     */
    Cursor resultCursor;

    SQLiteDatabase managerDBSdCard;

    String aux_desc;
 String aux_dbomun;

    /**
     * Takes the database handle from a static field of UtlButlleti when the object is built, so
     * that field must already be set before this activity is created.
     */
    public Inf_carrerInfract() {
        UtlButlleti dt = IniciBBDD.dt;
        managerDBSdCard = UtlButlleti.db_butlleti;
    }

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Utilities.SetIdioma(getApplicationContext());
	}

    @Override
    protected void onDestroy() {
        if (resultCursor != null)
            resultCursor.close();
        super.onDestroy();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_filtre_list);
        objList = (EditText) findViewById(R.id.objList);
        btnClear = (ImageButton) findViewById(R.id.btnClear);

        aux_desc = this.getIntent().getStringExtra("DESCCARRER");
        aux_dbomun = this.getIntent().getStringExtra("DBOMUNICI");

        // A missing description becomes an empty filter, which the query turns into "%%". That
        // matches every street of the municipality whose name is not null.
        if (aux_desc == null)
            aux_desc = "";
        aux_desc = aux_desc.toUpperCase();
        // The text is set before the text watcher is added, so it does not start a refresh; the
        // explicit call below does the first load.
        objList.setText(aux_desc);

        ActualitzaLlistat(aux_dbomun, aux_desc);

        // listeners
        btnClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the box fires afterTextChanged, which reloads the list with an empty
                // filter.
                objList.setText("");
            }
        });

        objList.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Runs a new query on every edit, always for the municipality taken from the
                // intent.
                ActualitzaLlistat(aux_dbomun, objList.getText().toString());
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // Not used
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Not used
            }
        });
        objList.requestFocus();
    }
	
	@Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
        // This is valid because the adapter holds one entry per cursor row, added in cursor order
        // by ActualitzaLlistat.
        resultCursor.moveToPosition(position);
        Intent r = new Intent();

        // Column 0 is CALDBOIDE, the value handed back under Params.INFOID_RETURN.
        String infoId = resultCursor.getString(0);
        resultCursor.close();

        r.putExtra(Params.INFOID_RETURN, infoId);
        setResult(Activity.RESULT_OK, r);

        // ocultar el teclat
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(objList.getApplicationWindowToken(), 0);

        finish();
    }

    /**
     * Builds a parameterised query on CARRER, filtered by name substring and by municipality and
     * sorted by name, then rebuilds the list adapter from the rows.
     */
    private void ActualitzaLlistat(String sarnia_munici, String text_carrer) {
        // em crear un array amb el qual retornar el codi + nom del carrer
        ArrayList<String> llistacarrers = new ArrayList<String>();

        // em creo la sentencia de sql a executar, el parametre passat
        // correspon a la desc del carrer

        String itemText = text_carrer;
        // The text is upper-cased and wrapped in % on both sides, so typing "mar" binds "%MAR%".
        // The name column goes through Utilities.CollateSql before LIKE compares it.
        if (itemText != null)
            itemText = itemText.toUpperCase();

        ArrayList<String> sqlArgs = new ArrayList<String>();
        String sql;
        if (itemText != null) {
            sql = "SELECT CALDBOIDE,CALCODCAL,CALCODSIG,CALNOMCAL,CALMUNICI FROM CARRER WHERE 1=1 AND " + Utilities.CollateSql("CALNOMCAL") + " LIKE ?";
            sqlArgs.add("%" + itemText + "%");
        } else
            sql = "SELECT CALDBOIDE,CALCODCAL,CALCODSIG,CALNOMCAL,CALMUNICI FROM CARRER WHERE 1=1";

        // The municipality is always the last argument and matches the last ? in the SQL.
        // String.valueOf turns a null municipality into the text "null".
        sql = sql + " AND CALMUNICI = ? ORDER BY CALNOMCAL";
        sqlArgs.add(String.valueOf(sarnia_munici));

        // The old cursor is closed before the new query, so only one result set stays open at a
        // time.
        if (resultCursor != null)
            resultCursor.close();
        resultCursor = managerDBSdCard.rawQuery(sql, sqlArgs.toArray(new String[sqlArgs.size()]));
        if (resultCursor != null) {
            // When the query returns no rows, an alert is shown and the list becomes empty. This
            // happens on every edit that matches nothing.
            if (resultCursor.moveToFirst()) {
                do { // aquest es el element que pasare pel adaptador
                    // Each entry reads "(CALCODCAL) CALCODSIG CALNOMCAL". For code 12, sign C and
                    // name MAR it shows "(12) C MAR".
                    String llistaelement = "(" + resultCursor.getString(1) + ") " + resultCursor.getString(2) + " "
                            + resultCursor.getString(3);
                    llistacarrers.add(llistaelement);
                } while (resultCursor.moveToNext());
            } else {
                // no hi ha registres
                Utilities.MostraAlerta(this, "", this.getResources().getString(R.string.app_lst_noresults));
            }
        }
        ArrayAdapter<String> adaptador = new ArrayAdapter<String>(this, R.layout.llistaelements,
                llistacarrers);
        this.setListAdapter(adaptador);
    }
}
