// Stand-in for the loopeer ShadowView library (which no registry serves), written from the app's calls.
package com.loopeer.shadow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A plain FrameLayout; draws no shadow. */
public class ShadowView extends FrameLayout {

    public ShadowView(Context context, AttributeSet attrs) {
        // Only FrameLayout reads attrs, so shadow attributes have no effect.
        super(context, attrs);
    }
}
