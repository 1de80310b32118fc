/*
 * Lets the user pick a street from the local CARRER table by typing a code or part of a name, and
 * returns the chosen row's id to the caller. Every edit in either field re-runs ActualitzaLlistat,
 * which rebuilds both the displayed strings and the parallel items list. onListItemClick then
 * reads the id from items at the clicked position.
 */
package com.android.SOM_PDA;

import android.app.ListActivity;
import android.content.Context;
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

public class Inf_carrerInfracc extends ListActivity
{	
	String aux_desc;
	String aux_codi;
	private EditText objCod,objList;
	private ImageButton btnClear;
	/**
	 * Pairs each row's first column, the returned id, with its display text; positions match the
	 * list adapter.
	 */
	private ArrayList<Pair<String, String>> items;

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the app language after a configuration change.
		Utilities.SetIdioma(getApplicationContext());
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		items = new ArrayList<>();
		setContentView(R.layout.list_filtre_codlist);

		objCod 		= findViewById(R.id.objCod);
		objList 	= findViewById(R.id.objList);
		btnClear 	= findViewById(R.id.btnClear);

		aux_codi = getIntent().getStringExtra("CODICARRER");
		aux_desc = getIntent().getStringExtra("DESCCARRER");

		if (aux_codi==null) aux_codi="";
		if (aux_desc==null) aux_desc="";

		// The incoming name is uppercased so it matches the uppercase pattern built in
		// ActualitzaLlistat.
		aux_desc = aux_desc.toUpperCase();
		objCod.setText(aux_codi);
		objList.setText(aux_desc);
		ActualitzaLlistat(aux_codi,aux_desc);

		// Clearing both fields fires each text watcher, so the list is re-queried twice and ends
		// up unfiltered.
		btnClear.setOnClickListener(view -> {
			objCod.setText("");
			objList.setText("");
		});

		objCod.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				ActualitzaLlistat(objCod.getText().toString(),objList.getText().toString());
			}
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start,int before, int count) {
			}
		});

		objList.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				ActualitzaLlistat(objCod.getText().toString(),objList.getText().toString());
			}
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start,int before, int count) {
			}
		});

		objList.requestFocus();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The first column of the query, CALDBOIDE, is what is returned, not the text shown.
		String ret = items.get(position).first;

		Intent returnIntent = new Intent();
		returnIntent.putExtra(Params.INFOID_RETURN,ret);
		setResult(RESULT_OK,returnIntent); 

		// The keyboard is hidden before finishing so it does not stay open over the calling
		// screen.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(objList.getApplicationWindowToken(), 0);
		finish();
	}

	/**
	 * A non-empty code gives an exact CALCODCAL match and ignores the name. Otherwise a non-empty
	 * name gives a LIKE filter on the collated CALNOMCAL, and an empty name lists every street.
	 * For example, codi "" and desc "maj" bind "%MAJ%". Results are ordered by name.
	 */
	private void ActualitzaLlistat(String codi, String desc)
	{
		items = new ArrayList<Pair<String, String>>();

		ArrayList<String> values = new ArrayList<String>();

		String cadena = desc.toUpperCase();

		String Cadena = "";

		String Qry = null;
		String[] args = null;
		if (codi.equals(""))
		{
			Qry = "SELECT CALDBOIDE,CALCODCAL,CALCODSIG,CALNOMCAL,CALMUNICI FROM CARRER ";
			if (!(cadena.equals("")))
			{
				Qry = Qry + " WHERE " + Utilities.CollateSql("CALNOMCAL") +" LIKE ?";
				args = new String[]{"%" + cadena + "%"};
			}
		}
		else
		{
			Qry = "SELECT CALDBOIDE,CALCODCAL,CALCODSIG,CALNOMCAL,CALMUNICI FROM CARRER  WHERE CALCODCAL = ?";
			args = new String[]{codi};
		}


		String sQry = Qry + " ORDER BY CALNOMCAL";
		Cursor catalogo_registros = UtlButlleti.db_butlleti.rawQuery(sQry,args);
		// A null cursor leaves both lists empty, so the adapter shows nothing.
		if(catalogo_registros!=null)
		{
			if (catalogo_registros.moveToFirst()) {
				do {
					// The display text is "(code) sign name", built from columns 1, 2 and 3.
					Cadena = "(" + catalogo_registros.getString(1) + ") ";
					Cadena += catalogo_registros.getString(2) + " ";
					Cadena += catalogo_registros.getString(3) ;
					values.add(Cadena);

					items.add(new Pair<String, String>(catalogo_registros.getString(0) ,
							"(" + catalogo_registros.getString(1) + ") "
									+ catalogo_registros.getString(2) + " "
									+ catalogo_registros.getString(3)));
				} while (catalogo_registros.moveToNext());
			}
			catalogo_registros.close();
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.llistaelements, values);
		setListAdapter(adapter);
	}
}
