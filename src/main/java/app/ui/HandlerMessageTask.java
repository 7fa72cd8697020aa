/*
 * Runnable that posts one message to the given Handler, chosen by type. Type 0 sends a message
 * with what 301 and arg1 7. Every other type, including 1, 2 and 3, sends an empty message 302.
 */
package app.ui;

import android.os.Handler;
import android.os.Message;

import tw.com.privaza.twradio.WelcomeActivity;

public final class HandlerMessageTask implements Runnable {
    public final Handler handler;
    public final int type;

    @Override
    public final void run() {
        Handler handler = this.handler;
        switch (this.type) {
            case 0: {
                int defaultValue = WelcomeActivity.defaultValue;

                Message msg = new Message();
                msg.what = 301;
                int p = 7;
                msg.arg1 = p;
                // sendMessage only queues the message; it is handled later on the Handler's own
                // thread, not inside run.
                handler.sendMessage(msg);
                return;
            }
            case 1: {
                int defaultValue = WelcomeActivity.defaultValue;
                handler.sendEmptyMessage(302);
                return;
            }
            case 2: {
                int defaultValue = WelcomeActivity.defaultValue;
                handler.sendEmptyMessage(302);
                return;
            }
            case 3: {
                int defaultValue = WelcomeActivity.defaultValue;
                handler.sendEmptyMessage(302);
                return;
            }
            default: {
                int defaultValue = WelcomeActivity.defaultValue;
                handler.sendEmptyMessage(302);
                return;
            }
        }
    }

    /**
     * The argument order is type first, then handler, the reverse of the field order.
     */
    public HandlerMessageTask(int type, Handler handler) {
        this.type = type;
        this.handler = handler;
    }
}
