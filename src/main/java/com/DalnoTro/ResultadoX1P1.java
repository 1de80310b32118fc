/*
 * Parses a vehicle-report XML string, handed to the constructor, into public text and flag fields
 * covering the vehicle, its registration, ITV and insurance dates, its address and its holder. The
 * constructor walks the document with an Android pull parser and keeps a slash-separated path of
 * open elements. On each text event it compares the current element name and that path with the
 * composed path constants to pick the field that gets the text. After parsing it turns the ITV and
 * insurance end dates into the two validity flags by comparing them with the current time, and any
 * exception is printed and swallowed.
 */
package com.DalnoTro;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ResultadoX1P1 implements Serializable {

    //region Etiquetas XML
    private final String CONST_DATOS_GENERALES = "datosGenerales";
    /**
     * Element names as they appear in the response; they are combined below into full paths and
     * are also compared one by one with the current element name.
     */
    private final String CONST_DESCRIPCION_VEHICULO = "descripcionVehiculo";
    private final String CONST_TIPO_VEHICULO = "tipoVehiculo";
    private final String CONST_INDICADORES = "indicadores";
    private final String CONST_BAJA_DEFINITIVA = "bajaDefinitiva";
    private final String CONST_BAJA_TEMPORAL = "bajaTemporal";
    private final String CONST_EMBARGO = "embargo";
    private final String CONST_LIST_ITVS = "listaItvs";
    private final String CONST_ITV = "itv";
    private final String CONST_DATOS_ITV_REFORMAS = "datosITVReformas";
    private final String CONST_BASTIDOR = "bastidor";
    private final String CONST_FECHAS_CONTROL = "fechasControl";
    private final String CONST_PERSONA_JURIDICA = "personaJuridica";
    private final String CONST_DESCRIPCION = "descripcion";
    private final String CONST_MODELO = "modelo";
    private final String CONST_MARCA = "marca";
    private final String CONST_CALLE = "calle";
    private final String CONST_CODI_POSTAL = "codPostal";
    private final String CONST_MUNICIPI = "municipio";
    private final String CONST_FECHA_ITV = "fechaItv";
    private final String CONST_PROVINCIA = "provincia";
    private final String CONST_FECHA_INICIO = "fechaInicio";
    private final String CONST_FECHA_FIN = "fechaFin";
    private final String CONST_FECHA_MATRICULACION = "fechaMatriculacion";
    private final String CONST_MATRICULACION = "matriculacion";
    private final String CONST_MATRICULA = "matricula";
    private final String CONST_APPELLIDO_1 = "apellido1";
    private final String CONST_APPELIDO_2 = "apellido2";
    private final String CONST_DOCUMENTO_IDENTIFICACION = "idDocumento";
    private final String CONST_NOMBRE = "nombre";
    private final String CONST_INDICADOR_DEVPJ = "indicadorDevPJ";
    private final String CONST_FECHA_CADUCIDAD_ITV = "fechaCaducidad";
    private final String CONST_DATOS_SEGUROS = "datosSeguros";
    private final String CONST_LISTA_SEGUROS = "listaSeguros";
    private final String CONST_SEGURO = "seguro";
    private final String CONST_DOMICILIO_VEHICULO = "domicilioVehiculo";
    private final String CONST_TITULAR = "titular";
    private final String CONST_DATOS_PERSONA = "datosPersona";
    private final String CONST_IDENTIFICACION_PERSONA_FISICA = "identificacionPFisica";
    private final String CONST_CONTRATO_SEGURO = "contratoSeguro";
    private final String CONST_ENTIDAD = "entidad";
    private final String CONST_VEHICULO = "vehiculo";
    private final String CONST_SUSTRACCION = "sustraccion";
    private final String CONST_RENTING = "renting";
    private final String CONST_INCIDENCIAS = "incidencias";
    //endregion

    //region Etiquetas Compuestas XML
    private final String CONST_COMPOSED_BASTIDOR_VEHICULO = CONST_DATOS_GENERALES + "/" + CONST_DESCRIPCION_VEHICULO + "/" + CONST_BASTIDOR + "/";
    /**
     * Each composed path lists the elements from below vehiculo down to and including the target,
     * each followed by a slash, which is the shape of the running path built in the constructor.
     * For example, the marca path is datosGenerales/descripcionVehiculo/marca/descripcion/.
     */
    private final String CONST_COMPOSED_MARCA_VEHICULO = CONST_DATOS_GENERALES + "/" + CONST_DESCRIPCION_VEHICULO + "/" + CONST_MARCA + "/" + CONST_DESCRIPCION + "/";
    private final String CONST_COMPOSED_MODELO_VEHICULO = CONST_DATOS_GENERALES + "/" + CONST_DESCRIPCION_VEHICULO + "/" + CONST_MODELO + "/";
    private final String CONST_COMPOSED_TIPO_VEHICULO = CONST_DATOS_GENERALES + "/" + CONST_DESCRIPCION_VEHICULO + "/" + CONST_TIPO_VEHICULO + "/" + CONST_DESCRIPCION + "/";

    private final String CONST_COMPOSED_MATRICULA = CONST_DATOS_GENERALES + "/" + CONST_MATRICULACION + "/" + CONST_MATRICULA + "/";
    private final String CONST_COMPOSED_FECHA_MATRICULACION = CONST_DATOS_GENERALES + "/" + CONST_FECHAS_CONTROL + "/" + CONST_FECHA_MATRICULACION + "/";
    /**
     * The ITV paths pass through listaItvs/itv, so several itv entries share one path; the
     * constructor keeps only the first match for each of these two dates.
     */
    private final String CONST_COMPOSED_FECHA_INICIO_ITV = CONST_DATOS_ITV_REFORMAS + "/" + CONST_LIST_ITVS + "/" + CONST_ITV + "/" + CONST_FECHA_ITV + "/";
    private final String CONST_COMPOSED_FECHA_FIN_ITV = CONST_DATOS_ITV_REFORMAS + "/" + CONST_LIST_ITVS + "/" + CONST_ITV + "/" + CONST_FECHA_CADUCIDAD_ITV + "/";
    /**
     * Insurance dates share one path across all seguro entries in listaSeguros, and only the first
     * seguro that supplies each date is used.
     */
    private final String CONST_COMPOSED_FECHA_INICIO_SEGURO = CONST_DATOS_SEGUROS + "/" + CONST_LISTA_SEGUROS + "/" + CONST_SEGURO + "/" + CONST_FECHA_INICIO + "/";
    private final String CONST_COMPOSED_FECHA_FIN_SEGURO = CONST_DATOS_SEGUROS + "/" + CONST_LISTA_SEGUROS + "/" + CONST_SEGURO + "/" + CONST_FECHA_FIN + "/";
    /**
     * The insurer name is the descripcion under entidad in a seguro entry; like the insurance
     * dates, it is taken only from the first match.
     */
    private final String CONST_COMPOSED_NOMBRE_ENTIDAD_FINANCIERA = CONST_DATOS_SEGUROS + "/" + CONST_LISTA_SEGUROS + "/" + CONST_SEGURO + "/" + CONST_ENTIDAD + "/" + CONST_DESCRIPCION + "/";


    /**
     * Indicator values are stored as their raw text and are not converted to booleans.
     */
    private final String CONST_COMPOSED_BAJA_DEFINITIVA = CONST_DATOS_GENERALES + "/" + CONST_INDICADORES + "/" + CONST_BAJA_DEFINITIVA + "/";
    private final String CONST_COMPOSED_BAJA_TEMPORAL = CONST_DATOS_GENERALES + "/" + CONST_INDICADORES + "/" + CONST_BAJA_TEMPORAL + "/";
    private final String CONST_COMPOSED_EMPARGO = CONST_DATOS_GENERALES + "/" + CONST_INDICADORES + "/" + CONST_EMBARGO + "/";

    private final String CONST_COMPOSED_CALLE = CONST_DATOS_GENERALES + "/" + CONST_DOMICILIO_VEHICULO + "/" + CONST_CALLE + "/";
    private final String CONST_COMPOSED_CODIGO_POSTAL = CONST_DATOS_GENERALES + "/" + CONST_DOMICILIO_VEHICULO + "/" + CONST_CODI_POSTAL + "/";
    private final String CONST_COMPOSED_MUNICIPIO = CONST_DATOS_GENERALES + "/" + CONST_DOMICILIO_VEHICULO + "/" + CONST_MUNICIPI + "/";
    private final String CONST_COMPOSED_PROVINCIA = CONST_DATOS_GENERALES + "/" + CONST_DOMICILIO_VEHICULO + "/" + CONST_PROVINCIA + "/" + CONST_DESCRIPCION + "/";

    /**
     * Holder name parts and the document number sit under the natural-person block, while the
     * legal-person indicator sits under personaJuridica.
     */
    private final String CONST_COMPOSED_APELLIDO1 = CONST_DATOS_GENERALES + "/" + CONST_TITULAR + "/" + CONST_DATOS_PERSONA + "/" + CONST_IDENTIFICACION_PERSONA_FISICA + "/" + CONST_APPELLIDO_1 + "/";
    private final String CONST_COMPOSED_APELLIDO2 = CONST_DATOS_GENERALES + "/" + CONST_TITULAR + "/" + CONST_DATOS_PERSONA + "/" + CONST_IDENTIFICACION_PERSONA_FISICA + "/" + CONST_APPELIDO_2 + "/";
    private final String CONST_COMPOSED_DNI = CONST_DATOS_GENERALES + "/" + CONST_TITULAR + "/" + CONST_DATOS_PERSONA + "/" + CONST_IDENTIFICACION_PERSONA_FISICA + "/" + CONST_DOCUMENTO_IDENTIFICACION + "/";
    private final String CONST_COMPOSED_NOMBRE = CONST_DATOS_GENERALES + "/" + CONST_TITULAR + "/" + CONST_DATOS_PERSONA + "/" + CONST_IDENTIFICACION_PERSONA_FISICA + "/" + CONST_NOMBRE + "/";
    private final String CONST_COMPOSED_ES_PERSONA_JURIDICA = CONST_DATOS_GENERALES + "/" + CONST_TITULAR + "/" + CONST_DATOS_PERSONA + "/" + CONST_PERSONA_JURIDICA + "/" + CONST_INDICADOR_DEVPJ + "/";

    private final String CONST_COMPOSED_SUSTRACCION = CONST_DATOS_GENERALES + "/" + CONST_INDICADORES + "/" + CONST_SUSTRACCION + "/";
    private final String CONST_COMPOSED_RENTING = CONST_DATOS_GENERALES + "/" + CONST_INDICADORES + "/" + CONST_RENTING + "/";
    private final String CONST_COMPOSED_INCIDENCIAS = CONST_DATOS_GENERALES + "/" + CONST_INDICADORES + "/" + CONST_INCIDENCIAS + "/";
    //endregion

    //region Datos tratados
    //region VEHICULO
    public String matricula = "";
    /**
     * Every text field starts empty, so an element missing from the XML, or one not reached before
     * an exception, leaves an empty string.
     */
    public String bastidor = "";
    public String tipoCoche = "";
    public String modeloCoche = "";
    public String descripcionVehiculo = "";
    public String bajaDefinitiva = "";
    public String bajaTemporal = "";
    public String embargo = "";
    /**
     * Stays false unless the ITV end date parses and is not yet past; an empty or unparsable
     * fechaFinItv leaves it false.
     */
    public Boolean itvCorrecto = false;
    /**
     * Starts true and is recomputed only when an insurance end date was found, so a report with no
     * insurance end date counts as correct.
     */
    public Boolean seguroCorrecto = true;
    public String incidencias = "";
    public String sustraccion = "";
    public String renting = "";
    //endregion

    //region Matricullació vigent
    public String fechaMatriculacion = "";
    /**
     * Date fields hold only the text before the first T, so a value of the form
     * yyyy-MM-ddThh:mm:ss keeps yyyy-MM-dd, the pattern parsed at the end of the constructor.
     */
    public String fechaItv = "";
    public String fechaFinItv = "";
    public String fechaInicioSeguro = "";
    public String fechaFinSeguro = "";
    public String nombreCompaniaSeguros = "";
    //endregion

    //region matricul·lacio anterior

    //region domicili de circulacio vigent

    public String calle = "";
    public String codigoPostal = "";
    public String municipio = "";
    public String provincia = "";
    //endregion
    //endregion

    //region Titular vigent
    public String apellido1 = "";
    public String apellido2 = "";
    public String nombre = "";
    public String DNI = "";
    /**
     * Becomes true only when the indicadorDevPJ text is exactly true; any other text, or a missing
     * element, leaves it false.
     */
    public Boolean esPersonaJuridica = false;
    //endregion
    //endregion

    public ResultadoX1P1(String xml) {
        // The string becomes UTF-8 bytes, and passing null as the encoding to setInput lets the
        // parser work out the encoding itself.
        InputStream stream = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(stream, null);
            // Moves past the prolog onto the first start tag, so the loop starts on a START_TAG
            // event.
            parser.nextTag();

            List<Integer> hijos = new ArrayList<>();
            int eventType = parser.getEventType();
            // Running path of open elements, each name followed by a slash, with vehiculo left
            // out.
            String tagLevel = "";
            // Last start or end tag name seen; each text event is matched against it.
            String name = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {
                    name = parser.getName();
                    // Skipping vehiculo makes the composed paths start at its children, such as
                    // datosGenerales.
                    if (!name.equals(CONST_VEHICULO)) {
                        tagLevel += name + "/";
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    // When the path is empty, nothing is removed, which covers a closing vehiculo
                    // tag that was never appended.
                    if (!tagLevel.equals("")) {
                        name = parser.getName();
                        // Cuts the closing name and its slash off the end. For example,
                        // datosGenerales/descripcionVehiculo/bastidor/ has length 44, and 44 minus
                        // 1 minus 8 gives 35, leaving datosGenerales/descripcionVehiculo/.
                        tagLevel = tagLevel.substring(0, tagLevel.length() - 1 - name.length());
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    // A field is filled only when both name and path match. Because each path ends
                    // with its own element, whitespace after a closing tag (the parent path with
                    // the closed name) never matches, and text in nested children fails the path
                    // test.
                    if (name.equals(CONST_BASTIDOR) && tagLevel.equals(CONST_COMPOSED_BASTIDOR_VEHICULO)) {
                        bastidor = parser.getText();
                    } else if (name.equals(CONST_MODELO) && tagLevel.equals(CONST_COMPOSED_MODELO_VEHICULO)) {
                        modeloCoche = parser.getText();
                    } else if (name.equals(CONST_DESCRIPCION) && tagLevel.equals(CONST_COMPOSED_TIPO_VEHICULO)) {
                        tipoCoche = parser.getText();
                    } else if (name.equals(CONST_DESCRIPCION) && tagLevel.equals(CONST_COMPOSED_MARCA_VEHICULO)) {
                        descripcionVehiculo = parser.getText();
                    } else if (name.equals(CONST_MATRICULA) && tagLevel.equals(CONST_COMPOSED_MATRICULA)) {
                        matricula = parser.getText();
                    } else if (name.equals(CONST_BAJA_DEFINITIVA) && tagLevel.equals(CONST_COMPOSED_BAJA_DEFINITIVA)) {
                        bajaDefinitiva = parser.getText();
                    } else if (name.equals(CONST_BAJA_TEMPORAL) && tagLevel.equals(CONST_COMPOSED_BAJA_TEMPORAL)) {
                        bajaTemporal = parser.getText();
                    } else if (name.equals(CONST_EMBARGO) && tagLevel.equals(CONST_COMPOSED_EMPARGO)) {
                        embargo = parser.getText();
                    } else if (name.equals(CONST_SUSTRACCION) && tagLevel.equals(CONST_COMPOSED_SUSTRACCION)) {
                        sustraccion = parser.getText();
                    } else if (name.equals(CONST_INCIDENCIAS) && tagLevel.equals(CONST_COMPOSED_INCIDENCIAS)) {
                        incidencias = parser.getText();
                    } else if (name.equals(CONST_RENTING) && tagLevel.equals(CONST_COMPOSED_RENTING)) {
                        renting = parser.getText();
                    } else if (name.equals(CONST_FECHA_MATRICULACION) && tagLevel.equals(CONST_COMPOSED_FECHA_MATRICULACION)) {
                        fechaMatriculacion = parser.getText();
                        // Keeps the text before the first T. Text with no T makes indexOf return
                        // -1 and substring throw, which ends parsing in the catch and leaves later
                        // fields at their defaults.
                        fechaMatriculacion = fechaMatriculacion.substring(0, fechaMatriculacion.indexOf("T"));
                    } else if (name.equals(CONST_FECHA_ITV) && tagLevel.equals(CONST_COMPOSED_FECHA_INICIO_ITV) && fechaItv.equals("")) {
                        fechaItv = parser.getText();
                        fechaItv = fechaItv.substring(0, fechaItv.indexOf("T"));
                    } else if (name.equals(CONST_FECHA_CADUCIDAD_ITV) && tagLevel.equals(CONST_COMPOSED_FECHA_FIN_ITV) && fechaFinItv.equals("")) {
                        fechaFinItv = parser.getText();
                        fechaFinItv = fechaFinItv.substring(0, fechaFinItv.indexOf("T"));
                    } else if (name.equals(CONST_FECHA_INICIO) && tagLevel.equals(CONST_COMPOSED_FECHA_INICIO_SEGURO) && fechaInicioSeguro.equals("")) {
                        fechaInicioSeguro = parser.getText();
                        fechaInicioSeguro = fechaInicioSeguro.substring(0, fechaInicioSeguro.indexOf("T"));
                    } else if (name.equals(CONST_FECHA_FIN) && tagLevel.equals(CONST_COMPOSED_FECHA_FIN_SEGURO) && fechaFinSeguro.equals("")) {
                        fechaFinSeguro = parser.getText();
                        fechaFinSeguro = fechaFinSeguro.substring(0, fechaFinSeguro.indexOf("T"));
                    } else if (name.equals(CONST_CALLE) && tagLevel.equals(CONST_COMPOSED_CALLE)) {
                        calle = parser.getText();
                        // Repeats the replacement until no double space remains; one pass turns
                        // four spaces into two, and the next pass turns them into one.
                        while (calle.contains("  "))
                            calle = calle.replace("  ", " ");
                    } else if (name.equals(CONST_CODI_POSTAL) && tagLevel.equals(CONST_COMPOSED_CODIGO_POSTAL)) {
                        codigoPostal = parser.getText();
                    } else if (name.equals(CONST_MUNICIPI) && tagLevel.equals(CONST_COMPOSED_MUNICIPIO)) {
                        municipio = parser.getText();
                    } else if (name.equals(CONST_DESCRIPCION) && tagLevel.equals(CONST_COMPOSED_PROVINCIA)) {
                        provincia = parser.getText();
                    } else if (name.equals(CONST_APPELLIDO_1) && tagLevel.equals(CONST_COMPOSED_APELLIDO1)) {
                        apellido1 = parser.getText();
                    } else if (name.equals(CONST_APPELIDO_2) && tagLevel.equals(CONST_COMPOSED_APELLIDO2)) {
                        apellido2 = parser.getText();
                    } else if (name.equals(CONST_NOMBRE) && tagLevel.equals(CONST_COMPOSED_NOMBRE)) {
                        nombre = parser.getText();
                    } else if (name.equals(CONST_DOCUMENTO_IDENTIFICACION) && tagLevel.equals(CONST_COMPOSED_DNI)) {
                        DNI = parser.getText();
                    } else if (name.equals(CONST_INDICADOR_DEVPJ) && tagLevel.equals(CONST_COMPOSED_ES_PERSONA_JURIDICA)) {
                        // The comparison is exact and case-sensitive.
                        esPersonaJuridica = parser.getText().equals("true");
                    } else if (name.equals(CONST_DESCRIPCION) && tagLevel.equals(CONST_COMPOSED_NOMBRE_ENTIDAD_FINANCIERA) && nombreCompaniaSeguros.equals("")) {
                        nombreCompaniaSeguros = parser.getText();
                    }
                }
                // Advances and re-reads the event type; the loop stops at END_DOCUMENT.
                parser.next();
                eventType = parser.getEventType();
            }

            // The pattern matches the date-only strings cut above, and parsing gives midnight at
            // the start of that day in the default time zone.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date myDate = null;
            // The insurance check runs only when an end date was found; otherwise seguroCorrecto
            // keeps its default of true.
            if (!fechaFinSeguro.equals("")) {
                myDate = format.parse(fechaFinSeguro);
                // Compares now with midnight at the start of the end date, so the result is true
                // up to that midnight, and any later moment on the end date itself gives false.
                seguroCorrecto = fechaFinSeguro.equals("") || Calendar.getInstance().getTime().compareTo(myDate) <= 0;
            }
            // There is no emptiness check here: an empty fechaFinItv makes parse throw, control
            // moves to the catch, and itvCorrecto stays false.
            myDate = format.parse(fechaFinItv);
            itvCorrecto = Calendar.getInstance().getTime().compareTo(myDate) <= 0;

            stream.close();
        } catch (Exception ex) {
            // Failures from the parser, substring or date parsing end here; fields already filled
            // keep their values and the rest keep their defaults.
            ex.printStackTrace();
        }
    }
}
