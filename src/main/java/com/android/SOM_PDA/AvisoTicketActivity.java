/*
 * Shows a notice for a plate with a start and stop time, a zone and an optional tariff
 * description, all passed as intent extras. The zone code is shown with its description looked up
 * through UtlButlleti.getZonaDesc. The report button opens NovaDenTab with the plate and then
 * closes this screen; the other button only goes back.
 */
package com.android.SOM_PDA;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.SessionSingleton;
import com.UtlButlleti;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class AvisoTicketActivity extends Activity {
    private String st_start_utc_time;
    private String st_stop_utc_time;
    private TextView tv_date_start;
    private TextView tv_date_stop;
    private TextView tv_zona;
    private TextView tv_matricula;
    private Button b_denunciar;
    private Button b_tornar;
    private String user_tip;
    private String plate;
    private String zones;
    private String amount;
    private String descripciontarifa;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_aviso_ticket);

        Intent i = getIntent();
        String t_start = i.getStringExtra("t_start");
        String t_stop = i.getStringExtra("t_stop");
        String zona = i.getStringExtra("zona");
        UtlButlleti ut = new UtlButlleti(getApplicationContext(), SessionSingleton.getInstance().getSession());
        // Looked up from the zone code so it can be shown next to the raw code.
        String zon = ut.getZonaDesc(zona);
        String matricula = i.getStringExtra("matricula");
        descripciontarifa = i.getStringExtra("descripciontarifa");


        SimpleDateFormat formatter;
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        tv_date_start = (TextView) findViewById(R.id.tv_aviso_data_from);
        tv_date_stop = (TextView) findViewById(R.id.tv_aviso_data_to);
        tv_zona = (TextView) findViewById(R.id.tv_aviso_zona);
        tv_matricula = (TextView) findViewById(R.id.tv_aviso_matricula);
        b_denunciar = (Button) findViewById(R.id.b_aviso_denunciar);
        b_tornar = (Button) findViewById(R.id.b_aviso_tornar);

        tv_date_start.setText(t_start);
        tv_date_stop.setText(t_stop);
        tv_zona.setText(zona);

        // A non-empty description replaces the raw code: "Centre" for zone "Z1" shows "Centre ( Z1
        // )".
        if (zon.length() > 0) {
            tv_zona.setText(zon + " ( " + zona + " )");
        }

        // The tariff is added on a new line only when the extra is present and not empty.
        if(descripciontarifa!=null)
        {
            if(!descripciontarifa.equals("")) {
                tv_zona.setText(tv_zona.getText()+"\n"+descripciontarifa);
            }
        }

        tv_matricula.setText(matricula);
        b_denunciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AvisoTicketActivity.this, NovaDenTab.class);
                // Passes the plate under "matricula" so the new report starts with it filled in.
                i.putExtra("matricula", matricula);
                startActivity(i);
                // Closes this notice after starting the report, so going back from the report does
                // not return here.
                onBackPressed();
            }
        });

        b_tornar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }


    private String convertUTCaLocal(String UTCTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        return "";
    }


}
