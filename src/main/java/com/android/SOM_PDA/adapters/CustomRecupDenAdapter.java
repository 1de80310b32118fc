/*
 * Lists RecupDenObj records for the RecupDen screen, each row showing the record's description as
 * clickable text. When the institution's getOpcRecupFotos setting is "1", a button labelled with
 * the record's param is also shown. Tapping the text hands that text to RecupDen.setAdapterText,
 * and tapping the button passes it to recuperarFotosDenuncia. Count, item and position lookups
 * delegate to ArrayAdapter.
 */
package com.android.SOM_PDA.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.SOM_PDA.R;
import com.android.SOM_PDA.RecupDen;
import com.android.SOM_PDA.RecupDenObj;
import com.android.SOM_PDA.SingletonInstitucion;

import java.util.ArrayList;
import java.util.List;

public class CustomRecupDenAdapter extends ArrayAdapter<RecupDenObj> {
	private Activity context;
	private List<RecupDenObj> data;

	public CustomRecupDenAdapter(Activity context, int recupden,
			ArrayList<RecupDenObj> data) {
		super(context, recupden, data);
		this.context = context;
		this.data = data;
	}
    @Override
    public int getCount() {
        return super.getCount();
    }
    @Override
    public RecupDenObj getItem(int position) {
        return super.getItem(position);
    }
    @Override
    public int getPosition(RecupDenObj item) {
        return super.getPosition(item);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated per call, so the listeners below are attached to new views each
        // time rather than replacing ones on a recycled row.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.custom_recupden_list_item,
                parent, false);
        final TextView textView = (TextView) rowView
                .findViewById(R.id.tv_denun_list);
        textView.setTextSize(20.0f);
        textView.setText(data.get(position).getTvDescri());
        // The listener reads the view's current text rather than the record, so both callbacks
        // receive the description shown in the row. The context must be a RecupDen, or the click
        // throws ClassCastException.
        textView.setOnClickListener(v -> {
            Log.d("custom adapter", String.valueOf(v.getId()));
            ((RecupDen)context).setAdapterText(textView.getText().toString());
        });
        Button bGetFotos=rowView.findViewById(R.id.bGetFotos);
        // A null getOpcRecupFotos would throw here; any value other than "1" hides the button.
        if(SingletonInstitucion.getInstance().getInstitucio().getOpcRecupFotos().equals("1")){
            bGetFotos.setText(data.get(position).getParam());
            bGetFotos.setOnClickListener(v -> {
                ((RecupDen)context).recuperarFotosDenuncia(textView.getText().toString());
            });
        }else bGetFotos.setVisibility(View.GONE);
        return rowView;
    }
}
