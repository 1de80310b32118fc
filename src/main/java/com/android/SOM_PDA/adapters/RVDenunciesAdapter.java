/*
 * Backs a RecyclerView listing the denuncies held by the shared SingletonResValidacioTicket
 * result: each row shows the street with its number and the time, on two text views whose widths
 * derive from a width given at construction. Row taps go through the ViewHolder to an optional
 * ItemClickListener, which receives the tapped view and its adapter position.
 */
package com.android.SOM_PDA.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.SOM_PDA.R;
import com.android.SOM_PDA.ResultValidacioTicket;
import com.android.SOM_PDA.SingletonResValidacioTicket;

public class RVDenunciesAdapter
        extends RecyclerView.Adapter<RVDenunciesAdapter.ViewHolder>{

    /**
     * Read once in the constructor; if the singleton later returns a different object, this
     * adapter keeps the old one, and item count and binding follow only this reference.
     */
    private ResultValidacioTicket.ObjValidarTicket objVT;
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
            // Taps are dropped when no listener has been set; getAdapterPosition can be
            // RecyclerView.NO_POSITION if the item was removed in the meantime.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    public RVDenunciesAdapter(Context ctx, int width)
    {
        this.mInflater = LayoutInflater.from(ctx);
        SingletonResValidacioTicket lResVT = SingletonResValidacioTicket.getInstance();
        objVT = lResVT.getObjValidacioTicket();
        width_tv = width;
    }

    @NonNull
    @Override
    public RVDenunciesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_denuncies, parent, false);
        RVDenunciesAdapter.ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Street and number are joined by one space, e.g. carrer Major and numero 12 give Major
        // 12.
        String carrer = objVT.l_denunciesVT.get(position).carrer + " "
                      + objVT.l_denunciesVT.get(position).numero;

        String temps  =  objVT.l_denunciesVT.get(position).hora;

        holder.tvDenunciaCarrer.setText(carrer);
        // The street column is widened by 100 pixels and the time column narrowed by 100, e.g.
        // width 300 gives 400 and 200.
        holder.tvDenunciaCarrer.setWidth(width_tv+100);
        holder.tvDenunciaTemp.setText(temps);
        holder.tvDenunciaTemp.setWidth(width_tv-100);

        holder.tvDenunciaCarrer.setTextSize(24);
        holder.tvDenunciaTemp.setTextSize(24);
    }

    @Override
    public int getItemCount() {
        return objVT.l_denunciesVT.size();
    }

    public String getItem(int id) {
        return objVT.l_denunciesVT.get(id).carrer;
    }
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

}
