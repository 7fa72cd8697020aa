package tw.com.privaza.twradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import app.audiofocus.WorkerThread;
import app.ui.ChannelFragment;
import app.ui.DrapFavoriteChannelFragment;
import app.util.FavoriteChannelStore;
import radioserver.RadioServer;
import tw.com.privaza.twradio.controller.DynamicListView;
import tw.com.privaza.twradio.controller.FavoriteChannel;
import tw.com.privaza.twradio.model.ChannelIdTag;

/** Favourites on the main screen: added with the channel list's heart, reordered by a drag and removed with the heart on the Favourites tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class FavoritesTest {
	@Test
	public void heartsAddAndRemoveAndADragReordersTheStoredFavourites() throws Exception {
		RadioServer.start();
		MainActivity main = (MainActivity) new StartApp().startApp(120_000);
		// The hearts of the channel list's two News channels (the second group), then of the Traffic one.
		ExpandableListView channels = ((ChannelFragment) main.pagerAdapter.getExistingFragment(0)).listView;
		// Each pair is {group, child}: both children of group 1, then child 0 of group 2.
		for (int[] at : new int[][] {{1, 0}, {1, 1}, {2, 0}}) {
			// With no view to reuse, a fresh row is bound to the channel at that position.
			View row = channels.getExpandableListAdapter().getChildView(at[0], at[1], false, null, channels);
			row.findViewById(R.id.imagebuttonFavorite).performClick();
			// The pause gives each added favourite a time of its own.
			Thread.sleep(5);
		}
		assertEquals("[TW0005, TW0001, TW0002]", stored(main));

		((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
		// The frames let the tab's list lay out its rows, so getChildAt has rows to return.
		frames();
		DynamicListView list = ((DrapFavoriteChannelFragment) main.pagerAdapter.getExistingFragment(1)).channelListView;
		String before = shown(list);
		// Long press on the first row, drag it below the second, let go.
		View first = list.getChildAt(0);
		float x = first.getWidth() / 2f;
		float y = first.getTop() + first.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		// 1000 ms of looper time passes before the move, so the touch counts as a long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// Moving 1.5 row heights down puts the dragged row's centre past the second row.
		touch(list, MotionEvent.ACTION_MOVE, x, y + first.getHeight() * 1.5f);
		frames();
		touch(list, MotionEvent.ACTION_UP, x, y + first.getHeight() * 1.5f);
		frames();
		String after = shown(list);
		// The first 8 characters, e.g. "[TW0005,", are the bracket and the first id, so only the
		// top row is compared.
		assertNotEquals(before.substring(0, 8), after.substring(0, 8));
		long end = System.currentTimeMillis() + 10000;
		// The order is saved by a worker on real time, so this polls for up to 10 s.
		while (!stored(main).equals(after) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(after, stored(main));
		// The drop's save worker ends once it has saved.
		end = System.currentTimeMillis() + 5000;
		while (saving() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertFalse(saving());

		// The heart of the Favourites tab's first row.
		list.getChildAt(0).findViewById(R.id.imagebuttonFavorite).performClick();
		// Dropping the first 9 characters, e.g. "[TW0005, ", leaves the list without its top id,
		// which the heart removed.
		assertEquals("[" + after.substring(9), stored(main));
	}

	private static boolean saving() {
		// The save worker is taken to be a live WorkerThread whose mode is 0.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof WorkerThread && ((WorkerThread) t).mode == 0);
	}

	/** The ids of the Favourites tab's rows, top down. */
	private static String shown(DynamicListView list) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each row's heart carries its channel id in its tag.
			ids.add(((ChannelIdTag) list.getChildAt(i).findViewById(R.id.imagebuttonFavorite).getTag()).channelId);
		}
		return ids.toString();
	}

	/** The stored favourites' ids, in their stored order. */
	private static String stored(MainActivity main) {
		List<String> ids = new ArrayList<>();
		for (FavoriteChannel favorite : FavoriteChannelStore.getFavoriteChannels(main)) {
			ids.add(favorite.getChannelID());
		}
		return ids.toString();
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Lets the screen lay out and draw a few frames. */
	private static void frames() {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
