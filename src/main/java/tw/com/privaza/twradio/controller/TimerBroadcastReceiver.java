/*
 * Handles a timer intent along one of three paths chosen by its extras. cancelFlag only sends
 * message 2000 to MainActivity. AlarmFlag loads the alarm row and its channel, stores that channel
 * for playback, holds a screen wake lock, writes sleep time, volume and recorder settings to
 * AppPreferences and schedules a start. Any other intent ends the sleep timer: it schedules
 * service action 0 at once and, after six seconds, may turn WiFi off. Scheduled tasks get only a
 * context and a code, so every setting reaches them through AppPreferences.
 */
package tw.com.privaza.twradio.controller;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;

import android.content.BroadcastReceiver;

import java.util.Calendar;

import app.prefs.AppPreferences;

import tw.com.privaza.twradio.AlarmSettingActivity;
import tw.com.privaza.twradio.MainActivity;
import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.RadioApplication;

import app.audiofocus.AlarmItem;
import app.audiofocus.ServiceActionTask;

import app.compat.DatabaseHelper;

import app.util.FavoriteChannelStore;

import net.grandcentrix.tray.PreferenceStore;

public class TimerBroadcastReceiver extends BroadcastReceiver{
	
	/**
	 * Changes WiFi only when timerUpOffWiFi is true; the default is false.
	 */
	public static void disableWifiIfConfigured(Context context) {
		boolean disWifi = AppPreferences.getPreferenceStore(context).getBoolean(
				"timerUpOffWiFi", false);
		if(disWifi){
			WifiManager wifiManager = (WifiManager) 
					context.getApplicationContext().
					getSystemService(Context.WIFI_SERVICE);
			wifiManager.setWifiEnabled(false);
			System.out.println("Set WiFi Disabled");
		}
	}

