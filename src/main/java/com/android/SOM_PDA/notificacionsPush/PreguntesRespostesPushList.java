/*
 * Turns a list of RespostesPreguntes into single-text rows for a message thread. Each call
 * inflates a new row and sets the entry's text. Entries whose origen equals 1 are right-aligned,
 * and any other origen keeps the layout's own gravity, so the two sides of the exchange read
 * apart.
 */
package com.android.SOM_PDA.notificacionsPush;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.SOM_PDA.R;

import java.util.List;

class PreguntesRespostesPushList extends ArrayAdapter<RespostesPreguntes> {

    private final Activity context;
    List<RespostesPreguntes> lrp;

    public PreguntesRespostesPushList(Activity context, List<RespostesPreguntes> lrp) {
        super(context, R.layout.messages_item_detail, lrp);
        this.context = context;
        this.lrp = lrp;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on each call; the view passed in for reuse is not used.
        View rowView = inflater.inflate(R.layout.messages_item_detail, null, true);
        TextView tvMessage = (TextView) rowView.findViewById(R.id.tvMessageListDetail);
        tvMessage.setText(lrp.get(position).text);
        
        if(lrp.get(position).origen == 1)
            tvMessage.setGravity(Gravity.RIGHT);

        return rowView;
    }
}
