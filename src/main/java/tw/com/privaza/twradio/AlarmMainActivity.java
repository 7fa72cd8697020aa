/*
 * Lists the alarms stored in the Alarm table and opens the new-alarm screen from the floating
 * button. If no favorite channels exist, onResume shows a toast and finishes the screen. Each
 * resume rereads the table into al, sorts it, and attaches a fresh adapter and click listeners. al
 * is also saved and restored under "alarmItems" across recreation, but the next onResume replaces
 * it from the database.
 */
package tw.com.privaza.twradio;

import app.util.FavoriteChannelStore;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.d3_2;
import androidx.appcompat.widget.n3_2;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;

import app.ui.ListLongClickListener;

import app.audiofocus.AlarmItem;
import app.audiofocus.ThemeHelper;

import app.compat.DatabaseHelper;

public class AlarmMainActivity extends AppCompatActivity {
	public static final int NO_ID = 0;
	public ListView lstAlarm = null;
	/**
	 * Raw list of AlarmItem that is rebuilt by loadAlarms and saved under "alarmItems" by both
	 * onSaveInstanceState overloads.
	 */
	public ArrayList al = null;
	/**
	 * A new adapter is created on every initAlarmList call.
	 */
	public d3_2 myAdapter = null;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// 應用程式主題
		ThemeHelper.applyTheme(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_alarm_main);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setHomeAsUpIndicator(null);

		lstAlarm = (ListView) findViewById(R.id.listViewAlarm);

		// On recreation the saved list is used instead of querying the database, though onResume
		// reloads it anyway.
		if (savedInstanceState != null) {
			al = (ArrayList) savedInstanceState.getSerializable("alarmItems");
		} else {
			loadAlarms();
		} // if
	} // onCreate

	@SuppressWarnings("deprecation")
	@Override
	// 按下標題項目
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	} // onOptionsItemSelected
	
	//新增鬧鐘
	public void fab_insert(View v) {
		// When this screen comes back into view, onResume reloads the table, so a newly added
		// alarm appears.
		startActivity(new Intent(AlarmMainActivity.this, AlarmSettingNewActivity.class));
	} // fab_insert

	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restore state
		al = (ArrayList) savedInstanceState.getSerializable("alarmItems");
		super.onRestoreInstanceState(savedInstanceState);
	} // onRestoreInstanceState
	
	@Override
	public final void onResume() {
		super.onResume();

		try {
			// 頻道無資料
			if (FavoriteChannelStore.getFavoriteChannels(getApplicationContext()).size() == 0) {
				RadioApplication.showCenteredLongToast(getApplication(), R.string.activity_alarm_must_favoritechannel);
				finish();
			} // if
		} catch (Exception e) {
			e.printStackTrace();
		} // try
		loadAlarms();
		initAlarmList();
	} // onResume

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		// Save UI state changes to the savedInstanceState.
		outState.putSerializable("alarmItems", al);

		super.onSaveInstanceState(outState);
	} // onSaveInstanceState

	public final void loadAlarms() {
		// 清空清單
		al = new ArrayList<AlarmItem>();

		SQLiteDatabase curDB = DatabaseHelper.openAlarmDatabase(getApplicationContext());
		// Values are read by column index, so this depends on the table's column order: 0 id, 1
		// hour, 2 minute, and so on through 10 createDate.
		Cursor tCursor = curDB.rawQuery("Select * from Alarm", null);
		try {
			while (tCursor.moveToNext()) {
				AlarmItem aItem = new AlarmItem();
				aItem.alarmId = tCursor.getInt(0);
				aItem.hour = tCursor.getString(1);
				aItem.minute = tCursor.getString(2);
				aItem.week = tCursor.getString(3);
				aItem.channelId = tCursor.getString(4);
				aItem.state = tCursor.getString(5);
				aItem.wifiEnabled = tCursor.getString(6);
				aItem.recorderEnabled = tCursor.getString(7);
				aItem.playTimes = tCursor.getString(8);
				aItem.volume = tCursor.getString(9);
				aItem.createDate = tCursor.getLong(10);
				al.add(aItem);
			} // while
		} catch (Exception e) {
			// If reading fails partway, the rows read so far stay in the list and are still
			// sorted.
			e.printStackTrace();
		} finally {
			// 關閉指標
			if (tCursor != null && !tCursor.isClosed()) {
				tCursor.close();
			} // if
			if (curDB.isOpen()) {
				curDB.close();
			} // if
		} // try

		// Sorted by AlarmItem's natural ordering, so AlarmItem must implement Comparable for this
		// call to succeed.
		Collections.sort(al);
	} // loadAlarms

	public final void initAlarmList() {
		// The adapter and both listeners are replaced on each resume; the item listener gets 1 and
		// the long-click listener gets 0.
		myAdapter = new d3_2(this);
		lstAlarm.setAdapter(myAdapter);
		lstAlarm.setOnItemClickListener(new n3_2(this, 1));
		lstAlarm.setOnItemLongClickListener(new ListLongClickListener(this, 0));
	} // initAlarmList

	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
		// Restore state
		al = (ArrayList) savedInstanceState.getSerializable("alarmItems");
		super.onRestoreInstanceState(savedInstanceState, persistentState);
	} // onRestoreInstanceState

	@Override
	public final void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		// Save UI state changes to the savedInstanceState.
		outState.putSerializable("alarmItems", al);

		super.onSaveInstanceState(outState, outPersistentState);
	} // onSaveInstanceState

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	} // onCreateOptionsMenu
}
