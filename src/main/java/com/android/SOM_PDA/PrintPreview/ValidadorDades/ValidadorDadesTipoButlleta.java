/*
 * Checks the current complaint from SingletonDenuncia against the current institution before print
 * preview and collects what is wrong. isValid loads both singletons and then runs two passes. The
 * first pass runs checks chosen by InfraccioBBDD.TipInfrac: alcohol for "A", speed for "V". The
 * second pass runs checks chosen by ticket type, tow flags and infractor data. Each failing check
 * adds a localized message, usually adds a page key, may set a flag in the shared alerts map, and
 * lowers statusCorrect. statusCorrect is never raised again and the lists only grow, so one
 * instance reports one run.
 */
package com.android.SOM_PDA.PrintPreview.ValidadorDades;

import android.content.Context;
import android.util.Log;

import com.Denuncia;
import com.SingletonDenuncia;
import com.android.SOM_PDA.InfraccioBBDD;
import com.android.SOM_PDA.NovaDenTab;
import com.android.SOM_PDA.PreviewActivity;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.SingletonInstitucion;
import com.android.SOM_PDA.beans.SiglasPais;
import com.android.SOM_PDA.log.LogLevel;
import com.android.SOM_PDA.log.LogService;
import com.android.SOM_PDA.log.LogType;
import com.android.SOM_PDA.utilities.MatriculaUtils;
import com.beans.Institucio;
import com.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @apiNote Validador de dades correspondent al TIPO DE BUTLLETA
 */

public class ValidadorDadesTipoButlleta {
    /**
     * The preview's alert map, which the tabs read to show their warning icons. Keys are only ever
     * set to true here and never removed.
     */
    public static Map<String, Boolean> alerts = PreviewActivity.alerts;
    final String TAG = "ValidadorDadesTipoButlleta";
    /**
     * Treated like an empty infraction id by hasIdInfraccio, unless the complaint is marked
     * NoAplicarDenuncia "1".
     */
    final String ID_INFRACCIO_FAKE = "0000";
    /**
     * Compared with the observation text's length: "ok" (2) fails and "cap" (3) passes when
     * observations are required.
     */
    final int MIN_LENGTH_OBSERVACIONS = 3;
    /**
     * Starts true and is only ever set to false, by a failing check or by the exclusions catch.
     */
    private boolean statusCorrect = true;
    private Denuncia denuncia;
    private Institucio institucio;
    /**
     * Localized messages in the order the checks ran. Some checks add a message with no page key,
     * so entries do not pair by index with listPaginaErrors.
     */
    public ArrayList<String> listTipoInstitError = new ArrayList<>();
    /**
     * Page keys such as "infractor%%nif" or "infraccio". The same key can appear several times,
     * for example once per missing alcohol reading.
     */
    public ArrayList<String> listPaginaErrors = new ArrayList<>();
    Context context;

    /**
     * The context is used only to resolve string resources and to build SiglasPais, so it must
     * stay usable while isValid runs.
     */
    public ValidadorDadesTipoButlleta(Context context) {
        this.context = context;
    }

    /**
     * Type-specific validations run before the exclusion checks, so their messages come first in
     * both lists.
     */
    private void doRoutine() {

        checkTipoButlletaValidations();
        checkTipoButlletaExclusions();
    }

    /**
     * Must run before any check, because every check reads denuncia or institucio and both fields
     * start null.
     */
    private void initializeVariables() {
        denuncia = SingletonDenuncia.getInstance().getDenuncia();
        institucio = SingletonInstitucion.getInstance().getInstitucio();
    }

