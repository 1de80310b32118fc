// Stand-in for Firebase ML Kit's FirebaseVisionBarcode: one barcode found in an image, with the
// value it encodes, its format (FORMAT_*) and the kind of value it holds.
package com.google.firebase.ml.vision.barcode;

public class FirebaseVisionBarcode {

    public static final int FORMAT_QR_CODE = 256;

    private final String rawValue;
    private final int format;
    private final int valueType;

    FirebaseVisionBarcode(String rawValue, int format, int valueType) {
        this.rawValue = rawValue;
        this.format = format;
        this.valueType = valueType;
    }

    public String getRawValue() {
        return rawValue;
    }

    public int getFormat() {
        return format;
    }

    public int getValueType() {
        return valueType;
    }
}
