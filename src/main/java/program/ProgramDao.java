package program;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;

import tw.com.privaza.twradio.model.ChannelDbHelper;

/**
 * The ChannelProgram table of radioChannel.db3: the ids of the channels that have a program list.
 * The full station update creates and refills it; the incremental sync only adds and deletes ids.
 */
public final class ProgramDao {

    /**
     * The caller owns the returned writable database and must close it.
     */
    public static SQLiteDatabase openDatabase(Context context) {
        // The helper is not kept. Closing the returned database is up to the caller.
        return new ChannelDbHelper(context).getWritableDatabase();
    }

    /**
     * Adds the id inside the caller's transaction. The table is created if it does not exist yet,
     * an id already stored is left as it is, and a failure is only printed, so the caller's
     * transaction is never rolled back from here.
     */
    public static void addChannel(SQLiteDatabase db, String channelId) {
        try {
            db.execSQL("create table if not exists ChannelProgram(ChannelID nvarchar(30) primary key)");
            ContentValues cv = new ContentValues();
            cv.put("ChannelID", channelId);
            // CONFLICT_IGNORE turns a duplicate id into a no-op instead of an exception.
            db.insertWithOnConflict("ChannelProgram", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Deletes the id inside the caller's transaction. A missing table or id deletes nothing.
     */
    public static void deleteChannel(SQLiteDatabase db, String channelId) {
        try {
            // The id is bound as an argument, never spliced into the SQL.
            db.delete("ChannelProgram", "ChannelID=?", new String[] { channelId });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Adds every stored id to ids. Before the first station update there is no table, and ids
     * is left as it is.
     */
    public static void loadProgramChannelIds(Context context, HashSet ids) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Opens its own database and closes it in finally, unlike openDatabase, whose caller
            // closes it.
            db = new ChannelDbHelper(context).getReadableDatabase();
            // Throws while the table does not exist yet; the catch leaves ids as it was.
            cursor = db.rawQuery("select ChannelID from ChannelProgram", null);
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }
}
