/*
 * Runs the app's splash screen: it picks a day or night theme, shows the version, writes device
 * and locale details into DatabaseHelper's static fields, and then either defers a first-run
 * channel update or asks for the storage, media or notification permissions that fit the API
 * level. runStartupTasks is called directly below API 23. It seeds channel settings on first use,
 * or else probes the network for up to a second and schedules sync or offline tasks, passing them
 * the SearchResultHandler built in initHelper. On each resume it rebuilds upcoming alarm times
 * from the database and checks whether the nearest one still has a pending broadcast. When it has
 * none, or the system reports no next alarm clock, it broadcasts the app's custom boot action so
 * the alarms are re-armed.
 */
package tw.com.privaza.twradio;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.ActivityTask;
import androidx.appcompat.widget.HostLookupTask;

import runnables.DelayedRunnable;

import net.grandcentrix.tray.PreferenceStore;

import app.radio.RadioHelper;
import app.radio.SearchResultHandler;
import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;

import net.grandcentrix.tray.core.ItemNotFoundException;

import app.prefs.AppPreferences;

import app.ui.PermissionRationale;
import app.ui.HandlerMessageTask;

import tw.com.privaza.twradio.controller.TimerBroadcastReceiver;
import tw.com.privaza.twradio.model.SyncLastUpdateRunnable;

import app.audiofocus.AlarmItem;
import app.audiofocus.ThemeHelper;
import app.audiofocus.CalendarAlarm;

import app.compat.DatabaseHelper;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.PermissionBuilder;

public class WelcomeActivity extends AppCompatActivity {
    /**
     * In this class it is only passed as the mode argument when opening the ChannelSettting
     * preferences.
     */
    public static final int defaultValue = 0;

    /**
     * Set together with helper in initHelper; runStartupTasks reads the handler through it and
     * falls back to helper if the reference has been cleared.
     */
    public WeakReference helperRef = null;
    public SearchResultHandler helper = null;
    /**
     * Configured in onCreate but not shown there; onDestroy dismisses it if it is showing.
     */
    public ProgressDialog progressDialog = null;
    public ProgressBar progressBar = null;
    public int counter = 0;

