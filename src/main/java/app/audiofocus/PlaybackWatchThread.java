/*
 * A background thread with two jobs, chosen by the constructor used: ramping the alarm volume or
 * watching playback. It shares state with RadioService through static flags and players
 * (alarmIncrementing, exoPlayer, vitamioPlayer, playerType) and through the service's
 * positionHistory, which it fills and clears. In watch mode, run samples a counter from whichever
 * player is active, and every fourth sample hands off to tryRestartPlayback, whose true result
 * ends the loop. Both modes log with println and swallow exceptions.
 */
package app.audiofocus;

import android.content.Context;
import android.os.HandlerThread;

import com.google.android.exoplayer2.audio.AudioTrackSub;

import app.prefs.AppPreferences;
import app.compat.DatabaseHelper;
import tw.com.privaza.twradio.controller.NetworkChangeReceiver;
import tw.com.privaza.twradio.controller.RadioService;

/**
 * Mode 0 raises the alarm volume step by step up to the target in count;
 * mode 1 records the playback position every two seconds and restarts a stalled stream.
 */
public final class PlaybackWatchThread extends HandlerThread {

    public final RadioService service;
    public final Context context;
    /**
     * Target alarm volume in mode 0; in mode 1, the number of samples taken since the last restart
     * check, reset to 0 by tryRestartPlayback.
     */
    public int count;
    /**
     * 0 selects the alarm volume ramp in run; any other value selects playback watching.
     */
    public int mode;

    public PlaybackWatchThread(RadioService service, int count, Context context) {
        super("AlarmIncrementThread");
        mode = 0;
        this.service = service;
        this.count = count;
        this.context = context;
    }

    public PlaybackWatchThread(RadioService service, Context context, int count) {
        this(service, context);
        this.mode = 1;
    }

    /**
     * Watch-mode constructor: count starts at 0, so the first restart check comes on the fourth
     * sample.
     */
    public PlaybackWatchThread(RadioService service, Context context) {
        super("CheckRadioPlayStateThread");
        mode = 1;
        this.service = service;
        this.count = 0;
        this.context = context;
    }

