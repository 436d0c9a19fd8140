package app.animation;

import android.animation.TimeInterpolator;

/**
 * Eases in and out: slow at both ends, fastest in the middle.
 */
public class EasingInterpolator implements TimeInterpolator {
    @Override
    public float getInterpolation(float input) {
        return (float) (1 - Math.cos(Math.PI * input)) / 2f;
    }
}
