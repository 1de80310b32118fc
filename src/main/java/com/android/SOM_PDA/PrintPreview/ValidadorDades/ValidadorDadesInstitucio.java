/*
 * Checks the current fine from SingletonDenuncia against rules for the current institution from
 * SingletonInstitucion. isValid reloads both singletons and reruns the checks on each call. A
 * failed check appends a message to listInstitucioErrors, logs it, may add a page name, and sets
 * statusCorrect to false. Neither statusCorrect nor the lists are ever reset, so after one failed
 * call, later calls also return false.
 */
package com.android.SOM_PDA.PrintPreview.ValidadorDades;

import android.content.Context;

import com.Denuncia;
import com.SingletonDenuncia;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.SingletonInstitucion;
import com.android.SOM_PDA.log.LogLevel;
import com.android.SOM_PDA.log.LogService;
import com.android.SOM_PDA.log.LogType;
import com.beans.Institucio;

import java.util.ArrayList;

public class ValidadorDadesInstitucio {
    final String TAG = "ValidadorDadesInstitucio";
    Denuncia denuncia;
    Institucio institucio;
    private boolean statusCorrect = true;
    Context context;

    public ArrayList<String> listInstitucioErrors = new ArrayList<>();
    public ArrayList<String> listPaginaErrors = new ArrayList<>();

    public ValidadorDadesInstitucio(Context context) {
        this.context = context;
    }

    //Metodo para ralizar las verificaciones de los campos de Denuncia
    private void doRoutine() {
        initializeVariables();
        checkInstitucioValidations();
    }
    private void initializeVariables() {
        denuncia = SingletonDenuncia.getInstance().getDenuncia();
        institucio = SingletonInstitucion.getInstance().getInstitucio();
    }
    private void checkInstitucioValidations() {
        try {
            // Only the codes 77040 and 30002 run the hour and ticket check.
            switch (institucio.getCodInstit()) {
                case "77040":
                case "30002":
                    //Metodo para comprobar si es necesario hora y tiquet palma en el caso de zona blava
                    comprovarHoraTiquetCustomInstit();
                    break;
            }

            if (institucio.getXaloc().equals("1")) {

                comprovarPaisMatricula();
            }
        } catch (Exception o_exception) {
            // Any exception, including a null institution or fine, is only logged; checks not yet
            // run are skipped and statusCorrect keeps its value, so isValid may still return true.
            LogService.escriureLog(LogLevel.ERROR, TAG+o_exception.getMessage(), LogType.IMPRESSIO_PREVIEW);
        }
    }

    //Si el SOM AZUL de la infracció es 2, l'hora i el tiquet de la Palma són obligatoris
    private void comprovarHoraTiquetCustomInstit() {
        boolean correcte = true;
        // getSomAzulInfraccio gives -1 when no row is found or the value cannot be parsed, so only
        // a stored value of 2 turns the check on.
        if (String.valueOf(ValidadorDadesDBManager.getSomAzulInfraccio(denuncia.getIdInfraccio())).equals("2")) {
            if (denuncia.getPalmaAnulacioHora().isEmpty()) {
                addErrorValidacioDades(getString(R.string.errorDadesFaltaHoraPalma));
                correcte = false;
            }
            if(denuncia.getPalmaAnulacioTicket().isEmpty()) {
                addErrorValidacioDades(getString(R.string.errorDadesFaltaTicketPalma));
                correcte = false;
            }
        }
        // When both fields are missing, two errors are added but only one "pais" page entry.
        if (!correcte) {
            statusCorrect = false;
            addPaginaValidacioDades("pais");
        }
    }

    //Metodo para comprobar que, si el pais es "DES", se haya informado la hora de anulacion
    private void comprovarPaisMatricula() {
        boolean correcte = true;
        // Unlike the hour and ticket check, this failure adds no page entry.
        if (denuncia.getSiglaPais().equals("DES") && denuncia.getPalmaAnulacioHora().isEmpty()) {
            addErrorValidacioDades(getString(R.string.errorDadesPaisDesconegut));
            correcte = false;
        }
        if (!correcte) {
            statusCorrect = false;
        }
    }


    private void addErrorValidacioDades(String error) {
        // Each error is both kept for the caller and written to the print-preview log.
        listInstitucioErrors.add(error);
        LogService.escriureLog(LogLevel.ERROR, "[ValidacioPreimpressio] - ValidadorDadesInstitucio - "+error, LogType.IMPRESSIO_PREVIEW);
    }
    private void addPaginaValidacioDades(String pagina) {
        listPaginaErrors.add(pagina);
    }


    private String getString(int stringId) {
        return context.getString(stringId);
    }


    public boolean isValid() {
        // Each call re-reads the singletons and appends new errors to the same lists, so calling
        // twice duplicates the messages.
        doRoutine();
        return statusCorrect;
    }
    public ArrayList<String> getErrorList(){
        return listInstitucioErrors;
    }
    public ArrayList<String> getPaginesList(){
        return listPaginaErrors;
    }
}
