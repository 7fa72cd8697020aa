package tw.com.privaza.twradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.compat.DatabaseHelper;
import app.prefs.AppPreferences;
import app.ui.ChannelFragment;
import tw.com.privaza.twradio.controller.RadioChannel;
import net.grandcentrix.tray.PreferenceStore;
import radioserver.RadioServer;

/** The app's start as a user meets it, on the host StartApp plays. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartupTest {
	@Test
	public void freshInstallDownloadsTheChannelsThenASecondStartSyncs() throws Exception {
		RadioServer.start();
		// Cleared so that only this start's requests are checked.
		RadioServer.requests.clear();
		StartApp host = new StartApp();
		Activity main = host.startApp(120_000);
		// Index 0 is the first screen launched, which shows the app came in through
		// WelcomeActivity.
		assertTrue(host.screens.get(0).get() instanceof WelcomeActivity);
		assertTrue(main instanceof MainActivity);
		assertTrue(RadioServer.requests.toString(), RadioServer.requests.contains("/api/LastUpdateV2"));

		// The server's channels in service (TW0006 is out of service), grouped by category.
		int stored;
		// Opens the database file the app itself wrote, read-only, after the start.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("radioChannel.db3").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("select ChannelID from RadioChannel where ChannelID in ('TW0001', 'TW0005', 'HK0003', 'JP0003', 'TW0006')", null)) {
			stored = c.getCount();
		}
		assertEquals(2, stored);
		assertEquals("[Music:2, News:2, Traffic:1]", shown((MainActivity) main));
		ExpandableListAdapter list = ((ChannelFragment) ((MainActivity) main).pagerAdapter.getExistingFragment(0)).listView.getExpandableListAdapter();
		// Group 2 is Traffic, the third entry in the order asserted above.
		assertEquals("Road Watch-FM 94.3", ((RadioChannel) list.getChild(2, 0)).getChannelName());

		// finish alone does not run the lifecycle. Stopping and destroying the main screen here
		// lets the second start begin without it.
		main.finish();
		host.screens.get(host.screens.size() - 1).pause().stop().destroy();
		RadioServer.requests.clear();
		// The same host is reused, so screens keeps the first run's entries and the new ones
		// follow them.
		assertTrue(host.startApp(120_000) instanceof MainActivity);
		assertTrue(RadioServer.requests.toString(), RadioServer.requests.contains("/api/SyncLastUpdate"));
		assertFalse(RadioServer.requests.contains("/api/LastUpdateV2"));
	}

	@Test
	public void theUpgradeScreenShowsItsNotesAndMovesTheOldAlarm() {
		Context app = RuntimeEnvironment.getApplication();
		// The old keys are written before the screen is created, so its creation finds an alarm to
		// move.
		PreferenceStore old = AppPreferences.getPreferenceStore(app);
		old.putString("alarmHour", "7");
		old.putString("alarmMinute", "30");
		old.putString("alarmWeek", "Mon");
		old.putString("alarmChannelID", "TW0001");
		ActivityController<UpgradeActivity> upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup();
		assertTrue(shadowOf(upgrade.get().webView).getLastLoadDataWithBaseURL().data.contains("<li>The channel lists were updated."));
		// The four old keys end up as exactly one alarm.
		assertEquals(1, DatabaseHelper.getAllAlarms(app).size());
	}

	@Test
	public void theDrawersCountryChoiceListsThatCountrysChannelsOnly() throws Exception {
		RadioServer.start();
		MainActivity main = (MainActivity) new StartApp().startApp(120_000);
		AlertDialog dialog = chooseCountry(main, 1);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // OK
		// The list reloads in the background, so the test polls for up to 200 × 100 ms = 20 s.
		for (int i = 0; i < 200 && !shown(main).equals("[Music:2, News:1]"); i++) {
			StartApp.settle(100);
		}
		assertEquals("[Music:2, News:1]", shown(main));
		assertEquals("HK,1", AppPreferences.getCountryPair(main));

		// Cancel must leave both the stored pair and the list as they were. The settle gives any
		// reload time to show.
		chooseCountry(main, 2).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Cancel
		StartApp.settle(1000);
		assertEquals("HK,1", AppPreferences.getCountryPair(main));
		assertEquals("[Music:2, News:1]", shown(main));
	}

	/** Opens the drawer's Country item and picks the country at the given row. */
	private static AlertDialog chooseCountry(MainActivity main, int row) {
		main.navigationView.getMenu().performIdentifierAction(R.id.nav_country, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Passing a null view selects the row without needing it drawn.
		dialog.getListView().performItemClick(null, row, row);
		return dialog;
	}

	/** The channel page's categories with their channel counts. */
	private static String shown(MainActivity main) {
		// Fragment 0 must already exist, so this is called only after the main screen is up.
		ExpandableListAdapter list = ((ChannelFragment) main.pagerAdapter.getExistingFragment(0)).listView.getExpandableListAdapter();
		List<String> shown = new ArrayList<>();
		for (int g = 0; g < list.getGroupCount(); g++) {
			shown.add(list.getGroup(g) + ":" + list.getChildrenCount(g));
		}
		return shown.toString();
	}
}
