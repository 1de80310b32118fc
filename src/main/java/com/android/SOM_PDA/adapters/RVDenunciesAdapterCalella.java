/*
 * Backs a RecyclerView with the denuncies found in the ResultadoValidacion that
 * SingletonResValidacioTicket returns from getRvtAddPantalla: each row shows street and number,
 * then the time, both at a fixed 24 sp text size. The result object is captured in the
 * constructor, and taps on a row reach an optional ItemClickListener with the view and its adapter
 * position.
 */
package com.android.SOM_PDA.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.SOM_PDA.Entities.ResultadoValidacion;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.SingletonResValidacioTicket;

public class RVDenunciesAdapterCalella
        extends RecyclerView.Adapter<RVDenunciesAdapterCalella.ViewHolder> {

    /**
     * final and taken once from the singleton, so getItemCount and onBindViewHolder always read
     * the same ResultadoValidacion; its listaDenuncias must be non-null before the list is shown.
     */
    private final ResultadoValidacion objVT;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private int width_tv;

    public class ViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView tvDenunciaCarrer;
        TextView tvDenunciaTemp;
        View myView;

        ViewHolder(View view) {
            super(view);
            tvDenunciaCarrer = view.findViewById(R.id.tvDenunciaCarrer);
            tvDenunciaTemp   = view.findViewById(R.id.tvDenunciaMinuts);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Nothing happens on tap until setClickListener has been called.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    public RVDenunciesAdapterCalella(Context ctx, int width)
    {
        this.mInflater = LayoutInflater.from(ctx);
        SingletonResValidacioTicket lResVT = SingletonResValidacioTicket.getInstance();
        objVT  = lResVT.getRvtAddPantalla();
        width_tv = width;
    }

    @NonNull
    @Override
    public RVDenunciesAdapterCalella.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_denuncies, parent, false);
        RVDenunciesAdapterCalella.ViewHolder viewHolder =
                new RVDenunciesAdapterCalella.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RVDenunciesAdapterCalella.ViewHolder holder, int position) {

        // getCarrer and getNumero are joined by a space; a null value shows as the text null
        // because string concatenation converts it.
        String carrer = objVT.ResultadoValidacion.listaDenuncias.get(position).getCarrer()+ " "
                      + objVT.ResultadoValidacion.listaDenuncias.get(position).getNumero();
        String temps  = objVT.ResultadoValidacion.listaDenuncias.get(position).getHora();

        holder.tvDenunciaCarrer.setText(carrer);
        // Widths are in pixels: the street view gets width plus 100 and the time view width minus
        // 100, so width 250 gives 350 and 150.
        holder.tvDenunciaCarrer.setWidth(width_tv+100);
        holder.tvDenunciaTemp.setText(temps);
        holder.tvDenunciaTemp.setWidth(width_tv-100);

        holder.tvDenunciaCarrer.setTextSize(24);
        holder.tvDenunciaTemp.setTextSize(24);
    }

    @Override
    public int getItemCount() {
        return objVT.ResultadoValidacion.listaDenuncias.size();
    }

    public String getItem(int id) {
        // Returns only the street of the entry, not the whole object.
        return objVT.ResultadoValidacion.listaDenuncias.get(id).getCarrer();
    }
    public void setClickListener(RVDenunciesAdapterCalella.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

}
