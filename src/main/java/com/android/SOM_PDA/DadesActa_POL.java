/*
 * Shows two fixed strings in the llistaAgents ListView, one per row, using Android's stock
 * single-line list item.
 */
package com.android.SOM_PDA;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class DadesActa_POL extends Activity {

    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);

        setContentView(R.layout.dades_acta);

        listView = (ListView) findViewById(R.id.llistaAgents);

        String[] mobileArray = {"61240","61102"};

        // Both the row layout and its text view id are platform resources.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, android.R.id.text1, mobileArray);

        listView.setAdapter(adapter);


    }



}
