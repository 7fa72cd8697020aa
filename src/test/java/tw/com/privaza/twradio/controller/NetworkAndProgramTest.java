package tw.com.privaza.twradio.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.audiofocus.ServiceActionTask;
import app.prefs.AppPreferences;
import radioserver.RadioServer;
import tw.com.privaza.twradio.MainActivity;

/**
 * Network changes as the system reports them on SDK 35: the manifest's CONNECTIVITY_CHANGE
 * receiver gets no broadcast there, so the NetworkCallback RadioApplication registers runs
 * NetworkChangeReceiver. And the program line of the player bar.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@LooperMode(LooperMode.Mode.PAUSED)
public class NetworkAndProgramTest {
    private Application app;
    private ServiceController<RadioService> controller;
    private RadioService service;
    private int startId;

    @Before
    public void setUp() throws Exception {
        RadioServer.start();
        app = RuntimeEnvironment.getApplication();
        AppPreferences.setPlayMode(app, 1);
        // Channel type "B" plays the server's fixed clip (Voice/only_taiwan.mp3) without api/RequestUrl,
        // whose answer the stand-in's empty native keys cannot decrypt.
        AppPreferences.saveChannelSelection(app, "R", "", "Harbour News-FM 89.3", "B", "TW0001");
        controller = Robolectric.buildService(RadioService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        waitFor(() -> RadioService.exoPlayer == null);
    }

    @Test
    public void eachLossAndReturnResumesAndWifiOnlyStopsOnMobileData() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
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

        AppPreferences.getPreferenceStore(app).putBoolean("onlyWiFi", true);
        network(ConnectivityManager.TYPE_MOBILE);
        deliver(started("radio.action.start"));
        assertEquals("W", AppPreferences.getPlayState(app));
    }

    @Test
    public void aProgramArrivingWhilePlayingShowsOnThePlayerBarAndALongPressCopiesIt() throws Exception {
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RadioService.class), service.onBind(null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> RadioService.getClientMessenger(service) != null);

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
                callback.onLost(ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI));
            }
        }
    }

    /** The next service intent with this action the app starts (others are passed over). */
    private Intent started(String action) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedService()) != null; ) {
                found[0] = action.equals(i.getAction()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private void deliver(Intent intent) {
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    private interface Check {
        boolean ok() throws Exception;
    }

    private static void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // ExoPlayer's threads wait on Robolectric's clock: let it run with real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