    /**
     * Fills DatabaseHelper's static language, country, device ID, API level, app version and
     * masterAccount fields. Any unexpected exception is printed and swallowed, so the fields may
     * keep their earlier values.
     */
    public static void updateUserData(Context context) {
        try {
            String language = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            PreferenceStore prefsStore = AppPreferences.getStore(context);
            String deviceId = null;
            try {
                // A missing key throws ItemNotFoundException, which is ignored so deviceId stays
                // null and a new ID is made below.
                deviceId = prefsStore.getString("deviceUniqueID");
            } catch (ItemNotFoundException ignored) {}
            if (null == deviceId) {
                try {
                    // The random UUID is stored so later calls reuse the same identifier; if
                    // storing fails, the fresh ID is still used for this run.
                    deviceId = UUID.randomUUID().toString();
                    prefsStore.putString("deviceUniqueID", deviceId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int apiLevel = Build.VERSION.SDK_INT;
            // Kept as 0.0 when the package info cannot be found.
            String appVersion = "0.0";
            try {
                appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            TimeZone timeZone = Calendar.getInstance().getTimeZone();
            DatabaseHelper.lang = language;
            DatabaseHelper.country = country;
            DatabaseHelper.deviceSerial = deviceId;
            DatabaseHelper.deviceVersion = apiLevel;
            DatabaseHelper.appVersion = appVersion;
            // Joins the zone ID and its display name with @, e.g. an ID such as Asia/Taipei
            // followed by @ and that zone's display name.
            DatabaseHelper.masterAccount = String.format("%s@%s", timeZone.getID(), timeZone.getDisplayName());
        } catch (Exception ignored) {
            System.out.println("update user data fail");
        }
    }

    @Override
    public final void applyOverrideConfiguration(Configuration configuration) {
        // Only on API 21 to 24, two uiMode bits are cleared before the configuration is applied;
        // other versions pass through unchanged.
        if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 25) {
            configuration.uiMode &= ~32;
            configuration.uiMode &= ~16;
        }
        super.applyOverrideConfiguration(configuration);
    }

    @Override
    public final AssetManager getAssets() {
        return getResources().getAssets();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the layout inflates
        // with it; a theme mode of 1 selects the night style.
        int baseTheme = AppPreferences.getThemeMode(this) != 1
                ? R.style.AppThemeNoActionBarFullScreen
                : R.style.AppThemeNoActionBarFullScreenNight;
        setTheme(baseTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // Stores the default country code from string resources when the saved value compares
        // equal to the empty literal.
        if (AppPreferences.getCountryCode(getApplicationContext()) == "") {
            Context appContext = getApplicationContext();
            AppPreferences.getStore(appContext).putString(
                "countryCode",
                getResources().getString(R.string.sharedPreferenceCountryCode)
            );
        }

        try {
            progressBar = findViewById(R.id.progressBar2);
            TextView textviewVersion = findViewById(R.id.textviewVersion);
            try {
                String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                textviewVersion.setText(versionName);
                // The bar advances to 7 only when the version name was found.
                progressBar.setProgress(7);
            } catch (PackageManager.NameNotFoundException ignored) {
                textviewVersion.setText("");
            }
            updateUserData(this);
            int theme = ThemeHelper.getThemeResId(this);
            progressDialog = new ProgressDialog(this, theme);
            progressDialog.setTitle(R.string.app_name);
            progressDialog.setIcon(R.mipmap.ic_launcher);
            progressDialog.setMessage(getResources().getString(R.string.first_time_running));
            // Defaults to true, so a fresh install takes this branch. The ActivityTask runs after
            // one second and the method returns without requesting permissions, though the finally
            // block still calls initHelper first.
            boolean isFirstTimeChannelUpdate = AppPreferences.getStore(getApplicationContext())
                    .getBoolean("firstChannelUpdate", true);
            if (isFirstTimeChannelUpdate) {
                RadioApplication.scheduleDelayed(new ActivityTask(10, this), 1000L);
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs on every path, including the early return and after an exception, so helperRef
            // is non-null by the time runStartupTasks reads it.
            initHelper();
        }

        try {
            // API 33 and above asks for audio media and notifications, 30 to 32 asks for read
            // storage, and 23 to 29 asks for read and write storage. Below 23 there is no runtime
            // request and the startup tasks run at once.
            if (Build.VERSION.SDK_INT >= 23) {
                if (Build.VERSION.SDK_INT >= 33) {
                    requestMediaPermissions();
                } else if (Build.VERSION.SDK_INT >= 30) {
                    requestStoragePermission();
                } else {
                    requestLegacyStoragePermissions();
                }
            } else {
                runStartupTasks();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Needs initHelper to have run, since helperRef is dereferenced without a null check. The
     * resulting handler is passed to every task scheduled here.
     */
    public final void runStartupTasks() {
        Handler handler = (Handler) (helperRef.get() != null ? helperRef : new WeakReference<>(helper)).get();
        try {
            SharedPreferences prefs = getSharedPreferences("ChannelSettting", defaultValue);
            boolean hasChannelData = prefs.getBoolean("channelUpdate", false);
            // An absent or false channelUpdate marks a first run. The last-update stamp is set to
            // a far-past date, the flag is set so later runs skip this branch, and channel
            // settings are initialised; the network probe below is skipped.
            if (!hasChannelData) {
                AppPreferences.setLastUpdate(
                        getApplicationContext(),
                        "1911-01-01 00:00:00");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("channelUpdate", true);
                editor.apply();
                RadioHelper radioHelper = new RadioHelper(getApplicationContext(), handler);
                radioHelper.initChannelSettings(1);
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any error reading or writing these preferences ends startup here, with nothing
            // scheduled.
            return;
        }

        boolean isDnsResolvable;
        try {
            // Run the lookup on its own thread and wait for it at most one second
            HostLookupTask lookupTask = new HostLookupTask();
            Thread thread = new Thread(lookupTask);
            thread.start();
            // The join times out instead of failing, so a lookup still running after a second
            // leaves a null result and counts as offline; the result is read under the task's
            // lock.
            thread.join(1000L);
            InetAddress address;
            synchronized (lookupTask) {
                address = (InetAddress) lookupTask.result;
            }
            isDnsResolvable = address != null;
        } catch (Exception ex) {
            isDnsResolvable = false;
        }

        if (isDnsResolvable) {
            try {
                // Both tasks are queued with no delay; if scheduling throws, message code 4 is
                // posted after 1.4 seconds instead.
                RadioApplication.scheduleDelayed(new HandlerMessageTask(0, handler), 0L);
                RadioApplication.scheduleDelayed(new SyncLastUpdateRunnable(getApplicationContext(), handler), 0L);
            } catch (Exception ex) {
                try {
                    RadioApplication.scheduleDelayed(new HandlerMessageTask(4, handler), 1400L);
                } catch (Exception ex2) {
                    ex.printStackTrace();
                }
            }
        } else {
            // 1: offline task scheduled, 2: scheduling failed, 3: aborted by an error
            int messageCode = 3;
            try {
                RadioApplication.scheduleDelayed(new DelayedRunnable(
                        10,
                        this,
                        handler), 0L);
                messageCode = 1;
            } catch (Exception e) {
                e.printStackTrace();
                messageCode = 2;
            } finally {
                try {
                    // Posted after 1.4 seconds whether or not the offline task was queued,
                    // carrying whichever code the steps above left.
                    RadioApplication.scheduleDelayed(new HandlerMessageTask(messageCode, handler), 1400L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Used on API 30 to 32 and asks only for read storage. PermissionRationale codes 6, 7 and 8 go
     * to the explain, forward-to-settings and result callbacks; any exception is printed and
     * swallowed.
     */
    public final void requestStoragePermission() {
        ArrayList permissionsList = new ArrayList();
        permissionsList.add("android.permission.READ_EXTERNAL_STORAGE");
        try {
            PermissionBuilder request = PermissionX.init(this).permissions(permissionsList);
            request.onExplainRequestReason(new PermissionRationale(this, 6));
            request.onForwardToSettings(new PermissionRationale(this, 7));
            request.request(new PermissionRationale(this, 8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used on API 33 and above with codes 0 to 2. There is no try here, so an exception reaches
     * the catch in onCreate.
     */
    public final void requestMediaPermissions() {
        ArrayList permissionsList = new ArrayList();
        permissionsList.add("android.permission.READ_MEDIA_AUDIO");
        permissionsList.add("android.permission.POST_NOTIFICATIONS");
        PermissionBuilder request = PermissionX.init(this).permissions(permissionsList);
        request.onExplainRequestReason(new PermissionRationale(this, 0));
        request.onForwardToSettings(new PermissionRationale(this, 1));
        request.request(new PermissionRationale(this, 2));
    }

    /**
     * Used on API 23 to 29 with codes 3 to 5. The inner version check leaves the list empty on
     * older versions, and then nothing is requested.
     */
    public final void requestLegacyStoragePermissions() {
        ArrayList permissionsList = new ArrayList();
        if (Build.VERSION.SDK_INT >= 23) {
            permissionsList.add("android.permission.READ_EXTERNAL_STORAGE");
            permissionsList.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        if (!permissionsList.isEmpty()) {
            PermissionBuilder request = PermissionX.init(this).permissions(permissionsList);
            request.onExplainRequestReason(new PermissionRationale(this, 3));
            request.onForwardToSettings(new PermissionRationale(this, 4));
            request.request(new PermissionRationale(this, 5));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            ArrayList alarms = DatabaseHelper.getActiveAlarms(this);
            String[] categories = getResources().getStringArray(R.array.alarmCategory);
            // A null or empty list of active alarms does nothing.
            if (alarms != null && alarms.size() != 0) {
                // When the nearest alarm's broadcast already exists, API 21+ also consults the
                // system's next alarm clock: none there triggers a reset, otherwise its trigger
                // time is only logged.
                boolean isActive = scheduleAlarms(alarms, categories);
                if (isActive) {
                    System.out.println("Alarm is already active");
                    if (Build.VERSION.SDK_INT >= 21) {
                        AlarmManager amanager = (AlarmManager)getSystemService("alarm");
                        AlarmManager.AlarmClockInfo info = amanager.getNextAlarmClock();
                        if (info == null) {
                            resetAlarm();
                        } else {
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(info.getTriggerTime());
                            System.out.printf("Alarm active time: %tc%n", c);
                        }
                    }
                } else {
                    resetAlarm();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Computes each active alarm's next firing time, one entry per selected weekday for repeating
     * alarms and one for single alarms, and collects them in a TreeSet. Only the first entry's
     * alarm is then checked for an existing pending broadcast. Returns false on empty input or on
     * any exception, such as a non-numeric hour.
     */
    public final boolean scheduleAlarms(ArrayList alarms, String[] categories) {
        TreeSet timers = new TreeSet();
        if (alarms.size() == 0) {
            return false;
        } else {
            try {
                for (AlarmItem alarm : (ArrayList<AlarmItem>) alarms) {
                    int hour = Integer.parseInt(alarm.hour);
                    int minute = Integer.parseInt(alarm.minute);
                    // Today's date at the alarm's hour and minute, compared with now to decide
                    // whether today's occurrence is still ahead.
                    Calendar alarmTime = Calendar.getInstance();
                    alarmTime.setTimeInMillis(System.currentTimeMillis());
                    alarmTime.set(11, hour);
                    alarmTime.set(12, minute);
                    Calendar nowCal = Calendar.getInstance();
                    // Monday = 1 ... Sunday = 7
                    int currentWeekDayNum = nowCal.get(7) - 1;
                    if (currentWeekDayNum == 0) {
                        currentWeekDayNum = 7;
                    }

                    String week = alarm.week;
                    if (week != null && week.trim().length() != 0) {
                        // Each comma-separated token must equal one of the first seven
                        // alarmCategory entries, taken in order Monday to Sunday; unmatched tokens
                        // are ignored. With fewer than seven entries, an unmatched token throws
                        // and the method returns false.
                        String[] weeksTemp = alarm.week.split(",");
                        boolean mon = false;
                        boolean tue = false;
                        boolean wed = false;
                        boolean thu = false;
                        boolean fri = false;
                        boolean sat = false;
                        boolean sun = false;

                        for (String s : weeksTemp) {
                            if (s.equals(categories[0])) {
                                mon = true;
                            } else if (s.equals(categories[1])) {
                                tue = true;
                            } else if (s.equals(categories[2])) {
                                wed = true;
                            } else if (s.equals(categories[3])) {
                                thu = true;
                            } else if (s.equals(categories[4])) {
                                fri = true;
                            } else if (s.equals(categories[5])) {
                                sat = true;
                            } else if (s.equals(categories[6])) {
                                sun = true;
                            }
                        }

                        // Offsets count days from today: a target on or after today gives target
                        // minus today, otherwise 7 minus today plus target. On Wednesday (3) with
                        // the time still ahead, Wednesday gets 0 and Monday gets 4 + 1 = 5.
                        if (alarmTime.getTimeInMillis() > nowCal.getTimeInMillis()) {
                            if (mon) {
                                timers.add(AlarmSettingActivity.createWeeklyAlarm(
                                        AlarmSettingActivity.calcAlarmTime(
                                                hour,
                                                minute,
                                                1 >= currentWeekDayNum ? 1 - currentWeekDayNum : Math.abs(currentWeekDayNum - 7) + 1)
                                        , categories[0]
                                        , alarm));
                            }

                            if (tue) {
                                timers.add(AlarmSettingActivity.createWeeklyAlarm(
                                        AlarmSettingActivity.calcAlarmTime(
                                                hour,
                                                minute,
                                                2 >= currentWeekDayNum ? 2 - currentWeekDayNum : Math.abs(currentWeekDayNum - 7) + 2)
                                        , categories[1]
                                        , alarm));
                            }

                            if (wed) {
                                timers.add(AlarmSettingActivity.createWeeklyAlarm(
                                        AlarmSettingActivity.calcAlarmTime(hour, minute, 3 >= currentWeekDayNum ? 3 - currentWeekDayNum : Math.abs(currentWeekDayNum - 7) + 3)
                                        , categories[2]
                                        , alarm));
                            }

                            if (thu) {
                                timers.add(AlarmSettingActivity.createWeeklyAlarm(
                                        AlarmSettingActivity.calcAlarmTime(hour, minute, 4 >= currentWeekDayNum ? 4 - currentWeekDayNum : Math.abs(currentWeekDayNum - 7) + 4)
                                        , categories[3]
                                        , alarm));
                            }

                            if (fri) {
                                timers.add(AlarmSettingActivity.createWeeklyAlarm(
                                        AlarmSettingActivity.calcAlarmTime(hour, minute, 5 >= currentWeekDayNum ? 5 - currentWeekDayNum : Math.abs(currentWeekDayNum - 7) + 5)
                                        , categories[4]
                                        , alarm));
                            }

                            if (sat) {
                                timers.add(AlarmSettingActivity.createWeeklyAlarm(
                                        AlarmSettingActivity.calcAlarmTime(hour, minute, 6 >= currentWeekDayNum ? 6 - currentWeekDayNum : Math.abs(currentWeekDayNum - 7) + 6)
                                        , categories[5]
                                        , alarm));
                            }

                            if (sun) {
                                timers.add(AlarmSettingActivity.createWeeklyAlarm(
                                        AlarmSettingActivity.calcAlarmTime(hour, minute, 7 >= currentWeekDayNum ? 7 - currentWeekDayNum : Math.abs(currentWeekDayNum - 7) + 7)
                                        , categories[6]
                                        , alarm));
                            }
                        } else {
                            // The time has already passed today, so the test is strict and today's
                            // weekday moves a full week ahead. On Wednesday (3), Wednesday gets 4
                            // + 3 = 7 while Thursday still gets 1.
                            if (mon) {
                                timers.add(AlarmSettingActivity.createWeeklyAlarm(
                                        AlarmSettingActivity.calcAlarmTime(
                                                hour,
                                                minute,
                                                1 > currentWeekDayNum ? 1 - currentWeekDayNum : Math.abs(currentWeekDayNum - 7) + 1)
                                        , categories[0], alarm));
                            }

                            if (tue) {
                                timers.add(AlarmSettingActivity.createWeeklyAlarm(
                                        AlarmSettingActivity.calcAlarmTime(
                                                hour,
                                                minute,
                                                2 > currentWeekDayNum ? 2 - currentWeekDayNum : Math.abs(currentWeekDayNum - 7) + 2)
                                        , categories[1]
                                        , alarm));
                            }

                            if (wed) {
                                timers.add(AlarmSettingActivity.createWeeklyAlarm(AlarmSettingActivity.calcAlarmTime(hour, minute, 3 > currentWeekDayNum ? 3 - currentWeekDayNum : Math.abs(currentWeekDayNum - 7) + 3), categories[2], alarm));
                            }

                            if (thu) {
                                timers.add(AlarmSettingActivity.createWeeklyAlarm(AlarmSettingActivity.calcAlarmTime(hour, minute, 4 > currentWeekDayNum ? 4 - currentWeekDayNum : Math.abs(currentWeekDayNum - 7) + 4), categories[3], alarm));
                            }

                            if (fri) {
                                timers.add(AlarmSettingActivity.createWeeklyAlarm(AlarmSettingActivity.calcAlarmTime(hour, minute, 5 > currentWeekDayNum ? 5 - currentWeekDayNum : Math.abs(currentWeekDayNum - 7) + 5), categories[4], alarm));
                            }

                            if (sat) {
                                timers.add(AlarmSettingActivity.createWeeklyAlarm(AlarmSettingActivity.calcAlarmTime(hour, minute, 6 > currentWeekDayNum ? 6 - currentWeekDayNum : Math.abs(currentWeekDayNum - 7) + 6), categories[5], alarm));
                            }

                            if (sun) {
                                timers.add(AlarmSettingActivity.createWeeklyAlarm(AlarmSettingActivity.calcAlarmTime(hour, minute, 7 > currentWeekDayNum ? 7 - currentWeekDayNum : Math.abs(currentWeekDayNum - 7) + 7), categories[6], alarm));
                            }
                        }
                        continue;
                    }

                    // A single alarm that is still ahead today is scheduled with a day offset of
                    // 0.
                    if (alarmTime.getTimeInMillis() > nowCal.getTimeInMillis()) {
                        timers.add(AlarmSettingActivity.createOnceAlarm(AlarmSettingActivity.calcAlarmTime(hour, minute, 0), alarm));
                        continue;
                    }
                    // Otherwise it goes to the next day: nextDay is today plus one, so the first
                    // branch applies and dayOffset is 1, e.g. Sunday (7) gives 8 - 7 = 1.
                    int nextDay = currentWeekDayNum + 1;
                    int dayOffset;
                    if (nextDay > currentWeekDayNum) {
                        dayOffset = nextDay - currentWeekDayNum;
                    } else {
                        currentWeekDayNum -= 7;
                        dayOffset = nextDay + Math.abs(currentWeekDayNum);
                    }
                    timers.add(AlarmSettingActivity.createOnceAlarm(AlarmSettingActivity.calcAlarmTime(hour, minute, dayOffset), alarm));
                }

                // Only the first element under CalendarAlarm's ordering is checked, and its
                // alarm's week field picks the repeating or the once lookup.
                AlarmItem alarm = ((CalendarAlarm) timers.first()).alarm;
                String week = alarm.week;
                if (week != null && week.trim().length() != 0) {
                    return this.hasRepeatingAlarm(categories, alarm);
                }

                return this.hasOnceAlarm(alarm);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Rebuilds the broadcast intent that each category would have used, with the category text
     * plus the alarm's createDate and request code 399, and stops at the first one that yields a
     * PendingIntent. All seven categories are tried, even ones the alarm does not use. Extras do
     * not take part in PendingIntent matching, so the target class, categories and request code
     * decide the result.
     */
    public final boolean hasRepeatingAlarm(String[] categories, AlarmItem alarm) {
        boolean hasExistingAlarm = false;
        Intent receiverIntent;
        PendingIntent pendingIntent;
        for(String category : categories) {
            receiverIntent = new Intent(this, TimerBroadcastReceiver.class);
            receiverIntent.putExtra("AlarmFlag", true);
            receiverIntent.putExtra("AlarmOnce", false);
            receiverIntent.putExtra("_id", alarm.alarmId);
            receiverIntent.addCategory(category + alarm.createDate);
            pendingIntent = PendingIntent.getBroadcast(this, 399, receiverIntent, 603979776);
            hasExistingAlarm = pendingIntent != null;
            if (hasExistingAlarm) {
                break;
            }
        }

        System.out.println("check alarm>>" + alarm + " , " + hasExistingAlarm);
        return hasExistingAlarm;
    }

    /**
     * Same lookup for a single alarm, using the category once plus createDate and request code
     * 499; a non-null PendingIntent counts as an existing alarm.
     */
    public final boolean hasOnceAlarm(AlarmItem alarm) {
        Intent receiverIntent;
        PendingIntent pendingIntent;
        receiverIntent = new Intent(this, TimerBroadcastReceiver.class);
        receiverIntent.putExtra("AlarmFlag", true);
        receiverIntent.putExtra("AlarmOnce", true);
        receiverIntent.putExtra("_id", alarm.alarmId);
        receiverIntent.addCategory("once" + alarm.createDate);
        pendingIntent = PendingIntent.getBroadcast(this, 499, receiverIntent, 603979776);
        return pendingIntent != null;
    }

    /**
     * The broadcast is limited to this app's package, so only the app's own receivers for the
     * custom boot action get it; the re-arming itself happens in that receiver.
     */
    public final void resetAlarm() {
        Intent intent = new Intent();
        intent.setPackage(getApplicationContext().getPackageName());
        intent.setAction(getString(R.string.custom_boot_receiver_action));
        sendBroadcast(intent);
        System.out.println("Resetting Alarm to active");
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // Dismissed here so the activity is not destroyed while its dialog window is still
            // showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates the handler bound to this activity and the weak reference that runStartupTasks
     * reads; calling it again replaces both.
     */
    public final void initHelper() {
        helper = new SearchResultHandler(this);
        helperRef = new WeakReference(helper);
    }
}
