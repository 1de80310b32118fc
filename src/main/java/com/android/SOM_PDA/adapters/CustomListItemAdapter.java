/*
 * Builds rows of a label and an icon from two parallel arrays, values and icons, using the
 * row_lang layout.
 */
package com.android.SOM_PDA.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.SOM_PDA.R;

public class CustomListItemAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final String[] values;
	private final int[] icons;

	public CustomListItemAdapter(Context context, String[] values, int[] icons) {
		// values goes to the superclass, so the row count is values.length, and icons must be at
		// least that long or getView fails at the matching position.
		super(context, R.layout.row_lang, values);
		this.context = context;
		this.values = values;
		this.icons = icons;
	}
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is never reused, so each row is
        // bound from scratch.
        View rowView = inflater.inflate(R.layout.row_lang, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.label);
        ImageView imageView = rowView.findViewById(R.id.icon);
        textView.setText(values[position]);
        // Add the image to the Imageview
        imageView.setImageResource(icons[position]);

        return rowView;
    }
}
