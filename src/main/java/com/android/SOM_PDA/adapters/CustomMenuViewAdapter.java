/*
 * Renders menu Items into rows of a caller-chosen layout, each with a title, secondary text, image
 * and visibility taken from the Item. A RecordHolder caches the four child views on the row's tag,
 * so recycled rows skip the findViewById lookups and are only rebound.
 */
package com.android.SOM_PDA.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.SOM_PDA.R;
import com.android.SOM_PDA.beans.Item;

import java.util.ArrayList;

public class CustomMenuViewAdapter extends ArrayAdapter<Item> {
    int layoutResourceId;
    Context context;
    ArrayList<Item> data = new ArrayList<Item>();

    public CustomMenuViewAdapter(Context context, int layoutResourceId,ArrayList<Item> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder = null;

        if (row == null) {
            // Casting the context means this adapter must be built with an Activity; any other
            // Context throws ClassCastException on the first new row.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new RecordHolder();
            holder.ll_item_row = (RelativeLayout) row.findViewById(R.id.ll_item_row);
            holder.txtTitle =  (TextView)row.findViewById(R.id.item_text);
            holder.imageItem = (ImageView) row.findViewById(R.id.item_image);
            holder.txtDop = (TextView) row.findViewById(R.id.item_dopText);
            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }

        Item item = data.get(position);
        // getVisible must return a View visibility constant such as View.VISIBLE or View.GONE,
        // because the value is passed straight through.
        holder.ll_item_row.setVisibility(item.getVisible());
        holder.txtTitle.setText(item.getTitle() );
        holder.txtDop.setText(item.getDop() );
        holder.imageItem.setImageResource(item.getImage());

        return row;

    }

    /**
     * Holds the child views found once per inflated row.
     */
    static class RecordHolder {
        RelativeLayout ll_item_row;
        ImageView imageItem;
        TextView txtTitle;
        TextView txtDop;
    }
}
