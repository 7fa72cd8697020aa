/*
 * Handles clicks in the favorites list. One instance per mode is shared by the rows of a
 * FavoriteChannelAdapter, so the channel comes from the clicked view's tag. Mode 0 checks the
 * alarm database for the channel. Only when no alarm row names it does mode 0 remove the favorite
 * from the store and the shared list, refresh the adapter, and send code 1 to MainActivity. Any
 * other mode opens the program page for the tag's channel ID.
 */
package tw.com.privaza.twradio.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;

import java.util.Iterator;

import app.compat.DatabaseHelper;
import app.ui.ProgramPageTask;
import app.util.FavoriteChannelStore;
import app.prefs.AppPreferences;
import tw.com.privaza.twradio.MainActivity;
import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.RadioApplication;
import tw.com.privaza.twradio.controller.FavoriteChannel;

/**
 * 收藏按鈕 & 點選收藏後名稱，以 mode 分辨。
 *   mode 0 = 收藏按鈕
 *   mode 1 = 點選收藏後名稱
 */
public final class FavoriteButtonListener implements View.OnClickListener {

    public final int mode;
    public final FavoriteChannelAdapter owner;

    public FavoriteButtonListener(FavoriteChannelAdapter owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (this.mode) {
            case 0: {
                String channelIdToDelete2;
                ImageView imageButtonFavorite2;
                boolean inAlarm = false;
                try {
                    imageButtonFavorite2 = (ImageView) v;
                    // The tag must be a ChannelIdTag; a failed cast or a failure opening the alarm
                    // database is caught below, and the click then does nothing.
                    ChannelIdTag channelIdTag = (ChannelIdTag) imageButtonFavorite2.getTag();
                    channelIdToDelete2 = channelIdTag.channelId;
                    try (SQLiteDatabase db2 = DatabaseHelper.openAlarmDatabase(this.owner.context)) {
                        try {
                            String sqlAlarm = "Select * from Alarm Where alarmChannelId=?";
                            String[] stringArgs2 = new String[]{channelIdToDelete2};
                            Cursor alarmCursor = db2.rawQuery(sqlAlarm, stringArgs2);

                            // Any matching row blocks removal; a failed query leaves inAlarm
                            // false, so removal then goes ahead.
                            if (alarmCursor.moveToFirst()) {
                                System.out.println("----favorite channel in alarm");
                                inAlarm = true;
                            } else {
                                inAlarm = false;
                            }

                            alarmCursor.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                Context context2 = this.owner.context;
                try {
                    // A channel still used by an alarm keeps its icon and its entry; only a toast
                    // is shown.
                    if (inAlarm) {
                        RadioApplication.showCenteredShortToast(context2, context2.getString(R.string.favorite_alarm_remove_check));
                        return;
                    }

                    imageButtonFavorite2.setImageResource(2131231020);
                    boolean favoritesStored = false;
                    try {
                        // A missing or unreadable preference counts as false, and then the
                        // in-memory list is not pruned here.
                        favoritesStored = AppPreferences.getPreferences(context2).getBoolean("favoriteChannels", false);
                    } catch (Exception e) {
                        // 讀取失敗時視為未設定
                    }

                    if (favoritesStored) {
                        // Iterator.remove drops every entry with this ID, duplicates included,
                        // without a concurrent-modification error.
                        Iterator iterator = FavoriteChannelAdapter.favoriteChannels.iterator();

                        while (iterator.hasNext()) {
                            FavoriteChannel ch = (FavoriteChannel) iterator.next();
                            if (ch.getChannelID().equals(channelIdToDelete2)) {
                                iterator.remove();
                            }
                        }
                    }

                    // The store is updated before the adapter refreshes its items and redraws, and
                    // MainActivity is told last.
                    FavoriteChannelStore.removeFavorite(context2, channelIdToDelete2);
                    this.owner.refreshFavoriteItems();
                    this.owner.notifyDataSetChanged();
                    MainActivity.sendHandlerMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default: {
                Context ctx1 = this.owner.context;
                RadioApplication.showCenteredShortToast(ctx1, ctx1.getString(R.string.please_wait));
                // Expects the view's tag to hold the channel ID; a null tag throws here, outside
                // any catch.
                String channelId1 = v.getTag().toString();
                Context ctx2 = this.owner.context;
                RadioApplication.scheduleDelayed(new ProgramPageTask(ctx2, channelId1, 15), 0L);
                break;
            }
        }
    }
}
