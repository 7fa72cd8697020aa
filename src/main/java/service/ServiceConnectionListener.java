package service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import tw.com.privaza.twradio.MainActivity;

/**
 * The main screen's connection to the playback service (kind 1). On connect it keeps the
 * service's Messenger and registers the screen's own Messenger with message 9991, so the service
 * sends it its state; the screen unregisters with 9990 before unbinding (MainActivity.onStop).
 */
public final class ServiceConnectionListener implements ServiceConnection {
    public final int kind;
    public final MainActivity activity;

    public ServiceConnectionListener(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Set before the registration is sent, so the screen can message the service as soon as it
        // is bound.
        activity.serviceMessenger = new Messenger(binder);
        activity.serviceBound = true;
        try {
            Message msg = Message.obtain(null, 9991);
            // replyTo is the only way the service learns where to send its state.
            msg.replyTo = activity.clientMessenger;
            activity.serviceMessenger.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Called when the service process goes away. The screen then stops sending to the dead
        // messenger until it reconnects.
        activity.serviceMessenger = null;
        activity.serviceBound = false;
    }
}
