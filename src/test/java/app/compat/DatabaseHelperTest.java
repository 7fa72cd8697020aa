package app.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.audiofocus.AlarmItem;
import app.prefs.AppPreferences;
import app.util.FavoriteChannelStore;
import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.controller.FavoriteChannel;
import tw.com.privaza.twradio.controller.RadioChannel;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The one-off test replaces the default zone, so it is kept here and restored after each test.
     */
    private final TimeZone savedZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    /**
     * Only time and days vary. An empty week makes a one-off alarm.
     */
    private static AlarmItem alarm(String hour, String minute, String week) {
        AlarmItem item = new AlarmItem();
        item.hour = hour;
        item.minute = minute;
        item.week = week;
        item.channelId = "TW0001";
        item.state = "true";
        item.wifiEnabled = "false";
        item.recorderEnabled = "false";
        item.playTimes = "30";
        item.volume = "5";
        item.createDate = System.currentTimeMillis();
        return item;
    }

    // The new-alarm screen checks isAlarmDuplicate (hasAlarmConflict), then insertAlarm refuses with -7.
    @Test
    public void newAlarmThatClashesWithAStoredOneIsRefused() {
        assertTrue(DatabaseHelper.insertAlarm(context, alarm("7", "30", "Mon,Wed")) > 0);
        assertTrue(DatabaseHelper.insertAlarm(context, alarm("6", "0", "")) > 0);

        // Weekly: a shared day at the same time clashes, other days or another minute do not.
        assertTrue(DatabaseHelper.hasAlarmConflict(context, alarm("7", "30", "Wed,Fri")));
        // The refusal is -7, and nothing is stored.
        assertEquals(-7L, DatabaseHelper.insertAlarm(context, alarm("7", "30", "Wed,Fri")));
        assertTrue(DatabaseHelper.insertAlarm(context, alarm("7", "30", "Tue")) > 0);
        assertTrue(DatabaseHelper.insertAlarm(context, alarm("7", "31", "Mon")) > 0);
        // A one-off at a time clashes with any weekly alarm at that time, and with another one-off.
        assertEquals(-7L, DatabaseHelper.insertAlarm(context, alarm("6", "0", "Sun")));
        assertEquals(-7L, DatabaseHelper.insertAlarm(context, alarm("6", "0", "")));

        // The two first alarms plus Tue 7:30 and Mon 7:31; the three refused ones left no row.
        assertEquals(4, DatabaseHelper.getAllAlarms(context).size());
    }

    // The edit screen checks isDuplicate (excluding the alarm's own row), then saveAlarm (updateAlarm).
    @Test
    public void editedAlarmIgnoresItsOwnRowButNotOthers() {
        AlarmItem weekly = alarm("7", "30", "Mon");
        // insertAlarm returns the new row id, which the updates need to find the row.
        weekly.alarmId = (int) DatabaseHelper.insertAlarm(context, weekly);
        AlarmItem once = alarm("8", "0", "");
        once.alarmId = (int) DatabaseHelper.insertAlarm(context, once);

        weekly.state = "false";
        // Same days and time as its own row, and no one else's, so no conflict.
        assertFalse(DatabaseHelper.hasAlarmConflictExcludingSelf(context, weekly));
        // updateAlarm returns the number of rows changed.
        assertEquals(1, DatabaseHelper.updateAlarm(context, weekly));
        assertEquals(1, DatabaseHelper.updateAlarm(context, once));
        assertEquals("false", DatabaseHelper.getAlarm(context, weekly.alarmId).state);

        once.hour = "7";
        once.minute = "30";
        once.week = "Mon,Tue";
        // Moved onto Mon 7:30, it clashes with the weekly alarm. The next check shows the stored
        // row keeps hour 8.
        assertEquals(-7, DatabaseHelper.updateAlarm(context, once));
        assertEquals("8", DatabaseHelper.getAlarm(context, once.alarmId).hour);
    }

    // A one-off rings today when its time is still ahead, else tomorrow: it clashes with weekly
    // alarms of that day only.
    @Test
    public void oneOffAlarmIsCheckedAgainstTheDayItRingsOn() {
        // Local time around noon, whatever the clock says, so 13:00 is ahead and 11:00 is past.
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600000L - System.currentTimeMillis() % 86400000L), "noon"));
        // The zone offset above is noon minus the UTC time of day. At 03:00 UTC that is 43200000 -
        // 10800000 = 32400000 ms, so the zone is +9 h and local time is 12:00.
        String[] names = context.getResources().getStringArray(R.array.alarmCategory);
        Calendar day = Calendar.getInstance();
        // Calendar.MONDAY (2) is the first name, SUNDAY (1) the last.
        String today = names[(day.get(Calendar.DAY_OF_WEEK) + 5) % 7];
        // On a Monday (2), today is (2+5)%7 = 0, yesterday (2+4)%7 = 6 (Sunday, the last name) and
        // tomorrow (2+6)%7 = 1.
        String yesterday = names[(day.get(Calendar.DAY_OF_WEEK) + 4) % 7];
        String tomorrow = names[(day.get(Calendar.DAY_OF_WEEK) + 6) % 7];

        // Each time is stored once, so each one-off below meets a single weekly alarm, and only
        // its day decides.
        DatabaseHelper.insertAlarm(context, alarm("13", "0", today));
        DatabaseHelper.insertAlarm(context, alarm("13", "1", yesterday));
        DatabaseHelper.insertAlarm(context, alarm("11", "0", tomorrow));
        DatabaseHelper.insertAlarm(context, alarm("11", "1", today));

        assertTrue(DatabaseHelper.hasAlarmConflict(context, alarm("13", "0", "")));
        assertFalse(DatabaseHelper.hasAlarmConflict(context, alarm("13", "1", "")));
        assertTrue(DatabaseHelper.hasAlarmConflict(context, alarm("11", "0", "")));
        assertFalse(DatabaseHelper.hasAlarmConflict(context, alarm("11", "1", "")));
    }

    private static RadioChannel channel(String id, String name) {
        RadioChannel channel = new RadioChannel();
        channel.setChannelID(id);
        channel.setChannelName(name);
        channel.setCountryCode("TW");
        channel.setCategoryName("News");
        // The stream URL ends in the id, so each channel's URL is distinct.
        channel.setChannelMMS("https://localhost:18443/" + id);
        channel.setChannelType("1");
        return channel;
    }

    // What the sync rests on: an update matches by ChannelID and reports 0 for a new channel (which
    // it then inserts); an insert never replaces a stored one; a delete removes only that channel.
    @Test
    public void channelUpdateMatchesByIdAndDeleteRemovesOnlyThatChannel() {
        // One database and one ContentValues serve all the writes, as in the sync.
        SQLiteDatabase db = DatabaseHelper.openDatabase(context);
        ContentValues cv = new ContentValues();
        DatabaseHelper.insertChannel(db, cv, channel("TW0001", "Harbour News-FM 89.3"));
        DatabaseHelper.insertChannel(db, cv, channel("TW0002", "City Talk-AM 720"));

        assertEquals(1, DatabaseHelper.updateRadioChannel(db, cv, channel("TW0001", "Harbour News-FM 90.1")));
        assertEquals(0, DatabaseHelper.updateRadioChannel(db, cv, channel("TW0003", "Blue Sky Music-FM 98.1")));
        // The stored "City Talk-AM 720" stays, as the later check shows.
        DatabaseHelper.insertChannel(db, cv, channel("TW0002", "Renamed"));
        DatabaseHelper.deleteChannel(db, channel("TW0001", ""));
        // Deleting an id that is not stored leaves the other channels alone.
        DatabaseHelper.deleteChannel(db, channel("TW0009", ""));
        // Closed before the reads, which open the database themselves through the context.
        db.close();

        assertNull(DatabaseHelper.getRadioChannel(context, "TW0001"));
        assertNull(DatabaseHelper.getRadioChannel(context, "TW0003"));
        assertEquals("City Talk-AM 720", DatabaseHelper.getRadioChannel(context, "TW0002").getChannelName());
        db = DatabaseHelper.openDatabase(context);
        assertEquals(1, DatabaseHelper.updateRadioChannel(db, cv, channel("TW0002", "City Talk-AM 729")));
        db.close();
        RadioChannel updated = DatabaseHelper.getRadioChannel(context, "TW0002");
        // Checks name, URL and category together after the update.
        assertEquals("City Talk-AM 729 https://localhost:18443/TW0002 News",
                updated.getChannelName() + " " + updated.getChannelMMS() + " " + updated.getCategoryName());
    }

    private static FavoriteChannel favourite(String id) {
        FavoriteChannel favourite = new FavoriteChannel();
        favourite.setChannelID(id);
        favourite.setChannelName(id + "-FM");
        favourite.setCountryCode("TW");
        favourite.setCategoryName("News");
        favourite.setChannelMMS("https://localhost:18443/" + id);
        favourite.setChannelType("1");
        return favourite;
    }

    // gonext/goprev: favourites newest first, position from 1 as the favourite list and the alarm store it.
    @Test
    public void nextAndPreviousFavouriteWrapAround() throws Exception {
        for (String id : new String[] { "A", "B", "C" }) {
            FavoriteChannelStore.insertFavorite(context, favourite(id));
            // Gives each favourite its own insert time, so newest first is C, B, A.
            Thread.sleep(5);
        }
        String[] played = new String[5];
        // Four steps from no position go C, B, A, then wrap to C.
        for (int i = 0; i < 4; i++) {
            DatabaseHelper.nextFavoriteChannel(context);
            played[i] = AppPreferences.getCurrentChannelId(context);
        }
        assertEquals("C B A C", String.join(" ", played[0], played[1], played[2], played[3]));
        // The stored position is the one indexOfFavorite (from 0) gives, plus one.
        assertEquals(1 + FavoriteChannelStore.indexOfFavorite(context, "C"),
                AppPreferences.getPreferences(context).getInt(0, "favoritePosition"));

        // Back from C, the first favourite, wraps round to A, the last.
        DatabaseHelper.previousFavoriteChannel(context);
        assertEquals("A", AppPreferences.getCurrentChannelId(context));
        DatabaseHelper.previousFavoriteChannel(context);
        assertEquals("B", AppPreferences.getCurrentChannelId(context));
        // A stale position past the end (a favourite was removed) steps back to the last one.
        AppPreferences.getPreferences(context).putInt(7, "favoritePosition");
        DatabaseHelper.previousFavoriteChannel(context);
        assertEquals("A", AppPreferences.getCurrentChannelId(context));
    }
}
