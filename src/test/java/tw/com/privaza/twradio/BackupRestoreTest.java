package tw.com.privaza.twradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

import app.compat.DatabaseHelper;
import app.util.FavoriteChannelStore;
import radioserver.RadioServer;
import tw.com.privaza.twradio.controller.FavoriteChannel;

/**
 * Favourites backed up and restored through the drawer's document pickers, and the backup file
 * opened from outside (a VIEW intent to RestoreBackupFileActivity).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class BackupRestoreTest {
	@Test
	public void favouritesBackedUpAreRestoredByTheDrawerAndByOpeningTheFile() throws Exception {
		// Starts the local server; the test expects stream addresses under RadioServer.BASE.
		RadioServer.start();
		MainActivity main = (MainActivity) new StartApp().startApp(120_000);
		for (String id : new String[] {"TW0001", "TW0003"}) {
			FavoriteChannelStore.addFavorite(main, DatabaseHelper.getRadioChannel(main, id));
			// The pause keeps the two favourites from sharing a time.
			Thread.sleep(5);
		}
		File file = new File(main.getExternalFilesDir(null), "RadioFavorite.bak");
		pick(main, R.id.nav_backup_favorites, Intent.ACTION_CREATE_DOCUMENT, file);
		assertTrue(file.length() > 0);

		// The store is emptied first, so only the restore can bring both back.
		clear(main);
		pick(main, R.id.nav_restore_favorites, Intent.ACTION_OPEN_DOCUMENT, file);
		// stored() sorts the ids, so the order the restore adds them in does not matter.
		assertEquals("[TW0001, TW0003]", stored(main));

		clear(main);
		open(file);
		assertEquals("[TW0001, TW0003]", stored(main));
		// Each keeps its stream address.
		assertEquals(RadioServer.BASE + "stream/TW0001.wav", FavoriteChannelStore.findFavorite(main, "TW0001").getChannelMMS());

		// Another file the user opens changes nothing.
		File other = new File(main.getExternalFilesDir(null), "notes.bak");
		// Its one line has comma-separated fields like a favourite's, yet opening the file must
		// leave the store as it was.
		Files.write(other.toPath(), "TW,News,TW0005,Road Watch-FM 94.3,x,R".getBytes("UTF-8"));
		open(other);
		assertEquals("[TW0001, TW0003]", stored(main));
	}

	/** Chooses the drawer item and answers its document picker with the file. */
	private static void pick(MainActivity main, int item, String action, File file) {
		((NavigationView) main.findViewById(R.id.shitstuff)).getMenu().performIdentifierAction(item, 0);
		// The drawer item must start a picker for a result. Its action, create or open document,
		// tells backup from restore.
		ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(action, picker.intent.getAction());
		// Answers the picker with a file: Uri as the chosen document.
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// In PAUSED mode, work posted to the main looper runs only when it is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void open(File file) {
		// setup() creates, starts and resumes the activity, which handles the VIEW intent.
		Robolectric.buildActivity(RestoreBackupFileActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clear(MainActivity main) {
		for (FavoriteChannel favorite : FavoriteChannelStore.getFavoriteChannels(main)) {
			FavoriteChannelStore.removeFavorite(main, favorite.getChannelID());
		}
		assertEquals(0, FavoriteChannelStore.getFavoriteCount(main));
	}

	/** The stored favourites' ids, sorted. */
	private static String stored(MainActivity main) {
		List<String> ids = new ArrayList<>();
		for (FavoriteChannel favorite : FavoriteChannelStore.getFavoriteChannels(main)) {
			ids.add(favorite.getChannelID());
		}
		java.util.Collections.sort(ids);
		return ids.toString();
	}
}
