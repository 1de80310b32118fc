/*
 * Picker screen that lists vehicle-type descriptions from table `TIPVEH` in the shared
 * `UtlButlleti.db_butlleti` database, filtered by the search box. The `DESCTIPVEH` extra,
 * upper-cased, seeds the filter. Every later edit re-queries, and the clear button empties the
 * box, which re-queries for all rows. Tapping a row returns its text under `Params.INFOID_RETURN`
 * with `RESULT_OK` and closes the screen.
 */
package com.android.SOM_PDA;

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

public class inf_tipveh extends ListActivity
{
	private EditText objList;
	private ImageButton btnClear;

	String aux_desc;
	
	Cursor c;
	String ssql;
	
    SQLiteDatabase managerDBSdCard;

    public inf_tipveh()
    {
    	UtlButlleti dt = IniciBBDD.dt;
    	// The database handle is captured when the activity object is built, so
    	// `UtlButlleti.db_butlleti` must already be open by then.
    	managerDBSdCard = UtlButlleti.db_butlleti;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
    	super.onConfigurationChanged(newConfig);
    	Utilities.SetIdioma(inf_tipveh.this.getApplicationContext());
    }       
    
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.list_filtre_list);
        
        objList = (EditText)findViewById(R.id.objList);
        btnClear = (ImageButton)findViewById(R.id.btnClear);
        
        //LEEMOS LOS PARÁMETROS QUE NOS LLEGAN
        aux_desc = getIntent().getStringExtra("DESCTIPVEH");
        // A missing extra becomes an empty filter, which lists every type.
        if (aux_desc == null) aux_desc="";
        aux_desc = aux_desc.toUpperCase();
        
        // The text is set before the watcher is attached, so this does not trigger a query; the
        // first list comes from the explicit call below.
        objList.setText(aux_desc);  
        ActualitzaLlistat(aux_desc);
        
        btnClear.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				objList.setText("");
			}
		});
        
        objList.addTextChangedListener(new TextWatcher() 
		{
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			public void afterTextChanged(Editable s) 
			{
				// The list is re-queried after every edit, and a filter with no matches shows the
				// no-results alert each time.
				ActualitzaLlistat(objList.getText().toString());
			}
		});
        
        objList.requestFocus();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) 
	{
         // The displayed description itself is returned, not a code.
         String text = getListAdapter().getItem(position).toString();
         Intent i = new Intent();
 	     //seleccionamos informacion
 		 
 		 i.putExtra(Params.INFOID_RETURN, text);
 		 setResult(RESULT_OK, i);
        
 		InputMethodManager inputManager = (InputMethodManager)   getSystemService(Context.INPUT_METHOD_SERVICE);
 	    inputManager.hideSoftInputFromWindow(objList.getApplicationWindowToken(), 0);
 		
 		finish();
	}

	private void ActualitzaLlistat(String fil_llistat)
	{
		ArrayList<String> items = new ArrayList<String>();
		String ssql;
		String[] args = null;
		
		//CORREGIR LETRAS DAÑADAS
		fil_llistat=Utilities.CorregeixApostrof(fil_llistat);
		
		fil_llistat=fil_llistat.toUpperCase();
		
 		if (!fil_llistat.equals("")) 
 		{
 			ssql="SELECT TTIDESELE FROM TIPVEH " +
 	 		 		 " WHERE TTIDESELE LIKE ? ";
 			// The filter is bound as a parameter and wrapped in `%`, so it matches anywhere in the
 			// description: "MOTO" matches any description containing MOTO.
 			args = new String[]{"%" + fil_llistat + "%"};
 		}
 		else   
 		{
 			ssql="SELECT TTIDESELE FROM TIPVEH ";
 		}
 		
 		ssql+=" ORDER BY TTIDESELE ";
 		
 		// `args` stays null for an empty filter, which matches the query form that has no
 		// placeholder.
 		c = managerDBSdCard.rawQuery(ssql, args);
 		
 		if (c != null ) 
 		{
 			if (c.moveToFirst())
 		   	{
	       		do 
	       		{
	       			items.add(""+c.getString(0));
	       		}while (c.moveToNext());
             } 
			else  Utilities.MostraAlerta(inf_tipveh.this, "", getResources().getString(R.string.app_lst_noresults));
 		 }
 		c.close();
		
		// Specify the layout to use when the list of choices appears
 		
 		final ArrayAdapter<String> fileList =new ArrayAdapter<String>(this, R.layout.llistaelements,items);
		 
		 setListAdapter(fileList);
	}
}
