// Stand-in for Firebase ML Kit vision (not served by any registry): text goes to the tesseract command, barcodes to ZXing.
package com.google.firebase.ml.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Recognizes text by running the tesseract command on a grayscale copy of the image.
 */
public class FirebaseVisionTextRecognizer {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "vision-text");
            t.setDaemon(true);
            return t;
        }
    });

    public FirebaseVisionTextRecognizer() {
    }

    /**
     * Completes off the main thread; listeners added without an executor run on the main thread.
     */
    public Task<FirebaseVisionText> processImage(final FirebaseVisionImage image) {
        final TaskCompletionSource<FirebaseVisionText> source = new TaskCompletionSource<FirebaseVisionText>();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(parse(runTesseract(image)));
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    private static String runTesseract(FirebaseVisionImage image) throws IOException, InterruptedException {
        File pgm = File.createTempFile("vision-text", ".pgm");
        File err = File.createTempFile("vision-text", ".err");
        try {
            writePgm(image, pgm);
            // Text is read by starting the external tesseract program, where Firebase recognizes
            // text with its own model inside the app, so a machine without tesseract on the PATH
            // makes pb.start() throw an IOException and the returned task fails.
            ProcessBuilder pb = new ProcessBuilder("tesseract", pgm.getAbsolutePath(), "stdout", "--psm", "6");
            pb.redirectError(ProcessBuilder.Redirect.to(err));
            Process process = pb.start();
            process.getOutputStream().close();
            String out;
            InputStream in = process.getInputStream();
            try {
                out = new String(readAll(in), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
            int exit = process.waitFor();
            if (exit != 0) {
                String msg = new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8).trim();
                throw new IOException("tesseract exited with " + exit + (msg.isEmpty() ? "" : ": " + msg));
            }
            return out;
        } finally {
            pgm.delete();
            err.delete();
        }
    }

    /** Binary PGM (P5), 8-bit gray. */
    private static void writePgm(FirebaseVisionImage image, File file) throws IOException {
        int w = image.getWidth();
        int h = image.getHeight();
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(("P5\n" + w + " " + h + "\n255\n").getBytes(StandardCharsets.US_ASCII));
            out.write(image.getLuma(), 0, w * h);
        } finally {
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    /** Blank lines separate blocks; each other line, trimmed, is a Line. */
    private static FirebaseVisionText parse(String output) {
        List<FirebaseVisionText.TextBlock> blocks = new ArrayList<FirebaseVisionText.TextBlock>();
        List<FirebaseVisionText.Line> lines = new ArrayList<FirebaseVisionText.Line>();
        // Blocks follow only the blank lines in tesseract's output, and --psm 6 reads the page as
        // one uniform block, so the grouping can differ from the blocks Firebase would find.
        for (String raw : output.split("\\r?\\n", -1)) {
            String line = raw.trim();
            if (line.isEmpty()) {
                if (!lines.isEmpty()) {
                    blocks.add(new FirebaseVisionText.TextBlock(lines));
                    lines = new ArrayList<FirebaseVisionText.Line>();
                }
            } else {
                lines.add(new FirebaseVisionText.Line(line));
            }
        }
        if (!lines.isEmpty()) {
            blocks.add(new FirebaseVisionText.TextBlock(lines));
        }
        return new FirebaseVisionText(blocks);
    }
}
