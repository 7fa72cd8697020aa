package tw.com.privaza.twradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.prefs.AppPreferences;
import radioserver.RadioServer;

/** The main screen asks for a rating once enough plays got ready, and not again after "Never". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class RatingRequestTest {
	@Test
	public void theTenthPlayAsksForARatingAndNeverEndsIt() throws Exception {
		RadioServer.start();
		StartApp host = new StartApp();
		MainActivity main = (MainActivity) host.startApp(120_000);
		// With 9 plays stored, the next play to get ready is the tenth.
		AppPreferences.getStore(main).putInt(9, "playTimes");
		play(host, "TW0001");
		AlertDialog rating = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(main.getString(R.string.rate_message), shadowOf(rating).getMessage().toString());

		rating.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A count of 20 would still ask, if "Never" had not ended the requests.
		AppPreferences.getStore(main).putInt(20, "playTimes");
		// The dialogs are counted before the play, because getLatestDialog would still return the
		// old rating dialog.
		int shown = ShadowDialog.getShownDialogs().size();
		play(host, "TW0003");
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	/**
	 * Hands a channel's stream to the service at the handover a decrypted RequestUrl answer
	 * would reach (as RadioServiceTest does), and runs until the main screen handled the play.
	 */
	private static void play(StartApp host, String id) throws Exception {
		// Sets the play state and stream address a handed-over stream would have, then message 100
		// hands it over.
		AppPreferences.setPlayState(host.service.get(), "R");
		AppPreferences.streamUrl = RadioServer.BASE + "stream/" + id + ".wav";
		int before = AppPreferences.getStore(host.service.get()).getInt(0, "playTimes");
		host.service.get().sendHandlerMessage(100);
		long end = System.currentTimeMillis() + 20000;
		// The play counter goes up once the main screen handled the play; the wait gives up after
		// 20 s.
		while (AppPreferences.getStore(host.service.get()).getInt(0, "playTimes") == before) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// ExoPlayer's threads wait on Robolectric's clock: let it run with real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		// 500 ms more lets any dialog the play brings up be shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
