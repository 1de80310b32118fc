/*
 * Builds one list row per position from three parallel arrays: matCarrer, dataProposta and
 * imageId. The items array passed to ArrayAdapter sets the row count. pos is only stored and
 * returned by its accessors.
 */
package com.android.SOM_PDA.Grua;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.SOM_PDA.R;

public class NotifiacionsList extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] matCarrer;
    private final String[] dataProposta;
    private final Integer[] imageId;
    private int pos;

    public NotifiacionsList(Activity context, String[] items,
                            String[] matCarrer, String[] dataProposta, Integer[] imageId, int pos) {
        super(context, R.layout.list_notificacions_grua, items);

        this.context=context;
        this.matCarrer=matCarrer;
        this.dataProposta=dataProposta;
        this.imageId=imageId;
        this.pos=pos;

    }

    public int getPos() {return pos;}

    public void setPos(int pos) {this.pos = pos;}


    /**
     * Inflates a new row on every call and never reuses view. Each array must be at least as long
     * as items. A shorter array throws inside the try block, and both texts are then blanked. A
     * null entry leaves the layout's default for that view.
     */
    public View getView(int position, View view, ViewGroup parent ) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView= inflater.inflate(R.layout.list_notificacions_grua, null, true);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.txt);
        TextView txtData = (TextView) rowView.findViewById(R.id.txtData);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.img);
        try {
            if (matCarrer[position]!=null)
                txtTitle.setText(matCarrer[position]);
            if (dataProposta[position]!=null)
                txtData.setText(dataProposta[position]);
            if (imageId[position]!=null)
                imageView.setImageResource(imageId[position]);
        } catch (Exception e){
            txtTitle.setText("");
            txtData.setText("");
        }
        // Sets SomGruaNotificacions.END_LOAD to "ok" each time a row is built, even when the row
        // failed.
        SomGruaNotificacions.END_LOAD="ok";
        return rowView;
    }
}
