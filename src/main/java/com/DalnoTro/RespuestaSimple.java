/*
 * Parses an XML reply string with a pull parser and fills three public fields: matricula,
 * respuesta and resultado. The constructor walks the events in one pass, remembers the last start
 * or end tag name, and assigns each text event according to that name. Any parse failure is caught
 * and printed, so the fields keep whatever was set before it.
 */
package com.DalnoTro;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParser;

public class RespuestaSimple {
    /**
     * Tag names are compared with equals, so element names must match case exactly; TAG_OKAY is
     * compared against text, not against a tag name.
     */
    private final String TAG__RESPUESTA = "respuesta";
    private final String TAG_RESULTADO = "resultado";
    private final String TAG_MATRICULA = "matricula";
    private final String TAG_ERROR = "Error";
    private final String TAG_OKAY = "OK";

    private final String TAG_IDUSER = "idUsuario";
    private final String TAG_IDORGANISMO_RESPONSABLE = "idOrganismoResponsable";
    private final String TAG_ID_RESPONSABLE = "idResponsable";
    private final String TAG_VERSION = "version";
    private final String TAG_CRITERIOS_CONSULTA_VEHICULO = "CriteriosConsultaVehiculo";
    private final String DOI = "doi";

    /**
     * Stays false unless a resultado element's text is exactly OK; text inside an Error element
     * sets it back to false.
     */
    public boolean resultado;
    public String matricula;
    public String respuesta;

    public RespuestaSimple(String respuestaXml, Boolean incluirCriterios) {
        // Name of the most recent start or end tag; each text event is attributed to it.
        String nativeTag = "";

        InputStream in_s = new ByteArrayInputStream(respuestaXml.getBytes(StandardCharsets.UTF_8));
        XmlPullParser parser = Xml.newPullParser();
        try {
            // A null encoding lets the parser work out the encoding from the document itself.
            parser.setInput(in_s, null);
            // Moves past leading whitespace to the root start tag; anything else there throws,
            // which ends in the catch.
            parser.nextTag();
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    nativeTag = parser.getName();
                } else if (eventType == XmlPullParser.END_TAG) {
                    nativeTag = parser.getName();
                    // Stopping at the closing respuesta tag ends the loop before END_DOCUMENT, so
                    // anything after that element is ignored.
                    if (nativeTag.equals(TAG__RESPUESTA)) {
                        break;
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    if (nativeTag.equals(TAG_MATRICULA)) {
                        matricula = parser.getText();
                    } else if (nativeTag.equals(TAG_RESULTADO)) {
                        // The match is exact, so text such as "ok" or " OK " sets resultado to
                        // false.
                        if (parser.getText().equals(TAG_OKAY)) {
                            resultado = true;
                        } else {
                            resultado = false;
                        }
                    } else if (nativeTag.equals(TAG__RESPUESTA)) {
                        respuesta = parser.getText();
                    } else if (nativeTag.equals(TAG_ERROR)) {
                        resultado = false;
                    }

                }

                // Les etiquetes amb text es llegeixen amb next(); la resta se salten amb nextTag()
                if ((nativeTag.equals(TAG_MATRICULA) ||
                        nativeTag.equals(TAG__RESPUESTA) ||
                        nativeTag.equals(TAG_RESULTADO) ||
                        nativeTag.equals(TAG_ERROR) ||
                        nativeTag.equals(TAG_IDUSER) ||
                        nativeTag.equals(TAG_IDORGANISMO_RESPONSABLE) ||
                        nativeTag.equals(TAG_ID_RESPONSABLE) ||
                        nativeTag.equals(TAG_VERSION) ||
                        (!incluirCriterios && nativeTag.equals(TAG_CRITERIOS_CONSULTA_VEHICULO)) ||
                        (incluirCriterios && nativeTag.equals(DOI))) && eventType == XmlPullParser.START_TAG
                ) {
                    // After a listed start tag, next() lands on its TEXT event, for example
                    // <resultado>OK</resultado> gives START_TAG, then TEXT "OK" (resultado becomes
                    // true), then nextTag reaches END_TAG. incluirCriterios decides whether
                    // CriteriosConsultaVehiculo or doi is read this way.
                    eventType = parser.next();
                } else {
                    // nextTag only accepts whitespace before the next tag, so text inside an
                    // unlisted element throws XmlPullParserException and stops parsing with the
                    // fields partly set.
                    eventType = parser.nextTag();
                }
            }
            in_s.close();
        } catch (Exception e) {
            // The exception is only printed, so a caller cannot tell a failed parse from a reply
            // without OK; it sees null fields or false.
            e.printStackTrace();
        }
    }
}
