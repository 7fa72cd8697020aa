/*
 * Static helpers for a radio app. They keep alarm rows in the AlarmDB.db3 SQLite file, read and
 * write channel rows through ChannelDbHelper, store recorder names in RECDB.db3, and keep the
 * network type and an SSID label in AppPreferences. Alarm inserts and updates first run conflict
 * queries on hour, minute and weekdays, and return -7 instead of writing when one matches. Most
 * methods that take a Context open their own database and close it in finally; those given a
 * SQLiteDatabase leave closing to the caller. Platform shims choose an API by SDK level and fall
 * back to reflection, caching each looked-up member in static fields after a single attempt.
 */
package app.compat;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.icu.text.DecimalFormatSymbols;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.CompoundButton;
import android.widget.EdgeEffect;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.text.PrecomputedTextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TintableCompoundButton;

import app.audiofocus.AlarmItem;
import app.audiofocus.CalendarAlarm;

import app.prefs.AppPreferences;
import app.radio.LongSparseArrayUtil;
import app.sort.ChannelComparator;
import app.util.FavoriteChannelStore;
import app.work.PlayerEventListener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import javax.net.ssl.HttpsURLConnection;


import tw.com.privaza.twradio.AlarmSettingActivity;
import tw.com.privaza.twradio.MainActivity;
import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.controller.BaseChannel;
import tw.com.privaza.twradio.controller.NetworkChangeReceiver;
import tw.com.privaza.twradio.controller.RadioChannel;
import tw.com.privaza.twradio.model.ChannelDbHelper;

public abstract class DatabaseHelper {

    public static String clientMessageContent;
    public static Field spareField;
    public static boolean spareFieldFetched;
    /**
     * Hidden ThemedResourceCache class used by flushThemedResourceCache. The paired flag is set
     * after the first lookup whether or not it succeeded, so a missing class stays null and is
     * never looked up again.
     */
    public static Class themedResourceCacheClass;
    public static boolean themedResourceCacheResolved;
    /**
     * Cached ThemedResourceCache#mUnthemedEntries field. It is looked up only once the class is
     * known, and its flag records that the lookup was tried.
     */
    public static Field unthemedEntriesField;
    public static boolean unthemedEntriesResolved;
    public static Field extraField;
    public static boolean extraFieldFetched;
    /**
     * Cached private LayoutInflater.mFactory2 field for forceSetFactory2. It stays null if the
     * lookup failed, and the flag then prevents further attempts.
     */
    public static Field factory2Field;
    public static boolean factory2Resolved;
    public static Field otherField;
    public static boolean otherFieldFetched;
    /**
     * Hidden PopupWindow.setWindowLayoutType method, used only below API 23. Lookup failures are
     * swallowed and leave this null, and the paired flag stops repeated lookups.
     */
    public static Method setWindowLayoutTypeMethod;
    public static boolean setWindowLayoutTypeResolved;
    /**
     * Private PopupWindow.mOverlapAnchor field, used only on API 21 and 22. A failed lookup is
     * logged once and leaves this null.
     */
    public static Field overlapAnchorField;
    public static boolean overlapAnchorResolved;
    public static DisplayMetrics displayMetrics;
    public static String primaryText;
    public static String secondaryText;
    public static String extraText;
    public static int primaryNumber;
    public static String detailText;
    public static String noteText;
    public static int secondaryNumber;
    // Device information that WelcomeActivity.updateUserData gathers and the server requests
    // carry. deviceSerial stays null until it has run.
    public static String lang;
    public static String country;
    public static String deviceSerial;
    public static int deviceVersion;
    public static String appVersion;
    // The time zone, as "<zone id>@<display name>".
    public static String masterAccount;
    // Serial of the last server message, whose text is clientMessageContent.
    public static int clientMessageSerial;
    public static final PlayerEventListener closedToken = new PlayerEventListener(1, "CLOSED");
    public static final PlayerEventListener noOwnerToken = new PlayerEventListener(1, "NO_OWNER");
    public static final int[] emptyInts = new int[0];
    public static final Object[] emptyObjects = new Object[0];
    public static final PlayerEventListener closedEmptyToken = new PlayerEventListener(1, "CLOSED_EMPTY");

