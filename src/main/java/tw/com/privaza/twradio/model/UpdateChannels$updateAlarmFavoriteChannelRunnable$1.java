/*
 * Gson TypeToken subclass capturing FavoriteChannel as the type Gson should produce.
 */
package tw.com.privaza.twradio.model;

import com.google.gson.reflect.TypeToken;

import tw.com.privaza.twradio.controller.FavoriteChannel;

class UpdateChannels$updateAlarmFavoriteChannelRunnable$1
        extends TypeToken<FavoriteChannel> {
    public UpdateChannels$updateAlarmFavoriteChannelRunnable$1() {
    }
}
