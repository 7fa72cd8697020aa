/*
 * Builds one alarm from a screen of hour and minute pickers, seven weekday boxes, three option
 * boxes, play-time and volume seek bars and a favorite-station spinner, and saves it when the save
 * menu item is chosen. onCreate wires every widget and tags each weekday box with an entry of
 * dayTags, so onCheckedChanged can keep selectedWeek in step with the boxes and rebuild the repeat
 * text. On save, the widget values are copied as strings into an AlarmItem, checked with
 * DatabaseHelper.hasAlarmConflict and inserted. AlarmSettingActivity.cancelAllAlarms runs before
 * the insert, and updateNextAlarm runs after it on both the failure and success paths. With no
 * favorite channels the screen closes during creation, and save does nothing.
 */
package tw.com.privaza.twradio;

import app.util.FavoriteChannelStore;

import android.content.res.Resources;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeSet;

import app.ui.AlarmCheckBoxListener;
import app.ui.AlarmSeekBarListener;

import tw.com.privaza.twradio.controller.FavoriteChannel;

import app.audiofocus.AlarmItem;
import app.audiofocus.ThemeHelper;

import app.compat.DatabaseHelper;

public class AlarmSettingNewActivity extends AppCompatActivity implements NumberPicker.OnValueChangeListener, NumberPicker.Formatter, NumberPicker.OnScrollListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Set in onCreate to a range of 0 to 59 and seeded from calendar; hourPicker below works the
     * same way over 0 to 23.
     */
    public NumberPicker minutePicker;
    public NumberPicker hourPicker;

    /**
     * Loaded from R.array.alarmCategory; indices 0 to 6 stand for Monday to Sunday, both as
     * checkbox tags and in the text replacement, so the array needs at least seven entries.
     */
    public String[] dayTags = null;
    public CheckBox alarmStateCheckBox = null;
    public CheckBox autoWifiCheckBox = null;
    public CheckBox autoRecorderCheckBox = null;

    public CheckBox monCheckBox;
    public CheckBox tueCheckBox;
    public CheckBox wedCheckBox;
    public CheckBox thuCheckBox;
    public CheckBox friCheckBox;
    public CheckBox satCheckBox;
    public CheckBox sunCheckBox;
    public TextView repeatDescText;

    public TextView playTimeText;
    public SeekBar playTimeSeekBar;

    public TextView volumeText;
    public SeekBar volumeSeekBar;

    public Spinner stationSpinner;

    /**
     * Read only in onCreate, to start both pickers at the time the activity was built.
     */
    public final Calendar calendar = Calendar.getInstance();
    /**
     * In the shown code this flag is only written to and read back from the saved instance state.
     */
    public boolean weekChoiceFlag = false;

    /**
     * Filled in onCreate; null or empty makes the save item return without storing anything.
     */
    public ArrayList favoriteChannels = null;

    /**
     * Holds the tags of the checked weekday boxes in natural string order, so its toString gives
     * the "[a, b]" form that both the repeat text and the saved week value are built from.
     */
    public TreeSet selectedWeek = new TreeSet();

    @Override
    public final void onScrollStateChange(NumberPicker numberPicker, int i) {
    }

    @Override
    public final void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
        Log.i("tag", "oldValue:" + oldVal + "   ; newValue: " + newVal);
    }

    /**
     * Pads values below ten with one zero, so 7 shows as "07" and 12 as "12" in both pickers.
     */
    @Override
    public final String format(int value) {
        String tmpStr = String.valueOf(value);
        if (value < 10) {
        tmpStr = "0" + tmpStr;
        }
        return tmpStr;
    }

/**
 * Handles the preset and step buttons for play time: presets jump straight to 15, 30, 45 or 60,
 * and the step buttons move one from the number shown in playTimeText.
 */
