/*
 * ArrayAdapter over dbObject rows that draws each item, in both the normal and the drop-down view,
 * as a white TextView holding the item's description, with its dboID as tag. Its filter searches a
 * copy of the starting list taken at construction and, when a query longer than two characters
 * matches, replaces the adapter's own list with the matches. Because that replacement goes through
 * clear and add, itemList, the same list given to super, changes too, while itemsAll stays as the
 * search source.
 */
package com.android.SOM_PDA.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.android.SOM_PDA.R;
import com.beans.dbObject;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public class dbAdapter extends ArrayAdapter<dbObject> {
    private int layoutResource;
    private LayoutInflater inflater;
    private final List<dbObject> itemList;
    private Context context;
    private ArrayList<dbObject> itemsAll;
    private ArrayList<dbObject> suggestions;

    public dbAdapter(Context context, int layoutResource, ArrayList<dbObject> array) {
        super(context, layoutResource, array);
        this.context = context;
        this.itemList = array;
        this.layoutResource = layoutResource;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Shallow copy, so later clear and add calls on the adapter leave the searchable set
        // intact.
        itemsAll = (ArrayList<dbObject>) array.clone();
        suggestions = new ArrayList<dbObject>();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, parent);
    }

        /**
         * Inflates a new row each time, ignoring any recycled view, and returns the TextView with
         * id text rather than the inflated root. When the position is past the end or the item at
         * it has a null description, the first item is shown instead.
         */
        public View getCustomView(int position, ViewGroup parent) {
        View view = inflater.inflate(layoutResource, parent, false);
        TextView textView = view.findViewById(R.id.text);
        textView.setTextColor(ContextCompat.getColor(context ,R.color.white));

        dbObject textElement = itemList.get(0);
        if (itemList  != null &&
            itemList.size() > 0 &&
            position  < itemList.size() &&
            itemList.get(position).getDesc() != null
        ) textElement = itemList.get(position);

        textView.setText(textElement.getDesc());

        if (textElement.getDboID() != null) textView.setTag(textElement.getDboID());
        return textView;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Nullable
    @Override
    public dbObject getItem(int position) {
        return itemList.get(position);
    }

    /**
     * Linear search by dboID equals; returns the index of the first match, or itemList.size() when
     * none matches, so with 5 items and no match it returns 5. Every item needs a non-null dboID
     * or the comparison throws.
     */
    public int getItemPosition(dbObject cObj) {
        int returnValue = 0;
        while (returnValue < itemList.size()) {
            if (itemList.get(returnValue).getDboID().equals(cObj.getDboID()))
                return returnValue;
            returnValue++;
        }
        return returnValue;
    }

    public int getItemPosition(String cObj) {
        int returnValue = 0;
        while (returnValue < itemList.size()) {
            if (itemList.get(returnValue).getDboID().equals(cObj))
                return returnValue;
            returnValue++;
        }
        return returnValue;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            return ((dbObject) resultValue).getDesc();
        }

        // Runs off the UI thread; an item matches when the lowercased constraint occurs in the
        // lowercased description or in that description after NFD decomposition and removal of
        // non-ASCII marks, so cafe matches Café.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                // suggestions gets a new list on every filter run, so a list already published
                // is never refilled here.
                suggestions = new ArrayList<dbObject>();
                for (dbObject object : itemsAll) {
                    String string1 = Normalizer.normalize(object.getDesc().toLowerCase(), Normalizer.Form.NFD);
                    String string2 = string1.replaceAll("[^\\p{ASCII}]", "");

                    if (object.getDesc().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                        string2.contains(constraint.toString().toLowerCase()))
                        suggestions.add(object);
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint returns empty results with count 0, which publishResults
                // ignores.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The list changes only with at least one match and a query of three or more
            // characters; otherwise the items last shown stay.
            if (results != null && results.count > 0 && constraint.length()> 2) {
                clear();
                for (Object objectResult : (ArrayList<dbObject>) results.values) {
                    add((dbObject) objectResult);

                }
                notifyDataSetChanged();
            }
        }
    };
}
