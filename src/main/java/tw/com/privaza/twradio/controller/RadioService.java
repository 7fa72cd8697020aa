package tw.com.privaza.twradio.controller;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.media.session.RadioMediaSessionCallback;

import androidx.documentfile.provider.DocumentFile;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.audio.AudioTrackSub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.audiofocus.AudioFocusHandler2;
import app.audiofocus.PlaybackEventListener;
import app.audiofocus.PlaybackWatchThread;
import app.audiofocus.RadioMessageHandler;
import app.audiofocus.RadioNotification;
import app.audiofocus.RecordingMediaPlayer;
import app.audiofocus.ServiceActionTask;
import app.audiofocus.WorkerThread;
import app.compat.DatabaseHelper;
import app.prefs.AppPreferences;
import app.radio.RadioHelper;
import app.ui.MultiActionReceiver;
import app.util.FavoriteChannelStore;
import app.util.RecorderFolder;
import tw.com.privaza.twradio.RadioApplication;
import app.work.PlayerEventListener;

/**
 * The playback service. It is started with the radio.action.* intents (ServiceActionTask,
 * RadioNotification, RadioMediaButtonReceiver) and bound by MainActivity, whose client messenger
 * registers through message 9991. Player work runs on the looper thread of RadioMessageHandler,
 * which also receives the audio focus changes; the two engines are ExoPlayer ("EDP") and the
 * Vitamio player ("MDP", used for rtsp:// and mms:// addresses and saved recordings).
 */
public class RadioService extends Service {
    /**
     * Also used as the media session tag and the Wi-Fi lock tag.
     */
    public static final String TAG = "RadioService";

    /** The ExoPlayer, built on the handler thread by message 100. */
    public static ExoPlayer exoPlayer;
    /** The Vitamio player, made by messages 200/220. */
    public static RecordingMediaPlayer vitamioPlayer;
    /** The Vitamio player once it is prepared (the one that plays, for focus and progress). */
    public static RecordingMediaPlayer mediaPlayer;
    /** The Vitamio player whose recording the ExoPlayer path stops. */
    public static RecordingMediaPlayer recorder;
    /** "EDP" for ExoPlayer, "MDP" for Vitamio. */
    public static String playerType = "EDP";

    /**
     * True while the alarm volume ramp runs. stopAlarmIncrement clears it, even when no ramp
     * thread exists.
     */
    public static boolean alarmIncrementing;
    public static boolean reconnectPending;

    /** An extra request header built from the auth cookies (RadioHelper writes the cookies). */
    public static boolean useCustomHeader;
    /**
     * shouldSkipPlay fills these three from the cookies, and only while hasCookie is set.
     */
    public static String customHeaderPrefix = "";
    public static String customHeaderBody = "";
    public static String customHeaderSuffix = "";
    public static String cookieFirst = "";
    public static String cookieSecond = "";
    public static String cookieThird = "";
    public static boolean hasCookie;

    /**
     * Set in onCreate. The static helpers do nothing while it is null.
     */
    private static RadioService instance;

    public NotificationChannel notificationChannel;
    public NotificationManager notificationManager;
    public Messenger messenger;

    /** Audio focus: the last action taken, the focus handler thread, and the resume flags. */
    public String G = "";
    /**
     * Runs on the player thread, so focus changes and media-session callbacks are handled in order
     * with the player messages.
     */
    public Handler V;
    public final Object focusLock = new Object();
    public boolean resumeOnFocusGain;
    public boolean playbackDelayed;

    public int bitrate;
    public boolean bitrateReported;
    /** Samples of the audio write counter taken by the stall watchdog; distinct values only. */
    public final Set<Number> positionHistory = Collections.synchronizedSet(new HashSet<>());

