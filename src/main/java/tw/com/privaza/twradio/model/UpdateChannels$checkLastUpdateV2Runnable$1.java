/*
 * Gson TypeToken subclass that captures CheckLast, so the type can be handed to Gson when parsing.
 */
package tw.com.privaza.twradio.model;

import com.google.gson.reflect.TypeToken;

import tw.com.privaza.twradio.controller.CheckLast;

class UpdateChannels$checkLastUpdateV2Runnable$1 extends TypeToken<CheckLast> {
    public UpdateChannels$checkLastUpdateV2Runnable$1() {
    }
}
