/*
 * Builds and posts the radio service's foreground notification from the playback state stored in
 * AppPreferences. createChannel registers one low-importance channel and caches it on the
 * RadioService. updateCompactNotification reads that cached channel directly, so createChannel has
 * to succeed first or the update fails inside its catch. Both update methods read the play state
 * and play mode and turn them into icons, status text and PendingIntents for the body, stop, prev,
 * play/pause, next and record controls. They post the result through startForeground under one
 * shared id, so each call replaces the previous notification; the expanded variant also fills a
 * larger layout and attaches both through a decorated custom-view style.
 */
package app.audiofocus;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

import app.prefs.AppPreferences;
import tw.com.privaza.twradio.MainActivity;
import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.controller.RadioService;

/**
 * Holds only the service and the PendingIntent flags that both update methods reuse; every update
 * rebuilds the whole notification from preferences rather than patching the previous one.
 */
public final class RadioNotification {
    /**
     * The service whose fields cache the channel and the manager, whose context builds every
     * Intent, and whose startForeground posts the finished notification.
     */
    public final RadioService service;
    /**
     * Flags passed to every PendingIntent built in this class; fixed once at construction from the
     * running API level.
     */
    public final int pendingIntentFlags;

    /**
     * Captures the service and picks the flags once, so the compact and the expanded update build
     * their PendingIntents the same way.
     */
    public RadioNotification(RadioService service) {
        this.service = service;
        // Apps targeting Android 12 (API 31, S) must state whether a PendingIntent is mutable, so
        // FLAG_IMMUTABLE is added there; FLAG_UPDATE_CURRENT on every level lets a matching
        // existing PendingIntent keep its identity while taking the new Intent's extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            this.pendingIntentFlags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            this.pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
    }

    /**
     * Creates the notification channel and stores it on the service. Name and description both
     * come from the app_name string. Any exception is printed and swallowed, so the caller gets no
     * signal; if it happens before the channel is assigned, service.notificationChannel stays null
     * and a later updateCompactNotification fails as well.
     */
    public static void createChannel(RadioNotification notificationManager){
        RadioService service = notificationManager.service;
        try {
            String channelName = service.getString(R.string.app_name);
            String channelDescription = service.getString(R.string.app_name);
            // The id is the app name plus a fixed suffix, e.g. an app name of "Radio" gives
            // "Radio_10001"; a different app_name string therefore yields a different id, which
            // the system treats as a separate channel.
            String CHANNEL_ID = String.format("%s_10001", channelName);
            // This guard makes repeated calls cheap: the channel is built and registered only
            // while the service holds none, and later calls do nothing.
            if(service.notificationChannel == null) {
                service.notificationChannel = new NotificationChannel(
                CHANNEL_ID,
                channelName,
                NotificationManager.IMPORTANCE_LOW);
                // Public lockscreen visibility lets the playback controls show in full on a locked
                // screen.
                service.notificationChannel.setDescription(channelDescription);
                service.notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                // The manager is fetched lazily from the application context and cached on the
                // service, so it is looked up only once.
                if (service.notificationManager == null) {
                    service.notificationManager = (NotificationManager) service.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                }
                service.notificationManager.createNotificationChannel(service.notificationChannel);
            }
        } catch (Exception e) {
            // Failures are only printed; the channel may be missing or unregistered afterwards.
            e.printStackTrace();
        }
    }

