/*
 * Runnable that, with its stored context, calls NetworkChangeReceiver.stopRadioDelayed when mode
 * is 0 and pauseRadio for any other mode.
 */
package app.audiofocus;

import android.content.Context;

import tw.com.privaza.twradio.controller.NetworkChangeReceiver;

public final class ReceiverTask implements Runnable {

    public final int mode;
    public final Context context;

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                NetworkChangeReceiver.stopRadioDelayed(context);
                break;
            default:
                NetworkChangeReceiver.pauseRadio(context);
                break;
        }
    }

    public ReceiverTask(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }
}
