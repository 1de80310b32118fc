/*
 * Renders each notice in the list as one row showing its subject, its coordinates, its file count
 * and a short date. A tapped row hands its notice to `HistoricAvisActivity.openHistoricDetail`,
 * but only when the hosting activity is that class. Rows are inflated anew on every `getView` call
 * and read straight from the list passed to the constructor.
 */
package com.android.SOM_PDA.AVISOS;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.SOM_PDA.R;

import java.util.List;

public class AdapterHistoricList extends ArrayAdapter<Avisos.Avis>
{
    private Activity context;
    private List<Avisos.Avis> list;

    public AdapterHistoricList(Activity context, int resource, List<Avisos.Avis> objects)
    {
        super(context, resource, objects);
        this.context = context;
        this.list = objects;
    }

    @Override
    public int getCount()
    {
        return super.getCount();
    }
    @Override
    public int getPosition(Avisos.Avis item)
    {
        return super.getPosition(item);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call and `convertView` is never reused, so no state from
        // an earlier row can leak into this one.
        View rowView=inflater.inflate(R.layout.adapter_avisos_historic_list, parent, false);
        TextView txtAsunto = rowView.findViewById(R.id.tv_aviso_asunto);
        TextView txtLocalitzacio = rowView.findViewById(R.id.tv_aviso_location);

        TextView txtDate = rowView.findViewById(R.id.tv_aviso_date);
        TextView txtArxius = rowView.findViewById(R.id.tv_aviso_files);

        Avisos.Avis item = list.get(position);

        txtAsunto.setTextSize(20);
        String avis_asunto = item.asunto;
        // Long subjects keep their end, not their start: a 30-character subject becomes "..."
        // followed by its last 26 characters.
        if(avis_asunto.length() > 26)
            avis_asunto = "..." + avis_asunto.substring(avis_asunto.length() - 26);
        txtAsunto.setTextColor(Color.WHITE);
        txtAsunto.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
        txtAsunto.setText(avis_asunto);

        txtLocalitzacio.setTextSize(10);
        // Coordinates are shown only when the longitude string is longer than 5 characters;
        // otherwise the location view keeps whatever text the layout gives it.
        if(item.longitude.length() > 5) txtLocalitzacio.setText(item.latitude + ", " + item.longitude);
        // The file label and the larger location text appear only for notices with at least one
        // attached file.
        if(item.fitxers.size() > 0){
            txtLocalitzacio.setTextSize(12);
            txtArxius.setText(context.getResources().getString(R.string.str_avisos_files) + " - " + item.fitxers.size());
        }

        txtDate.setTextSize(18);
        txtDate.setText(formatedDate(item.date));

        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A click does nothing under any other host activity.
                if(context instanceof HistoricAvisActivity){
                    ((HistoricAvisActivity)context).openHistoricDetail(item);
                }
            }
        });

        return rowView;
    }

    /**
     * The input must be a fixed-width `yyyyMMddHHmmss` string, as written by
     * `AvisosDataBaseConsultas.getDate`. Characters 6–8 give the day, 4–6 the month, 8–10 the hour
     * and 10–12 the minute, so the year and seconds are dropped. Input shorter than 12 characters
     * throws `StringIndexOutOfBoundsException`.
     */
    public static String formatedDate(String input_date){
        return input_date.substring(6,8) + "/"+ input_date.substring(4,6) + " " + input_date.substring(8,10) + ":"+ input_date.substring(10,12);
    }


}
