/*
 * A fragment that inflates fragment_aceptar_proposta_description as its view. Its other lifecycle
 * overrides only call the superclass.
 */
package com.android.SOM_PDA.AceptarPropostaPolicia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.SOM_PDA.R;

public class AceptarPropostesListFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
        }
    }

    /**
     * attachToRoot is false because the fragment system adds the returned view to container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        /*inflate this fragment's layout*/
        View rootView = inflater.inflate(R.layout.fragment_aceptar_proposta_description,
                container, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    }
}
