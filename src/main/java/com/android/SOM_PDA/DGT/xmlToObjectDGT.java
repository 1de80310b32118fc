/*
 * Converts an XML reply, given as a string, into a DGT object and publishes it through
 * SingletonDgt. All the work happens in one pull-parser pass in the constructor. Start and end
 * tags keep a slash-separated path of the open elements. Each text event is passed to a DGT setter
 * only when both the current element name and the whole path match one of the composed path
 * constants. The type argument selects which set of paths is checked: the MATRICULA set or the
 * PERSONA set. When parsing finishes, the filled DGT goes to setDgtPersona for PERSONA and to
 * setDgt for any other type, and getDGT returns that same instance.
 */
package com.android.SOM_PDA.DGT;

import android.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parsing runs entirely inside the constructor, so an instance is fully populated once it is
 * built. The values read from the XML are stored in the private DGT object. The public fields
 * declared below are not assigned by that pass.
 */
public class xmlToObjectDGT implements Serializable {

    /**
     * Tags the constructor's type parameter. With SOURCE retention the annotation is discarded at
     * compile time and performs no check of its own, so any int is accepted.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface XmlDgtType {
    }

    /**
     * Only PERSONA and MATRICULA have text-mapping branches. For PERSONAMATRICULA or EUCARIS the
     * parse still runs, closing insurance records into the list, and the result is stored with
     * setDgt. No text setter is called for them.
     */
    public static final int PERSONA = 0, MATRICULA = 1, PERSONAMATRICULA = 2, EUCARIS = 3;

    /**
     * Fixed at construction. It is read on every text event to pick the mapping branch, and once
     * at the end to pick the SingletonDgt setter.
     */
    private final int type;
    /**
     * Single element names, compared with parser.getName(). Because the parser is namespace aware,
     * that is the local name without any prefix. Several names, such as descripcion, fechaFin and
     * codPostal, occur under more than one parent, so a name match alone never chooses a setter.
     */
    private final String CONST_DATOS_GENERALES = "datosGenerales",
            CONST_DESCRIPCION_VEHICULO = "descripcionVehiculo",
            CONST_TIPO_VEHICULO = "tipoVehiculo",
            CONST_INDICADORES = "indicadores",
            CONST_BAJA_DEFINITIVA = "bajaDefinitiva",
            CONST_BAJA_TEMPORAL = "bajaTemporal",
            CONST_EMBARGO = "embargo",
            CONST_LIST_ITVS = "listaItvs",
            CONST_ITV = "itv",
            CONST_DATOS_ITV_REFORMAS = "datosITVReformas",
            CONST_BASTIDOR = "bastidor",
            CONST_FECHAS_CONTROL = "fechasControl",
            CONST_PERSONA_JURIDICA = "personaJuridica",
            CONST_DESCRIPCION = "descripcion",
            CONST_PERMISO = "permiso",
            CONST_MODELO = "modelo",
            CONST_MARCA = "marca",
            CONST_COLOR = "color",
            CONST_DATOS_TECNICOS = "datosTecnicos",
            CONST_CALLE = "calle",
            CONST_CODI_POSTAL = "codPostal",
            CONST_MUNICIPI = "municipio",
            CONST_FECHA_ITV = "fechaItv",
            CONST_FECHA_ITV_ANTERIOR = "fechaFinAnterior",
            CONST_PROVINCIA = "provincia",
            CONST_FECHA_INICIO = "fechaInicio",
            CONST_FECHA_FIN = "fechaFin",
            CONST_CODIGO = "codigo",
            CONST_FECHA_MATRICULACION = "fechaMatriculacion",
            CONST_MATRICULACION = "matriculacion",
            CONST_MATRICULA = "matricula",
            CONST_APPELLIDO_1 = "apellido1",
            CONST_APPELIDO_2 = "apellido2",
            CONST_DOCUMENTO_IDENTIFICACION = "idDocumento",
            CONST_NOMBRE = "nombre",
            CONST_INDICADOR_DEVPJ = "indicadorDevPJ",
            CONST_FECHA_CADUCIDAD_ITV = "fechaCaducidad",
            CONST_DATOS_SEGUROS = "datosSeguros",
            CONST_LISTA_SEGUROS = "listaSeguros",
            CONST_SEGURO = "seguro",
            CONST_DOMICILIO_VEHICULO = "domicilioVehiculo",
            CONST_TITULAR = "titular",
            CONST_DATOS_PERSONA = "datosPersona",
            CONST_IDENTIFICACION_PERSONA_FISICA = "identificacionPFisica",
            CONST_CONTRATO_SEGURO = "contratoSeguro",
            CONST_ENTIDAD = "entidad",
            CONST_VEHICULO = "vehiculo",

