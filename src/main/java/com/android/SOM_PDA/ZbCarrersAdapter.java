/*
 * Shows dbObject items by their description and narrows the list as the user types. The filter
 * keeps every item whose getDesc contains the typed text, ignoring case. It always searches
 * itemsAll, a copy taken at construction, because clear() and add() in publishResults change the
 * list the adapter shows. As with any Android Filter, performFiltering runs on a background thread
 * and publishResults on the UI thread.
 */
package com.android.SOM_PDA;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.beans.dbObject;

import java.util.ArrayList;

public class ZbCarrersAdapter extends ArrayAdapter<dbObject> {

        Activity context;
        private ArrayList<dbObject> items;
        private ArrayList<dbObject> itemsAll;
        private ArrayList<dbObject> suggestions;

        private int viewResourceId;


        public ZbCarrersAdapter(Activity context, int viewResourceId, ArrayList<dbObject> items) {
            super(context, R.layout.infraccions_item,items);
            this.context = context;
            this.items = items;
            // ArrayAdapter uses the list it is given as its own backing list, so publishResults
            // empties and refills items. This shallow copy keeps the full set for later queries.
            this.itemsAll = (ArrayList<dbObject>) items.clone();
            this.suggestions = new ArrayList<dbObject>();
            this.viewResourceId = viewResourceId;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A row is inflated only when no recycled view is given. The layout must contain
            // infraccionsItem, or setText throws.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(viewResourceId, parent, false);
            }
            TextView tvDescripcio = (TextView) v.findViewById(R.id.infraccionsItem);
            dbObject desc = items.get(position);
            tvDescripcio.setText(desc.getDesc());
            return v;
        }

        @Override
        public Filter getFilter() {
            return nameFilter;
        }

        Filter nameFilter = new Filter() {
            @Override
            public String convertResultToString(Object resultValue) {

                return ((dbObject) resultValue).getDesc();
            }
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                if(constraint != null) {
                    // suggestions gets a new list for every query, so a list already published
                    // is never refilled here.
                    suggestions = new ArrayList<dbObject>();
                    for (dbObject parea :itemsAll) {
                        // Both sides are lowercased, so typing "Ro" matches a description of
                        // "Carrer Rosa".
                        if(parea.getDesc().toLowerCase().contains(constraint.toString().toLowerCase())){
                            suggestions.add(parea);
                        }
                    }
                    Filter.FilterResults filterResults = new Filter.FilterResults();
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                    return filterResults;
                } else {
                    // A null constraint gives a count of 0, so publishResults leaves the list
                    // unchanged.
                    return new Filter.FilterResults();
                }
            }
            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                ArrayList<dbObject> filteredList = (ArrayList<dbObject>) results.values;
                // When nothing matches, the previous list stays on screen instead of being
                // emptied.
                if(results != null && results.count > 0) {
                    clear();
                    for (dbObject c : filteredList) {
                        add(c);
                    }
                    notifyDataSetChanged();
                }
            }
        };
    }
