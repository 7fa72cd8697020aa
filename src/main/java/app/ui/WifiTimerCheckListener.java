/*
 * Keeps the label and the stored setting of the WiFi-off-at-timer check box in step with its
 * checked state. Each change relabels the box yes or no and writes the matching boolean to the
 * timerUpOffWiFi preference.
 */
package app.ui;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.prefs.AppPreferences;
import net.grandcentrix.tray.PreferenceStore;
import tw.com.privaza.twradio.MainActivity;

public final class WifiTimerCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final MainActivity activity;

    public final CheckBox checkBox;

    public WifiTimerCheckListener(MainActivity activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }


    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MainActivity activity = (MainActivity) this.activity;
        // The label is set on the check box given at construction, whichever button fired the
        // event.
        CheckBox checkBox = (CheckBox) this.checkBox;

        if (isChecked) {
            // The system yes and no strings are used, so the label follows the device language.
            checkBox.setText(android.R.string.yes);

            // Save preferences.
            String key = "timerUpOffWiFi";
            boolean value = true;
            PreferenceStore sp = AppPreferences.getPreferences(activity.getApplicationContext());
            // A failed write is only logged; the label has already changed, so the screen and the
            // stored value can then differ.
            try {
                sp.putBoolean(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            checkBox.setText(android.R.string.no);

            // Save preferences.
            String key = "timerUpOffWiFi";
            // The unchecked branch repeats the checked one with false, so unchecking also
            // overwrites the stored value.
            boolean value = false;
            PreferenceStore sp = AppPreferences.getPreferences(activity.getApplicationContext());
            try {
                sp.putBoolean(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
