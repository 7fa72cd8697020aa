/*
 * Creates and migrates the SQLite database that stores the radio channel list and the user's
 * favorite channels, at schema version 6. On a fresh install, onCreate builds both tables and
 * their indexes in one pass. On older installs, onUpgrade adds only what those versions lack: the
 * favorites timestamp column and the unique channel-ID index.
 */
package tw.com.privaza.twradio.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public final class ChannelDbHelper extends SQLiteOpenHelper {
    public static final int initialValue = 0;
    public ChannelDbHelper(Context context) {
        // The version passed here is compared with the stored one; raising it makes the framework
        // call onUpgrade with the old and new numbers.
        super(context, "radioChannel.db3", null, 6);
    }
    @Override
    public final void onCreate(SQLiteDatabase database) {
        // ChannelID is declared unique here and also gets a named unique index below, so two rows
        // with the same channel ID cannot coexist.
        database.execSQL("create table RadioChannel(_id INTEGER primary key AUTOINCREMENT,CountryCode nvarchar(10),CategoryName nvarchar(60),ChannelID nvarchar(30) unique,ChannelName nvarchar(255),ChannelMMS nvarchar(255),ChannelType nvarchar(1))");
        database.execSQL("create index categoryNameIdx on RadioChannel(CategoryName)");
        database.execSQL("create unique index channelIdUIdx on RadioChannel(ChannelID)");
        // In the favorites table ChannelID is the primary key, so a channel can be stored as a
        // favorite at most once; LST_Update is filled by its default when an insert omits it.
        database.execSQL("create table FavoriteChannel(CountryCode nvarchar(10),CategoryName nvarchar(60),ChannelID nvarchar(30) primary key,ChannelName nvarchar(255),ChannelMMS nvarchar(255),ChannelType nvarchar(1),LST_Update datetime default '2015-04-01 23:56')");
    }
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The column is added on any step from 3 or below to 4 or above. The error is ignored in case the
        // column already exists.
        if (oldVersion <= 3 && newVersion >= 4) try {
            database.execSQL("alter table FavoriteChannel add column LST_Update datetime default '2015-04-01 23:56'");
        } catch (SQLiteException ignored) {
        }
        // "if not exists" lets this run on databases that already have the index, so any version
        // up to 5 can pass through it.
        if (oldVersion <= 5) database.execSQL("create unique index if not exists channelIdUIdx on RadioChannel(ChannelID)");

    }
}
