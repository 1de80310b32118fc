package com.android.SOM_PDA;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.Denuncia;
import com.SingletonDenuncia;
import com.android.SOM_PDA.adapters.CustomListItemAdapter;
import com.beans.IdiomaSingleton;

public class SelectLangPrint extends Activity{
	
	  private IdiomaSingleton idiomasingleton = IdiomaSingleton.getInstance();
	
    @Override
    protected void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.lang);
	    String[] idiomes = getResources().getStringArray(R.array.lang_multi_names);
        final String[] codIdiomes = getResources().getStringArray(R.array.lang_multi_cod);
        // The five icons are paired by position with the lang_multi_names and lang_multi_cod
        // arrays, whose order must match.
        int[] icons = new int[]{R.drawable.ic_ca, R.drawable.ic_es, R.drawable.ic_en, R.drawable.ic_fr, R.drawable.ic_de};

        CustomListItemAdapter adapter = new CustomListItemAdapter(this, idiomes, icons);
	    ListView listView = (ListView) findViewById(R.id.lang_list);
        listView.setAdapter(adapter);
	    
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	SingletonDenuncia singletonDen = SingletonDenuncia.getInstance();
            	Denuncia  den = singletonDen.getDenuncia();
            	String selectedItems = codIdiomes[position];
            	
            	// The chosen code becomes the print language and is also set on the current
            	// denuncia through setCodiINE below.
            	idiomasingleton.setPrint_idioma(codIdiomes[position]);
	            
				Intent intent = new Intent(SelectLangPrint.this,PreviewActivity.class);
				// Needs the starting intent to carry extras and SingletonDenuncia to hold a
				// denuncia; neither is checked here.
				Bundle extras = getIntent().getExtras();
				intent.putExtra("idbutlleti", extras.getString("idbutlleti"));
				den.setCodiINE(codIdiomes[position]);
				startActivity(intent);
				// Because this activity finishes, going back from the preview skips this picker.
				finish();
            }
        });



    }
}
