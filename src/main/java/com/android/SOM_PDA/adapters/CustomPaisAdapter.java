/*
 * Fills a spinner with country codes, each row showing the code next to a flag drawable named pi_
 * plus the lowercased code. The final position hides the flag and enlarges and top-aligns its
 * text, and position 4 also shows a second text view. Every row is inflated afresh. Any exception
 * while binding is swallowed, and the row is returned in whatever state it reached.
 */
package com.android.SOM_PDA.adapters;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.SOM_PDA.R;

public class CustomPaisAdapter extends BaseAdapter {
    Context context;
    int[] flags;
    String[] countryNames;
    LayoutInflater inflter;

    public CustomPaisAdapter(Context applicationContext, String[] countryNames) {
        this.context = applicationContext;
        this.flags = flags;

        this.countryNames = countryNames;
        inflter = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return countryNames.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        view = inflter.inflate(R.layout.custom_spinner_flags, null);
        try {
            String resName="@drawable/pi_"+countryNames[i].toLowerCase();  // pi_de
            int id = 0;
            try {
                // getIdentifier returns 0 when no drawable matches, so an unknown code gives an id
                // of 0 rather than an exception.
                id = context.getResources().getIdentifier(resName , "drawable", context.getPackageName());
            }
            catch (Exception e) {
                // This rethrow sits inside the outer try, so it is caught below and the row keeps
                // the layout's default text.
                throw new RuntimeException(e);
            }
            countryNames[i].toLowerCase().equals("gr");
            LinearLayout ll = view.findViewById(R.id.ll_cusom_spiner);
            TextView nomPais = (TextView) view.findViewById(R.id.textView);
            TextView nomPais10 = (TextView) view.findViewById(R.id.textView67);

            ImageView icon = (ImageView) view.findViewById(R.id.imageView);
            icon.setMinimumHeight(70);
            Log.e("PAIS: ", countryNames[i].toLowerCase());
            // The last entry has no flag and shows its text larger
            if(i==(getCount()-1)  ) {
                icon.setVisibility(View.GONE);
                ll.setLayoutParams(ll.getLayoutParams());
                nomPais.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23.0f);
                nomPais.setGravity(Gravity.TOP);
            }else{
                icon.setImageResource(id);
            }
            // Position 4 is checked apart from the last-row branch. With five codes, index 4 is
            // both, so its flag is hidden and the extra text is also shown.
            if(i==4){
                try {
                    nomPais10.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            nomPais.setText(countryNames[i]);
        }
        catch (Exception e){

        }

        return view;
    }
}