            CONST_SUSTRACCION = "sustraccion",
            CONST_RENTING = "renting",
            CONST_INCIDENCIAS = "incidencias",
            CONST_domicilioIneS = "domicilioIne", CONST_domicilio = "domicilio", CONST_VIA = "via",
            CONST_PUEBLO = "pueblo", CONST_NUMERO_VIA = "numeroVia", CONST_PUERTA = "puerta", CONST_ESCALERA = "escalera",
            CONST_PLANTA = "planta", CONST_PORTAL = "portal", CONST_TIPO_VIA = "tipoVia",

            CONST_PERSONA_FISICA = "personaFisica", CONST_PERSONA = "persona",
            CONST_LISTA_PERMISOS_VIGENTES = "listaPermisosVigentes",
            CONST_ARRENDATARIO = "arrendatario",
            CONST_LISTA_ARRENDATARIOS = "listaArrendatarios",
            CONST_DATOS_RESPONSABLES = "datosResponsables",
            CONST_FILIACION = "filiacion", CONST_RAZON_SOCIAL = "razonSocial",
            CONST_INDETIFICACION_PERSONA_JURIDICA = "identificacionPJuridica", CONST_CIF = "cif";


    /**
     * Full paths in exactly the form currentTag builds: local names below the vehiculo root, each
     * followed by "/". A value is taken only when currentTag equals the path exactly. The PERSONA
     * paths begin with "persona/" because only vehiculo is left out of the path. The last constant
     * has no trailing slash and is matched with contains, not equals.
     */
    private final String CONST_COMPOSED_BASTIDOR_VEHICULO = "datosGenerales/descripcionVehiculo/bastidor/",
            CONST_COMPOSED_MARCA_VEHICULO = "datosGenerales/descripcionVehiculo/marca/descripcion/",
            CONST_COMPOSED_MODELO_VEHICULO = "datosGenerales/descripcionVehiculo/modelo/",
            CONST_COMPOSED_TIPO_VEHICULO = "datosGenerales/descripcionVehiculo/tipoVehiculo/descripcion/",
            CONST_COMPOSED_MATRICULA = "datosGenerales/matriculacion/matricula/",
            CONST_COMPOSED_COLOR = "datosTecnicos/color/descripcion/",
            CONST_COMPOSED_FECHA_MATRICULACION = "datosGenerales/fechasControl/fechaMatriculacion/",
            CONST_COMPOSED_FECHA_FIN_ITV2 = "datosGenerales/fechasControl/fechaItv/",
            CONST_COMPOSED_FECHA_INICIO_ITV = "datosITVReformas/listaItvs/itv/fechaFinAnterior/",
            CONST_COMPOSED_FECHA_FIN_ITV = "datosITVReformas/listaItvs/itv/fechaCaducidad/",
            CONST_COMPOSED_FECHA_INICIO_SEGURO = "datosSeguros/listaSeguros/seguro/fechaInicio/",
            CONST_COMPOSED_FECHA_FIN_SEGURO = "datosSeguros/listaSeguros/seguro/fechaFin/",
            CONST_COMPOSED_NOMBRE_ENTIDAD_FINANCIERA = "datosSeguros/listaSeguros/seguro/entidad/descripcion/",
            CONST_COMPOSED_SEGURO = "datosSeguros/listaSeguros/seguro/",
            CONST_COMPOSED_BAJA_DEFINITIVA = "datosGenerales/indicadores/bajaDefinitiva/",
            CONST_COMPOSED_BAJA_TEMPORAL = "datosGenerales/indicadores/bajaTemporal/",
            CONST_COMPOSED_EMPARGO = "datosGenerales/indicadores/embargo/",

