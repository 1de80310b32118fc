/*
 * Encodes text as Windows-1252 bytes and decodes them as UTF-8, so mis-decoded "Ã©" becomes "é";
 * an unsupported charset gives an empty string.
 */
package com.android.SOM_PDA.utilities;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class StringConvertors {

    public static String strWin1252ToStrUtf8(String strOrig) {
        String strUtf8 = "";
        try {
            strUtf8 = new String(strOrig.getBytes("Windows-1252"), Charset.forName("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strUtf8;
    }

}
