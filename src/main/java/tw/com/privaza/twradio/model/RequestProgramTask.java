package tw.com.privaza.twradio.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import java.util.List;

import app.prefs.AppPreferences;

/**
 * Sends the current channel's program, as the stream information gave it (title, start, end), as
 * message 110 with the Bundle key "program" = "title<br/>start~end" to the main screen's handler.
 * Given the service's own messenger, it sends 510 there, and the service's handler forwards the
 * program to its client as 110. Without program information nothing is sent.
 */
public final class RequestProgramTask implements Runnable {
    public final Context context;
    public final Handler handler;
    public final Messenger messenger;
    public final boolean replace;

    /**
     * The main screen's form: the program goes straight to this handler.
     */
    public RequestProgramTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.messenger = null;
        this.replace = true;
    }

    public RequestProgramTask(Context context, Messenger messenger, boolean replace) {
        this.context = context;
        this.handler = null;
        this.messenger = messenger;
        this.replace = replace;
    }

    @Override
    public final void run() {
        try {
            List program = AppPreferences.programInfo;
            // Title, start and end are all needed. A missing list or a shorter one sends nothing.
            if (program == null || program.size() < 3) {
                return;
            }
            Message msg = Message.obtain(null, 110);
            Bundle bundle = new Bundle();
            // With "News", "18:00" and "19:00" this gives "News<br/>18:00~19:00".
            bundle.putString("program", String.format("%s<br/>%s~%s", program.get(0), program.get(1), program.get(2)));
            msg.setData(bundle);
            // Each constructor sets exactly one of handler and messenger.
            if (handler != null) {
                handler.sendMessage(msg);
            } else if (messenger != null) {
                // The service's handler answers 510 by forwarding the program to its client as
                // 110.
                messenger.send(Message.obtain(null, 510));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
