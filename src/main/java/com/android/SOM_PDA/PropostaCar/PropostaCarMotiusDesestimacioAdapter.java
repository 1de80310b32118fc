/*
 * Shows a list of MotiuDesestimacio items in both the closed view and the drop-down list of a
 * selection widget, so each row shows the item's text instead of its toString. Both view methods
 * take the TextView that ArrayAdapter inflates or reuses, then set white text and the reason's
 * text.
 */
package com.android.SOM_PDA.PropostaCar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.beans.PropostaCar.MotiuDesestimacio;

import java.util.ArrayList;

public class PropostaCarMotiusDesestimacioAdapter extends ArrayAdapter<MotiuDesestimacio> {

    /**
     * Holds the same list reference handed to super, so getCount and getItem read the caller's
     * list directly.
     */
    private ArrayList<MotiuDesestimacio> llistaMotius;
    private Context context;

    public PropostaCarMotiusDesestimacioAdapter(Context context, int resource, ArrayList<MotiuDesestimacio> llistaMotius) {
        super(context, resource, llistaMotius);
        this.context         = context;
        this.llistaMotius = llistaMotius;
    }

    @Override
    public int getCount() {
        return llistaMotius.size();
    }

    @Override
    public MotiuDesestimacio getItem(int position) {
        return llistaMotius.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The cast needs the constructor's resource to have a TextView as its root, or it throws
        // ClassCastException.
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setTextColor(Color.WHITE);
        textView.setText(llistaMotius.get(position).getMotiuDesestimacio());

        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
        textView.setTextColor(Color.WHITE);
        textView.setText(llistaMotius.get(position).getMotiuDesestimacio());
        // Padding is in pixels, so drop-down rows are indented 15 px on the left and 3 px on the
        // other sides.
        textView.setPadding(15, 3, 3, 3);
        return textView;
    }
}
