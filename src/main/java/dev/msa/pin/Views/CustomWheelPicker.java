/*
 * A WheelPicker built from a context alone, adding nothing to the library view.
 */
package dev.msa.pin.Views;

import android.content.Context;

import com.aigestudio.wheelpicker.WheelPicker;

/**
 * One digit wheel of CheckFragment.
 */
public class CustomWheelPicker extends WheelPicker {

    public CustomWheelPicker(Context context) {
        super(context);
    }
}
