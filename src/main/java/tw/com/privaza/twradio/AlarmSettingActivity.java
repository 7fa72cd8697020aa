/*
 * Provides the screen that edits one stored radio alarm, plus static helpers that work out when
 * saved alarms should next fire and register them with the system AlarmManager. onCreate loads the
 * row whose id arrives in the "_id" extra and fills the pickers, day check boxes, station spinner
 * and seek bars from it. Saving validates the form, cancels every registered alarm, writes the
 * row, then has updateNextAlarm register again only the first pending firing time. The day-of-week
 * strings in alarmCategories link the check box tags, the comma-joined week column and the intent
 * categories, so these must stay consistent. Each PendingIntent is matched by target class,
 * request code and category, so setting and cancelling have to build identical intents.
 */
package tw.com.privaza.twradio;

import app.util.FavoriteChannelStore;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.d3_2;

import androidx.core.app.AlarmManagerCompat;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TreeSet;

import app.prefs.AppPreferences;

import app.ui.AlarmSeekListener;
import app.ui.AlarmCheckClickListener;
import app.ui.TimeSetLogger;
import app.ui.TimePickerShowListener;

import tw.com.privaza.twradio.controller.FavoriteChannel;
import tw.com.privaza.twradio.controller.TimerBroadcastReceiver;

import app.audiofocus.AlarmItem;
import app.audiofocus.ThemeHelper;
import app.audiofocus.CalendarAlarm;

import app.compat.DatabaseHelper;

/**
 * Acts as the listener for both number pickers and all seven day check boxes. It keeps the
 * selected days in selectedWeek, which is filled from the check box tags as boxes are ticked.
 */
