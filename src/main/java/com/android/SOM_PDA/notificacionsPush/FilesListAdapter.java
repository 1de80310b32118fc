/*
 * Lists attachment names in ContestarNotificacioPush. Tapping a name calls that activity's
 * showFile with the row's MessageFile, so the adapter's context must be that activity.
 */
package com.android.SOM_PDA.notificacionsPush;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.SOM_PDA.R;

import java.util.List;

class FilesListAdapter extends ArrayAdapter<MessageFile> {

    private final Activity context;
    List<MessageFile> files;

    public FilesListAdapter(Activity context, List<MessageFile> files) {
        super(context, R.layout.file_item_for_list, files);

        this.context = context;
        this.files = files;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // Inflates a new row on every call without reusing the passed view; attachToRoot has no
        // effect because the root is null.
        View rowView= inflater.inflate(R.layout.file_item_for_list, null,true);

        TextView txtPregunta = (TextView) rowView.findViewById(R.id.tvFileDetail);
        txtPregunta.setText(files.get(position).fileName);
        txtPregunta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               ((ContestarNotificacioPush)context).showFile(files.get(position));
            }
        });

        return rowView;
    }


}
