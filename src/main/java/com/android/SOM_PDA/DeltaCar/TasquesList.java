/*
 * Adapts a list of DeltaCar tasks into list rows. It keeps only the tasks whose deleted flag is
 * "0" in its own list, and it sizes and indexes every row from that filtered list. Each row shows
 * the street, the plate and a reformatted timestamp. It highlights new, unread and currently
 * selected tasks, and it shows an animated label when the task carries text for it. Row clicks and
 * the map and cancel buttons first write the chosen task into the SingletonTasquesDeltaCar shared
 * state, then call the hosting DeltaCarNotificacions activity to switch fragments, so that
 * activity reads the state after the adapter sets it.
 */
package com.android.SOM_PDA.DeltaCar;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.android.SOM_PDA.R;
import com.beans.TascaDeltaCar;

import java.util.ArrayList;
import java.util.List;

public class TasquesList extends ArrayAdapter<TascaDeltaCar> {

    /**
     * The hosting activity; it inflates rows, supplies strings, and is cast to
     * DeltaCarNotificacions in the click listeners.
     */
    private final Activity context;
    /**
     * Alpha given to the map and cancel buttons so they are drawn partly transparent.
     */
    private static final float ALFA = .8f;

    /**
     * Filtered copy built in the constructor; getCount, getView and setPos all index this list,
     * not the list handed to the superclass.
     */
    private final List<TascaDeltaCar> deltaCarTasques;
    private int pos;

    public int getPos() {
        return pos;
    }

    /**
     * pos indexes the filtered list; the field is assigned before the lookup, so an out-of-range
     * value is stored and then the lookup throws IndexOutOfBoundsException.
     */
    public void setPos(int pos) {
        this.pos = pos;
        deltaCarTasques.get(pos).setSelected(true);
    }

    public TasquesList(Activity context, List<TascaDeltaCar> deltaCarTasquesArray, int pos) {
        super(context, R.layout.custom_view_deltacar, deltaCarTasquesArray);
        this.deltaCarTasques = new ArrayList<>();
        this.pos = pos;
        this.context = context;

        // Tasks whose deleted flag is anything other than "0" are left out; a null flag throws a
        // NullPointerException here.
        for (int i = 0; i < deltaCarTasquesArray.size(); i++) {
            if (deltaCarTasquesArray.get(i).getIsDeleted().equals("0"))
                deltaCarTasques.add(deltaCarTasquesArray.get(i));
        }

    }


