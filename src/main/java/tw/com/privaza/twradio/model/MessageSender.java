/*
 * Sends one fixed empty message to the Handler in the given RadioHelper's delegate when run, so
 * the send can be scheduled from any thread.
 */
package tw.com.privaza.twradio.model;

import android.os.Handler;

import app.radio.RadioHelper;

public final class MessageSender implements Runnable {
    public final int mode;
    public final RadioHelper owner;

    public MessageSender(RadioHelper radioHelper, int i) {
        this.mode = i;
        this.owner = radioHelper;
    }

    @Override
    public final void run() {
        RadioHelper radioHelper = this.owner;
        int mode = this.mode;
        // Mode 0 sends 201; every other mode sends 400.
        switch (mode) {
            case 0:
                ((Handler) radioHelper.delegate).sendEmptyMessage(201);
                return;
            default:
                ((Handler) radioHelper.delegate).sendEmptyMessage(400);
                return;
        }
    }
}
