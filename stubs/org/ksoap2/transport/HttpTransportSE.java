// Stand-in for the ksoap2 library's HttpTransportSE: POSTs a SOAP envelope to a URL with
// java.net.HttpURLConnection and reads the answer envelope back into it.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {

    /** When true, the text of the last answer is kept in responseDump. */
    public boolean debug;

    /** The text of the last answer (kept only when debug is true). */
    public String responseDump;

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    /** timeout: milliseconds allowed to connect, and again to wait for the answer. */
    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * Sends the envelope's request and fills envelope.bodyIn from the answer. A SOAP Fault or an
     * HTTP status other than 200 throws an IOException; an answer that is no SOAP envelope throws
     * an XmlPullParserException.
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope)
            throws IOException, XmlPullParserException {
        byte[] request = envelope.createRequest().getBytes(StandardCharsets.UTF_8);
        String action = soapAction == null ? "" : soapAction;

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(request.length);
            if (envelope.version == SoapEnvelope.VER12) {
                connection.setRequestProperty("Content-Type",
                        "application/soap+xml; charset=utf-8; action=\"" + action + "\"");
            } else {
                connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                connection.setRequestProperty("SOAPAction", "\"" + action + "\"");
            }
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();

            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] answer = in == null ? new byte[0] : readAll(in);
            if (debug) {
                responseDump = new String(answer, StandardCharsets.UTF_8);
            }
            if (status != HttpURLConnection.HTTP_OK) {
                // A service reports a SOAP Fault with status 500: that throws the fault's text.
                try {
                    envelope.parseResponse(new ByteArrayInputStream(answer));
                } catch (XmlPullParserException notSoap) {
                    // not a SOAP answer: only the status is known
                }
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            envelope.bodyIn = envelope.parseResponse(new ByteArrayInputStream(answer));
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        try {
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }
}
