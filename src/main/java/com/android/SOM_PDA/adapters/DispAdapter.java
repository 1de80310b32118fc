/*
 * Shows Dispositiu items in a multiline spinner layout using their toString text, and finds an
 * item's position by its id.
 */
package com.android.SOM_PDA.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.SOM_PDA.R;
import com.android.SOM_PDA.beans.Dispositiu;

import java.util.Iterator;
import java.util.List;

public class DispAdapter extends ArrayAdapter<Dispositiu> {
	private final Activity context;

	private final List<Dispositiu> list;

	public DispAdapter(Activity context, List<Dispositiu> disp) {
  
		super(context, R.layout.multiline_spinner_dropdown_item, disp);

		this.context = context;

		this.list = disp;

	}

	/**
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView = inflater.inflate(R.layout.multiline_spinner_dropdown_item,
				parent, false); 

		TextView textView = (TextView) rowView.findViewById(android.R.id.text1);
        textView.setTextSize(20.0f);

		// Any exception from the item's toString is dropped, which leaves the text view with the
		// layout's default content.
		try {
			textView.setText((list.get(position)).toString());
			
		} catch (Exception e) {

		}

	

		return rowView;

	}

	

	public int count() {

		return list.size();

	}

	

	/**
	 * Scans the list in order and stops at the first item whose getId equals codi. For example,
	 * ids A, B, C give 1 for B. With no match, i ends at the list size, 3 here, which is not a
	 * valid position. An item with a null id throws.
	 */
	public int getPositionByCodi(String codi) {

		boolean trobat = false;

		Iterator<Dispositiu> it = list.iterator();

		int i = 0;

		while (it.hasNext() && !trobat) {

			trobat = it.next().getId().equals(codi);

			if (!trobat)

				i++;

		}

		return i;

	}

}
