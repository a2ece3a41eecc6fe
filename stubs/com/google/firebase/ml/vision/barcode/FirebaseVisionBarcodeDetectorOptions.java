// Stand-in for Firebase ML Kit vision (not served by any registry): text goes to the tesseract command, barcodes to ZXing.
package com.google.firebase.ml.vision.barcode;

/**
 * Barcode formats to look for. The stand-in detector always tries every format ZXing knows.
 */
public class FirebaseVisionBarcodeDetectorOptions {
    final int[] formats;

    private FirebaseVisionBarcodeDetectorOptions(int[] formats) {
        this.formats = formats;
    }

    public static class Builder {
        private int[] formats = {FirebaseVisionBarcode.FORMAT_ALL_FORMATS};

        public Builder setBarcodeFormats(int format, int... more) {
            int[] all = new int[1 + more.length];
            all[0] = format;
            System.arraycopy(more, 0, all, 1, more.length);
            this.formats = all;
            return this;
        }

        public FirebaseVisionBarcodeDetectorOptions build() {
            return new FirebaseVisionBarcodeDetectorOptions(formats.clone());
        }
    }
}
