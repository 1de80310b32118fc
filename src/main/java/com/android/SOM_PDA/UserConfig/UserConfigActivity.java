/*
 * Shows a settings screen with one switch that reflects and updates whether the current
 * institution accepts proposals. onCreate reads the Institucio held by SingletonInstitucion and
 * sets the switch and its label from isAcceptedPropostes. Only then does it attach the change
 * listener, so the initial setChecked does not fire it. Each later toggle writes the new state
 * through setAcceptedTascesDePropostes and swaps the label text. The back button just finishes the
 * activity.
 */
package com.android.SOM_PDA.UserConfig;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.android.SOM_PDA.PropostaCar.PropostaCarService;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.SingletonInstitucion;
import com.beans.Institucio;

public class UserConfigActivity extends Activity {
    private Institucio institucio;
    private Button btnVolver;
    private SwitchCompat switch_isAcceptPropostes;
    private TextView tv_propostesAceptats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_config);
        // Must run before the checks below, because a null institution from the singleton would
        // fail at isAcceptedPropostes.
        institucio = SingletonInstitucion.getInstance().getInstitucio();
        switch_isAcceptPropostes = findViewById(R.id.switch_isAcceptPropostes);
        btnVolver = findViewById(R.id.btn_volverPropostes);
        tv_propostesAceptats = findViewById(R.id.tv_isAcceptPropostes);
        btnVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserConfigActivity.this.finish();
            }
        });
        // When proposals are not accepted, the switch and the label keep whatever state and text
        // the layout defines.
        if(institucio.isAcceptedPropostes()){
            switch_isAcceptPropostes.setChecked(true);
            tv_propostesAceptats.setText(R.string.tv_config_user_propostes_aceptats);

        }

        switch_isAcceptPropostes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Reads the switch itself rather than the b argument; both carry the new checked
                // state at this point.
                if(switch_isAcceptPropostes.isChecked()){
                    institucio.setAcceptedTascesDePropostes(true);
                    tv_propostesAceptats.setText(R.string.tv_config_user_propostes_aceptats);
                }else {
                    institucio.setAcceptedTascesDePropostes(false);
                    tv_propostesAceptats.setText(R.string.configuser_aceptar_propuestas);
                }
            }
        });
    }

    private void startPropostesService(){
        Intent intent = new Intent(this, PropostaCarService.class);
        startService(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public CharSequence onCreateDescription() {
        return super.onCreateDescription();
    }
}