            CONST_COMPOSED_CALLE = "datosGenerales/domicilioVehiculo/calle/",
            CONST_COMPOSED_CODIGO_POSTAL = "datosGenerales/domicilioVehiculo/codPostal/",
            CONST_COMPOSED_MUNICIPIO = "datosGenerales/domicilioVehiculo/municipio/",
            CONST_COMPOSED_PROVINCIA = "datosGenerales/domicilioVehiculo/provincia/descripcion/",

            CONST_COMPOSED_ARRENDATARIO_DOCUMENTO = "datosResponsables/listaArrendatarios/arrendatario/idDocumento/",
            CONST_COMPOSED_ARRENDATARIO_FILIACION = "datosResponsables/listaArrendatarios/arrendatario/filiacion/",
            CONST_COMPOSED_ARRENDATARIO_FECHA_FIN = "datosResponsables/listaArrendatarios/arrendatario/fechaFin/",
            CONST_COMPOSED_ARRENDATARIO_FECHA_INICIO = "datosResponsables/listaArrendatarios/arrendatario/fechaInicio/",

            CONST_COMPOSED_APELLIDO1 = "datosGenerales/titular/datosPersona/identificacionPFisica/apellido1/",
            CONST_COMPOSED_APELLIDO2 = "datosGenerales/titular/datosPersona/identificacionPFisica/apellido2/",
            CONST_COMPOSED_DNI = "datosGenerales/titular/datosPersona/identificacionPFisica/idDocumento/",
            CONST_COMPOSED_NOMBRE = "datosGenerales/titular/datosPersona/identificacionPFisica/nombre/",
            CONST_COMPOSED_TITULAR_CODI_POSTAL = "datosGenerales/titular/domicilioIne/codPostal/",
            CONST_COMPOSED_TITULAR_VIA = "datosGenerales/titular/domicilioIne/via/",
            CONST_COMPOSED_TITULAR_NUMERO_VIA = "datosGenerales/titular/domicilioIne/numeroVia/",
            CONST_COMPOSED_TITULAR_PUEBLO = "datosGenerales/titular/domicilioIne/pueblo/",
            CONST_COMPOSED_TITULAR_MUNICIPI = "datosGenerales/titular/domicilioIne/municipio/",
            CONST_COMPOSED_TITULAR_PUERTA = "datosGenerales/titular/domicilioIne/puerta/",
            CONST_COMPOSED_TITULAR_ESCALERA = "datosGenerales/titular/domicilioIne/escalera/",
            CONST_COMPOSED_TITULAR_PLANTA = "datosGenerales/titular/domicilioIne/planta/",
            CONST_COMPOSED_TITULAR_PORTAL = "datosGenerales/titular/domicilioIne/portal/",
            CONST_COMPOSED_TITULAR_TIPO_VIA = "datosGenerales/titular/domicilioIne/tipoVia/",
            CONST_COMPOSED_ES_PERSONA_JURIDICA = "datosGenerales/titular/datosPersona/personaJuridica/indicadorDevPJ/",
            CONST_COMPOSED_SUSTRACCION = "datosGenerales/indicadores/sustraccion/",
            CONST_COMPOSED_RENTING = "datosGenerales/indicadores/renting/",
            CONST_COMPOSED_INCIDENCIAS = "datosGenerales/indicadores/incidencias/",
            CONST_COMPOSED_PJ_RAZON_SOCIAL = "datosGenerales/titular/datosPersona/identificacionPJuridica/razonSocial/",
            CONST_COMPOSED_PJ_CIF = "datosGenerales/titular/datosPersona/identificacionPJuridica/cif/",


