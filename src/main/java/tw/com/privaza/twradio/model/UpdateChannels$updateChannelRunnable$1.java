/*
 * Subclassing TypeToken keeps the full ArrayList<RadioChannel> type, which erasure would otherwise
 * hide from Gson.
 */
package tw.com.privaza.twradio.model;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import tw.com.privaza.twradio.controller.RadioChannel;

class UpdateChannels$updateChannelRunnable$1
        extends TypeToken<ArrayList<RadioChannel>> {
}
