/*
 * Lists TramoPda items as rows showing a description and a somid. Tapping a row hands that item to
 * the hosting activity through setTramoPda. The activity must therefore be a ZBSearch for clicks
 * to work.
 */
package com.android.SOM_PDA.CarregaDescarrega;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.TramoPda;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.ZBSearch;

import java.util.List;

public class CustomTramosPdaAdapter extends ArrayAdapter<TramoPda> {

    private Activity context ;

    private List<TramoPda> data ;



    public CustomTramosPdaAdapter(Activity context, List<TramoPda> data) {
        // Resource id 0 is unused because getView inflates its own layout. The same list backs the
        // adapter and is read by index in getView.
        super(context, 0, data);

        this.context = context ;

        this.data = data ;


    }


    /**
     * These three overrides only delegate to ArrayAdapter.
     */
    @Override
    public int getCount() {

        return super.getCount();
    }

    @Override
    public TramoPda getItem(int position) {

        return super.getItem(position) ;
    }

    @Override
    public int getPosition(TramoPda item) {

        return super.getPosition(item);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        int layoutId = R.layout.custom_tramo_pda_list_item;
        // Each call inflates a new row and ignores convertView, so rows are never recycled.
        @SuppressLint("ResourceType") View rowView = inflater.inflate(layoutId, parent, false);
        // The context is cast to ZBSearch when the row is clicked; any other host throws
        // ClassCastException.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ( (ZBSearch)context ).setTramoPda(data.get(position));
            }
        });

        TextView textDesc = ((TextView) rowView.findViewById(R.id.tramo_desc));
        textDesc.setText(data.get(position).getDescription());

        TextView textNum = ((TextView) rowView.findViewById(R.id.tramo_num));
        // The value is converted to text first, because passing a number to setText would be read
        // as a string resource id.
        textNum.setText(String.valueOf(data.get(position).getSomid()));


        return rowView;
    }


}
