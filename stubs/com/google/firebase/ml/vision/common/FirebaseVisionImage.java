// Stand-in for Firebase ML Kit vision (not served by any registry): text goes to the tesseract command, barcodes to ZXing.
package com.google.firebase.ml.vision.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * An image held as grayscale luma, one byte per pixel, row by row.
 */
public class FirebaseVisionImage {
    private final byte[] luma;
    private final int width;
    private final int height;

    private FirebaseVisionImage(byte[] luma, int width, int height) {
        this.luma = luma;
        this.width = width;
        this.height = height;
    }

    /**
     * Wraps a camera frame; the luma plane is copied, so the caller may reuse the buffer.
     */
    public static FirebaseVisionImage fromByteArray(byte[] data, FirebaseVisionImageMetadata metadata) {
        int size = metadata.width * metadata.height;
        if (data == null || data.length < size) {
            throw new IllegalArgumentException("Image data is smaller than width * height");
        }
        // NV21 starts with the full-size luma plane.
        return new FirebaseVisionImage(Arrays.copyOf(data, size), metadata.width, metadata.height);
    }

    public static FirebaseVisionImage fromFilePath(Context context, Uri uri) throws IOException {
        Bitmap bitmap;
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode an image from " + uri);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] luma = new byte[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff;
            int g = (p >> 8) & 0xff;
            int b = p & 0xff;
            luma[i] = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
        }
        return new FirebaseVisionImage(luma, w, h);
    }

    /** Stand-in accessor (not in the real API): the luma bytes, width * height of them. */
    public byte[] getLuma() {
        return luma;
    }

    /** Stand-in accessor (not in the real API). */
    public int getWidth() {
        return width;
    }

    /** Stand-in accessor (not in the real API). */
    public int getHeight() {
        return height;
    }
}