    /**
     * Unlike the exclusions catch, this one only logs, so statusCorrect keeps whatever the checks
     * set before the exception.
     */
    private void checkTipoButlletaValidations() {
        try {
            configurarTipoButlletaZonaBlava();
            // TipInfrac is a static on InfraccioBBDD and is not taken from the complaint. Any
            // other value runs no type-specific check.
            if (InfraccioBBDD.TipInfrac.equals("A")) {
                configurarTipoButlletaAlcoholemia();
            } else if (InfraccioBBDD.TipInfrac.equals("V")) {
                configurarTipoButlletaVelocitat();
            }
        } catch (Exception ex) {
            LogService.escriureLog(LogLevel.ERROR, TAG + ex.getMessage(), LogType.IMPRESSIO_PREVIEW);
        }
    }

    /**
     * All flags are read before any check runs, so a null getter or a missing checkbox throws at
     * once and no exclusion check runs.
     */
    private void checkTipoButlletaExclusions() {
        boolean isGrua, isSenseNotificacio, isZonaBlava;
        boolean isPropostaGrua;
        boolean isReteniditVehicle;
        boolean infractorFields_nif;
        try {
            isGrua = denuncia.getTipusbutlleti().equals("G");
            isPropostaGrua = denuncia.getPropostaGrua().equals("1");
            isReteniditVehicle = PreviewActivity.checkImplicaRetirada.isChecked();
            isSenseNotificacio = denuncia.getTipusbutlleti().equals("S");
            // Zona blava is decided by the static NovaDenTab.TipusButlleti, while grua and "S"
            // come from the complaint's own ticket type.
            isZonaBlava = NovaDenTab.TipusButlleti.equals("Z");
            infractorFields_nif = !denuncia.getNif().isEmpty();

            // The no-notification reason is checked for every ticket type except tow ("G") and
            // "S", zona blava included.
            if (!isGrua && !isSenseNotificacio) {
                comprovarDescripcioNoNotificacio();
            }
            if (!isZonaBlava) {
                comprovarObservacionsInfraccio();
                if (infractorFields_nif) comprovarDadesInfractor();
            }
            // A tow location is required for a tow ticket with a tow proposal of "1", or whenever
            // the preview's retention checkbox is checked.
            if ((isGrua && isPropostaGrua) || isReteniditVehicle) {
                comprovarUbicacioGrua();
            }

        } catch (Exception e) {
            // Any exception ends the remaining exclusion checks. It is logged and lowers
            // statusCorrect, and checks already run keep their errors.
            LogService.escriureLog(LogLevel.ERROR, TAG + e.getMessage(), LogType.IMPRESSIO_PREVIEW);
            statusCorrect = false;
        }

    }

    /**
     * An empty NIF is the only failing case; any non-empty value passes here, because the format
     * is checked elsewhere.
     */
    private void comprovarNifInfractor() {
        boolean valid = true;
        if (denuncia.getNif().equals("")) {
            this.addErrorValidacioDades(getString(R.string.errorDadesFaltaDNI));
            addPaginaValidacioDades("infractor%%nif");
            valid = false;
        }
        if (!valid) statusCorrect = false;
    }

    private void comprovarAparellMesuresAlcoholemia() {
        boolean valid = true;
        if (denuncia.getCodiAparell().isEmpty()) {
            addErrorValidacioDades(getString(R.string.errorDadesFaltaAparellAlcoholemia));
            addPaginaValidacioDades("infraccio%%alcvel");
            valid = false;
        }
        if (!valid) statusCorrect = false;
    }

