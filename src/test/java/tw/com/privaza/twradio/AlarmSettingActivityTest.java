package tw.com.privaza.twradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import app.audiofocus.AlarmItem;
import app.compat.DatabaseHelper;
import app.prefs.AppPreferences;
import app.util.FavoriteChannelStore;
import tw.com.privaza.twradio.controller.FavoriteChannel;
import tw.com.privaza.twradio.controller.TimerBroadcastReceiver;

@RunWith(RobolectricTestRunner.class)
public class AlarmSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every field is stored as a string. Adding the hour to createDate keeps alarms built in the
     * same millisecond apart.
     */
    private static AlarmItem alarm(int hour, int minute, String week, String state) {
        AlarmItem item = new AlarmItem();
        item.hour = String.valueOf(hour);
        item.minute = String.valueOf(minute);
        item.week = week;
        item.channelId = "TW0001";
        item.state = state;
        item.wifiEnabled = "false";
        item.recorderEnabled = "false";
        item.playTimes = "0";
        item.volume = "5";
        item.createDate = System.currentTimeMillis() + hour;
        return item;
    }

    /** The next time of day hour:minute:00 after now. */
    private static long next(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // If today's time is now or already past, the next one is tomorrow. At 14:30, asking for
        // 14:30 gives tomorrow at 14:30.
        if (c.getTimeInMillis() <= System.currentTimeMillis()) c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    /**
     * Checks that the pending intent goes to TimerBroadcastReceiver with the alarm's id.
     */
    private static void assertAlarm(ShadowAlarmManager.ScheduledAlarm alarm, long id, long at) {
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(TimerBroadcastReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(id, fired.getIntExtra("_id", -1));
        // calcAlarmTime keeps the milliseconds of now.
        assertTrue(alarm.triggerAtTime - at >= 0 && alarm.triggerAtTime - at < 1000);
    }

    /**
     * Stores TW0001, the channel every alarm here names, as a favourite.
     */
    private void favourite() {
        FavoriteChannel favourite = new FavoriteChannel();
        favourite.setChannelID("TW0001");
        favourite.setChannelName("Harbour News-FM 89.3");
        favourite.setCountryCode("TW");
        favourite.setCategoryName("News");
        favourite.setChannelMMS("https://localhost:18443/stream/TW0001.wav");
        favourite.setChannelType("C");
        FavoriteChannelStore.insertFavorite(app, favourite);
    }

    /** The first service start the app asks for within five seconds (the start runs on a worker). */
    private Intent startedService() throws InterruptedException {
        Intent started = null;
        // Polls 50 times, 100 ms apart. If nothing starts, it returns null and the caller's
        // getAction then fails.
        for (int i = 0; i < 50 && started == null; i++) {
            Thread.sleep(100);
            started = shadowOf(app).getNextStartedService();
        }
        return started;
    }

    @Test
    public void savedAlarmIsScheduledAndFiringPlaysAndSetsTheNextOne() throws Exception {
        favourite();
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.MINUTE);
        // The modulo wraps past midnight: at 23:xx the one-time hour is 0 and the daily hour is 1.
        int onceHour = (now.get(Calendar.HOUR_OF_DAY) + 1) % 24;
        int dailyHour = (now.get(Calendar.HOUR_OF_DAY) + 2) % 24;
        // An empty week makes this a one-time alarm. It is stored an hour early (23 when onceHour
        // is 0) and switched off, so only the edit below can schedule it.
        int onceId = (int) DatabaseHelper.insertAlarm(app, alarm(onceHour - 1 < 0 ? 23 : onceHour - 1, minute, "", "false"));
        int dailyId = (int) DatabaseHelper.insertAlarm(app, alarm(dailyHour, minute, "Mon,Tue,Wed,Thu,Fri,Sat,Sun", "true"));

        // The user opens the stored (switched off) alarm, moves it an hour on, switches it on and saves.
        AlarmSettingActivity activity = Robolectric.buildActivity(AlarmSettingActivity.class,
                new Intent(app, AlarmSettingActivity.class).putExtra("_id", onceId)).setup().get();
        activity.hourPicker.setValue(onceHour);
        activity.alarmStateCheckBox.setChecked(true);
        shadowOf(activity).clickMenuItem(R.id.alarmSave);

        AlarmItem saved = DatabaseHelper.getAlarm(app, onceId);
        assertEquals(String.valueOf(onceHour), saved.hour);
        assertEquals("true", saved.state);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.peekNextScheduledAlarm();
        // Only one alarm is handed to the AlarmManager at a time: the one-time alarm, an hour
        // ahead, comes before the daily one, two hours ahead.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertAlarm(scheduled, onceId, next(onceHour, minute));

        // It fires: the radio starts, the one-time alarm switches off and the daily one is next.
        alarms.fireAlarm(scheduled);
        // The paused main looper runs the receiver's posted work only when idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("radio.action.start", startedService().getAction());
        assertEquals("false", DatabaseHelper.getAlarm(app, onceId).state);
        // With the one-time alarm switched off, the daily one becomes the only alarm scheduled.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertAlarm(alarms.peekNextScheduledAlarm(), dailyId, next(dailyHour, minute));
    }

    @Test
    public void newAlarmSavedWithDurationAndVolumeUntouchedOpensAndFiresItsFavourite() throws Exception {
        favourite();
        AlarmSettingNewActivity added = Robolectric.buildActivity(AlarmSettingNewActivity.class).setup().get();
        added.hourPicker.setValue(6);
        added.alarmStateCheckBox.setChecked(true);
        added.monCheckBox.setChecked(true);
        shadowOf(added).clickMenuItem(R.id.alarmSave);
        AlarmItem saved = (AlarmItem) DatabaseHelper.getAllAlarms(app).get(0);
        // Duration and volume left untouched are stored as "0".
        assertEquals("0", saved.playTimes);
        assertEquals("0", saved.volume);

        AlarmSettingActivity edit = Robolectric.buildActivity(AlarmSettingActivity.class,
                new Intent(app, AlarmSettingActivity.class).putExtra("_id", saved.alarmId)).setup().get();
        // The edit screen shows the stored volume of 0.
        assertEquals("0", edit.volumeView.getText().toString());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The new Monday 6:00 alarm is the only one scheduled.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("radio.action.start", startedService().getAction());
        // Firing the alarm made its favourite the current channel.
        assertEquals("TW0001", AppPreferences.getCurrentChannelId(app));
    }
}
