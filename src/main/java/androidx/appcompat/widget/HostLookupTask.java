package androidx.appcompat.widget;

import java.net.InetAddress;

import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.RadioApplication;

/**
 * The welcome screen's DNS probe: resolves the app's service host. result stays null when the
 * name does not resolve (no network); the caller reads it under this task's monitor.
 */
public final class HostLookupTask implements Runnable {
    public InetAddress result = null;

    @Override
    public final void run() {
        try {
            String host = RadioApplication.getInstance().getString(R.string.radioserviceHost);
            // The name may carry a port (the stand-in server's "localhost:18443"): only the host
            // part is looked up.
            InetAddress address = InetAddress.getByName(host.split(":")[0]);
            // Written under this task's monitor, as the caller reads it, so a reader on another
            // thread sees the address.
            synchronized (this) {
                result = address;
            }
        } catch (Exception e) {
            // Any failure only logs; result then stays null.
            System.out.println("HostLookupTask: " + e);
        }
    }
}