    /**
     * Each of the two readings can fail either as missing or as not numeric. For example, first
     * "0.45" and second "" add only the missing-second message.
     */
    private void comprovarMesuresAlcoholemia() {
        boolean valid = true;
        boolean numero = false;

        if (!denuncia.getPrimera().isEmpty()) {
            numero = verificanumero(denuncia.getPrimera());
            if (!numero) {
                addErrorValidacioDades(getString(R.string.errorDadesFormatPrimeraMesuraAlcoholemia));
                addPaginaValidacioDades("infraccio%%alcvel");
                valid = false;
            }
        } else {
            addErrorValidacioDades(getString(R.string.errorDadesFaltaPrimeraMesuraAlcoholemia));
            addPaginaValidacioDades("infraccio%%alcvel");
            valid = false;
        }
        if (!denuncia.getSegona().isEmpty()) {
            numero = verificanumero(denuncia.getSegona());
            if (!numero) {
                addErrorValidacioDades(getString(R.string.errorDadesFormatSegonaMesuraAlcoholemia));
                addPaginaValidacioDades("infraccio%%alcvel");
                valid = false;
            }
        } else {
            addErrorValidacioDades(getString(R.string.errorDadesFaltaSegonaMesuraAlcoholemia));
            addPaginaValidacioDades("infraccio%%alcvel");
            valid = false;
        }
        if (!valid) statusCorrect = false;
    }

    /**
     * A reading's hour is required only when that reading is present, so an empty reading never
     * triggers its hour error.
     */
    private void comprovarHoresAlcoholemia() {
        boolean valid = true;
        if (!denuncia.getPrimera().isEmpty()) {
            if (denuncia.getPrimerah().isEmpty()) {
                addErrorValidacioDades(getString(R.string.errorDadesFaltaPrimeraMesuraHora));
                addPaginaValidacioDades("infraccio%%alcvel");
                valid = false;
            }
        }
        if (!denuncia.getSegona().isEmpty()) {
            if (denuncia.getSegonah().isEmpty()) {
                addErrorValidacioDades(getString(R.string.errorDadesFaltaSegonaMesuraHora));
                addPaginaValidacioDades("infraccio%%alcvel");
                valid = false;
            }
        }
        if (!valid) statusCorrect = false;
    }

    /**
     * The vehicle speed is the corrected value when it parses and is above 0, otherwise the
     * measured value. The limit must not exceed it: limit "60", measured "62", corrected "57"
     * gives 57 < 60 and an error.
     */
    private void comprovarLimitsVelocitat() {
        boolean valid = true;
        // When the limit is missing or not numeric it stays 0, so the final comparison adds no
        // second error for any speed of 0 or more.
        double lim = 0;
        if (!denuncia.getVelocitatLimit().equals("")) {
            if (verificanumero(denuncia.getVelocitatLimit())) {
                lim = Double.parseDouble(denuncia.getVelocitatLimit());
            } else {
                addErrorValidacioDades(getString(R.string.errorDadesFormatVelocitatLimit));
                addPaginaValidacioDades("infraccio");
                valid = false;
            }
        } else {
            addErrorValidacioDades(getString(R.string.errorDadesFaltaVelocitatLimit));
            // Missing values map to the "infraccio%%alcvel" page, while format errors above and
            // below map to plain "infraccio".
            addPaginaValidacioDades("infraccio%%alcvel");
            valid = false;
        }
        double vel1 = 0, vel2 = 0;
        if (!denuncia.getVelocitatVehicle().isEmpty()) {
            if (verificanumero(denuncia.getVelocitatVehicle())) {
                vel1 = Double.parseDouble(denuncia.getVelocitatVehicle());
            } else {
                addErrorValidacioDades(getString(R.string.errorDadesFormatVelocitatVehicle));
                addPaginaValidacioDades("infraccio");
                valid = false;
            }
        } else {
            addErrorValidacioDades(getString(R.string.errorDadesFaltaVelocitatVehicle));
            addPaginaValidacioDades("infraccio%%alcvel");
            valid = false;
        }
        // A corrected speed that is empty or not numeric adds no message and leaves vel2 at 0, so
        // the measured speed is used.
        if (!denuncia.getVelocitatVehicleCorregida().isEmpty()) {
            if (verificanumero(denuncia.getVelocitatVehicleCorregida())) {
                vel2 = Double.parseDouble(denuncia.getVelocitatVehicleCorregida());
            }
        }
        double vel = 0;
        if (vel2 > 0)
            vel = vel2;
        else
            vel = vel1;
        // The comparison is strict, so a speed equal to the limit (60 against 60) passes.
        if (vel < lim) {
            addErrorValidacioDades(getString(R.string.errorDadesVelocitatVehicleNoSuperior));
            addPaginaValidacioDades("infraccio%%alcvel");
            valid = false;
        }
        if (!valid) statusCorrect = false;
    }