    /**
     * Reports the filtered size, so rows are only requested for tasks kept by the constructor.
     */
    @Override
    public int getCount() {
        return deltaCarTasques.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        final View rowViewDeltaCar = inflater.inflate(R.layout.custom_view_deltacar, null, true);

        final TascaDeltaCar thisTasckDeltaCar = deltaCarTasques.get(position);
        final TextView tvDotReaded = (TextView) rowViewDeltaCar.findViewById(R.id.tvDotReaded);
        final RelativeLayout rlDeltaCarItem = (RelativeLayout) rowViewDeltaCar.findViewById(R.id.rlDeltaCarItem);


        final RelativeLayout llTextoDenunciado = (RelativeLayout) rowViewDeltaCar.findViewById(R.id.llTextoDenunciado);
        final TextView tvTextoDenunciado = (TextView) rowViewDeltaCar.findViewById(R.id.tvTextoDenunciado);

        // The label row is made visible only when the task has non-empty text; otherwise it keeps
        // the visibility the layout gives it.
        if (thisTasckDeltaCar.getTextoDenunciado() != null && thisTasckDeltaCar.getTextoDenunciado().length() > 0) {
            llTextoDenunciado.setVisibility(View.VISIBLE);

            String start = context.getString(R.string.label_denunciant) + " : " ;
            tvTextoDenunciado.setText(start + thisTasckDeltaCar.getTextoDenunciado());
            tvTextoDenunciado.setTextIsSelectable(false);

            // Animates a fraction from 0 to 1 over 1225 ms and blends the two parsed colors by it
            // on each frame, so the label color sweeps once from the first color to the second
            // each time the row is bound; nothing repeats the animator.
            ValueAnimator colorAnimation = ValueAnimator.ofFloat(0, 1);

            colorAnimation.setDuration(1225);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // fraction = 0 - 1
                    float fraction = (float) animator.getAnimatedValue();
                    int colorBlend = ColorUtils.blendARGB(Color.parseColor("#ff7133"), Color.parseColor("#d1ff33"), fraction);
                    tvTextoDenunciado.setTextColor(colorBlend);
                }
            });

            colorAnimation.start();
            tvTextoDenunciado.setBackgroundColor(Color.parseColor("#000000"));
            tvTextoDenunciado.setTextSize(11);
        }

        if (thisTasckDeltaCar.getNew())
            rlDeltaCarItem.setBackgroundColor(Color.GRAY);
        int colorText = Color.WHITE;
        float siz = 1;
        // A new, unread task gets blue text stretched to 1.2 times its width; a read task keeps
        // white text at scale 1 and hides the unread dot; a task that is neither new nor read
        // keeps white text and a visible dot.
        if (thisTasckDeltaCar.getNew() && !thisTasckDeltaCar.getReaded()) {
            colorText = Color.BLUE;
            siz = 1.2f;
        } else if (thisTasckDeltaCar.getReaded()) {
            tvDotReaded.setVisibility(View.INVISIBLE);
        }
        final TextView tvDeltaCarMatricula = (TextView) rowViewDeltaCar.findViewById(R.id.tvDeltaCarMatricula);
        tvDeltaCarMatricula.setTextColor(colorText);
        tvDeltaCarMatricula.setTextScaleX(siz);

        final TextView tvDeltaCarTemp = (TextView) rowViewDeltaCar.findViewById(R.id.tvDeltaCarTemp);
        tvDeltaCarTemp.setTextColor(colorText);
        tvDeltaCarTemp.setTextScaleX(siz);

        final TextView tvDeltaCarCarrer = (TextView) rowViewDeltaCar.findViewById(R.id.tvDeltaCarCarrer);
        tvDeltaCarCarrer.setTextColor(colorText);
        tvDeltaCarCarrer.setTextScaleX(siz);


        final LinearLayout llTascaDeltaCar = (LinearLayout) rowViewDeltaCar.findViewById(R.id.ll_tasca_delta_car);
        String carrer = deltaCarTasques.get(position).getNomcarrer();
        // getDate must follow the fixed character layout that formatTempPerTv slices.
        String temp = formatTempPerTv(deltaCarTasques.get(position).getDate());
        String matricula = deltaCarTasques.get(position).getMatricula();

        tvDeltaCarCarrer.setText(carrer);
        tvDeltaCarMatricula.setText(matricula);
        tvDeltaCarTemp.setText(temp);

        Button bDeltaCarMap = (Button) rowViewDeltaCar.findViewById(R.id.bDeltaCarMap);
        // setAlpha exists only from API 11, so older devices keep the button fully opaque.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            bDeltaCarMap.setAlpha(ALFA);
        }

        //Listerner a tota la tasca
        llTascaDeltaCar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The task must be stored before copyFotosFromPathToSelectedImages below, which
                // reads it back from the singleton; marking it read in both the activity and the
                // singleton keeps the two in step before the adapter is notified for this
                // position.
                SingletonTasquesDeltaCar.getInstance().setTascaMostraFotos(deltaCarTasques.get(position));
                ((DeltaCarNotificacions) context).updateTaskAsReaded(deltaCarTasques.get(position).getCodi());
                SingletonTasquesDeltaCar.getInstance().setReadedTask(deltaCarTasques.get(position).getCodi());
                ((DeltaCarNotificacions) context).copyFotosFromPathToSelectedImages(SingletonTasquesDeltaCar.getInstance().getTascaMostraFotos());
                ((DeltaCarNotificacions) context).changeFragmentToGalery();
                ((DeltaCarNotificacions) context).notifyAdapter(position);
            }
        });
        bDeltaCarMap.setTypeface(null, Typeface.BOLD);
        //Botó que obra el fragment de mapes amb la tasca seleccionada.
        bDeltaCarMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((DeltaCarNotificacions) context).updateTaskAsReaded(deltaCarTasques.get(position).getCodi());
                SingletonTasquesDeltaCar.getInstance().setReadedTask(deltaCarTasques.get(position).getCodi());
                // The map fragment opened next takes its task from the singleton, so the task is
                // set before changeFragmentToMapa.
                SingletonTasquesDeltaCar.getInstance().setTascaDeltaCarMapa(deltaCarTasques.get(position));
                ((DeltaCarNotificacions) context).changeFragmentToMapa();

            }
        });

        //Botó que desencadena la cancelació de tasca.
        Button bDeltaCarCancelar = (Button) rowViewDeltaCar.findViewById(R.id.bDeltaCarCancelar);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            bDeltaCarCancelar.setAlpha(ALFA);
        }
        bDeltaCarCancelar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Only this listener checks the host type; the row and map listeners cast the
                // context directly.
                if (context instanceof DeltaCarNotificacions) {
                    // Stores the task to cancel and the selected item in the singleton, then asks
                    // the activity to refresh this position so the selected styling further down
                    // applies to the row.
                    SingletonTasquesDeltaCar.getInstance().setTascaToCansel(deltaCarTasques.get(position));
                    ((DeltaCarNotificacions) context).setDeletedTask(deltaCarTasques.get(position).getCodi());
                    ((DeltaCarNotificacions) context).changeFragmentToCancel();
                    final TascaDeltaCar selectedItem = deltaCarTasques.get(position);
                    SingletonTasquesDeltaCar.getInstance().setTascaSelectedItem(selectedItem);
                    ((DeltaCarNotificacions) context).notifyAdapter(position);
                }
            }
        });

        // Selection is decided by equals against the singleton's selected item, so after a cancel
        // click that row is drawn dark gray with a larger yellow plate.
        if (deltaCarTasques.get(position).equals(SingletonTasquesDeltaCar.getInstance().getTascaSelectedItem())) {

            rlDeltaCarItem.setBackgroundColor(Color.DKGRAY);
            llTascaDeltaCar.setBackgroundColor(Color.DKGRAY);
            tvDeltaCarMatricula.setTextSize(30);
            tvDeltaCarMatricula.setTextColor(Color.YELLOW);

            // Clamps the index to the last filtered position, then flags the task at that index in
            // the singleton's own task list as selected, using a position that comes from this
            // adapter's filtered list.
            int index = position;
            if (index >= deltaCarTasques.size())
                index = deltaCarTasques.size() - 1;

            SingletonTasquesDeltaCar.getInstance().getTasckDeltaCar().get(index).setSelected(true);

        } else {
            rlDeltaCarItem.setBackgroundColor(Color.BLACK);
            tvDeltaCarMatricula.setTextSize(25);
        }
        return rowViewDeltaCar;
    }

    /**
     * Rebuilds the timestamp from fixed positions: characters 4-5 give the month, 6-7 the day, 8-9
     * the hour, 10-11 the minutes and 12 onward the seconds, and the first four are dropped, so
     * "YYYYMMDDhhmmss" yields "DD/MM hh:mm:ss". A string shorter than 12 characters throws
     * StringIndexOutOfBoundsException.
     */
    private String formatTempPerTv(String temp) {
        String day = temp.substring(6, 8);
        String month = temp.substring(4, 6);
        String hour = temp.substring(8, 10);
        String minuts = temp.substring(10, 12);
        String seconds = temp.substring(12);
        return day + "/" + month + " " + hour + ":" + minuts + ":" + seconds;

    }
}