    CONST_COMPOSED_PERSONA_CODI_POSTAL = "persona/datosGenerales/domicilioIne/codPostal/",
            CONST_COMPOSED_PERSONA_VIA = "persona/datosGenerales/domicilioIne/via/",
            CONST_COMPOSED_PERSONA_NUMERO_VIA = "persona/datosGenerales/domicilioIne/numeroVia/",
            CONST_COMPOSED_PERSONA_PUEBLO = "persona/datosGenerales/domicilioIne/pueblo/",
            CONST_COMPOSED_PERSONA_MUNICIPIO = "persona/datosGenerales/domicilio/municipio/",
            CONST_COMPOSED_PERSONA_PUERTA = "persona/datosGenerales/domicilioIne/puerta/",
            CONST_COMPOSED_PERSONA_ESCALERA = "persona/datosGenerales/domicilioIne/escalera/",
            CONST_COMPOSED_PERSONA_PLANTA = "persona/datosGenerales/domicilioIne/planta/",
            CONST_COMPOSED_PERSONA_PORTAL = "persona/datosGenerales/domicilioIne/portal/",
            CONST_COMPOSED_PERSONA_TIPO_VIA = "persona/datosGenerales/domicilioIne/tipoVia/",
            CONST_COMPOSED_PERSONA_PROVINCIA = "persona/datosGenerales/domicilioIne/provincia/descripcion/",
            CONST_COMPOSED_PERSONA_APELLIDO1 = "persona/datosPersona/personaFisica/apellido1/",
            CONST_COMPOSED_PERSONA_APELLIDO2 = "persona/datosPersona/personaFisica/apellido2/",
            CONST_COMPOSED_PERSONA_DNI = "persona/datosPersona/personaFisica/idDocumento/",
            CONST_COMPOSED_PERSONA_NOMBRE = "persona/datosPersona/personaFisica/nombre/",
            CONST_COMPOSED_PERSONA_PERMISOS = "datosGenerales/listaPermisosVigentes/permiso";


    public Boolean isPersonaJuridica = false, isPersonaFisica = false;
    public String matricula = "",
            bastidor = "",
            tipoCoche = "", modeloCoche = "", descripcionVehiculo = "", bajaDefinitiva = "",
            bajaTemporal = "", embargo = "";
    public Boolean itvCorrecto = false, seguroCorrecto = true;
    public String incidencias = "", sustraccion = "",
            renting = "";
    /**
     * fechaInicioSeguro, fechaFinSeguro and nombreCompaniaSeguros are read by the parse loop as
     * extra conditions on the insurance end date and insurer name. Nothing in the constructor
     * assigns them, so during parsing they keep their "" initial values and those conditions pass.
     */
    public String fechaMatriculacion = "",
            fechaItv = "",
            fechaFinItv = "",
            fechaInicioSeguro = "",
            fechaFinSeguro = "",
            nombreCompaniaSeguros = "";
    public String calle = "",
            codigoPostal = "",
            municipio = "",
            provincia = "";
    public String apellido1 = "",
            apellido2 = "",
            nombre = "",
            DNI = "";
    public Boolean esPersonaJuridica = false;
    /**
     * Accumulates every recognised value. It is created together with this object, so each parse
     * fills a new DGT. The same reference is handed to SingletonDgt and returned by getDGT.
     */
    private DGT dgt = new DGT();

