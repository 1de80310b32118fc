/*
 * Shows the aceptar_proposta_grua layout and, from onCreate until onDestroy, holds a subscription
 * to the call names emitted by WSCalls.mObservable. obtenirMarcadors turns a JSON reply into a
 * list of Marcador objects.
 */
package com.android.SOM_PDA.AceptarPropostaPolicia;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.android.SOM_PDA.Grua.Marcador;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.WSCalls;
import com.google.gson.Gson;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AceptarPropostaGruaActivity extends FragmentActivity {

    //region Variables
    private Disposable observable;
    //endregion

    //region OVERRIDE METHODS
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aceptar_proposta_grua);

        // The subscription is made in onCreate and disposed in onDestroy. onDestroy disposes it
        // without a null check because onCreate always runs first.
        observable = WSCalls.mObservable.subscribe(nom -> {
            switch (nom) {
                case "GetPropostesPerAceptar":
                    break;
                case "SetAceptarProposta":
                    break;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        observable.dispose();
    }
    //endregion

    private List<Marcador> obtenirMarcadors(String resposta){
        List<Marcador> marcadorsList = new ArrayList<>();
        try {
            // Text that is not valid JSON throws JSONException here, so the method logs it and
            // returns an empty list.
            JSONObject jsonresposta = new JSONObject(resposta);

            // An exact "{}" has no keys, so calling x.next() on its empty key iterator is skipped.
            if( !resposta.equals("{}")) {
                Iterator x = jsonresposta.keys();
                // Only the array under the first key is read. For example, {"k":[{…},{…}]} gives
                // two elements, and any other keys are ignored.
                JSONArray jsonArray = jsonresposta.getJSONArray((String) x.next());

                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        Gson gson = new Gson();
                        // Each element is turned back into text and mapped by Gson. An element
                        // that fails is dropped, so the list can be shorter than the array.
                        Marcador marcador = gson.fromJson(String.valueOf(jsonArray.getJSONObject(i)), Marcador.class);
                        marcadorsList.add(marcador);
                    } catch (Exception e) {

                    }
                }
            }
        } catch (JSONException e){
            e.printStackTrace();
        }
        return marcadorsList;
    }
}
