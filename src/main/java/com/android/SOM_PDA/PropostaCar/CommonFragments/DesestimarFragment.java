/*
 * Lets the user reject the proposal chosen for rejection: it shows the car's plate, offers a
 * spinner of rejection reasons and asks for confirmation in a shared dialog before calling the web
 * service. onCreateView reads the candidate from PropostaCarSingleton, registers itself as the
 * SingletonApplicationDialog listener and loads the reasons. It then binds the views, fills them
 * and attaches click handlers, in that order, because each step uses fields set by the one before.
 * When the dialog reports back through listen(), an "Ok" state sends the rejection and any other
 * state returns to the gallery.
 */
package com.android.SOM_PDA.PropostaCar.CommonFragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.UtlButlleti;
import com.android.SOM_PDA.Dialog.ApplicationDialog;
import com.android.SOM_PDA.Dialog.ApplicationDialogActivity;
import com.android.SOM_PDA.Dialog.SingletonApplicationDialog;
import com.android.SOM_PDA.PropostaCar.Policia.PropostaCarPoliciaActivity;
import com.android.SOM_PDA.PropostaCar.PropostaCarMotiusDesestimacioAdapter;
import com.android.SOM_PDA.PropostaCar.PropostaCarSingleton;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.WSCalls;
import com.android.SOM_PDA.log.LogLevel;
import com.android.SOM_PDA.log.LogService;
import com.android.SOM_PDA.log.LogType;
import com.beans.PropostaCar.MotiuDesestimacio;
import com.beans.PropostaCar.PropostaCar;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Implements ApplicationDialogListener so that, once registered in onCreateView, the result of the
 * dialog activity reaches listen().
 */
public class DesestimarFragment extends Fragment implements SingletonApplicationDialog.ApplicationDialogListener {


    //ATRIBUTES
    private PropostaCar propostaCarCandidat;
    /**
     * Reasons backing the spinner; the selected spinner position is used directly as an index into
     * this list, both in the dialog text and in the web service call.
     */
    private ArrayList<MotiuDesestimacio> llistaMotius = new ArrayList<>();
    private ApplicationDialog appDialog;
    private SingletonApplicationDialog.ApplicationDialogListener appDialogListener;

