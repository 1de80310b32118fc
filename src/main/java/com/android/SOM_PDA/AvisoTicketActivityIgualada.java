/*
 * Shows a warning screen for a checked plate. onCreate fills the tariff, tariff id, amount, paid
 * minutes, zone and an end time from the stored validation result and from the intent extras
 * "matricula", "zona" and "residenteNombre". Those values are green, or red when the remaining
 * minutes are negative. onResume posts a task that waits for the main layout to get a width and
 * then splits it across the plate, zone and end-time views. The report button hands the plate to
 * NovaDenTab and closes this screen, and the back button only closes it.
 */
package com.android.SOM_PDA;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Denuncia;
import com.SessionSingleton;
import com.SingletonDenuncia;
import com.UtlButlleti;
import com.android.SOM_PDA.Entities.ResultadoValidacion;
import com.beans.MConsultaMatriculasEspeciales;
import com.utilities.Utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Warning screen for a plate's ticket check, Igualada layout. The tariff, amount, paid minutes and
 * remaining minutes come from the last final validation result, read in onCreate.
 */
public class AvisoTicketActivityIgualada extends Activity {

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
	private ResultValidacioTicket.ObjValidarTicket resultValidacioTicket;
	/**
	 * End time derived in onCreate from the current time shifted by the remaining minutes, shown
	 * as HH:mm.
	 */
	private java.util.Date afterAddingTenMins;
	/**
	 * Column width set by ajustarLayouts: half of the main layout width after one eighth is taken
	 * off. It stays 0 until that method runs.
	 */
	public int width_tv;
	private LinearLayout ll_aviso2_matricula,ll_aviso2_main;
	private Denuncia denuncia;
	/**
	 * Text colour shared by all ticket values: green by default, replaced by red in onCreate when
	 * the remaining minutes are negative.
	 */
	private int color;
	private List<MConsultaMatriculasEspeciales> list_consultaMatriculasEspeciales;
	private TextView tv_aviso_id_tarifa,tv_aviso_tarifa,tv_aviso_importe,tv_aviso_minutes,tv_aviso_tiempo_final;
	private TextView nombreResidenteTextView = null;
	private TextView tv_zona_igualada;
	private ResultadoValidacion resultadoValidacion;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aviso_ticket_igualada);
		// Read once here and dereferenced with no null check, so a final validation result must
		// already be stored before this screen starts.
		resultadoValidacion = SingletonWsRespostes.getInstance().getWsStrJsonValidaticketFinal();
		this.denuncia=SingletonDenuncia.getInstance().getDenuncia();
		this.ll_aviso2_matricula=(LinearLayout)this.findViewById(R.id.ll_aviso_matricula_igualada);
		this.ll_aviso2_main=(LinearLayout)this.findViewById(R.id.ll_aviso_main_igualada);
		this.lb_aviso2_zona=(TextView)this.findViewById(R.id.lb_aviso_zona_igualada);
		this.lb_aviso2_data_to=(TextView)this.findViewById(R.id.lb_aviso_data_to_igualada);
		this.tv_zona_igualada = findViewById(R.id.tv_zona_igualada);
// Color escrituras de verde
		color= this.getResources().getColor(R.color.text_green);
////// Ponemos el Nombre del residente //////////////////////////
		nombreResidenteTextView = (TextView) findViewById(R.id.activity_aviso_ticket_v2_residente_text_view);
