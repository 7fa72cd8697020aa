/*
 * When the sleep-timer dialog appears, it fills the dialog's controls from stored preferences. The
 * seek bar takes the saved minutes, which are also copied into MainActivity.lastChannelIndex. The
 * Wi-Fi checkbox takes its saved flag, shown with a yes or no label. The confirm button is enabled
 * and themed only when a positive sleepTime is stored.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;

import net.grandcentrix.tray.core.ItemNotFoundException;
import net.grandcentrix.tray.core.WrongTypeException;

import net.grandcentrix.tray.PreferenceStore;
import app.prefs.AppPreferences;
import tw.com.privaza.twradio.MainActivity;
import tw.com.privaza.twradio.R;

public final class SleepDialogShowListener implements DialogInterface.OnShowListener {

    @Override
    public final void onShow(DialogInterface dialog) {
        int timerMinutes = AppPreferences.getStore(activity.getApplicationContext()).getInt(0, "userSettingSleepTime");
        seekBar.setProgress(timerMinutes);
        MainActivity.lastChannelIndex = timerMinutes;
        // init checking
        boolean checked = AppPreferences.getStore(activity.getApplicationContext()).getBoolean("timerUpOffWiFi", false);
        wifiCheckBox.setChecked(checked);
        // The label mirrors the checked state, so a stored true shows the platform's "yes" string.
        wifiCheckBox.setText(checked ? android.R.string.yes : android.R.string.no);
        // init button
        PreferenceStore preferenceStore = AppPreferences.getStore(activity.getApplicationContext());
        // Stays 0 when sleepTime is missing, which leads to the disabled branch.
        long timeout = 0L;
        try {
            String value = preferenceStore.getString("sleepTime");
            try {
                timeout = Long.parseLong(value);
            } catch (NumberFormatException e) {
                // A non-numeric sleepTime is turned into WrongTypeException instead of being
                // treated as a missing value.
                throw new WrongTypeException(e);
            }
        } catch (ItemNotFoundException e) {
        }
        // Only a strictly positive timeout enables confirming; 0 or a negative stored value
        // disables it.
        if (timeout > 0L) {
            confirmButton.setEnabled(true);
            // Theme style 0 uses the primary color; any other style uses the night accent color.
            int btnColor = (AppPreferences.getThemeStyle(activity.getApplicationContext()) == 0) ?
                    R.color.colorPrimary : R.color.colorAccentNight;
            confirmButton.setTextColor(activity.getResources().getColor(btnColor));
        } else {
            confirmButton.setEnabled(false);
            // A disabled button is greyed out so it also looks inactive.
            confirmButton.setTextColor(activity.getResources().getColor(android.R.color.darker_gray));
        }
    }

    public final MainActivity activity;
    public final SeekBar seekBar;
    public final CheckBox wifiCheckBox;
    public final Button confirmButton;

    public SleepDialogShowListener(final MainActivity activity,
                            final SeekBar seekBar,
                            final CheckBox wifiCheckBox,
                            final Button confirmButton){
        this.activity = activity;
        this.seekBar = seekBar;
        this.wifiCheckBox = wifiCheckBox;
        this.confirmButton = confirmButton;
    }
}