    //LAYOUT_COMPONENTS
    View rootView;
    Spinner spMotiuDesestimacio;
    Button btnBack, btnDesestimar;
    TextView tvMatricula;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_desestimar_proposta_car, container, false);

        // The candidate must already be set in the singleton, since fillInformation and both
        // button handlers dereference it.
        propostaCarCandidat = PropostaCarSingleton.getInstance().getPropostaSeleccionadaDesestimar();
        //setListener to singleton dialog
        SingletonApplicationDialog.getInstance().setListener(this);

        // Must run before fillInformation, which hands llistaMotius to the spinner adapter.
        getMotiusDesestimacio();

        bindLayoutElements();
        fillInformation();
        initializeListeners();

        return rootView;
    }

    private void bindLayoutElements()
    {
        spMotiuDesestimacio = (Spinner) rootView.findViewById(R.id.spPropostaCarMotiuDesestimar);
        btnBack = (Button) rootView.findViewById(R.id.btnPropostaCarBack);
        btnDesestimar = (Button) rootView.findViewById(R.id.btnPropostaCarDesestimar);
        tvMatricula = (TextView) rootView.findViewById(R.id.tvPropostaCarMatriculaDesestimar);
    }

    private void fillInformation()
    {
        tvMatricula.setText(propostaCarCandidat.getMatricula());

        ArrayAdapter<MotiuDesestimacio> spinnerArrayAdapter = new PropostaCarMotiusDesestimacioAdapter
                (getActivity(), R.layout.custom_spinner_item, llistaMotius);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown);
        spMotiuDesestimacio.setAdapter(spinnerArrayAdapter);
    }

    private void initializeListeners()
    {
        btnBack.setOnClickListener((view) -> gestionarOnClickCancelar());

        // The confirmation text includes the proposal id, the plate and the selected reason's
        // description; nothing is sent until the dialog answers in listen().
        btnDesestimar.setOnClickListener((view) ->

            sendAlerta(
                    this.getResources().getString(R.string.cancelacio_proposta_delta_car) + " - " + propostaCarCandidat.getId(),
                    this.getResources().getString(R.string.veh_mat) + " " + propostaCarCandidat.getMatricula() + ".\n"
                            + this.getResources().getString(R.string.anular_dialog_motiu) + " - "
                            + llistaMotius.get(spMotiuDesestimacio.getSelectedItemPosition()).getMotiuDesestimacio() + "."));
    }

    private void gestionarOnClickDesestimar()
    {
        WSCalls WSCalls = new WSCalls();
        //LLançar WS
        int motiuDesestimacio = 0;
        String motiu = llistaMotius.get(spMotiuDesestimacio.getSelectedItemPosition()).getMotiuDesestimacio();
        try{
            // The reason code arrives as a string; if it does not parse, the exception is logged
            // and 0 is sent as the code, while the description is still sent.
            motiuDesestimacio = Integer.parseInt(llistaMotius.get(spMotiuDesestimacio.getSelectedItemPosition()).getCodiDesestimacio());
        } catch (Exception e) { LogService.escriureLog(LogLevel.INFO,e.getMessage(), LogType.PROPOSTES); }

        WSCalls.wsSetDeltaCarTask(propostaCarCandidat.getId(), false, motiuDesestimacio, motiu);
    }

    private void gestionarOnClickCancelar()
    {
        // Stores the candidate as the selected proposal so that GalleryFragment's
        // getPropostaSeleccionada opens on its photos; the cast requires the host to be
        // PropostaCarPoliciaActivity.
        PropostaCarSingleton.getInstance().setPropostaSeleccionada(propostaCarCandidat);
        ((PropostaCarPoliciaActivity) Objects.requireNonNull(getContext())).changeFragmentToGallery();
    }

    private void getMotiusDesestimacio()
    {
        llistaMotius = UtlButlleti.getMotiusDesestimacio();
        // When the stored list is empty, three fallback reasons are appended so the spinner is not
        // left empty.
        if(llistaMotius.size() == 0)
        {
            crearMotiusDesestimacioHardcoded();
        }
    }

    private void crearMotiusDesestimacioHardcoded()
    {
        MotiuDesestimacio desestimacio1 = new MotiuDesestimacio("1", "No hay coche", "2");
        MotiuDesestimacio desestimacio2 = new MotiuDesestimacio("2", "Tiene tiquet", "3");
        MotiuDesestimacio desestimacio3 = new MotiuDesestimacio("3", "Ya denunciado", "4");

        // Appended in this order, so spinner position 0 maps to the first fallback reason.
        llistaMotius.add(desestimacio1);
        llistaMotius.add(desestimacio2);
        llistaMotius.add(desestimacio3);
    }

    private void sendAlerta(String alertTitle, String alertText)
    {
        // The dialog goes into SingletonApplicationDialog and the activity is started with an
        // Intent carrying no extras, so the dialog content reaches it only through the singleton.
        ApplicationDialog dialog = new ApplicationDialog("alert", alertTitle, alertText, "OK", "Cancelar");
        SingletonApplicationDialog.getInstance().setApplicationDialog(dialog);

        startActivity(new Intent(getActivity(), ApplicationDialogActivity.class));
    }

    //LISTEN
    @Override
    public void listen()
    {
        // The state must equal "Ok" exactly; any other value, including a different letter case,
        // is handled as a cancel and returns to the gallery.
        if(SingletonApplicationDialog.getInstance().getState().equals("Ok"))
        {
            gestionarOnClickDesestimar();
        }
        else{ gestionarOnClickCancelar(); }
    }

}
