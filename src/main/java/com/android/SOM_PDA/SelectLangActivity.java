/*
 * Offers three languages with flags. On a tap, it saves the chosen code in AppPreferences, returns
 * it as "LANG" with RESULT_OK and closes.
 */
package com.android.SOM_PDA;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.SOM_PDA.adapters.CustomListItemAdapter;

public class SelectLangActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.lang);

        String[] idiomes = getResources().getStringArray(R.array.idiomes_noms);
		// Codes, icons and idiomes_noms names are matched by position, so all three must keep the
		// same order and length.
		final String[] codLang = {"ca", "es", "fr"};
        int[] icons = new int[]{R.drawable.ic_ca, R.drawable.ic_es, R.drawable.ic_fr};
        CustomListItemAdapter adapter = new CustomListItemAdapter(this, idiomes, icons);
	    ListView listView = (ListView) findViewById(R.id.lang_list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	AppPreferences mPrefs = AppPreferences.getInstance(SelectLangActivity.this);
            	mPrefs.setLanguage(codLang[position]);
        		
        		Intent data = new Intent();
				data.putExtra("LANG",codLang[position]);
            	setResult(RESULT_OK,data);    		
            	finish();
            }
        });




    }
}
