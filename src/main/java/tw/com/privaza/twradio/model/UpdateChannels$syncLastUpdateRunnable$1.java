/*
 * Gson TypeToken subclass capturing CheckLast, giving Gson the target type for parsing.
 */
package tw.com.privaza.twradio.model;

import com.google.gson.reflect.TypeToken;

import tw.com.privaza.twradio.controller.CheckLast;

class UpdateChannels$syncLastUpdateRunnable$1 extends TypeToken<CheckLast> {
    public UpdateChannels$syncLastUpdateRunnable$1() {
    }
}
