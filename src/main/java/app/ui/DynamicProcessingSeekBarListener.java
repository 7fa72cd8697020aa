/*
 * Serves the two sliders of the dynamics-processing screen, with mode 0 selecting input gain and
 * any other mode bass boost. The input-gain path turns the position into a signed dB value, labels
 * it, applies it to every channel if the processor exists and persists it only for user moves. The
 * bass-boost path scales, applies and persists the strength on every change and shows the position
 * as two digits.
 */
package app.ui;

import android.content.Context;
import android.widget.SeekBar;

import java.util.Locale;

import app.prefs.AppPreferences;
import tw.com.privaza.twradio.DynamicProcessingActivity;

public final class DynamicProcessingSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final DynamicProcessingActivity activity;
    public final int mode;

    public DynamicProcessingSeekBarListener(DynamicProcessingActivity dynamicProcessingActivity, int mode) {
        this.mode = mode;
        this.activity = dynamicProcessingActivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int gain;
        int mode = this.mode;
        DynamicProcessingActivity dynamicProcessingActivity = this.activity;
        // Mode 0 finds no matching case before the empty case 0, exits the switch and continues at
        // the input-gain code; all other modes finish in default.
        switch (mode) {
            default: {
                // Runs for programmatic changes as well; progress 9 becomes strength 900.
                short strength = (short)((short)progress * 100);
                dynamicProcessingActivity.bassBoost.setStrength(strength);
                AppPreferences.getInstance(dynamicProcessingActivity.getApplicationContext()).putInt(strength, "bassBoostStrengthValue");
                dynamicProcessingActivity.bassBoostText.setText(String.format(Locale.getDefault(), "%02d", new Object[]{progress}));
                return;
            }
            case 0:
        }
        // Position 50 maps to 0 dB; position 20 maps to -30 dB.
        progress -= 50;
        dynamicProcessingActivity.inputGainText.setText(progress + "");
        if (dynamicProcessingActivity.mDynamicsProcessing != null) {
            dynamicProcessingActivity.mDynamicsProcessing.setInputGainAllChannelsTo((float)progress);
        }
        // Persisting only user changes stops initialization from the saved gain from rewriting it.
        if (fromUser) {
            Context context = dynamicProcessingActivity.getApplicationContext();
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
