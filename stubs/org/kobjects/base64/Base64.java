// Stand-in for the kobjects Base64 helper that ships with ksoap2: decodes Base64 text.
package org.kobjects.base64;

public class Base64 {

    /** Decodes Base64 text; white space is ignored, other non-Base64 text throws IllegalArgumentException. */
    public static byte[] decode(String text) {
        return java.util.Base64.getDecoder().decode(text.replaceAll("\\s", ""));
    }
}
