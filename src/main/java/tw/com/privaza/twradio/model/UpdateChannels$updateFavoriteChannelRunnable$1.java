/*
 * Subclassing TypeToken keeps the full ArrayList<FavoriteChannel> type for Gson, which erasure
 * would otherwise lose.
 */
package tw.com.privaza.twradio.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import tw.com.privaza.twradio.controller.FavoriteChannel;

class UpdateChannels$updateFavoriteChannelRunnable$1
        extends TypeToken<ArrayList<FavoriteChannel>> {
}
