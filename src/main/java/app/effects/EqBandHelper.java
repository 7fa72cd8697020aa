package app.effects;

import android.media.audiofx.DynamicsProcessing;

import java.util.Objects;

/**
 * The two checks the dynamics-processing screens and AudioEqualizer make before they touch an
 * effect (API 28).
 */
public final class EqBandHelper {
    private EqBandHelper() {
    }

    /** A band about to get its gain must be there. */
    public static void checkBand(DynamicsProcessing.EqBand band) {
        Objects.requireNonNull(band);
    }

    /** Releases the effect, if any; releasing an effect twice is harmless. */
    public static void release(DynamicsProcessing processing) {
        if (processing != null) {
            processing.release();
        }
    }
}
