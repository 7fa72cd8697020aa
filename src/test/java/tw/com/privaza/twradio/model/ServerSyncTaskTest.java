package tw.com.privaza.twradio.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import net.grandcentrix.tray.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.compat.DatabaseHelper;
import app.prefs.AppPreferences;
import radioserver.RadioServer;

/** The version check, the channel version sync and the server message against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PreferenceStore store = AppPreferences.getStore(context);
    private final List<Integer> received = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            received.add(msg.what);
        }
    };

    @Before
    public void setUp() throws Exception {
        RadioServer.start();
    }

    /**
     * kind 0 is the server message, 1 the version check, 2 the channel version sync. The returned
     * list is the same object on every call.
     */
    private List<Integer> run(int kind) {
        received.clear();
        new ServerSyncTask(context, handler, kind).run();
        shadowOf(Looper.getMainLooper()).idle();
        return received;
    }

    @Test
    public void versionCheckAsksToUpdateUntilTheServerVersionIsStored() throws Exception {
        store.putString("countryCode", "HK,1");
        // Makes the installed app report version 1.0.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "1.0";
        assertEquals(List.of(960), run(1));
        // ipLocation is taken from the server's answer, not from the stored "HK".
        assertEquals("TW", store.getString("ipLocation"));
        // the installed 1.0 is below the server's latest app version 5.3.0
        assertEquals(2, store.getInt(0, "appVerHint"));

        assertEquals(List.of(), run(2));
        assertEquals(7, store.getInt(0, "channelVersion"));
        // Once channelVersion 7 is stored, the same check no longer sends 960.
        assertEquals(List.of(), run(1));
    }

    @Test
    public void versionSyncStoresNothingWhenTheServerAnswersFail() throws Exception {
        // For country XX the server answers fail, so the stored 5 must survive.
        store.putString("countryCode", "XX,9");
        store.putInt(5, "channelVersion");
        assertEquals(List.of(), run(2));
        assertEquals(5, store.getInt(0, "channelVersion"));
    }

    @Test
    public void serverMessageIsShownOnceThenNotAgain() throws Exception {
        store.putString("countryCode", "TW,0");
        assertEquals(List.of(950), run(0));
        assertEquals("The channel list was updated.|Two news stations were added.", DatabaseHelper.clientMessageContent);
        // The shown message's id is stored per country. The second run below sends nothing,
        // because id 3 is already stored.
        assertEquals(3, AppPreferences.getMessageId(context, "TW"));

        assertEquals(List.of(), run(0));
        assertEquals(3, AppPreferences.getMessageId(context, "TW"));
    }
}
