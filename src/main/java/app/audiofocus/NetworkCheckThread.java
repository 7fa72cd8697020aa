/*
 * Runs one delayed network action on its own thread. Mode 1 sleeps 750 ms, then posts handler
 * message 997 to MainActivity. Mode 0 and any other mode sleep 1500 ms, then call
 * NetworkChangeReceiver.onReceive directly with a null intent. Both paths hold the monitor's
 * NetworkRequest as a lock while they sleep, so threads that share a monitor run one after
 * another.
 */
package app.audiofocus;

import tw.com.privaza.twradio.MainActivity;
import tw.com.privaza.twradio.controller.NetworkChangeReceiver;

public final class NetworkCheckThread extends Thread {

    public final int mode;
    public final NetworkMonitor monitor;

    public NetworkCheckThread(NetworkMonitor monitor, int mode) {
        super();
        this.mode = mode;
        this.monitor = monitor;
    }

    private void runDelayedMainAction() {
        synchronized (this.monitor.request) {
            try {
                // An interrupt only cuts the wait short; the action below still runs.
                Thread.sleep(750);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            MainActivity.sendHandlerMessage(997);
        }
    }

    private void runDelayedNetworkCheck() {
        synchronized (this.monitor.request) {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            NetworkChangeReceiver mNetworkReceiver = new NetworkChangeReceiver();
            mNetworkReceiver.onReceive(this.monitor.context, null);
        }
    }

    public void run() {
        switch (this.mode) {
            case 0: {
                runDelayedNetworkCheck();
                break;
            }
            case 1: {
                runDelayedMainAction();
                break;
            }
            default: {
                runDelayedNetworkCheck();
                break;
            }
        }
    }

}
