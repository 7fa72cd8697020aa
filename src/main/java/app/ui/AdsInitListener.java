/*
 * Handles completion of mobile ads SDK initialization by printing the reported
 * InitializationStatus to standard output; it keeps no state and returns nothing to the caller.
 */
package app.ui;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.lang.ref.WeakReference;

import tw.com.privaza.twradio.MainActivity;

public final class AdsInitListener implements OnInitializationCompleteListener {

    @Override
    public final void onInitializationComplete(InitializationStatus status){
        WeakReference instanceRef = MainActivity.handlerRef;
        System.out.println("onInitializationComplete: " + status);
    }
}
