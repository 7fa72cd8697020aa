/*
 * Runnable that, when run, calls initAdView on the MainActivity it was built with. Every kind
 * value, whether 0, 1 or any other, ends in that same single call, so kind does not change what
 * runs.
 */
package app.ui;

import java.lang.ref.WeakReference;

import app.radio.SearchResultHandler;
import tw.com.privaza.twradio.MainActivity;

public final class ActivityRefreshTask implements Runnable {
    public final MainActivity activity;
    public final int kind;

    @Override
    public final void run() {
        switch(this.kind) {
            case 0:
                WeakReference handlerRef = MainActivity.handlerRef;
                MainActivity activity = this.activity;
                activity.initAdView();
                return;
            case 1:
                WeakReference handlerRef1 = MainActivity.handlerRef;
                MainActivity activity1 = this.activity;
                activity1.initAdView();
                return;
            default:
                int state = SearchResultHandler.DEFAULT_KIND;
                WeakReference handlerRef2 = MainActivity.handlerRef;
                MainActivity activity2 = this.activity;
                activity2.initAdView();
                return;
        }
    }

    /**
     * The task holds a strong reference to the activity, so posting it keeps that activity
     * reachable until the task runs and is dropped.
     */
    public ActivityRefreshTask(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }
}
