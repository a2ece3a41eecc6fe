// Stand-in for Firebase ML Kit vision (not served by any registry): text goes to the tesseract command, barcodes to ZXing.
package com.google.firebase.ml.vision.common;

/**
 * Size and format of a raw camera frame given to FirebaseVisionImage.fromByteArray.
 */
public class FirebaseVisionImageMetadata {
    /** android.graphics.ImageFormat.NV21: a full-size luma plane followed by interleaved VU. */
    public static final int IMAGE_FORMAT_NV21 = 17;

    final int width;
    final int height;
    final int format;

    private FirebaseVisionImageMetadata(int width, int height, int format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public static class Builder {
        private int width;
        private int height;
        private int format = IMAGE_FORMAT_NV21;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setFormat(int format) {
            this.format = format;
            return this;
        }

        public FirebaseVisionImageMetadata build() {
            if (width <= 0 || height <= 0) {
                throw new IllegalArgumentException("Image width and height must be positive");
            }
            // Only NV21 passes here, while the library's metadata also accepts YV12, which this
            // stub neither defines nor allows.
            if (format != IMAGE_FORMAT_NV21) {
                throw new IllegalArgumentException("Unsupported image format: " + format);
            }
            return new FirebaseVisionImageMetadata(width, height, format);
        }
    }
}
