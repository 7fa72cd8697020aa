package tw.com.privaza.twradio.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.AudioEffect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import app.audiofocus.AudioEqualizer;
import app.audiofocus.PlaybackWatchThread;
import app.audiofocus.ServiceActionTask;
import app.ui.RecorderFragment;
import app.prefs.AppPreferences;
import app.util.FavoriteChannelStore;
import radioserver.RadioServer;
import app.util.RecorderFolder;
import tw.com.privaza.twradio.DynamicProcessingPlayActivity;
import tw.com.privaza.twradio.MainActivity;
import tw.com.privaza.twradio.R;

/**
 * RadioService as the app drives it: the radio.action.* intents ServiceActionTask sends, the
 * client messenger MainActivity registers (9991), the favourites and the becoming-noisy receiver,
 * and network changes as the system reports them on SDK 35: the manifest's CONNECTIVITY_CHANGE
 * receiver gets no broadcast there, so the NetworkCallback RadioApplication registers runs
 * NetworkChangeReceiver. The JDK's TLS runs the stand-in server in this JVM, so Conscrypt stays off.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RadioServiceTest {
    private Application app;
    private ServiceController<RadioService> controller;
    private RadioService service;
    private int startId;
    /**
     * Holds the what of each message the service sends to the registered client, in arrival order.
     * It is read while messages may still be added.
     */
    private final List<Integer> client = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        RadioServer.start();
        app = RuntimeEnvironment.getApplication();
        // Set before the service is created, so its creation reads this mode.
        AppPreferences.setPlayMode(app, 1);
        controller = Robolectric.buildService(RadioService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // The player is static and outlives the service object. Waiting for it to clear keeps one
        // test's player out of the next.
        controller.destroy();
        waitFor(() -> RadioService.exoPlayer == null);
    }

    @Test
    public void startResolvesTheChannelHandsItToExoPlayerAndMarksItCantPlay() throws Exception {
        AppPreferences.saveChannelSelection(app, "R", RadioServer.BASE + "stream/TW0001.wav",
                "Harbour News-FM 89.3", "C", "TW0001");
        // The client is registered before the start so that the 303 message is not missed.
        registerClient();

        // The task only starts an intent. send hands that intent to the service, which would not
        // get it otherwise.
        send(new ServiceActionTask(app, 8));
        assertEquals("R", AppPreferences.getPlayState(app));
        assertEquals(1366, shadowOf(service).getLastForegroundNotificationId());
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // The stream info api/RequestUrl answers is encrypted with keys the native stand-in
        // leaves empty, so the pipeline falls back to its placeholder address, which ExoPlayer
        // gets. Nothing answers there: the player's error (or the stall watchdog) marks the
        // station "T" and starts it again.
        waitFor(() -> "T".equals(AppPreferences.getPlayState(app)));
        assertEquals("https://127.0.0.1", AppPreferences.streamUrl);
        assertNotNull(RadioService.exoPlayer);
        assertTrue(client.toString(), client.contains(303));
        assertEquals("EDP", RadioService.playerType);
    }

    @Test
    public void aChannelTheServerHasNoStreamForGetsThePlaceholderNotThePreviousStream() throws Exception {
        // A previous stream is set first, so the assert can tell the placeholder replacing it from
        // the old value being kept.
        AppPreferences.streamUrl = RadioServer.BASE + "stream/TW0001.wav";
        AppPreferences.saveChannelSelection(app, "R", "", "Closed-FM 90.1", "C", "TW9999");
        send(new ServiceActionTask(app, 8));
        waitFor(() -> "T".equals(AppPreferences.getPlayState(app)));
        assertEquals("https://127.0.0.1", AppPreferences.streamUrl);
    }

    @Test
    public void aWavStreamHandedToExoPlayerPlaysAndIsAnnounced() throws Exception {
        playWavStream();
        assertEquals("P", AppPreferences.getPlayState(app));
        assertTrue(client.toString(), client.indexOf(302) < client.indexOf(8000));
        assertEquals(128, AppPreferences.getBitrate(app));
        assertEquals(1366, shadowOf(service).getLastForegroundNotificationId());
    }

    /**
     * The host's sound device plays in real time (Robolectric's clock from play()), so a track
     * takes no more than its buffer holds beyond what it played; Robolectric's own one takes
     * every write at once, and a whole stream passes before it is ready.
     */
    @Implements(AudioTrack.class)
    public static class RealTimeAudioTrack extends ShadowAudioTrack {
        @RealObject private AudioTrack track;
        /**
         * -1 means play() has not run yet. Only the first play() sets the start, so a later play()
         * does not reset the clock.
         */
        private long start = -1;

        private int received() {
            // The base shadow counts every frame written, so here it gives the frames received.
            return super.getPlaybackHeadPosition();
        }

        private int room(int size) {
            // Frames received but not yet played.
            int pending = received() - getPlaybackHeadPosition();
            // Bytes that still fit: free frames × channels × 2 bytes, capped by size and floored
            // at 0. Example: a 4096-frame stereo buffer with 1000 frames pending gives (4096 −
            // 1000) × 2 × 2 = 12384, so a 16384-byte write takes 12384.
            return Math.max(0, Math.min(size, (track.getBufferSizeInFrames() - pending) * track.getChannelCount() * 2));
        }

        @Implementation @Override
        protected void play() {
            super.play();
            start = start < 0 ? SystemClock.uptimeMillis() : start;
        }

        @Implementation @Override
        protected int getPlaybackHeadPosition() {
            // Frames played = elapsed ms × sample rate / 1000, e.g. 500 ms at 44100 Hz gives
            // 22050, and never more than were received.
            long played = start < 0 ? 0 : (SystemClock.uptimeMillis() - start) * track.getSampleRate() / 1000;
            return (int) Math.min(received(), played);
        }

        @Implementation @Override
        protected int native_write_byte(byte[] data, int offset, int size, int format, boolean blocking) {
            // The write is cut to what fits, so the player gets a short count and has to write the
            // rest later.
            return super.native_write_byte(data, offset, room(size), format, blocking);
        }

        @Implementation @Override
        protected int native_write_native_bytes(ByteBuffer data, int position, int size, int format, boolean blocking) {
            return super.native_write_native_bytes(data, position, room(size), format, blocking);
        }
    }

    @Test
    @Config(shadows = RealTimeAudioTrack.class)
    public void theRecordButtonRecordsThePlayingStreamIntoTheDefaultFolderAndThePageListsIt() throws Exception {
        // A fresh install records into the default folder (recorderPathState 1).
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        playWavStream();

        View record = activity.findViewById(R.id.buttonRecord);
        // Cleared so that started() finds the recorder's intent, not one left from playback.
        shadowOf(app).clearStartedServices();
        record.performClick();
        // The click only asks for the service with an intent, and deliver hands that intent over.
        deliver(started("radio.action.startrecorder"));
        assertTrue(client.toString(), client.contains(298));
        File[] files = new File(RecorderFolder.getRecorderPath(app)).listFiles();
        // Exactly one file, because the default folder starts empty on a fresh install.
        assertEquals(1, files.length);
        // Waits until more than 4000 bytes are written, so the stopped file holds audio frames.
        waitFor(() -> files[0].length() > 4000);
        record.performClick();
        deliver(started("radio.action.stoprecorder"));

        byte[] mp3 = Files.readAllBytes(files[0].toPath());
        // MPEG audio frames: each starts with the 11-bit frame sync.
        assertTrue(mp3.length > 1000 && (mp3[0] & 0xFF) == 0xFF && (mp3[1] & 0xE0) == 0xE0);

        RecorderFragment page = new RecorderFragment();
        // Added to the activity's content so that its list is created and filled.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertEquals(1, page.listView.getAdapter().getCount());
        View row = page.listView.getAdapter().getView(0, null, page.listView);
        assertEquals("Harbour News", ((TextView) row.findViewById(R.id.textviewTitle)).getText().toString());
        // The host's MediaStore holds no row for the file: the bitrate shown is the default 64k.
        assertEquals("64k", ((TextView) row.findViewById(R.id.textviewBitrate)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.textviewSubTitle)).getText().length() > 0);

        // A tap plays it through the Vitamio player, the default folder's file by its path (200).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files[0].getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        client.clear();
        page.listView.performItemClick(row, 0, 0);
        waitFor(() -> client.contains(302));
        assertEquals(files[0].getPath(), AppPreferences.streamUrl);
        assertEquals("MDP", RadioService.playerType);
        // ExoPlayer must be queried on its own thread. An empty item list shows that playback
        // moved wholly to the other player.
        assertTrue(onPlayerThread(() -> RadioService.exoPlayer.getMediaItemCount() == 0));
    }

    @Test
    public void theEffectScreenOpensWhilePlayingAndItsPresetAndBandReachThePlayersSession() throws Exception {
        // The switch is turned on before play, so the player's session gets the effects.
        AppPreferences.getPreferenceStore(app).putBoolean("equalizerState", true);
        playWavStream();
        assertTrue(onPlayerThread(() -> AudioEqualizer.audioSessionId == RadioService.exoPlayer.getAudioSessionId()));
        assertNotNull(AudioEqualizer.getInstance().effect);

        // The drawer's Equalizer item opens this screen on SDK 28 and later while the radio plays.
        ActivityController<DynamicProcessingPlayActivity> screen = Robolectric.buildActivity(DynamicProcessingPlayActivity.class).setup();
        DynamicProcessingPlayActivity effects = screen.get();
        effects.equalizerSpinner.setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar top = effects.seekBars[9];
        // One right-key step on the top band's bar.
        top.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, AudioEqualizer.getInstance().preEqualizer.getBand(0).getGain(), 0f);
        assertEquals(10, AudioEqualizer.getInstance().preEqualizer.getBand(9).getGain(), 0f);
        assertEquals(16, AppPreferences.getEqualizerPreset(app));

        screen.pause().stop().destroy();
        // Closing the screen leaves the playing stream's effect in place.
        assertNotNull(AudioEqualizer.getInstance().effect);
    }

    @Test
    public void withTheSwitchOffTheEffectScreensOwnEffectsStayOffAndGoWithTheScreen() throws Exception {
        // The switch is off, so the playing stream has no effects and the screen makes its own.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Released first so that effects left by earlier tests do not count.
        AudioEqualizer.releaseEqualizer();
        playWavStream();
        ActivityController<DynamicProcessingPlayActivity> screen = Robolectric.buildActivity(DynamicProcessingPlayActivity.class).setup();
        assertFalse(screen.get().presetReverb.getEnabled());
        assertFalse(screen.get().bassBoost.getEnabled());
        AudioEffect own = AudioEqualizer.getInstance().effect;

        // Closed while the radio plays and opened again, it makes new ones instead of the released.
        screen.pause().stop().destroy();
        DynamicProcessingPlayActivity again = Robolectric.buildActivity(DynamicProcessingPlayActivity.class).setup().get();
        // A new object, not the one released when the screen closed.
        assertNotSame(own, AudioEqualizer.getInstance().effect);
        assertFalse(again.dynamicsProcessing.getEnabled());
    }

    @Test
    public void theAlarmRampRaisesTheVolumeStepByStepUpToTheAlarmsVolume() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The volume starts at 0, so reaching 5 shows the ramp ran.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        RadioService.alarmIncrementing = true;
        // run() is called on the test thread, so the ramp finishes before the asserts.
        new PlaybackWatchThread(service, 5, app).run();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(RadioService.alarmIncrementing);
    }

    @Test
    public void pauseAndStopSetTheirStatesAndReleaseThePlayer() throws Exception {
        AppPreferences.saveChannelSelection(app, "R", "", "Harbour News-FM 89.3", "C", "TW0001");
        send(new ServiceActionTask(app, 8));
        waitFor(() -> RadioService.exoPlayer != null);

        send(new ServiceActionTask(app, 13));
        assertEquals("A", AppPreferences.getPlayState(app));
        waitFor(() -> onPlayerThread(() -> RadioService.exoPlayer.getMediaItemCount() == 0
                && RadioService.exoPlayer.getPlaybackState() == Player.STATE_IDLE));

        send(new ServiceActionTask(app, 14));
        assertEquals("S", AppPreferences.getPlayState(app));
        // Neither state lets a late player error restart the stream.
        Thread.sleep(1000);
        assertEquals("S", AppPreferences.getPlayState(app));
    }

    @Test
    public void nextAndPreviousStepThroughTheFavouritesAndWrapAround() throws Exception {
        for (String id : new String[] {"TW0003", "TW0002", "TW0001"}) {
            FavoriteChannel favorite = new FavoriteChannel();
            favorite.setChannelID(id);
            favorite.setChannelName(id + " name");
            favorite.setCountryCode("TW");
            favorite.setCategoryName("News");
            favorite.setChannelMMS(RadioServer.BASE + "stream/" + id + ".wav");
            favorite.setChannelType("R");
            FavoriteChannelStore.insertFavorite(app, favorite);
            // Sleeping 10 ms gives each favourite a distinct insertion time, so newest-first is a
            // defined order.
            Thread.sleep(10);
        }
        // Newest first: 1 TW0001, 2 TW0002, 3 TW0003; nothing chosen yet counts as position 0.
        action("radio.action.gonext");
        assertEquals("TW0001", AppPreferences.getCurrentChannelId(app));
        action("radio.action.goprev");
        assertEquals("TW0003", AppPreferences.getCurrentChannelId(app));
        action("radio.action.goprev");
        assertEquals("TW0002", AppPreferences.getCurrentChannelId(app));
        action("radio.action.gonext");
        action("radio.action.gonext");
        assertEquals("TW0001", AppPreferences.getCurrentChannelId(app));
        assertEquals("B", AppPreferences.getPlayState(app));

        shadowOf(app).clearStartedServices();
        // The last step also asked the service to start playback.
        assertNotNull(started("radio.action.start"));
    }

    @Test
    public void unpluggingTheHeadsetPausesOrStopsAsSetAndOnlyWhilePlaying() throws Exception {
        AppPreferences.getStore(app).putString("pluginHeadset", "pause");
        AppPreferences.setPlayState(app, "A");
        shadowOf(app).clearStartedServices();
        unplug();
        // 1.5 s gives any pause request time to arrive. With state "A", none may.
        Thread.sleep(1500);
        // Drains every started intent, so none of them is a pause.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            assertTrue(i.getAction(), !i.getAction().equals("radio.action.pause"));
        }

        AppPreferences.setPlayState(app, "P");
        unplug();
        deliver(started("radio.action.pause"));
        assertEquals("A", AppPreferences.getPlayState(app));

        AppPreferences.getStore(app).putString("pluginHeadset", "stop");
        AppPreferences.setPlayState(app, "P");
        unplug();
        deliver(started("radio.action.stop"));
        assertEquals("S", AppPreferences.getPlayState(app));
    }

    @Test
    public void eachLossAndReturnResumesAndWifiOnlyStopsOnMobileData() throws Exception {
        // Channel type "B" plays the server's fixed clip (Voice/only_taiwan.mp3) without api/RequestUrl,
        // whose answer the stand-in's empty native keys cannot decrypt.
        AppPreferences.saveChannelSelection(app, "R", "", "Harbour News-FM 89.3", "B", "TW0001");
        network(ConnectivityManager.TYPE_WIFI);
        // Called directly. deliver then passes on the start intent the task sent.
        new ServiceActionTask(app, 8).run();
        deliver(started("radio.action.start"));
        waitFor(() -> "P".equals(AppPreferences.getPlayState(app)));
        for (int round = 0; round < 2; round++) {
            network(-1);
            deliver(started("radio.action.netfail"));
            assertEquals("F", AppPreferences.getPlayState(app));
            // The clip's end asked for a start before the loss; only the return's start counts.
            shadowOf(app).clearStartedServices();
            network(ConnectivityManager.TYPE_WIFI);
            deliver(started("radio.action.start"));
            waitFor(() -> "P".equals(AppPreferences.getPlayState(app)));
        }

        // With Wi-Fi only set, the start on mobile data stops at state "W" instead of playing.
        AppPreferences.getPreferenceStore(app).putBoolean("onlyWiFi", true);
        network(ConnectivityManager.TYPE_MOBILE);
        deliver(started("radio.action.start"));
        assertEquals("W", AppPreferences.getPlayState(app));
    }

    @Test
    public void aProgramArrivingWhilePlayingShowsOnThePlayerBarAndALongPressCopiesIt() throws Exception {
        AppPreferences.saveChannelSelection(app, "R", "", "Harbour News-FM 89.3", "B", "TW0001");
        // The binder is registered so that MainActivity's bindService reaches this service
        // instance, not a new one.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RadioService.class), service.onBind(null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until MainActivity has registered its messenger, so the play announcement reaches
        // it.
        waitFor(() -> RadioService.getClientMessenger(service) != null);

        // Set before the start so the announcement carries it. The bar shows the name, a newline,
        // then start~end.
        AppPreferences.programInfo = Arrays.asList("Morning Drive", "07:00", "09:00");
        new ServiceActionTask(app, 8).run();
        deliver(started("radio.action.start"));
        waitFor(() -> main.currentProgramText.getVisibility() == View.VISIBLE);
        assertEquals("P", AppPreferences.getPlayState(app));
        assertEquals("Morning Drive\n07:00~09:00", main.currentProgramText.getText().toString());
        main.currentProgramText.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Morning Drive\n07:00~09:00", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Makes the given network type the only one (-1: none) and reports it as the system does. */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = shadowOf(cm);
        // Cleared first so the previous network does not stay active beside the new one.
        shadow.clearAllNetworks();
        shadow.setActiveNetworkInfo(null);
        if (type >= 0) {
            shadow.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    type, 0, true, NetworkInfo.State.CONNECTED));
        }
        for (ConnectivityManager.NetworkCallback callback : shadow.getNetworkCallbacks()) {
            if (type >= 0) {
                callback.onAvailable(ShadowNetwork.newInstance(type));
            } else {
                // A loss is always reported as a Wi-Fi network, whatever type was active before.
                callback.onLost(ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI));
            }
        }
    }

    /**
     * Plays TW0001 from the handover on (the address a decrypted RequestUrl answer would give),
     * with a client registered, until the service announces it (8000).
     */
    private void playWavStream() throws Exception {
        AppPreferences.saveChannelSelection(app, "R", "", "Harbour News-FM 89.3", "C", "TW0001");
        // The order matters: client first, then the state "R" and the address, then message 100,
        // which starts playback from that address.
        registerClient();
        AppPreferences.setPlayState(app, "R");
        AppPreferences.streamUrl = RadioServer.BASE + "stream/TW0001.wav";
        service.sendHandlerMessage(100);
        waitFor(() -> client.contains(8000));
    }

    /** The next service intent with this action the app starts (others are passed over). */
    private Intent started(String action) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Intents with other actions are taken off the queue and dropped. The loop stops at
            // the first match, so later intents stay queued.
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedService()) != null; ) {
                found[0] = action.equals(i.getAction()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Registers a client messenger as MainActivity does (message 9991 while resumed). */
    private void registerClient() throws Exception {
        AppPreferences.logLifecycle(app, 30);
        Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                client.add(msg.what);
            }
        });
        Message hello = Message.obtain(null, 9991);
        hello.replyTo = replyTo;
        service.messenger.send(hello);
        // Registration is done once the service answers with 9992.
        waitFor(() -> client.contains(9992));
    }

    private void unplug() {
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app's task and hands the intent it started to the service. */
    private void send(ServiceActionTask task) {
        shadowOf(app).clearStartedServices();
        task.run();
        deliver(shadowOf(app).getNextStartedService());
    }

    private void action(String action) {
        deliver(new Intent(app, RadioService.class).setAction(action));
    }

    private void deliver(Intent intent) {
        // Each command gets a new start id.
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    private boolean onPlayerThread(Callable<Boolean> check) throws Exception {
        FutureTask<Boolean> task = new FutureTask<>(check);
        service.V.post(task);
        // Waits at most 5 s; a TimeoutException fails the test.
        return task.get(5, TimeUnit.SECONDS);
    }

    private interface Check {
        boolean ok() throws Exception;
    }

    private static void waitFor(Check check) throws Exception {
        // Each wait is limited to 20 s and then fails with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // ExoPlayer's threads wait on Robolectric's clock: let it run with real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
