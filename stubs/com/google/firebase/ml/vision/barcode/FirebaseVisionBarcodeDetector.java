// Stand-in for Firebase ML Kit vision (not served by any registry): text goes to the tesseract command, barcodes to ZXing.
package com.google.firebase.ml.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Finds at most one barcode per image with ZXing.
 */
public class FirebaseVisionBarcodeDetector {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "vision-barcode");
            t.setDaemon(true);
            return t;
        }
    });

    private final FirebaseVisionBarcodeDetectorOptions options;

    public FirebaseVisionBarcodeDetector(FirebaseVisionBarcodeDetectorOptions options) {
        this.options = options;
    }

    /**
     * Completes off the main thread with a list of zero or one barcode; listeners added without an
     * executor run on the main thread.
     */
    public Task<List<FirebaseVisionBarcode>> detectInImage(final FirebaseVisionImage image) {
        final TaskCompletionSource<List<FirebaseVisionBarcode>> source =
                new TaskCompletionSource<List<FirebaseVisionBarcode>>();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(decode(image));
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    private static List<FirebaseVisionBarcode> decode(FirebaseVisionImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        PlanarYUVLuminanceSource luminance =
                new PlanarYUVLuminanceSource(image.getLuma(), w, h, 0, 0, w, h, false);
        try {
            // ZXing's MultiFormatReader stops at the first code it finds, so an image holding
            // several codes gives one entry, where ML Kit reports each of them.
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(luminance)));
            List<FirebaseVisionBarcode> found = new ArrayList<FirebaseVisionBarcode>();
            found.add(new FirebaseVisionBarcode(result.getText()));
            return found;
        } catch (NotFoundException e) {
            return Collections.emptyList();
        }
    }
}