    /**
     * Clears the recorded positions and, unless more than two were recorded,
     * restarts playback.
     */
    public final boolean tryRestartPlayback() {
        // A running alarm ramp is stopped before anything else, even when the method then returns
        // false.
        if (RadioService.alarmIncrementing) {
            RadioService.stopAlarmIncrement(service, context);
        }
        try {
            boolean isMobileNetwork;
            try {
                // With more than two recorded entries the method returns false, so run keeps
                // sampling; the finally block still empties the history and zeroes count, which
                // starts a fresh four-sample cycle.
                if (service.positionHistory.size() > 2) {
                    return false;
                }
                System.out.println("---------10E/M android times position fail---------");

                try {
                    // If the network check throws, true is returned without a restart, which still
                    // ends the watch loop in run.
                    isMobileNetwork = DatabaseHelper.isMobileNetwork(service.getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            try {
                // Both network branches restart the same way and differ only in logging: the play
                // source is set to "T", the player is stopped, message 300 is sent, retries are
                // reset to 1, and play is requested before the player starts again. Nothing
                // restarts when canStartPlay is false, yet true is still returned.
                if (isMobileNetwork) {
                    if (NetworkChangeReceiver.canStartPlay(context)) {
                        AppPreferences.setPlaySource(context, "T");
                        service.stopPlayer();
                        service.sendHandlerMessage(300);
                        AppPreferences.setRetryCount(service.getApplicationContext(), 1);
                        AppPreferences.setPlayRequested(service.getApplicationContext(), true);
                        service.startPlayer();
                    }
                    System.out.println("Send Time tick reStartRadioPlay");
                } else {
                    if (NetworkChangeReceiver.canStartPlay(context)) {
                        AppPreferences.setPlaySource(context, "T");
                        service.stopPlayer();
                        service.sendHandlerMessage(300);
                        AppPreferences.setRetryCount(service.getApplicationContext(), 1);
                        AppPreferences.setPlayRequested(service.getApplicationContext(), true);
                        service.startPlayer();
                        System.out.println("Send Time tick fail again");
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        } finally {
            service.positionHistory.clear();
            count = 0;
        }
    }

    @Override
    public final void run() {
        if (mode != 0) {
            try {
                while (!isInterrupted()) {
                    // Vitamio is sampled only while the player type is "MDP"; otherwise the
                    // ExoPlayer counter is used if that player exists, and when neither applies
                    // the tick adds nothing and count does not move.
                    if (RadioService.vitamioPlayer != null && RadioService.playerType.equals("MDP")) {
                        service.positionHistory.add(RecordingMediaPlayer.writeCount);
                        count++;
                        // count runs 1, 2, 3, 4, so the check comes on every fourth sample, about
                        // eight seconds apart.
                        if (Math.abs(count) % 4 == 0) {
                            RecordingMediaPlayer.writeCount = -99;
                            if (tryRestartPlayback()) {
                                // interrupt sets the flag, so the sleep below throws at once; the
                                // catch interrupts again and the method returns.
                                interrupt();
                            }
                        }
                    } else if (RadioService.exoPlayer != null) {
                        service.positionHistory.add(AudioTrackSub.n0);
                        count++;
                        if (Math.abs(count) % 4 == 0) {
                            AudioTrackSub.n0 = -99;
                            if (tryRestartPlayback()) {
                                interrupt();
                            }
                        }
                    }
                    Thread.sleep(2000L);
                }
            } catch (Exception e) {
                e.printStackTrace();
                interrupt();
            }
            return;
        }
        // Ramp mode: with the alarmBell preference off (it defaults to on), the volume jumps
        // straight to count with no steps.
        boolean alarmBellEnabled = AppPreferences.getPrefs(service.getApplicationContext())
                .getBoolean("alarmBell", true);

        if (!alarmBellEnabled) {
            try {
                DatabaseHelper.setAlarmVolume(service.getApplicationContext(), count);
                RadioService.alarmIncrementing = false;
                AppPreferences.setAlarmIncrementing(service.getApplicationContext(), false);
                System.out.println("Finish alarmvolumeincrement service 1.");
                if (RadioService.getPlayerType(context).equals("EDP")) {
                    service.onAlarmVolumeFinished();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                int currentVolume = DatabaseHelper.getVolumeRange(service.getApplicationContext())[0];
                // One-step raises, two seconds apart, until the volume reaches the target or the
                // ramp is stopped.
                while (RadioService.alarmIncrementing) {
                    // Covers a start already at or above the target, so the volume is never
                    // lowered.
                    if (currentVolume >= count) {
                        RadioService.alarmIncrementing = false;
                        AppPreferences.setAlarmIncrementing(service.getApplicationContext(), false);
                        System.out.println("Finish alarmvolumeincrement service 3: " + currentVolume);
                        if (RadioService.getPlayerType(context).equals("EDP")) {
                            service.onAlarmVolumeFinished();
                        }
                        return;
                    }
                    // Example: a start of 3 and a target of 6 sets 4, sleeps, sets 5, sleeps, then
                    // sets 6 and finishes, about four seconds in all.
                    currentVolume++;
                    DatabaseHelper.setAlarmVolume(service.getApplicationContext(), currentVolume);
                    System.out.println("Alarm volume change success: " + currentVolume);
                    if (currentVolume >= count) {
                        RadioService.alarmIncrementing = false;
                        AppPreferences.setAlarmIncrementing(service.getApplicationContext(), false);
                        System.out.println("Finish alarmvolumeincrement service 2: " + currentVolume);
                        if (RadioService.getPlayerType(context).equals("EDP")) {
                            service.onAlarmVolumeFinished();
                        }
                        return;
                    }
                    // An interrupted sleep is only logged and the loop goes on; the ramp ends at
                    // the target or when RadioService.alarmIncrementing turns false elsewhere.
                    try {
                        Thread.sleep(2000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
