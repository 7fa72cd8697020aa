/*
 * Handles two sliders of the playback dynamics-processing screen: mode 0 is the input gain and any
 * other mode the bass boost. Input gain shifts the position into a signed dB value, shows it,
 * applies it to all channels when a processor exists and saves it only on user moves. Bass boost
 * scales the position, applies and saves it, and shows it as two digits.
 */
package app.ui;

import android.content.Context;
import android.widget.SeekBar;

import java.util.Locale;

import app.prefs.AppPreferences;
import tw.com.privaza.twradio.DynamicProcessingPlayActivity;

public final class DynamicProcessingPlaySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final DynamicProcessingPlayActivity activity;
    public final int mode;

    public DynamicProcessingPlaySeekBarListener(DynamicProcessingPlayActivity dynamicProcessingPlayActivity, int mode) {
        this.mode = mode;
        this.activity = dynamicProcessingPlayActivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int gain;
        int mode = this.mode;
        DynamicProcessingPlayActivity dynamicProcessingPlayActivity = this.activity;
        // The empty case 0 sits after default, so mode 0 leaves the switch and runs the input-gain
        // code below, while every other mode returns inside default.
        switch (mode) {
            default: {
                // Bass boost is applied and saved even for changes made from code, e.g. progress 4
                // gives strength 400.
                short strength = (short)((short)progress * 100);
                dynamicProcessingPlayActivity.bassBoost.setStrength(strength);
                AppPreferences.getInstance(dynamicProcessingPlayActivity.getApplicationContext()).putInt(strength, "bassBoostStrengthValue");
                dynamicProcessingPlayActivity.tvBassBoost.setText(String.format(Locale.getDefault(), "%02d", new Object[]{progress}));
                return;
            }
            case 0:
        }
        // Subtracting 50 centers the slider on zero: position 0 gives -50 dB, 50 gives 0 and 80
        // gives +30.
        progress -= 50;
        dynamicProcessingPlayActivity.tvInputGain.setText(progress + "");
        // The label updates even when no processor exists, so the shown value can run ahead of the
        // audio.
        if (dynamicProcessingPlayActivity.dynamicsProcessing != null) {
            dynamicProcessingPlayActivity.dynamicsProcessing.setInputGainAllChannelsTo((float)progress);
        }
        // Saving only user moves keeps a slider set from the stored value from writing it back.
        if (fromUser) {
            Context context = dynamicProcessingPlayActivity.getApplicationContext();
            gain = progress;
            AppPreferences.getInstance(context).putInt(gain, "dynamicsProcessingInputGain");
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
