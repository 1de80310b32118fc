/*
 * Provides date checks on yyyy-MM-dd strings, picks the latest Seguro or ITV entry from a list,
 * and offers a reversible XOR-plus-Base64 cipher keyed by a SHA-256 hex digest. Parse failures are
 * printed and turned into default results rather than thrown.
 */
package com.android.SOM_PDA.DGT;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;

public class UtilsDgt {

    /**
     * True only when the date parses and its midnight, in the device time zone, lies before the
     * current time, so today's date already counts as earlier; an unparseable value gives false.
     */
    public static Boolean IsDgtDateLessThanNow(String value) {
        Boolean fechaMenor = false;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date fechaValor = new Date();
        Date fechaHoy = new Date();
        try {
            fechaValor = format.parse(value);

            if (System.currentTimeMillis() > fechaValor.getTime()) {
                fechaMenor = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return fechaMenor;
    }

    /**
     * Parsing and formatting with the same lenient pattern normalises the text; for example, a
     * month of 13 rolls over into January of the next year. Any failure returns an empty string.
     */
    public static String UiDate(String value) {
        String fechaParseada = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date fechaValor = new Date();
        try {
            fechaValor = format.parse(value);
            fechaParseada = format.format(fechaValor);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return fechaParseada;
    }

    /**
     * Returns the entry with the latest parsable fechaInicio; on equal dates the earlier list
     * position wins because the test is strictly greater. An empty list gives a new DGT.Seguro.
     */
    public static DGT.Seguro getUltimSeguro(ArrayList<DGT.Seguro> listaActual) {
        DGT.Seguro valorMayor = new DGT.Seguro();
        if (listaActual.size() > 0) {
            valorMayor = listaActual.get(0);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date fechaActual;
        Date fechaComparable = null;
        for (DGT.Seguro d : listaActual) {
            try {
                fechaActual = format.parse(d.getFechaInicio());
                if (fechaComparable == null || fechaActual.getTime() > fechaComparable.getTime()) {
                    fechaComparable = fechaActual;
                    valorMayor = d;
                }
            } catch (ParseException | NullPointerException e) {
                e.printStackTrace();
            }
        }
        // This is null only when the list's first element is null and no entry parsed.
        if (valorMayor == null) {
            valorMayor = new DGT.Seguro();
        }
        return valorMayor;
    }

    /**
     * Uses the same selection as getUltimSeguro, by fechaItv: the latest parsable date wins, ties
     * keep the earlier entry, and an empty list gives a new DGT.ITV.
     */
    public static DGT.ITV getUltimItv(ArrayList<DGT.ITV> listaActual) {
        DGT.ITV valorMayor = new DGT.ITV();
        if (listaActual.size() > 0) {
            valorMayor = listaActual.get(0);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date fechaActual;
        Date fechaComparable = null;
        if (listaActual.size() > 0) {
            for (DGT.ITV d : listaActual) {
                try {
                    fechaActual = format.parse(d.getFechaItv());
                    if (fechaComparable == null || fechaActual.getTime() > fechaComparable.getTime()) {
                        fechaComparable = fechaActual;
                        valorMayor = d;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        if (valorMayor == null) {
            valorMayor = new DGT.ITV();
        }
        return valorMayor;
    }

    /**
     * The key is computed once per instance from _key. Encrypt and decrypt must use the same key
     * and the same index, i modulo key length minus one (63 for the 64-character digest), or
     * decrypting will not undo encrypting.
     */
    public static class XORCrypt {
        static String _key = "XOR_KEY_PLACEHOLDER";
        private String key;
        public XORCrypt() {
            this.key = sha256(_key);
        }

        /**
         * Returns the digest as lowercase hex, padding single-digit bytes with 0 so 32 bytes
         * always give 64 characters; an encoding error becomes a RuntimeException.
         */
        public static String sha256(final String base) {
            try{
                final MessageDigest digest = MessageDigest.getInstance("SHA-256");
                final byte[] hash = digest.digest(base.getBytes("UTF-8"));
                final StringBuffer hexString = new StringBuffer();
                for (int i = 0; i < hash.length; i++) {
                    final String hex = Integer.toHexString(0xff & hash[i]);
                    if(hex.length() == 1) hexString.append('0');
                    hexString.append(hex);
                }
                return hexString.toString();
            } catch(Exception ex){
                throw new RuntimeException(ex);
            }
        }

        private byte[] decodeBase64(String base) {
            Base64 decodeBase64 = new Base64();
            byte[] data = StringUtils.getBytesUtf8(base);
            return decodeBase64.decode(data);
        }

        /**
         * Text bytes use the platform default charset, and each is XORed with a key byte. The
         * result is Base64-encoded without line breaks as 4 × ceil(n/3) characters, so 5 bytes
         * become 8.
         */
        public String encrypt(String plainText) {
            byte[] text = plainText.getBytes();
            byte[] keys = key.getBytes();
            byte[] texto_encriptado = new byte[text.length];
            for (int i = 0; i < text.length; i++) {
                texto_encriptado[i] = (byte) (text[i] ^ keys[i % (keys.length - 1)]);
            }
            Base64 base64 = new Base64();
            byte[] encodedBytes = base64.encode(texto_encriptado);
            return new String(encodedBytes, StandardCharsets.UTF_8);
        }

        public String decrypt(String encodedText) {
            byte[] text = decodeBase64(encodedText);
            byte[] keys = key.getBytes();
            byte[] texto = new byte[text.length];
            int keylen = keys.length;
            for (int i = 0; i < text.length; i++) {
                texto[i] = (byte) (text[i] ^ keys[i % (keylen - 1)]);
            }
            return new String(texto);
        }
    }
}
