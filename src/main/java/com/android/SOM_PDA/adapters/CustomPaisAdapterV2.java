/*
 * Binds a spinner of SiglaPais entries, each row showing the entry's code and a flag drawable
 * resolved by name from pi_ plus the lowercased code. The last position drops the flag and
 * enlarges and top-aligns its label, and position 4 also reveals a second text view. A code
 * matching MatriculaUtils.SiglaPaisEnum.DESCONOCIDO shows an empty label. Rows are inflated on
 * every call, and binding errors are swallowed, so a failed row comes back partly filled.
 */
package com.android.SOM_PDA.adapters;

import android.content.Context;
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
import com.android.SOM_PDA.beans.SiglaPais;
import com.android.SOM_PDA.utilities.MatriculaUtils;

import java.util.List;

public class CustomPaisAdapterV2 extends BaseAdapter {
    Context context;
    int[] flags;
    List<SiglaPais> siglasPaisList;
    LayoutInflater inflter;

    public CustomPaisAdapterV2(Context applicationContext, List<SiglaPais> siglasPaisList) {
        this.context = applicationContext;
        this.siglasPaisList = siglasPaisList;
        inflter = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return siglasPaisList.size();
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
            String resName="@drawable/pi_"+siglasPaisList.get(i).getSiglaPais().toLowerCase();  // pi_de
            int id = 0;
            try {
                // Yields 0 when no drawable has that name, and that 0 is what the icon receives in
                // the else branch.
                id = context.getResources().getIdentifier(resName , "drawable", context.getPackageName());
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }

            LinearLayout ll = view.findViewById(R.id.ll_cusom_spiner);
            TextView nomPais = (TextView) view.findViewById(R.id.textView);
            TextView nomPais10 = (TextView) view.findViewById(R.id.textView67);

            ImageView icon = (ImageView) view.findViewById(R.id.imageView);
            icon.setMinimumHeight(70);

            // The last entry has no flag and shows its text larger
            if(i==(getCount()-1)  ) {
                icon.setVisibility(View.GONE);
                ll.setLayoutParams(ll.getLayoutParams());
                nomPais.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23.0f);
                nomPais.setGravity(Gravity.TOP);
            }else{
                icon.setImageResource(id);
            }
            // With five entries, index 4 is also the last row, so both the flag-hiding branch and
            // the extra text apply to it.
            if(i==4){
                try {
                    nomPais10.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            nomPais.setText(siglasPaisList.get(i).getSiglaPais());
            // Uppercasing before the comparison makes a code stored in lowercase match the same as
            // its uppercase form. The blanking runs after setText, so it overrides the code just
            // written.
            String siglaUppercase = siglasPaisList.get(i).getSiglaPais().toUpperCase();
            if(siglaUppercase.equals(MatriculaUtils.SiglaPaisEnum.DESCONOCIDO.value)){
                nomPais.setText("");
            }
            siglaUppercase.equals("GR");
        }
        catch (Exception e){

        }

        return view;
    }
}
