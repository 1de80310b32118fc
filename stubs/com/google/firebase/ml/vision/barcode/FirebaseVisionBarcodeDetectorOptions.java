// Stand-in for Firebase ML Kit's FirebaseVisionBarcodeDetectorOptions: which barcode formats a
// detector looks for (FirebaseVisionBarcode.FORMAT_* values).
package com.google.firebase.ml.vision.barcode;

public class FirebaseVisionBarcodeDetectorOptions {

    private final int[] formats;

    private FirebaseVisionBarcodeDetectorOptions(int[] formats) {
        this.formats = formats;
    }

    public static class Builder {

        private int[] formats = new int[0];

        public Builder setBarcodeFormats(int... formats) {
            this.formats = formats.clone();
            return this;
        }

        public FirebaseVisionBarcodeDetectorOptions build() {
            return new FirebaseVisionBarcodeDetectorOptions(formats);
        }
    }
}
