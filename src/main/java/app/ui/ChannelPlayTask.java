package app.ui;

import android.content.Context;

import app.audiofocus.ChannelType;
import app.compat.DatabaseHelper;
import app.prefs.AppPreferences;
import app.util.FavoriteChannelStore;
import tw.com.privaza.twradio.controller.BaseChannel;
import tw.com.privaza.twradio.controller.NetworkChangeReceiver;

/**
 * A channel tapped in a list, played after a short delay (kind 6): the channel becomes the one
 * to play ("R" with its address, name, type and id) and playback starts, as a search result does.
 * The channel is looked up by id in the list it was tapped in.
 */
public final class ChannelPlayTask implements Runnable {
    public final int kind;
    public final Context context;
    public final ChannelType channelType;
    public final String channelId;

    public ChannelPlayTask(int kind, Context context, ChannelType channelType, String channelId) {
        this.kind = kind;
        this.context = context;
        this.channelType = channelType;
        this.channelId = channelId;
    }

    @Override
    public final void run() {
        // Kinds other than 6 do nothing.
        if (kind != 6) {
            return;
        }
        try {
            // The task runs after a delay, so it uses the application context rather than the
            // screen that posted it.
            Context ctx = context.getApplicationContext();
            // Favourites come from FavoriteChannelStore and every other type from the database. An
            // unknown id gives null, and the tap is dropped.
            BaseChannel channel = channelType == ChannelType.FavoriteChannel
                    ? FavoriteChannelStore.findFavorite(ctx, channelId)
                    : DatabaseHelper.getRadioChannel(ctx, channelId);
            if (channel == null) {
                return;
            }
            // startRadioPlayDefault is reached only after every store below succeeds; any
            // exception skips the start and is only logged.
            AppPreferences.setPlayingChannel(ctx, "R", channel.getChannelMMS(),
                    channel.getChannelName(), channel.getChannelType(), channel.getChannelID());
            AppPreferences.setPlayingInfo(ctx, null);
            AppPreferences.setPlayRequested(ctx, true);
            AppPreferences.markPlayStart(ctx);
            NetworkChangeReceiver.startRadioPlayDefault(ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
