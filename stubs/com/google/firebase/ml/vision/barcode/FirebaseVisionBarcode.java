// Stand-in for Firebase ML Kit vision (not served by any registry): text goes to the tesseract command, barcodes to ZXing.
package com.google.firebase.ml.vision.barcode;

/**
 * One detected barcode.
 */
public class FirebaseVisionBarcode {
    public static final int FORMAT_ALL_FORMATS = 0;

    private final String rawValue;

    FirebaseVisionBarcode(String rawValue) {
        this.rawValue = rawValue;
    }

    /**
     * The raw value encoded in the barcode.
     */
    public String getRawValue() {
        return rawValue;
    }
}
