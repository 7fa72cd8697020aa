/*
 * Registers for connectivity changes on Wi-Fi, cellular, Ethernet, Bluetooth or VPN networks and
 * reacts by starting NetworkCheckThread workers. The request object is also the lock those workers
 * share, so their delayed actions never overlap.
 */
package app.audiofocus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import androidx.annotation.NonNull;

public final class NetworkMonitor extends ConnectivityManager.NetworkCallback {
    public final Context context;
    public final NetworkRequest request;

    public NetworkMonitor(Context context) {
        super();
        this.request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH)
                .addTransportType(NetworkCapabilities.TRANSPORT_VPN).build();
        this.context = context;
    }

    public final void register() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Callbacks arrive only after this call.
        connectivityManager.registerNetworkCallback(this.request, this);
    }

    public void onAvailable(@NonNull Network network) {
        try {
            // Two workers start: a network check after 1500 ms, and the main-screen message after
            // 750 ms. The second starts in finally, so it starts even if the first start throws.
            // Because both lock the same request, whichever locks first delays the other, and the
            // second action finishes at least 2250 ms after this call.
            new NetworkCheckThread(this, 0).start();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            new NetworkCheckThread(this, 1).start();
        }
    }

    public void onLost(@NonNull Network network) {
        try {
            // Mode 2 falls into NetworkCheckThread's default case, the same delayed network check
            // as mode 0.
            new NetworkCheckThread(this, 2).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
