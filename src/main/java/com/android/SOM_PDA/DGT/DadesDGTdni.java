/*
 * Works like DadesDGT with its own layout and fragment. It builds the same two callbacks and feeds
 * fragmentDadesDGTDNI the intent's XML, a consultarDGT.ResultadoX2P1 result and a DNI string.
 */
package com.android.SOM_PDA.DGT;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.android.SOM_PDA.Constants.ConstMENU;
import com.android.SOM_PDA.NovaDenTab;
import com.android.SOM_PDA.R;

public class DadesDGTdni extends FragmentActivity {

    public fragmentDadesDGT.inicializarNovaDen inicializarNovaDen;
    public fragmentDadesDGT.volverConculta retorno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dades_dgt_dni);

        fragmentDadesDGTDNI fragmentdadesDni = (fragmentDadesDGTDNI) getSupportFragmentManager().findFragmentById(R.id.FrgDGTDNI);

        inicializarNovaDen = new fragmentDadesDGT.inicializarNovaDen() {
            @Override
            public void inicializa(){

                // Same rule as in DadesDGT: with novaDenOpened equal to "1" it goes back,
                // otherwise it starts NovaDenTab with NOVADEN_ID.
                if((NovaDenTab.novaDenOpened!=null)&&(NovaDenTab.novaDenOpened.equals("1"))){
                    onBackPressed();
                }else{
                    Intent intent=new Intent(getApplication(),NovaDenTab.class);
                    intent.putExtra(NovaDenTab.SRC, ConstMENU.NOVADEN_ID);
                    startActivity(intent);
                }
            }
        };

        retorno = new fragmentDadesDGT.volverConculta() {
            @Override
            public void volverDgt() {
                onBackPressed();
            }
        };

        String xml = getIntent().getStringExtra(VisualizadorHtmlActivity.CONST_CONTENT_XML);
        consultarDGT.ResultadoX2P1 informacion = (consultarDGT.ResultadoX2P1) getIntent().getSerializableExtra("informacionDGT");
        // The DNI is set before setInformacion, so the fragment has it when it receives the
        // result; the extra must be a String or the cast throws.
        fragmentdadesDni.setDNI((String) getIntent().getSerializableExtra("informacionDNI"));
        fragmentdadesDni.setInformacion(informacion, xml, inicializarNovaDen, retorno);
    }
}
