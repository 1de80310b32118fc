/*
 * Lists DenunciaSomOcr entries in a drop-down style, showing each alias in bold with a fixed
 * colour. The entry's getIprboide value is kept as the text view's tag, and rows are recycled when
 * the list supplies one.
 */
package com.android.SOM_PDA.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.SOM_PDA.R;
import com.android.SOM_PDA.beans.DenunciaSomOcr;

import java.util.ArrayList;
import java.util.List;

public class CustomDenunciasAdapter extends BaseAdapter {
	private Context mContext;
	private List<DenunciaSomOcr> mcarpetas;
	private ArrayList<Integer> estats;

	public CustomDenunciasAdapter(Context context, List<DenunciaSomOcr> carpetas) {
		mContext = context;
		this.mcarpetas = carpetas;
		
	}

	@Override
	public int getCount() {
		return mcarpetas.size();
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
		View v = convertView;

	    if (v == null) {
	      LayoutInflater vi = LayoutInflater.from(mContext);
	      v = vi.inflate(android.R.layout.simple_dropdown_item_1line, null);
	    }
	    
	    Object item = getItem(position);

	    TextView text = (TextView) v.findViewById(android.R.id.text1);
	    // The tag travels with the row, so code that receives the TextView can read the identifier
	    // with getTag() without looking up the list. On a recycled row, the tag is overwritten on
	    // every bind.
	    text.setTag(mcarpetas.get(position).getIprboide());
	    text.setText(mcarpetas.get(position).getAlias());
	    text.setTextColor(mContext.getResources().getColor(R.color.back_color));
	    text.setTypeface(null, Typeface.BOLD);
	    
	    return v;
	}
}
