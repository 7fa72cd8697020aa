/*
 * Keeps the label of a check box on the alarm settings activity in step with its checked state.
 * The constructor's mode picks the box: mode 0 switches the alarm on/off text, mode 1 a yes/no
 * Wi-Fi option, and any other mode a yes/no recorder option.
 */
package app.ui;

import android.os.Build;
import android.view.View;
import android.widget.CheckBox;

import tw.com.privaza.twradio.AlarmSettingNewActivity;
import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.RadioApplication;

public final class AlarmCheckBoxListener implements View.OnClickListener {

    public final int mode;
    public final AlarmSettingNewActivity activity;

    public AlarmCheckBoxListener(AlarmSettingNewActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Every branch casts the clicked view to CheckBox, so this listener must only be attached
        // to check boxes.
        switch (mode) {
            case 0:
                CheckBox cb = (CheckBox) v;
                if (cb.isChecked())
                    activity.alarmStateCheckBox.setText(R.string.activity_alarm_state_on);
                else
                    activity.alarmStateCheckBox.setText(R.string.activity_alarm_state_off);
                break;

            case 1:
                CheckBox checkBox = (CheckBox) v;
                // not supported from Android 9 (API 28) on
                if (Build.VERSION.SDK_INT >= 28) {
                    checkBox.setChecked(false);
                    activity.autoWifiCheckBox.setText(R.string.confirm_no);
                    RadioApplication.showCenteredLongToast(activity.getApplicationContext(), R.string.not_supported_pie);
                } else {
                    if (checkBox.isChecked())
                        activity.autoWifiCheckBox.setText(R.string.confirm_yes);
                    else
                        activity.autoWifiCheckBox.setText(R.string.confirm_no);
                }
                break;

            default:
                cb = (CheckBox) v;
                if (cb.isChecked())
                    activity.autoRecorderCheckBox.setText(R.string.confirm_yes);
                else
                    activity.autoRecorderCheckBox.setText(R.string.confirm_no);
                break;
        }
    }

}