    private void configurarTipoButlletaZonaBlava() {

    }

    /**
     * Only an empty description lowers statusCorrect here. The DB mismatch and the no-infractor
     * case add a message and the "NONOTI" alert but leave valid unchanged.
     */
    private void comprovarDescripcioNoNotificacio() {
        boolean valid = true;

        String sTipoButlleta = NovaDenTab.TipusButlleti;
        boolean isZonaBlava = sTipoButlleta.equals("Z");

        // Checking valid "descripcio no notificacio"
        String descripcioNoNotificacio = denuncia.getDescripcioNoNoti();
        String codigoNoNotificacio = denuncia.getCodiNoNoti();
        String codigoNoNotificacioNotificado = institucio.getCodNoNotiNotificat();

        if (descripcioNoNotificacio.isEmpty()) {
            addErrorValidacioDades(getString(R.string.errorDadesFaltaMotiuNoNotificacio));

            // The page key points to the infraction code when no infraction id is set, otherwise
            // to the reason field. In zona blava no page key is added.
            if (!isZonaBlava) addPaginaValidacioDades(denuncia.getIdInfraccio().isEmpty() ? "infraccio%%codinfrac" : "infraccio%%motiu");
            alerts.put("NONOTI", true);
            valid = false;
        }
        // Fem la mateixa validaci? amb la BBDD, si no estem en P.Azul
        else if (!isZonaBlava) {
            // Single quotes are doubled, as SQL string literals need, before the text goes to the
            // DB lookup.
            if (!ValidadorDadesDBManager.isDescripcioNoNotificacioCorrectDB(denuncia.getDescripcioNoNoti().replace("'", "''"), denuncia)) {
                addErrorValidacioDades(getString(R.string.errorDadesMotiuNoNotificacioDiff));
                addPaginaValidacioDades("infraccio");
                alerts.put("NONOTI", true);
            }
        }

        // Validaci? agent_no_notificat=codinonoti AND No infractor
        // Not Applicable si P. Azul
        if (!isZonaBlava) {
            // Fails when the complaint's no-notification code equals the institution's code for
            // notified cases and no NIF is given.
            if ((codigoNoNotificacio.equals(codigoNoNotificacioNotificado)) && denuncia.getNif().isEmpty()) {
                addErrorValidacioDades(getString(R.string.errorDadesNoNotificatSenseInfractor));
                addPaginaValidacioDades("infraccio");
                alerts.put("NONOTI", true);
            }
        }

        if (!valid) statusCorrect = false;
    }

    /**
     * A null observation text throws here, before the try, and the exclusions catch ends the
     * remaining checks.
     */
    private void comprovarObservacionsInfraccio() {
        boolean valid = true;
        int observacionsLength = denuncia.getObservacionsInfraccio().length();
        boolean isRequired;

        try {
            isRequired = denuncia.getOpcObservacioInfraccioObligatori().equals("1");
        }
        // capturar el error de denuncia.isrequired
        catch (Exception ex) {
            LogService.escriureLog(LogLevel.INFO, "ValidadorDadesTipoButlleta" + "No s'ha pogut obtenir el camp [OBSERVACIO_OBLIGATORIA]", LogType.IMPRESSIO_PREVIEW);
            LogService.escriureLog(LogLevel.INFO, TAG + ex.getMessage(), LogType.IMPRESSIO_PREVIEW);
            // Rethrown on purpose. The catch in checkTipoButlletaExclusions then skips
            // comprovarDadesInfractor and comprovarUbicacioGrua, and lowers statusCorrect.
            throw ex;
        }

        // When observations are not required, any length passes, empty included.
        if (isRequired) {
            if (observacionsLength < MIN_LENGTH_OBSERVACIONS) {
                addErrorValidacioDades(getString(R.string.errorDadesFaltaObservacions));
                addPaginaValidacioDades("infraccio");
                valid = false;
            }
        }

        if (!valid) {
            statusCorrect = false;
            // Sets the same "NONOTI" alert that the no-notification checks use.
            alerts.put("NONOTI", true);
        }
    }

