/*
 * Recognizes a card number in an image with on-device Firebase ML text recognition and, if asked,
 * a barcode scan, and reports it to one DetectorListener. recognize() and recognizeUri() both hand
 * the image to runRecognition. That method may start a barcode scan and always starts a text
 * request, whose asynchronous result passes through handleTextResult or handleFailure and ends in
 * notifyResult or notifyNotFound. The processing flag is shared state: recognize() skips images
 * while a text request is pending, but recognizeUri() does not. Only requests made with notify set
 * report a miss through onNotFound.
 */
package dev.msa.pin.recognizers;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

import dev.msa.pin.activities.OcrCaptureActivity;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CardRecognizer {
    private String tag = "TextRecProc";

    /**
     * Receives the outcome of a request; every result this class reports carries confidence 0.
     */
    public interface DetectorListener {

        void onResult(String result, int confidence);

        void onNotFound();
    }

    /**
     * One on-device text recognizer is created per instance and reused for every image.
     */
    private FirebaseVisionTextRecognizer recognizer = FirebaseVision.getInstance()
            .getOnDeviceTextRecognizer();

    /**
     * Set once a text request has been started and cleared when it succeeds or fails; recognize()
     * drops images while it is set.
     */
    private AtomicBoolean processing = new AtomicBoolean(false);

    /**
     * May be null; notifyResult and notifyNotFound then only log instead of calling it.
     */
    DetectorListener listener;

    /**
     * Barcode and text detection run independently, so with scanBarcode set one image can produce
     * two onResult calls, one from each path. notify decides whether a miss or a failure reaches
     * onNotFound.
     */
    private void runRecognition(FirebaseVisionImage firebaseVisionImage, boolean scanBarcode, final boolean notify) {
        if (scanBarcode) {
            scanBarcode(firebaseVisionImage);
        }
        detectText(firebaseVisionImage)
                .addOnSuccessListener(new OnSuccessListener<FirebaseVisionText>() {
                    @Override
                    public void onSuccess(FirebaseVisionText firebaseVisionText) {
                        processing.set(false);
                        if (firebaseVisionText == null) {
                            // A null text result is handled like a failure, so with notify set it
                            // ends in onNotFound.
                            handleFailure(new Exception("No Results."), notify);
                        } else {
                            handleTextResult(firebaseVisionText, notify);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        processing.set(false);
                        // The caught exception is only printed; handleFailure receives a fixed
                        // message instead.
                        handleFailure(new Exception("No Results"), notify);
                        e.printStackTrace();
                    }
                });
        // Raised after the listeners are attached; either handler clears it.
        processing.set(true);
    }

    /**
     * Detects all barcode formats; a miss or a failure here is never sent to the listener, so
     * onNotFound can only come from the text path.
     */
    private void scanBarcode(FirebaseVisionImage firebaseVisionImage) {
        FirebaseVisionBarcodeDetectorOptions options =
                new FirebaseVisionBarcodeDetectorOptions.Builder()
                        .setBarcodeFormats(
                                FirebaseVisionBarcode.FORMAT_ALL_FORMATS).build();
        FirebaseVision.getInstance().getVisionBarcodeDetector(options)
                .detectInImage(firebaseVisionImage).addOnSuccessListener(new OnSuccessListener<List<FirebaseVisionBarcode>>() {
            @Override
            public void onSuccess(List<FirebaseVisionBarcode> firebaseVisionBarcodes) {
                if (firebaseVisionBarcodes != null && firebaseVisionBarcodes.size() > 0) {
                    // only the first detected barcode is used
                    String rawValue = OcrCaptureActivity.normalizeCardNumber(firebaseVisionBarcodes.get(0).getRawValue());
                    // A normalized value equal to the text "null", ignoring case, is not reported.
                    if (!rawValue.equalsIgnoreCase("null"))
                        notifyResult(rawValue, 0);
                }
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Protected so a subclass can supply the text task; runRecognition uses it for every request.
     */
    protected Task<FirebaseVisionText> detectText(FirebaseVisionImage image) {
        return recognizer.processImage(image);
    }

    void notifyNotFound() {
        if (listener != null)
            listener.onNotFound();
        else
            Log.e(tag, "Listener not setted");
    }

    /**
     * The IOException comes from loading the image from the uri; recognition then runs with notify
     * on, so the listener hears onNotFound when no line gives a value.
     */
    public void recognizeUri(Context context, Uri cardUri, boolean scanBarcode) throws IOException {
        // the busy flag is read but does not block requests from a uri
        processing.get();
        final FirebaseVisionImage firebaseVisionImage = FirebaseVisionImage.fromFilePath(context, cardUri);

        runRecognition(firebaseVisionImage, scanBarcode, true);
    }

    /**
     * Meant for a stream of frames: an image arriving while a text request is pending is dropped,
     * and misses are not reported.
     */
    public void recognize(FirebaseVisionImage firebaseVisionImage, boolean scanBarcode) {
        if (processing.get())
            return;

        runRecognition(firebaseVisionImage, scanBarcode, false);
    }

    /**
     * Walks blocks and their lines in order and reports only the first line whose normalized text
     * is not "null"; later lines are ignored. With no blocks, or no usable line, onNotFound
     * follows only when notify is set.
     */
    protected void handleTextResult(FirebaseVisionText texts, boolean notify) {
        Log.e(tag, texts.getText());
        List<FirebaseVisionText.TextBlock> blocks = texts.getTextBlocks();
        if (blocks.size() == 0) {
            if (notify)
                notifyNotFound();
            return;
        }
        for (FirebaseVisionText.TextBlock block : blocks) {
            for (FirebaseVisionText.Line line : block.getLines()) {
                String rawValue = OcrCaptureActivity.normalizeCardNumber(line.getText());
                if (rawValue.equalsIgnoreCase("null"))
                    continue;
                notifyResult(rawValue, 0);

                return;
            }
        }
        if (notify)
            notifyNotFound();
    }

    public void setListener(DetectorListener listener) {
        this.listener = listener;
    }


    /**
     * Always logs the failure; the listener hears onNotFound only when notify is set.
     */
    protected void handleFailure(Exception e, boolean notify) {
        if (notify) {
            notifyNotFound();
        }
        Log.e(tag, "Text detection failed." + e);
    }

    void notifyResult(String cardNumber, int confidence) {

        if (listener != null)
            listener.onResult(cardNumber, confidence);
        else
            Log.e(tag, "Listener not setted");

    }

    /**
     * Results that arrive after this call are only logged.
     */
    public void clearListener() {
        listener = null;
    }
}