    private HandlerThread playerThread;
    private RadioMessageHandler handler;
    private final ExecutorService urlWorker = Executors.newSingleThreadExecutor();
    private PlaybackEventListener exoListener;
    private PlayerEventListener vitamioListener;
    private Messenger clientMessenger;
    private ParcelFileDescriptor localFileDescriptor;
    private RadioNotification radioNotification;
    private MediaSessionCompat mediaSession;
    private AudioFocusHandler2 audioFocusHandler;
    private AudioFocusRequest audioFocusRequest;
    private MultiActionReceiver noisyReceiver;
    private WifiManager.WifiLock wifiLock;
    private PlaybackWatchThread alarmThread;
    private PlaybackWatchThread watchThread;
    private WorkerThread progressThread;
    /**
     * Volatile because it is written on the main thread and read on urlWorker and the player
     * thread.
     */
    private volatile boolean playCancelled;
    private volatile boolean recording;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The thread must be started before its looper exists for the handler and V.
        playerThread = new HandlerThread("RadioPlayerThread");
        playerThread.start();
        handler = new RadioMessageHandler(this, playerThread.getLooper());
        messenger = new Messenger(handler);
        V = new Handler(playerThread.getLooper());
        radioNotification = new RadioNotification(this);

        mediaSession = new MediaSessionCompat(this, TAG,
                new ComponentName(this, RadioMediaButtonReceiver.class), null);
        // Session callbacks run on V, i.e. the player thread.
        mediaSession.setCallback(new RadioMediaSessionCallback(this), V);
        mediaSession.setActive(true);

