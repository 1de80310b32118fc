/*
 * Backs a RecyclerView with the tickets of the ResultadoValidacion returned by getRvtAddPantalla
 * on SingletonResValidacioTicket. Each row shows a tariff description looked up through
 * UtlButlleti with IniciBBDD.dt, the minutes remaining until getTiempoFin in parentheses, coloured
 * by sign, and the raw start and end strings. The result object is fixed at construction, and taps
 * on a row reach an optional ItemClickListener with the view and its adapter position.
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
import com.android.SOM_PDA.Entities.ResultadoValidacion;
import com.android.SOM_PDA.IniciBBDD;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.SingletonResValidacioTicket;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RVTicketsAdapterCalella
        extends RecyclerView.Adapter<RVTicketsAdapterCalella.ViewHolder> {

    /**
     * final and read once, so getItemCount and every bind use this same listaTickets.
     */
    private final ResultadoValidacion objVT;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private String r_minuts_pagats;
    private Context ctx;
    private long ttime;
    private int width_tv;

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

    public RVTicketsAdapterCalella(Context context, int width)
    {
        this.mInflater = LayoutInflater.from(context);
        this.objVT = SingletonResValidacioTicket.getInstance().getRvtAddPantalla();
        this.r_minuts_pagats = context.getString(R.string.zb_minutos_pagados);
        this.ctx = context;
        this.width_tv = width;
        ttime = Calendar.getInstance().getTimeInMillis();
    }

    @NonNull
    @Override
    public RVTicketsAdapterCalella.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = mInflater.inflate(R.layout.rv_tickets, parent, false);
        RVTicketsAdapterCalella.ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        String minuts       = objVT.ResultadoValidacion.listaTickets.get(position).getMinutosPagados();
        String zonaId       = objVT.ResultadoValidacion.listaTickets.get(position).getZonaId();
        String temps        = objVT.ResultadoValidacion.listaTickets.get(position).getTiempoInicio();
        String temps_ini    = trimTime(temps);
        String minuts_pagats= objVT.ResultadoValidacion.listaTickets.get(position).getMinutosPagados();

        String tiempoFin    = objVT.ResultadoValidacion.listaTickets.get(position).getTiempoFin();
        // getTiempoFin is passed unchanged, so it is parsed only when it already has the
        // yyyy/MM/dd HH:mm form; any other text yields an empty restants.
        String restants     = getMinutsRestants(tiempoFin);

        int colorVerd       = ctx.getResources().getColor(R.color.text_green);

        String tarifaId     = objVT.ResultadoValidacion.listaTickets.get(position).getTarifaId();
        String tarifaDesc   = UtlButlleti.getTarifaDesc(tarifaId, IniciBBDD.dt);

        // The view named for the zone shows here the tariff description for tarifaId.
        holder.myTextViewZona.setText(tarifaDesc);
        holder.myTextViewMinuts.setText("(" + restants + ")");
        // Start and end are shown exactly as received, with no trimming.
        holder.myTextTicketMinutsFrom.setText(objVT.ResultadoValidacion.listaTickets.get(position).getTiempoInicio());
        holder.myTextTicketMinutsTo.setText(objVT.ResultadoValidacion.listaTickets.get(position).getTiempoFin());

        // A negative count, marked by its minus sign, is red; zero, positive counts and the empty
        // string from a failed parse are green.
        if(restants.contains("-"))
            holder.myTextViewMinuts.setTextColor(ctx.getResources().getColor(R.color.text_red));
        else holder.myTextViewMinuts.setTextColor(colorVerd);

        holder.myTextViewZona.setWidth(width_tv);
        holder.myTextViewMinuts.setWidth(width_tv);
        holder.myTextViewZona.setTextSize(24);
        holder.myTextViewMinuts.setTextSize(24);
    }

    @Override
    public int getItemCount() {
        return objVT.ResultadoValidacion.listaTickets.size();
    }


    /**
     * Keeps the text between the first T and the last colon, and returns input with no colon
     * unchanged, e.g. T10:15:30 gives 10:15 and 10h15 stays 10h15.
     */
    private String trimDate(String pData)
    {
        int dataIndexO = pData.indexOf("T");
        int dataIndexF = pData.lastIndexOf(":");
        if (dataIndexF == -1) return pData;
        return pData.substring(dataIndexO+1,dataIndexF);
    }

    /**
     * Returns everything from the last space on, the space included, so a value ending in a space
     * and 10:15 gives 10:15 with a leading space; with no space the input is returned whole.
     */
    private String trimTime(String pData)
    {
        int dataIndexF = pData.lastIndexOf(" ");
        if (dataIndexF == -1) return pData;
        return pData.substring(dataIndexF);
    }


    public String getItem(int id) {
        // Returns the ticket's payment amount string, not its minutes or the ticket itself.
        return objVT.ResultadoValidacion.listaTickets.get(id).getCantidadPago();
    }

    public void setClickListener(RVTicketsAdapterCalella.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Parses with yyyy/MM/dd HH:mm in the default locale and time zone, then divides end minus now
     * in milliseconds by 60000 with truncation toward zero, so 61 seconds ahead gives 1 and 59
     * seconds past gives 0; a null or unparseable string returns an empty string through the
     * catch.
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
