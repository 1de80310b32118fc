/*
 * Feeds a list view with plain text rows, colouring each row by a status code held at the same
 * index in a second list. rows sets the count, so estats needs at least as many entries as rows.
 */
package com.android.SOM_PDA.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.SOM_PDA.R;

import java.util.ArrayList;

public class CustomColorFontsAdapter extends BaseAdapter {
	
	private Context mContext;
	
	 private ArrayList<String> rows;
	 private ArrayList<Integer> estats;

	  public CustomColorFontsAdapter(Context context, ArrayList<String> rows, ArrayList<Integer> estats) {
	    mContext = context;
	    this.rows = rows;
	    this.estats = estats;
	  }

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
    public Object getItem(int arg0) {
		return null;
	}

	@Override
    public long getItemId(int arg0) {
		return arg0;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

		// Reuses a recycled row when the list passes one, and inflates the platform's single-text
		// layout only for new rows.
		View v = convertView;

	    if (v == null) {
	      LayoutInflater vi = LayoutInflater.from(mContext);
	      v = vi.inflate(android.R.layout.simple_list_item_1, null);
	    }
	    
	    Object item = getItem(position);

	    // The child views in each row.
	    TextView text = (TextView) v.findViewById(android.R.id.text1);
	    text.setText(rows.get(position));

	      // Set the row color to green (1), red (2) or default
	      if (estats.get(position) == 1) {
	        text.setTextColor(mContext.getResources().getColor(R.color.text_green));
	      } else if (estats.get(position) == 2) {
	        text.setTextColor(mContext.getResources().getColor(R.color.text_red));
	      } else {
	        text.setTextColor(mContext.getResources().getColor(R.color.text_color));
	      }
	    return v;
 }
}
