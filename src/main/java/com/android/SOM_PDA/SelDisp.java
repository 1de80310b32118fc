/*
 * Shows the instruments from the APARAT table as five-line list entries and returns the chosen
 * row's code to the caller. The infraction type decides which instrument type is listed. The
 * cursor stays open so a tapped position can be read back from it, and the result goes out as
 * "codinstrument" with RESULT_OK.
 */
package com.android.SOM_PDA;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.UtlButlleti;
import com.utilities.Utilities;

import java.util.ArrayList;

public class SelDisp extends ListActivity {
	/**
	 * Kept open after onCreate because list positions map one-to-one to cursor rows. It is closed
	 * on selection or in onDestroy.
	 */
	Cursor listCursor;
    public String[] Arr_Code;

	@Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        Utilities.SetIdioma(getApplicationContext());
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inf_list);
			
		UtlButlleti dt = IniciBBDD.dt;
		SQLiteDatabase db = UtlButlleti.db_butlleti;
		String[] columns = {"APADESAPA", "APAMARCA", "APAMODELO", "APANUMSER", "APACADREV","APACODAPA"};
		
		String where = null;
		// Type "A" lists APATIPOINST 'A' rows, type "V" lists 'R' rows, and any other type lists
		// all rows.
		if (InfraccioBBDD.TipInfrac.equals("A")) {
			where = "APATIPOINST = 'A'";
		}else if (InfraccioBBDD.TipInfrac.equals("V")) {
			where = "APATIPOINST = 'R'";
		}
		ArrayList<String> inf_list = new ArrayList<String>();
		listCursor = db.query("APARAT", columns, where, null, null, null, null);
		if (listCursor != null) {
			if (listCursor.moveToFirst()) {
				do{
				String desapa = listCursor.getString(0);
				String apamarca = listCursor.getString(1);
				// A missing brand or serial number shows as an empty line, so every entry keeps
				// five lines.
				if (apamarca == null) { apamarca = ""; }
				String apamodel = listCursor.getString(2);
				String apanumser = listCursor.getString(3);
				if (apanumser == null) { apanumser = ""; }
				String cadrev = listCursor.getString(4);
				// The review date must have at least ten characters laid out year-month-day.
				// "YYYY-MM-DD" becomes "DD/MM/YYYY" by slicing characters 8-9, 5-6 and 0-3.
				String venc = cadrev.substring(8, 10)+"/"+cadrev.substring(5, 7)+"/"+cadrev.substring(0,4);
				inf_list.add(desapa + "\n" + apamarca + "\n" + apamodel + "\n" + apanumser + "\n" + venc);
				}while (listCursor.moveToNext());
			}
		}
		ArrayAdapter<String> adaptador = new ArrayAdapter<String>(SelDisp.this, R.layout.llistaelements, inf_list);
		setListAdapter(adaptador);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Works because entries were added in cursor order with no rows skipped.
		listCursor.moveToPosition(position);
		Intent data = new Intent();

		// Column 5 is APACODAPA, the code returned to the caller.
		String sel = listCursor.getString(5);
		listCursor.close();

		data.putExtra("codinstrument", sel);

        setResult(RESULT_OK, data);          		
        finish();
	}

	@Override
	protected void onDestroy() {
		if (listCursor != null && !listCursor.isClosed()) {
			listCursor.close();
		}
		super.onDestroy();
	}
}