    /**
     * Called only when the complaint has a non-empty NIF, so the empty-NIF part of the first check
     * and the NIF part of the postcode condition always see a NIF here.
     */
    private void comprovarDadesInfractor() {
        boolean valid = true, isDniValid;
        String cp = denuncia.getCp();
        boolean infractorFields_nif, infractorFields_nom;

        // Looks up the country abbreviation from the complaint's country id. The street and
        // municipality requirements below apply only when it matches the Spain value.
        boolean isPaisEspanya = getIsPaisEspanya();

        // One message and page key cover both an invalid and an empty NIF. The validation also
        // receives the current ticket type.
        isDniValid = Utilities.isDNIvalid(denuncia.getNif(), NovaDenTab.TipusButlleti);

        infractorFields_nif = !(denuncia.getNif().isEmpty());
        infractorFields_nom = !(denuncia.getNom().isEmpty());


        if (!isDniValid || !infractorFields_nif) {
            addErrorValidacioDades(getString(R.string.errorDadesFormatDNI));
            addPaginaValidacioDades("infractor%%nif");
            valid = false;
        }
        if (denuncia.getNom().isEmpty()) {
            addErrorValidacioDades(getString(R.string.errorDadesFaltaInfractorNom));
            addPaginaValidacioDades("infractor%%nom");
            valid = false;
        }
        // This check and the plain street check below share a message and a page key, so both
        // entries can appear for one complaint.
        if ((denuncia.getDboCarrerInfractor().isEmpty()) && isPaisEspanya) {
            addErrorValidacioDades(getString(R.string.errorDadesFaltaInfractorCarrer));
            addPaginaValidacioDades("infractor%%carrer");
            valid = false;
        }
        if (denuncia.getSiglaCarrerInfractor().isEmpty()) {
            addErrorValidacioDades(getString(R.string.errorDadesFaltaSiglaInfractor));
            addPaginaValidacioDades("infractor");
            valid = false;
        }
        if (denuncia.getCarrerInfractor().isEmpty()) {
            addErrorValidacioDades(getString(R.string.errorDadesFaltaInfractorCarrer));
            addPaginaValidacioDades("infractor%%carrer");
            valid = false;
        }
        // The street number is not required when NovaDenTab.isDgt is set.
        if (denuncia.getNumCarrerInfractor().isEmpty() && !NovaDenTab.isDgt) {
            addErrorValidacioDades(getString(R.string.errorDadesFaltaInfractorNumCarrer));
            addPaginaValidacioDades("infractor%%num");
            valid = false;
        }
        if (denuncia.getIdPoblacioInfractor().isEmpty() && isPaisEspanya) {
            addErrorValidacioDades(getString(R.string.errorDadesFaltaInfractorMunicipi));
            addPaginaValidacioDades("infractor%%municipi");
            valid = false;
        }
        if (cp.isEmpty() && (infractorFields_nif || infractorFields_nom)) {
            addErrorValidacioDades(getString(R.string.errorDadesFaltaInfractorCP));
            addPaginaValidacioDades("infractor%%cp");
            valid = false;
        }
        // The street check against the DB runs only when the complaint's municipality id equals
        // the institution's default municipality. Quotes are doubled as for the description
        // lookup.
        if ((denuncia.getIdPoblacio().equals(institucio.getIdMunicipiDefault())) && !ValidadorDadesDBManager.isSiglaCarrerInfractorCorrecteDB(denuncia.getCarrerInfractor().replace("'", "''"), denuncia)) {
            addErrorValidacioDades(getString(R.string.errorDadesInfractorSiglaCarrer));
            addPaginaValidacioDades("infractor%%municipi");
            valid = false;
        }

        String idPais = denuncia.getIdPais();
        // An empty country id skips the DB country check.
        if (!idPais.isEmpty()) {
            // Validaci? Pais BBDD
            // Not Applicable per a P.Azul
            if (!ValidadorDadesDBManager.isPaisCorrecteDB(idPais, denuncia)) {
                addErrorValidacioDades(getString(R.string.errorDadesPaisInfractorDiff));
                addPaginaValidacioDades("infractor%%pais");
                valid = false;
            }
        }

        String sProvincia = denuncia.getProvincia();
        String sNomPoblacio = denuncia.getNomPoblacio();
        // Validaci? Provincia i Poblaci?
        if (idPais.equals(institucio.getIdPaisDefault())) {
            if (!sProvincia.isEmpty()) {
                if (!ValidadorDadesDBManager.isProvinciaCorrecteDB(sProvincia, denuncia)) {
                    addErrorValidacioDades(getString(R.string.errorDadesInfractorProvinciaDiff));
                    addPaginaValidacioDades("infractor%%provincia");
                    valid = false;
                }
            } else {
                addErrorValidacioDades(getString(R.string.errorDadesFaltaInfractorProvincia));
                addPaginaValidacioDades("infractor%%provincia");
                valid = false;
            }
            if (!sNomPoblacio.isEmpty()) {
                if (!ValidadorDadesDBManager.isPoblacioCorrecteDB(sNomPoblacio.replace("'", "''"), denuncia)) {
                    addErrorValidacioDades(getString(R.string.errorDadesInfractorPoblacioDiff));
                    addPaginaValidacioDades("infractor%%municipi");
                    valid = false;
                }
            } else {
                addErrorValidacioDades(getString(R.string.errorDadesFaltaPoblacio));
                addPaginaValidacioDades("infractor%%municipi");
                valid = false;
            }
        } else {
            if (sNomPoblacio.isEmpty()) {
                addErrorValidacioDades(getString(R.string.errorDadesFaltaPoblacio));
                addPaginaValidacioDades("infractor%%municipi");
                valid = false;
            }
        }

        if (!valid) statusCorrect = false;
    }

