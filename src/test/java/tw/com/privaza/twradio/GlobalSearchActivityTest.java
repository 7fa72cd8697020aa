package tw.com.privaza.twradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.compat.DatabaseHelper;
import app.prefs.AppPreferences;
import app.ui.FavoriteTag;
import radioserver.RadioServer;
import tw.com.privaza.twradio.controller.RadioChannel;
import tw.com.privaza.twradio.model.ChannelListAdapter;

@RunWith(RobolectricTestRunner.class)
public class GlobalSearchActivityTest {
    @Test
    public void submittedNameFindsTheMatchingChannelsOfTheCountry() throws Exception {
        RadioServer.start();
        GlobalSearchActivity activity = Robolectric.buildActivity(GlobalSearchActivity.class).setup().get();
        // "Harbour" names a station in TW and one in HK; only the country's one is listed.
        AppPreferences.getStore(activity).putString("countryCode", "HK");
        // The lower-case query still finds "Classic Harbour-FM 97.6".
        activity.onQueryTextSubmit("harbour");
        waitForResults(activity);
        assertEquals(1, activity.channelListView.getAdapter().getCount());
        RadioChannel found = activity.channels.get(0);
        assertEquals("HK0003", found.getChannelID());
        assertEquals("Classic Harbour-FM 97.6", found.getChannelName());
        assertEquals("HK", found.getCountryCode());

        // A heart tapped twice leaves the row, bound again, unselected.
        FrameLayout parent = new FrameLayout(activity);
        // With no view to reuse, each getView call binds a new row. The heart's state therefore
        // comes from what is stored, not from the clicked view.
        activity.adapter.getView(0, null, parent).findViewById(R.id.imageFavorite).performClick();
        View heart = activity.adapter.getView(0, null, parent).findViewById(R.id.imageFavorite);
        assertEquals("selected", ((FavoriteTag) heart.getTag()).state);
        heart.performClick();
        assertEquals("unselected", ((FavoriteTag) activity.adapter.getView(0, null, parent).findViewById(R.id.imageFavorite).getTag()).state);
    }

    @Test
    public void aSearchIntentSearchesAndASuggestionPlaysItsChannel() throws Exception {
        RadioServer.start();
        // The country is set before the activity is built, because an ACTION_SEARCH intent
        // searches during setup.
        AppPreferences.getStore(RuntimeEnvironment.getApplication()).putString("countryCode", "HK");
        GlobalSearchActivity searched = Robolectric.buildActivity(GlobalSearchActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "harbour")).setup().get();
        waitForResults(searched);
        assertEquals("HK0003", searched.channels.get(0).getChannelID());

        // A tapped suggestion carries the channel's id: the channel of the lists plays.
        RadioChannel channel = new RadioChannel();
        channel.setChannelID("TW0001");
        channel.setChannelName("Harbour News-FM 89.3");
        channel.setCategoryName("News");
        channel.setChannelMMS(RadioServer.BASE + "stream/TW0001.wav");
        channel.setChannelType("C");
        // TW0001 goes into the channel table and the lists are reloaded, so the suggestion's id
        // matches a channel.
        SQLiteDatabase db = DatabaseHelper.openDatabase(RuntimeEnvironment.getApplication());
        DatabaseHelper.insertChannel(db, new ContentValues(), channel);
        db.close();
        new ChannelListAdapter(RuntimeEnvironment.getApplication()).reload();
        GlobalSearchActivity suggested = Robolectric.buildActivity(GlobalSearchActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.EXTRA_DATA_KEY, "TW0001")).setup().get();
        // A suggestion plays its channel and finishes instead of listing results.
        assertTrue(suggested.isFinishing());
        assertEquals("TW0001", AppPreferences.getCurrentChannelId(suggested));
    }

    private static void waitForResults(GlobalSearchActivity activity) throws InterruptedException {
        // Waits up to 100 rounds of 100 ms, idling the main looper each time so posted results
        // reach the adapter. On a timeout it returns quietly and the caller's assertions fail.
        for (int i = 0; i < 100 && activity.adapter.getCount() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
