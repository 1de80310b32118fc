package com.android.SOM_PDA.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.SOM_PDA.Constants.ConstColors;
import com.android.SOM_PDA.R;

import java.util.List;

/**
 * Spinner adapter that shows each colour's name written in that colour. The default entry (colour
 * 0) is written in text_red, the colour ZBSearch uses for it.
 */
public class CustomColorsAdapter extends BaseAdapter {
	private Context mContext;
	private List<ConstColors.ZBSearchColors> colors;

	public CustomColorsAdapter(Context context, List<ConstColors.ZBSearchColors> colors) {
		mContext = context;
		this.colors = colors;
	}

	@Override
	public int getCount() {
		return colors.size();
	}

	@Override
	public Object getItem(int position) {
		return colors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getRow(position, convertView, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getRow(position, convertView, android.R.layout.simple_spinner_dropdown_item);
	}

	private View getRow(int position, View convertView, int layout) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(layout, null);
		}
		ConstColors.ZBSearchColors color = colors.get(position);
		TextView text = (TextView) v.findViewById(android.R.id.text1);
		text.setText(color.getNom());
		int colorRID = color.getColorRID();
		if (colorRID == 0) {
			colorRID = mContext.getResources().getColor(R.color.text_red);
		}
		text.setTextColor(colorRID);
		text.setTypeface(null, Typeface.BOLD);
		return v;
	}
}
