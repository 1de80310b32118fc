/*
 * Shows the result of a ticket validation for one plate and lets the user either start a complaint
 * or go back. onCreate reads the validation result and the current Denuncia from their singletons.
 * It fills in plate, zone and a time derived from the remaining minutes, coloured green or red.
 * The complaint button copies the plate into shared singletons before opening NovaDenTab, and both
 * buttons finish this screen. After layout, a posted task sizes the text columns and lists any
 * other tickets and complaints.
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
import com.android.SOM_PDA.Entities.ResultadoValidacion;
import com.android.SOM_PDA.adapters.RVDenunciesAdapterCalella;
import com.android.SOM_PDA.adapters.RVTicketsAdapterCalella;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AvisoTicketActivityV3 extends Activity {

	private int ONE_MINUTE_IN_MILLIS=60000; 
	
	
	private LinearLayout ll_aviso2_matricula;
	private ConstraintLayout ll_aviso2_main;

    private String zones;
	private String amount;
	private String plate;
	/**
	 * Holds the time computed from minutosRestantes in onCreate, whether that lies before or after
	 * now.
	 */
	private Date afterAddingTenMins;
	private String st_start_utc_time;
	private String st_stop_utc_time;
	private Button b_denunciar;
	private Button b_tornar;
	private ResultadoValidacion resultValidacioTicket;
	private String user_tip;

	
	/**
	 * Column width set by ajustarLayouts; it stays 0 until the posted layout task runs, so the
	 * adapters must be built after that call.
	 */
	public int width_tv;
	private Denuncia denuncia;

	private TextView tv_matricula;      
	private TextView tv_date_start;
	private TextView tv_date_stop;
	private TextView tv_zona;
	private TextView lb_aviso2_matricula;
	private TextView lb_aviso2_zona;
	private TextView lb_aviso2_data_to;
	private TextView lb_aviso_ticket_title;

	private TextView nombreResidenteTextView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aviso_ticket2);
		String fechaBonificada;

		ll_aviso2_matricula = (LinearLayout) findViewById(R.id.ll_aviso2_matricula);
		ll_aviso2_main = (ConstraintLayout) findViewById(R.id.ll_aviso2_main);

		lb_aviso2_zona = findViewById(R.id.lb_aviso2_zona);
		lb_aviso2_data_to = (TextView) findViewById(R.id.lb_aviso2_data_to);

		nombreResidenteTextView = findViewById(R.id.activity_aviso_ticket_v2_residente_text_view);
		
		denuncia = SingletonDenuncia.getInstance().getDenuncia();
		// The plate comes from this validation result, not from the intent; only the zone and the
		// resident name are read from extras.
		resultValidacioTicket = SingletonResValidacioTicket.getInstance().getRvtAddPantalla();

		Intent i = getIntent();
		final String matricula = resultValidacioTicket.ResultadoValidacion.matricula;
		final String zona = i.getStringExtra("zona");

		// getStringExtra returns null for a missing extra, so the check below tests for both null
		// and empty before showing the name.
		String residentNombre = "";
		try {
			residentNombre = i.getStringExtra("residenteNombre");
		}catch (Exception e){
			//avisado
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

		if (residentNombre != null && !residentNombre.equals("")){
			nombreResidenteTextView.setText(residentNombre);
		}
		
		tv_date_stop = (TextView) findViewById(R.id.tv_aviso2_data_to);
		tv_zona = (TextView)findViewById(R.id.tv_aviso2_zona);
		tv_matricula = (TextView) findViewById(R.id.tv_aviso2_matricula);
		
		b_denunciar = (Button)findViewById(R.id.b_aviso2_denunciar);
		b_tornar = (Button)findViewById(R.id.b_aviso2_tornar);

		// Defaults to green and is switched to red only when the remaining minutes are negative.
		int color = getResources().getColor(R.color.text_green);

		String folgat=getResources().getString(R.string.zb_search_minutos);

		long nowTimeMilliseconds = Calendar.getInstance().getTimeInMillis();

		String minutoAfegits = "";
		int minut=0;

		// minutosRestantes must be a whole number, optionally with a leading minus; anything else
		// makes parseInt throw and a null value fails at contains.
		minutoAfegits = resultValidacioTicket.ResultadoValidacion.minutosRestantes;
		// Negative means the time is already past: "-15" at 10:00 gives 09:45, shown as "09:45
		// (-15)" in red.
		if(minutoAfegits.contains("-")){
			minut = Integer.parseInt(minutoAfegits.replace("-", ""));
			afterAddingTenMins = new Date(nowTimeMilliseconds-ONE_MINUTE_IN_MILLIS*minut);
			fechaBonificada = dateFormat.format(afterAddingTenMins);
			color = getResources().getColor(R.color.text_red);
			tv_date_stop.setText(fechaBonificada + " " + "(" + minutoAfegits + ")");
			// Only the negative branch marks the complaint's search type as "2" here; the
			// complaint button sets the same value in either case.
			denuncia.setTipoMatriculaCercador("2");
		}else {
			// Positive or zero minutes move forward from now: "20" at 10:00 shows "10:20 (20)" in
			// the default green.
			minut = Integer.parseInt(minutoAfegits);
			afterAddingTenMins = new Date(nowTimeMilliseconds+ONE_MINUTE_IN_MILLIS*minut);
			fechaBonificada = dateFormat.format(afterAddingTenMins);
			tv_date_stop.setText(fechaBonificada + " " + "(" + minutoAfegits + ")");
		}

		tv_zona.setText(UtlButlleti.getZonaDesc(zona, IniciBBDD.dt));
		tv_zona.setTextColor(color);
		tv_matricula.setText(matricula);
		tv_date_stop.setTextColor(color);

		b_denunciar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Matricula
				Intent intent;
					intent = new Intent(AvisoTicketActivityV3.this, NovaDenTab.class);
					intent.putExtra("matricula", matricula);
				// These singleton writes prepare the complaint NovaDenTab will open with,
				// alongside the "matricula" extra.
				SingletonDenuncia.getInstance().getDenuncia().setTipoMatriculaCercador("2");
				SingletonDenuncia.getInstance().getDenuncia().setMatriculaCercador(true);
				SingletonCercadorMatricula.getInstance().setMat(matricula);
				SingletonDenuncia.getInstance().getDenuncia().setMatricula(matricula);
				startActivity(intent);
				// Finishing here removes this screen, so going back from the complaint skips it.
				AvisoTicketActivityV3.this.finish();
			}
		});
		
		b_tornar.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				AvisoTicketActivityV3.this.finish();				
			}
		});

		// Posting defers the work until the view has been laid out, so getWidth returns the
		// measured width instead of 0.
		ll_aviso2_main.post(new Runnable() {
			@Override
			public void run() {
				final int widthal = ll_aviso2_main.getWidth();

				// Must run before the adapters below, because they are built with width_tv, which
				// this call sets.
				ajustarLayouts(widthal);

				// Each list section stays hidden unless its list is non-null and non-empty.
				if(resultValidacioTicket.ResultadoValidacion.listaTickets != null && resultValidacioTicket.ResultadoValidacion.listaTickets.size()>0)
				{
					LinearLayout ll = ((LinearLayout)findViewById(R.id.ll_aviso2_tickets));
					TextView tv_header = (TextView)findViewById(R.id.tv_aviso2_tickets_label);

					ll.setVisibility(View.VISIBLE);
					tv_header.setText(getResources().getString(R.string.zb_aviso_otros_tickets));
					RecyclerView rvTickets = (RecyclerView)findViewById(R.id.rvTickets);
					rvTickets.setLayoutManager(new LinearLayoutManager(AvisoTicketActivityV3.this));
					RecyclerView.Adapter adp = new RVTicketsAdapterCalella(AvisoTicketActivityV3.this, width_tv);
					rvTickets.setAdapter(adp);
				}
				if(resultValidacioTicket.ResultadoValidacion.listaDenuncias != null && resultValidacioTicket.ResultadoValidacion.listaDenuncias.size()>0)
				{
					LinearLayout ll = ((LinearLayout)findViewById(R.id.ll_aviso2_denuncies));
					TextView tv_header = (TextView)findViewById(R.id.tv_aviso2_denuncies);

					ll.setVisibility(View.VISIBLE);
					tv_header.setText(getResources().getString(R.string.zb_aviso_otras_denuncias));
					RecyclerView rvDenuncies = (RecyclerView)findViewById(R.id.rvDenuncies);
					rvDenuncies.setLayoutManager(new LinearLayoutManager(AvisoTicketActivityV3.this));
					RecyclerView.Adapter adp = new RVDenunciesAdapterCalella(AvisoTicketActivityV3.this, width_tv);
					rvDenuncies.setAdapter(adp);
				}

			}
		});
	}

	private String convertUTCaLocal(String utc_time) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));

		String ret = "";

		return ret;
	}

	/**
	 * Takes an eighth of the width as left margin and halves the rest into two columns: width 800
	 * gives 100, then 700, then 350 per text view.
	 */
	private void ajustarLayouts(int width) {
		int left_padding = width/8;
		int whole_white = width - left_padding;
		int per_tv = whole_white / 2;

		width_tv = per_tv;

		tv_matricula.setWidth(width_tv);

		// This label is looked up only here, so the field is null until the posted layout task has
		// run.
		lb_aviso2_matricula = (TextView) findViewById(R.id.lb_aviso2_matricula);

		lb_aviso2_matricula.setWidth(width_tv);
		lb_aviso2_zona.setWidth(width_tv);
		lb_aviso2_data_to.setWidth(width_tv);
		tv_zona.setWidth(width_tv);
		tv_date_stop.setWidth(width_tv);
	}

}
