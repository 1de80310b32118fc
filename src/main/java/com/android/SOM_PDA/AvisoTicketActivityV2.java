/*
 * Shows a warning for a plate using the ticket check stored in SingletonResValidacioTicket. It
 * displays the zone, the plate and an end time computed from the remaining minutes. When those
 * minutes are negative, the values turn red and the shared Denuncia is marked with search type
 * "2". The intent extras "matricula", "zona" and "residenteNombre" supply the plate, the zone code
 * and an optional resident name. A task posted from onCreate waits for the main layout's width,
 * sizes the views with it, and only then fills the lists of other tickets and other reports when
 * the stored result has any. The report button seeds the shared Denuncia and opens NovaDenTab, and
 * the back button just closes the screen.
 */
package com.android.SOM_PDA;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Denuncia;
import com.SingletonDenuncia;
import com.UtlButlleti;
import com.android.SOM_PDA.adapters.RVDenunciesAdapter;
import com.android.SOM_PDA.adapters.RVTicketsAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class AvisoTicketActivityV2 extends Activity {

	private	String plate;
	private String zones;
	private String user_tip;
	private String amount;
	private String st_start_utc_time;
	private String st_stop_utc_time;
	/**
	 * Milliseconds per minute, used to shift the current time by the remaining minutes.
	 */
	private int ONE_MINUTE_IN_MILLIS=60000;//millisecs
	private TextView tv_matricula,tv_zona,tv_date_start,tv_date_stop,lb_aviso_ticket_title, lb_aviso2_zona,lb_aviso2_data_to, lb_aviso2_matricula;
	private Button b_tornar,b_denunciar;
	private ConstraintLayout ll_aviso2_main;
	private LinearLayout ll_aviso2_matricula;
	private ResultValidacioTicket.ObjValidarTicket resultValidacioTicket;
	/**
	 * End time computed in onCreate from the current time and the remaining minutes.
	 */
	private java.util.Date afterAddingTenMins;
	/**
	 * Column width from ajustarLayouts, which is passed to both list adapters. It is 0 until the
	 * posted task runs.
	 */
	public int width_tv;
	private Denuncia denuncia;
	private TextView nombreResidenteTextView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aviso_ticket2);
		this.ll_aviso2_matricula=(LinearLayout)this.findViewById(R.id.ll_aviso2_matricula);
		this.ll_aviso2_main=(ConstraintLayout)this.findViewById(R.id.ll_aviso2_main);
		this.lb_aviso2_zona=(TextView)this.findViewById(R.id.lb_aviso2_zona);
		this.lb_aviso2_data_to=(TextView)this.findViewById(R.id.lb_aviso2_data_to);

		////// Ponemos el Nombre del residente //////////////////////////
		nombreResidenteTextView = (TextView) findViewById(R.id.activity_aviso_ticket_v2_residente_text_view);
		/////////////////////////////////////////////////////////////////

		this.denuncia=SingletonDenuncia.getInstance().getDenuncia();
		// Ticket check result read once. Its minutos string and its ticket and report lists drive
		// everything this screen shows.
		resultValidacioTicket=SingletonResValidacioTicket.getInstance().getObjValidacioTicket();

        Intent i = getIntent();
        final String matricula=i.getStringExtra("matricula");
        final String zona=i.getStringExtra("zona");
		// getStringExtra returns null when the extra is absent, so nomRes can be null. The check
		// below skips the name for null and for an empty string.
		String nomRes =""; try { nomRes=i.getStringExtra("residenteNombre"); } catch (Exception e) {}

        SimpleDateFormat df = new SimpleDateFormat("HH:mm");

		String resident_nomcomplet = nomRes;

		if(resident_nomcomplet!=null && !resident_nomcomplet.equals("")) {
			nombreResidenteTextView.setText(resident_nomcomplet);
		}

        this.tv_date_stop=this.findViewById(R.id.tv_aviso2_data_to);
        this.tv_zona=this.findViewById(R.id.tv_aviso2_zona);
        this.tv_matricula=this.findViewById(R.id.tv_aviso2_matricula);

        this.b_denunciar=this.findViewById(R.id.b_aviso2_denunciar);
        this.b_tornar=this.findViewById(R.id.b_aviso2_tornar);
        int color=this.getResources().getColor(R.color.text_green);

        String minutos_restants = getString(R.string.zb_search_minutos);
        // Expected to be an integer string, possibly signed, because both branches below hand it
        // to Integer.parseInt.
        String minutos=resultValidacioTicket.objMinutVT.minutos;

        long min_mili =Calendar.getInstance().getTimeInMillis();
        if (minutos.contains("-")) {
			// Every minus sign is stripped and the minutes are subtracted: "-5" at 14:05 gives
			// "14:00 (-5)". The label keeps the original signed text.
			int minuts = Integer.parseInt(minutos.replace("-", ""));
			min_mili = min_mili - (ONE_MINUTE_IN_MILLIS * (minuts));
			afterAddingTenMins = new java.util.Date(min_mili);
			String strHora = df.format(afterAddingTenMins);
			color = this.getResources().getColor(R.color.text_red);
			tv_date_stop.setText(strHora + " ("+ minutos+ ")");
			// An expired ticket marks the shared Denuncia with search type "2" here, as soon as
			// the screen opens and before any button is pressed.
			this.denuncia.setTipoMatriculaCercador("2");
		} else{
			int minuts = Integer.parseInt(minutos);
			// A non-negative count moves forward: "30" at 14:05 gives "14:35 (30)".
			min_mili = min_mili + ONE_MINUTE_IN_MILLIS * minuts;
			afterAddingTenMins = new java.util.Date(min_mili);
			String strHora = df.format(afterAddingTenMins);
			tv_date_stop.setText(strHora+" ("+minutos+")");
		}
        tv_zona.setText(UtlButlleti.getZonaDesc(zona, IniciBBDD.dt));
        tv_zona.setTextColor(color);
        tv_matricula.setText(matricula);

		     tv_date_stop.setTextColor(color);

        this.b_denunciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AvisoTicketActivityV2.this, NovaDenTab.class);
                intent.putExtra("matricula", matricula);

                // The shared Denuncia gets the search type, the search flag and the plate before
                // NovaDenTab starts, and the plate also goes into SingletonCercadorMatricula.
                // finish() keeps this screen from being returned to.
                SingletonDenuncia.getInstance().getDenuncia().setTipoMatriculaCercador("2");
                SingletonDenuncia.getInstance().getDenuncia().setMatriculaCercador(true);

                SingletonCercadorMatricula.getInstance().setMat(matricula);

                SingletonDenuncia.getInstance().getDenuncia().setMatricula(matricula);

                startActivity(intent);
                AvisoTicketActivityV2.this.finish();
            }
        });
        this.b_tornar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                AvisoTicketActivityV2.this.finish();
            }
        });

        // Runs after layout, so getWidth returns the real width. ajustarLayouts must run first
        // because both adapters are built with width_tv.
        ll_aviso2_main.post(new Runnable() {
		    public void run() {
		        int ample=ll_aviso2_main.getWidth();
		        ajustarLayouts(ample);

		        // Each list section stays hidden unless its list in the stored result is
		        // non-empty. Each adapter is given only this activity and width_tv.
		        if(resultValidacioTicket.l_ticketsVT.size()>0){
		        	LinearLayout ll = (LinearLayout) findViewById(R.id.ll_aviso2_tickets);
		        	TextView tv = (TextView) findViewById(R.id.tv_aviso2_tickets_label);
		        	ll.setVisibility(View.VISIBLE);
					tv.setText(getResources().getString(R.string.zb_aviso_otros_tickets));
		        	RecyclerView recycler = (RecyclerView) findViewById(R.id.rvTickets);
		        
		        	recycler.setLayoutManager(new LinearLayoutManager(AvisoTicketActivityV2.this));
		        
		        	RVTicketsAdapter tvAdapter = new RVTicketsAdapter(AvisoTicketActivityV2.this,width_tv);
		        	recycler.setAdapter(tvAdapter);
		        }
		        
		        if(resultValidacioTicket.l_denunciesVT.size()>0){
		        	LinearLayout ll = (LinearLayout) findViewById(R.id.ll_aviso2_denuncies);
		        	TextView tv = (TextView) findViewById(R.id.tv_aviso2_denuncies);
		        	ll.setVisibility(View.VISIBLE);
					tv.setText(getResources().getString(R.string.zb_aviso_otras_denuncias));
		        	RecyclerView recycler = (RecyclerView) findViewById(R.id.rvDenuncies);
		        
		        	recycler.setLayoutManager(new LinearLayoutManager(AvisoTicketActivityV2.this));
		        
		        	RVDenunciesAdapter tvAdapter = new RVDenunciesAdapter(AvisoTicketActivityV2.this,width_tv);
		        	recycler.setAdapter(tvAdapter);
		        }
		          
		    }
		});
    }
    private String convertUTCaLocal(String dataUTC) {
		SimpleDateFormat DateFor = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DateFor.setTimeZone(TimeZone.getTimeZone("UTC"));
		return "";
	}

    private void ajustarLayouts(int amplada_linear_layout){
    	// Integer division: width 720 gives (720-90)/2 = 315.
    	width_tv=(amplada_linear_layout-(amplada_linear_layout/8))/2;
    	//Setejem tamanys views amb amplada calculada
        tv_matricula.setWidth(width_tv);
        // The plate label is only looked up here, so the field is unset until this method first
        // runs.
        lb_aviso2_matricula=(TextView)this.findViewById(R.id.lb_aviso2_matricula);
        lb_aviso2_matricula.setWidth(width_tv);
        lb_aviso2_zona.setWidth(width_tv);
        lb_aviso2_data_to.setWidth(width_tv);
        tv_zona.setWidth(width_tv);
        tv_date_stop.setWidth(width_tv);
    }
}