        noisyReceiver = new MultiActionReceiver(1);
        // RECEIVER_NOT_EXPORTED exists from API 33. The noisy intent comes from the system, so no
        // export is needed.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients talk only through this Messenger, so their messages are handled on the
        // player thread.
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start reaches startForeground, whatever the action, so a service started with
        // startForegroundService is never stopped by the system for a missing notification.
        updateNotification(this);
        // A null intent or action becomes "" and falls through to the default branch.
        String action = intent != null && intent.getAction() != null ? intent.getAction() : "";
        Bundle initFlags = intent != null ? intent.getBundleExtra("initFlags") : null;
        Context ctx = getApplicationContext();
        switch (action) {
            case "radio.action.start":
                // initFlag marks an alarm start, which ramps the volume up.
                startPlay(initFlags != null && initFlags.getBoolean("initFlag", false));
                break;
            case "radio.action.pause":
                pauseWith("A", 304);
                break;
            case "radio.action.pausephone":
                pauseWith("H", 299);
                break;
            case "radio.action.stop":
                stopWith("S", 301);
                break;
            case "radio.action.sleep":
                stopWith("S", 305);
                break;
            case "radio.action.cancel":
                stopWith("C", 301);
                // Cancel removes the notification and ends the service. It returns before the
                // second updateNotification, which would post it again.
                stopForeground(true);
                stopSelf();
                return START_NOT_STICKY;
            case "radio.action.playcant":
                stopWith("T", 300);
                break;
            case "radio.action.netfail":
                stopForNetwork("F", 901);
                break;
            case "radio.action.onlywifi":
                stopForNetwork("W", 900);
                break;
            case "radio.action.startrecorder":
                AppPreferences.setRecording(ctx, true);
                startRecording();
                break;
            case "radio.action.stoprecorder":
                AppPreferences.setRecording(ctx, false);
                stopRecording();
                break;
            case "radio.action.gonext":
                DatabaseHelper.nextFavoriteChannel(ctx);
                break;
            case "radio.action.goprev":
                DatabaseHelper.previousFavoriteChannel(ctx);
                break;
            default:
                break;
        }
        updateNotification(this);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Set first, so a resolve still running on urlWorker sends no play message.
        playCancelled = true;
        stopRecording();
        stopThreads();
        abandonAudioFocus();
        try {
            unregisterReceiver(noisyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaSession.setActive(false);
        mediaSession.release();
        // 230 and the release are queued ahead of quitSafely, which still runs the messages
        // already due.
        handler.sendEmptyMessage(230);
        handler.post(() -> {
            if (exoPlayer != null) {
                exoPlayer.release();
                exoPlayer = null;
                exoListener = null;
            }
        });
        playerThread.quitSafely();
        // Interrupts a resolve in progress and drops any queued one.
        urlWorker.shutdownNow();
        // A newer service instance may already have replaced this one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    // ---- starting and stopping ------------------------------------------------------------

    /**
     * Resolves the current channel's address on a worker and sends the engine's play message
     * (100 ExoPlayer, 200 Vitamio) to the handler, through the auth fetchers where the channel
     * needs them.
     */
    private void startPlay(boolean fromAlarm) {
        final Context ctx = getApplicationContext();
        // "Play on Wi-Fi only" on mobile data: the onlywifi stop (ServiceActionTask 7) instead.
        if (AppPreferences.getPreferenceStore(ctx).getBoolean("onlyWiFi", false)
                && DatabaseHelper.isMobileNetwork(ctx)) {
            stopForNetwork("W", 900);
            return;
        }
        // A new play clears the cancel flag, the bitrate report and the watchdog samples from the
        // previous stream.
        playCancelled = false;
        bitrate = 0;
        bitrateReported = false;
        positionHistory.clear();
        hasCookie = false;
        useCustomHeader = false;
        AppPreferences.setPlayState(ctx, "R");
        sendStatus(303);
        requestAudioFocus();
        acquireWifiLock();
        // Queued before the play message on the same thread, so the old player is released before
        // the new one starts.
        handler.sendEmptyMessage(230);
        if (fromAlarm) {
            startAlarmIncrement(ctx);
        }
        // Address resolution may use the network, so it runs off the main thread.
        urlWorker.execute(() -> {
            try {
                String baseUrl = AppPreferences.getChannelMMS(ctx);
                String channelId = AppPreferences.getCurrentChannelId(ctx);
                String configCode = AppPreferences.getChannelType(ctx);
                RadioHelper.resolveStreamUrl(this, baseUrl, channelId, configCode == null ? "" : configCode);
                String url = AppPreferences.streamUrl == null ? "" : AppPreferences.streamUrl;
                String lower = url.toLowerCase(Locale.ROOT);
                // No RTSP module runs beside ExoPlayer 2.19.1, so rtsp:// (and mms://) go to Vitamio.
                playerType = lower.startsWith("rtsp://") || lower.startsWith("mms") ? "MDP" : "EDP";
                int cMsg = playerType.equals("EDP") ? 100 : 200;
                // Checked after the slow resolve, so a pause or stop meanwhile prevents the play
                // message.
                if (playCancelled) {
                    return;
                }
                updateSession(PlaybackStateCompat.STATE_CONNECTING);
                // With a parse mode, cMsg is handed to the auth runnable instead of being sent
                // here.
                if (AppPreferences.parseMode != null && AppPreferences.parseMode.length() > 0) {
                    RadioHelper.scheduleAuthRunnable(this, handler, cMsg);
                } else {
                    handler.sendEmptyMessage(cMsg);
                }
                // The Vitamio stand-in plays through the platform player and reports no track
                // writes, so the stall watchdog only watches ExoPlayer streams.
                if (playerType.equals("EDP")) {
                    startWatchdog(ctx);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // 900 is the failure message; below the retry limit it leads to retryPlay.
                handler.sendEmptyMessage(900);
            }
        });
    }

    /**
     * Unlike stopWith, a pause keeps the audio focus and the Wi-Fi lock.
     */
    private void pauseWith(String state, int clientCode) {
        playCancelled = true;
        stopRecording();
        stopThreads();
        AppPreferences.setPlayState(getApplicationContext(), state);
        handler.sendEmptyMessage(230);
        updateSession(PlaybackStateCompat.STATE_PAUSED);
        sendStatus(clientCode);
    }

    private void stopWith(String state, int clientCode) {
        playCancelled = true;
        stopRecording();
        stopThreads();
        AppPreferences.setPlayState(getApplicationContext(), state);
        handler.sendEmptyMessage(230);
        abandonAudioFocus();
        releaseWifiLock();
        updateSession(PlaybackStateCompat.STATE_STOPPED);
        sendStatus(clientCode);
    }

    /**
     * A stop for the network (F: none, W: mobile data with "Wi-Fi only"). It arms
     * "firstConnection" again, so NetworkChangeReceiver resumes the play when the network returns,
     * after each loss, not only the first.
     */
    private void stopForNetwork(String state, int clientCode) {
        // Armed before the stop, so the resume is set up after every network loss.
        AppPreferences.setFirstConnection(getApplicationContext(), true);
        stopWith(state, clientCode);
    }

    /**
     * Interrupts the watchdog, the progress thread and the alarm ramp, and nulls them so they can
     * be started again.
     */
    private void stopThreads() {
        if (watchThread != null) {
            watchThread.interrupt();
            watchThread = null;
        }
        if (progressThread != null) {
            progressThread.interrupt();
            progressThread = null;
        }
        stopAlarmIncrement(this, getApplicationContext());
    }

    private void startWatchdog(Context ctx) {
        // Only one watchdog runs: the old one is interrupted before it is replaced.
        if (watchThread != null) {
            watchThread.interrupt();
        }
        watchThread = new PlaybackWatchThread(this, ctx);
        watchThread.start();
    }

    private void startAlarmIncrement(Context ctx) {
        stopAlarmIncrement(this, ctx);
        // getInt takes the default first and the key second.
        int target = AppPreferences.getPreferenceStore(ctx).getInt(
                DatabaseHelper.getVolumeRange(ctx)[0], "currentAlarmVolume");
        alarmIncrementing = true;
        alarmThread = new PlaybackWatchThread(this, target, ctx);
        alarmThread.start();
    }

    public static void stopAlarmIncrement(RadioService service, Context context) {
        if (service.alarmThread != null) {
            service.alarmThread.interrupt();
            service.alarmThread = null;
        }
        alarmIncrementing = false;
    }

    /** True while the service plays (state "P"); read on any thread, unlike the player itself. */
    public static boolean isPlaying() {
        RadioService service = instance;
        // Reads the saved state, not the player, so any thread may call it.
        return service != null && "P".equals(AppPreferences.getPlayState(service.getApplicationContext()));
    }

    public static String getPlayerType(Context context) {
        return playerType;
    }

    /** Release both players and the saved-file descriptor (handler thread, message 230). */
    public static void stopPlayers(RadioService service) {
        // The ExoPlayer is stopped and emptied, not released. It is kept for the next play and
        // released only in onDestroy.
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.clearMediaItems();
        }
        // The statics are cleared before release, so readers find null rather than a released
        // player.
        RecordingMediaPlayer vitamio = vitamioPlayer;
        vitamioPlayer = null;
        mediaPlayer = null;
        recorder = null;
        if (vitamio != null) {
            vitamio.release();
        }
        if (service.localFileDescriptor != null) {
            try {
                service.localFileDescriptor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            service.localFileDescriptor = null;
        }
    }

    /** Stops playback from a player callback (the player is no longer allowed to play). */
    public static void stopPlayback() {
        RadioService service = instance;
        if (service != null) {
            service.playCancelled = true;
            service.stopRecording();
            service.handler.sendEmptyMessage(230);
        }
    }

    /** Message 900 below the retry limit: ServiceActionTask 6 counts the attempt and starts again. */
    public static void retryPlay(RadioService service) {
        RadioApplication.scheduleReplacing(new ServiceActionTask(service.getApplicationContext(), 6),
                0, "retryRadioPlay");
    }

    public static boolean shouldSkipPlay(RadioService service, String url) {
        // Returns true when the play was cancelled or there is no address.
        if (service.playCancelled || url == null) {
            return true;
        }
        // Without a cookie the header is switched off, and the earlier header parts are left in
        // place.
        useCustomHeader = hasCookie;
        if (hasCookie) {
            customHeaderPrefix = cookieFirst;
            customHeaderBody = cookieSecond;
            customHeaderSuffix = cookieThird;
        }
        return false;
    }

    public static boolean isPlayCancelled(RadioService service) {
        return service.playCancelled;
    }

    /** After the ExoPlayer is ready: the session shows the station as playing. */
    public static void onReady(RadioService service, Context context) {
        AppPreferences.setRetryCount(context, 1);
        service.updateSession(PlaybackStateCompat.STATE_PLAYING);
    }

    /** A Vitamio player finished preparing: it becomes the playing one and starts. */
    public void onVitamioPrepared(RecordingMediaPlayer player) {
        // The prepared player becomes both the playing one and the one recorded from.
        mediaPlayer = player;
        recorder = player;
        player.start();
        Context ctx = getApplicationContext();
        AppPreferences.setPlayState(ctx, "P");
        markPlaying(ctx);
        sendStatus(302);
        updateNotification(this);
        // Recording resumes on the new player while the recording preference is on.
        if (AppPreferences.isRecordingEnabled(ctx)) {
            startRecording();
        }
        onReady(this, ctx);
        sendStatus(8000);
        // At most one progress thread; stopThreads nulls it so a later play can start a new one.
        if (progressThread == null) {
            progressThread = new WorkerThread(3, this);
            progressThread.start();
        }
    }

    /** A player failed: mark "can't play" and start again while starting is allowed. */
    public void onPlayerError() {
        Context ctx = getApplicationContext();
        // When starting is not allowed, the error changes nothing.
        if (NetworkChangeReceiver.canStartPlay(ctx)) {
            AppPreferences.setPlayState(ctx, "T");
            sendStatus(300);
            resetPlayer();
            restartPlayback();
        }
    }

    public void resetPlayer() {
        stopRecording();
        handler.sendEmptyMessage(230);
    }

    public void restartPlayback() {
        // The restart comes 600 ms later, not at once.
        NetworkChangeReceiver.startRadioPlayDelayed(getApplicationContext(), 600);
    }

    public void stopPlayer() {
        resetPlayer();
    }

    public void startPlayer() {
        startPlay(false);
    }

    /** The next saved recording after the one playing (Vitamio completion, advance mode "P"). */
    public void playNext() {
        Context ctx = getApplicationContext();
        DocumentFile folder = DocumentFile.fromTreeUri(ctx, Uri.parse(AppPreferences.getSaveFolderUri(ctx)));
        if (folder == null) {
            return;
        }
        List<String> names = new ArrayList<>();
        for (DocumentFile file : folder.listFiles()) {
            String name = file.getName();
            if (name != null && name.endsWith(".mp3")) {
                names.add(name);
            }
        }
        if (names.isEmpty()) {
            return;
        }
        // Newest first, as the recorder list shows them: by the yyyyMMddHHmm after the last "_".
        Collections.sort(names, (a, b) -> b.substring(b.lastIndexOf('_') + 1)
                .compareTo(a.substring(a.lastIndexOf('_') + 1)));
        // indexOf gives -1 for a name not in the list, so that case starts at the newest. The last
        // name wraps to 0, e.g. with 3 names, index 2 goes to 0.
        int next = (names.indexOf(AppPreferences.streamUrl) + 1) % names.size();
        AppPreferences.streamUrl = names.get(next);
        playerType = "MDP";
        playCancelled = false;
        // 220 plays by name from the picked folder.
        handler.sendEmptyMessage(220);
    }

    /** The stream plays: the retry count starts again from 1. */
    public void markPlaying(Context context) {
        AppPreferences.setRetryCount(context, 1);
    }

    /** True when the program that just got ready is no longer the one asked for. */
    public boolean shouldStop(String programId) {
        return playCancelled;
    }

    /** The alarm ramp reached its volume (ExoPlayer): the player plays at full volume. */
    public void onAlarmVolumeFinished() {
        // The ramp thread has ended by itself, so it is dropped rather than interrupted.
        alarmThread = null;
        // Posted to the player thread, the only thread that touches the ExoPlayer.
        handler.post(() -> {
            if (exoPlayer != null) {
                exoPlayer.setVolume(1.0F);
            }
        });
    }

    // ---- recording ------------------------------------------------------------------------

    /**
     * Starts an MP3 file <channel id>_yyyyMMddHHmm.mp3 in the recordings folder: the default
     * folder (storage mode 1) or the picked document tree.
     */
    public void startRecording() {
        Context ctx = getApplicationContext();
        try {
            stopRecording();
            String station = AppPreferences.getStationName(ctx);
            // Keeps the part of the station name before "-" and turns file-name characters and "_"
            // into spaces, so the only "_" is the one before the timestamp. E.g. "News-FM" gives
            // "News".
            String prefix = station == null ? "radio" : station.split("-")[0].replaceAll("[\\\\/:*?\"<>|_]", " ").trim();
            // Named by channel id, as RecorderAdapter reads it: the Recorder table gives the title back.
            String channelId = AppPreferences.getCurrentChannelId(ctx);
            if (channelId.length() != 0) {
                prefix = channelId;
                DatabaseHelper.saveRecorderChannel(ctx, channelId, station);
            }
            // Minute precision: two recordings started in the same minute get the same name, and
            // FileOutputStream overwrites a plain file.
            String name = prefix + "_" + new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(new Date()) + ".mp3";
            OutputStream out;
            if (AppPreferences.getStorageMode(ctx) == 1) {
                // The default folder, Music/<recorder folder>, holds plain files (RecorderAdapter).
                File folder = new File(RecorderFolder.getRecorderPath(ctx));
                folder.mkdirs();
                out = new FileOutputStream(new File(folder, name));
            } else {
                DocumentFile folder = DocumentFile.fromTreeUri(ctx, Uri.parse(AppPreferences.getSaveFolderUri(ctx)));
                DocumentFile file = folder == null ? null : folder.createFile("audio/mpeg", name);
                // Without a usable folder or file the method returns: recording stays false and no
                // status is sent.
                if (file == null) {
                    return;
                }
                out = getContentResolver().openOutputStream(file.getUri());
            }
            // 64 kbit/s unless the user picked another bitrate.
            int bitRate = AppPreferences.getPreferenceStore(ctx).getInt(64, "recorderBitrate");
            // The tap follows the engine: Vitamio records itself, and ExoPlayer records through
            // the current AudioTrackSub.
            if (playerType.equals("MDP") && vitamioPlayer != null) {
                vitamioPlayer.startEncoding(out, bitRate);
            } else if (AudioTrackSub.current != null) {
                AudioTrackSub.current.startEncoding(out, bitRate);
            } else {
                // No tap exists yet: the stream is closed and recording stays off.
                out.close();
                return;
            }
            // Set only once encoding has started, so stopRecording acts only on a real recording.
            recording = true;
            sendStatus(298);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopRecording() {
        // Guards against stopping twice, so 6000 is sent once per recording.
        if (!recording) {
            return;
        }
        recording = false;
        // Both taps are stopped, whichever one was recording.
        if (vitamioPlayer != null) {
            vitamioPlayer.stopEncoding();
        }
        if (AudioTrackSub.current != null) {
            AudioTrackSub.current.stopEncoding();
        }
        onRecordingStopped();
    }

    public void onRecordingStopped() {
        recording = false;
        sendStatus(6000);
    }

    /**
     * A tap on the recorder page: the radio (and its recording) stops and the recording plays
     * through Vitamio, a picked folder's one by its name (220), a default folder's file by its
     * path as an address (200).
     */
    public static void playRecording(Context context, String fileName) {
        RadioService service = instance;
        if (service == null) {
            return;
        }
        // Recording is switched off before the saved file plays.
        AppPreferences.setRecording(context, false);
        service.stopRecording();
        service.stopThreads();
        service.handler.sendEmptyMessage(230);
        boolean plainFile = AppPreferences.getStorageMode(context) == 1;
        // A default-folder file plays by its full path, e.g. <recorder path>/name.mp3. A
        // picked-folder file plays by its bare name.
        AppPreferences.streamUrl = plainFile ? new File(RecorderFolder.getRecorderPath(context), fileName).getPath() : fileName;
        playerType = "MDP";
        service.playCancelled = false;
        service.handler.sendEmptyMessage(plainFile ? 200 : 220);
    }

    // ---- audio focus, Wi-Fi lock, media session -------------------------------------------

    private void requestAudioFocus() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioFocusHandler == null) {
            // Mode 1 on API 26+ with focus requests, mode 0 with the older listener API.
            audioFocusHandler = new AudioFocusHandler2(this, Build.VERSION.SDK_INT >= 26 ? 1 : 0);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            if (audioFocusRequest == null) {
                // Built once and reused, so the abandon call matches the same request. Delayed
                // gain is accepted, and changes arrive on V.
                audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(audioFocusHandler, V)
                        .build();
            }
            int result = am.requestAudioFocus(audioFocusRequest);
            // Locked because the focus callbacks on V read playbackDelayed.
            synchronized (focusLock) {
                playbackDelayed = result == AudioManager.AUDIOFOCUS_REQUEST_DELAYED;
            }
        } else {
            am.requestAudioFocus(audioFocusHandler, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    private void abandonAudioFocus() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Must pass the same request object that was used to gain focus.
        if (Build.VERSION.SDK_INT >= 26 && audioFocusRequest != null) {
            am.abandonAudioFocusRequest(audioFocusRequest);
        } else if (audioFocusHandler != null) {
            am.abandonAudioFocus(audioFocusHandler);
        }
    }

    private void acquireWifiLock() {
        // The Wi-Fi lock is taken only when the user turned it on.
        if (!AppPreferences.getPreferenceStore(getApplicationContext()).getBoolean("wifiLock", false)) {
            return;
        }
        if (wifiLock == null) {
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
            // Not reference counted: startPlay may acquire it again and again, and one release
            // still frees it.
            wifiLock.setReferenceCounted(false);
        }
        wifiLock.acquire();
    }

    private void releaseWifiLock() {
        // Releasing an unheld lock would throw, hence the isHeld check.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    private void updateSession(int state) {
        // The same transport actions are offered in every state.
        long actions = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(actions).setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f).build());
        String station = AppPreferences.getStationName(getApplicationContext());
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, station)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, station).build());
    }

