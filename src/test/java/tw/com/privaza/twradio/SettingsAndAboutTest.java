package tw.com.privaza.twradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

import app.prefs.AppPreferences;
import radioserver.RadioServer;

/**
 * The drawer's About page switches the recordings folder between a chosen folder and the default
 * one; a theme chosen in the settings is stored and the restarted app uses it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsAndAboutTest {
	/**
	 * One test, because the settings step opens its screen from the drawer of the main screen that
	 * the About step left running.
	 */
	@Test
	public void aboutSwitchesTheRecordingsFolderAndTheSettingsThemeIsUsed() throws Exception {
		RadioServer.start();
		StartApp host = new StartApp();
		MainActivity main = (MainActivity) host.startApp(120_000);

		// open returns the last screen the host launched, so the cast holds only if the drawer
		// item started this activity.
		AboutActivity about = (AboutActivity) open(host, main, R.id.nav_about);
		about.findViewById(R.id.button_Custom).performClick();
		// Custom starts the system folder picker, which the host cannot show. The test answers the
		// picker's own intent with a chosen tree, as the system would.
		ShadowActivity.IntentForResult picker = shadowOf(about).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
		Uri folder = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ARadio");
		shadowOf(about).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(folder));
		// State 2 goes with the "(custom)" title and state 1 with "(default)", as the paired
		// asserts show.
		assertEquals(2, AppPreferences.getRecorderPathState(about));
		assertTrue(about.textRecordingTitle.getText().toString().endsWith("(custom)"));
		about.findViewById(R.id.buttonDefault).performClick();
		assertEquals(1, AppPreferences.getRecorderPathState(about));
		assertTrue(about.textRecordingTitle.getText().toString().endsWith("(default)"));
		about.finish();

		RadioSettingsActivity settings = (RadioSettingsActivity) open(host, main, R.id.nav_action_setting);
		((ListPreference) settings.findPreference("currentTheme")).setValue("1");
		assertEquals(1, AppPreferences.getCurrentTheme(settings));
		// The settings restart the app at its welcome screen, in the dark theme.
		MainActivity restarted = (MainActivity) host.run(120_000);
		// A different instance shows the restart went through WelcomeActivity again, not back to
		// the first main screen.
		assertTrue(restarted != main);
		assertEquals(R.style.AppThemeNoActionBarNight, restarted.getThemeResId());
	}

	/** Chooses the drawer item and shows the screen it starts. */
	private static Activity open(StartApp host, MainActivity main, int item) throws Exception {
		((NavigationView) main.findViewById(R.id.shitstuff)).getMenu().performIdentifierAction(item, 0);
		// The drawer starts its screen through the application. Without this launch the screens
		// list would still end with MainActivity and the cast would fail.
		host.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idle();
		return host.screens.get(host.screens.size() - 1).get();
	}
}
