/*
 * Turns a seek bar's position into an action chosen by the mode given at construction. Modes 0 and
 * 1 scale the position into a bass-boost strength, save it under "bassBoostStrengthValue", apply
 * it to the host screen's bass boost and show the raw position as two digits. Any other mode
 * passes the raw position to the radio service through a scheduled task. Every mode ignores
 * changes that are not from the user, so setting the slider from code never writes back or
 * reapplies anything.
 */
package app.ui;

import android.content.Context;
import android.widget.SeekBar;

import java.util.Locale;

import app.prefs.AppPreferences;
import androidx.appcompat.app.AppCompatActivity;
import app.service.RadioServiceTask;
import tw.com.privaza.twradio.EqualizerActivity;
import tw.com.privaza.twradio.EqualizerPlayActivity;
import tw.com.privaza.twradio.MainActivity;
import tw.com.privaza.twradio.RadioApplication;
import tw.com.privaza.twradio.controller.NetworkChangeReceiver;

public final class BassBoostSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final AppCompatActivity activity;
    public final int mode;

    public BassBoostSeekBarListener(AppCompatActivity actionBarProvider, int mode) {
        this.mode = mode;
        this.activity = actionBarProvider;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int mode = this.mode;
        AppCompatActivity host = this.activity;
        switch (mode) {
            case 0: {
                // The position is multiplied by 100 in int arithmetic and then narrowed to short,
                // e.g. progress 7 gives 700; a position above 327 would wrap when narrowed.
                short strength = (short)((short)progress * 100);
                if (!fromUser) return;
                // The cast holds only if mode 0 was paired with an EqualizerActivity host; a
                // mismatched pair throws ClassCastException on the first user move.
                EqualizerActivity equalizerActivity = (EqualizerActivity)host;
                AppPreferences.getInstance(equalizerActivity.getApplicationContext()).putInt(strength, "bassBoostStrengthValue");
                equalizerActivity.bassBoost.setStrength(strength);
                equalizerActivity.bassBoostText.setText(String.format(Locale.getDefault(), "%02d", new Object[]{progress}));
                return;
            }
            case 1: {
                short strength = (short)((short)progress * 100);
                if (!fromUser) return;
                EqualizerPlayActivity equalizerPlayActivity = (EqualizerPlayActivity)host;
                AppPreferences.getInstance(equalizerPlayActivity.getApplicationContext()).putInt(strength, "bassBoostStrengthValue");
                equalizerPlayActivity.bassBoost.setStrength(strength);
                equalizerPlayActivity.bassBoostText.setText(String.format(Locale.getDefault(), "%02d", new Object[]{progress}));
                return;
            }
            default: {
                if (!fromUser) {
                    return;
                }
                Context context = ((MainActivity)host).getApplicationContext();
                int networkState = NetworkChangeReceiver.DEFAULT_VALUE;
                // The host must be a MainActivity here; the raw, unscaled position goes to a
                // RadioServiceTask scheduled under a fixed name with 0 as its second argument.
                RadioApplication.scheduleReplacing(new RadioServiceTask(progress, 1, context), 0, "changedProgressRadioService");
                return;
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
