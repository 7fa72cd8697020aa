/*
 * Handles media-button broadcasts from headsets and Bluetooth controls. On each key-down it beeps
 * if enabled, then maps the key code to play, pause, stop, toggle, next or previous. Play, pause
 * and stop go through NetworkChangeReceiver's scheduling helpers, and the play state read once
 * from AppPreferences decides which way a toggle goes. In state H, pause and stop are deferred
 * 1600 ms through a ReceiverTask. Next and previous send a custom action to RadioService. Any
 * media-button key-down, handled or not, aborts an ordered broadcast.
 */
package tw.com.privaza.twradio.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.view.KeyEvent;

import app.util.ServiceStarter;

import app.prefs.AppPreferences;

import tw.com.privaza.twradio.RadioApplication;

import app.audiofocus.ReceiverTask;

public class RadioMediaButtonReceiver extends BroadcastReceiver {
	public static final int DEFAULT_VALUE = 0;
	
	public static void playBluetoothBeep(Context context) {
		try {
			// The beep is on by default, when the preference was never set.
			if(AppPreferences.getPreferenceStore(context).getBoolean("bluetoothOperationBeep", true)){
				// A new tone generator is created on every press and released once its tone ends.
				ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_MUSIC, 250); 
				toneGen.startTone(44 ,250); 
				// Release is posted 300 ms later on the main looper, which leaves 50 ms after the
				// 250 ms tone.
				new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(toneGen::release, 300);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			String action= intent.getAction();
			// A missing action returns at once, since the equals call below would throw on null.
			if(action == null){
				return ;
			}
			KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// Without a key event both stay -1, which never matches ACTION_DOWN (0), so the intent
			// is ignored.
			int keyCode = -1;
			int keyAction = -1;
			if(key != null){
				keyAction = key.getAction();
				keyCode = key.getKeyCode();
			}
			if(action.equals(Intent.ACTION_MEDIA_BUTTON) && keyAction == KeyEvent.ACTION_DOWN){
                System.out.println("---Receiver bluetooth: " + action);
                // The state is read once, so every branch below decides on the same value.
                String playState = AppPreferences.getPlayState(context);
                switch(keyCode){
                	case KeyEvent.KEYCODE_HEADSETHOOK:
                		System.out.println("---HEADSETHOOK");
                		playBluetoothBeep(context);
                		try {
                			// Acts as a toggle: state P is paused; any other state is reset, set
                			// to play mode 1, marked as requested and started after 600 ms.
                			if(playState.equals("P")){
            					NetworkChangeReceiver.pauseRadio(context);
            					System.out.println("---Pause HEADSETHOOK");
            				}else{
        	        			AppPreferences.resetPlayState(context);
        						AppPreferences.setPlayMode(context, 1);
        						AppPreferences.setPlayRequested(context, true);
        						NetworkChangeReceiver.startRadioPlayDefault(context);
            					System.out.println("---Start HEADSETHOOK");
            				}
            			} catch (Exception e) {
            				e.printStackTrace();
            			}
        				break;
                	case KeyEvent.KEYCODE_MEDIA_PLAY:
                		System.out.println("---PLAY");
                		playBluetoothBeep(context);
        				//gotoPlay
        				AppPreferences.resetPlayState(context);
        				AppPreferences.setPlayMode(context, 1);
        				AppPreferences.setPlayRequested(context, true);
        				NetworkChangeReceiver.startRadioPlayDefault(context);
                        System.out.println("---Start Bluetooth Control Button.");        				
        				break;

                	case KeyEvent.KEYCODE_MEDIA_PAUSE:
                		System.out.println("---PAUSE");
                		playBluetoothBeep(context);
                		//gotoPause
        				if(playState.equals("H")){
        					// In state H, no pause is sent right away; a ReceiverTask with code 1
        					// runs after 1600 ms instead.
        					RadioApplication.scheduleDelayed(
        							new ReceiverTask(context, 
        									1), 1600L);
        				}else{
        					NetworkChangeReceiver.pauseRadio(context);
        				}
                        System.out.println("---Pause Bluetooth Control Button.");
        				break;

                	case KeyEvent.KEYCODE_MEDIA_STOP:
                		System.out.println("---STOP");
                		playBluetoothBeep(context);
                		// State H defers a ReceiverTask with code 0 by 1600 ms; other states stop
                		// through the 600 ms delayed helper.
                		if(playState.equals("H")){
                			RadioApplication.scheduleDelayed(
        							new ReceiverTask(context, 
        									0), 1600L);
        				}else{
        					//StopRadioPlay.
        					NetworkChangeReceiver.stopRadioDelayed(context);
        				}
                		System.out.println("---Stop Bluetooth Control Button.");
        				break;

                	case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                		System.out.println("---PLAY_PAUSE");
                		playBluetoothBeep(context);
                		try {
                			// Same toggle as the headset hook: P pauses, anything else starts.
                			if(playState.equals("P")){
            					NetworkChangeReceiver.pauseRadio(context);
            					System.out.println("---PLAY_PAUSE Pause Bluetooth Control Button.");
            				}else{
        	        			AppPreferences.resetPlayState(context);
        						AppPreferences.setPlayMode(context, 1);
        						AppPreferences.setPlayRequested(context, true);
        						NetworkChangeReceiver.startRadioPlayDefault(context);
            					System.out.println("---PLAY_PAUSE Start Bluetooth Control Button.");
            				}
            			} catch (Exception e) {
            				e.printStackTrace();
            			}
        				break;

                	case KeyEvent.KEYCODE_MEDIA_NEXT:
                		System.out.println("---NEXT");
                		playBluetoothBeep(context);
						Intent nextIntent = new Intent(context, RadioService.class);
						// Setting the package keeps the intent inside this app.
						nextIntent.setPackage(context.getPackageName());
						nextIntent.setAction("radio.action.gonext");
						// From API 26 on, services started from the background must go through the
						// foreground-service start, so ServiceStarter is used there.
						if(Build.VERSION.SDK_INT >= 26){
							ServiceStarter.startForegroundService(context, nextIntent);
						}else{
							context.startService(nextIntent);
						}
        				break;

                	case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                		System.out.println("---PREVIOUS");
                		playBluetoothBeep(context);
                		Intent prevIntent = new Intent(context, RadioService.class);
						prevIntent.setPackage(context.getPackageName());
						prevIntent.setAction("radio.action.goprev");
						// Same API 26 split as for next, with the goprev action.
						if(Build.VERSION.SDK_INT >= 26){
							ServiceStarter.startForegroundService(context, prevIntent);
						}else{
							context.startService(prevIntent);
						}
        				break;
        			default:
        				break;
                }
                //the key was handled here, so abort an ordered broadcast.
                if(isOrderedBroadcast()){
                	abortBroadcast();
                }
            }
		} catch (Exception e) {
			// Any exception is printed, so a bad intent never escapes the receiver.
			e.printStackTrace();
		}
	}
}