	@Override
	public final void onReceive(Context c, Intent intent) {
		System.out.println("Times Up");
		boolean cancelFlag = intent.getBooleanExtra("cancelFlag", false);
		if(cancelFlag){
			MainActivity.sendHandlerMessage(2000);
			return;
		}
		
		boolean alarmFlag = intent.getBooleanExtra("AlarmFlag", false);
		if(alarmFlag)
		{
			System.out.println("AlarmFlag->Receiver True");
			// A missing _id extra looks up row 0.
			int rowId = intent.getIntExtra("_id", 0);
			AlarmItem alarm = DatabaseHelper.getAlarm(c, rowId);
			boolean isSet = false;
			String channelId = alarm.channelId;
			try {
				BaseChannel chInfo = DatabaseHelper.getChannel(c,channelId);
				if(chInfo!=null)
				{
					// The favorite position is stored one-based: a channel at index 2 is saved as
					// 3.
					int limitItem = 1 + FavoriteChannelStore.indexOfFavorite(c, 
							chInfo.getChannelID());
					//修改favoritePosition
					AppPreferences.getPreferenceStore(c).putInt(limitItem,
							"favoritePosition");						

					// isSet turns true only once the channel is found and stored; otherwise no
					// wake lock or playback follows.
					AppPreferences.setPlayChannel(c, "R", chInfo.getChannelMMS(),
							chInfo.getChannelName(), chInfo.getChannelType(), chInfo.getChannelID());
					isSet = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(isSet){
				PowerManager powMgr = (PowerManager) c.getSystemService
						(Context.POWER_SERVICE);
				// The flags turn the screen on dimly and keep it on briefly after release; the tag
				// is the current time in milliseconds.
				@SuppressWarnings("deprecation")
				PowerManager.WakeLock wakeLock =  powMgr.newWakeLock(
						PowerManager.SCREEN_DIM_WAKE_LOCK |
						PowerManager.ACQUIRE_CAUSES_WAKEUP |
						PowerManager.ON_AFTER_RELEASE, String.valueOf(System.currentTimeMillis()));
				if(wakeLock != null){
					if(wakeLock.isHeld()){
						wakeLock.release();
					}
					// The 15 second timeout frees the lock even if the finally block below is
					// never reached.
					wakeLock.acquire(15*1000);
				}
				try{
					// playTimes is in minutes: 30 sets and schedules a sleep time now plus 30
					// minutes. Zero or less skips it, and a non-numeric value throws into this
					// catch, while the volume steps still run.
					int playTimes = Integer.parseInt(alarm.playTimes);
					/*更新結束收聽定時器*/
					if(0<playTimes){
						Calendar cal = Calendar.getInstance();
						cal.add(Calendar.MINUTE, playTimes);
						AppPreferences.setSleepTime(c, cal.getTimeInMillis());
						AlarmSettingActivity.scheduleSleepOnce(c, cal.getTimeInMillis());
					}
					else{
						System.out.println("sleepTime less than 0");
					}
				}catch(Exception e ){
					e.printStackTrace();
				}
				try{
					/*設定收聽的音量*/
					int volume = Integer.parseInt(alarm.volume);
					// A negative alarm volume is stored as 0.
					if(0<=volume){
						AppPreferences.getPreferenceStore(c).putInt(volume,
								"currentAlarmVolume");
					}
					else{
						AppPreferences.getPreferenceStore(c).putInt(0, 
								"currentAlarmVolume");
					}
					try {
						// The first value of the range is saved as currentVolume, and
						// alarmVolumeChange marks that the volume was changed.
						int[] volValue = DatabaseHelper.getVolumeRange(c);
						int currentVolume = volValue[0];
						PreferenceStore volumeStore = AppPreferences.getPreferenceStore(c);
						try {
							volumeStore.putInt(currentVolume, 
									"currentVolume");
						} catch (Exception e) {
							e.printStackTrace();
						}
						PreferenceStore changeStore = AppPreferences.getPreferenceStore(c);
						try {
							changeStore.putBoolean(
									"alarmVolumeChange", true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The unlisten count goes back to 0, the play extra is cleared and the state
					// reset before play is requested.
					int unListenTimes = 0;
					DatabaseHelper.setUnListenTimes(c, unListenTimes);
					AppPreferences.setPlayExtra(c, null);
					AppPreferences.resetPlayState(c);
					AppPreferences.setPlayRequested(c, true);
					PreferenceStore wakeupStore = AppPreferences.getPreferenceStore(c);
					try {
						wakeupStore.putBoolean(
								"alarmWakeupState", true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					boolean boxAutoRecorder = 
							Boolean.parseBoolean(alarm.recorderEnabled);
					// Only the text "true", in any case, enables the recorder, which picks task
					// code 9; any other value uses code 5. Both wait 600 ms.
					if(boxAutoRecorder){
						AppPreferences.setAutoRecorder(c, true);
						System.out.println("AutoRecorderEnabled");
						RadioApplication.scheduleReplacing(
								new ServiceActionTask(c, 9), 
								600, "startRadioPlayWithRecorder");
					}else{
						RadioApplication.scheduleReplacing(
								new ServiceActionTask(c, 5), 
								600, "startRadioPlayWithBundle");
					}
					
					boolean boxWifi = Boolean.parseBoolean(alarm.wifiEnabled);
					
					/**
					 * For Android 10 and later, force turn on WiFi.
					 */
					if(Build.VERSION.SDK_INT >= 29){
						// From API 29 on, WiFi is always requested, whatever the alarm says.
						boxWifi = true;
					}
					
					// WiFi is only turned on when it is not already connected; the thread leaves
					// the receiver free while it waits.
					if((!DatabaseHelper.isWifiConnected(c)) && boxWifi){
						new Thread(() -> {
						try {
							// Waits 4 seconds, off the main thread, before turning WiFi on.
							Thread.sleep(4000);
							try {
	    	        			WifiManager wifiManager = (WifiManager) c.getApplicationContext().
	    	        					getSystemService(Context.WIFI_SERVICE);
		        				if(!wifiManager.isWifiEnabled()){
									wifiManager.setWifiEnabled(true);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
	    				} catch (Exception e) {
	    					System.out.println("------call wifi enable throw exception:" + e.getMessage());
	    					e.printStackTrace();
	    				}
						}).start();
	    				System.out.println("------Wait WiFi enabled.");
					}else if(DatabaseHelper.isNetworkAvailable(c)){
	    				System.out.println("------Wifi or 3/4G is already enabled.");
	    			}else{
	    				System.out.println("------Network not connect.");
	    			}
	    			
	    			// A one-time alarm writes its state back as "false", so it does not fire
	    			// again.
	    			boolean isOnceFlag = intent.getBooleanExtra("AlarmOnce", false);
	    			if(isOnceFlag)
	    			{
	    				alarm.state = "false";
	    				DatabaseHelper.updateAlarm(c, alarm);
	    			}
	    			System.out.println("AlarmFlag->Receiver RadioPlay");					
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					// Releases the lock on every exit from the try, whether it succeeded or threw.
					if(wakeLock != null){
						wakeLock.release();
					}						
				}
			}
			else{
				// With no channel the alarm plays nothing, but the main screen update and the
				// broadcast below still go out.
				System.out.println("station can't found");
			}
			
			/*在receiver中讓main進行更新*/
			MainActivity.sendHandlerMessage(2000);
			
			/*送出TimerUp廣播*/
			Intent i = new Intent();
            // The package limits the broadcast to this app; the TimerUp extra marks it as coming
            // from an alarm.
            i.setPackage(c.getPackageName());
			i.setAction(c.getString(R.string.custom_boot_receiver_action));
			i.putExtra("TimerUp", true);
			c.sendBroadcast(i);
		}
		else{
			// This lock has no ON_AFTER_RELEASE flag, and its 6 second timeout matches the wait
			// below.
			PowerManager powMgr = (PowerManager) c.getSystemService
					(Context.POWER_SERVICE);
			@SuppressWarnings("deprecation")
			PowerManager.WakeLock wakeLock =  powMgr.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK | 
					PowerManager.ACQUIRE_CAUSES_WAKEUP, String.valueOf(System.currentTimeMillis()));
			if(wakeLock != null){
				if(wakeLock.isHeld()){
					wakeLock.release();
				}
				wakeLock.acquire(6000);
			}
			System.out.println("AlarmFlag->Receiver False");
			// A sleep time of 0 clears the timer that just fired.
			AppPreferences.setSleepTime(c, 0);
			
			/*一到時間就先把收音機服務cancel*/
			RadioApplication.scheduleReplacing(
					new ServiceActionTask(c, 0), 
					0, "cancelRadioServiceWitSleep");
			
			// The wait runs off the main thread; goAsync keeps the receiver alive until it ends.
			final PendingResult pending = goAsync();
			new Thread(() -> {
			try {
				Thread.sleep(6000);				
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				/* disable WiFi at timer cancel if configured. */
				disableWifiIfConfigured(c);
				if(wakeLock != null){
					wakeLock.release();
				}
			}	
			// The screen update comes after the WiFi step, and finish is called last so the
			// broadcast is not ended early.
			MainActivity.sendHandlerMessage(2000);
			pending.finish();
			}).start();
		}
	}

}
