package tw.com.privaza.twradio.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.AppPreferences;
import app.radio.RadioHelper;
import app.util.FavoriteChannelStore;
import program.ProgramDao;
import radioserver.RadioServer;
import tw.com.privaza.twradio.controller.FavoriteChannel;

/** The full channel download and the incremental sync against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSyncTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> received = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // arg1 is appended only when nonzero, so "301/14" is what 301 with arg1 14, and a zero
            // arg1 looks the same as none.
            received.add(msg.what + (msg.arg1 != 0 ? "/" + msg.arg1 : ""));
        }
    };

    @Before
    public void setUp() throws Exception {
        RadioServer.start();
        // TW is the chosen country in both tests; the sync test shows that server rows of other
        // countries are not applied.
        AppPreferences.getStore(context).putString("countryCode", "TW,0");
        SQLiteDatabase db = ProgramDao.openDatabase(context);
        // Seeds: XX0001 of another country, TW0002 to be renamed, TW0005 unchanged since the sync
        // date, TW0006 withdrawn by the server.
        channel(db, "XX0001", "Gone Radio-FM 1");
        channel(db, "TW0002", "Old Talk-AM 720");
        channel(db, "TW0005", "Seeded Road-FM 94.3");
        channel(db, "TW0006", "Old Traffic-FM 90.5");
        // After either test ChannelProgram holds TW0001 and TW0003, so TW0006's row is dropped and
        // TW0001's is added.
        ProgramDao.addChannel(db, "TW0003");
        ProgramDao.addChannel(db, "TW0006");
        db.close();
        // HK0002 ends renamed to "Bay Hits-FM 88.1", and XX0009 ends gone after either test.
        FavoriteChannelStore.insertFavorite(context, favorite("HK0002", "Old Hits"));
        FavoriteChannelStore.insertFavorite(context, favorite("XX0009", "Closed Station"));
    }

    @Test
    public void fullDownloadReplacesChannelsFavouritesAndPrograms() throws Exception {
        new RadioHelper(context, handler).initChannelSettings(1);
        // The messages arrive while the test sleeps, so the main looper is idled every 50 ms until
        // 400 comes, for at most 600 rounds (30 s).
        for (int i = 0; i < 600 && !received.contains("400"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // wait layout on, the download's 301 and 302, the version sync, wait layout off
        assertEquals(List.of("201", "301/14", "302", "400"), received);

        Map<String, String> channels = rows("select ChannelID, ChannelName from RadioChannel");
        // Five rows come from the server. XX0001 and TW0006 are gone, so the full download drops
        // stored rows the server does not list.
        assertEquals(5, channels.size());
        assertNull(channels.get("XX0001"));
        assertNull(channels.get("TW0006"));
        assertEquals("City Talk-AM 720", channels.get("TW0002"));
        assertEquals(List.of("TW0001", "TW0003"), new ArrayList<>(rows("select ChannelID, ChannelID from ChannelProgram").keySet()));
        assertEquals(Map.of("HK0002", "Bay Hits-FM 88.1"), rows("select ChannelID, ChannelName from FavoriteChannel"));
        assertEquals("2026-11-20 08:00:00", AppPreferences.getStore(context).getString("channelCheckDate"));
        // getInt takes the default first and the key second.
        assertEquals(12, AppPreferences.getStore(context).getInt(0, "channelVersion"));
    }

    @Test
    public void syncAppliesOnlyWhatChangedSinceTheStoredDate() throws Exception {
        AppPreferences.getStore(context).putString("channelCheckDate", "2026-01-01 00:00:00");
        // run() works on the test thread; idling delivers its posted messages. No 201 or 400
        // arrive, because the runnable neither shows the wait layout nor runs the version sync.
        new SyncLastUpdateRunnable(context, handler).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("301/14", "302"), received);

        Map<String, String> channels = rows("select ChannelID, ChannelName from RadioChannel");
        // changed: TW0001 new, TW0002 renamed, TW0006 withdrawn (state 0); JP0003 and HK0002
        // changed too, but are not of the chosen country
        assertEquals("Harbour News-FM 89.3", channels.get("TW0001"));
        assertNull(channels.get("JP0003"));
        assertEquals("City Talk-AM 720", channels.get("TW0002"));
        assertNull(channels.get("TW0006"));
        // unchanged since the date: kept as stored, not added
        assertEquals("Seeded Road-FM 94.3", channels.get("TW0005"));
        assertEquals("Gone Radio-FM 1", channels.get("XX0001"));
        // A program row alone does not bring its channel in.
        assertNull(channels.get("TW0003"));
        // 4 = TW0001, TW0002, TW0005 and XX0001. Unlike the full download, the sync keeps rows the
        // server did not report.
        assertEquals(4, channels.size());
        assertEquals(List.of("TW0001", "TW0003"), new ArrayList<>(rows("select ChannelID, ChannelID from ChannelProgram").keySet()));
        assertEquals(Map.of("HK0002", "Bay Hits-FM 88.1"), rows("select ChannelID, ChannelName from FavoriteChannel"));
        assertEquals("2026-11-20 08:00:00", AppPreferences.getStore(context).getString("channelCheckDate"));
        // Only the prefix is checked; the exact value is not asserted.
        assertTrue(AppPreferences.getStore(context).getString("favoriteCheckDate").startsWith("20"));
    }

    @Test
    public void anUpgradeFromVersionThreeAddsTheFavouritesDateAndAGroupWithoutItsListIsEmpty() {
        // The database is rebuilt with the old schema and version 3, so the next open must upgrade
        // it.
        context.deleteDatabase("radioChannel.db3");
        SQLiteDatabase old = context.openOrCreateDatabase("radioChannel.db3", Context.MODE_PRIVATE, null);
        old.execSQL("create table RadioChannel(_id INTEGER primary key AUTOINCREMENT,CountryCode nvarchar(10),CategoryName nvarchar(60),ChannelID nvarchar(30) unique,ChannelName nvarchar(255),ChannelMMS nvarchar(255),ChannelType nvarchar(1))");
        old.execSQL("create table FavoriteChannel(CountryCode nvarchar(10),CategoryName nvarchar(60),ChannelID nvarchar(30) primary key,ChannelName nvarchar(255),ChannelMMS nvarchar(255),ChannelType nvarchar(1))");
        old.execSQL("insert into FavoriteChannel(ChannelID) values ('TW0001')");
        old.setVersion(3);
        old.close();
        // rows() opens through ProgramDao, which runs the upgrade; the existing favourite gets
        // "2015-04-01 23:56" as LST_Update.
        assertEquals(Map.of("TW0001", "2015-04-01 23:56"), rows("select ChannelID, LST_Update from FavoriteChannel"));

        // A reload that failed part way leaves more group names than channel lists.
        ChannelListAdapter adapter = new ChannelListAdapter(context);
        // These lists are static, shared by every adapter and test, so they are cleared first.
        // Group 1 ("Music") has no list.
        ChannelListAdapter.groupNames.clear();
        ChannelListAdapter.groupNames.addAll(List.of("News", "Music"));
        ChannelListAdapter.channelLists.clear();
        ChannelListAdapter.channelLists.add(new ArrayList<>(List.of("TW0001")));
        // An index past the end of channelLists gives 0 children instead of throwing.
        assertEquals(0, adapter.getChildrenCount(1));
    }

    /**
     * The TreeMap sorts by the first column, so keySet() order is alphabetical, and a repeated key
     * keeps the last row's value.
     */
    private Map<String, String> rows(String sql) {
        Map<String, String> rows = new TreeMap<>();
        SQLiteDatabase db = ProgramDao.openDatabase(context);
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                rows.put(cursor.getString(0), cursor.getString(1));
            }
        }
        db.close();
        return rows;
    }

    private static void channel(SQLiteDatabase db, String id, String name) {
        // The country code is the first two letters of the id, so "XX0001" gets "XX".
        db.execSQL("insert into RadioChannel(CountryCode, CategoryName, ChannelID, ChannelName, ChannelMMS, ChannelType) values (?, ?, ?, ?, ?, ?)",
                new Object[] {id.substring(0, 2), "News", id, name, "https://localhost:18443/stream/" + id + ".wav", "R"});
    }

    private static FavoriteChannel favorite(String id, String name) {
        FavoriteChannel favorite = new FavoriteChannel();
        favorite.setChannelID(id);
        favorite.setChannelName(name);
        favorite.setCountryCode(id.substring(0, 2));
        favorite.setCategoryName("Music");
        favorite.setChannelMMS("https://localhost:18443/stream/" + id + ".wav");
        favorite.setChannelType("R");
        return favorite;
    }
}
