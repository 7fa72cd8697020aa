package tw.com.privaza.twradio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.prefs.AppPreferences;
import radioserver.RadioServer;
import tw.com.privaza.twradio.controller.RadioChannel;

@RunWith(RobolectricTestRunner.class)
public class GlobalSearchActivityTest {
    @Test
    public void submittedNameFindsTheMatchingChannelsOfTheCountry() throws Exception {
        RadioServer.start();
        GlobalSearchActivity activity = Robolectric.buildActivity(GlobalSearchActivity.class).setup().get();
        // "Harbour" names a station in TW and one in HK; only the country's one is listed.
        AppPreferences.getStore(activity).putString("countryCode", "HK");
        activity.onQueryTextSubmit("harbour");
        for (int i = 0; i < 100 && activity.adapter.getCount() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, activity.channelListView.getAdapter().getCount());
        RadioChannel found = activity.channels.get(0);
        assertEquals("HK0003", found.getChannelID());
        assertEquals("Classic Harbour-FM 97.6", found.getChannelName());
        assertEquals("HK", found.getCountryCode());
    }
}