public void btnDurationClick(View v) {
int second = 0;

try {
// Text that is not a whole number leaves second at 0, so a step then starts from 0.
second = Integer.valueOf(playTimeText.getText().toString());
} catch (Exception ex) {
ex.printStackTrace();
}


switch (v.getId()) {
case R.id.button15:
playTimeSeekBar.setProgress(15);
break;
case R.id.button30:
playTimeSeekBar.setProgress(30);
break;
case R.id.button45:
playTimeSeekBar.setProgress(45);
break;
case R.id.button60:
playTimeSeekBar.setProgress(60);
break;
case R.id.buttonIncrement:
second++;
playTimeSeekBar.setProgress(second);
break;
case R.id.buttonDecrement:
second--;
playTimeSeekBar.setProgress(second);
break;
}

// The text is copied back from the seek bar rather than from second because SeekBar clamps
// progress to its range; a decrement from 0 asks for -1, but the bar stays at 0 and so does the
// text.
playTimeText.setText("" + playTimeSeekBar.getProgress());
}

    /**
     * Called for each weekday box; the box's tag, set in onCreate, is what gets added to or
     * removed from selectedWeek before the repeat text is rebuilt.
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        if (isChecked) {
            selectedWeek.add(compoundButton.getTag().toString());
        } else {
            selectedWeek.remove(compoundButton.getTag().toString());
        }

        // The boxes themselves are checked rather than selectedWeek, so the play-once text shows
        // whenever none is ticked.
        boolean anyDayChecked = monCheckBox.isChecked() || thuCheckBox.isChecked() ||
                wedCheckBox.isChecked() || tueCheckBox.isChecked() || friCheckBox.isChecked() ||
                satCheckBox.isChecked() || sunCheckBox.isChecked();

        if (!anyDayChecked) {
            repeatDescText.setText(R.string.activity_alarm_alarm_playonce_desc);
        } else {
            // With two tags selected, the set prints as "[A, B]", which becomes "A, B"; each tag
            // found is then swapped for its localized day name.
            String alarmRepeatDescription = selectedWeek.toString().replace("[", "");
            alarmRepeatDescription = alarmRepeatDescription.replace("]", "");
            Resources res = getResources();
            if (alarmRepeatDescription.contains(dayTags[0])) {
                alarmRepeatDescription = alarmRepeatDescription.
                        replace(dayTags[0], res.getString(R.string.activity_alarm_mon));
            }
            if (alarmRepeatDescription.contains(dayTags[1])) {
                alarmRepeatDescription = alarmRepeatDescription.
                        replace(dayTags[1], res.getString(R.string.activity_alarm_tue));
            }
            if (alarmRepeatDescription.contains(dayTags[2])) {
                alarmRepeatDescription = alarmRepeatDescription.
                        replace(dayTags[2], res.getString(R.string.activity_alarm_wed));
            }
            if (alarmRepeatDescription.contains(dayTags[3])) {
                alarmRepeatDescription = alarmRepeatDescription.
                        replace(dayTags[3], res.getString(R.string.activity_alarm_thu));
            }
            if (alarmRepeatDescription.contains(dayTags[4])) {
                alarmRepeatDescription = alarmRepeatDescription.
                        replace(dayTags[4], res.getString(R.string.activity_alarm_fri));
            }
            if (alarmRepeatDescription.contains(dayTags[5])) {
                alarmRepeatDescription = alarmRepeatDescription.
                        replace(dayTags[5], res.getString(R.string.activity_alarm_sat));
            }
            if (alarmRepeatDescription.contains(dayTags[6])) {
                alarmRepeatDescription = alarmRepeatDescription.
                        replace(dayTags[6], res.getString(R.string.activity_alarm_sun));
            }
            // The joined day names sit between the two fixed parts, with one space on each side.
            String format = String.format("%s %s %s",
                    res.getString(R.string.activity_alarm_alarm_everyweek_part1),
                    alarmRepeatDescription,
                    res.getString(R.string.activity_alarm_alarm_everyweek_part2));
            repeatDescText.setText(format);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the layout is inflated
        // with the chosen theme.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_setting_new);

        // Must run before the weekday boxes get their tags and before any onCheckedChanged call,
        // both of which index this array.
        dayTags = getResources().getStringArray(R.array.alarmCategory);

        ActionBar supportActionBar = this.getSupportActionBar();
        supportActionBar.setDisplayShowHomeEnabled(true);
        supportActionBar.setDisplayShowTitleEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeButtonEnabled(true);
        // Passing null makes the action bar show the theme's default up indicator.
        supportActionBar.setHomeAsUpIndicator(null);

        hourPicker = (NumberPicker) findViewById(R.id.hourNumberPicker);
        hourPicker.setFormatter(this);
        hourPicker.setOnValueChangedListener(this);
        hourPicker.setOnScrollListener(this);
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));

        minutePicker = (NumberPicker) findViewById(R.id.minuteNnumberPicker);
        minutePicker.setFormatter(this);
        minutePicker.setOnValueChangedListener(this);
        minutePicker.setOnScrollListener(this);
        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);
        minutePicker.setValue(calendar.get(Calendar.MINUTE));

        alarmStateCheckBox = (CheckBox) findViewById(R.id.alarm_checkbox_state);
        repeatDescText = (TextView) findViewById(R.id.textViewRepeatDesc);

        // The second argument, 0, 1 or 2, tells the shared listener class which option box was
        // clicked.
        alarmStateCheckBox.setOnClickListener(new AlarmCheckBoxListener(this, 0));
        autoWifiCheckBox = (CheckBox) findViewById(R.id.auto_wifi_checkBox);
        autoWifiCheckBox.setOnClickListener(new AlarmCheckBoxListener(this,
                1));
        autoRecorderCheckBox = (CheckBox) findViewById(R.id.auto_recorder_checkBox);
        autoRecorderCheckBox.setOnClickListener(new AlarmCheckBoxListener(this,
                2));

        monCheckBox = (CheckBox) findViewById(R.id.checkBoxMon);
        tueCheckBox = (CheckBox) findViewById(R.id.checkBoxTue);
        wedCheckBox = (CheckBox) findViewById(R.id.checkBoxWed);
        thuCheckBox = (CheckBox) findViewById(R.id.checkBoxThu);
        friCheckBox = (CheckBox) findViewById(R.id.checkBoxFri);
        satCheckBox = (CheckBox) findViewById(R.id.checkBoxSat);
        sunCheckBox = (CheckBox) findViewById(R.id.checkBoxSun);

        monCheckBox.setOnCheckedChangeListener(this);
        monCheckBox.setTag(dayTags[0]);

        tueCheckBox.setOnCheckedChangeListener(this);
        tueCheckBox.setTag(dayTags[1]);

        wedCheckBox.setOnCheckedChangeListener(this);
        wedCheckBox.setTag(dayTags[2]);

        thuCheckBox.setOnCheckedChangeListener(this);
        thuCheckBox.setTag(dayTags[3]);

        friCheckBox.setOnCheckedChangeListener(this);
        friCheckBox.setTag(dayTags[4]);

        satCheckBox.setOnCheckedChangeListener(this);
        satCheckBox.setTag(dayTags[5]);

        sunCheckBox.setOnCheckedChangeListener(this);
        sunCheckBox.setTag(dayTags[6]);

        // seekbar play second
        playTimeText = (TextView) findViewById(R.id.textViewPlayTime);
        playTimeSeekBar = (SeekBar) findViewById(R.id.seekBarPlayTime);
        // Index 0 marks the play-time bar and index 1 the volume bar for the same listener class.
        playTimeSeekBar.setOnSeekBarChangeListener(new AlarmSeekBarListener(this, 0));

        // seekbar volume
        volumeText = (TextView) findViewById(R.id.textViewVolume);
        volumeSeekBar = (SeekBar) findViewById(R.id.seekBarVolume);
        // Only element 1 of the returned range is used, as the volume bar's maximum.
        int musicVolume[] = DatabaseHelper.getVolumeRange(this.getApplicationContext());

        volumeSeekBar.setMax(musicVolume[1]);
        volumeSeekBar.setOnSeekBarChangeListener(new AlarmSeekBarListener(this, 1));

        //spinner
        try {
            stationSpinner = (Spinner) findViewById(R.id.spinnerStation);
            favoriteChannels = FavoriteChannelStore.getFavoriteChannels(getApplicationContext());
            // An empty list shows a toast and closes the screen; an exception while loading is
            // only printed, and the screen stays open.
            if (favoriteChannels.size() > 0) {
                d3_2 spinnerAdapter = new d3_2(this);
                stationSpinner.setAdapter(spinnerAdapter);
            }else {
                RadioApplication.showCenteredLongToast(getApplicationContext(), R.string.activity_alarm_must_favoritechannel);
                this.finish();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_alarm_setting_menu, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                this.finish();
                break;
            case R.id.alarmSave: {
                // Guards the spinner cast below, which needs at least one channel in the adapter.
                if (favoriteChannels == null || favoriteChannels.size() == 0) {
                    return super.onOptionsItemSelected(item);
                }
                FavoriteChannel selectedChannel = (FavoriteChannel) stationSpinner.getSelectedItem();

                int hour_int = hourPicker.getValue();
                int minute_int = minutePicker.getValue();

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.set(Calendar.HOUR_OF_DAY, hour_int);
                calendar.set(Calendar.MINUTE, minute_int);

                // Brackets and spaces are removed, so "[A, B]" is stored as "A,B", and an empty
                // set as an empty string.
                String alarm_category = selectedWeek.toString().replace("[", "");
                alarm_category = alarm_category.replace("]", "");
                alarm_category = alarm_category.replace(" ", "");

                // The positions in this array are relied on by the AlarmItem assignments below: 0
                // hour, 1 minute, 2 week, 3 channel, 4 state, 5 Wi-Fi, 6 recorder, 7 play time, 8
                // volume.
                final String[] alarmData = new String[]{String.valueOf(hour_int), String.valueOf(minute_int),
                        String.valueOf(alarm_category), selectedChannel.getChannelID(),
                        String.valueOf(alarmStateCheckBox.isChecked()),
                        String.valueOf(autoWifiCheckBox.isChecked()),
                        String.valueOf(autoRecorderCheckBox.isChecked()),
                        String.valueOf(playTimeText.getText().toString().trim()),
                        String.valueOf(volumeText.getText().toString().trim())

                };
                for (String value : alarmData) {
                    System.out.println("save alarmData:" + value);
                }

                // The same timestamp goes into the item and into the schedule message, so both
                // refer to one value.
                long createDate = System.currentTimeMillis();

                final AlarmItem alarmItem = new AlarmItem();
                alarmItem.hour = alarmData[0];
                alarmItem.minute = alarmData[1];
                alarmItem.week = alarmData[2];
                alarmItem.channelId = alarmData[3];
                alarmItem.state = alarmData[4];
                alarmItem.wifiEnabled = alarmData[5];
                alarmItem.recorderEnabled = alarmData[6];
                alarmItem.playTimes = alarmData[7];
                alarmItem.volume = alarmData[8];
                alarmItem.createDate = createDate;

                // On a conflict the user is told and the screen stays open, with no alarms
                // cancelled or inserted.
                if (DatabaseHelper.hasAlarmConflict(getApplicationContext(), alarmItem)) {
                    RadioApplication.showLongToast(getApplicationContext(), R.string.alarm_duplicate);
                    return super.onOptionsItemSelected(item);
                }

                // Cancelling comes before the insert, so updateNextAlarm must run on every path
                // that follows, including the failure branch below.
                AlarmSettingActivity.cancelAllAlarms(getApplicationContext(), dayTags);
                long result = DatabaseHelper.insertAlarm(getApplicationContext(), alarmItem);

                // These three results count as a failed insert and are reported with the same
                // message as a conflict.
                if (result == -7L || result == -1L || result == 0L) {
                    RadioApplication.showLongToast(getApplicationContext(), R.string.alarm_duplicate);
                    AlarmSettingActivity.updateNextAlarm(getApplicationContext(), dayTags);
                    return super.onOptionsItemSelected(item);
                }

                // An alarm saved with its state box unchecked gets the remove-all toast instead of
                // a schedule message.
                if (!alarmStateCheckBox.isChecked()) {
                    RadioApplication.showShortToast(getApplicationContext(), R.string.activity_alarm_alarm_remove_all);
                } else {
                    AlarmSettingActivity.showAlarmScheduleMessage(getApplicationContext(), dayTags, createDate);
                }

                AlarmSettingActivity.updateNextAlarm(getApplicationContext(), dayTags);
                finish();
                // Sent after finish so that MainActivity is notified once this screen is closing.
                MainActivity.sendHandlerMessage(2000);
            }

            break;
            default:
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keys must match those written in onSaveInstanceState exactly, including
        // "ffavoriteChannelsav".
        favoriteChannels = (ArrayList) savedInstanceState.getSerializable("ffavoriteChannelsav");
        weekChoiceFlag = savedInstanceState.getBoolean("weekChoiceFlag");
        selectedWeek = (TreeSet) savedInstanceState.getSerializable("selectedWeek");
    }

    @Override
    public final void onResume() {
        super.onResume();

        // uncheck auto wifi function if sdk version >= 29
        if (Build.VERSION.SDK_INT >= 29) { // ≥ Android 10
            // onResume runs after the checkbox state is restored, so on these versions the box
            // ends up unchecked and disabled even if it was saved checked.
            autoWifiCheckBox.setChecked(false);
            autoWifiCheckBox.setEnabled(false);
            autoWifiCheckBox.setText(R.string.confirm_no);
        } else {
            autoWifiCheckBox.setEnabled(true);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("ffavoriteChannelsav", favoriteChannels);
        outState.putBoolean("weekChoiceFlag", weekChoiceFlag);
        outState.putSerializable("selectedWeek", selectedWeek);

        // The three fields are put before the super call, which then adds the view state to the
        // same bundle.
        super.onSaveInstanceState(outState);
    }
}
