/*
 * Reacts to connectivity broadcasts by reading the play state and previous command from
 * AppPreferences, then ignoring the event, scheduling a service action, or handling a first
 * connection. The static helpers each wrap RadioApplication.scheduleReplacing with a
 * ServiceActionTask code, a delay in milliseconds and a fixed tag, and every start path uses the
 * tag startRadioPlay. RadioMediaButtonReceiver calls these helpers too, so the play state read
 * here is shared with it through AppPreferences.
 */
package tw.com.privaza.twradio.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.prefs.AppPreferences;

import tw.com.privaza.twradio.MainActivity;
import tw.com.privaza.twradio.RadioApplication;

import app.audiofocus.ServiceActionTask;
import app.audiofocus.WorkerThread;

import app.compat.DatabaseHelper;

public class NetworkChangeReceiver extends BroadcastReceiver{
	public static final int DEFAULT_VALUE = 0;
	
	/**
	 * Returns true only for states "S" and "C"; every other value gives false.
	 */
	public static boolean isReadyState(Context context){
		String playState = AppPreferences.getPlayState(context);
		if(playState.equals("S") || 
				playState.equals("C")){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * States A, C, H and S block a start; any other value, including an empty string, allows one.
	 */
	public static boolean canStartPlay(Context context){
		String playState = AppPreferences.getPlayState(context);
		switch(playState){
			case "A":
				return false;
			case "C":
				return false;
			case "H":
				return false;
			case "S":
				return false;
			default:
				return true;
		}
	}
	
	/**
	 * try to play after network failed.
	 * @param context
	 */
	public static void playAfterNetFail(Context context){
		// Already in state S or C, nothing is scheduled; otherwise code 12 runs after 600 ms.
		if(isReadyState(context)){
			return ;
		}
		RadioApplication.scheduleReplacing(
				new ServiceActionTask(context, 12), 
				600, "netfailRadioPlay");
	}
	
	public static void pausePhoneRadio(Context context){
		RadioApplication.scheduleReplacing(
				new ServiceActionTask(context, 3), 
				0, "pausePhoneRadioService");
	}
	
	public static void pauseRadio(Context context){
		RadioApplication.scheduleReplacing(
				new ServiceActionTask(context, 13), 
				0, "pauseRadioService");
	}
	
	public static void startRadioPlayDefault(Context context){
		// Every default start waits 600 ms before the task runs.
		startRadioPlayDelayed(context, 600);
	}
	
	public static void startRadioPlayDelayed(Context context, int milliSeconds){
		// A failure while scheduling is printed and swallowed, so callers never see it.
		try {
			RadioApplication.scheduleReplacing(
					new ServiceActionTask(context, 8), 
							milliSeconds, "startRadioPlay");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void stopRadioDelayed(Context context) {
		RadioApplication.scheduleReplacing(
				new ServiceActionTask(context, 14), 
				600, "stopRadioPlay");
	}
	
	/**
	 * Plays the current item again at once (Vitamio completion in replay mode).
	 */
	public static void restartPlayback(Context context){
		// Uses the same tag as a normal start, but with zero delay.
		startRadioPlayDelayed(context, 0);
	}

	public static boolean isNetworkAvailable(Context context){
		return DatabaseHelper.isNetworkAvailable(context);
	}

	/**
	 * Starts the stream again after the Vitamio player reported a lost connection (info 705).
	 */
	public static void reconnect(Context context){
		// The retry count is set to 1 before the start is scheduled.
		AppPreferences.setRetryCount(context, 1);
		startRadioPlayDefault(context);
	}

	/**
	 * Synchronized on the receiver instance, so broadcasts delivered to the same instance are
	 * handled one at a time.
	 */
	@Override
	public final synchronized void onReceive(Context context, Intent intent) {
		// Starts empty so that, if reading the preference throws, the checks below compare against
		// "" and control falls through to the network branch.
		String playState = "";
		try {
			playState = AppPreferences.getPlayState(context);
			System.out.println("---NCR playState:" + playState);
			String prevCommand = AppPreferences.getPrevCommand(context);
			// After an "R" command the event is ignored entirely.
			if(prevCommand.equals("R")){
				return ;
			}
			
			// In state P with onlyWiFi set, playback is restarted after 600 ms; without it,
			// DatabaseHelper handles the change. Both paths return.
			if(playState.equals("P") &&
					AppPreferences.getPreferenceStore(context).getBoolean("onlyWiFi", false)){
				startRadioPlayDefault(context);
				return ;
			}else if(playState.equals("P")){
				DatabaseHelper.handlePlayingNetworkChange(context);
				return ;
			}

			// These four states end handling here, so only states not matched above reach the
			// network check.
			if(playState.equals("C")||  
					playState.equals("S")||
					playState.equals("A") ||
					playState.equals("T")){
				return ;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		boolean canPlay = false;
		try {
			canPlay = DatabaseHelper.isNetworkAvailable(context);
			if(canPlay){
				// A first connection in state F or W clears firstConnection so this branch runs
				// once, sets play mode 1, marks play as requested and schedules a start.
				if((playState.equals("F") || 
						playState.equals("W"))&&
							AppPreferences.getPreferenceStore(context).getBoolean("firstConnection", true)){
					AppPreferences.setFirstConnection(context, false);
					AppPreferences.setPlayMode(context, 1);
					AppPreferences.setPlayRequested(context, true);
					startRadioPlayDefault(context);
					System.out.println("----------Session 01-------------");
				}else if(playState.equals("P") && 
						AppPreferences.getPreferenceStore(context).getBoolean("firstConnection", true)){
					AppPreferences.setFirstConnection(context, false);
					AppPreferences.setPlayMode(context, 1);
					AppPreferences.setPlayRequested(context, true);
					startRadioPlayDefault(context);
					System.out.println("----------Session 02-------------");
				}
				// Message 997 is sent on every path where the network is available, whether or not
				// a start was scheduled.
				MainActivity.sendHandlerMessage(997);
			}
			else if(AppPreferences.getPreferenceStore(context).getBoolean("firstConnection", true) &&
					playState.equals("P") && !DatabaseHelper.isNetworkAvailable(context)){
				// With no network on a first connection in state P, firstConnection and the
				// network flag are cleared and a WorkerThread with argument 0 is started; any
				// Throwable is only printed.
				try {
					AppPreferences.setFirstConnection(context, false);
					AppPreferences.setNetworkAvailable(context, false);
					Thread thread = new WorkerThread(context, 0);
					thread.start();
					System.out.println("----------Session 03-------------");
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
