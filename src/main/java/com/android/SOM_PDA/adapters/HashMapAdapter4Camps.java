/*
 * Wraps a HashMap for an adapter by copying its entries once, at construction, into a list and a
 * parallel array of their keys as strings. Both follow the map's iteration order. Counts and items
 * come from that snapshot, so later changes to the map are not seen until a new adapter is built.
 */
package com.android.SOM_PDA.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.SOM_PDA.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class HashMapAdapter4Camps extends BaseAdapter {
    private String[] mKeys;
    private final ArrayList mData;
    private Context context;
    private int layoutResource;
    private HashMap itemList;
    private LinkedHashMap<String, String> hm_Data = new LinkedHashMap<String, String>();
    private String general;

    public HashMapAdapter4Camps(Context context, int layoutResource, HashMap itemList,String general) {

        this.context = context;
        this.itemList = itemList;
        this.layoutResource = layoutResource;
        this.general=general;

        mData = new ArrayList();
        mData.addAll(itemList.entrySet());
        mKeys = new String[mData.size()];
        for (int k = 0; k < mKeys.length; k++) {
            // String.valueOf turns a null key into "null" instead of throwing. For example, a map
            // {7=x} gives mKeys[0] = "7".
            mKeys[k] = String.valueOf(((Map.Entry) mData.get(k)).getKey());
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {

        // Returns the Map.Entry itself, not just its value.
        return mData.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String key = mKeys[position];
        String value = getItem(position).toString();

        return convertView;
    }

    /**
     * Inflates layoutResource against parent without attaching it, and returns the TextView with
     * id text from that row.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(layoutResource, parent, false);
        TextView label = (TextView)row.findViewById(R.id.text);

        return label;
    }
}