    /**
     * Both coordinates must be non-empty. No page key is added, so this message has no page entry.
     */
    private void comprovarUbicacioGrua() {
        boolean valid = true;

        String latGrua = denuncia.getLatitud();
        String longGrua = denuncia.getLongitud();

        if (latGrua.isEmpty() || longGrua.isEmpty()) {
            addErrorValidacioDades(getString(R.string.errorDadesCarrerGrua));
            valid = false;
        }

        if (!valid) statusCorrect = false;
    }

    private void configurarTipoButlletaAlcoholemia() {

        // hasIdInfraccio runs first and records its own error even for tow tickets. The four
        // alcohol checks run only when an infraction is present and the ticket is not a tow.
        boolean isOmittingInfractorFields = hasIdInfraccio() && !isGrua();
        if (!isOmittingInfractorFields)
            return;

        comprovarNifInfractor();
        comprovarAparellMesuresAlcoholemia();
        comprovarMesuresAlcoholemia();
        comprovarHoresAlcoholemia();
    }

    /**
     * An empty device code adds a message without a page key. The speed checks are skipped for tow
     * tickets.
     */
    private void configurarTipoButlletaVelocitat() {
        boolean valid = true;

        if (!hasIdInfraccio())
            return;

        if (denuncia.getCodiAparell().isEmpty()) {
            addErrorValidacioDades(getString(R.string.errorDadesFaltaAparellVelocitat));
            valid = false;
        }
        if (!isGrua()) {
            comprovarLimitsVelocitat();
        }

        if (!valid) statusCorrect = false;
    }

