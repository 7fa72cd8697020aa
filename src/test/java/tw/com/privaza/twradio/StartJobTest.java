package tw.com.privaza.twradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import app.ui.ChannelFragment;
import radioserver.RadioServer;

/** The start job as a user meets it, on the host StartApp plays. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartJobTest {
	@Test
	public void freshInstallDownloadsTheChannelsThenASecondStartSyncs() throws Exception {
		RadioServer.start();
		RadioServer.requests.clear();
		StartApp host = new StartApp();
		Activity main = host.startApp(60_000);
		assertTrue(host.screens.get(0).get() instanceof WelcomeActivity);
		assertTrue(main instanceof MainActivity);
		assertTrue(RadioServer.requests.toString(), RadioServer.requests.contains("/api/LastUpdateV2"));

		List<String> stored = new ArrayList<>();
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("radioChannel.db3").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("select CountryCode, CategoryName, ChannelID, ChannelName from RadioChannel order by ChannelID", null)) {
			while (c.moveToNext()) {
				stored.add(c.getString(0) + "/" + c.getString(1) + "/" + c.getString(2) + "/" + c.getString(3));
			}
		}
		System.out.println(stored);

		ChannelFragment page = (ChannelFragment) ((MainActivity) main).pagerAdapter.getExistingFragment(0);
		ExpandableListAdapter list = page.listView.getExpandableListAdapter();
		List<String> shown = new ArrayList<>();
		for (int g = 0; g < list.getGroupCount(); g++) {
			shown.add(list.getGroup(g) + ":" + list.getChildrenCount(g));
		}
		System.out.println(shown);

		main.finish();
		host.screens.get(host.screens.size() - 1).pause().stop().destroy();
		RadioServer.requests.clear();
		assertTrue(host.startApp(60_000) instanceof MainActivity);
		System.out.println(RadioServer.requests);
		assertTrue(RadioServer.requests.toString(), RadioServer.requests.contains("/api/SyncLastUpdate"));
		assertFalse(RadioServer.requests.contains("/api/LastUpdateV2"));
	}
}
