/*
 * Turns on uniform auto-sizing in 1 px steps once both bounds are valid; until then the text keeps
 * the size it was given.
 */
package dev.msa.pin.Views;

import android.content.Context;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/**
 * A text view whose text shrinks to fit its box, between the minimum and maximum sizes in px.
 */
public class AutoResizeTextView extends AppCompatTextView {

    private int minTextSize;
    private int maxTextSize;

    public AutoResizeTextView(Context context) {
        super(context);
    }

    public void setMinTextSize(int minTextSize) {
        this.minTextSize = minTextSize;
        applyTextSizes();
    }

    public void setMaxTextSize(int maxTextSize) {
        this.maxTextSize = maxTextSize;
        applyTextSizes();
    }

    private void applyTextSizes() {
        // Each setter re-checks, so they work in either order: with min 12, setting max 10 or 12
        // changes nothing, and setting max 20 then enables auto-sizing.
        if (minTextSize > 0 && maxTextSize > minTextSize)
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, minTextSize, maxTextSize, 1, TypedValue.COMPLEX_UNIT_PX);
    }
}
