// Stand-in for the ksoap2 library's SoapSerializationEnvelope: writes the request SoapObject as a
// SOAP envelope and reads the answer envelope into bodyIn (SoapObject / SoapPrimitive tree).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

public class SoapSerializationEnvelope extends SoapEnvelope {

    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** For .NET services: the properties are written in the method's namespace. */
    public boolean dotNet;

    private Object bodyOut;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The SoapObject to send: its namespace and name make the method element. */
    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The first child of the answer's XResponse element: a SoapPrimitive for a text result, a
     * SoapObject for a complex one, null when there is none.
     */
    public Object getResponse() {
        if (!(bodyIn instanceof SoapObject)) {
            return null;
        }
        SoapObject body = (SoapObject) bodyIn;
        return body.propertyValues.isEmpty() ? null : body.propertyValues.get(0);
    }

    /** The request envelope as XML text (used by HttpTransportSE). */
    public String createRequest() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:c=\"").append(enc).append("\" xmlns:v=\"").append(env).append("\">");
        xml.append("<v:Header /><v:Body>");
        if (bodyOut instanceof SoapObject) {
            SoapObject method = (SoapObject) bodyOut;
            // .NET wants the parameters in the method's namespace; otherwise only the method is.
            String tag = dotNet ? method.name : "n0:" + method.name;
            xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                    .append(escape(method.namespace)).append("\">");
            writeProperties(xml, method);
            xml.append("</").append(tag).append('>');
        }
        xml.append("</v:Body></v:Envelope>");
        return xml.toString();
    }

    /**
     * Reads an answer envelope and returns the element inside its Body (used by HttpTransportSE).
     * A SOAP Fault is thrown as an IOException carrying the fault's text.
     */
    public Object parseResponse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "Envelope");
        while (parser.nextTag() == XmlPullParser.START_TAG && !"Body".equals(parser.getName())) {
            readElement(parser); // the Header
        }
        parser.require(XmlPullParser.START_TAG, null, "Body");
        if (parser.nextTag() == XmlPullParser.END_TAG) {
            return null;
        }
        boolean fault = "Fault".equals(parser.getName());
        Object body = readElement(parser);
        if (fault) {
            throw new IOException(faultText((SoapObject) body));
        }
        return body;
    }

    private void writeProperties(StringBuilder xml, SoapObject object) {
        for (int i = 0; i < object.propertyNames.size(); i++) {
            writeProperty(xml, object.propertyNames.get(i).trim(), object.propertyValues.get(i));
        }
    }

    private void writeProperty(StringBuilder xml, String name, Object value) {
        xml.append('<').append(name);
        if (value == null) {
            xml.append(" i:null=\"true\" />");
            return;
        }
        if (value instanceof SoapObject) {
            xml.append('>');
            writeProperties(xml, (SoapObject) value);
        } else if (value instanceof Object[]) {
            xml.append('>');
            for (Object item : (Object[]) value) {
                writeProperty(xml, value instanceof String[] ? "string" : "anyType", item);
            }
        } else {
            xml.append(" i:type=\"d:").append(xsdType(value)).append("\">").append(escape(value.toString()));
        }
        xml.append("</").append(name).append('>');
    }

    private static String xsdType(Object value) {
        if (value instanceof Integer) return "int";
        if (value instanceof Long) return "long";
        if (value instanceof Boolean) return "boolean";
        if (value instanceof Double) return "double";
        if (value instanceof Float) return "float";
        return "string";
    }

    private static String escape(String text) {
        StringBuilder escaped = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\r': escaped.append("&#13;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Reads the element the parser is on, up to its end tag. An element with child elements gives
     * a SoapObject, a text (or typed) one a SoapPrimitive, a nil one null, an empty one an empty
     * SoapObject.
     */
    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"))
                || "true".equals(parser.getAttributeValue(XSI, "null"));
        boolean typed = parser.getAttributeValue(XSI, "type") != null;
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                object.addProperty(name, readElement(parser));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (nil) {
            return null;
        }
        if (object.propertyNames.isEmpty() && (typed || text.length() > 0)) {
            return new SoapPrimitive(object.namespace, object.name, text.toString());
        }
        return object;
    }

    /** "faultcode: faultstring" of a SOAP 1.1 fault, or Code/Value: Reason/Text of a 1.2 one. */
    private static String faultText(SoapObject fault) {
        Object code = property(fault, "faultcode");
        Object reason = property(fault, "faultstring");
        if (code == null && property(fault, "Code") instanceof SoapObject) {
            code = property((SoapObject) property(fault, "Code"), "Value");
        }
        if (reason == null && property(fault, "Reason") instanceof SoapObject) {
            reason = property((SoapObject) property(fault, "Reason"), "Text");
        }
        return "SOAP fault " + code + ": " + reason;
    }

    private static Object property(SoapObject object, String name) {
        int index = object.propertyNames.indexOf(name);
        return index < 0 ? null : object.propertyValues.get(index);
    }
}
