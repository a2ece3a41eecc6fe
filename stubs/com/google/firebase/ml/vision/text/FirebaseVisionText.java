// Stand-in for Firebase ML Kit vision (not served by any registry): text goes to the tesseract command, barcodes to ZXing.
package com.google.firebase.ml.vision.text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Recognized text: blocks, each made of lines.
 */
public class FirebaseVisionText {
    private final String text;
    private final List<TextBlock> textBlocks;

    FirebaseVisionText(List<TextBlock> textBlocks) {
        this.textBlocks = Collections.unmodifiableList(new ArrayList<TextBlock>(textBlocks));
        this.text = join(textBlocks);
    }

    public String getText() {
        return text;
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    private static String join(List<?> parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    public static class TextBlock {
        private final String text;
        private final List<Line> lines;

        TextBlock(List<Line> lines) {
            this.lines = Collections.unmodifiableList(new ArrayList<Line>(lines));
            this.text = join(lines);
        }

        public String getText() {
            return text;
        }

        public List<Line> getLines() {
            return lines;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Lines here carry only their text, unlike ML Kit, whose lines also give a bounding box,
     * corner points, confidence and their elements.
     */
    public static class Line {
        private final String text;

        Line(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