    /**
     * Builds the single-layout notification. It reads the channel straight from
     * service.notificationChannel, so createChannel must have succeeded earlier; otherwise getId
     * throws, the outer catch prints its failure message and nothing new is posted. Every call
     * creates fresh RemoteViews and PendingIntents from the current preferences and then hands the
     * notification to startForeground.
     */
    public static void updateCompactNotification(RadioNotification notificationManager,Resources resources) {
        int flags = notificationManager.pendingIntentFlags;
        RadioService service = notificationManager.service;
        try {
            // Group key from resources; together with setGroupSummary further down, the
            // notification is posted as the summary of this group.
            String CHANNEL_GROUP = resources.getString(R.string.notif_group);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(service.getApplicationContext(), service.notificationChannel.getId());

            // Only the small custom_notification layout is used here, filled with the drawables
            // whose names end in 2.
            RemoteViews notificationLayout = new RemoteViews(service.getPackageName(), R.layout.custom_notification);

            // 建立啟動主畫面的Intent
            Intent notificationIntent = new Intent(service.getApplicationContext(), MainActivity.class);
            // NEW_TASK is needed to start an activity from outside an activity; CLEAR_TOP with
            // SINGLE_TOP brings an existing MainActivity to the front and hands it the Intent
            // instead of stacking a second copy.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The request code is the current time in milliseconds cast to int, which keeps only
            // the low 32 bits and can be negative. Calls in the same millisecond get equal codes,
            // but the service Intents below still yield distinct PendingIntents because each
            // carries its own action.
            PendingIntent contentIntent = PendingIntent.getActivity(service.getApplicationContext(), (int) System.currentTimeMillis(), notificationIntent, flags);

            // One Bundle flagged fromNotify goes under the initFlags extra of every service Intent
            // below, so each control click reaches RadioService carrying it.
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromNotify", true);
            Intent mIntentCancel = new Intent(service.getApplicationContext(), RadioService.class);
            // The stop control is the same in every state, so its Intent and PendingIntent are
            // built once before the switch.
            mIntentCancel.setAction("radio.action.cancel");
            mIntentCancel.putExtra("initFlags", bundle);
            // The service itself serves as context here while most other calls use the application
            // context; the target component is explicit either way.
            PendingIntent closeIntent = PendingIntent.getService(service, (int) System.currentTimeMillis(), mIntentCancel, flags);
            // These stay null unless a state below enables the matching control; the null is later
            // passed to setOnClickPendingIntent, which leaves that button without a click action.
            PendingIntent nextIntent = null;
            PendingIntent prevIntent = null;
            PendingIntent powerIntent = null;
            PendingIntent recordIntent = null;

            // Play/pause and record Intents get their action only inside the switch, because it
            // depends on the state: start or pause, stoprecorder or startrecorder.
            Intent mIntentPower = new Intent(service.getApplicationContext(), RadioService.class);
            mIntentPower.putExtra("initFlags", bundle);
            Intent mIntentRecord = new Intent(service.getApplicationContext(), RadioService.class);
            mIntentRecord.putExtra("initFlags", bundle);

            // Prev and next have fixed actions; whether they are wired at all is decided per
            // state.
            Intent mIntentPrev = new Intent(service.getApplicationContext(), RadioService.class);
            mIntentPrev.putExtra("initFlags", bundle);
            mIntentPrev.setAction("radio.action.goprev");

            Intent mIntentNext = new Intent(service.getApplicationContext(), RadioService.class);
            mIntentNext.putExtra("initFlags", bundle);
            mIntentNext.setAction("radio.action.gonext");

            // Both values are read at call time, so the notification mirrors whatever was last
            // stored. A null play state makes the string switch throw NullPointerException, and a
            // null mode throws at REC.equals; either way the outer catch ends the update and no
            // new notification is posted.
            String CODE = AppPreferences.getPlayState(service.getApplicationContext());
            String REC = AppPreferences.getPlayMode(service.getApplicationContext());

            // Each state sets the play/pause icon and its action, the status text, the prev/next
            // icons with their intents, and the record icon with its intent. Only "P" and "B" show
            // a pause icon wired to radio.action.pause; every other state, unknown codes included,
            // shows a play icon wired to radio.action.start.
            switch (CODE) {
                // State "A": play button with start action, the play_pause string followed by the
                // full station name, and prev/next left disabled.
                case "A":
                    notificationLayout.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay2);

                    mIntentPower.setAction("radio.action.start");
                    // The action is set just before the PendingIntent is made, since the action is
                    // part of what tells this PendingIntent apart from the others.
                    powerIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentPower, flags);
                    notificationLayout.setTextViewText(R.id.noti_text, resources.getString(R.string.play_pause) + AppPreferences.getStationName(service.getApplicationContext()));
                    notificationLayout.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable2);
                    notificationLayout.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable2);
                    // Record rule used by every state except "P": in mode "R" the button is
                    // disabled; otherwise it becomes a stop-recorder button while a recording runs
                    // and stays disabled with a null intent when none runs. Starting a recording
                    // is wired only in state "P".
                    if (REC.equals("R")) {
                        notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    } else {
                        // isRecording is consulted only outside mode "R"; in that mode the button
                        // is disabled without checking.
                        if (AppPreferences.isRecording(service.getApplicationContext())) {
                            mIntentRecord.setAction("radio.action.stoprecorder");
                            recordIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentRecord, flags);
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
                        } else {
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                        }
                    }
                    break;
                // State "F": play button with start action and the network_unavailabl text alone,
                // without the station name.
                case "F":
                    notificationLayout.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay2);

                    mIntentPower.setAction("radio.action.start");
                    powerIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentPower, flags);
                    notificationLayout.setTextViewText(R.id.noti_text, resources.getString(R.string.network_unavailabl));
                    // The record icon set here is set again by the mode check below; RemoteViews
                    // applies its actions in order, so the later call decides what shows.
                    notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    notificationLayout.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable2);
                    notificationLayout.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable2);
                    if (REC.equals("R")) {
                        notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    } else {
                        if (AppPreferences.isRecording(service.getApplicationContext())) {
                            mIntentRecord.setAction("radio.action.stoprecorder");
                            recordIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentRecord, flags);
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
                        } else {
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                        }
                    }
                    break;
                // State "W": same controls as "F", but the status text is only_wifi_hitmsg.
                case "W":
                    notificationLayout.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay2);

                    mIntentPower.setAction("radio.action.start");
                    powerIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentPower, flags);
                    notificationLayout.setTextViewText(R.id.noti_text, resources.getString(R.string.only_wifi_hitmsg));
                    notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    notificationLayout.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable2);
                    notificationLayout.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable2);
                    if (REC.equals("R")) {
                        notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    } else {
                        if (AppPreferences.isRecording(service.getApplicationContext())) {
                            mIntentRecord.setAction("radio.action.stoprecorder");
                            recordIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentRecord, flags);
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
                        } else {
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                        }
                    }
                    break;
                // State "P": pause button, play_current followed by the full station name, and the
                // only state in which the record button can start a recording.
                case "P":
                    notificationLayout.setImageViewResource(R.id.noti_pause, R.drawable.mediapause2);

                    // Only "P" and "B" send the pause action from the play/pause button.
                    mIntentPower.setAction("radio.action.pause");
                    powerIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentPower, flags);
                    notificationLayout.setTextViewText(R.id.noti_text, resources.getString(R.string.play_current) + AppPreferences.getStationName(service.getApplicationContext()));
                    notificationLayout.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable2);
                    notificationLayout.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable2);
                    // Prev and next are enabled only outside mode "R" and only when
                    // RadioService.canChangeStation allows it; otherwise the disabled icons set
                    // just above remain and both intents stay null.
                    if (!REC.equals("R")) {
                        if (RadioService.canChangeStation(service)) {
                            // Prev and next may get the same request code when both calls fall in
                            // the same millisecond; their different actions keep them separate
                            // PendingIntents.
                            prevIntent = PendingIntent.getService(service, (int) System.currentTimeMillis(), mIntentPrev, flags);
                            nextIntent = PendingIntent.getService(service, (int) System.currentTimeMillis(), mIntentNext, flags);

                            notificationLayout.setImageViewResource(R.id.noti_prev, R.drawable.mediaprev2);
                            notificationLayout.setImageViewResource(R.id.noti_next, R.drawable.medianext2);
                        }
                    }

                    // Same mode check as in the other states, except that the not-recording branch
                    // below is wired instead of disabled.
                    if (REC.equals("R")) {
                        notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    } else {
                        if (AppPreferences.isRecording(service.getApplicationContext())) {
                            mIntentRecord.setAction("radio.action.stoprecorder");
                            recordIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentRecord, flags);
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
                        } else {
                            // Not recording and not in mode "R": the button starts a recording.
                            mIntentRecord.setAction("radio.action.startrecorder");
                            recordIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentRecord, flags);
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_start2);
                        }
                    }
                    break;
                // State "B": pause button and prev/next follow the "P" rules, but the text is
                // play_buffereing and the record button can only stop a recording, never start
                // one.
                case "B":
                    notificationLayout.setImageViewResource(R.id.noti_pause, R.drawable.mediapause2);

                    mIntentPower.setAction("radio.action.pause");
                    powerIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentPower, flags);
                    // No station name here; the status is the buffering string alone.
                    notificationLayout.setTextViewText(R.id.noti_text, resources.getString(R.string.play_buffereing));
                    notificationLayout.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable2);
                    notificationLayout.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable2);
                    if (!REC.equals("R")) {
                        if (RadioService.canChangeStation(service)) {
                            prevIntent = PendingIntent.getService(service, (int) System.currentTimeMillis(), mIntentPrev, flags);
                            nextIntent = PendingIntent.getService(service, (int) System.currentTimeMillis(), mIntentNext, flags);

                            notificationLayout.setImageViewResource(R.id.noti_prev, R.drawable.mediaprev2);
                            notificationLayout.setImageViewResource(R.id.noti_next, R.drawable.medianext2);
                        }
                    }
                    if (REC.equals("R")) {
                        notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    } else {
                        if (AppPreferences.isRecording(service.getApplicationContext())) {
                            mIntentRecord.setAction("radio.action.stoprecorder");
                            recordIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentRecord, flags);
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
                        } else {
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                        }
                    }
                    break;
                // State "H": play button with start action; the text joins play_pause and
                // audio_focus_lost, with no station name.
                case "H":
                    notificationLayout.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay2);

                    mIntentPower.setAction("radio.action.start");
                    powerIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentPower, flags);
                    notificationLayout.setTextViewText(R.id.noti_text, resources.getString(R.string.play_pause) + resources.getString(R.string.audio_focus_lost));
                    notificationLayout.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable2);
                    notificationLayout.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable2);
                    if (REC.equals("R")) {
                        notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    } else {
                        if (AppPreferences.isRecording(service.getApplicationContext())) {
                            mIntentRecord.setAction("radio.action.stoprecorder");
                            recordIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentRecord, flags);
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
                        } else {
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                        }
                    }
                    break;
                // State "T": play button with start action; prev and next are offered whenever
                // canChangeStation allows, even in mode "R", unlike in "P" and "B".
                case "T":

                    notificationLayout.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay2);
                    mIntentPower.setAction("radio.action.start");
                    powerIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentPower, flags);
                    // Text is the station name up to its first hyphen, a colon, then play_can_not;
                    // "ABC-News" gives "ABC:" followed by that string. A name without a hyphen is
                    // used whole, while a name made only of hyphens splits into an empty array, so
                    // [0] throws and the outer catch ends the update.
                    notificationLayout.setTextViewText(R.id.noti_text, String.format("%s:%s", AppPreferences.getStationName(service.getApplicationContext()).split("-")[0], resources.getString(R.string.play_can_not)));
                    notificationLayout.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable2);
                    notificationLayout.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable2);
                    // No mode check wraps this test, so mode "R" does not block station changes in
                    // this state.
                    if (RadioService.canChangeStation(service)) {
                        prevIntent = PendingIntent.getService(service, (int) System.currentTimeMillis(), mIntentPrev, flags);
                        nextIntent = PendingIntent.getService(service, (int) System.currentTimeMillis(), mIntentNext, flags);

                        notificationLayout.setImageViewResource(R.id.noti_prev, R.drawable.mediaprev2);
                        notificationLayout.setImageViewResource(R.id.noti_next, R.drawable.medianext2);
                    }
                    if (REC.equals("R")) {
                        notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    } else {
                        if (AppPreferences.isRecording(service.getApplicationContext())) {
                            mIntentRecord.setAction("radio.action.stoprecorder");
                            recordIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentRecord, flags);
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
                        } else {
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                        }
                    }
                    break;
                // State "R": play button with start action and only the play_connecting text;
                // formatting with a single %s returns that string unchanged.
                case "R":
                    notificationLayout.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay2);

                    mIntentPower.setAction("radio.action.start");
                    powerIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentPower, flags);
                    notificationLayout.setTextViewText(R.id.noti_text, String.format("%s", resources.getString(R.string.play_connecting)));
                    notificationLayout.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable2);
                    notificationLayout.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable2);
                    if (REC.equals("R")) {
                        notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    } else {
                        if (AppPreferences.isRecording(service.getApplicationContext())) {
                            mIntentRecord.setAction("radio.action.stoprecorder");
                            recordIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentRecord, flags);
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
                        } else {
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                        }
                    }
                    break;
                // Any other code lands here: play button with start action and the wait_message
                // text, which is read through service.getString rather than the passed Resources.
                default:
                    notificationLayout.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay2);

                    mIntentPower.setAction("radio.action.start");
                    powerIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentPower, flags);
                    notificationLayout.setTextViewText(R.id.noti_text, service.getString(R.string.wait_message));
                    notificationLayout.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable2);
                    notificationLayout.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable2);
                    if (REC.equals("R")) {
                        notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    } else {
                        if (AppPreferences.isRecording(service.getApplicationContext())) {
                            mIntentRecord.setAction("radio.action.stoprecorder");
                            recordIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentRecord, flags);
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
                        } else {
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                        }
                    }
                    break;
            }
            // Controls are wired after the switch, so each state only has to pick its intents; the
            // body opens MainActivity and the stop button sends radio.action.cancel in every
            // state.
            notificationLayout.setOnClickPendingIntent(R.id.noti_layout, contentIntent);
            notificationLayout.setOnClickPendingIntent(R.id.noti_stop, closeIntent);
            // prev, next and record may be null here, leaving those buttons with no click action
            // while their disabled icons show.
            notificationLayout.setOnClickPendingIntent(R.id.noti_prev, prevIntent);
            notificationLayout.setOnClickPendingIntent(R.id.noti_pause, powerIntent);
            notificationLayout.setOnClickPendingIntent(R.id.noti_next, nextIntent);
            notificationLayout.setOnClickPendingIntent(R.id.noti_record, recordIntent);
            // Title and clock are refreshed on every update.
            notificationLayout.setTextViewText(R.id.noti_title, resources.getString(R.string.app_name));
            // %tH:%<tM formats one Calendar twice, %< reusing the previous argument, giving
            // 24-hour time such as 09:05 or 21:30.
            notificationLayout.setTextViewText(R.id.noti_time, String.format("%tH:%<tM", Calendar.getInstance()));


            // The layout and timestamp are set on the builder.
            builder.setContent(notificationLayout);
            // The when timestamp is the moment of this update, not the start of playback.
            builder.setWhen(System.currentTimeMillis());
            // On Android 8 and later the channel's IMPORTANCE_LOW governs how the notification
            // behaves; this priority only matters on older versions.
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            // 狀態列小圖示資源
            builder.setSmallIcon(R.drawable.ic_notification);
            // 此處設定 setAutoCancel(false) ，否則使用者點擊 Notification Message 後，會消除掉本 Notification (使用者有可能還會繼續聽)
            // 此處設定 setOngoing(true) ，會讓 Notification Message 無法被輕易的滑掉
            builder.setAutoCancel(false);
            // The same contentIntent is also on the layout's noti_layout view above, so tapping
            // either the notification or its body opens MainActivity.
            builder.setContentIntent(contentIntent);
            builder.setOngoing(true);
            // Posted as the summary of the notif_group group, so any other notification in that
            // group is collected under it.
            builder.setGroup(CHANNEL_GROUP);
            builder.setGroupSummary(true);
            // Ticker text is set only for states "A" and "P", matching their status lines; other
            // states post without a ticker.
            if (CODE.equals("A")) {
                builder.setTicker(resources.getString(R.string.play_pause) + AppPreferences.getStationName(service.getApplicationContext()));
            } else if (CODE.equals("P")) {
                builder.setTicker(resources.getString(R.string.play_current) + AppPreferences.getStationName(service.getApplicationContext()));
            }
            // setContent above and this call both assign the same layout as the collapsed view.
            builder.setCustomContentView(notificationLayout);

            try {
                // The fixed id 1366 is shared with updateExpandedNotification, so whichever method
                // runs last replaces the one foreground notification; calling startForeground
                // again also keeps the service in the foreground.
                service.startForeground(1366, builder.build());
            } catch (Exception e) {
                // A failure from startForeground is printed here, without the outer failure
                // message.
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Any earlier failure, such as a missing channel, a null preference value or a missing
            // resource, ends the update here and posts nothing new.
            System.out.println("Update Notification Fail");
            e.printStackTrace();
        }

    }



    /**
     * Instance counterpart of updateCompactNotification that fills two layouts per state:
     * custom_notification with the drawables ending in 1 for the collapsed view, and
     * custom_notification_big with those ending in 2 for the expanded and heads-up views. Both
     * layouts receive the same PendingIntents. The channel comes from
     * RadioService.getNotificationChannel instead of the service field read directly.
     */
    public final void updateExpandedNotification(Resources resources) {
        int flags = pendingIntentFlags;
        RadioService service = this.service;
        try {
            String CHANNEL_GROUP = resources.getString(R.string.notif_group);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(service.getApplicationContext(), RadioService.getNotificationChannel(service).getId());

            RemoteViews notificationLayout = new RemoteViews(service.getPackageName(), R.layout.custom_notification);
            // Both RemoteViews are filled side by side in every branch, so the collapsed and
            // expanded views show the same icons and actions.
            RemoteViews notificationLayoutExpanded = new RemoteViews(service.getPackageName(), R.layout.custom_notification_big);
            // 建立 Notification 的 Intent
            Intent notificationIntent = new Intent(service.getApplicationContext(), MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request codes come from the clock as in the compact variant; each service Intent's
            // action keeps the PendingIntents apart.
            PendingIntent contentIntent = PendingIntent.getActivity(service.getApplicationContext(), (int) System.currentTimeMillis(), notificationIntent, flags);

            Bundle bundle = new Bundle();
            bundle.putBoolean("fromNotify", true);
            Intent mIntentCancel = new Intent(service.getApplicationContext(), RadioService.class);
            mIntentCancel.setAction("radio.action.cancel");
            mIntentCancel.putExtra("initFlags", bundle);
            PendingIntent closeIntent = PendingIntent.getService(service, (int) System.currentTimeMillis(), mIntentCancel, flags);
            PendingIntent nextIntent = null;
            PendingIntent prevIntent = null;
            PendingIntent powerIntent = null;
            PendingIntent recordIntent = null;

            Intent mIntentPower = new Intent(service.getApplicationContext(), RadioService.class);
            mIntentPower.putExtra("initFlags", bundle);

            Intent mIntentRecord = new Intent(service.getApplicationContext(), RadioService.class);
            mIntentRecord.putExtra("initFlags", bundle);

            Intent mIntentPrev = new Intent(service.getApplicationContext(), RadioService.class);
            mIntentPrev.putExtra("initFlags", bundle);
            mIntentPrev.setAction("radio.action.goprev");

            Intent mIntentNext = new Intent(service.getApplicationContext(), RadioService.class);
            mIntentNext.putExtra("initFlags", bundle);
            mIntentNext.setAction("radio.action.gonext");

            // Same preference reads as the compact variant, with the same null handling through
            // the outer catch.
            String CODE = AppPreferences.getPlayState(service.getApplicationContext());
            String REC = AppPreferences.getPlayMode(service.getApplicationContext());

            // Same state mapping as updateCompactNotification, applied to each control twice: once
            // per layout.
            switch (CODE) {
                // State "A": play button with start action; the collapsed view shows the station
                // name cut at its first hyphen and the expanded view shows it whole.
                case "A":
                    notificationLayout.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay1);
                    notificationLayoutExpanded.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay2);

                    mIntentPower.setAction("radio.action.start");
                    powerIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentPower, flags);
                    // Read once so both layouts' texts come from the same value.
                    String CACHE = AppPreferences.getStationName(service.getApplicationContext());

                    // For a station "ABC-News" the collapsed text is play_pause followed by "ABC",
                    // the expanded one play_pause followed by "ABC-News".
                    notificationLayout.setTextViewText(R.id.noti_text, String.format("%s%s", resources.getString(R.string.play_pause), CACHE.split("-")[0]));
                    notificationLayoutExpanded.setTextViewText(R.id.noti_text, String.format("%s%s", resources.getString(R.string.play_pause), CACHE));
                    notificationLayout.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable1);
                    notificationLayoutExpanded.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable2);
                    notificationLayout.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable1);
                    notificationLayoutExpanded.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable2);
                    if (REC.equals("R")) {
                        notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable1);
                        notificationLayoutExpanded.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    } else {
                        if (AppPreferences.isRecording(service.getApplicationContext())) {
                            mIntentRecord.setAction("radio.action.stoprecorder");
                            recordIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentRecord, flags);
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop1);
                            notificationLayoutExpanded.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
                        } else {
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable1);
                            notificationLayoutExpanded.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                        }
                    }
                    break;
                // State "F": network_unavailabl text on both layouts, controls as in "A".
                case "F":
                    notificationLayout.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay1);
                    notificationLayoutExpanded.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay2);

                    mIntentPower.setAction("radio.action.start");
                    powerIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentPower, flags);
                    notificationLayout.setTextViewText(R.id.noti_text, resources.getString(R.string.network_unavailabl));
                    notificationLayoutExpanded.setTextViewText(R.id.noti_text, resources.getString(R.string.network_unavailabl));
                    // These disabled record icons are set again by the mode check below, which
                    // decides the final icon on each layout.
                    notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable1);
                    notificationLayoutExpanded.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    notificationLayout.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable1);
                    notificationLayoutExpanded.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable2);
                    notificationLayout.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable1);
                    notificationLayoutExpanded.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable2);
                    if (REC.equals("R")) {
                        notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable1);
                        notificationLayoutExpanded.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    } else {
                        if (AppPreferences.isRecording(service.getApplicationContext())) {
                            mIntentRecord.setAction("radio.action.stoprecorder");
                            recordIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentRecord, flags);
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop1);
                            notificationLayoutExpanded.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
                        } else {
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable1);
                            notificationLayoutExpanded.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                        }
                    }
                    break;
                // State "W": as "F", but with only_wifi_hitmsg.
                case "W":
                    notificationLayout.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay1);
                    notificationLayoutExpanded.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay2);

                    mIntentPower.setAction("radio.action.start");
                    powerIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentPower, flags);
                    notificationLayout.setTextViewText(R.id.noti_text, resources.getString(R.string.only_wifi_hitmsg));
                    notificationLayoutExpanded.setTextViewText(R.id.noti_text, resources.getString(R.string.only_wifi_hitmsg));
                    notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable1);
                    notificationLayoutExpanded.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    notificationLayout.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable1);
                    notificationLayoutExpanded.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable2);
                    notificationLayout.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable1);
                    notificationLayoutExpanded.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable2);
                    if (REC.equals("R")) {
                        notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable1);
                        notificationLayoutExpanded.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    } else {
                        if (AppPreferences.isRecording(service.getApplicationContext())) {
                            mIntentRecord.setAction("radio.action.stoprecorder");
                            recordIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentRecord, flags);
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop1);
                            notificationLayoutExpanded.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
                        } else {
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable1);
                            notificationLayoutExpanded.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                        }
                    }
                    break;
                // State "P": pause action, station name cut at the first hyphen in the collapsed
                // view and whole in the expanded one, and the only state that can start a
                // recording.
                case "P":
                    notificationLayout.setImageViewResource(R.id.noti_pause, R.drawable.mediapause1);
                    notificationLayoutExpanded.setImageViewResource(R.id.noti_pause, R.drawable.mediapause2);

                    mIntentPower.setAction("radio.action.pause");
                    powerIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentPower, flags);
                    // Read once, as in state "A", so the cut and the full text come from one
                    // value.
                    String LISTEN = AppPreferences.getStationName(service.getApplicationContext());
                    notificationLayout.setTextViewText(R.id.noti_text, String.format("%s%s", resources.getString(R.string.play_current), LISTEN.split("-")[0]));
                    notificationLayoutExpanded.setTextViewText(R.id.noti_text, String.format("%s%s", resources.getString(R.string.play_current), LISTEN));
                    notificationLayout.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable1);
                    notificationLayoutExpanded.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable2);
                    notificationLayout.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable1);
                    notificationLayoutExpanded.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable2);
                    if (!REC.equals("R")) {
                        // Prev and next switch to their enabled icons on both layouts only outside
                        // mode "R" and when canChangeStation allows.
                        if (RadioService.canChangeStation(service)) {
                            prevIntent = PendingIntent.getService(service, (int) System.currentTimeMillis(), mIntentPrev, flags);
                            nextIntent = PendingIntent.getService(service, (int) System.currentTimeMillis(), mIntentNext, flags);

                            notificationLayout.setImageViewResource(R.id.noti_prev, R.drawable.mediaprev1);
                            notificationLayoutExpanded.setImageViewResource(R.id.noti_prev, R.drawable.mediaprev2);
                            notificationLayout.setImageViewResource(R.id.noti_next, R.drawable.medianext1);
                            notificationLayoutExpanded.setImageViewResource(R.id.noti_next, R.drawable.medianext2);
                        }
                    }

                    if (REC.equals("R")) {
                        notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable1);
                        notificationLayoutExpanded.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    } else {
                        if (AppPreferences.isRecording(service.getApplicationContext())) {
                            mIntentRecord.setAction("radio.action.stoprecorder");
                            recordIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentRecord, flags);
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop1);
                            notificationLayoutExpanded.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
                        } else {
                            // The start-recorder action is reachable only from this branch.
                            mIntentRecord.setAction("radio.action.startrecorder");
                            recordIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentRecord, flags);
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_start1);
                            notificationLayoutExpanded.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_start2);
                        }
                    }
                    break;
                // State "B": pause action and play_buffereing text; prev/next follow the "P" rule,
                // while the record button can only stop a recording.
                case "B":
                    notificationLayout.setImageViewResource(R.id.noti_pause, R.drawable.mediapause1);
                    notificationLayoutExpanded.setImageViewResource(R.id.noti_pause, R.drawable.mediapause2);

                    mIntentPower.setAction("radio.action.pause");
                    powerIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentPower, flags);
                    notificationLayout.setTextViewText(R.id.noti_text, resources.getString(R.string.play_buffereing));
                    notificationLayoutExpanded.setTextViewText(R.id.noti_text, resources.getString(R.string.play_buffereing));
                    notificationLayout.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable1);
                    notificationLayoutExpanded.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable2);
                    notificationLayout.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable1);
                    notificationLayoutExpanded.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable2);
                    if (!REC.equals("R")) {
                        if (RadioService.canChangeStation(service)) {
                            prevIntent = PendingIntent.getService(service, (int) System.currentTimeMillis(), mIntentPrev, flags);
                            nextIntent = PendingIntent.getService(service, (int) System.currentTimeMillis(), mIntentNext, flags);

                            notificationLayout.setImageViewResource(R.id.noti_prev, R.drawable.mediaprev1);
                            notificationLayoutExpanded.setImageViewResource(R.id.noti_prev, R.drawable.mediaprev2);
                            notificationLayout.setImageViewResource(R.id.noti_next, R.drawable.medianext1);
                            notificationLayoutExpanded.setImageViewResource(R.id.noti_next, R.drawable.medianext2);
                        }
                    }
                    if (REC.equals("R")) {
                        notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable1);
                        notificationLayoutExpanded.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    } else {
                        if (AppPreferences.isRecording(service.getApplicationContext())) {
                            mIntentRecord.setAction("radio.action.stoprecorder");
                            recordIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentRecord, flags);
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop1);
                            notificationLayoutExpanded.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
                        } else {
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable1);
                            notificationLayoutExpanded.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                        }
                    }
                    break;
                // State "H": start action with play_pause followed by audio_focus_lost on both
                // layouts.
                case "H":
                    notificationLayout.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay1);
                    notificationLayoutExpanded.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay2);

                    mIntentPower.setAction("radio.action.start");
                    powerIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentPower, flags);
                    notificationLayout.setTextViewText(R.id.noti_text, resources.getString(R.string.play_pause) + resources.getString(R.string.audio_focus_lost));
                    notificationLayoutExpanded.setTextViewText(R.id.noti_text, resources.getString(R.string.play_pause) + resources.getString(R.string.audio_focus_lost));
                    notificationLayout.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable1);
                    notificationLayoutExpanded.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable2);
                    notificationLayout.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable1);
                    notificationLayoutExpanded.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable2);
                    if (REC.equals("R")) {
                        notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable1);
                        notificationLayoutExpanded.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    } else {
                        if (AppPreferences.isRecording(service.getApplicationContext())) {
                            mIntentRecord.setAction("radio.action.stoprecorder");
                            recordIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentRecord, flags);
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop1);
                            notificationLayoutExpanded.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
                        } else {
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable1);
                            notificationLayoutExpanded.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                        }
                    }
                    break;
                // State "T": both layouts use the cut station name, and prev/next depend only on
                // canChangeStation, not on the mode.
                case "T":
                    notificationLayout.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay1);
                    notificationLayoutExpanded.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay2);
                    mIntentPower.setAction("radio.action.start");
                    powerIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentPower, flags);
                    // A name made only of hyphens splits into an empty array, so [0] throws and
                    // the outer catch ends the update.
                    String HTTP = AppPreferences.getStationName(service.getApplicationContext());
                    notificationLayout.setTextViewText(R.id.noti_text, String.format("%s:%s", HTTP.split("-")[0], resources.getString(R.string.play_can_not)));
                    notificationLayoutExpanded.setTextViewText(R.id.noti_text, String.format("%s:%s", HTTP.split("-")[0], resources.getString(R.string.play_can_not)));
                    notificationLayout.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable1);
                    notificationLayoutExpanded.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable2);
                    notificationLayout.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable1);
                    notificationLayoutExpanded.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable2);
                    if (RadioService.canChangeStation(service)) {
                        prevIntent = PendingIntent.getService(service, (int) System.currentTimeMillis(), mIntentPrev, flags);
                        nextIntent = PendingIntent.getService(service, (int) System.currentTimeMillis(), mIntentNext, flags);

                        notificationLayout.setImageViewResource(R.id.noti_prev, R.drawable.mediaprev1);
                        notificationLayoutExpanded.setImageViewResource(R.id.noti_prev, R.drawable.mediaprev2);
                        notificationLayout.setImageViewResource(R.id.noti_next, R.drawable.medianext1);
                        notificationLayoutExpanded.setImageViewResource(R.id.noti_next, R.drawable.medianext2);
                    }
                    if (REC.equals("R")) {
                        notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable1);
                        notificationLayoutExpanded.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    } else {
                        if (AppPreferences.isRecording(service.getApplicationContext())) {
                            mIntentRecord.setAction("radio.action.stoprecorder");
                            recordIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentRecord, flags);
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop1);
                            notificationLayoutExpanded.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
                        } else {
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable1);
                            notificationLayoutExpanded.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                        }
                    }
                    break;
                // State "R": start action and the play_connecting text on both layouts.
                case "R":
                    notificationLayout.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay1);
                    notificationLayoutExpanded.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay2);

                    mIntentPower.setAction("radio.action.start");
                    powerIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentPower, flags);
                    notificationLayout.setTextViewText(R.id.noti_text, String.format("%s", resources.getString(R.string.play_connecting)));
                    notificationLayoutExpanded.setTextViewText(R.id.noti_text, String.format("%s", resources.getString(R.string.play_connecting)));
                    notificationLayout.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable1);
                    notificationLayoutExpanded.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable2);
                    notificationLayout.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable1);
                    notificationLayoutExpanded.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable2);
                    if (REC.equals("R")) {
                        notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable1);
                        notificationLayoutExpanded.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    } else {
                        if (AppPreferences.isRecording(service.getApplicationContext())) {
                            mIntentRecord.setAction("radio.action.stoprecorder");
                            recordIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentRecord, flags);
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop1);
                            notificationLayoutExpanded.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
                        } else {
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable1);
                            notificationLayoutExpanded.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                        }
                    }
                    break;
                // Unknown codes: start action and wait_message, read through the service.
                default:
                    notificationLayout.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay1);
                    notificationLayoutExpanded.setImageViewResource(R.id.noti_pause, R.drawable.mediaplay2);

                    mIntentPower.setAction("radio.action.start");
                    powerIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentPower, flags);
                    notificationLayout.setTextViewText(R.id.noti_text, service.getString(R.string.wait_message));
                    notificationLayoutExpanded.setTextViewText(R.id.noti_text, service.getString(R.string.wait_message));
                    notificationLayout.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable1);
                    notificationLayoutExpanded.setImageViewResource(R.id.noti_prev, R.drawable.mediaprevdisable2);
                    notificationLayout.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable1);
                    notificationLayoutExpanded.setImageViewResource(R.id.noti_next, R.drawable.medianextdisable2);
                    if (REC.equals("R")) {
                        notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable1);
                        notificationLayoutExpanded.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                    } else {
                        if (AppPreferences.isRecording(service.getApplicationContext())) {
                            mIntentRecord.setAction("radio.action.stoprecorder");
                            recordIntent = PendingIntent.getService(service.getApplicationContext(), (int) System.currentTimeMillis(), mIntentRecord, flags);
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop1);
                            notificationLayoutExpanded.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_stop2);
                        } else {
                            notificationLayout.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable1);
                            notificationLayoutExpanded.setImageViewResource(R.id.noti_record, R.drawable.mediarecord_disable2);
                        }
                    }
                    break;
            }
            // Only this variant sets the stop icons explicitly, a different drawable for each
            // layout size.
            notificationLayout.setImageViewResource(R.id.noti_stop, R.drawable.mediastop1);
            notificationLayoutExpanded.setImageViewResource(R.id.noti_stop, R.drawable.mediastop2);
            // Click wiring for the collapsed layout; the same intents go to the expanded layout
            // below so both views act alike.
            notificationLayout.setOnClickPendingIntent(R.id.noti_layout, contentIntent);
            notificationLayout.setOnClickPendingIntent(R.id.noti_stop, closeIntent);
            notificationLayout.setOnClickPendingIntent(R.id.noti_prev, prevIntent);
            notificationLayout.setOnClickPendingIntent(R.id.noti_pause, powerIntent);
            notificationLayout.setOnClickPendingIntent(R.id.noti_next, nextIntent);
            notificationLayout.setOnClickPendingIntent(R.id.noti_record, recordIntent);

            notificationLayout.setTextViewText(R.id.noti_title, resources.getString(R.string.app_name));
            // One Calendar feeds both layouts, so the two clocks cannot disagree even if the
            // minute turns between the calls.
            Calendar now = Calendar.getInstance();
            notificationLayout.setTextViewText(R.id.noti_time, String.format("%tH:%<tM", now));


            notificationLayoutExpanded.setOnClickPendingIntent(R.id.noti_layout, contentIntent);
            notificationLayoutExpanded.setOnClickPendingIntent(R.id.noti_stop, closeIntent);
            notificationLayoutExpanded.setOnClickPendingIntent(R.id.noti_prev, prevIntent);
            notificationLayoutExpanded.setOnClickPendingIntent(R.id.noti_pause, powerIntent);
            notificationLayoutExpanded.setOnClickPendingIntent(R.id.noti_next, nextIntent);
            notificationLayoutExpanded.setOnClickPendingIntent(R.id.noti_record, recordIntent);

            notificationLayoutExpanded.setTextViewText(R.id.noti_title, resources.getString(R.string.app_name));
            notificationLayoutExpanded.setTextViewText(R.id.noti_time, String.format("%tH:%<tM", now));
            // Builder settings match the compact variant: update time, priority, public
            // visibility, then an ongoing group summary below.
            builder.setWhen(System.currentTimeMillis());
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            // 狀態列小圖示資源
            builder.setSmallIcon(R.drawable.ic_notification);
            // 此處設定 setAutoCancel(false) ，否則使用者點擊 Notification Message 後，會消除掉本 Notification (使用者有可能還會繼續聽)
            // 此處設定 setOngoing(true) ，會讓 Notification Message 無法被輕易的滑掉
            builder.setAutoCancel(false);
            builder.setContentIntent(contentIntent);
            builder.setOngoing(true);
            builder.setGroup(CHANNEL_GROUP);
            builder.setGroupSummary(true);
            // Ticker text for "A" and "P" uses the full station name, not the cut one.
            if (CODE.equals("A")) {
                builder.setTicker(resources.getString(R.string.play_pause) + AppPreferences.getStationName(service.getApplicationContext()));
            } else if (CODE.equals("P")) {
                builder.setTicker(resources.getString(R.string.play_current) + AppPreferences.getStationName(service.getApplicationContext()));
            }

            // A new style object is made on every call.
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

            // The collapsed view gets the small layout, and the big layout serves both the
            // expanded and the heads-up view; the decorated style adds the system header around
            // them.
            builder.setCustomContentView(notificationLayout);
            builder.setCustomBigContentView(notificationLayoutExpanded);
            builder.setCustomHeadsUpContentView(notificationLayoutExpanded);

            try {
                // Same id 1366 as the compact variant, so this replaces that notification rather
                // than adding a second one.
                service.startForeground(1366, builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Earlier failures end the update here, and nothing new is posted.
            System.out.println("Update Notification Fail");
            e.printStackTrace();
        }
    }
}
