/*
 * Checks the ticket about to be previewed for printing, reading it and the institution from their
 * singletons along with static state in InfraccioBBDD and NovaDenTab. isValid loads that state,
 * then runs every check in a fixed order without stopping at the first failure, so one pass
 * collects all problems. Each failing check appends a message to listSharedErrors (also logged), a
 * page key to listPaginaErrors, may set a flag in the shared alerts map, and clears statusCorrect.
 * Nothing here resets statusCorrect or the lists, so calling isValid again on the same instance
 * keeps earlier failures and adds duplicate entries.
 */
package com.android.SOM_PDA.PrintPreview.ValidadorDades;

import android.content.Context;
import android.util.Log;

import com.Denuncia;
import com.SessionSingleton;
import com.SingletonDenuncia;
import com.UtlButlleti;
import com.android.SOM_PDA.InfraccioBBDD;
import com.android.SOM_PDA.NovaDenTab;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.SingletonInstitucion;
import com.android.SOM_PDA.log.LogLevel;
import com.android.SOM_PDA.log.LogService;
import com.android.SOM_PDA.log.LogType;
import com.android.SOM_PDA.utilities.MatriculaUtils;
import com.beans.Institucio;
import com.beans.Session;
import com.beans.enums.TipoDenuncia;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ValidadorDadesShared {

    final String TAG = "ValidadorDadesShared";
    /**
     * Treated exactly like an empty infraction id in comprovarIdInfraccio.
     */
    final String ID_INFRACCIO_FAKE = "0000";

    /**
     * Starts true and is only ever set to false, so one failing check makes isValid return false.
     */
    private boolean statusCorrect = true;
    private Denuncia denuncia;
    private Institucio institucio;

    Context context;

    public ArrayList<String> listSharedErrors = new ArrayList<>();
    /**
     * Page keys, some shaped as page%%field such as "vehicle%%marca"; no check removes duplicates,
     * so one key can appear several times.
     */
    public ArrayList<String> listPaginaErrors = new ArrayList<>();

    /**
     * The preview's alert map, which the tabs read to show their warning icons. This class only
     * ever stores true in it.
     */
    public static Map<String, Boolean> alerts = com.android.SOM_PDA.PreviewActivity.alerts;

    // Constructor

    public ValidadorDadesShared(Context context) {
        this.context = context;
    }


    // Private methods

    private void initializeVariables(){

        // Must run before doRoutine, since every check dereferences denuncia or institucio.
        denuncia = SingletonDenuncia.getInstance().getDenuncia();
        institucio = SingletonInstitucion.getInstance().getInstitucio();

    }

    /**
     * Order matters: comprovarDadesMatricula blanks the vehicle type when the plate is empty, so a
     * later comprovarDadesVehicle also reports a missing vehicle type for that ticket unless it is
     * a car proposal.
     */
    private void doRoutine(){

        comprovarNumeroDenuncia();
        comprovarDadesMatricula();
        comprovarDataDenuncia();
        comprovarObservacions();
        comprovarInfraccio();
        comprovarDiferentAgent();
        // A ticket is checked either for vehicle data or for infractor data, never both.
        if (isVehicleRequired()) {
            comprovarDadesVehicle();
        } else {
            comprovarInfractorSenseVehicle();
        }
        comprovarDadesCarrerInfraccio();
        comprovarNumeroMinimFotos();

    }

    private void comprovarNumeroDenuncia() {

        boolean isCorrecte = true;

        if (denuncia.getButlleti().isEmpty()) {
            addErrorValidacioDades(getString(R.string.errorDadesFaltaButlleti));
            isCorrecte = false;
        }

        if (!isCorrecte)
            this.statusCorrect = false;
    }

    private void comprovarDadesMatricula() {

        boolean isCorrecte = true;

        // Only the exact value "T" counts here, unlike isVehicleRequired, which also accepts
        // "True", "true" and "1".
        boolean isRequired      = InfraccioBBDD.DatVehReq.equals("T");
        boolean isTarifaPlana   = denuncia.getSiglaPais().equals(MatriculaUtils.SiglaPaisEnum.DESCONOCIDO.getValue());
        boolean isNullMatricula = denuncia.getMatricula().isEmpty();

        boolean isEmptySiglaPais = denuncia.getSiglaPais().isEmpty();
        boolean isEmptyNomPais  = denuncia.getNomPaisVehicle().isEmpty();
        boolean isEmptyIdPais   = denuncia.getDboPaisVehicle().isEmpty();

        // After the negation, isTarifaPlana is true when the country code is not the unknown
        // value, so the error below fires when the code is the unknown value or empty.
        isTarifaPlana = !isTarifaPlana;

        if(isRequired) {
            if(!isTarifaPlana || isEmptySiglaPais ) {
                isCorrecte = false;
                addErrorValidacioDades(getString(R.string.impbut_ha_de_select_sigla));
            }
            if(isEmptyNomPais) {
                isCorrecte = false;
                addErrorValidacioDades("El nom del pa\u00eds est\u00e0 buit.");
            }
            if (isEmptyIdPais) {
                isCorrecte = false;
                addErrorValidacioDades("L'ID del pa\u00eds est\u00e0 buit.");
            }
            if (!isCorrecte) {
                this.statusCorrect = false;
                // One "pais" key is added however many of the three country errors fired.
                addPaginaValidacioDades("pais");
            }
        }

        // Runs whatever the required flag is, and changes the ticket itself rather than only
        // reporting.
        if (isNullMatricula) {
            denuncia.setIdTipusVehicle("");
            denuncia.setDescripcioTipusVehicle("");
        }
    }

    private void comprovarDataDenuncia() {

        boolean isCorrecte = true;

        if (denuncia.getDataInfraccio().isEmpty()) {
            isCorrecte = false;
            addErrorValidacioDades(getString(R.string.errorDadesFaltaDataInfraccio));
        }
        if (denuncia.getHorainfrac().isEmpty()){
            isCorrecte = false;
            addErrorValidacioDades(getString(R.string.errorDadesFaltaInfraccioHora));
        }

        if (!isCorrecte)
            this.statusCorrect = false;

    }

    private void comprovarObservacions() {

        boolean isCorrecte              = true;
        boolean isZonaBlava             = NovaDenTab.TipusButlleti.equals("Z");
        boolean isObservacionsObligats  = institucio.getIsObligatoriNumoObservacions();

        // Either an observation or a street number is enough; the error needs the institution flag
        // and both fields empty.
        if (isObservacionsObligats && denuncia.getLlocObservacions().isEmpty() && denuncia.getNum().isEmpty()) {
            isCorrecte = false;
            addErrorValidacioDades(getString(R.string.errorDadesObservacionsNumeroLloc));
        }
        if (!isCorrecte) {
            this.statusCorrect = false;
            // The observations page is named only for "Z" tickets; other types get the message
            // with no page.
            if (isZonaBlava)
                addPaginaValidacioDades("zonablava%%observacio");
        }

    }

    private void comprovarInfraccio() {

        boolean isCorrecte = this.comprovarIdInfraccio();

        // Diligences are checked only once the infraction id passed; on failure this key is added
        // for every ticket type, on top of the key comprovarIdInfraccio already added.
        if(isCorrecte)
            comprovarDiligencies();
        else
            addPaginaValidacioDades("zonablava%%infraccio");

    }

    private boolean comprovarIdInfraccio() {

        boolean isCorrecte          = true;
        boolean esZonaBlava         = NovaDenTab.TipusButlleti.equals("Z");
        boolean esIdInfraccioFake   = denuncia.getIdInfraccio().equals(ID_INFRACCIO_FAKE);
        // A value of "1" skips all infraction checks, so comprovarIdInfraccio returns true.
        boolean esNoAplicarDenuncia = denuncia.getNoAplicarDenuncia().equals("1");
        // The database lookup runs before the branches, even when its result is not used.
        boolean isInfraccioDBCorrecte = ValidadorDadesDBManager.isIdInfraccioCorrecteDB(denuncia);

        if (!esNoAplicarDenuncia){
            if (denuncia.getIdInfraccio().isEmpty() || esIdInfraccioFake) {
                isCorrecte = false;
                addErrorValidacioDades(getString(R.string.errorDadesFaltaInfraccio));
                denuncia.ResetInfraccio();
                // "G" tickets whose institution requests the infraction by alias raise
                // INFRAC_ALIAS; every other case raises INFRAC.
                if(NovaDenTab.TipusButlleti.equals("G")
                    && institucio.solicitud_infraccion_isAlias()){
                    alerts.put("INFRAC_ALIAS", true);
                }else{
                    alerts.put("INFRAC", true);
                }
            }else{

                if (!isInfraccioDBCorrecte) {
                    isCorrecte = false;
                    addErrorValidacioDades(getString(R.string.errorDadesModifiedCodInfraccio));
                }
            }
        }

        if (!isCorrecte) {
            statusCorrect = false;
            // "Z" tickets send the user to the observations page, the rest to the infraction code
            // field.
            addPaginaValidacioDades(esZonaBlava ? "zonablava%%observacio" : "infraccio%%codinfrac");
        }

        return isCorrecte;

    }

    private void comprovarDiligencies() {

        boolean isCorrecte = true;

        // The diligence number is required only when alcohol diligences are marked "1".
        if (denuncia.getInstrueixDiligenciesAlcoholemia().equals("1") && denuncia.getNumeroDiligenciaAlcoholemia().isEmpty()) {
            isCorrecte = false;
            addErrorValidacioDades(getString(R.string.errorDadesNumDiligencia));
        }

        if (!isCorrecte)
            this.statusCorrect = false;

    }

    private void comprovarDiferentAgent() {

        boolean isCorrecte = true;
        boolean isZonaBlava = NovaDenTab.TipusButlleti.equals("Z");
        // A value of 1 means the reporting agent is someone else, whose code must then be present;
        // "Z" tickets get no page key.
        boolean esDiferentDenunciant = InfraccioBBDD.IdTipusDenunciant == 1;

        if (esDiferentDenunciant && InfraccioBBDD.CodiAgentDenunciant.isEmpty()) {
            isCorrecte = false;
            addErrorValidacioDades(getString(R.string.errorDadesFaltaCodiAgentDenunciant));
            if (!isZonaBlava)
                addPaginaValidacioDades("infraccio%%denunciat");
        }

        if (!isCorrecte)
            this.statusCorrect = false;

    }

    private void comprovarDadesVehicle() {

        boolean isCorrecte = true;
        boolean isZonaBlava = NovaDenTab.TipusButlleti.equals("Z");

        if (denuncia.getMatricula().isEmpty()) {
            isCorrecte = false;
            addErrorValidacioDades(getString(R.string.errorDadesFaltaMatriculaVehicle));
            alerts.put("MATRICULA", true);
            // The page key for a missing plate depends on the ticket type: "zonablava" or
            // "vehicle%%matricula".
            addPaginaValidacioDades(isZonaBlava ? "zonablava" : "vehicle%%matricula");
        }

        TipoDenuncia tipoDenuncia = denuncia.getTipoDenuncia();

        // Car proposal tickets skip the brand and vehicle type checks entirely.
        if (!tipoDenuncia.equals(TipoDenuncia.PROPOSTA_CAR_POL) && !tipoDenuncia.equals(TipoDenuncia.PROPOSTA_CAR_ZB)){
            if (denuncia.getIdMarca().isEmpty()) {
                isCorrecte = false;
                addErrorValidacioDades(getString(R.string.errorDadesFaltaMarcaVehicle));
                // With no plate the missing-plate branch above has already added a vehicle page,
                // so the brand page is added only when a plate exists.
                if (!denuncia.getMatricula().isEmpty())
                    addPaginaValidacioDades(isZonaBlava ? "zonablava%%marca" : "vehicle%%marca");
                alerts.put("MARCA", true);
            } else if (!ValidadorDadesDBManager.isMarcaVehicleCorrectDB(denuncia)){
                isCorrecte = false;
                addErrorValidacioDades(getString(R.string.errorDadesMarcaDiff));
                addPaginaValidacioDades(isZonaBlava ? "zonablava" : "vehicle");
                alerts.put("MARCA", true);
            }

            if (denuncia.getIdTipusVehicle().isEmpty()) {
                isCorrecte = false;
                addErrorValidacioDades(getString(R.string.errorDadesFaltaTipusVehicle));
                addPaginaValidacioDades(!isZonaBlava ? "vehicle" : "zonablava");
                alerts.put("TIPVEH", true);
            } else if (!ValidadorDadesDBManager.isTipusVehicleCorrectDB(denuncia)){
                isCorrecte = false;
                addErrorValidacioDades(getString(R.string.errorDadesTipusVehicleDiff));
                addPaginaValidacioDades(isZonaBlava ? "zonablava" : "vehicle");
                alerts.put("TIPVEH", true);
            }
        }

        if (!isCorrecte)
            statusCorrect = false;

    }

    private void comprovarInfractorSenseVehicle() {

        boolean isCorrecte = true;

        // Only "D" tickets with isDgt false are checked; the NIF is required only when the
        // ticket's not-notified code equals the institution's notified code.
        if (NovaDenTab.TipusButlleti.equals("D") && !NovaDenTab.isDgt){
            String codiNoNotificat = denuncia.getCodiNoNoti();
            boolean codiNoNotIguals = codiNoNotificat.equals(institucio.getCodNoNotiNotificat());

            if (denuncia.getNif().isEmpty() && codiNoNotIguals) {
                isCorrecte = false;
                addErrorValidacioDades(getString(R.string.errorDadesFaltaDadesInfractor));
                addPaginaValidacioDades("infractor");
            }
        }

        if (!isCorrecte)
            statusCorrect = false;

    }

    private void comprovarDadesCarrerInfraccio() {

        boolean isCorrecte = true;
        boolean isZonaBlava = NovaDenTab.TipusButlleti.equals("Z");

        // The three street fields are checked separately; with all three empty, a non-"Z" ticket
        // gets three messages and three identical "lloc%%carrer" keys.
        if (denuncia.getIdCarrer().isEmpty()) {
            isCorrecte = false;
            addErrorValidacioDades(getString(R.string.errorDadesFaltaCarrerId));
            if (!isZonaBlava)
                addPaginaValidacioDades("lloc%%carrer");
            alerts.put("CARRER", true);
        }

        if (denuncia.getCarrer().isEmpty()) {
            isCorrecte = false;
            addErrorValidacioDades(getString(R.string.errorDadesFaltaCarrerDenuncia));
            if (!isZonaBlava)
                addPaginaValidacioDades("lloc%%carrer");
            alerts.put("CARRER", true);
        }

        if (denuncia.getCodiCarrer().isEmpty()) {
            isCorrecte = false;
            addErrorValidacioDades(getString(R.string.errorDadesFaltaCarrerCodi));
            if (!isZonaBlava)
                addPaginaValidacioDades("lloc%%carrer");
            alerts.put("CARRER", true);
        }


        if (!isCorrecte)
            statusCorrect = false;

    }

    private void comprovarNumeroMinimFotos() {

        boolean isCorrecte = hasNumeroMinimFotos();

        if (!isCorrecte){
            addErrorValidacioDades(getString(R.string.numero_fotos));
            addPaginaValidacioDades("fotos");
        }

        if (!isCorrecte)
            statusCorrect = false;

    }


    // Private helpers

    private String getString(int id) {
        return context.getString(id);
    }

    // Vehicle data is required when the infraction demands it on a "D" ticket,
    // on "Z" and "G" tickets, or whenever a plate has been entered
    private boolean isVehicleRequired() {

        // Any of four spellings of true marks the infraction as needing vehicle data.
        boolean isVehicleRequired = InfraccioBBDD.DatVehReq.equals("T") || InfraccioBBDD.DatVehReq.equals("True") || InfraccioBBDD.DatVehReq.equals("true") || InfraccioBBDD.DatVehReq.equals("1");
        // Worked cases: "1" on a "D" ticket gives true; "F" on a "D" ticket with plate "1234ABC"
        // still gives true because a plate was entered; "Z" and "G" tickets are always true.
        isVehicleRequired = isVehicleRequired && NovaDenTab.TipusButlleti.equals("D");

        isVehicleRequired = isVehicleRequired || NovaDenTab.TipusButlleti.equals("Z");
        isVehicleRequired = isVehicleRequired || NovaDenTab.TipusButlleti.equals("G");
        isVehicleRequired = isVehicleRequired || (denuncia.getMatricula().length() > 0);

        return isVehicleRequired;
    }

    private boolean hasNumeroMinimFotos() {
        try {
            boolean hasNumFotos = true;
            // A null minimum means no requirement. A non-numeric minimum throws, and the catch
            // returns true, so the check passes. With a minimum of "2" and one image, the check
            // fails.
            if (UtlButlleti.getNumFotos(denuncia.getIdInfraccio()) != null && countImagesDenun() < Integer.parseInt(UtlButlleti.getNumFotos(denuncia.getIdInfraccio())))
                hasNumFotos = false;
            return hasNumFotos;
        } catch (Exception ex) {
            Log.e("errSOM_PDA: ImpBut", "NumMinimFotosCorrecte() " + ex.getMessage());
            return true;
        }
    }

    /**
     * Public, but it reads the denuncia field, so it needs isValid (or initializeVariables) to
     * have run first.
     */
    public int countImagesDenun() {

        String rootPath;
        // Car proposal photos are counted in their own temporary folder; every other ticket uses
        // the app's temp root.
        TipoDenuncia tipoDenuncia = SingletonDenuncia.getInstance().getDenuncia().getTipoDenuncia();
        if(tipoDenuncia.equals(TipoDenuncia.PROPOSTA_CAR_POL) || tipoDenuncia.equals(TipoDenuncia.PROPOSTA_CAR_ZB)){
            rootPath = SessionSingleton.getInstance().getSession().getFotosPropostaCarTmpPath();
        }else{
            rootPath = Session.getArrelApp_temp();
        }

        File rootDirectory = new File(rootPath);
        // listFiles gives null when the folder is missing or unreadable, which counts as zero
        // images.
        File[] rootFiles = rootDirectory.listFiles();
        String butlleti = denuncia.getButlleti();

        int numImages = 0;
        if (rootFiles != null) {
            for (File rootFile : rootFiles) {
                String imageName = String.valueOf(rootFile);
                // Matching uses the whole path text, counting any file whose path contains both
                // the ticket number and "IMG_".
                if (imageName.contains(butlleti) && imageName.contains("IMG_")) {
                    numImages++;
                }
            }
        }

        return numImages;
    }

    private void addErrorValidacioDades(String error) {
        listSharedErrors.add(error);
        // Every validation message is also written to the print-preview log at error level.
        LogService.escriureLog(LogLevel.ERROR, "[ValidacioPreimpressio] - ValidadorDadesShared - " + error, LogType.IMPRESSIO_PREVIEW);
    }
    private void addPaginaValidacioDades(String pagina) {

        listPaginaErrors.add(pagina);

    }


    // Public methods

    public boolean isValid(){

        // Reloads the ticket and institution on every call but does not clear earlier results.
        initializeVariables();
        doRoutine();

        return this.statusCorrect;
    }
    public ArrayList<String> getErrorList() {
        // Returns the live list rather than a copy, so callers' changes affect this validator.
        return this.listSharedErrors;
    }

    public ArrayList<String> getPaginesList() {
        return this.listPaginaErrors;
    }



}
