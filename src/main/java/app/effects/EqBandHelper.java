package app.effects;

import android.media.audiofx.DynamicsProcessing;

import java.util.Objects;

/**
 * Helpers of the dynamics-processing screens and AudioEqualizer (API 28): a band check, the
 * ten-band effect and its release.
 */
public final class EqBandHelper {
    private EqBandHelper() {
    }

    /** A band about to get its gain must be there. */
    public static void checkBand(DynamicsProcessing.EqBand band) {
        // A null band throws NullPointerException here.
        Objects.requireNonNull(band);
    }

    /**
     * A DynamicsProcessing whose pre EQ, MBC and post EQ stages hold bandCount bands; the default
     * configuration's stages hold fewer than the ten-band EQ the screens and AudioEqualizer apply.
     */
    public static DynamicsProcessing create(int audioSession, int bandCount) {
        // Priority 0, two channels; pre EQ, MBC, post EQ and the limiter are all in use, each
        // stage with bandCount bands. Needs API 28.
        return new DynamicsProcessing(0, audioSession, new DynamicsProcessing.Config.Builder(
                DynamicsProcessing.VARIANT_FAVOR_FREQUENCY_RESOLUTION, 2, true, bandCount, true, bandCount,
                true, bandCount, true).build());
    }

    /** Releases the effect, if any; releasing an effect twice is harmless. */
    public static void release(DynamicsProcessing processing) {
        // A null effect is skipped, so callers may release one never created.
        if (processing != null) {
            processing.release();
        }
    }
}
