/*
 * Keeps the user's favourite radio channels in the FavoriteChannel SQLite table and reads them
 * back, ordered with the most recently stamped row first. Methods that take a Context open their
 * own database through ChannelDbHelper and close it before returning. Methods that take a
 * SQLiteDatabase use the caller's open connection and, where the caller has begun one, its
 * transaction, and never close it. The LST_Update text stamp decides list order, so index-based
 * lookups such as indexOfFavorite and getFavoriteAt follow the same newest-first order as the list
 * loaders. Errors are caught inside each method and turned into empty, zero, -1 or null results
 * rather than thrown.
 */
package app.util

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.util.Calendar
import java.util.Locale
import tw.com.privaza.twradio.controller.FavoriteChannel
import tw.com.privaza.twradio.controller.RadioChannel
import tw.com.privaza.twradio.model.ChannelDbHelper

/**
 * Database proxy for Favorite Channel table
 *
 */
class FavoriteChannelStore
{
    // Every member is @JvmStatic, so Java callers can reach it as a static method of
    // FavoriteChannelStore without going through the Companion object.
    companion object
    {
        @JvmStatic
        fun loadFavoriteStations(context: Context, channels: ArrayList<String>)
        {
            // Rows are sorted by the LST_Update text, which is zero-padded year-month-day
            // hours:minutes:seconds.milliseconds, so sorting the strings descending gives newest
            // first; for example ".120" sorts after ".005" within the same second.
            val sqlQuery = String.format("select ChannelID from %s Order By LST_Update DESC", "FavoriteChannel")

            var db: SQLiteDatabase? = null
            var cursor: Cursor? = null

            try
            {
                db = openReadableDatabase(context)
                // IDs are appended to the caller's list without clearing it first, so earlier
                // contents stay at the front. If a read fails part-way, the IDs already added
                // remain.
                cursor = db.rawQuery(sqlQuery, null)
                while(cursor.moveToNext())
                {
                    channels.add(cursor.getString(0))
                }
            }
            catch(e: Exception)
            {
                e.printStackTrace()
            }
            finally
            {
                if (cursor != null && !cursor.isClosed)
                {
                    cursor.close()
                }
                db?.close()
            }
        }

        @JvmStatic
        fun getFavoriteCount(context: Context): Int
        {
            val sqlQuery = "select count(*) from FavoriteChannel"

            var count = 0

            var db: SQLiteDatabase? = null
            var cursor: Cursor? = null

            try
            {
                db = openReadableDatabase(context)
                cursor = db.rawQuery(sqlQuery, null)
                // count(*) always returns exactly one row, so moveToFirst lands on the value; if
                // opening or querying fails, count stays 0.
                cursor.moveToFirst()
                count = cursor.getInt(0)
            }
            catch(e: Exception)
            {
                e.printStackTrace()
            }
            finally
            {
                if (cursor != null && !cursor.isClosed)
                {
                    cursor.close()
                }
                db?.close()
            }

            return count

        }

        @JvmStatic
        fun insertFavoriteRow(db: SQLiteDatabase, cv: ContentValues, favor: FavoriteChannel)
        {
            try
            {
                // The caller may reuse one ContentValues across many rows, so it is cleared first
                // to stop keys left from the previous row from being written into this one.
                cv.clear()
                cv.put("CountryCode", favor.countryCode)
                cv.put("CategoryName", favor.categoryName)
                cv.put("ChannelID", favor.channelID)
                cv.put("ChannelName", favor.channelName)
                cv.put("ChannelMMS", favor.channelMMS)
                cv.put("ChannelType", favor.channelType)
                // The new row gets the current time, so it becomes index 0 in every newest-first
                // query.
                cv.put("LST_Update", String.format(Locale.getDefault(), "%tF %<tT.%<tL", Calendar.getInstance()))
                db.insert("FavoriteChannel", "", cv)
            }
            catch(e: Exception)
            {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun updateFavoriteRow(db: SQLiteDatabase, cv: ContentValues, favor: FavoriteChannel): Long
        {
            return try
            {
                // ChannelID is left out because it is the match key in the where clause.
                // LST_Update is left out so an updated channel keeps its position in the ordering.
                cv.clear()
                cv.put("CountryCode", favor.countryCode)
                cv.put("CategoryName", favor.categoryName)
                cv.put("ChannelName", favor.channelName)
                cv.put("ChannelMMS", favor.channelMMS)
                cv.put("ChannelType", favor.channelType)

                val strWhere = "ChannelID=?"
                // Returns the number of rows matched, so 0 means the channel is not stored yet; an
                // exception returns -1. saveFavorite treats both as "insert instead".
                db.update("FavoriteChannel", cv, strWhere, arrayOf(favor.channelID)).toLong()
            }
            catch(e: Exception)
            {
                e.printStackTrace()
                -1
            }
        }

        // Saves a favourite sent by the server inside the caller's transaction: an existing row is
        // updated in place and keeps its LST_Update, a new channel is inserted as the newest.
        @JvmStatic
        fun saveFavorite(db: SQLiteDatabase, cv: ContentValues, favor: FavoriteChannel)
        {
            if (updateFavoriteRow(db, cv, favor) < 1)
            {
                insertFavoriteRow(db, cv, favor)
            }
        }

        @JvmStatic
        fun deleteFavorite(db: SQLiteDatabase, channelID: String)
        {
            try
            {
                val strWhere = "ChannelID=?"
                // Runs on the caller's connection and inside its transaction if one is open, so
                // the delete only persists once the caller commits it.
                db.delete("FavoriteChannel", strWhere, arrayOf(channelID))
            }
            catch(e: Exception)
            {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun touchFavoriteTimestamp(db: SQLiteDatabase, channelID: String)
        {
            try
            {
                val cv = ContentValues()
                // Restamping a channel with the current time moves it to the front of the
                // newest-first order without changing any other column. If no row has this ID,
                // nothing is changed.
                cv.put("LST_Update", String.format("%tF %<tT.%<tL", Calendar.getInstance()))
                val strWhere = "ChannelID=?"
                db.update("FavoriteChannel", cv, strWhere, arrayOf(channelID))
            }
            catch(e: Exception)
            {
            }
        }

        @JvmStatic
        fun insertFavorite(context: Context, favor: FavoriteChannel)
        {
            var db: SQLiteDatabase? = null
            var dbAdapter: ChannelDbHelper? = null

            try
            {
                dbAdapter = ChannelDbHelper(context)
                db = dbAdapter.writableDatabase
                // The transaction is only marked successful after the insert, so an exception
                // before that point makes endTransaction in the finally block roll the work back.
                db.beginTransaction()
                val cv = ContentValues()
                cv.put("CountryCode", favor.countryCode)
                cv.put("CategoryName", favor.categoryName)
                cv.put("ChannelID", favor.channelID)
                cv.put("ChannelName", favor.channelName)
                cv.put("ChannelMMS", favor.channelMMS)
                cv.put("ChannelType", favor.channelType)
                cv.put("LST_Update", String.format("%tF %<tT.%<tL", Calendar.getInstance()))
                // Unlike saveFavorite, this always inserts and never checks whether the channel is
                // already stored.
                db.insert("FavoriteChannel", "", cv)
                db.setTransactionSuccessful()
            }
            catch(e: Exception)
            {
            }
            finally
            {
                // db is still null if opening the writable database threw, and in that case there
                // is no transaction to end.
                if (db != null)
                {
                    db.endTransaction()
                    db.close()
                }
            }
        }

        @JvmStatic
        fun removeFavorite(context: Context, channelID: String)
        {
            var db: SQLiteDatabase? = null
            var dbAdapter: ChannelDbHelper? = null

            try
            {
                dbAdapter = ChannelDbHelper(context)
                db = dbAdapter.writableDatabase
                val cv = ContentValues()
                cv.put("ChannelID", channelID)
                val strWhere = "ChannelID=?"
                // The delete runs without a transaction; any number of rows with this ChannelID,
                // including none, are removed.
                db.delete("FavoriteChannel", strWhere, arrayOf(channelID))
            }
            catch(e: Exception)
            {
            }
            finally
            {
                db?.close()
            }
        }

        @JvmStatic
        fun findFavorite(context: Context, channelID: String): FavoriteChannel?
        {
            var db: SQLiteDatabase? = null

            var cursor: Cursor? = null
            try
            {
                db = openReadableDatabase(context)

                val sqlQuery = "select CountryCode,CategoryName,ChannelID,ChannelName,ChannelMMS,ChannelType,LST_Update from FavoriteChannel where ChannelID=?"

                // The channel ID is bound as a query argument rather than pasted into the SQL
                // text, so quotes in the ID cannot change the statement.
                cursor = db.rawQuery(sqlQuery, arrayOf(channelID))
                // Only the first matching row is read; null is returned when no row matches or the
                // query fails.
                if (cursor.moveToFirst())
                {
                    val favor = FavoriteChannel()
                    favor.countryCode = cursor.getString(0)
                    favor.categoryName = cursor.getString(1)
                    favor.channelID = cursor.getString(2)
                    favor.channelName = cursor.getString(3)
                    favor.channelMMS = cursor.getString(4)
                    favor.channelType = cursor.getString(5)
                    favor.lsT_Update = cursor.getString(6)
                    // Returning from inside try still runs the finally block, so the cursor and
                    // database are closed before the caller gets the object.
                    return favor
                }
            }
            catch(ex: Exception)
            {
                ex.printStackTrace()
            }
            finally
            {
                if (cursor != null && !cursor.isClosed)
                {
                    cursor.close()
                }
                db?.close()
            }

            return null
        }

        @JvmStatic
        fun indexOfFavorite(context: Context, channelID: String): Int
        {
            var db: SQLiteDatabase? = null
            var cursor: Cursor? = null

            var index = 0

            try
            {
                db = openReadableDatabase(context)

                val sqlQuery = "select ChannelID from FavoriteChannel Order By LST_Update DESC"

                cursor = db.rawQuery(sqlQuery, null)
                // The rows are scanned in the same newest-first order as getFavoriteChannels, so
                // the returned index is the channel's position in that list.
                while(cursor.moveToNext())
                {
                    if (cursor.getString(0).equals(channelID))
                    {
                        return index
                    }
                    ++index
                }
            }
            catch(e: Exception)
            {
                e.printStackTrace()
            }
            finally
            {
                if (cursor != null && !cursor.isClosed)
                {
                    cursor.close()
                }
                db?.close()
            }

            // Reached when no row matches, and index then equals the number of rows scanned. For
            // example, with 3 favourites and an unknown ID it returns 3, the same as
            // getFavoriteCount.
            return index
        }

        /* Fetch all favorite content except channelMMS */
        @JvmStatic
        fun getAllFavoritesWithoutMms(context: Context): ArrayList<FavoriteChannel>
        {
            val dataList = ArrayList<FavoriteChannel>()

            val dbColumns = arrayOf(
                "CountryCode",
                "CategoryName",
                "ChannelID",
                "ChannelName",
                "ChannelMMS",
                "ChannelType",
                "LST_Update"
            )

            var cursor: Cursor? = null
            var db: SQLiteDatabase? = null

            try
            {
                db = openReadableDatabase(context)
                cursor = db.query(
                    "FavoriteChannel",
                    dbColumns,
                    null,
                    null,
                    null,
                    null,
                    "LST_Update DESC"
                )
                while(cursor.moveToNext())
                {
                    val favorChannel = FavoriteChannel()
                    favorChannel.countryCode = cursor.getString(0)
                    favorChannel.categoryName = cursor.getString(1)
                    favorChannel.channelID = cursor.getString(2)
                    favorChannel.channelName = cursor.getString(3)
                    // ChannelMMS is still selected so that the cursor indices stay 0 to 6 as in
                    // the other readers. Its value is replaced by an empty string instead of being
                    // read.
                    favorChannel.channelMMS = ""
                    favorChannel.channelType = cursor.getString(5)
                    favorChannel.lsT_Update = cursor.getString(6)
                    dataList.add(favorChannel)
                }
            }
            catch(e: Exception)
            {
                e.printStackTrace()
            }
            finally
            {
                if (cursor != null && !cursor.isClosed)
                {
                    cursor.close()
                }
                db?.close()
            }

            // An empty table or a failed query both give an empty list rather than null.
            return dataList

        } //getAllFavoritesWithoutMms()

        /* Fetch all favorite content */
        @JvmStatic
        fun getFavoriteChannels(context: Context): ArrayList<FavoriteChannel>
        {
            val dataList = ArrayList<FavoriteChannel>()

            val dbColumns = arrayOf(
                "CountryCode",
                "CategoryName",
                "ChannelID",
                "ChannelName",
                "ChannelMMS",
                "ChannelType",
                "LST_Update"
            )

            var cursor: Cursor? = null
            var db: SQLiteDatabase? = null

            try
            {
                db = openReadableDatabase(context)
                cursor = db.query(
                    "FavoriteChannel",
                    dbColumns,
                    null,
                    null,
                    null,
                    null,
                    "LST_Update DESC"
                )
                // Each row becomes a new FavoriteChannel with all seven columns, in newest-first
                // order.
                while(cursor.moveToNext())
                {
                    val favorChannel = FavoriteChannel()
                    favorChannel.countryCode = cursor.getString(0)
                    favorChannel.categoryName = cursor.getString(1)
                    favorChannel.channelID = cursor.getString(2)
                    favorChannel.channelName = cursor.getString(3)
                    favorChannel.channelMMS = cursor.getString(4)
                    favorChannel.channelType = cursor.getString(5)
                    favorChannel.lsT_Update = cursor.getString(6)
                    dataList.add(favorChannel)
                }
            }
            catch(e: Exception)
            {
                e.printStackTrace()
            }
            finally
            {
                if (cursor != null && !cursor.isClosed)
                {
                    cursor.close()
                }
                db?.close()
            }

            return dataList
        }

        @JvmStatic
        fun getFavoriteAt(context: Context, index: Int): FavoriteChannel?
        {
            val favor = FavoriteChannel()
            var db: SQLiteDatabase? = null
            var cursor: Cursor? = null

            try
            {
                db = openReadableDatabase(context)
                val sqlQuery = "select CountryCode,CategoryName,ChannelID,ChannelName,ChannelMMS,ChannelType,LST_Update from FavoriteChannel Order by LST_Update desc"

                cursor = db.rawQuery(sqlQuery, null)
                // move is relative to the cursor's start position, which is before the first row,
                // and returns false when the target falls outside the result. In that case null is
                // returned.
                if (cursor.move(index))
                {
                    favor.countryCode = cursor.getString(0)
                    favor.categoryName = cursor.getString(1)
                    favor.channelID = cursor.getString(2)
                    favor.channelName = cursor.getString(3)
                    favor.channelMMS = cursor.getString(4)
                    favor.channelType = cursor.getString(5)
                    favor.lsT_Update = cursor.getString(6)
                    return favor
                }
                // The finally block still closes the cursor and database on this path.
                return null
            }
            catch(e: Exception)
            {
                e.printStackTrace()
            }
            finally
            {
                if (cursor != null && !cursor.isClosed)
                {
                    cursor.close()
                }
                db?.close()
            }

            return null
        }

        @JvmStatic
        fun addFavorite(context: Context, favor: RadioChannel)
        {
            var db: SQLiteDatabase? = null
            var dbAdapter: ChannelDbHelper? = null

            try
            {
                dbAdapter = ChannelDbHelper(context)
                db = dbAdapter.getWritableDatabase()
                db.beginTransaction()

                val cv = ContentValues()
                cv.put("CountryCode", favor.countryCode)
                cv.put("CategoryName", favor.categoryName)
                cv.put("ChannelID", favor.channelID)
                cv.put("ChannelName", favor.channelName)
                cv.put("ChannelMMS", favor.channelMMS)
                cv.put("ChannelType", favor.channelType)
                // Builds the row from a RadioChannel rather than a FavoriteChannel and commits it
                // in its own transaction. Otherwise it follows the same steps as insertFavorite.
                cv.put("LST_Update", String.format(Locale.getDefault(), "%tF %<tT.%<tL", Calendar.getInstance()))
                db.insert("FavoriteChannel", "", cv)
                db.setTransactionSuccessful()
            }
            catch(e: Exception)
            {
            }
            finally
            {
                if (db != null)
                {
                    // endTransaction runs before close so that the open transaction is either
                    // committed or rolled back before the connection is released.
                    db.endTransaction()
                    db.close()
                }
            }
        }

        /* Open Favorite database (read mode) */
        @JvmStatic
        fun openReadableDatabase(context: Context): SQLiteDatabase
        {
            // A new helper is created on each call, and the caller must close the returned
            // database, as every reader here does in its finally block.
            val dbAdapter = ChannelDbHelper(context)
            return dbAdapter.readableDatabase
        }

    } //companion
}
