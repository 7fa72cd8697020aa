/*
 * One receiver class serves two broadcasts, chosen by the mode field. The no-argument constructor
 * sets mode 0, and the Object-taking constructor sets mode 1. For unplugged headphones it reads
 * the user's pluginHeadset setting and then cancels the radio service, stops it after a delay, or
 * pauses it. Stopping and pausing happen only while the stored play state is "P".
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import net.grandcentrix.tray.core.ItemNotFoundException;

import app.audiofocus.ServiceActionTask;
import net.grandcentrix.tray.PreferenceStore;
import app.prefs.AppPreferences;
import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.RadioApplication;
import tw.com.privaza.twradio.controller.NetworkChangeReceiver;

/**
 * Mode 0 reacts to a finished download, any other mode to headphones being unplugged.
 */
public final class MultiActionReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (mode) {
            case 0:
                // Falls back to -1 when the intent carries no download id.
                long downId = intent.getLongExtra("extra_download_id", -1L);
                RadioApplication.showShortToast(context, R.string.done);
                break;
            default:
                String action = intent.getAction();
                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                    PreferenceStore preferenceStore = AppPreferences.getStore(context);
                    // Stays "quit" when pluginHeadset was never stored, because
                    // ItemNotFoundException is swallowed below.
                    String option = "quit";
                    try {
                        option = preferenceStore.getString("pluginHeadset");
                    } catch (ItemNotFoundException e) {
                    }
                    // This local String hides the int field mode for the rest of the branch, so
                    // the checks below compare play state, not receiver mode.
                    String mode = AppPreferences.getPlayState(context);  //get playing mode
                    System.out.println("---BecomingNoisyReceiver: " + option);

                    switch (option) {
                        case "quit":
                            // Runs the service task with zero delay under the name
                            // "cancelRadioService", whatever the current play state is.
                            RadioApplication.scheduleReplacing(new ServiceActionTask(context, 4), 0, "cancelRadioService");
                            break;
                        case "stop":
                            if (mode.equals("P")) {
                                NetworkChangeReceiver.stopRadioDelayed(context);
                            }
                            break;
                        case "pause":
                            if (mode.equals("P")) {
                                NetworkChangeReceiver.pauseRadio(context);
                            }
                            break;
                        // Any unrecognized option value leaves playback untouched.
                        default:
                            break;
                    }
                }
                break;
        }
    }

    public int mode;

    public MultiActionReceiver(final int mode){
        super();
        this.mode = mode;
    }

    public MultiActionReceiver(){
        this(0);
    }

    /**
     * The marker's value is ignored; only picking this overload selects mode 1.
     */
    public MultiActionReceiver(final Object marker){
        this(1);
    }
}
