package app.audiofocus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.media.audiofx.DynamicsProcessing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class AudioEqualizerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each band must match exactly, both in the stored levels and in the pre EQ gain.
     */
    private static void assertGains(int[] expected) {
        AudioEqualizer equalizer = AudioEqualizer.getInstance();
        for (int band = 0; band < expected.length; band++) {
            assertEquals(expected[band], equalizer.bandLevels[band]);
            assertEquals(expected[band], equalizer.preEqualizer.getBand(band).getGain(), 0f);
        }
    }

    @Test
    public void playerSessionGetsTheStoredPresetsBandLevelsOrTheCustomOnes() {
        // The equalizer must be switched on for initEqualizer to apply a preset.
        AppPreferences.getPreferenceStore(app).putBoolean("equalizerState", true);
        AppPreferences.setEqualizerPreset(app, (short) 5);
        // 7 is the player's audio session.
        AudioEqualizer.initEqualizer(app, 7);
        assertGains(new int[]{5, 2, -3, -6, -3, 3, 6, 8, 8, 8});
        // The effect's stages hold the ten bands, and only the pre EQ applies their gains.
        DynamicsProcessing effect = (DynamicsProcessing) AudioEqualizer.getInstance().effect;
        assertEquals(10, effect.getConfig().getPreEqBandCount());
        assertEquals(10, effect.getConfig().getPostEqBandCount());
        assertFalse(effect.getPostEqByChannelIndex(0).isEnabled());

        // The last preset, "Customer", takes the levels the user stored band by band.
        AppPreferences.getPreferenceStore(app).putInt(-4, "1KHz");
        AppPreferences.getPreferenceStore(app).putInt(6, "16KHz");
        AppPreferences.setEqualizerPreset(app, (short) 16);
        AudioEqualizer.initEqualizer(app, 7);
        // -4 stored under "1KHz" lands on band 5 and 6 under "16KHz" on band 9. Bands with nothing
        // stored read 0.
        assertGains(new int[]{0, 0, 0, 0, 0, -4, 0, 0, 0, 6});
    }
}
