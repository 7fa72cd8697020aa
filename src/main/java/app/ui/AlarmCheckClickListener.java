/*
 * Click handler shared by the check boxes of the alarm settings screen. The kind given at
 * construction picks which box it serves, and each click relabels that box on the activity to
 * match its new checked state. Kind 0 serves the alarm state box with on/off text, kind 1 serves
 * the wake-up WiFi box, and every other kind serves the auto-recording box.
 */
package app.ui;

import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import tw.com.privaza.twradio.AlarmSettingActivity;
import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.RadioApplication;

public final class AlarmCheckClickListener implements View.OnClickListener {

    /**
     * Chosen once in the constructor; 0 and 1 pick the alarm state and WiFi boxes, and any other
     * value falls to the auto-recording branch.
     */
    public final int kind;

    public final AlarmSettingActivity activity;

    public AlarmCheckClickListener(AlarmSettingActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        AlarmSettingActivity activity = this.activity;
        switch (kind) {
            case 0:
                // Alarm on or off
                if (((CheckBox) view).isChecked()) {
                    activity.alarmStateCheckBox.setText(R.string.activity_alarm_state_on);
                } else {
                    activity.alarmStateCheckBox.setText(R.string.activity_alarm_state_off);
                }
                break;
            case 1: { // Turn on WiFi when waking up
                CompoundButton checkBox = (CheckBox) view;
                // On Android 9 (P) and later the click is undone: the box is unchecked again,
                // labelled no, and the not_supported_pie message is shown as a centered toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    checkBox.setChecked(false);
                    activity.autoWifiCheckBox.setText(R.string.confirm_no);
                    RadioApplication.showCenteredLongToast(activity.getApplicationContext(), R.string.not_supported_pie);
                } else {
                    if (checkBox.isChecked()) {
                        activity.autoWifiCheckBox.setText(R.string.confirm_yes);
                    } else {
                        activity.autoWifiCheckBox.setText(R.string.confirm_no);
                    }
                }
                break;
            }
            // The view is cast to CheckBox and its new checked state picks the yes or no label.
            default: // Auto recording
                if (((CheckBox) view).isChecked()) {
                    activity.autoRecorderCheckBox.setText(R.string.confirm_yes);
                } else {
                    activity.autoRecorderCheckBox.setText(R.string.confirm_no);
                }
                break;
        }
    }
}