    /**
     * Declares XmlPullParserException because newPullParser and setNamespaceAware run outside the
     * try block. Errors raised during the parse loop are caught and printed, and the constructor
     * returns normally in that case.
     */
    public xmlToObjectDGT(String xml, @XmlDgtType int type) throws XmlPullParserException {
        this.type = type;
        XmlPullParserFactory factory = null;
        try {
            factory = XmlPullParserFactory.newInstance();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        // Namespace awareness makes getName return local names, so prefixed elements still match
        // the plain constants and the built paths.
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        try {
            parser.setInput(new StringReader(xml));
            // Moves to the first start tag, skipping the prolog and any whitespace. The loop
            // therefore starts on START_TAG for the root element, and the root is handled like any
            // other element.
            parser.nextTag();
            new ArrayList<>();
            // eventType is always the current event. It is refreshed only by parser.next() at the
            // bottom of the loop, and the loop stops at END_DOCUMENT.
            int eventType = parser.getEventType();
            // currentTag holds the path of the open elements, without the "vehiculo" root
            String currentTag = "";
            // Last element name seen on either a start or an end tag. After an end tag it names
            // the element just closed. Text between elements then pairs that name with the
            // parent's path, which the exact path comparisons reject.
            String tagName = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tagName = parser.getName();
                    // The vehiculo root is not added to the path, so composed paths start below
                    // it. For example, the nesting vehiculo, datosGenerales, matriculacion,
                    // matricula gives "datosGenerales/matriculacion/matricula/". Any other root,
                    // such as persona, stays in the path as its first segment.
                    if (!tagName.equals(CONST_VEHICULO))
                        currentTag += tagName + "/";
                } else if (eventType == XmlPullParser.END_TAG) {
                    // When currentTag is empty, the closing element added nothing to the path, as
                    // with the vehiculo root closing last. Trimming in that case would cut into an
                    // empty string.
                    if (!currentTag.equals("")) {
                        tagName = parser.getName();
                        // The end of an insurance record closes the open one into the list.
                        if (tagName.equals(CONST_SEGURO) && currentTag.equals(CONST_COMPOSED_SEGURO) && dgt.seguro != null)
                            dgt.addSeguroToList(dgt.seguro);
                        // Removes the closed name and its slash from the end. Example:
                        // "datosGenerales/matriculacion/matricula/" has length 39, and the closed
                        // name "matricula" has length 9, so substring(0, 39 - 1 - 9) =
                        // substring(0, 29) leaves "datosGenerales/matriculacion/". This only works
                        // because every start tag appended exactly name + "/".
                        currentTag = currentTag.substring(0, currentTag.length() - 1 - tagName.length());
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    // Each MATRICULA case tests the element name and the exact path together. Only
                    // the first matching case in the chain runs for a given text event.
                    if (this.type == xmlToObjectDGT.MATRICULA) {
                        if (tagName.equals(CONST_BASTIDOR) && currentTag.equals(CONST_COMPOSED_BASTIDOR_VEHICULO)) {
                            dgt.setBastidor(parser.getText());
                        } else if (tagName.equals(CONST_MODELO) && currentTag.equals(CONST_COMPOSED_MODELO_VEHICULO)) {
                            dgt.setModelo(parser.getText());
                        } else if (tagName.equals(CONST_CIF) && currentTag.equals(CONST_COMPOSED_PJ_CIF)) {
                            dgt.setCifEmpresa(parser.getText());
                        } else if (tagName.equals(CONST_RAZON_SOCIAL) && currentTag.equals(CONST_COMPOSED_PJ_RAZON_SOCIAL)) {
                            dgt.setNombreEmpresa(parser.getText());
                        } else if (tagName.equals(CONST_DOCUMENTO_IDENTIFICACION) && currentTag.equals(CONST_COMPOSED_ARRENDATARIO_DOCUMENTO)) {
                            dgt.setArrendatarioIDdocumento(parser.getText());
                        } else if (tagName.equals(CONST_FILIACION) && currentTag.equals(CONST_COMPOSED_ARRENDATARIO_FILIACION)) {
                            dgt.setArrendatarioFilacion(parser.getText());
                        } else if (tagName.equals(CONST_FECHA_FIN) && currentTag.equals(CONST_COMPOSED_ARRENDATARIO_FECHA_FIN)) {
                            dgt.setArrendatarioFechaFin(parser.getText());
                        } else if (tagName.equals(CONST_FECHA_INICIO) && currentTag.equals(CONST_COMPOSED_ARRENDATARIO_FECHA_INICIO)) {
                            dgt.setArrendatarioFechaInicio(parser.getText());
                        } else if (tagName.equals(CONST_DESCRIPCION) && currentTag.equals(CONST_COMPOSED_TIPO_VEHICULO)) {
                            dgt.setTipoVehiculo(parser.getText());
                        } else if (tagName.equals(CONST_DESCRIPCION) && currentTag.equals(CONST_COMPOSED_MARCA_VEHICULO)) {
                            dgt.setMarca(parser.getText());
                        } else if (tagName.equals(CONST_DESCRIPCION) && currentTag.equals(CONST_COMPOSED_COLOR)) {
                            dgt.setColor(parser.getText());
                        } else if (tagName.equals(CONST_RENTING) && currentTag.equals(CONST_COMPOSED_RENTING)) {
                            // setRenting always receives the text. The copy into dgt.information
                            // depends on isRenting, which is evaluated after setRenting has stored
                            // the value.
                            dgt.setRenting(parser.getText());
                            // Listed among the observations only when the vehicle is rented ("S").
                            if (dgt.isRenting())
                                dgt.information.setRenting(parser.getText());
                        } else if (tagName.equals(CONST_MATRICULA) && currentTag.equals(CONST_COMPOSED_MATRICULA)) {
                            dgt.setMatricula(parser.getText());
                        } else if (tagName.equals(CONST_BAJA_DEFINITIVA) && currentTag.equals(CONST_COMPOSED_BAJA_DEFINITIVA)) {
                            dgt.information.setBajaDefinitiva(parser.getText());
                        } else if (tagName.equals(CONST_BAJA_TEMPORAL) && currentTag.equals(CONST_COMPOSED_BAJA_TEMPORAL)) {
                            dgt.information.setBajaTemporal(parser.getText());
                        } else if (tagName.equals(CONST_EMBARGO) && currentTag.equals(CONST_COMPOSED_EMPARGO)) {
                            dgt.information.setEmbargo(parser.getText());
                        } else if (tagName.equals(CONST_SUSTRACCION) && currentTag.equals(CONST_COMPOSED_SUSTRACCION)) {
                            dgt.information.setSustraccion(parser.getText());
                        } else if (tagName.equals(CONST_INCIDENCIAS) && currentTag.equals(CONST_COMPOSED_INCIDENCIAS)) {
                            dgt.information.setIncidencias(parser.getText());
                        } else if (tagName.equals(CONST_FECHA_MATRICULACION) && currentTag.equals(CONST_COMPOSED_FECHA_MATRICULACION)) {
                            dgt.setFechaMatriculacion(parser.getText());
                        } else if (tagName.equals(CONST_FECHA_ITV_ANTERIOR) && currentTag.equals(CONST_COMPOSED_FECHA_INICIO_ITV)) {
                            dgt.setFechaItv(parser.getText());
                        } else if (tagName.equals(CONST_FECHA_ITV) && currentTag.equals(CONST_COMPOSED_FECHA_FIN_ITV2)) {
                            dgt.setFechaItvControl(parser.getText());
                        } else if (tagName.equals(CONST_FECHA_CADUCIDAD_ITV) && currentTag.equals(CONST_COMPOSED_FECHA_FIN_ITV)) {
                            dgt.setFechaFinItv(parser.getText());
                        } else if (tagName.equals(CONST_FECHA_INICIO) && currentTag.equals(CONST_COMPOSED_FECHA_INICIO_SEGURO)) {
                            dgt.setSeguroDesde(parser.getText());
                        } else if (tagName.equals(CONST_FECHA_FIN) && currentTag.equals(CONST_COMPOSED_FECHA_FIN_SEGURO)
                                && fechaFinSeguro.equals("") && fechaInicioSeguro.equals("")) {
                            dgt.setSeguroHasta(parser.getText());
                        } else if (tagName.equals(CONST_CALLE) && currentTag.equals(CONST_COMPOSED_CALLE)) {
                            dgt.setAdressaPle(parser.getText());
                        } else if (tagName.equals(CONST_CODI_POSTAL) && currentTag.equals(CONST_COMPOSED_CODIGO_POSTAL)) {
                            dgt.setCodPostal(parser.getText());
                        } else if (tagName.equals(CONST_MUNICIPI) && currentTag.equals(CONST_COMPOSED_MUNICIPIO)) {
                            dgt.setMunicipio(parser.getText());
                        } else if (tagName.equals(CONST_DESCRIPCION) && currentTag.equals(CONST_COMPOSED_PROVINCIA)) {
                            dgt.setProvinciaDescripcion(parser.getText());
                        } else if (tagName.equals(CONST_APPELLIDO_1) && currentTag.equals(CONST_COMPOSED_APELLIDO1)) {
                            dgt.setApellido1(parser.getText());
                        } else if (tagName.equals(CONST_APPELIDO_2) && currentTag.equals(CONST_COMPOSED_APELLIDO2)) {
                            dgt.setApellido2(parser.getText());
                        } else if (tagName.equals(CONST_NOMBRE) && currentTag.equals(CONST_COMPOSED_NOMBRE)) {
                            dgt.setNombre(parser.getText());
                        } else if (tagName.equals(CONST_DOCUMENTO_IDENTIFICACION) && currentTag.equals(CONST_COMPOSED_DNI)) {
                            dgt.setDni(parser.getText());
                        } else if (tagName.equals(CONST_INDICADOR_DEVPJ) && currentTag.equals(CONST_COMPOSED_ES_PERSONA_JURIDICA)) {
                            // Exact, case-sensitive comparison. Only the text "true" sets the
                            // flag; "TRUE", or "true" with surrounding whitespace, gives false.
                            dgt.setIsPersonaJuridica(parser.getText().equals("true"));
                        } else if (tagName.equals(CONST_DESCRIPCION) && currentTag.equals(CONST_COMPOSED_NOMBRE_ENTIDAD_FINANCIERA)
                                && nombreCompaniaSeguros.equals("")) {
                            dgt.setEntidatSeguros(parser.getText());
                        } else if (tagName.equals(CONST_CODI_POSTAL) && currentTag.equals(CONST_COMPOSED_TITULAR_CODI_POSTAL)) {
                            dgt.setTitularCodiPostal(parser.getText());
                        } else if (tagName.equals(CONST_MUNICIPI) && currentTag.equals(CONST_COMPOSED_TITULAR_MUNICIPI)) {
                            dgt.setTitularMunicipio(parser.getText());
                        } else if (tagName.equals(CONST_VIA) && currentTag.equals(CONST_COMPOSED_TITULAR_VIA)) {
                            dgt.setTitularVia(parser.getText());
                        } else if (tagName.equals(CONST_NUMERO_VIA) && currentTag.equals(CONST_COMPOSED_TITULAR_NUMERO_VIA)) {
                            dgt.setTitularNumertoVia(parser.getText());
                        } else if (tagName.equals(CONST_PUEBLO) && currentTag.equals(CONST_COMPOSED_TITULAR_PUEBLO)) {
                            dgt.setTitularPueblo(parser.getText());
                        } else if (tagName.equals(CONST_ESCALERA) && currentTag.equals(CONST_COMPOSED_TITULAR_ESCALERA)) {
                            dgt.setTitularEscalera(parser.getText());
                        } else if (tagName.equals(CONST_PUERTA) && currentTag.equals(CONST_COMPOSED_TITULAR_PUERTA)) {
                            dgt.setTitularPuerta(parser.getText());
                        } else if (tagName.equals(CONST_PLANTA) && currentTag.equals(CONST_COMPOSED_TITULAR_PLANTA)) {
                            dgt.setTitularPlanta(parser.getText());
                        } else if (tagName.equals(CONST_PORTAL) && currentTag.equals(CONST_COMPOSED_TITULAR_PORTAL)) {
                            dgt.setTitularPortal(parser.getText());
                        } else if (tagName.equals(CONST_TIPO_VIA) && currentTag.equals(CONST_COMPOSED_TITULAR_TIPO_VIA)) {
                            dgt.setTitularTipoVia(parser.getText());
                        }



                    } else if (this.type == xmlToObjectDGT.PERSONA) {
                        // Writes every text event of a PERSONA parse to the debug log with its
                        // element name, path and text. This includes whitespace that falls between
                        // elements.
                        Log.d("persona  tags", tagName+" "+currentTag+" "+parser.getText());
                        // The PERSONA branch checks the element name first and the path second. A
                        // known name at the wrong path is ignored and does not fall through to
                        // later cases.
                        if (tagName.equals(CONST_APPELLIDO_1)) {
                            if (currentTag.equals(CONST_COMPOSED_PERSONA_APELLIDO1))
                                dgt.setApellido1(parser.getText());
                        } else if (tagName.equals(CONST_APPELIDO_2)) {
                            if (currentTag.equals(CONST_COMPOSED_PERSONA_APELLIDO2))
                                dgt.setApellido2(parser.getText());
                        } else if (tagName.equals(CONST_NOMBRE)) {
                            if (currentTag.equals(CONST_COMPOSED_PERSONA_NOMBRE))
                                dgt.setNombre(parser.getText());
                        } else if (tagName.equals(CONST_DOCUMENTO_IDENTIFICACION)) {
                            if (currentTag.equals(CONST_COMPOSED_PERSONA_DNI))
                                dgt.setDni(parser.getText());
                        } else if (tagName.equals(CONST_CODI_POSTAL)) {
                            if (currentTag.equals(CONST_COMPOSED_PERSONA_CODI_POSTAL))
                                dgt.setTitularCodiPostal(parser.getText());
                        } else if (tagName.equals(CONST_MUNICIPI)) {
                            // municipio is read from persona/datosGenerales/domicilio/, while the
                            // other address parts come from domicilioIne. The same text is also
                            // written as the pueblo value.
                            if (currentTag.equals(CONST_COMPOSED_PERSONA_MUNICIPIO)){
                                dgt.setTitularMunicipio(parser.getText());
                                if (dgt.getTitularMunicipio().length()==0)
                                dgt.setTitularMunicipio(parser.getText());
                                dgt.setTitularPueblo(parser.getText());
                            }
                        }else if (tagName.equals(CONST_VIA)) {
                            if (currentTag.equals(CONST_COMPOSED_PERSONA_VIA))
                                dgt.setTitularVia(parser.getText());
                        }else if (tagName.equals(CONST_NUMERO_VIA)) {
                            if (currentTag.equals(CONST_COMPOSED_PERSONA_NUMERO_VIA))
                                dgt.setTitularNumertoVia(parser.getText());
                        }else if (tagName.equals(CONST_PUEBLO)) {
                            // A pueblo value replaces the municipio copy only when its text is
                            // non-empty. Since both write setTitularPueblo, whichever of the two
                            // arrives later in the document decides the result.
                            if (currentTag.equals(CONST_COMPOSED_PERSONA_PUEBLO)) {
                                if (parser.getText().length()>0)
                                dgt.setTitularPueblo(parser.getText());
                            }
                        }else if (tagName.equals(CONST_ESCALERA)) {
                            if (currentTag.equals(CONST_COMPOSED_PERSONA_ESCALERA))
                                dgt.setTitularEscalera(parser.getText());
                        }else if (tagName.equals(CONST_PUERTA)) {
                            if (currentTag.equals(CONST_COMPOSED_PERSONA_PUERTA))
                                dgt.setTitularPuerta(parser.getText());
                        }else if (tagName.equals(CONST_PLANTA)) {
                            if (currentTag.equals(CONST_COMPOSED_PERSONA_PLANTA))
                                dgt.setTitularPlanta(parser.getText());
                        }else if (tagName.equals(CONST_PORTAL)) {
                            if (currentTag.equals(CONST_COMPOSED_PERSONA_PORTAL))
                                dgt.setTitularPortal(parser.getText());
                        }else if (tagName.equals(CONST_TIPO_VIA)) {
                            if (currentTag.equals(CONST_COMPOSED_PERSONA_TIPO_VIA))
                                dgt.setTitularTipoVia(parser.getText());
                        }else if (tagName.equals(CONST_DESCRIPCION)) {
                            if (currentTag.equals(CONST_COMPOSED_PERSONA_PROVINCIA))
                                dgt.setProvinciaDescripcion(parser.getText());
                        }else if (tagName.equals(CONST_FECHA_FIN)) {
                            // The permit entries use contains rather than equals. The path
                            // therefore matches anywhere inside currentTag, for example in
                            // "persona/datosGenerales/listaPermisosVigentes/permiso/fechaFin/".
                            // Each value is passed to setListaPermisosVigentes together with the
                            // element name that identifies the field.
                            if (currentTag.contains(CONST_COMPOSED_PERSONA_PERMISOS))
                                dgt.setListaPermisosVigentes(CONST_FECHA_FIN,parser.getText());
                        }else if (tagName.equals(CONST_FECHA_INICIO)) {
                            if (currentTag.contains(CONST_COMPOSED_PERSONA_PERMISOS))
                                dgt.setListaPermisosVigentes(CONST_FECHA_INICIO,parser.getText());
                        }else if (tagName.equals(CONST_CODIGO)) {
                            if (currentTag.contains(CONST_COMPOSED_PERSONA_PERMISOS))
                                dgt.setListaPermisosVigentes(CONST_CODIGO,parser.getText());
                        }
                    }
                }
                // next() reports text, tags and the end of the document as separate events, so
                // every text node passes through the branch above.
                eventType = parser.next();
            }
        // 0 is PERSONA. A person parse is stored with setDgtPersona, and every other type replaces
        // the object held by setDgt. This line is reached only when the loop finishes without an
        // exception; otherwise the singleton keeps its previous value.
        if (this.type ==0)
        SingletonDgt.getInstance().setDgtPersona(dgt);
        else  SingletonDgt.getInstance().setDgt(dgt);

    } catch (XmlPullParserException e) {
        e.printStackTrace();
    } catch(
    IOException e)

    {
        e.printStackTrace();
    }

}


    /**
     * Returns the object filled by the constructor itself, the same instance stored in
     * SingletonDgt, so changes made through either reference are visible to both. If parsing
     * stopped early on an error, it holds only the values read before the failure.
     */
    public DGT getDGT() {
        return this.dgt;
    }

}
