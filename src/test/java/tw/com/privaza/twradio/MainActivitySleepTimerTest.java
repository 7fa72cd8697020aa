package tw.com.privaza.twradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import tw.com.privaza.twradio.controller.TimerBroadcastReceiver;

@RunWith(RobolectricTestRunner.class)
public class MainActivitySleepTimerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Dialog open(MainActivity activity) {
        activity.showSleepTimerDialog();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void okSetsTheSleepAlarmBootRearmsItAndResetCancelsIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Dialog dialog = open(activity);
        // Picks the 30-minute duration; the alarm is set only on OK.
        dialog.findViewById(R.id.btn30).performClick();
        long before = System.currentTimeMillis();
        dialog.findViewById(R.id.sleep_btn_ok).performClick();
        assertFalse(dialog.isShowing());

        ShadowAlarmManager.ScheduledAlarm sleep = alarms.peekNextScheduledAlarm();
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The sleep timer's pending intent uses request code 299, and its intent has AlarmFlag
        // false.
        assertEquals(299, shadowOf(sleep.operation).getRequestCode());
        Intent timer = shadowOf(sleep.operation).getSavedIntent();
        assertEquals(TimerBroadcastReceiver.class.getName(), timer.getComponent().getClassName());
        assertFalse(timer.getBooleanExtra("AlarmFlag", false));
        long at = sleep.triggerAtTime;
        // The trigger must lie 30 minutes after a time between the click and now, e.g. at least
        // before + 1 800 000 ms.
        assertTrue(at >= before + 30 * 60000L && at <= System.currentTimeMillis() + 30 * 60000L);

        // After a restart the pending sleep time is set again from the preferences.
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(sleep.operation);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The boot restores the saved trigger time, not a fresh 30 minutes from now.
        assertEquals(at, alarms.peekNextScheduledAlarm().triggerAtTime);

        // Run out, the timer stops the radio without holding the main thread through its wait.
        long fired = System.currentTimeMillis();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // Less than 3 s of real time must pass while the fired timer stops the radio.
        assertTrue(System.currentTimeMillis() - fired < 3000);

        dialog = open(activity);
        dialog.findViewById(R.id.sleep_btn_reset).performClick();
        // Reset cancels the sleep alarm and leaves none scheduled.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
