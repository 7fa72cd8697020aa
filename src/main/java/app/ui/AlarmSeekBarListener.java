/*
 * Copies a seek bar's progress into a text view on the alarm settings activity: mode 0 updates the
 * play time text, and every other mode updates the volume text.
 */
package app.ui;

import android.widget.SeekBar;

import tw.com.privaza.twradio.AlarmSettingNewActivity;

public final class AlarmSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final int mode;
    public final AlarmSettingNewActivity activity;

    public AlarmSeekBarListener(AlarmSettingNewActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes made by the user update the label, so calls to setProgress from code leave
        // the text as the activity last set it.
        switch (mode) {
            case 0:
                if (fromUser)
                    activity.playTimeText.setText("" + progress);
                break;
            default:
                if (fromUser)
                    activity.volumeText.setText("" + progress);
                break;
        }
    }

}