    // ---- notification and messages -------------------------------------------------------

    /** Prev/next are offered while favourites exist to step through. */
    public static boolean canChangeStation(RadioService service) {
        return FavoriteChannelStore.getFavoriteCount(service.getApplicationContext()) > 0;
    }

    public static NotificationChannel getNotificationChannel(RadioService service) {
        return service.notificationChannel;
    }

    /** Posts the foreground notification in the current play state. */
    public static void updateNotification(RadioService service) {
        // The channel is created on every update.
        RadioNotification.createChannel(service.radioNotification);
        service.radioNotification.updateExpandedNotification(service.getResources());
    }

    /** Sends a status code to the bound client. */
    public void sendStatus(int what) {
        sendMessage(this, what, 0, 0);
    }

    public static void sendMessage(RadioService service, int what, int arg1, int arg2) {
        Messenger client = service.clientMessenger;
        // With no bound client the status is dropped.
        if (client == null) {
            return;
        }
        try {
            client.send(Message.obtain(null, what, arg1, arg2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Sends a code to this service's own RadioMessageHandler. */
    public void sendHandlerMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    public static PlaybackEventListener getExoListener(RadioService service) {
        return service.exoListener;
    }

    public static void setExoListener(RadioService service, PlaybackEventListener listener) {
        service.exoListener = listener;
    }

    public static PlayerEventListener getVitamioListener(RadioService service) {
        return service.vitamioListener;
    }

    public static void setVitamioListener(RadioService service, PlayerEventListener listener) {
        service.vitamioListener = listener;
    }

    public static Messenger getClientMessenger(RadioService service) {
        return service.clientMessenger;
    }

    public static void setClientMessenger(RadioService service, Messenger messenger) {
        service.clientMessenger = messenger;
    }

    public static ParcelFileDescriptor getLocalFileDescriptor(RadioService service) {
        return service.localFileDescriptor;
    }

    public static void setLocalFileDescriptor(RadioService service, ParcelFileDescriptor descriptor) {
        service.localFileDescriptor = descriptor;
    }
}
