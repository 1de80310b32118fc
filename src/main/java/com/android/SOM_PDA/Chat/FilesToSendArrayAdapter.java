/*
 * Adapter for the list of files waiting to be sent, where each row shows a name and a close
 * button. The constructor copies the given list into mIdMap, keyed by position, and getView reads
 * the name from that map. Rows reuse convertView when one is available. A close tap calls the
 * host's deleteFromOut with the row's name, but only if the context passed to the constructor
 * implements OnDeleteFromOutListener.
 */
package com.android.SOM_PDA.Chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.SOM_PDA.R;

import java.util.HashMap;
import java.util.List;

/**
 * Each row shows a pending file name with a close button that asks its host (MainChat or
 * DadesAvisActivity) to remove that name.
 */
public class FilesToSendArrayAdapter extends ArrayAdapter<String> {
    /**
     * Implemented by the screens that stage files to send; the close button calls it with the
     * file name.
     */
    public interface OnDeleteFromOutListener {
        void deleteFromOut(String nomFitxer);
    }

    /**
     * Filled once in the constructor, so the names shown and deleted come from the list as it was
     * at construction.
     */
    HashMap<Integer, String> mIdMap = new HashMap<Integer, String>();
    Context context;

    public FilesToSendArrayAdapter(Context context, int textViewResourceId,
                                   List<String> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        for (int i = 0; i < objects.size(); i++) {
            mIdMap.put(i, objects.get(i));
        }
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, and hasStableIds reports these ids as stable.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.list_item_chat_add_file, parent, false);
        }

        TextView tv_add_file = (TextView) convertView.findViewById(R.id.tv_add_file);
        final Button btn_close = (Button) convertView.findViewById(R.id.btn_close);

        // When the map is empty, the row is returned with whatever contents the inflated or reused
        // view already had.
        if (mIdMap.size() > 0) {
            tv_add_file.setText(mIdMap.get(position).toString());
            tv_add_file.setTextSize(23);
            tv_add_file.setTextColor(Color.BLACK);
            tv_add_file.setTypeface(null, Typeface.BOLD);
            btn_close.setVisibility(View.VISIBLE);
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(context instanceof OnDeleteFromOutListener) {
                        ((OnDeleteFromOutListener) context).deleteFromOut(mIdMap.get(position));
                    }
                }
            });
        }

        return convertView;
    }
}
