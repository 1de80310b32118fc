/*
 * Adapts a list of dbObjectNonotify items to a spinner. The closed view and each drop-down row
 * show the item's getDesNo text in black. The row views come from ArrayAdapter, so the resource
 * passed in must produce a TextView. Item ids are simply positions.
 */
package com.android.SOM_PDA.DeltaCar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.beans.dbObjectNonotify;

import java.util.ArrayList;

public class CustomSpinnerNonotifDC extends ArrayAdapter<dbObjectNonotify> {
    private Context context;
    private ArrayList<dbObjectNonotify> values;
    public CustomSpinnerNonotifDC(Context context, int textViewResourceId, ArrayList<dbObjectNonotify> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public int getCount(){
        return values.size();
    }

    @Override
    public dbObjectNonotify getItem(int position){
        return values.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class fills the row from the item's toString, and that text is then replaced
        // with getDesNo.
        TextView label = (TextView) super.getView(position, convertView, parent);
        label.setTextColor(Color.BLACK);
        label.setText(values.get(position).getDesNo());

        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView label = (TextView) super.getDropDownView(position, convertView, parent);
        label.setTextColor(Color.BLACK);
        label.setText(values.get(position).getDesNo());

        return label;
    }
}
