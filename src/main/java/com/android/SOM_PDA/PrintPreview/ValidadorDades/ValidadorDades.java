/*
 * Runs three validators (shared fields, ticket type, institution) and combines their results with
 * AND. On failure it appends each validator's non-empty error list, and that validator's page
 * list, to the global lists. This class never clears the global lists, so repeated calls
 * accumulate entries.
 */
package com.android.SOM_PDA.PrintPreview.ValidadorDades;

import android.content.Context;

import java.util.ArrayList;

public class ValidadorDades {
    final String TAG = "ValidadorDades";
    Context context;
    
    public ArrayList<String> llistaErrorsValidacioDadesGlobal = new ArrayList<>();
    public ArrayList<String> llistaPaginesErrorGlobal = new ArrayList<>();
    
    ValidadorDadesShared vdShared;
    ValidadorDadesTipoButlleta vdTipoButlleta;
    ValidadorDadesInstitucio vdInstitucio;
    
    public ValidadorDades(Context context) {
        this.context = context;
        vdShared = new ValidadorDadesShared(context);
        vdTipoButlleta = new ValidadorDadesTipoButlleta(context);
        vdInstitucio = new ValidadorDadesInstitucio(context);
    }

    public boolean validarDades() {
        boolean isCorrecte;
        boolean vdSharedIsCorrect;
        boolean vdTipoButlleteIsCorrect;
        boolean vdInstitucio;

        // All three isValid calls run before the results are combined, so each validator fills its
        // own lists even when an earlier one fails.
        vdSharedIsCorrect = vdShared.isValid();
        vdTipoButlleteIsCorrect = vdTipoButlleta.isValid();
        vdInstitucio = this.vdInstitucio.isValid();
        
        isCorrecte = vdSharedIsCorrect && vdTipoButlleteIsCorrect && vdInstitucio;
        
        // Pages are copied only from validators whose error list is non-empty, so a validator that
        // reports false with no messages adds nothing to either global list.
        if (!isCorrecte) {
            // Obtener listas de errores individuales
            ArrayList<String> listaErroresShared = vdShared.getErrorList();
            ArrayList<String> listaErroresTipoButlleta = vdTipoButlleta.getErrorList();
            ArrayList<String> listaErroresInstitucio = this.vdInstitucio.getErrorList();

            // Añadir errores a la lista global y páginas a la lista de páginas global
            if (!listaErroresShared.isEmpty()) {
                llistaErrorsValidacioDadesGlobal.addAll(listaErroresShared);
                llistaPaginesErrorGlobal.addAll(vdShared.getPaginesList());
            }

            if (!listaErroresTipoButlleta.isEmpty()) {
                llistaErrorsValidacioDadesGlobal.addAll(listaErroresTipoButlleta);
                llistaPaginesErrorGlobal.addAll(vdTipoButlleta.getPaginesList());
            }

            if (!listaErroresInstitucio.isEmpty()) {
                llistaErrorsValidacioDadesGlobal.addAll(listaErroresInstitucio);
                llistaPaginesErrorGlobal.addAll(this.vdInstitucio.getPaginesList());
            }
        }
       
        return isCorrecte;
    }

    // Getter para obtener ArrayList de los errores globales
    public ArrayList<String> getErrorList() {
        // Returns the live list rather than a copy, so callers see entries added by later
        // validarDades calls.
        return llistaErrorsValidacioDadesGlobal;
    }

    // Getter para obtener ArrayList de las páginas globales de error
    public ArrayList<String> getPaginesList() {
        return llistaPaginesErrorGlobal;
    }
}
