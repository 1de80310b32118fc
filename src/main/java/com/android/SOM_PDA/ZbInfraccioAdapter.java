/*
 * Shows ZbInfraccio items by their description while the typed text is matched against a separate
 * search alias. For each query the filter keeps the items whose getSearchAlias contains the text,
 * ignoring case. It always searches itemsAll, a copy taken at construction, because publishResults
 * clears and refills the list the adapter shows. As with any Android Filter, performFiltering runs
 * on a background thread and publishResults on the UI thread.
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

import com.android.SOM_PDA.beans.ZbInfraccio;

import java.util.ArrayList;

public class ZbInfraccioAdapter extends ArrayAdapter<ZbInfraccio> {

        Activity context;
        private ArrayList<ZbInfraccio> items;
        private ArrayList<ZbInfraccio> itemsAll;
        private ArrayList<ZbInfraccio> suggestions;

        private int viewResourceId;


        public ZbInfraccioAdapter(Activity context, int viewResourceId, ArrayList<ZbInfraccio> items) {
            super(context, R.layout.infraccions_item,items);
            this.context = context;
            this.items = items;
            // ArrayAdapter uses the list it is given as its own backing list, so publishResults
            // empties and refills items. This shallow copy keeps the full set for later queries.
            this.itemsAll = (ArrayList<ZbInfraccio>) items.clone();
            this.suggestions = new ArrayList<ZbInfraccio>();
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
            ZbInfraccio desc = items.get(position);
            // The row shows getDesc even though matching uses getSearchAlias, so an item can match
            // on text that does not appear in the row.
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

                // Gives the description, not the alias, as the text placed in the input field when
                // a suggestion is picked.
                return ((ZbInfraccio) resultValue).getDesc();
            }
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                if(constraint != null) {
                    // A new suggestions list is built for every query, so a list already
                    // published is never refilled here.
                    ArrayList<ZbInfraccio> suggestions = new ArrayList<ZbInfraccio>();
                    for (ZbInfraccio parea : itemsAll) {
                        // Both sides are lowercased, so typing "ab" matches an alias of "AB12".
                        // getSearchAlias must not return null, or toLowerCase throws.
                        if(parea.getSearchAlias().toLowerCase().contains(constraint.toString().toLowerCase())){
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
                ArrayList<ZbInfraccio> filteredList = (ArrayList<ZbInfraccio>) results.values;
                // When nothing matches, the previous list stays on screen instead of being
                // emptied.
                if(results != null && results.count > 0) {
                    clear();
                    for (ZbInfraccio c : filteredList) {
                        add(c);
                    }
                    notifyDataSetChanged();
                }
            }
        };
    }