/////////////////////////////////////////////////////////////////
		resultValidacioTicket=SingletonResValidacioTicket.getInstance().getObjValidacioTicket();
        Intent i = getIntent();
        final String matricula=i.getStringExtra("matricula");
        final String zona=i.getStringExtra("zona");
		// getStringExtra returns null when the extra is absent, so nomRes can be null. The check
		// below leaves the resident name unset both for null and for an empty string.
		String nomRes =""; try { nomRes=i.getStringExtra("residenteNombre"); } catch (Exception e) {}
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		String resident_nomcomplet = nomRes;

		if(resident_nomcomplet!=null && !resident_nomcomplet.equals("")) {
			nombreResidenteTextView.setText(resident_nomcomplet);
		}
        this.tv_date_stop=this.findViewById(R.id.tv_aviso_data_to_igualada);
        this.tv_zona=this.findViewById(R.id.tv_aviso_zona_igualada);

        this.b_denunciar=this.findViewById(R.id.b_aviso2_denunciar);
        this.b_tornar=this.findViewById(R.id.b_aviso2_tornar);
		tv_aviso_id_tarifa = findViewById(R.id.tv_id_tarifa_igualada);
		tv_aviso_tarifa    = findViewById(R.id.tv_tarifa_igualada);
		tv_aviso_importe   = findViewById(R.id.tv_importe_igualada);
		tv_aviso_minutes   = findViewById(R.id.tv_minutes_igualada);
		tv_aviso_tiempo_final = findViewById(R.id.tv_tiempo_final_igualada);
		tv_matricula = findViewById(R.id.tv_aviso_matricula_igualada);
		this.b_denunciar=this.findViewById(R.id.b_aviso2_denunciar);
		this.b_tornar=this.findViewById(R.id.b_aviso2_tornar);
		int color_verd=this.getResources().getColor(R.color.text_green);
		String minutos_restants = getString(R.string.zb_search_minutos);
		// Stays 0 when minutosRestantes is empty or does not parse, so the end time then equals
		// the current time, e.g. "14:05 (0)" at 14:05.
		int minuts=0;
		if (resultadoValidacion.ResultadoValidacion.minutosRestantes.equals("")==false) {
			try {
				minuts = Integer.parseInt(resultadoValidacion.ResultadoValidacion.minutosRestantes);
			} catch (Exception e) {
				Utilities.escriureLog("Error parse minutos restants en AvisoTicketIgualada",SessionSingleton.getInstance().getSession());
			}
		}
		// Current time in milliseconds, moved below by the remaining minutes.
		long min_mili = Calendar.getInstance().getTimeInMillis();
		if (minuts<0) {
			// In this branch the ticket values switch to text_red, and tv_date_stop gets
			// text_red through color_verd.
			color = this.getResources().getColor(R.color.text_red);
			// A negative count is offset by one before shifting: minuts -5 adds -4 minutes, so at
			// 14:05 the end time reads "14:01 (-5)".
			min_mili = min_mili + ONE_MINUTE_IN_MILLIS * (minuts+1);
			afterAddingTenMins = new java.util.Date(min_mili);
			String strHora = df.format(afterAddingTenMins);
			color_verd = this.getResources().getColor(R.color.text_red);
			tv_aviso_tiempo_final.setText(strHora + " (" + minuts + ")");
		} else {
			// A zero or positive count moves forward unchanged: minuts 30 at 14:05 gives "14:35
			// (30)".
			min_mili = min_mili + ONE_MINUTE_IN_MILLIS * minuts;
			afterAddingTenMins = new java.util.Date(min_mili);
			String strHora = df.format(afterAddingTenMins);
			tv_aviso_tiempo_final.setText(strHora + " (" + minuts + ")");
		}
		// Every ticket value below uses this.color, so they all turn red together in the negative
		// case.
		tv_aviso_tiempo_final.setTextColor(this.color);
		tv_aviso_tarifa.setText(resultadoValidacion.ResultadoValidacion.descripcionTarifa);
		tv_aviso_tarifa.setTextColor(this.color);
		tv_aviso_id_tarifa.setText(resultadoValidacion.ResultadoValidacion.idTarifa);
		tv_aviso_id_tarifa.setTextColor(this.color);
		// The amount may use a comma as decimal separator, and Float.parseFloat only accepts a
		// dot. A value that is still not a number leaves impfloat at 0; the parse failure is
		// logged and the screen goes on.
		String impport = resultadoValidacion.ResultadoValidacion.pago.replace(",",".");
		float impfloat=0;
		try {
			impfloat= Float.parseFloat(impport);
		} catch (Exception e) {
			Utilities.escriureLog("Error parse import en AvisoTicketIgualada",SessionSingleton.getInstance().getSession());
		}
		// String.valueOf on a float always keeps a decimal, so "2,5" shows as "2.5€" and an amount
		// that failed to parse shows as "0.0€".
		tv_aviso_importe.setText(String.valueOf(impfloat)+"€");
		tv_aviso_importe.setTextColor(this.color);
		tv_aviso_minutes.setText(String.valueOf(resultadoValidacion.ResultadoValidacion.minutosPagados));
		tv_aviso_minutes.setTextColor(this.color);
		tv_zona_igualada.setText(UtlButlleti.getZonaDesc(zona,IniciBBDD.dt));
		tv_zona_igualada.setTextColor(this.color);
		tv_matricula.setText(matricula);

        tv_date_stop.setVisibility(View.VISIBLE);
		     tv_date_stop.setTextColor(color_verd);

        this.b_denunciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens NovaDenTab with the plate as the "matricula" extra and also stores it in
                // SingletonCercadorMatricula. finish() removes this screen, so going back from the
                // new screen skips it.
                Intent intent = new Intent(AvisoTicketActivityIgualada.this, NovaDenTab.class);
                intent.putExtra("matricula", matricula);

                SingletonCercadorMatricula.getInstance().setMat(matricula);

                startActivity(intent);
                AvisoTicketActivityIgualada.this.finish();
            }
        });
        this.b_tornar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){

               AvisoTicketActivityIgualada.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// post defers the work until after layout, when getWidth returns the measured width
    	// instead of 0. It is queued again on every resume.
    	ll_aviso2_main.post(new Runnable() {
		    public void run() {
		        int ample=ll_aviso2_main.getWidth();
		        ajustarLayouts(ample);
		    }
		});
    	
    }
    private String convertUTCaLocal(String dataUTC) {
		SimpleDateFormat DateFor = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DateFor.setTimeZone(TimeZone.getTimeZone("UTC"));
		return "";
	}

    private void ajustarLayouts(int amplada_linear_layout){
    	// Integer arithmetic: width 800 gives (800-100)/2 = 350, and width 810 gives (810-101)/2 =
    	// 354.
    	width_tv=(amplada_linear_layout-(amplada_linear_layout/8))/2;
    	//Setejem tamanys views amb amplada calculada
        tv_matricula.setWidth(width_tv);
        // The plate label is only looked up here, not in onCreate, so the field stays unset until
        // this method first runs.
        lb_aviso2_matricula=(TextView)this.findViewById(R.id.lb_aviso_matricula_igualada);
        lb_aviso2_matricula.setWidth(width_tv);
        lb_aviso2_zona.setWidth(width_tv);
        lb_aviso2_data_to.setWidth(width_tv);
        tv_zona.setWidth(width_tv);
        tv_date_stop.setWidth(width_tv);
    }
}
