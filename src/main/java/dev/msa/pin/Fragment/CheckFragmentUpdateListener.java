/*
 * Reads each animation frame's value as an int offset and does nothing else with it.
 */
package dev.msa.pin.Fragment;

import android.animation.ValueAnimator;

class CheckFragmentUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        int offset = (Integer) animation.getAnimatedValue();

    }
}
