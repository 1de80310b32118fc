/*
 * Shows the person found by a DGT lookup by DNI: the number, full name and two address lines.
 * onCreateView binds and blanks the views, then setDNIdgt fills them from the DGT object held by
 * SingletonDgt, and onActivityCreated restores the saved fields and fills again the same way.
 * setDNI and setInformacion form a second path from a consultarDGT.ResultadoX2P1 and update the
 * views only once the loadedInfo, loadedMat and loadedView flags show that the needed parts are
 * present. The back button passes control to the volverConculta callback, and the XML button opens
 * the stored rawXml in VisualizadorHtmlActivity.
 */
package com.android.SOM_PDA.DGT;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.SOM_PDA.R;
import com.android.SOM_PDA.Vehicle;

public class fragmentDadesDGTDNI extends Fragment {

    private static String CONST_DNI = "dni";
    private static String CONST_INFORMACION = "informacion_dgt";
    private static String CONST_RAW_XML = "raw_xml";
    private String rawXml = null;
    private TextView dniTextView, nomTextView, adreca1TextView, adreca2TextView;
    private String dni = null;
    private DGT dgt;
    private ListView listCarnets;
    private consultarDGT.ResultadoX2P1 informacion = null;
    private fragmentDadesDGT.volverConculta retorno = null;
    /**
     * Readiness flags: loadedView is set in onCreateView, loadedMat in setDNI or setDNIdgt, and
     * loadedInfo in setInformacion.
     */
    private boolean loadedInfo = false, loadedMat = false, loadedView = false;
    private LinearLayout layoutPersona = null;
    Intent intent;
    public fragmentDadesDGT.inicializarNovaDen inicializador;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.fragment_dades_dgt_dni, container, false);

        dgt = SingletonDgt.getInstance().getDgt();

        intent = new Intent(getActivity(), Vehicle.class);
        dniTextView = (TextView) inflatedView.findViewById(R.id.fragment_dades_dgt_dni_textDNI);
        nomTextView = (TextView) inflatedView.findViewById(R.id.fragment_Dades_dgt_dni_textNom);
        adreca2TextView = (TextView) inflatedView.findViewById(R.id.fragment_dades_dgt_dni_cp_municipio);
        adreca1TextView = (TextView) inflatedView.findViewById(R.id.fragment_dades_dgt_dni_direccion_text_view);
        listCarnets = (ListView) inflatedView.findViewById(R.id.list_carnets);

        dniTextView.setText("");
        nomTextView.setText("");
        adreca2TextView.setText("");
        adreca1TextView.setText("");

        layoutPersona = (LinearLayout) inflatedView.findViewById(R.id.fragment_dades_dgt_dni);
        // Even an empty listener makes the layout clickable, so taps on it are taken by the layout
        // and do nothing.
        layoutPersona.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        Button backButton = (Button) inflatedView.findViewById(R.id.fragment_dades_dgt_back_button);
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The return fires on touch-down, not on release; up and cancel only clear any
                // colour filter on the background and redraw it. Returning false leaves the event
                // to the button's normal handling. retorno is set only by setInformacion, and this
                // listener has no catch, so a press before that call throws.
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        retorno.volverDgt();
                        break;
                    case MotionEvent.ACTION_UP:
                        ((Button)view).getBackground().clearColorFilter();
                        ((Button)view).invalidate();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((Button)view).getBackground().clearColorFilter();
                        ((Button)view).invalidate();
                        break;
                }
                return false;
            }
        });

        Button button = (Button) inflatedView.findViewById(R.id.btn_xml);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), VisualizadorHtmlActivity.class);
                // Passes the rawXml field, which stays null until setInformacion or a restored
                // bundle sets it.
                intent.putExtra(VisualizadorHtmlActivity.CONST_CONTENT_XML, rawXml);
                startActivity(intent);

            }
        });

        // Together with the loadedMat flag that setDNIdgt sets, this lets any later setInformacion
        // call refresh the views straight away.
        loadedView = true;
        setDNIdgt();

        return inflatedView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the setInformacion result and the DNI; the shared DGT is not saved and is read
        // from the singleton again.
        savedInstanceState.putSerializable(CONST_INFORMACION, informacion);
        savedInstanceState.putString(CONST_DNI, dni);
        savedInstanceState.putString(CONST_RAW_XML, rawXml);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

                if (savedInstanceState != null) {
                    // getSerializable returns null when nothing was saved under the key, and the
                    // cast keeps the null.
                    informacion = (consultarDGT.ResultadoX2P1) savedInstanceState.getSerializable(CONST_INFORMACION);
                    dni = savedInstanceState.getString(CONST_DNI);
                    rawXml = savedInstanceState.getString(CONST_RAW_XML);
                }
                // Refills from the shared DGT on every activity creation, not only after a
                // restore. The values saved in the bundle are read back above.
                setDNIdgt();

    }

    /**
     * Writes to the views only when both setInformacion and onCreateView have run; informacion
     * must then be non-null, because it is read here without a check.
     */
    public void setDNI (String DNI){
        loadedMat = true;
        dni = DNI;
        if (loadedInfo && loadedView) {
            dniTextView.setText(dni);
            nomTextView.setText(informacion.nombre + " " + informacion.apellido1 + " " + informacion.apellido2);
            adreca1TextView.setText(informacion.calle);
            adreca2TextView.setText(informacion.codigoPostal + " " + informacion.municipio);
        }


    }

    /**
     * Needs the dgt taken in onCreateView and the bound views; the DNI read here replaces any
     * value set by setDNI or restored from the bundle.
     */
    public void setDNIdgt (){
        loadedMat = true;
            dni = dgt.getDni();
            dniTextView.setText(dni);
            nomTextView.setText(dgt.getNombre() + " " + dgt.getApellido1() + " " + dgt.getApellido2());
            adreca1TextView.setText(dgt.getPersonaAdressa());
            adreca2TextView.setText(dgt.getTitularCodiPostal() + " " + dgt.getTitularMunicipio());
    }

    /**
     * Stores the result and the callbacks, then refreshes only when a DNI and the views are
     * already in place; a null result blanks all four fields. The DNI shown is the stored dni
     * field, not a value taken from info.
     */
    public void setInformacion(consultarDGT.ResultadoX2P1 info, String rawXml, fragmentDadesDGT.inicializarNovaDen inicializador,fragmentDadesDGT.volverConculta retorno){
        this.inicializador = inicializador;
        this.informacion = info;
        this.retorno = retorno;
        this.rawXml = rawXml;
        loadedInfo = true;
        if (loadedMat && loadedView) {
            if (informacion != null) {
                dniTextView.setText(dni);
                nomTextView.setText(informacion.nombre + " " + informacion.apellido1 + " " + informacion.apellido2);
                adreca1TextView.setText(informacion.calle);
                adreca2TextView.setText(informacion.codigoPostal + " " + informacion.municipio);
            } else {
                dniTextView.setText("");
                nomTextView.setText("");
                adreca1TextView.setText("");
                adreca2TextView.setText("");
            }
        }
    }


}
