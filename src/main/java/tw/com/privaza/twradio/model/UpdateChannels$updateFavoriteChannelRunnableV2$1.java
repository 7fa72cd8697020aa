/*
 * Gson TypeToken subclass capturing CheckLast as the type Gson should parse into.
 */
package tw.com.privaza.twradio.model;

import com.google.gson.reflect.TypeToken;

import tw.com.privaza.twradio.controller.CheckLast;

class UpdateChannels$updateFavoriteChannelRunnableV2$1 extends TypeToken<CheckLast> {
    public UpdateChannels$updateFavoriteChannelRunnableV2$1() {
    }
}
