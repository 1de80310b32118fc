/*
 * Hosts the fragment that shows a DGT query result and hands it the intent's extras plus two
 * callbacks. One callback goes back; the other opens a NovaDenTab screen unless one is marked as
 * open.
 */
package com.android.SOM_PDA.DGT;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.DalnoTro.ResultadoX1P1;
import com.android.SOM_PDA.Constants.ConstMENU;
import com.android.SOM_PDA.NovaDenTab;
import com.android.SOM_PDA.R;

public class DadesDGT extends FragmentActivity {

    public fragmentDadesDGT.inicializarNovaDen inicializarNovaDen;
    public fragmentDadesDGT.volverConculta retorno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dades_dgt);

        // The fragment is declared in the layout, so it can only be found after setContentView
        // above.
        fragmentDadesDGT fragmentdades = (fragmentDadesDGT) getSupportFragmentManager().findFragmentById(R.id.FrgDGT);

        inicializarNovaDen = new fragmentDadesDGT.inicializarNovaDen() {
            @Override
            public void inicializa(){

                // When NovaDenTab.novaDenOpened is "1", pressing back is used instead of starting
                // another NovaDenTab; a null or other value starts one with NOVADEN_ID as its
                // source.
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
        // The sender must put a ResultadoX1P1 under "informacionDGT" and a String under
        // "informacionMatricula", or these casts throw ClassCastException.
        ResultadoX1P1 informacion = (ResultadoX1P1) getIntent().getSerializableExtra("informacionDGT");
        String informacionMatricula = (String) getIntent().getSerializableExtra("informacionMatricula");
        String numLectura = getIntent().getStringExtra("numLectura");
        fragmentdades.setInformacion(informacion, xml, inicializarNovaDen, retorno, informacionMatricula, numLectura);
    }
}
