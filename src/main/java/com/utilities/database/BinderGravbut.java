/*
 * Translates upper-case field codes into camelCase field names through two fixed switch tables,
 * one per static method. Matching ignores case, and a code not in the table comes back exactly as
 * passed, with its original casing. A null argument throws NullPointerException from toUpperCase.
 */
package com.utilities.database;

public class BinderGravbut {
    /**
     * For example "velveh" becomes "velocitatVehicle", while "foo" stays "foo".
     */
    public static String bindCampsButlleta(String camp) {
        // Upper-casing uses the root locale, whatever the default locale is.
        switch (camp.toUpperCase(java.util.Locale.ROOT)) {
            case "DATAINFRAC": camp = "dataInfraccio"; break;
            case "DBOINFRAC": camp = "idInfraccio"; break;
            case "VELLIM": camp = "velocitatLimit"; break;
            case "VELVEH": camp = "velocitatVehicle"; break;
            case "CODNONOTI": camp = "codiNoNoti"; break;
            case "DBOCARRER": camp = "idCarrer"; break;
            case "CODCARRER": camp = "codiCarrer"; break;
            case "LISTSIGLAINF": camp = "siglaCarrerInfractor"; break;
            case "CARRERINF": camp = "carrerInfractor"; break;
            case "NUMINF": camp = "numCarrerInfractor"; break;
            case "DBOPAIS": camp = "idPais"; break;
            case "DBOPOB": camp = "idPoblacio"; break;
            case "LISTPOB": camp = "nomPoblacio"; break;
            case "PROV": camp = "provincia"; break;
            case "OBVINFRAC": camp = "observacionsInfraccio"; break;
            case "OPCOBSERVASIOINFRACCIOOBLIGATORI": camp = "opcObservacioInfraccioObligatori"; break;
            case "DESNONOTI": camp = "descripcioNoNoti"; break;
            case "DBOPOBINF": camp = "idPoblacioInfractor"; break;
            case "CODLISTDADES": camp = "codListDades"; break;
            case "LLOC_OBSERVACIONS": camp = "llocObservacions"; break;
            case "PROPOSTAGRUA": camp = "propostaGrua"; break;
            case "CODTIPVEH": camp = "idTipusVehicle"; break;
            case "CODMARCA": camp = "idMarca"; break;
            case "ALC_INSTRUEIXDILIS": camp = "instrueixDiligenciesAlcoholemia"; break;
            case "ALC_NUMDILI": camp = "numeroDiligenciaAlcoholemia"; break;
            case "DESTIPVEH": camp = "descripcioTipusVehicle"; break;
            case "MAT": camp = "matricula"; break;
            case "CODINFRACCIO": camp = "codInfraccio"; break;
            case "IPRDESCRI": camp = "descInfraccio"; break;
            case "CODAPARELL": camp = "codiAparell"; break;
            case "VELVEHCORREGIDA": camp = "velocitatVehicleCorregida"; break;
            case "SIGLAPAIS": camp = "siglaPais"; break;
            case "BARCODENUMBER": camp = "barCodeNumber"; break;
        }
        // Only a matched case replaces camp, so an unknown mixed-case code such as "Mat2" is not
        // upper-cased on return.
        return camp;
    }
    /**
     * This table is separate from bindCampsButlleta, yet both map a code to "descInfraccio":
     * IPRDESCRI there and INFRACCIO here.
     */
    public static String bindCampsPropostaCar(String camp) {
        switch (camp.toUpperCase(java.util.Locale.ROOT)) {
            // bindCampsButlleta returns "SOM_ID" unchanged; only this table maps it to "id".
            case "SOM_ID": camp = "id"; break;
            case "CARRER": camp = "nomCarrer"; break;
            case "NUMCARRER": camp = "numCarrer"; break;
            case "INFRACCIO": camp = "descInfraccio"; break;
            case "ARTICLE": camp = "articleInfraccio"; break;
            case "APARTAT": camp = "apartatInfraccio"; break;
            case "OPCIO": camp = "opcioInfraccio"; break;
            case "IMPORT": camp = "importInfraccio"; break;
            case "PUNTS": camp = "puntsInfraccio"; break;
            case "IDLEGISLACIO": camp = "idLegislacio"; break;
            case "LEGISLACIO": camp = "nomLegislacio"; break;
            case "NONOTIFICACIO": camp = "motiuNoNotificacio"; break;

        }
        // Unknown codes come back unchanged, as in bindCampsButlleta.
        return camp;
    }
}
