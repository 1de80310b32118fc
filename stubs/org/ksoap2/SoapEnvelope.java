// Stand-in for the ksoap2 library's SoapEnvelope: the SOAP version constants and what every
// envelope holds (its version, the encoding namespace and the body read from the last answer).
package org.ksoap2;

public class SoapEnvelope {

    /** SOAP 1.1. */
    public static final int VER11 = 110;
    /** SOAP 1.2. */
    public static final int VER12 = 120;

    /** The SOAP version this envelope is written in (VER11 or VER12). */
    public final int version;

    /** Namespace of the SOAP encoding of this version. */
    public String enc;

    /** Namespace of the SOAP envelope of this version. */
    protected final String env;

    /** The body read from the last answer: the SoapObject of its XResponse element. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
        if (version == VER12) {
            env = "http://www.w3.org/2003/05/soap-envelope";
            enc = "http://www.w3.org/2003/05/soap-encoding";
        } else {
            env = "http://schemas.xmlsoap.org/soap/envelope/";
            enc = "http://schemas.xmlsoap.org/soap/encoding/";
        }
    }
}
