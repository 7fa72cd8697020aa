package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import app.sort.ChannelComparator;
import program.ProgramDao;
import tw.com.privaza.twradio.controller.FavoriteChannel;
import tw.com.privaza.twradio.model.ChannelDbHelper;

@RunWith(RobolectricTestRunner.class)
public class FavoriteChannelStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Fills every field a stored favourite row has; the stream address is built from the id, so
     * each channel's address differs.
     */
    private static FavoriteChannel channel(String id, String name) {
        FavoriteChannel favorite = new FavoriteChannel();
        favorite.setChannelID(id);
        favorite.setChannelName(name);
        favorite.setCountryCode("TW");
        favorite.setCategoryName("News");
        favorite.setChannelMMS("https://localhost/" + id);
        favorite.setChannelType("1");
        return favorite;
    }

    @Test
    public void addListFindEditAndDeleteFavourites() throws Exception {
        FavoriteChannelStore.insertFavorite(context, channel("A1", "First"));
        // The pause keeps the two inserts from sharing a time, so their order is fixed: B2, added
        // last, is listed first.
        Thread.sleep(5);
        FavoriteChannelStore.insertFavorite(context, channel("B2", "Second"));

        ArrayList<FavoriteChannel> favourites = FavoriteChannelStore.getFavoriteChannels(context);
        assertEquals(2, FavoriteChannelStore.getFavoriteCount(context));
        assertEquals("B2", favourites.get(0).getChannelID());
        assertEquals("A1", favourites.get(1).getChannelID());
        // The index is the position in that same list: A1 comes second, so its index is 1.
        assertEquals(1, FavoriteChannelStore.indexOfFavorite(context, "A1"));

        // The backup sorts with mode 6, which keeps the newest first whatever the list order.
        Collections.reverse(favourites);
        Collections.sort(favourites, new ChannelComparator(6));
        assertEquals("B2", favourites.get(0).getChannelID());

        SQLiteDatabase db = new ChannelDbHelper(context).getWritableDatabase();
        // The update returns the number of rows it changed: 1 for the stored A1. The database is
        // closed before the next read goes through the context.
        assertEquals(1L, FavoriteChannelStore.updateFavoriteRow(db, new ContentValues(), channel("A1", "Renamed")));
        db.close();
        assertEquals("Renamed", FavoriteChannelStore.findFavorite(context, "A1").getChannelName());

        FavoriteChannelStore.removeFavorite(context, "A1");
        assertNull(FavoriteChannelStore.findFavorite(context, "A1"));
        assertEquals(1, FavoriteChannelStore.getFavoriteCount(context));
    }

    @Test
    public void stationSyncSavesOrUpdatesFavouritesAndKeepsEachProgramIdOnce() throws Exception {
        SQLiteDatabase db = new ChannelDbHelper(context).getWritableDatabase();
        ContentValues cv = new ContentValues();
        // All the writes share one transaction and count only once it is marked successful and
        // ended.
        db.beginTransaction();
        FavoriteChannelStore.saveFavorite(db, cv, channel("A1", "First"));
        // Saving an id that is already stored replaces its row instead of adding one, so A1 ends
        // up as "Renamed" and the count stays 1.
        FavoriteChannelStore.saveFavorite(db, cv, channel("A1", "Renamed"));
        FavoriteChannelStore.saveFavorite(db, cv, channel("B2", "Second"));
        FavoriteChannelStore.deleteFavorite(db, "B2");
        // The incremental sync adds ids that may be stored already, before any table exists.
        ProgramDao.addChannel(db, "A1");
        ProgramDao.addChannel(db, "A1");
        ProgramDao.addChannel(db, "B2");
        ProgramDao.deleteChannel(db, "B2");
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        assertEquals(1, FavoriteChannelStore.getFavoriteCount(context));
        assertEquals("Renamed", FavoriteChannelStore.findFavorite(context, "A1").getChannelName());
        // The set gathers the program channel ids. After B2 is deleted, only A1 may remain.
        HashSet ids = new HashSet();
        ProgramDao.loadProgramChannelIds(context, ids);
        assertEquals(Collections.singleton("A1"), ids);
    }
}
