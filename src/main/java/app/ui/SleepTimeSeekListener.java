/*
 * Seek bar listener for the sleep time setting. Each progress change is stored in the static
 * MainActivity.lastChannelIndex and shown as a number in valueView, and when the touch ends that
 * last value is written to the userSettingSleepTime preference.
 */
package app.ui;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import app.prefs.AppPreferences;
import net.grandcentrix.tray.PreferenceStore;
import tw.com.privaza.twradio.MainActivity;

public final class SleepTimeSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final MainActivity activity;

    public final TextView valueView;

    public SleepTimeSeekListener(MainActivity activity, TextView valueView) {
        this.activity = activity;
        this.valueView = valueView;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        TextView textView = (TextView) this.valueView;

        // The value is kept here until the touch ends; onStopTrackingTouch reads it back from this
        // field, not from the seek bar.
        MainActivity.lastChannelIndex = progress;
        // Locale.US keeps plain ASCII digits whatever the device locale, so 45 always shows as
        // "45".
        String dataStr = String.format(Locale.US, "%d", MainActivity.lastChannelIndex);
        textView.setText(dataStr);
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
        MainActivity activity = (MainActivity) this.activity;
        int progress = MainActivity.lastChannelIndex;
        Context context = activity.getApplicationContext();
        String key = "userSettingSleepTime";
        int value = progress;
        PreferenceStore sp = AppPreferences.getPreferences(context);
        try {
            // A failed write is only logged, and the screen still shows the new value.
            sp.putInt(value, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
