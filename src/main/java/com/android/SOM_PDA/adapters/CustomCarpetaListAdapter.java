package com.android.SOM_PDA.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beans.Carpeta;

import java.util.List;

/**
 * List of the institution folders found on the storage, one row per Carpeta showing
 * "code - name / terminal". A null list shows no rows.
 */
public class CustomCarpetaListAdapter extends BaseAdapter {
	private Activity mContext;
	private List<Carpeta> mcarpetas;

	public CustomCarpetaListAdapter(Activity context, List<Carpeta> carpetas) {
		mContext = context;
		this.mcarpetas = carpetas;
	}

	@Override
	public int getCount() {
		return (mcarpetas == null) ? 0 : mcarpetas.size();
	}

	@Override
	public Object getItem(int position) {
		return mcarpetas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = LayoutInflater.from(mContext);
			v = vi.inflate(android.R.layout.simple_list_item_1, null);
		}
		TextView text = (TextView) v.findViewById(android.R.id.text1);
		text.setText(mcarpetas.get(position).getTodo());
		return v;
	}
}