public class AlarmSettingActivity extends AppCompatActivity implements
        NumberPicker.OnValueChangeListener, NumberPicker.Formatter,
        NumberPicker.OnScrollListener, CompoundButton.OnCheckedChangeListener
{
    /**
     * Fallback id when the launching intent has no "_id" extra.
     */
    public final static int DEFAULT_ID=0;
    /**
     * Seven day keys from the alarmCategory array resource. Index 0 is tied to the Monday box and
     * index 6 to the Sunday box, and the same strings are stored in the week column and used in
     * intent categories.
     */
    public String[] alarmCategories = null;
    public NumberPicker hourPicker;
    public NumberPicker minutePicker;
    public CheckBox monCheckBox;
    public CheckBox tueCheckBox;
    public CheckBox wedCheckBox;
    public CheckBox thuCheckBox;
    public CheckBox friCheckBox;
    public CheckBox satCheckBox;
    public CheckBox sunCheckBox;
    /**
     * On load, its label is switched between the on and off strings to match the stored state.
     */
    public CheckBox alarmStateCheckBox = null;
    public CheckBox autoWifiCheckBox = null;
    public CheckBox autoRecorderCheckBox = null;
    /**
     * Shows either the play-once text or the "every week … " sentence built by updateRepeatDesc.
     */
    public TextView repeatDescView;
    public TextView playTimeView;
    /**
     * Its progress is mirrored into playTimeView, and saving reads the text view rather than the
     * seek bar, so the two must be kept in step.
     */
    public SeekBar playTimeSeekBar;
    public TextView volumeView;
    public SeekBar volumeSeekBar;
    public Spinner stationSpinner;
    /**
     * Captured when the activity is created and used only to preset the pickers to the current
     * hour and minute.
     */
    public final Calendar calendar = Calendar.getInstance();
    /**
     * Only saved and restored with instance state in this class; nothing here reads it.
     */
    public boolean weekChoiceFlag = false;
    /**
     * Station list for the spinner; an empty list makes onCreate finish and makes the save action
     * do nothing.
     */
    public ArrayList<FavoriteChannel> favoriteChannels = null;
    /**
     * Holds the tag strings of the ticked day boxes; being a TreeSet, it keeps them sorted and
     * without duplicates, and that order is what the saved week string uses.
     */
    public TreeSet<Object> selectedWeek = new TreeSet<>();
    /**
     * Id of the row being edited, read from the intent; it is written back on save and used to
     * reload the row.
     */
    public int alarmId = DEFAULT_ID;
    /**
     * Wires up all widgets first and then loads the stored alarm. Because listeners and tags are
     * attached before loading, the setChecked calls during loading pass through onCheckedChanged
     * and so rebuild selectedWeek from the stored days.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Runs before super.onCreate and setContentView so the layout is inflated with the chosen
        // theme.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_setting);
        alarmCategories = getResources().getStringArray(R.array.alarmCategory);
        ActionBar controller = getSupportActionBar();
        controller.setDisplayShowHomeEnabled(true);
        controller.setDisplayShowTitleEnabled(true);
        controller.setDisplayHomeAsUpEnabled(true);
        controller.setHomeButtonEnabled(true);
        controller.setHomeAsUpIndicator(null);
        // The hour picker runs 0..23, and the activity's format method pads values below 10, so 7
        // shows as "07".
        this.hourPicker = (NumberPicker) findViewById(R.id.hourNumberPicker);
        this.hourPicker.setFormatter(this);
        this.hourPicker.setOnValueChangedListener(this);
        this.hourPicker.setOnScrollListener(this);
        this.hourPicker.setMaxValue(23);
        this.hourPicker.setMinValue(0);
        this.hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        // The minute picker runs 0..59 with the same zero padding; both pickers start at the
        // current time until stored values overwrite them.
        this.minutePicker = (NumberPicker) findViewById(R.id.minuteNnumberPicker);
        this.minutePicker.setFormatter(this);
        this.minutePicker.setOnValueChangedListener(this);
        this.minutePicker.setOnScrollListener(this);
        this.minutePicker.setMaxValue(59);
        this.minutePicker.setMinValue(0);
        this.minutePicker.setValue(calendar.get(Calendar.MINUTE));
        alarmStateCheckBox = (CheckBox) findViewById(R.id.alarm_checkbox_state);
        repeatDescView=(TextView) findViewById(R.id.textViewRepeatDesc);
        // Each of the three option boxes gets its own AlarmCheckClickListener, told apart by the
        // second argument 0, 1 or 2.
        alarmStateCheckBox.setOnClickListener(new AlarmCheckClickListener(this,0));
        autoWifiCheckBox=(CheckBox) findViewById(R.id.auto_wifi_checkBox);
        autoWifiCheckBox.setOnClickListener(new AlarmCheckClickListener(this,1));
        autoRecorderCheckBox=(CheckBox) findViewById(R.id.auto_recorder_checkBox);
        autoRecorderCheckBox.setOnClickListener(new AlarmCheckClickListener(this,2));
        monCheckBox = (CheckBox) findViewById(R.id.checkBoxMon);
        tueCheckBox = (CheckBox) findViewById(R.id.checkBoxTue);
        wedCheckBox = (CheckBox) findViewById(R.id.checkBoxWed);
        thuCheckBox = (CheckBox) findViewById(R.id.checkBoxThu);
        friCheckBox = (CheckBox) findViewById(R.id.checkBoxFri);
        satCheckBox = (CheckBox) findViewById(R.id.checkBoxSat);
        sunCheckBox = (CheckBox) findViewById(R.id.checkBoxSun);
        // The tag is the string that onCheckedChanged adds to selectedWeek, so the tag order must
        // match the day order of alarmCategories.
        monCheckBox.setOnCheckedChangeListener(this);
        monCheckBox.setTag(alarmCategories[0]);
        tueCheckBox.setOnCheckedChangeListener(this);
        tueCheckBox.setTag(alarmCategories[1]);
        wedCheckBox.setOnCheckedChangeListener(this);
        wedCheckBox.setTag(alarmCategories[2]);
        thuCheckBox.setOnCheckedChangeListener(this);
        thuCheckBox.setTag(alarmCategories[3]);
        friCheckBox.setOnCheckedChangeListener(this);
        friCheckBox.setTag(alarmCategories[4]);
        satCheckBox.setOnCheckedChangeListener(this);
        satCheckBox.setTag(alarmCategories[5]);
        sunCheckBox.setOnCheckedChangeListener(this);
        sunCheckBox.setTag(alarmCategories[6]);
        playTimeView = (TextView) findViewById(R.id.textViewPlayTime);
        playTimeSeekBar = (SeekBar) findViewById(R.id.seekBarPlayTime);
        // The same listener class serves both bars; 0 selects play time and 1 selects volume.
        playTimeSeekBar.setOnSeekBarChangeListener(new AlarmSeekListener(this, 0));
        volumeView=(TextView)findViewById(R.id.textViewVolume);
        volumeSeekBar = (SeekBar) findViewById(R.id.seekBarVolume);
        volumeSeekBar.setOnSeekBarChangeListener(new AlarmSeekListener(this, 1));
        try
        {
            stationSpinner = (Spinner) findViewById(R.id.spinnerStation);
            favoriteChannels=FavoriteChannelStore.getFavoriteChannels(getApplicationContext());
            // With no favourites there is nothing to wake to, so a toast is shown and finish() is
            // requested; onCreate still runs to its end after finish().
            if(this.favoriteChannels.size()>0)
                stationSpinner.setAdapter(new d3_2(this));
            else
            {
                RadioApplication.showCenteredLongToast(getApplication(), R.string.activity_alarm_must_favoritechannel);
                finish();
            }
        } catch (Exception e) {
            // Any failure here is only printed, so favoriteChannels can still be null and
            // stationSpinner can be left without an adapter.
            e.printStackTrace();
        }
        // Falls back to DEFAULT_ID (0) when the caller passed no id.
        this.alarmId=getIntent().getIntExtra( "_id", AlarmSettingActivity.DEFAULT_ID);
        //Edit从DB载入
        String []alarmDatas=null;
        // A null result means no row exists for this id, and the else branch at the end closes the
        // screen.
        AlarmItem ai=DatabaseHelper.getAlarm(getApplicationContext(), this.alarmId);
        if (ai != null)
        {
            // Field order here is the same as the alarmDatas order built on save, index 0 hour
            // through index 8 volume.
            alarmDatas=new String[]{ai.hour,ai.minute,ai.week,ai.channelId,ai.state,ai.wifiEnabled,ai.recorderEnabled,ai.playTimes,ai.volume};
            for(String data:alarmDatas)
                System.out.println("load alarmData:" + data);
            if(alarmDatas[0]!="")
            {
                int hourValue=Integer.parseInt(alarmDatas[0]);
                this.hourPicker.setValue(hourValue);
            }
            if(alarmDatas[1]!="")
            {
                int minuteValue=Integer.parseInt(alarmDatas[1]);
                this.minutePicker.setValue(minuteValue);
            }
            // The week column is a comma-joined list of day keys, such as the first and third
            // categories joined as "a,c". Each piece ticks the box whose tag equals it, and
            // unknown pieces are ignored.
            if(alarmDatas[2]!=null)
            {
                String[] weeks = alarmDatas[2].split(",");
                for(String day:weeks)
                {
                    if(day.equals(this.alarmCategories[0]))
                        this.monCheckBox.setChecked(true);
                    else if(day.equals(this.alarmCategories[1]))
                        this.tueCheckBox.setChecked(true);
                    else if(day.equals(this.alarmCategories[2]))
                        this.wedCheckBox.setChecked(true);
                    else if(day.equals(this.alarmCategories[3]))
                        this.thuCheckBox.setChecked(true);
                    else if(day.equals(this.alarmCategories[4]))
                        this.friCheckBox.setChecked(true);
                    else if(day.equals(this.alarmCategories[5]))
                        this.satCheckBox.setChecked(true);
                    else if(day.equals(this.alarmCategories[6]))
                        this.sunCheckBox.setChecked(true);
                }
            }
            // Selects position 0 first, then any favourite whose channel id equals the stored one;
            // if several match, the last match wins, and with no match the first station stays
            // selected.
            if(alarmDatas[3]!=null)
            {
                if(this.favoriteChannels.size()>0)
                    this.stationSpinner.setSelection(0);//预设Position值
                for(int i=0;i<this.favoriteChannels.size();i++)
                {
                    if(favoriteChannels.get(i).getChannelID().equals(alarmDatas[3]))
                    {
                        stationSpinner.setSelection(i);//重设Position值
                    }
                }
            }
            // Boolean.parseBoolean accepts only "true" ignoring case, so any other text loads as
            // off.
            if(alarmDatas[4]!=null)
            {
                boolean alarmState = Boolean.parseBoolean(alarmDatas[4]);
                if(alarmState)
                    alarmStateCheckBox.setText(R.string.activity_alarm_state_on);
                else
                    alarmStateCheckBox.setText(R.string.activity_alarm_state_off);
                alarmStateCheckBox.setChecked(alarmState);
            }
            if(alarmDatas[5]!=null)
            {
                boolean autoWifiState = Boolean.parseBoolean(alarmDatas[5]);
                if(autoWifiState)
                    autoWifiCheckBox.setText(R.string.confirm_yes);
                else
                    autoWifiCheckBox.setText(R.string.confirm_no);
                autoWifiCheckBox.setChecked(autoWifiState);
            }
            if(alarmDatas[6]!=null)
            {
                boolean autoRecorderState = Boolean.parseBoolean(alarmDatas[6]);
                if(autoRecorderState)
                    autoRecorderCheckBox.setText(R.string.confirm_yes);
                else
                    autoRecorderCheckBox.setText(R.string.confirm_no);
                autoRecorderCheckBox.setChecked(autoRecorderState);
            }
            // Integer.parseInt throws on non-numeric text, and nothing in onCreate catches that
            // here.
            if(alarmDatas[7]!=null)
            {
                int playTimeValue=Integer.parseInt(alarmDatas[7]);
                playTimeSeekBar.setProgress(playTimeValue);
                playTimeView.setText(""+playTimeValue);
            }
            // A stored volume of -1 is replaced by the first element of the range from
            // DatabaseHelper, and the second element becomes the bar's maximum.
            if(alarmDatas[8]!=null)
            {
                int volumeValue=Integer.parseInt(alarmDatas[8]);
                int[] volumeRangeArray= DatabaseHelper.getVolumeRange(getApplicationContext());
                if(volumeValue==-1)
                    volumeValue=volumeRangeArray[0];
                volumeSeekBar.setProgress(volumeValue);
                volumeView.setText(""+volumeValue);
                volumeSeekBar.setMax(volumeRangeArray[1]);
            }
            // Called once after all boxes are restored so the description reflects the loaded
            // days.
            updateRepeatDesc();
        }
        else
            finish();
    }
    //新增排程后更新最近的闹钟
    public static void updateNextAlarm(Context ctx,String []alarmCategories)
    {
        // Builds a candidate firing time for every active alarm (once, or once per selected
        // weekday), puts them in a TreeSet and registers only the first by CalendarAlarm's
        // ordering. Elements that compare equal under that ordering are kept once. Parse errors
        // and an empty set are caught and printed, leaving nothing registered.
        ArrayList<AlarmItem> alarms=DatabaseHelper.getActiveAlarms(ctx);
        TreeSet<CalendarAlarm> calendarSort = new TreeSet<>();
        if (alarms == null || alarms.size() == 0)
            return;
        try
        {
            for(AlarmItem alarmItem:alarms)
            {
                int hourValue=Integer.parseInt(alarmItem.hour);
                int minuteValue=Integer.parseInt(alarmItem.minute);
                // c1 is today at the alarm's hour and minute; its seconds and milliseconds stay
                // those of the current moment.
                Calendar c1 = Calendar.getInstance();
                c1.setTimeInMillis(System.currentTimeMillis());
                c1.set(Calendar.HOUR_OF_DAY, hourValue);
                c1.set(Calendar.MINUTE, minuteValue);
                // c2 is "now", the reference for deciding whether today's firing time is still
                // ahead.
                Calendar c2 = Calendar.getInstance();
                // Calendar counts Sunday=1..Saturday=7; subtracting 1 and turning 0 into 7 gives
                // Monday=1..Sunday=7, so Thursday (5) becomes 4 and Sunday (1) becomes 7.
                int dow = c2.get(Calendar.DAY_OF_WEEK) - 1;
                dow=dow==0?7:dow;
                // A null or blank week means a one-time alarm, at today's time if still ahead,
                // otherwise tomorrow.
                if(alarmItem.week==null || alarmItem.week.trim().length()==0)
                {
                    if(c1.getTimeInMillis()>c2.getTimeInMillis())
                        calendarSort.add(createOnceAlarm(calcAlarmTime(hourValue, minuteValue, 0), alarmItem));
                    else
                    {//時間已過則排到隔天
                        // dow+1 always exceeds dow, so intervalDay always comes out as 1, meaning
                        // the next day.
                        int theNextDayOfWeek=dow+1;
                        int intervalDay=theNextDayOfWeek>dow?(theNextDayOfWeek-dow):(theNextDayOfWeek+Math.abs(dow-7));
                        calendarSort.add(createOnceAlarm(calcAlarmTime(hourValue, minuteValue, intervalDay), alarmItem));
                    }
                }
                else
                {
                    // Turns the stored days into seven flags by comparing each piece with
                    // alarmCategories in order, so index 0 sets mon and index 6 sets sun.
                    String[] weeks=alarmItem.week.split(",");
                    boolean mon=false;
                    boolean tue=false;
                    boolean wed=false;
                    boolean thu=false;
                    boolean fri=false;
                    boolean sat=false;
                    boolean sun=false;
                    for(String day:weeks)
                    {
                        if(day.equals(alarmCategories[0]))
                            mon=true;
                        else if(day.equals(alarmCategories[1]))
                            tue=true;
                        else if(day.equals(alarmCategories[2]))
                            wed=true;
                        else if(day.equals(alarmCategories[3]))
                            thu=true;
                        else if(day.equals(alarmCategories[4]))
                            fri=true;
                        else if(day.equals(alarmCategories[5]))
                            sat=true;
                        else if(day.equals(alarmCategories[6]))
                            sun=true;
                    }
                    // The time is still ahead today, so a selected day equal to today gets an
                    // offset of 0. With dow=4 (Thursday), Thursday gives 4-4=0 and Monday gives
                    // 1+|4-7|=4 days ahead.
                    if (c1.getTimeInMillis() > c2.getTimeInMillis())//當天
                    {
                        if (mon)
                        {
                            // The offset for day d is d-dow when d is today or later this week,
                            // and d+(7-dow) otherwise; it always lands in 0..6.
                            CalendarAlarm setAutoAlarmDay=createWeeklyAlarm(calcAlarmTime(hourValue, minuteValue, 1>= dow ? (1-dow) : (1+Math.abs(dow-7))),alarmCategories[0],alarmItem);
                            calendarSort.add(setAutoAlarmDay);
                        }
                        if (tue)
                        {
                            CalendarAlarm setAutoAlarmDay=createWeeklyAlarm(calcAlarmTime(hourValue, minuteValue, 2 >= dow ? (2-dow) : (2+Math.abs(dow-7))),alarmCategories[1],alarmItem);
                            calendarSort.add(setAutoAlarmDay);
                        }
                        if (wed)
                        {
                            CalendarAlarm setAutoAlarmDay=createWeeklyAlarm(calcAlarmTime(hourValue, minuteValue, 3 >= dow ? (3-dow) : (3+Math.abs(dow-7))),alarmCategories[2],alarmItem);
                            calendarSort.add(setAutoAlarmDay);
                        }
                        if (thu)
                        {
                            CalendarAlarm setAutoAlarmDay=createWeeklyAlarm(calcAlarmTime(hourValue, minuteValue, 4 >= dow ? (4-dow) : (4+Math.abs(dow-7))),alarmCategories[3],alarmItem);
                            calendarSort.add(setAutoAlarmDay);
                        }
                        if (fri)
                        {
                            CalendarAlarm setAutoAlarmDay=createWeeklyAlarm(calcAlarmTime(hourValue, minuteValue, 5 >= dow ? (5-dow) : (5+Math.abs(dow-7))),alarmCategories[4],alarmItem);
                            calendarSort.add(setAutoAlarmDay);
                        }
                        if (sat)
                        {
                            CalendarAlarm setAutoAlarmDay=createWeeklyAlarm(calcAlarmTime(hourValue, minuteValue, 6 >= dow ? (6-dow) : (6+Math.abs(dow-7))),alarmCategories[5],alarmItem);
                            calendarSort.add(setAutoAlarmDay);
                        }
                        if (sun)
                        {
                            CalendarAlarm setAutoAlarmDay=createWeeklyAlarm(calcAlarmTime(hourValue, minuteValue, 7 >= dow ? (7-dow) : (7+Math.abs(dow-7))),alarmCategories[6],alarmItem);
                            calendarSort.add(setAutoAlarmDay);
                        }
                    }
                    else//隔天
                    {
                        // Today's time has passed, so the comparison is strict and today's own day
                        // moves a full week ahead. With dow=4, Thursday gives 4+|4-7|=7, and
                        // Friday still gives 5-4=1.
                        if (mon)
                        {
                            CalendarAlarm csetAutoAlarmDay=createWeeklyAlarm(calcAlarmTime(hourValue, minuteValue, 1 > dow ? (1-dow) : (1+Math.abs(dow-7))),alarmCategories[0],alarmItem);
                            calendarSort.add(csetAutoAlarmDay);
                        }
                        if (tue)
                        {
                            CalendarAlarm setAutoAlarmDay=createWeeklyAlarm(calcAlarmTime(hourValue, minuteValue, 2 > dow ? (2-dow) : (2+Math.abs(dow-7))),alarmCategories[1],alarmItem);
                            calendarSort.add(setAutoAlarmDay);
                        }
                        if (wed)
                        {
                            CalendarAlarm setAutoAlarmDay=createWeeklyAlarm(calcAlarmTime(hourValue, minuteValue, 3 > dow ? (3-dow) : (3+Math.abs(dow-7))),alarmCategories[2],alarmItem);
                            calendarSort.add(setAutoAlarmDay);
                        }
                        if (thu)
                        {
                            CalendarAlarm setAutoAlarmDay=createWeeklyAlarm(calcAlarmTime(hourValue, minuteValue, 4 > dow ? (4-dow) : (4+Math.abs(dow-7))),alarmCategories[3],alarmItem);
                            calendarSort.add(setAutoAlarmDay);
                        }
                        if (fri)
                        {
                            CalendarAlarm setAutoAlarmDay=createWeeklyAlarm(calcAlarmTime(hourValue, minuteValue, 5 > dow ? (5-dow) : (5+Math.abs(dow-7))),alarmCategories[4],alarmItem);
                            calendarSort.add(setAutoAlarmDay);
                        }
                        if (sat)
                        {
                            CalendarAlarm setAutoAlarmDay=createWeeklyAlarm(calcAlarmTime(hourValue, minuteValue, 6 > dow ? (6-dow) : (6+Math.abs(dow-7))),alarmCategories[5],alarmItem);
                            calendarSort.add(setAutoAlarmDay);
                        }
                        if (sun)
                        {
                            CalendarAlarm setAutoAlarmDay=createWeeklyAlarm(calcAlarmTime(hourValue, minuteValue, 7 > dow ? (7-dow) : (7+Math.abs(dow-7))),alarmCategories[6],alarmItem);
                            calendarSort.add(setAutoAlarmDay);
                        }
                    }
                }
            }
            // Prints every candidate through CalendarAlarm's toString.
            System.out.println("AlarmDatas:" + calendarSort);
            // TreeSet.first() throws NoSuchElementException when no candidate was added, for
            // example when no stored day matched a category; the catch below only prints it.
            CalendarAlarm nearest=calendarSort.first();
            AlarmItem alarmItem=nearest.alarm;
            // The chosen candidate's own week value decides between the one-time and the weekly
            // registration.
            if(alarmItem.week==null || alarmItem.week.trim().length()==0)
                setOnceAlarm(nearest,ctx,alarmItem);
            else
                setWeeklyAlarm(nearest,ctx,alarmItem);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Registers a one-shot broadcast to TimerBroadcastReceiver at sleepTime, given in epoch
     * milliseconds. Its request code and category are used by no alarm intent, so it never
     * replaces them.
     */
    public static void scheduleSleepOnce(Context context, long sleepTime)
    {
        try
        {
            // Request code 299 is used only for this broadcast.
            final int ALARM_ONCE=299;
            Intent intent = new Intent();
            // The "sleepOnce" category is part of intent matching, so a later call with the same
            // category replaces this pending broadcast.
            intent.addCategory("sleepOnce");
            intent.putExtra("cancelFlag", false);
            intent.setClass(context, TimerBroadcastReceiver.class);
            System.out.printf("sleepTime>> %tc%n", new Date(sleepTime));
            // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and refreshes its extras;
            // FLAG_IMMUTABLE stops the receiver side from altering it.
            PendingIntent  pendingTimerIntent = PendingIntent.getBroadcast(context,
                    ALARM_ONCE, intent, PendingIntent.FLAG_UPDATE_CURRENT |PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The "alarmClockAction" preference defaults to true; when it is true on API 21 and
            // later, setAlarmClock is used, which also needs an activity to show for the alarm.
            if(AppPreferences.getInstance(context).getBoolean("alarmClockAction", true) && android.os.Build.VERSION.SDK_INT>=21)
            {
                final int ALARM_CLOCK = 2991;
                // Tapping the system's alarm-clock entry opens MainActivity with "alarmClockShow"
                // set, under request code 2991.
                Intent intentShow = new Intent(context, MainActivity.class);
                intentShow.putExtra("alarmClockShow", true);
                PendingIntent pendingShowIntent = PendingIntent.getActivity(context,
                        ALARM_CLOCK, intentShow, PendingIntent.FLAG_CANCEL_CURRENT |PendingIntent.FLAG_IMMUTABLE);
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(sleepTime, pendingShowIntent), pendingTimerIntent);
            }
            else
            {
                // Otherwise an exact RTC_WAKEUP alarm is set, allowed while idle from API 23 (M)
                // onward.
                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M)
                    AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, sleepTime, pendingTimerIntent);
                else
                    AlarmManagerCompat.setExact(alarmManager, AlarmManager.RTC_WAKEUP, sleepTime, pendingTimerIntent);
            }
            System.out.println("settingAlarm>> sleep once");
        }
        catch(Exception sleepAlarmEx)
        {
            sleepAlarmEx.printStackTrace();
        }
    }
    /**
     * Looks up the active alarm with the given createDate, works out its next firing time the same
     * way as updateNextAlarm, and shows it as a long toast. Nothing is registered here; any
     * failure is printed and no toast appears.
     */
    public static void showAlarmScheduleMessage(Context context, String[] alarmCategories, long createDate)
    {
        AlarmItem ai = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try
        {
            db = DatabaseHelper.openAlarmDatabase(context);
            // Both arguments are bound as text, so the state is compared against the string "true"
            // and createDate against its decimal form.
            cursor = db.rawQuery("Select * from Alarm where alarmState=? and createDate=?", new String[]{""
                    + true, "" + createDate});
            if (cursor.moveToFirst())
            {
                AlarmItem item=new AlarmItem();
                // Columns are read by position 0..10, so this depends on the Alarm table's column
                // order.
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
                ai=item;
            }
        } catch (Exception dbEx) {
            dbEx.printStackTrace();
        } finally {
            // The cursor and database are closed on every path, including after an exception.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null)
                db.close();
        }
        TreeSet<CalendarAlarm> calendarSort = new TreeSet<>();
        // No active row with this createDate means there is nothing to announce.
        if (ai == null)
            return;
        try
        {
            int hourValue=Integer.parseInt(ai.hour);
            int minuteValue=Integer.parseInt(ai.minute);
            Calendar c1 = Calendar.getInstance();
            c1.setTimeInMillis(System.currentTimeMillis());
            c1.set(Calendar.HOUR_OF_DAY, hourValue);
            c1.set(Calendar.MINUTE, minuteValue);
            Calendar c2 = Calendar.getInstance();
            int dow = c2.get(Calendar.DAY_OF_WEEK)-1;
            dow=dow==0?7:dow;
            // Same next-time rules as updateNextAlarm: a blank week gives today or tomorrow,
            // otherwise one candidate per selected weekday.
            if(ai.week==null || ai.week.trim().length()==0)
            {
                if(c1.getTimeInMillis()>c2.getTimeInMillis())
                    calendarSort.add(createOnceAlarm(calcAlarmTime(hourValue, minuteValue, 0), ai));
                else
                {//時間已過則排到隔天
                    int theNextDayOfWeek=dow+1;
                    int intervalDay=theNextDayOfWeek>dow?(theNextDayOfWeek-dow):(theNextDayOfWeek+Math.abs(dow-7));
                    calendarSort.add(createOnceAlarm(calcAlarmTime(hourValue, minuteValue, intervalDay), ai));
                }
            }
            else
            {
                String[] weeks=ai.week.split(",");
                boolean mon=false;
                boolean tue=false;
                boolean wed=false;
                boolean thu=false;
                boolean fri=false;
                boolean sat=false;
                boolean sun=false;
                for(String day:weeks)
                {
                    if(day.equals(alarmCategories[0]))
                        mon=true;
                    else if(day.equals(alarmCategories[1]))
                        tue=true;
                    else if(day.equals(alarmCategories[2]))
                        wed=true;
                    else if(day.equals(alarmCategories[3]))
                        thu=true;
                    else if(day.equals(alarmCategories[4]))
                        fri=true;
                    else if(day.equals(alarmCategories[5]))
                        sat=true;
                    else if(day.equals(alarmCategories[6]))
                        sun=true;
                }
                if (c1.getTimeInMillis() > c2.getTimeInMillis())//當天
                {
                    if (mon)
                    {
                        CalendarAlarm setAutoAlarmDay=createWeeklyAlarm(calcAlarmTime(hourValue, minuteValue, 1 >= dow ? (1-dow) : (1+Math.abs(dow-7))),alarmCategories[0],ai);
                        calendarSort.add(setAutoAlarmDay);
                    }
                    if (tue)
                    {
                        CalendarAlarm setAutoAlarmDay=createWeeklyAlarm(calcAlarmTime(hourValue, minuteValue, 2 >= dow ? (2-dow) : (2+Math.abs(dow-7))),alarmCategories[1],ai);
                        calendarSort.add(setAutoAlarmDay);
                    }
                    if (wed)
                    {
                        CalendarAlarm setAutoAlarmDay=createWeeklyAlarm(calcAlarmTime(hourValue, minuteValue, 3 >= dow ? (3-dow) : (3+Math.abs(dow-7))),alarmCategories[2],ai);
                        calendarSort.add(setAutoAlarmDay);
                    }
                    if (thu)
                    {
                        CalendarAlarm setAutoAlarmDay=createWeeklyAlarm(calcAlarmTime(hourValue, minuteValue, 4 >= dow ? (4-dow) : (4+Math.abs(dow-7))),alarmCategories[3],ai);
                        calendarSort.add(setAutoAlarmDay);
                    }
                    if (fri)
                    {
                        CalendarAlarm setAutoAlarmDay=createWeeklyAlarm(calcAlarmTime(hourValue, minuteValue, 5 >= dow ? (5-dow) : (5+Math.abs(dow-7))),alarmCategories[4],ai);
                        calendarSort.add(setAutoAlarmDay);
                    }
                    if (sat)
                    {
                        CalendarAlarm setAutoAlarmDay=createWeeklyAlarm(calcAlarmTime(hourValue, minuteValue, 6 >= dow ? (6-dow) : (6+Math.abs(dow-7))),alarmCategories[5],ai);
                        calendarSort.add(setAutoAlarmDay);
                    }
                    if (sun)
                    {
                        CalendarAlarm setAutoAlarmDay=createWeeklyAlarm(calcAlarmTime(hourValue, minuteValue, 7 >= dow ? (7-dow) : (7+Math.abs(dow-7))),alarmCategories[6],ai);
                        calendarSort.add(setAutoAlarmDay);
                    }
                }
                else//隔天
                {
                    if (mon)
                    {
                        CalendarAlarm csetAutoAlarmDay=createWeeklyAlarm(calcAlarmTime(hourValue, minuteValue, 1 > dow ? (1-dow) : (1+Math.abs(dow-7))),alarmCategories[0],ai);
                        calendarSort.add(csetAutoAlarmDay);
                    }
                    if (tue)
                    {
                        CalendarAlarm setAutoAlarmDay=createWeeklyAlarm(calcAlarmTime(hourValue, minuteValue, 2 > dow ? (2-dow) : (2+Math.abs(dow-7))),alarmCategories[1],ai);
                        calendarSort.add(setAutoAlarmDay);
                    }
                    if (wed)
                    {
                        CalendarAlarm setAutoAlarmDay=createWeeklyAlarm(calcAlarmTime(hourValue, minuteValue, 3 > dow ? (3-dow) : (3+Math.abs(dow-7))),alarmCategories[2],ai);
                        calendarSort.add(setAutoAlarmDay);
                    }
                    if (thu)
                    {
                        CalendarAlarm setAutoAlarmDay=createWeeklyAlarm(calcAlarmTime(hourValue, minuteValue, 4 > dow ? (4-dow) : (4+Math.abs(dow-7))),alarmCategories[3],ai);
                        calendarSort.add(setAutoAlarmDay);
                    }
                    if (fri)
                    {
                        CalendarAlarm setAutoAlarmDay=createWeeklyAlarm(calcAlarmTime(hourValue, minuteValue, 5 > dow ? (5-dow) : (5+Math.abs(dow-7))),alarmCategories[4],ai);
                        calendarSort.add(setAutoAlarmDay);
                    }
                    if (sat)
                    {
                        CalendarAlarm setAutoAlarmDay=createWeeklyAlarm(calcAlarmTime(hourValue, minuteValue, 6 > dow ? (6-dow) : (6+Math.abs(dow-7))),alarmCategories[5],ai);
                        calendarSort.add(setAutoAlarmDay);
                    }
                    if (sun)
                    {
                        CalendarAlarm setAutoAlarmDay=createWeeklyAlarm(calcAlarmTime(hourValue, minuteValue, 7 > dow ? (7-dow) : (7+Math.abs(dow-7))),alarmCategories[6],ai);
                        calendarSort.add(setAutoAlarmDay);
                    }
                }
            }
            System.out.println("AlarmDatas:" + calendarSort);
            // The first candidate by CalendarAlarm's ordering is the one announced; an empty set
            // throws here and is caught below.
            CalendarAlarm nearest=calendarSort.first();
            AlarmItem alarmItem=nearest.alarm;
            Resources resources = context
                    .getResources();
            // The once or schedule wording is chosen from the chosen alarm's week value.
            if(alarmItem.week==null || alarmItem.week.trim().length()==0)
            {
                System.out.printf("AlarmMsg:"+resources.getString(R.string.activity_alarm_alarm_once_msg)+":%tc%n", nearest.calendar);
                // The toast shows the message, a line break, then year-month name-day, the short
                // weekday in brackets and 24-hour HH:MM, all in the device locale.
                RadioApplication.showLongToastText(context, String.format(Locale.getDefault(),"%s%n%tY-%<tB-%<td(%<ta) %<TR",  resources.getString(R.string.activity_alarm_alarm_once_msg), nearest.calendar));
            }
            else
            {
                System.out.printf("AlarmMsg:"+resources.getString(R.string.activity_alarm_alarm_schdule_msg)+":%tc%n", nearest.calendar);
                RadioApplication.showLongToastText(context, String.format(Locale.getDefault(),"%s%n%tY-%<tB-%<td(%<ta) %<TR",  resources.getString(R.string.activity_alarm_alarm_schdule_msg), nearest.calendar));
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    //取消单次闹钟
    public static void cancelOnceAlarm(Context ctx, AlarmItem alarmItem)
    {
        // Rebuilds exactly the intent setOnceAlarm registered: same receiver, category
        // "once"+createDate and request code 499. Extras do not take part in matching, so this
        // finds the same PendingIntent.
        Intent intent = new Intent(ctx, TimerBroadcastReceiver.class);
        intent.putExtra("AlarmFlag", true);
        intent.putExtra("AlarmOnce",true);
        intent.putExtra("_id", alarmItem.alarmId);
        intent.addCategory("once"+String.valueOf(alarmItem.createDate));
        // Request code 499 must stay equal to the one in setOnceAlarm, or the cancel matches
        // nothing.
        PendingIntent pendingIntent =PendingIntent.getBroadcast(ctx, 499, intent,  PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // Cancelling the PendingIntent itself as well drops the system's token, not just the
        // scheduled alarm.
        pendingIntent.cancel();
        System.out.println("cancel alarm>>once"+alarmItem.createDate);
    }
    //取消全部闹钟
    public static void cancelAllAlarms(Context ctx,String []alarmCategories)
    {
        // Cancels the registration of every stored alarm, active or not, as it may be registered.
        // A weekly alarm could be registered under any of its days, so all seven category variants
        // are cancelled, while blank-week alarms get cancelOnceAlarm.
        ArrayList<AlarmItem> alarms=DatabaseHelper.getAllAlarms(ctx);
        if(alarms==null || alarms.size()==0)
            return;
        for(AlarmItem alarmItem:alarms)
        {
            // Rows with a non-blank week take the per-day path; the rest take the one-time path in
            // the outer else.
            if(alarmItem.week!=null && alarmItem.week.trim().length()!=0)
            {
                if (alarmItem.week == null || alarmItem.week.trim().length() == 0)
                    cancelOnceAlarm(ctx,alarmItem);
                else
                {
                    AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
                    // One intent per day key, each matching what setWeeklyAlarm builds for that
                    // day: category key+createDate with request code 399.
                    for(String category:alarmCategories)
                    {
                        Intent intent = new Intent(ctx, TimerBroadcastReceiver.class);
                        intent.putExtra("AlarmFlag", true);
                        intent.putExtra("AlarmOnce",false);
                        intent.putExtra("_id", alarmItem.alarmId);
                        intent.addCategory(category+String.valueOf(alarmItem.createDate));
                        PendingIntent pendingIntent =PendingIntent.getBroadcast(ctx, 399, intent,  PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
                        alarmManager.cancel(pendingIntent);
                        pendingIntent.cancel();
                        System.out.println("cancel alarm>>"+category+alarmItem.createDate);
                    }
                }
            }
            else
                cancelOnceAlarm(ctx,alarmItem);
            System.out.println("cancel all alarm:" + alarmItem);
        }
    }
    /**
     * Returns today at hour:minute:00 moved forward by daySpan days. With hour 7, minute 30 and
     * daySpan 4 on a Thursday, the result is the coming Monday at 07:30:00; adding to DAY_OF_WEEK
     * rolls over into later weeks and months like adding days.
     */
    public static Calendar calcAlarmTime(int hour, int minute, int daySpan)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY,hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.DAY_OF_WEEK,daySpan);
        return calendar;
    }
    /**
     * Wraps a firing time with the day key, so setWeeklyAlarm can build a category unique to that
     * day and alarm.
     */
    public static CalendarAlarm createWeeklyAlarm(Calendar calendar, String category, AlarmItem alarm)
    {
        CalendarAlarm ca=new CalendarAlarm();
        ca.calendar=calendar;
        ca.category=category;
        ca.once=false;
        ca.alarm=alarm;
        return ca;
    }
    /**
     * Uses the fixed category "once", although setOnceAlarm builds its category from
     * alarmItem.createDate.
     */
    public static CalendarAlarm createOnceAlarm(Calendar calendar, AlarmItem alarm)
    {
        CalendarAlarm ca=new CalendarAlarm();
        ca.calendar=calendar;
        ca.category="once";
        ca.once=true;
        ca.alarm=alarm;
        return ca;
    }
    /**
     * Registers a broadcast to TimerBroadcastReceiver at ca's time, marked weekly by
     * AlarmOnce=false. The category ca.category+createDate lets each day of each alarm have its
     * own PendingIntent under the shared request code 399.
     */
    public static void setWeeklyAlarm(CalendarAlarm ca,Context ctx,AlarmItem alarmItem)
    {
        Intent intent = new Intent(ctx, TimerBroadcastReceiver.class);
        intent.putExtra("AlarmFlag", true);
        intent.putExtra("AlarmOnce",false);
        intent.putExtra("_id", alarmItem.alarmId);
        // This category must equal the one rebuilt in cancelAllAlarms, or that cancel cannot find
        // this alarm.
        intent.addCategory(ca.category+alarmItem.createDate);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(ctx,399,
                        intent,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        final AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        //AlarmManager.RTC_WAKEUP RTC会唤醒IDLE的裝置,RTC 不会唤醒IDLE裝置

        if(AppPreferences.getInstance(ctx).getBoolean("alarmClockAction", true) && android.os.Build.VERSION.SDK_INT>=21)
        {
            // With the alarm-clock path, the system shows AlarmMainActivity from its alarm entry;
            // SINGLE_TOP reuses an instance already on top, and request code 3991 keeps it apart
            // from the one-time variant.
            Intent intentShow = new Intent(ctx, AlarmMainActivity.class);
            PendingIntent pendingAlarmIntent;//時鐘功能(必要顯示Activity)
            intentShow.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingAlarmIntent = PendingIntent.getActivity(ctx, 3991, intentShow, PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(ca.calendar.getTimeInMillis(), pendingAlarmIntent), pendingIntent);
        }
        else
        {
            // Fallback exact RTC_WAKEUP registration, allowed while idle from API 23.
            long timeInMillis=ca.calendar.getTimeInMillis();
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
            else
                AlarmManagerCompat.setExact(alarmManager, AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        }
        Resources resources = ctx.getResources();
        System.out.printf(resources.getString(R.string.activity_alarm_alarm_schdule_msg) + ":%tc%n", ca.calendar);
    }
    /**
     * Same as setWeeklyAlarm but marked AlarmOnce=true, with category "once"+createDate and
     * request code 499, which cancelOnceAlarm rebuilds exactly.
     */
    public static void setOnceAlarm(CalendarAlarm ca,Context ctx,AlarmItem alarmItem)
    {
        Intent intent = new Intent(ctx, TimerBroadcastReceiver.class);
        intent.putExtra("AlarmFlag", true);
        intent.putExtra("AlarmOnce", true);
        intent.putExtra("_id", alarmItem.alarmId);
        intent.addCategory("once"+String.valueOf(alarmItem.createDate));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 499, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        final AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if(AppPreferences.getInstance(ctx).getBoolean("alarmClockAction", true) && android.os.Build.VERSION.SDK_INT>=21)
        {
            Intent intentShow = new Intent(ctx, AlarmMainActivity.class);
            PendingIntent pendingShowIntent;//時鐘功能(必要顯示Activity)
            intentShow.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 4991 separates this show intent from the weekly one (3991);
            // FLAG_CANCEL_CURRENT replaces any earlier one.
            pendingShowIntent = PendingIntent.getActivity(ctx, 4991, intentShow, PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(ca.calendar.getTimeInMillis(), pendingShowIntent), pendingIntent);
        }
        else
        {
            long timeInMillis=ca.calendar.getTimeInMillis();
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
            else
                AlarmManagerCompat.setExact(alarmManager, AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
        }
        Resources resources = ctx.getResources();
        System.out.printf(resources.getString(R.string.activity_alarm_alarm_once_msg)+":%tc%n", ca.calendar);
    }
    /**
     * Stores the station list, the flag and the day set so that onRestoreInstanceState can read
     * them back under the same keys.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        outState.putSerializable("ffavoriteChannelsav",
                this.favoriteChannels);
        outState.putBoolean("weekChoiceFlag", this.weekChoiceFlag);
        outState.putSerializable("selectedWeek", this.selectedWeek);
        super.onSaveInstanceState(outState);
    }
    /**
     * Keys must match those written in onSaveInstanceState; the casts assume those same types.
     */
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        this.favoriteChannels=(ArrayList<FavoriteChannel>) savedInstanceState.getSerializable("ffavoriteChannelsav");
        this.weekChoiceFlag = savedInstanceState.getBoolean("weekChoiceFlag");
        this.selectedWeek = (TreeSet<Object>) savedInstanceState.getSerializable("selectedWeek");
    }
    @Override
    public final void onResume()
    {
        super.onResume();
        // the auto Wi-Fi option is switched off on API 29 and later
        if(Build.VERSION.SDK_INT>=29)
        {
            // From API 29 the box is forced off and labelled no on every resume, so a save from
            // here always stores wifiEnabled as false.
            autoWifiCheckBox.setChecked(false);
            autoWifiCheckBox.setText(R.string.confirm_no);
        }
        else
            autoWifiCheckBox.setEnabled(true);
    }
    /**
     * Inflates the menu holding the save action handled in onOptionsItemSelected.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.activity_alarm_setting_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }
    /**
     * Home closes the screen; save validates, persists and reschedules. Both fall through to the
     * superclass call at the end.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                this.finish();
                break;
            case R.id.alarmSave:
            {
                // With no stations, saving is silently skipped.
                if(this.favoriteChannels==null || this.favoriteChannels.size()==0)
                    break;
                // The spinner's adapter is expected to return FavoriteChannel objects as items.
                FavoriteChannel fc=(FavoriteChannel)this.stationSpinner.getSelectedItem();
                int hourValue=this.hourPicker.getValue();
                int minuteValue=this.minutePicker.getValue();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.set(Calendar.HOUR_OF_DAY,hourValue);
                calendar.set(Calendar.MINUTE, minuteValue);
                String []alarmDatas=new String[9];
                alarmDatas[0]=String.valueOf(hourValue);
                alarmDatas[1]=String.valueOf(minuteValue);
                // TreeSet.toString gives "[a, b]"; removing the brackets and spaces leaves "a,b",
                // which is the form onCreate and the schedulers split on commas. No days gives "",
                // the one-time case.
                alarmDatas[2]=String.valueOf(this.selectedWeek.toString().replace("[", "").replace("]", "").replace(" ", ""));
                alarmDatas[3]=fc.getChannelID();
                alarmDatas[4]=String.valueOf(this.alarmStateCheckBox.isChecked());
                alarmDatas[5]=String.valueOf(this.autoWifiCheckBox.isChecked());
                alarmDatas[6]=String.valueOf(this.autoRecorderCheckBox.isChecked());
                // Play time and volume come from the label texts mirroring the seek bars, not from
                // the bars themselves.
                alarmDatas[7]=String.valueOf(this.playTimeView.getText().toString().trim());
                alarmDatas[8]=String.valueOf(this.volumeView.getText().toString().trim());
                for(String data:alarmDatas)
                    System.out.println("save alarmData:" + data);
                AlarmItem newAlarm =new AlarmItem();
                newAlarm.alarmId = this.alarmId;
                newAlarm.hour = alarmDatas[0];
                newAlarm.minute = alarmDatas[1];
                newAlarm.week = alarmDatas[2];
                newAlarm.channelId = alarmDatas[3];
                newAlarm.state = alarmDatas[4];
                newAlarm.wifiEnabled = alarmDatas[5];
                newAlarm.recorderEnabled = alarmDatas[6];
                newAlarm.playTimes = alarmDatas[7];
                newAlarm.volume = alarmDatas[8];
                // A conflict with another stored alarm stops the save before anything is cancelled
                // or written.
                if(DatabaseHelper.hasAlarmConflictExcludingSelf(getApplicationContext(),newAlarm))
                {
                    RadioApplication.showLongToast(getApplicationContext(), R.string.alarm_duplicate);
                    break;
                }
                // Every registration is dropped before the write, so after this point
                // updateNextAlarm must run to register one again.
                cancelAllAlarms(getApplicationContext(),alarmCategories);//取消全部排程
                int result=DatabaseHelper.updateAlarm(getApplicationContext(), newAlarm);
                // The error codes -7 and -1 from updateAlarm are shown as a duplicate; the next
                // alarm is still registered again because everything was just cancelled.
                if(result==-7 || result==-1)
                {
                    RadioApplication.showLongToast(getApplicationContext(), R.string.alarm_duplicate);
                    updateNextAlarm(getApplicationContext(),alarmCategories);
                    break;
                }
                if (!this.alarmStateCheckBox.isChecked())
                    RadioApplication.showShortToast(getApplicationContext(), R.string.activity_alarm_alarm_remove_all);
                // Reloads the row to get its createDate, which is the key showAlarmScheduleMessage
                // searches by.
                AlarmItem ai=DatabaseHelper.getAlarm(getApplicationContext(),alarmId);
                if(ai!=null)
                    showAlarmScheduleMessage(getApplicationContext(), alarmCategories, ai.createDate);
                // Registers the earliest active alarm again after the cancel above.
                updateNextAlarm(getApplicationContext(),alarmCategories);
                this.finish();
                // Sends message code 2000 to MainActivity's handler after this screen is finished.
                MainActivity.sendHandlerMessage(2000);
            }
            break;
        }
        // Returns whatever the superclass returns, even after the save or home branches.
        return super.onOptionsItemSelected(item);
    }

    /**
     * play duration button click event
     *
     * @param view
     */
    public void btnDurationClick(View view) {
        // Sets the play time from a preset button (15, 30, 45, 60) or steps it by one. Starting
        // from the label's value, a parse failure leaves 0, so decrement then asks for -1. The
        // seek bar clamps the request to its range.
        final int maxProgressValue=60;
        int progressValue=0;
        try
        {
            // Integer.valueOf throws on empty or non-numeric text; the catch keeps progressValue
            // at 0.
            progressValue=Integer.valueOf(this.playTimeView.getText().toString());
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        switch (view.getId()) {
            case R.id.button15:
                progressValue=15;
                this.playTimeSeekBar.setProgress(progressValue);
                break;
            case R.id.button30:
                progressValue=30;
                this.playTimeSeekBar.setProgress(progressValue);
                break;
            case R.id.button45:
                progressValue=45;
                this.playTimeSeekBar.setProgress(progressValue);
                break;
            case R.id.button60:
                progressValue=maxProgressValue;
                this.playTimeSeekBar.setProgress(progressValue);
                break;
            case R.id.buttonDecrement:
                progressValue=progressValue - 1;
                this.playTimeSeekBar.setProgress(progressValue);
                break;
            case R.id.buttonIncrement:
                progressValue=progressValue + 1;
                this.playTimeSeekBar.setProgress(progressValue);
                break;
        }
        // The label shows the bar's clamped progress, not the requested value, so both stay in
        // step.
        this.playTimeView.setText(""+this.playTimeSeekBar.getProgress());
    }

    /**
     * check box click event
     *
     * @param buttonView
     * @param isChecked
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Tags are the day keys set in onCreate; adding an existing key or removing an absent one
        // leaves the set unchanged.
        if (isChecked)
            this.selectedWeek.add(buttonView.getTag().toString());
        else
            this.selectedWeek.remove(buttonView.getTag().toString());
        this.updateRepeatDesc();
    }
    /**
     * Counts the ticked boxes; with none the alarm plays once, otherwise each day key in
     * selectedWeek is replaced by its localized day name inside a "part1 days part2" sentence.
     */
    public final void updateRepeatDesc()
    {
        int repeatCheckCount = 0;
        repeatCheckCount += this.monCheckBox.isChecked() ? 1 : 0;
        repeatCheckCount += this.thuCheckBox.isChecked() ? 1 : 0;
        repeatCheckCount += this.wedCheckBox.isChecked() ? 1 : 0;
        repeatCheckCount += this.tueCheckBox.isChecked() ? 1 : 0;
        repeatCheckCount += this.friCheckBox.isChecked() ? 1 : 0;
        repeatCheckCount += this.satCheckBox.isChecked() ? 1 : 0;
        repeatCheckCount += this.sunCheckBox.isChecked() ? 1 : 0;
        // The count comes from the boxes while the text comes from selectedWeek, so both must
        // agree, which onCheckedChanged keeps true.
        if(repeatCheckCount==0) {
            this.repeatDescView.setText(R.string.activity_alarm_alarm_playonce_desc);
        }
        else if(repeatCheckCount>0) {
            // Keeps the ", " separators of TreeSet.toString, so two days show as "X, Y" after the
            // names are substituted.
            String week=this.selectedWeek.toString().replace("[","");
            week=week.replace("]","");
            Resources resources = getResources();
            if(week.contains(this.alarmCategories[0]))
                week= week.replace(this.alarmCategories[0],resources.getString(R.string.activity_alarm_mon));
            if(week.contains(this.alarmCategories[1]))
                week=week.replace(this.alarmCategories[1],resources.getString(R.string.activity_alarm_tue));
            if(week.contains(this.alarmCategories[2]))
                week=week.replace(this.alarmCategories[2],resources.getString(R.string.activity_alarm_wed));
            if(week.contains(this.alarmCategories[3]))
                week=week.replace(this.alarmCategories[3],resources.getString(R.string.activity_alarm_thu));
            if(week.contains(this.alarmCategories[4]))
                week=week.replace(this.alarmCategories[4],resources.getString(R.string.activity_alarm_fri));
            if(week.contains(this.alarmCategories[5]))
                week=week.replace(this.alarmCategories[5],resources.getString(R.string.activity_alarm_sat));
            if(week.contains(this.alarmCategories[6]))
                week=week.replace(this.alarmCategories[6],resources.getString(R.string.activity_alarm_sun));
            // Joins part1, the day list and part2 with single spaces.
            this.repeatDescView.setText(String.format("%s %s %s",resources.getString(R.string.activity_alarm_alarm_everyweek_part1),week,resources.getString(R.string.activity_alarm_alarm_everyweek_part2)));
        }
    }
    /**
     * hour/minute spinner change
     *
     * @param picker   spinner
     * @param oldVal
     * @param newVal
     */
    @Override
    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Only logs the change; picker values are read directly on save.
        Log.i("tag", "oldValue:" + oldVal + "   ; newValue: " + newVal);
    }
    /**
     * number format for spinner (Add 0 if number < 10)
     *
     * @param value
     * @return s
     */
    @Override
    public final String format(int value) {
        // Zero-pads single digits so 5 shows as "05" and 12 stays "12".
        String str = String.valueOf(value);
        return (value < 10) ? "0" + str : str;
    }
    /**
     * scroll state changes of the hour/minute pickers are ignored
     */
    @Override
    public final void onScrollStateChange(NumberPicker view, int scrollState) {
    }

    /**
     * Opens a 24-hour TimePickerDialog preset to the current time; the chosen time goes to the
     * TimeSetLogger callback, and TimePickerShowListener handles the show event.
     */
    public void calender_click(View view)
    {
        Calendar currentDate = Calendar.getInstance();
        TimePickerDialog alarmTimePickerDialog = new TimePickerDialog(this, new TimeSetLogger(), currentDate.get(Calendar.HOUR_OF_DAY), currentDate.get(Calendar.MINUTE), true);
        alarmTimePickerDialog.setOnShowListener(new TimePickerShowListener());
        //Show時間選擇器
        alarmTimePickerDialog.show();
    }
}