    /**
     * Every message is also written to the preview log, so log and list hold the same entries.
     */
    private void addErrorValidacioDades(String error) {
        listTipoInstitError.add(error);
        LogService.escriureLog(LogLevel.ERROR, "[ValidacioPreimpressio] - " + TAG + " - " + error, LogType.IMPRESSIO_PREVIEW);
    }

    private void addPaginaValidacioDades(String pagina) {
        listPaginaErrors.add(pagina);
    }

    private String getString(int resourceID) {
        return context.getString(resourceID);
    }

    /**
     * Reads the complaint's own ticket type, unlike the zona blava tests, which read
     * NovaDenTab.TipusButlleti.
     */
    public boolean isGrua() {
        return denuncia.getTipusbutlleti().equals("G");
    }

    /**
     * Accepts anything Java's double parser accepts, such as "7.5" or "1e3", surrounding spaces
     * included. A parse failure, or a null argument, returns false.
     */
    public boolean verificanumero(String numerorebut) {
        try {
            Double.parseDouble(numerorebut);
        } catch (Exception e) {
            Log.e("errSOM_PDA :  ImpBut ", "verficanumero() " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Has side effects as well as a result. When the id is missing it adds a message and a page
     * key, sets an alert, and calls ResetInfraccio on the shared complaint.
     */
    private boolean hasIdInfraccio() {
        String sTipoButlleta = NovaDenTab.TipusButlleti;
        boolean isZonaBlava = sTipoButlleta.equals("Z");

        boolean valid = true;
        // Segons amb qui validem pot ser (0000 o empty)
        // Baixem el flag si no trobem infracci?.

        boolean isFakeIdInfraccio = denuncia.getIdInfraccio().equals(ID_INFRACCIO_FAKE);
        boolean isNoLleguit = denuncia.getNoAplicarDenuncia().equals("1");

        // For example, id "0000" with NoAplicarDenuncia "0" fails, while the same id with "1"
        // returns true.
        if (!isNoLleguit && (denuncia.getIdInfraccio().isEmpty() || isFakeIdInfraccio)) {
            addErrorValidacioDades(getString(R.string.errorDadesFaltaInfraccio));
            valid = false;
            denuncia.ResetInfraccio();

            // Tow tickets of institutions that request the infraction by alias raise
            // "INFRAC_ALIAS". Every other case raises "INFRAC".
            boolean isAliasField = NovaDenTab.TipusButlleti.equals("G") && institucio.solicitud_infraccion_isAlias();
            if (isAliasField)
                alerts.put("INFRAC_ALIAS", true);
            else
                alerts.put("INFRAC", true);
        }
        if (!valid) {
            statusCorrect = false;
            // The page key depends on zona blava: its observation field there, otherwise the
            // infraction code field.
            addPaginaValidacioDades(isZonaBlava ? "zonablava%%observacio" : "infraccio%%codinfrac");
        }
        return valid;
    }

    /**
     * Throws if either the abbreviation lookup or its result is null, and the exclusions catch
     * then ends the remaining checks.
     */
    private boolean getIsPaisEspanya() {
        return MatriculaUtils.getSiglaPaisByID(new SiglasPais(context), denuncia.getIdPais())
                .getSiglaPais()
                .equals(MatriculaUtils.SiglaPaisEnum.ESPANA.value);
    }

    /**
     * Call once per instance. A second call adds its results to the first call's lists and cannot
     * raise statusCorrect back to true.
     */
    public boolean isValid() {
        initializeVariables();
        doRoutine();

        return statusCorrect;
    }

    /**
     * Returns the live list rather than a copy, so read it after isValid.
     */
    public ArrayList<String> getErrorList() {
        return listTipoInstitError;
    }

    /**
     * Returns the live page-key list, which can be shorter than the error list.
     */
    public ArrayList<String> getPaginesList() {
        return listPaginaErrors;
    }
}
