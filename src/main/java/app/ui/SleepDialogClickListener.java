package app.ui;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import app.prefs.AppPreferences;
import tw.com.privaza.twradio.AlarmSettingActivity;
import tw.com.privaza.twradio.MainActivity;
import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.controller.TimerBroadcastReceiver;

/**
 * The sleep-timer dialog's button listener (MainActivity). Kind 2 serves OK, Cancel and Reset:
 * OK sets the sleep timer to the chosen minutes from now, Cancel closes the dialog, Reset clears
 * a pending sleep timer. Kind 3 serves the preset and step buttons, which set the minutes bar.
 */
public final class SleepDialogClickListener implements View.OnClickListener {
    public final MainActivity activity;
    /**
     * target is the Dialog for kind 2 and the minutes SeekBar for kind 3.
     */
    public final Object target;
    public final int kind;

    public SleepDialogClickListener(MainActivity activity, Object target, int kind) {
        this.activity = activity;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        if (kind == 2) {
            onDialogButton(v.getId());
        } else if (kind == 3) {
            onMinutesButton(v.getId());
        }
    }

    private void onDialogButton(int id) {
        Context context = activity.getApplicationContext();
        Dialog dialog = (Dialog) target;
        if (id == R.id.sleep_btn_ok) {
            // The minutes are read from MainActivity.lastChannelIndex. Zero or less sets no timer,
            // but the dialog still closes.
            int minutes = MainActivity.lastChannelIndex;
            if (minutes > 0) {
                // The long constant keeps the product from overflowing an int: 90 minutes is now
                // plus 5,400,000 ms.
                long sleepTime = System.currentTimeMillis() + minutes * 60000L;
                AppPreferences.setSleepTime(context, sleepTime);
                AlarmSettingActivity.scheduleSleepOnce(context, sleepTime);
            }
        } else if (id == R.id.sleep_btn_reset) {
            // A stored time of 0 means no sleep timer.
            AppPreferences.setSleepTime(context, 0L);
            cancelSleepOnce(context);
        }
        // The drawer's timer rows follow the new state.
        MainActivity.sendHandlerMessage(2000);
        dialog.dismiss();
    }

    /** Cancels the broadcast that scheduleSleepOnce set (request 299, category "sleepOnce"). */
    private static void cancelSleepOnce(Context context) {
        // PendingIntent matching ignores extras, so the category, the receiver class and request
        // 299 must match the scheduled intent for the cancel to hit it.
        Intent intent = new Intent();
        intent.addCategory("sleepOnce");
        intent.putExtra("cancelFlag", false);
        intent.setClass(context, TimerBroadcastReceiver.class);
        PendingIntent pendingTimerIntent = PendingIntent.getBroadcast(context,
                299, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingTimerIntent);
        // Cancels the alarm and also drops the PendingIntent itself.
        pendingTimerIntent.cancel();
    }

    private void onMinutesButton(int id) {
        SeekBar seekBar = (SeekBar) target;
        // An unknown id keeps the bar's current value.
        int minutes = seekBar.getProgress();
        if (id == R.id.btn15) minutes = 15;
        else if (id == R.id.btn30) minutes = 30;
        else if (id == R.id.btn45) minutes = 45;
        else if (id == R.id.btn60) minutes = 60;
        else if (id == R.id.btn90) minutes = 90;
        else if (id == R.id.btn120) minutes = 120;
        else if (id == R.id.btn180) minutes = 180;
        else if (id == R.id.btn240) minutes = 240;
        else if (id == R.id.btnDecrement) minutes = Math.max(0, minutes - 1);
        else if (id == R.id.btnIncrement) minutes = Math.min(seekBar.getMax(), minutes + 1);
        seekBar.setProgress(minutes);
        // Like a drag's end, the chosen minutes are kept for the next time the dialog opens.
        AppPreferences.getPreferenceStore(activity.getApplicationContext()).putInt(minutes, "userSettingSleepTime");
    }
}
