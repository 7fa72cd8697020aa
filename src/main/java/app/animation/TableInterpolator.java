package app.animation;

import android.view.animation.Interpolator;

import app.util.InterpolationUtils;

/**
 * This is a table based {@link Interpolator} that should be used if there is no mathematical
 * formula for the interpolation curve.
 */
public abstract class TableInterpolator implements Interpolator {

    public final float[] mValues;

    // Equal to 1/(mValues.length - 1)
    public final float mStepSize;

    /**
     * Needs at least two values: mStepSize divides by length - 1, and the last segment reads
     * mValues[length - 2] and mValues[length - 1].
     */
    public TableInterpolator(float[] values) {
        mValues = values;
        mStepSize = 1f / (mValues.length - 1);
    }

    @Override
    public final float getInterpolation(float input) {
        // Inputs at or beyond the ends return exactly 0 or 1, whatever the first and last table
        // entries are.
        if (input >= 1.0f) {
            return 1.0f;
        }
        if (input <= 0f) {
            return 0f;
        }

        // Calculate index - We use min with length - 2 to avoid IndexOutOfBoundsException when
        // we lerp (linearly interpolate) in the return statement
        int position = Math.min(
                (int) (input * (mValues.length - 1)), mValues.length - 2);

        // Fraction of the way from this table entry to the next one
        float quantized = position * mStepSize;
        // With 5 values the step is 0.25. Input 0.6 gives position 2, quantized 0.5, diff 0.1 and
        // weight 0.4.
        float diff = input - quantized;
        float weight = diff / mStepSize;

        // Linearly interpolate between the table values
        return InterpolationUtils.interpolate(mValues[position + 1], mValues[position], weight,
                mValues[position]);
    }


}
