/*
 * Shows a parking-ticket validation result for one plate. The validation result comes from
 * SingletonWsRespostes, and the plate, zone and optional resident name come from intent extras.
 * onCreate works out the end time from the remaining minutes and colours the fields green, or red
 * when time has run out. It then wires two buttons: one opens NovaDenTab for the plate, the other
 * just closes. onResume sizes the plate, zone and date columns once the main layout has a measured
 * width.
 */
package com.android.SOM_PDA.DeltaCar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SessionSingleton;
import com.UtlButlleti;
import com.android.SOM_PDA.Entities.ResultadoValidacion;
import com.android.SOM_PDA.IniciBBDD;
import com.android.SOM_PDA.NovaDenTab;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.ResultValidacioTicket;
import com.android.SOM_PDA.SingletonCercadorMatricula;
import com.android.SOM_PDA.SingletonResValidacioTicket;
import com.android.SOM_PDA.SingletonWsRespostes;
import com.utilities.Utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AvisDeltaCar extends Activity{
    private Button b_denunciar, b_tornar;
    private TextView tv_aviso_tiempo_final,tv_aviso_tarifa,tv_aviso_id_tarifa,tv_aviso_importe,tv_aviso_minutes,
            tv_zona_igualada, tv_matricula, tv_date_stop, tv_zona;
    private Date afterAddingTenMins;
    private int ONE_MINUTE_IN_MILLIS=60000;//millisecs
    private ResultadoValidacion rv;
    private LinearLayout ll_aviso2_matricula,ll_aviso2_main;
    private TextView lb_aviso2_matricula,lb_aviso2_zona,lb_aviso2_data_to,lb_aviso_ticket_title;
    public int width_tv;
    private ResultValidacioTicket.ObjValidarTicket resultValidacioTicket;
    private TextView nombreResidenteTextView = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aviso_delta_car);
        // rv.ResultadoValidacion and its minutosRestantes are read below with no null check, so
        // the singleton must hold a final validation result before this activity starts.
        rv = SingletonWsRespostes.getInstance().getWsStrJsonValidaticketFinal();
        ll_aviso2_matricula = (LinearLayout) findViewById(R.id.ll_aviso_matricula_igualada);
        ll_aviso2_main = (LinearLayout) findViewById(R.id.ll_aviso_main_igualada);

        lb_aviso2_zona = (TextView) findViewById(R.id.lb_aviso_zona_igualada);
        lb_aviso2_data_to = (TextView) findViewById(R.id.lb_aviso_data_to_igualada);
        tv_zona_igualada = (TextView) findViewById(R.id.tv_zona_igualada);
        // The field colour starts green and is what most fields below are painted with, through
        // this.color.
        color = getResources().getColor(R.color.text_green);
        nombreResidenteTextView = (TextView) findViewById(R.id.activity_aviso_ticket_v2_residente_text_view);
        resultValidacioTicket = SingletonResValidacioTicket.getInstance().getObjValidacioTicket();

        Intent intent = getIntent();
        final String matricula = intent.getStringExtra("matricula");
        final String zona = intent.getStringExtra("zona");
        // getStringExtra returns null when the extra is absent, so the check below covers both a
        // missing and an empty name and leaves the view's own text in place.
        String residenteNom="";
        try{
            residenteNom = intent.getStringExtra("residenteNombre");
        }catch(Exception m){
        }
        // The pattern is 24-hour hours and minutes in the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        if(residenteNom!=null && !residenteNom.equals("")){
            nombreResidenteTextView.setText(residenteNom);
        }
        tv_date_stop = (TextView) findViewById(R.id.tv_aviso_data_to_igualada);
        tv_zona = (TextView) findViewById(R.id.tv_aviso_zona_igualada);
        b_denunciar = (Button) findViewById(R.id.b_aviso2_denunciar);
        b_tornar = (Button) findViewById(R.id.b_aviso2_tornar);
        tv_aviso_id_tarifa = (TextView) findViewById(R.id.tv_id_tarifa_igualada);
        tv_aviso_tarifa = (TextView) findViewById(R.id.tv_tarifa_igualada);
        tv_aviso_importe = (TextView) findViewById(R.id.tv_importe_igualada);
        tv_aviso_minutes = (TextView) findViewById(R.id.tv_minutes_igualada);
        tv_aviso_tiempo_final = (TextView) findViewById(R.id.tv_tiempo_final_igualada);
        tv_matricula = (TextView) findViewById(R.id.tv_aviso_matricula_igualada);

        b_denunciar = (Button) findViewById(R.id.b_aviso2_denunciar);
        b_tornar = (Button) findViewById(R.id.b_aviso2_tornar);
        // This local shadows the field for the rest of onCreate, and only tv_date_stop below reads
        // it.
        int color = getResources().getColor(R.color.text_green);
        String minutosActaRestante = getString(R.string.zb_search_minutos);
        int minutosRestantes=0;
        // An empty value or one that fails to parse leaves 0 minutes, so the end time shown is the
        // current time in green.
        if(!rv.ResultadoValidacion.minutosRestantes.equals("")){
            try{

                minutosRestantes = Integer.parseInt(rv.ResultadoValidacion.minutosRestantes);

            }catch(Exception e){
                Utilities.escriureLog("Error parse minutos restants en AvisoTicketIgualada",SessionSingleton.getInstance().getSession());
            }
        }
        long now= Calendar.getInstance().getTimeInMillis();

        String date;
        long timeAfterAdd;
        // A negative value is shifted by one before adding. For example, -5 gives now minus 4
        // minutes, while the text still shows "(-5)". In this branch both the field colour and the
        // local colour are red.
        if(minutosRestantes<0){
            this.color = getResources().getColor(R.color.text_red);
            timeAfterAdd = now+(ONE_MINUTE_IN_MILLIS*(minutosRestantes+1));
            afterAddingTenMins=new Date(timeAfterAdd);
            date = formatter.format(afterAddingTenMins);
            color = getResources().getColor(R.color.text_red);
            tv_aviso_tiempo_final.setText(date+" ("+(minutosRestantes)+")");
        }else{
            // For example, 15 minutes left at 10:00 gives 10:15, shown as "10:15 (15)".
            timeAfterAdd = now+(ONE_MINUTE_IN_MILLIS*(minutosRestantes));
            afterAddingTenMins=new Date(timeAfterAdd);
            date = formatter.format(afterAddingTenMins);
            tv_aviso_tiempo_final.setText(date+" ("+(minutosRestantes)+")");
        }
        tv_aviso_tiempo_final.setTextColor(this.color);


        tv_aviso_tarifa.setText(rv.ResultadoValidacion.descripcionTarifa);
        tv_aviso_tarifa.setTextColor(this.color);
        tv_aviso_id_tarifa.setText(rv.ResultadoValidacion.idTarifa);
        tv_aviso_id_tarifa.setTextColor(this.color);
        // The amount may use a decimal comma: "1,50" becomes 1.5 and shows "1.5€", and "2" shows
        // "2.0€". A value that does not parse is logged and shown as received.
        try{
            tv_aviso_importe.setText(String.valueOf(Float.parseFloat(rv.ResultadoValidacion.pago.replace(",",".")))+"€");
        }catch(Exception e){
            Utilities.escriureLog("Error parse importe en AvisoTicketIgualada",SessionSingleton.getInstance().getSession());
            tv_aviso_importe.setText(rv.ResultadoValidacion.pago);
        }
        tv_aviso_importe.setTextColor(this.color);
        // minutosPagados is shown as it arrives, with no parsing.
        tv_aviso_minutes.setText(String.valueOf(rv.ResultadoValidacion.minutosPagados));
        tv_aviso_minutes.setTextColor(this.color);
        // The zone extra and IniciBBDD.dt go to UtlButlleti.getZonaDesc, and the returned text is
        // what is shown.
        tv_zona_igualada.setText(UtlButlleti.getZonaDesc(zona,IniciBBDD.dt));
        tv_zona_igualada.setTextColor(this.color);
        tv_matricula.setText(matricula);
        // Only visibility and colour are set here; onCreate gives this view no text.
        tv_date_stop.setVisibility(View.VISIBLE);
        tv_date_stop.setTextColor(color);

        b_denunciar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                // The plate is both passed as an extra and stored in SingletonCercadorMatricula
                // before NovaDenTab starts.
                Intent a = new Intent(AvisDeltaCar.this, NovaDenTab.class);
                a.putExtra("matricula",matricula);
                SingletonCercadorMatricula.getInstance().setMat(matricula);
                startActivity(a);
                // Finishing removes this screen from the back stack, so returning from NovaDenTab
                // does not come back here.
                finish();
            }
        });
        b_tornar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                finish();
            }
        });

    }
    /**
     * Shared by onCreate and the per-field colouring; it holds red only when the remaining minutes
     * are negative.
     */
    private int color;
    @Override
    protected void onResume(){
        super.onResume();
        // The runnable runs after the view is attached and laid out, when getWidth gives the real
        // width; read directly in onResume it can still be 0.
        ll_aviso2_main.post(new Runnable() {
            @Override
            public void run() {
                int ll_main_width = ll_aviso2_main.getWidth();
                ajustarLayouts(ll_main_width);
            }
        });

    }
    private String convertUTCaLocal(String date){

        SimpleDateFormat simpleDate =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dt = "";
        return dt;
    }
    /**
     * Each column gets half of the width left after a one-eighth margin. For example, 800 px gives
     * a margin of 100 and columns of 350.
     */
    private void ajustarLayouts(int ll_main_width){
        int padding_main = ll_main_width/8;
        width_tv = (ll_main_width-padding_main)/2;
        tv_matricula.setWidth(width_tv);
        // This label is looked up here rather than in onCreate, and is fetched again on every
        // resume.
        lb_aviso2_matricula = (TextView) findViewById(R.id.lb_aviso_matricula_igualada);
        lb_aviso2_matricula.setWidth(width_tv);

        lb_aviso2_zona.setWidth(width_tv);
        lb_aviso2_data_to.setWidth(width_tv);

        tv_zona.setWidth(width_tv);

        tv_date_stop.setWidth(width_tv);
    }

}
