/*
 * Handles one equalizer band slider for one of four screens picked by mode: 0 the
 * dynamics-processing screen, 1 its playback variant, 2 the equalizer screen and any other value
 * the equalizer playback screen. Each branch casts the host to its screen type, converts the
 * position to a dB level by subtracting 15, stores it in that screen's per-band array at the band
 * index fixed at construction, relabels the band and hands the level to the screen's static
 * setter. On user moves the dynamics-processing branches save every band and move the preset
 * spinner, while the equalizer branches pass fromUser on to their update method.
 */
package app.ui;

import android.widget.SeekBar;

import java.util.Locale;

import app.prefs.AppPreferences;
import androidx.appcompat.app.AppCompatActivity;
import tw.com.privaza.twradio.DynamicProcessingActivity;
import tw.com.privaza.twradio.DynamicProcessingPlayActivity;
import tw.com.privaza.twradio.EqualizerActivity;
import tw.com.privaza.twradio.EqualizerPlayActivity;

public final class EqualizerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final int index;
    public final AppCompatActivity host;

    public EqualizerSeekBarListener(AppCompatActivity activity, int bandIndex, int mode) {
        this.mode = mode;
        this.host = activity;
        this.index = bandIndex;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int which = this.mode;
        int band = this.index;
        // Starting index for the save-all-bands loops below.
        int first = 0;
        // Every mode other than 0, 1 and 2 is treated as the equalizer playback screen.
        if (which != 0 && which != 1 && which != 2) {
            try {
                EqualizerPlayActivity equalizerPlayActivity = (EqualizerPlayActivity)host;
                // Level is position minus 15, so position 0 gives -15 dB, 15 gives 0 and 25 gives
                // +10.
                equalizerPlayActivity.bandLevel[band] = progress - 15;
                // The name is right-aligned in 7 columns and the level in 3, so a level of -3
                // prints as " -3".
                equalizerPlayActivity.bandLabels[band].setText(String.format(Locale.getDefault(), "%7s (%3ddB)", new Object[]{equalizerPlayActivity.bandNames[band], equalizerPlayActivity.bandLevel[band]}));
                EqualizerPlayActivity.updateBandLevel(equalizerPlayActivity, band, equalizerPlayActivity.bandLevel[band], fromUser);
                return;
            }
            catch (Exception exception) {
                exception.printStackTrace();
                return;
            }
        }
        // Mode 1 takes the inner else, mode 0 the outer else, and mode 2 passes both tests without
        // returning and drops to the EqualizerActivity block after them.
        if (which != 0) {
            if (which != 1) {
                if (which != 2) return;
            } else {
                try {
                    DynamicProcessingPlayActivity dynamicProcessingPlayActivity = (DynamicProcessingPlayActivity)host;
                    dynamicProcessingPlayActivity.bandGains[band] = progress - 15;
                    dynamicProcessingPlayActivity.bandLabels[band].setText(String.format(Locale.getDefault(), "%s (%ddB)", new Object[]{dynamicProcessingPlayActivity.bandNames[band], dynamicProcessingPlayActivity.bandGains[band]}));
                    DynamicProcessingPlayActivity.setBandGain(dynamicProcessingPlayActivity, band, dynamicProcessingPlayActivity.bandGains[band]);
                    // A user move saves every band, not just this one, each under its band name as
                    // key, then moves the spinner to the last entry of effectNames.
                    if (fromUser) {
                        which = first;
                        do {
                            if (which >= dynamicProcessingPlayActivity.bandCount) {
                                dynamicProcessingPlayActivity.equalizerSpinner.setSelection(dynamicProcessingPlayActivity.effectNames.size() - 1);
                                return;
                            }
                            AppPreferences.getInstance(dynamicProcessingPlayActivity.getApplicationContext()).putInt((short)dynamicProcessingPlayActivity.bandGains[which], dynamicProcessingPlayActivity.bandNames[which]);
                            // The counter reuses the mode variable, which is no longer needed by
                            // this point.
                            which = (short)(which + 1);
                        } while (true);
                    }
                    return;
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }
            }
        } else {
            try {
                DynamicProcessingActivity dynamicProcessingActivity = (DynamicProcessingActivity)host;
                dynamicProcessingActivity.bandGains[band] = progress - 15;
                dynamicProcessingActivity.bandLabels[band].setText(String.format(Locale.getDefault(), "%s (%ddB)", new Object[]{dynamicProcessingActivity.BAND_FREQNAMES[band], dynamicProcessingActivity.bandGains[band]}));
                DynamicProcessingActivity.setBandGain(dynamicProcessingActivity, band, dynamicProcessingActivity.bandGains[band]);
                // Same save-all loop as the playback variant, bounded by BAND_COUNT and keyed by
                // BAND_FREQNAMES.
                if (fromUser) {
                    which = first;
                    do {
                        if (which >= dynamicProcessingActivity.BAND_COUNT) {
                            dynamicProcessingActivity.equalizerSpinner.setSelection(dynamicProcessingActivity.effectNames.size() - 1);
                            return;
                        }
                        AppPreferences.getInstance(dynamicProcessingActivity.getApplicationContext()).putInt((short)dynamicProcessingActivity.bandGains[which], dynamicProcessingActivity.BAND_FREQNAMES[which]);
                        which = (short)(which + 1);
                    } while (true);
                }
                return;
            }
            catch (Exception exception) {
                // A host of the wrong type or a band index out of range ends here and is only
                // printed.
                exception.printStackTrace();
                return;
            }
        }
        try {
            EqualizerActivity equalizerActivity = (EqualizerActivity)host;
            equalizerActivity.bandLevels[band] = progress - 15;
            equalizerActivity.bandLabels[band].setText(String.format(Locale.getDefault(), "%7s (%3ddB)", new Object[]{equalizerActivity.bandFrequencies[band], equalizerActivity.bandLevels[band]}));
            // Persistence for the equalizer screens is left to updateBandLevel, which receives
            // fromUser to decide.
            EqualizerActivity.updateBandLevel(equalizerActivity, band, equalizerActivity.bandLevels[band], fromUser);
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
