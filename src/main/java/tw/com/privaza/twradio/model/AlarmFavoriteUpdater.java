package tw.com.privaza.twradio.model;

import android.content.Context;

import app.compat.DatabaseHelper;
import app.util.FavoriteChannelStore;
import tw.com.privaza.twradio.MainActivity;
import tw.com.privaza.twradio.controller.FavoriteChannel;
import tw.com.privaza.twradio.controller.RadioChannel;

/**
 * After an alarm is restored from a file: makes sure the alarm's channel is among the favourites
 * (an alarm plays a favourite), adding it from the channel list when it is not, then has the main
 * screen reload its favourites page.
 */
public final class AlarmFavoriteUpdater implements Runnable {
    public final Context context;
    public final String channelId;

    public AlarmFavoriteUpdater(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    @Override
    public final void run() {
        try {
            // Nothing to add when there is no channel or it is already a favourite, and then the
            // favourites page is not reloaded either.
            if (channelId == null || FavoriteChannelStore.findFavorite(context, channelId) != null) {
                return;
            }
            RadioChannel channel = DatabaseHelper.getRadioChannel(context, channelId);
            // The alarm's channel is not in the channel list, so there is nothing to build a
            // favourite from.
            if (channel == null) {
                return;
            }
            FavoriteChannel favorite = new FavoriteChannel();
            favorite.setCountryCode(channel.getCountryCode());
            favorite.setCategoryName(channel.getCategoryName());
            favorite.setChannelID(channel.getChannelID());
            favorite.setChannelName(channel.getChannelName());
            favorite.setChannelMMS(channel.getChannelMMS());
            favorite.setChannelType(channel.getChannelType());
            FavoriteChannelStore.insertFavorite(context, favorite);
            // 8002 has the main screen reload its favourites page; it is sent only after a
            // favourite was added.
            MainActivity.sendHandlerMessage(8002);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