    /**
     * Builds an HTTPS connection without connecting it, with a 15 s connect timeout and a 30 s
     * read timeout. The url must use https, or the cast throws ClassCastException. A malformed
     * URL, a failed openConnection or an unknown method name all raise IOException subtypes, which
     * are rethrown unchecked through sneakyThrow, so callers receive them without a throws clause.
     */
    public static HttpsURLConnection openConnection(String url, String method) {
        try {
            URL u = new URL(url);
            HttpsURLConnection conn = (HttpsURLConnection) u.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Only POST gets a form-encoded content type and output enabled. The comparison
            // ignores case, so "post" takes this branch too.
            if (method.equalsIgnoreCase("POST")) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setDoOutput(true);
            }
            conn.setDoInput(true);
            conn.setRequestMethod(method);
            conn.setUseCaches(false);
            return conn;
        } catch (IOException e1) {
            throw sneakyThrow(e1);
        }
    }

    /**
     * Same checks as hasAlarmConflict, but every query adds _id!=item.alarmId, so an alarm being
     * edited never collides with its own stored row; updateAlarm depends on this. Any exception,
     * including a failed database open, gives false, which callers read as no conflict. The
     * database opened here is closed in finally, before the caller opens its own.
     */
    public static boolean hasAlarmConflictExcludingSelf(Context context, AlarmItem item) {
        boolean isConflict = false;
        SQLiteDatabase db = null;
        try {
            db = openAlarmDatabase(context);
            // Repeating alarm: item.week is a comma-joined list of day names. It clashes with a
            // one-off alarm at the same hour and minute, or with any other row whose alarmWeek
            // contains one of its days.
            if (item.week != null && !item.week.equals("")) {
                boolean onceConflict = hasOnceConflictExcludingSelf(db, item);
                String[] weeks = item.week.split(",");
                boolean weekConflict = false;
                for (String str : weeks) {
                    // LIKE with %day% matches substrings. For a week value "A,B" the loop queries
                    // %A% and then %B%, stopping at the first day that finds a row.
                    String sql = "Select * from Alarm Where alarmHour=? and alarmMinute=? and alarmWeek like ? and _id!=?";
                    String[] selectionArgs = new String[] { item.hour, item.minute, "%" + str + "%", String.valueOf(item.alarmId) };
                    Cursor cursor = db.rawQuery(sql, selectionArgs);
                    if (cursor.moveToFirst()) {
                        System.out.println("----isConflict week");
                        weekConflict = true;
                        // The cursor is closed before break, so the early exit does not leave it
                        // open.
                        cursor.close();
                        break;
                    }
                    cursor.close();
                }
                isConflict = onceConflict || weekConflict;
            } else {
                // One-off alarm (week null or empty): hasWeekConflictExcludingSelf checks other
                // one-offs at the same time, and repeating alarms that include the weekday this
                // one will ring on.
                isConflict = hasWeekConflictExcludingSelf(context, db, item);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            isConflict = false;
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return isConflict;
    }

    /**
     * Empties the RadioChannel table on a database the caller still owns and must close. Errors
     * are printed, not thrown, so the caller cannot tell whether rows were removed.
     */
    public static void deleteAllChannels(SQLiteDatabase db) {
        try {
            int initialValue = ChannelDbHelper.initialValue;
            String sql = "delete from RadioChannel";
            db.execSQL(sql);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Deletes rows whose ChannelID equals the channel's id. An id with no row deletes nothing.
     * Errors are only printed.
     */
    public static void deleteChannel(SQLiteDatabase db, RadioChannel channel) {
        try {
            int initialValue = ChannelDbHelper.initialValue;
            db.delete("RadioChannel", "ChannelID=?", new String[] { channel.getChannelID() });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Conflict test for a one-off alarm that excludes no row. It is true when another one-off has
     * the same hour and minute, or when a repeating alarm at that time contains the weekday the
     * one-off will ring on, as given by getAlarmWeekName. Each query's errors are printed and
     * count as no match, so one failing query does not stop the other.
     */
    public static boolean hasWeekConflict(Context context, SQLiteDatabase db, AlarmItem item) {
        boolean isOnceWeek = false;
        int weekCount = 0;
        try {
            // alarmWeek='' matches only empty strings; a row whose alarmWeek is NULL is not
            // counted as a one-off here.
            String sql = "Select * from Alarm Where alarmHour=? and alarmMinute=? and alarmWeek=''";
            String[] selectionArgs = new String[] { item.hour, item.minute };
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if (cursor.moveToFirst()) {
                System.out.println("----isConflict once");
                weekCount = 1;
            }
            cursor.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            // If getAlarmWeekName fails it returns FAILWEEK, so the pattern becomes %FAILWEEK% and
            // matches only a row containing that text.
            String alarmWeekName = DatabaseHelper.getAlarmWeekName(context, item);
            String[] selectionArgs = new String[] { item.hour, item.minute, "%" + alarmWeekName + "%" };
            String sql2 = "Select * from Alarm Where alarmHour=? and alarmMinute=? and alarmWeek like ?";
            Cursor cursor = db.rawQuery(sql2, selectionArgs);
            if (cursor.moveToFirst()) {
                isOnceWeek = true;
                System.out.println("----isConflict once week");
            }
            cursor.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return (weekCount != 0 || isOnceWeek) ? true : false;
    }

    /**
     * Decides whether a new alarm may be inserted. For a repeating alarm it is true if a one-off
     * shares the hour and minute, or if any stored alarmWeek contains one of its days. For a
     * one-off it is the result of hasWeekConflict. Exceptions give false. The alarm database is
     * opened here and closed in finally.
     */
    public static boolean hasAlarmConflict(Context context, AlarmItem item) {
        boolean isConflict = false;
        SQLiteDatabase db = null;
        try {
            String[] weeks;
            db = openAlarmDatabase(context);
            if (item.week != null && !item.week.equals("")) {
                boolean onceConflict = hasOnceConflict(db, item);
                // Example: week "A,C" runs the LIKE query with %A% and then %C%, and a stored row
                // "B,C" matches the second query.
                weeks = item.week.split(",");
                int length = weeks.length;
                boolean weekConflict = false;
                int i = 0;
                while (i < length) {
                    String str = weeks[i];
                    String sql = "Select * from Alarm Where alarmHour=? and alarmMinute=? and alarmWeek like ?";
                    String weekName = "%" + str + "%";
                    String[] selectionArgs = new String[] { item.hour, item.minute, weekName };
                    Cursor cursor = db.rawQuery(sql, selectionArgs);
                    if (cursor.moveToFirst()) {
                        System.out.println("----isConflict week");
                        weekConflict = true;
                        cursor.close();
                        break;
                    }
                    cursor.close();
                    i++;
                }
                // Either kind of clash is enough. isConflict stays false only when both queries
                // found nothing.
                if (onceConflict || weekConflict) {
                    isConflict = true;
                }
            } else {
                // The one-off path needs a Context because the weekday name comes from the app's
                // string array.
                isConflict = hasWeekConflict(context, db, item);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            isConflict = false;
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return isConflict;
    }

    /**
     * True when another row with the same hour and minute has an empty alarmWeek, that is, a
     * one-off alarm. The item's own _id is excluded. The given database is left open for the
     * caller, and query errors are printed and give false.
     */
    public static boolean hasOnceConflictExcludingSelf(SQLiteDatabase db, AlarmItem item) {
        boolean isConflict = false;
        try {
            String sql = "Select * from Alarm Where alarmHour=? and alarmMinute=? and alarmWeek='' and _id!=? ";
            String[] selectionArgs = new String[] { item.hour, item.minute, String.valueOf(item.alarmId) };
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if (cursor.moveToFirst()) {
                System.out.println("----isConflict once");
                isConflict = true;
            }
            cursor.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return isConflict;
    }

    /**
     * Like hasWeekConflict, but both queries skip the row with the item's own _id, so re-saving an
     * unchanged one-off alarm does not report a clash with itself.
     */
    public static boolean hasWeekConflictExcludingSelf(Context context, SQLiteDatabase db, AlarmItem item) {
        boolean isOnceWeek;
        int weekCount = 0;
        try {
            String sql = "Select * from Alarm Where alarmHour=? and alarmMinute=? and alarmWeek='' and _id!=?";
            String[] selectionArgs = new String[] { item.hour, item.minute, String.valueOf(item.alarmId) };
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if (cursor.moveToFirst()) {
                System.out.println("----isConflict once");
                weekCount = 1;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isOnceWeek = false;
        try {
            String alarmWeekName = DatabaseHelper.getAlarmWeekName(context, item);
            String[] selectionArgs2 = new String[] { item.hour, item.minute, "%" + alarmWeekName + "%", String.valueOf(item.alarmId) };
            String sql2 = "Select * from Alarm Where alarmHour=? and alarmMinute=? and alarmWeek like ? and _id!=?";
            Cursor cursor2 = db.rawQuery(sql2, selectionArgs2);
            if (cursor2.moveToFirst()) {
                isOnceWeek = true;
                System.out.println("----isConflict once week");
            }
            cursor2.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // weekCount works as a flag set to 1 when a one-off matched. Either match makes the result
        // true.
        return (weekCount == 0 && !isOnceWeek) ? false : true;
    }

    /**
     * Opens AlarmDB.db3 in the app's private storage (mode 0). It first makes sure the Alarm table
     * exists, then closes that handle and opens a fresh one to return, which the caller must
     * close. A failure while creating the table is only printed; the second open still runs, so an
     * open failure there reaches the caller as an exception.
     */
    public static SQLiteDatabase openAlarmDatabase(Context context) {
        SQLiteDatabase db = null;
        try {
            String str = "AlarmDB.db3";
            db = context.openOrCreateDatabase(str, 0, null);
            StringBuilder sb = new StringBuilder();
            // Column order matters: getAlarm, getActiveAlarms and getAllAlarms read by position 0
            // to 10 in exactly this order, from _id through createDate.
            sb.append("create table if not exists Alarm(_id INTEGER primary key AUTOINCREMENT,");
            sb.append("alarmHour varchar(2),");
            sb.append("alarmMinute varchar(2),");
            sb.append("alarmWeek varchar(60),");
            sb.append("alarmChannelId varchar(20),");
            sb.append("alarmState varchar(5),");
            sb.append("autoWiFiEnabled varchar(5),");
            sb.append("autoRecorderEnabled varchar(5),");
            sb.append("playTimes varchar(3),");
            sb.append("alarmVolume varchar(2),");
            sb.append("createDate bigint,");
            // The table-level UNIQUE with ON CONFLICT REPLACE makes an insert or update carrying
            // the same hour, minute and week as another row replace that row rather than fail. The
            // conflict queries run before each write, so such a row is normally reported as -7
            // instead. Two rows whose alarmWeek is NULL are distinct under UNIQUE.
            sb.append("UNIQUE(alarmHour,alarmMinute,alarmWeek) ON CONFLICT REPLACE");
            sb.append(")");
            String sql = sb.toString();
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        // A second open of the same file; the table creation above is already committed, so this
        // handle sees it.
        return context.openOrCreateDatabase("AlarmDB.db3", 0, null);
    }

    /**
     * Returns {current, max} for the music stream (stream 3). If AudioManager fails, the defaults
     * {1, 15} are returned, so callers always get a two-element array.
     */
    public static int[] getVolumeRange(Context context) {
        int currentVolume = 1;
        int maxVolume = 15;
        try {
            AudioManager audio = (AudioManager) context.getSystemService("audio");
            currentVolume = audio.getStreamVolume(3);
            maxVolume = audio.getStreamMaxVolume(3);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        int[] range = new int[] { currentVolume, maxVolume };
        return range;
    }

    /**
     * From API 23 the public method is called. Below that, the hidden
     * PopupWindow.setWindowLayoutType is invoked through reflection after a single cached lookup.
     * Lookup or invoke failures are swallowed and leave the window type unchanged.
     */
    public static void setWindowLayoutType(PopupWindow popupWindow, int layoutType) {
        if (Build.VERSION.SDK_INT >= 23) {
            popupWindow.setWindowLayoutType(layoutType);
        } else {
            if (!setWindowLayoutTypeResolved) {
                try {
                    Method method = PopupWindow.class.getDeclaredMethod("setWindowLayoutType", new Class[] { Integer.TYPE });
                    setWindowLayoutTypeMethod = method;
                    method.setAccessible(true);
                } catch (Exception e) {
                }
                // Set even when the lookup failed, so the lookup is tried at most once per
                // process.
                setWindowLayoutTypeResolved = true;
            }
            Method method2 = setWindowLayoutTypeMethod;
            if (method2 != null) {
                try {
                    method2.invoke(popupWindow, new Object[] { Integer.valueOf(layoutType) });
                } catch (Exception e1) {
                }
            }
        }
    }

    /**
     * EdgeEffect.getDistance exists from API 31. Earlier versions report 0, which callers read as
     * no stretch left to release.
     */
    public static float getEdgeDistance(EdgeEffect edgeEffect) {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= 31) {
            return edgeEffect.getDistance();
        }
        return 0.0f;
    }

    /**
     * Writes the edited alarm over row alarmItem.alarmId. It returns the number of rows changed (1
     * normally, 0 when the id no longer exists), or -7 when hasAlarmConflictExcludingSelf finds a
     * clash or a SQLiteConstraintException occurs. createDate is not written, so the row keeps its
     * creation time. Other exceptions reach the caller after the database is closed in finally.
     */
    public static int updateAlarm(Context context, AlarmItem alarmItem) {
        // The conflict check opens and closes its own database before this method opens another;
        // the two never overlap.
        if (hasAlarmConflictExcludingSelf(context, alarmItem)) {
            return -7;
        }
        SQLiteDatabase db = null;
        int rowsAffected;
        try {
            db = openAlarmDatabase(context);
            ContentValues values = new ContentValues();
            values.put("alarmHour", alarmItem.hour);
            values.put("alarmMinute", alarmItem.minute);
            values.put("alarmWeek", alarmItem.week);
            values.put("alarmChannelId", alarmItem.channelId);
            values.put("alarmState", alarmItem.state);
            values.put("autoWiFiEnabled", alarmItem.wifiEnabled);
            values.put("autoRecorderEnabled", alarmItem.recorderEnabled);
            values.put("playTimes", alarmItem.playTimes);
            values.put("alarmVolume", alarmItem.volume);
            StringBuilder sb = new StringBuilder();
            sb.append("_id:");
            sb.append(alarmItem.alarmId);
            System.out.println(sb.toString());
            // The _id is passed as a bound argument, so the update touches at most the one row
            // with that primary key.
            rowsAffected = db.update("Alarm", values, "_id=?", new String[] { String.valueOf(alarmItem.alarmId) });
            sb = new StringBuilder();
            sb.append("alarm update result:");
            sb.append(rowsAffected);
            System.out.println(sb.toString());
        } catch (SQLiteConstraintException e1) {
            e1.printStackTrace();
            rowsAffected = -7;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return rowsAffected;
    }

    /**
     * Returns the R.array.alarmCategory entry for the weekday a one-off alarm will next ring:
     * today if its hour and minute are still ahead, otherwise tomorrow. Calendar's Sunday (1) maps
     * to index 6 and Monday (2) to index 0, so index 0 stands for Monday. Example: on Friday at
     * 22:00 an alarm for 07:30 is pushed to Saturday (7), and index 5 is returned. Any error, such
     * as a non-numeric hour, returns FAILWEEK.
     */
    public static String getAlarmWeekName(Context context, AlarmItem alarmItem) {
        String weekName = "FAILWEEK";
        try {
            Resources r = context.getResources();
            String[] weekNames = r.getStringArray(R.array.alarmCategory);
            // Default taken before the day is computed, used if the switch matches no case.
            weekName = weekNames[0];
            Calendar nowCal = Calendar.getInstance();
            int newYear = nowCal.get(1);
            int newMonth = nowCal.get(2);
            int newDay = nowCal.get(5);
            int newHour = nowCal.get(11);
            int newMin = nowCal.get(12);
            int alarmHour = Integer.parseInt(alarmItem.hour);
            int alarmMin = Integer.parseInt(alarmItem.minute);
            Calendar newCal = Calendar.getInstance();
            // Both calendars keep the current seconds, so the comparison turns on hour and minute.
            // alarmCal is created after newCal, so an alarm set for the current minute is never
            // earlier and counts as today.
            newCal.set(newYear, newMonth, newDay, newHour, newMin);
            Calendar alarmCal = Calendar.getInstance();
            alarmCal.set(newYear, newMonth, newDay, alarmHour, alarmMin);
            long totalday = newCal.getTimeInMillis();
            long alarmday = alarmCal.getTimeInMillis();
            // Already past for today, so roll one day forward. Calendar.add carries across month
            // and year ends, for example from the 31st to the 1st.
            if (totalday > alarmday) {
                alarmCal.add(5, 1);
            } else {
                // Still ahead today: the one-off rings today.
            }
            // DAY_OF_WEEK (field 7) runs from 1 for Sunday to 7 for Saturday, which the switch
            // maps onto the array.
            int today = alarmCal.get(7);
            switch (today) {
                case 1:
                    weekName = weekNames[6];
                    break;
                case 2:
                    weekName = weekNames[0];
                    break;
                case 3:
                    weekName = weekNames[1];
                    break;
                case 4:
                    weekName = weekNames[2];
                    break;
                case 5:
                    weekName = weekNames[3];
                    break;
                case 6:
                    weekName = weekNames[4];
                    break;
                case 7:
                    weekName = weekNames[5];
                    break;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            weekName = "FAILWEEK";
        }
        return weekName;
    }

    /**
     * Clears and reuses the caller's ContentValues, then updates the RadioChannel row matching the
     * channel's id. ChannelID itself is not rewritten. Returns the number of rows changed: 0 when
     * the id is absent or on any error.
     */
    public static int updateRadioChannel(SQLiteDatabase db, ContentValues cv, RadioChannel channel) {
        int rows = 0;
        try {
            cv.clear();
            cv.put("CountryCode", channel.getCountryCode());
            cv.put("CategoryName", channel.getCategoryName());
            cv.put("ChannelName", channel.getChannelName());
            cv.put("ChannelMMS", channel.getChannelMMS());
            cv.put("ChannelType", channel.getChannelType());
            int initialValue = ChannelDbHelper.initialValue;
            rows = db.update("RadioChannel", cv, "ChannelID=?", new String[] { channel.getChannelID() });
        } catch (Exception e1) {
            e1.printStackTrace();
            rows = 0;
        }
        return rows;
    }

    public static Drawable getDrawableCompat(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }

    /**
     * Hex form of the identity hash, independent of any overridden hashCode. For example, identity
     * hash 0x1b6d3586 prints as "1b6d3586", with no prefix or padding.
     */
    public static final String identityHexString(Object object) {
        return Integer.toHexString(System.identityHashCode(object));
    }

    /**
     * The two-argument onPull, whose second value is the touch position across the edge, exists
     * from API 21. Older versions get the single-argument call and ignore displacement.
     */
    public static void pullEdgeEffect(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        if (Build.VERSION.SDK_INT >= 21) {
            edgeEffect.onPull(deltaDistance, displacement);
        } else {
            edgeEffect.onPull(deltaDistance);
        }
    }

    /**
     * From API 31 this returns the distance the stretch actually consumed. Before that it applies
     * a plain pull and reports the whole deltaDistance as consumed, so callers subtract all of it.
     */
    public static float pullEdgeEffectDistance(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= 31) {
            return edgeEffect.onPullDistance(deltaDistance, displacement);
        }
        DatabaseHelper.pullEdgeEffect(edgeEffect, deltaDistance, displacement);
        return deltaDistance;
    }

    /**
     * Binary search over the first size entries of an array sorted ascending. Returns the index of
     * value, or ~insertionPoint when it is absent. Example: ints {2,5,9}, size 3, value 6. mid 1
     * holds 5 < 6, so lo becomes 2; mid 2 holds 9 > 6, so hi becomes 1; the loop ends and ~2 = -3
     * is returned. The caller recovers insertion point 2 as ~(-3).
     */
    public static int binarySearchInts(int[] ints, int size, int value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            // By operator precedence this is (lo + hi) >>> 1. The unsigned shift halves the sum
            // correctly even when it overflows int.
            int mid = lo + hi >>> 1;
            int midVal = ints[mid];
            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal <= value) {
                return mid;
            } else {
                hi = mid - 1;
            }
        }
        return ~lo;
    }

    /**
     * Same search for long values. With size 0 the loop is skipped and ~0 = -1 is returned,
     * meaning insert at 0.
     */
    public static int binarySearchLongs(long[] longs, int size, long value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            int mid = lo + hi >>> 1;
            long midVal = longs[mid];
            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal <= value) {
                return mid;
            } else {
                hi = mid - 1;
            }
        }
        return ~lo;
    }

    /**
     * Builds PrecomputedTextCompat.Params from the TextView's paint, break strategy, hyphenation
     * and text direction, so text precomputed with them matches how the view lays it out. From API
     * 28 the view supplies them directly; below that they are rebuilt here.
     */
    public static PrecomputedTextCompat.Params createPrecomputedParams(TextView textView) {
        int i = Build.VERSION.SDK_INT;
        if (i >= 28) {
            return new PrecomputedTextCompat.Params(textView.getTextMetricsParams());
        }
        // A new TextPaint built from the view's paint, so the params hold their own paint object
        // rather than the view's.
        TextPaint paint = new TextPaint(textView.getPaint());
        int breakByLinePreCheck;
        int hyphenCheck;
        // Before API 23 TextView has no break strategy or hyphenation frequency, so both stay 0.
        // From 23 they start at 1 and are then replaced by the view's own values below.
        if (Build.VERSION.SDK_INT >= 23) {
            breakByLinePreCheck = 1;
            hyphenCheck = 1;
        } else {
            breakByLinePreCheck = 0;
            hyphenCheck = 0;
        }
        TextDirectionHeuristic heuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR;
        if (i >= 23) {
            breakByLinePreCheck = textView.getBreakStrategy();
            hyphenCheck = textView.getHyphenationFrequency();
        }
        // Password fields are always laid out left to right, whatever the locale.
        if (textView.getTransformationMethod() instanceof PasswordTransformationMethod) {
            heuristic = TextDirectionHeuristics.LTR;
        } else if (i >= 28 && (textView.getInputType() & 15) == 3) {
            String firstDigit = DecimalFormatSymbols.getInstance(textView.getTextLocale()).getDigitStrings()[0];
            byte directionality = Character.getDirectionality(firstDigit.codePointAt(0));
            if (directionality != 1 && directionality != 2) {
                heuristic = TextDirectionHeuristics.LTR;
            } else {
                heuristic = TextDirectionHeuristics.RTL;
            }
        } else {
            // Layout direction 1 is right-to-left. It only decides the fallback for text
            // directions without an explicit case below.
            boolean fallbackFlag = textView.getLayoutDirection() == 1;
            // Maps View text direction constants: 2 any-RTL, 3 LTR, 4 RTL, 5 locale, 6
            // first-strong LTR, 7 first-strong RTL. Other values, such as inherit (0) or
            // first-strong (1), use first-strong with the layout direction as the default.
            switch (textView.getTextDirection()) {
                case 2:
                    heuristic = TextDirectionHeuristics.ANYRTL_LTR;
                    break;
                case 3:
                    heuristic = TextDirectionHeuristics.LTR;
                    break;
                case 4:
                    heuristic = TextDirectionHeuristics.RTL;
                    break;
                case 5:
                    heuristic = TextDirectionHeuristics.LOCALE;
                    break;
                case 6:
                    heuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR;
                    break;
                case 7:
                    heuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                    break;
                default:
                    if (fallbackFlag) {
                        heuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL;
                    } else {
                        heuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR;
                    }
                    break;
            }
        }
        return new PrecomputedTextCompat.Params.Builder(paint).setTextDirection(heuristic)
                .setBreakStrategy(breakByLinePreCheck).setHyphenationFrequency(hyphenCheck).build();
    }

    /**
     * Inserts a new alarm unless hasAlarmConflict reports a clash, in which case -7 is returned
     * without writing. Otherwise it returns the new row id, -1 when db.insert fails (insert
     * reports errors through its return value), or -7 on a constraint exception. alarmItem.alarmId
     * is not read; AUTOINCREMENT assigns the id.
     */
    public static long insertAlarm(Context context, AlarmItem alarmItem) {
        long newRowId;
        if (hasAlarmConflict(context, alarmItem)) {
            newRowId = -7;
            return newRowId;
        }
        SQLiteDatabase db = null;
        try {
            db = openAlarmDatabase(context);
            ContentValues values = new ContentValues();
            values.put("alarmHour", alarmItem.hour);
            values.put("alarmMinute", alarmItem.minute);
            values.put("alarmWeek", alarmItem.week);
            values.put("alarmChannelId", alarmItem.channelId);
            values.put("alarmState", alarmItem.state);
            values.put("autoWiFiEnabled", alarmItem.wifiEnabled);
            values.put("autoRecorderEnabled", alarmItem.recorderEnabled);
            values.put("playTimes", alarmItem.playTimes);
            values.put("alarmVolume", alarmItem.volume);
            values.put("createDate", Long.valueOf(alarmItem.createDate));
            newRowId = db.insert("Alarm", null, values);
            StringBuilder sb = new StringBuilder();
            sb.append("alarm insert result:");
            sb.append(newRowId);
            System.out.println(sb.toString());
        } catch (SQLiteConstraintException e1) {
            e1.printStackTrace();
            newRowId = -7;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return newRowId;
    }

    /**
     * Finds the soonest upcoming ring among the active alarms and formats it as abbreviated month,
     * day, hour and minute, for example "Mar05 07:30" in an English locale. Each alarm adds one
     * CalendarAlarm per checked weekday, or one for a one-off, to a TreeSet, and the first element
     * is taken, so ordering and duplicate removal follow CalendarAlarm's own comparison. Returns
     * "" when no alarm is active or on any error.
     */
    public static String getNextAlarmText(Context context) {
        String summary = "";
        TreeSet calendars = new TreeSet<>();
        try {
            ArrayList alarms = DatabaseHelper.getActiveAlarms(context);
            if (alarms != null && alarms.size() != 0) {
                String[] weekdays = context.getResources().getStringArray(R.array.alarmCategory);
                for (AlarmItem alarmItem : (ArrayList<AlarmItem>) alarms) {
                    int alarmHour = Integer.parseInt(alarmItem.hour);
                    int alarmMin = Integer.parseInt(alarmItem.minute);
                    Calendar nowCal = Calendar.getInstance();
                    long currTime = System.currentTimeMillis();
                    nowCal.setTimeInMillis(currTime);
                    // nowCal becomes today at the alarm's hour and minute, while targetCal below
                    // stays at the real current time. Comparing them tells whether today's ring is
                    // still ahead.
                    nowCal.set(11, alarmHour);
                    nowCal.set(12, alarmMin);
                    Calendar targetCal = Calendar.getInstance();
                    // Day of week with Monday as 1 and Sunday as 7
                    int targetDay = targetCal.get(7) - 1 != 0 ? targetCal.get(7) - 1 : 7;
                    String singleWeek = alarmItem.week;
                    if (singleWeek != null && singleWeek.trim().length() != 0) {
                        String[] weekdayArray = alarmItem.week.split(",");
                        boolean monIsChecked = false;
                        boolean tueIsChecked = false;
                        boolean wedIsChecked = false;
                        boolean thuIsChecked = false;
                        boolean friIsChecked = false;
                        boolean satIsChecked = false;
                        boolean sunIsChecked = false;
                        // Day names must equal an array entry exactly. A name not in the array
                        // checks no day.
                        for (String weekday : weekdayArray) {
                            if (weekday.equals(weekdays[0])) {
                                monIsChecked = true;
                            } else if (weekday.equals(weekdays[1])) {
                                tueIsChecked = true;
                            } else if (weekday.equals(weekdays[2])) {
                                wedIsChecked = true;
                            } else if (weekday.equals(weekdays[3])) {
                                thuIsChecked = true;
                            } else if (weekday.equals(weekdays[4])) {
                                friIsChecked = true;
                            } else if (weekday.equals(weekdays[5])) {
                                satIsChecked = true;
                            } else if (weekday.equals(weekdays[6])) {
                                sunIsChecked = true;
                            }
                        }
                        // Ring time still ahead today. A checked day equal to today gets 0 (the >=
                        // comparison), a later day this week gets the difference, and an earlier
                        // day wraps into next week. Example, today Wednesday (3): Wednesday gives
                        // 3-3=0, Friday 5-3=2, Monday 1+|3-7|=5.
                        if (nowCal.getTimeInMillis() > targetCal.getTimeInMillis()) {
                            if (monIsChecked) {
                                calendars.add(AlarmSettingActivity.createWeeklyAlarm(AlarmSettingActivity.calcAlarmTime(alarmHour, alarmMin, 1 >= targetDay ? 1 - targetDay : 1 + Math.abs(targetDay - 7)), weekdays[0], alarmItem));
                            }
                            if (tueIsChecked) {
                                calendars.add(AlarmSettingActivity.createWeeklyAlarm(AlarmSettingActivity.calcAlarmTime(alarmHour, alarmMin, 2 >= targetDay ? 2 - targetDay : 2 + Math.abs(targetDay - 7)), weekdays[1], alarmItem));
                            }
                            if (wedIsChecked) {
                                calendars.add(AlarmSettingActivity.createWeeklyAlarm(AlarmSettingActivity.calcAlarmTime(alarmHour, alarmMin, 3 >= targetDay ? 3 - targetDay : 3 + Math.abs(targetDay - 7)), weekdays[2], alarmItem));
                            }
                            if (thuIsChecked) {
                                calendars.add(AlarmSettingActivity.createWeeklyAlarm(AlarmSettingActivity.calcAlarmTime(alarmHour, alarmMin, 4 >= targetDay ? 4 - targetDay : 4 + Math.abs(targetDay - 7)), weekdays[3], alarmItem));
                            }
                            if (friIsChecked) {
                                calendars.add(AlarmSettingActivity.createWeeklyAlarm(AlarmSettingActivity.calcAlarmTime(alarmHour, alarmMin, 5 >= targetDay ? 5 - targetDay : 5 + Math.abs(targetDay - 7)), weekdays[4], alarmItem));
                            }
                            if (satIsChecked) {
                                calendars.add(AlarmSettingActivity.createWeeklyAlarm(AlarmSettingActivity.calcAlarmTime(alarmHour, alarmMin, 6 >= targetDay ? 6 - targetDay : 6 + Math.abs(targetDay - 7)), weekdays[5], alarmItem));
                            }
                            if (sunIsChecked) {
                                calendars.add(AlarmSettingActivity.createWeeklyAlarm(AlarmSettingActivity.calcAlarmTime(alarmHour, alarmMin, 7 >= targetDay ? 7 - targetDay : 7 + Math.abs(targetDay - 7)), weekdays[6], alarmItem));
                            }
                        } else {
                            // Ring time already passed today. The strict > sends today's own
                            // weekday to next week. Example, today Wednesday (3): Wednesday gives
                            // 3+|3-7|=7, Thursday 4-3=1, and Monday 1+4=5.
                            if (monIsChecked) {
                                calendars.add(AlarmSettingActivity.createWeeklyAlarm(AlarmSettingActivity.calcAlarmTime(alarmHour, alarmMin, 1 > targetDay ? 1 - targetDay : 1 + Math.abs(targetDay - 7)), weekdays[0], alarmItem));
                            }
                            if (tueIsChecked) {
                                calendars.add(AlarmSettingActivity.createWeeklyAlarm(AlarmSettingActivity.calcAlarmTime(alarmHour, alarmMin, 2 > targetDay ? 2 - targetDay : 2 + Math.abs(targetDay - 7)), weekdays[1], alarmItem));
                            }
                            if (wedIsChecked) {
                                calendars.add(AlarmSettingActivity.createWeeklyAlarm(AlarmSettingActivity.calcAlarmTime(alarmHour, alarmMin, 3 > targetDay ? 3 - targetDay : 3 + Math.abs(targetDay - 7)), weekdays[2], alarmItem));
                            }
                            if (thuIsChecked) {
                                calendars.add(AlarmSettingActivity.createWeeklyAlarm(AlarmSettingActivity.calcAlarmTime(alarmHour, alarmMin, 4 > targetDay ? 4 - targetDay : 4 + Math.abs(targetDay - 7)), weekdays[3], alarmItem));
                            }
                            if (friIsChecked) {
                                calendars.add(AlarmSettingActivity.createWeeklyAlarm(AlarmSettingActivity.calcAlarmTime(alarmHour, alarmMin, 5 > targetDay ? 5 - targetDay : 5 + Math.abs(targetDay - 7)), weekdays[4], alarmItem));
                            }
                            if (satIsChecked) {
                                calendars.add(AlarmSettingActivity.createWeeklyAlarm(AlarmSettingActivity.calcAlarmTime(alarmHour, alarmMin, 6 > targetDay ? 6 - targetDay : 6 + Math.abs(targetDay - 7)), weekdays[5], alarmItem));
                            }
                            if (sunIsChecked) {
                                calendars.add(AlarmSettingActivity.createWeeklyAlarm(AlarmSettingActivity.calcAlarmTime(alarmHour, alarmMin, 7 > targetDay ? 7 - targetDay : 7 + Math.abs(targetDay - 7)), weekdays[6], alarmItem));
                            }
                        }
                    } else if (nowCal.getTimeInMillis() > targetCal.getTimeInMillis()) {
                        // One-off alarm still ahead today, so calcAlarmTime gets 0.
                        calendars.add(AlarmSettingActivity.createOnceAlarm(AlarmSettingActivity.calcAlarmTime(alarmHour, alarmMin, 0), alarmItem));
                    } else {
                        // One-off alarm already past today. nextDay is targetDay + 1, so dayOffset
                        // comes out as 1 for every weekday; for example Sunday (7) gives 8-7=1,
                        // meaning tomorrow.
                        int nextDay = targetDay + 1;
                        int dayOffset;
                        if (nextDay > targetDay) {
                            dayOffset = nextDay - targetDay;
                        } else {
                            targetDay -= 7;
                            dayOffset = nextDay + Math.abs(targetDay);
                        }
                        calendars.add(AlarmSettingActivity.createOnceAlarm(AlarmSettingActivity.calcAlarmTime(alarmHour, alarmMin, dayOffset), alarmItem));
                    }
                }
                // If nothing was added, for example when a weekly alarm's day names match no array
                // entry, first() throws NoSuchElementException and the catch returns the empty
                // summary.
                CalendarAlarm alarm = (CalendarAlarm) calendars.first();
                return String.format("%tb%<td %<tH:%<tM", alarm.calendar);
            }
            return summary;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return summary;
    }

    /**
     * True when any one-off alarm (empty alarmWeek) already uses this hour and minute. Repeating
     * alarms are tested with this because they clash with such a one-off whatever day it rings.
     * The database stays open for the caller.
     */
    public static boolean hasOnceConflict(SQLiteDatabase db, AlarmItem item) {
        boolean isConflict = false;
        try {
            Cursor cursor;
            String sql = "Select * from Alarm Where alarmHour=? and alarmMinute=? and alarmWeek=''";
            String[] selectionArgs = new String[] { item.hour, item.minute };
            cursor = db.rawQuery(sql, selectionArgs);
            if (cursor.moveToFirst()) {
                System.out.println("----isConflict once");
                isConflict = true;
            }
            cursor.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return isConflict;
    }

    /**
     * Loads one alarm by _id, reading columns by position in the order openAlarmDatabase creates
     * them. Returns null when the id is absent or on error, closing cursor and database either
     * way.
     */
    public static AlarmItem getAlarm(Context context, int alarmId) {
        AlarmItem item = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = openAlarmDatabase(context);
            String sql = "Select * from Alarm where _id=?";
            String[] selectionArgs = new String[] { String.valueOf(alarmId) };
            cursor = db.rawQuery(sql, selectionArgs);
            if (cursor.moveToFirst()) {
                item = new AlarmItem();
                item.alarmId = cursor.getInt(0);
                item.hour = cursor.getString(1);
                item.minute = cursor.getString(2);
                item.week = cursor.getString(3);
                item.channelId = cursor.getString(4);
                item.state = cursor.getString(5);
                item.wifiEnabled = cursor.getString(6);
                item.recorderEnabled = cursor.getString(7);
                item.playTimes = cursor.getString(8);
                item.volume = cursor.getString(9);
                item.createDate = cursor.getLong(10);
            }
        } catch (Exception e) {
            e.printStackTrace();
            item = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return item;
    }

    /**
     * Returns alarms whose alarmState is the text "true". It returns null rather than an empty
     * list when none match or on error, and getNextAlarmText checks for both.
     */
    public static ArrayList getActiveAlarms(Context context) {
        ArrayList alarms = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = openAlarmDatabase(context);
            ArrayList<AlarmItem> found = new ArrayList<>();
            cursor = db.rawQuery("Select * from Alarm where alarmState=?", new String[] { "true" });
            while (cursor.moveToNext()) {
                AlarmItem item = new AlarmItem();
                item.alarmId = cursor.getInt(0);
                item.hour = cursor.getString(1);
                item.minute = cursor.getString(2);
                item.week = cursor.getString(3);
                item.channelId = cursor.getString(4);
                item.state = cursor.getString(5);
                item.wifiEnabled = cursor.getString(6);
                item.recorderEnabled = cursor.getString(7);
                item.playTimes = cursor.getString(8);
                item.volume = cursor.getString(9);
                item.createDate = cursor.getLong(10);
                found.add(item);
            }
            // An empty result stays null, so callers can test null alone for "no active alarm".
            if (found.size() > 0) {
                alarms = found;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            alarms = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return alarms;
    }

    /**
     * Unlike getActiveAlarms, this returns an empty list for an empty table and null only on
     * error.
     */
    public static ArrayList getAllAlarms(Context context) {
        ArrayList<AlarmItem> alarms = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = openAlarmDatabase(context);
            cursor = db.rawQuery("Select * from Alarm", null);
            while (cursor.moveToNext()) {
                AlarmItem item = new AlarmItem();
                item.alarmId = cursor.getInt(0);
                item.hour = cursor.getString(1);
                item.minute = cursor.getString(2);
                item.week = cursor.getString(3);
                item.channelId = cursor.getString(4);
                item.state = cursor.getString(5);
                item.wifiEnabled = cursor.getString(6);
                item.recorderEnabled = cursor.getString(7);
                item.playTimes = cursor.getString(8);
                item.volume = cursor.getString(9);
                item.createDate = cursor.getLong(10);
                alarms.add(item);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            alarms = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return alarms;
    }

    /**
     * Below API 21 the decision is rebuilt here: a tag_transition_group value of true, a
     * background, or a transition name each make the group count as a transition group. A tag of
     * false alone does not override the other two tests.
     */
    public static boolean isTransitionGroup(ViewGroup viewGroup) {
        if (Build.VERSION.SDK_INT >= 21) {
            return viewGroup.isTransitionGroup();
        }
        Boolean tagValue = (Boolean) viewGroup.getTag(R.id.tag_transition_group);
        if ((tagValue != null && tagValue) || (viewGroup.getBackground() != null) || (ViewCompat.getTransitionName(viewGroup) != null)) {
            return true;
        }
        return false;
    }

    /**
     * Reports the Wi-Fi adapter state, not whether a network is joined. WIFI_STATE_ENABLED (3) or
     * WIFI_STATE_ENABLING (2) give true even when no access point is connected.
     */
    public static boolean isWifiConnected(Context context) {
        WifiManager wifiManager;
        try {
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
            if (wifiManager.getWifiState() == 3 || wifiManager.getWifiState() == 2) {
                System.out.println("WiFi is Enabled");
                return true;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return false;
    }

    /**
     * For use after a host lookup fails. When no network is active it posts message code 501
     * through MainActivity.sendHandlerMessage, and isNetworkAvailable has already stored the
     * offline state by then.
     */
    public static void handleUnknownHost(Context context) {
        try {
            if (!DatabaseHelper.isNetworkAvailable(context)) {
                MainActivity.sendHandlerMessage(501);
            }
        } catch (Exception e) {
            System.out.println("NetworkUnavailable");
        }
    }

    public static void prepareInputConnection(View view, EditorInfo outAttrs, InputConnection connection) {
        if (connection != null && outAttrs.hintText == null) {
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            }
        }
    }

    /**
     * True when RadioChannel holds a row with this ChannelID. Errors give false.
     */
    public static boolean isSaved(Context context, String channelId) {
        boolean isSaved = false;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = new ChannelDbHelper(context).getReadableDatabase();
            String sql = "select ChannelName from RadioChannel where ChannelID=?";
            String[] selectionArgs = new String[] { channelId };
            cursor = db.rawQuery(sql, selectionArgs);
            if (cursor.moveToFirst()) {
                isSaved = true;
            }
            cursor.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return isSaved;
    }

    /**
     * API 23 and up use the public setter. API 21 and 22 write the private mOverlapAnchor field
     * through reflection, looked up once. Below 21 nothing happens.
     */
    public static void setOverlapAnchor(PopupWindow popupWindow, boolean overlapAnchor) {
        int i = Build.VERSION.SDK_INT;
        if (i >= 23) {
            popupWindow.setOverlapAnchor(overlapAnchor);
        } else if (i >= 21) {
            if (!overlapAnchorResolved) {
                try {
                    Field field = PopupWindow.class.getDeclaredField("mOverlapAnchor");
                    overlapAnchorField = field;
                    field.setAccessible(true);
                } catch (NoSuchFieldException e1) {
                    Log.i("PopupWindowCompatApi21", "Could not fetch mOverlapAnchor field from PopupWindow", e1);
                }
                overlapAnchorResolved = true;
            }
            Field field2 = overlapAnchorField;
            if (field2 != null) {
                try {
                    // The boolean is boxed for Field.set. A failure is only logged, and the window
                    // keeps its previous setting.
                    field2.set(popupWindow, overlapAnchor);
                } catch (IllegalAccessException e2) {
                    Log.i("PopupWindowCompatApi21", "Could not set overlap anchor field in PopupWindow", e2);
                }
            }
        }
    }

    /**
     * Before API 23 only the overload that takes a Context exists, so the view's own context is
     * passed.
     */
    public static void setTextAppearanceCompat(TextView textView, int resId) {
        if (Build.VERSION.SDK_INT >= 23) {
            textView.setTextAppearance(resId);
        } else {
            textView.setTextAppearance(textView.getContext(), resId);
        }
    }

    public static String getUserAgentTitle(Context context) {
        return context.getString(R.string.normal_useragent_title);
    }

    /**
     * Returns 1 when any connected network is not of mobile type (0), 2 when only mobile networks
     * are connected, and 0 when none is connected or on error. From API 21 all networks are
     * scanned, so Wi-Fi together with mobile gives 1. Below that, only the active network decides.
     */
    public static int getNetworkType(Context context) {
        int type = 0;
        try {
            ConnectivityManager cManager = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo tempInfo;
            if (Build.VERSION.SDK_INT >= 21) {
                Network[] nets = cManager.getAllNetworks();
                boolean isMobileExisted = false;
                boolean isWiFiExisted = false;
                Network[] arrayOfNetwork = nets;
                int length = arrayOfNetwork.length;
                for (int i = 0; i < length; i++) {
                    Network net = arrayOfNetwork[i];
                    tempInfo = cManager.getNetworkInfo(net);
                    if (tempInfo != null && tempInfo.isConnected()) {
                        if (tempInfo.getType() == 0) {
                            isMobileExisted = true;
                        } else {
                            isWiFiExisted = true;
                        }
                    }
                }
                // A non-mobile connection, Wi-Fi or another type, takes precedence over mobile.
                // type stays 0 when neither flag was set.
                if (!isWiFiExisted) {
                    if (isMobileExisted) {
                        type = 2;
                    }
                } else {
                    type = 1;
                }
            } else {
                NetworkInfo tempInfo2 = cManager.getActiveNetworkInfo();
                if (tempInfo2 == null || !tempInfo2.isConnected()) {
                } else if (tempInfo2.getType() == 0) {
                    type = 2;
                } else {
                    type = 1;
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return type;
    }

    /**
     * Prints total memory, available memory, the low-memory flag and the low-memory threshold into
     * the four placeholders of the message, dividing byte counts by 1,000,000. For example,
     * 3,900,000,000 bytes prints as 3900. Failures are only printed.
     */
    public static void logMemoryInfo(Context context) {
        try {
            String message = "總記憶體: %dM, 可用記憶體: %dM, 是否處於低記憶體執行: %b, 當可用記憶體低於 %dM 就當成低記憶體運行.%n";
            Object[] args = new Object[4];
            ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            args[0] = Long.valueOf(memoryInfo.totalMem / 1000000L);
            args[1] = Long.valueOf(memoryInfo.availMem / 1000000L);
            args[2] = Boolean.valueOf(memoryInfo.lowMemory);
            args[3] = Long.valueOf(memoryInfo.threshold / 1000000L);
            System.out.printf(message, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the current network type and, in place of an SSID, a time-based marker: the last 8
     * digits of the millisecond clock, so a 13-digit time keeps its final 8 characters. When the
     * network returns, updateNetworkState writes a real label, and handlePlayingNetworkChange
     * compares the two.
     */
    public static void recordOfflineNetwork(Context context) {
        String offlineId = String.valueOf(System.currentTimeMillis());
        offlineId = offlineId.substring(offlineId.length() - 8);
        int networkType = DatabaseHelper.getNetworkType(context);
        AppPreferences.getPreferences(context).putInt(networkType, "currentNetworkType");
        AppPreferences.getPreferences(context).putString("currentWiFiSSID", offlineId);
    }

    /**
     * Sets the distance from the view's top to the first baseline. Before API 28 this becomes top
     * padding: the height plus the font top (or ascent when font padding is off), which is
     * negative. Example: height 40 with ascent -28 gives padding 12. A height no larger than that
     * extent leaves padding unchanged. A negative height throws IllegalArgumentException.
     */
    public static void setFirstBaselineToTop(TextView textView, int firstBaselineToTopHeight) {
        DatabaseHelper.checkNonNegative(firstBaselineToTopHeight);
        if (Build.VERSION.SDK_INT >= 28) {
            textView.setFirstBaselineToTopHeight(firstBaselineToTopHeight);
        } else {
            Paint.FontMetricsInt fontMetrics = textView.getPaint().getFontMetricsInt();
            // top and ascent sit above the baseline and are negative, so adding one subtracts its
            // size.
            final int fontMetricsTop = textView.getIncludeFontPadding() ? fontMetrics.top : fontMetrics.ascent;
            if (firstBaselineToTopHeight > Math.abs(fontMetricsTop)) {
                int paddingLeft = textView.getPaddingLeft();
                firstBaselineToTopHeight += fontMetricsTop;
                int paddingRight = textView.getPaddingRight();
                int paddingBottom = textView.getPaddingBottom();
                textView.setPadding(paddingLeft, firstBaselineToTopHeight, paddingRight, paddingBottom);
            }
        }
    }

    /**
     * Bottom padding becomes the height minus the font bottom (or descent when font padding is
     * off), on every API level. Example: height 20 with descent 7 gives padding 13. A height no
     * larger than that extent leaves padding unchanged, and a negative height throws.
     */
    public static void setLastBaselineToBottom(TextView textView, int lastBaselineToBottomHeight) {
        DatabaseHelper.checkNonNegative(lastBaselineToBottomHeight);
        Paint.FontMetricsInt fontMetrics = textView.getPaint().getFontMetricsInt();
        final int fontMetricsBottom = textView.getIncludeFontPadding() ? fontMetrics.bottom : fontMetrics.descent;
        if (lastBaselineToBottomHeight > Math.abs(fontMetricsBottom)) {
            int paddingTop = textView.getPaddingTop();
            int paddingRight = textView.getPaddingRight();
            lastBaselineToBottomHeight -= fontMetricsBottom;
            textView.setPadding(textView.getPaddingLeft(), paddingTop, paddingRight, lastBaselineToBottomHeight);
        }
    }

    /**
     * The message comes first, then the condition; a false condition throws
     * IllegalArgumentException with that message.
     */
    public static void checkArgument(String errorMessage, boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    public static void checkNonNegative(int value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkNotNull(Object object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * Records a channel's id and name in the Recorder table of RECDB.db3, creating the table if
     * needed. An id already present keeps its first stored name. SQL errors are ignored, and
     * cursor and database are closed in finally.
     */
    public static void saveRecorderChannel(Context context, String id, String name) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = context.openOrCreateDatabase("RECDB.db3", 0, null);
            String sql = "CREATE TABLE IF NOT EXISTS Recorder(ChannelID nvarchar(30) unique,ChannelName nvarchar(255));";
            db.execSQL(sql);
            String sql2 = "select ChannelID from Recorder Where ChannelID=?";
            String[] selectionArgs = new String[] { id };
            cursor = db.rawQuery(sql2, selectionArgs);
            // The explicit lookup comes before the insert, since the unique ChannelID column would
            // make a duplicate insert throw.
            if (!cursor.moveToNext()) {
                String sql3 = "insert into Recorder values(?,?)";
                String[] insertArgs = new String[] { id, name };
                db.execSQL(sql3, insertArgs);
            }
        } catch (SQLException ignored) {
            // database errors are silently ignored
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Below API 21 nothing happens. Otherwise this package gets read and write access (flags 3) to
     * the URI, and the grant is made persistable through the content resolver so it outlasts a
     * restart. Failures are only printed.
     */
    public static void requestUriPermission(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        try {
            context.grantUriPermission(context.getPackageName(), uri, 3);
            context.getContentResolver().takePersistableUriPermission(uri, 3);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Appends each distinct CategoryName from RadioChannel to the caller's list, then sorts the
     * whole list with ChannelComparator(7), including entries it held before. On error, names
     * added so far stay in the list unsorted.
     */
    public static void loadGroupNames(Context context, ArrayList categoryList) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = new ChannelDbHelper(context).getReadableDatabase();
            String sql = "select CategoryName from RadioChannel Group By CategoryName";
            String[] selectionArgs = null;
            cursor = db.rawQuery(sql, selectionArgs);
            while (cursor.moveToNext()) {
                categoryList.add(cursor.getString(0));
            }
            Collections.sort(categoryList, new ChannelComparator(7));
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Looks a channel up in four steps and stops at the first row found: FavoriteChannel by id,
     * RadioChannel by id, then the first FavoriteChannel row, then the first RadioChannel row. An
     * unknown id therefore still returns some channel when either table has rows. Null comes back
     * only when both tables are empty or on error.
     */
    public static BaseChannel getChannel(Context context, String channelId) {
        int initialValue = ChannelDbHelper.initialValue;
        // Select * relies on FavoriteChannel's first six columns having the order that
        // readRadioChannel reads by position.
        String favoriteSql = "Select * from FavoriteChannel where ChannelID=?";
        String radioSql = "select CountryCode,CategoryName,ChannelID,ChannelName,ChannelMMS,ChannelType from RadioChannel where ChannelID=?";
        String favoriteFirstSql = String.format("select CountryCode,CategoryName,ChannelID,ChannelName,ChannelMMS,ChannelType,LST_Update from %s limit 1", "FavoriteChannel");
        String radioFirstSql = String.format("select CountryCode,CategoryName,ChannelID,ChannelName,ChannelMMS,ChannelType from %s limit 1", "RadioChannel");
        BaseChannel favChannel = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = new ChannelDbHelper(context).getReadableDatabase();
            cursor = db.rawQuery(favoriteSql, new String[] { channelId });
            favChannel = DatabaseHelper.readRadioChannel(cursor);
            if (favChannel == null) {
                cursor.close();
                cursor = db.rawQuery(radioSql, new String[] { channelId });
                favChannel = DatabaseHelper.readRadioChannel(cursor);
                if (favChannel == null) {
                    cursor.close();
                    cursor = db.rawQuery(favoriteFirstSql, null);
                    favChannel = DatabaseHelper.readRadioChannel(cursor);
                    if (favChannel == null) {
                        cursor.close();
                        cursor = db.rawQuery(radioFirstSql, null);
                        favChannel = DatabaseHelper.readRadioChannel(cursor);
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return favChannel;
    }

    /**
     * Reads the first row by position: country, category, id, name, MMS, type. The cursor is left
     * open for the caller. Returns null for an empty cursor.
     */
    public static BaseChannel readRadioChannel(Cursor cursor) {
        if (cursor.moveToFirst()) {
            BaseChannel channel = new BaseChannel();
            channel.setCountryCode(cursor.getString(0));
            channel.setCategoryName(cursor.getString(1));
            channel.setChannelID(cursor.getString(2));
            channel.setChannelName(cursor.getString(3));
            channel.setChannelMMS(cursor.getString(4));
            channel.setChannelType(cursor.getString(5));
            return channel;
        }
        return null;
    }

    /**
     * Finds a display name for a channel id. It tries the recorded name in RECDB.db3 first, then
     * RadioChannel, then favorites, and otherwise returns the id itself. Each name is cut at the
     * first hyphen, so "News-FM" gives "News".
     */
    public static String resolveTitle(Context context, String channelId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = context.openOrCreateDatabase("RECDB.db3", 0, null);
            String sql = "CREATE TABLE IF NOT EXISTS Recorder(ChannelID nvarchar(30) unique,ChannelName nvarchar(255));";
            db.execSQL(sql);
            String sql2 = "Select ChannelName from Recorder where ChannelId=?";
            String[] selectionArgs = new String[] { channelId };
            cursor = db.rawQuery(sql2, selectionArgs);
            if (cursor.moveToFirst()) {
                // Returning from inside the try still runs finally, so cursor and database are
                // closed.
                return cursor.getString(0).split("-")[0];
            }
        } catch (SQLException e1) {
            e1.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        try {
            BaseChannel channel = DatabaseHelper.getRadioChannel(context, channelId);
            if (channel != null) {
                return channel.getChannelName().split("-")[0];
            }
            channel = FavoriteChannelStore.findFavorite(context, channelId);
            if (channel != null) {
                return channel.getChannelName().split("-")[0];
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return channelId;
    }

    /**
     * Sets the music stream (3) to the given index with no flags, so no volume panel is shown.
     * Failures are only printed.
     */
    public static void setAlarmVolume(Context context, int volume) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService("audio");
            audioManager.setStreamVolume(3, volume, 0);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Stores the network type and a label for the connection in preferences. The label is the SSID
     * when Wi-Fi is connected with the supplicant COMPLETED; INIT_SSID when Wi-Fi is up without a
     * known SSID, or when nothing is connected; CONN_SSID for another active connection; and
     * EXCEPTION_SSID on error. handlePlayingNetworkChange compares these values before and after a
     * change.
     */
    public static void updateNetworkState(Context context) {
        String ssid = "INIT_SSID";
        int netType = DatabaseHelper.getNetworkType(context);
        AppPreferences.getPreferences(context).putInt(netType, "currentNetworkType");
        try {
            ConnectivityManager cManager = (ConnectivityManager) context.getSystemService("connectivity");
            // Network type 1 is Wi-Fi. Connecting counts as well, so a half-joined Wi-Fi is
            // checked through WifiManager.
            NetworkInfo tempInfo = cManager.getNetworkInfo(1);
            if (tempInfo == null || !tempInfo.isConnectedOrConnecting()) {
                tempInfo = cManager.getActiveNetworkInfo();
                if (tempInfo == null || !tempInfo.isConnectedOrConnecting()) {
                    ssid = "INIT_SSID";
                } else {
                    ssid = "CONN_SSID";
                }
            } else {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo == null || TextUtils.isEmpty(wifiInfo.getSSID()) || wifiInfo.getSupplicantState() != SupplicantState.COMPLETED) {
                    ssid = "INIT_SSID";
                } else {
                    ssid = wifiInfo.getSSID();
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            ssid = "EXCEPTION_SSID";
        }
        AppPreferences.getPreferences(context).putString("currentWiFiSSID", ssid);
    }

    /**
     * Writes the Factory2 straight into LayoutInflater's private mFactory2 field, bypassing the
     * public setter, which refuses a second factory. The field is looked up once per process. A
     * missing field is logged and then skipped on every call.
     */
    public static void forceSetFactory2(LayoutInflater inflater, LayoutInflater.Factory2 factory) {
        if (!factory2Resolved) {
            try {
                Field field = LayoutInflater.class.getDeclaredField("mFactory2");
                factory2Field = field;
                field.setAccessible(true);
            } catch (NoSuchFieldException e1) {
                Log.e("LayoutInflaterCompatHC", "forceSetFactory2 Could not find field 'mFactory2' on class " + LayoutInflater.class.getName() + "; inflation may have unexpected results.", e1);
            }
            factory2Resolved = true;
        }
        Field field2 = factory2Field;
        if (field2 != null) {
            try {
                field2.set(inflater, factory);
            } catch (IllegalAccessException e2) {
                Log.e("LayoutInflaterCompatHC", "forceSetFactory2 could not set the Factory2 on LayoutInflater " + inflater + "; inflation may have unexpected results.", e2);
            }
        }
    }

    /**
     * True when the active network is connected or connecting. Otherwise recordOfflineNetwork runs
     * as a side effect and stores the offline state. Errors give false without storing anything.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;
        try {
            ConnectivityManager cManager = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo tempInfo = cManager.getActiveNetworkInfo();
            if (tempInfo != null && tempInfo.isConnectedOrConnecting()) {
                isAvailable = true;
            } else {
                DatabaseHelper.recordOfflineNetwork(context);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return isAvailable;
    }

    /**
     * Below API 21 only buttons implementing TintableCompoundButton can be tinted; other buttons
     * are left unchanged.
     */
    public static void setButtonTintList(CompoundButton view, ColorStateList tintList) {
        if (Build.VERSION.SDK_INT >= 21) {
            view.setButtonTintList(tintList);
        } else if (view instanceof TintableCompoundButton) {
            ((TintableCompoundButton) view).setSupportButtonTintList(tintList);
        }
    }

    /**
     * Clears the unthemed entries held by a hidden ThemedResourceCache instance. The class and its
     * mUnthemedEntries field are each looked up once. If either is missing, or the value cannot be
     * read or is null, the method returns without changes.
     */
    public static void flushThemedResourceCache(Object cache) {
        if (!themedResourceCacheResolved) {
            try {
                themedResourceCacheClass = Class.forName("android.content.res.ThemedResourceCache");
            } catch (ClassNotFoundException e1) {
                Log.e("ResourcesFlusher", "Could not find ThemedResourceCache class", e1);
            }
            themedResourceCacheResolved = true;
        }
        Class clazz = themedResourceCacheClass;
        if (clazz == null) {
            return;
        }
        if (!unthemedEntriesResolved) {
            try {
                Field field = clazz.getDeclaredField("mUnthemedEntries");
                unthemedEntriesField = field;
                field.setAccessible(true);
            } catch (NoSuchFieldException e1) {
                Log.e("ResourcesFlusher", "Could not retrieve ThemedResourceCache#mUnthemedEntries field", e1);
            }
            unthemedEntriesResolved = true;
        }
        Field field2 = unthemedEntriesField;
        if (field2 == null) {
            return;
        }
        LongSparseArray entries;
        try {
            entries = (LongSparseArray) field2.get(cache);
        } catch (IllegalAccessException e2) {
            Log.e("ResourcesFlusher", "Could not retrieve value from ThemedResourceCache#mUnthemedEntries", e2);
            entries = null;
        }
        if (entries != null) {
            LongSparseArrayUtil.clearArray(entries);
        }
    }

    /**
     * Clears the caller's ContentValues, fills it with all six channel columns and inserts one
     * RadioChannel row. The caller keeps ownership of both db and cv. The row id db.insert
     * returns, -1 on failure, is not passed back.
     */
    public static void insertChannel(SQLiteDatabase db, ContentValues cv, RadioChannel channel) {
        try {
            cv.clear();
            cv.put("CountryCode", channel.getCountryCode());
            cv.put("CategoryName", channel.getCategoryName());
            cv.put("ChannelID", channel.getChannelID());
            cv.put("ChannelName", channel.getChannelName());
            cv.put("ChannelMMS", channel.getChannelMMS());
            cv.put("ChannelType", channel.getChannelType());
            int initialValue = ChannelDbHelper.initialValue;
            db.insert("RadioChannel", "", cv);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Same query as the second step of getChannel, but it returns a RadioChannel. Null comes back
     * when the id is absent or on error.
     */
    public static RadioChannel getRadioChannel(Context context, String channelId) {
        RadioChannel mainRadioChannel = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = new ChannelDbHelper(context).getReadableDatabase();
            String sql = "select CountryCode,CategoryName,ChannelID,ChannelName,ChannelMMS,ChannelType from RadioChannel where ChannelID=?";
            String[] selectionArgs = new String[] { channelId };
            cursor = db.rawQuery(sql, selectionArgs);
            if (cursor.moveToFirst()) {
                mainRadioChannel = new RadioChannel();
                mainRadioChannel.setCountryCode(cursor.getString(0));
                mainRadioChannel.setCategoryName(cursor.getString(1));
                mainRadioChannel.setChannelID(cursor.getString(2));
                mainRadioChannel.setChannelName(cursor.getString(3));
                mainRadioChannel.setChannelMMS(cursor.getString(4));
                mainRadioChannel.setChannelType(cursor.getString(5));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            mainRadioChannel = null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return mainRadioChannel;
    }

    /**
     * Steps to the next favorite. Positions are 1-based, so with 3 favorites position 3 wraps to
     * 1, and a stored 0 moves to 1. The stored playback state is reset before the new channel is
     * saved and playback restarts. With no favorites, it replays the current channel if one is set
     * and otherwise stops.
     */
    public static void nextFavoriteChannel(Context context) {
        try {
            int favCount = FavoriteChannelStore.getFavoriteCount(context);
            if (favCount == 0) {
                String channelId = AppPreferences.getCurrentChannelId(context);
                if (channelId != null && channelId.trim().length() != 0) {
                    NetworkChangeReceiver.startRadioPlayDefault(context);
                } else {
                    NetworkChangeReceiver.stopRadioDelayed(context);
                }
            } else {
                int currPos = AppPreferences.getPreferences(context).getInt(0, "favoritePosition");
                int nextPos = currPos;
                nextPos++;
                if (nextPos > favCount) {
                    nextPos = 1;
                }
                AppPreferences.getPreferences(context).putInt(nextPos, "favoritePosition");
                // These resets run before the new selection is saved, so startRadioPlayDefault
                // below sees only the new channel's state.
                AppPreferences.setStreamUrl(context, "");
                AppPreferences.resetPlayback(context);
                AppPreferences.setAutoPlay(context, false);
                AppPreferences.setLastPosition(context, 0L);
                AppPreferences.setLastSource(context, null);
                int pos = nextPos;
                BaseChannel mainRadioChannel = FavoriteChannelStore.getFavoriteAt(context, pos);
                // If no favorite exists at that position, the earlier selection stays saved and
                // playback restarts on it.
                if (mainRadioChannel != null) {
                    AppPreferences.setPlayMode(context, 1);
                    AppPreferences.setPlayEnabled(context, true);
                    AppPreferences.saveChannelSelection(context, "R", mainRadioChannel.getChannelMMS(), mainRadioChannel.getChannelName(), mainRadioChannel.getChannelType(), mainRadioChannel.getChannelID());
                }
                NetworkChangeReceiver.startRadioPlayDefault(context);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Steps back one favorite, wrapping from 1 to the last. A stored position out of range also
     * goes to the last. Example with 3 favorites: stored 1 gives 0, which becomes 3; stored 5
     * gives 4, which also becomes 3.
     */
    public static void previousFavoriteChannel(Context context) {
        try {
            int favCount = FavoriteChannelStore.getFavoriteCount(context);
            if (favCount == 0) {
                String channelId = AppPreferences.getCurrentChannelId(context);
                if (channelId != null && channelId.trim().length() != 0) {
                    NetworkChangeReceiver.startRadioPlayDefault(context);
                } else {
                    NetworkChangeReceiver.stopRadioDelayed(context);
                }
            } else {
                int currPos = AppPreferences.getPreferences(context).getInt(0, "favoritePosition");
                int prevPos = currPos;
                prevPos--;
                if (prevPos < 1 || prevPos > favCount) {
                    prevPos = favCount;
                }
                AppPreferences.getPreferences(context).putInt(prevPos, "favoritePosition");
                AppPreferences.setStreamUrl(context, "");
                AppPreferences.resetPlayback(context);
                AppPreferences.setAutoPlay(context, false);
                AppPreferences.setLastPosition(context, 0L);
                AppPreferences.setLastSource(context, null);
                int pos = prevPos;
                BaseChannel mainRadioChannel = FavoriteChannelStore.getFavoriteAt(context, pos);
                if (mainRadioChannel != null) {
                    AppPreferences.setPlayMode(context, 1);
                    AppPreferences.setPlayEnabled(context, true);
                    AppPreferences.saveChannelSelection(context, "R", mainRadioChannel.getChannelMMS(), mainRadioChannel.getChannelName(), mainRadioChannel.getChannelType(), mainRadioChannel.getChannelID());
                }
                NetworkChangeReceiver.startRadioPlayDefault(context);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The caller owns the returned writable database and must close it.
     */
    public static SQLiteDatabase openDatabase(Context context) {
        return new ChannelDbHelper(context).getWritableDatabase();
    }

    /**
     * Returns the channels of one category with only id, name and type filled; country, category
     * and MMS are set to empty strings. The list is sorted by RadioChannel's natural order. It is
     * empty when nothing matches or on error, and db stays open for the caller.
     */
    public static ArrayList getChannelsByGroup(SQLiteDatabase db, String category) {
        int initialValue = ChannelDbHelper.initialValue;
        ArrayList channelList = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery("select CountryCode,CategoryName,ChannelID,ChannelName,ChannelMMS,ChannelType from RadioChannel where CategoryName=? ", new String[] { category });
            while (cursor.moveToNext()) {
                BaseChannel tempChannel = new RadioChannel();
                tempChannel.setCountryCode("");
                tempChannel.setCategoryName("");
                tempChannel.setChannelID(cursor.getString(2));
                tempChannel.setChannelName(cursor.getString(3));
                tempChannel.setChannelMMS("");
                tempChannel.setChannelType(cursor.getString(5));
                channelList.add(tempChannel);
            }
            cursor.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Collections.sort(channelList);
        return channelList;
    }

    /**
     * Instance callbacks start here. Those without a body must be supplied by a subclass; the rest
     * default to returning 0 or doing nothing.
     */
    public abstract boolean shouldCapture(View view, int pointerId);

    public int getHorizontalRange(View view) {
        return 0;
    }

    public int getVerticalRange() {
        return 0;
    }

    public void onEdgeStarted(int edges, int pointerId) {
    }

    public void onReset() {
    }

    public abstract void onFailure(Throwable error);

    public abstract int clampHorizontal(View view, int left);

    public abstract int clampVertical(View view, int top);

    public void onCaptured(View view, int pointerId) {
    }

    public abstract void onStateChanged(int state);

    public abstract void onPositionChanged(View view, int left, int top);

    public abstract void onReleased(View view, float xVelocity, float yVelocity);

    public abstract Object parseResult(Intent intent, int resultCode);

    /**
     * True when the only connection is a mobile one (getNetworkType 2).
     */
    public static boolean isMobileNetwork(Context context) {
        // When Wi-Fi and mobile are both connected, getNetworkType gives 1, so this returns false.
        return DatabaseHelper.getNetworkType(context) == 2;
    }

    /**
     * Deletes what the app keeps in its cache directory; the directory itself stays. Failures are
     * only printed.
     */
    public static void clearCache(Context context) {
        try {
            DatabaseHelper.deleteContents(context.getCacheDir());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Deletes in post-order: a subdirectory is emptied before its own delete, because File.delete
     * fails on a non-empty directory. listFiles returns null for a non-directory or on an I/O
     * error, which ends that branch.
     */
    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                DatabaseHelper.deleteContents(file);
            }
            file.delete();
        }
    }

    /**
     * Stores the network now in use (see updateNetworkState) before playback is retried, so the
     * network changes that follow are compared with it.
     */
    public static void refresh(Context context) {
        DatabaseHelper.updateNetworkState(context);
    }

    /**
     * Handles a connectivity broadcast while playing. With no network left, a replay is scheduled
     * for when it returns; on another network (type or SSID differing from the stored ones)
     * playback restarts on it; on the same network nothing is done.
     */
    public static void handlePlayingNetworkChange(Context context) {
        try {
            // The old type and SSID are read before updateNetworkState overwrites them.
            int lastType = AppPreferences.getPreferences(context).getInt(0, "currentNetworkType");
            String lastSsid = "";
            try {
                // If reading the old SSID fails it stays "", so any stored new SSID other than ""
                // counts as a change.
                lastSsid = AppPreferences.getPreferences(context).getString("currentWiFiSSID");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            DatabaseHelper.updateNetworkState(context);
            int netType = AppPreferences.getPreferences(context).getInt(0, "currentNetworkType");
            String ssid = AppPreferences.getPreferences(context).getString("currentWiFiSSID");
            // Type 0 means getNetworkType found no connected network.
            if (netType == 0) {
                NetworkChangeReceiver.playAfterNetFail(context);
            } else if (netType != lastType || !ssid.equals(lastSsid)) {
                NetworkChangeReceiver.startRadioPlayDefault(context);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Counts a play that reached the ready state in "playTimes", the count the rating request
     * follows, and clears the run of failed plays.
     */
    public static void onPlaybackStarted(Context context) {
        // The count is read and written back as two separate preference calls, so it grows by
        // exactly one per call.
        int playTimes = AppPreferences.getPreferences(context).getInt(0, "playTimes");
        AppPreferences.getPreferences(context).putInt(playTimes + 1, "playTimes");
        DatabaseHelper.setUnListenTimes(context, 0);
    }

    /**
     * Counts a play that ended in a player error.
     */
    public static void onPlaybackStopped(Context context) {
        // Example: a stored 2 becomes 3. The next successful start resets it to 0 through
        // onPlaybackStarted.
        int unListenTimes = AppPreferences.getPreferences(context).getInt(0, "unListenTimes");
        DatabaseHelper.setUnListenTimes(context, unListenTimes + 1);
    }

    /**
     * Stores the number of plays in a row that failed; an alarm starting playback sets it to 0.
     */
    public static void setUnListenTimes(Context context, int times) {
        AppPreferences.getPreferences(context).putInt(times, "unListenTimes");
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so this cast is unchecked and the original checked exception is thrown
        // unchanged. The RuntimeException return type exists only so callers can write throw
        // sneakyThrow(e) and satisfy the compiler.
        throw (T) thrown;
    }
}
