/*
 * Backs a RecyclerView with the tickets of the ObjValidarTicket held by
 * SingletonResValidacioTicket. For each row it looks up a zone description through UtlButlleti
 * with IniciBBDD.dt, trims the start and end timestamps to their hour and minute, and shows a
 * remaining-minutes figure in parentheses, red when it is negative and green otherwise. trimDate
 * and getMinutsRestants are the helpers the binding relies on, and taps go to an optional
 * ItemClickListener.
 */
package com.android.SOM_PDA.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.UtlButlleti;
import com.android.SOM_PDA.IniciBBDD;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.ResultValidacioTicket;
import com.android.SOM_PDA.SingletonResValidacioTicket;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RVTicketsAdapter
        extends RecyclerView.Adapter<RVTicketsAdapter.ViewHolder>{

    /**
     * Captured once in the constructor from the singleton; a later replacement there is not seen
     * by this adapter.
     */
    private final ResultValidacioTicket.ObjValidarTicket objVT;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    private long ttime;
    private String r_minuts_pagats;
    private int width_tv;
    private Context ctx;


    public class ViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView myTextViewZona;
        TextView myTextViewMinuts;
        TextView myTextTicketMinutsFrom;
        TextView myTextTicketMinutsTo;
        View myView;

        ViewHolder(View view) {
            super(view);
            myTextViewZona          = view.findViewById(R.id.tvTicketZona);
            myTextViewMinuts        = view.findViewById(R.id.tvTicketMinuts);
            myTextTicketMinutsFrom  = view.findViewById(R.id.tvTicketMinutsFrom);
            myTextTicketMinutsTo    = view.findViewById(R.id.tvTicketMinutsTo);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    public RVTicketsAdapter(Context context, int width)
    {
        this.mInflater = LayoutInflater.from(context);
        this.objVT = SingletonResValidacioTicket.getInstance().getObjValidacioTicket();
        this.r_minuts_pagats = context.getString(R.string.zb_minutos_pagados);
        this.ctx = context;
        this.width_tv = width;
        ttime = Calendar.getInstance().getTimeInMillis();
    }

    @NonNull
    @Override
    public RVTicketsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.rv_tickets, parent, false);
        RVTicketsAdapter.ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        String minuts            = objVT.l_ticketsVT.get(position).zonaSomId;
        String temps             = objVT.l_ticketsVT.get(position).tiempoInicio;
        String temps_trim_start  = trimDate(temps);
        String temps_end         = objVT.l_ticketsVT.get(position).tiempoFin;
        String temps_trim_end    = trimDate(temps_end);
        String minuts_pagats     = objVT.l_ticketsVT.get(position).minutosPagados;

        String restants = getMinutsRestants(trimDate(objVT.l_ticketsVT.get(position).tiempoFin));

        int colorVerd      = ctx.getResources().getColor(R.color.text_green);

        String zonaDesc    = UtlButlleti.getZonaDesc(objVT.l_ticketsVT.get(position).zonaSomId, IniciBBDD.dt);


        holder.myTextViewZona.setText(zonaDesc);
        holder.myTextViewMinuts.setText("(" + restants + ")");
        holder.myTextTicketMinutsFrom.setText(trimDate(objVT.l_ticketsVT.get(position).tiempoInicio));
        holder.myTextTicketMinutsTo.setText(trimDate(objVT.l_ticketsVT.get(position).tiempoFin));

        // A minus sign marks a time already past, shown in red; an empty string from a failed
        // parse has no minus, so it is shown in green as ().
        if(restants.contains("-"))
            holder.myTextViewMinuts.setTextColor(ctx.getResources().getColor(R.color.text_red));
        else holder.myTextViewMinuts.setTextColor(colorVerd);

        // Both the zone and the minutes views get exactly the given width in pixels and 24 sp
        // text.
        holder.myTextViewZona.setWidth(width_tv);
        holder.myTextViewMinuts.setWidth(width_tv);
        holder.myTextViewZona.setTextSize(24);
        holder.myTextViewMinuts.setTextSize(24);
    }

    @Override
    public int getItemCount() {
        return objVT.l_ticketsVT.size();
    }


    /**
     * Keeps the text between the first T and the last colon, dropping the date and the seconds: a
     * value ending in T10:15:30 gives 10:15. With no T the cut starts at index 0; with no colon,
     * or with the last colon before the T, substring throws StringIndexOutOfBoundsException.
     */
    private String trimDate(String pData)
    {
        int dataIndexO = pData.indexOf("T");
        int dataIndexF = pData.lastIndexOf(":");

        return pData.substring(dataIndexO+1,dataIndexF);
    }


    public String getItem(int id) {
        // Returns the paid-minutes string of the ticket at that position, not the ticket itself.
        return objVT.l_ticketsVT.get(id).minutosPagados;
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Parses pTemps with the pattern yyyy/MM/dd HH:mm in the default locale and time zone,
     * subtracts the current time and divides by 60000, truncating toward zero: an end 150 seconds
     * ahead gives 2, one 90 seconds past gives -1, and one 30 seconds past gives 0. A null or
     * non-matching string makes parse throw, and the catch returns an empty string.
     */
    private String getMinutsRestants(String pTemps)
    {
        String returnVal = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        try
        {
            long timeLimit = sdf.parse(pTemps).getTime();
            long ret_ttime = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
            ret_ttime = (timeLimit - ret_ttime) / (60*1000);
            returnVal = String.valueOf(ret_ttime);
        }
        catch (Exception e)
        {
            returnVal = "";
        }
        return returnVal;

    }
}
