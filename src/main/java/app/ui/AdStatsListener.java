package app.ui;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

import java.util.Calendar;

import app.prefs.AppPreferences;
import net.grandcentrix.tray.PreferenceStore;
import tw.com.privaza.twradio.MainActivity;
import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.RadioApplication;

/**
 * Tracks ad clicks: a click resets the interstitial counter, and on close the click time is saved
 * if the user stayed long enough.
 */
public final class AdStatsListener extends AdListener {

    public final MainActivity activity;

    public long adClickTime;

    public AdStatsListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onAdLoaded() {
        super.onAdLoaded();
    }

    @Override
    public final void onAdClicked() {
        super.onAdClicked();

        adClickTime = System.currentTimeMillis();

        // Save user click stats of AD to permanent storage (AD)
        Context context = this.activity;
        String key = "leftADInterstitial";
        // Each click sets the counter back to 3; clicks are not added up.
        int addCount = 3;
        int value = addCount;
        PreferenceStore sp = AppPreferences.getPreferences(context);
        try {
            sp.putInt(value, key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RadioApplication.showShortToast(context.getApplicationContext(), R.string.ad_stay_time);
    }

    @Override
    public final void onAdClosed() {
        super.onAdClosed();

        // Only record the click time when at least 7 seconds passed since the click.
        Calendar c = Calendar.getInstance();
        // Example: click at 10:00:00 and close at 10:00:05 is under 7 s, so nothing is saved; a
        // close at 10:00:08 saves the click time.
        long now = c.getTimeInMillis();

        // adClickTime is 0 when the ad closes without a click, and then nothing is saved.
        c.setTimeInMillis(adClickTime);
        c.add(Calendar.SECOND, 7);
        long nextTime = c.getTimeInMillis();
        boolean letUserStay = now < nextTime;

        if (!letUserStay && adClickTime > 0) {
            // Store the last ad click time.
            Context context = this.activity.getApplicationContext();
            long value = adClickTime;
            PreferenceStore sp = AppPreferences.getPreferences(context);
            try {
                sp.putLong("adTime", value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A click counts for one close only.
        adClickTime = 0;
    }
}
