/*
 * Restores scheduled work after a system broadcast such as a reboot or a clock change. Each call
 * runs three independent steps, each in its own try block so that one failing does not stop the
 * next. It re-arms a stored sleep time if it is still in the future, cancels all alarms when the
 * broadcast is a time, date or time-zone change and some alarm is active, then asks
 * AlarmSettingActivity to schedule the next alarm from the alarmCategory resource array.
 */
package tw.com.privaza.twradio.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import net.grandcentrix.tray.PreferenceStore;

import java.util.ArrayList;
import java.util.Calendar;

import net.grandcentrix.tray.core.ItemNotFoundException;
import net.grandcentrix.tray.core.WrongTypeException;

import app.prefs.AppPreferences;

import tw.com.privaza.twradio.AlarmSettingActivity;
import tw.com.privaza.twradio.R;

import app.compat.DatabaseHelper;

public class BootReceiver  extends BroadcastReceiver{

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = null;
		boolean timeUp = false;
		if(intent != null){
			action = intent.getAction();
			// The TimerUp extra defaults to false and, like the action, is only logged here.
			timeUp = intent.getBooleanExtra("TimerUp",false);
		}
		System.out.println(String.format("%s>>%s , TimerUp:%b","BootReceiver",action,timeUp));
		// check sleep time first
		try {
			PreferenceStore sp = AppPreferences.getPreferences(context);
			long sleepTime = 0;
			try {
				String value = sp.getString("sleepTime");
				try {
					// A stored value that is not a number becomes a WrongTypeException, which the
					// outer catch logs, so the sleep step is skipped.
					sleepTime = Long.parseLong(value);
				} catch (NumberFormatException e) {
					throw new WrongTypeException(e);
				}
			} catch (ItemNotFoundException e) {
				// no sleep time saved, keep 0
			}
			Calendar currentTime = Calendar.getInstance();
			// Zero means no saved sleep time; a time already in the past is not scheduled again.
			if(sleepTime != 0 && (sleepTime > currentTime.getTimeInMillis())){
				AlarmSettingActivity.scheduleSleepOnce(context, sleepTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			ArrayList<?> activeAlarms = DatabaseHelper.getActiveAlarms(context);
			if(activeAlarms == null || (activeAlarms.size() == 0)) {
				// With no active alarms the method returns here, so the next-alarm update below is
				// skipped too.
				return;
			}
			if (action.equals(Intent.ACTION_TIMEZONE_CHANGED) 
					|| action.equals(Intent.ACTION_TIME_CHANGED)
					|| action.equals(Intent.ACTION_DATE_CHANGED)) {
				System.out.println("boot/time" + ">>" + "cancelAllAlarmTime");
				Resources res = context.getResources();
				String[] category = res.getStringArray(R.array.alarmCategory);
				AlarmSettingActivity.cancelAllAlarms(context, category);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Resources res = context.getResources();
			String[] category = res.getStringArray(R.array.alarmCategory);
			System.out.println("boot/time" + ">>" + "setClosingAlarmItem");
			AlarmSettingActivity.updateNextAlarm(context, category);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
