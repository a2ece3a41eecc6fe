/*
 * Runs the capture screen under Robolectric with native graphics and feeds it drawn cards, either
 * as saved PNG pictures or as NV21 camera frames. Each test checks the digits CheckFragment shows
 * on its wheels and boxes. Every test starts from a saved carrier and a cleared isProcessing,
 * which is static and outlives each activity. Other tests cover the frame gate around retry, a
 * recognizer taking a frame after a failed request, the call and copy codes built from the wheels,
 * and normalizeCardNumber.
 */
package dev.msa.pin;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aigestudio.wheelpicker.WheelPicker;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.google.firebase.ml.vision.text.FirebaseVisionText;

import dev.msa.pin.Fragment.CheckFragment;
import dev.msa.pin.Utilities.DefaultSettings;
import dev.msa.pin.activities.OcrCaptureActivity;
import dev.msa.pin.recognizers.CardRecognizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading the PIN from camera frames and from a picture, then the wheels, call, copy and retry of
 * CheckFragment. Text recognition runs tesseract for real.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest {
    private OcrCaptureActivity capture;

    @Before
    public void openCaptureScreen() {
        TestSupport.saveCarrier();
        OcrCaptureActivity.isProcessing = false;
        capture = Robolectric.buildActivity(OcrCaptureActivity.class).setup().get();
    }

    /** A card: the number in black on a plain white background; blank when text is null. */
    private static Bitmap card(String text) {
        // The camera test also uses 640 by 160 as the preview size, so a frame built from this
        // bitmap matches what onPreviewFrame reads.
        Bitmap bitmap = Bitmap.createBitmap(640, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(48);
        if (text != null)
            canvas.drawText(text, 40, 100, paint);
        return bitmap;
    }

    private Uri saved(Bitmap bitmap) throws Exception {
        // A real PNG file gives the picker result a file Uri that recognizeUri can open; the file
        // is removed when the JVM exits.
        File file = File.createTempFile("card", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The frame as the camera gives it: NV21, the luma of each pixel then the chroma at 128. */
    private static byte[] nv21(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // NV21 stores one luma byte per pixel, then chroma at a quarter resolution, which is half
        // as many bytes again: 640 by 160 gives 102400 + 51200 = 153600.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                // Luma uses the 0.299/0.587/0.114 weights in integer thousandths: white gives 255
                // and black gives 0.
                frame[y * width + x] = (byte) ((Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000);
            }
        for (int i = width * height; i < frame.length; i++)
            frame[i] = (byte) 128;
        return frame;
    }

    private void pickPicture(Uri picture) {
        capture.findViewById(R.id.pick_picture).performClick();
        // The picker intent is taken from Robolectric's record of started activities instead of a
        // real picker, and the Uri is returned as an OK result.
        Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(capture).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(picture));
    }

    private CheckFragment shownFragment() {
        Fragment fragment = capture.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return fragment instanceof CheckFragment ? (CheckFragment) fragment : null;
    }

    /** Waits for the PIN to show, then for the wheels and digit boxes that come 100 ms later. */
    private String shownDigits() throws Exception {
        // The fragment appears asynchronously, so the test polls for it and then advances the main
        // looper 200 ms to get past the 100 ms delay before wheels and boxes are added.
        TestSupport.idleUntil(() -> shownFragment() != null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        LinearLayout digits = capture.findViewById(R.id.imageslayout);
        // There must be one wheel for each digit box.
        assertEquals(digits.getChildCount(), ((LinearLayout) capture.findViewById(R.id.pickerslayout)).getChildCount());
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < digits.getChildCount(); i++)
            shown.append(((TextView) digits.getChildAt(i)).getText());
        return shown.toString();
    }

    @Test
    public void pictureOfCardOpensOneWheelPerDigit() throws Exception {
        pickPicture(saved(card("1234 5678 9012 345")));
        assertEquals("123456789012345", shownDigits());
        // onResult sets the flag for a picture as well as for a frame.
        assertTrue(OcrCaptureActivity.isProcessing);
    }

    @Test
    public void pictureWithoutNumberTellsTheUser() throws Exception {
        pickPicture(saved(card(null)));
        // With nothing drawn, the test waits for the not-found toast and expects no fragment.
        TestSupport.idleUntil(() -> capture.getString(R.string.not_found).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shownFragment());
    }

    @Test
    public void cameraFramesAreScannedUntilPinShowsThenDroppedUntilRetry() throws Exception {
        // The camera field is private, so reflection reads the camera opened in onResume.
        Field field = OcrCaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(640, 160);
        camera.setParameters(parameters);
        byte[] frame = nv21(card("1234 5678 9012 345"));

        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals("123456789012345", shownDigits());
        CheckFragment shown = shownFragment();

        // while the PIN shows, frames go nowhere
        shadowOf(camera).invokePreviewCallback(frame);
        // The 2 s pause and the drained loopers give a wrongly accepted frame time to show a new
        // fragment; the same instance must still be there.
        Thread.sleep(2000);
        TestSupport.idle();
        assertSame(shown, shownFragment());

        capture.findViewById(R.id.retry).performClick();
        TestSupport.idle();
        assertNull(shownFragment());
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals("123456789012345", shownDigits());
        // A new CheckFragment instance shows that the frame after retry was read again.
        assertNotSame(shown, shownFragment());
    }

    @Test
    public void frameAfterAFailedRequestIsScanned() {
        final int[] requests = {0};
        // Overriding detectText makes every request fail at once without running tesseract. Both
        // calls must reach it, so a failed request must not block the next frame.
        CardRecognizer recognizer = new CardRecognizer() {
            @Override
            protected Task<FirebaseVisionText> detectText(FirebaseVisionImage image) {
                requests[0]++;
                return Tasks.forException(new Exception("no text"));
            }
        };
        // A 2 by 2 blank image is enough, since the overridden detectText never reads it.
        FirebaseVisionImage frame = FirebaseVisionImage.fromByteArray(new byte[4],
                new FirebaseVisionImageMetadata.Builder().setWidth(2).setHeight(2).build());
        recognizer.recognize(frame, false);
        TestSupport.idle();
        recognizer.recognize(frame, false);
        assertEquals(2, requests[0]);
    }

    @Test
    public void callCopyAndRetryUseTheCodeOnTheWheels() throws Exception {
        // Calling onResult directly skips recognition; the confidence is ignored by the activity.
        capture.onResult("123456789012345", 0);
        assertEquals("123456789012345", shownDigits());
        // the user corrects the first digit on its wheel
        ((WheelPicker) ((LinearLayout) capture.findViewById(R.id.pickerslayout)).getChildAt(0)).setSelectedItemPosition(9);

        // refused, nothing is dialled; granted, the call starts
        capture.findViewById(R.id.call).performClick();
        // A denied answer must toast and start nothing; a granted one must start the call.
        TestSupport.answerPermission(capture, Manifest.permission.CALL_PHONE, false);
        assertNull(shadowOf(capture).getNextStartedActivity());
        assertEquals(capture.getString(R.string.call_permission_needed), ShadowToast.getTextOfLatestToast());
        capture.findViewById(R.id.call).performClick();
        TestSupport.answerPermission(capture, Manifest.permission.CALL_PHONE, true);
        Intent call = shadowOf(capture).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The first wheel now reads 9, so the code becomes *858*9…#. In the tel: Uri only the # is
        // escaped to %23, while the clipboard below keeps the raw #.
        assertEquals("tel:*858*923456789012345%23", call.getDataString());

        capture.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) capture.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("*858*923456789012345#", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        capture.findViewById(R.id.retry).performClick();
        TestSupport.idle();
        assertNull(shownFragment());
        // Retry both removes the fragment and clears the static flag, so camera frames would be
        // read again.
        assertFalse(OcrCaptureActivity.isProcessing);
    }

    @Test
    public void normalizeCardNumberKeepsOnlyTheDigitsTheCarrierAccepts() {
        assertEquals("123456789012345", OcrCaptureActivity.normalizeCardNumber("1234-5678 9012 345"));
        // Fourteen digits fail the saved carrier's length, and the letter S fails the all-digits
        // check.
        assertEquals("null", OcrCaptureActivity.normalizeCardNumber("1234 5678 9012 34"));
        assertEquals("null", OcrCaptureActivity.normalizeCardNumber("1234 5678 9012 34S"));

        // "http" alone then rejects the text, even though its 15 digits would otherwise pass.
        DefaultSettings.getInstance().getActiveCarrier().setQrSearchBlackStrings("http@www");
        assertEquals("null", OcrCaptureActivity.normalizeCardNumber("http 123456789012345"));
        // a carrier that searches no numbers takes the digits of its QR code at any length
        DefaultSettings.getInstance().getActiveCarrier().setNumSearch(false);
        assertEquals("778899001122", OcrCaptureActivity.normalizeCardNumber("7788 9900 1122"));
    }
}
