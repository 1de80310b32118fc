/*
 * Picker for notification reasons from table `NONOTI` that shows descriptions but returns the
 * chosen code. The filter starts from the `CERCA` extra and re-queries on every edit of the search
 * box. When the institution's Xaloc flag is "1" and the current `Denuncia`'s bulletin type is "S",
 * the list is limited to codes 9, 10 and 16 and the text filter is ignored. Otherwise descriptions
 * are matched with LIKE against the filter.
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

import com.Denuncia;
import com.SessionSingleton;
import com.SingletonDenuncia;
import com.UtlButlleti;
import com.android.SOM_PDA.Constants.Params;
import com.beans.Institucio;
import com.utilities.Utilities;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class noti_listBBDD extends ListActivity
{
	private EditText objList;
	private ImageButton btnClear;
	private String filtreMotiu;
	/**
	 * Code/description pairs kept in the same order as the adapter's strings, so a clicked
	 * position indexes straight into this list.
	 */
	private ArrayList<Pair<String,String>> items = new ArrayList<Pair<String,String>>();
	
	private UtlButlleti utilButlleti;
	private Institucio institucio;
	private Denuncia denuncia;

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		Utilities.SetIdioma(noti_listBBDD.this.getApplicationContext());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_filtre_motnot);

		objList = (EditText)findViewById(R.id.objList);
		btnClear = (ImageButton)findViewById(R.id.btnClear);

		utilButlleti = new UtlButlleti(this, SessionSingleton.getInstance().getSession());
		// The institution and the `Denuncia` are read once here and consulted by both query
		// builders on every refresh.
		institucio = SingletonInstitucion.getInstance().getInstitucio();
		denuncia = SingletonDenuncia.getInstance().getDenuncia();
		
		//LEEMOS LOS PARÁMETROS QUE NOS LLEGAN
		filtreMotiu = getFiltreMotiu();
		// Set before the watcher exists, so this does not fire a query; `actualitzarLlistat` below
		// loads the first list.
		objList.setText(filtreMotiu);
		
		actualitzarLlistat();

		btnClear.setOnClickListener(view -> {
			objList.setText("");
		});
		
		objList.addTextChangedListener(new TextWatcher() 
		{
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			public void afterTextChanged(Editable s) 
			{
				// Edits get the apostrophe correction but are not upper-cased, unlike the initial
				// filter from the intent.
				filtreMotiu = Utilities.CorregeixApostrof(objList.getText().toString());
				actualitzarLlistat();
			}
		});
		
		objList.requestFocus();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// Every query goes through the static `UtlButlleti.db_butlleti`, so a new `UtlButlleti` is
		// built when that handle has been closed.
		if (!UtlButlleti.db_butlleti.isOpen()) 
		{
			utilButlleti = new UtlButlleti(this, SessionSingleton.getInstance().getSession());
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		// Extraemos el código del motivo seleccionado
		String codigoMotivo = items.get(position).first;
		Intent i = new Intent();
 	    //seleccionamos informacion
		i.putExtra(Params.INFOID_RETURN, codigoMotivo); 
		setResult(RESULT_OK, i);
        
		InputMethodManager inputManager = (InputMethodManager)   getSystemService(Context.INPUT_METHOD_SERVICE);
	    inputManager.hideSoftInputFromWindow(objList.getApplicationWindowToken(), 0);
		
		finish();
	}

	private void actualitzarLlistat()
	{
		
		// This local list shadows the field: the local holds the display strings for the adapter,
		// the field holds the pairs. Both are filled in the same loop, so their indexes stay
		// aligned.
		ArrayList<String> items = new ArrayList<String>();
		this.items.clear();

		String ssql = construirConsultaSQL();

		Cursor c = UtlButlleti.db_butlleti.rawQuery(ssql, construirArgumentsSQL());
		
		if (c != null ) 
		{
			if (c.moveToFirst())
			{
				do 
				{
					try {
						// The text is encoded with the platform default charset and decoded back
						// as UTF-8, which leaves it unchanged when the default is UTF-8.
						byte[] bytesUTF8 = c.getString(1).getBytes();
						String text = new String(bytesUTF8, "UTF-8");
						items.add(""+text);

						Pair<String,String> item = new Pair<String,String>(c.getString(0), text);
						this.items.add(item);

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}while (c.moveToNext());
			} 
			else  {
				// The alert appears whenever a refresh returns no rows, including mid-typing.
				Utilities.MostraAlerta(noti_listBBDD.this, "", getResources().getString(R.string.app_lst_noresults));
			}
			c.close();
		} 
		
		final ArrayAdapter<String> fileList = new ArrayAdapter<String>(this, R.layout.llistaelements,items);
		setListAdapter(fileList);
	}


	/**
	 * Obtiene el filtro para el motivo de la intent
	 */
	private String getFiltreMotiu() {
		// From the intent
		String fil_desc = getIntent().getStringExtra("CERCA");

		if (fil_desc == null) fil_desc="";

		fil_desc = fil_desc.toUpperCase();

		//CORREGIR LETRAS DAÑADAS
		fil_desc=Utilities.CorregeixApostrof(fil_desc);

		// Upper-casing again makes any letters produced by the correction upper case too.
		fil_desc = fil_desc.toUpperCase();

		return fil_desc;
	}

	private String construirConsultaSQL() {
		// Column order matters: the loop reads index 0 as the code and index 1 as the description.
		String ssql = "SELECT NONCODNON, NONDESNON FROM NONOTI ";

		// `construirArgumentsSQL` evaluates this same condition, which keeps the placeholder and
		// its argument in step: the restricted query has no placeholder and gets null arguments.
		boolean xalocIsOne = this.institucio.getXaloc().equals("1");
		boolean tipusDenunciaIsS = this.denuncia.getTipusbutlleti().equals("S");

		if(xalocIsOne && tipusDenunciaIsS) {
			// Butlletí de tipus S amb Xaloc: només els motius 9, 10 i 16
			ssql += " WHERE NONCODNON IN (9,10,16)";
		} else
		if (!filtreMotiu.isEmpty()) {
			ssql += " WHERE NONDESNON LIKE ? ";
		}

		ssql += " ORDER BY NONDESNON";

		return ssql;
	}

	private String[] construirArgumentsSQL() {
		boolean xalocIsOne = this.institucio.getXaloc().equals("1");
		boolean tipusDenunciaIsS = this.denuncia.getTipusbutlleti().equals("S");

		if (!(xalocIsOne && tipusDenunciaIsS) && !filtreMotiu.isEmpty()) {
			// A filter of "ALCO" is bound as "%ALCO%", matching it anywhere in `NONDESNON`.
			return new String[]{"%" + filtreMotiu + "%"};
		}
		return null;
	}
}
