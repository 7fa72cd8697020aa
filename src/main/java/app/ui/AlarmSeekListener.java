/*
 * Progress listener for the two seek bars of the alarm settings screen, which shows the bar's
 * value as plain text in the activity: kind 0 writes to the play time view and every other kind to
 * the volume view.
 */
package app.ui;

import android.widget.SeekBar;

import tw.com.privaza.twradio.AlarmSettingActivity;

public final class AlarmSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final int kind;

    public final AlarmSettingActivity activity;

    public AlarmSeekListener(AlarmSettingActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int kind = this.kind;
        AlarmSettingActivity activity = this.activity;

        switch (kind) {
            case 0:
                // song play time
                if (fromUser) {
                    activity.playTimeView.setText(progress + "");
                }
                break;
            default:
                // song volume
                if (fromUser) {
                    activity.volumeView.setText(progress + "");
                }
                break;
        }
    }

    /**
     * Touch start and stop need no action.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
