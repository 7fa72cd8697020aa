package app.audiofocus;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

/**
 * Interpolates each edge of a Rect linearly between start and end for a property animator of Rect
 * values. The int cast truncates toward zero: left 10 to 30 at fraction 0.25 gives 15.
 */
public final class RectEvaluator implements TypeEvaluator {
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        Rect ss = (Rect) startValue;
        Rect ee = (Rect) endValue;
        return new Rect(
                (int) (ss.left + fraction * (ee.left - ss.left)),
                (int) (ss.top + fraction * (ee.top - ss.top)),
                (int) (ss.right + fraction * (ee.right - ss.right)),
                (int) (ss.bottom + fraction * (ee.bottom - ss.bottom))
        );
    }
}
